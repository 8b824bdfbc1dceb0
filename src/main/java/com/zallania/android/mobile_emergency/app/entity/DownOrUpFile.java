/*
 * Holds the state of one file transfer: flags, counters, tokens and an attached progress view that
 * callers read and update while it runs, with no logic tying them together. Two static parsers
 * build an instance from a fixed-layout byte record. byteToSms reads a 206-byte layout that starts
 * with a 4-byte id and ends with an 8-byte time. byteToFile reads a 194-byte layout without
 * either. Both decode numbers and text through ByteUtil and leave every other field at its
 * default.
 */
package com.zallania.android.mobile_emergency.app.entity;

import android.widget.ProgressBar;

import com.zallania.jalsatec.utils.ByteUtil;

import java.io.Serializable;

public class DownOrUpFile implements Serializable {

    /**
     * Flags start false and counters start at 0. No setter checks ranges, so progress is kept
     * within max, or hasDowned within fileSize, only if the caller does it.
     */
    private boolean isStopDown = false;
    private boolean isSending;
    private boolean isSms;
    private int progress;
    private int max;
    private int hasDowned;
    private int add;
    private  boolean isDowning=false;
    private boolean isUping=false;
    private long srcShortNum;

    private long revTime;

    public long getRevTime() {
        return revTime;
    }

    public void setRevTime(long revTime) {
        this.revTime = revTime;
    }

    public boolean isUping() {
        return isUping;
    }

    public void setUping(boolean uping) {
        isUping = uping;
    }

    public boolean isDowning() {
        return isDowning;
    }

    public void setDowning(boolean downing) {
        isDowning = downing;
    }

    public int getAdd() {
        return add;
    }

    public void setAdd(int add) {
        this.add = add;
    }

    public int getHasDowned() {
        return hasDowned;
    }

    public void setHasDowned(int hasDowned) {
        this.hasDowned = hasDowned;
    }

    public boolean isStopDown() {
        return isStopDown;
    }

