/*
 * Stores and reads one packed blob of notice groups per account in the GroupLists table.
 * insertNoticeGroups and updateGroups write the blob as raw bytes, and findGroupsData unpacks each
 * stored blob into GroupEntity objects using fixed byte offsets. Every method holds the helper's
 * lock for its whole database use. Each method turns SQLite errors into a zero or empty result,
 * then closes the database unless another thread holds its lock.
 */
package com.zallania.android.mobile_emergency.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class NoticeGroupListDB {
    private Context mContext;
    private DBHelper mDbHelper = null;


    /**
     * Projection for findGroupsData; only groupsData is read back from it.
     */
    private String[] columns = {"account","groupsData"};
    public NoticeGroupListDB(Context context){
        mContext = context;
        mDbHelper = DBHelper.getInstance(mContext);
    }

    /**
     * Adds a row without checking for an existing one, so two calls for the same account leave two
     * blobs, and findGroupsData parses both. Returns the new row id, -1 if SQLite rejects the row,
     * or 0 if opening or inserting throws.
     */
    public long insertNoticeGroups(String account,byte[] groupsData) {
        SQLiteDatabase db = null;
        long rst = 0;
        synchronized (mDbHelper) {
            try {
                db = mDbHelper.getWritableDatabase();
                try {
                    ContentValues values = new ContentValues();
                    values.put("account",account);
                    values.put("groupsData", groupsData);
                    rst = db.insert("GroupLists", null, values);
                } catch (Exception ex) {
                    rst = 0;
                }
            } catch (Exception ex) {
                db = null;
            }

            // A null db here means getWritableDatabase threw, so there is nothing to close.
            if ((db != null) && (db.isDbLockedByOtherThreads() == false)) {
                db.close();
            }
        }

        return rst;
    }

    /**
     * Rewrites the blob of every row for the account and returns how many rows changed. 0 means
     * either that no row existed, since nothing is inserted, or that an exception occurred, so a
     * caller wanting the row created has to call insertNoticeGroups.
     */
    public long updateGroups(String account,byte[] groupsData){
        SQLiteDatabase db = null;
        long rst=0;

        synchronized (mDbHelper) {
            try {
                db = mDbHelper.getWritableDatabase();
                try {

                    ContentValues values = new ContentValues();
                    values.put("account",account);
                    values.put("groupsData",groupsData);
                    rst = db.update("GroupLists",values,"account= ? ",new String[]{account});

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
     * Returns groups parsed from every matching row, appended in cursor order. The list is empty
     * when the account has no rows or the database cannot be opened.
     */
    public List<GroupEntity> findGroupsData(String account){
        synchronized (mDbHelper){
            List<GroupEntity> groupList = new ArrayList<>();
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = mDbHelper.getReadableDatabase();
                try {
                    cursor = db.query("GroupLists",columns,"account = ?",new String[]{account},null,null,null);
                    while(cursor.moveToNext()){
                        // The header is the first 8 bytes: operation at 0, type at 1, a 2-byte
                        // count at 2 and a 4-byte reserved value at 4, each decoded by ByteUtil.
                        byte[] groupsDatas = cursor.getBlob(cursor.getColumnIndex("groupsData"));
                        byte[] optByte = new byte[1];
                        System.arraycopy(groupsDatas, 0, optByte, 0, 1);
                        byte operation = optByte[0];

                        byte[] typeByte = new byte[1];
                        System.arraycopy(groupsDatas, 1, typeByte, 0, 1);
                        byte type = typeByte[0];

                        byte[] countByte = new byte[2];
                        System.arraycopy(groupsDatas, 2, countByte, 0, 2);
                        short count = (short) ByteUtil.bytesToShort(countByte, 0);

                        byte[] reservedByte = new byte[4];
                        System.arraycopy(groupsDatas, 4, reservedByte, 0, 4);
                        int reserved = ByteUtil.bytesToInt(reservedByte, 0);

                        // Records are read only when reserved equals 1 and operation is above 1,
                        // and operation minus one gives the record count; operation 3 means two
                        // records. Because operation is a signed byte, at most 126 records can be
                        // described.
                        if(reserved == 1&&operation>1) {
                            // A blob too short for its header or its records throws here or in the
                            // copies below. The exception is swallowed, so the list keeps whatever
                            // earlier rows and records produced.
                            byte[] bytes = new byte[groupsDatas.length-8];
                            System.arraycopy(groupsDatas, 8, bytes, 0, bytes.length);

                            // each group record is 86 bytes, fields start at offset 3
                            for (int i = 0; i < operation - 1; i++) {
                                byte[] groupIdByte = new byte[8];
                                byte[] nameByte = new byte[64];
                                byte[] createdByte = new byte[1];
                                byte[] parentShortNumByte = new byte[8];
                                byte[] groupParentTypeByte = new byte[1];
                                byte[] groupTypeByte = new byte[1];

                                // Offsets are relative to the data after the header. For i = 1 the
                                // group id sits at 89 and the name at 97 of that array, which is
                                // 97 and 105 of the stored blob. Each record's fields end at 85 +
                                // 86 * i, leaving three bytes before the next record's id.
                                System.arraycopy(bytes, 3 + 86 * i, groupIdByte, 0, 8);
                                System.arraycopy(bytes, 11 + 86 * i, nameByte, 0, 64);
                                System.arraycopy(bytes, 75 + 86 * i, createdByte, 0, 1);
                                System.arraycopy(bytes, 76 + 86 * i, parentShortNumByte, 0, 8);
                                System.arraycopy(bytes, 84 + 86 * i, groupParentTypeByte, 0, 1);
                                System.arraycopy(bytes, 85 + 86 * i, groupTypeByte, 0, 1);

                                long groupId = ByteUtil.bytesToLong(groupIdByte, 0);
                                String name = ByteUtil.getStringFromByteArray(nameByte, 0, nameByte.length);
                                byte created = createdByte[0];
                                long parentShortNum = ByteUtil.bytesToLong(parentShortNumByte, 0);
                                byte groupParentType = groupParentTypeByte[0];
                                byte groupType = groupTypeByte[0];
                                GroupEntity groupEntity = new GroupEntity();
                                groupEntity.setGroupId(groupId);
                                groupEntity.setNoticeGroupName(name);
                                groupEntity.setGroupCreateType(created);
                                groupEntity.setCreateShortNum(parentShortNum);
                                groupEntity.setGroupParentType(groupParentType);
                                groupEntity.setGroupType(groupType);
                                // A record whose copy throws stops parsing of this row and of all
                                // later rows, but groups already added are still returned.
                                groupList.add(groupEntity);
                            }
                        }
                    }

                } catch (Exception ex){

                }

            } catch (Exception ex) {
                db = null;
            }

            if (cursor!=null){
                cursor.close();
            }
            if (db != null && !db.isDbLockedByOtherThreads()){
                db.close();
            }
            return groupList;
        }
    }

    /**
     * Removes every stored blob for the account and returns the number of deleted rows, or 0 if
     * any step throws.
     */
    public long deleteAll(String account){
        synchronized (mDbHelper){
            long num = 0;
            SQLiteDatabase db = null;
            try {
                db = mDbHelper.getWritableDatabase();
                try {

                    num = db.delete("GroupLists","account = ?",new String[]{account});
                } catch(Exception e){

                }
            }catch (Exception e){

            }
            if (db != null && !db.isDbLockedByOtherThreads()) {
                db.close();
            }
            return num;
        }
    }
}
