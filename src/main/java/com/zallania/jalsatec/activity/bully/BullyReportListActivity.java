/*
 * Lists the reports of one report type, which arrives as the Serializable extra "bully" from the
 * type list screen. The title is the type name, and the type's report list feeds a
 * BullyReportAdapter inside a SlideCutListView. Deleting a row removes it from that same list
 * object and refreshes the adapter.
 */
package com.zallania.jalsatec.activity.bully;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.adapter.BullyReportAdapter;
import com.zallania.jalsatec.entity.BullyReportEntity;
import com.zallania.jalsatec.entity.BullyReportTypeEntity;
import com.zallania.jalsatec.widget.SlideCutListView;

import java.util.List;

public class BullyReportListActivity extends Activity implements
		View.OnClickListener {
	private RelativeLayout lay_actionbar;
	private ImageView img_back;
	private LinearLayout lay_common_right;
	private ImageButton ib_common_left;
	private TextView tv_common_title;

	private SlideCutListView lv_bully_report;
	BullyReportAdapter adapter;
	List<BullyReportEntity> list;// Report List

	BullyReportTypeEntity bullyReportTypeEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bully_report_list);
		initView();
		initVariable();
		initListeners();
	}

	private void initView() {
		lay_actionbar = (RelativeLayout) findViewById(R.id.common_actionbar);
		img_back = (ImageView) lay_actionbar.findViewById(R.id.img_back);
		lay_common_right = (LinearLayout) lay_actionbar
				.findViewById(R.id.lay_common_right);
		tv_common_title = (TextView) lay_actionbar
				.findViewById(R.id.tv_common_title);
		lv_bully_report = (SlideCutListView) findViewById(R.id.lv_bully_report);
	}

	private void initVariable() {
		img_back.setVisibility(View.VISIBLE);
		lay_common_right.setVisibility(View.GONE);

		// Requires the "bully" extra. If it is absent, the cast yields null and the next line
		// throws NullPointerException.
		bullyReportTypeEntity = (BullyReportTypeEntity) getIntent()
				.getSerializableExtra("bully");// Get Bully Report Type
		tv_common_title.setText(bullyReportTypeEntity.getBullyRportType());

		list = bullyReportTypeEntity.getBullyReportList();
		// The adapter gets the same list reference, so removals below show up after
		// notifyDataSetChanged().
		adapter = new BullyReportAdapter(BullyReportListActivity.this, list);

		lv_bully_report
				.setDetailButtonListener(new SlideCutListView.DetailButtonListener() {

					@Override
					public void onDeleteClick(int position) {
						// Resets the swipe state and shows the tv_coating view on the list's
						// current item view before the row is removed.
						lv_bully_report.isSlide = false;
						lv_bully_report.itemView.findViewById(R.id.tv_coating)
								.setVisibility(View.VISIBLE);
						// position indexes list directly. The removal comes before the notify, so
						// the adapter redraws from the shortened list.
						list.remove(position);
						adapter.notifyDataSetChanged();
					}
				});
		lv_bully_report.setAdapter(adapter);
	}

	private void initListeners() {

	}

	@Override
	public void onClick(View v) {

	}

}
