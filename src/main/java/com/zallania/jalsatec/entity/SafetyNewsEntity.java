/*
 * Holds one safety news item as a serializable bean: a sponsor list, channel, news and group ids,
 * creator and organization details, a subject, a type, image, video and text links, raw JSON text,
 * forward info, a push timestamp and a read flag. Every String field starts as an empty string
 * except push_timestamp, which starts as "0", and the sponsor list starts empty rather than null.
 * Accessors read and write the fields directly, with no parsing or checks.
 */
package com.zallania.jalsatec.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SafetyNewsEntity implements Serializable {

    /**
     * Starts as a fresh empty list. getSponsors returns that same list, so callers can add to it
     * in place, while setSponsors replaces it with whatever is passed, null included.
     */
    private List<Sponsor> sponsors = new ArrayList<Sponsor>();
    private String channel_id = "";
    private String news_id = "";
    private String cp_creator_image_url = "";
    private String cp_org_name = "";
    private String cp_creator = "";
    private String cp_creator_url = "";
    private String subject = "";
    private String news_type = "";
    private String preview_image_url = "";
    private String media_image_url = "";
    private String media_video_url = "";
    private String media_text_url = "";
    private String group_id = "";
    /**
     * Kept as text, with "0" as the unset value. Comparing two such strings orders them by
     * characters, so "9" sorts after "10", and any numeric use needs parsing.
     */
    private String push_timestamp = "0";
    /**
     * Stored as given. Nothing here parses it or keeps it in step with the separate fields.
     */
    private String jsonData = "";
    private String forward_info = "";
    /**
     * Has no access modifier, so classes in this package can change it without setReadingFinished;
     * it starts false.
     */
    boolean isReadingFinished = false;

    public List<Sponsor> getSponsors() {
        return sponsors;
    }

    public void setSponsors(List<Sponsor> sponsors) {
        this.sponsors = sponsors;
    }

    public boolean isReadingFinished() {
        return isReadingFinished;
    }

    public void setReadingFinished(boolean readingFinished) {
        isReadingFinished = readingFinished;
    }

    public String getForward_info() {
        return forward_info;
    }

    public void setForward_info(String forward_info) {
        this.forward_info = forward_info;
    }

    public String getJsonData() {
        return jsonData;
    }


    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public String getNews_id() {
        return news_id;
    }

    public void setNews_id(String news_id) {
        this.news_id = news_id;
    }

    public String getCp_creator_image_url() {
        return cp_creator_image_url;
    }

    public void setCp_creator_image_url(String cp_creator_image_url) {
        this.cp_creator_image_url = cp_creator_image_url;
    }

    public String getCp_org_name() {
        return cp_org_name;
    }

    public void setCp_org_name(String cp_org_name) {
        this.cp_org_name = cp_org_name;
    }

    public String getCp_creator() {
        return cp_creator;
    }

    public void setCp_creator(String cp_creator) {
        this.cp_creator = cp_creator;
    }

    public String getCp_creator_url() {
        return cp_creator_url;
    }

    public void setCp_creator_url(String cp_creator_url) {
        this.cp_creator_url = cp_creator_url;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getNews_type() {
        return news_type;
    }

    public void setNews_type(String news_type) {
        this.news_type = news_type;
    }

    public String getPreview_image_url() {
        return preview_image_url;
    }

    public void setPreview_image_url(String preview_image_url) {
        this.preview_image_url = preview_image_url;
    }

    public String getMedia_image_url() {
        return media_image_url;
    }

    public void setMedia_image_url(String media_image_url) {
        this.media_image_url = media_image_url;
    }

    public String getMedia_video_url() {
        return media_video_url;
    }

    public void setMedia_video_url(String media_video_url) {
        this.media_video_url = media_video_url;
    }

    public String getMedia_text_url() {
        return media_text_url;
    }

    public void setMedia_text_url(String media_text_url) {
        this.media_text_url = media_text_url;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getPush_timestamp() {
        return push_timestamp;
    }

    public void setPush_timestamp(String push_timestamp) {
        this.push_timestamp = push_timestamp;
    }
}
