/*
 * Caches one data blob and a time string per account and group id in the GroupDetails table, and
 * reads them back one at a time or for a whole account. Each method locks on the DBHelper
 * instance, so these calls run one at a time. Every method except deleteByGroupId catches
 * exceptions and falls back to 0, null or an empty map. deleteByGroupId does its delete on a new
 * thread.
 */
package com.zallania.android.mobile_emergency.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.utils.Constants;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NoticeGroupDetailsDB {

	private DBHelper mDbHelper = null;
	private String[] columns={"account","groupId","data","time"};
	private Context mContext;
	
	public NoticeGroupDetailsDB(Context ct) {
		mContext=ct;
		mDbHelper = DBHelper.getInstance(mContext);
	}

	public long deleteAll(String account) {
		long res = 0;
		synchronized (mDbHelper) {
			SQLiteDatabase db = null;
			try {
				db = mDbHelper.getWritableDatabase();
				res = db.delete("GroupDetails", "account = ?", new String[] {account });
			} catch (Exception e) {
			} finally {
				if (db != null) {
					// The close is skipped while SQLiteDatabase reports the database locked by
					// another thread.
					if (!db.isDbLockedByOtherThreads()) {
						db.close();
					}
				}
			}
		}
		return res;

	}

	/**
	 * Rewrites the row for this account and group id and returns how many rows changed. A result
	 * of 0 means no row matched or an exception was caught; no row is added in that case.
	 */
	public long updateGroups(String account,String groupId,byte[] data,String time) {
		long res = 0;
		synchronized (mDbHelper) {
			SQLiteDatabase db = null;
			try {
				db=mDbHelper.getWritableDatabase();
				ContentValues values=new ContentValues();
				values.put("account", account);
				values.put("data", data);
				values.put("groupId", groupId);
				values.put("time", time);
				res = db.update("GroupDetails", values,"account= ? AND groupId=?",
						new String[] {account,groupId});
			} catch (Exception e) {
			} finally {
				if (db != null) {
					if (!db.isDbLockedByOtherThreads()) {
						db.close();
					}
				}
			}
		}
		return res;
	}

	/**
	 * Returns the new row id, -1 when insert fails, or 0 when an exception is caught; it does not
	 * check for an existing row with the same group id.
	 */
	public long insertNoticeGroups(String account,String groupId,byte[] data,String time) {
		long res = 0;
		synchronized (mDbHelper) {
			SQLiteDatabase db = null;
			try {
				db = mDbHelper.getWritableDatabase();
				ContentValues values=new ContentValues();
				values.put("account", Constants.account);
				values.put("data", data);
				values.put("groupId", groupId);
				values.put("time", time);
				res=db.insert("GroupDetails", null, values);
			} catch (Exception e) {
			} finally {
				if (db != null) {
					if (!db.isDbLockedByOtherThreads()) {
						db.close();
					}
				}
			}
		}
		return res;
	}

	/**
	 * Returns the blob of the first matching row, or null when no row matches, the blob is null,
	 * or an exception is caught.
	 */
	public byte[] findGroupsData(String account,String groupId) {
		byte[] data = null;
		GroupEntity ge = new GroupEntity();
		synchronized (mDbHelper) {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = mDbHelper.getReadableDatabase();
				cursor = db.query("GroupDetails", columns,"account = ? AND groupId=?",
						new String[]{account,groupId}, null, null, null);
				while (cursor.moveToNext()) {
					String id = cursor.getString(cursor.getColumnIndex("groupId"));
					// The query already filters by groupId, so this check passes on the first row
					// read and the loop stops there.
					if (id.equals(groupId)) {
						data = cursor.getBlob(cursor.getColumnIndex("data"));
						Log.i("dblog", "findGroupsData getdata");
						break;
					}
				}
			} catch (Exception e) {
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (db != null) {
					if (!db.isDbLockedByOtherThreads()) {
						db.close();
					}
				}
			}
		}
		return data;
	}

	/**
	 * Clears timelis and refills it with the same keys as the returned map. A null time is stored
	 * as the text "null". ConcurrentHashMap rejects null values, so a row with null data is
	 * skipped and appears in neither map.
	 */
	public ConcurrentHashMap<String,byte[]> findAllGroupsData(String account,Map<String,String> timelis) {
		ConcurrentHashMap<String,byte[]> listgroup = new ConcurrentHashMap<String,byte[]>();
		synchronized (mDbHelper) {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = mDbHelper.getReadableDatabase();
				cursor = db.query("GroupDetails", columns,"account = ?",
						new String[]{account}, null, null, null);
				// Cleared only after the query succeeds, so if the query throws, timelis keeps its
				// old entries while an empty map is returned.
				timelis.clear();
				while(cursor.moveToNext()){
					String getId = cursor.getString(cursor.getColumnIndex("groupId"));
					byte[] getdata = cursor.getBlob(cursor.getColumnIndex("data"));
					String time = cursor.getString(cursor.getColumnIndex("time"))+"";
					Log.i("dblog", "findAllGroupsData time="+time+"account="+account+"getId="+getId);
					if (getdata == null) {
						continue;
					}
					listgroup.put(getId, getdata);
					timelis.put(getId,time);
				}
			} catch (Exception e) {
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (db != null) {
					if (!db.isDbLockedByOtherThreads()) {
						db.close();
					}
				}
			}
		}
		return listgroup;
	}
	
	/**
	 * Returns before the delete runs; the new thread must first take the helper lock, so calls
	 * made right after this one may still see the row.
	 */
	public void deleteByGroupId(final String account,final String groupid) {
		new Thread(){

			@Override
			public void run() {
				synchronized(mDbHelper){
					SQLiteDatabase db = mDbHelper.getWritableDatabase();
					db.delete("GroupDetails", "account = ? and groupid = ? ", new String[] { account, groupid });
					db.close();
				}
				super.run();
			}
			
		}.start();
	}
}
