/*
 * Lists group members as numbered rows, optionally drawing admins in red and marking the group's
 * creator. Two constructor flags drive the styling: isSpecial enables the admin colour and
 * isNeedShowIcon enables the creator tag. The member list is held by reference and must not be
 * null, since getCount reads its size directly. getView reuses a cached HolderView per row and
 * resets colours and tag visibility on every bind.
 */
package com.zallania.android.mobile_emergency.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.entity.Member;

import java.util.List;

public class GroupDetailsAdapter extends BaseAdapter{
   List<Member> members;
   Context mContext;
   /**
    * When true, members whose isAdmin() is true are drawn in red.
    */
   boolean isSpecial=false;
   //是否需要显示creater标示
   boolean isNeedShowIcon=false;
	public GroupDetailsAdapter(Context context,List<Member> members,boolean isSpecial,boolean isNeedShowIcon){
		this.isNeedShowIcon=isNeedShowIcon;
		this.mContext=context;
		this.members=members;
		this.isSpecial=isSpecial;
	}
	@Override
	public int getCount() {
		return members.size();
	}

	@Override
	public Object getItem(int position) {
		// Items are not exposed: getItem always returns null and getItemId always returns 0.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holderView = null;
		if (convertView == null) {
			holderView = new HolderView();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.group_details_adapter, null);
			holderView.tagTextView = (TextView) convertView.findViewById(R.id.tag);
			holderView.memberNameTextView = (TextView) convertView.findViewById(R.id.member_name);
			holderView.tv_creater_tag = (TextView) convertView.findViewById(R.id.tv_creater_tag);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		
		// Numbers are 1-based: position 0 shows "1." and position 4 shows "5.".
		holderView.tagTextView.setText((position+1)+".");
		holderView.memberNameTextView.setText(members.get(position).getName());
		// Both branches set a colour because a recycled row would otherwise keep red text from an
		// admin row.
		if(isSpecial&&members.get(position).isAdmin()){
			holderView.tagTextView.setTextColor(Color.RED);
			holderView.memberNameTextView.setTextColor(Color.RED);
		}else {
			holderView.tagTextView.setTextColor(Color.BLACK);
			holderView.memberNameTextView.setTextColor(Color.BLACK);
		}
		//特殊儲存群 顯示creater標示
		if(members.get(position).isCreater()&&isNeedShowIcon){
			holderView.tv_creater_tag.setVisibility(View.VISIBLE);
		}else {
			holderView.tv_creater_tag.setVisibility(View.GONE);

		}
		return convertView;
	}

	class HolderView {
		TextView tagTextView;
		TextView memberNameTextView;
		TextView tv_creater_tag;
		
	}
}
