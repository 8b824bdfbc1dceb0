/*
 * Messaging server stand-in, registration area: the two pre-sign-in natives.
 * proxy_register_api_req is answered with register_api_res (tag 1 result, 2 registration
 * session id, 3 registration URL, 7 account-name check URL) pointing at this stand-in's HTTPS
 * server, where RegisterActivity then checks the name and registers the account.
 * proxy_register_url_req is answered with register_url_res (tag 1 result, 2..8 and 10..11 page
 * URLs, 9 news frequency), which JNIMsgProxy.register_url_res stores in Constants.
 */
package standin.server;

final class RegistrationArea {

	private RegistrationArea() {
	}

	static void register(NativeLibrary lib) {
		lib.handleNative("proxy_register_api_req", RegistrationArea::registerApi);
		lib.handleNative("proxy_register_url_req", RegistrationArea::registerUrl);
	}

	private static void registerApi(Request r) {
		byte[] data = new Tlv.Writer().addInt(1, 1)
				.addText(2, r.state().newRegisterSession())
				.addText(3, StandInServer.httpsBase() + "/register/create")
				.addText(7, StandInServer.httpsBase() + "/register/check")
				.toBytes();
		// over a network the answer comes after the screen that asked is shown (it reads it from there)
		r.library.schedule(() -> r.callback("register_api_res", "(IS[B)V", r.seq, (short) data.length, data), 200);
	}

	private static void registerUrl(Request r) {
		byte[] data = new Tlv.Writer().addInt(1, 1)
				.addText(2, StandInServer.pageUrl("register"))
				.addText(3, StandInServer.pageUrl("faq"))
				.addText(4, StandInServer.pageUrl("users"))
				.addText(5, FeedbackArea.feedbackUrl())
				.addText(6, StandInServer.pageUrl("features"))
				.addText(7, StandInServer.pageUrl("terms"))
				.addText(8, StandInServer.pageUrl("privacy"))
				.addByte(9, StandInServer.NEWS_FREQUENCY)
				.addText(10, StandInServer.pageUrl("forgot-password"))
				.addText(11, FeedbackArea.attachmentUrl())
				.toBytes();
		r.callback("register_url_res", "(IS[B)V", r.seq, (short) data.length, data);
	}
}
