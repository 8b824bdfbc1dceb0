/*
 * Shows each WhiteBoard in the list as one row holding its name. Row views are reused through a
 * ViewHolder kept in the view's tag.
 */
package com.zallania.android.mobile_emergency.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.entity.WhiteBoard;

import java.util.List;

public class WhiteBoardAdapter extends BaseAdapter {

	Context mContext;
	List<WhiteBoard> whiteBoards;

	public WhiteBoardAdapter(Context context, List<WhiteBoard> list) {
		this.whiteBoards = list;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		// The list is read directly, so it must not be null.
		return whiteBoards.size();
	}

	@Override
	public Object getItem(int arg0) {
		// getItem and getItemId return null and 0 for every position, so callers must read
		// whiteBoards themselves.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int arg0, View convertView, ViewGroup arg2) {
		ViewHolder viewHolder = null;
		// Only a newly inflated row looks up whiteboard_name; recycled rows reuse the TextView
		// from their tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.whiteboard_adapter, null);
			viewHolder.whiteBoardTextView = (TextView) convertView.findViewById(R.id.whiteboard_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.whiteBoardTextView.setText(whiteBoards.get(arg0).getName());
		return convertView;

	}

	final class ViewHolder {

		TextView whiteBoardTextView;
	}
}
