/*
 * Decodes server responses and pushed notices for the messaging and alert client, then hands each
 * result to whichever screen, service or worker thread is alive. Most binary bodies are a 2-byte
 * item count followed by items made of a 1-byte type, a 2-byte length and a value; newer bodies
 * carry JSON text. Results travel as android.os.Message objects to static handlers, each
 * null-checked before use, or as Bundles queued for worker threads that are started when idle.
 * State is shared through public static fields here, in Constants, BusinessConfig and the
 * activities, and in per-account SharedPreferences.
 */
package com.zallania.support;
import android.util.Log;
import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.entity.AlertGroup;
import com.zallania.android.mobile_emergency.app.entity.Emergency;
import com.zallania.android.mobile_emergency.app.entity.MapXml;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.entity.SafetyChannelsEntity;
import com.zallania.jalsatec.entity.SafetyNewsEntity;
import com.zallania.jalsatec.entity.UserEntity;
import com.zallania.jalsatec.interfaces.JalsatecNewsListener;
import com.zallania.jalsatec.interfaces.ServiceAcceptListener;
import com.zallania.jalsatec.interfaces.ServiceAcceptedListener;
import com.zallania.jalsatec.interfaces.ServiceApplyListener;
import com.zallania.jalsatec.interfaces.ServiceDeleteListener;
import com.zallania.jalsatec.interfaces.ServiceListReqListener;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.report_emergency.ReportEmergencyActivity;
import com.zallania.android.mobile_emergency.app.catchexception.CrashApplication;
import com.zallania.android.mobile_emergency.app.utils.BusinessConstants;
import com.zallania.jalsatec.activity.main.FastAlertActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.ReunificationOperateActivity;
import com.zallania.jalsatec.activity.noticegroup.TipTypeActivity;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.handler.task.MsgManager;
import com.zallania.jalsatec.handler.task.MsgUtil;
import com.zallania.jalsatec.service.BackGroundService;
import com.zallania.log.MyLog;
import com.zallania.sipjni.JniConfig;
import org.json.JSONException;
import org.json.JSONObject;
import android.os.Bundle;
import com.zallania.android.mobile_emergency.app.activity.notice.GrroupDetailsActivity;
import com.zallania.android.mobile_emergency.app.activity.notice.InternalNoticeSendActivity;
import com.zallania.android.mobile_emergency.app.activity.report_emergency.ReportActivity;
import com.zallania.android.mobile_emergency.app.entity.InternalNotice;
import com.zallania.jalsatec.activity.circle.CircleEditActivity;
import com.zallania.jalsatec.activity.creategroup.CreateGroupMainActivity;
import com.zallania.jalsatec.activity.myaccount.ChangePwdActivity;
import com.zallania.jalsatec.activity.myaccount.EditAccountActivity;
import com.zallania.jalsatec.activity.myaccount.MyAccountActivity;
import com.zallania.jalsatec.activity.myaccount.MyVerifyInfoActivity;
import com.zallania.jalsatec.activity.myservice.SubscribeActivity;
import com.zallania.jalsatec.activity.noticegroup.ExtMembersActivity;
import com.zallania.jalsatec.activity.noticegroup.OngoingAlertActivity;
import com.zallania.jalsatec.activity.noticegroup.SendAlertActivity;
import com.zallania.jalsatec.activity.noticegroup.TipsManageActivity;
import com.zallania.jalsatec.dialog.VIPVerifyDialog;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.activity.creategroup.GroupAliasActivity;
import com.zallania.jalsatec.activity.main.SafetyChannelActivity;
import com.zallania.jalsatec.activity.noticegroup.DetailsActivity;
import com.zallania.jalsatec.activity.setting.MySettingsActivity;
import com.zallania.jalsatec.entity.MySubscribService;
import com.zallania.android.mobile_emergency.app.db.ApplyDao;
import com.zallania.jalsatec.activity.creategroup.GroupAddPersonActivity;
import com.zallania.jalsatec.activity.main.NotificationCenterActivity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.JoinApplyEntity;
import com.zallania.android.mobile_emergency.app.activity.changePwd.PasswordChangeActivity;
import com.zallania.android.mobile_emergency.app.db.JalsatecNewsDao;
import com.zallania.android.mobile_emergency.app.utils.RecvMessageUtil;
import com.zallania.jalsatec.entity.NewsEntity;
import java.io.File;
import java.util.Iterator;
import com.zallania.android.mobile_emergency.app.activity.notice.CreateNoticeGroupActivity;
import com.zallania.android.mobile_emergency.app.activity.notice.NoticeSendActivity;
import com.zallania.android.mobile_emergency.app.handler.NoticeThread;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import com.zallania.android.mobile_emergency.app.activity.MySettingActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.ReadXML;
import com.zallania.android.mobile_emergency.app.activity.roster.PeriodActivity;
import com.zallania.android.mobile_emergency.app.activity.roster.ReadRosterByPull;
import com.zallania.android.mobile_emergency.app.db.RosterDB;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import com.zallania.android.mobile_emergency.app.activity.RegisterActivity;
import com.zallania.android.mobile_emergency.app.activity.report_emergency.AlertGroupDeatilsActivity;
import com.zallania.android.mobile_emergency.app.activity.report_emergency.CreateAlertGroupActivity;
import com.zallania.jalsatec.activity.main.ChannelDetailsActivity;
import com.zallania.jalsatec.checkin.activity.MemberCheckInActivity;
import com.zallania.jalsatec.checkin.entity.CheckInMessageEntity;
import com.zallania.android.mobile_emergency.app.entity.ResGetVodList;
import com.zallania.jalsatec.utils.WakeLockUtil;

public class JNIMsgProxy {

    public static boolean isLan = false;

    private static final String TAG = "JNIMsgProxy";

    static {
        // Loads the native library MsgProxy once, when the class is first initialized. If the
        // library cannot be found, initialization fails with UnsatisfiedLinkError and the class
        // cannot be used.
        System.loadLibrary("MsgProxy");
    }

    /**
     * Other code sets this to name the screen that sent a request. user_info_set_res,
     * notice_submit_res and special_text_notice_send_res compare it with fixed strings such as
     * "NoticeSendActivity" to choose a handler, and send nothing when it matches none of them.
     */
    public static String flag = "";
    public static String apnStr = "";
    /**
     * Filled by user_dir_get_res with every byte after the sixth byte of its payload, without
     * trimming, so any padding in the payload stays in the stored text.
     */
    public static String dir_url = "";

    /**
     * One-shot guard for user_dir_get_res. After the first directory response is handled it stays
     * true, because nothing in this class sets it back to false, so later directory responses
     * return at once.
     */
    public static boolean isReadContact = false;
    /**
     * Holds the directory version decoded from bytes 2 to 5 of the latest handled directory
     * response.
     */
    public static int contactVersion = 0;
    /**
     * Set by user_dir_get_res and by type 3 of emergency_update_info. It is false only when the
     * stored contact version equals the new one and the local contact file exists with non-zero
     * length; in every other case it is true.
     */
    public static boolean isContactChanged = false;
    /*
     * 正在通话
     */
    public static boolean isCallBusy = false;
    public static boolean isConferenceBusy = false;
    /*
     * 正在广播发送
     */
    public static boolean isBroadcastSendBusy = false;
    public static boolean isBroadcastRecvBusy = false;
    public static boolean isPanicBroadcastSendBusy = false;
    /*
     * 被踢
     */
    public static boolean isKicked = false;
    public static boolean isAlert = false;
    /**
     * Cleared on a successful login of an account whose name contains "@", together with the login
     * screen's own emergency list.
     */
    public static List<Emergency> emergencies = new ArrayList<Emergency>(); // 紧急事件列表
    public static boolean isReceiverEmergency = false;
    public static List<Emergency> releaseEmergencies = new ArrayList<Emergency>(); // 解除紧急事件列表
    public static List<Emergency> allReleaseEmergencies = new ArrayList<Emergency>(); // 所有解除紧急事件列表
    /*
     * 广播警报声音
     */
    public static String alertAudioType = " ";

    /**
     * Latest silence time applied; compared against each emergency status response.
     */
    //投放消息 body勿扰（禁言模式）时间
    public static long local_silence_time = 0;

    public static String schoolName = "";

    public static String clientStr = "";
    /**
     * Written by new_meg_info_get_res from a fixed 50-byte field, trimmed, and saved under
     * "unitId" in the "xml"+account preferences. It also serves as the school id when the roster
     * is reloaded after a permission change.
     */
    public static String unitId = "";

    public static List<MapXml> mapUrlList = new ArrayList<>();

    /*
     * 紧急单位数据是否有更新
     */
    public static boolean isEmergencyChanged = false;

    /**
     * Stays -1 until personal_info_get_res or profile_ext_res reads a permission byte. Each of
     * them copies the value into BusinessConstants.rosterPermission and saves it under
     * "rosterPermission" in the "jni"+account preferences.
     */
    public static int rosterPermission = -1;

    /**
     * Stamped with the current time in milliseconds on every successful auth_res.
     */
    public static long loginInTime = 0;
    /**
     * Set to true on every successful auth_res and in resumeconnect_info. This class never sets it
     * back to false; the code that consumes it is expected to do that.
     */
    public static boolean isNeedDeleteApplyListData = false;


    /**
     * Listeners take priority over local storage. When SERVICE_LISTENERS is non-empty, a join
     * application goes only to the listeners and is not written through ApplyDao; NEWS_LISTENERS
     * and the news DAO follow the same rule. All these lists are plain ArrayLists iterated without
     * locking.
     */
    public static List<ServiceApplyListener> SERVICE_LISTENERS = new ArrayList<>();
    public static List<ServiceDeleteListener> SERVICE_DELETE_LISTENERS = new ArrayList<>();
    public static List<JalsatecNewsListener> NEWS_LISTENERS = new ArrayList<>();
    public static List<ServiceAcceptListener> ACCEPT_LISTENERS = new ArrayList<>();
    public static List<ServiceAcceptedListener> ACCEPTED_LISTENERS = new ArrayList<>();
    public static List<ServiceListReqListener> SERVICE_LIST_LISTENERS = new ArrayList<>();
    /**
     * Holds text keys that notice_group_join_apply_info checks to drop repeated notices. That
     * method trims the list once it grows past 200 entries.
     */
    public static List<String> JOININFO_MSGSEQ_LIST = new ArrayList<>();

    /**
     * Reset to 0 on each successful auth_res.
     */
    public static int autherInCount = 0;

    /**
     * Cleared at the start of every auth_res. It is set to true again only on a successful login
     * of an "@" account when organization support is on or the main screen handler is absent.
     */
    public static boolean isNeedReqOrganizationData = false;
    /**
     * Set to true by kick_off; no method in this class sets it back to false.
     */
    public static boolean isKickOff = false;

    /**
     * Set to true by synchronous_data_res, whether or not its payload parsed.
     */
    // 同步数据
    public static boolean is_synchronous_data_res = false;
    /**
     * Compared with each timed-out seq to spot a sync request timeout.
     */
    // 同步请求的消息seq
    public static int synchronous_data_req_msg_seq = 0;

    /**
     * Stamped with the current time in milliseconds on each successful auth_res, alongside
     * loginInTime.
     */
    public static long loginTime = 0;

    public static List<String> releasedIds = new ArrayList<>();

    /**
     * Maps a request's message sequence, as text, to the group id that request asked about.
     * notice_group_emergency_status_res uses it to find which group's panic, alert and
     * reunification entries to clear.
     */
    public static Map<String, String> notice_group_emergency_status_req_ids = new HashMap<>();

    public static Map<String, String> groupModifyInfoReqIds = new HashMap<>();

    // 群组列表
    public static boolean is_notice_group_list_res = false;
    /**
     * Time in milliseconds of the latest notice group list response. request_timeout clears the
     * companion received flag when a stored list request times out.
     */
    public static long notice_group_list_res_time = 0;

    /**
     * vip_verify_res reads the request map only for logging. The response map below it is filled
     * there with each VIP id that arrives, used as both key and value.
     */
    public static Map<String, String> vip_verify_req_seq_map = new HashMap<>();
    public static Map<String, String> vip_verify_res_seq_map = new HashMap<>();

    /**
     * Holds the UserEntity built by each vip_verify_res, keyed by its VIP id as text. A later
     * response for the same id replaces the earlier entity.
     */
    public static Map<String, UserEntity> vipUserMap = new HashMap<>();

    public static int sysInfoCount = 0;
    /**
     * Set to true by internal_notice_group_list_res. internal_notice_group_change_info sets it to
     * false for change types 1 and 3, so a fresh list is fetched after such a change.
     */
    public static boolean is_internal_notice_group_list_res = false;
    public static long internal_notice_group_list_res_time = 0;
    public static boolean hasNewVersion = false;
    public static String emgListUrl = "";
    /**
     * Set to true by special_notice_group_list_res and set to false by
     * special_notice_group_change_info for operation types 1 and 3.
     */
    public static boolean is_special_notice_group_list_res = false;
    public static Map<String, List<Long>> specialGroupExt = new HashMap<>();
    public static long special_notice_group_list_res_time = 0;
    /**
     * Rebuilt on every admin_scope_ext_res: cleared, then filled with each non-empty unit id
     * mapped to itself, so a unit can be tested by key.
     */
    public static Map<String, String> MyManagenmentUnits = new HashMap<>();
    /**
     * Holds the range byte of the latest admin scope response; it is saved as "range" next to the
     * unit list.
     */
    public static int ManagenmentType = 0;
    public static String featureUrl = "";
    public static String faqUrl = "";
    public static String newVerName = "";
    /**
     * Set to true at the end of new_meg_info_get_res, after both XML downloads have been started.
     */
    public static boolean new_meg_info_get_res = false;
    public static boolean is_account_option_res = false;
    public static List<AlertGroup> alertGroups = new ArrayList<>();
    /**
     * Time in milliseconds of the latest alert group list response, written together with
     * is_alert_group_list_res. auth_res sets that flag to false on every login, so the list counts
     * as stale afterwards.
     */
    public static long alert_group_last_res_time = 0;
    public static boolean is_alert_group_list_res = false;
    /**
     * Set to false by auth_res just before the profile request message is posted, which happens
     * only when organization support is on.
     */
    public static boolean is_profile_ext_res = false;
    /**
     * Set to true by every admin_scope_ext_res, whatever its result byte.
     */
    public static boolean isScopeRes = false;
    public static List<SafetyChannelsEntity> channelsEntities = new ArrayList<>();
    public static Map<String, SafetyNewsEntity> map = new HashMap<>();
    public static ConcurrentHashMap<String, String> org_alert_release_read_info = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, String> org_alert_start_read_info = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, String> teamX_start_read_info_map = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, String> teamX_close_read_info_map = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, String> assessment_start_read_info_map = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, String> assessment_close_read_info_map = new ConcurrentHashMap<>();

    /**
     * An instance field, not static. auth_res copies BusinessConstants.rosterPermission into it,
     * and new_meg_info_get_res compares the new permission with it to decide whether the roster
     * tree is collapsed or reloaded.
     */
    int oldRosterPermission = 0;
    /**
     * time1 is reset to 0 whenever an internal notice group list response arrives.
     */
    long time1 = 0L;
    long time2 = 0L;

    /*
     * Body: 2-byte item count, then per item a 1-byte type, a 2-byte length and the value.
     */
    public void register_url_res(int msgSeq, short len, byte[] body) {
        Log.i("devtrace", "checkConnectReqSeq=" + CheckIsConnectIternet.checkConnectReqSeq + "msgSeq=" + msgSeq);
        try {
            // Set first, inside the try, so the login screen sees that a response arrived even
            // when the body later fails to parse.
            LoginActivity.is_proxy_register_url_res = true;
            Log.i("devtrace", "register_url_res len=" + (int) len);
            // A zero length skips the parse but still reaches the handler notification at the end
            // of the try.
            if (len > 0) {
                byte[] countBytes = new byte[2];
                System.arraycopy(body, 0, countBytes, 0, 2);
                int count = ByteUtil.bytesToShort(countBytes, 0);
                Log.i("devtrace", "register_url_res count=" + count);
                if (count > 0) {
                    // Items are read in order: the type byte at offset, the length at offset+1 and
                    // offset+2, and the value right after. For a first item of length 5, the type
                    // is at 2, the length at 3 and 4, the value at 5 to 9, and the next item
                    // starts at 10.
                    int offset = 2;
                    for (int index = 0; index < count; index++) {
                        byte[] typeBytes = new byte[1];
                        System.arraycopy(body, offset, typeBytes, 0, 1);
                        offset++;
                        byte type = typeBytes[0];
                        byte[] lengthBytes = new byte[2];
                        System.arraycopy(body, offset, lengthBytes, 0, 2);
                        int valueOffset = offset + 2;
                        int valueLen = ByteUtil.bytesToShort(lengthBytes, 0);
                        // The length is not compared with the body size. A negative or oversized
                        // length throws; the empty catch at the end absorbs it, and neither the
                        // login handler nor the main handler is notified.
                        byte[] value = new byte[valueLen];
                        System.arraycopy(body, valueOffset, value, 0, valueLen);
                        offset = valueOffset + valueLen;
                        // An item with length zero is skipped and changes no setting.
                        if (valueLen > 0) {
                            switch (type) {
                                case 1:
                                    {
                                        // Maps the result onto the connectivity check state: 1
                                        // stays 1 and any other value becomes 2. request_timeout
                                        // also stores 2 when the check request itself times out.
                                        int result = ByteUtil.bytesToInt(value, 0);
                                        Log.i("devtrace", "register_url_res result=" + result);
                                        if (result == 1) {
                                            CheckIsConnectIternet.checkConnectRes = 1;
                                            break;
                                        }
                                        CheckIsConnectIternet.checkConnectRes = 2;
                                        break;
                                    }
                                case 2:
                                    {
                                        // Each URL item replaces the matching Constants field.
                                        // trim removes padding around the text, and new String
                                        // decodes the bytes with the platform default charset.
                                        Constants.URL_REGISTER = new String(value).trim();
                                        Log.i("devtrace", "Constants.URL_REGISTER=" + Constants.URL_REGISTER);
                                        break;
                                    }
                                case 3:
                                    {
                                        Constants.URL_FAQ = new String(value).trim();
                                        Log.i("devtrace", "Constants.URL_FAQ=" + Constants.URL_FAQ);
                                        break;
                                    }
                                case 4:
                                    {
                                        Constants.URL_USERS = new String(value).trim();
                                        Log.i("devtrace", "Constants.URL_USERS=" + Constants.URL_USERS);
                                        break;
                                    }
                                case 5:
                                    {
                                        Constants.URL_FEEDBACK = new String(value).trim();
                                        Log.i("devtrace", "Constants.URL_FEEDBACK=" + Constants.URL_FEEDBACK);
                                        break;
                                    }
                                case 6:
                                    {
                                        if (Constants.softClientType == 1) {
                                            Constants.URL_FEATURES = new String(value).trim();
                                        } else {
                                            Constants.URL_FEATURES = new String(value).trim();
                                        }
                                        Log.i("devtrace", "Constants.URL_FEATURES=" + Constants.URL_FEATURES);
                                        break;
                                    }
                                case 7:
                                    {
                                        if (Constants.softClientType == 1) {
                                            Constants.URL_TERMS = new String(value).trim();
                                        } else {
                                            Constants.URL_TERMS = new String(value).trim();
                                        }
                                        Log.i("devtrace", "Constants.URL_TERMS=" + Constants.URL_TERMS);
                                        break;
                                    }
                                case 8:
                                    {
                                        if (Constants.softClientType == 1) {
                                            Constants.URL_PRIVACY = new String(value).trim();
                                        } else {
                                            Constants.URL_PRIVACY = new String(value).trim();
                                        }
                                        Log.i("devtrace", "Constants.URL_PRIVACY=" + Constants.URL_PRIVACY);
                                        break;
                                    }
                                case 9:
                                    {
                                        // Only the first byte of the value is kept, so the
                                        // frequency lies between -128 and 127.
                                        Constants.REQ_NEWS_FREQUENCY = value[0];
                                        Log.i("devtrace",
                                                "Constants.REQ_NEWS_FREQUENCY=" + Constants.REQ_NEWS_FREQUENCY);
                                        break;
                                    }
                                case 10:
                                    {
                                        Constants.URL_FORGET_PWD = new String(value).trim();
                                        Log.i("devtrace", "Constants.URL_FORGET_PWD=" + Constants.URL_FORGET_PWD);
                                        break;
                                    }
                                case 11:
                                    {
                                        Constants.URL_FEEDBACK_ATTACHMENT = new String(value).trim();
                                        Log.i("devtrace",
                                                "Constants.URL_FEEDBACK_ATTACHMENT=" + Constants.URL_FEEDBACK_ATTACHMENT);
                                        break;
                                    }
                                default:
                                    break;
                            }
                        }
                    }
                }
            }
            // The login screen takes priority: it gets message 4 whenever it exists, and the main
            // screen gets message 44 only when it does not.
            if (LoginActivity.handler != null) {
                LoginActivity.handler.sendEmptyMessage(4);
            } else if (MainActivity.handler != null) {
                MainActivity.handler.sendEmptyMessage(44);
            }
        } catch (Exception e) {}
    }