    public void setStopDown(boolean stopDown) {
        isStopDown = stopDown;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean isSending() {
        return isSending;
    }

    public void setSending(boolean sending) {
        isSending = sending;
    }

    public boolean isSms() {
        return isSms;
    }

    public void setSms(boolean sms) {
        isSms = sms;
    }

    /**
     * This field is package-private, unlike the others, so classes in this package can reach it
     * directly. Neither parser fills it.
     */
    byte[] toShortNum;

    public byte[] getToShortNum() {
        return toShortNum;
    }

    public void setToShortNum(byte[] toShortNum) {
        this.toShortNum = toShortNum;
    }

    /**
     * Neither parser sets sendToken; only revToken is decoded from a record.
     */
    private String sendToken;

    public String getSendToken() {
        return sendToken;
    }

    public void setSendToken(String sendToken) {
        this.sendToken = sendToken;
    }

    private String revToken;

    public String getRevToken() {
        return revToken;
    }

    public void setRevToken(String revToken) {
        this.revToken = revToken;
    }

    public long getSrcShortNum() {
        return srcShortNum;
    }

    public void setSrcShortNum(long srcShortNum) {
        this.srcShortNum = srcShortNum;
    }

    private int fileSize;

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    private String fileName;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    private int upOrDownNum;

    public int getUpOrDownNum() {
        return upOrDownNum;
    }

    public void setUpOrDownNum(int upOrDownNum) {
        this.upOrDownNum = upOrDownNum;
    }

    private int fileType;

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    private ProgressBar upOrDownBar;

    public ProgressBar getUpOrDownBar() {
        return upOrDownBar;
    }

    public void setUpOrDownBar(ProgressBar upOrDownBar) {
        this.upOrDownBar = upOrDownBar;
    }

    /**
     * The record is laid out as id (0-3), source short number (4-11), name (12-61), size (62-65),
     * URL (66-193), receiver token (194-197) and time (198-205). datas must hold at least 206
     * bytes or System.arraycopy throws ArrayIndexOutOfBoundsException; bytes past 205 are ignored.
     */
    public static DownOrUpFile byteToSms(byte[] datas) {

        DownOrUpFile meetingFile = new DownOrUpFile();

        byte[] fileIdBytes = new byte[4];
        byte[] srcShortNumBytes = new byte[8];
        byte[] fileNameBytes = new byte[50];
        byte[] fileSizeBytes = new byte[4];
        byte[] fileDownUrlBytes = new byte[128];
        byte[] receiverTokenBytes = new byte[4];
        byte[] timeBytes = new byte[8];

        System.arraycopy(datas, 0, fileIdBytes, 0, 4);
        System.arraycopy(datas, 4, srcShortNumBytes, 0, 8);
        System.arraycopy(datas, 12, fileNameBytes, 0, 50);
        System.arraycopy(datas, 62, fileSizeBytes, 0, 4);
        System.arraycopy(datas, 66, fileDownUrlBytes, 0, 128);
        System.arraycopy(datas, 194, receiverTokenBytes, 0, 4);
        System.arraycopy(datas, 198, timeBytes, 0, 8);

        // Each fixed-size slice goes to ByteUtil whole, so any padding inside the 50-byte name or
        // the 128-byte URL is left for byteArrayToString to deal with.
        ByteUtil byteUtil = new ByteUtil();
        meetingFile.setFileName(byteUtil.byteArrayToString(fileNameBytes));
        meetingFile.setId(byteUtil.bytesToInt(fileIdBytes, 0));
        meetingFile.setSrcShortNum(byteUtil.byteToLong(srcShortNumBytes));
        meetingFile.setFileSize(byteUtil.bytesToInt(fileSizeBytes, 0));
        meetingFile.setUrl(byteUtil.byteArrayToString(fileDownUrlBytes));
        meetingFile.setRevToken(byteUtil.byteArrayToString(receiverTokenBytes));
        // The decoded value is multiplied by 1000 before it is stored, so a field holding 90
        // becomes 90000. The product is a long and is not range-checked.
        meetingFile.setRevTime(byteUtil.byteToLong(timeBytes)*1000);
        // This marks the instance as coming from this layout; byteToFile leaves the flag false.
        meetingFile.setSms(true);
        return meetingFile;
    }

    /**
     * This reads the same fields as byteToSms without the leading id and trailing time, so each
     * offset is 4 lower: source short number (0-7), name (8-57), size (58-61), URL (62-189),
     * receiver token (190-193). datas needs at least 194 bytes. id, revTime and isSms keep their
     * defaults of 0, 0 and false.
     */
    public static DownOrUpFile byteToFile(byte[] datas) {

        DownOrUpFile meetingFile = new DownOrUpFile();

        byte[] srcShortNumBytes = new byte[8];
        byte[] fileNameBytes = new byte[50];
        byte[] fileSizeBytes = new byte[4];
        byte[] fileDownUrlBytes = new byte[128];
        byte[] receiverToken = new byte[4];

        System.arraycopy(datas, 0, srcShortNumBytes, 0, 8);
        System.arraycopy(datas, 8, fileNameBytes, 0, 50);
        System.arraycopy(datas, 58, fileSizeBytes, 0, 4);
        System.arraycopy(datas, 62, fileDownUrlBytes, 0, 128);
        System.arraycopy(datas, 190, receiverToken, 0, 4);

        ByteUtil byteUtil = new ByteUtil();
        meetingFile.setSrcShortNum(byteUtil.byteToLong(srcShortNumBytes));
        meetingFile.setFileName(byteUtil.byteArrayToString(fileNameBytes));
        meetingFile.setFileSize(byteUtil.bytesToInt(fileSizeBytes, 0));
        meetingFile.setUrl(byteUtil.byteArrayToString(fileDownUrlBytes));
        meetingFile.setRevToken(byteUtil.byteArrayToString(receiverToken));
        return meetingFile;
    }

}
