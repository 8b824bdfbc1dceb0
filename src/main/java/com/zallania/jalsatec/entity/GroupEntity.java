/*
 * Holds the client-side state of one conversation group as a serializable bean. That state covers
 * identity and type codes, a summary of the last message, unread and check-in counters, feature
 * switches, members, alerts, filters and nested broadcast groups. Apart from the two constructors
 * and toString, the members are getter/setter pairs with no logic linking one field to another, so
 * callers may fill fields in any order. List and map getters return the stored reference itself,
 * so a caller that adds to them changes this entity. Three getters replace a null field with an
 * empty value before returning it.
 */
package com.zallania.jalsatec.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupEntity implements Serializable {

    /**
     * Starts as an empty string, so reads return "" rather than null until a setter or the full
     * constructor stores another value, which may itself be null.
     */
    private String noticeGroupName = "";
    /**
     * Has no initializer and starts at 0; the full constructor does not touch it, so only
     * setNewMsgNums changes it.
     */
    private int newMsgNums;
    /**
     * Read through getGroupCheckInCount but written through setGroupCheckInUnReportCount; the
     * accessor names do not match, so search for both when renaming or tracing this counter.
     */
    private int groupCheckInUnReportCount = 0;//check in未处理数量
    /**
     * Read through getGroupCheckInUnReadCountTimestamp and written through
     * setGroupCheckInCountTimestamp; as with the counter above, the pair does not share one name.
     */
    private long groupCheckInUnreadCountTimestamp = 0;//check in时间戳
    /**
     * A default-constructed entity starts at 0 here and so begins as the non-group case until
     * setGroupId or the full constructor stores an ID.
     */
    private long groupId;//群ID 0不是群
    /**
     * Because of this initializer, an entity from the no-argument constructor counts as
     * multi-person until told otherwise.
     */
    private byte groupParentType = 1;//0单人，1多人
    private byte groupType;
    private long createShortNum;//创建者
    private byte groupCreateType;
    private long lastMessageTime;
    /**
     * The misspelled name is kept in the getter, the setter and the constructor parameter, so any
     * rename must cover all of them.
     */
    private String lastMessaegeContent = "";
    private byte lastMessageType;//组类型 0群消息 1单聊消息
    private byte groupRoleType;

    private byte ext_group_type = 0;
    /**
     * These five flags start false and change only through their setters, which drop the is prefix
     * (setSupportInvitation, setEscalationAlertOn) in the bean style for boolean fields named isX.
     */
    private boolean isSupportInvitation = false;//是否支持邀请
    private boolean isSupportAlert = false;//是否支持Alert
    private boolean isEscalationAlertOn = false;//是否支持Escalation Alert
    private boolean isEscalationPanicOn = false;//是否支持Escalation Panic
    private boolean isEscalationReportOn = false;//是否支持Escalation Report
    private int alert_sound_type = 0;
    private String sender_name = "";
    private boolean isSupportBroadcastAlert = false;
    /**
     * Holds other GroupEntity objects, so serializing this entity also serializes each nested
     * group with all of its own lists. setBroadcastGroupList stores whatever reference it is
     * given, so after a null argument the getter returns null.
     */
    private List<GroupEntity> broadcastGroupList = new ArrayList<>();
    /**
     * Starts as an empty HashMap, and getAlainNameMap recreates it if a caller has set it to null.
     */
    private Map<String, String> alainNameMap = new HashMap<>();
    /**
     * Kept as a String, so nothing here parses or compares it as a number.
     */
    private String tipTimeStamp = "";//时间戳 用于提交给server 来控制删除ticker操作
    private Map<String, UserEntity> selectAssignRoleMap = new HashMap<>(); // 在分配角色界面选择的成员，如果和本地成员再有交集且本地角色被分给了其它人要变更角色

    // 客户端添加字段
    private byte checkInState = 0;// 刷新取新消息后的checkIn状态

    /**
     * Exposed as isChannel and setChannel, without the is prefix on the setter.
     */
    private boolean isChannel = false;
    /**
     * The getter returns this same list, so callers that add or remove members change this entity
     * directly.
     */
    private List<UserEntity> memberList = new ArrayList<UserEntity>();
    private String memberUrl = "";
    private String managerAlias = "";
    private String memberAlias = "";
    private String myAlias = "";
    /**
     * No method here derives editable from editProperty or the other way round; each changes only
     * through its own setter.
     */
    private byte editProperty;//是否可编辑 0不可;1可已
    private boolean editable;//本地扩展
    /**
     * The misspelled name carries into getMemebrAuditProperty and setMemebrAuditProperty.
     */
    private byte memebrAuditProperty;//添加成员是否可审核
    private boolean isMute;//是否屏蔽

    /**
     * Each element pairs a message type code with an operate type code; the list starts empty and
     * is handed out by reference.
     */
    private List<GroupMessageType> msgTypeList = new ArrayList<GroupMessageType>();

    private List<AlertEntity> alertEntities = new ArrayList<>();
    /**
     * Starts as a new MessageEntity, so callers get an object instead of null unless
     * setLastMessageEntity stores null.
     */
    private MessageEntity lastMessageEntity = new MessageEntity();

    private List<TipTypeEntity> tipTyps = new ArrayList<>();
    /**
     * Defaults to 0, and nothing in this class compares memberList's size against it.
     */
    private int maxMemberCount = 0;
    private String nimsSchollName = "";
    private String reunificationSchollName = "";
    private String reunificationStudentUrl = "";
    private String logoUrl = "";
    private String webUrl = "";
    /**
     * Stored next to privateWebType, but no code here checks that the type and the list agree.
     */
    private List<PrivateWebEntity> privateWebEntities = new ArrayList<>();
    private byte privateWebType = 0;
    /**
     * Defaults to "", and getUserId turns a null back into "".
     */
    private String userId ="";
    private byte gpsState = 0;

    private boolean isSupportPanic = false;//是否支持Panic
    private boolean isSupportPanicBtn = false;//是否支持Panic按钮
    /**
     * Same null handling as userId: getVip_code_id stores and returns "" when this is null.
     */
    private String vip_code_id = "";
    private List<Panic> panics = new ArrayList<>();
    private boolean isSupportTeamX = false;
    private boolean isSupportMap = false;
    private boolean isSupportEscalation = false;
    private boolean isSupportTaskMStatusNotification = false;

    private int site_assessment = 0;
    private int threat_assessment = 0;
    /**
     * The two filter lists are kept separately, and no method here relates one to the other; both
     * start empty and are returned by reference.
     */
    private List<String> myGroupFilters = new ArrayList<>();
    private List<String> allFilters = new ArrayList<>();

    /**
     * Stored as an int rather than a boolean, so its accessors pass through any value, not only 0
     * or 1.
     */
    private int is_share_building_location_on = 0;
    private int alert_receiver_type = 0;
    /**
     * These two have no initializer, so they stay null until set, and callers must check before
     * using them.
     */
    private AlertEntity fastAlertEntity;
    private TipTypeEntity fastTipTypeEntity;
    /**
     * The getter for this flag is isIs_e911, built from the field name as it stands.
     */
    private boolean is_e911 = false;


    /**
     * Leaves every field at its declared initializer: empty strings, empty lists and maps, a new
     * MessageEntity, and groupParentType 1.
     */
    public GroupEntity() {
        super();
    }

    /**
     * Sets only the core identity and last-message fields; all others keep their initializers.
     * groupUpdateTime arrives as an int and is widened into the long field declared further down,
     * so a value of 1700 is stored as 1700L. Arguments are stored without null checks, so passing
     * null for noticeGroupName or lastMessaegeContent replaces the "" defaults.
     */
    public GroupEntity(String noticeGroupName, long groupId,
                       byte groupParentType,
                       byte groupType, long createShortNum, byte groupCreateType,
                       long lastMessageTime, String lastMessaegeContent,
                       byte lastMessageType, int groupUpdateTime, byte groupRoleType) {
        super();
        this.noticeGroupName = noticeGroupName;
        this.groupId = groupId;
        this.groupParentType = groupParentType;
        this.groupType = groupType;
        this.createShortNum = createShortNum;
        this.groupCreateType = groupCreateType;
        this.lastMessageTime = lastMessageTime;
        this.lastMessaegeContent = lastMessaegeContent;
        this.lastMessageType = lastMessageType;
        this.groupUpdateTime = groupUpdateTime;
        this.groupRoleType = groupRoleType;
    }

    /**
     * Returns the unreported check-in count stored by setGroupCheckInUnReportCount, not a separate
     * total.
     */
    public int getGroupCheckInCount() {
        return groupCheckInUnReportCount;
    }

    public void setGroupCheckInUnReportCount(int groupCheckInUnReportCount) {
        this.groupCheckInUnReportCount = groupCheckInUnReportCount;
    }

    public long getGroupCheckInUnReadCountTimestamp() {
        return groupCheckInUnreadCountTimestamp;
    }

    public void setGroupCheckInCountTimestamp(long groupCheckInUnreadCountTimestamp) {
        this.groupCheckInUnreadCountTimestamp = groupCheckInUnreadCountTimestamp;
    }

    public byte getExt_group_type() {
        return ext_group_type;
    }

    public void setExt_group_type(byte ext_group_type) {
        this.ext_group_type = ext_group_type;
    }

    public boolean isSupportInvitation() {
        return isSupportInvitation;
    }

    public void setSupportInvitation(boolean supportInvitation) {
        isSupportInvitation = supportInvitation;
    }

    public boolean isSupportAlert() {
        return isSupportAlert;
    }

    public void setSupportAlert(boolean supportAlert) {
        isSupportAlert = supportAlert;
    }

    public int getAlert_sound_type() {
        return alert_sound_type;
    }

    public void setAlert_sound_type(int alert_sound_type) {
        this.alert_sound_type = alert_sound_type;
    }

    public String getSender_name() {
        return sender_name;
    }

    public void setSender_name(String sender_name) {
        this.sender_name = sender_name;
    }

    public boolean isEscalationAlertOn() {
        return isEscalationAlertOn;
    }

    public void setEscalationAlertOn(boolean escalationAlertOn) {
        isEscalationAlertOn = escalationAlertOn;
    }

    public boolean isEscalationPanicOn() {
        return isEscalationPanicOn;
    }

    public void setEscalationPanicOn(boolean escalationPanicOn) {
        isEscalationPanicOn = escalationPanicOn;
    }

    public boolean isEscalationReportOn() {
        return isEscalationReportOn;
    }

    public void setEscalationReportOn(boolean escalationReportOn) {
        isEscalationReportOn = escalationReportOn;
    }

    public boolean isSupportBroadcastAlert() {
        return isSupportBroadcastAlert;
    }

    public void setSupportBroadcastAlert(boolean supportBroadcastAlert) {
        isSupportBroadcastAlert = supportBroadcastAlert;
    }

    /**
     * Hands out the live list, so adding a group through it also adds it to this entity's
     * serialized state.
     */
    public List<GroupEntity> getBroadcastGroupList() {
        return broadcastGroupList;
    }

    public void setBroadcastGroupList(List<GroupEntity> broadcastGroupList) {
        this.broadcastGroupList = broadcastGroupList;
    }

    /**
     * Never returns null. If the field is null, for example after setAlainNameMap(null), a fresh
     * empty HashMap is stored and returned, so entries put into it are kept on the entity.
     */
    public Map<String, String> getAlainNameMap() {
        if (alainNameMap == null) {
            alainNameMap = new HashMap<>();
        }
        return alainNameMap;
    }

    /**
     * Stores the caller's map reference, so later changes the caller makes to that map show
     * through getAlainNameMap.
     */
    public void setAlainNameMap(Map<String, String> alainNameMap) {
        this.alainNameMap = alainNameMap;
    }

    public String getTipTimeStamp() {
        return tipTimeStamp;
    }

    public void setTipTimeStamp(String tipTimeStamp) {
        this.tipTimeStamp = tipTimeStamp;
    }

    public Map<String, UserEntity> getSelectAssignRoleMap() {
        return selectAssignRoleMap;
    }

    public void setSelectAssignRoleMap(Map<String, UserEntity> selectAssignRoleMap) {
        this.selectAssignRoleMap = selectAssignRoleMap;
    }

    public byte getCheckInState() {
        return checkInState;
    }

    public void setCheckInState(byte checkInState) {
        this.checkInState = checkInState;
    }

    public boolean isChannel() {
        return isChannel;
    }

    public void setChannel(boolean channel) {
        isChannel = channel;
    }

    public String getNimsSchollName() {
        return nimsSchollName;
    }

    public void setNimsSchollName(String nimsSchollName) {
        this.nimsSchollName = nimsSchollName;
    }

    public List<PrivateWebEntity> getPrivateWebEntities() {
        return privateWebEntities;
    }

    public void setPrivateWebEntities(List<PrivateWebEntity> privateWebEntities) {
        this.privateWebEntities = privateWebEntities;
    }

    public byte getPrivateWebType() {
        return privateWebType;
    }

    public void setPrivateWebType(byte privateWebType) {
        this.privateWebType = privateWebType;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getReunificationSchollName() {
        return reunificationSchollName;
    }

    public void setReunificationSchollName(String reunificationSchollName) {
        this.reunificationSchollName = reunificationSchollName;
    }

    public String getReunificationStudentUrl() {
        return reunificationStudentUrl;
    }

    public void setReunificationStudentUrl(String reunificationStudentUrl) {
        this.reunificationStudentUrl = reunificationStudentUrl;
    }

    public int getMaxMemberCount() {
        return maxMemberCount;
    }

    public void setMaxMemberCount(int maxMemberCount) {
        this.maxMemberCount = maxMemberCount;
    }

    public boolean isSupportPanicBtn() {
        return isSupportPanicBtn;
    }

    public void setSupportPanicBtn(boolean supportPanicBtn) {
        isSupportPanicBtn = supportPanicBtn;
    }

    public boolean isSupportPanic() {
        return isSupportPanic;
    }

    public void setSupportPanic(boolean supportPanic) {
        isSupportPanic = supportPanic;
    }

    /**
     * Repairs a null field by storing "" before returning it. After setUserId(null), getUserId()
     * returns "", and later reads do the same without rechecking.
     */
    public String getUserId() {
        if (userId == null) {
            userId = "";
        }
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Same repair as getUserId: a null vip_code_id is replaced by "" and kept.
     */
    public String getVip_code_id() {
        if (vip_code_id == null) {
            vip_code_id = "";
        }
        return vip_code_id;
    }

    public void setVip_code_id(String vip_code_id) {
        this.vip_code_id = vip_code_id;
    }

    public byte getGpsState() {
        return gpsState;
    }

    public void setGpsState(byte gpsState) {
        this.gpsState = gpsState;
    }

    public List<TipTypeEntity> getTipTyps() {
        return tipTyps;
    }

    public void setTipTyps(List<TipTypeEntity> tipTyps) {
        this.tipTyps = tipTyps;
    }

    /**
     * Non-null by default because of the field initializer; it returns null only if
     * setLastMessageEntity was given null.
     */
    public MessageEntity getLastMessageEntity() {
        return lastMessageEntity;
    }

    public void setLastMessageEntity(MessageEntity lastMessageEntity) {
        this.lastMessageEntity = lastMessageEntity;
    }

    public List<Panic> getPanics() {
        return panics;
    }

    public void setPanics(List<Panic> panics) {
        this.panics = panics;
    }

    public List<AlertEntity> getAlertEntities() {
        return alertEntities;
    }

    public void setAlertEntities(List<AlertEntity> alertEntities) {
        this.alertEntities = alertEntities;
    }

    public List<GroupMessageType> getMsgTypeList() {
        return msgTypeList;
    }

    public void setMsgTypeList(List<GroupMessageType> msgTypeList) {
        this.msgTypeList = msgTypeList;
    }

    public String getMemberUrl() {
        return memberUrl;
    }

    public void setMemberUrl(String memberUrl) {
        this.memberUrl = memberUrl;
    }

    public int getNewMsgNums() {
        return newMsgNums;
    }

    public void setNewMsgNums(int newMsgNums) {
        this.newMsgNums = newMsgNums;
    }

    public String getNoticeGroupName() {
        return noticeGroupName;
    }

    public void setNoticeGroupName(String noticeGroupName) {
        this.noticeGroupName = noticeGroupName;
    }

    public String getLastMessaegeContent() {
        return lastMessaegeContent;
    }

    public void setLastMessaegeContent(String lastMessaegeContent) {
        this.lastMessaegeContent = lastMessaegeContent;
    }

    public long getLastMessageTime() {
        return lastMessageTime;
    }

    public void setLastMessageTime(long lastMessageTime) {
        this.lastMessageTime = lastMessageTime;
    }


    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public byte getGroupParentType() {
        return groupParentType;
    }

    public void setGroupParentType(byte groupParentType) {
        this.groupParentType = groupParentType;
    }

    public byte getGroupType() {
        return groupType;
    }

    public void setGroupType(byte groupType) {
        this.groupType = groupType;
    }

    public long getCreateShortNum() {
        return createShortNum;
    }

    public void setCreateShortNum(long createShortNum) {
        this.createShortNum = createShortNum;
    }

    public byte getGroupCreateType() {
        return groupCreateType;
    }

    public void setGroupCreateType(byte groupCreateType) {
        this.groupCreateType = groupCreateType;
    }

    public byte getGroupRoleType() {
        return groupRoleType;
    }

    public void setGroupRoleType(byte groupRoleType) {
        this.groupRoleType = groupRoleType;
    }

    /**
     * Returns the stored list, not a copy.
     */
    public List<UserEntity> getMemberList() {
        return memberList;
    }

    public void setMemberList(List<UserEntity> memberList) {
        this.memberList = memberList;
    }

    public String getManagerAlias() {
        return managerAlias;
    }

    public void setManagerAlias(String managerAlias) {
        this.managerAlias = managerAlias;
    }

    public String getMemberAlias() {
        return memberAlias;
    }

    public void setMemberAlias(String memberAlias) {
        this.memberAlias = memberAlias;
    }


    public byte getLastMessageType() {
        return lastMessageType;
    }

    public void setLastMessageType(byte lastMessageType) {
        this.lastMessageType = lastMessageType;
    }

    /**
     * Includes only seven fields: the name, the last message time, groupId, both type bytes, the
     * creator and the create type. Two entities with the same output can still differ in members,
     * flags and counters.
     */
    @Override
    public String toString() {
        return "GroupEntity [noticeGroupName=" + noticeGroupName
                + ", lastMessageTime=" + lastMessageTime + ", groupId="
                + groupId + ", groupParentType=" + groupParentType
                + ", groupType=" + groupType + ", createShortNum="
                + createShortNum + ", groupCreateType=" + groupCreateType + "]";
    }

    public String getMyAlias() {
        return myAlias;
    }

    public void setMyAlias(String myAlias) {
        this.myAlias = myAlias;
    }

    public byte getEditProperty() {
        return editProperty;
    }

    public void setEditProperty(byte editProperty) {
        this.editProperty = editProperty;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * Returns the long field that the full constructor fills from an int argument.
     */
    public long getGroupUpdateTime() {
        return groupUpdateTime;
    }

    public void setGroupUpdateTime(long groupUpdateTime) {
        this.groupUpdateTime = groupUpdateTime;
    }

    /**
     * Declared after its accessors, which Java allows; it holds 0 until the full constructor or
     * setGroupUpdateTime sets it.
     */
    private long groupUpdateTime;

    public byte getMemebrAuditProperty() {
        return memebrAuditProperty;
    }

    public void setMemebrAuditProperty(byte memebrAuditProperty) {
        this.memebrAuditProperty = memebrAuditProperty;
    }

    /**
     * Exposed as isMute and setMute, following the same boolean naming as the other isX fields.
     */
    public boolean isMute() {
        return isMute;
    }

    public void setMute(boolean mute) {
        isMute = mute;
    }

    public boolean isSupportTeamX() {
        return isSupportTeamX;
    }

    public void setSupportTeamX(boolean supportTeamX) {
        isSupportTeamX = supportTeamX;
    }

    public boolean isSupportMap() {
        return isSupportMap;
    }

    public void setSupportMap(boolean supportMap) {
        isSupportMap = supportMap;
    }

    public boolean isSupportEscalation() {
        return isSupportEscalation;
    }

    public void setSupportEscalation(boolean supportEscalation) {
        isSupportEscalation = supportEscalation;
    }

    public boolean isSupportTaskMStatusNotification() {
        return isSupportTaskMStatusNotification;
    }

    public void setSupportTaskMStatusNotification(boolean supportTaskMStatusNotification) {
        isSupportTaskMStatusNotification = supportTaskMStatusNotification;
    }

    public int getSite_assessment() {
        return site_assessment;
    }

    public void setSite_assessment(int site_assessment) {
        this.site_assessment = site_assessment;
    }

    public int getThreat_assessment() {
        return threat_assessment;
    }

    public void setThreat_assessment(int threat_assessment) {
        this.threat_assessment = threat_assessment;
    }

    public List<String> getMyGroupFilters() {
        return myGroupFilters;
    }

    public void setMyGroupFilters(List<String> myGroupFilters) {
        this.myGroupFilters = myGroupFilters;
    }

    public List<String> getAllFilters() {
        return allFilters;
    }

    public void setAllFilters(List<String> allFilters) {
        this.allFilters = allFilters;
    }

    public int getIs_share_building_location_on() {
        return is_share_building_location_on;
    }

    public void setIs_share_building_location_on(int is_share_building_location_on) {
        this.is_share_building_location_on = is_share_building_location_on;
    }

    public int getAlert_receiver_type() {
        return alert_receiver_type;
    }

    public void setAlert_receiver_type(int alert_receiver_type) {
        this.alert_receiver_type = alert_receiver_type;
    }

    /**
     * May return null, since fastAlertEntity has no initializer.
     */
    public AlertEntity getFastAlertEntity() {
        return fastAlertEntity;
    }

    public void setFastAlertEntity(AlertEntity fastAlertEntity) {
        this.fastAlertEntity = fastAlertEntity;
    }

    /**
     * May return null for the same reason as getFastAlertEntity.
     */
    public TipTypeEntity getFastTipTypeEntity() {
        return fastTipTypeEntity;
    }

    public void setFastTipTypeEntity(TipTypeEntity fastTipTypeEntity) {
        this.fastTipTypeEntity = fastTipTypeEntity;
    }

    public boolean isIs_e911() {
        return is_e911;
    }

    public void setIs_e911(boolean is_e911) {
        this.is_e911 = is_e911;
    }
}
