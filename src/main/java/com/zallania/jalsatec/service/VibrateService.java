/*
 * Runs a repeating vibration as an Android service, optionally moved to the foreground on Android
 * O and later, and stops itself after about 30 seconds or when stopped from outside. onStart reads
 * the "type" extra, may arm the flashlight timer message through MsgManager, starts the vibration,
 * then creates the static handler and a watcher thread; the thread posts message 1 to that
 * handler, which calls stopSelf. onDestroy undoes this: it clears the handler, stops the
 * flashlight timer, sends message 14 to NoticeGroupsActivity and cancels the vibrator if one was
 * obtained. The static isVibrateServiceRunning flag is shared by onStart, the watcher thread, the
 * handler and onDestroy.
 */
package com.zallania.jalsatec.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;

import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.MeActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.noticegroup.RecordVideoActivity;
import com.zallania.jalsatec.activity.noticegroup.TakePicActivity;
import com.zallania.jalsatec.handler.task.MsgManager;
import com.zallania.jalsatec.handler.task.MsgUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.log.MyLog;

public class VibrateService extends Service {

	/**
	 * Obtained in initVibrate; onDestroy cancels it only when it was set.
	 */
	Vibrator vib;
	
	/**
	 * Set true in onStart and false in onDestroy when a vibrator exists; the watcher thread loops
	 * while it is true, and the handler stops the service only while it is true.
	 */
	public static boolean isVibrateServiceRunning=false;
	/**
	 * Static so code outside the service can reach it; recreated on each onStart and nulled in
	 * onDestroy, so a watcher thread that finishes after destruction finds no handler and sends
	 * nothing.
	 */
	public static Handler handler;
	
