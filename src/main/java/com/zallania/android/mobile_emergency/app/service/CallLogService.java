/*
 * Stores and reads call-log rows in the CallLog table of the DBHelper database, scoped to the
 * login short number in BusinessLoginActivity.shorNum. Each data method locks on the helper, opens
 * a database, runs one statement, and closes the cursor and database in finally before releasing
 * the lock. Writes copy CallLog fields into ContentValues, and reads map each cursor row back into
 * a new CallLog by column name through the columns array. Exceptions are caught and become 0, null
 * or a default CallLog instead of being thrown.
 */
package com.zallania.android.mobile_emergency.app.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.db.DBHelper;
import com.zallania.android.mobile_emergency.app.entity.CallLog;

import java.util.ArrayList;
import java.util.List;

public class CallLogService {
    /**
     * Taken once from DBHelper.getInstance and also used as the lock, so calls on this service
     * take turns around open, statement and close.
     */
    private DBHelper mDbHelper = null;
    private Context mContext;
    /**
     * Readers look up positions 0 to 7 and 9 of this array, so inserting or reordering names
     * changes which column each setter receives.
     */
    private String[] columns = {
            "callLogId", "callLogType", "callLogName", "callLogShortNum", "account",
            "startTime", "endTime", "lastTime", "login", "callType"
    };

    /**
     * Only keeps the context and fetches the helper; no database is opened until a method runs.
     */
    public CallLogService(Context context) {
        mContext = context;
        mDbHelper = DBHelper.getInstance(context);
    }

    /**
     * 删除所有通话记录
     */
    public void deleteAllCallLog() {
        synchronized (mDbHelper) {
            SQLiteDatabase db = null;
            try {
                db = mDbHelper.getWritableDatabase();
                // Only rows whose login equals the current short number are removed, and
                // shorNum+"" gives the string form a selection argument needs. Any exception is
                // caught and ignored, and the method returns normally.
                db.delete("CallLog","login = ?",new String[]{BusinessLoginActivity.shorNum+""});
            } catch (Exception ex) {

            } finally {
                // Closing in finally runs on success and on failure, while the lock is still held,
                // so another method cannot get a database that is being closed.
                if (db != null) {
                    db.close();
                }
            }
        }
    }

    /**
     * 根据短号删除通话记录
     */
    public long deleteCallLogByShortNum(String callLogShortNum) {
        synchronized (mDbHelper) {
            SQLiteDatabase db = null;
            try {
                db = mDbHelper.getWritableDatabase();
                // Only the current login's matching rows are removed.
                // The return is the number of rows deleted.
                return db.delete("CallLog", "callLogShortNum = ? AND login=?", new String[]{callLogShortNum, BusinessLoginActivity.shorNum+""});
            } catch (Exception ex) {

            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }

        // Reached only after a caught exception, so a return of 0 can mean no match or a failure.
        return 0;
    }

    /**
     * 添加通话记录
     * return 返回添加通话记录的id
     */
    public long insertCallLog(CallLog callLog) {
        synchronized (mDbHelper) {
            SQLiteDatabase db = null;
            try {
                db = mDbHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("callLogType", callLog.getCallLogType());
                values.put("callLogName", callLog.getCallLogName());
                values.put("callLogShortNum", callLog.getCallLogShortNum());
                values.put("account", callLog.getAccout());
                values.put("startTime", callLog.getStartTime());
                values.put("endTime", callLog.getEndTime());
                values.put("lastTime", callLog.getLastTime());
                values.put("callType", callLog.getCallType());
                // The login column is set to the current short number so the per-login queries
                // below find this row. callLogId is not put, so its value comes from the table.
                values.put("login",BusinessLoginActivity.shorNum);
                // SQLiteDatabase.insert returns the new row id, or -1 when the row is rejected.
                // The 0 at the end of the method means an exception was caught.
                return db.insert("CallLog", null, values);

            } catch (Exception ex) {

            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }

        return 0;
    }

    /**
     * 根据短号查找通话记录
     */
    public CallLog findCallLogByShortNum(String callLogShortNum) {
        // Starts as a default CallLog, so when no row matches or an exception occurs, this object
        // is returned instead of null.
        CallLog callLog=new CallLog();
        synchronized (mDbHelper) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = mDbHelper.getReadableDatabase();
                cursor = db.query("CallLog", columns, "callLogShortNum = ? AND login=?",new String[]{callLogShortNum,BusinessLoginActivity.shorNum+""}, null, null,"callLogId  desc");
                // Rows come newest id first, and only the first row is read, so the newest row
                // wins. With matching ids 7, 5 and 2, the result is the row with id 7.
                if (cursor.moveToNext()) {
                    callLog = new CallLog();
                    callLog.setCallLogId(cursor.getInt(cursor.getColumnIndex(columns[0])));
                    callLog.setCallLogType(cursor.getInt(cursor.getColumnIndex(columns[1])));
                    callLog.setCallLogName(cursor.getString(cursor.getColumnIndex(columns[2])));
                    callLog.setCallLogShortNum(cursor.getString(cursor.getColumnIndex(columns[3])));
                    callLog.setAccout(cursor.getString(cursor.getColumnIndex(columns[4])));
                    callLog.setStartTime(cursor.getLong(cursor.getColumnIndex(columns[5])));
                    callLog.setEndTime(cursor.getLong(cursor.getColumnIndex(columns[6])));
                    callLog.setLastTime(cursor.getLong(cursor.getColumnIndex(columns[7])));
                    callLog.setCallType(cursor.getInt(cursor.getColumnIndex(columns[9])));

                }
            } catch (Exception ex) {

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    db.close();
                }
            }
        }

