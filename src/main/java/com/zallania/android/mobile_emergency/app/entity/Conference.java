/*
 * Conference record that bytesToConference fills from a fixed binary layout of at least 40 bytes.
 * It carries an id, a name, one-byte type and status codes, a time and a recorder flag, and
 * toString prints id, name and the three byte codes.
 */
package com.zallania.android.mobile_emergency.app.entity;

import com.zallania.jalsatec.utils.ByteUtil;

import java.io.Serializable;

public class Conference implements Serializable {
	long conferenceId;
	String conferenceName;
	byte operatType;
	byte attendType;
	byte status;
	long time;
	boolean isRecorder;
	

	public boolean isRecorder() {
		return isRecorder;
	}

	public void setRecorder(boolean isRecorder) {
		this.isRecorder = isRecorder;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public long getConferenceId() {
		return conferenceId;
	}

	public void setConferenceId(long conferenceId) {
		this.conferenceId = conferenceId;
	}

	public String getConferenceName() {
		return conferenceName;
	}

	public void setConferenceName(String conferenceName) {
		this.conferenceName = conferenceName;
	}

	public byte getOperatType() {
		return operatType;
	}

	public void setOperatType(byte operatType) {
		this.operatType = operatType;
	}

	public byte getAttendType() {
		return attendType;
	}

	public void setAttendType(byte attendType) {
		this.attendType = attendType;
	}

	public byte getStatus() {
		return status;
	}

	public void setStatus(byte status) {
		this.status = status;
	}

	@Override
	public String toString() {
		return conferenceId + " " + conferenceName + "  " + operatType + "  "
				+ attendType + "  " + status;
	}

	/**
	 * Reads bytes 0 to 7 as the id and bytes 4 to 7 as the time, so the time shares its bytes with
	 * the id. The name takes bytes 8 to 37, byte 38 is the operation type and byte 39 is stored as
	 * status. Input under 40 bytes makes arraycopy throw.
	 */
	public static Conference bytesToConference(byte[] bytes) {
		Conference conference = new Conference();
		byte[] shortBytes = new byte[8];
		byte[] nameBytes = new byte[30];
		byte[] OperatTypeBytes = new byte[1];
		byte[] attendTypeBytes = new byte[1];
		byte[] timeBytes = new byte[4];
		byte[] lenBytes = new byte[4];

		System.arraycopy(bytes, 0, shortBytes, 0, 8);
		System.arraycopy(bytes, 0, lenBytes, 0, 4);
		System.arraycopy(bytes, 4, timeBytes, 0, 4);
		// name field is null-terminated within its 30 bytes, unless it fills all 30
		System.arraycopy(bytes, 8, nameBytes, 0, 30);
		// The scan stops at the first zero byte, so a name of three characters followed by 0 at
		// index 11 yields a 3-byte name.
		for (int i = 8; i < 38; i++) {
			if (bytes[i] == (byte) 0x00) {
				nameBytes = new byte[i - 8];
				System.arraycopy(bytes, 8, nameBytes, 0, i - 8);
				break;
			}
		}
		System.arraycopy(bytes, 38, OperatTypeBytes, 0, 1);
		System.arraycopy(bytes, 39, attendTypeBytes, 0, 1);

		long shortNum = ByteUtil.byteToLong(shortBytes);
		ByteUtil.byteArrayToString(nameBytes);

		conference.setConferenceId(shortNum);
		// new String uses the platform default charset, and trim drops leading and trailing spaces
		// or control characters left in a full 30-byte name.
		conference.setConferenceName(new String(nameBytes).trim());
		conference.setOperatType(OperatTypeBytes[0]);
		conference.setStatus(attendTypeBytes[0]);
		conference.setTime(ByteUtil.bytesToInt(timeBytes, 0));
		return conference;
	}

}
