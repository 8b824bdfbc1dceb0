/*
 * Stand-in server record of one message sent to a group with NOTICE_SEND_REQ (3015): text, file,
 * alert (type 0x0F), panic (type 0x11), tip (type 0x12) and the rest (part of the messaging server
 * stand-in). The request's own TLV items are kept and relayed to the members as new_notice_info,
 * with the server's message id, time and file URL added.
 */
package standin.server;

import java.util.List;

public final class Notice {
	public final long id;
	public final long groupId;
	public final int senderShortNum;
	public final int type;
	public final int stateCode;
	/** Seconds, as the 4-byte time fields carry it. */
	public final int time;
	final List<Tlv.Item> items;
	/** Where the attached file is uploaded to and downloaded from; null without a file. */
	final String fileUrl;
	/** A message with a file waits for NOTICE_SEND_OUT_INFO (3017) before it is relayed. */
	volatile boolean held;

	Notice(long id, long groupId, int senderShortNum, int type, int stateCode, int time, List<Tlv.Item> items,
			String fileUrl) {
		this.id = id;
		this.groupId = groupId;
		this.senderShortNum = senderShortNum;
		this.type = type;
		this.stateCode = stateCode;
		this.time = time;
		this.items = items;
		this.fileUrl = fileUrl;
	}

	/** The value of one of the request's tags (13 is the reunification command), or null. */
	public byte[] value(int tag) {
		Tlv.Item item = Tlv.find(items, tag);
		return item == null ? null : item.value.clone();
	}

	/** The file the sender uploaded for the message, once released (NOTICE_SEND_OUT_INFO); null before or without one. */
	public byte[] uploadedFile() {
		return fileUrl == null || held ? null : NativeLibrary.get().state.file(fileUrl.substring(fileUrl.indexOf("id=") + 3));
	}

	/** The text the message carries (tag 3). */
	public String content() {
		Tlv.Item item = Tlv.find(items, 3);
		return item == null ? "" : item.asText();
	}
}
