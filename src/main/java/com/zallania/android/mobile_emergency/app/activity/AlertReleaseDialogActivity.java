/*
 * Shows released emergencies from BackGroundService.releasedEmergencies one at a time in a
 * non-cancelable dialog on top of a fully transparent activity. The list is read as a stack: the
 * last entry is shown, and the dialog's button removes it and shows the one below, finishing once
 * the list is empty. Other code can push a refresh through the static handler with message 1,
 * which redisplays the current last entry. The activity also hands its SurfaceView holder to
 * NoticeGroupsActivity, may restart the flashlight timer task when the surface appears, and clears
 * BackGroundService.isStartAlertDialog when it goes away.
 */
package com.zallania.android.mobile_emergency.app.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.ReadContactXmlByPull;
import com.zallania.android.mobile_emergency.app.entity.Emergency;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.noticegroup.RecordVideoActivity;
import com.zallania.jalsatec.activity.noticegroup.TakePicActivity;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.handler.task.MsgManager;
import com.zallania.jalsatec.handler.task.MsgUtil;
import com.zallania.jalsatec.service.BackGroundService;
import com.zallania.jalsatec.service.VibrateService;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.log.MyLog;

import java.util.Calendar;
import java.util.Formatter;
import java.util.Locale;

public class AlertReleaseDialogActivity extends BaseActivity {

    TextView srcTextView, typeTextView, timeTextView, infoTextView;

    Emergency emergency;

    AlertDialog alertDialog;

    /**
     * Public and static so code outside this class can send it message 1; it is set to null on the
     * back press, on a touch of the backdrop and on several of the finish paths.
     */
    public static Handler handler;
    SurfaceView surfaceview;

    LinearLayout lay_alpha;

    public SurfaceHolder surfaceHolder;

    @Override
    public void onBackPressed() {
        MyLog.write("rlee", "AlertDialogActivity onBackPressed");
        BackGroundService.isStartAlertDialog = false;
        handler = null;
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyLog.write("rlee", "AlertDialogActivity onCreate");

        // Registers this activity as the current context; onResume does the same each time it
        // comes back to the front.
        Constants.mContext = this;

        final Window window = getWindow();
        //要让窗口透明只要设置alpha值，1是全部显示，0是全透明
        WindowManager.LayoutParams wl = window.getAttributes();
        // Alpha 0 makes the activity's own window invisible, so only the dialog, which has its own
        // window, is seen.
        wl.alpha = 0.0f;
        window.setAttributes(wl);
        setTheme(R.style.Transparent);
        setContentView(R.layout.my_system_dialog);

        initVarilad();

        surfaceview = (SurfaceView) findViewById(R.id.surfaceview);
        surfaceHolder = surfaceview.getHolder();
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                NoticeGroupsActivity.isSurfaceHolderCreate = false;
                Log.i("rlee", "surfaceDestroyed");
            }

