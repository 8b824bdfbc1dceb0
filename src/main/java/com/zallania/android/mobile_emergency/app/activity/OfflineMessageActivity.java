/*
 * Shows the newest pending offline emergency message, the last entry of the shared
 * MyMessagingService.emergancyOfflineInfos list, in a non-cancelable dialog over a transparent
 * window that keeps the screen on. onCreate reads that entry. If there is none, it marks the
 * activity inactive and the first onResume finishes it. Otherwise it shows the dialog, installs
 * the public static handler and may raise a notification when the app is backgrounded while logged
 * in, or the screen is off or locked. Each OK press pops the last entry and shows the next one
 * until the list is empty. The lifecycle callbacks keep isOnStop and several Constants flags
 * current, and the handler reads isOnStop to decide between refreshing the dialog and finishing
 * and relaunching.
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

public class OfflineMessageActivity extends Activity {
	AlertDialog.Builder alertBuilder;
	AlertDialog alertDialog;
    /**
     * True while the activity is stopped or being torn down. It starts true, and onCreate,
     * onResume and onRestart clear it. The handler reads it to choose between redisplaying the
     * dialog and finishing.
     */
    boolean isOnStop = true;
    /**
     * Static and shared, so any sender must null-check it. It points at this activity's handler
     * after initVarilad and is set to null on back press, when the dialog finishes the activity,
     * and in onDestroy.
     */
    public static Handler handler;
    boolean isActivityRunning = false;
    /**
     * Cleared only when onCreate found no message to show. onResume then finishes the activity.
     */
    boolean isActive = true;
    /**
     * Remembers which handler this instance installed. onDestroy clears the static field only if
     * it still holds this one, so a newer instance's handler survives.
     */
    private Handler ownHandler;
    
    @Override
    public void onBackPressed() {
    	// The back press detaches the static handler before finishing, so messages posted
    	// afterwards are dropped by the null-check on the sender side.
    	ReceiverEmergencyService.isRunnig = false;
    	handler = null;
    	super.onBackPressed();
    }
    
    @Override
	protected void onResume() {
    	MyLog.write("OfflineMessageActivity", "onResume");
    	Constants.isActivityOnStop = false;
		isOnStop = false;
		super.onResume();
		
		// This reaches the early return from onCreate. No dialog exists and no handler was
		// installed, so the activity just marks itself stopped and closes.
		if(!isActive){
			isOnStop = true;
    		handler = null;
    		finish();
    	}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MyLog.write("lujinagng", "rev offline OfflineMessageActivity onCreate");
		isOnStop = false;
		isActivityRunning = true;
		super.onCreate(savedInstanceState);
		
		Constants.isStop = false;
		
		Window window = getWindow();
		WindowManager.LayoutParams windowLayoutParam = window.getAttributes();
		// The assignment replaces all existing window flags with keep-screen-on alone, instead of
		// adding to them.
		windowLayoutParam.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

		// A fully transparent activity window means only the AlertDialog, which has its own
		// window, is visible.
		windowLayoutParam.alpha = 0;
		window.setAttributes(windowLayoutParam);
		setTheme(R.style.Transparent);
		setContentView(R.layout.my_system_dialog);
		
  		String info = "";
  		// Any exception while reading the shared list leaves info empty, which is then handled
  		// exactly like an empty list.
  		try{
  			if(MyMessagingService.emergancyOfflineInfos.size() > 0){
  				info = MyMessagingService.emergancyOfflineInfos.get(MyMessagingService.emergancyOfflineInfos.size() - 1);
  			}
  		}catch(Exception e){
  		}
  		// An empty string also covers a queued entry that is itself empty. In both cases nothing
  		// is shown and onResume finishes the activity.
  		if(info.equals("")){
  			isActive = false;
  			return;
  		}
  		
  		showDialog(info);
		initVarilad();
		
		initNotification(info);
		
	}
	
	 /**
	  * Asks BadgeUtil for the launcher name and checks it against a fixed list of six names. A
	  * null or empty name yields false.
	  */
	 public boolean isMIUI() {
	        boolean isMIUI = false;
	        
	        BadgeUtil badgeUtil = new BadgeUtil();
	        String launcherClassName = badgeUtil.getLauncherName(getApplicationContext());
	        List<String> MIUIPACKAGELIST = Arrays.asList("com.miui.miuilite", "com.miui.home", "com.miui.miuihome", "com.miui.miuihome2", "com.miui.mihome", "com.miui.mihome2");
	        isMIUI = !TextUtils.isEmpty(launcherClassName) && MIUIPACKAGELIST.contains(launcherClassName);
	        
	        return isMIUI;
	 }
	 
	 /**
	  * Refreshes Constants.isScreenOn and Constants.isScreenLocaked first, because the alert
	  * decision reads them. If either lookup throws, the previous value is kept.
	  */
	 @SuppressLint("NewApi")
	public void initNotification(String info) {
		 
		 try{
			 	PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
				Constants.isScreenOn = powerManager.isScreenOn();
		 }catch(Exception e){
			 
		 }
		 
		 try{
		 	KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
	        if (keyguardManager.inKeyguardRestrictedInputMode()) {
	        	Log.i("lujingang","ACTION_SCREEN has locked");
	           Constants.isScreenLocaked = true;
	        }else{
	        	Log.i("lujingang","ACTION_SCREEN no locked");
	        	Constants.isScreenLocaked = false;
	        }
		 }catch(Exception e){
			 
		 }
		 // Alerts only when the app is backgrounded while logged in, or the screen is off, or it
		 // is locked. For example, with the screen on, unlocked and the app in the foreground,
		 // nothing is posted and the dialog alone informs the user.
		 if((BackGroundService.isBackGround && Constants.isLogin) || !Constants.isScreenOn || Constants.isScreenLocaked){
			 MyLog.write("GCMOffline", "show notification getApplicationContext=" + getApplicationContext().getPackageName());
			 try{
				 // The background service's handler receives what 7 with the text under "info" and
				 // type 3, and it builds the alert itself. The local notification below is built
				 // only when that handler is null.
				 Message msg = new Message();
				 msg.what = 7;
				 msg.getData().putString("info", info);
				 msg.getData().putInt("type", 3);
				 if(BackGroundService.backgroundHandler != null){
					 BackGroundService.backgroundHandler.sendMessage(msg);
				 }else{
					 NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);	
			   	   	 // Tapping reopens this activity. CLEAR_TOP with SINGLE_TOP reuses an instance
			   	   	 // already on top instead of stacking a new one, and the extra flag is 1.
			   	   	 Intent i = new Intent(this, OfflineMessageActivity.class);    
			   	   	 i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
			   	   	i.putExtra("flag", 1);
			   	   	 int nCount = 1;
			   	   	 long when = System.currentTimeMillis();
			   	   	// Request code 1 with FLAG_CANCEL_CURRENT replaces any earlier pending intent
			   	   	// with the same request code, so only the latest one is live.
			   	   	PendingIntent pendIntent = PendingIntent.getActivity(getApplicationContext(), nCount, i, PendingIntent.FLAG_CANCEL_CURRENT);   
			   	    
			   	    Notification.Builder mBuilder = new Notification.Builder(getApplicationContext());
			   	    if(android.os.Build.VERSION.SDK_INT >= 21){
			   	    	mBuilder = mBuilder.setSmallIcon(R.drawable.emergency_logo_notice_bar_aphla);
			   	    }else{
			   	    	mBuilder = mBuilder.setSmallIcon(R.drawable.emergency_logo_notice_bar);
			   	    }
			   	    mBuilder = mBuilder.setContentTitle(getResources().getString(com.baoyz.swipemenulistview.R.string.app_name));    
			   	    mBuilder = mBuilder.setContentText(info);
			   	    mBuilder = mBuilder.setTicker(info);    
			   	    mBuilder = mBuilder.setWhen(when);    
			   	    Notification notify = null;
			        Log.i("lujingang","Build.VERSION.SDK_INT=" + Build.VERSION.SDK_INT);
			   	    // On API 21 and later, the notification is public on the lock screen at
			   	    // maximum priority, and a full-screen intent with request code 2 is attached.
			   	    if(android.os.Build.VERSION.SDK_INT >= 21){
			   	    	mBuilder = mBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);   
					    mBuilder = mBuilder.setPriority(Notification.PRIORITY_MAX);   
					    mBuilder = mBuilder.setCategory(Notification.CATEGORY_MESSAGE);   
			   	    	mBuilder = mBuilder.setLights(Color.GREEN, 800, 800);    
					    mBuilder = mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
					    mBuilder = mBuilder.setContentIntent(pendIntent); 
					    Intent newIntent = new Intent();
					    PendingIntent hangIntent = PendingIntent.getActivity(getApplicationContext(), 2, newIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					    mBuilder.setFullScreenIntent(hangIntent, true);
			   	    }else{
			   	    	 mBuilder = mBuilder.setLights(Color.GREEN, 800, 800);    
					    mBuilder = mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
					    mBuilder = mBuilder.setContentIntent(pendIntent); 
			   	    }
			   	    
			   	    // Notification.Builder.build() exists only from API 16, so older systems use
			   	    // the deprecated getNotification().
			   	    if(Build.VERSION.SDK_INT < 16){
			   	    	notify = mBuilder.getNotification();
			   	    }else{
						notify = mBuilder.build();
					}
			   	    // FLAG_INSISTENT makes the sound repeat until the notification is cancelled or
			   	    // the notification shade is opened.
			   	    notify.flags |= Notification.FLAG_INSISTENT;
			   	    
			   	    
			   	    boolean isMiUI = isMIUI();
			   	    
			   	    // Pre-21 devices whose launcher is not MIUI get a HeadsUpManager banner
			   	    // instead of a system notification. cancelAll first removes any earlier
			   	    // banner, and the banner stays sticky while the screen is locked or off.
			   	    if(android.os.Build.VERSION.SDK_INT < 21 && !isMiUI){
					   	HeadsUpManager headsUpManager = HeadsUpManager.getInstant(getApplicationContext());
					   	headsUpManager.cancelAll();
					    HeadsUp.Builder builder = new HeadsUp.Builder(getApplicationContext());
						HeadsUp headNotification = builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE).setLights(Color.GREEN, 800, 800).setSmallIcon(R.drawable.emergency_logo_notice_bar).setContentIntent(pendIntent).setContentText(info).setContentTitle(getResources().getString(com.baoyz.swipemenulistview.R.string.app_name)).setTicker(info).setWhen(when).buildHeadUp();
						if((Constants.isScreenLocaked || !Constants.isScreenOn)){
							headNotification.setSticky(true);
						}else{
							headNotification.setSticky(false);
						}
				        headNotification.setActivateStatusBar(true);
				        headsUpManager.notify(1, headNotification);
					   	
					   }else{
				   	    	// Both paths post with id 1, so a newer message replaces the previous
				   	    	// alert instead of adding another one.
				   	    	mNotificationManager.notify(1, notify);
				   	    }
				 }
			 }catch(Exception error){
				 // Any failure is logged and swallowed, so onCreate still completes with the
				 // dialog shown.
				 MyLog.write("GCMOffline", "error=" + error.toString());
			 }
		 }
		 
	}
	
	@Override
	protected void onDestroy() {
		MyLog.write("OfflineMessageActivity", "onDestroy");
		// Dismisses a dialog that is still showing so it does not outlive its activity window.
		if (alertDialog != null && alertDialog.isShowing()) alertDialog.dismiss();
		if (handler != null && handler == ownHandler) handler = null;
		super.onDestroy();
	}
	
	@Override
	protected void onStop() {
		MyLog.write("OfflineMessageActivity", "onStop");
		
		// After this, a message to the handler finishes this instance and starts a fresh one
		// instead of updating a hidden dialog.
		Constants.isActivityOnStop = true;
		Constants.isStop = true;
		isOnStop = true;
		super.onStop();
	}
    
    /**
     * The no-argument Handler binds to the thread that calls this, which is the main thread from
     * onCreate. Message contents are ignored, so any message triggers either a redisplay of the
     * newest entry or, when stopped or finishing, a finish followed by a relaunch. The relaunch
     * happens only if MyMessagingService.gcmServiceContext is non-null.
     */
    public void initVarilad(){
    	handler = ownHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				Bundle data = msg.getData();
				MyLog.write("OfflineMessageActivity", "isOnStop=" + isOnStop + "isfinishing=" + isFinishing());
				if(isOnStop || isFinishing()){
					if(!isFinishing())  finish();
					try{
						isOnStop = true;
						if(MyMessagingService.gcmServiceContext != null){
							MyLog.write("OfflineMessageActivity", "startActivity ");
							Intent intent = new Intent();
							// NEW_TASK is set on the relaunch intent, and the intent is built
							// against the messaging service context.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setClass(MyMessagingService.gcmServiceContext, OfflineMessageActivity.class);
							startActivity(intent);
						}
					}catch(Exception e){
						MyLog.write("OfflineMessageActivity", "error2=" + e.toString());
					}
				}else{
					try{
						if(MyMessagingService.emergancyOfflineInfos.size() > 0){
							showDialog(MyMessagingService.emergancyOfflineInfos.get(MyMessagingService.emergancyOfflineInfos.size() - 1));
						}
					}catch(Exception e){
						MyLog.write("OfflineMessageActivity", "error1=" + e.toString());
					}
				}
				super.handleMessage(msg);
			}
		};
    }
    
    /**
     * Only one dialog is kept: any visible one is dismissed and a new builder is made for each
     * call. Because the dialog is non-cancelable, the user must press a button. A null message is
     * shown as empty text.
     */
    public void showDialog(String info){
    	if(info == null) info = "";
    	if (alertDialog != null && alertDialog.isShowing()) alertDialog.dismiss();
      	alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setTitle(R.string.MySystemDialog_str1);
		alertBuilder.setMessage(info);
		alertBuilder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
				try{
					if(MyMessagingService.emergancyOfflineInfos.size() > 0){
						// Pops the last entry, which is the one displayed unless the list changed
						// after the dialog was built.
						MyMessagingService.emergancyOfflineInfos.remove(MyMessagingService.emergancyOfflineInfos.size() - 1);
					}
				}catch(Exception e){
				}
			
				stopService(new Intent(OfflineMessageActivity.this, AlertSoundService.class));
				stopService(new Intent(OfflineMessageActivity.this, VibrateService.class));
				if(PlayReleaseSoundService.isPlaying){
					PlayReleaseSoundService.isPlaying = false;
					stopService(new Intent(OfflineMessageActivity.this, PlayReleaseSoundService.class));
				}
				
				// For example, with three queued messages, OK leaves two and shows the new last
				// one. When the final one is acknowledged the list is empty, so the handler is
				// detached and the activity finishes.
				if(MyMessagingService.emergancyOfflineInfos.size() > 0){
					try{
						String info = MyMessagingService.emergancyOfflineInfos.get(MyMessagingService.emergancyOfflineInfos.size() - 1);
						showDialog(info);
					}catch(Exception e){
					}
				}else{
					isOnStop = true;
					handler = null;
					finish();
				}
			}
		});
		// The second button is added only while Constants.mContext is null.
		// ReunificationDetailsActivity sets that field in its onResume.
		if(Constants.mContext == null){
			alertBuilder.setPositiveButton(R.string.MySystemDialog_str2, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
	
					// Discards every queued message at once, not just the displayed one, and then
					// opens LoginActivity.
					MyMessagingService.emergancyOfflineInfos.clear();
					stopService(new Intent(OfflineMessageActivity.this, AlertSoundService.class));
					stopService(new Intent(OfflineMessageActivity.this, VibrateService.class));
					Intent intent = new Intent();
					intent.setClass(OfflineMessageActivity.this, LoginActivity.class);
					startActivity(intent);
					
					if(PlayReleaseSoundService.isPlaying){
						PlayReleaseSoundService.isPlaying = false;
						stopService(new Intent(OfflineMessageActivity.this, PlayReleaseSoundService.class));
					}
					
					handler = null;
					isOnStop = true;
					finish();
				}
			});
		}
		alertBuilder.setCancelable(false);
		alertDialog = alertBuilder.create();
	
		alertDialog.show();
    }
    
    @Override
	protected void onRestart() {
		// A restart marks the activity as running again, so the handler redisplays the dialog
		// instead of relaunching.
		Constants.isStop = false;
		isOnStop = false;
		super.onRestart();
	}
}
