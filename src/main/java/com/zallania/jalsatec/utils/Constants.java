/*
 * Holds app-wide state and protocol code tables as public static fields. Most fields are not
 * final, so any class in the process can read or overwrite them without locking, and every other
 * reader sees the latest write. Login, network, screen, version and server-address values start at
 * defaults such as "", 0 or false and are set elsewhere at run time. The byte and int constants
 * are codes that other classes compare against. getSDPath lazily fills and caches jalsatecDir, the
 * same field FileUtils.getSDPath fills and returns, so whichever runs first sets the path for
 * both.
 */
package com.zallania.jalsatec.utils;

import android.content.Context;
import android.util.Log;

import com.zallania.android.mobile_emergency.app.catchexception.CrashApplication;
import com.zallania.jalsatec.entity.LoginUser;

public class Constants
{
    public static int sound_flash_type = 0;

    public static boolean isNeedChangeToMessageActivity = false;
    public static boolean isUsingCamera = false;
    public static boolean isApplicationBackGround = false;
    public static Context serviceContext;
    public static String regId = "";
    public static String bizDomainId = "";
    public static String bizGroupId = "";

    public static boolean isConnetInternet = false;
    public static String SENDER_ID = "YOUR_SENDER_ID";

    public static String URL_REGISTER;
    public static String URL_USERS;
    public static String URL_FEEDBACK;
    public static String URL_FEEDBACK_WEB = "";
    public static String URL_FAQ;
    public static String URL_FEATURES;
    public static String URL_TERMS;
    public static String URL_PRIVACY;
    public static String URL_SSO_WEB = "";
    public static String JALSATEC_CONFIG_API = "";
    public static String QR_CODE_INFO_API = "";
    public static String URL_FEEDBACK_ATTACHMENT = "";
    public static String OMAS_JSON_INFO = "";
    public static String iPassMainUrl = "";
    public static String URL_FORGET_PWD = "";
    public static String REUNIFICATION_STUDENT_INFO_API = "";

    public static String serverAddr = "";

    public static final byte clientType = 9;
    public static String myQrCodeUrl = "";
    public static String trainingCenterUrl = "";
    public static int sysVolum;

    /**
     * Starts with '?', so it is meant to be appended directly to a URL that has no query string
     * yet.
     */
    public static final String urlParameters = "?type=safe2speakout";
    /**
     * Created at class load, so it starts non-null even before any login; whether a user is logged
     * in is tracked separately in isLogin.
     */
    public static LoginUser loginUser = new LoginUser();

    public static String online_token = "";

    public static boolean isLogin = false;

    public static int backgroundUnReadCount = 0;
    public static long organizationShortNum = 0;

    //增加一个标识，判断是否为chromosbook
    public static boolean isChromeBook = false;
    public static int versionCode = 0;
    public static int onLineMute    = 0;
    public static int offlineMute   = 0;
    public static int currentOnLineMute = 0;
    public static int myEntryBadgeUserPermission = 0;

    public static String versionName = "";
    //时时数据包发送间隔时间
    public static int panicSendTimeTask = 5000;
    //心跳发送间隔时间
    public static final int ELAPSED_TIME = 180000;
    //通播消息产出之后get更新的时间间隔
    public static final int BROADCAST_ELAPSED_TIME_DELAY = 180000;

    public static boolean isSupportOpenGl = true;
    public static boolean isSupportSelfCertification = false;
    public static byte netType = 0;

    public static String manufacturer = "";//设备生产厂家
    public static String devModel = "";//机型号
    public static String opSysVer = "";//手机操作系统版本号


    public static String statistic_url = "";
    public static int loginType      = 0;
    public static int phoneState = 0;
    public static int softVersionCode = 89;

    public static int safetyiPassSwitch = 0;               //safetyiPass 是否开启
    public static String preSelfCertificationUrl = "";
    public static String invitation_url = "";

    public static short serverPort = 8000;                //  端口号
    public static String ip1 = "";
    public static String ip2 = "";

    public static int softClientType = 2;
    public static int softVer = 0;
    public static String account = "";
    public static String pwd = "";

    /**
     * Log levels run 0 to 6 in rising order from kTrace to kOff, so a level can be compared
     * numerically against a threshold.
     */
    public static final int kTrace   = 0;

    public static final int kDebug   = 1;

    public static final int kInfo    = 2;

    public static final int kWarning = 3;

    public static final int kError   = 4;

    public static final int kFatal   = 5;

    public static final int kOff     = 6;

