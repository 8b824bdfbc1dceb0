/*
 * Stores and reads safety news items in the SQLite table safetynews, tagging and filtering every
 * row by the current Constants.account. Each public method locks on the shared DBHelper, opens a
 * writable database, does its work and closes the database before leaving the lock, so calls from
 * several threads run one at a time. Rows are written from SafetyNewsEntity getters and read back
 * through its setters, and the sponsor list is rebuilt from the stored json_data text. Deletion is
 * either a hard delete or a soft delete that sets is_delete, and the list and latest-item queries
 * skip soft-deleted rows. The two list queries also collapse duplicate news_id rows in the table
 * as a side effect of reading.
 */
package com.zallania.android.mobile_emergency.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zallania.jalsatec.entity.SafetyChannelsEntity;
import com.zallania.jalsatec.entity.SafetyNewsEntity;
import com.zallania.jalsatec.entity.Sponsor;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.log.MyLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SafetyNewsDao {
    /**
     * Helper obtained in the constructor. It supplies every database handle and is also the
     * monitor that every method synchronizes on, so all reads and writes in this class are
     * serialized through it.
     */
    private DBHelper helper;

    /**
     * Only fetches the helper from DBHelper.getInstance; no database is opened until a method
     * runs.
     */
    public SafetyNewsDao( Context context) {
        helper = DBHelper.getInstance(context);

    }
    /**
     * Inserts one news row for the current account and returns the new row id from
     * SQLiteDatabase.insert, which is -1 when the insert fails without throwing. Any exception
     * while opening or inserting makes the result 0. The is_delete column is left out of the
     * values, so the row takes whatever the table schema gives it.
     */
    public long insertSafetyNews( SafetyNewsEntity safetyNewsEntity) {
        long rs = 0;
        try {
            synchronized (helper) {
                SQLiteDatabase db = null;

                try {
                    db = helper.getWritableDatabase();
                    ContentValues values = new ContentValues();
                    // The owner column comes from Constants.account at call time, not from the
                    // entity, so the same entity inserted under two accounts yields two rows.
                    values.put("account", Constants.account);
                    values.put("channel_id", safetyNewsEntity.getChannel_id());
                    values.put("news_id", safetyNewsEntity.getNews_id());
                    values.put("push_timestamp", safetyNewsEntity.getPush_timestamp());
                    values.put("cp_creator_image_url", safetyNewsEntity.getCp_creator_image_url());
                    values.put("cp_org_name", safetyNewsEntity.getCp_org_name());
                    values.put("cp_creator", safetyNewsEntity.getCp_creator());
                    values.put("cp_creator_url", safetyNewsEntity.getCp_creator_url());
                    values.put("subject", safetyNewsEntity.getSubject());
                    values.put("news_type", safetyNewsEntity.getNews_type());
                    values.put("preview_image_url", safetyNewsEntity.getPreview_image_url());
                    values.put("media_video_url", safetyNewsEntity.getMedia_video_url());
                    values.put("media_image_url", safetyNewsEntity.getMedia_image_url());
                    values.put("media_text_url", safetyNewsEntity.getMedia_text_url());
                    values.put("group_id", safetyNewsEntity.getGroup_id());
                    values.put("json_data", safetyNewsEntity.getJsonData());
                    // No uniqueness check happens here, so inserting a news_id that is already
                    // stored adds a second row, which the list readers later collapse;
                    // checkSafetyNewsEntityExits can be called first to find an existing row.
                    rs = db.insert("safetynews", null, values);
                } catch (Exception e) {
                    // An exception reports 0 instead of -1, so both 0 and -1 mean no row was
                    // added.
                    rs = 0;
                } finally {
                    // The handle is closed whether or not the insert threw, as long as one was
                    // obtained.
                    if (null != db) {
                        db.close();
                    }
                }
            }
        } catch (Exception e) {
            // Only exceptions escaping the inner try-finally, such as one thrown by close, reach
            // this log; rs then keeps whatever the insert had set.
            MyLog.write("jdoe", "insertMessage2 error2=" + e.toString());
        }

        return rs;
    }
    /**
     * Inserts each entity in list order with one open database and returns the row id of the last
     * insert attempted, or 0 for an empty list. There is no transaction, so if an insert throws
     * partway, earlier rows stay stored, later ones are skipped, and the id of the last completed
     * insert is returned. A null list throws inside the try and yields 0.
     */
    public long insertSafetyNewsEntity( List<SafetyNewsEntity> safetyNewsEntityList) {
        long rs = 0;

        try {
            synchronized (helper) {
                SQLiteDatabase db = null;

                try {
                    db = helper.getWritableDatabase();

                    // Each row is built with the same columns as insertSafetyNews, so a change to
                    // the column set has to be made here, there, and in the reinsert blocks of the
                    // list readers.
                    for (int i = 0; i < safetyNewsEntityList.size(); i++) {
                        SafetyNewsEntity safetyNewsEntity = safetyNewsEntityList.get(i);
                        ContentValues values = new ContentValues();
                        values.put("account", Constants.account);
                        values.put("channel_id", safetyNewsEntity.getChannel_id());
                        values.put("news_id", safetyNewsEntity.getNews_id());
                        values.put("push_timestamp", safetyNewsEntity.getPush_timestamp());
                        values.put("cp_creator_image_url", safetyNewsEntity.getCp_creator_image_url());
                        values.put("cp_org_name", safetyNewsEntity.getCp_org_name());
                        values.put("cp_creator", safetyNewsEntity.getCp_creator());
                        values.put("cp_creator_url", safetyNewsEntity.getCp_creator_url());
                        values.put("subject", safetyNewsEntity.getSubject());
                        values.put("news_type", safetyNewsEntity.getNews_type());
                        values.put("preview_image_url", safetyNewsEntity.getPreview_image_url());
                        values.put("media_video_url", safetyNewsEntity.getMedia_video_url());
                        values.put("media_image_url", safetyNewsEntity.getMedia_image_url());
                        values.put("media_text_url", safetyNewsEntity.getMedia_text_url());
                        values.put("group_id", safetyNewsEntity.getGroup_id());
                        values.put("json_data", safetyNewsEntity.getJsonData());
                        // Each iteration overwrites rs, so a middle insert that returns -1 is
                        // hidden if a later one succeeds.
                        rs = db.insert("safetynews", null, values);
                    }
                } catch (Exception e) {

                } finally {
                    if (null != db) {
                        db.close();
                    }
                }
            }
        } catch (Exception e) {

        }
        return rs;
    }
    /**
     * Soft-deletes by setting is_delete to 1 on every row of the account with this news_id, in any
     * channel. All such copies are hidden from getNewsByChannelsTime, getNewsByChannelsID and
     * getLastNewsByChannelsID while the rows stay in the table.
     */
    public void changeToDeleteStateById(String news_id)
    {
        MyLog.write("jdoe","changeToDeleteStateById ");
        synchronized(helper) {
            SQLiteDatabase db = helper.getWritableDatabase();
            db.beginTransaction();
            try
            {
                ContentValues values = new ContentValues();
                values.put("is_delete", "1");
                // is_delete is written as the text 1. The readers test it with is null, and
                // getNewsByChannelsID also reads it with getInt and compares it to 1.
                long rsUpdate = db.update("safetynews", values, "account = ? and news_id = ?", new String[]{Constants.account,news_id});
                MyLog.write("jdoe", "changeToDeleteStateById result=" + rsUpdate);
            }
            catch (Exception e){

            }

            // The transaction is marked successful after the catch, so it commits even when an
            // exception inside the try was swallowed. A failure in getWritableDatabase or
            // beginTransaction is outside the try and propagates to the caller.
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        }
    }
    /**
     * Hard-deletes every row of the current account with this news_id, across channels, and
     * returns the number removed; any exception yields 0. Unlike changeToDeleteStateById, the rows
     * are gone, so checkSafetyNewsEntityExits reports them missing afterwards.
     */
    public int deleteSafetyNewsEntityById( String news_id)
    {
        MyLog.write("jdoe","deleteSafetyNewsEntityById ");
        int rs = 0;
        synchronized(helper) {
            SQLiteDatabase db = null;
            try {
                db = helper.getWritableDatabase();
                rs = db.delete("safetynews", "news_id = ? AND account=?", new String[]{news_id, Constants.account});
                try {
                    // Close failures are caught separately, so the count already in rs is still
                    // returned.
                    db.close();
                } catch (Exception e1) {

                }
            } catch (Exception e) {

            }
        }
        return rs;
    }
    /**
     * Hard-deletes all rows of one channel for the current account, soft-deleted ones included,
     * and returns the count. The result is 0 if opening the database or the delete throws.
     */
    public int deleteSafetyNewsEntityByChannelId( String channel_id) {
        MyLog.write("jdoe","deleteSafetyNewsEntityByChannelId ");
        synchronized (helper) {
            // rs lives inside the lock, and the return at the end of the block hands it back as
            // the lock is released on exit.
            int rs = 0;
            SQLiteDatabase db = null;
            try {
                db = helper.getWritableDatabase();
                rs = db.delete("safetynews", "channel_id = ? AND account=?", new String[]{channel_id, Constants.account});
                try {
                    db.close();
                } catch (Exception e1) {

                }
            } catch (Exception e) {

            }
            return rs;
        }
    }
    /**
     * Returns true when the account already has a row with the same channel_id and news_id,
     * whether or not that row is soft-deleted. The ids are concatenated with an empty string, so a
     * null id is matched against the text null instead of failing. Nothing here catches
     * exceptions, so a database error reaches the caller.
     */
    public boolean checkSafetyNewsEntityExits(SafetyNewsEntity safetyNewsEntity) {
        MyLog.write("jdoe","checkSafetyNewsEntityExits ");
        boolean found = false;
        synchronized (helper) {
            SQLiteDatabase db = helper.getWritableDatabase();
            Cursor c = db.query("safetynews", null, "account=? AND channel_id=? AND news_id = ?", new String[]{Constants.account, safetyNewsEntity.getChannel_id() + "", safetyNewsEntity.getNews_id() + ""}, null, null, null);
            // Only the presence of a first matching row is needed; none of its columns are read.
            if (c.moveToNext()) {
                found = true;
            }

            c.close();
            db.close();
        }
        return found;
    }

    /**
     * Returns the account's non-soft-deleted news of one channel with push_timestamp strictly
     * between timeBegin and timeEnd, so rows exactly at either bound are excluded. There is no
     * ORDER BY, so the list follows SQLite's row order rather than time. Each news_id appears at
     * most once in the list, and reading a duplicate rewrites the table so that one stored row
     * remains for it.
     */
    public List<SafetyNewsEntity> getNewsByChannelsTime( String channels_id,String timeBegin,String timeEnd) {
        List<SafetyNewsEntity> list = new ArrayList<SafetyNewsEntity>();
        synchronized (helper) {
            SQLiteDatabase db = helper.getWritableDatabase();
            // The bounds are bound as strings, and a null bound becomes the text null through the
            // concatenation. How they compare with push_timestamp follows that column's type
            // affinity in the table schema.
            Cursor c = db.rawQuery("select * from safetynews where account = ? and is_delete is null and channel_id=?  and push_timestamp>? and push_timestamp<?", new String[]{Constants.account,channels_id,""+timeBegin,""+timeEnd});
            // Records each news_id already placed in the list; only a key's presence is checked
            // here, and its value stays empty.
            Map<String,String> alreadyKey = new HashMap();
            while (c.moveToNext()) {
                SafetyNewsEntity safetyNewsEntity = new SafetyNewsEntity();
                String channel_id = c.getString(c.getColumnIndex("channel_id"));
                String news_id = c.getString(c.getColumnIndex("news_id"));
                String push_timestamp = c.getString(c.getColumnIndex("push_timestamp"));
                String cp_creator_image_url = c.getString(c.getColumnIndex("cp_creator_image_url"));
                String cp_org_name = c.getString(c.getColumnIndex("cp_org_name"));
                String cp_creator = c.getString(c.getColumnIndex("cp_creator"));
                String cp_creator_url = c.getString(c.getColumnIndex("cp_creator_url"));
                String subject = c.getString(c.getColumnIndex("subject"));
                String news_type = c.getString(c.getColumnIndex("news_type"));
                String preview_image_url = c.getString(c.getColumnIndex("preview_image_url"));
                String media_video_url = c.getString(c.getColumnIndex("media_video_url"));
                String media_image_url = c.getString(c.getColumnIndex("media_image_url"));
                String media_text_url = c.getString(c.getColumnIndex("media_text_url"));
                String group_id  = c.getString(c.getColumnIndex("group_id"));
                String json_data = c.getString(c.getColumnIndex("json_data"));
                safetyNewsEntity.setJsonData(json_data);
                safetyNewsEntity.setChannel_id(channel_id);
                safetyNewsEntity.setNews_id(news_id);
                safetyNewsEntity.setPush_timestamp(push_timestamp);
                safetyNewsEntity.setCp_creator_url(cp_creator_url);
                safetyNewsEntity.setCp_org_name(cp_org_name);
                safetyNewsEntity.setCp_creator_image_url(cp_creator_image_url);
                safetyNewsEntity.setCp_creator(cp_creator);
                safetyNewsEntity.setSubject(subject);
                safetyNewsEntity.setNews_type(news_type);
                safetyNewsEntity.setPreview_image_url(preview_image_url);
                safetyNewsEntity.setMedia_image_url(media_image_url);
                safetyNewsEntity.setMedia_text_url(media_text_url);
                safetyNewsEntity.setGroup_id(group_id);
                safetyNewsEntity.setMedia_video_url(media_video_url);

                // Sponsors come from the sponsors array inside json_data. Null or malformed JSON,
                // or a missing sponsors key, throws here and is swallowed, so the entity gets no
                // sponsor list from this call while its other fields stay set.
                try {
                    JSONObject jsonObject = new JSONObject(json_data);

                    JSONArray sponsorsJsonArray = jsonObject.getJSONArray("sponsors");
                    List<Sponsor> listSponsors = new ArrayList<Sponsor>();

                    for (int s = 0;s<sponsorsJsonArray.length();s++) {
                        JSONObject ejson = sponsorsJsonArray.getJSONObject(s);
                        Sponsor sponsor = new Sponsor();
                        // Each sponsor field is read in its own try, so a missing key leaves only
                        // that field unset and the sponsor is still added. For example, an entry
                        // with just sponsor_name yields a sponsor with a name and no URLs.
                        try {
                            String sponsor_name = ejson.getString("sponsor_name");
                            sponsor.setName(sponsor_name);
                        } catch (Exception e) {

                        }
                        try {
                            String sponsor_logo_url = ejson.getString("sponsor_logo_url");
                            sponsor.setLogoUrl(sponsor_logo_url);
                        } catch (Exception e) {

                        }
                        try {
                            String sponsor_details_url = ejson.getString("sponsor_details_url");
                            sponsor.setDetailsUrl(sponsor_details_url);
                        } catch (Exception e) {

                        }
                        listSponsors.add(sponsor);
                    }
                    Log.i("jdoe", "sponsors=" + listSponsors.size());
                    safetyNewsEntity.setSponsors(listSponsors);
                } catch (Exception e) {
                }

                // On the first sighting of a news_id, the entity goes into the list and the id is
                // recorded; later rows with the same id are not returned.
                if (alreadyKey.get(""+news_id)==null)
                {
                    list.add(safetyNewsEntity);
                    alreadyKey.put(""+news_id,"");
                    MyLog.write("jdoe","chongfu news_id="+news_id);
                }
                else
                {
                    // duplicate news_id: drop every stored copy and keep a single row
                    long deleteResult = db.delete("safetynews", "channel_id = ? AND account=? AND news_id=?", new String[]{channel_id, Constants.account, ""+news_id});
                    ContentValues values = new ContentValues();
                    values.put("account", Constants.account);
                    values.put("channel_id", safetyNewsEntity.getChannel_id());
                    values.put("news_id", safetyNewsEntity.getNews_id());
                    values.put("push_timestamp", safetyNewsEntity.getPush_timestamp());
                    values.put("cp_creator_image_url", safetyNewsEntity.getCp_creator_image_url());
                    values.put("cp_org_name", safetyNewsEntity.getCp_org_name());
                    values.put("cp_creator", safetyNewsEntity.getCp_creator());
                    values.put("cp_creator_url", safetyNewsEntity.getCp_creator_url());
                    values.put("subject", safetyNewsEntity.getSubject());
                    values.put("news_type", safetyNewsEntity.getNews_type());
                    values.put("preview_image_url", safetyNewsEntity.getPreview_image_url());
                    values.put("media_video_url", safetyNewsEntity.getMedia_video_url());
                    values.put("media_image_url", safetyNewsEntity.getMedia_image_url());
                    values.put("media_text_url", safetyNewsEntity.getMedia_text_url());
                    values.put("group_id", safetyNewsEntity.getGroup_id());
                    values.put("json_data", safetyNewsEntity.getJsonData());
                    // The reinserted copy is built from the later cursor row, not from the one
                    // kept in the list, and it carries no is_delete value. With three stored
                    // copies of news_id 7, the second sighting deletes all three and inserts one.
                    // If the cursor also yields the third copy, that sighting deletes the new row
                    // and inserts again, so one row for 7 remains either way.
                    long insertRsultId = db.insert("safetynews", null, values);


                    MyLog.write("jdoe","deleteResult="+deleteResult+
                            "news_id="+news_id+
                            "insertRsultId="+insertRsultId);
                }
            }
            // The returned list stays usable after both handles close, since it holds only plain
            // values read from the cursor.
            c.close();
            db.close();
            Log.i("MessageDao", "queryAll end");
        }
        return list;
    }
    /**
     * Returns the account's newest non-soft-deleted news item of a channel by push_timestamp,
     * parsed the same way as the list readers. When nothing matches, it returns a fresh
     * SafetyNewsEntity with none of its setters called instead of null, so callers must check its
     * fields, not the reference.
     */
    public SafetyNewsEntity getLastNewsByChannelsID( String channels_id) {
        SafetyNewsEntity safetyNewsEntity = new SafetyNewsEntity();

        synchronized (helper) {
            SQLiteDatabase db = helper.getWritableDatabase();
            // With limit 1 the loop below runs at most once. When the top timestamps are equal,
            // SQLite decides which of the tied rows is returned.
            Cursor c = db.rawQuery("select * from safetynews where account = ? and channel_id=?  and is_delete is null  order by push_timestamp desc limit 1 offset 0", new String[]{Constants.account,channels_id});
            while (c.moveToNext()) {
                String channel_id = c.getString(c.getColumnIndex("channel_id"));
                String news_id = c.getString(c.getColumnIndex("news_id"));
                String push_timestamp = c.getString(c.getColumnIndex("push_timestamp"));
                String cp_creator_image_url = c.getString(c.getColumnIndex("cp_creator_image_url"));
                String cp_org_name = c.getString(c.getColumnIndex("cp_org_name"));
                String cp_creator = c.getString(c.getColumnIndex("cp_creator"));
                String cp_creator_url = c.getString(c.getColumnIndex("cp_creator_url"));
                String subject = c.getString(c.getColumnIndex("subject"));
                String news_type = c.getString(c.getColumnIndex("news_type"));
                String preview_image_url = c.getString(c.getColumnIndex("preview_image_url"));
                String media_video_url = c.getString(c.getColumnIndex("media_video_url"));
                String media_image_url = c.getString(c.getColumnIndex("media_image_url"));
                String media_text_url = c.getString(c.getColumnIndex("media_text_url"));
                String group_id = c.getString(c.getColumnIndex("group_id"));
                String json_data = c.getString(c.getColumnIndex("json_data"));
                safetyNewsEntity.setJsonData(json_data);
                safetyNewsEntity.setChannel_id(channel_id);
                safetyNewsEntity.setNews_id(news_id);
                safetyNewsEntity.setPush_timestamp(push_timestamp);
                safetyNewsEntity.setCp_creator_url(cp_creator_url);
                safetyNewsEntity.setCp_org_name(cp_org_name);
                safetyNewsEntity.setCp_creator_image_url(cp_creator_image_url);
                safetyNewsEntity.setCp_creator(cp_creator);
                safetyNewsEntity.setSubject(subject);
                safetyNewsEntity.setNews_type(news_type);
                safetyNewsEntity.setPreview_image_url(preview_image_url);
                safetyNewsEntity.setMedia_image_url(media_image_url);
                safetyNewsEntity.setMedia_text_url(media_text_url);
                safetyNewsEntity.setGroup_id(group_id);
                safetyNewsEntity.setMedia_video_url(media_video_url);

                try {
                    JSONObject jsonObject = new JSONObject(json_data);
                    JSONArray sponsorsJsonArray = jsonObject.getJSONArray("sponsors");
                    List<Sponsor> listSponsors = new ArrayList<Sponsor>();

                    for (int s = 0; s < sponsorsJsonArray.length(); s++) {
                        JSONObject ejson = sponsorsJsonArray.getJSONObject(s);
                        Sponsor sponsor = new Sponsor();
                        try {
                            String sponsor_name = ejson.getString("sponsor_name");
                            sponsor.setName(sponsor_name);
                        } catch (Exception e) {

                        }
                        try {
                            String sponsor_logo_url = ejson.getString("sponsor_logo_url");
                            sponsor.setLogoUrl(sponsor_logo_url);
                        } catch (Exception e) {

                        }
                        try {
                            String sponsor_details_url = ejson.getString("sponsor_details_url");
                            sponsor.setDetailsUrl(sponsor_details_url);
                        } catch (Exception e) {

                        }
                        listSponsors.add(sponsor);
                    }
                    Log.i("jdoe", "sponsors=" + listSponsors.size());
                    safetyNewsEntity.setSponsors(listSponsors);
                } catch (Exception e) {
                }
            }
            c.close();
            db.close();
            Log.i("MessageDao", "queryAll end");
        }
        return safetyNewsEntity;
    }
    /**
     * For each channel in subList, stores on the channel object the push_timestamp of the
     * account's newest stored row, or 0 when none exists. This query does not filter on is_delete,
     * so a soft-deleted newest item still sets the time. The list is updated in place and nothing
     * is returned.
     */
    public void initSubscribeChannelLastNewsTimes( List<SafetyChannelsEntity> subList)
    {
        synchronized (helper) {
            SQLiteDatabase db = helper.getWritableDatabase();
            try {
                for (int i = 0; i < subList.size(); i++) {
                    String channels_id = subList.get(i).getChannelId();
                    // Resetting to 0 before the query is what gives channels with no rows a value;
                    // otherwise the value from before the call would remain.
                    subList.get(i).setLastNewsTime("0");
                    Cursor c = db.rawQuery("select * from safetynews where account = ? and channel_id=? order by push_timestamp desc limit 1 offset 0", new String[]{Constants.account, channels_id});
                    while (c.moveToNext()) {
                        String push_timestamp = c.getString(c.getColumnIndex("push_timestamp"));
                        subList.get(i).setLastNewsTime(push_timestamp);
                        Log.i("MessageDao", "initSubscribeChannelLastNewsTimes=" + push_timestamp);
                    }
                    c.close();
                }
            }
            catch (Exception e)
            {

            }
            // An exception in any channel stops the loop. A channel whose query fails keeps 0,
            // later channels keep whatever time they had before the call, and the database is
            // still closed here.
            db.close();
            Log.i("MessageDao", "queryAll end");
        }
    }
    /**
     * Returns up to limit of the account's non-soft-deleted news items of a channel, newest
     * push_timestamp first, with duplicates collapsed in both the list and the table. Duplicates
     * are skipped after the limit is applied, so fewer than limit items can come back even when
     * more distinct ids exist. For limit 3 and rows (7, 300), (7, 200), (8, 100) as (news_id,
     * push_timestamp), the list is [7 at 300, 8 at 100] and the table keeps one row for 7, at 300.
     */
    public List<SafetyNewsEntity> getNewsByChannelsID( String channels_id, int limit) {
        List<SafetyNewsEntity> list = new ArrayList<SafetyNewsEntity>();
        synchronized (helper) {
            SQLiteDatabase db = helper.getWritableDatabase();
            // limit is an int joined into the SQL text, so only a number can reach the query. A
            // limit of zero returns no rows, and in SQLite a negative limit means no upper bound.
            Cursor c = db.rawQuery("select * from safetynews where account = ?  and channel_id=? and is_delete is null  order by push_timestamp desc limit " + limit + " offset 0", new String[]{Constants.account,channels_id});
            Map<String,String> alreadyKey = new HashMap();
            while (c.moveToNext()) {
                SafetyNewsEntity safetyNewsEntity = new SafetyNewsEntity();
                String channel_id = c.getString(c.getColumnIndex("channel_id"));
                String news_id = c.getString(c.getColumnIndex("news_id"));
                String push_timestamp = c.getString(c.getColumnIndex("push_timestamp"));
                String cp_creator_image_url = c.getString(c.getColumnIndex("cp_creator_image_url"));
                String cp_org_name = c.getString(c.getColumnIndex("cp_org_name"));
                String cp_creator = c.getString(c.getColumnIndex("cp_creator"));
                String cp_creator_url = c.getString(c.getColumnIndex("cp_creator_url"));
                String subject = c.getString(c.getColumnIndex("subject"));
                String news_type = c.getString(c.getColumnIndex("news_type"));
                String preview_image_url = c.getString(c.getColumnIndex("preview_image_url"));
                String media_video_url = c.getString(c.getColumnIndex("media_video_url"));
                String media_image_url = c.getString(c.getColumnIndex("media_image_url"));
                String media_text_url = c.getString(c.getColumnIndex("media_text_url"));
                String group_id  = c.getString(c.getColumnIndex("group_id"));
                // A row whose is_delete reads as 1 is skipped before its JSON is parsed, and it
                // also bypasses the duplicate bookkeeping below.
                int is_delete_status  =  c.getInt(c.getColumnIndex("is_delete"));
                Log.i("jdoe","is_delete="+is_delete_status);
                if (is_delete_status==1)
                {
                    continue;
                }
                String json_data = c.getString(c.getColumnIndex("json_data"));
                safetyNewsEntity.setJsonData(json_data);

                safetyNewsEntity.setChannel_id(channel_id);
                safetyNewsEntity.setNews_id(news_id);
                safetyNewsEntity.setPush_timestamp(push_timestamp);
                safetyNewsEntity.setCp_creator_url(cp_creator_url);
                safetyNewsEntity.setCp_org_name(cp_org_name);
                safetyNewsEntity.setCp_creator_image_url(cp_creator_image_url);
                safetyNewsEntity.setCp_creator(cp_creator);
                safetyNewsEntity.setSubject(subject);
                safetyNewsEntity.setNews_type(news_type);
                safetyNewsEntity.setPreview_image_url(preview_image_url);
                safetyNewsEntity.setMedia_image_url(media_image_url);
                safetyNewsEntity.setMedia_text_url(media_text_url);
                safetyNewsEntity.setGroup_id(group_id);
                safetyNewsEntity.setMedia_video_url(media_video_url);
                Log.i("jdoe","getNewsByChannelsID newsid="+news_id+"channelid="+channel_id+"push_timestamp="+push_timestamp);
                try {
                    JSONObject jsonObject = new JSONObject(json_data);

                    JSONArray sponsorsJsonArray = jsonObject.getJSONArray("sponsors");
                    List<Sponsor> listSponsors = new ArrayList<Sponsor>();

                    for (int s = 0;s<sponsorsJsonArray.length();s++) {
                        JSONObject ejson = sponsorsJsonArray.getJSONObject(s);
                        Sponsor sponsor = new Sponsor();
                        try {
                            String sponsor_name = ejson.getString("sponsor_name");
                            sponsor.setName(sponsor_name);
                        } catch (Exception e) {

                        }
                        try {
                            String sponsor_logo_url = ejson.getString("sponsor_logo_url");
                            sponsor.setLogoUrl(sponsor_logo_url);
                        } catch (Exception e) {

                        }
                        try {
                            String sponsor_details_url = ejson.getString("sponsor_details_url");
                            sponsor.setDetailsUrl(sponsor_details_url);
                        } catch (Exception e) {

                        }
                        listSponsors.add(sponsor);
                    }
                    Log.i("jdoe", "sponsors=" + listSponsors.size());
                    safetyNewsEntity.setSponsors(listSponsors);
                } catch (Exception e) {
                }


                // Unlike getNewsByChannelsTime, the value stored for each news_id is its index in
                // the list, which the duplicate branch uses to find the copy that was kept.
                if (alreadyKey.get(""+news_id)==null)
                {
                    list.add(safetyNewsEntity);
                    alreadyKey.put(""+news_id,""+(list.size()-1));
                }
                else
                {
                    // duplicate news_id: drop every stored copy and keep a single row
                    long deleteResult = db.delete("safetynews", "channel_id = ? AND account=? AND news_id=?", new String[]{channel_id, Constants.account, ""+news_id});
                    // The reinserted row is the newest copy already kept in the list, with is_delete
                    // NULL, so the stored survivor matches the copy returned in the list.
                    safetyNewsEntity = list.get(Integer.parseInt(alreadyKey.get(""+news_id)));
                    ContentValues values = new ContentValues();
                    values.put("account", Constants.account);
                    values.put("channel_id", safetyNewsEntity.getChannel_id());
                    values.put("news_id", safetyNewsEntity.getNews_id());
                    values.put("push_timestamp", safetyNewsEntity.getPush_timestamp());
                    values.put("cp_creator_image_url", safetyNewsEntity.getCp_creator_image_url());
                    values.put("cp_org_name", safetyNewsEntity.getCp_org_name());
                    values.put("cp_creator", safetyNewsEntity.getCp_creator());
                    values.put("cp_creator_url", safetyNewsEntity.getCp_creator_url());
                    values.put("subject", safetyNewsEntity.getSubject());
                    values.put("news_type", safetyNewsEntity.getNews_type());
                    values.put("preview_image_url", safetyNewsEntity.getPreview_image_url());
                    values.put("media_video_url", safetyNewsEntity.getMedia_video_url());
                    values.put("media_image_url", safetyNewsEntity.getMedia_image_url());
                    values.put("media_text_url", safetyNewsEntity.getMedia_text_url());
                    values.put("group_id", safetyNewsEntity.getGroup_id());
                    values.put("json_data", safetyNewsEntity.getJsonData());

                    // Each duplicate sighting inserts exactly one row after deleting all stored
                    // copies. With three stored copies the table still ends with a single row for
                    // the id.
                    long insertRsultId = db.insert("safetynews", null, values);

                    MyLog.write("jdoe","deleteResult="+deleteResult+
                            "news_id="+news_id+
                            "insertRsultId="+insertRsultId);
                }
            }
            c.close();
            db.close();
            Log.i("MessageDao", "queryAll end");
        }
        return list;
    }
    /**
     * Overwrites the stored fields of every row in the account with the entity's news_id,
     * channel_id included, so it can move an item to another channel. account and is_delete are
     * not in the values and keep their stored contents. The update runs in a transaction that is
     * marked successful even when an exception was swallowed, and the affected-row count is only
     * logged.
     */
    public void updateChannel( SafetyNewsEntity safetyNewsEntity) {
        synchronized (helper) {
            SQLiteDatabase db = helper.getWritableDatabase();
            db.beginTransaction();
            try
            {
                ContentValues values = new ContentValues();
                values.put("channel_id", safetyNewsEntity.getChannel_id());
                values.put("news_id", safetyNewsEntity.getNews_id());
                values.put("push_timestamp", safetyNewsEntity.getPush_timestamp());
                values.put("cp_creator_image_url", safetyNewsEntity.getCp_creator_image_url());
                values.put("cp_org_name", safetyNewsEntity.getCp_org_name());
                values.put("cp_creator", safetyNewsEntity.getCp_creator());
                values.put("cp_creator_url", safetyNewsEntity.getCp_creator_url());
                values.put("subject", safetyNewsEntity.getSubject());
                values.put("news_type", safetyNewsEntity.getNews_type());
                values.put("preview_image_url", safetyNewsEntity.getPreview_image_url());
                values.put("media_video_url", safetyNewsEntity.getMedia_video_url());
                values.put("media_image_url", safetyNewsEntity.getMedia_image_url());
                values.put("media_text_url", safetyNewsEntity.getMedia_text_url());
                values.put("group_id", safetyNewsEntity.getGroup_id());
                values.put("json_data", safetyNewsEntity.getJsonData());

                // Rows are matched by news_id alone within the account, so if the same id is
                // stored under several channels, all of them receive these values.
                long rsUpdate = db.update("safetynews", values, "account = ? and news_id = ?", new String[]{Constants.account,safetyNewsEntity.getNews_id()});
                Log.i("jdoe", "updateSchoolFileVersion result=" + rsUpdate);
            }
            catch (Exception e){

            }

            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        }
    }
}
