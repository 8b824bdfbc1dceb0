/*
 * Reads and writes rows of the safety_subscribed_channels table, always scoped by the account
 * value held in Constants.account at the moment of the call. Every method locks on the shared
 * helper, opens the database, runs its insert, query, update or delete, and closes the database
 * before leaving the lock, so calls from different threads run one after another. The insert and
 * update methods map SafetyChannelsEntity fields to columns, and getChannels maps the same columns
 * back. Exceptions in the insert, delete and update statements are caught and logged or dropped,
 * so callers get a default result instead.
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

public class SafetySubscribedChannelDao {
	/**
	 * Obtained from DBHelper.getInstance; it opens every database handle here and is also the
	 * monitor each method synchronizes on.
	 */
	private DBHelper helper;

	public SafetySubscribedChannelDao(Context context) {	
		helper = DBHelper.getInstance(context);
	}

	/**
	 * Returns the id from SQLiteDatabase.insert, which is -1 when SQLite rejects the row, or 0
	 * when an exception was caught before insert returned.
	 */
	public long insertSafetyCenterChannel(SafetyChannelsEntity safetyChannelsEntity) {
		long rowId = 0;
		SQLiteDatabase db = null;
		try {
			synchronized (helper) {
				try {
					db = helper.getWritableDatabase();
					ContentValues cv = new ContentValues();

					cv.put("account", Constants.account);
					cv.put("channel_id", safetyChannelsEntity.getChannelId());
					cv.put("channel_name", safetyChannelsEntity.getChannelName());
					cv.put("channel_logo_url", safetyChannelsEntity.getLogoUrl());
					cv.put("update_time", safetyChannelsEntity.getUpdateTime());
					cv.put("unread_count", safetyChannelsEntity.getUnread_count());
					cv.put("channel_type", safetyChannelsEntity.getChannelType());
					rowId = db.insert("safety_subscribed_channels", null, cv);
				} catch (Exception e) {
					MyLog.write("devtrace", "insertMessage2 error1=" + e.toString());
				} finally {
					if (db != null) {
						db.close();
					}
				}
			}
			return rowId;
		} catch (Exception e) {
			MyLog.write("devtrace", "insertMessage2 error2=" + e.toString());
		}
		return rowId;
	}

	/**
	 * Returns true as soon as a first matching row is found for the current account and channel
	 * id; the loop never reads past that row.
	 */
	public boolean checkSafetyChannelExits(SafetyChannelsEntity safetyChannelsEntity) {
		boolean exits = false;
		synchronized (helper) {
			SQLiteDatabase sqliteDatabase = helper.getWritableDatabase();
			Cursor cursor = sqliteDatabase.query(
					"safety_subscribed_channels",
					null,
					"account=? AND channel_id=?",
					new String[] { Constants.account, safetyChannelsEntity.getChannelId() + "" },
					null, null, null);
			while (cursor.moveToNext()) {
				exits = true;
				break;
			}
			cursor.close();
			sqliteDatabase.close();
		}
		return exits;
	}

	/**
	 * Inserts each entity as its own statement with no transaction and returns only the last
	 * insert's result, so for three entities whose last insert is rejected the result is -1
	 * although two rows were written. An empty list returns 0, and an exception stops the loop
	 * with earlier rows kept.
	 */
	public long insertSafetyCenterChannel(List<SafetyChannelsEntity> chats2) {
		long rowId = 0;
		SQLiteDatabase db = null;
		try {
			synchronized (helper) {
				try {
					db = helper.getWritableDatabase();

					for (int i = 0; i < chats2.size(); i++) {
						SafetyChannelsEntity safetyChannelsEntity = chats2.get(i);

						ContentValues cv = new ContentValues();

						cv.put("account", Constants.account);
						cv.put("channel_id", safetyChannelsEntity.getChannelId());
						cv.put("channel_name", safetyChannelsEntity.getChannelName());
						cv.put("channel_logo_url", safetyChannelsEntity.getLogoUrl());
						cv.put("update_time", safetyChannelsEntity.getUpdateTime());
						cv.put("unread_count", safetyChannelsEntity.getUnread_count());
						cv.put("channel_type", safetyChannelsEntity.getChannelType());
						rowId = db.insert("safety_subscribed_channels", null, cv);
					}

				} catch (Exception e) {
					MyLog.write("devtrace", "insertMessage2 error1=" + e.toString());
				} finally {
					if (db != null) {
						db.close();
					}
				}
			}
			return rowId;
		} catch (Exception e) {
			MyLog.write("devtrace", "insertMessage2 error2=" + e.toString());
		}
		return rowId;
	}

	/**
	 * Returns the number of rows deleted for this channel and account. The result is 0 when none
	 * match or when any exception was swallowed; the "" + channelId concatenation turns a null id
	 * into the text null.
	 */
	public int deleteChannelById(String channelId) {
		int result = 0;
		synchronized (helper) {
			try {
				SQLiteDatabase db = helper.getWritableDatabase();
				result = db.delete("safety_subscribed_channels",
						"channel_id = ? AND account=?",
						new String[] { "" + channelId, Constants.account });
				try {
					db.close();
				} catch (Exception e) {
				}
			} catch (Exception e) {
			}
		}
		return result;
	}

	/**
	 * Returns one entity per row of the current account in cursor order, or an empty list when
	 * there are none.
	 */
	public List<SafetyChannelsEntity> getChannels() {
		List<SafetyChannelsEntity> mSubscribedChannels = new ArrayList<>();
		synchronized (helper) {
			SQLiteDatabase sqliteDatabase = helper.getWritableDatabase();

			Cursor cursor = sqliteDatabase.rawQuery(
					"select * from safety_subscribed_channels where account = ?",
					new String[] { Constants.account });
			while (cursor.moveToNext()) {
				SafetyChannelsEntity safetyChannelsEntity = new SafetyChannelsEntity();
				cursor.getString(cursor.getColumnIndex("account"));
				String channel_id = cursor.getString(cursor.getColumnIndex("channel_id"));
				String channel_name = cursor.getString(cursor.getColumnIndex("channel_name"));
				String channel_logo_url = cursor.getString(cursor.getColumnIndex("channel_logo_url"));
				String unread_count = cursor.getString(cursor.getColumnIndex("unread_count"));
				String update_time = cursor.getString(cursor.getColumnIndex("update_time"));
				String channel_type = cursor.getString(cursor.getColumnIndex("channel_type"));
				String last_news_time = cursor.getString(cursor.getColumnIndex("last_news_time"));

				safetyChannelsEntity.setLastNewsTime(last_news_time);
				safetyChannelsEntity.setChannelId(channel_id);
				safetyChannelsEntity.setChannelName(channel_name);
				safetyChannelsEntity.setLogoUrl(channel_logo_url);

				// When unread_count is text that does not parse, such as "", the setter is skipped
				// and the entity keeps its default count.
				try {	//unread_count has "" value
					int mUnreadNum = Integer.parseInt(unread_count);
					safetyChannelsEntity.setUnread_count(mUnreadNum);
				} catch (Exception e) {
				}

				safetyChannelsEntity.setUpdateTime(update_time);
				safetyChannelsEntity.setChannelType(channel_type);
				mSubscribedChannels.add(safetyChannelsEntity);
			}
			cursor.close();
			sqliteDatabase.close();
			android.util.Log.i("MessageDao", "queryAll end");
			return mSubscribedChannels;
		}
	}

	/**
	 * Overwrites the stored columns of the row matching account and channel id; account is not in
	 * the values, so it never changes.
	 */
	public void updateChannel(SafetyChannelsEntity safetyChannelsEntity) {
		synchronized (helper) {
			SQLiteDatabase db = helper.getWritableDatabase();
			db.beginTransaction();
			try {
				ContentValues cv = new ContentValues();
				cv.put("channel_id", safetyChannelsEntity.getChannelId());
				cv.put("channel_name", safetyChannelsEntity.getChannelName());
				cv.put("channel_logo_url", safetyChannelsEntity.getLogoUrl());
				cv.put("update_time", safetyChannelsEntity.getUpdateTime());
				cv.put("unread_count", safetyChannelsEntity.getUnread_count());
				cv.put("channel_type", safetyChannelsEntity.getChannelType());
				long result = db.update("safety_subscribed_channels", cv,
						"account = ? and channel_id = ?",
						new String[] { Constants.account, safetyChannelsEntity.getChannelId() });
				Log.i("devtrace", "updateSchoolFileVersion result=" + result);
			} catch (Exception e) {
			}
			// This runs after the catch, so the transaction is marked successful and committed
			// whether or not update threw.
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
		}
	}

	/**
	 * Writes only last_news_time, a column the insert methods never set and getChannels reads
	 * back.
	 */
	public void updateChannelLastTime(String channel_id, String last_news_time) {
		synchronized (helper) {
			SQLiteDatabase db = helper.getWritableDatabase();
			db.beginTransaction();
			try {
				ContentValues cv = new ContentValues();
				cv.put("last_news_time", last_news_time);
				long result = db.update("safety_subscribed_channels", cv,
						"account = ? and channel_id = ?",
						new String[] { Constants.account, channel_id });
				Log.i("devtrace", "updateSchoolFileVersion result=" + result);
			} catch (Exception e) {
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
		}
	}
}
