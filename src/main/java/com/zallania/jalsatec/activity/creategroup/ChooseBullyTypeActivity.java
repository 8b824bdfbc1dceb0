/*
 * Lets the user choose TipEditActivity.bullyType with two radio buttons: the first sets 1 and the
 * second sets 0. srcType starts as the current value and is the only thing the buttons change.
 * onBackPressed copies it back and clears TipEditActivity.selectTipFileName when the value has
 * changed. Resume and pause update Constants.mContext and Constants.isStop.
 */
package com.zallania.jalsatec.activity.creategroup;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.utils.Constants;

public class ChooseBullyTypeActivity extends BaseActivity implements
		View.OnClickListener {

	LinearLayout lay_title;
	ImageView backImageView;

	RadioButton radioButton1, radioButton2;
	/**
	 * Holds the pending choice, which is written back to TipEditActivity.bullyType on leaving.
	 */
	byte srcType = 0;

	@Override
	public void onBackPressed() {
		// A changed type resets the selected tip file name to empty, while an unchanged type keeps
		// it.
		if (srcType != TipEditActivity.bullyType) {
			TipEditActivity.bullyType = srcType;
			TipEditActivity.selectTipFileName = "";
		}
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_bully_type);
		Constants.mContext = this;
		srcType = TipEditActivity.bullyType;
		initView();
		initVarilad();
		initListener();
	}

	public void initView() {
		lay_title = (LinearLayout) findViewById(R.id.common_actionbar);
		((TextView) lay_title.findViewById(R.id.tv_common_title))
				.setText(R.string.ChooseBullyTypeActivity_str3);
		radioButton1 = (RadioButton) findViewById(R.id.sound_set1);
		radioButton2 = (RadioButton) findViewById(R.id.sound_set2);
		backImageView = (ImageView) lay_title.findViewById(R.id.back_btn);
		backImageView.setVisibility(View.VISIBLE);
	}

	public void initVarilad() {
		// Any value other than 1 checks the second button. This runs before initListener attaches
		// the listeners, so it leaves srcType untouched.
		if (TipEditActivity.bullyType == 1) {
			radioButton1.setChecked(true);
		} else {
			radioButton2.setChecked(true);
		}
	}

	public void initListener() {

		radioButton1
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (!isChecked)
							return;
						srcType = 1;

					}
				});

		radioButton2
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (!isChecked)
							return;
						srcType = 0;
					}
				});

		backImageView.setOnClickListener(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		Constants.mContext = this;
		Constants.isStop = false;
		super.onResume();
		// After the normal resume, an inactive app closes this screen. The main handler is then
		// sent what 5, after the background unread count is reset to 0.
		if (!Constants.isActive) {
			finish();
		}
		if (MsgHandler.mainHandler != null) {
			Message msg = new Message();
			Constants.backgroundUnReadCount = 0;
			msg.what = 5;
			MsgHandler.mainHandler.sendMessage(msg);
		}
	}

	@Override
	protected void onPause() {
		// isStop stays true while the screen is paused and is set back to false in onResume.
		Constants.isStop = true;
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn: {
			this.onBackPressed();
			break;
		}
		default: {
			break;
		}
		}
	}

}
