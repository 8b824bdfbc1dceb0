package com.zallania.support;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.activity.notice.GrroupDetailsActivity;
import com.zallania.android.mobile_emergency.app.activity.notice.InternalNoticeSendActivity;
import com.zallania.android.mobile_emergency.app.activity.report_emergency.ReportActivity;
import com.zallania.android.mobile_emergency.app.activity.report_emergency.ReportEmergencyActivity;
import com.zallania.android.mobile_emergency.app.entity.Emergency;
import com.zallania.android.mobile_emergency.app.entity.InternalNotice;
import com.zallania.jalsatec.activity.circle.CircleEditActivity;
import com.zallania.jalsatec.activity.creategroup.CreateGroupMainActivity;
import com.zallania.jalsatec.activity.main.FastAlertActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.myaccount.ChangePwdActivity;
import com.zallania.jalsatec.activity.myaccount.EditAccountActivity;
import com.zallania.jalsatec.activity.myaccount.MyAccountActivity;
import com.zallania.jalsatec.activity.myaccount.MyVerifyInfoActivity;
import com.zallania.jalsatec.activity.myservice.SubscribeActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.ExtMembersActivity;
import com.zallania.jalsatec.activity.noticegroup.OngoingAlertActivity;
import com.zallania.jalsatec.activity.noticegroup.SendAlertActivity;
import com.zallania.jalsatec.activity.noticegroup.TipTypeActivity;
import com.zallania.jalsatec.activity.noticegroup.TipsManageActivity;
import com.zallania.jalsatec.dialog.VIPVerifyDialog;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.handler.task.MsgManager;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.log.MyLog;

/**
 * Turns responses and timeouts for request seqs into Handler messages, posted to the screens whose
 * static handler is set at that moment.
 */
public class JNIMsgProxy {

    public static boolean is_notice_group_list_res; // 群组列表
    public static boolean is_synchronous_data_res; // 同步数据

    /**
     * Compared with each timed-out seq to spot a sync request timeout.
     */
    public static int synchronous_data_req_msg_seq; // 同步请求的消息seq
    /**
     * The last silence time applied. Only notice_send_res raises it, and it never goes down.
     */
    public static long local_silence_time; //投放消息 body勿扰（禁言模式）时间

