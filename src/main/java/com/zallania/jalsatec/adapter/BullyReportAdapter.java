/*
 * Feeds a list view with bully reports, one row per entity showing its name and time. The
 * constructor keeps the caller's list and builds an inflater from the context. getCount and
 * getItem treat a null list as empty. getView inflates the row layout only when no recycled row is
 * passed in, caches its widgets in a HolderView stored as the view tag, and then fills them from
 * the entity at the given position.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.entity.BullyReportEntity;

import java.util.List;

public class BullyReportAdapter extends BaseAdapter {
	/**
	 * Held by reference and not copied, so the adapter shows whatever the caller's list holds at
	 * each redraw.
	 */
	private List<BullyReportEntity> bullyReportList;
	private LayoutInflater inflater;
	private Context currentContext;

	public BullyReportAdapter(Context context,
			List<BullyReportEntity> bullyReportList) {
		this.currentContext = context;
		this.bullyReportList = bullyReportList;
		inflater = LayoutInflater.from(this.currentContext);
	}

	@Override
	public int getCount() {
		if (bullyReportList != null) {
			return bullyReportList.size();
		} else {
			return 0;
		}

	}

	@Override
	public Object getItem(int arg0) {
		if (bullyReportList != null) {
			return bullyReportList.get(arg0);
		} else {
			return null;
		}

	}

	@Override
	public long getItemId(int arg0) {
		if (bullyReportList != null) {
			// The id is simply the position, so an item's id changes when rows before it are added
			// or removed.
			return arg0;
		} else {
			return 0;
		}

	}

	@Override
	public View getView(int index, View view, ViewGroup arg2) {
		HolderView holderView = null;
		// A null view means no recycled row is available, so the widgets are looked up once here;
		// later binds reuse them through the tag.
		if (null == view) {
			holderView = new HolderView();
			view = inflater.inflate(R.layout.item_bully_report, null);
			holderView.tv_bully_report_name = (TextView) view
					.findViewById(R.id.tv_bully_report_name);
			holderView.tv_bully_report_time = (TextView) view
					.findViewById(R.id.tv_bully_report_time);
			holderView.btn_delete = (Button) view
					.findViewById(R.id.btn_bully_report_delete);
			holderView.tv_coating_delete = (TextView) view
					.findViewById(R.id.tv_coating);
			view.setTag(holderView);
		} else {
			holderView = (HolderView) view.getTag();
		}
		BullyReportEntity bullyReportEntity = bullyReportList.get(index);
		holderView.tv_bully_report_name.setText(bullyReportEntity
				.getBullyReportName());
		holderView.tv_bully_report_time.setText(bullyReportEntity
				.getBullyReportTime());
		
		// Set on every bind, so a recycled row also shows this overlay.
		holderView.tv_coating_delete.setVisibility(View.VISIBLE);
		
		return view;
	}

	class HolderView {
		TextView tv_bully_report_name;
		TextView tv_bully_report_time;
		Button btn_delete;
		TextView tv_coating_delete;
	}

}
