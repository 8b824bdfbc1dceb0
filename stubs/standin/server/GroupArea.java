/*
 * Messaging server stand-in, group area: 3025 NOTICE_GROUP_LIST_REQ (and the forward list of
 * the same id), 3027 NOTICE_GROUP_INFO_GET_REQ, 3021 NOTICE_GROUP_EDIT_REQ (create 1, delete 2,
 * edit 3, announced to the members with notice_group_edit_info), 3063
 * notice_group_emergency_status_req (open panics and alerts, a running reunification). 3083
 * notice_group_join_apply_list_req, which the client sends for the groups it manages, is in
 * MessagesTabArea.
 */
package standin.server;

import java.util.ArrayList;
import java.util.List;

final class GroupArea {

	/** NOTICE_GROUP_EDIT_REQ operate types, as NoticeGroupEditInfoThread reads them back. */
	static final int OP_CREATE = 1;
	static final int OP_DELETE = 2;
	static final int OP_EDIT = 3;

	private GroupArea() {
	}

	static void register(NativeLibrary lib) {
		lib.handle(3025, GroupArea::list);
		lib.handle(3027, GroupArea::info);
		lib.handle(3021, GroupArea::edit);
		lib.handle(3063, GroupArea::emergencyStatus);
	}

	/**
	 * 3025: tag 1 result, then one 92-byte tag 2 record per group of the account, laid out as
	 * RevGroupListDataThread reads it: id (8) at 0, name (64) at 8, create type at 72, creator
	 * (8) at 73, parent type at 81, group type at 82, update time (8) at 83, my role at 91. A
	 * request with a tip id (tag 2, notice_group_Forward_list_REQ) asks for the groups the tip can
	 * be forwarded to instead (NoticeGroupArea.forwardList). That answer comes after a server's
	 * round trip, not at once: TipTypeActivity notes the request's sequence only once it is sent,
	 * and the app takes an answer to an unnoted one for the group list.
	 */
	private static void list(Request r) {
		Tlv.Item tipItem = Tlv.find(r.items(), 2);
		if (tipItem != null && tipItem.value.length >= 8) {
			r.library.schedule(() -> NoticeGroupArea.forwardList(r, tipItem.asLong()), ServicesArea.ROUND_TRIP_MILLIS);
			return;
		}
		Account me = r.account();
		Tlv.Writer w = new Tlv.Writer().addByte(1, 1);
		synchronized (r.state()) {
			for (Group g : r.state().groupsOf(me)) {
				byte[] rec = new byte[92];
				System.arraycopy(Tlv.le64(g.id), 0, rec, 0, 8);
				System.arraycopy(Tlv.fixed(g.name, 64), 0, rec, 8, 64);
				rec[72] = g.createType;
				System.arraycopy(Tlv.le64(g.creatorShortNum), 0, rec, 73, 8);
				rec[81] = g.parentType;
				rec[82] = g.type;
				System.arraycopy(Tlv.le64(g.updateTime), 0, rec, 83, 8);
				rec[91] = g.member(me).role;
				w.add(2, rec);
			}
		}
		byte[] data = w.toBytes();
		r.callback("notice_group_list_res", "(IS[B)V", r.seq, (short) data.length, data);
	}

