/*
 * Messaging server stand-in, organisation area: the organisation's alert groups
 * (alert_group_list_req, alert_group_create_req, alert_group_modify_req, alert_group_delete_req),
 * the emergency plan and list file (new_meg_info_get_req, checklists, evacuation maps, rosters),
 * reported alerts (enhanced_alert_req, alert_release_req, alert_info), the member's profile
 * (profile_ext_req), the internal directory (user_dir_get_req) and internal notice groups
 * (internal_notice_group_list_req, internal_notice_group_create_req, internal_notice_group_delete_req,
 * notice_submit_req).
 * Also special notice groups (special_notice_group_list_req, special_text_notice_send_req,
 * special_notice_group_create_req, special_notice_group_modify_req,
 * special_notice_group_delete_req), notices with a file in
 * internal notice groups (mm_notice_send_req, mm_notice_send_out_info) and the organisation's
 * system notices (sys_info).
 * An organisation member is an account with an organisation ({@link Account#orgNumber}); every
 * list here names a member by its own number in it ({@link Account#orgShortNum}), the number
 * auth_res gives the app and the directory gives each member. Each group's member list is kept
 * as an XML file on the file server, as ReadXML.readLocalAlertGroupXml reads it (admin and
 * general users with shortnum, firstname, lastname, editauth); a change makes a new version
 * (time) and URL.
 */
