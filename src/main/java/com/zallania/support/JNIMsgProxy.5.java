package com.zallania.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.db.ApplyDao;
import com.zallania.jalsatec.activity.circle.CircleEditActivity;
import com.zallania.jalsatec.activity.creategroup.CreateGroupMainActivity;
import com.zallania.jalsatec.activity.creategroup.GroupAddPersonActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.main.NotificationCenterActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.DetailsActivity;
import com.zallania.jalsatec.activity.noticegroup.TipTypeActivity;
import com.zallania.jalsatec.activity.noticegroup.TipsManageActivity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.JoinApplyEntity;
import com.zallania.jalsatec.entity.UserEntity;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.handler.task.MsgManager;
import com.zallania.jalsatec.interfaces.ServiceApplyListener;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.log.MyLog;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Receives decoded server responses for the native messaging layer and forwards them to whichever
 * activity handlers exist; a null static handler means that screen is not listening and the
 * message is dropped.
 */
public class JNIMsgProxy{

	public static List<ServiceApplyListener> SERVICE_LISTENERS = new ArrayList<ServiceApplyListener>();
	/**
	 * Keys of join-apply records already seen, used to drop repeated notifications; it grows with
	 * every parsed record.
	 */
	public static List<String> JOININFO_MSGSEQ_LIST = new ArrayList<String>();

	public void notice_group_join_apply_info(int msgSeq, short len, byte[] data) {
		Log.i("JNIMsgProxy","notice_group_join_apply_info msgSeq="+msgSeq+";len="+len);
		// The membership test uses the message sequence as text, so only a sequence already in the
		// list causes an early return.
		if (JOININFO_MSGSEQ_LIST
				.contains(msgSeq + "")) {
			// Trimming happens only on this duplicate path: past 200 entries the 100 oldest are
			// removed, leaving at least 101.
			if (JOININFO_MSGSEQ_LIST
					.size() > 200) {
				for (int k = 0; k < 100; k++)
					JOININFO_MSGSEQ_LIST
							.remove(0);
			}
			return;
		}
		Log.i("JNIMsgProxy","notice_group_join_apply_info len2="+len);
		JoinApplyEntity joinApply = new JoinApplyEntity();
		// Payload is a 2-byte record count, then records of 1-byte tag, 2-byte length and value;
		// for example, a tag-1 record with length 8 takes 1+2+8 = 11 bytes.
		if (len > 0 && data != null && data.length >= 2) {
			int offset = 0;
			byte[] count_b = new byte[2];
			System.arraycopy(data, offset, count_b, 0, 2);
			offset = offset + 2;
			int count = ByteUtil.bytesToShort(count_b, 0);

			if (count > 0) {
				long groupId_tem = 0;
				int userId_tem = 0;
				for (int i = 0; i < count; i++) {
					// Stops when even the 3-byte tag and length header would run past the buffer,
					// so a short payload yields a partly filled entity.
					if (offset + 3 > data.length) {
						break;
					}
					/** 1 字节 **/
					byte[] seq = new byte[1];
					System.arraycopy(data, offset, seq, 0, 1);
					offset = offset + 1;
					/** 2 字节 **/
					byte[] length_b = new byte[2];
					System.arraycopy(data, offset, length_b, 0, 2);
					offset = offset + 2;
					int length = ByteUtil.bytesToShort(length_b, 0);
					// A negative length or one reaching past the buffer ends parsing before the
					// copy could throw.
					if (length < 0 || offset + length > data.length) {
						break;
					}

					byte[] value = new byte[length];
					System.arraycopy(data, offset, value, 0, length);
					offset = offset + length;

					Log
							.i("devlog",
									"notice_group_join_apply_info seq="
											+ seq[0] + "length=" + length);
					if (length > 0) {
						switch (seq[0]) {
							case 1:
								groupId_tem = ByteUtil.bytesToLong(value, 0);
								joinApply.setGroupId(groupId_tem);
								MyLog.write("notice_group_join_apply_info",
										"groupId="+groupId_tem);
								break;
							case 2:
								userId_tem = ByteUtil.bytesToInt(value, 0);
								joinApply.setUserId(userId_tem);
								break;
							case 3:
								String userName_tem = ByteUtil
										.getStringFromByteArray(value, 0, length);
								joinApply.setUserName(userName_tem);
								break;
							case 4:
								byte applyFlag = value[0];
								Log.i("JNIMsgProxy","applyFlag:"
										+ applyFlag);
								joinApply.setApplyFlag(applyFlag);
								break;
						}
					}

					// groupId and userId carry over from earlier records, so the key added for
					// each record reflects the values seen so far, with 0 for any not yet read.
					String chkStr = groupId_tem + "_" + userId_tem;
					JOININFO_MSGSEQ_LIST.add(chkStr);
				}
			}
		}

		// Registered listeners take over handling; the apply is stored locally only when none are
		// registered.
		if (SERVICE_LISTENERS.size() > 0) {
			for (ServiceApplyListener listener : SERVICE_LISTENERS) {
				listener.onJoinApply(joinApply);
			}
		} else {
			if (Constants.mContext != null) {
				// new join request
				if (joinApply.getApplyFlag() == Constants.FLAG_JOIN_APPLY) {
					ApplyDao dao = new ApplyDao(Constants.mContext);
					joinApply.setState((byte) 0);
					dao.add(joinApply);
				} else if (joinApply.getApplyFlag() == Constants.FLAG_JOIN_CANCEL
						|| joinApply.getApplyFlag() == Constants.FLAG_JOIN_REJECTED) {
					ApplyDao dao = new ApplyDao(Constants.mContext);
					dao.delete(joinApply);
				}
			}
		}
		if (MainActivity.handler != null) {
			MainActivity.handler.sendEmptyMessage(30);
		}
	}

