/*
 * Feeds a list view with bully report categories. Each row shows a type, the time of its latest
 * report and a badge with the number of new reports. The view-holder pattern is the same as for
 * single reports: inflate and look up the widgets once per new row, keep them in the tag, and
 * rebind them for each position. A null list gives zero rows. The badge is hidden when the count
 * is zero and shown otherwise.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.entity.BullyReportTypeEntity;

import java.util.List;

public class BullyReportTypeAdapter extends BaseAdapter {
	private List<BullyReportTypeEntity> bullyReportTypeList;
	private LayoutInflater inflater;
	private Context currentContext;

	public BullyReportTypeAdapter(Context context,
			List<BullyReportTypeEntity> bullyReportTypeList) {
		this.currentContext = context;
		// Kept by reference, so the caller's updates appear after the list view redraws.
		this.bullyReportTypeList = bullyReportTypeList;
		inflater = LayoutInflater.from(this.currentContext);
	}

	@Override
	public int getCount() {
		if (bullyReportTypeList != null) {
			return bullyReportTypeList.size();
		} else {
			return 0;
		}

	}

	@Override
	public Object getItem(int arg0) {
		if (bullyReportTypeList != null) {
			return bullyReportTypeList.get(arg0);
		} else {
			return null;
		}

	}

	@Override
	public long getItemId(int arg0) {
		if (bullyReportTypeList != null) {
			return arg0;
		} else {
			return 0;
		}

	}

	@Override
	public View getView(int index, View view, ViewGroup arg2) {
		HolderView holderView = null;
		// With no recycled row, the layout and its three text views are set up once; reused rows
		// skip this lookup.
		if (null == view) {
			holderView = new HolderView();
			view = inflater.inflate(R.layout.item_bully_report_type, null);
			holderView.tv_bully_report_type = (TextView) view
					.findViewById(R.id.tv_bully_type);
			holderView.tv_bully_last_time = (TextView) view
					.findViewById(R.id.tv_bully_last_time);
			holderView.tv_new_bully_report_num = (TextView) view
					.findViewById(R.id.tv_bully_new_nums);
			view.setTag(holderView);
		} else {
			holderView = (HolderView) view.getTag();
		}
		BullyReportTypeEntity bullyReportTypeEntity = bullyReportTypeList
				.get(index);
		holderView.tv_bully_report_type.setText(bullyReportTypeEntity
				.getBullyRportType());
		holderView.tv_bully_last_time.setText(bullyReportTypeEntity
				.getBullyReportLastTime());
		// For a count of 3 the badge text becomes "3" and it is made visible again, because a
		// recycled row may have been hidden by an earlier zero count.
		int reportNum = bullyReportTypeEntity.getBullyReportNums();
		// Hide the badge when there are no new reports
		if (reportNum == 0) {
			holderView.tv_new_bully_report_num.setVisibility(View.GONE);
		} else {
			// Concatenating with an empty string turns the int into text, so setText gets a string
			// rather than an int.
			holderView.tv_new_bully_report_num.setText(reportNum + "");
			holderView.tv_new_bully_report_num.setVisibility(View.VISIBLE);
		}

		return view;
	}

	class HolderView {
		TextView tv_bully_report_type;
		TextView tv_bully_last_time;
		TextView tv_new_bully_report_num;
	}

}
