/*
 * Holds one conference participant, and bytesToConferenceUser builds one from a fixed 10-byte
 * record. len, isMain and phoneState are set only through their setters.
 */
package com.zallania.android.mobile_emergency.app.entity;

import com.zallania.jalsatec.utils.ByteUtil;

public class AccessVedioMeetPeople {
	private int len;
	private byte isMain;
	private byte phoneState;
	private Long shortNum;
	private int priority;
	byte joinType = 5; // default until a value is parsed

	public int getLen() {
		return len;
	}
	public void setLen(int len) {
		this.len = len;
	}
	public byte getIsMain() {
		return isMain;
	}
	public void setIsMain(byte isMain) {
		this.isMain = isMain;
	}
	public byte getPhoneState() {
		return phoneState;
	}
	public void setPhoneState(byte phoneState) {
		this.phoneState = phoneState;
	}
	public Long getShortNum() {
		return shortNum;
	}
	public void setShortNum(Long shortNum) {
		this.shortNum = shortNum;
	}
	public int getPriority() {
		return priority;
	}
	public void setPriority(int priority) {
		this.priority = priority;
	}
	
	
	public byte getJoinType() {
		return joinType;
	}
	public void setJoinType(byte joinType) {
		this.joinType = joinType;
	}
	
	
	/**
	 * Reads bytes 0 to 7 as shortNum through ByteUtil.byteToLong, byte 8 as priority and byte 9 as
	 * joinType; anything past byte 9 is ignored. Input shorter than 10 bytes makes arraycopy
	 * throw. The priority cast keeps the sign, so 0xFF gives -1.
	 */
	public static AccessVedioMeetPeople bytesToConferenceUser(byte[] bytes) {
		
		AccessVedioMeetPeople conferenceUser = new AccessVedioMeetPeople();
		byte[] shortBytes = new byte[8];
		byte[] piTyeBytes = new byte[1];
		byte[] joinTypeBytes = new byte[1];

		System.arraycopy(bytes, 0, shortBytes, 0, 8);
		System.arraycopy(bytes, 8, piTyeBytes, 0, 1);
		System.arraycopy(bytes, 9, joinTypeBytes, 0, 1);

		long shortNum = ByteUtil.byteToLong(shortBytes);
		int priority = (int) piTyeBytes[0];

		conferenceUser.setShortNum(shortNum);
		conferenceUser.setPriority(priority);
		conferenceUser.setJoinType(joinTypeBytes[0]);
		return conferenceUser;
	}
	

}
