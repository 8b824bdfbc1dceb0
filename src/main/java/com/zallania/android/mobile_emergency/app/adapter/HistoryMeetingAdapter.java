/*
 * Lists past conferences, one row per Conference showing its name and a formatted time. The list
 * is kept by reference, and a null list gives no rows. getView reuses cached ViewHolder rows and
 * formats each conference time with LastSmart.
 */
package com.zallania.android.mobile_emergency.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.entity.Conference;

import java.util.Calendar;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

public class HistoryMeetingAdapter extends BaseAdapter{

	List<Conference> conferenceList;
	Context context;
	/**
	 * Static, so it is shared by every instance; it holds the position most recently passed to
	 * getView, which need not be the row on screen or the one tapped.
	 */
	static int posi;
	public HistoryMeetingAdapter(List<Conference> list,Context context){
		this.conferenceList=list;
		this.context=context;
	}
	@Override
	public int getCount() {
		
		if(conferenceList!=null){
		   return conferenceList.size();
		
		}else{
		 return 0;
		}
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
	public View getView(int position, View convertView, ViewGroup parent) {
		posi=position;
		   ViewHolder holder=null;
		   if(convertView == null){
				LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView=inflater.inflate(R.layout.history_meeting_adapter, null);
				holder = new ViewHolder();
				holder.meetName = (TextView)convertView.findViewById(R.id.history_conference_name);
				// The time view is looked up with an id from the support mediarouter library's R
				// class rather than the app's own R, so the row layout must contain a view with
				// that id or setText below fails.
				holder.meetTime = (TextView)convertView.findViewById(android.support.v7.mediarouter.R.id.time);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder)convertView.getTag();
			}
			holder.meetName.setText(conferenceList.get(position).getConferenceName());
			holder.meetTime.setText(LastSmart(conferenceList.get(position).getTime()));
			return convertView;
	}
	public final class ViewHolder{
		private TextView meetName;//meetingName
		private TextView meetTime;
	}
	/**
	 * Multiplies timeLong by 1000, so it expects seconds since the epoch, and formats
	 * year-month-day,hours:minutes:seconds in the default time zone; e.g. 86400 gives
	 * "1970-01-02,00:00:00 " in UTC, with the trailing space kept on screen.
	 */
	private String LastSmart(long timeLong)
	{
	  Formatter formatter = new Formatter(Locale.CHINA);
	  Object calendar = Calendar.getInstance();
	  ((Calendar)calendar).setTimeInMillis(1000L * timeLong);
	  return formatter.format("%1$tY-%1$tm-%1$td,%1$tT ",new Object[] {calendar}).toString();
	}
}
