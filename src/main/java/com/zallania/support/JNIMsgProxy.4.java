package com.zallania.support;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.jalsatec.activity.circle.CircleEditActivity;
import com.zallania.jalsatec.activity.creategroup.CreateGroupMainActivity;
import com.zallania.jalsatec.activity.creategroup.GroupAliasActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.main.SafetyChannelActivity;
import com.zallania.jalsatec.activity.myservice.SubscribeActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.DetailsActivity;
import com.zallania.jalsatec.activity.noticegroup.ReunificationOperateActivity;
import com.zallania.jalsatec.activity.noticegroup.TipTypeActivity;
import com.zallania.jalsatec.activity.setting.MySettingsActivity;
import com.zallania.jalsatec.entity.MySubscribService;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.handler.task.MsgManager;
import com.zallania.jalsatec.interfaces.ServiceDeleteListener;
import com.zallania.jalsatec.interfaces.ServiceListReqListener;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.log.MyLog;
import com.zallania.sipjni.JniConfig;
import java.util.ArrayList;
import java.util.List;

/**
 * Each method takes a message sequence, a length and a raw payload, and passes the payload to the
 * static handler of a screen. A null handler means that screen gets nothing. Listener lists and
 * silence state are static, so they are shared by every instance.
 */
public class JNIMsgProxy {

    /**
     * Every parsed service list reply is passed to each registered listener.
     */
    public static List<ServiceListReqListener> SERVICE_LIST_LISTENERS = new ArrayList<>();
    /**
     * Every deletion reply is passed to each registered listener, with a result of 1 or the parsed
     * or default value.
     */
    public static List<ServiceDeleteListener> SERVICE_DELETE_LISTENERS = new ArrayList<>();
    public static boolean is_notice_group_list_res;
    public static long notice_group_list_res_time;
    public static long local_silence_time;

    // 取得通知群组列表回复
    public void notice_group_list_res(int msgSeq, short len, byte[] data) {
        Log.i("devlog_b", "notice_group_list_res_len:" + len + "msgSeq=" + msgSeq);
        // Records that a list reply arrived and when, for code that reads these static fields.
        is_notice_group_list_res = true;
        long currentTimeMillis = System.currentTimeMillis();
        notice_group_list_res_time = currentTimeMillis;
        // A reply whose sequence is in forward_list_req_seqs never reaches NoticeGroupsActivity.
        // It goes to TipTypeActivity only while that screen is current and the sequence equals
        // tip_operate_seq; otherwise nothing is sent.
        if (MsgHandler.forward_list_req_seqs.contains(msgSeq + "")) {
            if (Constants.mContext != null && Constants.mContext instanceof TipTypeActivity) {
                if (TipTypeActivity.tip_operate_seq == msgSeq) {
                    if (TipTypeActivity.handler != null) {
                        Message msg = new Message();
                        msg.what = 7;
                        msg.getData().putShort("len", len);
                        msg.getData().putByteArray("data", data);
                        TipTypeActivity.handler.sendMessage(msg);
                    }
                    return;
                }
            }
            if (TipTypeActivity.tip_operate_seq == msgSeq) {
                return;
            }
        } else if (NoticeGroupsActivity.handler != null) {
            Message msg = Message.obtain();
            msg.what = 1;
            Bundle bundle = new Bundle();
            bundle.putByteArray("data", data);
            msg.setData(bundle);
            NoticeGroupsActivity.handler.sendMessage(msg);
        }
    }

    // 取得通知群组信息回复，交由后台线程处理
    public void notice_group_info_get_res(int msgSeq, int len, byte[] data) {
        Bundle bundle = new Bundle();
        bundle.putInt("msgSeq", msgSeq);
        bundle.putByteArray("data", data);
        bundle.putInt("len", len);
        // Replies queue here and are handled off this thread. The worker is started only if its
        // running flag is clear.
        Notice_group_info_get_res_thread.list.add(bundle);
        if (!Notice_group_info_get_res_thread.isRunning) {
            new Notice_group_info_get_res_thread().start();
        }

    }

