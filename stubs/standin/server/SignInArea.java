/*
 * Messaging server stand-in, sign-in area: proxy_auth_in_with_omas (answered with auth_res and
 * the user-info store) and the requests auth_res sends next: 4019 synchronous_data_req, 3013
 * ACCOUNT_INFO_REQ, 5097 JALSATEC_API_GET_REQ and 3079 jalsatec_news_req (the fast alert
 * lists and the safety channels it also asks for are in MessagesTabArea).
 */
package standin.server;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

final class SignInArea {

	/** auth_res results the app handles (LoginActivity what 1, JNIMsgProxy.auth_res). */
	static final int RESULT_OK = 1;
	/** Generic failure: the library was not set up, or the OMAS server given is not this one. */
	static final int RESULT_FAILED = 0;
	/** Wrong password: LoginActivity clears the saved password and shows LoginActivity_str4. */
	static final int RESULT_WRONG_PASSWORD = 118;
	/** No such account (shown as LoginActivity_str3). */
	static final int RESULT_NO_ACCOUNT = 119;
	/** The account has been disabled (LoginActivity_str5). */
	static final int RESULT_DISABLED = 120;
	/** Terms and privacy must be accepted first (privacy_accept = 1 on the retry). */
	static final int RESULT_TERMS = 121;
	/** Account not allowed to sign in. */
	static final int RESULT_NOT_ALLOWED = 138;
	/** The account is locked (LoginActivity_str9; the saved encrypted password is cleared). */
	static final int RESULT_LOCKED = 140;

	private SignInArea() {
	}

	/** The arguments of proxy_auth_in_with_omas as MsgHandler.Auth_In passes them. */
	static final class AuthParams {
		String account;
		/** null for a single sign-on login. */
		String password;
		byte privacyAccept;
		byte loginType;
		String deviceUuid;
		boolean sso;
		String ssoToken;
		String omasHost;
		int omasPort;
		String domain;
		String resource;
	}

	/**
	 * Maps the positional arguments: option=TLV length, user=112-byte TLV, pwd=account (64 bytes),
	 * purl=password (32 bytes, null for SSO), uuid=message path, ando=net type,
	 * powc=privacy_accept, os=login type, omas=device UUID, saved=SSO flag, imei=SSO token,
	 * model=OMAS host, stb_ver=OMAS port, stb_mac=backup host, client_ver=backup port,
	 * nounce=serv_domain, encrypt=serv_resource, dlen/elen=watchdog timeout/delay.
	 */
	static AuthParams authParams(byte[] user, byte[] account, byte[] password, byte privacyAccept, byte loginType,
			byte[] deviceUuid, byte ssoFlag, byte[] ssoToken, byte[] omasHost, short omasPort, byte[] domain,
			byte[] resource) {
		AuthParams p = new AuthParams();
		p.account = Tlv.text(account);
		if (p.account.isEmpty()) {
			Tlv.Item item = Tlv.find(Tlv.parse(user), 2);
			p.account = item == null ? "" : item.asText();
		}
		p.password = password == null ? null : Tlv.text(password);
		p.privacyAccept = privacyAccept;
		p.loginType = loginType;
		p.deviceUuid = Tlv.text(deviceUuid);
		p.sso = ssoFlag == 1;
		p.ssoToken = ssoToken == null ? null : Tlv.text(ssoToken);
		p.omasHost = Tlv.text(omasHost);
		p.omasPort = omasPort & 0xFFFF;
		p.domain = Tlv.text(domain);
		p.resource = Tlv.text(resource);
		return p;
	}

	/** Runs on the library thread: checks the account and answers auth_res. */
	static void authIn(NativeLibrary lib, AuthParams p) {
		if (!lib.created || !lib.initialized || !omasReachable(p)) {
			lib.callback("auth_res", "(IIJ)V", RESULT_FAILED, 0, 0L);
			return;
		}
		ServerState state = lib.state;
		Account a = state.account(p.account);
		int result;
		if (a == null || !a.name.equalsIgnoreCase(p.account)) {
			result = RESULT_NO_ACCOUNT;
		} else if (!a.allowed) {
			result = RESULT_NOT_ALLOWED;
		} else if (a.disabled) {
			result = RESULT_DISABLED;
		} else if (a.locked) {
			result = RESULT_LOCKED;
		} else if (p.sso ? state.accountForToken(p.ssoToken) != a : !a.passwordMatches(p.password)) {
			result = RESULT_WRONG_PASSWORD;
		} else if (!a.termsAccepted && p.privacyAccept != 1) {
			result = RESULT_TERMS;
		} else {
			if (p.privacyAccept == 1) {
				a.termsAccepted = true;
			}
			Session s = new Session(a, state.issueToken(a), lib.versionName, lib.versionInfoUrl);
			lib.startSession(s);
			lib.callback("auth_res", "(IIJ)V", RESULT_OK, a.shortNum, a.orgShortNum());
			return;
		}
		lib.callback("auth_res", "(IIJ)V", result, 0, 0L);
	}

