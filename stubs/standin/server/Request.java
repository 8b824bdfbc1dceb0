/*
 * Stand-in server: one request as the native library received it, with the sequence number
 * proxy_Request_send (or the dedicated native) returned to the caller; the answer carries it.
 */
package standin.server;

import java.util.List;

public final class Request {
	/** Request id of proxy_Request_send (e.g. 3025), or 0 for a dedicated native. */
	public final int id;
	/** Name of the dedicated native (e.g. "profile_ext_req"), or "proxy_Request_send". */
	public final String nativeName;
	public final int seq;
	public final byte[] body;
	/** The arguments of a dedicated native, as passed. */
	public final Object[] args;
	/** The signed-in session the request came through; null before sign-in. */
	public final Session session;
	public final NativeLibrary library;

	Request(int id, String nativeName, int seq, byte[] body, Object[] args, Session session, NativeLibrary library) {
		this.id = id;
		this.nativeName = nativeName;
		this.seq = seq;
		this.body = body == null ? new byte[0] : body;
		this.args = args;
		this.session = session;
		this.library = library;
	}

	public List<Tlv.Item> items() {
		return Tlv.parse(body);
	}

	public ServerState state() {
		return library.state;
	}

	public Account account() {
		return session == null ? null : session.account;
	}

	public void callback(String name, String signature, Object... args) {
		library.callback(name, signature, args);
	}
}
