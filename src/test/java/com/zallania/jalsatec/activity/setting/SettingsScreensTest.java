package com.zallania.jalsatec.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.activity.MySettingActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.testing.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** The settings reached from the login screen: the server address and the in-app message sound. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

	private LoginActivity login;

	private static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	@Before
	public void setUp() throws Exception {
		AppHost.start();
		Constants.isLogin = false;
		prefs("mysettings").edit().clear().commit();
		prefs("sound_set").edit().clear().commit();
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	@After
	public void restoreServerAddress() {
		prefs("mysettings").edit().clear().commit();
		Constants.serverAddr = RuntimeEnvironment.getApplication().getString(R.string.EditAddressActivity_str2);
	}

	private MySettingsActivity openSettings() throws Exception {
		login.findViewById(R.id.img_setting).performClick();
		Intent it = AppHost.awaitStarted(login, MySettingsActivity.class);
		assertNotNull("the login screen's setting button opens the settings", it);
		return Robolectric.buildActivity(MySettingsActivity.class, it).setup().get();
	}

	@Test
	public void theServerAddressIsKeptWhenLeavingAndABlankOneFallsBackToTheDefault() throws Exception {
		String standard = login.getString(R.string.EditAddressActivity_str2);
		MySettingsActivity settings = openSettings();
		TextView address = (TextView) settings.findViewById(R.id.et_server_address);
		assertEquals(standard, address.getText().toString());

		address.setText("other.example");
		settings.onBackPressed();
		assertEquals("other.example", prefs("mysettings").getString("ip", ""));
		assertEquals("other.example", Constants.serverAddr);

		settings = openSettings();
		address = (TextView) settings.findViewById(R.id.et_server_address);
		assertEquals("other.example", address.getText().toString());
		address.setText("  ");
		settings.onBackPressed();
		assertEquals(standard, prefs("mysettings").getString("ip", ""));
		assertEquals(standard, Constants.serverAddr);
	}

	@Test
	public void theChosenMessageSoundIsStoredAndShownAgain() throws Exception {
		MySettingsActivity settings = openSettings();
		settings.findViewById(R.id.lay_msg_sound).performClick();
		Intent it = shadowOf(settings).getNextStartedActivity();
		assertEquals(SoundSetActivity.class.getName(), it.getComponent().getClassName());
		SoundSetActivity sound = Robolectric.buildActivity(SoundSetActivity.class, it).setup().get();

		sound.findViewById(R.id.sound_set1).performClick();
		assertEquals(0, prefs("sound_set").getInt("inAppMsgSound", -1));
		assertEquals(0, MySettingActivity.inAppMsgSoundType);
		assertEquals(0, PreferenceManager.getDefaultSharedPreferences(sound).getInt("inAppMsgSoundType", -1));

		SoundSetActivity again = Robolectric.buildActivity(SoundSetActivity.class, it).setup().get();
		ImageView first = (ImageView) again.findViewById(R.id.iv_check1);
		assertEquals(R.mipmap.radio_btn_check, shadowOf(first.getDrawable()).getCreatedFromResId());
		assertTrue(MySettingActivity.inAppMsgSoundType == 0);
	}
}
