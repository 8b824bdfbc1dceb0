package com.zallania.android.mobile_emergency.app.entity;

import java.io.Serializable;

public class NoticeReceiver implements Serializable {

	private byte[] aliaName;
	private byte[] creater;
	private int editValue;
	private byte groupRole;
	private int id;
	private byte[] lenBytes;
	private String managerName;
	private String memberName;
	private String name;
	private byte[] nameBytes;
	private int newMsgNum;
	private long seq;
	private long time;
	private int type;
	private String url;
	private boolean choosed;
	private boolean special;
	private byte groupType;

	public byte[] getAliaName() {
		return aliaName;
	}

	public void setAliaName(byte[] aliaName) {
		this.aliaName = aliaName;
	}

	public byte[] getCreater() {
		return creater;
	}

	public void setCreater(byte[] creater) {
		this.creater = creater;
	}

	public int getEditValue() {
		return editValue;
	}

	public void setEditValue(int editValue) {
		this.editValue = editValue;
	}

	public byte getGroupRole() {
		return groupRole;
	}

	public void setGroupRole(byte groupRole) {
		this.groupRole = groupRole;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public byte[] getLenBytes() {
		return lenBytes;
	}

	public void setLenBytes(byte[] lenBytes) {
		this.lenBytes = lenBytes;
	}

	public String getManagerName() {
		return managerName;
	}

	public void setManagerName(String managerName) {
		this.managerName = managerName;
	}

	public String getMemberName() {
		return memberName;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public byte[] getNameBytes() {
		return nameBytes;
	}

	public void setNameBytes(byte[] nameBytes) {
		this.nameBytes = nameBytes;
	}

	public int getNewMsgNum() {
		return newMsgNum;
	}

	public void setNewMsgNum(int newMsgNum) {
		this.newMsgNum = newMsgNum;
	}

	public long getSeq() {
		return seq;
	}

	public void setSeq(long seq) {
		this.seq = seq;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isChoosed() {
		return choosed;
	}

	public void setChoosed(boolean choosed) {
		this.choosed = choosed;
	}

	public boolean isSpecial() {
		return special;
	}

	public void setSpecial(boolean special) {
		this.special = special;
	}

	public void setGroupType(byte groupType) {
		this.groupType = groupType;
	}
}
