/*
 * Stand-in for the HTTPS account server at https://http-&lt;server address&gt;/ and the file server,
 * on loopback (JDK com.sun.net.httpserver). It serves what the app's HTTP clients call:
 * <ul>
 * <li>POST / : the account check (HttpAPIUtils.checkAccountReq) and the OMAS server list
 * (getOMASInfo), answered {result_code, data:{is_sonim_account, login_accounts, omas_list,
 * url_list, news_frequency, register_api_res}} from the stored accounts;</li>
 * <li>GET /web/&lt;page&gt; : the pages the url_list and register_url_res hand out;</li>
 * <li>POST /register/check and /register/create : the account-name check and the registration
 * RegisterActivity posts to the URLs register_api_res hands out;</li>
 * <li>POST /v1.0/cgConfig/getJalsatecConfig, /v1.0/roster/getStaffPhotoInfo and
 * getStudentPhotoInfo : the API calls under api_service_main_url (jalsatec_api_get_res);</li>
 * <li>/maps/api/geocode/json?latlng=.. : the reverse geocoding of LocationActivity's address list
 * (GoogleMpaAddressReq, at maps.google.com and maps.google.cn, which the hosts file maps here),
 * answered by ServicesArea from the places it knows;</li>
 * <li>POST /verify/email-code, /verify/sms-code and /verify/confirm : the verification codes of an
 * account's new e-mail address or phone number (AccountArea), handed out in register_api_res;</li>
 * <li>/feedback?c=attachment and ?c=post : the feedback with its log (FeedbackArea);</li>
 * <li>/file?id=..&amp;c=upload (POST raw bytes) and &amp;c=download (GET) : the file server behind
 * the file URLs the server hands out in its answers, including the member lists of groups.</li>
 * </ul>
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class HttpsStandIn {

	private final HttpsServer server;
	private final ExecutorService pool;
	private final NativeLibrary library;
	final AtomicInteger inFlight = new AtomicInteger();

	HttpsStandIn(TlsMaterial tls, NativeLibrary library, InetAddress host, int port) throws Exception {
		this.library = library;
		try {
			server = HttpsServer.create(new InetSocketAddress(host, port), 0);
		} catch (BindException e) {
			throw new IllegalStateException("cannot listen on " + host + " port " + port
					+ " (the app's URL https://http-<server address>/ has no port, so the stand-in needs 443:"
					+ " run as root or with CAP_NET_BIND_SERVICE)", e);
		}
		server.setHttpsConfigurator(new HttpsConfigurator(tls.serverContext()));
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "standin https");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(pool);
		server.createContext("/", this::exchange);
	}

	void start() {
		server.start();
	}

	void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	private void exchange(HttpExchange ex) throws IOException {
		inFlight.incrementAndGet();
		try {
			route(ex);
		} catch (Exception e) {
			library.errors.add(new RuntimeException("stand-in https " + ex.getRequestURI(), e));
			e.printStackTrace();
			send(ex, 500, "text/plain", "server error".getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
			inFlight.decrementAndGet();
		}
	}

	private void route(HttpExchange ex) throws Exception {
		String path = ex.getRequestURI().getPath();
		byte[] body = ex.getRequestBody().readAllBytes();
		if (path.equals("/")) {
			json(ex, accountCheck(new JSONObject(text(body))));
		} else if (path.startsWith("/web/")) {
			page(ex, path.substring(5));
		} else if (path.equals("/register/check")) {
			json(ex, registerCheck(new JSONObject(text(body))));
		} else if (path.equals("/register/create")) {
			json(ex, registerCreate(new JSONObject(text(body))));
		} else if (path.startsWith(AccountArea.VERIFICATION_PATHS)) {
			json(ex, AccountArea.verification(library.state, path, new JSONObject(text(body))));
		} else if (path.equals(FeedbackArea.PATH)) {
			json(ex, FeedbackArea.get().exchange(query(ex), ex.getRequestHeaders().getFirst("Content-Type"), body));
		} else if (path.equals("/file")) {
			file(ex, query(ex), body);
		} else if (path.startsWith(OrganisationArea.MAPS_PATH)) {
			byte[] picture = OrganisationArea.get().mapPicture(path.substring(OrganisationArea.MAPS_PATH.length()));
			send(ex, picture == null ? 404 : 200, "image/png", picture == null ? new byte[0] : picture);
		} else if (path.equals(OrganisationArea.ROSTER_PATH)) {
			send(ex, 200, "text/plain", OrganisationArea.get().postAttendance(query(ex), body).getBytes(StandardCharsets.UTF_8));
		} else if (path.equals(OrganisationArea.CHECKLIST_PATH)) {
			send(ex, 200, "text/plain", OrganisationArea.get().postChecklist(query(ex), body).getBytes(StandardCharsets.UTF_8));
		} else if (path.equals(OrganisationArea.NIMS_CHECKLIST_PATH)) {
			send(ex, 200, "text/plain", OrganisationArea.get().postRoleChecklist(query(ex), body).getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("/v1.0/cgConfig/getJalsatecConfig")) {
			json(ex, jalsatecConfig(new JSONObject(text(body))));
		} else if (path.equals("/v1.0/safetyIPassApp/getScanQrCodeResult")) {
			json(ex, ServicesArea.get().scanQrCodeResult(tokenAccount(new JSONObject(text(body)), "token"), new JSONObject(text(body))));
		} else if (path.equals("/maps/api/geocode/json")) {
			json(ex, ServicesArea.get().reverseGeocode(query(ex).getOrDefault("latlng", "")));
		} else if (path.equals("/v1.0/roster/getStaffPhotoInfo")) {
			JSONObject req = new JSONObject(text(body));
			photo(ex, req, "staff-" + req.optString("staffId"));
		} else if (path.equals("/v1.0/roster/getStudentPhotoInfo")) {
			JSONObject req = new JSONObject(text(body));
			photo(ex, req, "student-" + req.optString("stuId"));
		} else {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	// ---------------------------------------------------------------- account server

	/** getOMASInfo (empty account) and checkAccountReq (the typed account name). */
	private JSONObject accountCheck(JSONObject req) throws JSONException {
		String account = req.optString("account", "");
		JSONObject data = new JSONObject();
		data.put("is_sonim_account", 0);
		if (!account.isEmpty()) {
			JSONArray loginAccounts = new JSONArray();
			Account a = library.state.account(account);
			if (a != null) {
				loginAccounts.put(a.name);
			}
			data.put("login_accounts", loginAccounts);
		}
		JSONObject omas = new JSONObject();
		omas.put("ip", StandInServer.omasHost());
		omas.put("port", String.valueOf(StandInServer.OMAS_PORT));
		omas.put("serv_domain", StandInServer.serverAddr());
		omas.put("serv_resource", "mobile");
		omas.put("watchdog_timeout", "60");
		omas.put("watchdog_delay", "10");
		data.put("omas_list", new JSONArray().put(omas));
		JSONObject urls = new JSONObject();
		urls.put("faq_url", StandInServer.pageUrl("faq"));
		urls.put("features_url", StandInServer.pageUrl("features"));
		urls.put("uses_url", StandInServer.pageUrl("users"));
		urls.put("feedback_url", FeedbackArea.feedbackUrl());
		urls.put("terms_url", StandInServer.pageUrl("terms"));
		urls.put("privacy_url", StandInServer.pageUrl("privacy"));
		urls.put("forgot_password_url", StandInServer.pageUrl("forgot-password"));
		urls.put("feedback_attachment_url", FeedbackArea.attachmentUrl());
		urls.put("feedback_web_url", StandInServer.pageUrl("feedback-web"));
		urls.put("student_sso_web_url", StandInServer.pageUrl("sso"));
		urls.put("student_forgot_password_url", StandInServer.pageUrl("student-forgot-password"));
		data.put("url_list", urls);
		data.put("news_frequency", String.valueOf(StandInServer.NEWS_FREQUENCY));
		data.put("register_api_res", new JSONObject().put("register_url", StandInServer.pageUrl("register"))
				.put("session_id", library.state.newRegisterSession())
				.put("account_name_check_url", StandInServer.httpsBase() + "/register/check")
				.put("email_verification_code_url", StandInServer.httpsBase() + AccountArea.EMAIL_CODE_PATH)
				.put("sms_verification_code_url", StandInServer.httpsBase() + AccountArea.SMS_CODE_PATH)
				.put("sms_email_verify_url", StandInServer.httpsBase() + AccountArea.VERIFY_PATH));
		return new JSONObject().put("result_code", 1).put("data", data);
	}

	private void page(HttpExchange ex, String name) throws IOException {
		String html = "<html><head><title>" + xml(name) + "</title></head><body><h1>" + xml(name)
				+ "</h1><p>" + xml(StandInServer.serverAddr()) + "</p></body></html>";
		send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	// ---------------------------------------------------------------- registration

	static final int REGISTER_OK = 1;
	static final int REGISTER_ACCOUNT_EXISTS = 12001;
	static final int REGISTER_SESSION_INVALID = 12004;
	static final int REGISTER_REJECTED = 0;

	private JSONObject registerCheck(JSONObject req) throws JSONException {
		int result;
		if (!library.state.isRegisterSession(req.optString("session_id"))) {
			result = REGISTER_SESSION_INVALID;
		} else if (library.state.account(req.optString("account")) != null) {
			result = REGISTER_ACCOUNT_EXISTS;
		} else {
			result = REGISTER_OK;
		}
		return new JSONObject().put("result", result);
	}

	private JSONObject registerCreate(JSONObject req) throws JSONException {
		String account = req.optString("account", "").trim();
		String password = req.optString("password", "");
		int result;
		if (!library.state.isRegisterSession(req.optString("session_id"))) {
			result = REGISTER_SESSION_INVALID;
		} else if (account.isEmpty() || password.isEmpty()) {
			result = REGISTER_REJECTED;
		} else {
			synchronized (library.state) {
				if (library.state.account(account) != null) {
					result = REGISTER_ACCOUNT_EXISTS;
				} else {
					Account a = library.state.registerAccount(account, password);
					String name = req.optString("name", "").trim();
					if (!name.isEmpty()) {
						a.nickName = name;
					}
					result = REGISTER_OK;
				}
			}
		}
		return new JSONObject().put("result", result);
	}

	// ---------------------------------------------------------------- APIs under api_service_main_url

	private Account tokenAccount(JSONObject req, String tokenKey) {
		Account a = library.state.accountForToken(req.optString(tokenKey, null));
		if (a == null || a.shortNum != req.optLong("userId", -1)) {
			return null;
		}
		return a;
	}

	private JSONObject jalsatecConfig(JSONObject req) throws JSONException {
		Account a = tokenAccount(req, "onlineToken");
		if (a == null) {
			return new JSONObject().put("result", 0).put("message", "invalid token");
		}
		JSONObject data = new JSONObject();
		data.put("myOffice", new JSONObject().put("officeSwitch", 0).put("myOfficeUrl", ""));
		data.put("iPass", new JSONObject().put("iPassSwitch", a.iPass ? 1 : 0).put("iPassUrl", StandInServer.pageUrl("ipass")));
		return new JSONObject().put("result", 1).put("data", data);
	}

	/** A photo stored under "staff-&lt;staffId&gt;" or "student-&lt;stuId&gt;"; 404 when there is none. */
	private void photo(HttpExchange ex, JSONObject req, String fileId) throws IOException {
		byte[] content = tokenAccount(req, "token") == null ? null : library.state.file(fileId);
		if (content == null) {
			send(ex, 404, "text/plain", "no photo".getBytes(StandardCharsets.UTF_8));
			return;
		}
		ex.getResponseHeaders().add("CGMD5", ServerState.md5Hex(content));
		send(ex, 200, "application/octet-stream", content);
	}

	// ---------------------------------------------------------------- file server

	private void file(HttpExchange ex, Map<String, String> q, byte[] body) throws IOException {
		String id = q.get("id");
		String c = q.get("c");
		if (id == null) {
			send(ex, 404, "text/plain", "no file".getBytes(StandardCharsets.UTF_8));
			return;
		}
		if ("upload".equals(c)) {
			if (!library.state.isIssuedFile(id)) {
				send(ex, 404, "text/plain", "no such upload".getBytes(StandardCharsets.UTF_8));
				return;
			}
			library.state.putFile(id, body);
			send(ex, 200, "text/plain", "{\"result\":1}\n".getBytes(StandardCharsets.UTF_8));
			return;
		}
		byte[] content;
		if (id.startsWith(StandInServer.MEMBER_LIST_PREFIX)) {
			content = memberList(id.substring(StandInServer.MEMBER_LIST_PREFIX.length()));
		} else {
			content = library.state.file(id);
		}
		if (content == null) {
			send(ex, 404, "text/plain", "no file".getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(ex, 200, "application/octet-stream", content);
	}

	/** The member list a group's info (tag 8) points at, as ReadXmlFile reads it: u id/n/t. */
	private byte[] memberList(String groupIdText) {
		long groupId;
		try {
			groupId = Long.parseLong(groupIdText);
		} catch (NumberFormatException e) {
			return null;
		}
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		synchronized (library.state) {
			Group g = library.state.group(groupId);
			if (g == null) {
				return null;
			}
			sb.append("<members group_id=\"").append(g.id).append("\">\n");
			for (Group.Member m : g.members()) {
				sb.append("<u id=\"").append(m.account.shortNum).append("\" n=\"")
						.append(xml(m.alias.isEmpty() ? m.account.displayName() : m.alias))
						.append("\" t=\"").append(m.role).append("\"/>\n");
			}
		}
		sb.append("</members>\n");
		return sb.toString().getBytes(StandardCharsets.UTF_8);
	}

	// ---------------------------------------------------------------- plumbing

	private static Map<String, String> query(HttpExchange ex) {
		Map<String, String> q = new HashMap<String, String>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw == null) {
			return q;
		}
		for (String part : raw.split("&")) {
			int eq = part.indexOf('=');
			String k = eq < 0 ? part : part.substring(0, eq);
			String v = eq < 0 ? "" : part.substring(eq + 1);
			q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return q;
	}

	private static String text(byte[] body) {
		return new String(body, StandardCharsets.UTF_8).trim();
	}

	private static void json(HttpExchange ex, JSONObject o) throws IOException {
		send(ex, 200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] content) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, content.length == 0 ? -1 : content.length);
		if (content.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(content);
			}
		}
	}

	static String xml(String s) {
		if (s == null) {
			return "";
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
