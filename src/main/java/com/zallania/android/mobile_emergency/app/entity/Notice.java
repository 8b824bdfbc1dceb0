/*
 * Holds a notice's id, sender short number, text and a special flag, and only stores values.
 */
package com.zallania.android.mobile_emergency.app.entity;

import java.io.Serializable;

public class Notice implements Serializable {
    /**
     * noticeId is a String, while senderShortNum is a long. They start as null and 0, and
     * isSpecial starts false.
     */
    private String noticeId;
    private long senderShortNum;
    private String info;
    private boolean isSpecial=false;

    public boolean isSpecial() {
        return isSpecial;
    }

    public void setSpecial(boolean special) {
        isSpecial = special;
    }

    public String getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(String noticeId) {
        this.noticeId = noticeId;
    }

    public long getSenderShortNum() {
        return senderShortNum;
    }

    public void setSenderShortNum(long senderShortNum) {
        this.senderShortNum = senderShortNum;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
