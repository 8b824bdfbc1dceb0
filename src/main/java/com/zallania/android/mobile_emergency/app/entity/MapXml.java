package com.zallania.android.mobile_emergency.app.entity;

import java.io.Serializable;

public class MapXml implements Serializable {

	private String unitId;
	private String url;
	private String version;

	public String getUnitId() {
		return unitId;
	}

	public void setUnitId(String unitId) {
		this.unitId = unitId;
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
}
