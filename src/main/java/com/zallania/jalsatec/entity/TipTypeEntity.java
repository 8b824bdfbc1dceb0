/*
 * Holds one tip type as a serializable, mutable record. Its fields are a name, three int counters,
 * a file path and URL, expand and changed flags, byte and int type codes, a timestamp, and lists
 * of tips, receiving users and receiving groups. It has no logic of its own: each getter returns
 * its field and each setter overwrites it. Strings start empty and lists start as empty
 * ArrayLists, so a fresh instance yields non-null values until a setter stores null. The list
 * getters hand out the stored list itself, so a caller that adds or removes elements changes this
 * object.
 */
package com.zallania.jalsatec.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TipTypeEntity implements Serializable {
	private String tipName = "";
	private int newCount = 0;
	private int allCount = 0;
	private int revCount = 0;
	private String filePath = "";
	private String url = "";
	private boolean isExpand = false;
	private int deleteType = 0;
	/**
	 * Defaults differ per code: operateType starts at 1, priorityType at 3, and bullyType and
	 * deleteType at 0, so an unset instance is not all zeros.
	 */
	private byte operateType = 1;
	private boolean isChanged = false;
	private byte priorityType = 3;
	private byte bullyType = 0;
	private List<TipEntity> tipEntities = new ArrayList<TipEntity>();
	private List<UserEntity> revs = new ArrayList<UserEntity>();
	private List<GroupEntity> revGroupList = new ArrayList<GroupEntity>();
	private long timestamp = 0;
	private int SCIType = 0;

	public byte getPriorityType() {
		return priorityType;
	}

	public void setPriorityType(byte priorityType) {
		this.priorityType = priorityType;
	}

	public byte getBullyType() {
		return bullyType;
	}

	public void setBullyType(byte bullyType) {
		this.bullyType = bullyType;
	}

	public boolean isChanged() {
		return isChanged;
	}

	public void setChanged(boolean isChanged) {
		this.isChanged = isChanged;
	}

	public byte getOperateType() {
		return operateType;
	}

	public void setOperateType(byte operateType) {
		this.operateType = operateType;
	}

	public int getDeleteType() {
		return deleteType;
	}

	public void setDeleteType(int deleteType) {
		this.deleteType = deleteType;
	}

	public boolean isExpand() {
		return isExpand;
	}

	public void setExpand(boolean isExpand) {
		this.isExpand = isExpand;
	}

	public List<TipEntity> getTipEntities() {
		return tipEntities;
	}

	/**
	 * Stores the given reference without copying; passing null here makes getTipEntities return
	 * null instead of the empty default.
	 */
	public void setTipEntities(List<TipEntity> tipEntities) {
		this.tipEntities = tipEntities;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getRevCount() {
		return revCount;
	}

	public void setRevCount(int revCount) {
		this.revCount = revCount;
	}

	public List<UserEntity> getRevs() {
		return revs;
	}

	public void setRevs(List<UserEntity> revs) {
		this.revs = revs;
	}

	public String getTipName() {
		return tipName;
	}

	public void setTipName(String tipName) {
		this.tipName = tipName;
	}

	public int getNewCount() {
		return newCount;
	}

	public void setNewCount(int newCount) {
		this.newCount = newCount;
	}

	public int getAllCount() {
		return allCount;
	}

	public void setAllCount(int allCount) {
		this.allCount = allCount;
	}

	public List<GroupEntity> getRevGroupList() {
		return revGroupList;
	}

	public void setRevGroupList(List<GroupEntity> revGroupList) {
		this.revGroupList = revGroupList;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public int getSCIType() {
		return SCIType;
	}

	public void setSCIType(int sCIType) {
		SCIType = sCIType;
	}

}
