/*
 * Shows each broadcast video in a list as a row holding only its name. getView inflates the row
 * layout once per new row, keeps its text view in a holder stored as the view's tag, and reads the
 * holder back from the tag when a row is reused.
 */
package com.zallania.android.mobile_emergency.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.entity.BroadcastVideo;

import java.util.List;

/**
 *@describe 广播视频列表适配器 
 */
public class BroadcastVideoAdapter extends BaseAdapter {

	Context context;
	public static int tag;
	/**
	 * Kept by reference, not copied, so the row count and names are read from the caller's list
	 * each time rows are drawn.
	 */
	List<BroadcastVideo> brocastVedioList;
	
	public BroadcastVideoAdapter(List<BroadcastVideo> brocastVedioList,
			Context context) {
		this.brocastVedioList = brocastVedioList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return brocastVedioList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.broadcast_video_adapter, null);
			viewHolder.textView = (TextView) convertView.findViewById(R.id.broadcast_text);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Set on every call, because a reused row still shows the name of the position it
		// displayed before.
		viewHolder.textView.setText(brocastVedioList.get(position).getName());
		
		return convertView;
	}
	
	final class ViewHolder {
		private TextView textView;
	}

}
