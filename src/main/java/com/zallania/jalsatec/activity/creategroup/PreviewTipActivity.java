/*
 * Previews a tip report read from a tip file stored at tips/<vipUserId or 0>/<name> under the
 * account folder. initVarilad compares the file and the saved timestamp with the intent's
 * timestamp: on a match the file is parsed on a worker thread, otherwise downLoadFile fetches it
 * through DownFileThread, saves the new timestamp and parses it. Parsing fills myTipOptions and
 * selectionMap, and the main-thread handler reacts to message 1 by building
 * TipReportLineLayoutAdapter, to 2 with a retry or cancel dialog, and to 3 by hiding the soft
 * keyboard. A global layout listener added in onResume keeps isHidden current for message 3.
 */
package com.zallania.jalsatec.activity.creategroup;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.main.BaseFragmentActivity;
import com.zallania.jalsatec.adapter.TipReportLineLayoutAdapter;
import com.zallania.jalsatec.dialog.LoadingDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.MyTipOption;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.log.MyLog;
import com.zallania.support.DownFileThread;
import com.zallania.support.ReadSelfFile;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PreviewTipActivity extends BaseFragmentActivity {

    ScrollView scroll_tip_report;
    LinearLayout linelayout_tip_report;
    TextView  tv_title,tv_save;
    ImageView backImageView;
    /**
     * Replaced from worker or download threads and read in handler message 1, so it holds the
     * latest parse result.
     */
    List<MyTipOption> myTipOptions = new ArrayList<>();
    TipReportLineLayoutAdapter adapter;
    int screenWidth;
    ListView lv_report_preview;
    SharedPreferences sharedPreferences;
    /**
     * Compared with the stored timestamp to decide between the cached file and a fresh download.
     */
    String timestamp = "";
    Map<String, Map<String, List<MyTipOption>>> selectionMap=new HashMap<>();//该tip下select相关信息
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Constants.isChromeBook){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        setContentView(R.layout.activity_tip_preview);
        // Screen width is handed to the adapter when the preview is built.
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        initView();
        // initVarilad runs after initView because its handler builds the adapter from the scroll
        // view and container found there.
        initVarilad();
        initListener();
    }

    /**
     * init view
     */
    public void initView(){
        scroll_tip_report = (ScrollView) findViewById(R.id.scroll_tip_report);
        linelayout_tip_report = (LinearLayout) findViewById(R.id.linelayout_tip_report);
        tv_title = (TextView) findViewById(R.id.tv_common_title);
        tv_title.setText(R.string.SelectTipFilesActivity_str2);
        backImageView = (ImageView) findViewById(R.id.back_btn);
        backImageView.setVisibility(View.VISIBLE);
        tv_save = (TextView) findViewById(R.id.tv_send);
        tv_save.setVisibility(View.GONE);
        lv_report_preview = (ListView) findViewById(R.id.lv_report_preview);
    }

    public void initVarilad(){
        // The dialog can be cancelled by back or an outside touch; nothing here stops a running
        // download or parse when that happens.
        myProgress = new LoadingDialog(this, R.layout.view_tips_loading2);
        myProgress.setCancelable(true);
        myProgress.setCanceledOnTouchOutside(true);
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // Message 1 closes the progress dialog and hands the parsed options, selection
                // map, scroll view and container to a new adapter.
                if (msg.what == 1){
                    try {
                        if (myProgress != null && myProgress.isShowing()) {
                            myProgress.dismiss();
                        }
                    }catch (Exception e){
                    }
                    if(myTipOptions!=null){
                        adapter = new TipReportLineLayoutAdapter(scroll_tip_report,
                                linelayout_tip_report, "", PreviewTipActivity.this,
                                myTipOptions, false, selectionMap, screenWidth,
                                getSupportFragmentManager());
                    }
                }else if (msg.what == 2){
                    try {
                        if (myProgress != null && myProgress.isShowing()) {
                            myProgress.dismiss();
                        }
                    }catch (Exception e){
                    }
                    // The dialog appears only while this activity is current and isDowning is set;
                    // clearing the flag stops a second failure message from opening another dialog
                    // until retry sets it again.
                    if (Constants.mContext instanceof PreviewTipActivity && isDowning){
                        isDowning = false;
                        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(Constants.mContext);
                        builder.setCommentStr(R.string.TipTypeActivity_str37);
                        builder.setTitle(R.string.dialog_title);
                        builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                // Retry repeats the whole download, which sets isDowning again so
                                // a new failure can show this dialog.
                                downLoadFile();

                            }
                        });
                        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                finish();
                            }
                        });
                        Dialog myDialog = builder.create();
                        // Not cancelable, so the user must choose retry or cancel; cancel closes
                        // the screen.
                        myDialog.setCancelable(false);
                        myDialog.show();
                    }
                }else if(msg.what==3){
                    // Message 3 toggles the keyboard only when the layout listener reports it
                    // visible, and marks it hidden first.
                    if(!isHidden){
                        isHidden = true;
                        InputMethodManager imm = (InputMethodManager)PreviewTipActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
                super.handleMessage(msg);
            }
        };
        // The path extra is the download url and the name extra is the local file name.
        url = getIntent().getStringExtra("path");
        try{
            fileName = getIntent().getStringExtra("name");
        }catch (Exception e){
        }
        sharedPreferences = getSharedPreferences("MyTIPFile_"+Constants.account, 0);
        timestamp = getIntent().getStringExtra("timestamp");
        // A missing timestamp becomes "", which never matches the default "0" stored-value
        // fallback. Example: first visit with no saved key always downloads.
        if (timestamp == null){
            timestamp = "";
        }

        final String fileDir;
        String oldTimeStamp;
        // A blank vipUserId uses folder and preference key "0"; otherwise the user id is used for
        // both. Example: account "a", file "t.xml", no vip user gives <sd>/JalsaTec/a/tips/0/t.xml
        // and key "0".
        if(CreateGroupMainActivity.vipUserId==null||CreateGroupMainActivity.vipUserId.trim().equals("")){
            fileDir = Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/tips/0/"+fileName;
            oldTimeStamp = sharedPreferences.getString("0", "0");
        }else{
            fileDir = Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/tips/"+CreateGroupMainActivity.vipUserId+"/"+fileName;
            oldTimeStamp = sharedPreferences.getString(""+CreateGroupMainActivity.vipUserId, "0");
        }
        MyLog.write("lyjingang", "showTipeFile timestamp="+timestamp+"oldTimeStamp="+oldTimeStamp);

        File file = new File(fileDir);
        // Cached use needs a non-empty file and an equal timestamp. Example: saved "5" and intent
        // "5" parse locally; intent "6" downloads.
        if (file.exists() && file.length() > 0 && oldTimeStamp.equals(""+timestamp)){
            try {
                myProgress.show();
            }catch (Exception e){
            }
            // Parsing runs off the main thread. When parsing throws, message 2 is sent so the
            // user can retry by downloading the file again.
            new Thread(){
                @Override
                public void run() {
                    try{
                        myTipOptions= ReadSelfFile.readDefaultTipFile(true,file,selectionMap);
                    }catch (Exception e){
                        isDowning = true;
                        if (handler != null){
                            handler.sendEmptyMessage(2);
                        }
                        return;
                    }
                    if (handler != null){
                        handler.sendEmptyMessage(1);
                    }
                    super.run();
                }
            }.start();
        }else {
            Log.i("lujingang", "filePath=" + fileDir+"url="+url);
            downLoadFile();
        }
    }
    LoadingDialog myProgress;
    /**
     * Static, so it is shared by every instance and the last created handler receives all
     * messages.
     */
    public static Handler handler;
    String url = "";
    String fileName = "";
    /**
     * Set when a download starts or a local parse fails; only then does message 2 show the failure
     * dialog.
     */
    boolean isDowning = false;
    public void downLoadFile(){
        final String filePath;
        // Same folder rule as initVarilad, so a download overwrites the file the cache check
        // reads.
        if(CreateGroupMainActivity.vipUserId==null||CreateGroupMainActivity.vipUserId.trim().equals("")){
            filePath = Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/tips/0/"+fileName;
        }else{
            filePath = Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/tips/"+CreateGroupMainActivity.vipUserId+"/"+fileName;
        }
        try {
            myProgress.show();
        }catch (Exception e){
        }
        isDowning = true;
        DownFileThread downFileThread = new DownFileThread(url, filePath,""+timestamp,"", new DownFileThread.DownloadCallBack() {
            @Override
            public void onDownloadSuccess(String filepath,final String newTimeStamp,final String userId) {
                // The new timestamp is saved under the same key the cache check reads, so the next
                // visit with that timestamp skips the download.
                if(sharedPreferences!=null){
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    if(CreateGroupMainActivity.vipUserId==null||CreateGroupMainActivity.vipUserId.trim().equals("")){
                        editor.putString("0", newTimeStamp);
                    }else{
                        editor.putString(""+CreateGroupMainActivity.vipUserId, newTimeStamp);
                    }
                    // commit writes synchronously before parsing begins.
                    editor.commit();
                }
                // When the user has left this screen, parsing is skipped; the downloaded file and
                // saved timestamp still serve the next visit.
                if (url != null && Constants.mContext instanceof PreviewTipActivity){
                    File file = new File(filepath);
                    myTipOptions= ReadSelfFile.readDefaultTipFile(true,file,selectionMap);
                    if (handler != null){
                        handler.sendEmptyMessage(1);
                    }
                }
            }

            @Override
            public void onDownloadStart() {

            }

            @Override
            public void onUpdateProgress() {

            }

            @Override
            public void onDownloadFail() {
                // Download failure reuses message 2, which shows the retry dialog because
                // isDowning was set before starting.
                if (handler != null){
                    handler.sendEmptyMessage(2);
                }
            }
        });
        downFileThread.start();
    }

    /**
     * set listener
     */
    public void initListener(){
        backImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }
    boolean isHidden = true;
    boolean isLayoutListenerAdded = false;
    @Override
    protected void onResume() {
        Constants.mContext = this;
        super.onResume();
        if(!Constants.isActive){
            finish();
        }
        final View decorView = getWindow().getDecorView();
        // The flag keeps each resume from adding another layout listener to the same decor view.
        if (!isLayoutListenerAdded) {
        isLayoutListenerAdded = true;
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Convenient way to find if the keyboard on the screen
                Rect r = new Rect();
                decorView.getWindowVisibleDisplayFrame(r);
                int visibleHeight = r.bottom - r.top;

                int screenHeight = decorView.getHeight();

                // the keyboard counts as hidden while more than 4/5 of the window is visible
                if (1.0 * visibleHeight / screenHeight > 0.8) {
                    isHidden = true;
                } else {
                    isHidden = false;
                }
                Log.i("lujingang", "isHidden="+isHidden);
            }
        });
        }
        // Clears the background unread count and posts message 5 to the main handler when it
        // exists.
        if(MsgHandler.mainHandler != null){
            Message msg = new Message();
            Constants.backgroundUnReadCount = 0;
            msg.what = 5;
            MsgHandler.mainHandler.sendMessage(msg);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
