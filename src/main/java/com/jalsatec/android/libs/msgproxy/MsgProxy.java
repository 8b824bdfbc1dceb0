/*
 * Declares the Java side of a native messaging proxy loaded from the MsgProxy library; every
 * method is a native instance method with no Java body, so behavior, checks and any state live in
 * native code. Arguments cross as raw byte arrays with separate lengths and small integer codes,
 * and most request methods return an int from native code. No call order is enforced on the Java
 * side.
 */
package com.jalsatec.android.libs.msgproxy;

public class MsgProxy
{

	/**
	 * Text such as ids and keys crosses as byte arrays, so the caller picks the encoding and any
	 * terminator; version is a signed byte, so values above 127 arrive negative.
	 */
	public native void proxy_initilize(byte[] appid,byte[] appkey ,byte[] devid, int platform,byte version,byte[] digkey);
	/**
	 * Lengths are Java shorts, so nothing longer than 32767 bytes can be described, and Java never
	 * checks that a length matches its array.
	 */
	public native void pgs_set(byte[] key,short key_len,byte[] value,short value_len);
	public native int proxy_account_alias_check_req(short option,byte[] msg_buffer);
	public native int proxy_register_api_req(short option,byte[] msg_buffer);
	public native int proxy_register_url_req(short option,byte[] msg_buffer);
	/**
	 * Takes every sign-in field in one call and returns nothing, so Java gets no status from it;
	 * dlen and elen are shorts, capped at 32767.
	 */
	public native void proxy_auth_in_with_omas(int option,
        byte[] user, byte[] pwd, byte[] purl, byte[] uuid,
        byte ando, byte powc, byte os, byte[] omas, byte saved,
        byte[] imei, byte[] model, short stb_ver, byte[] stb_mac, short client_ver,
        byte[] nounce, byte[] encrypt, short dlen, short elen)	;
	public native void  proxy_logout ();
	public native void proxy_uninitilize();
	public native void network_state(byte type);
	/**
	 * proxyPort is a signed short, so ports above 32767 must be passed wrapped: 443 stays 443, but
	 * 40000 becomes 40000 - 65536 = -25536.
	 */
	public native void proxy_create(byte proxyType,byte[] proxyHost,short proxyPort,byte[] key, short keylen,byte[] upload_token);

    public native void ping_server();
    public native void set_auto_ping_server_on(boolean isAuto);
    public native void set_xmpplog_level(int level);

	//common invoked
	public native int proxy_Request_send(short xmlPayLoadId, int msg_len, byte[] msg_buffer);
	public native int notice_submit_req(int msg_len, byte[] msg_buffer);
	
	/**
	 * Call requests are keyed by a 64-bit message id; call_verify_req also takes a second long id.
	 */
	public native int call_out_req(byte type, long msgid);
	public native int call_verify_req(byte type, long fsid,long msgid);
	public native int call_out_cancel(long msgid);
	public native int call_stop_out(long msgid);
	public native int call_switch_to_audio_out(long msgid);
	public native int call_in_res(byte type, long msgid);
	public native int vod_epg_get_req();

	public native int admin_scope_ext_req(int msg_len, byte[] msg_buffer);
	
	public native int client_init_info_req();
	/**
	 * Returns nothing, so any result can only come back through the caller-allocated buffer, whose
	 * size Java does not check.
	 */
	public native void get_current_msgId(byte[] buffer);

	public native int stun_turn_addr_req(long msgId);
	
	public native int meg_ver_report_req(int type,byte[] verReport);

