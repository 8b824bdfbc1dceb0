/*
 * Stores one panic alert as a serializable bean: coordinates, sender and user names, two times,
 * user and panic ids, a group id, release info, a GPS flag and a state number. Fields start at
 * zero or empty strings, except hasGPS, which starts true. Each field is set one by one through
 * setters, with no checks.
 */
package com.zallania.jalsatec.entity;

import java.io.Serializable;

/**
 * This class is encapsulation for a Panic object.
 */
public class Panic implements Serializable {

    private double latitude = 0;
    private double longitude = 0;
    private String userName = "";
    private long time = 0;
    private int userId = 0;
    private long panicId = 0;
    public String getPanicSenderName() {
        return panicSenderName;
    }

    public void setPanicSenderName(String panicSenderName) {
        this.panicSenderName = panicSenderName;
    }

    private String panicSenderName="";
    /**
     * Kept as a String here, starting empty, and the setter stores any value, null included.
     */
    private String groupId = "";

    public long getLocalTime() {
        return localTime;
    }

    public void setLocalTime(long localTime) {
        this.localTime = localTime;
    }

    private long localTime = 0;

    public String getPanicReleaseInfo() {
        return panicReleaseInfo;
    }

    public void setPanicReleaseInfo(String panicReleaseInfo) {
        this.panicReleaseInfo = panicReleaseInfo;
    }

    private String panicReleaseInfo="";


    public boolean isHasGPS() {
        return hasGPS;
    }

    public void setHasGPS(boolean hasGPS) {
        this.hasGPS = hasGPS;
    }

    /**
     * Starts true, so a new Panic reports GPS as present even while latitude and longitude are
     * still at their 0 defaults.
     */
    private boolean hasGPS = true;

    private int state = 0;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public long getPanicId() {
        return panicId;
    }

    public void setPanicId(long panicId) {
        this.panicId = panicId;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Overload for float input; the value widens to double, so 0.1f is stored as
     * 0.10000000149011612. An int argument also resolves here rather than to the double version,
     * since float is the closer widening. Longitude has no such overload.
     */
    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

}