        return callLog;
    }

    /**
     * 更新通话记录
     */
    public long updateCallLog(CallLog callLog) {
        synchronized (mDbHelper) {
            SQLiteDatabase db = null;
            try {
                db = mDbHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                // Every column, login included, is written, so updating a row also moves it under
                // the current short number.
                values.put("callLogId", callLog.getCallLogId());
                values.put("callLogType", callLog.getCallLogType());
                values.put("callLogName", callLog.getCallLogName());
                values.put("callLogShortNum", callLog.getCallLogShortNum());
                values.put("account", callLog.getAccout());
                values.put("startTime", callLog.getStartTime());
                values.put("endTime", callLog.getEndTime());
                values.put("lastTime", callLog.getLastTime());
                values.put("login",BusinessLoginActivity.shorNum);
                values.put("callType",callLog.getCallType());

                // Matches on callLogId alone, with no login filter. The return is the count of
                // changed rows, 0 when no row has that id.
                return db.update("CallLog", values, "callLogId = ?", new String[]{String.valueOf(callLog.getCallLogId())});
            } catch (Exception ex) {

            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }

        // Only reached when an exception was caught.
        return 0;
    }

    /**
     * 获取所有通话记录
     */
    public List<CallLog> getAllCallLog() {
        // Stays null when no row matches or an exception occurs, so callers get null and never an
        // empty list.
        List<CallLog> callLogList = null;
        synchronized (mDbHelper) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = mDbHelper.getReadableDatabase();
                // Sorted by callLogId descending. For example, ids 3, 9 and 4 come back as 9, 4,
                // 3.
                cursor = db.query("CallLog", columns, "login=?",new String[]{BusinessLoginActivity.shorNum+""}, null, null,"callLogId  desc");

                // The count check sizes the list to the exact number of rows and leaves it null
                // when there are none.
                if (cursor != null && cursor.getCount() > 0) {
                    callLogList = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        CallLog callLog = new CallLog();
                        callLog.setCallLogId(cursor.getInt(cursor.getColumnIndex(columns[0])));
                        callLog.setCallLogType(cursor.getInt(cursor.getColumnIndex(columns[1])));
                        callLog.setCallLogName(cursor.getString(cursor.getColumnIndex(columns[2])));
                        callLog.setCallLogShortNum(cursor.getString(cursor.getColumnIndex(columns[3])));
                        callLog.setAccout(cursor.getString(cursor.getColumnIndex(columns[4])));
                        callLog.setStartTime(cursor.getLong(cursor.getColumnIndex(columns[5])));
                        callLog.setEndTime(cursor.getLong(cursor.getColumnIndex(columns[6])));
                        callLog.setLastTime(cursor.getLong(cursor.getColumnIndex(columns[7])));
                        callLog.setCallType(cursor.getInt(cursor.getColumnIndex(columns[9])));
                        callLogList.add(callLog);
                    }
                }
            } catch (Exception ex) {

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    db.close();
                }
            }
        }

        return callLogList;
    }

    /**
     * 根据通话类型查询
     */
    public List<CallLog> getCallLogByLogType(int type) {
        // Like getAllCallLog, this stays null on no match or on a caught exception.
        List<CallLog> callLogList =null;
        synchronized (mDbHelper) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = mDbHelper.getReadableDatabase();
                // Filters by type and login, and sorts newest startTime first, unlike
                // getAllCallLog, which sorts by id.
                cursor = db.query("CallLog", columns, "callLogType = ?AND login=?", new String[]{String.valueOf(type),BusinessLoginActivity.shorNum+""}, null, null,"startTime desc");

                if (cursor != null && cursor.getCount() > 0) {
                    callLogList = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        CallLog callLog = new CallLog();
                        callLog.setCallLogId(cursor.getInt(cursor.getColumnIndex(columns[0])));
                        callLog.setCallLogType(cursor.getInt(cursor.getColumnIndex(columns[1])));
                        callLog.setCallLogName(cursor.getString(cursor.getColumnIndex(columns[2])));
                        callLog.setCallLogShortNum(cursor.getString(cursor.getColumnIndex(columns[3])));
                        callLog.setAccout(cursor.getString(cursor.getColumnIndex(columns[4])));
                        callLog.setStartTime(cursor.getLong(cursor.getColumnIndex(columns[5])));
                        callLog.setEndTime(cursor.getLong(cursor.getColumnIndex(columns[6])));
                        callLog.setLastTime(cursor.getLong(cursor.getColumnIndex(columns[7])));
                        callLog.setCallType(cursor.getInt(cursor.getColumnIndex(columns[9])));
                        callLogList.add(callLog);
                    }
                }
            } catch (Exception ex) {

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    db.close();
                }
            }
        }

        return callLogList;
    }
    /**
     * 根据id删除通话记录
     */
    public long deleteCallLogById(int id) {
        synchronized (mDbHelper) {
            SQLiteDatabase db = null;
            try {
                db = mDbHelper.getReadableDatabase();
                // Deletes by id alone, across all logins, and returns the number of rows removed.
                return db.delete("CallLog", "callLogId = ?", new String[]{String.valueOf(id)});
            } catch (Exception ex) {
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }

        return 0;
    }

    /**
     * 搜索通话记录
     */
    public List<CallLog> getContactFuzzy(String queryStr) {
        List<CallLog> callLogList =null;
        synchronized (mDbHelper) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            // Both raw queries select every column, and rows are read by column name, so the
            // table's column order does not affect the mapping below.
            String sql = "select * from CallLog where callLogName like ? AND login=?";
            String sqlCallLogShortNum = "select * from CallLog where callLogShortNum like ? AND login=?";
            // Both queries share these arguments. Wrapping the text in % matches it anywhere, so
            // "12" finds "3120", and a % or _ typed by the user also acts as a LIKE wildcard.
            String[] likeArgs = new String[]{"%"+queryStr+"%", BusinessLoginActivity.shorNum+""};
            try {
                db = mDbHelper.getReadableDatabase();

                // Text made only of digits searches short numbers, and any other text searches
                // names. For example, "123" checks callLogShortNum and "Li3" checks callLogName.
                // "\\d*" also matches "", which becomes "%%" and matches every non-null short
                // number. Both queries keep to the current login's rows.
                if(queryStr.matches("\\d*")){
                    cursor = db.rawQuery(sqlCallLogShortNum, likeArgs);
                }else{
                    cursor = db.rawQuery(sql, likeArgs);
                }

                // An empty result or a caught exception leaves the list null, as in the other list
                // methods.
                if (cursor != null && cursor.getCount() > 0) {
                    callLogList = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        CallLog callLog = new CallLog();
                        callLog.setCallLogId(cursor.getInt(cursor.getColumnIndex(columns[0])));
                        callLog.setCallLogType(cursor.getInt(cursor.getColumnIndex(columns[1])));
                        callLog.setCallLogName(cursor.getString(cursor.getColumnIndex(columns[2])));
                        callLog.setCallLogShortNum(cursor.getString(cursor.getColumnIndex(columns[3])));
                        callLog.setAccout(cursor.getString(cursor.getColumnIndex(columns[4])));
                        callLog.setStartTime(cursor.getLong(cursor.getColumnIndex(columns[5])));
                        callLog.setEndTime(cursor.getLong(cursor.getColumnIndex(columns[6])));
                        callLog.setLastTime(cursor.getLong(cursor.getColumnIndex(columns[7])));
                        callLog.setCallType(cursor.getInt(cursor.getColumnIndex(columns[9])));
                        callLogList.add(callLog);
                    }
                }
            } catch (Exception ex) {

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    db.close();
                }
            }
        }

        // No ORDER BY is given, so the rows keep whatever order SQLite returns.
        return callLogList;
    }
}
