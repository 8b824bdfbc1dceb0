/*
 * Lists groups by name, each row with an apply button that reports the group's id to a listener.
 * The listener is optional and is set through setOnSubscribeListener; while none is set, a tap
 * only writes a log line. Binding runs inside a try block, so an error for one row returns the
 * view bound as far as it got.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.entity.GroupEntity;

import java.util.List;

public class SubscribAdapter extends BaseAdapter {
	Context mContext;
	List<GroupEntity> groupEntities;

	private onSubscribeListener listener;

	public SubscribAdapter(Context mContext, List<GroupEntity> groupEntities) {
		super();
		this.mContext = mContext;
		this.groupEntities = groupEntities;
	}
	public void setOnSubscribeListener(onSubscribeListener listener){
		this.listener = listener;
	}
	@Override
	public int getCount() {
		return groupEntities.size();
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
			holder = new HolderView();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.activity_subscrib_adapter, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_subscribe_name);
			holder.img_apply = (Button) convertView.findViewById(R.id.img_apply);
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		try{
			final GroupEntity groupEntity =  groupEntities.get(position);
			holder.tv_name.setText(groupEntity.getNoticeGroupName());
			// A new listener is attached on every bind, so a recycled button reports the group now
			// shown in its row, not the group it was first created for.
			holder.img_apply.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.i("lujingang", "SERVICE_SUBSCRIBE_REQ");
					if(listener != null){
						listener.onSubscribe(groupEntity.getGroupId());
					}
				}
			});
		}catch (Exception e){

		}

		return convertView;
	}

	private class HolderView {
		TextView tv_name;
		Button img_apply;
	}
	/**
	 * Receives the group id of the row whose apply button was tapped.
	 */
	public interface onSubscribeListener{
		void onSubscribe(long groupId);
	}
}
