/*
 * Keeps a list of report names for a group and opens the settings screen for the one tapped. The
 * adapter starts from an empty list each time the screen is created, and names are added only
 * through the add button, after trimming and a non-empty check. Tapping a row serializes its
 * GroupReportRulesEntity into the extra "report", which GroupReportSetActivity reads back from its
 * bundle. Going back returns RESULT_OK with an empty intent.
 */
package com.zallania.jalsatec.activity.creategroup;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.adapter.GroupReportRulesAdapter;
import com.zallania.jalsatec.entity.GroupReportRulesEntity;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.utils.Constants;

import java.util.ArrayList;

public class GroupReportRulesActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Shared static slot. Each onCreate replaces it with the handler created in initVariable, so
	 * it points at the most recently created screen.
	 */
	public static Handler handler;
	private RelativeLayout lay_actionbar;
	private ImageView img_back;
	private LinearLayout lay_common_right;
	private TextView tv_common_title;
	private ListView lv_report_rules_report_names;
	private EditText et_report_name;
	private ImageButton ib_add_report_name;
	private GroupReportRulesAdapter adapter;

	int currentGroupType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Constants.isChromeBook) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		setContentView(R.layout.activity_group_report_rules);
		initView();
		initVariable();
		initListeners();
	}

	@Override
	protected void onResume() {
		// Same resume bookkeeping as GroupNameActivity: records this screen as Constants.mContext,
		// clears isStop, and when the main handler exists resets backgroundUnReadCount to 0 and
		// posts what 5.
		Constants.mContext = this;
		Constants.isStop = false;
		super.onResume();
		if(!Constants.isActive){
			finish();
		}
		if (MsgHandler.mainHandler != null) {
			Message mainMessage = new Message();
			Constants.backgroundUnReadCount = 0;
			mainMessage.what = 5;
			MsgHandler.mainHandler.sendMessage(mainMessage);
		}

	}

	@Override
	protected void onPause() {
		Constants.isStop = true;
		super.onPause();
	}

	private void initView() {
		initHeadView();
		et_report_name = (EditText) findViewById(R.id.et_report_name);
		ib_add_report_name = (ImageButton) findViewById(R.id.ib_add_report_name);

		lv_report_rules_report_names = (ListView) findViewById(R.id.lv_report_rules_report_names);
	}

	private void initHeadView() {
		lay_actionbar = (RelativeLayout) findViewById(R.id.common_actionbar);
		img_back = (ImageView) lay_actionbar.findViewById(R.id.img_back);
		lay_common_right = (LinearLayout) lay_actionbar
				.findViewById(R.id.lay_common_right);
		tv_common_title = (TextView) lay_actionbar
				.findViewById(R.id.tv_common_title);
	}

	private void initVariable() {
		tv_common_title.setText(R.string.notice_str67);
		img_back.setVisibility(View.VISIBLE);
		lay_common_right.setVisibility(View.GONE);
		// The list starts empty on every creation. Entries live only in the adapter and are
		// neither saved nor restored here.
		ArrayList<GroupReportRulesEntity> list = new ArrayList<GroupReportRulesEntity>();
		adapter = new GroupReportRulesAdapter(GroupReportRulesActivity.this,
				list);

		lv_report_rules_report_names.setAdapter((adapter));
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {

				}
			}
		};
	}

	private void initListeners() {
		img_back.setOnClickListener(this);
		ib_add_report_name.setOnClickListener(this);
		lv_report_rules_report_names
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The entity is looked up in the adapter by the clicked position and
						// passed with putSerializable, so the receiving screen gets it under the
						// key "report".
						GroupReportRulesEntity entity = adapter
								.getByPosition(position);
						Intent intent = new Intent();
						intent.setClass(GroupReportRulesActivity.this,
								GroupReportSetActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("report", entity);
						intent.putExtras(bundle);
						startActivity(intent);
					}

				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.img_back:
			Intent data = new Intent();
			// The empty data intent still reports RESULT_OK to a caller that started this screen
			// for a result.
			this.setResult(RESULT_OK, data);
			finish();
			break;
		case R.id.ib_add_report_name:
			// The text is trimmed first, so input of only spaces counts as empty; e.g. "  Weekly
			// " is added as "Weekly".
			String groupReportName = et_report_name.getText().toString().trim();
			if (TextUtils.isEmpty(groupReportName)) {
				Toast.makeText(this, "Report Name can not be null.",
						Toast.LENGTH_SHORT).show();
			} else {

				// A false result from addReportName keeps the typed text and shows the toast. On
				// true the field is cleared for the next name.
				if (!adapter.addReportName(groupReportName)) {
					Toast.makeText(this,
							"Current report name exits,please input again.",
							Toast.LENGTH_SHORT).show();

				} else {
					et_report_name.setText("");
				}
			}
			break;
		}
	}

}
