package com.zallania.android.mobile_emergency.app.entity;

import java.io.Serializable;

public class Emergency implements Serializable {

	private String account;
	private String actionString;
	private String alertSenderAccount;
	private String audioType;
	private int id;
	private String msg;
	private long time;
	private String type;
	private int seq;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getActionString() {
		return actionString;
	}

	public void setActionString(String actionString) {
		this.actionString = actionString;
	}

	public String getAlertSenderAccount() {
		return alertSenderAccount;
	}

	public void setAlertSenderAccount(String alertSenderAccount) {
		this.alertSenderAccount = alertSenderAccount;
	}

	public String getAudioType() {
		return audioType;
	}

	public void setAudioType(String audioType) {
		this.audioType = audioType;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}
}
