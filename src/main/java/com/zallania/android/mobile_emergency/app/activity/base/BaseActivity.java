/*
 * Base screen that pins text to the normal font scale and, on every resume, asks for pending
 * dialogs to be shown again from static state held in MainActivity and MsgHandler. Seven queues
 * are checked the same way: if a queue is non-empty and its dialog is missing, hidden or its
 * builder reports stopped, a delayed message goes to MainActivity.handler; if the dialog reports
 * showing but measures zero in width or height, the same message is sent again. The kick-off check
 * then goes to MsgHandler.jniHandler. Each check has its own try block, so a failure in one leaves
 * the later ones running.
 */
package com.zallania.android.mobile_emergency.app.activity.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import badger.BadgeUtil;

import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.headsup.HeadsUpManager;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.log.MyLog;
import com.zallania.support.JNIMsgProxy;

import java.util.Arrays;
import java.util.List;

public class BaseActivity extends Activity {
	/**
	 * Holds only the latest dialog made by createProgressDialog; dismissProgressDialog acts on
	 * that one alone.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Passed as the Toast duration in showMsg; 0 is the value of Toast.LENGTH_SHORT.
	 */
	public static final int TIME = 0;
	/**
	 * Starts true, so the screen counts as stopped until its first onResume; onResume sets it
	 * false and onStop sets it true again.
	 */
	public boolean isActivityOnStop = true;
    @Override
    public Resources getResources() {
        // Runs on every call, so each resource lookup by the framework or this code gets font
        // scale 1 and text sizes ignore the user's system font scale setting.
        Resources resources =  super.getResources();
        Configuration configuration = new Configuration();
        configuration.fontScale = 1;//1 设置正常字体大小的倍数
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }

	protected void showMsg(int id) {
		// id is a string resource id, so the text comes from resources, shown for the short
		// duration.
		Toast.makeText(this, id, TIME).show();
	}

	protected void createProgressDialog(String msg) {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(msg);
		mProgressDialog.show();
	}

	protected void dismissProgressDialog() {
		// The null check makes a dismiss before any create a no-op.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	protected void openActivity(Class<?> pClass) {
		Intent mIntent = new Intent();
		// An explicit intent with no extras or flags, started from this screen.
		mIntent.setClass(this, pClass);
		startActivity(mIntent);
	}

	/**
	 * 判断当前桌面是否是MIUI桌面
	 * 
	 * @return 是否为MIUI桌面
	 */
	public boolean isMIUI() {
		// Asks BadgeUtil for the current launcher's package name, which may be null.
		BadgeUtil badgeUtil = new BadgeUtil();
		String MIUI_LAUNCHER = badgeUtil.getLauncherName(getApplicationContext());
		// A null name becomes "", which the isEmpty test below rejects, so an unknown launcher
		// yields false.
		final String MIUI = MIUI_LAUNCHER == null ? "" : MIUI_LAUNCHER;
		List<String> MIUI_LAUNCHER_LIST = Arrays.asList("com.miui.miuilite", "com.miui.home", "com.miui.miuihome",
				"com.miui.miuihome2", "com.miui.mihome", "com.miui.mihome2");
		// contains uses exact string equality: "com.miui.home" gives true, while "com.miui.home.x"
		// or an empty name gives false.
		boolean isMIUI6 = !TextUtils.isEmpty(MIUI) && MIUI_LAUNCHER_LIST.contains(MIUI);
		return isMIUI6;
	}

