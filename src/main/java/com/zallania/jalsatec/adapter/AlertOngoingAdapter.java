/*
 * Lists ongoing alerts with their type, time and comment, and lets at most one row be marked as
 * selected. selectRelease toggles the mark and redraws, getSelectedAlertEntity reads the marked
 * alert, and release removes it. The adapter keeps the caller's list reference rather than a copy,
 * so release also removes the item from the caller's list. release assumes a row is selected,
 * because it removes at selectedIndex directly.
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
import com.zallania.jalsatec.entity.AlertEntity;
import com.zallania.support.ViewHolder;

import java.util.List;

public class AlertOngoingAdapter extends BaseAdapter {
	private Context currentContext;
	private LayoutInflater inflater;
	private List<AlertEntity> alertOngoingList;
	/**
	 * Position of the marked row; -1 means no row is marked.
	 */
	private int selectedIndex = -1;

	public AlertOngoingAdapter(Context context, List<AlertEntity> list) {
		this.currentContext = context;
		this.alertOngoingList = list;
		inflater = LayoutInflater.from(currentContext);
	}

	@Override
	public int getCount() {
		if (alertOngoingList != null) {
			return alertOngoingList.size();
		}

		return 0;
	}

	@Override
	public Object getItem(int position) {
		if (alertOngoingList != null) {
			return alertOngoingList.get(position);
		}

		return null;
	}

	@Override
	public long getItemId(int position) {
		if (alertOngoingList != null) {
			return position;
		}

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_alert_ongoing, null);
		}

		TextView tv_alert_ongoing_type = ViewHolder.get(convertView, R.id.tv_alert_ongoing_type);
		TextView tv_alert_ongoing_time = ViewHolder.get(convertView, R.id.tv_alert_ongoing_time);
		TextView tv_alert_ongoing_comments = ViewHolder.get(convertView, R.id.tv_alert_ongoing_comments);
		ImageView iv_alert_ongoing_selected = ViewHolder.get(convertView, R.id.iv_alert_ongoing_selected);
		// getCount returns 0 for a null list, so this line is reached only when the list exists.
		AlertEntity alertEntity = alertOngoingList.get(position);
		if (alertEntity != null) {
			tv_alert_ongoing_type.setText(alertEntity.getAlertType());
			tv_alert_ongoing_time.setText(alertEntity.getAlertTime());
			tv_alert_ongoing_comments.setText(alertEntity.getAlertComment());
			// INVISIBLE rather than GONE keeps the marker's space, so the text does not shift when
			// the selection changes.
			if (position == selectedIndex) {
				iv_alert_ongoing_selected.setVisibility(View.VISIBLE);
			} else {
				iv_alert_ongoing_selected.setVisibility(View.INVISIBLE);
			}
		}

		return convertView;
	}

	/**
	 * Method: selectRelease
	 * Description: change the checked item status when selecting item.
	 */
	public void selectRelease(int selectedIndex) {
		// Tapping the same row twice toggles it: selecting 2 sets 2, and selecting 2 again resets
		// to -1.
		if (this.selectedIndex == selectedIndex) {
			this.selectedIndex = -1;
		} else {
			this.selectedIndex = selectedIndex;
		}

		notifyDataSetChanged();
	}

	/**
	 * Method: getSelectedAlertEntity
	 * Description: get the selected AlertEntity object, if none selected, will return null.
	 */
	public AlertEntity getSelectedAlertEntity() {
		if (selectedIndex == -1) {
			return null;
		} else {
			return alertOngoingList.get(selectedIndex);
		}
	}

	/**
	 * Method: release
	 * Description: release the selected alert.
	 */
	public void release() {
		// Removes from the caller's list as well, since the constructor kept the same reference;
		// the mark is then cleared because positions after it shift down by one.
		alertOngoingList.remove(selectedIndex);
		selectedIndex = -1;
		notifyDataSetChanged();
	}
}
