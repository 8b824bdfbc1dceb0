/*
 * Saves, rewrites, deletes and loads drafts in the tip_draft table. Each draft is keyed by
 * account, group id and tip type, and holds two byte blobs plus a 0/1 flag in ext1. Every method
 * locks on the DBHelper instance and closes the database it opened before returning. The write
 * methods catch any exception and return 0, but findAllDraft has no catch, so a failing query
 * reaches its caller.
 */
package com.zallania.android.mobile_emergency.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zallania.jalsatec.entity.TipDraft;

import java.util.HashMap;
import java.util.Map;

public class MySendTipDraftDao {
	
	private DBHelper mDbHelper = null;
	
	public MySendTipDraftDao(Context context) {
		mDbHelper = DBHelper.getInstance(context);
	}
	
	/**
	 * Returns the new row id from SQLiteDatabase.insert, which is -1 when the insert fails, or 0
	 * when an exception is caught. It does not look for an existing row with the same keys; update
	 * is the call that changes one.
	 */
	public long insertData(String account, byte data[], byte user[], String tipType, String groupId, boolean isUser) {
		long result = 0;
		synchronized (mDbHelper) {
			SQLiteDatabase db = null;
			try {
				db = mDbHelper.getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put("account", account);
				values.put("tipType", tipType);
				values.put("draftData", data);
				values.put("selectionData", user);
				values.put("groupId", groupId);
				if(isUser){
					values.put("ext1", 1);
				}else{
					values.put("ext1", 0);
				}
				result = db.insert("tip_draft", null, values);
				Log.i("dblog", "insertData result=" + result);
			} catch (Exception e) {
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
		Log.i("dblog", "insertTipDraft result=" + result);
		return result;
	}
	
	/**
	 * Rewrites the row for this account, groupId and tipType. groupId is not in the
	 * values, so it stays the same. The result is the number of rows changed, which is 0 when none
	 * match or on an exception.
	 */
	public long update(String account, byte data[], byte user[], String tipType, String groupId, boolean isUser) {
		long result = 0;
		synchronized(mDbHelper) {
			SQLiteDatabase db = null;
			try {
				db = mDbHelper.getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put("account", account);
				values.put("tipType", tipType);
				values.put("draftData", data);
				values.put("selectionData", user);
				if(isUser){
					values.put("ext1", 1);
				}else{
					values.put("ext1", 0);
				}
				result = db.update("tip_draft", values, "account = ? AND groupId=? AND tipType=?", new String[]{account,groupId,tipType});
			} catch (Exception e) {
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
		Log.i("dblog", "updateTipDraft result=" + result);
		return result;
	}
	
	/**
	 * Removes only the draft of one tip type in the group and returns the number of rows deleted,
	 * which is 0 when none match or on an exception.
	 */
	public long deleteTipDraft(String account, String tipType, String groupId) {
		long res = 0;
		synchronized(mDbHelper) {
			SQLiteDatabase db = null;
			try {
				db = mDbHelper.getWritableDatabase();
				res = db.delete("tip_draft", "account=? AND tipType=? AND groupId=?", new String[] { account, tipType, groupId });
			} catch (Exception e) {
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
		Log.i("dblog", "deleteTipDraft result=" + res);
		return res;
	}
	
	/**
	 * Removes every tip type's draft for one group; the one-argument overload below removes the
	 * drafts of all groups of the account.
	 */
	public long deleteAllTipDraft(String account, String groupId) {
		long res = 0;
		synchronized(mDbHelper) {
			SQLiteDatabase db = null;
			try {
				db = mDbHelper.getWritableDatabase();
				res = db.delete("tip_draft", "account=? AND groupId=?", new String[] { account, groupId });
			} catch (Exception e) {
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
		Log.i("dblog", "deleteAllTipDraft result=" + res);
		return res;
	}
	
	public long deleteAllTipDraft(String account) {
		long res = 0;
		synchronized(mDbHelper) {
			SQLiteDatabase db = null;
			try {
				db = mDbHelper.getWritableDatabase();
				res = db.delete("tip_draft", "account=?", new String[] { account });
			} catch (Exception e) {
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
		Log.i("dblog", "deleteAllTipDraft2 result=" + res);
		return res;
	}
	
	/**
	 * Builds a map from tip type to draft for one group. Rows with a null tipType or null
	 * draftData are left out, and when two rows share a tipType the row read later replaces the
	 * earlier one. An empty map means no usable drafts.
	 */
	public Map<String, TipDraft> findAllDraft(String account, String groupId) {
		Map<String, TipDraft> maps = new HashMap<String, TipDraft>();
		synchronized(mDbHelper) {
			SQLiteDatabase db = mDbHelper.getReadableDatabase();
			Cursor cursor = db.rawQuery("select * from tip_draft where account=? AND groupId=?",
					new String[] {account,groupId});
			while (cursor.moveToNext()) {
				byte[] data = cursor.getBlob(cursor.getColumnIndex("draftData"));
				byte[] user = cursor.getBlob(cursor.getColumnIndex("selectionData"));
				String tipType = cursor.getString(cursor.getColumnIndex("tipType"));
				int isUser = cursor.getInt(cursor.getColumnIndex("ext1"));
				TipDraft tipDraft = new TipDraft();
				// Only an ext1 value of 1 sets anonymous; any other stored value gives false.
				if (isUser == 1) {
					tipDraft.setAnonymous(true);
				}else {
					tipDraft.setAnonymous(false);
				}
				if(tipType != null && data != null){
					tipDraft.setData(data);
					tipDraft.setSelectionData(user);
					maps.put(tipType, tipDraft);
				}
			}
			cursor.close();
			db.close();
		}
		return maps;
	}
	
}
