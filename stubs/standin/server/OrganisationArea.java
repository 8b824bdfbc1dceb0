package standin.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Messaging server stand-in, organisation area: the organisation's alert groups
 * (alert_group_list_req, alert_group_create_req, alert_group_modify_req, alert_group_delete_req),
 * the emergency plan and list file (new_meg_info_get_req, checklists, evacuation maps, rosters),
 * reported alerts (enhanced_alert_req, alert_release_req, alert_info), the member's profile
 * (profile_ext_req), the internal directory (user_dir_get_req) and internal notice groups
 * (internal_notice_group_list_req, internal_notice_group_create_req, notice_submit_req).
 * An organisation member is an account with an organisation short number
 * ({@link Account#orgNumber}); the app uses that number as the member's own number in the
 * organisation. Each group's member list is kept as an XML file on the file server, as
 * ReadXML.readLocalAlertGroupXml reads it (admin and general users with shortnum, firstname,
 * lastname, editauth); a change makes a new version (time) and URL.
 */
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
	/** One disaster of the organisation's plan with its actions; each action has its check items. */
	public static final class PlanDisaster {
		public final String type;
		public final Map<String, List<CheckStep>> actions = new LinkedHashMap<String, List<CheckStep>>();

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
		lib.handleNative("notice_submit_req", area::noticeSubmit);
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
				a.mapPictures.clear();
				a.mapNames.clear();
				a.mapUnitName = "";
				a.mapsVersion = 0;
			}
		}
	}

	// ---------------------------------------------------------------- seeding and checking

	/** Creates an alert group of the account's organisation with these members (organisation numbers). */
	public synchronized AlertGroup createAlertGroup(Account creator, String name, List<Long> members) {
		AlertGroup g = new AlertGroup(nextAlertGroupId++, name, creator.orgNumber);
		alertGroups.put(g.id, g);
		setMembers(g, members, creator);
		return g;
	}

	public synchronized AlertGroup alertGroup(int id) {
		return alertGroups.get(id);
	}

	/** The alert groups, in creation order. */
	public synchronized List<AlertGroup> alertGroups() {
		return new ArrayList<AlertGroup>(alertGroups.values());
	}

	private void setMembers(AlertGroup g, List<Long> members, Account creator) {
		g.members.clear();
		for (Long m : members) {
			if (!g.members.contains(m)) {
				g.members.add(m);
			}
		}
		g.time = version++;
		String fileId = "alertgroup-" + g.id + "-" + g.time;
		lib.state.putFile(fileId, memberXml(g, creator));
		g.url = StandInServer.httpsBase() + "/file?id=" + fileId;
	}

	/** The names known here are the creator's (its account); other members go by number only. */
	private byte[] memberXml(AlertGroup g, Account creator) {
		StringBuilder admin = new StringBuilder();
		StringBuilder general = new StringBuilder();
		for (Long m : g.members) {
			Account a = m == g.creator ? creator : null;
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
		long me = r.account().orgNumber;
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
				if (!members.contains(a.orgNumber)) {
					members.add(a.orgNumber);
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
			if (g == null || g.creator != a.orgNumber) {
				result = 0;
			} else {
				List<Long> members = members(numbers);
				if (!members.contains(g.creator)) {
					members.add(g.creator);
				}
				setMembers(g, members, a);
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
			if (g == null || g.creator != r.account().orgNumber) {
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

	/** The checklists posted so far, oldest first. */
	/** Adds a school to the organisation's roster; its roster file is served with the next list file. */
	public synchronized void addRosterUnit(String id, String name, String rosterXml) {
		rosterUnits.put(id, new String[] { name, rosterXml });
		planVersion++;
	}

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
	 * The role checklist file as ReadXML.readEmergencyXmlData_V3_0 reads it: disasters (with the
	 * URL checklists are posted to), disaster, action, building "All Building", checkitem, option.
	 */
	private byte[] checklistXml() {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<disasters url=\"")
				.append(xml(StandInServer.httpsBase() + CHECKLIST_PATH)).append("\">\n");
		int id = 1;
		for (PlanDisaster d : disasters.values()) {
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
				sb.append("</building>\n</action>\n");
			}
			sb.append("</disaster>\n");
		}
		return sb.append("</disasters>\n").toString().getBytes(StandardCharsets.UTF_8);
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
				lib.state.putFile(checklistId, checklistXml());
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
			put(data, 150, a.phone, 15);
			put(data, 205, a.building, 50);
			put(data, 255, a.orgRole, 100);
			put(data, 355, a.staffId, 50);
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
	 * shortNum and the fields the account has (email, cellPhone, buildingGroup, roleGroup,
	 * teacherId). The members are the accounts with an organisation number.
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
}
