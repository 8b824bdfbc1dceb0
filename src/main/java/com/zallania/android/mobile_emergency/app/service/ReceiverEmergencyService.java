/*
 * Plays a looping alert sound, with vibration and a full-screen prompt, when an emergency arrives.
 * onStart first decides from the intent extras, static settings and the emergency list whether to
 * sound at all. If it does, it saves and maximizes the music volume, sets isRunnig and calls
 * initSensir to build the MediaPlayer. A worker thread then plays the sound and polls about every
 * 200 ms until the emergency list empties, isRunnig is cleared, or roughly 30 seconds pass; it
 * then releases the player and stops the service. onDestroy clears isRunnig, which ends the loops,
 * and restores the saved volume.
 */
package com.zallania.android.mobile_emergency.app.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.zallania.android.mobile_emergency.app.activity.AlphaActivity;
import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.MySettingActivity;
import com.zallania.android.mobile_emergency.app.activity.report_emergency.ReportEmergencyActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.adapter.EmergencyAdapter;
import com.zallania.android.mobile_emergency.app.catchexception.CrashApplication;
import com.zallania.android.mobile_emergency.app.utils.ResourceUtil;
import com.zallania.jalsatec.service.AlertSoundService;
import com.zallania.jalsatec.service.BackGroundService;
import com.zallania.jalsatec.service.MessageSoundService;
import com.zallania.jalsatec.service.PanicAoundService;
import com.zallania.jalsatec.service.PlayReleaseSoundService;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.log.MyLog;
import com.zallania.support.JNIMsgProxy;

import java.io.IOException;
import java.util.List;