    // 新通知信息，交由 GetMessageThread 处理
    public void new_notice_info(int msgSeq, short len, byte[] data, int silence_mode, long silence_time, int mobileClientMode) {
        MyLog.write("JNIMsgProxy", "new_notice_info len:" + len + "silence_time=" + silence_time);
        // silence_time works as a version stamp. Only a value newer than the last one seen changes
        // mute state, so equal or older stamps are ignored. The field starts at 0, so the first
        // positive stamp always applies.
        if (local_silence_time < silence_time) {
            local_silence_time = silence_time;
            // When onLineMute is still 0, mute goes only to currentOnLineMute and onLineMute stays
            // 0. Otherwise onLineMute is set.
            if (silence_mode == 1) {
                if (Constants.onLineMute == 0) {
                    Constants.currentOnLineMute = 1;
                } else {
                    Constants.onLineMute = 1;
                }
            } else {
                Constants.onLineMute = 0;
                Constants.currentOnLineMute = 0;
            }
            if (BusinessMainActivity.handler != null) {
                BusinessMainActivity.handler.sendEmptyMessage(31);
            }
            if (NoticeGroupsActivity.handler != null) {
                NoticeGroupsActivity.handler.sendEmptyMessage(22);
            }
        }
        // The 30-byte buffer is filled by the JNI call. trim() strips the trailing NUL bytes when
        // it is logged, but the bundle carries the full 30-byte array.
        byte[] confirmMessageId = new byte[30];
        JniConfig.jniUtil.get_current_msgId(confirmMessageId);
        MyLog.write("devlog_a", "confirmMessageId=" + new String(confirmMessageId).trim()+ "silence_mode=" + silence_mode+ "releasedSoundMode=" + mobileClientMode);
        // A mode of 0 is queued as 2, so the worker never sees 0.
        if (mobileClientMode == 0) {
            mobileClientMode = 2;
        }
        Bundle bundle = new Bundle();
        bundle.putShort("len", len);
        bundle.putByteArray("data", data);
        bundle.putByteArray("confirmMessageId", confirmMessageId);
        bundle.putInt("releasedSoundMode", mobileClientMode);
        // The bundle is queued before the running check, so a worker that is already running picks
        // it up. A new worker is started only when none is running.
        GetMessageThread.listBundles.add(bundle);
        if (!GetMessageThread.isRunining) {
            GetMessageThread thread = new GetMessageThread();
            thread.start();
        }
    }

    //编辑群组信息回复
    public void notice_group_edit_res(int msgSeq, short len, byte[] data) {
        Log.i("JNIMsgProxy", "notice_group_edit_res:" + len);
        try {
            byte[] lengthBytes = new byte[4];
            // The result is the 4-byte int at offset 5, so data must hold at least 9 bytes. A
            // shorter or null array throws, is caught, and skips only the deletion notice. The
            // forwarding below still runs.
            System.arraycopy(data, 5, lengthBytes, 0, 4);
            int result = ByteUtil.bytesToInt(lengthBytes, 0);
            // Result 1 for a sequence recorded in deleteGroupID tells MainActivity (what 88) which
            // group to drop.
            if (result == 1) {//如果删除组成功，刷新主界面
                String groupId = MsgHandler.deleteGroupID.get(msgSeq + "");
                if (result == 1 && groupId != null) {
                    if (MainActivity.handler != null) {
                        Message mainMessage = new Message();
                        mainMessage.what = 88;
                        mainMessage.getData().putString("groupId", groupId);
                        if (MainActivity.handler != null)
                            MainActivity.handler.sendMessage(mainMessage);
                    }
                }
            }
        } catch (Exception e) {
        }
        // Only the screen held in Constants.mContext gets the edit reply. Any other current screen
        // gets nothing.
        if (Constants.mContext instanceof CreateGroupMainActivity) {
            if (CreateGroupMainActivity.handler != null) {
                Message msg = Message.obtain();
                msg.what = 3;
                Bundle bundle = new Bundle();
                bundle.putByteArray("data", data);
                bundle.putInt("seq", msgSeq);
                msg.setData(bundle);
                CreateGroupMainActivity.handler.sendMessage(msg);
            }
        } else if (Constants.mContext instanceof CircleEditActivity) {
            if (CircleEditActivity.handler != null) {
                Message msg = Message.obtain();
                msg.what = 4;
                Bundle bundle = new Bundle();
                bundle.putByteArray("data", data);
                bundle.putInt("seq", msgSeq);
                msg.setData(bundle);
                CircleEditActivity.handler.sendMessage(msg);
            }
        }
        Log.i("devlog_a", "notice_group_edit_res");
    }

