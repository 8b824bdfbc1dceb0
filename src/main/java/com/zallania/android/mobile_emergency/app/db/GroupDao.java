/*
 * Keeps GroupEntity rows in the mygroup table, keyed by account and groupid, reads them back into
 * a map, and sorts lists of those entities in memory. Each database method locks on the DBHelper
 * instance, opens a database, does its work and closes it before releasing the lock, so these
 * calls run one at a time. The insert and update methods run in a transaction: a failing statement
 * rolls back and its exception reaches the caller. getAllMyGroups fills a caller-supplied map and
 * the static role map in NoticeGroupsActivity.
 */
package com.zallania.android.mobile_emergency.app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.utils.Constants;

import java.util.List;
import java.util.Map;

public class GroupDao {

	private DBHelper helper;
	public GroupDao(Context context) {
		helper=DBHelper.getInstance(context);
	}
	
	/**
	 * Changes only a row matching groupid and Constants.account; when none matches, nothing is
	 * written and no row is added.
	 */
	public void updateGroup(GroupEntity ge) {
		synchronized (helper) {
			SQLiteDatabase db = helper.getWritableDatabase();
			db.beginTransaction();
			try {
				db.execSQL("update mygroup set groupname=?,groupcreatetype=?,createshortnum=?,groupparenttype=?,grouptype=?,groupupdatetime=?,groupmyrole=?"
					+" where groupid = ? and account = ?",
					new Object[] {ge.getNoticeGroupName(),ge.getGroupCreateType(),ge.getCreateShortNum(),ge.getGroupParentType(),
		    				ge.getGroupType(),ge.getGroupUpdateTime(),ge.getGroupRoleType(),
							ge.getGroupId(),Constants.account });
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			db.close();
		}
	}
	/**
	 * Adds one row from ge under Constants.account and leaves that account's other rows in place.
	 */
	public void insertGroup(GroupEntity ge) {
		synchronized(helper){
			SQLiteDatabase db = helper.getWritableDatabase();
			db.beginTransaction();
			try {
				db.execSQL(
						"INSERT INTO mygroup(id ,groupid,groupname ,groupcreatetype ,createshortnum ,groupparenttype ,grouptype ,account ,groupupdatetime,groupmyrole) VALUES(null, ?, ?, ?,?,?,?,?,?,?)",
						new Object[]{ge.getGroupId(),ge.getNoticeGroupName(),ge.getGroupCreateType(),ge.getCreateShortNum(),ge.getGroupParentType(),
			    				ge.getGroupType(),Constants.account,ge.getGroupUpdateTime(),ge.getGroupRoleType()});
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			db.close();
		}
	}

	/**
	 * Replaces all rows of Constants.account with the list in one transaction, so if any insert
	 * fails the delete rolls back too. An empty list leaves the account with no rows.
	 */
	public void insertGroupList(List<GroupEntity> gl) {
		synchronized(helper){
			SQLiteDatabase db = helper.getWritableDatabase();
			db.beginTransaction();
			try {
				db.execSQL("delete from mygroup where account = ?", new Object[]{Constants.account});
				for (GroupEntity ge : gl) {
					db.execSQL(
							"INSERT INTO mygroup(id ,groupid,groupname ,groupcreatetype ,createshortnum ,groupparenttype ,grouptype ,account ,groupupdatetime,groupmyrole) VALUES(null, ?, ?, ?,?,?,?,?,?,?)",
							new Object[]{ge.getGroupId(),ge.getNoticeGroupName(),ge.getGroupCreateType(),ge.getCreateShortNum(),ge.getGroupParentType(),
					    				ge.getGroupType(),Constants.account,ge.getGroupUpdateTime(),ge.getGroupRoleType()});
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			db.close();
		}
	}

	/**
	 * Works like insertGroupList with a one-element list: on success, ge is the only row left for
	 * Constants.account.
	 */
	public void insertGroupEntity(GroupEntity ge) {
		synchronized(helper) {
			SQLiteDatabase db = helper.getWritableDatabase();
			db.beginTransaction();
			try {
				db.execSQL("delete from mygroup where account = ?", new Object[]{Constants.account});
				db.execSQL(
						"INSERT INTO mygroup(id ,groupid,groupname ,groupcreatetype ,createshortnum ,groupparenttype ,grouptype ,account ,groupupdatetime,groupmyrole) VALUES(null, ?, ?, ?,?,?,?,?,?,?)",
						new Object[]{ge.getGroupId(), ge.getNoticeGroupName(), ge.getGroupCreateType(), ge.getCreateShortNum(), ge.getGroupParentType(),
								ge.getGroupType(), Constants.account, ge.getGroupUpdateTime(), ge.getGroupRoleType()});
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			db.close();
		}
	}
	
	// Shell sort by group name, case-insensitive, ascending
	public void shellSortByName(List<GroupEntity> a, int lenth) {
				 try {
					int i, j, gap;
					GroupEntity temp;
				    for (gap = lenth / 2; gap > 0; gap /= 2)
				    {
				        for (i = 0; i < gap; i++)
				        {
				            for (j = i + gap; j < lenth; j += gap)
				            {
				                String jName=a.get(j).getNoticeGroupName().toLowerCase();
				                String itemName=a.get(j - gap).getNoticeGroupName().toLowerCase();
				                if (jName.compareTo(itemName) < 0)
				                {
				                    temp = a.get(j);
				                    // Shifts larger names one gap to the right until temp's slot
				                    // is found. Example: gap 1, names b, c, a, j = 2: c moves to
				                    // index 2, b to 1, k reaches -1 and a lands at 0.
				                    int k = j - gap;
				                    while (k >= 0 && a.get(k).getNoticeGroupName().toLowerCase().compareTo(temp.getNoticeGroupName().toLowerCase())>0) {
				                    	a.set((k + gap),a.get(k));
				                        k -= gap;
				                    }
				                    a.set((k + gap),temp);
				                    }
				            }
				        }
				    }
				} catch (Exception e) {
				}
				        }
	// Shell sort by last message time, newest first
	public void shellSortByMsgTime(List<GroupEntity> a, int lenth) {
				 try {
					int i, j, gap;
					GroupEntity temp;
				    for (gap = lenth / 2; gap > 0; gap /= 2)
				    {
				        for (i = 0; i < gap; i++)
				        {
				            for (j = i + gap; j < lenth; j += gap)
				            {
				            	long jTime=a.get(j).getLastMessageTime();
				                long itemTime=a.get(j - gap).getLastMessageTime();
				                // The reversed comparisons put larger getLastMessageTime values
				                // first, and the strict tests mean equal times never pass each
				                // other within one pass.
				                if (jTime >itemTime)
				                {
				                    temp = a.get(j);
				                    int k = j - gap;
				                    while (k >= 0 && a.get(k).getLastMessageTime()<temp.getLastMessageTime()) {
				                    	a.set((k + gap),a.get(k));
				                        k -= gap;
				                    }
				                    a.set((k + gap),temp);
				                    }
				            }
				        }
				    }
				} catch (Exception e) {
				}
				        }
	/**
	 * Uses the account passed in rather than Constants.account, and runs without a transaction.
	 */
	public void deleteByAccount(String account) {
		synchronized(helper){
			SQLiteDatabase db = helper.getWritableDatabase();
			db.delete("mygroup", "account = ? ", new String[] { account });
			db.close();
		}
	}

	public void deleteByGroupId(String account, String groupId) {
		synchronized(helper){
			SQLiteDatabase db = helper.getWritableDatabase();
			db.delete("mygroup", "account = ? and groupid = ? ", new String[] { account, groupId });
			db.close();
		}
	}
	String[] columns={"id","groupid","groupname","groupcreatetype","createshortnum","groupparenttype","grouptype","account","groupupdatetime","groupmyrole"};
	public void getAllMyGroups(Map<String,GroupEntity> allMyGroupData) {
		synchronized(helper){
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor cursor = db.query("mygroup", columns,
					"account = ?", new String[]{Constants.account},null,null,null);
			// Cleared after the query, so the map ends with only this account's rows; rows sharing
			// a groupid collapse to the last one read.
			allMyGroupData.clear();
			while(cursor.moveToNext()){
				long groupId = cursor.getLong(cursor.getColumnIndex("groupid"));
				// Prepending an empty string turns a null name into the text "null", so the entity
				// never gets a null name from this read.
				String groupName = "" + cursor.getString(cursor.getColumnIndex("groupname"));
				byte groupCreatetype = (byte)cursor.getInt(cursor.getColumnIndex("groupcreatetype"));
				long createShortNum = cursor.getLong(cursor.getColumnIndex("createshortnum"));
				int groupParentType = cursor.getInt(cursor.getColumnIndex("groupparenttype"));
				int groupType = cursor.getInt(cursor.getColumnIndex("grouptype"));
				int groupupdatetime = cursor.getInt(cursor.getColumnIndex("groupupdatetime"));
				int groupmyrole = cursor.getInt(cursor.getColumnIndex("groupmyrole"));
				GroupEntity ge=new GroupEntity();
	    		ge.setGroupId(groupId);
	    		ge.setCreateShortNum(createShortNum);
	    		// Role, parent type and type are narrowed to byte, which keeps only their low 8
	    		// bits.
	    		ge.setGroupRoleType((byte)groupmyrole);
	    		
	    		ge.setGroupParentType((byte)groupParentType);
	    		ge.setGroupType((byte) groupType);
	    		ge.setGroupUpdateTime(groupupdatetime);
	    		ge.setGroupCreateType(groupCreatetype);
	    		ge.setNoticeGroupName(groupName);
				Log.i("grouplog99",ge.toString() );
	    		// Also records each role in the static groupRoleTypes map under the same text key;
	    		// entries for groups no longer stored are not removed here.
	    		NoticeGroupsActivity.groupRoleTypes.put(""+groupId, (byte)groupmyrole);
				allMyGroupData.put(""+groupId, ge);
			}
			cursor.close();
			db.close();
		}
	}
	
}
