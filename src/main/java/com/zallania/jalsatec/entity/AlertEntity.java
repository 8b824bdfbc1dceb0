/*
 * Holds one alert as a serializable bean of plain fields that callers fill through setters and
 * read back through getters. Every field has a default, so a new instance is usable before any
 * setter runs. The childs list nests further AlertEntity objects, so one instance can head a tree
 * that Java serialization writes out whole along with its parent. No method here does more than
 * read or write a single field.
 */
package com.zallania.jalsatec.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AlertEntity implements Serializable {

    /**
     * Most string fields start as "" rather than null, so callers can compare or concatenate them
     * before any setter runs.
     */
    private String alertType = "";
    private String alertSoundType = "";

    public byte getAlertSendType() {
        return alertSendType;
    }

    public byte getSenderRoleType() {
        return senderRoleType;
    }

    public void setSenderRoleType(byte senderRoleType) {
        this.senderRoleType = senderRoleType;
    }

    public void setAlertSendType(byte alertSendType) {
        this.alertSendType = alertSendType;
    }

    private String alertAudioName = "";
    /**
     * Unlike the other strings, this one has no initializer and stays null unless the setter or
     * the three-argument constructor assigns it.
     */
    private String alertComment;
    private String senderId = "";
    private String senderName = "";
    private int alertTime;
    private String alertGroupId = "";
    private long alertId = 0;
    /**
     * Starts at 1, not 0, so an instance that never had its operate type set still carries 1.
     */
    private int operateType = 1;
    private String vipId = "";
    private int state = 0;
    /**
     * Nested entries make this object a tree node; each child is itself an AlertEntity with its
     * own childs list, and serializing the parent also serializes every level below it.
     */
    private List<AlertEntity> childs = new ArrayList<>();
    private boolean isDirectory = false;
    private boolean isExpand = false;
    private String crisis = "";
    private String action = "";
    private int level = 0;
    private String vip_code_id = "";

    public String getVip_code_id() {
        return vip_code_id;
    }

    public void setVip_code_id(String vip_code_id) {
        this.vip_code_id = vip_code_id;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    private byte alertSendType = 0;

    public boolean isActionAlert() {
        return isActionAlert;
    }

    public void setActionAlert(boolean actionAlert) {
        isActionAlert = actionAlert;
    }

    private boolean isActionAlert = false;

    /**
     * Starts at -1 rather than 0, so a sender role that was never set can be told apart from a
     * real role stored as 0.
     */
    private byte senderRoleType = -1;

    public String getCrisis() {
        return crisis;
    }

    public void setCrisis(String crisis) {
        this.crisis = crisis;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    /**
     * Returns the stored list itself, not a copy, so adding to or removing from the result changes
     * this entity's children.
     */
    public List<AlertEntity> getChilds() {
        return childs;
    }

    /**
     * Stores the given reference as is; passing null makes getChilds return null instead of the
     * empty default list.
     */
    public void setChilds(List<AlertEntity> childs) {
        this.childs = childs;
    }

    public boolean isDirectory() {
        return isDirectory;
    }

    public void setDirectory(boolean directory) {
        isDirectory = directory;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean expand) {
        isExpand = expand;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getVipId() {
        return vipId;
    }

    public void setVipId(String vipId) {
        this.vipId = vipId;
    }

    public int getOperateType() {
        return operateType;
    }

    public void setOperateType(int operateType) {
        this.operateType = operateType;
    }

    public long getAlertId() {
        return alertId;
    }

    public void setAlertId(long alertId) {
        this.alertId = alertId;
    }

    public String getAlertGroupId() {
        return alertGroupId;
    }

    public void setAlertGroupId(String alertGroupId) {
        this.alertGroupId = alertGroupId;
    }

    public int getAlertTime() {
        return alertTime;
    }

    public void setAlertTime(int alertTime) {
        this.alertTime = alertTime;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getAlertAudioName() {
        return alertAudioName;
    }

    public void setAlertAudioName(String alertAudioName) {
        this.alertAudioName = alertAudioName;
    }

    public String getAlertType() {
        return alertType;
    }

    public void setAlertType(String alertType) {
        this.alertType = alertType;
    }

    public String getAlertComment() {
        return alertComment;
    }

    public void setAlertComment(String alertComment) {
        this.alertComment = alertComment;
    }

    public String getAlertSoundType() {
        return alertSoundType;
    }

    public void setAlertSoundType(String alertSoundType) {
        this.alertSoundType = alertSoundType;
    }

    public AlertEntity() {

    }

    /**
     * Sets only type, time and comment; every other field keeps its declared default, for example
     * operateType 1 and senderRoleType -1.
     */
    public AlertEntity(String alertType, int alertTime, String alertComment) {
        this.alertType = alertType;
        this.alertTime = alertTime;
        this.alertComment = alertComment;
    }


}
