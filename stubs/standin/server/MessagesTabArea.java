/*
 * Messaging server stand-in, messages-tab area: the fast alert lists (5185
 * new_fast_alert_lists_req, 5187 fast_alert_data_req) built from the alert and tip types the
 * account's groups hold; the safety channels (5001 SAFETY_INFO_SYS_REQ, 5003 SAFETY_CHANNEL_JOIN_REQ,
 * 5005 SAFETY_CHANNEL_QUIT_REQ, 5007 SAFETY_NEWS_REQ), JSON both ways; the join applications of a
 * group (3083 notice_group_join_apply_list_req, 3085 notice_group_join_apply_result_info_req);
 * and the server pushes of this area (an alert of another member, a kick-off).
 */
package standin.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MessagesTabArea {

	/** Fast alert levels: the JSON arrays MainActivity.initFastAlertData reads. */
	public static final String CRITICAL = "critical";
	public static final String IMPORTANT = "important";
	public static final String REPORT = "report";

	/** How the fast alert lists show an alert or tip type of that name. */
	static final class FastSetting {
		final String level;
		final boolean e911;
		final boolean call911;

		FastSetting(String level, boolean e911, boolean call911) {
			this.level = level;
			this.e911 = e911;
			this.call911 = call911;
		}
	}

	/** A safety channel and its published news. */
	static final class Channel {
		final long id;
		final String name;
		final String type;
		final String subject;
		final String script;
		long updateTime;
		final List<JSONObject> news = new ArrayList<JSONObject>();
		final Set<Integer> subscribers = new LinkedHashSet<Integer>();

		Channel(long id, String name, String type, String subject, String script, long updateTime) {
			this.id = id;
			this.name = name;
			this.type = type;
			this.subject = subject;
			this.script = script;
			this.updateTime = updateTime;
		}
	}

	private static MessagesTabArea current;

	private final NativeLibrary lib;
	/** Fast alert settings by lower-case type name; a type without one keeps its default level. */
	private final Map<String, FastSetting> fastSettings = new LinkedHashMap<String, FastSetting>();
	private final Map<Long, Channel> channels = new LinkedHashMap<Long, Channel>();
	/** Pending join applications: group id to the applicants' short numbers. */
	private final Map<Long, Set<Integer>> applications = new LinkedHashMap<Long, Set<Integer>>();
	private long nextChannelId = 7001;
	private long nextNewsId = 1;

	private MessagesTabArea(NativeLibrary lib) {
		this.lib = lib;
	}

	static void register(NativeLibrary lib) {
		MessagesTabArea area = new MessagesTabArea(lib);
		current = area;
		lib.handle(5185, r -> area.fastAlert(r, "new_fast_alert_lists_res"));
		lib.handle(5187, r -> area.fastAlert(r, "fast_alert_data_res"));
		lib.handle(5001, area::safetyInfo);
		lib.handle(5003, area::channelJoin);
		lib.handle(5005, area::channelQuit);
		lib.handle(5007, area::news);
		lib.handle(3083, area::joinApplyList);
		lib.handle(3085, area::joinApplyResult);
	}

	/** This area of the running stand-in. */
	public static MessagesTabArea get() {
		NativeLibrary.get();
		return current;
	}

	/** Drops the area's state with the rest of the server state (NativeLibrary.reset). */
	static void clear() {
		MessagesTabArea a = current;
		if (a != null) {
			synchronized (a) {
				a.fastSettings.clear();
				a.channels.clear();
				a.applications.clear();
				a.nextChannelId = 7001;
				a.nextNewsId = 1;
			}
		}
	}

	// ---------------------------------------------------------------- server state

	/**
	 * How the fast alert lists show the groups' alert or tip type of this name: level CRITICAL,
	 * IMPORTANT or REPORT, and its e911 / call_911 marks. Without a setting an alert type is
	 * critical and a tip type a report.
	 */
	public synchronized void setFastAlert(String typeName, String level, boolean e911, boolean call911) {
		fastSettings.put(typeName.toLowerCase(), new FastSetting(level, e911, call911));
	}

	/** A new safety channel open to subscription; its id. */
	public synchronized long addChannel(String name, String type, String script) {
		Channel c = new Channel(nextChannelId++, name, type, name, script, System.currentTimeMillis());
		channels.put(c.id, c);
		return c.id;
	}

	/** The account subscribes to the channel, as a join would. */
	public synchronized void subscribe(long channelId, Account account) {
		channel(channelId).subscribers.add(account.shortNum);
	}

	public synchronized boolean isSubscribed(long channelId, Account account) {
		Channel c = channels.get(channelId);
		return c != null && c.subscribers.contains(account.shortNum);
	}

	/** Publishes a news item of the given creator to the channel; its news id. */
	public synchronized String publishNews(long channelId, String creator, String subject) throws JSONException {
		Channel c = channel(channelId);
		long now = Math.max(System.currentTimeMillis(), c.updateTime + 1);
		String id = "" + nextNewsId++;
		JSONObject n = new JSONObject();
		n.put("channel_id", "" + c.id);
		n.put("news_id", id);
		n.put("push_timestamp", "" + now);
		n.put("cp_creator_image_url", "");
		n.put("cp_org_name", c.name);
		n.put("cp_creator", creator);
		n.put("cp_creator_url", "");
		n.put("subject", subject);
		n.put("news_type", "1");
		n.put("preview_image_url", "");
		c.news.add(n);
		c.updateTime = now;
		return id;
	}

	private Channel channel(long channelId) {
		Channel c = channels.get(channelId);
		if (c == null) {
			throw new IllegalArgumentException("no channel " + channelId);
		}
		return c;
	}

	/** The account asks to join the group; the managers see it in the group's apply list. */
	public synchronized void applyToJoin(long groupId, Account account) {
		Set<Integer> set = applications.get(groupId);
		if (set == null) {
			set = new LinkedHashSet<Integer>();
			applications.put(groupId, set);
		}
		set.add(account.shortNum);
	}

	public synchronized boolean hasApplied(long groupId, Account account) {
		Set<Integer> set = applications.get(groupId);
		return set != null && set.contains(account.shortNum);
	}

	/** The account takes its application back (SERVICE_SUBSCRIBE_DELETE_REQ); true when one was pending. */
	synchronized boolean withdraw(long groupId, Account account) {
		Set<Integer> set = applications.get(groupId);
		return set != null && set.remove(account.shortNum);
	}

	/** Another member raises an alert of the given type in the group, relayed like the app's. */
	public Notice sendAlert(String fromAccount, long groupId, String alertType, String text) {
		ServerState state = lib.state;
		Account from = state.account(fromAccount);
		Group g = state.group(groupId);
		Group.Member m = g == null || from == null ? null : g.member(from);
		if (m == null) {
			throw new IllegalArgumentException(fromAccount + " is not in group " + groupId);
		}
		List<Tlv.Item> items = new ArrayList<Tlv.Item>();
		items.add(new Tlv.Item(1, Tlv.le64(groupId)));
		items.add(new Tlv.Item(2, new byte[] { MessageArea.TYPE_ALERT }));
		items.add(new Tlv.Item(3, text.getBytes(StandardCharsets.UTF_8)));
		items.add(new Tlv.Item(5, new byte[] { MessageArea.STATE_ALERT }));
		items.add(new Tlv.Item(6, new byte[] { (byte) (m.role != 0 ? 1 : 0) }));
		items.add(new Tlv.Item(7, new byte[] { 0 }));
		items.add(new Tlv.Item(8, Tlv.le16(0)));
		items.add(new Tlv.Item(14, alertType.getBytes(StandardCharsets.UTF_8)));
		items.add(new Tlv.Item(22, Tlv.fixed(from.displayName(), 64)));
		final Notice n = MessageArea.submit(lib, from, items);
		lib.post(() -> MessageArea.relay(lib, n));
		return n;
	}

	/**
	 * The signed-in account signs in on another device: the server tells this one with kick_off
	 * (the session ends when the app answers with proxy_logout).
	 */
	public void kickOff() {
		lib.post(() -> {
			if (lib.session() != null) {
				lib.callback("kick_off", "()V");
			}
		});
	}

	/**
	 * Another manager renames the group: the server keeps the new name and tells the signed-in
	 * member with notice_group_edit_info (tag 1 group id, tag 2 operate type edit), as an edit
	 * request of the app's own does (GroupArea).
	 */
	public void renameGroup(long groupId, String name) {
		ServerState state = lib.state;
		synchronized (state) {
			Group g = state.group(groupId);
			if (g == null) {
				throw new IllegalArgumentException("no group " + groupId);
			}
			g.name = name;
			g.touch(System.currentTimeMillis());
		}
		byte[] info = new Tlv.Writer().addLong(1, groupId).addByte(2, GroupArea.OP_EDIT).toBytes();
		lib.post(() -> {
			Session s = lib.session();
			if (s != null && state.group(groupId).member(s.account) != null) {
				lib.callback("notice_group_edit_info", "(IS[BIJ)V", 0, (short) info.length, info, 0, 0L);
			}
		});
	}

	/**
	 * The connection drops and the library signs in again by itself, as it does after a network
	 * change: auth_res again for the same session (the app then asks again for what it asks at
	 * sign-in).
	 */
	public void reconnect() {
		lib.post(() -> {
			Session s = lib.session();
			if (s != null) {
				lib.callback("auth_res", "(IIJ)V", SignInArea.RESULT_OK, s.account.shortNum, s.account.orgShortNum());
			}
		});
	}

	// ---------------------------------------------------------------- requests

	/**
	 * 5185 / 5187: {"critical":[..],"important":[..],"report":[..]}, each item {"alert_type",
	 * "fast_type","order","icon_url","e911","call_911"}, from the alert types (fast_type 0) and
	 * tip types (fast_type 1) of the account's groups, placed by their fast alert settings; a
	 * name several groups hold is listed once.
	 */
	private void fastAlert(Request r, String callback) throws JSONException {
		ServerState state = r.state();
		List<String[]> types = new ArrayList<String[]>();
		synchronized (state) {
			for (Group g : state.groupsOf(r.account())) {
				for (String name : g.alertTypes.keySet()) {
					types.add(new String[] { name, "0" });
				}
				for (String name : g.tipTypes.keySet()) {
					types.add(new String[] { name, "1" });
				}
			}
		}
		Map<String, JSONArray> levels = new LinkedHashMap<String, JSONArray>();
		levels.put(CRITICAL, new JSONArray());
		levels.put(IMPORTANT, new JSONArray());
		levels.put(REPORT, new JSONArray());
		Set<String> seen = new LinkedHashSet<String>();
		synchronized (this) {
			for (String[] t : types) {
				String name = t[0].trim();
				int fastType = Integer.parseInt(t[1]);
				if (name.isEmpty() || !seen.add(fastType + "/" + name.toLowerCase())) {
					continue;
				}
				FastSetting f = fastSettings.get(name.toLowerCase());
				String level = f != null ? f.level : fastType == 0 ? CRITICAL : REPORT;
				JSONArray array = levels.get(level);
				if (array == null) {
					continue;
				}
				JSONObject o = new JSONObject();
				o.put("alert_type", name);
				o.put("fast_type", fastType);
				o.put("order", array.length() + 1);
				o.put("icon_url", "");
				o.put("e911", f != null && f.e911 ? 1 : 0);
				o.put("call_911", f != null && f.call911 ? 1 : 0);
				array.put(o);
			}
		}
		JSONObject o = new JSONObject();
		for (Map.Entry<String, JSONArray> e : levels.entrySet()) {
			o.put(e.getKey(), e.getValue());
		}
		byte[] data = o.toString().getBytes(StandardCharsets.UTF_8);
		r.callback(callback, "(II[B)V", r.seq, data.length, data);
	}

	/**
	 * 5001 (the client's subscribed channels with the time of their last news it holds): the
	 * account's subscribed channels with their unread counts (news newer than that time),
	 * every channel open to subscription, and the training center page ("training_center", to
	 * which the client appends the account's short number).
	 */
	private void safetyInfo(Request r) throws JSONException {
		Map<String, Long> lastNewsTimes = new LinkedHashMap<String, Long>();
		JSONObject req = json(r);
		JSONArray held = req.optJSONArray("subscribed_channels");
		for (int i = 0; held != null && i < held.length(); i++) {
			JSONObject c = held.getJSONObject(i);
			lastNewsTimes.put(c.optString("channel_id"), parseLong(c.optString("last_news_time")));
		}
		JSONArray subscribed = new JSONArray();
		JSONArray all = new JSONArray();
		int me = r.account().shortNum;
		synchronized (this) {
			for (Channel c : channels.values()) {
				if (c.subscribers.contains(me)) {
					Long since = lastNewsTimes.get("" + c.id);
					subscribed.put(subscribedJson(c, since == null ? 0 : since));
				}
				JSONObject o = new JSONObject();
				o.put("channel_id", "" + c.id);
				o.put("update_time", "" + c.updateTime);
				o.put("subject", c.subject);
				o.put("script", c.script);
				o.put("is_delete", "0");
				o.put("is_enable_subscribe", "1");
				o.put("image_preview_url", "");
				o.put("video_preview_url", "");
				o.put("content_url", "");
				o.put("video_url", "");
				all.put(o);
			}
		}
		JSONObject o = new JSONObject().put("result", 1).put("subscribed_channels", subscribed).put("channels", all)
				.put("training_center", StandInServer.pageUrl("training/"));
		byte[] data = o.toString().getBytes(StandardCharsets.UTF_8);
		r.callback("safety_info_sys_res", "(IS[B)V", r.seq, (short) data.length, data);
	}

	private static JSONObject subscribedJson(Channel c, long since) throws JSONException {
		int unread = 0;
		for (JSONObject n : c.news) {
			if (parseLong(n.optString("push_timestamp")) > since) {
				unread++;
			}
		}
		JSONObject o = new JSONObject();
		o.put("channel_name", c.name);
		o.put("channel_id", "" + c.id);
		o.put("channel_logo_url", "");
		o.put("update_time", "" + c.updateTime);
		o.put("unread_count", "" + unread);
		o.put("channel_type", c.type);
		return o;
	}

	/** 5003 {"channel_id"}: subscribes the account; the channel as a subscribed one. */
	private void channelJoin(Request r) throws JSONException {
		long id = parseLong(json(r).optString("channel_id"));
		JSONObject o;
		synchronized (this) {
			Channel c = channels.get(id);
			if (c == null) {
				o = new JSONObject().put("result", 0).put("channel_id", "" + id);
			} else {
				c.subscribers.add(r.account().shortNum);
				o = subscribedJson(c, 0).put("result", 1);
			}
		}
		byte[] data = o.toString().getBytes(StandardCharsets.UTF_8);
		r.callback("safety_channel_join_res", "(IS[B)V", r.seq, (short) data.length, data);
	}

	/** 5005 {"channel_id"}: ends the account's subscription. */
	private void channelQuit(Request r) throws JSONException {
		String id = json(r).optString("channel_id");
		int result;
		synchronized (this) {
			Channel c = channels.get(parseLong(id));
			result = c != null && c.subscribers.remove(r.account().shortNum) ? 1 : 0;
		}
		JSONObject o = new JSONObject().put("result", result).put("channel_id", id);
		byte[] data = o.toString().getBytes(StandardCharsets.UTF_8);
		r.callback("safety_channel_quit_res", "(IS[B)V", r.seq, (short) data.length, data);
	}

	/**
	 * 5007 {"channel_id","last_news_time"?}: the channel's newest news for a subscriber, or
	 * with a last_news_time above 0 those older than it (the client pages back with the oldest
	 * it has, 0 while it has none).
	 */
	private void news(Request r) throws JSONException {
		JSONObject req = json(r);
		long before = parseLong(req.optString("last_news_time"));
		if (before <= 0) {
			before = Long.MAX_VALUE;
		}
		JSONArray list = new JSONArray();
		synchronized (this) {
			Channel c = channels.get(parseLong(req.optString("channel_id")));
			if (c != null && c.subscribers.contains(r.account().shortNum)) {
				List<JSONObject> taken = new ArrayList<JSONObject>();
				for (int i = c.news.size() - 1; i >= 0 && taken.size() < 20; i--) {
					JSONObject n = c.news.get(i);
					if (parseLong(n.optString("push_timestamp")) < before) {
						taken.add(0, n);
					}
				}
				for (JSONObject n : taken) {
					list.put(n);
				}
			}
		}
		JSONObject o = new JSONObject().put("result", 1).put("news", list);
		byte[] data = o.toString().getBytes(StandardCharsets.UTF_8);
		r.callback("safety_news_res", "(IS[B)V", r.seq, (short) data.length, data);
	}

	/**
	 * 3083 (tag 1 = group id): for a manager of the group, tag 1 group id then one tag 2 per
	 * pending applicant (short number (4), name (64)), as NoticeGroupApplyInfoThread reads
	 * them; empty for anyone else or with none pending.
	 */
	private void joinApplyList(Request r) {
		Tlv.Item idItem = Tlv.find(r.items(), 1);
		long groupId = idItem == null ? 0 : idItem.asLong();
		Tlv.Writer w = new Tlv.Writer();
		ServerState state = r.state();
		Group g = state.group(groupId);
		List<Integer> pending = new ArrayList<Integer>();
		synchronized (this) {
			Set<Integer> set = applications.get(groupId);
			if (set != null) {
				pending.addAll(set);
			}
		}
		synchronized (state) {
			if (g != null && g.canEdit(r.account()) && !pending.isEmpty()) {
				w.addLong(1, groupId);
				for (int shortNum : pending) {
					Account a = state.accountByShortNum(shortNum);
					byte[] v = new byte[68];
					System.arraycopy(Tlv.le32(shortNum), 0, v, 0, 4);
					System.arraycopy(Tlv.fixed(a == null ? "" : a.displayName(), 64), 0, v, 4, 64);
					w.add(2, v);
				}
			}
		}
		byte[] data = w.count() == 0 ? new byte[0] : w.toBytes();
		r.callback("notice_group_join_apply_list_res", "(IS[B)V", r.seq, (short) data.length, data);
	}

	/**
	 * 3085: tag 1 group id, then one tag 2 per decision (applicant short number (4), 1 accept /
	 * 2 refuse). A manager's decision ends the application; an accepted applicant joins as a
	 * member. Answer: tag 1 result (4 bytes, 1 = done).
	 */
	private void joinApplyResult(Request r) {
		List<Tlv.Item> items = r.items();
		Tlv.Item idItem = Tlv.find(items, 1);
		long groupId = idItem == null ? 0 : idItem.asLong();
		ServerState state = r.state();
		Group g = state.group(groupId);
		int result = 0;
		if (g != null && g.canEdit(r.account())) {
			for (Tlv.Item item : items) {
				if (item.tag != 2 || item.value.length < 5) {
					continue;
				}
				int shortNum = Tlv.le32(item.value, 0);
				boolean pending;
				synchronized (this) {
					Set<Integer> set = applications.get(groupId);
					pending = set != null && set.remove(shortNum);
				}
				Account a = state.accountByShortNum(shortNum);
				if (pending && a != null) {
					if (item.value[4] == 1) {
						state.addMember(groupId, a, Group.ROLE_MEMBER);
					}
					result = 1;
				}
			}
		}
		byte[] data = new Tlv.Writer().addInt(1, result).toBytes();
		r.callback("notice_group_join_apply_result_info_res", "(IS[B)V", r.seq, (short) data.length, data);
	}

	private static JSONObject json(Request r) {
		try {
			String s = r.body == null ? "" : new String(r.body, StandardCharsets.UTF_8).trim();
			return s.isEmpty() ? new JSONObject() : new JSONObject(s);
		} catch (JSONException e) {
			return new JSONObject();
		}
	}

	private static long parseLong(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
