package com.zallania.support;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.RegisterActivity;
import com.zallania.android.mobile_emergency.app.activity.report_emergency.AlertGroupDeatilsActivity;
import com.zallania.android.mobile_emergency.app.activity.report_emergency.CreateAlertGroupActivity;
import com.zallania.android.mobile_emergency.app.activity.report_emergency.ReportActivity;
import com.zallania.android.mobile_emergency.app.activity.report_emergency.ReportEmergencyActivity;
import com.zallania.android.mobile_emergency.app.utils.BusinessConstants;
import com.zallania.jalsatec.activity.main.ChannelDetailsActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.main.NotificationCenterActivity;
import com.zallania.jalsatec.activity.main.SafetyChannelActivity;
import com.zallania.jalsatec.activity.myaccount.EditAccountActivity;
import com.zallania.jalsatec.activity.myaccount.MyVerifyInfoActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.ExtMembersActivity;
import com.zallania.jalsatec.checkin.activity.MemberCheckInActivity;
import com.zallania.jalsatec.checkin.entity.CheckInMessageEntity;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.service.BackGroundService;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.log.MyLog;
import java.util.Map;
import org.json.JSONObject;

/**
 * Each public method handles one kind of server response: it updates static state, persists some
 * of it to SharedPreferences, and forwards the payload as a Message to whichever screen handler is
 * non-null. If no target handler is set, the response is dropped.
 */
public class JNIMsgProxy {
    public static long local_silence_time;
    public static boolean is_account_option_res;
    public static boolean is_alert_group_list_res;
    public static int rosterPermission;
    public static long alert_group_last_res_time;
    public static Map<String, String> MyManagenmentUnits;
    public static int ManagenmentType;
    public static boolean isScopeRes;

