package com.zallania.jalsatec.entity;

import java.io.Serializable;

public class ClearMemoryEntity implements Serializable {

	private String groupIdStr;
	private float memorySize;
	private String name;
	private int type;
	private boolean checked;
	private String iconUrl;

	public String getGroupIdStr() {
		return groupIdStr;
	}

	public void setGroupIdStr(String groupIdStr) {
		this.groupIdStr = groupIdStr;
	}

	public float getMemorySize() {
		return memorySize;
	}

	public void setMemorySize(float memorySize) {
		this.memorySize = memorySize;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
}