    public static boolean IS_DISTURB_MODEL = false;


    public static boolean isOffline = true;


    public static final int RETRIVE_SERVICE_COUNT = 50;


    public static final byte GROUP_TYPE_BASIC    = 0x01;

    public static final byte GROUP_TYPE_STANDARD = 0x02;

    public static final byte GROUP_TYPE_PANIC = 0x03;

    public static final byte GROUP_TYPE_BULLY = 0x04;

    public static final  byte GROUP_TYPE_TIPS = 0x05;
    public static final  byte GROUP_TYPE_REUNIFICATION = 0x06;
    public static final  byte GROUP_TYPE_REPORT = 0x07;
    public static final  byte GROUP_TYPE_CIRCLE = 0x08;
    //NIMS group type
    public static final byte GROUP_TYPE_NIMS = 0x0A;


    //group unuse value
    public static final byte GROUP_UNUSE_VALUE = (byte)0xFF;


    /**
     * Each chat code for these kinds is the matching MESSAGE_TYPE value plus 8: roster 0x01
     * becomes CHAT_MESSAGE_TYPE_ROSTER 0x09, and alert 0x07 becomes CHAT_MESSAGE_TYPE_ALERT 0x0F.
     */
    public static final  byte MESSAGE_TYPE_ROSTER  =  0x01;
    public static final  byte MESSAGE_TYPE_CHECKLIST = 0x02;
    public static final  byte MESSAGE_TYPE_GUIDE     = 0x03;
    public static final  byte MESSAGE_TYPE_MAP       = 0x04;
    public static final  byte MESSAGE_TYPE_CONTACT   = 0x05;
    public static final  byte MESSAGE_TYPE_REPORT    = 0x06;
    public static final  byte MESSAGE_TYPE_ALERT     = 0x07;


    public static final byte GROUP_ROLE_MEMBER = 0x00;
    public static final byte GROUP_ROLE_MANAGER = 0x01;
    public static final byte GROUP_ROLE_CREATER = 0x02;
    public static final byte GROUP_ROLE_MANAGER_NOEDIT = 0x03;
    /**
     * 0xFF is the int 255, outside byte's range of -128 to 127, so the cast is required and the
     * stored value is -1; a comparison against an int literal 0xFF or 255 will not match, while
     * one against another byte or a (byte) cast will.
     */
    public static final byte GROUP_ROLE_UNKNOW = (byte)0xFF;

    /**
     * Chat codes overlap numerically with the MESSAGE_TYPE and GROUP_TYPE values (0x01 to 0x07
     * appear in all three), so a byte must be matched against the table for the field it came
     * from.
     */
    public static final byte CHAT_MESSAGE_TYPE_TEXT = 0x01;
    public static final byte CHAT_MESSAGE_TYPE_AUDIO = 0x02;
    public static final byte CHAT_MESSAGE_TYPE_VIDEO = 0x03;
    public static final byte CHAT_MESSAGE_TYPE_PIC = 0x04;
    public static final byte CHAT_MESSAGE_TYPE_FILE = 0x05;
    public static final byte CHAT_MESSAGE_TYPE_LOCATION = 0x07;

    public static final byte CHAT_MESSAGE_TYPE_VAI = 0x08;
    public static final byte CHAT_MESSAGE_TYPE_ROSTER = 0x09;
    public static final byte CHAT_MESSAGE_TYPE_CHECKLIST = 0x0A;
    public static final byte CHAT_MESSAGE_TYPE_GUIDE = 0x0B;
    public static final byte CHAT_MESSAGE_TYPE_MAP = 0x0C;
    public static final byte CHAT_MESSAGE_TYPE_CONTACT = 0x0D;
    public static final byte CHAT_MESSAGE_TYPE_REPORTFORM = 0x0E;
    public static final byte CHAT_MESSAGE_TYPE_ALERT = 0x0F;
    public static final byte CHAT_MESSAGE_TYPE_CALL_UP = 0x10;
    public static final byte CHAT_MESSAGE_TYPE_PANIC = 0x11;
    public static final byte CHAT_MESSAGE_TYPE_TIP = 0x12;
    public static final byte CHAT_MESSAGE_TYPE_SMS = 0x13;
    public static final byte CHAT_MESSAGE_TYPE_Email = 0x14;
    /**
     * These two receive codes reuse 0x00 and 0x01 and describe who receives a message, not what
     * kind it is, even though they sit among the message type codes.
     */
    public static final byte CHAT_RECEIVE_TYPE_ALL = 0x00;
    public static final byte CHAT_RECEIVE_TYPE_PART = 0x01;

