/*
 * Carries one news item as a serializable bean with a String id, a long date, content text, a byte
 * type and a list of NewDetailEntity items. Every field starts as null or zero, and nothing is
 * validated.
 */
package com.zallania.jalsatec.entity;

import java.io.Serializable;
import java.util.List;

public class NewsEntity implements Serializable {
    private String newsId;
    private long newsDate;
    private String newsContent;
    private byte newsType;
    /**
     * Null until setDetailList is called. The setter keeps the caller's list itself, so later
     * changes to that list show here.
     */
    private List<NewDetailEntity> detailList;

    public String getNewsId() {
        return newsId;
    }

    public long getNewsDate() {
        return newsDate;
    }

    public void setNewsDate(long newsDate) {
        this.newsDate = newsDate;
    }

    public void setNewsId(String newsId) {
        this.newsId = newsId;
    }

    public String getNewsContent() {
        return newsContent;
    }

    public void setNewsContent(String newsContent) {
        this.newsContent = newsContent;
    }

    public byte getNewsType() {
        return newsType;
    }

    public void setNewsType(byte newsType) {
        this.newsType = newsType;
    }

    public List<NewDetailEntity> getDetailList() {
        return detailList;
    }

    public void setDetailList(List<NewDetailEntity> detailList) {
        this.detailList = detailList;
    }
}
