package com.zallania.jalsatec.entity;

import java.io.Serializable;

public class GroupMember implements Serializable {

	private String name;

	public String getName() {
		return name;
	}
}
