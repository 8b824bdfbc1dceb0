/*
 * Runs the settings screen, which shows and edits per-account preferences kept in the "mysettings"
 * shared preferences (server address, do-not-disturb, offline-message receipt) and carries out
 * data clearing and logout. onCreate binds the views, then initVariable sets row visibility from
 * those preferences and from static Constants flags and installs the static handler, and
 * initListeners wires the clicks. Turning offline messages on or off sends
 * MsgHandler.OFFLINE_MSG_MUTE_REQ and keeps the returned sequence in operateSeq. The server's
 * reply comes back to the static handler as message 1 and is matched against that sequence.
 * Leaving with back stores the typed address, and saveIP updates Constants.serverAddr and reloads
 * that server's cached URLs.
 */
package com.zallania.jalsatec.activity.setting;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.ReadXML;
import com.zallania.android.mobile_emergency.app.activity.evacution.EvacutionActivity;
import com.zallania.android.mobile_emergency.app.activity.roster.ReadRosterByPull;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.TreeNode;
import com.zallania.android.mobile_emergency.app.db.RosterDB;
import com.zallania.android.mobile_emergency.app.entity.MyXml;
import com.zallania.android.mobile_emergency.app.service.ReceiverEmergencyService;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.activity.main.FastAlertActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.dialog.LoadingDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.handler.task.MsgManager;
import com.zallania.jalsatec.handler.task.MsgUtil;
import com.zallania.jalsatec.headsup.HeadsUpManager;
import com.zallania.jalsatec.safe2speakup_fcm.FcmPush;
import com.zallania.jalsatec.service.AlertSoundService;
import com.zallania.jalsatec.service.BackGroundService;
import com.zallania.jalsatec.service.GPSService;
import com.zallania.jalsatec.service.PanicAoundService;
import com.zallania.jalsatec.service.PlayReleaseSoundService;
import com.zallania.jalsatec.service.VibrateService;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.log.MyLog;
import com.zallania.support.CheckIsConnectIternet;
import com.zallania.support.JNIMsgProxy;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MySettingsActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "BadgeUtil";
	/**
	 * Action and extra keys of the broadcast that setBadgeCount sends; logout sends it with a
	 * count of 0.
	 */
	private static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";
	private static final String EXTRA_BADGE_COUNT = "badge_count";
	private static final String EXTRA_BADGE_COUNT_PACKAGE_NAME = "badge_count_package_name";
	private static final String EXTRA_BADGE_COUNT_CLASS_NAME = "badge_count_class_name";
	ImageView tv_about_new_tag;
	ImageView backImageView;
	TextView tv_set_about;
	TextView tv_send;
	EditText et_server_address;
	/**
	 * Written only by the global-layout listener: true while the visible frame is over 80% of the
	 * window height.
	 */
	boolean isHidden = true;
	SharedPreferences sharedPreferences;
	LoadingDialog progressDialog;
	ImageView iv_switch_disturb;
	private LinearLayout lay_setting;
	private RelativeLayout lay_disturb;
	private LinearLayout lay_clear_data;
	private RelativeLayout lay_msg_sound;
	private RelativeLayout lay_feedback;//意见反馈
	private RelativeLayout lay_clear_memory;
	View catagory_sound_split_line, msg_sound_bottom_line, clear_memory_bottom_line, server_lay_split_view, offline_msg_bottom_line, catagory_sound_split_view;
	private CheckBox cb_msg_sound;
	private Button btn_logout;
	TextView tv_disturb_info, tv_offline_error_info;
	LinearLayout lay_about;
	RelativeLayout lay_ip;
	/**
	 * Public and static so that other code and the clear-data worker thread can post to this
	 * screen; initVariable points it at the same instance as ownHandler.
	 */
	public static Handler handler;
	ImageView cb_offline_msg;
	LinearLayout lay_offline_msg;
	LoadingDialog offlineSettingProgress;
	/**
	 * Address stored when the screen opened; saveIP compares the edited text against it to decide
	 * whether the server changed.
	 */
	String oldIP = "";
	/**
	 * Both flags are set together by clearData: true when Constants.isOffline was set at clearing
	 * time, false otherwise.
	 */
	public static boolean isclearEmergencydata;
	public static boolean isclearRosterVersiondata;
	/**
	 * One debounce timestamp shared by every debounced row, so a tap on any of them within 500 ms
	 * of the last accepted tap is ignored.
	 */
	long clickTime = 0;
	ImageView img_offline_icon;
	/**
	 * Sequence returned by the latest offline-message request; replies carrying any other sequence
	 * are dropped by the handler.
	 */
	public static int operateSeq;
	LinearLayout feadback_linelay;
	LinearLayout lay_warning;
	boolean isDeveloperMode = false;
	/**
	 * Keeps onResume, which runs on every return to the screen, from stacking extra layout
	 * listeners on the decor view.
	 */
	boolean isLayoutListenerAdded = false;
	/**
	 * Handler created by this instance, kept so onDestroy can tell whether the static handler
	 * still belongs to it.
	 */
	private Handler ownHandler;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);    
		// On a Chromebook the screen is kept on while this screen is shown.
		if (Constants.isChromeBook) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		setContentView(R.layout.activity_mysettings);
		// Both branches open the same "mysettings" file; from Honeycomb on, mode 4
		// (Context.MODE_MULTI_PROCESS) is passed, otherwise 0.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			Log.i("devlog", "MODE_MULTI_PROCESS");
			sharedPreferences = getSharedPreferences("mysettings", 4);
		} else {
			Log.i("devlog", "MODE_WORLD_WRITEABLE");
			sharedPreferences = getSharedPreferences("mysettings", 0);
		}
		// Order matters: initVariable and initListeners use the views bound by initView, and the
		// loading dialogs that handler messages 1, 3 and 5 dismiss are created only in
		// initListeners.
		initView();
		initVariable();
		initListeners();
	}

	public void initSetData() {
		// Reloads the saved address into Constants.serverAddr and keeps the current value when no
		// "ip" key exists.
		Constants.serverAddr = sharedPreferences.getString("ip", Constants.serverAddr);
	}

	@Override
	protected void onResume() {
		// clearData builds its RosterDB and reads its preferences through Constants.mContext, so
		// this screen must be the current context while clearing runs.
		Constants.mContext = this;
		if (sharedPreferences != null && et_server_address != null) {
			String ip = sharedPreferences.getString("ip", Constants.serverAddr);
			// A blank saved address is shown as the current Constants.serverAddr instead.
			if (ip == null || ip.trim().equals("")) {
				ip = Constants.serverAddr;
			}
			et_server_address.setText(ip);
			// Moves the caret to the end of the address; any failure here is ignored.
			try {
				if (!et_server_address.getText().toString().equals("")) {
					et_server_address.setSelection(et_server_address.getText().toString().length());
				}
			} catch (Exception e) {
			}
			et_server_address.setSelected(false);
		}
		final View decordView = getWindow().getDecorView();
		// Hide the logout button while the soft keyboard takes up the screen
		if (!isLayoutListenerAdded) {
		isLayoutListenerAdded = true;
		decordView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect rect = new Rect();
				decordView.getWindowVisibleDisplayFrame(rect);
				int visibleHeight = rect.bottom - rect.top;
				int height = decordView.getHeight();
				// Example: a visible frame of 1800 px in a 1920 px window gives 0.94, so the
				// logout button returns, but only when logged in and not on a Chromebook. A frame
				// of 1000 px gives 0.52, taken as the soft keyboard being open, so the button is
				// hidden.
				double ratio = (double) visibleHeight / (double) height;
				if (ratio > 0.8) {
					isHidden = true;
					if (Constants.isLogin && !Constants.isChromeBook) {
						btn_logout.setVisibility(View.VISIBLE);
					}

				} else {
					isHidden = false;
					btn_logout.setVisibility(View.GONE);
				}
				Log.i("devlog", "isHidden=" + isHidden);
			}
		});
		}
		super.onResume();
		// Logout sets Constants.isActive to false, so an instance resumed after logout closes
		// itself at once.
		if (!Constants.isActive) {
			finish();
		}
		// The background unread count is zeroed before message 5 is posted to the main handler.
		if (MsgHandler.mainHandler != null) {
			Message message = new Message();
			Constants.backgroundUnReadCount = 0;
			message.what = 5;
			MsgHandler.mainHandler.sendMessage(message);
		}
	}

	private void initView() {
		et_server_address = (EditText) findViewById(R.id.et_server_address);
		cb_offline_msg = (ImageView) findViewById(R.id.iv_check_offline_msg);
		lay_feedback = (RelativeLayout) findViewById(R.id.lay_feedback);
		lay_disturb = (RelativeLayout) findViewById(R.id.lay_disturb);
		iv_switch_disturb = (ImageView) findViewById(R.id.iv_switch_disturb);
		lay_about = (LinearLayout) findViewById(R.id.lay_about);
		lay_msg_sound = (RelativeLayout) findViewById(R.id.lay_msg_sound);
		btn_logout = (Button) findViewById(R.id.btn_logout);
		btn_logout.setBackgroundColor(getResources().getColor(R.color.red));
		tv_set_about = (TextView) findViewById(R.id.tv_set_aboout);
		lay_offline_msg = (LinearLayout) findViewById(R.id.lay_offline_msg);
		lay_setting = (LinearLayout) findViewById(R.id.lay_setting);
		backImageView = (ImageView) findViewById(R.id.back_btn);
		backImageView.setVisibility(RelativeLayout.VISIBLE);
		tv_disturb_info = (TextView) findViewById(R.id.tv_disturb_info);
		tv_offline_error_info = (TextView) findViewById(R.id.tv_offline_error_info);
		msg_sound_bottom_line = findViewById(R.id.msg_sound_bottom_line);
		offline_msg_bottom_line = findViewById(R.id.offline_msg_bottom_line);
		img_offline_icon = (ImageView) findViewById(R.id.img_offline_icon);
		lay_clear_data = (LinearLayout) findViewById(R.id.lay_clear_data);
		tv_about_new_tag = (ImageView) findViewById(R.id.tv_about_new_tag);
		lay_warning = (LinearLayout) findViewById(R.id.lay_warning);
		feadback_linelay = (LinearLayout) findViewById(R.id.feadback_linelay);
		clear_memory_bottom_line = findViewById(R.id.clear_memory_bottom_line);
		lay_clear_memory = (RelativeLayout) findViewById(R.id.lay_clear_memory);
		server_lay_split_view = findViewById(R.id.server_lay_split_view);
		lay_ip = (RelativeLayout) findViewById(R.id.lay_ip);
		catagory_sound_split_view = findViewById(R.id.catagory_sound_split_view);
		catagory_sound_split_line = findViewById(R.id.catagory_sound_split_line);
	}

	private void initVariable() {
		((TextView) findViewById(R.id.tv_common_title)).setText(R.string.main_str10);
		// About row text: the AboutVersion string plus the package version name, or empty if the
		// package lookup fails.
		String version = "";
		version += getVersionName();
		tv_set_about.setText(version);
		oldIP = sharedPreferences.getString("ip", Constants.serverAddr);
		// The server-address row and its divider are shown only when the stored developer-mode
		// flag is true.
		isDeveloperMode = sharedPreferences.getBoolean("isDeveloperMode", false);
		if (!isDeveloperMode) {
			lay_ip.setVisibility(View.GONE);
			server_lay_split_view.setVisibility(View.GONE);
		}else{
			lay_ip.setVisibility(View.VISIBLE);
			server_lay_split_view.setVisibility(View.VISIBLE);
		}
		// Both keys are per account. Receiving defaults to on and the server-confirmed result
		// defaults to false, so a fresh account shows the retry icon and the failure text until a
		// success is stored.
		boolean isRevOfflineMsg = sharedPreferences.getBoolean("isRevOfflineMsg_" + Constants.account, true);
		boolean offlineSetRes = sharedPreferences.getBoolean("offline_set_res_" + Constants.account, false);
		Log.i("devlog", "offline_set_res=" + offlineSetRes);
		// Confirmed result: the retry icon is hidden and the info line shows only when receiving
		// is off. Unconfirmed with receiving on: icon and failure text are shown. Unconfirmed with
		// receiving off: the layout's defaults are left as they are.
		if (offlineSetRes) {
			img_offline_icon.setVisibility(View.GONE);
			if (isRevOfflineMsg) {
				tv_offline_error_info.setVisibility(View.GONE);
			} else {
				tv_offline_error_info.setVisibility(View.VISIBLE);
				tv_offline_error_info.setText(R.string.emergency_str148);
			}
		} else {
			if (isRevOfflineMsg) {
				img_offline_icon.setVisibility(View.VISIBLE);
				tv_offline_error_info.setText(R.string.offline_register_failed);
				tv_offline_error_info.setVisibility(View.VISIBLE);
			}
		}
		if (Constants.IS_DISTURB_MODEL) {
			iv_switch_disturb.setImageResource(R.mipmap.switch_on_icon);
			tv_disturb_info.setVisibility(View.VISIBLE);
		} else {
			iv_switch_disturb.setImageResource(R.mipmap.switch_off_icon);
			tv_disturb_info.setVisibility(View.GONE);
		}
		// The clear-data row appears only for accounts containing "@" whose softClientType is not
		// 2; the logged-out branch below hides it again in any case.
		if (Constants.account.indexOf("@") >= 0) {
			if (Constants.softClientType == 2) {
				lay_clear_data.setVisibility(View.GONE);
			} else {
				lay_clear_data.setVisibility(View.VISIBLE);
			}
		} else {
			lay_clear_data.setVisibility(View.GONE);
		}
		et_server_address.setText(oldIP);
		if (isRevOfflineMsg) {
			Log.i("devlog", "setON2");
			cb_offline_msg.setImageResource(R.mipmap.switch_on_icon);
		} else {
			Log.i("devlog", "setOFF2");
			cb_offline_msg.setImageResource(R.mipmap.switch_off_icon);
		}
		// Logged out, every account-bound row is hidden and the feedback row is shown; logged in,
		// the logout button is shown and the feedback row is hidden.
		if (Constants.isLogin) {
			btn_logout.setVisibility(View.VISIBLE);
			feadback_linelay.setVisibility(View.GONE);
		} else {
			lay_msg_sound.setVisibility(View.GONE);
			lay_offline_msg.setVisibility(View.GONE);
			offline_msg_bottom_line.setVisibility(View.GONE);
			msg_sound_bottom_line.setVisibility(View.GONE);
			lay_warning.setVisibility(View.GONE);
			btn_logout.setVisibility(View.GONE);
			lay_clear_data.setVisibility(View.GONE);
			feadback_linelay.setVisibility(View.VISIBLE);
			lay_clear_memory.setVisibility(View.GONE);
			clear_memory_bottom_line.setVisibility(View.GONE);
			catagory_sound_split_view.setVisibility(View.GONE);
			catagory_sound_split_line.setVisibility(View.VISIBLE);
		}
		if(Constants.isChromeBook) {
			btn_logout.setVisibility(View.GONE);
		} 
		// The "new" badge on About is shown whenever a newer version name has been recorded.
		if (!Constants.newVersionName.equals("")) {
			tv_about_new_tag.setVisibility(View.VISIBLE);
		} else {
			tv_about_new_tag.setVisibility(View.GONE);
		}
		handler = ownHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {//收到离线留言设置回复
					byte operateType = msg.getData().getByte("operateType");
					int result = msg.getData().getInt("result");
					int msgSeq = msg.getData().getInt("msgSeq");
					// Example: toggle off, then on quickly; operateSeq now holds the second
					// request's sequence, so the first reply returns here without touching the
					// dialog or the views.
					if (operateSeq != msgSeq) {
						return;
					}
					try {
						if (offlineSettingProgress != null && offlineSettingProgress.isShowing()) {
							offlineSettingProgress.dismiss();
						}
					} catch (Exception e) {
					}
					// A result of 1 is success. On a successful enable the error line and retry
					// icon are cleared only if an FCM registration id is present. A failed enable
					// brings back the retry icon and the failure text. Replies for disabling only
					// log.
					if (result == 1) {

						if (operateType == 1) {
							Log.i("devlog", "setON3");
							if (img_offline_icon != null && operateType == 1 && !Constants.regId.equals("")) {
								tv_offline_error_info.setVisibility(View.GONE);
								img_offline_icon.setVisibility(View.GONE);
							}
						} else {
							Log.i("devlog", "setOFF3 operateType=" + operateType);
						}
					} else {
						if (operateType == 1) {
							Log.i("devlog", "setON3");
							img_offline_icon.setVisibility(View.VISIBLE);
							tv_offline_error_info.setVisibility(View.VISIBLE);
							tv_offline_error_info.setText(R.string.offline_register_failed);
						} else {
							Log.i("devlog", "setOFF3 operateType=" + operateType);
						}
					}
				} else if(msg.what == 2) {
				} else if (msg.what == 3) {
					// Sent by the clear-data worker thread once clearData and its two-second pause
					// have finished.
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				} else if (msg.what == 4) {
					// Re-reads both per-account preferences and hides the error only when the
					// result is confirmed, receiving is on and a registration id exists.
					if (sharedPreferences != null && img_offline_icon != null) {
						boolean isRevOfflineMsg = sharedPreferences.getBoolean("isRevOfflineMsg_" + Constants.account, true);
						boolean offlineSetRes = sharedPreferences.getBoolean("offline_set_res_" + Constants.account, false);
						if (offlineSetRes && isRevOfflineMsg && !Constants.regId.equals("")) {
							img_offline_icon.setVisibility(View.GONE);
							tv_offline_error_info.setVisibility(View.GONE);
						}
					}
				} else if (msg.what == 5) {
					try {
						if (offlineSettingProgress != null && offlineSettingProgress.isShowing()) {
							offlineSettingProgress.dismiss();
						}
					} catch (Exception e) {
					}
				}
				super.handleMessage(msg);
			}
		};
		// On a Chromebook the alert-sound and offline-message rows stay hidden whatever the login
		// state.
		if(Constants.isChromeBook) {
			lay_warning.setVisibility(View.GONE);
			lay_offline_msg.setVisibility(View.GONE);
			offline_msg_bottom_line.setVisibility(View.GONE);
		}
	}

	public void exitSystem() {
		// Each service is stopped only when its static running flag says it is up, and the
		// matching timer task is cancelled before its sound service is stopped.
		if (GPSService.isGPSServiceRunning) {
			Intent stopService = new Intent(this, GPSService.class);
			stopService(stopService);
		}
		MsgManager.stopTimerTaskMsg(MsgUtil.START_PLAY_AlertSOUND);
		if (AlertSoundService.isAlertSoundPlaying) {
			Intent service = new Intent(this, AlertSoundService.class);
			stopService(service);
		}
		MsgManager.stopTimerTaskMsg(MsgUtil.START_PLAY_PANICSOUND);
		if (PanicAoundService.isPanicSoundPalying) {
			Intent service = new Intent(this, PanicAoundService.class);
			stopService(service);
		}
		MsgManager.stopTimerTaskMsg(MsgUtil.BackGroundLoginThreadReq);
		// The activity is finished before MsgHandler.logout is called.
		finish();
		MsgHandler.logout();
	}

	/**
	 * Called on the worker thread started by the clear-data confirmation. It drops cached school
	 * trees and the school version, then wipes the account's "xml" preferences while keeping nine
	 * identity keys, and raises change flags so that contacts, roster, evacuation data and
	 * emergency contacts are fetched again.
	 */
	public void clearData() {
		ReadRosterByPull.schooltreeNodes1.clear();
		ReadRosterByPull.schooltreeNodes2.clear();
		// Offline at clearing time sets both clear flags to true; online sets them to false.
		if (!Constants.isOffline) {
			isclearEmergencydata = false;
			isclearRosterVersiondata = false;
		} else {
			isclearRosterVersiondata = true;
			isclearEmergencydata = true;
		}
		RosterDB roster = new RosterDB(Constants.mContext);
		roster.clearSchoolVersion(Constants.account);
		SharedPreferences sp = Constants.mContext.getSharedPreferences("xml" + Constants.account, Context.MODE_PRIVATE);
		Map<String, ?> allContent = sp.getAll();
		SharedPreferences.Editor edit = sp.edit();
		Iterator iterator = null;
		iterator = allContent.entrySet().iterator();
		Map.Entry element2 = null;
		String key = "";
		String nmae = "";
		String ip = "";
		String shortNum = "";
		String role = "";
		String bizGroupId = "";
		String bizDomainId = "";
		long loginShortNum = 0;
		long organization_shortnum = 0;
		boolean isSupportorganization = false;
		// A value of an unexpected type throws a ClassCastException, which is caught per entry, so
		// that key keeps its default ("" or 0 or false) and the loop goes on.
		while (iterator.hasNext()) {
			try {
				element2 = (Map.Entry) iterator.next();
				key = (String) element2.getKey();
				if (key.equals("name")) {
					nmae = (String) element2.getValue();
				}
				if (key.equals("ip")) {
					ip = (String) element2.getValue();
				}
				if (key.equals("shortNum")) {
					shortNum = (String) element2.getValue();
				}
				if (key.equals("loginShortNum")) {
					loginShortNum = (Long) element2.getValue();
				}
				if (key.equals("role")) {
					role = (String) element2.getValue();
				}
				if (key.equals("bizGroupId")) {
					bizGroupId = (String) element2.getValue();
				}
				if (key.equals("bizDomainId")) {
					bizDomainId = (String) element2.getValue();
				}
				if (key.equals("isSupportorganization")) {
					isSupportorganization = (Boolean) element2.getValue();
				}
				if (key.equals("organization_shortnum")) {
					organization_shortnum = (Long) element2.getValue();
				}
			} catch (Exception e) {
			}
		}
		// The file is committed empty first and then refilled. Each kept key is written back even
		// if it was absent before, with "" for strings, 0 for longs and false for the boolean.
		edit.clear();
		edit.commit();
		edit.putString("name", nmae);
		edit.putString("ip", ip);
		edit.putString("shortNum", shortNum);
		edit.putLong("loginShortNum", loginShortNum);
		edit.putString("role", role);
		edit.putString("bizDomainId", bizDomainId);
		edit.putString("bizGroupId", bizGroupId);
		edit.putLong("organization_shortnum", organization_shortnum);
		edit.putBoolean("isSupportorganization", isSupportorganization);
		edit.commit();
		// Contacts are flagged as changed only when a directory URL is set.
		if(JNIMsgProxy.dir_url != null && !JNIMsgProxy.dir_url.equals("")) {
			JNIMsgProxy.isContactChanged = true;
		}
		try {
			// A roster update is requested only if stored school nodes exist for the account; any
			// failure in this lookup is ignored.
			List<TreeNode> schoolNodes = roster.getSchoolNodesNoChild(ReadRosterByPull.rosterTreeDay, Constants.account);
			if (schoolNodes != null && schoolNodes.size() > 0) {
				ReadXML.isRosterNeedUpdate = true;
			}
		} catch (Exception e) {
		}
		if (ReadXML.mapUrls != null) {
			Set<Map.Entry<String, MyXml>> set = ReadXML.mapUrls.entrySet();
			Iterator<Map.Entry<String, MyXml>> it = set.iterator();

			Map.Entry<String, MyXml> entry;
			// A non-empty URL map flags the evacuation screen as changed and marks every entry
			// unread, so each one is read again.
			if (it.hasNext()) {
				EvacutionActivity.isChanged = true;
			}
			while (it.hasNext()) {
				entry = it.next();
				entry.getValue().setReaded(false);
			}
		}
		if (ReadXML.newEmergencyContactXml != null && !ReadXML.newEmergencyContactXml.getUrl().equals("")) {
			ReadXML.isEmergencyContactChanged = true;
		}
		// Only one screen is told: BusinessMainActivity when its handler exists, otherwise
		// MainActivity.
		if (BusinessMainActivity.handler != null) {
			BusinessMainActivity.handler.sendEmptyMessage(29);
		} else if (MainActivity.handler != null){
			MainActivity.handler.sendEmptyMessage(90);
		}
	}

	/**
	 * 安全的删除文件或者文件夹
	 */
	private void deleteFileDirSafely(File file) {
		// Recurses into subdirectories and removes files through deleteFileSafely; directories
		// themselves are left in place, and an empty or unreadable directory ends the branch.
		if (file.isFile()) {
			deleteFileSafely(file);
		} else if (file.isDirectory()) {
			File[] files = file.listFiles();
			if ((files == null || files.length == 0)) {
				return;
			}
			for (int i = 0; i < files.length; i++) {
				deleteFileDirSafely(files[i]);
			}
		}
	}

	/**
	 * 安全的删除文件
	 */
	public static boolean deleteFileSafely(File file) {
		if (file != null) {
			// The file is first renamed to a name made of the current millisecond count in the
			// same parent directory, and that new path is then deleted. If the rename fails, the
			// new path does not exist, delete returns false and the original file stays. Null
			// input returns false.
			String tmpPath = file.getParent() + File.separator + System.currentTimeMillis();
			File to = new File(tmpPath);
			file.renameTo(to);
			return to.delete();
		}
		return false;
	}

	private void initListeners() {
		// Both loading dialogs can be closed by back or by a touch outside, so a reply that never
		// arrives does not block the screen.
		offlineSettingProgress = new LoadingDialog(this, R.layout.view_tips_loading2);
		offlineSettingProgress.setCancelable(true);
		offlineSettingProgress.setCanceledOnTouchOutside(true);
		progressDialog = new LoadingDialog(this, R.layout.view_tips_loading2);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(true);
		lay_clear_memory.setOnClickListener(this);
		lay_clear_data.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyMessageDialog.Builder builder = new MyMessageDialog.Builder(MySettingsActivity.this);
				builder.setCommentStr(R.string.emergency_str379);
				builder.setTitle(R.string.dialog_title);
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (progressDialog != null) {
							progressDialog.show();
						}
						// The work runs off the UI thread and never touches views directly; it
						// hands back through the static handler with message 3.
						new Thread() {
							@Override
							public void run() {
								// With no network, Constants.isOffline is set before clearData
								// runs, which makes clearData set both clear flags to true.
								if (!CheckIsConnectIternet.getCheck().isConnectNetWork()) {
									Constants.isOffline = true;
								}
								try {
									clearData();
									// Keeps the progress dialog up for two more seconds after
									// clearing. If clearData throws, the pause is skipped but
									// message 3 is still sent.
									sleep(2000);
								} catch (Exception e) {
								}
								// The handler is null after this screen is destroyed, and then the
								// dismiss message is not sent.
								if (handler != null) {
									handler.sendEmptyMessage(3);
								}
								super.run();
							}
						}.start();
					}
				});

				builder.setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				Dialog dlg = builder.create();
				dlg.setCancelable(false);
				dlg.show();
			}
		});
		lay_warning.setOnClickListener(this);
		lay_about.setOnClickListener(this);
		lay_feedback.setOnClickListener(this);
		iv_switch_disturb.setOnClickListener(this);
		lay_msg_sound.setOnClickListener(this);
		backImageView.setOnClickListener(this);
		btn_logout.setOnClickListener(this);
		img_offline_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The retry icon re-sends an enable request without changing the stored receive
				// setting.
				reRegisterOffline();
			}
		});
		cb_offline_msg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// While offline the toggle only shows a network-error dialog; neither the
				// preferences nor the switch change.
				if (Constants.isOffline) {
					MyMessageDialog.Builder builder = new MyMessageDialog.Builder(MySettingsActivity.this);
					builder.setCommentStr(R.string.network_error);
					builder.setTitle(R.string.dialog_title);
					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.setNegtiveInVisiable(true);
					builder.create().show();
					return;
				} else {
					boolean isRevOfflineMsg = sharedPreferences.getBoolean("isRevOfflineMsg_" + Constants.account, true);
					if (isRevOfflineMsg) {
						Log.i("devlog", "setOFF1");
						cb_offline_msg.setImageResource(R.mipmap.switch_off_icon);
						img_offline_icon.setVisibility(View.GONE);
						tv_offline_error_info.setText(R.string.emergency_str148);
						tv_offline_error_info.setVisibility(View.VISIBLE);
					} else {
						Log.i("devlog", "setON1");
						cb_offline_msg.setImageResource(R.mipmap.switch_on_icon);
						tv_offline_error_info.setVisibility(View.GONE);
					}
					// The stored receive flag is inverted, and the confirmed result is reset to
					// false until a successful reply arrives.
					if (!isRevOfflineMsg) {
						SharedPreferences.Editor edit = sharedPreferences.edit();
						edit.putBoolean("offline_set_res_" + Constants.account, false);
						edit.putBoolean("isRevOfflineMsg_" + Constants.account, true);
						edit.commit();
					} else {
						SharedPreferences.Editor edit = sharedPreferences.edit();
						edit.putBoolean("offline_set_res_" + Constants.account, false);
						edit.putBoolean("isRevOfflineMsg_" + Constants.account, false);
						edit.commit();
					}
					// The FCM token is copied into a zero-filled 256-byte buffer; System.arraycopy
					// needs the token's bytes to fit in 256.
					String regId = FcmPush.getToken();
					byte[] bytesRegId = new byte[256];
					boolean hasRegId = regId != null && !regId.equals("");
					Log.i("devlog", "OFFLINE_MSG_MUTE_REQ hasRegId=" + hasRegId);
					MyLog.write("cb_offline_msg1", "hasRegId=" + hasRegId);
					if (regId != null && !regId.equals("")) {
						System.arraycopy(regId.getBytes(), 0, bytesRegId, 0, regId.getBytes().length);
						if (MainActivity.handler != null) {
							MainActivity.handler.sendEmptyMessage(30);
						}
						if (MainActivity.handler != null) {
							MainActivity.handler.sendEmptyMessage(16);
						}
						// Re-read after the commit above, so it holds the new value: true means
						// request type 1 (enable), false means type 0 (disable).
						boolean isRevOfflineMsg2 = sharedPreferences.getBoolean("isRevOfflineMsg_" + Constants.account, true);
						if (offlineSettingProgress != null) {
							offlineSettingProgress.show();
						}
						// Before each request the start time is recorded and the OFFLINE_REGISTER
						// timer task is stopped and restarted, so only one such timer runs per
						// request.
						if (isRevOfflineMsg2) {
							MainActivity.OFFLINE_REGISTER_START_REQ_TIME = System.currentTimeMillis();
							MsgManager.stopTimerTaskMsg(MsgUtil.OFFLINE_REGISTER);
							MsgManager.startTimerTaskMsg(MsgUtil.OFFLINE_REGISTER);
							operateSeq = MsgHandler.OFFLINE_MSG_MUTE_REQ((byte) 1, bytesRegId, ByteUtil.int2byte(Constants.softVer));
						} else {
							MainActivity.OFFLINE_REGISTER_START_REQ_TIME = System.currentTimeMillis();
							MsgManager.stopTimerTaskMsg(MsgUtil.OFFLINE_REGISTER);
							MsgManager.startTimerTaskMsg(MsgUtil.OFFLINE_REGISTER);
							operateSeq = MsgHandler.OFFLINE_MSG_MUTE_REQ((byte) 0, bytesRegId, ByteUtil.int2byte(Constants.softVer));
						}
					} else {
						if (isRevOfflineMsg) {
							img_offline_icon.setVisibility(View.GONE);
							tv_offline_error_info.setVisibility(View.VISIBLE);
							tv_offline_error_info.setText(R.string.emergency_str148);
							MainActivity.OFFLINE_REGISTER_START_REQ_TIME = System.currentTimeMillis();
							MsgManager.stopTimerTaskMsg(MsgUtil.OFFLINE_REGISTER);
							MsgManager.startTimerTaskMsg(MsgUtil.OFFLINE_REGISTER);
							operateSeq = MsgHandler.OFFLINE_MSG_MUTE_REQ((byte) 0, bytesRegId, ByteUtil.int2byte(Constants.softVer));
						} else {
							img_offline_icon.setVisibility(View.VISIBLE);
							tv_offline_error_info.setVisibility(View.VISIBLE);
							tv_offline_error_info.setText(R.string.offline_register_failed);
							MyMessageDialog.Builder builder = new MyMessageDialog.Builder(MySettingsActivity.this);
							builder.setCommentStr(R.string.offline_register_failed_info);
							builder.setTitle(R.string.dialog_title);
							builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							builder.setNegtiveInVisiable(true);
							builder.create().show();
						}
					}
				}
			}
		});
	}

	private String getVersionName() {
		String version = "";
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo;
		try {
			// Reads versionName of this package; on NameNotFoundException the trace is printed and
			// an empty string is returned.
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			String curVersion = packInfo.versionName;
			version += getString(R.string.AboutVersion) + curVersion;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return version;
	}

	private static String getLauncherClassName(Context context) {
		PackageManager pm = context.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);//此意图不发起活动
		intent.setPackage(context.getPackageName());
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Looks for the package's launcher activity with MATCH_DEFAULT_ONLY first and retries with
		// no flags if that finds nothing; the result's activity name is then read directly.
		ResolveInfo resolveInfo = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if (resolveInfo == null) {
			resolveInfo = pm.resolveActivity(intent, 0);
		}
		return resolveInfo.activityInfo.name;
	}

	public static void setBadgeCount(Context context, int count) {
		Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
		intent.putExtra(EXTRA_BADGE_COUNT, count);
		intent.putExtra(EXTRA_BADGE_COUNT_PACKAGE_NAME, context.getPackageName());
		// The broadcast carries the count, the package name and the launcher activity class.
		intent.putExtra(EXTRA_BADGE_COUNT_CLASS_NAME, getLauncherClassName(context));
		context.sendBroadcast(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.back_btn :
				// Debounce: a tap within 500 ms of the last accepted tap on any debounced row
				// returns without acting.
				if (System.currentTimeMillis() - clickTime < 500) {
					return;
				}
				clickTime = System.currentTimeMillis();
				onBackPressed();
				break;
			case R.id.lay_feedback :
				if (System.currentTimeMillis() - clickTime < 500) {
					return;
				}
				clickTime = System.currentTimeMillis();
				Intent intent2 = new Intent();
				intent2.setClass(this, FeadBackActivity.class);
				startActivity(intent2);
				break;
			case R.id.lay_msg_sound :
				if (System.currentTimeMillis() - clickTime < 500) {
					return;
				}
				clickTime = System.currentTimeMillis();
				Intent intent3 = new Intent();
				intent3.setClass(this, SoundSetActivity.class);
				startActivity(intent3);
				break;
			case R.id.iv_switch_disturb :
				// The do-not-disturb switch is not debounced; each tap flips
				// Constants.IS_DISTURB_MODEL, commits "isDisturbModel" and updates the icon and
				// info line.
				if (Constants.IS_DISTURB_MODEL) {

					Constants.IS_DISTURB_MODEL = false;
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putBoolean("isDisturbModel", false);
					editor.commit();
					iv_switch_disturb.setImageResource(R.mipmap.switch_off_icon);
					tv_disturb_info.setVisibility(View.GONE);
				} else {
					Constants.IS_DISTURB_MODEL = true;
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putBoolean("isDisturbModel", true);
					editor.commit();
					iv_switch_disturb.setImageResource(R.mipmap.switch_on_icon);
					tv_disturb_info.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.lay_about :
				if (System.currentTimeMillis() - clickTime < 500) {
					return;
				}
				clickTime = System.currentTimeMillis();
				Intent intent4 = new Intent();
				intent4.setClass(this, AboutActivity.class);
				startActivity(intent4);
				break;
			case R.id.btn_logout :
				if (System.currentTimeMillis() - clickTime < 500) {
					return;
				}
				// Notifications are cleared and the launcher badge is set to 0 before the login
				// flags change. Constants.IS_DISTURB_MODEL is set to true only in memory here.
				cancelAll();
				clickTime = System.currentTimeMillis();
				setBadgeCount(this, 0);
					Constants.IS_DISTURB_MODEL = true;
					Constants.isLogin = false;
					// Every service is stopped only when its own static running flag says it is
					// active; BackGroundService is asked to stop again unconditionally further
					// down.
					if(BackGroundService.isRunning) {
						Intent intent = new Intent (Constants.mContext, BackGroundService.class);
						stopService(intent);
					}
					Log.i("devlog", "GPSService.isGPSServiceRunning="+GPSService.isGPSServiceRunning);
					if (GPSService.isGPSServiceRunning) {
						Intent stopService = new Intent(this, GPSService.class);
						stopService(stopService);
					}
					MsgManager.stopTimerTaskMsg(MsgUtil.START_PLAY_AlertSOUND);
					if (AlertSoundService.isAlertSoundPlaying) {
						Intent service = new Intent(this, AlertSoundService.class);
						stopService(service);
					}
					MsgManager.stopTimerTaskMsg(MsgUtil.START_PLAY_PANICSOUND);
					if (PanicAoundService.isPanicSoundPalying) {
						Intent service = new Intent(this, PanicAoundService.class);
						stopService(service);
					}
					if(VibrateService.isVibrateServiceRunning) {
						Intent service = new Intent(this,  VibrateService.class); 
						this.stopService(service); 
					}
					if(PlayReleaseSoundService.isPlaying) {
						Intent stopSound = new Intent(Constants.mContext, PlayReleaseSoundService.class);
						Constants.mContext.stopService(stopSound);
					}
					Constants.isOffline = true;
					stopService(new Intent(this, BackGroundService.class));
					if(VibrateService.isVibrateServiceRunning) {
						Intent service = new Intent(this,  VibrateService.class); 
						this.stopService(service); 
					}
					if(ReceiverEmergencyService.isRunnig) {
						Intent stopservice = new Intent(this, ReceiverEmergencyService.class);
						this.stopService(stopservice);
					}
					// With isActive false, any instance of this screen resumed later finishes
					// itself in onResume.
					Constants.isActive = false ;
					SharedPreferences.Editor editor1 = sharedPreferences.edit();
					editor1.putBoolean("isDirectLogin", false);

					// Direct login is always turned off; for SSO logins the stored account and
					// account alias are cleared as well.
					boolean isSSOLogin = sharedPreferences.getBoolean("isSSOLogin", false);
					if (isSSOLogin) {
						editor1.putString("account", "");
						editor1.putString("account_alias", "");
					}
	
					editor1.commit();
					MsgManager.stopTimerTaskMsg(MsgUtil.BackGroundLoginThreadReq);
					// On a Chromebook the login screen is started here and MainActivity is sent
					// message 62.
					if(Constants.isChromeBook) {
						Intent intent1 = new Intent(this, LoginActivity.class);
						startActivity(intent1);
						if (MainActivity.handler != null) {
							MainActivity.handler.sendEmptyMessage(62);
						} 
					}
					// The screen finishes before MsgHandler.logout runs.
					finish();
					Constants.isOffline = true;
					MsgHandler.logout();
				break;
			case R.id.lay_clear_memory : 
				if (System.currentTimeMillis() - clickTime < 500) {
					return;
				}
				clickTime = System.currentTimeMillis();
				Intent  intent5 = new Intent();
				intent5.setClass(this, ClearMemoryActivity.class);
				startActivity(intent5);
				break;
			case R.id.lay_warning : 
				if (System.currentTimeMillis() - clickTime < 500) {
					return;
				}
				clickTime = System.currentTimeMillis();
				Intent  intent6 = new Intent();
				intent6.setClass(this, SoundFlashSettingActivity.class);
				startActivity(intent6);
				break;
			default :
				break;
		}
	}
	
	public void cancelAll() {
		try {
			// Before Lollipop notifications are cleared through HeadsUpManager, later through the
			// system NotificationManager; any failure is ignored.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				HeadsUpManager.getInstant(getApplication()).cancelAll();
			} else {
				NotificationManager manager2 = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
				manager2.cancelAll(); // 清除所有notification
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onDestroy() {
		// The static handler is cleared only while it is still the one this instance created, so a
		// newer instance's handler is not removed when an older instance is destroyed later.
		if (handler == ownHandler) {
			handler = null;
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		Log.i("devlog", "onback1");
		// Reloads Constants.serverAddr from the preference before the edited text overwrites it,
		// so saveIP clears the cached URLs under the old address.
		initSetData();
		Log.i("devlog", "onback2");
		if (sharedPreferences != null) {
			SharedPreferences.Editor edit = sharedPreferences.edit();
			String neWip = et_server_address.getText().toString();
			// The raw text, even if blank, is stored first; saveIP then replaces a blank value
			// with the default address.
			edit.putString("ip", neWip + "");
			edit.commit();
		}
		saveIP();
		Log.i("devlog", "onback3");
		super.onBackPressed();
		Log.i("devlog", "onback4");
	}

	public void reRegisterOffline() {
		// The same enable request as the toggle's enable path, always with operation type 1 and
		// without the progress dialog; the confirmed result is reset first so a failure stays
		// visible.
		if (!Constants.isOffline) {
			SharedPreferences.Editor edit = sharedPreferences.edit();
			edit.putBoolean("offline_set_res_" + Constants.account, false);
			edit.commit();
			String regId = FcmPush.getToken();
			byte[] bytesRegId = new byte[256];
			boolean hasRegId = regId != null && !regId.equals("");
			Log.i("devlog", "OFFLINE_MSG_MUTE_REQ hasRegId=" + hasRegId);
			MyLog.write("cb_offline_msg1", "hasRegId=" + hasRegId);
			if (regId != null && !regId.equals("")) {
				System.arraycopy(regId.getBytes(), 0, bytesRegId, 0, regId.getBytes().length);
				if (MainActivity.handler != null) {
					MainActivity.handler.sendEmptyMessage(30);
				}
				if (MainActivity.handler != null) {
					MainActivity.handler.sendEmptyMessage(16);
				}

				MainActivity.OFFLINE_REGISTER_START_REQ_TIME = System.currentTimeMillis();
				MsgManager.stopTimerTaskMsg(MsgUtil.OFFLINE_REGISTER);
				MsgManager.startTimerTaskMsg(MsgUtil.OFFLINE_REGISTER);
				operateSeq = MsgHandler.OFFLINE_MSG_MUTE_REQ((byte) 1, bytesRegId, ByteUtil.int2byte(Constants.softVer));
			} else {
				MyMessageDialog.Builder builder = new MyMessageDialog.Builder(MySettingsActivity.this);
				builder.setCommentStr(R.string.offline_register_failed_info);
				builder.setTitle(R.string.dialog_title);
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.setNegtiveInVisiable(true);
				builder.create().show();
			}
		} else {
			MyMessageDialog.Builder builder = new MyMessageDialog.Builder(MySettingsActivity.this);
			builder.setCommentStr(R.string.network_error);
			builder.setTitle(R.string.dialog_title);
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.setNegtiveInVisiable(true);
			builder.create().show();
		}
	}
	public void saveIP() {
		String newip = et_server_address.getText().toString();
		MyLog.write("devlog", "ipsave oldIP=" + oldIP + "newip=" + newip + "Constants.isLogin=" + Constants.isLogin + "isOffline=" + Constants.isOffline);
		// When the address changed while logged out or offline, the register URL cache of the old
		// server is cleared; Constants.serverAddr still names the old server at this point.
		if (!oldIP.equals(newip)) {
			if (!Constants.isLogin || Constants.isOffline) {
				MyLog.write("devlog", "ipsave2");
				try {
					SharedPreferences registerSP = getSharedPreferences("register_url_res" + Constants.serverAddr, Context.MODE_PRIVATE);
					SharedPreferences.Editor edit = registerSP.edit();
					edit.clear();
					edit.commit();
					EditAddressActivity.clearCachedUrls();
				} catch (Exception e) {
				}
			}
		}
		SharedPreferences sharededitor = this.sharedPreferences;
		SharedPreferences.Editor edit = sharededitor.edit();
		// A blank address becomes the default address string, and Constants.serverAddr and the
		// "ip" preference are set to the same value.
		if (newip == null || newip.trim().equals("")) {
			Constants.serverAddr = getString(R.string.EditAddressActivity_str2);
			edit.putString("ip", Constants.serverAddr);
		} else {
			Constants.serverAddr = "" + newip;
			edit.putString("ip", "" + newip);
		}
		edit.commit();

		if (!oldIP.equals(newip)) {
			// A change while logged in and online makes the client treat itself as offline, resets
			// the NoticeGroupsActivity member-status and offline-audit flags, and notifies the
			// main, notice-group and fast-alert handlers.
			if (Constants.isLogin && !Constants.isOffline) {
				Log.i("devlog", "offline_info");
				MyLog.write("JNIMsgProxy", "offline_info");
				Constants.isOffline = true;
				NoticeGroupsActivity.hasGetMemberStatues = false;
				NoticeGroupsActivity.hasGetOffLineAudit = false;
				if (MsgHandler.mainHandler != null) {
					MsgHandler.mainHandler.sendEmptyMessage(2);
				}
				if (MsgHandler.mainHandler != null) {
					MsgHandler.mainHandler.sendEmptyMessage(1);
				}
				if(NoticeGroupsActivity.handler != null) {
					NoticeGroupsActivity.handler.sendEmptyMessage(5);
				}
				if(FastAlertActivity.handler != null) {
					FastAlertActivity.handler.sendEmptyMessage(6);
				}
			}
		}
		// Because the block above has just set isOffline to true, this also fires after a change
		// made while logged in and online.
		if (!oldIP.equals(newip) && (!Constants.isLogin || Constants.isOffline)) {
			if (LoginActivity.handler != null) {
				LoginActivity.handler.sendEmptyMessage(16);
			}
		}
		try {
			// Loads the cached URLs of the now-current server. Keys that are missing, for example
			// after the cache was cleared above, give "" and a news frequency of 0; any exception
			// leaves the previous values in place.
			SharedPreferences registerSP = getSharedPreferences("register_url_res" + Constants.serverAddr, Context.MODE_PRIVATE);
			Constants.URL_REGISTER = registerSP.getString("URL_REGISTER", "");
			Constants.URL_FAQ = registerSP.getString("URL_FAQ", "");
			Constants.URL_USERS = registerSP.getString("URL_USERS", "");
			Constants.URL_FEEDBACK = registerSP.getString("URL_FEEDBACK", "");
			Constants.URL_FEATURES = registerSP.getString("URL_FEATURES", "");
			Constants.URL_TERMS = registerSP.getString("URL_TERMS", "");
			Constants.URL_PRIVACY = registerSP.getString("URL_PRIVACY", "");
			Constants.REQ_NEWS_FREQUENCY = registerSP.getInt("REQ_NEWS_FREQUENCY", 0);
			Constants.URL_FEEDBACK_ATTACHMENT = registerSP.getString("URL_FEEDBACK_ATTACHMENT", "");
			Log.i("devlog", "Constants.URL_REGISTER=" + Constants.URL_REGISTER + "Constants.URL_FEATURES=" + Constants.URL_FEATURES);
			Constants.URL_FORGET_PWD = registerSP.getString("URL_FORGET_PWD", "");
		} catch (Exception e) {
		}
	}
}
