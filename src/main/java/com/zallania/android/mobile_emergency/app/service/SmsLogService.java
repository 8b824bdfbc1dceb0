/*
 * Stores and reads SMS log rows in the SmsLog table through the helper returned by
 * DBHelper.getInstance. Each method synchronizes on that helper, opens a database, runs one
 * insert, query, update or delete, and closes the database unless another thread holds its lock.
 * Every method reads the column names from the columns array by index, smsId first and state last,
 * so reordering it changes which value lands in which column.
 */
package com.zallania.android.mobile_emergency.app.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallania.android.mobile_emergency.app.db.DBHelper;
import com.zallania.android.mobile_emergency.app.entity.SmsLog;

import java.util.ArrayList;
import java.util.List;

public class SmsLogService {
	private Context mContext;
	private DBHelper mDbHelper = null;
	private String[] columns = {"smsId","smsUrl","destNum","smsFileName","sendTime","srcNum","state"};
	
	public SmsLogService(Context context){
		mContext = context;	
		mDbHelper = DBHelper.getInstance(mContext);
	}	
	
	/**
	 * smsId (columns[0]) is not written, so the table supplies it; the result is the new row id
	 * from SQLiteDatabase.insert, or -1 when the insert fails.
	 */
	public long insertSmsLog(SmsLog smsLog) {
		synchronized (mDbHelper) {
			SQLiteDatabase db = mDbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(columns[1], smsLog.getFilePathString());
			values.put(columns[2], smsLog.getDestNum());
			values.put(columns[3], smsLog.getFileName());
			values.put(columns[4], smsLog.getSendTime());
			values.put(columns[5], smsLog.getSrcNum());
			values.put(columns[6], smsLog.getState());
			long id = db.insert("SmsLog", null, values);
			if (db != null && !db.isDbLockedByOtherThreads()) {
				db.close();
			}
			return id;
		}
	}	
	
	
	/**
	 * Returns null rather than an empty list when no row has this srcNum; rows come in descending
	 * smsId order, so among rows with the same sendTime the highest smsId is kept, for example
	 * smsIds 7 and 5 with one time give only 7.
	 */
	public List<SmsLog> getSmsLogBySrcNum(long srcNum){
		synchronized (mDbHelper) {
			SQLiteDatabase db = mDbHelper.getReadableDatabase(); 
			Cursor cursor =null;
			List<SmsLog> smsList = null;
			cursor = db.query("SmsLog", 
					columns,
					"srcNum=?", 
					new String[]{srcNum+""},
					null,
					null, 
					"smsId desc");			
			
			if (cursor != null && cursor.getCount()>0){
				smsList = new ArrayList<SmsLog>(cursor.getCount());
				while(cursor.moveToNext()){
					SmsLog smsItem = new SmsLog();
					smsItem.setSendId(cursor.getInt(cursor.getColumnIndex(columns[0])));
					smsItem.setDestNum(cursor.getString(cursor.getColumnIndex(columns[2])));
					smsItem.setFilePathString(cursor.getString(cursor.getColumnIndex(columns[1])));
					smsItem.setFileName(cursor.getString(cursor.getColumnIndex(columns[3])));
					smsItem.setSendTime(cursor.getString(cursor.getColumnIndex(columns[4])));
					smsItem.setSrcNum(cursor.getLong(cursor.getColumnIndex(columns[5])));
					smsItem.setState(cursor.getInt(cursor.getColumnIndex(columns[6])));
					
					// keep only the latest entry per send time
					boolean seen = false;
					// Each row is compared with every row already kept, so the work grows with the
					// square of the row count.
					for (int i = 0; i < smsList.size(); i++) {
						if(smsList.get(i).getSendTime().equals(smsItem.getSendTime())){
							seen = true;
						}
					}

					if (!seen) {
						smsList.add(smsItem);
					}
				}
			}
			if (cursor != null) {
				cursor.close();
			}
			if (db != null && !db.isDbLockedByOtherThreads()) {
				db.close();
			}
			return smsList;
		}
		
	}

	/**
	 * Matches the row by the smsId from getSendId and overwrites every other column; the result is
	 * the number of rows changed, 0 when no row has that id.
	 */
	public long updateSmaLog(SmsLog smsLog) {
		synchronized (mDbHelper) {
			
			SQLiteDatabase db = mDbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(columns[1], smsLog.getFilePathString());
			values.put(columns[2], smsLog.getDestNum());
			values.put(columns[3], smsLog.getFileName());
			values.put(columns[4], smsLog.getSendTime());
			values.put(columns[5], smsLog.getSrcNum());
			values.put(columns[6], smsLog.getState());
	
			long id = db.update("SmsLog",
					values, 
					"smsId = ?", 
					new String[]{String.valueOf(smsLog.getSendId())});
			if (db != null && !db.isDbLockedByOtherThreads()) {
				db.close();
			}
			return id;
		}
	}
	
	public void deleteAllSmsLog() {
		synchronized(mDbHelper){
			SQLiteDatabase db = mDbHelper.getWritableDatabase();
			
			// A null where clause deletes every row in the table.
			db.delete("SmsLog", null, null);
			
			if(db != null && !db.isDbLockedByOtherThreads())
				db.close();
		}
	}
	
	/**
	 * Returns the number of rows deleted, 0 when no row has this smsId.
	 */
	public long deleteCallLogById(int smsId){
		synchronized(mDbHelper){
			SQLiteDatabase db = mDbHelper.getWritableDatabase();
			
			long id = db.delete("SmsLog", "smsId = ?", new String[]{""+smsId});
			
			if(db != null && !db.isDbLockedByOtherThreads())
				db.close();
			
			return id;
		}
	}	
}
