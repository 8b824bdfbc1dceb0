package standin.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Messaging server stand-in, the group's own screens (details, members, alerts, tips,
 * reunification): 3029 NOTICE_GROUP_SETTING_REQ, a member's alias and mute setting in one group.
 * <p>
 * Request tags (MsgHandler.NOTICE_GROUP_SETTING_REQ): 1 group id (8), 2 alias (64, optional),
 * 3 mute (1: 1 muted, 0 not). Answer notice_group_setting_res: tag 1 result (4, 1 = done), as
 * DetailsActivity reads it at bytes 5-8. The mute state goes out as tag 28 of the group's
 * details (GroupMuteUtils reads it there).
 * <p>
 * 3035 SERVICE_SUBSCRIBE_DELETE_REQ with a group id the sender is a member of (DetailsActivity,
 * leaving the group): the member is removed, answer service_subscribe_delete_res tag 1 result
 * (4, 1 = left). Other ids are service subscriptions (ServicesArea routes them here first).
 * <p>
 * Tips of a group: 3069 open_tip_req (tag 1 group id) answers open_tip_res with tag 1 result (4),
 * 2 group id (8), 3 timestamp (8) and 4 the URL of the XML list of the group's tips (tips group_id,
 * tip_info type, tip id/state/reporter_id/reporter_name/report_time/url/del/title, as
 * ReadXmlFile.readOpenTipFile reads it); 3073 delete_tip_req (tag 1: count (2), then 8-byte tip
 * ids) deletes the tips a manager of their group may delete, answer delete_tip_res tag 1 result
 * (1 byte, 1 = deleted); 3067 TIP_PROCESS_INFO_REQ (tag 1 tip id, tag 2 group id) answers
 * tip_process_info_res with tag 1 result (1 byte), 2 the tip's state (1 byte), 6 the URL of its
 * process file (tip type/id/state, one handle per step: user, name, time, comments, state, as
 * ReadXmlFile.readTipProcessInfo reads it) and 7 that file's timestamp (8).
 */
public final class NoticeGroupArea {

	/** One tip reported to a group: state 1 submitted, 2 processing, 3 closed. */
	public static final class Tip {
		public final long id;
		public final long groupId;
		public final int reporterShortNum;
		public final String reporterName;
		public final String type;
		public final String title;
		public final int time;
		public volatile int state;

		Tip(long id, long groupId, Account reporter, String type, String title, int state) {
			this.id = id;
			this.groupId = groupId;
			this.reporterShortNum = reporter.shortNum;
			this.reporterName = reporter.displayName();
			this.type = type;
			this.title = title;
			this.state = state;
			this.time = (int) (System.currentTimeMillis() / 1000);
		}
	}

	/** The tips of each group; the lists go with the group records they belong to. */
	private static final Map<Group, List<Tip>> TIPS = Collections.synchronizedMap(new WeakHashMap<Group, List<Tip>>());

	/** Members who muted their group; the member records go with the state they belong to. */
	private static final Map<Group.Member, Boolean> MUTED = Collections.synchronizedMap(new WeakHashMap<Group.Member, Boolean>());

	private NoticeGroupArea() {
	}

	static void register(NativeLibrary lib) {
		lib.handle(3029, NoticeGroupArea::setting);
		lib.handle(3069, NoticeGroupArea::openTips);
		lib.handle(3073, NoticeGroupArea::deleteTips);
		// TipTypeActivity sends 3067 in initVarilad before it sets the handler the answer goes to;
		// the answer comes after a server's round trip, not at once.
		lib.handle(3067, r -> lib.schedule(() -> tipProcess(r), ServicesArea.ROUND_TRIP_MILLIS));
	}

	/** Records a tip of the given type reported to the group by one of its members. */
	public static Tip reportTip(Group g, Account reporter, String type, String title, int state) {
		ServerState st = NativeLibrary.get().state;
		synchronized (st) {
			Tip t = new Tip(st.nextMessageId(), g.id, reporter, type, title, state);
			tips(g).add(t);
			return t;
		}
	}

	/** The group's tips, oldest first. */
	public static List<Tip> tips(Group g) {
		synchronized (TIPS) {
			List<Tip> list = TIPS.get(g);
			if (list == null) {
				list = Collections.synchronizedList(new ArrayList<Tip>());
				TIPS.put(g, list);
			}
			return list;
		}
	}

