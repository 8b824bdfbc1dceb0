package com.zallania.jalsatec.handler;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zallania.jalsatec.handler.task.MsgManager;
import com.zallania.jalsatec.handler.task.MsgUtil;
import com.zallania.jalsatec.service.VibrateService;
import com.zallania.testing.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The flashlight timer (MsgManager, MsgProcessor): it re-arms itself while the device vibrates
 * and ends once the vibration stops (a request's time-out: RequestTimeoutTest).
 */
@RunWith(RobolectricTestRunner.class)
public class TimeoutTest {

	private int savedDelay;

	@Before
	public void setUp() {
		savedDelay = MsgManager.start_flashlight_delay;
		MsgManager.start_flashlight_delay = 100;
		MsgManager.stopTimerTaskMsg(MsgUtil.start_flashlight);
	}

	@After
	public void tearDown() {
		MsgManager.stopTimerTaskMsg(MsgUtil.start_flashlight);
		MsgManager.start_flashlight_delay = savedDelay;
		VibrateService.isVibrateServiceRunning = false;
	}

	@Test
	public void theFlashlightTimerRepeatsWhileTheDeviceVibrates() throws Exception {
		Intent vibrate = new Intent(RuntimeEnvironment.getApplication(), VibrateService.class).putExtra("type", 2);
		ServiceController<VibrateService> service = Robolectric.buildService(VibrateService.class, vibrate).create()
				.startCommand(0, 1);
		assertTrue(VibrateService.isVibrateServiceRunning);

		MsgManager.startTimerTaskMsg(MsgUtil.start_flashlight);
		Thread.sleep(350); // about three periods
		assertTrue("re-armed after each expiry", MsgManager.isStartedTask(MsgUtil.start_flashlight));

		service.destroy();
		assertFalse(VibrateService.isVibrateServiceRunning);
		AppHost.settle(() -> !MsgManager.isStartedTask(MsgUtil.start_flashlight));
		assertFalse("ends once the vibration stops", MsgManager.isStartedTask(MsgUtil.start_flashlight));
	}
}
