/*
 * Lists alert groups by name, one text row per group. It reuses the broadcast text row layout and
 * caches its text view in a holder tag, so recycled rows skip the lookup.
 */
package com.zallania.android.mobile_emergency.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.entity.AlertGroup;

import java.util.List;

public class AlertGroupListAdapter extends BaseAdapter
{
	Context context;
	List<AlertGroup> alertGroups;

	public AlertGroupListAdapter(Context context,
			List<AlertGroup> alertGroups)
	{
		this.context = context;
		this.alertGroups = alertGroups;
	}

	@Override
	public int getCount()
	{
		return alertGroups.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Items and ids are not exposed, so callers need their own list to map a clicked position
		// back to a group.
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		HolderView holderView;
		if (convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.broadcast_video_adapter,
					null);
			holderView = new HolderView();
			holderView.textView = (TextView) convertView
					.findViewById(R.id.broadcast_text);
			convertView.setTag(holderView);
		} else
		{
			holderView = (HolderView) convertView.getTag();
		}
		// Set on every bind so a recycled row shows the group at its current position.
		holderView.textView.setText(alertGroups.get(position).getAlertGroupName());
		return convertView;
	}

	public class HolderView
	{
		private TextView textView;
	}
}
