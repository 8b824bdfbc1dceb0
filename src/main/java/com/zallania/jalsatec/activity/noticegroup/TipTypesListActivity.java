/*
 * Shows the tip types of the current group, taken from ChatActivity.groupEntity, as a sorted list,
 * and opens the tip the user taps. A tap increments requestSeq and calls initTipFiles, which shows
 * a loading dialog and reads the tip's local file on a worker thread, downloading it first when it
 * is absent. The worker reports back through the static handler: message 3 carries the explore URL
 * and the entity, and message 4 only closes the dialog. The same handler also takes message 1 to
 * close the screen and message 2 to reload the list from the group.
 */
package com.zallania.jalsatec.activity.noticegroup;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.adapter.TipTypesListAdapter;
import com.zallania.jalsatec.dialog.LoadingDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.TipEntity;
import com.zallania.jalsatec.entity.TipTypeEntity;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.jalsatec.utils.SortUtils;
import com.zallania.log.MyLog;
import com.zallania.support.HttpDownload;
import com.zallania.support.ReadSelfFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen for one group's tip types; it depends on ChatActivity having set groupEntity,
 * tipLsitTypeMaps and tipDownLoadMap before it starts.
 */
public class TipTypesListActivity extends BaseActivity implements
        View.OnClickListener {
    ListView lv_tipTypes;
    ImageView backImageView;
    TipTypesListAdapter adapter;
    TextView tv_title;
    int selectType = 0;
    GroupEntity groupEntity;
    LoadingDialog operateProgress;
    /**
     * Shared entry point for messages 1 to 4; the worker thread in initTipFiles posts here, and
     * onDestroy sets it to null so a late worker skips posting.
     */
    public static Handler handler;
    /**
     * Keeps this instance's own handler so onDestroy can clear only that one and leave the static
     * field alone if a newer instance has replaced it.
     */
    private Handler ownHandler;
    Map<String, List<TipEntity>> openTipMap = new HashMap<String, List<TipEntity>>();
    Map<String, List<TipEntity>> closeTipMap = new HashMap<String, List<TipEntity>>();
    boolean isManager = false;
    List<TipTypeEntity> tipTypeEntities = new ArrayList<TipTypeEntity>();
    // 0 or 1, selects the screen title
    int listType = 0;

    /**
     * Counts taps; each worker keeps the value from its own tap, so only the latest tap's result
     * opens anything.
     */
    int requestSeq = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a Chromebook the screen is kept awake while this activity is shown.
        if (Constants.isChromeBook) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        setContentView(R.layout.activity_tips_list);
        initView();
        initListener();
        initVarilad();

        // A caller that knows the network is down passes isOffline; the list still loads from
        // cached group data and a single-button notice is shown on top.
        boolean isOffline = getIntent().getBooleanExtra("isOffline", false);
        if (isOffline) {
            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
            builder.setCommentStr(R.string.network_error);
            builder.setTitle(R.string.dialog_title);
            builder.setPositiveButton(R.string.ok,
                    new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.setNegtiveInVisiable(true);
            builder.create().show();
        }
    }

    public void initView() {
        tv_title = (TextView) findViewById(R.id.tv_common_title);
        tv_title.setText(R.string.TipListActivity_title1);

        backImageView = (ImageView) this.findViewById(R.id.back_btn);
        backImageView.setVisibility(View.VISIBLE);

        TextView sendTv = (TextView) findViewById(R.id.tv_send);
        sendTv.setVisibility(View.INVISIBLE);

        lv_tipTypes = (ListView) this.findViewById(R.id.lv_tips);

    }

    public void initVarilad() {
        // Missing extra falls back to 0; any value other than 0 or 1 keeps the title set in
        // initView.
        listType = getIntent().getIntExtra("listType", 0);
        if (listType == 0) {
            tv_title.setText(R.string.TipListActivity_title1);
        } else if (listType == 1) {
            tv_title.setText(R.string.TipListActivity_title2);
        }

        // Without a group a blank GroupEntity is used, so the rest of setup runs against an empty
        // list instead of failing here.
        groupEntity = ChatActivity.groupEntity;
        if (groupEntity == null) {
            groupEntity = new GroupEntity();
        }
        try {
            for (int i = 0; i < groupEntity.getTipTyps().size(); i++) {
                // Each element is copied under its own try, so one failing get drops that element
                // only; the outer try stops the loop if getTipTyps itself fails, keeping what was
                // copied so far.
                try {
                    tipTypeEntities.add(groupEntity.getTipTyps().get(i));
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
        isManager = false;

        if (tipTypeEntities.size() > 1
                && tipTypeEntities.size() > 1) {
            // Lists of zero or one entry are left unsorted.
            Collections.sort(tipTypeEntities, SortUtils.tipListcomparator);
        }

        adapter = new TipTypesListAdapter(this, tipTypeEntities,
                ChatActivity.tipLsitTypeMaps, new TipTypesListAdapter.ItemClickListener() {
            @Override
            public void click(final TipTypeEntity tipTypeEntity) {
                // A null entity from the adapter is ignored and requestSeq is left unchanged.
                if (tipTypeEntity != null) {
                    requestSeq++;
                    String tipName = tipTypeEntity.getTipName();
                    String fileName = tipTypeEntity.getFilePath();
                    initTipFiles(tipName, fileName, tipTypeEntity, requestSeq);
                }
            }
        });
        lv_tipTypes.setAdapter(adapter);

        handler = ownHandler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                // Message 2 clears and refills the same list object handed to the adapter, then
                // re-sorts it, so notifyDataSetChanged is enough to redraw it.
                if (msg.what == 1) {
                    finish();
                } else if (msg.what == 2) {
                    try {
                        if (ChatActivity.groupEntity != null
                                && adapter != null
                                && lv_tipTypes != null) {
                            groupEntity = ChatActivity.groupEntity;
                            tipTypeEntities.clear();
                            try {
                                for (int i = 0; i < groupEntity.getTipTyps().size(); i++) {
                                    try {
                                        tipTypeEntities.add(groupEntity
                                                .getTipTyps().get(i));
                                    } catch (Exception e) {
                                    }
                                }
                            } catch (Exception e) {
                            }

                            if (tipTypeEntities.size() > 1) {
                                Collections.sort(tipTypeEntities,
                                        SortUtils.tipListcomparator);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                    }
                } else if (msg.what == 3) {
                    // The result is used only while the loading dialog is still up; if the user
                    // has cancelled it by back or an outside touch, the tip is not opened.
                    if (operateProgress != null && operateProgress.isShowing()) {
                        operateProgress.dismiss();
                        String tipExploreUrl = msg.getData().getString("exploreUrl");
                        TipTypeEntity tipTypeEntity = (TipTypeEntity) msg.getData().getSerializable("tipTypeEntity");
                        // A non-empty explore URL wins and goes to an ACTION_VIEW intent; only
                        // with an empty URL does the entity open in TipTypeActivity, with its
                        // bully type as the listType extra.
                        if (tipExploreUrl != null && !tipExploreUrl.equals("")) {
                            Uri uri = Uri.parse(tipExploreUrl);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        } else if (tipTypeEntity != null) {
                            Intent intent = new Intent(TipTypesListActivity.this, TipTypeActivity.class);
                            intent.putExtra("tip", tipTypeEntity);
                            intent.putExtra("listType", (int) tipTypeEntity.getBullyType());
                            startActivity(intent);
                        }
                    }
                } else if (msg.what == 4) {
                    try {
                        if (operateProgress != null && operateProgress.isShowing()) {
                            operateProgress.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                super.handleMessage(msg);
            }
        };

        // Checks the group's own list, not the copy, so the notice appears when the group has no
        // tip types at all.
        if (groupEntity.getTipTyps().size() == 0) {
            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
            builder.setCommentStr(R.string.no_tip_types_info2);
            builder.setTitle(R.string.dialog_title);
            builder.setPositiveButton(R.string.ok,
                    new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.setNegtiveInVisiable(true);
            builder.create().show();
        }
    }

    public void initListener() {
        backImageView.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        // Constants.mContext is what the worker in initTipFiles checks to see that this screen is
        // still in front.
        Constants.mContext = this;
        Constants.isStop = false;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        super.onResume();
        // The screen closes on return if the app is no longer active or the user has left the
        // group.
        if (!Constants.isActive || !Constants.isInGroup) {
            finish();
        }
        if (MsgHandler.mainHandler != null) {
            Message msg = new Message();
            // The background unread count is reset before message 5 is sent to the main handler.
            Constants.backgroundUnReadCount = 0;
            msg.what = 5;
            MsgHandler.mainHandler.sendMessage(msg);
        }
    }

    @Override
    protected void onPause() {
        // Marks the app as stopped while this screen is hidden; onResume sets the flag back.
        Constants.isStop = true;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Drops pending messages so none reach this instance after it is destroyed.
        if (ownHandler != null)
            ownHandler.removeCallbacksAndMessages(null);
        if (handler == ownHandler)
            handler = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_btn) {
            onBackPressed();
        }
    }

    public void initTipFiles(final String tipName, final String fileName, final TipTypeEntity tipTypeEntity, final int requestSeq) {
        // Any dialog from an earlier tap is closed first, so only one loading dialog is ever on
        // screen.
        if (operateProgress != null && operateProgress.isShowing()) {
            operateProgress.dismiss();
        }
        operateProgress = new LoadingDialog(this, R.layout.view_tips_loading2);
        operateProgress.setCancelable(true);
        operateProgress.setCanceledOnTouchOutside(true);
        operateProgress.show();
        // 开始下载文件
        new Thread() {
            public void run() {
                String remotUrl = "";
                File file = null;
                // For example, account "a", group 12 and file "x.txt" give
                // <sd>/JalsaTec/a/12/default_tips/x.txt.
                String dstDirName = FileUtils.getSDPath() + "/JalsaTec/"
                        + Constants.account + "/" + ChatActivity.groupEntity.getGroupId()
                        + "/default_tips";

                // Local copy of the tip: the default_tips folder of this account and group, plus
                // the entity's file path.
                String fullFileName = dstDirName + "/" + fileName;

                file = new File(fullFileName);

                // When the local file is missing, the download settings stored for this tip name
                // in ChatActivity.tipDownLoadMap are used, and the download runs on this thread
                // before the file is read.
                if (!file.exists()) {
                    Bundle bundle = ChatActivity.tipDownLoadMap.get(tipName);

                    String url = bundle.getString("url");
                    String dstFile = bundle.getString("fileName");
                    String dstPath = bundle.getString("dstPath");
                    String memberTimestamp = bundle
                            .getString("memberTimestamp");
                    long groupId = bundle.getLong("groupId");
                    MyLog.write("devtag", "downTipFile 1 groupId=" + groupId);
                    new HttpDownload(url, dstFile, dstPath, memberTimestamp, "" + groupId).downTipFile(1);
                    MyLog.write("devtag", "downTipFile 2 dstPath=" + dstPath);
                    // The URL is read only if the downloaded file now exists; otherwise remotUrl
                    // stays empty and message 3 falls through to opening TipTypeActivity.
                    if (new File(dstPath + "/" + dstFile).exists()) {
                        remotUrl = ReadSelfFile.readTipExploreUrl(file);
                    }
                } else {
                    remotUrl = ReadSelfFile.readTipExploreUrl(file);
                }
                // Message 3 is sent only if this screen is in front and this worker belongs to the
                // latest tap; for example, taps A (seq 1) then B (seq 2) mean A's worker sees 1 ≠
                // 2 and sends 4 instead.
                if (Constants.mContext != null && Constants.mContext instanceof TipTypesListActivity
                        && handler != null && requestSeq == TipTypesListActivity.this.requestSeq) {
                    Message msg = new Message();
                    msg.what = 3;
                    msg.getData().putString("exploreUrl", remotUrl);
                    msg.getData().putSerializable("tipTypeEntity", tipTypeEntity);
                    handler.sendMessage(msg);
                } else if (handler != null) {
                    handler.sendEmptyMessage(4);
                }

                super.run();
            }
        }.start();
    }
}
