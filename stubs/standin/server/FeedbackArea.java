/*
 * Stand-in for the account server's feedback pages (HTTPS, routed here by HttpsStandIn under
 * {@link #PATH}): the two URLs the server hands out as feedback_attachment_url and feedback_url
 * (url_list of the account check, register_url_res tags 11 and 5). FeadBackActivity, through
 * HttpSendFile.upFeedFile, first posts the zipped log as multipart/form-data (boundary
 * "******", one part "file" with its file name) to the attachment URL, then posts to the
 * feedback URL with "&amp;feedback=..&amp;account=..&amp;type=..&amp;attachment=.." appended (so
 * that URL carries a query already). Both answers are one JSON line whose "Result" is 1 on
 * success. The feedback is kept with the attachment uploaded just before under the account's name
 * ("&lt;account&gt;-&lt;time&gt;.zip"); a feedback without its attachment is refused.
 */
package standin.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class FeedbackArea {

	static final String PATH = "/feedback";

	/** One feedback as the server received it. */
	public static final class Feedback {
		public final String account;
		public final String text;
		public final String type;
		public final String fileName;
		public final byte[] attachment;

		Feedback(String account, String text, String type, String fileName, byte[] attachment) {
			this.account = account;
			this.text = text;
			this.type = type;
			this.fileName = fileName;
			this.attachment = attachment;
		}
	}

	private static final class Upload {
		final String fileName;
		final byte[] content;

		Upload(String fileName, byte[] content) {
			this.fileName = fileName;
			this.content = content;
		}
	}

	private static final FeedbackArea AREA = new FeedbackArea();

	private final List<Upload> uploads = new ArrayList<Upload>();
	private final List<Feedback> received = new ArrayList<Feedback>();

	private FeedbackArea() {
	}

	public static FeedbackArea get() {
		return AREA;
	}

	/** Drops the received feedback with the rest of the server state (NativeLibrary.reset). */
	static void clear() {
		synchronized (AREA) {
			AREA.uploads.clear();
			AREA.received.clear();
		}
	}

	/** feedback_attachment_url */
	static String attachmentUrl() {
		return StandInServer.httpsBase() + PATH + "?c=attachment";
	}

	/** feedback_url: the client appends its parameters with "&amp;". */
	static String feedbackUrl() {
		return StandInServer.httpsBase() + PATH + "?c=post";
	}

	/** The feedback received so far, oldest first. */
	public synchronized List<Feedback> received() {
		return new ArrayList<Feedback>(received);
	}

	/** One request to {@link #PATH}: c=attachment takes the upload, c=post the feedback. */
	synchronized JSONObject exchange(Map<String, String> query, String contentType, byte[] body) throws JSONException {
		int result = 0;
		if ("attachment".equals(query.get("c"))) {
			Upload u = multipartFile(contentType, body);
			if (u != null) {
				uploads.add(u);
				result = 1;
			}
		} else if ("post".equals(query.get("c"))) {
			String account = query.getOrDefault("account", "");
			Upload u = takeUpload(account);
			if (u != null) {
				received.add(new Feedback(account, query.getOrDefault("feedback", ""), query.getOrDefault("type", ""),
						u.fileName, u.content));
				result = 1;
			}
		}
		return new JSONObject().put("Result", result);
	}

	/** The latest upload named "&lt;account&gt;-..." (the name FeadBackActivity gives the zip), removed. */
	private Upload takeUpload(String account) {
		for (int i = uploads.size() - 1; i >= 0; i--) {
			if (uploads.get(i).fileName.startsWith(account + "-")) {
				return uploads.remove(i);
			}
		}
		return null;
	}

	/** The first part of a multipart/form-data body: its file name and content. */
	private static Upload multipartFile(String contentType, byte[] body) {
		if (contentType == null || contentType.indexOf("boundary=") < 0) {
			return null;
		}
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).trim();
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int start = text.indexOf(boundary);
		int headerEnd = start < 0 ? -1 : text.indexOf("\r\n\r\n", start);
		int end = headerEnd < 0 ? -1 : text.indexOf("\r\n" + boundary, headerEnd + 4);
		if (end < 0) {
			return null;
		}
		String headers = text.substring(start, headerEnd);
		int name = headers.indexOf("filename=\"");
		if (name < 0) {
			return null;
		}
		String fileName = headers.substring(name + 10, headers.indexOf('"', name + 10));
		byte[] content = new byte[end - headerEnd - 4];
		System.arraycopy(body, headerEnd + 4, content, 0, content.length);
		return new Upload(fileName, content);
	}
}
