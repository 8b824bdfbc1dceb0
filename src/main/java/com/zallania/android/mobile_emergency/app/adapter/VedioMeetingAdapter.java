/*
 * Lists conferences one row per Conference, showing its name and a status label taken from string
 * resources. Row views are reused through a ViewHolder stored as the view's tag. getItem and
 * getItemId return null and 0 for every position.
 */
package com.zallania.android.mobile_emergency.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.entity.Conference;

import java.util.List;

public class VedioMeetingAdapter extends BaseAdapter {

	private List<Conference> meetList;
	private Context context;
	private int type;
	public VedioMeetingAdapter(Context context,List<Conference> meetList,int type) {
		this.context=context;
		this.meetList=meetList;
		this.type=type;
	}

	public int getCount() {
		// A null list counts as zero rows, so the list view asks getView for no rows in that case.
		if (meetList != null)
			return meetList.size();
		else
			return 0;
	}

	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}

	public View getView(int arg0, View convertView, ViewGroup arg2) {
		ViewHolder holder;
		// A new row looks up its two text views once and keeps them in a ViewHolder set as the
		// tag; a recycled row reads them back from the tag.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.vedio_meeting_adapter, null);
			holder = new ViewHolder();
			holder.meettitle = (TextView) convertView.findViewById(R.id.my_meet_title);
			holder.statues = (TextView) convertView.findViewById(R.id.statue);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The title shows the conference name, or is cleared when it has none.
		if(meetList.get(arg0).getConferenceName()!=null){
			holder.meettitle.setText(meetList.get(arg0).getConferenceName());
		} else {
			holder.meettitle.setText("");
		}
		String sta = "";
		// Status 1 selects VedioMeetingAdapter_str2; every other value, 0 included, selects
		// VedioMeetingAdapter_str1.
		if(meetList.get(arg0).getStatus() == 1)
			sta=context.getString(R.string.VedioMeetingAdapter_str2);
		else 
			sta=context.getString(R.string.VedioMeetingAdapter_str1);
		
		holder.statues.setText(sta);
		return convertView;
	}
	public final class ViewHolder {
		private TextView meettitle;
		private TextView statues;
	}
}
