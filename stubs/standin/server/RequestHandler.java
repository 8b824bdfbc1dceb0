/*
 * Stand-in server: answers one request kind (one request id of proxy_Request_send, or one of the
 * dedicated request natives) through the JNIMsgProxy callback for it. Each area registers its
 * handlers with {@link NativeLibrary#handle(int, RequestHandler)} or
 * {@link NativeLibrary#handleNative(String, RequestHandler)}.
 */
package standin.server;

public interface RequestHandler {
	void handle(Request request) throws Exception;
}
