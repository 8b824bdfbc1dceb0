/*
 * Backs a list of emergency alerts, binding each one into a row that shows its sender,
 * organization unit, message, action, type and formatted time. The constructor reorders the shared
 * BusinessLoginActivity.emergencies list by time, clears the static selection and copies the given
 * list for display. getView fills a cached row holder. It decides whether the release radio button
 * is visible from BackGroundService.user's alert-release flag and the constructor flag, and marks
 * the button checked for the selected alert. Tapping a row toggles the static selectEmergency,
 * redraws the list and, when ReportEmergencyActivity.handler is set, sends it message 27.
 */
package com.zallania.android.mobile_emergency.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.report_emergency.ReportEmergencyActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.ReadContactXmlByPull;
import com.zallania.android.mobile_emergency.app.entity.Emergency;
import com.zallania.jalsatec.service.BackGroundService;
import com.zallania.jalsatec.utils.SpannableUtil;
import com.zallania.log.MyLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

public class EmergencyAdapter extends BaseAdapter{

	Context mContext;
	//儲存所有消息
	List<Emergency> emergencies;
	/**
	 * The alert chosen by row taps, shared by every instance and public so other classes can read
	 * it; null means nothing is selected, and each new adapter resets it.
	 */
	public static Emergency selectEmergency;
	/**
	 * When false, the release button is hidden on every row whatever the user's release flag says.
	 */
	boolean isNeedShowButton=false;
	public EmergencyAdapter(Context context,List<Emergency> emergencies,boolean isNeedShowButton){
		this.mContext=context;
		// A new list is filled with addAll below, so later adds or removals in the caller's list
		// do not change this adapter's rows.
		this.emergencies=new ArrayList<Emergency>();
		this.isNeedShowButton=isNeedShowButton;
		//排序
		for(int i=0;i<BusinessLoginActivity.emergencies.size();i++){
			// For each i, every j whose time is smaller than element i's is swapped with it,
			// leaving the shared list ordered from largest time to smallest; e.g. times [3,1,2]
			// become [3,2,1]. Only BusinessLoginActivity.emergencies is reordered, so rows follow
			// this order only when the caller passed that same list.
			for(int j=0;j<BusinessLoginActivity.emergencies.size();j++){
				// endE keeps element j before it is overwritten, so the two entries can be
				// swapped.
				Emergency endE=BusinessLoginActivity.emergencies.get(j);
				if(BusinessLoginActivity.emergencies.get(j).getTime()<BusinessLoginActivity.emergencies.get(i).getTime()){
					BusinessLoginActivity.emergencies.set(j, BusinessLoginActivity.emergencies.get(i));
					BusinessLoginActivity.emergencies.set(i, endE);
				}
			}
		}

		selectEmergency=null;
		this.emergencies.addAll(emergencies);
	}
	
	@Override
	public int getCount() {
		if(emergencies==null) return 0;
		else return emergencies.size();
	}