	public native int mm_notice_send_req(byte operateType,byte[] pXml,byte[] msgId);
	public native int account_option_req(int option,byte[] buffer);
	public native int alert_group_create_req(byte[] groupName,int gType,byte[] member,int memSize,byte[] msgId);
	public native int alert_group_delete_req(int groupId,int option,byte[] seqNo);
	public native int alert_group_list_req(int option,byte[] seqNo);
	public native int alert_group_modify_req(int groupId,int gType,byte[] groupName,int memSize,byte[] member);
	public native int alert_report_req(byte[] sUserDetail,byte[] sDeviceInfo,byte[] sSequenceNumber,byte[] sGroupId);
	public native int alert_release_req(int size,byte[] sSequenceNumber);
	public native int profile_ext_req(int size,byte[] sProfileStr);
	public native int user_info_set_req(byte bType,byte[] sUserInfo);
	public native int user_dir_get_req();
	public native int personal_info_get_req();
	public native int personal_info_set_req(byte[] sPersonalInfo,int size);
	/**
	 * Carries two separate counts, size and iFileLen, alongside several arrays; each count is
	 * passed on as given.
	 */
	public native int special_mm_notice_send_req(int size,byte bType,byte[] sMsgXml,byte[] sFileServ,int iFileLen,byte[] sMgId);
	public native int special_mm_notice_send_out_info(int size,byte[] sin);
	public native int special_text_notice_send_req(int size,byte[] sin);
	public native int special_notice_group_create_req(int size,byte[] sin);
	public native int special_notice_group_delete_req(int flag);
	public native int special_notice_group_list_req();
	public native int special_notice_group_modify_req(int size,byte[] sin);
	public native int mm_notice_send_out_info(int bSend,int nLen, byte[] msg_buf);
	public native int media_info_out(long nmid, int mlen, byte[] msg_buf);

	public native int org_info_req();
	
	public native int internal_notice_group_create_req(byte[] glpName,int size,byte[] sUsers);
	public native int internal_notice_group_delete_req(int passId);
	public native int internal_notice_group_list_req();
	public native int internal_notice_group_modify_req(int pass_id, int size, byte[] text);
	public native int internal_notice_group_details_req(int pass_id);
	
	/**
	 * Takes the paging values offset and count, an unread flag and six byte arrays, all handed to
	 * native code unchanged.
	 */
	public native int new_meg_info_get_req(int offset, int count, 
			byte[] oidxing, byte[] gpmboidxing,
			byte[] smbidxing, byte[] mboidxing, byte[] rtidxing,
			int unread, byte[] out_switchblade);
	
	public native int notice_receiver_list_req();
	public native int organization_notice_group_message_get_req(int passId, byte[] text);
	public native int organization_notice_group_message_delete_req(int passId, byte[] text);
	public native int organization_alert_readed_state_set_req(int passId,byte[] text);
	public native int organization_message_readed_state_set_req(int passId,byte[] text);
	public native int organization_notices_message_details_get_req(int passId,byte[] text);
	public native int organization_group_unread_count_get_req(int passId,byte[] text);
	public native int organization_notice_group_clear_history_req(int passId,byte[] text);
	
	public native int bst_send_start_req(int msg_len, byte type);
	public native int bst_send_stop_req(int msg_len);
	public native int bst_recv_start_req(int msg_len);
	public native int bst_recv_stop_req(int msg_len);
	public native int bst_epg_get_req();
	public native int vod_recv_start_req(int msg_len);
	public native int vod_recv_stop_req(int msg_len);
	public native int reqVodRecvStart(int nTaskId);
	public native int reqVodRecvStop(int nTaskId);
	/**
	 * Unlike most methods here, it takes a Java String, so the native side does its own string
	 * conversion.
	 */
	public native int reqGetVodEpgList(String ip);

	public native int enhanced_alert_req(int msg_len, byte[] msg_buffer);

	/**
	 * The two methods share a userId argument, so the length can be used to size the buffer later
	 * given to get_userInfo_payload.
	 */
	public native int get_userInfo_length(String userId);
	public native int get_userInfo_payload(String userId, byte[] buffer);
	
	/**
	 * The only method here that returns a String rather than a status code.
	 */
	public native String get_echo_info();
	
	public native int new_ver_info_req(int platform, int flag, int msg_len, byte[] msg_buffer);
	
    static {
    	// Runs once at class initialization, so the library is loaded before any native method can
    	// run; if it cannot be found, loadLibrary throws UnsatisfiedLinkError.
    	System.loadLibrary("MsgProxy"); //加载lib库
    }

}
