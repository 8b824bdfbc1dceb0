/*
 * Holds the app's SQLite schema as compile-time string constants: the database name and version,
 * the table names, the CREATE TABLE IF NOT EXISTS statements, the insert, update and delete
 * statements for the message table, ALTER TABLE ADD statements that add columns to tables built
 * from older CREATE text, and DROP TABLE statements. Many statement strings are built from the
 * table-name constants, so renaming one constant changes the created, altered and dropped table
 * together. Some statements hard-code a table name instead, and those must be kept in step by
 * hand. The class keeps no state and runs nothing itself.
 */
package com.zallania.android.mobile_emergency.app.db;

/**
 * Every member is a public static final String or int made from literals, so each is a
 * compile-time constant. Java copies its value into each class that reads it, so code that uses a
 * changed value must be recompiled to see it.
 */
public class DBConfig {

    /**
     * 数据库参数，版本号
     */
    public final static int DB_VERSION = 14;
    public final static String DB_NAME = "DB_Linku_I_Jalsatec";
    /**
     * No CREATE statement in this class uses STORE_NAME. Its only use here is DROP5.
     */
    public final static String STORE_NAME = "store";
    public final static String LOGIN_USER_NAME = "LoginUser";
    public final static String ROSTER_TABLE_NAME = "RosterData";
    public final static String NOTICE_LIST_TABLE_NAME = "NoticeListData";
    public final static String SPECIAL_NOTICE_LIST_TABLE_NAME = "SpecialNoticeListData";
    public final static String XML_TABLE_NAME = "Xml";
    /**
     * The stored table is NoticeData2. The Notice_Table_ALTER_* strings further down hard-code
     * "NoticeData2" instead of using this constant, so a rename must change both places.
     */
    public final static String NOTICE_TABLE_NAME = "NoticeData2";
    public final static String CONTACT_TB_NAME = "Contact";
    public final static String SMS_TB_NAME = "SmsLog";
    public final static String CALLLOG_TB_NAME = "CallLog";
    public final static String BLOB_TABLE_NAME = "BlobData";
    /**
     * ALERT_CREATE gives every column of this table TEXT affinity, including time. Ordering by
     * time therefore compares strings, not numbers.
     */
    public final static String ALERT_TABLE_NAME = "Alert";
    public final static String DISASTER_TABLE_NAME = "DisasterData";
    public final static String TIP_DRAFT_TABLE_NAME = "tip_draft";


    /***** jalsatec ******/
    public final static String ROSTER_SCHOOL_TABLE_NAME = "rosterSchoolTable";
    /**
     * SQLite table names are case-insensitive, so the mixed-case roster names here still name
     * distinct tables only because their spellings differ, not only their case.
     */
    public final static String ROSTER_GRADE_TABLE_NAME = "rosterGradeTable";
    public final static String ROSTER_GRADE_STUDENT_TABLE_NAME = "rosterGradeStudentTable";
    public final static String ROSTER_SECTION_TABLE_NAME = "rosterSectionTable";
    public final static String ROSTER_SECTION_STUDENT_TABLE_NAME = "rosterSectionStudentTable";
    public final static String ROSTER_STAFF_TABLE_NAME = "rosterStaffTable";

    /**
     * This constant alone lacks the _NAME suffix. CREATE_GROUP_MEMBER_TABLE is built from it.
     */
    public final static String GROUP_MEMBER_TABLE = "groupMemberTable";
    public final static String GROUP_LISTS_TABLE_NAME = "GroupLists";
    public final static String GROUP_DETAILS_TABLE_NAME = "GroupDetails";
    /**
     * SAFETY_NEWS_Table_ALTER_is_delete hard-codes "safetynews" rather than
     * SAFETY_NEWS_TABLE_NAME. Renaming this table means changing that literal too.
     */
    public final static String SAFETY_CHANNELS_TABLE_NAME = "safety_channels";
    public final static String SAFETY_NEWS_TABLE_NAME = "safetynews";
    public final static String SAFETY_SUBSCRIBED_CHANNELS_TABLE_NAME = "safety_subscribed_channels";


