/*
 * Messaging server stand-in, group-setup area (creating and setting up groups): 3077
 * ordinary_account_info_req, the limits the group editor checks before it sends
 * NOTICE_GROUP_EDIT_REQ, and 3081 notice_group_member_edit_req, the members the editor adds,
 * removes or gives another role once the group exists, and 3075, the VIP check (vip_verify_req)
 * and a group's VIP details (vip_Infor_req), and 3031 NOTICE_GROUP_FILES_EDIT_REQ, the upload
 * places of the files the editor saves with a group (the reunification students' list, tips files).
 */
package standin.server;

import java.nio.charset.StandardCharsets;
import java.util.List;

final class CreateGroupArea {

	private CreateGroupArea() {
	}

	static void register(NativeLibrary lib) {
		lib.handle(3077, CreateGroupArea::ordinaryAccountInfo);
		lib.handle(3081, CreateGroupArea::memberEdit);
		lib.handle(3075, CreateGroupArea::vip);
		lib.handle(3031, CreateGroupArea::filesEdit);
	}

	/**
	 * 3077 (no body): tag 1 result (1 byte, 1 = done) and tag 2 the account's limits as
	 * JNIMsgProxy.ordinary_account_info_res reads them: max groups it may create (4), then max
	 * members per group (4). With tip templates, tag 3: the tips file's version (8) and its URL.
	 */
	private static void ordinaryAccountInfo(Request r) {
		Account me = r.account();
		byte[] limits = new byte[8];
		System.arraycopy(Tlv.le32(me.maxGroups), 0, limits, 0, 4);
		System.arraycopy(Tlv.le32(me.maxGroupMembers), 0, limits, 4, 4);
		Tlv.Writer w = new Tlv.Writer().addByte(1, 1).add(2, limits);
		byte[] tips = tipsFile(r.state(), me);
		if (tips != null) {
			w.add(3, tips);
		}
		byte[] data = w.toBytes();
		r.callback("ordinary_account_info_res", "(IS[B)V", r.seq, (short) data.length, data);
	}

	/**
	 * 3081: tag 1 group id (8), tag 2 a count (2) then per member its short number (4), operate
	 * (1 add, 2 remove, 3 new role) and role (1), as MsgHandler.notice_group_member_edit_req lays
	 * them out. Only a manager of the group may change it; unknown numbers are skipped. Answer:
	 * tag 1 result (4, 1 = done), read by CreateGroupMainActivity (message 10, its first byte) and
	 * CircleEditActivity (message 4, the 4 bytes at offset 5).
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
		byte[] data = new Tlv.Writer().addInt(1, result).toBytes();
		r.callback("notice_group_member_edit_res", "(IS[B)V", r.seq, (short) data.length, data);
	}

	/**
	 * The account's tips file (one Tip element per template: name, timestamp, url of its form, tip_tpl_type 0
	 * for a tip, 1 for a bully report, as ReadXmlFile.readTipFileList reads it), kept on the file
	 * server under "tips-" + short number; returns its version (8) and URL as 3077 tag 3 and 3075
	 * tag 7 carry them, or null when the account has no templates.
	 */
	private static byte[] tipsFile(ServerState state, Account me) {
		if (me.tipTemplates.isEmpty() && me.bullyTemplates.isEmpty()) {
			return null;
		}
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Tips>\n");
		for (String name : me.tipTemplates) {
			xml.append("<Tip name=\"").append(HttpsStandIn.xml(name)).append("\" timestamp=\"1\" url=\"")
					.append(templateUrl(state, me, name)).append("\" tip_tpl_type=\"0\"/>\n");
		}
		for (String name : me.bullyTemplates) {
			xml.append("<Tip name=\"").append(HttpsStandIn.xml(name)).append("\" timestamp=\"1\" url=\"")
					.append(templateUrl(state, me, name)).append("\" tip_tpl_type=\"1\"/>\n");
		}
		byte[] file = xml.append("</Tips>\n").toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
		String id = "tips-" + me.shortNum;
		state.putFile(id, file);
		byte[] url = (StandInServer.httpsBase() + "/file?id=" + id).getBytes(java.nio.charset.StandardCharsets.UTF_8);
		byte[] v = new byte[8 + url.length];
		System.arraycopy(Tlv.le64(java.util.Arrays.hashCode(file)), 0, v, 0, 8);
		System.arraycopy(url, 0, v, 8, url.length);
		return v;
	}

