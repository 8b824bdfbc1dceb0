/*
 * Defines the negative int codes that name key operations and app timers. Being negative keeps
 * them apart from packet sequence numbers, which are non-negative. MsgManager uses them as timer
 * keys and to choose delays, and MsgProcessor switches on them to act on a timeout. Each value
 * must stay unique, because both switches use these constants as case labels and a duplicate label
 * will not compile. It must also stay negative, or it could match a sequence number.
 */
package com.zallania.android.mobile_emergency.app.handler.task;

/**
 * 消息类型
 * 
 */
public class MsgUtil {
    // 以负数来进行识别
    public static final int SHORT_NUM = -1001;
    /**
     * Values are not in numeric order, so a new code has to be checked against the whole list, not
     * just its neighbours.
     */
    public static final int USER_AUTH = -1002;
    public static final int VIDEO_CALL_OUT = -1004;
    public static final int VIDEO_CALL_IN_CANCEL = -1005;
    public static final int VIDEO_CALL_IN = -1007;
    public static final int VIDEO_CALL_CONFIRM = -1008;
    public static final int VIDEO_CALL_STOP = -1006;
    public static final int VCONF_ADD = -1018;
    public static final int VCONF_MOD = -1019;
    public static final int VCONF_START = -1020;
    public static final int VCONF_STOP = -1021;
    public static final int VCONF_DEL = -1023;
    public static final int VCONF_JOIN = -1024;
    public static final int VCONF_LEAVE = -1025;
    public static final int BST_EPG_GET = -1009;
    public static final int BST_SEND_START = -1010;
    /**
     * MsgManager times this code at 3000 ms, after which ReportEmergencyActivity gets a result of
     * 0.
     */
    public static final int REPORT_ALERT_TIME_TASK = -1041;
    public static final int BST_SEND_STOP = -1012;
    public static final int BST_RECV_START = -1013;
    public static final int BST_RECV_STOP = -1014;
    public static final int NEW_BST_INFO = -1015;
    public static final int VCONF_LIST_GET = -1016;
    public static final int VCONF_STATUS_GET = -1017;
    /**
     * This code has no delay case in MsgManager and gets the negative default of 10000 ms; its
     * timeout branch does nothing.
     */
    public static final int user_dir_get_req = -1032;

    /**
     * MsgManager waits 90000 ms for roster data before PeriodActivity is told of the timeout.
     */
    public static final int READROSTERDATA = -1034;
    public static final int new_meg_info_get_req = -1033;

    public static final int VCONF_STOP_INFO = -1022;
    public static final int VCONF_JOIN_INFO = -1026;
    public static final int VCONF_LEAVE_INFO = -1027;
    public static final int VCONF_PLAY_START = -1028;
    public static final int VCONF_PLAY_STOP = -1029;
    public static final int USER_KICK_LEAVE_INFO = -1003;
    public static final int sip_server_get_req = -1030;
    public static final int internal_notice_group_list_req = -1031;

    public static final int alert_group_create_req = -1035;
    public static final int alert_group_delete_req = -1036;
    public static final int bst_start_req = -1037;
    public static final int rev_organization_alert = -1046;
    public static final int call_dismiss_tool_bar = -1047;
    
    /**
     * The alert icon timer uses 1500 ms and the alert sound timer 30000 ms in MsgManager.
     */
    public static final int UPDATE_ALERT_ICON_TIME_TASK = -1040;
    public static final int START_ALERT_SOUND_TIME_TASK = -1039;

    public static final int alert_group_edit_info_timer = -1048;
    public static final int internal_group_edit_info_timer = -1049;
    public static final int special_group_edit_info_timer = -1050;
    
    /**
     * Both report timers wait 60000 ms; disaster reports notify DisasterDetailsActivity and roster
     * reports notify StudentsActivity.
     */
    public static final int disaster_report_timer = -1051;
    public static final int roster_report_timer = -1052;
    

}
