package com.zallania.jalsatec.entity;

import java.io.Serializable;

public class SafetyChannelsEntity implements Serializable {

	private String channelId;
	private String channelName;
	private String channelType;
	private String content_url;
	private String image_preview_url;
	private String lastNewsTime;
	private String logoUrl;
	private String script;
	private String subject;
	private int unread_count;
	private String updateTime;
	private String video_preview_image;
	private String video_url;
	private String is_delete;
	private String is_enable_subscribe;

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public String getChannelType() {
		return channelType;
	}

	public void setChannelType(String channelType) {
		this.channelType = channelType;
	}

	public String getContent_url() {
		return content_url;
	}

	public void setContent_url(String content_url) {
		this.content_url = content_url;
	}

	public String getImage_preview_url() {
		return image_preview_url;
	}

	public void setImage_preview_url(String image_preview_url) {
		this.image_preview_url = image_preview_url;
	}

	public String getLastNewsTime() {
		return lastNewsTime;
	}

	public void setLastNewsTime(String lastNewsTime) {
		this.lastNewsTime = lastNewsTime;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public String getScript() {
		return script;
	}

	public void setScript(String script) {
		this.script = script;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public int getUnread_count() {
		return unread_count;
	}

	public void setUnread_count(int unread_count) {
		this.unread_count = unread_count;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getVideo_preview_image() {
		return video_preview_image;
	}

	public void setVideo_preview_image(String video_preview_image) {
		this.video_preview_image = video_preview_image;
	}

	public String getVideo_url() {
		return video_url;
	}

	public void setVideo_url(String video_url) {
		this.video_url = video_url;
	}

	public String is_delete() {
		return is_delete;
	}

	public void setIs_delete(String is_delete) {
		this.is_delete = is_delete;
	}

	public String is_enable_subscribe() {
		return is_enable_subscribe;
	}

	public void set_enable_subscribe(String is_enable_subscribe) {
		this.is_enable_subscribe = is_enable_subscribe;
	}
}
