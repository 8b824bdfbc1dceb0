/*
 * Shows whether the signed-in user's email (type 2) or phone (type 3) is verified, and lets the
 * user unbind a verified one. After the user confirms, the screen shows a loading dialog and calls
 * getOMASInfo. The reply, either JSON to the listener built in onCreate or a binary message with
 * what 1 on the static handler, fills sessionId and phone_email_auth_url. When its result is 1,
 * unbind is called. unbind posts the request and reports back as message 2. On success, message 2
 * clears the local email or phone on Constants.loginUser and closes the screen; otherwise it shows
 * a failure dialog. Constants.mContext is the shared marker the callbacks check before touching
 * this screen's dialogs.
 */
package com.zallania.jalsatec.activity.myaccount;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.dialog.LoadingDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.interfaces.HttpDataResListener;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.HttpAPIUtils;
import com.zallania.jalsatec.utils.UUIDUtils;
import com.zallania.log.MyLog;
import com.zallania.support.RegisterReq;

import org.json.JSONException;
import org.json.JSONObject;

public class MyVerifyInfoActivity extends BaseActivity {


    RelativeLayout change_lay;
    TextView tv_tag;
    TextView tv_my_info;
    TextView tv_verify_info;
    Button btn_change;
    View view_middle;
    TextView tv_title;
    ImageView back_btn;
    Button btn_unbind;


    /**
     * 2.邮箱 3.手机号
     */
    int type = 0;

    /**
     * Starts empty and is overwritten by either reply path before unbind sends it as session_id;
     * if no reply set it, the request carries an empty session.
     */
    String sessionId = "";
    String registerUrl = "";
    String smsVarifyUrl = "";
    String emailVarifyUrl = "";
    String accountNameVarifyUrl = "";
    /**
     * The unbind endpoint. It comes from sms_email_verify_url in the JSON reply or item 0x06 in
     * the binary reply, and its scheme picks HTTPS or HTTP in unbind.
     */
    String phone_email_auth_url = "";
    LoadingDialog progressDialog;
    HttpAPIUtils httpAPIUtils;

