/*
 * Plain holder for one message: id, sequence, resend count, text, short number, meeting id and
 * attend type. It does not implement Serializable.
 */
package com.zallania.android.mobile_emergency.app.entity;

public class MessageData {

    /**
     * msgId is a short, so ids must stay within -32768 to 32767; a cast from a larger int wraps
     * silently.
     */
    private  short msgId;
    private int msgSeq;

    public int getReSendNum() {
        return reSendNum;
    }

    public void setReSendNum(int reSendNum) {
        this.reSendNum = reSendNum;
    }

    private int reSendNum;//重发次数
    private String msgContent;

    private long shortNum;

    private long confId;//会议ID

    /**
     * attendType is one signed byte, from -128 to 127, and defaults to 0.
     */
    private byte attendType;
    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public short getMsgId() {
        return msgId;
    }

    public void setMsgId(short msgId) {
        this.msgId = msgId;
    }

    public int getMsgSeq() {
        return msgSeq;
    }

    public void setMsgSeq(int msgSeq) {
        this.msgSeq = msgSeq;
    }

    public long getShortNum() {
        return shortNum;
    }

    public void setShortNum(long shortNum) {
        this.shortNum = shortNum;
    }

    public long getConfId() {
        return confId;
    }

    public void setConfId(long confId) {
        this.confId = confId;
    }

    public byte getAttendType() {
        return attendType;
    }

    public void setAttendType(byte attendType) {
        this.attendType = attendType;
    }
}