	public void notice_group_emergency_status_res(int msgSeq, int len,
												  byte[] data, int silence_flag, long silence_time) {
		MyLog.write("notice_group_emergency_status_res","silence_time="+silence_time+"local_silence_time="+local_silence_time);
		// Only a strictly newer silence time updates the mute state; an equal or older one is
		// ignored, though the group cleanup below still runs.
		if (local_silence_time < silence_time) {
			local_silence_time = silence_time;
			if (silence_flag == 1)
				Constants.onLineMute = 1;
			else
				Constants.onLineMute = 0;
			if (BusinessMainActivity.handler != null) {
				int what = 32;
				BusinessMainActivity.handler.sendEmptyMessage(what);
			}
			if (NoticeGroupsActivity.handler != null) {
				int what = 22;
				NoticeGroupsActivity.handler.sendEmptyMessage(what);
			}
		}
		String groupIdStr = "";
		try {
			// The group id was recorded under the request's sequence; any exception here, such as
			// a null map, is swallowed and leaves groupIdStr empty.
			groupIdStr = notice_group_emergency_status_req_ids.get(msgSeq
					+ "");
			// 清除相关信息
			if (MainActivity.panicMaps.get(groupIdStr) != null)
			{
				MainActivity.panicMaps.get(groupIdStr).clear();
			}

			 if (MainActivity.ongoingReunification != null) {
	                MainActivity.ongoingReunification.remove(groupIdStr);
	            }
			if (MainActivity.ongoingAlertMaps.get(groupIdStr) != null)
			{
				MainActivity.ongoingAlertMaps.get(groupIdStr).clear();
			}
		} catch (Exception e) {

		}

		MyLog.write("JNIMsgProxy","notice_group_emergency_status_res seq="+msgSeq+"len="+len+"NoticeGroupEmergencyStatusThread.isRunining="+NoticeGroupEmergencyStatusThread.isRunining);
		Log.i("JNIMsgProxy","notice_group_emergency_status_reslen="+len);
		// Responses are queued for a single worker thread, which is started only when none is
		// marked running.
		if (len > 0) {
			Bundle bundle = new Bundle();
			bundle.putByteArray("data", data);
			bundle.putString("groupId", groupIdStr);
			NoticeGroupEmergencyStatusThread.listBundles.add(bundle);
			MyLog.write("JNIMsgProxy",
					"notice_group_emergency_status_res listBundles.size="
							+ NoticeGroupEmergencyStatusThread.listBundles.size()
							+ "isrunnig="
							+ NoticeGroupEmergencyStatusThread.isRunining);
			if (!NoticeGroupEmergencyStatusThread.isRunining) {
				MyLog
						.write("devlog",
								"notice_group_emergency_status_res NoticeGroupEmergencyStatusThread.isRunining="
										+ NoticeGroupEmergencyStatusThread.isRunining);
				new NoticeGroupEmergencyStatusThread().start();
			}
		}
	}

