package com.zallania.android.mobile_emergency.app.entity;

import java.io.Serializable;

public class GroupDetails implements Serializable {

	private int count;
	private byte[] data;
	private String groupId;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
}
