/*
 * Stores join applications for the current account in the applyinfo table of the SQLite database
 * obtained from DBHelper. Every insert, count, query and delete except deleteAllByAccount tags or
 * filters rows with the static Constants.account, so that value must be set before any call. Each
 * method locks on the shared helper, opens a database, does its work and closes it before
 * returning, so calls from different threads run one at a time. Rows with applyflag 0 are the ones
 * listed by findAll and counted by getAllCount. State 0 marks unread rows, which updateAllRead
 * sets to 1.
 */
package com.zallania.android.mobile_emergency.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zallania.jalsatec.entity.JoinApplyEntity;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.log.MyLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ApplyDao {

    /**
     * Lock and database source for every method; DAOs built from the same helper serialise their
     * database work on it.
     */
    private DBHelper helper;

    public ApplyDao(Context context) {
        helper = DBHelper.getInstance(context);
    }

    /**
     * 添加一条
     */
    public long add(JoinApplyEntity entity) {
        // Inserts one row tagged with the current account and returns the new row id, or -1 when
        // SQLite rejects the insert; unlike the list version, no duplicate check is done here.
        synchronized (helper) {
            SQLiteDatabase db = helper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("account", Constants.account);
            cv.put("groupid", entity.getGroupId());
            cv.put("userid", entity.getUserId());
            cv.put("username", entity.getUserName());
            cv.put("applyflag", entity.getApplyFlag());
            cv.put("state", entity.getState());

            long id = db.insert("applyinfo", null, cv);
            Log.i("lujingang", "add  JoinApplyEntity id=" + id);
            // The database is closed before returning, so the next call opens it again through the
            // helper.
            db.close();
            return id;

        }

    }


    /**
     * Counts the current account's rows whose state is 0, meaning not yet marked read by
     * updateAllRead; any exception, such as a failed open or query, yields 0.
     */
    public long getUnreadNum() {
        synchronized (helper) {
            try {
                SQLiteDatabase db = helper.getReadableDatabase();
                Cursor cursor = db.rawQuery("select count(*)from applyinfo where account = ? and state = 0", new String[]{Constants.account});
                // A count(*) query returns exactly one row, so moving to the first row and reading
                // column 0 gives the count.
                cursor.moveToFirst();

                Long allCount = cursor.getLong(0);

                cursor.close();

                db.close();

                return allCount;
            } catch (Exception e) {
                return 0;
            }
        }

    }

    /**
     * Counts the current account's rows with applyflag 0, the same set findAll returns, and
     * returns 0 on any exception.
     */
    public long getAllCount() {

        long allCount = 0;
        synchronized (helper) {
            SQLiteDatabase rdb = null;
            Cursor cursor = null;
            try {

                rdb = helper.getReadableDatabase();

                if (null == rdb) {
                    return 0;
                }

                cursor = rdb.rawQuery("select count(*)from applyinfo where account = ? and applyflag = 0", new String[]{Constants.account});

                cursor.moveToFirst();
                allCount = cursor.getLong(0);

            } catch (Exception e) {
                return 0;
            } finally {
                try {
                    cursor.close();
                } catch (Exception e) {

                }
                try {
                    rdb.close();
                } catch (Exception e) {

                }
            }
        }

        return allCount;
    }

    /**
     * Sets state to 1 on every row of the current account, whatever its applyflag, so getUnreadNum
     * then reports 0; returns the number of rows changed, or 0 if the update throws.
     */
    public long updateAllRead() {
        synchronized (helper) {
            long id = 0;
            try {
                SQLiteDatabase db = helper.getWritableDatabase();

                ContentValues cv = new ContentValues();
                cv.put("state", 1);
                id = db.update("applyinfo", cv, " account = ?  ", new String[]{Constants.account});
                db.close();
            } catch (Exception e) {

            }
            return id;

        }
    }

    /**
     * 添加多条
     */
    public int add(List<JoinApplyEntity> list) {
        // Inserts the given applications in one transaction after dropping any whose group and
        // user already appear among the account's applyflag-0 rows, and returns how many inserts
        // succeeded. The passed list is changed in place, so afterwards the caller holds only the
        // entries that were new.
        synchronized (helper) {

            SQLiteDatabase db = helper.getWritableDatabase();
            int insertNum = 0;
            db.beginTransaction();
            Cursor cursor = null;
            try {
                // Loads the stored applyflag-0 rows so incoming entries can be matched against
                // them in memory.
                cursor = db.query("applyinfo", null, "account = ? and applyflag = 0 ", new String[]{Constants.account}, null, null, null);
                List<JoinApplyEntity> joinApplyEntities = new ArrayList<>();

                while (cursor.moveToNext()) {
                    JoinApplyEntity applyEntity = new JoinApplyEntity();
                    long id = cursor.getLong(cursor.getColumnIndex("id"));
                    long groupid = cursor.getLong(cursor.getColumnIndex("groupid"));
                    long userid = cursor.getLong(cursor.getColumnIndex("userid"));
                    String username = cursor.getString(cursor.getColumnIndex("username"));
                    byte applyflag = (byte) cursor.getInt(cursor.getColumnIndex("applyflag"));
                    byte state = (byte) cursor.getInt(cursor.getColumnIndex("state"));
                    applyEntity.setAutoId(id);
                    applyEntity.setGroupId(groupid);
                    applyEntity.setUserId(userid);
                    applyEntity.setUserName(username);
                    applyEntity.setApplyFlag(applyflag);
                    applyEntity.setState(state);
                    joinApplyEntities.add(applyEntity);
                }

                // Skip entries already stored for the same group and user
                Iterator<JoinApplyEntity> iterator = list.iterator();
                // Removal goes through the iterator because removing from the list inside a
                // for-each loop would throw ConcurrentModificationException. Example: stored
                // (group 5, user 7) with incoming [(5,7), (5,8)] leaves only (5,8) to insert. Two
                // equal entries within the incoming list are both kept, since only stored rows are
                // compared.
                while (iterator.hasNext()) {
                    JoinApplyEntity entity = iterator.next();
                    for (JoinApplyEntity applyEntity : joinApplyEntities) {
                        if (applyEntity.getGroupId() == entity.getGroupId() && applyEntity.getUserId() == entity.getUserId()) {
                            iterator.remove();
                            break;
                        }
                    }

                }


                for (JoinApplyEntity entity : list) {

                    ContentValues cv = new ContentValues();
                    cv.put("account", Constants.account);
                    cv.put("groupid", entity.getGroupId());
                    cv.put("userid", entity.getUserId());
                    cv.put("username", entity.getUserName());
                    cv.put("applyflag", entity.getApplyFlag());
                    cv.put("state", entity.getState());

                    long id = db.insert("applyinfo", null, cv);
                    // insert returns -1 on failure; that entry is left out of the count but does
                    // not abort the transaction.
                    if (id != -1)
                        insertNum++;

                }
                // Marks the transaction for commit; if anything above throws, endTransaction in
                // the finally block rolls back every insert and the exception propagates to the
                // caller.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
                if (cursor != null)
                    cursor.close();
                db.close();
            }
            Log.i("ApplyDao", "insertNum:" + insertNum);
            return insertNum;
        }


    }


    /**
     * 删除一条
     */
    public int delete(JoinApplyEntity entity) {
        // Removes the current account's rows for the entity's group and user and returns how many
        // were deleted; the ids are turned into decimal strings to fill the placeholders.
        synchronized (helper) {

            SQLiteDatabase db = helper.getWritableDatabase();

            int id = db.delete("applyinfo", "account = ? and groupid = ? and userid = ? ", new String[]{Constants.account, entity.getGroupId() + "", entity.getUserId() + ""});

            db.close();
            return id;
        }
    }

    /**
     * Removes all of the current account's applications for one group and returns the row count,
     * or logs the error and returns 0 if the delete throws.
     */
    public int deleteByGroupId(long groupId) {
        int id = 0;
        synchronized (helper) {
            try {
                SQLiteDatabase db = helper.getWritableDatabase();
                Log.i("lujingang", "deleteByGroupId Constants.account=" + Constants.account + "db==null" + (db == null));

                id = db.delete("applyinfo", "account = ? and groupid = ? ", new String[]{Constants.account, groupId + ""});

                db.close();
            } catch (Exception e) {
                MyLog.write("lujingang", "Applydao deleteByGroupId error=" + e.toString());
            }
            return id;
        }
    }

    /**
     * Filters by the account argument rather than Constants.account, so it can clear rows of an
     * account other than the current one; the log line still prints Constants.account.
     */
    public int deleteAllByAccount(String account) {
        synchronized (helper) {

            SQLiteDatabase db = helper.getWritableDatabase();
            Log.i("lujingang", "deleteAllByAccount Constants.account=" + Constants.account + "db==null" + (db == null));

            int count = db.delete("applyinfo", "account = ?", new String[]{account});

            db.close();
            return count;
        }
    }

    /**
     * 删除多条
     */
    public int deleteList(List<Long> list, long groupId) {
        // Deletes, in one transaction, the current account's rows in the given group for each
        // listed user id, and sums the row counts of the delete calls. An exception rolls back
        // every delete and propagates.
        synchronized (helper) {

            SQLiteDatabase db = helper.getWritableDatabase();
            int id = 0;
            db.beginTransaction();
            try {
                for (Long userId : list) {
                    id += db.delete("applyinfo", "account = ? and groupid = ? and userid = ? ", new String[]{Constants.account, groupId + "", userId + ""});

                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
                db.close();
            }
            db.close();
            return id;
        }


    }

    /**
     * Returns the current account's applyflag-0 rows as JoinApplyEntity objects inside a
     * List<Object>, so callers must cast each element.
     */
    public List<Object> findAll() {
        synchronized (helper) {

            SQLiteDatabase db = helper.getWritableDatabase();

            Cursor cursor = db.query("applyinfo", null, "account = ? and  applyflag = 0 ", new String[]{Constants.account}, null, null, null);

            List<Object> joinApplyEntities = new ArrayList<>();
            while (cursor.moveToNext()) {
                JoinApplyEntity applyEntity = new JoinApplyEntity();
                // Columns are looked up by name rather than position, and applyflag and state are
                // read as int and narrowed to byte to match the entity setters.
                long id = cursor.getLong(cursor.getColumnIndex("id"));
                long groupid = cursor.getLong(cursor.getColumnIndex("groupid"));
                long userid = cursor.getLong(cursor.getColumnIndex("userid"));
                String username = cursor.getString(cursor.getColumnIndex("username"));
                byte applyflag = (byte) cursor.getInt(cursor.getColumnIndex("applyflag"));
                byte state = (byte) cursor.getInt(cursor.getColumnIndex("state"));
                applyEntity.setAutoId(id);
                applyEntity.setGroupId(groupid);
                applyEntity.setUserId(userid);
                applyEntity.setUserName(username);
                applyEntity.setApplyFlag(applyflag);
                applyEntity.setState(state);
                joinApplyEntities.add(applyEntity);
            }
            cursor.close();

            db.close();
            Log.i("lujingang", "findAll  JoinApplyEntity list=" + joinApplyEntities.size());
            return joinApplyEntities;

        }
    }
}
