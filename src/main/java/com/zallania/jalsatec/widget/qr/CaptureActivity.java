/*
 * Runs a camera QR scanner whose behaviour depends on the "type" extra read in onCreate. Types 2,
 * 3 and 4 accept only numeric codes up to a length limit and hand them back through setResult;
 * type 4 also allows typed entry. Type 5 sends each code, from the camera or from key events
 * collected by ScanKeyManager, to the server through HttpAPIUtils. The server callbacks post
 * messages to the static entryBadgeHandler, which shows errors, plays sounds, and either opens
 * ShowEntryBadgeActivity or slides in an inline badge panel, depending on scanMode. Decoding runs
 * only while the static CaptureActivityHandler field is non-null, and stopScan followed by
 * reStartScan is how every path tears down and rebuilds the camera and decoder.
 */
package com.zallania.jalsatec.widget.qr;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.activity.main.ShowEntryBadgeActivity;
import com.zallania.jalsatec.activity.noticegroup.ReunificationOperateActivity;
import com.zallania.jalsatec.dialog.LoadingDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.SafetyiPassCategory;
import com.zallania.jalsatec.handler.task.MsgManager;
import com.zallania.jalsatec.handler.task.MsgUtil;
import com.zallania.jalsatec.interfaces.HttpDataResListener;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.jalsatec.utils.GetFileImageView;
import com.zallania.jalsatec.utils.HttpAPIUtils;
import com.zallania.jalsatec.utils.StringUtils;
import com.zallania.jalsatec.widget.qr.camera.CameraManager;
import com.zallania.jalsatec.widget.qr.decoding.CaptureActivityHandler;
import com.zallania.jalsatec.widget.qr.view.ViewfinderView;
import com.zallania.log.MyLog;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity opens the camera and does the actual scanning on a background
 * thread. It draws a viewfinder to help the user place the barcode correctly,
 * shows feedback as the image processing is happening, and then overlays the
 * results when a scan is successful.
 */