	/**
	 * 3027 (tag 1 = group id): kind 1 with the group id, name, sub type, my role, the group's
	 * member alias (9) and manager alias (11), my own alias (12), the member list's timestamp and
	 * URL (file server, u id/n/t entries), one tag 10 per enabled message type, the location state
	 * (0x20) and the member audit (tag 0x18) once an edit set it. A group the account is not in
	 * answers kind 2, which the client skips.
	 */
	private static void info(Request r) {
		Tlv.Item idItem = Tlv.find(r.items(), 1);
		long groupId = idItem == null ? 0 : idItem.asLong();
		Tlv.Writer w = new Tlv.Writer();
		synchronized (r.state()) {
			Group g = r.state().group(groupId);
			Group.Member m = g == null ? null : g.member(r.account());
			if (m == null) {
				w.addInt(1, 2).addLong(2, groupId);
			} else {
				w.addInt(1, 1).addLong(2, g.id).addText(5, g.name).addByte(4, g.type).addByte(6, m.role);
				if (!g.memberAlias.isEmpty()) {
					w.addText(9, g.memberAlias);
				}
				if (!g.managerAlias.isEmpty()) {
					w.addText(11, g.managerAlias);
				}
				if (!m.alias.isEmpty()) {
					w.addText(12, m.alias);
				}
				if (NoticeGroupArea.isMuted(m)) {
					w.addByte(28, 1);
				}
				w.addLong(7, g.membersVersion).addText(8, StandInServer.memberListUrl(g.id));
				if (!g.vipUserId.isEmpty() && !"NULL".equals(g.vipUserId)) {
					w.addText(40, g.vipUserId); // the VIP the group was saved with ("NULL" takes it away)
				}
				for (int type : g.messageTypes) {
					w.addByte(10, type);
				}
				w.addByte(0x20, g.gpsState);
				for (byte[] alertType : g.alertTypes.values()) {
					w.add(0x26, alertType);
				}
				for (byte[] tipType : g.tipTypes.values()) {
					w.add(0x1D, tipType);
				}
				if (g.memberAudit != null) {
					// the group's member audit, as the circle and group editors read tag 0x18 back; the
					// group info thread drops the group's stored join applications while it is 0
					w.addByte(0x18, g.memberAudit);
				}
				if (!g.assignedRoles.isEmpty()) {
					// reunification / NIMS roles, as tag 35 is read back: count (4), then id (8) and role (1) each
					byte[] roles = new byte[4 + 9 * g.assignedRoles.size()];
					System.arraycopy(Tlv.le32(g.assignedRoles.size()), 0, roles, 0, 4);
					int at = 4;
					for (java.util.Map.Entry<Long, Integer> e : g.assignedRoles.entrySet()) {
						System.arraycopy(Tlv.le64(e.getKey()), 0, roles, at, 8);
						roles[at + 8] = (byte) (int) e.getValue();
						at += 9;
					}
					w.add(0x23, roles);
				}
			}
		}
		byte[] data = w.toBytes();
		r.callback("notice_group_info_get_res", "(II[B)V", r.seq, data.length, data);
	}

	/**
	 * 3021: tag 1 group id, tag 2 operate type, tag 3 parent type, tag 4 sub type, tag 5 name (64),
	 * tag 6 manager alias (64), tag 9 member alias (64), tags 0x0A message type changes (type,
	 * operate 1 add / 2 remove). Answer: tag 1 result (4 bytes, 1 = done) and tag 2 group id;
	 * then notice_group_edit_info (tag 1 group id, tag 2 operate type) to the signed-in member.
	 */
	private static void edit(Request r) {
		List<Tlv.Item> items = r.items();
		Account me = r.account();
		Tlv.Item idItem = Tlv.find(items, 1);
		Tlv.Item opItem = Tlv.find(items, 2);
		long groupId = idItem == null ? 0 : idItem.asLong();
		int op = opItem == null ? 0 : opItem.asByte();
		ServerState state = r.state();
		int result = 0;
		List<Account> told = new ArrayList<Account>();
		synchronized (state) {
			Group g = state.group(groupId);
			if (op == OP_CREATE && groupId == 0) {
				Tlv.Item name = Tlv.find(items, 5);
				g = state.createGroup(me, name == null ? "" : name.asText());
				apply(g, items);
				groupId = g.id;
				result = 1;
			} else if (op == OP_EDIT && g != null && g.canEdit(me)) {
				apply(g, items);
				g.touch(System.currentTimeMillis());
				result = 1;
			} else if (op == OP_DELETE && g != null && g.canEdit(me)) {
				state.deleteGroup(g.id);
				result = 1;
			}
			if (result == 1 && g != null) {
				for (Group.Member m : g.members()) {
					told.add(m.account);
				}
			}
		}
		byte[] data = new Tlv.Writer().addInt(1, result).addLong(2, groupId).toBytes();
		r.callback("notice_group_edit_res", "(IS[B)V", r.seq, (short) data.length, data);
		if (result == 1) {
			byte[] info = new Tlv.Writer().addLong(1, groupId).addByte(2, op).toBytes();
			for (Account a : told) {
				if (r.library.isOnline(a)) {
					r.callback("notice_group_edit_info", "(IS[BIJ)V", 0, (short) info.length, info, 0, 0L);
				}
			}
		}
	}

