/*
 * Tracks one upload: stop and show flags, progress counters, URL, file path and name, and a
 * notification id. There is no logic beyond getters and setters.
 */
package com.zallania.android.mobile_emergency.app.entity;

import java.io.Serializable;

public class UpFile implements Serializable {
    /**
     * isStop and isShow default to false and the counters default to 0. Nothing here keeps
     * hasUpNum at or below maxNum, so callers computing a percentage must handle maxNum being 0.
     */
    private boolean isStop;
    private String url;
    /**
     * add, hasUpNum and maxNum are longs here, unlike the int counters of DownOrUpFile, so values
     * beyond 2^31-1 fit.
     */
    private long add;
    private int id;
    private long hasUpNum;
    private long maxNum;
    private boolean isShow;

    private String filePath;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    private String fileName;

    private int notificationId;

    public int getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public boolean isStop() {
        return isStop;
    }

    public void setStop(boolean stop) {
        isStop = stop;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getAdd() {
        return add;
    }

    public void setAdd(long add) {
        this.add = add;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getHasUpNum() {
        return hasUpNum;
    }

    public void setHasUpNum(long hasUpNum) {
        this.hasUpNum = hasUpNum;
    }

    public long getMaxNum() {
        return maxNum;
    }

    public void setMaxNum(long maxNum) {
        this.maxNum = maxNum;
    }

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean show) {
        isShow = show;
    }
}
