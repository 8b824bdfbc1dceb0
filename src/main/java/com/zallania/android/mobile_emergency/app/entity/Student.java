package com.zallania.android.mobile_emergency.app.entity;

import java.io.Serializable;

public class Student implements Serializable {

	private String absencedate;
	private String allemergencycontactors;
	private String emergencyContactor;
	private String emergencyPhoneString;
	private String firstName;
	private String grade;
	private String lastName;
	private String period;
	private String periodId;
	private String schoolId;
	private String sectionId;
	private String staffId;
	private String studentId;
	private String studentName;
	private String unitId;
	private boolean choosed;

	public String getAbsencedate() {
		return absencedate;
	}

	public void setAbsencedate(String absencedate) {
		this.absencedate = absencedate;
	}

	public String getAllemergencycontactors() {
		return allemergencycontactors;
	}

	public void setAllemergencycontactors(String allemergencycontactors) {
		this.allemergencycontactors = allemergencycontactors;
	}

	public String getEmergencyContactor() {
		return emergencyContactor;
	}

	public String getEmergencyPhoneString() {
		return emergencyPhoneString;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public String getPeriodId() {
		return periodId;
	}

	public void setPeriodId(String periodId) {
		this.periodId = periodId;
	}

	public String getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	public String getSectionId() {
		return sectionId;
	}

	public void setSectionId(String sectionId) {
		this.sectionId = sectionId;
	}

	public String getStaffId() {
		return staffId;
	}

	public void setStaffId(String staffId) {
		this.staffId = staffId;
	}

	public String getStudentId() {
		return studentId;
	}

	public void setStudentId(String studentId) {
		this.studentId = studentId;
	}

	public String getStudentName() {
		return studentName;
	}

	public void setStudentName(String studentName) {
		this.studentName = studentName;
	}

	public String getUnitId() {
		return unitId;
	}

	public void setUnitId(String unitId) {
		this.unitId = unitId;
	}

	public boolean isChoosed() {
		return choosed;
	}

	public void setChoosed(boolean choosed) {
		this.choosed = choosed;
	}
}
