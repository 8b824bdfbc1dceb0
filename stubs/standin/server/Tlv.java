/*
 * Stand-in helper (part of the MsgProxy server stand-in): the little-endian TLV layout that the
 * 30xx/4019 requests and answers use, as the app's own builders (MsgHandler) and parsers
 * (JNIMsgProxy, ByteUtil) lay it out: a 2-byte item count, then per item a 1-byte tag, a 2-byte
 * length and the value. Numbers are little-endian, as in com.zallania.jalsatec.utils.ByteUtil.
 */
package standin.server;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class Tlv {

	/** One item of a TLV body. */
	public static final class Item {
		public final int tag;
		public final byte[] value;

		public Item(int tag, byte[] value) {
			this.tag = tag;
			this.value = value;
		}

		public int asByte() {
			return value.length > 0 ? value[0] : 0;
		}

		public int asInt() {
			return value.length >= 4 ? le32(value, 0) : (value.length >= 2 ? le16(value, 0) : asByte());
		}

		public long asLong() {
			return value.length >= 8 ? le64(value, 0) : asInt();
		}

		/** Text up to the first NUL byte, trimmed, as the app reads its fixed-width fields. */
		public String asText() {
			return text(value);
		}
	}

	private Tlv() {
	}

	/**
	 * Reads every item the body holds. A truncated item ends the list, so a short or empty body
	 * gives the items read so far.
	 */
	public static List<Item> parse(byte[] data) {
		List<Item> items = new ArrayList<Item>();
		if (data == null || data.length < 2) {
			return items;
		}
		int count = le16(data, 0);
		int pos = 2;
		for (int i = 0; i < count && pos + 3 <= data.length; i++) {
			int tag = data[pos] & 0xFF;
			int len = le16(data, pos + 1);
			pos += 3;
			if (pos + len > data.length) {
				break;
			}
			byte[] value = new byte[len];
			System.arraycopy(data, pos, value, 0, len);
			pos += len;
			items.add(new Item(tag, value));
		}
		return items;
	}

	/** The first item with this tag, or null. */
	public static Item find(List<Item> items, int tag) {
		for (Item item : items) {
			if (item.tag == tag) {
				return item;
			}
		}
		return null;
	}

	/** Builds a TLV body item by item; toBytes() puts the count in front. */
	public static final class Writer {
		private final ByteArrayOutputStream out = new ByteArrayOutputStream();
		private int count;

		public Writer add(int tag, byte[] value) {
			out.write(tag);
			out.write(value.length & 0xFF);
			out.write((value.length >> 8) & 0xFF);
			out.write(value, 0, value.length);
			count++;
			return this;
		}

		public Writer add(Item item) {
			return add(item.tag, item.value);
		}

		public Writer addByte(int tag, int value) {
			return add(tag, new byte[] { (byte) value });
		}

		public Writer addShort(int tag, int value) {
			return add(tag, le16(value));
		}

		public Writer addInt(int tag, int value) {
			return add(tag, le32(value));
		}

		public Writer addLong(int tag, long value) {
			return add(tag, le64(value));
		}

		public Writer addText(int tag, String value) {
			return add(tag, value.getBytes(StandardCharsets.UTF_8));
		}

		/** Text zero-padded or cut to a fixed width, as the fixed-width fields are sent. */
		public Writer addFixedText(int tag, String value, int width) {
			return add(tag, fixed(value, width));
		}

		public int count() {
			return count;
		}

		public byte[] toBytes() {
			byte[] body = out.toByteArray();
			byte[] data = new byte[2 + body.length];
			data[0] = (byte) (count & 0xFF);
			data[1] = (byte) ((count >> 8) & 0xFF);
			System.arraycopy(body, 0, data, 2, body.length);
			return data;
		}
	}

	public static int le16(byte[] b, int i) {
		return (b[i] & 0xFF) | ((b[i + 1] & 0xFF) << 8);
	}

	public static int le32(byte[] b, int i) {
		return (b[i] & 0xFF) | ((b[i + 1] & 0xFF) << 8) | ((b[i + 2] & 0xFF) << 16) | ((b[i + 3] & 0xFF) << 24);
	}

	public static long le64(byte[] b, int i) {
		return (le32(b, i) & 0xFFFFFFFFL) | ((long) le32(b, i + 4) << 32);
	}

	public static byte[] le16(int v) {
		return new byte[] { (byte) v, (byte) (v >> 8) };
	}

	public static byte[] le32(int v) {
		return new byte[] { (byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24) };
	}

	public static byte[] le64(long v) {
		byte[] b = new byte[8];
		for (int i = 0; i < 8; i++) {
			b[i] = (byte) (v >> (8 * i));
		}
		return b;
	}

	public static byte[] fixed(String value, int width) {
		byte[] out = new byte[width];
		if (value != null) {
			byte[] b = value.getBytes(StandardCharsets.UTF_8);
			System.arraycopy(b, 0, out, 0, Math.min(b.length, width));
		}
		return out;
	}

	/** Bytes up to the first NUL, decoded as UTF-8 and trimmed. */
	public static String text(byte[] b) {
		if (b == null) {
			return "";
		}
		int n = 0;
		while (n < b.length && b[n] != 0) {
			n++;
		}
		return new String(b, 0, n, StandardCharsets.UTF_8).trim();
	}
}