    // 群组信息更新
    public void notice_group_edit_info(int msgSeq, short len, byte[] data, int silence_mode, long silence_time) {
        MyLog.write("notice_group_edit_info", "msgSeq=" + msgSeq + "silence_mode=" + silence_mode+ "local_silence_time=" + local_silence_time + "silence_time=" + silence_time);

        // Same stamp rule as new_notice_info, but here onLineMute is set directly and
        // currentOnLineMute is left unchanged.
        if (local_silence_time < silence_time) {
            local_silence_time = silence_time;
            if (silence_mode == 1) {
                Constants.onLineMute = 1;
            } else {
                Constants.onLineMute = 0;
            }
            if (BusinessMainActivity.handler != null) {
                BusinessMainActivity.handler.sendEmptyMessage(31);
            }
            if (NoticeGroupsActivity.handler != null) {
                NoticeGroupsActivity.handler.sendEmptyMessage(22);
            }
        }

        // The timer task under -1034 is stopped before the update is queued for its worker thread.
        MsgManager.stopTimerTaskMsg(-1034);
        Bundle bundle = new Bundle();
        bundle.putInt("msgSeq", msgSeq);
        bundle.putByteArray("data", data);
        bundle.putShort("len", len);
        MsgManager.stopTimerTaskMsg(-1034);
        NoticeGroupEditInfoThread.listBundles.add(bundle);
        if (!NoticeGroupEditInfoThread.isRunning) {
            NoticeGroupEditInfoThread thread = new NoticeGroupEditInfoThread();
            thread.start();
        }
    }

    // 通知群设定回复
    public void notice_group_setting_res(int msgSeq, short len, byte[] data) {
        Log.i("JNIMsgProxy", "notice_group_setting_res_len:" + len);
        // GroupAliasActivity wins when both screens have handlers, because the current-context
        // check picks one.
        if (GroupAliasActivity.handler != null && Constants.mContext != null && Constants.mContext instanceof GroupAliasActivity) {
            Message msg = Message.obtain();
            msg.what = 1;
            Bundle bundle = new Bundle();
            bundle.putByteArray("data", data);
            bundle.putShort("len", len);
            msg.setData(bundle);
            GroupAliasActivity.handler.sendMessage(msg);
        } else if (DetailsActivity.handler != null && Constants.mContext != null && Constants.mContext instanceof DetailsActivity) {
            Message msg = Message.obtain();
            msg.what = 7;
            Bundle bundle = new Bundle();
            bundle.putByteArray("data", data);
            bundle.putShort("len", len);
            msg.setData(bundle);
            DetailsActivity.handler.sendMessage(msg);
        }
    }

    // 通知 文件库信息更新通知
    public void notice_group_files_edit_res(int msgSeq, short len, byte[] data) {
        Log.i("devlog_b", "notice_group_files_edit_res len:" + len + ";data.length:" + data.length + "TipTypeActivity.file_send_seq=" + TipTypeActivity.file_send_seq + "seq=" + msgSeq);
        // 文件传送通知群更新
        if (TipTypeActivity.file_send_seq == msgSeq) {
            TipTypeActivity.file_send_seq = 0;
            if (TipTypeActivity.handler != null) {
                MsgManager.stopTimerTaskMsg(-1019);
                Message msg = Message.obtain();
                msg.what = 9;
                Bundle bundle = new Bundle();
                bundle.putByteArray("data", data);
                bundle.putShort("len", len);
                msg.setData(bundle);
                TipTypeActivity.handler.sendMessage(msg);
            }
        } else {
            // Non-file replies go only to the current screen, chosen by Constants.mContext.
            if (Constants.mContext instanceof CreateGroupMainActivity) {
                if (CreateGroupMainActivity.handler != null) {
                    Message msg = Message.obtain();
                    msg.what = 1;
                    Bundle bundle = new Bundle();
                    bundle.putByteArray("data", data);
                    bundle.putShort("len", len);
                    msg.setData(bundle);
                    CreateGroupMainActivity.handler.sendMessage(msg);
                }
            } else if (Constants.mContext instanceof CircleEditActivity) {
                if (CircleEditActivity.handler != null) {
                    Message msg = Message.obtain();
                    msg.what = 1;
                    Bundle bundle = new Bundle();
                    bundle.putByteArray("data", data);
                    msg.setData(bundle);
                    CircleEditActivity.handler.sendMessage(msg);
                }
            } else if (Constants.mContext instanceof ChatActivity) {
                if (CircleEditActivity.handler != null) {
                    Message msg = Message.obtain();
                    msg.what = 1;
                    Bundle bundle = new Bundle();
                    bundle.putByteArray("data", data);
                    msg.setData(bundle);
                    CircleEditActivity.handler.sendMessage(msg);
                }
            }
        }
    }