	private static void apply(Group g, List<Tlv.Item> items) {
		for (Tlv.Item item : items) {
			switch (item.tag) {
			case 3:
				if (item.asByte() != -1) {
					g.parentType = (byte) item.asByte();
				}
				break;
			case 4:
				if (item.asByte() != -1) {
					g.type = (byte) item.asByte();
				}
				break;
			case 5:
				if (!item.asText().isEmpty()) {
					g.name = item.asText();
				}
				break;
			case 6:
				g.managerAlias = item.asText();
				break;
			case 9:
				g.memberAlias = item.asText();
				break;
			case 0x27:
				// alert type change: sound, send type, name length (2), name, operate (1 add, 2 remove)
				if (item.value.length >= 5) {
					int n = Math.min(Tlv.le16(item.value, 2), item.value.length - 5);
					String name = new String(item.value, 4, n, java.nio.charset.StandardCharsets.UTF_8);
					if (item.value[4 + n] == 2) {
						g.alertTypes.remove(name);
					} else {
						g.addAlertType(name, (char) item.value[0], item.value[1]);
					}
				}
				break;
			case 0x0A:
				if (item.value.length >= 2) {
					int type = item.value[0] & 0xFF;
					if (item.value[1] == 2) {
						g.messageTypes.remove(type);
					} else {
						g.messageTypes.add(type);
					}
				}
				break;
			case 0x20:
				g.gpsState = (byte) item.asByte();
				break;
			case 0x22:
				g.schoolName = item.asText();
				break;
			case 0x24:
				g.extraText = item.asText();
				break;
			case 0x25:
				g.vipUserId = item.asText();
				break;
			case 0x18:
				g.memberAudit = (byte) item.asByte();
				break;
			case 0x23: // count (4), then user id (8) and role (1) each
				for (int i = 0, n = Tlv.le32(item.value, 0); i < n && 4 + 9 * i + 9 <= item.value.length; i++) {
					g.assignedRoles.put(Tlv.le64(item.value, 4 + 9 * i), item.value[12 + 9 * i] & 0xFF);
				}
				break;
			case 0x1D: // name (64), file (64), url (128), receivers, delete, operate, priority, bully
				String tip = Tlv.text(java.util.Arrays.copyOf(item.value, 64));
				if (item.value[item.value.length - 3] == 2) {
					g.tipTypes.remove(tip);
				} else {
					g.tipTypes.put(tip, item.value);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 3063 (tag 1 = group id): one tag 1 per open panic (id, user, name 32, time, group), one
	 * tag 2 per open alert (id, sender, name 32, type 64, time, group, then the type's length,
	 * the type and the sender's role) and tag 3 (the group id) while a reunification runs: the
	 * group's latest reunification command (type 31) is a start (state code 13, 14 ends it), as
	 * NoticeGroupEmergencyStatusThread reads them.
	 */
	private static void emergencyStatus(Request r) {
		Tlv.Item idItem = Tlv.find(r.items(), 1);
		long groupId = idItem == null ? 0 : idItem.asLong();
		Tlv.Writer w = new Tlv.Writer();
		Group g = r.state().group(groupId);
		if (g != null && g.member(r.account()) != null) {
			for (Panic p : r.state().openPanics(groupId)) {
				byte[] v = new byte[60];
				System.arraycopy(Tlv.le64(p.id), 0, v, 0, 8);
				System.arraycopy(Tlv.le64(p.userShortNum), 0, v, 8, 8);
				System.arraycopy(Tlv.fixed(p.userName, 32), 0, v, 16, 32);
				System.arraycopy(Tlv.le32(p.time), 0, v, 48, 4);
				System.arraycopy(Tlv.le64(p.groupId), 0, v, 52, 8);
				w.add(1, v);
			}
			for (Alert a : r.state().openAlerts(groupId)) {
				byte[] type = a.alertType.getBytes(java.nio.charset.StandardCharsets.UTF_8);
				byte[] v = new byte[124 + 2 + type.length + 1];
				System.arraycopy(Tlv.le64(a.id), 0, v, 0, 8);
				System.arraycopy(Tlv.le64(a.senderShortNum), 0, v, 8, 8);
				System.arraycopy(Tlv.fixed(a.senderName, 32), 0, v, 16, 32);
				System.arraycopy(Tlv.fixed(a.alertType, 64), 0, v, 48, 64);
				System.arraycopy(Tlv.le32(a.time), 0, v, 112, 4);
				System.arraycopy(Tlv.le64(a.groupId), 0, v, 116, 8);
				System.arraycopy(Tlv.le16(type.length), 0, v, 124, 2);
				System.arraycopy(type, 0, v, 126, type.length);
				v[126 + type.length] = a.senderRole;
				w.add(2, v);
			}
			int reunification = 0;
			for (Notice n : r.state().notices(groupId)) {
				if (n.type == NoticeGroupArea.TYPE_REUNIFICATION && (n.stateCode == 13 || n.stateCode == 14)) {
					reunification = n.stateCode;
				}
			}
			if (reunification == 13) {
				w.addLong(3, groupId);
			}
		}
		byte[] data = w.toBytes();
		r.callback("notice_group_emergency_status_res", "(II[BIJ)V", r.seq, data.length, data, 0, 0L);
	}
}
