package com.zallania.jalsatec.activity.main;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.activity.MySettingActivity;
import com.zallania.android.mobile_emergency.app.activity.base.BaseTabActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.DisastersActivity;
import com.zallania.android.mobile_emergency.app.activity.report_emergency.ReportEmergencyActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.catchexception.CrashApplication;
import com.zallania.android.mobile_emergency.app.db.ApplyDao;
import com.zallania.android.mobile_emergency.app.db.GroupDao;
import com.zallania.android.mobile_emergency.app.db.MessageDao;
import com.zallania.android.mobile_emergency.app.db.NoticeGroupDetailsDB;
import com.zallania.android.mobile_emergency.app.entity.Emergency;
import com.zallania.android.mobile_emergency.app.service.ReceiverEmergencyService;
import com.zallania.jalsatec.activity.myaccount.MyAccountActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.checkin.entity.CheckInMessageEntity;
import com.zallania.jalsatec.dialog.MyAlertDialog;
import com.zallania.jalsatec.dialog.MyCheckInCloseDialog;
import com.zallania.jalsatec.dialog.MyCheckInDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.dialog.MyOrganizationAlertDialog2;
import com.zallania.jalsatec.dialog.MyPanicDialog;
import com.zallania.jalsatec.dialog.MyTermPrivacyDialog;
import com.zallania.jalsatec.entity.AlertEntity;
import com.zallania.jalsatec.entity.FastAlertEntity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.JoinApplyEntity;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.entity.Panic;
import com.zallania.jalsatec.entity.TipTypeEntity;
import com.zallania.jalsatec.entity.UserEntity;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.handler.task.MsgManager;
import com.zallania.jalsatec.handler.task.MsgUtil;
import com.zallania.jalsatec.interfaces.HttpDataResListener;
import com.zallania.jalsatec.safe2speakup_fcm.FcmPush;
import com.zallania.jalsatec.service.AlertSoundService;
import com.zallania.jalsatec.service.BackGroundService;
import com.zallania.jalsatec.service.GPSService;
import com.zallania.jalsatec.service.LoginServiceInThread;
import com.zallania.jalsatec.service.MessageSoundService;
import com.zallania.jalsatec.service.PanicAoundService;
import com.zallania.jalsatec.service.PlayReleaseSoundService;
import com.zallania.jalsatec.service.VibrateService;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.jalsatec.utils.HttpAPIUtils;
import com.zallania.log.MyLog;
import com.zallania.sipjni.JniConfig;
import com.zallania.support.GroupDetailsThread;
import com.zallania.support.JNIMsgProxy;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The main screen after sign-in: a tab host over the messages, fast-alert, organisation, iPass and
 * Me screens. Its static handler takes the codes the rest of the app posts: it shows and re-shows
 * the queued alert, panic, released, organisation-emergency and check-in dialogs, starts and stops
 * the alert and panic sounds, refreshes the tab screens and badges, and acts on the session codes.
 * The shared group, alert and panic state lives in its static fields.
 */
public class MainActivity extends BaseTabActivity {

    public static Handler handler;

    // Group state. Keys are the group id as text.
    public static Map<String, GroupEntity> groups = new ConcurrentHashMap<String, GroupEntity>();
    public static Map<String, MessageEntity> lastMessageMap = new ConcurrentHashMap<String, MessageEntity>();
    public static Map<String, MessageEntity> lastGroupMesageEntity = new ConcurrentHashMap<String, MessageEntity>();
    public static Map<String, ConcurrentHashMap<String, AlertEntity>> ongoingAlertMaps = new ConcurrentHashMap<String, ConcurrentHashMap<String, AlertEntity>>();
    public static Map<String, ConcurrentHashMap<String, Panic>> panicMaps = new ConcurrentHashMap<String, ConcurrentHashMap<String, Panic>>();
    public static Map<String, ConcurrentHashMap<String, Panic>> oldPanicMaps = new ConcurrentHashMap<String, ConcurrentHashMap<String, Panic>>();
    public static Map<String, CheckInMessageEntity> ongoingCheckIn = new ConcurrentHashMap<String, CheckInMessageEntity>();
    public static Map<String, String> ongoingReunification = new ConcurrentHashMap<String, String>();
    public static Map<String, String> groupTipState = new ConcurrentHashMap<String, String>();
    public static Map<String, String> revedMessgeIDs = new ConcurrentHashMap<String, String>();
    public static Map<String, String> vipGroupMap = new ConcurrentHashMap<String, String>();
    public static Map<String, String> vipCodeGroupMap = new ConcurrentHashMap<String, String>();
    public static Map<String, String> groupDetailsTimestampMap = new ConcurrentHashMap<String, String>();
    public static Map<String, byte[]> groupDetailsMap = new HashMap<String, byte[]>();
    public static Map<String, GroupEntity> groupVIPDetalis = new HashMap<String, GroupEntity>();
    public static Map<String, List<String>> tipMap = new HashMap<String, List<String>>();
    public static Map<String, String> operateGroupMap = new HashMap<String, String>();
    public static Map<String, GroupEntity> groupsDeatils = new HashMap<String, GroupEntity>();
    // Alert and panic ids whose sound the user has dismissed; the sound services stop on them.
    public static Map<String, String> removedMessageSoundIDs = new ConcurrentHashMap<String, String>();

    // Dialog queues. The last entry is the one on screen.
    public static List<AlertEntity> alertDialogEntities = new ArrayList<AlertEntity>();
    public static List<AlertEntity> alertReleasedDialogEntities = new ArrayList<AlertEntity>();
    public static List<Panic> panicDialogEntities = new ArrayList<Panic>();
    public static List<Panic> panicReleasedDialogEntities = new ArrayList<Panic>();
    public static List<MessageEntity> checkInDialogMessages = new ArrayList<MessageEntity>();
    public static List<MessageEntity> checkInCloseDialogMessages = new ArrayList<MessageEntity>();
    public static List<Emergency> revEmergencyList = new ArrayList<Emergency>();

    public static MyAlertDialog alertDialog;
    public static MyAlertDialog.Builder alertDialogBuilder;
    public static MyAlertDialog releasedAlertDialog;
    public static MyAlertDialog.Builder releasedAlertDialogBuilder;
    public static MyPanicDialog panicDialog;
    public static MyPanicDialog.Builder panicDialogBuilder;
    public static MyPanicDialog releasedPanicDialog;
    public static MyPanicDialog.Builder releasedPanicDialogBuilder;
    public static MyCheckInDialog checkInDialog;
    public static MyCheckInDialog.Builder checkInDialogBuilder;
    public static MyCheckInCloseDialog myCheckInCloseDialog;
    public static MyCheckInCloseDialog.Builder myCheckInCloseDialogBuilder;
    public static MyOrganizationAlertDialog2 organizationAlertDialog;
    public static MyOrganizationAlertDialog2.Builder organizationAlertBuilder;

    // Fast-alert data, built from prefs "fast_alert_types_<account>" on code 99.
    public static List<FastAlertEntity> availiableList = new ArrayList<FastAlertEntity>();
    public static List<FastAlertEntity> importantAlertTypes = new ArrayList<FastAlertEntity>();
    public static List<TipTypeEntity> reportTipTypeEntities = new ArrayList<TipTypeEntity>();
    public static Map<String, String> e911AlertTypes = new ConcurrentHashMap<String, String>();
    public static Map<String, String> call911AlertTypes = new ConcurrentHashMap<String, String>();
    public static boolean isSupportCritical = false;
    public static boolean isSupportImportant = false;
    public static boolean isSupportReport = false;
    public static boolean isSupportFastAlertFirstShow = false;
    public static int topTabCount = 0;

    public static UserEntity ordinaryUser = new UserEntity();
    public static List<UserEntity> vipUserEntities = new ArrayList<UserEntity>();
    public static AlertEntity revAlertEntity;
    public static SharedPreferences has_message_groups_shares;
    public static boolean hasNetWork;
    public static String panicPlayingSoundGroupId = "";
    public static String alertPlayingSoundGroupId = "";
    public static long OFFLINE_REGISTER_START_REQ_TIME = 0;

    static final String TAB_MESSAGE = "message";
    static final String TAB_FAST_ALERT = "fastalert";
    static final String TAB_BUSINESS = "business";
    static final String TAB_IPASS = "ipass";
    static final String TAB_ME = "me";

