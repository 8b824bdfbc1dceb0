/*
 * Lists users by name and keeps its own selection, which starts empty. A caller toggles the row at
 * a position with updateView, which then refreshes, and getView shows the selected marker for
 * every user in that selection. getPersonIds turns the selection into one semicolon-separated
 * string.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.entity.UserEntity;
import com.zallania.support.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class CommonAddPersonAdapter extends BaseAdapter {
	private Context currentContext;
	private List<UserEntity> personIds;
	private LayoutInflater inflater;
	private List<UserEntity> selectedList;

	public CommonAddPersonAdapter(Context curContext,List<UserEntity> listData) {
		currentContext = curContext;
		personIds = listData;
		inflater = LayoutInflater.from(currentContext);
		selectedList = new ArrayList<>();
	}

	@Override
	public int getCount() {
		if(personIds != null){
			return personIds.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if(personIds != null){
			return personIds.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		if(personIds != null){
			return position;
		}
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if(view == null){
			view = inflater.inflate(R.layout.item_common_add_person, null);
		}
		TextView personId = ViewHolder.get(view, R.id.tv_common_person_id);
		ImageView imageView = ViewHolder.get(view, R.id.iv_common_person_selected);
		UserEntity userEntity = personIds.get(position);
		personId.setText(userEntity.getUserName());
		// Membership relies on UserEntity equality, both here and in updateView.
		if(selectedList.contains(userEntity)){
			imageView.setVisibility(View.VISIBLE);
		}else{
			imageView.setVisibility(View.GONE);
		}
		return view;
	}

	public void updateView(int position) {
		UserEntity userEntity = personIds.get(position);
		if (selectedList.contains(userEntity)) {
			selectedList.remove(userEntity);
		} else {
			selectedList.add(userEntity);
		}
		notifyDataSetChanged();
	}
	public String getPersonIds(){
		String ids = "";
		if(selectedList != null){
			for (int i = 0; i < selectedList.size(); i++) {
				// Each entry adds String.valueOf(entity) plus ";", and the last semicolon is cut
				// off afterwards. Entries whose strings are a and b give "a;b", and an empty
				// selection gives an empty string.
				ids += String.valueOf(selectedList.get(i));
				ids += ";";
			}
		}
		if(!"".equals(ids)){
			ids = ids.substring(0, ids.lastIndexOf(";"));
		}
		Log.i("asmith", ids);
		return ids;
	}
}