    /**
     * 创建表格"LoginUser"
     */
    public final static String USER_CREATE = "CREATE TABLE IF NOT EXISTS "
            + LOGIN_USER_NAME + "("
            + "userAccount" + " TEXT ,"
            + "school" + " TEXT,"
            + "staff" + " TEXT,"
            + "client" + " TEXT)";

    /**
     * In SQLite, LONG and BYTE have NUMERIC affinity, because neither contains INT, CHAR, CLOB,
     * TEXT, BLOB, REAL, FLOA or DOUB. A bound text "12" is therefore stored as the integer 12, but
     * "12a" stays text.
     */
    public final static String SQL_CREATE_TABLE_APPLY = "CREATE TABLE IF NOT EXISTS applyinfo("
            + "id INTEGER PRIMARY KEY AUTOINCREMENT , "
            + "account TEXT,"
            + "groupid LONG,"
            + "userid LONG,"
            + "username TEXT,"
            + "applyflag BYTE,"
            + "state BYTE)";


    /**
     * Only id is unique, so the table accepts two rows with the same messageid and account.
     * mylatitude and mylongitude get REAL affinity from "double". receiverType ("byte") and
     * revCount ("short") get NUMERIC affinity. check_in_id and check_in_json_data have no declared
     * type, so they keep values exactly as bound. Because of IF NOT EXISTS, an older message table
     * is left unchanged, and columns added to this text reach such a table only through the ALTER
     * statements below.
     */
    public final static String SQL_CREATE_TABLE_MESSAGE = "CREATE TABLE IF NOT EXISTS message ("
            + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "account TEXT,"
            + "messageid INTEGER ,"
            + "groupid INTEGER ,"
            + "sendername TEXT,"
            + "messagetype INTEGER,"
            + "messagecontent TEXT,"
            + "filename TEXT,"
            + "fileurl TEXT ,"
            + "filetoken TEXT,"
            + "messagetime INTEGER,"
            + "filesize INTEGER,"
            + "filelasttime INTEGER,"
            + "statecode INTEGER,"
            + "sendtime INTEGER,"
            + "alertname TEXT,"
            + "sendershortnum INTEGER,"
            + "messagestate INTEGER,"
            + "mylatitude double,"
            + "mylongitude double,"
            + "tipId INTEGER,"
            + "tipType TEXT,"
            + "receiverType byte,"
            + "revCount short,"
            + "revListString TEXT,"
            + "tipSendTime INTEGER,"
            + "tipSenderName TEXT," + "tipComment TEXT," + "tipForward TEXT,"
            + "reunificationInfo BLOB," + "expand1 BLOB," + "expand2 BLOB,"
            + "expand3 BLOB,"
            + "sendType INTEGER,"
            + "calendarJson TEXT,"
            +"check_in_id," +   //签到id
            "check_in_json_data)";  //签到数据


    /**
     * crisisgonews has no key, so inserting the same newsid twice for one account stores two rows.
     * newsdate ("LONG") and newstype ("BYTE") get NUMERIC affinity, as in applyinfo.
     */
    public final static String SQL_CREATE_TABLE_NEWS = "CREATE TABLE IF NOT EXISTS crisisgonews("
            + "account TEXT,"
            + "newsid TEXT , "
            + "newsdate LONG ,"
            + "newscontent TEXT,"
            + "newstype BYTE)";

    /**
     * id is assigned by AUTOINCREMENT. groupid is plain INTEGER with no uniqueness, so the same
     * group can appear in more than one row per account.
     */
    public final static String SQL_CREATE_TABLE_GROUP = "CREATE TABLE IF NOT EXISTS mygroup("
            + "id INTEGER PRIMARY KEY AUTOINCREMENT ,"
            + "groupid INTEGER,"
            + "groupname TEXT,"
            + "groupcreatetype INTEGER,"
            + "createshortnum INTEGER,"
            + "groupparenttype INTEGER,"
            + "grouptype INTEGER,"
            + "account TEXT,"
            + "groupupdatetime INTEGER,"
            + "groupmyrole INTEGER)";

