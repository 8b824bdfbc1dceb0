/*
 * Base activity for fragment screens that fixes the font scale at 1.0 and records the screen size
 * and an inflater when it is created. It also builds a non-cancelable dialog whose OK button
 * reopens MainActivity and closes this screen. On each resume it checks several pending-message
 * queues held as static fields on MainActivity. For each non-empty queue it posts a delayed
 * message to MainActivity.handler if the matching dialog is missing, hidden, reports isOnStop, or
 * measures zero in width or height. It also clears heads-up notifications on older API levels and
 * re-sends a kick-off message to MsgHandler.jniHandler. Subclasses inherit helpers for toasts,
 * hiding the keyboard and filtering fast double clicks.
 */
package com.zallania.jalsatec.activity.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import badger.BadgeUtil;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.headsup.HeadsUpManager;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.log.MyLog;
import com.zallania.support.JNIMsgProxy;

import java.util.Arrays;
import java.util.List;

public class BaseFragmentActivity extends FragmentActivity {
    protected int mScreenWidth;
    protected int mScreenHeight;
    private long lastClickTime = 0;
    protected LayoutInflater inflater;
    /**
     * Starts true, so the activity counts as stopped until its first onResume; onResume sets it to
     * false and onStop sets it back to true.
     */
    boolean isActivityOnStop = true;

    protected MyMessageDialog modifyDialog;
    protected MyMessageDialog.Builder modifyBuilder;

    @Override
    public Resources getResources() {
        // Runs on every resource lookup, not once. Each call applies a fresh Configuration with
        // fontScale 1.0 to the shared Resources, so text sizes ignore the system font-size
        // setting.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.fontScale = 1.0f; //1 设置正常字体大小的倍数
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen is kept awake only when Constants.isChromeBook is set.
        if (Constants.isChromeBook) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // The size is read only here, so mScreenWidth and mScreenHeight keep the values from
        // creation until the activity is recreated.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;  //宽
        mScreenHeight = dm.heightPixels; //高
        inflater = LayoutInflater.from(this);
        // Makes the hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // The dialog is built once per activity and is only handed out through the getters; this
        // class never shows it. OK dismisses it, starts MainActivity and finishes this activity.
        modifyBuilder = new MyMessageDialog.Builder(this);
        modifyBuilder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent();
                        intent.setClass(BaseFragmentActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
        );
        modifyBuilder.setNegtiveInVisiable(true);
        modifyBuilder.setCommentStr(R.string.notice_str137);
        modifyBuilder.setTitle(R.string.dialog_title);
        modifyDialog = modifyBuilder.create();
        // Because the dialog is not cancelable, the back key cannot close it, and OK is the only
        // way out.
        modifyDialog.setCancelable(false);


    }


