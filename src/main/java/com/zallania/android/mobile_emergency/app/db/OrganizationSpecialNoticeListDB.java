/*
 * Persists special notice groups in SpecialNoticeListData, scoped to the short number in
 * BusinessLoginActivity.shorNum, which each method reads at call time. Inserts and deletes work
 * within that scope. findAllNoticeGroup rebuilds NoticeReceiver objects keyed by group id, then
 * marks matching NoticeData2 rows by setting ext1 to "1". When Constants.isUpdateDB is set, a
 * per-account SharedPreferences file decides which groups get that mark. Every method locks on the
 * helper, turns errors into 0 or a partial result, and closes the database unless another thread
 * holds its lock.
 */
package com.zallania.android.mobile_emergency.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.entity.NoticeReceiver;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class OrganizationSpecialNoticeListDB {
    private DBHelper helper;

    /**
     * Opened once per instance using Constants.account as it stood at construction, so a later
     * account change is not seen here; keys have the form "id_" plus a group id.
     */
    SharedPreferences share;
    public OrganizationSpecialNoticeListDB(Context context){

        helper = DBHelper.getInstance(context);
        share = context.getSharedPreferences("special_notice" + Constants.account, Context.MODE_PRIVATE);

    }

    /**
     * Returns the new row id, -1 if SQLite rejects the row, or 0 if an exception is thrown.
     */
    public long insertNotice(NoticeReceiver receiver){
        long rst = 0;
        synchronized (helper){
            SQLiteDatabase db = null;
            try {
                db = helper.getWritableDatabase();
                try {
                    ContentValues values = new ContentValues();
                    values.put("loginShortNum", BusinessLoginActivity.shorNum);
                    values.put("groupId",receiver.getId());
                    values.put("createrShortNum",receiver.getCreater());
                    values.put("groupName", receiver.getName());
                    values.put("managerName", receiver.getManagerName());

                    values.put("memberName", receiver.getMemberName());
                    values.put("editValue", receiver.getEditValue());
                    rst = db.insert("SpecialNoticeListData", null, values);
                } catch (Exception ex) {
                    rst = 0;
                }
            } catch (Exception ex) {
                db = null;
            }

            if ((db != null) && (db.isDbLockedByOtherThreads() == false)) {
                db.close();
            }
        }

        return rst;
    }

    /**
     * Inserts each receiver as its own statement without a transaction, so a failure partway keeps
     * the earlier rows. The result is only the row id of the last insert attempted, and 0 for an
     * empty list.
     */
    public long insertNoticeAll(List<NoticeReceiver> Group){
        long rst = 0;
        synchronized (helper){
            SQLiteDatabase db = null;
            try {
                db = helper.getWritableDatabase();
                try {
                    for (int i = 0; i < Group.size(); i++) {
                        NoticeReceiver breakObject = Group.get(i);
                        ContentValues values = new ContentValues();
                        values.put("loginShortNum", BusinessLoginActivity.shorNum);
                        values.put("groupId", breakObject.getId());
                        values.put("createrShortNum", breakObject.getCreater());
                        values.put("groupName", breakObject.getName());

                        values.put("managerName", breakObject.getManagerName());

                        values.put("memberName", breakObject.getMemberName());
                        values.put("editValue", breakObject.getEditValue());
                        rst = db.insert("SpecialNoticeListData", null, values);
                    }
                } catch (Exception ex) {
                }
            } catch (Exception ex) {
                db = null;
            }

            if ((db != null) && (db.isDbLockedByOtherThreads() == false)) {
                db.close();
            }
        }


        return rst;
    }



    /**
     * groudId and shorNum are turned into strings by concatenation to fill the placeholders.
     * Returns the number of rows removed, or 0 on error.
     */
    public long deleteOne(String groudId) {
        long rst = 0;
        synchronized (helper){
            SQLiteDatabase db = null;
            try {
                db = helper.getWritableDatabase();
                rst = db.delete("SpecialNoticeListData","groupId = ? AND loginShortNum = ?",new String[]{"" + groudId, "" + BusinessLoginActivity.shorNum});
            } catch (Exception ex) {
                db = null;
            }

            if ((db != null) && (db.isDbLockedByOtherThreads() == false)) {
                db.close();
            }
        }


        return rst;
    }
    /**
     * Clears every special notice row of the current short number, leaving other logins' rows in
     * place.
     */
    public long deleteAll() {
        long rst = 0;
        synchronized (helper){
            SQLiteDatabase db = null;
            try {
                db = helper.getWritableDatabase();
                try {
                    rst = db.delete("SpecialNoticeListData","loginShortNum = ?",new String[]{"" + BusinessLoginActivity.shorNum});
                } catch (Exception ex) {
                    rst = 0;
                }
            } catch (Exception ex) {
                db = null;
            }

            if ((db != null) && (db.isDbLockedByOtherThreads() == false)) {
                db.close();
            }
        }

        return rst;
    }

    public ConcurrentHashMap<String,NoticeReceiver> findAllNoticeGroup() {
        ConcurrentHashMap<String,NoticeReceiver> hashMap = new ConcurrentHashMap<String,NoticeReceiver>();
        synchronized (helper){
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                // Opened writable because the same pass updates NoticeData2.
                db = helper.getWritableDatabase();
                try {
                    // shorNum is concatenated into the SQL text rather than bound as a parameter.
                    cursor = db.rawQuery("select * from SpecialNoticeListData where loginShortNum="+BusinessLoginActivity.shorNum, null);
                    while(cursor.moveToNext()) {
                        NoticeReceiver data = new NoticeReceiver();

                        // Keys are groupId as a decimal string, so rows sharing a group id
                        // collapse into one entry, and the last row read wins.
                        int groupId = cursor.getInt(cursor.getColumnIndex("groupId"));
                        byte[] creater = cursor.getBlob(cursor.getColumnIndex("createrShortNum"));

                        String name = cursor.getString(cursor.getColumnIndex("groupName"));
                        long login=cursor.getLong(cursor.getColumnIndex("loginShortNum"));
                        Log.i("dbtrace","loginShortNum="+login+"LoginActivity.shorNum="+ BusinessLoginActivity.shorNum);
                        String manager = cursor.getString(cursor.getColumnIndex("managerName"));
                        String member = cursor.getString(cursor.getColumnIndex("memberName"));
                        int edit = cursor.getInt(cursor.getColumnIndex("editValue"));
                        data.setId(groupId);
                        data.setName(name);
                        data.setCreater(creater);
                        data.setManagerName(manager);
                        data.setMemberName(member);
                        data.setEditValue(edit);

                        // Each name goes into a fixed 30-byte field, zero-padded, with the length
                        // bytes always encoding 30. A name encoding to more than 30 bytes in the
                        // default charset is cut to its first 30 bytes, and a null name stays
                        // all zeros.
                        byte[] lenth=ByteUtil.int2byte(30);
                        byte[] nameByte=new byte[30];
                        byte[] nameSrc = name == null ? new byte[0] : name.getBytes();
                        System.arraycopy(nameSrc, 0, nameByte, 0, Math.min(nameSrc.length, nameByte.length));

                        data.setNameBytes(nameByte);
                        data.setLenBytes(lenth);
                        data.setSpecial(true);
                        hashMap.put(groupId+"", data);
                    }
                    // With isUpdateDB set, only groups that have an "id_" preference entry are
                    // marked; for key 42 that entry is id_42. A stored value of -1 reads the same
                    // as no entry, so that group is skipped.
                    if(Constants.isUpdateDB) {
                        Iterator<String> it = hashMap.keySet().iterator();
                        while(it.hasNext()) {
                            String key = it.next();
                            String sharekey="id_"+key;
                            int data=share.getInt(sharekey,-1);
                            Log.i("dbtrace","isSpecial="+data);
                            if(data!=-1){
                                ContentValues values=new ContentValues();
                                long result;
                                values.put("ext1", "1");
                                // The "ext1 is null" condition leaves rows already marked
                                // untouched, so a repeat call updates 0 rows for them. An
                                // exception here skips the remaining groups, but the map is still
                                // returned.
                                result=db.update("NoticeData2",values,"groupId="+key+" and  ext1 is null",null);
                                Log.i("dbtrace","update specialNotice result="+result);
                            }
                        }

                    }else{
                        // Without isUpdateDB, every loaded group is marked; an error is logged and
                        // ends the loop early.
                        try{
                            Iterator<String> it = hashMap.keySet().iterator();
                            while(it.hasNext()) {
                                String key = it.next();
                                Log.i("dbtrace", "update specialNotice1");
                                ContentValues values = new ContentValues();
                                long result;
                                values.put("ext1", "1");
                                result = db.update("NoticeData2", values, "groupId=" + key + " and  ext1 is null", null);
                                Log.i("dbtrace", "update specialNotice result=" + result);

                            }
                        }catch (Exception e){
                            Log.i("dbtrace", "update specialNotice error="+e.toString());
                        }
                    }
                } catch (Exception ex) {
                }
            } catch (Exception ex) {
            }
            if(cursor != null) {
                cursor.close();
            }
            if (db != null  && !db.isDbLockedByOtherThreads()) {
                db.close();
            }
        }

        // Holds every row read before any failure, whether or not the NoticeData2 marking
        // succeeded.
        return hashMap;
    }

}