	public void tip_process_info_res(int seq, short len, byte[] data) {
		Log.i("devlog", "tip_process_info_res1 len=" + len);
		try {
			// The pending timer for this sequence is stopped before dispatch; a failure to stop it
			// does not block the response.
			MsgManager.stopTimerTaskMsg(seq);
		} catch (Exception e) {
		}

		if (TipTypeActivity.handler != null) {
			Log.i("devlog", "tip_process_info_res2 len=" + len);
			Message msg = new Message();
			msg.what = 13;
			msg.getData().putShort("len", len);
			msg.getData().putByteArray("data", data);
			msg.getData().putInt("msgSeq", seq);
			TipTypeActivity.handler.sendMessage(msg);
		}
	}

	public void open_tip_res(int seq, short len, byte[] data) {
		Log.i("devlog", "open_tip_res len=" + len);
		// A response whose requesting group differs from the group open in ChatActivity is
		// discarded; without a recorded group or an open chat it is forwarded.
		if (MsgHandler.open_tip_req_seq_map.get(seq + "") != null) {
			long groupID = MsgHandler.open_tip_req_seq_map.get(seq + "");
			if (ChatActivity.groupEntity != null
					&& ChatActivity.groupEntity.getGroupId() != groupID) {
				MyLog.write("devlog", "open_tip_res len=" + len
						+ "groupId=" + groupID + "seq=" + seq);
				return;
			}
		}
		if (ChatActivity.handler != null) {
			Message msg = new Message();
			msg.what = 36;
			msg.getData().putShort("len", len);
			msg.getData().putByteArray("data", data);
			ChatActivity.handler.sendMessage(msg);
		}
	}

	public void user_id_validation_query_res(int seq, short len, byte[] data) {
		Log.i("devtrace", "user_id_validation_query_res len=" + len);
		if(Constants.mContext!=null){
			// The response is routed by which activity is the current context; any other context
			// drops it.
			if (Constants.mContext instanceof GroupAddPersonActivity) {
				if( GroupAddPersonActivity.handler!=null){
					Message msg = Message.obtain();
					msg.what = 1;
					msg.getData().putShort("len", len);
					msg.getData().putByteArray("data", data);
					GroupAddPersonActivity.handler.sendMessage(msg);
				}
			} else if (Constants.mContext instanceof CircleEditActivity) {
				if( CircleEditActivity.handler!=null){
					Message msg = Message.obtain();
					msg.what = 12;
					msg.getData().putShort("len", len);
					msg.getData().putByteArray("data", data);
					CircleEditActivity.handler.sendMessage(msg);
				}
			}
		}
	}

	public void notice_group_join_apply_list_res(int msgSeq, short len,
												 byte[] data) {
		Log.i("devlog","notice_group_join_apply_list_res seq="
				+ msgSeq + "len=" + len);
		if (len > 0) {
			Bundle bundle = new Bundle();
			bundle.putByteArray("data", data);
			NoticeGroupApplyInfoThread.listBundles.add(bundle);
			if (!NoticeGroupApplyInfoThread.isRunining) {
				new NoticeGroupApplyInfoThread().start();
			}
		}
	}

	public void notice_group_join_apply_result_info_res(int msgSeq, short len,
														byte[] data) {
		Log.i("JNIMsgProxy","notice_group_join_apply_result_info_res:seq:"+msgSeq);
		// Stays 2 when no tag-1 record with a value is present, so the receiver sees 2 for an
		// empty or short payload.
		int result = 2;
		if (len > 0 && data != null && data.length >= 2) {
			int offset = 0;
			byte[] count_b = new byte[2];
			System.arraycopy(data, offset, count_b, 0, 2);
			offset = offset + 2;
			int count = ByteUtil.bytesToShort(count_b, 0);

			if (count > 0) {
				for (int i = 0; i < count; i++) {
					if (offset + 3 > data.length) {
						break;
					}
					/** 1 字节 **/
					byte[] seq = new byte[1];
					System.arraycopy(data, offset, seq, 0, 1);
					offset = offset + 1;
					/** 2 字节 **/
					byte[] length_b = new byte[2];
					System.arraycopy(data, offset, length_b, 0, 2);
					offset = offset + 2;
					int length = ByteUtil.bytesToShort(length_b, 0);
					if (length < 0 || offset + length > data.length) {
						break;
					}

					byte[] value = new byte[length];
					System.arraycopy(data, offset, value, 0, length);
					offset = offset + length;

					if (length > 0) {
						if (seq[0] == 1) {
							result = ByteUtil.bytesToInt(value, 0);
							Log.i("JNIMsgProxy","notice_group_join_apply_result_info_res,operateResult:"+result);
						}
					}
				}
			}
		}

		if (NotificationCenterActivity.handler != null) {
			Message msg = Message.obtain();
			Bundle bundle = new Bundle();
			bundle.putInt("msgSeq", msgSeq);
			bundle.putInt("result", result);
			msg.setData(bundle);
			msg.what = 2;
			NotificationCenterActivity.handler.sendMessage(msg);
		}
	}


