/*
 * Runs the sign-in screen. onCreate restores the saved session, the device details and the URLs
 * cached for each server address, and it may hand over to MainActivity at once when direct login
 * is allowed. Otherwise nearly all work goes through the static handler's numbered messages. A
 * sign-in sends an account check through httpAPIUtils. The check_account_res callback keeps the
 * JSON as OMAS_JSON_INFO and posts message 18. checkAliasAndLogin then either accepts the locally
 * saved password or posts message 11, which sets up the native proxy and calls Auth_In with the
 * servers in that JSON. Message 1 carries the login result back.
 */
package com.zallania.android.mobile_emergency.app.activity;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.sensir.Sensir;
import com.zallania.android.mobile_emergency.app.catchexception.CrashApplication;
import com.zallania.android.mobile_emergency.app.db.ApplyDao;
import com.zallania.android.mobile_emergency.app.service.ContactService;
import com.zallania.android.mobile_emergency.app.service.EmergencyBroadcastService;
import com.zallania.android.mobile_emergency.app.service.ReceiverEmergencyService;
import com.zallania.android.mobile_emergency.app.service.VideoCallSound;
import com.zallania.jalsatec.MyView.MaxByteLengthEditText;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.myaccount.MyAccountActivity;
import com.zallania.jalsatec.activity.setting.MySettingsActivity;
import com.zallania.jalsatec.broadcastreceiver.ScreenBroadcastReceiver;
import com.zallania.jalsatec.dialog.LoadingDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.dialog.MyTermPrivacyDialog;
import com.zallania.jalsatec.entity.OMASInfoEntity;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.handler.task.MsgManager;
import com.zallania.jalsatec.handler.task.MsgUtil;
import com.zallania.jalsatec.headsup.HeadsUpManager;
import com.zallania.jalsatec.interfaces.HttpDataResListener;
import com.zallania.jalsatec.safe2speakup_fcm.FcmPush;
import com.zallania.jalsatec.service.AlertSoundService;
import com.zallania.jalsatec.service.BackGroundService;
import com.zallania.jalsatec.service.MessageSoundService;
import com.zallania.jalsatec.service.PanicAoundService;
import com.zallania.jalsatec.service.PlayReleaseSoundService;
import com.zallania.jalsatec.service.VibrateService;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.HttpAPIUtils;
import com.zallania.jalsatec.utils.PermissionUtils;
import com.zallania.jalsatec.utils.SpannableUtil;
import com.zallania.jalsatec.utils.UUIDUtils;
import com.zallania.log.MyLog;
import com.zallania.sipjni.JniConfig;
import com.zallania.support.CheckIsConnectIternet;
import com.zallania.support.JNIMsgProxy;
import com.zallania.support.NetType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state lives in static fields and in Constants, so HTTP callbacks, other screens and the
 * native layer can reach it. Whether myProgress is showing acts as the sign that a login attempt
 * is still pending. Messages 12, 13 and 18 return early when it is not showing. Message 1 logs the
 * proxy out instead of handling the result when it is not showing.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Account field. initListeners caps it at 64 bytes, which matches the 64-byte account buffer
     * that messages 9 and 11 pass to Auth_In.
     */
    private MaxByteLengthEditText et_account;
    /**
     * Password field. It is capped at 32 bytes, which matches the 32-byte password buffer built
     * for Auth_In.
     */
    private MaxByteLengthEditText et_pwd;
    ImageView img_setting;
    TextView tv_login;
    private TextView tv_register;
    TextView tv_sso_login;
    TextView forgot_pwd;
    TextView tv_error_info;
    ScrollView scrollView;
    LinearLayout scroll_line;
    /**
     * The mysettings store, opened in initLoginData. It holds the account and per-account keys
     * such as '<account>_pwd' and '<account>_shortNum'. It also holds the alias map written by
     * messages 12 and 18, and the isDirectLogin and isSSOLogin flags. It must be open before
     * initVariable or any handler message reads it.
     */
    SharedPreferences setSharedPreferences;

    /**
     * Static so that HTTP callbacks and other screens can post numbered messages here. It stays
     * null until initVariable assigns it, which is why every sender checks for null first. Each
     * new LoginActivity replaces it with its own handler.
     */
    public static Handler handler;
    /**
     * Trimmed account text captured when result 121 arrives. The terms dialog's accept button uses
     * it as the key it writes into the privacy_accept store.
     */
    String inputAccount = "";
    /**
     * Client for the server-info and account-check requests. The listener given to it in onCreate
     * turns replies into cached Constants and handler messages.
     */
    HttpAPIUtils httpAPIUtils;
    ImageView iv_delete_account;
    ImageView iv_delete_pwd;
    public static ExecutorService cachedExecutorService = Executors.newCachedThreadPool();
    /**
     * Exit flag for the network polling thread in getNetworkType. onResume clears it before
     * starting the poll.
     */
    boolean isOnstop = true;
    /**
     * Passed to Auth_In as the terms flag. A manual sign-in resets it to 0. It becomes 1 once
     * result 121 has been answered by acceptance, either already stored or given in the dialog.
     */
    byte privacy_accept = 0;
    /**
     * Shared loading dialog. Besides showing progress, its showing state decides whether
     * account-check and login replies are still acted on, so every path that starts a request
     * shows it first.
     */
    public static LoadingDialog myProgress;
    public static boolean is_proxy_register_url_res = false;
    /**
     * Account names returned for one typed alias, filled by tag 4 in message 12 or by
     * login_accounts in message 18. When message 18 finds more than one entry, it stops the
     * attempt with the email_login_failed_info dialog.
     */
    List<String> multiAccounts = new ArrayList<>();
    /**
     * Account and token from an SSO launch link, set by message 15. While isSSOLogin is on, they
     * take the place of the typed account and password in messages 11, 12, 14 and 18 and in
     * checkAliasAndLogin. The token goes to Auth_In as the SSO credential.
     */
    String ssoAccount = "";
    String ssoToken = "";
    MyVolumeReceiver mVolumeReceiver;
    /**
     * Makes the first onResume of this instance, and no later one, queue message 19 so server info
     * is fetched once.
     */
    boolean isFirstOnResume = true;
    /**
     * Every LoginActivity that gets past the brought-to-front check in onCreate finishes the
     * instances listed here and then adds itself. After each such onCreate the list holds one
     * entry.
     */
    public static List<Activity> loginActivitys = new ArrayList<Activity>();

    /**
     * isHidden follows the layout listener in onResume. It is true when the visible frame is over
     * 80% of the window height, and false when the frame has shrunk, as when a soft keyboard is
     * up. onClick toggles the keyboard only while it is false. isBottom limits the listener to one
     * scroll per shrink.
     */
    boolean isHidden = false;
    boolean isBottom = false;
    /**
     * Guards the global layout listener, so repeated onResume calls add it only once per instance.
     */
    boolean isLayoutListenerAdded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The HTTP listener is built right after super.onCreate. getPGSInfo, clickSignBtn and
        // message 14 all use httpAPIUtils, and any of them can run once the handler exists.
        super.onCreate(savedInstanceState);
        httpAPIUtils = new HttpAPIUtils(new HttpDataResListener() {
            @Override
            public void requestFailed(long reqCode) {
                super.requestFailed(reqCode);
            }

            @Override
            public void getOMASInfo_res(String strJson) {
                Constants.isConnetInternet = true;
                int result_code = 0;
                try {
                    try {
                        JSONObject jsonObject = new JSONObject(strJson);
                        result_code = jsonObject.getInt("result_code");
                        // result_code is read before data. A reply with result_code 1 but without
                        // data or omas_list still counts as success below, and it saves again the
                        // URLs already in memory.
                        JSONObject datHJsonObject = jsonObject.getJSONObject("data");
                        datHJsonObject.getJSONArray("omas_list");
                        // The URL block has its own catch. If any of its eleven keys is missing,
                        // none of the Constants URLs changes, because all reads come before the
                        // assignments. Parsing still goes on to news_frequency and register_url.
                        try{
                            JSONObject url_listJsonObject = datHJsonObject.getJSONObject("url_list");
                            String faq_url = url_listJsonObject.getString("faq_url");
                            String features_url = url_listJsonObject.getString("features_url");
                            String uses_url = url_listJsonObject.getString("uses_url");
                            String feedback_url = url_listJsonObject.getString("feedback_url");
                            String terms_url = url_listJsonObject.getString("terms_url");
                            String privacy_url = url_listJsonObject.getString("privacy_url");
                            String forgot_password_url = url_listJsonObject.getString("forgot_password_url");
                            String feedback_attachment_url = url_listJsonObject.getString("feedback_attachment_url");
                            String feedback_web_url = url_listJsonObject.getString("feedback_web_url");
                            String sso_web_url = url_listJsonObject.getString("student_sso_web_url");
                            url_listJsonObject.getString("student_forgot_password_url");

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
                        }catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Integer.parseInt throws NumberFormatException, not JSONException. A
                        // value such as "abc" therefore escapes the inner catch and lands in the
                        // outer empty one, which skips the result_code check and the save below.
                        Constants.REQ_NEWS_FREQUENCY = Integer.parseInt(datHJsonObject.getString("news_frequency"));
                        JSONObject register_api_resJsonmObject = datHJsonObject.getJSONObject("register_api_res");
                        String register_url = register_api_resJsonmObject.getString("register_url");
                        Constants.URL_REGISTER = register_url;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Only result_code 1 saves the URLs. They go to a store named register_url_res
                    // followed by the server address, the same file that onCreate, message 4,
                    // initProxy and initProxyNotLogout read. Any other code sets checkConnectRes
                    // to 2.
                    if (result_code == 1) {
                        CheckIsConnectIternet.checkConnectRes = 1;
                        // The store is opened through the application instance, so the write does
                        // not depend on this activity still being alive. commit writes
                        // synchronously before the handler check below.
                        SharedPreferences sharedPreferences = CrashApplication.getInstance().getSharedPreferences("register_url_res" + Constants.serverAddr, MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("URL_REGISTER", "" + Constants.URL_REGISTER);
                        editor.putString("URL_FAQ", "" + Constants.URL_FAQ);
                        editor.putString("URL_USERS", "" + Constants.URL_USERS);
                        editor.putString("URL_FEEDBACK", "" + Constants.URL_FEEDBACK);
                        editor.putString("URL_FEATURES", "" + Constants.URL_FEATURES);
                        editor.putString("URL_TERMS", "" + Constants.URL_TERMS);
                        editor.putString("URL_PRIVACY", "" + Constants.URL_PRIVACY);
                        editor.putString("URL_FORGET_PWD", "" + Constants.URL_FORGET_PWD);
                        editor.putInt("REQ_NEWS_FREQUENCY", Constants.REQ_NEWS_FREQUENCY);
                        editor.putString("URL_FEEDBACK_ATTACHMENT", Constants.URL_FEEDBACK_ATTACHMENT);
                        editor.putString("URL_FEEDBACK_WEB", Constants.URL_FEEDBACK_WEB);
                        editor.putString("URL_SSO_WEB", Constants.URL_SSO_WEB);
                        editor.commit();
                    }else {
                        CheckIsConnectIternet.checkConnectRes = 2;
                    }
                }catch (Exception e){}

                // Message 20 prepares the native proxy without logging out. It is sent only while
                // the app is not logged in, is offline, and has a current context and a handler.
                if (handler != null && Constants.mContext != null && !Constants.isLogin && Constants.isOffline){
                    handler.sendEmptyMessage(20);
                }
                super.getOMASInfo_res(strJson);
            }

            @Override
            public void check_account_res(String strResJsonString) {
                Constants.OMAS_JSON_INFO = strResJsonString;
                Constants.isConnetInternet = true;
                SharedPreferences sharedPreferences = CrashApplication.getInstance().getSharedPreferences("register_url_res" + Constants.serverAddr, MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("OMAS_JSON_INFO", "" + strResJsonString);
                editor.commit();
                Message message = new Message();
                message.getData().putString("data", strResJsonString);
                message.what = 18;
                if (handler != null)
                handler.sendMessage(message);
                super.check_account_res(strResJsonString);
            }
        });
        Intent intent = getIntent();
        // Any launch URI marks this as an SSO launch. That exempts it from the brought-to-front
        // finish below; the actual login is started at the end of onCreate.
        boolean isSSOLoginIntent = false;
        if (intent != null){
            try {
                Uri uri = intent.getData();
                if (uri != null){
                    uri.getQueryParameter("account");
                    uri.getQueryParameter("token");
                    isSSOLoginIntent = true;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        try {
            MyLog.write("lujingang", "isFirstStartMain LoginActivity0 isSSOLoginIntent="+isSSOLoginIntent+" "+(getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT));
            // A launch that only brings an existing task to the front, without a URI, finishes
            // this new instance at once. It returns before loginActivitys or any Constants field
            // is touched.
            if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0 && !isSSOLoginIntent){
                finish();
                return;
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        // Older login screens are finished before this one registers itself. The static handler
        // and Constants.mContext then belong to this instance alone.
        for (int i =0;i < loginActivitys.size();i++){
            loginActivitys.get(i).finish();
        }
        loginActivitys.clear();
        loginActivitys.add(this);
        // A false isInitProxy makes the next initProxy or initProxyNotLogout call create and
        // initialise the native proxy again.
        Constants.isInitProxy = false;
        // Constants.mContext must be set here. initLoginData opens mysettings through it, and
        // initVariable builds the loading dialog on it.
        Constants.mContext = this;
        MyLog.write("lujingang", "isFirstStartMain LoginActivity1");
        Constants.isActive = true;
        // Fallback server address. initLoginData replaces it with the stored ip setting, whose
        // default is the same resource string.
        if(Constants.serverAddr.equals("")){
            Constants.serverAddr = getString(R.string.EditAddressActivity_str2);
        }
        // initLoginData may start MainActivity and finish this activity. onCreate still goes on to
        // inflate the layout and build the handler, so the calls below must tolerate a finishing
        // activity.
        initVolumn();
        initVersionData();
        initLoginData();
        // The layout must be set before initView. initView must run before initVariable and
        // initListeners, which use the views it finds.
        setContentView(R.layout.login_activity);
        initView();
        initFileDir();
        initVariable();
        initListeners();
        try {
            // The cache is read for the server address initLoginData just loaded, so each server
            // keeps its own URL set. Empty strings are used until a successful getOMASInfo_res
            // refreshes them.
            SharedPreferences sharedPreferences = getSharedPreferences("register_url_res" + Constants.serverAddr, MODE_PRIVATE);
            Constants.URL_REGISTER = sharedPreferences.getString("URL_REGISTER", "");
            Constants.URL_FAQ = sharedPreferences.getString("URL_FAQ", "");
            Constants.URL_USERS = sharedPreferences.getString("URL_USERS", "");
            Constants.URL_FEEDBACK = sharedPreferences.getString("URL_FEEDBACK", "");
            Constants.URL_FEATURES = sharedPreferences.getString("URL_FEATURES", "");
            Constants.URL_TERMS = sharedPreferences.getString("URL_TERMS", "");
            Constants.URL_PRIVACY = sharedPreferences.getString("URL_PRIVACY", "");
            Constants.REQ_NEWS_FREQUENCY = sharedPreferences.getInt("REQ_NEWS_FREQUENCY", 0);
            Constants.URL_FEEDBACK_ATTACHMENT = sharedPreferences.getString("URL_FEEDBACK_ATTACHMENT", "");
            Constants.URL_FORGET_PWD = sharedPreferences.getString("URL_FORGET_PWD", "");
            Constants.URL_SSO_WEB = sharedPreferences.getString("URL_SSO_WEB", "");
            Constants.URL_FEEDBACK_WEB = sharedPreferences.getString("URL_FEEDBACK_WEB", "");
            Constants.OMAS_JSON_INFO = sharedPreferences.getString("OMAS_JSON_INFO", "");
        }catch (Exception e){}

        try {
            MyLog.write("LoginActivity1", "registerReceiver ScreenBroadcastReceiver");
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            intentFilter.addAction(Intent.ACTION_SCREEN_ON);
            intentFilter.addAction(Intent.ACTION_USER_PRESENT);
            // A new ScreenBroadcastReceiver is registered on every onCreate for screen off, screen
            // on and user present. Any failure is ignored.
            registerReceiver(new ScreenBroadcastReceiver(), intentFilter);
            MyLog.write("LoginActivity2", "registerReceiver ScreenBroadcastReceiver");
        }catch (Exception e){}

        try {
            // Alert, vibration and release sounds are stopped on entering the login screen.
            // PlayReleaseSoundService.isPlaying is cleared before stopping, because
            // MyVolumeReceiver reads that flag.
            stopService(new Intent(this, AlertSoundService.class));
            stopService(new Intent(this, VibrateService.class));
            PlayReleaseSoundService.isPlaying = false;
            stopService(new Intent(this, PlayReleaseSoundService.class));
        } catch (Exception e) {

        }
        // Request code 1 here is the code onRequestPermissionsResult checks before it fetches
        // server info.
        PermissionUtils.checkAndApplyfPermissionActivity(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},1);//动态申请权限
        // SSO login link: account, token and login type come in the launch URI
        if (intent != null){
            Uri uri = intent.getData();
            if (uri != null){
                try {
                    String account = uri.getQueryParameter("account");
                    String token = uri.getQueryParameter("token");
                    String logintype = uri.getQueryParameter("logintype");
                    Log.i("lujingang", "account=" + account + "logintype=" + logintype);
                    getSharedPreferences("mysettings", MODE_PRIVATE).getBoolean("isDirectLogin", false);
                    // A login starts only when account and token are non-empty, logintype is 5,
                    // and no one is logged in. Logintype 5 is the value the SSO button puts in its
                    // URL. A link without logintype makes equals throw, and the catch absorbs it.
                    if (account != null && token != null && !account.equals("") && !token.equals("") && logintype.equals("5") && !Constants.isLogin) {
                        Log.i("lujingang", "sso login1");
                        // The handler was built in initVariable above, so message 15 is queued and
                        // runs only after onCreate returns.
                        if (handler != null) {
                            Message message = new Message();
                            message.getData().putString("account", account);
                            message.getData().putString("pwd", token);
                            message.getData().putBoolean("isSSOLogin", true);
                            message.what = 15;
                            handler.sendMessage(message);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    private void myRegisterReceiver() {
        mVolumeReceiver = new MyVolumeReceiver();
        final IntentFilter filter = new IntentFilter();
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        registerReceiver(mVolumeReceiver, filter);
    }

    /**
     * Records the current music stream volume in Constants.sysVolum when the screen is created.
     */
    public void initVolumn() {
        AudioManager audiomanage = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);

        int current = audiomanage.getStreamVolume(AudioManager.STREAM_MUSIC);
        Constants.sysVolum = current;
        Log.i("lujingang", "Constants.sysVolum=" + Constants.sysVolum);
    }

    /**
     * Restores the update notice saved by message 3. For version 42 it reads name_42 and url_42
     * from software_info. hasNewVersion is true only when both are non-empty; otherwise both
     * Constants strings are cleared.
     */
    public void initVersionData() {
        int nowVersion = getSoftVersion();
        SharedPreferences resultClass = getSharedPreferences("software_info", MODE_PRIVATE);
        String newVersionName = resultClass.getString("name_" + nowVersion, "");
        String newVersionUrl = resultClass.getString("url_" + nowVersion, "");
        if (newVersionName.equals("") || newVersionUrl.equals("")) {
            Constants.hasNewVersion = false;
            Log.i("lujingang", "Constants.hasNewVersion loginactivity91 nowVersion=" + nowVersion);
            Constants.newVersionName = "";
            Constants.newVersionUrl = "";
        } else {
            Constants.hasNewVersion = true;
            Constants.newVersionName = newVersionName;
            Constants.newVersionUrl = newVersionUrl;
        }
    }

    /**
     * Loads the saved session from mysettings into Constants. When direct login is allowed, it
     * leaves for MainActivity before the form is even shown.
     */
    public void initLoginData() {
        stopService(new Intent(this, BackGroundService.class));
        stopService(new Intent(this, BackGroundService.class));
        stopService(new Intent(this, VideoCallSound.class));
        boolean isDirectLogin = false;
        boolean isReStart = false;
        try {
            // A device whose Build.MODEL, lowercased and trimmed, equals one fixed string is
            // flagged as isChromeBook. That flag turns off the direct login below.
            String model = android.os.Build.MODEL;
            if (model != null) {
                if (model.toLowerCase().trim().equals("app runtime for chrome dev")) {
                    Constants.isChromeBook = true;
                }
            }
        }catch (Exception e){

        }
        // sound_flash_type falls back to 0 when soundflash_set has no type entry.
        SharedPreferences SoundFlash_Sharedpreferences = getSharedPreferences("soundflash_set", Context.MODE_PRIVATE);
        if (SoundFlash_Sharedpreferences != null){
            Constants.sound_flash_type = SoundFlash_Sharedpreferences.getInt("type", 0);
        }
        // From API 11 on, mysettings is opened with MODE_MULTI_PROCESS, so values written by other
        // processes are reloaded. Older releases use MODE_PRIVATE.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            Log.i("lujingang", "MODE_MULTI_PROCESS");
            setSharedPreferences = Constants.mContext.getSharedPreferences("mysettings", MODE_MULTI_PROCESS);
        } else {
            Log.i("lujingang", "MODE_WORLD_WRITEABLE");
            setSharedPreferences = Constants.mContext.getSharedPreferences("mysettings", MODE_PRIVATE);
        }
        Constants.isSSOLogin = setSharedPreferences.getBoolean("isSSOLogin", false);
        SharedPreferences sharedPreferences = setSharedPreferences;
        isDirectLogin = sharedPreferences.getBoolean("isDirectLogin", false);
        // A stored SSO session without direct login is wiped while not logged in. The account, its
        // password entries and both flags are cleared. For account bob the cleared keys are
        // bobencrypt_pwd and bob_pwd.
        if (Constants.isSSOLogin == true && Constants.isLogin == false && isDirectLogin == false){
            Constants.isSSOLogin = false;
            String account = setSharedPreferences.getString("account", "");
            SharedPreferences.Editor editor = setSharedPreferences.edit();
            editor.putString("account", "");
            editor.putString(account + "" + "encrypt_pwd", "");
            editor.putString(account + "" + "_pwd", "");
            editor.putBoolean("isDirectLogin", false);
            editor.putBoolean("isSSOLogin", false);
            editor.commit();
        }
        // The ip setting sets Constants.serverAddr. That value also names the URL cache store read
        // later in onCreate.
        Constants.serverAddr = setSharedPreferences.getString("ip", getString(R.string.EditAddressActivity_str2));
        Constants.account = setSharedPreferences.getString("account", "");
        // Per-account keys: for account bob the password sits under bob_pwd and the short number
        // under bob_shortNum. Missing entries read as empty and 0.
        Constants.pwd = setSharedPreferences.getString(Constants.account + "" + "_pwd", "");
        Constants.shortNum = setSharedPreferences.getLong(Constants.account + "" + "_shortNum", 0);
        Constants.IS_DISTURB_MODEL = setSharedPreferences.getBoolean("isDisturbModel", false);
        isDirectLogin = setSharedPreferences.getBoolean("isDirectLogin", false);
        Intent intent = getIntent();
        String action = intent.getAction();
        if ( Intent.ACTION_VIEW.equals(action)) {
            Uri uri = intent.getData();
            if (uri != null) {
                uri.getQueryParameter("username");
                uri.getQueryParameter("pwd");
            }

        }
        // Device fields are filled before any later getPGSInfo, checkAccountReq or proxy setup
        // reads them.
        initDevInfo();
        Log.i("lujingang", "pwd loaded");
        Intent mintent = getIntent();
        // isReStart from the launching intent is passed through unchanged to MainActivity.
        if (mintent != null) isReStart = mintent.getBooleanExtra("isReStart", false);
        MyLog.write("lujingang", "isDirectLogin=" + isDirectLogin+"isReStart="+isReStart);
        // Direct login needs the flag, a non-empty stored password and a device not flagged as
        // isChromeBook. The current isSSOLogin is saved, and MainActivity is asked to start the
        // login service, with no server check here.
        if (isDirectLogin == true && !Constants.pwd.equals("") && !Constants.isChromeBook) {
            SharedPreferences.Editor editor = setSharedPreferences.edit();
            editor.putBoolean("isSSOLogin", Constants.isSSOLogin);
            editor.commit();
            Intent intent1 = new Intent();
            intent1.setClass(this, MainActivity.class);
            intent1.putExtra("isNeedStartLoginService", true);
            intent1.putExtra("isFirstStartMain", true);
            intent1.putExtra("isReStart", isReStart);
            this.startActivity(intent1);
            this.finish();
        }
    }

    /**
     * Posts the scroll so it runs after the current layout pass. The offset is inner's measured
     * height minus the scroll view's height, floored at 0: inner 1500 and scroll 1000 give 500,
     * and inner 800 gives 0. new Handler() binds to the calling thread's looper, so this must be
     * called on a looper thread.
     */
    public static void scrollToBottom(final View scroll, final View inner) {
          Handler mHandler = new Handler();
          mHandler.post(new Runnable() {

           @Override
            public void run() {
               // Null views make the posted task do nothing.
               if (scroll == null || inner == null) {
                   return;
               }
               int offset = 0;
               int offset2 = inner.getMeasuredHeight() - scroll.getHeight();
               if (offset2 >= 0){
                   offset = offset2;
               }
             scroll.scrollTo(0, offset);
            }
        });
    }
    @Override
    protected void onResume() {
        // A cleared Constants.isActive finishes the screen, but the rest of onResume still runs.
        if (!Constants.isActive) {
            finish();
        }

        final View decordView = getWindow().getDecorView();
        // Registered once per instance. Every layout pass recomputes isHidden, and the first
        // shrink after a hidden state scrolls the form so its lower part stays visible.
        if (!isLayoutListenerAdded) {
        isLayoutListenerAdded = true;
        decordView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                decordView.getWindowVisibleDisplayFrame(rect);
                int screenHeight = rect.bottom - rect.top;
                int height = decordView.getHeight();
                // Example: a 2000 px window with a 1200 px visible frame gives 0.6. isHidden
                // becomes false and, if isBottom was false, one scroll runs. Back at 1900 px the
                // ratio is 0.95, which resets isBottom for the next shrink.
                double proportion = (double)screenHeight / (double)height;
                if (proportion > 0.8){
                    isHidden = true;
                    isBottom = false;
                }else{
                    isHidden = false;
                }
                try {
                    MyLog.write("lujingang","isBottom="+isBottom+" isHidden="+isHidden);
                    if (scrollView != null &&!isBottom && !isHidden){
                        isBottom = true;
                        int maxScroll = scrollView.getMeasuredHeight();
                        int offset = 0;
                        int offset2 = maxScroll;
                        if (offset2 >= 0){
                            offset = offset2;
                        }
                        MyLog.write("lujingang", "isHidden="+isHidden+"end="+offset);
                        // Scrolls scrollView so that the bottom of scroll_line is in view, using
                        // the offset rule in scrollToBottom.
                        scrollToBottom(scrollView, scroll_line);
                    }
                }catch (Exception e){

                }
                MyLog.write("lujingang","isHidden="+isHidden);
            }
        });
        }

        if (scrollView != null) {
            // A new touch listener is set on every onResume and replaces the previous one. It
            // always returns false, so the scroll view keeps handling touches itself.
            scrollView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (v.getId() == R.id.et_pwd) {
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        switch (event.getAction() & MotionEvent.ACTION_MASK) {
                            case MotionEvent.ACTION_UP:
                                v.getParent().requestDisallowInterceptTouchEvent(false);
                                break;
                        }
                    }
                    return false;
                }
            });
        }
        // Marks the app as in the foreground and makes this screen the current context that
        // handler senders test.
        Constants.isStop = false;
        isOnstop = false;
        Constants.mContext = this;
        // Starts a background poll that writes Constants.netType once a network exists.
        getNetworkType();
        if (isFirstOnResume){
            isFirstOnResume = false;
            // Message 19 runs getPGSInfo 1000 ms later, after the poll started above has had that
            // long to set Constants.netType.
            if (handler != null) {handler.sendEmptyMessageDelayed(19, 1000);}
        }
        super.onResume();
        // When the main message handler exists, backgroundUnReadCount is reset to 0 and message 5
        // is sent to it.
        if (MsgHandler.mainHandler != null) {
            Message buessmsg = new Message();
            Constants.backgroundUnReadCount = 0;
            buessmsg.what = 5;
            MsgHandler.mainHandler.sendMessage(buessmsg);
        }
    }

    private void initView() {
        iv_delete_account = (ImageView)findViewById(R.id.iv_delete_account);
        iv_delete_pwd = (ImageView)findViewById(R.id.iv_delete_pwd);
        tv_sso_login = (TextView)findViewById(R.id.tv_sso_login);
        tv_sso_login.setText(R.string.sso_sigin_title);
        scroll_line = (LinearLayout)findViewById(R.id.scroll_line);

        scrollView = (ScrollView)findViewById(R.id.scrollView);
        et_account = (MaxByteLengthEditText) findViewById(R.id.et_account);
        et_pwd = (MaxByteLengthEditText) findViewById(R.id.et_pwd);
        img_setting = (ImageView) findViewById(R.id.img_setting);
        tv_login = (TextView) findViewById(R.id.tv_login);
        tv_register = (TextView) findViewById(R.id.tv_signup);
        // The sign-up label joins two strings with a space and styles only the first. With a
        // five-character first string, the first five characters get black_text_style.
        String str1 = getResources().getString(R.string.login_activity_xml_str7);
        String str2 = getResources().getString(R.string.login_activity_xml_str8);
        String str3 = str1 + " " + str2;
        SpannableUtil.initTextViewColor(str3, tv_register, this, 0, str1.length(), R.style.black_text_style);
        forgot_pwd = (TextView) findViewById(R.id.tv_forgot_pwd);
        tv_error_info = (TextView) findViewById(R.id.tv_error_info);
        et_pwd.setTypeface(Typeface.DEFAULT);
        // The password field masks its text. The default typeface is applied first.
        et_pwd.setTransformationMethod(new PasswordTransformationMethod());
        // Client type 2 shows a different label here, and initListeners binds the sign-up click
        // only for type 1.
        if(Constants.softClientType == 2){
            tv_register.setText(R.string.powed_by);
            tv_register.setTextColor(getResources().getColor(R.color.group_list_item_time_color));
        }
        et_pwd.setHintTextColor(getResources().getColor(R.color.hint_text_color));
        et_account.setHintTextColor(getResources().getColor(R.color.hint_text_color));
    }

    /**
     * Fills the device fields sent with getPGSInfo, checkAccountReq and proxy_initilize. The
     * manufacturer slot takes Build.PRODUCT. softVer and versionCode both come from
     * getSoftVersion.
     */
    public void initDevInfo() {
        Constants.manufacturer = android.os.Build.PRODUCT;
        Constants.devModel = android.os.Build.MODEL;
        Constants.opSysVer = android.os.Build.VERSION.SDK;
        Constants.softVer = getSoftVersion();
        Constants.versionCode = getSoftVersion();
    }

    /**
     * Builds the loading dialog, fills the account field and creates the handler that runs the
     * whole login flow. It needs setSharedPreferences from initLoginData and the views from
     * initView.
     */
    private void initVariable() {
        // The dialog is built on Constants.mContext, which onCreate set to this activity.
        myProgress = new LoadingDialog(Constants.mContext, R.layout.view_tips_loading2);
        myProgress.setCancelable(true);
        myProgress.setCanceledOnTouchOutside(true);
        // The resolved account is shown first and replaced by account_alias when one is saved.
        // Since account_alias holds the text typed at the last check, the field shows what the
        // user entered, not what it resolved to.
        et_account.setText(Constants.account);
        try {
            if (Constants.account != null && !Constants.account.trim().equals("")) {
                // Places the cursor after any prefilled text. setSelected(false) in the empty case
                // does not move the cursor.
                et_account.setSelection(et_account.getText().length());
            } else {
                et_account.setSelected(false);
            }
        } catch (Exception e) {
        }
        SharedPreferences sharedPreferences = setSharedPreferences;
        String account_alias = sharedPreferences.getString("account_alias", "");
        if (account_alias != null && !account_alias.equals("")) {
            et_account.setText(account_alias);
        }
        // Sets the delete icons and the login button's state for the prefilled text before any
        // typing.
        checkLoginBtn();
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                // Message 1 carries the proxy's login result under "result". It is ignored once
                // logged in, and handled only while the loading dialog is showing.
                if (msg.what == 1) {
                    if (Constants.isLogin) return;
                    if (myProgress != null && myProgress.isShowing()) {
                        myProgress.dismiss();
                        int proxy_callback_user_login_res = msg.getData().getInt("result");
                        // The SSO flag is stored whatever the result, so the next start's
                        // initLoginData knows how this attempt was made.
                        SharedPreferences.Editor editor = setSharedPreferences.edit();
                        editor.putBoolean("isSSOLogin", Constants.isSSOLogin);
                        editor.commit();
                        // Result 1 saves the typed password as '<account>_pwd', which the offline
                        // checks in checkAliasAndLogin and clickSignBtn compare against.
                        // isDirectLogin is set unless isRememberPwd, which defaults to true, is
                        // false, so initLoginData can skip the form next time.
                        if (proxy_callback_user_login_res == 1) {
                            tv_error_info.setText("");
                            tv_error_info.setVisibility(View.GONE);
                            if (setSharedPreferences != null) {
                                SharedPreferences.Editor editor1 = setSharedPreferences.edit();
                                editor1.putString(Constants.account + "" + "_pwd", "" + Constants.pwd);
                                editor1.commit();
                            }
                            boolean isRememberPwd = setSharedPreferences.getBoolean("isRememberPwd", true);
                            if (isRememberPwd) {
                                SharedPreferences.Editor editor1 = setSharedPreferences.edit();
                                editor1.putBoolean("isDirectLogin", true);
                                editor1.commit();
                            }
                            Intent intent = new Intent();
                            intent.setClass(Constants.mContext, MainActivity.class);
                            intent.putExtra("isFirstStartMain", true);
                            LoginActivity.this.startActivity(intent);
                            // When the login was driven while the registration screen is current,
                            // that screen gets message 8 before this one finishes.
                            if (Constants.mContext != null && Constants.mContext instanceof RegisterActivity) {
                                RegisterActivity.handler.sendEmptyMessage(8);
                            }
                            LoginActivity.this.finish();
                        } else if (proxy_callback_user_login_res == 0) {
                            tv_error_info.setText(R.string.LoginActivity_str2);
                            tv_error_info.setVisibility(View.VISIBLE);
                            tv_error_info.setTextColor(getResources().getColor(R.color.red));
                        } else if (proxy_callback_user_login_res == 118) {
                            tv_error_info.setText(R.string.LoginActivity_str4);
                            tv_error_info.setVisibility(View.VISIBLE);
                            tv_error_info.setTextColor(getResources().getColor(R.color.red));
                            et_pwd.setText("");
                            if (!Constants.isLogin) Constants.pwd = "";
                            SharedPreferences.Editor editor1 = setSharedPreferences.edit();
                            editor1.putString(Constants.account + "" + "_pwd", "");
                            editor1.commit();
                        } else if (proxy_callback_user_login_res == 119) {
                            tv_error_info.setText(R.string.LoginActivity_str3);
                            tv_error_info.setVisibility(View.VISIBLE);
                            tv_error_info.setTextColor(getResources().getColor(R.color.red));
                            et_pwd.setText("");
                            if (!Constants.isLogin) Constants.pwd = "";
                            SharedPreferences.Editor editor1 = setSharedPreferences.edit();
                            editor1.putString(Constants.account + "" + "_pwd", "");
                            editor1.commit();
                        } else if (proxy_callback_user_login_res == 120) {
                            tv_error_info.setText(R.string.LoginActivity_str5);
                            tv_error_info.setVisibility(View.VISIBLE);
                            tv_error_info.setTextColor(getResources().getColor(R.color.red));
                            et_pwd.setText("");
                            if (!Constants.isLogin) Constants.pwd = "";
                            SharedPreferences.Editor editor1 = setSharedPreferences.edit();
                            editor1.putString(Constants.account + "" + "_pwd", "");
                            editor1.commit();
                        }  else if (proxy_callback_user_login_res == 121) {
                            // terms and privacy must be accepted before signing in
                            if (et_account != null)inputAccount = et_account.getText().toString().trim();
                            // Acceptance is stored per account in the privacy_accept store. A true
                            // entry resends at once with privacy_accept 1; otherwise a
                            // non-cancelable dialog asks first.
                            SharedPreferences sharedPreferences_tem = getSharedPreferences("privacy_accept", MODE_PRIVATE);
                            boolean isFirstLogin = sharedPreferences_tem.getBoolean(inputAccount, false);
                            if (isFirstLogin) {
                                privacy_accept = 1;
                                clickSignBtn();
                            } else {
                                MyTermPrivacyDialog.Builder builder = new MyTermPrivacyDialog.Builder(Constants.mContext);
                                // Accepting records the account, then repeats the whole sign-in
                                // through clickSignBtn with privacy_accept set to 1, so the new
                                // Auth_In carries the acceptance.
                                builder.setPositiveButton(R.string.MyTermPrivacyDialog_str2, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        SharedPreferences sharedPreferences_tem = getSharedPreferences("privacy_accept", MODE_PRIVATE);
                                        SharedPreferences.Editor iseditor = sharedPreferences_tem.edit();
                                        iseditor.putBoolean(inputAccount, true);
                                        iseditor.commit();
                                        dialog.dismiss();
                                        privacy_accept = 1;
                                        clickSignBtn();
                                    }
                                });
                                // Declining calls onBackPressed, which ends the app rather than
                                // returning to the form.
                                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        privacy_accept = 0;
                                        dialog.dismiss();
                                        onBackPressed();
                                    }
                                });
                                MyTermPrivacyDialog myTermPrivacyDialog = builder.create();
                                myTermPrivacyDialog.setCancelable(false);
                                myTermPrivacyDialog.show();
                            }
                        } else if (proxy_callback_user_login_res == 138) {
                            tv_error_info.setText(R.string.accountnotallowed);
                            tv_error_info.setVisibility(View.VISIBLE);
                            tv_error_info.setTextColor(getResources().getColor(R.color.red));
                        }  else if (proxy_callback_user_login_res == 140) {
                            tv_error_info.setText(R.string.LoginActivity_str9);
                            tv_error_info.setVisibility(View.VISIBLE);
                            tv_error_info.setTextColor(getResources().getColor(R.color.red));
                            et_pwd.setText("");
                            if (!Constants.isLogin) Constants.pwd = "";
                            SharedPreferences.Editor editor1 = setSharedPreferences.edit();
                            editor1.putString(Constants.account + "" + "encrypt_pwd", "");
                            editor1.commit();
                        } else {
                            tv_error_info.setText(R.string.LoginActivity_str2);
                            tv_error_info.setVisibility(View.VISIBLE);
                            tv_error_info.setTextColor(getResources().getColor(R.color.red));
                        }
                    } else {
                        // A result that arrives while no loading dialog shows, as after the user
                        // cancels it, marks the app offline and logs the proxy out instead of
                        // opening the main screen.
                        MyLog.write("lujingang", "LoginActivity proxy_uninitilize what=1");
                        Constants.isOffline = true;
                        JniConfig.jniUtil.proxy_logout();
                        return;
                    }
                } else if (msg.what == 2) {
                    // Message 2 opens the given URL with ACTION_VIEW. A null or empty url does
                    // nothing.
                    String url = msg.getData().getString("url");
                    if (url != null && !url.equals("")) {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(url);
                        intent.setData(content_url);
                        LoginActivity.this.startActivity(intent);
                    }
                } else if (msg.what == 3) {
                    // Message 3 runs only with a current context. It clears the apply list for the
                    // account when JNIMsgProxy sets its flag, resetting the flag first. It then
                    // saves the new-version name, url and info url under keys suffixed with this
                    // version, which initVersionData reads on the next start.
                    if (Constants.mContext != null) {
                        Log.i("lujingang","ApplyDao LOginActivity359"+(Constants.mContext == null ? false : true)+JNIMsgProxy.isNeedDeleteApplyListData);
                        if (JNIMsgProxy.isNeedDeleteApplyListData){
                            JNIMsgProxy.isNeedDeleteApplyListData = false;
                            new ApplyDao(Constants.mContext).deleteAllByAccount(Constants.account);
                        }
                        int nowVersion = getSoftVersion();
                        SharedPreferences resultClass = Constants.mContext.getSharedPreferences("software_info", MODE_PRIVATE);
                        SharedPreferences.Editor editor = resultClass.edit();
                        editor.putString("name_" + nowVersion, Constants.newVersionName);
                        editor.putString("url_" + nowVersion, Constants.newVersionUrl);
                        editor.putString("new_version_info_url_" + nowVersion, "" + Constants.newVersionInfoUrl);
                        editor.commit();
                    }
                }else if (msg.what == 4) {
                    // Message 4 writes the in-memory URLs to the current server's store. It uses
                    // the same keys getOMASInfo_res writes, without OMAS_JSON_INFO.
                    try {
                        SharedPreferences sharedPreferences = getSharedPreferences("register_url_res" + Constants.serverAddr, MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("URL_REGISTER", "" + Constants.URL_REGISTER);
                        editor.putString("URL_FAQ", "" + Constants.URL_FAQ);
                        editor.putString("URL_USERS", "" + Constants.URL_USERS);
                        editor.putString("URL_FEEDBACK", "" + Constants.URL_FEEDBACK);
                        editor.putString("URL_FEATURES", "" + Constants.URL_FEATURES);
                        editor.putString("URL_TERMS", "" + Constants.URL_TERMS);
                        editor.putString("URL_PRIVACY", "" + Constants.URL_PRIVACY);
                        editor.putString("URL_FORGET_PWD", "" + Constants.URL_FORGET_PWD);
                        editor.putInt("REQ_NEWS_FREQUENCY", Constants.REQ_NEWS_FREQUENCY);
                        editor.putString("URL_FEEDBACK_ATTACHMENT", Constants.URL_FEEDBACK_ATTACHMENT);
                        editor.putString("URL_FEEDBACK_WEB", Constants.URL_FEEDBACK_WEB);
                        editor.putString("URL_SSO_WEB", Constants.URL_SSO_WEB);
                        editor.commit();
                    }catch (Exception e){

                    }
                }else if (msg.what == 5) {
                    // Message 5 closes the spinner and shows the generic failure toast. Errors,
                    // for example from a finishing activity, are ignored.
                    try {
                        if (myProgress != null && myProgress.isShowing()) {
                            myProgress.dismiss();
                        }
                        Toast.makeText(LoginActivity.this,R.string.LoginActivity_str2,Toast.LENGTH_SHORT).show();
                    }catch (Exception e){}
                }else if (msg.what == 6) {//离线注册
                    MyLog.write("LoginActivity 394 离线注册", "regId=" + Constants.regId + "Constants.isOffline=" + Constants.isOffline);
                    // Message 6 registers for offline push only while online. The receive flag
                    // comes from isRevOfflineMsg_<account>, true by default. It becomes the first
                    // argument of OFFLINE_MSG_MUTE_REQ as 1 or 0.
                    if (!Constants.isOffline) {
                        SharedPreferences sharedPreferences = getSharedPreferences("mysettings", MODE_PRIVATE);
                        boolean isreceiver = true;
                        isreceiver = sharedPreferences.getBoolean("isRevOfflineMsg_" + Constants.account, isreceiver);
                        String regId = FcmPush.getToken();
                        // The push token from FcmPush is copied into a zero-filled 256-byte
                        // buffer. With no token the request itself is skipped, but the start time
                        // is still recorded and the OFFLINE_REGISTER timer restarted.
                        byte[] regIdByte = new byte[256];
                        if (regId != null && !regId.equals("")) {
                            System.arraycopy(regId.getBytes(), 0, regIdByte, 0, regId.getBytes().length);
                        }
                        Log.i("lujingang", "OFFLINE_MSG_MUTE_REQ regId=" + regId + "isreceiver=" + isreceiver);
                        if (isreceiver) {
                            MyLog.write("LoginActivity  离线注册", "isRevOfflineMsg1=" + isreceiver);
                            // Both branches stop and then start the OFFLINE_REGISTER timer, so
                            // each attempt leaves exactly one timer task armed for it.
                            MainActivity.OFFLINE_REGISTER_START_REQ_TIME = System.currentTimeMillis();
                            MsgManager.stopTimerTaskMsg(MsgUtil.OFFLINE_REGISTER);
                            MsgManager.startTimerTaskMsg(MsgUtil.OFFLINE_REGISTER);
                            if (regId != null && !regId.equals("")) {
                                MsgHandler.OFFLINE_MSG_MUTE_REQ((byte) 1, regIdByte, ByteUtil.int2byte(Constants.softVer));
                            }
                        } else {
                            MyLog.write("LoginActivity  离线注册", "isRevOfflineMsg2=" + isreceiver);
                            MainActivity.OFFLINE_REGISTER_START_REQ_TIME = System.currentTimeMillis();
                            MsgManager.stopTimerTaskMsg(MsgUtil.OFFLINE_REGISTER);
                            MsgManager.startTimerTaskMsg(MsgUtil.OFFLINE_REGISTER);
                            if (regId != null && !regId.equals("")) {
                                MsgHandler.OFFLINE_MSG_MUTE_REQ((byte) 0, regIdByte, ByteUtil.int2byte(Constants.softVer));
                            }
                        }
                    }
                }else if (msg.what == 7) {
                    // Message 7 requests the ordinary account info only while online.
                    if (!Constants.isOffline) {
                        MsgHandler.ordinary_account_info_req();
                    }
                }else if (msg.what == 8) {
                    // Message 8 stores the result per account as offline_set_res_<account>: true
                    // only for result 1, false otherwise. The main screen then gets message 30,
                    // even if the write failed.
                    int result = msg.getData().getInt("result");
                    msg.getData().getByte("operateType");
                    try {

                        SharedPreferences sharedPreferences = getSharedPreferences("mysettings", MODE_PRIVATE);
                        if (result == 1){
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putBoolean("offline_set_res_" + Constants.account, true);
                            editor.commit();
                        }else {
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putBoolean("offline_set_res_" + Constants.account, false);
                            editor.commit();
                        }
                    }catch (Exception e){}
                    if (MainActivity.handler != null) MainActivity.handler.sendEmptyMessage(30);
                }else if (msg.what == 9) {
                    // Message 9 authenticates with the current proxy and the typed password. The
                    // account fills a zero-padded 64-byte buffer and the password a zero-padded
                    // 32-byte one.
                    Log.i("lujingang","Auth_In9 Constants.account="+Constants.account);
                    String tempInputPwd = "";
                    tempInputPwd = et_pwd.getText().toString().trim();
                    tempInputPwd = tempInputPwd + "";
                    byte[] accountBytes = new byte[64];
                    System.arraycopy(Constants.account.getBytes(), 0, accountBytes, 0, Constants.account.getBytes().length);
                    byte[] pwdBytes = new byte[32];
                    System.arraycopy(tempInputPwd.getBytes(), 0, pwdBytes, 0, tempInputPwd.getBytes().length);
                    NoticeGroupsActivity.hasGetOffLineAudit = false;
                    MsgHandler msghandler = new MsgHandler();
                    List<OMASInfoEntity> omasInfoEntities = new ArrayList<OMASInfoEntity>();
                    try {
                        MyLog.write("lujingang", "auth OMAS_JSON_INFO1="+Constants.OMAS_JSON_INFO);
                        // OMAS_JSON_INFO is the account-check JSON stored by check_account_res.
                        // Each data.omas_list entry with all six keys becomes an OMASInfoEntity;
                        // an entry missing one is logged and skipped.
                        JSONObject jsonObject = new JSONObject(Constants.OMAS_JSON_INFO);
                        JSONObject mDatajsonObject = jsonObject.getJSONObject("data");
                        JSONArray omas_listJsonArray = mDatajsonObject.getJSONArray("omas_list");
                        for (int i = 0; i < omas_listJsonArray.length(); i++) {
                            JSONObject jsonObject1 = null;
                            try {
                                jsonObject1 = omas_listJsonArray.getJSONObject(i);
                                String ip = jsonObject1.getString("ip");
                                String port = jsonObject1.getString("port");
                                String serv_domain = jsonObject1.getString("serv_domain");
                                String serv_resource = jsonObject1.getString("serv_resource");
                                String watchdog_timeout = jsonObject1.getString("watchdog_timeout");
                                String watchdog_delay = jsonObject1.getString("watchdog_delay");
                                OMASInfoEntity omasInfoEntity = new OMASInfoEntity();
                                omasInfoEntity.setIp(ip);
                                omasInfoEntity.setPort(port);
                                omasInfoEntity.setServ_domain(serv_domain);
                                omasInfoEntity.setServ_resource(serv_resource);
                                omasInfoEntity.setWatchdog_delay(watchdog_delay);
                                omasInfoEntity.setWatchdog_timeout(watchdog_timeout);
                                omasInfoEntities.add(omasInfoEntity);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                        try {
                            JSONObject url_listJsonObject = mDatajsonObject.getJSONObject("url_list");
                            url_listJsonObject.getString("faq_url");
                            url_listJsonObject.getString("uses_url");
                            url_listJsonObject.getString("features_url");
                            url_listJsonObject.getString("feedback_url");
                            url_listJsonObject.getString("terms_url");
                            url_listJsonObject.getString("privacy_url");
                            url_listJsonObject.getString("forgot_password_url");
                            url_listJsonObject.getString("feedback_attachment_url");
                            url_listJsonObject.getString("feedback_web_url");
                            url_listJsonObject.getString("student_sso_web_url");
                            url_listJsonObject.getString("student_forgot_password_url");
                        }catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {

                        // The first server is the primary one. With an empty list get(0) throws,
                        // the catch below logs it, and neither Auth_In nor the account save
                        // happens.
                        byte[] serv_ipBytes = omasInfoEntities.get(0).getIp().getBytes();
                        short serv_port = (short) Integer.parseInt(omasInfoEntities.get(0).getPort());
                        byte[] serv_domainBytes = omasInfoEntities.get(0).getServ_domain().getBytes();
                        byte[] serv_resourceBytes = omasInfoEntities.get(0).getServ_resource().getBytes();
                        short watchdog_timeout = 0;
                        short watchdog_delay = 0;
                        try {
                            // A watchdog value that does not parse as a short stays 0.
                            watchdog_timeout = Short.parseShort(omasInfoEntities.get(0).getWatchdog_timeout());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        try {
                            watchdog_delay = Short.parseShort(omasInfoEntities.get(0).getWatchdog_delay());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                        // A second list entry supplies the backup ip and port. Without one, the
                        // backup is a zero-filled 128-byte array with port 0.
                        byte[] serv_ipBytes_bak = new byte[128];
                        short serv_port_bak = 0;
                        if (omasInfoEntities.size() > 1){
                            serv_ipBytes_bak = omasInfoEntities.get(1).getIp().getBytes();
                            serv_port_bak = (short) Integer.parseInt(omasInfoEntities.get(1).getPort());
                        }

                        MyLog.write("lujingang", "Auth_In Constants.isSSOLogin="+Constants.isSSOLogin+"accountBytes="+new String(accountBytes));
                        // SSO sends no password but the token bytes with mode flag 1. A normal
                        // login sends the password buffer with flag 0. Both pass client type 9,
                        // privacy_accept and Constants.loginType.
                        if (Constants.isSSOLogin) {
                            msghandler.Auth_In(accountBytes, null, Constants.softVer, 9, privacy_accept,
                                    Constants.loginType, (byte)1, ssoToken.getBytes(), serv_ipBytes, serv_port,
                                    serv_ipBytes_bak,serv_port_bak,serv_domainBytes, serv_resourceBytes, watchdog_timeout, watchdog_delay);
                        }else {
                            msghandler.Auth_In(accountBytes, pwdBytes, Constants.softVer, 9, privacy_accept,
                                    Constants.loginType, (byte) 0, null, serv_ipBytes, serv_port,
                                    serv_ipBytes_bak,serv_port_bak,serv_domainBytes, serv_resourceBytes, watchdog_timeout, watchdog_delay);
                        }
                        // The account is saved only after Auth_In has been called without
                        // throwing.
                        SharedPreferences.Editor editor = setSharedPreferences.edit();
                        editor.putString("account", Constants.account);
                        editor.commit();

                    } catch (Exception e) {
                        MyLog.write("lujingang", "Auth_In error2=" + e.toString());
                        e.printStackTrace();
                    }
                }else if (msg.what == 10) {
                    // Message 10 runs initProxy, which marks the app offline, logs the proxy out
                    // and creates it if needed.
                    initProxy(LoginActivity.this);
                }else if (msg.what == 11) {//Auth_In
                    // Message 11 follows message 9 but calls initProxy first, so the proxy is
                    // logged out and created if needed before authenticating. With SSO and a held
                    // token, the token replaces the typed password.
                    MyLog.write("lujingang","Auth_In11 Constants.account="+Constants.account+"isSSOLogin="+Constants.isSSOLogin);
                    String tempInputPwd = "";
                    tempInputPwd = et_pwd.getText().toString().trim();
                    tempInputPwd = tempInputPwd + "";
                    if (Constants.isSSOLogin && !ssoToken.equals("")){
                        tempInputPwd = ssoToken;
                    }

                    initProxy(LoginActivity.this);
                    byte[] accountBytes = new byte[64];
                    System.arraycopy(Constants.account.getBytes(), 0, accountBytes, 0, Constants.account.getBytes().length);
                    byte[] pwdBytes = new byte[32];
                    // The copy stops at 32 bytes, so a 40-byte token contributes only its first 32
                    // to the password buffer.
                    System.arraycopy(tempInputPwd.getBytes(), 0, pwdBytes, 0, Math.min(tempInputPwd.getBytes().length, 32));
                    NoticeGroupsActivity.hasGetOffLineAudit = false;
                    MsgHandler msghandler = new MsgHandler();
                    List<OMASInfoEntity> omasInfoEntities = new ArrayList<OMASInfoEntity>();
                    try {
                        MyLog.write("lujingang", "auth OMAS_JSON_INFO2="+Constants.OMAS_JSON_INFO);
                        JSONObject jsonObject = new JSONObject(Constants.OMAS_JSON_INFO);
                        JSONObject mDatajsonObject = jsonObject.getJSONObject("data");
                        JSONArray omas_listJsonArray = mDatajsonObject.getJSONArray("omas_list");
                        for (int i = 0; i < omas_listJsonArray.length(); i++) {
                            JSONObject jsonObject1 = null;
                            try {
                                jsonObject1 = omas_listJsonArray.getJSONObject(i);
                                String ip = jsonObject1.getString("ip");
                                String port = jsonObject1.getString("port");
                                String serv_domain = jsonObject1.getString("serv_domain");
                                String serv_resource = jsonObject1.getString("serv_resource");
                                String watchdog_timeout = jsonObject1.getString("watchdog_timeout");
                                String watchdog_delay = jsonObject1.getString("watchdog_delay");
                                OMASInfoEntity omasInfoEntity = new OMASInfoEntity();
                                omasInfoEntity.setIp(ip);
                                omasInfoEntity.setPort(port);
                                omasInfoEntity.setServ_domain(serv_domain);
                                omasInfoEntity.setServ_resource(serv_resource);
                                omasInfoEntity.setWatchdog_delay(watchdog_delay);
                                omasInfoEntity.setWatchdog_timeout(watchdog_timeout);
                                omasInfoEntities.add(omasInfoEntity);
                            } catch (JSONException e) {
                                Log.i("lujingang","test error1="+e.toString());
                                e.printStackTrace();
                            }

                        }
                        try {
                            JSONObject url_listJsonObject = mDatajsonObject.getJSONObject("url_list");
                            url_listJsonObject.getString("faq_url");
                            url_listJsonObject.getString("uses_url");
                            url_listJsonObject.getString("features_url");
                            url_listJsonObject.getString("feedback_url");
                            url_listJsonObject.getString("terms_url");
                            url_listJsonObject.getString("privacy_url");
                            url_listJsonObject.getString("forgot_password_url");
                            url_listJsonObject.getString("feedback_attachment_url");
                            url_listJsonObject.getString("feedback_web_url");
                            url_listJsonObject.getString("student_sso_web_url");
                            url_listJsonObject.getString("student_forgot_password_url");
                        }catch (JSONException e) {
                            Log.i("lujingang","test error2="+e.toString());
                            e.printStackTrace();
                        }
                    } catch (JSONException e) {
                        Log.i("lujingang","test error3="+e.toString());
                        e.printStackTrace();
                    }
                    try {
                        Log.i("lujingang","test omasInfoEntities="+omasInfoEntities.size());
                        byte[] serv_ipBytes = omasInfoEntities.get(0).getIp().getBytes();
                        short serv_port = (short) Integer.parseInt(omasInfoEntities.get(0).getPort());
                        byte[] serv_domainBytes = omasInfoEntities.get(0).getServ_domain().getBytes();
                        byte[] serv_resourceBytes = omasInfoEntities.get(0).getServ_resource().getBytes();
                        short watchdog_timeout = 0;
                        short watchdog_delay = 0;
                        try {
                            watchdog_timeout = Short.parseShort(omasInfoEntities.get(0).getWatchdog_timeout());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        try {
                            watchdog_delay = Short.parseShort(omasInfoEntities.get(0).getWatchdog_delay());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                        byte[] serv_ipBytes_bak = new byte[128];
                        short serv_port_bak = 0;
                        if (omasInfoEntities.size() > 1){
                            serv_ipBytes_bak = omasInfoEntities.get(1).getIp().getBytes();
                            serv_port_bak = (short) Integer.parseInt(omasInfoEntities.get(1).getPort());
                        }

                        MyLog.write("lujingang", "Auth_In Constants.isSSOLogin="+Constants.isSSOLogin+"accountBytes="+new String(accountBytes));
                        if (Constants.isSSOLogin) {
                            msghandler.Auth_In(accountBytes, null, Constants.softVer, 9, privacy_accept,
                                    Constants.loginType, (byte)1, ssoToken.getBytes(), serv_ipBytes, serv_port,
                                    serv_ipBytes_bak,serv_port_bak,serv_domainBytes, serv_resourceBytes, watchdog_timeout, watchdog_delay);
                        }else {
                            msghandler.Auth_In(accountBytes, pwdBytes, Constants.softVer, 9,privacy_accept,
                                    Constants.loginType,(byte) 0, null,serv_ipBytes, serv_port,
                                    serv_ipBytes_bak,serv_port_bak,serv_domainBytes,serv_resourceBytes,watchdog_timeout,watchdog_delay);
                        }
                        SharedPreferences.Editor editor = setSharedPreferences.edit();
                        editor.putString("account", ""+Constants.account);
                        editor.commit();

                    } catch (Exception e) {
                        MyLog.write("lujingang", "auth error3=" + e.toString());
                        e.printStackTrace();
                    }
                }else if (msg.what == 12) {
                    // Message 12 is the binary account-check reply. The check timer is stopped
                    // first; when no spinner is showing, the reply is dropped.
                    MsgManager.stopTimerTaskMsg(MsgUtil.account_check);
                    if (myProgress == null || !myProgress.isShowing()) return;
                    short body_len = msg.getData().getShort("len");
                    byte[] respbyte = msg.getData().getByteArray("data");
                    msg.getData().getInt("msgSeq");
                    if (et_account == null) return;
                    String inputText = et_account.getText().toString().trim();
                    // An SSO login resolves the link's account rather than the form's text.
                    if (Constants.isSSOLogin && !ssoAccount.equals("")){
                        inputText = ssoAccount;
                    }
                    Constants.account = inputText;
                    // An empty body skips parsing and goes straight to checkAliasAndLogin with the
                    // account as entered.
                    if (body_len <= 0){
                        checkAliasAndLogin();
                        return;
                    }
                    // Body layout: a 2-byte item count, then for each item a 1-byte tag, a 2-byte
                    // length and that many value bytes. For one item with a 4-byte value, index
                    // goes 2, 3, 5 and then 9.
                    try {
                        byte[] responseCountByte = new byte[2];
                        System.arraycopy(respbyte, 0, responseCountByte, 0, 2);
                        int responseCount = ByteUtil.bytesToShort(responseCountByte, 0);
                        int index = 2;
                        int result_code = 0;

                        if (responseCount > 0) {
                            // A non-empty reply drops the saved account_alias, so only a tag 2 in
                            // this same reply sets it again.
                            SharedPreferences.Editor editor = setSharedPreferences.edit();
                            editor.remove("account_alias");
                            editor.commit();
                            for (int i = 0; i < responseCount; i++) {
                                byte[] tlvbyte = new byte[1];
                                System.arraycopy(respbyte, index, tlvbyte, 0, 1);
                                index = index + 1;
                                byte tlv = tlvbyte[0];
                                byte[] lengthbyte = new byte[2];
                                System.arraycopy(respbyte, index, lengthbyte, 0, 2);
                                index = index + 2;
                                int length = ByteUtil.bytesToShort(lengthbyte, 0);
                                byte[] vbyte = new byte[length];
                                System.arraycopy(respbyte, index, vbyte, 0, length);
                                index = index + length;
                                MyLog.write("lujingang", "account_alias_check_res seq=" + tlv + "length=" + length + "index=" + index + "count=" + responseCount);
                                // A zero-length item is skipped only after index has moved past
                                // its header, so later items stay aligned.
                                if (length <= 0) continue;
                                switch (tlv) {
                                    case 1:
                                        result_code = ByteUtil.bytesToInt(vbyte, 0);
                                        MyLog.write("lujingang", "account_alias_check_res result=" + result_code);
                                        break;
                                    // Tag 2 is the resolved account. It becomes Constants.account
                                    // and is saved as the alias map: account_alias holds the typed
                                    // text, and a key named after the typed text holds the
                                    // account. Message 13 and the offline paths look up that key.
                                    case 2:
                                        String account_info = new String(vbyte).trim();
                                        Constants.account = account_info;
                                        MyLog.write("lujingang", "account_alias_check_res account=" + Constants.account);
                                        SharedPreferences.Editor editor1 = setSharedPreferences.edit();
                                        editor1.putString("account_alias", inputText);
                                        editor1.putString(inputText, Constants.account);
                                        editor1.commit();
                                        break;
                                    // Tag 4 is a JSON array of account names. It replaces the
                                    // contents of multiAccounts.
                                    case 4:
                                        multiAccounts.clear();
                                        String multAccounts = new String(vbyte).trim();
                                        MyLog.write("lujingang", "account_alias_check_res multiAccountsJson=" + multAccounts);
                                        if (multAccounts != null && !multAccounts.equals("")) {
                                            JSONArray jsonArray = new JSONArray(multAccounts);
                                            for (int j = 0; j < jsonArray.length(); j++) {
                                                String account = jsonArray.get(j).toString();
                                                multiAccounts.add(account);
                                            }
                                        }
                                        break;
                                    case 5:
                                        byte newEmailVersion = vbyte[0];
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        // Result code 1009 ends the attempt with the email_login_failed_info
                        // dialog. Any other code, or a parse error swallowed by the empty catch,
                        // continues to checkAliasAndLogin.
                        if (result_code == 1009 && myProgress != null && myProgress.isShowing()) {
                            myProgress.dismiss();
                            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(Constants.mContext);
                            builder.setCommentStr(R.string.email_login_failed_info);
                            builder.setTitle(R.string.dialog_title);
                            builder.setPositiveButton(R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            builder.setNegtiveInVisiable(true);
                            builder.create().show();
                            return;
                        }
                    }catch (Exception e){}
                    checkAliasAndLogin();
                }else if (msg.what == 13) {
                    // Message 13 continues without a server reply. The typed text is looked up in
                    // the alias map saved by messages 12 and 18, and a stored account, if found,
                    // is used before checkAliasAndLogin.
                    MyLog.write("lujingang", "account alias timeout1 Constants.account="+Constants.account);
                    if (myProgress == null || !myProgress.isShowing()) return;
                    String inputText = et_account.getText().toString().trim();
                    SharedPreferences preferences = setSharedPreferences;
                    String account_info = preferences.getString(inputText, "");
                    if (account_info != null && !account_info.equals("")){
                        Constants.account = account_info;
                    }else {
                        Constants.account = inputText;
                    }
                    MyLog.write("lujingang", "account alias timeout2 Constants.account="+Constants.account);
                    checkAliasAndLogin();
                }else if (msg.what == 14) {//删除联系人
                    // Message 14 clears local contacts. When online or in SSO it starts the same
                    // account check as clickSignBtn, using ssoAccount for SSO and arming the
                    // account_check timer first.
                    ContactService contactService = new ContactService(LoginActivity.this);
                    contactService.deleteAllContact();
                    Log.i("lujingang","Constants.isConnetInternet="+Constants.isConnetInternet);
                    if (Constants.isConnetInternet == true || Constants.isSSOLogin){//联网或者校园云登录
                        String inputText = et_account.getText().toString().trim();
                        String accountTemp = inputText;
                        if (Constants.isSSOLogin && !ssoAccount.equals("")){
                            accountTemp = ssoAccount;
                        }
                        MsgManager.stopTimerTaskMsg(MsgUtil.account_check);
                        MsgManager.startTimerTaskMsg(MsgUtil.account_check);
                        if (myProgress != null && !myProgress.isShowing()) myProgress.show();
                        byte[] clienttypebyte = ByteUtil.int2byte(Constants.softVer);
                        byte[] clientType = ByteUtil.int2byte(9);

                        // TLV list: count, account name, software version, client type
                        byte[] tlvsByte = new byte[2 + 3 + accountTemp.getBytes().length + 7 + 7];

                        int index = 0;
                        byte[] tlv_count = ByteUtil.shortToByte((short) 4);
                        System.arraycopy(tlv_count, 0, tlvsByte, index, 2);
                        index = index + 2;

                        byte[] account_name1tlv = new byte[1];

                        account_name1tlv[0] = 2;
                        byte[] account_name1length = ByteUtil.shortToByte((short) accountTemp.getBytes().length);
                        System.arraycopy(account_name1tlv, 0, tlvsByte, index, 1);
                        index = index + 1;
                        System.arraycopy(account_name1length, 0, tlvsByte, index, 2);
                        index = index + 2;
                        System.arraycopy(accountTemp.getBytes(), 0, tlvsByte, index,
                                accountTemp.getBytes().length);
                        index = index + accountTemp.getBytes().length;

                        byte[] clentTypetlv = new byte[1];

                        clentTypetlv[0] = 3;
                        byte[] clientTypelength = ByteUtil.shortToByte((short) 4);
                        System.arraycopy(clentTypetlv, 0, tlvsByte, index, 1);
                        index = index + 1;
                        System.arraycopy(clientTypelength, 0, tlvsByte, index, 2);
                        index = index + 2;
                        System.arraycopy(clienttypebyte, 0, tlvsByte, index, 4);
                        index = index + 4;

                        byte[] clentTypetlv1 = new byte[1];
                        clentTypetlv1[0] = 4;
                        byte[] clientTypelength1 = ByteUtil.shortToByte((short) 4);
                        System.arraycopy(clentTypetlv1, 0, tlvsByte, index, 1);
                        index = index + 1;
                        System.arraycopy(clientTypelength1, 0, tlvsByte, index, 2);
                        index = index + 2;
                        System.arraycopy(clientType, 0, tlvsByte, index, 4);

                        String token = UUIDUtils.getDeviceUUID(Constants.mContext);
                        int isSSOlogin = 0;
                        if (Constants.isSSOLogin) isSSOlogin = 1;
                        // The check sends the account text, an empty second argument, the device
                        // UUID, the login type, the SSO flag as 0 or 1, device details, client
                        // type 9 and the last polled network type.
                        httpAPIUtils.checkAccountReq(accountTemp,"", token, Constants.loginType,isSSOlogin, Constants.devModel, Constants.opSysVer, Constants.versionCode, 9,Constants.netType);
                    }else {
                        // Offline branch: the account is resolved through the alias map and the
                        // typed password is compared with the stored '<account>_pwd'. A match
                        // saves the direct-login and SSO flags and opens MainActivity, as in
                        // checkAliasAndLogin.
                        String inputText = et_account.getText().toString().trim();
                        SharedPreferences preferences = setSharedPreferences;
                        String account_info = preferences.getString(inputText, "");
                        if (account_info != null && !account_info.equals("")){
                            Constants.account = account_info;
                        }else {
                            Constants.account = inputText;
                        }
                        Constants.pwd = et_pwd.getText().toString().trim();
                        SharedPreferences sharedPreferences = setSharedPreferences;
                        String p = sharedPreferences.getString(Constants.account + "" + "_pwd", "");
                        Constants.shortNum = setSharedPreferences.getLong(Constants.account + "" + "_shortNum", 0);
                        if (p != null && !p.equals("") && p.equals(Constants.pwd)) {
                            SharedPreferences.Editor editor = setSharedPreferences.edit();
                            editor.putBoolean("isDirectLogin", true);
                            editor.commit();
                            SharedPreferences.Editor editor1 = setSharedPreferences.edit();
                            editor1.putBoolean("isSSOLogin", Constants.isSSOLogin);
                            editor1.commit();
                            Intent intent = new Intent();
                            intent.setClass(LoginActivity.this, MainActivity.class);
                            intent.putExtra("isNeedStartLoginService", true);
                            intent.putExtra("isFirstStartMain", true);
                            intent.putExtra("isStartMain", true);
                            LoginActivity.this.startActivity(intent);
                            LoginActivity.this.finish();
                        } else if (p != null && !p.equals("") && !p.equals(Constants.pwd)){
                            if (Constants.isConnetInternet) {
                                if (myProgress != null && !myProgress.isShowing()) {
                                    myProgress.show();
                                }
                                if (Constants.OMAS_JSON_INFO.equals("")) {
                                    getPGSInfo();
                                } else if (handler != null && Constants.mContext != null && Constants.mContext instanceof LoginActivity) {
                                    handler.sendEmptyMessage(11);
                                }
                            } else {
                                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(LoginActivity.this);
                                builder.setCommentStr(R.string.LoginActivity_str4);
                                builder.setTitle(R.string.dialog_title);
                                builder.setPositiveButton(R.string.ok,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                dialog.dismiss();

                                            }
                                        });
                                builder.setNegtiveInVisiable(true);
                                builder.create().show();
                            }
                        }else {
                            // With no stored password, an attempt without a connection can only
                            // show network_error.
                            if (!Constants.isConnetInternet) {
                                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(LoginActivity.this);
                                builder.setCommentStr(R.string.network_error);
                                builder.setTitle(R.string.dialog_title);
                                builder.setPositiveButton(R.string.ok,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                dialog.dismiss();

                                            }
                                        });
                                builder.setNegtiveInVisiable(true);
                                builder.create().show();
                            } else {
                                if (myProgress != null && !myProgress.isShowing()) {
                                    myProgress.show();
                                }
                                if (Constants.OMAS_JSON_INFO.equals("")) {
                                    getPGSInfo();
                                } else if (handler != null && Constants.mContext != null && Constants.mContext instanceof LoginActivity) {
                                    handler.sendEmptyMessage(11);
                                }
                            }
                        }
                    }
                }else if (msg.what == 15){
                    if (myProgress != null && !myProgress.isShowing())
                        myProgress.show();
                    String account = msg.getData().getString("account");
                    String token = msg.getData().getString("pwd");
                    // Message 15 starts a login from given credentials. With isSSOLogin they are
                    // kept in ssoAccount and ssoToken and the form is left untouched; otherwise
                    // they are typed into the form.
                    Constants.isSSOLogin = msg.getData().getBoolean("isSSOLogin");
                    if (!Constants.isSSOLogin) {
                        et_account.setText(account);
                        et_pwd.setText(token);
                    }else {
                        ssoAccount = account;
                        ssoToken = token;
                    }
                    Constants.account = account;
                    Constants.pwd = token;
                    //校园云账号登录
                    Log.i("lujingang","sso login2 Constants.isSSOLogin="+Constants.isSSOLogin);
                    // The spinner was just shown, so for an SSO login the second test normally
                    // passes and message 14 runs the account check. A non-SSO message reaches
                    // message 14 only while the registration screen is current.
                    if (handler != null && Constants.mContext != null && Constants.mContext instanceof RegisterActivity) {
                        handler.sendEmptyMessage(14);
                    }else if (handler != null && Constants.mContext != null && myProgress != null && myProgress.isShowing() && Constants.isSSOLogin){
                        handler.sendEmptyMessage(14);
                    }
                }else if (msg.what == 16){
                    // Message 16 starts a new network poll and fetches server info. The poll sets
                    // Constants.netType on its own thread, so the request may still carry the
                    // earlier value.
                    getNetworkType();
                    getPGSInfo();
                }else if (msg.what == 17){
                    // Message 17 hands the account info reply to the shared static parser.
                    accountInfoRes(LoginActivity.this, msg);
                }else if (msg.what == 18){
                    // Message 18 resolves the account from the JSON reply posted by
                    // check_account_res. It follows the same timer and spinner rules as message
                    // 12.
                    MsgManager.stopTimerTaskMsg(MsgUtil.account_check);
                    if (myProgress == null || !myProgress.isShowing()) return;
                    String strResJsonString = msg.getData().getString("data");
                    if (et_account == null) return;
                    String inputText = et_account.getText().toString().trim();
                    if (Constants.isSSOLogin && !ssoAccount.equals("")){
                        inputText = ssoAccount;
                    }
                    Constants.account = inputText;
                    try {
                        // result_code, data and a flag inside data are read without being used. If
                        // any is missing, the JSONException lands in the empty catch and the login
                        // goes straight to checkAliasAndLogin.
                        JSONObject obj = new JSONObject(strResJsonString);
                        obj.getInt("result_code");
                        JSONObject dataObj = obj.getJSONObject("data");
                        dataObj.getInt("is_sonim_account");
                        if (dataObj.has("login_accounts")){
                            JSONArray login_accountsArrays = dataObj.getJSONArray("login_accounts");
                            List<String> accounts = new ArrayList<String>();
                            for (int i = 0; i < login_accountsArrays.length(); i++) {
                                String login_account = login_accountsArrays.getString(i);
                                accounts.add(login_account);
                            }
                            // One login_accounts entry becomes the account and is saved in the
                            // alias map. Several entries are kept in multiAccounts, and the check
                            // below then ends the attempt with a dialog.
                            if (accounts.size() == 1){
                                multiAccounts.clear();
                                multiAccounts.addAll(accounts);
                                Constants.account = accounts.get(0);
                                MyLog.write("lujingang", "account_alias_check_res account=" + Constants.account);
                                SharedPreferences.Editor editor1 = setSharedPreferences.edit();
                                editor1.putString("account_alias", inputText);
                                editor1.putString(inputText, Constants.account);
                                editor1.commit();
                            }else if(accounts.size() > 1){
                                multiAccounts.clear();
                                multiAccounts.addAll(accounts);
                            }
                        }
                        if (multiAccounts.size() > 1) {
                            if (myProgress != null && myProgress.isShowing()) {
                                myProgress.dismiss();
                                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(Constants.mContext);
                                builder.setCommentStr(R.string.email_login_failed_info);
                                builder.setTitle(R.string.dialog_title);
                                builder.setPositiveButton(R.string.ok,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                builder.setNegtiveInVisiable(true);
                                builder.create().show();
                            }
                            return;
                        }
                    }catch (Exception e){
                    }
                    checkAliasAndLogin();
                }else if (msg.what == 19){
                    // Message 19, queued by the first onResume, fetches server info.
                    getPGSInfo();
                } else if (msg.what == 20){
                    // Message 20, posted from getOMASInfo_res while offline and logged out, sets
                    // up the proxy without the logout that initProxy does first.
                    initProxyNotLogout();
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Chooses between a local login and a server one using the password saved as '<account>_pwd'.
     * A held SSO token takes the place of the typed password. Example: saved abc and entered abc
     * opens MainActivity at once; entered abd with a network posts message 11; no saved password
     * and no network shows network_error. netType is read synchronously here.
     */
    public void checkAliasAndLogin() {
        int netType = new NetType().getNetType(LoginActivity.this);
        Constants.pwd = et_pwd.getText().toString().trim();
        SharedPreferences sharedPreferences = setSharedPreferences;
        String p = sharedPreferences.getString(Constants.account + "" + "_pwd", "");
        Constants.shortNum = setSharedPreferences.getLong(Constants.account + "" + "_shortNum", 0);
        if (Constants.isSSOLogin && !ssoToken.equals("")){
            Constants.pwd = ssoToken;
        }
        Log.i("lujingang","checkAliasAndLogin 1");
        // A local match also requires this screen to be current. It saves isDirectLogin,
        // isSSOLogin and the account, so the next start can skip the form.
        if (p != null && !p.equals("") && p.equals(Constants.pwd) && Constants.mContext != null && Constants.mContext instanceof LoginActivity) {
            Log.i("lujingang","checkAliasAndLogin 2");
            MyLog.write("lujingang", "checkAliasAndLogin Constants.account=" + Constants.account+"Constants.isSSOLogin="+Constants.isSSOLogin);
            SharedPreferences.Editor editor = setSharedPreferences.edit();
            editor.putBoolean("isDirectLogin", true);
            editor.putBoolean("isSSOLogin", Constants.isSSOLogin);
            editor.putString("account", ""+Constants.account);
            editor.commit();
            Intent intent = new Intent();
            intent.setClass(LoginActivity.this, MainActivity.class);
            intent.putExtra("isNeedStartLoginService", true);
            intent.putExtra("isFirstStartMain", true);
            intent.putExtra("isStartMain", true);
            LoginActivity.this.startActivity(intent);
            LoginActivity.this.finish();
        }else if (p != null && !p.equals("") && !p.equals(Constants.pwd)) {
            Log.i("lujingang","checkAliasAndLogin 2");
            if (netType > 0) {
                Log.i("lujingang","checkAliasAndLogin 3");
                Log.i("lujingang","checkAliasAndLogin OMAS_JSON_INFO="+Constants.OMAS_JSON_INFO);
                // Without cached server JSON, server info is fetched instead of authenticating,
                // since messages 9 and 11 need its server list.
                if (Constants.OMAS_JSON_INFO.equals("")) {
                    LoginActivity.this.getPGSInfo();
                } else if (handler != null && Constants.mContext != null && (Constants.mContext instanceof LoginActivity || Constants.mContext instanceof RegisterActivity)) {
                    handler.sendEmptyMessage(11);
                }
            } else {
                Log.i("lujingang","checkAliasAndLogin 4");
                try {
                    if (myProgress != null && myProgress.isShowing()) {
                        myProgress.dismiss();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(LoginActivity.this);
                builder.setCommentStr(R.string.LoginActivity_str4);
                builder.setTitle(R.string.dialog_title);
                builder.setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();

                            }
                        });
                builder.setNegtiveInVisiable(true);
                builder.create().show();
            }
        }else {
            Log.i("lujingang","checkAliasAndLogin 5");
            if (netType <= 0) {
                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(LoginActivity.this);
                builder.setCommentStr(R.string.network_error);
                builder.setTitle(R.string.dialog_title);
                builder.setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();

                            }
                        });
                builder.setNegtiveInVisiable(true);
                builder.create().show();
            } else {
                // The spinner is shown here because message 1 handles the login result only while
                // it is showing.
                if (myProgress != null ) {
                    myProgress.show();
                }
                if (Constants.OMAS_JSON_INFO.equals("")) {
                    Log.i("lujingang","checkAliasAndLogin 6");
                    LoginActivity.this.getPGSInfo();
                } else {
                    Log.i("lujingang","checkAliasAndLogin 7");
                    if (handler != null && Constants.mContext != null && (Constants.mContext instanceof LoginActivity || Constants.mContext instanceof RegisterActivity)) {
                        Log.i("lujingang","checkAliasAndLogin 8");
                        handler.sendEmptyMessage(11);
                    }
                }
            }
        }
    }

    /**
     * account_info_res: the account's user info (TLV items) into Constants.loginUser and the prefs;
     * the login screen's message 17 and the main screen's message 24.
     */
    public static void accountInfoRes(Context context, Message msg) {
        // The layout matches message 12: a 2-byte count, then a tag, a 2-byte length and the value
        // for each item. The pre-increment on index steps over the tag byte, so a 3-byte value
        // moves index from 2 to 8.
        byte[] respbyte = msg.getData().getByteArray("data");
        byte[] responseCountByte = new byte[2];
        System.arraycopy(respbyte, 0, responseCountByte, 0, 2);
        int responseCount = ByteUtil.bytesToShort(responseCountByte, 0);
        if (responseCount > 0) {
            byte result = 0;
            byte phoneAuthType = 0;
            byte emailAuthType = 0;
            int index = 2;
            byte[] tlvbyte = null;
            byte[] lengthbyte;
            int length;
            byte[] vbyte;
            for (int i = 0; i < responseCount; i++) {
                tlvbyte = new byte[1];
                System.arraycopy(respbyte, index, tlvbyte, 0, 1);
                lengthbyte = new byte[2];
                System.arraycopy(respbyte, ++index, lengthbyte, 0, 2);
                length = ByteUtil.bytesToShort(lengthbyte, 0);
                index += 2;
                vbyte = new byte[length];
                System.arraycopy(respbyte, index, vbyte, 0, length);
                index += length;
                String v = "";
                Log.i("lujingang", "seq[0]=" + tlvbyte[0]);
                switch (tlvbyte[0]) {
                    case (byte) 0x01:
                        // Single-byte items (result, bind type, both auth types) read vbyte[0], so
                        // a zero-length value for one of these tags throws
                        // ArrayIndexOutOfBoundsException.
                        result = vbyte[0];
                        break;
                    case 0x02:
                        String nickName = ByteUtil.getStringFromByteArray(vbyte, 0, length);
                        if (nickName == null) nickName = "";
                        Log.i("lujingang", "nickName=" + nickName);
                        String userinfo_sharedprefrences_name = "";
                        // The nickname is also written as alias to a store named after the short
                        // number, for example 5021_info for short number 5021, in addition to
                        // loginUser.
                        userinfo_sharedprefrences_name = Constants.shortNum + "_info";
                        SharedPreferences sharedPreferences = context.getSharedPreferences(userinfo_sharedprefrences_name, MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("alias", nickName);
                        editor.commit();
                        Constants.loginUser.setName(nickName);
                        break;
                    case 0x03:
                        String accountName = ByteUtil.getStringFromByteArray(vbyte, 0, length);
                        Log.i("lujingang", "account=" + accountName);
                        Constants.loginUser.setAccount(accountName);
                        break;
                    case 0x04:
                        v = new String(vbyte);
                        Constants.loginUser.setPwd(v);
                        break;
                    case 0x05:
                        v = new String(vbyte).trim();
                        Log.i("lujingang", "phone=" + v);
                        Constants.loginUser.setPhone(v);
                        break;
                    case 0x06:
                        v = new String(vbyte).trim();
                        Log.i("lujingang", "email=" + v);
                        Constants.loginUser.setEmail(v);
                        break;
                    case 0x07:
                        v = new String(vbyte).trim();
                        Constants.loginUser.setZipCode(v);
                        break;
                    case 0x08:
                        byte bindType = vbyte[0];
                        Log.i("lujingang", "bindType=" + bindType);
                        Constants.loginUser.setBindType(bindType);
                        break;
                    case 0x09:
                        v = new String(vbyte).trim();
                        Log.i("lujingang", "bindAccount=" + v);
                        Constants.loginUser.setBindAccount(v);
                        break;
                    case 0x0b:
                        v = new String(vbyte).trim();
                        Log.i("lujingang", "accountAlias=" + v);
                        Constants.loginUser.setAccountAlias(v);
                        break;
                    case 0x0c:
                        phoneAuthType = vbyte[0];
                        Log.i("lujingang", "phoneAuthType=" + phoneAuthType);
                        Constants.loginUser.setPhoneAuthType(phoneAuthType);
                        break;
                    case 0x0d:
                        emailAuthType = vbyte[0];
                        Log.i("lujingang", "emailAuthType=" + emailAuthType);
                        Constants.loginUser.setEmailAuthType(emailAuthType);
                        break;
                    case 0x0e:
                        v = new String(vbyte).trim();
                        Constants.loginUser.setFirstName(v);
                        break;
                    case 0x0f:
                        v = new String(vbyte).trim();
                        Constants.loginUser.setLastName(v);
                        break;
                    case 0x10:
                        v = new String(vbyte).trim();
                        Constants.loginUser.setBuilding(v);
                        break;
                    case 0x11:
                        v = new String(vbyte).trim();
                        Constants.loginUser.setGrade(v);
                        break;
                    default:
                        break;
                }
            }
            // After the loop, loginUser is saved to userinfo_<account>. Phone, email and zip code
            // are written only when non-empty, so earlier values remain. Both auth types are
            // written even when absent, as 0.
            SharedPreferences sharedPreferences = context.getSharedPreferences("userinfo_" + Constants.account, MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("name", Constants.loginUser.getName());
            editor.putString("account", Constants.loginUser.getAccount());
            editor.putString("pwd", Constants.loginUser.getPwd());
            if (Constants.loginUser.getPhone() != null && !Constants.loginUser.getPhone().equals("")){
                editor.putString("phone", Constants.loginUser.getPhone());
            }
            if (Constants.loginUser.getEmail() != null && !Constants.loginUser.getEmail().equals("")){
                editor.putString("email", Constants.loginUser.getEmail());
            }
            if (Constants.loginUser.getZipCode() != null && !Constants.loginUser.getZipCode().equals("")){
                editor.putString("zipcode", Constants.loginUser.getZipCode());
            }
            if (Constants.loginUser.getAccountAlias() != null){
                editor.putString("accountalias", Constants.loginUser.getAccountAlias());
            }
            if (Constants.loginUser.getFirstName() != null){
                editor.putString("firstName", Constants.loginUser.getFirstName());
            }
            if (Constants.loginUser.getLastName() != null){
                editor.putString("lastName", Constants.loginUser.getLastName());
            }
            if (Constants.loginUser.getBuilding() != null){
                editor.putString("building", Constants.loginUser.getBuilding());
            }
            if (Constants.loginUser.getGrade() != null){
                editor.putString("grade", Constants.loginUser.getGrade());
            }
            editor.putInt("phoneAuthType", phoneAuthType);
            editor.putInt("emailAuthType", emailAuthType);
            editor.commit();
        }
        // The account screen gets message 2 only when it is the current context and
        // BusinessMainActivity.hasBusiness is false.
        if (Constants.mContext != null && Constants.mContext instanceof MyAccountActivity) {
            if (!BusinessMainActivity.hasBusiness){
                if (MyAccountActivity.handler != null){
                    MyAccountActivity.handler.sendEmptyMessage(2);
                }
            }
        }
    }

    /**
     * Returns at once. A background thread checks getNetType every 500 ms while the result is 0
     * and isOnstop is false, then stores the result, cast to a byte, in Constants.netType.
     */
    public void getNetworkType(){
        Thread myThread = new Thread() {
            @Override
            public void run() {
                // poll until a network is available or the activity stops
                NetType netTypeClass = new NetType();
                int netType = netTypeClass.getNetType(LoginActivity.this);
                while (netType == 0 && !isOnstop) {
                    try {
                        sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    netType = netTypeClass.getNetType(LoginActivity.this);
                }
                Constants.netType = (byte)netType;
                super.run();
            }
        };
        myThread.start();
    }

    /**
     * Sends the server-info request with the device UUID, a fixed 1, the SSO flag as 0 or 1,
     * device details, client type 9 and the current Constants.netType.
     */
    public void getPGSInfo(){
        MyLog.write("Loginactivity getPGSInfo", "Constants.serverAddr="+Constants.serverAddr.trim()+"netType="+Constants.netType);
        String token = UUIDUtils.getDeviceUUID(Constants.mContext);
        int isSSOlogin = 0;
        if (Constants.isSSOLogin) isSSOlogin = 1;
        httpAPIUtils.getOMASInfo(token, 1, isSSOlogin, Constants.devModel, Constants.opSysVer, Constants.versionCode, 9,Constants.netType);
    }

    /**
     * Same setup as initProxy but without the logout. The native proxy is created and initialised
     * once, guarded by isInitProxy, with its log path set to the directory initFileDir makes. The
     * cached URLs and OMAS_JSON_INFO are reloaded from the server's store on every call.
     */
    public void initProxyNotLogout() {
        String localURL = Constants.getSDPath() + "/JalsaTec/log";
        MyLog.write("Loginactivity initProxy", "getHostAddress ip2=" + Constants.ip2 + "ip1=" + Constants.ip1);
        if (!Constants.isInitProxy) {
            JniConfig.jniUtil.proxy_create((byte) 9, new byte[128],
                    (short) 0, new byte[128], (short) 0,
                    localURL.getBytes());
            Constants.isInitProxy = true;
            byte[] brand = new byte[20];
            // Brand, model and OS are fixed 20-byte fields. A 25-byte value keeps its first 20
            // bytes; a shorter one is zero-padded.
            if (Constants.manufacturer.getBytes().length > 20) {
                System.arraycopy(Constants.manufacturer.getBytes(), 0, brand, 0, 20);
            } else {
                System.arraycopy(Constants.manufacturer.getBytes(), 0, brand, 0, Constants.manufacturer.getBytes().length);
            }
            byte[] model = new byte[20];
            if (Constants.devModel.getBytes().length > 20) {
                System.arraycopy(Constants.devModel.getBytes(), 0, model, 0, 20);
            } else {
                System.arraycopy(Constants.devModel.getBytes(), 0, model, 0, Constants.devModel.getBytes().length);
            }
            byte[] os = new byte[20];
            if (Constants.opSysVer.getBytes().length > 20) {
                System.arraycopy(Constants.opSysVer.getBytes(), 0, os, 0, 20);
            } else {
                System.arraycopy(Constants.opSysVer.getBytes(), 0, os, 0, Constants.opSysVer.getBytes().length);
            }

            byte[] reg_id = new byte[256];
            if (Constants.regId != null && !Constants.regId.equals("")) {
                System.arraycopy(Constants.regId.getBytes(), 0, reg_id, 0, Constants.regId.getBytes().length);
            }

            JniConfig.jniUtil.proxy_initilize(brand, model,
                    os, Constants.softVer, Constants.netType, null);
        }
        Log.i("jni", "LoginActivity  jniUtil.proxy_create after");
        // Log level 2 is applied on every call, whether or not the proxy was just created.
        JniConfig.jniUtil.set_xmpplog_level(2);

        try {
            // Reads through the application instance rather than an activity, so this works while
            // no login screen is current.
            SharedPreferences sharedPreferences = CrashApplication.getInstance().getSharedPreferences("register_url_res" + Constants.serverAddr, MODE_PRIVATE);
            Constants.URL_REGISTER = sharedPreferences.getString("URL_REGISTER", "");
            Constants.URL_FAQ = sharedPreferences.getString("URL_FAQ", "");
            Constants.URL_USERS = sharedPreferences.getString("URL_USERS", "");
            Constants.URL_FEEDBACK = sharedPreferences.getString("URL_FEEDBACK", "");
            Constants.URL_FEATURES = sharedPreferences.getString("URL_FEATURES", "");
            Constants.URL_TERMS = sharedPreferences.getString("URL_TERMS", "");
            Constants.URL_PRIVACY = sharedPreferences.getString("URL_PRIVACY", "");
            Constants.REQ_NEWS_FREQUENCY = sharedPreferences.getInt("REQ_NEWS_FREQUENCY", 0);
            Constants.URL_FEEDBACK_ATTACHMENT = sharedPreferences.getString("URL_FEEDBACK_ATTACHMENT", "");
            Log.i("lujingang", "Constants.URL_REGISTER=" + Constants.URL_REGISTER + "Constants.URL_FEATURES=" + Constants.URL_FEATURES);

            Constants.URL_FORGET_PWD = sharedPreferences.getString("URL_FORGET_PWD", "");
            Constants.URL_SSO_WEB = sharedPreferences.getString("URL_SSO_WEB", "");
            Constants.URL_FEEDBACK_WEB = sharedPreferences.getString("URL_FEEDBACK_WEB", "");
            Constants.OMAS_JSON_INFO = sharedPreferences.getString("OMAS_JSON_INFO", "");
        } catch (Exception e) {
        }
    }

    /**
     * Marks the app offline and logs the proxy out first. It then does the same one-time creation
     * and URL reload as initProxyNotLogout, reading the store through the given context. Messages
     * 10 and 11 call it.
     */
    public void initProxy(Context mContext) {
        Constants.isOffline = true;
        JniConfig.jniUtil.proxy_logout();
        Log.i("lujingang", "Constants.clientType=9ip1=" + Constants.ip1 +"ip2="+Constants.ip2);
        String localURL = Constants.getSDPath() + "/JalsaTec/log";
        MyLog.write("Loginactivity initProxy", "getHostAddress ip2=" + Constants.ip2 + "ip1=" + Constants.ip1);
        if (!Constants.isInitProxy) {
            JniConfig.jniUtil.proxy_create((byte) 9, new byte[128],
                    (short) 0, new byte[128], (short) 0,
                    localURL.getBytes());
            Constants.isInitProxy = true;
            byte[] brand = new byte[20];
            if (Constants.manufacturer.getBytes().length > 20) {
                System.arraycopy(Constants.manufacturer.getBytes(), 0, brand, 0, 20);
            } else {
                System.arraycopy(Constants.manufacturer.getBytes(), 0, brand, 0, Constants.manufacturer.getBytes().length);
            }
            byte[] model = new byte[20];
            if (Constants.devModel.getBytes().length > 20) {
                System.arraycopy(Constants.devModel.getBytes(), 0, model, 0, 20);
            } else {
                System.arraycopy(Constants.devModel.getBytes(), 0, model, 0, Constants.devModel.getBytes().length);
            }
            byte[] os = new byte[20];
            if (Constants.opSysVer.getBytes().length > 20) {
                System.arraycopy(Constants.opSysVer.getBytes(), 0, os, 0, 20);
            } else {
                System.arraycopy(Constants.opSysVer.getBytes(), 0, os, 0, Constants.opSysVer.getBytes().length);
            }

            byte[] reg_id = new byte[256];
            if (Constants.regId != null && !Constants.regId.equals("")) {
                System.arraycopy(Constants.regId.getBytes(), 0, reg_id, 0, Constants.regId.getBytes().length);
            }

            JniConfig.jniUtil.proxy_initilize(brand, model,
                    os, Constants.softVer, Constants.netType, null);
        }
        Log.i("jni", "LoginActivity  jniUtil.proxy_create after");
        JniConfig.jniUtil.set_xmpplog_level(2);

        try {
            SharedPreferences sharedPreferences = mContext.getSharedPreferences("register_url_res" + Constants.serverAddr, MODE_PRIVATE);
            Constants.URL_REGISTER = sharedPreferences.getString("URL_REGISTER", "");
            Constants.URL_FAQ = sharedPreferences.getString("URL_FAQ", "");
            Constants.URL_USERS = sharedPreferences.getString("URL_USERS", "");
            Constants.URL_FEEDBACK = sharedPreferences.getString("URL_FEEDBACK", "");
            Constants.URL_FEATURES = sharedPreferences.getString("URL_FEATURES", "");
            Constants.URL_TERMS = sharedPreferences.getString("URL_TERMS", "");
            Constants.URL_PRIVACY = sharedPreferences.getString("URL_PRIVACY", "");
            Constants.REQ_NEWS_FREQUENCY = sharedPreferences.getInt("REQ_NEWS_FREQUENCY", 0);
            Constants.URL_FEEDBACK_ATTACHMENT = sharedPreferences.getString("URL_FEEDBACK_ATTACHMENT", "");
            Log.i("lujingang", "Constants.URL_REGISTER=" + Constants.URL_REGISTER + "Constants.URL_FEATURES=" + Constants.URL_FEATURES);

            Constants.URL_FORGET_PWD = sharedPreferences.getString("URL_FORGET_PWD", "");
            Constants.URL_SSO_WEB = sharedPreferences.getString("URL_SSO_WEB", "");
            Constants.URL_FEEDBACK_WEB = sharedPreferences.getString("URL_FEEDBACK_WEB", "");
            Constants.OMAS_JSON_INFO = sharedPreferences.getString("OMAS_JSON_INFO", "");
        } catch (Exception e) {
        }
    }

    /**
     * Returns Constants.softVersionCode and also stores it in versionCode. The package lookup only
     * decides success; if it throws, the result is 0.
     */
    public int getSoftVersion() {
        try {
            LoginActivity.this.getPackageManager().getPackageInfo(getPackageName(), 0);
            Constants.versionCode = Constants.softVersionCode;//找到版本号
            return Constants.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    private void initListeners() {
        tv_sso_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The SSO page opens in the browser with device_uuid, device_type 9, logintype 5
                // and a random UUID in its query. Logintype 5 is what onCreate and onNewIntent
                // require before they turn a returning link into message 15.
                if (Constants.URL_SSO_WEB != null && !Constants.URL_SSO_WEB.equals("")) {
                    String deviceuuid = UUIDUtils.getDeviceUUID(LoginActivity.this);
                    String argumentsString = "?device_uuid=" + deviceuuid + "&device_type=" + 9 + "&logintype=" + 5 + "&random=" + UUID.randomUUID().toString();
                    Uri uri = Uri.parse(Constants.URL_SSO_WEB+argumentsString);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    LoginActivity.this.startActivity(intent);
                }else {
                    // Without a cached SSO URL, the error is shown and server info is requested
                    // again; a reply with result_code 1 stores URL_SSO_WEB for the next tap.
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(LoginActivity.this);
                    builder.setCommentStr(R.string.sso_error);
                    builder.setTitle(R.string.dialog_title);
                    builder.setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.setNegtiveInVisiable(true);
                    builder.create().show();
                    getPGSInfo();
                }
            }
        });
        et_account.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Both focus listeners apply the same rule as checkLoginBtn: a delete icon shows
                // only for a non-empty field that has focus.
                if (!TextUtils.isEmpty(et_account.getText().toString().trim()) && et_account.isFocused()) {
                    iv_delete_account.setVisibility(View.VISIBLE);
                } else {
                    iv_delete_account.setVisibility(View.INVISIBLE);
                }
                if (!TextUtils.isEmpty(et_pwd.getText().toString().trim()) && et_pwd.isFocused()) {
                    iv_delete_pwd.setVisibility(View.VISIBLE);
                } else {
                    iv_delete_pwd.setVisibility(View.INVISIBLE);
                }
            }
        });
        et_pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!TextUtils.isEmpty(et_account.getText().toString().trim()) && et_account.isFocused()) {
                    iv_delete_account.setVisibility(View.VISIBLE);
                } else {
                    iv_delete_account.setVisibility(View.INVISIBLE);
                }
                if (!TextUtils.isEmpty(et_pwd.getText().toString().trim()) && et_pwd.isFocused()) {
                    iv_delete_pwd.setVisibility(View.VISIBLE);
                } else {
                    iv_delete_pwd.setVisibility(View.INVISIBLE);
                }
            }
        });
        iv_delete_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_account.setText("");
                iv_delete_account.setVisibility(View.INVISIBLE);
            }
        });
        iv_delete_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_pwd.setText("");
                iv_delete_pwd.setVisibility(View.INVISIBLE);
            }
        });
        // Byte caps match the 64-byte account and 32-byte password buffers built for Auth_In.
        et_account.setMaxByteLength(64);
        et_pwd.setMaxByteLength(32);
        et_account.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (setSharedPreferences != null) {
                    // Typing the develop_mode_key string, trimmed and compared without case, turns
                    // on isDeveloperMode. The field is then cleared instead of being kept as an
                    // account.
                    if (s.toString().trim().toLowerCase().equals(getString(R.string.develop_mode_key).toLowerCase())) {
                        SharedPreferences.Editor editor = setSharedPreferences.edit();
                        editor.putBoolean("isDeveloperMode", true);
                        editor.commit();
                        et_account.setText("");
                        Toast.makeText(Constants.mContext, R.string.develop_mode_info, Toast.LENGTH_LONG).show();
                    }
                }
                checkLoginBtn();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        et_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.i("lujingang", "addTextChangedListener");
                // Any non-empty password text hides the last login error.
                if (!s.toString().equals("")) {
                    tv_error_info.setVisibility(View.GONE);
                }
                checkLoginBtn();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        tv_login.setOnClickListener(this);
        img_setting.setOnClickListener(this);
        // Sign-up is clickable only for client type 1.
        if(Constants.softClientType == 1){
            tv_register.setOnClickListener(this);
        }
        forgot_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The forgot-password page needs a network. It opens in MyWebView with type 8 and
                // the cached URL_FORGET_PWD.
                int netType = new NetType().getNetType(LoginActivity.this);
                if (netType <= 0) {
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(LoginActivity.this);
                    builder.setTitle(R.string.dialog_title);
                    builder.setCommentStr(R.string.network_error);
                    builder.setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            });

                    builder.setNegtiveInVisiable(true);
                    builder.create().show();
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, MyWebView.class);
                intent.putExtra("type", 8);
                intent.putExtra("url", Constants.URL_FORGET_PWD);
                LoginActivity.this.startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_setting:
                // isHidden false means the visible frame has shrunk, so this toggle hides the
                // keyboard. isHidden is then set, so a second click does not toggle it back.
                if (!isHidden){
                    isHidden = true;
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
                }
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, MySettingsActivity.class);
                this.startActivity(intent);
                break;
            case R.id.tv_login:
                if (!isHidden){
                    isHidden = true;
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
                }

                // A tap on the login button is always a non-SSO attempt. An account containing *
                // is rejected before any request is made.
                Constants.isSSOLogin = false;
                String str = et_account.getText().toString().trim();
                if (str.indexOf("*") >= 0) {
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
                            this);
                    builder.setCommentStr(R.string.account_invalid);
                    builder.setTitle(R.string.dialog_title);
                    builder.setNegtiveInVisiable(true);
                    builder.setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();
                    return;
                }
                // Each manual attempt starts with privacy_accept 0. Result 121 then decides
                // whether to resend with 1.
                privacy_accept = 0;
                clickSignBtn();
                break;
            case R.id.tv_signup:
                if (!isHidden){
                    isHidden = true;
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // Registration opens only once the server-supplied register URL is known.
                if (Constants.URL_REGISTER != null && !"".equals(Constants.URL_REGISTER)) {
                    Intent it = new Intent();
                    it.setClass(LoginActivity.this, RegisterActivity.class);
                    LoginActivity.this.startActivity(it);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Creates the log directory under the SD path that the proxy setup also passes to proxy_create
     * as its log location.
     */
    public void initFileDir() {
        File filelog = new File(Constants.getSDPath() + "/JalsaTec/log");
        if (!filelog.exists()) {
            filelog.mkdirs();
        }
    }

    /**
     * The login button is enabled when the trimmed account and the untrimmed password are both
     * non-empty. A password of two spaces therefore still enables it.
     */
    private void checkLoginBtn() {
        if (!TextUtils.isEmpty(et_account.getText().toString().trim()) && et_account.isFocused()) {
            iv_delete_account.setVisibility(View.VISIBLE);
        } else {
            iv_delete_account.setVisibility(View.INVISIBLE);
        }
        if (!TextUtils.isEmpty(et_pwd.getText().toString().trim()) && et_pwd.isFocused()) {
            iv_delete_pwd.setVisibility(View.VISIBLE);
        } else {
            iv_delete_pwd.setVisibility(View.INVISIBLE);
        }
        if (TextUtils.isEmpty(et_account.getText().toString().trim()) || TextUtils.isEmpty(et_pwd.getText())) {
            tv_login.setEnabled(false);
        } else {
            tv_login.setEnabled(true);
        }
    }

    @Override
    protected void onStop() {
        // Sets the shared isStop flag that onResume clears.
        Constants.isStop = true;
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Back leaves the app entirely: the background service stops, MsgHandler logs out,
        // mContext is cleared and System.exit(0) ends the process. Declining the terms dialog
        // comes here too.
        stopService(new Intent(this, BackGroundService.class));
        finish();
        MsgHandler.logout();
        Constants.mContext = null;
        System.exit(0);
        cancelAll();
        super.onBackPressed();
    }

    /**
     * Clears notifications through the app's heads-up manager before Lollipop and through the
     * system NotificationManager from Lollipop on. Any failure is ignored.
     */
    public void cancelAll() {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                HeadsUpManager.getInstant(getApplication()).cancelAll();
            } else {
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                notificationManager.cancelAll();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Starts a sign-in from the form, after clearing local contacts. With a network it arms the
     * account_check timer, shows the spinner and sends the account check. Without one it compares
     * the typed password with the saved '<account>_pwd' and either opens MainActivity or shows an
     * error, with no request sent.
     */
    public void clickSignBtn() {
        int netType = new NetType().getNetType(LoginActivity.this);
        ContactService contactService = new ContactService(LoginActivity.this);
        contactService.deleteAllContact();
        if (netType > 0) {
            String str = et_account.getText().toString().trim();
            MsgManager.stopTimerTaskMsg(MsgUtil.account_check);
            MsgManager.startTimerTaskMsg(MsgUtil.account_check);
            // The spinner is shown only while this screen is current. If show throws, a new dialog
            // is built on Constants.mContext and shown instead.
            if (myProgress != null && Constants.mContext != null && Constants.mContext instanceof LoginActivity) {
                try {
                    myProgress.show();
                } catch (Exception e) {
                    myProgress = new LoadingDialog(Constants.mContext, R.layout.view_tips_loading2);
                    myProgress.setCancelable(true);
                    myProgress.setCanceledOnTouchOutside(true);
                    myProgress.show();
                }
            }
            byte[] clienttypebyte = ByteUtil.int2byte(Constants.softVer);
            byte[] clientType = ByteUtil.int2byte(9);

            // TLV list: count, account name, software version, client type
            byte[] tlvsByte = new byte[2 + 3 + str.getBytes().length + 7 + 7];

            int index = 0;
            byte[] tlv_count = ByteUtil.shortToByte((short) 4);
            System.arraycopy(tlv_count, 0, tlvsByte, index, 2);
            index = index + 2;

            byte[] account_name1tlv = new byte[1];

            account_name1tlv[0] = 2;
            byte[] account_name1length = ByteUtil.shortToByte((short) str.getBytes().length);
            System.arraycopy(account_name1tlv, 0, tlvsByte, index, 1);
            index = index + 1;
            System.arraycopy(account_name1length, 0, tlvsByte, index, 2);
            index = index + 2;
            System.arraycopy(str.getBytes(), 0, tlvsByte, index,
                    str.getBytes().length);
            index = index + str.getBytes().length;

            byte[] clentTypetlv = new byte[1];

            clentTypetlv[0] = 3;
            byte[] clientTypelength = ByteUtil.shortToByte((short) 4);
            System.arraycopy(clentTypetlv, 0, tlvsByte, index, 1);
            index = index + 1;
            System.arraycopy(clientTypelength, 0, tlvsByte, index, 2);
            index = index + 2;
            System.arraycopy(clienttypebyte, 0, tlvsByte, index, 4);
            index = index + 4;

            byte[] clentTypetlv1 = new byte[1];
            clentTypetlv1[0] = 4;
            byte[] clientTypelength1 = ByteUtil.shortToByte((short) 4);
            System.arraycopy(clentTypetlv1, 0, tlvsByte, index, 1);
            index = index + 1;
            System.arraycopy(clientTypelength1, 0, tlvsByte, index, 2);
            index = index + 2;
            System.arraycopy(clientType, 0, tlvsByte, index, 4);
            MyLog.write("lujingang", "Login Click check account");
            String token = UUIDUtils.getDeviceUUID(Constants.mContext);
            int isSSOlogin = 0;
            if (Constants.isSSOLogin) isSSOlogin = 1;
            // The typed text goes out as typed. Alias resolution happens later, in messages 12, 13
            // and 18.
            httpAPIUtils.checkAccountReq(str,"", token, Constants.loginType,isSSOlogin, Constants.devModel, Constants.opSysVer, Constants.versionCode, 9,Constants.netType);
        }else {
            // Offline: a typed alias whose saved map entry holds another account name logs in as
            // that account, using that account's saved password and short number.
            String inputText = et_account.getText().toString().trim();
            SharedPreferences preferences = setSharedPreferences;
            String account_info = preferences.getString(inputText, "");
            if (account_info != null && !account_info.equals("")){
                Constants.account = account_info;
            }else {
                Constants.account = inputText;
            }
            Constants.pwd = et_pwd.getText().toString().trim();
            SharedPreferences sharedPreferences = setSharedPreferences;
            String p = sharedPreferences.getString(Constants.account + "" + "_pwd", "");
            Constants.shortNum = setSharedPreferences.getLong(Constants.account + "" + "_shortNum", 0);
            if (p != null && !p.equals("") && p.equals(Constants.pwd)) {
                SharedPreferences.Editor editor = setSharedPreferences.edit();
                editor.putBoolean("isDirectLogin", true);
                editor.commit();
                SharedPreferences.Editor editor2 = setSharedPreferences.edit();
                editor2.putBoolean("isSSOLogin", Constants.isSSOLogin);
                editor2.commit();
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, MainActivity.class);
                intent.putExtra("isNeedStartLoginService", true);
                intent.putExtra("isFirstStartMain", true);
                intent.putExtra("isStartMain", true);
                LoginActivity.this.startActivity(intent);
                LoginActivity.this.finish();
            } else if (p != null && !p.equals("") && !p.equals(Constants.pwd)){
                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(LoginActivity.this);
                builder.setCommentStr(R.string.LoginActivity_str4);
                builder.setTitle(R.string.dialog_title);
                builder.setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();

                            }
                        });
                builder.setNegtiveInVisiable(true);
                builder.create().show();
            }else {
                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(LoginActivity.this);
                builder.setCommentStr(R.string.network_error);
                builder.setTitle(R.string.dialog_title);
                builder.setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();

                            }
                        });
                builder.setNegtiveInVisiable(true);
                builder.create().show();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (intent != null) {
            MyLog.write("lujingang", "Loginactivity onNewIntent action=" + intent.getAction());
            try {
                Uri uri = intent.getData();
                if (uri != null) {
                    try {
                        String account = uri.getQueryParameter("account");
                        String token = uri.getQueryParameter("token");
                        String logintype = uri.getQueryParameter("logintype");
                        Log.i("lujingang", "account=" + account + "logintype=" + logintype);
                        getSharedPreferences("mysettings", MODE_PRIVATE).getBoolean("isDirectLogin", false);
                        if (account != null && token != null && !account.equals("") && !token.equals("") && logintype.equals("5") && !Constants.isLogin) {
                            if (handler != null) {
                                Message message = new Message();
                                message.getData().putString("account", account);
                                message.getData().putString("pwd", token);
                                message.getData().putBoolean("isSSOLogin", true);
                                message.what = 15;
                                handler.sendMessage(message);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {

            }
        }else {
            MyLog.write("lujingang", "LoginActivity onNewIntent");
        }
        super.onNewIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        Log.i("lujingang","onRequestPermissionsResult");
        // For request code 1 from onCreate, server info is fetched whatever was granted. An empty
        // result array skips the fetch.
        if (grantResults.length > 0 ) {
            //判断权限有没有请求成功，把请求结果由矩阵过滤到一个个元素
            if (requestCode == 1) {
                boolean getPermission = true;
                for (int i=0;i<grantResults.length;i++){
                    if (grantResults[i] != 0) getPermission = false;
                }
                try {
                    getPGSInfo();
                }catch (Exception e){
                    e.printStackTrace();
                }
                Log.i("lujingang","onRequestPermissionsResults.len="+grantResults.length+" getPermission="+getPermission);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Copies the music stream volume into Constants.sysVolum on each volume change, but only while
     * every listed sound flag, Sensir.isRunning included, is false.
     */
    private class MyVolumeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION") && !PanicAoundService.isPanicSoundPalying && !AlertSoundService.isAlertSoundPlaying && !MessageSoundService.isMessageSoundPlaying && !EmergencyBroadcastService.isMessageSoundPlaying && !ReceiverEmergencyService.isRunnig && !PlayReleaseSoundService.isPlaying && !Sensir.isRunning) {
                AudioManager audiomanage = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                int current = audiomanage
                        .getStreamVolume(AudioManager.STREAM_MUSIC);
                Constants.sysVolum = current;
                Log.i("lujingang", "VOLUME_CHANGED_ACTION Constants.sysVolum=" + Constants.sysVolum);
            }
        }
    }
}
