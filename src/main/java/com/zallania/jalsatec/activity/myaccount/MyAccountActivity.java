/*
 * Shows the signed-in user's account details and sends taps to the screens that edit them, and
 * holds the local logout routine that other code starts through the static handler. onCreate picks
 * a layout by business mode, then initView finds and hides views, initVariable fills them and
 * installs the handler, and initListeners wires the taps. onResume reads the shared login user
 * again, so edits made on child screens show on return. Most state lives in static Constants
 * fields shared with other classes, and the logout branch finishes whatever Activity
 * Constants.mContext holds, which onResume sets to this screen.
 */
package com.zallania.jalsatec.activity.myaccount;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.changePwd.PasswordChangeActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.db.MessageDao;
import com.zallania.android.mobile_emergency.app.service.BlobDataBase;
import com.zallania.android.mobile_emergency.app.service.NoticeDataBase;
import com.zallania.android.mobile_emergency.app.service.ReceiverEmergencyService;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.handler.task.MsgManager;
import com.zallania.jalsatec.handler.task.MsgUtil;
import com.zallania.jalsatec.headsup.HeadsUpManager;
import com.zallania.jalsatec.service.AlertSoundService;
import com.zallania.jalsatec.service.BackGroundService;
import com.zallania.jalsatec.service.GPSService;
import com.zallania.jalsatec.service.PanicAoundService;
import com.zallania.jalsatec.service.VibrateService;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;

import java.io.File;

