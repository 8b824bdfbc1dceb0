/*
 * Entry point of the stand-in for the outside world the app talks to: the native MsgProxy
 * library with its messaging server ({@link NativeLibrary}, reached through ShadowMsgProxy), the
 * HTTPS account/file server ({@link HttpsStandIn}) and the UDP reachability answer
 * ({@link UdpProbeResponder}).
 * <p>
 * A test calls {@link #start()} (once; later calls keep the running servers), {@link #reset()}
 * before each test, seeds what it needs through {@link #state()} (e.g.
 * {@code state().registerAccount("alice", "pw1")}), drives the app, and waits with
 * {@link #awaitIdle(long)} plus the main looper. Names: the app's server address
 * (Constants.serverAddr, default R.string.EditAddressActivity_str2) must equal
 * {@link #serverAddr()}; the hosts file given by -Djdk.net.hosts.file maps {@link #hostNames()}
 * to 127.0.0.1.
 */
package standin.server;

import java.net.InetAddress;

import java.util.Arrays;
import java.util.List;

public final class StandInServer {

	/** Server address the app is set to (its default R.string.EditAddressActivity_str2). */
	public static final String DEFAULT_SERVER_ADDR = "server.example";
	/** The app builds https://http-&lt;address&gt;/ without a port. */
	public static final int HTTPS_PORT = 443;
	/** Port handed out in omas_list and checked at sign-in. */
	public static final int OMAS_PORT = 5222;
	/** Constants.serverPort, where CheckIsConnectIternet probes. */
	public static final int PROBE_PORT = 8000;
	/** news_frequency of the account check answer (minutes between news polls). */
	public static final int NEWS_FREQUENCY = 60;
	static final String MEMBER_LIST_PREFIX = "members-";

	private static final String OWNER_THREAD = "standin-server-owner";

	private static volatile String serverAddr = DEFAULT_SERVER_ADDR;
	private static HttpsStandIn https;
	private static Thread owner;

	private StandInServer() {
	}

	/** Starts the HTTPS and UDP servers for {@link #DEFAULT_SERVER_ADDR}. */
	public static void start() throws Exception {
		start(DEFAULT_SERVER_ADDR);
	}

	/**
	 * Makes the TLS material (keytool), installs the trust store, and starts the HTTPS server on
	 * port 443 of the address "http-<address>" resolves to (the hosts file maps it to loopback) and
	 * the UDP probe answer on port 8000 of the address itself. Servers a stand-in of another
	 * Robolectric sandbox left running are stopped first. Idempotent for the same address.
	 */
	public static synchronized void start(String address) throws Exception {
		if (https != null && owner != null && owner.isAlive() && address.equals(serverAddr)) {
			return;
		}
		stop();
		stopOtherOwners();
		serverAddr = address;
		TlsMaterial tls = TlsMaterial.ensure(hostNames());
		tls.installTrustStore();
		final HttpsStandIn h = new HttpsStandIn(tls, NativeLibrary.get(), InetAddress.getByName("http-" + address), HTTPS_PORT);
		final UdpProbeResponder udp;
		try {
			udp = new UdpProbeResponder(InetAddress.getByName(address), PROBE_PORT);
		} catch (Exception e) {
			h.stop();
			throw e;
		}
		h.start();
		udp.start();
		https = h;
		// Owns the ports: interrupting it (stop(), or a start() in another sandbox) closes them.
		owner = new Thread(() -> {
			try {
				Thread.sleep(Long.MAX_VALUE);
			} catch (InterruptedException e) {
				// stop requested
			}
			h.stop();
			udp.stop();
		}, OWNER_THREAD);
		owner.setDaemon(true);
		owner.start();
	}

	/** Stops the servers started by this class; state stays. */
	public static synchronized void stop() throws InterruptedException {
		Thread t = owner;
		owner = null;
		https = null;
		if (t != null) {
			t.interrupt();
			t.join(5000);
		}
	}

	private static void stopOtherOwners() throws InterruptedException {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (OWNER_THREAD.equals(t.getName()) && t != owner) {
				t.interrupt();
				t.join(5000);
			}
		}
	}

	/**
	 * Forgets all server state (accounts, groups, messages, ...), the signed-in session, queued
	 * answers and recorded callback errors. The servers keep running.
	 */
	public static void reset() {
		NativeLibrary.get().reset();
	}

	/** The server's memory, for seeding and for checking what the app sent. */
	public static ServerState state() {
		return NativeLibrary.get().state;
	}

	public static NativeLibrary library() {
		return NativeLibrary.get();
	}

	/**
	 * Waits until the library thread has nothing queued or scheduled and no HTTPS exchange is
	 * running. Callbacks post Messages to the app's handlers; run the main looper afterwards.
	 */
	public static boolean awaitIdle(long timeoutMillis) throws InterruptedException {
		long deadline = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			long left = deadline - System.currentTimeMillis();
			if (!NativeLibrary.get().awaitIdle(Math.max(0, left))) {
				return false;
			}
			HttpsStandIn h = https;
			if (h == null || h.inFlight.get() == 0) {
				return true;
			}
			if (System.currentTimeMillis() > deadline) {
				return false;
			}
			Thread.sleep(5);
		}
	}

	/** Exceptions thrown by the app's callbacks or by stand-in handlers since the last reset. */
	public static List<Throwable> errors() {
		return NativeLibrary.get().errors;
	}

	/**
	 * Another member sends a text message to a group: stored and relayed to the signed-in
	 * member as new_notice_info, as the app's own sends are.
	 */
	public static Notice sendMessage(String fromAccount, long groupId, String text) {
		return MessageArea.sendText(NativeLibrary.get(), fromAccount, groupId, text);
	}

	// ---------------------------------------------------------------- names and URLs

	public static String serverAddr() {
		return serverAddr;
	}

	/** https://http-&lt;address&gt; (no trailing slash), also the api_service_main_url. */
	public static String httpsBase() {
		return "https://http-" + serverAddr;
	}

	/** Host handed out as omas_list[0].ip; sign-in requires it to resolve to loopback. */
	public static String omasHost() {
		return "omas-" + serverAddr;
	}

	/** Every name the hosts file must map to 127.0.0.1 (the certificate covers them), the address lookup's hosts too. */
	public static List<String> hostNames() {
		return Arrays.asList("http-" + serverAddr, serverAddr, "b-" + serverAddr, omasHost(), "maps.google.com", "maps.google.cn");
	}

	static String pageUrl(String page) {
		return httpsBase() + "/web/" + page;
	}

	/** A new URL on the file server that takes one upload ("&amp;c=upload") and serves it. */
	static String newFileUrl(ServerState state) {
		return httpsBase() + "/file?id=" + state.newFileId();
	}

	static String memberListUrl(long groupId) {
		return httpsBase() + "/file?id=" + MEMBER_LIST_PREFIX + groupId;
	}
}
