/*
 * Holds one chat message as a mutable, serializable bean: ids, sender, content, attached file
 * data, times, state, location, receiver list, tip, check-in and email fields, all read and
 * written through plain getters and setters. An instance comes from either the empty constructor,
 * which leaves every field at its declared default, or the long constructor, which fills a subset
 * and leaves the rest at defaults. Four String getters and one setter turn null into an empty
 * string, so those fields read as non-null even after a null was stored. The other String fields
 * return whatever was last set. No method checks ranges or consistency between fields.
 */
package com.zallania.jalsatec.entity;

import java.io.Serializable;

public class MessageEntity implements Serializable {

    /**
     * Starts at 0 and is not taken by the long constructor, so it stays 0 unless setCheck_in_id is
     * called.
     */
    private long check_in_id=0;
    public long getCheck_in_id() {
        return check_in_id;
    }

    public void setCheck_in_id(long check_in_id) {
        this.check_in_id = check_in_id;
    }



    /**
     * Defaults to an empty string, but the setter stores null as given with no null guard.
     */
    private String check_in_json_data="";

    public String getCheck_in_json_data() {
        return check_in_json_data;
    }

    public void setCheck_in_json_data(String check_in_json_data) {
        this.check_in_json_data = check_in_json_data;
    }
    /**
     * Starts empty, but the long constructor and the setter store their argument unchanged, so
     * this can hold null; getSenderName has no null guard, unlike getMessageContent.
     */
    private String senderName="";
    private long autoId;
    private long groupId;
    private long messageId;
    /**
     * A byte, so it holds -128 to 127; a caller that casts an int such as 200 to byte stores -56.
     */
    private byte messageType;
    /**
     * Starts as an empty string, but the constructor or setter may store null; getMessageContent
     * then replaces that null with an empty string in place.
     */
    private String messageContent = "";
    private String fileName = "";
    private String fileUrl = "";
    private String fileToken = "";
    private long messageTime;
    private int fileSize;
    private int fileLastTime;
    private byte stateCode;
    private long sendTime;
    private String alertName = "";
    private long senderShortNum;
    private int messageState;
    private int progress;
    /**
     * Both coordinates default to 0, so a message that never had a location reads as 0,0 and
     * cannot be told apart from a real point there.
     */
    private double latitude = 0;
    private double longitude = 0;
    public byte getReceiverType() {
        return receiverType;
    }

    public void setReceiverType(byte receiverType) {
        this.receiverType = receiverType;
    }

    public short getRevCount() {
        return revCount;
    }

    public void setRevCount(short revCount) {
        this.revCount = revCount;
    }

    public String getRevListString() {
        return revListString;
    }

    public void setRevListString(String revListString) {
        this.revListString = revListString;
    }

    private byte receiverType;
    /**
     * A short, so it holds at most 32767; (short) 40000 would store -25536. It is set apart from
     * revListString, and nothing here keeps the two consistent.
     */
    private short revCount;
    private String revListString = "";

    public String getForwardInfo() {
        return forwardInfo;
    }

    public void setForwardInfo(String forwardinfo) {
        this.forwardInfo = forwardinfo;
    }

    private String reportInfo = "";
    private String forwardInfo = "";
    private String dealInfo = "";
    /**
     * The long constructor sets tipId and tipType, but tipSenderName, tipComment, tipForward and
     * tipSendTime keep their defaults until their setters are called.
     */
    private long tipId=0;
    private String tipType="";
    private byte senderType=0;
    private boolean isAlias=false;

    public byte[] getEmailSubjectBytes() {
        return emailSubjectBytes;
    }

    /**
     * Keeps the caller's array reference without copying, so later changes to that array show
     * through getEmailSubjectBytes. The content, reunification and confirm-id arrays work the same
     * way.
     */
    public void setEmailSubjectBytes(byte[] emailSubjectBytes) {
        this.emailSubjectBytes = emailSubjectBytes;
    }

    public byte[] getEmialContentBytes() {
        return emialContentBytes;
    }

    public void setEmialContentBytes(byte[] emialContentBytes) {
        this.emialContentBytes = emialContentBytes;
    }

