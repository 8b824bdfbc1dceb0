/*
 * Shows notice group names as a single-choice list where only the row at currentSelectedIndex
 * shows a selected mark. selectOne toggles that index and redraws, so tapping a chosen row again
 * clears the choice.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.support.ViewHolder;

import java.util.List;

public class PanicSelectAdapter extends BaseAdapter {
	
	private List<GroupEntity> panicgroupList;
	private LayoutInflater inflater;
	private Context currentContext;
	/**
	 * -1 means nothing is chosen; the value is a list position, so after the list changes it
	 * points at whichever group sits there.
	 */
	private int currentSelectedIndex = -1;
	
	public PanicSelectAdapter(Context currentContext, List<GroupEntity> panicgroupList) {
		this.currentContext = currentContext;
		this.panicgroupList = panicgroupList;
		inflater = LayoutInflater.from(this.currentContext);
	}

	public int getCount() {
		if(panicgroupList != null){
			return panicgroupList.size();
		}else{
			return 0;
		}
	}

	public Object getItem(int position) {
		if(panicgroupList != null){
			return panicgroupList.get(position);
		}else{
			return null;
		}
	}

	public long getItemId(int position) {
		if(panicgroupList != null){
			return position;
		}else{
			return 0;
		}
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = inflater.inflate(R.layout.item_panic_select, null);
		}
		TextView tvPanicgroupName = ViewHolder.get(convertView, R.id.tv_panic_select_name);
		ImageView ivPanicSelected = ViewHolder.get(convertView, R.id.iv_panic_selected);
		GroupEntity groupEntity = panicgroupList.get(position);
		// A null entry skips both the name and the mark, so a recycled row keeps its earlier
		// state.
		if(groupEntity != null){
			tvPanicgroupName.setText(groupEntity.getNoticeGroupName());
			// The mark is set on every bind because recycled rows may carry another row's state.
			if(currentSelectedIndex == position){
				ivPanicSelected.setVisibility(View.VISIBLE);
			}else{
				ivPanicSelected.setVisibility(View.GONE);
			}
		}
		return convertView;
	}
	
	/**
	 * E.g. from -1, selectOne(2) selects row 2, selectOne(4) moves the choice to row 4, and
	 * selectOne(4) again resets to -1.
	 */
	public void selectOne(int position){
		if(currentSelectedIndex == position){
			currentSelectedIndex = -1;
		}else{
			currentSelectedIndex = position;
		}
		// Redraws so the old row loses its mark and the new one gains it.
		notifyDataSetChanged();
	}

}
