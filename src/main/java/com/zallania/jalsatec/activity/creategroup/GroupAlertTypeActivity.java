/*
 * Builds a screen where the user adds and removes alert-type rows inside a vertical container,
 * each row inflated from a layout holding a name field, a sound label and a delete icon. onCreate
 * runs initView, initVariable and initListeners in that order, because the second sets text and
 * visibility on header views the first looks up and the third attaches this class as their click
 * listener. The add button appends one new row, and each row's delete icon removes only its own
 * row. Back returns RESULT_OK with an empty intent, so no row data reaches the caller.
 */
package com.zallania.jalsatec.activity.creategroup;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.utils.Constants;

public class GroupAlertTypeActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout lay_actionbar;
	private ImageView img_back;
	private TextView tv_common_title;
	private LinearLayout lay_common_right;
	private ImageButton ib_common_right;
	private TextView tv_common_right;

	private LinearLayout lay_parent;

	int currentGroupType;

	private LayoutInflater inflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (Constants.isChromeBook) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		setContentView(R.layout.activity_group_alert_type);
		initView();
		initVariable();
		initListeners();
	}

	@Override
	protected void onResume() {
		// Sets this screen as the shared current context and clears the shared stop flag that
		// onPause sets again.
		Constants.mContext = this;
		Constants.isStop = false;
		super.onResume();
		// When the shared active flag is off the screen finishes itself.
		if (!Constants.isActive) {
			finish();
		}
		// Only when the main handler exists: zeroes the shared background unread count and sends
		// it message code 5.
		if (MsgHandler.mainHandler != null) {
			Message m = new Message();
			Constants.backgroundUnReadCount = 0;
			m.what = 5;
			MsgHandler.mainHandler.sendMessage(m);
		}
	}

	@Override
	protected void onPause() {
		Constants.isStop = true;

		super.onPause();
	}

	private void initView() {
		initHeadView();

		lay_parent = (LinearLayout) findViewById(R.id.lay_parent);
	}

	private void initHeadView() {
		lay_actionbar = (RelativeLayout) findViewById(R.id.common_actionbar);
		// The back icon, right container and title are searched inside the action bar, while the
		// right button and right text are searched from the whole window.
		img_back = (ImageView) lay_actionbar.findViewById(R.id.img_back);
		lay_common_right = (LinearLayout) lay_actionbar.findViewById(R.id.lay_common_right);
		tv_common_title = (TextView) lay_actionbar.findViewById(R.id.tv_common_title);
		ib_common_right = (ImageButton) this.findViewById(R.id.ib_common_right);
		tv_common_right = (TextView) this.findViewById(R.id.tv_common_right);
	}

	/**
	 * Needs initHeadView to have run first, since every header field it touches would otherwise be
	 * null; the right side shows only the add button, with the right text hidden.
	 */
	private void initVariable() {
		inflater = LayoutInflater.from(this);

		tv_common_title.setText(R.string.notice_str65);
		img_back.setVisibility(View.VISIBLE);
		lay_common_right.setVisibility(View.VISIBLE);
		tv_common_right.setVisibility(View.GONE);

		ib_common_right.setVisibility(View.VISIBLE);
		ib_common_right.setBackgroundResource(R.drawable.bg_add_selector);
	}

	private void initListeners() {
		img_back.setOnClickListener(this);
		ib_common_right.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			Intent back_itn = new Intent();
			this.setResult(RESULT_OK, back_itn);
			finish();
			break;
		case R.id.ib_common_right: {
			// Inflated with a null parent so it can be attached to lay_parent below; the name and
			// sound views are looked up but given no content here.
			final View addView = inflater.inflate(R.layout.include_alert_type, null);
			EditText et_set_alert_name = (EditText) addView.findViewById(R.id.et_set_alert_name);
			TextView tv_set_alert_sound = (TextView) addView.findViewById(R.id.tv_set_alert_sound);
			ImageView iv_delete = (ImageView) addView.findViewById(R.id.iv_delete);
			// The listener captures this addView, so each delete icon removes exactly the row it
			// was inflated with, however many rows were added or removed since.
			iv_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					lay_parent.removeView(addView);
				}
			});
			lay_parent.addView(addView);
		}
		break;
		}
	}


}
