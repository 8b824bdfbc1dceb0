/*
 * Holds the data kept for one user as a serializable, mutable record: identity and names, role and
 * operate codes, contact details, capability flags, tip-file URL and timestamp, group limits, and
 * validity and check flags. Apart from getUserName and toString, every method is a plain getter or
 * setter over one field. Most strings start empty and most numbers and flags start at zero or
 * false. The exceptions are nickName and lastMessageEntity, which start null, and isInvalidUser,
 * which starts true. Nothing ties fields together, so limits such as hasCreateGroupNum against
 * maxGroupNum are not checked here.
 */
package com.zallania.jalsatec.entity;

import java.io.Serializable;

public class UserEntity implements Serializable {
	private String userName = "";
	private long userId = 0;
	private byte roleType = 0;
	private byte operateType = 0;// 离线消息用到的状态：0为加载到列表，2为被删除，1为新到
	private int nmisRoleType = 0;// 3 为主角色； 2 为次角色；
	private boolean isInternalContact = false;
	/**
	 * Null until set, so callers reading the last message must handle null.
	 */
	private MessageEntity lastMessageEntity;
	private String tipAllFileUrl = "";
	/**
	 * All six isSupport flags start false, so a new user reports no supported features until each
	 * one is set.
	 */
	private boolean isSupportAlert = false;
	private boolean isSupportCall = false;
	private boolean isSupportBst = false;
	private boolean isSupportVOD = false;
	private boolean isSupportEmail = false;
	private boolean isSupportSMS = false;
	/**
	 * Like the other timestamps here, it is zero until set, and the class applies no unit or range
	 * check.
	 */
	private long tipAllFileTimestamp = 0;
	private long getVipInfoTime = 0;
	private String phone = "";
	private String email = "";
	private String vip_code_ID = "";
	private String logUrl = "";
	private int hasCreateGroupNum = 0;
	private int maxGroupNum = 0;
	private int maxGroupMembersNum = 0;
	private byte deleteRole = 0;// 0 user, 1 VIP;
	/**
	 * Starts true, so a new user reports invalid until setInvalidUser(false) is called.
	 */
	private boolean isInvalidUser = true;
	private boolean isCheckedAsNMIS = false;
	private boolean isCheckedAsReunification = false;
	private int reunificationType = 0;
	private boolean isTempUser = false;
	private String VIPID = "";
	/**
	 * Has no initializer, so it stays null until set, and toString then prints nickName:null.
	 */
	private String nickName;

	/**
	 * The accessor pair is named VIP_code_ID while the field is vip_code_ID, so code that finds
	 * properties by accessor name sees VIP_code_ID.
	 */
	public String getVIP_code_ID() {
		return vip_code_ID;
	}

