/*
 * Plain holder for an alert group, with empty strings and zeros as defaults.
 */
package com.zallania.android.mobile_emergency.app.entity;

public class AlertGroup {
	private int alertId;
	private String alertGroupName = "";
	private long createrShortNum =0;
	private long time = 0;
	private String url="";
	
	public int getAlertId() {
		return alertId;
	}
	public void setAlertId(int alertId) {
		this.alertId = alertId;
	}
	public String getAlertGroupName() {
		// A null name set through the setter is replaced by "" and stored back, so this getter
		// never returns null; getUrl has no such guard.
		if(alertGroupName==null){
			alertGroupName = "";
		}
		return alertGroupName;
	}
	public void setAlertGroupName(String alertGroupName) {
		this.alertGroupName = alertGroupName;
	}
	public long getCreaterShortNum() {
		return createrShortNum;
	}
	public void setCreaterShortNum(long createrShortNum) {
		this.createrShortNum = createrShortNum;
	}
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
