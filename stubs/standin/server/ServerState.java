/*
 * The messaging server stand-in's memory: what the requests send is kept here and every answer
 * is built from it (accounts, groups and their members, messages, alerts, panics, ongoing
 * check-ins, news, uploaded files, sign-in tokens, registration sessions). One lock (this object)
 * guards everything; the native-library thread, the HTTPS threads and the test thread all go
 * through these methods.
 */
package standin.server;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ServerState {

	private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private final Map<Long, Group> groups = new LinkedHashMap<Long, Group>();
	private final List<Notice> notices = new ArrayList<Notice>();
	private final Map<Long, Alert> alerts = new LinkedHashMap<Long, Alert>();
	private final List<Panic> panics = new ArrayList<Panic>();
	private final List<long[]> checkIns = new ArrayList<long[]>();
	private final List<NewsItem> news = new ArrayList<NewsItem>();
	private final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
	private final Set<String> issuedFiles = new HashSet<String>();
	private final Map<String, Account> tokens = new LinkedHashMap<String, Account>();
	private final Map<String, Long> registerSessions = new LinkedHashMap<String, Long>();
	private final SecureRandom random = new SecureRandom();

	private int nextShortNum;
	private long nextGroupId;
	/** Not reset by clear(): message ids stay unique for the app's store, as a server's are. */
	private long nextMessageId = 1;

	ServerState() {
		clear();
	}

	/** Forgets everything (StandInServer.reset()). */
	public synchronized void clear() {
		accounts.clear();
		groups.clear();
		notices.clear();
		alerts.clear();
		panics.clear();
		checkIns.clear();
		news.clear();
		files.clear();
		issuedFiles.clear();
		tokens.clear();
		registerSessions.clear();
		nextShortNum = 100001;
		nextGroupId = 500001;
	}

	// ---- accounts

	/** Creates an account that can sign in with this password; it gets the next short number. */
	public synchronized Account registerAccount(String name, String password) {
		if (name == null || name.trim().isEmpty()) {
			throw new IllegalArgumentException("account name is empty");
		}
		if (account(name) != null) {
			throw new IllegalArgumentException("account exists: " + name);
		}
		Account a = new Account(name.trim(), password, nextShortNum++);
		accounts.put(a.name.toLowerCase(), a);
		return a;
	}

	/** The account with this name, alias, e-mail or phone, or null. */
	public synchronized Account account(String nameOrAlias) {
		if (nameOrAlias == null) {
			return null;
		}
		String text = nameOrAlias.trim();
		Account a = accounts.get(text.toLowerCase());
		if (a != null) {
			return a;
		}
		for (Account candidate : accounts.values()) {
			if (candidate.answersTo(text)) {
				return candidate;
			}
		}
		return null;
	}

	/** Removes the account and its group memberships (3009 ACCOUNT_DELETE_REQ). */
	synchronized void removeAccount(Account a) {
		accounts.remove(a.name.toLowerCase());
		for (Group g : groups.values()) {
			if (g.members.remove(a.shortNum) != null) {
				g.membersChanged(System.currentTimeMillis());
			}
		}
	}

	/** Every account, in registration order. */
	public synchronized java.util.List<Account> accounts() {
		return new java.util.ArrayList<Account>(accounts.values());
	}

	public synchronized Account accountByShortNum(int shortNum) {
		for (Account a : accounts.values()) {
			if (a.shortNum == shortNum) {
				return a;
			}
		}
		return null;
	}

	synchronized String issueToken(Account account) {
		byte[] b = new byte[16];
		random.nextBytes(b);
		String token = hex(b);
		tokens.put(token, account);
		return token;
	}

	/** The account a sign-in token was issued to, or null. */
	public synchronized Account accountForToken(String token) {
		return token == null ? null : tokens.get(token);
	}

	synchronized String newRegisterSession() {
		byte[] b = new byte[8];
		random.nextBytes(b);
		String id = hex(b);
		registerSessions.put(id, System.currentTimeMillis());
		return id;
	}

	synchronized boolean isRegisterSession(String id) {
		return id != null && registerSessions.containsKey(id);
	}

	// ---- groups

	/** Creates a group with the owner as its creator (role 2). */
	public synchronized Group createGroup(Account owner, String name) {
		Group g = new Group(nextGroupId++, name, owner.shortNum, System.currentTimeMillis());
		g.members.put(owner.shortNum, new Group.Member(owner, Group.ROLE_CREATOR));
		groups.put(g.id, g);
		return g;
	}

	/** Adds the account to the group, or changes its role when it is already there. */
	public synchronized Group.Member addMember(long groupId, Account account, byte role) {
		Group g = requireGroup(groupId);
		Group.Member m = g.members.get(account.shortNum);
		if (m == null) {
			m = new Group.Member(account, role);
			g.members.put(account.shortNum, m);
		} else {
			m.role = role;
		}
		g.membersChanged(System.currentTimeMillis());
		return m;
	}

	public synchronized void removeMember(long groupId, Account account) {
		Group g = requireGroup(groupId);
		if (g.members.remove(account.shortNum) != null) {
			g.membersChanged(System.currentTimeMillis());
		}
	}

	public synchronized Group group(long id) {
		return groups.get(id);
	}

	synchronized void deleteGroup(long id) {
		groups.remove(id);
	}

	/** Every group, in creation order. */
	synchronized List<Group> groups() {
		return new ArrayList<Group>(groups.values());
	}

	/** The groups the account is a member of, in creation order. */
	public synchronized List<Group> groupsOf(Account account) {
		List<Group> list = new ArrayList<Group>();
		for (Group g : groups.values()) {
			if (g.member(account) != null) {
				list.add(g);
			}
		}
		return list;
	}

	private Group requireGroup(long id) {
		Group g = groups.get(id);
		if (g == null) {
			throw new IllegalArgumentException("no group " + id);
		}
		return g;
	}

	// ---- messages, alerts, panics, check-ins, news

	synchronized long nextMessageId() {
		return nextMessageId++;
	}

	synchronized void addNotice(Notice n) {
		notices.add(n);
	}

	public synchronized Notice notice(long id) {
		for (Notice n : notices) {
			if (n.id == id) {
				return n;
			}
		}
		return null;
	}

	/** The messages sent to a group, oldest first. */
	public synchronized List<Notice> notices(long groupId) {
		List<Notice> list = new ArrayList<Notice>();
		for (Notice n : notices) {
			if (n.groupId == groupId) {
				list.add(n);
			}
		}
		return list;
	}

	synchronized void addAlert(Alert a) {
		alerts.put(a.id, a);
	}

	synchronized boolean releaseAlert(long groupId, long alertId) {
		Alert a = alerts.get(alertId);
		if (a != null && a.groupId == groupId && a.open) {
			a.open = false;
			return true;
		}
		return false;
	}

	public synchronized List<Alert> openAlerts(long groupId) {
		List<Alert> list = new ArrayList<Alert>();
		for (Alert a : alerts.values()) {
			if (a.groupId == groupId && a.open) {
				list.add(a);
			}
		}
		return list;
	}

	synchronized void startPanic(Panic p) {
		endPanic(p.groupId, p.userShortNum);
		panics.add(p);
	}

	synchronized boolean endPanic(long groupId, int userShortNum) {
		boolean ended = false;
		for (Panic p : panics) {
			if (p.groupId == groupId && p.userShortNum == userShortNum && p.open) {
				p.open = false;
				ended = true;
			}
		}
		return ended;
	}

	public synchronized List<Panic> openPanics(long groupId) {
		List<Panic> list = new ArrayList<Panic>();
		for (Panic p : panics) {
			if (p.groupId == groupId && p.open) {
				list.add(p);
			}
		}
		return list;
	}

	/** Records an ongoing check-in of a group; synchronous_data_res (4019) lists it. */
	public synchronized long openCheckIn(long groupId) {
		long id = nextMessageId++;
		checkIns.add(new long[] { groupId, id });
		return id;
	}

	public synchronized void closeCheckIn(long checkInId) {
		for (int i = checkIns.size() - 1; i >= 0; i--) {
			if (checkIns.get(i)[1] == checkInId) {
				checkIns.remove(i);
			}
		}
	}

	/** Ongoing check-ins of the groups the account is in, as {groupId, checkInId} pairs. */
	synchronized List<long[]> openCheckIns(Account account) {
		List<long[]> list = new ArrayList<long[]>();
		for (long[] c : checkIns) {
			Group g = groups.get(c[0]);
			if (g != null && g.member(account) != null) {
				list.add(c.clone());
			}
		}
		return list;
	}

	/** Publishes a news item that jalsatec_news_req hands out. */
	public synchronized NewsItem publishNews(byte type, String content) {
		NewsItem n = new NewsItem("news-" + nextMessageId++, type, (int) (System.currentTimeMillis() / 1000), content);
		news.add(n);
		return n;
	}

	synchronized List<NewsItem> news() {
		return new ArrayList<NewsItem>(news);
	}

	// ---- files

	/** A new file id that the file server accepts one upload for. */
	synchronized String newFileId() {
		byte[] b = new byte[8];
		random.nextBytes(b);
		String id = hex(b);
		issuedFiles.add(id);
		return id;
	}

	synchronized boolean isIssuedFile(String id) {
		return issuedFiles.contains(id);
	}

	public synchronized void putFile(String id, byte[] content) {
		files.put(id, content.clone());
	}

	public synchronized byte[] file(String id) {
		byte[] b = files.get(id);
		return b == null ? null : b.clone();
	}

	static String md5Hex(byte[] content) {
		try {
			return hex(MessageDigest.getInstance("MD5").digest(content));
		} catch (Exception e) {
			return "";
		}
	}

	static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x & 0xFF));
		}
		return sb.toString();
	}
}
