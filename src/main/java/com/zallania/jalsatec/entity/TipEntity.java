/*
 * Keeps one tip as a serializable bean: state, name, title, comment, sender name, id and time, tip
 * id, group id, url, type, a receiver count and id list, a delete role, a checked flag, a property
 * map, an option list and a receiver user list. Collections start empty rather than null, and
 * every String starts empty. Accessors store and return references directly, so a caller that
 * changes a returned list or map changes this tip.
 */
package com.zallania.jalsatec.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TipEntity implements Serializable {

    private int state;

    private String tipsName="";

    private long senderTime = 0;
    private String comment="";
    private String senderName="";
    private int senderId;
    private long tipId;
    private long groupId=0;
    private String url="";
    private int type=0;
    /**
     * Kept apart from revs: setRevs and setRevCount do not touch each other, so callers must keep
     * the two in step. For example, three ids put in revs still read as revCount 0 until
     * setRevCount(3) is called.
     */
    private int revCount=0;
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    private String title="";
    private List<Long> revs=new ArrayList<>();


    public byte getDeleteRole() {
        return deleteRole;
    }

    public void setDeleteRole(byte deleteRole) {
        this.deleteRole = deleteRole;
    }

    /**
     * A byte starting at 0; no value is checked here, so anything from -128 to 127 is accepted.
     */
    private byte deleteRole=0;

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    /**
     * Starts false; only setChecked changes it.
     */
    private boolean isChecked=false;


    /**
     * A HashMap, so it allows one null key, and a repeated put replaces the earlier value for that
     * key. Its iteration order is not defined, so code must not rely on the order of the
     * properties.
     */
    private Map<String, String> tipProperties = new HashMap<String, String>();
    private List<MyTipOption> tipOptions = new ArrayList<MyTipOption>();
    private List<UserEntity> userEntityRevs = new ArrayList<UserEntity>();
    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSenderId() {
        return senderId;
    }

    public void setSenderId(int senderId) {
        this.senderId = senderId;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public long getTipId() {
        return tipId;
    }

    public void setTipId(long tipId) {
        this.tipId = tipId;
    }

    public List<MyTipOption> getTipOptions() {
        return tipOptions;
    }

    public void setTipOptions(List<MyTipOption> tipOptions) {
        this.tipOptions = tipOptions;
    }

    public List<UserEntity> getUserEntityRevs() {
        return userEntityRevs;
    }

    public void setUserEntityRevs(List<UserEntity> userEntityRevs) {
        this.userEntityRevs = userEntityRevs;
    }

    public Map<String, String> getTipProperties() {
        return tipProperties;
    }

    public void setTipProperties(Map<String, String> tipProperties) {
        this.tipProperties = tipProperties;
    }


    public int getRevCount() {
        return revCount;
    }

    public void setRevCount(int revCount) {
        this.revCount = revCount;
    }

    public List<Long> getRevs() {
        return revs;
    }

    public void setRevs(List<Long> revs) {
        this.revs = revs;
    }

    public String getTipsName() {
        return tipsName;
    }

    public void setTipsName(String tipsName) {
        this.tipsName = tipsName;
    }

    public long getSenderTime() {
        return senderTime;
    }

    public void setSenderTime(long senderTime) {
        this.senderTime = senderTime;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

}
