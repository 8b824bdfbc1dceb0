/*
 * Holds protocol constants shared across the app: message type codes, a `_LEN` constant beside
 * most codes under the same prefix, call and login result codes, and a port. It also holds a few
 * non-final static fields (`CAMERA`, `tempid`, the call-state ints, `isLogin`, `SERVER_IP`) that
 * other classes read and assign; nothing in this class sets them.
 */
package com.zallania.android.mobile_emergency.app.utils;

public class RecvMessageUtil {
	/**
	 * Mutable shared values; none of them is assigned in this class.
	 */
	public static int CAMERA;
	public static String tempid;
	public static final int SERVER_PORT = 5200;
	/**
	 * Request and response codes sit next to each other numerically, with the response one above
	 * its request, as do `VOD_EPG_GET_REQ`/`RES` and `BST_EPG_GET_REQ`/`RES`.
	 */
	public static final int USER_LOGIN_REQ = 0x03e9;
	public static final int USER_LOGIN_RES = 0x03ea;
	public static final int USER_LOGIN_REQ_LEN = 53;
	public static final int USER_LOGIN_RES_LEN = 5;
	public static final int KEEP_ALIVE = 0x03eb;
	public static final int KEEP_ALIVE_LEN = 4;
	public static final int USER_LEAVE_INFO = 0x03ec;
	/* 点播开始请求 点播开始响应 点播结束 */
	public static final int VOD_EPG_GET_REQ = 0x03fd;
	public static final int VOD_EPG_GET_RES = 0x03fe;
	public static final int VOD_PLAY_START_INFO = 0x03ff;
	public static final int VOD_PLAY_STOP_INFO = 0x0400;
	public static final int VOD_EPG_GET_REQ_LEN = 4;
	public static final int VOD_PLAY_START_INFO_LEN = 20;
	public static final int VOD_PLAY_STOP_INFO_LEN = 4;

	// 直播请求 直播响应 直播中 直播结束
	public static final int BST_EPG_GET_REQ = 0x0401;
	public static final int BST_EPG_GET_RES = 0x0402;
	public static final int BST_START_INFO = 0x0403;
	public static final int BST_START_INFO_RES = 0x0404;
	public static final int BST_STOP_INFO = 0x0405;
	public static final int BST_STOP_INFO_RES = 0x0406;
	public static final int BST_EPG_GET_REQ_LEN = 0x0004;
	public static final int BST_START_INFO_LEN = 0x0014;
	public static final int BST_START_INFO_RES_LEN = 0x0046;
	public static final int BST_STOP_INFO_LEN = 0x0004;
	public static final int BST_STOP_INFO_RES_LEN = 0x0014;

	public static final int BST_PLAY_START_INFO = 0x0407;
	public static final int BST_PLAY_START_INFO_LEN = 0x0014;
	public static final int BST_PLAY_STOP_INFO = 0x0408;
	public static final int BST_PLAY_STOP_INFO_LEN = 0x0004;
	
	/* SMS */
	// 获取短信列表请求 获取短信列表响应 短信删除请求 短信下载请求 新短信 新短信发送
	public static final int SMS_LIST_GET_REQ = 0x0409;
	public static final int SMS_LIST_GET_RES = 0x040a;
	public static final int SMS_DELETE_REQ = 0x040b;
	public static final int SMS_DOWNLOAD_REQ = 0x040c;
	public static final int NEW_SMS_INFO = 0x040e;
	public static final int SMS_SENF_REQ = 0x040d;
	public static final int SMS_LIST_GET_REQ_LEN = 0x0004;
	public static final int SMS_LIST_GET_RES_LEN = 0x0052;
	public static final int SMS_DELETE_REQ_LEN = 0x0014;
	public static final int SMS_DOWNLOAD_REQ_LEN = 0x0014;
	public static final int NEW_SMS_INFO_LEN = 0x0056;
	public static final int SMS_SENF_REQ_LEN = 0x0046;

