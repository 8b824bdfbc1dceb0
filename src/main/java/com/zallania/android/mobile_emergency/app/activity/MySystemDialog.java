/*
 * Shows queued offline emergency messages as a modal alert on an invisible, screen-on activity,
 * always displaying the newest entry of MyMessagingService.emergancyOfflineInfos and removing
 * entries as the user acknowledges them. onCreate reads that entry, shows the dialog, installs the
 * static handler and, when the app is in the background or the screen is off or locked, posts a
 * notification. The isOnStop flag, mirrored into Constants.isStop and Constants.isActivityOnStop,
 * records whether the activity is in the foreground. The handler uses it to choose between
 * refreshing the dialog in place and relaunching the activity. Setting handler back to null marks
 * that no live instance should receive messages.
 */
package com.zallania.android.mobile_emergency.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import badger.BadgeUtil;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.service.ReceiverEmergencyService;
import com.zallania.jalsatec.headsup.HeadsUp;
import com.zallania.jalsatec.headsup.HeadsUpManager;
import com.zallania.jalsatec.safe2speakup_fcm.MyMessagingService;
import com.zallania.jalsatec.service.AlertSoundService;
import com.zallania.jalsatec.service.BackGroundService;
import com.zallania.jalsatec.service.PlayReleaseSoundService;
import com.zallania.jalsatec.service.VibrateService;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.log.MyLog;

import java.util.Arrays;
import java.util.List;

