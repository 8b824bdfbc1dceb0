/*
 * Plays a looping alert tone for an incoming alert. Each start also launches the vibration
 * service, raises the music stream to its maximum and requests audio focus, and onDestroy undoes
 * all of these. onStart picks the raw sound resource from the "audioType" extra. It saves the
 * pre-alert music volume into Constants.sysVolum only when no other sound source is active. It
 * also installs a static handler through which other code can play a further tone (what 1) or stop
 * the service (what 2). On Android O and later, a start that carries "isStartForegroundService"
 * first puts the service in the foreground with a silent notification.
 */
package com.zallania.jalsatec.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.zallania.android.mobile_emergency.app.activity.AlphaActivity;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.catchexception.CrashApplication;
import com.zallania.android.mobile_emergency.app.service.ReceiverEmergencyService;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.MeActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.android.mobile_emergency.app.utils.ResourceUtil;
import com.zallania.log.MyLog;

public class AlertSoundService extends Service{

	/**
	 * The service is only started, never bound, so no binder is offered.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		
		return null;
	}
	
	MediaPlayer mediaPlayer;
	AudioManager audioManager;
	/**
	 * Public and static so other classes can check it; it is set when a tone starts and cleared in
	 * onDestroy, and it gates both volume saving and the handler's stop message.
	 */
	public static boolean isAlertSoundPlaying = false;
	/**
	 * True when the latest request asked for no sound (audioType "0").
	 */
	public static boolean isNoSoundAlert = false;
	/**
	 * Recreated on every onStart on the thread that runs onStart.
	 */
	public static Handler handler ;
	String alertId = "";
	/**
	 * Holds the first listener used for requestAudioFocus, so that onDestroy abandons focus with
	 * that same instance.
	 */
	AudioManager.OnAudioFocusChangeListener focusListener;
	/**
	 * Must run soon after a startForegroundService launch. Taps reopen the activity in
	 * Constants.mContext, or MainActivity with "isStartMain" when the current screen is
	 * MeActivity, NoticeGroupsActivity or BusinessMainActivity. With no context, the notification
	 * has no content intent.
	 */
	public void startForgroundService(){
		PendingIntent contentIntent = null;
		if(Constants.mContext!=null){
			try {
				Intent intent = new Intent(Constants.mContext, Constants.mContext.getClass());
				if(Constants.mContext!=null && (Constants.mContext instanceof MeActivity || Constants.mContext instanceof NoticeGroupsActivity || Constants.mContext instanceof BusinessMainActivity)){
					intent = new Intent(Constants.mContext, MainActivity.class);
					intent.putExtra("isStartMain", true);
				}
				intent.putExtra("flag", 1);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Request code 0 with FLAG_UPDATE_CURRENT makes each call replace the extras of
				// the earlier pending intent rather than create another.
				contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			} catch (Exception e) {
				MyLog.write("lujingang", "AlertSoundService PendingIntent null error="+e.toString());
				e.printStackTrace();
			}
		}else{
			MyLog.write("lujingang", "AlertSoundService context isnull");
		}
        
		
		String _text = getResources().getString(R.string.login_str2);
		long when = System.currentTimeMillis();
		String CHANNEL_ID = "channel_forground2";
		String channelName = "JalsaTec";
		// NotificationChannel exists only from API 26, and this method is only called on O and
		// later.
		NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
		NotificationManager mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		try {
			// Channels under the older IDs are removed so only this one remains; a failure here is
			// ignored.
			mNotifyManager.deleteNotificationChannel("channel_1");
			mNotifyManager.deleteNotificationChannel("channel_forground");
		}catch (Exception e){}
		notificationChannel.setShowBadge(false);
		// A soundless channel, together with setSound(null) and setVibrate(null) below, keeps the
		// notification from competing with the alert tone.
		notificationChannel.setSound(null,null);
		mNotifyManager.createNotificationChannel(notificationChannel);
		Notification notification = new Notification();
		Notification.Builder builder = new Notification.Builder(getApplicationContext(),CHANNEL_ID);
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			builder.setSmallIcon(R.drawable.emergency_logo_notice_bar_aphla);
		}else{
			builder.setSmallIcon(R.drawable.emergency_logo_notice_bar);
		}
		
