package com.zallania.android.mobile_emergency.app.entity;

import java.io.Serializable;

public class EnvacutionMap implements Serializable {

	private String mapName;
	private String name;
	private String url;
	private String schooleName;

	public String getMapName() {
		return mapName;
	}

	public void setMapName(String mapName) {
		this.mapName = mapName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setSchooleName(String schooleName) {
		this.schooleName = schooleName;
	}
}
