/*
 * Stores, reads, updates and deletes chat message rows in the SQLite table named by TABLE_NAME,
 * turning MessageEntity objects into ContentValues on the way in and rebuilding them from cursor
 * columns on the way out. Every method locks the shared helper object, takes a writable
 * SQLiteDatabase from it, does its work and closes that handle before returning. Most reads,
 * updates and deletes are scoped to the global Constants.account, while the insert methods and two
 * updates take the account as a parameter. Several methods also touch static state held elsewhere:
 * check-in updates post to ChatActivity.handler, the per-sender filter reads
 * ChatActivity.allGroupMembersUserEntity, and intLastRevNoticeIDs fills
 * MainActivity.revedMessgeIDs. List readers build their result by inserting each row at index 0,
 * so a newest-first query comes back oldest-first.
 */
package com.zallania.android.mobile_emergency.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Message;
import android.util.Log;

import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.entity.UserEntity;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.log.MyLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no per-call state besides the helper, so one instance can serve many callers; the Context
 * passed in is used only to obtain the helper.
 */
public class MessageDao {
    
    /**
     * Obtained once from DBHelper.getInstance and used both as the source of database handles and
     * as the monitor for every synchronized block here, so any two calls that share this helper
     * object run one after the other instead of interleaving their open, query and close steps.
     */
    private DBHelper helper;

    /**
     * Every statement in this class builds its SQL from this name, so the string must match the
     * table created by DBHelper.
     */
    public static final String TABLE_NAME = "message";
    /**
     * 初始化
     */
    public MessageDao(Context context){
        // Only stores the helper; no database is opened here, each method opens its own handle
        // when it runs.
        helper = DBHelper.getInstance(context);
    }

    /**
     * Inserts one message for the given account and returns the new row id from
     * SQLiteDatabase.insert (which is -1 when SQLite rejects the row), or 0 when an exception is
     * thrown while building or inserting the values.
     */
    public long insertMessage2(MessageEntity messageEntity,String account){
        long row = 0;
        // The outer try only guards the synchronized block itself; the inner try handles database
        // errors and always closes the handle in finally.
        try {
            synchronized (helper) {
                SQLiteDatabase db = null;
                try {
                    // 打开或创建一个数据库
                    db = helper.getWritableDatabase();
                    // The account column comes from the parameter, not Constants.account, while
                    // the readers below filter on Constants.account, so a row inserted under
                    // another account string is invisible to them.
                    ContentValues values = new ContentValues();
                    // 组装数据
                    values.put("account", account);
                    values.put("messageid", messageEntity.getMessageId());
                    values.put("groupid", messageEntity.getGroupId());
                    values.put("sendername", messageEntity.getSenderName());
                    values.put("messagetype", messageEntity.getMessageType());
                    values.put("messagecontent", messageEntity.getMessageContent());
                    values.put("filename", messageEntity.getFileName());
                    values.put("fileurl", messageEntity.getFileUrl());
                    values.put("filetoken", messageEntity.getFileToken());
                    values.put("messagetime", messageEntity.getMessageTime());
                    values.put("filesize", messageEntity.getFileSize());
                    values.put("filelasttime", messageEntity.getFileLastTime());
                    values.put("statecode", messageEntity.getStateCode());
                    values.put("sendtime", messageEntity.getSendTime());
                    values.put("alertname", messageEntity.getAlertName());
                    values.put("sendershortnum", messageEntity.getSenderShortNum());
                    values.put("messagestate", messageEntity.getMessageState());
                    values.put("mylatitude", messageEntity.getLatitude());
                    values.put("mylongitude", messageEntity.getLongitude());
                    values.put("tipId", messageEntity.getTipId());
                    values.put("tipType", messageEntity.getTipType());
                    values.put("receiverType", messageEntity.getReceiverType());
                    values.put("revCount", messageEntity.getRevCount());
                    values.put("revListString", messageEntity.getRevListString());
                    values.put("calendarJson", messageEntity.getCalendarInfoJson());
                    values.put("tipSendTime", messageEntity.getTipSendTime());
                    values.put("tipSenderName", messageEntity.getTipSenderName());
                    values.put("tipComment", messageEntity.getTipComment());
                    values.put("tipForward", messageEntity.getTipForward());
                    // The sender type is stored through Integer.valueOf; readers cast the int back
                    // to a byte with setSenderType((byte) sendType).
                    values.put("sendType", Integer.valueOf(messageEntity.getSenderType()));
                    values.put("check_in_id", messageEntity.getCheck_in_id());
                    values.put("check_in_json_data", messageEntity.getCheck_in_json_data());
                    // The three blob columns (expand1, expand2 and reunificationInfo) are left out
                    // of the insert when the entity field is null, so SQLite fills them with the
                    // column default, or NULL when the table declares none.
                    if(messageEntity.getEmailSubjectBytes()!=null){
                        values.put("expand1", messageEntity.getEmailSubjectBytes());
                    }
                    if(messageEntity.getEmialContentBytes()!=null){
                        values.put("expand2", messageEntity.getEmialContentBytes());
                    }

                    // The manager-alias flag is stored as 1 or 0 in expand3; every reader sets the
                    // flag only when it reads back exactly 1, so any other stored value means
                    // false.
                    int isManagerNum = 0;
                    if(messageEntity.isManagerAliasName()){
                        isManagerNum = 1;
                    }

                    values.put("expand3", isManagerNum);

                    if(messageEntity.getReunificationInfo()!=null){
                        values.put("reunificationInfo", messageEntity.getReunificationInfo());
                    }

                    // The row id returned here is what the caller gets; the finally block still
                    // closes the handle before the value is returned.
                    row = db.insert(TABLE_NAME, null, values);
                } catch (Exception e) {
                    MyLog.write("jsmith","insertMessage2 error1="+e.toString());
                    // An exception turns the result into 0, which callers can tell apart from a
                    // SQLite rejection (-1) and from a real row id (1 or more).
                    row = 0;
                }
                finally{
                    // db stays null when getWritableDatabase itself throws, which is why the close
                    // is guarded.
                    if (db!=null){
                        db.close();
                    }
                }
                return row;
            }
        } catch (Exception e) {
            // Reached only if something outside the inner try throws; row still holds whatever the
            // inner block assigned, normally 0.
            MyLog.write("jsmith","insertMessage2 error2="+e.toString());
            return row;
        }

    }

    /**
     * Returns the check_in_json_data text of the first row for Constants.account, this group and
     * this check-in id, or an empty string when no row matches; it can also return null when the
     * column itself holds NULL, because Cursor.getString returns null for NULL values.
     */
    public String getCheckInMessageJSON(long groupID,long check_in_id){

        synchronized (helper) {
            // 打开或创建一个数据库
            SQLiteDatabase db = helper.getWritableDatabase();
            // account and groupid are bound as arguments, while check_in_id, a long, is written
            // into the SQL text as a number; no messagetype filter is applied here, unlike the
            // check-in methods below.
            Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where account = ? and groupid = ? and check_in_id="+check_in_id, new String[]{Constants.account,groupID+""});
            String ret = "";
            // Only the first matching row is read; if several rows share the check-in id, the rest
            // are ignored.
            if (cursor.moveToNext()){
                // getColumnIndex returns -1 for a column the table lacks and reading index -1
                // throws, so the catch turns a missing column into an empty result instead of an
                // exception.
                try {
                    ret = cursor.getString(cursor.getColumnIndex("check_in_json_data"));
                }catch (Exception e){
                    ret = "";
                }
            }
            cursor.close();
            db.close();
            return ret;
        }
    }


