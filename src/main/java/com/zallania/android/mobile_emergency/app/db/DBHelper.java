/*
 * Creates and migrates the app's single SQLite database. getInstance hands out one shared helper,
 * and SQLiteOpenHelper calls onCreate or onUpgrade when that helper first opens the file. onCreate
 * builds every table at the version-14 shape. onUpgrade first creates any tables the stored
 * version lacks, then runs cumulative "oldVersion <= N" blocks, so an old install replays every
 * later step in order. hasColumn guards most ALTER statements, so a column that an earlier step
 * already created is not added twice.
 */
package com.zallania.android.mobile_emergency.app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zallania.jalsatec.utils.Constants;

/**
 * Single helper for the SQLite database "DB_Linku_I_Jalsatec". onCreate builds the full current
 * schema for a fresh install, and onUpgrade brings an older stored schema up to the same shape, so
 * any table or column change must be made in both places.
 */
public class DBHelper extends SQLiteOpenHelper {
    /**
     * Created lazily on the first getInstance call and then reused, so only the Context from that
     * first call reaches the helper; contexts passed later are ignored.
     */
    private static DBHelper mInstance = null;

    /**
     * Public, so code can still build a separate helper with new DBHelper(context) that bypasses
     * mInstance. Version 14 is the target: opening a file stored at a lower version makes
     * SQLiteOpenHelper call onUpgrade with that stored number as oldVersion, while a new file gets
     * only onCreate.
     */
    public DBHelper(Context context) {
        super(context, "DB_Linku_I_Jalsatec", null, 14);
    }

