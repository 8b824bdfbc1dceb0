/*
 * Shows each GroupEntity's notice group name as one row, treating a null list as empty. Item ids
 * are simply row positions.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.support.ViewHolder;

import java.util.List;

public class PanicGroupsAdapter extends BaseAdapter {
	
	private List<GroupEntity> panicgroupList;
	private LayoutInflater inflater;
	private Context currentContext;
	
	public PanicGroupsAdapter(Context currentContext, List<GroupEntity> panicgroupList) {
		this.currentContext = currentContext;
		this.panicgroupList = panicgroupList;
		inflater = LayoutInflater.from(this.currentContext);
	}

	public int getCount() {
		// A null list yields zero rows, so getView is never asked for a position.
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
			// Ids are positions, so they change when the list is reordered.
			return position;
		}else{
			return 0;
		}
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Only the inflated view is reused; the name view is fetched through ViewHolder.get on
		// each bind.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.item_panic_groups, null);
		}
		TextView tvPanicgroupName = ViewHolder.get(convertView, R.id.tv_panicgroup_name);
		GroupEntity groupEntity = panicgroupList.get(position);
		// A null entry skips setText, so a recycled row keeps the name it showed before.
		if(groupEntity != null){
			tvPanicgroupName.setText(groupEntity.getNoticeGroupName());
		}
		return convertView;
	}

}
