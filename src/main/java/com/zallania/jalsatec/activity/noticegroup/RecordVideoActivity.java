/*
 * Records a short video clip from the device camera into an MP4 file under a per-account,
 * per-group folder and hands the file path back to the calling activity as its result. Camera and
 * encoder work goes to a RecordMp4File instance that the surface callback builds once the preview
 * surface exists; touch and click listeners start and stop it. A static Handler receives timer
 * ticks, the 30-second limit and error signals and updates the screen on the main thread. The
 * static flag RecordMp4File.isRuning is the record state that the touch handler, the timer threads
 * and the lifecycle methods all test. A finished clip is either returned with RESULT_OK or
 * replaced by retakeVideo, which builds a fresh recorder for a new file.
 */
package com.zallania.jalsatec.activity.noticegroup;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.MyView.CircleProgressView;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.interf.RecordListener;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.support.Config;
import com.zallania.support.RecordMp4File;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RecordVideoActivity extends BaseActivity implements View.OnClickListener {

    private final String TAG = RecordVideoActivity.class.getSimpleName();

    ImageView iv_record_before;
    ImageView iv_video_icon, iv_switch, iv_preview, iv_switch_flash,iv_delete,iv_select;
    TextView tv_right, tv_left, tv_record_time,tv_record_info;
    SurfaceView surfaceView;
    RecordMp4File recordMp4File;
    RelativeLayout record_video_lay,bottom_record_lay;
    ImageView iv_recording;
    private long groupid;

    LinearLayout record_finished_lay;
    /**
     * isOnCreate tells surfaceCreated to build a new recorder and output file instead of
     * restarting the camera; initView and retakeVideo set it, and it is cleared once initCamera
     * has run. isPreView makes surfaceCreated do nothing at all.
     */
    boolean isTipFileRecord = false, isSurfaceCareate = false, isOnCreate = false, isPreView = false;
    /**
     * Stays empty until the first surfaceCreated builds it, so leaving before the surface exists
     * hands back an empty path.
     */
    String recordPath = "";
    /**
     * Whole seconds recorded: reset to 0 at each start and raised by one per tick of the timer
     * thread.
     */
    long lastTime = 0;
    /**
     * Flips on every flash tap, even when no recorder exists to apply it.
     */
    boolean isFlashOn = false;
    CircleProgressView process_view;
    byte[] lastFrameData = null;

    /**
     * Kept so that a second error can rewrite the text of the dialog already open instead of
     * stacking another one.
     */
    MyMessageDialog.Builder errorBuilder;
    MyMessageDialog errorDialog;

    /**
     * Cancels the screen. A running recording is stopped and dropped; otherwise only the camera is
     * released. The caller gets RESULT_CANCELED with an empty "path" extra. The OK button of both
     * error dialogs and tv_left outside retake mode also land here.
     */
    @Override
    public void onBackPressed() {
        Log.i("lujingang", "RecordMp4File.isRuning="+RecordMp4File.isRuning);
        if (RecordMp4File.isRuning) {
            if (recordMp4File != null) {
                recordMp4File.stopMediaRecorderVideo();// 当前正在录制直接stop
                recordMp4File = null;
            }
        } else {
            if (recordMp4File != null) {
                recordMp4File.releaseCamera();
            }
        }
        // Same reset as the send, tv_right and iv_select exits, done before finishing.
        ChatActivity.isNeedFinished = false;
        Intent intent = new Intent();
        intent.putExtra("path", "");
        setResult(RESULT_CANCELED, intent);
        finish();
    }



    /**
     * Order matters: initView must run first so the views exist, then initVarilad reads groupid
     * and creates the handler. The surface callback that uses groupid only fires once the surface
     * exists, after onCreate has returned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake for the whole recording session.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_record_video);
        // Message 3 checks this, so the timeout only acts while this activity is the current
        // context.
        Constants.mContext = this;
        isTipFileRecord = getIntent().getBooleanExtra("isTipFileRecord", false);
        //若摄像机没有关闭，关闭之
        try {
            // The camera held by BusinessMainActivity has its flash turned off and is released
            // here so RecordMp4File can open the device, since the Camera API allows one open
            // client at a time. The inner catch lets the release still run when reading or setting
            // parameters fails.
            if (BusinessMainActivity.mCamera != null) {
                try {
                    Camera.Parameters parameters = BusinessMainActivity.mCamera.getParameters();
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    BusinessMainActivity.mCamera.setParameters(parameters);
                } catch (Exception e) {

                }

                BusinessMainActivity.mCamera.release();
                BusinessMainActivity.mCamera = null;
                BusinessMainActivity.isFlashOn = false;
            }
        } catch (Exception e) {

        }
        initView();
        initVarilad();
        initListener();
    }

    @Override
    protected void onResume() {
        Constants.mContext = this;
        Constants.isStop = false;
        super.onResume();
        // Back from the background with no recording running and a surface already made, the
        // existing recorder's camera is started again.
        if (!RecordMp4File.isRuning) {
            if (isSurfaceCareate && recordMp4File != null) {
                recordMp4File.startCamera();
            }
        }
        // Closes at once when Constants.isActive is false.
        if(!Constants.isActive){
            finish();
        }
        // This 5 goes to MsgHandler.mainHandler, a different handler from this class's own (where
        // 5 opens the mic error dialog), after zeroing the background unread count.
        if (MsgHandler.mainHandler != null){
            Message message = new Message();
            Constants.backgroundUnReadCount = 0;
            message.what = 5;
            MsgHandler.mainHandler.sendMessage(message);
        }
    }

    @Override
    protected void onPause() {
        // Marks the app as stopped; onResume clears it again.
        Constants.isStop = true;
        super.onPause();
    }

    public void initView() {
        record_finished_lay = (LinearLayout) findViewById(R.id.record_finished_lay);
        iv_delete = (ImageView) findViewById(R.id.iv_delete);
        iv_select = (ImageView) findViewById(R.id.iv_select);
        bottom_record_lay = (RelativeLayout)findViewById(R.id.bottom_record_lay);
        // Set here so the first surfaceCreated builds the recorder and its file.
        isOnCreate = true;
        iv_recording = (ImageView) findViewById(R.id.iv_recording);
        process_view = (CircleProgressView) findViewById(R.id.process_view);
        iv_record_before = (ImageView) findViewById(R.id.iv_record_before);
        tv_record_info = (TextView) findViewById(R.id.tv_record_info);
        record_video_lay = (RelativeLayout) findViewById(R.id.record_video_lay);
        tv_left = (TextView) findViewById(R.id.tv_left);
        tv_right = (TextView) findViewById(R.id.tv_right);
        iv_video_icon = (ImageView) findViewById(R.id.iv_video_icon);
        iv_switch = (ImageView) findViewById(R.id.iv_switch);
        iv_switch.setVisibility(View.VISIBLE);
        iv_preview = (ImageView) findViewById(R.id.iv_preview);
        if (isTipFileRecord) {
            tv_right.setText(R.string.ok);
        }
        tv_right.setVisibility(View.GONE);
        tv_record_time = (TextView) findViewById(R.id.tv_time);
        iv_switch_flash = (ImageView) findViewById(R.id.iv_switch_flash);
        iv_switch_flash.setVisibility(View.VISIBLE);
        // On Chromebook the camera switch and flash buttons are hidden, so only the starting
        // camera is used.
        if (Constants.isChromeBook){
            iv_switch.setVisibility(View.INVISIBLE);
            iv_switch_flash.setVisibility(View.INVISIBLE);
        }
        surfaceView = (SurfaceView) findViewById(R.id.surfaceview);
        // Push-buffer type is what Camera preview needs on old Android versions; newer versions
        // ignore it.
        surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                int width = surfaceView.getWidth();
                int height = surfaceView.getHeight();
                int outputW = 320;
                int outputH = 240;
                int showW = width * outputW / outputH;
                int showH = height * outputH / outputW;
                // Lets onResume restart the camera only after a surface exists.
                isSurfaceCareate = true;
                if (isPreView) {

                } else {
                    if (isOnCreate) {

                        // The pattern gives a 17-digit name (4 year, 2 each for month, day, hour,
                        // minute and second, 3 for milliseconds), so two recordings in the same
                        // second still get different files.
                        Date date = new Date();
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
                        String filename = simpleDateFormat.format(date);
                        // The folder is made before the recorder is built, because the recorder
                        // writes straight into it.
                        File file = new File(FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/notice/" + groupid + "/recordVideo");
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        // The resulting path is
                        // <sd>/JalsaTec/<account>/notice/<groupid>/recordVideo/<17 digits>.mp4;
                        // groupid is 0 when the intent did not carry one.
                        recordPath = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/notice/" + groupid + "/recordVideo/" + filename + ".mp4";
                        // The listener's callbacks are empty, so errors or finish events reported
                        // through it change nothing on screen.
                        recordMp4File = new RecordMp4File(surfaceView.getHolder(), recordPath, new RecordListener() {
                            @Override
                            public void onRecordAudioError() {

                            }

                            @Override
                            public void onRecordVideoError() {

                            }

                            @Override
                            public void onRecordFinish() {

                            }
                        });
                        // Each new recorder starts on the back camera, whatever camera was in use
                        // before a retake.
                        RecordMp4File.curCameraId = Config.BackCameraId;
                        recordMp4File.initCamera();
                        Log.i(TAG, "initCamera finish");
                        isOnCreate = false;
                    } else {
                        // A surface made again after the first one reuses the existing recorder
                        // and only restarts its camera.
                        if (recordMp4File != null) {
                            if (isPreView) {

                            } else {
                                recordMp4File.restartCamera();
                            }
                        }
                    }
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {

            }
        });

        surfaceView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removes itself at once, so the body runs on the first layout pass only.
                surfaceView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int width = surfaceView.getWidth();
                int height = surfaceView.getHeight();
                int outputW = 320;
                int outputH = 240;
                int showW = width * outputW / outputH;
                int showH = height * outputH / outputW;
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                onBackPressed();
                break;
            case R.id.iv_switch:
                // The record button is hidden while switching; retakeVideo or handler message 1
                // show it again.
                record_video_lay.setVisibility(View.GONE);
                boolean isFrontCamera = false;
                if (recordMp4File != null) {
                    // A front camera id switches to back; any other id switches to front.
                    // switchCamra's return value alone decides whether the flash button is shown.
                    if (Config.FrontCameraId == RecordMp4File.curCameraId) {
                        RecordMp4File.curCameraId = Config.BackCameraId;
                        isFrontCamera = recordMp4File.switchCamra();

                    } else {
                        RecordMp4File.curCameraId = Config.FrontCameraId;
                        isFrontCamera = recordMp4File.switchCamra();
                    }
                }
                if (isFrontCamera) {
                    iv_switch_flash.setVisibility(View.VISIBLE);
                } else {
                    iv_switch_flash.setVisibility(View.GONE);
                }

                break;
            case R.id.iv_preview:
                // Flagged before launching the player so that surfaceCreated does nothing while
                // the clip is being viewed.
                isPreView = true;
                Intent intent = new Intent();
                intent.putExtra("path", recordPath);
                intent.setClass(this, VideoPlayerActivity.class);
                startActivity(intent);
                break;
            case R.id.record_video_lay:
                // Tap-to-toggle path. It mirrors the touch listener but never sets
                // startRecordTime, so message-2 ticks leave the time label alone and showPreview
                // prints no duration.
                if (RecordMp4File.isRuning) {
                    if (recordMp4File != null) {
                        recordMp4File.stopMediaRecorderVideo();
                        lastFrameData = recordMp4File.getLastFrameData();
                        recordMp4File = null;
                        showPreview();
                    }
                    record_video_lay.setVisibility(View.GONE);
                    iv_video_icon.setVisibility(View.VISIBLE);
                    tv_right.setVisibility(View.VISIBLE);
                    tv_left.setText(R.string.activity_take_picture_str2);
                } else {
                    lastTime = 0;
                    // Raised before the recorder starts, so the timer threads started by
                    // updateTime see a running recording.
                    RecordMp4File.isRuning = true;
                    iv_switch.setVisibility(View.INVISIBLE);
                    iv_switch_flash.setVisibility(View.INVISIBLE);
                    if (recordMp4File != null) {
                        recordMp4File.startMediaRecordVideo();
                    }
                    Animation animation = AnimationUtils.loadAnimation(
                            this, R.anim.video_record_btn_anim);
                    iv_recording.clearAnimation();
                    iv_recording.startAnimation(animation);
                    updateTime();
                }

                break;
            case R.id.tv_right:
                // Stops any recording still going, then returns the path twice: as the "path"
                // extra and inside the "bundle" extra.
                if (recordMp4File != null) {
                    recordMp4File.stopMediaRecorderVideo();
                    recordMp4File = null;
                }
                Intent mIntent = new Intent();
                mIntent.putExtra("path", recordPath);
                //设置返回数据
                Bundle mBundle = new Bundle();
                mBundle.putString("path", recordPath);
                Log.i("lujingang","recordPath="+recordPath);
                mIntent.putExtra("bundle", mBundle);
                //设置返回数据
                RecordVideoActivity.this.setResult(RESULT_OK, mIntent);
                // Clearing the static handler stops the timer thread from posting further ticks or
                // the timeout after this screen has finished.
                handler = null;
                ChatActivity.isNeedFinished = false;
                RecordVideoActivity.this.finish();

                break;
        }


    }

    //开始计时
    public void updateTime() {
        // Each call takes a new generation number; an older timer thread sees the mismatch on its
        // next tick and quits, so only the latest timer posts countdown messages.
        final int generation = ++timerGeneration;

        new Thread() {
            @Override
            public void run() {
                // If recording has already stopped by the time this thread runs, no timer is
                // started.
                if (!RecordMp4File.isRuning) {
                    return;
                }
                // Shared field read by the progress thread below; a newer timer overwrites it.
                startTime = System.currentTimeMillis();

                new Thread() {
                    @Override
                    public void run() {

                        // Runs until isRuning goes false and does not check the generation. Every
                        // 200 ms it posts the elapsed milliseconds; with the maximum set to
                        // 30,000, 15,000 ms draws half the circle.
                        while (RecordMp4File.isRuning) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (process_view != null) {
                                        process_view.setProgress((int) (System.currentTimeMillis() - startTime));
                                    }
                                }
                            });

                            try {
                                sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        super.run();
                    }
                }.start();
                // The countdown begins at 30: the first tick, one second in, sends "30", the tick
                // at i = 20 sends "10", the next "09", and the last, at i = 29, sends "01".
                int time = 30;
                for (int i = 0; i < 30; i++) {
                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Checked after each sleep, so a stop or a newer timer ends this loop within
                    // one second.
                    if (!RecordMp4File.isRuning || generation != timerGeneration) {
                        return;
                    }
                    lastTime += 1;
                    if (handler != null) {
                        Message message = new Message();
                        message.what = 2;
                        Bundle bundle = new Bundle();
                        // Pads single digits so that message 2 shows "00:09" rather than "00:9".
                        if (time < 10) {
                            bundle.putString("time", "0" + time);
                        } else {
                            bundle.putString("time", "" + time);
                        }
                        message.setData(bundle);
                        handler.sendMessage(message);
                    }
                    time--;
                }
                // Reached only after all 30 ticks, roughly 30 seconds of recording, and asks the
                // handler to end the clip at the limit.
                if (handler != null) {
                    handler.sendEmptyMessage(3);
                }
                super.run();
            }
        }.start();
    }

    public void initListener() {
        record_video_lay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Releasing the finger while recording stops the clip, shows its first frame and
                // switches to the finished controls (delete or select).
                if (RecordMp4File.isRuning && event.getAction() == MotionEvent.ACTION_UP) {//按下向上是录制的话，结束录制，显示预览
                    if (recordMp4File != null) {
                        recordMp4File.stopMediaRecorderVideo();
                        lastFrameData = recordMp4File.getLastFrameData();
                        recordMp4File = null;
                        showPreview();
                    }
                    record_video_lay.setVisibility(View.GONE);
                    iv_video_icon.setVisibility(View.VISIBLE);
                    tv_right.setVisibility(View.VISIBLE);
                    tv_left.setVisibility(View.VISIBLE);
                    tv_left.setText(R.string.activity_take_picture_str2);
                    record_finished_lay.setVisibility(View.VISIBLE);
                    bottom_record_lay.setVisibility(View.GONE);
                    // A press shorter than 600 ms is too short to keep: for example, down at t and
                    // up at t + 450 ms jumps straight back to a fresh recorder and the start
                    // controls.
                    if (System.currentTimeMillis() - clickTime < 600) {
                        tv_left.setText(R.string.cancel);
                        retakeVideo();
                        record_finished_lay.setVisibility(View.GONE);
                        bottom_record_lay.setVisibility(View.VISIBLE);
                    }
                } else if (!RecordMp4File.isRuning && recordMp4File != null && event.getAction() == MotionEvent.ACTION_DOWN) {
                    clickTime = System.currentTimeMillis();
                    lastTime = 0;
                    RecordMp4File.isRuning = true;
                    iv_switch.setVisibility(View.INVISIBLE);
                    iv_switch_flash.setVisibility(View.INVISIBLE);
                    if (recordMp4File != null) {
                        recordMp4File.startMediaRecordVideo();
                        // Set only when a recorder exists; a non-zero value is what lets message 2
                        // update the label and lets showPreview print the duration.
                        startRecordTime = System.currentTimeMillis();
                    }
                    iv_recording.setVisibility(View.VISIBLE);
                    Animation animation = AnimationUtils.loadAnimation(
                            RecordVideoActivity.this, R.anim.video_record_btn_anim);
                    iv_record_before.clearAnimation();
                    iv_record_before.startAnimation(animation);
                    iv_record_before.setVisibility(View.GONE);
                    process_view.setVisibility(View.VISIBLE);
                    process_view.setProgress(0);
                    // 30 × 1000 ms matches the 30-second limit enforced by updateTime.
                    process_view.setMaxProgress(30 * 1000);
                    tv_left.setVisibility(View.GONE);
                    tv_left.setText(R.string.activity_take_picture_str2);
                    tv_record_info.setVisibility(View.GONE);
                    updateTime();
                }
                // Consuming every event, ACTION_DOWN included, is what makes Android send the
                // matching ACTION_UP to this view.
                return true;
            }
        });
        iv_switch_flash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isFlashOn) {
                    isFlashOn = true;
                    if (recordMp4File != null) {
                        recordMp4File.turnLightOn();
                    }
                } else {
                    isFlashOn = false;
                    if (recordMp4File != null) {
                        recordMp4File.turnLightOff();
                    }
                }
            }
        });
        iv_switch.setOnClickListener(this);
        iv_preview.setOnClickListener(this);
        tv_right.setOnClickListener(RecordVideoActivity.this);

        tv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = getString(R.string.activity_take_picture_str2);
                // The retake label is shown only while a finished clip is on screen, so in that
                // state a tap retakes; any other label means back.
                if (str != null && tv_left.getText().toString().equals(str)) {
                    tv_left.setText(R.string.cancel);
                    retakeVideo();
                } else {
                    onBackPressed();
                }
            }
        });

        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops the finished clip from the screen and restores the start controls; the
                // file already written is left on disk.
                tv_left.setText(R.string.cancel);
                retakeVideo();
                record_finished_lay.setVisibility(View.GONE);
                bottom_record_lay.setVisibility(View.VISIBLE);
            }
        });

        iv_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same result as tv_right: stops any recording, returns the path as an extra and
                // inside a bundle, and finishes.
                if (recordMp4File != null) {
                    recordMp4File.stopMediaRecorderVideo();
                    recordMp4File = null;
                }
                Intent mIntent = new Intent();
                mIntent.putExtra("path", recordPath);
                //设置返回数据
                Bundle mBundle = new Bundle();
                mBundle.putString("path", recordPath);
                Log.i("lujingang","recordPath="+recordPath);
                mIntent.putExtra("bundle", mBundle);
                //设置返回数据
                RecordVideoActivity.this.setResult(RESULT_OK, mIntent);
                handler = null;
                ChatActivity.isNeedFinished = false;
                RecordVideoActivity.this.finish();
            }
        });
    }

    //重新录制
    public void retakeVideo() {
        // isOnCreate is raised so that the next surfaceCreated builds a new recorder and file,
        // since the old recorder was set to null when it stopped.
        isPreView = false;
        isOnCreate = true;
        // showPreview hid the surface; making it visible again lets a new surface be created,
        // which runs surfaceCreated.
        surfaceView.setVisibility(View.GONE);
        surfaceView.setVisibility(View.VISIBLE);
        iv_preview.setVisibility(View.GONE);
        iv_switch_flash.setVisibility(View.VISIBLE);
        record_video_lay.setVisibility(View.VISIBLE);
        iv_video_icon.setVisibility(View.GONE);
        tv_record_time.setText("00:00");
        tv_right.setVisibility(View.GONE);
        iv_recording.setVisibility(View.GONE);
        iv_record_before.setVisibility(View.VISIBLE);
        process_view.setVisibility(View.GONE);
        process_view.setProgress(0);
        // Progress is reset to 0 and its maximum back to 30,000 ms for the next clip.
        process_view.setMaxProgress(30 * 1000);
        iv_switch.setVisibility(View.VISIBLE);
        iv_switch_flash.setVisibility(View.VISIBLE);
        tv_record_info.setVisibility(View.VISIBLE);
    }

    /**
     * Static, so it can be reached without this instance. initVarilad replaces it on each
     * onCreate, and the finish paths set it to null.
     */
    public static Handler handler;
    long startTime = 0;
    long clickTime = 0;
    long startRecordTime = 0;
    /**
     * volatile because timer threads read it while the main thread raises it in updateTime.
     */
    volatile int timerGeneration = 0;

    @Override
    protected void onStop() {
        // Leaving the screen mid-recording stops the clip and shows the post-record controls.
        // Unlike the finger-up path it shows no preview, and startRecordTime is left set.
        if (RecordMp4File.isRuning) {
            if (recordMp4File != null) {
                recordMp4File.stopMediaRecorderVideo();// 当前正在录制直接stop
                recordMp4File = null;
            }
            record_video_lay.setVisibility(View.GONE);
            iv_video_icon.setVisibility(View.VISIBLE);
            tv_right.setVisibility(View.VISIBLE);
        }
        super.onStop();
    }

    public void initVarilad() {
        // Defaults to 0 when the caller sent no group id, and that 0 then appears in the output
        // folder name.
        groupid = getIntent().getLongExtra("groupid", 0);
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Message 1 only shows the record button again.
                if (msg.what == 1) {
                    if (record_video_lay != null) {
                        record_video_lay.setVisibility(View.VISIBLE);
                    }
                } else if (msg.what == 2) {
                    // Ticks that arrive after showPreview has zeroed startRecordTime are ignored,
                    // so they cannot overwrite the duration text.
                    if (startRecordTime > 0) {
                        String time = msg.getData().getString("time");
                        tv_record_time.setText("00:" + time);
                    }
                } else if (msg.what == 3) {
                    // Timeout at 30 seconds. It acts only while this activity is the current
                    // context and recording is still running, so a clip already stopped by the
                    // user is left alone.
                    if (Constants.mContext != null && Constants.mContext instanceof RecordVideoActivity && RecordMp4File.isRuning) {
                        record_finished_lay.setVisibility(View.VISIBLE);
                        bottom_record_lay.setVisibility(View.GONE);
                        if (RecordMp4File.isRuning) {
                            if (recordMp4File != null) {
                                recordMp4File.stopMediaRecorderVideo();
                                recordMp4File = null;
                            }
                            record_video_lay.setVisibility(View.GONE);
                            iv_video_icon.setVisibility(View.VISIBLE);
                            tv_right.setVisibility(View.VISIBLE);
                            tv_left.setVisibility(View.VISIBLE);
                        }
                        if (tv_record_time != null) {
                            // Set to "00:00" first; showPreview then replaces it with the measured
                            // seconds whenever startRecordTime is still set.
                            tv_record_time.setText("00:00");
                        }
                        showPreview();
                        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(RecordVideoActivity.this);
                        builder.setTitle(R.string.dialog_title);
                        builder.setCommentStr(R.string.RecordVideoActivity_str1);
                        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        // Cancel only closes the dialog and leaves the finished clip on screen;
                        // Send returns the path as a plain extra, without the bundle the other
                        // exits add.
                        builder.setPositiveButton(R.string.Send, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (recordMp4File != null) {
                                    recordMp4File.stopMediaRecorderVideo();
                                    recordMp4File = null;
                                }
                                Intent intent = new Intent();
                                intent.putExtra("path", recordPath);
                                RecordVideoActivity.this.setResult(RESULT_OK, intent);
                                handler = null;
                                ChatActivity.isNeedFinished = false;
                                RecordVideoActivity.this.finish();
                            }
                        });
                        builder.create().show();
                    }
                } else if(msg.what == 4){
                    if(isFinishing()){
                        return;
                    }
                    // Camera error: if the mic error dialog is already open, its text is changed
                    // to the combined camera-and-mic message instead of opening a second dialog.
                    if (isShowMicError && errorDialog != null && errorDialog.isShowing() && errorBuilder != null) {
                        errorBuilder.updateMsgInfo(getString(R.string.camera_and_mic_error));
                    }else {
                        // Any other error dialog still showing makes this message a no-op.
                        if(errorDialog != null && errorDialog.isShowing()){
                            return;
                        }
                        isShowCameraError = true;
                        errorBuilder = new MyMessageDialog.Builder(RecordVideoActivity.this);
                        errorBuilder.setCommentStr(R.string.camera_error);
                        errorBuilder.setPositiveButton(R.string.ok, new DialogInterface
                                .OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                isShowCameraError = false;
                                onBackPressed();
                            }
                        });
                        errorBuilder.setTitle(R.string.camera_error_title);
                        // No negative button and not cancelable, so the only way out is OK, which
                        // closes the screen through onBackPressed.
                        errorBuilder.setNegtiveInVisiable(true);
                        errorDialog = errorBuilder.create();
                        errorDialog.setCancelable(false);
                        errorDialog.show();
                    }
                } else if(msg.what == 5){
                    if(isFinishing()){
                        return;
                    }
                    // Mic error, the mirror of message 4: it upgrades an open camera error dialog
                    // to the combined message, or opens its own dialog.
                    if (isShowCameraError && errorDialog != null && errorDialog.isShowing() && errorBuilder != null) {
                        errorBuilder.updateMsgInfo(getString(R.string.camera_and_mic_error));
                    }else {
                        if(errorDialog != null && errorDialog.isShowing()){
                            return;
                        }
                        isShowMicError = true;
                        errorBuilder = new MyMessageDialog.Builder(RecordVideoActivity.this);
                        errorBuilder.setCommentStr(R.string.mic_error);
                        errorBuilder.setPositiveButton(R.string.ok, new DialogInterface
                                .OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                isShowMicError = false;
                                onBackPressed();
                            }
                        });
                        errorBuilder.setTitle(R.string.mic_error_title);
                        errorBuilder.setNegtiveInVisiable(true);
                        errorDialog = errorBuilder.create();
                        errorDialog.setCancelable(false);
                        errorDialog.show();
                    }
                } else if(msg.what == 6){
                    // Stops the recording from outside and shows the post-record controls, without
                    // a preview or the finished layout.
                    if (recordMp4File != null) {
                        recordMp4File.stopMediaRecorderVideo();
                        recordMp4File = null;
                    }
                    record_video_lay.setVisibility(View.GONE);
                    iv_video_icon.setVisibility(View.VISIBLE);
                    tv_right.setVisibility(View.VISIBLE);
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Each flag is true only while its own error dialog is open, and is cleared when its OK is
     * tapped; messages 4 and 5 use them to merge into one dialog.
     */
    boolean isShowMicError = false;
    boolean isShowCameraError = false;

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    public void showPreview() {
        // Any exception here, such as setDataSource rejecting a missing file, silently ends the
        // method and leaves the live surface in view.
        try {
            Log.i("lujingang","startRecordTime="+startRecordTime);
            if (startRecordTime > 0) {
                // Whole seconds since the finger went down: 12,700 ms becomes 12 and shows as
                // "12's".
                int time = (int) (System.currentTimeMillis() - startRecordTime);
                time = time / 1000;
                tv_record_time.setText(time + "'s");
                // Zeroed so later message-2 ticks stop changing the label and a second call does
                // not recompute.
                startRecordTime = 0;
                Log.i("lujingang", "showPreview lastTime=" + time);
            }
            MediaMetadataRetriever m = new MediaMetadataRetriever();
            Bitmap bitmap;
            try {
                m.setDataSource(recordPath);
                // With no time argument the retriever returns a representative frame of the clip,
                // used as the still preview.
                bitmap = m.getFrameAtTime();
            } finally {
                // Released in finally so the retriever's native resources are freed even when
                // reading the frame throws.
                m.release();
            }
            if (bitmap != null) {
                if (bitmap != null) {
                    // The surface is hidden and the frame shown in its place, capped at the
                    // surface's size and center-cropped to fill it.
                    surfaceView.setVisibility(View.GONE);
                    iv_preview.setVisibility(View.VISIBLE);
                    iv_preview.setMaxHeight(surfaceView.getHeight());
                    iv_preview.setMaxWidth(surfaceView.getWidth());
                    iv_preview.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    iv_preview.setAdjustViewBounds(true);
                    iv_preview.setImageBitmap(bitmap);
                }
            }
        } catch (Exception e) {

        }

    }

}
