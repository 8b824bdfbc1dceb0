/*
 * Messaging server stand-in, services and check-in area: the services a member can find and
 * subscribe to (3039 SERVICE_SEARCH_REQ, 3033 SERVICE_SUBSCRIBE_REQ, 3035
 * SERVICE_SUBSCRIBE_DELETE_REQ, 3041 MY_SERVICE_LIST_REQ; little-endian TLV both ways) and the
 * answers to a group's check-in (5025 check_in_report_req, 5029 check_in_status_req, 5031
 * check_in_selected_status_req; JSON both ways); and the entry badges a scanned QR code stands for
 * (HTTPS getScanQrCodeResult under api_service_main_url, routed here by HttpsStandIn); the
 * check of the member ids typed or chosen for a circle against the accounts (3071
 * USER_ID_VALIDATION_QUERY_REQ, TLV); and the reverse geocoding of LocationActivity's address
 * list (HTTPS /maps/api/geocode/json, routed here by HttpsStandIn) from the places a test puts
 * with {@link #placeAddress}.
 * <p>
 * A service is a group of the server state that a test offers with {@link #offerService}. A
 * subscription follows the group's member approval (Group.memberAudit): with it on, a join
 * application that waits for the managers' review (MessagesTabArea, 3083 / 3085; state 2 in the
 * list answer); without it, the account joins the group at once. The list answer points at an XML
 * file of all offered services on the file server ("group" elements with id and name, as
 * ReadXmlFile.readSubscribeFileList reads them).
 */
