/*
 * Plays release_sound once at full media volume and stops itself when the sound finishes. It uses
 * the same foreground notification, volume saving, audio-focus and static-flag protocol as
 * PanicAoundService, and the two services read each other's flags. After playback starts it checks
 * whether the app process is behind other apps. If so, and the intent is not marked isOffline, it
 * launches AlphaActivity. onDestroy releases the player and restores Constants.sysVolum only when
 * no other sound source's flag is set.
 */
package com.zallania.jalsatec.service;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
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
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;

import com.zallania.android.mobile_emergency.app.activity.AlphaActivity;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.service.ReceiverEmergencyService;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.MeActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.log.MyLog;

import java.util.List;

public class PlayReleaseSoundService extends Service {
	MediaPlayer mediaPlayer;
	/**
	 * Static playing flag read by the other sound services. It is set in onStart, and cleared both
	 * on completion and in onDestroy.
	 */
	public static boolean isPlaying=false;
	AudioManager audioManager;
	OnAudioFocusChangeListener focusChangeListener;
	public static android.os.Handler handler;
	public static boolean isNoSoundAlert=false;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	/**
	 * Builds the same notification as the panic service, on the same channel and id 2. Because it
	 * uses API 26 channel calls, it is only reached from the SDK >= O branch of onStart.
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
				notificationManager.deleteNotificationChannel("channel_1");
				notificationManager.deleteNotificationChannel("channel_forground");
			} catch (Exception e) {
			}
			mChannel.setShowBadge(false);
			// The silent channel and builder leave release_sound as the only audio.
			mChannel.setSound(null, null);
			notificationManager.createNotificationChannel(mChannel);
			Notification.Builder builder = new Notification.Builder(getApplicationContext(), ChannelID);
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
    		// NO_CLEAR keeps the notification from being swiped away, and FOREGROUND_SERVICE marks
    		// it as tied to this service.
    		notification.flags |= Notification.FLAG_AUTO_CANCEL;
    		notification.flags |= Notification.FLAG_NO_CLEAR;
    		notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
            //2、将Notification 和 Activity 绑定在前台服务中
    		startForeground(2,notification);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		boolean isStartForegroundService=false;
		if(intent!=null){
			isStartForegroundService=intent.getBooleanExtra("isStartForegroundService",false);
		}
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			if(isStartForegroundService){
				startForgroundService();
			}
		}
		// With a null intent the service can still go foreground, but the only extra that asks for
		// it comes from the intent, so in practice nothing plays and the service keeps running
		// until it is stopped.
		if(intent==null){
			return;
		}
		audioManager=(AudioManager) getSystemService(Context.AUDIO_SERVICE);
		try{
			// The current level is saved only if no other listed source is playing, so an earlier
			// raised level is not saved as the user's level.
			if(audioManager!=null&&!AlertSoundService.isAlertSoundPlaying
					&&!ReceiverEmergencyService.isRunnig && !BusinessMainActivity.isSirenOn && !PanicAoundService.isPanicSoundPalying && !MessageSoundService.isMessageSoundPlaying)
				Constants.sysVolum=audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);//记录当前系统音量
		}catch (Exception e){
		}
		// Raises the media stream to its maximum if it is below; for example 4 out of 15 becomes
		// 15, with 4 kept in Constants.sysVolum.
		if(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)<audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)){
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
					AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		}
		isPlaying=true;
		// The listener is created once and reused, so onDestroy abandons the same request; it
		// ignores focus loss.
		if(focusChangeListener==null)
		focusChangeListener = new OnAudioFocusChangeListener() {
			@Override
			public void onAudioFocusChange(int focusChange) {
			}
		};
		int result = audioManager.requestAudioFocus(focusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		if (result == audioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			ComponentName mComponentName = new ComponentName(getPackageName(), MediaButtonReceiver.class.getName());

			audioManager.unregisterMediaButtonEventReceiver(mComponentName);
		}
		// A player from an earlier start is released before a new one replaces the field.
		if(mediaPlayer!=null){
			mediaPlayer.release();
		}
		mediaPlayer = MediaPlayer.create(PlayReleaseSoundService.this, R.raw.release_sound);
		// Without looping, completion fires once. Its handler clears isPlaying and calls stopSelf,
		// which leads to onDestroy and the volume restore.
		mediaPlayer.setLooping(false);
		mediaPlayer.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				isPlaying=false;
				{
					stopSelf();
				}
			}
		});
		mediaPlayer.start();

		// True when isBackgroundRunning judges the app to be behind other apps; see that method.
		boolean isOnForeground=isBackgroundRunning();

		// Defaults to false when the extra is absent, so AlphaActivity is launched unless the
		// caller sets isOffline.
		boolean isOffline=intent.getBooleanExtra("isOffline",false);
		if(isOnForeground&&!isOffline){
			Log.i("appdebug","start screen1");
			Constants.isStop = false;
			Intent Emergency = new Intent(PlayReleaseSoundService.this, AlphaActivity.class);
			Emergency.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Log.i("appdebug", "start screen1-1");
			startActivity(Emergency);
			Log.i("appdebug", "start screen1-2");
		}
		super.onStart(intent, startId);
	}
	/**
	 * Looks for the running process whose name equals the package name. A non-foreground
	 * importance returns true. A foreground process is passed to
	 * isApplicationBroughtToBackground2. No match, or any exception, returns false.
	 */
	public boolean isBackgroundRunning() {
        try {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

            for (RunningAppProcessInfo process : am.getRunningAppProcesses()) {
                if (process.processName.equals(getPackageName())) {
                    if (process.importance != RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        return true;
                    } else {
                        if (isApplicationBroughtToBackground2()) {
                            MyLog.write("appdebug", "revoralertservise isback=true");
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
	 * Looks at the single most recent task. It returns false if that task's top activity belongs
	 * to this package, and true otherwise, including when the task list is null.
	 */
	public boolean isApplicationBroughtToBackground2() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        List<RunningTaskInfo> tasks = am.getRunningTasks(1);

        if (tasks != null) {

            boolean allFlag = false;

            for (int i = 0; i < tasks.size(); i++) {
                if (tasks.get(i).topActivity.getPackageName().equals(getPackageName())) {
                    allFlag = true;
                    break;
                }
            }


            if (allFlag) {
                return false;
            } else {
                return true;
            }
        }
        return true;
    }
	@Override
	public void onDestroy() {
		// Removes the foreground notification together with the foreground state.
		stopForeground(true);
		try{
			isPlaying=false;
			if(mediaPlayer!=null){
				mediaPlayer.stop();
				mediaPlayer.release();
			}
		}catch (Exception e){
		}
		try{
			// Restores the saved level only if none of the other listed sources is playing. This
			// service's own flag is not part of the check, and it was cleared just above.
			if(audioManager!=null&&!AlertSoundService.isAlertSoundPlaying
					&&!ReceiverEmergencyService.isRunnig && !BusinessMainActivity.isSirenOn && !PanicAoundService.isPanicSoundPalying && !MessageSoundService.isMessageSoundPlaying)
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Constants.sysVolum,AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);//恢复系统音量
		}catch (Exception e){
		}
		if(audioManager!=null&&focusChangeListener!=null){
			audioManager.abandonAudioFocus(focusChangeListener);
		}
		super.onDestroy();
	}
	/**
	 * Only logs the media key code; its class name is used for the unregister call in onStart.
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

}
