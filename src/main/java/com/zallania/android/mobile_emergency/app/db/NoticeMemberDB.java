/*
 * Keeps the member list of each group per account in groupMemberTable, with a version string
 * stored on every member row. insertMembers drains a caller's list into the table in batches. The
 * getters read the table back as UserEntity objects sorted by lowercase name, or as counts and
 * versions, and deleteGroupMenberByGroup clears a group. Each method holds the helper's lock while
 * it touches the database.
 */
package com.zallania.android.mobile_emergency.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zallania.jalsatec.entity.UserEntity;

import java.util.ArrayList;
import java.util.List;

public class NoticeMemberDB  {
	private DBHelper helper;
	
	public NoticeMemberDB(Context context) {
		this.helper = DBHelper.getInstance(context);
	}



	 /**
	  * Consumes userList: each member is removed from the caller's list once inserted, so the list
	  * is empty on return. Up to 1000 members go in per transaction; if more remain, the lock is
	  * released, the thread sleeps 50 ms and the method calls itself with the rest. Example: 2500
	  * members give transactions of 1000, 1000 and 500 with two pauses. Insert results are only
	  * logged, so a rejected row (-1) still counts toward the batch.
	  */
	 public void insertMembers( List<UserEntity> userList, String account, String groupId,String version) {
	        synchronized (helper) {
	            int count=0;
	            SQLiteDatabase db = helper.getWritableDatabase();// 获取到数据库对象
	            db.beginTransaction();// 打开事务
	            while(userList.size()>0) {
	            	UserEntity user = userList.get(0);
	                ContentValues cv = new ContentValues();
	                cv.put("account", account);
	                cv.put("groupId", groupId);
	                cv.put("userId", user.getUserId());
	                cv.put("name", user.getUserName());
	                cv.put("memberRole", Integer.valueOf(user.getRoleType()));
	                cv.put("verion", version);
	                long i = db.insert("groupMemberTable", null, cv);
	                count++;
	                userList.remove(0);
	                // The 1000th insert breaks before its log line, so a full batch logs 999
	                // entries.
	                if(count==1000){
	                	break;
	                }
	                Log.i("dbtrace", "insertMembers result="+i+"groupId="+groupId);
	                
	            }
	            

	            db.setTransactionSuccessful();// 设置事务的标记为True
	            db.endTransaction();// 关闭事务
	            db.close(); // 关闭数据库对象
	            Log.i("dbtrace", "insertStaff finished");
	        }
	        // Checked outside the synchronized block, so other threads can use the database during
	        // the pause and the recursive call takes the lock afresh.
	        if(userList.size()>0){
	        	try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
	        	insertMembers(userList,account,groupId,version);
	        }
	         
	    }
	/**
	 * Returns every member row of the group, ordered by name without regard to case, or an empty
	 * list if there are none.
	 */
	public List<UserEntity> getAllMembers(String account, String groupId) {// 获取分组内所有成员
		List<UserEntity> memberList = new ArrayList<>();
		synchronized (helper) {
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor cursor = db.rawQuery(
					"select * from groupMemberTable where account=? and groupId=?  order by lower(name) ASC",
					new String[]{account, groupId});
			while (cursor.moveToNext()) {
				String name = cursor.getString(cursor.getColumnIndex("name"));
				long userId=cursor.getLong(cursor.getColumnIndex("userId"));
				int memberRole = cursor.getInt(cursor.getColumnIndex("memberRole"));
				UserEntity userEntity = new UserEntity();
				userEntity.setUserName(name);
				userEntity.setUserId(userId);
				userEntity.setRoleType((byte) memberRole);
				memberList.add(userEntity);
			}
			cursor.close();
			return memberList;
		}

	}

	/**
	 * page is bound to OFFSET and so counts rows to skip, not pages: "1000" returns the 1001st to
	 * 2000th members in name order.
	 */
	public  List<UserEntity> getSomeMembers(String account, String groupId,String page) {// 获取分组内一千条成员
		List<UserEntity> memberList = new ArrayList<>();
		String sql="select * from groupMemberTable where account=? and groupId=?  order by lower(name) ASC limit 1000 offset ?";
		synchronized (helper) {
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor cursor = db.rawQuery(sql,
					new String[]{account, groupId, page});
			while (cursor.moveToNext()) {
				String name = cursor.getString(cursor.getColumnIndex("name"));
				long userId=cursor.getLong(cursor.getColumnIndex("userId"));
				int memberRole = cursor.getInt(cursor.getColumnIndex("memberRole"));
				UserEntity userEntity = new UserEntity();
				userEntity.setUserName(name);
				userEntity.setUserId(userId);
				userEntity.setRoleType((byte) memberRole);
				memberList.add(userEntity);
			}
			cursor.close();
			return memberList;
		}

	}
	/**
	 * Always returns an entity: when no row matches, its fields keep their defaults, and if
	 * several rows match, the last one read wins.
	 */
	public UserEntity getMemberById(String account, String groupId, String userId) {
		UserEntity userEntity = new UserEntity();
		synchronized (helper) {
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor cursor = db.rawQuery(
					"select * from groupMemberTable where account=? and groupId=? and userId=? ",
					new String[]{account, groupId, userId});
			while (cursor.moveToNext()) {
				String name = cursor.getString(cursor.getColumnIndex("name"));
				long selectUserId=cursor.getLong(cursor.getColumnIndex("userId"));
				int memberRole = cursor.getInt(cursor.getColumnIndex("memberRole"));
				userEntity.setUserName(name);
				userEntity.setUserId(selectUserId);
				userEntity.setRoleType((byte) memberRole);
			}
			cursor.close();
			return userEntity;
		}

	}

	/**
	 * Reads the verion column of whichever member row comes first; every row written by one
	 * insertMembers call carries the same value. Returns an empty string when the group has no
	 * members.
	 */
	public String getVersion(String account, String groupId) {//获取该分组内的成员的版本号
		String version="";
		synchronized (helper) {
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor cursor = db.rawQuery(
					"select * from groupMemberTable where account=? and groupId=? ",
					new String[]{account, groupId});
			if (cursor.moveToNext()) {
				 version = cursor.getString(cursor.getColumnIndex("verion"));
			}
			cursor.close();
			return version;
		}
	}

	/**
	 * count(name) skips rows whose name is NULL, so members stored without a name are not counted.
	 * The aggregate yields a single row, 0 for an empty group.
	 */
	public int getCount(String account, String groupId){
			int count=0;
			synchronized (helper) {
				SQLiteDatabase db = helper.getReadableDatabase();
				Cursor cursor = db.rawQuery("SELECT count(name) AS number FROM groupMemberTable where account=? and groupId=?",
						new String[]{account,groupId});
				while(cursor.moveToNext()) {
					count = cursor.getInt(cursor.getColumnIndex("number"));
				}
				cursor.close();
				return count;
			}
	}
	/**
	 * Deletes every member of the group for this account and discards the row count.
	 */
	public void deleteGroupMenberByGroup(String account,String groupId){
			synchronized (helper) {
				SQLiteDatabase db = helper.getWritableDatabase();
				db.delete("groupMemberTable", "account = ? and groupId=?",
						new String[]{account,groupId});
				db.close();
			}
	}


}
