/*
 * Shows one row per DownOrUpFile: file name, sender, an id label, transfer progress, formatted
 * size and receive time. The sender appears by member name from ReadContactXmlByPull.allMembersMap
 * when the map has it, otherwise by its short number. Downloading and uploading rows show a
 * progress bar with a percentage, and other rows hide both. The receive time is hidden while
 * JNIMsgProxy.flag equals "MeetingRoomActivity".
 */
package com.zallania.android.mobile_emergency.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.ReadContactXmlByPull;
import com.zallania.android.mobile_emergency.app.entity.DownOrUpFile;
import com.zallania.support.JNIMsgProxy;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ShareFileAdapter extends BaseAdapter {

	Context context;
	List<DownOrUpFile> list;

	public ShareFileAdapter(Context context, List<DownOrUpFile> list) {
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

		// A new row caches its child views in a holder stored as the view's tag, and recycled rows
		// reuse it.
		ViewHolder holder = null;
		if (view == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = LayoutInflater.from(context).inflate(R.layout.my_progressbar, null);
			holder.bar = (ProgressBar) view.findViewById(R.id.my_progressbar);
			holder.fileSize = (TextView) view.findViewById(R.id.file_size);
			holder.tV_fileName = (TextView) view
					.findViewById(R.id.upload_file_name);
			holder.tV_Num = (TextView) view.findViewById(R.id.upload_num);
			holder.opTypeBtn = (Button) view.findViewById(R.id.op_btn);
			holder.tV_Num_text = (TextView) view.findViewById(R.id.tv_up_down);
			holder.src_NumTextView = (TextView) view
					.findViewById(R.id.upload_file_from);
			holder.timeTextView = (TextView) view.findViewById(R.id.file_time);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		

		holder.tV_fileName.setText(context.getResources().getString(R.string.sharefile_adapter_str2)
				+ list.get(position).getFileName());
		// A short number of 0 hides the sender line. The map is keyed by the number's decimal
		// text, and the raw number is shown when no name is found.
		if (list.get(position).getSrcShortNum() != 0) {
			holder.src_NumTextView.setVisibility(View.VISIBLE);
			if (ReadContactXmlByPull.allMembersMap.get(""+list.get(position).getSrcShortNum()) != null) {
				holder.src_NumTextView.setText(context.getResources().getString(R.string.sharefile_adapter_str1)
				+ ReadContactXmlByPull.allMembersMap.get(""+list.get(position).getSrcShortNum()));
			} else {
				holder.src_NumTextView.setText(context.getResources().getString(R.string.sharefile_adapter_str1)
						+ list.get(position).getSrcShortNum());
			}
		} else {
			holder.src_NumTextView.setVisibility(View.GONE);
		}

		// The id view is looked up on every bind rather than cached with the others. A zero id
		// falls back to the short number followed by the file name, e.g. 1234 and "a.txt" give
		// "1234a.txt".
		holder.id = (TextView) view.findViewById(R.id.progress_id);
		if (list.get(position).getId() != 0) {
			holder.id.setText("" + list.get(position).getId());
		} else {
			holder.id.setText(list.get(position).getSrcShortNum()
					+ list.get(position).getFileName());
		}

		// While downloading, the bar's max is the file size and its progress is the bytes
		// downloaded. The cancel button gets its text but stays hidden.
		if (list.get(position).isDowning()) {

			holder.bar.setVisibility(View.VISIBLE);

			holder.bar.setMax(list.get(position).getFileSize());
			holder.bar.setProgress(list.get(position).getHasDowned());
			holder.opTypeBtn.setVisibility(View.GONE);
			holder.opTypeBtn.setText(R.string.cancle);
			holder.tV_Num.setVisibility(View.VISIBLE);
			// The percentage divides by getMax(), not by the file size, and uses long math so
			// progress times 100 cannot overflow an int: 512 of 2048 gives 51200 / 2048 = 25%. A
			// max of 0 shows 0% instead of dividing by zero.
			long sum = list.get(position).getMax();
			int hasDown = list.get(position).getHasDowned();
			long percent = hasDown * 100L;
			if (sum == 0) {
				sum = 1;
				percent = 0;
			}
			holder.tV_Num.setText((int) (percent / sum) + "%");
			holder.tV_Num_text.setVisibility(View.VISIBLE);
			holder.tV_Num_text.setText(R.string.videosmsservices_str1);
		} else if (list.get(position).isUping()) {
			// Uploading mirrors the download branch, but takes its progress from getProgress() and
			// uses the upload label.
			holder.bar.setVisibility(View.VISIBLE);
			holder.bar.setMax(list.get(position).getFileSize());
			holder.bar.setProgress(list.get(position).getProgress());
			holder.opTypeBtn.setVisibility(View.GONE);
			holder.opTypeBtn.setText(R.string.cancle);
			holder.tV_Num.setVisibility(View.VISIBLE);
			long sum = list.get(position).getMax();
			int hasDown = list.get(position).getProgress();
			long percent = hasDown * 100L;
			if (sum == 0) {
				sum = 1;
				percent = 0;
			}
			holder.tV_Num.setText((int) (percent / sum) + "%");
			holder.tV_Num_text.setVisibility(View.VISIBLE);
			holder.tV_Num_text.setText(R.string.updataservices_str1);
		} else {
			holder.bar.setVisibility(View.GONE);
			holder.tV_Num.setVisibility(View.GONE);
			holder.opTypeBtn.setVisibility(View.GONE);
			holder.tV_Num_text.setVisibility(View.GONE);
		}

		// Bytes become KB, and anything over 1024 KB becomes MB, rounded half-up to two places.
		// For example, 3145728 bytes give 3072 KB, shown as "3.00M", and 1536 bytes give "1.50K".
		double size = (float) list.get(position).getFileSize();
		size /= 1024;
		String sizeString = "";
		if (size > 1024) {
			size = size / 1024;
			BigDecimal b = new BigDecimal(size).setScale(2, BigDecimal.ROUND_HALF_UP);
			sizeString = b + "M";
			holder.fileSize.setText(context.getResources().getString(R.string.updataservices_str3) + sizeString);
		} else {
			// A byte count of 0 or less falls below this threshold and shows as "0K".
			if (size > 0.00001) {

				BigDecimal b = new BigDecimal(size).setScale(2, BigDecimal.ROUND_HALF_UP);
				sizeString = b + "K";
				holder.fileSize.setText(context.getResources().getString(R.string.updataservices_str3) + sizeString);
			} else {
				sizeString = "0K";
				holder.fileSize.setText(context.getResources().getString(R.string.updataservices_str3) + sizeString);
			}
		}
		if (JNIMsgProxy.flag.equals("MeetingRoomActivity")) {
			holder.timeTextView.setVisibility(View.GONE);
		} else {
			holder.timeTextView.setVisibility(View.VISIBLE);
			// The receive time is read as epoch milliseconds and formatted in the device's default
			// time zone.
			Date d = new Date(list.get(position).getRevTime());
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			String content_time = df.format(d);
			holder.timeTextView.setText(context.getResources().getString(R.string.sms_sended_adapter_str1)
					+ content_time);
		}
		return view;
	}

	private final class ViewHolder {

		ProgressBar bar;
		TextView tV_fileName;
		TextView tV_Num;
		Button opTypeBtn;
		TextView tV_Num_text;
		TextView id;
		TextView src_NumTextView;
		TextView timeTextView;
		TextView fileSize;
	}
}
