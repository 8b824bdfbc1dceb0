/*
 * Lists tip files from a tips.xml under the account's SD folder, in the VIP user's subfolder when
 * CreateGroupMainActivity.vipUserId is set and in folder 0 otherwise, and writes the picked name
 * back to TipEditActivity.selectTipFileName when the screen closes. initList reads the file if it
 * is present. Otherwise it shows a progress dialog, starts the read_tip_list_files_timer and may
 * start a download thread. The public static handler then gets what=1, which reads the file if a
 * read is still awaited and the VIP id matches, or what=2, which offers a retry. Each read clears
 * the shared files list, refills it filtered by listType and sorts it by name with shellFilesort;
 * the adapter holds that same list object.
 */
package com.zallania.jalsatec.activity.creategroup;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.adapter.SelectTipFileAdapter;
import com.zallania.jalsatec.dialog.LoadingDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.TipFileEntity;
import com.zallania.jalsatec.entity.UserEntity;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.handler.task.MsgManager;
import com.zallania.jalsatec.handler.task.MsgUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.GetNormalTIPsInfoThread;
import com.zallania.support.GetVIP_TIPs_InfoThread;
import com.zallania.support.JNIMsgProxy;
import com.zallania.support.ReadXmlFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SelectTipFilesActivity extends BaseActivity implements View.OnClickListener{
    LinearLayout lay_title;
    TextView tv_title;
    TextView tv_save;
    ImageView backImageView;
    ListView lv_report_files;
    List<TipFileEntity> files = new ArrayList<TipFileEntity>();
    SelectTipFileAdapter adapter;
    /**
     * Static and seeded in initView from TipEditActivity.selectTipFileName, so reopening starts
     * with the previous pick; the seed is a new entity carrying only the file name, not an entry
     * of the list.
     */
    public static TipFileEntity selectFile;

    //传递过来的要显示的tip文件类别
    int listType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //chrome book test
        if (Constants.isChromeBook){
        	getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,  WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 	
        }
        setContentView(R.layout.activity_select_tip_file);
        // Read before initVarilad, whose first initList call already filters the file list by it.
        listType = getIntent().getIntExtra("listType", 0);
        initView();
        initListener();
        // initVarilad must come after initView, since it sets the adapter on lv_report_files,
        // which initView looks up.
        initVarilad();
    }

    @Override
    protected void onResume() {
        Constants.mContext = this;
        super.onResume();

        // When the app is not marked active the screen is finished, yet the rest of onResume still
        // runs in this call.
        if (Constants.isActive == false) {// 首先确保是处于前台的情况下，不是的话，而且没有传递false下来 那就认为是程序在后台被干掉
            this.finish();
        }

        // Only when a main handler exists: resets the background unread count and posts what=5 to
        // it.
        if (MsgHandler.mainHandler != null) {
            Message msg = new Message();
            Constants.backgroundUnReadCount = 0;
            msg.what = 5;
            MsgHandler.mainHandler.sendMessage(msg);
        }
    }

    public void initView(){
        // A null or empty name means there is no earlier pick, so selectFile is set to null
        // instead of keeping a value from an earlier visit.
        if(TipEditActivity.selectTipFileName != null && !TipEditActivity.selectTipFileName.equals("")){
            selectFile = new TipFileEntity();
            selectFile.setFileName(TipEditActivity.selectTipFileName);
        }else{
            selectFile = null;
        }
        Log.i("lujingang","TipEditActivity.selectTipFileName="+TipEditActivity.selectTipFileName);
        lay_title = findViewById(R.id.common_actionbar);
        tv_title = lay_title.findViewById(R.id.tv_common_title);
        tv_title.setText(R.string.SelectTipFilesActivity_str1);
        backImageView =  lay_title.findViewById(R.id.back_btn);
        backImageView.setVisibility(View.VISIBLE);
        tv_save = findViewById(R.id.tv_send);
        // The save button is hidden; its case in onClick stores the pick exactly as back does.
        tv_save.setVisibility(View.GONE);
        tv_save.setText(R.string.Save);
        lv_report_files = findViewById(R.id.lv_report_files);
    }

    public void initListener(){
        tv_save.setOnClickListener(this);
        backImageView.setOnClickListener(this);
    }

    public void initVarilad(){
        //读取所选的tip文件
        myProgress = new LoadingDialog(this, R.layout.view_tips_loading2);
        // Cancelable by back or by an outside touch, so the wait can be left before a read
        // finishes; isReadingTipFiles stays set in that case.
        myProgress.setCancelable(true);
        myProgress.setCanceledOnTouchOutside(true);
        try {
            // Stops any read timer before initList may start it again; a failure here is ignored.
            MsgManager.stopTimerTaskMsg(MsgUtil.read_tip_list_files_timer);
        } catch (Exception e) {
        }
        // Created and stored in the static field before initList runs, so messages sent while the
        // first load waits reach this instance.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                try {
                    // what=1 is acted on only while isReadingTipFiles is set; once a read is done,
                    // later what=1 messages only reach the adapter refresh below.
                    if (msg.what == 1) {
                        if (isReadingTipFiles) {
                            // A missing VIPID is treated as "", which is the only value the
                            // folder-0 branch accepts.
                            String VIPID = msg.getData().getString("VIPID");
                            if (VIPID == null) {
                                VIPID = "";
                            }
                            // VIP branch: a message whose VIPID differs from vipUserId is ignored
                            // and the wait goes on.
                            if (CreateGroupMainActivity.vipUserId != null && !CreateGroupMainActivity.vipUserId.trim().equals("")) {
                                if (VIPID.equals(CreateGroupMainActivity.vipUserId)) {
                                    // The flag is cleared and the timer stopped before reading, so
                                    // a matching message is handled once even if more follow.
                                    isReadingTipFiles = false;
                                    try {
                                        MsgManager.stopTimerTaskMsg(MsgUtil.read_tip_list_files_timer);
                                    } catch (Exception e) {
                                    }
                                    // Example: account "a" and VIP id "12" give
                                    // <sd>/JalsaTec/a/tips/12/tips.xml, the same path initList
                                    // checks.
                                    String filePath = Constants.getSDPath() + "/JalsaTec/" + Constants.account
                                                      + "/tips/" + CreateGroupMainActivity.vipUserId + "/tips.xml";
                                    File file = new File(filePath);
                                    // The list is read when the file exists or this VIP id is
                                    // still listed in downingVIPs; only when neither holds is the
                                    // retry dialog shown.
                                    if (file.exists() || GetVIP_TIPs_InfoThread.downingVIPs.get("" + CreateGroupMainActivity.vipUserId) != null) {
                                        ReadXmlFile readXmlFile = new ReadXmlFile();
                                        List<TipFileEntity> list = readXmlFile.readTipFileList(file, listType);
                                        files.clear();
                                        files.addAll(list);
                                        // Sorts the freshly filled list by name before the adapter
                                        // is told to refresh below.
                                        shellFilesort(files, files.size());
                                        if (myProgress != null && myProgress.isShowing()) {
                                            myProgress.dismiss();
                                        }
                                    } else {
                                        if (myProgress != null && myProgress.isShowing()) {
                                            myProgress.dismiss();
                                        }
                                        // The dialog appears only while the current context is a
                                        // SelectTipFilesActivity, so no dialog is raised over
                                        // another screen.
                                        if (Constants.mContext != null && Constants.mContext instanceof SelectTipFilesActivity) {
                                            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(SelectTipFilesActivity.this);
                                            builder.setCommentStr(R.string.load_data_failed);
                                            builder.setTitle(R.string.dialog_title);
                                            builder.setPositiveButton(R.string.retry, new android.content.DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    // When offline, retry shows a network error instead
                                                    // and returns without loading again.
                                                    if(Constants.isOffline && Constants.mContext != null){
                                                        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(Constants.mContext);
                                                        builder.setCommentStr(R.string.network_error);
                                                        builder.setTitle(R.string.dialog_title);
                                                        builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                try{
                                                                    dialog.dismiss();
                                                                }catch (Exception e){}
                                                            }
                                                        });
                                                        builder.setNegtiveInVisiable(true);
                                                        builder.create().show();
                                                        return;
                                                    }
                                                    // Otherwise the wait restarts: progress shown, timer
                                                    // stopped, and initList decides again whether to
                                                    // read, wait or download.
                                                    if (myProgress != null && !myProgress.isShowing()) {
                                                        myProgress.show();
                                                    }
                                                    try {
                                                        MsgManager.stopTimerTaskMsg(MsgUtil.read_tip_list_files_timer);
                                                    } catch (Exception e) {
                                                    }
                                                    initList();
                                                }
                                            });
                                            builder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                            builder.create().show();
                                        }
                                    }
                                }
                            } else {
                                // Folder-0 branch: only a message with an empty or missing VIPID
                                // counts.
                                if (VIPID.equals("")) {
                                    String filePath = Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/tips/0/tips.xml";
                                    File file = new File(filePath);
                                    isReadingTipFiles = false;
                                    try {
                                        MsgManager.stopTimerTaskMsg(MsgUtil.read_tip_list_files_timer);
                                    } catch (Exception e) {
                                    }
                                    // Folder 0 reads when the file exists or
                                    // GetNormalTIPsInfoThread.isRunnng is set; otherwise the same
                                    // retry dialog as the VIP branch follows.
                                    if (file.exists() || GetNormalTIPsInfoThread.isRunnng) {
                                        ReadXmlFile readXmlFile = new ReadXmlFile();
                                        List<TipFileEntity> list = readXmlFile.readTipFileList(file, listType);
                                        files.clear();
                                        files.addAll(list);
                                        shellFilesort(files, files.size());
                                        if (myProgress != null && myProgress.isShowing()) {
                                            myProgress.dismiss();
                                        }
                                    } else {
                                        if (myProgress != null && myProgress.isShowing()) {
                                            myProgress.dismiss();
                                        }
                                        if (Constants.mContext != null && Constants.mContext instanceof SelectTipFilesActivity) {
                                            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(SelectTipFilesActivity.this);
                                            builder.setCommentStr(R.string.load_data_failed);
                                            builder.setTitle(R.string.dialog_title);
                                            // Same retry flow as the VIP branch: network error
                                            // when offline, else progress, timer stop and
                                            // initList.
                                            builder.setPositiveButton(R.string.retry, new android.content.DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    if (Constants.isOffline && Constants.mContext != null) {
                                                        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(Constants.mContext);
                                                        builder.setCommentStr(R.string.network_error);
                                                        builder.setTitle(R.string.dialog_title);
                                                        builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                try {
                                                                    dialog.dismiss();
                                                                } catch (Exception e) {
                                                                }
                                                            }
                                                        });
                                                        builder.setNegtiveInVisiable(true);
                                                        builder.create().show();
                                                        return;
                                                    }
                                                    if (myProgress != null && !myProgress.isShowing()) {
                                                        myProgress.show();
                                                    }
                                                    try {
                                                        MsgManager.stopTimerTaskMsg(MsgUtil.read_tip_list_files_timer);
                                                    } catch (Exception e) {
                                                    }
                                                    initList();
                                                }
                                            });
                                            builder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                            builder.create().show();
                                        }
                                    }
                                }
                            }
                            // Runs after every what=1 message, ignored ones included; files was
                            // changed in place, so the adapter picks up the new rows.
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } else if (msg.what == 2) {// 读取Tip时出错了
                        if (myProgress != null && myProgress.isShowing()) {
                            myProgress.dismiss();
                        }
                        // Unlike what=1, this case is not gated by isReadingTipFiles or by the VIP
                        // id.
                        if (Constants.mContext != null && Constants.mContext instanceof SelectTipFilesActivity) {
                            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(SelectTipFilesActivity.this);
                            builder.setCommentStr(R.string.load_data_failed);
                            builder.setTitle(R.string.dialog_title);
                            builder.setPositiveButton(R.string.retry, new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    if(Constants.isOffline && Constants.mContext != null){
                                        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(Constants.mContext);
                                        builder.setCommentStr(R.string.network_error);
                                        builder.setTitle(R.string.dialog_title);
                                        builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                try{
                                                    dialog.dismiss();
                                                }catch (Exception e){}
                                            }
                                        });
                                        builder.setNegtiveInVisiable(true);
                                        builder.create().show();
                                        return;
                                    }
                                    if (myProgress != null && !myProgress.isShowing()) {
                                        myProgress.show();
                                    }
                                    try {
                                        MsgManager.stopTimerTaskMsg(MsgUtil.read_tip_list_files_timer);
                                    } catch (Exception e) {
                                    }
                                    // Retry goes back through initList after the timer is stopped,
                                    // so the read, wait or download choice is made again.
                                    initList();
                                }
                            });
                            builder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();
                        }
                    }

                } catch (Exception e) {
                }
                // Any exception in the cases above is swallowed, and the base handler still runs.
                super.handleMessage(msg);
            }
        };
        // Kept so onDestroy can tell whether the static handler still belongs to this instance.
        ownHandler = handler;
        // initList fills files before the adapter exists; the adapter then gets that same list
        // object, so rows from a direct read show at once.
        initList();
        adapter = new SelectTipFileAdapter(this,files);
        lv_report_files.setAdapter(adapter);
    }

    /**
     * Static so code outside this activity can post what=1, with a "VIPID" string in the data
     * bundle, or what=2; it is null when no instance owns it.
     */
    public static Handler handler = null;
    private Handler ownHandler;
    LoadingDialog myProgress;
    /**
     * Set while a download is awaited, and cleared by a direct read in initList or by the first
     * matching what=1.
     */
    boolean isReadingTipFiles = false;

    /**
     * In-place Shell sort of the first n entries by trimmed, lower-cased file name, using gaps
     * n/2, n/4, … down to 1. Example: names "b", "A", "c" (n=3) use gap 1 only; "A" compares below
     * "b", so "b" shifts up and the result is A, b, c. Equal names have no guaranteed order, and
     * any exception, such as from a null name, ends sorting with the list left as it stands.
     */
    public void shellFilesort(List<TipFileEntity> files,int n){
        try{
            int j, g;
            TipFileEntity x;

            for (g = n / 2; g > 0; g /= 2)
                for (j = 0; j < g; j++) {
                    // For each chain j, j+g, j+2g…, an entry smaller than its gap neighbour is
                    // lifted out, larger entries shift up by g, and it is placed in the gap left.
                    for (int i = j + g; i < n; i += g) {
                        if (files.get(i).getFileName().trim().toLowerCase().compareTo(files.get(i - g).getFileName().trim().toLowerCase()) < 0) {
                            x = files.get(i);
                            int k = i - g;
                            while (k >= 0 && files.get(k).getFileName().trim().toLowerCase().compareTo(x.getFileName().trim().toLowerCase()) > 0) {
                                files.set(k + g,files.get(k));
                                k -= g;
                            }
                            files.set(k + g,x);
                        }
                    }
                }
        }catch(Exception e){
        }
    }

    /**
     * Picks the VIP folder when vipUserId is set and folder 0 otherwise. The file is read at once
     * if it exists. If a download is already running, the flag is set, the progress shown and the
     * timer started until it finishes. Otherwise a download starts with the flag
     * set, the progress shown and the timer started.
     */
    public void initList(){
        //先检查vip有没有tip更新
        if (CreateGroupMainActivity.vipUserId != null && !CreateGroupMainActivity.vipUserId.trim().equals("")) {
            String filePath = Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/tips/" + CreateGroupMainActivity.vipUserId + "/tips.xml";
            File file = new File(filePath);
            // No file and no download under way for this VIP: start one.
            if (!file.exists() && GetVIP_TIPs_InfoThread.downingVIPs.get("" + CreateGroupMainActivity.vipUserId) == null) {
                try {
                    isReadingTipFiles = true;
                    myProgress.show();
                    try {
                        MsgManager.startTimerTaskMsg(MsgUtil.read_tip_list_files_timer);
                    } catch (Exception e) {
                    }
                    GetVIP_TIPs_InfoThread infoThread = new GetVIP_TIPs_InfoThread();
                    // Without an entry in vipUserMap there is no URL, so no thread starts; if
                    // online and a group is open, VIP info is requested for that group instead,
                    // while the flag, progress and timer stay set.
                    UserEntity userEntity = JNIMsgProxy.vipUserMap.get("" + CreateGroupMainActivity.vipUserId);
                    if (userEntity != null) {
                        infoThread.start(userEntity.getTipAllFileUrl(), userEntity.getTipAllFileTimestamp(), "" + CreateGroupMainActivity.vipUserId);
                    } else {
                        if (!Constants.isOffline) {
                            if (ChatActivity.groupEntity != null) {
                                MsgHandler.vip_Infor_req(ChatActivity.groupEntity.getGroupId());
                            }
                        }
                    }
                } catch (Exception e) {
                }
            } else if (!file.exists()) {
                // A download is already under way, so this only waits for the handler instead of
                // starting another.
                isReadingTipFiles = true;
                myProgress.show();
                try {
                    MsgManager.startTimerTaskMsg(MsgUtil.read_tip_list_files_timer);
                } catch (Exception e) {
                }
            } else {
                // The file is present, so it is read directly and the flag is cleared, which makes
                // a later what=1 a no-op.
                ReadXmlFile readXmlFile = new ReadXmlFile();
                List<TipFileEntity> list = readXmlFile.readTipFileList(file, listType);
                files.clear();
                files.addAll(list);
                shellFilesort(files, files.size());
                isReadingTipFiles = false;
            }
        } else {
            String filePath = Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/tips/0/tips.xml";
            File file = new File(filePath);
            // Folder 0 uses GetNormalTIPsInfoThread.isRunnng as its download marker instead of the
            // per-VIP downingVIPs map.
            if (!file.exists() && !GetNormalTIPsInfoThread.isRunnng) {
                isReadingTipFiles = true;
                myProgress.show();
                try {
                    MsgManager.startTimerTaskMsg(MsgUtil.read_tip_list_files_timer);
                } catch (Exception e) {
                }
                try {
                    GetNormalTIPsInfoThread infoThread = new GetNormalTIPsInfoThread();
                    // Any exception while starting the thread is swallowed; the progress dialog
                    // and timer stay on until a message or a cancel.
                    infoThread.start(MainActivity.ordinaryUser.getTipAllFileUrl(), MainActivity.ordinaryUser.getTipAllFileTimestamp());
                } catch (Exception e) {
                }
            } else if (!file.exists()) {
                // A folder-0 download is already running: show progress and wait for its message.
                isReadingTipFiles = true;
                myProgress.show();
                try {
                    MsgManager.startTimerTaskMsg(MsgUtil.read_tip_list_files_timer);
                } catch (Exception e) {
                }
            } else {
                // The file is present, so it is read, filtered and sorted at once, with no message
                // needed.
                ReadXmlFile readXmlFile = new ReadXmlFile();
                List<TipFileEntity> list = readXmlFile.readTipFileList(file, listType);
                files.clear();
                files.addAll(list);
                shellFilesort(files, files.size());
                isReadingTipFiles = false;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the static handler only if it is still this instance's, so a newer instance that
        // replaced it keeps its own.
        if (handler != null && handler == ownHandler) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Stores the pick, or "" when there is none, in TipEditActivity.selectTipFileName, the
        // value initView reads on the next visit.
        if(selectFile != null){
            TipEditActivity.selectTipFileName = selectFile.getFileName();
        }else{
            TipEditActivity.selectTipFileName = "";
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_send:
                // Save and back both store the pick this way before finishing.
                if(selectFile != null){
                    TipEditActivity.selectTipFileName = selectFile.getFileName();
                }else{
                    TipEditActivity.selectTipFileName = "";
                }
                finish();
                break;
            case R.id.back_btn:
                if(selectFile != null){
                    TipEditActivity.selectTipFileName = selectFile.getFileName();
                }else{
                    TipEditActivity.selectTipFileName = "";
                }
                finish();
                break;
        }
    }
}
