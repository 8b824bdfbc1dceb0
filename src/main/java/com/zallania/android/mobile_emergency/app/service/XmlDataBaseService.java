/*
 * Stores one XML blob per userShortNum in the "Xml" table through the shared DBHelper. Each method
 * locks the helper, opens the database, runs a single statement and closes the database unless
 * another thread holds its lock. insertData and update swallow exceptions and return 0, while
 * deleteAll rethrows them as RuntimeException. findData returns null when no row matches.
 */
package com.zallania.android.mobile_emergency.app.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallania.android.mobile_emergency.app.db.DBHelper;

/***
 * 该类用来保存XML数据
 */
public class XmlDataBaseService {
	private DBHelper mDbHelper = null;
	private Context mContext;
	/**
	 * findData selects both columns but reads only xmlData.
	 */
	private String[] columns = { "userShortNum", "xmlData" };

	public XmlDataBaseService(Context context) {
		mContext = context;
		mDbHelper = DBHelper.getInstance(mContext);
	}

	public void deleteAll() {
		SQLiteDatabase db = null;
		// Locking the helper object serializes database work across every service instance that
		// shares that helper.
		synchronized (mDbHelper) {
			try {
				db = mDbHelper.getWritableDatabase();
				db.delete("Xml", null, null);
				// The database stays open when another thread holds its lock, so that thread's
				// work is not cut off.
				if (db != null && !db.isDbLockedByOtherThreads()) {
					db.close();
				}
			} catch (Exception e) {
				// Unlike the other methods, a failure here reaches the caller.
				throw new RuntimeException(e);
			}
		}
	}

	/***
	 * 插入数据
	 * 
	 * @param userShortNum
	 * @param xmlData
	 * @return 新行的id, 失败时为0或-1
	 */
	public long insertData(String userShortNum, byte[] xmlData) {
		// The result stays 0 when an exception occurs before the insert runs, while db.insert
		// itself returns -1 on failure.
		long result = 0;
		SQLiteDatabase db = null;
		synchronized (mDbHelper) {
			try {
				db = mDbHelper.getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put("userShortNum", userShortNum);
				values.put("xmlData", xmlData);
				result = db.insert("Xml", null, values);
				if (db != null && !db.isDbLockedByOtherThreads()) {
					db.close();
				}
			} catch (Exception e) {

			}
		}
		return result;

	}

	/***
	 * 更新数据
	 * 
	 * @param userShortNum
	 * @param xmlData
	 * @return 更新的行数
	 */
	public long update(String userShortNum, byte[] xmlData) {
		long result = 0;
		SQLiteDatabase db = null;
		synchronized (mDbHelper) {
			try {
				db = mDbHelper.getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put("userShortNum", userShortNum);
				values.put("xmlData", xmlData);
				String[] args = { userShortNum };
				// The key column is rewritten with its own value, and the result is 0 when no row
				// has this userShortNum.
				result = db.update("Xml", values, "userShortNum = ?",args);
				if (db != null && !db.isDbLockedByOtherThreads()) {
					db.close();
				}
			} catch (Exception e) {
			}
		}
		return result;
	}

	/***
	 * 根据userShortNum查找数据
	 * 
	 * @param userShortNum
	 * @return 找到的xmlData, 没有时为null
	 */
	public byte[] findData(String userShortNum) {
		byte[] result = null;
		SQLiteDatabase db = null;
		synchronized (mDbHelper) {
			Cursor cusor = null;
			try {
				db = mDbHelper.getReadableDatabase();
				//where子句占位符
				String selection = "userShortNum = ? ";
				//对应于"where"子句占位符
				String[] selectionArgs = { userShortNum};
				cusor = db.query("Xml", columns, selection,
						selectionArgs, null, null, null);
				int columnIndexTime;
				// If several rows share the key, each pass overwrites the result, so the last
				// row's blob is returned.
				while (cusor.moveToNext()) {
					columnIndexTime = cusor.getColumnIndex("xmlData");
					result = cusor.getBlob(columnIndexTime);
				}
				if (cusor != null) {
					cusor.close();
				}
				if (db != null && !db.isDbLockedByOtherThreads()) {
					db.close();
				}
			} catch (Exception e) {
				if (cusor != null) {
					cusor.close();
				}
			}
		}
		return result;
	}

}
