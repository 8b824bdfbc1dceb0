/*
 * A base Activity that the app's screens extend. It pins the font scale at 1 and sets up screen
 * size, inflater, music volume keys and a notice dialog in onCreate. It also swallows a second tap
 * that lands within 300 ms of the last accepted one. On every resume it checks the pending-item
 * lists and dialogs held in static fields of MainActivity and MsgHandler. For any queue whose
 * dialog is missing, hidden, stopped or measures as zero-sized, it posts a message so the matching
 * handler shows it again. isActivityOnStop is false between onResume and onStop.
 */
package com.zallania.jalsatec.activity.main;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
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

/**
 * Subclasses inherit the resume-time dialog recovery, the tap throttling and the notice dialog
 * without extra calls, as long as they call through to super in onCreate, onResume and onStop.
 */
public class BaseActivity extends Activity {
    /**
     * Built once in onCreate from modifyBuilder. It is created but never shown here, so subclasses
     * show it through getModifyDialog.
     */
    protected MyMessageDialog modifyDialog;
    protected MyMessageDialog.Builder modifyBuilder;
    protected LayoutInflater inflater;
    /**
     * Pixel size of the default display taken once in onCreate; nothing shown here refreshes it
     * after a rotation.
     */
    protected int mScreenWidth;
    protected int mScreenHeight;

