package com.zallania.jalsatec.activity.noticegroup;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.adapter.SendAlertAdapter;
import com.zallania.jalsatec.dialog.LoadingDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.AlertEntity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.handler.task.MsgManager;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.log.MyLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Picks one of the open group's alert types (SendAlertAdapter keeps the choice in
 * selectAlertEntity) and sends the alert to the group: a type 15 notice with state 3, the same
 * request OngoingAlertActivity sends with state 4 to release one.
 */
public class SendAlertActivity extends BaseActivity implements View.OnClickListener {

    /**
     * what 1: notice_send_res of the alert (len, data); what 2: the choice changed.
     */
    public static Handler handler;
    public static AlertEntity selectAlertEntity = null;

    ImageView back_btn;
    TextView tv_common_title;
    TextView tv_send;
    ListView lv_alert_types;

    GroupEntity groupEntity;
    List<AlertEntity> alertEntities = new ArrayList<AlertEntity>();
    SendAlertAdapter adapter;
    LoadingDialog myProgress;
    int sendingReq = 0;
    String sendingAlertType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_alert);
        groupEntity = ChatActivity.groupEntity;
        // The choice is static, so one left from an earlier visit is dropped.
        selectAlertEntity = null;

        back_btn = (ImageView) findViewById(R.id.back_btn);
        tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        tv_send = (TextView) findViewById(R.id.tv_send);
        lv_alert_types = (ListView) findViewById(R.id.lv_alert_types);
        tv_common_title.setText(R.string.SendAlertActivity_str1);
        tv_send.setText(R.string.SendAlertActivity_str2);
        setSendEnabled(false);

        if (groupEntity != null && groupEntity.getAlertEntities() != null) {
            alertEntities.addAll(groupEntity.getAlertEntities());
        }
        adapter = new SendAlertAdapter(this, alertEntities);
        lv_alert_types.setAdapter(adapter);

        back_btn.setOnClickListener(this);
        tv_send.setOnClickListener(this);

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    onSendRes(msg.getData().getByteArray("data"));
                } else if (msg.what == 2) {
                    setSendEnabled(selectAlertEntity != null);
                }
                super.handleMessage(msg);
            }
        };
    }

    @Override
    protected void onResume() {
        Constants.mContext = this;
        Constants.isStop = false;
        super.onResume();
        if (!Constants.isActive || !Constants.isInGroup || groupEntity == null) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        Constants.isStop = true;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        handler = null;
        super.onDestroy();
    }

    private void setSendEnabled(boolean enabled) {
        tv_send.setEnabled(enabled);
        tv_send.setTextColor(getResources().getColor(enabled ? R.color.blue_text_color : R.color.gray));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_btn) {
            finish();
        } else if (v.getId() == R.id.tv_send) {
            if (selectAlertEntity == null || isFastDoubleClick()) {
                return;
            }
            if (Constants.isOffline) {
                showMessageDialog(R.string.network_error);
                return;
            }
            sendAlert(selectAlertEntity);
        }
    }

    private void sendAlert(AlertEntity alert) {
        String alertName = alert.getAlertType().trim();
        String myalias = groupEntity.getMyAlias();
        if (myalias == null) {
            myalias = "";
        }
        MessageEntity message = new MessageEntity();
        message.setGroupId(groupEntity.getGroupId());
        message.setMessageType((byte) 15);
        message.setMessageContent(getString(R.string.ChatActivity_str4) + " " + alertName);
        message.setSenderName(myalias);
        message.setSenderShortNum(Constants.shortNum);
        message.setMessageTime(System.currentTimeMillis() / 1000);
        message.setSendTime(System.currentTimeMillis() / 1000);
        message.setMessageState(1);
        message.setStateCode((byte) 3);
        message.setAlertName(alertName);

        byte[] alias = new byte[64];
        System.arraycopy(myalias.getBytes(), 0, alias, 0, Math.min(myalias.getBytes().length, 64));
        byte[] shortnum = ByteUtil.int2byte((int) Constants.shortNum);
        // A managing role also sends its manager alias, as OngoingAlertActivity does.
        String managerAlias = null;
        if (groupEntity.getGroupRoleType() != 0 && groupEntity.getManagerAlias() != null
                && !groupEntity.getManagerAlias().trim().equals("")) {
            managerAlias = groupEntity.getManagerAlias();
        }
        sendingReq = MsgHandler.NOTICE_SEND_REQ(groupEntity.getGroupId(), (byte) 15, message.getMessageContent(), null,
                (byte) 3, groupEntity.getGroupRoleType(), (byte) 0, (short) 0, null, 0, 0, null, null, alertName, 0L,
                0, null, null, null, alias, shortnum, managerAlias, null, null, null);
        sendingAlertType = alertName;
        MsgManager.startTimerTaskMsg(sendingReq);
        // The chat screen's copy of pending sends also updates the message when the reply or a
        // timeout reaches it.
        ChatActivity.sendingMessageList.put(sendingReq + "", message);
        MyLog.write("SendAlert", "alert=" + alertName + " seq=" + sendingReq);

        myProgress = new LoadingDialog(this, R.layout.view_tips_loading2);
        myProgress.setCancelable(true);
        myProgress.setCanceledOnTouchOutside(true);
        myProgress.show();
    }

    /**
     * The reply carries tag 1 result and tag 2 the alert's notice id. A sent alert becomes the
     * group's ongoing alert of this user until it is released.
     */
    private void onSendRes(byte[] data) {
        int result = 0;
        long alertId = 0;
        if (data != null && data.length >= 2) {
            int count = ByteUtil.bytesToShort(data, 0);
            int index = 2;
            for (int i = 0; i < count && index + 3 <= data.length; i++) {
                byte tag = data[index];
                int len = ByteUtil.bytesToShort(data, index + 1);
                index += 3;
                if (len < 0 || index + len > data.length) {
                    break;
                }
                if (tag == 1 && len >= 4) {
                    result = ByteUtil.bytesToInt(data, index);
                } else if (tag == 2 && len >= 8) {
                    alertId = ByteUtil.byteToLong(java.util.Arrays.copyOfRange(data, index, index + 8));
                }
                index += len;
            }
        }
        try {
            if (myProgress != null && myProgress.isShowing()) {
                myProgress.dismiss();
            }
        } catch (Exception e) {
        }
        if (result == 1) {
            AlertEntity alertEntity = new AlertEntity();
            alertEntity.setAlertId(alertId);
            alertEntity.setAlertType(sendingAlertType);
            alertEntity.setAlertGroupId("" + groupEntity.getGroupId());
            alertEntity.setSenderId("" + Constants.shortNum);
            String senderName = groupEntity.getMyAlias();
            if (senderName == null || senderName.trim().equals("")) {
                // no alias in the group: the user's name, as the other members see it on the alert
                senderName = Constants.loginUser.getName();
            }
            alertEntity.setSenderName(senderName);
            alertEntity.setSenderRoleType(groupEntity.getGroupRoleType());
            alertEntity.setAlertTime((int) (System.currentTimeMillis() / 1000));
            ConcurrentHashMap<String, AlertEntity> alerts = MainActivity.ongoingAlertMaps.get("" + groupEntity.getGroupId());
            if (alerts == null) {
                alerts = new ConcurrentHashMap<String, AlertEntity>();
                MainActivity.ongoingAlertMaps.put("" + groupEntity.getGroupId(), alerts);
            }
            alerts.put("" + alertId, alertEntity);
            finish();
        } else {
            showMessageDialog(R.string.SendAlertActivity_str3);
        }
    }

    private void showMessageDialog(int resId) {
        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
        builder.setCommentStr(resId);
        builder.setTitle(R.string.dialog_title);
        builder.setNegtiveInVisiable(true);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
