/*
 * Processes queued group-edit notifications on LoginActivity's executor while a static flag keeps
 * a second worker from starting. For each head Bundle the worker reads "data" and "len" and parses
 * seq/length/value records into a group id and an operate type. It then acts by type: 1 (join) and
 * 3 (edit) request check-in status and mark that a main refresh is due. 2 (delete) clears stored
 * unread and tip data, in-memory alert maps and application records, and notifies whichever
 * screens are current. After the queue drains it posts the pending refresh, schedules message 99,
 * and may request the fast alert list.
 */
package com.zallania.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.catchexception.CrashApplication;
import com.zallania.android.mobile_emergency.app.db.ApplyDao;
import com.zallania.jalsatec.activity.circle.CircleEditActivity;
import com.zallania.jalsatec.activity.creategroup.CreateGroupMainActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.myservice.SubscribeActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.DetailsActivity;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.interfaces.ServiceApplyListener;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.log.MyLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.json.JSONObject;

public class NoticeGroupEditInfoThread {

	/**
	 * Producers append Bundles carrying "msgSeq", "data" and "len", then call start(); the worker
	 * always reads and removes index 0, so bundles are handled in arrival order.
	 */
	public static Vector<Bundle> listBundles = new Vector<Bundle>();
    public static Map<String, String> AddGroupIdMap = new HashMap<String, String>();
	public static boolean isRunning;

