/*
 * Lists notice receiver groups, showing each group's name and the name of its creator. The creator
 * arrives as a byte array, which ByteUtil turns into a numeric user id. That id is resolved to a
 * display name through the shared member map that ReadContactXmlByPull loads.
 */
package com.zallania.android.mobile_emergency.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.ReadContactXmlByPull;
import com.zallania.android.mobile_emergency.app.entity.NoticeReceiver;
import com.zallania.jalsatec.utils.ByteUtil;

import java.util.List;

public class NoticeGroupAdapter extends BaseAdapter {
	Context mContext;
	List<NoticeReceiver> noticeReceivers;

	public NoticeGroupAdapter(Context context, List<NoticeReceiver> noticeReceivers) {
		mContext = context;
		this.noticeReceivers = noticeReceivers;
	}

	class HolderView {
		TextView groupNameTextView;
		TextView createrTextView;
	}

	@Override
	public int getCount() {
		// Unlike the counts in the other adapters, a null list is not handled here, so the list
		// must be set before the adapter is attached.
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
	public View getView(int position, View convertView, ViewGroup arg2) {
		HolderView holderView;
		if (convertView == null) {
			holderView = new HolderView();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.notice_group_adapter, null);
			holderView.groupNameTextView = (TextView) convertView.findViewById(R.id.group_name);
			holderView.createrTextView = (TextView) convertView.findViewById(R.id.creater_name);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		holderView.groupNameTextView.setText(noticeReceivers.get(position).getName());
		byte b[] = noticeReceivers.get(position).getCreater();
		long userId = ByteUtil.byteToLong(b);
		// An id of 0 shows a fixed string resource instead of a looked-up name.
		if (userId == 0) {
			holderView.createrTextView.setText(R.string.emergency_str149);
		} else {
			// The map is keyed by the id's decimal text. An id missing from it, say 42, is shown
			// as the number 42 itself.
			String name2 = ReadContactXmlByPull.allMembersMap.get(("" + userId).trim());
			if (name2 == null) {
				holderView.createrTextView.setText("" + userId);
			} else {
				holderView.createrTextView.setText(name2);
			}

		}

		return convertView;
	}

}