	@Override
	public Object getItem(int position) {
		// Item lookup is not supported: this always returns null and getItemId always returns 0.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final int postion=position;
		final HolderView holderView;
		// Read before binding so the click listener and the error log below capture this row's
		// alert.
		final Emergency emergency=emergencies.get(position);
		// New rows inflate the layout once and cache their child views in a HolderView tag;
		// recycled rows reuse that holder.
		if(view==null){
			holderView=new HolderView();
			LayoutInflater inflater=(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view=inflater.inflate(R.layout.emergency_item, null);
			holderView.srcTextView=(TextView)view.findViewById(R.id.emergency_item_src);
			holderView.typeTextView=(TextView)view.findViewById(R.id.emergency_item_type);
			holderView.timeTextView=(TextView)view.findViewById(R.id.emergency_item_time);
			holderView.releaseBtn=(ImageView) view.findViewById(R.id.release_btn);
			holderView.alertInfoTextView=(TextView) view.findViewById(R.id.alert_info);
			holderView.actionTextView=(TextView) view.findViewById(R.id.emergency_item_action);
			holderView.unitTextView =(TextView)view.findViewById(R.id.emergency_item_unit);
			holderView.unitLay=(LinearLayout) view.findViewById(R.id.unit_lay);
			holderView.checklist_btn =(TextView)view.findViewById(R.id.checklist_btn);
			view.setTag(holderView);
		}else {
			holderView=(HolderView)view.getTag();
		}
		try {
			// Unit row and checklist button start hidden on every bind, because a recycled row may
			// still show them from an earlier alert.
			holderView.unitLay.setVisibility(View.GONE);
			holderView.checklist_btn.setVisibility(View.GONE);
			// Accounts are trimmed before lookup; on a hit, the value from allMembersMapKetAccount
			// is shown after the source label, while the unit name comes from allMembers under the
			// same key.
			if(ReadContactXmlByPull.allMembersMapKetAccount.get(emergency.getAccount().trim())!=null){
				String unitString=mContext.getResources().getString(R.string.emergency_str370);
				String orgName=unitString+" "+ReadContactXmlByPull.allMembers.get(emergency.getAccount().trim()).getUnitName();
				holderView.unitTextView.setText(orgName);
				if(orgName!=null && !orgName.equals("")){
					holderView.unitLay.setVisibility(View.VISIBLE);

					// The range from 0 to the label's length covers only the label prefix, not the
					// value after the space.
					SpannableUtil.initTextViewColor(orgName, holderView.unitTextView, mContext,0,unitString.length());
				}
				String src=mContext.getResources().getString(R.string.emergency_str142);
				src=src+" "+ReadContactXmlByPull.allMembersMapKetAccount.get(emergency.getAccount().trim());
				holderView.srcTextView.setText(src);
				SpannableUtil.initTextViewColor(src, holderView.srcTextView, mContext,0,mContext.getResources().getString(R.string.emergency_str142).length());
			}else {
				// Unknown accounts show the raw trimmed account and clear the unit text.
				holderView.unitTextView.setText("");
				String src=mContext.getResources().getString(R.string.emergency_str142);
				src=src+" "+emergency.getAccount().trim();
				holderView.srcTextView.setText(src);
				SpannableUtil.initTextViewColor(src, holderView.srcTextView, mContext,0,mContext.getResources().getString(R.string.emergency_str142).length());

			}
			// A null message clears the alert text instead of showing the label alone.
			if(emergency.getMsg()!=null){
				String msgStr=mContext.getResources().getString(R.string.emergency_str141);
				msgStr+=" "+emergency.getMsg();
				holderView.alertInfoTextView.setText(msgStr);
				SpannableUtil.initTextViewColor(msgStr, holderView.alertInfoTextView, mContext,0,mContext.getResources().getString(R.string.emergency_str141).length());
			}else {
				holderView.alertInfoTextView.setText("");
			}
			String actionStr=mContext.getResources().getString(R.string.emergency_str145);
			actionStr += " " + emergency.getActionString();
			holderView.actionTextView.setText(actionStr);
			SpannableUtil.initTextViewColor(actionStr, holderView.actionTextView, mContext,0,mContext.getResources().getString(R.string.emergency_str145).length());
			String typeStr=mContext.getResources().getString(R.string.organization_alert_type_tag);
			typeStr+=(" " +emergency.getType().trim());
			holderView.typeTextView.setText(typeStr);
			SpannableUtil.initTextViewColor(typeStr, holderView.typeTextView, mContext, 0, mContext.getResources().getString(R.string.organization_alert_type_tag).length());
			holderView.timeTextView.setText(LastSmart(emergency.getTime()).trim());
		} catch (Exception e) {
			try{
				MyLog.write("EmergencyAdapter", "error1="+e.toString()+"emergency=null"+(emergency==null)+"postion="+postion+"size="+emergencies.size());
			}catch(Exception a){
				
			}
		}

		try {
			// A flag value of 1 shows the button and any other value hides it; an exception here
			// is only printed.
			if(BackGroundService.user.getAlertRelease()==1){
				holderView.releaseBtn.setVisibility(View.VISIBLE);
			}else{
				holderView.releaseBtn.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after the flag check so the constructor flag can override it.
		if(!isNeedShowButton){
			holderView.releaseBtn.setVisibility(View.GONE);
		}
		// Matched by id, so any Emergency with the selection's id shows as checked.
		if(selectEmergency!=null&&selectEmergency.getId()==emergency.getId()){
			holderView.releaseBtn.setImageResource(R.mipmap.radio_btn_check);
		}else {
			holderView.releaseBtn.setImageResource(R.mipmap.radio_btn_no_check);
		}
		// A new listener is set on every bind so it captures this row's alert and holder even when
		// the view is recycled.
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the selected alert clears the selection and tapping another selects it;
				// notifyDataSetChanged then redraws all rows so the old check mark is removed.
				if(selectEmergency!=null&&selectEmergency.getId()==emergency.getId()){
					holderView.releaseBtn.setImageResource(R.mipmap.radio_btn_no_check);
					selectEmergency=null;
				}else {
					holderView.releaseBtn.setImageResource(R.mipmap.radio_btn_check);
					selectEmergency=emergency;
				}
				notifyDataSetChanged();
				// The static handler may be null, so the message is sent only when it is set.
				if(ReportEmergencyActivity.handler!=null){
					ReportEmergencyActivity.handler.sendEmptyMessage(27);
				}
			}
		});
		return view;
	}
	
	  /**
	   * Treats timeLong as seconds since the epoch, multiplying by 1000 for Calendar, and formats
	   * it in the default time zone as month/day/year hours:minutes:seconds; e.g. 60 gives
	   * "01/01/1970 00:01:00 " in UTC, and the caller trims the trailing space.
	   */
	  private String LastSmart(long timeLong)
	  {
		  Formatter formatter = new Formatter(Locale.CHINA);
		  Object calendar = Calendar.getInstance();
		  ((Calendar)calendar).setTimeInMillis(1000L * timeLong);
		  return formatter.format("%1$tm/%1$td/%1$tY %1$tT ",new Object[] {calendar}).toString();
	  }
	
	  /**
	   * Child views of one inflated row, stored as the row's tag so recycled rows skip
	   * findViewById.
	   */
	  public final class HolderView{
		  private TextView srcTextView;
		  private TextView typeTextView;
		  private TextView alertInfoTextView;
		  private ImageView releaseBtn;
		  private TextView timeTextView;
		  private TextView actionTextView;
		  private TextView unitTextView;
		  private LinearLayout unitLay;
		  private TextView checklist_btn;

	  }
}
