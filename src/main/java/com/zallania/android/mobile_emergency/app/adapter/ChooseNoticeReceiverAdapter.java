/*
 * Shows notice receivers as check boxes that allow a single choice. The checked state lives in
 * each receiver's choosed flag, not in the views. Each bind copies that flag into the check box,
 * and a click rewrites the flags and redraws the list.
 */
package com.zallania.android.mobile_emergency.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.entity.NoticeReceiver;

import java.util.List;

public class ChooseNoticeReceiverAdapter extends BaseAdapter {
	Context mContext;
	List<NoticeReceiver> noticeReceivers;

	public ChooseNoticeReceiverAdapter(Context context, List<NoticeReceiver> noticeReceivers) {
		mContext = context;
		this.noticeReceivers = noticeReceivers;
	}

	@Override
	public int getCount() {
		return noticeReceivers.size();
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
	public View getView(final int position, View view, ViewGroup arg2) {
		HolderView holderView;
		if (view == null) {
			holderView = new HolderView();
			view = LayoutInflater.from(mContext).inflate(R.layout.notice_group_choose_item,
					null);
			holderView.checkBox = (CheckBox) view.findViewById(R.id.group_name);
			view.setTag(holderView);
		} else {
			holderView = (HolderView) view.getTag();
		}
		holderView.checkBox.setText(noticeReceivers.get(position).getName());
		if(noticeReceivers.get(position).isChoosed()){
			holderView.checkBox.setChecked(true);
		}else{
			holderView.checkBox.setChecked(false);
		}
		// Replaced on every bind, because a reused check box would otherwise keep the position of
		// the row it showed before.
		holderView.checkBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing every flag before setting the clicked one leaves exactly one receiver
				// chosen, even when the clicked one was already chosen.
				for(int i=0;i<noticeReceivers.size();i++){
					noticeReceivers.get(i).setChoosed(false);
				}
				noticeReceivers.get(position).setChoosed(true);
				notifyDataSetChanged();
			}
		});
		return view;
	}

	class HolderView {
		private CheckBox checkBox;
	}
}