    // 服务订阅回复
    public void service_subscribe_res(int msgSeq, short len, byte[] data) {
        Log.i("devlog_a", "service_subscribe_res data.len=" + data.length);
        // SafetyChannelActivity is told independently of the branch below, so both it and one of
        // the other two screens can be notified.
        if (SafetyChannelActivity.handler != null && SafetyChannelActivity.subscribeReq == msgSeq) {
            SafetyChannelActivity.handler.sendEmptyMessage(4);
        }
        // ChatActivity takes precedence when the sequence matches its request. Otherwise
        // SubscribeActivity receives the raw payload.
        if (ChatActivity.handler != null && ChatActivity.subscribeReq == msgSeq) {
            ChatActivity.handler.sendEmptyMessage(93);
        } else if (SubscribeActivity.handler != null) {
            Message msg = new Message();
            msg.what = 2;
            msg.getData().putByteArray("data", data);
            msg.getData().putInt("seq", msgSeq);
            SubscribeActivity.handler.sendMessage(msg);
        }
    }

  // 取消服务订阅回复，解析 TLV 取得结果
  public void service_subscribe_delete_res(int msgSeq, short len, byte[] data) {
    byte[] stateBytes = null;
    byte[] lengthBytes = new byte[2];
    // Result stays 2 when the payload is empty, cut short or has no tag-1 value of at least 4
    // bytes. Only result 1 leads to the group-deleted notification below.
    int result = 2;
    Log.i("devlog_b", "service_subscribe_delete_res_len:" + len);
    // Payload layout: a 2-byte entry count, then entries of a 1-byte tag, a 2-byte length and that
    // many value bytes. Example: count 1, tag 1, length 4 and a 4-byte int make 2 + 3 + 4 = 9
    // bytes.
    if (len > 0 && data != null && data.length >= 2) {
      System.arraycopy(data, 0, lengthBytes, 0, 2);
      int conditionCount = ByteUtil.bytesToShort(lengthBytes, 0);
      if (conditionCount > 0) {
        result = 2;
        int index = 2;
        for (int i = 0; i < conditionCount; i++) {
          // Each entry needs 3 header bytes. A truncated entry ends the loop and keeps whatever
          // result was parsed before it.
          if (index + 3 > data.length) {
            break;
          }
          stateBytes = new byte[1];
          System.arraycopy(data, index, stateBytes, 0, 1);
          index++;
          byte field = stateBytes[0];
          lengthBytes = new byte[2];
          System.arraycopy(data, index, lengthBytes, 0, 2);
          index += 2;
          int valueLength = ByteUtil.bytesToShort(lengthBytes, 0);
          // A negative length, or one longer than the bytes left, ends parsing, so the copy below
          // never reads past data.
          if (valueLength < 0 || valueLength > data.length - index) {
            break;
          }
          byte[] valueBytes = new byte[valueLength];
          System.arraycopy(data, index, valueBytes, 0, valueLength);
          index += valueLength;
          if (valueLength > 0) {
            switch (field) {
              case 1:
                if (valueLength >= 4) {
                  result = ByteUtil.bytesToInt(valueBytes, 0);
                }
                break;
            }
            continue;
          }
        }
      }
    }

        String groupID = MsgHandler.deleteGroupID.get(msgSeq + "");
        if (result == 1 && groupID != null) {
            if (MainActivity.handler != null) {
                Message msg = new Message();
                msg.what = 88;
                msg.getData().putString("groupId", groupID);
            }
            if (Constants.mContext != null) {
                if (Constants.mContext instanceof ChatActivity) {
                    if (ChatActivity.handler != null) {
                        Message msg = new Message();
                        msg.what = 114;
                        msg.getData().putString("groupId", groupID);
                        ChatActivity.handler.sendMessage(msg);
                    }
                }
            }
        }
        if (SERVICE_DELETE_LISTENERS != null) {
            for (ServiceDeleteListener l : SERVICE_DELETE_LISTENERS) {
                // Client type 2 listeners get the sequence number as a string. Others get the
                // group id, which is null when the sequence was never recorded in deleteGroupID.
                if (Constants.softClientType == 2) {
                    l.onDeleteRes(result, msgSeq + "");
                } else {
                    l.onDeleteRes(result, groupID);
                }
            }
        }
    }

    // 服务订阅结果通知
    public void service_subscribe_result_info(int msgSeq, short len,
                                              byte[] data) {
        Log.i("devlog_b", "service_subscribe_result_info");
    }

