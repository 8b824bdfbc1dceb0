/*
 * Describes one selectable check-in option as a serializable bean: its name, order, id, selection
 * flag, reported count, sender name and time, plus a flag and text for being the check-in title.
 * Fields start at zero, false or empty strings and are reached only through getters and setters.
 */
package com.zallania.jalsatec.checkin.entity;

import java.io.Serializable;

public class CheckInOptionEntity implements Serializable{
	private String checkInOptionName="";
	private int optionOrder=0;
	private long optio_id=0;
	private boolean isSelected=false;
	private long reportedCount=0;
	private boolean isCheckInTitle=false;
	private String checkInTitle="";
	private long senderTime=0;
	private String senderName="";
	public long getSenderTime() {
		return senderTime;
	}

	public void setSenderTime(long senderTime) {
		this.senderTime = senderTime;
	}

	

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getCheckInTitle() {
		return checkInTitle;
	}

	/**
	 * Overloads setCheckInTitle: this String version sets the title text, while the boolean
	 * version below sets the title flag that isCheckInTitle reads.
	 */
	public void setCheckInTitle(String checkInTitle) {
		this.checkInTitle = checkInTitle;
	}

	public boolean isCheckInTitle() {
		return isCheckInTitle;
	}

	/**
	 * Sets only the flag, and getCheckInTitle still returns the separately stored text.
	 */
	public void setCheckInTitle(boolean isCheckInTitle) {
		this.isCheckInTitle = isCheckInTitle;
	}

	public long getReportedCount() {
		return reportedCount;
	}

	public void setReportedCount(long reportedCount) {
		this.reportedCount = reportedCount;
	}

	public void setOptio_id(long optio_id){
		this.optio_id=optio_id;
	}
	
	public long getOptio_id(){
		return this.optio_id;
	}
	
	public String getCheckInOptionName(){
		return this.checkInOptionName;
	}
	
	public void setCheckInOptionName(String checkInOptionName){
		this.checkInOptionName=checkInOptionName;
	}
	
	public int getOptionOrder(){
		return this.optionOrder;
	}
	
	public void setOptionOrder(int optionOrder){
		this.optionOrder=optionOrder;
	}
	
	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}
