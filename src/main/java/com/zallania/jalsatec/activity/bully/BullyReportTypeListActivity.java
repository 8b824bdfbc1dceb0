/*
 * Shows a fixed, in-memory list of two bully report types in a ListView and opens
 * BullyReportListActivity for the tapped one. initList builds the entities and the adapter.
 * initListeners then maps each click position back into the same list and passes that entity as
 * the Serializable extra "bully". onCreate must run initView first, since the later steps use the
 * ListView it finds.
 */
package com.zallania.jalsatec.activity.bully;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.adapter.BullyReportTypeAdapter;
import com.zallania.jalsatec.entity.BullyReportEntity;
import com.zallania.jalsatec.entity.BullyReportTypeEntity;

import java.util.ArrayList;
import java.util.List;

public class BullyReportTypeListActivity extends Activity implements
		View.OnClickListener {
	private RelativeLayout lay_actionbar;
	private ImageView img_back;
	private LinearLayout lay_common_right;
	private ImageButton ib_common_left;
	private TextView tv_common_title;

	private ListView lv_bully_report;
	List<BullyReportTypeEntity> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bully_report_typelist);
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
		lv_bully_report = (ListView) findViewById(R.id.lv_bully_report_type);
	}

	private void initVariable() {
		// The title comes from notice_str48, and the right slot of the action bar is hidden.
		tv_common_title.setText(R.string.notice_str48);
		img_back.setVisibility(View.VISIBLE);
		lay_common_right.setVisibility(View.GONE);
		initList();
	}

	/**
	 * Built from literals: the first type gets a two-report list, while the second gets a count
	 * and a time but no report list.
	 */
	private void initList() {
		list = new ArrayList<BullyReportTypeEntity>();
		BullyReportTypeEntity bullyReportTypeEntity = new BullyReportTypeEntity();
		bullyReportTypeEntity.setBullyRportType("Campus Violent");
		bullyReportTypeEntity.setBullyReportLastTime("2014-10-30 13:16");
		bullyReportTypeEntity.setBullyReportNums(3);

		// The block only scopes the two report locals, which are added in the order Name1, Name2.
		List<BullyReportEntity> bullyReportList = new ArrayList<BullyReportEntity>();
		{
			// Add List
			BullyReportEntity bullyReportEntity = new BullyReportEntity();
			bullyReportEntity.setBullyReportName("BullyReport Name1");
			bullyReportEntity.setBullyReportTime("2014-10-21 12:00");
			BullyReportEntity bullyReportEntity1 = new BullyReportEntity();
			bullyReportEntity1.setBullyReportName("BullyReport Name2");
			bullyReportEntity1.setBullyReportTime("2014-10-20 12:00");
			bullyReportList.add(bullyReportEntity);
			bullyReportList.add(bullyReportEntity1);
		}
		bullyReportTypeEntity.setBullyReportList(bullyReportList);

		BullyReportTypeEntity bullyReportTypeEntity1 = new BullyReportTypeEntity();
		bullyReportTypeEntity1.setBullyRportType("Dangerous Article");
		bullyReportTypeEntity1.setBullyReportLastTime("2014-10-30 10:16");
		bullyReportTypeEntity1.setBullyReportNums(0);
		list.add(bullyReportTypeEntity);
		list.add(bullyReportTypeEntity1);

		// The adapter is given list itself, so adapter positions match list indexes for the click
		// handler.
		BullyReportTypeAdapter adapter = new BullyReportTypeAdapter(
				BullyReportTypeListActivity.this, list);
		lv_bully_report.setAdapter(adapter);
	}

	private void initListeners() {
		// Item Click
		lv_bully_report.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position is used as an index into list. This holds because no header rows are
				// added and the ListView shows list directly.
				BullyReportTypeEntity bullyReportTypeEntity = list.get(position);
				Intent intent = new Intent();
				intent.setClass(BullyReportTypeListActivity.this,
						BullyReportListActivity.class);
				Bundle bundle = new Bundle();
				// The key "bully" must match the one BullyReportListActivity reads with
				// getSerializableExtra.
				bundle.putSerializable("bully", bullyReportTypeEntity);
				intent.putExtras(bundle);
				// Starts the activity from this screen's context; no result comes back.
				BullyReportTypeListActivity.this.startActivity(intent);
			}

		});
	}

	@Override
	public void onClick(View v) {

	}

}
