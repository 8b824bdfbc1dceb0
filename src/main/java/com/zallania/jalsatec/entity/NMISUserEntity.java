package com.zallania.jalsatec.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NMISUserEntity implements Serializable {

	private String name;
	private List<NMISUserEntity> nmisEntities = new ArrayList<NMISUserEntity>();
	private int type;
	private long userId;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<NMISUserEntity> getNmisEntities() {
		return nmisEntities;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public void addEntity(NMISUserEntity entity) {
		nmisEntities.add(entity);
	}
}