    /**
     * Every column here is TEXT, including the times and the is_delete and is_enable_subscribe
     * flags. Comparisons and ORDER BY on them are string comparisons: "9" sorts after "10", and a
     * flag stored as "0" is text, not the integer 0.
     */
    public final static String SQL_CREATE_SAFETY_CHANNELS = "CREATE TABLE IF NOT EXISTS " + SAFETY_CHANNELS_TABLE_NAME + "("
            + "account TEXT,"
            + "channel_id TEXT,"
            + "channel_name TEXT ,"
            + "logo_url TEXT ,"
            + "update_time TEXT,"
            + "last_news_time TEXT,"
            + "channel_type TEXT,"
            + "subject TEXT,"
            + "script TEXT,"
            + "image_preview_url TEXT,"
            + "video_url TEXT,"
            + "video_preview_image TEXT,"
            + "content_url TEXT,"
            + "is_delete TEXT,"
            + "is_enable_subscribe TEXT"
            + ")";

    /**
     * unread_count is TEXT, so adding to it or comparing it numerically needs a CAST. For example,
     * '10' < '9' holds as text.
     */
    public final static String SQL_CREATE_SAFETY_SUBSCRIBED_CHANNELS =
            "CREATE TABLE IF NOT EXISTS " + SAFETY_SUBSCRIBED_CHANNELS_TABLE_NAME + "("
                    + "account TEXT,"
                    + "channel_id TEXT,"
                    + "channel_name TEXT , "
                    + "channel_logo_url TEXT ,"
                    + "update_time TEXT,"
                    + "unread_count TEXT,"
                    + "channel_type TEXT,"
                    + "last_news_time TEXT"
                    + ")";

    /**
     * Unlike the channel tables, is_delete here is INTEGER. This column list already includes
     * is_delete, so SAFETY_NEWS_Table_ALTER_is_delete is needed only for a safetynews table built
     * before the column existed.
     */
    public final static String SQL_CREATE_SAFETY_NEWS =
            "CREATE TABLE IF NOT EXISTS " + SAFETY_NEWS_TABLE_NAME + "("
                    + "account TEXT,"
                    + "channel_id TEXT,"
                    + "news_id TEXT ,"
                    + "push_timestamp TEXT ,"
                    + "cp_creator_image_url TEXT,"
                    + "cp_org_name TEXT,"
                    + "cp_creator TEXT,"
                    + "cp_creator_url TEXT,"
                    + "subject TEXT,"
                    + "news_type TEXT,"
                    + "preview_image_url TEXT,"
                    + "media_image_url TEXT,"
                    + "media_video_url TEXT,"
                    + "media_text_url TEXT,"
                    + "group_id TEXT,"
                    + "json_data TEXT,"
                    + "is_delete INTEGER"
                    + ")";

    /**
     * Binding null for id lets AUTOINCREMENT assign it. The placeholders follow this column list,
     * not the table's column order: revListString and receiverType come before sendtime here. A
     * caller must bind in exactly this sequence. calendarJson and revCount are not listed, so they
     * stay NULL on insert.
     */
    public final static String SQL_INSERT_MESSAGE = "insert into message (id,"
            + "account,messageid ,groupid  ,sendername ,messagetype ,"
            + "messagecontent ,filename ,fileurl  ,filetoken ,"
            + "messagetime ,filesize ,filelasttime ,statecode ,"
            + "revListString,receiverType,sendtime ,alertname"
            + " ,sendershortnum ,messagestate,mylatitude,mylongitude,"
            + "tipId,tipType,tipSendTime,tipSenderName,tipComment,tipForward,reunificationInfo,expand1,expand2,expand3,sendType,check_in_id,check_in_json_data"
            + ") "
            + "values (null,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    /**
     * Binds 14 SET values, then 12 WHERE values, 26 in all, in the order written. A row changes
     * only when every WHERE column matches its bound value. The tip and check-in columns are
     * compared with IS, so a stored NULL matches a bound NULL.
     */
    public final static String SQL_UPDATE_MESSAGE_BY_MESSAGEID = "update message set " +
            "groupid = ? , " +
            "sendername = ? ," +
            "messagetype = ? ," +
            "messagecontent = ? ," +
            "filename = ? ," +
            "fileurl =  ? ," +
            "filetoken = ? ," +
            "messagetime = ? ," +
            "filesize = ?," +
            "filelasttime = ? ," +
            "statecode = ? ," +
            "sendtime = ? ," +
            "alertname = ?  ," +
            "sendershortnum = ? " +
            "where messageid = ? and account = ? and mylatitude = ? and mylongitude = ? and tipId IS ? and tipType IS ? and tipSendTime IS ? and tipSenderName IS ? and tipComment IS ? and tipForward IS ?  and check_in_id IS ? and check_in_json_data IS ?";

