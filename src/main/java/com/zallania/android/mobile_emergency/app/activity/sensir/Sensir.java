/*
 * Plays a looping siren sound as a started service that cannot be bound. onStart raises the music
 * stream to its maximum volume, requests audio focus, builds the player from a raw resource and
 * starts it. Play then launches a thread that polls BusinessMainActivity.isSirenOn once a second
 * and stops the service when the flag is false. onDestroy gives up audio focus and stops and
 * releases the player, and isRunning tracks the span from onStart to onDestroy.
 */
package com.zallania.android.mobile_emergency.app.activity.sensir;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;

import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;

import java.io.IOException;

public class Sensir extends Service {

	/**
	 * Set true in onStart and false in onDestroy, so other code can check whether the siren
	 * service is active.
	 */
	public static boolean isRunning = false;
	AudioManager audioManager;
	MediaPlayer mediaPlayer;
	/**
	 * The same instance is passed to requestAudioFocus and abandonAudioFocus, which lets onDestroy
	 * release the focus it took. Its callback ignores all focus changes.
	 */
	private final AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {

		@Override
		public void onAudioFocusChange(int focusChange) {

		}
	};


	public void initSensir() {
		// Releases any earlier player first, so a repeated onStart does not leave an old player
		// holding resources.
		if (mediaPlayer != null)
			mediaPlayer.release();
		mediaPlayer = MediaPlayer.create(this, R.raw.siren);
		mediaPlayer.setLooping(true);
		// If completion fires, the listener rewinds to 0, prepares again and restarts, logging and
		// skipping any prepare failure.
		mediaPlayer
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					public void onCompletion(MediaPlayer mp) {
						mp.seekTo(0);
						try {
							mp.prepare();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						mp.start();
					}
				});
	}

	/**
	 * The player starts only when state is true and a player exists. In either case a new polling
	 * thread is started, so each call adds one more thread.
	 */
	public void Play(boolean state) {
		if (state) {
			if (mediaPlayer != null)
				mediaPlayer.start();
		}
		// Stops the service once the siren flag is cleared
		new Thread() {

			public void run() {
				while (BusinessMainActivity.isSirenOn) {
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// stopSelf leads to onDestroy, which stops and releases the player.
				Sensir.this.stopSelf();
				super.run();
			}

		}.start();
	}

	/**
	 * Only logs. For ACTION_MEDIA_BUTTON it appends the name of a recognised key; the key codes
	 * differ, so at most one name is logged.
	 */
	private class MediaButtonReceiver extends BroadcastReceiver {

		String TAG = "MediaButtonReceiver";

		@Override
		public void onReceive(Context context, Intent intent) {
			String strIntentAction = intent.getAction();
			KeyEvent event = intent
					.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			Log.i(TAG, "Action ---->" + strIntentAction + "  KeyEvent----->"
					+ event.toString());

			if (Intent.ACTION_MEDIA_BUTTON.equals(strIntentAction)) {
				int keyCode = event.getKeyCode();
				int action = event.getAction();
				long eventTime = event.getEventTime();
				StringBuilder sb = new StringBuilder();
				if (KeyEvent.KEYCODE_MEDIA_NEXT == keyCode) {
					sb.append("KEYCODE_MEDIA_NEXT");
				}

				if (KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE == keyCode) {
					sb.append("KEYCODE_MEDIA_PLAY_PAUSE");
				}

				if (KeyEvent.KEYCODE_HEADSETHOOK == keyCode) {
					sb.append("KEYCODE_HEADSETHOOK");
				}

				if (KeyEvent.KEYCODE_MEDIA_PREVIOUS == keyCode) {
					sb.append("KEYCODE_MEDIA_PREVIOUS");
				}

				if (KeyEvent.KEYCODE_MEDIA_STOP == keyCode) {
					sb.append("KEYCODE_MEDIA_STOP");
				}

				Log.i(TAG, sb.toString());

			}
		}

	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means no client can bind, so the service runs only through startService.
		return null;
	}

	@Override
	public void onStart(Intent intent, int arg1) {
		isRunning = true;
		audioManager = (AudioManager) getSystemService((Context.AUDIO_SERVICE));
		// The volume is raised only when it is below the stream maximum; FLAG_PLAY_SOUND plays the
		// system feedback sound on the change.
		if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) < audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC))
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
					AudioManager.FLAG_PLAY_SOUND);
		int result = audioManager.requestAudioFocus(
				focusListener, AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN);
		// The media-button receiver component is unregistered only when focus is granted.
		if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			ComponentName mComponentName = new ComponentName(
					getPackageName(), MediaButtonReceiver.class.getName());
			audioManager.unregisterMediaButtonEventReceiver(mComponentName);
		}
		
		// initSensir must run before Play; otherwise Play finds no player and only starts the
		// polling thread.
		initSensir();
		Play(true);
		super.onStart(intent, arg1);
	}



	@Override
	public void onDestroy() {
		isRunning = false;
		if(audioManager!=null){
			audioManager.abandonAudioFocus(focusListener);
		}
		// Any exception from stop or release, including a null player when onStart never ran, is
		// caught and ignored, so super.onDestroy still runs.
		try{
		mediaPlayer.stop();
		mediaPlayer.release();
		}catch(Exception e){
			
		}
		super.onDestroy();
	}

}
