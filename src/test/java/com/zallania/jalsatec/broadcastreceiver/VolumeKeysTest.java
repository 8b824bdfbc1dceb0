package com.zallania.jalsatec.broadcastreceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.service.MessageSoundService;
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

/**
 * The volume keys (MyVolumeReceiver, registered by CrashApplication): the volume the user sets is
 * the one the app restores after its own sounds; a change while the message sound plays is the
 * app's own and is not taken as the user's.
 */
@RunWith(RobolectricTestRunner.class)
public class VolumeKeysTest {

	private Application app;
	private AudioManager audio;
	private ActivityController<MainActivity> main;

	@Before
	public void setUp() throws Exception {
		AppHost.startWithSound();
		app = RuntimeEnvironment.getApplication();
		MessageSoundService.isMessageSoundPlaying = false;
		main = AppHost.signIn("grace", "secret1");
		audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
	}

	@After
	public void tearDown() {
		if (main != null) {
			main.pause().stop().destroy();
		}
		MessageSoundService.isMessageSoundPlaying = false;
	}

	/** The user presses the volume keys: the system sets the music volume and says so. */
	private void volumeKeys(int volume) {
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
		app.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theVolumeTheUserSetsIsRestoredAfterTheMessageSound() throws Exception {
		volumeKeys(4);
		assertEquals(4, Constants.sysVolum);

		// the check-in sound as the main screen starts it, played at full volume
		app.getSharedPreferences("sound_set", 0).edit().putInt("inAppMsgSound", 0).commit();
		Intent sound = new Intent(app, MessageSoundService.class).putExtra("isNeedPlaySound", true)
				.putExtra("isCheckInSound", true);
		ServiceController<MessageSoundService> service = Robolectric.buildService(MessageSoundService.class, sound)
				.create().startCommand(0, 1);
		assertTrue(MessageSoundService.isMessageSoundPlaying);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		volumeKeys(max - 1); // a change while the sound plays is not the user's setting
		assertEquals(4, Constants.sysVolum);

		service.destroy();
		assertEquals("the user's volume is back", 4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void aSecondMessageDuringTheSoundStillGivesBackTheUsersVolume() throws Exception {
		volumeKeys(4);
		app.getSharedPreferences("sound_set", 0).edit().putInt("inAppMsgSound", 0).commit(); // full volume
		main.get().startMessageSound(true, false);
		ServiceController<MessageSoundService> service = Robolectric.buildService(MessageSoundService.class,
				AppHost.nextStartedService(MessageSoundService.class)).create().startCommand(0, 1);
		main.get().startMessageSound(true, false); // the next message while the first one sounds
		service.withIntent(AppHost.nextStartedService(MessageSoundService.class)).startCommand(0, 2);

		service.destroy();
		assertEquals("the user's volume is back", 4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void aMutedMusicStreamKeepsTheMessageSoundSilent() throws Exception {
		volumeKeys(0);
		app.getSharedPreferences("sound_set", 0).edit().putInt("inAppMsgSound", 1).commit(); // follow the system volume
		Intent sound = new Intent(app, MessageSoundService.class).putExtra("isNeedPlaySound", true);
		ServiceController<MessageSoundService> service = Robolectric.buildService(MessageSoundService.class, sound)
				.create().startCommand(0, 1);

		assertTrue("the service ends without a sound", shadowOf(service.get()).isStoppedBySelf());
		assertFalse(MessageSoundService.isMessageSoundPlaying);
		service.destroy();
	}
}
