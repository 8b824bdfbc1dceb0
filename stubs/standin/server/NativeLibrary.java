/*
 * Stand-in for the native "MsgProxy" library behind com.jalsatec.android.libs.msgproxy.MsgProxy
 * (its natives reach this class through ShadowMsgProxy) together with the messaging server it
 * talks to. Like the library it keeps one long-lived com.zallania.support.JNIMsgProxy object,
 * made here because no Java code creates one, and calls that object's public methods from its
 * own thread ("MsgProxy native"): the answer to a request carries the sequence number that
 * proxy_Request_send returned. Requests are answered by the handler registered for their id;
 * one without a handler gets request_timeout(seq) after {@link #requestTimeoutMillis}, as an
 * unanswered request would.
 */
package standin.server;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class NativeLibrary {

	private static NativeLibrary instance;

	/** The one library instance of this class loader (Robolectric sandbox). */
	public static synchronized NativeLibrary get() {
		if (instance == null) {
			instance = new NativeLibrary();
		}
		return instance;
	}

	public final ServerState state = new ServerState();

	private final Map<Integer, RequestHandler> handlers = new ConcurrentHashMap<Integer, RequestHandler>();
	private final Map<String, RequestHandler> nativeHandlers = new ConcurrentHashMap<String, RequestHandler>();
	private final AtomicInteger seq = new AtomicInteger();
	/** Tasks queued or scheduled on the library thread; replaced (not zeroed) by reset(). */
	private volatile AtomicInteger pending = new AtomicInteger();
	final List<Throwable> errors = JniCallbacks.newErrorList();
	private final ThreadLocal<Long> currentMessageId = new ThreadLocal<Long>();
	private final Object threadLock = new Object();
	private ScheduledThreadPoolExecutor thread;
	private volatile JniCallbacks jni;
	private volatile ClassLoader appLoader;
	private volatile Session session;

	/** proxy_create and proxy_initilize ran; sign-in needs both, as the library would. */
	volatile boolean created;
	volatile boolean initialized;
	/** Request ids whose next request the server never answers (no request_timeout either); a test sets one. */
	private final java.util.Set<Integer> withheldOnce = ConcurrentHashMap.newKeySet();
	/** How long an unanswered request waits for request_timeout. */
	final long requestTimeoutMillis = 1000;
	/**
	 * Set by a test: a request is served only once the thread that sent it has done its own work
	 * after the send (it waits or sleeps; at most 1 s), as a network round trip outlasts the
	 * bookkeeping an app does after the call returns (e.g. storing the returned sequence number).
	 */
	public volatile boolean answersAfterSenderReturns;
	/** Newer app version the server offers (userInfo "version_name" and "url"): none. */
	final String versionName = "";
	final String versionInfoUrl = "";

	private NativeLibrary() {
		SignInArea.register(this);
		GroupArea.register(this);
		MessageArea.register(this);
		RegistrationArea.register(this);
		AccountArea.register(this);
		MessagesTabArea.register(this);
		ServicesArea.register(this);
		OrganisationArea.register(this);
		CreateGroupArea.register(this);
		NoticeGroupArea.register(this);
	}

	/** Registers the answer to one proxy_Request_send id. */
	public void handle(int requestId, RequestHandler handler) {
		handlers.put(requestId, handler);
	}

	/** The next proxy_Request_send of this id gets no answer at all. */
	public void withholdNextAnswer(int requestId) {
		withheldOnce.add(requestId);
	}

	/** Registers the answer to one dedicated request native, by its name. */
	public void handleNative(String nativeName, RequestHandler handler) {
		nativeHandlers.put(nativeName, handler);
	}

	// ---------------------------------------------------------------- natives (MsgProxy side,
	// called by com.jalsatec.android.libs.msgproxy.ShadowMsgProxy)

	public void attach(ClassLoader loader) {
		if (appLoader == null) {
			appLoader = loader;
		}
	}

	public void create() {
		created = true;
		callbacks();
	}

	public void initialize() {
		initialized = true;
	}

	public void uninitialize() {
		endSession(false);
		created = false;
		initialized = false;
	}

	public void logout() {
		endSession(true);
	}

	/** proxy_auth_in_with_omas, with its arguments as MsgHandler.Auth_In passes them. */
	public void authIn(byte[] user, byte[] account, byte[] password, byte privacyAccept, byte loginType,
			byte[] deviceUuid, byte ssoFlag, byte[] ssoToken, byte[] omasHost, short omasPort, byte[] domain,
			byte[] resource) {
		final SignInArea.AuthParams params = SignInArea.authParams(user, account, password, privacyAccept,
				loginType, deviceUuid, ssoFlag, ssoToken, omasHost, omasPort, domain, resource);
		post(new Runnable() {
			public void run() {
				SignInArea.authIn(NativeLibrary.this, params);
			}
		});
	}

	/** proxy_Request_send: the sequence number of the request, or -1 when not signed in. */
	public int requestSend(short id, int len, byte[] buf) {
		Session s = session;
		if (s == null) {
			return -1;
		}
		int n = nextSeq();
		Request r = new Request(id & 0xFFFF, "proxy_Request_send", n, copy(buf, len), null, s, this);
		if (withheldOnce.remove(r.id)) {
			return n; // lost on the way: the app's own timer has to notice
		}
		dispatch(r, handlers.get(r.id));
		return n;
	}

	/**
	 * A dedicated request native (profile_ext_req, special_notice_group_list_req, ...): the
	 * sequence number, or -1 when it needs a session and there is none.
	 */
	public int nativeRequest(String name, boolean needsSession, byte[] body, Object... args) {
		Session s = session;
		if (needsSession && s == null) {
			return -1;
		}
		int n = nextSeq();
		Request r = new Request(0, name, n, body, args, s, this);
		dispatch(r, nativeHandlers.get(name));
		return n;
	}

	public int userInfoLength(String key) {
		Session s = session;
		byte[] v = s == null || key == null ? null : s.userInfo.get(key);
		return v == null ? 0 : v.length;
	}

	public int userInfoPayload(String key, byte[] buffer) {
		Session s = session;
		byte[] v = s == null || key == null ? null : s.userInfo.get(key);
		if (v == null || buffer == null) {
			return 0;
		}
		int n = Math.min(v.length, buffer.length);
		System.arraycopy(v, 0, buffer, 0, n);
		return n;
	}

	/** Fills the id of the message being delivered (ASCII digits), as far as the buffer holds. */
	public void currentMessageId(byte[] buffer) {
		Long id = currentMessageId.get();
		if (id == null || buffer == null) {
			return;
		}
		byte[] digits = String.valueOf(id).getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(digits, 0, buffer, 0, Math.min(digits.length, buffer.length));
	}

	// ---------------------------------------------------------------- server side

	public Session session() {
		return session;
	}

	/** True when the account is signed in through this library. */
	public boolean isOnline(Account account) {
		Session s = session;
		return s != null && account != null && s.account.shortNum == account.shortNum;
	}

	void startSession(Session s) {
		session = s;
	}

	private void endSession(boolean notify) {
		Session s = session;
		session = null;
		if (s != null && notify) {
			post(new Runnable() {
				public void run() {
					callback("logout_res", "(B)V", (byte) 1);
				}
			});
		}
	}

	/** Calls one JNIMsgProxy method on the current (library) thread. */
	public void callback(String name, String signature, Object... args) {
		callbacks().call(name, signature, args);
	}

	/** Delivers a message callback with get_current_msgId answering this message's id. */
	void deliverMessage(long messageId, Runnable delivery) {
		currentMessageId.set(messageId);
		try {
			delivery.run();
		} finally {
			currentMessageId.remove();
		}
	}

	private JniCallbacks callbacks() {
		JniCallbacks j = jni;
		if (j == null) {
			synchronized (this) {
				if (jni == null) {
					ClassLoader loader = appLoader != null ? appLoader : NativeLibrary.class.getClassLoader();
					jni = new JniCallbacks(JniCallbacks.newCallbackObject(loader), errors);
				}
				j = jni;
			}
		}
		return j;
	}

	private void dispatch(final Request r, final RequestHandler handler) {
		if (handler == null) {
			schedule(new Runnable() {
				public void run() {
					if (session != null) {
						callback("request_timeout", "(I)V", r.seq);
					}
				}
			}, requestTimeoutMillis);
			return;
		}
		final Thread sender = answersAfterSenderReturns ? Thread.currentThread() : null;
		post(new Runnable() {
			public void run() {
				awaitSenderDone(sender);
				if (r.session != null && r.session != session) {
					return; // signed out before the request was served
				}
				try {
					handler.handle(r);
				} catch (Throwable t) {
					errors.add(new RuntimeException("stand-in handler for " + (r.id != 0 ? r.id : r.nativeName), t));
					t.printStackTrace();
				}
			}
		});
	}

	/** Waits until the sending thread is no longer running or blocked (at most 1 s). */
	private static void awaitSenderDone(Thread sender) {
		long end = System.currentTimeMillis() + 1000;
		while (sender != null && sender != Thread.currentThread() && System.currentTimeMillis() < end) {
			Thread.State s = sender.getState();
			if (s != Thread.State.RUNNABLE && s != Thread.State.BLOCKED) {
				return;
			}
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	void post(Runnable task) {
		schedule(task, 0);
	}

	void schedule(final Runnable task, long delayMillis) {
		final AtomicInteger pending = this.pending;
		pending.incrementAndGet();
		Runnable counted = new Runnable() {
			public void run() {
				try {
					task.run();
				} catch (Throwable t) {
					errors.add(t);
					t.printStackTrace();
				} finally {
					pending.decrementAndGet();
				}
			}
		};
		executor().schedule(counted, Math.max(0, delayMillis), TimeUnit.MILLISECONDS);
	}

	private ScheduledThreadPoolExecutor executor() {
		synchronized (threadLock) {
			if (thread == null) {
				thread = new ScheduledThreadPoolExecutor(1, r -> {
					Thread t = new Thread(r, "MsgProxy native");
					t.setDaemon(true);
					return t;
				});
			}
			return thread;
		}
	}

	/** True once nothing is queued or scheduled on the library thread. */
	boolean awaitIdle(long timeoutMillis) throws InterruptedException {
		long deadline = System.currentTimeMillis() + timeoutMillis;
		while (pending.get() > 0) {
			if (System.currentTimeMillis() > deadline) {
				return false;
			}
			Thread.sleep(5);
		}
		return true;
	}

	/**
	 * Drops queued work, the session and all server state. What the app set up in the library
	 * (proxy_create / proxy_initilize, the JNIMsgProxy object) stays, as the app's own statics
	 * (Constants.isInitProxy) do between tests.
	 */
	void reset() {
		synchronized (threadLock) {
			if (thread != null) {
				thread.shutdownNow();
				thread = null;
			}
			pending = new AtomicInteger();
		}
		session = null;
		seq.set(0);
		errors.clear();
		answersAfterSenderReturns = false;
		withheldOnce.clear();
		state.clear();
		MessagesTabArea.clear();
		ServicesArea.clear();
		OrganisationArea.clear();
		FeedbackArea.clear();
		AccountArea.clear();
	}

	private int nextSeq() {
		int n = seq.incrementAndGet();
		if (n <= 0) {
			seq.set(1);
			n = 1;
		}
		return n;
	}

	private static byte[] copy(byte[] buf, int len) {
		if (buf == null) {
			return new byte[0];
		}
		int n = len < 0 || len > buf.length ? buf.length : len;
		byte[] b = new byte[n];
		System.arraycopy(buf, 0, b, 0, n);
		return b;
	}
}
