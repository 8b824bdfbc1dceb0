package com.zallania.support;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import android.util.Log;

import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.activity.report_emergency.ReportEmergencyActivity;
import com.zallania.android.mobile_emergency.app.catchexception.CrashApplication;
import com.zallania.android.mobile_emergency.app.entity.Emergency;
import com.zallania.android.mobile_emergency.app.utils.BusinessConstants;
import com.zallania.jalsatec.activity.main.FastAlertActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.ReunificationOperateActivity;
import com.zallania.jalsatec.activity.noticegroup.TipTypeActivity;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.handler.task.MsgManager;
import com.zallania.jalsatec.handler.task.MsgUtil;
import com.zallania.jalsatec.service.BackGroundService;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.log.MyLog;
import com.zallania.sipjni.JniConfig;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the login result and connection state callbacks from the native layer.
 */
public class JNIMsgProxy {
    public static long loginInTime;
    public static boolean isNeedDeleteApplyListData;
    public static int autherInCount;
    public static long loginTime;
    public static boolean is_synchronous_data_res;
    public static boolean isNeedReqOrganizationData;
    public static boolean isKickOff;
    public static List<Emergency> emergencies;
    public static boolean is_alert_group_list_res;
    public static boolean is_profile_ext_res;
    int oldRosterPermission = 0;

