package standin.server;

import java.util.List;

/**
 * Messaging server stand-in, account area: 3011 ACCOUNT_MODIFY_REQ, the change of the signed-in
 * account's own details (ChangePwdActivity, EditAccountActivity), answered with
 * account_modify_res.
 */
final class AccountArea {

	/** account_modify_res results, as ChangePwdActivity and EditAccountActivity read them. */
	static final int RESULT_OK = 1;
	static final int RESULT_FAILED = 0;

	private AccountArea() {
	}

	static void register(NativeLibrary lib) {
		lib.handle(3011, AccountArea::modify);
	}

	/**
	 * 3011: tag 1 name, 2 account, 3 password, 4 phone, 5 e-mail, 6 address (MsgHandler
	 * ACCOUNT_MODIFY_REQ). The account named in tag 2 must be the signed-in one; an empty
	 * password leaves the password as it is. Answer: count, tag 1, length 4, result (the client
	 * reads the result at offset 5).
	 */
	private static void modify(Request r) {
		List<Tlv.Item> items = r.items();
		Account me = r.account();
		Tlv.Item account = Tlv.find(items, 2);
		int result = RESULT_FAILED;
		if (me != null && account != null && me.name.equalsIgnoreCase(account.asText())) {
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
