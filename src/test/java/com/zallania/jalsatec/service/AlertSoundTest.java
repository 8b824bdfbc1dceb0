package com.zallania.jalsatec.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.JNIMsgProxy;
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
import standin.server.BackgroundArea;
import standin.server.Group;
import standin.server.MessagesTabArea;
import standin.server.Notice;
import standin.server.StandInServer;

/**
 * An alert or panic of another member arriving while signed in: its dialog, its tone and
 * vibration, stopped by the user or released by the sender.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertSoundTest {

	private Application app;
	private Group group;
	private ActivityController<MainActivity> main;
	private static int accounts;

	@Before
	public void setUp() throws Exception {
		AppHost.startWithSound();
		app = RuntimeEnvironment.getApplication();
		Constants.currentOnLineMute = 0;
		JNIMsgProxy.releasedIds.clear();
		MainActivity.revedMessgeIDs.clear();
		MainActivity.ongoingAlertMaps.clear();
		MainActivity.panicMaps.clear();
		MainActivity.removedMessageSoundIDs.clear();
		MainActivity.alertDialogEntities.clear();
		MainActivity.alertReleasedDialogEntities.clear();
		MainActivity.panicDialogEntities.clear();
		MainActivity.alertDialog = null;
		MainActivity.releasedAlertDialog = null;
		MainActivity.panicDialog = null;
		Account bob = StandInServer.state().registerAccount("bob", "secret2");
		// the device's message store outlives a test while the stand-in numbers messages from 1
		// again: a new account per test keeps earlier ids out of its duplicate check
		String me = "alice" + (++accounts);
		Account alice = StandInServer.state().registerAccount(me, "secret1");
		group = StandInServer.state().createGroup(bob, "Science wing");
		StandInServer.state().addMember(group.id, alice, Group.ROLE_MEMBER);
		this.main = AppHost.signedIn(me, "secret1");
		AppHost.runFor(1000);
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
		PanicAoundService.isPanicSoundPalying = false;
		PlayReleaseSoundService.isPlaying = false;
		VibrateService.isVibrateServiceRunning = false;
	}

	/** Runs the app until the delayed prompts of a received message are due (10 s at most). */
	private static void untilPromptsDue(java.util.function.BooleanSupplier shown) throws Exception {
		AppHost.settle(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return shown.getAsBoolean();
		});
	}

	private Intent nextStopped(Class<?> cls) {
		for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; ) {
			if (cls.getName().equals(i.getComponent().getClassName())) {
				return i;
			}
		}
		return null;
	}

	@Test
	public void alertRingsUntilTheUserClosesItsDialog() throws Exception {
		Notice n = MessagesTabArea.get().sendAlert("bob", group.id, "Fire", "Smoke in room 12");
		untilPromptsDue(() -> MainActivity.alertDialog != null && MainActivity.alertDialog.isShowing() && startTone());

		assertEquals("Fire", ((TextView) MainActivity.alertDialog.findViewById(R.id.tv_alerttype)).getText().toString().trim());
		assertEquals("the alert's tone", "" + n.id, tone.getIntent().getStringExtra("alertId"));
		assertNotNull("it vibrates too", AppHost.nextStartedService(VibrateService.class));

		MainActivity.alertDialog.findViewById(R.id.negitive_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(MainActivity.alertDialog.isShowing());
		assertFalse("the tone is off", AlertSoundService.isAlertSoundPlaying && nextStopped(AlertSoundService.class) == null);
		assertTrue("and does not start again for this alert", MainActivity.removedMessageSoundIDs.containsKey("" + n.id));
		tone.destroy();
	}

	private ServiceController<AlertSoundService> tone;

	/** Runs the sound service the app started, as the system would; true once it runs. */
	private boolean startTone() {
		if (tone == null) {
			Intent i = AppHost.nextStartedService(AlertSoundService.class);
			if (i != null) {
				tone = Robolectric.buildService(AlertSoundService.class, i).create().startCommand(0, 1);
			}
		}
		return tone != null;
	}

	@Test
	public void alertReleasedBySenderShowsTheReleaseAndPlaysItsSound() throws Exception {
		Notice n = MessagesTabArea.get().sendAlert("bob", group.id, "Fire", "Smoke in room 12");
		untilPromptsDue(() -> MainActivity.alertDialog != null && MainActivity.alertDialog.isShowing());

		BackgroundArea.releaseAlert("bob", group.id, n.id);
		untilPromptsDue(() -> MainActivity.releasedAlertDialog != null && MainActivity.releasedAlertDialog.isShowing());

		assertTrue(MainActivity.releasedAlertDialog.isShowing());
		assertFalse("the alert's own dialog closed", MainActivity.alertDialog.isShowing());
		assertTrue(MainActivity.ongoingAlertMaps.get("" + group.id).isEmpty());
		assertTrue(StandInServer.state().openAlerts(group.id).isEmpty());
		assertNotNull("the release sound", AppHost.nextStartedService(PlayReleaseSoundService.class));
	}

	@Test
	public void panicRingsUntilItsSenderEndsIt() throws Exception {
		BackgroundArea.startPanic("bob", group.id);
		untilPromptsDue(() -> MainActivity.panicDialog != null && MainActivity.panicDialog.isShowing());
		Intent i = AppHost.nextStartedService(PanicAoundService.class);
		assertNotNull("the panic tone", i);
		ServiceController<PanicAoundService> panicTone = Robolectric.buildService(PanicAoundService.class, i).create()
				.startCommand(0, 1);
		assertTrue(PanicAoundService.isPanicSoundPalying);

		BackgroundArea.endPanic("bob", group.id);
		untilPromptsDue(() -> !MainActivity.panicDialog.isShowing());

		assertFalse(MainActivity.panicDialog.isShowing());
		assertTrue("the tone is stopped", nextStopped(PanicAoundService.class) != null
				|| shadowOf(panicTone.get()).isStoppedBySelf());
		panicTone.destroy();
		assertFalse(PanicAoundService.isPanicSoundPalying);
	}

	@Test
	public void panicToneStartedTwiceStopsWithTheService() throws Exception {
		BackgroundArea.startPanic("bob", group.id);
		untilPromptsDue(() -> MainActivity.panicDialog != null && MainActivity.panicDialog.isShowing());
		org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(
				"android.resource://" + app.getPackageName() + "/" + R.raw.panic),
				new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3000, 0));
		Intent i = AppHost.nextStartedService(PanicAoundService.class);
		ServiceController<PanicAoundService> panicTone = Robolectric.buildService(PanicAoundService.class, i).create()
				.startCommand(0, 1);
		android.media.MediaPlayer first = panicTone.get().mediaPlayer;
		assertTrue("the tone plays", first.isPlaying());

		panicTone.startCommand(0, 2);
		panicTone.destroy();
		assertEquals(org.robolectric.shadows.ShadowMediaPlayer.State.END, shadowOf(first).getState());
	}

	@Test
	public void panicToneStartedTwiceRestoresTheUsersVolume() throws Exception {
		BackgroundArea.startPanic("bob", group.id);
		untilPromptsDue(() -> MainActivity.panicDialog != null && MainActivity.panicDialog.isShowing());
		android.media.AudioManager audio = (android.media.AudioManager) app.getSystemService(android.content.Context.AUDIO_SERVICE);
		audio.setStreamVolume(android.media.AudioManager.STREAM_MUSIC, 3, 0);
		Intent i = AppHost.nextStartedService(PanicAoundService.class);
		ServiceController<PanicAoundService> panicTone = Robolectric.buildService(PanicAoundService.class, i).create()
				.startCommand(0, 1);

		panicTone.startCommand(0, 2);
		panicTone.destroy();
		assertEquals(3, audio.getStreamVolume(android.media.AudioManager.STREAM_MUSIC));
	}
}
