package com.zallania.android.mobile_emergency.app.entity;

import java.io.Serializable;

public class ConferenceMsg implements Serializable {

	private String date;
	private String shortNum;
	private String text;

	public String getDate() {
		return date;
	}

	public String getShortNum() {
		return shortNum;
	}

	public String getText() {
		return text;
	}
}
