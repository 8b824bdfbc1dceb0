/*
 * Stand-in for the native library "MsgProxy" behind MsgProxy's natives (Robolectric shadow; with
 * MsgProxy instrumented, its System.loadLibrary is skipped and these methods serve the natives).
 * Only the natives the app calls are here; each one goes to the library stand-in
 * standin.server.NativeLibrary, which talks to the in-memory messaging server and calls the app
 * back on com.zallania.support.JNIMsgProxy from its own thread. Request natives return the
 * sequence number the answer will carry, or -1 when there is no signed-in session.
 */
package com.jalsatec.android.libs.msgproxy;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

import standin.server.NativeLibrary;

@DoNotInstrument
@Implements(value = MsgProxy.class, isInAndroidSdk = false)
public class ShadowMsgProxy {

	private static NativeLibrary lib() {
		NativeLibrary lib = NativeLibrary.get();
		lib.attach(ShadowMsgProxy.class.getClassLoader());
		return lib;
	}

	private static int request(String name, byte[] body, Object... args) {
		return lib().nativeRequest(name, true, body, args);
	}

	// ---- lifecycle and sign-in

	@Implementation
	protected void proxy_create(byte proxyType, byte[] proxyHost, short proxyPort, byte[] key, short keylen,
			byte[] upload_token) {
		lib().create();
	}

	@Implementation
	protected void proxy_initilize(byte[] appid, byte[] appkey, byte[] devid, int platform, byte version,
			byte[] digkey) {
		// LoginActivity passes brand, model, OS version, software version and net type.
		lib().initialize();
	}

	@Implementation
	protected void set_xmpplog_level(int level) {
	}

	@Implementation
	protected void proxy_auth_in_with_omas(int option, byte[] user, byte[] pwd, byte[] purl, byte[] uuid, byte ando,
			byte powc, byte os, byte[] omas, byte saved, byte[] imei, byte[] model, short stb_ver, byte[] stb_mac,
			short client_ver, byte[] nounce, byte[] encrypt, short dlen, short elen) {
		// MsgHandler.Auth_In: user = login TLV, pwd = account, purl = password, uuid = message path,
		// ando = net type, powc = privacy_accept, os = login type, omas = device UUID, saved = SSO flag,
		// imei = SSO token, model/stb_ver = OMAS host/port, stb_mac/client_ver = backup host/port,
		// nounce = serv_domain, encrypt = serv_resource, dlen/elen = watchdog timeout/delay.
		lib().authIn(user, pwd, purl, powc, os, omas, saved, imei, model, stb_ver, nounce, encrypt);
	}

	@Implementation
	protected void proxy_logout() {
		lib().logout();
	}

	@Implementation
	protected void proxy_uninitilize() {
		lib().uninitialize();
	}

	@Implementation
	protected int get_userInfo_length(String userId) {
		return lib().userInfoLength(userId);
	}

	@Implementation
	protected int get_userInfo_payload(String userId, byte[] buffer) {
		return lib().userInfoPayload(userId, buffer);
	}

	@Implementation
	protected void get_current_msgId(byte[] buffer) {
		lib().currentMessageId(buffer);
	}

	// ---- requests

	@Implementation
	protected int proxy_Request_send(short xmlPayLoadId, int msg_len, byte[] msg_buffer) {
		return lib().requestSend(xmlPayLoadId, msg_len, msg_buffer);
	}

	@Implementation
	protected int proxy_register_api_req(short option, byte[] msg_buffer) {
		return lib().nativeRequest("proxy_register_api_req", false, msg_buffer, option);
	}

	@Implementation
	protected int proxy_register_url_req(short option, byte[] msg_buffer) {
		return lib().nativeRequest("proxy_register_url_req", false, msg_buffer, option);
	}

	@Implementation
	protected int notice_submit_req(int msg_len, byte[] msg_buffer) {
		return request("notice_submit_req", msg_buffer, msg_len);
	}

	@Implementation
	protected int call_in_res(byte type, long msgid) {
		return request("call_in_res", null, type, msgid);
	}

	@Implementation
	protected int admin_scope_ext_req(int msg_len, byte[] msg_buffer) {
		return request("admin_scope_ext_req", msg_buffer, msg_len);
	}

	@Implementation
	protected int client_init_info_req() {
		return request("client_init_info_req", null);
	}

	@Implementation
	protected int mm_notice_send_req(byte operateType, byte[] pXml, byte[] msgId) {
		return request("mm_notice_send_req", pXml, operateType, msgId);
	}