public class MyAccountActivity extends BaseActivity implements View.OnClickListener {
    TextView tv_alais, tv_building, tv_grade;
    TextView tv_phone_verification_tag, tv_mailbox_verification_tag;
    TextView tv_account, tv_name, tv_mailbox, tv_phonecode, tv_zipcode;
    LinearLayout lay_change_pwd, lay_account_alias, building_lay, grade_lay;
    RelativeLayout ly_name, ly_mailbox, ly_phone;
    LinearLayout ly_zipcode;
    private Button btn_delete;
    ImageView back_btn;
    View name_arrow;
    ImageView iv_phone_verify_icon, iv_email_verify_icon;
    /**
     * Time in milliseconds of the last click onClick accepted, used to ignore taps that come less
     * than one second after it; 0 lets the first tap through.
     */
    long clickTime = 0;
    /**
     * Broadcast action and extra keys that setBadgeCount uses to ask for the launcher icon badge
     * to be updated.
     */
    private static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";
    private static final String EXTRA_BADGE_COUNT = "badge_count";
    private static final String EXTRA_BADGE_COUNT_PACKAGE_NAME = "badge_count_package_name";
    private static final String EXTRA_BADGE_COUNT_CLASS_NAME = "badge_count_class_name";
    private static final String TAG = "BadgeUtil";
    /**
     * Static, and replaced each time initVariable runs, so it points at the newest instance of this
     * screen until that instance is destroyed. what == 1 runs the full local logout and what == 2
     * refreshes the phone and
     * email verification markers. Any other value only reaches super.handleMessage.
     */
    public static Handler handler;
    /**
     * The handler this instance created, kept so onDestroy can tell whether the static handler
     * still belongs to this instance.
     */
    private Handler ownHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initVariable and initListeners, because both use the view
        // fields it fills.
        super.onCreate(savedInstanceState);
        if (Constants.isChromeBook) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // The business layout and the plain layout share view ids, and later code hides or shows
        // rows by mode.
        if (BusinessMainActivity.hasBusiness) {
            setContentView(R.layout.activity_my_organization_account);
        } else {
            setContentView(R.layout.activity_myaccount);
        }
        initView();
        initVariable();
        initListeners();
        try {
            // Runs after initListeners, so an all-digit account hides the delete button even where
            // initListeners made it visible. For example, "12345" hides it and "abc1" keeps it.
            // Any exception here, such as one from a null account, is ignored and the button stays
            // as it was.
            if (TextUtils.isDigitsOnly(Constants.account)) {
                btn_delete.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }


    @Override
    protected void onResume() {
        // In business mode the contact fields of the shared login user are copied from the
        // background service's user on every resume, so values changed elsewhere appear here.
        if (BusinessMainActivity.hasBusiness) {
            if (BackGroundService.user != null) {
                String email = BackGroundService.user.getEmail();
                Constants.loginUser.setEmail(email);
                // Phone is the service user's country code joined directly to its cellphone value.
                String phone = BackGroundService.user.getPhoneCountryCode() + BackGroundService.user.getCellphone();
                Constants.loginUser.setPhone(phone);
                if (Constants.loginUser != null && BackGroundService.user != null) {
                    // Display name is first name, a space, then last name.
                    Constants.loginUser.setName(BackGroundService.user.getFirstname() + " " + BackGroundService.user.getLastname());
                }
            }
        }
        // Client type 1 shows the single name field, and any other type shows first and last name
        // joined by a space.
        if (tv_name != null) {
            if (Constants.softClientType == 1) {
                tv_name.setText(Constants.loginUser.getName());
            } else {
                tv_name.setText(Constants.loginUser.getFirstName() + " " + Constants.loginUser.getLastName());
            }
            tv_mailbox.setText(Constants.loginUser.getEmail());
            tv_phonecode.setText(Constants.loginUser.getPhone());
            tv_zipcode.setText(Constants.loginUser.getZipCode());
            tv_alais.setText(Constants.loginUser.getAccountAlias());
        }
        // Same marker rule as initVariable. Business mode hides all four markers. Otherwise an
        // auth type of 0 shows the unbound icon and the prompt text, and any other value hides
        // both.
        if (BusinessMainActivity.hasBusiness) {
            iv_phone_verify_icon.setVisibility(View.GONE);
            tv_phone_verification_tag.setVisibility(View.GONE);
            iv_email_verify_icon.setVisibility(View.GONE);
            tv_mailbox_verification_tag.setVisibility(View.GONE);
        } else {
            if (Constants.loginUser.getPhoneAuthType() == 0) {
                iv_phone_verify_icon.setImageResource(R.mipmap.un_bind_icon);
                iv_phone_verify_icon.setVisibility(View.VISIBLE);
                tv_phone_verification_tag.setVisibility(View.VISIBLE);
                tv_phone_verification_tag.setText(R.string.MyAccountActivity_str3);
            } else {
                iv_phone_verify_icon.setImageResource(R.drawable.yes_icon);
                iv_phone_verify_icon.setVisibility(View.GONE);
                tv_phone_verification_tag.setVisibility(View.GONE);
            }
            if (Constants.loginUser.getEmailAuthType() == 0) {
                iv_email_verify_icon.setImageResource(R.mipmap.un_bind_icon);
                iv_email_verify_icon.setVisibility(View.VISIBLE);
                tv_mailbox_verification_tag.setVisibility(View.VISIBLE);
                tv_mailbox_verification_tag.setText(R.string.MyAccountActivity_str2);
            } else {
                iv_email_verify_icon.setImageResource(R.drawable.yes_icon);
                iv_email_verify_icon.setVisibility(View.GONE);
                tv_mailbox_verification_tag.setVisibility(View.GONE);
            }
        }
        // The logout branch of the handler stops services with this context and then finishes it
        // as an Activity, so it must be this resumed screen.
        Constants.mContext = MyAccountActivity.this;
        Constants.isStop = false;
        super.onResume();
        // Logout sets isActive to false, so a screen resumed after that closes itself at once.
        if (!Constants.isActive) {
            finish();
        }
        // Clears the background unread count, then tells the main handler with what == 5, only
        // when that handler exists.
        if (MsgHandler.mainHandler != null) {
            Message message = new Message();
            Constants.backgroundUnReadCount = 0;
            message.what = 5;
            MsgHandler.mainHandler.sendMessage(message);
        }

    }

    @Override
    protected void onPause() {
        Constants.isStop = true;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Clears the static field only if it still holds this instance's handler, so destroying an
        // older screen doesn't remove the handler of a newer one.
        if (handler == ownHandler) {
            handler = null;
        }
        super.onDestroy();
    }

    /**
     * Finds every view and sets visibility by mode. Business mode hides zipcode and password rows,
     * and client type decides which of the building, grade, alias and zipcode rows show.
     */
    private void initView() {
        building_lay = findViewById(R.id.building_lay);
        tv_building = findViewById(R.id.tv_building);
        grade_lay = findViewById(R.id.grade_lay);

        tv_grade = findViewById(R.id.tv_grade);
        name_arrow = findViewById(R.id.name_arrow);
        iv_phone_verify_icon = findViewById(R.id.iv_phone_verify_icon);
        iv_email_verify_icon = findViewById(R.id.iv_email_verify_icon);
        tv_phone_verification_tag = findViewById(R.id.tv_phone_verification_tag);
        tv_mailbox_verification_tag = findViewById(R.id.tv_mailbox_verification_tag);
        lay_account_alias = findViewById(R.id.lay_account_alias);
        tv_alais = findViewById(R.id.tv_alais);
        tv_account = findViewById(R.id.tv_account);
        tv_name = findViewById(R.id.tv_name);
        tv_mailbox = findViewById(R.id.tv_mailbox);
        tv_phonecode = findViewById(R.id.tv_phonecode);
        tv_zipcode = findViewById(R.id.tv_zipcode);
        lay_change_pwd = findViewById(R.id.lay_change_pwd);
        btn_delete = findViewById(R.id.btn_del_account);
        TextView tv_title = findViewById(R.id.tv_common_title);
        tv_title.setText(R.string.main_str42);
        back_btn = findViewById(R.id.back_btn);
        back_btn.setVisibility(View.VISIBLE);
        ly_name = findViewById(R.id.ly_name);
        ly_phone = findViewById(R.id.ly_phone);
        ly_zipcode = findViewById(R.id.lay_zipcode);
        ly_mailbox = findViewById(R.id.ly_mailbox);
        // In business mode the delete button is recoloured and relabelled, and onClick sends it to
        // PasswordChangeActivity instead of deleting.
        if (BusinessMainActivity.hasBusiness) {
            ly_zipcode.setVisibility(View.GONE);
            lay_change_pwd.setVisibility(View.GONE);
            btn_delete.setBackgroundColor(getResources().getColor(R.color.bottom_green_btn_color));
            btn_delete.setText(R.string.change_prodile);
        }
        // Client types other than 1 show building and grade and hide zipcode, alias and the name
        // arrow. Type 1 hides building and grade, and the null checks there let it run with a
        // layout that lacks those views.
        if (Constants.softClientType != 1) {
            ly_zipcode.setVisibility(View.GONE);
            building_lay.setVisibility(View.VISIBLE);
            grade_lay.setVisibility(View.VISIBLE);
            lay_account_alias.setVisibility(View.GONE);
            if (name_arrow != null) {
                name_arrow.setVisibility(View.GONE);
            }
        } else {
            if (building_lay != null) {
                building_lay.setVisibility(View.GONE);
            }
            if (grade_lay != null) {
                grade_lay.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills every field from the shared login user, sets the verification markers, and installs
     * the handler that other code uses to log out or refresh markers.
     */
    private void initVariable() {
        tv_account.setText(Constants.account);
        if (BusinessMainActivity.hasBusiness) {
            if (BackGroundService.user != null) {
                String email = BackGroundService.user.getEmail();
                Constants.loginUser.setEmail(email);
                String phone = BackGroundService.user.getPhoneCountryCode() + BackGroundService.user.getCellphone();
                Constants.loginUser.setPhone(phone);
            }
        }
        tv_alais.setText(Constants.loginUser.getAccountAlias());
        tv_name.setText(Constants.loginUser.getName());
        tv_mailbox.setText(Constants.loginUser.getEmail());
        tv_phonecode.setText(Constants.loginUser.getPhone());
        // These VISIBLE calls are overridden by the branch below, which decides the final
        // visibility.
        iv_email_verify_icon.setVisibility(View.VISIBLE);
        iv_phone_verify_icon.setVisibility(View.VISIBLE);
        if (tv_grade != null) {
            tv_grade.setText(Constants.loginUser.getGrade());
        }
        if (BusinessMainActivity.hasBusiness) {
            iv_phone_verify_icon.setVisibility(View.GONE);
            tv_phone_verification_tag.setVisibility(View.GONE);
            iv_email_verify_icon.setVisibility(View.GONE);
            tv_mailbox_verification_tag.setVisibility(View.GONE);
        } else {
            if (Constants.loginUser.getPhoneAuthType() == 0) {
                iv_phone_verify_icon.setImageResource(R.mipmap.un_bind_icon);
                iv_phone_verify_icon.setVisibility(View.VISIBLE);
                tv_phone_verification_tag.setVisibility(View.VISIBLE);
                tv_phone_verification_tag.setText(R.string.MyAccountActivity_str3);
            } else {
                iv_phone_verify_icon.setImageResource(R.drawable.yes_icon);
                iv_phone_verify_icon.setVisibility(View.GONE);
                tv_phone_verification_tag.setVisibility(View.GONE);
            }
            if (Constants.loginUser.getEmailAuthType() == 0) {
                iv_email_verify_icon.setImageResource(R.mipmap.un_bind_icon);
                iv_email_verify_icon.setVisibility(View.VISIBLE);
                tv_mailbox_verification_tag.setVisibility(View.VISIBLE);
                tv_mailbox_verification_tag.setText(R.string.MyAccountActivity_str2);
            } else {
                iv_email_verify_icon.setImageResource(R.drawable.yes_icon);
                iv_email_verify_icon.setVisibility(View.GONE);
                tv_mailbox_verification_tag.setVisibility(View.GONE);
            }
        }
        tv_zipcode.setText(Constants.loginUser.getZipCode());
        if (tv_building != null) {
            tv_building.setText(Constants.loginUser.getBuilding());
        }
        // Both fields get the same new handler; the static one is what other classes post to, and
        // ownHandler lets onDestroy compare against it.
        handler = ownHandler = new Handler(){
            @Override
            public void handleMessage(Message message) {
                if(message.what == 1){
                    // Preferences file "mysettings" opened in mode 0, which is
                    // Context.MODE_PRIVATE.
                    SharedPreferences settings = getSharedPreferences("mysettings", 0);
                    // Logout starts by stopping the background and emergency services so they stop
                    // working for the account while its data is removed.
                    stopService(new Intent(Constants.mContext, BackGroundService.class));

                    if(VibrateService.isVibrateServiceRunning){
                        stopService(new Intent(Constants.mContext, VibrateService.class));
                    }
                    if (ReceiverEmergencyService.isRunnig) {
                        stopService(new Intent(Constants.mContext, ReceiverEmergencyService.class));
                    }
                    //delete file
                    try {
                        // Deletes the per-account folder under the SD path, built from
                        // Constants.account, which this branch never clears. Failures are ignored
                        // so the rest of logout still runs.
                        FileUtils.deleteFileDirSafelyDeleteDir(new File(FileUtils.getSDPath()
                                + "/JalsaTec/" + Constants.account));
                    } catch (Exception e) {

                    }
                    //delete local databases
                    try {
                        Log.i("lujingang", "delete 384");
                        // Empties the notice, blob and message stores; any exception stops the
                        // remaining database steps but not the logout.
                        NoticeDataBase noticeDataBase = new NoticeDataBase(Constants.mContext);
                        noticeDataBase.deleteAll();
                        BlobDataBase blobDataBase = new BlobDataBase(Constants.mContext);
                        blobDataBase.deleteAll("");
                        MessageDao dbHelper = new MessageDao(Constants.mContext);
                        dbHelper.deleteMessageByAccount();
                    } catch (Exception e) {
                    }


                    // Turns off direct login and blanks the saved account, password and shortNum.
                    // commit writes synchronously, so the values are stored before the later steps
                    // run.
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean("isDirectLogin", false);
                    // For an SSO login the saved alias is cleared too; the account key is cleared
                    // either way by the next put.
                    if (settings.getBoolean("isSSOLogin", false)) {
                        editor.putString("account", "");
                        editor.putString("account_alias", "");
                    }
                    editor.putString("account", "");
                    editor.putString("pwd", "");
                    editor.putLong("shortNum", 0);
                    editor.commit();
                    // Stops the timer task keyed by BackGroundLoginThreadReq, and is called again
                    // near the end of the branch.
                    MsgManager.stopTimerTaskMsg(MsgUtil.BackGroundLoginThreadReq);
                    try {
                        // Empties the shared MainActivity caches, then clears the unread
                        // preferences file named by account plus "unread_info"; an account "alice"
                        // gives "aliceunread_info". An exception stops the rest of this block, is
                        // logged and does not end the logout.
                        MainActivity.ongoingAlertMaps.clear();
                        MainActivity.panicMaps.clear();
                        MainActivity.operateGroupMap.clear();
                        MainActivity.groupsDeatils.clear();
                        MainActivity.revedMessgeIDs.clear();
                        MainActivity.groupDetailsMap.clear();
                        MainActivity.groupDetailsTimestampMap.clear();
                        MainActivity.groups.clear();
                        MainActivity.lastMessageMap.clear();
                        SharedPreferences shared = Constants.mContext.getSharedPreferences(Constants.account + "unread_info", Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit = shared.edit();
                        edit.clear();
                        edit.commit();
                    } catch (Exception e) {
                        Log.i("zhujian", "注销清空缓存数据异常 ：" + e.getMessage());
                    }
                    // Sets the launcher badge to 0 through the broadcast in setBadgeCount.
                    setBadgeCount(Constants.mContext, 0);
                    Constants.IS_DISTURB_MODEL = true;
                    //登出需要停掉后台service
                    Constants.isLogin = false;
                    // Each service below is stopped only while its static running flag is set, and
                    // each sound timer is stopped before its service so it isn't started again.
                    if(BackGroundService.isRunning){
                        stopService(new Intent(Constants.mContext, BackGroundService.class));
                    }
                    Log.i("lujingang", "GPSService.isGPSServiceRunning="
                            + GPSService.isGPSServiceRunning);
                    if (GPSService.isGPSServiceRunning) {
                        stopService(new Intent(Constants.mContext, GPSService.class));
                    }
                    MsgManager.stopTimerTaskMsg(MsgUtil.START_PLAY_AlertSOUND);
                    if (AlertSoundService.isAlertSoundPlaying) {
                        stopService(new Intent(Constants.mContext, AlertSoundService.class));
                    }
                    MsgManager.stopTimerTaskMsg(MsgUtil.START_PLAY_PANICSOUND);
                    if (PanicAoundService.isPanicSoundPalying) {
                        stopService(new Intent(Constants.mContext, PanicAoundService.class));
                    }
                    if (VibrateService.isVibrateServiceRunning) {
                        stopService(new Intent(Constants.mContext, VibrateService.class));
                    }

                    // BackGroundService is stopped here with no flag check, as at the start of the
                    // branch.
                    stopService(new Intent(Constants.mContext, BackGroundService.class));//登出时，停掉后台服务
                    if (VibrateService.isVibrateServiceRunning) {
                        stopService(new Intent(Constants.mContext, VibrateService.class));//登出时，停掉前台震动服务
                    }

                    if (ReceiverEmergencyService.isRunnig) {
                        stopService(new Intent(Constants.mContext, ReceiverEmergencyService.class));
                    }
                    // Removes every posted notification of the app through cancelAll.
                    cancelAll();
                    // Makes onResume of this screen finish it, and the flag is shared with any
                    // other code that reads Constants.isActive.
                    Constants.isActive = false;
                    SharedPreferences.Editor edit = settings.edit();
                    edit.putBoolean("isDirectLogin", false);
                    edit.commit();
                    MsgManager.stopTimerTaskMsg(MsgUtil.BackGroundLoginThreadReq);
                    ((Activity)Constants.mContext).finish();
                    // Sets the offline flag, which makes the delete button show the network error
                    // dialog, then passes logout on to MsgHandler.
                    Constants.isOffline = true;
                    MsgHandler.logout();
                }else if(message.what == 2){
                    if (Constants.loginUser.getPhoneAuthType() == 0) {
                        iv_phone_verify_icon.setImageResource(R.mipmap.un_bind_icon);
                        iv_phone_verify_icon.setVisibility(View.VISIBLE);
                        tv_phone_verification_tag.setText(R.string.MyAccountActivity_str3);
                        tv_phone_verification_tag.setVisibility(View.VISIBLE);
                    } else {
                        iv_phone_verify_icon.setImageResource(R.drawable.yes_icon);
                        iv_phone_verify_icon.setVisibility(View.GONE);
                        tv_phone_verification_tag.setVisibility(View.GONE);
                    }
                    if (Constants.loginUser.getEmailAuthType() == 0) {
                        iv_email_verify_icon.setImageResource(R.mipmap.un_bind_icon);
                        iv_email_verify_icon.setVisibility(View.VISIBLE);
                        tv_mailbox_verification_tag.setText(R.string.MyAccountActivity_str2);
                        tv_mailbox_verification_tag.setVisibility(View.VISIBLE);
                    } else {
                        iv_email_verify_icon.setImageResource(R.drawable.yes_icon);
                        iv_email_verify_icon.setVisibility(View.GONE);
                        tv_mailbox_verification_tag.setVisibility(View.GONE);
                    }
                }
                // Every message, handled or not, also reaches the base Handler.
                super.handleMessage(message);
            }
        };
    }

    /**
     * Static so the logout branch and other code can reset the badge from any context. The
     * broadcast carries the count, the package name and the launcher activity class name.
     */
    public static void setBadgeCount(Context context, int count) {
        Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
        intent.putExtra(EXTRA_BADGE_COUNT, count);
        intent.putExtra(EXTRA_BADGE_COUNT_PACKAGE_NAME, context.getPackageName());
        intent.putExtra(EXTRA_BADGE_COUNT_CLASS_NAME, getLauncherClassName(context));
        context.sendBroadcast(intent);
    }

    /**
     * Finds the launcher entry of this package, first among activities matching the default
     * category and then with no flags. If neither finds one, resolveInfo stays null and reading
     * activityInfo throws NullPointerException.
     */
    private static String getLauncherClassName(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setPackage(context.getPackageName());
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        ResolveInfo resolveInfo = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo == null) {
            resolveInfo = pm.resolveActivity(intent, 0);
        }
        return resolveInfo.activityInfo.name;
    }
    /**
     * Attaches this activity as click listener by mode. Business mode listens on the delete
     * button, and on phone or mail rows only while unverified. Otherwise every row listens, and
     * the name row only for client type 1.
     */
    private void initListeners() {
        back_btn.setOnClickListener(this);
        if (BusinessMainActivity.hasBusiness) {
            btn_delete.setOnClickListener(this);
            lay_account_alias.setVisibility(View.GONE);
            if (Constants.loginUser.getPhoneAuthType() == 0) {
                ly_phone.setOnClickListener(this);
            }
            if (Constants.loginUser.getEmailAuthType() == 0) {
                ly_mailbox.setOnClickListener(this);
            }
        } else {
            btn_delete.setVisibility(View.VISIBLE);
            btn_delete.setOnClickListener(this);
            lay_change_pwd.setOnClickListener(this);
            if (Constants.softClientType == 1) {
                ly_name.setOnClickListener(this);
            }
            ly_mailbox.setOnClickListener(this);
            ly_phone.setOnClickListener(this);
            ly_zipcode.setOnClickListener(this);
            lay_account_alias.setVisibility(View.VISIBLE);
            lay_account_alias.setOnClickListener(this);
        }
        // Runs after both branches, so for client types other than 1 the alias row and delete
        // button are hidden in either mode.
        if (Constants.softClientType != 1) {
            lay_account_alias.setVisibility(View.GONE);
            btn_delete.setVisibility(View.GONE);
        }
    }

    /**
     * One handler for every row and button, told apart by view id. Type extras say which field the
     * next screen edits: 1 name, 2 mailbox, 3 phone, 4 zipcode, 5 alias.
     */
    @Override
    public void onClick(View v) {
        // 请勿快速点击
        if (System.currentTimeMillis() - clickTime < 1000L) {
            return;
        }
        clickTime = System.currentTimeMillis();
        Intent intent;
        switch (v.getId()) {
            // 左上角按钮
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.lay_change_pwd:
                intent = new Intent();
                intent.setClass(this, ChangePwdActivity.class);
                startActivity(intent);
                break;
            case R.id.ly_name:
                intent = new Intent();
                intent.setClass(this, EditAccountActivity.class);
                intent.putExtra("name", Constants.loginUser.getName());
                intent.putExtra("firstName", Constants.loginUser.getFirstName());
                intent.putExtra("lastName", Constants.loginUser.getLastName());
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            case R.id.ly_mailbox:
                // In business mode these rows may still have listeners, but the tap does nothing.
                if (BusinessMainActivity.hasBusiness) {
                    return;
                }
                intent = new Intent();
                intent.setClass(this, MyVerifyInfoActivity.class);
                intent.putExtra("type", 2);
                // The verify screen gets getMailbox(), while the row itself shows getEmail().
                intent.putExtra("mailbox", Constants.loginUser.getMailbox());
                startActivity(intent);
                break;
            case R.id.ly_phone:
                if (BusinessMainActivity.hasBusiness) {
                    return;
                }
                intent = new Intent();
                intent.setClass(this, MyVerifyInfoActivity.class);
                intent.putExtra("type", 3);
                intent.putExtra("phone", Constants.loginUser.getPhone());
                startActivity(intent);
                break;
            case R.id.lay_zipcode:
                intent = new Intent();
                intent.setClass(this, EditAccountActivity.class);
                intent.putExtra("zipcode", Constants.loginUser.getZipCode());
                intent.putExtra("type", 4);
                startActivity(intent);
                break;
            case R.id.lay_account_alias:
                intent = new Intent();
                intent.setClass(this, EditAccountActivity.class);
                intent.putExtra("accountalias", Constants.loginUser.getAccountAlias());
                intent.putExtra("type", 5);
                startActivity(intent);
                break;
            case R.id.btn_del_account:
                // In business mode the button opens PasswordChangeActivity whether offline or not.
                // Otherwise, offline shows a network error dialog with only an OK button.
                if (Constants.isOffline){
                    if (BusinessMainActivity.hasBusiness) {
                        startActivity(new Intent(this, PasswordChangeActivity.class));
                        return;
                    }
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
                            MyAccountActivity.this);
                    builder.setCommentStr(R.string.network_error);
                    builder.setTitle(R.string.dialog_title);
                    builder.setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialogInterface,
                                        int which) {
                                    dialogInterface.dismiss();
                                }
                            });
                    // Hides the negative button, so the offline notice offers OK alone.
                    builder.setNegtiveInVisiable(true);
                    builder.create().show();
                }else{
                    if (BusinessMainActivity.hasBusiness) {
                        startActivity(new Intent(this, PasswordChangeActivity.class));
                        return;
                    }
                    // Online and not in business mode, a confirmation dialog is shown and only OK
                    // sends the account delete request.
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
                            MyAccountActivity.this);
                    builder.setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialogInterface,
                                        int which) {
                                    dialogInterface.dismiss();
                                    MsgHandler.ACCOUNT_DELETE_REQ();

                                }
                            });
                    builder.setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialogInterface,
                                        int which) {
                                    dialogInterface.dismiss();
                                }
                            });
                    builder.setCommentStr(R.string.notice_str196);
                    builder.setTitle(R.string.dialog_title);
                    MyMessageDialog dialog = builder.create();
                    // Not cancelable, so the dialog closes only through OK or Cancel and not
                    // through back or an outside tap.
                    dialog.setCancelable(false);
                    dialog.show();
                }
                break;
        }
    }
    /**
     * Public because the logout branch calls it. Below API 21 it clears HeadsUpManager's
     * notifications, and from 21 on it cancels every notification of the app through
     * NotificationManager. Exceptions are ignored so logout goes on.
     */
    public void cancelAll() {
        try {
            if (Build.VERSION.SDK_INT < 21) {
                HeadsUpManager headsUpManager = HeadsUpManager.getInstant(getApplication());
                headsUpManager.cancelAll();
            } else {
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancelAll();
            }
        } catch (Exception ex){

        }
    }
}