    /**
     * The row is matched on the AUTOINCREMENT id column, not on messageid. Since id is unique, at
     * most one row is deleted, and none if the id is absent.
     */
    public final static String SQL_DELETE_MESSAGE_BY_MESSAGEID = "delete from message where id = ? ";

    /**
     * ALTER TABLE ADD fails with a duplicate column error if the column already exists. A message
     * table built from SQL_CREATE_TABLE_MESSAGE already has check_in_id, so this statement applies
     * only to a table built without it. Existing rows get NULL in the new column.
     */
    public final static String MESSAGE_TABLE_ALERT_CHECKIN_ID = "ALTER TABLE message ADD check_in_id";
    /**
     * Like MESSAGE_TABLE_ALERT_CHECKIN_JSON's companion above, this adds a column with no declared
     * type. It fails on a table that already has check_in_json_data.
     */
    public final static String MESSAGE_TABLE_ALERT_CHECKIN_JSON = "ALTER TABLE message ADD check_in_json_data";

    /**
     * 创建表格"Xml"
     */
    public final static String XML_CREATE = "CREATE TABLE IF NOT EXISTS "
            + XML_TABLE_NAME + "(" + "userShortNum" + " TEXT," + "xmlData"
            + " BLOB)";

    /**
     * 创建表格"RosterData"
     */
    public final static String ROSTER_CREATE = "CREATE TABLE IF NOT EXISTS "
            + ROSTER_TABLE_NAME + "(" + "account " + " TEXT,"
            + "schoolName " + " TEXT," + "schoolData "
            + " BLOB)";

    /**
     * 创建表格"NoticeData"
     */
    public final static String NOTICE_CREATE = "CREATE TABLE IF NOT EXISTS "
            + NOTICE_TABLE_NAME + "(" + "loginShortNum" + ","
            + "groupId" + "," + "sNumSender" + "," + "mmId"
            + "," + "mmType" + "," + "caption" + "," + "url"
            + "," + "token" + "," + "time" + "," + "fileName"
            + "," + "downState" + "," + "isReSend" + "," + "senderName"
            + "," + "mysenderTime" + "," + "revNums" + "," + "revStr"
            + "," + "ext1" + "," + "ext2" + "," + "ext3)";

    /**
     * No column has a type or a key, so values keep whatever type they were bound with. A groupId
     * bound as the text "7" and one bound as the integer 7 are distinct, and a text value does not
     * equal an integer in a WHERE comparison.
     */
    public final static String CREATE_GROUP_MEMBER_TABLE = "CREATE TABLE IF NOT EXISTS "
            + GROUP_MEMBER_TABLE
            + "("
            + "account"
            + ","
            + "groupId"
            + ","
            + "userId"
            + ","
            + "name"
            + ","
            + "memberRole"
            + ","
            + "verion"
            + ","
            + "extend1"
            + ","
            + "extend2" + "," + "extend3)";

    /**
     * The columns are untyped, like the other roster tables. isNeedUpdate, isPermission and
     * readedVersion therefore compare by the type each value was bound with, not by a declared
     * type.
     */
    public final static String CREATE_ROSTER_GRADE_TABLE = "CREATE TABLE IF NOT EXISTS "
            + ROSTER_GRADE_TABLE_NAME
            + "("
            + "account"
            + ","
            + "schoolId"
            + ","
            + "gradeId"
            + ","
            + "schoolName"
            + ","
            + "timestamp"
            + ","
            + "isNeedUpdate"
            + ","
            + "isPermission"
            + ","
            + "url"
            + ","
            + "readedVersion"
            + ","
            + "extend1"
            + ","
            + "extend2" + "," + "extend3)";


