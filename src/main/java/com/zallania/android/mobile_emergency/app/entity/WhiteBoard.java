package com.zallania.android.mobile_emergency.app.entity;

import java.io.Serializable;

public class WhiteBoard implements Serializable {

	private String name;

	public String getName() {
		return name;
	}
}