    /**
     * 超时返回
     *
     * @param seq
     */
    public void request_timeout(int seq) {
        // Handles a timed-out request by matching its seq against the pending request fields and
        // maps of several screens.
        MyLog.write("lujingang", "request_timeout seq=" + seq);
        /**
         * 同步消息请求超时处理
         */
        if (synchronous_data_req_msg_seq == seq) {
            is_synchronous_data_res = false;
            if (MsgHandler.mainHandler != null)
                MsgHandler.mainHandler.sendEmptyMessage(26);
            return;
        }
        // The fast alert screen receives every other timeout seq while it is the current context,
        // whatever request it belongs to.
        if (FastAlertActivity.handler != null && Constants.mContext != null
                && Constants.mContext instanceof FastAlertActivity) {
            Message message = new Message();
            message.what = 5;
            message.arg1 = seq;
            FastAlertActivity.handler.sendMessage(message);
        }

        if (GrroupDetailsActivity.deleteGroupSeq == seq) {
            if (GrroupDetailsActivity.handler != null)
                GrroupDetailsActivity.handler.sendEmptyMessage(8);
        }

        if (SubscribeActivity.subscribe_list_seq == seq
                && SubscribeActivity.handler != null) {
            SubscribeActivity.handler.sendEmptyMessage(6);
        }

        // Pending maps are keyed by the seq as a decimal string, e.g. seq 17 is looked up as "17".
        if (ChatActivity.sendingMessageList.get("" + seq) != null) {
            // The early return happens only when the timer was still running. If stopTimerTaskMsg
            // returns false, the chain is skipped but the panic handling below still runs for this
            // seq.
            if (MsgManager.stopTimerTaskMsg(seq)) {
                ChatActivity.panicRequestSeqMap.remove("" + seq);
                if (ChatActivity.handler != null) {
                    Message message = Message.obtain();
                    message.what = 25;
                    message.arg1 = seq;
                    ChatActivity.handler.sendMessage(message);
                }
                return;
            }
        } else if (ChatActivity.open_tip_req_seq == seq) {
            if (ChatActivity.handler != null
                    && Constants.isInGroup) {
                ChatActivity.handler
                        .sendEmptyMessage(88);
            }
        }
        if (TipTypeActivity.TIP_PROCESS_INFO_REQ_seq == seq) {
            if (TipTypeActivity.handler != null) {
                TipTypeActivity.handler.sendEmptyMessage(21);
            }
        }
        if (InternalNoticeSendActivity.sendingNotice.get("" + seq) != null
                && InternalNoticeSendActivity.handler != null) {

            InternalNotice notice = InternalNoticeSendActivity.sendingNotice
                    .get("" + seq);
            if (notice != null) {
                InternalNoticeSendActivity.noticeProcessMap.remove(""
                        + notice.getMmId());
            }

            Message message = new Message();
            message.what = 25;
            message.getData().putInt("seq", seq);
            InternalNoticeSendActivity.handler.sendMessage(message);
        } else if (MsgHandler.notice_group_list_req_seqs_map.get("" + seq) != null) {
            // The list request is removed from the pending map and the flag is cleared, so the
            // response reads as not received.
            MsgHandler.notice_group_list_req_seqs_map.remove("" + seq);
            is_notice_group_list_res = false;
        } else if (MsgHandler.vip_info_req_seq_map.get("" + seq) != null) {
            String v_msg = MsgHandler.vip_info_req_seq_map.get("" + seq);
            MsgHandler.vip_info_req_vip_map.remove(v_msg);
        } else if (CheckIsConnectIternet.checkConnectReqSeq == seq) {
            // 2 is the value written for this check on timeout.
            CheckIsConnectIternet.checkConnectRes = 2;
        } else if (ExtMembersActivity.reqMap.get("" + seq) != null) {
            if (Constants.mContext != null
                    && Constants.mContext instanceof ExtMembersActivity) {
                if (ExtMembersActivity.handler != null) {
                    String params = ExtMembersActivity.reqMap.get("" + seq);
                    Message message = new Message();
                    message.getData().putString("groupId", params);
                    message.what = 5;
                    ExtMembersActivity.handler.sendMessage(message);
                }
            }
        } else if (MyVerifyInfoActivity.unbindmsgseq == seq) {
            if (MyVerifyInfoActivity.handler != null && Constants.mContext != null && Constants.mContext instanceof MyVerifyInfoActivity) {
                MyVerifyInfoActivity.handler.sendEmptyMessage(2);
            }
        } else if (MsgHandler.open_tip_req_seq_map.get("" + seq) != null) {
            long groupId = MsgHandler.open_tip_req_seq_map.get("" + seq);
            if (ChatActivity.groupEntity != null
                    && ChatActivity.groupEntity.getGroupId() == groupId
                    && Constants.isInGroup) {
                if (ChatActivity.handler != null) {
                    ChatActivity.handler.sendEmptyMessage(
                            88);
                }
            }
        }else if (MsgHandler.open_tip_req_seq_map.get("" + seq) != null) {
            long groupId = MsgHandler.open_tip_req_seq_map.get("" + seq);
            if (ChatActivity.groupEntity != null
                    && ChatActivity.groupEntity.getGroupId() == groupId) {
                if (ChatActivity.handler != null) {
                    ChatActivity.handler.sendEmptyMessage(
                            88);
                }
            }
        } else if (TipTypeActivity.tip_operate_seq == seq // 关闭tip用
                && Constants.mContext != null
                && Constants.mContext instanceof TipTypeActivity) {
            if (TipTypeActivity.handler != null) {
                TipTypeActivity.handler.sendEmptyMessage(22);
            }
        } else if (TipsManageActivity.delete_tip_req == seq)
        {
            if (Constants.mContext != null
                    && Constants.mContext instanceof TipsManageActivity) {
                if (TipsManageActivity.handler != null) {
                    TipsManageActivity.handler.sendEmptyMessage(9);
                }
            }
        }
        // Every timeout that reaches this point is dropped from the panic request map, whichever
        // branch matched above.
        ChatActivity.panicRequestSeqMap.remove("" + seq);
        if (ChatActivity.startPanicSeq == seq
                || ChatActivity.stopPanicSeq == seq) {
            if (ChatActivity.handler != null) {
                ChatActivity.handler.sendEmptyMessage(42);
            }
        } else if (Constants.mContext != null
                && Constants.mContext instanceof CircleEditActivity) {
            if (CircleEditActivity.handler != null) {
                Message message = new Message();
                message.getData().putInt("seq", seq);
                message.what = 14;
                CircleEditActivity.handler.sendMessage(message);
            }
        } else if (VIPVerifyDialog.vip_verify_req_seq == seq) {
            if (CreateGroupMainActivity.handler != null) {
                CreateGroupMainActivity.handler.sendEmptyMessage(12);
            }
        } else {
            if (ReportActivity.alertEmergencyqMap.get("" + seq) != null) {
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putByte("result", (byte) 0);
                message.setData(bundle);
                message.what = 1;
                MyLog.write("ReportEmergencyActivity", "Alert Send Timeout");
                if (ReportActivity.handler != null) {
                    ReportActivity.handler.sendMessage(message);
                }
            }
        }
        // Released emergencies are checked regardless of the branches above. A match posts two
        // messages, what 8 and then what 21, carrying the same emergency.
        Emergency Eid = ReportEmergencyActivity.alertReleasedEmergencyqMap.get(""
                + seq);
        if (Eid != null) {
            if (ReportEmergencyActivity.handler != null) {
                Message message = new Message();
                message.what = 8;
                message.getData().putSerializable("emergency", (Emergency) Eid);
                ReportEmergencyActivity.handler.sendMessage(message);
            }
            if (ReportEmergencyActivity.handler != null) {
                Message message = new Message();
                message.what = 21;
                message.getData().putSerializable("emergency", (Emergency) Eid);
                ReportEmergencyActivity.handler.sendMessage(message);
            }
        }
    }

