/*
 * Keeps byte blobs in a "BlobData" SQLite table, keyed by id with a count and the loginShortNum of
 * the login that wrote them, and reads them back as GroupDetails. The login value always comes
 * from the static BusinessLoginActivity.shorNum rather than from callers. Each method locks on the
 * DBHelper instance, opens a database, runs one statement and closes everything in finally.
 * Exceptions are swallowed, so a failure returns 0 or null. insertBlobData adds rows, updateBlob
 * rewrites them by id, findGroupDetailsBlob reads one back, and the two delete methods remove them
 * by login or by id.
 */
package com.zallania.android.mobile_emergency.app.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.db.DBHelper;
import com.zallania.android.mobile_emergency.app.entity.GroupDetails;

public class BlobDataBase {
    private DBHelper mDbHelper = null;
    private Context mContext;
    /**
     * loginShortNum is read back with getLong so that it can be compared with
     * BusinessLoginActivity.shorNum.
     */
    private String[] columns = {"loginShortNum", "id", "count", "data"};

    public BlobDataBase(Context context) {
        this.mContext = context;
        mDbHelper = DBHelper.getInstance(context);
    }

    /**
     * Removes the rows owned by the current BusinessLoginActivity.shorNum and returns the number
     * of rows deleted, or 0 on error.
     */
    public long deleteAll(String shortNum) {
        synchronized (mDbHelper) {
            SQLiteDatabase db = null;
            long isresult = 0;
            try {
                db = mDbHelper.getWritableDatabase();
                String where = "loginShortNum" + " = ?";
                // The login number becomes text through concatenation before it is bound to the
                // placeholder.
                String args[] = new String[]{BusinessLoginActivity.shorNum + ""};
                isresult = db.delete("BlobData", where, args);
            } catch (Exception e) {
            } finally {
                if (db != null)
                    db.close();
            }
            return isresult;
        }
    }

    /**
     * Removes every row with this id, whatever its loginShortNum, and returns the number of rows
     * deleted.
     */
    public long deleteOne(String id) {
        synchronized (mDbHelper) {
            SQLiteDatabase db = null;
            long isresult = 0;
            try {
                db = mDbHelper.getWritableDatabase();
                String where = "id" + " = ?";
                String args[] = new String[]{id};
                isresult = db.delete("BlobData", where, args);
            } catch (Exception e) {
            } finally {
                if (db != null)
                    db.close();
            }
            return isresult;
        }
    }

    public long insertBlobData(String id, int count, byte[] b) {
        synchronized (mDbHelper) {
            SQLiteDatabase db = null;
            long isresult = 0;
            try {
                db = mDbHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("id", id);
                values.put("count", count);
                // The byte array is stored as a blob.
                values.put("data", b);
                // Tags the row with the current login, which is what findGroupDetailsBlob later
                // filters on.
                values.put("loginShortNum", BusinessLoginActivity.shorNum);
                // Returns the new row id, -1 if SQLite rejects the insert, or 0 if an exception is
                // thrown.
                isresult = db.insert("BlobData", null, values);
            } catch (Exception e) {
            } finally {
                if (db != null) {
                    db.close();
                }
            }
            return isresult;
        }
    }

    public GroupDetails findGroupDetailsBlob(String id) {
        synchronized (mDbHelper) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            GroupDetails groupDetails = null;
            try {
                db = mDbHelper.getReadableDatabase();
                // Selects by id only; the login filter is applied to each row below.
                cursor = db.query("BlobData", columns, "id= ?", new String[]{id}, null,
                        null, null);
                while (cursor.moveToNext()) {
                    try {
                        int c = cursor.getColumnIndex("id");
                        String groupId = cursor.getString(c);
                        int count = cursor.getColumnIndex("count");
                        int c2 = cursor.getInt(count);
                        int d = cursor.getColumnIndex("data");
                        byte[] da = cursor.getBlob(d);
                        int loginshortnum = cursor.getColumnIndex("loginShortNum");
                        long shortNum = cursor.getLong(loginshortnum);
                        // A row counts only if its owner is the current login. For example, with
                        // rows for 100 and 200 and shorNum 200, only the 200 row fills the result;
                        // if several rows qualify, the last one wins.
                        if (shortNum == BusinessLoginActivity.shorNum) {
                            groupDetails = new GroupDetails();
                            groupDetails.setGroupId(groupId);
                            groupDetails.setData(da);
                            groupDetails.setCount(c2);
                        }
                    } catch (Exception e) {
                        // A read error ends the loop, and groupDetails keeps the earlier match or
                        // stays null.
                        break;
                    }
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null)
                    db.close();
            }
            // Null when no row with this id belongs to the current login.
            return groupDetails;
        }
    }

    public long updateBlob(String id, int count, byte[] data) {
        synchronized (mDbHelper) {
            SQLiteDatabase db = null;
            long isresult = 0;
            try {
                db = mDbHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("id", id);
                values.put("count", count);
                values.put("data", data);
                String where = "id= ? ";
                String argss[] = new String[]{id};
                // Rewrites id, count and data on every row with this id, leaves loginShortNum as
                // it was, and returns the number of rows changed.
                isresult = db.update("BlobData", values, where, argss);
            } catch (Exception e) {
            } finally {
                if (db != null) {
                    db.close();
                }
            }
            return isresult;
        }
    }

}
