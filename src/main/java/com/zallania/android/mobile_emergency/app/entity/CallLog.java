/*
 * Serializable call-log record whose string constants give the CallLog table name and its column
 * names, each paired with a field below. Call-party numbers, connection and answer flags and
 * callType start at defaults, and the two field constructors differ only in whether callLogId is
 * supplied.
 */
package com.zallania.android.mobile_emergency.app.entity;

import java.io.Serializable;

public class CallLog implements Serializable{

	/**
	 * A fixed serialVersionUID keeps previously serialized instances readable as long as later
	 * changes to the class stay compatible.
	 */
	private static final long serialVersionUID = -7872404291463091139L;
	
	private long biz_callee = 0L;
	private long biz_caller = 0L;
	private boolean isConnected = false; //是否已通话
	private boolean isAnsower = false;
	/**
	 * Defaults to 2 until a constructor or setCallType replaces it.
	 */
	private int callType=2; //呼叫类型

	public long getBiz_callee() {
		return biz_callee;
	}
	public void setBiz_callee(long biz_callee) {
		this.biz_callee = biz_callee;
	}
	public long getBiz_caller() {
		return biz_caller;
	}
	public void setBiz_caller(long biz_caller) {
		this.biz_caller = biz_caller;
	}
	public boolean isConnected() {
		return isConnected;
	}
	public void setConnected(boolean isConnected) {
		this.isConnected = isConnected;
	}
	public boolean isAnsower() {
		return isAnsower;
	}
	public void setAnsower(boolean isAnsower) {
		this.isAnsower = isAnsower;
	}
	public int getCallType() {
		return callType;
	}
	public void setCallType(int callType) {
		this.callType = callType;
	}
	/**
	 * Database table name of call logs
	 */
	public static final String TABLE_NAME = "CallLog";
	/**
	 * Column name matching the callType field.
	 */
	public static final String CALLTYPE = "callType";
	
	//编號, 呼叫狀態, 顯示名稱, 短號, 本端短號, 開始時間, 結束時間
	public static final String CALLLOGID = "callLogId";
	public static final String CALLLOGTYPE = "callLogType";
	public static final String CALLLOGNAME = "callLogName";
	public static final String CALLLOGSHORTNUM = "callLogShortNum";
	public static final String ACCOUNT = "account";
	public static final String STARTTIME = "startTime";
	public static final String ENDTIME = "endTime";
	public static final String LASTTIME = "lastTime";
	public static final String LOGIN = "login";
	
	private int callLogId;
	private int callLogType;
	private String callLogName;
	private String callLogShortNum;
	private String account;
	private long startTime;
	private long endTime;
	private long lastTime;
	
	private String login;
	
	public CallLog(){
		
	}
	
	/**
	 * Sets every stored field including the database id; calltype goes into callType, while
	 * biz_callee, biz_caller and both flags keep their defaults.
	 */
	public CallLog(int callLogId, int callLogType, String callLogName, String callLogShortNum, String account, long startTime, long endTime,long lastTime,int calltype) {
		super();
		this.callLogId = callLogId;
		this.callLogType = callLogType;
		this.callLogName = callLogName;
		this.callLogShortNum = callLogShortNum;
		this.account = account;
		this.startTime = startTime;
		this.endTime = endTime;
		this.lastTime = lastTime;
		this.callType = calltype;
	}
	
	

	/**
	 * Same as the full constructor but leaves callLogId at 0 until setCallLogId is called.
	 */
	public CallLog(int callLogType, String callLogName, String callLogShortNum, String account, long startTime, long endTime,long lastTime,int calltype) {
		super();
		this.callLogType = callLogType;
		this.callLogName = callLogName;
		this.callLogShortNum = callLogShortNum;
		this.account = account;
		this.startTime = startTime;
		this.endTime = endTime;
		this.lastTime = lastTime;
		this.callType = calltype;
	}
	
	public int getCallLogId() {
		return callLogId;
	}

	public void setCallLogId(int callLogId) {
		this.callLogId = callLogId;
	}

	public int getCallLogType() {
		return callLogType;
	}

	public void setCallLogType(int callLogType) {
		this.callLogType = callLogType;
	}

	public String getCallLogName() {
		return callLogName;
	}

	public void setCallLogName(String callLogName) {
		this.callLogName = callLogName;
	}

	public String getCallLogShortNum() {
		return callLogShortNum;
	}

	public void setCallLogShortNum(String callLogShortNum) {
		this.callLogShortNum = callLogShortNum;
	}

	public String getAccout() {
		return account;
	}

	public void setAccout(String account) {
		this.account = account;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public long getLastTime() {
		return lastTime;
	}

	public void setLastTime(long lastTime) {
		this.lastTime = lastTime;
	}
	
	
}
