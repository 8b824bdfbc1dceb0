/*
 * Collects a VIP account and password, sends a verification request through
 * MsgHandler.vip_verify_req, and waits for the answer on the public static handler. The save
 * button stays disabled until both fields hold text. Pressing it records the account in
 * vipUserEntity and stores the sequence number of the request. The handler accepts only what-1
 * messages whose seq matches that number and parses their TLV payload. It copies the quota values
 * into vipUserEntity, adds the entity once to MainActivity.vipUserEntities, and then either closes
 * the screen or shows a message chosen by the result code.
 */
package com.zallania.jalsatec.activity.creategroup;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.MyView.MaxByteLengthEditText;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.UserEntity;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;

/**
 * The instance fields hold the views and the state of the pending request. handler is static, so
 * each onCreate replaces it, and messages sent through it reach the most recently created
 * instance.
 */
public class AddVIPActivity extends BaseActivity implements View.OnClickListener {
    LinearLayout lay_title;
    ImageView backImageView;
    TextView tv_save;
    EditText et_vip_account;
    MaxByteLengthEditText et_vip_pwd;
    /**
     * Holds the sequence number returned by the last request, and stays 0 until the save button
     * has sent one. Replies carrying any other seq are ignored, so a late answer to an earlier
     * request is dropped.
     */
    int vip_verify_req_seq = 0;
    public static Handler handler;
    /**
     * A new entity is created on each send with only its VIPID set. The reply fills in its group
     * quotas before it is added to MainActivity's shared list.
     */
    UserEntity vipUserEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On ChromeBook builds the window keeps the screen on while this activity is shown.
        if(Constants.isChromeBook){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        setContentView(R.layout.activity_add_vip);
        // The order matters: initVarilad reads the fields that initView looks up, and initListener
        // attaches to views that must already exist.
        initView();
        initVarilad();
        initListener();
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    public void initView() {
        lay_title = (LinearLayout) findViewById(R.id.common_actionbar);
        ((TextView) lay_title.findViewById(R.id.tv_common_title)).setText(R.string.AddVipActivity_str7);
        backImageView = (ImageView) lay_title.findViewById(R.id.back_btn);
        backImageView.setVisibility(View.VISIBLE);

        tv_save = (TextView) findViewById(R.id.tv_send);
        tv_save.setVisibility(View.VISIBLE);
        tv_save.setText(R.string.AddVipActivity_str3);

        et_vip_account = (EditText) findViewById(R.id.et_vip_account);
        et_vip_pwd = (MaxByteLengthEditText) findViewById(R.id.et_vip_pwd);
        et_vip_pwd.setMaxByteLength(32);
    }

    public void initVarilad() {
        String account = et_vip_account.getText().toString();
        String pwd = et_vip_pwd.getText().toString();
        // Sets the starting state of the save button, enabled only when both fields hold at least
        // one character. The text watchers repeat this check on every edit.
        if (account != null && !account.equals("")
                && pwd != null && !pwd.equals("")) {
            tv_save.setEnabled(true);
        } else {
            tv_save.setEnabled(false);
        }

        //添加VIP广播
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1: {
                        int len = msg.getData().getInt("len");
                        int seq = msg.getData().getInt("seq");
                        byte[] data = msg.getData().getByteArray("data");
                        Log.i("lujingang", "VIP_VERIFY_RES len=" + len + "data.len=" + data.length);
                        // Only the reply to the latest request is processed. A reply with len 0 or
                        // fewer than 2 data bytes is dropped without any dialog and without
                        // closing the screen.
                        if (seq == vip_verify_req_seq) {
                            if (len > 0 && data.length >= 2) {
                                byte[] b2 = new byte[2];
                                System.arraycopy(data, 0, b2, 0, 2);
                                int count = ByteUtil.bytesToShort(b2, 0);
                                Log.i("lujingang", "VIP_VERIFY_RES count=" + count);
                                int pos = 2;
                                // Stays 0 if no type-1 entry arrives, which leads to the final
                                // else branch below.
                                byte vipView_result_code = 0;
                                // Parsing stops at the first entry whose header would run past the
                                // end or whose declared length does not fit, so a short payload
                                // gives a partial result. Example: with 10 data bytes and count 1,
                                // the header sits at positions 2 to 4, pos becomes 5, and a value
                                // of up to 5 bytes is accepted.
                                for (int i = 0; i < count; i++) {
                                    if (pos + 3 > data.length) {
                                        break;
                                    }
                                    byte[] tlvTag = new byte[1];
                                    System.arraycopy(data, pos, tlvTag, 0, 1);
                                    pos += 1;

                                    byte type = tlvTag[0];

                                    byte[] tlvBuffer = new byte[2];
                                    System.arraycopy(data, pos, tlvBuffer, 0, 2);
                                    pos += 2;
                                    int len1 = ByteUtil.bytesToShort(tlvBuffer, 0);
                                    if (len1 < 0 || len1 > data.length - pos) {
                                        break;
                                    }

                                    byte[] tlvBuffer1 = new byte[len1];
                                    System.arraycopy(data, pos, tlvBuffer1, 0, len1);
                                    pos += len1;

                                    // Zero-length values are skipped, so tlvBuffer1[0] below
                                    // always exists.
                                    if (len1 > 0) {
                                        switch (type) {
                                            case 0x1: {
                                                //验证结果码
                                                vipView_result_code = tlvBuffer1[0];
                                                Log.i("lujingang", "VIP_VERIFY_RES result=" + vipView_result_code);
                                                break;
                                            }
                                            case 0x02: {
                                                //uid
                                                if (len1 < 44) {
                                                    break;
                                                }
                                                byte[] uid = new byte[32];
                                                System.arraycopy(tlvBuffer1, 0, uid, 0, 32);
                                                // The name is built with the platform default
                                                // charset, and it is trimmed only for the log.
                                                String vipName = new String(uid);
                                                Log.i("lujingang", "vip userName=" + vipName.trim());

                                                byte[] max_group_num = new byte[4];
                                                System.arraycopy(tlvBuffer1, 32, max_group_num, 0, 4);
                                                int maxGroupNum = ByteUtil.bytesToInt(max_group_num, 0);
                                                Log.i("lujingang", "vip maxGroupNum=" + maxGroupNum);

                                                byte[] has_create_group_num = new byte[4];
                                                System.arraycopy(tlvBuffer1, 36, has_create_group_num, 0, 4);
                                                int hasCreateGroupNum = ByteUtil.bytesToInt(has_create_group_num, 0);
                                                Log.i("lujingang", "vip hasCreateNum=" + hasCreateGroupNum);

                                                byte[] group_max_member_num = new byte[4];
                                                System.arraycopy(tlvBuffer1, 40, group_max_member_num, 0, 4);
                                                int groupMaxMemberNum = ByteUtil.bytesToInt(group_max_member_num, 0);
                                                Log.i("lujingang", "vip groupMaxMemberNum=" + groupMaxMemberNum);

                                                if (vipUserEntity != null) {
                                                    vipUserEntity.setMaxGroupNum(maxGroupNum);
                                                    vipUserEntity.setMaxGroupMembersNum(groupMaxMemberNum);
                                                    vipUserEntity.setHasCreateGroupNum(hasCreateGroupNum);
                                                }

                                                // VIPs are compared by VIPID, so adding an account
                                                // that is already in the shared list does not create
                                                // a second entry.
                                                boolean hasExists = false;
                                                for (int j = 0; j < MainActivity.vipUserEntities.size(); j++) {
                                                    if (MainActivity.vipUserEntities.get(j).getVIPID().equals(vipUserEntity.getVIPID())) {
                                                        hasExists = true;
                                                        break;
                                                    }
                                                }
                                                if (!hasExists) {
                                                    MainActivity.vipUserEntities.add(vipUserEntity);
                                                }
                                                break;
                                            }
                                            default: {
                                                break;
                                            }
                                        }
                                    }
                                }

                                // A screen already left keeps the VIP added above but shows no
                                // message: its window is gone.
                                if (isFinishing()) {
                                    return;
                                }
                                // Result 1 closes the screen. Results 2 and 3 each show their own
                                // message, and every other value, including 0 when no result entry
                                // came, shows a general message. Each dialog has only an OK
                                // button.
                                if (vipView_result_code == 1) {
                                    finish();
                                } else if (vipView_result_code == 2) {
                                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(AddVIPActivity.this);
                                    builder.setCommentStr(R.string.AddVipActivity_str4);
                                    builder.setTitle(R.string.dialog_title);
                                    builder.setPositiveButton(R.string.ok,
                                            new android.content.DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                    builder.setNegtiveInVisiable(true);
                                    builder.create().show();
                                } else if (vipView_result_code == 3) {
                                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(AddVIPActivity.this);
                                    builder.setCommentStr(R.string.AddVipActivity_str5);
                                    builder.setTitle(R.string.dialog_title);
                                    builder.setPositiveButton(R.string.ok,
                                            new android.content.DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                    builder.setNegtiveInVisiable(true);
                                    builder.create().show();
                                } else {
                                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(AddVIPActivity.this);
                                    builder.setCommentStr(R.string.AddVipActivity_str6);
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
                        }
                    }
                }
                super.handleMessage(msg);
            }
        };
    }

    public void initListener() {
        tv_save.setOnClickListener(this);
        backImageView.setOnClickListener(this);

        // Both watchers run the same check as initVarilad, so the button follows edits to either
        // field.
        et_vip_account.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //当两个edittext都输入完成时
                String account = et_vip_account.getText().toString();
                String pwd = et_vip_pwd.getText().toString();
                if (account != null && !account.equals("")
                        && pwd != null && !pwd.equals("")) {
                    tv_save.setEnabled(true);
                } else {
                    tv_save.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        et_vip_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //当两个edittext都输入完成时
                String account = et_vip_account.getText().toString();
                String pwd = et_vip_pwd.getText().toString();
                if (account != null && !account.equals("")
                        && pwd != null && !pwd.equals("")) {
                    tv_save.setEnabled(true);
                } else {
                    tv_save.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn: {
                this.onBackPressed();
                break;
            }
            case R.id.tv_send: {
                // When offline, the dialog is shown and nothing is sent, so vip_verify_req_seq
                // keeps its previous value.
                if (Constants.isOffline) {
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(AddVIPActivity.this);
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
                    return;
                }
                String account = et_vip_account.getText().toString();
                String pwd = et_vip_pwd.getText().toString();
                // A fresh entity is made for each send. The handler later fills it in and may add
                // it to MainActivity.vipUserEntities.
                vipUserEntity = new UserEntity();
                vipUserEntity.setVIPID(account);
                //发送vip添加请求
                vip_verify_req_seq = MsgHandler.vip_verify_req(account, pwd);
                break;
            }
            default: {
                break;
            }
        }
    }
}