    /**
     * 删除账号的返回
     *
     * @param seq
     * @param len
     * @param data
     */
    public void account_delete_res(int seq, short len, byte[] data) {
        Log.i("lujingang", "account_delete_res len=" + len + "data.len="
                + data.length);
        // Any account delete response notifies the account screen; the body is not read.
        if (MyAccountActivity.handler != null) {
            MyAccountActivity.handler.sendEmptyMessage(1);
        }
    }

    /**
     * 更改账号的几本信息之后的返回
     *
     * @param seq
     * @param len
     * @param data
     */
    public void account_modify_res(int seq, short len, byte[] data) {
        // The timer is stopped by a fixed key rather than by the response seq.
        MsgManager.stopTimerTaskMsg(-1005);
        int result = 0;
        byte[] shortbytes = new byte[2];
        int count = 0;
        if (data.length >= shortbytes.length) {
            System.arraycopy(data, 0, shortbytes, 0, shortbytes.length);
            count = ByteUtil.bytesToShort(shortbytes, 0);
        }
        byte[] longbytes = new byte[4];
        // The result int is read at offset 5, which needs at least 9 bytes. This matches one tag
        // byte and a two-byte length after the count, as in notice_send_res. result stays 0 when
        // count is not positive or data is shorter.
        if (count > 0 && data.length >= 5 + longbytes.length) {
            System.arraycopy(data, 5, longbytes, 0, longbytes.length);
            result = ByteUtil.bytesToInt(longbytes, 0);
        }
        Log.i("lujingang", "account_modify_res len=" + len + "data.len="
                + data.length + "count=" + count + "result=" + result);
        if (EditAccountActivity.handler != null) {
            if (Constants.mContext != null
                    && Constants.mContext instanceof EditAccountActivity) {
                Message message = new Message();
                message.getData().putInt("result", result);
                message.what = 1;
                EditAccountActivity.handler.sendMessage(message);
            }
        }
        if (ChangePwdActivity.handler != null) {
            if (Constants.mContext != null
                    && Constants.mContext instanceof ChangePwdActivity) {
                Message message = new Message();
                message.getData().putInt("result", result);
                message.what = 1;
                ChangePwdActivity.handler.sendMessage(message);
            }
        }

    }

