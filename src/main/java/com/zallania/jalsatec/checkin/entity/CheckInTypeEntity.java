/*
 * Carries one check-in type as a serializable pair of a name and a numeric id, starting as an
 * empty string and zero, set and read through plain accessors.
 */
package com.zallania.jalsatec.checkin.entity;

import java.io.Serializable;

public class CheckInTypeEntity implements Serializable{
	private String check_in_type_name="";
	private long check_in_type_id=0;
	public String getCheck_in_type_name() {
		return check_in_type_name;
	}
	public void setCheck_in_type_name(String check_in_type_name) {
		this.check_in_type_name = check_in_type_name;
	}
	public long getCheck_in_type_id() {
		return check_in_type_id;
	}
	public void setCheck_in_type_id(long check_in_type_id) {
		this.check_in_type_id = check_in_type_id;
	}
}
