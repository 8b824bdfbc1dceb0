/*
 * Shows three radio buttons and writes the chosen priority straight into the static
 * TipEditActivity.priority as soon as a button becomes checked; nothing is returned through an
 * activity result. The first button stores 1, the second 2 and the third 0.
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

/**
 * choose priority
 * 
 */
public class ChoosePriorityActivity extends BaseActivity implements View.OnClickListener {

	ImageView backImageView;
	LinearLayout lay_title;
	RadioButton radioButton1, radioButton2, radioButton3;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_priority);
		Constants.mContext = this;
		initView();
		initVarilad();
		initListener();
	}

	public void initView() {
		lay_title = findViewById(R.id.common_actionbar);
		TextView title_top_name = lay_title.findViewById(R.id.tv_common_title);
		title_top_name.setText(R.string.ChoosePriorityActivity_str4);

		radioButton1 = findViewById(R.id.sound_set1);
		radioButton2 = findViewById(R.id.sound_set2);
		radioButton3 = findViewById(R.id.sound_set3);
		backImageView = lay_title.findViewById(R.id.back_btn);
		backImageView.setVisibility(View.VISIBLE);
	}

	public void initVarilad() {
		// Any value other than 1 or 2, including 0, checks the third button.
		if (TipEditActivity.priority == 1) {
			radioButton1.setChecked(true);
		} else if (TipEditActivity.priority == 2) {
			radioButton2.setChecked(true);
		} else {
			radioButton3.setChecked(true);
		}
	}

	public void initListener() {
		// Listeners are attached after initVarilad, so the initial setChecked call does not fire
		// them.
		radioButton1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The button being unchecked also gets a callback; returning here lets only the
				// newly checked button write.
				if (!isChecked) {
					return;
				}
				TipEditActivity.priority = 1;

			}
		});

		radioButton2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!isChecked) {
					return;
				}
				TipEditActivity.priority = 2;

			}
		});

		radioButton3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!isChecked) {
					return;
				}
				// The third button stores 0, not 3; initVarilad maps any value other than 1 or 2
				// back to this button.
				TipEditActivity.priority = 0;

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
		// isStop is false while this screen is resumed and set true again in onPause.
		Constants.isStop = false;
		super.onResume();
		if (!Constants.isActive) {
			finish();
		}
		if (MsgHandler.mainHandler != null) {
			Message mMessage = new Message();
			Constants.backgroundUnReadCount = 0;
			mMessage.what = 5;
			MsgHandler.mainHandler.sendMessage(mMessage);
		}
	}

	@Override
	protected void onPause() {
		Constants.isStop = true;
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		// The default back handling is enough, since the priority is already saved when a button
		// is checked.
		if (v.getId() == R.id.back_btn) {
			this.onBackPressed();
		}

	}
}
