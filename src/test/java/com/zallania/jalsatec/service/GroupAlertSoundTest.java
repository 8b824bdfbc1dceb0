package com.zallania.jalsatec.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.support.JNIMsgProxy;
import com.zallania.testing.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import standin.server.Account;
import standin.server.Group;
import standin.server.MessagesTabArea;
import standin.server.Notice;
import standin.server.StandInServer;

/**
 * An alert of another member rings with the sound its group gives the alert's type (the group
 * info answer, tag 0x26); a type the group does not list rings with the default tone.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupAlertSoundTest {

	private static int accounts;
	private Application app;
	private Group group;
	private ActivityController<MainActivity> main;

	@Before
	public void setUp() throws Exception {
		AppHost.startWithSound();
		app = RuntimeEnvironment.getApplication();
		JNIMsgProxy.releasedIds.clear();
		MainActivity.revedMessgeIDs.clear();
		MainActivity.ongoingAlertMaps.clear();
		MainActivity.removedMessageSoundIDs.clear();
		MainActivity.alertDialogEntities.clear();
		MainActivity.alertDialog = null;
		MainActivity.groupDetailsMap.clear();
		MainActivity.groupDetailsTimestampMap.clear();
		AlertSoundService.isAlertSoundPlaying = false;
		Account bob = StandInServer.state().registerAccount("bob", "secret2");
		String me = "erin" + (++accounts); // the device's stores outlive a test, the stand-in's ids do not
		Account erin = StandInServer.state().registerAccount(me, "secret1");
		group = StandInServer.state().createGroup(bob, "Science wing");
		group.addAlertType("Fire", '3', (byte) 0);
		StandInServer.state().addMember(group.id, erin, Group.ROLE_MEMBER);
		main = AppHost.signedIn(me, "secret1");
		assertTrue("the group's info with its alert types", AppHost.settle(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the list is asked for 3 s after sign-in
			return MainActivity.groups.get("" + group.id) != null && MainActivity.groupDetailsMap.get("" + group.id) != null;
		}));
		while (shadowOf(app).getNextStartedService() != null) {
			// services the sign-in started
		}
	}

	@After
	public void tearDown() {
		if (main != null) {
			main.pause().stop().destroy();
		}
		AlertSoundService.isAlertSoundPlaying = false;
		VibrateService.isVibrateServiceRunning = false;
	}

	/** Runs the app until the alert's delayed tone starts; its intent. */
	private Intent toneOf(Notice n) throws Exception {
		final Intent[] tone = new Intent[1];
		AppHost.settle(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			for (Intent i; tone[0] == null && (i = shadowOf(app).getNextStartedService()) != null; ) {
				if (AlertSoundService.class.getName().equals(i.getComponent().getClassName())
						&& ("" + n.id).equals(i.getStringExtra("alertId"))) {
					tone[0] = i;
				}
			}
			return tone[0] != null;
		});
		assertNotNull("the alert tone starts", tone[0]);
		return tone[0];
	}

	@Test
	public void alertRingsWithTheSoundItsGroupGivesItsType() throws Exception {
		Notice n = MessagesTabArea.get().sendAlert("bob", group.id, "Fire", "Smoke in room 12");
		assertEquals("3", toneOf(n).getStringExtra("audioType"));
	}

	@Test
	public void alertOfATypeTheGroupDoesNotListRingsWithTheDefaultTone() throws Exception {
		Notice n = MessagesTabArea.get().sendAlert("bob", group.id, "Flood", "Water in the basement");
		String audioType = toneOf(n).getStringExtra("audioType");
		assertEquals("not \"0\", which would be silent", "", audioType);
	}
}
