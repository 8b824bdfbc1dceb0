package com.zallania.android.mobile_emergency.app.entity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class Disaster implements Serializable {

	private Map<String,List<Communication>> commMap;
	private int disasterPosition;
	private Map<String,List<CheckItem>> questionStrings;
	private String type;
	private String id;

	public Map<String,List<Communication>> getCommMap() {
		return commMap;
	}

	public void setCommMap(Map<String,List<Communication>> commMap) {
		this.commMap = commMap;
	}

	public int getDisasterPosition() {
		return disasterPosition;
	}

	public void setDisasterPosition(int disasterPosition) {
		this.disasterPosition = disasterPosition;
	}

	public Map<String,List<CheckItem>> getQuestionStrings() {
		return questionStrings;
	}

	public void setQuestionStrings(Map<String,List<CheckItem>> questionStrings) {
		this.questionStrings = questionStrings;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setId(String id) {
		this.id = id;
	}
}
