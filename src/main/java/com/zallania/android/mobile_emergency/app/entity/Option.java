package com.zallania.android.mobile_emergency.app.entity;

import java.io.Serializable;

public class Option implements Serializable {

	private String name;
	private boolean choosed;
	private String id;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isChoosed() {
		return choosed;
	}

	public void setChoosed(boolean choosed) {
		this.choosed = choosed;
	}

	public void setId(String id) {
		this.id = id;
	}
}
