package com.zallania.android.mobile_emergency.app.entity;

import java.io.Serializable;
import java.util.List;

public class DepartMent implements Serializable {

	private List<Member> members;
	private String name;
	private int treeId;

	public List<Member> getMembers() {
		return members;
	}

	public String getName() {
		return name;
	}

	public int getTreeId() {
		return treeId;
	}

	public void setTreeId(int treeId) {
		this.treeId = treeId;
	}
}