public class MySystemDialog extends Activity{
	/**
	 * Static so other code can post to the current instance; it is assigned in initVarilad and
	 * nulled on every finish path, so senders must check it for null.
	 */
	public static Handler handler;
	AlertDialog.Builder alertBuilder;
	AlertDialog alertDialog;
	/**
	 * False from onCreate, onResume or onRestart until onStop, and set true again before each
	 * finish; the handler reads it to tell whether the dialog is visible.
	 */
	boolean isOnStop=true;
	/**
	 * Set when onCreate finds no message. onCreate returns before the dialog and handler exist, so
	 * onResume performs the finish instead.
	 */
	boolean isNeedFinish=false;
	@Override
	public void onBackPressed() {
		// Back ends the activity, so the receiving service's running flag and the static handler
		// are cleared to keep messages from reaching a finished instance.
		ReceiverEmergencyService.isRunnig=false;
		handler=null;
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		Constants.isActivityOnStop=false;
		MyLog.write("MySystemDialog", "onResume isNeedFinish="+isNeedFinish);
		isOnStop=false;
		super.onResume();
		// Deferred finish for the empty-queue case from onCreate; resetting isOnStop and handler
		// matches the other finish paths.
		if(isNeedFinish) {
			isNeedFinish=false;
			isOnStop=true;
			handler=null;
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MyLog.write("jdoe","rev offline MySystemDialog onCreate");
		isOnStop=false;
		super.onCreate(savedInstanceState);
		Constants.isStop=false;
		// Invisible window that keeps the screen on while the dialog is shown
		Window window = getWindow();
		// Assigning flags replaces every existing window flag instead of adding one; alpha 0 hides
		// the activity window so only the dialog is seen.
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		layoutParams.alpha = 0.0f;
		window.setAttributes(layoutParams);
		setTheme(R.style.Transparent);
		setContentView(R.layout.my_system_dialog);
		String strText="";
		try {
			// The newest message is the last element; a null or empty list leaves strText as "".
			if(MyMessagingService.emergancyOfflineInfos!=null&&MyMessagingService.emergancyOfflineInfos.size()>0) {
				strText=MyMessagingService.emergancyOfflineInfos.get(MyMessagingService.emergancyOfflineInfos.size()-1);
			}
			// Returning here skips showDialog, initVarilad and initNotification; the same check
			// after the catch covers a read that threw before strText changed.
			if(strText.equals("")){
				isNeedFinish=true;
				return;
			}
		}catch(Exception e){

		}
		if(strText.equals("")){
			isNeedFinish=true;
			return;
		}
		// The dialog is shown before the handler exists, and the handler's refresh path calls
		// showDialog again.
		showDialog(strText);
		initVarilad();
		initNotification(strText);
	}
	/**
	 * Compares the launcher package name reported by BadgeUtil against a fixed list; a null or
	 * empty name gives false.
	 */
	public boolean isMIUI() {
		new BadgeUtil();
		String launcherName = BadgeUtil.getLauncherName(this.getApplicationContext());
		List<String> miuiLaunchers = Arrays.asList("com.miui.miuilite", "com.miui.home", "com.miui.miuihome", "com.miui.miuihome2", "com.miui.mihome", "com.miui.mihome2");
		return !TextUtils.isEmpty(launcherName) && miuiLaunchers.contains(launcherName);
	}
	@SuppressLint("NewApi")
	public void initNotification(String title) {
		try {
			// Screen and keyguard state are stored in Constants before deciding whether to notify;
			// if a lookup throws, the previous value stays.
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			Constants.isScreenOn = pm.isScreenOn();
		}catch (Exception e){

		}
		try {
			KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
			if (km.inKeyguardRestrictedInputMode()) {
				Log.i("jdoe", "ACTION_SCREEN has locked");
				Constants.isScreenLocaked = true;
			} else {
				Log.i("jdoe", "ACTION_SCREEN no locked");
				Constants.isScreenLocaked = false;
			}
		}catch(Exception e){

		}
		// Notifies only when the app is in the background while logged in, or the screen is off or
		// locked; otherwise the visible dialog is enough.
		if ((BackGroundService.isBackGround&&Constants.isLogin)||!Constants.isScreenOn||Constants.isScreenLocaked) {
			MyLog.write("GCMOffline", "show notification getApplicationContext=" + getApplicationContext().getPackageName());
			Message msg;
			try {
				// A message with what=7, the text under "info" and type=3 hands the notification
				// to BackGroundService when its handler exists; only otherwise is it built here.
				msg=new Message();
				msg.what=7;
				msg.getData().putString("info", title);
				msg.getData().putInt("type", 3);
				if(BackGroundService.backgroundHandler!=null){
					BackGroundService.backgroundHandler.sendMessage(msg);
				}else {
					NotificationManager notification = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					Notification mNotification = null;
					// 创建点击通知跳转的activity
					Intent intentOffline = new Intent(this, OfflineMessageActivity.class);
					intentOffline.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intentOffline.putExtra("flag", 1);
					long when = System.currentTimeMillis();
					// Request code 1 with FLAG_CANCEL_CURRENT replaces any earlier pending intent
					// for OfflineMessageActivity, so the newest extras apply.
					PendingIntent contentIntentOffline = PendingIntent.getActivity(getApplicationContext(), 1, intentOffline,PendingIntent.FLAG_CANCEL_CURRENT);
					Notification.Builder mBuilder = new Notification.Builder(getApplicationContext());

					if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						mBuilder.setSmallIcon(R.drawable.emergency_logo_notice_bar_aphla);//设置状态栏里面的图标（小图标）
					} else {
						mBuilder.setSmallIcon(R.drawable.emergency_logo_notice_bar);//设置状态栏里面的图标（小图标）
					}

					mBuilder.setContentTitle(getResources().getString(com.baoyz.swipemenulistview.R.string.app_name));//设置下拉列表里的标题
					mBuilder.setContentText(title);//设置上下文内容
					mBuilder.setTicker(title);
					mBuilder.setWhen(when);//设置该通知发生的时间
					Log.i("jdoe", "Build.VERSION.SDK_INT=" + Build.VERSION.SDK_INT);
					if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						mBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
						mBuilder.setPriority(Notification.PRIORITY_MAX);
						mBuilder.setCategory(Notification.CATEGORY_MESSAGE);
						mBuilder.setLights(Color.GREEN, 800, 800);
						mBuilder.setDefaults(Notification.DEFAULT_LIGHTS);
						mBuilder.setContentIntent(contentIntentOffline);

						Intent mIntent = new Intent();
						// The full-screen intent uses request code 2, so it never overwrites the
						// content intent's PendingIntent.
						PendingIntent mPendingIntent = PendingIntent.getActivity(getApplicationContext(), 2, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
						mBuilder.setFullScreenIntent(mPendingIntent, true);
					} else {
						mBuilder.setLights(Color.GREEN, 800, 800);
						mBuilder.setDefaults(Notification.DEFAULT_LIGHTS);
						mBuilder.setContentIntent(contentIntentOffline);
					}
					// Notification.Builder.build() exists only from API 16, so older releases use
					// getNotification().
					if (android.os.Build.VERSION.SDK_INT < 16) {
						mNotification = mBuilder.getNotification();
					} else {
						mNotification = mBuilder.build();
					}
					boolean isMIUI = isMIUI();
					// Pre-Lollipop devices (except MIUI) get a custom heads-up notification
					if (android.os.Build.VERSION.SDK_INT < 21&&!isMIUI) {
						HeadsUpManager mHeadsUpManager = HeadsUpManager.getInstant(getApplicationContext());
						mHeadsUpManager.cancelAll();
						HeadsUp.Builder builder = new HeadsUp.Builder(getApplicationContext());
						builder.setDefaults(Notification.DEFAULT_LIGHTS)
								.setLights(Color.GREEN, 800, 800)
								.setSmallIcon(R.drawable.emergency_logo_notice_bar)
								.setContentIntent(contentIntentOffline)
								.setContentText(title)
								.setContentTitle(getResources().getString(com.baoyz.swipemenulistview.R.string.app_name))
								.setTicker(title)
								.setWhen(when);
						HeadsUp mHeadsUp = builder.buildHeadUp();
						// Sticky while locked or with the screen off, so the heads-up stays until
						// the user acts on it.
						if (Constants.isScreenLocaked||!Constants.isScreenOn) {
							mHeadsUp.setSticky(true);
						}else {
							mHeadsUp.setSticky(false);
						}
						mHeadsUp.setActivateStatusBar(true);
						mHeadsUpManager.notify(1, mHeadsUp);
					} else {
						notification.notify(1, mNotification);
					}
				}
			}catch(Exception e){
				MyLog.write("GCMOffline", "error="+e.toString());
			}
		}
	}
	@Override
	protected void onDestroy() {
		MyLog.write("MySystemDialog", "onDestroy");
		super.onDestroy();
	}
	@Override
	protected void onStop() {
		MyLog.write("MySystemDialog", "onStop");
		// Marking both global flags and isOnStop makes the handler relaunch the activity rather
		// than update a dialog nobody can see.
		Constants.isStop=true;
		Constants.isActivityOnStop=true;
		isOnStop=true;
		super.onStop();
	}

