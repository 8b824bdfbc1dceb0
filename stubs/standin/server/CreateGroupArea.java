package standin.server;

/**
 * Messaging server stand-in, group-setup area (creating and setting up groups): 3077
 * ordinary_account_info_req, the limits the group editor checks before it sends
 * NOTICE_GROUP_EDIT_REQ, and 3081 notice_group_member_edit_req, the members the editor adds,
 * removes or gives another role once the group exists.
 */
final class CreateGroupArea {

	private CreateGroupArea() {
	}

	static void register(NativeLibrary lib) {
		lib.handle(3077, CreateGroupArea::ordinaryAccountInfo);
		lib.handle(3081, CreateGroupArea::memberEdit);
	}

	/**
	 * 3077 (no body): tag 1 result (1 byte, 1 = done) and tag 2 the account's limits as
	 * JNIMsgProxy.ordinary_account_info_res reads them: max groups it may create (4), then max
	 * members per group (4). With tip templates, tag 3: the tips file's version (8) and its URL,
	 * a file of one Tip element per template (name, timestamp, url, tip_tpl_type 0) as
	 * ReadXmlFile.readTipFileList reads it, kept on the file server under "tips-" + short number.
	 */
	private static void ordinaryAccountInfo(Request r) {
		Account me = r.account();
		byte[] limits = new byte[8];
		System.arraycopy(Tlv.le32(me.maxGroups), 0, limits, 0, 4);
		System.arraycopy(Tlv.le32(me.maxGroupMembers), 0, limits, 4, 4);
		Tlv.Writer w = new Tlv.Writer().addByte(1, 1).add(2, limits);
		if (!me.tipTemplates.isEmpty()) {
			StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Tips>\n");
			for (String name : me.tipTemplates) {
				xml.append("<Tip name=\"").append(HttpsStandIn.xml(name)).append("\" timestamp=\"1\" url=\"\" tip_tpl_type=\"0\"/>\n");
			}
			byte[] file = xml.append("</Tips>\n").toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
			String id = "tips-" + me.shortNum;
			r.state().putFile(id, file);
			byte[] url = (StandInServer.httpsBase() + "/file?id=" + id).getBytes(java.nio.charset.StandardCharsets.UTF_8);
			byte[] v = new byte[8 + url.length];
			System.arraycopy(Tlv.le64(java.util.Arrays.hashCode(file)), 0, v, 0, 8);
			System.arraycopy(url, 0, v, 8, url.length);
			w.add(3, v);
		}
		byte[] data = w.toBytes();
		r.callback("ordinary_account_info_res", "(IS[B)V", r.seq, (short) data.length, data);
	}

	/**
	 * 3081: tag 1 group id (8), tag 2 a count (2) then per member its short number (4), operate
	 * (1 add, 2 remove, 3 new role) and role (1), as MsgHandler.notice_group_member_edit_req lays
	 * them out. Only a manager of the group may change it; unknown numbers are skipped. Answer:
	 * tag 1 result (1 byte, 1 = done), read by CreateGroupMainActivity (message 10).
	 */
	private static void memberEdit(Request r) {
		Tlv.Item idItem = Tlv.find(r.items(), 1);
		Tlv.Item usersItem = Tlv.find(r.items(), 2);
		ServerState state = r.state();
		int result = 0;
		synchronized (state) {
			Group g = state.group(idItem == null ? 0 : idItem.asLong());
			if (g != null && g.canEdit(r.account()) && usersItem != null && usersItem.value.length >= 2) {
				byte[] v = usersItem.value;
				for (int i = 0, n = Tlv.le16(v, 0); i < n && 2 + 6 * i + 6 <= v.length; i++) {
					Account a = state.accountByShortNum(Tlv.le32(v, 2 + 6 * i));
					if (a == null || g.member(a) != null && g.member(a).role == Group.ROLE_CREATOR) {
						continue;
					}
					if (v[6 + 6 * i] == 2) {
						state.removeMember(g.id, a);
					} else {
						state.addMember(g.id, a, v[7 + 6 * i]);
					}
				}
				result = 1;
			}
		}
		byte[] data = new Tlv.Writer().addByte(1, result).toBytes();
		r.callback("notice_group_member_edit_res", "(IS[B)V", r.seq, (short) data.length, data);
	}
}