            @Override
            public void surfaceCreated(final SurfaceHolder surfaceHolder) {
                Log.i("rlee", "surfaceCreated");
                // Publishes the live holder so NoticeGroupsActivity code can use this surface;
                // surfaceDestroyed clears the created flag again.
                NoticeGroupsActivity.surfaceHolder = surfaceHolder;
                NoticeGroupsActivity.isSurfaceHolderCreate = true;
                // Only when the vibrate service is running and sound_flash_type is 1: unless the
                // current context is the picture or video capture activity, the flashlight timer
                // task is stopped and started again, and NoticeGroupsActivity's handler, if
                // present, receives message 13.
                if (VibrateService.isVibrateServiceRunning && Constants.sound_flash_type == 1) {

                    if (Constants.mContext != null && (Constants.mContext instanceof TakePicActivity || Constants.mContext instanceof RecordVideoActivity)) {
                        if (Constants.mContext == null) {
                            MsgManager.stopTimerTaskMsg(MsgUtil.start_flashlight);
                            MsgManager.startTimerTaskMsg(MsgUtil.start_flashlight);
                            if (NoticeGroupsActivity.handler != null) {
                                NoticeGroupsActivity.handler.sendEmptyMessage(13);
                            }
                        }

                    } else {
                        MsgManager.stopTimerTaskMsg(MsgUtil.start_flashlight);
                        MsgManager.startTimerTaskMsg(MsgUtil.start_flashlight);
                        if (NoticeGroupsActivity.handler != null) {
                            NoticeGroupsActivity.handler.sendEmptyMessage(13);
                        }
                    }
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                Log.i("rlee", "surfaceChanged");
            }
        });
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        lay_alpha = (LinearLayout) findViewById(R.id.lay_alpha);
        // Any touch on this layer finishes the activity; returning false leaves the event
        // unconsumed.
        lay_alpha.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                handler = null;

                finish();
                return false;
            }

        });
    }

    @Override
    protected void onDestroy() {
        MyLog.write("rlee", "AlertDialogActivity onDestroy");
        BackGroundService.isStartAlertDialog = false;
        // Dismissing here, before the activity is destroyed, keeps the dialog's window from
        // outliving it.
        if (alertDialog != null && alertDialog.isShowing())
            alertDialog.dismiss();
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        MyLog.write("rlee", "AlertDialogActivity onStop");
        super.onStop();
    }

    @Override
    protected void onResume() {
        MyLog.write("rlee", "AlertDialogActivity onResume");
        // Nothing is left to show, so the activity finishes, though the rest of onResume still
        // runs.
        if (BackGroundService.releasedEmergencies.size() == 0) {
            handler = null;
            finish();
        }
        Constants.mContext = this;
        super.onResume();

        if (!Constants.isActive)
            finish();

        // Resets the background unread count and sends message 5 to the main handler.
        if (MsgHandler.mainHandler != null) {
            Message msg = new Message();
            Constants.backgroundUnReadCount = 0;
            msg.what = 5;
            MsgHandler.mainHandler.sendMessage(msg);
        }

    }

    public void initVarilad() {

        // The handler is created before the early return below, so it exists even when the
        // activity finishes at once; srcTextView is then still null and message 1 is ignored.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Redisplays the latest entry; on an empty list get(size - 1) throws, which lands
                // in the catch and finishes.
                if (msg.what == 1) {
                    if (srcTextView != null) {
                        try {
                            emergency = BackGroundService.releasedEmergencies.get(BackGroundService.releasedEmergencies.size() - 1);
                            if (emergency != null)
                                updateView(emergency);
                            else {
                                handler = null;
                                finish();
                            }
                        } catch (Exception e) {
                            handler = null;
                            finish();
                        }
                    }
                }
                super.handleMessage(msg);
            }
        };

        // An empty list is treated like a null entry, since on an empty list get(size -
        // 1) throws.
        emergency = BackGroundService.releasedEmergencies.isEmpty() ? null : BackGroundService.releasedEmergencies.get(BackGroundService.releasedEmergencies.size() - 1);

        // With nothing to show, no dialog is built at all.
        if (emergency == null) {
            finish();
            return;
        }

        LayoutInflater myinflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View myview = myinflater.inflate(R.layout.my_alert_released_dialog, null);
        srcTextView = (TextView) myview.findViewById(R.id.emergency_item_src);
        typeTextView = (TextView) myview.findViewById(R.id.emergency_item_type);
        timeTextView = (TextView) myview.findViewById(R.id.emergency_item_time);
        infoTextView = (TextView) myview.findViewById(R.id.alert_info);

        LinearLayout action_lay = ((LinearLayout) myview.findViewById(R.id.action_lay));
        action_lay.setVisibility(View.GONE);


        // Source label: the trimmed account is looked up in the member map. An empty account shows
        // a fixed string, and an account with no mapped name or a blank one shows the account
        // itself; for example, account " 1001 " with no map entry displays 1001.
        String src = ReadContactXmlByPull.allMembersMapKetAccount.get(emergency.getAccount().trim());
        if (src != null)
            src = src.trim();
        if (emergency.getAccount().trim().equals(""))
            src = getString(R.string.emergency_str149);
        else if (src == null || src.trim().equals(""))
            src = emergency.getAccount().trim();

        srcTextView.setText(src);
        typeTextView.setText(emergency.getType().trim());
        timeTextView.setText(LastSmart(emergency.getTime()).trim());
        infoTextView.setText(emergency.getMsg());

        Button positive_btn = (Button) myview.findViewById(R.id.positive_btn);
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setView(myview);
        dialog.setTitle(R.string.emergency_str363);
        positive_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // drop the shown emergency and show the next one, or close when none are left
                if (BackGroundService.releasedEmergencies.size() > 0) {
                    // Example: with [A, B, C] the dialog shows C; one click removes C and shows B,
                    // and the click that removes A finishes the activity.
                    BackGroundService.releasedEmergencies.remove(BackGroundService.releasedEmergencies.size() - 1);
                    if (BackGroundService.releasedEmergencies.size() > 0) {
                        emergency = BackGroundService.releasedEmergencies.get(BackGroundService.releasedEmergencies.size() - 1);
                        if (emergency != null)
                            updateView(emergency);
                        else {
                            handler = null;
                            finish();
                        }
                    } else {
                        handler = null;
                        finish();
                    }
                }

            }
        });

        alertDialog = dialog.create();
        // Not cancelable, so the back key and outside taps do not dismiss it; entries leave only
        // through positive_btn.
        alertDialog.setCancelable(false);
        if (BackGroundService.releasedEmergencies.size() > 0)
            alertDialog.show();
        else {
            handler = null;
            finish();
        }

    }

    public void updateView(Emergency emergency) {
        // Same source-label rules as in initVarilad, applied to the new entry.
        String src = ReadContactXmlByPull.allMembersMapKetAccount.get(emergency.getAccount().trim());
        if (src != null)
            src = src.trim();
        if (emergency.getAccount().trim().equals(""))
            src = getString(R.string.emergency_str149);
        else if (src == null || src.trim().equals(""))
            src = emergency.getAccount().trim();

        srcTextView.setText(src);
        typeTextView.setText(emergency.getType().trim());
        timeTextView.setText(LastSmart(emergency.getTime()).trim());
        infoTextView.setText(emergency.getMsg());
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Takes a time in seconds, scales it by 1000 to milliseconds and formats it in the default
     * time zone as year-month-day, a comma, then 24-hour time, with a trailing space that callers
     * trim.
     */
    private static String LastSmart(long time) {
        final Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time * 1000);
        String mDateTime = new Formatter(Locale.CHINA).format("%1$tY-%1$tm-%1$td,%1$tT ", c).toString();
        return mDateTime;
    }
}
