package com.zallania.jalsatec.entity;

import java.io.Serializable;

public class TipDetailsEntity implements Serializable {

	private String comment;
	private String info;
	private String processUserName;
	private String state;
	private String time;
	private long senderId;

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getProcessUserName() {
		return processUserName;
	}

	public void setProcessUserName(String processUserName) {
		this.processUserName = processUserName;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setSenderId(long senderId) {
		this.senderId = senderId;
	}
}
