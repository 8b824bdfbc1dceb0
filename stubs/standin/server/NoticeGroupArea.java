/*
 * Messaging server stand-in, the group's own screens (details, members, alerts, tips,
 * reunification): 3029 NOTICE_GROUP_SETTING_REQ, a member's alias and mute setting in one group.
 * <p>
 * Request tags (MsgHandler.NOTICE_GROUP_SETTING_REQ): 1 group id (8), 2 alias (64, optional),
 * 3 mute (1: 1 muted, 0 not). Answer notice_group_setting_res: tag 1 result (4, 1 = done), as
 * DetailsActivity reads it at bytes 5-8. The mute state goes out as tag 28 of the group's
 * details (GroupMuteUtils reads it there).
 * <p>
 * 3089 NOTICE_GROUP_EXT_MEMBER_GET__REQ (tag 1 group id), the group's external contacts for its
 * SMS and e-mail (ExtMembersActivity): answer notice_group_ext_member_get_res with tag 1 result
 * (4, 1 = done), 2 group id (8), 3 the list's timestamp (8, from its content) and 4 the URL of
 * ext_members.xml, one u per contact (n name, c country code, p phone, e e-mail) as
 * ReadXmlFile.readExtMemberXmlFile reads it.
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
 * <p>
 * Tip messages (NOTICE_SEND_REQ type 18, routed here by MessageArea): a member's report makes a
 * submitted tip; a manager's comment (state code 8) puts it in process and a close (9) closes it,
 * each adding a step to its process file; a forward (10, 11) gives the tip to another group of
 * the manager's, which 3025 with the tip's id (routed here by GroupArea) lists.
 * <p>
 * Reunification of a school group from its stored students: 3051 REUNIFICATION_STATUS_REQ points
 * at the status file, 3053 PARENT_LINK_REQ names a guardian's students, and each operation
 * (type 31, tag 13, routed here by MessageArea) moves the student as the app reads it back.
 */