    // 判断是否快速点击
    public boolean isFastDoubleClick() {
        // For example, a click at 1000 ms stores 1000 and returns false. A click at 1250 ms gives
        // 250 ≤ 300, so it returns true and keeps 1000 as the reference. A click at 1400 ms gives
        // 400, so it returns false and stores 1400. A negative gap, from the clock going back,
        // counts as a normal click.
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0L <= timeD && timeD <= 300L) {
            return true;
        } else {
            lastClickTime = time;
            return false;
        }
    }



    /**
     * 隐藏软键盘
     */
    public void hideSoftInputView() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // If no view has focus there is no window token to use, so nothing is hidden.
        if (getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 用来显示消息
     *
     * @param resId
     */
    public void showAlertMessage(int resId) {

        Toast toast = Toast.makeText(this, resId, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * 用来显示消息
     *
     * @param internalStr
     */
    public void showAlertMessage(String internalStr) {
        Toast toast = Toast.makeText(this, internalStr, Toast.LENGTH_SHORT);
        toast.show();
    }

    public MyMessageDialog getModifyDialog() {
        return modifyDialog;
    }

    public MyMessageDialog.Builder getModifyBuilder() {
        return modifyBuilder;
    }

    public boolean isMIUI() {
        BadgeUtil badgeUtil=new BadgeUtil();
        // Only an exact, non-empty match of the default launcher's package name against the list
        // returns true; a null or empty name gives false.
        String defaultLauncherPackageName = badgeUtil.getLauncherName(getApplicationContext());
        List<String> DEFAULT_MIUI_LAUNCHERS = Arrays.asList(
                "com.miui.miuilite",
                "com.miui.home",
                "com.miui.miuihome",
                "com.miui.miuihome2",
                "com.miui.mihome",
                "com.miui.mihome2");

        if (!TextUtils.isEmpty(defaultLauncherPackageName) && DEFAULT_MIUI_LAUNCHERS.contains(defaultLauncherPackageName)) {
            return true;
        }
        return false;
    }

    @Override
    protected void onStop() {
        isActivityOnStop = true;
        super.onStop();
    }

    @Override
    protected void onResume() {
        // The queue checks below each sit in their own try block, so an exception in one check is
        // swallowed and the remaining checks still run.
        Log.i("devuser", "BaseActivity onResume1");
        isActivityOnStop = false;
        super.onResume();
        try {
            // Below API 21, pending heads-up notifications are cancelled unless the launcher is
            // MIUI. They are cancelled only when the screen is not locked or is on.
            if(android.os.Build.VERSION.SDK_INT<21) {
                if (isMIUI()){  //miui
                }else  if ((!Constants.isScreenLocaked || Constants.isScreenOn)){
                    HeadsUpManager.getInstant(getApplication()).cancelAll();
                }
            }
        } catch (Exception e) {
        }

        try {
            //提示框
            if (MainActivity.checkInDialogMessages != null && MainActivity.checkInDialogMessages.size() > 0) {
                if (MainActivity.handler != null && (MainActivity.checkInDialog == null || !MainActivity.checkInDialog.isShowing()||MainActivity.checkInDialogBuilder.isOnStop())) {
                    MainActivity.handler.sendEmptyMessageDelayed(94, 500);
                }else if(MainActivity.handler != null && MainActivity.checkInDialog != null && MainActivity.checkInDialog.isShowing()){
                    // A dialog that reports it is showing is measured with unspecified specs. A
                    // zero width or height is handled as though it were not on screen, and message
                    // 94 is posted again.
                    View view = MainActivity.checkInDialog.getWindow().getDecorView();
                    int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                    int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                    //测量view的大小
                    view.measure(widthSpec, heightSpec);
                    int height = view.getMeasuredHeight();
                    int width = view.getMeasuredWidth();
                    MyLog.write("devuser", "dialog.width=" + width + "dialog.height=" + height);
                    if(width==0||height==0){
                        MainActivity.handler.sendEmptyMessageDelayed(94, 500);
                    }
                }
            }
        } catch (Exception e) {
        }

        try {
            //提示框
            if (MainActivity.checkInCloseDialogMessages != null && MainActivity.checkInCloseDialogMessages.size() > 0) {
                if (MainActivity.handler != null && (MainActivity.myCheckInCloseDialog == null || !MainActivity.myCheckInCloseDialog.isShowing()||MainActivity.myCheckInCloseDialogBuilder.isOnStop())) {
                    MainActivity.handler.sendEmptyMessageDelayed(95, 500);
                }else if(MainActivity.handler != null && MainActivity.myCheckInCloseDialog != null && MainActivity.myCheckInCloseDialog.isShowing()){
                    // A showing close dialog that measures zero in either dimension gets message
                    // 95 posted again.
                    View view = MainActivity.myCheckInCloseDialog.getWindow().getDecorView();
                    int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                    int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                    //测量view的大小
                    view.measure(widthSpec, heightSpec);
                    int height = view.getMeasuredHeight();
                    int width = view.getMeasuredWidth();
                    MyLog.write("devuser", "dialog.width=" + width + "dialog.height=" + height);
                    if(width==0||height==0){
                        MainActivity.handler.sendEmptyMessageDelayed(95, 500);
                    }
                }
            }
        } catch (Exception e) {
        }


        try {
            //提示框
            if (MainActivity.alertReleasedDialogEntities != null && MainActivity.alertReleasedDialogEntities.size() > 0) {
                if (MainActivity.handler != null && (MainActivity.releasedAlertDialog == null || !MainActivity.releasedAlertDialog.isShowing()||MainActivity.releasedAlertDialogBuilder.isOnStop())) {
                    MainActivity.handler.sendEmptyMessageDelayed(82, 500);
                }else if(MainActivity.handler != null && MainActivity.releasedAlertDialog != null && MainActivity.releasedAlertDialog.isShowing()){
                    View view = MainActivity.releasedAlertDialog.getWindow().getDecorView();
                    int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                    int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                    //测量view的大小
                    view.measure(widthSpec, heightSpec);
                    int height = view.getMeasuredHeight();
                    int width = view.getMeasuredWidth();
                    MyLog.write("devuser", "dialog.width=" + width + "dialog.height=" + height);
                    if(width==0||height==0){
                        MainActivity.handler.sendEmptyMessageDelayed(82, 500);
                    }
                }
            }
        } catch (Exception e) {
        }


        try {
            //提示框
            if (MainActivity.alertDialogEntities != null && MainActivity.alertDialogEntities.size() > 0) {
                if (MainActivity.handler != null && (MainActivity.alertDialog == null || !MainActivity.alertDialog.isShowing()||MainActivity.alertDialogBuilder.isOnStop())) {
                    MainActivity.handler.sendEmptyMessageDelayed(1, 500);
                }else if(MainActivity.handler != null && MainActivity.alertDialog != null && MainActivity.alertDialog.isShowing()){
                    View view = MainActivity.alertDialog.getWindow().getDecorView();
                    int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                    int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                    //测量view的大小
                    view.measure(widthSpec, heightSpec);
                    int height = view.getMeasuredHeight();
                    int width = view.getMeasuredWidth();
                    MyLog.write("devuser", "dialog.width=" + width + "dialog.height=" + height);
                    if(width==0||height==0){
                        MainActivity.handler.sendEmptyMessageDelayed(1, 500);
                    }
                }
            }
        } catch (Exception e) {
        }

        try {
            //提示框
            if (MainActivity.revEmergencyList != null && MainActivity.revEmergencyList.size() > 0) {
                if (MainActivity.handler != null && (MainActivity.organizationAlertDialog == null || !MainActivity.organizationAlertDialog.isShowing()||MainActivity.organizationAlertBuilder.isOnStop())) {
                    MainActivity.handler.sendEmptyMessageDelayed(68, 500);
                }else if(MainActivity.handler != null && MainActivity.organizationAlertDialog != null && MainActivity.organizationAlertDialog.isShowing()){
                    View view = MainActivity.organizationAlertDialog.getWindow().getDecorView();
                    int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                    int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                    //测量view的大小
                    view.measure(widthSpec, heightSpec);
                    int height = view.getMeasuredHeight();
                    int width = view.getMeasuredWidth();
                    MyLog.write("devuser", "dialog.width=" + width + "dialog.height=" + height);
                    if(width==0||height==0){
                        MainActivity.handler.sendEmptyMessageDelayed(68, 500);
                    }
                }
            }
        } catch (Exception e) {
        }
        try {
            //提示框
            if (MainActivity.panicReleasedDialogEntities != null && MainActivity.panicReleasedDialogEntities.size() > 0) {
                if (MainActivity.handler != null && (MainActivity.releasedPanicDialog == null || !MainActivity.releasedPanicDialog.isShowing()||MainActivity.releasedPanicDialogBuilder.isOnStop())) {
                    MainActivity.handler.sendEmptyMessageDelayed(81, 500);
                }else if(MainActivity.handler != null && MainActivity.releasedPanicDialog != null && MainActivity.releasedPanicDialog.isShowing()){
                    View view = MainActivity.releasedPanicDialog.getWindow().getDecorView();
                    int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                    int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                    //测量view的大小
                    view.measure(widthSpec, heightSpec);
                    int height = view.getMeasuredHeight();
                    int width = view.getMeasuredWidth();
                    MyLog.write("devuser", "dialog.width=" + width + "dialog.height=" + height);
                    if(width==0||height==0){
                        MainActivity.handler.sendEmptyMessageDelayed(81, 500);
                    }
                }
            }
        } catch (Exception e) {
        }

        try {
            //提示框
            if (MainActivity.panicDialogEntities != null && MainActivity.panicDialogEntities.size() > 0) {
                if (MainActivity.handler != null && (MainActivity.panicDialog == null || !MainActivity.panicDialog.isShowing()||MainActivity.panicDialogBuilder.isOnStop())) {
                    MainActivity.handler.sendEmptyMessageDelayed(48, 500);
                }else if(MainActivity.handler != null && MainActivity.panicDialog != null && MainActivity.panicDialog.isShowing()){
                    View view = MainActivity.panicDialog.getWindow().getDecorView();
                    int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                    int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                    //测量view的大小
                    view.measure(widthSpec, heightSpec);
                    int height = view.getMeasuredHeight();
                    int width = view.getMeasuredWidth();
                    MyLog.write("devuser", "dialog.width=" + width + "dialog.height=" + height);
                    if(width==0||height==0){
                        MainActivity.handler.sendEmptyMessageDelayed(48, 500);
                    }
                }
            }
        } catch (Exception e) {
        }

        try {
            // Unlike the checks above, message 3 is sent at once, with no delay. It goes out while
            // JNIMsgProxy.isKickOff is set and kickOffDialog is missing, hidden or reports
            // isOnStop.
            if (JNIMsgProxy.isKickOff&&MsgHandler.jniHandler != null&&(MsgHandler.kickOffDialog==null||!MsgHandler.kickOffDialog.isShowing()||MsgHandler.kickOffDialog.isOnStop())) {
                MsgHandler.jniHandler.sendEmptyMessage(3);
            }
        } catch (Exception e) {
        }
    }
}