	public void setVIP_code_ID(String vip_code_ID) {
		this.vip_code_ID = vip_code_ID;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public long getGetVipInfoTime() {
		return getVipInfoTime;
	}

	public void setGetVipInfoTime(long getVipInfoTime) {
		this.getVipInfoTime = getVipInfoTime;
	}

	public String getLogUrl() {
		return logUrl;
	}

	public void setLogUrl(String logUrl) {
		this.logUrl = logUrl;
	}

	public long getTipAllFileTimestamp() {
		return tipAllFileTimestamp;
	}

	public void setTipAllFileTimestamp(long tipAllFileTimestamp) {
		this.tipAllFileTimestamp = tipAllFileTimestamp;
	}

	public String getTipAllFileUrl() {
		return tipAllFileUrl;
	}

	public void setTipAllFileUrl(String tipAllFileUrl) {
		this.tipAllFileUrl = tipAllFileUrl;
	}

	public boolean isSupportAlert() {
		return isSupportAlert;
	}

	public void setSupportAlert(boolean isSupportAlert) {
		this.isSupportAlert = isSupportAlert;
	}

	public boolean isSupportCall() {
		return isSupportCall;
	}

	public void setSupportCall(boolean isSupportCall) {
		this.isSupportCall = isSupportCall;
	}

	public boolean isSupportBst() {
		return isSupportBst;
	}

	public void setSupportBst(boolean isSupportBst) {
		this.isSupportBst = isSupportBst;
	}

	public boolean isSupportVOD() {
		return isSupportVOD;
	}

	public void setSupportVOD(boolean isSupportVOD) {
		this.isSupportVOD = isSupportVOD;
	}

	public boolean isSupportEmail() {
		return isSupportEmail;
	}

	public void setSupportEmail(boolean isSupportEmail) {
		this.isSupportEmail = isSupportEmail;
	}

	public boolean isSupportSMS() {
		return isSupportSMS;
	}

	public void setSupportSMS(boolean isSupportSMS) {
		this.isSupportSMS = isSupportSMS;
	}

	public boolean isInternalContact() {
		return isInternalContact;
	}

	public void setInternalContact(boolean isInternalContact) {
		this.isInternalContact = isInternalContact;
	}

	public MessageEntity getLastMessageEntity() {
		return lastMessageEntity;
	}

	public void setLastMessageEntity(MessageEntity lastMessageEntity) {
		this.lastMessageEntity = lastMessageEntity;
	}

	public boolean isCheckedAsNMIS() {
		return isCheckedAsNMIS;
	}

	public void setCheckedAsNMIS(boolean isCheckedAsNMIS) {
		this.isCheckedAsNMIS = isCheckedAsNMIS;
	}

	public int getNmisRoleType() {
		return nmisRoleType;
	}

	public void setNmisRoleType(int nmisRoleType) {
		this.nmisRoleType = nmisRoleType;
	}

	public boolean isCheckedAsReunification() {
		return isCheckedAsReunification;
	}

	public void setCheckedAsReunification(boolean isCheckedAsReunification) {
		this.isCheckedAsReunification = isCheckedAsReunification;
	}

	public int getReunificationType() {
		return reunificationType;
	}

	public void setReunificationType(int reunificationType) {
		this.reunificationType = reunificationType;
	}

	public boolean isInvalidUser() {
		return isInvalidUser;
	}

	public void setInvalidUser(boolean isInvalidUser) {
		this.isInvalidUser = isInvalidUser;
	}

	public boolean isTempUser() {
		return isTempUser;
	}

	public void setTempUser(boolean isTempUser) {
		this.isTempUser = isTempUser;
	}

	public byte getDeleteRole() {
		return deleteRole;
	}

	public void setDeleteRole(byte deleteRole) {
		this.deleteRole = deleteRole;
	}

	public int getHasCreateGroupNum() {
		return hasCreateGroupNum;
	}

	public void setHasCreateGroupNum(int hasCreateGroupNum) {
		this.hasCreateGroupNum = hasCreateGroupNum;
	}

	public int getMaxGroupNum() {
		return maxGroupNum;
	}

	public void setMaxGroupNum(int maxGroupNum) {
		this.maxGroupNum = maxGroupNum;
	}

	public int getMaxGroupMembersNum() {
		return maxGroupMembersNum;
	}

	public void setMaxGroupMembersNum(int maxGroupMembersNum) {
		this.maxGroupMembersNum = maxGroupMembersNum;
	}

	public byte getOperateType() {
		return operateType;
	}

	public void setOperateType(byte operateType) {
		this.operateType = operateType;
	}

	/**
	 * Replaces a null userName with "" and stores it, so setUserName(null) is tolerated: the first
	 * read after it returns "", and the field stays empty for later reads.
	 */
	public String getUserName() {
		if (userName == null)
			userName = "";
		return userName;
	}

	/**
	 * Accepts null without checking; only getUserName repairs it, and toString does not.
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public byte getRoleType() {
		return roleType;
	}

	public void setRoleType(byte roleType) {
		this.roleType = roleType;
	}

	public String getVIPID() {
		return VIPID;
	}

	/**
	 * Assigns the field directly; the parameter vIPID differs from the field VIPID only in case,
	 * so no this prefix is needed.
	 */
	public void setVIPID(String vIPID) {
		VIPID = vIPID;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	/**
	 * Declared after the methods but still an ordinary field; as a boolean with no initializer it
	 * starts false.
	 */
	private boolean isInvalidFailed;

	public boolean isInvalidFailed() {
		return isInvalidFailed;
	}

	public void setInvalidFailed(boolean invalidFailed) {
		isInvalidFailed = invalidFailed;
	}

	/**
	 * Reads the fields directly rather than through getters, so a null userName or nickName prints
	 * as null. Example: userId 7, userName "x" and nickName unset give
	 * userId:7;userName:x;nickName:null.
	 */
	@Override
	public String toString() {
		return "userId:" + userId + ";userName:" + userName + ";nickName:" + nickName;
	}
}