    /**
     * 获取联络人信息中心
     *
     * @param seq
     * @param len
     * @param data
     */
    public void account_info_res(int seq, short len, byte[] data) {
        // The timer is stopped by a fixed key. The data goes to the main screen if its handler is
        // set; only otherwise does it go to the login screen.
        boolean ret = MsgManager.stopTimerTaskMsg(-1004);
        Log.i("lujingang", "account_info_res len=" + len + "data.len="
                + data.length + "stop=" + ret);

        if (MainActivity.handler != null) {
            android.os.Message messagehandler = android.os.Message.obtain();
            messagehandler.what = 24;
            Bundle bundle = new Bundle();
            bundle.putByteArray("data", data);

            messagehandler.setData(bundle);

            MainActivity.handler.sendMessage(messagehandler);
        } else if (LoginActivity.handler != null) {
            android.os.Message messagehandler = android.os.Message.obtain();
            messagehandler.what = 17;
            Bundle bundle = new Bundle();
            bundle.putByteArray("data", data);
            messagehandler.setData(bundle);
            LoginActivity.handler.sendMessage(messagehandler);
        }
    }

    public void notice_send_res(final int msgSeq, short len, byte[] data, int silence_mode, final long local_silence_time) {

        Log.i("JNIMsgProxy", "notice_send_res_len:" + len);
        MyLog.write("notice_send_res", "msgSeq=" + msgSeq + "len=" + len
                + "silence_mode=" + silence_mode
                + "silence_time=" + local_silence_time);
        ChatActivity.panicRequestSeqMap.remove("" + msgSeq);
        //根据投放消息中提供的silence mode来确定是否启用勿扰模式

        if (JNIMsgProxy.local_silence_time < local_silence_time) { //防止乱序更改
            JNIMsgProxy.local_silence_time = local_silence_time;

            // Only 0x01 turns muting on; any other mode turns it off.
            if (silence_mode == 0x01) {
                Constants.onLineMute = 1;
            } else {
                Constants.onLineMute = 0;
            }

            if (BusinessMainActivity.handler != null) {
                BusinessMainActivity.handler.sendEmptyMessage(31);
            }

            if (NoticeGroupsActivity.handler != null)
                NoticeGroupsActivity.handler.sendEmptyMessage(22);
        }

        // The timer is stopped off the calling thread with one retry after 300 ms. If both tries
        // fail, the result is only logged. This runs alongside the parsing below.
        new Thread() {
            public void run() {
                boolean ret = MsgManager.stopTimerTaskMsg(msgSeq);
                if (!ret) //停止不成功，休眠一下，再去停止一下
                {
                    try {
                        sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    ret = MsgManager.stopTimerTaskMsg(msgSeq);
                }

                Log.i("JNIMsgProxy", "notice_send_res_stopTimerTaskMsg:" + ret);
            }
        }.start();

        /**
         * body 消息长度处理
         */
        int arg_count = 0; // arg_desc_list 数量

        // The body starts with a two-byte entry count. With fewer than two bytes the count stays 0
        // and no entries are read.
        byte[] shortbytes = new byte[2];
        if (data.length >= shortbytes.length) {
            System.arraycopy(data, 0, shortbytes, 0, shortbytes.length);
            arg_count = ByteUtil.bytesToShort(shortbytes, 0);
        }

        // Each entry after the count is a one-byte tag, a two-byte length, then that many value
        // bytes. For example, tag 0x02 with length 8 moves offsize forward by 1 + 2 + 8 = 11.
        int offsize = 2;

        long id = 0;
        long sendTime = 0;

        if (arg_count > 0) {
            for (int i = 0; i < arg_count; i++) {

        /*seq的解析*/
                if (offsize + 3 > data.length) {
                    break;
                }
                byte[] seq = new byte[1];
                System.arraycopy(data, offsize, seq, 0, seq.length);

        /*arg len*/
                offsize += 1;
                byte[] arglen = new byte[2];
                System.arraycopy(data, offsize, arglen, 0, arglen.length);

                int len2 = ByteUtil.bytesToShort(arglen, 0);
                // A negative length, or a value running past the end of data, ends parsing. Values
                // already read, such as id or sendTime, are kept.
                if (len2 < 0 || offsize + 2 + len2 > data.length) {
                    break;
                }

        /*arg data*/
                offsize += 2;
                byte[] arg = new byte[len2];
                System.arraycopy(data, offsize, arg, 0, arg.length);
                Log.i("lujingang", "seq[0]=" + seq[0]);

                offsize += len2;

                // offsize has already moved past this entry. Unknown tags, and values too short
                // for their tag, are skipped without losing the position of the next entry.
                switch (seq[0]) {
					/*result*/
                    case 0x01:
                        if (arg.length < 4) {
                            break;
                        }
                        int result2 = ByteUtil.bytesToInt(arg, 0);
                        Log.i("lujingang", "result=" + result2);
                        MyLog.write("notice_send_res", "result=" + result2);

                        break;
					/*notice_seq*/
                    case 0x02:
                        if (arg.length < 8) {
                            break;
                        }
                        id = ByteUtil.bytesToLong(arg, 0);
                        Log.i("lujingang", "noticeId=" + id);

                        break;
					/*报文进入tips的时间戳*/
                    case 0x09:
                        if (arg.length < 4) {
                            break;
                        }
                        // The four-byte value is widened to long.
                        sendTime = ByteUtil.bytesToInt(arg, 0);
                        break;
					/*noticeType*/
                    case 0x06:
                        if (arg.length < 1) {
                            break;
                        }
                        int noticeType = arg[0];
                        Log.i("lujingang", "noticeType=" + noticeType);
                        if (noticeType == 0x11) // retained消息
                        {
                            if (Constants.mContext instanceof OngoingAlertActivity
                                    && OngoingAlertActivity.handler != null) {
                                Message message = new Message();
                                Bundle bundle = new Bundle();
                                // The value stored under alertId is the response length len; the
                                // whole body is passed as data.
                                bundle.putShort("alertId", len);
                                bundle.putByteArray("data", data);
                                bundle.putInt("msgSeq", msgSeq);
                                message.setData(bundle);
                                message.what = 1;
                                OngoingAlertActivity.handler.sendMessage(message);
                            }
                        }
                        if (noticeType == 0x0f) // relay
                        {
                            if (Constants.mContext instanceof OngoingAlertActivity) {
                                if (OngoingAlertActivity.handler != null) {
                                    Message message = new Message();
                                    Bundle bundle = new Bundle();
                                    bundle.putShort("alertId", len);
                                    bundle.putByteArray("data", data);
                                    bundle.putInt("msgSeq", msgSeq);
                                    message.setData(bundle);
                                    message.what = 1;
                                    OngoingAlertActivity.handler
                                            .sendMessage(message);
                                }
                            } else if (Constants.mContext instanceof SendAlertActivity) {
                                if (SendAlertActivity.handler != null) {
                                    Message message = new Message();
                                    Bundle bundle = new Bundle();
                                    bundle.putShort("len", len);
                                    bundle.putByteArray("data", data);
                                    message.setData(bundle);
                                    message.what = 1;
                                    SendAlertActivity.handler
                                            .sendMessage(message);
                                }
                            }
                        }
                        break;
                }
            }
        }
        // Panic start and stop responses notify the chat screen, in addition to the routing below.
        if (ChatActivity.startPanicSeq == msgSeq
                || ChatActivity.stopPanicSeq == msgSeq) {
            if (ChatActivity.handler != null) {
                ChatActivity.handler.sendEmptyMessage(42);
            }
        }
        try {
            // A forwarded message takes id and sendTime from the entries above; each stays 0 if
            // its tag was absent. It is posted to the main handler and returns, so neither the tip
            // screen nor the chat screen sees this response. An exception here is swallowed and
            // routing continues below.
            if (TipTypeActivity.forwardInMap.get("" + msgSeq) != null) {

                MessageEntity messageEntity = (MessageEntity) TipTypeActivity.forwardInMap
                        .get("" + msgSeq);

                messageEntity.setMessageId(id);
                messageEntity.setMessageTime(sendTime);
                messageEntity.setSendTime(sendTime);

                if (MsgHandler.mainHandler != null) {
                    Message message = new Message();
                    message.getData().putSerializable("messageEntity",
                            messageEntity);
                    message.what = 18;
                    MsgHandler.mainHandler.sendMessage(message);
                }

                return;
            }
        } catch (Exception e) {

        }
        // The tip screen gets the response only when it is current and the seq is one of its tip
        // requests. Otherwise the chat handler gets it as what 15.
        if (Constants.mContext != null
                && Constants.mContext instanceof TipTypeActivity
                && TipTypeActivity.handler != null
                && TipTypeActivity.tipReqIds.get("" + msgSeq) != null) {
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putShort("len", len);
            bundle.putByteArray("data", data);
            bundle.putInt("seq", msgSeq);
            message.setData(bundle);
            message.what = 1;
            TipTypeActivity.handler.sendMessage(message);
        } else {
            if (ChatActivity.handler != null) {

                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putShort("len", len);
                bundle.putByteArray("data", data);
                bundle.putInt("seq", msgSeq);
                message.setData(bundle);
                message.what = 15;

                MyLog.write("notice_send_res", "notice_send_res " + "sendHandler " + "15");

                ChatActivity.handler.sendMessage(message);
            }
        }
    }

    /**
     * 发送报文响应  -技能分极的探测信息
     *
     * @param seq
     * @param len
     * @param data
     */
    public void notice_send_out_res(final int seq, short len, byte[] data) {

        Log.i("JNIMsgProxy", "notice_send_out_res_len" + len);
        MyLog.write("notice_send_out_res", "seq=" + seq);

        // Same stop-and-retry as in notice_send_res, with a 200 ms pause.
        new Thread() {
            public void run() {
                boolean ret = MsgManager.stopTimerTaskMsg(seq);
                if (!ret) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    ret = MsgManager.stopTimerTaskMsg(seq);
                }
                Log.i("JNIMsgProxy", "notice_send_out_res_stopTimerTaskMsg:" + ret);
            }
        }.start();
        // The tip screen gets the response only when it is current and the seq matches its
        // send-out request. Otherwise the chat handler gets it as what 14.
        if (Constants.mContext instanceof TipTypeActivity && TipTypeActivity.handler != null && TipTypeActivity.NOTICE_SEND_OUT_INFO_SEQ == seq) {
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putShort("len", len);
            bundle.putByteArray("data", data);
            bundle.putInt("seq", seq);
            message.setData(bundle);
            message.what = 2;
            TipTypeActivity.handler.sendMessage(message);
        } else {
            if (ChatActivity.handler != null) {
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putShort("len", len);
                bundle.putByteArray("data", data);
                bundle.putInt("seq", seq);
                message.setData(bundle);
                message.what = 14;
                ChatActivity.handler.sendMessage(message);
            }
        }
    }
}