	private static void openTips(Request r) {
		Tlv.Item idItem = Tlv.find(r.items(), 1);
		Tlv.Writer w = new Tlv.Writer();
		synchronized (r.state()) {
			Group g = idItem == null || idItem.value.length < 8 ? null : r.state().group(idItem.asLong());
			if (g == null || g.member(r.account()) == null) {
				w.addInt(1, 2);
			} else {
				StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tips group_id=\"")
						.append(g.id).append("\">\n");
				Map<String, List<Tip>> byType = new java.util.LinkedHashMap<String, List<Tip>>();
				for (Tip t : new ArrayList<Tip>(tips(g))) {
					byType.computeIfAbsent(t.type, k -> new ArrayList<Tip>()).add(t);
				}
				for (Map.Entry<String, List<Tip>> e : byType.entrySet()) {
					xml.append("<tip_info type=\"").append(xmlText(e.getKey())).append("\">\n");
					for (Tip t : e.getValue()) {
						xml.append("<tip id=\"").append(t.id).append("\" state=\"").append(t.state)
								.append("\" reporter_id=\"").append(t.reporterShortNum)
								.append("\" reporter_name=\"").append(xmlText(t.reporterName))
								.append("\" report_time=\"").append(t.time).append("\" url=\"\" del=\"")
								.append(g.canEdit(r.account()) ? 1 : 0).append("\" title=\"").append(xmlText(t.title))
								.append("\"/>\n");
					}
					xml.append("</tip_info>\n");
				}
				xml.append("</tips>\n");
				String fileId = r.state().newFileId();
				r.state().putFile(fileId, xml.toString().getBytes(StandardCharsets.UTF_8));
				w.addInt(1, 1).addLong(2, g.id).addLong(3, System.currentTimeMillis())
						.addText(4, StandInServer.httpsBase() + "/file?id=" + fileId);
			}
		}
		byte[] data = w.toBytes();
		r.callback("open_tip_res", "(IS[B)V", r.seq, (short) data.length, data);
	}

	private static void tipProcess(Request r) {
		Tlv.Item tipItem = Tlv.find(r.items(), 1);
		Tlv.Item groupItem = Tlv.find(r.items(), 2);
		Tlv.Writer w = new Tlv.Writer();
		synchronized (r.state()) {
			Group g = groupItem == null || groupItem.value.length < 8 ? null : r.state().group(groupItem.asLong());
			Tip tip = null;
			if (g != null && g.member(r.account()) != null && tipItem != null && tipItem.value.length >= 8) {
				for (Tip t : new ArrayList<Tip>(tips(g))) {
					if (t.id == tipItem.asLong()) {
						tip = t;
					}
				}
			}
			if (tip == null) {
				w.addByte(1, 0);
			} else {
				String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tip type=\"" + xmlText(tip.type) + "\" id=\""
						+ tip.id + "\" state=\"" + tip.state + "\">\n<handle user=\"" + tip.reporterShortNum + "\" name=\""
						+ xmlText(tip.reporterName) + "\" time=\"" + tip.time + "\" comments=\"\" state=\"1\"/>\n</tip>\n";
				String fileId = r.state().newFileId();
				r.state().putFile(fileId, xml.getBytes(StandardCharsets.UTF_8));
				w.addByte(1, 1).addByte(2, tip.state).addText(6, StandInServer.httpsBase() + "/file?id=" + fileId)
						.addLong(7, tip.time);
			}
		}
		byte[] data = w.toBytes();
		r.callback("tip_process_info_res", "(IS[B)V", r.seq, (short) data.length, data);
	}

	private static void deleteTips(Request r) {
		Tlv.Item list = Tlv.find(r.items(), 1);
		int deleted = 0;
		if (list != null && list.value.length >= 2) {
			int count = (list.value[0] & 0xFF) | (list.value[1] & 0xFF) << 8;
			synchronized (r.state()) {
				for (int i = 0; i < count && 2 + i * 8 + 8 <= list.value.length; i++) {
					long id = Tlv.le64(list.value, 2 + i * 8);
					for (Group g : r.state().groupsOf(r.account())) {
						if (!g.canEdit(r.account())) {
							continue;
						}
						for (Iterator<Tip> it = tips(g).iterator(); it.hasNext();) {
							if (it.next().id == id) {
								it.remove();
								deleted++;
							}
						}
					}
				}
			}
		}
		byte[] data = new Tlv.Writer().addByte(1, deleted > 0 ? 1 : 0).toBytes();
		r.callback("delete_tip_res", "(IS[B)V", r.seq, (short) data.length, data);
	}

	private static String xmlText(String s) {
		return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** Whether this member muted the group. */
	public static boolean isMuted(Group.Member m) {
		return m != null && Boolean.TRUE.equals(MUTED.get(m));
	}

	/** 3035 for a group the sender is a member of: removes the member and answers; false for any other id. */
	static boolean leave(Request r) {
		Tlv.Item idItem = Tlv.find(r.items(), 1);
		synchronized (r.state()) {
			Group g = idItem == null || idItem.value.length < 8 ? null : r.state().group(idItem.asLong());
			if (g == null || g.member(r.account()) == null) {
				return false;
			}
			r.state().removeMember(g.id, r.account());
			g.touch(System.currentTimeMillis());
		}
		byte[] data = new Tlv.Writer().addInt(1, 1).toBytes();
		r.callback("service_subscribe_delete_res", "(IS[B)V", r.seq, (short) data.length, data);
		return true;
	}

	private static void setting(Request r) {
		Tlv.Item idItem = Tlv.find(r.items(), 1);
		Tlv.Item alias = Tlv.find(r.items(), 2);
		Tlv.Item mute = Tlv.find(r.items(), 3);
		int result = 0;
		synchronized (r.state()) {
			Group g = idItem == null ? null : r.state().group(idItem.asLong());
			Group.Member m = g == null ? null : g.member(r.account());
			if (m != null) {
				if (alias != null && !alias.asText().isEmpty()) {
					m.alias = alias.asText();
				}
				if (mute != null) {
					MUTED.put(m, mute.asByte() == 1);
				}
				g.touch(System.currentTimeMillis());
				result = 1;
			}
		}
		byte[] data = new Tlv.Writer().addInt(1, result).toBytes();
		r.callback("notice_group_setting_res", "(IS[B)V", r.seq, (short) data.length, data);
	}
}