		builder.setContentTitle(getResources().getString(R.string.app_name));
		builder.setContentText(_text);
		builder.setTicker(_text);
		builder.setWhen(when);
		if(contentIntent!=null){
			builder.setContentIntent(contentIntent);
		}
		builder.setSound(null);
		builder.setVibrate(null);
		notification = builder.build();
		notification.flags |= Notification.FLAG_AUTO_CANCEL;//自动删除当前通知
		notification.flags |= Notification.FLAG_NO_CLEAR;// 设置通知不可清除源头 
		notification.flags |= Notification.FLAG_FOREGROUND_SERVICE; 
    	
		// Notification ID 2; stopForeground(true) in onDestroy removes it.
		startForeground(2, notification);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.i("AlertSoundService", "a");
		boolean isGCM = false;
		boolean iStartForegroundService = false;
		if(intent!=null){
			 iStartForegroundService = intent.getBooleanExtra("isStartForegroundService",false);
		}
		// Runs before the null-intent check so that a foreground start still reaches
		// startForeground even when the service then stops at once.
		if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.O && iStartForegroundService){
        	startForgroundService();
        }
		// A null intent carries no alert, so there is nothing to play.
		if(intent == null){
			Log.i("AlertSoundService", "b");
			stopSelf();
			return ;
		}

		isGCM = intent.getBooleanExtra("isGCM", false);
		

		// Vibration starts only if it is not already running and disturb mode is off. From the
		// background on API 26+, it must go through startForegroundService with the flag so
		// VibrateService can enter the foreground itself.
		if(VibrateService.isVibrateServiceRunning == false)//不是震动中
		{
			if(!Constants.IS_DISTURB_MODEL){
				Intent vibrateIntent = new Intent(AlertSoundService.this,VibrateService.class);
				vibrateIntent.putExtra("type", 2);
				if(CrashApplication.isApplicationRunningBackground()&&android.os.Build.VERSION.SDK_INT >= 26){
					vibrateIntent.putExtra("isStartForegroundService",true);
					startForegroundService(vibrateIntent);
				}else{
					startService(vibrateIntent);
				}
			}
		}
		
		
		String audioType = intent.getStringExtra("audioType");
		MyLog.write("AlertSoundService", "c audioType:"+audioType);
		// Any value but "0", including null, takes the sound path.
		if(!"0".equals(audioType)){
			isNoSoundAlert = false;
			String[] names = getResources().getStringArray(R.array.alert_sound_in_app);
			int rawId = 0;
			try{
				 // For GCM alerts, "18" maps to names[9] and "9" to names[10]. Any other type of
				 // 10 or more maps to raw "alert" + (type - 9), e.g. type 12 → "alert3"; non-GCM
				 // alerts use only that last rule. A null or non-numeric audioType throws here and
				 // leaves rawId at 0.
				 int alertType = Integer.parseInt(audioType);
				 if(isGCM){
					 if(audioType!=null&audioType.equals("18")){
						 rawId = ResourceUtil.getRawId(AlertSoundService.this, names[9]);
					 }else if(audioType!=null&audioType.equals("9")){
						 rawId = ResourceUtil.getRawId(AlertSoundService.this, names[10]);
					 }else{
						 if(alertType>=10){
							 rawId = ResourceUtil.getRawId(AlertSoundService.this, "alert"+(alertType-9));
						 }
					 }
				 }else{
					 if(alertType>=10){
						 rawId = ResourceUtil.getRawId(AlertSoundService.this, "alert"+(alertType-9));
					 }
				 }
			}catch(Exception e){}
			// Fallback lookup: "18" maps to names[9]; any other type is used as an index into
			// names, e.g. "3" → names[3]. An index out of range or a parse failure leaves rawId at
			// 0.
			if(rawId == 0){
				try{
				 if(audioType!=null&audioType.equals("9")){
					 ResourceUtil.getRawId(AlertSoundService.this, names[10]);
				 }
				 if(audioType!=null&audioType.equals("18")){
					 rawId = ResourceUtil.getRawId(AlertSoundService.this, names[9]);
				 }else{
					 rawId = ResourceUtil.getRawId(AlertSoundService.this, names[Integer.parseInt(audioType)]);
				 }
				}catch(Exception e){}
			}
			MyLog.write("AlertSoundService", "rawId:"+rawId);
			audioManager=(AudioManager) getSystemService(Context.AUDIO_SERVICE);  
			try{
				// The volume to restore is saved only when no sound source, this one included, is
				// active. This way a second overlapping alert does not record the already raised
				// maximum.
				if(audioManager!=null && (PanicAoundService.isPanicSoundPalying == false) 
						&& ReceiverEmergencyService.isRunnig ==false
						&& BusinessMainActivity.isSirenOn == false
						&& isAlertSoundPlaying == false
						&& PlayReleaseSoundService.isPlaying == false && MessageSoundService.isMessageSoundPlaying == false){
					Constants.sysVolum = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);  
				} 
			}catch(Exception e){
				
			}
			isAlertSoundPlaying = true;
			//设置音量
			if(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) < audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)){
				// FLAG_REMOVE_SOUND_AND_VIBRATE suppresses the feedback sound and vibration of the
				// volume change itself.
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
			}
			AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {   
			      public void onAudioFocusChange(int focusChange) {  
			        //这里是监听音频焦点的改变   
			      }   
			    };  
			    if(focusListener == null){
			    	focusListener = audioFocusChangeListener;
			    }
			    int result = audioManager.requestAudioFocus(focusListener,   
			                                    //此处是设置音效使用，和上面一样   
			                                  AudioManager.STREAM_MUSIC,   
			                                  //一般采用AUDIOFOCUS_GAIN，如果是,如果是导航或者其他很短暂的操作 , 用AUDIOFOCUS_GAIN_TRANSIENT that means we'll only need sound focus for a short time   
			                                  AudioManager.AUDIOFOCUS_GAIN);     
			    // When focus is granted, the MediaButtonReceiver component is unregistered as a
			    // media button receiver.
			    if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {   
			        ComponentName mComponentName = new ComponentName(getPackageName(), MediaButtonReceiver.class.getName()); 
			        audioManager.unregisterMediaButtonEventReceiver(mComponentName); 
			      } 
		
				try{
					// The old player is detached from the field before stopping and releasing it.
					// A failed stop is ignored so that release still runs.
					if(mediaPlayer != null){
						MediaPlayer oldPlayer = mediaPlayer;
						mediaPlayer = null;
						try{
							oldPlayer.stop();
						}catch(Exception e){}
						oldPlayer.release();
					}
					// Without a resolved resource, GCM alerts fall back to the siren and others to
					// the escalation tone. If create returns null, setLooping throws and the catch
					// leaves the service running silently.
					if(rawId > 0){
						mediaPlayer = MediaPlayer.create(AlertSoundService.this, rawId);
					}else if(isGCM){
						mediaPlayer = MediaPlayer.create(AlertSoundService.this, R.raw.siren);
					}else{
						mediaPlayer = MediaPlayer.create(AlertSoundService.this, R.raw.alert_tones_escalation1);
					}
					// Loops until onDestroy stops the player.
					mediaPlayer.setLooping(true);
				    mediaPlayer.start();
				}catch(Exception e)
				{
					
				}
		}else{
			isNoSoundAlert = true;
		}
		
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				// what 1 resolves the tone only by index into names, with the siren as fallback,
				// and does not save the volume first.
				if(msg.what==1){
					Bundle bundle = msg.getData();
					String audioType = bundle.getString("audioType");
					Log.i("lujingang", "paly alert5 audioType="+audioType);
					if(!"0".equals(audioType)){
						isNoSoundAlert = false;
						String[] names = getResources().getStringArray(R.array.alert_sound_in_app);
						int rawId = 0;
						Log.i("lujingang", "paly alert6 ");
						try{
						 rawId = ResourceUtil.getRawId(AlertSoundService.this, names[Integer.parseInt(audioType)]);
						}catch(Exception e){}
						isAlertSoundPlaying = true;
						audioManager=(AudioManager) getSystemService(Context.AUDIO_SERVICE);  
						if(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) < audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)){
							audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
						}
						try {
							if (rawId > 0) {
								mediaPlayer = MediaPlayer.create(AlertSoundService.this, rawId);
							} else {
								mediaPlayer = MediaPlayer.create(AlertSoundService.this, R.raw.siren);
							}
							mediaPlayer.setLooping(true);
							mediaPlayer.start();
						} catch (Exception e) {

						}
					}
				}else if(msg.what==2){
					// what 2 stops the service only while a tone is flagged as playing.
					if(isAlertSoundPlaying){
						AlertSoundService.this.stopSelf();
					}
				}
				super.handleMessage(msg);
			}
			
		};
		// When the app is in the background, AlphaActivity is brought up in a new task, which a
		// service context requires, and Constants.isStop is cleared.
		if( CrashApplication.isApplicationRunningBackground()){
			Log.i("lujingang", "start screen1");
			Constants.isStop = false;
			Intent dialogIntent = new Intent(AlertSoundService.this,AlphaActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Log.i("lujingang", "start screen1-1");
			startActivity(dialogIntent);
			Log.i("lujingang", "start screen1-2");
		}
		alertId = "";
		if(intent!=null){
			try{
			alertId = intent.getStringExtra("alertId");
			Log.i("lujingang", "playSoundAlertId="+alertId);
			}catch(Exception e){
				
			}
		}
		// An alert whose ID is already in MainActivity.removedMessageSoundIDs stops the service
		// right away, and onDestroy then ends the sound and vibration.
		if(alertId !=null && !alertId.equals("")){
			Object object = MainActivity.removedMessageSoundIDs.get(alertId);
			if(object!=null){
				AlertSoundService.this.stopSelf();
			}
		}
		super.onStart(intent, startId);
	}
	@Override
	public void onDestroy() {
		// Removes the foreground notification posted with ID 2.
		stopForeground(true);
		MainActivity.revAlertEntity = null;
		// Stops vibration and also clears VibrateService's running flag directly.
		stopService(new Intent(AlertSoundService.this,VibrateService.class));
		MyLog.write("AlertSoundService", "isVibrateServiceRunning=false onDestroy");
		if(VibrateService.isVibrateServiceRunning)
		{
			VibrateService.isVibrateServiceRunning=false;
		}
		try{
			isAlertSoundPlaying = false;
			if(mediaPlayer != null)
			{
				mediaPlayer.stop();
		        mediaPlayer.release();
			}
		}catch(Exception e)
		{
			
		}
		
		//恢复音量
		try{
			// Restores the saved volume only when no other sound source is active. If this start
			// never took the sound path, audioManager is null and nothing is restored.
			if(audioManager!=null && (PanicAoundService.isPanicSoundPalying == false) 
					&& ReceiverEmergencyService.isRunnig ==false
					&& BusinessMainActivity.isSirenOn == false
					&& PlayReleaseSoundService.isPlaying == false && MessageSoundService.isMessageSoundPlaying == false)audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Constants.sysVolum,AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		}catch(Exception e){
			
		}
		
		if(audioManager !=null){
			AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {   
			      public void onAudioFocusChange(int focusChange) {  
			        //这里是监听音频焦点的改变   
			      }   
			    };  
			    // Uses the stored listener so the abandon matches the earlier request; the fresh
			    // instance is used only when none was stored.
			    audioManager.abandonAudioFocus(focusListener != null ? focusListener : audioFocusChangeListener);  
		    }    
		
		super.onDestroy();
	}
	
	/**
	 * Logs each media-button event and the name of the recognized media key, if any.
	 */
	private class MediaButtonReceiver extends BroadcastReceiver{  
	    String TAG = "MediaButtonReceiver";  
	    
        @Override
        public void onReceive(Context context, Intent intent) {
            String Action = intent.getAction();
            KeyEvent event = (KeyEvent)intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            Log.i(TAG, "Action ---->" + Action + "  KeyEvent----->" + event.toString());
            if(Intent.ACTION_MEDIA_BUTTON.equals(Action)){
                int keyCode = event.getKeyCode();    // 获取按键码
                
                event.getAction();
                event.getEventTime(); //获取事件时间
                StringBuilder sb = new StringBuilder();     
                if (KeyEvent.KEYCODE_MEDIA_NEXT == keyCode) {               
                sb.append( "KEYCODE_MEDIA_NEXT");       
                }   
                if (KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE == keyCode) {      
                sb.append("KEYCODE_MEDIA_PLAY_PAUSE" );    
                }   
                if (KeyEvent.KEYCODE_HEADSETHOOK == keyCode) {     
                 sb.append( "KEYCODE_HEADSETHOOK" );  
                 }   
                if (KeyEvent.KEYCODE_MEDIA_PREVIOUS == keyCode) {        
                 sb.append("KEYCODE_MEDIA_PREVIOUS" );  
                }   
                if (KeyEvent.KEYCODE_MEDIA_STOP == keyCode) {         
                sb.append( "KEYCODE_MEDIA_STOP" );    
                }
                Log.i(TAG, sb.toString());
            }

        }
	}  
}