    /**
     * 存放emailSubject的字节数组
     */
    private byte[] emailSubjectBytes = null;
    /**
     * 存放emialContent的字节数组
     */
    private byte[] emialContentBytes = null;

    public boolean isManagerAliasName() {
        return isManagerAliasName;
    }

    public void setManagerAliasName(boolean isManagerAliasName) {
        this.isManagerAliasName = isManagerAliasName;
    }

    private boolean isManagerAliasName=false;
    private boolean isShowLastMessageTemp=false;

    public boolean isShowLastMessageTemp() {
        return isShowLastMessageTemp;
    }

    public void setShowLastMessageTemp(boolean showLastMessageTemp) {
        isShowLastMessageTemp = showLastMessageTemp;
    }

    private String calendarInfoJson="";

    public String getCalendarInfoJson() {
        return calendarInfoJson;
    }

    public void setCalendarInfoJson(String calendarInfoJson) {
        this.calendarInfoJson = calendarInfoJson;
    }

    public boolean isOrganizationMessage() {
        return isOrganizationMessage;
    }

    public void setOrganizationMessage(boolean organizationMessage) {
        isOrganizationMessage = organizationMessage;
    }

    private boolean isOrganizationMessage=false;

    public boolean isAlias() {
        return isAlias;
    }

    public void setAlias(boolean alias) {
        isAlias = alias;
    }

    public byte getSenderType() {
        return senderType;
    }

    public void setSenderType(byte senderType) {
        this.senderType = senderType;
    }
    private String tipSenderName="";
    private String tipComment="";
    private String tipForward="";
    private long tipSendTime;
    /**
     * Null by default, so getReunificationInfo returns null until an array is set.
     */
    private byte[] reunificationInfo=null;

    public byte[] getReunificationInfo() {
        return reunificationInfo;
    }

    public void setReunificationInfo(byte[] reunificationInfo) {
        this.reunificationInfo = reunificationInfo;
    }

    public byte[] getConfirmIdBytes() {
        return confirmIdBytes;
    }

    public void setConfirmIdBytes(byte[] confirmIdBytes) {
        this.confirmIdBytes = confirmIdBytes;
    }

    /**
     * Has no access modifier, so any class in this package can read or replace it directly,
     * without the accessors.
     */
    byte[] confirmIdBytes=null;
    public boolean isCancelUpLoadOrDown() {
        return isCancelUpLoadOrDown;
    }

    public void setCancelUpLoadOrDown(boolean cancelUpLoadOrDown) {
        isCancelUpLoadOrDown = cancelUpLoadOrDown;
    }



    /**
     * A stored flag only; nothing in this class reads it or reacts to it.
     */
    private boolean isCancelUpLoadOrDown=false;
    public int getSendLen() {
        return sendLen;
    }

    public void setSendLen(int sendLen) {
        this.sendLen = sendLen;
    }

    private int sendLen=0;





    public long getTipSendTime() {
        return tipSendTime;
    }

    public void setTipSendTime(long tipSendTime) {
        this.tipSendTime = tipSendTime;
    }

    public String getTipSenderName() {
        return tipSenderName;
    }

    /**
     * The only setter with a null guard. Because the field also starts as an empty string,
     * getTipSenderName never returns null.
     */
    public void setTipSenderName(String tipSenderName) {
        if (tipSenderName==null)
        {
            tipSenderName="";
        }
        this.tipSenderName = tipSenderName;
    }

    public String getTipComment() {
        return tipComment;
    }

    public void setTipComment(String tipComment) {
        this.tipComment = tipComment;
    }

    public String getTipForward() {
        return tipForward;
    }

    public void setTipForward(String tipForward) {
        this.tipForward = tipForward;
    }

    public String getTipType() {
        return tipType;
    }

    public void setTipType(String tipType) {
        this.tipType = tipType;
    }

    public long getTipId() {
        return tipId;
    }

    public void setTipId(long tipId) {
        this.tipId = tipId;
    }

