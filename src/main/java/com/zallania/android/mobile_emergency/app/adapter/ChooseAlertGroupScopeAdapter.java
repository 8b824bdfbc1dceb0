/*
 * Lists alert groups as radio-style rows, and a click leaves at most one group chosen.
 * selectGroupId is the caller's list of chosen groups and is changed in place. Each bind marks a
 * row checked when its alert id is found there, and records that id in selectedAlert. A click
 * reads selectedAlert to pick this group alone or clear the choice. It then sets
 * ReportEmergencyActivity.scopeType, posts message 4 to ReportActivity.handler when that handler
 * exists, and redraws the list.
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

import com.zallania.android.mobile_emergency.app.activity.report_emergency.ReportActivity;
import com.zallania.android.mobile_emergency.app.activity.report_emergency.ReportEmergencyActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.entity.AlertGroup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseAlertGroupScopeAdapter extends BaseAdapter {
	Context mContext;
	List<AlertGroup> list;
	List<AlertGroup> selectGroupId;
	/**
	 * Alert ids, as text, that were found checked when their row was last bound; only the keys are
	 * read.
	 */
	Map<String, String> selectedAlert = new HashMap<String, String>();
	public ChooseAlertGroupScopeAdapter(Context context,List<AlertGroup> strings,List<AlertGroup> selectGroupId){
		this.mContext = context;
		list=strings;
		this.selectGroupId=selectGroupId;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int posion, View view, ViewGroup arg2) {
		HolderView holderView;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.select_scope_item, null);
			holderView = new HolderView();
			holderView.tv_my_scope_item = (TextView) view.findViewById(R.id.tv_my_scope_item);
			holderView.item_lay=(LinearLayout) view.findViewById(R.id.item_lay);
			holderView.iv_check_icon=(ImageView) view.findViewById(R.id.iv_check_icon);
			view.setTag(holderView);
		} else {
			holderView = (HolderView) view.getTag();
		}
		holderView.tv_my_scope_item.setText(list.get(posion).getAlertGroupName());
		boolean hasChecked=false;
		final int alertId=list.get(posion).getAlertId();
		// Drop the id first, so a group taken out of selectGroupId since the last bind is not
		// still treated as checked when clicked.
		selectedAlert.remove(alertId+"");
		for(int i=0;i<selectGroupId.size();i++){
			if(selectGroupId.get(i).getAlertId() == alertId){
				hasChecked=true;
				selectedAlert.put(alertId+"","");
				break;
			}
		}
		if(hasChecked){
			holderView.iv_check_icon.setImageResource(R.mipmap.radio_btn_check);
		}else{
			holderView.iv_check_icon.setImageResource(R.mipmap.radio_btn_no_check);
		}
		holderView.item_lay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// No entry means the row was drawn unchecked, so this group becomes the only
				// choice with scope type "2"; otherwise the click clears the choice and sets "0".
				if(selectedAlert.get(alertId+"")==null){
					ReportEmergencyActivity.scopeType = "2";
					selectGroupId.clear();
					selectGroupId.add(list.get(posion));
				}else{
					ReportEmergencyActivity.scopeType = "0";
					selectGroupId.clear();
				}
				if(ReportActivity.handler!=null){
					ReportActivity.handler.sendEmptyMessage(4);
				}
				notifyDataSetChanged();
			}
		});
		return view;
	}
	private class HolderView{
		TextView tv_my_scope_item;
		LinearLayout item_lay;
		ImageView iv_check_icon;
	}
}