	/**
	 * Selects the vibration pattern, read from the start intent's "type" extra with 1 as default;
	 * a null intent keeps the value from the previous start.
	 */
	int type=0;
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only started.
		return null;
	}

	public void onDestroy() {
		MyLog.write("VibrateService", "onDestroy1");
		// Removes the foreground notification posted by startForgroundService, if there is one.
		stopForeground(true);
		handler=null;
		MsgManager.stopTimerTaskMsg(MsgUtil.start_flashlight);
		if(NoticeGroupsActivity.handler!=null){
			NoticeGroupsActivity.handler.sendEmptyMessage(14);
		}
		if(vib!=null){
			isVibrateServiceRunning=false;
			vib.cancel();
		}
		super.onDestroy();
	}


	public void startForgroundService(){
		Intent notificationIntent=null;
		PendingIntent pendingIntent=null;
		if(Constants.mContext!=null){
			try{
				// Defaults to reopening the current activity's class; MeActivity,
				// NoticeGroupsActivity and BusinessMainActivity are sent to MainActivity with
				// isStartMain set instead.
				notificationIntent = new Intent(Constants.mContext, Constants.mContext.getClass());
				if (Constants.mContext != null&&(Constants.mContext instanceof MeActivity|| Constants.mContext instanceof NoticeGroupsActivity || Constants.mContext instanceof BusinessMainActivity)) {
					notificationIntent = new Intent(Constants.mContext, MainActivity.class);
					notificationIntent.putExtra("isStartMain", true);
				}
				notificationIntent.putExtra("flag",1);
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// With request code 0 and FLAG_UPDATE_CURRENT, a matching pending intent keeps its
				// identity and only gets the new extras.
				pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);
			}catch (Exception e){
				MyLog.write("lujingang", "AlertSoundService PendingIntent null error="+e.toString());
				e.printStackTrace();
				pendingIntent=null;
			}
		}else{
			pendingIntent=null;
			MyLog.write("lujingang", "AlertSoundService context isnull");
		}
		String str = getResources().getString(R.string.login_str2);
		long when = System.currentTimeMillis();
		String CHANNEL_ID = "channel_forground2";
		NotificationChannel channel;
		channel = new NotificationChannel(CHANNEL_ID, "JalsaTec", NotificationManager.IMPORTANCE_DEFAULT);
		NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		try{
			// Older channel ids are removed so only channel_forground2 remains; any failure here
			// is ignored.
			notificationManager.deleteNotificationChannel("channel_1");
			notificationManager.deleteNotificationChannel("channel_forground");
		}catch(Exception e){
		}
		channel.setShowBadge(false);
		// Null sound on the channel and on the builder keeps the notification silent while the
		// device vibrates.
		channel.setSound(null, null);
		notificationManager.createNotificationChannel(channel);
		Notification notification = new Notification();

		Notification.Builder builder = new Notification.Builder(getApplicationContext(), CHANNEL_ID);    //获取一个Notification构造器
		if (Build. VERSION. SDK_INT >= Build. VERSION_CODES. LOLLIPOP) {
			builder.setSmallIcon(R.drawable.emergency_logo_notice_bar_aphla);
		} else {
			builder.setSmallIcon(R.drawable.emergency_logo_notice_bar);
		}

		builder.setContentTitle(getResources().getString(com.baoyz.swipemenulistview.R.string.app_name));
		builder.setContentText(str); //设置上下文内容
		builder.setTicker(str);
		builder.setWhen(when); //设置创建时间
		if(pendingIntent!=null)
			builder.setContentIntent(pendingIntent); //设置PendingIntent
		builder.setSound(null);
		builder.setVibrate(null);
		notification = builder.build() ;
		notification.flags|=Notification.FLAG_AUTO_CANCEL;
		// FLAG_NO_CLEAR keeps the notification from being cleared while the service runs.
		notification.flags|=Notification.FLAG_NO_CLEAR;//设置为不可清除模式
		notification.flags|=Notification.FLAG_FOREGROUND_SERVICE;
		// Notification id 2 belongs to this foreground notification; stopForeground(true) in
		// onDestroy removes it.
		startForeground(2, notification);//开始前台服务

	}

	public void onStart(Intent intent, int startId) {
		boolean isStartForegroundService = false;
		if(intent!=null){
			isStartForegroundService = intent.getBooleanExtra("isStartForegroundService",false);
		}
		// Only on Android O and later, and only when the caller set isStartForegroundService,
		// since a service launched with startForegroundService must call startForeground soon
		// after starting.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O&&isStartForegroundService) {
			startForgroundService();
		}
		super.onStart(intent, startId);
		if(intent!=null){
			type=intent.getIntExtra("type",1);
		}
		MyLog.write("VibrateService", "type="+type+
				"Constants.sound_flash_type="+Constants.sound_flash_type+
				"MsgManager.start_flashlight_delay="+ MsgManager.start_flashlight_delay+
				(Constants.mContext==null));
		Log.i("lujingang", "Constants.sound_flash_type="+Constants.sound_flash_type);
		isVibrateServiceRunning=true;
		// The flashlight timer is armed with a 2000 ms delay only when sound_flash_type is 1 and
		// onLineMute is 0, and is not armed while TakePicActivity or RecordVideoActivity is the
		// current context.
		if(Constants.sound_flash_type==1&&Constants.onLineMute==0){
			if ((Constants.mContext != null&&(Constants.mContext instanceof TakePicActivity || Constants.mContext instanceof RecordVideoActivity))) {
				if(Constants.mContext==null){
					MsgManager.start_flashlight_delay=2000;
					MsgManager.stopTimerTaskMsg(MsgUtil.start_flashlight);
					MsgManager.startTimerTaskMsg(MsgUtil.start_flashlight);
				}
			}else{
				MsgManager.start_flashlight_delay=2000;
				MsgManager.stopTimerTaskMsg(MsgUtil.start_flashlight);
				MsgManager.startTimerTaskMsg(MsgUtil.start_flashlight);
			}

		}
		initVibrate(true);
		// Replaces any handler from an earlier start; message 1 from the watcher thread stops the
		// service only if it is still flagged running.
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what==1){
					if(isVibrateServiceRunning){
						stopSelf();
					}
				}

				super.handleMessage(msg);
			}
		};
		// stop the service after at most 30 seconds
		Thread thread=new Thread(){
			@Override
			public void run() {
				long timeStart = System.currentTimeMillis();
				// Checks every 500 ms, so the loop ends within about half a second of onDestroy
				// clearing the flag.
				while (isVibrateServiceRunning&&Math.abs(System.currentTimeMillis() - timeStart) <= 30 * 1000) {
					try {
						sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				MyLog.write("VibrateService", "onDestroy1 isVibrateServiceRunning="+ isVibrateServiceRunning);
				// Null once the service has been destroyed, in which case nothing is sent.
				if(handler!=null){
					handler.sendEmptyMessage(1);
				}

				super.run();
			}
		};
		thread.start();
	}
	
	public void initVibrate(boolean bl){
		
		// Types 1 and 2 build the same 120-entry pattern; in vibrate(pattern, repeat) even entries
		// are off times and odd entries on times, so the device pulses 150 ms on with 100 ms gaps.
		if(type==1){
			//连续震动
			long[] pattern = new long[120];
			for(int i=0;i<120;i++){
				if(i%2==0){
					pattern[i]=100;
				}else{
					pattern[i]=150;
				}
			}
			vib = (Vibrator)getSystemService(Service.VIBRATOR_SERVICE);
			vib.vibrate(pattern, 0);
		}else if(type==2){
			//连续震动
			long[] pattern = new long[120];
			for(int i=0;i<120;i++){
				if(i%2==0){
					pattern[i]=100;
				}else{
					pattern[i]=150;
				}
			}
			vib = (Vibrator)getSystemService(Service.VIBRATOR_SERVICE);
			vib.vibrate(pattern, 0);
		}else{
			// Any other type uses 60 entries of 500 ms, so the off and on phases both last half a
			// second.
			long[] pattern = new long[60];
			for(int i=0;i<60;i++){
				pattern[i]=500;
			}
			// repeat index 0: the pattern repeats until cancelled
			vib = (Vibrator)getSystemService(Service.VIBRATOR_SERVICE);
			vib.vibrate(pattern, 0);
		}
	}

}