    public MessageEntity(){}
    /**
     * Copies 24 arguments straight into fields without null checks. Fields it does not take keep
     * their declared defaults: check-in data, progress, sendLen, the alias, organization, cancel
     * and temp flags, the byte arrays, reportInfo, forwardInfo, dealInfo, senderType, calendar
     * JSON, and the tip sender, comment, forward and send time.
     */
    public MessageEntity(long autoId, long groupId, String senderName, long messageId, byte messageType, String messageContent, String fileName, String fileUrl, String fileToken, long messageTime, int fileSize, int fileLastTime, byte stateCode, long sendTime, String alertName, long senderShortNum, int messageState,double latitude,double longitude,long tipId,String tipType,byte receiverType,short revCount,String revListString) {
        this.tipId=tipId;
        this.autoId = autoId;
        this.tipType=tipType;
        this.groupId = groupId;
        this.senderName = senderName;
        this.messageId = messageId;
        this.messageType = messageType;
        this.messageContent = messageContent;
        this.fileName = fileName;
        this.fileUrl = fileUrl;
        this.fileToken = fileToken;
        this.messageTime = messageTime;
        this.fileSize = fileSize;
        this.fileLastTime = fileLastTime;
        this.stateCode = stateCode;
        this.sendTime = sendTime;
        this.alertName = alertName;
        this.senderShortNum = senderShortNum;
        this.messageState = messageState;
        this.latitude = latitude;
        this.longitude = longitude;
        this.receiverType=receiverType;
        this.revCount=revCount;
        this.revListString=revListString;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public byte getMessageType() {
        return messageType;
    }

    public void setMessageType(byte messageType) {
        this.messageType = messageType;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public long getSenderShortNum() {
        return senderShortNum;
    }

    public void setSenderShortNum(long senderShortNum) {
        this.senderShortNum = senderShortNum;
    }

    public long getMessageTime() {
        return messageTime;
    }

    public void setMessageTime(long messageTime) {
        this.messageTime = messageTime;
    }

    /**
     * A stored null is replaced by an empty string and written back to the field, so the first
     * read changes state. The getters for fileUrl, fileName and fileToken do the same.
     */
    public String getMessageContent() {
        if (messageContent==null)
        {
            messageContent = "";
        }
        return messageContent;
    }

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }

    public String getFileUrl() {
        if (fileUrl==null)
        {
            fileUrl="";
        }
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getFileName() {
        if (fileName==null)
        {
            fileName="";
        }
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileToken() {
        if (fileToken==null)
        {
            fileToken="";
        }
        return fileToken;
    }

    public void setFileToken(String fileToken) {
        this.fileToken = fileToken;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public int getFileLastTime() {
        return fileLastTime;
    }

    public void setFileLastTime(int fileLastTime) {
        this.fileLastTime = fileLastTime;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public String getAlertName() {
        return alertName;
    }

    public void setAlertName(String alertName) {
        this.alertName = alertName;
    }

    public byte getStateCode() {
        return stateCode;
    }

    public void setStateCode(byte stateCode) {
        this.stateCode = stateCode;
    }

    public int getMessageState() {
        return messageState;
    }

    public void setMessageState(int messageState) {
        this.messageState = messageState;
    }

    /**
     * An int with no range check, and the long constructor does not set it, so it starts at 0.
     */
    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    @Override
    public String toString() {
        // Lists only groupId through progress. Other fields such as autoId, the coordinates and
        // the receiver, tip, email and check-in data are left out. Null strings print as "null"
        // because the fields are read directly, not through the null-guarded getters.
        return "MessageEntity [groupId=" + groupId + ", senderName="
                + senderName + ", messageId=" + messageId + ", messageType="
                + messageType + ", messageContent=" + messageContent
                + ", fileName=" + fileName + ", fileUrl=" + fileUrl
                + ", fileToken=" + fileToken + ", messageTime=" + messageTime
                + ", fileSize=" + fileSize + ", fileLastTime=" + fileLastTime
                + ", stateCode=" + stateCode + ", sendTime=" + sendTime
                + ", alertName=" + alertName + ", senderShortNum="
                + senderShortNum + ", messageState=" + messageState
                + ", progress=" + progress + "]";
    }

    public long getAutoId() {
        return autoId;
    }

    public void setAutoId(long autoId) {
        this.autoId = autoId;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
