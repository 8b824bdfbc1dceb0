/*
 * Lists group members by name for an invite screen. The adapter holds the caller's list directly,
 * so remove changes that same list.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.entity.GroupMember;

import java.util.List;

public  class InvityMembersAdapter extends BaseAdapter {


	Context mContext;
	List<GroupMember> phones;
	
	public InvityMembersAdapter(Context mContext,List<GroupMember> phones){
		this.phones = phones;
		this.mContext=mContext;
	}
	@Override
	public int getCount() {
		
		return phones.size();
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
		HolderView holderView = null;
		// Child views are looked up once per inflated row and kept in the tag, so recycled rows
		// only have their text reset.
		if(convertView==null){
			holderView = new HolderView();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.invity_members_adapter_item, null);
			holderView.tv_member_id = (TextView) convertView.findViewById(R.id.tv_member_id);
			holderView.right_lay = (LinearLayout) convertView.findViewById(R.id.right_lay);
			
			convertView.setTag(holderView);
		}else{
			holderView = (HolderView) convertView.getTag();
		}
		
		GroupMember groupMember = phones.get(position);
		holderView.tv_member_id.setText(groupMember.getName());
		
		return convertView;
	}
	
	private class HolderView{
		public TextView tv_member_id;
		public LinearLayout right_lay;
	}
	
	
	/**
	 * Removes by index from the shared list and redraws. Per the List contract, an index outside
	 * the list throws.
	 */
	public void remove(int i){
		phones.remove(i);
		this.notifyDataSetChanged();
	}
	

}
