package com.zallania.jalsatec.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ReunificationSetEntity implements Serializable {

	private String name;
	private List<ReunificationSetEntity> reunificationSetEntities = new ArrayList<ReunificationSetEntity>();
	private int type;
	private long userId;
	private boolean expend;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<ReunificationSetEntity> getReunificationSetEntities() {
		return reunificationSetEntities;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public boolean isExpend() {
		return expend;
	}

	public void setExpend(boolean expend) {
		this.expend = expend;
	}

	public void addReunificationSetEntity(ReunificationSetEntity entity) {
		reunificationSetEntities.add(entity);
	}
}