    /**
     * Starts at 0, so the first tap's difference is the whole current timestamp and is never
     * treated as fast.
     */
    private long lastClickTime = 0;
    /**
     * True until the first onResume and set back to true in onStop; package-private, so other
     * classes in this package can read it.
     */
    boolean isActivityOnStop = true;
    @Override
    public Resources getResources() {
        // Each call writes a Configuration with fontScale 1 into the shared Resources before
        // returning it, so the system font-size setting does not scale this app's text.
        Resources res = super.getResources();
        Configuration config=new Configuration();
        config.fontScale=1;//1 设置正常字体大小的倍数
        res.updateConfiguration(config,res.getDisplayMetrics());
        return res;
    }
    /**
     * Gets the current launcher package name from BadgeUtil and returns true only when it exactly
     * matches one of the fixed names below.
     */
    public boolean isMIUI(){
        String current = BadgeUtil.getLauncherName(getApplicationContext());
        List<String> xiaomiLaunchers = Arrays.asList(
                "com.miui.miuilite",
                "com.miui.home",
                "com.miui.miuihome",
                "com.miui.miuihome2",
                "com.miui.mihome",
                "com.miui.mihome2"
        );
        // TextUtils.isEmpty covers both null and "", so an unknown launcher gives false rather
        // than an exception.
        if (!TextUtils.isEmpty(current) && xiaomiLaunchers.contains(current)) {
            return true;
        }
        return false;
    }
    @Override
    protected void onResume() {
        Log.i("tracelog","BaseActivity onResume1");
        isActivityOnStop = false;
        super.onResume();
        try {
            // Cancels heads-up notifications only when all three hold: API level below 21, a
            // launcher not in the isMIUI list, and the screen not both locked and off according to
            // the Constants flags. Any exception is dropped so the checks below still run.
            if(Build.VERSION.SDK_INT < 21 && !isMIUI() && !(Constants.isScreenLocaked && !Constants.isScreenOn)) {
                HeadsUpManager.getInstant(getApplication()).cancelAll();
            }
        } catch (Exception e){

        }
        // Each queue gets its own try block, so a failure in one cannot skip the later ones. If
        // the queue holds items and its dialog is null, not showing, or its builder reports
        // isOnStop, message 94 is posted 500 ms later. For example, with one queued message and
        // checkInDialog null, 94 is sent.
        try {
            if(MainActivity.checkInDialogMessages!=null&& MainActivity.checkInDialogMessages.size()>0) {
                if (MainActivity.handler != null && (MainActivity.checkInDialog == null || !MainActivity.checkInDialog.isShowing() || MainActivity.checkInDialogBuilder.isOnStop())) {
                    MainActivity.handler.sendEmptyMessageDelayed(94, 500);
                } else if(MainActivity.handler != null && (MainActivity.checkInDialog != null && MainActivity.checkInDialog.isShowing())){
                    // The dialog claims to be showing, so its decor view is measured with
                    // UNSPECIFIED specs to get its natural size. A zero width or height is treated
                    // as not really on screen, and the same message is posted again.
                    View decorView = MainActivity.checkInDialog.getWindow().getDecorView();
                    decorView
                            .measure(View.MeasureSpec.makeMeasureSpec(0,
                                            View.MeasureSpec.UNSPECIFIED),
                                    View.MeasureSpec.makeMeasureSpec(0,
                                            View.MeasureSpec.UNSPECIFIED));
                    int height = decorView.getMeasuredHeight();
                    int width = decorView.getMeasuredWidth();
                    MyLog.write("tracelog", "dialog.width=" + width + "dialog.height=" + height);
                    if(width==0||height ==0){
                        MainActivity.handler.sendEmptyMessageDelayed(94, 500);
                    }
                }
            }
        }catch (Exception ex){

        }
        try {
            // Same pattern for the close-dialog queue, myCheckInCloseDialog and message 95.
            if(MainActivity.checkInCloseDialogMessages!=null&& MainActivity.checkInCloseDialogMessages.size()>0) {
                if (MainActivity.handler != null && (MainActivity.myCheckInCloseDialog == null || !MainActivity.myCheckInCloseDialog.isShowing() || MainActivity.myCheckInCloseDialogBuilder.isOnStop())) {
                    MainActivity.handler.sendEmptyMessageDelayed(95, 500);
                } else if(MainActivity.handler != null && (MainActivity.myCheckInCloseDialog != null && MainActivity.myCheckInCloseDialog.isShowing())){
                    View decorView = MainActivity.myCheckInCloseDialog.getWindow().getDecorView();
                    decorView
                            .measure(View.MeasureSpec.makeMeasureSpec(0,
                                            View.MeasureSpec.UNSPECIFIED),
                                    View.MeasureSpec.makeMeasureSpec(0,
                                            View.MeasureSpec.UNSPECIFIED));
                    int height = decorView.getMeasuredHeight();
                    int width = decorView.getMeasuredWidth();
                    MyLog.write("tracelog", "dialog.width=" + width + "dialog.height=" + height);
                    if(width==0||height ==0){
                        MainActivity.handler.sendEmptyMessageDelayed(95, 500);
                    }
                }
            }
        }catch (Exception ex){

        }
        try {
            // Same pattern for the released-alert queue, releasedAlertDialog and message 82.
            if (MainActivity.alertReleasedDialogEntities != null && MainActivity.alertReleasedDialogEntities.size() > 0) {
                if (MainActivity.handler != null && (MainActivity.releasedAlertDialog == null || !MainActivity.releasedAlertDialog.isShowing() || MainActivity.releasedAlertDialogBuilder.isOnStop())) {
                    MainActivity.handler.sendEmptyMessageDelayed(82, 500);
                } else if(MainActivity.handler != null && (MainActivity.releasedAlertDialog != null && MainActivity.releasedAlertDialog.isShowing())){
                    View decorView = MainActivity.releasedAlertDialog.getWindow().getDecorView();
                    decorView
                            .measure(View.MeasureSpec.makeMeasureSpec(0,
                                            View.MeasureSpec.UNSPECIFIED),
                                    View.MeasureSpec.makeMeasureSpec(0,
                                            View.MeasureSpec.UNSPECIFIED));
                    int height = decorView.getMeasuredHeight();
                    int width = decorView.getMeasuredWidth();
                    MyLog.write("tracelog", "dialog.width=" + width + "dialog.height=" + height);
                    if(width==0||height ==0){
                        MainActivity.handler.sendEmptyMessageDelayed(82, 500);
                    }
                }
            }
        }catch (Exception ex){

        }
        try {
            // Same pattern for the alert queue, alertDialog and message 1.
            if (MainActivity.alertDialogEntities != null && MainActivity.alertDialogEntities.size() > 0) {
                if (MainActivity.handler != null && (MainActivity.alertDialog == null || !MainActivity.alertDialog.isShowing() || MainActivity.alertDialogBuilder.isOnStop())) {
                    MainActivity.handler.sendEmptyMessageDelayed(1, 500);
                } else if(MainActivity.handler != null && (MainActivity.alertDialog != null && MainActivity.alertDialog.isShowing())){
                    View decorView = MainActivity.alertDialog.getWindow().getDecorView();
                    decorView
                            .measure(View.MeasureSpec.makeMeasureSpec(0,
                                            View.MeasureSpec.UNSPECIFIED),
                                    View.MeasureSpec.makeMeasureSpec(0,
                                            View.MeasureSpec.UNSPECIFIED));
                    int height = decorView.getMeasuredHeight();
                    int width = decorView.getMeasuredWidth();
                    MyLog.write("tracelog", "dialog.width=" + width + "dialog.height=" + height);
                    if(width==0||height ==0){
                        MainActivity.handler.sendEmptyMessageDelayed(1, 500);
                    }
                }
            }
        }catch (Exception ex){

        }
        try {
            // Same pattern for revEmergencyList, organizationAlertDialog and message 68.
            if (MainActivity.revEmergencyList != null && MainActivity.revEmergencyList.size() > 0) {
                if (MainActivity.handler != null && (MainActivity.organizationAlertDialog == null || !MainActivity.organizationAlertDialog.isShowing() || MainActivity.organizationAlertBuilder.isOnStop())) {
                    MainActivity.handler.sendEmptyMessageDelayed(68, 500);
                } else if(MainActivity.handler != null && (MainActivity.organizationAlertDialog != null && MainActivity.organizationAlertDialog.isShowing())){
                    View decorView = MainActivity.organizationAlertDialog.getWindow().getDecorView();
                    decorView
                            .measure(View.MeasureSpec.makeMeasureSpec(0,
                                            View.MeasureSpec.UNSPECIFIED),
                                    View.MeasureSpec.makeMeasureSpec(0,
                                            View.MeasureSpec.UNSPECIFIED));
                    int height = decorView.getMeasuredHeight();
                    int width = decorView.getMeasuredWidth();
                    MyLog.write("tracelog", "dialog.width=" + width + "dialog.height=" + height);
                    if(width==0||height ==0){
                        MainActivity.handler.sendEmptyMessageDelayed(68, 500);
                    }
                }
            }
        }catch (Exception ex){

        }
        try {
            // Same pattern for the released-panic queue, releasedPanicDialog and message 81.
            if (MainActivity.panicReleasedDialogEntities != null && MainActivity.panicReleasedDialogEntities.size() > 0) {
                if (MainActivity.handler != null && (MainActivity.releasedPanicDialog == null || !MainActivity.releasedPanicDialog.isShowing() || MainActivity.releasedPanicDialogBuilder.isOnStop())) {
                    MainActivity.handler.sendEmptyMessageDelayed(81, 500);
                } else if(MainActivity.handler != null && (MainActivity.releasedPanicDialog != null && MainActivity.releasedPanicDialog.isShowing())){
                    View decorView = MainActivity.releasedPanicDialog.getWindow().getDecorView();
                    decorView
                            .measure(View.MeasureSpec.makeMeasureSpec(0,
                                            View.MeasureSpec.UNSPECIFIED),
                                    View.MeasureSpec.makeMeasureSpec(0,
                                            View.MeasureSpec.UNSPECIFIED));
                    int height = decorView.getMeasuredHeight();
                    int width = decorView.getMeasuredWidth();
                    MyLog.write("tracelog", "dialog.width=" + width + "dialog.height=" + height);
                    if(width==0||height ==0){
                        MainActivity.handler.sendEmptyMessageDelayed(81, 500);
                    }
                }
            }
        }catch (Exception ex){

        }
        try {
            // Same pattern for the panic queue, panicDialog and message 48.
            if (MainActivity.panicDialogEntities != null && MainActivity.panicDialogEntities.size() > 0) {
                if (MainActivity.handler != null && (MainActivity.panicDialog == null || !MainActivity.panicDialog.isShowing() || MainActivity.panicDialogBuilder.isOnStop())) {
                    MainActivity.handler.sendEmptyMessageDelayed(48, 500);
                } else if(MainActivity.handler != null && (MainActivity.panicDialog != null && MainActivity.panicDialog.isShowing())){
                    View decorView = MainActivity.panicDialog.getWindow().getDecorView();
                    decorView
                            .measure(View.MeasureSpec.makeMeasureSpec(0,
                                            View.MeasureSpec.UNSPECIFIED),
                                    View.MeasureSpec.makeMeasureSpec(0,
                                            View.MeasureSpec.UNSPECIFIED));
                    int height = decorView.getMeasuredHeight();
                    int width = decorView.getMeasuredWidth();
                    MyLog.write("tracelog", "dialog.width=" + width + "dialog.height=" + height);
                    if(width==0||height ==0){
                        MainActivity.handler.sendEmptyMessageDelayed(48, 500);
                    }
                }
            }
        }catch (Exception ex){

        }

        // When the isKickOff flag is set and the kick-off dialog is absent, hidden or stopped,
        // message 3 is sent to the JNI handler right away rather than after a delay. Here isOnStop
        // is called on the dialog itself, not on a builder, and there is no size check.
        try {
            if (JNIMsgProxy.isKickOff) {
                if (MsgHandler.jniHandler != null && (MsgHandler.kickOffDialog == null || !MsgHandler.kickOffDialog.isShowing() || MsgHandler.kickOffDialog.isOnStop())) {
                    MsgHandler.jniHandler.sendEmptyMessage(3);
                }
            }
        }catch (Exception ex){

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The keep-screen-on flag is set only when Constants.isChromeBook is true.
        if (Constants.isChromeBook) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Reads the default display's metrics once at creation to fill mScreenWidth and
        // mScreenHeight.
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        mScreenWidth = metric.widthPixels;
        mScreenHeight = metric.heightPixels;

        inflater = LayoutInflater.from(this);

        // While this activity is in front, the hardware volume keys adjust the music stream
        // instead of the ringer.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        modifyBuilder = new MyMessageDialog.Builder(BaseActivity.this);
        // OK dismisses the dialog, opens MainActivity and finishes this activity, so the user
        // returns to the main screen rather than staying here.
        modifyBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setClass(BaseActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
        // Hiding the negative button leaves OK as the only button, and setCancelable(false) below
        // stops the back key from dismissing it. Together they force the user through the OK path.
        modifyBuilder.setNegtiveInVisiable(true);
        modifyBuilder.setCommentStr(R.string.notice_str137);
        modifyBuilder.setTitle(R.string.dialog_title);
        modifyDialog = modifyBuilder.create();
        modifyDialog.setCancelable(false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked. Returning true consumes the down event, so no view receives
        // the start of that gesture and the tap is dropped.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            //判断是否快速点击
            if (isFastDoubleClick()) {
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 判断是否快速点击
     */
    public boolean isFastDoubleClick() {
        // A difference from 0 to 300 ms counts as fast and leaves lastClickTime unchanged. For
        // example, with the last accepted tap at 1000, a tap at 1250 gives 250 and is blocked. A
        // tap at 1400 gives 400, is accepted and becomes the new lastClickTime. A negative
        // difference, from a clock set backwards, is accepted and resets the timestamp.
        long currentTime = System.currentTimeMillis(); //获取当前时间戳
        long timeD = currentTime - lastClickTime;
        if (0 <= timeD && timeD <= 300) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }

    /**
     * 隐藏键盘
     */
    public void hideSoftInputView()
    {
        // Does nothing when no view has focus, since there is no window token to pass.
        // HIDE_NOT_ALWAYS leaves the keyboard up if it was shown with SHOW_FORCED.
        InputMethodManager manager =
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
        if (getCurrentFocus() != null)
        {
            manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Short toast built from a string resource id.
     */
    public void showAlertMessage(int resId)
    {
        Toast toast = Toast.makeText(BaseActivity.this,
                resId, (Toast.LENGTH_SHORT));
        toast.show();
    }

    /**
     * Short toast with a literal message.
     */
    public void showAlertMessage(String strMsg)
    {
        Toast toast =
                Toast.makeText(BaseActivity.this, strMsg, (Toast.LENGTH_SHORT));
        toast.show();
    }

    /**
     * Returns the dialog built in onCreate; it is null if called before onCreate has run.
     */
    public MyMessageDialog getModifyDialog()
    {
        return modifyDialog;
    }

    /**
     * Exposes the builder so subclasses can read or change its settings; changes apply only to
     * dialogs created from it afterwards.
     */
    public MyMessageDialog.Builder getModifyBuilder()
    {
        return modifyBuilder;
    }

    @Override
    protected void onStop() {
        // The flag is set before super.onStop.
        isActivityOnStop = true;
        super.onStop();
    }

}