package standin.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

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
		/** The file id of the report the member uploaded with it; null for a tip recorded without one. */
		final String reportFileId;
		/** The steps taken on the tip, oldest first: the report, then each manager's comment or close. */
		public final List<Step> steps = Collections.synchronizedList(new ArrayList<Step>());

		Tip(long id, long groupId, Account reporter, String type, String title, int state) {
			this(id, groupId, reporter, type, title, state, null);
		}

		Tip(long id, long groupId, Account reporter, String type, String title, int state, String reportFileId) {
			this.reportFileId = reportFileId;
			this.id = id;
			this.groupId = groupId;
			this.reporterShortNum = reporter.shortNum;
			this.reporterName = reporter.displayName();
			this.type = type;
			this.title = title;
			this.state = state;
			this.time = (int) (System.currentTimeMillis() / 1000);
			steps.add(new Step(reporter.shortNum, reporterName, time, "", 1));
		}
	}

	/** One step on a tip: who, when, the comment, and the state it left the tip in. */
	public static final class Step {
		public final int user;
		public final String name;
		public final int time;
		public final String comments;
		public final int state;

		Step(int user, String name, int time, String comments, int state) {
			this.user = user;
			this.name = name;
			this.time = time;
			this.comments = comments;
			this.state = state;
		}
	}

	/** One student of a school group's roster in a reunification: state 1 missing, 2 pending, 3 ongoing, 4 released. */
	public static final class Student {
		public final int id;
		public final String name;
		public final String grade;
		public volatile int guardianId;
		public volatile String guardianName;
		public volatile int state;
		public volatile int releasedBy;
		/** The staff member who holds the student until the guardian comes (kidherd); 0 for none. */
		public volatile int kidherdId;
		/** The members who matched the guardian (checker, greeter) or wrote the other contact (editor); 0 for none. */
		public volatile int checkerId;
		public volatile int greeterId;
		public volatile int infoEditor;
		public volatile int missingOperatorId;
		/** The other contact's text, and the reason a missing student is away; "" for none. */
		public volatile String infoContent = "";
		public volatile String missingComment = "";
		/** The emergency contacts offered when a guardian is matched, each {name, phone, relationship}. */
		public final List<String[]> contacts = Collections.synchronizedList(new ArrayList<String[]>());

		Student(int id, String name, String grade, int guardianId, String guardianName, int state) {
			this.id = id;
			this.name = name;
			this.grade = grade;
			this.guardianId = guardianId;
			this.guardianName = guardianName;
			this.state = state;
		}
	}

	/** The students of each school group; the lists go with the group records they belong to. */
	private static final Map<Group, List<Student>> STUDENTS = Collections.synchronizedMap(new WeakHashMap<Group, List<Student>>());

	/** The time (seconds) of each group's latest student change: the status file's version. */
	private static final Map<Group, Integer> STATUS_TIME = Collections.synchronizedMap(new WeakHashMap<Group, Integer>());

	/** Never ahead of the clock: the app drops relayed commands sent before the status file's time. */
	private static void statusChanged(Group g) {
		STATUS_TIME.put(g, (int) (System.currentTimeMillis() / 1000));
	}

	/** Message type of a reunification command (StartReunificationActivity, ReunificationStudentDetailsActivity). */
	static final int TYPE_REUNIFICATION = 31;

	/** Puts a student on the group's roster with the guardian who may take them home. */
	public static Student addStudent(Group g, int id, String name, String grade, int guardianId, String guardianName,
			int state) {
		Student st = new Student(id, name, grade, guardianId, guardianName, state);
		students(g).add(st);
		statusChanged(g);
		return st;
	}

	/** The group's students, in roster order. */
	public static List<Student> students(Group g) {
		synchronized (STUDENTS) {
			List<Student> list = STUDENTS.get(g);
			if (list == null) {
				list = Collections.synchronizedList(new ArrayList<Student>());
				STUDENTS.put(g, list);
			}
			return list;
		}
	}

	/** The state each operation takes a student from, as ReunificationOperateActivity looks for it (0: none). */
	private static final int[] FROM_STATE = { 0, 1, 2, 2, 0, 3, 2, 1, 2, 3, 4 };

	/**
	 * A reunification command (type 31, tag 13), applied as ReunificationOperateActivity reads the
	 * relayed copy: byte 0 the operation; 7 and 8 then hold the student id (8), the comment's
	 * length (2) and the comment, the others two bytes, the student id (8) and, for 2 and 3, the
	 * guardian id (8) and name. 1 present (kidherd the sender), 2 and 3 a guardian matched by a
	 * checker or greeter, 5 released, 6 missing, 7 the missing reason, 8 the other contact, 9 back
	 * to pending, 10 release undone.
	 */
	static void reunificationSent(Notice n, Group g, Account sender, List<Tlv.Item> items) {
		Tlv.Item command = Tlv.find(items, 13);
		byte[] v = command == null ? new byte[0] : command.value;
		int op = v.length < 11 ? 0 : v[0];
		if (op < 1 || op >= FROM_STATE.length || FROM_STATE[op] == 0 || (op == 2 || op == 3) && v.length < 19) {
			return;
		}
		long studentId = Tlv.le64(v, op == 7 || op == 8 ? 1 : 3);
		String comment = op == 7 || op == 8
				? new String(v, 11, Math.min((v[9] & 0xFF) | (v[10] & 0xFF) << 8, v.length - 11), StandardCharsets.UTF_8).trim() : "";
		for (Student st : new ArrayList<Student>(students(g))) {
			if (st.id != studentId || st.state != FROM_STATE[op]) {
				continue;
			}
			if (op == 1) {
				st.state = 2;
				st.kidherdId = sender.shortNum;
			} else if (op == 2 || op == 3) {
				st.state = 3;
				st.guardianId = (int) Tlv.le64(v, 11);
				st.guardianName = new String(v, 19, v.length - 19, StandardCharsets.UTF_8).trim();
				if (op == 2) {
					st.checkerId = sender.shortNum;
				} else {
					st.greeterId = sender.shortNum;
				}
			} else if (op == 5) {
				st.state = 4;
				st.releasedBy = sender.shortNum;
			} else if (op == 6) {
				st.state = 1;
			} else if (op == 7) {
				st.missingComment = comment;
				st.missingOperatorId = sender.shortNum;
			} else if (op == 8) {
				st.state = 3;
				st.infoContent = comment;
				st.infoEditor = sender.shortNum;
				st.checkerId = sender.shortNum;
				st.guardianId = st.id;
			} else if (op == 9) {
				st.state = 2;
				st.infoContent = "";
			} else {
				st.state = 3;
			}
			statusChanged(g);
		}
	}

	/**
	 * Another member (the group's reunification manager on another device) starts a reunification:
	 * a type 31 message with state code 13 and the text, stored and relayed as the app's own.
	 */
	public static Notice startReunification(String fromAccount, long groupId, String text) {
		NativeLibrary lib = NativeLibrary.get();
		Account from = lib.state.account(fromAccount);
		Group g = lib.state.group(groupId);
		Group.Member m = g == null || from == null ? null : g.member(from);
		if (m == null) {
			throw new IllegalArgumentException(fromAccount + " is not in group " + groupId);
		}
		List<Tlv.Item> items = new ArrayList<Tlv.Item>();
		items.add(new Tlv.Item(1, Tlv.le64(groupId)));
		items.add(new Tlv.Item(2, new byte[] { TYPE_REUNIFICATION }));
		items.add(new Tlv.Item(3, text.getBytes(StandardCharsets.UTF_8)));
		items.add(new Tlv.Item(5, new byte[] { 13 }));
		items.add(new Tlv.Item(6, new byte[] { (byte) (m.role != 0 ? 1 : 0) }));
		items.add(new Tlv.Item(7, new byte[] { 0 }));
		items.add(new Tlv.Item(8, Tlv.le16(0)));
		items.add(new Tlv.Item(22, Tlv.fixed(from.displayName(), 64)));
		final Notice n = MessageArea.submit(lib, from, items);
		lib.post(() -> MessageArea.relay(lib, n));
		return n;
	}

	/**
	 * 3051 REUNIFICATION_STATUS_REQ (tag 1 group id): reunification_status_res tag 1 result (4, 1 =
	 * done), tag 2 the status file's time (4), its URL's length (2) and the URL. The file lists
	 * the group's students as ReadXmlFile.readReunificationStatueFile reads them (students, student name,
	 * grade, student_id, state, guardian_id, guardian_name, guardian_checker_id, guardian_greeter_id,
	 * kidherd_id, release_staff_id, info_editor, info_content, missing_operator_id, missing_comment,
	 * each empty while unset, and all_emergency_contactors, a JSON array of NAME, PHONE and
	 * RELATIONSHIP; the manager's screen groups the pending students by their kidherd).
	 */
	private static void reunificationStatus(Request r) {
		Tlv.Item idItem = Tlv.find(r.items(), 1);
		Tlv.Writer w = new Tlv.Writer();
		synchronized (r.state()) {
			Group g = idItem == null || idItem.value.length < 8 ? null : r.state().group(idItem.asLong());
			if (g == null || g.member(r.account()) == null) {
				w.addInt(1, 2);
			} else {
				StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<students group_id=\"")
						.append(g.id).append("\">\n");
				for (Student st : new ArrayList<Student>(students(g))) {
					org.json.JSONArray contacts = new org.json.JSONArray();
					for (String[] c : new ArrayList<String[]>(st.contacts)) {
						contacts.put(new org.json.JSONObject(Map.of("NAME", c[0], "PHONE", c[1], "RELATIONSHIP", c[2])));
					}
					xml.append("<student name=\"").append(xmlText(st.name)).append("\" grade=\"").append(xmlText(st.grade))
							.append("\" student_id=\"").append(st.id).append("\" state=\"").append(st.state)
							.append("\" guardian_id=\"").append(st.guardianId).append("\" guardian_name=\"")
							.append(xmlText(st.guardianName)).append("\" guardian_checker_id=\"").append(id(st.checkerId))
							.append("\" guardian_greeter_id=\"").append(id(st.greeterId)).append("\" kidherd_id=\"")
							.append(id(st.kidherdId)).append("\" release_staff_id=\"").append(id(st.releasedBy))
							.append("\" info_editor=\"").append(id(st.infoEditor)).append("\" info_content=\"")
							.append(xmlText(st.infoContent)).append("\" missing_operator_id=\"").append(id(st.missingOperatorId))
							.append("\" missing_comment=\"").append(xmlText(st.missingComment))
							.append("\" all_emergency_contactors=\"").append(xmlText(contacts.toString())).append("\"/>\n");
				}
				xml.append("</students>\n");
				String fileId = r.state().newFileId();
				r.state().putFile(fileId, xml.toString().getBytes(StandardCharsets.UTF_8));
				byte[] url = (StandInServer.httpsBase() + "/file?id=" + fileId).getBytes(StandardCharsets.UTF_8);
				byte[] status = new byte[6 + url.length];
				System.arraycopy(Tlv.le32(STATUS_TIME.getOrDefault(g, 0)), 0, status, 0, 4);
				System.arraycopy(Tlv.le16(url.length), 0, status, 4, 2);
				System.arraycopy(url, 0, status, 6, url.length);
				w.addInt(1, 1).add(2, status);
			}
		}
		byte[] data = w.toBytes();
		r.callback("reunification_status_res", "(IS[B)V", r.seq, (short) data.length, data);
	}

	/**
	 * 3053 PARENT_LINK_REQ (tag 1 the scanned guardian id (4), tag 2 group id (8)): parent_link_res
	 * with one tag 1 (student id, 4) per student of the group that guardian may take, and tag 2
	 * the guardian's name; no items when the guardian has none there.
	 */
	private static void parentLink(Request r) {
		Tlv.Item guardianItem = Tlv.find(r.items(), 1);
		Tlv.Item groupItem = Tlv.find(r.items(), 2);
		Tlv.Writer w = new Tlv.Writer();
		synchronized (r.state()) {
			Group g = groupItem == null || groupItem.value.length < 8 ? null : r.state().group(groupItem.asLong());
			if (g != null && g.member(r.account()) != null && guardianItem != null && guardianItem.value.length >= 4) {
				int guardian = guardianItem.asInt();
				String name = null;
				for (Student st : new ArrayList<Student>(students(g))) {
					if (st.guardianId == guardian) {
						w.addInt(1, st.id);
						name = st.guardianName;
					}
				}
				if (name != null) {
					w.addText(2, name);
				}
			}
		}
		byte[] data = w.toBytes();
		r.callback("parent_link_res", "(IS[B)V", r.seq, (short) data.length, data);
	}

	/** Message type of a tip report (TipTypeActivity.sendTips). */
	static final int TYPE_TIP = 18;
	/** State codes of a manager's comment on a tip and of closing it. */
	static final int TIP_PROCESS = 8;
	static final int TIP_CLOSE = 9;
	/** State codes of a manager's forward of a tip: 10 to the tip's own group, 11 to the group it goes to. */
	static final int TIP_FORWARD = 10;
	static final int TIP_FORWARD_IN = 11;

	/**
	 * A tip report (NOTICE_SEND_REQ type 18) a member sent: tag 3 the JSON with its Title, tag 19
	 * the tip type (8-byte id, then the 64-byte name), tag 4 the report file's name; the report
	 * itself is uploaded to the message's file URL. Recorded as a submitted tip (state 1) whose id
	 * is the message id, the tip id the app takes from notice_send_res.
	 */
	static void tipSent(Notice n, Group g, Account reporter, List<Tlv.Item> items) {
		if (n.stateCode == TIP_PROCESS || n.stateCode == TIP_CLOSE) {
			tipHandled(n, g, reporter, Tlv.find(items, 20));
			return;
		}
		if (n.stateCode == TIP_FORWARD || n.stateCode == TIP_FORWARD_IN) {
			tipForwarded(reporter, Tlv.find(items, 21));
			return;
		}
		Tlv.Item typeItem = Tlv.find(items, 19);
		String type = typeItem == null || typeItem.value.length < 8 ? ""
				: new Tlv.Item(19, java.util.Arrays.copyOfRange(typeItem.value, 8, typeItem.value.length)).asText();
		String title = "";
		try {
			title = new org.json.JSONObject(n.content()).optString("Title", "");
		} catch (org.json.JSONException e) {
			title = "";
		}
		String fileId = n.fileUrl == null ? null : n.fileUrl.substring(n.fileUrl.indexOf("id=") + 3);
		tips(g).add(new Tip(n.id, g.id, reporter, type, title, 1, fileId));
	}

	/**
	 * A manager's comment (state code 8, the tip then in process) or close (9) on a tip of the
	 * group: tag 20 holds the tip id (8), its type name (64), reporter name (32), report time (4),
	 * the comment's length (2) and the comment, as TipTypeActivity.sendSubmitTips and sendCloseTips
	 * write it. Members who may not edit the group change nothing.
	 */
	private static void tipHandled(Notice n, Group g, Account manager, Tlv.Item info) {
		if (info == null || info.value.length < 110 || !g.canEdit(manager)) {
			return;
		}
		long id = Tlv.le64(info.value, 0);
		int len = (info.value[108] & 0xFF) | (info.value[109] & 0xFF) << 8;
		String comments = new String(info.value, 110, Math.min(len, info.value.length - 110), StandardCharsets.UTF_8);
		int state = n.stateCode == TIP_CLOSE ? 3 : 2;
		for (Tip t : new ArrayList<Tip>(tips(g))) {
			if (t.id == id && t.state != 3) {
				t.state = state;
				t.steps.add(new Step(manager.shortNum, manager.displayName(), n.time, comments, state));
			}
		}
	}

	/**
	 * A manager's forward of a tip (state code 10 or 11): tag 21 holds the tip id (8), its type name
	 * (64), reporter name (32), report time (4), the tip's group (8) at 108 and the group it goes to
	 * (8) at 116, then the comment's length (2), the comment and a group name (64), as
	 * TipTypeActivity.forward writes it. The tip itself joins the tips of the group it goes to, once.
	 * A forwarder who may not edit the tip's group, or is not in the other, changes nothing.
	 */
	private static void tipForwarded(Account manager, Tlv.Item info) {
		ServerState st = NativeLibrary.get().state;
		if (info == null || info.value.length < 124) {
			return;
		}
		long id = Tlv.le64(info.value, 0);
		Group from = st.group(Tlv.le64(info.value, 108));
		Group to = st.group(Tlv.le64(info.value, 116));
		if (from == null || to == null || from == to || !from.canEdit(manager) || to.member(manager) == null) {
			return;
		}
		for (Tip t : new ArrayList<Tip>(tips(from))) {
			if (t.id == id && !tips(to).contains(t)) {
				tips(to).add(t);
			}
		}
	}

	/**
	 * 3025 with a tip id (GroupArea.list): notice_group_list_res with tag 1 result (1 byte, 1 = the
	 * tip is in a group the member may edit) and tag 3 the groups it can be forwarded to, the
	 * member's other groups, 72 bytes each: id (8) and name (64), as TipTypeActivity reads them.
	 */
	static void forwardList(Request r, long tipId) {
		Tlv.Writer w = new Tlv.Writer();
		synchronized (r.state()) {
			List<Group> mine = r.state().groupsOf(r.account());
			Group from = null;
			for (Group g : mine) {
				for (Tip t : new ArrayList<Tip>(tips(g))) {
					if (t.id == tipId && g.canEdit(r.account())) {
						from = g;
					}
				}
			}
			w.addByte(1, from == null ? 0 : 1);
			List<Group> to = new ArrayList<Group>();
			if (from != null) {
				to.addAll(mine);
				to.remove(from);
			}
			if (!to.isEmpty()) {
				byte[] list = new byte[72 * to.size()];
				for (int i = 0; i < to.size(); i++) {
					System.arraycopy(Tlv.le64(to.get(i).id), 0, list, 72 * i, 8);
					System.arraycopy(Tlv.fixed(to.get(i).name, 64), 0, list, 72 * i + 8, 64);
				}
				w.add(3, list);
			}
		}
		byte[] data = w.toBytes();
		r.callback("notice_group_list_res", "(IS[B)V", r.seq, (short) data.length, data);
	}

	/** The report a tip's member uploaded, or null while none is. */
	public static byte[] report(Tip t) {
		return t.reportFileId == null ? null : NativeLibrary.get().state.file(t.reportFileId);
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
		lib.handle(3051, NoticeGroupArea::reunificationStatus);
		lib.handle(3053, NoticeGroupArea::parentLink);
		lib.handle(3089, NoticeGroupArea::extMembers);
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

	private static void extMembers(Request r) {
		Tlv.Item idItem = Tlv.find(r.items(), 1);
		Tlv.Writer w = new Tlv.Writer();
		synchronized (r.state()) {
			Group g = idItem == null || idItem.value.length < 8 ? null : r.state().group(idItem.asLong());
			if (g == null || g.member(r.account()) == null) {
				w.addInt(1, 2);
			} else {
				StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<members group_id=\"")
						.append(g.id).append("\">\n");
				for (String[] c : g.externalContacts) {
					xml.append("<u n=\"").append(xmlText(c[0])).append("\" c=\"").append(xmlText(c[1])).append("\" p=\"")
							.append(xmlText(c[2])).append("\" e=\"").append(xmlText(c[3])).append("\"/>\n");
				}
				byte[] content = xml.append("</members>\n").toString().getBytes(StandardCharsets.UTF_8);
				String fileId = r.state().newFileId();
				r.state().putFile(fileId, content);
				w.addInt(1, 1).addLong(2, g.id).addLong(3, java.util.Arrays.hashCode(content) & 0x7FFFFFFF)
						.addText(4, StandInServer.httpsBase() + "/file?id=" + fileId);
			}
		}
		byte[] data = w.toBytes();
		r.callback("notice_group_ext_member_get_res", "(IS[B)V", r.seq, (short) data.length, data);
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
				StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tip type=\"")
						.append(xmlText(tip.type)).append("\" id=\"").append(tip.id).append("\" state=\"").append(tip.state)
						.append("\">\n");
				for (Step st : new ArrayList<Step>(tip.steps)) {
					xml.append("<handle user=\"").append(st.user).append("\" name=\"").append(xmlText(st.name))
							.append("\" time=\"").append(st.time).append("\" comments=\"").append(xmlText(st.comments))
							.append("\" state=\"").append(st.state).append("\"/>\n");
				}
				xml.append("</tip>\n");
				String fileId = r.state().newFileId();
				r.state().putFile(fileId, xml.toString().getBytes(StandardCharsets.UTF_8));
				w.addByte(1, 1).addByte(2, tip.state).addText(6, StandInServer.httpsBase() + "/file?id=" + fileId)
						.addLong(7, tip.steps.get(tip.steps.size() - 1).time);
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

	/** A member's id as the status file gives it: empty for none. */
	private static String id(int shortNum) {
		return shortNum == 0 ? "" : "" + shortNum;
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
					g.membersChanged(System.currentTimeMillis()); // the member file names members by their alias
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