    /**
     * A student row is identified by account, schoolId, gradeId and studentId together. Nothing
     * enforces that combination as unique.
     */
    public final static String CREATE_ROSTER_GRADE_STUDENT_TABLE = "CREATE TABLE IF NOT EXISTS "
            + ROSTER_GRADE_STUDENT_TABLE_NAME
            + "("
            + "account"
            + ","
            + "schoolId"
            + ","
            + "gradeId"
            + ","
            + "studentId"
            + ","
            + "name"
            + ","
            + "allemergencycontactors"
            + ","
            + "firstName"
            + ","
            + "lastName"
            + ","
            + "extend1"
            + ","
            + "extend2" + "," + "extend3)";

    /**
     * The column set partly matches CREATE_ROSTER_GRADE_TABLE (timestamp, isNeedUpdate,
     * isPermission, url, readedVersion) and adds school-level fields such as postUrl and
     * fileVersion. There is no key, so the same schoolId may be stored more than once per account.
     */
    public final static String CREATE_ROSTER_SCHOOL_TABLE = "CREATE TABLE IF NOT EXISTS "
            + ROSTER_SCHOOL_TABLE_NAME
            + "("
            + "account"
            + ","
            + "schoolId"
            + ","
            + "schoolName"
            + ","
            + "timestamp"
            + ","
            + "isNeedUpdate"
            + ","
            + "isPermission"
            + ","
            + "url"
            + ","
            + "readedVersion"
            + ","
            + "dayAlains"
            + ","
            + "myDays"
            + ","
            + "isHasGrades"
            + ","
            + "isHasSchoolData"
            + ","
            + "postUrl"
            + ","
            + "fileVersion"
            + ","
            + "extend1"
            + ","
            + "extend2" + "," + "extend3)";

    /**
     * This table links a section to its students through account, schoolId, staffId, sectionId and
     * studentId. isSelected and selectedTime are untyped, so their stored type is whatever the
     * caller binds.
     */
    public final static String CREATE_ROSTER_SECTION_STUDENT_TABLE = "CREATE TABLE IF NOT EXISTS "
            + ROSTER_SECTION_STUDENT_TABLE_NAME
            + "("
            + "account"
            + ","
            + "schoolId"
            + ","
            + "staffId"
            + ","
            + "sectionId"
            + ","
            + "studentId"
            + ","
            + "startdate"
            + ","
            + "enddate"
            + ","
            + "isSelected"
            + ","
            + "selectedTime"
            + "," + "period" + "," + "extend1" + "," + "extend2" + ","
            + "extend3)";

    /**
     * This table holds the per-section details. CREATE_ROSTER_SECTION_STUDENT_TABLE repeats
     * account, schoolId, staffId and sectionId, and stores the student links.
     */
    public final static String CREATE_ROSTER_SECTION_TABLE = "CREATE TABLE IF NOT EXISTS "
            + ROSTER_SECTION_TABLE_NAME
            + "("
            + "account"
            + ","
            + "schoolId"
            + ","
            + "staffId"
            + ","
            + "sectionId"
            + ","
            + "period"
            + ","
            + "grade"
            + ","
            + "room"
            + ","
            + "term"
            + ","
            + "startdate"
            + ","
            + "enddate"
            + ","
            + "title"
            + ","
            + "sectionName"
            + ","
            + "subject"
            + ","
            + "coursename"
            + ","
            + "coursenumber"
            + ","
            + "sortTag"
            + ","
            + "isHasStudents"
            + "," + "extend1" + "," + "extend2" + "," + "extend3)";

    /**
     * Staff rows carry account and schoolId like the other roster tables, and staffId is the value
     * CREATE_ROSTER_SECTION_TABLE and CREATE_ROSTER_SECTION_STUDENT_TABLE also store. No foreign
     * keys tie these tables together.
     */
    public final static String CREATE_ROSTER_STAFF_TABLE = "CREATE TABLE IF NOT EXISTS "
            + ROSTER_STAFF_TABLE_NAME
            + "("
            + "account"
            + ","
            + "schoolId"
            + ","
            + "staffId"
            + ","
            + "name"
            + ","
            + "unit"
            + ","
            + "myDays"
            + ","
            + "isHashSections"
            + ","
            + "firstName"
            + ","
            + "lastName"
            + "," + "extend1" + "," + "extend2" + "," + "extend3)";

