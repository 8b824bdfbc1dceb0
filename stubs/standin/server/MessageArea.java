/*
 * Messaging server stand-in, message area: 3015 NOTICE_SEND_REQ (stored, answered with
 * notice_send_res and relayed to the members as new_notice_info) and 3017 NOTICE_SEND_OUT_INFO (a
 * message with a file is relayed once its sender reports the upload done). Alert (0x0F) and
 * panic (0x11: state 1 start, 2 the owner's end, 5 a manager's release) messages open and close
 * the group's alerts and panics that notice_group_emergency_status_res lists.
 * <p>
 * Request tags (MsgHandler NOTICE_SEND_REQ): 1 group id (8), 2 message type, 3 content, 4 file
 * name, 5 state code, 6 sender type, 7 receiver type (1 = listed receivers only), 8 receiver
 * count, 9 receiver ids (8 each), 10 file size, 11 file time, 12 location, 13 reunification,
 * 14 alert name, 16 alert id (8), 18 panic owner (4), 19-21 tip info, 22 sender name (64), 23
 * sender short number (4), 24 alias (64). The relay keeps them and adds the server's 23 sender,
 * 50 message id (8), 51 file URL and 52 time (4, seconds), which MsgHandler.parseRevMessage reads.
 */
package standin.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class MessageArea {

	static final int TYPE_TEXT = 0x01;
	static final int TYPE_ALERT = 0x0F;
	static final int TYPE_PANIC = 0x11;
	static final int STATE_PANIC_START = 1;
	static final int STATE_PANIC_END = 2;
	/** A manager releases another member's panic, named by tag 18. */
	static final int STATE_PANIC_RELEASE = 5;
	static final int STATE_ALERT = 3;
	static final int STATE_ALERT_RELEASE = 4;

	private MessageArea() {
	}

	static void register(NativeLibrary lib) {
		lib.handle(3015, MessageArea::send);
		lib.handle(3017, MessageArea::sendOut);
	}

	/**
	 * 3015 answer: tag 1 result (4), 2 message id (8), 3 upload URL when the message carries a
	 * file, 5 group id (8), 6 message type, 9 time (4).
	 */
	private static void send(Request r) {
		Notice n = submit(r.library, r.account(), r.items());
		Tlv.Writer w = new Tlv.Writer();
		if (n == null) {
			w.addInt(1, 0);
		} else {
			w.addInt(1, 1).addLong(2, n.id);
			if (n.fileUrl != null) {
				w.addText(3, n.fileUrl);
			}
			w.addLong(5, n.groupId).addByte(6, n.type).addInt(9, n.time);
		}
		byte[] data = w.toBytes();
		r.callback("notice_send_res", "(IS[BIJ)V", r.seq, (short) data.length, data, 0, 0L);
		if (n != null && !n.held) {
			relay(r.library, n);
		}
	}

	/** 3017 (tag 1 = message id): the sender's upload is done, so the held message goes out. */
	private static void sendOut(Request r) {
		Tlv.Item idItem = Tlv.find(r.items(), 1);
		Notice n = idItem == null ? null : r.state().notice(idItem.asLong());
		boolean release = n != null && n.senderShortNum == r.account().shortNum && n.held;
		Tlv.Writer w = new Tlv.Writer().addInt(1, n != null && n.senderShortNum == r.account().shortNum ? 1 : 0);
		if (n != null) {
			w.addLong(2, n.id);
		}
		byte[] data = w.toBytes();
		r.callback("notice_send_out_res", "(IS[B)V", r.seq, (short) data.length, data);
		if (release) {
			n.held = false;
			relay(r.library, n);
		}
	}

	/**
	 * Stores a message of a member; null when the sender is not in the group. A message with a
	 * file size gets an upload URL and is held until NOTICE_SEND_OUT_INFO.
	 */
	static Notice submit(NativeLibrary lib, Account sender, List<Tlv.Item> items) {
		Tlv.Item gid = Tlv.find(items, 1);
		Tlv.Item type = Tlv.find(items, 2);
		Tlv.Item stateCode = Tlv.find(items, 5);
		Tlv.Item fileSize = Tlv.find(items, 10);
		ServerState state = lib.state;
		synchronized (state) {
			Group g = gid == null ? null : state.group(gid.asLong());
			Group.Member m = g == null ? null : g.member(sender);
			if (m == null || type == null) {
				return null;
			}
			String fileUrl = fileSize != null && fileSize.asInt() > 0 ? StandInServer.newFileUrl(state) : null;
			Notice n = new Notice(state.nextMessageId(), g.id, sender.shortNum, type.asByte() & 0xFF,
					stateCode == null ? 0 : stateCode.asByte(), now(), new ArrayList<Tlv.Item>(items), fileUrl);
			n.held = fileUrl != null;
			state.addNotice(n);
			track(state, n, g, m, items);
			return n;
		}
	}

	/** Alerts and panics the message opens or closes. */
	private static void track(ServerState state, Notice n, Group g, Group.Member sender, List<Tlv.Item> items) {
		if (n.type == TYPE_ALERT && n.stateCode == STATE_ALERT) {
			Tlv.Item name = Tlv.find(items, 14);
			String alertType = name != null ? name.asText() : n.content();
			state.addAlert(new Alert(n.id, g.id, n.senderShortNum, senderName(sender.account, items), alertType,
					n.time, sender.role));
		} else if (n.type == TYPE_ALERT && n.stateCode == STATE_ALERT_RELEASE) {
			Tlv.Item alertId = Tlv.find(items, 16);
			if (alertId != null) {
				state.releaseAlert(g.id, alertId.asLong());
			}
		} else if (n.type == TYPE_PANIC && n.stateCode == STATE_PANIC_START) {
			state.startPanic(new Panic(n.id, g.id, n.senderShortNum, senderName(sender.account, items), n.time));
		} else if (n.type == TYPE_PANIC && (n.stateCode == STATE_PANIC_END || n.stateCode == STATE_PANIC_RELEASE)) {
			Tlv.Item owner = Tlv.find(items, 18);
			state.endPanic(g.id, owner != null ? owner.asInt() : n.senderShortNum);
		} else if (n.type == NoticeGroupArea.TYPE_TIP) {
			NoticeGroupArea.tipSent(n, g, sender.account, items);
		} else if (n.type == NoticeGroupArea.TYPE_REUNIFICATION) {
			NoticeGroupArea.reunificationSent(n, g, sender.account, items);
		}
	}

	/** Sends the message as new_notice_info to the signed-in member it is addressed to. */
	static void relay(NativeLibrary lib, Notice n) {
		Session s = lib.session();
		if (s == null) {
			return;
		}
		Account sender;
		synchronized (lib.state) {
			Group g = lib.state.group(n.groupId);
			if (g == null || g.member(s.account) == null || !addressedTo(n, s.account)) {
				return;
			}
			sender = lib.state.accountByShortNum(n.senderShortNum);
		}
		final byte[] data = relayBody(n, sender);
		lib.deliverMessage(n.id, () -> lib.callback("new_notice_info", "(IS[BIJI)V", 0, (short) data.length,
				data, 0, 0L, 0));
	}

	/**
	 * Receiver type 1 limits the message to the listed ids (and its sender); without a list (the
	 * app's "@All") it goes to every member.
	 */
	private static boolean addressedTo(Notice n, Account a) {
		Tlv.Item revType = Tlv.find(n.items, 7);
		Tlv.Item receivers = Tlv.find(n.items, 9);
		if (revType == null || revType.asByte() != 1 || receivers == null || a.shortNum == n.senderShortNum) {
			return true;
		}
		for (int i = 0; i + 8 <= receivers.value.length; i += 8) {
			if (Tlv.le64(receivers.value, i) == a.shortNum) {
				return true;
			}
		}
		return false;
	}

	static byte[] relayBody(Notice n, Account sender) {
		Tlv.Writer w = new Tlv.Writer();
		boolean named = false;
		for (Tlv.Item item : n.items) {
			if (item.tag == 23 || item.tag == 50 || item.tag == 51 || item.tag == 52) {
				continue;
			}
			if (item.tag == 22) {
				if (item.asText().isEmpty()) {
					continue;
				}
				named = true;
			}
			w.add(item);
		}
		if (!named && sender != null) {
			w.addFixedText(22, sender.displayName(), 64);
		}
		w.addInt(23, n.senderShortNum).addLong(50, n.id);
		if (n.fileUrl != null) {
			w.addText(51, n.fileUrl);
		}
		w.addInt(52, n.time);
		return w.toBytes();
	}

	private static String senderName(Account a, List<Tlv.Item> items) {
		Tlv.Item name = Tlv.find(items, 22);
		return name != null && !name.asText().isEmpty() ? name.asText() : a.displayName();
	}

	/** A text message from another member (StandInServer.sendMessage), relayed like the app's. */
	static Notice sendText(NativeLibrary lib, String fromAccount, long groupId, String text) {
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
		items.add(new Tlv.Item(2, new byte[] { TYPE_TEXT }));
		items.add(new Tlv.Item(3, text.getBytes(StandardCharsets.UTF_8)));
		items.add(new Tlv.Item(6, new byte[] { (byte) (m.role != 0 ? 1 : 0) }));
		items.add(new Tlv.Item(7, new byte[] { 0 }));
		items.add(new Tlv.Item(8, Tlv.le16(0)));
		items.add(new Tlv.Item(22, Tlv.fixed(from.displayName(), 64)));
		final Notice n = submit(lib, from, items);
		lib.post(() -> relay(lib, n));
		return n;
	}

	static int now() {
		return (int) (System.currentTimeMillis() / 1000);
	}
}