package standin.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class OrganisationArea {

	/** One alert group of the organisation. */
	public static final class AlertGroup {
		public final int id;
		public final String name;
		public final long creator;
		public volatile long time;
		public final List<Long> members = new ArrayList<Long>();
		volatile String url = "";

		AlertGroup(int id, String name, long creator) {
			this.id = id;
			this.name = name;
			this.creator = creator;
		}
	}

	/** One entry of alert_group_list_res: id, name, creator, time, member-list URL. */
	static final int ENTRY_SIZE = 4 + 64 + 8 + 8 + 128;

	private static OrganisationArea current;

	private final NativeLibrary lib;
	/** One disaster of the organisation's plan with its actions; each action has its check items and evacuation routes. */
	public static final class PlanDisaster {
		public final String type;
		public final Map<String, List<CheckStep>> actions = new LinkedHashMap<String, List<CheckStep>>();
		public final Map<String, List<String>> routes = new LinkedHashMap<String, List<String>>();

		PlanDisaster(String type) {
			this.type = type;
		}
	}

	/** One check item: its question, its type (checkbox, textbox, dropdown, ...) and its options. */
	public static final class CheckStep {
		public final String name;
		public final String type;
		public final List<String> options = new ArrayList<String>();

		public CheckStep(String name, String type, String... options) {
			this.name = name;
			this.type = type;
			this.options.addAll(java.util.Arrays.asList(options));
		}
	}

	/** One checklist the app posted to the checklist URL: the query and the "checklist" form value. */
	public static final class SubmittedChecklist {
		public final Map<String, String> query;
		public final String checklist;

		SubmittedChecklist(Map<String, String> query, String checklist) {
			this.query = query;
			this.checklist = checklist;
		}
	}

	/** One emergency reported by a member (enhanced_alert_req), until it is released. */
	public static final class ReportedAlert {
		public final int id;
		public final String type;
		public final String reporter;
		public final String action;
		public final String info;
		/** 1 my scope, 2 my units, 3 selected units, 4 an alert group. */
		public final int scopeType;
		public volatile boolean released;
		public volatile String releaseReason = "";

		ReportedAlert(int id, String type, String reporter, String action, String info, int scopeType) {
			this.id = id;
			this.type = type;
			this.reporter = reporter;
			this.action = action;
			this.info = info;
			this.scopeType = scopeType;
		}
	}

	/** The organisation's evacuation maps: picture file name to picture, in the order added. */
	private final Map<String, byte[]> mapPictures = new LinkedHashMap<String, byte[]>();
	private final Map<String, String> mapNames = new LinkedHashMap<String, String>();
	private String mapUnitName = "";
	private long mapsVersion;

	/** The path evacuation map pictures are served under on the HTTPS stand-in. */
	static final String MAPS_PATH = "/organisation/maps/";

	/** One internal notice group of the organisation: its members (account short numbers) and its notices. */
	public static final class NoticeGroup {
		public final int id;
		public final String name;
		public final long creator;
		public final List<Long> members = new ArrayList<Long>();
		public final List<String> notices = new java.util.concurrent.CopyOnWriteArrayList<String>();

		NoticeGroup(int id, String name, long creator) {
			this.id = id;
			this.name = name;
			this.creator = creator;
		}
	}

	private final Map<Integer, NoticeGroup> noticeGroups = new LinkedHashMap<Integer, NoticeGroup>();
	private int nextNoticeGroupId = 701;

	private final Map<Integer, ReportedAlert> alerts = new LinkedHashMap<Integer, ReportedAlert>();
	private int nextAlertId = 501;

	/** The role a checklist is given to when no role of its own is named. */
	public static final String ALL_ROLES = "All Other Roles";

	private final Map<String, PlanDisaster> disasters = new LinkedHashMap<String, PlanDisaster>();
	private final List<SubmittedChecklist> submitted = new ArrayList<SubmittedChecklist>();
	private long planVersion;
	private final Map<Integer, AlertGroup> alertGroups = new LinkedHashMap<Integer, AlertGroup>();
	private int nextAlertGroupId = 301;
	private long version = 1;
	/** The organisation's roster units (schools): id to its name and roster file; the list file's roster section. */
	private final Map<String, String[]> rosterUnits = new LinkedHashMap<String, String[]>();

	private OrganisationArea(NativeLibrary lib) {
		this.lib = lib;
	}

	static void register(NativeLibrary lib) {
		OrganisationArea area = new OrganisationArea(lib);
		current = area;
		lib.handleNative("alert_group_list_req", area::alertGroupList);
		lib.handleNative("alert_group_create_req", area::alertGroupCreate);
		lib.handleNative("alert_group_modify_req", area::alertGroupModify);
		lib.handleNative("alert_group_delete_req", area::alertGroupDelete);
		lib.handleNative("new_meg_info_get_req", area::emergencyInfo);
		lib.handleNative("enhanced_alert_req", area::reportAlert);
		lib.handleNative("alert_release_req", area::releaseAlert);
		lib.handleNative("profile_ext_req", area::profile);
		lib.handleNative("user_dir_get_req", area::directory);
		lib.handleNative("internal_notice_group_list_req", area::noticeGroupList);
		lib.handleNative("internal_notice_group_create_req", area::noticeGroupCreate);
		lib.handleNative("internal_notice_group_delete_req", area::noticeGroupDelete);
		lib.handleNative("notice_submit_req", area::noticeSubmit);
		lib.handleNative("special_notice_group_list_req", area::specialGroupList);
		lib.handleNative("special_text_notice_send_req", area::specialTextNotice);
		lib.handleNative("special_notice_group_create_req", area::specialGroupCreate);
		lib.handleNative("special_notice_group_delete_req", area::specialGroupDelete);
		lib.handleNative("special_notice_group_modify_req", area::specialGroupModify);
		lib.handleNative("mm_notice_send_req", area::mediaNoticeSend);
		lib.handleNative("mm_notice_send_out_info", area::mediaNoticeSendOut);
		registerI16c(lib, area);
	}

	/** This area of the running stand-in. */
	public static OrganisationArea get() {
		NativeLibrary.get();
		return current;
	}

	/** Drops the area's state with the rest of the server state (NativeLibrary.reset). */
	static void clear() {
		OrganisationArea a = current;
		if (a != null) {
			synchronized (a) {
				a.alertGroups.clear();
				a.nextAlertGroupId = 301;
				a.version = 1;
				a.disasters.clear();
				a.submitted.clear();
				a.attendance.clear();
				a.planVersion = 0;
				a.rosterUnits.clear();
				a.alerts.clear();
				a.nextAlertId = 501;
				a.noticeGroups.clear();
				a.nextNoticeGroupId = 701;
				a.specialGroups.clear();
				a.nextSpecialGroupId = 801;
				a.mediaNotices.clear();
				a.nextMediaNoticeId = 901;
				a.specialMediaNotices.clear();
				a.specialMediaTargets.clear();
				a.mapPictures.clear();
				a.mapNames.clear();
				a.mapUnitName = "";
				a.mapsVersion = 0;
				a.roleDisasters.clear();
				a.externalContacts.clear();
				a.contactsVersion = 0;
			}
		}
	}

	// ---------------------------------------------------------------- seeding and checking

	/** Creates an alert group of the account's organisation with these members (their numbers, Account#orgShortNum). */
	public synchronized AlertGroup createAlertGroup(Account creator, String name, List<Long> members) {
		AlertGroup g = new AlertGroup(nextAlertGroupId++, name, creator.orgShortNum());
		alertGroups.put(g.id, g);
		setMembers(g, members);
		return g;
	}

	public synchronized AlertGroup alertGroup(int id) {
		return alertGroups.get(id);
	}

	/** The alert groups, in creation order. */
	public synchronized List<AlertGroup> alertGroups() {
		return new ArrayList<AlertGroup>(alertGroups.values());
	}

	private void setMembers(AlertGroup g, List<Long> members) {
		g.members.clear();
		for (Long m : members) {
			if (!g.members.contains(m)) {
				g.members.add(m);
			}
		}
		g.time = version++;
		String fileId = "alertgroup-" + g.id + "-" + g.time;
		lib.state.putFile(fileId, memberXml(g));
		g.url = StandInServer.httpsBase() + "/file?id=" + fileId;
	}

	/** Each member with its account's names (none for a number no account has). */
	private byte[] memberXml(AlertGroup g) {
		StringBuilder admin = new StringBuilder();
		StringBuilder general = new StringBuilder();
		for (Long m : g.members) {
			Account a = lib.state.accountByShortNum(m.intValue());
			StringBuilder sb = m == g.creator ? admin : general;
			sb.append("<user shortnum=\"").append(m).append("\" firstname=\"")
					.append(xml(a == null ? "" : a.firstName.isEmpty() ? a.displayName() : a.firstName))
					.append("\" lastname=\"").append(xml(a == null ? "" : a.lastName))
					.append("\" editauth=\"").append(m == g.creator ? 1 : 0).append("\"/>\n");
		}
		String text = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<alertgroup id=\"" + g.id + "\">\n<admin>\n"
				+ admin + "</admin>\n<general>\n" + general + "</general>\n</alertgroup>\n";
		return text.getBytes(StandardCharsets.UTF_8);
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---------------------------------------------------------------- requests

	/** The member numbers of a request: 8 bytes each, little-endian. */
	private static List<Long> members(byte[] b) {
		List<Long> list = new ArrayList<Long>();
		for (int i = 0; b != null && i + 8 <= b.length; i += 8) {
			long v = 0;
			for (int k = 7; k >= 0; k--) {
				v = (v << 8) | (b[i + k] & 0xFF);
			}
			list.add(v);
		}
		return list;
	}

	/** alert_group_list_req(option, seqNo): every group of the caller's organisation it is a member of. */
	private void alertGroupList(Request r) {
		List<AlertGroup> list = new ArrayList<AlertGroup>();
		long me = r.account().orgShortNum();
		synchronized (this) {
			for (AlertGroup g : alertGroups.values()) {
				if (me > 0 && g.members.contains(me)) {
					list.add(g);
				}
			}
		}
		byte[] data = new byte[ENTRY_SIZE * list.size()];
		int pos = 0;
		for (AlertGroup g : list) {
			System.arraycopy(Tlv.le32(g.id), 0, data, pos, 4);
			System.arraycopy(Tlv.fixed(g.name, 64), 0, data, pos + 4, 64);
			System.arraycopy(Tlv.le64(g.creator), 0, data, pos + 68, 8);
			System.arraycopy(Tlv.le64(g.time), 0, data, pos + 76, 8);
			System.arraycopy(Tlv.fixed(g.url, 128), 0, data, pos + 84, 128);
			pos += ENTRY_SIZE;
		}
		r.callback("alert_group_list_res", "(II[BI[B)V", r.seq, list.size(), data, 0, new byte[0]);
	}

	/**
	 * alert_group_create_req(groupName, gType, member, memSize, msgId), as CreateAlertGroupActivity
	 * calls it: the 64-byte name, the member count, the 8-byte member numbers. Result 1 with the new
	 * id; 3 when the organisation has a group of that name; 0 for a caller with no organisation.
	 */
	private void alertGroupCreate(Request r) {
		String name = Tlv.text((byte[]) r.args[0]);
		Account a = r.account();
		byte result;
		AlertGroup g = null;
		synchronized (this) {
			if (a.orgNumber <= 0 || name.isEmpty()) {
				result = 0;
			} else if (hasName(name)) {
				result = 3;
			} else {
				List<Long> members = members(r.body);
				if (!members.contains(a.orgShortNum())) {
					members.add(a.orgShortNum());
				}
				g = createAlertGroup(a, name, members);
				result = 1;
			}
		}
		byte[] time = Tlv.le64(g == null ? 0 : g.time);
		byte[] url = Tlv.fixed(g == null ? "" : g.url, 128);
		r.callback("alert_group_create_res", "(IIB[B[BI[B)V", r.seq, g == null ? 0 : g.id, result, time, url, 0,
				new byte[0]);
	}

	private boolean hasName(String name) {
		for (AlertGroup g : alertGroups.values()) {
			if (g.name.equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * alert_group_modify_req(groupId, gType, groupName, memSize, member), as the app calls it: the
	 * group id, the member count, then the 8-byte member numbers in the third argument. Only the
	 * group's creator may change it.
	 */
	private void alertGroupModify(Request r) {
		int id = (Integer) r.args[0];
		byte[] numbers = (byte[]) r.args[2];
		Account a = r.account();
		byte result;
		AlertGroup g;
		synchronized (this) {
			g = alertGroups.get(id);
			if (g == null || g.creator != a.orgShortNum()) {
				result = 0;
			} else {
				List<Long> members = members(numbers);
				if (!members.contains(g.creator)) {
					members.add(g.creator);
				}
				setMembers(g, members);
				result = 1;
			}
		}
		r.callback("alert_group_modify_res", "(IB[B[BI[B)V", r.seq, result, new byte[0],
				Tlv.le64(g == null ? 0 : g.time), 0, new byte[0]);
	}

	/** alert_group_delete_req(groupId, option, seqNo): the creator deletes the group. */
	private void alertGroupDelete(Request r) {
		int id = (Integer) r.args[0];
		byte result;
		synchronized (this) {
			AlertGroup g = alertGroups.get(id);
			if (g == null || g.creator != r.account().orgShortNum()) {
				result = 0;
			} else {
				alertGroups.remove(id);
				result = 1;
			}
		}
		r.callback("alert_group_delete_res", "(IBI[B)V", r.seq, result, 0, new byte[0]);
	}

	// ---------------------------------------------------------------- emergency plan (checklists)

	/** Adds a check item to an action of a disaster of the plan (both made when new); a new plan version. */
	public synchronized void addCheckStep(String disasterType, String action, CheckStep step) {
		PlanDisaster d = disasters.get(disasterType);
		if (d == null) {
			d = new PlanDisaster(disasterType);
			disasters.put(disasterType, d);
		}
		List<CheckStep> steps = d.actions.get(action);
		if (steps == null) {
			steps = new ArrayList<CheckStep>();
			d.actions.put(action, steps);
		}
		steps.add(step);
		planVersion++;
	}

	/** Adds an evacuation route to an action of a disaster of the plan (its check items listed apart); a new plan version. */
	public synchronized void addEvacuationRoute(String disasterType, String action, String route) {
		disasters.get(disasterType).routes.computeIfAbsent(action, k -> new ArrayList<String>()).add(route);
		planVersion++;
	}

	/**
	 * Adds an evacuation map (a picture, served as {@code fileName}) to the organisation's unit,
	 * named {@code unitName}; the maps get a new version.
	 */
	public synchronized void addEvacuationMap(String unitName, String mapName, String fileName, byte[] picture) {
		mapUnitName = unitName;
		mapPictures.put(fileName, picture);
		mapNames.put(fileName, mapName);
		mapsVersion++;
	}

	synchronized byte[] mapPicture(String fileName) {
		return mapPictures.get(fileName);
	}

	/**
	 * The unit's map file as ReadXML.readMapData and ReadMapImage read it: evacuation, the unit
	 * (id, name) and its maps (id = the map's name, url = its picture).
	 */
	private byte[] unitMapXml(long unitId) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<evacuation>\n<unit id=\"")
				.append(unitId).append("\" name=\"").append(xml(mapUnitName)).append("\">\n");
		for (Map.Entry<String, String> m : mapNames.entrySet()) {
			sb.append("<map id=\"").append(xml(m.getValue())).append("\" url=\"")
					.append(xml(StandInServer.httpsBase() + MAPS_PATH + m.getKey())).append("\"/>\n");
		}
		return sb.append("</unit>\n</evacuation>\n").toString().getBytes(StandardCharsets.UTF_8);
	}

	/** The path of the roster URL on the HTTPS stand-in (a roster file's "url"): attendance is posted there. */
	public static final String ROSTER_PATH = "/organisation/roster";

	/** The attendance posted so far (the "checkdata" JSON of each post), oldest first. */
	private final List<String> attendance = new ArrayList<String>();

	public synchronized List<String> postedAttendance() {
		return new ArrayList<String>(attendance);
	}

	/** Attendance posted by PostJsonData: form body "&checkdata=<json>"; answers {"result":1}, or 0 without data. */
	synchronized String postAttendance(Map<String, String> query, byte[] body) {
		String form = new String(body, StandardCharsets.UTF_8);
		int at = form.indexOf("checkdata=");
		String value = at < 0 ? "" : java.net.URLDecoder.decode(form.substring(at + "checkdata=".length()), StandardCharsets.UTF_8);
		if (value.isEmpty() || !"checkRoster".equals(query.get("method"))) {
			return "{\"result\":0}";
		}
		attendance.add(value);
		return "{\"result\":1}";
	}

	/** Adds a school to the organisation's roster; its roster file is served with the next list file. */
	public synchronized void addRosterUnit(String id, String name, String rosterXml) {
		rosterUnits.put(id, new String[] { name, rosterXml });
		planVersion++;
	}

	/** The checklists posted so far, oldest first. */
	public synchronized List<SubmittedChecklist> submittedChecklists() {
		return new ArrayList<SubmittedChecklist>(submitted);
	}

	/** The path of the checklist URL on the HTTPS stand-in. */
	static final String CHECKLIST_PATH = "/organisation/checklist";

	/** A checklist posted by HttpPost: form body "checklist=<json>"; answers {"result":1}. */
	synchronized String postChecklist(Map<String, String> query, byte[] body) {
		String form = new String(body, StandardCharsets.UTF_8);
		String value = form.startsWith("checklist=")
				? java.net.URLDecoder.decode(form.substring("checklist=".length()), StandardCharsets.UTF_8) : "";
		if (value.isEmpty()) {
			return "{\"result\":0}";
		}
		submitted.add(new SubmittedChecklist(query, value));
		return "{\"result\":1}";
	}

	/**
	 * The organisation's list file (emg_list.xml) as ReadXML.readLocalEmgListXml reads it: the
	 * checklist of every role ("All Other Roles") with its version and URL, the disasters with
	 * their actions that may be reported, and the roster units (schools) with their roster files.
	 */
	private byte[] emgListXml(String checklistUrl, long unitId, String unitMapUrl) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<district timestamp=\"")
				.append(planVersion).append("\">\n<checklist>\n<role id=\"").append(ALL_ROLES)
				.append("\" timestamp=\"").append(planVersion).append("\" url=\"").append(xml(checklistUrl))
				.append("\"/>\n</checklist>\n");
		sb.append(roleChecklistEntries(unitId)); // the roles with a checklist of their own
		sb.append(contactsEntry(unitId)); // the external emergency contacts
		for (PlanDisaster d : disasters.values()) {
			sb.append("<disaster type=\"").append(xml(d.type)).append("\">\n");
			for (String action : d.actions.keySet()) {
				sb.append("<action type=\"").append(xml(action)).append("\"/>\n");
			}
			sb.append("</disaster>\n");
		}
		if (!rosterUnits.isEmpty()) {
			sb.append("<roster>\n");
			for (Map.Entry<String, String[]> u : rosterUnits.entrySet()) {
				String fileId = "roster-" + u.getKey() + "-" + planVersion;
				lib.state.putFile(fileId, u.getValue()[1].getBytes(StandardCharsets.UTF_8));
				sb.append("<unit id=\"").append(xml(u.getKey())).append("\" name=\"").append(xml(u.getValue()[0]))
						.append("\" timestamp=\"").append(planVersion).append("\" url=\"")
						.append(xml(StandInServer.httpsBase() + "/file?id=" + fileId)).append("\"/>\n");
			}
			sb.append("</roster>\n");
		}
		if (!mapPictures.isEmpty()) {
			sb.append("<maps>\n<unit id=\"").append(unitId).append("\" name=\"").append(xml(mapUnitName))
					.append("\" timestamp=\"").append(mapsVersion).append("\" url=\"").append(xml(unitMapUrl))
					.append("\"/>\n</maps>\n");
		}
		return sb.append("</district>\n").toString().getBytes(StandardCharsets.UTF_8);
	}

	// ---------------------------------------------------------------- NIMS role checklists

	/**
	 * The checklists of single roles of a NIMS group (role id as the list file names it, one of the
	 * app's nims_staff_array, e.g. "Incident Commander"): role to its disasters, in the order added.
	 */
	private final Map<String, Map<String, PlanDisaster>> roleDisasters = new LinkedHashMap<String, Map<String, PlanDisaster>>();

	/** The path the role checklists are posted to (the "url" of their disasters). */
	public static final String NIMS_CHECKLIST_PATH = "/organisation/nims-checklist";

	/** Adds a check item to an action of a disaster of one role's checklist (made when new); a new plan version. */
	public synchronized void addRoleCheckStep(String role, String disasterType, String action, CheckStep step) {
		Map<String, PlanDisaster> plan = roleDisasters.get(role);
		if (plan == null) {
			plan = new LinkedHashMap<String, PlanDisaster>();
			roleDisasters.put(role, plan);
		}
		PlanDisaster d = plan.get(disasterType);
		if (d == null) {
			d = new PlanDisaster(disasterType);
			plan.put(disasterType, d);
		}
		List<CheckStep> steps = d.actions.get(action);
		if (steps == null) {
			steps = new ArrayList<CheckStep>();
			d.actions.put(action, steps);
		}
		steps.add(step);
		planVersion++;
	}

	/**
	 * A role checklist posted by NMISChecklistDetailsActivity (form body "checklist=<json>"): kept
	 * with the other posted checklists. The answer gives the result both as "Result" (its HTTP
	 * reader) and as the word its HTTPS reader looks for.
	 */
	synchronized String postRoleChecklist(Map<String, String> query, byte[] body) {
		int before = submitted.size();
		postChecklist(query, body);
		return submitted.size() > before ? "{\"Result\":1,\"Message\":\"success\"}" : "{\"Result\":0,\"Message\":\"failure\"}";
	}

	/**
	 * The list file's checklist entries of the roles with a checklist of their own (none: empty);
	 * each role's file, in the layout NMISChecklistsActivity.readChecklistXmlData reads, is put on
	 * the file server under this plan version.
	 */
	private String roleChecklistEntries(long unitId) {
		if (roleDisasters.isEmpty()) {
			return "";
		}
		StringBuilder sb = new StringBuilder("<checklist>\n");
		int n = 1;
		for (Map.Entry<String, Map<String, PlanDisaster>> r : roleDisasters.entrySet()) {
			String fileId = "rolechecklist-" + unitId + "-" + n++ + "-" + planVersion;
			lib.state.putFile(fileId, checklistXml(r.getValue(), NIMS_CHECKLIST_PATH));
			sb.append("<role id=\"").append(xml(r.getKey())).append("\" timestamp=\"").append(planVersion)
					.append("\" url=\"").append(xml(StandInServer.httpsBase() + "/file?id=" + fileId)).append("\"/>\n");
		}
		return sb.append("</checklist>\n").toString();
	}

	/**
	 * A checklist file as ReadXML.readEmergencyXmlData_V3_0 reads it: disasters (with the URL the
	 * checklists are posted to), disaster, action, building "All Building", checkitem, option, and
	 * the action's evacuation routes as communication (id, name). The
	 * organisation's plan and each NIMS role's plan are written alike.
	 */
	private static byte[] checklistXml(Map<String, PlanDisaster> plan, String postPath) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<disasters url=\"")
				.append(xml(StandInServer.httpsBase() + postPath)).append("\">\n");
		int id = 1;
		for (PlanDisaster d : plan.values()) {
			sb.append("<disaster id=\"").append(id++).append("\" type=\"").append(xml(d.type)).append("\">\n");
			for (Map.Entry<String, List<CheckStep>> a : d.actions.entrySet()) {
				sb.append("<action type=\"").append(xml(a.getKey())).append("\">\n<building id=\"All Building\">\n");
				for (CheckStep c : a.getValue()) {
					sb.append("<checkitem name=\"").append(xml(c.name)).append("\" type=\"").append(xml(c.type)).append("\">\n");
					int o = 1;
					for (String option : c.options) {
						sb.append("<option id=\"").append(o++).append("\" name=\"").append(xml(option)).append("\"/>\n");
					}
					sb.append("</checkitem>\n");
				}
				sb.append("</building>\n");
				int c = 1;
				for (String route : d.routes.getOrDefault(a.getKey(), new ArrayList<String>())) {
					sb.append("<communication id=\"").append(c++).append("\" name=\"").append(xml(route)).append("\"/>\n");
				}
				sb.append("</action>\n");
			}
			sb.append("</disaster>\n");
		}
		return sb.append("</disasters>\n").toString().getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * new_meg_info_get_req: the organisation's list version and URL, the absence list (none here),
	 * result 1, the unit id, roster permission, map access and audio, in the 358-byte layout
	 * JNIMsgProxy.new_meg_info_get_res reads. A caller without an organisation gets result 0.
	 */
	private void emergencyInfo(Request r) {
		Account a = r.account();
		byte[] data = new byte[358];
		byte result = 0;
		if (a != null && a.orgNumber > 0) {
			String version;
			String listUrl;
			synchronized (this) {
				version = "" + planVersion;
				String checklistId = "checklist-" + a.orgNumber + "-" + planVersion;
				lib.state.putFile(checklistId, checklistXml(disasters, CHECKLIST_PATH));
				String mapId = "unitmap-" + a.orgNumber + "-" + mapsVersion;
				lib.state.putFile(mapId, unitMapXml(a.orgNumber));
				String listId = "emglist-" + a.orgNumber + "-" + planVersion + "-" + mapsVersion;
				lib.state.putFile(listId, emgListXml(StandInServer.httpsBase() + "/file?id=" + checklistId, a.orgNumber,
						StandInServer.httpsBase() + "/file?id=" + mapId));
				listUrl = StandInServer.httpsBase() + "/file?id=" + listId;
			}
			System.arraycopy(Tlv.fixed(version, 24), 0, data, 0, 24);
			System.arraycopy(Tlv.fixed(listUrl, 128), 0, data, 24, 128);
			result = 1;
			System.arraycopy(Tlv.fixed("" + a.orgNumber, 50), 0, data, 305, 50);
			data[355] = (byte) a.rosterPermission; // map access (356) 0: the member's own unit
		}
		data[304] = result;
		r.callback("new_meg_info_get_res", "(I[B)V", (int) result, data);
	}

	// ---------------------------------------------------------------- external emergency contacts

	/** One emergency contact outside the organisation (police, a utility ...), as the contact file gives it. */
	public static final class ExternalContact {
		public final String category;
		public final String firstName;
		public final String lastName;
		public String title = "";
		public String cellPhone = "";
		public String busPhone = "";
		public String busPhoneExt = "";
		public String homePhone = "";
		public String workPhone = "";
		public String countryCode = "";
		public String email = "";
		public String company = "";
		public String description = "";
		/** The roles (comma-separated) the contact is not shown to; "" for none (no attribute: an empty one hides it from a member without a role). */
		public String filterRole = "";

		public ExternalContact(String category, String firstName, String lastName) {
			this.category = category;
			this.firstName = firstName;
			this.lastName = lastName;
		}
	}

	private final List<ExternalContact> externalContacts = new ArrayList<ExternalContact>();
	private long contactsVersion;

	/** Adds an external contact of the organisation; the contact file gets a new version (and so the list file). */
	public synchronized void addExternalContact(ExternalContact contact) {
		externalContacts.add(contact);
		contactsVersion++;
		planVersion++;
	}

	/**
	 * The list file's contacts element: the contact file's version and URL, and the roles that see
	 * external contacts (every role here); the contact file, as ReadXML.readLocalEmergencyContactXml
	 * reads it, is put on the file server under this version. No contacts: no element.
	 */
	private String contactsEntry(long unitId) {
		if (externalContacts.isEmpty()) {
			return "";
		}
		StringBuilder file = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<contacts>\n");
		int id = 1;
		for (ExternalContact c : externalContacts) {
			file.append("<contactor id=\"").append(id++).append("\" category=\"").append(xml(c.category))
					.append("\" firstname=\"").append(xml(c.firstName)).append("\" lastname=\"").append(xml(c.lastName))
					.append("\" title=\"").append(xml(c.title)).append("\" cellphone=\"").append(xml(c.cellPhone))
					.append("\" busphone=\"").append(xml(c.busPhone)).append("\" busphoneext=\"").append(xml(c.busPhoneExt))
					.append("\" homephone=\"").append(xml(c.homePhone)).append("\" workphone=\"").append(xml(c.workPhone))
					.append("\" countrycode=\"").append(xml(c.countryCode)).append("\" email=\"").append(xml(c.email))
					.append("\" companyname=\"").append(xml(c.company)).append("\" descriptionbox=\"").append(xml(c.description))
					.append(c.filterRole.isEmpty() ? "" : "\" filter_role=\"" + xml(c.filterRole)).append("\"/>\n");
		}
		String fileId = "contacts-" + unitId + "-" + contactsVersion;
		lib.state.putFile(fileId, file.append("</contacts>\n").toString().getBytes(StandardCharsets.UTF_8));
		return "<contacts timestamp=\"" + contactsVersion + "\" url=\"" + xml(StandInServer.httpsBase() + "/file?id=" + fileId)
				+ "\">\n<role id=\"" + ALL_ROLES + "\"/>\n</contacts>\n";
	}

	// ---------------------------------------------------------------- the member's profile

	/** The size of the profile record before its crisis group names (30 bytes each). */
	static final int PROFILE_SIZE = 461;

	/**
	 * profile_ext_req: the caller's organisation profile from its account, in the fixed-width
	 * layout the app's profile handlers read: first name 0, last name 20, e-mail 40, category 90,
	 * country code 140, cell phone 150, work phone 165, extension 180, home phone 190, building
	 * 205, role 255, staff id 355, assistant 405, roster permission 455, alert release 456, crisis
	 * group count 457 (none here).
	 */
	private void profile(Request r) {
		Account a = r.account();
		byte[] data = new byte[PROFILE_SIZE];
		if (a != null) {
			put(data, 0, a.firstName, 20);
			put(data, 20, a.lastName, 20);
			put(data, 40, a.email, 50);
			put(data, 140, a.countryCode, 10);
			put(data, 150, a.phone, 15);
			put(data, 165, a.workPhone, 15);
			put(data, 180, a.workExtension, 10);
			put(data, 190, a.homePhone, 15);
			put(data, 205, a.building, 50);
			put(data, 255, a.orgRole, 100);
			put(data, 355, a.staffId, 50);
			put(data, 405, a.assistant, 50);
			data[455] = (byte) a.rosterPermission;
			data[456] = (byte) a.alertRelease;
		}
		r.callback("profile_ext_res", "(II[B)V", r.seq, data.length, data);
	}

	private static void put(byte[] data, int offset, String value, int width) {
		System.arraycopy(Tlv.fixed(value, width), 0, data, offset, width);
	}

	// ---------------------------------------------------------------- the internal directory

	/**
	 * The organisation's directory as ReadContactXmlByPull.readData reads it: ContactGroup with
	 * its groupName, one ContactDept (did, deptName) per building with its members, then the
	 * members without a building; each ContactMember with userAccount, firstName, lastName,
	 * shortNum, perId (also its shortNum: the chat group pickers add a member by it) and the
	 * fields the account has (email, cellPhone, buildingGroup, roleGroup, teacherId). The members
	 * are the accounts with an organisation.
	 */
	private byte[] directoryXml(long orgNumber) {
		Map<String, StringBuilder> departments = new LinkedHashMap<String, StringBuilder>();
		StringBuilder loose = new StringBuilder();
		for (Account a : lib.state.accounts()) {
			if (a.orgNumber <= 0) {
				continue;
			}
			StringBuilder sb = a.building.isEmpty() ? loose : departments.computeIfAbsent(a.building, k -> new StringBuilder());
			sb.append("<ContactMember>\n");
			element(sb, "userAccount", a.name, true);
			element(sb, "firstName", a.firstName.isEmpty() ? a.displayName() : a.firstName, true);
			element(sb, "lastName", a.lastName, true);
			element(sb, "shortNum", "" + a.shortNum, true);
			element(sb, "perId", "" + a.shortNum, true);
			element(sb, "email", a.email, false);
			element(sb, "cellPhone", a.phone, false);
			element(sb, "buildingGroup", a.building, false);
			element(sb, "roleGroup", a.orgRole, false);
			element(sb, "teacherId", a.staffId, false);
			sb.append("</ContactMember>\n");
		}
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ContactGroup>\n");
		element(sb, "groupName", "Organisation " + orgNumber, true);
		int did = 1;
		for (Map.Entry<String, StringBuilder> d : departments.entrySet()) {
			sb.append("<ContactDept>\n");
			element(sb, "did", "" + did++, true);
			element(sb, "deptName", d.getKey(), true);
			sb.append(d.getValue()).append("</ContactDept>\n");
		}
		return sb.append(loose).append("</ContactGroup>\n").toString().getBytes(StandardCharsets.UTF_8);
	}

	private static void element(StringBuilder sb, String name, String value, boolean always) {
		if (always || (value != null && !value.isEmpty())) {
			sb.append('<').append(name).append('>').append(xml(value == null ? "" : value)).append("</").append(name)
					.append(">\n");
		}
	}

	/**
	 * user_dir_get_req: the directory's version and URL as JNIMsgProxy.user_dir_get_res reads
	 * them: 2 bytes, the 4-byte version (taken from the file's content, so it changes with the
	 * directory), then the URL, unpadded (the app takes the rest of the bytes as the URL).
	 */
	private void directory(Request r) {
		Account a = r.account();
		if (a == null || a.orgNumber <= 0) {
			r.callback("user_dir_get_res", "(I[B)V", 0, new byte[0]);
			return;
		}
		byte[] content = directoryXml(a.orgNumber);
		int version = java.util.Arrays.hashCode(content) & 0x7FFFFFFF;
		String fileId = "directory-" + a.orgNumber + "-" + version;
		lib.state.putFile(fileId, content);
		byte[] url = (StandInServer.httpsBase() + "/file?id=" + fileId).getBytes(StandardCharsets.UTF_8);
		byte[] data = new byte[6 + url.length];
		System.arraycopy(Tlv.le32(version), 0, data, 2, 4);
		System.arraycopy(url, 0, data, 6, url.length);
		r.callback("user_dir_get_res", "(I[B)V", data.length, data);
	}

	// ---------------------------------------------------------------- internal notice groups

	/** Creates an internal notice group with its creator and these members (accounts). */
	public synchronized NoticeGroup createNoticeGroup(Account creator, String name, Account... members) {
		NoticeGroup g = new NoticeGroup(nextNoticeGroupId++, name, creator.shortNum);
		g.members.add((long) creator.shortNum);
		for (Account m : members) {
			if (!g.members.contains((long) m.shortNum)) {
				g.members.add((long) m.shortNum);
			}
		}
		noticeGroups.put(g.id, g);
		return g;
	}

	/** The notice groups, in creation order. */
	public synchronized List<NoticeGroup> noticeGroups() {
		return new ArrayList<NoticeGroup>(noticeGroups.values());
	}

	/**
	 * internal_notice_group_list_req: the groups the caller is a member of, 42 bytes each as
	 * BackGroundService reads them: the id (4), the name (30), the creator (8).
	 */
	private void noticeGroupList(Request r) {
		Account a = r.account();
		List<NoticeGroup> list = new ArrayList<NoticeGroup>();
		synchronized (this) {
			for (NoticeGroup g : noticeGroups.values()) {
				if (a != null && a.orgNumber > 0 && g.members.contains((long) a.shortNum)) {
					list.add(g);
				}
			}
		}
		byte[] data = new byte[42 * list.size()];
		for (int i = 0; i < list.size(); i++) {
			NoticeGroup g = list.get(i);
			System.arraycopy(Tlv.le32(g.id), 0, data, i * 42, 4);
			System.arraycopy(Tlv.fixed(g.name, 30), 0, data, i * 42 + 4, 30);
			System.arraycopy(Tlv.le64(g.creator), 0, data, i * 42 + 34, 8);
		}
		r.callback("internal_notice_group_list_res", "(II[B)V", r.seq, list.size(), data);
	}

	/**
	 * internal_notice_group_create_req(name[30], count, members), as CreateNoticeGroupActivity
	 * sends it: the members' 8-byte numbers. Result 1 with the new id; 0 for a caller without an
	 * organisation or a group without a name; 3 when a group of that name exists.
	 */
	private void noticeGroupCreate(Request r) {
		String name = Tlv.text((byte[]) r.args[0]);
		Account a = r.account();
		int id = 0;
		byte result;
		synchronized (this) {
			if (a == null || a.orgNumber <= 0 || name.isEmpty()) {
				result = 0;
			} else if (noticeGroupNamed(name) != null) {
				result = 3;
			} else {
				NoticeGroup g = createNoticeGroup(a, name);
				for (Long m : members(r.body)) {
					if (!g.members.contains(m)) {
						g.members.add(m);
					}
				}
				id = g.id;
				result = 1;
			}
		}
		r.callback("internal_notice_group_create_res", "(IIB)V", r.seq, id, result);
	}

	/** internal_notice_group_delete_req(groupId): the group's creator deletes it; result 1, else 0. */
	private void noticeGroupDelete(Request r) {
		int id = (Integer) r.args[0];
		byte result = 0;
		synchronized (this) {
			NoticeGroup g = noticeGroups.get(id);
			if (g != null && r.account() != null && g.creator == r.account().orgShortNum()) {
				noticeGroups.remove(id);
				result = 1;
			}
		}
		r.callback("internal_notice_group_delete_res", "(IB)V", r.seq, result);
	}

	private NoticeGroup noticeGroupNamed(String name) {
		for (NoticeGroup g : noticeGroups.values()) {
			if (g.name.equals(name)) {
				return g;
			}
		}
		return null;
	}

	/**
	 * notice_submit_req(len, buffer) as InternalNoticeSendActivity builds a text notice: the text's
	 * length (4) and text, the receiver type (4), the group name's length (4) and the group's
	 * name bytes, then 0 (4). The notice is kept with the group; result 1, or 0 when the caller is
	 * not a member of the named group.
	 */
	private void noticeSubmit(Request r) {
		byte[] b = r.body;
		Account a = r.account();
		byte result = 0;
		try {
			int textLen = Tlv.le32(b, 0);
			String text = new String(b, 4, textLen, StandardCharsets.UTF_8);
			int nameLen = Tlv.le32(b, 4 + textLen + 4);
			String name = Tlv.text(java.util.Arrays.copyOfRange(b, 4 + textLen + 8, 4 + textLen + 8 + nameLen));
			synchronized (this) {
				NoticeGroup g = noticeGroupNamed(name);
				if (g != null && a != null && g.members.contains((long) a.shortNum)) {
					g.notices.add(text);
					result = 1;
				}
			}
		} catch (RuntimeException e) {
			result = 0;
		}
		// the third value is the notice's time on the server (seconds), which the app takes as its time
		r.callback("notice_submit_res", "(IBI)V", r.seq, result, result == 1 ? (int) (System.currentTimeMillis() / 1000) : 0);
	}

	// ---------------------------------------------------------------- special notice groups (i16b)

	/** One special notice group: its managers and members (their numbers), its member file and its notices. */
	public static final class SpecialGroup {
		public final int id;
		public final String name;
		/** The manager's name the group shows (alias). */
		public final String alias;
		public final byte type;
		public final long creator;
		public final List<Long> managers = new ArrayList<Long>();
		public final List<Long> members = new ArrayList<Long>();
		public final List<SpecialNotice> notices = new java.util.concurrent.CopyOnWriteArrayList<SpecialNotice>();
		volatile int time;
		volatile String url = "";

		SpecialGroup(int id, String name, String alias, byte type, long creator) {
			this.id = id;
			this.name = name;
			this.alias = alias;
			this.type = type;
			this.creator = creator;
		}
	}

	/** One notice sent to a special group: its sender, its text and the receivers the sender named. */
	public static final class SpecialNotice {
		public final long sender;
		public final String text;
		public final List<Long> receivers;

		SpecialNotice(long sender, String text, List<Long> receivers) {
			this.sender = sender;
			this.text = text;
			this.receivers = receivers;
		}
	}

	private final Map<Integer, SpecialGroup> specialGroups = new LinkedHashMap<Integer, SpecialGroup>();
	private int nextSpecialGroupId = 801;

	/** One record of special_notice_group_list_res, as BackGroundService reads it. */
	static final int SPECIAL_RECORD_SIZE = 240;

	/**
	 * Creates a special notice group of the creator's organisation: the creator and the other
	 * managers manage it (may write to every member), the members write to the managers.
	 */
	public synchronized SpecialGroup createSpecialGroup(Account creator, String name, String alias,
			List<Account> managers, List<Account> members) {
		return createSpecialGroupOf(creator, name, alias, orgShortNums(managers), orgShortNums(members));
	}

	/** {@link #createSpecialGroup} with the managers and members given by their numbers. */
	private synchronized SpecialGroup createSpecialGroupOf(Account creator, String name, String alias,
			List<Long> managers, List<Long> members) {
		SpecialGroup g = new SpecialGroup(nextSpecialGroupId++, name, alias, (byte) 0, creator.orgShortNum());
		g.managers.add(creator.orgShortNum());
		for (Long m : managers) {
			if (!g.managers.contains(m)) {
				g.managers.add(m);
			}
		}
		addSpecialMembers(g, members);
		specialGroups.put(g.id, g);
		writeSpecialMembers(g);
		return g;
	}

	private static List<Long> orgShortNums(List<Account> accounts) {
		List<Long> numbers = new ArrayList<Long>();
		for (Account a : accounts) {
			numbers.add(a.orgShortNum());
		}
		return numbers;
	}

	/** Adds these numbers to the group's members, leaving out its managers and the members it has. */
	private static void addSpecialMembers(SpecialGroup g, List<Long> numbers) {
		for (Long m : numbers) {
			if (!g.managers.contains(m) && !g.members.contains(m)) {
				g.members.add(m);
			}
		}
	}

	public synchronized SpecialGroup specialGroup(int id) {
		return specialGroups.get(id);
	}

	/**
	 * The group's member file as ReadXML.readLocalNoticeXml reads it: the managers under admin
	 * (editauth 1), the members under general (editauth 0), each with its account's names; a new
	 * version (time) and URL each time.
	 */
	private void writeSpecialMembers(SpecialGroup g) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<group id=\"").append(g.id)
				.append("\">\n<admin>\n");
		for (Long m : g.managers) {
			specialUser(sb, m, 1);
		}
		sb.append("</admin>\n<general>\n");
		for (Long m : g.members) {
			specialUser(sb, m, 0);
		}
		sb.append("</general>\n</group>\n");
		g.time = (int) version++;
		String fileId = "specialgroup-" + g.id + "-" + g.time;
		lib.state.putFile(fileId, sb.toString().getBytes(StandardCharsets.UTF_8));
		g.url = StandInServer.httpsBase() + "/file?id=" + fileId;
	}

	private void specialUser(StringBuilder sb, long number, int editauth) {
		Account a = null;
		for (Account x : lib.state.accounts()) {
			if (x.orgShortNum() == number) {
				a = x;
				break;
			}
		}
		sb.append("<user shortnum=\"").append(number).append("\" firstname=\"")
				.append(xml(a == null ? "" : a.firstName.isEmpty() ? a.displayName() : a.firstName))
				.append("\" lastname=\"").append(xml(a == null ? "" : a.lastName)).append("\" editauth=\"")
				.append(editauth).append("\"/>\n");
	}

	/**
	 * Another manager changes the group's members from another device: the member file gets a
	 * new version and the signed-in member of the group is told (special_notice_group_change_info,
	 * the group id as its first value, then 229 bytes: the change type 0 (3: changed), 1, the name
	 * 2 (30), the alias 32 (64), 96, 97 (4), the member file's URL 101 (128)).
	 */
	public void changeSpecialGroup(SpecialGroup g, List<Account> members) {
		synchronized (this) {
			addSpecialMembers(g, orgShortNums(members));
			writeSpecialMembers(g);
		}
		lib.post(() -> {
			Session s = lib.session();
			if (s == null || !(g.managers.contains(s.account.orgShortNum()) || g.members.contains(s.account.orgShortNum()))) {
				return;
			}
			byte[] data = new byte[229];
			data[0] = 3;
			System.arraycopy(Tlv.fixed(g.name, 30), 0, data, 2, 30);
			System.arraycopy(Tlv.fixed(g.alias, 64), 0, data, 32, 64);
			System.arraycopy(Tlv.fixed(g.url, 128), 0, data, 101, 128);
			lib.callback("special_notice_group_change_info", "(I[B)V", g.id, data);
		});
	}

	/**
	 * special_notice_group_list_req: the special groups the caller manages or belongs to, 240
	 * bytes each: id 0, name 4 (30), type 34, alias 35 (64), creator 99 (8), the caller's role
	 * 107 (1 manager, 0 member), the member file's version 108 (4), its URL 112 (128).
	 */
	private void specialGroupList(Request r) {
		Account a = r.account();
		long me = a == null ? 0 : a.orgShortNum();
		List<SpecialGroup> list = new ArrayList<SpecialGroup>();
		synchronized (this) {
			for (SpecialGroup g : specialGroups.values()) {
				if (me > 0 && (g.managers.contains(me) || g.members.contains(me))) {
					list.add(g);
				}
			}
		}
		byte[] data = new byte[SPECIAL_RECORD_SIZE * list.size()];
		for (int i = 0; i < list.size(); i++) {
			SpecialGroup g = list.get(i);
			int p = i * SPECIAL_RECORD_SIZE;
			System.arraycopy(Tlv.le32(g.id), 0, data, p, 4);
			System.arraycopy(Tlv.fixed(g.name, 30), 0, data, p + 4, 30);
			data[p + 34] = g.type;
			System.arraycopy(Tlv.fixed(g.alias, 64), 0, data, p + 35, 64);
			System.arraycopy(Tlv.le64(g.creator), 0, data, p + 99, 8);
			data[p + 107] = (byte) (g.managers.contains(me) ? 1 : 0);
			System.arraycopy(Tlv.le32(g.time), 0, data, p + 108, 4);
			System.arraycopy(Tlv.fixed(g.url, 128), 0, data, p + 112, 128);
		}
		// then the block BackGroundService reads after the records: the caller's number (4), page
		// number (2), page size (2, no 47-byte entries here), 2 bytes, the count (2), and per group
		// 73 bytes: the group id (4), the caller's own alias in it (64, none given), its edit right
		// (1: a manager), 4 bytes
		byte[] all = new byte[data.length + 12 + 73 * list.size()];
		System.arraycopy(data, 0, all, 0, data.length);
		int p = data.length;
		System.arraycopy(Tlv.le32((int) me), 0, all, p, 4);
		System.arraycopy(Tlv.le16(list.size()), 0, all, p + 10, 2);
		for (int i = 0; i < list.size(); i++) {
			int q = p + 12 + i * 73;
			System.arraycopy(Tlv.le32(list.get(i).id), 0, all, q, 4);
			all[q + 68] = (byte) (list.get(i).managers.contains(me) ? 1 : 0);
		}
		r.callback("special_notice_group_list_res", "(II[B)V", r.seq, list.size(), all);
	}

	/**
	 * special_text_notice_send_req(size, data) as InternalNoticeSendActivity builds it: group id
	 * (4), text length (4), text, the sender's role (1), receiver type (1), receiver count (4),
	 * the receivers (8 each). A member's notice goes to the receivers named, or to the managers
	 * when none is named. Result 1 with the notice's id and its time (extension bytes 12-15);
	 * 0 when the caller is not in the group.
	 */
	private void specialTextNotice(Request r) {
		byte[] b = r.body;
		Account a = r.account();
		byte result = 0;
		int noticeId = 0;
		try {
			int groupId = Tlv.le32(b, 0);
			int len = Tlv.le32(b, 4);
			String text = new String(b, 8, len, StandardCharsets.UTF_8);
			int count = Tlv.le32(b, 8 + len + 2);
			List<Long> receivers = members(java.util.Arrays.copyOfRange(b, 8 + len + 6, 8 + len + 6 + count * 8));
			synchronized (this) {
				SpecialGroup g = specialGroups.get(groupId);
				long me = a == null ? 0 : a.orgShortNum();
				if (g != null && me > 0 && (g.managers.contains(me) || g.members.contains(me))) {
					g.notices.add(new SpecialNotice(me, text, receivers.isEmpty() ? new ArrayList<Long>(g.managers) : receivers));
					noticeId = g.notices.size();
					result = 1;
				}
			}
		} catch (RuntimeException e) {
			result = 0;
		}
		byte[] ext = new byte[16];
		System.arraycopy(Tlv.le32(result == 1 ? (int) (System.currentTimeMillis() / 1000) : 0), 0, ext, 12, 4);
		r.callback("special_text_notice_send_res", "(IIBI[B)V", r.seq, noticeId, result, ext.length, ext);
	}

	/**
	 * special_notice_group_create_req(size, data) as CreateNoticeGroupActivity builds it: the name
	 * (30), the type (1), the manager alias (64), the manager count (4), the member count (4), the
	 * managers' and then the members' numbers (8 each), then an extension (the member alias and
	 * edit rights, not kept here). The caller creates the group as its manager, with the managers
	 * and members sent. Answers result 1 with the group id, the member file's version (4) and URL
	 * (128); 0 for a caller without an organisation or a group without a name.
	 */
	private void specialGroupCreate(Request r) {
		byte[] b = r.body;
		Account a = r.account();
		byte result = 0;
		SpecialGroup g = null;
		try {
			String name = Tlv.text(java.util.Arrays.copyOfRange(b, 0, 30));
			String alias = Tlv.text(java.util.Arrays.copyOfRange(b, 31, 95));
			int managerCount = Tlv.le32(b, 95);
			int memberCount = Tlv.le32(b, 99);
			List<Long> managers = members(java.util.Arrays.copyOfRange(b, 103, 103 + managerCount * 8));
			List<Long> members = members(java.util.Arrays.copyOfRange(b, 103 + managerCount * 8,
					103 + managerCount * 8 + memberCount * 8));
			synchronized (this) {
				if (a != null && a.orgNumber > 0 && !name.isEmpty()) {
					g = createSpecialGroupOf(a, name, alias, managers, members);
					result = 1;
				}
			}
		} catch (RuntimeException e) {
			result = 0;
		}
		boolean done = result == 1;
		r.callback("special_notice_group_create_res", "(IIB[B[B)V", r.seq, done ? g.id : 0, result,
				Tlv.le32(done ? g.time : 0), Tlv.fixed(done ? g.url : "", 128));
	}

	/**
	 * special_notice_group_modify_req(size, data) as CreateNoticeGroupActivity builds it: the group
	 * id (4), the manager alias (64), the manager count (4), the member count (4), the managers'
	 * and then the members' numbers (8 each), then an extension (alias and edit rights, not kept
	 * here). A manager of the group sets its managers and members; the member file gets a new
	 * version and URL. Answers result 1 with the version (4) and the URL (128); 0 otherwise.
	 */
	private void specialGroupModify(Request r) {
		byte[] b = r.body;
		Account a = r.account();
		byte result = 0;
		SpecialGroup g = null;
		try {
			int id = Tlv.le32(b, 0);
			int managerCount = Tlv.le32(b, 68);
			int memberCount = Tlv.le32(b, 72);
			List<Long> managers = members(java.util.Arrays.copyOfRange(b, 76, 76 + managerCount * 8));
			List<Long> members = members(java.util.Arrays.copyOfRange(b, 76 + managerCount * 8,
					76 + managerCount * 8 + memberCount * 8));
			synchronized (this) {
				g = specialGroups.get(id);
				if (g != null && a != null && g.managers.contains(a.orgShortNum()) && managers.contains(a.orgShortNum())) {
					g.managers.clear();
					g.managers.addAll(managers);
					g.members.clear();
					addSpecialMembers(g, members);
					writeSpecialMembers(g);
					result = 1;
				}
			}
		} catch (RuntimeException e) {
			result = 0;
		}
		boolean done = result == 1;
		r.callback("special_notice_group_modify_res", "(IB[B[B)V", r.seq, result, Tlv.le32(done ? g.time : 0),
				Tlv.fixed(done ? g.url : "", 128));
	}

	/** special_notice_group_delete_req(groupId): a manager of the group deletes it; result 1, else 0. */
	private void specialGroupDelete(Request r) {
		int id = (Integer) r.args[0];
		byte result = 0;
		synchronized (this) {
			SpecialGroup g = specialGroups.get(id);
			if (g != null && r.account() != null && g.managers.contains(r.account().orgShortNum())) {
				specialGroups.remove(id);
				result = 1;
			}
		}
		r.callback("special_notice_group_delete_res", "(IB)V", r.seq, result);
	}

	// ---------------------------------------------------------------- notices with a file in internal notice groups (i16b)

	/** A notice with a file (picture, audio, video or other file) a member sends to an internal notice group. */
	public static final class MediaNotice {
		public final int id;
		public final long sender;
		/** 1 audio, 2 video, 3 picture or file, as the app's send type. */
		public final int type;
		public final String caption;
		public final String fileName;
		final String fileId;
		/** The group it was sent out to (mm_notice_send_out_info); 0 before. */
		public volatile int groupId;

		MediaNotice(int id, long sender, int type, String caption, String fileName, String fileId) {
			this.id = id;
			this.sender = sender;
			this.type = type;
			this.caption = caption;
			this.fileName = fileName;
			this.fileId = fileId;
		}
	}

	private final Map<Integer, MediaNotice> mediaNotices = new LinkedHashMap<Integer, MediaNotice>();
	private int nextMediaNoticeId = 901;

	/** The notices with a file that were sent out to this internal notice group, oldest first. */
	public synchronized List<MediaNotice> mediaNotices(int groupId) {
		List<MediaNotice> list = new ArrayList<MediaNotice>();
		for (MediaNotice n : mediaNotices.values()) {
			if (n.groupId == groupId) {
				list.add(n);
			}
		}
		return list;
	}

	/** The file the sender uploaded for the notice; null while none is. */
	public byte[] uploadedFile(MediaNotice n) {
		return lib.state.file(n.fileId);
	}

	/**
	 * mm_notice_send_req(sendType, caption[100], fileName[50]): the notice is kept, not yet sent,
	 * with a file-server URL that takes the file's upload. Answers mm_notice_send_res with the
	 * notice's id, that URL, result 1 and the time; 0 for a caller without an organisation.
	 */
	private void mediaNoticeSend(Request r) {
		Account a = r.account();
		MediaNotice n = null;
		String url = "";
		if (a != null && a.orgNumber > 0) {
			url = StandInServer.newFileUrl(lib.state) + "&c=upload";
			String fileId = url.substring(url.indexOf("id=") + 3, url.indexOf("&c="));
			synchronized (this) {
				n = new MediaNotice(nextMediaNoticeId++, a.shortNum, (Byte) r.args[0], Tlv.text(r.body),
						Tlv.text((byte[]) r.args[1]), fileId);
				mediaNotices.put(n.id, n);
			}
		}
		r.callback("mm_notice_send_res", "(II[B[BBI)V", r.seq, n == null ? 0 : n.id,
				url.getBytes(StandardCharsets.UTF_8), new byte[0], (byte) (n == null ? 0 : 1),
				n == null ? 0 : (int) (System.currentTimeMillis() / 1000));
	}

	/**
	 * mm_notice_send_out_info(noticeId, 1, groupId[4]) once the file is uploaded: the notice goes
	 * out to the group. Result 1 with the group; 0 for an unknown notice, a file not uploaded or a
	 * sender not in the group.
	 */
	private void mediaNoticeSendOut(Request r) {
		int id = (Integer) r.args[0];
		int groupId = r.body.length >= 4 ? Tlv.le32(r.body, 0) : 0;
		Account a = r.account();
		byte result = 0;
		synchronized (this) {
			MediaNotice n = mediaNotices.get(id);
			NoticeGroup g = noticeGroups.get(groupId);
			if (n != null && n.groupId == 0 && g != null && a != null && g.members.contains((long) a.shortNum)
					&& lib.state.file(n.fileId) != null) {
				n.groupId = groupId;
				result = 1;
			}
		}
		r.callback("mm_notice_send_out_info_res", "(IBII)V", r.seq, result, groupId,
				result == 1 ? (int) (System.currentTimeMillis() / 1000) : 0);
	}

	// ---------------------------------------------------------------- the organisation's system notices (i16b)

	/**
	 * The organisation's notice to the signed-in member (sys_info): type 1 a notice board message
	 * shown at once, type 2 a notice kept in the internal notice group {@code groupId}; from the
	 * member with this number, or 0 for the system. The push gets the next message id, which
	 * get_current_msgId answers while it is delivered.
	 */
	public void systemNotice(final int type, final long sender, final int groupId, final String text) {
		lib.post(() -> {
			Session s = lib.session();
			if (s == null || s.account.orgNumber <= 0) {
				return;
			}
			long id = lib.state.nextMessageId();
			byte[] msg = text.getBytes(StandardCharsets.UTF_8);
			byte[] time = Tlv.le64(System.currentTimeMillis() / 1000);
			lib.deliverMessage(id, () -> lib.callback("sys_info", "(IBJI[B[BI)V", (int) id, (byte) type, sender,
					msg.length, msg, time, groupId));
		});
	}

	// ---------------------------------------------------------------- reported emergencies

	/** The reported emergencies, oldest first. */
	public synchronized List<ReportedAlert> reportedAlerts() {
		return new ArrayList<ReportedAlert>(alerts.values());
	}

	/**
	 * enhanced_alert_req(len, buffer) as ReportActivity builds it: type 100 bytes, account 32,
	 * action 100, info 100, scope type 1, then the scope's data. Answers enhanced_alert_res with
	 * the new alert id and result 1; 0 for a caller without an organisation or without a type.
	 */
	private void reportAlert(Request r) {
		byte[] b = r.body;
		Account a = r.account();
		int id = 0;
		byte result = 0;
		if (a != null && a.orgNumber > 0 && b.length >= 333) {
			String type = Tlv.text(java.util.Arrays.copyOfRange(b, 0, 100));
			if (!type.isEmpty()) {
				synchronized (this) {
					id = nextAlertId++;
					alerts.put(id, new ReportedAlert(id, type, Tlv.text(java.util.Arrays.copyOfRange(b, 100, 132)),
							Tlv.text(java.util.Arrays.copyOfRange(b, 132, 232)),
							Tlv.text(java.util.Arrays.copyOfRange(b, 232, 332)), b[332]));
				}
				result = 1;
			}
		}
		r.callback("enhanced_alert_res", "(IIBI[BIJ)V", r.seq, id, result, 0, new byte[0], 0, 0L);
	}

	/** Keeps an emergency a member reported (as enhanced_alert_req does) and gives its new id. */
	synchronized ReportedAlert report(String type, String reporter, String action, String info, int scopeType) {
		ReportedAlert alert = new ReportedAlert(nextAlertId++, type, reporter, action, info, scopeType);
		alerts.put(alert.id, alert);
		return alert;
	}

	/**
	 * A member of the organisation reports an emergency from another device: the server stores it
	 * and sends it to the signed-in organisation member (alert_info, message type 1): the disaster
	 * type in 100 bytes, the action, the reporter's account (its part before "@") in 32 bytes, the
	 * time in seconds (8 bytes), then the sound type byte ("0", the default) and the note.
	 */
	public ReportedAlert raiseAlert(Account reporter, String type, String action, String info) {
		String account = reporter.name.indexOf('@') > 0 ? reporter.name.substring(0, reporter.name.lastIndexOf('@'))
				: reporter.name;
		final ReportedAlert alert;
		synchronized (this) {
			alert = new ReportedAlert(nextAlertId++, type, account, action, info, 1);
			alerts.put(alert.id, alert);
		}
		lib.post(() -> {
			Session s = lib.session();
			if (s == null || s.account.orgNumber <= 0 || s.account == reporter) {
				return;
			}
			byte[] note = ("0" + info).getBytes(StandardCharsets.UTF_8);
			lib.callback("alert_info", "(IB[B[B[B[B[BIIJI)V", alert.id, (byte) 1, Tlv.fixed(alert.type, 100),
					Tlv.fixed(alert.action, 100), Tlv.fixed(alert.reporter, 32),
					Tlv.le64(System.currentTimeMillis() / 1000), note, 0, 0, 0L, 0);
		});
		return alert;
	}

	/** alert_release_req(alertId, reason[100]): the alert is released; result 0 for an unknown or released one. */
	private void releaseAlert(Request r) {
		int id = (Integer) r.args[0];
		byte result = 0;
		synchronized (this) {
			ReportedAlert alert = alerts.get(id);
			if (alert != null && !alert.released && r.account() != null && r.account().orgNumber > 0) {
				alert.released = true;
				alert.releaseReason = Tlv.text((byte[]) r.args[1]);
				result = 1;
			}
		}
		r.callback("alert_release_res", "(IIBIJ)V", r.seq, id, result, 0, 0L);
	}

	// ---------------------------------------------------------------- internal group details and edits, special group files (i16c)

	static void registerI16c(NativeLibrary lib, OrganisationArea area) {
		lib.handleNative("internal_notice_group_details_req", area::noticeGroupDetails);
		lib.handleNative("internal_notice_group_modify_req", area::noticeGroupModify);
		lib.handleNative("special_mm_notice_send_req", area::specialMediaNoticeSend);
		lib.handleNative("special_mm_notice_send_out_info", area::specialMediaNoticeSendOut);
	}

	/**
	 * internal_notice_group_details_req(groupId): the group's members for a member of it, as
	 * JNIMsgProxy.internal_notice_group_details_res hands them on: the group id, the count and
	 * the members' 8-byte numbers (low byte first). Count 0 for an unknown group or a caller not in it.
	 */
	private void noticeGroupDetails(Request r) {
		int id = (Integer) r.args[0];
		Account a = r.account();
		List<Long> list = new ArrayList<Long>();
		synchronized (this) {
			NoticeGroup g = noticeGroups.get(id);
			if (g != null && a != null && a.orgNumber > 0 && g.members.contains((long) a.shortNum)) {
				list.addAll(g.members);
			}
		}
		byte[] data = new byte[8 * list.size()];
		for (int i = 0; i < list.size(); i++) {
			System.arraycopy(Tlv.le64(list.get(i)), 0, data, i * 8, 8);
		}
		r.callback("internal_notice_group_details_res", "(III[B)V", r.seq, id, list.size(), data);
	}

	/**
	 * internal_notice_group_modify_req(groupId, count, members) as CreateNoticeGroupActivity sends
	 * it: the members' 8-byte numbers, the editor among them. The group's creator sets its members;
	 * result 1, else 0 (unknown group, another caller, fewer numbers than counted).
	 */
	private void noticeGroupModify(Request r) {
		int id = (Integer) r.args[0];
		int count = (Integer) r.args[1];
		List<Long> numbers = members(r.body);
		Account a = r.account();
		byte result = 0;
		synchronized (this) {
			NoticeGroup g = noticeGroups.get(id);
			if (g != null && a != null && g.creator == a.shortNum && count > 0 && numbers.size() >= count) {
				g.members.clear();
				for (Long m : numbers.subList(0, count)) {
					if (!g.members.contains(m)) {
						g.members.add(m);
					}
				}
				result = 1;
			}
		}
		r.callback("internal_notice_group_modify_res", "(IB)V", r.seq, result);
	}

	private final Map<Integer, MediaNotice> specialMediaNotices = new LinkedHashMap<Integer, MediaNotice>();
	/** The special group each notice with a file is meant for (special_mm_notice_send_req), until it is sent out. */
	private final Map<Integer, Integer> specialMediaTargets = new LinkedHashMap<Integer, Integer>();

	/** The notices with a file that were sent out to this special group, oldest first. */
	public synchronized List<MediaNotice> specialMediaNotices(int groupId) {
		List<MediaNotice> list = new ArrayList<MediaNotice>();
		for (MediaNotice n : specialMediaNotices.values()) {
			if (n.groupId == groupId) {
				list.add(n);
			}
		}
		return list;
	}

	/**
	 * special_mm_notice_send_req(groupId, sendType, caption, fileName, 0, null) as
	 * InternalNoticeSendActivity sends it: for a manager or member of the group the notice is kept,
	 * not yet sent, with a file-server URL that takes the upload. Answers the notice id, the URL,
	 * result 1 and the time (extension bytes 12-15); 0 otherwise.
	 */
	private void specialMediaNoticeSend(Request r) {
		int groupId = (Integer) r.args[0];
		Account a = r.account();
		long me = a == null ? 0 : a.orgShortNum();
		MediaNotice n = null;
		String url = "";
		synchronized (this) {
			SpecialGroup g = specialGroups.get(groupId);
			if (g != null && me > 0 && (g.managers.contains(me) || g.members.contains(me))) {
				url = StandInServer.newFileUrl(lib.state) + "&c=upload";
				String fileId = url.substring(url.indexOf("id=") + 3, url.indexOf("&c="));
				n = new MediaNotice(nextMediaNoticeId++, me, (Byte) r.args[1], Tlv.text(r.body),
						Tlv.text((byte[]) r.args[2]), fileId);
				specialMediaNotices.put(n.id, n);
				specialMediaTargets.put(n.id, groupId);
			}
		}
		byte[] ext = new byte[16];
		System.arraycopy(Tlv.le32(n == null ? 0 : (int) (System.currentTimeMillis() / 1000)), 0, ext, 12, 4);
		r.callback("special_mm_notice_send_res", "(II[B[BBI[B)V", r.seq, n == null ? 0 : n.id,
				url.getBytes(StandardCharsets.UTF_8), new byte[0], (byte) (n == null ? 0 : 1), ext.length, ext);
	}

	/**
	 * special_mm_notice_send_out_info(size, info) once the file is uploaded: group id (4), notice
	 * id (4), the sender's role (1), receiver type (1), receiver count (4), receivers (8 each). The
	 * notice goes out to the group it was asked for; result 1 with the time (extension bytes 8-11);
	 * 0 for another group, an unknown notice or a file not uploaded.
	 */
	private void specialMediaNoticeSendOut(Request r) {
		byte[] b = r.body;
		byte result = 0;
		if (b.length >= 14) {
			int groupId = Tlv.le32(b, 0);
			int id = Tlv.le32(b, 4);
			synchronized (this) {
				MediaNotice n = specialMediaNotices.get(id);
				Integer target = specialMediaTargets.get(id);
				if (n != null && n.groupId == 0 && target != null && target == groupId
						&& specialGroups.get(groupId) != null && lib.state.file(n.fileId) != null) {
					n.groupId = groupId;
					result = 1;
				}
			}
		}
		byte[] ext = new byte[12];
		System.arraycopy(Tlv.le32(result == 1 ? (int) (System.currentTimeMillis() / 1000) : 0), 0, ext, 8, 4);
		r.callback("special_mm_notice_send_out_info_res", "(IBI[B)V", r.seq, result, ext.length, ext);
	}
}
