/*
 * Shows the recipients of a tip by display name and lets a caller remove one by position. A remove
 * whose position throws is ignored, and the view is refreshed either way.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.entity.UserEntity;
import com.zallania.jalsatec.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class TipEditAdapter extends BaseAdapter {
	Context mContext;
	List<UserEntity> revs = new ArrayList<UserEntity>();

	public TipEditAdapter(List<UserEntity> revs,Context mContext) {
		super();
		this.revs = revs;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return revs.size();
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
			convertView = LinearLayout.inflate(mContext, R.layout.item_tip_edit, null);
			holder = new HolderView();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_rev);
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		UserEntity userEntity = revs.get(position);
		// Names are looked up in this order: a non-empty name from ChatActivity's member map,
		// keyed by the user id as text; then the entity's own name; then the id itself. For
		// example, user 42 with no map entry and a blank name shows "42".
		UserEntity user = ChatActivity.allGroupMembersUserEntity.get(""+userEntity.getUserId());
		String reuName = "";
		if(user!=null&&!user.getUserName().equals("")) {
			reuName = user.getUserName();
		}else{
			reuName = userEntity.getUserName();
			if(reuName == null || reuName.trim().equals("")) {// 没有名称时显示用户ID
				reuName = userEntity.getUserId()+"";
			}
		}
		// When the name fell back to the id and that id equals Constants.shortNum, the "name"
		// stored in this account's "userinfo_" preferences is shown instead, with the id as the
		// default.
		if(reuName.equals(userEntity.getUserId()+"") && userEntity.getUserId()==Constants.shortNum){
			SharedPreferences userInfoSettings = mContext.getSharedPreferences("userinfo_" + Constants.account, 0);
			reuName = userInfoSettings.getString("name", reuName);
		}
		holder.tv_name.setText(reuName);
		return convertView;
	}
	public void remove(int position){
		try{
			revs.remove(position);
		}catch(Exception e){
		}
		this.notifyDataSetChanged();
	}

	private class HolderView {
		TextView tv_name;
	}
}