	/** The OMAS entry must be the one the account check handed out, on a loopback address. */
	private static boolean omasReachable(AuthParams p) {
		if (!p.omasHost.equalsIgnoreCase(StandInServer.omasHost()) || p.omasPort != StandInServer.OMAS_PORT) {
			return false;
		}
		try {
			return InetAddress.getByName(p.omasHost).isLoopbackAddress();
		} catch (Exception e) {
			return false;
		}
	}

	static void register(NativeLibrary lib) {
		lib.handle(4019, SignInArea::synchronousData);
		lib.handle(3013, SignInArea::accountInfo);
		lib.handle(5097, SignInArea::apiGet);
		lib.handle(3079, SignInArea::news);
	}

	/** 4019: tag 9 lists the ongoing check-ins (count, then group id and check-in id pairs). */
	private static void synchronousData(Request r) {
		List<long[]> checkIns = r.state().openCheckIns(r.account());
		byte[] v = new byte[2 + 16 * checkIns.size()];
		System.arraycopy(Tlv.le16(checkIns.size()), 0, v, 0, 2);
		int pos = 2;
		for (long[] c : checkIns) {
			System.arraycopy(Tlv.le64(c[0]), 0, v, pos, 8);
			System.arraycopy(Tlv.le64(c[1]), 0, v, pos + 8, 8);
			pos += 16;
		}
		byte[] data = new Tlv.Writer().add(9, v).toBytes();
		r.callback("synchronous_data_res", "(IS[B)V", r.seq, (short) data.length, data);
	}

	/** 3013: the account's details in the tags LoginActivity (what 17) reads. */
	private static void accountInfo(Request r) {
		Account a = r.account();
		Tlv.Writer w = new Tlv.Writer().addByte(1, 1).addText(2, a.displayName()).addText(3, a.name);
		// phone and e-mail always go, empty when the account has none (the app reads both unchecked)
		w.addText(5, a.phone).addText(6, a.email);
		if (!a.alias.isEmpty()) {
			w.addText(0x0b, a.alias);
		}
		if (!a.firstName.isEmpty()) {
			w.addText(0x0e, a.firstName);
		}
		if (!a.lastName.isEmpty()) {
			w.addText(0x0f, a.lastName);
		}
		if (!a.building.isEmpty()) {
			w.addText(0x10, a.building);
		}
		if (!a.grade.isEmpty()) {
			w.addText(0x11, a.grade);
		}
		w.addByte(0x0c, a.phoneVerified ? 1 : 0).addByte(0x0d, a.emailVerified ? 1 : 0);
		w.addText(7, a.zipCode); // address (zip code); ChangePwdActivity sends it back
		byte[] data = w.toBytes();
		r.callback("account_info_res", "(IS[B)V", r.seq, (short) data.length, data);
	}

	/** 5097: where the /v1.0/ APIs live (this stand-in's HTTPS server). */
	private static void apiGet(Request r) throws JSONException {
		JSONObject o = new JSONObject().put("result", 1).put("api_service_main_url", StandInServer.httpsBase());
		byte[] data = o.toString().getBytes(StandardCharsets.UTF_8);
		r.callback("jalsatec_api_get_res", "(II[B)V", r.seq, data.length, data);
	}

	/**
	 * 3079: tag 1 result, then one tag 2 per published news item: type (1), id (32), time (4),
	 * content length (4), content.
	 */
	private static void news(Request r) {
		Tlv.Writer w = new Tlv.Writer().addInt(1, 1);
		for (NewsItem n : r.state().news()) {
			byte[] content = n.content.getBytes(StandardCharsets.UTF_8);
			byte[] v = new byte[41 + content.length];
			v[0] = n.type;
			System.arraycopy(Tlv.fixed(n.id, 32), 0, v, 1, 32);
			System.arraycopy(Tlv.le32(n.time), 0, v, 33, 4);
			System.arraycopy(Tlv.le32(content.length), 0, v, 37, 4);
			System.arraycopy(content, 0, v, 41, content.length);
			w.add(2, v);
		}
		byte[] data = w.toBytes();
		r.callback("jalsatec_news_res", "(IS[B)V", r.seq, (short) data.length, data);
	}
}
