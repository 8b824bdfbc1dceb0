/*
 * Drains a shared queue of group-details payloads, with at most one background task doing so at a
 * time. Each payload is a 2-byte field count followed by tagged fields. Parsing stores the raw
 * payload per group in memory and in the database, collects the member list, and may mark the
 * group's reunification as ongoing and notify open screens. A member-file download is queued when
 * the local file is missing or its stored timestamp differs. Once the queue is empty, mute flags
 * are reapplied from all stored payloads.
 */
package com.zallania.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.db.NoticeGroupDetailsDB;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.UserEntity;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class GroupDetailsThread {
	/**
	 * Producers add bundles carrying a "data" byte array and then call start(); the head is
	 * removed only after it has been handled.
	 */
	public static Vector<Bundle> listBundles = new Vector<Bundle>();
	/**
	 * Set under the class lock in start(), so a second call returns while a drainer is active; the
	 * drainer clears it when it finishes.
	 */
	public static boolean isRunining;
	
	public void start(){
		synchronized(GroupDetailsThread.class){
			if(isRunining){
				return;
			}
			isRunining = true;
		}
		LoginActivity.cachedExecutorService.execute(new Runnable() {
			@Override
			public void run() {
				NoticeGroupDetailsDB db = new NoticeGroupDetailsDB(Constants.mContext);
				// Each pass reads the head, handles it and then removes it, so items added during
				// the drain are handled in order by this same task.
				while(listBundles.size() > 0){
					boolean reunificationRole = false;
					try{
						Bundle bundle = listBundles.get(0);
						if(bundle == null){
							listBundles.remove(0);
							continue;
						}
						byte[] noticeData = bundle.getByteArray("data");
					int index = 0;
					byte[] temp = new byte[2];
					System.arraycopy(noticeData, index, temp, 0, temp.length);
					index += temp.length;
					int count = ByteUtil.bytesToShort(temp, 0);
					Log.i("lujingang", "公告组详细信息获取响应 count="+count + "len="+noticeData.length);
					long groupId = 0;
					byte[] temp_value;
					byte tag;
					int len;
					String downUrl = "";
					String memberTimestamp = "";
					Map<String,UserEntity> group = new HashMap<String,UserEntity>();
					// A tag 1 value of 2 stops reading this payload, so tags after it keep their
					// defaults: groupId 0 and an empty url and timestamp.
					if (count > 0) {
						// each field: tag (1 byte), length (2 bytes), value
						for (int i = 0; i < count; i++) {
							tag = noticeData[index];
							index++;
							temp = new byte[2];
							System.arraycopy(noticeData, index, temp, 0, temp.length);
							index += temp.length;
							len = ByteUtil.bytesToShort(temp, 0);
							temp_value = new byte[len];
							System.arraycopy(noticeData, index, temp_value, 0,
									temp_value.length);
							index += temp_value.length;
							
							switch (tag) {
							case 1:
								if(ByteUtil.bytesToInt(temp_value, 0) == 2){
									reunificationRole = true;
								}
								break;
							case 2:
								// The whole payload is stored under the group id, together with
								// the group's update time from MainActivity.groups, or "" if the
								// group is unknown. A database row is inserted when none exists
								// for this account and group; otherwise it is updated.
								groupId = ByteUtil.bytesToLong(temp_value, 0);
								GroupEntity noticeGroup = MainActivity.groups.get(""+groupId);
								String groupDetailsTimestamp = "";
								if(noticeGroup != null){
									groupDetailsTimestamp = noticeGroup.getGroupUpdateTime()+"";
								}
								Log.i("lujingang", "groupId="+groupId+"groupDetailsMap.put="+groupDetailsTimestamp);
								MainActivity.groupDetailsMap.put(groupId+"", noticeData);
								MainActivity.groupDetailsTimestampMap.put(groupId+"", groupDetailsTimestamp);
								if(db.findGroupsData(Constants.account, groupId+"") == null){
									long result = db.insertNoticeGroups(Constants.account, groupId+"", noticeData, groupDetailsTimestamp);
									Log.i("lujingang", "insertNoticeGroups result="+result);
								}else{
									long result = db.updateGroups(Constants.account, groupId+"", noticeData, groupDetailsTimestamp);
									Log.i("lujingang", "updateGroups result="+result);
								}
								
								break;
							case 8:
								downUrl = new String(temp_value).trim();
								Log.i("lujingang", "memberUrl="+downUrl);
								break;
							case 7:
								try{
									// An 8-byte value is read as a long and any other length as an
									// int; if the read fails, the timestamp stays empty.
									memberTimestamp = temp_value.length == 8 ? ""+ByteUtil.byteToLong(temp_value)
											: ""+ByteUtil.bytesToInt(temp_value, 0);
									Log.i("lujingang", "groupDetailsMap.put memberTimestamp="+memberTimestamp);
								} catch(Exception ex){
									
								}
								break;
							case 35:
								byte[] temp_count = new byte[4];
								System.arraycopy(temp_value, 0, temp_count, 0, temp_count.length);
								// The count must fit the bytes after it. For example, a 22-byte
								// value allows at most (22 - 4) / 9 = 2 entries; a larger or
								// negative count throws and aborts this payload.
								int userCount = ByteUtil.bytesToInt(temp_count, 0);
								// each entry: user id (8 bytes), role type (1 byte)
								if (userCount < 0 || userCount > (temp_value.length - 4) / 9) {
									throw new IndexOutOfBoundsException("userCount=" + userCount);
								}
								byte[] userArray = new byte[userCount*9];
								System.arraycopy(temp_value, 4, userArray, 0, userArray.length);
								// A later member-list field in the same payload replaces the
								// earlier one.
								group.clear();
								
								for(int j=0;j<userCount;j++){
									byte[] userIdArray = new byte[8];
									byte[] userType = new byte[1];
									System.arraycopy(userArray, j*9, userIdArray, 0, userIdArray.length);
									long userId = ByteUtil.byteToLong(userIdArray);
									System.arraycopy(userArray, j*9+8, userType, 0, userType.length);
									Log.i("lujingang", "Assignmen userId="+userId+"userTypeBytes[0]="+userType[0]);
									UserEntity user = new UserEntity();
									user.setUserId(userId);
									user.setReunificationType(userType[0]);
									user.setNmisRoleType(userType[0]);
									group.put(""+userId, user);
								}
								Log.i("lujingang", "Reunification Role Assignmen="+userCount);
								break;
							default:
								break;
							}
							if(reunificationRole){
								break;
							}
						}
						
					}
					// The reunification becomes ongoing only when the group was waiting for
					// details and the current user's short number is among its members. Removing
					// the waiting entry makes later payloads for the group skip this block.
					if(NoticeGroupEmergencyStatusThread.groupNoDetailsReunificationStatue.get(groupId+"") != null 
							&& group.get(Constants.shortNum+"") != null){
						MainActivity.ongoingReunification.put(groupId+"", groupId+"");
						NoticeGroupEmergencyStatusThread.groupNoDetailsReunificationStatue.remove(groupId+"");
						// The chat screen is notified only when it is open on this same group.
						if(Constants.mContext != null && Constants.mContext instanceof ChatActivity){
							if(ChatActivity.groupEntity != null 
									&& ChatActivity.groupEntity.getGroupId() == groupId){
								ChatActivity.handler.sendEmptyMessage(60);
							}
						}
						
						if(MainActivity.handler != null){
							MainActivity.handler.sendEmptyMessage(27);
						}
						
						if(NoticeGroupsActivity.handler != null){
							if(Constants.mContext instanceof NoticeGroupsActivity){
								NoticeGroupsActivity.handler.sendEmptyMessage(6);
							}
						}
						group.clear();
					}
					
					String path = Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/notice/" + groupId;
					String fileName = groupId + ".xml";
					String lastMemberTimestamp = "";
					try{
						if(Constants.mContext != null){
							SharedPreferences sp = Constants.mContext.getSharedPreferences("group_members_timestamp_"+Constants.account, Context.MODE_PRIVATE);
							lastMemberTimestamp = sp.getString(groupId+"", "");
						}
						
					}catch(Exception ex){
						
					}
					
					File xmlFile = new File(path + "/" + fileName);
					// Example: a stored "100" and a payload "120" queue a download even if the
					// file exists. With tag 7 absent and nothing stored, both sides are "" and
					// only a missing file triggers it.
					if (!xmlFile.exists() || !lastMemberTimestamp.equals(memberTimestamp)) {
						Bundle downBundle = new Bundle();
						downBundle.putString("url", downUrl);
						downBundle.putString("fileName", fileName);
						downBundle.putString("dstPath", path);
						downBundle.putString("memberTimestamp", memberTimestamp);
						downBundle.putLong("groupId", groupId);
						// The item is enqueued before start() so the new drainer finds it; start()
						// does nothing while a drainer is running.
						DownGroupMemberThread.listBundles.add(downBundle);
						new DownGroupMemberThread().start();
					}
					}catch(Exception ex){
						Log.e("lujingang", "group details handling failed", ex);
					}
					
					// Removal sits outside the handling try, so a payload that throws is still
					// dropped rather than retried forever.
					try{
						listBundles.remove(0);
					}catch(Exception ex){}
				}
				
				// Runs once per drain, after the queue empties. It re-reads mute flags from every
				// stored payload, then sends message 9 if NoticeGroupsActivity has a handler.
				GroupMuteUtils mGroupMuteUtils = new GroupMuteUtils(new GroupMuteUtils.OperateFinishListener() {
					
					@Override
					public void onOperateFinish() {
						if(NoticeGroupsActivity.handler!=null){
							NoticeGroupsActivity.handler.sendEmptyMessage(9);
						}
					}
				});
				mGroupMuteUtils.operate();
				// The flag is cleared last, so start() calls made before this point return without
				// starting a drain; items they added are picked up by the restart below.
				isRunining = false;
				if(listBundles.size() > 0){
					start();
				}
			}
		});
		
	}
}
