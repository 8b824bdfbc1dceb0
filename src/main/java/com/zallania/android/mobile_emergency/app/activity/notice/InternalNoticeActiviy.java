package com.zallania.android.mobile_emergency.app.activity.notice;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.sortlistview.CharacterParser;
import com.zallania.android.mobile_emergency.app.adapter.InternalNoticeAdapter;
import com.zallania.android.mobile_emergency.app.entity.InternalNotice;
import com.zallania.android.mobile_emergency.app.entity.NoticeReceiver;
import com.zallania.android.mobile_emergency.app.service.NoticeDataBase;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.service.BackGroundService;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.log.MyLog;
import com.zallania.sipjni.JniConfig;
import com.zallania.support.BusinessConfig;
import com.zallania.support.BusinessNoticeGroupDeleteInfoThread;
import com.zallania.support.JNIMsgProxy;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InternalNoticeActiviy extends BaseActivity {

    ProgressDialog sendNoticeDialog;
    public static Handler handler;
    TextView titleTextView;
    Button sendNoticeButton;
    ListView noticeListView;
    InternalNoticeAdapter internalNoticeAdapter;
    public static long createrShortNum;
    boolean isRunning = false;
    boolean isPanic = false;
    public static Map<String, InternalNotice> lastNoticeMap = new HashMap<String, InternalNotice>();
    List<NoticeReceiver> noticeReceivers = new ArrayList<NoticeReceiver>();
    ImageView iv_back;
    TextView tv_title;
    TextView tv_title_right;
    ProgressDialog progressDialog;

    // Newest groups first (times up to 10000 count as none); ties ordered by the spelling of the name
    private static final Comparator<NoticeReceiver> comparator = new Comparator<NoticeReceiver>() {
        @Override
        public int compare(NoticeReceiver o1, NoticeReceiver o2) {

            try {
                long time1 = o1.getTime();
                long time2 = o2.getTime();
                Log.i("lujingang", "time1=" + time1 + "time2=" + time2);

                if (time1 <= 10000) {
                    time1 = 0;
                }
                if (time2 <= 10000) {
                    time2 = 0;
                }
                // Times of 10000 or less are treated as 0 above, so a group with time 5000 against
                // one with time 20000 gives a = 20000 - 0 = 20000, and the second group sorts
                // first.
                long a = time2 - time1;
                if (a != 0) {
                    Log.i("lujingang", "a!=0" + a);
                    // A positive difference means o2 is newer, so o2 goes first. Only the sign
                    // matters, not the 2 or -1.
                    return a > 0 ? 2 : -1;
                } else {
                    // Equal times fall back to the spelled form of the lower-cased, trimmed names.
                    // This branch never returns 0, even for equal names.
                    return CharacterParser.getSelling(o1.getName().toLowerCase()).trim().compareTo(CharacterParser.getSelling(o2.getName().toLowerCase()).trim()) > 0 ? 1 : -2;
                }
            } catch (Exception e) {
                // Any exception in either branch makes the pair compare as equal, for example a
                // null name or time.
                return 0;
            }
        }
    };

    long oldTime = 0;

    @Override
    protected void onResume() {
        makDir();
        Constants.isStop = false;
        if (BackGroundService.handler != null) {
            // Runs one second later, after this activity has become the current context.
            BackGroundService.handler.sendEmptyMessageDelayed(16, 1000);
        }

        try {
            // Every sort is wrapped in try/catch. If a sort throws, the list is still shown in
            // whatever order it holds.
            Collections.sort(noticeReceivers, comparator);
        } catch (Exception e) {
        }
        initLastNoticeData();
        if (internalNoticeAdapter != null)
            internalNoticeAdapter.notifyDataSetChanged();
        Constants.mContext = InternalNoticeActiviy.this;
        // The times are reloaded on every resume. The sort above uses the times from the previous
        // load.
        initGroupTime();
        super.onResume();
        // super.onResume runs first, then the activity closes itself if the app is no longer
        // marked active.
        if (!Constants.isActive) {
            finish();
        }
        if (MsgHandler.mainHandler != null) {
            Message meg = new Message();
            // The counter is reset before message 5 is posted to the main handler.
            Constants.backgroundUnReadCount = 0;
            meg.what = 5;
            MsgHandler.mainHandler.sendMessage(meg);
        }
    }

    boolean isWaiting = false;

    public void initGroupTime() {

        // Only one loader thread runs at a time. Calls made while it runs are dropped and rely on
        // the refresh it posts.
        if (!isRunning) {
            isRunning = true;
            new Thread() {
                public void run() {

                    try {
                        // This runs off the UI thread. It fills the times into the shared
                        // noticeReceivers list, and the re-sort is left to message 7 on the UI
                        // thread.
                        NoticeDataBase db = new NoticeDataBase(Constants.mContext);
                        db.intGroupLastTime(noticeReceivers);
                        if (handler != null) {
                            handler.sendEmptyMessage(7);
                        }
                    } catch (Exception e) {
                    }

                    // This is cleared after the try, so a failed load does not block later loads.
                    isRunning = false;
                    super.run();
                }

                ;
            }.start();
        }

    }

    public void makDir() {
        try {
            Log.i("lujingang", "makDir1");
            // Per-account folders for logs, rosters, maps, notice records and downloads. mkdirs
            // also creates missing parents, and any failure is ignored.
            File file = new File(Constants.getSDPath() + "/JalsaTec/log/");
            Log.i("lujingang", "makDir2");
            File file1 = new File(Constants.getSDPath() + "/JalsaTec/"
                    + Constants.account
                    + "/organization/" + Constants.account + "/xml/roster");

            File file2 = new File(Constants.getSDPath() + "/JalsaTec/"
                    + Constants.account
                    + "/organization/" + Constants.account + "/map/");

            File file3 = new File(Constants.getSDPath() + "/JalsaTec/"
                    + Constants.account
                    + "/organization/" + Constants.account
                    + "/xml/map");
            File file4 = new File(Constants.getSDPath() + "/JalsaTec/"
                    + Constants.account
                    + "/organization/" + Constants.account
                    + "/notice/record/");
            File file5 = new File(Constants.getSDPath() + "/JalsaTec/"
                    + Constants.account
                    + "/organization/" + Constants.account
                    + "/notice/download/");

            File file6 = new File(Constants.getSDPath() + "/JalsaTec/"
                    + Constants.account
                    + "/organization/" + Constants.account
                    + "/xml/absence/");

            File file7 = new File(Constants.getSDPath() + "/JalsaTec/"
                    + Constants.account
                    + "/organization/" + Constants.account
                    + "/sponsor_image/");

            File file8 = new File(Constants.getSDPath() + "/JalsaTec/"
                    + Constants.account
                    + "/organization/" + Constants.account
                    + "/xml/group_members/");

            if (!file6.exists()) {
                file6.mkdirs();
            }

            if (!file7.exists()) {
                file7.mkdirs();
            }

            if (!file8.exists()) {
                file8.mkdirs();
            }

            if (!file.exists()) {
                file.mkdirs();
            }
            if (!file1.exists()) {
                file1.mkdirs();
            }
            if (!file2.exists()) {
                file2.mkdirs();
            }
            if (!file3.exists()) {
                file3.mkdirs();
            }
            if (!file4.exists()) {
                file4.mkdirs();
            }
            if (!file5.exists()) {
                file5.mkdirs();
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void onBackPressed() {
        // finish is called before super, so the activity always closes even if back handling
        // changes.
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Clear any group remembered by the send screen before this list is shown.
        InternalNoticeSendActivity.groupId = "";
        setContentView(R.layout.internal_notice_activity);
        isPanic = getIntent().getBooleanExtra("isPanic", false);
        Constants.isStop = false;
        Constants.mContext = InternalNoticeActiviy.this;
        initView();
        initLIstener();
        initVarilad();
        if (!Constants.isOffline) {
            // Request the group lists only when online and either no response has arrived yet or
            // the last request is over 60*60*1000 = 3,600,000 ms (one hour) old.
            if (!JNIMsgProxy.is_internal_notice_group_list_res ||
                    System.currentTimeMillis() - JNIMsgProxy.internal_notice_group_list_res_time > 60 * 60 * 1000) {
                // The stamp is set when the request is sent, so the hour counts from the request,
                // not from the reply.
                JNIMsgProxy.internal_notice_group_list_res_time = System.currentTimeMillis();
                JniConfig.jniUtil.internal_notice_group_list_req();
            }

            if (!JNIMsgProxy.is_special_notice_group_list_res ||
                    System.currentTimeMillis() - JNIMsgProxy.special_notice_group_list_res_time > 60 * 60 * 1000) {
                JNIMsgProxy.special_notice_group_list_res_time = System.currentTimeMillis();
                JniConfig.jniUtil.special_notice_group_list_req();
            }
        }
        JNIMsgProxy.flag = "InternalNoticeActiviy";
        // Recorded notices and downloads need these two folders before the send screen is used.
        File file = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/notice/record");
        if (!file.exists()) {
            file.mkdirs();
        }

        File file1 = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/notice/download");
        if (!file1.exists()) {
            file1.mkdirs();
        }
    }

    @Override
    protected void onRestart() {
        InternalNoticeSendActivity.groupId = "";
        Constants.mContext = InternalNoticeActiviy.this;
        Constants.isStop = false;
        if (handler != null) {
            // arg1 is 0 here, so no group is removed. This only re-sorts and refreshes.
            handler.sendEmptyMessage(1);
        }
        super.onRestart();
    }

    @Override
    protected void onStop() {
        // The global stop flag is cleared again in onCreate, onRestart and onResume.
        Constants.isStop = true;
        super.onStop();
    }

    public void initView() {
        tv_title = (TextView) findViewById(R.id.tv_common_title);
        tv_title_right = (TextView) findViewById(R.id.tv_send);
        tv_title_right.setVisibility(View.VISIBLE);
        tv_title.setText(getString(R.string.emergency_str188));
        iv_back = (ImageView) findViewById(R.id.back_btn);
        if (Constants.isChromeBook) {
            // On Chromebooks the label gets a trailing space.
            tv_title_right.setText(getString(R.string.emergency_str189) + " ");
        } else
            tv_title_right.setText(getString(R.string.emergency_str189));

        sendNoticeButton = (Button) findViewById(R.id.send_notice_btn);
        noticeListView = (ListView) findViewById(R.id.notice_list);
        titleTextView = (TextView) findViewById(R.id.title);
        if (isPanic) {
            titleTextView.setText(R.string.emergency_str316);
        }
        // The adapter shares the noticeReceivers list, so later edits to the list show after
        // notifyDataSetChanged.
        initLastNoticeData();
        internalNoticeAdapter = new InternalNoticeAdapter(this, noticeReceivers, this.isPanic);
        noticeListView.setAdapter(internalNoticeAdapter);
        // In panic mode, or when notice creation is not supported, the create-group button is
        // hidden.
        if (isPanic) {
            tv_title_right.setVisibility(View.GONE);
        }

        if (!BusinessConfig.isSupportNoticeCreate) {
            tv_title_right.setVisibility(View.GONE);
        }
    }

    public void initLIstener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        sendNoticeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No send screen is opened while offline. Only a toast is shown.
                if (Constants.isOffline) {
                    Toast.makeText(InternalNoticeActiviy.this, R.string.emergency_str107, Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(InternalNoticeActiviy.this,
                            InternalNoticeSendActivity.class);
                    startActivity(intent);
                    finish();

                }
            }
        });

        tv_title_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Constants.isOffline) {
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(InternalNoticeActiviy.this);
                    builder.setCommentStr(R.string.network_error);

                    builder.setTitle(R.string.dialog_title);
                    builder.setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.setNegtiveInVisiable(true);
                    builder.create().show();

                } else {
                    // ignore repeated taps within three seconds
                    if (System.currentTimeMillis() - oldTime > 3000) {
                        oldTime = System.currentTimeMillis();

                        // Reset the static selection state of the create screens so a new group
                        // starts empty.
                        CreateNoticeGroupActivity.selectedManagerMapNodes.clear();
                        CreateNoticeGroupActivity.selectedMapNodes.clear();
                        ChooseNoticeMembersActivity.treeNodes = null;
                        CreateNoticeGroupActivity.notAllowedEdit.clear();
                        CreateNoticeGroupActivity.selectedManagenmentList.clear();
                        CreateNoticeGroupActivity.selectedShortNumsList.clear();
                        Intent intent = new Intent();
                        intent.setClass(InternalNoticeActiviy.this, CreateNoticeGroupActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        });

        noticeListView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View view, int postion,
                                            long arg3) {
                        MyLog.write("lujingang",
                                "organization group setOnItemClickListener1");
                        // The send screen's list count starts from 0 for each opened group.
                        InternalNoticeSendActivity.showListCount = 0;
                        NoticeReceiver noticeReceiver = noticeReceivers.get(postion);
                        Intent intent = new Intent();
                        intent.putExtra("name", noticeReceiver.getName());
                        intent.putExtra("groupId", noticeReceiver.getId() + "");

                        BusinessNoticeGroupDeleteInfoThread.deleteGroupIds.clear();
                        // Unread counts are kept per account, keyed by group id. Special groups
                        // use a "special_" prefix, so a special and a normal group with the same
                        // id do not share a count.
                        SharedPreferences sp = Constants.mContext
                                .getSharedPreferences(
                                        "new_notice_count" + Constants.account,
                                        Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        if (noticeReceiver.isSpecial()) {
                            editor.remove("special_" + noticeReceiver.getId());
                        } else {
                            editor.remove("" + noticeReceiver.getId());
                        }
                        editor.commit();
                        noticeReceiver.setNewMsgNum(0);
                        // Stored statically for the send screen before it starts. This screen
                        // stays open underneath.
                        createrShortNum = ByteUtil.byteToLong(noticeReceiver.getCreater());
                        intent.putExtra("noticeReceiver", noticeReceiver);
                        intent.putExtra("isSpecialNotice", noticeReceiver.isSpecial());
                        intent.putExtra("isPanic", isPanic);
                        intent.setClass(InternalNoticeActiviy.this, InternalNoticeSendActivity.class);
                        startActivity(intent);
                        MyLog.write("lujingang",
                                "organization group setOnItemClickListener2");
                    }
                }
        );

    }

    public void initLastNoticeData() {

        try {
            // Clear the map first so that groups no longer in the list keep no stale last notice.
            // On failure the map stays empty or partly filled.
            lastNoticeMap.clear();
            NoticeDataBase db = new NoticeDataBase(this);
            db.getGroupLastNotice(noticeReceivers, lastNoticeMap);
        } catch (Exception e) {
        }
    }

    public void initVarilad() {
        // This handler is static so the background loader thread and other code can post to it. It
        // exists only once this activity has been created.
        handler = new Handler() {
            public void handleMessage(Message message) {
                // arg1 carries the id of a group to drop, and 0 means drop nothing. Only the first
                // matching entry is removed.
                if (message.what == 1) {
                    Log.i("lujingang", "adapter update 319");
                    int group_id = message.arg1;

                    if (group_id != 0) {
                        for (int i = 0; i < noticeReceivers.size(); i++) {
                            if (noticeReceivers.get(i).getId() == group_id) {
                                noticeReceivers.remove(i);
                                break;
                            }
                        }
                    }
                    Log.i("lujingang", "noticeListView!=null" + (noticeListView != null) + noticeReceivers.size());
                    if (noticeListView != null && internalNoticeAdapter != null) {
                        try {
                            Collections.sort(noticeReceivers, comparator);
                        } catch (Exception e) {
                        }
                        initLastNoticeData();
                        if (!isPanic) {
                            internalNoticeAdapter.notifyDataSetChanged();
                        } else {
                            internalNoticeAdapter = new InternalNoticeAdapter(InternalNoticeActiviy.this, noticeReceivers, isPanic);
                            noticeListView.setAdapter(internalNoticeAdapter);
                        }
                    }
                } else if (message.what == 2) {
                    if (noticeListView != null) {
                        Log.i("lujingang", "adapter update 354");
                        try {
                            Collections.sort(noticeReceivers, comparator);
                        } catch (Exception e) {
                        }
                        initLastNoticeData();
                        internalNoticeAdapter.notifyDataSetChanged();
                    }
                } else if (message.what == 3) {
                    // Rebuild the list from the service's group maps, special groups before normal
                    // ones. The sort then decides the final order.
                    noticeReceivers.clear();

                    for (String key : BackGroundService.specialGroupList.keySet()) {
                        noticeReceivers.add(BackGroundService.specialGroupList.get(key));
                    }
                    for (String key : BackGroundService.normalGroupList.keySet()) {
                        noticeReceivers.add(BackGroundService.normalGroupList.get(key));
                    }
                    try {
                        Collections.sort(noticeReceivers, comparator);
                    } catch (Exception e) {
                    }
                    initLastNoticeData();
                    if (internalNoticeAdapter != null)
                        internalNoticeAdapter.notifyDataSetChanged();
                    // The times were just replaced by fresh objects, so reload them in the
                    // background. Message 7 re-sorts when they are done.
                    initGroupTime();
                } else if (message.what == 4) {
                    // Rebuilding is deferred to a later message 3 rather than done inline.
                    if (handler != null) {
                        Message message2 = new Message();
                        message2.what = 3;
                        handler.sendMessage(message2);
                    }
                } else if (message.what == 5) {

                } else if (message.what == 6) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } else if (message.what == 7) {
                    try {
                        Collections.sort(noticeReceivers, comparator);
                    } catch (Exception e) {
                    }
                    initLastNoticeData();
                    if (internalNoticeAdapter != null)
                        internalNoticeAdapter.notifyDataSetChanged();
                }
                super.handleMessage(message);
            }

            ;
        };

        // This does the same as message 3, but it does not start initGroupTime, because onResume
        // does that next.
        noticeReceivers.clear();

        for (String key : BackGroundService.specialGroupList.keySet()) {
            noticeReceivers.add(BackGroundService.specialGroupList.get(key));
        }
        for (String key : BackGroundService.normalGroupList.keySet()) {
            noticeReceivers.add(BackGroundService.normalGroupList.get(key));
        }
        try {
            Collections.sort(noticeReceivers, comparator);
        } catch (Exception e) {
        }

        initLastNoticeData();

        if (internalNoticeAdapter != null)
            internalNoticeAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

}
