/*
 * Plays a looping panic sound at full media volume while any list in MainActivity.panicMaps holds
 * entries. onStart may first promote the service to the foreground, then checks panicMaps and
 * stops at once if all lists are empty. Otherwise it starts VibrateService, saves the user's media
 * volume into Constants.sysVolum, raises the volume to maximum, takes audio focus, plays the
 * sound, checks panicMaps again after 2000 ms, and may bring AlphaActivity up. onDestroy undoes
 * this, restoring the saved volume only when none of the other sound sources' static flags is set,
 * so whichever source stops last puts the volume back.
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
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.media.MediaPlayer;
import android.os.Build;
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
import com.zallania.log.MyLog;

public class PanicAoundService extends Service {
	AudioManager audioManager;
	MediaPlayer mediaPlayer;
	OnAudioFocusChangeListener focusChangeListener;
	Handler handler;
	/**
	 * Read by the other sound services to decide whether to save or restore the media volume; set
	 * true in onStart after the save check and false first thing in onDestroy.
	 */
	public static boolean isPanicSoundPalying=false;
	/**
	 * Taken from the start intent; if it is found in MainActivity.removedMessageSoundIDs, onStart
	 * ends by stopping the service.
	 */
	String panicId;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * The notification opens the activity in Constants.mContext, but MeActivity,
	 * NoticeGroupsActivity and BusinessMainActivity are sent to MainActivity with isStartMain set.
	 * If mContext is null or building the intent throws, the notification is shown without a tap
	 * action. NotificationChannel needs API 26, so this is only called from the SDK >= O branch of
	 * onStart.
	 */
	public void startForgroundService() {
		PendingIntent retpi = null;
		if(Constants.mContext!=null){
			try{
				Intent intent= new Intent(Constants.mContext, Constants.mContext.getClass());
				if (Constants.mContext!=null&&(Constants.mContext instanceof MeActivity
						||Constants.mContext instanceof NoticeGroupsActivity
						||Constants.mContext instanceof BusinessMainActivity)) {
					intent= new Intent(Constants.mContext, MainActivity.class);
					intent.putExtra("isStartMain", true);
				}
				intent.putExtra("flag", 1);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				retpi = PendingIntent.getActivity(getApplicationContext(), 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
			}catch (Exception e){
				MyLog.write("appdebug", "AlertSoundService PendingIntent null error=" + e.toString());
				e.printStackTrace();
			}
		}else {
			MyLog.write("appdebug", "AlertSoundService context isnull");
		}
		String s = getResources().getString(R.string.login_str2);

		long when = System.currentTimeMillis();
		//创建notification
		Notification notification = new Notification();
		NotificationManager notificationManager;
		String channelName = "JalsaTec";
		String ChannelID = "channel_forground2";
		NotificationChannel mChannel = new NotificationChannel("channel_forground2", channelName, NotificationManager.IMPORTANCE_DEFAULT);
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		try {
			// Removes two older channel ids before creating the current one; any failure is
			// ignored.
			notificationManager.deleteNotificationChannel("channel_1");
			notificationManager.deleteNotificationChannel("channel_forground");
		}catch (Exception e){
		}
		mChannel.setShowBadge(false);
		// The channel and the builder both drop sound and vibration, so the panic audio comes only
		// from the MediaPlayer.
		mChannel.setSound(null,null);
		notificationManager.createNotificationChannel(mChannel);
		Notification.Builder builder = new Notification.Builder(getApplicationContext(),ChannelID);
		builder.setSmallIcon(Build.VERSION.SDK_INT >= 21 ? R.drawable.emergency_logo_notice_bar_aphla : R.drawable.emergency_logo_notice_bar);
		builder.setContentTitle(getResources().getString(com.baoyz.swipemenulistview.R.string.app_name));
		builder.setContentText(s);
		builder.setTicker(s);//第一次接受通知时顶部显示的文字信息
		builder.setWhen(when);
		if(retpi != null){
			builder.setContentIntent(retpi);
		}
		builder.setSound(null);
		builder.setVibrate(null);
		notification = builder.build();
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.flags |= Notification.FLAG_NO_CLEAR;
		// Notification id 2 and channel channel_forground2 are the same ones
		// PlayReleaseSoundService uses.
		notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
		//2、将Notification 和 Activity 绑定在前台服务中
		startForeground(2, notification);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		boolean isStartForegroundService=false;
		if(intent!=null){
			isStartForegroundService=intent.getBooleanExtra("isStartForegroundService",false);
		}
		// A service started with startForegroundService must call startForeground soon, so callers
		// on O and later set this extra.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			if(isStartForegroundService){
				startForgroundService();
			}
		}
		super.onStart(intent, startId);
		boolean hasPanic=false;
		// hasPanic is true as soon as one list is non-empty. For example, {"a": [], "b": [x]}
		// gives true, while an empty map or all-empty lists give false and the service stops
		// before touching volume or sound.
		for(String crisisKey:MainActivity.panicMaps.keySet()) {
			if(MainActivity.panicMaps.get(crisisKey).size()!=0){
				hasPanic=true;
				break;
			}
		}
		MyLog.write("PanicAoundService","hasPanic="+hasPanic);
		if(!hasPanic){
			stopSelf();
			return;
		}

		// VibrateService is skipped if it is already running or disturb mode is on. From the
		// background on O and later it is started as a foreground service and given the same extra
		// this service reads.
		if(!(VibrateService.isVibrateServiceRunning) && !Constants.IS_DISTURB_MODEL) {
			Intent i=new Intent(this,VibrateService.class).putExtra("type", 1);
			if(CrashApplication.isApplicationRunningBackground()&&Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
				i.putExtra("isStartForegroundService",true);
				startForegroundService(i);
			}else{
				startService(i);
			}
		}
		audioManager=(AudioManager) getSystemService(Context.AUDIO_SERVICE);
		try{
			// The volume is saved only when no other sound service and no earlier start of this
			// one is playing, so Constants.sysVolum keeps the user's level rather than one already
			// raised. onDestroy restores it when no other sound service is playing.
			if(audioManager!=null&&!AlertSoundService.isAlertSoundPlaying&&!isPanicSoundPalying
					&&!ReceiverEmergencyService.isRunnig && !BusinessMainActivity.isSirenOn && !PlayReleaseSoundService.isPlaying && !MessageSoundService.isMessageSoundPlaying)
				Constants.sysVolum=audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);//记录当前系统音量
		}catch (Exception e){
		}
		// Set after the save above, so on a second start the check sees this service already
		// playing and keeps the first saved level.
		isPanicSoundPalying=true;
		// For example, a volume of 7 out of a maximum of 15 is raised to 15, while 7 stays in
		// Constants.sysVolum. FLAG_REMOVE_SOUND_AND_VIBRATE suppresses the feedback beep.
		if(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)<audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)){
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
					AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		}
		// The listener is kept across starts so that onDestroy abandons the same focus request. It
		// ignores focus changes, so losing focus does not pause the loop.
		if(focusChangeListener==null)
		focusChangeListener = new OnAudioFocusChangeListener() {
			@Override
			public void onAudioFocusChange(int focusChange) {
			}
		};
		int result = audioManager.requestAudioFocus(focusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		// Only when focus is granted is the nested MediaButtonReceiver component unregistered.
		if (result == audioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			ComponentName mComponentName = new ComponentName(getPackageName(), MediaButtonReceiver.class.getName());

			audioManager.unregisterMediaButtonEventReceiver(mComponentName);
		}
		// Reset on every start. getStringExtra can return null, which the check at the end of
		// onStart handles.
		panicId="";
		if(intent!=null){
			try {
				panicId=intent.getStringExtra("panicId");
				Log.i("appdebug","playSoundPanicId="+panicId);
			} catch (Exception e) {
			}
		}
		try{
			// If create fails (it can return null), the exception is swallowed and the service
			// keeps running without sound. A player of an earlier start is stopped and released
			// first, so only one loop plays and onDestroy stops it.
			if(mediaPlayer!=null){
				mediaPlayer.stop();
				mediaPlayer.release();
			}
			mediaPlayer = MediaPlayer.create(this, R.raw.panic);
			mediaPlayer.setLooping(true);
			mediaPlayer.start();
		}catch (Exception e){
		}
		// Re-check after a delay whether any panic is still active
		handler = new Handler(){
			// Only message 1 triggers the recheck, and it runs once per start with no repeat. A
			// new handler is made on every start, and each one posts its own check.
			@Override
			public void handleMessage(Message msg) {
				if(msg.what==1){
					boolean hasPanic = false;
					for (String crisisKey : MainActivity.panicMaps.keySet()) {
						if (MainActivity.panicMaps.get(crisisKey).size() != 0) {
							hasPanic = true;
							break;
						}
					}
					MyLog.write("PanicAoundService", "hasPanic2=" + hasPanic);
					if (!hasPanic) {
						PanicAoundService.this.stopSelf();
						return;
					}
				}

				super.handleMessage(msg);
			}
		};
		handler.sendEmptyMessageDelayed(1,2000);
		// Only when the app is in the background is AlphaActivity launched. NEW_TASK is needed to
		// start an activity from a service context, and Constants.isStop is cleared first.
		if(CrashApplication.isApplicationRunningBackground()){
			Log.i("appdebug","start screen1");
					Constants.isStop = false;
					Intent Emergency = new Intent(this, AlphaActivity.class);
					Emergency.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Log.i("appdebug","start screen1-1");
					startActivity(Emergency);
					Log.i("appdebug","start screen1-2");
		}
		// This runs after playback has begun, so a panic that was already removed plays briefly
		// until stopSelf leads to onDestroy.
		if(panicId!=null&&!panicId.equals("")){
			if(MainActivity.removedMessageSoundIDs.get(panicId)!=null){
				stopSelf();
				return;
			}
		}
	}
	/**
	 * Only logs the media key it receives; its class name is used to build the component
	 * unregistered above.
	 */
	private class MediaButtonReceiver extends BroadcastReceiver {

        String TAG = "MediaButtonReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT); //获取封装在Intent中的KeyEvent
            Log.i(TAG, "Action ---->" + action + "  KeyEvent----->" + keyEvent.toString());
            if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
                int keycode = keyEvent.getKeyCode();
                int keyAction = keyEvent.getAction();
                long downtime = keyEvent.getEventTime(); //获取按键时间
                StringBuilder sb = new StringBuilder();
                switch (keycode) {
                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                        sb.append("KEYCODE_MEDIA_NEXT");
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        sb.append("KEYCODE_MEDIA_PLAY_PAUSE");
                        break;
                    case KeyEvent.KEYCODE_HEADSETHOOK:
                        sb.append("KEYCODE_HEADSETHOOK");
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        sb.append("KEYCODE_MEDIA_PREVIOUS");
                        break;
                    case KeyEvent.KEYCODE_MEDIA_STOP:
                        sb.append("KEYCODE_MEDIA_STOP");
                        break;
                    default:
                        break;
                }
                Log.i(TAG, sb.toString());
            }
        }
    }
	/**
	 * isPanicSoundPalying is cleared before the volume check, so this service's own flag never
	 * blocks the restore. For example, if AlertSoundService is still playing, the volume stays at
	 * maximum and is left for that service to restore.
	 */
	@Override
	public void onDestroy() {
		stopForeground(true);
		isPanicSoundPalying=false;
		// Clears VibrateService's static flag before stopping it, so a later start sees it as not
		// running.
		if((VibrateService.isVibrateServiceRunning)){
			VibrateService.isVibrateServiceRunning=false;
			stopService(new Intent(PanicAoundService.this,VibrateService.class));
		}
		try{
			if(mediaPlayer!=null){
				mediaPlayer.stop();
				mediaPlayer.release();
			}
		}catch (Exception e){
		}
		try{
			if(audioManager!=null&&!AlertSoundService.isAlertSoundPlaying
					&&!ReceiverEmergencyService.isRunnig && !BusinessMainActivity.isSirenOn && !PlayReleaseSoundService.isPlaying && !MessageSoundService.isMessageSoundPlaying)
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Constants.sysVolum,AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);//恢复系统音量
		}catch (Exception e){
		}
		if(audioManager!=null&&focusChangeListener!=null){
			audioManager.abandonAudioFocus(focusChangeListener);
		}
		super.onDestroy();
	}
}