    /**
     * synchronized makes the null check and the assignment one step, so threads calling this
     * together for the first time all receive the same instance.
     */
    public static synchronized DBHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DBHelper(context);
        }
        return mInstance;
    }

    /**
     * Runs only for a database file that has no version yet. IF NOT EXISTS keeps each statement
     * harmless if the table is already there. Each statement's column list must match what
     * onUpgrade produces for the same table, or fresh and upgraded installs will differ.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // Declared types follow SQLite affinity rules rather than Java types. For example,
        // "double" gets REAL, "byte", "short" and "timestamp" get NUMERIC, and the untyped
        // check_in_id and check_in_json_data columns have no affinity, so values are stored
        // exactly as bound.
        db.execSQL("CREATE TABLE IF NOT EXISTS message (id INTEGER PRIMARY KEY AUTOINCREMENT,account TEXT,messageid INTEGER ,groupid INTEGER ,sendername TEXT,messagetype INTEGER,messagecontent TEXT,filename TEXT,fileurl TEXT ,filetoken TEXT,messagetime INTEGER,filesize INTEGER,filelasttime INTEGER,statecode INTEGER,sendtime INTEGER,alertname TEXT,sendershortnum INTEGER,messagestate INTEGER,mylatitude double,mylongitude double,tipId INTEGER,tipType TEXT,receiverType byte,revCount short,revListString TEXT,tipSendTime INTEGER,tipSenderName TEXT,tipComment TEXT,tipForward TEXT,reunificationInfo BLOB,expand1 BLOB,expand2 BLOB,expand3 BLOB,sendType INTEGER,calendarJson TEXT,check_in_id,check_in_json_data)");

        db.execSQL("CREATE TABLE IF NOT EXISTS mygroup(id INTEGER PRIMARY KEY AUTOINCREMENT ,groupid INTEGER,groupname TEXT,groupcreatetype INTEGER,createshortnum INTEGER,groupparenttype INTEGER,grouptype INTEGER,account TEXT,groupupdatetime INTEGER,groupmyrole INTEGER)");

        // No primary key is declared, so rows are only told apart by SQLite's implicit rowid;
        // repeated inserts for the same account and groupId are all kept.
        db.execSQL("CREATE TABLE IF NOT EXISTS GroupDetails(account TEXT,groupId TEXT,data BLOB,time TEXT)");

        db.execSQL("CREATE TABLE IF NOT EXISTS applyinfo(id INTEGER PRIMARY KEY AUTOINCREMENT , account TEXT,groupid LONG,userid LONG,username TEXT,applyflag BYTE,state BYTE)");

        db.execSQL("CREATE TABLE IF NOT EXISTS crisisgonews(account TEXT,newsid TEXT , newsdate LONG ,newscontent TEXT,newstype BYTE)");

        db.execSQL("CREATE TABLE IF NOT EXISTS Contact(contactId INTEGER PRIMARY KEY AUTOINCREMENT,contactName TEXT,contactAddress TEXT,contactShortNum TEXT ,contactDepart TEXT,mybytes BLOB)");

        db.execSQL("CREATE TABLE IF NOT EXISTS CallLog(callLogId INTEGER PRIMARY KEY AUTOINCREMENT,callLogType INTEGER,callLogName TEXT,callLogShortNum TEXT,account TEXT,startTime timestamp,endTime timestamp,lastTime timestamp,login TEXT,callType INTEGER)");

        db.execSQL("CREATE TABLE IF NOT EXISTS SmsLog(smsId INTEGER PRIMARY KEY AUTOINCREMENT,smsUrl TEXT,destNum TEXT,smsFileName TEXT,sendTime TEXT,srcNum INTEGER,state INTEGER)");

        db.execSQL("CREATE TABLE IF NOT EXISTS LoginUser(userAccount TEXT ,school TEXT,staff TEXT,client TEXT)");

        db.execSQL("CREATE TABLE IF NOT EXISTS Xml(userShortNum TEXT,xmlData BLOB)");

        db.execSQL("CREATE TABLE IF NOT EXISTS Alert(alertId TEXT,type TEXT,src TEXT,time TEXT)");

        db.execSQL("CREATE TABLE IF NOT EXISTS DisasterData(account  TEXT,disasterXml  BLOB)");

        db.execSQL("CREATE TABLE IF NOT EXISTS RosterData(account  TEXT,schoolName  TEXT,schoolData  BLOB)");

        // The columns carry no types. mysenderTime, revNums, revStr and ext1 to ext3 are also
        // added by onUpgrade for older files, so renaming any of them here means changing those
        // ALTER statements too.
        db.execSQL("CREATE TABLE IF NOT EXISTS NoticeData2(loginShortNum,groupId,sNumSender,mmId,mmType,caption,url,token,time,fileName,downState,isReSend,senderName,mysenderTime,revNums,revStr,ext1,ext2,ext3)");//话题

        db.execSQL("CREATE TABLE IF NOT EXISTS NoticeListData(loginShortNum INTEGER,groupId INTEGER,createrShortNum  INTEGER,groupName TEXT,groupType)");//话题列表

        db.execSQL("CREATE TABLE IF NOT EXISTS BlobData(loginShortNum,id,count,data)");//解析data数据

        // 同步联系人数据表
        db.execSQL("CREATE TABLE IF NOT EXISTS rosterSchoolTable(account,schoolId,schoolName,timestamp,isNeedUpdate,isPermission,url,readedVersion,dayAlains,myDays,isHasGrades,isHasSchoolData,postUrl,fileVersion,extend1,extend2,extend3)");
        // Like the other roster tables, every column here is untyped, so the values written by
        // callers decide how data is stored and compared.
        db.execSQL("CREATE TABLE IF NOT EXISTS rosterStaffTable(account,schoolId,staffId,name,unit,myDays,isHashSections,firstName,lastName,extend1,extend2,extend3)");
        db.execSQL("CREATE TABLE IF NOT EXISTS rosterSectionTable(account,schoolId,staffId,sectionId,period,grade,room,term,startdate,enddate,title,sectionName,subject,coursename,coursenumber,sortTag,isHasStudents,extend1,extend2,extend3)");
        db.execSQL("CREATE TABLE IF NOT EXISTS rosterSectionStudentTable(account,schoolId,staffId,sectionId,studentId,startdate,enddate,isSelected,selectedTime,period,extend1,extend2,extend3)");
        db.execSQL("CREATE TABLE IF NOT EXISTS rosterGradeTable(account,schoolId,gradeId,schoolName,timestamp,isNeedUpdate,isPermission,url,readedVersion,extend1,extend2,extend3)");
        db.execSQL("CREATE TABLE IF NOT EXISTS rosterGradeStudentTable(account,schoolId,gradeId,studentId,name,allemergencycontactors,firstName,lastName,extend1,extend2,extend3)");
        db.execSQL("CREATE TABLE IF NOT EXISTS groupMemberTable(account,groupId,userId,name,memberRole,verion,extend1,extend2,extend3)");

        // tip draft
        db.execSQL("CREATE TABLE IF NOT EXISTS tip_draft(account TEXT,tipType TEXT,draftData BLOB,selectionData BLOB,groupId TEXT,ext1,ext2,ext3)");

        //建立特殊话题
        db.execSQL("CREATE TABLE IF NOT EXISTS SpecialNoticeListData(loginShortNum,groupId,createrShortNum,groupName,managerName,memberName,editValue,ext1,ext2,ext3,ext4)");
        // safety message
        db.execSQL("CREATE TABLE IF NOT EXISTS safetynews(account TEXT,channel_id TEXT,news_id TEXT ,push_timestamp TEXT ,cp_creator_image_url TEXT,cp_org_name TEXT,cp_creator TEXT,cp_creator_url TEXT,subject TEXT,news_type TEXT,preview_image_url TEXT,media_image_url TEXT,media_video_url TEXT,media_text_url TEXT,group_id TEXT,json_data TEXT,is_delete INTEGER)");
        // all channel
        db.execSQL("CREATE TABLE IF NOT EXISTS safety_channels(account TEXT,channel_id TEXT,channel_name TEXT ,logo_url TEXT ,update_time TEXT,last_news_time TEXT,channel_type TEXT,subject TEXT,script TEXT,image_preview_url TEXT,video_url TEXT,video_preview_image TEXT,content_url TEXT,is_delete TEXT,is_enable_subscribe TEXT)");
        // subscribed channel
        db.execSQL("CREATE TABLE IF NOT EXISTS safety_subscribed_channels(account TEXT,channel_id TEXT,channel_name TEXT , channel_logo_url TEXT ,update_time TEXT,unread_count TEXT,channel_type TEXT,last_news_time TEXT)");
    }

    /**
     * Runs when the stored version is below 14. Example with oldVersion 9: the creation chain and
     * the blocks for 5, 7 and 8 are skipped. Next, calendarJson is added, the three safety tables
     * are created and callType is added if missing. The 11-to-12 block is skipped because 9 is
     * below 11, and the two check-in columns are added last.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Set before any migration statement, so the shared flag reads true even if a later step
        // throws partway through.
        Constants.isUpdateDB = true;
        // Files older than 5 get every table at its current shape, including message columns such
        // as sendType and calendarJson. Tables that already existed keep their old columns, and
        // the hasColumn-guarded ALTERs further down add what they lack. The safety tables are not
        // in this chain; the oldVersion <= 10 block creates them.
        if (oldVersion < 5) {
            db.execSQL("CREATE TABLE IF NOT EXISTS message (id INTEGER PRIMARY KEY AUTOINCREMENT,account TEXT,messageid INTEGER ,groupid INTEGER ,sendername TEXT,messagetype INTEGER,messagecontent TEXT,filename TEXT,fileurl TEXT ,filetoken TEXT,messagetime INTEGER,filesize INTEGER,filelasttime INTEGER,statecode INTEGER,sendtime INTEGER,alertname TEXT,sendershortnum INTEGER,messagestate INTEGER,mylatitude double,mylongitude double,tipId INTEGER,tipType TEXT,receiverType byte,revCount short,revListString TEXT,tipSendTime INTEGER,tipSenderName TEXT,tipComment TEXT,tipForward TEXT,reunificationInfo BLOB,expand1 BLOB,expand2 BLOB,expand3 BLOB,sendType INTEGER,calendarJson TEXT,check_in_id,check_in_json_data)");

            db.execSQL("CREATE TABLE IF NOT EXISTS mygroup(id INTEGER PRIMARY KEY AUTOINCREMENT ,groupid INTEGER,groupname TEXT,groupcreatetype INTEGER,createshortnum INTEGER,groupparenttype INTEGER,grouptype INTEGER,account TEXT,groupupdatetime INTEGER,groupmyrole INTEGER)");

            db.execSQL("CREATE TABLE IF NOT EXISTS GroupDetails(account TEXT,groupId TEXT,data BLOB,time TEXT)");

            db.execSQL("CREATE TABLE IF NOT EXISTS applyinfo(id INTEGER PRIMARY KEY AUTOINCREMENT , account TEXT,groupid LONG,userid LONG,username TEXT,applyflag BYTE,state BYTE)");

            db.execSQL("CREATE TABLE IF NOT EXISTS crisisgonews(account TEXT,newsid TEXT , newsdate LONG ,newscontent TEXT,newstype BYTE)");

            db.execSQL("CREATE TABLE IF NOT EXISTS Contact(contactId INTEGER PRIMARY KEY AUTOINCREMENT,contactName TEXT,contactAddress TEXT,contactShortNum TEXT ,contactDepart TEXT,mybytes BLOB)");

            db.execSQL("CREATE TABLE IF NOT EXISTS CallLog(callLogId INTEGER PRIMARY KEY AUTOINCREMENT,callLogType INTEGER,callLogName TEXT,callLogShortNum TEXT,account TEXT,startTime timestamp,endTime timestamp,lastTime timestamp,login TEXT,callType INTEGER)");

            db.execSQL("CREATE TABLE IF NOT EXISTS SmsLog(smsId INTEGER PRIMARY KEY AUTOINCREMENT,smsUrl TEXT,destNum TEXT,smsFileName TEXT,sendTime TEXT,srcNum INTEGER,state INTEGER)");

            db.execSQL("CREATE TABLE IF NOT EXISTS LoginUser(userAccount TEXT ,school TEXT,staff TEXT,client TEXT)");

            db.execSQL("CREATE TABLE IF NOT EXISTS Xml(userShortNum TEXT,xmlData BLOB)");

            db.execSQL("CREATE TABLE IF NOT EXISTS Alert(alertId TEXT,type TEXT,src TEXT,time TEXT)");

            db.execSQL("CREATE TABLE IF NOT EXISTS DisasterData(account  TEXT,disasterXml  BLOB)");

            db.execSQL("CREATE TABLE IF NOT EXISTS RosterData(account  TEXT,schoolName  TEXT,schoolData  BLOB)");

            db.execSQL("CREATE TABLE IF NOT EXISTS NoticeData2(loginShortNum,groupId,sNumSender,mmId,mmType,caption,url,token,time,fileName,downState,isReSend,senderName,mysenderTime,revNums,revStr,ext1,ext2,ext3)");//话题

            db.execSQL("CREATE TABLE IF NOT EXISTS NoticeListData(loginShortNum INTEGER,groupId INTEGER,createrShortNum  INTEGER,groupName TEXT,groupType)");//话题列表

            db.execSQL("CREATE TABLE IF NOT EXISTS BlobData(loginShortNum,id,count,data)");//解析data数据

            // 同步联系人数据表
            db.execSQL("CREATE TABLE IF NOT EXISTS rosterSchoolTable(account,schoolId,schoolName,timestamp,isNeedUpdate,isPermission,url,readedVersion,dayAlains,myDays,isHasGrades,isHasSchoolData,postUrl,fileVersion,extend1,extend2,extend3)");
            db.execSQL("CREATE TABLE IF NOT EXISTS rosterStaffTable(account,schoolId,staffId,name,unit,myDays,isHashSections,firstName,lastName,extend1,extend2,extend3)");
            db.execSQL("CREATE TABLE IF NOT EXISTS rosterSectionTable(account,schoolId,staffId,sectionId,period,grade,room,term,startdate,enddate,title,sectionName,subject,coursename,coursenumber,sortTag,isHasStudents,extend1,extend2,extend3)");
            db.execSQL("CREATE TABLE IF NOT EXISTS rosterSectionStudentTable(account,schoolId,staffId,sectionId,studentId,startdate,enddate,isSelected,selectedTime,period,extend1,extend2,extend3)");
            db.execSQL("CREATE TABLE IF NOT EXISTS rosterGradeTable(account,schoolId,gradeId,schoolName,timestamp,isNeedUpdate,isPermission,url,readedVersion,extend1,extend2,extend3)");
            db.execSQL("CREATE TABLE IF NOT EXISTS rosterGradeStudentTable(account,schoolId,gradeId,studentId,name,allemergencycontactors,firstName,lastName,extend1,extend2,extend3)");
            db.execSQL("CREATE TABLE IF NOT EXISTS groupMemberTable(account,groupId,userId,name,memberRole,verion,extend1,extend2,extend3)");

            //建立特殊话题
            db.execSQL("CREATE TABLE IF NOT EXISTS SpecialNoticeListData(loginShortNum,groupId,createrShortNum,groupName,managerName,memberName,editValue,ext1,ext2,ext3,ext4)");

            // tip draft
            db.execSQL("CREATE TABLE IF NOT EXISTS tip_draft(account TEXT,tipType TEXT,draftData BLOB,selectionData BLOB,groupId TEXT,ext1,ext2,ext3)");
        } else if (oldVersion == 5) {
            //建立特殊话题
            db.execSQL("CREATE TABLE IF NOT EXISTS SpecialNoticeListData(loginShortNum,groupId,createrShortNum,groupName,managerName,memberName,editValue,ext1,ext2,ext3,ext4)");
            // tip draft
            db.execSQL("CREATE TABLE IF NOT EXISTS tip_draft(account TEXT,tipType TEXT,draftData BLOB,selectionData BLOB,groupId TEXT,ext1,ext2,ext3)");
        } else if (oldVersion == 6) {
            //建立特殊话题
            db.execSQL("CREATE TABLE IF NOT EXISTS SpecialNoticeListData(loginShortNum,groupId,createrShortNum,groupName,managerName,memberName,editValue,ext1,ext2,ext3,ext4)");
            // tip draft
            db.execSQL("CREATE TABLE IF NOT EXISTS tip_draft(account TEXT,tipType TEXT,draftData BLOB,selectionData BLOB,groupId TEXT,ext1,ext2,ext3)");
        }


        // For versions below 5, NoticeData2 may have just been created with mysenderTime, so the
        // guard skips the ALTER in that case.
        if (oldVersion <= 5) { //添加时间
            if (!hasColumn(db, "NoticeData2", "mysenderTime")) db.execSQL("ALTER TABLE NoticeData2 ADD mysenderTime");
        }
        // Covers 6 and 7 as well as every earlier version. Each column is checked on its own, so a
        // table that already has some of these columns gets only the missing ones.
        if (oldVersion <= 7) { //添加字段
            if (!hasColumn(db, "NoticeData2", "ext1")) db.execSQL("ALTER TABLE NoticeData2 ADD ext1");
            if (!hasColumn(db, "NoticeData2", "ext2")) db.execSQL("ALTER TABLE NoticeData2 ADD ext2");
            if (!hasColumn(db, "NoticeData2", "ext3")) db.execSQL("ALTER TABLE NoticeData2 ADD ext3");

            if (!hasColumn(db, "NoticeData2", "revNums")) db.execSQL("ALTER TABLE NoticeData2 ADD revNums");
            if (!hasColumn(db, "NoticeData2", "revStr")) db.execSQL("ALTER TABLE NoticeData2 ADD revStr");
        }

        // sendType can already exist here, either from the creation chain or from a message table
        // built at a later shape.
        if (oldVersion <= 8) {
            if (!hasColumn(db, "message", "sendType")) db.execSQL("ALTER TABLE message ADD sendType");

            // Any exception from the update is swallowed, so the migrations after it still run.
            try {
                // The bound empty string replaces time in every GroupDetails row, since the
                // statement has no WHERE clause.
                db.execSQL("update GroupDetails set time = ? ", new Object[]{""});
            } catch (Exception e) {

            }
        }

        // calendarJson may already exist when the message table was just created by the oldVersion
        // < 5 chain, hence the guard.
        if (oldVersion <= 9) {
            if (!hasColumn(db, "message", "calendarJson")) db.execSQL("ALTER TABLE message ADD calendarJson");
        }


        // Reached by every version up to 10, including those below 5, so every upgraded file ends
        // up with the safety tables. The safetynews column list here already contains is_delete.
        if (oldVersion <= 10) {
            // safety message
            db.execSQL("CREATE TABLE IF NOT EXISTS safetynews(account TEXT,channel_id TEXT,news_id TEXT ,push_timestamp TEXT ,cp_creator_image_url TEXT,cp_org_name TEXT,cp_creator TEXT,cp_creator_url TEXT,subject TEXT,news_type TEXT,preview_image_url TEXT,media_image_url TEXT,media_video_url TEXT,media_text_url TEXT,group_id TEXT,json_data TEXT,is_delete INTEGER)");
            // all channel
            db.execSQL("CREATE TABLE IF NOT EXISTS safety_channels(account TEXT,channel_id TEXT,channel_name TEXT ,logo_url TEXT ,update_time TEXT,last_news_time TEXT,channel_type TEXT,subject TEXT,script TEXT,image_preview_url TEXT,video_url TEXT,video_preview_image TEXT,content_url TEXT,is_delete TEXT,is_enable_subscribe TEXT)");
            // subscribed channel
            db.execSQL("CREATE TABLE IF NOT EXISTS safety_subscribed_channels(account TEXT,channel_id TEXT,channel_name TEXT , channel_logo_url TEXT ,update_time TEXT,unread_count TEXT,channel_type TEXT,last_news_time TEXT)");

        }

        if (oldVersion <= 11) {
            // Skipped when CallLog already has callType, as it does when the table was created
            // above with the current columns.
            if (!hasColumn(db, "CallLog", "callType")) db.execSQL("ALTER TABLE CallLog ADD callType");
        }
        // Unlike the other ALTERs, this one has no hasColumn guard. It relies on safetynews
        // existing without is_delete at versions 11 and 12. Versions 10 and below skip it because
        // the block above just created safetynews with that column.
        if (oldVersion <= 12 && oldVersion >= 11) {
            db.execSQL("ALTER TABLE safetynews ADD is_delete INTEGER");
        }

        // Every upgrade to 14 passes through this block, whatever its starting version. The guards
        // skip the ALTER when the creation chain has already built message with both columns.
        if (oldVersion <= 13) {
            if (!hasColumn(db, "message", "check_in_id")) db.execSQL("ALTER TABLE message ADD check_in_id");
            if (!hasColumn(db, "message", "check_in_json_data")) db.execSQL("ALTER TABLE message ADD check_in_json_data");
        }
    }

    private static boolean hasColumn(SQLiteDatabase db, String table, String column) {
        Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        try {
            while (c.moveToNext()) {
                if (column.equalsIgnoreCase(c.getString(1))) return true;
            }
            return false;
        } finally {
            c.close();
        }
    }
}
