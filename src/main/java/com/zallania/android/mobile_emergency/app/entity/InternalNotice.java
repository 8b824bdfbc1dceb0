/*
 * Carries one notice: text, file and media details, sender and receiver data, download progress
 * and flags. An instance can also hold a list of further InternalNotice objects, so notices can be
 * grouped under one parent and serialized together with it. Apart from that list and the
 * null-to-empty handling in getSender and getCaption, every member only stores and returns a
 * value.
 */
package com.zallania.android.mobile_emergency.app.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InternalNotice implements Serializable {

    private boolean isMediaNotice;

    private String noticeFilePath;


    private String noticeInfo;

    private String noticeName;

    private String url;
    private int groupId;
    private long time;
    private String sender;
    private String fileName;
    /**
     * caption starts as an empty string, but setCaption accepts null, which getCaption later turns
     * back into "".
     */
    private String caption = "";
    private String token;

    /**
     * mmId is stored as a double, so not every whole number above 2^53 can be held exactly.
     */
    private double mmId;

    private String sNumSender;
    private int mmType;
    /**
     * progress and maxProgress are longs and no check here relates them. downState and isDowning
     * are likewise set independently.
     */
    private long progress;
    private long maxProgress;
    private boolean isDowning;
    private long mysenderTime;
    private boolean isMineSend;
    private int downState;

    /**
     * These fields start at explicit defaults. revs has none and stays null until setRevs is
     * called, so callers of getRevs must expect null.
     */
    private int noticeId = 0;
    private int sendType = 0;
    private List<Long>revs;
    private String revStr = "";
    private byte[] revNumsData = null;
    private byte[] confirmIdBytes = null;
    private boolean isSaftyNotice = false;
    private boolean isSpecial = false;
    private int seq = 0;
    private int msgNum;

    /**
     * The list starts as an empty ArrayList, so addInternalNotice works on a new instance without
     * any setup.
     */
    private List<InternalNotice> internalNotices = new ArrayList<>();

    public boolean isSpecial() {
        return isSpecial;
    }

    public void setSpecial(boolean special) {
        isSpecial = special;
    }

    public byte[] getConfirmIdBytes() {
        return confirmIdBytes;
    }

    public void setConfirmIdBytes(byte[] confirmIdBytes) {
        this.confirmIdBytes = confirmIdBytes;
    }

    public String getRevStr() {
        return revStr;
    }

    public void setRevStr(String revStr) {
        this.revStr = revStr;
    }

    public byte[] getRevNumsData() {
        return revNumsData;
    }

    public void setRevNumsData(byte[] revNumsData) {
        this.revNumsData = revNumsData;
    }

    public boolean isSaftyNotice() {
        return isSaftyNotice;
    }

    public void setSaftyNotice(boolean saftyNotice) {
        isSaftyNotice = saftyNotice;
    }

    public List<Long> getRevs() {
        return revs;
    }

    public void setRevs(List<Long> revs) {
        this.revs = revs;
    }

    public int getSeq() {
        return seq;
    }

    public long getMysenderTime() {
        return mysenderTime;
    }

    public void setMysenderTime(long mysenderTime) {
        this.mysenderTime = mysenderTime;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public int getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(int noticeId) {
        this.noticeId = noticeId;
    }

    /**
     * A null sender is replaced with "" and stored, so the field itself changes on the first read
     * after a null was set. Callers never receive null.
     */
    public String getSender() {
        if (sender == null) {
            sender = "";
        }
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public int getSendType() {
        return sendType;
    }

    public void setSendType(int sendType) {
        this.sendType = sendType;
    }

    public boolean isMineSend() {
        return isMineSend;
    }

    public void setMineSend(boolean mineSend) {
        isMineSend = mineSend;
    }

    public int getDownState() {
        return downState;
    }

    public void setDownState(int downState) {
        this.downState = downState;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getMaxProgress() {
        return maxProgress;
    }

    public void setMaxProgress(long maxProgress) {
        this.maxProgress = maxProgress;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public boolean isDowning() {
        return isDowning;
    }

    public void setDowning(boolean downing) {
        isDowning = downing;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * This returns the live list, not a copy, so changes made by the caller show up in this notice
     * and in anything serialized from it.
     */
    public List<InternalNotice> getInternalNotices() {
        return internalNotices;
    }

    /**
     * This replaces the list that the add and remove methods work on. Passing null makes both
     * throw NullPointerException afterwards; passing an immutable list makes them throw
     * UnsupportedOperationException.
     */
    public void setInternalNotices(List<InternalNotice> internalNotices) {
        this.internalNotices = internalNotices;
    }

    public void addInternalNotice(InternalNotice internalNotices) {
        this.internalNotices.add(internalNotices);
    }

    /**
     * List.remove drops only the first matching element. This class does not override equals, so a
     * match means the very same object, not an equal-looking notice.
     */
    public void removeInternalNotice(InternalNotice internalNotices) {
        this.internalNotices.remove(internalNotices);
    }

    public int getMsgNum() {
        return msgNum;
    }

    public void setMsgNum(int msgNum) {
        this.msgNum = msgNum;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getsNumSender() {
        return sNumSender;
    }

    public void setsNumSender(String sNumSender) {
        this.sNumSender = sNumSender;
    }

    public double getMmId() {
        return mmId;
    }

    public void setMmId(double mmId) {
        this.mmId = mmId;
    }

    public int getMmType() {
        return mmType;
    }

    public void setMmType(int mmType) {
        this.mmType = mmType;
    }

    /**
     * The same null-to-empty rule as getSender applies: a null caption is replaced by "" in the
     * field before it is returned.
     */
    public String getCaption() {
        if (caption == null) {

            caption = "";
        }
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getNoticeName() {
        return noticeName;
    }

    public void setNoticeName(String noticeName) {
        this.noticeName = noticeName;
    }

    public String getNoticeInfo() {
        return noticeInfo;
    }

    public void setNoticeInfo(String noticeInfo) {
        this.noticeInfo = noticeInfo;
    }

    public String getNoticeFilePath() {
        return noticeFilePath;
    }

    public void setNoticeFilePath(String noticeFilePath) {
        this.noticeFilePath = noticeFilePath;
    }

    public boolean isMediaNotice() {
        return isMediaNotice;
    }

    public void setMediaNotice(boolean mediaNotice) {
        isMediaNotice = mediaNotice;
    }

}