    // 服务搜寻回复
    public void service_search_res(int msgSeq, short len, byte[] data) {
        Log.i("devlog_a", "service_search_res");
        if (SubscribeActivity.handler != null) {
            Message msg = new Message();
            msg.what = 1;
            msg.getData().putByteArray("data", data);
            SubscribeActivity.handler.sendMessage(msg);
        }
    }

    // 我的服务列表回复
    public void my_service_list_res(int msgSeq, short len, byte[] data) {
        // Only client type 1 parses the list here. Other types pass the raw payload to
        // SubscribeActivity as what 5.
        if (Constants.softClientType == 1) {
            Log.i("devlog_a", "my_service_list_res data.len=" + data.length);
            List<MySubscribService> list = new ArrayList<>();
            byte[] seqBytes = null;
            byte[] lengthBytes = new byte[2];
            int conditionCount = 0;
            if (data.length >= 2) {
                System.arraycopy(data, 0, lengthBytes, 0, 2);
                conditionCount = ByteUtil.bytesToShort(lengthBytes, 0);
            }
            if (conditionCount > 0) {
                Log.i("devlog_a", "count=" + conditionCount);
                int index = 2;
                for (int i = 0; i < conditionCount; i++) {
                    // Needs 3 header bytes. A truncated entry ends the loop, and the entries
                    // parsed so far are still reported.
                    if (index + 3 > data.length) {
                        break;
                    }
                    seqBytes = new byte[1];
                    lengthBytes = new byte[2];
                    System.arraycopy(data, index, seqBytes, 0, 1);
                    System.arraycopy(data, index + 1, lengthBytes, 0, 2);
                    int valueLength = ByteUtil.bytesToShort(lengthBytes, 0);
                    // index is advanced only after the value is copied, so the room left for the
                    // value is data.length - index - 3. Example: with 80 bytes and index 2, a
                    // value may be at most 75 bytes long.
                    if (valueLength < 0 || valueLength > data.length - index - 3) {
                        break;
                    }
                    byte[] valueBytes = new byte[valueLength];
                    System.arraycopy(data, index + 3, valueBytes, 0, valueLength);
                    index = index + valueLength + 3;
                    Log.i("devlog_a", "seqBytes=" + seqBytes[0]);
                    switch (seqBytes[0]) {
                        case 1:
                            if (valueLength < 4) {
                                break;
                            }
                            int CODE = ByteUtil.bytesToInt(valueBytes, 0);
                            Log.i("devlog_a", "result=" + CODE);
                            break;
                        case 2:
                            // A type-2 value holds an 8-byte group id, a 64-byte name and a 1-byte
                            // state (8 + 64 + 1 = 73). Shorter values are skipped, and only
                            // entries whose state is 2 go into the list.
                            if (valueLength < 73) {
                                break;
                            }
                            byte[] groupIdBytes = new byte[8];
                            byte[] groupNameBytes = new byte[64];
                            byte[] stateBytes = new byte[1];
                            System.arraycopy(valueBytes, 0, groupIdBytes, 0, 8);
                            System.arraycopy(valueBytes, 8, groupNameBytes, 0, 64);
                            System.arraycopy(valueBytes, 72, stateBytes, 0, 1);
                            long groupId = ByteUtil.bytesToLong(groupIdBytes, 0);
                            String groupName = new String(groupNameBytes).trim();
                            byte state = stateBytes[0];
                            if (state == 2) {
                                MySubscribService subscribService = new MySubscribService();
                                subscribService.setGroupId(groupId);
                                subscribService.setState(state);
                                subscribService.setGroupName(groupName);
                                Log.i("devlog_a", "groupName=" + groupName + "groupId=" + groupId);
                                list.add(subscribService);
                            }
                            break;
                    }
                }
            }
            // Listeners are called even when the list is empty, so they always see a reply.
            if (SERVICE_LIST_LISTENERS.size() > 0) {
                for (ServiceListReqListener l : SERVICE_LIST_LISTENERS) {
                    l.onServiceListRes(list);
                }
            }
        } else {
            Message msg = new Message();
            msg.what = 5;
            msg.getData().putByteArray("data", data);
            if (SubscribeActivity.handler != null) {
                SubscribeActivity.handler.sendMessage(msg);
            }
        }
    }


