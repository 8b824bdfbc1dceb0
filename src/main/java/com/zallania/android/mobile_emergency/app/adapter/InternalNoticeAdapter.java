package com.zallania.android.mobile_emergency.app.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.notice.InternalNoticeActiviy;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.entity.InternalNotice;
import com.zallania.android.mobile_emergency.app.entity.NoticeReceiver;
import com.zallania.jalsatec.utils.Constants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

/**
 * One row per notice receiver, showing a failed-send icon, a special tag, the last time and the
 * unread count.
 */
public class InternalNoticeAdapter extends BaseAdapter{
	Context mContext;
	List<NoticeReceiver> noticeReceivers;
	public InternalNoticeAdapter(Context context,List<NoticeReceiver> noticeReceivers,boolean fromMeet){
		this.mContext=context;
		this.noticeReceivers=new ArrayList<NoticeReceiver>();
		// The caller's list is kept by reference, not copied.
		this.noticeReceivers=noticeReceivers;
		
	}
	@Override
	public int getCount() {
		return noticeReceivers.size();
		 
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parents) {
		HolderView holderView = null;
		if (convertView == null) {
			holderView = new HolderView();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.receive_notice_adapter, null);
			holderView.groupNameTextView = (TextView) convertView.findViewById(R.id.group_name);
			holderView.msgNumTextView = (TextView) convertView.findViewById(R.id.rev_num1);
			holderView.timeTextView = (TextView) convertView.findViewById(R.id.group_time);
			holderView.groupTag=(ImageView) convertView.findViewById(R.id.group_tag);
			holderView.iv_failed=(ImageView) convertView.findViewById(R.id.iv_failed);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		try {
			// The key is the special flag's text followed by the id, so "true12" and "false12"
			// stay distinct. It must match how lastNoticeMap is keyed.
			String key=noticeReceivers.get(position).isSpecial()+""+noticeReceivers.get(position).getId(); 
			InternalNotice lastNotice=InternalNoticeActiviy.lastNoticeMap.get(key);
			if(lastNotice!=null){
				// A sendType of 1 marks the last notice as failed.
				if(lastNotice.getSendType()==1){
					holderView.iv_failed.setVisibility(View.VISIBLE);
				}else {
					holderView.iv_failed.setVisibility(View.GONE);

				}
			}else {
				holderView.iv_failed.setVisibility(View.GONE);

			}

			if(noticeReceivers.get(position).isSpecial()){
				holderView.groupTag.setVisibility(View.VISIBLE);
			}else {
				holderView.groupTag.setVisibility(View.GONE);
			}
			Log.i("jdoe", "settime0="+noticeReceivers.get(position).getTime());
			// Times at or below 100000 seconds count as no time, and the time view is hidden.
			if(noticeReceivers.get(position).getTime()<=100000l){
				Log.i("jdoe", "settime1");
				holderView.timeTextView.setText("");
				holderView.timeTextView.setVisibility(View.GONE);
			}else {
				Date mDate=new Date();
				SimpleDateFormat sdfSmart=new SimpleDateFormat("MM/dd/yyyy");
				String dateNow=""+sdfSmart.format(mDate);
				String dateOther=""+sdfSmart.format(new Date(1000l*noticeReceivers.get(position).getTime()));
				// Dates are compared as MM/dd/yyyy strings in the device time zone. Other days
				// show only the date; today shows date and time.
				if(!dateOther.equals(dateNow)){
					holderView.timeTextView.setText(dateOther+"");
				} else {
					Log.i("jdoe", "settime2="+noticeReceivers.get(position).getTime());

					holderView.timeTextView.setText(LastSmart(noticeReceivers.get(position).getTime()));
				}
				holderView.timeTextView.setVisibility(View.VISIBLE);

			}
			holderView.groupNameTextView.setText(noticeReceivers.get(position).getName());	//取出该群组的未读数
			int msgNum =0;
			// Unread counts live in a preferences file per account. Special groups use the key
			// "special_<id>", others use "<id>", and the count defaults to 0.
			SharedPreferences mySharedPreferences=Constants.mContext.getSharedPreferences("new_notice_count"+Constants.account, Context.MODE_PRIVATE);
			if(noticeReceivers.get(position).isSpecial()){
				msgNum = mySharedPreferences.getInt("special"+"_"+noticeReceivers.get(position).getId(), 0);

			}else {
				msgNum = mySharedPreferences.getInt(""+noticeReceivers.get(position).getId(), 0);
			}
			// INVISIBLE keeps the badge's space, so row layout does not shift.
			if(msgNum<=0){
				holderView.msgNumTextView.setVisibility(View.INVISIBLE);
			}else{
				holderView.msgNumTextView.setVisibility(View.VISIBLE);
				// Counts above 99 show as "99+".
				if(msgNum > 99){
					holderView.msgNumTextView.setText("99+");
				}else {
					holderView.msgNumTextView.setText(""+msgNum);
				}
			}
		} catch (Exception e) {
			
		}
		
		return convertView;
	}
	
	  private String LastSmart(long timeLong)
	  {
		    Formatter formatter = new Formatter(Locale.CHINA);
		    Object calendar = Calendar.getInstance();
		    ((Calendar)calendar).setTimeInMillis(1000L * timeLong);
		    return formatter.format("%1$tm/%1$td/%1$tY %1$tT ",new Object[] {calendar}).toString();
	  }
	class HolderView {
		TextView groupNameTextView;
		TextView msgNumTextView;
		TextView timeTextView;
		ImageView groupTag;
		ImageView iv_failed;
		
	}

	/**
	 * 按照时间从大到小,如果时间为0就按照名字的大小
	 */
	private static final Comparator<NoticeReceiver> comparator = new Comparator<NoticeReceiver>() {
		// Orders newest first. Times at or below 10000 count as 0 here, so two such receivers fall
		// back to name order. Only the sign of the int-narrowed difference is used. Names are
		// compared lowercased and trimmed, ascending.
		public int compare(NoticeReceiver s, NoticeReceiver t) {
			int a = 0;
			long time1=s.getTime();
			long time2=t.getTime();
			Log.i("jdoe", "time1="+time1+"time2="+time2);
			if(time1<=10000l)time1=0;
			if(time2<=10000l)time2=0;

			 a = (int) (time2-time1);
			if (a != 0) {
				Log.i("jdoe", "a!=0"+a);

				if (a > 0) {
					return 2;
				}else {
					return -1;
				}
			}else {
				String name1=s.getName().toLowerCase().trim();
				String name2=t.getName().toLowerCase().trim();
				a=name1.compareTo(name2);
				if(a>0){
					return 1;
				}else {
					return -2;
				}
			}
			
		}
	};
}
