/*
 * Screen for adding a bully report. It sets up the shared action bar with a title, a back arrow,
 * and a text label on the right in place of the image button. initView must run before
 * initVariable, which uses the views it finds.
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

public class BullyReportAddActivity extends Activity implements View.OnClickListener {
	private RelativeLayout lay_actionbar;
	private ImageView img_back;
	private LinearLayout lay_common_right;
	private ImageButton ib_common_right, ib_common_left;
	private TextView tv_common_right, tv_common_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bully_report_add);
		initView();
		initVariable();
		initListeners();
	}

	private void initView() {
		lay_actionbar = (RelativeLayout) findViewById(R.id.common_actionbar);
		// Views are looked up inside common_actionbar so the shared ids resolve to this screen's
		// bar.
		img_back = (ImageView) lay_actionbar.findViewById(R.id.img_back);
		lay_common_right = (LinearLayout) lay_actionbar
				.findViewById(R.id.lay_common_right);
		ib_common_right = (ImageButton) lay_actionbar
				.findViewById(R.id.ib_common_right);
		tv_common_right = (TextView) lay_actionbar
				.findViewById(R.id.tv_common_right);
		tv_common_title = (TextView) lay_actionbar
				.findViewById(R.id.tv_common_title);
	}

	private void initVariable() {
		tv_common_title.setText(R.string.notice_str53);
		img_back.setVisibility(View.VISIBLE);
		// The right slot uses the text label notice_str54, and the image button is hidden so only
		// the text shows.
		tv_common_right.setText(R.string.notice_str54);
		tv_common_right.setVisibility(View.VISIBLE);
		ib_common_right.setVisibility(View.GONE);
		lay_common_right.setVisibility(View.VISIBLE);
	}

	private void initListeners() {

	}

	@Override
	public void onClick(View v) {

	}

}
