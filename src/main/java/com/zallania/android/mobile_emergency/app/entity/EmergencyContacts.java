package com.zallania.android.mobile_emergency.app.entity;

import java.io.Serializable;

public class EmergencyContacts implements Serializable {

	private byte alertRelease;
	/** Starts as "": the profile handlers compare it with the building they receive, without a null check. */
	private String buildingGroup = "";
	private String busphone;
	private String busphoneext;
	private String categoryString;
	private String cellphone;
	private String companyName;
	private String crisisGroup;
	private byte[] crisisGroupBytes;
	private int crisisSize;
	private String descriptionBos;
	private String email;
	private String firstname;
	private String gmail;
	private String homephone;
	private String lastname;
	private String phoneCountryCode;
	private String roleGrou;
	private byte rosterPermission;
	private String teacherId;
	private String title;
	private String userAccount;
	private String workExtension;
	private String workPhone;
	private String accountType;
	private String adminRole;
	private String id;

	public byte getAlertRelease() {
		return alertRelease;
	}

	public void setAlertRelease(byte alertRelease) {
		this.alertRelease = alertRelease;
	}

	public String getBuildingGroup() {
		return buildingGroup;
	}

	public void setBuildingGroup(String buildingGroup) {
		this.buildingGroup = buildingGroup;
	}

	public String getBusphone() {
		return busphone;
	}

	public void setBusphone(String busphone) {
		this.busphone = busphone;
	}

	public String getBusphoneext() {
		return busphoneext;
	}

	public void setBusphoneext(String busphoneext) {
		this.busphoneext = busphoneext;
	}

	public String getCategoryString() {
		return categoryString;
	}

	public void setCategoryString(String categoryString) {
		this.categoryString = categoryString;
	}

	public String getCellphone() {
		return cellphone;
	}

	public void setCellphone(String cellphone) {
		this.cellphone = cellphone;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getCrisisGroup() {
		return crisisGroup;
	}

	public void setCrisisGroup(String crisisGroup) {
		this.crisisGroup = crisisGroup;
	}

	public byte[] getCrisisGroupBytes() {
		return crisisGroupBytes;
	}

	public void setCrisisGroupBytes(byte[] crisisGroupBytes) {
		this.crisisGroupBytes = crisisGroupBytes;
	}

	public int getCrisisSize() {
		return crisisSize;
	}

	public void setCrisisSize(int crisisSize) {
		this.crisisSize = crisisSize;
	}

	public String getDescriptionBos() {
		return descriptionBos;
	}

	public void setDescriptionBos(String descriptionBos) {
		this.descriptionBos = descriptionBos;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFirstname() {
		return firstname;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	public String getGmail() {
		return gmail;
	}

	public void setGmail(String gmail) {
		this.gmail = gmail;
	}

	public String getHomephone() {
		return homephone;
	}

	public void setHomephone(String homephone) {
		this.homephone = homephone;
	}

	public String getLastname() {
		return lastname;
	}

	public void setLastname(String lastname) {
		this.lastname = lastname;
	}

	public String getPhoneCountryCode() {
		return phoneCountryCode;
	}

	public void setPhoneCountryCode(String phoneCountryCode) {
		this.phoneCountryCode = phoneCountryCode;
	}

	public String getRoleGrou() {
		return roleGrou;
	}

	public void setRoleGrou(String roleGrou) {
		this.roleGrou = roleGrou;
	}

	public byte getRosterPermission() {
		return rosterPermission;
	}

	public void setRosterPermission(byte rosterPermission) {
		this.rosterPermission = rosterPermission;
	}

	public String getTeacherId() {
		return teacherId;
	}

	public void setTeacherId(String teacherId) {
		this.teacherId = teacherId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUserAccount() {
		return userAccount;
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	public String getWorkExtension() {
		return workExtension;
	}

	public void setWorkExtension(String workExtension) {
		this.workExtension = workExtension;
	}

	public String getWorkPhone() {
		return workPhone;
	}

	public void setWorkPhone(String workPhone) {
		this.workPhone = workPhone;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public void setAdminRole(String adminRole) {
		this.adminRole = adminRole;
	}

	public void setId(String id) {
		this.id = id;
	}
}
