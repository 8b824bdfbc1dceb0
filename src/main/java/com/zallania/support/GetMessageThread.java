/*
 * Drains a shared static queue of received message bundles on a pooled background task. It decodes
 * each payload's count-prefixed tag-length-value records into group, notice, sender, state,
 * release and location fields, then fans the result out. Most messages are forwarded to
 * MessageThread's queue, while panic (notice type 17) and alert (notice type 15) messages update
 * the shared maps held on MainActivity, record seen ids in SharedPreferences and post numbered
 * messages to whichever activity handlers exist. Bundles that need calendar or safety-news content
 * first go to a loading thread, whose listener re-queues them marked as loaded and restarts the
 * drain. start() launches a task only while the isRunining flag is clear, and the loop works only
 * on the head entry, removing it before moving on.
 */
package com.zallania.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.ChooseChatMemberActivity;
import com.zallania.jalsatec.activity.noticegroup.OngoingAlertActivity;
import com.zallania.jalsatec.entity.AlertEntity;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.entity.Panic;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.service.PanicAoundService;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.log.MyLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class GetMessageThread {

	/**
	 * Queue shared with producers and with the two listeners below; entries carry "data", "len"
	 * and optionally "isReadFinished", "confirmMessageId" and "releasedSoundMode". Vector makes
	 * each single call synchronized, but the get(0)/remove(0) pairs below are separate calls.
	 */
	public static Vector<Bundle> listBundles = new Vector<Bundle>();
	/**
	 * Volatile so that a start() call on another thread sees the value the drain task writes when
	 * it finishes.
	 */
	public static volatile boolean isRunining = false;
	public static Map<String, Bundle> emergencyListBundles = new HashMap<String, Bundle>();

	/**
	 * The class-level lock makes the check and set of isRunining one step, so two concurrent
	 * callers cannot both launch a drain task.
	 */
	public void start() {
		synchronized (GetMessageThread.class) {
		if (!isRunining) {
			isRunining = true;
			// The task runs on the executor held by LoginActivity and keeps looping until it finds
			// the queue empty.
			LoginActivity.cachedExecutorService.execute(new Runnable() {

				@Override
				public void run() {
					ArrayList<AlertEntity> listAlertsLocInfo = new ArrayList<AlertEntity>();
					while (listBundles.size() > 0) {
						try {
							// The head is not removed here, so the same bundle is retried after
							// five one-second sleeps; an interrupt is only printed and the count
							// still advances.
							if (MainActivity.handler == null) {
								// the message stays queued until the main screen is ready
								int count = 0;
								while (count < 5) {
									try {
										Thread.sleep(1000);
									} catch (InterruptedException e1) {
										e1.printStackTrace();
									}
									count++;
								}
								continue;
							}
							// The head is read but not removed; removal happens either at the end
							// of the iteration or right before each early continue, because
							// continue skips the common removal.
							byte[] data = listBundles.get(0).getByteArray("data");
							short len = listBundles.get(0).getShort("len");

							// A missing key reads as false, so a bundle arriving for the first
							// time is eligible for the loading step below.
							boolean isReadFinished = listBundles.get(0).getBoolean("isReadFinished");

							// This parse is used here only to decide whether content loading is
							// needed; the fields used later are decoded directly from the TLV
							// records.
							MessageEntity messageEntity = MsgHandler.parseRevMessage(len, data);
							if (messageEntity != null && messageEntity.getMessageType() == 1
									&& (messageEntity.getStateCode() == 18
											|| (messageEntity.getStateCode() == 17 || messageEntity.getStateCode() == 19))) {
								// State codes 18 and 17 go to CalendarLoadingThread and 19 goes to
								// SafetyNewsLoadingBundleThread. The same Bundle object is handed
								// over, and on success the listener puts it back with
								// isReadFinished true, so this branch is skipped on its second
								// pass.
								if (!messageEntity.getCalendarInfoJson().equals("")) {
									if (!isReadFinished) {
										if (messageEntity.getStateCode() == 18 || messageEntity.getStateCode() == 17) {
											CalendarLoadingThread calendarThread = new CalendarLoadingThread();
											CalendarLoadingThread.listBundles.add(listBundles.get(0));
											calendarThread.start(loadingListener);
										} else if (messageEntity.getStateCode() == 19) {
											SafetyNewsLoadingBundleThread safetyNewsLoadingThread = new SafetyNewsLoadingBundleThread();
											SafetyNewsLoadingBundleThread.listBundles.add(listBundles.get(0));
											safetyNewsLoadingThread.start(newsLoadingListener);
										}
										// Removed here because the continue bypasses the removal
										// at the end of the loop.
										listBundles.remove(0);
										continue;
									}
								}
							}
							// Carried into the forwarded bundle and into the release message for
							// panics, respectively; a missing int key reads as 0.
							byte[] confirmMessageId = listBundles.get(0).getByteArray("confirmMessageId");
							int releasedSoundMode = listBundles.get(0).getInt("releasedSoundMode");
							try {
								int count_tmp = 0;
								long groupId = 0;
								byte state = 0;
								byte[] bLen = new byte[2];
								// The first two bytes hold the number of TLV records, converted by
								// ByteUtil.bytesToShort.
								System.arraycopy(data, 0, bLen, 0, 2);
								count_tmp = ByteUtil.bytesToShort(bLen, 0);
								// A zero or negative count only logs, and the bundle is then
								// removed by the common removal at the end of the loop.
								if (count_tmp <= 0) {
									MyLog.write("lujingang", "GetMessage count=" + count_tmp + "list.size=" + listBundles.size());
								} else {

									int time = 0;
									long noticeId = 0;
									byte[] location = null;

									long releasedId = 0;
									int senderId = 0;

									byte noticeType = 0;

									String textContext = "";
									int releasedPanicUserId = 0;

									String senderName = "";

									AlertEntity alertEntity = new AlertEntity();
									// Offset of the first record, just past the two-byte count.
									int start = 2;

									// TLV records: 1-byte tag, 2-byte length, value
									for (int i = 0; i < count_tmp; i++) {
										byte[] seq = new byte[1];
										System.arraycopy(data, start, seq, 0, 1);
										byte[] blenthTlv = new byte[2];
										System.arraycopy(data, start + 1, blenthTlv, 0, 2);

										int lenth = ByteUtil.bytesToShort(blenthTlv, 0);

										byte[] context = new byte[lenth];
										System.arraycopy(data, start + 3, context, 0, lenth);

										Log.i("lujingang", "seq[0]=" + seq[0] + "length=" + lenth + "count=" + count_tmp);

										// The offset is advanced before the zero-length check, so
										// empty records are skipped without losing position. Tags
										// not listed in the switch are ignored.
										start = start + 3 + lenth;
										if (lenth <= 0)
											continue;
										switch (seq[0]) {
										case 0x01:
											groupId = ByteUtil.byteToLong(context);
											Log.i("lujingang", "groupId=" + groupId);
											// remember the groups that have received messages
											try {
												// A group id is written to has_message_groups_shares
												// only the first time it is seen. Any failure here
												// is swallowed, so parsing continues.
												if (MainActivity.has_message_groups_shares != null
														&& MainActivity.has_message_groups_shares.getString(groupId + "", "").equals("")) {
													SharedPreferences.Editor edit = MainActivity.has_message_groups_shares.edit();
													edit.putString(groupId + "", groupId + "");
													edit.commit();
												}
											} catch (Exception e) {
											}
											alertEntity.setAlertGroupId(groupId + "");
											break;
										case 0x02:
											// Only the first value byte is used.
											noticeType = context[0];
											Log.i("lujingang", "noticeType=" + noticeType);
											break;
										case 0x32:
											noticeId = ByteUtil.byteToLong(context);
											Log.i("lujingang", "noticeId=" + noticeId);

											alertEntity.setAlertId(noticeId);
											break;
										case 0x0c:
											// Kept raw; it is later split into an 8-byte latitude
											// followed by an 8-byte longitude, so at least 16
											// bytes are needed.
											location = context;
											break;
										case 0x03:
											// new String(byte[]) decodes with the platform default
											// charset; trim drops padding and whitespace at both
											// ends.
											textContext = new String(context).trim();
											Log.i("lujingang", "textContext=" + textContext);

											break;
										case 0x0e:
											String typeAlert = new String(context).trim();
											Log.i("lujingang", "alertType=" + typeAlert);
											alertEntity.setAlertType(typeAlert);

											break;
										case 0x16:
											byte[] sName = context;
											senderName = new String(sName).trim();
											Log.i("lujingang", "senderName=" + senderName.trim());
											alertEntity.setSenderName(senderName);

											break;
										case 0x17:
											senderId = ByteUtil.bytesToInt(context, 0);
											Log.i("lujingang", "senderId=" + senderId);

											alertEntity.setSenderId(senderId + "");
											break;
										case 0x34:
											time = ByteUtil.bytesToInt(context, 0);
											Log.i("lujingang", "time=" + time);

											alertEntity.setAlertTime(time);
											break;
										case 0x05:
											state = context[0];
											break;
										case 0x13:
											// The value is read as an 8-byte id followed by a
											// 64-byte type and is only logged, so it needs at
											// least 72 bytes.
											byte[] tipId = new byte[8];
											byte[] tipType = new byte[64];
											System.arraycopy(context, 0, tipId, 0, 8);
											System.arraycopy(context, 8, tipType, 0, 64);
											Log.i("lujingang", "tipType=" + new String(tipType).trim() + "tipIdBytes=" + ByteUtil.bytesToInt(tipId, 0));
											break;
										case 0x12:
											try {
												// A failed conversion leaves the value at 0.
												releasedPanicUserId = ByteUtil.bytesToInt(context, 0);
												Log.i("zhujian", "notice_send  info releasedPanicUserId=" + releasedPanicUserId);
											} catch (Exception e) {
											}
											break;
										case 0x10:
											try {
												releasedId = ByteUtil.byteToLong(context);

												Log.i("lujingang", "GetMEssgaeThread releasedId1=" + releasedId);
											} catch (Exception e) {
											}
											break;
										}
									}
									MyLog.write("GetMessage", "groupId=" + groupId + "time=" + time + "noticeId=" + noticeId + "state="
											+ state + "senderId=" + senderId + "releasedId=" + releasedId + "noticeType=" + noticeType);
									// With softClientType 2, notice types 18 and 31 are dropped
									// without being forwarded or deduplicated.
									if (Constants.softClientType == 2 && (noticeType == 18 || noticeType == 31)) {
										listBundles.remove(0);
										continue;
									}
									// For a group missing from MainActivity.groups, message 13
									// goes to MsgHandler.mainHandler at most once per 10 seconds,
									// and only while notice_group_list_req_seqs_map is non-empty.
									// Example: last request at 0 s and a message at 12 s sends,
									// then a message at 15 s is skipped because only 3 s have
									// passed.
									Object groupRun = MainActivity.groups.get(groupId + "");
									if (groupRun == null) {
										if (MsgHandler.mainHandler != null) {
											if (System.currentTimeMillis() - MsgHandler.notice_group_list_req_time > 10 * 1000
													&& MsgHandler.notice_group_list_req_seqs_map.size() > 0) {
												MsgHandler.notice_group_list_req_time = System.currentTimeMillis();

												MsgHandler.mainHandler.sendEmptyMessage(13);

											}
										}
									}

									try {
										// Deduplicates by notice id: a repeat is dropped. The set
										// is cleared once it holds more than 800 ids, so an older
										// id can pass again afterwards. Messages without tag 0x32
										// all use the key "0", so only the first of them passes.
										if (MainActivity.revedMessgeIDs.get(noticeId + "") != null) {

											MyLog.write("GetMessage", "exit noticeId=" + noticeId);
											listBundles.remove(0);
											continue;
										} else {
											if (MainActivity.revedMessgeIDs.size() > 800) {
												MainActivity.revedMessgeIDs.clear();
											}
											MainActivity.revedMessgeIDs.put(noticeId + "", "");
										}
									} catch (Exception e) {
									}

									// Type 17 with state 0 is not forwarded; every other
									// combination is queued for MessageThread, which is started if
									// it is not already running.
									if (noticeType == 17 && state == 0) {

									} else {
										Bundle bundle = new Bundle();
										bundle.putShort("len", len);
										bundle.putByteArray("data", data);
										bundle.putLong("groupId", groupId);
										bundle.putInt("sendId", senderId);
										bundle.putInt("state", state);
										bundle.putInt("noticeType", noticeType);
										bundle.putByteArray("confirmMessageId", confirmMessageId);
										MessageThread.listBundles.add(bundle);
										MyLog.write("GetMessage", "noticeId=" + noticeId + "MessageThread.isRunining" + MessageThread.isRunining);

										if (!MessageThread.isRunining) {
											new MessageThread().start();
										}
									}
									Log.i("lujingang", "GetMEssgaeThread releasedId2=" + releasedId + "noticeType=" + noticeType + "state=" + state);
									// Notice type 17 is handled as a panic. A non-zero released id
									// replaces the notice id as the panic id, which is then used
									// as the map key and the preference key.
									if (noticeType == 17) {
										Panic panicByMessage = new Panic();
										panicByMessage.setTime(time);
										panicByMessage.setUserId(senderId);
										panicByMessage.setUserName(senderName + "");
										panicByMessage.setGroupId(groupId + "");
										panicByMessage.setPanicId(noticeId);
										panicByMessage.setState(state);
										panicByMessage.setPanicReleaseInfo(textContext);
										panicByMessage.setLocalTime(System.currentTimeMillis());

										if (releasedId != 0) {
											panicByMessage.setPanicId(releasedId);
										}
										// State 1 adds a new panic. It is skipped when the same
										// sender already has a panic in this group or when the id
										// was released earlier; the check at 307 matches ids added
										// by the release branch below.
										if (state == 1) {
											boolean hasPanic = false;
											// a failed lookup counts as no ongoing panic
											try {
												ConcurrentHashMap<String, Panic> map = MainActivity.panicMaps.get(groupId + "");
												if ((map != null) && (map.size() > 0)) {
													Panic panic = null;
													for (String key : map.keySet()) {
														panic = map.get(key);
														if (panic.getUserId() == senderId) {
															hasPanic = true;
															break;
														}
													}
												}
											} catch (Exception e) {
											}
											if (hasPanic) {
												listBundles.remove(0);
												continue;
											}
											if (JNIMsgProxy.releasedIds.contains(noticeId + "")) {
												listBundles.remove(0);
												continue;
											}
											// Without a location record, the panic keeps whatever
											// latitude and longitude Panic starts with.
											if (location != null) {
												byte[] lat = new byte[8];
												System.arraycopy(location, 0, lat, 0, 8);
												byte[] lon = new byte[8];
												System.arraycopy(location, 8, lon, 0, 8);

												double latitude = ByteUtil.getDouble(lat);
												double longitude = ByteUtil.getDouble(lon);
												Log.i("lujingang", "latitude=" + latitude + "longitude=" + longitude);

												panicByMessage.setLongitude(longitude);
												panicByMessage.setLatitude(latitude);
											}
											// Panics are stored per group, keyed by panic id, in a
											// ConcurrentHashMap that is created on first use.
											ConcurrentHashMap<String, Panic> ongoingPanicMap = MainActivity.panicMaps.get(groupId + "");
											if (ongoingPanicMap != null) {
												ongoingPanicMap.put(panicByMessage.getPanicId() + "", panicByMessage);
											} else {
												ongoingPanicMap = new ConcurrentHashMap<String, Panic>();
												ongoingPanicMap.put(panicByMessage.getPanicId() + "", panicByMessage);
												MainActivity.panicMaps.put(groupId + "", ongoingPanicMap);
											}
											// An open chat for the same group gets message 91, but
											// only when the panic has a non-zero coordinate.
											if (Constants.mContext != null && Constants.mContext instanceof ChatActivity
													&& ChatActivity.groupEntity != null
													&& ("" + ChatActivity.groupEntity.getGroupId()).equals(panicByMessage.getGroupId())) {
												if (panicByMessage.getLatitude() != 0 || panicByMessage.getLongitude() != 0) {
													if (ChatActivity.handler != null) {
														ChatActivity.handler.sendEmptyMessage(91);
													}
												}
											}
											if (MainActivity.handler != null) {
												// For panics from users other than
												// Constants.shortNum, the "emergency_msg"+account
												// preferences record each panic id once. Only that
												// first sighting posts messages 6 and 48.
												if (panicByMessage.getUserId() != Constants.shortNum) {
													SharedPreferences emergencySharePreference = Constants.mContext
															.getSharedPreferences("emergency_msg" + Constants.account, Context.MODE_PRIVATE);
													if (emergencySharePreference.getString(panicByMessage.getPanicId() + "", "").equals("")) {

														if (Constants.mContext != null) {
															SharedPreferences.Editor edit = emergencySharePreference.edit();
															edit.putString(panicByMessage.getPanicId() + "", panicByMessage.getPanicId() + "");
															edit.commit();
														}
														// The sound group is set only when no panic sound is
														// playing, disturb mode is off and onLineMute is 0.
														if (!PanicAoundService.isPanicSoundPalying && Constants.mContext != null && !Constants.IS_DISTURB_MODEL
																&& Constants.onLineMute == 0) {
															MainActivity.panicPlayingSoundGroupId = panicByMessage.getGroupId();
														}
														Message msg = new Message();
														msg.getData().putString("panicId", panicByMessage.getPanicId() + "");
														msg.what = 6;
														// Posts are delayed 10 s within 10 s of loginInTime
														// and 1.5 s otherwise. Message 48 instead waits 20 s
														// while NoticeGroupsActivity.list is empty, so a
														// panic 4 s after login with groups loaded waits
														// 10000 ms.
														if (System.currentTimeMillis() - JNIMsgProxy.loginInTime <= 10000) {
															MainActivity.handler.sendMessageDelayed(msg, 10000);
														} else {
															MainActivity.handler.sendMessageDelayed(msg, 1500);
														}
														Message msgTemp = new Message();
														msgTemp.what = 48;
														msgTemp.getData().putSerializable("panic", panicByMessage);

														long delayTime = 0;
														if (NoticeGroupsActivity.list.size() == 0) {
															delayTime = 20000;
														} else if (System.currentTimeMillis() - JNIMsgProxy.loginInTime <= 10000) {
															delayTime = 10000;
														} else {
															delayTime = 1500;
														}

														MainActivity.handler.sendMessageDelayed(msgTemp, delayTime);
													}
												}
											}
											if (Constants.mContext instanceof OngoingAlertActivity) {
												if (OngoingAlertActivity.groupEntity.getGroupId() == groupId) {

													if (OngoingAlertActivity.handler != null) {
														OngoingAlertActivity.handler.sendEmptyMessage(3);

													}
												}
											}
										} else if (state == 2 || state == 5) {
											Log.i("lujingang", "GetMEssgaeThread releasedId3=" + releasedId + "noticeType=" + noticeType + "state=" + state);
											JNIMsgProxy.releasedIds.add(panicByMessage.getPanicId() + "");
											Panic panic;
											ConcurrentHashMap<String, Panic> ongoingPanicMap;
											ongoingPanicMap = MainActivity.panicMaps.get(groupId + "");
											boolean isRemoved = false;
											if (ongoingPanicMap != null) {

												// There is no break, so every panic in the group
												// whose user id equals releasedPanicUserId is
												// removed; ConcurrentHashMap iteration allows
												// removal while iterating.
												for (String key : ongoingPanicMap.keySet()) {
													panic = ongoingPanicMap.get(key);
													if (panic.getUserId() == releasedPanicUserId) {
														panicByMessage.setPanicSenderName(panic.getUserName());
														ongoingPanicMap.remove(key);
														isRemoved = true;
													}
												}
											}
											MyLog.write("lujingang", "GetMEssgaeThread releasedPanicUserId=" + releasedPanicUserId + "noticeType=" + noticeType + "state=" + state);
											// If nothing was removed, the release is dropped
											// without any screen update.
											if (!isRemoved) {
												listBundles.remove(0);
												continue;
											} else {
												if (MainActivity.handler != null) {
													Bundle data2 = new Bundle();
													data2.putLong("releaseid", releasedId);
													data2.putLong("groupid", groupId);
													Message msg = Message.obtain();
													msg.setData(data2);
													msg.what = 10;
													MainActivity.handler.sendMessage(msg);
												} else {
													if (MainActivity.handler != null) {
														Bundle data2 = new Bundle();
														data2.putLong("releaseid", releasedId);
														data2.putLong("groupid", groupId);
														Message msg = Message.obtain();
														msg.setData(data2);
														msg.what = 10;
														MainActivity.handler.sendMessageDelayed(msg, 3000);
													}
												}

											}

											if (Constants.mContext instanceof OngoingAlertActivity) {
												if (OngoingAlertActivity.groupEntity.getGroupId() == groupId) {
													if (OngoingAlertActivity.handler != null) {
														OngoingAlertActivity.handler.sendEmptyMessage(3);
													}
												}
											}
											// A release from another user posts message 81 with
											// the panic and the sound mode; the delay follows the
											// same three-way rule as message 48.
											if (senderId != Constants.shortNum) {
												Message msg = new Message();
												msg.what = 81;
												panicByMessage.setState(state);
												msg.getData().putSerializable("panic", panicByMessage);
												msg.getData().putInt("releasedSoundMode", releasedSoundMode);
												long delayTime = 0;
												if (NoticeGroupsActivity.list.size() == 0) {
													delayTime = 20000;
												} else if (System.currentTimeMillis() - JNIMsgProxy.loginInTime <= 10000) {
													delayTime = 10000;
												} else {
													delayTime = 1500;
												}
												MainActivity.handler.sendMessageDelayed(msg, delayTime);
											}

										} else {
											// Other panic states update the location of this
											// sender's existing panic in the group and then post
											// message 22 to the chat handler.
											if (senderId != Constants.shortNum) {

												double longitude = 0.0;
												double latitude = 0.0;
												// A missing or short location makes arraycopy throw;
												// the exception is swallowed, and both coordinates
												// stay 0, which is treated as having no GPS fix.
												try {
													byte[] lat = new byte[8];
													System.arraycopy(location, 0, lat, 0, 8);
													byte[] lon = new byte[8];
													System.arraycopy(location, 8, lon, 0, 8);

													latitude = ByteUtil.getDouble(lat);
													longitude = ByteUtil.getDouble(lon);
													Log.i("lujingang", "latitude=" + latitude + "longitude=" + longitude);

													panicByMessage.setLongitude(longitude);
													panicByMessage.setLatitude(latitude);
												} catch (Exception e) {
												}

												if (latitude == 0 && longitude == 0) {

													ConcurrentHashMap<String, Panic> map;
													map = MainActivity.panicMaps.get(groupId + "");
													Panic oldPanic;
													if (map != null) {
														for (String key : map.keySet()) {
															oldPanic = map.get(key);
															if (oldPanic.getUserId() == senderId) {
																try {
																	map.get(key).setHasGPS(false);
																	map.get(key).setLocalTime(System.currentTimeMillis());
																} catch (Exception e) {
																}
																break;
															}

														}
													}

												} else {
													ConcurrentHashMap<String, Panic> map;
													map = MainActivity.panicMaps.get(groupId + "");
													Panic oldPanic;
													if (map != null) {
														for (String key : map.keySet()) {
															oldPanic = map.get(key);
															if (oldPanic.getUserId() == senderId) {
																try {
																	double oldLongitude = map.get(key).getLongitude();
																	double oldLatitude = map.get(key).getLatitude();

																	map.get(key).setHasGPS(true);
																	map.get(key).setLongitude(longitude);
																	map.get(key).setLatitude(latitude);
																	map.get(key).setLocalTime(System.currentTimeMillis());

																	// Message 91 goes to the open chat only on the first
																	// fix, when the stored coordinates were both 0
																	// before this update.
																	if (oldLongitude == 0 && oldLatitude == 0) {

																		if (Constants.mContext != null && Constants.mContext instanceof ChatActivity
																				&& ChatActivity.groupEntity != null
																				&& ("" + ChatActivity.groupEntity.getGroupId()).equals(panicByMessage.getGroupId())) {
																			if (longitude != 0 || latitude != 0) {
																				if (ChatActivity.handler != null) {
																					ChatActivity.handler.sendEmptyMessage(91);
																				}
																			}
																		}
																	}
																} catch (Exception e) {
																}
																break;
															}

														}
													}

												}

												Message msg = new Message();
												msg.getData().putSerializable("panic", panicByMessage);
												msg.what = 22;
												if (ChatActivity.handler != null)
													ChatActivity.handler.sendMessage(msg);
											}
										}

										// For states 1, 2 and 5, the open screen is refreshed: the
										// chat or member chooser only when it shows this group,
										// and the group list in any case.
										if (Constants.mContext instanceof ChatActivity && (state == 1 || state == 2 || state == 5)
												&& ChatActivity.groupEntity.getGroupId() == groupId) {
											if (ChatActivity.handler != null) {
												ChatActivity.handler.sendEmptyMessage(76);
											}
										} else if (Constants.mContext instanceof NoticeGroupsActivity && (state == 1 || state == 2 || state == 5)) {

											if (NoticeGroupsActivity.handler != null) {
												NoticeGroupsActivity.handler.sendEmptyMessage(3);
											}
										} else if (Constants.mContext instanceof ChooseChatMemberActivity && (state == 1 || state == 2 || state == 5)) {
											if (ChatActivity.groupEntity.getGroupId() == groupId) {
												if (ChooseChatMemberActivity.handler != null) {
													ChooseChatMemberActivity.handler.sendEmptyMessage(4);
												}
											}
										}
										// States other than 1, 2 and 5 stop here. Since notice
										// type 17 differs from 15, the alert block below would not
										// run for them anyway.
										if (state == 2 || state == 1 || state == 5) {
											if (state == 2 || state == 5) {
												if (MainActivity.handler != null) {
													MainActivity.handler.sendEmptyMessage(11);
												}
											}
										} else {
											listBundles.remove(0);
											continue;
										}

									}
									// Notice type 15 is an alert. States 3 and 4 re-parse the
									// payload to fill in the sender role type and name.
									if (noticeType == 15) {
										if (state == 3 || state == 4) {
											MessageEntity msgEntity = MsgHandler.parseRevMessage(len, data);
											alertEntity.setSenderRoleType(msgEntity.getSenderType());
											alertEntity.setSenderName(msgEntity.getSenderName());
										}

										// State 3 adds an alert. It is skipped when the id was
										// released or is already in the group's map; otherwise it
										// is stored per group and keyed by alert id.
										if (state == 3) {
											ConcurrentHashMap<String, AlertEntity> newConcurrentHashMap;
											if (JNIMsgProxy.releasedIds.contains(noticeId + "")) {
												listBundles.remove(0);
												continue;
											}
											ConcurrentHashMap<String, AlertEntity> ongoingAlertMap = MainActivity.ongoingAlertMaps.get(groupId + "");
											if (ongoingAlertMap != null) {
												if (ongoingAlertMap.get(alertEntity.getAlertId() + "") != null) {
													listBundles.remove(0);
													continue;
												} else {

													ongoingAlertMap.put(alertEntity.getAlertId() + "", alertEntity);
													Log.i("zhujian", "来");
													Log.i("ongoingAlertMaps",
															groupId + " UnLogin a " + MainActivity.ongoingAlertMaps.get(groupId + "").size());
												}
											} else {
												newConcurrentHashMap = new ConcurrentHashMap<String, AlertEntity>();
												newConcurrentHashMap.put(alertEntity.getAlertId() + "", alertEntity);
												MainActivity.ongoingAlertMaps.put(groupId + "", newConcurrentHashMap);
											}

											// The alert id is recorded in the same preference file
											// as panics. Message 9 is posted only when the id was
											// not there before, or when there is no context, which
											// leaves the string empty.
											String emergencyShared = "";
											SharedPreferences emergencySharePreference = null;
											if (Constants.mContext != null) {
												emergencySharePreference = Constants.mContext.getSharedPreferences(
														"emergency_msg" + Constants.account, Context.MODE_PRIVATE);

												emergencyShared = emergencySharePreference.getString(alertEntity.getAlertId() + "", "");
												MyLog.write("GetMessageThread ",
														"alertId=" + alertEntity.getAlertId() + " emergencySharePreference.id=" + emergencyShared
																+ "alertTime=" + alertEntity.getAlertTime());
												if (emergencyShared.equals("")) {
													SharedPreferences.Editor edit = emergencySharePreference.edit();
													edit.putString(alertEntity.getAlertId() + "", alertEntity.getAlertId() + "");
													edit.commit();
												}
											}

											if (MainActivity.handler != null && emergencyShared.equals("")) {
												Message msg = new Message();
												msg.what = 9;
												msg.getData().putSerializable("alertEntity", alertEntity);

												if (System.currentTimeMillis() - JNIMsgProxy.loginInTime <= 10000) {
													MainActivity.handler.sendMessageDelayed(msg, 10000);
												} else {
													MainActivity.handler.sendMessageDelayed(msg, 1500);
												}
											}
										} else if (state == 4) {
											Log.i("lujingang", "alert release");
											ConcurrentHashMap<String, AlertEntity> ongoingAlertMap;
											// State 4 releases an alert. Without a released id,
											// the notice id is used, and it is added to
											// releasedIds so a later state 3 with that id is
											// skipped.
											if (releasedId != 0) {
												JNIMsgProxy.releasedIds.add(releasedId + "");
											} else {
												JNIMsgProxy.releasedIds.add(noticeId + "");
												releasedId = noticeId;
											}
											MyLog.write("Alert", "releasedId=" + releasedId);
											ongoingAlertMap = MainActivity.ongoingAlertMaps.get(groupId + "");
											// The removal and message 2 happen only when the group
											// already has an alert map.
											if (ongoingAlertMap != null) {
												ongoingAlertMap.remove(releasedId + "");
												if (MainActivity.handler != null) {
													Message msg = new Message();
													msg.what = 2;
													msg.getData().putString("alertId", releasedId + "");
													MainActivity.handler.sendMessage(msg);
												}
											}

										}
										// After any type 15 message, whichever known screen is in
										// front is refreshed; the chat and ongoing-alert screens
										// are refreshed only when they show this group.
										if (Constants.mContext instanceof ChatActivity && (ChatActivity.groupEntity.getGroupId() == groupId)) {
											if (ChatActivity.handler != null) {
												ChatActivity.handler.sendEmptyMessage(18);
											}
										} else if (Constants.mContext instanceof NoticeGroupsActivity) {

											if (NoticeGroupsActivity.handler != null) {
												NoticeGroupsActivity.handler.sendEmptyMessage(3);
											}
										} else if (Constants.mContext instanceof OngoingAlertActivity) {
											if (OngoingAlertActivity.groupEntity.getGroupId() == groupId) {
												if (OngoingAlertActivity.handler != null) {
													OngoingAlertActivity.handler.sendEmptyMessage(3);

												}
											}
										}

										if (state == 3) {
											// Alerts from other senders are announced 1.5 s later,
											// with message 1 for a new alert and message 82 (with
											// the sound mode) for a release.
											if (!alertEntity.getSenderId().equals(Constants.shortNum + "")) {
												if (MainActivity.handler != null) {
													alertEntity.setState(state);
													Message msg1 = new Message();
													msg1.getData().putSerializable("alert", alertEntity);
													msg1.what = 1;
													MainActivity.handler.sendMessageDelayed(msg1, 1500);
												}

											}
										} else if (state == 4) {
											if (MainActivity.handler != null) {
												if (senderId != Constants.shortNum) {
													alertEntity.setState(state);
													Message msg = new Message();
													msg.getData().putSerializable("alertEntity", alertEntity);
													msg.getData().putInt("releasedSoundMode", releasedSoundMode);
													msg.what = 82;
													MainActivity.handler.sendMessageDelayed(msg, 1500);
												}
											}
										}
									}

									if (state == 7 || state == 11 || state == 12) {
										if (senderId < Constants.shortNum) {

										} else if (senderId == Constants.shortNum) {

										} else {

										}
									}
								}
								Log.i("lujingang", "message state=" + state);
							} catch (Exception e) {
								// A parsing failure logs the exception together with a hex dump of
								// the payload, and the bundle is then removed below.
								String data2 = "";
								try {
									data2 = byte2hex(data);
								} catch (Exception e2) {
								}
								MyLog.write("lujingang", "GetMessage Error1" + " e=" + e.toString() + "list.size=" + listBundles.size() + "data="
										+ data2);
							}
						} catch (Exception e) {
							MyLog.write("lujingang",
									"GetMessage Erro2r" + " e=" + e.toString() + "list.size=" + listBundles.size());
						}
						// The common removal runs after both catches, so a bundle that fails to
						// parse is dropped instead of being retried forever.
						try {
							listBundles.remove(0);
						} catch (Exception e) {
						}

						// Pausing 500 ms when the queue looks empty gives producers a chance to
						// add more before the loop condition ends the task.
						if (listBundles.size() == 0) {
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}

					}
					// The flag is cleared only after the queue is found empty. Until then, start()
					// calls return without starting a second task. A bundle added just before the
					// flag was cleared is picked up by starting again.
					isRunining = false;
					if (listBundles.size() > 0) {
						start();
					}
				}
			});
		}
		}
	}

	/**
	 * Each byte is masked to 0..255 and written as two lowercase hex digits, each preceded by a
	 * space; for example, {0x0A, (byte) 0xFF} becomes " 0a ff". An empty array gives an empty
	 * string.
	 */
	private static String byte2hex(byte[] b) {
		String hs = "";
		String stmp = "";
		for (int n = 0; n < b.length; n++) {
			stmp = (Integer.toHexString(b[n] & 0XFF));
			if (stmp.length() == 1) {
				hs = hs + " 0" + stmp;
			} else {
				hs = hs + " " + stmp;
			}
		}
		return hs;
	}

	/**
	 * On success, the loaded bundle is flagged isReadFinished and appended at the tail, so it is
	 * handled after entries already queued; then the drain is started if it is idle. loadingFailed
	 * does nothing, so a failed load drops the message.
	 */
	public static CalendarLoadingThread.LoadingListener loadingListener = new CalendarLoadingThread.LoadingListener() {

		@Override
		public void loadingSuccess(Bundle b) {
			GetMessageThread thread = new GetMessageThread();
			b.putBoolean("isReadFinished", true);
			listBundles.add(b);
			thread.start();
		}

		@Override
		public void loadingFailed(Bundle b) {
		}
	};

	/**
	 * Works the same way as the calendar listener, for bundles handed to
	 * SafetyNewsLoadingBundleThread with state code 19.
	 */
	public static SafetyNewsLoadingBundleThread.LoadingListener newsLoadingListener = new SafetyNewsLoadingBundleThread.LoadingListener() {

		@Override
		public void loadingSuccess(Bundle b) {
			GetMessageThread thread = new GetMessageThread();
			b.putBoolean("isReadFinished", true);
			listBundles.add(b);
			thread.start();
		}

		@Override
		public void loadingFailed(Bundle b) {
		}
	};
}