    public static final byte CHAT_MESSAGE_TYPE_REUNIFICATION = 0x1F;
    //checkIn Message.
    public static final byte CHAT_MESSAGE_TYPE_CHECK_IN = 0x64;
    public static final byte CHAT_MESSAGE_TYPE_CHECK_IN_CLOSE = 0x65;
    //for print message to let you know this is a Checkin Summited!
    public static final byte CHAT_MESSAGE_TYPE_CHECK_IN_SUBMIT = 0x66;

    public static final byte CHAT_STATE_TYPE_DEFAULT = 0x00;
    public static final byte CHAT_STATE_TYPE_PANIC_START = 0x01;
    public static final byte CHAT_STATE_TYPE_PANIC_END = 0x02;
    public static final byte CHAT_STATE_TYPE_ALERT = 0x03;
    public static final byte CHAT_STATE_TYPE_ALERT_RELEASE = 0x04;
    public static final byte CHAT_STATE_NEW_CALENDAR = 0x11;
    public static final byte CHAT_STATE_FORWARD_CALENDAR = 0x12;
    public static final byte CHAT_STATE_FORWARD_NEWS = 0x13;


    /**
     * Unlike the tables above, these flag fields are not final, so code anywhere can reassign them
     * at run time and every reader will see the new value.
     */
    public static byte FLAG_CHECK_FILESIZE_NOEXITS = 0x00;
    public static byte FLAG_CHECK_FILESIZE_FIX = 0x01;
    public static byte FLAG_CHECK_FILESIZE_EMPTY = 0x02;
    public static byte FLAG_CHECK_FILESIZE_BIG = 0x03;

    //申请加入群
    public static byte FLAG_JOIN_APPLY = 0x00;
    public static byte FLAG_JOIN_CANCEL = 0x01;
    public static byte FLAG_JOIN_REJECTED = 0x02;


    public static boolean isStop = false;
    public static boolean isUpdateDB = false;

    /**
     * Distinct int codes 1 to 5 naming the flow a scan was started from; a new code needs a value
     * not already used here.
     */
    public final static int SCAN_FROM_REPORT = 1;

    public final static int SCAN_FROM_CREATE_GROUP = 2;

    public final static int SCAN_FROM_SUBSCRIBE = 3;

    public final static int SCAN_REUNIFICATION_PARENT = 4;

    public final static int SCAN_ENTRY_BADGE = 5;
    public static Context mContext = null;
    public static boolean isActivityOnStop = true;
    public static boolean isActive = false;
    public static boolean isInGroup = false;
    /**
     * Starts at -1 alongside isInGroup false; the two are separate fields, so code that changes
     * one has to keep the other consistent.
     */
    public static long inGroupId = -1;

    public static int bstPendingTime = 2;

    public static boolean hasNewVersion = true;
    public static String newVersionInfoUrl = "";
    public static String newVersionName = "";
    public static String newVersionUrl = "";
    public static boolean isSSOLogin = false;
    public static String tipUrl = "tip_tpl_api.php?vip_id";

    public static boolean isScreenOn = true;
    public static boolean isScreenLocaked = false;
    public static String jalsatecDir = "";
    public static boolean isInitProxy = false;
    public static boolean isIJalsaTecStop = false;

    /**
     * Resolves the app's external files directory on first use and caches it in jalsatecDir; while
     * CrashApplication.getInstance() is null the field stays empty and "" is returned, so a later
     * call tries again. Any non-empty value, however it was set, is returned unchecked, and every
     * call logs it.
     */
    public static String getSDPath()
    {
        if(jalsatecDir.equals(""))
        {
            if(CrashApplication.getInstance() != null){
                jalsatecDir = CrashApplication.getInstance().getExternalFilesDir(null).getAbsolutePath();
            }
        }
        Log.i("appdebug", "jalsatecDir=" + jalsatecDir);
        return jalsatecDir;
    }
    public static long shortNum = 0L;
    public static int REQ_NEWS_FREQUENCY = 0;

    public static final byte GROUP_OPERATE_TYPE_ADD = 0x01;
    public static final byte GROUP_OPERATE_TYPE_DEL = 0x02;
    public static final byte GROUP_OPERATE_TYPE_MOD = 0x03;

    /**
     * Begins with a separator, so it can be joined directly onto a directory path such as
     * getSDPath() without adding one.
     */
    public static String XMPP_MESSAGE_STORAGE_PATH = "/log";
}
