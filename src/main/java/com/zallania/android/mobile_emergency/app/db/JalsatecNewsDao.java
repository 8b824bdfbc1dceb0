/*
 * Keeps news items for the current account in the crisisgonews table of the DBHelper database,
 * keyed by newsid together with the static Constants.account. Each method locks on the shared
 * helper and opens and closes the database itself, so calls run one at a time. add skips items
 * already stored, findAll lists them oldest first by newsdate, and the delete methods remove
 * either chosen ids or all of the account's items.
 */
package com.zallania.android.mobile_emergency.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zallania.jalsatec.entity.NewsEntity;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.log.MyLog;

import java.util.ArrayList;
import java.util.List;

public class JalsatecNewsDao {


    private DBHelper helper;

    public JalsatecNewsDao(Context context){
        helper = DBHelper.getInstance(context);
    }

    /**
     * 添加多条
     */
    public int add(List<NewsEntity> newsEntities){
        // Inserts each news item not yet stored for the account, all in one transaction, and
        // returns how many inserts succeeded. Any exception resets the count to 0 and skips
        // setTransactionSuccessful, so every insert is rolled back.
        synchronized(helper){
            int insertNum = 0;
            SQLiteDatabase db = helper.getWritableDatabase();
            Cursor cursor = null;
            try{
                db.beginTransaction();
                for(NewsEntity entity : newsEntities){
                    MyLog.write("JalsatecNewsDao addnwes","acount="+Constants.account+"newid="+entity.getNewsId());
                    // The previous iteration's cursor is closed before a new query replaces it;
                    // the finally block closes the last one.
                    if(cursor!=null)
                        cursor.close();
                    // The lookup runs inside the same transaction, so a newsid repeated within the
                    // list is found after its first insert and skipped.
                    cursor = db.query("crisisgonews", null, "newsid = ? AND account = ?", new String[]{entity.getNewsId(), Constants.account}, null, null, " newsdate asc ");
                    // Skip news already stored for this account
                    if(cursor!=null&&cursor.moveToNext()){
                        continue;
                    }
                    ContentValues cv = new ContentValues();
                    cv.put("account", Constants.account);
                    cv.put("newsid", entity.getNewsId());
                    cv.put("newsdate", entity.getNewsDate());
                    cv.put("newscontent", entity.getNewsContent());
                    cv.put("newstype", entity.getNewsType());

                    long id = db.insert("crisisgonews", null, cv);
                    // insert returns -1 on failure; such items are not counted but do not abort
                    // the batch.
                    if(id!=-1)
                        insertNum++;
                    Log.i("lujingang", "JalsatecNewsDao add newscontent="+entity.getNewsContent() + "newsid="+entity.getNewsId());
                }
                db.setTransactionSuccessful();
            }catch(Exception e){
                insertNum = 0;
            }finally{
                if(cursor!=null)
                    cursor.close();
                // endTransaction and close are guarded together, so a failure there does not
                // replace the count being returned.
                try{
                    if(db!=null){
                        db.endTransaction();
                        db.close();
                    }
                }catch(Exception e){
                }
            }
            Log.i("JalsatecNewsDao", "insertNum:"+insertNum);
            return insertNum;
        }

    }

    /**
     * Reads the account's news sorted by ascending newsdate into NewsEntity objects, with newstype
     * narrowed from int to byte. If reading a row throws, the items gathered so far are returned.
     */
    public List<NewsEntity> findAll(){
        synchronized(helper){
            SQLiteDatabase db = helper.getReadableDatabase();

            Cursor cursor = db.query("crisisgonews", null, "account = ?", new String[]{Constants.account}, null, null, " newsdate asc ");

            List<NewsEntity> newsEntities = new ArrayList<>();
            try{
                while(cursor.moveToNext()){
                    NewsEntity newsEntity = new NewsEntity();
                    String newsid = cursor.getString(cursor.getColumnIndex("newsid"));
                    long newsdate = cursor.getLong(cursor.getColumnIndex("newsdate"));
                    String newscontent = cursor.getString(cursor.getColumnIndex("newscontent"));
                    byte newstype = (byte) cursor.getInt(cursor.getColumnIndex("newstype"));
                    Log.i("lujingang", "JalsatecNewsDao findAll newscontent="+newscontent+"newsid="+newsid);
                    newsEntity.setNewsId(newsid);
                    newsEntity.setNewsDate(newsdate);
                    newsEntity.setNewsContent(newscontent);
                    newsEntity.setNewsType(newstype);
                    newsEntities.add(newsEntity);
                }
            }catch(Exception e){
            }finally{
                cursor.close();
                db.close();
            }
            return newsEntities;
        }
    }

    /**
     * Deletes each listed newsid for the current account inside one transaction. The result counts
     * the ids processed rather than the rows removed, and an exception sets it to 0 and rolls back
     * every delete.
     */
    public int deleteById(List<String> ids){
        synchronized(helper){
            SQLiteDatabase db = helper.getWritableDatabase();
            int id = 0;
            db.beginTransaction();
            try{
                for(String newsId : ids){
                    long nid = db.delete("crisisgonews", " newsid = ? AND account = ?", new String[]{newsId, Constants.account});
                    if(nid!=-1)
                        id++;
                }
                db.setTransactionSuccessful();
            }catch(Exception e){
                id = 0;
            }finally{
                try{
                    if(db!=null){
                        db.endTransaction();
                        db.close();
                    }
                }catch(Exception e){
                }
            }
            Log.i("JalsatecNewsDao", "deleteNum:"+id);
            return id;
        }

    }

    /**
     * Removes all news of the current account inside a transaction; exceptions are swallowed, and
     * the method returns 0 however many rows were deleted.
     */
    public int deleteByAll(){
        synchronized(helper){
            SQLiteDatabase db = helper.getReadableDatabase();

            db.beginTransaction();
            try{
                db.delete("crisisgonews", " account = ? ", new String[]{Constants.account});
                db.setTransactionSuccessful();
            }catch(Exception e){
            }finally{
                db.endTransaction();
                db.close();
            }
            Log.i("JalsatecNewsDao", "deleteNum:"+0);
        }
        return 0;
    }
}
