package com.zallania.android.mobile_emergency.app.entity;

import java.io.Serializable;

public class MyFileEntity implements Serializable {

	private String name;
	private int type;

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
}