	/* P2P视频聊天 */
	// 呼叫请求，呼叫响应，来电，应答请求，震动
	//呼叫状态：成功1，忙线3，取消8，拒绝0，超时2，失败7
	public static final int VIDEO_CALL_OUT_REQ = 0x03f3;
	public static final int VIDEO_CALL_OUT_RES = 0x03f4;
	public static final int VIDEO_CALL_IN_REQ = 0x03f5;
	public static final int VIDEO_CALL_IN_RES = 0x03f6;
	public static final int VIDEO_CALL_OUT_REQ_LEN = 30;
	public static final int VIDEO_CALL_OUT_RES_LEN = 56;
	public static final int VIDEO_CALL_IN_REQ_LEN = 30;
	public static final int VIDEO_CALL_IN_RES_LEN = 1;
	public static final int VIDEO_CALL_IN_ETD_IP_PORT = 0x044D;
	public static final int VIDEO_CALL_IN_ETD_IP_PORT_LEN = 56;
	public static final int VIDEO_CALL_CANCEL_OUT = 0x03f7;
	public static final int VIDEO_CALL_CANCEL_IN = 0x03f8;
	public static final int VIDEO_CALL_CANCEL_OUT_LEN = 4;
	public static final int VIDEO_CALL_CANCEL_IN_LEN = 4;
	public static final int VIDEO_CALL_CONFLICT_OUT = 0X03f9;
	public static final int VIDEO_CALL_CONFLICT_IN = 0x03fa;
	public static final int VIDEO_CALL_CONFLICT_OUT_LEN = 30;
	public static final int VIDEO_CALL_CONFLICT_IN_LEN = 4;
	
	/**
	 * These byte values match the status list in the comment above the call codes.
	 * `VIDEO_CALL_SUCCESS` and `VIDEO_CALL_ACCEPTED` are both 1, so one switch cannot use both as
	 * case labels.
	 */
	public static final byte VIDEO_CALL_REFUSED = 0x00;//拒绝
	public static final byte VIDEO_CALL_ACCEPTED = 0x01;//接受
	public static final byte VIDEO_CALL_TIMEOUT = 0x02;//超时
	public static final byte VIDEO_CALL_BUSY = 0x03;//忙线
	public static final byte VIDEO_CALL_INVALID_USER = 0x07;
	public static final byte VIDEO_CALL_CONFIRM = 0x08;
	public static final byte VIDEO_CALL_SUCCESS = 1;

	public static final int VIDEO_CALL_STOP_OUT = 0x03fb;
	public static final int VIDEO_CALL_STOP_IN = 0x03fc;
	/**
	 * The outgoing stop message has a length of 0, while the incoming one has 4.
	 */
	public static final int VIDEO_CALL_STOP_OUT_LEN = 0;
	public static final int VIDEO_CALL_STOP_IN_LEN = 4;

	/**
	 * The login results are int codes, unlike the byte-sized call statuses.
	 */
	public static final int USER_LOGIN_SUCCESS = 0x00000001;
	public static final int USER_LOGIN_FAILED = 0x00000002;
	public static final int USER_LOGIN_REPEATER = 0x00000003;
	
	public static int VIDEO_CALL_OUT_OR_IN;//首次登录与断网重连登录步骤之间的切换,0,1,2,3
	public static int VIDEO_CALL_ISCALLING_OR_WARTING;//2代表不在呼叫或者被叫中,0代表已点击呼叫，收到会议id未收到节点信息;1已点击呼叫,被邀请方接听成功,服务器转换节点id，并把转换后的id返回到发送方;3被叫的回调
	public static boolean isLogin;//是否登录成功---进入SIP服务时初始化，登录成功后赋值为true
	
	/**
	 * Declared non-final, so other code can reassign the server address at runtime.
	 */
	public static String SERVER_IP = "203.0.113.62";
}
