/*
 * Shows circle members with a display name, an invalid marker, a label for role type 2 and a
 * delete check box. deleteByPosition and updateInvalid edit the member list passed in and then
 * call notifyDataSetChanged. Whether the check box is visible, and which rows are ticked, come
 * from static fields of CircleEditActivity. Selected members are recorded there as user-id
 * strings, so the activity and every bound row share one selection set.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.circle.CircleEditActivity;
import com.zallania.jalsatec.entity.UserEntity;

import java.util.List;

public class CircleEditAdapter extends BaseAdapter{
	Context mContext;
	List<UserEntity> members;

	public class HolderView{
		TextView tv_member_id;
		CheckBox check_delete;
		TextView tv_invalid;
		TextView tv_creater;
		ImageView iv_internal_contact;
	}
	
	public CircleEditAdapter(List<UserEntity> members,Context context){
		this.members=members;
		mContext=context;
	}
	
	@Override
	public int getCount() {
		int count = 0;
		if (members != null) {
			count = members.size();
		}else {
			count = 0;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null or empty list or a negative position; a position at or past the
		// size still reaches get.
		if (members == null || position < 0 || members.size() <= 0) {
			return null;
		} else {
			return members.get(position);
	}
		}

	@Override
	public long getItemId(int position) {
		long returnId = 0;
		if (members != null) {
			returnId = position;
		} else {
			returnId = 0;
		}
		return returnId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final HolderView hv;
		if(convertView==null){
			hv=new HolderView();
			convertView=LayoutInflater.from(mContext).inflate(R.layout.circle_edit_adapter_item, null);
			hv.tv_member_id=(TextView) convertView.findViewById(R.id.tv_member_id);
			hv.tv_invalid=(TextView) convertView.findViewById(R.id.tv_invalid);
			hv.check_delete=(CheckBox) convertView.findViewById(R.id.check_delete);
			hv.tv_creater=(TextView) convertView.findViewById(R.id.tv_creater);
			hv.iv_internal_contact=(ImageView) convertView.findViewById(R.id.iv_internal_contact);
			convertView.setTag(hv);
		}
		else{
			hv=(HolderView) convertView.getTag();
		}
		
		
		final UserEntity ue=members.get(position);
		
		// Hidden on each bind so a recycled view does not keep the label; it is shown again below
		// only for a member that is not invalid and has role type 2.
		hv.tv_creater.setVisibility(View.GONE);
		
		if (CircleEditActivity.isLongClickToDelete) {
			hv.check_delete.setVisibility(View.VISIBLE);
		}else {
			hv.check_delete.setVisibility(View.GONE);
		}
		
		// Ids are stored as strings (userId + ""), so the test here and the add and remove in the
		// listener must all use that same conversion.
		if (CircleEditActivity.selectToDeleteUserEntities.contains(ue.getUserId()+"")) {
			hv.check_delete.setChecked(true);
		}else {
			hv.check_delete.setChecked(false);
		}
		
		hv.check_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A CheckBox flips its checked state before the listener runs, so isChecked is the
				// new state: unchecked removes the id and checked adds it.
				if (!hv.check_delete.isChecked()) {
					CircleEditActivity.selectToDeleteUserEntities.remove(ue.getUserId()+"");
				}else {
					CircleEditActivity.selectToDeleteUserEntities.add(ue.getUserId()+"");
				}
			}
		});
		String showName=ue.getUserName();
		
		if(showName!=null && !showName.equals("")){
			hv.tv_member_id.setText(showName.trim());
		}
		else{
			hv.tv_member_id.setText(members.get(position).getUserId()+"");
		}
		hv.tv_member_id.setTag(ue.getUserId());
		
		if(ue.isInvalidFailed()){
			hv.tv_member_id.setTextColor(Color.RED);
			hv.tv_invalid.setVisibility(View.VISIBLE);
		}
		else{
			hv.tv_invalid.setVisibility(View.GONE);
			if (ue.getRoleType()==2) {
				hv.tv_creater.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}
	
	/**
	 * remove object by index
	 * @param position
	 */
	public UserEntity deleteByPosition(int position){
		// Removes the entry from the list shared with the caller and refreshes; the index must lie
		// inside the list.
		UserEntity deleteUE = members.remove(position);
		notifyDataSetChanged();
		return deleteUE;
	}
	
	/**
	 * update invalid status
	 * @param invalidIndex
	 */
	public void updateInvalid(List<Long> invalidIndex){
		// For each id, only the first member with that id is flagged. Ids that match no member are
		// ignored, and one refresh follows the whole pass.
		for (Long userId : invalidIndex) {
			for (UserEntity ue : members) {
				if(userId.longValue() == ue.getUserId()){
					ue.setInvalidFailed(true);
					break;
				}
			}
		}
		
		notifyDataSetChanged();
	}
}
