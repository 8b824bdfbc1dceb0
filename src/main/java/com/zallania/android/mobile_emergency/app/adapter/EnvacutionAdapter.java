/*
 * Shows a list of evacuation maps, one row per EnvacutionMap with its name and URL. The list is
 * kept by reference, so the caller's changes appear once the list view is refreshed, and a null
 * list yields no rows. getView inflates evacution_item once per new row and reuses the cached
 * HolderView for recycled ones.
 */
package com.zallania.android.mobile_emergency.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.entity.EnvacutionMap;

import java.util.List;

public class EnvacutionAdapter extends BaseAdapter {

	Context mContext;
	List<EnvacutionMap> envacutionMaps;

	public EnvacutionAdapter(Context context, List<EnvacutionMap> envacutionMaps) {
		this.mContext = context;
		this.envacutionMaps = envacutionMaps;
	}

	@Override
	public int getCount() {
		if (envacutionMaps == null) {
			return 0;
		} else {
			return envacutionMaps.size();
		}
	}

	@Override
	public Object getItem(int position) {
		// Items are not exposed: getItem always returns null and getItemId always returns 0.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		HolderView holderView = null;
		if (view == null) {
			holderView = new HolderView();
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.evacution_item, null);
			holderView.mapNameTextView = (TextView) view
					.findViewById(R.id.map_name);
			holderView.mapUrlTextView = (TextView) view
					.findViewById(R.id.map_url);
			view.setTag(holderView);
		} else {

			holderView = (HolderView) view.getTag();
		}

		// Both fields are overwritten on every bind, so a recycled row never keeps the previous
		// map's text.
		holderView.mapNameTextView.setText(envacutionMaps.get(position).getName());
        holderView.mapUrlTextView.setText(envacutionMaps.get(position).getUrl());
		return view;
	}

	public final class HolderView {
		TextView mapNameTextView;
		TextView mapUrlTextView;
	}

}
