package com.zallania.android.mobile_emergency.app.activity.videoSms;

/**
 * Media file helper created by VideoPlayer. VideoPlayer only creates it and calls nothing on it.
 */
public class MediaFile {
}
