package com.zallania.android.mobile_emergency.app.entity;

import java.io.Serializable;

public class MyXml implements Serializable {

	private String role;
	private String schoolId;
	private String url;
	private String version;
	private boolean readed;
	private String schoolName;

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public boolean isReaded() {
		return readed;
	}

	public void setReaded(boolean readed) {
		this.readed = readed;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}
}