public class ReceiverEmergencyService extends Service{
	MediaPlayer mediaPlayer;
	Handler handler;
	/**
	 * Static, so the completion listener, the worker threads and other classes all read one flag;
	 * it is true from just before initSensir until the worker loop ends or onDestroy runs.
	 */
	public static boolean isRunnig=false;
	AudioManager audioManager;
	/**
	 * Focus changes are ignored; the listener is kept as a field so the same object goes to
	 * requestAudioFocus and abandonAudioFocus.
	 */
	private final AudioManager.OnAudioFocusChangeListener focusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
		public void onAudioFocusChange(int focusChange) {
		}
	};
	EmergencyAdapter emergencyAdapter;
	/**
	 * Builds the MediaPlayer for the current JNIMsgProxy.alertAudioType and makes it restart on
	 * completion; onStart sets isRunnig and Constants.mContext before calling it, since the
	 * listener and the raw lookup depend on them.
	 */
	public void initSensir()
	{
			// Releasing any earlier player keeps a second onStart from leaving the old one holding
			// audio resources.
			if(mediaPlayer != null){
				try{
					mediaPlayer.release();
				}catch (Exception e){
				}
			}
			// A single space selects the default siren; any other type is looked up as a raw
			// resource named "alert" plus the trimmed type, so "3" asks for "alert3", and a lookup
			// that gives no positive id falls back to the siren.
			if(JNIMsgProxy.alertAudioType.equals(" ")){
				this.mediaPlayer = MediaPlayer.create(ReceiverEmergencyService.this,R.raw.siren);
			}else{
				Log.i("lujingang","JNIUtil.alertAudioType=" + JNIMsgProxy.alertAudioType + "Constants.mContext==null" + (Constants.mContext==null));  
				int id = ResourceUtil.getRawId(Constants.mContext, ("alert"+JNIMsgProxy.alertAudioType).trim());
				Log.i("lujingang","rawId="+id + "JNIUtil.alertAudioType=" + JNIMsgProxy.alertAudioType);
				if(id > 0){
					this.mediaPlayer = MediaPlayer.create(ReceiverEmergencyService.this,id);
				}else{
					this.mediaPlayer = MediaPlayer.create(ReceiverEmergencyService.this,R.raw.siren);
				}
			}
        // loop the alert sound while the service is running
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				try{

					// Once isRunnig is false the finished player is left as is, so the sound ends
					// at the end of the current pass.
					if(isRunnig)
					{
						ReceiverEmergencyService.this.mediaPlayer.seekTo(0);
					    try {
					    	mediaPlayer.prepare();
					    } catch (IllegalStateException e) {
					        e.printStackTrace();
					    } catch (IOException e) {
					        e.printStackTrace();
					    }
						ReceiverEmergencyService.this.mediaPlayer.start();						
					}
				}
				catch(Exception e)
				{
				}
			}
		});
		
		new Thread(){
			public void run() {
				try {
					sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				while (isRunnig) {										
					try {
				    	sleep(500);
					} catch (InterruptedException e) {
			   		    	e.printStackTrace();
					}
				}
			   super.run();
			}
		}.start();
       	
	}
	
	/**
	 * Null-checked because the worker thread or onDestroy may already have released and cleared
	 * the player; the isPlaying check keeps a sound in progress from being restarted.
	 */
	public void Play()
	{
		if(mediaPlayer!=null){
          if(!mediaPlayer.isPlaying())mediaPlayer.start();
	   }
	}

	/**
	 * Reads only the single most recent task and reports background unless that task's top
	 * activity belongs to this package; a null task list also counts as background.
	 */
	public boolean isApplicationBroughtToBackground2() {
	    ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
	    List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
	    if (tasks != null) {
	        for (ActivityManager.RunningTaskInfo task : tasks) {
	            if (task.topActivity.getPackageName().equals(getPackageName())) {
	                return false;
	            }
	        }
	    }
	    return true;
	}

	/**
	 * Returns true when this package's process is below foreground importance, or when it is
	 * foreground but the top task belongs to another package; returns false when no process
	 * matches or the lookup throws, for example on a null process list.
	 */
	public boolean isBackgroundRunning() {  
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        try {
            List<ActivityManager.RunningAppProcessInfo> processList = activityManager.getRunningAppProcesses();
            boolean isback;
            for (ActivityManager.RunningAppProcessInfo process : processList) {
                if (process.processName.equals(getPackageName())) {
                    if (process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        return true;
                    } else {
                        isback=isApplicationBroughtToBackground2();
                        if(isback){
                            MyLog.write("lujingang", "revorganizationalertservise isback="+isback);
                            return true;
                        }
                        return false;
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;  
    }  
	
	/**
	 * Once the intent is non-null, the vibration start and the message to BackGroundService happen
	 * before any check below can stop the service, so an alert that is not sounded still vibrates.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		if(intent == null){
			this.stopSelf();
			return;
		}
		
		if(BackGroundService.handler !=null){
			BackGroundService.handler.sendEmptyMessage(26);
		}
		if(!com.zallania.jalsatec.service.VibrateService.isVibrateServiceRunning){
			Intent vibrateService = new Intent(ReceiverEmergencyService.this,com.zallania.jalsatec.service.VibrateService.class);

			vibrateService.putExtra("type",2);

			// On API 26 and later a backgrounded app starts the service with
			// startForegroundService, and the extra marks the intent as started that way.
			if (CrashApplication.isApplicationRunningBackground() && Build.VERSION.SDK_INT >= 26) {
				vibrateService.putExtra("isStartForegroundService",true);
				startForegroundService(vibrateService);
			} else {
				this.startService(vibrateService);
			}


		}

		// Online with the sound setting at 1, only the first emergency sounds; with more than one
		// in the list the service ends here after starting vibration.
		if (!Constants.isOffline) {
			if (MySettingActivity.inAlertMsgSoundType == 1 && BusinessLoginActivity.emergencies.size() > 1) {
				this.stopSelf();
				return;
			}
		}

		boolean isback=isBackgroundRunning();
		Log.i("lujingang", "start screen0 isBackgroundRunning=" + isback);
		if(isback ) {
			Log.i("lujingang", "start screen1");
			Constants.isStop = false;
			Intent its = new Intent(ReceiverEmergencyService.this, AlphaActivity.class);
			// A service has no activity task to start into, so the activity needs
			// FLAG_ACTIVITY_NEW_TASK.
			its.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Log.i("lujingang", "start screen1-1");
			startActivity(its);
			Log.i("lujingang", "start screen1-2");

		}

        // The concatenation turns a missing extra into "null", hence that check. This must run
        // before the type "0" check and initSensir, which read alertAudioType.
        String alertAudio = ""+intent.getStringExtra("alertAudio");
        if(alertAudio != null && !alertAudio.equals("") && !alertAudio.equals("null")){
        	JNIMsgProxy.alertAudioType = alertAudio;
        }

		// An audio type of "0" ends the service before any volume change or player is made.
		if(JNIMsgProxy.alertAudioType.equals("0")){
			this.stopSelf();
			return;
		}

		audioManager = (AudioManager) this
				.getSystemService(Context.AUDIO_SERVICE);
		Log.i("lujingang","receive emergency outAppMsgSoundType="+MySettingActivity.outAppMsgSoundType+" "+Constants.isOffline);
		// The volume is saved only when no other alert sound is playing and this service is not
		// already running, so Constants.sysVolum keeps the user's level rather than one already
		// raised to maximum by an alert.
		try{
			if(audioManager!=null && ! AlertSoundService.isAlertSoundPlaying
					&& !MessageSoundService.isMessageSoundPlaying
					&& !BusinessMainActivity.isSirenOn && !PanicAoundService.isPanicSoundPalying
					&& !PlayReleaseSoundService.isPlaying && !isRunnig)
			Constants.sysVolum = audioManager.getStreamVolume(
			AudioManager.STREAM_MUSIC);
		}catch(Exception e){
			
		}
		if (!Constants.isOffline) {
			if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) < audioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
						AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
			}
		}else{
			// Offline, an offline message copies outAppMsgSoundType from the intent into the
			// setting (0 when the extra is missing); any nonzero setting ends the service without
			// sound, and only 0 raises the volume.
			boolean isOfflineMessage = intent.getBooleanExtra("isOfflineMessage", false);
			int type = intent.getIntExtra("outAppMsgSoundType", 0);
			if(isOfflineMessage)
				MySettingActivity.outAppMsgSoundType = type;
			Log.i("lujingang","\u79bb\u7ebf\u58f0\u97f3 MySettingActivity.outAppMsgSoundType="+MySettingActivity.outAppMsgSoundType+"outAppMsgSoundType="+type);
			if(MySettingActivity.outAppMsgSoundType != 0){
				this.stopSelf();
				return;
			}else{
				if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) < audioManager
						.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
							audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
							AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
				}
			}
		}
		
		int aRet = audioManager.requestAudioFocus(focusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        if (aRet == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
        	ComponentName localComponentName = new ComponentName(getPackageName(), MediaButtonReceiver.class.getName());
        	audioManager.unregisterMediaButtonEventReceiver(localComponentName);
        }
        
		// initSensir passes Constants.mContext to ResourceUtil.getRawId, so this service becomes
		// that context when none is set yet.
		if(Constants.mContext == null){
			Log.i("lujingang","Constants.mContext==null");
			Constants.mContext = this;
		}
        Log.i("lujingang","audio x2="+alertAudio+"JNIUtil.alertAudioType="+JNIMsgProxy.alertAudioType);
  

		// Set before initSensir and the worker thread start, since the completion listener and
		// both thread loops run only while it is true.
		isRunnig=true;
		// Created on the thread running onStart, so messages are handled there; only message 3 is
		// acted on, forwarding 11 to ReportEmergencyActivity's handler when one exists.
		this.handler = new Handler(){		
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 3){
					if(ReportEmergencyActivity.handler != null){
						ReportEmergencyActivity.handler.sendEmptyMessage(11);
					}
				}
				super.handleMessage(msg);
			}
		};
		this.initSensir();
		this.handler.sendEmptyMessage(3);
		new Thread(){
			public void run() {
				// time counts passes of the loop below, each sleeping about 200 ms, so the limit
				// of 150 gives roughly 150 x 200 ms = 30 seconds of sound.
				int time= 0;
				if (!Constants.isOffline){
					// wait until the main screen is entered or the service stops
					while (true){
						if (BusinessMainActivity.isEnter){
							break;
						}else {
							if (!isRunnig){
								break;
							}
							try {
								sleep(500);
							}catch (InterruptedException e){
								e.printStackTrace();
							}
						}
					}
				}
				// Play also runs when the wait ended because isRunnig went false; the loop below
				// then breaks on its first pass and the player is released.
				try {
					Play();
				}catch (Exception ignored){
				}
				while (true) {
					time ++;
					if (isRunnig){
						if (!Constants.isOffline){
							// Online, an empty emergency list ends the sound before the time
							// limit.
							if (BusinessLoginActivity.emergencies.size() <= 0){
								isRunnig = false;
								break;
							}else {
								try {
									sleep(200);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								if (JNIMsgProxy.flag.equals("ReportEmergencyActivity")){
									ReceiverEmergencyService.this.handler.sendEmptyMessage(1);
								}
							}
						}else {
							try {
								sleep(200);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}else {
						break;
					}
					// Clearing the vibrate service's running flag lets a later onStart start
					// vibration again through the isVibrateServiceRunning check.
					if (time >= 150){
						isRunnig = false;
						MyLog.write("ReceiveremergencyService 374","isVibrateServiceRunning=false");
						com.zallania.jalsatec.service.VibrateService.isVibrateServiceRunning = false;
						break;
					}
				}

				// The player is stopped and released here as well as in onDestroy, each path
				// nulling the field; the stopSelf that follows leads to onDestroy, which restores
				// the volume.
				if(mediaPlayer != null){
	 				try{
						mediaPlayer.stop();
					}catch (Exception e){
					}
					try{
						mediaPlayer.release();
					}catch (Exception e){
						e.printStackTrace();
					}
					mediaPlayer = null;
				}
 				
				stopSelf();
				super.run();
				
			}
					
		}.start();
		super.onStart(intent, startId);
	}
	
	
	/**
	 * Clearing isRunnig ends the worker loops and the completion restarts; the volume saved in
	 * onStart is restored only when none of the other alert sound services is playing, so their
	 * sound stays at full volume.
	 */
	@Override
	public void onDestroy() {
		this.isRunnig=false;
		if(audioManager!=null)audioManager.abandonAudioFocus(focusChangeListener);
		try{
			if(audioManager!=null && ! AlertSoundService.isAlertSoundPlaying
					&& !MessageSoundService.isMessageSoundPlaying
					&& !BusinessMainActivity.isSirenOn && !PanicAoundService.isPanicSoundPalying 
					&& !PlayReleaseSoundService.isPlaying)
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Constants.sysVolum, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		}catch(Exception e){

		}
		if(mediaPlayer != null){
	 		try{
				mediaPlayer.stop();
			}catch (Exception e){
			}
			try{
				mediaPlayer.release();
			}catch (Exception e){
				e.printStackTrace();
			}
			mediaPlayer = null;
		}
		super.onDestroy();
	}


	
	/**
	 * Returns null, so the service can only be started, not bound.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
    /**
     * Logs each media button broadcast it gets and, for the five key codes checked, the matching
     * key name; the codes are distinct, so at most one name is logged per event.
     */
    private class MediaButtonReceiver  extends BroadcastReceiver
    {
    	String TAG = "MediaButtonReceiver";
        public MediaButtonReceiver() 
        { 
        } 

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction(); 
			KeyEvent keyevent = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT); 
			Log.i(TAG, "Action ---->" + action + "  KeyEvent----->" + keyevent.toString());
			if(Intent.ACTION_MEDIA_BUTTON.equals(action))
			{
				int keyCode = keyevent.getKeyCode(); 
				keyevent.getAction(); 
				keyevent.getEventTime(); 
				StringBuilder sb = new StringBuilder(); 
				if (87 == keyCode)  { 
					sb.append("KEYCODE_MEDIA_NEXT");
				}
				if (85 == keyCode)   { 
					sb .append("KEYCODE_MEDIA_PLAY_PAUSE");
				}
				if (79 == keyCode)   { 
					sb.append("KEYCODE_HEADSETHOOK");
				}
				if (88 == keyCode)  { 
					sb.append("KEYCODE_MEDIA_PREVIOUS");
				}
				if (86 == keyCode){ 
					sb.append("KEYCODE_MEDIA_STOP");
				}
				Log.i(TAG, sb.toString());
			}
		}    
    }
}
