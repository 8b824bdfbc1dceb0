/*
 * Shows alert type names and marks exactly one row with a check image. The selection starts at the
 * first row. updateSelection moves the mark and redraws the list, and getAlertTypeIndex returns
 * the marked position.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.support.ViewHolder;

import java.util.List;

public class AlertTypeAdapter extends BaseAdapter {
	private Context currentContext;
	private LayoutInflater inflater;
	private List<String> alertTypes;
	private int selectionNum;
	
	public AlertTypeAdapter(Context context, List<String> alertTypes) {
		this.currentContext = context;
		this.alertTypes = alertTypes;
		selectionNum = 0;
		inflater = LayoutInflater.from(currentContext);
	}

	@Override
	public int getCount() {
		if (alertTypes != null) {
			return alertTypes.size();
		}

		return 0;
	}

	@Override
	public Object getItem(int position) {
		// The bounds check returns null for a position past the end instead of throwing.
		if (alertTypes != null && position < alertTypes.size()) {
			return alertTypes.get(position);
		}

		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_alert_type, null);
		}

		TextView tv_alert_type = ViewHolder.get(convertView, R.id.tv_set_alert_type);
		ImageView iv_alert_selected = ViewHolder.get(convertView, R.id.iv_alert_selected);
		tv_alert_type.setText(alertTypes.get(position));
        if (selectionNum == position) {
        	iv_alert_selected.setVisibility(View.VISIBLE);
        } else {
        	// GONE hides the marker and also frees its space in the row.
        	iv_alert_selected.setVisibility(View.GONE);
        }

		return convertView;
	}

	/**
	 * The position is not range-checked: with a value past the end, no row shows the mark, yet
	 * getAlertTypeIndex still returns that value.
	 */
	public void updateSelection(int position) {
        selectionNum = position;
        notifyDataSetChanged();
    }

	public int getAlertTypeIndex() {
		return selectionNum;
	}
}
