/*
 * Lists sent items as rows with file name, send id, send time and recipient. Entries flagged to
 * show progress also get an upload bar with a percentage. The recipient is named from
 * ReadContactXmlByPull.allMembersMap using the first eight characters of the trimmed destination
 * number, falling back to the full number.
 */
package com.zallania.android.mobile_emergency.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.ReadContactXmlByPull;
import com.zallania.android.mobile_emergency.app.entity.SmsLog;

import java.util.List;

public class SmsSendedAdapter extends BaseAdapter {

	Context context;
	List<SmsLog> list;

	public SmsSendedAdapter(Context context, List<SmsLog> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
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
	public View getView(final int position, View view, ViewGroup viewGroup) {

		ViewHolder holder = null;
		if (view == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = LayoutInflater.from(context).inflate(R.layout.sms_sended_adapter, null);
			holder.tV_fileName = (TextView) view
					.findViewById(R.id.sended_file_name);
			holder.id = (TextView) view.findViewById(R.id.sended_id);
			holder.tV_Num_time = (TextView) view.findViewById(R.id.sended_time);
			holder.dest_NumTextView = (TextView) view
					.findViewById(R.id.sended_destnum);
			holder.bar = (ProgressBar) view
					.findViewById(R.id.sended_progressbar);
			holder.send_tag1 = (TextView) view.findViewById(R.id.send_tag1);
			holder.progressTextView = (TextView) view
					.findViewById(R.id.upload_progress);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.tV_fileName.setText(context.getResources().getString(R.string.sharefile_adapter_str2)
				+ list.get(position).getFileName());
		holder.id.setText("" + list.get(position).getSendId());
		holder.tV_Num_time.setText(context.getResources().getString(R.string.sms_sended_adapter_str1)
				+ list.get(position).getSendTime());
		// subSequence(0, 8) throws when the trimmed number has fewer than eight characters, and a
		// null destination fails too. In both cases the catch shows the raw number. For example, "
		// 123456789 " trims to "123456789" and looks up "12345678".
		try {
			if (ReadContactXmlByPull.allMembersMap.get(list.get(position)
					.getDestNum().trim().subSequence(0, 8)) != null) {
				holder.dest_NumTextView.setText(context.getResources().getString(R.string.sms_sended_adapter_str2)
						+ ReadContactXmlByPull.allMembersMap.get(list.get(
								position).getDestNum().trim()
								.subSequence(0, 8)));
			} else {
				holder.dest_NumTextView.setText(context.getResources().getString(R.string.sms_sended_adapter_str2)
						+ list.get(position).getDestNum());
			}

		} catch (Exception e) {
			holder.dest_NumTextView.setText(context.getResources().getString(R.string.sms_sended_adapter_str2)
					+ list.get(position).getDestNum());
		}
		// The percentage is integer division in long: progress 3 of max 4 gives 300 / 4 = 75%, and
		// a max of 0 shows 0%.
		if (list.get(position).isShow()) {
			holder.bar.setVisibility(View.VISIBLE);
			holder.bar.setMax(list.get(position).getMax());
			holder.bar.setProgress(list.get(position).getProgress());
			long progress = list.get(position).getProgress() * 100L;
			long max = list.get(position).getMax();
			if (max == 0) {
				max = 1;
				progress = 0;
			}
			holder.progressTextView.setText((progress / max) + "%");
			holder.progressTextView.setVisibility(View.VISIBLE);
		} else {
			holder.bar.setVisibility(View.GONE);
			holder.progressTextView.setVisibility(View.GONE);
		}
		return view;
	}

	/**
	 * Holds a row's child views, stored as the view's tag when the row is inflated so recycled
	 * rows skip findViewById.
	 */
	private final class ViewHolder {

		ProgressBar bar;

		TextView progressTextView;

		TextView tV_fileName;

		TextView tV_Num_time;

		TextView dest_NumTextView;

		TextView send_tag1;

		TextView state_TextView;

		TextView id;
	}
}
