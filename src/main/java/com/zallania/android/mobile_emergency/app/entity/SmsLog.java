package com.zallania.android.mobile_emergency.app.entity;

import java.io.Serializable;

public class SmsLog implements Serializable {

	private String destNum;
	private String fileName;
	private String filePathString;
	private int max;
	private int progress;
	private int sendId;
	private String sendTime;
	private long srcNum;
	private int state;
	private boolean show;

	public String getDestNum() {
		return destNum;
	}

	public void setDestNum(String destNum) {
		this.destNum = destNum;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePathString() {
		return filePathString;
	}

	public void setFilePathString(String filePathString) {
		this.filePathString = filePathString;
	}

	public int getMax() {
		return max;
	}

	public int getProgress() {
		return progress;
	}

	public int getSendId() {
		return sendId;
	}

	public void setSendId(int sendId) {
		this.sendId = sendId;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public long getSrcNum() {
		return srcNum;
	}

	public void setSrcNum(long srcNum) {
		this.srcNum = srcNum;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public boolean isShow() {
		return show;
	}
}
