/*
 * Holds one whiteboard message as a plain mutable record: retry count, message id and sequence
 * number, sender short number, conference or chat id, attend type, link type and raw payload
 * bytes. Each field has a getter and setter that store and return values with no checks, so any
 * value, including a null payload, is accepted.
 */
package com.zallania.android.mobile_emergency.app.entity;

public class WhiteboardData {
    private int      reSendNum; //重传次数
    private short    msgId; //消息id
    private int      msgSeq; //消息序列号
    private long     shortNum; //发送者短号
    private long     confId; //白板对应的会议号或聊天ID
    private byte     attendType; //会议或聊天
    private int      controltype; //数据链接类型
    private byte     msgData[]; //消息内容

    public int getReSendNum() {
        return reSendNum;
    }
    public void setReSendNum(int reSendNum) {
        this.reSendNum = reSendNum;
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

    public int getControltype() {
        return controltype;
    }
    public void setControltype(int controltype) {
        this.controltype = controltype;
    }

    public byte[] getMsgData() {
        return msgData;
    }
    /**
     * Keeps the caller's array itself rather than a copy, so later writes to that array show
     * through getMsgData.
     */
    public void setMsgData(byte[] msgData) {
        this.msgData = msgData;
    }

}
