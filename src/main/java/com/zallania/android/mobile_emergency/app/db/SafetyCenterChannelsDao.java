/*
 * Keeps safety-channel records in the SQLite table safety_channels, where each row belongs to
 * whatever Constants.account holds when the call runs and is identified there by a channel id.
 * Every method locks on the shared DBHelper instance, opens the writable database, runs one
 * insert, query, delete or update, and closes the database before releasing the lock. Error
 * handling differs by method: inserts log exceptions through MyLog, deletes and updateChannel
 * swallow them, and the existence check and getChannels have no catch block, so their exceptions
 * reach the caller.
 */
package com.zallania.android.mobile_emergency.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zallania.jalsatec.entity.SafetyChannelsEntity;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.log.MyLog;

import java.util.ArrayList;
import java.util.List;

public class SafetyCenterChannelsDao {
    /**
     * Obtained from DBHelper.getInstance. It is both the source of database handles and the
     * monitor that serializes every method in this class.
     */
    private DBHelper helper;

    public SafetyCenterChannelsDao(Context context) {
        helper = DBHelper.getInstance(context);
    }

    /**
     * Returns the row id from SQLiteDatabase.insert, which reports an insert error as -1. It
     * returns 0 when an exception is thrown before insert returns. The account column comes from
     * Constants.account, not from the entity.
     */
    public long insertSafetyCenterChannel(SafetyChannelsEntity entity) {
        synchronized (helper) {
            long res = 0;
            try {
                SQLiteDatabase db = null;
                try {
                    db = helper.getWritableDatabase();
                    ContentValues values = new ContentValues();
                    values.put("account", Constants.account);
                    values.put("channel_id", entity.getChannelId());
                    values.put("update_time", entity.getUpdateTime());
                    values.put("subject", entity.getSubject());
                    values.put("script", entity.getScript());
                    values.put("image_preview_url",  entity.getImage_preview_url());
                    values.put("video_url",  entity.getVideo_url());
                    values.put("video_preview_image",  entity.getVideo_preview_image());
                    values.put("content_url",  entity.getContent_url());
                    values.put("is_delete",  entity.is_delete());
                    values.put("is_enable_subscribe",  entity.is_enable_subscribe());
                    res = db.insert("safety_channels", null, values);
                } catch (Exception e) {
                    // Catches failures while opening the database, building the values or
                    // inserting. The finally block still closes any database that was opened.
                    MyLog.write("jdoe", "insertMessage2 error1=" + e.toString());
                } finally {
                    if (db != null) {
                        db.close();
                    }
                }
            } catch (Exception e) {
                // failure while closing the database
                MyLog.write("jdoe", "insertMessage2 error2=" + e.toString());
            }


            return res;
        }
    }

    /**
     * True when at least one row matches the current account and channel id. It does not filter on
     * is_delete, so a row whose is_delete is non-zero still counts as existing.
     */
    public boolean checkSafetyChannelExits(SafetyChannelsEntity entity) {
        synchronized (helper) {
            SQLiteDatabase db = helper.getWritableDatabase();
            // The id is concatenated with an empty string so it can be passed as a String
            // selection argument.
            Cursor cursor = db.query("safety_channels", null, "account=? AND channel_id=?", new String[]{Constants.account, entity.getChannelId() + ""}, null, null, null);
            boolean res = cursor.moveToNext();
            cursor.close();
            db.close();
            return res;
        }
    }

    /**
     * Inserts rows one at a time without a transaction, so each insert is separate. res holds only
     * the last insert's result: for three entities it is the third row's id. An empty list returns
     * 0. If an exception is thrown midway, rows already inserted stay, and res keeps the previous
     * insert's value.
     */
    public long insertSafetyCenterChannel(List<SafetyChannelsEntity> entitys) {
        synchronized (helper) {
            long res = 0;
            try {
                SQLiteDatabase db = null;
                try {
                    db = helper.getWritableDatabase();

                    for (int i = 0; i < entitys.size(); i++) {
                        SafetyChannelsEntity entity = entitys.get(i);

                        ContentValues values = new ContentValues();
                        values.put("account", Constants.account);
                        values.put("channel_id", entity.getChannelId());
                        values.put("update_time", entity.getUpdateTime());
                        values.put("subject", entity.getSubject());
                        values.put("script", entity.getScript());
                        values.put("image_preview_url",  entity.getImage_preview_url());
                        values.put("video_url",  entity.getVideo_url());
                        values.put("video_preview_image",  entity.getVideo_preview_image());
                        values.put("content_url",  entity.getContent_url());
                        values.put("is_delete",  entity.is_delete());
                        values.put("is_enable_subscribe",  entity.is_enable_subscribe());
                        res = db.insert("safety_channels", null, values);
                    }


                } catch (Exception e) {
                    MyLog.write("jdoe", "insertMessage2 error1=" + e.toString());
                } finally {
                    if (db != null) {

                        db.close();
                    }
                }
            } catch (Exception e) {
                // failure while closing the database
                MyLog.write("jdoe", "insertMessage2 error2=" + e.toString());
            }
            return res;
        }
    }

