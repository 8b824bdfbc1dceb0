/*
 * Describes one group report file by name, URL and a list of Integer member entries. The name and
 * URL start null, while the member list starts empty and is returned by reference, so callers that
 * add entries change this object.
 */
package com.zallania.jalsatec.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GroupReportFileEntity implements Serializable {

	private String group_report_file_name;
	/**
	 * Elements are boxed Integers, so the list can hold null entries, and setGroup_members with a
	 * null argument makes the getter return null.
	 */
	private List<Integer> group_members = new ArrayList<Integer>();
	private String group_report_file_url;

	public String getGroup_report_file_name() {
		return group_report_file_name;
	}

	public void setGroup_report_file_name(String group_report_file_name) {
		this.group_report_file_name = group_report_file_name;
	}

	public List<Integer> getGroup_members() {
		return group_members;
	}

	public void setGroup_members(List<Integer> group_members) {
		this.group_members = group_members;
	}

	public String getGroup_report_file_url() {
		return group_report_file_url;
	}

	public void setGroup_report_file_url(String group_report_file_url) {
		this.group_report_file_url = group_report_file_url;
	}

}