    /**
     * 创建表格"NoticeList"
     */
    public final static String NOTICE_LIST_CREATE = "CREATE TABLE IF NOT EXISTS "
            + NOTICE_LIST_TABLE_NAME + "(" + "loginShortNum " + "INTEGER,"
            + "groupId " + "INTEGER," + "createrShortNum  "
            + "INTEGER,groupName TEXT,groupType)";

    /**
     * The group list for an account is kept as one BLOB payload, not one row per group.
     */
    public final static String NOTICE_GROUPS_CREATE = "CREATE TABLE IF NOT EXISTS "
            + GROUP_LISTS_TABLE_NAME
            + "("
            + "account TEXT,"
            + "groupsData BLOB)";

    /**
     * groupId is TEXT here, while mygroup.groupid is INTEGER. Matching the two in SQL depends on
     * affinity conversion, so a plain comparison may fail unless the values are cast.
     */
    public final static String NOTICE_GROUPS_DETAILS_CREATE = "CREATE TABLE IF NOT EXISTS "
            + GROUP_DETAILS_TABLE_NAME
            + "("
            + "account TEXT,"
            + "groupId TEXT," + "data BLOB," + "time TEXT)";

    /**
     * 创建表格"SpecialNoticeList"
     */
    public final static String SPECIAL_NOTICE_LIST_CREATE = "CREATE TABLE IF NOT EXISTS "
            + SPECIAL_NOTICE_LIST_TABLE_NAME
            + "("
            + "loginShortNum,"
            + "groupId,"
            + "createrShortNum,"
            + "groupName," + "managerName," + "memberName," + "editValue,"
            + "ext1," + "ext2," + "ext3," + "ext4)";

    /**
     * 创建"联系人"表格CONTACT
     */
    public final static String CONTACT_CREATE = "CREATE TABLE IF NOT EXISTS "
            + CONTACT_TB_NAME
            + "("
            + "contactId" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "contactName" + " TEXT," + "contactAddress" + " TEXT,"
            + "contactShortNum " + "TEXT ," + "contactDepart" + " TEXT,"
            + "mybytes BLOB)";

    /**
     * 创建"SmsLog"表格SMS
     */
    public final static String SMSLOG_CREATE = "CREATE TABLE IF NOT EXISTS "
            + SMS_TB_NAME + "(" + "smsId" + " INTEGER PRIMARY KEY AUTOINCREMENT," + "smsUrl"
            + " TEXT," + "destNum" + " TEXT," + "smsFileName " + "TEXT,"
            + "sendTime" + " TEXT," + "srcNum" + " INTEGER,state" + " INTEGER)";

    /**
     * 创建"CallLog"表格CALLLOG
     */
    public final static String CALLLOG_CREATE = "CREATE TABLE IF NOT EXISTS "
            + CALLLOG_TB_NAME
            + "("
            + "callLogId INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "callLogType INTEGER,"
            + "callLogName TEXT,"
            + "callLogShortNum TEXT,"
            + "account TEXT,"
            + "startTime timestamp," + "endTime timestamp,"
            + "lastTime timestamp," + "login TEXT,"
            + "callType INTEGER)";
    /**
     * ALERT数据库
     */

    public final static String ALERT_CREATE = "CREATE TABLE IF NOT EXISTS "
            + ALERT_TABLE_NAME + "(alertId TEXT,type TEXT,src TEXT,time TEXT)";


    /**
     * 编辑草稿表
     */
    public final static String TIP_DRAFT_CREATE = "CREATE TABLE IF NOT EXISTS "
            + TIP_DRAFT_TABLE_NAME + "(account TEXT,tipType TEXT,draftData BLOB,selectionData BLOB,groupId TEXT,ext1,ext2,ext3)";

