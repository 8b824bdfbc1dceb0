package com.zallania.jalsatec.entity;

import java.io.Serializable;

public class GroupFunctionEntity implements Serializable {

	private int type;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
