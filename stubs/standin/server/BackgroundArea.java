/*
 * Messaging server stand-in, background area: what the server pushes to a signed-in member
 * without a request of the app. Another member's alert and panic (raised and released) go
 * through the message area's store and relay as new_notice_info, as the member's own sends do
 * (MessagesTabArea raises the alert); the server's system notices (sys_info); a check-in
 * opened and closed in a group of the signed-in member (check_in_info, check_in_closed_info);
 * another organisation member's emergency (alert_info); a member's tip report, picture or video with
 * its file.
 */
package standin.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class BackgroundArea {

	private BackgroundArea() {
	}

	/** The member who raised the alert releases it (state 4, tag 16 = the alert's id). */
	public static Notice releaseAlert(String fromAccount, long groupId, long alertId) {
		List<Tlv.Item> items = base(fromAccount, groupId, MessageArea.TYPE_ALERT, MessageArea.STATE_ALERT_RELEASE, "");
		items.add(new Tlv.Item(16, Tlv.le64(alertId)));
		return push(fromAccount, items);
	}

	/** Another member starts a panic (type 0x11, state 1) in the group. */
	public static Notice startPanic(String fromAccount, long groupId) {
		return push(fromAccount, base(fromAccount, groupId, MessageArea.TYPE_PANIC, MessageArea.STATE_PANIC_START, ""));
	}

	/**
	 * The member ends the panic (state 2): tag 18 names the panic's owner and tag 16 the id of
	 * the message that started it, as an alert's release names the alert.
	 */
	public static Notice endPanic(String fromAccount, long groupId) {
		NativeLibrary lib = NativeLibrary.get();
		int owner = lib.state.account(fromAccount).shortNum;
		List<Tlv.Item> items = base(fromAccount, groupId, MessageArea.TYPE_PANIC, MessageArea.STATE_PANIC_END, "");
		items.add(new Tlv.Item(18, Tlv.le32(owner)));
		for (Panic p : lib.state.openPanics(groupId)) {
			if (p.userShortNum == owner) {
				items.add(new Tlv.Item(16, Tlv.le64(p.id)));
			}
		}
		return push(fromAccount, items);
	}

	/**
	 * The server's system notice to the signed-in account (sys_info): type 3 tells the client
	 * that its account changed on the server, so it signs in again. The notice gets the next
	 * message id, which get_current_msgId answers while it is delivered.
	 */
	public static void systemNotice(final int type, final String text) {
		final NativeLibrary lib = NativeLibrary.get();
		lib.post(() -> {
			Session s = lib.session();
			if (s == null) {
				return;
			}
			long id = lib.state.nextMessageId();
			byte[] msg = text.getBytes(StandardCharsets.UTF_8);
			byte[] time = Tlv.le64(System.currentTimeMillis() / 1000);
			lib.deliverMessage(id, () -> lib.callback("sys_info", "(IBJI[B[BI)V", (int) id, (byte) type,
					0L, msg.length, msg, time, 0));
		});
	}

	/**
	 * Tells the signed-in member of the check-in's group that the check-in opened (check_in_info):
	 * {"group_id", "check_in": {"check_in_id", "check_in_subject", "send_time" (ms),
	 * "sender_user_id", "sender_name", "sender_alias", "sender_type", "sound"}}, as the app's
	 * main handler reads it (code 23).
	 */
	public static void checkInOpened(final ServicesArea.CheckIn c) {
		final NativeLibrary lib = NativeLibrary.get();
		lib.post(() -> {
			if (!memberSignedIn(lib, c.groupId)) {
				return;
			}
			try {
				JSONObject checkIn = new JSONObject();
				checkIn.put("check_in_id", c.id);
				checkIn.put("check_in_subject", c.subject);
				checkIn.put("send_time", c.sendTimeMillis);
				checkIn.put("sender_user_id", c.senderShortNum);
				checkIn.put("sender_name", c.senderName);
				checkIn.put("sender_alias", "");
				Group.Member sender = lib.state.group(c.groupId).member(lib.state.accountByShortNum(c.senderShortNum));
				checkIn.put("sender_type", sender != null && sender.role != 0 ? 1 : 0);
				checkIn.put("sound", 1);
				JSONObject info = new JSONObject();
				info.put("group_id", c.groupId);
				info.put("check_in", checkIn);
				byte[] data = info.toString().getBytes(StandardCharsets.UTF_8);
				lib.callback("check_in_info", "(IS[B)V", 0, (short) data.length, data);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		});
	}

	/**
	 * The account closes the check-in; the server ends it and tells the signed-in member of its
	 * group (check_in_closed_info): {"group_id", "check_in_id", "check_in_subject",
	 * "close_sender_user_id", "close_sender_name", "close_sender_alias", "close_time" (ms)}, as
	 * the app's main handler reads it (code 25).
	 */
	public static void closeCheckIn(final ServicesArea.CheckIn c, String closerAccount) {
		final NativeLibrary lib = NativeLibrary.get();
		final Account closer = lib.state.account(closerAccount);
		if (closer == null) {
			throw new IllegalArgumentException("no account " + closerAccount);
		}
		lib.state.closeCheckIn(c.id);
		final long closeTime = System.currentTimeMillis();
		lib.post(() -> {
			if (!memberSignedIn(lib, c.groupId)) {
				return;
			}
			try {
				JSONObject info = new JSONObject();
				info.put("group_id", c.groupId);
				info.put("check_in_id", c.id);
				info.put("check_in_subject", c.subject);
				info.put("close_sender_user_id", closer.shortNum);
				info.put("close_sender_name", closer.displayName());
				info.put("close_sender_alias", "");
				info.put("close_time", closeTime);
				byte[] data = info.toString().getBytes(StandardCharsets.UTF_8);
				lib.callback("check_in_closed_info", "(IS[B)V", 0, (short) data.length, data);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		});
	}

	/**
	 * Another member of the organisation reports an emergency for the whole organisation (scope 1):
	 * the server keeps it and tells the signed-in member of the same organisation (alert_info,
	 * msgType 1): the emergency's id, its type (100 bytes), its action, the reporter's user id
	 * (32 bytes, the account before "@"), the time in seconds (8 bytes, little-endian) and the
	 * info led by one byte naming the sound to ring; no silence time or mode, and the release
	 * sound mode left to the client (0).
	 */
	public static OrganisationArea.ReportedAlert organisationAlert(String fromAccount, String type, String action,
			String info, char sound) {
		Account from = NativeLibrary.get().state.account(fromAccount);
		if (from == null || from.orgNumber <= 0) {
			throw new IllegalArgumentException(fromAccount + " is not in an organisation");
		}
		OrganisationArea.ReportedAlert alert = OrganisationArea.get().report(type, from.name, action, info, 1);
		pushAlertInfo(alert, from, (byte) 1, sound + info);
		return alert;
	}

	/** The reporter releases the emergency: the same alert_info with msgType 2 and the alert's id. */
	public static void releaseOrganisationAlert(OrganisationArea.ReportedAlert alert) {
		alert.released = true;
		pushAlertInfo(alert, NativeLibrary.get().state.account(alert.reporter), (byte) 2, alert.info);
	}

	private static void pushAlertInfo(final OrganisationArea.ReportedAlert alert, final Account from, final byte msgType,
			final String text) {
		final NativeLibrary lib = NativeLibrary.get();
		final long time = System.currentTimeMillis() / 1000;
		lib.post(() -> {
			Session s = lib.session();
			if (s == null || s.account.orgNumber != from.orgNumber || s.account == from) {
				return;
			}
			String userId = from.name.indexOf('@') > 0 ? from.name.substring(0, from.name.indexOf('@')) : from.name;
			byte[] msg = text.getBytes(StandardCharsets.UTF_8);
			lib.callback("alert_info", "(IB[B[B[B[B[BIIJI)V", alert.id, msgType, Tlv.fixed(alert.type, 100),
					Tlv.fixed(alert.action, 100), Tlv.fixed(userId, 32), Tlv.le64(time), msg, 0, 0, 0L, 0);
		});
	}

	/**
	 * A member reports a tip of the given type to the group (type 18, state code 7), as
	 * TipTypeActivity sends one: tag 3 the JSON with its Title, tag 4 the report file's name,
	 * tag 10 its size, tag 19 the tip type (8-byte id 0, then the 64-byte name). The report goes
	 * to the message's file URL as the member's upload would put it, then the message goes out.
	 */
	public static Notice sendTip(String fromAccount, long groupId, String tipType, String title, byte[] report) {
		final NativeLibrary lib = NativeLibrary.get();
		List<Tlv.Item> items = base(fromAccount, groupId, NoticeGroupArea.TYPE_TIP, 7,
				new JSONObject(java.util.Collections.singletonMap("Title", title)).toString());
		items.add(new Tlv.Item(4, (System.currentTimeMillis() + ".tip").getBytes(StandardCharsets.UTF_8)));
		items.add(new Tlv.Item(10, Tlv.le32(report.length)));
		byte[] typeInfo = new byte[72];
		System.arraycopy(Tlv.fixed(tipType, 64), 0, typeInfo, 8, 64);
		items.add(new Tlv.Item(19, typeInfo));
		return uploaded(lib, fromAccount, items, report);
	}

	/**
	 * A member sends a picture (type 4) or a video (type 3) to the group, as ChatActivity sends
	 * one: tag 4 the file's name, tag 10 its size. The file goes to the message's file URL as the
	 * member's upload would put it, then the message goes out.
	 */
	public static Notice sendFile(String fromAccount, long groupId, int type, String fileName, byte[] content) {
		List<Tlv.Item> items = base(fromAccount, groupId, type, 0, "");
		items.add(new Tlv.Item(4, fileName.getBytes(StandardCharsets.UTF_8)));
		items.add(new Tlv.Item(10, Tlv.le32(content.length)));
		return uploaded(NativeLibrary.get(), fromAccount, items, content);
	}

	/** Stores the message, puts its file where its URL points, and relays it. */
	private static Notice uploaded(final NativeLibrary lib, String fromAccount, List<Tlv.Item> items, byte[] file) {
		final Notice n = MessageArea.submit(lib, lib.state.account(fromAccount), items);
		lib.state.putFile(n.fileUrl.substring(n.fileUrl.indexOf("id=") + 3), file);
		n.held = false;
		lib.post(() -> MessageArea.relay(lib, n));
		return n;
	}

	/** Whether a session is up and its account is in the group. */
	private static boolean memberSignedIn(NativeLibrary lib, long groupId) {
		Session s = lib.session();
		Group g = s == null ? null : lib.state.group(groupId);
		return g != null && g.member(s.account) != null;
	}

	private static List<Tlv.Item> base(String fromAccount, long groupId, int type, int stateCode, String text) {
		NativeLibrary lib = NativeLibrary.get();
		Account from = lib.state.account(fromAccount);
		if (from == null) {
			throw new IllegalArgumentException("no account " + fromAccount);
		}
		Group g = lib.state.group(groupId);
		Group.Member m = g == null ? null : g.member(from);
		if (m == null) {
			throw new IllegalArgumentException(fromAccount + " is not in group " + groupId);
		}
		List<Tlv.Item> items = new ArrayList<Tlv.Item>();
		items.add(new Tlv.Item(1, Tlv.le64(groupId)));
		items.add(new Tlv.Item(2, new byte[] { (byte) type }));
		items.add(new Tlv.Item(3, text.getBytes(StandardCharsets.UTF_8)));
		items.add(new Tlv.Item(5, new byte[] { (byte) stateCode }));
		items.add(new Tlv.Item(6, new byte[] { (byte) (m.role != 0 ? 1 : 0) }));
		items.add(new Tlv.Item(7, new byte[] { 0 }));
		items.add(new Tlv.Item(8, Tlv.le16(0)));
		items.add(new Tlv.Item(22, Tlv.fixed(from.displayName(), 64)));
		return items;
	}

	private static Notice push(String fromAccount, List<Tlv.Item> items) {
		final NativeLibrary lib = NativeLibrary.get();
		final Notice n = MessageArea.submit(lib, lib.state.account(fromAccount), items);
		lib.post(() -> MessageArea.relay(lib, n));
		return n;
	}
}
