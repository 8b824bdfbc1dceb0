package com.zallania.jalsatec.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.handler.task.MsgKey;
import com.zallania.android.mobile_emergency.app.handler.task.MsgManager;
import com.zallania.android.mobile_emergency.app.handler.task.MsgTask;
import com.zallania.android.mobile_emergency.app.service.ReceiverEmergencyService;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.service.BackGroundService;
import com.zallania.jalsatec.service.PlayReleaseSoundService;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.JNIMsgProxy;
import com.zallania.support.RevAlertThread;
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
import org.robolectric.shadows.ShadowDialog;

import standin.server.Account;
import standin.server.BackgroundArea;
import standin.server.OrganisationArea;
import standin.server.StandInServer;

/**
 * Another member of the organisation reports an emergency: RevAlertThread takes the server's
 * alert_info, the main screen shows MyOrganizationAlertDialog2 and rings the organisation's alert
 * sound (ReceiverEmergencyService) under the organisation's own timer (MsgManager/MsgProcessor of
 * the organisation part, START_ALERT_SOUND_TIME_TASK), which BackGroundService ends after 30 s;
 * the user's answer on the dialog ends it at once; the reporter's release closes it and shows
 * the released notice with its sound; with the screen locked it is also notified.
 */
@RunWith(RobolectricTestRunner.class)
public class OrganisationAlertTest {

	private static final long ORG_NUMBER = 1002001L;
	private static final MsgKey SOUND_TIMER = new MsgKey();

	static {
		SOUND_TIMER.setIndex(-1039);
	}

	private Application app;
	private ActivityController<MainActivity> main;
	private ServiceController<BackGroundService> service;
	private int clientType;
	private final int panicSendTime = Constants.panicSendTimeTask;

