/*
 * Plays a looping call ringtone for as long as the service runs as a started service. onStart
 * builds a MediaPlayer from R.raw.call. When a wired headset is plugged in, it sets the music
 * stream to volume 10. It then requests audio focus and starts looping playback. onDestroy undoes
 * these steps in reverse, using the audioManager and isWireHeadsetOn fields that onStart filled.
 * The static isRunning flag is true from a successful onStart until onDestroy.
 */
package com.zallania.android.mobile_emergency.app.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.utils.Constants;

public class VideoCallSound extends Service{
	MediaPlayer player;
	/**
	 * Starts true, but onDestroy also checks that audioManager is non-null, so the volume is
	 * restored only after onStart has fetched the manager.
	 */
	boolean isWireHeadsetOn=true;
	AudioManager audioManager;
	public static boolean isRunning=false; 
	// same listener for request and abandon, so the focus is really given back
	private AudioManager.OnAudioFocusChangeListener focusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {}
	};

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
	}
	
	
	 @SuppressWarnings("deprecation")
	@Override
		public void onStart(Intent intent, int startId)
		{
		
		  player = MediaPlayer.create(VideoCallSound.this, R.raw.call);
		  // If the resource cannot be played, create returns null and the service stops before
		  // setting isRunning or touching the volume.
		  if (player == null) {
			  stopSelf();
			  return;
  		  }else{
  		    isRunning=true;
  			
  			audioManager = (AudioManager) VideoCallSound.this.getSystemService(Context.AUDIO_SERVICE);
  			// The headset state is read once, here, and onDestroy reuses it to decide whether to
  			// restore the volume.
  			isWireHeadsetOn = audioManager.isWiredHeadsetOn();
  	        if (isWireHeadsetOn) 
  			{
  	        	 audioManager.setStreamVolume(
  	                     AudioManager.STREAM_MUSIC,
  	                     10,
  	                     AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);	
  			}
  	        
  	        
	        int result = audioManager.requestAudioFocus(focusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
	        
	        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
	        	// Only when focus is granted does it unregister the inner MediaButtonReceiver,
	        	// named by its class name.
	        	ComponentName eventReceiver = new ComponentName(getPackageName(), MediaButtonReceiver.class.getName());
		        audioManager.unregisterMediaButtonEventReceiver(eventReceiver);
	        }
	        
  			// Looping keeps the ring repeating until onDestroy stops the player.
  			player.setLooping(true);
  			player.start();
  		  }
	         
		  super.onStart(intent, startId);
		}
	 
	 
	 /**
	  * For ACTION_MEDIA_BUTTON it appends the name of each of five media key codes that matches
	  * and logs the result, so any other key logs an empty string.
	  */
	 private class MediaButtonReceiver extends BroadcastReceiver {
		 String TAG = "MediaButtonReceiver";
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
				Log.i(TAG, "Action ---->" + action +"  KeyEvent----->" + event.toString());
				if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
					KeyEvent keyEvent = event;
					int keycode = keyEvent.getKeyCode();
					int keyevent = keyEvent.getAction();
					long downtime = keyEvent.getEventTime();
					StringBuilder sb = new StringBuilder();
					if (KeyEvent.KEYCODE_MEDIA_NEXT == keycode) {
						sb.append("KEYCODE_MEDIA_NEXT");
					}
					if (KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE == keycode) {
						sb.append("KEYCODE_MEDIA_PLAY_PAUSE");
					}
					if (KeyEvent.KEYCODE_HEADSETHOOK == keycode) {
						sb.append("KEYCODE_HEADSETHOOK");
					}
					if (KeyEvent.KEYCODE_MEDIA_PREVIOUS == keycode) {
						sb.append("KEYCODE_MEDIA_PREVIOUS");
					}
					if (KeyEvent.KEYCODE_MEDIA_STOP == keycode) {
						sb.append("KEYCODE_MEDIA_STOP");
					}
					Log.i(TAG, sb.toString());
				}
			}
		}
		

		
		private Visualizer visualizer = null;
				private byte[] mRawVizData=null;
				/**
				 * Session 0 attaches the Visualizer to the global output mix, with a capture size
				 * of 128 bytes.
				 */
				public void muteOtherMusic() {
					visualizer = new Visualizer(0);
					mRawVizData = new byte[128];
					if (visualizer!=null)
					{
						// setCaptureSize is only allowed while the visualizer is disabled, so it
						// is turned off first.
						if (visualizer.getEnabled())
						{
							visualizer.setEnabled(false);
						}
						//设置监听视图数据的大小,传入Visualizer.getCaptureSizeRange()数组中的任一元素都是有效的
						visualizer.setCaptureSize(mRawVizData.length);
						visualizer.setEnabled(true);
					}
				}
		
	 
		@Override
		public void onDestroy() 
		{
			isRunning=false;
			// The music volume goes back to Constants.sysVolum, not to the value it had before
			// onStart.
			if (isWireHeadsetOn) 
			{
			      if (audioManager!=null) {						
			    	  audioManager.setStreamVolume(
				                AudioManager.STREAM_MUSIC, Constants.sysVolum,
				                AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);}
			}
			if (player!=null) {
			player.stop();
			player.release();
			// Clearing the field after release means a later check never reaches a released
			// player.
			player=null;
			}
			if (audioManager!=null)
			audioManager.abandonAudioFocus(focusChangeListener);
			super.onDestroy();
		}


}