	@Override
	protected void onResume() {
		Log.i("lujingang", "BaseActivity onResume1");
		// Cleared before any check runs, so code reached from the messages below sees the screen
		// as active.
		isActivityOnStop = false;
		super.onResume();
		try {
			// Heads-up cancel runs only below Lollipop and off MIUI launchers, and then unless the
			// screen is both locked and off: unlocked cancels, locked but on cancels, locked and
			// off skips.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				if (!isMIUI()) {
					if (!Constants.isScreenLocaked || Constants.isScreenOn) {
						HeadsUpManager.getInstant(getApplication()).cancelAll();
					}
				}
			}
		} catch (Exception e) {
		}
		try {
			// Example: the check-in queue holds 2 items and checkInDialog is null, so message 94
			// is sent after 500 ms; with an empty or null queue nothing is sent.
			if (MainActivity.checkInDialogMessages != null && MainActivity.checkInDialogMessages.size() > 0) {
				if (MainActivity.handler != null && (MainActivity.checkInDialog == null
						|| !MainActivity.checkInDialog.isShowing() || MainActivity.checkInDialogBuilder.isOnStop())) {
					// The OR short-circuits, so the builder's isOnStop is consulted only when the
					// dialog exists and is not showing.
					MainActivity.handler.sendEmptyMessageDelayed(94, 500);
				} else if (MainActivity.handler != null && MainActivity.checkInDialog != null
						&& MainActivity.checkInDialog.isShowing()) {
					// Measuring with UNSPECIFIED specs asks the decor view for its wanted size
					// with no parent limit.
					View v = MainActivity.checkInDialog.getWindow().getDecorView();
					v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
							View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
					int height = v.getMeasuredHeight();
					int width = v.getMeasuredWidth();
					MyLog.write("lujingang", "dialog.width=" + width + "dialog.height=" + height);
					// A showing dialog that measures 0 in either dimension is treated like one not
					// on screen, so the same message is sent again.
					if (width == 0 || height == 0) {
						MainActivity.handler.sendEmptyMessageDelayed(94, 500);
					}
				}
			}
		} catch (Exception e) {
		}
		try {
			// Same pattern for the check-in close queue and myCheckInCloseDialog, with message 95.
			if (MainActivity.checkInCloseDialogMessages != null && MainActivity.checkInCloseDialogMessages.size() > 0) {
				if (MainActivity.handler != null
						&& (MainActivity.myCheckInCloseDialog == null || !MainActivity.myCheckInCloseDialog
								.isShowing() || MainActivity.myCheckInCloseDialogBuilder.isOnStop())) {
					MainActivity.handler.sendEmptyMessageDelayed(95, 500);
				} else if (MainActivity.handler != null && MainActivity.myCheckInCloseDialog != null
						&& MainActivity.myCheckInCloseDialog.isShowing()) {
					View v = MainActivity.myCheckInCloseDialog.getWindow().getDecorView();
					v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
							View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
					int height = v.getMeasuredHeight();
					int width = v.getMeasuredWidth();
					MyLog.write("lujingang", "dialog.width=" + width + "dialog.height=" + height);
					if (width == 0 || height == 0) {
						MainActivity.handler.sendEmptyMessageDelayed(95, 500);
					}
				}
			}
		} catch (Exception e) {
		}
		try {
			// Same pattern for released alerts and releasedAlertDialog, with message 82.
			if (MainActivity.alertReleasedDialogEntities != null && MainActivity.alertReleasedDialogEntities.size() > 0) {
				if (MainActivity.handler != null
						&& (MainActivity.releasedAlertDialog == null || !MainActivity.releasedAlertDialog.isShowing()
						|| MainActivity.releasedAlertDialogBuilder.isOnStop())) {
					MainActivity.handler.sendEmptyMessageDelayed(82, 500);
				} else if (MainActivity.handler != null && MainActivity.releasedAlertDialog != null
						&& MainActivity.releasedAlertDialog.isShowing()) {
					View v = MainActivity.releasedAlertDialog.getWindow().getDecorView();
					v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
							View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
					int height = v.getMeasuredHeight();
					int width = v.getMeasuredWidth();
					MyLog.write("lujingang", "dialog.width=" + width + "dialog.height=" + height);
					if (width == 0 || height == 0) {
						MainActivity.handler.sendEmptyMessageDelayed(82, 500);
					}
				}
			}
		} catch (Exception e) {
		}
		try {
			// Same pattern for alerts and alertDialog, with message 1.
			if (MainActivity.alertDialogEntities != null && MainActivity.alertDialogEntities.size() > 0) {
				if (MainActivity.handler != null && (MainActivity.alertDialog == null
						|| !MainActivity.alertDialog.isShowing() || MainActivity.alertDialogBuilder.isOnStop())) {
					MainActivity.handler.sendEmptyMessageDelayed(1, 500);
				} else if (MainActivity.handler != null && MainActivity.alertDialog != null
						&& MainActivity.alertDialog.isShowing()) {
					View v = MainActivity.alertDialog.getWindow().getDecorView();
					v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
							View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
					int height = v.getMeasuredHeight();
					int width = v.getMeasuredWidth();
					MyLog.write("lujingang", "dialog.width=" + width + "dialog.height=" + height);
					if (width == 0 || height == 0) {
						MainActivity.handler.sendEmptyMessageDelayed(1, 500);
					}
				}
			}
		} catch (Exception e) {
		}
		try {
			// Same pattern, but keyed on revEmergencyList and organizationAlertDialog, with
			// message 68.
			if (MainActivity.revEmergencyList != null && MainActivity.revEmergencyList.size() > 0) {
				if (MainActivity.handler != null && (MainActivity.organizationAlertDialog == null
						|| !MainActivity.organizationAlertDialog.isShowing()
						|| MainActivity.organizationAlertBuilder.isOnStop())) {
					MainActivity.handler.sendEmptyMessageDelayed(68, 500);
				} else if (MainActivity.handler != null && MainActivity.organizationAlertDialog != null
						&& MainActivity.organizationAlertDialog.isShowing()) {
					View v = MainActivity.organizationAlertDialog.getWindow().getDecorView();
					v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
							View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
					int height = v.getMeasuredHeight();
					int width = v.getMeasuredWidth();
					MyLog.write("lujingang", "dialog.width=" + width + "dialog.height=" + height);
					if (width == 0 || height == 0) {
						MainActivity.handler.sendEmptyMessageDelayed(68, 500);
					}
				}
			}
		} catch (Exception e) {
		}
		try {
			// Same pattern for released panic entries and releasedPanicDialog, with message 81.
			if (MainActivity.panicReleasedDialogEntities != null && MainActivity.panicReleasedDialogEntities.size() > 0) {
				if (MainActivity.handler != null
						&& (MainActivity.releasedPanicDialog == null || !MainActivity.releasedPanicDialog.isShowing()
						|| MainActivity.releasedPanicDialogBuilder.isOnStop())) {
					MainActivity.handler.sendEmptyMessageDelayed(81, 500);
				} else if (MainActivity.handler != null && MainActivity.releasedPanicDialog != null
						&& MainActivity.releasedPanicDialog.isShowing()) {
					View v = MainActivity.releasedPanicDialog.getWindow().getDecorView();
					v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
							View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
					int height = v.getMeasuredHeight();
					int width = v.getMeasuredWidth();
					MyLog.write("lujingang", "dialog.width=" + width + "dialog.height=" + height);
					if (width == 0 || height == 0) {
						MainActivity.handler.sendEmptyMessageDelayed(81, 500);
					}
				}
			}
		} catch (Exception e) {
		}
		try {
			// Same pattern for panic entries and panicDialog, with message 48.
			if (MainActivity.panicDialogEntities != null && MainActivity.panicDialogEntities.size() > 0) {
				if (MainActivity.handler != null && (MainActivity.panicDialog == null
						|| !MainActivity.panicDialog.isShowing() || MainActivity.panicDialogBuilder.isOnStop())) {
					MainActivity.handler.sendEmptyMessageDelayed(48, 500);
				} else if (MainActivity.handler != null && MainActivity.panicDialog != null
						&& MainActivity.panicDialog.isShowing()) {
					View v = MainActivity.panicDialog.getWindow().getDecorView();
					v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
							View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
					int height = v.getMeasuredHeight();
					int width = v.getMeasuredWidth();
					MyLog.write("lujingang", "dialog.width=" + width + "dialog.height=" + height);
					if (width == 0 || height == 0) {
						MainActivity.handler.sendEmptyMessageDelayed(48, 500);
					}
				}
			}
		} catch (Exception e) {
		}
		try {
			// Unlike the checks above, message 3 is sent at once, with no delay and no size check,
			// and only while JNIMsgProxy.isKickOff is set.
			if (JNIMsgProxy.isKickOff && MsgHandler.jniHandler != null
					&& (MsgHandler.kickOffDialog == null || !MsgHandler.kickOffDialog.isShowing() || MsgHandler.kickOffDialog.isOnStop())) {
				MsgHandler.jniHandler.sendEmptyMessage(3);
			}
		} catch (Exception e) {
		}

	}

	@Override
	protected void onStop() {
		// Set before super.onStop so the flag already reads stopped during the rest of the stop
		// sequence.
		isActivityOnStop = true;
		super.onStop();
	}

}