	@Before
	public void setUp() throws Exception {
		AppHost.start();
		app = RuntimeEnvironment.getApplication();
		clientType = Constants.softClientType;
		Constants.softClientType = 1; // the organisation part is there only in a type-1 client
		Constants.isLogin = false;
		member("dora@school.example");
		member("erin@school.example");
		main = AppHost.signedIn("dora@school.example", "secret1");
		Intent started = null;
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
			if (BackGroundService.class.getName().equals(i.getComponent().getClassName())) {
				started = i;
			}
		}
		assertNotNull("the main screen starts the background service", started);
		service = Robolectric.buildService(BackGroundService.class, started).create().startCommand(0, 1);
		assertTrue(AppHost.settle(() -> BusinessMainActivity.hasBusiness));
	}

	private static Account member(String name) {
		Account a = StandInServer.state().registerAccount(name, "secret1");
		a.orgNumber = ORG_NUMBER;
		a.orgProperty = true;
		a.alertProperty = true;
		return a;
	}

	@After
	public void tearDown() {
		MsgManager.stopTimerTaskMsg(-1039);
		if (MainActivity.organizationAlertDialog != null) {
			MainActivity.organizationAlertDialog.dismiss();
			MainActivity.organizationAlertDialog = null;
		}
		MainActivity.revEmergencyList.clear();
		BusinessLoginActivity.emergencies.clear();
		RevAlertThread.listBundles.clear();
		JNIMsgProxy.allReleaseEmergencies.clear();
		JNIMsgProxy.releaseEmergencies.clear();
		BackGroundService.releasedEmergencies.clear();
		ReceiverEmergencyService.isRunnig = false;
		PlayReleaseSoundService.isPlaying = false;
		if (main != null) {
			main.pause().stop().destroy();
		}
		if (service != null) {
			service.destroy();
		}
		Constants.softClientType = clientType;
		BusinessMainActivity.hasBusiness = false;
		Constants.isScreenLocaked = false;
		Constants.isScreenOn = true;
		Constants.panicSendTimeTask = panicSendTime; // the screen going off lengthens it
	}

	/** The alert arrives; the dialog with its type, action, info and reporter, and the ringing sound under its timer. */
	private OrganisationArea.ReportedAlert alertArrives() throws Exception {
		OrganisationArea.ReportedAlert alert = BackgroundArea.organisationAlert("erin@school.example", "Fire",
				"Evacuate", "Smoke in block C", 'A');
		assertTrue("the dialog shows: " + StandInServer.errors(), AppHost.settle(
				() -> MainActivity.organizationAlertDialog != null && MainActivity.organizationAlertDialog.isShowing()));
		MyOrganizationAlertDialog2 dialog = MainActivity.organizationAlertDialog;
		assertEquals("Fire/Evacuate", text(dialog, R.id.tv_title2));
		assertEquals("Smoke in block C", text(dialog, R.id.alert_info));
		assertEquals("erin", text(dialog, R.id.emergency_item_src));
		assertEquals(alert.id, BusinessLoginActivity.emergencies.get(0).getId());

		assertTrue(AppHost.settle(() -> ReceiverEmergencyService.isRunnig));
		assertEquals("the sound the alert names", "A", JNIMsgProxy.alertAudioType);
		assertNotNull("the organisation's alert sound", nextService(ReceiverEmergencyService.class, true));
		return alert;
	}

	@Test
	public void theAlertSoundEndsWhenItsTimeRunsOut() throws Exception {
		alertArrives();

		MsgTask timer = MsgManager.removeMsgTask(SOUND_TIMER);
		assertNotNull("the organisation's timer runs the sound", timer);
		assertEquals(30000, timer.getDeltaTime());
		// Its expiry, without the 30 s: the scheduled run is dropped and run now.
		timer.cancel();
		MsgManager.putMsgTask(SOUND_TIMER, timer);
		timer.run();
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(ReceiverEmergencyService.isRunnig);
		assertNotNull("stopped", nextService(ReceiverEmergencyService.class, false));
		assertTrue("the dialog stays until answered", MainActivity.organizationAlertDialog.isShowing());
	}

	@Test
	public void answeringTheDialogStopsTheSound() throws Exception {
		alertArrives();

		MainActivity.organizationAlertDialog.findViewById(R.id.negitive_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(MainActivity.organizationAlertDialog.isShowing());
		assertFalse(ReceiverEmergencyService.isRunnig);
		assertNotNull("stopped", nextService(ReceiverEmergencyService.class, false));
		assertFalse("its timer is stopped", MsgManager.stopTimerTaskMsg(-1039));
	}

	@Test
	public void theReporterReleasingItClosesItWithTheReleasedNotice() throws Exception {
		OrganisationArea.ReportedAlert alert = alertArrives();
		// a release comes after the arrival's drain has ended
		assertTrue(AppHost.settle(() -> !RevAlertThread.isRunining));

		BackgroundArea.releaseOrganisationAlert(alert);
		assertTrue(AppHost.settle(() -> ShadowDialog.getLatestDialog() instanceof MyReleaseAlertDialog
				&& ShadowDialog.getLatestDialog().isShowing()));
		assertTrue(BusinessLoginActivity.emergencies.isEmpty());
		assertTrue(AppHost.settle(() -> !MainActivity.organizationAlertDialog.isShowing()));
		assertFalse("the alert sound ends", ReceiverEmergencyService.isRunnig);
		assertFalse("its timer with it", MsgManager.stopTimerTaskMsg(-1039));
		assertNotNull("the release sound", nextService(PlayReleaseSoundService.class, true));

		ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNotNull("the release sound stops", nextService(PlayReleaseSoundService.class, false));
	}

	@Test
	public void anAlertWhileTheScreenIsLockedIsNotified() throws Exception {
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF)); // to the receiver the login screen registered
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Constants.isScreenLocaked);

		alertArrives();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(AppHost.settle(() -> shadowOf(nm).getNotification(1) != null));
		Notification notice = shadowOf(nm).getNotification(1);
		// the type as it came: the server's 100-byte field, the name followed by NULs
		assertEquals("erin:[Alert:Fire]", shadowOf(notice).getContentText().toString().replace("\0", ""));
		Intent opens = shadowOf(notice.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());

		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse("unlocked", Constants.isScreenLocaked);
	}

	/** With the organisation part signed out, alerts show no dialog, and a later one is still taken in. */
	@Test
	public void alertsAreStillTakenInWhileTheOrganisationPartIsSignedOut() throws Exception {
		MainActivity.handler.sendEmptyMessage(32);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(BusinessMainActivity.hasBusiness);
		OrganisationArea.ReportedAlert first = BackgroundArea.organisationAlert("erin@school.example", "Fire",
				"Evacuate", "Smoke in block C", 'A');
		assertTrue(AppHost.settle(() -> taken(first.id)));
		AppHost.runFor(3000); // the drain that took it has ended

		OrganisationArea.ReportedAlert second = BackgroundArea.organisationAlert("erin@school.example", "Flood",
				"Go upstairs", "Water in block A", 'A');
		assertTrue("the second alert is taken in", AppHost.settle(() -> taken(second.id)));
	}

	private static boolean taken(long id) {
		for (int i = 0; i < BusinessLoginActivity.emergencies.size(); i++) {
			if (BusinessLoginActivity.emergencies.get(i).getId() == id) {
				return true;
			}
		}
		return false;
	}

	private static String text(MyOrganizationAlertDialog2 dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString().trim();
	}

	/** The next service of the class the app started (or stopped); null if none. */
	private Intent nextService(Class<?> cls, boolean started) {
		for (Intent i; (i = started ? shadowOf(app).getNextStartedService() : shadowOf(app).getNextStoppedService()) != null; ) {
			if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
				return i;
			}
		}
		return null;
	}
}