	public void delete_tip_res(int seq, short len, byte[] data) {
		Log.i("devlog", "delete_tip_res msgSeq" + seq + "len=" + len);
		if (TipsManageActivity.handler != null) {
			Message msg = new Message();
			// len is stored with putInt here, unlike the putShort used elsewhere, so the receiver
			// must read it as an int.
			msg.getData().putInt("len", len);
			msg.getData().putByteArray("data", data);
			msg.getData().putInt("msgSeq", seq);
			msg.what = 4;
			TipsManageActivity.handler.sendMessage(msg);
		}
	}

	public static Map<String, String> notice_group_emergency_status_req_ids;
	public static Map<String, UserEntity> vipUserMap;
	public static Map<String,String> vip_verify_req_seq_map;
	public static Map<String,String> vip_verify_res_seq_map;
	/**
	 * Latest silence time applied; compared against each emergency status response.
	 */
	public static long local_silence_time;
	/**
	 * Same count and tag-length-value layout as the join-apply payload, but with no bounds checks;
	 * any exception is caught at the end, which also skips the handler dispatch below.
	 */
	public void vip_verify_res(int seq, short len, byte[] data) {
		try {
			if (len > 0) {
				int offset = 0;
				byte[] count_b = new byte[2];
				System.arraycopy(data, offset, count_b, 0, 2);
				offset = offset + 2;
				int count = ByteUtil.bytesToShort(count_b, 0);
				Log.i("devlog", "VIP_VERIFY_RES count=" + count);
				if (count > 0) {
					long groupId = 0;
					String logoUrl = "";
					String vipId = "";
					UserEntity vipUser = new UserEntity();
					vipUser.setGetVipInfoTime(System.currentTimeMillis());
					for (int i = 0; i < count; i++) {
						/** 1 字节 **/
						byte[] seq_b = new byte[1];
						System.arraycopy(data, offset, seq_b, 0, 1);
						offset = offset + 1;
						int seq1 = seq_b[0];
						/** 2 字节 **/
						byte[] length_b = new byte[2];
						System.arraycopy(data, offset, length_b, 0, 2);
						offset = offset + 2;
						int length = ByteUtil.bytesToShort(length_b, 0);
						byte[] value = new byte[length];
						System.arraycopy(data, offset, value, 0, length);
						offset = offset + length;

						if (length > 0) {
							Log.i("devlog", "VIP_VERIFY_RES seq=" + seq1
									+ "len=" + length);
							switch (seq1) {
								case 1:
									int result = ByteUtil.bytesToInt(value, 0);
									Log.i("devlog", "VIP_VERIFY_RES result="
											+ result);
									break;
								case 2:
									// Tag 2 holds a 32-byte name field followed by three 4-byte
									// ints at offsets 32, 36 and 40, so the value must be at least
									// 44 bytes.
									byte[] userNameByte = new byte[32];
									System
											.arraycopy(value, 0, userNameByte, 0, 32);
									int userId = ByteUtil.bytesToInt(
											userNameByte, 0);
									Log.i("devlog", "vip userName="
											+ new String(userNameByte).trim()
											+ "vipUserId=" + userId);

									byte[] maxGroupNumB = new byte[4];
									System
											.arraycopy(value, 32, maxGroupNumB, 0, 4);
									Log.i("devlog", "vip maxGroupNum="
											+ ByteUtil.bytesToInt(maxGroupNumB,
											0));
									byte[] hasCreateNumB = new byte[4];
									System.arraycopy(value, 36, hasCreateNumB,
											0, 4);
									Log.i("devlog", "vip hasCreateNum="
											+ ByteUtil.bytesToInt(
											hasCreateNumB, 0));

									byte[] groupMaxMemberNumB = new byte[4];
									System.arraycopy(value, 40,
											groupMaxMemberNumB, 0, 4);
									Log
											.i("devlog",
													"vip groupMaxMemberNum="
															+ ByteUtil
															.bytesToInt(
																	groupMaxMemberNumB,
																	0));
									break;

								case 4:
									logoUrl = new String(value).trim();
									Log.i("devlog", "logoUrl=" + logoUrl);
									vipUser.setLogUrl(logoUrl);
									break;

								case 7:

									try {
										// Tag 7 holds an 8-byte timestamp followed by the URL in
										// the remaining bytes; a value shorter than 8 bytes is
										// skipped by the inner catch.
										byte[] timeStampBt = new byte[8];
										System.arraycopy(value, 0, timeStampBt,
												0, 8);
										long timeStamp = ByteUtil.bytesToLong(
												timeStampBt, 0);
										byte[] value1 = new byte[value.length - 8];
										System.arraycopy(value, 8, value1, 0,
												value.length - 8);
										String url = new String(value1).trim();
										vipUser.setTipAllFileTimestamp(timeStamp);
										vipUser.setTipAllFileUrl(url);
										Log.i("devlog", "VIP_VERIFY_RES url=" + url
												+ "timeStamp=" + timeStamp);
									}catch (Exception e){}

									break;

								case 8:

									// Each tag-8 record enables one capability, so several tag-8
									// records together set several flags.
									byte version = value[0];
									if (version == 1) {
										vipUser.setSupportAlert(true);
									} else if (version == 2) {
										vipUser.setSupportCall(true);
									} else if (version == 3) {
										vipUser.setSupportBst(true);
									}else if (version == 4){//支持流媒体
										vipUser.setSupportVOD(true);
									}
									else if (version == 5){//support email
										vipUser.setSupportEmail(true);
									}else if (version == 6){//support sms
										vipUser.setSupportSMS(true);
									}
									break;
								case 10:
									try {
										vipId = new String(value).trim();
										try {
											vipUser.setVIPID(vipId);
										} catch (Exception e) {
										}
									} catch (Exception e) {
									}
									break;
								case 11:
									try {
										vipUser
												.setVIP_code_ID(new String(value)
														.trim());
									} catch (Exception e) {
									}
									break;
								case 12:
									try {
										groupId = ByteUtil.bytesToLong(value, 0);
									} catch (Exception e) {
									}
									Log.i("devlog", "vip_verify_res groupId="
											+ groupId);
									break;
							}
							Log.i("devlog", "VIP_VERIFY_RES vipUserId="
									+ vip_verify_req_seq_map.get(seq + "")
									+ "groupId=" + groupId + "logoUrl="
									+ logoUrl);

							// Runs after every record once a non-empty vipId has been read, so the
							// logo URL is rewritten to preferences under the vipId key as further
							// records arrive.
							try {
								if (vipId != null && !vipId.equals("")) {
									try {
										if (Constants.mContext != null) {
											SharedPreferences shared = Constants.mContext
													.getSharedPreferences(
															"VIP_Info",
															Context.MODE_PRIVATE);
											SharedPreferences.Editor editor = shared.edit();
											if (logoUrl != null) {
												GroupEntity entity = new GroupEntity();
												entity.setLogoUrl(logoUrl);
												editor.putString(vipId + "", logoUrl);
											} else {
												editor.remove(vipId + "");
											}
											editor.commit();

											vip_verify_res_seq_map.put(vipId,
													vipId);
										}

									} catch (Exception e) {
									}
								}
							} catch (Exception e) {
							}
						}
					}

					// The tips download starts only when a tag-7 record supplied a non-empty URL.
					if (vipUser.getTipAllFileUrl()!=null && !vipUser.getTipAllFileUrl().equals("")){
						new GetVIP_TIPs_InfoThread().start(vipUser.getTipAllFileUrl(),vipUser.getTipAllFileTimestamp(),vipUser.getVIPID()+"");
					}
					// Keyed by the VIP id as text; the entity replaces any earlier entry for the
					// same id.
					vipUserMap.put(vipUser.getVIPID() +"",vipUser);
				}
			}

			// DetailsActivity receives only the response to its own request sequence, while
			// CreateGroupMainActivity receives every response.
			if (DetailsActivity.vip_info_req_seq == seq
					&& DetailsActivity.handler != null) {
				Message msg = new Message();
				msg.getData().putByteArray("data", data);
				msg.getData().putInt("seq", seq);
				msg.getData().putInt("len", len);
				msg.what = 11;
				DetailsActivity.handler.sendMessage(msg);
			}
			if (CreateGroupMainActivity.handler != null){
				Message msg = new Message();
				msg.getData().putByteArray("data", data);
				msg.getData().putInt("seq", seq);
				msg.getData().putInt("len", len);
				msg.what = 11;
				CreateGroupMainActivity.handler.sendMessage(msg);
			}

		} catch (Exception e) {
			MyLog.write("vip_verify_res error",
					"e=" + e.toString());
		}
	}
}