package standin.server;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ServicesArea {

	/** A group offered as a service, with the zip code it can be found by. */
	static final class Service {
		final long groupId;
		final String zip;

		Service(long groupId, String zip) {
			this.groupId = groupId;
			this.zip = zip;
		}
	}

	/** A check-in of a group: its subject, options and the members' answers. */
	public static final class CheckIn {
		public final long id;
		public final long groupId;
		public final int senderShortNum;
		public final String subject;
		/** Option names; option i has id i + 1 and order i. */
		public final List<String> options;
		/** Short number to {option id, comment}. */
		final Map<Integer, Object[]> reports = new LinkedHashMap<Integer, Object[]>();
		final long sendTimeMillis = System.currentTimeMillis();
		final String senderName;
		volatile long version;

		CheckIn(long id, long groupId, Account sender, String subject, List<String> options) {
			this.id = id;
			this.senderName = sender.displayName();
			this.groupId = groupId;
			this.senderShortNum = sender.shortNum;
			this.subject = subject;
			this.options = options;
		}
	}

	/** Time a server takes to answer, where the app relies on it (see register). */
	static final long ROUND_TRIP_MILLIS = 200;

	/** An entry badge a QR code stands for (safety iPass): its holder and category. */
	static final class Badge {
		final String qrCodeId;
		final String userName;
		final String userNum;
		final String unitName;
		final String organizationName;
		final String categoryName;
		/** 0xRRGGBB; answered as "rgb(r,g,b)", the form ShowEntryBadgeActivity reads. */
		final int categoryColor;
		final boolean expired;

		Badge(String qrCodeId, String userName, String userNum, String unitName, String organizationName,
				String categoryName, int categoryColor, boolean expired) {
			this.qrCodeId = qrCodeId;
			this.userName = userName;
			this.userNum = userNum;
			this.unitName = unitName;
			this.organizationName = organizationName;
			this.categoryName = categoryName;
			this.categoryColor = categoryColor;
			this.expired = expired;
		}
	}

	/** resultCode of getScanQrCodeResult for a code that is no badge, and for an expired one. */
	static final int BADGE_NOT_VALID = 22250;
	static final int BADGE_EXPIRED = 22252;

	private static ServicesArea current;

	private final NativeLibrary lib;
	private final Map<Long, Service> services = new LinkedHashMap<Long, Service>();
	private final Map<Long, CheckIn> checkIns = new LinkedHashMap<Long, CheckIn>();
	private final Map<String, Badge> badges = new LinkedHashMap<String, Badge>();
	/** Addresses of places for reverse geocoding: {latitude, longitude} to the address text. */
	private final Map<double[], String> places = new LinkedHashMap<double[], String>();
	/** Reverse geocoding requests answered. */
	private int geocodeRequests;

	private ServicesArea(NativeLibrary lib) {
		this.lib = lib;
	}

	static void register(NativeLibrary lib) {
		ServicesArea area = new ServicesArea(lib);
		current = area;
		lib.handle(3039, area::search);
		lib.handle(3033, area::subscribe);
		lib.handle(3035, r -> { if (!NoticeGroupArea.leave(r)) area.unsubscribe(r); });
		// SubscribeActivity sends MY_SERVICE_LIST_REQ in onCreate before it sets the handler the
		// answer goes to; the answer comes after a server's round trip, not at once.
		lib.handle(3041, r -> lib.schedule(() -> area.myServices(r), ROUND_TRIP_MILLIS));
		lib.handle(3071, area::userIdValidation);
		lib.handle(5025, area::checkInReport);
		lib.handle(5029, area::checkInStatus);
		lib.handle(5031, area::checkInSelectedStatus);
	}

	/** This area of the running stand-in. */
	public static ServicesArea get() {
		NativeLibrary.get();
		return current;
	}

	/** Drops the area's state with the rest of the server state (NativeLibrary.reset). */
	static void clear() {
		ServicesArea a = current;
		if (a != null) {
			synchronized (a) {
				a.services.clear();
				a.checkIns.clear();
				a.badges.clear();
				a.places.clear();
				a.geocodeRequests = 0;
			}
		}
	}

	// ---------------------------------------------------------------- seeding and checking

	/** Offers a group of the server state as a service, found by its id or by the zip code. */
	public synchronized void offerService(long groupId, String zip) {
		services.put(groupId, new Service(groupId, zip));
	}

	/** True when the account's subscription to the service waits for review. */
	public synchronized boolean isSubscribed(long groupId, Account account) {
		return services.containsKey(groupId) && MessagesTabArea.get().hasApplied(groupId, account);
	}

	/**
	 * Subscribes the account to the service, as its SERVICE_SUBSCRIBE_REQ would: an application to
	 * the group when it approves its members, else a membership; true when it made a member.
	 */
	public synchronized boolean subscribe(long groupId, Account account) {
		Group g = services.containsKey(groupId) ? lib.state.group(groupId) : null;
		if (g == null || g.member(account) != null) {
			return false;
		}
		if (g.memberAudit != null && g.memberAudit == 1) {
			MessagesTabArea.get().applyToJoin(groupId, account);
			return false;
		}
		lib.state.addMember(groupId, account, Group.ROLE_MEMBER);
		return true;
	}

	/** A member opens a check-in in a group with these options (ids 1.., in this order). */
	public CheckIn openCheckIn(long groupId, Account sender, String subject, String... options) {
		long id = lib.state.openCheckIn(groupId);
		CheckIn c = new CheckIn(id, groupId, sender, subject, java.util.Arrays.asList(options));
		synchronized (this) {
			checkIns.put(id, c);
		}
		return c;
	}

	/** The account answers the check-in, as its check_in_report_req would. */
	public synchronized void report(long checkInId, Account account, long optionId, String comment) {
		CheckIn c = checkIns.get(checkInId);
		if (c != null) {
			c.reports.put(account.shortNum, new Object[] { optionId, comment });
			c.version++;
		}
	}

	/** The option id the account answered the check-in with, or 0. */
	public synchronized long reportedOption(long checkInId, Account account) {
		CheckIn c = checkIns.get(checkInId);
		Object[] r = c == null ? null : c.reports.get(account.shortNum);
		return r == null ? 0 : (Long) r[0];
	}

	/** The comment the account answered the check-in with, or null. */
	public synchronized String reportedComment(long checkInId, Account account) {
		CheckIn c = checkIns.get(checkInId);
		Object[] r = c == null ? null : c.reports.get(account.shortNum);
		return r == null ? null : (String) r[1];
	}

	/**
	 * The check_in_selected_status answer for the account: the check-in with its options, the
	 * account's own answer marked selected (ChatActivity hands it to MemberCheckInActivity).
	 */
	synchronized String selectedStatusJson(long groupId, long checkInId, Account account) throws JSONException {
		JSONObject res = new JSONObject();
		res.put("group_id", groupId);
		CheckIn c = checkIns.get(checkInId);
		if (c == null || c.groupId != groupId || !isOpen(checkInId, account)) {
			res.put("result", 2);
			res.put("result_desc", "CHECK_IN_CLOSED");
			return res.toString();
		}
		Object[] mine = c.reports.get(account.shortNum);
		JSONObject checkIn = new JSONObject();
		checkIn.put("check_in_id", c.id);
		checkIn.put("check_in_subject", c.subject);
		checkIn.put("comment", mine == null ? "" : (String) mine[1]);
		JSONArray options = new JSONArray();
		for (int i = 0; i < c.options.size(); i++) {
			JSONObject o = new JSONObject();
			o.put("check_in_option_id", i + 1);
			o.put("check_in_option", c.options.get(i));
			o.put("check_in_option_order", i);
			o.put("selected", mine != null && (Long) mine[0] == i + 1 ? 1 : 0);
			options.put(o);
		}
		checkIn.put("check_in_option_list", options);
		res.put("result", 1);
		res.put("check_in", checkIn);
		return res.toString();
	}

	/** True while the check-in is ongoing in one of the account's groups (ServerState). */
	private boolean isOpen(long checkInId, Account account) {
		for (long[] c : lib.state.openCheckIns(account)) {
			if (c[1] == checkInId) {
				return true;
			}
		}
		return false;
	}

	/** Issues an entry badge whose QR code holds qrCodeId; its category colour is 0xRRGGBB. */
	public synchronized void issueBadge(String qrCodeId, String userName, String userNum, String unitName,
			String organizationName, String categoryName, int categoryColor, boolean expired) {
		badges.put(qrCodeId, new Badge(qrCodeId, userName, userNum, unitName, organizationName, categoryName,
				categoryColor, expired));
	}

	/**
	 * HTTPS getScanQrCodeResult ({"userId", "token", "source", "qrCodeId", "timeZone"}) for a
	 * signed-in scanner: {"resultCode": 1, "data": the badge} as ShowEntryBadgeActivity reads it,
	 * BADGE_EXPIRED for an expired badge, BADGE_NOT_VALID for a code that is no badge or a caller
	 * without a valid token.
	 */
	synchronized JSONObject scanQrCodeResult(Account scanner, JSONObject req) throws JSONException {
		JSONObject res = new JSONObject();
		Badge b = scanner == null ? null : badges.get(req.optString("qrCodeId").trim());
		if (b == null) {
			res.put("resultCode", BADGE_NOT_VALID);
			return res;
		}
		if (b.expired) {
			res.put("resultCode", BADGE_EXPIRED);
			return res;
		}
		String color = "rgb(" + (b.categoryColor >> 16 & 0xFF) + "," + (b.categoryColor >> 8 & 0xFF) + "," + (b.categoryColor & 0xFF) + ")";
		JSONObject category = new JSONObject();
		category.put("categoryName", b.categoryName);
		category.put("categoryColor", color);
		JSONObject data = new JSONObject();
		data.put("qrCodeId", b.qrCodeId);
		data.put("categoryName", b.categoryName);
		data.put("categoryColor", color);
		data.put("categoryList", new JSONArray().put(category));
		data.put("soundType", 0);
		data.put("unitName", b.unitName);
		data.put("workSpaceId", 0);
		data.put("organizationName", b.organizationName);
		data.put("reportTime", System.currentTimeMillis());
		data.put("userName", b.userName);
		data.put("userNum", b.userNum);
		data.put("userType", 1);
		res.put("resultCode", 1);
		res.put("data", data);
		return res;
	}

	// ---------------------------------------------------------------- member ids (TLV)

	/**
	 * 3071 USER_ID_VALIDATION_QUERY_REQ: tag 2 = count, tag 3 = 8-byte user ids (the short numbers
	 * typed or chosen for a circle). Answer tag 1 result 1, tag 2 the number of ids with no account,
	 * tag 3 those ids; result 2 for a request without the ids.
	 */
	private void userIdValidation(Request r) {
		Tlv.Item ids = Tlv.find(r.items(), 3);
		Tlv.Writer w = new Tlv.Writer();
		if (ids == null) {
			w.addInt(1, 2);
		} else {
			java.io.ByteArrayOutputStream invalid = new java.io.ByteArrayOutputStream();
			int count = 0;
			for (int i = 0; i + 8 <= ids.value.length; i += 8) {
				long id = Tlv.le64(ids.value, i);
				if (id < Integer.MIN_VALUE || id > Integer.MAX_VALUE || lib.state.accountByShortNum((int) id) == null) {
					invalid.writeBytes(Tlv.le64(id));
					count++;
				}
			}
			w.addInt(1, 1).addShort(2, count).add(3, invalid.toByteArray());
		}
		byte[] data = w.toBytes();
		r.callback("user_id_validation_query_res", "(IS[B)V", r.seq, (short) data.length, data);
	}

	// ---------------------------------------------------------------- reverse geocoding

	/** Places an address at a point, for the reverse geocoding GoogleMpaAddressReq asks. */
	public synchronized void placeAddress(double latitude, double longitude, String address) {
		places.put(new double[] { latitude, longitude }, address);
	}

	/** How many reverse geocoding requests the stand-in has answered. */
	public synchronized int geocodeRequests() {
		return geocodeRequests;
	}

	/** Within this distance of the point asked (metres) a place's address is given. */
	static final double PLACE_RADIUS_METRES = 100;

	/**
	 * HTTPS GET /maps/api/geocode/json?latlng=lat,lng: {"status", "results": [{"formatted_address",
	 * "types"}]} as GoogleMpaAddressReq.initLocalPostHttps reads it, the addresses of the places
	 * within PLACE_RADIUS_METRES of the point, nearest first; ZERO_RESULTS when there is none,
	 * INVALID_REQUEST for a point it cannot read.
	 */
	synchronized JSONObject reverseGeocode(String latlng) throws JSONException {
		geocodeRequests++;
		double lat;
		double lng;
		try {
			String[] parts = latlng.split(",");
			lat = Double.parseDouble(parts[0].trim());
			lng = Double.parseDouble(parts[1].trim());
		} catch (RuntimeException e) {
			return new JSONObject().put("status", "INVALID_REQUEST").put("results", new JSONArray());
		}
		java.util.TreeMap<Double, String> near = new java.util.TreeMap<Double, String>();
		for (Map.Entry<double[], String> e : places.entrySet()) {
			double d = metres(lat, lng, e.getKey()[0], e.getKey()[1]);
			if (d <= PLACE_RADIUS_METRES) {
				near.put(d, e.getValue());
			}
		}
		JSONArray results = new JSONArray();
		for (String address : near.values()) {
			results.put(new JSONObject().put("formatted_address", address)
					.put("types", new JSONArray().put("street_address")));
		}
		return new JSONObject().put("status", results.length() == 0 ? "ZERO_RESULTS" : "OK").put("results", results);
	}

	/** Great-circle distance in metres. */
	private static double metres(double lat1, double lng1, double lat2, double lng2) {
		double p1 = Math.toRadians(lat1);
		double p2 = Math.toRadians(lat2);
		double dp = p2 - p1;
		double dl = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	// ---------------------------------------------------------------- services (TLV)

	/** 3039: tag 1 = 8-byte service id, tag 4 = zip code; answer tag 1 result, tag 2 per match (8-byte id, 64-byte name). */
	private void search(Request r) {
		List<Tlv.Item> items = r.items();
		Tlv.Item byId = Tlv.find(items, 1);
		Tlv.Item byZip = Tlv.find(items, 4);
		Tlv.Writer w = new Tlv.Writer();
		if (byId == null && byZip == null) {
			w.addInt(1, 2);
		} else {
			w.addInt(1, 1);
			synchronized (this) {
				for (Service s : services.values()) {
					boolean match = byId != null ? byId.value.length >= 8 && s.groupId == Tlv.le64(byId.value, 0)
							: s.zip.equals(new String(byZip.value, StandardCharsets.UTF_8).trim());
					Group g = lib.state.group(s.groupId);
					if (match && g != null) {
						w.add(2, concat(Tlv.le64(g.id), Tlv.fixed(g.name, 64)));
					}
				}
			}
		}
		byte[] data = w.toBytes();
		r.callback("service_search_res", "(IS[B)V", r.seq, (short) data.length, data);
	}

	/**
	 * 3033: tag 1 = 8-byte service id; answer tag 1 result (1 subscribed), tag 2 a note. A new
	 * member is then told with notice_group_edit_info (tag 1 group id, tag 2 operate type 1, joined).
	 */
	private void subscribe(Request r) {
		Tlv.Item id = Tlv.find(r.items(), 1);
		Service s;
		boolean joined = false;
		synchronized (this) {
			s = id == null || id.value.length < 8 ? null : services.get(Tlv.le64(id.value, 0));
			if (s != null) {
				joined = subscribe(s.groupId, r.account());
			}
		}
		byte[] data = new Tlv.Writer().addInt(1, s != null ? 1 : 2)
				.addText(2, s != null ? "subscribed" : "no such service").toBytes();
		r.callback("service_subscribe_res", "(IS[B)V", r.seq, (short) data.length, data);
		if (joined) {
			byte[] info = new Tlv.Writer().addLong(1, s.groupId).addByte(2, GroupArea.OP_CREATE).toBytes();
			r.callback("notice_group_edit_info", "(IS[BIJ)V", 0, (short) info.length, info, 0, 0L);
		}
	}

	/** 3035: tag 1 = 8-byte service id; answer tag 1 result (1 removed, 2 was not subscribed). */
	private void unsubscribe(Request r) {
		Tlv.Item id = Tlv.find(r.items(), 1);
		boolean removed;
		synchronized (this) {
			Service s = id == null || id.value.length < 8 ? null : services.get(Tlv.le64(id.value, 0));
			removed = s != null && MessagesTabArea.get().withdraw(s.groupId, r.account());
		}
		byte[] data = new Tlv.Writer().addInt(1, removed ? 1 : 2).toBytes();
		r.callback("service_subscribe_delete_res", "(IS[B)V", r.seq, (short) data.length, data);
	}

	/**
	 * 3041: tag 1 result, tag 2 per service the account applied to (8-byte id, 64-byte name,
	 * state 2 = subscribed, waiting for review), tag 3 the list's time stamp and tag 4 the URL of
	 * the XML list of every offered service.
	 */
	private void myServices(Request r) {
		Tlv.Writer w = new Tlv.Writer().addInt(1, 1);
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<groups>\n");
		synchronized (this) {
			for (Service s : services.values()) {
				Group g = lib.state.group(s.groupId);
				if (g == null) {
					continue;
				}
				if (MessagesTabArea.get().hasApplied(g.id, r.account())) {
					w.add(2, concat(Tlv.le64(g.id), Tlv.fixed(g.name, 64), new byte[] { 2 }));
				}
				xml.append("<group id=\"").append(g.id).append("\" name=\"").append(xmlText(g.name)).append("\"/>\n");
			}
		}
		xml.append("</groups>\n");
		String fileId = lib.state.newFileId();
		lib.state.putFile(fileId, xml.toString().getBytes(StandardCharsets.UTF_8));
		w.addLong(3, System.currentTimeMillis() / 1000);
		w.addText(4, StandInServer.httpsBase() + "/file?id=" + fileId);
		byte[] data = w.toBytes();
		r.callback("my_service_list_res", "(IS[B)V", r.seq, (short) data.length, data);
	}

	// ---------------------------------------------------------------- check-in (JSON)

	/**
	 * 5025: {"group_id", "report": {"check_in_id", "check_in_option_id", "comment"}}; answer
	 * {"result", "result_desc", "group_id"}: CHECK_IN_CLOSED when the check-in is not open,
	 * NO_SUCH_OPTION when the option is not one of its options.
	 */
	private void checkInReport(Request r) throws JSONException {
		JSONObject req = new JSONObject(new String(r.body, StandardCharsets.UTF_8));
		long groupId = req.optLong("group_id");
		JSONObject report = req.optJSONObject("report");
		JSONObject res = new JSONObject();
		res.put("group_id", groupId);
		synchronized (this) {
			CheckIn c = report == null ? null : checkIns.get(report.optLong("check_in_id"));
			long option = report == null ? 0 : report.optLong("check_in_option_id");
			if (c == null || c.groupId != groupId || !isOpen(c.id, r.account())) {
				res.put("result", 2);
				res.put("result_desc", "CHECK_IN_CLOSED");
			} else if (option < 1 || option > c.options.size()) {
				res.put("result", 2);
				res.put("result_desc", "NO_SUCH_OPTION");
			} else {
				c.reports.put(r.account().shortNum, new Object[] { option, report.optString("comment") });
				c.version++;
				res.put("result", 1);
				res.put("check_in_id", c.id);
			}
		}
		byte[] data = res.toString().getBytes(StandardCharsets.UTF_8);
		r.callback("check_in_report_res", "(II[B)V", r.seq, data.length, data);
	}

	/**
	 * 5029: {"group_id"}; answer {"result", "group_id", "check_in_status" (1 ongoing, 0 none),
	 * "check_in_id", "check_in_query_type" (as asked), "check_in": {"check_in_id",
	 * "check_in_subject", "send_time" (ms), "sender_user_id", "sender_name", "sender_alias",
	 * "sender_type", "sound", "check_in_reported_count", "version"}}.
	 */
	private void checkInStatus(Request r) throws JSONException {
		JSONObject req = new JSONObject(new String(r.body, StandardCharsets.UTF_8));
		long groupId = req.optLong("group_id");
		JSONObject res = new JSONObject();
		res.put("result", 1);
		res.put("group_id", groupId);
		res.put("check_in_query_type", req.optInt("check_in_query_type", 0));
		synchronized (this) {
			CheckIn open = null;
			for (CheckIn c : checkIns.values()) {
				if (c.groupId == groupId && isOpen(c.id, r.account())) {
					open = c;
				}
			}
			res.put("check_in_status", open != null ? 1 : 0);
			res.put("check_in_id", open != null ? open.id : 0);
			if (open != null) {
				JSONObject c = new JSONObject();
				c.put("check_in_id", open.id);
				c.put("check_in_subject", open.subject);
				c.put("send_time", open.sendTimeMillis);
				c.put("sender_user_id", open.senderShortNum);
				c.put("sender_name", open.senderName);
				c.put("sender_alias", "");
				c.put("sender_type", 0);
				c.put("sound", 1);
				c.put("check_in_reported_count", open.reports.size());
				c.put("version", open.version);
				res.put("check_in", c);
			}
		}
		byte[] data = res.toString().getBytes(StandardCharsets.UTF_8);
		r.callback("check_in_status_res", "(IS[B)V", r.seq, (short) data.length, data);
	}

	/** 5031: {"group_id", "check_in_id"}; answer {@link #selectedStatusJson}. */
	private void checkInSelectedStatus(Request r) throws JSONException {
		JSONObject req = new JSONObject(new String(r.body, StandardCharsets.UTF_8));
		byte[] data = selectedStatusJson(req.optLong("group_id"), req.optLong("check_in_id"), r.account())
				.getBytes(StandardCharsets.UTF_8);
		r.callback("check_in_selected_status_res", "(II[B)V", r.seq, data.length, data);
	}

	// ---------------------------------------------------------------- helpers

	private static byte[] concat(byte[]... parts) {
		int n = 0;
		for (byte[] p : parts) {
			n += p.length;
		}
		byte[] out = new byte[n];
		int pos = 0;
		for (byte[] p : parts) {
			System.arraycopy(p, 0, out, pos, p.length);
			pos += p.length;
		}
		return out;
	}

	private static String xmlText(String s) {
		return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
