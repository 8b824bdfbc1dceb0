package com.zallania.jalsatec.entity;

import java.io.Serializable;

public class MySubscribService implements Serializable {

	private long groupId;
	private String groupName;
	private int state;

	public long getGroupId() {
		return groupId;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
