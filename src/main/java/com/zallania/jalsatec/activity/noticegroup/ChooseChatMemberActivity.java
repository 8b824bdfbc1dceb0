package com.zallania.jalsatec.activity.noticegroup;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.adapter.ChooseChatMembersAdapter;
import com.zallania.jalsatec.dialog.LoadingDialog;
import com.zallania.jalsatec.entity.AlertEntity;
import com.zallania.jalsatec.entity.Panic;
import com.zallania.jalsatec.entity.UserEntity;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.utils.Constants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ChooseChatMemberActivity extends BaseActivity implements
        View.OnClickListener {
    ListView lv_members;
    ImageView back_btn;
    TextView tv_title, tv_toAll_new;
    boolean isActive = false, isLoading = false;
    List<UserEntity> userEntities = new ArrayList<UserEntity>();
    ChooseChatMembersAdapter adapter;
    LoadingDialog pop_loading;
    public static Handler handler;
    private Handler ownHandler;
    LinearLayout lay_main;
    RelativeLayout lay_chat_to_all;
    static SharedPreferences share;
    static ConcurrentHashMap<String, Panic> panics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Constants.mContext = this;
        setContentView(R.layout.activity_choose_chatmember);
        isActive = true;
        initView();
        initVarilad();
        initListener();
    }

    public void initView() {
        lv_members = (ListView) findViewById(R.id.lv_members);
        tv_title = (TextView) findViewById(R.id.tv_common_title);
        tv_title.setText(R.string.ChooseChatMemberActivity_str1);
        back_btn = (ImageView) findViewById(R.id.back_btn);
        back_btn.setVisibility(View.VISIBLE);
        lay_chat_to_all = (RelativeLayout) findViewById(R.id.lay_chat_to_all);
        tv_toAll_new = (TextView) findViewById(R.id.tv_new);
        tv_toAll_new.setVisibility(View.GONE);
        lay_chat_to_all.setVisibility(View.GONE);
        lay_main = (LinearLayout) findViewById(R.id.lay_main);
    }

    public void initVarilad() {
        share = getSharedPreferences(
                "members_unread_count" + ChatActivity.groupEntity.getGroupId(),
                MODE_PRIVATE);
        panics = MainActivity.panicMaps.get(ChatActivity.groupEntity
                .getGroupId() + "");

        handler = ownHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    if (isLoading == true) {
                    } else {
                        try {
                            if (adapter != null && Constants.mContext != null
                                    && Constants.mContext instanceof ChooseChatMemberActivity) {
                                Collections.sort(userEntities, comparator);
                                adapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                        }
                    }
                } else if (msg.what == 2) {

                    try {
                        if (pop_loading != null && pop_loading.isShowing()) {
                            pop_loading.dismiss();
                        }
                    } catch (Exception e) {
                    }
                    adapter = new ChooseChatMembersAdapter(
                            ChooseChatMemberActivity.this, userEntities);
                    lv_members.setAdapter(adapter);
                } else if (msg.what == 3) {
                    if (isActive && isLoading == true) {
                        try {
                            showLoading();
                        } catch (Exception e) {
                        }
                    }
                } else if (msg.what == 4) {
                    try {
                        Collections.sort(userEntities, comparator);
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                    }
                } else if (msg.what == 5) {
                    ChooseChatMemberActivity.panics = MainActivity.panicMaps
                            .get(ChatActivity.groupEntity.getGroupId() + "");

                    try {
                        Collections.sort(userEntities, comparator);
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                    }
                }
                super.handleMessage(msg);
            }
        };
        getListData(true);
    }

    public void initListener() {
        back_btn.setOnClickListener(this);
        lay_chat_to_all.setOnClickListener(this);
        lv_members.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                UserEntity userEntity = userEntities.get(position);

                SharedPreferences share = getSharedPreferences(
                        "members_unread_count"
                                + ChatActivity.groupEntity.getGroupId(),
                        MODE_PRIVATE);

                String userId = "" + userEntity.getUserId();
                int unread1 = share.getInt("sender_" + userId, 0);
                int unread2 = share.getInt("all_sender", 0);

                SharedPreferences.Editor editor = share.edit();
                editor.putInt("sender_" + userId, 0);
                Log.i("devlog", "allUnread=" + unread2 + "unread=" + unread1);
                if (unread2 - unread1 >= 0) {
                    editor.putInt("all_sender", unread2 - unread1);
                } else {
                    editor.putInt("all_sender", 0);
                }
                editor.commit();

                ChatActivity.normalMemberLastMessgaeTime.remove(userId);

                if (userEntity != null) {
                    Intent intent = new Intent();
                    intent.putExtra("userEntity", userEntity);
                    setResult(1, intent);
                    finish();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        Constants.mContext = this;
        super.onResume();
        if (!Constants.isActive || !Constants.isInGroup) {
            finish();
        }

        if (MsgHandler.mainHandler != null) {
            Message msg = new Message();
            Constants.backgroundUnReadCount = 0;
            msg.what = 5;
            MsgHandler.mainHandler.sendMessage(msg);
        }
    }

    @Override
    protected void onDestroy() {
        if (ownHandler != null)
            ownHandler.removeCallbacksAndMessages(null);
        if (handler == ownHandler)
            handler = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        isActive = false;
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                isActive = false;
                onBackPressed();
                break;
            case R.id.lay_chat_to_all:
                isActive = false;
                setResult(2);
                finish();
                break;

        }
    }

    public void getListData(boolean isNeedDelay) {
        if (userEntities != null) {
            userEntities.clear();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (isLoading == true) {
            if (handler != null) {
                handler.sendEmptyMessage(3);
            }
        } else {
            isLoading = true;
            new Thread() {
                public void run() {
                    try {

                        if (handler != null) {
                            if (isNeedDelay == false) {
                                handler.sendEmptyMessage(3);
                            } else {
                                handler.sendEmptyMessageDelayed(3, 1600);
                            }
                        }

                        while (ChatActivity.isDownLoadMemberXmlOver == false
                                && isActive) {
                            try {
                                sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        if (isActive) {
                        } else {
                            return;
                        }
                        List<UserEntity> members = ChatActivity.groupEntity
                                .getMemberList();
                        userEntities = new ArrayList<UserEntity>();
                        if (members != null) {
                            for (int i = 0; i < members.size(); i++) {
                                if (members.get(i).getUserId() != Constants.shortNum) {
                                    if (members.get(i).getRoleType() == 0) {
                                        userEntities.add(members.get(i));
                                    }
                                }
                            }
                            Log.i("devlog", "choosechatMembers loading1");
                            // 添加 userId 为 -1 的特殊项
                            UserEntity userEntityAllnoCount = new UserEntity();
                            userEntityAllnoCount.setUserId(-1);
                            userEntityAllnoCount
                                    .setUserName(getString(R.string.ChatActivity_str63));
                            userEntities.add(userEntityAllnoCount);

                            Log.i("devlog", "choosechatMembers loading2");
                        }
                        Log.i("devlog", "choosechatMembers loading3");
                        Collections.sort(userEntities, comparator);
                        Log.i("devlog", "choosechatMembers loading4");
                        if (userEntities.size() > 0)
                            Log.i("devlog",
                                    "firstuser="
                                            + userEntities.get(0).getUserName());
                    } catch (Exception e) {
                        Log.i("devlog", "choosechatMembers error="
                                + e.toString());
                    }
                    isLoading = false;
                    if (handler != null) {
                        handler.sendEmptyMessage(2);
                    }
                    super.run();
                }
            }.start();
        }
    }

    /**
     * 成员排序：userId 为 -1 的在最前，其次是有 panic 或进行中告警的发送者，
     * 再按未读消息的最近时间降序，最后按用户名
     */
    private static final Comparator<UserEntity> comparator = new Comparator<UserEntity>() {
        @SuppressLint("DefaultLocale")
        public int compare(UserEntity userEntity1, UserEntity userEntity2) {
            int proity1 = 0;
            int proity2 = 0;
            int proity3 = 0;
            int temp = 0;

            int sender1_1 = userEntity1.getUserId() == -1 ? 1 : 0;
            int sender2_2 = userEntity2.getUserId() == -1 ? 1 : 0;

            // 1 userid值为-1 的在最前
            proity1 = sender2_2 - sender1_1;
            if (proity1 != 0) {
                if (proity1 > 0) {
                    return 4;
                } else {
                    return -1;
                }
            } else {
                // 2 有 panic 或进行中告警的发送者排前面
                boolean sender1Flag = false;
                boolean sender2Flag = false;

                // 2.1 panic 发送者
                try {
                    if (panics != null) {
                        Set<String> keys = panics.keySet();
                        Iterator<String> it = keys.iterator();
                        while (it.hasNext()) {
                            String key = it.next();
                            if (panics.get(key).getUserId() == (int) userEntity1
                                    .getUserId()) {
                                sender1Flag = true;
                            } else if (panics.get(key).getUserId() == (int) userEntity2
                                    .getUserId()) {
                                sender2Flag = true;
                            }
                        }
                    }
                } catch (Exception e) {
                }

                // 2.2 sos 发出者排前面
                try {
                    ConcurrentHashMap<String, AlertEntity> ongoingAlerts = MainActivity.ongoingAlertMaps
                            .get(ChatActivity.groupEntity.getGroupId() + "");

                    if (ongoingAlerts != null) {
                        Set<String> keys2 = ongoingAlerts.keySet();
                        Iterator<String> it2 = keys2.iterator();
                        while (it2.hasNext()) {
                            String key2 = it2.next();
                            AlertEntity alertEntity1 = ongoingAlerts.get(key2);
                            // 当前用户是否正在发出sos
                            if (alertEntity1.getSenderId().equals(
                                    userEntity1.getUserId() + "")) {
                                sender1Flag = true;
                            }
                            if (alertEntity1.getSenderId().equals(
                                    userEntity2.getUserId() + "")) {
                                sender2Flag = true;
                            }
                        }
                    }
                } catch (Exception e) {

                }

                // 2.3 有标记的在前
                proity2 = (sender2Flag ? 1 : sender2_2) - (sender1Flag ? 1 : sender1_1);
                if (proity2 != 0) {
                    if (proity2 > 0) {
                        return 3;
                    } else {
                        return -2;
                    }
                } else {
                    // 3 根据最后一条消息发送时间远近
                    // 只计算有未读消息的成员，按最近一条消息时间降序排列
                    long usertimesender1 = 0;
                    long usertimesender2 = 0;
                    try {
                        int usertimesender1Count = 0;

                        String senderId1 = userEntity1.getUserId() + "";
                        usertimesender1Count = share != null ? share.getInt(
                                "sender_" + senderId1, 0) : 0;
                        if (ChatActivity.normalMemberLastMessgaeTime
                                .get(senderId1) != null) {
                            usertimesender1 = ChatActivity.normalMemberLastMessgaeTime
                                    .get(senderId1);
                        }

                        int usertimesender2Count = 0;

                        String senderId2 = userEntity2.getUserId() + "";
                        usertimesender2Count = share != null ? share.getInt(
                                "sender_" + senderId2, 0) : 0;
                        if (ChatActivity.normalMemberLastMessgaeTime
                                .get(senderId2) != null) {
                            usertimesender2 = ChatActivity.normalMemberLastMessgaeTime
                                    .get(senderId2);
                        }

                        usertimesender1 = usertimesender1Count > 0 ? usertimesender1
                                : 0;
                        usertimesender2 = usertimesender2Count > 0 ? usertimesender2
                                : 0;
                    } catch (Exception e) {

                    }
                    proity2 = (int) (usertimesender2 - usertimesender1);

                    Log.i("devlog", "proity2=" + proity2);
                    if (proity2 != 0) {
                        if (proity2 > 0) {
                            return 2;
                        } else {
                            return -3;
                        }
                    } else {
                        // 4 用户名排序
                        Log.i("devlog", "proity3="
                                + (userEntity1.getUserName() == null) + ""
                                + (userEntity2.getUserName() == null));
                        String currentUserName1 = userEntity1.getUserName()
                                + "";
                        String currentUserName2 = userEntity2.getUserName()
                                + "";
                        proity3 = (currentUserName1.trim().toLowerCase())
                                .compareTo(currentUserName2.trim()
                                        .toLowerCase());
                        if (proity3 != 0) {
                            if (proity3 > 0) {
                                return 1;
                            } else {
                                return -4;
                            }
                        }
                    }
                }

            }
            return temp;
        }
    };

    private void showLoading() {
        pop_loading = new LoadingDialog(this, R.layout.view_tips_loading2);
        pop_loading.setCancelable(true);
        pop_loading.setCanceledOnTouchOutside(true);
        pop_loading.show();
    }
}
