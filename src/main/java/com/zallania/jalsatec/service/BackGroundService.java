/*
 * Runs as a long-lived service that turns messages posted by other parts of the app into
 * status-bar notifications, heads-up popups, dialogs, alert-icon blinking, sound and vibration
 * service starts, and database and file updates. onStart creates backgroundHandler and then calls
 * initOrganizationData, which calls initVarilad to create the other public static handlers that
 * senders elsewhere post numbered what codes to. State is shared through public static fields such
 * as the group maps, the pending alert lists, the shared user profile and the busy flags, which
 * this class, the JNI message proxy and several activities all read and write. Binary payloads,
 * such as the profile record and the group lists, are sliced at fixed byte offsets and then
 * trimmed. backgroundHandler messages 8 and 9 call goToBackgroundRunning and
 * goToFrontgroundRunning, which turn the persistent foreground notification on and off.
 */
package com.zallania.jalsatec.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import badger.BadgeUtil;

import com.zallania.android.mobile_emergency.app.activity.AlphaActivity;
import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.MySettingActivity;
import com.zallania.android.mobile_emergency.app.activity.changePwd.PasswordChangeActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.DisasterDetailsActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.DisastersActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.ReadXML;
import com.zallania.android.mobile_emergency.app.activity.notice.InternalNoticeActiviy;
import com.zallania.android.mobile_emergency.app.activity.report_emergency.ReportActivity;
import com.zallania.android.mobile_emergency.app.activity.report_emergency.ReportEmergencyActivity;
import com.zallania.android.mobile_emergency.app.activity.roster.PeriodActivity;
import com.zallania.android.mobile_emergency.app.activity.roster.StudentsActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.ReadContactXmlByPull;
import com.zallania.android.mobile_emergency.app.activity.sensir.Sensir;
import com.zallania.android.mobile_emergency.app.adapter.EmergencyAdapter;
import com.zallania.android.mobile_emergency.app.catchexception.CrashApplication;
import com.zallania.android.mobile_emergency.app.db.OrganizationSpecialNoticeListDB;
import com.zallania.android.mobile_emergency.app.entity.Emergency;
import com.zallania.android.mobile_emergency.app.entity.EmergencyContacts;
import com.zallania.android.mobile_emergency.app.entity.InternalNotice;
import com.zallania.android.mobile_emergency.app.entity.NoticeReceiver;
import com.zallania.android.mobile_emergency.app.handler.task.MsgManager;
import com.zallania.android.mobile_emergency.app.handler.task.MsgUtil;
import com.zallania.android.mobile_emergency.app.service.AlertDataBase;
import com.zallania.android.mobile_emergency.app.service.BlobDataBase;
import com.zallania.android.mobile_emergency.app.service.DisasterDataBase;
import com.zallania.android.mobile_emergency.app.service.EmergencyBroadcastService;
import com.zallania.android.mobile_emergency.app.service.NoticeDataBase;
import com.zallania.android.mobile_emergency.app.service.NoticeGroupListDataBase;
import com.zallania.android.mobile_emergency.app.service.ReceiverEmergencyService;
import com.zallania.android.mobile_emergency.app.utils.BusinessConstants;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.MeActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.dialog.MyBSTRevDialog;
import com.zallania.jalsatec.dialog.MyReleaseAlertDialog;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.headsup.HeadsUp;
import com.zallania.jalsatec.headsup.HeadsUpManager;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.log.MyLog;
import com.zallania.sipjni.JniConfig;
import com.zallania.support.BusinessConfig;
import com.zallania.support.CheckIsConnectIternet;
import com.zallania.support.JNIMsgProxy;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.lang.reflect.Method;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class BackGroundService extends Service {
	/**
	 * Holds the most recently built message or alert notification. backgroundHandler messages 1, 3
	 * and 7 all overwrite it before posting under id 1.
	 */
	Notification messageNotification;
	/**
	 * Per-account preferences file named business_user_info plus Constants.account. initVarilad
	 * opens it and reads the cached profile from it, and userDetailsHandler writes a freshly
	 * decoded profile back to it.
	 */
	SharedPreferences userSharedPreferences;
	/**
	 * Main dispatch handler, created in initVarilad. onDestroy sets it to null, so a sender must
	 * check it before posting.
	 */
	public static Handler handler;
	/**
	 * Shows broadcast-receive dialogs (1), raises AlphaActivity (3) and shows an information
	 * dialog (4). onDestroy sets it to null.
	 */
	public static Handler handler1;
	public static Handler changeDisplay;
	/**
	 * Runs the two-step exit: what 0 shows the kick-off dialog, and any other what performs the
	 * exit. onDestroy does not clear it.
	 */
	public static Handler exitHandler;
	/**
	 * Shows an incoming notice-board message as a dialog, and on every message it receives it may
	 * also start the broadcast sound service.
	 */
	public static Handler noticeHandler;
	public static Handler notifyHandler;
	/**
	 * Created in onStart rather than in initVarilad. It posts notifications (1, 3, 7), raises
	 * AlphaActivity (2), starts ChangedToForgroundActivityService (6) and switches background mode
	 * (8, 9). receiverEmergencyHandler posts to it without a null check.
	 */
	public static Handler backgroundHandler;
	/**
	 * Handles new alerts (1), alert releases (2) and queued alerts taken from waitDelEmergecnys
	 * (3).
	 */
	public static Handler receiverEmergencyHandler;
	/**
	 * Drives the alert icon in the current activity. Every message it receives also restarts
	 * UPDATE_ALERT_ICON_TIME_TASK.
	 */
	public static Handler alertHandler;
	/**
	 * Decodes the fixed-layout profile record into the shared user object and saves it to
	 * preferences.
	 */
	public static Handler userDetailsHandler;
	EmergencyAdapter emergencyAdapter;
	Dialog alertDialog;
	AlertDialog exitDialog;
	ListView listView;
	TextView typeTextView;
	TextView srcTextView;
	TextView timeTextView;
	TextView infoTextView;
	/**
	 * Connection-error dialog. Handler what 0 creates it only when none is showing, and what 1
	 * cancels it.
	 */
	public static AlertDialog dialog;
	/**
	 * Ensures findAllNoticeGroup runs only once per service instance, after the first
	 * special-group store made while Constants.isUpdateDB is set.
	 */
	boolean isInitSpecialDBList=false;

	/**
	 * Set to true by onStart when Constants.isActive holds, and again by initOrganizationData.
	 * onDestroy sets it to false.
	 */
	public static boolean isRunning;
	/**
	 * True while the app UI is in the background. It decides whether alerts become notifications
	 * and whether AlphaActivity is brought forward. receiverEmergencyHandler what 1 sets it back
	 * to false before it raises AlphaActivity.
	 */
	public static boolean isBackGround;
	public static boolean oldAppIsBackground;
	/**
	 * FIFO queue that receiverEmergencyHandler what 3 works through: each message handles element
	 * 0 and then removes it.
	 */
	public static List<Emergency> waitDelEmergecnys = new ArrayList<Emergency>();
	public static boolean isDealEmergency = false;
	public static boolean isStartAlertDialog = false;
	public static boolean isStartSipTime = false;
	public static int tabId = 0;
	/**
	 * True once this service has posted a message notification or entered the foreground.
	 * goToFrontgroundRunning calls stopForeground only while it is set, and goToBackgroundRunning
	 * builds the persistent notification only while it is clear.
	 */
	boolean hasNotification = false;
	ProgressDialog myProgress;
	MediaPlayer player;
	/**
	 * Notice groups keyed by group id as a decimal string. The maps are concurrent because the
	 * worker threads of handler what 17 and what 3 rebuild them while the main thread reads them
	 * and merges into them (what 18).
	 */
	public static ConcurrentHashMap<String, NoticeReceiver> specialGroupList = new ConcurrentHashMap<String, NoticeReceiver>();
	public static ConcurrentHashMap<String, NoticeReceiver> normalGroupList = new ConcurrentHashMap<String, NoticeReceiver>();
	public static boolean isSipAuthInRes = false;
	/**
	 * Notices stored by handler what 4 whose group id was not yet present in the matching group
	 * map.
	 */
	public static List<InternalNotice> tempNoticeReceivers = new ArrayList<InternalNotice>();
	public static boolean isNeedUpdateXml = false;
	public static boolean hasDestroySip = false;
	public static boolean hasNetwork = true;
	public static boolean callIn = false;
	/**
	 * Profile of the logged-in account. initVarilad fills it from preferences, and
	 * userDetailsHandler overwrites it field by field when a profile record arrives.
	 */
	public static EmergencyContacts user = new EmergencyContacts();
	public static boolean is_personal_info_get_res = false;
	/**
	 * Alternates between 0 and 1 on each alertHandler tick to swap between alert_image2 and
	 * alert_image, which makes the icon blink. All three icon views share it.
	 */
	int picId = 0;
	/**
	 * Make the DisasterDetailsActivity tab icons get set up once per visit. Any other activity
	 * resets them.
	 */
	boolean disasterActivityTab1IconSet=false;
	boolean disasterActivityTab2IconSet=false;
	boolean vodRevActivityIconSet=false;
	boolean vodSendActivityIconSet=false;

	/**
	 * Stack of released alerts shown by the release dialog, with the newest at the end. The
	 * dialog's OK button pops an entry and shows the next one down.
	 */
	public static List<Emergency> releasedEmergencies = new ArrayList<Emergency>();
	MyReleaseAlertDialog alertReleasedDialog;
	/**
	 * Stack of broadcast bundles queued by handler1 what 1. The dialog's cancel button pops the
	 * newest one and reopens the dialog for the next.
	 */
	public static List<Bundle> bstBundles = new ArrayList<Bundle>();
	/**
	 * Busy flags for handler what 17 and what 3. Each is set before its worker thread starts and
	 * cleared at the end of the rebuild, so a list that arrives during a rebuild is dropped.
	 */
	public static boolean del_special_notice_group_list = false;// 是否正在删除重叠数据
	public static boolean del_notice_group_list = false;
	
	
	public static boolean isInitSip=false;
	public static boolean isGetDisaster=false;
	
	long updateOrganizationAlertIconTime=0;
	/**
	 * Set when goToBackgroundRunning starts CHANGE_ACTIVITY_TO_MESSAGE for BusinessMainActivity,
	 * and cleared when goToFrontgroundRunning stops that timer.
	 */
	boolean isStartChangeTabTimer=false;
	/**
	 * Puts the service into the foreground under notification id 2, using a silent channel with no
	 * badge. onStart calls it only on API 26 or later and only when the start intent asks for it,
	 * because a service started with startForegroundService must call startForeground promptly.
	 */
	public void startForgroundService(){
		// The notification opens the current activity's class. MeActivity, NoticeGroupsActivity
		// and BusinessMainActivity are redirected to MainActivity with the isStartMain extra.
		Intent appIntent = new Intent(Constants.mContext,Constants.mContext.getClass());
		if(Constants.mContext instanceof MeActivity||Constants.mContext instanceof NoticeGroupsActivity||Constants.mContext instanceof BusinessMainActivity){
			appIntent = new Intent(Constants.mContext, MainActivity.class);
			appIntent.putExtra("isStartMain", true);
		}
 		appIntent.putExtra("flag", 1);
		String contentText=getResources().getString(R.string.login_str2);
		long when = System.currentTimeMillis();
		// SINGLE_TOP together with CLEAR_TOP brings back an existing instance of the target
		// activity instead of stacking a new one.
		appIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT, the same pair goToBackgroundRunning uses for
		// its tap intent, so a matching PendingIntent gets its extras replaced.
		PendingIntent contentItent = PendingIntent.getActivity(getApplicationContext(),0, appIntent,PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationChannel notificationChannel=new NotificationChannel("channel_forground2", "JalsaTec",NotificationManager.IMPORTANCE_DEFAULT);
		NotificationManager nm= (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes the two older channel ids so that only channel_forground2 remains. Any error
		// from the deletion is ignored.
		try{
			nm.deleteNotificationChannel("channel_1");
			nm.deleteNotificationChannel("channel_forground");
		}catch(Exception e){
		
		}
		// Turning off both the badge and the channel sound keeps the persistent notification
		// silent on every post.
		notificationChannel.setShowBadge(false);
		notificationChannel.setSound(null, null);
		nm.createNotificationChannel(notificationChannel);
		Intent appIntent1 = new Intent(Constants.mContext, MainActivity.class);
		appIntent1.putExtra("isNeedShowLeft", true);
		Notification updateNotification=new Notification();
		Notification.Builder builder= new Notification.Builder(getApplicationContext(),"channel_forground2");
		if(Build.VERSION.SDK_INT>=21){
			builder.setSmallIcon(R.drawable.emergency_logo_notice_bar_aphla);
		}else{
			builder.setSmallIcon(R.drawable.emergency_logo_notice_bar);
		}
		builder.setContentTitle(getResources().getString(com.baoyz.swipemenulistview.R.string.app_name));
		builder.setContentText(contentText);// 内容
		builder.setTicker(contentText); // 提示信息
		builder.setWhen(when);// 发送时间
		builder.setContentIntent(contentItent);
	 
		builder.setSound(null);
		 
		builder.setVibrate(null);
		 
		updateNotification=builder.build();
		// NO_CLEAR and FOREGROUND_SERVICE keep the notification from being swiped away while the
		// service is in the foreground.
		updateNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		updateNotification.flags |= Notification.FLAG_NO_CLEAR;
		updateNotification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
		 
		// Id 2 keeps the foreground notification separate from message and alert notifications,
		// which all use id 1.
		startForeground(2,updateNotification);	
	}
	
	
	/**
	 * Uses the deprecated onStart callback, which runs on the main thread for every startService
	 * call, so each Handler created here or in initVarilad is bound to the main looper. When
	 * Constants.isActive is false the service stops itself and no handler is created.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		MyLog.write("devtrace","BackgroundService onStart "+"isRunning="+isRunning+"isactive="+Constants.isActive+"pid="+android.os.Process.myPid());
		// A null intent, which the system passes when it restarts a killed sticky service, is
		// treated as no foreground request.
		boolean isStartForegroundService=false;
		if(intent!=null)
		isStartForegroundService=intent.getBooleanExtra("isStartForegroundService", false);
		
		// The isStartForegroundService extra is set by callers that use startForegroundService, as
		// this class does for VibrateService and PlayReleaseSoundService.
		if(Build.VERSION.SDK_INT>=26&&isStartForegroundService){
			startForgroundService();
		}
		if (Constants.isActive) {
			// Publishes this instance through Constants.serviceContext before any handler exists,
			// so other classes can reach the service.
			Constants.serviceContext = BackGroundService.this;
			isRunning = true;
			initOrganizationData();
			// Recreated on every active onStart and replaces the previous instance. Messages
			// already queued on the old instance still run.
			backgroundHandler = new Handler() {
				@Override
				@SuppressLint("NewApi")
				public void handleMessage(Message msg) {
					// Builds a message notification from the MessageEntity in the bundle. The text
					// is the sender name, a colon and a space, followed by a phrase chosen by
					// message type, organization flag and state code. Nothing is done when
					// Constants.mContext is null.
					if (msg.what == 1) {
						if(Constants.mContext==null){
							return;
						}
						MessageEntity messageEntity=(MessageEntity) msg.getData().getSerializable("messageEntity");
						NotificationManager messageNotify = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
						Intent appIntent = new Intent(Constants.mContext, Constants.mContext.getClass());
						if(Constants.mContext instanceof MeActivity||Constants.mContext instanceof NoticeGroupsActivity||Constants.mContext instanceof BusinessMainActivity){
							appIntent = new Intent(Constants.mContext, MainActivity.class);
						}
						appIntent.putExtra("flag", 1);
						// Example: an organization message of type 4 from sender name N produces
						// "N: " followed by the notice_str227 string. The same message without the
						// organization flag uses notice_str127 instead.
						String tickerText = messageEntity.getSenderName()+": ";
						if(messageEntity.getMessageType()==4){
							if (messageEntity.isOrganizationMessage()) {
								tickerText += getString(R.string.notice_str227);
							}else{
								tickerText += getString(R.string.notice_str127);
							}

						}
						else if(messageEntity.getMessageType()==2){
							if (messageEntity.isOrganizationMessage()) {
								tickerText += getString(R.string.notice_str228);
							}else{
								tickerText += getString(R.string.notice_str128);
							}
						}
						else if(messageEntity.getMessageType()==3){
							if (messageEntity.isOrganizationMessage()) {
								tickerText += getString(R.string.notice_str229);
							}else{
								tickerText += getString(R.string.notice_str129);
							}
						
						}else if(messageEntity.getMessageType()==5){
							tickerText += getString(R.string.notice_str130);
						}else if(messageEntity.getMessageType()==7){
							tickerText += getString(R.string.notice_str152);
						}else if(messageEntity.getMessageType() == 18){
							// Type 18 replaces the whole text, so the sender prefix is dropped.
							tickerText = getString(R.string.rev_new_tip_message);
						}else if(messageEntity.getMessageType()==17){
							// For type 17 only state codes 1, 2 and 5 add a phrase. Any other code
							// leaves just the sender prefix.
							if(messageEntity.getStateCode()==1){
								tickerText += getString(R.string.notice_str219);
							}else if(messageEntity.getStateCode()==2){
								tickerText += getString(R.string.notice_str220);
							}else if(messageEntity.getStateCode()==5){
								tickerText += getString(R.string.notice_str221);
							}
						}else if(messageEntity.getMessageType()==15){
							// Type 15 appends a bracketed label and the alert name, and only for
							// state codes 3 and 4.
							if(messageEntity.getStateCode()==3){
								tickerText += "["+getString(R.string.notice_str222)+messageEntity.getAlertName()+"]";
							}else if(messageEntity.getStateCode()==4){
								tickerText += "["+getString(R.string.notice_str223)+messageEntity.getAlertName()+"]";
							}
						}else if(messageEntity.getMessageType()==31){
							// For state 13, empty or whitespace-only content gives just the label.
							// Otherwise the text is the label, a colon and the trimmed content.
							if(messageEntity.getStateCode()==13){
								String tempMessage=messageEntity.getMessageContent().trim();
								if(tempMessage.trim().equals("")){
									tickerText += getString(R.string.notice_str230);
								}else{
									tickerText+=getString(R.string.notice_str230)+":"+tempMessage;
								}
							}else if(messageEntity.getStateCode()==14){
								tickerText += getString(R.string.notice_str231);
							}
						}else{
							// For any other type, state 17 or 18 appends the subject field of the
							// calendar JSON, and a missing or malformed JSON falls back to an
							// empty subject. State 19 appends a fixed string, and any other state
							// appends the raw content.
							if(messageEntity.getStateCode()==18
									||messageEntity.getStateCode()==17){
								String tempContent="";
								try {
									JSONObject jObject=new JSONObject(messageEntity.getCalendarInfoJson());
									tempContent=jObject.getString("subject");
								} catch (Exception e) {
								}
								tickerText += tempContent;
							}else if(messageEntity.getStateCode()==19){
								tickerText += getString(R.string.news_bground_info);
							}else{
								tickerText+= messageEntity.getMessageContent();
							}
						}
						
						long when = System.currentTimeMillis();
						appIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
								| Intent.FLAG_ACTIVITY_CLEAR_TOP);
						// Request code 1 with FLAG_CANCEL_CURRENT cancels the previous matching
						// PendingIntent, so each notification carries a fresh tap target.
						PendingIntent contentItent = PendingIntent.getActivity(getApplicationContext(),1, appIntent,PendingIntent.FLAG_CANCEL_CURRENT);
						// Creates channel_2 with high importance on every post. Creating an
						// existing channel id again does not reset the importance the user has set
						// for it.
						if(Build.VERSION.SDK_INT>=26){
							NotificationChannel notificationChannel=new NotificationChannel("channel_2", "JalsaTec",NotificationManager.IMPORTANCE_HIGH);
							messageNotify.createNotificationChannel(notificationChannel);
						}
						Notification.Builder messageNotificationBuilder=null;
						if(Build.VERSION.SDK_INT>=26){
							messageNotificationBuilder=new Notification.Builder(BackGroundService.this.getApplicationContext(),"channel_2");
						}else{
							messageNotificationBuilder=new Notification.Builder(BackGroundService.this.getApplicationContext());
						}
						// From API 21 the alpha-only icon is used, because status-bar icons are
						// drawn there as white masks.
						if(Build.VERSION.SDK_INT>=21){
							messageNotificationBuilder.setSmallIcon(R.drawable.emergency_logo_notice_bar_aphla);
						}else{
							messageNotificationBuilder.setSmallIcon(R.drawable.emergency_logo_notice_bar);
						}
						messageNotificationBuilder.setContentTitle(getResources().getString(com.baoyz.swipemenulistview.R.string.app_name));
						messageNotificationBuilder.setContentText(tickerText);// 内容
						messageNotificationBuilder.setTicker(tickerText); // 提示信息
						messageNotificationBuilder.setWhen(when);// 发送时间
						Log.i("devtrace", "Build.VERSION.SDK_INT="+Build.VERSION.SDK_INT); 
						// From Lollipop on, the notification is public on the lock screen, has
						// maximum priority and carries a full-screen intent. That full-screen
						// PendingIntent wraps an empty Intent with request code 2.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {	 
							messageNotificationBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
							messageNotificationBuilder.setPriority(Notification.PRIORITY_MAX);
							messageNotificationBuilder.setCategory(Notification.CATEGORY_MESSAGE);
							messageNotificationBuilder.setLights(android.graphics.Color.GREEN, 800, 800);
							messageNotificationBuilder.setDefaults(Notification.DEFAULT_LIGHTS);
							messageNotificationBuilder.setContentIntent(contentItent);
							Intent intent=new Intent();
							PendingIntent pendingIntent=PendingIntent.getActivity(getApplicationContext(),2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
							messageNotificationBuilder.setFullScreenIntent(pendingIntent, true);	 
						}else{
							messageNotificationBuilder.setLights(
									android.graphics.Color.GREEN, 800, 800);
							messageNotificationBuilder
									.setDefaults(Notification.DEFAULT_LIGHTS);
							messageNotificationBuilder
									.setContentIntent(contentItent);
						}
						// Nothing is posted while a call, a broadcast send or a broadcast receive
						// is in progress, and the text built above is then discarded.
						if (!JNIMsgProxy.isCallBusy
								&& !JNIMsgProxy.isBroadcastSendBusy
								&& !JNIMsgProxy.isBroadcastRecvBusy) {
							hasNotification=true;
							// Below API 16 getNotification is used, because build() does not exist
							// there.
							if(Build.VERSION.SDK_INT<16){
								messageNotification=messageNotificationBuilder.getNotification();
							}else{
								messageNotification=messageNotificationBuilder.build();
							}
								
						
							// MIUI 角标数量
							try {
								Object miuiNoticationObject = messageNotification.getClass().getDeclaredField("extraNotification").get(messageNotification);
								Method method = miuiNoticationObject.getClass().getDeclaredMethod("setMessageCount", int.class);
								method.invoke(miuiNoticationObject, Constants.backgroundUnReadCount);
							} catch (Exception e) {
							}
							boolean isMiuiFlag=isMIUI();
							
							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP&&isMiuiFlag==false) {// 版本低于21且非MIUI，则显示浮动提醒
								// HeadsUpManager draws its own popup under id 1 and cancels the
								// previous one first. The popup is sticky when the screen is
								// locked or off, so it stays until the user dismisses it.
								HeadsUpManager headUpManager = HeadsUpManager.getInstant(getApplication());
								headUpManager.cancel(1);// 避免下次直接弹出上次记录取消掉,重新设置
								HeadsUp.Builder builder = new HeadsUp.Builder(getApplicationContext());
								builder.setDefaults(Notification.DEFAULT_LIGHTS).setLights(Color.GREEN, 800, 800)
										.setSmallIcon(R.drawable.emergency_logo_notice_bar)
										.setContentIntent(contentItent)
										.setContentText(tickerText)
										.setContentTitle(getResources().getString(com.baoyz.swipemenulistview.R.string.app_name))
										.setTicker(tickerText)
										.setWhen(when);
								HeadsUp headUp = builder.buildHeadUp();
								if (!Constants.isScreenLocaked&&Constants.isScreenOn) {// 非锁屏
									headUp.setSticky(false);
								} else {
									headUp.setSticky(true);
								}
								headUp.setActivateStatusBar(true);
								headUpManager.notify(1, headUp);
							} else {
								// Cancelling before notifying under id 1 re-posts the message as a
								// new notification instead of silently updating the previous one.
								messageNotify.cancel(1);
								messageNotify.notify(1, messageNotification);
								Log.i("devtrace", "showNotification tickerText="+tickerText);
							}
						}
					} else if (msg.what == 2) {
						// AlphaActivity is started only while the app is marked as in the
						// background. NEW_TASK is required to start an activity from a service.
						if(BackGroundService.isBackGround){
							Log.i("devtrace", "AlphaActivity BackGround msg.what==2");
							Intent mIntent1 = new Intent();
							mIntent1.setClass(BackGroundService.this, AlphaActivity.class);
							mIntent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(mIntent1);
						}
						
					} else if (msg.what == 3) {// 后台警报通知
						// Builds a notification for a new alert (msgType 1) or a released alert
						// (any other msgType). receiverEmergencyHandler posts this when the app is
						// in the background or the screen is locked.
						Emergency sttBroadCast = (Emergency) msg.getData()
								.getSerializable("emergency");
						byte msgType = msg.getData().getByte("msgType");
						if(Constants.mContext==null||sttBroadCast==null){
							return;
						}
						NotificationManager emergencyNotify = (NotificationManager) Constants.mContext.getSystemService(Context.NOTIFICATION_SERVICE);
						Intent appIntent = new Intent(Constants.mContext, Constants.mContext.getClass());
						if(Constants.mContext instanceof MeActivity||Constants.mContext instanceof NoticeGroupsActivity||Constants.mContext instanceof BusinessMainActivity){
							appIntent = new Intent(Constants.mContext, MainActivity.class);
						}
						appIntent.putExtra("flag", 1);
						// The text starts as the trimmed sender account. It is replaced by the
						// contact name from allMembersMapKetAccount when one is found, and by a
						// fixed string when the account is blank.
						String tickerText = sttBroadCast.getAccount().trim();
						String name = ReadContactXmlByPull.allMembersMapKetAccount.get(tickerText);
						if(tickerText!=null&&!tickerText.trim().equals("")){
							if(name!=null){
								tickerText=name.trim();
							}
						}else{
							tickerText=getString(R.string.emergency_str149);
						}
						if (msgType == 1)
							tickerText+=":";
						else
							tickerText+=":";
  
						// Example: account A with contact name N and alert type T gives N followed
						// by a colon and a bracket holding the new-alert label and T. A release
						// uses the other label.
						if (msgType == 1){
							tickerText+=  "["+getString(R.string.notice_str224)+":"+	sttBroadCast.getType() +"]";
						}else{
							tickerText+=  "["+getString(R.string.notice_str225)+":" + sttBroadCast.getType() + "]";
						}
						long when = System.currentTimeMillis();
						appIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
								| Intent.FLAG_ACTIVITY_CLEAR_TOP);
						PendingIntent contentItent = PendingIntent.getActivity(getApplicationContext(),1, appIntent,PendingIntent.FLAG_CANCEL_CURRENT);
						if(Build.VERSION.SDK_INT>=26){
							NotificationChannel notificationChannel=new NotificationChannel("channel_2", "JalsaTec",NotificationManager.IMPORTANCE_HIGH);
							emergencyNotify.createNotificationChannel(notificationChannel);
						}
						Notification.Builder serevrNotificationBuilder=null;
						if(Build.VERSION.SDK_INT>=26){
							serevrNotificationBuilder=new Notification.Builder(getApplicationContext(),"channel_2");
						}else{
							serevrNotificationBuilder=new Notification.Builder(getApplicationContext());
						}
						if(Build.VERSION.SDK_INT>=21){
							serevrNotificationBuilder.setSmallIcon(R.drawable.emergency_logo_notice_bar_aphla);
						}else{
							serevrNotificationBuilder.setSmallIcon(R.drawable.emergency_logo_notice_bar);
						}
						serevrNotificationBuilder.setContentTitle(getResources().getString(com.baoyz.swipemenulistview.R.string.app_name));
						serevrNotificationBuilder.setContentText(tickerText);// 内容
						serevrNotificationBuilder.setTicker(tickerText); // 提示信息
						serevrNotificationBuilder.setWhen(when);// 发送时间
						Log.i("devtrace", "Build.VERSION.SDK_INT="+Build.VERSION.SDK_INT); 
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {	 
							serevrNotificationBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
							serevrNotificationBuilder.setPriority(Notification.PRIORITY_MAX);
							serevrNotificationBuilder.setCategory(Notification.CATEGORY_MESSAGE);
							serevrNotificationBuilder.setLights(android.graphics.Color.GREEN, 800, 800);
							serevrNotificationBuilder.setDefaults(Notification.DEFAULT_LIGHTS);
							serevrNotificationBuilder.setContentIntent(contentItent);
							Intent intent=new Intent();
							PendingIntent pendingIntent=PendingIntent.getActivity(getApplicationContext(),2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
							serevrNotificationBuilder.setFullScreenIntent(pendingIntent, true);	 
						}else{
							serevrNotificationBuilder.setLights(
									android.graphics.Color.GREEN, 800, 800);
							serevrNotificationBuilder
									.setDefaults(Notification.DEFAULT_LIGHTS);
							serevrNotificationBuilder
									.setContentIntent(contentItent);
						}
						if (!JNIMsgProxy.isCallBusy
								&& !JNIMsgProxy.isBroadcastSendBusy
								&& !JNIMsgProxy.isBroadcastRecvBusy) {
							hasNotification=true;
							if(Build.VERSION.SDK_INT<16){
								messageNotification=serevrNotificationBuilder.getNotification();
							}else{
								messageNotification=serevrNotificationBuilder.build();
							}
								
						
							// MIUI 角标数量
							try {
								Object miuiNoticationObject = messageNotification.getClass().getDeclaredField("extraNotification").get(messageNotification);
								Method method = miuiNoticationObject.getClass().getDeclaredMethod("setMessageCount", int.class);
								method.invoke(miuiNoticationObject, Constants.backgroundUnReadCount);
							} catch (Exception e) {
							}
							boolean isMiuiFlag=isMIUI();
							
							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP&&isMiuiFlag==false) {// 版本低于21且非MIUI，则显示浮动提醒
								HeadsUpManager headUpManager = HeadsUpManager.getInstant(getApplication());
								headUpManager.cancel(1);// 避免下次直接弹出上次记录取消掉,重新设置
								HeadsUp.Builder builder = new HeadsUp.Builder(getApplicationContext());
								builder.setDefaults(Notification.DEFAULT_LIGHTS).setLights(Color.GREEN, 800, 800)
										.setSmallIcon(R.drawable.emergency_logo_notice_bar)
										.setContentIntent(contentItent)
										.setContentText(tickerText)
										.setContentTitle(getResources().getString(com.baoyz.swipemenulistview.R.string.app_name))
										.setTicker(tickerText)
										.setWhen(when);
								HeadsUp headUp = builder.buildHeadUp();
								if (!Constants.isScreenLocaked&&Constants.isScreenOn) {// 非锁屏
									headUp.setSticky(false);
								} else {
									headUp.setSticky(true);
								}
								headUp.setActivateStatusBar(true);
								headUpManager.notify(1, headUp);
							} else {
								emergencyNotify.cancel(1);
								emergencyNotify.notify(1, messageNotification);
							}
						}
					} else if (msg.what == 4 || msg.what == 5) {

					} else if (msg.what == 6) {
						// Starts ChangedToForgroundActivityService. Any failure to start it is
						// swallowed.
						try {
							Intent mIntent1 = new Intent(Constants.mContext,ChangedToForgroundActivityService.class);
							BackGroundService.this.startService(mIntent1);
						} catch (Exception e) {
						}
					} else if (msg.what == 7) {
						// Builds a group notice notification. Type 1 shows the sender's contact
						// name or number with the group name, type 2 shows the name followed by a
						// fixed phrase, and type 3 shows the info text. Any other type leaves the
						// text empty. Unlike messages 1 and 3, this branch posts even while a call
						// or broadcast is busy.
						int type = msg.getData().getInt("type");
						if(Constants.mContext==null){
							return;
						}
						NotificationManager emergencyNotify = (NotificationManager) Constants.mContext.getSystemService(Context.NOTIFICATION_SERVICE);
						Intent appIntent = new Intent(Constants.mContext, Constants.mContext.getClass());
						if(Constants.mContext instanceof MeActivity||Constants.mContext instanceof NoticeGroupsActivity||Constants.mContext instanceof BusinessMainActivity){
							appIntent = new Intent(Constants.mContext, MainActivity.class);
						}
						appIntent.putExtra("flag", 1);
                        String tickerText="";
						if(type==1){
							String name = msg.getData().getString("name");
							String sender = msg.getData().getString("sender");
							// allMembersMap is keyed by the sender number as a decimal string. A
							// missing or empty name falls back to the number itself.
							String senderName = ReadContactXmlByPull.allMembersMap.get(sender+"");
							if(senderName!=null&&!senderName.equals(""))
								tickerText=senderName;
							else
								tickerText=sender+"";
							tickerText+=":";
							tickerText+=  "["+getString(R.string.notice_str232)+":"+	name +"]";
						}else if(type==2){
							String name = msg.getData().getString("name");
							tickerText=name+":";
							tickerText+=getString(R.string.notice_str233);
						}else if(type==3){
							tickerText = msg.getData().getString("info");
						}
					

						long when = System.currentTimeMillis();
						appIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
								| Intent.FLAG_ACTIVITY_CLEAR_TOP);
						PendingIntent contentItent = PendingIntent.getActivity(
								getApplicationContext(), 1, appIntent,
								PendingIntent.FLAG_CANCEL_CURRENT);
						if(Build.VERSION.SDK_INT>=26){
							NotificationChannel notificationChannel=new NotificationChannel("channel_2", "JalsaTec",NotificationManager.IMPORTANCE_HIGH);
							emergencyNotify.createNotificationChannel(notificationChannel);
						}
						Notification.Builder serevrNotificationBuilder=null;
						if(Build.VERSION.SDK_INT>=26){
							serevrNotificationBuilder=new Notification.Builder(getApplicationContext(),"channel_2");
						}else{
							serevrNotificationBuilder=new Notification.Builder(getApplicationContext());
						}
						if(Build.VERSION.SDK_INT>=21){
							serevrNotificationBuilder.setSmallIcon(R.drawable.emergency_logo_notice_bar_aphla);
						}else{
							serevrNotificationBuilder.setSmallIcon(R.drawable.emergency_logo_notice_bar);
						}
						serevrNotificationBuilder.setContentTitle(getResources().getString(com.baoyz.swipemenulistview.R.string.app_name));
						serevrNotificationBuilder.setContentText(tickerText);// 内容
						serevrNotificationBuilder.setTicker(tickerText); // 提示信息
						serevrNotificationBuilder.setWhen(when);// 发送时间
						Log.i("devtrace", "Build.VERSION.SDK_INT="+Build.VERSION.SDK_INT); 
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {	 
							serevrNotificationBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
							serevrNotificationBuilder.setPriority(Notification.PRIORITY_MAX);
							serevrNotificationBuilder.setCategory(Notification.CATEGORY_MESSAGE);
							serevrNotificationBuilder.setLights(android.graphics.Color.GREEN, 800, 800);
							serevrNotificationBuilder.setDefaults(Notification.DEFAULT_LIGHTS);
							serevrNotificationBuilder.setContentIntent(contentItent);
							Intent intent=new Intent();
							PendingIntent pendingIntent=PendingIntent.getActivity(getApplicationContext(),2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
							serevrNotificationBuilder.setFullScreenIntent(pendingIntent, true);	 
						}else{
							serevrNotificationBuilder.setLights(
									android.graphics.Color.GREEN, 800, 800);
							serevrNotificationBuilder
									.setDefaults(Notification.DEFAULT_LIGHTS);
							serevrNotificationBuilder
									.setContentIntent(contentItent);
						}
						hasNotification=true;
						if(Build.VERSION.SDK_INT<16){
							messageNotification=serevrNotificationBuilder.getNotification();
						}else{
							messageNotification=serevrNotificationBuilder.build();
						}
						
						// MIUI 角标数量
						try {
							Object miuiNoticationObject = messageNotification.getClass().getDeclaredField("extraNotification").get(messageNotification);
							Method method = miuiNoticationObject.getClass().getDeclaredMethod("setMessageCount", int.class);
							method.invoke(miuiNoticationObject, Constants.backgroundUnReadCount);
						} catch (Exception e) {
						}
						boolean isMiuiFlag=isMIUI();
						
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP&&isMiuiFlag==false) {// 版本低于21且非MIUI，则显示浮动提醒
							HeadsUpManager headUpManager = HeadsUpManager.getInstant(getApplication());
							headUpManager.cancel(1);// 避免下次直接弹出上次记录取消掉,重新设置
							HeadsUp.Builder builder = new HeadsUp.Builder(getApplicationContext());
							builder.setDefaults(Notification.DEFAULT_LIGHTS).setLights(Color.GREEN, 800, 800)
									.setSmallIcon(R.drawable.emergency_logo_notice_bar)
									.setContentIntent(contentItent)
									.setContentText(tickerText)
									.setContentTitle(getResources().getString(com.baoyz.swipemenulistview.R.string.app_name))
									.setTicker(tickerText)
									.setWhen(when);
							HeadsUp headUp = builder.buildHeadUp();
							if (!Constants.isScreenLocaked&&Constants.isScreenOn) {// 非锁屏
								headUp.setSticky(false);
							} else {
								headUp.setSticky(true);
							}
							headUp.setActivateStatusBar(true);
							headUpManager.notify(1, headUp);
						} else {
							emergencyNotify.cancel(1);
							emergencyNotify.notify(1, messageNotification);
						}
					} else if (msg.what == 8) {
						// Messages 8 and 9 are how callers switch between background and
						// foreground mode.
						goToBackgroundRunning();
					}else if (msg.what == 9) {
						goToFrontgroundRunning();
					}
					super.handleMessage(msg);
				}
			};
		} else {
			// When the app is not active the service stops at once and the static handlers keep
			// whatever they held before.
			stopSelf();
			return;
		}

	}

	/**
	 * Clears isRunning and sets five static handlers to null (receiverEmergencyHandler, handler,
	 * handler1, notifyHandler and changeDisplay), so senders that check for null stop posting to
	 * them. The other static handlers keep their last instances.
	 */
	@Override
	public void onDestroy() {
		MyLog.write("devtrace", "BackgroundService onDestroy "+"isRunning="+isRunning);
		isRunning=false;	
		receiverEmergencyHandler=null;
		handler=null;
		handler1=null;
		notifyHandler=null;
		changeDisplay=null;
		// Passing true removes the foreground notification as well as the foreground state.
		stopForeground(true);
		try {
			// Notifications are cleared only when the screen is not locked, so alerts stay visible
			// on the lock screen.
			if(Constants.mContext!=null&& !Constants.isScreenLocaked){
				NotificationManager emergencyNotify = (NotificationManager) Constants.mContext.getSystemService(Context.NOTIFICATION_SERVICE);
				emergencyNotify.cancelAll();
				Log.i("devtrace", "showNotification cancelAll1");
				// HeadsUpManager popups are only used below Lollipop when isMIUI() is false, so
				// only that case needs its own cancelAll.
				boolean isMiuiFlag=isMIUI();
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP&&isMiuiFlag==false) {
					HeadsUpManager headUpManager = HeadsUpManager.getInstant(getApplication());
					headUpManager.cancelAll();
				}
			}
		}catch (Exception e) {
		}
      super.onDestroy();
	}

	/**
	 * Kept so that a release dialog already on screen can be refreshed in place with updateView.
	 */
	MyReleaseAlertDialog.Builder myReleaseAlertDialogBuilder;
	/**
	 * Shows a single modal dialog for released alerts. If one is already showing and its builder
	 * is not stopped, only its view is updated. If the builder is stopped, the old dialog is
	 * dismissed and a new one is built on Constants.mContext. The caller adds the alert to
	 * releasedEmergencies before calling.
	 */
	public void showAlertReleasedDialog(Emergency emergency) {
		if (alertReleasedDialog != null && alertReleasedDialog.isShowing()
				&& myReleaseAlertDialogBuilder != null) {
			MyLog.write("showAlertReleasedDialog", "showAlertReleasedDialog1");
			if (!myReleaseAlertDialogBuilder.isOnStop()) {
				myReleaseAlertDialogBuilder.updateView(emergency);
				return;
			}else {
				try {
					alertReleasedDialog.dismiss();
				} catch (Exception e) {
				}
			}
		}
		myReleaseAlertDialogBuilder=new MyReleaseAlertDialog.Builder(
				Constants.mContext);
		myReleaseAlertDialogBuilder.setTitle(R.string.organization_alert_release_title1);
		myReleaseAlertDialogBuilder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// OK first stops the release sound if it is playing, then pops the newest
						// entry.
						if(PlayReleaseSoundService.isPlaying){
							stopService(new Intent(Constants.mContext,PlayReleaseSoundService.class));
						}
					    // Example: with three entries, the first two presses show the second and
					    // then the first entry, and the third press empties the list and dismisses
					    // the dialog.
					    if(releasedEmergencies.size()>0){
					    	releasedEmergencies.remove(releasedEmergencies.size()-1);
					    	if(releasedEmergencies.size()>0){
					    		myReleaseAlertDialogBuilder.updateView(releasedEmergencies.get(releasedEmergencies.size()-1));
					    		return;
					    	}
					    }
						dialog.dismiss();
					}
				});
		alertReleasedDialog= myReleaseAlertDialogBuilder.create(emergency);
		// The dialog cannot be cancelled, so only the OK button can close it.
		alertReleasedDialog.setCancelable(false);
		alertReleasedDialog.show();
	}

	MyBSTRevDialog bstDialog;
	MyBSTRevDialog.Builder bstBuild;

	/**
	 * If the broadcast dialog is already showing, it is only updated with the new bundle's name
	 * and sender. Otherwise a new dialog is built, but only for bundles with flag 1, only when
	 * Constants.mContext is set, and it is shown only while BusinessMainActivity.isEnter.
	 */
	public void showbstDialog(Bundle bundle) {
		if (bstDialog != null && bstDialog.isShowing() && bstBuild != null) {
			String info = bundle.getString("name");
			// The sender number is looked up as a decimal string. A missing or empty name falls
			// back to the number itself.
			long sender = bundle.getLong("sender");
			String senderName = ReadContactXmlByPull.allMembersMap.get(sender
					+ "");
			if (senderName == null || senderName.equals(""))
				senderName = sender + "";
			bstBuild.updataView(info, senderName);
			return;
		}
		String info = bundle.getString("name");
		int emeId = bundle.getInt("id");
		byte flag = bundle.getByte("flag");
		byte type = bundle.getByte("type");
		if (Constants.mContext != null) {
			if (flag == 1) {
				long sender = bundle.getLong("sender");
				String senderName = ReadContactXmlByPull.allMembersMap.get(sender
						+ "");
				bstBuild=new MyBSTRevDialog.Builder(
						Constants.mContext);
				bstBuild.setTitle(R.string.emergency_str132);
				if (senderName == null || senderName.equals(""))
					senderName = sender + "";

				bstBuild.setPositiveButton(R.string.emergency_str158,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				// Cancel stops EmergencyBroadcastService, pops the newest bundle and calls this
				// method again for the next one. Because the dialog has just been dismissed, that
				// call builds a new dialog, so queued broadcasts are shown newest first.
				bstBuild.setNegativeButton(R.string.cancle,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								stopService(new Intent(
										BackGroundService.this,
										EmergencyBroadcastService.class));
								dialog.dismiss();
								if(bstBundles.size()>0){
									bstBundles.remove(bstBundles.size()-1);
									if(bstBundles.size()>0){
										showbstDialog(bstBundles.get(bstBundles.size()-1));
									}
								}
							}
						});
				// Errors from showing the dialog on a finished context are swallowed.
				try {
					if (BusinessMainActivity.isEnter ) {
						bstDialog= bstBuild.create(info, senderName);
						bstDialog.setCancelable(false);
						bstDialog.show();
					}
				} catch (Exception e) {
				}

			}
		}
	}

	/**
	 * Builds the handlers through initVarilad, marks the service as running, and then stops and
	 * restarts the UPDATE_ALERT_ICON_TIME_TASK timer task.
	 */
	public void initOrganizationData() {
		initVarilad();
		isRunning=true;
		MsgManager.stopTimerTaskMsg(MsgUtil.UPDATE_ALERT_ICON_TIME_TASK);
		MsgManager.startTimerTaskMsg(MsgUtil.UPDATE_ALERT_ICON_TIME_TASK);
		 
	}

	/**
	 * Builds every static handler except backgroundHandler and loads the cached profile. It runs
	 * on each active onStart, so every call replaces all of these handlers. The replay thread near
	 * the end starts only after receiverEmergencyHandler has been assigned, so its messages have a
	 * target.
	 */
	public void initVarilad() {
		noticeHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if(Constants.mContext==null){
					return;
				}
				// The dialog is suppressed when the main activity is entered, the alert message
				// sound type is 1 and at least one alert is active.
				if (BusinessMainActivity.isEnter
						&& MySettingActivity.inAlertMsgSoundType == 1 && BusinessLoginActivity.emergencies.size()>0) {
					return;
				}
				// Starts EmergencyBroadcastService unless a message sound is already playing. This
				// happens for every message, whatever its what value.
				if (!EmergencyBroadcastService.isMessageSoundPlaying&&!MessageSoundService.isMessageSoundPlaying) {
					Intent BroadCastIntent = new Intent(BackGroundService.this,EmergencyBroadcastService.class);
					startService(BroadCastIntent);
				}

				try {
					if (msg.what == 1) {
						Bundle bundle = msg.getData();
						int groupId = bundle.getInt("id");
						long sNumSender = bundle.getLong("sNumSender");
						byte msgContent[] = bundle.getByteArray("msg");
						String senderName = ReadContactXmlByPull.allMembersMap.get((sNumSender+"").trim());

						// Decoded with the platform default charset. trim also strips the trailing
						// zero bytes of a padded buffer, because it removes every character up to
						// a space.
						String content = new String(msgContent).trim();

						AlertDialog.Builder builder = new AlertDialog.Builder(
								Constants.mContext);
						View noticeView = LayoutInflater.from(
								Constants.mContext).inflate(R.layout.notice_dialog_view,
								null);
						TextView noticeContent = (TextView) noticeView
								.findViewById(R.id.notice_board_textview);
						TextView sender = (TextView) noticeView
								.findViewById(R.id.notice_sender_textview);
						noticeContent.setText(content);
						// A sender number of 0 shows a fixed label instead of a contact name.
						if(sNumSender==0){
							sender.setText(R.string.emergency_str149);
						}else{
							sender.setText(senderName);
						}
 
						builder.setView(noticeView);
						builder.setTitle(BackGroundService.this
								.getString(R.string.emergency_str136));
						builder.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								});
						// The dialog is shown only while BusinessMainActivity.isEnter. Otherwise
						// it is built and then dropped.
						if (BusinessMainActivity.isEnter) {
						 
							 builder.show();
						}

					}

				} catch (Exception e) { 
				}
				super.handleMessage(msg);
			}
		};
		// The file name includes the account, so each login has its own cached profile.
		userSharedPreferences = BackGroundService.this.getSharedPreferences("business_user_info"+Constants.account,
				MODE_PRIVATE);
		// The cached profile fills user only when BusinessMainActivity.hasBusiness is set. Missing
		// keys are read as empty strings.
		if (BusinessMainActivity.hasBusiness) {
			try {
				SharedPreferences sharedPreferences = userSharedPreferences;
				String firstname = sharedPreferences.getString("firstName", "");
				String lastname = sharedPreferences.getString("lastName", "");
				String email = sharedPreferences.getString("email", "");
				String category = sharedPreferences.getString("contactCategory",
						"");
				String phoneCountryCode=sharedPreferences.getString("phoneCountryCode",
						"");
				String cellphone = sharedPreferences.getString("cellPhone", "");
				String workPhone = sharedPreferences.getString("workPhone", "");
				String workExtension = sharedPreferences.getString(
						"workExtension", "");
				String homePhone = sharedPreferences.getString("homePhone", "");
				String buildingGroup = sharedPreferences.getString(
						"buildingGroup", "");
				String roleGroup = sharedPreferences.getString("roleGroup", "");
				String CrisisGroup = sharedPreferences.getString("CrisisGroup",
						"");
				String staffId = sharedPreferences.getString("staffId", "");
				String assistant = sharedPreferences.getString("assistant", "");
				user.setFirstname(firstname);
				user.setLastname(lastname);
				user.setEmail(email);
				user.setCategoryString(category);
				user.setCellphone(cellphone);
				user.setWorkPhone(workPhone);
				user.setWorkExtension(workExtension);
				user.setHomephone(homePhone);
				user.setBuildingGroup(buildingGroup);
				user.setRoleGrou(roleGroup);
				user.setCrisisGroup(CrisisGroup);
				user.setGmail(assistant);
				user.setTeacherId(staffId);
				user.setPhoneCountryCode(phoneCountryCode);
				// The display name is the first and last names joined by a single space.
				if(Constants.loginUser!=null){
					Constants.loginUser.setName(firstname+" "+lastname);
				}
			} catch (Exception e) {

			}

		}

		userDetailsHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					// Field offsets: first name 0, last name 20, email 40, category 90, country
					// code 140, cell 150, work phone 165, extension 180, home phone 190, building
					// 205, role 255, staff id 355, assistant 405. Then come one byte each at 455
					// and 456, a 4-byte count at 457 and 30-byte crisis group names from 461. Each
					// text field is decoded and trimmed.
					byte[] message = msg.getData().getByteArray("data");
					byte[] firstnameByte = new byte[20];
					System.arraycopy(message, 0, firstnameByte, 0, 20);
					user.setFirstname(new String(firstnameByte).trim());
					byte[] lastnameByte = new byte[20];
					System.arraycopy(message, 20, lastnameByte, 0, 20);
					user.setLastname(new String(lastnameByte).trim());
					byte[] emailByte = new byte[50];
					System.arraycopy(message, 40, emailByte, 0, 50);
					user.setEmail(new String(emailByte).trim());
					byte[] categoryByte = new byte[50];
					System.arraycopy(message, 90, categoryByte, 0, 50);
					user.setCategoryString(new String(categoryByte).trim());
					byte[] phoneCountryCodeByte = new byte[10];
					System.arraycopy(message,140, phoneCountryCodeByte, 0, 10);
					user.setPhoneCountryCode(new String(phoneCountryCodeByte).trim());
					byte[] cellphoneByte = new byte[15];
					System.arraycopy(message, 150, cellphoneByte, 0, 15);
					user.setCellphone(new String(cellphoneByte).trim());
					byte[] workPhoneByte = new byte[15];
					System.arraycopy(message, 165, workPhoneByte, 0, 15);
					user.setWorkPhone(new String(workPhoneByte).trim());
					byte[] workExtensionByte = new byte[10];
					System.arraycopy(message, 180, workExtensionByte, 0, 10);
					user.setWorkExtension(new String(workExtensionByte).trim());
					byte[] homephoneByte = new byte[15];
					System.arraycopy(message, 190, homephoneByte, 0, 15);
					user.setHomephone(new String(homephoneByte).trim());
					byte[] buildingGroupByte = new byte[50];
					System.arraycopy(message, 205, buildingGroupByte, 0, 50);
					String buiding = ""
							+ new String(buildingGroupByte).trim();
					
					 
					// If the building group differs from the previous one, ignoring case, all
					// cached disaster records are deleted before the new value is stored.
					if(!user.getBuildingGroup().toLowerCase().equals(buiding.toLowerCase())){
						DisasterDataBase disasterDataBase = new DisasterDataBase(Constants.mContext);
						disasterDataBase.deleteAll();

				 }
				 user.setBuildingGroup(buiding);
				 Log.i("devtrace",
				 "user_res building="+new String(buildingGroupByte).trim());
					byte[] roleGroupByte = new byte[100];
					System.arraycopy(message, 255, roleGroupByte, 0, 100);
					user.setRoleGrou(""
							+ new String(roleGroupByte).trim());
					byte[] teacherIdByte = new byte[50];
					System.arraycopy(message, 355, teacherIdByte, 0, 50);
					user.setTeacherId(""
							+ new String(teacherIdByte).trim());
					BusinessConstants.teacherId = "" + user.getTeacherId();
					Log.i("devtrace",
							 "user_res Constants.teacherId="+BusinessConstants.teacherId);
					byte[] assistantByte = new byte[50];
					System.arraycopy(message, 405, assistantByte, 0, 50);
					user.setGmail(new String(assistantByte).trim());
					
					
					byte[] rosterPermisionBit = new byte[1];
					System.arraycopy(message, 455, rosterPermisionBit, 0, 1);
					user.setRosterPermission(rosterPermisionBit[0]);
					
					byte[] alertReleaseBit = new byte[1];
					System.arraycopy(message, 456, alertReleaseBit, 0, 1);
					user.setAlertRelease(alertReleaseBit[0]); 
					
					// Example: a 551-byte record leaves 90 bytes after offset 461, which is room
					// for at most 3 names, so a count of 5 is cut to 3 and a negative count
					// becomes 0.
					byte[] crisisGroupSize = new byte[4];
					System.arraycopy(message, 457, crisisGroupSize, 0, 4);
					int crisisSize=ByteUtil.bytesToInt(crisisGroupSize, 0);
					int maxCrisisSize=(message.length-461)/30;
					if (crisisSize<0) {
						crisisSize=0;
					} else if (crisisSize>maxCrisisSize) {
						crisisSize=maxCrisisSize;
					}
					user.setCrisisSize(crisisSize);
					if (crisisSize>0) {
						int len=crisisSize*30;
						byte[] crisisGroupByte = new byte[len];
						System.arraycopy(message, 461, crisisGroupByte, 0, len);
						user.setCrisisGroupBytes(crisisGroupByte);
						String crisisGroup="";
						// Names are joined with commas, so three slots hold "a", "b" and "c" give
						// "a,b,c".
						for (int i = 0; i <crisisSize; i++) {
							byte[] temp=new byte[30];
							System.arraycopy(crisisGroupByte, i*30, temp, 0, 30);
							if (i==0) {
								crisisGroup=new String(temp).trim();
							}else{
								crisisGroup+=","+new String(temp).trim();
							}
							
						}
						user.setCrisisGroup(crisisGroup);
					}else{
						user.setCrisisGroup("");
					}
					
					
					
				
					// Writes the decoded profile back to the per-account file under the same keys
					// that the startup code reads.
					try {
						SharedPreferences.Editor editor = userSharedPreferences.edit();
						editor.putString("firstName", user.getFirstname() + "");
						editor.putString("lastName", user.getLastname() + "");
						editor.putString("email", user.getEmail() + "");
						editor.putString("contactCategory",
								user.getCategoryString() + "");
						editor.putString("phoneCountryCode",
								user.getPhoneCountryCode() + "");
						editor.putString("cellPhone", user.getCellphone() + "");
						editor.putString("workPhone", user.getWorkPhone() + "");
						editor.putString("workExtension",
								user.getWorkExtension() + "");
						editor.putString("homePhone", user.getHomephone() + "");
						editor.putString("buildingGroup",
								user.getBuildingGroup() + "");
						editor.putString("roleGroup", user.getRoleGrou() + "");
						editor.putString("CrisisGroup", user.getCrisisGroup()
								+ "");
						editor.putString("staffId", user.getTeacherId() + "");
						editor.putString("assistant", user.getGmail() + "");
						editor.commit();
					} catch (Exception e) {

					}
					// Also copies role, building and staff id into BusinessConstants and into the
					// xml-plus-account preferences file.
					try {
						BusinessConstants.building=user.getBuildingGroup()+"";
						BusinessConstants.role=user.getRoleGrou()+"";
						MyLog.write("devtrace", "persional Constants.role1="+BusinessConstants.role);
						SharedPreferences sharedPreferences = Constants.mContext.getSharedPreferences("xml"+Constants.account,MODE_PRIVATE);
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putString("role",BusinessConstants.role);
						editor.putString("building", user.getBuildingGroup());
						editor.putString("teacherId", user.getTeacherId());
						Log.i("devtrace", "persional Constants.role2="+BusinessConstants.role);
						editor.commit();
					} catch (Exception e) {

					}
					if(Constants.loginUser!=null&&user!=null){
						Constants.loginUser.setName(user.getFirstname()+" "+user.getLastname());
					}
					// Both response flags are set only after the profile has been stored in the
					// user object and in preferences.
					JNIMsgProxy.is_profile_ext_res=true;
					is_personal_info_get_res = true;
					SharedPreferences	preferences = PreferenceManager.getDefaultSharedPreferences(BackGroundService.this);
					SharedPreferences.Editor editor=preferences.edit();
					editor.putInt("setRosterPermission", user.getRosterPermission());
					editor.putString("teacherId", user.getTeacherId());
					editor.commit();
					BusinessConstants.rosterPermission=user.getRosterPermission();
					// When the profile arrives during a password change, the password screen is
					// told with message 3.
					if(JNIMsgProxy.flag.equals("PasswordChangeActivity_changePwd")&&PasswordChangeActivity.handler!=null){
						PasswordChangeActivity.handler.sendEmptyMessage(3);
					}
				}
				super.handleMessage(msg);
			}
		}; 
		alertHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Every message restarts the icon timer before anything else, even when the screen
				// is off and nothing is drawn.
				updateOrganizationAlertIconTime=System.currentTimeMillis();
				MsgManager.stopTimerTaskMsg(MsgUtil.UPDATE_ALERT_ICON_TIME_TASK);
				MsgManager.startTimerTaskMsg(MsgUtil.UPDATE_ALERT_ICON_TIME_TASK);
				if(Constants.isScreenOn==false){
					return;
				}
				// When alerts are not supported, all three icons are hidden and the message ends
				// here.
				if(!BusinessConfig.isSupportAlert){
					try {
						ImageView imageView=((ImageView) ((Activity)Constants.mContext).findViewById(R.id.alert_image));
						ImageView imageView1=((ImageView) ((Activity)Constants.mContext).findViewById(R.id.alert_image1));
						ImageView imageView2=((ImageView) ((Activity)Constants.mContext).findViewById(R.id.alert_image2));
						if(imageView!=null)
							imageView.setVisibility(View.GONE);
						if(imageView1!=null)
							imageView1.setVisibility(View.GONE);
						if(imageView2!=null)
							imageView2.setVisibility(View.GONE);
					} catch (Exception e) {
					}
					return;
				}
				// Blink tick. It is skipped in the background. Otherwise it looks up the three
				// icon views in the current activity, and any of them may be absent.
				if (msg.what == 1) {
					if(Constants.mContext==null){
						return;
					}
					if(isBackGround==true){
						return;
					}
					ImageView imageView=((ImageView) ((Activity)Constants.mContext).findViewById(R.id.alert_image));
					ImageView imageView1=((ImageView) ((Activity)Constants.mContext).findViewById(R.id.alert_image1));
					ImageView imageView2=((ImageView) ((Activity)Constants.mContext).findViewById(R.id.alert_image2));

				 
				try {
						// DisasterDetailsActivity gets a static icon on the tab given by tabId,
						// set up only once per visit through the tab flags. The branch then
						// returns without blinking.
						if (Constants.mContext instanceof DisasterDetailsActivity){
							if(imageView1!=null&&tabId ==0&&!disasterActivityTab1IconSet){
								disasterActivityTab1IconSet=true;
								imageView1.setImageResource(R.drawable.alert_image);
								imageView1.setVisibility(View.VISIBLE);
								imageView1.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// The click asks an open ReportEmergencyActivity to
										// refresh with message 5, or else starts
										// ReportEmergencyActivity with isReceiveEmergency.
										if (JNIMsgProxy.flag
												.equals("ReportEmergencyActivity")) {
											if (ReportEmergencyActivity.handler != null) {
												ReportEmergencyActivity.handler
														.sendEmptyMessage(5);
											}
										} else {
											Intent intent = new Intent(
													BackGroundService.this,
													ReportEmergencyActivity.class);
											intent.putExtra("isReceiveEmergency",
													true);
											intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											BackGroundService.this
													.startActivity(intent);
										}
									}
								});
							}
							if(imageView2!=null&&tabId ==1&&!disasterActivityTab2IconSet){
								disasterActivityTab2IconSet=true;
								imageView2.setImageResource(R.drawable.alert_image);
								imageView2.setVisibility(View.VISIBLE);
								imageView2.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										if (JNIMsgProxy.flag
												.equals("ReportEmergencyActivity")) {
											if (ReportEmergencyActivity.handler != null) {
												ReportEmergencyActivity.handler
														.sendEmptyMessage(5);
											}
										} else {
											Intent intent = new Intent(
													BackGroundService.this,
													ReportEmergencyActivity.class);
											intent.putExtra("isReceiveEmergency",
													true);
											intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											BackGroundService.this
													.startActivity(intent);
										}
									}
								});
							}
							return;
						}
						else if (Constants.mContext instanceof ReportActivity) {
							// ReportActivity shows a static icon whose click posts message 3 to
							// ReportActivity.handler. The branch returns only when the view
							// exists.
							if(imageView!=null){
								imageView.setImageResource(R.drawable.alert_image);
								imageView.setVisibility(View.VISIBLE);
								imageView.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										if (ReportActivity.handler != null)
											ReportActivity.handler.sendEmptyMessage(3);
									}
								});
								return;
							}
						}
						else if (Constants.mContext instanceof DisastersActivity) {
							if(imageView!=null){
								imageView.setImageResource(R.drawable.alert_image);
								imageView.setVisibility(View.VISIBLE);
								imageView.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										if (JNIMsgProxy.flag
												.equals("ReportEmergencyActivity")) {
											if (ReportEmergencyActivity.handler != null) {
												ReportEmergencyActivity.handler
														.sendEmptyMessage(5);
											}
										} else {
											Intent intent = new Intent(
													BackGroundService.this,
													ReportEmergencyActivity.class);
											intent.putExtra("isReceiveEmergency",
													true);
											intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											BackGroundService.this
													.startActivity(intent);
										}
									}
								});
								return;
							}
						}
						else {
							// Any other activity resets the once-only flags, so the next visit to
							// DisasterDetailsActivity sets up its icons again.
							disasterActivityTab1IconSet=false;
							disasterActivityTab2IconSet=false;
							vodRevActivityIconSet=false;
							vodSendActivityIconSet=false;
						}
				} catch (Exception e) {
				}
					// Each tick swaps the image and flips picId. For example, picId 0 shows
					// alert_image2 and sets 1, and the next tick shows alert_image and sets 0.
					if(imageView!=null){
						if (picId == 0) {
							imageView.setVisibility(View.VISIBLE);
							imageView.setImageResource(R.drawable.alert_image2);
							picId = 1;
						} else {
							imageView.setVisibility(View.VISIBLE);
							imageView.setImageResource(R.drawable.alert_image);
							picId = 0;
						}

						imageView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (JNIMsgProxy.flag
										.equals("ReportEmergencyActivity")) {
									if (ReportEmergencyActivity.handler != null) {
										ReportEmergencyActivity.handler
												.sendEmptyMessage(5);
									}
								} else {
									Intent intent = new Intent(
											BackGroundService.this,
											ReportEmergencyActivity.class);
									intent.putExtra("isReceiveEmergency",
											true);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									BackGroundService.this
											.startActivity(intent);
								}
							}
						});
						
					}
					
					// imageView1 blinks only on tab 0 and imageView2 only on tab 1, following
					// tabId.
					if(imageView1!=null&&tabId ==0){
						if (picId == 0) {
							imageView1.setVisibility(View.VISIBLE);
							imageView1.setImageResource(R.drawable.alert_image2);
							picId = 1;
						} else {
							imageView1.setVisibility(View.VISIBLE);
							imageView1.setImageResource(R.drawable.alert_image);
							picId = 0;
						}
						
						imageView1.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (JNIMsgProxy.flag
										.equals("ReportEmergencyActivity")) {
									if (ReportEmergencyActivity.handler != null) {
										ReportEmergencyActivity.handler
												.sendEmptyMessage(5);
									}
								} else {
									Intent intent = new Intent(
											BackGroundService.this,
											ReportEmergencyActivity.class);
									intent.putExtra("isReceiveEmergency",
											true);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									BackGroundService.this
											.startActivity(intent);
								}
							}
						});	
					}
					if(imageView2!=null&&tabId ==1){
						if (picId == 0) {
							imageView2.setVisibility(View.VISIBLE);
							imageView2.setImageResource(R.drawable.alert_image2);
							picId = 1;
						} else {
							imageView2.setVisibility(View.VISIBLE);
							imageView2.setImageResource(R.drawable.alert_image);
							picId = 0;
						}
						
						imageView2.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (JNIMsgProxy.flag
										.equals("ReportEmergencyActivity")) {
									if (ReportEmergencyActivity.handler != null) {
										ReportEmergencyActivity.handler
												.sendEmptyMessage(5);
									}
								} else {
									Intent intent = new Intent(
											BackGroundService.this,
											ReportEmergencyActivity.class);
									intent.putExtra("isReceiveEmergency",
											true);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									BackGroundService.this
											.startActivity(intent);
								}
							}
						});	
					}
					
					 
				} else if (msg.what == 2) {
					// Stops the alert sound timer and hides all three icons with INVISIBLE, which
					// keeps their layout space.
					if(Constants.mContext==null){
						return;
					}
					try {
						ImageView imageView=((ImageView) ((Activity)Constants.mContext).findViewById(R.id.alert_image));
						ImageView imageView1=((ImageView) ((Activity)Constants.mContext).findViewById(R.id.alert_image1));
						ImageView imageView2=((ImageView) ((Activity)Constants.mContext).findViewById(R.id.alert_image2));
						MsgManager.stopTimerTaskMsg(MsgUtil.START_ALERT_SOUND_TIME_TASK);
						if(imageView!=null)
							imageView.setVisibility(View.INVISIBLE);
						
						if(imageView1!=null)
							imageView1.setVisibility(View.INVISIBLE);
						
						if(imageView2!=null)
							imageView2.setVisibility(View.INVISIBLE);
					} catch (Exception e) {
					}
				}

				super.handleMessage(msg);
			}
		};
		
		receiverEmergencyHandler = new Handler() {
			public void handleMessage(Message msg) {
				// New alert. The alert id is recorded in the per-account alertSharePreference file
				// so that repeats are ignored. Only the first arrival of an id refreshes the UI,
				// posts the background notification and can start sound. An arg1 of 1 suppresses
				// both the refresh and the sound.
				if (msg.what == 1) {
					try {
						Emergency emergency = (Emergency) msg.getData()
								.getSerializable("emergency");
						// audioType stays a single space when reading it from the alert fails.
						String audioType=" ";
						try {
							audioType=emergency.getAudioType();
						} catch (Exception e) {
						}
						Log.i("devtrace", "audioType1="+audioType);
						if(Constants.mContext!=null){
							SharedPreferences sharedPreferences=Constants.mContext.getSharedPreferences("alertSharePreference"+Constants.account, MODE_PRIVATE);
							    String id=sharedPreferences.getString(""+emergency.getId(), "");
							    MyLog.write("devtrace", "receiverEmergencyHandler id="+id+"account"+Constants.account+"emergency.getId()="+emergency.getId());
							    
									// An empty stored value means the id has not been seen yet. It
									// is recorded at once, so a repeat of the same id skips this
									// block.
									if (id.equals("")) {
										SharedPreferences.Editor editor=sharedPreferences.edit();
										editor.putString(""+emergency.getId(),""+emergency.getId());
										editor.commit();
										MyLog.write("devtrace", "receiverEmergencyHandler commit22222222 id="+id+"account"+Constants.account+"emergency.getId()="+emergency.getId()+"get="+sharedPreferences.getString(""+emergency.getId(), ""));
										// Handler what 26 is delayed by 3000 ms without business
										// mode and sent immediately with it.
										if (handler != null&&msg.arg1!=1) {
											if(!BusinessMainActivity.hasBusiness){
												handler.sendEmptyMessageDelayed(26,3000);
											}else{
												handler.sendEmptyMessage(26);
											}
											
										}
										
										// In the background or on the lock screen,
										// backgroundHandler what 3 posts an alert notification
										// with msgType 1.
										if(BackGroundService.isBackGround||Constants.isScreenLocaked){
											Message message=new Message();
											message.what=3;
											message.getData().putByte("msgType", (byte)1);
											message.getData().putSerializable("emergency", emergency);
											backgroundHandler.sendMessage(message);
										}
										
										// Clears isBackGround before handler1 what 3 brings
										// AlphaActivity forward.
										if(handler1!=null&&isBackGround){
											isBackGround=false;
											Message message=new Message();
											message.what=3;
											handler1.sendMessage(message);
										}
									}
								
								// Sound requires that no ReceiverEmergencyService is already
								// running, the report screen is not muted, the id is seen for the
								// first time and arg1 is not 1.
								if (ReceiverEmergencyService.isRunnig==false&&ReportEmergencyActivity.isMute==false&&(id==null||id.equals(""))&&msg.arg1!=1) {
									boolean isHandleAlert;
									// Offline, the outside-app sound type must be 0 and the in-app
									// alert type must not be 2. Online, only the second test
									// applies. For example, offline with outside type 0 and in-app
									// type 1 the alert sounds. With inAlertMsgSoundType 1 and more
									// than one active alert there is no sound.
									if(Constants.isOffline){
										isHandleAlert=MySettingActivity.outAppMsgSoundType==0&&MySettingActivity.inAppAlertSoundType!=2;
									}else{
										isHandleAlert=MySettingActivity.inAppAlertSoundType!=2;
									}
									if(MySettingActivity.inAlertMsgSoundType==1&&BusinessLoginActivity.emergencies.size()>1){
										isHandleAlert=false;
									}
									if(isHandleAlert&&Constants.IS_DISTURB_MODEL==false&&Constants.onLineMute==0){
										// isRunnig is set before the service starts, so a
										// following alert sees it as already running and does not
										// start it again.
										ReceiverEmergencyService.isRunnig=true;
										JNIMsgProxy.alertAudioType=audioType;
										Log.i("devtrace", "audioType2="+audioType);
										MsgManager.stopTimerTaskMsg(MsgUtil.START_ALERT_SOUND_TIME_TASK);
										MsgManager.startTimerTaskMsg(MsgUtil.START_ALERT_SOUND_TIME_TASK);
										Intent BroadCastIntent = new Intent(BackGroundService.this,ReceiverEmergencyService.class);
										startService(BroadCastIntent);
									}else if(VibrateService.isVibrateServiceRunning==false&&Constants.IS_DISTURB_MODEL==false){
										Intent BroadCastIntent = new Intent(BackGroundService.this,	VibrateService.class);
										BroadCastIntent.putExtra("type", 2);
										if(CrashApplication.isApplicationRunningBackground() &&Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
											BroadCastIntent.putExtra("isStartForegroundService", true);
											startForegroundService(BroadCastIntent);
										}else{
											startService(BroadCastIntent);
										}
									}
								}
						 
						View emergencyView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.emergency_item, null);
						 TextView srcTextView = (TextView) emergencyView.findViewById(R.id.emergency_item_src);
						 TextView typeTextView = (TextView) emergencyView.findViewById(R.id.emergency_item_type);
						 TextView timeTextView = (TextView) emergencyView.findViewById(R.id.emergency_item_time);
							try {
								String senderName=ReadContactXmlByPull.allMembersMapKetAccount.get(emergency.getAccount());
								if(senderName!=null)
									senderName=senderName.trim();
								if(senderName==null||senderName.trim().equals("")){
									senderName=getString(R.string.emergency_str149);
								}
								srcTextView.setText(senderName);
								typeTextView.setText(emergency.getType().trim());
								String lastSmart = LastSmart(emergency.getTime());
								timeTextView.setText(lastSmart.trim());
							} catch (Exception e) {
							}
							// Message 2 tells ReportEmergencyActivity to refresh its alert list.
							if(ReportEmergencyActivity.handler!=null)
								ReportEmergencyActivity.handler.sendEmptyMessage(2);
						}
					}catch (Exception e) {
					}
				}else if (msg.what == 2) {
					// Alert release. The alert is removed from the active list, and sound and
					// vibration stop once no alerts remain. Only when the id was recorded by
					// message 1 does it clear that record, play the chosen release feedback,
					// notify and show the release dialog.
					Emergency emergency = (Emergency) msg.getData()
							.getSerializable("emergency");
					int releasedSoundMode = msg.getData().getInt("releasedSoundMode");
					 Log.i("devtrace", "receive business alert release3");
					 try {
						 for (int i = 0; i < BusinessLoginActivity.emergencies.size(); i++) {
								if (BusinessLoginActivity.emergencies.get(i).getId() == emergency.getId()) {
									BusinessLoginActivity.emergencies.remove(i);
									if (JNIMsgProxy.flag.equals("ReportEmergencyActivity")) {
										if (ReportEmergencyActivity.handler != null) {
											ReportEmergencyActivity.handler.sendEmptyMessage(2);
										}
									}
								}
							}
					} catch (Exception e) {
					}
						 
					MyLog.write("receiverEmergencyHandler", "BusinessLoginActivity.emergencies="+BusinessLoginActivity.emergencies.size());
					// With no active alerts left, both VibrateService classes (this package's and
					// the app service package's) are stopped and their flags cleared.
					if(BusinessLoginActivity.emergencies!=null&&BusinessLoginActivity.emergencies.size()==0){
						MsgManager.stopTimerTaskMsg(MsgUtil.START_ALERT_SOUND_TIME_TASK);
							ReceiverEmergencyService.isRunnig=false;
							stopService(new Intent(Constants.mContext,VibrateService.class));
							stopService(new Intent(Constants.mContext,com.zallania.android.mobile_emergency.app.service.VibrateService.class));
							VibrateService.isVibrateServiceRunning=false;
						 	com.zallania.android.mobile_emergency.app.service.VibrateService.isVibrateServiceRunning=false;
					}
					if (ReportEmergencyActivity.handler != null) {
						ReportEmergencyActivity.handler
								.sendEmptyMessage(2);
					}
					if(Constants.mContext!=null){
						try {
							SharedPreferences sharedPreferences = Constants.mContext.getSharedPreferences("alertSharePreference"+Constants.account,Constants.mContext.MODE_PRIVATE);
							String id=sharedPreferences.getString(""+emergency.getId(), "");
							// An id that message 1 never recorded ends the message here, so there
							// is no sound, dialog or online-mute change below.
							if(id!=null&&!id.equals("")){
							SharedPreferences.Editor editor=sharedPreferences.edit();
							editor.remove(""+emergency.getId());
							editor.commit();
							}else{
								return;
							}
						}catch (Exception e) {
						}
						
						
						
							if(Constants.IS_DISTURB_MODEL==false&&Constants.isLogin&&Constants.onLineMute==0){
								// Release mode 2 starts PlayReleaseSoundService unless it is
								// already playing, and mode 3 asks MainActivity to play through
								// message 20. Both require do-not-disturb off, a logged-in user
								// and no online mute. Mode 1 vibrates once below.
								if(releasedSoundMode==2){
									if(PlayReleaseSoundService.isPlaying==false){
										PlayReleaseSoundService.isPlaying=true;
										Intent mIntent=new Intent(Constants.mContext,PlayReleaseSoundService.class);
										if(CrashApplication.isApplicationRunningBackground() &&Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
											mIntent.putExtra("isStartForegroundService", true);
											startForegroundService(mIntent);
										}else{
											startService(mIntent);
										}
									}
								}else if(releasedSoundMode==3){
									if(MainActivity.handler!=null){
										Message message=new Message();
										message.what=20;
										message.getData().putBoolean("isNeedPlaySound", true);
										MainActivity.handler.sendMessage(message);
									}
								}
							}
							if(Constants.IS_DISTURB_MODEL==false&&releasedSoundMode==1)
								startVibrate();
							// msgType 2 makes the background notification read as a release.
							if(BackGroundService.isBackGround||Constants.isScreenLocaked){
								Message message=new Message();
								message.what=3;
								message.getData().putSerializable("emergency", emergency);
								message.getData().putByte("msgType", (byte)2);
								backgroundHandler.sendMessage(message);
							}
							// The alert is pushed before showAlertReleasedDialog, so the dialog's
							// OK button can pop it.
							releasedEmergencies.add(emergency);
							showAlertReleasedDialog(emergency);
							if(isBackGround){
								Log.i("devtrace", "start2");
								Intent alphaIntent=new Intent(BackGroundService.this,AlphaActivity.class);
								alphaIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(alphaIntent);
								Log.i("devtrace", "start3");
							}
							if (JNIMsgProxy.flag.equals("ReportEmergencyActivity")) {
								if (ReportEmergencyActivity.handler != null) {
									ReportEmergencyActivity.handler.sendEmptyMessage(4);
								}
							}
					}
						// A pending mute (currentOnLineMute 1) becomes the active online mute
						// after a release. The main screen and the notice screen are told with
						// messages 31 and 22.
						if(Constants.currentOnLineMute==1){
							Constants.currentOnLineMute=0;
							Constants.onLineMute=1;
							
							if(BusinessMainActivity.handler!=null){
								BusinessMainActivity.handler.sendEmptyMessage(31);
							}
							if(NoticeGroupsActivity.handler!=null)
							NoticeGroupsActivity.handler.sendEmptyMessage(22);
						}
				}else if(msg.what==3){
					// Takes the head of waitDelEmergecnys, and an empty queue ends the message.
					// Sound starts only if AlertDataBase has no record of the alert. The head is
					// removed at the end even when Constants.mContext is null.
					Emergency emergency=null;
					try {
						 emergency=waitDelEmergecnys.get(0);
					} catch (Exception e) {
						return;
					}
					
					if(emergency==null){
						return;
					}
					emergency = waitDelEmergecnys.get(0);
					if(Constants.mContext!=null){
						AlertDataBase alertDataBase = new AlertDataBase(Constants.mContext);
						Emergency emergency2=alertDataBase.findAlert(emergency); 
						if(ReceiverEmergencyService.isRunnig==false&&ReportEmergencyActivity.isMute==false&&emergency2==null&&msg.arg1!=1){
							boolean isHandleAlert;
							if(Constants.isOffline){
								isHandleAlert=MySettingActivity.outAppMsgSoundType==0&&MySettingActivity.inAppAlertSoundType!=2;
							}else{
								isHandleAlert=MySettingActivity.inAppAlertSoundType!=2;
							}
							// Here a single active alert already blocks the sound, whereas message
							// 1 blocks it only with more than one.
							if(MySettingActivity.inAlertMsgSoundType==1&&BusinessLoginActivity.emergencies.size()>0){
								isHandleAlert=false;
							}
							if(isHandleAlert){
								if(Constants.IS_DISTURB_MODEL==false&&Constants.onLineMute==0){									
										ReceiverEmergencyService.isRunnig=true;
										MsgManager.stopTimerTaskMsg(MsgUtil.START_ALERT_SOUND_TIME_TASK);
										MsgManager.startTimerTaskMsg(MsgUtil.START_ALERT_SOUND_TIME_TASK);
										
										Intent BroadCastIntent = new Intent(BackGroundService.this,ReceiverEmergencyService.class);
										startService(BroadCastIntent);
									
								}
								
							}								
						}
						
						View emergencyView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.emergency_item, null);
						TextView srcTextView = (TextView) emergencyView.findViewById(R.id.emergency_item_src);
						 TextView typeTextView = (TextView) emergencyView.findViewById(R.id.emergency_item_type);
						 TextView timeTextView = (TextView) emergencyView.findViewById(R.id.emergency_item_time);
						 try {
							String senderName=ReadContactXmlByPull.allMembersMapKetAccount.get(emergency.getAccount());
							if(senderName!=null)
								senderName=senderName.trim();
							if(senderName==null||senderName.trim().equals("")){
								senderName=getString(R.string.emergency_str149);
							}
							srcTextView.setText(senderName);
							typeTextView.setText(emergency.getType().trim());
							String lastSmart = LastSmart(emergency.getTime());
							timeTextView.setText(lastSmart.trim());
						} catch (Exception e) {
						}
						if(ReportEmergencyActivity.handler!=null)
							ReportEmergencyActivity.handler.sendEmptyMessage(2);
					}
					 
					try {
						// Removing index 0 only after the work keeps the queue in arrival order
						// for the next message 3.
						waitDelEmergecnys.remove(0);
					}catch (Exception e) {
					}
				}
				super.handleMessage(msg);
			}
		};
		
		 // Replays the releases JNIMsgProxy collected before this handler existed. Each one
		 // becomes a message 2, after its id has been removed from the active list on this
		 // background thread.
		 new Thread(){
			 public void run() {
				 for (int i = 0; i < JNIMsgProxy.releaseEmergencies.size(); i++) {
					 Emergency emergency=JNIMsgProxy.releaseEmergencies.get(i);
						Message message = new Message();
						Bundle bundle = new Bundle();
						bundle.putSerializable("emergency", emergency);
						bundle.putString("audioType", emergency.getAudioType());
						message.setData(bundle);
						message.what = 2;
						for (int j = 0; j < BusinessLoginActivity.emergencies.size(); j++) {
							if(BusinessLoginActivity.emergencies.get(j).getId()==emergency.getId()){
								BusinessLoginActivity.emergencies.remove(j);
							}
						}
						if (receiverEmergencyHandler != null) {
							receiverEmergencyHandler.sendMessage(message);
						}
				}
			 }
		 }.start();
		
		
		handler1 = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Queues the bundle. While the main activity is entered, it starts the broadcast
				// sound unless a message sound is playing and raises AlphaActivity from the
				// background. It then shows or updates the broadcast dialog.
				if (msg.what == 1) {

					Bundle bundle = msg.getData();
					bstBundles.add(bundle);
					if (BusinessMainActivity.isEnter) {
						if(EmergencyBroadcastService.isMessageSoundPlaying==false&&MessageSoundService.isMessageSoundPlaying==false){
							Intent BroadCastIntent = new Intent(BackGroundService.this,EmergencyBroadcastService.class);
						 
							startService(BroadCastIntent);
						}
						Log.i("devtrace", "start1");
						if(isBackGround){
							Log.i("devtrace", "start2");
							Intent alphaIntent=new Intent(BackGroundService.this,AlphaActivity.class);
							alphaIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(alphaIntent);
							Log.i("devtrace", "start3");
						}
					}
					showbstDialog(bundle);
				} else if (msg.what == 2) {

				} else if (msg.what == 3) {
					Log.i("devtrace", "AlphaActivity showIpservice handler1=3");
					Intent mIntent1 = new Intent();
					mIntent1.setClass(BackGroundService.this, AlphaActivity.class);
					mIntent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(mIntent1);
				}else if(msg.what==4){
					
					// Shows an information dialog whose OK button only closes it. Errors from a
					// finished context are swallowed.
					try {
						AlertDialog.Builder builder=new AlertDialog.Builder(Constants.mContext);
						builder.setMessage(R.string.emergency_str264);
						builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
							
								
							}
						});
						builder.show();
					} catch (Exception e) {
						
					}
				}
				super.handleMessage(msg);
			}
		};
		changeDisplay = new Handler() {
			@Override
			public void handleMessage(Message msg) {

			}
		};
		notifyHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				

			}
		};
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Shows the connection-error dialog, building a new one only when none is showing,
				// and displays it only while the main activity is entered. The message text is
				// also kept in BusinessConstants.loginIpErrorInfo.
				if (msg.what == 0) {
					if (Constants.mContext == null) {
						return;
					}
					if (dialog == null || !dialog.isShowing()) {
						try {
							BusinessConstants.loginIpErrorInfo = Constants.mContext.getString(R.string.ShowIPService_str3);
							AlertDialog.Builder builder = new AlertDialog.Builder(Constants.mContext);
							builder.setTitle(Constants.mContext.getString(R.string.ShowIPService_str1));
							builder.setCancelable(true);
							builder.setMessage(BusinessConstants.loginIpErrorInfo);
							dialog = builder.create();
							if(BusinessMainActivity.isEnter){
								dialog.show();
							}
						} catch (Exception e) {

						}
					}
				} else if (msg.what == 1) {
					try {
						if (dialog != null && dialog.isShowing())
							dialog.cancel();
					} catch (Exception e) {
					}

				} else if (msg.what == 2) {
					if(Constants.mContext==null){
						return;
					}
					 Toast.makeText(Constants.mContext, R.string.emergency_str161, Toast.LENGTH_SHORT).show();
				} else if (msg.what == 3) {
					// 处理收到的通知组群信息
					if(del_notice_group_list){
						return;
					}
					del_notice_group_list = true;
					final Bundle buindle = msg.getData();
					new Thread() {
						public void run() {
							del_notice_group_list = true;
							normalGroupList.clear();
							int listCnt = buindle.getInt("listCnt");
							byte list[] = buindle.getByteArray("list");
							// The count is clamped to what the array holds. A null array or a
							// negative count gives 0, and a 100-byte array with a count of 5 gives
							// 100/42 = 2 records.
							if (list == null || listCnt < 0) {
								listCnt = 0;
							} else if (listCnt > list.length / 42) {
								listCnt = list.length / 42;
							}
							 NoticeGroupListDataBase noticeGroupListDB = new NoticeGroupListDataBase(BackGroundService.this);
							 Map<String, String> hashMap=new HashMap<String, String>();
							for (int i = 0; i < listCnt; i++) {
								byte[] groupInfoByte = new byte[42];
								System.arraycopy(list, i * 42, groupInfoByte, 0,
										42);
								byte idByte[] = new byte[4];
								byte nameByte[] = new byte[30];
								byte creator[] = new byte[8];
								System.arraycopy(groupInfoByte, 0, idByte, 0, 4);
								System.arraycopy(groupInfoByte, 4, nameByte, 0,
										30);
								System.arraycopy(groupInfoByte, 34, creator, 0,
										8);
								int id = ByteUtil.bytesToInt(idByte, 0);
								hashMap.put(id+"", "");
								NoticeReceiver noticeReceiver = new NoticeReceiver();
								noticeReceiver.setId(id);
								noticeReceiver.setCreater(creator);
								noticeReceiver.setNameBytes(nameByte);
								// The length field holds the trimmed name length, converted to
								// bytes by ByteUtil.int2byte.
								noticeReceiver.setLenBytes(ByteUtil
										.int2byte(new String(nameByte).trim()
												.length()));
								noticeReceiver
										.setName(new String(nameByte).trim());
								normalGroupList.put(id + "", noticeReceiver);
							}
							
							// The database contents are replaced in full by the new map.
							noticeGroupListDB.deleteAll();
							noticeGroupListDB.insertNoticeAll(normalGroupList);
							
							// InternalNoticeActiviy (message 3) and BusinessMainActivity (message
							// 11) are told before the busy flag clears.
							if (InternalNoticeActiviy.handler != null) {
								Message msg = new Message();
								msg.what = 3;
								InternalNoticeActiviy.handler.sendMessage(msg);
							}
							 if(BusinessMainActivity.handler!=null){
								 BusinessMainActivity.handler.sendEmptyMessage(11);
							 }
							del_notice_group_list = false;
							super.run();
						}
					}.start();
				} else if (msg.what == 4) {
					// Saves the notice. When its group is missing from the special or the normal
					// map, the notice is also kept in tempNoticeReceivers.
					Bundle bundle = msg.getData();
					InternalNotice internalNotice = (InternalNotice) bundle
							.getSerializable("internalNotice");
					NoticeDataBase noticeReceiverDB = new NoticeDataBase(
							Constants.mContext);
					noticeReceiverDB.insertNotice(internalNotice,
							internalNotice.isSpecial());
					if (internalNotice.isSpecial()) {
						NoticeReceiver specialNoticeReceiver = specialGroupList
								.get(internalNotice.getGroupId() + "");
						if (specialNoticeReceiver == null) {
							tempNoticeReceivers.add(internalNotice);
						}
					} else {
						NoticeReceiver normalNoticeReceiver = normalGroupList
								.get(internalNotice.getGroupId() + "");
						if (normalNoticeReceiver == null) {
							tempNoticeReceivers.add(internalNotice);
						}
					}
				} else if (msg.what == 5) {
					Log.i("devtrace", "absence10");
				} else if (msg.what == 6) {
					// Updates or inserts the group detail blob, keyed by the group id string.
					Bundle bundle = msg.getData();
					int listCnt = bundle.getInt("listCnt");
					byte[] list = bundle.getByteArray("list");
					int id = bundle.getInt("id");
					BlobDataBase blobDataBase = new BlobDataBase(
							Constants.mContext);
					if (blobDataBase.findGroupDetailsBlob(id + "") != null) {
						blobDataBase.updateBlob(id + "", listCnt, list);
					} else {
						blobDataBase.insertBlobData(id + "", listCnt, list);
					}

				} else if (msg.what == 7 || msg.what == 8) {

				} else if (msg.what == 9) {
					// arg1 9001 selects one message text and any other value another, both under
					// the same title.
					if (msg.arg1 == 9001) {
						if(Constants.mContext!=null){
							AlertDialog.Builder builder = new AlertDialog.Builder(Constants.mContext);
							builder.setTitle(R.string.emergency_str245);
							builder.setMessage(R.string.emergency_str259);
							builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {

										}
									});
							builder.show();
						}
					} else {
						if(Constants.mContext!=null){
							AlertDialog.Builder builder = new AlertDialog.Builder(Constants.mContext);
							builder.setTitle(R.string.emergency_str245);
							builder.setMessage(R.string.emergency_str260);
							builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {

										}
									});
							builder.show();
						}
					}
				} else if (msg.what == 10) {
					if(Constants.mContext!=null){
						AlertDialog.Builder builder = new AlertDialog.Builder(Constants.mContext);
						builder.setTitle(R.string.emergency_str245);
						builder.setMessage(R.string.emergency_str148);
						builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								});
						builder.show();
					}
				} else if (msg.what == 11) {
					Bundle bundle=msg.getData();
					// Answers call_in_res with the value 3 and the received revId.
					long revId=bundle.getLong("revId");
					Log.i("devtrace", "call_in_res revId="+revId);
					JniConfig.jniUtil.call_in_res((byte) 3, revId);
				}else if (msg.what == 12) {
					// Requests the group details for arg1 and then the group list, and only when
					// alerts are supported.
					if (BusinessConfig.isSupportAlert) {
						JniConfig.jniUtil.internal_notice_group_details_req(msg.arg1);
						JniConfig.jniUtil.internal_notice_group_list_req();
					}
				}else if(msg.what==13||msg.what==14){
					
				}else if(msg.what==16){
					Constants.isStop=false;
				}else if (msg.what == 17) {
					// 收到更新重叠组回应
					
					final Bundle buindle = msg.getData();
					// Rebuilds specialGroupList on a worker thread from 240-byte records, guarded
					// like message 3. Per record: a 4-byte id at 0, a 30-byte name at 4, a type
					// byte at 34, a 64-byte alias at 35, an 8-byte member id at 99, a role byte at
					// 107, a 4-byte timestamp at 108 and a 128-byte URL at 112.
					if(del_special_notice_group_list){
						return;
					}
					del_special_notice_group_list = true;
					new Thread() {
						public void run() {
							del_special_notice_group_list = true;
							int listCnt = buindle.getInt("listCnt");
							byte list[] = buindle.getByteArray("list");
							specialGroupList.clear();
							OrganizationSpecialNoticeListDB organizationSpecialNoticeListDB = new OrganizationSpecialNoticeListDB(
									BackGroundService.this);
							List<NoticeReceiver> noticeReceivers = new ArrayList<NoticeReceiver>();
							// The special_notice file maps id_ plus the group id to the last
							// timestamp, and it is cleared first, so groups missing from this list
							// lose their entries. special_notice_type maps the id to the alias and
							// shorNum_id to the role.
							SharedPreferences sharedPreferences = Constants.mContext.getSharedPreferences("special_notice"+Constants.account, MODE_PRIVATE);
							SharedPreferences timeshatab=	Constants.mContext.getSharedPreferences("special_notice_type"+Constants.account, Context.MODE_PRIVATE);
							 SharedPreferences.Editor  editor2 =timeshatab.edit();
							SharedPreferences.Editor  editor = sharedPreferences.edit();
							editor.clear();
							editor.commit();
							Map<String,String> hashMap=new HashMap<String, String>();
							for (int i = 0; i < listCnt; i++) {
								// A record that cannot be copied, for example because it runs past
								// the array end, throws and is skipped by the catch.
								try {
									byte specialby[] = new byte[240];
									System.arraycopy(list, specialby.length * i,
											specialby, 0, specialby.length);
									byte[] idByte = new byte[4];
									byte[] groupNamebyte = new byte[30];
									byte[] groupTypebyte = new byte[1];
									byte[] groupAliaNameByte = new byte[64];
									byte[] memberidbyte = new byte[8];
									byte groupRolebyte[] = new byte[1];
									byte timestampbyte[] = new byte[4];
									byte urlbyte[]=new byte[128];
									System.arraycopy(specialby, 0, idByte, 0, 4);
									System.arraycopy(specialby, 4, groupNamebyte,
											0, 30);
									System.arraycopy(specialby, 34, groupTypebyte,
											0, 1);
									System.arraycopy(specialby, 35,
											groupAliaNameByte, 0, 64);
									System.arraycopy(specialby, 99, memberidbyte,
											0, 8);
									System.arraycopy(specialby, 107, groupRolebyte,
											0, 1);
									System.arraycopy(specialby, 108, timestampbyte,
											0, 4);
									System.arraycopy(specialby, 112, urlbyte, 0, 128);
									 Log.i("devtrace", "specialgroup url="+new String(urlbyte).trim());
									 Log.i("devtrace", "specialgroup grouprole="+groupRolebyte[0]);
									 Log.i("devtrace", "specialgroup name="+new String(groupNamebyte).trim());
									 Log.i("devtrace", "specialgroup alainName="+new String(groupAliaNameByte).trim());
									int id = ByteUtil.bytesToInt(idByte, 0);
									hashMap.put(id+"", "");
									final int timestamp = ByteUtil.bytesToInt(timestampbyte, 0);
									int oldTime=sharedPreferences.getInt("id_" + id, 0);
									final NoticeReceiver noticeReceiver = new NoticeReceiver();
									 Log.i("devtrace", "specialgroup timestamp="+timestamp+"oldTime="+oldTime);
									
									File file = new File(Constants.getSDPath() + "/JalsaTec/"
											+ Constants.account + "/"
											+ "organization"
											+ "/"+Constants.account
											+ "/xml"
											+ "/"+"group_members"
											+ "/" + id + ".xml");
									// A cached member file is deleted when the group's timestamp
									// differs from the stored one, which makes the download below
									// fetch it again.
									if(file.exists()&&oldTime!=timestamp){
										file.delete();
									}
									editor.putInt("id_" + id,timestamp);
									editor.commit();
									editor2.putString(""+id, new String(groupAliaNameByte).trim());
									editor2.putInt(BusinessLoginActivity.shorNum+"_"+id, groupRolebyte[0]);
									editor2.commit();
									noticeReceiver.setId(id);
									noticeReceiver.setGroupType(groupTypebyte[0]);
									noticeReceiver.setGroupRole(groupRolebyte[0]);
									noticeReceiver.setNameBytes(groupNamebyte);
									noticeReceiver.setAliaName(groupAliaNameByte);
									noticeReceiver.setManagerName(new String(groupAliaNameByte).trim());
									Log.i("devtrace","groupName="+new String(groupNamebyte).trim()+"alainName="+new String(groupAliaNameByte).trim());
									noticeReceiver.setSpecial(true);
									noticeReceiver.setCreater(memberidbyte);
									noticeReceiver.setName(new String(groupNamebyte)
											.trim());
									noticeReceiver.setUrl(new String(urlbyte).trim());

									File noticeFile = new File(Constants.getSDPath() + "/JalsaTec/"
														+ Constants.account + "/"
														+ "organization"
														+ "/"+Constants.account
														+ "/xml"
														 + "/"+"group_members"
														+ "/" + noticeReceiver.getId() +".xml");
									// A missing member file is downloaded on its own thread,
									// passing the group id and the timestamp.
									if(!noticeFile.exists()){
										// 本地没有组成员文件时下载
										final String fileUrl=noticeReceiver.getUrl();
										final int groupId=noticeReceiver.getId();
										new Thread(){
											public void run() {
												new ReadXML().downNoticeXml(fileUrl, 1, groupId, timestamp);
											};
										}.start();

									}
									
									specialGroupList.put(id + "", noticeReceiver);
								} catch (Exception e) {
									 
								}
							}
							// Bytes after the records form an extension block. Example: 3 records
							// in an 800-byte array leave 800 - 720 = 80 bytes.
							int num = list.length - listCnt * 240;
							label:if (num > 0) {
								byte[] exNameByte;
								try {
									Log.i("devtrace", "special_notice_group_list_res exLen="+num);
									exNameByte = new byte[num];
									System.arraycopy(list, listCnt * 240, exNameByte, 0,
											num);
								} catch (Exception e) {
									Log.i("devtrace", "special_notice_group_list_res e="
											+ e.toString() + e.getMessage());
									break label;
								}
								try {
									// Extension layout: 4 bytes, a 2-byte page number, a 2-byte
									// page size, then page size times 47 bytes that are skipped,
									// then a 2-byte id, a 2-byte count and 73-byte records. With a
									// page size of 2 the count is at 104 and the first record at
									// 106.
									byte idnumByte[] = new byte[4]; 
									System.arraycopy(exNameByte, 0, idnumByte, 0,
											idnumByte.length);
									byte curentPageNumbyte[] = new byte[2];
									byte pageSizebyte[] = new byte[2];
									byte idByte[] = new byte[2];
									byte nameCntByte[] = new byte[2];
									System.arraycopy(exNameByte, 4, curentPageNumbyte,
											0, 2);
									ByteUtil.bytesToShort(curentPageNumbyte, 0);
									System.arraycopy(exNameByte, 6, pageSizebyte, 0, 2);
									ByteUtil.bytesToShort(pageSizebyte, 0);
									int indexTemp = ByteUtil
											.bytesToShort(pageSizebyte, 0) * 47;
									System.arraycopy(exNameByte, indexTemp + 8, idByte,
											0, 2);
									ByteUtil.bytesToShort(idByte, 0);
									System.arraycopy(exNameByte, indexTemp + 10,
											nameCntByte, 0, 2);
									int recordCount = ByteUtil.bytesToShort(nameCntByte,
											0);
									for (int j = 0; j < recordCount; j++) {
										byte user_id_byte[] = new byte[4];
										byte alia_Bytes[] = new byte[64];
										byte property_id[] = new byte[1];
										byte livePropertyId[] = new byte[4];
										int ex_index = indexTemp + 12 + j * 73;
										System.arraycopy(exNameByte, ex_index, user_id_byte,
												0, 4);
										System.arraycopy(exNameByte, ex_index + 4,
												alia_Bytes, 0, 64);
										System.arraycopy(exNameByte, ex_index + 64 + 4,
												property_id, 0, 1);
										System.arraycopy(exNameByte,
												ex_index + 64 + 4 + 1, livePropertyId, 0,
												4);
										byte proprety_id=property_id[0];
										String alia_name = new String(alia_Bytes).trim();
										int user_id = ByteUtil.bytesToInt(user_id_byte, 0);
										// Each record sets the member alias and property on the
										// group with that id, creating an empty entry when the
										// group does not exist.
										NoticeReceiver noticeReceiver = specialGroupList
												.get(user_id+"");
										if (noticeReceiver == null) {
											noticeReceiver=new NoticeReceiver();
											specialGroupList.put(user_id+"", noticeReceiver);
										}
										Log.i("devtrace", "groupName="+noticeReceiver.getName()+"memberAlianName="+alia_name);
										noticeReceiver.setMemberName(alia_name);
										noticeReceiver.setEditValue(proprety_id);

									}

								} catch (Exception e) {

								}
							}
							// The database is replaced by the current map values once the
							// extension pass has finished.
							organizationSpecialNoticeListDB.deleteAll();
							 
							Iterator iter = ((AbstractMap) specialGroupList).keySet().iterator();
							List<NoticeReceiver> receiverList= new ArrayList<NoticeReceiver>();
							while (iter.hasNext()) {
								String keyValue = (String) iter.next();
								NoticeReceiver noticeReceiver = specialGroupList.get(keyValue+"");
								if(noticeReceiver!=null)
									receiverList.add(noticeReceiver);
							}
							 
							organizationSpecialNoticeListDB.insertNoticeAll(receiverList);  
							if(Constants.isUpdateDB&&!isInitSpecialDBList){
								isInitSpecialDBList=true;
								organizationSpecialNoticeListDB.findAllNoticeGroup();
							}
							File file=new File(Constants.getSDPath() + "/JalsaTec/"
									+ Constants.account + "/"
									+ "organization"
									+ "/"+Constants.account
									+ "/xml"
									 + "/"+"group_members");
							// Member files whose name before .xml is not an id in this list are
							// deleted. A name without .xml makes substring throw, and that file is
							// skipped.
							if(file.exists()){
								File[] files=file.listFiles();
								List<String> fileNames=new ArrayList<String>();
								for (int j = 0; j < files.length; j++) {
									fileNames.add(files[j].getName());
								}
								for (int i = 0; i < fileNames.size(); i++) {
									try {
										if (hashMap.get(fileNames.get(i).substring(0, fileNames.get(i).indexOf(".xml")))==null) {
											new File(Constants.getSDPath() + "/JalsaTec/"
													+ Constants.account + "/"
													+ "organization"
													+ "/"+Constants.account
													+ "/xml"
													 + "/"+"group_members"
													+ "/"+fileNames.get(i)).delete();
										}
									} catch (Exception e) {
									}
								}
							}
							if (InternalNoticeActiviy.handler != null) {
								Message msg = new Message();
								msg.what = 3;
								InternalNoticeActiviy.handler.sendMessage(msg);
							}
							del_special_notice_group_list = false;
							if(BusinessMainActivity.handler!=null){
								BusinessMainActivity.handler.sendEmptyMessage(11);
							}
							 
							
							
							super.run();
						}
					}.start();
				} else if (msg.what == 18) {// 更新或者新增一个通知组
					// Merges one group. The existing entry's unread count, sequence and time are
					// copied onto the incoming object, which then replaces it in the special or
					// normal map.
					Bundle bundle = msg.getData();
				    Log.i("devtrace", "pecialGroupList.put add msg.what=18");
					NoticeReceiver noticeReceiver = (NoticeReceiver) bundle.getSerializable("noticeReceiver");
					if (noticeReceiver.isSpecial()) {
						NoticeReceiver noticeReceiver2 = specialGroupList.get(noticeReceiver.getId() + "");
						if (noticeReceiver2 == null) {
							specialGroupList.put(noticeReceiver.getId() + "",noticeReceiver);
						} else {
							noticeReceiver.setNewMsgNum(noticeReceiver2.getNewMsgNum());
							noticeReceiver.setSeq(noticeReceiver2.getSeq());
							noticeReceiver.setTime(noticeReceiver2.getTime());
							specialGroupList.put(noticeReceiver.getId() + "",noticeReceiver);
						}
					} else {
						NoticeReceiver noticeReceiver2 = normalGroupList.get(noticeReceiver.getId() + "");
						if (noticeReceiver2 == null) {
							normalGroupList.put(noticeReceiver.getId() + "",noticeReceiver);
						} else {
							noticeReceiver.setNewMsgNum(noticeReceiver2.getNewMsgNum());
							noticeReceiver.setSeq(noticeReceiver2.getSeq());
							noticeReceiver.setTime(noticeReceiver2.getTime());
							normalGroupList.put(noticeReceiver.getId() + "",noticeReceiver);
						}
					}
					if (InternalNoticeActiviy.handler != null) {
						InternalNoticeActiviy.handler.sendEmptyMessage(1);
					}
			}else if(msg.what==19){
					 
				}
				else if(msg.what==20){
					// Requests the special group list, and only when alerts are supported.
					if(BusinessConfig.isSupportAlert){
						JniConfig.jniUtil.special_notice_group_list_req();
					}
				}else if(msg.what==21){
					
				}else if(msg.what==22){
					// Sends the account option, info and profile requests. Each string is copied
					// into a zero-filled fixed buffer and cut at its size: model 20, check-list
					// URL 128, XML version 24, brand 20 and OS version 20 bytes. A 30-byte model
					// keeps its first 20 bytes, and a 5-byte model is followed by 15 zero bytes.
					MyLog.write(
							"showIpservice 22","account_option_req");
						JniConfig.jniUtil.account_option_req(0, null);
						String brand=Build.BRAND;
						String version=Build.VERSION.RELEASE;
						SharedPreferences sharedPreferences = getSharedPreferences("xml"+Constants.account,
								MODE_PRIVATE);
						String modeString = android.os.Build.MODEL;
						byte[] modeByte = new byte[20];
						if (modeString.getBytes().length > 20) {
							System.arraycopy(modeString.getBytes(), 0, modeByte, 0,
									modeByte.length);
						} else {
							System.arraycopy(modeString.getBytes(), 0, modeByte, 0,
									modeString.getBytes().length);
						}
						Log.i("devtrace", "new_meg_info_get_req");
					String string = sharedPreferences.getString("checkListUrl",
							"");
					byte[] url = new byte[128];
					if (string.getBytes().length > 128) {
						System.arraycopy(string.getBytes(), 0, url, 0,
								url.length);
					} else {
						System.arraycopy(string.getBytes(), 0, url, 0,
								string.getBytes().length);
					}
					byte[] xmlVersion = new byte[24];

					String string2 = sharedPreferences.getString("xmlVersion",
							"");
					if (string2.getBytes().length > 24) {
						System.arraycopy(string2.getBytes(), 0, xmlVersion, 0,
								xmlVersion.length);
					} else {
						System.arraycopy(string2.getBytes(), 0, xmlVersion, 0,
								string2.getBytes().length);
					}
					byte[] brandByte=new byte[20];
					if(brand!=null){
						if (brand.getBytes().length > 20) {
							System.arraycopy(brand.getBytes(), 0, brandByte, 0,
									brandByte.length);
						} else {
							System.arraycopy(brand.getBytes(), 0, brandByte, 0,
									brand.getBytes().length);
						}
					}
					byte[] versionByte=new byte[20];
					if(version!=null){
						if (version.getBytes().length > 20) {
							System.arraycopy(version.getBytes(), 0, versionByte, 0,
									versionByte.length);
						} else {
							System.arraycopy(version.getBytes(), 0, versionByte, 0,
									version.getBytes().length);
						}
					}
						JniConfig.jniUtil.new_meg_info_get_req(1,
								Constants.versionCode, brandByte, modeByte,versionByte,
								xmlVersion, url, 0, null);
						JniConfig.jniUtil.profile_ext_req(0, null);
				}else if(msg.what==23){
					if(BusinessConfig.isSupportorganization){
						// Requests the alert group list, and only when organizations are
						// supported.
						JniConfig.jniUtil.alert_group_list_req(0, null);
					}
				}else if(msg.what==24||msg.what==25){
					
				}else if(msg.what==26){
					Log.i("devtrace", "showAlertDialog1 "+(Constants.mContext!=null)+"MainActivity.isEnter="+BusinessMainActivity.isEnter);
					  }else if(msg.what==27){
						  //处理多个警报取消处理或失败处理.
						  if (alertDialog != null
								  && alertDialog.isShowing() && emergencyAdapter!=null&&BusinessLoginActivity.emergencies.size()>0) {
							  emergencyAdapter=new EmergencyAdapter(Constants.mContext,BusinessLoginActivity.emergencies,false);
						    	Log.i("devtrace", "LoginActivity.emergencies.size="+BusinessLoginActivity.emergencies.size());
						    	if(listView!=null)
						       	listView.setAdapter(emergencyAdapter);
						  }else if (alertDialog != null
								  && alertDialog.isShowing() ){
							  alertDialog.dismiss();
						  }
					  }else if(msg.what==28){
						  Log.i("devtrace", "showIpservice handler 28"+BusinessMainActivity.businessHasnew);
	                       // Messages 28, 30 and 31 broadcast the exit action with types 4, 8 and
	                       // 1. Message 30 also forwards the MessageEntity.
	                       Intent exitIntent=new Intent();
	                       exitIntent.setAction("com.zallania.jalsatec.broadcastreceiver.safe2SpeakUP_exit");
	                       exitIntent.putExtra("type", 4);
	              		 sendBroadcast(exitIntent);
					  }else if(msg.what==30){
						  MessageEntity messageEntity=(MessageEntity) msg.getData().getSerializable("messageEntity");
						  Intent exitIntent=new Intent();
						  exitIntent.setAction("com.zallania.jalsatec.broadcastreceiver.safe2SpeakUP_exit");
						  exitIntent.putExtra("type", 8);
						  exitIntent.putExtra("messageEntity", messageEntity);
						  sendBroadcast(exitIntent);
					  }else if(msg.what==31){
						  Intent exitIntent=new Intent();
						  exitIntent.setAction("com.zallania.jalsatec.broadcastreceiver.safe2SpeakUP_exit");
						  exitIntent.putExtra("type", 1);
						  sendBroadcast(exitIntent);
					  }else if(msg.what==32){
						  // Stops vibration and the alert sound, clears their flags, and tells
						  // ReportEmergencyActivity with message 19.
						  MyLog.write("devtrace", "START_ALERT_SOUND_TIME_TASK timeout2");
						  if(Constants.mContext!=null){
							  MyLog.write("devtrace", "START_ALERT_SOUND_TIME_TASK timeout3");
							  if(VibrateService.isVibrateServiceRunning){
								  stopService(new Intent(BackGroundService.this,VibrateService.class));
							  }
							  stopService(new Intent(BackGroundService.this,ReceiverEmergencyService.class));
							  ReceiverEmergencyService.isRunnig=false;
							  VibrateService.isVibrateServiceRunning=false;
							  if(ReportEmergencyActivity.handler!=null){
								  ReportEmergencyActivity.handler.sendEmptyMessage(19);
							  }
						  }
					  }
				super.handleMessage(msg);
			}
		};
		exitHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// First step: stops the alert sound and shows a kick-off dialog that cannot be
				// cancelled, with arg1 3 choosing a different text. Its OK button posts message 1
				// with the same arg1 5 ms later, which runs the exit step.
				if(msg.what==0){
					MsgManager.stopTimerTaskMsg(MsgUtil.START_ALERT_SOUND_TIME_TASK);
					stopService(new Intent(BackGroundService.this, ReceiverEmergencyService.class));
					try {
						if(exitDialog == null || !exitDialog.isShowing()){
							AlertDialog.Builder builder = new AlertDialog.Builder(Constants.mContext);
							String kickInfo = Constants.mContext.getString(R.string.kick_off_info);
							if(msg.arg1==3){
								kickInfo=Constants.mContext.getString(R.string.emergency_str373);
							}
							final int type = msg.arg1;
							builder.setTitle(Constants.mContext
									.getString(R.string.ShowIPService_str1));
							builder.setMessage(kickInfo).setCancelable(false);
							builder.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									
									 if(exitHandler != null){
										 Message msg =new Message();
										 msg.what=1;
										 msg.arg1=type;
										 exitHandler.sendMessageDelayed(msg, 5);
									 }
								}
							});
							exitDialog = builder.create();
							exitDialog.setCancelable( false);
							exitDialog.show();
						}
				} catch (Exception e) {
				}
				  
			}else{
				// Exit step: stops the alert sound and the siren, clears notifications unless the
				// screen is locked, broadcasts the exit type, and stops this service unless the
				// type is 3 or an emergency is active.
				MsgManager.stopTimerTaskMsg(MsgUtil.START_ALERT_SOUND_TIME_TASK);
				stopService(new Intent(BackGroundService.this, ReceiverEmergencyService.class));
				Log.i("devtrace", "exit1");
				if(BusinessLoginActivity.notificationManager!=null&&!Constants.isScreenLocaked){
				 BusinessLoginActivity.notificationManager.cancelAll();
				 Log.i("devtrace", "showNotification cancelAll2");
				}
				try {
					if (ReceiverEmergencyService.isRunnig) {
						Intent	BroadCastIntent = new Intent(BackGroundService.this,ReceiverEmergencyService.class);
						stopService(BroadCastIntent);		
					}
					} catch (Exception e) {
					}
				if(BusinessMainActivity.isSirenOn){
					stopService(new Intent(BackGroundService.this,Sensir.class));
					BusinessMainActivity.isSirenOn=false;
				}
				ReportEmergencyActivity.isRunning=false;	
				BusinessMainActivity.isSirenOn=false;
				Log.i("devtrace", "exit2");
				int exit=1;
				// With arg1 3 the roster screens are told first (PeriodActivity with 27,
				// StudentsActivity with 14) and the broadcast type is 3. Every other value gives
				// 1.
				if(msg.arg1==3){
					if(Constants.mContext!=null&&Constants.mContext instanceof PeriodActivity){
					 if(PeriodActivity.handler!=null)
						PeriodActivity.handler.sendEmptyMessage(27);
					}else if(Constants.mContext!=null&&Constants.mContext instanceof StudentsActivity){
						if(StudentsActivity.handler!=null){
							StudentsActivity.handler.sendEmptyMessage(14);
						} 
					}
					
						exit=3;
				}else{
					exit=1;
				}
				 Intent exitIntent=new Intent();
              exitIntent.setAction("com.zallania.jalsatec.broadcastreceiver.safe2SpeakUP_exit");
              exitIntent.putExtra("type", exit);
        		 sendBroadcast(exitIntent);
        		 if(!(exit==3)&&!BusinessMainActivity.isEmergency){
  					Intent mIntent = new Intent(BackGroundService.this,BackGroundService.class);
  					stopService(mIntent);
  				}
			}
			
			super.handleMessage(msg);
		}
		};
	}

	/**
	 * Converts seconds to milliseconds for Calendar, so 1,700 becomes 1,700,000. It formats
	 * year-month-day, a comma and the 24-hour time, followed by a trailing space that callers
	 * trim, in the default time zone.
	 */
	private String LastSmart(long t) {
		long giveTime = t * 1000;
		Calendar calendartoday = Calendar.getInstance();
		calendartoday.setTimeInMillis(giveTime);

		Formatter f = new Formatter(Locale.CHINA);
		f.format("%1$tY-%1$tm-%1$td,%1$tT ", calendartoday);
		return f.toString();

	}

	/**
	 * Reads a single serialized object from the bytes and closes the stream. It throws on
	 * truncated data or an unknown class.
	 */
	public Object byteArrayToObject(byte[] bytes) throws Exception {
		ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
		ObjectInputStream ois = new ObjectInputStream(bis);
		Object obj = ois.readObject();
		ois.close();
		return obj;
	}

	/**
	 * Returns null, so the service can be started but not bound.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	 /**
	  * Vibrates once for 1000 ms. Any error, such as a device without a vibrator, is swallowed.
	  */
	 public void startVibrate(){
	 	try {
			Vibrator vibrator =(Vibrator) this.getSystemService(this.VIBRATOR_SERVICE);
			vibrator.vibrate(1000);
		} catch (Exception e) {
		}
		 	
	 }
	 
	 
	 
		/**
		 * 当前桌面是否为 MIUI 桌面
		 */
		public boolean isMIUI(){
			// Compares the default launcher package name reported by BadgeUtil with the fixed list
			// below. An empty or null name returns false.
			BadgeUtil badgeUtil=new BadgeUtil();
			String Launcher=	badgeUtil.getLauncherName(this.getApplicationContext());
			List<String> miuiLaunch=Arrays.asList(new String[]{"com.miui.miuilite", "com.miui.home", "com.miui.miuihome",
					"com.miui.miuihome2", "com.miui.mihome", "com.miui.mihome2"});
			   if (!TextUtils.isEmpty(Launcher)) {
		            if (miuiLaunch.contains(Launcher)) {
		              return true;
		            }
		}
			return false;
		}
		/**
		 * Runs for backgroundHandler message 9. It stops the tab-change timer. When offline, it
		 * restarts the background login timer and starts a login if the network is up and not both
		 * kick-off flags are set, then cancels message notification 1 unless the screen is locked.
		 * Finally it leaves the foreground if this service entered it.
		 */
		public void goToFrontgroundRunning(){
			try {
				if(isStartChangeTabTimer){
					isStartChangeTabTimer=false;
					com.zallania.jalsatec.handler.task.MsgManager.stopTimerTaskMsg(com.zallania.jalsatec.handler.task.MsgUtil.CHANGE_ACTIVITY_TO_MESSAGE);
				}
			} catch (Exception e) {
			}
			try {
				if(Constants.isOffline){
					// Sets the background login delay to 180000 ms, which is three minutes.
					com.zallania.jalsatec.handler.task.MsgManager.BackGroundLoginDelateTime=180000;
					JNIMsgProxy.autherInCount=0;
					boolean isConnect=CheckIsConnectIternet.getCheck().isConnectNetWork();
					MyLog.write("backgroundservice", "oldAppIsBackground="+oldAppIsBackground+"isOffline="+Constants.isOffline+"isConnectNetWork="+isConnect);
					if(isConnect&&Constants.isOffline&&(!(JNIMsgProxy.isKickOff&&JNIMsgProxy.isKicked))){
						if(Constants.isOffline){
							com.zallania.jalsatec.handler.task.MsgManager.stopTimerTaskMsg(com.zallania.jalsatec.handler.task.MsgUtil.BackGroundLoginThreadReq);
							com.zallania.jalsatec.handler.task.MsgManager.startTimerTaskMsg(com.zallania.jalsatec.handler.task.MsgUtil.BackGroundLoginThreadReq);
							if(Constants.mContext!=null)
							new LoginServiceInThread().startLogin();
						}
					}
					
					try {
						if(Constants.mContext!=null&& !Constants.isScreenLocaked){
							NotificationManager emergencyNotify = (NotificationManager) Constants.mContext.getSystemService(Context.NOTIFICATION_SERVICE);
							emergencyNotify.cancel(1);
							Log.i("devtrace", "showNotification cancelAll3");
							boolean isMiuiFlag=isMIUI();
							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP&&isMiuiFlag==false) {
								HeadsUpManager headUpManager = HeadsUpManager.getInstant(getApplication());
								headUpManager.cancel(1);
							}
						}
					}catch (Exception e) {
					}
				}
				
				
				com.zallania.jalsatec.handler.task.MsgManager.stopTimerTaskMsg(com.zallania.jalsatec.handler.task.MsgUtil.CHANGE_ACTIVITY_TO_MESSAGE);
				// stopForeground(true) also removes the persistent notification, and clearing
				// hasNotification lets goToBackgroundRunning build it again.
				if(hasNotification==true){
					stopForeground(true);
					hasNotification=false;
				}
				Constants.isStop = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		
		/**
		 * Runs for backgroundHandler message 8. When the app is inactive or has no context it only
		 * clears hasNotification. Otherwise it marks the app as in the background and, if no
		 * notification is up, starts the tab-change timer for BusinessMainActivity and enters the
		 * foreground with the persistent notification.
		 */
		public void goToBackgroundRunning(){
			try {
				if (!Constants.isActive) {
					if(hasNotification)
						hasNotification=false;
					return;
				}
				if(Constants.mContext==null){
					if(hasNotification)
						hasNotification=false;
					return;
				}
				JNIMsgProxy.sysInfoCount=0;
				Constants.isApplicationBackGround=true;
				if(hasNotification==false){
					try {
						// isStartChangeTabTimer makes this guarded start happen once per
						// background period, until goToFrontgroundRunning clears the flag.
						if((Constants.mContext instanceof BusinessMainActivity)&&!isStartChangeTabTimer){
							isStartChangeTabTimer=true;
	    					com.zallania.jalsatec.handler.task.MsgManager.stopTimerTaskMsg(com.zallania.jalsatec.handler.task.MsgUtil.CHANGE_ACTIVITY_TO_MESSAGE);
	    					com.zallania.jalsatec.handler.task.MsgManager.startTimerTaskMsg(com.zallania.jalsatec.handler.task.MsgUtil.CHANGE_ACTIVITY_TO_MESSAGE);
	    				}
					} catch (Exception e) {
					}
					if(Constants.mContext!=null){
						if(Constants.mContext instanceof BusinessMainActivity){
							com.zallania.jalsatec.handler.task.MsgManager.startTimerTaskMsg(com.zallania.jalsatec.handler.task.MsgUtil.CHANGE_ACTIVITY_TO_MESSAGE);
						}
						Intent appIntent = new Intent(Constants.mContext, Constants.mContext.getClass());
						if(Constants.mContext instanceof MeActivity||Constants.mContext instanceof NoticeGroupsActivity||Constants.mContext instanceof BusinessMainActivity){
							appIntent = new Intent(Constants.mContext, MainActivity.class);
							appIntent.putExtra("isStartMain", true);
						}
				 		appIntent.putExtra("flag", 1);
						String contentText=getResources().getString(R.string.login_str2);
						long when = System.currentTimeMillis();
						appIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
								| Intent.FLAG_ACTIVITY_CLEAR_TOP);
						PendingIntent contentItent = PendingIntent.getActivity(getApplicationContext(),0, appIntent,PendingIntent.FLAG_UPDATE_CURRENT);
						if(Build.VERSION.SDK_INT>=26){
							NotificationChannel notificationChannel=new NotificationChannel("channel_forground2", "JalsaTec",NotificationManager.IMPORTANCE_DEFAULT);
							NotificationManager nm= (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
							try{
								nm.deleteNotificationChannel("channel_1");
								nm.deleteNotificationChannel("channel_forground");
							}catch(Exception e){
							
							}
							notificationChannel.setShowBadge(false);
							notificationChannel.setSound(null, null);
							nm.createNotificationChannel(notificationChannel);
						}
						Intent appIntent1 = new Intent(Constants.mContext, MainActivity.class);
						appIntent1.putExtra("isNeedShowLeft", true);
						// Request code 3 keeps this shortcut intent separate from the tap intent,
						// which uses code 0.
						PendingIntent contentItent1 = PendingIntent.getActivity(getApplicationContext(),3, appIntent1,PendingIntent.FLAG_UPDATE_CURRENT);
						RemoteViews view = new RemoteViews(getPackageName(),R.layout.notification_fast_alert_layout);
						view.setOnClickPendingIntent(R.id.notification_view,contentItent1);
						RemoteViews view1 = new RemoteViews(getPackageName(),R.layout.notification_fast_alert_layout);
						view1.setOnClickPendingIntent(R.id.notification_view,contentItent1);
						RemoteViews view2 = new RemoteViews(getPackageName(),R.layout.notification_fast_alert_small_layout);
						view2.setOnClickPendingIntent(R.id.notification_view,contentItent1);
						Notification updateNotification=new Notification();
						Notification.Builder builder=null;
						if(Build.VERSION.SDK_INT>=26){
							builder= new Notification.Builder(getApplicationContext(),"channel_forground2");
						}else{
							builder= new Notification.Builder(getApplicationContext());
						}
						if(Build.VERSION.SDK_INT>=21){
							builder.setSmallIcon(R.drawable.emergency_logo_notice_bar_aphla);
						}else{
							builder.setSmallIcon(R.drawable.emergency_logo_notice_bar);
						}
						// Uses a plain notification when report, important and critical are all
						// unsupported. Otherwise it uses a custom layout whose notification_view
						// opens MainActivity with isNeedShowLeft.
						if(!MainActivity.isSupportReport&&!MainActivity.isSupportImportant&&!MainActivity.isSupportCritical){
		                    builder.setContentTitle(getResources().getString(com.baoyz.swipemenulistview.R.string.app_name));
		                    builder.setContentText(contentText);// 内容
		                    builder.setTicker(contentText); // 提示信息
		                    builder.setWhen(when);// 发送时间
		                    builder.setContentIntent(contentItent);
		                    builder.setSound(null);
		                    if(Build.VERSION.SDK_INT<16){
		                    	updateNotification=builder.getNotification();
		                    }else{
		                    	updateNotification=builder.build();
		                    }
		                    updateNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		                    updateNotification.flags |= Notification.FLAG_NO_CLEAR;
		                    updateNotification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
							
						}else{
							// 带快捷警报按钮的自定义布局
		                    builder.setContentTitle(getResources().getString(com.baoyz.swipemenulistview.R.string.app_name));
		                    builder.setContentText(contentText);// 内容
		                    builder.setTicker(contentText); // 提示信息
		                    builder.setWhen(when);// 发送时间
		                   builder.setContentIntent(contentItent);
		                    builder.setSound(null);
			                    // Below API 24 the custom views go through setContent and the
			                    // bigContentView field, and API 16 or lower uses the small layout.
			                    // From API 24 the builder's custom view setters are used.
			                    if(Build.VERSION.SDK_INT<24){
							    	if(Build.VERSION.SDK_INT<=16)
							    		builder.getNotification().contentView=view2;
							    	else{
							    		builder.setContent(view);
								    	builder.build().bigContentView=view1;
							    	}
								    	 
							    }else{
							    	builder.setCustomContentView(view);
							    	builder.setCustomBigContentView(view1);	
							    }
			                    if(Build.VERSION.SDK_INT<16){
			                    	updateNotification=builder.getNotification();
			                    	updateNotification.contentView=view2;
			                    }else{
			                    	updateNotification=builder.build();
			                    	if(Build.VERSION.SDK_INT<24)
			                    	updateNotification.bigContentView=view;
			                    }
		                  
		                    updateNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		                    updateNotification.flags |= Notification.FLAG_NO_CLEAR;
		                    updateNotification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
						}
						try {
							// The foreground state is entered only when no call or broadcast is
							// busy and no notification is already up. Constants.isStop is set
							// either way.
							if(!JNIMsgProxy.isCallBusy&&!JNIMsgProxy.isBroadcastSendBusy&&!JNIMsgProxy.isBroadcastRecvBusy&&!hasNotification){
								hasNotification=true;
								startForeground(2, updateNotification);
							}
						} catch (Exception e) {
						}
					}
					Constants.isStop = true;
				}
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
		}

}