	/** A template's form (a title and a text box), kept on the file server; its URL as the tips file carries it. */
	private static String templateUrl(ServerState state, Account me, String name) {
		String id = "tpl-" + me.shortNum + "-" + Integer.toHexString(name.hashCode());
		state.putFile(id, ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Tips>\n<Title name=\"Title\" value=\"\" length=\"64\"/>\n"
				+ "<Textbox name=\"Details\" value=\"\" length=\"200\"/>\n</Tips>\n").getBytes(StandardCharsets.UTF_8));
		return HttpsStandIn.xml(StandInServer.httpsBase() + "/file?id=" + id);
	}

	/**
	 * 3075, one item: tag 3 the VIP check, the password (32, zero-padded) then the VIP id the user
	 * typed; or tag 4 a group's VIP details, 1 then the group id (8). The VIP is the account the id
	 * names, or the one the group was saved with (NOTICE_GROUP_EDIT_REQ tag 0x25). Answer, as
	 * JNIMsgProxy.vip_verify_res and CreateGroupMainActivity (message 11) read it: tag 1 result (4:
	 * 1 VIP, 5006 no such account, 5007 wrong password, 0 not VIP); for a VIP, tag 2 its name (32),
	 * the groups it may have (4), the groups saved with it (4) and the members a group may have (4),
	 * one tag 8 per service it grants, tag 10 the VIP id, tag 11 its code (the organisation's group
	 * and domain id), tag 7 its tips file when it has tip templates and, for tag 4, tag 12 the group.
	 */
	private static void vip(Request r) {
		List<Tlv.Item> items = r.items();
		Tlv.Item check = Tlv.find(items, 3);
		Tlv.Item details = Tlv.find(items, 4);
		ServerState state = r.state();
		Tlv.Writer w = new Tlv.Writer();
		synchronized (state) {
			Account vip = null;
			String vipId = "";
			long groupId = 0;
			int result = 0;
			if (check != null && check.value.length > 32) {
				int n = 0;
				while (n < 32 && check.value[n] != 0) {
					n++;
				}
				String password = new String(check.value, 0, n, StandardCharsets.UTF_8);
				vipId = new String(check.value, 32, check.value.length - 32, StandardCharsets.UTF_8).trim();
				vip = state.account(vipId);
				result = vip == null ? 5006 : !vip.passwordMatches(password) ? 5007 : vip.vip ? 1 : 0;
			} else if (details != null && details.value.length >= 9) {
				groupId = Tlv.le64(details.value, 1);
				Group g = state.group(groupId);
				vipId = g == null ? "" : g.vipUserId;
				vip = state.account(vipId);
				result = vip != null && vip.vip ? 1 : 0;
			}
			w.addInt(1, result);
			if (result == 1) {
				int saved = 0;
				for (Group g : state.groups()) {
					if (vip.answersTo(g.vipUserId)) {
						saved++;
					}
				}
				byte[] limits = new byte[44];
				System.arraycopy(Tlv.fixed(vip.displayName(), 32), 0, limits, 0, 32);
				System.arraycopy(Tlv.le32(vip.vipMaxGroups), 0, limits, 32, 4);
				System.arraycopy(Tlv.le32(saved), 0, limits, 36, 4);
				System.arraycopy(Tlv.le32(vip.maxGroupMembers), 0, limits, 40, 4);
				w.add(2, limits);
				for (int service : vip.vipServices) {
					w.addByte(8, service);
				}
				w.addText(10, vipId).addText(11, vip.bizGroupId + vip.bizDomainId);
				byte[] tips = tipsFile(state, vip);
				if (tips != null) {
					w.add(7, tips);
				}
				if (groupId != 0) {
					w.addLong(12, groupId);
				}
			}
		}
		byte[] data = w.toBytes();
		r.callback("vip_verify_res", "(IS[B)V", r.seq, (short) data.length, data);
	}

	/**
	 * 3031: per file an item, tag 1 (add) with its name, as MsgHandler.NOTICE_GROUP_FILES_EDIT_REQ
	 * lays them out. Answer, as CreateGroupMainActivity (message 1) and TipTypeActivity read it:
	 * tag 1 result (4: 1 done, 2 failed) and tag 2 a JSON array with, per added file, its name
	 * and a new file-server URL that takes one upload ("&c=upload") and serves it afterwards.
	 */
	private static void filesEdit(Request r) {
		org.json.JSONArray files = new org.json.JSONArray();
		for (Tlv.Item item : r.items()) {
			if (item.tag == 1 && item.value.length > 0 && r.account() != null) {
				org.json.JSONObject file = new org.json.JSONObject();
				try {
					file.put("name", new String(item.value, StandardCharsets.UTF_8));
					file.put("url", StandInServer.newFileUrl(r.state()));
				} catch (org.json.JSONException e) {
					throw new IllegalStateException(e);
				}
				files.put(file);
			}
		}
		Tlv.Writer w = new Tlv.Writer().addInt(1, files.length() > 0 ? 1 : 2);
		if (files.length() > 0) {
			w.addText(2, files.toString());
		}
		byte[] data = w.toBytes();
		r.callback("notice_group_files_edit_res", "(IS[B)V", r.seq, (short) data.length, data);
	}
}
