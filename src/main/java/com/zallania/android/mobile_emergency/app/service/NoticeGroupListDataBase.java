/*
 * Keeps the current user's notice-group list in the NoticeListData table, where every read,
 * insert, update and delete is limited to rows whose loginShortNum equals
 * BusinessLoginActivity.shorNum. Each method locks the shared DBHelper, opens a database, runs its
 * operation, swallows any exception, and closes the database unless another thread holds its lock.
 * Reads build NoticeReceiver objects with a zero-padded 30-byte name buffer. findAllNotice also
 * sets ext1 to "0" in NoticeData2 rows of the groups it returns, optionally filtered through a
 * per-account SharedPreferences file.
 */
package com.zallania.android.mobile_emergency.app.service;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.db.DBHelper;
import com.zallania.android.mobile_emergency.app.entity.NoticeReceiver;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public class NoticeGroupListDataBase {
	private DBHelper mDbHelper = null;
	private Context mContext;

	/**
	 * Per-account preferences named "special_notice" plus Constants.account, fixed when the object
	 * is built. The field stays null if creating it fails, and findAllNotice then retries through
	 * Constants.mContext.
	 */
	SharedPreferences share;
	public NoticeGroupListDataBase(Context context) {
		mContext = context;
		mDbHelper = DBHelper.getInstance(context);
		try {
			share = context.getSharedPreferences("special_notice"+Constants.account, Context.MODE_PRIVATE);
		}catch (Exception e){

		}
	}
	
	/**
	 * Projection shared by findAllNotice and findOneNotice.
	 */
	private String[] columns = new String[] {
	    "loginShortNum",
	    "groupId",
	    "createrShortNum",
	    "groupName"
	  };
	
	/**
	 * 读取所有的数据，并将相关通知记录的ext1标记为"0"
	 * @return 返回所有的数据记录
	 */
	public ConcurrentHashMap<String,NoticeReceiver> findAllNotice(){
		ConcurrentHashMap<String,NoticeReceiver> notices = new ConcurrentHashMap<>();
		// Every method locks this same helper object, so instances that receive the same helper
		// run their database work one at a time.
		synchronized (mDbHelper) {
			SQLiteDatabase db = null;
			Cursor c = null;
			try {
				// If opening fails, db stays null and the query below throws and is caught. The
				// cursor then stays null, the loop throws inside its try, and an empty map is
				// returned.
				db = mDbHelper.getWritableDatabase();
			} catch (Exception e1) {
				
			}
			
			try {
				c = db.query("NoticeListData",
						columns,
						"loginShortNum = ?",
						new String[]{BusinessLoginActivity.shorNum+""},
						null,
						null,
						null);
			} catch (Exception e) {
				
			}

			try {
				while (c.moveToNext()) {
					NoticeReceiver notice = new NoticeReceiver();
					int id = c.getInt(c.getColumnIndex("groupId"));
					byte[] createShort = c.getBlob(c
							.getColumnIndex("createrShortNum"));
					String groupName = c.getString(c
							.getColumnIndex("groupName"));


					long loginNum = c.getLong(c.getColumnIndex("loginShortNum"));
					Log.i("NoticeGroupDb", "loginShortNum=" + loginNum +"LoginActivity.shorNum="+BusinessLoginActivity.shorNum);
					// Repeats the query's filter as a numeric comparison, so only rows for the
					// current short number are kept.
					if( loginNum == BusinessLoginActivity.shorNum) {
						notice.setId(id);
						notice.setName(groupName);
						notice.setCreater(createShort);
						byte[] length = ByteUtil.int2byte(30);
						// The name is copied into a fixed 30-byte buffer using the platform
						// default charset. A 9-byte name fills bytes 0 to 8 and leaves 21 zero
						// bytes, while a 40-byte name is cut to its first 30.
						byte[] bytes = new byte[30];
						System.arraycopy(groupName.getBytes(), 0, bytes, 0,
								Math.min(groupName.getBytes().length, bytes.length));
						notice.setNameBytes(bytes);
						notice.setLenBytes(length);
						// Keyed by groupId as a decimal string, so a later row with the same
						// groupId replaces the earlier one.
						notices.put(id + "", notice);
					}
				}
				// When isUpdateDB is set, only groups with no "id_<groupId>" entry in the
				// preferences get marked. Otherwise every returned group is marked.
				if(Constants.isUpdateDB) {
					Iterator iterator = notices.keySet().iterator();
					if (share == null && Constants.mContext != null)
						share = Constants.mContext.getSharedPreferences("special_notice"+Constants.account, Context.MODE_PRIVATE);
					while (iterator.hasNext()) {
						String key = (String) iterator.next();
						String id = "id_" + key;
						// A stored value of -1, like a missing key, counts as not special. If
						// share is still null, this throws, the remaining updates are skipped, and
						// the map built so far is still returned.
						int isSpecial = share.getInt(id, -1);
						Log.i("NoticeGroupDb", "isSpecial=" + isSpecial);
						if(isSpecial == -1){
							ContentValues values = new ContentValues();
							values.put("ext1",    "0");
							// Key "12" gives "groupId=12 and ext1 is null". Rows whose ext1
							// already holds a value are left unchanged, so repeated calls do not
							// change rows that were already marked.
							String whereArgs ="groupId="+key +" and ext1 is null";
							long result = db.update(
									"NoticeData2",
									values,
									whereArgs,
									null);
							Log.i("NoticeGroupDb", "update InternalNotice result="+result+"key="+key);
						}
					}
				}else {

					Iterator iterator = notices.keySet().iterator();
					while (iterator.hasNext()) {
						String key = (String) iterator.next();
						ContentValues values = new ContentValues();
						values.put("ext1", "0");
						String whereArgs = "groupId=" + key + " and ext1 is null";
						long result = db.update(
								"NoticeData2",
								values,
								whereArgs,
								null);
						Log.i("NoticeGroupDb", "update InternalNotice result=" + result + "key=" + key);
					}
				}
			} catch (Exception e) {

			}
			if (c != null) {
				c.close();
			}

			// The database is left open while another thread holds its lock, so that thread's work
			// is not cut off.
			if (db != null && !db.isDbLockedByOtherThreads()) {
				db.close();
			}
		}
		return notices;
	}
	
	/**
	 * 通过唯一编号id来读取数据记录
	 * @param id 要读取的数据记录的唯一编号id
	 * @return 编号id对应的数据记录，如果不存在，则返回null
	 */
	public NoticeReceiver findOneNotice(int id){
		NoticeReceiver notice = null;
		synchronized (mDbHelper) {
			SQLiteDatabase db = null;
			Cursor c = null;
			try {
				db = mDbHelper.getReadableDatabase();
			} catch (Exception e1) {

			}

			try {
				// Loads all of the user's groups and matches the id in Java rather than in the
				// where clause.
				c = db.query    (
						"NoticeListData",
						columns,
						"loginShortNum = ? ",
						new String[]{BusinessLoginActivity.shorNum+""},
						null,
						null,
						null);

			} catch (Exception e) {

			}

			try {
				while (c.moveToNext()) {
					int dbid = c.getInt(c.getColumnIndex("groupId"));
					// The first row with the matching groupId wins, and the loop stops there. The
					// method returns null if no row matches or the read fails.
					if(id == dbid) {
						notice = new NoticeReceiver();
						int id1 = c.getInt(c.getColumnIndex("groupId"));
						byte[] createShort = c.getBlob(c
								.getColumnIndex("createrShortNum"));
						String groupName = c.getString(c
								.getColumnIndex("groupName"));
						notice.setId(id1);
						notice.setName(groupName);
						notice.setCreater(createShort);

						byte[] length = ByteUtil.int2byte(30);
						byte[] bytes = new byte[30];
						System.arraycopy(groupName.getBytes(), 0, bytes, 0, Math.min(groupName.getBytes().length, bytes.length));
						notice.setNameBytes(bytes);
						notice.setLenBytes(length);

						break;
					}
				}
			} catch (Exception e) {

			}
			if (c != null) {
				c.close();
			}

			if (db != null && !db.isDbLockedByOtherThreads()) {
				db.close();
			}
		}
		return notice;
	}
	
	/**
	 * 插入一条记录
	 * @param notice 要插入的记录数据对象
	 * @return 插入的记录的编号id
	 */
	public long insertNotice000(NoticeReceiver notice){
		// Stays 0 if an exception occurs before the insert. Otherwise it holds the insert's
		// result, which is -1 when SQLite rejects the row.
		long rowId = 0;
		synchronized (mDbHelper) {
			SQLiteDatabase db = null;
			try {
				db = mDbHelper.getWritableDatabase();
			} catch (Exception e1) {
				
			}
			
			try {
				ContentValues values = new ContentValues();
				values.put("loginShortNum", BusinessLoginActivity.shorNum);
				values.put("groupId",    notice.getId());
				values.put("createrShortNum",    notice.getCreater());
				values.put("groupName",     notice.getName());
				rowId = db.insert(
						"NoticeListData",
						null,
						values);
			} catch (Exception e1) {
				
			}

			if (db != null && !db.isDbLockedByOtherThreads()) {
				db.close();
			}
		}
		return rowId;
	}
	
	/**
	 * 插入所有记录
	 * @param notices 要插入的记录数据对象
	 * @return 最后插入的记录的编号id
	 */
	public long insertNoticeAll(ConcurrentHashMap<String,NoticeReceiver> notices){
		long rowId = 0;
		synchronized (mDbHelper) {
			SQLiteDatabase db = null;
			try {
				db = mDbHelper.getWritableDatabase();
			} catch (Exception e1) {

			}

			try {
				// No transaction is used, so an exception partway through keeps the rows already
				// inserted. The returned id belongs to whichever entry the map iterated last, and
				// an empty map returns 0.
				Iterator iterator = notices.keySet().iterator();
				while (iterator.hasNext()) {
					String key = (String) iterator.next();
					NoticeReceiver notice = notices.get(key);

					ContentValues values = new ContentValues();
					values.put("loginShortNum", BusinessLoginActivity.shorNum);
					values.put("groupId", notice.getId());
					values.put("createrShortNum", notice.getCreater());
					values.put("groupName", notice.getName());

					rowId = db.insert(
							"NoticeListData",
							null,
							values);
				}
			} catch (Exception e1) {

			}

			if (db != null && !db.isDbLockedByOtherThreads()) {
				db.close();
			}
		}
		return rowId;
	}
	
	/**
	 * 删除一条记录
	 * @param id 要删除的记录的编号id
	 * @return 删除的记录的个数
	 */
	public long deleteOne(String id){
		long rowId = 0;
		synchronized (mDbHelper) {
			SQLiteDatabase db = null;
			try {
				db = mDbHelper.getWritableDatabase();
			} catch (Exception e1) {
				
			}
			
			try {
				rowId = db.delete(
						"NoticeListData",
						"groupId = ? AND loginShortNum = ?",
						new String[]{id + "",BusinessLoginActivity.shorNum+""} );

				// The close sits inside the try, so if the delete throws, this method does not
				// close the database.
				if (db != null && !db.isDbLockedByOtherThreads()) {
					db.close();
				}
			} catch (Exception e1) {
				
			}
		}
		return rowId;
	}
	
	/**
	 * 删除所有记录
	 * @return 返回删除的记录的个数
	 */
	public long deleteAll(){
		long rowId = 0;
		synchronized (mDbHelper) {
			SQLiteDatabase db = null;
			try {
				db = mDbHelper.getWritableDatabase();
			} catch (Exception e1) {
				
			}
			try {
				// Removes only the current user's groups. Rows for other short numbers stay.
				rowId = db.delete(
						"NoticeListData",
						"loginShortNum = ?",
						new String[]{BusinessLoginActivity.shorNum+""});
				Log.i("NoticeGroupDb","normalgrouplist deleteAll result="+rowId);
			} catch (Exception e1) {
				
			}

			if (db != null && !db.isDbLockedByOtherThreads()) {
				db.close();
			}
		}
		return rowId;
	}
	
	/**
	 * 修改一条群组记录
	 * @param notice 修改后的群组记录的值的对象
	 * @return 修改的记录的个数
	 */
	public long updateNotice(NoticeReceiver notice){
		long rowId = 0;
		synchronized (mDbHelper) {
			SQLiteDatabase db = null;
			try {
				db = mDbHelper.getWritableDatabase();
			} catch (Exception e1) {
				
			}
			
			try {
				ContentValues values = new ContentValues();
				values.put("loginShortNum", BusinessLoginActivity.shorNum);
				values.put("groupId",    notice.getId());
				values.put("createrShortNum",    notice.getCreater());
				values.put("groupName",     notice.getName());

				// Matches on the notice's id and the current user and returns how many rows
				// changed. It returns 0 when no row exists, and no row is inserted in that case.
				rowId = db.update(
						"NoticeListData",
						values,
						"groupId = ? AND loginShortNum = ?",
						new String[]{notice.getId() + "",BusinessLoginActivity.shorNum+""});
			} catch (Exception e1) {
				
			}

			if (db != null && !db.isDbLockedByOtherThreads()) {
				db.close();
			}
		}
		return rowId;
	}

}
