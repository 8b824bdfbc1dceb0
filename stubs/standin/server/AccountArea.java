/*
 * Messaging server stand-in, account area: 3011 ACCOUNT_MODIFY_REQ, the change of the signed-in
 * account's own details (ChangePwdActivity, EditAccountActivity), answered with
 * account_modify_res; 3059 OFFLINE_MSG_MUTE_REQ, the account's offline message setting; 3087
 * ACCOUNT_ALIAS_SET_REQ, its alias; 3009 ACCOUNT_DELETE_REQ, its removal;
 * user_info_set_req, the password change of PasswordChangeActivity; personal_info_set_req, its
 * profile; and, on
 * the HTTPS account server (routed here by HttpsStandIn, its URLs handed out in the account
 * check's register_api_res), the verification codes of a new e-mail
 * address or phone number: a code is sent to the address and kept with the registration session,
 * then the account (account, pwd) confirms it with the code (EditAccountActivity), or drops its
 * address (MyVerifyInfoActivity, unbind_email / unbind_phone). All JSON {"result": n}.
 */
package standin.server;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class AccountArea {

	/** account_modify_res results, as ChangePwdActivity and EditAccountActivity read them. */
	static final int RESULT_OK = 1;
	static final int RESULT_FAILED = 0;

	/** Verification answers as EditAccountActivity reads them. */
	static final int SESSION_EXPIRED = 12006;
	static final int EMAIL_IN_USE = 12002;
	static final int PHONE_IN_USE = 12003;

	static final String VERIFICATION_PATHS = "/verify/";
	static final String EMAIL_CODE_PATH = "/verify/email-code";
	static final String SMS_CODE_PATH = "/verify/sms-code";
	static final String VERIFY_PATH = "/verify/confirm";

	/** Codes waiting for confirmation: "session|email|address" or "session|phone|address" to the code. */
	private static final Map<String, String> pendingCodes = new ConcurrentHashMap<String, String>();
	/** The last code sent to each address (what its owner reads in the e-mail or text message). */
	private static final Map<String, String> sentCodes = new ConcurrentHashMap<String, String>();
	private static final SecureRandom random = new SecureRandom();

	private AccountArea() {
	}

	/** The last verification code sent to this e-mail address or phone number, or null. */
	public static String codeSentTo(String address) {
		return sentCodes.get(address);
	}

	/** Drops the codes with the rest of the server state (NativeLibrary.reset). */
	static void clear() {
		pendingCodes.clear();
		sentCodes.clear();
	}

	/** One POST to a verification URL. */
	static JSONObject verification(ServerState state, String path, JSONObject req) throws JSONException {
		int result;
		if (!state.isRegisterSession(req.optString("session_id"))) {
			result = SESSION_EXPIRED;
		} else if (path.equals(EMAIL_CODE_PATH)) {
			result = sendCode(req.optString("session_id"), "email", req.optString("email").trim());
		} else if (path.equals(SMS_CODE_PATH)) {
			result = sendCode(req.optString("session_id"), "phone", req.optString("phone").trim());
		} else if (path.equals(VERIFY_PATH)) {
			result = confirm(state, req);
		} else {
			result = RESULT_FAILED;
		}
		return new JSONObject().put("result", result);
	}

	private static int sendCode(String session, String kind, String address) {
		if (address.isEmpty()) {
			return RESULT_FAILED;
		}
		String code = String.format("%06d", random.nextInt(1000000));
		pendingCodes.put(session + "|" + kind + "|" + address, code);
		sentCodes.put(address, code);
		return RESULT_OK;
	}

	private static int confirm(ServerState state, JSONObject req) {
		Account a = state.account(req.optString("account"));
		if (a == null || !a.name.equalsIgnoreCase(req.optString("account").trim()) || !a.passwordMatches(req.optString("pwd"))) {
			return RESULT_FAILED;
		}
		String session = req.optString("session_id");
		String type = req.optString("auth_type");
		synchronized (state) {
			if (type.equals("unbind_email")) {
				a.email = "";
				a.emailVerified = false;
				return RESULT_OK;
			}
			if (type.equals("unbind_phone")) {
				a.phone = "";
				a.phoneVerified = false;
				return RESULT_OK;
			}
			boolean email = type.equals("email");
			if (!email && !type.equals("phone")) {
				return RESULT_FAILED;
			}
			String address = req.optString(email ? "email" : "phone").trim();
			String key = session + "|" + type + "|" + address;
			String code = pendingCodes.get(key);
			if (code == null || !code.equals(req.optString("auth_code").trim())) {
				return RESULT_FAILED;
			}
			Account owner = state.account(address);
			if (owner != null && owner != a) {
				return email ? EMAIL_IN_USE : PHONE_IN_USE;
			}
			pendingCodes.remove(key);
			if (email) {
				a.email = address;
				a.emailVerified = true;
			} else {
				a.phone = address;
				a.phoneVerified = true;
			}
			return RESULT_OK;
		}
	}

	static void register(NativeLibrary lib) {
		lib.handle(3011, AccountArea::modify);
		lib.handle(3059, AccountArea::offlineMessages);
		lib.handle(3087, AccountArea::setAlias);
		lib.handle(3009, AccountArea::delete);
		lib.handleNative("user_info_set_req", AccountArea::setUserInfo);
		lib.handleNative("personal_info_set_req", AccountArea::setProfile);
	}

	/**
	 * personal_info_set_req: the signed-in member's organisation profile, in the layout
	 * profile_ext_res has (OrganisationArea.profile, PasswordChangeActivity). The fields the member
	 * edits are kept on the account; category, roster permission, alert release and crisis groups
	 * stay the server's. Answer personal_info_set_res(seq, result), 1 = kept.
	 */
	private static void setProfile(Request r) {
		Account me = r.account();
		byte[] b = r.body;
		int result = RESULT_FAILED;
		if (me != null && b.length >= OrganisationArea.PROFILE_SIZE) {
			synchronized (r.state()) {
				me.firstName = field(b, 0, 20);
				me.lastName = field(b, 20, 20);
				me.email = field(b, 40, 50);
				me.countryCode = field(b, 140, 10);
				me.phone = field(b, 150, 15);
				me.workPhone = field(b, 165, 15);
				me.workExtension = field(b, 180, 10);
				me.homePhone = field(b, 190, 15);
				me.building = field(b, 205, 50);
				me.orgRole = field(b, 255, 100);
				me.staffId = field(b, 355, 50);
				me.assistant = field(b, 405, 50);
			}
			result = RESULT_OK;
		}
		r.callback("personal_info_set_res", "(IB)V", r.seq, (byte) result);
	}

	private static String field(byte[] b, int offset, int width) {
		return Tlv.text(Arrays.copyOfRange(b, offset, offset + width));
	}

	/**
	 * user_info_set_req, type 2: the password of the signed-in account. The 64-byte body holds the
	 * new password in its first 32 bytes and the current one in the last 32, each NUL-padded
	 * (PasswordChangeActivity); the current one must match. The app sends no other type. Answer
	 * user_info_set_res(seq, result, type), result 1 = changed, as PasswordChangeActivity.handler
	 * reads it (any other result: not changed).
	 */
	private static void setUserInfo(Request r) {
		Account me = r.account();
		byte type = (Byte) r.args[0];
		int result = RESULT_FAILED;
		if (me != null && type == 2 && r.body.length >= 64) {
			synchronized (r.state()) {
				if (me.passwordMatches(Tlv.text(Arrays.copyOfRange(r.body, 32, 64)))) {
					me.setPassword(Tlv.text(Arrays.copyOf(r.body, 32)));
					result = RESULT_OK;
				}
			}
		}
		r.callback("user_info_set_res", "(IBB)V", r.seq, (byte) result, type);
	}

	/**
	 * 3009 ACCOUNT_DELETE_REQ (no body): the signed-in account is removed, so it cannot sign in
	 * again. Answer account_delete_res: tag 1 result (4, 1 = removed); MyAccountActivity then
	 * signs out.
	 */
	private static void delete(Request r) {
		Account me = r.account();
		if (me != null) {
			r.state().removeAccount(me);
		}
		byte[] data = new Tlv.Writer().addInt(1, me != null ? RESULT_OK : RESULT_FAILED).toBytes();
		r.callback("account_delete_res", "(IS[B)V", r.seq, (short) data.length, data);
	}

	/**
	 * 3087 ACCOUNT_ALIAS_SET_REQ: tag 1 the alias, tag 2 the flag (1 set, 2 clear), as
	 * EditAccountActivity sends them. An alias another account answers to (its name, alias, e-mail
	 * or phone) is refused. Answer account_alias_set_res: tag 1 result (4, 1 = done), as
	 * JNIMsgProxy.account_alias_set_res reads it.
	 */
	private static void setAlias(Request r) {
		Account me = r.account();
		Tlv.Item alias = Tlv.find(r.items(), 1);
		Tlv.Item flag = Tlv.find(r.items(), 2);
		int result = RESULT_FAILED;
		if (me != null && alias != null && flag != null) {
			synchronized (r.state()) {
				Account owner = r.state().account(alias.asText());
				if (flag.asByte() == 2) {
					me.alias = "";
					result = RESULT_OK;
				} else if (flag.asByte() == 1 && !alias.asText().isEmpty() && (owner == null || owner == me)) {
					me.alias = alias.asText();
					result = RESULT_OK;
				}
			}
		}
		byte[] data = new Tlv.Writer().addInt(1, result).toBytes();
		r.callback("account_alias_set_res", "(IS[B)V", r.seq, (short) data.length, data);
	}

	/**
	 * 3059 OFFLINE_MSG_MUTE_REQ: tag 1 the setting (1 receive offline messages as pushes, 0 not),
	 * 2 the push token (256), 3 client type, 4 version, 6 device id (MsgHandler.OFFLINE_MSG_MUTE_REQ).
	 * The setting is kept for the signed-in account. Answer offline_msg_mute_res: tag 1 result
	 * (4, 1 = done), tag 2 the stored setting, as JNIMsgProxy.offline_msg_mute_res reads them.
	 */
	private static void offlineMessages(Request r) {
		Account me = r.account();
		Tlv.Item setting = Tlv.find(r.items(), 1);
		Tlv.Writer w = new Tlv.Writer();
		if (me == null || setting == null) {
			w.addInt(1, RESULT_FAILED);
		} else {
			me.offlineMessages = setting.asByte() == 1;
			w.addInt(1, RESULT_OK).addByte(2, me.offlineMessages ? 1 : 0);
		}
		byte[] data = w.toBytes();
		r.callback("offline_msg_mute_res", "(IS[B)V", r.seq, (short) data.length, data);
	}

	/**
	 * 3011: tag 1 name, 2 account, 3 password, 4 phone, 5 e-mail, 6 address (zip code) (MsgHandler
	 * ACCOUNT_MODIFY_REQ). The change applies to the signed-in account; an account named in tag 2
	 * must be that one (the name editor sends tag 1 alone). An empty password leaves the password
	 * as it is. Answer: count, tag 1, length 4, result (the client
	 * reads the result at offset 5).
	 */
	private static void modify(Request r) {
		List<Tlv.Item> items = r.items();
		Account me = r.account();
		Tlv.Item account = Tlv.find(items, 2);
		int result = RESULT_FAILED;
		if (me != null && (account == null || me.name.equalsIgnoreCase(account.asText()))) {
			synchronized (r.state()) {
				for (Tlv.Item item : items) {
					switch (item.tag) {
					case 1:
						if (!item.asText().isEmpty()) {
							me.nickName = item.asText();
						}
						break;
					case 3:
						if (!item.asText().isEmpty()) {
							me.setPassword(item.asText());
						}
						break;
					case 4:
						me.phone = item.asText();
						break;
					case 5:
						me.email = item.asText();
						break;
					case 6:
						me.zipCode = item.asText();
						break;
					default:
						break;
					}
				}
			}
			result = RESULT_OK;
		}
		byte[] data = new Tlv.Writer().addInt(1, result).toBytes();
		r.callback("account_modify_res", "(IS[B)V", r.seq, (short) data.length, data);
	}
}
