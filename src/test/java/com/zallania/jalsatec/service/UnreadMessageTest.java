package com.zallania.jalsatec.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.zallania.android.mobile_emergency.app.activity.MySettingActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.catchexception.CrashApplication;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.setting.SoundSetActivity;
import com.zallania.testing.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

import standin.server.Account;
import standin.server.Group;
import standin.server.StandInServer;

/**
 * A message of another member arriving while signed in: the group's unread count, the message
 * sound in the foreground (MainActivity code 33) and the notification in the background
 * (BackGroundService message 30, KickOffReceiver).
 */
@RunWith(RobolectricTestRunner.class)
public class UnreadMessageTest {

	private static int accounts;
	private Application app;
	private ActivityController<MainActivity> main;
	private Group group;
	private String me;
	private Intent background;
	private ServiceController<BackGroundService> service;

	@Before
	public void setUp() throws Exception {
		AppHost.startWithSound();
		app = RuntimeEnvironment.getApplication();
		MainActivity.revedMessgeIDs.clear();
		MainActivity.lastMessageMap.clear();
		Account bob = StandInServer.state().registerAccount("bob", "secret2");
		// a new account per test: the device's message store outlives the test, the stand-in's ids do not
		me = "carol" + (++accounts);
		Account carol = StandInServer.state().registerAccount(me, "secret1");
		group = StandInServer.state().createGroup(bob, "Science wing");
		StandInServer.state().addMember(group.id, carol, Group.ROLE_MEMBER);
		bob.nickName = "Bob";
		CrashApplication.activityCount = 0; // a fresh process
		main = AppHost.signedIn(me, "secret1");
		AppHost.runFor(1000);
		background = AppHost.nextStartedService(BackGroundService.class);
		while (shadowOf(app).getNextStartedService() != null) {
			// services the sign-in started
		}
	}

	@After
	public void tearDown() {
		if (main != null) {
			main.pause().stop().destroy();
		}
		if (service != null) {
			service.destroy();
		}
		CrashApplication.activityCount = 0;
		MySettingActivity.inAppMsgSoundType = 1; // its start value
	}

	@Test
	public void messageOfAnotherMemberCountsAsUnreadInItsGroup() throws Exception {
		StandInServer.sendMessage("bob", group.id, "Lunch at noon");
		AppHost.settle(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return MainActivity.lastMessageMap.get("" + group.id) != null;
		});

		assertEquals("Lunch at noon", MainActivity.lastMessageMap.get("" + group.id).getMessageContent().trim());
		assertEquals(1, app.getSharedPreferences(me + "unread_info", 0).getInt("" + group.id, 0));
	}

	@Test
	public void messageOfAnotherMemberPlaysTheMessageSound() throws Exception {
		StandInServer.sendMessage("bob", group.id, "Lunch at noon");
		AppHost.settle(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return MainActivity.lastMessageMap.get("" + group.id) != null;
		});

		Intent sound = AppHost.nextStartedService(MessageSoundService.class);
		assertNotNull("the message sound", sound);
		assertTrue(sound.getBooleanExtra("isNeedPlaySound", false));
		assertFalse(sound.getBooleanExtra("isCheckInSound", true));
	}

	@Test
	public void noMessageSoundChosenInTheSettingsKeepsItQuiet() throws Exception {
		Robolectric.buildActivity(SoundSetActivity.class).setup().get().findViewById(R.id.sound_set3).performClick();
		StandInServer.sendMessage("bob", group.id, "Lunch at noon");
		AppHost.settle(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return MainActivity.lastMessageMap.get("" + group.id) != null;
		});

		assertEquals(null, AppHost.nextStartedService(MessageSoundService.class));
	}

	@Test
	public void messageArrivingInTheBackgroundIsNotified() throws Exception {
		service = Robolectric.buildService(BackGroundService.class, background).create().startCommand(0, 1);
		CrashApplication.activityCount = 1; // only the main screen counts as started (the login screen is left behind)
		main.pause().stop();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		StandInServer.sendMessage("bob", group.id, "Lunch at noon");
		assertTrue("a notification", AppHost.settle(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return shadowOf(notifications).getNotification(1) != null;
		}));
		assertEquals("Bob: Lunch at noon", shadowOf(shadowOf(notifications).getNotification(1)).getContentText().toString().trim());
		assertEquals("no message sound in the background", null, AppHost.nextStartedService(MessageSoundService.class));
		main.destroy();
		main = null;
	}
}