    /**
     * The option array packs 6-byte records: a 2-byte id, then a 4-byte value. Ids are 1-based, so
     * after the decrement, wire id 1 maps to case 0.
     */
    public void account_option_res(int msg_seq, short option_num, byte[] option, int size_ext, byte[] ext) {
        MyLog.write("lujingang", "account_option_res");
        is_account_option_res = true;
        if (option_num > 0) {
            // each option: 2-byte id followed by a 4-byte value
            int available = option == null ? 0 : option.length / 6;
            // The loop is bounded by both the declared count and the real array length. For
            // example, option_num 5 with an 18-byte array reads only 3 records and never runs past
            // the end.
            for (int i = 0; i < option_num && i < available; i++) {
                byte[] option_id = new byte[2];
                byte[] option_value = new byte[4];
                System.arraycopy(option, i * 6, option_id, 0, 2);
                System.arraycopy(option, i * 6 + 2, option_value, 0, 4);
                int id = ByteUtil.bytesToShort(option_id, 0);
                int value = ByteUtil.bytesToInt(option_value, 0);
                id = id - 1;
                switch (id) {
                    case 0:
                        MyLog.write("lujingang", "account_option_res1=" + value);
                        // Values other than 0 or 1 leave the flag unchanged.
                        if (value == 0)
                            BusinessConfig.isSupportSafety = false;
                        else if (value == 1)
                            BusinessConfig.isSupportSafety = true;
                        break;
                    case 1:
                        MyLog.write("lujingang", "account_option_res2=" + value);
                        break;
                    case 2:
                        MyLog.write("lujingang", "account_option_res3=" + value);
                        break;
                    case 3:
                        MyLog.write("lujingang", "account_option_res4=" + value);
                        if (value == 0)
                            BusinessConfig.isSupportNoticeCreate = false;
                        else if (value == 1)
                            BusinessConfig.isSupportNoticeCreate = true;
                        break;
                    case 4:
                        MyLog.write("lujingang", "account_option_res5=" + value);
                        if (value == 0)
                            BusinessConfig.isSupportAlertGroupCreate = false;
                        else if (value == 1)
                            BusinessConfig.isSupportAlertGroupCreate = true;
                        break;
                    default:
                        break;
                }
            }
        }
        // The flags are saved even when option_num is 0, so the current in-memory values are
        // written back. isSupportAlert is persisted here although this method never sets it.
        SharedPreferences sp = Constants.mContext.getSharedPreferences("xml" + Constants.account, 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isSupportSafety", BusinessConfig.isSupportSafety);
        editor.putBoolean("isSupportAlert", BusinessConfig.isSupportAlert);
        editor.putBoolean("isSupportNoticeCreate", BusinessConfig.isSupportNoticeCreate);
        editor.putBoolean("isSupportAlertGroupCreate", BusinessConfig.isSupportAlertGroupCreate);
        // commit() writes synchronously on the calling thread.
        editor.commit();

        if (BusinessMainActivity.handler != null) {
            BusinessMainActivity.handler.sendEmptyMessage(14);
        }
    }

    /**
     * The silence state and the report result are handled independently. The silence update runs
     * before the early return below, so it applies even when the report screen is not notified.
     */
    public void enhanced_alert_res(int msg_seq, int id, byte result, int reserved_len, byte[] reserved,
            int silence_mode, long silence_time) {
        MyLog.write("lujingang", "enhanced_alert_res result=" + result + "is_alert_report_res="
                + ReportEmergencyActivity.is_alert_report_res + "alertId=" + id + "msgSeq=" + msg_seq
                + "silence_mode=" + silence_mode + "silence_time=" + silence_time);
        // Only a strictly newer silence_time is applied, so a delayed or repeated response
        // carrying an older or equal time cannot revert the mute state.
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
        // Once is_alert_report_res is set, later responses are not forwarded to the report screen.
        if (ReportEmergencyActivity.is_alert_report_res)
            return;
        ReportEmergencyActivity.is_alert_report_res = true;

        Message msg_res = new Message();
        Bundle bundle = new Bundle();
        // The byte is signed (-128..127), so this matches only 127, which is delivered as 2.
        // Negative results pass through unchanged.
        if (result >= 127)
            result = 2;
        bundle.putByte("result", result);
        bundle.putInt("id", id);
        bundle.putInt("msgSeq", msg_seq);
        msg_res.setData(bundle);
        msg_res.what = 1;
        if (ReportActivity.handler != null) {
            ReportActivity.handler.sendMessage(msg_res);
        }

    }

    public void alert_group_list_res(int msg_seq, int list_cnt, byte[] list_json, int size_ext,
            byte[] data_ext) {
        // Reading length on a null array throws. The catch keeps logging from aborting the
        // callback.
        try {
            MyLog.write("lujingang", "alert_group_list_res1" + " listCnt=" + list_cnt + "externSize="
                    + size_ext + "externData=" + data_ext.length + "list.size=" + list_json.length);
        } catch (Exception e) {
        }
        Message msg = new Message();
        msg.what = 13;
        Bundle b = new Bundle();
        b.putInt("listCnt", list_cnt);
        b.putByteArray("list", list_json);
        msg.setData(b);
        // This cancels the timer task registered under -1048 before the list is delivered.
        com.zallania.android.mobile_emergency.app.handler.task.MsgManager.stopTimerTaskMsg(-1048);
        is_alert_group_list_res = true;
        // Records when the last list arrived, in wall-clock milliseconds.
        alert_group_last_res_time = System.currentTimeMillis();
        if (MsgHandler.mainHandler != null) {
            // The message is delivered only with what = 9, and only to the main handler.
            msg.what = 9;
            MsgHandler.mainHandler.sendMessage(msg);

        }
        try {
            MyLog.write("lujingang", "alert_group_list_res2" + " ");
        } catch (Exception e) {
        }

    }

    public void alert_group_create_res(int msg_seq, int groupId, byte result, byte[] time,
            byte[] url, int size_ext, byte[] data_ext) {
        // The result is forwarded only when stopTimerTaskMsg(-1035) returns true. Otherwise the
        // response is dropped.
        if (com.zallania.android.mobile_emergency.app.handler.task.MsgManager.stopTimerTaskMsg(-1035))
        {
            Message msg = new Message();
            msg.what = 1;
            Bundle b = new Bundle();
            b.putByte("result", result);
            b.putInt("alertId", groupId);
            b.putByteArray("time", time);
            b.putByteArray("url", url);
            msg.setData(b);
            if (CreateAlertGroupActivity.handler != null) {
                CreateAlertGroupActivity.handler.sendMessage(msg);
            }
        }
    }

    public void alert_group_delete_res(int msg_seq, byte result, int size_ext, byte[] data_ext) {
        // The timer is stopped unconditionally, and the result is forwarded whatever the return
        // value is.
        com.zallania.android.mobile_emergency.app.handler.task.MsgManager.stopTimerTaskMsg(-1036);
        Message msg = new Message();
        msg.what = 2;
        Bundle b = new Bundle();
        b.putByte("result", result);
        msg.setData(b);
        if (AlertGroupDeatilsActivity.handler != null) {
            AlertGroupDeatilsActivity.handler.sendMessage(msg);
        }
    }

    public void alert_group_modify_res(int msg_seq, byte result, byte[] reason, byte[] time,
            int size_ext, byte[] data_ext) {
        Log.i("lujingang", "alert_group_modify_res");
        // This shares -1035 with alert_group_create_res, so a modify response also cancels that
        // timer.
        com.zallania.android.mobile_emergency.app.handler.task.MsgManager.stopTimerTaskMsg(-1035);

        Bundle b = new Bundle();
        b.putByte("result", result);
        Message msg = new Message();

        msg.what = 3;
        msg.setData(b);
        if (CreateAlertGroupActivity.handler != null) {
            CreateAlertGroupActivity.handler.sendMessage(msg);
        }

    }

    public void profile_ext_res(int msgSeq, int dataLen, byte[] data) {
        Log.i("lujingang", "profile_ext_res dataLen=" + dataLen + " data.len=" + data.length);
        // The roster permission is the single byte at offset 455, so data must be at least 456
        // bytes. When it is shorter, rosterPermission keeps its previous value, and that value is
        // still persisted below.
        if (data.length > 455) {
            byte[] roster_permission = new byte[1];
            System.arraycopy(data, 455, roster_permission, 0, 1);
            // The byte is sign-extended, so raw values above 127 become negative ints.
            rosterPermission = roster_permission[0];
            BusinessConstants.rosterPermission = rosterPermission;
            Log.i("lujingang", "profile_ext_res rosterPermission=" + BusinessConstants.rosterPermission);
        }
        if (Constants.mContext != null) {
            SharedPreferences sp = Constants.mContext.getSharedPreferences("jni" + Constants.account, 0);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("rosterPermission", rosterPermission);
            editor.commit();
        }
        Message msg_res = new Message();
        Bundle bundle = new Bundle();
        bundle.putByteArray("data", data);
        msg_res.setData(bundle);
        msg_res.what = 1;
        // The main handler gets the data, with what = 7, only when userDetailsHandler is null.
        if (BackGroundService.userDetailsHandler != null) {
            BackGroundService.userDetailsHandler.sendMessage(msg_res);
        } else {
            if (MsgHandler.mainHandler != null) {
                msg_res.what = 7;
                MsgHandler.mainHandler.sendMessage(msg_res);
            }
        }
    }

    public void admin_scope_ext_res(int msg_seq, byte result, byte range, int count, byte[] ids, int size_ext,
            byte[] data_ext) {
        isScopeRes = true;
        ManagenmentType = range;
        // Previous units are discarded on every response. With range 0, the map stays empty and an
        // empty string is persisted.
        MyManagenmentUnits.clear();
        String managenmentUnits = "";
        if (range != 0) {
            // ids holds fixed-width 24-byte unit id strings
            int available = ids == null ? 0 : ids.length / 24;
            for (int index = 0; index < count && index < available; index++) {
                try {
                    byte[] temp = new byte[24];
                    System.arraycopy(ids, index * 24, temp, 0, 24);
                    // trim() strips padding characters at or below U+0020, which includes NUL
                    // bytes. Ids that are empty after trimming are skipped.
                    String managenmentUnitId = new String(temp).trim();
                    Log.i("lujingang", "managenmentUnitId=" + managenmentUnitId);
                    if (managenmentUnitId != null && !managenmentUnitId.equals("")) {
                        if (managenmentUnits.equals(""))
                            managenmentUnits = managenmentUnitId;
                        else
                            managenmentUnits = managenmentUnits + "," + managenmentUnitId;
                        MyManagenmentUnits.put(managenmentUnitId, managenmentUnitId);
                    }
                } catch (Exception e) {
                    // The first failing record stops the loop. Ids read before it are kept.
                    break;
                }

            }
        }
        if (Constants.mContext != null) {
            SharedPreferences sp = Constants.mContext.getSharedPreferences("admin_scope" + Constants.account, 0);
            SharedPreferences.Editor editor = sp.edit();
            // Units are stored comma-joined, for example "a,b" for ids a and b.
            editor.putString("manageUnits", managenmentUnits);
            editor.putInt("range", ManagenmentType);
            editor.commit();
        }
        MyLog.write("admin_scope_ext_res", "admin_scope_res result=" + result + "range=" + range
                + "MyManagenmentUnits.size=" + MyManagenmentUnits.size());

    }

    public void alert_group_change_info(int msgSeq, byte opType, byte[] group_id, byte[] ids,
            int size_ext, byte[] data_ext) {
        Log.i("lujingang", "alert_group_change_info opType=" + opType);
        // The payload is ignored. This only signals the background service with what = 23.
        if (BackGroundService.handler != null) {
            BackGroundService.handler.sendEmptyMessage(23);
        }
    }

    public void register_api_res(int msg_seq, short datalen, byte[] data) {
        MyLog.write("lujingang", "register_api_res" + " len=" + datalen);
        Message msg = new Message();
        msg.what = 1;
        Bundle b = msg.getData();
        b.putByteArray("data", data);
        b.putShort("len", datalen);
        b.putInt("msgSeq", msg_seq);
        // Routing depends on the class of Constants.mContext. Only the screen held there receives
        // the message, and each screen gets its own what value.
        if (RegisterActivity.handler != null && Constants.mContext != null
                && Constants.mContext instanceof RegisterActivity) {
            RegisterActivity.handler.sendMessage(msg);
        } else if (EditAccountActivity.handler != null && Constants.mContext != null
                && Constants.mContext instanceof EditAccountActivity) {
            msg.what = 4;
            EditAccountActivity.handler.sendMessage(msg);
        } else if (MyVerifyInfoActivity.handler != null && Constants.mContext != null
                && Constants.mContext instanceof MyVerifyInfoActivity) {
            // MyVerifyInfoActivity receives only the response whose sequence matches unbindmsgseq.
            if (MyVerifyInfoActivity.unbindmsgseq == msg_seq) {
                MyVerifyInfoActivity.handler.sendMessage(msg);
            }
        }
    }

    public void notice_group_ext_member_get_res(int msg_seq, short datalen, byte[] data) {
        Message msg = new Message();
        msg.what = 3;
        msg.getData().putByteArray("data", data);
        msg.getData().putInt("msgSeq", msg_seq);
        if (ExtMembersActivity.handler != null) {
            ExtMembersActivity.handler.sendMessage(msg);
        }
    }

    public void json_notification_info(short size, byte[] data) {
        MyLog.write("json_notification_info", "size=" + size);
    }

    public void safety_info_sys_res(int msg_seq, short datalen, byte[] data) {
        String toJson = new String(data).trim();

        Message msg = new Message();
        msg.what = 20;
        Bundle b = msg.getData();
        b.putString("jsonData", toJson);
        b.putInt("msgSeq", msg_seq);
        // NoticeGroupsActivity gets what = 23. The main handler, used only as a fallback, gets
        // what = 20.
        if (NoticeGroupsActivity.handler != null) {
            msg.what = 23;
            NoticeGroupsActivity.handler.sendMessage(msg);
        } else {
            if (MsgHandler.mainHandler != null) {
                MsgHandler.mainHandler.sendMessage(msg);
            }
        }

        MyLog.write("lujingang", "SAFETY_INFO_SYS_RES" + " jsonStr=" + toJson);
    }

    public void safety_channel_join_res(int msg_seq, short datalen, byte[] data) {
        String toJson = new String(data).trim();
        Message msg = new Message();
        Bundle b = msg.getData();
        b.putInt("seq", msg_seq);
        b.putString("jsonData", toJson);
        msg.what = 12;
        if (NotificationCenterActivity.handler != null) {
            NotificationCenterActivity.handler.sendMessage(msg);
        }
        MyLog.write("lujingang", "safety_channel_join_res" + " jsonStr=" + toJson);
    }

    public void safety_channel_quit_res(int msg_seq, short datalen, byte[] data) {
        String toJson = new String(data).trim();
        Message msg = new Message();
        Bundle b = msg.getData();
        b.putInt("seq", msg_seq);
        b.putString("jsonData", toJson);
        msg.what = 1;
        if (ChannelDetailsActivity.handler != null) {
            ChannelDetailsActivity.handler.sendMessage(msg);
        }
        MyLog.write("lujingang", "SAFETY_CHANNEL_QUIT_RES" + " jsonStr=" + toJson);
    }

    public void safety_news_res(int msg_seq, short datalen, byte[] data) {
        String toJson = new String(data).trim();
        MyLog.write("lujingang", "SAFETY_NEWS_RES" + " jsonData=" + toJson);
        if (Constants.mContext != null
                && Constants.mContext instanceof SafetyChannelActivity) {
            // Only the response matching the outstanding news_req_id is delivered, so responses to
            // earlier requests are dropped.
            if (SafetyChannelActivity.news_req_id == msg_seq) {
                if (SafetyChannelActivity.handler != null) {
                    Message msg = new Message();
                    msg.what = 5;
                    Bundle b = msg.getData();
                    b.putString("jsonData", toJson);
                    SafetyChannelActivity.handler.sendMessage(msg);
                }
            }
        }
    }

    public void check_in_info(int msg_seq, short datalen, byte[] data) {
        MyLog.write("lujingang", "check_in_info" + " msgSeq=" + msg_seq + "data=" + new String(data));
        if (MsgHandler.mainHandler != null) {
            Message msg = new Message();
            msg.what = 23;
            msg.getData().putString("jsonData", new String(data));
            msg.getData().putInt("msgSeq", msg_seq);
            MsgHandler.mainHandler.sendMessage(msg);
        }
    }

    public void check_in_report_res(int msg_seq, int datalen, byte[] data) {
        MyLog.write("lujingang", "check_in_report_res" + " msgSeq=" + msg_seq + "data=" + new String(data));
        // Screen delivery and the main-handler path below are independent. Both can fire for one
        // response.
        if (Constants.mContext != null
                && Constants.mContext instanceof MemberCheckInActivity) {
            if (MemberCheckInActivity.handler != null) {
                Message msg = new Message();
                msg.what = 1;
                msg.getData().putString("jsonData", new String(data));
                msg.getData().putInt("msgSeq", msg_seq);
                MemberCheckInActivity.handler.sendMessage(msg);
            }
        } else if (Constants.mContext != null
                && Constants.mContext instanceof ChatActivity) {
            if (ChatActivity.handler != null) {
                Message msg = new Message();
                msg.what = 102;
                msg.getData().putString("jsonData", new String(data));
                msg.getData().putInt("msgSeq", msg_seq);
                ChatActivity.handler.sendMessage(msg);
            }
        }
        // The main handler gets what = 30 only when result is 1. A missing group_id, report,
        // check_in_id, report_time or check_in_option_id throws and silently skips it. result_desc
        // is optional and unused.
        if (MsgHandler.mainHandler != null) {

            try {
                String result = new String(data);

                JSONObject JsonObject = new JSONObject(result);
                int result_json = JsonObject.getInt("result");
                String result_desc = "";
                try {
                    result_desc = JsonObject.getString("result_desc");
                } catch (Exception e) {

                }
                long group_id = JsonObject.getLong("group_id");
                if (result_json == 1) {
                    JSONObject resCheckInObj = JsonObject.getJSONObject("report");
                    long check_in_id = resCheckInObj.getLong("check_in_id");
                    // report_time is read from the top-level object, while check_in_id and
                    // check_in_option_id come from "report".
                    long report_time = JsonObject.getLong("report_time");
                    int check_in_option_id = resCheckInObj.getInt("check_in_option_id");
                    Message msg = new Message();
                    msg.what = 30;
                    // check_in_id is sent as a String, not a long.
                    msg.getData().putString("checkInId", check_in_id + "");
                    msg.getData().putLong("group_id", group_id);
                    msg.getData().putLong("report_time", report_time);
                    msg.getData().putInt("check_in_option_id", check_in_option_id);
                    MsgHandler.mainHandler.sendMessage(msg);

                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * A nonzero check_in_query_type only notifies listeners and returns without touching
     * ongoingCheckIn. Type 0 also updates ongoingCheckIn, keyed by the group id as a String.
     */
    public void check_in_status_res(int msg_seq, short datalen, byte[] data) {
        MyLog.write("lujingang", "check_in_status_res" + " msgSeq=" + msg_seq + "data=" + new String(data));
        try {
            JSONObject JsonObject = new JSONObject(new String(data));

            int result = JsonObject.getInt("result");
            long groudid = JsonObject.getLong("group_id");
            int checkin_status = JsonObject.getInt("check_in_status");
            // check_in_id is parsed as an int but forwarded below as a long.
            int checkin_id = JsonObject.getInt("check_in_id");
            int check_in_query_type = JsonObject.getInt("check_in_query_type");
            long check_in_reported_count = 0;
            long version = 0;
            long sender_user_id = 0;
            try {
                JSONObject resCheckInObj = JsonObject.getJSONObject("check_in");
                // If "check_in" or sender_user_id is missing, sender_user_id stays 0.
                sender_user_id = resCheckInObj.getLong("sender_user_id");
            } catch (Exception e) {

            }
            if (check_in_query_type != 0) {
                // A stored value of -1, the default, means this check-in id has not been recorded.
                // The main handler then gets what = 29, unless the sender is the local user.
                if (Constants.mContext.getSharedPreferences(Constants.account + "received_check_in_message", 0)
                        .getLong(checkin_id + "", -1) == -1 && sender_user_id != Constants.shortNum
                        && MsgHandler.mainHandler != null) {
                    Message msg = new Message();
                    msg.what = 29;
                    msg.getData().putString("jsonData", new String(data));
                    msg.getData().putInt("msgSeq", msg_seq);
                    MsgHandler.mainHandler.sendMessage(msg);
                }
                if (Constants.mContext != null && Constants.mContext instanceof ChatActivity) {
                    // ChatActivity gets what = 108 only while it shows the same group.
                    if (ChatActivity.handler != null && ChatActivity.groupEntity != null && ChatActivity.groupEntity.getGroupId() == groudid) {
                        if (ChatActivity.handler != null) {
                            Message msg = new Message();
                            msg.getData().putLong("check_in_id", checkin_id);
                            msg.getData().putLong("group_id", groudid);
                            msg.getData().putInt("check_in_status", checkin_status);
                            msg.getData().putInt("msgSeq", msg_seq);
                            msg.what = 108;
                            ChatActivity.handler.sendMessage(msg);
                        }
                    }
                }
                return;
            }
            // If "check_in" is absent, the count and version stay 0.
            try {
                JSONObject resCheckInObj = JsonObject.getJSONObject("check_in");
                check_in_reported_count = resCheckInObj.getInt("check_in_reported_count");
                version = resCheckInObj.getLong("version");
            } catch (Exception e) {

            }
            if (checkin_status == 1) {
                Log.i("lujingang", "check_in_reported_count=" + check_in_reported_count + "version=" + version);
                if (MainActivity.ongoingCheckIn.get(groudid + "") != null) {
                    CheckInMessageEntity entity = MainActivity.ongoingCheckIn.get(groudid + "");
                    // An equal or newer version overwrites the count. Older versions are ignored,
                    // so an out-of-order status cannot roll the count back.
                    if (entity.getVersion() <= version) {
                        // The long count is narrowed to int.
                        entity.setCheck_in_reported_count((int) check_in_reported_count);
                        entity.setVersion(version);
                    }
                } else {
                    CheckInMessageEntity entity = new CheckInMessageEntity();
                    entity.setCheck_in_id(checkin_id);
                    entity.setCheck_in_reported_count((int) check_in_reported_count);
                    entity.setVersion(version);
                    MainActivity.ongoingCheckIn.put(groudid + "", entity);
                }
                if (ChatActivity.handler != null) {
                    ChatActivity.handler.sendEmptyMessage(110);
                }
            } else {
                // Any status other than 1 ends the check-in for this group.
                MainActivity.ongoingCheckIn.remove(groudid + "");
            }
            if (Constants.mContext.getSharedPreferences(Constants.account + "received_check_in_message", 0)
                    .getLong(checkin_id + "", -1) == -1 && sender_user_id != Constants.shortNum
                    && MsgHandler.mainHandler != null) {
                Message msg = new Message();
                msg.what = 29;
                msg.getData().putString("jsonData", new String(data));
                msg.getData().putInt("msgSeq", msg_seq);
                MsgHandler.mainHandler.sendMessage(msg);
            }
        } catch (Exception e) {

        }

    }
}
