/*
 * Tab-host counterpart of BaseActivity, extending TabActivity, with the same font pinning,
 * launcher test and resume-time checks but no toast, progress-dialog or navigation helpers. On
 * resume it may cancel heads-up notices, then for each pending dialog queue in MainActivity it
 * sends that queue's message to MainActivity.handler after 500 ms when the dialog is missing,
 * hidden, stopped or measures zero. Last, it sends message 3 to MsgHandler.jniHandler when a
 * kick-off is flagged and its dialog is not on screen. isActivityOnStop tracks the span between
 * onResume and onStop.
 */
package com.zallania.android.mobile_emergency.app.activity.base;

import android.app.TabActivity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import badger.BadgeUtil;

import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.headsup.HeadsUpManager;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.log.MyLog;
import com.zallania.support.JNIMsgProxy;

import java.util.Arrays;
import java.util.List;

public class BaseTabActivity extends TabActivity {
	/**
	 * True until the first onResume; only onResume and onStop change it.
	 */
	public boolean isActivityOnStop = true;
    @Override
    public Resources getResources() {
        // Each call resets fontScale to 1 on the shared Resources, so tab content ignores the
        // user's font size setting.
        Resources resources =  super.getResources();
        Configuration configuration = new Configuration();
        configuration.fontScale = 1;//1 设置正常字体大小的倍数
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }
	public boolean isMIUI() {
        BadgeUtil badgeUtil = new BadgeUtil();
		// The launcher name from BadgeUtil may be null; it is mapped to "" below.
		String MIUI_LAUNCHER = badgeUtil.getLauncherName(getApplicationContext());
		final String MIUI = MIUI_LAUNCHER == null ? "" : MIUI_LAUNCHER;
		List<String> MIUI_LAUNCHER_LIST = Arrays.asList("com.miui.miuilite","com.miui.home", "com.miui.miuihome", "com.miui.miuihome2",
                "com.miui.mihome","com.miui.mihome2");
		// Needs an exact match against one of the six listed package names; an empty or unknown
		// name gives false.
		boolean isMIUI6 = (!TextUtils.isEmpty(MIUI)) && MIUI_LAUNCHER_LIST.contains(MIUI);
		return isMIUI6;
	}
	@Override
	protected void onResume() {
		Log.i("lujingang", "BaseTabActivity onResume1");
		// Cleared before the checks so anything they trigger sees the tab screen as active.
		isActivityOnStop = false;
		super.onResume();
		try {
			// Cancels heads-up notices only on devices below Lollipop with a non-MIUI launcher,
			// and skips it only when the screen is locked and also off.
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
			// When the check-in queue has items and checkInDialog is null, hidden or its builder
			// is stopped, message 94 is posted after 500 ms; an empty queue posts nothing.
			if (MainActivity.checkInDialogMessages != null && MainActivity.checkInDialogMessages.size() > 0) {
				if (MainActivity.handler != null && (MainActivity.checkInDialog == null
						|| !MainActivity.checkInDialog.isShowing() || MainActivity.checkInDialogBuilder.isOnStop())) {
					MainActivity.handler.sendEmptyMessageDelayed(94, 500);
				} else if (MainActivity.handler != null && MainActivity.checkInDialog != null
						&& MainActivity.checkInDialog.isShowing()) {
					// Measured with unconstrained specs to get the decor view's own wanted size,
					// independent of any parent.
					View v = MainActivity.checkInDialog.getWindow().getDecorView();
					v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
							View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
					int height = v.getMeasuredHeight();
					int width = v.getMeasuredWidth();
					MyLog.write("lujingang", "dialog.width=" + width + "dialog.height=" + height);
					// Zero width or zero height means the dialog is not truly on screen, so
					// message 94 is posted again.
					if (width == 0 || height == 0) {
						MainActivity.handler.sendEmptyMessageDelayed(94, 500);
					}
				}
			}
		} catch (Exception e) {
		}
		try {
			// Check-in close queue, checked against myCheckInCloseDialog and its builder, posting
			// message 95.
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
			// Released alert queue, checked against releasedAlertDialog, posting message 82.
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
			// Alert queue, checked against alertDialog, posting message 1.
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
			// revEmergencyList is tied to organizationAlertDialog and organizationAlertBuilder,
			// posting message 68.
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
			// Released panic queue, checked against releasedPanicDialog, posting message 81.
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
			// Panic queue, checked against panicDialog, posting message 48; an exception here is
			// caught and does not reach the kick-off check's block.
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
			// Message 3 goes out immediately rather than after 500 ms, and the kick-off dialog's
			// own isOnStop is read instead of a builder's.
			if (JNIMsgProxy.isKickOff && MsgHandler.jniHandler != null
					&& (MsgHandler.kickOffDialog == null || !MsgHandler.kickOffDialog.isShowing() || MsgHandler.kickOffDialog.isOnStop())) {
				MsgHandler.jniHandler.sendEmptyMessage(3);
			}
		} catch (Exception e) {
		}

	}

	@Override
	protected void onPause() {
		// Pausing changes nothing here, so a paused but still visible tab screen keeps
		// isActivityOnStop false until onStop.
		super.onPause();
	}
	@Override
	protected void onStop() {
		// Set ahead of super.onStop so the screen already reads as stopped while the framework
		// finishes stopping it.
		isActivityOnStop = true;
		super.onStop();
	}

}