	@Implementation
	protected int account_option_req(int option, byte[] buffer) {
		return request("account_option_req", buffer, option);
	}

	@Implementation
	protected int alert_group_create_req(byte[] groupName, int gType, byte[] member, int memSize, byte[] msgId) {
		return request("alert_group_create_req", member, groupName, gType, memSize, msgId);
	}

	@Implementation
	protected int alert_group_delete_req(int groupId, int option, byte[] seqNo) {
		return request("alert_group_delete_req", seqNo, groupId, option);
	}

	@Implementation
	protected int alert_group_list_req(int option, byte[] seqNo) {
		return request("alert_group_list_req", seqNo, option);
	}

	@Implementation
	protected int alert_group_modify_req(int groupId, int gType, byte[] groupName, int memSize, byte[] member) {
		return request("alert_group_modify_req", member, groupId, gType, groupName, memSize);
	}

	@Implementation
	protected int profile_ext_req(int size, byte[] sProfileStr) {
		return request("profile_ext_req", sProfileStr, size);
	}

	@Implementation
	protected int user_info_set_req(byte bType, byte[] sUserInfo) {
		return request("user_info_set_req", sUserInfo, bType);
	}

	@Implementation
	protected int user_dir_get_req() {
		return request("user_dir_get_req", null);
	}

	@Implementation
	protected int personal_info_set_req(byte[] sPersonalInfo, int size) {
		return request("personal_info_set_req", sPersonalInfo, size);
	}

	@Implementation
	protected int special_mm_notice_send_req(int size, byte bType, byte[] sMsgXml, byte[] sFileServ, int iFileLen,
			byte[] sMgId) {
		return request("special_mm_notice_send_req", sMsgXml, size, bType, sFileServ, iFileLen, sMgId);
	}

	@Implementation
	protected int special_mm_notice_send_out_info(int size, byte[] sin) {
		return request("special_mm_notice_send_out_info", sin, size);
	}

	@Implementation
	protected int special_text_notice_send_req(int size, byte[] sin) {
		return request("special_text_notice_send_req", sin, size);
	}

	@Implementation
	protected int special_notice_group_create_req(int size, byte[] sin) {
		return request("special_notice_group_create_req", sin, size);
	}

	@Implementation
	protected int special_notice_group_delete_req(int flag) {
		return request("special_notice_group_delete_req", null, flag);
	}

	@Implementation
	protected int special_notice_group_list_req() {
		return request("special_notice_group_list_req", null);
	}

	@Implementation
	protected int special_notice_group_modify_req(int size, byte[] sin) {
		return request("special_notice_group_modify_req", sin, size);
	}

	@Implementation
	protected int mm_notice_send_out_info(int bSend, int nLen, byte[] msg_buf) {
		return request("mm_notice_send_out_info", msg_buf, bSend, nLen);
	}

	@Implementation
	protected int internal_notice_group_create_req(byte[] glpName, int size, byte[] sUsers) {
		return request("internal_notice_group_create_req", sUsers, glpName, size);
	}

	@Implementation
	protected int internal_notice_group_delete_req(int passId) {
		return request("internal_notice_group_delete_req", null, passId);
	}

	@Implementation
	protected int internal_notice_group_list_req() {
		return request("internal_notice_group_list_req", null);
	}

	@Implementation
	protected int internal_notice_group_modify_req(int pass_id, int size, byte[] text) {
		return request("internal_notice_group_modify_req", text, pass_id, size);
	}

	@Implementation
	protected int internal_notice_group_details_req(int pass_id) {
		return request("internal_notice_group_details_req", null, pass_id);
	}

	@Implementation
	protected int new_meg_info_get_req(int offset, int count, byte[] oidxing, byte[] gpmboidxing, byte[] smbidxing,
			byte[] mboidxing, byte[] rtidxing, int unread, byte[] out_switchblade) {
		return request("new_meg_info_get_req", null, offset, count, oidxing, gpmboidxing, smbidxing, mboidxing,
				rtidxing, unread, out_switchblade);
	}

	@Implementation
	protected int enhanced_alert_req(int msg_len, byte[] msg_buffer) {
		return request("enhanced_alert_req", msg_buffer, msg_len, msg_buffer);
	}

	@Implementation
	protected int alert_release_req(int size, byte[] sSequenceNumber) {
		return request("alert_release_req", null, size, sSequenceNumber);
	}

	@Implementation
	protected int notice_receiver_list_req() {
		return request("notice_receiver_list_req", null);
	}
}