    /**
     * 创建BLOB数据库表
     */
    final public static String BLOB_CREATE = "CREATE TABLE IF NOT EXISTS "
            + BLOB_TABLE_NAME + "(loginShortNum,id,count,data)";

    /**
     * 创建disaster数据库表
     */
    final public static String DISASTER_CREATE = "CREATE TABLE IF NOT EXISTS "
            + DISASTER_TABLE_NAME + "(account  TEXT,disasterXml  BLOB)";

    /**
     * message table add columns
     */
    final public static String message_tab_add_sendType = "ALTER TABLE message ADD sendType";
    /**
     * Both message ALTERs add columns with no declared type. SQL_CREATE_TABLE_MESSAGE already
     * lists sendType INTEGER and calendarJson TEXT, so these apply only to an older message table.
     * There they fail if the column is already present.
     */
    final public static String message_tab_add_calendarJson = "ALTER TABLE message ADD calendarJson";

    /************************* 各数据表的add column start ************************************/
    /**
     * NoticeData2表新增的栏位
     */
    final public static String Notice_Table_ALTER_MySenderTime = "ALTER TABLE NoticeData2 ADD mysenderTime";
    /**
     * These statements add the trailing columns of NOTICE_CREATE to a NoticeData2 table built
     * without them. Each one fails with a duplicate column error if its column is already there.
     */
    final public static String Notice_Table_ALTER_revNums = "ALTER TABLE NoticeData2 ADD revNums";
    final public static String Notice_Table_ALTER_revStr = "ALTER TABLE NoticeData2 ADD revStr";
    final public static String Notice_Table_ALTER_ext1 = "ALTER TABLE NoticeData2 ADD ext1";
    final public static String Notice_Table_ALTER_ext2 = "ALTER TABLE NoticeData2 ADD ext2";
    final public static String Notice_Table_ALTER_ext3 = "ALTER TABLE NoticeData2 ADD ext3";

    /**
     * Rows that existed before this ALTER get NULL for is_delete, not 0. A filter like is_delete =
     * 0 skips them, while is_delete IS NOT 1 keeps them.
     */
    final public static String SAFETY_NEWS_Table_ALTER_is_delete = "ALTER TABLE safetynews ADD is_delete INTEGER";
    /************************** 各数据表的add column end***********************************/

    /**
     * 创建CallLog表新栏位callType
     */
    final public static String CALLLOG_TB_ALTER_CALLTYPE = "ALTER TABLE CallLog ADD callType";

    /**
     * 删除表格STORE
     */
    public final static String DROP5 = "DROP TABLE  " + STORE_NAME;

    /**
     * 删除表格USER
     */
    public final static String DROP4 = "DROP TABLE  " + LOGIN_USER_NAME;

    /**
     * 删除表格Roster
     */
    public final static String DROP9 = "DROP TABLE  " + ROSTER_TABLE_NAME;

    /**
     * 删除表格NoticeList
     */
    public final static String DROP11 = "DROP TABLE  " + NOTICE_LIST_TABLE_NAME;

    /**
     * 删除表格Contact
     */
    public final static String DROP1 = "DROP TABLE  " + CONTACT_TB_NAME;

    /**
     * 删除表格SMS
     */
    public final static String DROP3 = "DROP TABLE  " + SMS_TB_NAME;

    /**
     * 删除表格CallLog
     */
    public final static String DROP2 = "DROP TABLE  " + CALLLOG_TB_NAME;

    /**
     * 删除表格BlobData
     */
    public final static String DROP12 = "DROP TABLE  " + BLOB_TABLE_NAME;

    /**
     * 删除表格Alert
     */
    public final static String DROP7 = "DROP TABLE  " + ALERT_TABLE_NAME;

    /**
     * 删除表格DisasterData
     */
    public final static String DROP8 = "DROP TABLE  " + DISASTER_TABLE_NAME;

    /**
     * 删除表格NoticeData
     */
    public final static String DROP10 = "DROP TABLE  " + NOTICE_TABLE_NAME;


    /**
     * 删除表格Xml
     */
    public final static String DROP6 = "DROP TABLE  " + XML_TABLE_NAME;

}
