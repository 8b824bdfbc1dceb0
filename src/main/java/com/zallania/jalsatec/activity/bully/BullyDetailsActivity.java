/*
 * Group details screen. It fills the shared action bar with a title, a back arrow and an add-group
 * image button, and shows the alias and group name rows with fixed text. onCreate must run
 * initView first, because initVariable and initListeners use the views it looks up. The five
 * setting rows and the back arrow all send their clicks to this activity's onClick.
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

public class BullyDetailsActivity extends Activity implements View.OnClickListener {
	private RelativeLayout lay_actionbar;
	private ImageView img_back;
	private LinearLayout lay_common_right;
	private ImageButton ib_common_right;
	private TextView tv_common_right, tv_common_title;

	private RelativeLayout lay_bully_alias, lay_bully_groupname,
			lay_bully_report_list, lay_bully_clear_history,
			lay_bully_mute_notifi;
	private TextView tv_bully_alias, tv_bully_groupname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_details_bully);
		// Order matters: the next two calls dereference fields that initView assigns, and would
		// throw NullPointerException if run first.
		initView();
		initVariable();
		initListeners();
	}

	private void initView() {
		// Action bar views are looked up inside the included common_actionbar layout, so its
		// shared ids resolve to this screen's bar.
		lay_actionbar = (RelativeLayout) findViewById(R.id.common_actionbar);
		img_back = (ImageView) lay_actionbar.findViewById(R.id.img_back);
		lay_common_right = (LinearLayout) lay_actionbar
				.findViewById(R.id.lay_common_right);
		ib_common_right = (ImageButton) lay_actionbar
				.findViewById(R.id.ib_common_right);
		tv_common_right = (TextView) lay_actionbar
				.findViewById(R.id.tv_common_right);
		tv_common_title = (TextView) lay_actionbar
				.findViewById(R.id.tv_common_title);

		lay_bully_groupname = (RelativeLayout) findViewById(R.id.lay_bully_groupname);
		lay_bully_report_list = (RelativeLayout) findViewById(R.id.lay_bully_report_list);
		lay_bully_mute_notifi = (RelativeLayout) findViewById(R.id.lay_bully_mute_notifications);
		lay_bully_alias = (RelativeLayout) findViewById(R.id.lay_bully_alias);
		lay_bully_clear_history = (RelativeLayout) findViewById(R.id.lay_bully_clear_history);

		tv_bully_groupname = (TextView) findViewById(R.id.tv_bully_groupname);
		tv_bully_alias = (TextView) findViewById(R.id.tv_bully_alias);
	}

	private void initVariable() {
		tv_common_title.setText(R.string.notice_str52);
		img_back.setVisibility(View.VISIBLE);
		// The right slot shows the image button and hides its text label.
		lay_common_right.setVisibility(View.VISIBLE);
		tv_common_right.setVisibility(View.GONE);
		ib_common_right.setBackgroundResource(R.drawable.btn_add_noticegroup);
		ib_common_right.setVisibility(View.VISIBLE);

		tv_bully_groupname.setText("default group name");
		tv_bully_alias.setText("default alias");
	}

	private void initListeners() {
		// Every row shares one listener, this activity, so onClick has to tell them apart by view
		// id.
		lay_bully_groupname.setOnClickListener(this);
		lay_bully_report_list.setOnClickListener(this);
		lay_bully_mute_notifi.setOnClickListener(this);
		lay_bully_alias.setOnClickListener(this);
		lay_bully_clear_history.setOnClickListener(this);
		img_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

	}

}
