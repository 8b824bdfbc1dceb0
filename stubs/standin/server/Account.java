/*
 * Stand-in server record of one user account (part of the messaging server stand-in). Tests
 * seed accounts with {@link ServerState#registerAccount}; the app's own registration pages on the
 * HTTPS stand-in create them too. The fields feed the sign-in answers: the HTTPS account check,
 * auth_res, the ten get_userInfo keys and account_info_res.
 */
package standin.server;

public final class Account {
	public final String name;
	public final int shortNum;
	volatile String password;

	/** Name shown to others (account_info_res tag 2, sender name of messages). */
	public volatile String nickName = "";
	public volatile String firstName = "";
	public volatile String lastName = "";
	public volatile String email = "";
	public volatile String phone = "";
	/** The e-mail address and phone number were confirmed with a verification code (account info tags 0x0d, 0x0c). */
	public volatile boolean emailVerified;
	public volatile boolean phoneVerified;
	/** Another name the account can sign in with; the HTTPS check maps it to {@link #name}. */
	public volatile String alias = "";
	public volatile String building = "";
	public volatile String grade = "";
	/** The zip code (ACCOUNT_MODIFY_REQ tag 6, account info tag 7). */
	public volatile String zipCode = "";
	/** Further organisation profile fields the member edits (profile_ext_res, personal_info_set_req). */
	public volatile String countryCode = "";
	public volatile String workPhone = "";
	public volatile String workExtension = "";
	public volatile String homePhone = "";
	public volatile String assistant = "";

	/** The account's organisation (its unit id, its directory); 0 = no organisation. */
	public volatile long orgNumber;
	/** userInfo "org_property", "alert_property", "notice_property" ("1" or "0"). */
	public volatile boolean orgProperty;
	public volatile boolean alertProperty;
	public volatile boolean noticeProperty;
	/** userInfo "fast_alert_main_interface" and "silence_mode". */
	public volatile boolean fastAlertMainInterface;
	public volatile boolean silenceMode;
	/** Organisation profile (profile_ext_res): role group, staff id, roster permission, alert release right (1 may release). */
	public volatile String orgRole = "";
	public volatile String staffId = "";
	public volatile int rosterPermission;
	public volatile int alertRelease;
	public volatile String bizGroupId = "0";
	public volatile String bizDomainId = "0";
	/** The account has the safety iPass: getJalsatecConfig answers its iPassSwitch 1 (the iPass tab). */
	public volatile boolean iPass;
	/** Limits of an ordinary account (ordinary_account_info_res): groups it may create, members per group. */
	public volatile int maxGroups = 10;
	public volatile int maxGroupMembers = 200;
	/** Names of the tip templates the account may give its groups' tip types (the tips file of 3077). */
	public final java.util.List<String> tipTemplates = new java.util.concurrent.CopyOnWriteArrayList<String>();
	/** Names of the bully-report templates (tip_tpl_type 1 in the tips file). */
	public final java.util.List<String> bullyTemplates = new java.util.concurrent.CopyOnWriteArrayList<String>();
	/**
	 * VIP (3075 vip_verify_req): an account is not VIP unless a test sets it. A VIP account is named
	 * with its password in the VIP check; it grants the services listed (1 alert, 5 e-mail, 6 SMS)
	 * to at most vipMaxGroups groups, each with up to maxGroupMembers members.
	 */
	public volatile boolean vip;
	public final java.util.Set<Integer> vipServices = new java.util.concurrent.CopyOnWriteArraySet<Integer>();
	public volatile int vipMaxGroups = 10;

	/** The offline message setting (3059): pushes of the messages that arrive while the app is offline. */
	public volatile boolean offlineMessages;

	/** false makes the next sign-in answer 121 until the client sends privacy_accept = 1. */
	public volatile boolean termsAccepted = true;
	/** false makes sign-in answer 138 ("account not allowed"). */
	public volatile boolean allowed = true;
	/** true makes sign-in answer 120 (the account has been disabled). */
	public volatile boolean disabled;
	/** true makes sign-in answer 140 (the account is locked). */
	public volatile boolean locked;

	Account(String name, String password, int shortNum) {
		this.name = name;
		this.password = password;
		this.shortNum = shortNum;
		this.nickName = name;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean passwordMatches(String given) {
		return password != null && password.equals(given);
	}

	/** True when the text names this account: its name, alias, e-mail or phone. */
	boolean answersTo(String text) {
		if (text == null || text.isEmpty()) {
			return false;
		}
		return text.equalsIgnoreCase(name) || text.equalsIgnoreCase(alias) || text.equalsIgnoreCase(email)
				|| text.equals(phone);
	}

	/**
	 * The member's own number in its organisation, as auth_res's third value, the directory and
	 * the alert and notice groups name it: its shortNum; 0 without an organisation.
	 */
	public long orgShortNum() {
		return orgNumber > 0 ? shortNum : 0;
	}

	/** The name to show for this account. */
	public String displayName() {
		if (nickName != null && !nickName.isEmpty()) {
			return nickName;
		}
		String full = ((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName)).trim();
		return full.isEmpty() ? name : full;
	}
}
