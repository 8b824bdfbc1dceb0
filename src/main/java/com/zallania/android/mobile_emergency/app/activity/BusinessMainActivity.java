/*
 * Runs the home screen after login: it builds a grid of menu labels from resource arrays, filtered
 * by the tier digit of the short number, by roster permission and by feature flags, and routes
 * each tap by its label to another screen, the camera torch or the siren service. Other components
 * drive it through the static handler, whose numbered messages refresh the title, rebuild the
 * grid, patch the shared checklist tree under checklistLock, show progress dialogs or wipe cached
 * account data. onCreate runs initView and initVariable before anything posts to the handler. It
 * then posts message 18 and, when online, message 15 with result 1, which leads through delLogin
 * to dataReq's native requests.
 */
package com.zallania.android.mobile_emergency.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.changePwd.PasswordChangeActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.DisastersActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.EmergencyContactsActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.ReadXML;
import com.zallania.android.mobile_emergency.app.activity.evacution.EvacutionActivity;
import com.zallania.android.mobile_emergency.app.activity.flash_light.FlashLightService;
import com.zallania.android.mobile_emergency.app.activity.notice.InternalNoticeActiviy;
import com.zallania.android.mobile_emergency.app.activity.notice.InternalNoticeSendActivity;
import com.zallania.android.mobile_emergency.app.activity.report_emergency.ReportEmergencyActivity;
import com.zallania.android.mobile_emergency.app.activity.roster.PeriodActivity;
import com.zallania.android.mobile_emergency.app.activity.roster.ReadRosterDBData;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.ReadContactXmlByPull;
import com.zallania.android.mobile_emergency.app.activity.school_contact.TreeNode;
import com.zallania.android.mobile_emergency.app.activity.sensir.Sensir;
import com.zallania.android.mobile_emergency.app.adapter.MainActivityAdapter;
import com.zallania.android.mobile_emergency.app.catchexception.CrashApplication;
import com.zallania.android.mobile_emergency.app.db.OrganizationSpecialNoticeListDB;
import com.zallania.android.mobile_emergency.app.entity.Contact;
import com.zallania.android.mobile_emergency.app.entity.Disaster;
import com.zallania.android.mobile_emergency.app.entity.MyXml;
import com.zallania.android.mobile_emergency.app.entity.NoticeReceiver;
import com.zallania.android.mobile_emergency.app.handler.task.MsgManager;
import com.zallania.android.mobile_emergency.app.handler.task.MsgUtil;
import com.zallania.android.mobile_emergency.app.service.BlobDataBase;
import com.zallania.android.mobile_emergency.app.service.ContactService;
import com.zallania.jalsatec.service.GPSService;
import com.zallania.android.mobile_emergency.app.service.NoticeDataBase;
import com.zallania.android.mobile_emergency.app.service.NoticeGroupListDataBase;
import com.zallania.android.mobile_emergency.app.service.XmlDataBaseService;
import com.zallania.android.mobile_emergency.app.utils.BusinessConstants;
import com.zallania.android.mobile_emergency.app.utils.PackageUtil;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.service.BackGroundService;
import com.zallania.jalsatec.service.VibrateService;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.log.MyLog;
import com.zallania.sipjni.JniConfig;
import com.zallania.support.BusinessConfig;
import com.zallania.support.JNIMsgProxy;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Much of the state is static and outlives any single instance. Constants.mContext is pointed at
 * this activity on create, resume and restart, and is cleared on destroy only if it still refers
 * to this instance.
 */
public class BusinessMainActivity extends BaseActivity {
    ConnectivityManager conman;
    NetworkInfo netinfo;
    /**
     * Opened by getCamera on the torch thread. It is released and set back to null when the torch
     * goes off or when a torch setup step fails, so null means no camera is held.
     */
    public static Camera mCamera;
    ImageView iv_back;
    /**
     * Read only in onDestroy, where true stops FlashLightService. The grid's torch item tracks its
     * own state in isFlashOn instead.
     */
    static boolean isFlashLightOn = false;
    /**
     * Toggled by the siren grid item: true means the Sensir service was started from here, and the
     * next tap stops it.
     */
    public static boolean isSirenOn;
    public static boolean isTabChangedToBusiness = false;
    public static boolean businessHasnew = false;
    public static int businessNewCount = 0;
    public static boolean hasBusiness;
    static String selectDisasterType;
    static boolean isRegistered;
    ImageView iv_loading;
    /**
     * Torch state read by the toggle thread. turnLightOn sets it true at its start and back to
     * false on each failure path; turnLightOff and initVariable set it false.
     */
    public static boolean isFlashOn = false;
    private String[] itemText;
    String[] items;
    public static Context context;
    public static boolean isEmergency = true;
    MainActivityAdapter mainActivityAdapter;
    /**
     * initVariable replaces it with a new handler each time it runs, so messages reach the latest
     * instance. Senders check it for null before posting.
     */
    public static Handler handler;
    /**
     * Labels shown in the grid, in display order. onItemClick maps a tapped position back to a
     * label in this list, so it has to stay the same list the adapter was built from.
     */
    ArrayList<String> itemList;
    SurfaceView surfaceView;
    boolean isNeedStop = true;
    boolean presshome = true;
    List<Disaster> disasters;
    public static boolean isSupportNum = false;
    private GridView gridView;
    /**
     * Location-settings prompt built in initVariable and shown there only when GPS use is on but
     * the provider is off.
     */
    Dialog gpsDialog;
    public static boolean isEnter = false;
    public static boolean isGCMRes = false;
    public static boolean isGetSelected = false;
    SurfaceHolder surfaceHolder;
    TextView tv_title;
    public static ProgressDialog myProgress;
    /**
     * Wait dialog created by message 22. Messages 24 and 28 act only while this dialog is still
     * showing.
     */
    ProgressDialog progressDialog;
    /**
     * Spinner shown by message 9 and closed by message 10 while the torch thread opens the camera.
     */
    ProgressDialog flashLightProgressDialog;
    SharedPreferences sharepPreferences;
    /**
     * When true, onStop calls BusinessLoginActivity.pauseActivity. Each navigation from this
     * screen clears it first, and onStop sets it back to true afterwards.
     */
    private boolean pushNotification = true;
    boolean startShowIpService;
    public static boolean isBusinessMainResume = true;
    ImageView backImageView;
    LinearLayout lay_since_state;
    /**
     * The most recent group-detail poller, kept so that getGroupDetails and onDestroy can
     * interrupt it.
     */
    private Thread groupDetailsThread;
    /**
     * Static lock held around each pass over ReadXML.checklistRoleTreeNodes in this class. The
     * background checklist scan and handler message 12 on the UI thread share it.
     */
    private static final Object checklistLock = new Object();

    /**
     * Works out, off the UI thread, which checklist role nodes need a fresh download. It redraws
     * the grid only when the overall result differs from JNIMsgProxy.isEmergencyChanged. onResume
     * and message 11 call it.
     */
    public void updateChecklistState() {
        new AsyncTask<Boolean, Boolean, Boolean>() {

            @Override
            protected Boolean doInBackground(Boolean... params) {
                // Becomes true if any role node matching one of the current role's checklist
                // entries is marked as needing an update.
                boolean isNeedUpdate = false;
                SharedPreferences sharedPreferencesRead = BusinessMainActivity.this
                        .getSharedPreferences("xml" + Constants.account,
                                Activity.MODE_PRIVATE);
                // Checklist entries are keyed by the lower-cased role. A role with no entry leaves
                // isNeedUpdate false.
                List<MyXml> myXmls = ReadXML.permissionCheckList
                        .get(("" + BusinessConstants.role).toLowerCase());
                if (myXmls != null) {
                    Log.i("lujingang", "deletefile7 myXmls.size=" + myXmls.size());
                    for (int i = 0; i < myXmls.size(); i++) {
                        String version = "";
                        try {
                            // The stored version of an entry lives in the per-account "xml"
                            // preferences under "permission_" plus the lower-cased role. A missing
                            // key yields the empty string, which differs from any non-empty
                            // version.
                            version = sharedPreferencesRead.getString(("permission_"
                                            + myXmls.get(i).getRole()).toLowerCase(),
                                    "");
                        } catch (Exception e) {
                        }
                        // The local file name is the text after the last slash, so "a/b/list3.xml"
                        // gives "list3.xml". A URL with no slash keeps its whole text, because
                        // lastIndexOf returns -1 and the substring starts at 0.
                        String checkListUrl = myXmls.get(i).getUrl();
                        String shortUrl = checkListUrl.substring(checkListUrl
                                .lastIndexOf("/") + 1);
                        File rosterxml = new File(Constants.getSDPath()
                                + "/JalsaTec/" + Constants.account + "/organization/"
                                + Constants.account + "/xml/permission/" + shortUrl);
                        // Held while scanning the shared tree, so that message 12 cannot remove or
                        // add nodes in the middle of this loop.
                        synchronized (checklistLock) {
                        for (int k = 0;k < ReadXML.checklistRoleTreeNodes.size(); k++) {
                            try {
                                // Matches the first role node whose trimmed, lower-cased title
                                // equals the entry's role. The break stops the scan after that
                                // node.
                                if (ReadXML.checklistRoleTreeNodes.get(k).isRoleNode()
                                        && ReadXML.checklistRoleTreeNodes.get(k)
                                        .getTitle()
                                        .trim()
                                        .toLowerCase()
                                        .equals(("" + myXmls.get(i).getRole())
                                                .trim().toLowerCase())) {
                                    // The node is marked stale when the stored version differs or
                                    // the file is missing, for example stored "3" against entry
                                    // version 4. Otherwise the flag is cleared, so an earlier
                                    // stale mark does not linger.
                                    if (!version
                                            .equals(""
                                                    + myXmls.get(i)
                                                    .getVersion())
                                            || !rosterxml.exists()) {
                                        isNeedUpdate = true;
                                        ReadXML.checklistRoleTreeNodes.get(k).setNeedUpdate(true);
                                    } else {
                                        ReadXML.checklistRoleTreeNodes.get(k).setNeedUpdate(false);
                                    }
                                    break;
                                }
                            } catch (Exception e) {
                            }
                        }
                        }
                    }
                }

                // Returns true only when the aggregate flips, so the adapter is redrawn once per
                // change rather than after every scan.
                if (isNeedUpdate != JNIMsgProxy.isEmergencyChanged){
                    JNIMsgProxy.isEmergencyChanged = isNeedUpdate;
                    return true;
                }

                return false;
            }

            @Override
            protected void onPostExecute(Boolean b) {

                if (b != null && b){
                    // The adapter can still be null here, because the grid is first built from
                    // message 18, 500 ms after onCreate, or because initListView failed.
                    if (mainActivityAdapter != null){
                        mainActivityAdapter.notifyDataSetChanged();
                    }
                }

                super.onPostExecute(b);
            }

        }.execute();

    }