    /**
     * Returns the number of rows removed. A 0 can mean no row matched or that an exception was
     * thrown and ignored.
     */
    public int deleteChannelById(String channelId) {
        int result = 0;
        synchronized (helper) {
            try {
                SQLiteDatabase db = helper.getWritableDatabase();

                result = db.delete("safety_channels", "channel_id = ? AND account=?",
                        new String[]{"" + channelId, Constants.account});
                db.close();
            } catch (Exception e) {
            }
        }

        return result;
    }

    /**
     * Removes every row of the current account whatever its is_delete value, and returns the count
     * removed.
     */
    public int deleteAllChannelByAccount() {
        int result = 0;
        synchronized (helper) {
            try {
                SQLiteDatabase db = helper.getWritableDatabase();
                result = db.delete("safety_channels", "account=?",
                        new String[]{Constants.account});
                db.close();
            } catch (Exception e) {
            }
        }

        return result;
    }


    /**
     * Builds one entity per row of the current account whose is_delete equals 0, in the order
     * SQLite returns them. It returns an empty list when nothing matches. All columns are read
     * with getString, so SQLite hands numeric values back as their text form.
     */
    public List<SafetyChannelsEntity> getChannels() {
        synchronized (helper) {
            List<SafetyChannelsEntity> result = new ArrayList<SafetyChannelsEntity>();
            SQLiteDatabase db = helper.getWritableDatabase();
            Cursor cursor = db.rawQuery("select * from safety_channels where account = ? and is_delete=0",
                    new String[]{Constants.account});
            while (cursor.moveToNext()) {
                SafetyChannelsEntity temp = new SafetyChannelsEntity();

                cursor.getString(cursor.getColumnIndex("account"));
                String channel_id = cursor.getString(cursor.getColumnIndex("channel_id"));
                String update_time = cursor.getString(cursor.getColumnIndex("update_time"));
                String subject = cursor.getString(cursor.getColumnIndex("subject"));
                String script = cursor.getString(cursor.getColumnIndex("script"));
                String image_preview_url = cursor.getString(cursor.getColumnIndex("image_preview_url"));
                String video_url = cursor.getString(cursor.getColumnIndex("video_url"));
                String video_preview_image = cursor.getString(cursor.getColumnIndex("video_preview_image"));
                String content_url = cursor.getString(cursor.getColumnIndex("content_url"));
                String is_delete = cursor.getString(cursor.getColumnIndex("is_delete"));
                String is_enable_subscribe = cursor.getString(cursor.getColumnIndex("is_enable_subscribe"));


                temp.setChannelId(channel_id);
                temp.setUpdateTime(update_time);
                temp.setSubject(subject);
                temp.setScript(script);
                temp.setImage_preview_url(image_preview_url);
                temp.setVideo_url(video_url);
                temp.setContent_url(content_url);
                temp.setVideo_preview_image(video_preview_image);
                // is_delete and is_enable_subscribe reach the entity as strings, not as the typed
                // values the insert and update methods store.
                temp.setIs_delete(is_delete);
                temp.set_enable_subscribe(is_enable_subscribe);
                result.add(temp);
            }

            cursor.close();
            db.close();
            // Logged only after the cursor and database are closed, so it marks a completed read.
            Log.i("MessageDao", "queryAll end");
            return result;
        }

    }

    /**
     * Overwrites all columns of the row matching the current account and channel id, including the
     * two key columns with the same values. If no row matches, nothing is inserted. Returns false
     * when the update threw.
     */
    public boolean updateChannel(SafetyChannelsEntity entity) {
        boolean updated = false;
        synchronized (helper) {
            SQLiteDatabase db = helper.getWritableDatabase();
            // The transaction wraps the single update so it is committed only once
            // setTransactionSuccessful has run.
            db.beginTransaction();
            try {

                ContentValues values = new ContentValues();
                values.put("account", Constants.account);
                values.put("channel_id", entity.getChannelId());
                values.put("update_time", entity.getUpdateTime());
                values.put("subject", entity.getSubject());
                values.put("script", entity.getScript());
                values.put("image_preview_url",  entity.getImage_preview_url());
                values.put("video_url",  entity.getVideo_url());
                values.put("video_preview_image",  entity.getVideo_preview_image());
                values.put("content_url",  entity.getContent_url());
                values.put("is_delete",  entity.is_delete());
                values.put("is_enable_subscribe",  entity.is_enable_subscribe());

                // res is the number of rows matched. A count of 0 still leaves updated true, since
                // only an exception keeps it false.
                long res = db.update(
                        "safety_channels",
                        values,
                        "account = ? and channel_id = ?",
                        new String[]{Constants.account, entity.getChannelId()});
                Log.i("jdoe", "updateSchoolFileVersion result=" + res);
                db.setTransactionSuccessful();
                updated = true;
            } catch (Exception e) {
            } finally {
                // The transaction is marked successful only when the update completed. It is
                // always ended before the database is closed.
                db.endTransaction();
                db.close();
            }

        }
        return updated;
    }

}
