package com.zallania.android.mobile_emergency.app.activity;

import com.zallania.jalsatec.activity.setting.MySettingsActivity;

/**
 * The settings screen under the name the business screens start (BusinessMainActivity,
 * BusinessLoginActivity, SoundSettingActivity). It is MySettingsActivity; this class only keeps
 * the sound modes, which BusinessLoginActivity loads from the default preferences and the sound
 * screens write, and the roster-permission flag that MsgHandler and JNIMsgProxy read.
 */
public class MySettingActivity extends MySettingsActivity {
	/**
	 * In-app alert sound: 0, 1, or 2 for none (BackGroundService then skips the alert).
	 */
	public static int inAppAlertSoundType = 0;
	/**
	 * In-app message sound: 0, 1 or 2, as set by SoundSettingActivity and SoundSetActivity.
	 */
	public static int inAppMsgSoundType = 1;
	/**
	 * 1 drops notices and messages while an emergency is listed.
	 */
	public static int inAlertMsgSoundType = 0;
	/**
	 * Sound mode for messages arriving while offline; ReceiverEmergencyService sets it.
	 */
	public static int outAppMsgSoundType = 0;
	/**
	 * When true, the next permission answer clears the stored roster permission versions.
	 */
	public static boolean isClearRosterPermissionVersion = false;
}
