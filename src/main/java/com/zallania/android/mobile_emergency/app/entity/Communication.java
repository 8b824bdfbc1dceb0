package com.zallania.android.mobile_emergency.app.entity;

import java.io.Serializable;

public class Communication implements Serializable {

	private String name;
	private String id;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setId(String id) {
		this.id = id;
	}
}