    /**
     * Marks one option of a stored check-in as chosen and saves a comment: it loads the JSON of
     * the messagetype 100 row for this group and check-in id, rewrites it, stores it with
     * messageState 6, and posts the new JSON to the chat screen's handler.
     */
    public void updateCheckInMessageReportedState(long groupID,long check_in_id,int selectedOptionId,String comment){

        // Logs the inputs before taking the lock, so the log line appears even when the call later
        // waits for other database work.
        Log.i("jsmith","updateCheckInMessageReportedState selectedOptionId="+selectedOptionId+"groupId="+groupID+"check_in_id="+check_in_id);
        synchronized (helper) {
            // 打开或创建一个数据库
            SQLiteDatabase db = helper.getWritableDatabase();

            // Only rows with messagetype 100 are read, and only the first match is used; the same
            // filter is repeated in the update below so the same rows are changed.
            Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where account = ? and groupid = ? and check_in_id="+check_in_id + " and messagetype=100", new String[]{Constants.account,groupID+""});

            String jsonString = "";
            if (cursor.moveToNext()){
                jsonString = cursor.getString(cursor.getColumnIndex("check_in_json_data"));
            }
            // The cursor is closed before the update because the same database handle is reused
            // for execSQL below.
            cursor.close();

            // A missing row, a NULL column and an empty string all take the empty branch, so
            // nothing is written and no message is posted; the handle is still closed below.
            if(jsonString==null || jsonString.equals("")){

            }else{
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    // The comment key is replaced on the top-level object each time, so calling
                    // again with a new comment overwrites the old one.
                    jsonObject.put("comment",comment);

                    // getJSONArray throws when the key is missing or is not an array; the outer
                    // catch then drops the whole update, so the row and the handler are left
                    // untouched.
                    JSONArray check_in_option_list = jsonObject.getJSONArray("check_in_option_list");
                    // Every option gets a selected value, not just the chosen one: with option ids
                    // 3 and 5 and selectedOptionId 5, option 3 gets selected 0 and option 5 gets
                    // selected 1, so an earlier choice is cleared.
                    for(int i=0;i<check_in_option_list.length();i++){
                        // A malformed entry, such as one without a numeric check_in_option_id, is
                        // skipped on its own and the loop continues with the next option.
                        try {
                            JSONObject item = check_in_option_list.getJSONObject(i);
                            int check_in_option_id = item.getInt("check_in_option_id");
                            if(check_in_option_id==selectedOptionId){
                                item.put("selected",1);
                            }else{
                                item.put("selected",0);
                            }
                        }catch (Exception e){

                        }

                    }

                    String destJson = jsonObject.toString();
                    Log.i("jsmith","updateCheckInMessageReportedState destJson="+destJson);

                    // SQLite matches column names without regard to case, so messageState here is
                    // the messagestate column written by the insert methods.
                    String sql = "update " + TABLE_NAME + " set messageState = ? , check_in_json_data=? where groupid = ? and account = ? and check_in_id="+check_in_id + " and messagetype=100";
                    // The bound values follow the placeholder order: 6 for messageState, the
                    // rewritten JSON, then groupid and account; check_in_id sits in the SQL text.
                    db.execSQL(sql, new Object[] {6,destJson,groupID, Constants.account });
                    // The handler is a static field of ChatActivity and is only used when set, so
                    // updates made while no chat screen has set it still reach the database but
                    // send no message.
                    if(ChatActivity.handler!=null){
                        // The message carries what 111, and its data bundle holds the new JSON
                        // under checkInJson and the check-in id under checkInId; a receiver has to
                        // read those exact keys.
                        Message m = new Message();
                        m.what = 111;
                        m.getData().putString("checkInJson",destJson);
                        m.getData().putLong("checkInId",check_in_id);
                        ChatActivity.handler.sendMessage(m);
                    }
                } catch (Exception e) {
                }

            }

            // Closed on every path that reaches it, including the empty branch and the swallowed
            // JSON failure.
            db.close();
        }



    }

    /**
     * Reports whether any row of messagetype 101 exists for Constants.account, this group and this
     * check-in id.
     */
    public boolean isExitClosedCheckInMessage(long groupID,long check_in_id){

        synchronized (helper) {
            // 打开或创建一个数据库
            SQLiteDatabase db = helper.getWritableDatabase();

            Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where account = ? and groupid = ? and check_in_id="+check_in_id + " and messagetype=101", new String[]{Constants.account,groupID+""});

            boolean isExit = false;
            // Walking the whole cursor only to set a flag gives the same answer as checking for a
            // first row: true when at least one row matched.
            while (cursor.moveToNext()){
                isExit = true;
            }

            cursor.close();
            db.close();
            return isExit;
        }

    }

    /**
     * Same check as isExitClosedCheckInMessage but for messagetype 100, the rows that the check-in
     * update methods rewrite.
     */
    public boolean isExitCheckInMessage(long groupID,long check_in_id){

        synchronized (helper) {
            // 打开或创建一个数据库
            SQLiteDatabase db = helper.getWritableDatabase();

            Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where account = ? and groupid = ? and check_in_id="+check_in_id + " and messagetype=100", new String[]{Constants.account,groupID+""});

            boolean isExit = false;
            while (cursor.moveToNext()){
                isExit = true;
            }

            cursor.close();
            db.close();
            return isExit;
        }

    }


    /**
     * Stores JSON already built by the caller as the check-in data of the messagetype 100 rows and
     * sets messageState to 6; unlike the other overload it neither reads the old JSON nor posts to
     * ChatActivity.handler.
     */
    public void updateCheckInMessageReportedState(long groupID,long check_in_id,String checkInJSONData){

        Log.i("jsmith","updateCheckInMessageReportedState checkInJSONData="+checkInJSONData+"groupId="+groupID+"check_in_id="+check_in_id);
        synchronized (helper) {
            // 打开或创建一个数据库
            SQLiteDatabase db = helper.getWritableDatabase();
            String sql = "update " + TABLE_NAME + " set messageState = ? , check_in_json_data=? where groupid = ? and account = ? and check_in_id="+check_in_id + " and messagetype=100";
            // An exception from execSQL leaves this method without reaching close; the lock is
            // still released when the exception leaves the synchronized block.
            db.execSQL(sql, new Object[] {6,checkInJSONData,groupID, Constants.account });
            db.close();
        }



    }

    /**
     * Inserts a list of messages for one account inside a single transaction and returns the row
     * id of the last insert call; an empty list returns 0 because the loop never runs.
     */
    public long insertMessageLsit(List<MessageEntity> datas,String account){
        long row = 0;
        try {
            synchronized (helper) {
                SQLiteDatabase db = null;
                try {
                    // 打开或创建一个数据库
                    db = helper.getWritableDatabase();
                    // One transaction around all inserts means SQLite commits them together at
                    // endTransaction instead of once per row.
                    db.beginTransaction();
                    // The columns written per row are the same as in insertMessage2, so a change
                    // to one method usually needs the same change in the other.
                    for(int i=0;i<datas.size();i++){
                        MessageEntity bean = datas.get(i);
                        ContentValues values = new ContentValues();
                        // 组装数据
                        values.put("account", account);
                        values.put("messageid", bean.getMessageId());
                        values.put("groupid", bean.getGroupId());
                        values.put("sendername", bean.getSenderName());
                        values.put("messagetype", bean.getMessageType());
                        values.put("messagecontent", bean.getMessageContent());
                        values.put("filename", bean.getFileName());
                        values.put("fileurl", bean.getFileUrl());
                        values.put("filetoken", bean.getFileToken());
                        values.put("messagetime", bean.getMessageTime());
                        values.put("filesize", bean.getFileSize());
                        values.put("filelasttime", bean.getFileLastTime());
                        values.put("statecode", bean.getStateCode());
                        values.put("sendtime", bean.getSendTime());
                        values.put("alertname", bean.getAlertName());
                        values.put("sendershortnum", bean.getSenderShortNum());
                        values.put("messagestate", bean.getMessageState());
                        values.put("mylatitude", bean.getLatitude());
                        values.put("mylongitude", bean.getLongitude());
                        values.put("tipId", bean.getTipId());
                        values.put("tipType", bean.getTipType());
                        values.put("receiverType", bean.getReceiverType());
                        values.put("revCount", bean.getRevCount());
                        values.put("revListString", bean.getRevListString());
                        values.put("calendarJson", bean.getCalendarInfoJson());
                        // One log line is written per row with its sender type and content, so
                        // large batches produce many log entries.
                        MyLog.write("jsmith","insertSendType="+bean.getSenderType()+"content="+bean.getMessageContent());
                        values.put("tipSendTime", bean.getTipSendTime());
                        values.put("tipSenderName", bean.getTipSenderName());
                        values.put("tipComment", bean.getTipComment());
                        values.put("tipForward", bean.getTipForward());
                        values.put("sendType", Integer.valueOf(bean.getSenderType()));
                        values.put("check_in_id", bean.getCheck_in_id());
                        values.put("check_in_json_data", bean.getCheck_in_json_data());
                        // As in insertMessage2, null blobs are simply not put, leaving the column
                        // to its table default.
                        if(bean.getEmailSubjectBytes()!=null){
                            values.put("expand1", bean.getEmailSubjectBytes());
                        }

                        if(bean.getEmialContentBytes()!=null){
                            values.put("expand2", bean.getEmialContentBytes());
                        }

                        int isManagerNum = 0;
                        if(bean.isManagerAliasName()){
                            isManagerNum = 1;
                        }
                        values.put("expand3", isManagerNum);

                        if(bean.getReunificationInfo()!=null){
                            values.put("reunificationInfo", bean.getReunificationInfo());
                        }

                        // row is overwritten on each pass, so only the last row id survives; for
                        // rows with ids 10, 11 and 12 the method returns 12, and -1 if the last
                        // insert was rejected.
                        row = db.insert(TABLE_NAME, null, values);
                    }
                    // 设置事务执行成功
                    db.setTransactionSuccessful();
                    // The transaction is ended on the success path here; when the loop throws,
                    // control jumps to the catch and the finally block closes the handle.
                    db.endTransaction();
                } catch (Exception e) {
                    MyLog.write("jsmith","insertMessageLsit error1="+e.toString());
                }
                finally{
                    if (db!=null){
                        db.close();
                    }
                }
                // Returned from inside the synchronized block, after finally has closed the
                // database.
                return row;
            }
        } catch (Exception e) {
            MyLog.write("jsmith","insertMessageLsit error2="+e.toString());
            return row;
        }

    }
    
    /**
     * Deletes by the autoincrement id column, not by messageid, and returns how many rows were
     * removed, 0 when none had that id; no account filter is applied.
     */
    public int deleteMessageById(long autoId){
        synchronized (helper) {
            // 打开或创建一个数据库
            SQLiteDatabase db = helper.getWritableDatabase();
            int row = db.delete(TABLE_NAME, "id = ? ",new String[]{""+autoId});
            db.close();
            return row;
        }

    }

    /**
     * Deletes every listed message by its auto id inside one transaction; a null list commits an
     * empty transaction and changes nothing.
     */
    public void deleteMessageList(List<MessageEntity> autoIds){

        synchronized (helper) {
            // 打开或创建一个数据库
            SQLiteDatabase db = helper.getWritableDatabase();
            db.beginTransaction();

            try{

                // Entities whose auto id matches no row are skipped silently because delete just
                // returns 0 for them.
                if(autoIds!=null){
                    for(MessageEntity messageEntity:autoIds){
                        db.delete(TABLE_NAME, "id = ? ",new String[]{""+messageEntity.getAutoId()});
                    }
                }
                // 设置事务执行成功
                db.setTransactionSuccessful();

            }finally {
                // endTransaction in finally ends the transaction on every path; if a delete
                // throws, setTransactionSuccessful was never called, so SQLite rolls back all
                // deletes made in this call.
                db.endTransaction();
            }

            db.close();

        }
    }

    /**
     * Sets fourteen columns, from groupid to sendershortnum, on rows selected by messageid and
     * Constants.account and also by the bean's current location, tip, check-in id and check-in
     * JSON values.
     */
    public void updateMessage(MessageEntity bean){

        synchronized (helper) {
            // 打开或创建一个数据库
            SQLiteDatabase db = helper.getWritableDatabase();
            // A row is changed only if every column in the where clause equals the value bound for
            // it, so a bean whose tip or check-in fields differ from the stored row updates
            // nothing.
            String sql = "update " + TABLE_NAME + " set groupid = ? , " +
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
                    "sendershortnum = ? where " +
                    "messageid = ? and account = ?" +
                    " and mylatitude = ?"+
                    " and mylongitude = ?"+
                    " and tipId = ?"+
                    " and tipType=?"+
                    " and tipSendTime=?"+
                    " and tipSenderName=?"+
                    " and tipComment=?"+
                    " and tipForward=? "+
                    " and check_in_id=?"+
                    " and check_in_json_data=?"
                    ;

            // The array order must match the placeholders exactly: fourteen set values first, then
            // messageid and account, then the ten where values from latitude to check-in JSON.
            Object[] obj = new Object[]{
                    bean.getGroupId(),
                    bean.getSenderName(),
                    bean.getMessageType(),
                    bean.getMessageContent(),
                    bean.getFileName(),
                    bean.getFileUrl(),
                    bean.getFileToken(),
                    bean.getMessageTime(),
                    bean.getFileSize(),
                    bean.getFileLastTime(),
                    bean.getStateCode(),
                    bean.getSendTime(),
                    bean.getAlertName(),
                    bean.getSenderShortNum(),
                    bean.getMessageId(),
                    Constants.account,
                    bean.getLatitude(),
                    bean.getLongitude(),
                    bean.getTipId(),
                    bean.getTipType(),
                    bean.getTipSendTime(),
                    bean.getTipSenderName(),
                    bean.getTipComment(),
                    bean.getTipForward(),
                    bean.getCheck_in_id(),
                    bean.getCheck_in_json_data()
                    };
            db.execSQL(sql,obj );

            db.close();
        }
    }



    /**
     * Loads all rows of one group for Constants.account, returns them as a new list and also fills
     * the map entry keyed by groupId with the same entities.
     */
    public List<MessageEntity> queryAll(String groupId, Map<String, List<MessageEntity>> map){
        Log.i("MessageDao", "queryAll start");
        // The existing list for this group is emptied first, so after the call it holds only the
        // rows read now and not those from an earlier load.
        if (map != null && map.get(groupId + "") != null) {
            map.get(groupId + "").clear();
        }

        synchronized (helper) {
            List<MessageEntity> datas = new ArrayList<MessageEntity>();
            MessageEntity messageEntity;
            // 打开或创建一个数据库
            SQLiteDatabase db = helper.getWritableDatabase();
            // 查询数据库 result数据的游标对象
            Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where account = ? and groupid = ?", new String[]{Constants.account, groupId + ""});
            // No order by clause is used, so the rows arrive in whatever order SQLite returns
            // them, and both lists keep that order.
            while (cursor.moveToNext()) {
                // 循环将数据添加到list集合
                long autoId = cursor.getLong(cursor.getColumnIndex("id"));
                long messageId = cursor.getLong(cursor.getColumnIndex("messageid"));
                long groupID = cursor.getLong(cursor.getColumnIndex("groupid"));
                String senderName = cursor.getString(cursor.getColumnIndex("sendername"));
                // Narrowing casts keep only the low bits: a stored messagetype of 200 would come
                // back as the byte -56, so values are expected to fit in -128..127 (and
                // -32768..32767 for revCount via getShort).
                byte messageType = (byte) cursor.getInt(cursor.getColumnIndex("messagetype"));
                String messageContent = cursor.getString(cursor.getColumnIndex("messagecontent"));
                String fileName = cursor.getString(cursor.getColumnIndex("filename"));
                String fileUrl = cursor.getString(cursor.getColumnIndex("fileurl"));
                String fileToken = cursor.getString(cursor.getColumnIndex("filetoken"));
                long messageTime = cursor.getLong(cursor.getColumnIndex("messagetime"));
                int fileSize = cursor.getInt(cursor.getColumnIndex("filesize"));
                int fileLastTime = cursor.getInt(cursor.getColumnIndex("filelasttime"));
                byte stateCode = (byte) cursor.getInt(cursor.getColumnIndex("statecode"));
                long sendTime = cursor.getLong(cursor.getColumnIndex("sendtime"));
                String alertName = cursor.getString(cursor.getColumnIndex("alertname"));
                long senderShortNum = cursor.getLong(cursor.getColumnIndex("sendershortnum"));
                int messageState = cursor.getInt(cursor.getColumnIndex("messagestate"));
                double latitude = cursor.getDouble(cursor.getColumnIndex("mylatitude"));
                double longitude = cursor.getDouble(cursor.getColumnIndex("mylongitude"));
                long tipId = cursor.getLong(cursor.getColumnIndex("tipId"));
                String tipType = cursor.getString(cursor.getColumnIndex("tipType"));
                byte receiverType = (byte) cursor.getInt(cursor.getColumnIndex("receiverType"));
                short revCount = cursor.getShort(cursor.getColumnIndex("revCount"));
                String revListString = cursor.getString(cursor.getColumnIndex("revListString"));
                long tipSendTime = cursor.getLong(cursor.getColumnIndex("tipSendTime"));
                String tipSenderName = cursor.getString(cursor.getColumnIndex("tipSenderName"));
                String tipComment = cursor.getString(cursor.getColumnIndex("tipComment"));
                String tipForward = cursor.getString(cursor.getColumnIndex("tipForward"));
                byte[] reunificationInfo = cursor.getBlob(cursor.getColumnIndex("reunificationInfo"));
                byte[] emailSubjectBytes = cursor.getBlob(cursor.getColumnIndex("expand1"));
                byte[] emialContentBytes = cursor.getBlob(cursor.getColumnIndex("expand2"));
                // calendarJson starts as an empty string and keeps it when reading the column
                // throws, for example when getColumnIndex returns -1 for a missing column.
                String calendarInfoJson = "";
                try{
                    calendarInfoJson = cursor.getString(cursor.getColumnIndex("calendarJson"));
                }catch (Exception e){

                }

                // check_in_id and its JSON are read in one try, so if the id read fails both stay
                // at their defaults, 0 and an empty string.
                long check_in_id = 0;

                String check_in_json_data = "";
                try {
                    check_in_id = cursor.getLong(cursor.getColumnIndex("check_in_id"));
                    check_in_json_data = cursor.getString(cursor.getColumnIndex("check_in_json_data"));
                } catch (Exception e) {

                }


                // The constructor takes the core columns; the tip, calendar, email, check-in and
                // reunification fields are set afterwards through setters, and this reader does
                // not restore sendType.
                messageEntity = new MessageEntity(autoId, groupID, senderName, messageId, messageType,
                        messageContent, fileName, fileUrl, fileToken, messageTime, fileSize,
                        fileLastTime, stateCode, sendTime, alertName, senderShortNum, messageState, latitude, longitude, tipId, tipType,receiverType,revCount,revListString);
                messageEntity.setTipSendTime(tipSendTime);
                messageEntity.setTipComment(tipComment);
                messageEntity.setTipForward(tipForward);
                messageEntity.setTipSenderName(tipSenderName);
                messageEntity.setRevListString(revListString);
                messageEntity.setCalendarInfoJson(calendarInfoJson);
                messageEntity.setEmailSubjectBytes(emailSubjectBytes);
                messageEntity.setEmialContentBytes(emialContentBytes);
                messageEntity.setCheck_in_id(check_in_id);
                messageEntity.setCheck_in_json_data(check_in_json_data);

                // Only a stored 1 turns the manager-alias flag on; 0, NULL and other values leave
                // the entity at its constructor default.
                int isManagerNum = cursor.getInt(cursor
                        .getColumnIndex("expand3"));
                if(isManagerNum==1){
                    messageEntity.setManagerAliasName(true);
                }
                if(reunificationInfo!=null){
                    messageEntity.setReunificationInfo(reunificationInfo);
                }

                datas.add(messageEntity);
                Log.i("MessageDao", "statecode=" + messageEntity.getStateCode() + "messagetime=" + messageEntity.getMessageTime() + "sendtime=" + messageEntity.getSendTime());

                // The same entity object is added to both the returned list and the map list, so
                // changing one later changes what the other shows.
                List<MessageEntity> messageEntitiesList = map.get(groupId + "");
                if (messageEntitiesList == null) {
                    messageEntitiesList = new ArrayList<MessageEntity>();
                }
                messageEntitiesList.add(messageEntity);
                map.put(groupId + "", messageEntitiesList);

            }
            // 关闭游标对象
            cursor.close();
            // 关闭数据库
            db.close();
            Log.i("MessageDao", "queryAll end");
            return datas;
        }
    }

    /**
     * Loads the messagetype 18 rows of one group for Constants.account in cursor order; it fills
     * the constructor and tip fields, the manager flag and reunification data, but not sendType,
     * calendar, check-in or email columns.
     */
    public List<MessageEntity> getPanicNoticeInGroup000(String groupId) {
        Log.i("MessageDao", "getPanicNoticeInGroup");

        synchronized (helper) {
            List<MessageEntity> datas = new ArrayList<MessageEntity>();
            MessageEntity messageEntity;
            // 打开或创建一个数据库
            SQLiteDatabase db = helper.getWritableDatabase();
            // 查询数据库 result数据的游标对象
            Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where account = ? and groupid = ? and messagetype=18", new String[]{Constants.account, groupId + ""});
            while (cursor.moveToNext()) {
                // 循环将数据添加到list集合
                long autoId = cursor.getLong(cursor.getColumnIndex("id"));
                long messageId = cursor.getLong(cursor.getColumnIndex("messageid"));
                long groupID = cursor.getLong(cursor.getColumnIndex("groupid"));
                String senderName = cursor.getString(cursor.getColumnIndex("sendername"));
                byte messageType = (byte) cursor.getInt(cursor.getColumnIndex("messagetype"));
                String messageContent = cursor.getString(cursor.getColumnIndex("messagecontent"));
                String fileName = cursor.getString(cursor.getColumnIndex("filename"));
                String fileUrl = cursor.getString(cursor.getColumnIndex("fileurl"));
                String fileToken = cursor.getString(cursor.getColumnIndex("filetoken"));
                long messageTime = cursor.getLong(cursor.getColumnIndex("messagetime"));
                int fileSize = cursor.getInt(cursor.getColumnIndex("filesize"));
                int fileLastTime = cursor.getInt(cursor.getColumnIndex("filelasttime"));
                byte stateCode = (byte) cursor.getInt(cursor.getColumnIndex("statecode"));
                long sendTime = cursor.getLong(cursor.getColumnIndex("sendtime"));
                String alertName = cursor.getString(cursor.getColumnIndex("alertname"));
                long senderShortNum = cursor.getLong(cursor.getColumnIndex("sendershortnum"));
                int messageState = cursor.getInt(cursor.getColumnIndex("messagestate"));
                double latitude = cursor.getDouble(cursor.getColumnIndex("mylatitude"));
                double longitude = cursor.getDouble(cursor.getColumnIndex("mylongitude"));
                long tipId = cursor.getLong(cursor.getColumnIndex("tipId"));
                String tipType = cursor.getString(cursor.getColumnIndex("tipType"));
                byte receiverType = (byte) cursor.getInt(cursor.getColumnIndex("receiverType"));
                short revCount = cursor.getShort(cursor.getColumnIndex("revCount"));
                String revListString = cursor.getString(cursor.getColumnIndex("revListString"));

                long tipSendTime = cursor.getLong(cursor.getColumnIndex("tipSendTime"));
                String tipSenderName = cursor.getString(cursor.getColumnIndex("tipSenderName"));
                String tipComment = cursor.getString(cursor.getColumnIndex("tipComment"));
                String tipForward = cursor.getString(cursor.getColumnIndex("tipForward"));
                byte[] reunificationInfo = cursor.getBlob(cursor.getColumnIndex("reunificationInfo"));

                messageEntity = new MessageEntity(autoId, groupID, senderName, messageId, messageType,
                        messageContent, fileName, fileUrl, fileToken, messageTime, fileSize,
                        fileLastTime, stateCode, sendTime, alertName, senderShortNum, messageState, latitude, longitude, tipId, tipType,receiverType,revCount,revListString);
                messageEntity.setTipSendTime(tipSendTime);
                messageEntity.setTipComment(tipComment);
                messageEntity.setTipForward(tipForward);
                messageEntity.setTipSenderName(tipSenderName);
                messageEntity.setRevListString(revListString);
                int isManagerNum = cursor.getInt(cursor
                        .getColumnIndex("expand3"));
                if(isManagerNum==1){
                    messageEntity.setManagerAliasName(true);
                }
                if(reunificationInfo!=null){
                    messageEntity.setReunificationInfo(reunificationInfo);
                }
                datas.add(messageEntity);

            }
            // 关闭游标对象
            cursor.close();
            // 关闭数据库
            db.close();
            Log.i("MessageDao", "getPanicNoticeInGroup=" + datas.size());
            return datas;
        }
    }

    /**
     * Loads the newest count rows of one group, returns them oldest first and mirrors the same
     * list into the map entry for groupId after clearing it.
     */
    public List<MessageEntity> getNoticeByCount(String groupId, Map<String, List<MessageEntity>> map, int count){
        Log.i("MessageDao", "queryAll start");
        if (map != null && map.get(groupId + "") != null) {
            map.get(groupId + "").clear();
        }

        synchronized (helper) {
            List<MessageEntity> datas = new ArrayList<MessageEntity>();
            MessageEntity messageEntity;
            // 打开或创建一个数据库
            SQLiteDatabase db = helper.getWritableDatabase();
            // 查询数据库 result数据的游标对象
            Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where account = ? and groupid = ? order by sendtime desc , id desc limit " + count + " offset 0", new String[]{Constants.account, groupId + ""});
            // The query sorts by sendtime descending with id as tie breaker and then limits to
            // count, so it picks the latest rows; with count 0 no rows match.
            while (cursor.moveToNext()) {
                // 循环将数据添加到list集合
                long autoId = cursor.getLong(cursor.getColumnIndex("id"));
                long messageId = cursor.getLong(cursor.getColumnIndex("messageid"));
                long groupID = cursor.getLong(cursor.getColumnIndex("groupid"));
                String senderName = cursor.getString(cursor.getColumnIndex("sendername"));
                byte messageType = (byte) cursor.getInt(cursor.getColumnIndex("messagetype"));
                String messageContent = cursor.getString(cursor.getColumnIndex("messagecontent"));
                String fileName = cursor.getString(cursor.getColumnIndex("filename"));
                String fileUrl = cursor.getString(cursor.getColumnIndex("fileurl"));
                String fileToken = cursor.getString(cursor.getColumnIndex("filetoken"));
                long messageTime = cursor.getLong(cursor.getColumnIndex("messagetime"));
                int fileSize = cursor.getInt(cursor.getColumnIndex("filesize"));
                int fileLastTime = cursor.getInt(cursor.getColumnIndex("filelasttime"));
                byte stateCode = (byte) cursor.getInt(cursor.getColumnIndex("statecode"));
                long sendTime = cursor.getLong(cursor.getColumnIndex("sendtime"));
                String alertName = cursor.getString(cursor.getColumnIndex("alertname"));
                long senderShortNum = cursor.getLong(cursor.getColumnIndex("sendershortnum"));
                int messageState = cursor.getInt(cursor.getColumnIndex("messagestate"));
                double latitude = cursor.getDouble(cursor.getColumnIndex("mylatitude"));
                double longitude = cursor.getDouble(cursor.getColumnIndex("mylongitude"));
                long tipId = cursor.getLong(cursor.getColumnIndex("tipId"));
                String tipType = cursor.getString(cursor.getColumnIndex("tipType"));
                byte receiverType = (byte) cursor.getInt(cursor.getColumnIndex("receiverType"));
                short revCount = cursor.getShort(cursor.getColumnIndex("revCount"));
                String revListString = cursor.getString(cursor.getColumnIndex("revListString"));
                // Unlike queryAll, this reader restores sendType and narrows it to a byte for
                // setSenderType.
                int sendType = cursor.getInt(cursor.getColumnIndex("sendType"));
                long tipSendTime = cursor.getLong(cursor.getColumnIndex("tipSendTime"));
                String tipSenderName = cursor.getString(cursor.getColumnIndex("tipSenderName"));
                String tipComment = cursor.getString(cursor.getColumnIndex("tipComment"));
                String tipForward = cursor.getString(cursor.getColumnIndex("tipForward"));
                byte[] reunificationInfo = cursor.getBlob(cursor.getColumnIndex("reunificationInfo"));
                String calendarInfoJson = "";
                try{
                    calendarInfoJson = cursor.getString(cursor.getColumnIndex("calendarJson"));
                }catch (Exception e){

                }

                long check_in_id = 0;
                String check_in_json_data = "";
                try {
                    check_in_id = cursor.getLong(cursor.getColumnIndex("check_in_id"));
                    check_in_json_data = cursor.getString(cursor.getColumnIndex("check_in_json_data"));
                } catch (Exception e) {

                }
                messageEntity = new MessageEntity(autoId, groupID, senderName, messageId, messageType,
                        messageContent, fileName, fileUrl, fileToken, messageTime, fileSize,
                        fileLastTime, stateCode, sendTime, alertName, senderShortNum, messageState, latitude, longitude, tipId, tipType,receiverType,revCount,revListString);
                messageEntity.setTipSendTime(tipSendTime);
                messageEntity.setTipComment(tipComment);
                messageEntity.setTipForward(tipForward);
                messageEntity.setTipSenderName(tipSenderName);
                messageEntity.setRevListString(revListString);
                messageEntity.setSenderType((byte)sendType);
                messageEntity.setCalendarInfoJson(calendarInfoJson);
                messageEntity.setCheck_in_id(check_in_id);
                messageEntity.setCheck_in_json_data(check_in_json_data);
                if(reunificationInfo!=null){
                    messageEntity.setReunificationInfo(reunificationInfo);
                }
                int isManagerNum = cursor.getInt(cursor
                        .getColumnIndex("expand3"));
                if(isManagerNum==1){
                    messageEntity.setManagerAliasName(true);
                }

                byte[] emailSubjectBytes = cursor.getBlob(cursor.getColumnIndex("expand1"));
                byte[] emialContentBytes = cursor.getBlob(cursor.getColumnIndex("expand2"));
                messageEntity.setEmailSubjectBytes(emailSubjectBytes);
                messageEntity.setEmialContentBytes(emialContentBytes);
                // Inserting at index 0 reverses the newest-first cursor: rows with sendtime 9, 7
                // and 5 end up as [5, 7, 9], oldest first.
                datas.add(0, messageEntity);
                Log.i("MessageDao", "statecode=" + messageEntity.getStateCode() + "messagetime=" + messageEntity.getMessageTime() + "sendtime=" + messageEntity.getSendTime());

                List<MessageEntity> messageEntitiesList = map.get(groupId + "");
                if (messageEntitiesList == null) {
                    messageEntitiesList = new ArrayList<MessageEntity>();
                }
                // The map list is built in the same reversed order, so it matches the returned
                // list entry for entry.
                messageEntitiesList.add(0,messageEntity);
                map.put(groupId + "", messageEntitiesList);

            }
            // 关闭游标对象
            cursor.close();
            // 关闭数据库
            db.close();
            Log.i("MessageDao", "queryAll end");
            return datas;
        }
    }

    /**
     * Returns the newest row of the group by sendtime then id, or a default MessageEntity when the
     * group has no rows, so callers get a non-null object in both cases.
     */
    public MessageEntity getLastNoticeByCount(String groupId){
        Log.i("MessageDao", "queryAll start");

        synchronized (helper) {

            // Created before the query so that an empty cursor returns this blank entity instead
            // of null; callers must check its fields to tell the empty case apart.
            MessageEntity messageEntity = new MessageEntity();
            // 打开或创建一个数据库
            SQLiteDatabase db = helper.getWritableDatabase();
            // 查询数据库 result数据的游标对象
            Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where account = ? and groupid = ? order by sendtime desc, id desc limit " + 1 + " offset 0", new String[]{Constants.account, groupId + ""});
            // At most one row arrives because of limit 1; check-in fields are not restored by this
            // reader.
            while (cursor.moveToNext()) {
                long autoId = cursor.getLong(cursor.getColumnIndex("id"));
                long messageId = cursor.getLong(cursor.getColumnIndex("messageid"));
                long groupID = cursor.getLong(cursor.getColumnIndex("groupid"));
                String senderName = cursor.getString(cursor.getColumnIndex("sendername"));
                byte messageType = (byte) cursor.getInt(cursor.getColumnIndex("messagetype"));
                String messageContent = cursor.getString(cursor.getColumnIndex("messagecontent"));
                String fileName = cursor.getString(cursor.getColumnIndex("filename"));
                String fileUrl = cursor.getString(cursor.getColumnIndex("fileurl"));
                String fileToken = cursor.getString(cursor.getColumnIndex("filetoken"));
                long messageTime = cursor.getLong(cursor.getColumnIndex("messagetime"));
                int fileSize = cursor.getInt(cursor.getColumnIndex("filesize"));
                int fileLastTime = cursor.getInt(cursor.getColumnIndex("filelasttime"));
                byte stateCode = (byte) cursor.getInt(cursor.getColumnIndex("statecode"));
                long sendTime = cursor.getLong(cursor.getColumnIndex("sendtime"));
                String alertName = cursor.getString(cursor.getColumnIndex("alertname"));
                long senderShortNum = cursor.getLong(cursor.getColumnIndex("sendershortnum"));
                int messageState = cursor.getInt(cursor.getColumnIndex("messagestate"));
                double latitude = cursor.getDouble(cursor.getColumnIndex("mylatitude"));
                double longitude = cursor.getDouble(cursor.getColumnIndex("mylongitude"));
                long tipId = cursor.getLong(cursor.getColumnIndex("tipId"));
                String tipType = cursor.getString(cursor.getColumnIndex("tipType"));
                byte receiverType = (byte) cursor.getInt(cursor.getColumnIndex("receiverType"));
                short revCount = cursor.getShort(cursor.getColumnIndex("revCount"));
                String revListString = cursor.getString(cursor.getColumnIndex("revListString"));

                int sendType = cursor.getInt(cursor.getColumnIndex("sendType"));
                long tipSendTime = cursor.getLong(cursor.getColumnIndex("tipSendTime"));
                String tipSenderName = cursor.getString(cursor.getColumnIndex("tipSenderName"));
                String tipComment = cursor.getString(cursor.getColumnIndex("tipComment"));
                String tipForward = cursor.getString(cursor.getColumnIndex("tipForward"));
                byte[] reunificationInfo = cursor.getBlob(cursor.getColumnIndex("reunificationInfo"));
                String calendarInfoJson = "";
                try{
                    calendarInfoJson = cursor.getString(cursor.getColumnIndex("calendarJson"));
                }catch (Exception e){

                }
                messageEntity = new MessageEntity(autoId, groupID, senderName, messageId, messageType,
                        messageContent, fileName, fileUrl, fileToken, messageTime, fileSize,
                        fileLastTime, stateCode, sendTime, alertName, senderShortNum, messageState, latitude, longitude,tipId,tipType,receiverType,revCount,revListString);
                messageEntity.setTipSendTime(tipSendTime);
                messageEntity.setTipComment(tipComment);
                messageEntity.setTipForward(tipForward);
                messageEntity.setTipSenderName(tipSenderName);
                messageEntity.setRevListString(revListString);
                messageEntity.setSenderType((byte)sendType);
                messageEntity.setCalendarInfoJson(calendarInfoJson);
                int isManagerNum = cursor.getInt(cursor
                        .getColumnIndex("expand3"));
                if(isManagerNum==1){
                    messageEntity.setManagerAliasName(true);
                }
                byte[] emailSubjectBytes = cursor.getBlob(cursor.getColumnIndex("expand1"));
                byte[] emialContentBytes = cursor.getBlob(cursor.getColumnIndex("expand2"));
                messageEntity.setEmailSubjectBytes(emailSubjectBytes);
                messageEntity.setEmialContentBytes(emialContentBytes);
                if(reunificationInfo!=null){
                    messageEntity.setReunificationInfo(reunificationInfo);
                }

                Log.i("MessageDao", "statecode=" + messageEntity.getStateCode() + "messagetime=" + messageEntity.getMessageTime() + "sendtime=" + messageEntity.getSendTime());

            }
            // 关闭游标对象
            cursor.close();
            // 关闭数据库
            db.close();
            Log.i("MessageDao", "queryAll end");
            return messageEntity;
        }

    }

    /**
     * Puts the message ids of the newest count rows across all groups of Constants.account into
     * MainActivity.revedMessgeIDs, keyed and valued by the id as text.
     */
    public void intLastRevNoticeIDs(int count){
        Log.i("MessageDao", "queryAll start");

        synchronized (helper) {

            SQLiteDatabase db = null;
            Cursor cursor = null;
            try{
                // 打开或创建一个数据库
                db = helper.getWritableDatabase();
                // 查询数据库 result数据的游标对象
                cursor = db.rawQuery("select * from " + TABLE_NAME + " where account = ? order by sendtime desc, id desc limit " + count + " offset 0", new String[]{Constants.account});
                // Existing entries in the static map are kept; ids are only added, and an id
                // already present is overwritten with the same value.
                while (cursor.moveToNext()) {
                    long autoId = cursor.getLong(cursor.getColumnIndex("id"));
                    long messageId = cursor.getLong(cursor.getColumnIndex("messageid"));

                    MainActivity.revedMessgeIDs.put(messageId+"",messageId+"");
                    Log.i("jsmith","intLastRevNoticeIDs="+messageId);
                }
            }catch (Exception e){

            }
            finally {
                if(cursor!=null){
                    cursor.close();
                }
                if(db!=null){
                    db.close();
                }
            }
        }
    }

    /**
     * Two query modes keyed on senderId: the text -1 selects broadcast-style rows, anything else
     * selects rows sent to or by that short number; both exclude statecode 12 and return the
     * chosen rows oldest first.
     */
    public List<MessageEntity> getNoticeByCountAndByUserId(String groupId, int count,String senderId){
        Log.i("MessageDao", "getNoticeByCountAndByUserId senderId="+senderId);

        synchronized (helper) {
            List<MessageEntity> datas = new ArrayList<MessageEntity>();

            MessageEntity messageEntity;

            // 打开或创建一个数据库
            SQLiteDatabase db = this.helper.getWritableDatabase();
            Cursor cursor;
            // 查询数据库 result数据的游标对象
            if(senderId!=null && senderId.equals("-1")){

                cursor = db.rawQuery("select * from "
                        +"(select * from "+TABLE_NAME + "  where account = ? and groupid = ? and statecode!=12) AS table1"
                        +"  where revListString=?  and sendType="+1+" and receiverType=1  order by sendtime desc, id desc",
                        new String[]{Constants.account, groupId + "",""});

            }else{
                // Otherwise a row matches if it has receiverType 1 and senderId appears anywhere
                // in revListString (LIKE with % on both sides, so 12 matches 3,12,7), or if
                // sendershortnum equals senderId; count is applied as an SQL limit.
                cursor = db.rawQuery("select * from "
                                +"(select * from "+TABLE_NAME + "  where account = ? and groupid = ? and statecode!=12) AS table1"
                                +"  where (receiverType = 1 and revListString like ?) or sendershortnum= ?  order by sendtime desc, id desc limit " + count + " offset 0",
                        new String[]{Constants.account, groupId + "", "%" + senderId + "%", senderId});
            }


            // The loop stops at the end of the cursor or, in the -1 mode, at the break below.
            while (cursor != null && cursor.moveToNext()) {

                // 循环将数据添加到list集合
                long autoId = cursor.getLong(cursor.getColumnIndex("id"));
                long messageId = cursor.getLong(cursor.getColumnIndex("messageid"));
                long groupID = cursor.getLong(cursor.getColumnIndex("groupid"));
                String senderName = cursor.getString(cursor.getColumnIndex("sendername"));
                byte messageType = (byte) cursor.getInt(cursor.getColumnIndex("messagetype"));
                String messageContent = cursor.getString(cursor.getColumnIndex("messagecontent"));
                String fileName = cursor.getString(cursor.getColumnIndex("filename"));
                String fileUrl = cursor.getString(cursor.getColumnIndex("fileurl"));
                String fileToken = cursor.getString(cursor.getColumnIndex("filetoken"));
                long messageTime = cursor.getLong(cursor.getColumnIndex("messagetime"));
                int fileSize = cursor.getInt(cursor.getColumnIndex("filesize"));
                int fileLastTime = cursor.getInt(cursor.getColumnIndex("filelasttime"));
                byte stateCode = (byte) cursor.getInt(cursor.getColumnIndex("statecode"));
                long sendTime = cursor.getLong(cursor.getColumnIndex("sendtime"));
                String alertName = cursor.getString(cursor.getColumnIndex("alertname"));
                long senderShortNum = cursor.getLong(cursor.getColumnIndex("sendershortnum"));
                int messageState = cursor.getInt(cursor.getColumnIndex("messagestate"));
                double latitude = cursor.getDouble(cursor.getColumnIndex("mylatitude"));
                double longitude = cursor.getDouble(cursor.getColumnIndex("mylongitude"));
                long tipId = cursor.getLong(cursor.getColumnIndex("tipId"));
                String tipType = cursor.getString(cursor.getColumnIndex("tipType"));
                byte receiverType = (byte) cursor.getInt(cursor.getColumnIndex("receiverType"));
                short revCount = cursor.getShort(cursor.getColumnIndex("revCount"));
                String revListString = cursor.getString(cursor.getColumnIndex("revListString"));

                Log.i("jsmith","revListString="+revListString+(revListString==null) );
                // NULL and the text null in any letter case both become an empty string, so the
                // entity never carries a null or literal null receiver list.
                if(revListString==null || revListString.toLowerCase().equals("null")){
                    revListString = "";
                }
                // 发给所有人时最多取count条，并跳过普通成员的消息
                if(senderId!=null && senderId.equals("-1")){
                    // After the normalization above revListString is never null, so this block
                    // runs for every row in the -1 mode.
                    if(revListString!=null){
                        // The size check comes before the role filter, so skipped rows do not
                        // count toward the limit: with count 2 and rows A (kept), B (role 0,
                        // skipped), C (kept), D, the loop returns A and C and stops at D.
                        if(datas.size()>=count){
                            break;
                        }
                        // The row is looked up in the static member map of ChatActivity by its
                        // sender short number. A member with role type 0 is skipped; an unknown
                        // key keeps the row.
                        UserEntity userEntity = ChatActivity.allGroupMembersUserEntity.get(senderShortNum + "");
                        if(userEntity!=null && userEntity.getRoleType()==0){
                            continue;
                        }
                    }

                }
                long tipSendTime = cursor.getLong(cursor.getColumnIndex("tipSendTime"));
                String tipSenderName = cursor.getString(cursor.getColumnIndex("tipSenderName"));
                String tipComment = cursor.getString(cursor.getColumnIndex("tipComment"));
                String tipForward = cursor.getString(cursor.getColumnIndex("tipForward"));
                byte[] reunificationInfo = cursor.getBlob(cursor.getColumnIndex("reunificationInfo"));
                String calendarInfoJson = "";
                try{
                    calendarInfoJson = cursor.getString(cursor.getColumnIndex("calendarJson"));
                }catch (Exception e){

                }

                long check_in_id = 0;
                String check_in_json_data = "";
                try {
                    check_in_id = cursor.getLong(cursor.getColumnIndex("check_in_id"));
                    check_in_json_data = cursor.getString(cursor.getColumnIndex("check_in_json_data"));
                } catch (Exception e) {

                }

                messageEntity = new MessageEntity(autoId, groupID, senderName, messageId, messageType,
                        messageContent, fileName, fileUrl, fileToken, messageTime, fileSize,
                        fileLastTime, stateCode, sendTime, alertName, senderShortNum, messageState, latitude, longitude, tipId, tipType,receiverType,revCount,revListString);
                messageEntity.setTipSendTime(tipSendTime);
                messageEntity.setTipComment(tipComment);
                messageEntity.setTipForward(tipForward);
                messageEntity.setTipSenderName(tipSenderName);
                messageEntity.setRevListString(revListString);
                messageEntity.setCalendarInfoJson(calendarInfoJson);
                messageEntity.setCheck_in_id(check_in_id);
                messageEntity.setCheck_in_json_data(check_in_json_data);
                int isManagerNum = cursor.getInt(cursor
                        .getColumnIndex("expand3"));
                if(isManagerNum==1){
                    messageEntity.setManagerAliasName(true);
                }
                byte[] emailSubjectBytes = cursor.getBlob(cursor.getColumnIndex("expand1"));
                byte[] emialContentBytes = cursor.getBlob(cursor.getColumnIndex("expand2"));
                messageEntity.setEmailSubjectBytes(emailSubjectBytes);
                messageEntity.setEmialContentBytes(emialContentBytes);
                if(reunificationInfo!=null){
                    messageEntity.setReunificationInfo(reunificationInfo);
                }

                // Rows are prepended, turning the newest-first query into an oldest-first result,
                // as in getNoticeByCount.
                datas.add(0, messageEntity);
                Log.i("MessageDao", "statecode=" + messageEntity.getStateCode() + "messagetime=" + messageEntity.getMessageTime() + "sendtime=" + messageEntity.getSendTime());

            }

            // 关闭游标对象
            cursor.close();
            // 关闭数据库
            db.close();

            Log.i("MessageDao", "queryAll end");
            return datas;
        }
    }

    /**
     * Returns the newest count rows of one group for Constants.account, oldest first, with every
     * stored field restored; unlike the map overload it leaves any caller cache alone and does not
     * restore sendType.
     */
    public List<MessageEntity> getNoticeByCount(String groupId, int count){
        Log.i("MessageDao", "getNoticeByCount start");

        synchronized (helper) {
            List<MessageEntity> datas = new ArrayList<MessageEntity>();
            MessageEntity messageEntity;
            // 打开或创建一个数据库
            SQLiteDatabase db = this.helper.getWritableDatabase();
            // 查询数据库 result数据的游标对象
            Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where account = ? and groupid = ? order by sendtime desc, id desc limit " + count + " offset 0",
                    new String[]{Constants.account, groupId + ""});
            while (cursor.moveToNext()) {
                // 循环将数据添加到list集合
                long autoId = cursor.getLong(cursor.getColumnIndex("id"));
                long messageId = cursor.getLong(cursor.getColumnIndex("messageid"));
                long groupID = cursor.getLong(cursor.getColumnIndex("groupid"));
                String senderName = cursor.getString(cursor.getColumnIndex("sendername"));
                byte messageType = (byte) cursor.getInt(cursor.getColumnIndex("messagetype"));
                String messageContent = cursor.getString(cursor.getColumnIndex("messagecontent"));
                String fileName = cursor.getString(cursor.getColumnIndex("filename"));
                String fileUrl = cursor.getString(cursor.getColumnIndex("fileurl"));
                String fileToken = cursor.getString(cursor.getColumnIndex("filetoken"));
                long messageTime = cursor.getLong(cursor.getColumnIndex("messagetime"));
                int fileSize = cursor.getInt(cursor.getColumnIndex("filesize"));
                int fileLastTime = cursor.getInt(cursor.getColumnIndex("filelasttime"));
                byte stateCode = (byte) cursor.getInt(cursor.getColumnIndex("statecode"));
                long sendTime = cursor.getLong(cursor.getColumnIndex("sendtime"));
                String alertName = cursor.getString(cursor.getColumnIndex("alertname"));
                long senderShortNum = cursor.getLong(cursor.getColumnIndex("sendershortnum"));
                int messageState = cursor.getInt(cursor.getColumnIndex("messagestate"));
                double latitude = cursor.getDouble(cursor.getColumnIndex("mylatitude"));
                double longitude = cursor.getDouble(cursor.getColumnIndex("mylongitude"));
                long tipId = cursor.getLong(cursor.getColumnIndex("tipId"));
                String tipType = cursor.getString(cursor.getColumnIndex("tipType"));
                byte receiverType = (byte) cursor.getInt(cursor.getColumnIndex("receiverType"));
                short revCount = cursor.getShort(cursor.getColumnIndex("revCount"));
                String revListString = cursor.getString(cursor.getColumnIndex("revListString"));

                Log.i("jsmith","revListString="+revListString+(revListString==null) );
                // Same normalization as the sender query: NULL or text null in revListString
                // becomes an empty string before it reaches the entity.
                if(revListString==null || revListString.toLowerCase().equals("null")){
                    revListString = "";
                }
                long tipSendTime = cursor.getLong(cursor.getColumnIndex("tipSendTime"));
                String tipSenderName = cursor.getString(cursor.getColumnIndex("tipSenderName"));
                String tipComment = cursor.getString(cursor.getColumnIndex("tipComment"));
                String tipForward = cursor.getString(cursor.getColumnIndex("tipForward"));
                byte[] reunificationInfo = cursor.getBlob(cursor.getColumnIndex("reunificationInfo"));
                String calendarInfoJson = "";
                try{
                    calendarInfoJson = cursor.getString(cursor.getColumnIndex("calendarJson"));
                }catch (Exception e){

                }

                long check_in_id = 0;
                String check_in_json_data = "";
                try {
                    check_in_id = cursor.getLong(cursor.getColumnIndex("check_in_id"));
                    check_in_json_data = cursor.getString(cursor.getColumnIndex("check_in_json_data"));
                } catch (Exception e) {

                }

                messageEntity = new MessageEntity(autoId, groupID, senderName, messageId, messageType,
                        messageContent, fileName, fileUrl, fileToken, messageTime, fileSize,
                        fileLastTime, stateCode, sendTime, alertName, senderShortNum, messageState, latitude, longitude, tipId, tipType,receiverType,revCount,revListString);
                messageEntity.setTipSendTime(tipSendTime);
                messageEntity.setTipComment(tipComment);
                messageEntity.setTipForward(tipForward);
                messageEntity.setTipSenderName(tipSenderName);
                messageEntity.setRevListString(revListString);
                messageEntity.setCalendarInfoJson(calendarInfoJson);

                messageEntity.setCheck_in_id(check_in_id);
                messageEntity.setCheck_in_json_data(check_in_json_data);

                if(reunificationInfo!=null){
                    messageEntity.setReunificationInfo(reunificationInfo);
                }

                int isManagerNum = cursor.getInt(cursor
                        .getColumnIndex("expand3"));
                if(isManagerNum==1){
                    messageEntity.setManagerAliasName(true);
                }
                byte[] emailSubjectBytes = cursor.getBlob(cursor.getColumnIndex("expand1"));
                byte[] emialContentBytes = cursor.getBlob(cursor.getColumnIndex("expand2"));
                messageEntity.setEmailSubjectBytes(emailSubjectBytes);
                messageEntity.setEmialContentBytes(emialContentBytes);
                // Prepending reverses the sendtime desc order, so index 0 holds the oldest of the
                // selected rows.
                datas.add(0, messageEntity);
                Log.i("MessageDao", "statecode=" + messageEntity.getStateCode() + "messagetime=" + messageEntity.getMessageTime() + "sendtime=" + messageEntity.getSendTime());

            }
            // 关闭游标对象
            cursor.close();
            // 关闭数据库
            db.close();

            Log.i("MessageDao", "getNoticeByCount end");
            return datas;
        }
    }

    /**
     * Returns every row of the group whose sendtime is at or after minTime, oldest first, with no
     * count limit; minTime is bound as a string and compared by SQLite against the sendtime
     * column.
     */
    public List<MessageEntity> getNoticeByCountAndByMinTime(String groupId, String minTime){
        Log.i("MessageDao", "getNoticeByCountAndByMinTime time="+minTime);

        synchronized (helper) {
            List<MessageEntity> datas = new ArrayList<MessageEntity>();
            MessageEntity messageEntity;
            // 打开或创建一个数据库
            SQLiteDatabase db = helper.getWritableDatabase();
            // 查询数据库 result数据的游标对象
            Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where account = ? and groupid = ? and sendtime >= ? order by sendtime desc, id desc",
                    new String[]{Constants.account, groupId + "",minTime});
            // Each row is rebuilt the same way as in getNoticeByCount, including the revListString
            // normalization and the check-in fields.
            while (cursor.moveToNext()) {
                // 循环将数据添加到list集合
                long autoId = cursor.getLong(cursor.getColumnIndex("id"));
                long messageId = cursor.getLong(cursor.getColumnIndex("messageid"));
                long groupID = cursor.getLong(cursor.getColumnIndex("groupid"));
                String senderName = cursor.getString(cursor.getColumnIndex("sendername"));
                byte messageType = (byte) cursor.getInt(cursor.getColumnIndex("messagetype"));
                String messageContent = cursor.getString(cursor.getColumnIndex("messagecontent"));
                String fileName = cursor.getString(cursor.getColumnIndex("filename"));
                String fileUrl = cursor.getString(cursor.getColumnIndex("fileurl"));
                String fileToken = cursor.getString(cursor.getColumnIndex("filetoken"));
                long messageTime = cursor.getLong(cursor.getColumnIndex("messagetime"));
                int fileSize = cursor.getInt(cursor.getColumnIndex("filesize"));
                int fileLastTime = cursor.getInt(cursor.getColumnIndex("filelasttime"));
                byte stateCode = (byte) cursor.getInt(cursor.getColumnIndex("statecode"));
                long sendTime = cursor.getLong(cursor.getColumnIndex("sendtime"));
                String alertName = cursor.getString(cursor.getColumnIndex("alertname"));
                long senderShortNum = cursor.getLong(cursor.getColumnIndex("sendershortnum"));
                int messageState = cursor.getInt(cursor.getColumnIndex("messagestate"));
                double latitude = cursor.getDouble(cursor.getColumnIndex("mylatitude"));
                double longitude = cursor.getDouble(cursor.getColumnIndex("mylongitude"));
                long tipId = cursor.getLong(cursor.getColumnIndex("tipId"));
                String tipType = cursor.getString(cursor.getColumnIndex("tipType"));
                byte receiverType = (byte) cursor.getInt(cursor.getColumnIndex("receiverType"));
                short revCount = cursor.getShort(cursor.getColumnIndex("revCount"));
                String revListString = cursor.getString(cursor.getColumnIndex("revListString"));

                Log.i("jsmith","revListString="+revListString+(revListString==null) );
                if(revListString==null || revListString.toLowerCase().equals("null")){
                    revListString = "";
                }
                long tipSendTime = cursor.getLong(cursor.getColumnIndex("tipSendTime"));
                String tipSenderName = cursor.getString(cursor.getColumnIndex("tipSenderName"));
                String tipComment = cursor.getString(cursor.getColumnIndex("tipComment"));
                String tipForward = cursor.getString(cursor.getColumnIndex("tipForward"));
                byte[] reunificationInfo = cursor.getBlob(cursor.getColumnIndex("reunificationInfo"));
                String calendarInfoJson = "";
                try{
                    calendarInfoJson = cursor.getString(cursor.getColumnIndex("calendarJson"));
                }catch (Exception e){

                }

                long check_in_id = 0;
                String check_in_json_data = "";
                try {
                    check_in_id = cursor.getLong(cursor.getColumnIndex("check_in_id"));
                    check_in_json_data = cursor.getString(cursor.getColumnIndex("check_in_json_data"));
                } catch (Exception e) {

                }
                messageEntity = new MessageEntity(autoId, groupID, senderName, messageId, messageType,
                        messageContent, fileName, fileUrl, fileToken, messageTime, fileSize,
                        fileLastTime, stateCode, sendTime, alertName, senderShortNum, messageState, latitude, longitude, tipId, tipType,receiverType,revCount,revListString);
                messageEntity.setTipSendTime(tipSendTime);
                messageEntity.setTipComment(tipComment);
                messageEntity.setTipForward(tipForward);
                messageEntity.setTipSenderName(tipSenderName);
                messageEntity.setRevListString(revListString);
                messageEntity.setCalendarInfoJson(calendarInfoJson);
                messageEntity.setCheck_in_id(check_in_id);
                messageEntity.setCheck_in_json_data(check_in_json_data);
                if(reunificationInfo!=null){
                    messageEntity.setReunificationInfo(reunificationInfo);
                }

                byte[] emailSubjectBytes = cursor.getBlob(cursor.getColumnIndex("expand1"));
                byte[] emialContentBytes = cursor.getBlob(cursor.getColumnIndex("expand2"));
                int isManagerNum = cursor.getInt(cursor
                        .getColumnIndex("expand3"));
                if(isManagerNum==1){
                    messageEntity.setManagerAliasName(true);
                }
                messageEntity.setEmailSubjectBytes(emailSubjectBytes);
                messageEntity.setEmialContentBytes(emialContentBytes);
                datas.add(0, messageEntity);
                Log.i("MessageDao", "statecode=" + messageEntity.getStateCode() + "messagetime=" + messageEntity.getMessageTime() + "sendtime=" + messageEntity.getSendTime());

            }
            // 关闭游标对象
            cursor.close();
            // 关闭数据库
            db.close();
            Log.i("MessageDao", "queryAll end");
            return datas;
        }
    }

    /**
     * Counts the group's rows for Constants.account and returns the count multiplied by 50 as a
     * float; for 3 rows the result is 150.0, and for an empty group 0.0.
     */
    public float getGroupSize(String groupId){
        Log.i("MessageDao", "queryAll start");

        synchronized (helper){

            // 打开或创建一个数据库
            SQLiteDatabase db = helper.getWritableDatabase();

            // 查询数据库 result数据的游标对象
            Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where account = ? and groupid = ?", new String[]{Constants.account, groupId + ""});

            // getCount fills the cursor to count it, so every column of every matching row is read
            // even though only the number is used.
            int size = cursor.getCount();
            // 关闭游标对象
            cursor.close();
            // 关闭数据库
            db.close();
            Log.i("MessageDao", "queryAll end");
            return size*50;
        }
    }

    /**
     * 根据groupID删除所有消息
     */
    public void deleteMessageByGroupId(long groupID){
        // Removes every message of one group for Constants.account only; rows of the same group
        // stored under other accounts stay, and a log line is written before and after the delete.
        MyLog.write("deleteMessageByGroupId","groupId="+groupID);
        synchronized (helper) {
            // 打开或创建一个数据库
            SQLiteDatabase db = helper.getWritableDatabase();
            String sql = "delete from " + TABLE_NAME + " where groupid = ? and account = ?";
            db.execSQL(sql, new Object[] { groupID, Constants.account });
            db.close();
            MyLog.write("deleteMessageByGroupId success","groupId="+groupID);
        }
    }

    /**
     * 根据account删除所有消息
     */
    public void deleteMessageByAccount(){
        // Removes all messages of Constants.account across every group; the second log line is
        // written only when execSQL did not throw.
        MyLog.write("deleteMessageByAccount","");
        synchronized (helper) {
            // 打开或创建一个数据库
            SQLiteDatabase db = helper.getWritableDatabase();
            String sql = "delete from " + TABLE_NAME + " where  account = ?";
            db.execSQL(sql, new Object[] {Constants.account });
            db.close();
            MyLog.write("deleteMessageByAccount success","");
        }
    }

    /**
     * 更新消息状态
     */
    public void updateMessageState(MessageEntity match){
        // Writes the entity's messageState into the row whose id equals its auto id, and only if
        // that row also has the entity's group id and Constants.account; no match means no change.
        synchronized (helper) {
            // 打开或创建一个数据库
            SQLiteDatabase db = helper.getWritableDatabase();
            // The auto id is placed into the SQL text as a number while the state, group and
            // account are bound.
            String sql = "update " + TABLE_NAME + " set messageState = ? where groupid = ? and account = ? and id="+match.getAutoId();
            db.execSQL(sql, new Object[] {match.getMessageState(),match.getGroupId(), Constants.account });
            db.close();
        }
    }

    /**
     * 批量更新消息状态
     */
    public void updateMessageState(List<MessageEntity> matchs){
        // Batch form of updateMessageState: every update runs in one transaction that is always
        // marked successful, and all exceptions are swallowed so the caller is never told of a
        // failure.
        try {

            synchronized (helper) {
                // 打开或创建一个数据库
                SQLiteDatabase dbTmp = helper.getWritableDatabase();
                // 打开或创建一个数据库
                SQLiteDatabase db = helper.getWritableDatabase();
                // 开启事务
                try{

                    db.beginTransaction();
                    // A failing update stops the loop but the catch lets the code carry on to
                    // setTransactionSuccessful, so updates made before the failure are committed
                    // and the later ones are never run.
                    try{
                        // An empty list commits an empty transaction and changes nothing.
                        for(int i=0;i<matchs.size();i++){
                            MessageEntity match = matchs.get(i);
                            String sql = "update " + TABLE_NAME + " set messageState = ? where groupid = ? and account = ? and id="+match.getAutoId();
                            db.execSQL(sql, new Object[] {match.getMessageState(),match.getGroupId(), Constants.account });
                        }
                    }catch (Exception e){

                    }
                    // 设置事务执行成功
                    db.setTransactionSuccessful();
                    db.endTransaction();
                }catch (Exception e){

                }

                // Closed after the transaction has ended, whether or not the inner blocks threw.
                db.close();
            }


        } catch (Exception e) {
        }


    }

    /**
     * Overwrites most columns of one row chosen by group id, the given account and auto id, and
     * returns how many rows changed, 0 when none matched or an exception was thrown.
     */
    public int updateMessageStateById(MessageEntity messageEntity,String account){
        int row = 0;
        synchronized (helper) {
            try{
                // 打开或创建一个数据库
                SQLiteDatabase db = helper.getWritableDatabase();
                ContentValues values = new ContentValues();
                // 组装数据
                values.put("messageid", messageEntity.getMessageId());
                values.put("groupid", messageEntity.getGroupId());
                values.put("sendername", messageEntity.getSenderName());
                values.put("messagetype", messageEntity.getMessageType());
                values.put("messagecontent", messageEntity.getMessageContent());
                values.put("filename", messageEntity.getFileName());
                values.put("fileurl", messageEntity.getFileUrl());
                values.put("filetoken", messageEntity.getFileToken());
                values.put("messagetime", messageEntity.getMessageTime());
                values.put("filesize", messageEntity.getFileSize());
                values.put("filelasttime", messageEntity.getFileLastTime());
                values.put("statecode", messageEntity.getStateCode());
                values.put("sendtime", messageEntity.getSendTime());
                values.put("alertname", messageEntity.getAlertName());
                values.put("sendershortnum", messageEntity.getSenderShortNum());
                values.put("messagestate", messageEntity.getMessageState());
                values.put("mylatitude", messageEntity.getLatitude());
                values.put("mylongitude", messageEntity.getLongitude());
                values.put("tipId", messageEntity.getTipId());
                values.put("tipType", messageEntity.getTipType());
                values.put("tipSendTime", messageEntity.getTipSendTime());
                values.put("tipSenderName", messageEntity.getTipSenderName());
                values.put("tipComment", messageEntity.getTipComment());
                values.put("tipForward", messageEntity.getTipForward());
                // Blob columns are only overwritten when the entity holds a value; a null field
                // keeps what the row already stores rather than clearing it.
                if(messageEntity.getEmailSubjectBytes()!=null){
                    values.put("expand1", messageEntity.getEmailSubjectBytes());
                }
                if(messageEntity.getEmialContentBytes()!=null){
                    values.put("expand2", messageEntity.getEmialContentBytes());
                }
                if(messageEntity.getReunificationInfo()!=null){
                    values.put("reunificationInfo", messageEntity.getReunificationInfo());
                }


                // The account is the parameter, not Constants.account, and the id comes from
                // getAutoId, so an entity never read back from the table has no row to match.
                row = db.update(TABLE_NAME, values,"groupid = ? and account = ? and id = ?", new String[]{""+messageEntity.getGroupId(),account,""+messageEntity.getAutoId()});
                db.close();
            }catch (Exception e){

            }



        }
        // When an exception is thrown before close, row stays 0 and the handle is not closed by
        // this method.
        return row;
    }

    /**
     * Reports whether a row already exists for this group, message id and Constants.account; the
     * auto id plays no part, so it works for entities not yet stored.
     */
    public boolean checkMessageExits(MessageEntity messageEntity) {
        synchronized (helper) {
            // 打开或创建一个数据库
            SQLiteDatabase db = helper.getWritableDatabase();

            // db.query binds all three values, so the ids are compared as bound text against the
            // groupid and messageid columns.
            Cursor cursor = db.query(TABLE_NAME, null,
                    "groupid = ? AND "
                            + "messageid = ? AND "
                            + "account = ?",
                    new String[]{messageEntity.getGroupId() + "",
                            messageEntity.getMessageId() + "", Constants.account}, null, null, null);

            Log.i("jsmith","checkMessageExits cursor="+cursor.getCount()+" "+messageEntity.getMessageId());
            // 遍历返回结果
            boolean isExit = false;
            while (cursor.moveToNext()) {
                isExit = true;
            }
            // 关闭游标对象
            cursor.close();
            // 关闭数据库
            db.close();
            return isExit;
        }
    }

    /**
     * Returns the newest messagetype 17 row sent by Constants.shortNum with statecode 1 and
     * messagestate 4 in this group, or null when there is none.
     */
    public MessageEntity getMyLastSendPanicMessageEntity(String groupId){

        synchronized (helper) {
            List<MessageEntity> datas = new ArrayList<MessageEntity>();
            MessageEntity messageEntity;
            // 打开或创建一个数据库
            SQLiteDatabase db = helper.getWritableDatabase();
            // 查询数据库 result数据的游标对象
            Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where account = ? and groupid = ?  and messagetype=17 and statecode=1 and messagestate=4 and sendershortnum="+Constants.shortNum+ " order by sendtime desc, id desc limit "+1+" offset 0", new String[]{Constants.account, groupId + ""});
            // Because of limit 1 the list holds at most one entity, so datas.get(0) below is that
            // row.
            while (cursor.moveToNext()) {
                // 循环将数据添加到list集合
                long autoId = cursor.getLong(cursor.getColumnIndex("id"));
                long messageId = cursor.getLong(cursor.getColumnIndex("messageid"));
                long groupID = cursor.getLong(cursor.getColumnIndex("groupid"));
                String senderName = cursor.getString(cursor.getColumnIndex("sendername"));
                byte messageType = (byte) cursor.getInt(cursor.getColumnIndex("messagetype"));
                String messageContent = cursor.getString(cursor.getColumnIndex("messagecontent"));
                String fileName = cursor.getString(cursor.getColumnIndex("filename"));
                String fileUrl = cursor.getString(cursor.getColumnIndex("fileurl"));
                String fileToken = cursor.getString(cursor.getColumnIndex("filetoken"));
                long messageTime = cursor.getLong(cursor.getColumnIndex("messagetime"));
                int fileSize = cursor.getInt(cursor.getColumnIndex("filesize"));
                int fileLastTime = cursor.getInt(cursor.getColumnIndex("filelasttime"));
                byte stateCode = (byte) cursor.getInt(cursor.getColumnIndex("statecode"));
                long sendTime = cursor.getLong(cursor.getColumnIndex("sendtime"));
                String alertName = cursor.getString(cursor.getColumnIndex("alertname"));
                long senderShortNum = cursor.getLong(cursor.getColumnIndex("sendershortnum"));
                int messageState = cursor.getInt(cursor.getColumnIndex("messagestate"));
                double latitude = cursor.getDouble(cursor.getColumnIndex("mylatitude"));
                double longitude = cursor.getDouble(cursor.getColumnIndex("mylongitude"));
                long tipId = cursor.getLong(cursor.getColumnIndex("tipId"));
                String tipType = cursor.getString(cursor.getColumnIndex("tipType"));
                byte receiverType = (byte) cursor.getInt(cursor.getColumnIndex("receiverType"));
                short revCount = cursor.getShort(cursor.getColumnIndex("revCount"));
                String revListString = cursor.getString(cursor.getColumnIndex("revListString"));
                int sendType = cursor.getInt(cursor.getColumnIndex("sendType"));
                long tipSendTime = cursor.getLong(cursor.getColumnIndex("tipSendTime"));
                String tipSenderName = cursor.getString(cursor.getColumnIndex("tipSenderName"));
                String tipComment = cursor.getString(cursor.getColumnIndex("tipComment"));
                String tipForward = cursor.getString(cursor.getColumnIndex("tipForward"));

                byte[] reunificationInfo = cursor.getBlob(cursor.getColumnIndex("reunificationInfo"));

                messageEntity = new MessageEntity(autoId, groupID, senderName, messageId, messageType,
                        messageContent, fileName, fileUrl, fileToken, messageTime, fileSize,
                        fileLastTime, stateCode, sendTime, alertName, senderShortNum, messageState, latitude, longitude, tipId, tipType,receiverType,revCount,revListString);
                messageEntity.setTipSendTime(tipSendTime);
                messageEntity.setTipComment(tipComment);
                messageEntity.setTipForward(tipForward);
                messageEntity.setTipSenderName(tipSenderName);
                messageEntity.setRevListString(revListString);
                messageEntity.setSenderType((byte)sendType);
                if(reunificationInfo!=null){
                    messageEntity.setReunificationInfo(reunificationInfo);
                }

                int isManagerNum = cursor.getInt(cursor
                        .getColumnIndex("expand3"));
                if(isManagerNum==1){
                    messageEntity.setManagerAliasName(true);
                }
                byte[] emailSubjectBytes = cursor.getBlob(cursor.getColumnIndex("expand1"));
                byte[] emialContentBytes = cursor.getBlob(cursor.getColumnIndex("expand2"));
                messageEntity.setEmailSubjectBytes(emailSubjectBytes);
                messageEntity.setEmialContentBytes(emialContentBytes);


                datas.add(0, messageEntity);
                Log.i("MessageDao", "statecode=" + messageEntity.getStateCode() + "messagetime=" + messageEntity.getMessageTime() + "sendtime=" + messageEntity.getSendTime());

            }
            // 关闭游标对象
            cursor.close();
            // 关闭数据库
            db.close();

            Log.i("MessageDao", "queryAll end");
            // Returns null, not an empty entity, when nothing matched, unlike
            // getLastNoticeByCount.
            if(datas.size()>0){
                return datas.get(0);
            }else{
                return null;
            }

        }
    }

    /**
     * Returns all messagetype 17 rows of this group sent by Constants.shortNum with statecode 2
     * and messagestate other than 0 and 2; the list is empty when none match.
     */
    public List<MessageEntity> getMySendQuitPanicFailedMessageEntity(String groupId){

        synchronized (helper) {
            List<MessageEntity> datas = new ArrayList<MessageEntity>();
            MessageEntity messageEntity;
            // 打开或创建一个数据库
            SQLiteDatabase db = helper.getWritableDatabase();
            // 查询数据库 result数据的游标对象
            Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where account = ? and groupid = ?  and messagetype=17 and statecode=2 and sendershortnum="+Constants.shortNum+" and messagestate!=0 and messagestate!=2", new String[]{Constants.account, groupId + ""});
            // The query has no order by, so the result order is the reverse of whatever order
            // SQLite yields, because each entity is inserted at index 0.
            while (cursor.moveToNext()) {
                // 循环将数据添加到list集合
                long autoId = cursor.getLong(cursor.getColumnIndex("id"));
                long messageId = cursor.getLong(cursor.getColumnIndex("messageid"));
                long groupID = cursor.getLong(cursor.getColumnIndex("groupid"));
                String senderName = cursor.getString(cursor.getColumnIndex("sendername"));
                byte messageType = (byte) cursor.getInt(cursor.getColumnIndex("messagetype"));
                String messageContent = cursor.getString(cursor.getColumnIndex("messagecontent"));
                String fileName = cursor.getString(cursor.getColumnIndex("filename"));
                String fileUrl = cursor.getString(cursor.getColumnIndex("fileurl"));
                String fileToken = cursor.getString(cursor.getColumnIndex("filetoken"));
                long messageTime = cursor.getLong(cursor.getColumnIndex("messagetime"));
                int fileSize = cursor.getInt(cursor.getColumnIndex("filesize"));
                int fileLastTime = cursor.getInt(cursor.getColumnIndex("filelasttime"));
                byte stateCode = (byte) cursor.getInt(cursor.getColumnIndex("statecode"));
                long sendTime = cursor.getLong(cursor.getColumnIndex("sendtime"));
                String alertName = cursor.getString(cursor.getColumnIndex("alertname"));
                long senderShortNum = cursor.getLong(cursor.getColumnIndex("sendershortnum"));
                int messageState = cursor.getInt(cursor.getColumnIndex("messagestate"));
                double latitude = cursor.getDouble(cursor.getColumnIndex("mylatitude"));
                double longitude = cursor.getDouble(cursor.getColumnIndex("mylongitude"));
                long tipId = cursor.getLong(cursor.getColumnIndex("tipId"));
                String tipType = cursor.getString(cursor.getColumnIndex("tipType"));
                byte receiverType = (byte) cursor.getInt(cursor.getColumnIndex("receiverType"));
                short revCount = cursor.getShort(cursor.getColumnIndex("revCount"));
                String revListString = cursor.getString(cursor.getColumnIndex("revListString"));
                int sendType = cursor.getInt(cursor.getColumnIndex("sendType"));
                long tipSendTime = cursor.getLong(cursor.getColumnIndex("tipSendTime"));
                String tipSenderName = cursor.getString(cursor.getColumnIndex("tipSenderName"));
                String tipComment = cursor.getString(cursor.getColumnIndex("tipComment"));
                String tipForward = cursor.getString(cursor.getColumnIndex("tipForward"));
                byte[] reunificationInfo = cursor.getBlob(cursor.getColumnIndex("reunificationInfo"));


                messageEntity = new MessageEntity(autoId, groupID, senderName, messageId, messageType,
                        messageContent, fileName, fileUrl, fileToken, messageTime, fileSize,
                        fileLastTime, stateCode, sendTime, alertName, senderShortNum, messageState, latitude, longitude, tipId, tipType,receiverType,revCount,revListString);

                messageEntity.setTipSendTime(tipSendTime);
                messageEntity.setTipComment(tipComment);
                messageEntity.setTipForward(tipForward);
                messageEntity.setTipSenderName(tipSenderName);
                messageEntity.setRevListString(revListString);
                messageEntity.setSenderType((byte)sendType);
                if(reunificationInfo!=null){
                    messageEntity.setReunificationInfo(reunificationInfo);
                }

                int isManagerNum = cursor.getInt(cursor
                        .getColumnIndex("expand3"));
                if(isManagerNum==1){
                    messageEntity.setManagerAliasName(true);
                }
                byte[] emailSubjectBytes = cursor.getBlob(cursor.getColumnIndex("expand1"));
                byte[] emialContentBytes = cursor.getBlob(cursor.getColumnIndex("expand2"));
                messageEntity.setEmailSubjectBytes(emailSubjectBytes);
                messageEntity.setEmialContentBytes(emialContentBytes);


                // Prepending reverses cursor order, so the last row SQLite returned sits at index
                // 0.
                datas.add(0, messageEntity);
                Log.i("MessageDao", "statecode=" + messageEntity.getStateCode() + "messagetime=" + messageEntity.getMessageTime() + "sendtime=" + messageEntity.getSendTime());

            }
            // 关闭游标对象
            cursor.close();
            // 关闭数据库
            db.close();

            Log.i("MessageDao", "queryAll end");

            return datas;

        }

    }

    /**
     * Same selection as getMySendQuitPanicFailedMessageEntity but for statecode 5 instead of 2,
     * with the same messagestate exclusions and reversed cursor order.
     */
    public List<MessageEntity> getMySendReleasePanicFailedMessageEntity(String groupId){

        synchronized (helper) {
            List<MessageEntity> datas = new ArrayList<MessageEntity>();
            MessageEntity messageEntity;
            // 打开或创建一个数据库
            SQLiteDatabase db = helper.getWritableDatabase();
            // 查询数据库 result数据的游标对象
            Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where account = ? and groupid = ?  and messagetype=17 and statecode=5 and sendershortnum="+Constants.shortNum+" and messagestate!=0 and messagestate!=2", new String[]{Constants.account, groupId + ""});
            while (cursor.moveToNext()) {
                // 循环将数据添加到list集合
                long autoId = cursor.getLong(cursor.getColumnIndex("id"));
                long messageId = cursor.getLong(cursor.getColumnIndex("messageid"));
                long groupID = cursor.getLong(cursor.getColumnIndex("groupid"));
                String senderName = cursor.getString(cursor.getColumnIndex("sendername"));
                byte messageType = (byte) cursor.getInt(cursor.getColumnIndex("messagetype"));
                String messageContent = cursor.getString(cursor.getColumnIndex("messagecontent"));
                String fileName = cursor.getString(cursor.getColumnIndex("filename"));
                String fileUrl = cursor.getString(cursor.getColumnIndex("fileurl"));
                String fileToken = cursor.getString(cursor.getColumnIndex("filetoken"));
                long messageTime = cursor.getLong(cursor.getColumnIndex("messagetime"));
                int fileSize = cursor.getInt(cursor.getColumnIndex("filesize"));
                int fileLastTime = cursor.getInt(cursor.getColumnIndex("filelasttime"));
                byte stateCode = (byte) cursor.getInt(cursor.getColumnIndex("statecode"));
                long sendTime = cursor.getLong(cursor.getColumnIndex("sendtime"));
                String alertName = cursor.getString(cursor.getColumnIndex("alertname"));
                long senderShortNum = cursor.getLong(cursor.getColumnIndex("sendershortnum"));
                int messageState = cursor.getInt(cursor.getColumnIndex("messagestate"));
                double latitude = cursor.getDouble(cursor.getColumnIndex("mylatitude"));
                double longitude = cursor.getDouble(cursor.getColumnIndex("mylongitude"));
                long tipId = cursor.getLong(cursor.getColumnIndex("tipId"));
                String tipType = cursor.getString(cursor.getColumnIndex("tipType"));
                byte receiverType = (byte) cursor.getInt(cursor.getColumnIndex("receiverType"));
                short revCount = cursor.getShort(cursor.getColumnIndex("revCount"));
                String revListString = cursor.getString(cursor.getColumnIndex("revListString"));
                int sendType = cursor.getInt(cursor.getColumnIndex("sendType"));
                long tipSendTime = cursor.getLong(cursor.getColumnIndex("tipSendTime"));
                String tipSenderName = cursor.getString(cursor.getColumnIndex("tipSenderName"));
                String tipComment = cursor.getString(cursor.getColumnIndex("tipComment"));
                String tipForward = cursor.getString(cursor.getColumnIndex("tipForward"));
                byte[] reunificationInfo = cursor.getBlob(cursor.getColumnIndex("reunificationInfo"));

                messageEntity = new MessageEntity(autoId, groupID, senderName, messageId, messageType,
                        messageContent, fileName, fileUrl, fileToken, messageTime, fileSize,
                        fileLastTime, stateCode, sendTime, alertName, senderShortNum, messageState, latitude, longitude, tipId, tipType,receiverType,revCount,revListString);

                messageEntity.setTipSendTime(tipSendTime);
                messageEntity.setTipComment(tipComment);
                messageEntity.setTipForward(tipForward);
                messageEntity.setTipSenderName(tipSenderName);
                messageEntity.setRevListString(revListString);
                messageEntity.setSenderType((byte)sendType);
                if(reunificationInfo!=null){
                    messageEntity.setReunificationInfo(reunificationInfo);
                }

                int isManagerNum = cursor.getInt(cursor
                        .getColumnIndex("expand3"));
                if(isManagerNum==1){
                    messageEntity.setManagerAliasName(true);
                }
                byte[] emailSubjectBytes = cursor.getBlob(cursor.getColumnIndex("expand1"));
                byte[] emialContentBytes = cursor.getBlob(cursor.getColumnIndex("expand2"));
                messageEntity.setEmailSubjectBytes(emailSubjectBytes);
                messageEntity.setEmialContentBytes(emialContentBytes);


                datas.add(0, messageEntity);
                Log.i("MessageDao", "statecode=" + messageEntity.getStateCode() + "messagetime=" + messageEntity.getMessageTime() + "sendtime=" + messageEntity.getSendTime());

            }
            // 关闭游标对象
            cursor.close();
            // 关闭数据库
            db.close();

            Log.i("MessageDao", "queryAll end");

            return datas;

        }

    }


    /**
     * Sets statecode to 7 on rows matching the given account, message id and group id, and returns
     * the number of rows changed; other columns are left as they are.
     */
    public int updatePanicStateCode000(String account,long messageId,long groupId){
        synchronized (helper) {
            // 打开或创建一个数据库
            SQLiteDatabase db = helper.getWritableDatabase();
            ContentValues values = new ContentValues();
            // 组装数据
            values.put("statecode", 7);
            // The account here is the parameter, not Constants.account, so the caller chooses
            // which account's row is changed.
            int row = db.update(TABLE_NAME, values,"account = ? and messageid = ? and groupid = ?", new String[]{account, messageId + "", groupId+""});
            db.close();
            return row;
        }
    }
}
