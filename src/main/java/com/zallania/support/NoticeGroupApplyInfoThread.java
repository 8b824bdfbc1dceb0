/*
 * Drains a shared queue of join-application payloads on LoginActivity's executor. start() claims a
 * synchronized running flag so only one worker drains at a time. The worker parses the head
 * Bundle's byte array into a group id and a list of JoinApplyEntity objects. It posts them to the
 * NotificationCenterActivity handler (what 8) when that screen is current, otherwise to
 * MainActivity (what 53), then removes the head. Producers add to listBundles and call start().
 */
package com.zallania.support;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NotificationCenterActivity;
import com.zallania.jalsatec.entity.JoinApplyEntity;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class NoticeGroupApplyInfoThread {
	private static final String TAG = "NoticeGroupApplyInfoThread";
	public static Vector<Bundle> listBundles = new Vector<Bundle>();
	public static boolean isRunining;

	/**
	 * Synchronized on the class so exactly one caller can see false and set the flag; the same
	 * lock clears it after the drain.
	 */
	private static synchronized boolean claimRunning() {
		if (isRunining) {
			return false;
		}
		isRunining = true;
		return true;
	}

	public void start() {
		if (claimRunning()) {
			LoginActivity.cachedExecutorService.execute(new Runnable() {

				@Override
				public void run() {
					while (NoticeGroupApplyInfoThread.listBundles.size() > 0) {
						long groupId = 0;
						List<JoinApplyEntity> joinApplyEntities = null;
						try {
							// Reads the head without removing it; removal happens below even if
							// parsing throws, so a malformed payload is dropped rather than
							// retried.
							Bundle bundle = NoticeGroupApplyInfoThread.listBundles.get(0);
							byte[] data = bundle.getByteArray("data");
							byte[] temps = new byte[2];
							System.arraycopy(data, 0, temps, 0, temps.length);
							// The first two bytes give the record count; a count of 0 posts an
							// empty list with groupId 0.
							int totalCount = ByteUtil.bytesToShort(temps, 0);

							joinApplyEntities = new ArrayList<JoinApplyEntity>();
							// Each record takes 1 + 2 + length bytes: a group record with length 8
							// moves index from 2 to 3, then 5, then 13.
							int index = 2;
							// 协议成对出现seq（1B）+length（2B）+value，value长度根据length来确定
							if (totalCount > 0) {
								for (int i = 0; i < totalCount; i++) {
									byte[] seqs = new byte[1];
									System.arraycopy(data, index, seqs, 0, seqs.length);
									index++;
									int seq = seqs[0];

									byte[] lengths = new byte[2];
									System.arraycopy(data, index, lengths, 0, lengths.length);
									index += lengths.length;
									int length = ByteUtil.bytesToShort(lengths, 0);

									// If the data is shorter than declared, arraycopy throws and
									// the catch below skips posting for this whole bundle.
									byte[] values = new byte[length];
									System.arraycopy(data, index, values, 0, values.length);
									index += values.length;
									Log.i(TAG, "notice_group_join_apply_list_res seq:" + seq + "length=" + length);
									if (length > 0) {
										switch (seq) {
											case 1:
												// seq 1 sets the group id used by later seq 2
												// records, so user records before any group record
												// get groupId 0.
												groupId = ByteUtil.bytesToLong(values, 0);
												Log.i(TAG, "notice_group_join_apply_list_res groupId:" + groupId);
												break;

											case 2:
												// A seq 2 value holds a 4-byte user id followed by a
												// 64-byte name, 68 bytes in all.
												byte[] temp = new byte[4];
												byte[] userNameBytes = new byte[64];
												System.arraycopy(values, 0, temp, 0, temp.length);
												System.arraycopy(values, temp.length, userNameBytes, 0, userNameBytes.length);
												int userId = ByteUtil.bytesToInt(values, 0);
												Log.i(TAG, "notice_group_join_apply_list_res userId:" + userId);
												String userName = ByteUtil.getStringFromByteArray(userNameBytes, 0, userNameBytes.length);
												Log.i(TAG, "notice_group_join_apply_list_res userName:" + userName);

												JoinApplyEntity appEntity = new JoinApplyEntity();
												appEntity.setGroupId(groupId);
												appEntity.setUserId(userId);
												appEntity.setUserName(userName);
												// Every entity built here starts with apply flag 0.
												appEntity.setApplyFlag((byte) 0);
												joinApplyEntities.add(appEntity);

												break;
										}
									}

								}
							}
							if (Constants.mContext != null && Constants.mContext instanceof NotificationCenterActivity) {

								if (NotificationCenterActivity.handler != null) {
									Message msg = new Message();
									msg.what = 8;
									msg.getData().putLong("groupId", groupId);
									msg.obj = joinApplyEntities;
									NotificationCenterActivity.handler.sendMessage(msg);
								}
							} else {
								if (MainActivity.handler != null) {
									Message msg = new Message();
									msg.what = 53;
									msg.getData().putLong("groupId", groupId);
									msg.obj = joinApplyEntities;
									MainActivity.handler.sendMessage(msg);
								}
							}

						} catch (Exception ex) {
						}
						try {
							NoticeGroupApplyInfoThread.listBundles.remove(0);
						} catch (Exception ex) {
						}
						// With no current context the loop waits one second per item before taking
						// the next.
						if (Constants.mContext == null) {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}

					// Cleared under the same lock as claimRunning; the size check after it
					// restarts the drain for bundles added after the loop ended, whose own start()
					// calls returned without effect while the flag was set.
					synchronized (NoticeGroupApplyInfoThread.class) {
						isRunining = false;
					}
					if (NoticeGroupApplyInfoThread.listBundles.size() > 0) {
						NoticeGroupApplyInfoThread.this.start();
					}
					if (MainActivity.handler != null) {
						// Message 30 goes to MainActivity after every drain, even when nothing was
						// posted.
						MainActivity.handler.sendEmptyMessage(30);
					}
				}

			});
		}
	}
}
