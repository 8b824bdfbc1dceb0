package com.zallania.jalsatec.entity;

import java.io.Serializable;

public class JoinApplyEntity implements Serializable {

	private byte applyFlag;
	private long groupId;
	private byte state;
	private long userId;
	private String userName;
	private long autoId;

	public byte getApplyFlag() {
		return applyFlag;
	}

	public void setApplyFlag(byte applyFlag) {
		this.applyFlag = applyFlag;
	}

	public long getGroupId() {
		return groupId;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public byte getState() {
		return state;
	}

	public void setState(byte state) {
		this.state = state;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setAutoId(long autoId) {
		this.autoId = autoId;
	}
}
