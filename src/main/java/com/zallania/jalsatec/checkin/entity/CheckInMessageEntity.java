/*
 * Holds one check-in message as a serializable data bean. Plain fields carry its ids, subject,
 * reported count, version, reported option text and comment, each starting at zero or an empty
 * string. A list holds its CheckInOptionEntity options. Every field is read and written only
 * through its matching getter and setter, with no checks.
 */
package com.zallania.jalsatec.checkin.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CheckInMessageEntity implements Serializable{
	private long selected_check_in_option_id=0;
	private long group_id=0;
	private long check_in_id=0;
	private String check_in_subject="";
	private long check_in_reported_count=0;
	private long version=0;
	private String check_in_reported_option="";
	/**
	 * Starts as an empty ArrayList, so a fresh entity yields an empty list rather than null until
	 * a setter replaces it.
	 */
	private List<CheckInOptionEntity> checkInOptionEntities=new ArrayList<CheckInOptionEntity>();
	private String comment="";
	public String getCheck_in_reported_option() {
		return check_in_reported_option;
	}

	public void setCheck_in_reported_option(String check_in_reported_option) {
		this.check_in_reported_option = check_in_reported_option;
	}

	public long getCheck_in_reported_count() {
		return check_in_reported_count;
	}

	public void setCheck_in_reported_count(long check_in_reported_count) {
		this.check_in_reported_count = check_in_reported_count;
	}

	public long getVersion() {
		return version;
	}

	public void setVersion(long version) {
		this.version = version;
	}

	public long getSelected_check_in_option_id() {
		return selected_check_in_option_id;
	}

	public void setSelected_check_in_option_id(long selected_check_in_option_id) {
		this.selected_check_in_option_id = selected_check_in_option_id;
	}

	public long getGroup_id() {
		return group_id;
	}

	public void setGroup_id(long group_id) {
		this.group_id = group_id;
	}

	public long getCheck_in_id() {
		return check_in_id;
	}

	public void setCheck_in_id(long check_in_id) {
		this.check_in_id = check_in_id;
	}

	public String getCheck_in_subject() {
		return check_in_subject;
	}

	public void setCheck_in_subject(String check_in_subject) {
		this.check_in_subject = check_in_subject;
	}

	/**
	 * Returns the stored list itself, so adding or removing options through the result changes
	 * this entity.
	 */
	public List<CheckInOptionEntity> getCheckInOptionEntities() {
		return checkInOptionEntities;
	}

	/**
	 * Keeps the caller's list reference without copying it, and passing null replaces the empty
	 * default with null.
	 */
	public void setCheckInOptionEntities(
			List<CheckInOptionEntity> checkInOptionEntities) {
		this.checkInOptionEntities = checkInOptionEntities;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

}