	public void initVarilad(){
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// The message content is not used; any message triggers a refresh or relaunch.
				msg.getData();
				MyLog.write("MySystemDialog", "isOnStop=" + isOnStop + "isFinishing=" + isFinishing());
				// When stopped or finishing, the activity finishes if it has not already, then
				// starts a fresh MySystemDialog in a new task. The intent's component is built
				// from the messaging service's context, and nothing is relaunched when that
				// context is null. In the foreground the newest queue entry is redisplayed
				// instead.
				if ((isOnStop||isFinishing())) {
					// Not in the foreground: close and relaunch in a new task
					if(!isFinishing()){
						MySystemDialog.this.finish();
					}
					try {
						isOnStop = true;
						if (MyMessagingService.gcmServiceContext != null) {
							MyLog.write("MySystemDialog", "startActivity ");
							Intent intent = new Intent();
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setClass(MyMessagingService.gcmServiceContext,
									MySystemDialog.class);
							MySystemDialog.this.startActivity(intent);
						}
					} catch (Exception e) {
						MyLog.write("OfflineMessageActivity",
								"error2=" + e.toString());
					}
				} else {
					try {
						if(MyMessagingService.emergancyOfflineInfos.size()>0) {
							String strText = MyMessagingService.emergancyOfflineInfos.get(MyMessagingService.emergancyOfflineInfos.size() - 1);
							showDialog(strText);
						}
					} catch (Exception e) {
						MyLog.write("OfflineMessageActivity",
								"error1=" + e.toString());
					}
				}
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * Dismisses any dialog still showing before building a new one, so this activity keeps at most
	 * one visible; null text is shown as empty.
	 */
	public void showDialog(String strText){
		if(strText==null){
			strText="";
		}
		if(alertDialog!=null){
			if(alertDialog.isShowing()){
				alertDialog.dismiss();
			}
		}
		alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setTitle(R.string.MySystemDialog_str1);
		alertBuilder.setMessage(strText);
		// OK removes the last entry, which is the one displayed, and stops the alert sound and
		// vibration, plus the release sound when it is flagged as playing. It then shows the next
		// newest entry or finishes when none are left. Example: queue [A, B] shows B; OK removes B
		// and shows A; a second OK removes A and finishes.
		alertBuilder.setNegativeButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						try {
							if(MyMessagingService.emergancyOfflineInfos.size()>0) {
								MyMessagingService.emergancyOfflineInfos.remove(MyMessagingService.emergancyOfflineInfos.size() - 1);
							}
						}catch (Exception e){

						}
						Intent mIntent=new Intent(MySystemDialog.this,AlertSoundService.class);
						stopService(mIntent);
						Intent mIntentVibrate=new Intent(MySystemDialog.this,VibrateService.class);
						stopService(mIntentVibrate);
						if (PlayReleaseSoundService.isPlaying) {
							PlayReleaseSoundService.isPlaying = false;
							stopService(new Intent(MySystemDialog.this,
									PlayReleaseSoundService.class));
						}
						// Show the next queued message, or close when none remain
						if(MyMessagingService.emergancyOfflineInfos.size()>0) {
							try {
								String strText = MyMessagingService.emergancyOfflineInfos.get(MyMessagingService.emergancyOfflineInfos.size() - 1);
								showDialog(strText);
							} catch (Exception e) {
							}
						}else{
							isOnStop = true;
							MySystemDialog.handler=null;
							finish();
						}
					}
				});
		// The second button is added only while Constants.mContext is null. It clears the whole
		// queue, stops the sounds, opens LoginActivity and finishes.
		if(Constants.mContext==null){
			alertBuilder.setPositiveButton(R.string.MySystemDialog_str2,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							MyMessagingService.emergancyOfflineInfos.clear();
							stopService(new Intent(MySystemDialog.this,
									AlertSoundService.class));
							Intent mIntentVibrate=new Intent(MySystemDialog.this,VibrateService.class);
							stopService(mIntentVibrate);
							{
								Intent intent=new Intent();
								intent.setClass(MySystemDialog.this, LoginActivity.class);
								startActivity(intent);
							}
							if (PlayReleaseSoundService.isPlaying) {
								PlayReleaseSoundService.isPlaying = false;
								stopService(new Intent(MySystemDialog.this,
										PlayReleaseSoundService.class));
							}
							handler=null;

							isOnStop = true;
							finish();
						}
					});
		}
		// Not cancelable, so back presses and outside touches cannot close the dialog; only its
		// buttons do.
		alertBuilder.setCancelable(false);
		alertDialog = alertBuilder.create();
		alertDialog.show();
	}

	@Override
	protected void onRestart() {
		// Returning from stopped marks the activity as foreground again before onResume runs.
		Constants.isStop=false;
		isOnStop=false;
		super.onRestart();
	}
}
