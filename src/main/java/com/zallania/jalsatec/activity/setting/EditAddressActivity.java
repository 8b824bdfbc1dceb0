/*
 * Lets the user view and change the server address stored under key "ip" in the "mysettings"
 * preferences, then applies it to Constants.serverAddr and closes. onCreate runs initView,
 * initVariald and initListener in that order, because initVariald writes into et_ip and
 * initListener needs the views already found. On save, onClick compares the edited text with the
 * address loaded at start. A change while logged out or offline wipes the cached URL file of the
 * address in use until then; a change while online switches to offline mode and notifies other
 * screens. Each save then reloads the URL fields in Constants from the cache named after the
 * address now in force, and clearCachedUrls is the shared reset of those fields.
 */
package com.zallania.jalsatec.activity.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.log.MyLog;

public class EditAddressActivity extends BaseActivity implements
        View.OnClickListener {
    TextView tv_save;
    ImageView backImageView;
    EditText et_ip;
    SharedPreferences sharedPreferences;
    /**
     * Address shown when the screen opened; every branch in onClick compares the new text against
     * this fixed value.
     */
    String oldIP = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Constants.isChromeBook) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        setContentView(R.layout.activity_edit_ip);
        initView();
        initVariald();
        initListener();
    }

    @Override
    protected void onResume() {
        // Shared state is set before super.onResume so other code reading Constants.mContext sees
        // this screen as current.
        Constants.mContext = EditAddressActivity.this;
        Constants.isStop = false;
        super.onResume();
        // finish() does not return early, so the handler message below is still sent while the
        // activity closes.
        if (!Constants.isActive) {
            finish();
        }
        // Resets the background unread counter and sends message 5 to the main handler, only when
        // that static handler exists.
        if (MsgHandler.mainHandler != null) {
            Message msg = new Message();
            Constants.backgroundUnReadCount = 0;
            msg.what = 5;
            MsgHandler.mainHandler.sendMessage(msg);
        }
    }

    public void initView() {
        TextView tv_title = (TextView) findViewById(R.id.tv_common_title);
        tv_title.setText(R.string.EditAddressActivity_str1);
        tv_save = (TextView) findViewById(R.id.tv_send);
        backImageView = (ImageView) findViewById(R.id.back_btn);
        backImageView.setVisibility(View.VISIBLE);
        tv_save.setText(R.string.Save);
        tv_save.setVisibility(View.VISIBLE);
        et_ip = (EditText) findViewById(R.id.et_ip);
    }

    public void initVariald() {
        sharedPreferences = getSharedPreferences("mysettings",
                Context.MODE_PRIVATE);
        // A missing "ip" entry falls back to the default address string resource, so the field is
        // never left empty on first use.
        oldIP = sharedPreferences.getString("ip", getString(R.string.EditAddressActivity_str2));
        et_ip.setText(oldIP);
        // Puts the cursor after the last character, e.g. an 8-character address gives selection
        // index 8.
        et_ip.setSelection(oldIP.length());
    }

    public void initListener() {
        backImageView.setOnClickListener(this);
        tv_save.setOnClickListener(this);
    }

    @Override
    protected void onPause() {
        // onResume sets isStop back to false, so the flag is true only while this screen is
        // paused.
        Constants.isStop = true;
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;

            case R.id.tv_send:
                String newIP = et_ip.getText().toString();
                MyLog.write("DevTrace", "ipsave oldIP=" + oldIP
                        + "newip=" + newIP + "Constants.isLogin="
                        + Constants.isLogin + "isOffline="
                        + Constants.isOffline);

                // True only when the text differs and the user is logged out or already offline.
                // Example: isLogin=true, isOffline=false skips this block; the online case is
                // handled further down.
                if (!oldIP.equals(newIP)
                        && (!Constants.isLogin || Constants.isOffline)) {
                    MyLog.write("DevTrace", "ipsave2");

                    // Clear obtained URL information
                    try {
                        // The cache name uses Constants.serverAddr, which still holds the previous
                        // address here because it is reassigned only after this block. Moving this
                        // block below would wipe the new address's cache instead.
                        SharedPreferences pre = getSharedPreferences(
                                "register_url_res" + Constants.serverAddr,
                                Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit = pre.edit();
                        edit.clear();
                        edit.commit();

                        // Blanks the in-memory copies as well, so no URL from the old server stays
                        // in use.
                        clearCachedUrls();
                    } catch (Exception e) {
                    }
                }

                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Blank or whitespace-only input falls back to the default address. The
                // comparisons use the raw text, so an emptied field counts as a change even when
                // the default equals oldIP.
                if (newIP == null || newIP.trim().equals("")) {
                    Constants.serverAddr = getString(R.string.EditAddressActivity_str2);
                    editor.putString("ip", Constants.serverAddr);
                } else {
                    Constants.serverAddr = "" + newIP;
                    editor.putString("ip", "" + newIP);
                }
                editor.commit();



                // Address changed while online: switch to offline mode
                if (!oldIP.equals(newIP) && Constants.isLogin
                        && !Constants.isOffline) {
                    Log.i("DevTrace", "offline_info");
                    MyLog.write("JNIMsgProxy", "offline_info");
                    // Setting isOffline here makes the login-screen condition below true as well,
                    // since it reads isOffline again. A change while online therefore runs both
                    // blocks.
                    Constants.isOffline = true;

                    NoticeGroupsActivity.hasGetMemberStatues = false;
                    NoticeGroupsActivity.hasGetOffLineAudit = false;
                    // Sends 2 and then 1 to the main handler, and 5 to the group screen's handler.
                    // Each send is null-checked because these static handlers are set only when
                    // those screens exist.
                    if (MsgHandler.mainHandler != null) {
                        MsgHandler.mainHandler.sendEmptyMessage(2);
                    }
                    if (MsgHandler.mainHandler != null) {
                        MsgHandler.mainHandler.sendEmptyMessage(1);
                    }
                    if (NoticeGroupsActivity.handler != null) {
                        NoticeGroupsActivity.handler.sendEmptyMessage(5);
                    }
                }
                // Notify the login screen of the address change
                if (!oldIP.equals(newIP)
                        && (!Constants.isLogin || Constants.isOffline)) {
                    if (LoginActivity.handler != null) {
                        LoginActivity.handler.sendEmptyMessage(16);
                    }
                }
                // Read locally stored URL information
                try {
                    // The cache is opened again with the new address, so returning to an address
                    // used before restores its URLs. An address never fetched yields "" for every
                    // URL and 0 for REQ_NEWS_FREQUENCY.
                    SharedPreferences pre = getSharedPreferences(
                            "register_url_res" + Constants.serverAddr,
                            Context.MODE_PRIVATE);
                    Constants.URL_REGISTER = pre.getString("URL_REGISTER", "");
                    Constants.URL_FAQ = pre.getString("URL_FAQ", "");
                    Constants.URL_USERS = pre.getString("URL_USERS", "");
                    Constants.URL_FEEDBACK = pre.getString("URL_FEEDBACK", "");
                    Constants.URL_FEATURES = pre.getString("URL_FEATURES", "");
                    Constants.URL_TERMS = pre.getString("URL_TERMS", "");
                    Constants.URL_PRIVACY = pre.getString("URL_PRIVACY", "");
                    Constants.REQ_NEWS_FREQUENCY = pre.getInt("REQ_NEWS_FREQUENCY",
                            0);
                    Constants.URL_FEEDBACK_ATTACHMENT = pre.getString(
                            "URL_FEEDBACK_ATTACHMENT", "");

                    Log.i("DevTrace", "Constants.URL_REGISTER="
                            + Constants.URL_REGISTER
                            + "Constants.URL_FEATURES="
                            + Constants.URL_FEATURES);
                    Constants.URL_FORGET_PWD = pre.getString("URL_FORGET_PWD", "");
                } catch (Exception e) {
                    MyLog.write("DevTrace", "read register_url_res failed: " + e);
                    // On a failed read, every field is blanked so old and partly read values are
                    // never mixed.
                    clearCachedUrls();
                }

                finish();
                break;
        }
    }

    /** Blanks the in-memory copies of the server's cached URLs. */
    static void clearCachedUrls() {
        Constants.URL_REGISTER = "";
        Constants.URL_FAQ = "";
        Constants.URL_USERS = "";
        Constants.URL_FEEDBACK = "";
        Constants.URL_FEATURES = "";
        Constants.URL_TERMS = "";
        Constants.URL_PRIVACY = "";
        // Zero matches the default used when reading the cache, so a cleared state looks the same
        // as an absent cache.
        Constants.REQ_NEWS_FREQUENCY = 0;
        Constants.URL_FEEDBACK_ATTACHMENT = "";
        Constants.URL_FORGET_PWD = "";
        LoginActivity.is_proxy_register_url_res = false;
    }
}
