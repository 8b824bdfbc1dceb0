package com.zallania.jalsatec.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.zallania.android.mobile_emergency.app.handler.task.MsgKey;
import com.zallania.jalsatec.handler.task.MsgManager;
import com.zallania.jalsatec.handler.task.MsgTask;
import com.zallania.jalsatec.handler.task.MsgUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.testing.AppHost;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import standin.server.Account;
import standin.server.BackgroundArea;
import standin.server.Group;
import standin.server.StandInServer;

/**
 * One's own panic still open on the server when signing in (started before the app was closed):
 * NoticeGroupEmergencyStatusThread finds it in the group's status, the main screen starts
 * GPSService and the panic timer, and each expiry of that timer keeps both going while the panic
 * lasts.
 */
@RunWith(RobolectricTestRunner.class)
public class OwnPanicLocationTest {

	private ServiceController<GPSService> gps;

	@After
	public void tearDown() {
		MsgManager.stopTimerTaskMsg(MsgUtil.start_send_panic_data_5seconds);
		if (gps != null) {
			gps.destroy();
		}
		GPSService.isGPSServiceRunning = false;
	}

	@Test
	public void anOpenPanicOfOnesOwnBringsTheLocationBack() throws Exception {
		AppHost.start();
		Application app = RuntimeEnvironment.getApplication();
		Account me = StandInServer.state().registerAccount("kim", "secret1");
		Group group = StandInServer.state().createGroup(me, "Night shift");
		BackgroundArea.startPanic("kim", group.id); // from before: the app is not signed in
		StandInServer.awaitIdle(1000);

		AppHost.signedIn("kim", "secret1");
		Intent[] started = new Intent[1];
		assertTrue("the location service starts", AppHost.settle(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
				if (GPSService.class.getName().equals(i.getComponent().getClassName())) {
					started[0] = i;
				}
			}
			return started[0] != null;
		}));
		gps = Robolectric.buildService(GPSService.class, started[0]).create().startCommand(0, 1);
		assertTrue(GPSService.isGPSServiceRunning);

		MsgKey key = new MsgKey();
		key.setIndex(MsgUtil.start_send_panic_data_5seconds);
		MsgTask timer = MsgManager.removeMsgTask(key);
		assertNotNull("the panic timer runs", timer);
		assertEquals(Constants.panicSendTimeTask, timer.getDeltaTime());
		// Its expiry, without the wait: the scheduled run is dropped and run now.
		timer.cancel();
		MsgManager.putMsgTask(key, timer);
		timer.run();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue("armed again while the panic lasts", MsgManager.isStartedTask(MsgUtil.start_send_panic_data_5seconds));
		assertFalse("the location service still runs: not started twice", GPSService.class.getName()
				.equals(nextStartedClass(app)));
	}

	private static String nextStartedClass(Application app) {
		Intent i = shadowOf(app).getNextStartedService();
		return i == null || i.getComponent() == null ? null : i.getComponent().getClassName();
	}
}
