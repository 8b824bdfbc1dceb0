/*
 * Persists notices in the SQLite table NoticeData2 and reads them back per group for the current
 * login, turning each row into an InternalNotice and back. All queries, and all deletes except
 * deleteOne, match rows whose loginShortNum equals either BusinessLoginActivity.shorNum or
 * Constants.account, while inserts and updates write Constants.account. The ext1 column holds "1"
 * or "0" so that special and ordinary notices of the same group are kept apart. Each method takes
 * the database from the shared DBHelper while holding that helper's monitor and closes it
 * afterwards. Notices sent by the logged-in user get their time replaced by the group's largest
 * stored time plus one, the original time kept in mysenderTime, which intGroupLastTime later
 * prefers when reporting a group's latest time.
 */
package com.zallania.android.mobile_emergency.app.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.db.DBHelper;
import com.zallania.android.mobile_emergency.app.entity.InternalNotice;
import com.zallania.android.mobile_emergency.app.entity.NoticeReceiver;
import com.zallania.android.mobile_emergency.app.handler.NoticeThread;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.log.MyLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NoticeDataBase {
	/**
	 * Helper from DBHelper.getInstance; it is also the monitor every method locks around database
	 * access, so instances built on the same helper do not use the database at the same time.
	 */
	private DBHelper mDbHelper = null;
	private Context mContext;
	/**
	 * Names of the NoticeData2 columns; the inserts below fill every one of them except ext2 and
	 * ext3.
	 */
	private String[] columns = {"loginShortNum","groupId", "sNumSender", "mmId", "mmType",
	            "caption", "url", "token", "time", "fileName", "downState","isReSend","senderName","mysenderTime","revNums","revStr","ext1","ext2","ext3"};
	
	
	/**
	 * Only keeps the context and fetches the helper; no database is opened until a method runs.
	 */
	public NoticeDataBase(Context context) {
		mContext=context;
	  mDbHelper = DBHelper.getInstance(context);
	}
	
	/**
	 * Removes every row owned by the current login under either identifier and returns the number
	 * of rows deleted, or 0 when the delete throws.
	 */
	public long deleteAll() {
		 SQLiteDatabase db = null;
		    synchronized (mDbHelper) {
		      long  id = 0;
		      try {
		        db = mDbHelper.getWritableDatabase();
		        id = db.delete("NoticeData2", "loginShortNum = ? or loginShortNum = ? ", new String[]{""+BusinessLoginActivity.shorNum,Constants.account});
		      } catch (Exception e) {
		      } finally {
		        // The handle is closed only when no other thread holds the database lock, so a
		        // connection in use elsewhere is not shut underneath it; otherwise it is left
		        // open.
		        if (db != null && !db.isDbLockedByOtherThreads()) {
		          db.close();
		          db = null;
		        }
		      }
		      return id;
		    }
	}
	
	/**
	 * Deletes rows by url alone, across all logins and both ext1 values, and returns the count
	 * deleted, or 0 on failure.
	 */
	public long deleteOne(InternalNotice notice,boolean isSpecial) {
		 SQLiteDatabase db = null;
		    synchronized (mDbHelper) {
		      long  id = 0;
		      try {
		        db = mDbHelper.getWritableDatabase();
		        id = db.delete("NoticeData2", "url = ? ", new String[]{notice.getUrl()});
		      } catch (Exception e) {
		      } finally {
		        if (db != null && !db.isDbLockedByOtherThreads()) {
		          db.close();
		          db = null;
		        }
		      }
		      return id;
		    }
	}

	/**
	 * Returns the largest mmId among the login's rows: sorting by mmId descending with limit 1
	 * leaves at most one row, so the loop runs at most once. With no rows, or when the query
	 * fails, 0 is returned.
	 */
	public double getMaxmmId(){
		 SQLiteDatabase db = null;
		    Cursor cursor = null;
		    double maxmmId = 0;
		    try {
		    	synchronized (mDbHelper) {
		    		db = mDbHelper.getReadableDatabase();
		    		cursor = db.rawQuery("select * from NoticeData2 where  loginShortNum = ? or loginShortNum = ?  order by mmId desc limit 1 offset 0", new String[]{""+BusinessLoginActivity.shorNum,Constants.account});
		          try {
		          	while (cursor.moveToNext()) {
		          		maxmmId = cursor.getDouble(cursor.getColumnIndex("mmId"));  
		          	}
		          } catch (Exception e) {
		        	  
		          }
		      	
				cursor.close();
				db.close();
		    	}
			}
		    catch (Exception e) {
		    	
			}

		    Log.i("lujingang", "getMaxmmId mmid="+maxmmId);
		    return maxmmId;
	}

	
	
	/**
	 * Inserts a batch of notices inside one transaction, with the same field mapping and self-sent
	 * retiming as insertNotice. Each notice has its own try, so a failing element is logged or
	 * skipped and the rest still go in. Nothing is returned, so callers cannot tell which elements
	 * were stored.
	 */
	public void insertListNotice(List<InternalNotice> internalNoticelist) {
		synchronized (mDbHelper) {
			SQLiteDatabase db = mDbHelper.getWritableDatabase();
			db.beginTransaction();
			try {
			for(int i=0;i<internalNoticelist.size();i++){
				InternalNotice internalNotice=internalNoticelist.get(i);
				try {
					// The special flag is read from each notice rather than passed in; it decides
					// both the ext1 value and the partition that getMaxTime searches.
					boolean isSpecial=internalNotice.isSpecial();
					  if (internalNotice != null && internalNotice.isSaftyNotice()) {
						    	//不显示微避难消息
						    	MyLog.write("lujingang", "insertNotice return"+(internalNotice != null));
					          
					    }
					    else {
						    MyLog.write("lujingang", "NoticeThread insertNotice="+internalNotice.getCaption() + "internalNotice=" + internalNotice.getMmId());
						    ContentValues cv = new ContentValues();
						    Log.i("lujingang", "insertNotice2");
						    // A notice counts as self-sent when its sender number equals the
						    // string form of BusinessLoginActivity.shorNum.
						    if (internalNotice.getsNumSender().equals(""+BusinessLoginActivity.shorNum)) {
						    	//如果发送者是自己，需要把local时间值赋值给mysendertime;
						    	 long myLocalTime=internalNotice.getTime();
						    	 
						    	 // getMaxTime runs while this method holds the helper monitor and
						    	 // the transaction is open; Java monitors are reentrant, so it can
						    	 // lock the helper again, and because the helper hands back the
						    	 // already open database, inTransaction is true there and it does
						    	 // not close it.
						    	 long maxTime=getMaxTime(""+internalNotice.getGroupId(),isSpecial);
						    	 // Example: if the group's newest stored time is 1500 and the
						    	 // notice carries 9000, time becomes 1501 and mysenderTime 9000;
						    	 // an empty group gives maxTime 0 and time 1. A negative maxTime
						    	 // matches neither branch and leaves time unchanged.
						    	 if (maxTime>0) {
						    		 long time=maxTime+1;
										internalNotice.setTime(time); 
									}
								else if (maxTime==0) {
									long time=1;
									internalNotice.setTime(time);
								}
				    		    internalNotice.setMysenderTime(myLocalTime);  	 

							    Log.i("lujingang", "insertNotice mysenderTime="+myLocalTime+"maxTime="+maxTime);
							    }
						    
						    
						    try {
						    	// Rows are stamped with Constants.account, while the reads below
						    	// also accept BusinessLoginActivity.shorNum as the owner.
						    	cv.put("loginShortNum", ""+Constants.account);
						    	cv.put("groupId", internalNotice.getGroupId());
						        cv.put("sNumSender", internalNotice.getsNumSender());
						        cv.put("senderName", ""+internalNotice.getSender());
						        cv.put("mmId", internalNotice.getMmId());
						        cv.put("mmType", internalNotice.getMmType());
						        cv.put("caption", internalNotice.getCaption());
						        cv.put("url", internalNotice.getUrl());
						        cv.put("token", internalNotice.getToken());
						        cv.put("time", internalNotice.getTime());
						        cv.put("fileName", internalNotice.getFileName());
						        cv.put("downState", internalNotice.getDownState());
						        cv.put("mysenderTime", internalNotice.getMysenderTime());
						        cv.put("isReSend", internalNotice.getSendType());
						        // revStr and revNums are put only when present, so absent values
						        // are simply left out of the inserted row.
						        if (internalNotice.getRevStr() != null) {
						        	 cv.put("revStr", internalNotice.getRevStr());
								}
						        if (internalNotice.getRevNumsData() != null) {
						        	 cv.put("revNums", internalNotice.getRevNumsData());
								}
						        // ext1 records the special flag as "1" or "0"; every per-group
						        // read filters on it, so a row written with one flag never appears
						        // in the other kind of list.
						        if (isSpecial) {
						        	 cv.put("ext1", "1");
								}
						        else {
						        	 cv.put("ext1", "0");
								}
						      
						        // insert returns the new row id, or -1 when SQLite rejects the
						        // row, and that value is only logged here.
						        long result=db.insert("NoticeData2", null, cv);
						        Log.i("lujingang", "insertNotice3 result="+result);
						    } catch (Exception e) {
						    	Log.i("lujingang", "insertNotice4 error="+e.toString());
						      
						    }
						    
					}
				} catch (Exception e) {
				}

			}
			} catch (Exception e) {
			}
			 // Reached after the loop whatever happened inside it, so the transaction is marked
			 // successful and the rows that did insert are committed together before the handle is
			 // closed.
			 try {
				 db.setTransactionSuccessful();
				    db.endTransaction();
				    db.close();
			} catch (Exception e) {
			}
		
		}
		 
	}
	

	/**
	 * Writes one notice as a row and returns the new row id, 0 for safety notices or when building
	 * the row throws, and -1 when SQLite rejects the insert. The isSpecial argument chooses both
	 * the ext1 value and the partition read by getMaxTime, which opens and closes its own
	 * database, so it runs before this method obtains its handle.
	 */
	public long insertNotice(InternalNotice internalNotice,boolean isSpecial) {
		  SQLiteDatabase db = null;
		  // Safety notices are never stored; 0 is returned in place of a row id.
		  if (internalNotice != null && internalNotice.isSaftyNotice()) {
		    	//不显示微避难消息
		    	MyLog.write("lujingang", "insertNotice return"+(internalNotice != null));
			  		 return 0; 
		    }
		    MyLog.write("lujingang", "NoticeThread insertNotice="+internalNotice.getCaption() + "internalNotice=" + internalNotice.getMmId());
		    Log.i("lujingang", "insertNotice2");
		    if (internalNotice.getsNumSender().equals(""+BusinessLoginActivity.shorNum)) {
		    	//如果发送者是自己，需要把local时间值赋值给mysendertime;
		    	 long myLocalTime=internalNotice.getTime();
		    	 
		    	 // Same retiming as in insertListNotice: time becomes the group's largest stored
		    	 // time plus one, or 1 for an empty group, and the sender's own time moves to
		    	 // mysenderTime.
		    	 long maxTime=getMaxTime(""+internalNotice.getGroupId(),isSpecial);
		    	 if (maxTime>0) {
		    		 long time=maxTime+1;
						internalNotice.setTime(time); 
					}
				else if (maxTime==0) {
					long time=1;
					internalNotice.setTime(time);
				}
			     internalNotice.setMysenderTime(myLocalTime);
		    	 

		    	 
			    Log.i("lujingang", "insertNotice mysenderTime="+myLocalTime+"maxTime="+maxTime);
			    }
		  
			synchronized (mDbHelper) {
		      long  id = 0;
		      try {
		        db = mDbHelper.getWritableDatabase();
		        ContentValues cv = new ContentValues();
		        cv.put("loginShortNum", ""+Constants.account);
		        cv.put("groupId", internalNotice.getGroupId());
		        cv.put("sNumSender", internalNotice.getsNumSender());
		        // The value is built as ""+getSender(), so a null sender is stored as the text
		        // null rather than SQL NULL.
		        cv.put("senderName", ""+internalNotice.getSender());
		        cv.put("mmId", internalNotice.getMmId());
		        cv.put("mmType", internalNotice.getMmType());
		        cv.put("caption", internalNotice.getCaption());
		        cv.put("url", internalNotice.getUrl());
		        cv.put("token", internalNotice.getToken());
		        cv.put("time", internalNotice.getTime());
		        cv.put("fileName", internalNotice.getFileName());
		        cv.put("downState", internalNotice.getDownState());
		        cv.put("mysenderTime", internalNotice.getMysenderTime());
		        cv.put("isReSend", internalNotice.getSendType());
		        if (internalNotice.getRevStr() != null) {
		        	 cv.put("revStr", internalNotice.getRevStr());
				}
		        if (internalNotice.getRevNumsData() != null) {
		        	 cv.put("revNums", internalNotice.getRevNumsData());
				}
		        if (isSpecial) {
		        	 cv.put("ext1", "1");
				}
		        else {
		        	 cv.put("ext1", "0");
				}
		        id = db.insert("NoticeData2", null, cv);
		        Log.i("lujingang", "insertNotice3 result="+id);
		      } catch (Exception e) {
		    	Log.i("lujingang", "insertNotice4 error="+e.toString());
		      } finally {
		        if (db != null && !db.isDbLockedByOtherThreads()) {
		          db.close();
		          db = null;
		        }
		      }
		      return id;
		    }
	  }
	
	/**
	 * Deletes all of a group's rows for the current login, whichever ext1 value they carry, and
	 * returns the number removed, or 0 when an exception occurs. The groupId string is cast to
	 * NUMERIC so "12" matches a stored 12.
	 */
	public int deleteGroupNoticeByGroup(String groupId,boolean isSpecial)
	{
		SQLiteDatabase db = null;
	    synchronized (mDbHelper) {
	      int  id = 0;
	      try { 
	        db = mDbHelper.getWritableDatabase();
	        id = db.delete("NoticeData2", "(loginShortNum= ? or loginShortNum= ?) AND groupId=CAST(? AS NUMERIC)", new String[]{""+BusinessLoginActivity.shorNum,Constants.account,groupId});
	        Log.i("lujingang", "deleteGroupNoticeByGroup result="+id+"groupId="+groupId);
	      } catch (Exception e) {
	      } finally {
	        if (db != null && !db.isDbLockedByOtherThreads()) {
	          db.close();
	          db = null;
	        }
	      }
	      return id;
	    }
	}
	
	/**
	 * Returns the time of the newest row in a group for the current login and special flag, or 0
	 * when there is none. Rows are sorted by time descending and the loop breaks after the first,
	 * so that row holds the maximum. A null or empty groupId means group 0, and exceptions are not
	 * caught here but reach the caller.
	 */
	public synchronized long getMaxTime(String groupId,boolean isSpecial){
		
		String mySpecial="0";
		if (isSpecial) {
			mySpecial="1";
		}
		 SQLiteDatabase db = null;
		    Cursor cursor = null;
		    long maxTime = 0;
		    List<InternalNotice> internalNotices=new ArrayList<InternalNotice>();
		    if (groupId==null||groupId.equals("")) {
				groupId="0";
			}
		    
		    	synchronized (mDbHelper) {
		    		db = mDbHelper.getReadableDatabase();
		      	  cursor = db.rawQuery("select * from NoticeData2 where groupId = CAST(? AS NUMERIC) and (loginShortNum = ? or loginShortNum = ?)  and ext1=?  order by time desc", new String[]{groupId,""+BusinessLoginActivity.shorNum,Constants.account,mySpecial});
		          
		          while (cursor.moveToNext()) {
		        	  maxTime = cursor.getLong(cursor.getColumnIndex("time"));
		            break;	
		          }
		      	
				cursor.close();
				// When called from insertListNotice, the database is inside that method's
				// transaction and closing it would end the batch, so it is closed only when no
				// transaction is open.
				if (!db.inTransaction()) {
					db.close();
				}
		    	}

		    Log.i("lujingang", "getMaxTime time="+maxTime);
		    return maxTime;
	}
	
	
	/**
	 * Sets each receiver's time, in place, to the latest activity in its group: the newest row's
	 * mysenderTime when positive, otherwise its time, and 0 for a group with no rows. Example: a
	 * newest row with time 1501 and mysenderTime 9000 gives 9000, while one with mysenderTime 0
	 * and time 1400 gives 1400. A failure on one receiver is logged and the loop goes on.
	 */
	public synchronized void intGroupLastTime(List<NoticeReceiver> noticeReceivers){
		List<InternalNotice> internalNoticesList=new ArrayList<InternalNotice>();
		 SQLiteDatabase db = null;
			synchronized (mDbHelper) {
				db = mDbHelper.getReadableDatabase();
				 Cursor cursor=null;
				try {
					for (int j = 0; j < noticeReceivers.size(); j++) {
						    long groupId=noticeReceivers.get(j).getId();
							boolean isSpecial=noticeReceivers.get(j).isSpecial();
						 try {
					    	String mySpecial="0";
					    	
							if (isSpecial) {
								mySpecial="1";
							}
						 // The previous receiver's cursor is closed before the next query replaces
						 // it; the last one is closed after the loop.
						 if (cursor != null) {
							 cursor.close();
						 }
						 cursor = db.rawQuery("select * from NoticeData2 where groupId =" +groupId+" and (loginShortNum = ? or loginShortNum = ?) and ext1=? order by time desc ", new String[]{""+BusinessLoginActivity.shorNum,Constants.account,mySpecial});
						 long time=0;
							 while (cursor.moveToNext()) {
								time = cursor.getLong(cursor.getColumnIndex("time"));  
								long mysendTime = cursor.getLong(cursor.getColumnIndex("mysenderTime"));  
								if (mysendTime>0) {
									time=mysendTime;
								}
						        break;	
							}
						 noticeReceivers.get(j).setTime(time);
					} catch (Exception e) {
						Log.i("lujingang", "intGroupLastTime error1="+e.toString());
					}
				}
				
				} catch (Exception e) {
					Log.i("lujingang", "intGroupLastTime error="+e.toString());
				}
				
				if (cursor != null) {
					cursor.close();
				}
			
			db.close();
			}
				
	}
	
	/**
	 * Fills groupNotice with the newest notice of each receiver's group, keyed by the flag text
	 * followed by the group id, so special group 12 is "true12" and the ordinary one "false12".
	 * Groups without rows add no entry, and an existing entry under the same key is replaced. The
	 * map is filled in place and nothing is returned.
	 */
	public synchronized void getGroupLastNotice(List<NoticeReceiver> noticeReceivers,Map<String,InternalNotice> groupNotice){
		 SQLiteDatabase db = null;
		    Cursor cursor = null;
		    
			synchronized (mDbHelper) {
				
				db = mDbHelper.getReadableDatabase();
				for (int j = 0; j < noticeReceivers.size(); j++) {
					NoticeReceiver noticeReceiver=noticeReceivers.get(j);
				    long groupId=noticeReceiver.getId();
					boolean isSpecial=noticeReceiver.isSpecial();
			    	String mySpecial="0";
					if (isSpecial) {
						mySpecial="1";
					}
					 cursor = db.rawQuery("select * from NoticeData2 where groupId =" +groupId+" and (loginShortNum = ? or loginShortNum = ?) and ext1=? order by time desc limit 1 offset 0", new String[]{""+BusinessLoginActivity.shorNum,Constants.account,mySpecial});
			          
					
          try {
        	  while (cursor.moveToNext()) {
				  // The row is copied field by field into a new InternalNotice; revStr and
				  // revNumsData are set only when not null, and the special flag comes from the
				  // receiver, which the ext1 filter has already matched.
				  InternalNotice internalNotice=new InternalNotice();  
					int groupIDString = cursor.getInt(cursor.getColumnIndex("groupId"));
					String loginShortNumString = cursor.getString(cursor.getColumnIndex("loginShortNum"));
					String sNumSenderString = cursor.getString(cursor.getColumnIndex("sNumSender"));
					double mmId = cursor.getDouble(cursor.getColumnIndex("mmId"));
					int mmType = cursor.getInt(cursor.getColumnIndex("mmType"));
					String caption = cursor.getString(cursor.getColumnIndex("caption"));
					String url = cursor.getString(cursor.getColumnIndex("url"));
					String token = cursor.getString(cursor.getColumnIndex("token"));
					long time = cursor.getLong(cursor.getColumnIndex("time"));
					String fileName = cursor.getString(cursor.getColumnIndex("fileName"));
					int downState = cursor.getInt(cursor.getColumnIndex("downState"));	
					int isReSend = cursor.getInt(cursor.getColumnIndex("isReSend"));	
					long mysenderTime = cursor.getLong(cursor.getColumnIndex("mysenderTime"));
					String senderName = cursor.getString(cursor.getColumnIndex("senderName"));
					String revStr = cursor.getString(cursor.getColumnIndex("revStr"));
					byte[] revNumsData = cursor.getBlob(cursor.getColumnIndex("revNums"));
					if (revStr!=null) {
						internalNotice.setRevStr(revStr);
					}
					if (revNumsData!=null) {
						internalNotice.setRevNumsData(revNumsData);
					}
					
					Log.i("lujingang", "mysenderTime="+mysenderTime);
					
					internalNotice.setGroupId(groupIDString);
					Log.i("lujingang", "sNumSender="+sNumSenderString);
					internalNotice.setsNumSender(sNumSenderString);
					internalNotice.setMmId(mmId);
					internalNotice.setMmType(mmType);
					internalNotice.setCaption(caption);
					internalNotice.setUrl(url);
					internalNotice.setToken(token);
					internalNotice.setTime(time);
					internalNotice.setFileName(fileName);
					internalNotice.setDownState(downState);
					internalNotice.setSender(senderName);
					internalNotice.setMysenderTime(mysenderTime);
					internalNotice.setSendType(isReSend);
					internalNotice.setSpecial(isSpecial);	
					String key=""+isSpecial+groupId;
					groupNotice.put(key, internalNotice);
				    }
			} catch (Exception e) {
			}

    		 // Each iteration closes its own cursor, also after an error while reading, before the
    		 // next group's query opens another.
    		 try {
				if (cursor!=null) {
					cursor.close();
				}
			} catch (Exception e) {
			}
			
		    	}
	
				if (db!=null) {
					db.close();
				}
			}
				
	}


	/**
	 * Records the mmIds of the login's countSize newest rows, by time, in
	 * NoticeThread.revNoticeIds, using the double's string form as both key and value, so mmId 42
	 * becomes "42.0". countSize is written into the SQL text as the limit: 0 adds nothing, and in
	 * SQLite a negative limit means no limit.
	 */
	public synchronized void intLastRevIds(int countSize){
		
		 SQLiteDatabase db = null;
		    Cursor cursor = null;
			synchronized (mDbHelper) {
				db = mDbHelper.getReadableDatabase();
				cursor = db.rawQuery("select * from NoticeData2 where loginShortNum = ? or loginShortNum = ?  order by time desc limit "+countSize+" offset 0", new String[]{""+BusinessLoginActivity.shorNum,Constants.account});
				try {
					while (cursor.moveToNext()) {
						double mmId = cursor.getDouble(cursor.getColumnIndex("mmId"));
						NoticeThread.revNoticeIds.put(""+mmId, ""+mmId);

						Log.i("lujingang", "organization intLastRevIds="+mmId);
					}
				} catch (Exception e) {
				}
	    	  finally {
	    		
			    	cursor.close();
					db.close();
				}
	
			}
				
	}

	/**
	 * Returns a group's notices with time at or above miniTime for the current login and flag,
	 * oldest first: rows arrive newest first and each is inserted at index 0, so times 7, 5, 3 end
	 * up as [3, 5, 7]. miniTime is bound as text and cast to NUMERIC, so "5" compares as the
	 * number 5. A null or empty groupId means group 0; a read error is logged and the rows read so
	 * far are returned.
	 */
	public synchronized List<InternalNotice> getNoticeByMinTime(String groupId,String miniTime,boolean isSpecial) {
		
		String mySpecial="0";
		if (isSpecial) {
			mySpecial="1";
		}
	    SQLiteDatabase db = null;
	    Cursor cursor = null;
    	Log.i("MessageDao", "getNoticeByCount mintime="+miniTime+"BusinessLoginActivity.shorNum="+BusinessLoginActivity.shorNum);
        List<InternalNotice> internalNotices=new ArrayList<InternalNotice>();
        if (groupId==null||groupId.equals("")) {
			groupId="0";
		}
		synchronized (mDbHelper) {
     	   db = mDbHelper.getReadableDatabase();
     	  cursor = db.rawQuery("select * from NoticeData2 where groupId = CAST(? AS NUMERIC) and (loginShortNum = ? or loginShortNum = ?) and ext1=? and time>=CAST(? AS NUMERIC) order by time desc ", new String[]{groupId,""+BusinessLoginActivity.shorNum,Constants.account,mySpecial,miniTime});
           
           try{
           	
             
               while (cursor.moveToNext()) {
            	   InternalNotice internalNotice=new InternalNotice();  
       			int groupIDString = cursor.getInt(cursor.getColumnIndex("groupId"));
       			String loginShortNumString = cursor.getString(cursor.getColumnIndex("loginShortNum"));
       			String sNumSenderString = cursor.getString(cursor.getColumnIndex("sNumSender"));
       			double mmId = cursor.getDouble(cursor.getColumnIndex("mmId"));
       			int mmType = cursor.getInt(cursor.getColumnIndex("mmType"));
       			String caption = cursor.getString(cursor.getColumnIndex("caption"));
       			String url = cursor.getString(cursor.getColumnIndex("url"));
       			String token = cursor.getString(cursor.getColumnIndex("token"));
       			long time = cursor.getLong(cursor.getColumnIndex("time"));
       			String fileName = cursor.getString(cursor.getColumnIndex("fileName"));
       			int downState = cursor.getInt(cursor.getColumnIndex("downState"));
       			int isReSend = cursor.getInt(cursor.getColumnIndex("isReSend"));	
       		    long mysenderTime = cursor.getLong(cursor.getColumnIndex("mysenderTime"));
       		    String senderName = cursor.getString(cursor.getColumnIndex("senderName"));
				String revStr = cursor.getString(cursor.getColumnIndex("revStr"));
				byte[] revNumsData = cursor.getBlob(cursor.getColumnIndex("revNums"));
				if (revStr!=null) {
					internalNotice.setRevStr(revStr);
				}
				if (revNumsData!=null) {
					internalNotice.setRevNumsData(revNumsData);
				}
       		    
				Log.i("lujingang", "mysenderTime="+mysenderTime);
				internalNotice.setGroupId(groupIDString);
				Log.i("lujingang", "sNumSender="+sNumSenderString);
				internalNotice.setsNumSender(sNumSenderString);
				internalNotice.setMmId(mmId);
				internalNotice.setMmType(mmType);
				internalNotice.setCaption(caption);
				internalNotice.setUrl(url);
				internalNotice.setToken(token);
				internalNotice.setTime(time);
				internalNotice.setFileName(fileName);
				internalNotice.setDownState(downState);
				internalNotice.setSender(senderName);
				internalNotice.setMysenderTime(mysenderTime);
				internalNotice.setSendType(isReSend);
				internalNotice.setSpecial(isSpecial);
				internalNotices.add(0, internalNotice);
               }
           }
           catch(Exception e){
           MyLog.write("MessageDao", "getNoticeByMinTime error=" + e.toString());
           }
           finally{
           	cursor.close();
               db.close();
           }
        }
       
        
        Log.i("MessageDao", "queryAll end internalNotices.size="+internalNotices.size());
        return internalNotices;
	}
	
	
	/**
	 * Returns up to countInt of a group's newest notices, ordered oldest first: with stored times
	 * 1, 2 and 3 and countInt 2, the query yields 3 then 2 and the list becomes [2, 3]. A null or
	 * empty groupId means group 0, and read errors are swallowed, leaving the partial list.
	 */
	public synchronized List<InternalNotice> getNoticeByCount(String groupId,int countInt,boolean isSpecial) {
		
		String mySpecial="0";
		if (isSpecial) {
			mySpecial="1";
		}
	    SQLiteDatabase db = null;
	    Cursor cursor = null;
    	Log.i("MessageDao", "getNoticeByCount readCount="+countInt+"BusinessLoginActivity.shorNum="+BusinessLoginActivity.shorNum);
        List<InternalNotice> internalNotices=new ArrayList<InternalNotice>();
        if (groupId==null||groupId.equals("")) {
			groupId="0";
		}
		synchronized (mDbHelper) {
     	   db = mDbHelper.getReadableDatabase();
     	  cursor = db.rawQuery("select * from NoticeData2 where groupId = CAST(? AS NUMERIC) and (loginShortNum = ? or loginShortNum = ?) and ext1=? order by time desc limit "+countInt+" offset 0", new String[]{groupId,""+BusinessLoginActivity.shorNum,Constants.account,mySpecial});
           
           try{
           	
             
               while (cursor.moveToNext()) {
            	   InternalNotice internalNotice=new InternalNotice();  
       			int groupIDString = cursor.getInt(cursor.getColumnIndex("groupId"));
       			String loginShortNumString = cursor.getString(cursor.getColumnIndex("loginShortNum"));
       			String sNumSenderString = cursor.getString(cursor.getColumnIndex("sNumSender"));
       			double mmId = cursor.getDouble(cursor.getColumnIndex("mmId"));
       			int mmType = cursor.getInt(cursor.getColumnIndex("mmType"));
       			String caption = cursor.getString(cursor.getColumnIndex("caption"));
       			String url = cursor.getString(cursor.getColumnIndex("url"));
       			String token = cursor.getString(cursor.getColumnIndex("token"));
       			long time = cursor.getLong(cursor.getColumnIndex("time"));
       			String fileName = cursor.getString(cursor.getColumnIndex("fileName"));
       			int downState = cursor.getInt(cursor.getColumnIndex("downState"));
       			int isReSend = cursor.getInt(cursor.getColumnIndex("isReSend"));	
       		    long mysenderTime = cursor.getLong(cursor.getColumnIndex("mysenderTime"));
       		    String senderName = cursor.getString(cursor.getColumnIndex("senderName"));
				String revStr = cursor.getString(cursor.getColumnIndex("revStr"));
				byte[] revNumsData = cursor.getBlob(cursor.getColumnIndex("revNums"));
				if (revStr!=null) {
					internalNotice.setRevStr(revStr);
				}
				if (revNumsData!=null) {
					internalNotice.setRevNumsData(revNumsData);
				}
       		    

				Log.i("lujingang", "mysenderTime="+mysenderTime);
				internalNotice.setGroupId(groupIDString);
				Log.i("lujingang", "sNumSender="+sNumSenderString);
				internalNotice.setsNumSender(sNumSenderString);
				internalNotice.setMmId(mmId);
				internalNotice.setMmType(mmType);
				internalNotice.setCaption(caption);
				internalNotice.setUrl(url);
				internalNotice.setToken(token);
				internalNotice.setTime(time);
				internalNotice.setFileName(fileName);
				internalNotice.setDownState(downState);
				internalNotice.setSender(senderName);
				internalNotice.setMysenderTime(mysenderTime);
				internalNotice.setSendType(isReSend);
				internalNotice.setSpecial(isSpecial);
				internalNotices.add(0, internalNotice);
               }
           }
           catch(Exception e){
           }
           finally{
           	cursor.close();
               db.close();
           }
        }
       
        
        Log.i("MessageDao", "queryAll end internalNotices.size="+internalNotices.size());
        return internalNotices;
	}

	/**
	 * Reports whether the current login holds a row with this flag whose mmId equals the argument
	 * after a cast to NUMERIC, so "42" matches a stored 42.0. Any exception yields false.
	 */
	public boolean isNoticeExit(String url, boolean isSpecial) {
		SQLiteDatabase db = null;
		boolean result = false;
		Cursor cursor = null;
		String mySpecial="0";
		if (isSpecial) {
			mySpecial="1";
		}
		synchronized (mDbHelper) {
			try {
				db = mDbHelper.getReadableDatabase();
				cursor = db.rawQuery("select * from NoticeData2 where (loginShortNum = ? or loginShortNum = ?) and mmId=CAST(? AS NUMERIC) and ext1=?", new String[]{""+BusinessLoginActivity.shorNum,Constants.account,url,mySpecial});
				
				if (null != cursor && cursor.getCount() > 0)
					result= true;
			} catch (Exception e) {
			} finally {
				if (null != cursor)
					cursor.close();
				if (db != null && !db.isDbLockedByOtherThreads()) {
					db.close();
					db = null;
				}
			}
		}
		Log.i("lujingang", "isNoticeExit="+result);
		return result;
	}
	
	
	
	/**
	 * Overwrites the rows whose url matches the notice and returns how many changed: 0 for safety
	 * notices, for no match or on error. Self-sent notices are retimed as on insert, so an update
	 * moves such a notice after the group's current newest row. revStr, revNums and ext1 are not
	 * in the values and keep their stored contents, while loginShortNum is reset to
	 * Constants.account.
	 */
	public long updateNotice(InternalNotice internalNotice,boolean isSpecial) {
		  SQLiteDatabase db = null;
		  if (internalNotice != null && internalNotice.isSaftyNotice()) {
		    	//不显示微避难消息
			  		 return 0; 
		    }
		    if (internalNotice.getsNumSender().equals(""+BusinessLoginActivity.shorNum)) {
		    	//如果发送者是自己，需要把local时间值赋值给mysendertime;
		    	 long myLocalTime=internalNotice.getTime();
		    	 long maxTime=getMaxTime(""+internalNotice.getGroupId(),isSpecial);
		    	 
		    	 if (maxTime>0) {
		    		 long time=maxTime+1;
						internalNotice.setTime(time); 
					}
				else if (maxTime==0) {
					long time=1;
					internalNotice.setTime(time);
				}
			     internalNotice.setMysenderTime(myLocalTime);
		    	 

		    	 
			    Log.i("lujingang", "insertNotice mysenderTime="+myLocalTime+"maxTime="+maxTime);
			    }
		    long  mTime=0;	
			synchronized (mDbHelper) {
		      
		      try {
		        db = mDbHelper.getWritableDatabase();
		        ContentValues cv = new ContentValues();
		        cv.put("loginShortNum", Constants.account);
		        cv.put("groupId", internalNotice.getGroupId());
		        cv.put("sNumSender", internalNotice.getsNumSender());
		        cv.put("mmId", internalNotice.getMmId());
		        cv.put("mmType", internalNotice.getMmType());
		        cv.put("caption", internalNotice.getCaption());
		        cv.put("url", internalNotice.getUrl());
		        cv.put("token", internalNotice.getToken());
		        cv.put("time", internalNotice.getTime());
		        cv.put("fileName", internalNotice.getFileName());
		        cv.put("downState", internalNotice.getDownState());
		        // Put directly here, so a null sender becomes SQL NULL, unlike the inserts, which
		        // store the text null.
		        cv.put("senderName", internalNotice.getSender());
		        cv.put("mysenderTime", internalNotice.getMysenderTime());
		        cv.put("isReSend", internalNotice.getSendType());
		       
		        mTime = db.update("NoticeData2", cv, "url= ?", new String[]{internalNotice.getUrl()});
		      } catch (Exception e) {
		      } finally {
		        if (db != null && !db.isDbLockedByOtherThreads()) {
		          db.close();
		          db = null;
		        }
		      }
		      return mTime;
		    }
	  }
	
	
	/**
	 * Same url-matched overwrite as updateNotice but with no retiming and without time or
	 * mysenderTime in the values, so the notice keeps its place in time order. It returns the
	 * number of rows changed, or 0 for safety notices, no match or an error.
	 */
	public long updateNoticeNoUpdateTime(InternalNotice internalNotice) {
		  SQLiteDatabase db = null;
		  if (internalNotice != null && internalNotice.isSaftyNotice()) {
		    	//不显示微避难消息
			  		 return 0; 
		    }
		
		    long  mTime=0;	
			synchronized (mDbHelper) {
		      
		      try {
		        db = mDbHelper.getWritableDatabase();
		        ContentValues cv = new ContentValues();
		        cv.put("loginShortNum", Constants.account);
		        cv.put("groupId", internalNotice.getGroupId());
		        cv.put("sNumSender", internalNotice.getsNumSender());
		        cv.put("mmId", internalNotice.getMmId());
		        cv.put("mmType", internalNotice.getMmType());
		        cv.put("caption", internalNotice.getCaption());
		        cv.put("url", internalNotice.getUrl());
		        cv.put("token", internalNotice.getToken());
		        cv.put("fileName", internalNotice.getFileName());
		        cv.put("downState", internalNotice.getDownState());
		        cv.put("senderName", internalNotice.getSender());
		        cv.put("isReSend", internalNotice.getSendType());
		        mTime = db.update("NoticeData2", cv, "url= ?", new String[]{internalNotice.getUrl()});
		      } catch (Exception e) {
		      } finally {
		        if (db != null && !db.isDbLockedByOtherThreads()) {
		          db.close();
		          db = null;
		        }
		      }
		      return mTime;
		    }
	  }
	
}
