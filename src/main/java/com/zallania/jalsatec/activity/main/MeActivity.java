/*
 * Shows the signed-in user's profile page, with the title, short number and name, and rows that
 * open the QR code, account, settings, training, feedback and badge screens. onCreate binds the
 * views, fills the text and publishes a Handler through the static handler field, then attaches
 * the click listeners. Each onResume refreshes the fast-alert button and the badge icons from the
 * shared Constants fields and SharedPreferences, and may send a proxy register URL request through
 * JNI. It also re-runs initVariable, posts messages to MainActivity and MsgHandler, and finishes
 * the page when the app is not active.
 */
package com.zallania.jalsatec.activity.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.activity.MyWebView;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.myaccount.MyAccountActivity;
import com.zallania.jalsatec.activity.myaccount.MyQRCodeActivity;
import com.zallania.jalsatec.activity.setting.FeadBackActivity;
import com.zallania.jalsatec.activity.setting.MySettingsActivity;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.handler.task.MsgManager;
import com.zallania.jalsatec.handler.task.MsgUtil;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.log.MyLog;
import com.zallania.sipjni.JniConfig;

public class MeActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout lay_title;
	TextView tv_title;
	private LinearLayout lay_name;
	LinearLayout lay_account;
	private LinearLayout lay_settings;
	TextView tv_name;
	TextView tv_account;
	/**
	 * Other code can post what code 4 here to refresh the fast-alert button; initVariable sets it
	 * and onDestroy clears it.
	 */
	public static Handler handler;
	/**
	 * Keeps this instance's own Handler so onDestroy can tell whether the static field has since
	 * been taken over by another instance.
	 */
	private Handler ownHandler;
	/**
	 * Time in milliseconds of the last accepted or ignored click, used by onClick to debounce
	 * taps.
	 */
	long clickTime = 0;
	RelativeLayout training_lay;
	RelativeLayout feedback_Lay;
	ImageView iv_account_new_icon;
	ImageView tv_new_icon;
	View entry_badge_lay;
	ImageView back_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MyLog.write("lujingang", "MeActivity onCreate safetyiPassSwitch"+Constants.safetyiPassSwitch);

		if(Constants.isChromeBook){
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,  WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		setContentView(R.layout.activity_me);
		// initView must run first, because initVariable and initListeners dereference the view
		// fields it assigns and would throw on null.
		initView();
		initVariable();
		initListeners();
	}

	@Override
	protected void onResume() {
		initFastAlertIcon();
		// The request is sent only while LoginActivity has not set its response flag.
		if(!LoginActivity.is_proxy_register_url_res) {
			if(Constants.softClientType==2){
				// Builds an 11-byte payload: a short 1 at offsets 0–1, a single byte 1 at offset
				// 2, a short 4 at offsets 3–4 and an int 9 at offsets 5–8; offsets 9–10 stay zero.
				byte[] buffer_value = new byte[11];
				byte[] bytes = ByteUtil.shortToByte((short) 1);
				System.arraycopy(bytes, 0, buffer_value, 0, 2);
				bytes = new byte[]{1};
				System.arraycopy(bytes, 0, buffer_value, 2, 1);
				bytes = ByteUtil.shortToByte((short) 4);
				System.arraycopy(bytes, 0, buffer_value, 3, 2);
				bytes = ByteUtil.int2byte(9);
				System.arraycopy(bytes, 0, buffer_value, 5, 4);
				JniConfig.jniUtil.proxy_register_url_req((short)9, buffer_value);
			}else {
				// Any other client type sends the request with code 0 and no payload.
				JniConfig.jniUtil.proxy_register_url_req((short) 0, null);
			}
		}
		if (MainActivity.handler != null) {
			MainActivity.handler.sendEmptyMessage(27);
		}
		if(iv_account_new_icon!=null){
			// The account badge is changed only when organizationShortNum is 0; otherwise it keeps
			// its previous visibility.
			if(Constants.organizationShortNum==0) {
				// Shown when either the phone or the email auth type is 0, so phone 0 with email 1
				// still shows it.
				if (Constants.loginUser != null && (Constants.loginUser.getPhoneAuthType() == 0 || Constants.loginUser.getEmailAuthType() == 0)) {
					iv_account_new_icon.setVisibility(View.VISIBLE);
				} else {
					iv_account_new_icon.setVisibility(View.GONE);
				}
			}
		}
		if (Constants.isChromeBook) {
			// newVersionName must not be null here, or equals throws; a non-empty name shows the
			// new-version icon.
			if (!Constants.newVersionName.equals("")) {
				tv_new_icon.setVisibility(View.VISIBLE);
			} else {
				tv_new_icon.setVisibility(View.GONE);
			}
		}else{
			// Reads two per-account flags, both defaulting to true when missing. If the first is
			// true, or both are false, the icon follows newVersionName. If the first is false and
			// the second true, the icon is set visible either way.
			SharedPreferences shared = getSharedPreferences("mysettings",
					Context.MODE_PRIVATE);
			boolean isReceiveOfflineMessage = shared.getBoolean("offline_set_res_"+Constants.account, true);

			boolean isReceiveOfflineMessage2 = shared.getBoolean("isRevOfflineMsg_"+Constants.account, true);
			if (isReceiveOfflineMessage) {
				if (!Constants.newVersionName.equals("")) {
					tv_new_icon.setVisibility(View.VISIBLE);
				} else {
					tv_new_icon.setVisibility(View.GONE);
				}
			} else {
				if (!isReceiveOfflineMessage2) {
					if (!Constants.newVersionName.equals("")) {
						tv_new_icon.setVisibility(View.VISIBLE);
					} else {
						tv_new_icon.setVisibility(View.GONE);
					}
				} else {
					if (!Constants.newVersionName.equals("")) {
						tv_new_icon.setVisibility(View.VISIBLE);
					} else {
						tv_new_icon.setVisibility(View.VISIBLE);
					}
				}
			}
		}
		Log.i("lujingang", "Me onResume");
		// Publishes this activity as the shared global context.
		Constants.mContext = this;
		if (MsgHandler.mainHandler != null) {
			MsgHandler.mainHandler.sendEmptyMessage(2);
		}
		// Refreshes the name and number and creates a fresh Handler, so both handler fields point
		// at the newest one.
		initVariable();
		super.onResume();
		Log.i("lujingang", "isFirstStartMain MeActivity onResume1");
		// When the app is not active, the page closes right after super.onResume.
		if (!Constants.isActive) {// 判断程序是否是处于激活状态，是,不做处理，不是将此activity 关掉
			Log.i("lujingang", "isFirstStartMain MeActivity onResume2");
			finish();
		}
		if (MsgHandler.mainHandler != null) {
			Message message = new Message();
			// The background unread count is reset before what code 5 is sent.
			Constants.backgroundUnReadCount = 0;
			message.what = 5;
			MsgHandler.mainHandler.sendMessage(message);
		}
	}

	@Override
	protected void onDestroy() {
		if (ownHandler != null) {
			// Passing null removes every pending message and callback of this Handler.
			ownHandler.removeCallbacksAndMessages(null);
		}
		// The static field is cleared only when it still holds this instance's Handler, so a newer
		// instance's Handler survives.
		if (handler == ownHandler) {
			handler = null;
		}
		super.onDestroy();
	}

	private void initView() {
		training_lay=findViewById(R.id.training_lay);
		feedback_Lay=findViewById(R.id.feedback_Lay);
		tv_title = (TextView) findViewById(R.id.tv_common_title);
		lay_name = (LinearLayout) findViewById(R.id.lay_name);
		lay_account = (LinearLayout) findViewById(R.id.lay_account);
		lay_settings = (LinearLayout) findViewById(R.id.lay_set);
		tv_account = (TextView) findViewById(R.id.tv_account);
		tv_name = (TextView) findViewById(R.id.tv_set_name);
		iv_account_new_icon = (ImageView) findViewById(R.id.iv_account_new_icon);
		tv_new_icon = (ImageView)findViewById(R.id.tv_new_icon);
		back_btn= (ImageView) findViewById(R.id.back_btn);
		// Both start hidden; initFastAlertIcon later reuses back_btn as the fast-alert button.
		back_btn.setVisibility(View.GONE);
		entry_badge_lay = findViewById(R.id.entry_badge_lay);
		entry_badge_lay.setVisibility(View.GONE);
	}

	private void initVariable() {
		tv_title.setText(getString(R.string.main_str51));
		tv_account.setText("" + Constants.shortNum);
		if (Constants.softClientType == 1) {
			// Client type 1 shows the single name, and other types show first and last name joined
			// by a space; loginUser must be non-null here.
			tv_name.setText(Constants.loginUser.getName());
		} else {
			tv_name.setText(Constants.loginUser.getFirstName() + " "
					+ Constants.loginUser.getLastName());
		}

		// The no-argument Handler binds to the calling thread's Looper, which is the main thread
		// here.
		handler = ownHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if(msg.what==4){
					initFastAlertIcon();
				}
				super.handleMessage(msg);
			}
		};
	}
	public void initFastAlertIcon() {
		try {
			if (back_btn != null) {
				// Hidden when neither report nor critical is supported, or when the first-show
				// flag is set; report true, critical false and first-show false makes it visible.
				if ((!MainActivity.isSupportReport && !MainActivity.isSupportCritical) || MainActivity.isSupportFastAlertFirstShow) {
					back_btn.setVisibility(View.GONE);
				} else {
					back_btn.setVisibility(View.VISIBLE);
					back_btn.setImageResource(R.mipmap.fast_alert_main_icon);
					int padding_small = getResources().getDimensionPixelOffset(R.dimen.padding_small);
					back_btn.setPadding(padding_small / 2, 0, padding_small / 2, 0);
					back_btn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (MainActivity.handler != null) {
								// A tap only forwards what code 98 to MainActivity's handler, if
								// one exists.
								MainActivity.handler.sendEmptyMessage(98);
							}
						}
					});
				}
			}
		}catch (Exception e){}
	}

	private void initListeners() {
		lay_name.setOnClickListener(this);
		lay_account.setOnClickListener(this);
		lay_settings.setOnClickListener(this);
		training_lay.setOnClickListener(this);
		feedback_Lay.setOnClickListener(this);
		entry_badge_lay.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// A click within 500 ms of the previous one is dropped, and the timer still resets. With
		// taps at 0, 300 and 700 ms, the 300 ms tap is ignored, and so is the 700 ms tap, because
		// it comes only 400 ms after 300.
		if (System.currentTimeMillis() - clickTime < 500) {
			// ignore repeat clicks
			clickTime = System.currentTimeMillis();
			return;
		}
		clickTime = System.currentTimeMillis();
		Intent it;
		switch (v.getId()) {
			case R.id.entry_badge_lay:
				// While offline, only an OK dialog is shown and nothing is opened.
				if (Constants.isOffline) {
					MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
					builder.setCommentStr(R.string.network_error);
					builder.setTitle(R.string.dialog_title);
					builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

						}
					});

					builder.setNegtiveInVisiable(true);
					builder.create().show();

					return;
				}
				it = new Intent();
				it.setClass(MeActivity.this,
						MyWebView.class);
				it.putExtra("type", 13);
				it.putExtra("url", Constants.myQrCodeUrl);
				startActivity(it);
				break;
			case R.id.lay_name:
				it = new Intent();
				it.setClass(MeActivity.this, MyQRCodeActivity.class);
				startActivity(it);
				break;
			case R.id.lay_account:
				it = new Intent();
				it.setClass(MeActivity.this,
						MyAccountActivity.class);
				startActivity(it);
				break;
			case R.id.lay_set:
				it = new Intent();
				it.setClass(MeActivity.this,
						MySettingsActivity.class);
				startActivity(it);
				break;
			case R.id.training_lay:
				// A null or empty cached URL is reloaded from preferences named by the account,
				// key trainingCenterUrl, default empty; if it is still empty, the tap does
				// nothing.
				if(Constants.trainingCenterUrl==null||Constants.trainingCenterUrl.equals("")){
					SharedPreferences shared = getSharedPreferences(Constants.account+"", Context.MODE_PRIVATE);
					Constants.trainingCenterUrl = shared.getString("trainingCenterUrl","");
				}
				if(Constants.trainingCenterUrl!=null&&!Constants.trainingCenterUrl.equals("")) {
					it = new Intent();
					it.setClass(MeActivity.this, MyWebView.class);
					it.putExtra("type", 12);
					// The short number is appended directly to the base URL with no separator.
					it.putExtra("url", Constants.trainingCenterUrl + Constants.shortNum);
					startActivity(it);
				}
				break;
			case R.id.feedback_Lay:
				it = new Intent();
				it.setClass(MeActivity.this, FeadBackActivity.class);
				startActivity(it);
				break;
			default:
				break;
		}
	}

	public void exitSystem() {
		// Stops the background login timer task before finishing and logging out.
		MsgManager.stopTimerTaskMsg(MsgUtil.BackGroundLoginThreadReq);
		finish();
		MsgHandler.logout();
	}

}
