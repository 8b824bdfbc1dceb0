/*
 * Stand-in for the native library's signed-in state (part of the MsgProxy stand-in): the account
 * that passed proxy_auth_in_with_omas, its sign-in token and the user-info key/value store that
 * get_userInfo_length / get_userInfo_payload read.
 */
package standin.server;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Session {
	public final Account account;
	public final String onlineToken;
	final Map<String, byte[]> userInfo = new LinkedHashMap<String, byte[]>();

	Session(Account account, String onlineToken, String versionName, String versionInfoUrl) {
		this.account = account;
		this.onlineToken = onlineToken;
		put("version_name", versionName);
		put("fast_alert_main_interface", account.fastAlertMainInterface ? "1" : "0");
		put("url", versionInfoUrl);
		put("alert_property", account.alertProperty ? "1" : "0");
		put("notice_property", account.noticeProperty ? "1" : "0");
		put("silence_mode", account.silenceMode ? "1" : "0");
		put("org_property", account.orgProperty ? "1" : "0");
		put("online_token", onlineToken);
		put("bizGroupId", account.bizGroupId);
		put("bizDomainId", account.bizDomainId);
	}

	private void put(String key, String value) {
		userInfo.put(key, (value == null ? "" : value).getBytes(StandardCharsets.UTF_8));
	}
}