    public static int unbindmsgseq;
    /**
     * Static so the request listeners in unbind can post to it without holding the activity; it
     * refers to the handler from the most recently run initVarilad, and the listeners null-check
     * it before sending.
     */
    public static Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myverify_info);
        // Registers this screen as the current context; the callbacks below compare
        // Constants.mContext against this class before dismissing dialogs or showing new ones.
        Constants.mContext = this;

        // The listener receives the server configuration that unbind needs, so an unbind can only
        // start from inside this callback once result_code is 1.
        httpAPIUtils = new HttpAPIUtils(new HttpDataResListener() {
            @Override
            public void getOMASInfo_res(String update_url_string) {
                // Set on any reply, before parsing, so even a malformed body counts as proof of
                // connectivity.
                Constants.isConnetInternet = true;

                // Stays 0 if parsing throws before result_code is read, which sends control to the
                // branch that only dismisses the loading dialog. If a later key is missing, result
                // may already be 1 and unbind still runs with whatever URLs were set earlier.
                int result = 0;
                try {
                    try {
                        JSONObject omasUrlJson = new JSONObject(update_url_string);

                        result = omasUrlJson.getInt("result_code");
                        JSONObject omasUrlJsonData = omasUrlJson.getJSONObject("data");
                        // The array is read only to require it: a missing omas_list throws here
                        // and skips every assignment below, including the register URLs.
                        omasUrlJsonData.getJSONArray("omas_list");

                        // The inner try means a missing url_list entry only skips the Constants
                        // URL updates; parsing continues with news_frequency and register_api_res.
                        try {
                            JSONObject Url_obj = omasUrlJsonData.getJSONObject("url_list");

                            String faq_url = Url_obj.getString("faq_url");
                            String features_url = Url_obj.getString("features_url");
                            String uses_url = Url_obj.getString("uses_url");
                            String feedback_url = Url_obj.getString("feedback_url");
                            String terms_url = Url_obj.getString("terms_url");
                            String privacy_url = Url_obj.getString("privacy_url");
                            String forgot_password_url = Url_obj.getString("forgot_password_url");
                            String feedback_attachment_url = Url_obj.getString("feedback_attachment_url");
                            String feedback_web_url = Url_obj.getString("feedback_web_url");
                            String sso_web_url = Url_obj.getString("sso_web_url");
                            // Read and discarded, but a missing key still throws and skips all the
                            // Constants URL assignments that follow, because they come after every
                            // read.
                            Url_obj.getString("student_forgot_password_url");

                            Constants.URL_FAQ = faq_url;
                            Constants.URL_USERS = uses_url;
                            Constants.URL_FEEDBACK = feedback_url;
                            Constants.URL_TERMS = terms_url;
                            Constants.URL_PRIVACY = privacy_url;
                            Constants.URL_FORGET_PWD = forgot_password_url;
                            Constants.URL_FEEDBACK_ATTACHMENT = feedback_attachment_url;
                            Constants.URL_FEEDBACK_WEB = feedback_web_url;
                            Constants.URL_SSO_WEB = sso_web_url;
                            Constants.URL_FEATURES = features_url;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // A non-numeric value throws NumberFormatException, which the
                        // JSONException catch does not handle. The outer catch takes it, so
                        // neither the unbind nor the dialog dismissal runs.
                        Constants.REQ_NEWS_FREQUENCY = Integer.parseInt(omasUrlJsonData.getString("news_frequency"));

                        JSONObject omasApiJsonDate = omasUrlJsonData.getJSONObject("register_api_res");


                        // These values overwrite the instance fields that unbind reads; the
                        // register URL is also published globally through Constants.URL_REGISTER.
                        registerUrl = omasApiJsonDate.getString("register_url");
                        sessionId = omasApiJsonDate.getString("session_id");
                        smsVarifyUrl = omasApiJsonDate.getString("sms_verification_code_url");
                        emailVarifyUrl = omasApiJsonDate.getString("email_verification_code_url");
                        accountNameVarifyUrl = omasApiJsonDate.getString("account_name_check_url");
                        phone_email_auth_url = omasApiJsonDate.getString("sms_email_verify_url");
                        Constants.URL_REGISTER = registerUrl;

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Only result 1 continues to the unbind request; type decides whether the
                    // mailbox or the phone number is sent.
                    if (result == 1) {
                        if (type == 2)//邮箱
                            unbind(Constants.loginUser.getMailbox(), null);
                        else if (type == 3)//手机
                            unbind(null,Constants.loginUser.getPhone());


                    } else {
                        // The dialog is dismissed only while this screen is the registered
                        // context, so a reply that arrives after the user has moved to another
                        // screen leaves that screen alone.
                        if (Constants.mContext != null) {
                            if (Constants.mContext instanceof MyVerifyInfoActivity) {
                                if (progressDialog != null && progressDialog.isShowing())
                                    progressDialog.dismiss();
                            }
                        }
                    }
                } catch (Exception e) {

                }
                // Runs after all local handling, including the exception path, so the base
                // listener always sees the raw reply.
                super.getOMASInfo_res(update_url_string);
            }

        });


        // initView must come first, because initVarilad writes text and visibility into the views
        // it looks up.
        initView();
        initVarilad();
        initListener();
    }


    public void initView() {
        change_lay = findViewById(R.id.change_lay);
        tv_tag = findViewById(R.id.tv_tag);
        tv_my_info = findViewById(R.id.tv_my_info);
        tv_verify_info = findViewById(R.id.tv_verify_info);
        btn_change = findViewById(R.id.btn_change);
        view_middle = findViewById(R.id.view_middle);
        tv_title = findViewById(R.id.tv_common_title);
        back_btn = findViewById(R.id.back_btn);
        // The shared title bar's back button is made visible here; its click handler is set in
        // initListener.
        back_btn.setVisibility(View.VISIBLE);
        btn_unbind = findViewById(R.id.btn_unbind);
    }


    public void initVarilad() {
        // The loading dialog can be cancelled by back or an outside tap, which only hides it. Any
        // request in flight still completes and is handled by the callbacks.
        progressDialog = new LoadingDialog(MyVerifyInfoActivity.this, R.layout.view_tips_loading2);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(true);
        // Built without an explicit Looper, so it binds to the thread running initVarilad, the UI
        // thread here, and every message below runs on that thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int result = 0;
                if (msg.what == 1) {
                    // Binary reply layout: a 2-byte item count, then per item one sequence byte, a
                    // 2-byte length and that many content bytes.
                    byte[] data = msg.getData().getByteArray("data");

                    byte[] temp = new byte[2];
                    System.arraycopy(data, 0, temp, 0, 2);

                    // A count of 0 or less skips parsing, leaving result at 0, so control falls to
                    // the dismiss branch.
                    int count = ByteUtil.bytesToShort(temp, 0);
                    MyLog.write("VerifyInfo", "register_api_res count=" + count);

                    if (count > 0) {
                        int pos = 2;

                        // 每项: 1字节序号 + 2字节长度 + 内容
                        for (int i = 0; i < count; i++) {
                            byte[] seq = new byte[1];
                            System.arraycopy(data, pos, seq, 0, 1);

                            temp = new byte[2];
                            System.arraycopy(data, pos + 1, temp, 0, 2);

                            int len = ByteUtil.bytesToShort(temp, 0);

                            temp = new byte[len];
                            System.arraycopy(data, pos + 3, temp, 0, len);

                            Log.i("VerifyInfo", "seq[0]=" + seq[0]);
                            // Unknown sequence bytes fall through the switch, but pos still
                            // advances by their length, so later items stay aligned.
                            switch (seq[0]) {
                                case 0x01:
                                    result = ByteUtil.bytesToInt(temp, 0);
                                    MyLog.write("register_api_res", "result=" + result);
                                    break;
                                case 0x02:
                                    // Decoded with the platform default charset, and trim strips
                                    // surrounding whitespace and control padding from the
                                    // fixed-length field.
                                    sessionId = new String(temp).trim();
                                    Log.i("VerifyInfo", "sessionId=" + sessionId);
                                    break;
                                case 0x03:
                                    registerUrl = new String(temp).trim();
                                    Log.i("VerifyInfo", "registerUrl=" + registerUrl);
                                    break;
                                case 0x04:
                                    smsVarifyUrl = new String(temp).trim();
                                    Log.i("VerifyInfo", "smsVarifyUrl=" + smsVarifyUrl);
                                    break;
                                case 0x05:
                                    emailVarifyUrl = new String(temp).trim();
                                    Log.i("VerifyInfo", "emailVarifyUrl=" + emailVarifyUrl);
                                    break;
                                case 0x06:
                                    phone_email_auth_url = new String(temp).trim();
                                    Log.i("VerifyInfo", "accountNameVarifyUrl=" + accountNameVarifyUrl);
                                    break;
                                case 0x07:
                                    accountNameVarifyUrl = new String(temp).trim();
                                    Log.i("VerifyInfo", "phone_email_auth_url=" + phone_email_auth_url);
                                    break;
                            }


                            pos += 1 + 2 + len;
                        }

                    }

                    // Same decision as the JSON path: result 1 from item 0x01 starts unbind for
                    // the current type; anything else only hides the loading dialog.
                    if (result == 1) {
                        if (type == 2)//邮箱
                            unbind(Constants.loginUser.getMailbox(), null);
                        else if (type == 3)//手机
                            unbind(null,Constants.loginUser.getPhone());
                    } else {
                        try {
                            if (Constants.mContext != null) {
                                if (Constants.mContext instanceof MyVerifyInfoActivity) {
                                    if (progressDialog != null && progressDialog.isShowing())
                                        progressDialog.dismiss();
                                }
                            }


                        } catch (Exception e) {

                        }
                    }
                }




                else if (msg.what == 2) {
                    // Message 2 is the unbind outcome from unbind's listeners; the loading dialog
                    // is hidden first, whether the outcome is success or failure.
                    try {
                        if (Constants.mContext != null) {
                            if (Constants.mContext instanceof MyVerifyInfoActivity) {
                                if (progressDialog != null && progressDialog.isShowing())
                                    progressDialog.dismiss();
                            }
                        }


                    } catch (Exception e) {

                    }

                    // arg1 carries the server result from onLoadFinish, or -1 from onLoadFail;
                    // only 1 is treated as success.
                    if (msg.arg1 == 1) {
                        // Requests fresh account info only when online, so the rest of the app can
                        // pick up the change from the server.
                        if (!Constants.isOffline) {
                            Log.i("VerifyInfo", "ordinary_account_info_req");
                           MsgHandler.ACCOUNT_INFO_REQ();
                        }

                        // Clears the local copy to match the server. Email unbinding resets both
                        // email and mailbox, while phone unbinding resets only phone, and each
                        // resets its auth type to 0.
                        if (type == 2) {
                            Constants.loginUser.setEmailAuthType(0);
                            Constants.loginUser.setEmail("");
                            Constants.loginUser.setMailbox("");
                        } else if (type == 3) {
                            Constants.loginUser.setPhoneAuthType(0);
                            Constants.loginUser.setPhone("");
                        }

                        // Closes the screen on success, since its layout was built from the
                        // now-cleared state.
                        finish();
                    } else {
                        // Stays empty if type is neither 2 nor 3, and the dialog then shows no
                        // message text.
                        String unbindfailed = "";

                        if (type == 2)
                            unbindfailed = getString(R.string.unbindemail_failed);
                        else if (type == 3)
                            unbindfailed = getString(R.string.unbindphone_failed);

                        // The failure dialog is built only while this activity is the registered
                        // context, so a late reply cannot open a dialog over another screen.
                        if (Constants.mContext != null) {
                            if (Constants.mContext instanceof MyVerifyInfoActivity) {
                                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(MyVerifyInfoActivity.this);
                                builder.setCommentStr(unbindfailed);
                                builder.setTitle(R.string.dialog_title);
                                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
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


                // Passed to the base Handler after local handling; messages with other what values
                // reach only this call.
                super.handleMessage(msg);
            }
        };

        // Defaults to 2 (email) when the caller passes no type extra; any value other than 2 or 3
        // leaves the views as the layout defines them.
        type = getIntent().getIntExtra("type", 2);

        if (type == 2)//邮箱
        {
            // The auth type 0 branch hides the stored address and does not touch btn_unbind. Any
            // other value shows the stored email and reveals the unbind button with its divider.
            if (Constants.loginUser.getEmailAuthType() == 0) {

                tv_title.setText(R.string.MyVerifyInfoActivity_str4);
                change_lay.setVisibility(View.VISIBLE);
                tv_tag.setText(R.string.MyVerifyInfoActivity_str5);
                tv_my_info.setVisibility(View.GONE);
                tv_verify_info.setText(R.string.MyVerifyInfoActivity_str7);
                btn_change.setText(R.string.MyVerifyInfoActivity_str9);
                btn_change.setBackgroundResource(R.drawable.green_btn_background);
            } else {

                tv_title.setText(R.string.MyVerifyInfoActivity_str4);
                change_lay.setVisibility(View.VISIBLE);
                tv_tag.setText(R.string.EditAccountActivity_str26);
                tv_my_info.setText(Constants.loginUser.getEmail());
                tv_verify_info.setText(R.string.MyAccountActivity_str6);
                btn_change.setText(R.string.MyVerifyInfoActivity_str2);
                btn_change.setBackgroundResource(R.drawable.green_btn_background);

                btn_unbind.setVisibility(View.VISIBLE);
                btn_unbind.setText(R.string.unbindemail);
                view_middle.setVisibility(View.VISIBLE);
            }
        } else if (type == 3)//手机
        {
            // Mirrors the email branch for the phone: auth type 0 hides the number, and any other
            // value shows it and reveals the unbind button.
            if (Constants.loginUser.getPhoneAuthType() == 0) {

                tv_title.setText(R.string.MyVerifyInfoActivity_str3);
                change_lay.setVisibility(View.VISIBLE);
                tv_tag.setText(R.string.MyVerifyInfoActivity_str6);
                tv_my_info.setVisibility(View.GONE);
                tv_verify_info.setText(R.string.MyVerifyInfoActivity_str8);
                btn_change.setText(R.string.MyVerifyInfoActivity_str10);
                btn_change.setBackgroundResource(R.drawable.green_btn_background);
            } else {
                tv_title.setText(R.string.MyVerifyInfoActivity_str3);
                change_lay.setVisibility(View.VISIBLE);
                tv_tag.setText(R.string.EditAccountActivity_str27);
                tv_my_info.setText(Constants.loginUser.getPhone());
                tv_verify_info.setText(R.string.MyAccountActivity_str7);
                btn_change.setText(R.string.MyVerifyInfoActivity_str1);
                btn_change.setBackgroundResource(R.drawable.green_btn_background);

                btn_unbind.setVisibility(View.VISIBLE);
                btn_unbind.setText(R.string.unbindphone);
                view_middle.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds the unbind body from the session and the global credentials. email wins if both
     * arguments are non-null; if both are null, no auth_type or address is sent.
     */
    public void unbind(String email, String phoneNumber) {
        RegisterReq mRegiterReq = new RegisterReq();
        JSONObject jsonObject = new JSONObject();
        try {
            // Concatenation with "" turns a null sessionId into the text "null" rather than
            // omitting the key.
            jsonObject.put("session_id", "" + sessionId);
            jsonObject.put("account", Constants.account);
            jsonObject.put("pwd", Constants.pwd);
            if(email!=null){
                jsonObject.put("email", email);
                jsonObject.put("auth_type", "unbind_email");
            }
            else if(phoneNumber!=null){
                jsonObject.put("phone", phoneNumber);
                jsonObject.put("auth_type", "unbind_phone");
            }

        } catch (Exception e) {
        }

        // The catch above leaves a partially filled object if any put fails, and whatever was
        // added is still sent.
        String dataString = jsonObject.toString();
        // 不记录含密码的请求内容
        Log.i("VerifyInfo", "auth_type=" + jsonObject.optString("auth_type"));
        // Encoded with the platform default charset before posting.
        byte[] postData = dataString.getBytes();

        if(phone_email_auth_url.trim().toLowerCase().startsWith("https:"))
        {
            // Both listeners turn the outcome into a message with what 2, so the result is handled
            // on the handler's thread rather than in the request callback.
            mRegiterReq.initPostHttps(phone_email_auth_url, postData, new RegisterReq.ReqListener() {
                @Override
                public void onLoadFinish(int result) {
                    Log.i("VerifyInfo", "onLoadFinish result=" + result);
                    if (handler != null) {
                        Message msg = new Message();
                        msg.arg1 = result;
                        msg.what = 2;
                        handler.sendMessage(msg);
                    }
                }

                @Override
                public void onLoadFail() {
                    Log.i("VerifyInfo", "onLoadFail");
                    if (handler != null)
                    {
                        Message msg = new Message();
                        // -1 marks a transport failure so the handler shows the same failure
                        // dialog as a non-1 server result.
                        msg.arg1 = -1;
                        msg.what = 2;
                        handler.sendMessage(msg);
                    }
                }
            });
        }
        else
        {
            // Same reporting as the HTTPS branch; only the transport differs.
            mRegiterReq.initPostHttp(phone_email_auth_url, postData, new RegisterReq.ReqListener() {
                @Override
                public void onLoadFinish(int result) {
                    Log.i("VerifyInfo", "onLoadFinish result=" + result);
                    if (handler != null)
                    {
                        Message msg = new Message();
                        msg.arg1 = result;
                        msg.what = 2;
                        handler.sendMessage(msg);
                    }
                }

                @Override
                public void onLoadFail() {
                    Log.i("VerifyInfo", "onLoadFail");
                    if (handler != null)
                    {
                        Message msg = new Message();
                        msg.arg1 = -1;
                        msg.what =2;
                        handler.sendMessage(msg);
                    }
                }
            });
        }

    }

    /**
     * Wires the unbind, back and change buttons; it depends on initView and on type having been
     * set by initVarilad.
     */
    public void initListener() {

        btn_unbind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked before asking for confirmation, so an offline user sees the network
                // error at once instead of a yes/no prompt.
                if (Constants.isOffline) {
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(MyVerifyInfoActivity.this);
                    builder.setCommentStr(R.string.network_error);
                    builder.setTitle(R.string.dialog_title);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    builder.setNegtiveInVisiable(true);
                    builder.create().show();

                    return;
                }
                if (type == 2)//邮箱
                {
                    // On yes, the unbind flow begins with the configuration request; the actual
                    // unbind is sent from that reply's handler.
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(MyVerifyInfoActivity.this);
                    builder.setCommentStr(R.string.unbindemailinfo);
                    builder.setTitle(R.string.dialog_title);
                    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Checked again after confirmation because the connection state can
                            // change while the dialog is open.
                            if (Constants.isOffline) {
                                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(MyVerifyInfoActivity.this);
                                builder.setCommentStr(R.string.network_error);
                                builder.setTitle(R.string.dialog_title);
                                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });

                                builder.setNegtiveInVisiable(true);
                                builder.create().show();

                                return;
                            }
                            if (!Constants.isOffline) {
                                if (progressDialog != null) {
                                    // Shown before the request; it is hidden by either reply path
                                    // or by message 2. If getOMASInfo throws, the exception is
                                    // swallowed and the dialog stays until the user cancels it.
                                    progressDialog.show();
                                }
                                try {
                                    String deviceUUID = UUIDUtils.getDeviceUUID(Constants.mContext);
                                    // The SSO login flag is sent as 1 or 0.
                                    int issso = Constants.isSSOLogin ? 1 : 0;
                                    httpAPIUtils.getOMASInfo(deviceUUID, 1, issso, Constants.devModel, Constants.opSysVer,
                                            Constants.versionCode, 9, Constants.netType);
                                } catch (Exception e) {

                                }
                            }


                        }
                    });
                    builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    builder.create().show();
                } else if (type == 3)//手机
                {
                    // Same confirmation and configuration request as the email branch; type 3
                    // later makes unbind send the phone number.
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(MyVerifyInfoActivity.this);
                    builder.setCommentStr(R.string.unbindphoneinfo);
                    builder.setTitle(R.string.dialog_title);
                    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (Constants.isOffline) {
                                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(MyVerifyInfoActivity.this);
                                builder.setCommentStr(R.string.network_error);
                                builder.setTitle(R.string.dialog_title);
                                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });

                                builder.setNegtiveInVisiable(true);
                                builder.create().show();

                                return;
                            }
                            if (!Constants.isOffline) {
                                if (progressDialog != null) {

                                    progressDialog.show();
                                }
                                try {
                                    String deviceUUID = UUIDUtils.getDeviceUUID(Constants.mContext);
                                    int issso = Constants.isSSOLogin ? 1 : 0;
                                    httpAPIUtils.getOMASInfo(deviceUUID, 1, issso, Constants.devModel, Constants.opSysVer,
                                            Constants.versionCode, 9, Constants.netType);

                                } catch (Exception e) {

                                }
                            }

                        }
                    });
                    builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    builder.create().show();
                }
            }

        });

        // Routes the title bar's back button through the same path as the system back key.
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyVerifyInfoActivity.this.onBackPressed();
            }
        });

        // Hands editing over to EditAccountActivity with the current address and the same type
        // code, then closes this screen.
        btn_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (type == 2)//邮箱
                {
                    Intent intent = new Intent();
                    intent.setClass(MyVerifyInfoActivity.this, EditAccountActivity.class);
                    intent.putExtra("mailbox", Constants.loginUser.getMailbox());
                    intent.putExtra("type", 2);
                    startActivity(intent);
                } else if (type == 3)//手机
                {
                    Intent intent = new Intent();
                    intent.setClass(MyVerifyInfoActivity.this, EditAccountActivity.class);
                    intent.putExtra("phone", Constants.loginUser.getPhone());
                    intent.putExtra("type", 3);
                    startActivity(intent);
                }

                // Runs for every type, so this screen is removed from the back stack even when
                // type matched neither branch and nothing was started.
                finish();
            }
        });

    }


    /**
     * Re-registers this screen on every resume, so the mContext checks in the callbacks match
     * again after another screen has replaced it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Constants.mContext = this;
        // Closes the screen when the app is flagged as inactive.
        if (!Constants.isActive)
            finish();

        //清除未读小红点
        if (MsgHandler.mainHandler != null) {
            android.os.Message msg = new Message();

            // The counter is reset only when mainHandler exists, just before message 5 tells it to
            // refresh.
            Constants.backgroundUnReadCount = 0;
            msg.what = 5;
            MsgHandler.mainHandler.sendMessage(msg);
        }
    }


    /**
     * Only delegates to the default behaviour, which closes this activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


}