	public void start() {
		// While a worker runs, start() returns without effect; the flag is cleared only as the
		// last step of run().
		if (!isRunning) {
			isRunning = true;
			LoginActivity.cachedExecutorService.execute(new Runnable() {

				@Override
				public void run() {
					// Set to 1 by any join or edit item; after the loop this triggers one message
					// 13 for the whole batch, however many items set it.
					int mainFlag = 0;
					while (NoticeGroupEditInfoThread.listBundles.size() > 0) {
                        byte[] data;
                        short len;
                        try {
                            Bundle bundle = NoticeGroupEditInfoThread.listBundles.get(0);
                            int msgSeq = bundle.getInt("msgSeq");
                            data = bundle.getByteArray("data");
                            len = bundle.getShort("len");
                            MyLog.write("notice_group_edit_info", "msgSeq=" + msgSeq);
                        } catch (Exception ex) {
                            // A Bundle that cannot be read ends the loop with the item still
                            // queued; the trailing steps after the loop still run.
                            break;
                        }
                        long groupId = 0;
						try {
							byte operateType = 0;
							// A len of 0 or less skips parsing, leaving groupId 0 and operateType
							// 0, so none of the operate branches run, but the vip map removal and
							// the CircleEditActivity forward below still happen.
							if (len > 0) {
								byte[] temps = new byte[2];
								System.arraycopy(data, 0, temps, 0, temps.length);
								// The first two bytes are the record count; each record takes 1 +
								// 2 + length bytes, so a count of 2 with 8-byte and 1-byte values
								// spans 2 + 11 + 4 = 17 bytes.
								int totalCount = ByteUtil.bytesToShort(temps, 0);

								int index = 2;
								// 协议成对出现seq（1B）+length（2B）+value，value长度根据length来确定
								if (totalCount > 0) {
									for (int i = 0; i < totalCount; i++) {
										byte[] seqs = new byte[1];
										System.arraycopy(data, index, seqs, 0, seqs.length);
										index++;
										byte seq = seqs[0];

										byte[] lengths = new byte[2];
										System.arraycopy(data, index, lengths, 0, lengths.length);
										index += lengths.length;
										int length = ByteUtil.bytesToShort(lengths, 0);

										byte[] values = new byte[length];
										System.arraycopy(data, index, values, 0, values.length);
										index += values.length;
										// Records with zero length, or a seq other than 1 or 2,
										// are skipped without changing groupId or operateType.
										if (length > 0) {
											switch (seq) {
												// 群编号
												case 1:
													groupId = ByteUtil.bytesToLong(values, 0);
													break;
												// 编辑标记
												case 2:
													// Only the first value byte is used as the operate
													// type.
													operateType = values[0];
													break;
											}
										}
									}
								}
							}

                            // Drops any entry keyed by the group id string, for every operate
                            // type.
                            MsgHandler.vip_info_req_vip_map.remove(groupId+"");

                            // Built once per item and reused by the delete branch, which sets what
                            // to 7 or 5 depending on the current screen.
                            Bundle fidn_bundle = new Bundle();
                            fidn_bundle.putLong("groupid", groupId);
                            Message fidn_msg = new Message();
                            fidn_msg.setData(fidn_bundle);

                            MyLog.write("JNIMsgProxy",
                                    "notice_group_edit_info operateType=" + operateType + ";groupid:" + groupId);
                            Log.i("JNIMsgProxy",
                                    "notice_group_edit_info operateType=" + operateType + ";groupid:" + groupId);

                            // 1: 加入群组
                            if (operateType == 1) {
                                // Posts what 10 with the key "groupID" only when SubscribeActivity
                                // is the current context.
                                if (Constants.mContext != null && Constants.mContext instanceof SubscribeActivity) {
                                    Message msg = new Message();
                                    msg.what = 10;
                                    msg.getData().putLong("groupID", groupId);
                                    SubscribeActivity.handler.sendMessage(msg);
                                }

                                // Sends {"group_id": id} as a check-in status request; any
                                // exception is swallowed so the rest of the item still runs.
                                try {
                                    JSONObject object = new JSONObject();
                                    object.put("group_id", groupId);
                                    MsgHandler.check_in_status_req(object.toString());
                                } catch (Exception e) {
                                }

                                MyLog.write("notice_group_edit_info", "GROUP_OPERATE_TYPE_ADD groupid=" + groupId);

                                // Marks the batch for the message 13 sent after the loop; message
                                // 6 reaches CreateGroupMainActivity only when it is current.
                                mainFlag = 1;
                                if (Constants.mContext instanceof CreateGroupMainActivity) {
                                    if (CreateGroupMainActivity.handler != null) {
                                        CreateGroupMainActivity.handler.sendEmptyMessage(6);
                                    }
                                }
                            // 3: 编辑群组
                            } else if (operateType == 3) {
                                try {
                                    JSONObject object = new JSONObject();
                                    object.put("group_id", groupId);
                                    MsgHandler.check_in_status_req(object.toString());
                                } catch (Exception e) {
                                }
                                //编辑群成功后清除群组开启状态
                                try {
                                    // Resets the "timeStamp" entry to "0" in the preferences file
                                    // named "<groupId>_open_tip_file_timestamp"; this needs a
                                    // current context, and any failure is ignored.
                                    if (Constants.mContext != null) {
                                        SharedPreferences timestampInfo = Constants.mContext.getSharedPreferences(
                                                groupId + "" + "_open_tip_file_timestamp", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor timestampEdit = timestampInfo.edit();
                                        timestampEdit.putString("timeStamp", "0");
                                        timestampEdit.commit();
                                    }

                                } catch (Exception e) {
                                }
                                MyLog.write("notice_group_edit_info", "GROUP_OPERATE_TYPE_MOD groupid=" + groupId);
                                mainFlag = 1;
                            // 2: 删除群组
                            } else if (operateType == 2) {
                                MyLog.write("notice_group_edit_info", "GROUP_OPERATE_TYPE_DEL groupid=" + groupId);

                                // Without a current context the stored unread count and tip data
                                // are left unchanged, and no message 27 is sent here.
                                if (Constants.mContext != null) {
                                    //群组删除后删除未读消息
                                    SharedPreferences unreadShare = Constants.mContext.getSharedPreferences(
                                            Constants.account + "unread_info", 0);
                                    SharedPreferences.Editor unreadEdit = unreadShare.edit();
                                    // Sets the unread count stored under the group id key in
                                    // "<account>unread_info" to 0; the tip file
                                    // "tip_<account>_<groupId>" is then cleared entirely.
                                    unreadEdit.putInt(groupId + "", 0);
                                    unreadEdit.commit();

                                    SharedPreferences tipInfo = Constants.mContext.getSharedPreferences(
                                            "tip_" + Constants.account + "_" + groupId, Context.MODE_PRIVATE);
                                    SharedPreferences.Editor tipEdit = tipInfo.edit();
                                    tipEdit.clear();
                                    tipEdit.commit();

                                    if (MainActivity.handler != null) {
                                        MainActivity.handler.sendEmptyMessage(27);
                                    }
                                }

                                // 清除lastgroupmessagemaps缓存数据
                                MainActivity.lastGroupMesageEntity.clear();

                                if (MainActivity.ongoingReunification != null) {
                                    MainActivity.ongoingReunification.remove(groupId + "");
                                }

                                if (MainActivity.ongoingAlertMaps != null) {
                                    MainActivity.ongoingAlertMaps.remove(groupId + "");
                                }

                                if (MainActivity.panicMaps != null) {
                                    MainActivity.panicMaps.remove(groupId + "");
                                }

                                // Group ids are compared as strings; a match sends 42 (and, for
                                // the panic sound, 43) to MainActivity.
                                if ((groupId + "").equals(MainActivity.alertPlayingSoundGroupId)) {
                                    if (MainActivity.handler != null) {
                                        MainActivity.handler.sendEmptyMessage(42);
                                    }
                                }

                                if ((groupId + "").equals(MainActivity.panicPlayingSoundGroupId)) {
                                    if (MainActivity.handler != null) {
                                        MainActivity.handler.sendEmptyMessage(43);
                                    }
                                }

                                // Exactly one screen is told: CreateGroupMainActivity gets what 7,
                                // DetailsActivity gets what 5, and otherwise, only while the user
                                // is inside the deleted group, ChatActivity gets 59 and
                                // MainActivity gets 7.
                                if (Constants.mContext instanceof CreateGroupMainActivity) {
                                    if (CreateGroupMainActivity.handler != null) {
                                        fidn_msg.what = 7;
                                        CreateGroupMainActivity.handler.sendMessage(fidn_msg);
                                    }
                                } else if (Constants.mContext instanceof DetailsActivity) {
                                    if (DetailsActivity.handler != null) {
                                        fidn_msg.what = 5;
                                        DetailsActivity.handler.sendMessage(fidn_msg);
                                    }
                                } else {
                                    if (Constants.mContext != null) {
                                        if (Constants.isInGroup == true) {
                                            if (groupId == Constants.inGroupId) {
                                                if (ChatActivity.handler != null) {
                                                    ChatActivity.handler.sendEmptyMessage(59);
                                                }
                                                if (MainActivity.handler != null) {
                                                    MainActivity.handler.sendEmptyMessage(7);
                                                }
                                            }
                                        }
                                    }
                                }

                                // The group-removed notice goes to MainActivity as what 21; only
                                // when that handler is null does it go to MsgHandler.mainHandler
                                // as what 17.
                                if (MainActivity.handler != null) {
                                    Message message = new Message();
                                    message.getData().putLong("groupId", groupId);
                                    message.what = 21;
                                    MainActivity.handler.sendMessage(message);
                                } else {
                                    if (MsgHandler.mainHandler != null) {
                                        Message msg = new Message();
                                        msg.getData().putLong("groupId", groupId);
                                        msg.what = 17;
                                        MsgHandler.mainHandler.sendMessage(msg);
                                    }
                                }

                                // 发送通知给界面更新申请
                                if (JNIMsgProxy.SERVICE_LISTENERS.size() > 0) {
                                    for (ServiceApplyListener serviceApplyListener : JNIMsgProxy.SERVICE_LISTENERS) {
                                        serviceApplyListener.onUpdate(groupId, (byte) 2);
                                    }
                                } else {
                                    if (Constants.mContext != null) {
                                        ApplyDao dao = new ApplyDao(Constants.mContext);
                                        dao.deleteByGroupId(groupId);

                                        if (MainActivity.handler != null) {
                                            MainActivity.handler.sendEmptyMessage(27);
                                        }
                                    }
                                }
                            }

                            // CircleEditActivity gets the raw payload for every item, whatever the
                            // operate type, including unparsed ones.
                            if (Constants.mContext instanceof CircleEditActivity) {
                                if (CircleEditActivity.handler != null) {
                                    Message msg = new Message();
                                    msg.getData().putByteArray("data", data);
                                    msg.what = 6;
                                    CircleEditActivity.handler.sendMessage(msg);
                                }
                            }

                        } catch (Exception ex) {
							// String concatenation prints the array reference, not its bytes.
							Log.i("lujingang", "notice_group_edit_info error data=" + data);
						}
                        // Removal runs whether or not processing threw; if it fails, the loop
                        // ends.
                        try {
                            NoticeGroupEditInfoThread.listBundles.remove(0);
                        } catch (Exception ex) {
                            break;
                        }
					}
					// The single refresh for the batch, sent only if at least one join or edit was
					// seen.
					if (mainFlag != 0) {
						if (MsgHandler.mainHandler != null) {
							MsgHandler.mainHandler.sendEmptyMessage(13);
						}
					}

					if (MainActivity.handler != null) {
						// Scheduled after every drain, 5000 ms later, whatever the items were.
						MainActivity.handler.sendEmptyMessageDelayed(99, 5000);
					}

					// Asks for the fast alert list only when the stored list is the empty string,
					// which is also the default when the key is absent.
					SharedPreferences fastAlertTypeSp = CrashApplication.getInstance().getSharedPreferences(
							"fast_alert_types_" + Constants.account, Context.MODE_PRIVATE);
					String list = fastAlertTypeSp.getString("new_fast_alert_lists", "");
					if(list!=null&&list.equals("")) {
						MsgHandler.fast_alert_list_get_req();
					}

					// Cleared last with no recheck of the queue, so a bundle added after the loop
					// exits waits for the next start() call.
					isRunning = false;
				}

			});
		}
	}
}
