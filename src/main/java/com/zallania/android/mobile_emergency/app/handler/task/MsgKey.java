package com.zallania.android.mobile_emergency.app.handler.task;

/**
 * Key of a pending timer in MsgManager: a packet seq (>= 0) or a MsgUtil code (< 0). Two keys with
 * the same index are equal, so a fresh key finds the stored task.
 */
public class MsgKey {

	private int index;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof MsgKey && ((MsgKey) o).index == index;
	}

	@Override
	public int hashCode() {
		return index;
	}
}
