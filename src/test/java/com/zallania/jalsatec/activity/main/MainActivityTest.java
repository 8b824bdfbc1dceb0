package com.zallania.jalsatec.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.jalsatec.entity.AlertEntity;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.GetMessageThread;
import com.zallania.support.JNIMsgProxy;
import com.zallania.testing.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import standin.server.Account;
import standin.server.Group;
import standin.server.MessagesTabArea;
import standin.server.StandInServer;

/** The main screen: an alert of another member, a kick-off (its tabs after sign-in: AppStartTest). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() throws Exception {
		AppHost.start();
		signedOut();
		BusinessMainActivity.hasBusiness = false;
		Constants.safetyiPassSwitch = 0;
		MainActivity.alertDialogEntities.clear();
		MainActivity.alertDialog = null;
		MsgHandler.kickOffDialog = null;
		JNIMsgProxy.isKickOff = false;
	}

	@After
	public void tearDown() throws Exception {
		JNIMsgProxy.isKickOff = false;
		signedOut();
	}

	@Test
	public void alertOfAnotherMemberShowsTheAlertDialog() throws Exception {
		Account bob = StandInServer.state().registerAccount("bob", "secret2");
		Account alice = StandInServer.state().registerAccount("alice", "secret1");
		Group g = StandInServer.state().createGroup(bob, "Science wing");
		StandInServer.state().addMember(g.id, alice, Group.ROLE_MEMBER);
		signInAs("alice", "secret1");

		MessagesTabArea.get().sendAlert("bob", g.id, "Fire", "Smoke in room 12");

		assertTrue(settleInTime(() -> MainActivity.alertDialog != null && MainActivity.alertDialog.isShowing()));
		AlertEntity shown = MainActivity.alertDialogEntities.get(MainActivity.alertDialogEntities.size() - 1);
		assertEquals("Fire", shown.getAlertType().trim());
		assertEquals("" + g.id, shown.getAlertGroupId());
	}

	/**
	 * The app's statics as a fresh start has them (an earlier test may have left a signed-in
	 * main screen): what the app's own sign-out (MainActivity, MyAccountActivity) clears, and no
	 * screen of the messages tab up.
	 */
	static void signedOut() throws InterruptedException {
		// the app's message thread of an earlier test finishes first, so it records no message
		// id after the clearing below
		long end = System.currentTimeMillis() + 5000;
		while ((GetMessageThread.isRunining || !GetMessageThread.listBundles.isEmpty()) && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		Constants.isLogin = false;
		MainActivity.ongoingAlertMaps.clear();
		MainActivity.panicMaps.clear();
		MainActivity.ongoingCheckIn.clear();
		MainActivity.revedMessgeIDs.clear();
		MainActivity.groupDetailsMap.clear();
		MainActivity.groupDetailsTimestampMap.clear();
		MainActivity.groups.clear();
		MainActivity.lastMessageMap.clear();
		MainActivity.lastGroupMesageEntity.clear();
		NoticeGroupsActivity.handler = null;
		NoticeGroupsActivity.hasGetOffLineAudit = false;
		NoticeGroupsActivity.list.clear();
		NoticeGroupsActivity.channelsGroups.clear();
		NoticeGroupsActivity.safetyChannelsEntities.clear();
		NotificationCenterActivity.handler = null;
		NotificationCenterActivity.safetyChannels.clear();
	}

	/**
	 * AppHost.settle with the main looper's clock moved on as time passes, so that the app's
	 * delayed messages (the alert dialog after 1.5 s, the kick-off after 1 s) come due.
	 */
	static boolean settleInTime(java.util.function.BooleanSupplier done) throws Exception {
		return AppHost.settle(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return done.getAsBoolean();
		});
	}

	/** AppHost.signIn for an account the test registered itself (to put it in groups first). */
	static ActivityController<MainActivity> signInAs(String account, String password) throws Exception {
		ActivityController<MainActivity> c = AppHost.signedIn(account, password);
		AppHost.runFor(1500);
		return c;
	}

	/**
	 * The kick-off ends the session and shows the notice whose OK ends the process
	 * (System.exit): the test stops at that notice, the state just before the exit.
	 */
	@Test
	public void kickOffSignsTheUserOut() throws Exception {
		AppHost.signIn("alice", "secret1");

		MessagesTabArea.get().kickOff();

		assertTrue(settleInTime(() -> MsgHandler.kickOffDialog != null && MsgHandler.kickOffDialog.isShowing()));
		assertTrue(JNIMsgProxy.isKickOff);
		assertNull("the app signed out of the library", StandInServer.library().session());
	}
}
