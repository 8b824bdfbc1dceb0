package com.zallania.jalsatec.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.zallania.android.mobile_emergency.app.catchexception.CrashApplication;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.handler.task.MsgManager;
import com.zallania.jalsatec.utils.Constants;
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
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.server.Session;
import standin.server.StandInServer;

/**
 * The background service while signed in: leaving the app (CrashApplication's lifecycle callbacks
 * send backgroundHandler 8) posts the notification that opens the main screen; coming back (9)
 * takes it down, and while offline starts the reconnect timer and signs in again.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundSwitchTest {

	private Application app;
	private ActivityController<MainActivity> main;
	private ServiceController<BackGroundService> service;

	@Before
	public void setUp() throws Exception {
		AppHost.start();
		app = RuntimeEnvironment.getApplication();
		Constants.isLogin = false; // a fresh process
		main = AppHost.signIn("dave", "secret1");
		Intent started = null;
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
			if (BackGroundService.class.getName().equals(i.getComponent().getClassName())) {
				started = i;
			}
		}
		assertNotNull("the main screen starts the background service", started);
		service = Robolectric.buildService(BackGroundService.class, started).create().startCommand(0, 1);
		assertNotNull(BackGroundService.backgroundHandler);
		// only the main screen counts as started (the login screen of the sign-in is left behind)
		CrashApplication.activityCount = 1;
	}

	/** Sets the device's network; with announce, the system's connectivity broadcast goes out. */
	private void network(boolean up, boolean announce) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
		if (announce) {
			app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@After
	public void tearDown() {
		MsgManager.stopTimerTaskMsg(-1003);
		if (main != null) {
			main.pause().stop().destroy();
		}
		if (service != null) {
			service.destroy();
		}
		CrashApplication.activityCount = 0;
		MsgManager.BackGroundLoginDelateTime = savedDelay;
		network(true, false);
	}

	private final int savedDelay = MsgManager.BackGroundLoginDelateTime;

	@Test
	public void leavingTheAppPostsTheNotificationThatOpensTheMainScreen() throws Exception {
		main.pause().stop();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(BackGroundService.isBackGround);
		assertTrue(Constants.isApplicationBackGround);
		Notification n = shadowOf(service.get()).getLastForegroundNotification();
		assertNotNull("the service runs in the foreground with its notification", n);
		assertEquals(2, shadowOf(service.get()).getLastForegroundNotificationId());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getBooleanExtra("isStartMain", false));

		main.start();
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(BackGroundService.isBackGround);
		assertTrue("the notification is taken down", shadowOf(service.get()).isForegroundStopped());
		assertFalse(Constants.isStop);
	}

	@Test
	public void comingBackToTheAppWhileOfflineSignsInAgain() throws Exception {
		Session first = StandInServer.library().session();
		network(false, true);
		assertTrue("signed out", Constants.isOffline);
		network(true, false); // the network is back, unannounced
		main.pause().stop();
		shadowOf(Looper.getMainLooper()).idle();

		main.start();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue("the reconnect timer runs", MsgManager.isStartedTask(-1003));
		assertEquals("with the foreground delay", 180000, MsgManager.BackGroundLoginDelateTime);
		assertTrue("signed in again: " + StandInServer.errors(), AppHost.settle(() -> {
			Session s = StandInServer.library().session();
			return s != null && s != first && !Constants.isOffline;
		}));
	}

	@Test
	public void theReconnectTimerSignsInOnceTheServerAnswersAgain() throws Exception {
		Session first = StandInServer.library().session();
		network(false, true);
		assertTrue("signed out", Constants.isOffline);
		assertTrue("the reconnect timer is set", MsgManager.isStartedTask(-1003));
		// the receiver's delay is a minute: the test re-arms the timer with a short one
		MsgManager.BackGroundLoginDelateTime = 200;
		MsgManager.stopTimerTaskMsg(-1003);
		MsgManager.startTimerTaskMsg(-1003);
		network(true, false); // the network is back, unannounced: only the timer notices

		assertTrue("signed in again: " + StandInServer.errors(), AppHost.settle(() -> {
			Session s = StandInServer.library().session();
			return s != null && s != first && !Constants.isOffline;
		}));
		assertTrue(Constants.isConnetInternet);
	}
}
