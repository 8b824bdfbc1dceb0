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

/**
 * Static fields are process-wide state shared by every instance. Only oldRosterPermission, time1
 * and time2 belong to each instance.
 */
public class JNIMsgProxy {

    public static boolean isLan = false;

    private static final String TAG = "JNIMsgProxy";

    static {
        // The native library loads when the class is initialised. If it is missing, class
        // initialisation fails before any field or method can be used.
        System.loadLibrary("MsgProxy");
    }

    public static String flag = "";
    public static String apnStr = "";
    public static String dir_url = "";

    public static boolean isReadContact = false;
    public static int contactVersion = 0;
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
    public static List<Emergency> emergencies = new ArrayList<Emergency>(); // 紧急事件列表
    public static boolean isReceiverEmergency = false;
    public static List<Emergency> releaseEmergencies = new ArrayList<Emergency>(); // 解除紧急事件列表
    public static List<Emergency> allReleaseEmergencies = new ArrayList<Emergency>(); // 所有解除紧急事件列表
    /*
     * 广播警报声音
     */
    public static String alertAudioType = " ";

    public static long local_silence_time = 0;

    public static String schoolName = "";

    public static String clientStr = "";
    public static String unitId = "";

    public static List<MapXml> mapUrlList = new ArrayList<>();

    /*
     * 紧急单位数据是否有更新
     */
    public static boolean isEmergencyChanged = false;

    public static int rosterPermission = -1;

    public static long loginInTime = 0;
    public static boolean isNeedDeleteApplyListData = false;


    public static List<ServiceApplyListener> SERVICE_LISTENERS = new ArrayList<>();
    public static List<ServiceDeleteListener> SERVICE_DELETE_LISTENERS = new ArrayList<>();
    public static List<JalsatecNewsListener> NEWS_LISTENERS = new ArrayList<>();
    public static List<ServiceAcceptListener> ACCEPT_LISTENERS = new ArrayList<>();
    public static List<ServiceAcceptedListener> ACCEPTED_LISTENERS = new ArrayList<>();
    public static List<ServiceListReqListener> SERVICE_LIST_LISTENERS = new ArrayList<>();
    public static List<String> JOININFO_MSGSEQ_LIST = new ArrayList<>();

    public static int autherInCount = 0;

    public static boolean isNeedReqOrganizationData = false;
    public static boolean isKickOff = false;

    public static boolean is_synchronous_data_res = false;
    public static int synchronous_data_req_msg_seq = 0;

    public static long loginTime = 0;

    public static List<String> releasedIds = new ArrayList<>();

    public static Map<String, String> notice_group_emergency_status_req_ids = new HashMap<>();

    public static Map<String, String> groupModifyInfoReqIds = new HashMap<>();

    public static boolean is_notice_group_list_res = false;
    public static long notice_group_list_res_time = 0;

    public static Map<String, String> vip_verify_req_seq_map = new HashMap<>();
    public static Map<String, String> vip_verify_res_seq_map = new HashMap<>();

    public static Map<String, UserEntity> vipUserMap = new HashMap<>();

    public static int sysInfoCount = 0;
    public static boolean is_internal_notice_group_list_res = false;
    public static long internal_notice_group_list_res_time = 0;
    public static boolean hasNewVersion = false;
    public static String emgListUrl = "";
    public static boolean is_special_notice_group_list_res = false;
    public static Map<String, List<Long>> specialGroupExt = new HashMap<>();
    public static long special_notice_group_list_res_time = 0;
    public static Map<String, String> MyManagenmentUnits = new HashMap<>();
    public static int ManagenmentType = 0;
    public static String featureUrl = "";
    public static String faqUrl = "";
    public static String newVerName = "";
    public static boolean new_meg_info_get_res = false;
    public static boolean is_account_option_res = false;
    public static List<AlertGroup> alertGroups = new ArrayList<>();
    public static long alert_group_last_res_time = 0;
    public static boolean is_alert_group_list_res = false;
    public static boolean is_profile_ext_res = false;
    public static boolean isScopeRes = false;
    public static List<SafetyChannelsEntity> channelsEntities = new ArrayList<>();
    public static Map<String, SafetyNewsEntity> map = new HashMap<>();
    public static ConcurrentHashMap<String, String> org_alert_release_read_info = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, String> org_alert_start_read_info = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, String> teamX_start_read_info_map = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, String> teamX_close_read_info_map = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, String> assessment_start_read_info_map = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, String> assessment_close_read_info_map = new ConcurrentHashMap<>();