public class CaptureActivity extends BaseActivity implements
		SurfaceHolder.Callback {

	public static final String QR_RESULT = "RESULT";
	/**
	 * Static, persisted per account under "scanMode": 0 selects the "self" label and opens
	 * ShowEntryBadgeActivity on a good badge, while 1 selects the "auto" label, shows the badge
	 * panel inline and restarts scanning at once.
	 */
	public static int scanMode = 0;
	/**
	 * Static so it can be reached outside this instance; it receives message 1 (server response),
	 * 2 (failed request), 3 (hide panel) and 4 (reload photo), and onDestroy clears it only when
	 * it still holds this instance's handler.
	 */
	public static Handler entryBadgeHandler;
	/**
	 * This instance's own entry-badge handler, kept so onDestroy can tell whether the static field
	 * was since replaced by another scanner.
	 */
	private Handler myEntryBadgeHandler;
	/**
	 * Camera choice, 0 or 1, passed to CameraManager.openDriver; it is flipped by the
	 * switch-camera button and saved in preferences.
	 */
	private int cameraMode = 0;

	/**
	 * Static decode handler; it is non-null only while decoding runs, because initCamera creates
	 * it only when null and stopScan, onPause and the camera switch quit it and set it back to
	 * null.
	 */
	public static CaptureActivityHandler handler;
	private ViewfinderView viewfinderView;
	/**
	 * True from surfaceCreated until surfaceDestroyed; it decides whether initCamera can run at
	 * once or must wait for the surface callback.
	 */
	private boolean hasSurface;
	/**
	 * Reset to null before every camera start and passed to the decode handler together with
	 * characterSet.
	 */
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private boolean playBeep;
	private boolean vibrate;
	/**
	 * Vibration length in milliseconds used for each decoded result.
	 */
	private static final long VIBRATE_DURATION = 200L;
	private ImageView img_back;
	private TextView tv_common_title;
	ImageView title_right_imageview;
	View titleView;
	ImageView iv_scan_auto_point;
	ImageView iv_scan_self_point;
	View switch_view;
	TextView tv_scan_self;
	TextView tv_scan_auto;
	LinearLayout scan_self_point_view;
	LinearLayout scan_auto_point_view;
	TextView tv_scan_description;
	View bottom_switch_view;
	TextView tv_bottom_info;
	View scan_badge_title_view;
	View entry_badge_view;
	TextView tv_error_info;
	CameraManager cameraManager;
	RelativeLayout lay_search;
	EditText et_search_content;
	ImageView img_search;
	HttpAPIUtils httpAPIUtils;
	private SurfaceView surfaceView;
	View scan_badge_back_view;
	View scan_badge_switch_camera;
	/**
	 * Loading dialog shown while a badge lookup is pending; messages 1 and 2 dismiss it.
	 */
	LoadingDialog loadindQRCode;
	/**
	 * The one badge sound player; each path releases the previous player before creating a new
	 * one, so two sounds never overlap.
	 */
	MediaPlayer scanEntryMediaPlayer;
	/**
	 * Preference file named per account, so scanMode and cameraMode are remembered separately for
	 * each logged-in account.
	 */
	SharedPreferences sharedPreferences;

	/**
	 * Builds codes from the key events that dispatchKeyEvent forwards, then reports each finished
	 * code through onScanValue.
	 */
	ScanKeyManager scanKeyManager;

	/**
	 * Rewinds the player to the start when playback ends, so the same player can be started again
	 * from the beginning.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// The account is appended to the file name, so switching accounts reads a different
		// scanMode and cameraMode.
		sharedPreferences = getSharedPreferences("CaptureScanSetting"
				+ Constants.account, MODE_PRIVATE);
		// Both modes must be loaded before initView, because initView paints the mode toggle and
		// initCamera uses cameraMode.
		scanMode = sharedPreferences.getInt("scanMode", 0);
		cameraMode = sharedPreferences.getInt("cameraMode", 0);
		
		// Codes typed by key events take the same server path as camera results, but only in type
		// 5 and only when the code is non-null and non-empty; in other types they are ignored.
		scanKeyManager = new ScanKeyManager(new ScanKeyManager.OnScanValueListener() {

			@Override
			public void onScanValue(String qrcode) {
				Log.i("lujingang", "ScanValue=" + qrcode);
				if (fromType == 5&&qrcode!=null&&!qrcode.equals("")) {
					if(loadindQRCode!=null){
						loadindQRCode.show();
					}
					
					// The full-width colon is replaced with an ASCII colon before lookup; for
					// example "A：12" is sent as "A:12".
					if(qrcode.contains("：")){
						qrcode = qrcode.replace("：", ":");
					}
					
					// Hides any badge still on screen while the new lookup is pending.
					entry_badge_view.setVisibility(View.GONE);
					Log.i("lujingang", "qrcode=" + qrcode);
					httpAPIUtils.getScanQRCodeResult(qrcode);
				}

			}
		});
		
		// Read before initView and initListener, because both (and initHeadView) branch on
		// fromType.
		fromType = getIntent().getIntExtra("type", 0);
		setContentView(R.layout.activity_scan_qrcode);
		// onResume checks these flags: if isNeedFinishActivity turns true or isReunificationActive
		// turns false, the next resume finishes this screen.
		ReunificationOperateActivity.isNeedFinishActivity = false;
		ReunificationOperateActivity.isReunificationActive = true;

		initView();
		initListener();
		// 窗口对象
		Window window = getWindow();
		// 保持屏幕常亮
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (fromType == 5) {
			window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);// 设置全屏
		}
		// No surface exists yet, so the first onResume registers the surface callback instead of
		// opening the camera.
		hasSurface = false;
		// Creates the loading dialog, the static badge handler and httpAPIUtils; these must exist
		// before any result arrives, because the result paths call httpAPIUtils without a null
		// check.
		initSacnBadgeData();
	}

	/**
	 * Binds the views and sets visibility by fromType: type 4 shows the manual search box, type 5
	 * shows the badge title bar, the mode switch and the description, and every other type hides
	 * the badge widgets.
	 */
	private void initView() {
		initHeadView();
		tv_error_info = (TextView) findViewById(R.id.tv_error_info);
		tv_error_info.setVisibility(View.GONE);
		iv_scan_auto_point = (ImageView) findViewById(R.id.iv_scan_auto_point);
		iv_scan_self_point = (ImageView) findViewById(R.id.iv_scan_self_point);
		switch_view = findViewById(R.id.switch_view);
		switch_view.setVisibility(View.GONE);
		tv_scan_self = (TextView) findViewById(R.id.tv_scan_self);
		tv_scan_auto = (TextView) findViewById(R.id.tv_scan_auto);
		scan_self_point_view = (LinearLayout) findViewById(R.id.scan_self_point_view);
		scan_auto_point_view = (LinearLayout) findViewById(R.id.scan_auto_point_view);
		tv_scan_description = (TextView) findViewById(R.id.tv_scan_description);
		bottom_switch_view = findViewById(R.id.bottom_switch_view);
		tv_bottom_info = (TextView) findViewById(R.id.tv_bottom_info);
		titleView = findViewById(R.id.common_actionbar);
		scan_badge_title_view = findViewById(R.id.scan_badge_title_view);
		surfaceView = (SurfaceView) findViewById(R.id.surfaceview);
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinderview);
		entry_badge_view = findViewById(R.id.entry_badge_view);
		lay_search = (RelativeLayout) findViewById(R.id.lay_search);
		et_search_content = (EditText) findViewById(R.id.et_search_content);
		img_search = (ImageView) findViewById(R.id.img_search);
		scan_badge_back_view = findViewById(R.id.scan_badge_back_view);
		scan_badge_switch_camera = findViewById(R.id.scan_badge_switch_camera);
		if (fromType == 4) {
			lay_search.setVisibility(View.VISIBLE);
		} else {
			lay_search.setVisibility(View.GONE);
		}

		if (fromType == 5) {
			titleView.setVisibility(View.GONE);
			scan_badge_title_view.setVisibility(View.VISIBLE);
			tv_bottom_info.setVisibility(View.GONE);
			switch_view.setVisibility(View.VISIBLE);
			// An UNSPECIFIED measure gives the label's natural width, which is copied to its
			// container so each toggle area is exactly as wide as its text.
			int w = View.MeasureSpec
					.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec
					.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			tv_scan_self.measure(w, h);
			int height = tv_scan_self.getMeasuredWidth();
			scan_self_point_view.getLayoutParams().width = height;
			tv_scan_description.setVisibility(View.VISIBLE);
			tv_scan_description.setText(R.string.Scan_badge_str3);
			w = View.MeasureSpec
					.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			h = View.MeasureSpec
					.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			tv_scan_auto.measure(w, h);
			int height2 = tv_scan_auto.getMeasuredWidth();
			scan_auto_point_view.getLayoutParams().width = height2;
			iv_scan_auto_point.setVisibility(View.INVISIBLE);
			iv_scan_self_point.setVisibility(View.VISIBLE);
			// Sets the panel to full display height for now; initListener later replaces the
			// panel's layout params with the shared layoutParams object.
			entry_badge_view.getLayoutParams().height = getWindowManager()
					.getDefaultDisplay().getHeight();
			// The selected mode is drawn in white and the other in uncertified_color, and the
			// point marker is shown only under the selected label.
			if (scanMode == 1) {
				tv_scan_auto.setTextColor(getResources().getColor(
						R.color.white));
				tv_scan_self.setTextColor(getResources().getColor(
						R.color.uncertified_color));
				iv_scan_auto_point.setVisibility(View.VISIBLE);
				iv_scan_self_point.setVisibility(View.INVISIBLE);
				tv_scan_description.setText(R.string.Scan_badge_str4);
			} else {
				tv_scan_self.setTextColor(getResources().getColor(
						R.color.white));
				tv_scan_auto.setTextColor(getResources().getColor(
						R.color.uncertified_color));
				iv_scan_auto_point.setVisibility(View.INVISIBLE);
				iv_scan_self_point.setVisibility(View.VISIBLE);
				tv_scan_description.setText(R.string.Scan_badge_str3);
			}
		} else {
			tv_scan_description.setVisibility(View.GONE);
			scan_badge_title_view.setVisibility(View.GONE);
			switch_view.setVisibility(View.GONE);
			bottom_switch_view.setVisibility(View.GONE);
		}
		// The right title icon stays hidden until an inline badge is shown; tapping it dismisses
		// the badge and restarts scanning.
		title_right_imageview = (ImageView) findViewById(R.id.iv_update);
		title_right_imageview.setVisibility(View.GONE);
		title_right_imageview.setImageResource(R.mipmap.scaner_black);
	}

	private void initHeadView() {
		img_back = (ImageView) findViewById(R.id.back_btn);
		tv_common_title = (TextView) this.findViewById(R.id.tv_common_title);
		tv_common_title.setText(R.string.CaptureActivity_str2);
		img_back.setVisibility(View.VISIBLE);
		img_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MyLog.write("lujingang", "Scan Finish9");
				onBackPressed();
			}
		});
		// Type 5 replaces the generic scanner title with the entry-badge title.
		if (fromType == 5) {
			tv_common_title.setText(R.string.EntryBadgeActivity_str2);
		}
	}

	@Override
	public void onBackPressed() {
		MyLog.write("lujingang", "Scan Finish7");
		try {
			// Only a player that is still playing is released here; isPlaying throws
			// IllegalStateException when the player is in an invalid state, so that exception is
			// caught.
			if (scanEntryMediaPlayer != null && scanEntryMediaPlayer.isPlaying()) {
				scanEntryMediaPlayer.release();
			}
		}  catch (IllegalStateException e) {
			e.printStackTrace();
		}
		super.onBackPressed();
	}

	/**
	 * Touch tracking for dragging the badge panel: lastY and oldlastY are set on ACTION_DOWN,
	 * while x1/y1 hold the touch-down point and x2/y2 the latest move.
	 */
	int lastX;
	int lastY;
	int oldlastX;
	int oldlastY;
	float x1 = 0;
	float x2 = 0;
	float y1 = 0;
	float y2 = 0;

	/**
	 * Sets up the badge panel's drag geometry and every click listener; it relies on initView
	 * having bound the views and on the shared layoutParams field.
	 */
	public void initListener() {
		int w = View.MeasureSpec
				.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec
				.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		scan_badge_title_view.measure(w, h);
		int h_linearLayout = scan_badge_title_view.getMeasuredHeight();
		// Example: with a 1920 px display and a 160 px title bar, the panel is 1760 px high and
		// starts at topMargin -960, half the screen above its normal place.
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		// 上移entryBadge_View位置
		layoutParams.topMargin = -screenHeight / 2;
		entry_badge_view_height = screenHeight - h_linearLayout;
		layoutParams.height = entry_badge_view_height;
		entry_badge_view.setLayoutParams(layoutParams);// 更新上移后layoutparams
		// up and down record the direction of the current drag and are cleared on each
		// ACTION_DOWN; a gesture counts only after it moves more than 50 px.
		entry_badge_view.setOnTouchListener(new OnTouchListener() {
			boolean up = false;
			boolean down = false;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					x1 = event.getX();
					y1 = event.getY();
					up = false;
					down = false;
				}
				if (event.getAction() == MotionEvent.ACTION_MOVE) {

					x2 = event.getX();
					y2 = event.getY();
					Log.i("lujingang", "y2=" + y2 + "y1=" + y1);
					// Once up is set in a gesture it stays set and wins over down in the checks
					// below, even if the finger later reverses.
					if (y1 - y2 > 50 && y2 > 0) {
						up = true;

					} else if (y2 - y1 > 50) {
						down = true;
					} else if (x1 - x2 > 50) {

					} else if (x2 - x1 > 50) {

					}
				}

				Log.i("lujingang", "setOnTouchListener (y2 - y1)="
						+ Math.abs((y2 - y1)) + "y2=" + y2 + "y1=" + y1 + "up="
						+ up + "down=" + down);
				int top = lastY;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					lastY = (int) event.getY();
					// Each move is applied as an offset from the margin at touch-down rather than
					// from the last move, so the panel follows the finger without drift.
					oldlastY = layoutParams.topMargin;

					break;
				case MotionEvent.ACTION_MOVE:
					top = oldlastY;
					Log.i("lujingang", "ACTION_MOVE up=" + up + "down=" + down
							+ " entry_badge_view_height="
							+ entry_badge_view_height + " upheight="
							+ (top - (int) Math.abs((y2 - y1)))
							+ " downHeight="
							+ (top + (int) Math.abs((y2 - y1))));
					// The new margin is applied only inside [-height, -height/2]; with height 1760
					// and a start margin of -960, a 300 px upward drag gives -1260 and is applied,
					// while a 200 px downward drag gives -760 and is ignored.
					if (up) {
						if (-entry_badge_view_height <= top
								- (int) Math.abs((y2 - y1))
								&& top - (int) Math.abs((y2 - y1)) <= -entry_badge_view_height / 2) {
							Log.i("lujingang", "ACTION_MOVE up");
							layoutParams.topMargin = top
									- (int) Math.abs(y2 - y1);
							entry_badge_view.setLayoutParams(layoutParams);
						}
					} else if (down) {
						if (-entry_badge_view_height <= top
								+ (int) Math.abs((y2 - y1))
								&& top + (int) Math.abs((y2 - y1)) <= -entry_badge_view_height / 2) {
							Log.i("lujingang", "ACTION_MOVE down");
							layoutParams.topMargin = top
									+ (int) Math.abs(y2 - y1);
							entry_badge_view.setLayoutParams(layoutParams);
						}
					}

					break;
				case MotionEvent.ACTION_UP:
					Log.i("lujingang", "ACTION_UP");
					// On release the panel snaps: after an upward drag past -height/2 it goes to
					// -height (fully hidden above), and after any downward drag it goes to 0
					// (fully shown).
					top = layoutParams.topMargin;
					if (up) {
						if (layoutParams.topMargin < -entry_badge_view_height / 2) {
							layoutParams.topMargin = -entry_badge_view_height;
							entry_badge_view.setLayoutParams(layoutParams);
						}
					} else if (down) {
						layoutParams.topMargin = 0;
						entry_badge_view.setLayoutParams(layoutParams);
					}
					// Timer task ENTRY_BADGE_SHOW_TIMER is stopped and started again on every release. Each call is
					// caught separately, so the start still runs if the stop throws.
					try {
						MsgManager.stopTimerTaskMsg(MsgUtil.ENTRY_BADGE_SHOW_TIMER);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						MsgManager
								.startTimerTaskMsg(MsgUtil.ENTRY_BADGE_SHOW_TIMER);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
				}
				// Returning true consumes the event, so the panel keeps receiving MOVE and UP for
				// the whole gesture.
				return true;
			}
		});
		// Switching to self mode takes effect only when auto was selected; the camera is then
		// stopped and rebuilt so the new mode applies to the next decode, and the preference is
		// written on every tap.
		scan_self_point_view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (scanMode == 1) {
					scanMode = 0;
					tv_scan_self.setTextColor(getResources().getColor(
							R.color.white));
					tv_scan_auto.setTextColor(getResources().getColor(
							R.color.uncertified_color));
					iv_scan_auto_point.setVisibility(View.INVISIBLE);
					iv_scan_self_point.setVisibility(View.VISIBLE);
					tv_scan_description.setText(R.string.Scan_badge_str3);
					stopScan();
					reStartScan();
				}
				Editor editor = sharedPreferences.edit();
				editor.putInt("scanMode", scanMode);
				editor.commit();
			}
		});
		// Mirror of the self-mode listener that switches to auto mode (scanMode 1).
		scan_auto_point_view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (scanMode == 0) {
					scanMode = 1;
					tv_scan_auto.setTextColor(getResources().getColor(
							R.color.white));
					tv_scan_self.setTextColor(getResources().getColor(
							R.color.uncertified_color));
					iv_scan_auto_point.setVisibility(View.VISIBLE);
					iv_scan_self_point.setVisibility(View.INVISIBLE);
					tv_scan_description.setText(R.string.Scan_badge_str4);
					stopScan();
					reStartScan();
				}
				Editor editor = sharedPreferences.edit();
				editor.putInt("scanMode", scanMode);
				editor.commit();
			}
		});
		// The label itself behaves the same as its container, so tapping either one switches to
		// self mode.
		tv_scan_self.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (scanMode == 1) {
					scanMode = 0;
					tv_scan_self.setTextColor(getResources().getColor(
							R.color.white));
					tv_scan_auto.setTextColor(getResources().getColor(
							R.color.uncertified_color));
					iv_scan_auto_point.setVisibility(View.INVISIBLE);
					iv_scan_self_point.setVisibility(View.VISIBLE);
					tv_scan_description.setText(R.string.Scan_badge_str3);
					stopScan();
					reStartScan();
				}
				Editor editor = sharedPreferences.edit();
				editor.putInt("scanMode", scanMode);
				editor.commit();
			}
		});
		// The label itself behaves the same as its container, so tapping either one switches to
		// auto mode.
		tv_scan_auto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (scanMode == 0) {
					scanMode = 1;
					tv_scan_auto.setTextColor(getResources().getColor(
							R.color.white));
					tv_scan_self.setTextColor(getResources().getColor(
							R.color.uncertified_color));
					iv_scan_auto_point.setVisibility(View.VISIBLE);
					iv_scan_self_point.setVisibility(View.INVISIBLE);
					tv_scan_description.setText(R.string.Scan_badge_str4);
					stopScan();
					reStartScan();
				}
				Editor editor = sharedPreferences.edit();
				editor.putInt("scanMode", scanMode);
				editor.commit();
			}
		});
		scan_badge_back_view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MyLog.write("lujingang", "Scan Finish8");
				onBackPressed();
			}
		});

		// Toggles cameraMode between 0 and 1, saves it, runs the same teardown as stopScan, then
		// reopens the camera so openDriver gets the new mode.
		scan_badge_switch_camera.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (cameraMode == 0) {
					cameraMode = 1;
				} else {
					cameraMode = 0;
				}
				Editor editor = sharedPreferences.edit();
				editor.putInt("cameraMode", cameraMode);
				editor.commit();
				try {
					if (handler != null) {
						handler.quitSynchronously();
						handler = null;
					}
					cameraManager.closeDriver();
				} catch (Exception e) {

				}
				reStartScan();
			}
		});
		// Dismisses the inline badge and its sound and resumes scanning for the next person.
		title_right_imageview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				title_right_imageview.setVisibility(View.GONE);
				entry_badge_view.setVisibility(View.GONE);
				try {
					if (scanEntryMediaPlayer != null) {
						scanEntryMediaPlayer.release();
					}
				}  catch (IllegalStateException e) {
					e.printStackTrace();
				}
				reStartScan();
			}
		});

		// Typed entry is accepted only when it is numeric and at most 10 characters: "1234567890"
		// is sent, "12345678901" raises the error dialog, and empty input is ignored.
		img_search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String qrcode = et_search_content.getText().toString();
				Log.i("lujingang", "qrcode=" + qrcode);
				if (qrcode.equals("")) {
					return;
				}
				boolean isQrcodeEror = false;
				if (StringUtils.isNumeric(qrcode) && qrcode.length() <= 10) {

				} else {
					isQrcodeEror = true;
				}

				if (!isQrcodeEror) {

					if (ReunificationOperateActivity.handler != null) {

						// The id goes to ReunificationOperateActivity as message 9 under the key
						// "id", and this screen then finishes without calling setResult.
						Message id_msg = new Message();
						id_msg.getData().putString("id", qrcode);
						// 查找人员
						id_msg.what = 9;
						ReunificationOperateActivity.handler.sendMessage(id_msg);
					}

					MyLog.write("lujingang", "Scan Finish4");
					finish();

				} else {
					MyMessageDialog.Builder dialog = new MyMessageDialog.Builder(
							CaptureActivity.this);
					dialog.setCommentStr(R.string.qrcode_error);
					dialog.setTitle(R.string.dialog_title);
					dialog.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// Resumes decoding 200 ms after the dialog closes, so the same
									// code is not decoded again at once.
									restartPreviewAfterDelay(200L);
								}
							});
					dialog.setNegtiveInVisiable(true);
					dialog.create().show();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Ends the scanner as soon as the reunification flow has ended or asked for it, before any
		// camera work starts.
		if (ReunificationOperateActivity.isNeedFinishActivity
				|| !ReunificationOperateActivity.isReunificationActive) {
			MyLog.write("lujingang", "Scan Finish5");
			finish();
			return;
		}
		// Publishes this activity as the shared context and clears the stop flag held in
		// Constants.
		Constants.mContext = this;

		Constants.isStop = false;
		// Requests portrait only when the orientation differs, because setting it can recreate the
		// activity.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// 相机管理
		cameraManager = new CameraManager(getApplication());
		viewfinderView.setCameraManager(cameraManager);

		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// If the surface survived the pause the camera opens now; otherwise surfaceCreated opens
		// it, and its hasSurface guard prevents a second open.
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		decodeFormats = null;
		characterSet = null;
		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// playBeep is cleared whenever the ringer is silent or on vibrate.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		vibrate = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Quitting the decode handler before closing the driver stops decoding first; any
		// exception is swallowed so the pause always completes.
		try {
			if (handler != null) {
				handler.quitSynchronously();
				handler = null;
			}
			cameraManager.closeDriver();
		} catch (Exception e) {

		}
	}

	@Override
	protected void onDestroy() {
		MyLog.write("lujingang", "Scan Finish onDestroy");
		Log.i("zhujian","captureActivity ondestroyed");
		// Releases and clears the player so no badge sound outlives the activity.
		if (scanEntryMediaPlayer != null) {
			scanEntryMediaPlayer.release();
			scanEntryMediaPlayer = null;
		}
		// A newer scanner may already have put its own handler in the static field.
		if (entryBadgeHandler != null && entryBadgeHandler == myEntryBadgeHandler) {
			entryBadgeHandler.removeCallbacksAndMessages(null);
			entryBadgeHandler = null;
		}
		
		super.onDestroy();
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			// On an IOException or RuntimeException from opening the camera the method returns
			// without a decode handler, so no decoding runs until the next restart.
			cameraManager.openDriver(surfaceHolder, cameraMode);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		// The handler is created only when none exists, so repeated calls never start a second
		// decode loop.
		if (handler == null) {
			handler = new CaptureActivityHandler(this, decodeFormats,
					characterSet);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Opens the camera only on the first creation of the surface; later calls only reposition
		// the description.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
		try {
			int w = View.MeasureSpec
					.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec
					.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			tv_scan_description.measure(w, h);
			int height = tv_scan_description.getMeasuredHeight();
			Rect rect = cameraManager.getViewFinderFramingRect();
			RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Puts the description one text height below the framing rectangle; for example a
			// rect.bottom of 900 and a text height of 50 give a top margin of 950.
			layoutparams.topMargin = rect.bottom + height;
			layoutparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			Log.i("lujingang", "rect bottom=" + rect.bottom + "top=" + rect.top
					+ "left=" + rect.left + "right=" + rect.right);
			tv_scan_description.setLayoutParams(layoutparams);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Without a surface, the next onResume or reStartScan waits for surfaceCreated before
		// opening the camera.
		hasSurface = false;
	}

	/**
	 * 获取相机管理
	 */
	public CameraManager getCameraManager() {
		return cameraManager;
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	/**
	 * Returns the static decode handler, which is null while scanning is stopped.
	 */
	public Handler getHandler() {
		return handler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();

	}

	/**
	 * Handler scan result
	 * 
	 * @param result
	 */
	public void handleDecode(String result) {
		// Vibrates for every decoded string, including ones that showResult later rejects.
		Log.i("lujingang", "handleDecode");
		playBeepSoundAndVibrate();
		if (result != null) {
			showResult(result);
		} else {
			MyLog.write("lujingang", "handleDecode null object");
		}
	}

	/**
	 * Launch mode from the "type" extra: types 2, 3 and 4 validate and return the code, type 5
	 * looks up a badge, and for any other type the length limit stays 0, so a non-empty code ends
	 * in the error dialog.
	 */
	private int fromType;

	/**
	 * Handler scan result
	 * 
	 * @param obj
	 * @param barcode
	 */
	public void handleDecode(Result obj, Bitmap barcode) {
		// Same flow as the string overload, taking its text from the decode Result; the bitmap is
		// not used.
		Log.i("lujingang", "handleDecode");
		playBeepSoundAndVibrate();
		if (obj != null) {
			showResult(obj, barcode);
		} else {
			MyLog.write("lujingang", "handleDecode null object");
		}
	}

	private void showResult(Result obj, Bitmap barcode) {
		String qrcode = obj.getText();
		// In type 5 every code goes to the server without local validation; the answer arrives
		// later as message 1 or 2 on entryBadgeHandler.
		if (fromType == 5) {
			if(loadindQRCode!=null){
				loadindQRCode.show();
			}
			
			entry_badge_view.setVisibility(View.GONE);
			Log.i("lujingang", "qrcode=" + qrcode);
			httpAPIUtils.getScanQRCodeResult(qrcode);
		} else {
			Log.i("lujingang", "showResult qrcode=" + qrcode);
			boolean isQrcodeEror = false;
			// Length limits are 10 digits for types 2 and 4 and 19 for type 3; for example a
			// 20-digit code is rejected in type 3, and any non-numeric text is rejected in every
			// type.
			if (StringUtils.isNumeric(qrcode)) {
				int lenth = 0;
				switch (fromType) {
				case 2:
					lenth = 10;
					break;
				case 3:
					lenth = 19;
					break;
				case 4:
					lenth = 10;
					break;
				default:
					break;
				}
				if (qrcode.length() <= lenth) {
					isQrcodeEror = false;
				} else {
					isQrcodeEror = true;
				}
			} else {
				isQrcodeEror = true;
			}
			// A valid code is returned under the extra "qrcode" with RESULT_OK, and the screen
			// finishes.
			if (!isQrcodeEror) {
				switch (fromType) {
				case 2:
					Intent resultIntent = new Intent();
					resultIntent.putExtra("qrcode", qrcode);
					setResult(RESULT_OK, resultIntent);
					MyLog.write("lujingang", "Scan Finish1");
					finish();
					break;
				case 3:
					Intent resultIntent2 = new Intent();
					resultIntent2.putExtra("qrcode", qrcode);
					setResult(RESULT_OK, resultIntent2);
					MyLog.write("lujingang", "Scan Finish2");
					finish();
					break;
				case 4:
					Intent result = new Intent();
					result.putExtra("qrcode", qrcode);
					setResult(RESULT_OK, result);
					MyLog.write("lujingang", "Scan Finish3");
					finish();
					break;
				default:
					break;
				}
			} else {

				// The dialog has only a positive button, and closing it resumes decoding after 200
				// ms.
				MyMessageDialog.Builder dialog = new MyMessageDialog.Builder(
						CaptureActivity.this);
				dialog.setCommentStr(R.string.qrcode_error);
				dialog.setTitle(R.string.dialog_title);
				dialog.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								restartPreviewAfterDelay(200L);
							}
						});
				dialog.setNegtiveInVisiable(true);
				dialog.create().show();
			}
		}
	}

	/**
	 * String version of showResult, with the same type 5 forwarding, the same length limits and
	 * the same result and error handling.
	 */
	private void showResult(String qrcode) {
		if (fromType == 5) {
			if(loadindQRCode!=null){
				loadindQRCode.show();
			}
			
			entry_badge_view.setVisibility(View.GONE);
			Log.i("lujingang", "qrcode=" + qrcode);
			httpAPIUtils.getScanQRCodeResult(qrcode);
		} else {
			Log.i("lujingang", "showResult qrcode=" + qrcode);
			boolean isQrcodeEror = false;
			if (StringUtils.isNumeric(qrcode)) {
				int lenth = 0;
				switch (fromType) {
				case 2:
					lenth = 10;
					break;
				case 3:
					lenth = 19;
					break;
				case 4:
					lenth = 10;
					break;
				default:
					break;
				}
				if (qrcode.length() <= lenth) {
					isQrcodeEror = false;
				} else {
					isQrcodeEror = true;
				}
			} else {
				isQrcodeEror = true;
			}
			if (!isQrcodeEror) {
				switch (fromType) {
				case 2:
					Intent resultIntent = new Intent();
					resultIntent.putExtra("qrcode", qrcode);
					setResult(RESULT_OK, resultIntent);
					MyLog.write("lujingang", "Scan Finish1");
					finish();
					break;
				case 3:
					Intent resultIntent2 = new Intent();
					resultIntent2.putExtra("qrcode", qrcode);
					setResult(RESULT_OK, resultIntent2);
					MyLog.write("lujingang", "Scan Finish2");
					finish();
					break;
				case 4:
					Intent result = new Intent();
					result.putExtra("qrcode", qrcode);
					setResult(RESULT_OK, result);
					MyLog.write("lujingang", "Scan Finish3");
					finish();
					break;
				default:
					break;
				}
			} else {

				MyMessageDialog.Builder dialog = new MyMessageDialog.Builder(
						CaptureActivity.this);
				dialog.setCommentStr(R.string.qrcode_error);
				dialog.setTitle(R.string.dialog_title);
				dialog.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								restartPreviewAfterDelay(200L);
							}
						});
				dialog.setNegtiveInVisiable(true);
				dialog.create().show();
			}
		}
	}

	/**
	 * Posts message 8 to the decode handler after delayMS; when scanning is stopped the handler is
	 * null and nothing is sent.
	 */
	public void restartPreviewAfterDelay(long delayMS) {
		if (handler != null)
			handler.sendEmptyMessageDelayed(8, delayMS);
	}

	/**
	 * Vibrate on a decoded result
	 */
	private void playBeepSoundAndVibrate() {
		// Only vibrates; vibrate is set to true on every onResume and reStartScan.
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The hardware back key finishes here with RESULT_CANCELED and does not reach
		// onBackPressed, so any sound is released in onDestroy instead.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED);
			MyLog.write("lujingang", "Scan Finish3-1");
			finish();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_FOCUS
				|| keyCode == KeyEvent.KEYCODE_CAMERA) {

			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	ImageView img_qrcode;
	TextView tv_update_time;
	TextView tv_entry_info;
	TextView tv_user_id;
	TextView tv_user_name;
	TextView tv_organization_name;
	TextView tv_school_name;
	ImageView iv_user_icon;
	ImageView back_btn;
	/**
	 * Display height and panel height, set in initListener and reused when message 1 resets the
	 * panel position.
	 */
	int screenHeight = 0;
	int entry_badge_view_height = 0;
	View catagory_names_view;
	TextView tv_catagory_name1;
	TextView tv_catagory_name2;
	TextView tv_catagory_name3;
	TextView tv_catagory_name4;
	TextView tv_catagory_name5;
	View catagory_name_split_view1;
	View catagory_name_split_view2;
	View catagory_name_split_view3;
	View catagory_name_split_view4;
	/**
	 * Badge fields filled by showEntryBadgeView; accountType and userNum also form the photo cache
	 * key used by updateIcon and the photo callback.
	 */
	int categoryColor = 0;
	int soundType = 1;
	String userName = "";
	String userNum = "";
	String unitName = "";
	String organizationName = "";
	long reportTime = 0;
	int accountType = 1;
	long workSpaceId = 0;
	String categoryName = "";
	TextView tv_entry_badge_tag;

	/**
	 * One LayoutParams instance is shared by the drag listener, the release snap and message 1, so
	 * each of them changes the same object and reapplies it.
	 */
	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.FILL_PARENT);// 动态改变view位置
	/**
	 * Rebuilt for each badge; only the first five entries are shown.
	 */
	List<SafetyiPassCategory> safetyiPassCategories = new ArrayList<SafetyiPassCategory>();

	/**
	 * Creates the loading dialog, the badge message handler and the HTTP client with its
	 * callbacks, which together turn a scanned code into the on-screen result.
	 */
	public void initSacnBadgeData() {
		loadindQRCode = new LoadingDialog(CaptureActivity.this,R.layout.view_tips_loading2);
		// The dialog can be cancelled by back or an outside tap, so a slow lookup does not lock
		// the screen.
		loadindQRCode.setCancelable(true);
		loadindQRCode.setCanceledOnTouchOutside(true);
		entryBadgeHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					String info = msg.getData().getString("data");
					// Dismisses only a showing dialog of an activity that is not finishing.
					if (loadindQRCode != null && loadindQRCode.isShowing()&&!isFinishing()) {
						loadindQRCode.dismiss();
					}

					// Self mode: a good badge opens ShowEntryBadgeActivity instead of the inline
					// panel.
					if (scanMode == 0) {
						JSONObject jsonObject;
						// Stays 0 when the response is not valid JSON, which falls into the
						// generic error text and the alarm sound.
						int resultCode = 0;
						try {
							jsonObject = new JSONObject(info);
							resultCode = jsonObject.getInt("resultCode");
						} catch (JSONException e2) {
							e2.printStackTrace();
						}
						// Result code 22250 shows Scan_badge_str6, 22252 shows Scan_badge_str5, 1
						// is success, and every other value shows Scan_badge_str7.
						if (resultCode == 22250) {
							tv_error_info.setVisibility(View.VISIBLE);
							tv_error_info.setText(R.string.Scan_badge_str6);
						} else if (resultCode == 22252) {
							tv_error_info.setVisibility(View.VISIBLE);
							tv_error_info.setText(R.string.Scan_badge_str5);
						} else if (resultCode == 1) {
							tv_error_info.setVisibility(View.GONE);
							Intent intent = new Intent(CaptureActivity.this,
									ShowEntryBadgeActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("qr_code_info_json", info);
							intent.putExtras(bundle);
							// Request code 1 is matched in onActivityResult, where a returned
							// scanResult starts a new lookup.
							startActivityForResult(intent, 1);
						} else {
							tv_error_info.setVisibility(View.VISIBLE);
							tv_error_info.setText(R.string.Scan_badge_str7);
						}
						// On a failed lookup the camera is restarted and the alarm sound plays; on
						// success only the badge screen is started and the scanner is not
						// restarted here.
						if (resultCode != 1) {
							stopScan();
							reStartScan();
							try {
								// 如果已经有音频再播放报警声，需要将上次播放完成后释放
								if (scanEntryMediaPlayer != null) {
									scanEntryMediaPlayer.release();
									scanEntryMediaPlayer = null;
								} 
							}catch (Exception e1){
								try {
									e1.printStackTrace();
								}
								catch (Exception e) {
									MyLog.write("PanicSoundService", "MediaPlayer error="
											+ e.toString());
								}
							}
							try {
								scanEntryMediaPlayer = MediaPlayer.create(CaptureActivity.this,
										R.raw.scan_badge_yellow_red);
								scanEntryMediaPlayer.start();
							} catch (Exception e) {
								MyLog.write("PanicSoundService", "MediaPlayer error="
										+ e.toString());
							}
						}
					} else {
						// Auto mode shows the badge inline and keeps scanning, so the camera is
						// restarted whatever the result.
						JSONObject jsonObject;
						int resultCode = 0;
						try {
							jsonObject = new JSONObject(info);
							resultCode = jsonObject.getInt("resultCode");
						} catch (JSONException e2) {
							e2.printStackTrace();
						}
						if (resultCode == 22250) {
							tv_error_info.setVisibility(View.VISIBLE);
							tv_error_info.setText(R.string.Scan_badge_str6);
						} else if (resultCode == 22252) {
							tv_error_info.setVisibility(View.VISIBLE);
							tv_error_info.setText(R.string.Scan_badge_str5);
						} else if (resultCode == 1) {
							tv_error_info.setVisibility(View.GONE);
							// Every new badge starts from the middle position, and the show timer
							// is restarted so the new badge gets its full display time.
							layoutParams.topMargin = -screenHeight / 2;// 目标位置
							layoutParams.height = entry_badge_view_height;// 刷新长度

							entry_badge_view.setLayoutParams(layoutParams);// 更新上移后layoutparams
							try {
								MsgManager
										.stopTimerTaskMsg(MsgUtil.ENTRY_BADGE_SHOW_TIMER);
							} catch (Exception e) {
								e.printStackTrace();
							}
							try {
								MsgManager
										.startTimerTaskMsg(MsgUtil.ENTRY_BADGE_SHOW_TIMER);
							} catch (Exception e) {
								e.printStackTrace();
							}
							// The panel and its close icon are made visible before the content is
							// filled, and showEntryBadgeView then sets the texts, the QR image,
							// the photo and the sound.
							entry_badge_view.setVisibility(View.VISIBLE);
							title_right_imageview.setVisibility(View.VISIBLE);
							showEntryBadgeView(info);
						} else {
							tv_error_info.setVisibility(View.VISIBLE);
							tv_error_info.setText(R.string.Scan_badge_str7);
						}
						stopScan();
						reStartScan();
						if (resultCode != 1) {
							try {
								// 如果已经有音频再播放报警声，需要将上次播放完成后释放
								if (scanEntryMediaPlayer != null) {
									scanEntryMediaPlayer.release();
									scanEntryMediaPlayer = null;
								} 
							}catch (Exception e1){
								try {
									e1.printStackTrace();
								}
								catch (Exception e) {
									MyLog.write("PanicSoundService", "MediaPlayer error="
											+ e.toString());
								}
							}
							try {
								scanEntryMediaPlayer = MediaPlayer.create(CaptureActivity.this,
										R.raw.scan_badge_yellow_red);
								scanEntryMediaPlayer.start();
							} catch (Exception e) {
								MyLog.write("PanicSoundService", "MediaPlayer error="
										+ e.toString());
							}
						}
					}
				} else if (msg.what == 2) {
					if (loadindQRCode != null && loadindQRCode.isShowing()&&!isFinishing()) {
						loadindQRCode.dismiss();
					}
					tv_error_info.setVisibility(View.VISIBLE);
					tv_error_info.setText(R.string.Scan_badge_str7);
					try {
						// 如果已经有音频再播放报警声，需要将上次播放完成后释放
						if (scanEntryMediaPlayer != null) {
							scanEntryMediaPlayer.release();
							scanEntryMediaPlayer = null;
						} 
					}catch (Exception e1){
						try {
							e1.printStackTrace();
						}
						catch (Exception e) {
							MyLog.write("PanicSoundService", "MediaPlayer error="
									+ e.toString());
						}
					}
					try {
						scanEntryMediaPlayer = MediaPlayer.create(CaptureActivity.this,
								R.raw.scan_badge_yellow_red);
						scanEntryMediaPlayer.start();
					} catch (Exception e) {
						MyLog.write("PanicSoundService", "MediaPlayer error="
								+ e.toString());
					}
					stopScan();
					reStartScan();
				} else if (msg.what == 3) {
					if (!isFinishing()) {
						if (entry_badge_view != null) {
							entry_badge_view.setVisibility(View.GONE);	
						}
					}
				} else if (msg.what == 4) {
					Log.i("lujingang", "updateIcon what==4");
					updateIcon();
				}
				// The base handleMessage is still called for every message.
				super.handleMessage(msg);
			}
		};
		// Stored so onDestroy removes this handler's messages only while the static field still
		// points at it.
		myEntryBadgeHandler = entryBadgeHandler;
		// The callbacks only post messages, so the UI work runs on the main thread that created
		// entryBadgeHandler in onCreate.
		httpAPIUtils = new HttpAPIUtils(new HttpDataResListener() {
			@Override
			public void getScanQrCodeResult_res(String result) {
				Message message = new Message();
				message.what = 1;
				message.getData().putString("data", result);
				// The handler may already be cleared by onDestroy, so the response is dropped in
				// that case.
				if (entryBadgeHandler != null) {
					entryBadgeHandler.sendMessage(message);
				}
				super.getScanQrCodeResult_res(result);
			}

			@Override
			public void getStudentPhotoInfo_res(String path) {
				// The cache key is the hex MD5 of accountType_userNum; BigInteger drops leading
				// zeros, so the name can be shorter than 32 characters, and showEntryBadgeView and
				// updateIcon use the same method, so the names match.
				String md5Str = "";
				try {
					MessageDigest m = MessageDigest.getInstance("MD5");
					m.update((accountType + "_" + userNum).getBytes());
					byte[] s = m.digest();
					md5Str = new BigInteger(1, s).toString(16);
				} catch (Exception e) {
					// If MD5 is unavailable the plain "accountType_userNum" string becomes the
					// file name, the same fallback the other two sites use.
					md5Str = accountType + "_" + userNum;
				}

				File temp = new File(path);// 对于新获取的图像，保存在temp中
				Log.i("lujingang", "updateIcon getStudentPhotoInfo_res="
						+ path + " tempFile=" + temp.exists() + " userNum="
						+ userNum);
				File file = new File(FileUtils.getSDPath()
						+ "/JalsaTec/cache/." + md5Str);// 本地旧有图像
				// An empty path means there is no photo, so the cached file is deleted.
				if (path.equals("")) {
					file.delete();
				}
				// A downloaded file is moved into the cache under the hashed name; message 4 is
				// sent in both branches so the icon always refreshes.
				if (temp.exists()) {
					temp.renameTo(file);// 将temp中的图像转存至本地图像中
					if (entryBadgeHandler != null) {
						entryBadgeHandler.sendEmptyMessage(4);
					}
				} else {
					if (entryBadgeHandler != null) {
						entryBadgeHandler.sendEmptyMessage(4);
					}
				}
				if (path.equals("")) {
					file.delete();
					if (entryBadgeHandler != null) {
						entryBadgeHandler.sendEmptyMessage(4);
					}
				}
				super.getStudentPhotoInfo_res(path);
			}

			@Override
			public void requestFailed(long sequence, int errorCode) {
				// Only error code 42 becomes message 2; other codes post nothing to the badge
				// handler.
				if (errorCode == 42) {
					if (entryBadgeHandler != null) {
						entryBadgeHandler.sendEmptyMessage(2);
					}
				}
				super.requestFailed(sequence, errorCode);
			}
		});
	}

	/**
	 * Encodes the text as a QR code of the given size with a one-module margin in UTF-8; dark
	 * modules take the given color, and null or empty text leaves the ImageView unchanged.
	 */
	public void createQRImage(String url, int widhth, int height,
			ImageView iv_qr_image, int color) {
		try {
			if (url == null || "".equals(url) || url.length() < 1) {
				return;
			}
			Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
			hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
			hst.put(EncodeHintType.MARGIN, "1");//二维码周围白边宽度
			BitMatrix matrix = new QRCodeWriter().encode(url,
					BarcodeFormat.QR_CODE, widhth, height, hst);
			// Pixels are filled row by row; at a width of 400, module (3, 2) is index 2 * 400 + 3
			// = 803.
			int[] pixels = new int[widhth * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < widhth; x++) {
					if (matrix.get(x, y)) {
						Log.i("lujingang", "tempColor=" + (-7566196) + "color="
								+ color);
						pixels[y * widhth + x] = color;
					} else {
						// -1 as an ARGB int is opaque white, so light modules are drawn white.
						pixels[y * widhth + x] = -1;
					}
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(widhth, height,
					Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, widhth, 0, 0, widhth, height);
			Log.i("lujingang", "setImageBitmap");
			iv_qr_image.setImageBitmap(bitmap);
		} catch (WriterException e) {

			e.printStackTrace();
		}
	}

	/**
	 * Fills the inline badge from a server response: person fields, category labels, colored QR
	 * code, cached photo with a server refresh, and the result sound.
	 */
	public void showEntryBadgeView(String info) {
		catagory_names_view = findViewById(R.id.catagory_names_view);
		tv_catagory_name1 = (TextView) findViewById(R.id.tv_catagory_name1);
		tv_catagory_name2 = (TextView) findViewById(R.id.tv_catagory_name2);
		tv_catagory_name3 = (TextView) findViewById(R.id.tv_catagory_name3);
		tv_catagory_name4 = (TextView) findViewById(R.id.tv_catagory_name4);
		tv_catagory_name5 = (TextView) findViewById(R.id.tv_catagory_name5);
		catagory_name_split_view1 = findViewById(R.id.catagory_name_split_view1);
		catagory_name_split_view2 = findViewById(R.id.catagory_name_split_view2);
		catagory_name_split_view3 = findViewById(R.id.catagory_name_split_view3);
		catagory_name_split_view4 = findViewById(R.id.catagory_name_split_view4);
		iv_user_icon = (ImageView) findViewById(R.id.iv_user_icon);
		tv_organization_name = (TextView) findViewById(R.id.tv_organization_name);
		tv_school_name = (TextView) findViewById(R.id.tv_school_name);
		tv_user_id = (TextView) findViewById(R.id.tv_user_id);
		tv_user_name = (TextView) findViewById(R.id.tv_user_name);
		img_qrcode = (ImageView) findViewById(R.id.img_qrcode);
		tv_update_time = (TextView) findViewById(R.id.tv_update_time);
		tv_entry_info = (TextView) findViewById(R.id.tv_entry_info);
		back_btn = (ImageView) findViewById(R.id.back_btn);
		// Shows the current time first; a parsed reportTime replaces it below.
		SimpleDateFormat formatter = new SimpleDateFormat(
				"MM/dd/yyyy hh:mm:ss a");
		Date curDate = new Date(System.currentTimeMillis());
		tv_update_time.setText(getString(R.string.entry_badge_str9) + " "
				+ formatter.format(curDate));
		int widthPixels = getWindowManager().getDefaultDisplay().getWidth();
		try {
			JSONObject jsonObject = new JSONObject(info);
			int resultCode = jsonObject.getInt("resultCode");
			if (resultCode == 1) {
				JSONObject result_info_jsonObject = jsonObject
						.getJSONObject("data");

				categoryName = result_info_jsonObject.getString("categoryName");
				String categoryColorString = result_info_jsonObject
						.getString("categoryColor");
				String qrCodeId = result_info_jsonObject.getString("qrCodeId");
				// 颜色格式如 rgb(r,g,b)，取括号内的分量
				String color = categoryColorString.substring(categoryColorString.indexOf("(")+1, categoryColorString.indexOf(")"));
				String[] colorStr = color.split(",");
				// For example "rgb(12, 34, 56)" gives "12, 34, 56", which splits and trims into
				// Color.argb(255, 12, 34, 56); a malformed string throws into the catch below, and
				// the later steps then use the previous field values.
				categoryColor = Color.argb(255, Integer.parseInt(colorStr[0].trim()), Integer.parseInt(colorStr[1].trim()), Integer.parseInt(colorStr[2].trim()));
				soundType = result_info_jsonObject.getInt("soundType");
				unitName = result_info_jsonObject.getString("unitName");
				workSpaceId = result_info_jsonObject.getLong("workSpaceId");
				organizationName = result_info_jsonObject
						.getString("organizationName");
				reportTime = result_info_jsonObject.getLong("reportTime");
				userName = result_info_jsonObject.getString("userName");
				userNum = result_info_jsonObject.getString("userNum");
				accountType = result_info_jsonObject.getInt("userType");
				
				// Cleared before parsing, so the labels below show only this badge's categories.
				safetyiPassCategories.clear();
				JSONArray categories = result_info_jsonObject
						.getJSONArray("categoryList");
				for (int i = 0; i < categories.length(); i++) {
					JSONObject saftyObject = categories.getJSONObject(i);
					String categoryNameString = saftyObject.getString("categoryName");
					JSONObject color_saftyObject = categories.getJSONObject(i);
					categoryColorString = color_saftyObject.getString("categoryColor");
					color = categoryColorString.substring(categoryColorString.indexOf("(")+1, categoryColorString.indexOf(")"));
					colorStr = color.split(",");
					int tempColor = Color.rgb(Integer.parseInt(colorStr[0].trim()), Integer.parseInt(colorStr[1].trim()), Integer.parseInt(colorStr[2].trim()));
					SafetyiPassCategory safetyiPassCategory = new SafetyiPassCategory();
					safetyiPassCategory.setName(categoryNameString);
					safetyiPassCategory.setColor(tempColor);
					safetyiPassCategories.add(safetyiPassCategory);
				}

				tv_user_name.setText(userName);
				tv_user_id.setText(getString(R.string.entry_badge_str11) + " "
						+ userNum);
				tv_organization_name.setText(organizationName);
				tv_school_name.setText(unitName);
				SimpleDateFormat formatter2 = new SimpleDateFormat(
						"MM/dd/yyyy hh:mm:ss a");
				Date curDate2 = new Date(reportTime);
				tv_update_time.setText(getString(R.string.entry_badge_str9)
						+ " " + formatter2.format(curDate2));
				boolean isPad = isPad(CaptureActivity.this);
				// The QR side is 2/5 of the display width on phones and 3/16 on tablets; a 1080 px
				// phone gives 432 px, a 1600 px tablet gives 300 px.
				int createSize = widthPixels * 2 / 5;
				
				if (isPad) {
					createSize = widthPixels * 3 / 16;
				}
				createQRImage("" + qrCodeId, createSize, createSize,
						img_qrcode, categoryColor);

				// A reportTime of 0 hides the time line.
				if (reportTime == 0) {
					tv_update_time.setVisibility(View.GONE);
				} else {
					tv_update_time.setVisibility(View.VISIBLE);
				}
				// For accountType other than 1 the badge uses entry_badge_str1 and shows the user
				// id only when userNum is non-empty; for accountType 1 it uses entry_badge_str12
				// and always hides the id.
				if (accountType != 1) {
					tv_entry_badge_tag = (TextView) findViewById(R.id.tv_entry_badge_tag);
					tv_entry_badge_tag.setText(R.string.entry_badge_str1);
					if (userNum != null && !userNum.equals("")) {
						tv_user_id.setVisibility(View.VISIBLE);
					} else {
						tv_user_id.setVisibility(View.GONE);
					}
				} else {
					tv_entry_badge_tag = (TextView) findViewById(R.id.tv_entry_badge_tag);
					tv_entry_badge_tag.setText(R.string.entry_badge_str12);
					tv_user_id.setVisibility(View.GONE);
				}

			}
		} catch (Exception e1) {
			MyLog.write("lujingang", "showEntryBadgeView error=" + e1.toString());
			e1.printStackTrace();
		}

		// Entries after the fifth have no label and are skipped.
		for (int i = 0; i < safetyiPassCategories.size(); i++) {
			SafetyiPassCategory safetyiPassCategory = safetyiPassCategories
					.get(i);
			if (i == 0) {
				tv_catagory_name1.setText(safetyiPassCategory.getName());
				tv_catagory_name1.setTextColor(safetyiPassCategory.getColor());
			} else if (i == 1) {
				tv_catagory_name2.setText(safetyiPassCategory.getName());
				tv_catagory_name2.setTextColor(safetyiPassCategory.getColor());
			} else if (i == 2) {
				tv_catagory_name3.setText(safetyiPassCategory.getName());
				tv_catagory_name3.setTextColor(safetyiPassCategory.getColor());
			} else if (i == 3) {
				tv_catagory_name4.setText(safetyiPassCategory.getName());
				tv_catagory_name4.setTextColor(safetyiPassCategory.getColor());
			} else if (i == 4) {
				tv_catagory_name5.setText(safetyiPassCategory.getName());
				tv_catagory_name5.setTextColor(safetyiPassCategory.getColor());
			}
		}

		catagory_names_view.setVisibility(View.VISIBLE);
		// Label and separator visibility changes only for 0 to 5 categories; n labels are shown
		// with n - 1 separators between them.
		if (safetyiPassCategories.size() == 0) {
			catagory_names_view.setVisibility(View.GONE);
		} else if (safetyiPassCategories.size() == 1) {
			tv_catagory_name1.setVisibility(View.VISIBLE);
			tv_catagory_name2.setVisibility(View.GONE);
			tv_catagory_name3.setVisibility(View.GONE);
			tv_catagory_name4.setVisibility(View.GONE);
			tv_catagory_name5.setVisibility(View.GONE);
			catagory_name_split_view1.setVisibility(View.GONE);
			catagory_name_split_view2.setVisibility(View.GONE);
			catagory_name_split_view3.setVisibility(View.GONE);
			catagory_name_split_view4.setVisibility(View.GONE);
		} else if (safetyiPassCategories.size() == 2) {
			tv_catagory_name1.setVisibility(View.VISIBLE);
			tv_catagory_name2.setVisibility(View.VISIBLE);
			tv_catagory_name3.setVisibility(View.GONE);
			tv_catagory_name4.setVisibility(View.GONE);
			tv_catagory_name5.setVisibility(View.GONE);
			catagory_name_split_view1.setVisibility(View.VISIBLE);
			catagory_name_split_view2.setVisibility(View.GONE);
			catagory_name_split_view3.setVisibility(View.GONE);
			catagory_name_split_view4.setVisibility(View.GONE);
		} else if (safetyiPassCategories.size() == 3) {
			tv_catagory_name1.setVisibility(View.VISIBLE);
			tv_catagory_name2.setVisibility(View.VISIBLE);
			tv_catagory_name3.setVisibility(View.VISIBLE);
			tv_catagory_name4.setVisibility(View.GONE);
			tv_catagory_name5.setVisibility(View.GONE);
			catagory_name_split_view1.setVisibility(View.VISIBLE);
			catagory_name_split_view2.setVisibility(View.VISIBLE);
			catagory_name_split_view3.setVisibility(View.GONE);
			catagory_name_split_view4.setVisibility(View.GONE);
		} else if (safetyiPassCategories.size() == 4) {
			tv_catagory_name1.setVisibility(View.VISIBLE);
			tv_catagory_name2.setVisibility(View.VISIBLE);
			tv_catagory_name3.setVisibility(View.VISIBLE);
			tv_catagory_name4.setVisibility(View.VISIBLE);
			tv_catagory_name5.setVisibility(View.GONE);
			catagory_name_split_view1.setVisibility(View.VISIBLE);
			catagory_name_split_view2.setVisibility(View.VISIBLE);
			catagory_name_split_view3.setVisibility(View.VISIBLE);
			catagory_name_split_view4.setVisibility(View.GONE);
		} else if (safetyiPassCategories.size() == 5) {
			tv_catagory_name1.setVisibility(View.VISIBLE);
			tv_catagory_name2.setVisibility(View.VISIBLE);
			tv_catagory_name3.setVisibility(View.VISIBLE);
			tv_catagory_name4.setVisibility(View.VISIBLE);
			tv_catagory_name5.setVisibility(View.VISIBLE);
			catagory_name_split_view1.setVisibility(View.VISIBLE);
			catagory_name_split_view2.setVisibility(View.VISIBLE);
			catagory_name_split_view3.setVisibility(View.VISIBLE);
			catagory_name_split_view4.setVisibility(View.VISIBLE);
		}
		// Same cache key as the photo callback and updateIcon, so all three read and write the
		// same file.
		String md5Str = "";
		try {
			MessageDigest m = MessageDigest.getInstance("MD5");
			m.update((accountType + "_" + userNum).getBytes());
			byte[] s = m.digest();
			md5Str = new BigInteger(1, s).toString(16);
		} catch (Exception e) {
			md5Str = accountType + "_" + userNum;
		}

		// The icon is cleared first, so the previous person's photo is never shown with the new
		// badge.
		iv_user_icon.setImageBitmap(null);
		iv_user_icon.setVisibility(View.INVISIBLE);
		File file = new File(FileUtils.getSDPath() + "/JalsaTec/cache/."
				+ md5Str);
		boolean isfileExist = file.exists();
		// A cached photo is shown at once as a 60 dp thumbnail and an undecodable file is deleted;
		// either way the photo is requested again, and the callback refreshes the icon through
		// message 4.
		if (isfileExist) {
			GetFileImageView getFileImageView = new GetFileImageView();

			Bitmap bitmap = getFileImageView.getImageThumbnail(
					file.getAbsolutePath(), dip2px(this, 60),
					dip2px(this, 60));
			if (bitmap == null) {
				iv_user_icon.setImageBitmap(null);
				iv_user_icon.setVisibility(View.INVISIBLE);
				file.delete();
			} else {
				iv_user_icon.setImageBitmap(bitmap);
				iv_user_icon.setVisibility(View.VISIBLE);
			}
			// accountType other than 1 uses the student photo request; accountType 1 uses the
			// staff request.
			if (accountType != 1) {
				httpAPIUtils.getSafetyiPassStudentPhotoInfo(0L, Constants.shortNum, "",
						userNum, workSpaceId);

			} else {
				httpAPIUtils.getStaffPhotoInfo(Constants.shortNum,
						userNum, workSpaceId);
			}
		} else {
			iv_user_icon.setImageBitmap(null);
			iv_user_icon.setVisibility(View.INVISIBLE);
			if (accountType != 1) {
				httpAPIUtils.getSafetyiPassStudentPhotoInfo(0L, Constants.shortNum, "",
						userNum, workSpaceId);

			} else {
				httpAPIUtils.getStaffPhotoInfo(Constants.shortNum,
						userNum, workSpaceId);
			}
		}

		tv_entry_info.setText(categoryName);
		tv_entry_info.setTextColor(categoryColor);
		int musicID = 0;
		// soundType 1 plays the green sound and every other value plays the yellow/red sound, so
		// musicID is never 0 here.
		if (soundType == 1) {
			musicID = R.raw.scan_badge_green;
		} else {
			musicID = R.raw.scan_badge_yellow_red;
		}
		if (musicID != 0) {
			try {
				// 如果已经有音频再播放报警声，需要将上次播放完成后释放
				if (scanEntryMediaPlayer != null) {
					scanEntryMediaPlayer.release();
					scanEntryMediaPlayer = null;
				} 
			}catch (Exception e1){
				try {
					e1.printStackTrace();
				}
				catch (Exception e) {
					MyLog.write("PanicSoundService", "MediaPlayer error="
							+ e.toString());
				}
			}
			try {
				// MediaPlayer.create returns null when it fails, so start then throws; that
				// exception is caught and only logged.
				scanEntryMediaPlayer = MediaPlayer.create(CaptureActivity.this, musicID);
				scanEntryMediaPlayer.start();
			} catch (Exception e) {
				MyLog.write("PanicSoundService", "MediaPlayer error="
						+ e.toString());
			}

		}
	}

	/**
	 * Rebuilds the camera and decoder in the same way as onResume, without the finish checks or
	 * the orientation change; it is called after stopScan or the same teardown.
	 */
	public void reStartScan() {
		// 相机管理
		cameraManager = new CameraManager(getApplication());
		viewfinderView.setCameraManager(cameraManager);

		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// Keeps the camera surface behind the window, so the viewfinder and the badge panel draw
		// over it.
		surfaceView.setZOrderOnTop(false);
		surfaceView.setZOrderMediaOverlay(false);
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		decodeFormats = null;
		characterSet = null;
		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		vibrate = true;
	}

	private int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounds half up; for example 60 dp at density 2.75 gives 165 + 0.5 = 165.5, which
		// truncates to 165 px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Reloads the photo from the cache file named by the current accountType and userNum, and
	 * deletes a file that cannot be decoded so the next request replaces it.
	 */
	public void updateIcon() {
		String md5Str = "";
		try {
			MessageDigest m = MessageDigest.getInstance("MD5");
			m.update((accountType + "_" + userNum).getBytes());
			byte[] s = m.digest();
			md5Str = new BigInteger(1, s).toString(16);
		} catch (Exception e) {
			md5Str = accountType + "_" + userNum;
		}

		File file = new File(FileUtils.getSDPath() + "/JalsaTec/cache/."
				+ md5Str);
		Log.i("lujingang", "updateIcon userNum=" + userNum + "file="
				+ file.exists());
		if (file.exists()) {
			GetFileImageView getFileImageView = new GetFileImageView();

			Bitmap bitmap = getFileImageView.getImageThumbnail(
					file.getAbsolutePath(), dip2px(this, 60),
					dip2px(this, 60));

			if (bitmap != null) {
				iv_user_icon.setImageBitmap(bitmap);
				iv_user_icon.setVisibility(View.VISIBLE);
			} else {
				iv_user_icon.setImageBitmap(null);
				iv_user_icon.setVisibility(View.INVISIBLE);
				file.delete();
			}
		} else {
			iv_user_icon.setImageBitmap(null);
			iv_user_icon.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Stops the decode loop, then releases the camera; errors are swallowed so a restart can
	 * always follow.
	 */
	public void stopScan() {
		try {
			if (handler != null) {
				handler.quitSynchronously();
				handler = null;
			}
			cameraManager.closeDriver();
		} catch (Exception e) {

		}
	}

	/**
	 * Formats the RGB of a color as "0x" plus six lowercase hex digits, dropping alpha; for
	 * example Color.rgb(5, 160, 255) gives "0x05a0ff".
	 */
	public String toHexEncoding(int color) {
		StringBuffer sb = new StringBuffer();
		String R, G, B;
		R = Integer.toHexString(Color.red(color));
		G = Integer.toHexString(Color.green(color));
		B = Integer.toHexString(Color.blue(color));

		// 判断获取到的R,G,B值的长度 如果长度等于1 给R,G,B值的前边添0
		R = R.length() == 1 ? "0" + R : R;
		G = G.length() == 1 ? "0" + G : G;
		B = B.length() == 1 ? "0" + B : B;

		sb.append("0x");
		sb.append(R);
		sb.append(G);
		sb.append(B);

		return sb.toString();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Every non-back key event, both down and up, goes to the key scanner and is consumed, so
		// onKeyDown and the views never see it.
		if(event.getKeyCode()!=KeyEvent.KEYCODE_BACK){
			scanKeyManager.analysisKeyEvent(event);
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Result code 1 here is a custom value, not RESULT_OK (-1), and it carries a new code
		// under "scanResult" from ShowEntryBadgeActivity.
		if (requestCode == 1 && resultCode == 1) {
			try {
				if (data != null) {
					String qrcode = data.getExtras().getString("scanResult");

					if (fromType == 5) {
						if(loadindQRCode!=null){
							loadindQRCode.show();
						}
						
						entry_badge_view.setVisibility(View.GONE);
						// Normalised in the same way as key-entry codes before the lookup.
						if(qrcode.contains("：")){
							qrcode = qrcode.replace("：", ":");
						}
						Log.i("lujingang", "onActivityResult qrcode=" + qrcode);
						httpAPIUtils.getScanQRCodeResult(qrcode);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Counts large and xlarge screen-size classes as tablets, since SIZE_XLARGE is greater than
	 * SIZE_LARGE.
	 */
	public static boolean isPad(Context context) {
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * Size and format changes are ignored; the camera stays as opened in surfaceCreated.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}
}
