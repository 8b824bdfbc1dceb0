package com.zallania.jalsatec.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SubGroupEntity implements Serializable {

	private List<Integer> groupMembers = new ArrayList<Integer>();
	private String subgroupName;

	public List<Integer> getGroupMembers() {
		return groupMembers;
	}

	public String getSubgroupName() {
		return subgroupName;
	}

	public void setSubgroupName(String subgroupName) {
		this.subgroupName = subgroupName;
	}
}