    Handler mainHandler;
    TabHost tabHost;
    List<String> tabTags = new ArrayList<String>();
    Map<String, TextView> tabLabels = new HashMap<String, TextView>();
    Map<String, TextView> tabCounts = new HashMap<String, TextView>();
    Dialog gpsDialog;
    HttpAPIUtils httpAPIUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyLog.write("MainActivity", "onCreate");
        Constants.mContext = MainActivity.this;
        Constants.isActive = true;
        Constants.isLogin = true;
        Constants.isStop = false;
        setContentView(R.layout.activity_main);
        has_message_groups_shares = getSharedPreferences("has_message_groups_" + Constants.account, MODE_PRIVATE);
        initVariable();
        initLogin();
        Intent intent = getIntent();
        if (intent != null && intent.getBooleanExtra("isNeedStartLoginService", false)) {
            MsgManager.stopTimerTaskMsg(MsgUtil.BackGroundLoginThreadReq);
            MsgManager.startTimerTaskMsg(MsgUtil.BackGroundLoginThreadReq);
            new LoginServiceInThread().startLogin();
        }
        initFastAlertData();
        // The iPass tab follows the server's configuration: the saved answer, then a new one (code 97).
        httpAPIUtils = new HttpAPIUtils(new HttpDataResListener() {
            @Override
            public void getJalsatecConfigUrl_res(String data) {
                if (readJalsatecConfig(data)) {
                    SharedPreferences.Editor editor = getSharedPreferences("JalsatecConfigInfo" + Constants.account, MODE_PRIVATE).edit();
                    editor.putString("data", data);
                    editor.commit();
                    if (handler != null) {
                        handler.sendEmptyMessage(97);
                    }
                }
            }
        });
        readJalsatecConfig(getSharedPreferences("JalsatecConfigInfo" + Constants.account, MODE_PRIVATE).getString("data", ""));
        httpAPIUtils.getJalsatecConfigUrl();
        tabHost = getTabHost();
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                initTabColor();
            }
        });
        initTabs();
        if (intent != null && intent.getBooleanExtra("isNeedShowLeft", false)) {
            showTab(TAB_FAST_ALERT);
        }
    }

    /**
     * Starts BackGroundService the way BusinessMainActivity does: as a foreground service when the
     * app is in the background on Android 8 and later.
     */
    public void initLogin() {
        if (!BackGroundService.isRunning) {
            if (CrashApplication.isApplicationRunningBackground() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Intent backGroundServiceIntent = new Intent(this, BackGroundService.class);
                backGroundServiceIntent.putExtra("isStartForegroundService", true);
                startForegroundService(backGroundServiceIntent);
            } else {
                startService(new Intent(this, BackGroundService.class));
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent != null && intent.getBooleanExtra("isNeedShowLeft", false)) {
            showTab(TAB_FAST_ALERT);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!Constants.isActive) {
            finish();
            return;
        }
        updateTabCount();
    }

    @Override
    protected void onDestroy() {
        MyLog.write("MainActivity", "onDestroy");
        if (Constants.mContext == this) {
            Constants.mContext = null;
        }
        // A newer main screen may already have set its own handler.
        if (handler == mainHandler) {
            handler = null;
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request is made here for a tab screen (code 119); its result goes back to that screen.
        Activity current = getCurrentActivity();
        if (current != null) {
            current.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Builds a tab indicator from main_activity_tab_item, the way the other tab screens do, and
     * keeps its label and count views.
     */
    public View composeLayout(String tag, String labelString, int imageResId) {
        View convertView = LayoutInflater.from(this).inflate(R.layout.main_activity_tab_item, null);
        LinearLayout lay_tab_parent = (LinearLayout) convertView.findViewById(R.id.lay_tab_parent);
        RelativeLayout lay_tab = (RelativeLayout) convertView.findViewById(R.id.lay_tab);
        ImageView img = (ImageView) convertView.findViewById(R.id.tab_img);
        TextView tv_new = (TextView) convertView.findViewById(R.id.tv_new);
        TextView label = (TextView) convertView.findViewById(R.id.tab_tv);
        lay_tab_parent.removeAllViews();
        img.setImageResource(imageResId);
        label.setText(labelString);
        tv_new.setVisibility(View.GONE);
        tabLabels.put(tag, label);
        tabCounts.put(tag, tv_new);
        return lay_tab;
    }

    /**
     * Tabs: messages, fast alert (first when the server asks for it), organisation while the
     * account has one, iPass while it is switched on, and Me. The tabs are rebuilt only when that
     * set changes; a screen whose tab goes away is destroyed.
     */
    public void initTabs() {
        boolean hasFastAlert = isSupportCritical || isSupportImportant || isSupportReport;
        List<String> tags = new ArrayList<String>();
        if (hasFastAlert && isSupportFastAlertFirstShow) {
            tags.add(TAB_FAST_ALERT);
        }
        tags.add(TAB_MESSAGE);
        if (hasFastAlert && !isSupportFastAlertFirstShow) {
            tags.add(TAB_FAST_ALERT);
        }
        if (BusinessMainActivity.hasBusiness) {
            tags.add(TAB_BUSINESS);
        }
        if (Constants.safetyiPassSwitch == 1) {
            tags.add(TAB_IPASS);
        }
        tags.add(TAB_ME);
        if (tags.equals(tabTags)) {
            return;
        }
        String currentTag = tabHost.getCurrentTabTag();
        for (String tag : tabTags) {
            if (!tags.contains(tag)) {
                try {
                    getLocalActivityManager().destroyActivity(tag, true);
                } catch (Exception e) {
                }
            }
        }
        tabHost.setCurrentTab(0);
        tabHost.clearAllTabs();
        tabLabels.clear();
        tabCounts.clear();
        for (String tag : tags) {
            Intent intent;
            View indicator;
            if (TAB_FAST_ALERT.equals(tag)) {
                intent = new Intent(this, FastAlertActivity.class);
                indicator = composeLayout(tag, getString(R.string.main_tab_fast_alert), R.mipmap.fast_alert_main_icon);
            } else if (TAB_BUSINESS.equals(tag)) {
                intent = new Intent(this, BusinessMainActivity.class);
                indicator = composeLayout(tag, getString(R.string.main_tab_organization), R.drawable.main_other);
            } else if (TAB_IPASS.equals(tag)) {
                intent = new Intent(this, MyEntryBadgeWebViewActivity.class);
                indicator = composeLayout(tag, getString(R.string.main_tab_ipass), R.mipmap.ipass_scan_icon);
            } else if (TAB_ME.equals(tag)) {
                intent = new Intent(this, MeActivity.class);
                indicator = composeLayout(tag, getString(R.string.main_tab_me), R.drawable.main_setting);
            } else {
                intent = new Intent(this, NoticeGroupsActivity.class);
                indicator = composeLayout(tag, getString(R.string.main_tab_messages), R.drawable.main_external_notice);
            }
            tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(indicator).setContent(intent));
        }
        tabTags = tags;
        if (currentTag != null && tags.contains(currentTag)) {
            tabHost.setCurrentTabByTag(currentTag);
        }
        initTabColor();
        updateTabCount();
    }

    /**
     * The iPass switch and page of a configuration answer (HttpAPIUtils.getJalsatecConfigUrl), read
     * as MyEntryBadgeWebViewActivity reads it; false when the answer has no data.
     */
    boolean readJalsatecConfig(String data) {
        try {
            JSONObject jsonData = new JSONObject(data).getJSONObject("data");
            if (jsonData.has("iPass")) {
                JSONObject jsoniPass = jsonData.getJSONObject("iPass");
                int safetyiPassSwitch = jsoniPass.getInt("iPassSwitch");
                Constants.iPassMainUrl = jsoniPass.getString("iPassUrl");
                Constants.safetyiPassSwitch = safetyiPassSwitch;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void initTabColor() {
        String currentTag = tabHost.getCurrentTabTag();
        for (String tag : tabLabels.keySet()) {
            try {
                if (tag.equals(currentTag)) {
                    tabLabels.get(tag).setTextColor(getResources().getColor(R.color.tab_pressed_color));
                } else {
                    tabLabels.get(tag).setTextColor(getResources().getColor(R.color.tab_no_pressed_color));
                }
            } catch (Exception e) {
            }
        }
    }

    public void showTab(String tag) {
        if (tabHost != null && tabTags.contains(tag)) {
            tabHost.setCurrentTabByTag(tag);
        }
    }

    /**
     * The messages tab counts the unread messages of the known groups (prefs
     * "<account>unread_info") and the unread join applies; the organisation tab shows its own new
     * count.
     */
    public void updateTabCount() {
        try {
            int count = 0;
            SharedPreferences sp = getSharedPreferences(Constants.account + "unread_info", MODE_PRIVATE);
            for (String gid : groups.keySet()) {
                count += sp.getInt(gid, 0);
            }
            count += (int) new ApplyDao(this).getUnreadNum();
            setTabCount(TAB_MESSAGE, count, count > 0);
        } catch (Exception e) {
        }
        setTabCount(TAB_BUSINESS, BusinessMainActivity.businessNewCount, BusinessMainActivity.businessHasnew);
    }

    void setTabCount(String tag, int count, boolean isShow) {
        TextView tv_new = tabCounts.get(tag);
        if (tv_new == null) {
            return;
        }
        if (isShow) {
            tv_new.setVisibility(View.VISIBLE);
            tv_new.setText(count > 0 ? "" + count : "");
        } else {
            tv_new.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the fast-alert lists. The newer list (key new_fast_alert_lists) is read when there
     * is one, otherwise the full data (key fast_alert_data). Both hold one JSON object
     * {"critical":[item...],"important":[item...],"report":[item...]}, an item being
     * {"alert_type":name,"fast_type":int,"order":int,"icon_url":url,"e911":0|1,"call_911":0|1}.
     * Report items and critical items of fast_type 1 are tip types: each goes to the groups that
     * have a tip type of that name, and each such group carries that tip type. The other items go
     * to the groups that have an alert type of that name. An item no group can take is left out.
     * A group's types are those its chat read, else those of its info answer (groupDetailsMap).
     */
    public void initFastAlertData() {
        List<FastAlertEntity> critical = new ArrayList<FastAlertEntity>();
        List<FastAlertEntity> important = new ArrayList<FastAlertEntity>();
        List<TipTypeEntity> report = new ArrayList<TipTypeEntity>();
        Map<String, String> e911 = new HashMap<String, String>();
        Map<String, String> call911 = new HashMap<String, String>();
        try {
            SharedPreferences sp = getSharedPreferences("fast_alert_types_" + Constants.account, MODE_PRIVATE);
            String data = sp.getString("new_fast_alert_lists", "").trim();
            if (data.equals("")) {
                data = sp.getString("fast_alert_data", "").trim();
            }
            if (!data.equals("")) {
                JSONObject jsonObject = new JSONObject(data);
                readFastAlertItems(jsonObject.optJSONArray("critical"), critical, e911, call911);
                readFastAlertItems(jsonObject.optJSONArray("important"), important, e911, call911);
                List<FastAlertEntity> reportItems = new ArrayList<FastAlertEntity>();
                readFastAlertItems(jsonObject.optJSONArray("report"), reportItems, e911, call911);
                for (FastAlertEntity item : reportItems) {
                    List<GroupEntity> revGroups = getTipGroups(item.getAlertType());
                    if (revGroups.size() > 0) {
                        TipTypeEntity tipTypeEntity = new TipTypeEntity();
                        tipTypeEntity.setTipName(item.getAlertType());
                        tipTypeEntity.setRevGroupList(revGroups);
                        report.add(tipTypeEntity);
                    }
                }
            }
        } catch (Exception e) {
            MyLog.write("MainActivity", "initFastAlertData error=" + e.toString());
        }
        List<FastAlertEntity> criticalTaken = new ArrayList<FastAlertEntity>();
        for (FastAlertEntity item : critical) {
            if (item.getFastType() == 1) {
                item.setRevGroups(getTipGroups(item.getAlertType()));
            } else {
                item.setRevGroups(getAlertGroups(item.getAlertType()));
            }
            if (item.getRevGroups().size() > 0) {
                criticalTaken.add(item);
            }
        }
        List<FastAlertEntity> importantTaken = new ArrayList<FastAlertEntity>();
        for (FastAlertEntity item : important) {
            item.setRevGroups(getAlertGroups(item.getAlertType()));
            if (item.getRevGroups().size() > 0) {
                importantTaken.add(item);
            }
        }
        // The adapters hold these very lists, so they are refilled rather than replaced.
        availiableList.clear();
        availiableList.addAll(criticalTaken);
        importantAlertTypes.clear();
        importantAlertTypes.addAll(importantTaken);
        reportTipTypeEntities.clear();
        reportTipTypeEntities.addAll(report);
        e911AlertTypes.clear();
        e911AlertTypes.putAll(e911);
        call911AlertTypes.clear();
        call911AlertTypes.putAll(call911);
        isSupportCritical = availiableList.size() > 0;
        isSupportImportant = importantAlertTypes.size() > 0;
        isSupportReport = reportTipTypeEntities.size() > 0;
        topTabCount = (isSupportCritical ? 1 : 0) + (isSupportImportant ? 1 : 0) + (isSupportReport ? 1 : 0);
    }

    void readFastAlertItems(JSONArray array, List<FastAlertEntity> list, Map<String, String> e911, Map<String, String> call911) {
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject item = array.getJSONObject(i);
                String alertType = item.getString("alert_type").trim();
                if (alertType.equals("")) {
                    continue;
                }
                FastAlertEntity fastAlertEntity = new FastAlertEntity();
                fastAlertEntity.setAlertType(alertType);
                fastAlertEntity.setFastType(item.optInt("fast_type", 0));
                fastAlertEntity.setOrder(item.optInt("order", 1));
                fastAlertEntity.setIconUrl(item.optString("icon_url", ""));
                if (item.optInt("e911", 0) == 1) {
                    e911.put(alertType.toLowerCase(), alertType);
                }
                if (item.optInt("call_911", 0) == 1) {
                    call911.put(alertType.toLowerCase(), alertType);
                }
                list.add(fastAlertEntity);
            } catch (Exception e) {
            }
        }
        Collections.sort(list, new Comparator<FastAlertEntity>() {
            @Override
            public int compare(FastAlertEntity o1, FastAlertEntity o2) {
                return o1.getOrder() - o2.getOrder();
            }
        });
    }

    /**
     * The groups with a tip type of this name, each a copy carrying that tip type, since one group
     * can take several fast items.
     */
    List<GroupEntity> getTipGroups(String tipName) {
        List<GroupEntity> revGroups = new ArrayList<GroupEntity>();
        for (GroupEntity group : groups.values()) {
            try {
                List<TipTypeEntity> tipTypes = group.getTipTyps();
                if (tipTypes == null || tipTypes.isEmpty()) {
                    tipTypes = readGroupTipTypes(groupDetailsMap.get("" + group.getGroupId()));
                }
                for (TipTypeEntity tipTypeEntity : tipTypes) {
                    if (tipTypeEntity.getTipName().trim().equalsIgnoreCase(tipName)) {
                        GroupEntity copy = copyGroup(group);
                        copy.setFastTipTypeEntity(tipTypeEntity);
                        revGroups.add(copy);
                        break;
                    }
                }
            } catch (Exception e) {
            }
        }
        return revGroups;
    }

    List<GroupEntity> getAlertGroups(String alertType) {
        List<GroupEntity> revGroups = new ArrayList<GroupEntity>();
        for (GroupEntity group : groups.values()) {
            try {
                List<AlertEntity> alertTypes = group.getAlertEntities();
                if (alertTypes == null || alertTypes.isEmpty()) {
                    alertTypes = readGroupAlertTypes(groupDetailsMap.get("" + group.getGroupId()));
                }
                for (AlertEntity alertEntity : alertTypes) {
                    if (alertEntity.getAlertType().trim().equalsIgnoreCase(alertType)) {
                        GroupEntity copy = copyGroup(group);
                        copy.setFastAlertEntity(alertEntity);
                        revGroups.add(copy);
                        break;
                    }
                }
            } catch (Exception e) {
            }
        }
        return revGroups;
    }

    GroupEntity copyGroup(GroupEntity group) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bos);
        oos.writeObject(group);
        oos.close();
        ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
        GroupEntity copy = (GroupEntity) ois.readObject();
        ois.close();
        return copy;
    }

    /**
     * Tells the tab screens that the fast-alert lists changed.
     */
    public void refreshFastAlert() {
        if (FastAlertActivity.handler != null) {
            FastAlertActivity.handler.sendEmptyMessage(3);
        }
        if (NoticeGroupsActivity.handler != null) {
            NoticeGroupsActivity.handler.sendEmptyMessage(26);
        }
        if (MeActivity.handler != null) {
            MeActivity.handler.sendEmptyMessage(4);
        }
        if (MyEntryBadgeWebViewActivity.handler != null) {
            MyEntryBadgeWebViewActivity.handler.sendEmptyMessage(4);
        }
    }

    /**
     * Previews, alert, panic and check-in marks and the order of the group list, then the badges.
     */
    public void refreshGroupList() {
        if (NoticeGroupsActivity.handler != null) {
            NoticeGroupsActivity.handler.sendEmptyMessage(3);
        }
        updateTabCount();
    }

    private void initVariable() {
        mainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Log.i("MainActivity", "handler msg.what=" + msg.what);
                Bundle bundle = msg.getData();
                if (msg.what == 1) {
                    AlertEntity ae = (AlertEntity) bundle.getSerializable("alert");
                    if (ae != null) {
                        addAlert(alertDialogEntities, ae);
                    }
                    showAlertDialog();
                } else if (msg.what == 48) {
                    Panic panic = (Panic) bundle.getSerializable("panic");
                    if (panic != null) {
                        addPanic(panicDialogEntities, panic);
                    }
                    showPanicDialog();
                } else if (msg.what == 82) {
                    AlertEntity ae = (AlertEntity) bundle.getSerializable("alertEntity");
                    if (ae != null) {
                        addAlert(alertReleasedDialogEntities, ae);
                        playReleasedSound(bundle.getInt("releasedSoundMode"));
                    }
                    showReleasedAlertDialog();
                } else if (msg.what == 81) {
                    Panic panic = (Panic) bundle.getSerializable("panic");
                    if (panic != null) {
                        addPanic(panicReleasedDialogEntities, panic);
                        playReleasedSound(bundle.getInt("releasedSoundMode"));
                    }
                    showReleasedPanicDialog();
                } else if (msg.what == 68) {
                    Emergency emergency = (Emergency) bundle.getSerializable("emergency");
                    if (emergency != null) {
                        for (int i = revEmergencyList.size() - 1; i >= 0; i--) {
                            if (revEmergencyList.get(i).getId() == emergency.getId()) {
                                revEmergencyList.remove(i);
                            }
                        }
                        revEmergencyList.add(emergency);
                    }
                    showOrganizationAlertDialog();
                } else if (msg.what == 94) {
                    MessageEntity messageEntity = (MessageEntity) bundle.getSerializable("checkInMessageEntity");
                    if (messageEntity != null) {
                        addCheckIn(checkInDialogMessages, messageEntity);
                        if (bundle.getBoolean("isNeedPlaySound")) {
                            startMessageSound(true, true);
                        }
                    }
                    showCheckInDialog();
                } else if (msg.what == 95) {
                    MessageEntity messageEntity = (MessageEntity) bundle.getSerializable("checkInCloseMessageEntity");
                    if (messageEntity != null) {
                        // The closed check-in's open dialog goes.
                        for (int i = checkInDialogMessages.size() - 1; i >= 0; i--) {
                            if (checkInDialogMessages.get(i).getCheck_in_id() == messageEntity.getCheck_in_id()) {
                                checkInDialogMessages.remove(i);
                            }
                        }
                        showCheckInDialog();
                        addCheckIn(checkInCloseDialogMessages, messageEntity);
                        if (bundle.getBoolean("isNeedPlaySound")) {
                            startMessageSound(true, false);
                        }
                    }
                    showCheckInCloseDialog();
                } else if (msg.what == 9) {
                    // A new alert: its sound starts once the delay is over, if it is still on.
                    AlertEntity ae = (AlertEntity) bundle.getSerializable("alertEntity");
                    if (ae != null) {
                        ConcurrentHashMap<String, AlertEntity> alerts = ongoingAlertMaps.get(ae.getAlertGroupId());
                        if (alerts != null && alerts.get(ae.getAlertId() + "") != null) {
                            startAlertSound(ae);
                        }
                    }
                } else if (msg.what == 19) {
                    AlertEntity ae = (AlertEntity) bundle.getSerializable("alertEntity");
                    if (ae != null) {
                        startAlertSound(ae);
                    }
                } else if (msg.what == 6) {
                    // A new panic: its sound starts once the delay is over, if it is still on.
                    String panicId = bundle.getString("panicId");
                    if (panicId != null && isOngoingPanic(panicId)) {
                        startPanicSound(panicId);
                    }
                } else if (msg.what == 18) {
                    String panicId = bundle.getString("panicId");
                    if (panicId != null) {
                        startPanicSound(panicId);
                    }
                } else if (msg.what == 12 || msg.what == 42) {
                    stopAlertSound();
                } else if (msg.what == 11 || msg.what == 43) {
                    stopPanicSound();
                } else if (msg.what == 2) {
                    String alertId = bundle.getString("alertId");
                    if (alertId != null) {
                        removedMessageSoundIDs.put(alertId, alertId);
                        for (int i = alertDialogEntities.size() - 1; i >= 0; i--) {
                            if ((alertDialogEntities.get(i).getAlertId() + "").equals(alertId)) {
                                alertDialogEntities.remove(i);
                            }
                        }
                        if (revAlertEntity != null && (revAlertEntity.getAlertId() + "").equals(alertId)) {
                            stopAlertSound();
                        }
                        if (alertDialog != null && alertDialog.isShowing()) {
                            showAlertDialog();
                        }
                    }
                    refreshGroupList();
                } else if (msg.what == 10) {
                    long releaseid = bundle.getLong("releaseid");
                    long groupid = bundle.getLong("groupid");
                    removedMessageSoundIDs.put(releaseid + "", releaseid + "");
                    for (int i = panicDialogEntities.size() - 1; i >= 0; i--) {
                        if (panicDialogEntities.get(i).getPanicId() == releaseid) {
                            panicDialogEntities.remove(i);
                        }
                    }
                    ConcurrentHashMap<String, Panic> panics = panicMaps.get(groupid + "");
                    if ((groupid + "").equals(panicPlayingSoundGroupId) && (panics == null || panics.size() == 0)) {
                        stopPanicSound();
                    }
                    if (panicDialog != null && panicDialog.isShowing()) {
                        showPanicDialog();
                    }
                    refreshGroupList();
                } else if (msg.what == 20) {
                    startMessageSound(bundle.getBoolean("isNeedPlaySound"), bundle.getBoolean("isCheckInSound"));
                } else if (msg.what == 29) {
                    if (VibrateService.isVibrateServiceRunning) {
                        stopService(new Intent(MainActivity.this, VibrateService.class));
                    }
                } else if (msg.what == 49) {
                    // One's own panic: GPS runs and its data is sent on the panic timer.
                    startGPSService();
                    MsgManager.stopTimerTaskMsg(MsgUtil.start_send_panic_data_5seconds);
                    MsgManager.startTimerTaskMsg(MsgUtil.start_send_panic_data_5seconds);
                } else if (msg.what == 67) {
                    if (hasOwnPanic()) {
                        startGPSService();
                        MsgManager.stopTimerTaskMsg(MsgUtil.start_send_panic_data_5seconds);
                        MsgManager.startTimerTaskMsg(MsgUtil.start_send_panic_data_5seconds);
                    } else {
                        MsgManager.stopTimerTaskMsg(MsgUtil.start_send_panic_data_5seconds);
                    }
                } else if (msg.what == 34) {
                    if (GPSService.isGPSServiceRunning && !GPSService.isGPSEnable(MainActivity.this)) {
                        showGPSDialog();
                    }
                } else if (msg.what == 84) {
                    stopOrganizationAlertSound();
                } else if (msg.what == 70) {
                    String soundType = bundle.getString("soundType");
                    if (!ReceiverEmergencyService.isRunnig && !ReportEmergencyActivity.isMute
                            && Constants.IS_DISTURB_MODEL == false && Constants.onLineMute == 0) {
                        ReceiverEmergencyService.isRunnig = true;
                        if (soundType != null) {
                            JNIMsgProxy.alertAudioType = soundType;
                        }
                        com.zallania.android.mobile_emergency.app.handler.task.MsgManager.stopTimerTaskMsg(com.zallania.android.mobile_emergency.app.handler.task.MsgUtil.START_ALERT_SOUND_TIME_TASK);
                        com.zallania.android.mobile_emergency.app.handler.task.MsgManager.startTimerTaskMsg(com.zallania.android.mobile_emergency.app.handler.task.MsgUtil.START_ALERT_SOUND_TIME_TASK);
                        startService(new Intent(MainActivity.this, ReceiverEmergencyService.class));
                    }
                } else if (msg.what == 69 || msg.what == 73) {
                    revEmergencyList.clear();
                    stopOrganizationAlertSound();
                    showOrganizationAlertDialog();
                    updateTabCount();
                } else if (msg.what == 72 || msg.what == 76) {
                    // Emergencies no longer in the organisation's list leave the queue.
                    for (int i = revEmergencyList.size() - 1; i >= 0; i--) {
                        boolean isOngoing = false;
                        for (Emergency emergency : BusinessLoginActivity.emergencies) {
                            if (emergency.getId() == revEmergencyList.get(i).getId()) {
                                isOngoing = true;
                                break;
                            }
                        }
                        if (!isOngoing) {
                            revEmergencyList.remove(i);
                        }
                    }
                    if (organizationAlertDialog != null && organizationAlertDialog.isShowing()) {
                        showOrganizationAlertDialog();
                    }
                    updateTabCount();
                } else if (msg.what == 27 || msg.what == 5) {
                    if (msg.what == 5) {
                        // the group's info answer: GroupDetailsThread keeps it per group (groupDetailsMap)
                        GroupDetailsThread.listBundles.add(bundle);
                        new GroupDetailsThread().start();
                    }
                    refreshGroupList();
                } else if (msg.what == 30) {
                    if (NoticeGroupsActivity.handler != null) {
                        NoticeGroupsActivity.handler.sendEmptyMessage(19);
                    }
                    updateTabCount();
                } else if (msg.what == 33) {
                    MessageEntity messageEntity = (MessageEntity) bundle.getSerializable("messageEntity");
                    if (NoticeGroupsActivity.handler != null && messageEntity != null) {
                        Message message = new Message();
                        message.what = 2;
                        message.getData().putSerializable("message", messageEntity);
                        NoticeGroupsActivity.handler.sendMessage(message);
                    }
                    if (messageEntity != null && messageEntity.getSenderShortNum() != Constants.shortNum) {
                        if (CrashApplication.isApplicationRunningBackground()) {
                            // BackGroundService's message 30 has KickOffReceiver post the notification.
                            if (BackGroundService.handler != null) {
                                Message message = new Message();
                                message.what = 30;
                                message.getData().putSerializable("messageEntity", messageEntity);
                                BackGroundService.handler.sendMessage(message);
                            }
                        } else if (MySettingActivity.inAppMsgSoundType != 2 && !isGroupMute(messageEntity.getGroupId())
                                && messageEntity.getMessageType() != 15 && messageEntity.getMessageType() != 17
                                && messageEntity.getMessageType() < 100) {
                            // Alerts (15), panics (17) and check-ins (100 on) have sounds of their own.
                            startMessageSound(true, false);
                        }
                    }
                    updateTabCount();
                } else if (msg.what == 77) {
                    updateTabCount();
                } else if (msg.what == 99) {
                    initFastAlertData();
                    initTabs();
                    refreshFastAlert();
                } else if (msg.what == 21) {
                    removeGroup(bundle.getLong("groupId"));
                } else if (msg.what == 88) {
                    try {
                        removeGroup(Long.parseLong(bundle.getString("groupId")));
                    } catch (Exception e) {
                    }
                } else if (msg.what == 89) {
                    String groupId = bundle.getString("groupId");
                    if (groupId != null) {
                        if (bundle.getBoolean("isSpecial")) {
                            BackGroundService.specialGroupList.remove(groupId);
                        } else {
                            BackGroundService.normalGroupList.remove(groupId);
                        }
                    }
                    updateTabCount();
                } else if (msg.what == 7) {
                    // The group open in the chat was edited away; the chat closes and the list
                    // is shown.
                    showTab(TAB_MESSAGE);
                } else if (msg.what == 53) {
                    // Same storing as NotificationCenterActivity does while it is open.
                    try {
                        ApplyDao applyDao = new ApplyDao(MainActivity.this);
                        applyDao.deleteByGroupId(bundle.getLong("groupId"));
                        List<JoinApplyEntity> joinApplyEntities = (List<JoinApplyEntity>) msg.obj;
                        if (joinApplyEntities != null && joinApplyEntities.size() > 0) {
                            for (JoinApplyEntity entity : joinApplyEntities) {
                                entity.setState((byte) 1);
                            }
                            applyDao.add(joinApplyEntities);
                        }
                    } catch (Exception e) {
                    }
                    if (NoticeGroupsActivity.handler != null) {
                        NoticeGroupsActivity.handler.sendEmptyMessage(19);
                    }
                    updateTabCount();
                } else if (msg.what == 91) {
                    if (BusinessMainActivity.handler != null) {
                        BusinessMainActivity.handler.sendEmptyMessage(11);
                    }
                } else if (msg.what == 90) {
                    if (MsgHandler.mainHandler != null) {
                        MsgHandler.mainHandler.sendEmptyMessage(13);
                        MsgHandler.mainHandler.sendEmptyMessage(8);
                    }
                } else if (msg.what == 79) {
                    String filePath = bundle.getString("filePath");
                    if (filePath != null && !filePath.equals("")) {
                        MediaScannerConnection.scanFile(MainActivity.this, new String[]{filePath}, null, null);
                    }
                } else if (msg.what == 75) {
                    // Signed in again: the status reply refills alerts and panics, and oldPanicMaps
                    // keeps the last known positions for it.
                    ongoingAlertMaps.clear();
                    panicMaps.clear();
                    refreshGroupList();
                } else if (msg.what == 86 || msg.what == 87 || msg.what == 40 || msg.what == 58 || msg.what == 96 || msg.what == 97) {
                    if (msg.what == 96) {
                        // signed in, or the API address is known now (jalsatec_api_get_res)
                        httpAPIUtils.getJalsatecConfigUrl();
                    }
                    initTabs();
                    updateTabCount();
                } else if (msg.what == 32) {
                    // The organisation part was signed out; the rest of the app stays.
                    BusinessMainActivity.hasBusiness = false;
                    initTabs();
                } else if (msg.what == 41) {
                    showTab(TAB_MESSAGE);
                } else if (msg.what == 98) {
                    showTab(TAB_FAST_ALERT);
                } else if (msg.what == 119) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 3);
                } else if (msg.what == 38) {
                    if (JNIMsgProxy.isNeedDeleteApplyListData) {
                        JNIMsgProxy.isNeedDeleteApplyListData = false;
                        new ApplyDao(MainActivity.this).deleteAllByAccount(Constants.account);
                    }
                    int nowVersion = Constants.softVersionCode;
                    SharedPreferences resultClass = getSharedPreferences("software_info", MODE_PRIVATE);
                    SharedPreferences.Editor editor = resultClass.edit();
                    editor.putString("name_" + nowVersion, Constants.newVersionName);
                    editor.putString("url_" + nowVersion, Constants.newVersionUrl);
                    editor.putString("new_version_info_url_" + nowVersion, "" + Constants.newVersionInfoUrl);
                    editor.commit();
                } else if (msg.what == 46) {
                    if (!Constants.isOffline) {
                        MsgHandler.ordinary_account_info_req();
                    }
                } else if (msg.what == 44) {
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
                    } catch (Exception e) {
                    }
                } else if (msg.what == 24) {
                    LoginActivity.accountInfoRes(MainActivity.this, msg);
                } else if (msg.what == 45) {
                    UserEntity userEntity = (UserEntity) bundle.getSerializable("ordinaryUser");
                    if (userEntity != null) {
                        ordinaryUser = userEntity;
                    }
                } else if (msg.what == 16) {
                    if (!Constants.isOffline) {
                        SharedPreferences sharedPreferences = getSharedPreferences("mysettings", MODE_PRIVATE);
                        boolean isreceiver = sharedPreferences.getBoolean("isRevOfflineMsg_" + Constants.account, true);
                        String regId = FcmPush.getToken();
                        byte[] regIdByte = new byte[256];
                        if (regId != null && !regId.equals("")) {
                            System.arraycopy(regId.getBytes(), 0, regIdByte, 0, regId.getBytes().length);
                        }
                        OFFLINE_REGISTER_START_REQ_TIME = System.currentTimeMillis();
                        MsgManager.stopTimerTaskMsg(MsgUtil.OFFLINE_REGISTER);
                        MsgManager.startTimerTaskMsg(MsgUtil.OFFLINE_REGISTER);
                        if (regId != null && !regId.equals("")) {
                            MsgHandler.OFFLINE_MSG_MUTE_REQ(isreceiver ? (byte) 1 : (byte) 0, regIdByte, ByteUtil.int2byte(Constants.softVer));
                        }
                    }
                } else if (msg.what == 17 || msg.what == 51) {
                    // The offline-push registration answered (17) or its timer ran out (51).
                    MsgManager.stopTimerTaskMsg(MsgUtil.OFFLINE_REGISTER);
                    int result = msg.what == 17 ? bundle.getInt("result") : 0;
                    try {
                        SharedPreferences sharedPreferences = getSharedPreferences("mysettings", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean("offline_set_res_" + Constants.account, result == 1);
                        editor.commit();
                    } catch (Exception e) {
                    }
                    updateTabCount();
                } else if (msg.what == 50 || msg.what == 55 || msg.what == 54) {
                    // The saved password no longer signs in: it is dropped and the user signs
                    // in again.
                    Constants.pwd = "";
                    SharedPreferences.Editor editor = getSharedPreferences("mysettings", MODE_PRIVATE).edit();
                    editor.putString(Constants.account + "" + "_pwd", "");
                    editor.commit();
                    int commentStr = R.string.LoginActivity_str4;
                    if (msg.what == 55) {
                        commentStr = R.string.LoginActivity_str3;
                    } else if (msg.what == 54) {
                        commentStr = R.string.LoginActivity_str5;
                    }
                    showSignOutDialog(commentStr);
                } else if (msg.what == 92) {
                    showSignOutDialog(R.string.accountnotallowed);
                } else if (msg.what == 85) {
                    showTermPrivacyDialog();
                } else if (msg.what == 61 || msg.what == 78) {
                    // Offline now: the tab screens redraw their title and error bar.
                    if (MsgHandler.mainHandler != null) {
                        MsgHandler.mainHandler.sendEmptyMessage(2);
                    }
                } else if (msg.what == 65) {
                    if (Constants.isOffline && !LoginServiceInThread.isRunning) {
                        MsgManager.stopTimerTaskMsg(MsgUtil.BackGroundLoginThreadReq);
                        MsgManager.startTimerTaskMsg(MsgUtil.BackGroundLoginThreadReq);
                        new LoginServiceInThread().startLogin();
                    }
                } else if (msg.what == 31 || msg.what == 57) {
                    signOut();
                } else if (msg.what == 62 || msg.what == 63) {
                    MainActivity.this.finish();
                }
                super.handleMessage(msg);
            }
        };
        handler = mainHandler;
    }

    void addAlert(List<AlertEntity> list, AlertEntity ae) {
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getAlertId() == ae.getAlertId()) {
                list.remove(i);
            }
        }
        list.add(ae);
    }

    void addPanic(List<Panic> list, Panic panic) {
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getPanicId() == panic.getPanicId()) {
                list.remove(i);
            }
        }
        list.add(panic);
    }

    void addCheckIn(List<MessageEntity> list, MessageEntity messageEntity) {
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getCheck_in_id() == messageEntity.getCheck_in_id()) {
                list.remove(i);
            }
        }
        list.add(messageEntity);
    }

    /** The group's mute, as the group list keeps it. */
    boolean isGroupMute(long groupId) {
        for (GroupEntity groupEntity : NoticeGroupsActivity.list) {
            if (groupEntity.getGroupId() == groupId) {
                return groupEntity.isMute();
            }
        }
        return false;
    }

    boolean isOngoingPanic(String panicId) {
        for (ConcurrentHashMap<String, Panic> panics : panicMaps.values()) {
            if (panics.get(panicId) != null) {
                return true;
            }
        }
        return false;
    }

    boolean hasOwnPanic() {
        for (ConcurrentHashMap<String, Panic> panics : panicMaps.values()) {
            for (Panic panic : panics.values()) {
                if (panic.getUserId() == Constants.shortNum) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Opens the chat of a group from a dialog's "check" button, as the group list does.
     */
    void openGroup(String groupId) {
        GroupEntity groupEntity = groups.get(groupId);
        if (groupEntity == null || Constants.mContext == null) {
            return;
        }
        if (Constants.isInGroup && ("" + Constants.inGroupId).equals(groupId) && Constants.mContext instanceof ChatActivity) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(Constants.mContext, ChatActivity.class);
        Bundle mbBundle = new Bundle();
        mbBundle.putSerializable("groupEntity", groupEntity);
        intent.putExtras(mbBundle);
        Constants.mContext.startActivity(intent);
    }

    /**
     * One dialog serves the whole queue. If it is showing and its builder is not stopped, only the
     * view is updated; otherwise it is built again on the current screen. Each button takes the
     * shown entry off the queue and shows the next one, or closes the dialog when none is left.
     */
    public void showAlertDialog() {
        if (alertDialogEntities.size() == 0) {
            dismissDialog(alertDialog);
            return;
        }
        AlertEntity ae = alertDialogEntities.get(alertDialogEntities.size() - 1);
        if (alertDialog != null && alertDialog.isShowing() && alertDialogBuilder != null) {
            if (!alertDialogBuilder.isOnStop()) {
                alertDialogBuilder.updataView(ae, alertChecklistListener);
                return;
            } else {
                dismissDialog(alertDialog);
            }
        }
        if (Constants.mContext == null) {
            return;
        }
        alertDialogBuilder = new MyAlertDialog.Builder(Constants.mContext);
        alertDialogBuilder.setPositiveButton(R.string.check, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AlertEntity shown = popAlert();
                if (shown != null) {
                    openGroup(shown.getAlertGroupId());
                }
            }
        });
        alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                popAlert();
            }
        });
        try {
            alertDialog = alertDialogBuilder.create(ae, alertChecklistListener);
            alertDialog.setCancelable(false);
            alertDialog.show();
        } catch (Exception e) {
            MyLog.write("MainActivity", "showAlertDialog error=" + e.toString());
        }
    }

    View.OnClickListener alertChecklistListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AlertEntity shown = popAlert();
            if (shown != null && Constants.mContext != null) {
                Intent intent = new Intent(Constants.mContext, DisastersActivity.class);
                intent.putExtra("alertType", shown.getAlertType());
                Constants.mContext.startActivity(intent);
            }
        }
    };

    AlertEntity popAlert() {
        AlertEntity shown = null;
        if (alertDialogEntities.size() > 0) {
            shown = alertDialogEntities.remove(alertDialogEntities.size() - 1);
            removedMessageSoundIDs.put(shown.getAlertId() + "", shown.getAlertId() + "");
        }
        stopAlertSound();
        if (alertDialogEntities.size() > 0) {
            showAlertDialog();
        } else {
            dismissDialog(alertDialog);
        }
        return shown;
    }

    public void showReleasedAlertDialog() {
        if (alertReleasedDialogEntities.size() == 0) {
            dismissDialog(releasedAlertDialog);
            return;
        }
        AlertEntity ae = alertReleasedDialogEntities.get(alertReleasedDialogEntities.size() - 1);
        if (releasedAlertDialog != null && releasedAlertDialog.isShowing() && releasedAlertDialogBuilder != null) {
            if (!releasedAlertDialogBuilder.isOnStop()) {
                releasedAlertDialogBuilder.updataView(ae, null);
                return;
            } else {
                dismissDialog(releasedAlertDialog);
            }
        }
        if (Constants.mContext == null) {
            return;
        }
        releasedAlertDialogBuilder = new MyAlertDialog.Builder(Constants.mContext);
        releasedAlertDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                stopReleasedSound();
                if (alertReleasedDialogEntities.size() > 0) {
                    alertReleasedDialogEntities.remove(alertReleasedDialogEntities.size() - 1);
                }
                if (alertReleasedDialogEntities.size() > 0) {
                    showReleasedAlertDialog();
                } else {
                    dismissDialog(releasedAlertDialog);
                }
            }
        });
        releasedAlertDialogBuilder.setNegativeGone();
        try {
            releasedAlertDialog = releasedAlertDialogBuilder.create(ae, null);
            releasedAlertDialog.setCancelable(false);
            releasedAlertDialog.show();
        } catch (Exception e) {
            MyLog.write("MainActivity", "showReleasedAlertDialog error=" + e.toString());
        }
    }

    public void showPanicDialog() {
        if (panicDialogEntities.size() == 0) {
            dismissDialog(panicDialog);
            return;
        }
        Panic panic = panicDialogEntities.get(panicDialogEntities.size() - 1);
        if (panicDialog != null && panicDialog.isShowing() && panicDialogBuilder != null) {
            if (!panicDialogBuilder.isOnStop()) {
                panicDialogBuilder.updataView(panic);
                return;
            } else {
                dismissDialog(panicDialog);
            }
        }
        if (Constants.mContext == null) {
            return;
        }
        panicDialogBuilder = new MyPanicDialog.Builder(Constants.mContext);
        panicDialogBuilder.setPositiveButton(R.string.check, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Panic shown = popPanic();
                if (shown != null) {
                    openGroup(shown.getGroupId());
                }
            }
        });
        panicDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                popPanic();
            }
        });
        try {
            panicDialog = panicDialogBuilder.create(panic);
            panicDialog.setCancelable(false);
            panicDialog.show();
        } catch (Exception e) {
            MyLog.write("MainActivity", "showPanicDialog error=" + e.toString());
        }
    }

    Panic popPanic() {
        Panic shown = null;
        if (panicDialogEntities.size() > 0) {
            shown = panicDialogEntities.remove(panicDialogEntities.size() - 1);
            removedMessageSoundIDs.put(shown.getPanicId() + "", shown.getPanicId() + "");
        }
        stopPanicSound();
        if (panicDialogEntities.size() > 0) {
            showPanicDialog();
        } else {
            dismissDialog(panicDialog);
        }
        return shown;
    }

    public void showReleasedPanicDialog() {
        if (panicReleasedDialogEntities.size() == 0) {
            dismissDialog(releasedPanicDialog);
            return;
        }
        Panic panic = panicReleasedDialogEntities.get(panicReleasedDialogEntities.size() - 1);
        if (releasedPanicDialog != null && releasedPanicDialog.isShowing() && releasedPanicDialogBuilder != null) {
            if (!releasedPanicDialogBuilder.isOnStop()) {
                releasedPanicDialogBuilder.updataView(panic);
                return;
            } else {
                dismissDialog(releasedPanicDialog);
            }
        }
        if (Constants.mContext == null) {
            return;
        }
        releasedPanicDialogBuilder = new MyPanicDialog.Builder(Constants.mContext);
        releasedPanicDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                stopReleasedSound();
                if (panicReleasedDialogEntities.size() > 0) {
                    panicReleasedDialogEntities.remove(panicReleasedDialogEntities.size() - 1);
                }
                if (panicReleasedDialogEntities.size() > 0) {
                    showReleasedPanicDialog();
                } else {
                    dismissDialog(releasedPanicDialog);
                }
            }
        });
        releasedPanicDialogBuilder.setNegativeGone();
        try {
            releasedPanicDialog = releasedPanicDialogBuilder.create(panic);
            releasedPanicDialog.setCancelable(false);
            releasedPanicDialog.show();
        } catch (Exception e) {
            MyLog.write("MainActivity", "showReleasedPanicDialog error=" + e.toString());
        }
    }

    public void showCheckInDialog() {
        if (checkInDialogMessages.size() == 0) {
            dismissDialog(checkInDialog);
            return;
        }
        MessageEntity messageEntity = checkInDialogMessages.get(checkInDialogMessages.size() - 1);
        if (checkInDialog != null && checkInDialog.isShowing() && checkInDialogBuilder != null) {
            if (!checkInDialogBuilder.isOnStop()) {
                checkInDialogBuilder.updataView(messageEntity);
                return;
            } else {
                dismissDialog(checkInDialog);
            }
        }
        if (Constants.mContext == null) {
            return;
        }
        checkInDialogBuilder = new MyCheckInDialog.Builder(Constants.mContext);
        checkInDialogBuilder.setPositiveButton(R.string.check, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MessageEntity shown = popCheckIn(checkInDialogMessages, true);
                if (shown != null) {
                    openGroup(shown.getGroupId() + "");
                }
            }
        });
        checkInDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                popCheckIn(checkInDialogMessages, true);
            }
        });
        try {
            checkInDialog = checkInDialogBuilder.create(messageEntity);
            checkInDialog.setCancelable(false);
            checkInDialog.show();
        } catch (Exception e) {
            MyLog.write("MainActivity", "showCheckInDialog error=" + e.toString());
        }
    }

    public void showCheckInCloseDialog() {
        if (checkInCloseDialogMessages.size() == 0) {
            dismissDialog(myCheckInCloseDialog);
            return;
        }
        MessageEntity messageEntity = checkInCloseDialogMessages.get(checkInCloseDialogMessages.size() - 1);
        if (myCheckInCloseDialog != null && myCheckInCloseDialog.isShowing() && myCheckInCloseDialogBuilder != null) {
            if (!myCheckInCloseDialogBuilder.isOnStop()) {
                myCheckInCloseDialogBuilder.updataView(messageEntity);
                return;
            } else {
                dismissDialog(myCheckInCloseDialog);
            }
        }
        if (Constants.mContext == null) {
            return;
        }
        myCheckInCloseDialogBuilder = new MyCheckInCloseDialog.Builder(Constants.mContext);
        myCheckInCloseDialogBuilder.setPositiveButton(R.string.check, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MessageEntity shown = popCheckIn(checkInCloseDialogMessages, false);
                if (shown != null) {
                    openGroup(shown.getGroupId() + "");
                }
            }
        });
        myCheckInCloseDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                popCheckIn(checkInCloseDialogMessages, false);
            }
        });
        try {
            myCheckInCloseDialog = myCheckInCloseDialogBuilder.create(messageEntity);
            myCheckInCloseDialog.setCancelable(false);
            myCheckInCloseDialog.show();
        } catch (Exception e) {
            MyLog.write("MainActivity", "showCheckInCloseDialog error=" + e.toString());
        }
    }

    MessageEntity popCheckIn(List<MessageEntity> list, boolean isCheckIn) {
        MessageEntity shown = null;
        if (list.size() > 0) {
            shown = list.remove(list.size() - 1);
        }
        if (MessageSoundService.isMessageSoundPlaying) {
            stopService(new Intent(MainActivity.this, MessageSoundService.class));
        }
        if (isCheckIn) {
            showCheckInDialog();
        } else {
            showCheckInCloseDialog();
        }
        return shown;
    }

    /**
     * The organisation emergency dialog. Both buttons stop the alarm and mark the shown
     * emergencies as seen, the way AlertDialogActivity does; the checklist button opens the
     * emergency's checklist.
     */
    public void showOrganizationAlertDialog() {
        if (revEmergencyList.size() == 0) {
            dismissDialog(organizationAlertDialog);
            return;
        }
        final Emergency emergency = revEmergencyList.get(revEmergencyList.size() - 1);
        if (organizationAlertDialog != null && organizationAlertDialog.isShowing() && organizationAlertBuilder != null) {
            if (!organizationAlertBuilder.isOnStop()) {
                organizationAlertBuilder.updataView(emergency, organizationChecklistListener);
                return;
            } else {
                dismissDialog(organizationAlertDialog);
            }
        }
        if (Constants.mContext == null) {
            return;
        }
        organizationAlertBuilder = new MyOrganizationAlertDialog2.Builder(Constants.mContext);
        organizationAlertBuilder.setPositiveButton(R.string.emergency_str364, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                popEmergency();
            }
        });
        organizationAlertBuilder.setNegativeButton(R.string.emergency_str365, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                popEmergency();
            }
        });
        try {
            organizationAlertDialog = organizationAlertBuilder.create(emergency, organizationChecklistListener);
            organizationAlertDialog.setCancelable(false);
            organizationAlertDialog.show();
        } catch (Exception e) {
            MyLog.write("MainActivity", "showOrganizationAlertDialog error=" + e.toString());
        }
    }

    View.OnClickListener organizationChecklistListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Emergency shown = popEmergency();
            if (shown != null && Constants.mContext != null) {
                Intent intent = new Intent(Constants.mContext, DisastersActivity.class);
                intent.putExtra("alertType", shown.getType());
                intent.putExtra("isOrganizationChecklist", true);
                intent.putExtra("action", shown.getActionString());
                Constants.mContext.startActivity(intent);
            }
        }
    };

    Emergency popEmergency() {
        Emergency shown = null;
        if (revEmergencyList.size() > 0) {
            shown = revEmergencyList.remove(revEmergencyList.size() - 1);
        }
        stopOrganizationAlertSound();
        if (ReportEmergencyActivity.handler != null) {
            ReportEmergencyActivity.handler.sendEmptyMessage(19);
        }
        if (shown != null) {
            SharedPreferences sharedPreferences = getSharedPreferences("alertSharePreference" + Constants.account, 0);
            if (sharedPreferences.getString("" + shown.getId(), "").equals("")) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("" + shown.getId(), "" + shown.getId());
                editor.commit();
            }
        }
        if (revEmergencyList.size() > 0) {
            showOrganizationAlertDialog();
        } else {
            dismissDialog(organizationAlertDialog);
        }
        return shown;
    }

    void dismissDialog(Dialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Starts a service in the foreground when the app is in the background on Android 8 and
     * later, as the services expect through "isStartForegroundService".
     */
    void startSoundService(Intent intent) {
        if (CrashApplication.isApplicationRunningBackground() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.putExtra("isStartForegroundService", true);
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    /**
     * The alert tone of the alert's type in its group, for 30 seconds (timer -1008, code 12).
     */
    public void startAlertSound(AlertEntity ae) {
        if (AlertSoundService.isAlertSoundPlaying || Constants.IS_DISTURB_MODEL || Constants.onLineMute != 0) {
            return;
        }
        if (removedMessageSoundIDs.get(ae.getAlertId() + "") != null) {
            return;
        }
        revAlertEntity = ae;
        alertPlayingSoundGroupId = "" + ae.getAlertGroupId();
        Intent intent = new Intent(MainActivity.this, AlertSoundService.class);
        intent.putExtra("alertId", ae.getAlertId() + "");
        intent.putExtra("audioType", getAlertAudioType(ae));
        startSoundService(intent);
        MsgManager.stopTimerTaskMsg(MsgUtil.START_PLAY_AlertSOUND);
        MsgManager.startTimerTaskMsg(MsgUtil.START_PLAY_AlertSOUND);
    }

    String getAlertAudioType(AlertEntity ae) {
        if (ae.getAlertSoundType() != null && !ae.getAlertSoundType().equals("")) {
            return ae.getAlertSoundType();
        }
        GroupEntity groupEntity = groups.get(ae.getAlertGroupId());
        if (groupEntity != null) {
            try {
                List<AlertEntity> alertTypes = groupEntity.getAlertEntities();
                if (alertTypes == null || alertTypes.isEmpty()) {
                    alertTypes = readGroupAlertTypes(groupDetailsMap.get(ae.getAlertGroupId()));
                }
                for (AlertEntity alertType : alertTypes) {
                    if (alertType.getAlertType().trim().equalsIgnoreCase(ae.getAlertType().trim())) {
                        return alertType.getAlertSoundType();
                    }
                }
            } catch (Exception e) {
            }
        }
        return "";
    }

    /**
     * The alert types with their sounds in a group's info answer as GroupDetailsThread keeps it
     * (tag 0x26 laid out as ChatActivity reads it: sound, send type, name length, name).
     */
    List<AlertEntity> readGroupAlertTypes(byte[] data) {
        List<AlertEntity> alerts = new ArrayList<AlertEntity>();
        try {
            int count = ByteUtil.bytesToShort(data, 0);
            for (int i = 0, index = 2; i < count && index + 3 <= data.length; i++) {
                byte tag = data[index];
                int len = ByteUtil.bytesToShort(data, index + 1);
                index += 3;
                if (tag == 0x26) {
                    AlertEntity alert = new AlertEntity();
                    alert.setAlertSoundType(new String(data, index, 1));
                    int nameLen = ByteUtil.bytesToShort(data, index + 2);
                    alert.setAlertType(new String(data, index + 4, Math.min(nameLen, len - 4)).trim());
                    alerts.add(alert);
                }
                index += len;
            }
        } catch (Exception e) {
        }
        return alerts;
    }

    /**
     * The tip types in a group's info answer as GroupDetailsThread keeps it (tag 0x1D, read as
     * ChatActivity reads it).
     */
    List<TipTypeEntity> readGroupTipTypes(byte[] data) {
        List<TipTypeEntity> tipTypes = new ArrayList<TipTypeEntity>();
        try {
            int count = ByteUtil.bytesToShort(data, 0);
            for (int i = 0, index = 2; i < count && index + 3 <= data.length; i++) {
                int len = ByteUtil.bytesToShort(data, index + 1);
                if (data[index] == 0x1D) {
                    tipTypes.add(ChatActivity.parseTipType(java.util.Arrays.copyOfRange(data, index + 3, index + 3 + len)));
                }
                index += 3 + len;
            }
        } catch (Exception e) {
        }
        return tipTypes;
    }

    public void stopAlertSound() {
        MsgManager.stopTimerTaskMsg(MsgUtil.START_PLAY_AlertSOUND);
        if (AlertSoundService.isAlertSoundPlaying) {
            stopService(new Intent(MainActivity.this, AlertSoundService.class));
        }
        alertPlayingSoundGroupId = "";
    }

    /**
     * The panic tone for 30 seconds (timer -1007, code 11).
     */
    public void startPanicSound(String panicId) {
        if (PanicAoundService.isPanicSoundPalying || Constants.IS_DISTURB_MODEL || Constants.onLineMute != 0) {
            return;
        }
        if (removedMessageSoundIDs.get(panicId) != null) {
            return;
        }
        Intent intent = new Intent(MainActivity.this, PanicAoundService.class);
        intent.putExtra("panicId", panicId);
        startSoundService(intent);
        MsgManager.stopTimerTaskMsg(MsgUtil.START_PLAY_PANICSOUND);
        MsgManager.startTimerTaskMsg(MsgUtil.START_PLAY_PANICSOUND);
    }

    public void stopPanicSound() {
        MsgManager.stopTimerTaskMsg(MsgUtil.START_PLAY_PANICSOUND);
        if (PanicAoundService.isPanicSoundPalying) {
            stopService(new Intent(MainActivity.this, PanicAoundService.class));
        }
        panicPlayingSoundGroupId = "";
    }

    public void startMessageSound(boolean isNeedPlaySound, boolean isCheckInSound) {
        if (Constants.IS_DISTURB_MODEL || Constants.onLineMute != 0) {
            return;
        }
        Intent intent = new Intent(MainActivity.this, MessageSoundService.class);
        intent.putExtra("isNeedPlaySound", isNeedPlaySound);
        intent.putExtra("isCheckInSound", isCheckInSound);
        startSoundService(intent);
    }

    /**
     * The release sound by the mode the release carries, as BackGroundService plays it: 2 the
     * release sound, 3 the message sound, 1 a one-second vibration.
     */
    void playReleasedSound(int releasedSoundMode) {
        if (Constants.IS_DISTURB_MODEL == false && Constants.isLogin && Constants.onLineMute == 0) {
            if (releasedSoundMode == 2) {
                if (PlayReleaseSoundService.isPlaying == false) {
                    PlayReleaseSoundService.isPlaying = true;
                    startSoundService(new Intent(MainActivity.this, PlayReleaseSoundService.class));
                }
            } else if (releasedSoundMode == 3) {
                startMessageSound(true, false);
            }
        }
        if (Constants.IS_DISTURB_MODEL == false && releasedSoundMode == 1) {
            try {
                Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                vibrator.vibrate(1000);
            } catch (Exception e) {
            }
        }
    }

    void stopReleasedSound() {
        if (PlayReleaseSoundService.isPlaying) {
            stopService(new Intent(MainActivity.this, PlayReleaseSoundService.class));
        }
    }

    void stopOrganizationAlertSound() {
        com.zallania.android.mobile_emergency.app.handler.task.MsgManager.stopTimerTaskMsg(com.zallania.android.mobile_emergency.app.handler.task.MsgUtil.START_ALERT_SOUND_TIME_TASK);
        ReceiverEmergencyService.isRunnig = false;
        stopService(new Intent(MainActivity.this, ReceiverEmergencyService.class));
        if (VibrateService.isVibrateServiceRunning) {
            stopService(new Intent(MainActivity.this, VibrateService.class));
        }
    }

    void startGPSService() {
        if (!GPSService.isGPSServiceRunning) {
            startSoundService(new Intent(MainActivity.this, GPSService.class));
        }
    }

    /**
     * Asks to switch GPS on, as BusinessMainActivity does.
     */
    void showGPSDialog() {
        if (gpsDialog != null && gpsDialog.isShowing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(Constants.mContext != null ? Constants.mContext : this);
        builder.setTitle(R.string.emergency_str313);
        builder.setMessage(R.string.emergency_str314);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(i, 1);
            }
        });
        builder.setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        gpsDialog = builder.create();
        gpsDialog.setCancelable(false);
        try {
            gpsDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * A group left or deleted: the same clean-up MsgHandler does when this screen is not there.
     */
    void removeGroup(long groupId) {
        try {
            lastMessageMap.remove("" + groupId);
            if (groups.get(groupId + "") != null) {
                groups.get("" + groupId).setLastMessageEntity(new MessageEntity());
            }
            ongoingAlertMaps.remove("" + groupId);
            panicMaps.remove("" + groupId);
            MessageDao msgDao = new MessageDao(MainActivity.this);
            msgDao.deleteMessageByGroupId(groupId);
            GroupDao groupDao = new GroupDao(MainActivity.this);
            groupDao.deleteByGroupId(Constants.account, "" + groupId);
            NoticeGroupDetailsDB noticeGroupDetailsDB = new NoticeGroupDetailsDB(MainActivity.this);
            noticeGroupDetailsDB.deleteByGroupId(Constants.account, "" + groupId);
            File file = new File(FileUtils.getSDPath() + "/" + "JalsaTec" + "/" + Constants.account + "/notice/" + groupId);
            FileUtils.deleteFileDirSafelyDeleteDir(file);
            groups.remove("" + groupId);
            if (NoticeGroupsActivity.handler != null) {
                NoticeGroupsActivity.handler.sendEmptyMessage(21);
            }
        } catch (Exception e) {
            MyLog.write("MainActivity", "removeGroup error=" + e.toString());
        }
        initFastAlertData();
        refreshFastAlert();
        updateTabCount();
    }

    /**
     * A message about the session, whose OK signs the user out.
     */
    void showSignOutDialog(int commentStr) {
        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(Constants.mContext != null ? Constants.mContext : this);
        builder.setCommentStr(commentStr);
        builder.setTitle(R.string.dialog_title);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                signOut();
            }
        });
        builder.setNegtiveInVisiable(true);
        MyMessageDialog dialog = builder.create();
        dialog.setCancelable(false);
        try {
            dialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Terms and privacy must be accepted before signing in again (result 121), as on the login
     * screen: accepting signs in again with the acceptance, cancelling signs out.
     */
    void showTermPrivacyDialog() {
        SharedPreferences privacyAccept = getSharedPreferences("privacy_accept", MODE_PRIVATE);
        if (privacyAccept.getBoolean(Constants.account, false)) {
            reLogin();
            return;
        }
        MyTermPrivacyDialog.Builder builder = new MyTermPrivacyDialog.Builder(Constants.mContext != null ? Constants.mContext : this);
        builder.setPositiveButton(R.string.MyTermPrivacyDialog_str2, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences.Editor iseditor = getSharedPreferences("privacy_accept", MODE_PRIVATE).edit();
                iseditor.putBoolean(Constants.account, true);
                iseditor.commit();
                dialog.dismiss();
                reLogin();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                signOut();
            }
        });
        MyTermPrivacyDialog myTermPrivacyDialog = builder.create();
        myTermPrivacyDialog.setCancelable(false);
        try {
            myTermPrivacyDialog.show();
        } catch (Exception e) {
        }
    }

    void reLogin() {
        LoginServiceInThread.privacy_accept = 1;
        MsgManager.stopTimerTaskMsg(MsgUtil.BackGroundLoginThreadReq);
        MsgManager.startTimerTaskMsg(MsgUtil.BackGroundLoginThreadReq);
        new LoginServiceInThread().startLogin();
    }

    /**
     * Signs out here: sounds, GPS and the background service stop, the session ends, the shared
     * state is cleared and the login screen opens without signing in by itself.
     */
    public void signOut() {
        SharedPreferences sp = getSharedPreferences("mysettings", MODE_PRIVATE);
        SharedPreferences.Editor et = sp.edit();
        et.putBoolean("isDirectLogin", false);
        if (sp.getBoolean("isSSOLogin", false)) {
            et.putString("account", "");
            et.putString("account_alias", "");
        }
        et.commit();
        dismissDialog(alertDialog);
        dismissDialog(releasedAlertDialog);
        dismissDialog(panicDialog);
        dismissDialog(releasedPanicDialog);
        dismissDialog(checkInDialog);
        dismissDialog(myCheckInCloseDialog);
        dismissDialog(organizationAlertDialog);
        alertDialogEntities.clear();
        alertReleasedDialogEntities.clear();
        panicDialogEntities.clear();
        panicReleasedDialogEntities.clear();
        checkInDialogMessages.clear();
        checkInCloseDialogMessages.clear();
        revEmergencyList.clear();
        stopAlertSound();
        stopPanicSound();
        stopReleasedSound();
        stopOrganizationAlertSound();
        MsgManager.stopTimerTaskMsg(MsgUtil.start_send_panic_data_5seconds);
        MsgManager.stopTimerTaskMsg(MsgUtil.BackGroundLoginThreadReq);
        if (GPSService.isGPSServiceRunning) {
            stopService(new Intent(MainActivity.this, GPSService.class));
        }
        stopService(new Intent(MainActivity.this, BackGroundService.class));
        try {
            JniConfig.jniUtil.proxy_logout();
        } catch (Exception e) {
        }
        Constants.isOffline = true;
        Constants.isLogin = false;
        Constants.isActive = false;
        ongoingAlertMaps.clear();
        panicMaps.clear();
        ongoingCheckIn.clear();
        revedMessgeIDs.clear();
        groupDetailsMap.clear();
        groupDetailsTimestampMap.clear();
        groups.clear();
        lastMessageMap.clear();
        lastGroupMesageEntity.clear();
        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }
}
