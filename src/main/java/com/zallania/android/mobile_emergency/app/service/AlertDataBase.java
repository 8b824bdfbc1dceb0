/*
 * Stores Emergency alerts as rows of an "Alert" SQLite table with the columns alertId, type, src
 * and time, using a helper from DBHelper.getInstance. Each method locks on that helper, opens a
 * database, runs one delete, insert or query, and closes the cursor and database in its finally
 * block. Exceptions are caught and dropped, so a failure shows up only as the default result: 0
 * from insertData, null from findAlert, or an empty or partial list from findAllAlert. The id and
 * time are stored as text built by string concatenation, and lookups match against that same text.
 */
package com.zallania.android.mobile_emergency.app.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallania.android.mobile_emergency.app.db.DBHelper;
import com.zallania.android.mobile_emergency.app.entity.Emergency;

import java.util.ArrayList;
import java.util.List;

public class AlertDataBase {
    private DBHelper mDbHelper = null;
    private Context mContext;
    /**
     * Projection shared by both queries; values are read back by column name through
     * getColumnIndex, so the order here does not matter.
     */
    private String[] columns = {"alertId", "type", "src", "time"};

    public AlertDataBase(Context context) {
        this.mContext = context;
        mDbHelper = DBHelper.getInstance(context);
    }

    public void deleteAll() {
        // The database is closed at the end of every call, so locking on the helper keeps another
        // call on the same helper object from opening or closing it halfway through this one.
        synchronized (mDbHelper) {
            SQLiteDatabase db = null;
            try {
                db = mDbHelper.getWritableDatabase();
                // Null selection and arguments remove every row of the table.
                db.delete("Alert", null, null);
            } catch (Exception e) {
            } finally {
                if (db != null)
                    db.close();
            }
        }
    }

    public void deleteOne(Emergency emergency) {
        synchronized (mDbHelper) {
            SQLiteDatabase db = null;
            try {
                db = mDbHelper.getWritableDatabase();
                // The id becomes text through concatenation, the same way insertData stores it;
                // for example id 42 matches the stored "42".
                db.delete("Alert", "alertId = ?", new String[]{emergency.getId() + ""});
            } catch (Exception e) {
            } finally {
                if (db != null)
                    db.close();
            }
        }
    }

    public long insertData(Emergency emergency) {
        synchronized (mDbHelper) {
            SQLiteDatabase db = null;
            // Stays 0 if an exception is thrown; otherwise it is what SQLiteDatabase.insert
            // returns, which is the new row id, or -1 when the insert fails.
            long isresult = 0;
            try {
                db = mDbHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("alertId", emergency.getId() + "");
                values.put("type", emergency.getType());
                // The account value is kept in the src column, and both finders read it back into
                // account.
                values.put("src", emergency.getAccount());
                // Time is stored as the string form of getTime(), and findAlert compares against
                // exactly that string.
                values.put("time", emergency.getTime() + "");
                isresult = db.insert("Alert", null, values);
            } catch (Exception e) {
            } finally {
                if (db != null) {
                    db.close();
                }
            }
            return isresult;
        }
    }

    public Emergency findAlert(Emergency emergency) {
        synchronized (mDbHelper) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            Emergency alert = null;
            try {
                db = mDbHelper.getReadableDatabase();
                String alertId = emergency.getId() + "";
                String alerttime = emergency.getTime() + "";
                // A row matches only if both the id text and the time text are equal to the ones
                // on the given Emergency.
                cursor = db.query("Alert", columns, "alertId = ? AND time = ? ", new String[]{alertId, alerttime}, null, null, null);
                // alert is rebuilt on each matching row, so when several rows match, the values of
                // the last one are returned.
                while (cursor.moveToNext()) {
                    try {
                        alert = new Emergency();
                        int id = cursor.getColumnIndex("alertId");
                        String alertid = cursor.getString(id);
                        int ty = cursor.getColumnIndex("type");
                        String type = cursor.getString(ty);
                        int ac = cursor.getColumnIndex("src");
                        String acc = cursor.getString(ac);
                        int tim = cursor.getColumnIndex("time");
                        String time = cursor.getString(tim);
                        alert.setAccount(acc);
                        alert.setType(type);
                    } catch (Exception e) {
                        // An error while reading a row stops the loop, and alert keeps whatever
                        // had been set on it so far.
                        break;
                    }
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null)
                    cursor.close();
                if (db != null)
                    db.close();
            }
            // Null when no row matches or the query failed.
            return alert;
        }
    }

    public List<Emergency> findAllAlert() {
        synchronized (mDbHelper) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            // The list is created before the try, so a failure returns an empty or partly filled
            // list, never null.
            List<Emergency> list = new ArrayList<Emergency>();
            try {
                db = mDbHelper.getReadableDatabase();
                // No selection and no ordering clause, so every row comes back in whatever order
                // SQLite returns it.
                cursor = db.query("Alert", columns, null, null, null, null, null);
                while (cursor.moveToNext()) {
                    Emergency alert = new Emergency();
                    int id = cursor.getColumnIndex("alertId");
                    String alertid = cursor.getString(id);
                    int ty = cursor.getColumnIndex("type");
                    String type = cursor.getString(ty);
                    int ac = cursor.getColumnIndex("src");
                    String acc = cursor.getString(ac);
                    int tim = cursor.getColumnIndex("time");
                    String time = cursor.getString(tim);
                    alert.setAccount(acc);
                    alert.setType(type);
                    list.add(alert);
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null)
                    cursor.close();
                if (db != null)
                    db.close();
            }
            return list;
        }
    }
}