    /**
     * Called with result 1 on success, which reloads the native user info into Constants and
     * BusinessConfig. Any other value marks the client offline. The rest of the method runs for
     * every result.
     */
    public void auth_res(int result, int userShortNum ,long shorNum) {
        MyLog.write("JNIMsgProxy", "auth_res result=" + result);
        // Cleared on every call so a stale request flag from an earlier login cannot carry over;
        // the "@" account branch may set it again.
        JNIMsgProxy.isNeedReqOrganizationData = false;
        if(result == 1)
        {
            is_synchronous_data_res = false;
            if (MsgHandler.mainHandler != null)
                MsgHandler.mainHandler.sendEmptyMessage(26);

            if (MsgHandler.mainHandler != null)
                MsgHandler.mainHandler.sendEmptyMessage(19);
            try {
                // Reads the per-account "<account>_api" prefs. An empty entry, bad JSON or any
                // other exception leaves the three API constants at their previous values.
                String api_info = CrashApplication.getInstance().getSharedPreferences(Constants.account+"_api", Context.MODE_PRIVATE)
                        .getString("json_data", "");
                if (api_info!=null&&!api_info.equals("")){
                    try {
                        JSONObject jsonObject = new JSONObject(api_info);
                        String api_service_main_url = jsonObject.getString("api_service_main_url");
                        // A main url of "base" gives "base/v1.0/safetyIPassApp/",
                        // "base/v1.0/roster/" and "base/v1.0/cgConfig/".
                        Constants.QR_CODE_INFO_API = api_service_main_url + "/v1.0/safetyIPassApp/";
                        Constants.REUNIFICATION_STUDENT_INFO_API = api_service_main_url+"/v1.0/roster/";
                        Constants.JALSATEC_CONFIG_API = api_service_main_url + "/v1.0/cgConfig/";
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }catch (Exception ex){

            }

            Constants.currentOnLineMute = 0;
            byte[] name = new byte[JniConfig.jniUtil.get_userInfo_length("version_name")];
            JniConfig.jniUtil.get_userInfo_payload("version_name", name);
            // String.trim drops every char at or below a space, including the NUL padding a
            // fixed-size native buffer may carry. The other userInfo strings below rely on this
            // before their equals checks.
            String name_str = new String(name).trim();
            try {
                // A failure while reading this one value falls back to false. The unguarded reads
                // that follow have no such fallback.
                byte[] fast_alert_main_interface = new byte[JniConfig.jniUtil.get_userInfo_length("fast_alert_main_interface")];
                JniConfig.jniUtil.get_userInfo_payload("fast_alert_main_interface", fast_alert_main_interface);
                // This value is not trimmed, so any trailing padding makes the comparison with "1"
                // fail and leaves the flag false.
                String fast_alert_main_interface_str = new String(fast_alert_main_interface);
                Log.i("lujingang", "fast_alert_main_interface=" + fast_alert_main_interface_str);
                if (fast_alert_main_interface_str.equals("1"))
                    MainActivity.isSupportFastAlertFirstShow = true;
                else
                    MainActivity.isSupportFastAlertFirstShow = false;
            }catch (Exception e){
                MainActivity.isSupportFastAlertFirstShow = false;
                e.printStackTrace();
            }
            byte[] url = new byte[JniConfig.jniUtil.get_userInfo_length("url")];
            JniConfig.jniUtil.get_userInfo_payload("url", url);
            String url_str = new String(url).trim();

            byte[] alert_property = new byte[JniConfig.jniUtil.get_userInfo_length("alert_property")];
            JniConfig.jniUtil.get_userInfo_payload("alert_property", alert_property);
            String alert_property_str = new String(alert_property).trim();
            byte[] notice_property = new byte[JniConfig.jniUtil.get_userInfo_length("notice_property")];
            JniConfig.jniUtil.get_userInfo_payload("notice_property", notice_property);
            String notice_property_str = new String(notice_property).trim();
            byte[] silence_mode = new byte[JniConfig.jniUtil.get_userInfo_length("silence_mode")];
            JniConfig.jniUtil.get_userInfo_payload("silence_mode", silence_mode);
            String silence_mode_str = new String(silence_mode).trim();
            byte[] org_property = new byte[JniConfig.jniUtil.get_userInfo_length("org_property")];
            JniConfig.jniUtil.get_userInfo_payload("org_property", org_property);
            String org_property_str = new String(org_property).trim();

            byte[] online_token = new byte[JniConfig.jniUtil.get_userInfo_length("online_token")];
            JniConfig.jniUtil.get_userInfo_payload("online_token", online_token);
            Constants.online_token = new String(online_token).trim();

            byte[] bizGroupId = new byte[JniConfig.jniUtil.get_userInfo_length("bizGroupId")];
            JniConfig.jniUtil.get_userInfo_payload("bizGroupId", bizGroupId);
            String bizGroupId_str = new String(bizGroupId).trim();


            // A "0" id is normalized to empty, so stored prefs and Constants never hold "0".
            if (bizGroupId_str == null || bizGroupId_str.trim().equals("0")) {
                bizGroupId_str = "";
            }
            Constants.bizGroupId = bizGroupId_str;
            byte[] bizDomainId = new byte[JniConfig.jniUtil.get_userInfo_length("bizDomainId")];
            JniConfig.jniUtil.get_userInfo_payload("bizDomainId", bizDomainId);
            String bizDomainId_str = new String(bizDomainId).trim();

            if (bizDomainId_str == null || bizDomainId_str.trim().equals("0")) {
                bizDomainId_str = "";
            }
            Constants.bizDomainId = bizDomainId_str;
            MyLog.write("auth_res", "supportAlert=" + alert_property_str+"supportNotice="+notice_property_str
                    +"silenceState="+silence_mode_str+"org_propert="+org_property_str);

            // Organization support counts an empty property as enabled, but only for client type
            // 1. Any other client type always gets false.
            if ((org_property_str.equals("1") || org_property_str.trim().equals("")) && Constants.softClientType == 1)
                BusinessConfig.isSupportorganization = true;
            else
                BusinessConfig.isSupportorganization = false;

            if (silence_mode_str.equals("1"))
                Constants.onLineMute = 1;
            else
                Constants.onLineMute = 0;
            if (alert_property_str.equals("1")) {
                BusinessConfig.isSupportAlert =true;

            }
            else {
                BusinessConfig.isSupportAlert =false;

            }
            if (notice_property_str.equals("1"))
                BusinessConfig.isSupportNotice =true;
            else
                BusinessConfig.isSupportNotice =false;

            // Persists the flags to "xml<account>" with commit, which writes synchronously before
            // the rest of the login handling runs.
            if (CrashApplication.getInstance() != null) {
                SharedPreferences prefs = CrashApplication.getInstance().getSharedPreferences("xml"+ Constants.account, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();

                editor.putBoolean("isSupportAlert", BusinessConfig.isSupportAlert);
                editor.putBoolean("isSupportNotice",BusinessConfig.isSupportNotice);
                editor.putBoolean("isSupportorganization",BusinessConfig.isSupportorganization);
                editor.putLong("organization_shortnum", shorNum);
                editor.putString("bizGroupId", bizGroupId_str);
                editor.putBoolean("isSupportFastAlertFirstShow", MainActivity.isSupportFastAlertFirstShow);
                editor.putString("bizDomainId", bizDomainId_str);
                editor.commit();


            }
            // hasBusiness needs all three: a positive organization short number, organization
            // support and client type 1.
            if(shorNum > 0 && BusinessConfig.isSupportorganization && Constants.softClientType == 1){


                BusinessMainActivity.hasBusiness = true;
            }else
                BusinessMainActivity.hasBusiness = false;
            if (BusinessMainActivity.handler != null)
                BusinessMainActivity.handler.sendEmptyMessage(14);

            if (BusinessMainActivity.handler != null)
                BusinessMainActivity.handler.sendEmptyMessage(31);
            if (MainActivity.handler != null)
                MainActivity.handler.sendEmptyMessage(77);
            if (MainActivity.handler != null)
                MainActivity.handler.sendEmptyMessage(86);
            Log.i("lujingang", "auth_res111=" + result+"userShortNum="+userShortNum+"name="+name_str+"url="+"new_version_info="+url_str);

            if (MsgHandler.mainHandler != null)
                MsgHandler.mainHandler.sendEmptyMessage(15);
            // Pending VIP info requests from the previous session are forgotten on every
            // successful login.
            MsgHandler.vip_info_req_seq_map
                    .clear();
            MsgHandler.vip_info_req_vip_map
                    .clear();

            if (MsgHandler.mainHandler != null)
                MsgHandler.mainHandler.sendEmptyMessage(16);

            Constants.isOffline = false;

            if (MainActivity.handler != null) {
                // Snapshots the current panic map into oldPanicMaps before message 75, and only
                // when the main screen handler exists.
                MainActivity.oldPanicMaps.clear();
                MainActivity.oldPanicMaps.putAll(MainActivity.panicMaps);
                MainActivity.handler.sendEmptyMessage(75);
            }
            // Both timestamps are set to now. The background login delay goes back to 60000 ms (60
            // s) and the retry count to zero.
            loginTime = System.currentTimeMillis();
            MsgManager.BackGroundLoginDelateTime = 60000;
            autherInCount = 0;
            JNIMsgProxy.isNeedDeleteApplyListData = true;
            NoticeGroupsActivity.hasGetMemberStatues = false;
            NoticeGroupsActivity.hasGetOffLineAudit = false;
            loginInTime = System.currentTimeMillis();

            // name_str is never null here, so only a non-empty url_str turns the update flag on.
            // The download URL is always cleared; only the info URL is kept.
            if (name_str != null && !url_str.equals("")) {
                Constants.hasNewVersion = true;
                Constants.newVersionName = name_str;
                Constants.newVersionUrl = "";
                Constants.newVersionInfoUrl = url_str;
            } else {
                Constants.hasNewVersion = false;
                Log.i("lujingang", "Constants.hasNewVersion JniMSutil 246");
                Constants.newVersionName = "";
                Constants.newVersionUrl = "";
                Constants.newVersionInfoUrl = "";
            }

            // The login screen takes precedence. The main screen gets message 38 only when no
            // login handler exists.
            if (LoginActivity.handler != null) {
                LoginActivity.handler
                        .sendEmptyMessage(3);
            } else {
                if (MainActivity.handler != null) {
                    MainActivity.handler
                            .sendEmptyMessage(38);
                }
            }
            // The main screen is preferred; the login screen is reached only through a 1500 ms
            // delayed message.
            if (Constants.isLogin) {
                if (MainActivity.handler != null) {
                    MainActivity.handler.sendEmptyMessage(46);
                } else if (LoginActivity.handler != null) {
                    LoginActivity.handler
                            .sendEmptyMessageDelayed(7, 1500);

                }
            }

            if (Constants.mContext != null) {
                if (Constants.mContext instanceof ReunificationOperateActivity) {
                    if (ReunificationOperateActivity.handler != null)
                        ReunificationOperateActivity.handler
                                .sendEmptyMessage(10);
                }
            }

            BusinessLoginActivity.shorNum = shorNum;
            Constants.organizationShortNum = shorNum;
            MyLog.write("lujingang","LoginActivity.shorNum="+BusinessLoginActivity.shorNum);

            if (BusinessMainActivity.handler != null)
                BusinessMainActivity.handler.sendEmptyMessage(16);

            // Reset so the alert group list response is awaited again for this session.
            is_alert_group_list_res = false;

            if (MsgHandler.mainHandler != null) {
                MsgHandler.mainHandler.sendEmptyMessage(10);
            }

            if (Constants.isInGroup && ChatActivity.groupEntity != null) {
                if (ChatActivity.handler != null)
                    ChatActivity.handler.sendEmptyMessage(81);
            }

            // Captures the roster permission as it stood at this login, per proxy instance.
            oldRosterPermission = BusinessConstants.rosterPermission;
            if (Constants.mContext != null) {
                if (Constants.mContext instanceof TipTypeActivity) {
                    if (TipTypeActivity.handler != null)
                        TipTypeActivity.handler.sendEmptyMessageDelayed(23, 1000);
                }
            }

            MsgHandler.JALSATEC_API_GET_REQ();

            MsgHandler.fast_alert_list_get_req();
        }
        else {
            Constants.isOffline = true;
            if (MainActivity.handler != null)
                MainActivity.handler
                        .sendEmptyMessage(61);
        }

        // This runs for every result, not only success. A zero userShortNum is skipped, so a
        // previously stored "<account>_shortNum" in "mysettings" survives a failed login.
        if (Constants.mContext != null) {
            if (userShortNum != 0) {
                if (Constants.mContext != null) {
                    SharedPreferences settings = Constants.mContext.getSharedPreferences(
                            "mysettings", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putLong(Constants.account + "_shortNum", userShortNum);
                    editor.commit();
                }

            }
        }
        // When logged in, results 1, 118, 119 and 120 stop timer -1003. Results 121 and 138 leave
        // it running, and any other code is only logged.
        if (Constants.isLogin) {
            Log.i("lujingang", "auth_res1=" + result);
            if (result == 1) {
                MsgManager.stopTimerTaskMsg(-1003);
                Constants.shortNum = userShortNum;
                if (MsgHandler.mainHandler != null)
                    MsgHandler.mainHandler.sendEmptyMessage(2);
                if (NoticeGroupsActivity.handler != null)
                    NoticeGroupsActivity.handler.sendEmptyMessage(20);
            } else if (result == 118) {
                MsgManager.stopTimerTaskMsg(-1003);
                if (MainActivity.handler != null)
                    MainActivity.handler.sendEmptyMessage(50);
            } else if (result == 119) {
                MsgManager.stopTimerTaskMsg(-1003);
                if (MainActivity.handler != null)
                    MainActivity.handler.sendEmptyMessage(55);
            } else if (result == 120) {
                MsgManager.stopTimerTaskMsg(-1003);
                if (MainActivity.handler != null)
                    MainActivity.handler
                            .sendEmptyMessage(54);
            } else if (result == 121) {
                if (MainActivity.handler != null)
                    MainActivity.handler.sendEmptyMessage(85);
            } else if (result == 138) {
                if (MainActivity.handler != null)
                    MainActivity.handler.sendEmptyMessage(92);
            } else {
                MyLog.write("lujingang", "delatTime auth=" + MsgManager.BackGroundLoginDelateTime + "BackGroundLoginThreadReqStartTime=" + MsgUtil.BackGroundLoginThreadReqStartTime);

            }
        } else {
            Log.i("lujingang", "auth_res2=" + result);
            if (result == 1) {
                Constants.shortNum = userShortNum;

            }

            // When not logged in, the raw result travels to the login screen in the bundle key
            // "result" with what 1. It is dropped if that screen has no handler.
            Message msg = new Message();
            msg.getData().putInt("result", result);
            msg.what = 1;

            if (LoginActivity.handler != null)
                LoginActivity.handler.sendMessage(msg);
        }
        if (result == 1) {
            MyLog.write("auth_res  result=1", "");
            if (result == 1) {
                if (MainActivity.handler != null)
                    MainActivity.handler.sendEmptyMessage(16);
                else if (LoginActivity.handler != null)
                    LoginActivity.handler.sendEmptyMessage(6);
            }

            Log.i("JNIMsgProxy", "auth_res f ");
            Log.i("JNIMsgProxy", "auth_res g ");

            // Timer -1022 is stopped before it is started so only one instance runs.
            MsgManager.startTimerTaskMsg(-1004);

            MsgHandler.ACCOUNT_INFO_REQ();
            MsgManager.stopTimerTaskMsg(-1022);
            MsgManager.startTimerTaskMsg(-1022);
            MsgHandler.jalsatec_news_req(0L, 0L);
            // The profile-ext response flag is reset before the request goes out, and only when
            // organization support is on.
            if (MsgHandler.mainHandler != null && BusinessConfig.isSupportorganization) {
                is_profile_ext_res = false;
                MsgHandler.mainHandler
                        .sendEmptyMessage(8);
            }
        }
        // Sent at once when the notice groups screen is up, otherwise delayed by 3000 ms.
        if (MsgHandler.mainHandler != null && NoticeGroupsActivity.handler != null)
            MsgHandler.mainHandler.sendEmptyMessage(13);
        else if (MsgHandler.mainHandler != null)
            MsgHandler.mainHandler.sendEmptyMessageDelayed(13, 3000);
        NoticeGroupsActivity.isFirstLogin =false;
        if (Constants.mContext != null) {
            if (Constants.mContext instanceof NoticeGroupsActivity) {
                if (NoticeGroupsActivity.handler != null)
                    NoticeGroupsActivity.handler.sendEmptyMessage(10);
            }
        }
        if (MsgHandler.mainHandler != null)
            MsgHandler.mainHandler.sendEmptyMessage(2);
        // Accounts containing "@" get this extra emergency and organization handling. Message 29
        // is sent for them whatever the result.
        if (Constants.account.indexOf("@") >= 0)
        {

            if (result == 1) {
                BusinessMainActivity.isEmergency = false;
                if (BusinessMainActivity.handler != null) {
                    Message msg = new Message();
                    msg.what = 15;
                    msg.getData().putInt("result", result);
                    BusinessMainActivity.handler.sendMessage(msg);
                }

                // Both emergency lists are emptied on a successful login for these accounts.
                BusinessLoginActivity.emergencies.clear();
                JNIMsgProxy.emergencies.clear();
                if (MainActivity.handler != null)
                    MainActivity.handler.sendEmptyMessage(73);
                if (BackGroundService.handler != null)
                    BackGroundService.handler.sendEmptyMessage(28);
                if (Constants.mContext != null) {
                    if (Constants.mContext instanceof ReportEmergencyActivity) {
                        if (ReportEmergencyActivity.handler != null)
                            ReportEmergencyActivity.handler.sendEmptyMessage(4);
                    }
                }
                // isNeedReqOrganizationData becomes true whenever the main screen handler is
                // missing or organization support is on. Only the "@" account path on success ever
                // sets it true.
                if(MainActivity.handler !=null&&!BusinessConfig.isSupportorganization) {
                    isNeedReqOrganizationData = false;
                    MainActivity.handler.sendEmptyMessage(87);
                }
                else
                    isNeedReqOrganizationData = true;
            }
            if (BackGroundService.handler != null)
                BackGroundService.handler.sendEmptyMessage(29);
        }

        if(result == 1) {
            if (MainActivity.handler != null)
                MainActivity.handler.sendEmptyMessage(96);

        }
    }

    public void logout_res(byte result) {

        MyLog.write("JNIMsgProxy", "logout_res result=" + result);
        Log.i("lujingang", "logout_res result=" + result);
    }

    /**
     * Sets isKickOff and schedules jni message 2 after 3000 ms on the login screen, or after 1000
     * ms anywhere else or with no current context.
     */
    public void kick_off() {
        isKickOff = true;

        Log.i("lujingang","kick_off");
        MyLog.write("JNIMsgProxy", "kick_off");
        if (Constants.mContext != null) {
            if (Constants.mContext instanceof LoginActivity) {
                if (MsgHandler.jniHandler != null)
                    MsgHandler.jniHandler.sendEmptyMessageDelayed(
                            2, 3000);
            } else {
                if (MsgHandler.jniHandler != null)
                    MsgHandler.jniHandler.sendEmptyMessageDelayed(
                            2, 1000);
            }
        } else {
            if (MsgHandler.jniHandler != null)
                MsgHandler.jniHandler.sendEmptyMessageDelayed(
                        2, 1000);
        }

    }

    /**
     * Same steps as offline_info, except the business main screen is not notified here.
     */
    public void disconnect_info() {
        MyLog.write("JNIMsgProxy", "disconnect_info");
        Log.i("lujingang", "offline_info");
        MyLog.write("JNIMsgProxy", "offline_info");
        Constants.isOffline = true;
        NoticeGroupsActivity.hasGetMemberStatues = false;
        NoticeGroupsActivity.hasGetOffLineAudit = false;
        if (MsgHandler.mainHandler != null)
            MsgHandler.mainHandler
                    .sendEmptyMessage(2);
        if (MsgHandler.mainHandler != null)
            MsgHandler.mainHandler.sendEmptyMessage(1);
        if (NoticeGroupsActivity.handler != null)
            NoticeGroupsActivity.handler.sendEmptyMessage(5);
        if(FastAlertActivity.handler != null)
            FastAlertActivity.handler.sendEmptyMessage(6);

    }

    /**
     * Marks the session online and clears the same flags a successful auth_res clears, including
     * the pending apply-list deletion.
     */
    public void resumeconnect_info() {
        MyLog.write("JNIMsgProxy", "resumeconnect_info");

        Log.i("lujingang","resumeconnect_info");

        Constants.isOffline = false;
        NoticeGroupsActivity.hasGetOffLineAudit =false;
        NoticeGroupsActivity.hasGetMemberStatues =false;
        JNIMsgProxy.isNeedDeleteApplyListData = true;
        if (MsgHandler.mainHandler != null)
            MsgHandler.mainHandler.sendEmptyMessage(2);

    }

    /**
     * Marks offline and notifies the same handlers as disconnect_info. The business main screen
     * gets message 20 only while it is the current context.
     */
    public void offline_info() {


        Log.i("lujingang","offline_info");
        MyLog.write("JNIMsgProxy", "offline_info");
        Constants.isOffline = true;
        NoticeGroupsActivity.hasGetMemberStatues = false;
        NoticeGroupsActivity.hasGetOffLineAudit = false;
        if (MsgHandler.mainHandler != null)
            MsgHandler.mainHandler.sendEmptyMessage(2);
        if (MsgHandler.mainHandler != null)
            MsgHandler.mainHandler.sendEmptyMessage(1);
        if (NoticeGroupsActivity.handler != null)
            NoticeGroupsActivity.handler.sendEmptyMessage(5);
        if(FastAlertActivity.handler != null)
            FastAlertActivity.handler.sendEmptyMessage(6);
        if (Constants.mContext != null) {
            if (Constants.mContext instanceof BusinessMainActivity){
                if (BusinessMainActivity.handler != null)
                    BusinessMainActivity.handler.sendEmptyMessage(20);
            }
        }

    }

}
