package com.zallania.jalsatec.entity;

import java.io.Serializable;
import java.util.List;

public class StudentStatusEntity implements Serializable {

	private String schoolName;
	private List<String> studentList;

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public List<String> getStudentList() {
		return studentList;
	}

	public void setStudentList(List<String> studentList) {
		this.studentList = studentList;
	}
}
