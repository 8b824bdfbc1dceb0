/*
 * Stand-in server record of one notice group and its members (part of the messaging server
 * stand-in). Roles follow the app's Constants: 0 member, 1 manager, 2 creator, 3 manager who
 * cannot edit. Access under the ServerState lock.
 */
package standin.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Group {
	public static final byte ROLE_MEMBER = 0;
	public static final byte ROLE_MANAGER = 1;
	public static final byte ROLE_CREATOR = 2;

	public final long id;
	public volatile String name;
	/** Group parent type and sub type, as NOTICE_GROUP_EDIT_REQ tags 3 and 4 send them. */
	public volatile byte parentType = 1;
	public volatile byte type = 1;
	public volatile byte createType = 1;
	public final int creatorShortNum;
	public volatile String managerAlias = "";
	public volatile String memberAlias = "";
	/** Changes with every edit, so the client's group list asks for the details again. */
	volatile long updateTime;
	/** Changes with every member change; sent as the member timestamp (info tag 7). */
	volatile long membersVersion;
	final Map<Integer, Member> members = new LinkedHashMap<Integer, Member>();
	/** Message types enabled in the group (NOTICE_GROUP_EDIT_REQ tag 0x0A, info tag 10). */
	public final Set<Integer> messageTypes = new LinkedHashSet<Integer>();
	/**
	 * Alert types of the group, name to the value NOTICE_GROUP_EDIT_REQ tag 0x27 sends without
	 * its operate byte (sound, send type, name length, name); listed as info tag 0x26.
	 */
	public final Map<String, byte[]> alertTypes = new LinkedHashMap<String, byte[]>();
	/** Further NOTICE_GROUP_EDIT_REQ settings: GPS state (0x20), school (0x22), extra text (0x24), VIP user id (0x25). */
	public volatile byte gpsState = 1;
	public volatile String schoolName = "";
	public volatile String extraText = "";
	public volatile String vipUserId = "";
	/** Member audit (0x18) as the last edit sent it; null until one does. */
	public volatile Byte memberAudit;
	/** Tip types by name (0x1D: name, file, url, receivers, delete, operate, priority, bully). */
	public final Map<String, byte[]> tipTypes = new LinkedHashMap<String, byte[]>();
	/** Reunification / NIMS roles (0x23): user id to role type. */
	public final Map<Long, Integer> assignedRoles = new LinkedHashMap<Long, Integer>();
	/** External contacts an SMS or e-mail of the group also reaches, each {name, country code, phone, e-mail}. */
	final List<String[]> externalContacts = new ArrayList<String[]>();

	/** One member of the group. */
	public static final class Member {
		public final Account account;
		public volatile byte role;
		public volatile String alias = "";

		Member(Account account, byte role) {
			this.account = account;
			this.role = role;
		}
	}

	Group(long id, String name, int creatorShortNum, long now) {
		this.id = id;
		this.name = name;
		this.creatorShortNum = creatorShortNum;
		this.updateTime = now;
		this.membersVersion = now;
	}

	/** Switches a message type on (7 alert, 8 panic, 9 tips ...), as a manager's edit does. */
	public void enableMessageType(int type) {
		messageTypes.add(type);
	}

	/** Adds an alert type with its sound (one character) and send type, as a manager's edit does. */
	public void addAlertType(String name, char sound, byte sendType) {
		byte[] n = name.getBytes(java.nio.charset.StandardCharsets.UTF_8);
		byte[] v = new byte[4 + n.length];
		v[0] = (byte) sound;
		v[1] = sendType;
		System.arraycopy(Tlv.le16(n.length), 0, v, 2, 2);
		System.arraycopy(n, 0, v, 4, n.length);
		alertTypes.put(name, v);
	}

	/** Adds an external contact (no account) to the group; country code, phone or e-mail may be empty. */
	public void addExternalContact(String name, String countryCode, String phone, String email) {
		externalContacts.add(new String[] { name, countryCode, phone, email });
	}

	public Member member(Account account) {
		return account == null ? null : members.get(account.shortNum);
	}

	public List<Member> members() {
		return new ArrayList<Member>(members.values());
	}

	boolean canEdit(Account account) {
		Member m = member(account);
		return m != null && (m.role == ROLE_CREATOR || m.role == ROLE_MANAGER);
	}

	void touch(long now) {
		updateTime = Math.max(now, updateTime + 1);
	}

	void membersChanged(long now) {
		membersVersion = Math.max(now, membersVersion + 1);
		touch(now);
	}
}