    // 团聚状态回复
    public void reunification_status_res(int msgSeq, short len, byte[] data) {
        Log.i("devlog_a", "reunification_status_res len=" + len);
        if (ReunificationOperateActivity.handler != null) {
            Message msg = new Message();
            msg.what = 1;
            msg.getData().putInt("seq", msgSeq);
            msg.getData().putInt("len", len);
            msg.getData().putByteArray("data", data);
            ReunificationOperateActivity.handler.sendMessage(msg);
        }
    }

    // parent link 回复
    public void parent_link_res(int msgSeq, short len, byte[] data) {
        Log.i("devlog_a", "parent_link_res seq=" + msgSeq + "len=" + len);
        if (ReunificationOperateActivity.handler != null) {
            Message msg = new Message();
            msg.what = 8;
            msg.getData().putInt("seq", msgSeq);
            msg.getData().putInt("len", len);
            msg.getData().putByteArray("data", data);
            ReunificationOperateActivity.handler.sendMessage(msg);
        }
    }

    // 群组紧急状态回复
    public void notice_group_panic_status_res(int msgSeq, short len, byte[] data) {
        Log.i("devlog_a", "notice_group_panic_status_res len=" + len);
    }

    //离线消息静音设置回复
    public void offline_msg_mute_res(int msgSeq, short len, byte[] data) {
        Log.i("devlog_a", "offline_msg_mute_res");
        MyLog.write("offline_msg_mute_res","msgSeq="+msgSeq);
        // The pending timer task under -1024 is stopped before any length check, so even an empty
        // reply stops it.
        MsgManager.stopTimerTaskMsg(-1024);
        // An empty or null payload, or one shorter than 2 bytes, sends no notification to any
        // screen.
        if (len > 0 && data != null && data.length >= 2) {
            byte[] seqByes = new byte[2];
            byte[] lengthBytes = new byte[1];
            System.arraycopy(data, 0, seqByes, 0, 2);
            int conditionCount = ByteUtil.bytesToShort(seqByes, 0);
            byte tlv = 0x00;
            // Result and operation type stay 0 when their tags are absent or too short.
            int result = 0;
            byte operationType = 0;
            if (conditionCount > 0) {
                int index = 2;
                for (int i = 0; i < conditionCount; i++) {
                    if (index + 3 > data.length) {
                        break;
                    }
                    lengthBytes = new byte[1];
                    System.arraycopy(data, index, lengthBytes, 0, 1);
                    index++;
                    tlv = lengthBytes[0];
                    lengthBytes = new byte[2];
                    System.arraycopy(data, index, lengthBytes, 0, 2);
                    index += 2;
                    int valueLength = ByteUtil.bytesToShort(lengthBytes, 0);
                    if (valueLength < 0 || valueLength > data.length - index) {
                        break;
                    }
                    byte[] valueBytes = new byte[valueLength];
                    System.arraycopy(data, index, valueBytes, 0, valueLength);
                    index += valueLength;
                    // Zero-length values are skipped, which is why tag 2 can read valueBytes[0]
                    // without a further length check.
                    if (valueLength > 0) {
                        switch (tlv) {
                            case 0x01:
                                if (valueLength >= 4) {
                                    result = ByteUtil.bytesToInt(valueBytes, 0);
                                }
                                break;
                            case 0x02:
                                operationType = valueBytes[0];
                                Log.i("devlog_a", "operateType=" + operationType);
                                break;
                        }
                    }
                }
            }
            MyLog.write("offline_msg_mute_res", "msgSeq=" + msgSeq + "result=" + result);
            // MySettingsActivity is told whenever its handler exists. MainActivity is preferred
            // over LoginActivity, and only one of those two is told.
            if (MySettingsActivity.handler != null)
            {
                Message message = new Message();
                message.getData().putInt("result", result);
                message.getData().putByte("operateType", operationType);
                message.getData().putInt("msgSeq", msgSeq);
                message.what=1;
                MySettingsActivity.handler.sendMessage(message);
            }
            if (MainActivity.handler != null){
                MyLog.write("offline_msg_mute_res", "MainActivity.handler!=null");
                Message message = new Message();
                message.getData().putInt("result", result);
                message.getData().putByte("operateType", operationType);
                message.what=17;
                MainActivity.handler.sendMessage(message);
            } else if (LoginActivity.handler != null) {
                MyLog.write("offline_msg_mute_res", "LoginActivity.handler!=null");
                Message message = new Message();
                message.getData().putInt("result", result);
                message.getData().putByte("operateType", operationType);
                message.what=8;
                LoginActivity.handler.sendMessage(message);
            }
            Log.i("devlog_a", "result=" + result);
        }
    }
}
