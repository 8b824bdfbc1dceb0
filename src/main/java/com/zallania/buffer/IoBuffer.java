package com.zallania.buffer;

import java.nio.BufferOverflowException;

/**
 * A byte buffer that is written from the start. With auto-expand on, put grows the backing array
 * as needed; otherwise writing past the capacity throws BufferOverflowException. array() returns
 * the whole backing array, of which position() bytes are written.
 */
public class IoBuffer {

	private byte[] buf;
	private int position;
	private boolean autoExpand;

	private IoBuffer(int capacity) {
		buf = new byte[capacity];
	}

	public static IoBuffer allocate(int capacity) {
		return new IoBuffer(capacity);
	}

	public IoBuffer setAutoExpand(boolean autoExpand) {
		this.autoExpand = autoExpand;
		return this;
	}

	public IoBuffer put(byte b) {
		ensure(1);
		buf[position++] = b;
		return this;
	}

	public IoBuffer put(byte[] src) {
		ensure(src.length);
		System.arraycopy(src, 0, buf, position, src.length);
		position += src.length;
		return this;
	}

	public byte[] array() {
		return buf;
	}

	public int position() {
		return position;
	}

	private void ensure(int more) {
		int need = position + more;
		if (need <= buf.length) {
			return;
		}
		if (!autoExpand) {
			throw new BufferOverflowException();
		}
		int capacity = Math.max(buf.length, 1);
		while (capacity < need) {
			capacity *= 2;
		}
		byte[] bigger = new byte[capacity];
		System.arraycopy(buf, 0, bigger, 0, position);
		buf = bigger;
	}
}
