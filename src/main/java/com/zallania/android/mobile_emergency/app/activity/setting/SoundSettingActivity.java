/*
 * Lets the user choose one of three sound types, 0, 1 or 2, for either the alert sound or the
 * message sound. The static setType picks which one: 0 edits
 * MySettingActivity.inAppAlertSoundType, and any other value edits inAppMsgSoundType. initView
 * checks the radio button that matches the current static value, and each button's listener writes
 * its value back to that static and to the default SharedPreferences under the same key name. Back
 * navigation returns to MySettingActivity when BusinessMainActivity.isEnter is set.
 */
package com.zallania.android.mobile_emergency.app.activity.setting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.MySettingActivity;
import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.utils.Constants;

public class SoundSettingActivity extends BaseActivity {
	TextView titleTextView;
	RadioButton radioButton1;
	RadioButton radioButton2;
	RadioButton radioButton3;
	/**
	 * Read both in initView and in every listener, so it must be set before this activity is
	 * created; nothing here resets it.
	 */
	public static int setType = 0;

	@Override
	public void onBackPressed() {
		// When isEnter is true, MySettingActivity is started before this screen closes; otherwise
		// the screen just finishes. super.onBackPressed runs in both cases.
		if (BusinessMainActivity.isEnter) {
			Intent intent = new Intent();
			intent.setClass(this, MySettingActivity.class);
			startActivity(intent);
			finish();
		} else {
			finish();
		}
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sound_set_activity);
		// initView checks the starting button before initLister attaches any listener, so the
		// initial setChecked does not write to preferences.
		initView();
		initVarilad();
		initLister();
	}

	@Override
	protected void onResume() {
		// This activity is stored in Constants.mContext before anything else runs.
		Constants.mContext = this;
		super.onResume();
		// The screen closes itself whenever Constants.isActive is false on resume.
		if (!Constants.isActive) {
			finish();
		}
		// Only when mainHandler exists does it reset backgroundUnReadCount to 0 and send message
		// what 5 to that handler.
		if (MsgHandler.mainHandler != null) {
			Message msg = new Message();
			Constants.backgroundUnReadCount = 0;
			msg.what = 5;
			MsgHandler.mainHandler.sendMessage(msg);
		}
	}

	@Override
	protected void onStop() {

		super.onStop();
	}

	public void initView() {
		titleTextView = (TextView) findViewById(R.id.sound_set_title);
		radioButton1 = (RadioButton) findViewById(R.id.sound_set1);
		radioButton2 = (RadioButton) findViewById(R.id.sound_set2);
		radioButton3 = (RadioButton) findViewById(R.id.sound_set3);
		if (setType == 0) {
			titleTextView.setText(R.string.emergency_str270);
			// Stored value 0 checks button 1, value 1 checks button 2, and any other value checks
			// button 3. For example, inAppMsgSoundType 7 with setType 1 shows the third button
			// checked.
			if (MySettingActivity.inAppAlertSoundType == 0) {
				radioButton1.setChecked(true);
			} else if (MySettingActivity.inAppAlertSoundType == 1) {
				radioButton2.setChecked(true);
			} else {
				radioButton3.setChecked(true);
			}
		} else {
			titleTextView.setText(R.string.emergency_str274);
			if (MySettingActivity.inAppMsgSoundType == 0) {
				radioButton1.setChecked(true);
			} else if (MySettingActivity.inAppMsgSoundType == 1) {
				radioButton2.setChecked(true);
			} else {
				radioButton3.setChecked(true);
			}
		}
	}

	/**
	 * Button 1 stores 0, button 2 stores 1 and button 3 stores 2, in the static and in
	 * preferences.
	 */
	public void initLister() {
		radioButton1
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Events where this button becomes unchecked are ignored, so only the
						// newly selected button saves its value.
						if (!isChecked)
							return;
						if (setType == 0) {
							MySettingActivity.inAppAlertSoundType = 0;
							SharedPreferences sPreferences = PreferenceManager
									.getDefaultSharedPreferences(SoundSettingActivity.this);
							SharedPreferences.Editor editor = sPreferences.edit();
							editor.putInt(
									"inAppAlertSoundType",
									MySettingActivity.inAppAlertSoundType);
							// commit writes the preference synchronously before the listener
							// returns.
							editor.commit();
						} else {
							MySettingActivity.inAppMsgSoundType = 0;
							SharedPreferences sPreferences = PreferenceManager
									.getDefaultSharedPreferences(SoundSettingActivity.this);
							SharedPreferences.Editor editor = sPreferences.edit();
							editor.putInt("inAppMsgSoundType",
									MySettingActivity.inAppMsgSoundType);
							editor.commit();
						}
					}
				});
		radioButton2
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (!isChecked)
							return;
						if (setType == 0) {
							MySettingActivity.inAppAlertSoundType = 1;
							SharedPreferences sPreferences = PreferenceManager
									.getDefaultSharedPreferences(SoundSettingActivity.this);
							SharedPreferences.Editor editor = sPreferences.edit();
							editor.putInt(
									"inAppAlertSoundType",
									MySettingActivity.inAppAlertSoundType);
							editor.commit();
						} else {
							MySettingActivity.inAppMsgSoundType = 1;
							SharedPreferences sPreferences = PreferenceManager
									.getDefaultSharedPreferences(SoundSettingActivity.this);
							SharedPreferences.Editor editor = sPreferences.edit();
							editor.putInt("inAppMsgSoundType",
									MySettingActivity.inAppMsgSoundType);
							editor.commit();
						}

					}
				});
		radioButton3
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (!isChecked)
							return;
						if (setType == 0) {
							MySettingActivity.inAppAlertSoundType = 2;
							SharedPreferences sPreferences = PreferenceManager
									.getDefaultSharedPreferences(SoundSettingActivity.this);
							SharedPreferences.Editor editor = sPreferences.edit();
							editor.putInt(
									"inAppAlertSoundType",
									MySettingActivity.inAppAlertSoundType);
							editor.commit();
						} else {
							MySettingActivity.inAppMsgSoundType = 2;
							SharedPreferences sPreferences = PreferenceManager
									.getDefaultSharedPreferences(SoundSettingActivity.this);
							SharedPreferences.Editor editor = sPreferences.edit();
							editor.putInt("inAppMsgSoundType",
									MySettingActivity.inAppMsgSoundType);
							editor.commit();
						}
					}
				});
	}

	public void initVarilad() {

	}

}