    int oldRosterPermission = 0;
    long time1 = 0L;
    long time2 = 0L;

    /*
     * Body: 2-byte item count, then per item a 1-byte type, a 2-byte length and the value.
     */
    public void register_url_res(int msgSeq, short len, byte[] body) {
        Log.i("devtrace", "checkConnectReqSeq=" + CheckIsConnectIternet.checkConnectReqSeq + "msgSeq=" + msgSeq);
        try {
            // This flag is set first, so it is true even when the body is empty or parsing throws
            // part way.
            LoginActivity.is_proxy_register_url_res = true;
            Log.i("devtrace", "register_url_res len=" + (int) len);
            // When len is zero or less, nothing is parsed, but the handler below is still
            // notified.
            if (len > 0) {
                byte[] countBytes = new byte[2];
                System.arraycopy(body, 0, countBytes, 0, 2);
                int count = ByteUtil.bytesToShort(countBytes, 0);
                Log.i("devtrace", "register_url_res count=" + count);
                // A count of zero or less leaves every URL in Constants unchanged.
                if (count > 0) {
                    // Items begin right after the 2-byte count.
                    int offset = 2;
                    for (int index = 0; index < count; index++) {
                        byte[] typeBytes = new byte[1];
                        // Each item header is three bytes: a 1-byte type, then a 2-byte value
                        // length.
                        System.arraycopy(body, offset, typeBytes, 0, 1);
                        offset++;
                        byte type = typeBytes[0];
                        byte[] lengthBytes = new byte[2];
                        System.arraycopy(body, offset, lengthBytes, 0, 2);
                        // Offsets are worked out before the value is read. For example, an item
                        // starting at offset 2 with length 5 has its type at 2, its length at 3
                        // and 4, its value at 5 to 9, and the next item at 10.
                        int valueOffset = offset + 2;
                        int valueLen = ByteUtil.bytesToShort(lengthBytes, 0);
                        byte[] value = new byte[valueLen];
                        System.arraycopy(body, valueOffset, value, 0, valueLen);
                        offset = valueOffset + valueLen;
                        // A zero-length item is skipped, but offset has already moved past its
                        // three header bytes, so the items after it still line up.
                        if (valueLen > 0) {
                            switch (type) {
                                case 1:
                                    {
                                        // A result of 1 sets checkConnectRes to 1. Any other value
                                        // sets it to 2, so checkConnectRes is never left at its
                                        // old value once a type 1 item with a value arrives.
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
                                        // URL values are decoded with the platform default charset
                                        // and trimmed, so padding spaces around the value are
                                        // dropped.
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
                                        // Only the first byte of the value is used. Any further
                                        // bytes are ignored, though they are still stepped over.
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
                                // Unknown types are ignored. Their value has already been stepped
                                // over, so newer server items do not break parsing of the rest.
                                default:
                                    break;
                            }
                        }
                    }
                }
            }
            // Only one screen is told. The login screen takes priority, and the main screen gets a
            // message only when there is no login handler. If neither handler exists, nothing is
            // sent.
            if (LoginActivity.handler != null) {
                LoginActivity.handler.sendEmptyMessage(4);
            } else if (MainActivity.handler != null) {
                MainActivity.handler.sendEmptyMessage(44);
            }
        } catch (Exception e) {}
    }

}
