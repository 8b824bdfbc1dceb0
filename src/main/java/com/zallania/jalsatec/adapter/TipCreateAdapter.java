/*
 * Shows tip type names, one per row, and lets a caller remove one by position. Removal keeps two
 * lists in step: the adapter's own list, and the static list in CreateGroupMainActivity, from
 * which the first entry with the same tip name is dropped.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.creategroup.CreateGroupMainActivity;
import com.zallania.jalsatec.entity.TipTypeEntity;

import java.util.List;

public class TipCreateAdapter extends BaseAdapter {
	Context mContext;
	List<TipTypeEntity> tipTypeEntities;

	public TipCreateAdapter(Context mContext, List<TipTypeEntity> tipTypeEntities) {
		super();
		this.mContext = mContext;
		this.tipTypeEntities = tipTypeEntities;
	}

	@Override
	public int getCount() {
		return tipTypeEntities.size();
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
		HolderView holder;
		if (convertView == null) {
			convertView = LinearLayout.inflate(mContext, R.layout.item_tip_create, null);
			holder = new HolderView();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_tip_name);
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		TipTypeEntity tipTypeEntity = tipTypeEntities.get(position);
		holder.tv_name.setText(tipTypeEntity.getTipName());
		return convertView;
	}
	public void remove(int position){
		try{
			// The entry is read before it leaves the local list because its name is needed to find
			// the match in the shared list. An out-of-range position throws here and is caught, so
			// neither list changes, yet the view is still refreshed.
			TipTypeEntity tipTypeEntity = tipTypeEntities.get(position);
			for(int i=0;i<CreateGroupMainActivity.tipTypeEntities.size();i++){
				if(CreateGroupMainActivity.tipTypeEntities.get(i).getTipName().equals(tipTypeEntity.getTipName())){
					CreateGroupMainActivity.tipTypeEntities.remove(i);
					break;
				}
			}
			tipTypeEntities.remove(position);
		}catch(Exception e){
		}
		this.notifyDataSetChanged();
	}

	private class HolderView {
		TextView tv_name;
	}
}
