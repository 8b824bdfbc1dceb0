package com.zallania.jalsatec.entity;

import java.io.Serializable;

public class Sponsor implements Serializable {

	private String calendarID;
	private String detailsUrl;
	private String groupID;
	private String logoUrl;
	private String name;
	private String newsId;
	private int type;

	public String getCalendarID() {
		return calendarID;
	}

	public String getDetailsUrl() {
		return detailsUrl;
	}

	public void setDetailsUrl(String detailsUrl) {
		this.detailsUrl = detailsUrl;
	}

	public String getGroupID() {
		return groupID;
	}

	public void setGroupID(String groupID) {
		this.groupID = groupID;
	}

	public void setgroupID(String groupID) {
		this.groupID = groupID;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNewsId() {
		return newsId;
	}

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
