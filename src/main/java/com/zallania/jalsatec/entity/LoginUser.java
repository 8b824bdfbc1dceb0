package com.zallania.jalsatec.entity;

import java.io.Serializable;

public class LoginUser implements Serializable {

	private String account;
	private String accountAlias;
	private String building;
	private String email;
	private int emailAuthType;
	private String firstName;
	private String grade;
	private String lastName;
	private String mailbox;
	private String name;
	private String phone;
	private int phoneAuthType;
	private String pwd;
	private String zipCode;
	private String bindAccount;
	private byte bindType;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getAccountAlias() {
		return accountAlias;
	}

	public void setAccountAlias(String accountAlias) {
		this.accountAlias = accountAlias;
	}

	public String getBuilding() {
		return building;
	}

	public void setBuilding(String building) {
		this.building = building;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getEmailAuthType() {
		return emailAuthType;
	}

	public void setEmailAuthType(int emailAuthType) {
		this.emailAuthType = emailAuthType;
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

	public String getMailbox() {
		return mailbox;
	}

	public void setMailbox(String mailbox) {
		this.mailbox = mailbox;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getPhoneAuthType() {
		return phoneAuthType;
	}

	public void setPhoneAuthType(int phoneAuthType) {
		this.phoneAuthType = phoneAuthType;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public void setBindAccount(String bindAccount) {
		this.bindAccount = bindAccount;
	}

	public void setBindType(byte bindType) {
		this.bindType = bindType;
	}
}