    /**
     * Handles the server's answer to a login. Result 1 reads account properties from the native
     * side, sets feature flags, saves them and restarts background requests; any other result
     * marks the client offline. Later blocks then branch on Constants.isLogin, on whether the
     * account name contains "@", and on result 1 again, so a successful login passes through all
     * of them in that order.
     */
    public void auth_res(int result, int userShortNum ,long shorNum) {
        MyLog.write("JNIMsgProxy", "auth_res result=" + result);
        // Cleared on every login attempt. Only the "@" account branch near the end can set it back
        // to true.
        JNIMsgProxy.isNeedReqOrganizationData = false;
        if(result == 1)
        {
            // Marks data sync as not yet received before message 26 asks the main message handler
            // to sync again. synchronous_data_res sets the flag to true when the sync answer
            // arrives.
            is_synchronous_data_res = false;
            if (MsgHandler.mainHandler != null)
                MsgHandler.mainHandler.sendEmptyMessage(26);

            if (MsgHandler.mainHandler != null)
                MsgHandler.mainHandler.sendEmptyMessage(19);
            try {
                // Rebuilds the three API base URLs from the JSON cached under account+"_api" by
                // jalsatec_api_get_res, so they are ready before that request is answered again. A
                // stored api_service_main_url of "X" gives "X/v1.0/safetyIPassApp/",
                // "X/v1.0/roster/" and "X/v1.0/cgConfig/". An empty or unparsable cache leaves the
                // URLs unchanged.
                String api_info = CrashApplication.getInstance().getSharedPreferences(Constants.account+"_api", Context.MODE_PRIVATE)
                        .getString("json_data", "");
                if (api_info!=null&&!api_info.equals("")){
                    try {
                        JSONObject jsonObject = new JSONObject(api_info);
                        String api_service_main_url = jsonObject.getString("api_service_main_url");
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
            // Each property is read in two steps: first its length, then its bytes into a buffer
            // of exactly that size, which is then trimmed. An absent property gives a zero-length
            // buffer and so an empty string.
            byte[] name = new byte[JniConfig.jniUtil.get_userInfo_length("version_name")];
            JniConfig.jniUtil.get_userInfo_payload("version_name", name);
            String name_str = new String(name).trim();
            try {
                // The fast alert value is compared without trimming, so only the exact text "1"
                // turns the flag on. Any exception from the native read turns it off.
                byte[] fast_alert_main_interface = new byte[JniConfig.jniUtil.get_userInfo_length("fast_alert_main_interface")];
                JniConfig.jniUtil.get_userInfo_payload("fast_alert_main_interface", fast_alert_main_interface);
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

            // The online token is stored in Constants before the feature flags are set, so later
            // requests can include it.
            byte[] online_token = new byte[JniConfig.jniUtil.get_userInfo_length("online_token")];
            JniConfig.jniUtil.get_userInfo_payload("online_token", online_token);
            Constants.online_token = new String(online_token).trim();

            byte[] bizGroupId = new byte[JniConfig.jniUtil.get_userInfo_length("bizGroupId")];
            JniConfig.jniUtil.get_userInfo_payload("bizGroupId", bizGroupId);
            String bizGroupId_str = new String(bizGroupId).trim();


            // The text "0" means no business group or domain. It is stored as an empty string,
            // both in Constants and in the preferences written below.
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

            // Organization support needs the property and client type 1. An empty property counts
            // the same as "1", so when the server omits it the feature is still on for that client
            // type.
            if ((org_property_str.equals("1") || org_property_str.trim().equals("")) && Constants.softClientType == 1)
                BusinessConfig.isSupportorganization = true;
            else
                BusinessConfig.isSupportorganization = false;

            // Login-time silence setting. Later notices can change onLineMute again, but only when
            // they carry a newer silence time.
            if (silence_mode_str.equals("1"))
                Constants.onLineMute = 1;
            else
                Constants.onLineMute = 0;
            // Only the exact trimmed text "1" turns alert or notice support on; any other value,
            // including an empty one, turns it off.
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

            // Saves the flags under "xml"+account. new_meg_info_get_res reads several of these
            // keys back when it rebuilds that preference file.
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
            // The business screen is enabled only when all three hold: a positive organization
            // short number, organization support on, and client type 1.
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
            // Empties both VIP lookup maps so VIP information is requested afresh after login.
            // request_timeout also removes entries from these maps.
            MsgHandler.vip_info_req_seq_map
                    .clear();
            MsgHandler.vip_info_req_vip_map
                    .clear();

            if (MsgHandler.mainHandler != null)
                MsgHandler.mainHandler.sendEmptyMessage(16);

            Constants.isOffline = false;

            // Copies the current panic map into oldPanicMaps before message 75, so the main screen
            // can compare the state before and after login.
            if (MainActivity.handler != null) {
                MainActivity.oldPanicMaps.clear();
                MainActivity.oldPanicMaps.putAll(MainActivity.panicMaps);
                MainActivity.handler.sendEmptyMessage(75);
            }
            loginTime = System.currentTimeMillis();
            // Resets the background login retry delay to 60000 ms, one minute, after a successful
            // login.
            MsgManager.BackGroundLoginDelateTime = 60000;
            autherInCount = 0;
            JNIMsgProxy.isNeedDeleteApplyListData = true;
            NoticeGroupsActivity.hasGetMemberStatues = false;
            NoticeGroupsActivity.hasGetOffLineAudit = false;
            loginInTime = System.currentTimeMillis();

            // A non-empty info URL means a new version exists. The version name and info URL are
            // kept, and newVersionUrl is set to an empty string in both cases.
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

            // The login screen gets message 3 when it exists; otherwise the main screen gets
            // message 38.
            if (LoginActivity.handler != null) {
                LoginActivity.handler
                        .sendEmptyMessage(3);
            } else {
                if (MainActivity.handler != null) {
                    MainActivity.handler
                            .sendEmptyMessage(38);
                }
            }
            // Already logged in: the main screen gets message 46 at once. If there is no main
            // screen, the login screen gets message 7 after 1500 ms.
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

            // The organization short number is written to both the login screen field and
            // Constants, since other code reads each of them.
            BusinessLoginActivity.shorNum = shorNum;
            Constants.organizationShortNum = shorNum;
            MyLog.write("lujingang","LoginActivity.shorNum="+BusinessLoginActivity.shorNum);

            if (BusinessMainActivity.handler != null)
                BusinessMainActivity.handler.sendEmptyMessage(16);

            // Marks the alert group list as stale so the next list response counts as new.
            is_alert_group_list_res = false;

            if (MsgHandler.mainHandler != null) {
                MsgHandler.mainHandler.sendEmptyMessage(10);
            }

            if (Constants.isInGroup && ChatActivity.groupEntity != null) {
                if (ChatActivity.handler != null)
                    ChatActivity.handler.sendEmptyMessage(81);
            }

            // Records the roster permission in force before this login, so new_meg_info_get_res
            // can detect a change.
            oldRosterPermission = BusinessConstants.rosterPermission;
            if (Constants.mContext != null) {
                if (Constants.mContext instanceof TipTypeActivity) {
                    if (TipTypeActivity.handler != null)
                        TipTypeActivity.handler.sendEmptyMessageDelayed(23, 1000);
                }
            }

            // Requests the API info and the fast alert list after each successful login. Their
            // answers arrive in jalsatec_api_get_res and in the fast alert list callbacks.
            MsgHandler.JALSATEC_API_GET_REQ();

            MsgHandler.fast_alert_list_get_req();
        }
        else {
            // Any result other than 1 marks the client offline and posts message 61 to the main
            // screen. The blocks below still run for a failed result.
            Constants.isOffline = true;
            if (MainActivity.handler != null)
                MainActivity.handler
                        .sendEmptyMessage(61);
        }

        // The user's short number is saved for any result, as long as it is non-zero, under
        // account+"_shortNum" in "mysettings".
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
        // While logged in, results 1, 118, 119 and 120 stop the background login timer and send
        // their own messages. Results 121 and 138 post a message but leave the timer running, and
        // any other result is only logged.
        if (Constants.isLogin) {
            Log.i("lujingang", "auth_res1=" + result);
            if (result == 1) {
                MsgManager.stopTimerTaskMsg(MsgUtil.BackGroundLoginThreadReq);
                Constants.shortNum = userShortNum;
                if (MsgHandler.mainHandler != null)
                    MsgHandler.mainHandler.sendEmptyMessage(2);
                if (NoticeGroupsActivity.handler != null)
                    NoticeGroupsActivity.handler.sendEmptyMessage(20);
            } else if (result == 118) {
                MsgManager.stopTimerTaskMsg(MsgUtil.BackGroundLoginThreadReq);
                if (MainActivity.handler != null)
                    MainActivity.handler.sendEmptyMessage(50);
            } else if (result == 119) {
                MsgManager.stopTimerTaskMsg(MsgUtil.BackGroundLoginThreadReq);
                if (MainActivity.handler != null)
                    MainActivity.handler.sendEmptyMessage(55);
            } else if (result == 120) {
                MsgManager.stopTimerTaskMsg(MsgUtil.BackGroundLoginThreadReq);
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
            // Not yet logged in: the login screen gets message 1 with the raw result in its data,
            // whatever that result is.
            Log.i("lujingang", "auth_res2=" + result);
            if (result == 1) {
                Constants.shortNum = userShortNum;

            }

            Message msg = new Message();
            msg.getData().putInt("result", result);
            msg.what = 1;

            if (LoginActivity.handler != null)
                LoginActivity.handler.sendMessage(msg);
        }
        // After a successful login the account info timer is started and a first request is sent
        // at once. The news timer is stopped before being started, so its schedule restarts from
        // now, and a news request with zero arguments follows.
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

            MsgManager.startTimerTaskMsg(MsgUtil.ACCOUNT_INFO_REQ);

            MsgHandler.ACCOUNT_INFO_REQ();
            MsgManager.stopTimerTaskMsg(MsgUtil.JALSATEC_NEWS_GET);
            MsgManager.startTimerTaskMsg(MsgUtil.JALSATEC_NEWS_GET);
            MsgHandler.jalsatec_news_req(0L, 0L);
            // The profile request is posted only when organization support is on, after its
            // response flag has been set to false.
            if (MsgHandler.mainHandler != null && BusinessConfig.isSupportorganization) {
                is_profile_ext_res = false;
                MsgHandler.mainHandler
                        .sendEmptyMessage(8);
            }
        }
        // Message 13 is posted at once when the notice group screen exists, otherwise after 3000
        // ms.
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
        // Accounts whose name contains "@" take this branch. For any result, message 29 then goes
        // to the background service.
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

                // Both emergency lists are emptied on a successful login before the screens are
                // told to refresh.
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
                // With organization support off and a main screen present, the organization data
                // is requested now through message 87. Otherwise the flag is set to true so the
                // request can be made later.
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

        // Message 96 is the last notification sent after every successful login.
        if(result == 1) {
            if (MainActivity.handler != null)
                MainActivity.handler.sendEmptyMessage(96);

        }
    }

    public void logout_res(byte result) {

        // Only logs the result; no state changes here when logging out.
        MyLog.write("JNIMsgProxy", "logout_res result=" + result);
        Log.i("lujingang", "logout_res result=" + result);
    }

    public void kick_off() {
        // Set before the delayed message is posted, so code that reads the flag sees the kick-off
        // at once.
        isKickOff = true;

        Log.i("lujingang","kick_off");
        MyLog.write("JNIMsgProxy", "kick_off");
        // Message 2 to the native-side handler is delayed 3000 ms while the login screen is
        // current, and 1000 ms otherwise, including when no context is set.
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

    public void disconnect_info() {
        MyLog.write("JNIMsgProxy", "disconnect_info");
        Log.i("lujingang", "offline_info");
        MyLog.write("JNIMsgProxy", "offline_info");
        // Marks the client offline and clears both notice group flags, so member statuses and
        // offline audits are fetched again after reconnecting. Messages 2 and 1 then go to the
        // main message handler.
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

    public void resumeconnect_info() {
        MyLog.write("JNIMsgProxy", "resumeconnect_info");

        Log.i("lujingang","resumeconnect_info");

        // Marks the client online again and clears both notice group flags, so the group screen
        // fetches member status and offline audits again. Unlike a full login it restarts no
        // timers and sends only message 2.
        Constants.isOffline = false;
        NoticeGroupsActivity.hasGetOffLineAudit =false;
        NoticeGroupsActivity.hasGetMemberStatues =false;
        JNIMsgProxy.isNeedDeleteApplyListData = true;
        if (MsgHandler.mainHandler != null)
            MsgHandler.mainHandler.sendEmptyMessage(2);

    }

    public void offline_info() {


        Log.i("lujingang","offline_info");
        MyLog.write("JNIMsgProxy", "offline_info");
        // Does what disconnect_info does, and also sends message 20 to the business main screen
        // when that screen is the current context.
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

    /**
     * 超时返回
     *
     * @param seq
     */
    public void request_timeout(int seq) {
        // Called with the sequence number of a request that got no answer. A sync timeout returns
        // at once. Otherwise several independent checks and two else-if chains run, so one
        // sequence can notify more than one screen.
        MyLog.write("lujingang", "request_timeout seq=" + seq);
        /**
         * 同步消息请求超时处理
         */
        if (synchronous_data_req_msg_seq == seq) {
            // Clears the sync flag and asks the main message handler, through message 26, to sync
            // again. The return stops a sync sequence from matching any other request below.
            is_synchronous_data_res = false;
            if (MsgHandler.mainHandler != null)
                MsgHandler.mainHandler.sendEmptyMessage(26);
            return;
        }
        // While the fast alert screen is current, it receives every timed-out sequence in arg1 and
        // decides for itself whether the sequence belongs to it.
        if (FastAlertActivity.handler != null && Constants.mContext != null
                && Constants.mContext instanceof FastAlertActivity) {
            Message message = new Message();
            message.what = 5;
            message.arg1 = seq;
            FastAlertActivity.handler.sendMessage(message);
        }

        if (GrroupDetailsActivity.deleteGroupSeq == seq) {
            if (GrroupDetailsActivity.handler != null)
                GrroupDetailsActivity.handler.sendEmptyMessage(8);
        }

        if (SubscribeActivity.subscribe_list_seq == seq
                && SubscribeActivity.handler != null) {
            SubscribeActivity.handler.sendEmptyMessage(6);
        }

        // A pending chat message is handled only if its timer can still be stopped. In that case
        // the panic entry is removed, message 25 is sent and the method returns; if the timer was
        // already gone, the checks below still run.
        if (ChatActivity.sendingMessageList.get("" + seq) != null) {
            if (MsgManager.stopTimerTaskMsg(seq)) {
                ChatActivity.panicRequestSeqMap.remove("" + seq);
                if (ChatActivity.handler != null) {
                    Message message = Message.obtain();
                    message.what = 25;
                    message.arg1 = seq;
                    ChatActivity.handler.sendMessage(message);
                }
                return;
            }
        } else if (ChatActivity.open_tip_req_seq == seq) {
            if (ChatActivity.handler != null
                    && Constants.isInGroup) {
                ChatActivity.handler
                        .sendEmptyMessage(88);
            }
        }
        if (TipTypeActivity.TIP_PROCESS_INFO_REQ_seq == seq) {
            if (TipTypeActivity.handler != null) {
                TipTypeActivity.handler.sendEmptyMessage(21);
            }
        }
        // From here on, only the first matching branch of this chain runs.
        if (InternalNoticeSendActivity.sendingNotice.get("" + seq) != null
                && InternalNoticeSendActivity.handler != null) {

            // Removes the timed-out notice's media id from the processing map, so the notice can
            // be sent again.
            InternalNotice notice = InternalNoticeSendActivity.sendingNotice
                    .get("" + seq);
            if (notice != null) {
                InternalNoticeSendActivity.noticeProcessMap.remove(""
                        + notice.getMmId());
            }

            Message message = new Message();
            message.what = 25;
            message.getData().putInt("seq", seq);
            InternalNoticeSendActivity.handler.sendMessage(message);
        } else if (MsgHandler.notice_group_list_req_seqs_map.get("" + seq) != null) {
            // Forgets the group list request and marks the list as not received, so the next check
            // requests it again.
            MsgHandler.notice_group_list_req_seqs_map.remove("" + seq);
            is_notice_group_list_res = false;
        } else if (MsgHandler.vip_info_req_seq_map.get("" + seq) != null) {
            // The request map holds the VIP key for each sequence. Removing that key from the VIP
            // map allows the lookup to be repeated.
            String v_msg = MsgHandler.vip_info_req_seq_map.get("" + seq);
            MsgHandler.vip_info_req_vip_map.remove(v_msg);
        } else if (CheckIsConnectIternet.checkConnectReqSeq == seq) {
            // The same value register_url_res stores when the connectivity result is not 1.
            CheckIsConnectIternet.checkConnectRes = 2;
        } else if (ExtMembersActivity.reqMap.get("" + seq) != null) {
            if (Constants.mContext != null
                    && Constants.mContext instanceof ExtMembersActivity) {
                if (ExtMembersActivity.handler != null) {
                    String params = ExtMembersActivity.reqMap.get("" + seq);
                    Message message = new Message();
                    message.getData().putString("groupId", params);
                    message.what = 5;
                    ExtMembersActivity.handler.sendMessage(message);
                }
            }
        } else if (MyVerifyInfoActivity.unbindmsgseq == seq) {
            if (MyVerifyInfoActivity.handler != null && Constants.mContext != null && Constants.mContext instanceof MyVerifyInfoActivity) {
                MyVerifyInfoActivity.handler.sendEmptyMessage(2);
            }
        } else if (MsgHandler.open_tip_req_seq_map.get("" + seq) != null) {
            // A tip-opening timeout triggers chat message 88 only when the request was for the
            // group currently open in chat and the user is inside a group.
            long groupId = MsgHandler.open_tip_req_seq_map.get("" + seq);
            if (ChatActivity.groupEntity != null
                    && ChatActivity.groupEntity.getGroupId() == groupId
                    && Constants.isInGroup) {
                if (ChatActivity.handler != null) {
                    ChatActivity.handler.sendEmptyMessage(
                            88);
                }
            }
        }else if (MsgHandler.open_tip_req_seq_map.get("" + seq) != null) {
            long groupId = MsgHandler.open_tip_req_seq_map.get("" + seq);
            if (ChatActivity.groupEntity != null
                    && ChatActivity.groupEntity.getGroupId() == groupId) {
                if (ChatActivity.handler != null) {
                    ChatActivity.handler.sendEmptyMessage(
                            88);
                }
            }
        } else if (TipTypeActivity.tip_operate_seq == seq // 关闭tip用
                && Constants.mContext != null
                && Constants.mContext instanceof TipTypeActivity) {
            if (TipTypeActivity.handler != null) {
                TipTypeActivity.handler.sendEmptyMessage(22);
            }
        } else if (TipsManageActivity.delete_tip_req == seq)
        {
            if (Constants.mContext != null
                    && Constants.mContext instanceof TipsManageActivity) {
                if (TipsManageActivity.handler != null) {
                    TipsManageActivity.handler.sendEmptyMessage(9);
                }
            }
        }
        // Runs for every timed-out sequence that got this far, whether or not a branch above
        // matched.
        ChatActivity.panicRequestSeqMap.remove("" + seq);
        // Second chain, in this order: panic start or stop, then the circle edit screen, then VIP
        // verify, then alert report. Only the first match runs.
        if (ChatActivity.startPanicSeq == seq
                || ChatActivity.stopPanicSeq == seq) {
            if (ChatActivity.handler != null) {
                ChatActivity.handler.sendEmptyMessage(42);
            }
        } else if (Constants.mContext != null
                && Constants.mContext instanceof CircleEditActivity) {
            // While the circle edit screen is current, it gets every remaining timed-out sequence
            // under "seq" and filters them itself.
            if (CircleEditActivity.handler != null) {
                Message message = new Message();
                message.getData().putInt("seq", seq);
                message.what = 14;
                CircleEditActivity.handler.sendMessage(message);
            }
        } else if (VIPVerifyDialog.vip_verify_req_seq == seq) {
            if (CreateGroupMainActivity.handler != null) {
                CreateGroupMainActivity.handler.sendEmptyMessage(12);
            }
        } else {
            // A timed-out alert report reaches the report screen as result byte 0, in the same
            // message shape that alert_report_res sends.
            if (ReportActivity.alertEmergencyqMap.get("" + seq) != null) {
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putByte("result", (byte) 0);
                message.setData(bundle);
                message.what = 1;
                MyLog.write("ReportEmergencyActivity", "Alert Send Timeout");
                if (ReportActivity.handler != null) {
                    ReportActivity.handler.sendMessage(message);
                }
            }
        }
        // A timed-out release request sends two messages, 8 and 21, both carrying the same
        // Emergency object.
        Emergency Eid = ReportEmergencyActivity.alertReleasedEmergencyqMap.get(""
                + seq);
        if (Eid != null) {
            if (ReportEmergencyActivity.handler != null) {
                Message message = new Message();
                message.what = 8;
                message.getData().putSerializable("emergency", Eid);
                ReportEmergencyActivity.handler.sendMessage(message);
            }
            if (ReportEmergencyActivity.handler != null) {
                Message message = new Message();
                message.what = 21;
                message.getData().putSerializable("emergency", Eid);
                ReportEmergencyActivity.handler.sendMessage(message);
            }
        }
    }

    /**
     * 删除账号的返回
     *
     * @param seq
     * @param len
     * @param data
     */
    public void account_delete_res(int seq, short len, byte[] data) {
        Log.i("lujingang", "account_delete_res len=" + len + "data.len="
                + data.length);
        // The payload is not read; the account screen just gets message 1.
        if (MyAccountActivity.handler != null) {
            MyAccountActivity.handler.sendEmptyMessage(1);
        }
    }

    /**
     * 更改账号的几本信息之后的返回
     *
     * @param seq
     * @param len
     * @param data
     */
    public void account_modify_res(int seq, short len, byte[] data) {
        // Stops the modify timer first, so the request is not retried whatever the body contains.
        MsgManager.stopTimerTaskMsg(MsgUtil.ACCOUNT_MODIFY_REQ);
        int result = 0;
        byte[] shortbytes = new byte[2];
        int count = 0;
        if (data.length >= shortbytes.length) {
            System.arraycopy(data, 0, shortbytes, 0, shortbytes.length);
            count = ByteUtil.bytesToShort(shortbytes, 0);
        }
        byte[] longbytes = new byte[4];
        // The result is the value of the first item. Two count bytes, one type byte and two length
        // bytes place it at offset 5, so the body needs at least 9 bytes; otherwise result stays
        // 0. The item's type is not checked.
        if (count > 0 && data.length >= 5 + longbytes.length) {
            System.arraycopy(data, 5, longbytes, 0, longbytes.length);
            result = ByteUtil.bytesToInt(longbytes, 0);
        }
        Log.i("lujingang", "account_modify_res len=" + len + "data.len="
                + data.length + "count=" + count + "result=" + result);
        // Each editing screen is told only while it is the current context, and both get message 1
        // with the same result.
        if (EditAccountActivity.handler != null) {
            if (Constants.mContext != null
                    && Constants.mContext instanceof EditAccountActivity) {
                Message message = new Message();
                message.getData().putInt("result", result);
                message.what = 1;
                EditAccountActivity.handler.sendMessage(message);
            }
        }
        if (ChangePwdActivity.handler != null) {
            if (Constants.mContext != null
                    && Constants.mContext instanceof ChangePwdActivity) {
                Message message = new Message();
                message.getData().putInt("result", result);
                message.what = 1;
                ChangePwdActivity.handler.sendMessage(message);
            }
        }

    }

    /**
     * 获取联络人信息中心
     *
     * @param seq
     * @param len
     * @param data
     */
    public void account_info_res(int seq, short len, byte[] data) {
        // The outcome of stopping the timer is only logged; the raw body is forwarded either way.
        boolean ret = MsgManager.stopTimerTaskMsg(MsgUtil.ACCOUNT_INFO_REQ);
        Log.i("lujingang", "account_info_res len=" + len + "data.len="
                + data.length + "stop=" + ret);

        // The main screen takes priority with message 24. The login screen gets message 17 only
        // when there is no main screen, and nothing is decoded here.
        if (MainActivity.handler != null) {
            android.os.Message messagehandler = android.os.Message.obtain();
            messagehandler.what = 24;
            Bundle bundle = new Bundle();
            bundle.putByteArray("data", data);

            messagehandler.setData(bundle);

            MainActivity.handler.sendMessage(messagehandler);
        } else if (LoginActivity.handler != null) {
            android.os.Message messagehandler = android.os.Message.obtain();
            messagehandler.what = 17;
            Bundle bundle = new Bundle();
            bundle.putByteArray("data", data);
            messagehandler.setData(bundle);
            LoginActivity.handler.sendMessage(messagehandler);
        }
    }

    public void notice_send_res(final int msgSeq, short len, byte[] data, int silence_mode, final long local_silence_time) {

        Log.i("JNIMsgProxy", "notice_send_res_len:" + len);
        MyLog.write("notice_send_res", "msgSeq=" + msgSeq + "len=" + len
                + "silence_mode=" + silence_mode
                + "silence_time=" + local_silence_time);
        // Once any answer arrives, the sequence no longer counts as a pending panic request.
        ChatActivity.panicRequestSeqMap.remove("" + msgSeq);
        //根据投放消息中提供的silence mode来确定是否启用勿扰模式

        if (JNIMsgProxy.local_silence_time < local_silence_time) { //防止乱序更改
            // The field must be named with the class prefix because the parameter has the same
            // name. With 100 stored and 120 incoming, the field becomes 120 and the mode is
            // applied; an incoming 90 or 100 leaves mute unchanged.
            JNIMsgProxy.local_silence_time = local_silence_time;

            if (silence_mode == 0x01) {
                Constants.onLineMute = 1;
            } else {
                Constants.onLineMute = 0;
            }

            if (BusinessMainActivity.handler != null) {
                BusinessMainActivity.handler.sendEmptyMessage(31);
            }

            if (NoticeGroupsActivity.handler != null)
                NoticeGroupsActivity.handler.sendEmptyMessage(22);
        }

        // Stops the retry timer on a separate thread so the calling thread is not blocked. If the
        // first stop fails, the thread sleeps 300 ms and tries once more; the outcome is only
        // logged.
        new Thread() {
            public void run() {
                boolean ret = MsgManager.stopTimerTaskMsg(msgSeq);
                if (!ret) //停止不成功，休眠一下，再去停止一下
                {
                    try {
                        sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    ret = MsgManager.stopTimerTaskMsg(msgSeq);
                }

                Log.i("JNIMsgProxy", "notice_send_res_stopTimerTaskMsg:" + ret);
            }
        }.start();

        /**
         * body 消息长度处理
         */
        int arg_count = 0; // arg_desc_list 数量

        // A body shorter than 2 bytes leaves the count at 0, so the item loop is skipped.
        byte[] shortbytes = new byte[2];
        if (data.length >= shortbytes.length) {
            System.arraycopy(data, 0, shortbytes, 0, shortbytes.length);
            arg_count = ByteUtil.bytesToShort(shortbytes, 0);
        }

        int offsize = 2;

        long id = 0;
        long sendTime = 0;

        if (arg_count > 0) {
            for (int i = 0; i < arg_count; i++) {

        /*seq的解析*/
                if (offsize + 3 > data.length) {
                    break;
                }
                // Each item is a type byte, a 2-byte length and the value. The guards stop the
                // loop when fewer than 3 header bytes remain or when the value would run past the
                // body. For example, at offsize 2 with length 8, the value is at 5 to 12 and the
                // next item starts at 13.
                byte[] seq = new byte[1];
                System.arraycopy(data, offsize, seq, 0, seq.length);

        /*arg len*/
                offsize += 1;
                byte[] arglen = new byte[2];
                System.arraycopy(data, offsize, arglen, 0, arglen.length);

                int len2 = ByteUtil.bytesToShort(arglen, 0);
                if (len2 < 0 || offsize + 2 + len2 > data.length) {
                    break;
                }

        /*arg data*/
                offsize += 2;
                byte[] arg = new byte[len2];
                System.arraycopy(data, offsize, arg, 0, arg.length);
                Log.i("lujingang", "seq[0]=" + seq[0]);

                offsize += len2;

                switch (seq[0]) {
					/*result*/
                    case 0x01:
                        // A value shorter than the field it encodes is ignored, so any earlier
                        // value for that field stays.
                        if (arg.length < 4) {
                            break;
                        }
                        int result2 = ByteUtil.bytesToInt(arg, 0);
                        Log.i("lujingang", "result=" + result2);
                        MyLog.write("notice_send_res", "result=" + result2);

                        break;
					/*notice_seq*/
                    case 0x02:
                        if (arg.length < 8) {
                            break;
                        }
                        // The notice id here and the send time below are kept for the forward map
                        // entry further down.
                        id = ByteUtil.bytesToLong(arg, 0);
                        Log.i("lujingang", "noticeId=" + id);

                        break;
					/*报文进入tips的时间戳*/
                    case 0x09:
                        if (arg.length < 4) {
                            break;
                        }
                        // The 4-byte timestamp is widened into the long sendTime.
                        sendTime = ByteUtil.bytesToInt(arg, 0);
                        break;
					/*noticeType*/
                    case 0x06:
                        if (arg.length < 1) {
                            break;
                        }
                        // Type 0x11 forwards the whole body to the ongoing alert screen when it is
                        // current. Type 0x0f does the same, or goes to the send alert screen when
                        // that one is current instead. The key "alertId" carries the total length
                        // len.
                        int noticeType = arg[0];
                        Log.i("lujingang", "noticeType=" + noticeType);
                        if (noticeType == 0x11) // retained消息
                        {
                            if (Constants.mContext instanceof OngoingAlertActivity
                                    && OngoingAlertActivity.handler != null) {
                                Message message = new Message();
                                Bundle bundle = new Bundle();
                                bundle.putShort("alertId", len);
                                bundle.putByteArray("data", data);
                                bundle.putInt("msgSeq", msgSeq);
                                message.setData(bundle);
                                message.what = 1;
                                OngoingAlertActivity.handler.sendMessage(message);
                            }
                        }
                        if (noticeType == 0x0f) // relay
                        {
                            if (Constants.mContext instanceof OngoingAlertActivity) {
                                if (OngoingAlertActivity.handler != null) {
                                    Message message = new Message();
                                    Bundle bundle = new Bundle();
                                    bundle.putShort("alertId", len);
                                    bundle.putByteArray("data", data);
                                    bundle.putInt("msgSeq", msgSeq);
                                    message.setData(bundle);
                                    message.what = 1;
                                    OngoingAlertActivity.handler
                                            .sendMessage(message);
                                }
                            } else if (Constants.mContext instanceof SendAlertActivity) {
                                if (SendAlertActivity.handler != null) {
                                    Message message = new Message();
                                    Bundle bundle = new Bundle();
                                    bundle.putShort("len", len);
                                    bundle.putByteArray("data", data);
                                    message.setData(bundle);
                                    message.what = 1;
                                    SendAlertActivity.handler
                                            .sendMessage(message);
                                }
                            }
                        }
                        break;
                }
            }
        }
        // Answers to panic start or stop requests always trigger chat message 42.
        if (ChatActivity.startPanicSeq == msgSeq
                || ChatActivity.stopPanicSeq == msgSeq) {
            if (ChatActivity.handler != null) {
                ChatActivity.handler.sendEmptyMessage(42);
            }
        }
        try {
            // A forwarded message gets its id and time from the items above and goes to the main
            // message handler as message 18. The return means neither the tip screen nor the chat
            // screen is told; any exception is ignored and the routing below continues.
            if (TipTypeActivity.forwardInMap.get("" + msgSeq) != null) {

                MessageEntity messageEntity = TipTypeActivity.forwardInMap
                        .get("" + msgSeq);

                messageEntity.setMessageId(id);
                messageEntity.setMessageTime(sendTime);
                messageEntity.setSendTime(sendTime);

                if (MsgHandler.mainHandler != null) {
                    Message message = new Message();
                    message.getData().putSerializable("messageEntity",
                            messageEntity);
                    message.what = 18;
                    MsgHandler.mainHandler.sendMessage(message);
                }

                return;
            }
        } catch (Exception e) {

        }
        // An answer to a tip request from the current tip screen goes there as message 1. Every
        // other answer goes to the chat screen as message 15.
        if (Constants.mContext != null
                && Constants.mContext instanceof TipTypeActivity
                && TipTypeActivity.handler != null
                && TipTypeActivity.tipReqIds.get("" + msgSeq) != null) {
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putShort("len", len);
            bundle.putByteArray("data", data);
            bundle.putInt("seq", msgSeq);
            message.setData(bundle);
            message.what = 1;
            TipTypeActivity.handler.sendMessage(message);
        } else {
            if (ChatActivity.handler != null) {

                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putShort("len", len);
                bundle.putByteArray("data", data);
                bundle.putInt("seq", msgSeq);
                message.setData(bundle);
                message.what = 15;

                MyLog.write("notice_send_res", "notice_send_res " + "sendHandler " + "15");

                ChatActivity.handler.sendMessage(message);
            }
        }
    }

    /**
     * 发送报文响应  -技能分极的探测信息
     *
     * @param seq
     * @param len
     * @param data
     */
    public void notice_send_out_res(final int seq, short len, byte[] data) {

        Log.i("JNIMsgProxy", "notice_send_out_res_len" + len);
        MyLog.write("notice_send_out_res", "seq=" + seq);

        // Stops the timer the same way as notice_send_res, but retries after 200 ms.
        new Thread() {
            public void run() {
                boolean ret = MsgManager.stopTimerTaskMsg(seq);
                if (!ret) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    ret = MsgManager.stopTimerTaskMsg(seq);
                }
                Log.i("JNIMsgProxy", "notice_send_out_res_stopTimerTaskMsg:" + ret);
            }
        }.start();
        // Only the answer to the tip screen's own send-out request goes there, as message 2. Every
        // other answer goes to the chat screen as message 14.
        if (Constants.mContext instanceof TipTypeActivity && TipTypeActivity.handler != null && TipTypeActivity.NOTICE_SEND_OUT_INFO_SEQ == seq) {
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putShort("len", len);
            bundle.putByteArray("data", data);
            bundle.putInt("seq", seq);
            message.setData(bundle);
            message.what = 2;
            TipTypeActivity.handler.sendMessage(message);
        } else {
            if (ChatActivity.handler != null) {
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putShort("len", len);
                bundle.putByteArray("data", data);
                bundle.putInt("seq", seq);
                message.setData(bundle);
                message.what = 14;
                ChatActivity.handler.sendMessage(message);
            }
        }
    }

    // 取得通知群组列表回复
    public void notice_group_list_res(int msgSeq, short len, byte[] data) {
        Log.i("devlog_b", "notice_group_list_res_len:" + len + "msgSeq=" + msgSeq);
        // Marks the list as received with the current time, including for answers to forward-list
        // requests.
        is_notice_group_list_res = true;
        long currentTimeMillis = System.currentTimeMillis();
        notice_group_list_res_time = currentTimeMillis;
        // Answers to forward-list requests never reach the notice group screen. Only the tip
        // screen's own sequence, while that screen is current, gets message 7 with the body.
        if (MsgHandler.forward_list_req_seqs.contains(msgSeq + "")) {
            if (Constants.mContext != null && Constants.mContext instanceof TipTypeActivity) {
                if (TipTypeActivity.tip_operate_seq == msgSeq) {
                    if (TipTypeActivity.handler != null) {
                        Message msg = new Message();
                        msg.what = 7;
                        msg.getData().putShort("len", len);
                        msg.getData().putByteArray("data", data);
                        TipTypeActivity.handler.sendMessage(msg);
                    }
                    return;
                }
            }
            if (TipTypeActivity.tip_operate_seq == msgSeq) {
                return;
            }
        } else if (NoticeGroupsActivity.handler != null) {
            // Any other list answer is forwarded undecoded as message 1.
            Message msg = Message.obtain();
            msg.what = 1;
            Bundle bundle = new Bundle();
            bundle.putByteArray("data", data);
            msg.setData(bundle);
            NoticeGroupsActivity.handler.sendMessage(msg);
        }
    }

    // 取得通知群组信息回复，交由后台线程处理
    public void notice_group_info_get_res(int msgSeq, int len, byte[] data) {
        Bundle bundle = new Bundle();
        bundle.putInt("msgSeq", msgSeq);
        bundle.putByteArray("data", data);
        bundle.putInt("len", len);
        // Queues the response for the worker thread, and starts a new worker only when its running
        // flag is false.
        Notice_group_info_get_res_thread.list.add(bundle);
        if (!Notice_group_info_get_res_thread.isRunning) {
            new Notice_group_info_get_res_thread().start();
        }

    }

    // 新通知信息，交由 GetMessageThread 处理
    public void new_notice_info(int msgSeq, short len, byte[] data, int silence_mode, long silence_time, int mobileClientMode) {
        MyLog.write("JNIMsgProxy", "new_notice_info len:" + len + "silence_time=" + silence_time);
        // Applied only for a newer silence time. Turning silence on while onLineMute is 0 sets
        // currentOnLineMute instead, and leaves onLineMute at 1 if it already is 1; turning
        // silence off clears both.
        if (local_silence_time < silence_time) {
            local_silence_time = silence_time;
            if (silence_mode == 1) {
                if (Constants.onLineMute == 0) {
                    Constants.currentOnLineMute = 1;
                } else {
                    Constants.onLineMute = 1;
                }
            } else {
                Constants.onLineMute = 0;
                Constants.currentOnLineMute = 0;
            }
            if (BusinessMainActivity.handler != null) {
                BusinessMainActivity.handler.sendEmptyMessage(31);
            }
            if (NoticeGroupsActivity.handler != null) {
                NoticeGroupsActivity.handler.sendEmptyMessage(22);
            }
        }
        byte[] confirmMessageId = new byte[30];
        // Reads the id of the message being handled now and puts it in the bundle under
        // "confirmMessageId" for the worker.
        JniConfig.jniUtil.get_current_msgId(confirmMessageId);
        MyLog.write("devlog_a", "confirmMessageId=" + new String(confirmMessageId).trim()+ "silence_mode=" + silence_mode+ "releasedSoundMode=" + mobileClientMode);
        // A mode of 0 is replaced by 2 before queuing; alert_info does the same with its sound
        // mode.
        if (mobileClientMode == 0) {
            mobileClientMode = 2;
        }
        Bundle bundle = new Bundle();
        bundle.putShort("len", len);
        bundle.putByteArray("data", data);
        bundle.putByteArray("confirmMessageId", confirmMessageId);
        bundle.putInt("releasedSoundMode", mobileClientMode);
        // Queues the bundle, and starts a worker only when none is marked as running.
        GetMessageThread.listBundles.add(bundle);
        if (!GetMessageThread.isRunining) {
            GetMessageThread thread = new GetMessageThread();
            thread.start();
        }
    }

    //编辑群组信息回复
    public void notice_group_edit_res(int msgSeq, short len, byte[] data) {
        Log.i("JNIMsgProxy", "notice_group_edit_res:" + len);
        try {
            byte[] lengthBytes = new byte[4];
            // The result is read at offset 5, after the count and the first item's type and
            // length. A shorter body throws, and the catch skips the main screen update.
            System.arraycopy(data, 5, lengthBytes, 0, 4);
            int result = ByteUtil.bytesToInt(lengthBytes, 0);
            if (result == 1) {//如果删除组成功，刷新主界面
                // A group deletion is recognized by its sequence in deleteGroupID. On success the
                // main screen gets message 88 with the group id.
                String groupId = MsgHandler.deleteGroupID.get(msgSeq + "");
                if (result == 1 && groupId != null) {
                    if (MainActivity.handler != null) {
                        Message mainMessage = new Message();
                        mainMessage.what = 88;
                        mainMessage.getData().putString("groupId", groupId);
                        if (MainActivity.handler != null)
                            MainActivity.handler.sendMessage(mainMessage);
                    }
                }
            }
        } catch (Exception e) {
        }
        // The raw body then goes to the create group screen or the circle edit screen, whichever
        // is current.
        if (Constants.mContext instanceof CreateGroupMainActivity) {
            if (CreateGroupMainActivity.handler != null) {
                Message msg = Message.obtain();
                msg.what = 3;
                Bundle bundle = new Bundle();
                bundle.putByteArray("data", data);
                bundle.putInt("seq", msgSeq);
                msg.setData(bundle);
                CreateGroupMainActivity.handler.sendMessage(msg);
            }
        } else if (Constants.mContext instanceof CircleEditActivity) {
            if (CircleEditActivity.handler != null) {
                Message msg = Message.obtain();
                msg.what = 4;
                Bundle bundle = new Bundle();
                bundle.putByteArray("data", data);
                bundle.putInt("seq", msgSeq);
                msg.setData(bundle);
                CircleEditActivity.handler.sendMessage(msg);
            }
        }
        Log.i("devlog_a", "notice_group_edit_res");
    }

    // 群组信息更新
    public void notice_group_edit_info(int msgSeq, short len, byte[] data, int silence_mode, long silence_time) {
        MyLog.write("notice_group_edit_info", "msgSeq=" + msgSeq + "silence_mode=" + silence_mode+ "local_silence_time=" + local_silence_time + "silence_time=" + silence_time);

        // The same newer-only silence rule as the other notices, but without the split into
        // currentOnLineMute.
        if (local_silence_time < silence_time) {
            local_silence_time = silence_time;
            if (silence_mode == 1) {
                Constants.onLineMute = 1;
            } else {
                Constants.onLineMute = 0;
            }
            if (BusinessMainActivity.handler != null) {
                BusinessMainActivity.handler.sendEmptyMessage(31);
            }
            if (NoticeGroupsActivity.handler != null) {
                NoticeGroupsActivity.handler.sendEmptyMessage(22);
            }
        }

        // Stops the edit info timer before queuing. The bundle then goes to the group edit worker,
        // which is started if it is not running.
        MsgManager.stopTimerTaskMsg(MsgUtil.notice_group_edit_info_timer);
        Bundle bundle = new Bundle();
        bundle.putInt("msgSeq", msgSeq);
        bundle.putByteArray("data", data);
        bundle.putShort("len", len);
        MsgManager.stopTimerTaskMsg(MsgUtil.notice_group_edit_info_timer);
        NoticeGroupEditInfoThread.listBundles.add(bundle);
        if (!NoticeGroupEditInfoThread.isRunning) {
            NoticeGroupEditInfoThread thread = new NoticeGroupEditInfoThread();
            thread.start();
        }
    }

    // 通知群设定回复
    public void notice_group_setting_res(int msgSeq, short len, byte[] data) {
        Log.i("JNIMsgProxy", "notice_group_setting_res_len:" + len);
        // Forwarded to the alias screen or the details screen, whichever is the current context;
        // otherwise nothing is sent.
        if (GroupAliasActivity.handler != null && Constants.mContext != null && Constants.mContext instanceof GroupAliasActivity) {
            Message msg = Message.obtain();
            msg.what = 1;
            Bundle bundle = new Bundle();
            bundle.putByteArray("data", data);
            bundle.putShort("len", len);
            msg.setData(bundle);
            GroupAliasActivity.handler.sendMessage(msg);
        } else if (DetailsActivity.handler != null && Constants.mContext != null && Constants.mContext instanceof DetailsActivity) {
            Message msg = Message.obtain();
            msg.what = 7;
            Bundle bundle = new Bundle();
            bundle.putByteArray("data", data);
            bundle.putShort("len", len);
            msg.setData(bundle);
            DetailsActivity.handler.sendMessage(msg);
        }
    }

    // 通知 文件库信息更新通知
    public void notice_group_files_edit_res(int msgSeq, short len, byte[] data) {
        Log.i("devlog_b", "notice_group_files_edit_res len:" + len + ";data.length:" + data.length + "TipTypeActivity.file_send_seq=" + TipTypeActivity.file_send_seq + "seq=" + msgSeq);
        // 文件传送通知群更新
        if (TipTypeActivity.file_send_seq == msgSeq) {
            // Clearing the stored sequence sends a repeated answer to the other branch. The tip
            // send timer is stopped, and message 9 carries the body.
            TipTypeActivity.file_send_seq = 0;
            if (TipTypeActivity.handler != null) {
                MsgManager.stopTimerTaskMsg(MsgUtil.SEND_TIP_REQ);
                Message msg = Message.obtain();
                msg.what = 9;
                Bundle bundle = new Bundle();
                bundle.putByteArray("data", data);
                bundle.putShort("len", len);
                msg.setData(bundle);
                TipTypeActivity.handler.sendMessage(msg);
            }
        } else {
            // Any other answer goes to whichever editing screen is current.
            if (Constants.mContext instanceof CreateGroupMainActivity) {
                if (CreateGroupMainActivity.handler != null) {
                    Message msg = Message.obtain();
                    msg.what = 1;
                    Bundle bundle = new Bundle();
                    bundle.putByteArray("data", data);
                    bundle.putShort("len", len);
                    msg.setData(bundle);
                    CreateGroupMainActivity.handler.sendMessage(msg);
                }
            } else if (Constants.mContext instanceof CircleEditActivity) {
                if (CircleEditActivity.handler != null) {
                    Message msg = Message.obtain();
                    msg.what = 1;
                    Bundle bundle = new Bundle();
                    bundle.putByteArray("data", data);
                    msg.setData(bundle);
                    CircleEditActivity.handler.sendMessage(msg);
                }
            } else if (Constants.mContext instanceof ChatActivity) {
                if (CircleEditActivity.handler != null) {
                    Message msg = Message.obtain();
                    msg.what = 1;
                    Bundle bundle = new Bundle();
                    bundle.putByteArray("data", data);
                    msg.setData(bundle);
                    CircleEditActivity.handler.sendMessage(msg);
                }
            }
        }
    }

    // 服务订阅回复
    public void service_subscribe_res(int msgSeq, short len, byte[] data) {
        Log.i("devlog_a", "service_subscribe_res data.len=" + data.length);
        // Separately from the chat check below, the safety channel screen gets message 4 when the
        // sequence is its own subscribe request.
        if (SafetyChannelActivity.handler != null && SafetyChannelActivity.subscribeReq == msgSeq) {
            SafetyChannelActivity.handler.sendEmptyMessage(4);
        }
        // The chat screen handles its own subscribe answer. Every other answer goes to the
        // subscribe screen as message 2, with the body and the sequence.
        if (ChatActivity.handler != null && ChatActivity.subscribeReq == msgSeq) {
            ChatActivity.handler.sendEmptyMessage(93);
        } else if (SubscribeActivity.handler != null) {
            Message msg = new Message();
            msg.what = 2;
            msg.getData().putByteArray("data", data);
            msg.getData().putInt("seq", msgSeq);
            SubscribeActivity.handler.sendMessage(msg);
        }
    }

  // 取消服务订阅回复，解析 TLV 取得结果
  public void service_subscribe_delete_res(int msgSeq, short len, byte[] data) {
    byte[] stateBytes = null;
    byte[] lengthBytes = new byte[2];
    // The result defaults to 2 and is replaced only by a type 1 item holding at least 4 bytes.
    int result = 2;
    Log.i("devlog_b", "service_subscribe_delete_res_len:" + len);
    if (len > 0 && data != null && data.length >= 2) {
      System.arraycopy(data, 0, lengthBytes, 0, 2);
      int conditionCount = ByteUtil.bytesToShort(lengthBytes, 0);
      if (conditionCount > 0) {
        result = 2;
        int index = 2;
        for (int i = 0; i < conditionCount; i++) {
          // Stops reading when fewer than 3 header bytes remain.
          if (index + 3 > data.length) {
            break;
          }
          stateBytes = new byte[1];
          System.arraycopy(data, index, stateBytes, 0, 1);
          index++;
          byte field = stateBytes[0];
          lengthBytes = new byte[2];
          System.arraycopy(data, index, lengthBytes, 0, 2);
          index += 2;
          int valueLength = ByteUtil.bytesToShort(lengthBytes, 0);
          // A negative length, or one that would run past the body, ends the walk with the result
          // decoded so far.
          if (valueLength < 0 || valueLength > data.length - index) {
            break;
          }
          byte[] valueBytes = new byte[valueLength];
          System.arraycopy(data, index, valueBytes, 0, valueLength);
          index += valueLength;
          if (valueLength > 0) {
            switch (field) {
              case 1:
                if (valueLength >= 4) {
                  result = ByteUtil.bytesToInt(valueBytes, 0);
                }
                break;
            }
            continue;
          }
        }
      }
    }

        // The group id is looked up by sequence. Only result 1 with a known group notifies the
        // main screen with message 88 and, when it is current, the chat screen with message 114.
        String groupID = MsgHandler.deleteGroupID.get(msgSeq + "");
        if (result == 1 && groupID != null) {
            if (MainActivity.handler != null) {
                Message msg = new Message();
                msg.what = 88;
                msg.getData().putString("groupId", groupID);
                MainActivity.handler.sendMessage(msg);
            }
            if (Constants.mContext != null) {
                if (Constants.mContext instanceof ChatActivity) {
                    if (ChatActivity.handler != null) {
                        Message msg = new Message();
                        msg.what = 114;
                        msg.getData().putString("groupId", groupID);
                        ChatActivity.handler.sendMessage(msg);
                    }
                }
            }
        }
        if (SERVICE_DELETE_LISTENERS != null) {
            for (ServiceDeleteListener l : SERVICE_DELETE_LISTENERS) {
                // Listeners on client type 2 get the sequence as text in place of the group id.
                if (Constants.softClientType == 2) {
                    l.onDeleteRes(result, msgSeq + "");
                } else {
                    l.onDeleteRes(result, groupID);
                }
            }
        }
    }

    // 服务订阅结果通知
    public void service_subscribe_result_info(int msgSeq, short len,
                                              byte[] data) {
        Log.i("devlog_b", "service_subscribe_result_info");
    }

    // 服务搜寻回复
    public void service_search_res(int msgSeq, short len, byte[] data) {
        Log.i("devlog_a", "service_search_res");
        if (SubscribeActivity.handler != null) {
            Message msg = new Message();
            msg.what = 1;
            msg.getData().putByteArray("data", data);
            SubscribeActivity.handler.sendMessage(msg);
        }
    }

    // 我的服务列表回复
    public void my_service_list_res(int msgSeq, short len, byte[] data) {
        // Client type 1 decodes the body here and passes the list to listeners. Other client types
        // forward the raw body to the subscribe screen as message 5.
        if (Constants.softClientType == 1) {
            Log.i("devlog_a", "my_service_list_res data.len=" + data.length);
            List<MySubscribService> list = new ArrayList<>();
            byte[] seqBytes = null;
            byte[] lengthBytes = new byte[2];
            int conditionCount = 0;
            if (data.length >= 2) {
                System.arraycopy(data, 0, lengthBytes, 0, 2);
                conditionCount = ByteUtil.bytesToShort(lengthBytes, 0);
            }
            if (conditionCount > 0) {
                Log.i("devlog_a", "count=" + conditionCount);
                int index = 2;
                for (int i = 0; i < conditionCount; i++) {
                    if (index + 3 > data.length) {
                        break;
                    }
                    seqBytes = new byte[1];
                    lengthBytes = new byte[2];
                    System.arraycopy(data, index, seqBytes, 0, 1);
                    System.arraycopy(data, index + 1, lengthBytes, 0, 2);
                    int valueLength = ByteUtil.bytesToShort(lengthBytes, 0);
                    // The value must fit between index+3 and the end of the body; otherwise the
                    // walk stops.
                    if (valueLength < 0 || valueLength > data.length - index - 3) {
                        break;
                    }
                    byte[] valueBytes = new byte[valueLength];
                    System.arraycopy(data, index + 3, valueBytes, 0, valueLength);
                    index = index + valueLength + 3;
                    Log.i("devlog_a", "seqBytes=" + seqBytes[0]);
                    switch (seqBytes[0]) {
                        case 1:
                            if (valueLength < 4) {
                                break;
                            }
                            int CODE = ByteUtil.bytesToInt(valueBytes, 0);
                            Log.i("devlog_a", "result=" + CODE);
                            break;
                        case 2:
                            // A service entry is an 8-byte group id, a 64-byte name and a state
                            // byte at offset 72, so values shorter than 73 bytes are skipped. Only
                            // entries with state 2 are listed.
                            if (valueLength < 73) {
                                break;
                            }
                            byte[] groupIdBytes = new byte[8];
                            byte[] groupNameBytes = new byte[64];
                            byte[] stateBytes = new byte[1];
                            System.arraycopy(valueBytes, 0, groupIdBytes, 0, 8);
                            System.arraycopy(valueBytes, 8, groupNameBytes, 0, 64);
                            System.arraycopy(valueBytes, 72, stateBytes, 0, 1);
                            long groupId = ByteUtil.bytesToLong(groupIdBytes, 0);
                            String groupName = new String(groupNameBytes).trim();
                            byte state = stateBytes[0];
                            if (state == 2) {
                                MySubscribService subscribService = new MySubscribService();
                                subscribService.setGroupId(groupId);
                                subscribService.setState(state);
                                subscribService.setGroupName(groupName);
                                Log.i("devlog_a", "groupName=" + groupName + "groupId=" + groupId);
                                list.add(subscribService);
                            }
                            break;
                    }
                }
            }
            // Listeners get the list even when it is empty.
            if (SERVICE_LIST_LISTENERS.size() > 0) {
                for (ServiceListReqListener l : SERVICE_LIST_LISTENERS) {
                    l.onServiceListRes(list);
                }
            }
        } else {
            Message msg = new Message();
            msg.what = 5;
            msg.getData().putByteArray("data", data);
            if (SubscribeActivity.handler != null) {
                SubscribeActivity.handler.sendMessage(msg);
            }
        }
    }

    // 团聚状态回复
    public void reunification_status_res(int msgSeq, short len, byte[] data) {
        Log.i("devlog_a", "reunification_status_res len=" + len);
        // Forwarded undecoded as message 1 with sequence, length and body. parent_link_res uses
        // the same handler with message 8.
        if (ReunificationOperateActivity.handler != null) {
            Message msg = new Message();
            msg.what = 1;
            msg.getData().putInt("seq", msgSeq);
            msg.getData().putInt("len", len);
            msg.getData().putByteArray("data", data);
            ReunificationOperateActivity.handler.sendMessage(msg);
        }
    }

    // parent link 回复
    public void parent_link_res(int msgSeq, short len, byte[] data) {
        Log.i("devlog_a", "parent_link_res seq=" + msgSeq + "len=" + len);
        if (ReunificationOperateActivity.handler != null) {
            Message msg = new Message();
            msg.what = 8;
            msg.getData().putInt("seq", msgSeq);
            msg.getData().putInt("len", len);
            msg.getData().putByteArray("data", data);
            ReunificationOperateActivity.handler.sendMessage(msg);
        }
    }

    // 群组紧急状态回复
    public void notice_group_panic_status_res(int msgSeq, short len, byte[] data) {
        // Only logs the length; nothing else is done.
        Log.i("devlog_a", "notice_group_panic_status_res len=" + len);
    }

    //离线消息静音设置回复
    public void offline_msg_mute_res(int msgSeq, short len, byte[] data) {
        Log.i("devlog_a", "offline_msg_mute_res");
        MyLog.write("offline_msg_mute_res","msgSeq="+msgSeq);
        // Stops the offline register timer before decoding, whatever the body holds.
        MsgManager.stopTimerTaskMsg(MsgUtil.OFFLINE_REGISTER);
        // Nothing is forwarded when the body is empty or shorter than 2 bytes.
        if (len > 0 && data != null && data.length >= 2) {
            byte[] seqByes = new byte[2];
            byte[] lengthBytes = new byte[1];
            System.arraycopy(data, 0, seqByes, 0, 2);
            int conditionCount = ByteUtil.bytesToShort(seqByes, 0);
            byte tlv = 0x00;
            int result = 0;
            byte operationType = 0;
            if (conditionCount > 0) {
                int index = 2;
                for (int i = 0; i < conditionCount; i++) {
                    if (index + 3 > data.length) {
                        break;
                    }
                    lengthBytes = new byte[1];
                    System.arraycopy(data, index, lengthBytes, 0, 1);
                    index++;
                    tlv = lengthBytes[0];
                    lengthBytes = new byte[2];
                    System.arraycopy(data, index, lengthBytes, 0, 2);
                    index += 2;
                    int valueLength = ByteUtil.bytesToShort(lengthBytes, 0);
                    if (valueLength < 0 || valueLength > data.length - index) {
                        break;
                    }
                    byte[] valueBytes = new byte[valueLength];
                    System.arraycopy(data, index, valueBytes, 0, valueLength);
                    index += valueLength;
                    if (valueLength > 0) {
                        switch (tlv) {
                            case 0x01:
                                if (valueLength >= 4) {
                                    result = ByteUtil.bytesToInt(valueBytes, 0);
                                }
                                break;
                            case 0x02:
                                // The operation type is the first byte of its value.
                                operationType = valueBytes[0];
                                Log.i("devlog_a", "operateType=" + operationType);
                                break;
                        }
                    }
                }
            }
            MyLog.write("offline_msg_mute_res", "msgSeq=" + msgSeq + "result=" + result);
            // The settings screen gets message 1 with the sequence. The main screen gets message
            // 17, or the login screen gets message 8 when there is no main screen.
            if (MySettingsActivity.handler != null)
            {
                Message message = new Message();
                message.getData().putInt("result", result);
                message.getData().putByte("operateType", operationType);
                message.getData().putInt("msgSeq", msgSeq);
                message.what=1;
                MySettingsActivity.handler.sendMessage(message);
            }
            if (MainActivity.handler != null){
                MyLog.write("offline_msg_mute_res", "MainActivity.handler!=null");
                Message message = new Message();
                message.getData().putInt("result", result);
                message.getData().putByte("operateType", operationType);
                message.what=17;
                MainActivity.handler.sendMessage(message);
            } else if (LoginActivity.handler != null) {
                MyLog.write("offline_msg_mute_res", "LoginActivity.handler!=null");
                Message message = new Message();
                message.getData().putInt("result", result);
                message.getData().putByte("operateType", operationType);
                message.what=8;
                LoginActivity.handler.sendMessage(message);
            }
            Log.i("devlog_a", "result=" + result);
        }
    }

	public void notice_group_join_apply_info(int msgSeq, short len, byte[] data) {
		Log.i("JNIMsgProxy","notice_group_join_apply_info msgSeq="+msgSeq+";len="+len);
		// The membership test uses the message sequence as text, so only a sequence already in the
		// list causes an early return.
		// Past 200 entries the 100 oldest are removed, leaving at least 101.
		if (JOININFO_MSGSEQ_LIST
				.size() > 200) {
			for (int k = 0; k < 100; k++)
				JOININFO_MSGSEQ_LIST
						.remove(0);
		}
		if (JOININFO_MSGSEQ_LIST
				.contains(msgSeq + "")) {
			return;
		}
		Log.i("JNIMsgProxy","notice_group_join_apply_info len2="+len);
		// The entity is built even when the body is empty, so listeners or the DAO receive one
		// with default fields.
		JoinApplyEntity joinApply = new JoinApplyEntity();
		if (len > 0 && data != null && data.length >= 2) {
			int offset = 0;
			byte[] count_b = new byte[2];
			System.arraycopy(data, offset, count_b, 0, 2);
			offset = offset + 2;
			int count = ByteUtil.bytesToShort(count_b, 0);

			if (count > 0) {
				long groupId_tem = 0;
				int userId_tem = 0;
				for (int i = 0; i < count; i++) {
					if (offset + 3 > data.length) {
						break;
					}
					/** 1 字节 **/
					byte[] seq = new byte[1];
					System.arraycopy(data, offset, seq, 0, 1);
					offset = offset + 1;
					/** 2 字节 **/
					byte[] length_b = new byte[2];
					System.arraycopy(data, offset, length_b, 0, 2);
					offset = offset + 2;
					int length = ByteUtil.bytesToShort(length_b, 0);
					if (length < 0 || offset + length > data.length) {
						break;
					}

					byte[] value = new byte[length];
					System.arraycopy(data, offset, value, 0, length);
					offset = offset + length;

					Log
							.i("devlog",
									"notice_group_join_apply_info seq="
											+ seq[0] + "length=" + length);
					if (length > 0) {
						switch (seq[0]) {
							case 1:
								// Items 1 to 4 fill group id, user id, user name and apply flag;
								// other types are ignored.
								groupId_tem = ByteUtil.bytesToLong(value, 0);
								joinApply.setGroupId(groupId_tem);
								MyLog.write("notice_group_join_apply_info",
										"groupId="+groupId_tem);
								break;
							case 2:
								userId_tem = ByteUtil.bytesToInt(value, 0);
								joinApply.setUserId(userId_tem);
								break;
							case 3:
								String userName_tem = ByteUtil
										.getStringFromByteArray(value, 0, length);
								joinApply.setUserName(userName_tem);
								break;
							case 4:
								byte applyFlag = value[0];
								Log.i("JNIMsgProxy","applyFlag:"
										+ applyFlag);
								joinApply.setApplyFlag(applyFlag);
								break;
						}
					}

					// After each item, whatever its type, a "groupId_userId" key is added from the
					// values read so far. For group 7 after the first item it is "7_0", and the
					// key grows as more items arrive.
					String chkStr = groupId_tem + "_" + userId_tem;
					JOININFO_MSGSEQ_LIST.add(chkStr);
				}
			}
		}

		// With listeners registered, the application goes only to them. Otherwise, when a context
		// exists, a new application is stored with state 0, and a cancel or rejection deletes the
		// matching row.
		if (SERVICE_LISTENERS.size() > 0) {
			for (ServiceApplyListener listener : SERVICE_LISTENERS) {
				listener.onJoinApply(joinApply);
			}
		} else {
			if (Constants.mContext != null) {
				// new join request
				if (joinApply.getApplyFlag() == Constants.FLAG_JOIN_APPLY) {
					ApplyDao dao = new ApplyDao(Constants.mContext);
					joinApply.setState((byte) 0);
					dao.add(joinApply);
				} else if (joinApply.getApplyFlag() == Constants.FLAG_JOIN_CANCEL
						|| joinApply.getApplyFlag() == Constants.FLAG_JOIN_REJECTED) {
					ApplyDao dao = new ApplyDao(Constants.mContext);
					dao.delete(joinApply);
				}
			}
		}
		// The main screen gets message 30 for every notice, even one dropped by the listener
		// branch.
		if (MainActivity.handler != null) {
			MainActivity.handler.sendEmptyMessage(30);
		}
	}

	public void notice_group_emergency_status_res(int msgSeq, int len,
												  byte[] data, int silence_flag, long silence_time) {
		MyLog.write("notice_group_emergency_status_res","silence_time="+silence_time+"local_silence_time="+local_silence_time);
		// The same newer-only silence rule. Here the business main screen gets message 32, where
		// the other notices send 31.
		if (local_silence_time < silence_time) {
			local_silence_time = silence_time;
			if (silence_flag == 1)
				Constants.onLineMute = 1;
			else
				Constants.onLineMute = 0;
			if (BusinessMainActivity.handler != null) {
				int what = 32;
				BusinessMainActivity.handler.sendEmptyMessage(what);
			}
			if (NoticeGroupsActivity.handler != null) {
				int what = 22;
				NoticeGroupsActivity.handler.sendEmptyMessage(what);
			}
		}
		String groupIdStr = "";
		try {
			// Finds the group id by sequence, then empties that group's panic and alert entries
			// and removes its reunification entry before the new status is queued.
			groupIdStr = notice_group_emergency_status_req_ids.get(msgSeq
					+ "");
			// 清除相关信息
			if (MainActivity.panicMaps.get(groupIdStr) != null)
			{
				MainActivity.panicMaps.get(groupIdStr).clear();
			}

			 if (MainActivity.ongoingReunification != null) {
	                MainActivity.ongoingReunification.remove(groupIdStr);
	            }
			if (MainActivity.ongoingAlertMaps.get(groupIdStr) != null)
			{
				MainActivity.ongoingAlertMaps.get(groupIdStr).clear();
			}
		} catch (Exception e) {

		}

		MyLog.write("JNIMsgProxy","notice_group_emergency_status_res seq="+msgSeq+"len="+len+"NoticeGroupEmergencyStatusThread.isRunining="+NoticeGroupEmergencyStatusThread.isRunining);
		Log.i("JNIMsgProxy","notice_group_emergency_status_reslen="+len);
		// Only non-empty bodies are queued. The queued group id is null when the sequence was
		// never stored.
		if (len > 0) {
			Bundle bundle = new Bundle();
			bundle.putByteArray("data", data);
			bundle.putString("groupId", groupIdStr);
			NoticeGroupEmergencyStatusThread.listBundles.add(bundle);
			MyLog.write("JNIMsgProxy",
					"notice_group_emergency_status_res listBundles.size="
							+ NoticeGroupEmergencyStatusThread.listBundles.size()
							+ "isrunnig="
							+ NoticeGroupEmergencyStatusThread.isRunining);
			if (!NoticeGroupEmergencyStatusThread.isRunining) {
				MyLog
						.write("devlog",
								"notice_group_emergency_status_res NoticeGroupEmergencyStatusThread.isRunining="
										+ NoticeGroupEmergencyStatusThread.isRunining);
				new NoticeGroupEmergencyStatusThread().start();
			}
		}
	}

	public void tip_process_info_res(int seq, short len, byte[] data) {
		Log.i("devlog", "tip_process_info_res1 len=" + len);
		try {
			// Stops the timer whose id is the sequence itself. The body goes to the tip screen as
			// message 13.
			MsgManager.stopTimerTaskMsg(seq);
		} catch (Exception e) {
		}

		if (TipTypeActivity.handler != null) {
			Log.i("devlog", "tip_process_info_res2 len=" + len);
			Message msg = new Message();
			msg.what = 13;
			msg.getData().putShort("len", len);
			msg.getData().putByteArray("data", data);
			msg.getData().putInt("msgSeq", seq);
			TipTypeActivity.handler.sendMessage(msg);
		}
	}

	public void open_tip_res(int seq, short len, byte[] data) {
		Log.i("devlog", "open_tip_res len=" + len);
		// An answer for a group other than the one open in chat is dropped. Answers with no stored
		// group, or with no chat group open, go to chat as message 36.
		if (MsgHandler.open_tip_req_seq_map.get(seq + "") != null) {
			long groupID = MsgHandler.open_tip_req_seq_map.get(seq + "");
			if (ChatActivity.groupEntity != null
					&& ChatActivity.groupEntity.getGroupId() != groupID) {
				MyLog.write("devlog", "open_tip_res len=" + len
						+ "groupId=" + groupID + "seq=" + seq);
				return;
			}
		}
		if (ChatActivity.handler != null) {
			Message msg = new Message();
			msg.what = 36;
			msg.getData().putShort("len", len);
			msg.getData().putByteArray("data", data);
			ChatActivity.handler.sendMessage(msg);
		}
	}

	public void user_id_validation_query_res(int seq, short len, byte[] data) {
		Log.i("devtrace", "user_id_validation_query_res len=" + len);
		// Routed by the current screen: message 1 to the add-person screen, message 12 to the
		// circle edit screen.
		if(Constants.mContext!=null){
			if (Constants.mContext instanceof GroupAddPersonActivity) {
				if( GroupAddPersonActivity.handler!=null){
					Message msg = Message.obtain();
					msg.what = 1;
					msg.getData().putShort("len", len);
					msg.getData().putByteArray("data", data);
					GroupAddPersonActivity.handler.sendMessage(msg);
				}
			} else if (Constants.mContext instanceof CircleEditActivity) {
				if( CircleEditActivity.handler!=null){
					Message msg = Message.obtain();
					msg.what = 12;
					msg.getData().putShort("len", len);
					msg.getData().putByteArray("data", data);
					CircleEditActivity.handler.sendMessage(msg);
				}
			}
		}
	}

	public void notice_group_join_apply_list_res(int msgSeq, short len,
												 byte[] data) {
		Log.i("devlog","notice_group_join_apply_list_res seq="
				+ msgSeq + "len=" + len);
		// Only non-empty bodies are queued for the apply-list worker, which is started when not
		// running.
		if (len > 0) {
			Bundle bundle = new Bundle();
			bundle.putByteArray("data", data);
			NoticeGroupApplyInfoThread.listBundles.add(bundle);
			if (!NoticeGroupApplyInfoThread.isRunining) {
				new NoticeGroupApplyInfoThread().start();
			}
		}
	}

	public void notice_group_join_apply_result_info_res(int msgSeq, short len,
														byte[] data) {
		Log.i("JNIMsgProxy","notice_group_join_apply_result_info_res:seq:"+msgSeq);
		// The result defaults to 2 and is replaced by the value of a type 1 item.
		int result = 2;
		if (len > 0 && data != null && data.length >= 2) {
			int offset = 0;
			byte[] count_b = new byte[2];
			System.arraycopy(data, offset, count_b, 0, 2);
			offset = offset + 2;
			int count = ByteUtil.bytesToShort(count_b, 0);

			if (count > 0) {
				for (int i = 0; i < count; i++) {
					if (offset + 3 > data.length) {
						break;
					}
					/** 1 字节 **/
					byte[] seq = new byte[1];
					System.arraycopy(data, offset, seq, 0, 1);
					offset = offset + 1;
					/** 2 字节 **/
					byte[] length_b = new byte[2];
					System.arraycopy(data, offset, length_b, 0, 2);
					offset = offset + 2;
					int length = ByteUtil.bytesToShort(length_b, 0);
					if (length < 0 || offset + length > data.length) {
						break;
					}

					byte[] value = new byte[length];
					System.arraycopy(data, offset, value, 0, length);
					offset = offset + length;

					if (length > 0) {
						if (seq[0] == 1) {
							result = ByteUtil.bytesToInt(value, 0);
							Log.i("JNIMsgProxy","notice_group_join_apply_result_info_res,operateResult:"+result);
						}
					}
				}
			}
		}

		// The notification center gets message 2 with the sequence and the result.
		if (NotificationCenterActivity.handler != null) {
			Message msg = Message.obtain();
			Bundle bundle = new Bundle();
			bundle.putInt("msgSeq", msgSeq);
			bundle.putInt("result", result);
			msg.setData(bundle);
			msg.what = 2;
			NotificationCenterActivity.handler.sendMessage(msg);
		}
	}

	public void delete_tip_res(int seq, short len, byte[] data) {
		Log.i("devlog", "delete_tip_res msgSeq" + seq + "len=" + len);
		// Forwarded undecoded to the tips management screen as message 4.
		if (TipsManageActivity.handler != null) {
			Message msg = new Message();
			msg.getData().putInt("len", len);
			msg.getData().putByteArray("data", data);
			msg.getData().putInt("msgSeq", seq);
			msg.what = 4;
			TipsManageActivity.handler.sendMessage(msg);
		}
	}

	public void vip_verify_res(int seq, short len, byte[] data) {
		try {
			// Any exception while decoding is caught by the outer catch, which logs it. In that
			// case neither screen below is notified.
			if (len > 0) {
				int offset = 0;
				byte[] count_b = new byte[2];
				System.arraycopy(data, offset, count_b, 0, 2);
				offset = offset + 2;
				int count = ByteUtil.bytesToShort(count_b, 0);
				Log.i("devlog", "VIP_VERIFY_RES count=" + count);
				if (count > 0) {
					long groupId = 0;
					String logoUrl = "";
					String vipId = "";
					UserEntity vipUser = new UserEntity();
					// Each entity is stamped with the time it was built.
					vipUser.setGetVipInfoTime(System.currentTimeMillis());
					for (int i = 0; i < count; i++) {
						/** 1 字节 **/
						byte[] seq_b = new byte[1];
						System.arraycopy(data, offset, seq_b, 0, 1);
						offset = offset + 1;
						int seq1 = seq_b[0];
						/** 2 字节 **/
						byte[] length_b = new byte[2];
						System.arraycopy(data, offset, length_b, 0, 2);
						offset = offset + 2;
						int length = ByteUtil.bytesToShort(length_b, 0);
						byte[] value = new byte[length];
						System.arraycopy(data, offset, value, 0, length);
						offset = offset + length;

						if (length > 0) {
							Log.i("devlog", "VIP_VERIFY_RES seq=" + seq1
									+ "len=" + length);
							switch (seq1) {
								case 1:
									int result = ByteUtil.bytesToInt(value, 0);
									Log.i("devlog", "VIP_VERIFY_RES result="
											+ result);
									break;
								case 2:
									// A type 2 value holds 32 bytes of name, whose first 4 bytes
									// are also read as the user id, then three 4-byte counts at
									// offsets 32, 36 and 40. These values are only logged.
									byte[] userNameByte = new byte[32];
									System
											.arraycopy(value, 0, userNameByte, 0, 32);
									int userId = ByteUtil.bytesToInt(
											userNameByte, 0);
									Log.i("devlog", "vip userName="
											+ new String(userNameByte).trim()
											+ "vipUserId=" + userId);

									byte[] maxGroupNumB = new byte[4];
									System
											.arraycopy(value, 32, maxGroupNumB, 0, 4);
									Log.i("devlog", "vip maxGroupNum="
											+ ByteUtil.bytesToInt(maxGroupNumB,
											0));
									byte[] hasCreateNumB = new byte[4];
									System.arraycopy(value, 36, hasCreateNumB,
											0, 4);
									Log.i("devlog", "vip hasCreateNum="
											+ ByteUtil.bytesToInt(
											hasCreateNumB, 0));

									byte[] groupMaxMemberNumB = new byte[4];
									System.arraycopy(value, 40,
											groupMaxMemberNumB, 0, 4);
									Log
											.i("devlog",
													"vip groupMaxMemberNum="
															+ ByteUtil
															.bytesToInt(
																	groupMaxMemberNumB,
																	0));
									break;

								case 4:
									logoUrl = new String(value).trim();
									Log.i("devlog", "logoUrl=" + logoUrl);
									vipUser.setLogUrl(logoUrl);
									break;

								// A type 7 value is an 8-byte timestamp followed by the tip file
								// URL in the rest of the value.
								case 7:

									try {
										byte[] timeStampBt = new byte[8];
										System.arraycopy(value, 0, timeStampBt,
												0, 8);
										long timeStamp = ByteUtil.bytesToLong(
												timeStampBt, 0);
										byte[] value1 = new byte[value.length - 8];
										System.arraycopy(value, 8, value1, 0,
												value.length - 8);
										String url = new String(value1).trim();
										vipUser.setTipAllFileTimestamp(timeStamp);
										vipUser.setTipAllFileUrl(url);
										Log.i("devlog", "VIP_VERIFY_RES url=" + url
												+ "timeStamp=" + timeStamp);
									}catch (Exception e){}

									break;

								case 8:

									// Each item of this type turns on one support flag chosen by
									// its byte, 1 to 6. Several such items can turn on several
									// flags.
									byte version = value[0];
									if (version == 1) {
										vipUser.setSupportAlert(true);
									} else if (version == 2) {
										vipUser.setSupportCall(true);
									} else if (version == 3) {
										vipUser.setSupportBst(true);
									}else if (version == 4){//支持流媒体
										vipUser.setSupportVOD(true);
									}
									else if (version == 5){//support email
										vipUser.setSupportEmail(true);
									}else if (version == 6){//support sms
										vipUser.setSupportSMS(true);
									}
									break;
								case 10:
									try {
										vipId = new String(value).trim();
										try {
											vipUser.setVIPID(vipId);
										} catch (Exception e) {
										}
									} catch (Exception e) {
									}
									break;
								case 11:
									try {
										vipUser
												.setVIP_code_ID(new String(value)
														.trim());
									} catch (Exception e) {
									}
									break;
								case 12:
									try {
										groupId = ByteUtil.bytesToLong(value, 0);
									} catch (Exception e) {
									}
									Log.i("devlog", "vip_verify_res groupId="
											+ groupId);
									break;
							}
							Log.i("devlog", "VIP_VERIFY_RES vipUserId="
									+ vip_verify_req_seq_map.get(seq + "")
									+ "groupId=" + groupId + "logoUrl="
									+ logoUrl);

							// Once a VIP id is known, the logo URL is saved under that id in
							// "VIP_Info" after every later item, so the last value wins.
							try {
								if (vipId != null && !vipId.equals("")) {
									try {
										if (Constants.mContext != null) {
											SharedPreferences shared = Constants.mContext
													.getSharedPreferences(
															"VIP_Info",
															Context.MODE_PRIVATE);
											SharedPreferences.Editor editor = shared.edit();
											if (logoUrl != null) {
												GroupEntity entity = new GroupEntity();
												entity.setLogoUrl(logoUrl);
												editor.putString(vipId + "", logoUrl);
											} else {
												editor.remove(vipId + "");
											}
											editor.commit();

											vip_verify_res_seq_map.put(vipId,
													vipId);
										}

									} catch (Exception e) {
									}
								}
							} catch (Exception e) {
							}
						}
					}

					// A non-empty tip file URL starts a download thread with the timestamp and the
					// VIP id.
					if (vipUser.getTipAllFileUrl()!=null && !vipUser.getTipAllFileUrl().equals("")){
						new GetVIP_TIPs_InfoThread().start(vipUser.getTipAllFileUrl(),vipUser.getTipAllFileTimestamp(),vipUser.getVIPID()+"");
					}
					// The entity replaces any earlier entry for the same VIP id.
					vipUserMap.put(vipUser.getVIPID() +"",vipUser);
				}
			}

			// The details screen gets the raw body only for its own request. The create group
			// screen gets every VIP answer while its handler exists.
			if (DetailsActivity.vip_info_req_seq == seq
					&& DetailsActivity.handler != null) {
				Message msg = new Message();
				msg.getData().putByteArray("data", data);
				msg.getData().putInt("seq", seq);
				msg.getData().putInt("len", len);
				msg.what = 11;
				DetailsActivity.handler.sendMessage(msg);
			}
			if (CreateGroupMainActivity.handler != null){
				Message msg = new Message();
				msg.getData().putByteArray("data", data);
				msg.getData().putInt("seq", seq);
				msg.getData().putInt("len", len);
				msg.what = 11;
				CreateGroupMainActivity.handler.sendMessage(msg);
			}

		} catch (Exception e) {
			MyLog.write("vip_verify_res error",
					"e=" + e.toString());
		}
	}

	public void ordinary_account_info_res(int msgSeq, short extlen, byte[] extdata) {

		Log.i("appdebug", "ordinary_account_info_res");
		UserEntity ordinaryUser = new UserEntity();
		// Decoding runs only when the length is positive and the body holds at least the 2 count
		// bytes. Otherwise an empty entity is sent.
		if (extlen > 0 && extdata != null && extdata.length >= 2) {
			byte[] count = new byte[2];
			System.arraycopy(extdata, 0, count, 0, 2);
			int num = ByteUtil.bytesToShort(count, 0);
			Log.i("appdebug", "ordinary_account_info_res count=" + num);
			if (num > 0) {
				int index = 2;
				for (int i = 0; i < num; i++) {
					if (index + 3 > extdata.length) {
						break;
					}
					byte[] seq = new byte[1];
					System.arraycopy(extdata, index, seq, 0, 1);
					index += 1;
					byte s = seq[0];

					byte[] tlv_len = new byte[2];
					System.arraycopy(extdata, index, tlv_len, 0, 2);
					index += 2;
					int l = ByteUtil.bytesToShort(tlv_len, 0);
					if (l < 0 || l > extdata.length - index) {
						break;
					}
					byte[] v = new byte[l];
					System.arraycopy(extdata, index, v, 0, l);
					index += l;

					if (l > 0) {
						Log.i("appdebug", "ordinary_account_info_res seq=" + s
								+ "v.len=" + v.length);
						byte[] timestamp = null;
						byte[] url = null;
						switch (s) {
						case 1:
							// The result is the first byte of its value and is only logged.
							int result = v[0];
							Log.i("appdebug", "ordinary_account_info_res result="
											+ result);
							break;
						case 2:
							// A type 2 value holds two 4-byte counts, the maximum number of groups
							// and the maximum number of members per group.
							if (v.length < 8) {
								break;
							}
							byte[] maxGroupNumByte = new byte[4];
							System.arraycopy(v, 0, maxGroupNumByte, 0, 4);
							int maxGroupNum = ByteUtil.bytesToInt(maxGroupNumByte, 0);
							
							byte[] maxNumByte = new byte[4];
							System.arraycopy(v, 4, maxNumByte, 0, 4);
							
							int maxNum = ByteUtil.bytesToInt(maxNumByte,0);
							
							Log.i("appdebug", "maxGroupCount="+maxGroupNum+"maxGroupMembersCount="+maxNum);
							ordinaryUser.setMaxGroupMembersNum(maxNum);
							ordinaryUser.setMaxGroupNum(maxGroupNum);
							break;
						case 3:
							try{
								// A type 3 value is an 8-byte timestamp followed by the tip file
								// URL, also copied onto the main screen's ordinaryUser. Any
								// exception here just ends this item.
								timestamp = new byte[8];
								System.arraycopy(v, 0, timestamp, 0, 8);
								url = new byte[v.length - 8];
								System.arraycopy(v, 8, url, 0, url.length);
								long timeStamp = ByteUtil.bytesToLong(timestamp, 0);
								String normalTipsUrl = new String(url).toString()
										.trim();
								ordinaryUser.setTipAllFileTimestamp(timeStamp);
								ordinaryUser.setTipAllFileUrl(normalTipsUrl);
								MainActivity.ordinaryUser.setTipAllFileUrl(normalTipsUrl);
								Log.i("appdebug", "ordinary_account_info_res url="
							+ normalTipsUrl + "timeStamp=" + timeStamp);
								if (normalTipsUrl != null
										&& !normalTipsUrl.equals("")) {
									(new GetNormalTIPsInfoThread()).start(
											normalTipsUrl, timeStamp);
								}
							}catch(Exception e){
								break;
							}
							break;
						}

					}
				}
			}
		}

		// The main screen gets the entity as message 45, even when nothing was decoded.
		if (MainActivity.handler != null) {
			Message msg = new Message();
			msg.what = 45;
			msg.getData().putSerializable("ordinaryUser", ordinaryUser);
			MainActivity.handler.sendMessage(msg);
			return;
		}

	}

	public void jalsatec_news_res(int msgSeq, short extlen, byte[] extdata) {
		Log.i("JNIMsgProxy", "jalsatec_news_res len=" + extlen);
		// extdata的格式：TLV个数(2字节)+n*TLV，每个TLV=类型(1字节)+长度(2字节)+内容
		// TLV1=0x01，内容是结果(4字节)
		// TLV2=0x02，内容是：新消息类型TYPE(1字节)+ID(32字节)+时间(4字节)+新闻内容的长度(4字节)+新闻内容
		// TLV3=0x03，内容是：要删除的新闻数目(2字节)+n*要删除的newId(32字节)
		List<NewsEntity> mNewsList = new ArrayList<>();
		List<String> mDelNewsList = new ArrayList<>();
		// No length checks are made on this body. An exception is logged, and the lists, holding
		// whatever was decoded before it, are still delivered.
		if (extlen > 0) {
			try {
				byte[] count = new byte[2];
				System.arraycopy(extdata, 0, count, 0, 2);
				int num = ByteUtil.bytesToShort(count, 0);
				if (num > 0) {
					int index = 2;
					for (int i = 0; i < num; i++) {
						byte[] seq = new byte[1];
						System.arraycopy(extdata, index, seq, 0, 1);
						index += 1;
						byte s = seq[0];

						byte[] tlv_len = new byte[2];
						System.arraycopy(extdata, index, tlv_len, 0, 2);
						index += 2;
						int l = ByteUtil.bytesToShort(tlv_len, 0);
						byte[] v = new byte[l];
						System.arraycopy(extdata, index, v, 0, l);
						index += l;
						Log.i("appdebug", "jalsatec_news_res seq=" + s
								+ "length=" + l + "index=" + index + "count="
								+ num);
						if (l > 0) {
							switch (s) {
							case 0x01:// TLV1
								int result = ByteUtil.bytesToInt(v, 0);
								MyLog.write("jalsatec_news_res",
										"jalsatec_news_res result=" + result);
								// A result other than 1 returns at once: nothing is delivered, and
								// the news timer keeps running.
								if (result != 0x01) {
									return;
								}
								MsgManager.stopTimerTaskMsg(MsgUtil.JALSATEC_NEWS_GET);
								break;
							case 0x02:// TLV2
								byte[] newsType = new byte[1];
								byte[] newsId = new byte[32];
								byte[] newsDate = new byte[4];
								byte[] newsContentLen = new byte[4];
								System.arraycopy(v, 0, newsType, 0, 1);
								System.arraycopy(v, 1, newsId, 0, 32);
								System.arraycopy(v, 33, newsDate, 0, 4);
								System.arraycopy(v, 37, newsContentLen, 0, 4);

								byte mTempType = newsType[0];
								String mTempId = ByteUtil.getStringFromByteArray(
												newsId, 0, 32);
								int mTempDate = ByteUtil.bytesToInt(newsDate, 0);
								int mTempNewsContentLen = ByteUtil.bytesToInt(
										newsContentLen, 0);
								// The content must fit in the value after the 41-byte header,
								// 1+32+4+4 bytes.
								if (mTempNewsContentLen < 0
										|| mTempNewsContentLen > v.length - (1 + 32 + 4 + 4)) {
									break;
								}
								byte[] newsContent = new byte[mTempNewsContentLen];
								System.arraycopy(v, 1 + 32 + 4 + 4,
										newsContent, 0, mTempNewsContentLen);
								String mTempContent = ByteUtil
										.getStringFromByteArray(newsContent, 0,
												mTempNewsContentLen);
								Log.i("JNIMsgProxy", "jalsatec_news_res newsType=" + mTempType);
								Log.i("JNIMsgProxy", "jalsatec_news_res newsId=" + mTempId);
								Log.i("JNIMsgProxy", "jalsatec_news_res newsDate=" + mTempDate);
								Log.i("JNIMsgProxy", "jalsatec_news_res contentLength=" + mTempNewsContentLen);
								Log.i("JNIMsgProxy", "jalsatec_news_res newsContent=" + mTempContent);
								
								NewsEntity mNewsEntityTemp = new NewsEntity();
								mNewsEntityTemp.setNewsId(mTempId);
								mNewsEntityTemp.setNewsType(mTempType);
								mNewsEntityTemp.setNewsDate(mTempDate);
								mNewsEntityTemp.setNewsContent(mTempContent);
								
								mNewsList.add(mNewsEntityTemp);
								
								break;
							case 0x03:// TLV3
								byte[] newsCountLen = new byte[2];
								System.arraycopy(v, 0, newsCountLen, 0, 2);
								int newsCount = ByteUtil.bytesToShort(newsCountLen, 0);
								Log.i("JNIMsgProxy", "jalsatec_news_res newsIdNum:" + newsCount);
								if (newsCount > 0) {
									for (int j = 0; j < newsCount; j++) {
										byte[] mTempNewsId = new byte[32];
										// Deleted ids sit at 2 + 32*j, so the first starts at 2,
										// the second at 34 and the third at 66.
										System.arraycopy(v, 32 *j+ 2, mTempNewsId, 0, 32);
										String newsIdString = ByteUtil.getStringFromByteArray(mTempNewsId, 0, 32);
										Log.i("JNIMsgProxy", "jalsatec_news_res deleteNewsId=" + newsIdString);
										mDelNewsList.add(newsIdString);
									}
								}
								break;
							}
						}
					}
				}
			} catch (Exception e) {
				MyLog.write("jalsatec_news_res error",
						"error=" + e.toString());
			}
		}
		// A news item whose id is also in the delete list is dropped before delivery.
		Iterator<NewsEntity> iterator = mNewsList.iterator();  
        while (iterator.hasNext()) { 
        	if (mDelNewsList.contains(iterator.next().getNewsId())) {
				iterator.remove(); 
			}
        }
		// Listeners get both lists. Otherwise the rows are added and deleted through the DAO, the
		// unread count stored under key "-2" grows by the number of rows added, and an image
		// download thread starts.
		if (NEWS_LISTENERS.size() > 0) {
			for (JalsatecNewsListener jalsatecNewsListener : NEWS_LISTENERS) {
				jalsatecNewsListener.onUpdate(mNewsList, mDelNewsList);
			}
		} else {
			if (Constants.mContext != null) {
				JalsatecNewsDao mNewsDao = new JalsatecNewsDao(Constants.mContext);
				int mNewsAdd = mNewsDao.add(mNewsList);
				mNewsDao.deleteById(mDelNewsList);
				SharedPreferences mUnread = Constants.mContext
						.getSharedPreferences(Constants.account+"unread_info", Context.MODE_PRIVATE);
				SharedPreferences.Editor mUnreadEditor = mUnread.edit();
				mUnreadEditor.putInt("-2", mUnread.getInt("-2", 0)+mNewsAdd);
				mUnreadEditor.commit();
			}
			new AsyDownLoadImageThread(mNewsList).start();
		}

	}

	public void notice_group_member_edit_res(int msgSeq, short extlen,
			byte[] extdata) {
		Log.i("appdebug", "notice_group_member_edit_res");

		// Forwarded to the create group screen or the circle edit screen, whichever is current,
		// with message 10 or message 4.
		if (Constants.mContext instanceof CreateGroupMainActivity &&
				CreateGroupMainActivity.handler != null) {

			Message msg = new Message();
			msg.getData().putInt("len", extlen);
			msg.getData().putByteArray("data", extdata);
			msg.getData().putInt("msgSeq", msgSeq);
			msg.what = 10;
			CreateGroupMainActivity.handler.sendMessage(msg);
		}else if(Constants.mContext instanceof CircleEditActivity&&CircleEditActivity.handler!=null){
			Message msg = new Message();
			msg.getData().putInt("len", extlen);
			msg.getData().putByteArray("data", extdata);
			msg.getData().putInt("msgSeq", msgSeq);
			msg.what=4;
			CircleEditActivity.handler.sendMessage(msg);
		}

	}

	public void account_alias_check_res(int msgSeq, short len, byte[] data) {
		MyLog.write("appdebug", "account_alias_check_res len="+len);
		// Forwarded undecoded to the login screen as message 12.
		Message msg = new Message();
		msg.getData().putShort("len", len);
		msg.getData().putByteArray("data", data);
		msg.getData().putInt("msgSeq", msgSeq);
		msg.what = 12;
		if(LoginActivity.handler != null) {
			LoginActivity.handler.sendMessage(msg);
		}
	}

	public void account_alias_set_res(int msgSeq, short len, byte[] data) {
		MyLog.write("appdebug", "account_alias_set_res msgSeq="+msgSeq+"len="+len);
		// The result stays 0 unless a type 1 item replaces it. Any exception drops the message to
		// the account editing screen.
		if (len > 0) {
			try {
				byte[] count = new byte[2];
				System.arraycopy(data, 0, count, 0, 2);
				int num = ByteUtil.bytesToShort(count, 0);
				int result = 0;
				if (num > 0) {
					int index = 2;
					for (int i = 0; i < num; i++) {
						byte[] seq = new byte[1];
						System.arraycopy(data, index, seq, 0, 1);
						index += 1;
						byte s = seq[0];

						byte[] tlv_len = new byte[2];
						System.arraycopy(data, index, tlv_len, 0, 2);
						index += 2;
						int l = ByteUtil.bytesToShort(tlv_len, 0);
						byte[] v = new byte[l];
						System.arraycopy(data, index, v, 0, l);
						index += l;
						Log.i("appdebug", "account_alias_set_res seq=" + s
								+ "length=" + l + "index=" + index + "count="
								+ num);
						if (l > 0) {
							switch (s) {
							case 0x01:// TLV1
								result = ByteUtil.bytesToInt(v, 0);
								Log.i("JNIMsgProxy", "account_alias_set_res result=" + result);
								break;	
							}
						}
					}
				}
				Message msg1 = new Message();
				msg1.what = 3;
				msg1.getData().putInt("result", result);
				if(EditAccountActivity.handler != null) {
					EditAccountActivity.handler.sendMessage(msg1);
				}
			} catch (Exception e) {
				
			}
		}
		
	}

	public void call_in_req(long biz_caller, byte callType, long shortNum) {
		// Client type 2 ignores incoming calls.
		if (Constants.softClientType == 2) {
			return;
		}
		MyLog.write("appdebug", "call_in_req shortNum=" + shortNum
				+ "calltype=" + callType + "biz_caller=" + biz_caller
				+ "Constants.phoneState=" + Constants.phoneState);

		// While a call or a broadcast in either direction is in progress, the call goes to the
		// background service as message 11, with the caller id under "revId".
		if (isCallBusy || isBroadcastRecvBusy || isBroadcastSendBusy) {
			if (BackGroundService.handler != null) {
				Message msg = new Message();
				msg.what = 11;
				msg.getData().putLong("revId", biz_caller);
				BackGroundService.handler.sendMessage(msg);
			}
			return;
		}
		// Marks the call as incoming and not yet active before the notify handler is told.
		RecvMessageUtil.VIDEO_CALL_OUT_OR_IN = 1;
		RecvMessageUtil.VIDEO_CALL_ISCALLING_OR_WARTING = 0;
		// The message's what field stays 0; the data alone describes the call.
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("shortNO", "" + shortNum);
		bundle.putInt("callType", callType);
		bundle.putLong("biz_caller", biz_caller);
		msg.setData(bundle);
		try {
			// If the notify handler is null, the NullPointerException is caught and printed, and
			// nothing else happens.
			BackGroundService.notifyHandler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void client_init_info_res(int smsNum, byte[] ponestring,
			int orgConfig, byte[] shortnouserString) {
		// Forwards the list bytes, the config bytes and the organization config undecoded to the
		// business main screen as message 1.
		Message msg = new Message();
		msg.getData().putByteArray("listBytes", shortnouserString);
		msg.getData().putByteArray("configBytes", ponestring);
		msg.getData().putInt("num", orgConfig);
		if (BusinessMainActivity.handler != null) {
			msg.what = 1;
			BusinessMainActivity.handler.sendMessage(msg);
		}
	}

	public void user_dir_get_res(int len, byte[] extdata) {
		if (isReadContact) {
			return;
		}
		// Bodies shorter than 6 bytes return early, before the one-shot guard is set.
		if (extdata == null || extdata.length < 6) {
			return;
		}
		isReadContact = true;
		// Bytes 2 to 5 hold the version and the rest holds the URL; the first 2 bytes are not
		// read. A 40-byte body gives a 34-byte URL.
		byte[] version = new byte[4];
		byte[] url1 = new byte[extdata.length - 6];

		System.arraycopy(extdata, 2, version, 0, version.length);
		System.arraycopy(extdata, 6, url1, 0, url1.length);
		dir_url = new String(url1);
		Log.i("appdebug", "user_dir_get_res url=" + dir_url.trim());
		int cversion = ByteUtil.bytesToInt(version, 0);
		contactVersion = cversion;
		SharedPreferences setting = Constants.mContext.getSharedPreferences(
				"xml" + Constants.account, Context.MODE_PRIVATE);
		String versionStr = "";
		try {
			versionStr = setting.getString("contactVersion", "");
		} catch (Exception e) {

		}

		MyLog.write("appdebug", "user_dir_get_res oldContactVersion="
				+ versionStr + "newContactVersion=" + cversion);
		// The stored version is compared as text with the decimal form of the new version.
		if (versionStr.equals(cversion + "")) {
			File myContactXmlFile = new File(
					Constants.getSDPath()
							+ "/JalsaTec/"
							+ Constants.account
							+ "/organization/"
							+ Constants.account + "/xml/contact2.xml");

			if (myContactXmlFile.exists()
					&& (!myContactXmlFile.exists() || myContactXmlFile.length() > 0)) {
				isContactChanged = false;
			} else {
				isContactChanged = true;
			}
			MyLog.write("appdebug", "user_dir_get_res isContactChanged="
					+ isContactChanged);

		} else {
			isContactChanged = true;
		}
		// The background service gets message 28 whatever the version comparison gave.
		if (BackGroundService.handler != null) {
			BackGroundService.handler
					.sendEmptyMessage(28);
			return;
		}

	}

	public void user_info_set_res(int msgSeq, byte result, byte type) {
		try {
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putByte("result", result);
			bundle.putByte("type", type);
			bundle.putInt("msgSeq", msgSeq);
			message.setData(bundle);
			// Only the password change screen is told, and only when flag names its change
			// request.
			if (flag.equals("PasswordChangeActivity_changePwd")
					&& PasswordChangeActivity.handler != null) {

				message.what = 1;
				PasswordChangeActivity.handler.sendMessage(message);
			}
		} catch (Exception e) {
		}

	}

	public void alert_report_res(int msgSeq, int id, byte result) {
		// Only the first answer is handled. This method sets the flag and never clears it, so
		// later answers return here until other code clears it.
		if (ReportEmergencyActivity.is_alert_report_res) {
			return;
		}
		MyLog.write("appdebug", "alert_report_res result=" + result + "msgSeq=" + msgSeq);
		ReportEmergencyActivity.is_alert_report_res = true;
		Message message = new Message();
		Bundle bundle = new Bundle();
		// A byte cannot exceed 127, so only 127 is mapped to 2; every other result passes through
		// unchanged.
		byte result2 = result >= 127 ? (byte) 2 : result;
		bundle.putByte("result", result2);
		bundle.putInt("id", id);
		bundle.putInt("msgSeq", msgSeq);
		message.setData(bundle);

		message.what = 1;
		if (ReportActivity.handler != null) {
			ReportActivity.handler.sendMessage(message);
		}

	}

	public void alert_info(int alertId, byte msgType, byte[] gtid,
			byte[] alertType, byte[] userIdString, byte[] ponestring,
			byte[] context, int silence_time, int silence_mode,
			long local_silence_time, int currentAlertSound) {
		// Only client type 1 handles alerts.
		if (Constants.softClientType != 1) {
			return;
		}
		currentAlertSound = (currentAlertSound == 0) ? 2 : currentAlertSound;
		Bundle bundle = new Bundle();
		bundle.putInt("alertId", alertId);
		bundle.putByte("msgType", msgType);
		// Bundle keys differ from parameter names: gtid goes under "alertType", alertType under
		// "type", userIdString under "account", ponestring under "time" and context under "msg1".
		bundle.putByteArray("alertType", gtid);
		bundle.putByteArray("type", alertType);
		bundle.putByteArray("account", userIdString);
		bundle.putByteArray("time", ponestring);
		bundle.putByteArray("msg1", context);
		bundle.putInt("releasedSoundMode", currentAlertSound);
		MyLog.write("alert_info", "revAlertThread  isRunining="
				+ RevAlertThread.isRunining + "alertId=" + alertId
				+ "silence_mode=" + silence_mode + "silence_time="
				+ local_silence_time + "releasedSoundMode=" + currentAlertSound);

		// The class prefix is needed because the parameter has the field's name. The rule is the
		// same newer-only split between onLineMute and currentOnLineMute as in new_notice_info.
		if (JNIMsgProxy.local_silence_time < local_silence_time) {
			JNIMsgProxy.local_silence_time = local_silence_time;
			if (silence_mode == 1) {
				if (Constants.onLineMute == 0) {
					Constants.currentOnLineMute = 1;
				} else {
					Constants.onLineMute = 1;
				}

			} else {
				Constants.onLineMute = 0;
				Constants.currentOnLineMute = 0;
			}

			if (BusinessMainActivity.handler != null) {
				BusinessMainActivity.handler.sendEmptyMessage(31);
			}
			if (NoticeGroupsActivity.handler != null) {
				NoticeGroupsActivity.handler.sendEmptyMessage(22);
			}
		}

		// A new thread object is created on every call but started only when none is running. The
		// queue is static, so a running worker also sees this bundle.
		RevAlertThread thread = new RevAlertThread();
		RevAlertThread.listBundles.add(bundle);
		if (!RevAlertThread.isRunining) {
			thread.start();
		}

	}

	//接受服务器转发的个人名片
	public void personal_info_get_res(int msgSeq, byte[] queryInfo){
		// roster permission is the byte at offset 385
		byte[] bytes = new byte[1];
		// The body must hold at least 386 bytes. The permission is saved, and the whole body goes
		// to the background service's user details handler as message 1.
		System.arraycopy(queryInfo, 385, bytes, 0, 1);
		rosterPermission = bytes[0];
		BusinessConstants.rosterPermission = rosterPermission;
		Log.i("appdev","personal_info_get_res rosterPermission="+BusinessConstants.rosterPermission);
		if(Constants.mContext!=null){
			SharedPreferences shared = Constants.mContext.getSharedPreferences("jni"+Constants.account, 0);
			SharedPreferences.Editor edit = shared.edit();
			edit .putInt("rosterPermission", rosterPermission);
			edit .commit();
		}

		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putByteArray("data", queryInfo);
		message.setData(bundle);
		message.what = 1;
		if(BackGroundService.userDetailsHandler!=null){
			BackGroundService.userDetailsHandler.sendMessage(message);
		}
		if(BusinessMainActivity.handler!=null){
			BusinessMainActivity.handler.sendEmptyMessage(26);
		}
	}

	public void personal_info_set_res(int msgSeq, byte arg2){
			// Sends the result byte to the password change screen as message 2.
			Bundle bundle = new Bundle();
			Message message = new Message();
			message.what = 2;
			bundle.putByte("result", arg2);
			message.setData(bundle);
			if(PasswordChangeActivity.handler!=null){
				PasswordChangeActivity.handler.sendMessage(message);
			}
	}

	//个人免打扰设置
	public void alert_release_res(int msgSeq, int alert_seq, byte result, int silence_mode, long silence_time){
		// The same newer-only silence rule as the other notices.
		if(local_silence_time<silence_time){
			local_silence_time = silence_time;
			if(silence_mode==1){
				Constants.onLineMute = 1;
		    }else{
		    	Constants.onLineMute = 0;
		    }
			if(BusinessMainActivity.handler!=null){
				BusinessMainActivity.handler.sendEmptyMessage(31);
			}
			if(NoticeGroupsActivity.handler!=null){
				NoticeGroupsActivity.handler.sendEmptyMessage(22);
			}
		}
        MyLog.write("appdev", "alert_release_res msgSeq="+msgSeq+"silence_time="+silence_time+"silence_mode="+silence_mode);
		// The release result goes to the report emergency screen as message 7, with the alert id
		// and the sequence.
		Bundle bundle = new Bundle();
		bundle.putInt("alertId", alert_seq);
		bundle.putByte("result", result);
		bundle.putInt("msgSeq", msgSeq);
		Message message = new Message();
		message.what = 7;
		message.setData(bundle);
		if(ReportEmergencyActivity.handler!=null){
			ReportEmergencyActivity.handler.sendMessage(message);
		}
	}

	public void notice_receiver_list_res(int msgSeq, int onlineCnt, int targetCnt, byte[] receiverList){
		// The online and target counts travel under "cnt1" and "cnt2", next to the raw receiver
		// list.
		Bundle bundle = new Bundle();
		bundle.putInt("cnt1", onlineCnt);
		bundle.putInt("cnt2", targetCnt);
		bundle.putByteArray("msg",  receiverList);
		Message message = new Message();
		message.setData(bundle);
		message.what = 1;
		if(NoticeSendActivity.handler!=null){
			NoticeSendActivity.handler.sendMessage(message);
		}
	}

	public void notice_submit_res(int msgSeq, byte result, int mmId){
		// The key "time" carries mmId. The internal notice screen receives the same message
		// renumbered to 5.
		Message message = new Message();
		message.what = 2;
		Bundle bundle = new Bundle();
		bundle.putByte("result", result);
		bundle.putInt("time", mmId);
		bundle.putInt("seq", msgSeq);
		message.setData(bundle);
		if(flag.equals("NoticeSendActivity")){
			if(NoticeSendActivity.handler!=null){
				NoticeSendActivity.handler.sendMessage(message);
			}
		}else if(flag.equals("InternalNoticeActiviy")){
			message.what = 5;
			if(InternalNoticeSendActivity.handler!=null){
				InternalNoticeSendActivity.handler.sendMessage(message);
			}
		
		}
	}

	/************************通知组（新)*******************************************************/
	public void internal_notice_group_list_res(int msgSeq, int listCnt, byte[] list){
		// Records the list as received with the current time before the background service decodes
		// it as message 3.
		internal_notice_group_list_res_time = System.currentTimeMillis();
		is_internal_notice_group_list_res = true;
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putInt("listCnt", listCnt);
			bundle.putByteArray("list",  list);
			message.setData(bundle);
			message.what = 3;
	        time1 = 0;
			if(BackGroundService.handler!=null){
				BackGroundService.handler.sendMessage(message);
			}
	}

	public void internal_notice_group_details_res(int msgSeq, int groupId, int total_list_cnt, byte[] group_details_list){
		MyLog.write("appdev", "internal_notice_group_details_res listCnt="+total_list_cnt);
		// Both the background service, as message 6, and the group details screen, as message 2,
		// receive the details.
		if(BackGroundService.handler!=null){
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putInt("listCnt", total_list_cnt);
			bundle.putByteArray("list", group_details_list);
			bundle.putInt("id", groupId);
			message.setData(bundle);
			message.what = 6;
			if(BackGroundService.handler!=null){
				BackGroundService.handler.sendMessage(message);
			}
		}
		if(GrroupDetailsActivity.handler!=null){
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putInt("id", groupId);
			bundle.putInt("listCnt", total_list_cnt);
			bundle.putByteArray("list", group_details_list);
			msg.setData(bundle);
			msg.what = 2;
			GrroupDetailsActivity.handler.sendMessage(msg);
		}
	}

	public void internal_notice_group_create_res(int msgSeq, int groudId, byte result){
		// Set to true before the screen is told, whether or not the screen exists.
		CreateNoticeGroupActivity.isCreateReq = true;
		if(CreateNoticeGroupActivity.handler!=null){
			Message msg = new Message();
			msg.what = 2;
			msg.getData().putByte("result", result);
			CreateNoticeGroupActivity.handler.sendMessage(msg);
		}
	}

	public void internal_notice_group_delete_res(int msgSeq, byte result){
		try {
			// A deletion stored by sequence, with result 1, tells the main screen through message
			// 89 with isSpecial false.
			String body = MsgHandler.organizationDeleteGroupID.get(""+msgSeq);
			if(result==1&&body!=null){
				if (MainActivity.handler != null) {
					Message msg = new Message();
					msg.what = 89;
					msg.getData().putString("groupId", body);
					msg.getData().putBoolean("isSpecial", false);
					MainActivity.handler.sendMessage(msg);
				}
			}

		} catch (Exception e) {
		}
		// The details screen receives this message as message 1.
		Message msg = new Message();
		msg.getData().putByte("result", result);
		msg.getData().putInt("groupType", 0);
		msg.what = 2;
		if(GrroupDetailsActivity.handler!=null){
			msg.what = 1;
			GrroupDetailsActivity.handler.sendMessage(msg);
		}
	}

	public void internal_notice_group_modify_res(int msgSeq, byte result){
		CreateNoticeGroupActivity.isCreateReq = true;
		if(CreateNoticeGroupActivity.handler!=null){
			Bundle bundle = new Bundle();
			bundle.putByte("result", result);
			Message msg = new Message();
			msg.setData(bundle);
			msg.what = 3;
			CreateNoticeGroupActivity.handler.sendMessage(msg);
		}
	}

	public void internal_notice_group_change_info(int groupId, byte changeType){
		MyLog.write("appdev", "internal_notice_group_change_info type="+changeType);
		// Stops the internal group edit timer whenever a change notice arrives.
		com.zallania.android.mobile_emergency.app.handler.task.MsgManager.stopTimerTaskMsg(com.zallania.android.mobile_emergency.app.handler.task.MsgUtil.internal_group_edit_info_timer);
		// Types 1 and 3 mark the list as stale and send message 12 with the group id in arg1. Any
		// other type queues a bundle for the delete worker, keeping the change type.
		if(changeType==(byte)1||changeType==(byte)3){
			if(BackGroundService.handler!=null){
				is_internal_notice_group_list_res = false;
				Message msg = new Message();
				msg.arg1 = groupId;
				msg.what = 12;
				BackGroundService.handler.sendMessage(msg);
			}
		}else{
			File file = new File("");
			if(file.exists()){
				file.delete();
			}
			Bundle bundle = new Bundle();
			bundle.putInt("id", groupId);
			bundle.putByte("type", changeType);
			bundle.putBoolean("isSpecial", false);
			Message msg = new Message();
			msg.what = 7;
			msg.setData(bundle);
			BusinessNoticeGroupDeleteInfoThread.list.add(bundle);
			if(!BusinessNoticeGroupDeleteInfoThread.isRunning){
				new BusinessNoticeGroupDeleteInfoThread().start();
			}
		}
	}

	/******************************特殊用户通知（新）************************************************************/
	public void special_notice_group_list_res(int msgSeq, int listCnt, byte[] list){
		// Records the special list as received with the current time, then hands it to the
		// background service as message 17.
		is_special_notice_group_list_res = true;
		special_notice_group_list_res_time = System.currentTimeMillis();
		Log.i("appdev","special_notice_group_list_res listCnt="+listCnt+"list.size="+list.length);
		Message msg = new Message();
		Bundle bundle = new Bundle();
		msg.what = 17;
		bundle.putInt("listCnt", listCnt);
		bundle.putByteArray("list", list);
		msg.setData(bundle);
		if(BackGroundService.handler!=null){
			BackGroundService.handler.sendMessage(msg);
		}
	}

	public void special_notice_group_create_res(int msgSeq, int groudId, byte result, byte[] res_extension, byte[] a4){
		// a4 is logged as URL text; the screen receives only the result and isSpecial true.
		Log.i("appdev","special_notice_group_create_res (int)result="+(int)result+"groupId="+groudId+"url="+new String(a4).trim());
		CreateNoticeGroupActivity.isCreateReq = true;
		if(CreateNoticeGroupActivity.handler!=null){
			Message msg = new Message();
			msg.what = 2;
			msg.getData().putByte("result", result);
			msg.getData().putBoolean("isSpecial", true);
			CreateNoticeGroupActivity.handler.sendMessage(msg);
		}
	}

	public void special_notice_group_change_info(int msgSeq,  byte[] data){
		// layout: type(1) oper(1) relId(30) alias(64) fix(1) expire(4) url(128)
		byte[] operBytes = new byte[1];
		byte[] operType = new byte[1];
		byte[] altRelid = new byte[30];
		byte[] aliasNameBytes = new byte[64];
		byte[] fixInfoBytes = new byte[1];
		byte[] wifiExpiredBytes = new byte[4];
		byte[] urlBytes = new byte[128];
		// The body must hold at least 229 bytes for the fixed fields listed above.
		System.arraycopy(data, 0, operType, 0, 1);
		System.arraycopy(data, 1, operBytes, 0, 1);
		System.arraycopy(data, 2, altRelid, 0, 30);
		System.arraycopy(data, 32, aliasNameBytes, 0, 64);
		System.arraycopy(data, 96, fixInfoBytes, 0, 1);
		System.arraycopy(data, 97, wifiExpiredBytes, 0, 4);
		System.arraycopy(data, 101, urlBytes, 0, 128);
		com.zallania.android.mobile_emergency.app.handler.task.MsgManager.stopTimerTaskMsg(com.zallania.android.mobile_emergency.app.handler.task.MsgUtil.special_group_edit_info_timer);
		Log.i("appdev","special_notice_group_change_info groupId"+msgSeq+"url="+new String(urlBytes).trim()+"operType[0]="+(int)operType[0]+"alainName="+new String(aliasNameBytes).trim());
		// Types 1 and 3 mark the special list as stale and post message 20 after 2000 ms. Other
		// types queue a delete bundle with type fixed at 3 and msgSeq as the id.
		if(operType[0]==(byte)1||operType[0]==(byte)3){
			is_special_notice_group_list_res = false;
			if(BackGroundService.handler!=null){
				BackGroundService.handler.sendEmptyMessageDelayed(20, 2000);
			}
		}else{
			Bundle bundle = new Bundle();
			bundle.putInt("id", msgSeq);
			bundle.putByte("type", (byte)3);
			bundle.putBoolean("isSpecial", true);
			Message msg = new Message();
			msg.what = 7;
			msg.setData(bundle);
			BusinessNoticeGroupDeleteInfoThread.list.add(bundle);
			if(!BusinessNoticeGroupDeleteInfoThread.isRunning){
				new BusinessNoticeGroupDeleteInfoThread().start();
			}
		}
	}

	public void special_notice_group_delete_res(int msgSeq, byte result){
		try {
			// Like the internal delete, but the main screen message carries isSpecial true.
			String body = MsgHandler.organizationDeleteGroupID.get(""+msgSeq);
			if(result==1&&body!=null){
				if (MainActivity.handler != null) {
					Message msg = new Message();
					msg.what = 89;
					msg.getData().putString("groupId", body);
					msg.getData().putBoolean("isSpecial", true);
					MainActivity.handler.sendMessage(msg);
				}
			}

		} catch (Exception e) {
		}
		Log.i("appdev","special_notice_group_delete_res result="+(int)result);
		Message msg = new Message();
		msg.getData().putByte("result", result);
		msg.getData().putBoolean("isSpecial", true);
		msg.what = 2;
		if(GrroupDetailsActivity.handler!=null){
			msg.what = 1;
			GrroupDetailsActivity.handler.sendMessage(msg);
		}
	}

	public void special_notice_group_modify_res(int msgSeq, byte result, byte[] a3, byte[] a4){

		Log.i("appdev","special_notice_group_modify_res result="+(int)result+"url="+new String(a4).trim());
			// Set to true before the screen is told. The a3 and a4 bytes are forwarded as "time"
			// and "url".
			CreateNoticeGroupActivity.isCreateReq = true;
			if(CreateNoticeGroupActivity.handler!=null){
				Bundle bundle = new Bundle();
				bundle.putByte("result", result);
				bundle.putByteArray("time", a3);
				bundle.putByteArray("url", a4);
				Message msg = new Message();
				msg.setData(bundle);
				msg.what = 3;
				CreateNoticeGroupActivity.handler.sendMessage(msg);
			}
	}

	public void special_text_notice_send_res(int msgCttr, int mmId, byte result, int res_extension_len,byte[] res_extension){
		// The time is read from extension bytes 12 to 15 when at least 16 bytes are present;
		// otherwise the buffer stays zero and the time is 0.
		byte[] timeByte = new byte[4];
		if(res_extension_len>=16){
			System.arraycopy(res_extension, 12, timeByte, 0, 4);
		}
		int time = ByteUtil.bytesToInt(timeByte, 0);
		Log.i("appdev","special_text_notice_send_res result="+(int)result+"flag="+flag+"externSize="+res_extension_len+"time="+time);
		Message message = new Message();
		message.what = 2;
		Bundle bundle = new Bundle();
		bundle.putByte("result", result);
		bundle.putInt("time", time);
		bundle.putInt("seq", msgCttr);
		message.setData(bundle);
		if(flag.equals("NoticeSendActivity")){
			if(NoticeSendActivity.handler!=null){
				NoticeSendActivity.handler.sendMessage(message);
			}
		}else if(flag.equals("InternalNoticeActiviy")){
			Log.i("appdev","special_text_notice_send_res result2="+(int)result+"flag="+flag);
			message.what = 5;
			if(InternalNoticeSendActivity.handler!=null){
				InternalNoticeSendActivity.handler.sendMessage(message);
			}
		
		}
	}

	public void mm_notice_send_res(int msgSeq, int groupId, byte[] url, byte[] token,byte result, int time){
		MyLog.write("appdev", "mm_notice_send_res id="+groupId+"url="+url+"result="+result+"time="+time);
		// The group id travels as a double under "id", together with the raw URL and token bytes.
		Message msg = new Message();
		Bundle b = new Bundle();
		b.putByte("result", result);
		b.putByteArray("urlBytes", url);
		b.putByteArray("sendTokenBytes", token);
		b.putInt("time", time);
		b.putInt("seq", msgSeq);
		b.putDouble("id", groupId);
		msg.setData(b);
		msg.what = 6;
		if(InternalNoticeSendActivity.handler!=null){
			InternalNoticeSendActivity.handler.sendMessage(msg);
		}
	}

	public void mm_notice_send_out_info_res(int msgSeq, byte result, int grp_id, int send_out_msg_id){
		// The send-out message id travels under "time" as message 9 to the internal notice screen.
		if(InternalNoticeSendActivity.handler!=null){
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putInt("time", send_out_msg_id);
			bundle.putByte("result", result);
			bundle.putInt("seq", msgSeq);
			msg.what = 9;
			msg.setData(bundle);
			InternalNoticeSendActivity.handler.sendMessage(msg);
		}
	}

	public void mm_notice_info(int msgSeq, long srcId, int groupId, byte mmType,
								byte[] caption, byte[] url, byte[] token, byte[] send_time  ,byte[] a7){
		// Reads the id of the current message first, so it can be confirmed on either path below.
		byte[] confirmBytes = new byte[30];
		JniConfig.jniUtil.get_current_msgId(confirmBytes);
		// With tier type 0 the notice is only confirmed and then dropped.
		if(BusinessLoginActivity.tierType==0){
			MsgHandler.ConfirmOrganizationMessage(confirmBytes);
			return;
		}
		// When a log file is open, the notice is appended there with a timestamp.
		if(BusinessLoginActivity.logFileOutputStream!=null){
			Date date = new Date();
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String log = simpleDateFormat.format(date)+"mm_notice_info nId:"+groupId+"groupId="+msgSeq+"\r\n";
			try {
				BusinessLoginActivity.logFileOutputStream.write(log.getBytes(), 0,log.getBytes().length);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		 long timeLong = ByteUtil.byteToLong(send_time);
		InternalNotice internalNotice = new InternalNotice();
		// msgSeq is stored as the notice's group id and groupId as its mm id.
		internalNotice.setGroupId(msgSeq);
		internalNotice.setsNumSender(""+srcId);
		internalNotice.setMmId(groupId);
		internalNotice.setCaption(new String(caption).trim());
		internalNotice.setUrl(new String(url).trim());
		internalNotice.setToken(new String(token).trim());
		internalNotice.setTime(timeLong);
		internalNotice.setFileName(new String(a7).trim());
		internalNotice.setMmType(mmType);
		// An empty URL is replaced by "msgSeq groupId", for example "12 34".
		if(new String(url).trim().equals("")){
			internalNotice.setUrl(msgSeq+" "+groupId);
		}
		Bundle bundle = new Bundle();
		bundle.putSerializable("internalNotice", internalNotice);
		bundle.putByteArray("confirmMessageId", confirmBytes);
		// The bundle is already in the queue when "is_sys_info" is set to false, but it is the
		// same object, so the worker still sees the flag. The flag is set only when this call
		// starts the worker.
		try {
			NoticeThread.listBundles.add(bundle);
			if(!NoticeThread.isRunnig){
				NoticeThread noticeThread = new NoticeThread();
				bundle.putBoolean("is_sys_info", false);
				noticeThread.start();
			}
		} catch (Exception e) {
		}
	}

	/***********************************系统消息****************************************************************************/
	public void sys_info(int map_seq, byte msgType, long sNumSender, int length,byte[] msgStr, byte[] msgTime, int groupId) {
		try {
			MyLog.write("sys_info", "id="+map_seq+"type="+msgType+"msg="+new String(msgStr).trim());
		} catch (Exception e) {
		}
		try {

			Bundle bundle = new Bundle();
			bundle.putInt("id", map_seq);
			bundle.putByte("type", msgType);
			bundle.putLong("sNumSender", sNumSender);
			bundle.putInt("msgLen", length);
			bundle.putByteArray("msg", msgStr);
			bundle.putByteArray("time", msgTime);
			Message message = new Message();
			message.setData(bundle);
			byte[] confirmMessageId = new byte[30];
			JniConfig.jniUtil.get_current_msgId(confirmMessageId);
			// Type 1 is confirmed and forwarded as message 1. Type 2 becomes a notice. Type 3 is
			// confirmed and triggers message 14 after 1000 ms. Any other type is only confirmed.
			if(msgType==(byte)1){//MsgType
				MsgHandler.ConfirmOrganizationMessage(confirmMessageId);
				
				message.what = 1;
				if(BackGroundService.noticeHandler!=null){
					BackGroundService.noticeHandler.sendMessage(message);
				}
				
			}else if(msgType==2){//notice
				MyLog.write("appdev", "sys confirmMessageId="+new String(confirmMessageId).trim()+"tire="+BusinessLoginActivity.tierType);
				// With tier type 0 the notice is confirmed and dropped.
				if(BusinessLoginActivity.tierType==0){
					MsgHandler.ConfirmOrganizationMessage(confirmMessageId);
					return;
				}
				// System notices get mm type 4 and a URL of "groupId map_seq".
				InternalNotice internalNotice = new InternalNotice();
				internalNotice.setGroupId(groupId);
				internalNotice.setsNumSender(""+sNumSender);
				internalNotice.setMmId(map_seq);
				internalNotice.setCaption(new String(msgStr).trim());
				internalNotice.setTime(ByteUtil.byteToLong(msgTime));
				internalNotice.setUrl(groupId+" "+map_seq);
				internalNotice.setMmType(4);
				
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putSerializable("internalNotice", internalNotice);
				b.putByteArray("confirmMessageId", confirmMessageId);
				msg.what = 4;
				msg.setData(b);
				
				
				// Only the bundle is queued; the Message built above is not sent. "is_sys_info" is
				// true when this call starts the worker.
				NoticeThread.listBundles.add(b);
				if(!NoticeThread.isRunnig){
					NoticeThread noticeThread = new NoticeThread();
					b.putBoolean("is_sys_info", true);
					noticeThread.start();
				}
			}else if(msgType == (byte)3){
				MsgHandler.ConfirmOrganizationMessage(confirmMessageId);
				if(MsgHandler.mainHandler!=null){
					MsgHandler.mainHandler.sendEmptyMessageDelayed(14, 1000);
				}
			}
			else{
				
				MsgHandler.ConfirmOrganizationMessage(confirmMessageId);
			}

		} catch (Exception e) {
		}

	}

	public void special_mm_notice_send_res(int seq,int notice_id,byte[] url,byte sendToken[], byte result, int len, byte data[]) {
		MyLog.write("msgproxy", "special_mm_notice_send_res result="+result+" url="+new String(url).trim()+"noticeId="+notice_id);
		// The time comes from data bytes 12 to 15 when len is at least 16; otherwise it is 0.
		byte[] time = new byte[4];
		if(len>=16){
			System.arraycopy(data, 12, time, 0, 4);
		}
		int timeLong =ByteUtil.bytesToInt(time, 0);
		Message msg =new Message();
		Bundle b=new Bundle();
		b.putByte("result", result);
		b.putByteArray("urlBytes", url);
		b.putByteArray("sendTokenBytes", sendToken);
		b.putInt("time", timeLong);
		b.putInt("seq", seq);
		
		b.putDouble("id", notice_id);
		
		msg.setData(b);
		msg.what=6;
		if(InternalNoticeSendActivity.handler!=null)
			InternalNoticeSendActivity.handler.sendMessage(msg);
	
	}

	public void special_mm_notice_send_out_info_res(int seq,byte result, int len, byte data[]) {

		Log.i("msgproxy", "special_mm_notice_send_out_info_res result="+result);

		// The time comes from data bytes 8 to 11 when len is at least 12; otherwise it is 0.
		byte[] time = new byte[4];
		if(len>=12){
			System.arraycopy(data, 8, time, 0, 4);
		}
		int timeLong =ByteUtil.bytesToInt(time, 0);
		 
		if(InternalNoticeSendActivity.handler!=null){
    		
    		Message msg =new Message();
			Bundle b=new Bundle();
			b.putByte("result", result);
			b.putInt("seq", seq);
			b.putInt("time", timeLong);
			msg.what=9;
			msg.setData(b);
			InternalNoticeSendActivity.handler.sendMessage(msg);
    	}
		
	}

	public void special_mm_notice_info(int senderID, byte[] senderName,
            int notice_id, byte[] data) {
		if(BusinessLoginActivity.logFileOutputStream!=null){
			Date d =new Date();
			String ddd =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
			ddd+="special_mm_notice_info nId:"+notice_id+"groupId="+senderID+"\r\n";
			try {
				BusinessLoginActivity.logFileOutputStream.write(ddd.getBytes(), 0, ddd.getBytes().length);
			} catch (IOException e) {
				e.printStackTrace();
			}
			}
		byte[] msgId = new byte[30];
		JniConfig.jniUtil.get_current_msgId(msgId);
		MyLog.write("msgproxy", "special_mm_notice_info="+new String(msgId).trim());
		if(BusinessLoginActivity.tierType==0){
			MsgHandler.ConfirmOrganizationMessage(msgId);
			return;
		}
		// The notice id is held as a double, so it appears as text like "7.0" in the URL built
		// below.
		double id=notice_id;
		byte[] mmType = new byte[1];
		byte[] caption = new byte[100];
		byte[] url = new byte[128];
		byte[] token = new byte[8];
		byte[] time = new byte[8];
		byte[] fileName = new byte[50];
		// Fixed layout: type at 0, caption at 1 to 100, URL at 101 to 228, token at 229 to 236,
		// time at 237 to 244 and file name at 245 to 294. The body must hold at least 295 bytes.
		System.arraycopy(data, 0, mmType, 0, 1);
		System.arraycopy(data, 1, caption, 0, 100);
		System.arraycopy(data, 1 + 100, url, 0, 128);
		System.arraycopy(data, 1 + 100 + 128, token, 0, 8);
		System.arraycopy(data, 1 + 100 + 128 + 8, time, 0, 8);
		System.arraycopy(data, 1 + 100 + 128 + 8 + 8, fileName, 0, 50);
		
		// sender short number follows 4 bytes after the file name
		byte[] ee = new byte[8];
		try{
			// The sender short number occupies bytes 299 to 306. When the body is shorter, the
			// copy fails and the buffer stays unfilled.
			System.arraycopy(data, 1 + 100 + 128 + 8 + 8 + 50 + 4, ee, 0, 8);
		}catch(Exception e){
			
		}
		long sNum= ByteUtil.byteToLong(ee);
		
		long createTime = ByteUtil.byteToLong(time);
		
		InternalNotice notice = new InternalNotice();
		notice.setGroupId(senderID);
		notice.setsNumSender(sNum+"");
		notice.setMmId(id);
		notice.setCaption((new String(caption)).trim());
		notice.setUrl((new String(url)).trim());
		notice.setToken((new String(token)).trim());
		notice.setTime(createTime);
		notice.setFileName((new String(fileName)).trim());
		notice.setMmType(mmType[0]);
		notice.setSender(new String(senderName).trim());
		notice.setSpecial(true);
		// An empty URL is replaced by "senderID id", so sender 5 and notice 7 give "5 7.0".
		if(new String(url).trim().equals("")){
			notice.setUrl(senderID+" "+id);		
		}
		Message msg = new Message();
		Bundle b = new Bundle();
		b.putSerializable("internalNotice", notice);
		b.putString("tag", "special_notice");
		b.putByteArray("confirmMessageId", msgId);
		msg.what=4;
		msg.setData(b);
		
		try{
			NoticeThread.listBundles.add(b);
			if (!NoticeThread.isRunnig) {
				NoticeThread thread = new NoticeThread();
						b.putBoolean("is_sys_info", false);
				thread.start();
			}
			}catch(Exception e){
				
			}
	}

	public void special_notice_info(int senderID, byte[] senderName,
            int notice_id, byte[] data) {
		if(BusinessLoginActivity.logFileOutputStream!=null){
			Date d =new Date();
			String ddd =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
			ddd+="special_notice_info nId:"+notice_id+"groupId="+senderID+"\r\n";
			try {
				BusinessLoginActivity.logFileOutputStream.write(ddd.getBytes(), 0, ddd.getBytes().length);
			} catch (IOException e) {
				e.printStackTrace();
			}
			}
		byte[] msgId = new byte[30];
		JniConfig.jniUtil.get_current_msgId(msgId);
		if(BusinessLoginActivity.tierType==0){
			MsgHandler.ConfirmOrganizationMessage(msgId);
			return;
		}
		int len;
		byte[] clen = new byte[4];
		System.arraycopy(data, 0, clen, 0, 4);
		// The caption length is checked so that the caption and the 8-byte time fit. For a 30-byte
		// body, lengths above 18 are rejected, and length 10 puts the time at 14 to 21.
		len = ByteUtil.bytesToInt(clen, 0);
		if (len < 0 || len > data.length - 4 - 8) {
			Log.i("msgproxy", "special_notice_info invalid caption len="+len+" data.len="+data.length);
			return;
		}
		byte[] caption = new byte[len];
		System.arraycopy(data, 4, caption, 0, len);
		byte[] time = new byte[8];
		System.arraycopy(data, 4+len, time, 0, 8);
		Log.i("msgproxy", "special_notice_info noticeId="+notice_id+"name="+new String(senderName).trim());
		
		double id=notice_id;

		byte[] ee = new byte[8];
		try{
			// The sender short number sits at 4+len+12, which is 26 for a 10-byte caption. If it
			// lies beyond the body, the buffer stays unfilled and the error is logged.
			System.arraycopy(data, 4+len+8+4, ee, 0, 8);
		}catch(Exception e){
			Log.i("msgproxy", "special_notice_info eee  data.len="+data.length+"len="+len+"e="+e.toString()+e.getMessage());
		}
		Log.i("msgproxy", "special_notice_info senderShortNumBytes="+ByteUtil.byteToLong(ee));
		long sNum= ByteUtil.byteToLong(ee);
		
		
		long createTime = ByteUtil.byteToLong(time);
		
		InternalNotice notice = new InternalNotice();
		notice.setGroupId(senderID);
		notice.setsNumSender(sNum+"");
		notice.setMmId(id);
		notice.setCaption((new String(caption)).trim());
		notice.setTime(createTime);
		// The URL is always "senderID id", and the type is fixed at 4.
		notice.setUrl(senderID+" "+id);
		notice.setMmType((byte) 4);
		notice.setSender(new String(senderName).trim());
		notice.setSpecial(true);
		
		
		Bundle b = new Bundle();
		b.putSerializable("internalNotice", notice);
		b.putString("tag", "special_notice");
		b.putByteArray("confirmMessageId", msgId);
		try{
		NoticeThread.listBundles.add(b);
		if (!NoticeThread.isRunnig) {
			NoticeThread thread = new NoticeThread();
					b.putBoolean("is_sys_info", true);
			thread.start();
		}
		}catch(Exception e){
			
		}
	}

	public void new_meg_info_get_res(int result,byte[] data) {
		// Stops the request timer before anything else.
		com.zallania.android.mobile_emergency.app.handler.task.MsgManager.stopTimerTaskMsg(com.zallania.android.mobile_emergency.app.handler.task.MsgUtil.new_meg_info_get_req);
		MyLog.write("new_meg_info_get_res", "new_meg_info_get_res1");
		try{
			boolean isSupportorganization = false;
			// When the settings screen has asked for it, the roster permission file is wiped. The
			// "xml"+account file is then rebuilt with only the listed keys: they are read first
			// and written back after the clear. A value of an unexpected type is skipped.
			if (MySettingActivity.isClearRosterPermissionVersion&&Constants.mContext!=null) {
				SharedPreferences sharedPreferences = Constants.mContext.getSharedPreferences(
						"roster_permission" + Constants.account,
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.clear();
				editor.commit();
				MySettingActivity.isClearRosterPermissionVersion=false;
				
				SharedPreferences sharedPreferences1 = Constants.mContext.getSharedPreferences(
						"xml" + Constants.account, Context.MODE_PRIVATE);
				Map<String, ?> map1 = sharedPreferences1.getAll();
				SharedPreferences.Editor editor11 = sharedPreferences1.edit();
				String name = "", ip = "", shortNum = "", bizGroupId = "", bizDomainId = "";
				long loginShortNum = 0;
				long organizationShortNum = 0;
				boolean isSupportRoster = true;
				for (Map.Entry<String, ?> entry : map1.entrySet()) {
					try{
					String key = entry.getKey();
					if (key.equals("name")) {
						name = (String) entry.getValue();
					}
					if (key.equals("ip")) {
						ip = (String) entry.getValue();
					}
					if (key.equals("shortNum")) {
						shortNum = (String) entry.getValue();
					}
					if (key.equals("loginShortNum")) {
						loginShortNum = (Long) entry.getValue();
					}
					if (key.equals("isSupportRoster")) {
						isSupportRoster = (Boolean) entry.getValue();
					}
					if (key.equals("bizGroupId")) {
						bizGroupId = (String) entry.getValue();
					}
					if (key.equals("bizDomainId")) {
						bizDomainId = (String) entry.getValue();
					}
					if (key.equals("isSupportorganization")) {
						isSupportorganization = (Boolean) entry.getValue();
					}
					if (key.equals("organization_shortnum")) {
						organizationShortNum = (Long) entry.getValue();
					}
					}catch(Exception e){
						
					}
				}
				editor11.clear();
				editor11.commit();
				editor11.putString("name", name);
				editor11.putString("ip", ip);
				editor11.putString("shortNum", shortNum);
				editor11.putLong("loginShortNum", loginShortNum);
				editor11.putBoolean("isSupportRoster", isSupportRoster);
				editor11.putString("bizDomainId", bizDomainId);
				editor11.putString("bizGroupId", bizGroupId);
				editor11.putLong("organization_shortnum", organizationShortNum);
				editor11.putBoolean("isSupportorganization",
						isSupportorganization);
				editor11.commit();
				
				
				
				}
		}catch(Exception e){
			
		}
		
		Log.i("msgproxy", "new_meg_info_get_res1");
		Log.i("msgproxy", "new_meg_info_get_res2");
		byte[] xml = new byte[24];
		byte[] emg_list_url = new byte[128];
		byte[] absenceVersion = new byte[24];
		byte[] absenceUrl = new byte[128];
		byte[] result1 = new byte[1];
		byte[] unitId1 = new byte[50];
		byte[] rosterPermission = new byte[1];
		byte[] mapAccess = new byte[1];
		byte[] audio = new byte[1];
		// Fixed layout: XML version at 0 to 23, emergency list URL at 24 to 151, absence version
		// at 152 to 175, absence URL at 176 to 303, result at 304, unit id at 305 to 354, then
		// permission, map access and audio bytes at 355 to 357. The body must hold at least 358
		// bytes.
		System.arraycopy(data, 0, xml, 0, 24);
		System.arraycopy(data, 24, emg_list_url, 0, 128);
		System.arraycopy(data, 24 + 128, absenceVersion, 0, 24);
		System.arraycopy(data, 24 + 128 + 24, absenceUrl, 0, 128);
		System.arraycopy(data, 24 + 128 + 24 + 128, result1, 0, 1);
		System.arraycopy(data, 24 + 128 + 24 + 128 + 1, unitId1, 0, 50);
		System.arraycopy(data, 24 + 128 + 24 + 128 + 1 + 50, rosterPermission,
				0, 1);
		System.arraycopy(data, 24 + 128 + 24 + 128 + 1 + 50 + 1, mapAccess, 0,
				1);
		System.arraycopy(data, 24 + 128 + 24 + 128 + 1 + 50 + 1 + 1, audio, 0,
				1);
		// Result byte 3 sets hasNewVersion; any other value clears it.
		if (result1[0] == 0x03) {
			hasNewVersion = true;
		} else {
			hasNewVersion = false;
		}
		Log.i("msgproxy", "new_meg_info_get_res result=" + result1[0]+(int)mapAccess[0]);
		String xmlVersion = (new String(xml)).trim();
		String emg_list_url1 = (new String(emg_list_url)).trim();
		String absenceVersion1 = (new String(absenceVersion)).trim();
		String absenceUrl1 = (new String(absenceUrl)).trim();
		unitId = (new String(unitId1)).trim();
		// The unit id, the XML version and the list URL are saved only when a context exists.
		if (Constants.mContext != null) {
		SharedPreferences sharedPreferences = Constants.mContext.getSharedPreferences(
				"xml" + Constants.account, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("unitId", unitId);
		editor.putString("xmlVersion", xmlVersion);
		editor.putString("checkListUrl", emg_list_url1);
		editor.commit();
		}

		BusinessConstants.rosterPermission = rosterPermission[0];
		BusinessConstants.mapAccess = mapAccess[0];
		
		MyLog.write("new_meg_info_get_res", "mapAccess=" +  BusinessConstants.mapAccess + 
				"rosterPermission=" + BusinessConstants.rosterPermission+"unitId="+unitId+"emg_list_url="+emg_list_url1
				+"oldRosterPermission="+oldRosterPermission);
		try{
		// On a change from permission 1 or 2 to 3, every school node is collapsed and its children
		// are cleared, and the period screen gets message 31 when it is current.
		if(ReadRosterByPull.schooltreeNodes1!=null&&BusinessConstants.rosterPermission == 3&&
				(oldRosterPermission==1||oldRosterPermission==2)){
			try{
				for (int i = 0; i < ReadRosterByPull.schooltreeNodes1.size(); i++) {
						ReadRosterByPull.schooltreeNodes1.get(i).setExpanded(false);
						ReadRosterByPull.schooltreeNodes1.get(i).getChildNodes().clear();
					}
			}catch(Exception e){
				
			}
			
			if(Constants.mContext!=null&&Constants.mContext instanceof PeriodActivity&&PeriodActivity.handler!=null){
				PeriodActivity.handler.sendEmptyMessage(31);
			}
		}else if(oldRosterPermission==3&&(BusinessConstants.rosterPermission == 2||BusinessConstants.rosterPermission == 1)){
			// On a change from 3 to 1 or 2, the tree is also collapsed. A background thread then
			// reloads the roster from the local XML named after the unit id, but only when that
			// school is in the database and the file exists.
			try{
				for (int i = 0; i < ReadRosterByPull.schooltreeNodes1.size(); i++) {
						ReadRosterByPull.schooltreeNodes1.get(i).setExpanded(false);
						ReadRosterByPull.schooltreeNodes1.get(i).getChildNodes().clear();
					}
			}catch(Exception e){
				
			}
			
			if(Constants.mContext!=null&&Constants.mContext instanceof PeriodActivity&&PeriodActivity.handler!=null){
				PeriodActivity.handler.sendEmptyMessage(31);
			}
			final String schoolId = unitId;
			Thread myThread =new Thread(){
				@Override
				public void run() {
					
					try{
						RosterDB schoolDB =new RosterDB(
								Constants.mContext);
						boolean isExitSchool = schoolDB.isExitSchool(schoolId,
								Constants.account);
						File orgXml =new File(
								Constants.getSDPath()
								+"/JalsaTec/"
								+ Constants.account
								+"/"+"organization"+"/"
								+ Constants.account
								+"/"+"xml"+"/"+"roster"+"/"
								+schoolId+".xml");
						if (isExitSchool
								&&orgXml.exists()) {
							ReadRosterByPull addr = new ReadRosterByPull();
							try {
								addr.readDataByFileAdapter(
										new FileInputStream(
												orgXml),
										false, schoolId,  false);
							} catch (FileNotFoundException e1) {
								e1.printStackTrace();
							}
							
							if(Constants.mContext!=null&&Constants.mContext instanceof PeriodActivity&&PeriodActivity.handler!=null){
								PeriodActivity.handler.sendEmptyMessage(31);
							}
							
						}
						
					}catch(Exception e){
						
					}
					super.run();
				}
				
			};
			
			myThread.start();		
			
			
		}else if(oldRosterPermission!=BusinessConstants.rosterPermission){
			// Any other change of permission only collapses the tree and refreshes the period
			// screen.
			try{
				for (int i = 0; i < ReadRosterByPull.schooltreeNodes1.size(); i++) {
						ReadRosterByPull.schooltreeNodes1.get(i).setExpanded(false);
						ReadRosterByPull.schooltreeNodes1.get(i).getChildNodes().clear();
					}
			}catch(Exception e){
				
			}
			
			if(Constants.mContext!=null&&Constants.mContext instanceof PeriodActivity&&PeriodActivity.handler!=null){
				PeriodActivity.handler.sendEmptyMessage(31);
			}
		}
	}catch(Exception e){
		
	}
		Log.i("msgproxy", "Constants.mapAccess=" +  BusinessConstants.mapAccess);
		Log.i("msgproxy", "xmlVersion=" + xmlVersion + "emg_list_url="
				+ emg_list_url1+"unitId="+unitId+"Constants.rosterPermission="+BusinessConstants.rosterPermission);
		Log.i("msgproxy", "absenceVersion=" + xmlVersion + "absenceUrl="
				+ absenceUrl1);
		// Both downloads start with their version and URL on every response.
		ReadXML updateXML = new ReadXML();
		updateXML.downEmgListXml(1, xmlVersion, emg_list_url1);
		updateXML.downAbsenceListXml(1, absenceVersion1, absenceUrl1);
		 
		// The flag is set to true and the business main screen gets message 26 once the downloads
		// have been started.
		new_meg_info_get_res = true;

		if (BusinessMainActivity.handler != null) {
			BusinessMainActivity.handler.sendEmptyMessage(26);
		}
	}

	public void emergency_update_info(byte type, byte[] data, byte[] info,
			int len, byte data1[]) {
		// The background service gets message 28 for every update type, before the type is
		// checked.
		if(BackGroundService.handler!=null){
			BackGroundService.handler.sendEmptyMessage(28);
		}
		MyLog.write("msgproxy", "emergency_update_info type=" + type);
		// Type 1 downloads the emergency list and type 2 the absence list. Type 3 compares contact
		// versions, using the same rule as user_dir_get_res, and sends message 11.
		if (type == 0x01) {
			String xmlVersion = (new String(data)).trim();
			String update_emg_list_url = (new String(info)).trim();
			MyLog.write("msgproxy", "xmlVersion=" + xmlVersion
					+ "\nupdate_emg_list_url=" + update_emg_list_url);
			ReadXML updateXML = new ReadXML();
			updateXML.downEmgListXml(1, xmlVersion, update_emg_list_url);
		} else if (type == 0x02) {
			String absenceVersion = (new String(data)).trim();
			String absenceUrl = (new String(info)).trim();
			MyLog.write("msgproxy", "absenceVersion=" + absenceVersion
					+ "\nupdate_absenceUrl=" + absenceUrl);
			ReadXML updateXML = new ReadXML();
			updateXML.downAbsenceListXml(1, absenceVersion, absenceUrl);
		}else if (type == 0x03) {//更新通讯录
			String contactVersion =(new String(data)).trim();
			SharedPreferences sPreferences =Constants.mContext.getSharedPreferences("xml"+Constants.account, Context.MODE_PRIVATE);
			String oldContactVersion="";
			try{
				oldContactVersion=sPreferences.getString("contactVersion", "");
			}catch(Exception e){
				
			}
			MyLog.write("msgproxy", "oldContactVersion="+oldContactVersion+"newContactVersion="+contactVersion);
			if(oldContactVersion.equals(""+contactVersion)){
				File file =new File(Constants.getSDPath()
						+ "/JalsaTec/"
						+ Constants.account
						+ "/"+"organization"+"/"
						+ Constants.account+"/"+"xml"+"/"
						+"contact2.xml");
				if(file.exists()&&file.length()>0){
					isContactChanged =false;
				}else{
					isContactChanged =true;
				}
			}else{
				isContactChanged =true;
			}
			
			if(BusinessMainActivity.handler!=null){
				BusinessMainActivity.handler.sendEmptyMessage(11);
			}
			
		}
	}

    public void account_option_res(int msg_seq, short option_num, byte[] option, int size_ext, byte[] ext) {
        MyLog.write("lujingang", "account_option_res");
        // Set to true as soon as any option response arrives.
        is_account_option_res = true;
        if (option_num > 0) {
            // each option: 2-byte id followed by a 4-byte value
            int available = option == null ? 0 : option.length / 6;
            // The loop stops at the smaller of the stated count and the number of whole 6-byte
            // entries; a 20-byte buffer holds 3.
            for (int i = 0; i < option_num && i < available; i++) {
                byte[] option_id = new byte[2];
                byte[] option_value = new byte[4];
                System.arraycopy(option, i * 6, option_id, 0, 2);
                System.arraycopy(option, i * 6 + 2, option_value, 0, 4);
                int id = ByteUtil.bytesToShort(option_id, 0);
                int value = ByteUtil.bytesToInt(option_value, 0);
                // Ids start at 1. Id 1 sets safety support, id 4 notice creation and id 5 alert
                // group creation; ids 2 and 3 are only logged. Values other than 0 or 1 leave the
                // flag unchanged.
                id = id - 1;
                switch (id) {
                    case 0:
                        MyLog.write("lujingang", "account_option_res1=" + value);
                        if (value == 0)
                            BusinessConfig.isSupportSafety = false;
                        else if (value == 1)
                            BusinessConfig.isSupportSafety = true;
                        break;
                    case 1:
                        MyLog.write("lujingang", "account_option_res2=" + value);
                        break;
                    case 2:
                        MyLog.write("lujingang", "account_option_res3=" + value);
                        break;
                    case 3:
                        MyLog.write("lujingang", "account_option_res4=" + value);
                        if (value == 0)
                            BusinessConfig.isSupportNoticeCreate = false;
                        else if (value == 1)
                            BusinessConfig.isSupportNoticeCreate = true;
                        break;
                    case 4:
                        MyLog.write("lujingang", "account_option_res5=" + value);
                        if (value == 0)
                            BusinessConfig.isSupportAlertGroupCreate = false;
                        else if (value == 1)
                            BusinessConfig.isSupportAlertGroupCreate = true;
                        break;
                    default:
                        break;
                }
            }
        }
        // Saves all four flags, including isSupportAlert as set by auth_res.
        SharedPreferences sp = Constants.mContext.getSharedPreferences("xml" + Constants.account, 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isSupportSafety", BusinessConfig.isSupportSafety);
        editor.putBoolean("isSupportAlert", BusinessConfig.isSupportAlert);
        editor.putBoolean("isSupportNoticeCreate", BusinessConfig.isSupportNoticeCreate);
        editor.putBoolean("isSupportAlertGroupCreate", BusinessConfig.isSupportAlertGroupCreate);
        editor.commit();

        if (BusinessMainActivity.handler != null) {
            BusinessMainActivity.handler.sendEmptyMessage(14);
        }
    }

    public void enhanced_alert_res(int msg_seq, int id, byte result, int reserved_len, byte[] reserved,
            int silence_mode, long silence_time) {
        MyLog.write("lujingang", "enhanced_alert_res result=" + result + "is_alert_report_res="
                + ReportEmergencyActivity.is_alert_report_res + "alertId=" + id + "msgSeq=" + msg_seq
                + "silence_mode=" + silence_mode + "silence_time=" + silence_time);
        // Silence is applied before the one-answer guard, so even a repeated answer updates the
        // mute state.
        if (local_silence_time < silence_time) {
            local_silence_time = silence_time;
            if (silence_mode == 1) {
                Constants.onLineMute = 1;
            } else {
                Constants.onLineMute = 0;
            }
            if (BusinessMainActivity.handler != null) {
                BusinessMainActivity.handler.sendEmptyMessage(31);
            }
            if (NoticeGroupsActivity.handler != null) {
                NoticeGroupsActivity.handler.sendEmptyMessage(22);
            }

        }
        // The same first-answer guard and 127-to-2 mapping as alert_report_res.
        if (ReportEmergencyActivity.is_alert_report_res)
            return;
        ReportEmergencyActivity.is_alert_report_res = true;

        Message msg_res = new Message();
        Bundle bundle = new Bundle();
        if (result >= 127)
            result = 2;
        bundle.putByte("result", result);
        bundle.putInt("id", id);
        bundle.putInt("msgSeq", msg_seq);
        msg_res.setData(bundle);
        msg_res.what = 1;
        if (ReportActivity.handler != null) {
            ReportActivity.handler.sendMessage(msg_res);
        }

    }

    public void alert_group_list_res(int msg_seq, int list_cnt, byte[] list_json, int size_ext,
            byte[] data_ext) {
        try {
            MyLog.write("lujingang", "alert_group_list_res1" + " listCnt=" + list_cnt + "externSize="
                    + size_ext + "externData=" + data_ext.length + "list.size=" + list_json.length);
        } catch (Exception e) {
        }
        Message msg = new Message();
        msg.what = 13;
        Bundle b = new Bundle();
        b.putInt("listCnt", list_cnt);
        b.putByteArray("list", list_json);
        msg.setData(b);
        // Stops the alert group edit timer. The message is built as 13, but it is sent to the main
        // message handler as 9.
        com.zallania.android.mobile_emergency.app.handler.task.MsgManager.stopTimerTaskMsg(com.zallania.android.mobile_emergency.app.handler.task.MsgUtil.alert_group_edit_info_timer);
        is_alert_group_list_res = true;
        alert_group_last_res_time = System.currentTimeMillis();
        if (MsgHandler.mainHandler != null) {
            msg.what = 9;
            MsgHandler.mainHandler.sendMessage(msg);

        }
        try {
            MyLog.write("lujingang", "alert_group_list_res2" + " ");
        } catch (Exception e) {
        }

    }

    public void alert_group_create_res(int msg_seq, int groupId, byte result, byte[] time,
            byte[] url, int size_ext, byte[] data_ext) {
        // Forwarded only when the create timer was still running, so an answer arriving after the
        // timer has stopped is dropped.
        if (com.zallania.android.mobile_emergency.app.handler.task.MsgManager.stopTimerTaskMsg(com.zallania.android.mobile_emergency.app.handler.task.MsgUtil.alert_group_create_req))
        {
            Message msg = new Message();
            msg.what = 1;
            Bundle b = new Bundle();
            b.putByte("result", result);
            b.putInt("alertId", groupId);
            b.putByteArray("time", time);
            b.putByteArray("url", url);
            msg.setData(b);
            if (CreateAlertGroupActivity.handler != null) {
                CreateAlertGroupActivity.handler.sendMessage(msg);
            }
        }
    }

    public void alert_group_delete_res(int msg_seq, byte result, int size_ext, byte[] data_ext) {
        // Stops the delete timer and forwards the result as message 2.
        com.zallania.android.mobile_emergency.app.handler.task.MsgManager.stopTimerTaskMsg(com.zallania.android.mobile_emergency.app.handler.task.MsgUtil.alert_group_delete_req);
        Message msg = new Message();
        msg.what = 2;
        Bundle b = new Bundle();
        b.putByte("result", result);
        msg.setData(b);
        if (AlertGroupDeatilsActivity.handler != null) {
            AlertGroupDeatilsActivity.handler.sendMessage(msg);
        }
    }

    public void alert_group_modify_res(int msg_seq, byte result, byte[] reason, byte[] time,
            int size_ext, byte[] data_ext) {
        Log.i("lujingang", "alert_group_modify_res");
        // Stops the same timer as alert group creation, then sends the result to the create screen
        // as message 3.
        com.zallania.android.mobile_emergency.app.handler.task.MsgManager.stopTimerTaskMsg(com.zallania.android.mobile_emergency.app.handler.task.MsgUtil.alert_group_create_req);

        Bundle b = new Bundle();
        b.putByte("result", result);
        Message msg = new Message();

        msg.what = 3;
        msg.setData(b);
        if (CreateAlertGroupActivity.handler != null) {
            CreateAlertGroupActivity.handler.sendMessage(msg);
        }

    }

    public void profile_ext_res(int msgSeq, int dataLen, byte[] data) {
        Log.i("lujingang", "profile_ext_res dataLen=" + dataLen + " data.len=" + data.length);
        // The permission byte is read at offset 455 when the body is longer than 455 bytes.
        // Otherwise the earlier permission is what gets saved below.
        if (data.length > 455) {
            byte[] roster_permission = new byte[1];
            System.arraycopy(data, 455, roster_permission, 0, 1);
            rosterPermission = roster_permission[0];
            BusinessConstants.rosterPermission = rosterPermission;
            Log.i("lujingang", "profile_ext_res rosterPermission=" + BusinessConstants.rosterPermission);
        }
        if (Constants.mContext != null) {
            SharedPreferences sp = Constants.mContext.getSharedPreferences("jni" + Constants.account, 0);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("rosterPermission", rosterPermission);
            editor.commit();
        }
        Message msg_res = new Message();
        Bundle bundle = new Bundle();
        bundle.putByteArray("data", data);
        msg_res.setData(bundle);
        msg_res.what = 1;
        // The user details handler gets message 1. When it is absent, the main message handler
        // gets the same data as message 7.
        if (BackGroundService.userDetailsHandler != null) {
            BackGroundService.userDetailsHandler.sendMessage(msg_res);
        } else {
            if (MsgHandler.mainHandler != null) {
                msg_res.what = 7;
                MsgHandler.mainHandler.sendMessage(msg_res);
            }
        }
    }

    public void admin_scope_ext_res(int msg_seq, byte result, byte range, int count, byte[] ids, int size_ext,
            byte[] data_ext) {
        isScopeRes = true;
        ManagenmentType = range;
        MyManagenmentUnits.clear();
        String managenmentUnits = "";
        // A range of 0 leaves the list empty, and an empty string is saved.
        if (range != 0) {
            // ids holds fixed-width 24-byte unit id strings
            int available = ids == null ? 0 : ids.length / 24;
            // The loop stops at the smaller of count and the number of whole 24-byte ids. A
            // 60-byte buffer with count 3 gives 2.
            for (int index = 0; index < count && index < available; index++) {
                try {
                    byte[] temp = new byte[24];
                    System.arraycopy(ids, index * 24, temp, 0, 24);
                    String managenmentUnitId = new String(temp).trim();
                    Log.i("lujingang", "managenmentUnitId=" + managenmentUnitId);
                    if (managenmentUnitId != null && !managenmentUnitId.equals("")) {
                        // Non-empty ids are joined with commas, so units A and B are saved as
                        // "A,B".
                        if (managenmentUnits.equals(""))
                            managenmentUnits = managenmentUnitId;
                        else
                            managenmentUnits = managenmentUnits + "," + managenmentUnitId;
                        MyManagenmentUnits.put(managenmentUnitId, managenmentUnitId);
                    }
                } catch (Exception e) {
                    break;
                }

            }
        }
        // Saved under "admin_scope"+account only when a context exists.
        if (Constants.mContext != null) {
            SharedPreferences sp = Constants.mContext.getSharedPreferences("admin_scope" + Constants.account, 0);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("manageUnits", managenmentUnits);
            editor.putInt("range", ManagenmentType);
            editor.commit();
        }
        MyLog.write("admin_scope_ext_res", "admin_scope_res result=" + result + "range=" + range
                + "MyManagenmentUnits.size=" + MyManagenmentUnits.size());

    }

    public void alert_group_change_info(int msgSeq, byte opType, byte[] group_id, byte[] ids,
            int size_ext, byte[] data_ext) {
        Log.i("lujingang", "alert_group_change_info opType=" + opType);
        // Ignores every argument and asks the background service to refresh through message 23.
        if (BackGroundService.handler != null) {
            BackGroundService.handler.sendEmptyMessage(23);
        }
    }

    public void register_api_res(int msg_seq, short datalen, byte[] data) {
        MyLog.write("lujingang", "register_api_res" + " len=" + datalen);
        Message msg = new Message();
        msg.what = 1;
        Bundle b = msg.getData();
        b.putByteArray("data", data);
        b.putShort("len", datalen);
        b.putInt("msgSeq", msg_seq);
        // Routed to the current screen. The verify-info screen is told only when the sequence is
        // its own unbind request.
        if (RegisterActivity.handler != null && Constants.mContext != null
                && Constants.mContext instanceof RegisterActivity) {
            RegisterActivity.handler.sendMessage(msg);
        } else if (EditAccountActivity.handler != null && Constants.mContext != null
                && Constants.mContext instanceof EditAccountActivity) {
            msg.what = 4;
            EditAccountActivity.handler.sendMessage(msg);
        } else if (MyVerifyInfoActivity.handler != null && Constants.mContext != null
                && Constants.mContext instanceof MyVerifyInfoActivity) {
            if (MyVerifyInfoActivity.unbindmsgseq == msg_seq) {
                MyVerifyInfoActivity.handler.sendMessage(msg);
            }
        }
    }

    public void notice_group_ext_member_get_res(int msg_seq, short datalen, byte[] data) {
        // Forwarded undecoded to the external members screen as message 3.
        Message msg = new Message();
        msg.what = 3;
        msg.getData().putByteArray("data", data);
        msg.getData().putInt("msgSeq", msg_seq);
        if (ExtMembersActivity.handler != null) {
            ExtMembersActivity.handler.sendMessage(msg);
        }
    }

    public void json_notification_info(short size, byte[] data) {
        // Only logs the size.
        MyLog.write("json_notification_info", "size=" + size);
    }

    public void safety_info_sys_res(int msg_seq, short datalen, byte[] data) {
        // The JSON text is trimmed. The notice group screen gets it as message 23, otherwise the
        // main message handler gets it as message 20.
        String toJson = new String(data).trim();

        Message msg = new Message();
        msg.what = 20;
        Bundle b = msg.getData();
        b.putString("jsonData", toJson);
        b.putInt("msgSeq", msg_seq);
        if (NoticeGroupsActivity.handler != null) {
            msg.what = 23;
            NoticeGroupsActivity.handler.sendMessage(msg);
        } else {
            if (MsgHandler.mainHandler != null) {
                MsgHandler.mainHandler.sendMessage(msg);
            }
        }

        MyLog.write("lujingang", "SAFETY_INFO_SYS_RES" + " jsonStr=" + toJson);
    }

    public void safety_channel_join_res(int msg_seq, short datalen, byte[] data) {
        String toJson = new String(data).trim();
        // Forwarded to the notification center as message 12, with the sequence and the trimmed
        // JSON.
        Message msg = new Message();
        Bundle b = msg.getData();
        b.putInt("seq", msg_seq);
        b.putString("jsonData", toJson);
        msg.what = 12;
        if (NotificationCenterActivity.handler != null) {
            NotificationCenterActivity.handler.sendMessage(msg);
        }
        MyLog.write("lujingang", "safety_channel_join_res" + " jsonStr=" + toJson);
    }

    public void safety_channel_quit_res(int msg_seq, short datalen, byte[] data) {
        String toJson = new String(data).trim();
        // Forwarded to the channel details screen as message 1.
        Message msg = new Message();
        Bundle b = msg.getData();
        b.putInt("seq", msg_seq);
        b.putString("jsonData", toJson);
        msg.what = 1;
        if (ChannelDetailsActivity.handler != null) {
            ChannelDetailsActivity.handler.sendMessage(msg);
        }
        MyLog.write("lujingang", "SAFETY_CHANNEL_QUIT_RES" + " jsonStr=" + toJson);
    }

    public void safety_news_res(int msg_seq, short datalen, byte[] data) {
        String toJson = new String(data).trim();
        MyLog.write("lujingang", "SAFETY_NEWS_RES" + " jsonData=" + toJson);
        // Only the current safety channel screen, and only for its own news request id, receives
        // the JSON as message 5.
        if (Constants.mContext != null
                && Constants.mContext instanceof SafetyChannelActivity) {
            if (SafetyChannelActivity.news_req_id == msg_seq) {
                if (SafetyChannelActivity.handler != null) {
                    Message msg = new Message();
                    msg.what = 5;
                    Bundle b = msg.getData();
                    b.putString("jsonData", toJson);
                    SafetyChannelActivity.handler.sendMessage(msg);
                }
            }
        }
    }

    public void check_in_info(int msg_seq, short datalen, byte[] data) {
        MyLog.write("lujingang", "check_in_info" + " msgSeq=" + msg_seq + "data=" + new String(data));
        // Forwarded undecoded to the main message handler as message 23.
        if (MsgHandler.mainHandler != null) {
            Message msg = new Message();
            msg.what = 23;
            msg.getData().putString("jsonData", new String(data));
            msg.getData().putInt("msgSeq", msg_seq);
            MsgHandler.mainHandler.sendMessage(msg);
        }
    }

    public void check_in_report_res(int msg_seq, int datalen, byte[] data) {
        MyLog.write("lujingang", "check_in_report_res" + " msgSeq=" + msg_seq + "data=" + new String(data));
        // The check-in screen gets message 1 when it is current; otherwise the chat screen gets
        // message 102 when it is current.
        if (Constants.mContext != null
                && Constants.mContext instanceof MemberCheckInActivity) {
            if (MemberCheckInActivity.handler != null) {
                Message msg = new Message();
                msg.what = 1;
                msg.getData().putString("jsonData", new String(data));
                msg.getData().putInt("msgSeq", msg_seq);
                MemberCheckInActivity.handler.sendMessage(msg);
            }
        } else if (Constants.mContext != null
                && Constants.mContext instanceof ChatActivity) {
            if (ChatActivity.handler != null) {
                Message msg = new Message();
                msg.what = 102;
                msg.getData().putString("jsonData", new String(data));
                msg.getData().putInt("msgSeq", msg_seq);
                ChatActivity.handler.sendMessage(msg);
            }
        }
        // Successful reports also reach the main message handler as message 30. A missing required
        // field throws, and that step is skipped.
        if (MsgHandler.mainHandler != null) {

            try {
                String result = new String(data);

                JSONObject JsonObject = new JSONObject(result);
                int result_json = JsonObject.getInt("result");
                String result_desc = "";
                try {
                    result_desc = JsonObject.getString("result_desc");
                } catch (Exception e) {

                }
                long group_id = JsonObject.getLong("group_id");
                if (result_json == 1) {
                    JSONObject resCheckInObj = JsonObject.getJSONObject("report");
                    long check_in_id = resCheckInObj.getLong("check_in_id");
                    long report_time = JsonObject.getLong("report_time");
                    int check_in_option_id = resCheckInObj.getInt("check_in_option_id");
                    Message msg = new Message();
                    msg.what = 30;
                    msg.getData().putString("checkInId", check_in_id + "");
                    msg.getData().putLong("group_id", group_id);
                    msg.getData().putLong("report_time", report_time);
                    msg.getData().putInt("check_in_option_id", check_in_option_id);
                    MsgHandler.mainHandler.sendMessage(msg);

                }
            } catch (Exception e) {

            }
        }
    }

    public void check_in_status_res(int msg_seq, short datalen, byte[] data) {
        MyLog.write("lujingang", "check_in_status_res" + " msgSeq=" + msg_seq + "data=" + new String(data));
        try {
            JSONObject JsonObject = new JSONObject(new String(data));

            // A missing required field throws, and the catch ends the method with nothing sent.
            int result = JsonObject.getInt("result");
            long groudid = JsonObject.getLong("group_id");
            int checkin_status = JsonObject.getInt("check_in_status");
            int checkin_id = JsonObject.getInt("check_in_id");
            int check_in_query_type = JsonObject.getInt("check_in_query_type");
            long check_in_reported_count = 0;
            long version = 0;
            long sender_user_id = 0;
            try {
                JSONObject resCheckInObj = JsonObject.getJSONObject("check_in");
                sender_user_id = resCheckInObj.getLong("sender_user_id");
            } catch (Exception e) {

            }
            // A non-zero query type notifies the main message handler (message 29) only when this
            // check-in id is not yet in the received preferences, whose default is -1, and was not
            // sent by this user. Chat gets message 108 when its open group matches. The method
            // then returns without touching the ongoing map.
            if (check_in_query_type != 0) {
                if (Constants.mContext.getSharedPreferences(Constants.account + "received_check_in_message", 0)
                        .getLong(checkin_id + "", -1) == -1 && sender_user_id != Constants.shortNum
                        && MsgHandler.mainHandler != null) {
                    Message msg = new Message();
                    msg.what = 29;
                    msg.getData().putString("jsonData", new String(data));
                    msg.getData().putInt("msgSeq", msg_seq);
                    MsgHandler.mainHandler.sendMessage(msg);
                }
                if (Constants.mContext != null && Constants.mContext instanceof ChatActivity) {
                    if (ChatActivity.handler != null && ChatActivity.groupEntity != null && ChatActivity.groupEntity.getGroupId() == groudid) {
                        if (ChatActivity.handler != null) {
                            Message msg = new Message();
                            msg.getData().putLong("check_in_id", checkin_id);
                            msg.getData().putLong("group_id", groudid);
                            msg.getData().putInt("check_in_status", checkin_status);
                            msg.getData().putInt("msgSeq", msg_seq);
                            msg.what = 108;
                            ChatActivity.handler.sendMessage(msg);
                        }
                    }
                }
                return;
            }
            try {
                JSONObject resCheckInObj = JsonObject.getJSONObject("check_in");
                check_in_reported_count = resCheckInObj.getInt("check_in_reported_count");
                version = resCheckInObj.getLong("version");
            } catch (Exception e) {

            }
            // With status 1, an existing entry is updated only when its version is not newer than
            // the incoming one; otherwise a new entry is added. Any other status removes the
            // group's entry.
            if (checkin_status == 1) {
                Log.i("lujingang", "check_in_reported_count=" + check_in_reported_count + "version=" + version);
                if (MainActivity.ongoingCheckIn.get(groudid + "") != null) {
                    CheckInMessageEntity entity = MainActivity.ongoingCheckIn.get(groudid + "");
                    if (entity.getVersion() <= version) {
                        entity.setCheck_in_reported_count((int) check_in_reported_count);
                        entity.setVersion(version);
                    }
                } else {
                    CheckInMessageEntity entity = new CheckInMessageEntity();
                    entity.setCheck_in_id(checkin_id);
                    entity.setCheck_in_reported_count((int) check_in_reported_count);
                    entity.setVersion(version);
                    MainActivity.ongoingCheckIn.put(groudid + "", entity);
                }
                if (ChatActivity.handler != null) {
                    ChatActivity.handler.sendEmptyMessage(110);
                }
            } else {
                MainActivity.ongoingCheckIn.remove(groudid + "");
            }
            // The same received-and-not-own check as above decides whether message 29 goes to the
            // main message handler.
            if (Constants.mContext.getSharedPreferences(Constants.account + "received_check_in_message", 0)
                    .getLong(checkin_id + "", -1) == -1 && sender_user_id != Constants.shortNum
                    && MsgHandler.mainHandler != null) {
                Message msg = new Message();
                msg.what = 29;
                msg.getData().putString("jsonData", new String(data));
                msg.getData().putInt("msgSeq", msg_seq);
                MsgHandler.mainHandler.sendMessage(msg);
            }
        } catch (Exception e) {

        }

    }

	public void check_in_selected_status_res(int msgSeq, int msgLen,byte[] msgData){
		MyLog.write("jdoe", "check_in_selected_status_res msgSeq="+msgSeq+"data="+new String(msgData));
		// Only while inside a group: the chat screen gets message 103 when it is current,
		// otherwise the check-in screen gets message 3.
		if(Constants.mContext!=null&&Constants.isInGroup ){
			if(ChatActivity.handler!=null && Constants.mContext instanceof ChatActivity){
				Message message=new Message();
				message.what=103;
				message.getData().putString("jsonData", new String(msgData));
				message.getData().putInt("msgSeq", msgSeq);
				ChatActivity.handler.sendMessage(message);
			}else if(MemberCheckInActivity.handler!=null){
				Message message=new Message();
				message.what=3;
				message.getData().putString("jsonData", new String(msgData));
				message.getData().putInt("msgSeq", msgSeq);
				MemberCheckInActivity.handler.sendMessage(message);
			}
		}
	}

	public void check_in_closed_info(int msgSeq,short msgLen,byte[] msgData){
		MyLog.write("jdoe", "check_in_closed_info"+new String(msgData));
			
			// The check-in screen gets message 2 only while it is the current context. Otherwise
			// the payload goes to the main handler, when there is one, as message 25.
			if(Constants.mContext!=null && Constants.mContext instanceof MemberCheckInActivity && MemberCheckInActivity.handler!=null ){
				
					Message message=new Message();
					message.what=2;
					message.getData().putString("jsonData", new String(msgData));
					message.getData().putInt("msgSeq", msgSeq);
					MemberCheckInActivity.handler.sendMessage(message);
			}else if(MsgHandler.mainHandler!=null){
					Message message=new Message();
					message.what=25;
					message.getData().putString("jsonData", new String(msgData));
					message.getData().putInt("msgSeq", msgSeq);
					MsgHandler.mainHandler.sendMessage(message);
				
			}
	}

	public void synchronous_data_res(int msgSeq, short msgLen,byte[] msgData){
		MyLog.write("jdoe", "synchronous_data_res len="+msgLen+"msgSeq="+msgSeq);
		byte[] countbs=new byte[2];
		int count=0;
		if(msgData!=null&&msgData.length>=2){
			System.arraycopy(msgData, 0, countbs, 0, 2);
			count=ByteUtil.bytesToShort(countbs, 0);
		}
        int start=2;
		// The flag is set and the ongoing map is cleared before parsing, so afterwards the map
		// holds only what this sync reports.
		is_synchronous_data_res=true;
		MainActivity.ongoingCheckIn.clear();
		if( count>0){
			// each item: 1-byte type, 2-byte length, then the item data
			for(int i=0;i<count;i++){
				if(start+3>msgData.length){
					break;
				}
				byte[] seq=new byte[1];
				System.arraycopy(msgData, start, seq, 0, 1);
				byte[] len=new byte[2];
				System.arraycopy(msgData, start+1, len, 0, 2);
				int  len_int=ByteUtil.bytesToShort(len, 0);
				// A negative length, or one that runs past the body, ends the walk.
				if(len_int<0||len_int>msgData.length-start-3){
					break;
				}
				byte[] data=new byte[len_int];
				System.arraycopy(msgData, start+3, data, 0, len_int);
				Log.i("jdoe","synchronous_data_res seq[0]="+seq[0]);
				start=start+3+len_int;
				if(seq[0]==9){
					// ongoing check-ins: 2-byte count, then pairs of 8-byte group id and 8-byte check-in id
					try{
						byte[] length=new byte[2];
						System.arraycopy(data, 0, length, 0, 2);
						int groupCount=ByteUtil.bytesToShort(length, 0);
						int start1=0;
						// Pairs start at 2 + 16*j, so with two groups the ids begin at 2 and 18.
						// Each pair also sends a status request for its group.
						for(int j=0;j<groupCount;j++){
							byte[] groupidb=new byte[8];
							System.arraycopy(data, start1+2, groupidb, 0, 8);
							long groupid=ByteUtil.bytesToLong(groupidb, 0);
							byte[] checkInIdb=new byte[8];
							System.arraycopy(data, start1+2+8, checkInIdb, 0, 8);
							long checkInId=ByteUtil.bytesToLong(checkInIdb, 0);
							CheckInMessageEntity tmpChe=MainActivity.ongoingCheckIn.get(groupid+"");
							// An entry that already exists for the group is kept as it is.
							if(tmpChe==null){
								CheckInMessageEntity entity=new CheckInMessageEntity();
								entity.setCheck_in_id(checkInId);
								MainActivity.ongoingCheckIn.put(groupid+"", entity);
							}
							Log.i("jdoe","synchronous_data_res groupId="+groupid+"checkInId="+checkInId);
							start1=start1+8+8;
						    try {
						    	JSONObject jsob=new JSONObject();
						    	jsob.put("group_id",groupid);
						    	MsgHandler.check_in_status_req(jsob.toString());
							} catch (Exception e) {
							}
						    
						}
						
					}catch(Exception e){
						Log.i("jdoe","error="+e.toString());
					}
					
				}
			}
			
		}
		// The notice group screen gets message 6, and chat gets message 106 while inside a group.
		if(NoticeGroupsActivity.handler!=null){
			NoticeGroupsActivity.handler.sendEmptyMessage(6);
		}
		if(Constants.isInGroup  && ChatActivity.handler!=null){
			ChatActivity.handler.sendEmptyMessage(106);
		}
	}

	public void account_update_info(int infoType, int infoID,byte[] infoElem){
		try{
			String jsonstr=new String(infoElem).trim();
			MyLog.write("jdoe","account_update_info jsonStr="+jsonstr);
			JSONObject jsonobject=new JSONObject(jsonstr);
			// Type 1 compares account properties, type 4 requests the fast alert list, and types 2
			// and 3 do nothing.
			int changeValue=jsonobject.getInt("update_info_type");
			if(changeValue==1){
					boolean isChanged=false;
					try{
						int org_property1=jsonobject.getInt("org_property");
						int notice_property2=jsonobject.getInt("notice_property");
						int alert_property3=jsonobject.getInt("alert_property");;
						long bizuid=jsonobject.getLong("bizUid");
						// A change is detected when bizUid differs from the organization short
						// number, or when the alert, notice or organization property differs from
						// the current flag. Organization support also needs client type 1. A
						// missing field keeps whatever was found before the exception.
						if (bizuid!=Constants.organizationShortNum) {
							isChanged=true;
						}else {
							isChanged=false;
						}
						boolean oldNoticeProperty=alert_property3==1?true:false;
						if(BusinessConfig.isSupportAlert!=oldNoticeProperty){
							isChanged=true;
						}
						boolean oldNoticeProperty1=notice_property2==1?true:false;
						if(BusinessConfig.isSupportNotice!=oldNoticeProperty1){
							isChanged=true;
						}
						boolean oldOrganProperty2=org_property1==1&&Constants.softClientType==1?true:false;
						if(oldOrganProperty2!=BusinessConfig.isSupportorganization){
							isChanged=true;
						}
					}catch (Exception e) {
					}
					
				// A change logs out through the native side and sends the same offline
				// notifications as offline_info.
				if(isChanged){
						MyLog.write("account_update_info", "offline_info isChanged="+isChanged);
						Constants.isOffline=true;
						JniConfig.jniUtil.proxy_logout();
						NoticeGroupsActivity.hasGetMemberStatues=false;
						NoticeGroupsActivity.hasGetOffLineAudit=false;
						if(MsgHandler.mainHandler !=null){
							MsgHandler.mainHandler.sendEmptyMessage(2);
						}
						if(MsgHandler.mainHandler !=null){
							MsgHandler.mainHandler.sendEmptyMessage(1);
						}
						if(NoticeGroupsActivity.handler!=null){
							NoticeGroupsActivity.handler.sendEmptyMessage(5);
						}
						if(FastAlertActivity.handler!=null){
							FastAlertActivity.handler.sendEmptyMessage(6);
						}
						if(Constants.mContext!=null&& Constants.mContext instanceof BusinessMainActivity && (BusinessMainActivity.handler)!=null){
							BusinessMainActivity.handler.sendEmptyMessage(20);
						}
					}else{
						// Without a change, account info is requested again. The main message
						// handler also gets message 22 when there is a positive organization short
						// number and organization support is on.
						if(BusinessLoginActivity.shorNum>0&&BusinessConfig.isSupportorganization){
							MsgHandler.ACCOUNT_INFO_REQ();
							if(MsgHandler.mainHandler !=null){
								MsgHandler.mainHandler.sendEmptyMessage(22);
							}
						}else{
							MsgHandler.ACCOUNT_INFO_REQ();
						}
					}
			}else if(changeValue==2){
				
			}else if(changeValue==3){
				
			}else if(changeValue==4){
				MsgHandler.fast_alert_list_get_req();
			}
		}catch(Exception e){
			
		}
	}

	public void app_wakeup(){
		Log.i("jdoe", "app_wakeup");
		// Only while the screen is off: the wakeup timer is restarted and a wake lock is taken.
		if(!Constants.isScreenOn){
			MsgManager.stopTimerTaskMsg(MsgUtil.app_wakeup_timer);
			MsgManager.startTimerTaskMsg(MsgUtil.app_wakeup_timer);
			WakeLockUtil.revMessageAcquireWakeLock(Constants.mContext);
		}
	}

	public void server_pong_received() {
		// Only logs.
		Log.i("jdoe", "server_pong_received");
	}

	public void new_fast_alert_lists_res(int msgSeq, int len, byte[] msgData) {
		String data=new String(msgData);
		MyLog.write("jdoe", "new_fast_alert_lists_get_res "+data);
		// Saves the raw text under "new_fast_alert_lists" in the "fast_alert_types_"+account file,
		// then sends message 99 to the main screen.
		SharedPreferences.Editor editor=CrashApplication.getInstance().getSharedPreferences("fast_alert_types_"+Constants.account, Context.MODE_PRIVATE).edit();
		editor.putString("new_fast_alert_lists",data);
		editor.commit();
		if(MainActivity.handler!=null){
			MainActivity.handler.sendEmptyMessage(99);
		}
	}

	public void fast_alert_data_res(int msgSeq, int len, byte[] msgData) {
		String data=new String(msgData);
		MyLog.write("jdoe", "fast_alert_data_res "+data);
		// Saves the raw text under "fast_alert_data" in the same file, then sends message 99.
		SharedPreferences.Editor editor=Constants.mContext.getSharedPreferences("fast_alert_types_"+Constants.account, Context.MODE_PRIVATE).edit();
		editor.putString("fast_alert_data",data);
		editor.commit();
		if(MainActivity.handler!=null){
			MainActivity.handler.sendEmptyMessage(99);
		}
	}

	public void fast_alert_list_get_res(int msgSeq, int len, byte[] msgData) {
		// Only logs the text.
		String data=new String(msgData);
		MyLog.write("jdoe", "fast_alert_list_get_res="+data);
	}

	public void jalsatec_api_get_res(int msgSeq, int len, byte[] msgData) {
		String data="";
		try {
			// Result 1 caches the JSON under account+"_api", which auth_res reads on the next
			// login, rebuilds the three base URLs and sends message 96. Any other result, or
			// unparsable text, changes nothing.
			data=new String(msgData).trim();
			Log.i("jdoe", "JALSATEC_API_GET_RES jsonStr="+data);
			JSONObject jsonObject=new JSONObject(data);
	       	int result=jsonObject.getInt("result");
	       	if(result==1){
	       		try {
					SharedPreferences.Editor editor=Constants.mContext.getSharedPreferences(Constants.account+"_api", Context.MODE_PRIVATE).edit();
					editor.putString("json_data", data);
					editor.commit();
				} catch (Exception e) {
				}
	       		
	       		try{
	       			String  main_url=jsonObject.getString("api_service_main_url");
		        	Constants.QR_CODE_INFO_API=main_url+"/v1.0/safetyIPassApp/";
		        	Constants.REUNIFICATION_STUDENT_INFO_API=main_url+"/v1.0/roster/";
		        	Constants.JALSATEC_CONFIG_API=main_url+"/v1.0/cgConfig/";
				}catch (JSONException e){
					e.printStackTrace();
				}
	       	
				if(MainActivity.handler!=null){
					MainActivity.handler.sendEmptyMessage(96);
				}
	       	}
		} catch (Exception e) {
			
		}
	}

	/**
	 * From here to the end of the class every method body is empty, so these callbacks are
	 * received and discarded without touching any state.
	 */
	public void alert_send_res(int msgSeq, short msgLen, byte[] msgData) {}

	public void assessment_close_info(int msgSeq, int msgLen, byte[] msgData) {}

	public void assessment_start_info(int msgSeq, int msgLen, byte[] msgData) {}

	public void assessment_task_assignee_edit_info(int msgSeq, int msgLen, byte[] msgData) {}

	public void assessment_task_status_submit_info(int msgSeq, int msgLen, byte[] msgData) {}

	public void biz_alert_list_info(int msgSeq, int msgLen, byte[] msgData, int extLen, byte[] extData) {}

	public void broadcast_alert_group_list_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void bst_epg_get_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void bst_recv_start_res(int msgSeq, byte result, String info, int value) {}

	public void bst_recv_stop_res(int msgSeq, byte result) {}

	public void bst_send_start_res(int msgSeq, byte result, String info) {}

	public void bst_send_stop_res(int msgSeq, byte result) {}

	public void business_account_verify_res(int msgSeq, short msgLen, byte[] msgData) {}

	public void business_offline_info(int msgSeq, short msgLen, byte[] msgData) {}

	public void call_in_cancel(long id) {}

	public void call_out_res(byte result) {}

	public void call_stop_in(long id) {}

	public void call_switch_to_audio_in() {}

	public void call_verify_res(int msgSeq, long firstId, long secondId) {}

	public void check_in_closed_res(int msgSeq, short msgLen, byte[] msgData) {}

	public void check_in_detail_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void check_in_option_seleced_member_list_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void check_in_report_info(int msgSeq, int msgLen, byte[] msgData) {}

	public void check_in_send_res(int msgSeq, short msgLen, byte[] msgData) {}

	public void check_in_tpl_add_res(int msgSeq, short msgLen, byte[] msgData) {}

	public void check_in_tpl_del_res(int msgSeq, short msgLen, byte[] msgData) {}

	public void check_in_tpl_deltal_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void check_in_tpl_list_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void check_in_tpl_mod_res(int msgSeq, short msgLen, byte[] msgData) {}

	public void checkin_restart_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void checkin_unreported_member_search_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void collaborative_ongoing_report_status_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void collaborative_report_close_info(int msgSeq, int msgLen, byte[] msgData) {}

	public void collaborative_report_start_info(int msgSeq, int msgLen, byte[] msgData) {}

	public void collaborative_report_submit_info(int msgSeq, int msgLen, byte[] msgData) {}

	public void completed_checkin_list_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void fast_alert_send_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void get_reunification_status_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void get_unread_ongoing_checkin_list_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void login_info(int msgSeq, int msgLen, byte[] msgData) {}

	public void media_info_in(int msgLen, byte[] msgData) {}

	public void meg_ver_report_res(int msgSeq, byte msgType) {}

	public void new_bst_info(int msgSeq, byte type, String info, byte flag, long id) {}

	public void new_notice_group_alert_status_res(int msgSeq, int msgLen,
			byte[] msgData) {}

	public void new_notice_group_reunification_status_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void new_open_tip_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void new_ver_info_res(int msgSeq, byte result, byte[] firstData, int secondLen, byte[] secondData, int thirdLen, byte[] thirdData) {}

	public void new_vip_verify_res(int msgSeq, int msgLen,
			byte[] msgData) {}

	public void notice_group_alert_read_info(int msgSeq, int msgLen, byte[] msgData) {}

	public void notice_group_alert_readed_state_set_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void notice_group_assessment_readed_info(int msgSeq, int msgLen, byte[] msgData) {}

	public void notice_group_assessment_readed_state_set_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void notice_group_assessment_unread_ongoing_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void notice_group_checkin_read_info(int msgSeq, int msgLen, byte[] msgData) {}

	public void notice_group_checkin_readed_state_set_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void notice_group_clear_history_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void notice_group_collaborative_report_readed_info(int msgSeq, int msgLen, byte[] msgData) {}

	public void notice_group_collaborative_report_readed_state_set_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void notice_group_get_unread_count_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void notice_group_message_delete_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void notice_group_message_get_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void notice_group_notice_read_info(int msgSeq, int msgLen, byte[] msgData) {}

	public void notice_group_notice_readed_state_set_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void notice_group_panic_read_info(int msgSeq, int msgLen, byte[] msgData) {}

	public void notice_group_panic_readed_state_set_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void notice_group_private_chat_message_get_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void notice_group_report_read_info(int msgSeq, int msgLen, byte[] msgData) {}

	public void notice_group_report_readed_state_set_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void notice_group_reunification_status_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void notice_group_taskm_readed_info(int msgSeq, int msgLen, byte[] msgData) {}

	public void notice_group_taskm_readed_state_set_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void notice_group_taskm_unread_ongoing_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void notice_group_tip_status_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void notices_message_details_get_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void ongoing_checkin_list_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void ongoing_checkin_unreport_count_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void org_info_res(int msgSeq, byte readType, int msgLen,byte[] msgData) {}

	public void organization_alert_read_info(int msgSeq, int msgLen, byte[] msgData) {}

	public void organization_alert_readed_state_set_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void organization_group_unread_count_get_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void organization_message_read_info(int msgSeq, int msgLen, byte[] msgData) {}

	public void organization_message_readed_state_set_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void organization_notice_group_clear_history_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void organization_notice_group_message_delete_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void organization_notice_group_message_get_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void organization_notices_message_details_get_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void parent_link_confirm_res(int msgSeq, short msgLen, byte[] msgData) {}

	public void report_chat_group_create_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void report_chat_group_get_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void report_details_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void resVodEpgListGet(int msgSeq, ResGetVodList list) {}

	public void resVodRecvStart(int msgSeq, byte result, String info) {}

	public void resVodRecvStop(int msgSeq, byte result) {}

	public void reunification_buildings_get_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void reunification_roster_res(int msgSeq, short msgLen, byte[] msgData) {}

	public void roster_absence_info(int msgLen, byte[] msgData) {}

	public void roster_event_details_get_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void roster_event_read_set_info(int msgSeq, int msgLen, byte[] msgData) {}

	public void roster_event_read_set_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void safety_channel_join_info(int msgSeq, int msgLen, byte[] msgData) {}

	public void safety_channel_quit_info(int msgSeq, int msgLen, byte[] msgData) {}

	public void sms_or_email_receivers_info_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void sonim_group_list_get_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void sonim_sos_group_get_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void stun_turn_addr_res(byte[] stunAddr, byte[] turnAddr) {}

	public void taskm_close_info(int msgSeq, int msgLen, byte[] msgData) {}

	public void taskm_count_update_info(int msgSeq, int msgLen, byte[] msgData) {}

	public void taskm_previous_task_completed_info(int msgSeq, int msgLen, byte[] msgData) {}

	public void taskm_start_info(int msgSeq, int msgLen, byte[] msgData) {}

	public void taskm_task_assignee_edit_info(int msgSeq, int msgLen, byte[] msgData) {}

	public void taskm_task_status_submit_info(int msgSeq, int msgLen, byte[] msgData) {}

	public void template_chat_group_end_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void user_id_query_res(int msgSeq, short msgLen, byte[] msgData) {}

	public void v50_biz_alert_info(int msgLen, byte[] msgData, int type, long id, int flag) {}

	public void v50_notice_group_panic_status_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void vip_list_get_res(int msgSeq, short msgLen, byte[] msgData) {}

	public void vod_epg_get_res(int msgSeq, int msgLen, byte[] msgData) {}

	public void vod_recv_start_res(int msgSeq, byte result, String info) {}

	public void vod_recv_stop_res(int msgSeq, byte result) {}
}