    @Override
    protected void onStart() {
        super.onStart();
        MyLog.write("BusinessMainActivity", "onStart");
    }

    /**
     * Rebuilds the grid only after initView has found the GridView. Messages 14 and 15 call this.
     */
    public void updateListView() {
        if (gridView != null) {
            initListView();
        }
    }

    /**
     * Starts BackGroundService when its static isRunning flag is false. On API 26 and later, while
     * the app is in the background, it uses startForegroundService and passes an extra telling the
     * service so; otherwise it uses a plain startService.
     */
    public void initLogin() {
        if (!BackGroundService.isRunning) {
            if(CrashApplication.isApplicationRunningBackground() &&  Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                Intent backGroundServiceIntent = new Intent(this,BackGroundService.class);
                backGroundServiceIntent.putExtra("isStartForegroundService",true);
                startForegroundService(backGroundServiceIntent);
            }else{
                startService(new Intent(this, BackGroundService.class));
            }
        }
    }

    /**
     * Shows the silence-state bar only when Constants.onLineMute is 1; any other value hides it.
     * onResume and messages 20, 25 and 31 call this.
     */
    public void initSienceStateLay(){
        if (lay_since_state != null) {
            if (Constants.onLineMute == 1){
                lay_since_state.setVisibility(View.VISIBLE);
            }else{
                lay_since_state.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onResume() {
        // The background unread count is reset before message 5 is sent to the main message
        // handler, so that handler runs after the count is already zero.
        if (MsgHandler.mainHandler!=null){
            Message message = new Message();
            Constants.backgroundUnReadCount = 0;
            message.what = 5;
            MsgHandler.mainHandler.sendMessage(message);
        }

        initSienceStateLay();

        // The checklist scan and directory creation run before the title is worked out. makDir
        // recreates any missing account folders.
        updateChecklistState();
        makDir();
        tv_title.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.title_max_width));
        // JNIMsgProxy.flag is set to "MainActivity" here and in onCreate. initVariable sets it to
        // "MainActivity_info_req" just before the client info request.
        JNIMsgProxy.flag = "MainActivity";
        // The business new-item flag and count are reset to zero on each resume.
        businessHasnew = false;
        businessNewCount = 0;
        Constants.mContext = BusinessMainActivity.this;
        // An inactive session closes this screen. The same check runs again after super.onResume.
        if (!Constants.isActive) {
            BusinessMainActivity.this.finish();
        }
        isBusinessMainResume = true;
        initLogin();
        Log.i("lujingang", "onResume1 BusinessConstants.businessTitle="
                + BusinessConstants.businessTitle + " " + (tv_title != null));
        SharedPreferences shr = android.preference.PreferenceManager
                .getDefaultSharedPreferences(Constants.mContext);
        // The group name that message 21 cached under the account key in the default preferences
        // takes priority over the current BusinessConstants.businessTitle.
        String groupName = shr.getString("" + Constants.account, "");
        if (!groupName.equals("")) {
            BusinessConstants.businessTitle = groupName;
        }
        // With no usable title the emergency_str86 string is shown instead. Both branches hide and
        // stop the loading icon.
        if (tv_title != null && BusinessConstants.businessTitle != null
                && !BusinessConstants.businessTitle.equals("")) {
            Log.i("lujingang", "onResume2 BusinessConstants.businessTitle="
                    + BusinessConstants.businessTitle + " " + (tv_title != null));

            tv_title.setText(BusinessConstants.businessTitle);
            tv_title.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.title_max_width));
            iv_loading.setVisibility(View.GONE);
            iv_loading.clearAnimation();
        } else if (tv_title != null) {
            Log.i("lujingang", "onResume3 BusinessConstants.businessTitle="
                    + BusinessConstants.businessTitle + " " + (tv_title != null));

            tv_title.setText(R.string.emergency_str86);
            tv_title.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.title_max_width));
            iv_loading.setVisibility(View.GONE);
            iv_loading.clearAnimation();
        }
        Log.i("lujingang", "onResume3 BusinessConstants.businessTitle="
                + BusinessConstants.businessTitle + " " + (tv_title != null));
        // In offline mode the title is replaced again by one of two strings, chosen by whether
        // Android reports an available network. Only the network-available case shows the rotating
        // loading icon. initListView and messages 20, 25 and 32 repeat the same block.
        if (Constants.isOffline) {
            try {
                // If the lookup throws, netinfo keeps whatever an earlier lookup stored, which may
                // be null.
                conman = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                netinfo = conman.getActiveNetworkInfo();
            } catch (Exception e) {

            }
            if (netinfo == null || !netinfo.isAvailable()) {
                tv_title.setText(R.string.emergency_str386);
                tv_title.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.title_max_width));
                iv_loading.setVisibility(View.GONE);
                iv_loading.clearAnimation();
            } else {
                tv_title.setText(R.string.emergency_str385);
                tv_title.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.title_max_width));
                iv_loading.setVisibility(View.VISIBLE);

                // The rotation animation gets a linear interpolator, so the icon turns at an even
                // speed for its whole cycle.
                Animation operatingAnim = AnimationUtils.loadAnimation(this,
                        R.anim.round_anim);
                operatingAnim.setInterpolator(new LinearInterpolator());
                operatingAnim.setAnimationListener(new Animation.AnimationListener() {

                    @SuppressLint("NewApi")
                    public void onAnimationStart(Animation arg0) {

                    }

                    public void onAnimationRepeat(Animation arg0) {

                    }

                    // When the animation ends, the view is set back to no layer type.
                    @SuppressLint("NewApi")
                    public void onAnimationEnd(Animation arg0) {
                        try {
                            if (iv_loading != null) {
                                iv_loading.setLayerType(View.LAYER_TYPE_NONE,
                                        null);
                            }

                        } catch (Exception e) {
                        }

                    }
                });
                // Any animation already running on the icon is cleared before the new one starts.
                if (iv_loading != null) {
                    iv_loading.clearAnimation();
                    iv_loading.startAnimation(operatingAnim);
                }
            }

        }
        // Both posts are delayed by one second. Message 11 re-runs the checklist scan and redraws
        // the grid; message 16 goes to the background service's handler.
        if (BusinessMainActivity.handler != null) {
            BusinessMainActivity.handler.sendEmptyMessageDelayed(11, 1000);
        }
        if (BackGroundService.handler != null) {
            BackGroundService.handler.sendEmptyMessageDelayed(16, 1000);
        }
        isNeedStop = true;
        if (mainActivityAdapter != null) {
            mainActivityAdapter.notifyDataSetChanged();
        }
        super.onResume();
        MyLog.write("BusinessMainActivity", "onResume Constants.isActive="
                + Constants.isActive);
        if (!Constants.isActive) {
            BusinessMainActivity.this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        Intent sIntent = new Intent();
        sIntent.setClass(BusinessMainActivity.this,
                FlashLightService.class);
        // Stops the flashlight service only when the static flag says it is on, and clears the
        // flag first.
        if (isFlashLightOn) {
            isFlashLightOn = false;
            stopService(sIntent);
        }
        // Clears the shared context only if it still points here, so a newer instance that has
        // already replaced it keeps its value.
        if (Constants.mContext == this) {
            Constants.mContext = null;
        }
        // Interrupting makes the poller's sleep throw; its catch then returns, which ends the
        // thread.
        if (groupDetailsThread != null) {
            groupDetailsThread.interrupt();
        }
        super.onDestroy();
        MyLog.write("BusinessMainActivity", "onDestroy");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items 1, 2 and 3 each clear pushNotification, so the onStop that follows skips
        // pauseActivity. Other ids pass through unchanged.
        if (item.getItemId() == 1) {
            pushNotification = false;
        } else if (item.getItemId() == 2) {
            pushNotification = false;
        } else if (item.getItemId() == 3) {
            pushNotification = false;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyLog.write("BusinessMainActivity", "onCreate");
        // Set before the views are built, because initListView and the handler's dialogs read
        // Constants.mContext later on.
        Constants.mContext = BusinessMainActivity.this;

        isNeedStop = true;
        Log.i("lujingang", "mainactivity onCreate1");
        // Cleared here. initCreateActivityData, which runs 500 ms later from message 18, shows a
        // dialog only if the flag has become true by then.
        BusinessLoginActivity.isMegInfoTimeOut = false;
        isEnter = true;
        setContentView(R.layout.business_main);
        JNIMsgProxy.flag = "MainActivity";
        // Order matters: initView finds the views, initVariable creates the static handler and
        // checks GPS, and initListeners needs the grid that initView found.
        initView();
        initVariable();
        initListeners();
        // Deferred so that initCreateActivityData runs after onCreate returns. The handler is
        // non-null at this point because initVariable has just created it.
        if (BusinessMainActivity.handler != null) {
            BusinessMainActivity.handler.sendEmptyMessageDelayed(18, 500);
        }

        // When online, message 15 with result 1 recomputes the tier, rebuilds the grid and calls
        // delLogin, which sends the data requests.
        if (!Constants.isOffline) {
            if (BusinessMainActivity.handler != null) {
                Message message = new Message();
                message.what = 15;
                message.getData().putInt("result", 1);
                BusinessMainActivity.handler.sendMessage(message);
            }
        }
        // The roster school nodes start loading on their own thread and do not wait for the grid.
        initRosterSchoolData();
    }

    /**
     * Run from message 18. It saves the login identity, builds the grid and sets isSupportNum. In
     * the login case it also clears notice groups and starts the group requests, and it starts the
     * GPS service when that is enabled.
     */
    public void initCreateActivityData() {
        SharedPreferences shr = getSharedPreferences("xml" + Constants.account,
                Activity.MODE_PRIVATE);
        String oldUsername = shr.getString("name", "");
        String oldIp = shr.getString("ip", "");
        String oldShortNum = shr.getString("shortNum", "");
        // Writes only when the short number is non-zero and differs from the stored text, for
        // example stored "1002345" against current 1002346.
        if (!oldShortNum.equals("" + BusinessLoginActivity.shorNum)
                && BusinessLoginActivity.shorNum != 0) {
            SharedPreferences.Editor editor = shr.edit();
            editor.putString("name", Constants.account.trim());
            editor.putString("shortNum", "" + BusinessLoginActivity.shorNum);
            editor.commit();
        }
        initListView();

        try {
            // isSupportNum is true when the decimal short number starts with "100", as 1002345
            // does. A number with fewer than three digits makes substring throw; the catch
            // swallows it and the flag keeps its previous value.
            String shortNum = BusinessLoginActivity.shorNum + "";
            String stemp = shortNum.substring(0, 3);
            stemp = stemp + "";
            Log.i("lujingang", "isSupportNum=" + stemp);
            if (stemp.equals("100")) {
                BusinessMainActivity.isSupportNum = true;
            } else {
                BusinessMainActivity.isSupportNum = false;
            }
        } catch (Exception e) {

        }

        SharedPreferences shared = PreferenceManager
                .getDefaultSharedPreferences(this);
        startShowIpService = getIntent().getBooleanExtra("startShowIpSerice",
                false);

        // This block needs both non-emergency mode and the "startShowIpSerice" intent extra. It
        // clears the cached notice groups before requesting fresh ones.
        if (!BusinessMainActivity.isEmergency && startShowIpService) {
            try {
                NoticeGroupListDataBase noticeGroupListDataBase = new NoticeGroupListDataBase(this);
                noticeGroupListDataBase.deleteAll();
            } catch (Exception e) {

            }
            // Message 26 is sent to the background service only while VibrateService reports that
            // it is running.
            if (BackGroundService.handler != null
                    && VibrateService.isVibrateServiceRunning) {
                BackGroundService.handler.sendEmptyMessage(26);
            }
            if (BusinessLoginActivity.isMegInfoTimeOut) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setMessage(R.string.emergency_str168);
                builder.setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                            }
                        });
                builder.show();
            }
            // Setting isLogin here happens whether or not the contacts have finished reading.
            BusinessLoginActivity.isLogin = true;
            if (!JNIMsgProxy.isReadContact) {
                // Waits up to 30 seconds for the contacts to be read
                Thread thread = new Thread() {

                    @Override
                    public void run() {
                        for (int i = 0; i < 10; i++) {
                            try {
                                sleep(3000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            if (JNIMsgProxy.isReadContact) {
                                break;
                            }
                        }
                        super.run();
                    }

                };
                thread.start();
            }
            // Group list requests go out only when alerts are supported. getGroupDetails then
            // waits until the normal list fills.
            if (BusinessConfig.isSupportAlert) {
                JniConfig.jniUtil.internal_notice_group_list_req();
                Log.i("lujingang", "special_notice_group_list_req");
                JniConfig.jniUtil.special_notice_group_list_req();

            }
            getGroupDetails();
        }
        // The static guard makes getSelStudent run at most once per process, even across new
        // instances of this activity.
        if (!isGetSelected) {
            isGetSelected = true;
            getSelStudent();
        }
        if (!Constants.isOffline) {
            // The GPS service starts only when online, when the "gps" preference is 1 and when the
            // service is not already running. The foreground variant follows the same background
            // and API 26 rule as initLogin.
            boolean isGPS = shared.getInt("gps", 0) == 1 ? true : false;
            if (isGPS) {
                if (!GPSService.isGPSServiceRunning) {
                    if(CrashApplication.isApplicationRunningBackground() &&  Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                        Intent gpsServiceIntent = new Intent(this, com.zallania.jalsatec.service.GPSService.class);
                        gpsServiceIntent.putExtra("isStartForegroundService",true);
                        startForegroundService(gpsServiceIntent);
                    }else{
                        Intent gpsServiceIntent = new Intent(this, com.zallania.jalsatec.service.GPSService.class);
                        startService(gpsServiceIntent);
                    }
                }
            }
        }
    }

    /**
     * Starts one background thread that sends a detail request for each normal group once the
     * group list is non-empty. Any earlier poller is interrupted first, so at most one poller from
     * this activity keeps running.
     */
    public void getGroupDetails() {
        if (groupDetailsThread != null) {
            groupDetailsThread.interrupt();
        }
        Thread thread = new Thread() {
            @Override
            public void run() {
                // The thread polls every second until at least one normal group exists. With no
                // groups it keeps waiting until it is interrupted.
                while (BackGroundService.normalGroupList.size() <= 0) {
                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                        // An interrupt during the wait ends the thread at once, before any request
                        // is sent.
                        return;
                    }
                }
                // Requests are spaced one second apart, so three groups take about three seconds.
                // An exception for one group, such as a null entry, is swallowed and the loop goes
                // on.
                for (String key : BackGroundService.normalGroupList.keySet()) {
                    try {
                        NoticeReceiver noticeReceiver = BackGroundService.normalGroupList
                                .get(key);
                        JniConfig.jniUtil
                                .internal_notice_group_details_req(noticeReceiver.getId());
                    } catch (Exception e) {

                    }
                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                super.run();
            }
        };
        groupDetailsThread = thread;
        thread.start();
    }

    /**
     * Refreshes the title, then rebuilds itemList from the tier, roster permission and feature
     * flags, and installs a new adapter. Any exception is swallowed and leaves the previous
     * adapter in place.
     */
    public void initListView() {
        try {
            SharedPreferences shr = android.preference.PreferenceManager
                    .getDefaultSharedPreferences(Constants.mContext);
            // Same title resolution as onResume. It runs here too because messages 14, 15 and 26
            // can rebuild the grid without a resume.
            String groupName = shr.getString("" + Constants.account, "");
            if (!groupName.equals("")) {
                BusinessConstants.businessTitle = groupName;
            }
            if (tv_title != null && BusinessConstants.businessTitle != null
                    && !BusinessConstants.businessTitle.equals("")) {
                Log.i("lujingang", "onResume2 BusinessConstants.businessTitle="
                        + BusinessConstants.businessTitle + " "
                        + (tv_title != null));

                tv_title.setText(BusinessConstants.businessTitle);
                tv_title.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.title_max_width));
                iv_loading.setVisibility(View.GONE);
                iv_loading.clearAnimation();
            } else if (tv_title != null) {
                Log.i("lujingang", "onResume3 BusinessConstants.businessTitle="
                        + BusinessConstants.businessTitle + " "
                        + (tv_title != null));

                tv_title.setText(R.string.emergency_str86);
                tv_title.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.title_max_width));
                iv_loading.setVisibility(View.GONE);
                iv_loading.clearAnimation();
            }
            if (Constants.isOffline) {
                try {
                    conman = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    netinfo = conman.getActiveNetworkInfo();
                } catch (Exception e) {

                }
                if (netinfo == null || !netinfo.isAvailable()) {
                    tv_title.setText(R.string.emergency_str386);
                    tv_title.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.title_max_width));
                    iv_loading.setVisibility(View.GONE);
                    iv_loading.clearAnimation();
                } else {
                    tv_title.setText(R.string.emergency_str385);
                    tv_title.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.title_max_width));
                    iv_loading.setVisibility(View.VISIBLE);

                    Animation operatingAnim = AnimationUtils.loadAnimation(this,
                            R.anim.round_anim);
                    operatingAnim.setInterpolator(new LinearInterpolator());
                    operatingAnim.setAnimationListener(new Animation.AnimationListener() {

                        @SuppressLint("NewApi")
                        public void onAnimationStart(Animation arg0) {

                        }

                        public void onAnimationRepeat(Animation arg0) {

                        }

                        @SuppressLint("NewApi")
                        public void onAnimationEnd(Animation arg0) {
                            try {
                                if (iv_loading != null) {
                                    iv_loading.setLayerType(
                                            View.LAYER_TYPE_NONE, null);
                                }

                            } catch (Exception e) {
                            }

                        }
                    });
                    if (iv_loading != null) {
                        iv_loading.clearAnimation();
                        iv_loading.startAnimation(operatingAnim);
                    }
                }
            }
            // A fresh list is built each time, so the removals below never touch the list held by
            // the previous adapter.
            itemList = new ArrayList<String>();

            SharedPreferences shr1 = getSharedPreferences("xml"
                    + Constants.account, Activity.MODE_PRIVATE);
            // The role stored in the per-account "xml" preferences, or "-1" when absent. Message
            // 15 with result 200 writes "-1" back.
            BusinessConstants.role = shr1.getString("role", "-1");
            String tier = "";
            // The tier comes from the fourth digit of the short number: 0 or 2 gives tier 2,
            // anything else gives tier 1. For example, 1002345 gives "2" and tier 2, and 1001345
            // gives tier 1. A zero short number leaves tierType unchanged; fewer than four digits
            // makes substring throw, which the outer catch absorbs.
            if (BusinessLoginActivity.shorNum != 0) {
                tier = (BusinessLoginActivity.shorNum + "");
                tier = tier.substring(3, 4);
                if (tier.equals("0") || tier.equals("2")) {
                    BusinessLoginActivity.tierType = 2;
                } else {
                    BusinessLoginActivity.tierType = 1;
                }
            }

            Log.i("lujingang", "Main788 BusinessConstants.role="
                    + BusinessConstants.role + "BusinessLoginActivity.tierType="
                    + BusinessLoginActivity.tierType
                    + "BusinessLoginActivity.shorNum="
                    + BusinessLoginActivity.shorNum + "BusinessConstants.rosterPermission=" + BusinessConstants.rosterPermission);
            // Tier 1 uses the tire2 array and tiers 2 and 3 use the main array. Any other tierType
            // leaves the list empty apart from the removals below.
            if (BusinessLoginActivity.tierType == 1) {
                itemText = getResources().getStringArray(
                        R.array.main_activity_tire2_array);

                // Without roster permission the emergency_str26 label is left out. The comparison
                // uses the exact label text.
                if (BusinessConstants.rosterPermission == 0) {
                    for (int i = 0; i < itemText.length; i++) {
                        if (!itemText[i].equals(getString(R.string.emergency_str26))) {
                            itemList.add(itemText[i]);
                        }
                    }
                } else {
                    for (int i = 0; i < itemText.length; i++) {
                        itemList.add(itemText[i]);
                    }
                }


                // remove(Object) drops only the first equal label and does nothing when that label
                // is absent.
                if (!BusinessConfig.isSupportAlert) {
                    itemList.remove(getString(R.string.emergency_str23));
                }

            } else if (BusinessLoginActivity.tierType == 2
                    || BusinessLoginActivity.tierType == 3) {
                itemText = getResources()
                        .getStringArray(R.array.main_activity_array);

                if (BusinessConstants.rosterPermission == 0) {
                    for (int i = 0; i < itemText.length; i++) {
                        if (!itemText[i].equals(getString(R.string.emergency_str26))) {
                            itemList.add(itemText[i]);
                        }
                    }
                } else{
                    for (int i = 0; i < itemText.length; i++) {
                        itemList.add(itemText[i]);
                    }
                }

                if (!BusinessConfig.isSupportAlert) {
                    itemList.remove(getString(R.string.emergency_str23));
                }

            }
            // The notice item is removed for every tier when notices are not supported.
            if (!BusinessConfig.isSupportNotice) {
                itemList.remove(getString(R.string.BusinessMainActivity_str2));
            }
            MyLog.write("BusinessMainActivity",
                    "initListView tierType=" + BusinessLoginActivity.tierType);

            // The adapter gets the same list object that onItemClick indexes into.
            mainActivityAdapter = new MainActivityAdapter(this, itemList);

            if (gridView != null) {
                gridView.setAdapter(mainActivityAdapter);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Resets the torch flag, publishes this instance through the static context fields and creates
     * the message handler. It then requests client info when online, and prompts for location
     * settings when GPS use is on but the provider is off.
     */
    private void initVariable() {
        isFlashOn = false;
        Constants.mContext = BusinessMainActivity.this;
        Constants.mContext = BusinessMainActivity.this;
        context = this;
        try {
            conman = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            netinfo = conman.getActiveNetworkInfo();
        } catch (Exception e) {

        }

        // Handles every numbered message this screen accepts; codes with empty branches are
        // accepted and ignored. The handler is created on the thread running onCreate, so its
        // branches run on the main thread and may touch views and dialogs.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    // Contact bytes are decoded by PackageUtil and replace the whole contact
                    // table: every stored contact is deleted before the decoded ones are inserted.
                    byte[] listBytes = msg.getData().getByteArray("listBytes");
                    int num = msg.getData().getInt("num");
                    PackageUtil pu1 = new PackageUtil();
                    List<Contact> contacts = new ArrayList<Contact>();
                    contacts = pu1.getContactList(num, listBytes);
                    ContactService cs = new ContactService(
                            BusinessMainActivity.this);
                    cs.deleteAllContact();
                    for (int i = 0; i < contacts.size(); i++) {
                        cs.insertContact(contacts.get(i));
                    }
                } else if (msg.what == 2) {
                } else if (msg.what == 3) {
                } else if (msg.what == 4) {

                } else if (msg.what == 5) {

                } else if (msg.what == 6) {

                } else if (msg.what == 7) {
                    // turnLightOn sends message 7 when mCamera is still null after getCamera. The
                    // branch shows a one-button dialog with emergency_str69.
                    MyMessageDialog.Builder dialog_builder = new MyMessageDialog.Builder(
                            Constants.mContext);
                    dialog_builder.setCommentStr(R.string.emergency_str69);
                    dialog_builder.setNegtiveInVisiable(true);
                    dialog_builder.setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            });
                    dialog_builder.create().show();
                } else if (msg.what == 8) {
                    // turnLightOn sends message 8 when the camera gives no parameters, no flash
                    // modes or no torch mode.
                    MyMessageDialog.Builder dialog_builder = new MyMessageDialog.Builder(
                            Constants.mContext);
                    dialog_builder.setCommentStr(R.string.emergency_str70);
                    dialog_builder.setNegtiveInVisiable(true);
                    dialog_builder.setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            });
                    dialog_builder.create().show();
                } else if (msg.what == 9) {
                    // Any spinner still showing is dismissed first, so repeated 9 messages leave
                    // only one. Message 10, posted 500 ms after the torch attempt, closes it.
                    if (flashLightProgressDialog != null
                            && flashLightProgressDialog.isShowing()) {
                        flashLightProgressDialog.dismiss();
                    }
                    flashLightProgressDialog = new ProgressDialog(
                            BusinessMainActivity.this);
                    flashLightProgressDialog
                            .setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    flashLightProgressDialog
                            .setMessage(getString(R.string.emergency_str166));
                    flashLightProgressDialog.show();
                } else if (msg.what == 10) {
                    if (flashLightProgressDialog != null
                            && flashLightProgressDialog.isShowing()) {
                        flashLightProgressDialog.dismiss();
                    }
                } else if (msg.what == 11) {
                    try {
                        updateChecklistState();

                        if (mainActivityAdapter != null) {
                            Log.i("lujingang", "mainActivityAdapter.notifyDataSetChanged");
                            mainActivityAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                    }

                } else if (msg.what == 12) {
                    // Replaces the children of the role named in "role" with "list" in the flat
                    // checklist tree. An expanded role node is first collapsed, and its visible
                    // descendants are removed. An empty list removes the role node itself.
                    // DisastersActivity is then told with message 3.
                    Log.i("lujingang", "mainactivity handler12");
                    String item = msg.getData().getString("role");
                    List<TreeNode> list = (List<TreeNode>) msg.getData()
                            .getSerializable("list");

                    synchronized (checklistLock) {
                    for (int i = 0; i < ReadXML.checklistRoleTreeNodes
                            .size(); i++) {
                        if (ReadXML.checklistRoleTreeNodes.get(i)
                                .getTitle().trim().toLowerCase()
                                .equals(("" + item).trim().toLowerCase())) {
                            Log.i("lujingang",
                                    "add roleTreenode mainactivity handler12"
                                            + " list.size=" + list.size());
                            ReadXML.checklistRoleTreeNodes.get(i).getChildNodes().clear();
                            if (ReadXML.checklistRoleTreeNodes.get(i).isExpanded()) {
                                ReadXML.checklistRoleTreeNodes.get(i).setExpanded(false);
                                List<TreeNode> delTreeNodes = new ArrayList<TreeNode>();
                                // Descendants are the nodes after the role node with a deeper
                                // level. For example, with [A level 0 expanded, a1 level 1, a2
                                // level 2, B level 0] and A at i, a1 and a2 are removed and the
                                // scan stops at B.
                                for (int k = i + 1;k < ReadXML.checklistRoleTreeNodes.size(); k++) {
                                    if (ReadXML.checklistRoleTreeNodes.get(i).getLevel() < ReadXML.checklistRoleTreeNodes.get(k).getLevel()){
                                        ReadXML.checklistRoleTreeNodes.get(k)
                                                .setExpanded(false);
                                        delTreeNodes.add(ReadXML.checklistRoleTreeNodes.get(k));
                                    }else{
                                        break;
                                    }
                                }
                                // removeAll runs only after the scan, so the indices stay valid
                                // while looping.
                                ReadXML.checklistRoleTreeNodes.removeAll(delTreeNodes);
                            }


                            if (list.size() > 0) {
                                ReadXML.checklistRoleTreeNodes.get(i).addChilds(list);
                            } else {
                                try {
                                    Log.i("lujingang",
                                            "checklistrole remove="
                                                    + ReadXML.checklistRoleTreeNodes
                                                    .get(i).getTitle()
                                                    + " MainActivity role="
                                                    + item);
                                } catch (Exception e) {

                                }

                                // Removing by index here is fine because the loop breaks right
                                // after it.
                                ReadXML.checklistRoleTreeNodes.remove(i);
                            }
                            break;
                        }
                    }
                    }

                    if (DisastersActivity.handler != null) {
                        DisastersActivity.handler.sendEmptyMessage(3);
                    }

                } else if (msg.what == 13) {
                } else if (msg.what == 14) {
                    updateListView();
                } else if (msg.what == 15) {

                    // Same tier rule as initListView, recomputed before the grid is rebuilt.
                    if (BusinessLoginActivity.shorNum != 0) {
                        String tier = (BusinessLoginActivity.shorNum + "");
                        tier = tier.substring(3, 4);
                        if (tier.equals("0") || tier.equals("2")) {
                            BusinessLoginActivity.tierType = 2;
                        } else {
                            BusinessLoginActivity.tierType = 1;
                        }
                    }
                    updateListView();
                    Bundle b = msg.getData();
                    int result = b.getInt("result");
                    Log.i("lujingang", "auther res=" + (result) + " isemg="
                            + isEmergency);
                    // Result 1 leads to delLogin and the data requests, and result 200 wipes the
                    // cached account data. Any other value only rebuilds the grid.
                    if (result == 1) {
                        delLogin();
                    } else if (result == 200) {// delete data

                        SharedPreferences shared = Constants.mContext
                                .getSharedPreferences("xml"
                                                + Constants.account,
                                        Activity.MODE_PRIVATE);

                        String str1 = shared.getString("shortNum", "");
                        Editor editor = shared.edit();

                        // The role key is set to "-1", the same value initListView uses when the
                        // key is absent.
                        editor.putString("role", "-1");
                        editor.commit();
                        // The account's whole "new_notice_count" preference file is cleared, and
                        // then the notice, blob and notice group tables are emptied.
                        Editor editor1 = Constants.mContext
                                .getSharedPreferences(
                                        "new_notice_count"
                                                + Constants.account,
                                        Activity.MODE_PRIVATE).edit();
                        editor1.clear();
                        editor1.commit();
                        Log.i("lujingang", "delete 384");
                        new NoticeDataBase(Constants.mContext).deleteAll();
                        new BlobDataBase(Constants.mContext).deleteAll("");
                        new NoticeGroupListDataBase(Constants.mContext)
                                .deleteAll();
                        Toast.makeText(BusinessMainActivity.this,
                                R.string.emergency_str135, Toast.LENGTH_SHORT)
                                .show();

                        // Deletes the entries directly inside five folders: xml, xml/roster,
                        // xml/map, map and xml/permission. File.delete removes only files and
                        // empty folders, so subfolders of xml that still hold files survive the
                        // first pass, and later passes remove their files.
                        File parentFile = null;
                        parentFile = new File(Constants.getSDPath()
                                + "/JalsaTec/" + Constants.account
                                + "/organization/" + Constants.account
                                + "/xml");

                        // listFiles returns null when the folder is missing or unreadable, and
                        // that skips the pass.
                        File files[] = parentFile.listFiles();
                        List<String> pathList = new ArrayList<String>();
                        if (files != null) {
                            for (int i = 0; i < files.length; i++) {
                                pathList.add(files[i].getAbsolutePath());
                            }
                            for (int i = 0; i < pathList.size(); i++) {
                                File file = new File(pathList.get(i));
                                file.delete();
                            }
                        }
                        parentFile = new File(Constants.getSDPath()
                                + "/JalsaTec/" + Constants.account
                                + "/organization/" + Constants.account
                                + "/xml/roster");

                        files = parentFile.listFiles();
                        pathList = new ArrayList<String>();
                        if (files != null) {
                            for (int i = 0; i < files.length; i++) {
                                pathList.add(files[i].getAbsolutePath());
                            }
                            for (int i = 0; i < pathList.size(); i++) {
                                File file = new File(pathList.get(i));
                                file.delete();
                            }
                        }
                        parentFile = new File(Constants.getSDPath()
                                + "/JalsaTec/" + Constants.account
                                + "/organization/" + Constants.account
                                + "/xml/map");

                        files = parentFile.listFiles();
                        pathList = new ArrayList<String>();
                        if (files != null) {
                            for (int i = 0; i < files.length; i++) {
                                pathList.add(files[i].getAbsolutePath());
                            }
                            for (int i = 0; i < pathList.size(); i++) {
                                File file = new File(pathList.get(i));
                                file.delete();
                            }
                        }
                        parentFile = new File(Constants.getSDPath()
                                + "/JalsaTec/" + Constants.account
                                + "/organization/" + Constants.account
                                + "/map");

                        files = parentFile.listFiles();
                        pathList = new ArrayList<String>();
                        if (files != null) {
                            for (int i = 0; i < files.length; i++) {
                                pathList.add(files[i].getAbsolutePath());
                            }
                            for (int i = 0; i < pathList.size(); i++) {
                                File file = new File(pathList.get(i));
                                file.delete();
                            }
                        }
                        parentFile = new File(Constants.getSDPath()
                                + "/JalsaTec/" + Constants.account
                                + "/organization/" + Constants.account
                                + "/xml/permission");

                        files = parentFile.listFiles();
                        pathList = new ArrayList<String>();
                        if (files != null) {
                            for (int i = 0; i < files.length; i++) {
                                pathList.add(files[i].getAbsolutePath());
                            }
                            for (int i = 0; i < pathList.size(); i++) {
                                File file = new File(pathList.get(i));
                                file.delete();
                            }
                        }
                    }
                } else if (msg.what == 16) {
                    // Message 16 is forwarded as message 1 to the notice sending screen if that
                    // screen's handler exists.
                    if (InternalNoticeSendActivity.noticeHandler != null) {
                        InternalNoticeSendActivity.noticeHandler.sendEmptyMessage(1);
                    }
                } else if (msg.what == 17) {
                } else if (msg.what == 18) {
                    // Runs from the delayed message posted in onCreate.
                    initCreateActivityData();
                } else if (msg.what == 19) {

                } else if (msg.what == 20) {
                    // Messages 20 and 25 do the same work: they refresh the silence bar and, when
                    // offline, the network-dependent title.
                    initSienceStateLay();
                    if (Constants.isOffline) {
                        try {
                            conman = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                            netinfo = conman.getActiveNetworkInfo();
                        } catch (Exception e) {

                        }
                        if (netinfo == null || !netinfo.isAvailable()) {
                            tv_title.setText(R.string.emergency_str386);
                            tv_title.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.title_max_width));
                            iv_loading.setVisibility(View.GONE);
                            iv_loading.clearAnimation();
                        } else {
                            tv_title.setText(R.string.emergency_str385);
                            tv_title.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.title_max_width));
                            iv_loading.setVisibility(View.VISIBLE);

                            Animation operatingAnim = AnimationUtils.loadAnimation(
                                    BusinessMainActivity.this, R.anim.round_anim);
                            operatingAnim.setInterpolator(new LinearInterpolator());
                            operatingAnim
                                    .setAnimationListener(new Animation.AnimationListener() {

                                        @SuppressLint("NewApi")
                                        public void onAnimationStart(Animation arg0) {

                                        }

                                        public void onAnimationRepeat(Animation arg0) {

                                        }

                                        @SuppressLint("NewApi")
                                        public void onAnimationEnd(Animation arg0) {
                                            try {
                                                if (iv_loading != null) {
                                                    iv_loading
                                                            .setLayerType(
                                                                    View.LAYER_TYPE_NONE,
                                                                    null);
                                                }

                                            } catch (Exception e) {
                                            }

                                        }
                                    });
                            if (iv_loading != null) {
                                iv_loading.clearAnimation();
                                iv_loading.startAnimation(operatingAnim);
                            }
                        }

                    }
                } else if (msg.what == 21) {// getGroupNameFlag

                    // The group name is stored in the default preferences under the account key,
                    // where onResume and initListView read it back. It is shown at once only when
                    // online.
                    String groupName = msg.getData().getString("groupName");
                    if (Constants.mContext != null) {
                        SharedPreferences.Editor editor = PreferenceManager
                                .getDefaultSharedPreferences(Constants.mContext)
                                .edit();
                        editor.putString("" + Constants.account, groupName);
                        editor.commit();
                    }
                    if (!Constants.isOffline){
                        tv_title.setText(groupName);
                        tv_title.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.title_max_width));
                        iv_loading.setVisibility(View.GONE);
                        iv_loading.clearAnimation();
                    }
                } else if (msg.what == 22) {
                    // A new wait dialog and waiting thread are created only when none is showing,
                    // so repeated 22 messages do not stack.
                    if (progressDialog == null || !progressDialog.isShowing()) {
                        progressDialog = new ProgressDialog(BusinessMainActivity.this);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressDialog.setMessage(getString(R.string.emergency_str41));
                        progressDialog.setIndeterminate(true);
                        progressDialog.setCancelable(false);
                        progressDialog.setButton(
                                BusinessMainActivity.this.getString(R.string.cancle),
                                new AlertDialog.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                    }
                                });
                        progressDialog.show();
                        // Waits up to 20 seconds for the connection to come back
                        Thread thread = new Thread() {

                            @Override
                            public void run() {
                                // 40 checks of 500 ms each give the 20-second limit. The final
                                // check of Constants.isOffline chooses between message 24 (still
                                // offline) and message 23.
                                for (int i = 0; i < 40; i++) {
                                    if (Constants.isOffline) {
                                        try {
                                            sleep(500);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        break;
                                    }
                                }
                                if (BusinessMainActivity.handler != null) {
                                    if (Constants.isOffline) {
                                        BusinessMainActivity.handler.sendEmptyMessage(24);
                                    } else {
                                        BusinessMainActivity.handler.sendEmptyMessage(23);
                                    }
                                }
                                super.run();
                            }

                        };
                        thread.start();
                    }
                } else if (msg.what == 23) {
                } else if (msg.what == 24) {
                    // If the user cancelled the wait dialog, it is no longer showing, so no
                    // follow-up dialog appears.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        MyMessageDialog.Builder dialog_builder = new MyMessageDialog.Builder(BusinessMainActivity.this);
                        dialog_builder.setTitle(R.string.emergency_str245);
                        dialog_builder.setCommentStr(R.string.emergency_str387);
                        dialog_builder.setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                    }
                                });
                        dialog_builder.setNegtiveInVisiable(true);
                        dialog_builder.create().show();
                    }
                } else if (msg.what == 25) {
                    initSienceStateLay();
                    if (Constants.isOffline) {
                        try {
                            conman = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                            netinfo = conman.getActiveNetworkInfo();
                        } catch (Exception e) {

                        }
                        if (netinfo == null || !netinfo.isAvailable()) {
                            tv_title.setText(R.string.emergency_str386);
                            tv_title.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.title_max_width));
                            iv_loading.setVisibility(View.GONE);
                            iv_loading.clearAnimation();
                        } else {
                            tv_title.setText(R.string.emergency_str385);
                            tv_title.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.title_max_width));
                            iv_loading.setVisibility(View.VISIBLE);

                            Animation operatingAnim = AnimationUtils.loadAnimation(
                                    BusinessMainActivity.this, R.anim.round_anim);
                            operatingAnim.setInterpolator(new LinearInterpolator());
                            operatingAnim
                                    .setAnimationListener(new Animation.AnimationListener() {

                                        @SuppressLint("NewApi")
                                        public void onAnimationStart(Animation arg0) {

                                        }

                                        public void onAnimationRepeat(Animation arg0) {

                                        }

                                        @SuppressLint("NewApi")
                                        public void onAnimationEnd(Animation arg0) {
                                            try {
                                                if (iv_loading != null) {
                                                    iv_loading
                                                            .setLayerType(
                                                                    View.LAYER_TYPE_NONE,
                                                                    null);
                                                }

                                            } catch (Exception e) {
                                            }

                                        }
                                    });
                            if (iv_loading != null) {
                                iv_loading.clearAnimation();
                                iv_loading.startAnimation(operatingAnim);
                            }
                        }

                    }
                } else if (msg.what == 26) {
                    initListView();
                } else if (msg.what == 27) {
                } else if (msg.what == 28) {// go to internal notice
                    // Opens the internal notice screen for the given group only when a wait dialog
                    // was showing and the grid has the emergency_str188 item. The dialog is
                    // dismissed either way.
                    int id = msg.getData().getInt("groupId");
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        for (int i = 0; i < itemList.size(); i++) {
                            if (itemList.get(i).equals(
                                    getString(R.string.emergency_str188))) {
                                pushNotification = false;
                                isNeedStop = false;
                                Intent intent = new Intent();
                                intent.putExtra("groupId", id);
                                intent.setClass(BusinessMainActivity.this,
                                        InternalNoticeActiviy.class);
                                BusinessMainActivity.this.startActivity(intent);
                                break;
                            }
                        }
                    }
                } else if (msg.what == 29) {
                    // Message 29 repeats the online data requests without the login-time steps.
                    refreshDataReq();
                } else if(msg.what == 30){
                } else if(msg.what == 31){
                    initSienceStateLay();
                } else if (msg.what == 32) {

                    // Same title logic as onResume, without the cached group-name lookup.
                    if (tv_title != null && BusinessConstants.businessTitle != null
                            && !BusinessConstants.businessTitle.equals("")) {
                        Log.i("lujingang", "onResume2 BusinessConstants.businessTitle="
                                + BusinessConstants.businessTitle + " "
                                + (tv_title != null));

                        tv_title.setText(BusinessConstants.businessTitle);
                        tv_title.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.title_max_width));
                        iv_loading.setVisibility(View.GONE);
                        iv_loading.clearAnimation();
                    } else if (tv_title != null) {
                        Log.i("lujingang", "onResume3 BusinessConstants.businessTitle="
                                + BusinessConstants.businessTitle + " "
                                + (tv_title != null));

                        tv_title.setText(R.string.emergency_str86);
                        tv_title.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.title_max_width));
                        iv_loading.setVisibility(View.GONE);
                        iv_loading.clearAnimation();
                    }
                    Log.i("lujingang", "onResume3 BusinessConstants.businessTitle="
                            + BusinessConstants.businessTitle + " "
                            + (tv_title != null));
                    if (Constants.isOffline) {
                        try {
                            conman = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                            netinfo = conman.getActiveNetworkInfo();
                        } catch (Exception e) {

                        }
                        if (netinfo == null || !netinfo.isAvailable()) {
                            tv_title.setText(R.string.emergency_str386);
                            tv_title.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.title_max_width));
                            iv_loading.setVisibility(View.GONE);
                            iv_loading.clearAnimation();
                        } else {
                            tv_title.setText(R.string.emergency_str385);
                            tv_title.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.title_max_width));
                            iv_loading.setVisibility(View.VISIBLE);

                            Animation operatingAnim = AnimationUtils.loadAnimation(
                                    BusinessMainActivity.this, R.anim.round_anim);
                            operatingAnim.setInterpolator(new LinearInterpolator());
                            operatingAnim
                                    .setAnimationListener(new Animation.AnimationListener() {

                                        @SuppressLint("NewApi")
                                        public void onAnimationStart(Animation arg0) {

                                        }

                                        public void onAnimationRepeat(Animation arg0) {

                                        }

                                        @SuppressLint("NewApi")
                                        public void onAnimationEnd(Animation arg0) {
                                            try {
                                                if (iv_loading != null) {
                                                    iv_loading
                                                            .setLayerType(
                                                                    View.LAYER_TYPE_NONE,
                                                                    null);
                                                }

                                            } catch (Exception e) {
                                            }

                                        }
                                    });
                            if (iv_loading != null) {
                                iv_loading.clearAnimation();
                                iv_loading.startAnimation(operatingAnim);
                            }
                        }
                    }
                }
                super.handleMessage(msg);
            }
        };
        // The proxy flag is marked before native code is asked for client init info. Both happen
        // only when online.
        if (!Constants.isOffline) {
            JNIMsgProxy.flag = "MainActivity_info_req";
            JniConfig.jniUtil.client_init_info_req();
        }
        // The GPS prompt is built on every call but shown only when the "gps" preference is 1 and
        // isGPSEnable finds no gps provider. It cannot be dismissed with back, only with its
        // buttons; OK opens location settings with request code 1.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.emergency_str313);
        builder.setMessage(R.string.emergency_str314);
        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        Intent i = new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(i, 1);
                    }
                });

        builder.setNegativeButton(R.string.cancle,
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {

                    }
                });
        gpsDialog = builder.create();
        gpsDialog.setCancelable(false);
        SharedPreferences shared = PreferenceManager
                .getDefaultSharedPreferences(this);
        boolean isGPS = shared.getInt("gps", 0) == 1 ? true : false;
        if (isGPS) {
            if (!isGPSEnable(this)) {
                gpsDialog.show();
            }
        }
    }

    /**
     * If the stored short number differs from the current one, the current one is saved. Otherwise
     * the normal and special group lists are reloaded from the local databases into
     * BackGroundService's static fields. dataReq follows in both cases.
     */
    public void delLogin() {
        Log.i("lujingang", "au0");
        SharedPreferences shr = getSharedPreferences("xml" + Constants.account,
                Activity.MODE_PRIVATE);
        String oldUsername = shr.getString("name", "");
        String oldIp = shr.getString("ip", "");
        String oldShortNum = shr.getString("shortNum", "");
        MyLog.write("delLogin", "oldShortNum=" + oldShortNum
                + "BusinessLoginActivity.shorNum=" + BusinessLoginActivity.shorNum);
        // The comparison is textual: stored "1002345" equals 1002345, which takes the reload
        // branch.
        if (!oldShortNum.equals("" + BusinessLoginActivity.shorNum)) {
            SharedPreferences.Editor editor = shr.edit();
            editor.putString("name", Constants.account.trim());
            editor.putString("shortNum", "" + BusinessLoginActivity.shorNum);
            editor.commit();
        } else {
            Log.i("lujingang", "au1");
            BackGroundService.normalGroupList = new NoticeGroupListDataBase(
                    Constants.mContext).findAllNotice();
            BackGroundService.specialGroupList = new OrganizationSpecialNoticeListDB(
                    Constants.mContext).findAllNoticeGroup();
            Log.i("lujingang", "au3");

        }
        dataReq();
    }

    /**
     * A lighter repeat of dataReq, run by message 29. It works only online and skips the profile,
     * account option and group requests and the local contact read. It asks for the user directory
     * whatever the short number is.
     */
    public void refreshDataReq() {
        Log.i("lujingang", "dataReq1");
        makDir();
        // The personal-info response flag is set to true before any request goes out.
        BackGroundService.is_personal_info_get_res = true;
        if (!Constants.isOffline) {
            SharedPreferences shr = getSharedPreferences(
                    "xml" + Constants.account, Activity.MODE_PRIVATE);
            Editor editor1 = shr.edit();
            editor1.putLong("loginShortNum",
                    BusinessLoginActivity.shorNum);
            editor1.commit();
            Log.i("lujingang", "dataReq2");
            // Reset before the directory request, so anything waiting on isReadContact sees false
            // until the contacts are read again.
            JNIMsgProxy.isReadContact = false;
            // A timer task for user_dir_get_req is registered before the request is sent.
            MsgManager.startTimerTaskMsg(MsgUtil.user_dir_get_req);
            JniConfig.jniUtil.user_dir_get_req();
            String android = Build.BRAND;
            String os = Build.VERSION.RELEASE;
            SharedPreferences shared = getSharedPreferences(
                    "xml" + Constants.account, Activity.MODE_PRIVATE);
            String personal_model = Build.MODEL;
            // Each string is copied into a fixed, zero-filled buffer. Bytes beyond the size are
            // cut off and shorter values leave trailing zeros; a 7-byte model fills bytes 0 to 6
            // of 20. The sizes are 20 for model, brand and OS release, 128 for the checklist URL
            // and 24 for the xml version.
            byte[] b2 = new byte[20];
            if (personal_model.getBytes().length > 20) {
                System.arraycopy(personal_model.getBytes(), 0, b2, 0, 20);
            } else {
                System.arraycopy(personal_model.getBytes(), 0, b2, 0,
                        personal_model.getBytes().length);
            }
            Log.i("lujingang", "new_meg_info_get_req");
            String checkListUrl = shared.getString("checkListUrl",
                    "");
            Log.i("lujingang", "checkListUrl=" + checkListUrl);
            byte b5[] = new byte[128];
            if (checkListUrl.getBytes().length > 128) {
                System.arraycopy(checkListUrl.getBytes(), 0, b5, 0, 128);
            } else {
                System.arraycopy(checkListUrl.getBytes(), 0, b5, 0,
                        checkListUrl.getBytes().length);
            }
            byte b6[] = new byte[24];
            String xmlVersion = shared
                    .getString("xmlVersion", "");
            if (xmlVersion.getBytes().length > 24) {
                System.arraycopy(xmlVersion.getBytes(), 0, b6, 0, 24);
            } else {
                System.arraycopy(xmlVersion.getBytes(), 0, b6, 0,
                        xmlVersion.getBytes().length);
            }
            // isScopeRes is cleared before the scope request is sent.
            JNIMsgProxy.isScopeRes = false;
            JniConfig.jniUtil.admin_scope_ext_req(0, null);
            // A timer task for the info request is registered before the request itself is sent
            // below.
            MsgManager.startTimerTaskMsg(MsgUtil.new_meg_info_get_req);
            byte[] b3 = new byte[20];
            if (android != null) {
                if (android.getBytes().length > 20) {
                    System.arraycopy(android.getBytes(), 0, b3, 0, 20);
                } else {
                    System.arraycopy(android.getBytes(), 0, b3, 0,
                            android.getBytes().length);
                }
            }
            byte[] b4 = new byte[20];
            if (os != null) {
                if (os.getBytes().length > 20) {
                    System.arraycopy(os.getBytes(), 0, b4, 0, 20);
                } else {
                    System.arraycopy(os.getBytes(), 0, b4, 0,
                            os.getBytes().length);
                }
            }

            // Argument order: the brand buffer, then model, OS release, xml version and checklist
            // URL.
            JniConfig.jniUtil.new_meg_info_get_req(1,
                    Constants.versionCode, b3, b2, b4, b6, b5, 0, null);
            try {
                // The role comes from "roleGroup" in the business user info preferences, or is
                // empty when absent. Whichever of this and initListView runs last decides
                // BusinessConstants.role.
                SharedPreferences shared1 = getSharedPreferences("business_user_info" + Constants.account, Activity.MODE_PRIVATE);
                BusinessConstants.role = shared1.getString("roleGroup", "");
            } catch (Exception e) {

            }
            SharedPreferences shared2 = getSharedPreferences("jni" + Constants.account, Activity.MODE_PRIVATE);
            // JNIMsgProxy.rosterPermission comes from the "jni" preferences.
            // BusinessConstants.rosterPermission, which initListView checks, comes from
            // "setRosterPermission" in the default preferences. Both default to 0.
            JNIMsgProxy.rosterPermission = shared2.getInt("rosterPermission", 0);

            SharedPreferences shared3 = PreferenceManager
                    .getDefaultSharedPreferences(this);
            BusinessConstants.rosterPermission = shared3.getInt("setRosterPermission", 0);
        }

    }

    /**
     * Sends the full set of startup requests to native code and caches the role and roster
     * permissions. It also restarts the group-detail poller and reads the stored contact file on a
     * background thread. delLogin calls it.
     */
    public void dataReq() {
        // The profile request goes out first, even with a zero short number.
        JniConfig.jniUtil.profile_ext_req(0, null);
        Log.i("lujingang", "dataReq1");
        makDir();
        SharedPreferences shr = getSharedPreferences(
                "xml" + Constants.account, Activity.MODE_PRIVATE);
        Editor editor1 = shr.edit();
        editor1.putLong("loginShortNum",
                BusinessLoginActivity.shorNum);
        editor1.commit();
        Log.i("lujingang", "dataReq2");
        JNIMsgProxy.isReadContact = false;
        // The directory and account option requests need a positive short number.
        if (BusinessLoginActivity.shorNum > 0){
            MsgManager.startTimerTaskMsg(MsgUtil.user_dir_get_req);
            JniConfig.jniUtil.user_dir_get_req();
            JniConfig.jniUtil.account_option_req(0,null);
        }
        MyLog.write("BusinessMainActivity dataReq","account_option_req BusinessLoginActivity.shorNum="+BusinessLoginActivity.shorNum);
        String android = Build.BRAND;
        String os = Build.VERSION.RELEASE;
        SharedPreferences shared = getSharedPreferences(
                "xml" + Constants.account, Activity.MODE_PRIVATE);
        String personal_model = Build.MODEL;
        // Same fixed buffers and truncation as in refreshDataReq.
        byte[] b2 = new byte[20];
        if (personal_model.getBytes().length > 20) {
            System.arraycopy(personal_model.getBytes(), 0, b2, 0, 20);
        } else {
            System.arraycopy(personal_model.getBytes(), 0, b2, 0,
                    personal_model.getBytes().length);
        }
        Log.i("lujingang", "new_meg_info_get_req");
        String checkListUrl = shared.getString("checkListUrl",
                "");
        Log.i("lujingang", "checkListUrl=" + checkListUrl);
        byte b5[] = new byte[128];
        if (checkListUrl.getBytes().length > 128) {
            System.arraycopy(checkListUrl.getBytes(), 0, b5, 0, 128);
        } else {
            System.arraycopy(checkListUrl.getBytes(), 0, b5, 0,
                    checkListUrl.getBytes().length);
        }
        byte b6[] = new byte[24];
        String xmlVersion = shared
                .getString("xmlVersion", "");
        if (xmlVersion.getBytes().length > 24) {
            System.arraycopy(xmlVersion.getBytes(), 0, b6, 0, 24);
        } else {
            System.arraycopy(xmlVersion.getBytes(), 0, b6, 0,
                    xmlVersion.getBytes().length);
        }
        JNIMsgProxy.isScopeRes = false;
        JniConfig.jniUtil.admin_scope_ext_req(0, null);
        MsgManager.startTimerTaskMsg(MsgUtil.new_meg_info_get_req);
        byte[] b3 = new byte[20];
        if (android != null) {
            if (android.getBytes().length > 20) {
                System.arraycopy(android.getBytes(), 0, b3, 0, 20);
            } else {
                System.arraycopy(android.getBytes(), 0, b3, 0,
                        android.getBytes().length);
            }
        }
        byte[] b4 = new byte[20];
        if (os != null) {
            if (os.getBytes().length > 20) {
                System.arraycopy(os.getBytes(), 0, b4, 0, 20);
            } else {
                System.arraycopy(os.getBytes(), 0, b4, 0,
                        os.getBytes().length);
            }
        }

        // Same argument order as in refreshDataReq.
        JniConfig.jniUtil.new_meg_info_get_req(1,
                Constants.versionCode, b3, b2, b4, b6, b5, 0, null);
        if (BusinessConfig.isSupportAlert) {
            JniConfig.jniUtil.internal_notice_group_list_req();
            Log.i("lujingang", "special_notice_group_list_req");
            JniConfig.jniUtil.special_notice_group_list_req();

        }
        // This replaces any earlier waiting thread each time dataReq runs.
        getGroupDetails();


        try {
            SharedPreferences shared1 = getSharedPreferences("business_user_info" + Constants.account, Activity.MODE_PRIVATE);
            BusinessConstants.role = shared1.getString("roleGroup", "");
        } catch (Exception e) {

        }
        SharedPreferences shared2 = getSharedPreferences("jni" + Constants.account, Activity.MODE_PRIVATE);
        JNIMsgProxy.rosterPermission = shared2.getInt("rosterPermission", 0);

        SharedPreferences shared3 = PreferenceManager
                .getDefaultSharedPreferences(this);
        BusinessConstants.rosterPermission = shared3.getInt("setRosterPermission", 0);

        Log.i("lujingang", "dataReq4");
        // contact2.xml is parsed off the UI thread, and only if it exists; otherwise nothing is
        // read here.
        Thread thread = new Thread() {

            @Override
            public void run() {
                Log.i("lujingang", "dataReq5");
                File myContact = new File(Constants.getSDPath()
                        + "/JalsaTec/" + Constants.account
                        + "/organization/" + Constants.account
                        + "/xml/contact2.xml");
                if (myContact.exists()) {
                    ReadContactXmlByPull readContactXmlByPull = new ReadContactXmlByPull();
                    readContactXmlByPull.readLocalContact(myContact, 1,0);
                }
                super.run();
            }

        };
        thread.start();

    }

    /**
     * Creates the log folder and the per-account organization folders that other screens write
     * into; mkdirs also creates missing parents. Errors are swallowed, so a bad storage path does
     * not stop the caller.
     */
    public void makDir() {
        try {
            Log.i("lujingang", "makDir1");
            File new_File = null;
            new_File = new File(Constants.getSDPath() + "/JalsaTec/log/");
            Log.i("lujingang", "makDir2");
            File xmlFile = new File(Constants.getSDPath() + "/JalsaTec/"
                    + Constants.account + "/organization/" + Constants.account
                    + "/xml/roster");
            File mapFile = new File(Constants.getSDPath() + "/JalsaTec/"
                    + Constants.account + "/organization/" + Constants.account
                    + "/map/");
            File mapFile_map = new File(Constants.getSDPath() + "/JalsaTec/"
                    + Constants.account + "/organization/" + Constants.account
                    + "/xml/map");
            File noticeFile = new File(Constants.getSDPath() + "/JalsaTec/"
                    + Constants.account + "/organization/" + Constants.account
                    + "/notice/record/");
            File noticeFile_download = new File(Constants.getSDPath()
                    + "/JalsaTec/" + Constants.account + "/organization/"
                    + Constants.account + "/notice/download/");
            File dir = new File(Constants.getSDPath() + "/JalsaTec/"
                    + Constants.account + "/organization/" + Constants.account
                    + "/xml/absence/");
            File dir2 = new File(Constants.getSDPath() + "/JalsaTec/"
                    + Constants.account + "/organization/" + Constants.account
                    + "/sponsor_image/");
            File groupDir = new File(Constants.getSDPath() + "/JalsaTec/"
                    + Constants.account + "/organization/" + Constants.account
                    + "/xml/group_members/");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            if (!dir2.exists()) {
                dir2.mkdirs();
            }
            if (!groupDir.exists()) {
                groupDir.mkdirs();
            }
            if (!new_File.exists()) {
                new_File.mkdirs();
            }
            if (!xmlFile.exists()) {
                xmlFile.mkdirs();
            }
            if (!mapFile.exists()) {
                mapFile.mkdirs();
            }
            if (!mapFile_map.exists()) {
                mapFile_map.mkdirs();
            }
            if (!noticeFile.exists()) {
                noticeFile.mkdirs();
            }
            if (!noticeFile_download.exists()) {
                noticeFile_download.mkdirs();
            }
            // Drops the offline log once it grows past 200 KB
            File client_log = new File(Constants.getSDPath() + "/JalsaTec/log/"
                    + "offline_log.txt");
            if (client_log.exists()) {
                // Integer division rounds down: 205,000 bytes counts as 200 KB and is kept, while
                // 206,848 bytes counts as 202 KB and is deleted.
                long fileSizeKB = client_log.length() / 1024;
                if (fileSizeKB > 200) {
                    client_log.delete();
                }
            }
        } catch (Exception e) {
        }
    }

    public void initView() {
        tv_title = (TextView) findViewById(R.id.tv_common_title);
        lay_since_state = (LinearLayout) findViewById(R.id.lay_since_state);
        iv_loading = (ImageView) findViewById(R.id.iv_loading);
        gridView = (GridView) findViewById(R.id.gridview);
        surfaceView = (SurfaceView) findViewById(R.id.surfaceview);
        iv_back = (ImageView) findViewById(R.id.back_btn);
        iv_back.setVisibility(View.GONE);
        // startPreview hands this holder to the camera as its preview display. The callbacks do
        // nothing.
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format,
                                       int width, int height) {
            }
        });
        // SURFACE_TYPE_PUSH_BUFFERS is ignored on Android 3.0 and later, where it is set
        // automatically.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * Routes a tap by the text of the tapped label, not by position, so the resource strings have
     * to match the labels that initListView builds. Some comparisons trim both sides and some do
     * not.
     */
    private void initListeners() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int arg2, long arg3) {
                MyLog.write("gridView","setOnItemClickListener arg2="+arg2);
                try {
                    MyLog.write("gridView",
                            "setOnItemClickListener itemname="
                                    + itemList.get(arg2).toString() + "flashstr=" + getString(R.string.FlashLight).trim());
                } catch (Exception e) {
                }
                // Screen launches set pushNotification false first, so leaving for another screen
                // here skips pauseActivity in onStop.
                if (itemList.get(arg2).toString()
                        .equals(getString(R.string.disasters))) {
                    isNeedStop = false;
                    pushNotification = false;
                    Intent intent = new Intent();
                    intent.setClass(BusinessMainActivity.this,
                            DisastersActivity.class);
                    intent.putExtra("emergency", isEmergency);
                    startActivity(intent);
                } else if(itemList.get(arg2).toString().equals(getString(R.string.emergency_contacts))){
                    pushNotification = false;
                    Intent intent = new Intent();
                    intent.setClass(BusinessMainActivity.this,
                            EmergencyContactsActivity.class);
                    intent.putExtra("emergency", isEmergency);
                    startActivity(intent);
                }else if (itemList.get(arg2).toString().trim()
                        .equals(getString(R.string.evacuation_str3).trim())) {
                    isNeedStop = false;
                    pushNotification = false;
                    Intent intent = new Intent();
                    intent.setClass(BusinessMainActivity.this,
                            EvacutionActivity.class);
                    intent.putExtra("emergency", isEmergency);
                    startActivity(intent);

                } else if (itemList.get(arg2).toString().trim()
                        .equals(getString(R.string.FlashLight).trim())) {
                    // The torch is toggled on a new thread that synchronizes on the class, so two
                    // quick taps run one after the other instead of both working on mCamera at
                    // once.
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            synchronized (BusinessMainActivity.class) {
                            if (!isFlashOn) {

                                // Message 9 shows the spinner. The delayed message 10 closes it
                                // half a second after the attempt, whether or not the torch came
                                // on.
                                if (handler != null) {
                                    handler.sendEmptyMessage(9);
                                }
                                try {
                                    getCamera();
                                    startPreview();
                                    turnLightOn();
                                } catch (Exception e) {

                                }
                                if (handler != null) {
                                    handler.sendEmptyMessageDelayed(10, 500);
                                }
                            } else {
                                // Switching off sets the flash mode off, then stops the preview
                                // and releases the camera, so the next tap reopens it.
                                try {
                                    turnLightOff();
                                } catch (Exception e) {

                                }

                                try {
                                    if (mCamera != null) {
                                        mCamera.setPreviewCallback(null);
                                        mCamera.stopPreview();
                                        mCamera.release();
                                        mCamera = null;
                                    }
                                } catch (Exception e) {

                                }
                            }
                            }
                            super.run();
                        }
                    };
                    thread.start();

                } else if (itemList.get(arg2).toString().trim()
                        .equals(getString(R.string.siren).trim())) {
                    Intent sIntent = new Intent();
                    sIntent.setClass(BusinessMainActivity.this,
                            com.zallania.android.mobile_emergency.app.activity.sensir.Sensir.class);
                    // Turning the siren off also stops VibrateService when it reports running.
                    // Turning it on starts only the Sensir service.
                    if (BusinessMainActivity.isSirenOn) {
                        if (VibrateService.isVibrateServiceRunning) {
                            stopService(new Intent(BusinessMainActivity.this,
                                    VibrateService.class));
                        }
                        isSirenOn = false;
                        stopService(sIntent);

                    } else {
                        isSirenOn = true;
                        startService(sIntent);

                    }
                } else if (itemList.get(arg2).toString().trim()
                        .equals(getString(R.string.emergency_str23).trim())) {
                    isNeedStop = false;
                    Intent intent = new Intent();
                    intent.setClass(BusinessMainActivity.this,
                            ReportEmergencyActivity.class);
                    // The report screen is told, through "isMainActivityStart", that it was opened
                    // from here.
                    intent.putExtra("isMainActivityStart", true);
                    startActivity(intent);
                    pushNotification = false;
                } else if (itemList.get(arg2).toString().trim()
                        .equals(getString(R.string.emergency_str26).trim())) {
                    isNeedStop = false;
                    Intent intent = new Intent();
                    intent.putExtra("emergency", isEmergency);
                    intent.setClass(BusinessMainActivity.this,
                            PeriodActivity.class);
                    startActivity(intent);
                    pushNotification = false;
                } else if (itemList.get(arg2).toString().trim()
                        .equals(getString(R.string.Settings).trim())) {
                    isNeedStop = false;
                    Intent intent = new Intent();
                    intent.putExtra("emergency", isEmergency);
                    intent.setClass(BusinessMainActivity.this,
                            MySettingActivity.class);
                    startActivity(intent);
                    pushNotification = false;
                } else if (itemList.get(arg2).toString()
                        .equals(getString(R.string.emergency_str174))) {
                    isNeedStop = false;
                    pushNotification = false;
                    Intent intent = new Intent();
                    intent.setClass(BusinessMainActivity.this,
                            ChangeEmergencyPwdActivity.class);
                    startActivity(intent);
                } else if (itemList.get(arg2).toString()
                        .equals(getString(R.string.emergency_str188))) {
                    isNeedStop = false;
                    pushNotification = false;
                    Intent intent = new Intent();
                    intent.setClass(BusinessMainActivity.this,
                            InternalNoticeActiviy.class);
                    startActivity(intent);
                } else if (itemList.get(arg2).toString()
                        .equals(getString(R.string.Password))) {
                    isNeedStop = false;
                    pushNotification = false;
                    Intent intent = new Intent();
                    intent.setClass(BusinessMainActivity.this,
                            PasswordChangeActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onStop() {
        // Skipped when a navigation or menu item cleared the flag. The reset below makes the next
        // stop call pauseActivity unless it is cleared again.
        if (pushNotification) {
            BusinessLoginActivity.pauseActivity(this);
        }
        pushNotification = true;
        super.onStop();
        MyLog.write("BusinessMainActivity", "onStop");
    }

    @Override
    protected void onRestart() {
        isNeedStop = true;
        // Points the shared context back here, then cancels every notification posted through
        // BusinessLoginActivity's manager.
        Constants.mContext = BusinessMainActivity.this;
        if (BusinessLoginActivity.notificationManager != null) {
            BusinessLoginActivity.notificationManager.cancelAll();
        }
        super.onRestart();
    }

    /**
     * Opens a camera only when none is held: the default camera when BusinessConfig.SDK_TYPE is 1,
     * otherwise the id in BusinessConfig.BackCameraId. A failed open leaves mCamera null, and
     * turnLightOn reports that with message 7.
     */
    private void getCamera() {
        if (mCamera == null) {
            if (BusinessConfig.SDK_TYPE == 1) {
                try {
                    mCamera = Camera.open();
                } catch (RuntimeException e) {
                }
            } else {
                try {
                    mCamera = Camera.open(BusinessConfig.BackCameraId);
                } catch (RuntimeException e) {
                }
            }
        }

    }

    /**
     * Sets torch mode on the held camera. isFlashOn is set true first and reset on each failure,
     * and every failure after the camera exists releases it and posts message 8. If the camera is
     * already in torch mode, nothing changes.
     */
    private void turnLightOn() {
        isFlashOn = true;
        if (mCamera == null) {
            if (handler != null) {
                handler.sendEmptyMessage(7);
            }
            isFlashOn = false;
            return;
        }
        Parameters parameters = null;
        try {
            parameters = mCamera.getParameters();
        } catch (Exception e) {
        }
        if (parameters == null) {
            try {
                if (mCamera != null) {
                    mCamera.setPreviewCallback(null);
                    mCamera.stopPreview();
                    mCamera.release();
                    mCamera = null;
                }
                isFlashOn = false;
            } catch (Exception e) {
            }
            if (handler != null) {
                handler.sendEmptyMessage(8);
            }
            return;
        }
        List<String> flashModes = parameters.getSupportedFlashModes();
        // Check if camera flash exists
        if (flashModes == null) {
            try {
                if (mCamera != null) {
                    mCamera.setPreviewCallback(null);
                    mCamera.stopPreview();
                    mCamera.release();
                    mCamera = null;
                }
                isFlashOn = false;
            } catch (Exception e) {
            }
            if (handler != null) {
                handler.sendEmptyMessage(8);
            }
            return;
        }
        // Torch mode is set only when it is not already active. A camera without torch support is
        // released and message 8 is posted.
        String flashMode = parameters.getFlashMode();
        if (!Parameters.FLASH_MODE_TORCH.equals(flashMode)) {

            List<String> modes = parameters.getSupportedFlashModes();
            if (modes.contains(Parameters.FLASH_MODE_TORCH)) {
                parameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
                mCamera.setParameters(parameters);
            } else {

                try {
                    if (mCamera != null) {
                        mCamera.setPreviewCallback(null);
                        mCamera.stopPreview();
                        mCamera.release();
                        mCamera = null;
                    }
                    isFlashOn = false;
                } catch (Exception e) {
                }
                if (handler != null) {
                    handler.sendEmptyMessage(8);
                }
            }
        }

    }

    /**
     * Clears isFlashOn first, then sets the flash mode to off when the camera supports that and is
     * not already off. Releasing the camera is left to the caller.
     */
    private void turnLightOff() {
        isFlashOn = false;
        if (mCamera == null) {
            return;
        }
        Parameters parameters = mCamera.getParameters();
        if (parameters == null) {
            return;
        }
        List<String> flashModes = parameters.getSupportedFlashModes();
        String flashMode = parameters.getFlashMode();
        // Check if camera flash exists
        if (flashModes == null) {
            return;
        }
        if (!Parameters.FLASH_MODE_OFF.equals(flashMode)) {
            // Turn off the flash
            if (flashModes.contains(Parameters.FLASH_MODE_OFF)) {
                parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
                mCamera.setParameters(parameters);
            }
        }

    }

    /**
     * Binds the preview to the surface found in initView and starts it. Failures are swallowed,
     * and turnLightOn runs next regardless.
     */
    private void startPreview() {
        if (mCamera != null) {
            try {
                mCamera.setPreviewDisplay(surfaceHolder);
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                mCamera.startPreview();
            } catch (Exception e) {
            }

        }
    }

    /**
     * Packs a 208-byte block: a type of 1 and the version code, then brand, model and OS release
     * in 20-byte zero-padded fields, then 140 zero bytes.
     */
    public byte[] getMegData() {
        // Only the first 4 bytes of each int2byte result are copied into the block.
        byte[] typeBytes = ByteUtil.int2byte(1);
        byte[] versionBytes = ByteUtil.int2byte(Constants.versionCode);
        String personal_brand = Build.BRAND;
        byte[] b1 = new byte[20];
        if (personal_brand.getBytes().length > 20) {
            System.arraycopy(personal_brand.getBytes(), 0, b1, 0, 20);
        } else {
            System.arraycopy(personal_brand.getBytes(), 0, b1, 0,
                    personal_brand.getBytes().length);
        }
        String personal_model = Build.MODEL;
        byte[] b2 = new byte[20];
        if (personal_model.getBytes().length > 20) {
            System.arraycopy(personal_model.getBytes(), 0, b2, 0, 20);
        } else {
            System.arraycopy(personal_model.getBytes(), 0, b2, 0,
                    personal_model.getBytes().length);
        }
        String personal_os_version = Build.VERSION.RELEASE;
        byte[] b3 = new byte[20];
        if (personal_os_version.getBytes().length > 20) {
            System.arraycopy(personal_os_version.getBytes(), 0, b3, 0, 20);
        } else {
            System.arraycopy(personal_os_version.getBytes(), 0, b3, 0,
                    personal_os_version.getBytes().length);
        }

        new XmlDataBaseService(this);
        byte b4[] = new byte[140];

        // Layout: type(4) + version(4) + brand(20) + model(20) + os version(20) + 140 reserved bytes
        byte[] b = new byte[4 * 2 + 20 * 3 + b4.length];
        // Offsets follow that layout: 0, 4, 8, 28, 48 and 68, and 68 + 140 = 208.
        System.arraycopy(typeBytes, 0, b, 0, 4);
        System.arraycopy(versionBytes, 0, b, 4, 4);
        System.arraycopy(b1, 0, b, 4 * 2, 20);
        System.arraycopy(b2, 0, b, 4 * 2 + 20, 20);
        System.arraycopy(b3, 0, b, 4 * 2 + 2 * 20, 20);
        System.arraycopy(b4, 0, b, 4 * 2 + 3 * 20, b4.length);
        return b;
    }

    /**
     * Reads the allowed-location-providers setting and checks it for the text "gps". A null
     * setting counts as disabled.
     */
    public static boolean isGPSEnable(Context context) {
        String str = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        Log.i("GPS", "" + str);
        if (str != null) {
            return str.contains("gps");
        } else {
            return false;
        }
    }

    /**
     * Deletes depth-first, children before the folder, so each folder is empty when its own delete
     * runs. A missing path returns at once, and a plain file is deleted directly.
     */
    public static void deleteAllFilesOfDir(File path) {
        if (!path.exists())
            return;
        if (path.isFile()) {
            path.delete();
            return;
        }
        File[] files = path.listFiles();
        for (int i = 0; i < files.length; i++) {
            deleteAllFilesOfDir(files[i]);
        }
        path.delete();
    }

    /**
     * Loads every school node from the roster database on a new thread. It holds the singleton's
     * monitor, so other code that locks the same instance waits until the load finishes.
     */
    public void initRosterSchoolData() {
        Thread mThread = new Thread() {

            @Override
            public void run() {
                ReadRosterDBData readRosterDBData = ReadRosterDBData.getInstance();
                synchronized (readRosterDBData){
                    readRosterDBData.readAllSchoolNodes();
                }
                super.run();
            }

        };
        mThread.start();
    }

    public void getSelStudent() {
    }
}
