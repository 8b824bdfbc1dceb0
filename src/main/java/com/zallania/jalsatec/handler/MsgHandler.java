/*
 * Routes this client's server traffic in both directions. Two static Handlers take numbered
 * messages. mainHandler handles login timer expiry, connectivity refreshes, incoming notices
 * decoded by parseRevMessage, profile and alert-group answers, forced-offline notices and check-in
 * JSON events, then updates shared static state and forwards numbered messages to whichever screen
 * handlers are non-null. jniHandler decodes the account-info answer and runs the kick-off dialog.
 * The other static methods pack payloads as a 2-byte entry count plus entries of a 1-byte tag, a
 * 2-byte length and the value, pass them to JniConfig.jniUtil.proxy_Request_send and return its
 * sequence number.
 */
package com.zallania.jalsatec.handler;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import badger.BadgeUtil;

import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.MySettingActivity;
import com.zallania.android.mobile_emergency.app.activity.changePwd.PasswordChangeActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.ReadXML;
import com.zallania.android.mobile_emergency.app.activity.notice.InternalNoticeSendActivity;
import com.zallania.android.mobile_emergency.app.activity.notice.VideoPlayerActivity;
import com.zallania.android.mobile_emergency.app.activity.report_emergency.ReportActivity;
import com.zallania.android.mobile_emergency.app.activity.report_emergency.ReportEmergencyActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.db.ApplyDao;
import com.zallania.android.mobile_emergency.app.db.GroupDao;
import com.zallania.android.mobile_emergency.app.db.MessageDao;
import com.zallania.android.mobile_emergency.app.db.NoticeGroupDetailsDB;
import com.zallania.android.mobile_emergency.app.db.SafetyCenterChannelsDao;
import com.zallania.android.mobile_emergency.app.db.SafetyNewsDao;
import com.zallania.android.mobile_emergency.app.db.SafetySubscribedChannelDao;
import com.zallania.android.mobile_emergency.app.entity.AlertGroup;
import com.zallania.android.mobile_emergency.app.service.DisasterDataBase;
import com.zallania.android.mobile_emergency.app.service.NoticeDataBase;
import com.zallania.android.mobile_emergency.app.utils.BusinessConstants;
import com.zallania.jalsatec.activity.main.FastAlertActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.ReunificationOperateActivity;
import com.zallania.jalsatec.activity.noticegroup.TipTypeActivity;
import com.zallania.jalsatec.checkin.entity.CheckInMessageEntity;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.entity.SafetyChannelsEntity;
import com.zallania.jalsatec.entity.TipEntity;
import com.zallania.jalsatec.handler.task.MsgManager;
import com.zallania.jalsatec.handler.task.MsgUtil;
import com.zallania.jalsatec.service.BackGroundService;
import com.zallania.jalsatec.service.LoginServiceInThread;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.log.MyLog;
import com.zallania.sipjni.JniConfig;
import com.zallania.support.BusinessConfig;
import com.zallania.support.DownFileThread;
import com.zallania.support.JNIMsgProxy;
import com.zallania.support.NoticeGroupEmergencyStatusThread;
import com.zallania.support.ReadXmlFile;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import com.zallania.android.mobile_emergency.app.activity.sortlistview.CharacterParser;
import com.zallania.android.mobile_emergency.app.service.EmergencyBroadcastService;
import com.zallania.android.mobile_emergency.app.service.VideoCallSound;
import com.zallania.jalsatec.service.AlertSoundService;
import com.zallania.jalsatec.service.GPSService;
import com.zallania.jalsatec.service.PanicAoundService;
import com.zallania.jalsatec.service.PlayReleaseSoundService;
import com.zallania.jalsatec.service.VibrateService;
import main.java.me.leolin.shortcutbadger.ShortcutBadger;
import me.leolin.shortcutbadger.ShortcutBadgeException;
import com.zallania.android.mobile_emergency.app.catchexception.CrashApplication;
import com.zallania.jalsatec.utils.UUIDUtils;
import com.zallania.jalsatec.entity.UserEntity;
import com.zallania.jalsatec.entity.AlertEntity;
import com.zallania.jalsatec.entity.GroupMessageType;
import com.zallania.jalsatec.entity.GroupReportFileEntity;
import com.zallania.jalsatec.entity.TipTypeEntity;
import com.zallania.buffer.IoBuffer;

/**
 * 消息处理类
 */
public class MsgHandler {
    private static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";
    private static final String EXTRA_BADGE_COUNT = "badge_count";
    private static final String EXTRA_BADGE_COUNT_CLASS_NAME = "badge_count_class_name";
    private static final String EXTRA_BADGE_COUNT_PACKAGE_NAME = "badge_count_package_name";
    private static final String TAG = "BadgeUtil";

    /**
     * The dialog that the kick-off cases of jniHandler show. Each of those cases dismisses a
     * still-showing instance before it builds a new one, so a repeated kick-off notice replaces
     * the dialog instead of stacking a second copy.
     */
    public static MyMessageDialog kickOffDialog;

    public static Map<String, String> groupMemberAlias = new HashMap<>();

    /**
     * Dispatcher keyed by msg.what. The no-argument Handler constructor binds it to the Looper of
     * the thread that initialises this class, so branches never run at the same time as each
     * other. They read and write shared static maps in Constants, MainActivity, BackGroundService
     * and NoticeGroupsActivity. Codes with no branch do nothing beyond super.handleMessage. The
     * kick-off dialog sets this field to null just before the process exits.
     */
    public static Handler mainHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            Log.i("msg_trace", "MsgHandler handler msg.what=" + msg.what);

            // Login timer expiry. It acts only while Constants.isOffline is set. It then restarts
            // the background-login timer task by stopping it and starting it again. It starts a
            // login attempt only when a context exists and Constants.isConnetInternet reports a
            // connection. When the client is already online the timeout is logged and otherwise
            // ignored.
            if (msg.what == 1) {
                MyLog.write("msg_trace", "Login timer timeout:Constants.isOffline="
                        + Constants.isOffline + "Constants.isConnetInternet=" + Constants.isConnetInternet);
                if (Constants.isOffline) {//接口脱网的情况下
                    MsgManager.stopTimerTaskMsg(MsgUtil.BackGroundLoginThreadReq);
                    MsgManager.startTimerTaskMsg(MsgUtil.BackGroundLoginThreadReq);
                    // Without a context or without a connection only the timer restart happens, so
                    // the next expiry tries again.
                    if (Constants.mContext != null && Constants.isConnetInternet) {
                        new LoginServiceInThread().startLogin();
                    }
                }

            } else if (msg.what == 2) {
                // Connectivity refresh. It needs a logged-in state and a current context. The
                // context is cast to Activity to find the error_lay bar, so Constants.mContext
                // must be an Activity here or the cast throws. The bar is visible only while the
                // client is offline and MainActivity.hasNetWork is false. After that the
                // notice-group and fast-alert screens are asked to redraw with their codes 5 and
                // 6.
                if (Constants.mContext != null && Constants.isLogin) {
                    RelativeLayout noInternetLayout = (RelativeLayout) ((Activity) Constants.mContext).findViewById(R.id.error_lay);
                    if (noInternetLayout != null) {

                        if (Constants.isOffline) {//脱网有显示
                            if (noInternetLayout != null) {
                                noInternetLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (noInternetLayout != null) {
                                noInternetLayout.setVisibility(View.GONE);
                            }
                        }
                        // MainActivity.hasNetWork wins over the offline flag. With isOffline true
                        // and hasNetWork true, the bar is set visible and then hidden again in the
                        // same pass.
                        if (MainActivity.hasNetWork) {
                            noInternetLayout.setVisibility(View.GONE);
                        }

                    }
                    if (NoticeGroupsActivity.handler != null) {
                        NoticeGroupsActivity.handler.sendEmptyMessage(5);
                    }
                    if (FastAlertActivity.handler != null) {
                        FastAlertActivity.handler.sendEmptyMessage(6);
                    }

                }
                // One-shot cleanup requested through JNIMsgProxy.isNeedDeleteApplyListData. The
                // flag is cleared before the delete so a later refresh does not repeat it. The
                // delete removes every stored apply-list row for the current account. It runs
                // whether or not the user is logged in, as long as a context exists.
                if (JNIMsgProxy.isNeedDeleteApplyListData && Constants.mContext != null) {
                    JNIMsgProxy.isNeedDeleteApplyListData = false;
                    new ApplyDao(Constants.mContext).deleteAllByAccount(Constants.account);
                }
            } else if (msg.what == 4) {

                // Incoming notice message. The bundle carries the payload length under len and the
                // raw TLV bytes under data. parseRevMessage returns null when len is zero or
                // negative or when data holds fewer than 2 bytes. Every exit from this branch,
                // early or late, ends with ConfirmMessage and the same confirmation ids.
                Bundle b = msg.getData();
                short len = b.getShort("len");
                byte[] data = b.getByteArray("data");
                MessageEntity messageEntity = MsgHandler.parseRevMessage(len, data);


                // Confirmation ids travel in their own bundle entry and may be null. They are read
                // before any filtering because each early return below passes them on. When
                // present they are logged as trimmed text.
                byte[] confirmMessageIds = msg.getData().getByteArray("confirmMessageId");
                if (confirmMessageIds != null) {
                    Log.i("msg_trace", "MsgHandler getConfirmMessageId=" + new String(confirmMessageIds).trim());
                }
                MyLog.write("msg_trace", "GetMessage isnull=" + (messageEntity == null));
                // A payload that did not parse is still confirmed, with a null entity, and nothing
                // else happens.
                if (messageEntity == null) {
                    MsgHandler.ConfirmMessage(messageEntity, confirmMessageIds);
                    return;
                } else {
                    // Echo of the user's own tip report: state 7 or 12 sent by this short number.
                    // It is confirmed and dropped when TipTypeActivity recorded it as an anonymous
                    // report, when the group is not in MainActivity.groups, or when the user's
                    // role there is not a manager role. Example: a member with role type 0 sends a
                    // tip. isManager(0) is false, so the echo stops here. Only roles 1, 2 or 3 let
                    // it continue.
                    if (messageEntity.getSenderShortNum() == Constants.shortNum
                            && (messageEntity.getStateCode() == 7 || messageEntity.getStateCode() == 12)) {
                        if (TipTypeActivity.anoymousTipReportNoticeIds.get(messageEntity.getTipId() + "") != null) {
                            MsgHandler.ConfirmMessage(messageEntity, confirmMessageIds);
                            return;
                        }
                        // Group lookups use the numeric group id turned into text, the key form of
                        // MainActivity.groups throughout this class.
                        GroupEntity groupEntity = MainActivity.groups.get(messageEntity.getGroupId() + "");
                        if (groupEntity != null) {
                            if (messageEntity.getSenderShortNum() == Constants.shortNum && (messageEntity.getStateCode() == 7 || messageEntity.getStateCode() == 12)) {
                                if (!isManager(groupEntity.getGroupRoleType())) {
                                    MsgHandler.ConfirmMessage(messageEntity, confirmMessageIds);
                                    return;
                                }
                            }
                        } else {
                            MsgHandler.ConfirmMessage(messageEntity, confirmMessageIds);
                            return;
                        }
                    }
                }
                Log.i("msg_trace", "MsgHandler what=4 len=" + len + "data=" + data.length + " " + (messageEntity == null) + "messageEntity.getStateCode()=" + messageEntity.getStateCode() + "groupId=" + messageEntity.getGroupId());
                MyLog.write("msg_trace", "GetMessage getStateCode=" + messageEntity.getStateCode());

                // Besides clearing the in-memory mark, this deletes the saved
                // reunification_statue.xml of this group under the account's notice folder, so the
                // status is not read back later. File.delete returns false without error when the
                // file is absent.
                if (messageEntity.getStateCode() == 14) {//撤销了重新团聚
                    MainActivity.ongoingReunification.remove("" + messageEntity.getGroupId());
                    String reunificationPath = Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/notice/" + messageEntity.getGroupId() + "/" + "reunification_statue.xml";
                    File reunificationStatueFile = new File(reunificationPath);
                    reunificationStatueFile.delete();
                    // Only a screen showing the same group is told: an open chat gets code 58, the
                    // reunification screen gets code 4. Both group checks compare against
                    // ChatActivity.groupEntity's id.
                    if (Constants.mContext != null && Constants.mContext instanceof ChatActivity && (ChatActivity.groupEntity.getGroupId() == messageEntity.getGroupId())) {
                        if (ChatActivity.handler != null) {
                            ChatActivity.handler.sendEmptyMessage(58);
                        }
                    } else if (Constants.mContext != null && Constants.mContext instanceof ReunificationOperateActivity &&
                            ChatActivity.groupEntity.getGroupId() == messageEntity.getGroupId()) {
                        if (ReunificationOperateActivity.handler != null) {
                            ReunificationOperateActivity.handler.sendEmptyMessage(4);
                        }
                    }
                } else if (messageEntity.getStateCode() == 13) {
                    // State 13 marks reunification as ongoing for the group. Key and value are
                    // both the group id as text, so a repeated 13 only overwrites the same entry.
                    // An open chat of that group redraws with code 58, the same code state 14
                    // uses.
                    MainActivity.ongoingReunification.put("" + messageEntity.getGroupId(), "" + messageEntity.getGroupId());
                    if (Constants.mContext != null && Constants.mContext instanceof ChatActivity && ChatActivity.groupEntity.getGroupId() == messageEntity.getGroupId() && ChatActivity.handler != null) {
                        ChatActivity.handler.sendEmptyMessage(58);
                    }
                } else if (messageEntity.getStateCode() == 15) {//重新团聚的解析
                    // State 15 records are routed only while the reunification screen is active.
                    // Otherwise the branch below only logs them. The student id is read from bytes
                    // 3 to 10 of the reunification info for the log alone. A missing or short
                    // array throws into the empty catch, and the message still goes on.
                    if (ReunificationOperateActivity.isReunificationActive == true) {
                        try {
                            byte[] reunificationIinfo = messageEntity.getReunificationInfo();
                            byte[] studentId = new byte[8];
                            int offset = 3;
                            System.arraycopy(reunificationIinfo, offset, studentId, 0, 8);
                            long studentId_long = ByteUtil.byteToLong(studentId);
                            MyLog.write("msg_trace", "mshhandler rev_reunification1 studentId" + studentId_long + "operateId=" + messageEntity.getSenderShortNum());
                        } catch (Exception e) {

                        }
                        // A record sent before the time stamp of the reunification XML that the
                        // screen loaded is confirmed and dropped. Only records at or after that
                        // time reach the screen. Example: with reunificationXmlTimeStamp 1000, a
                        // record sent at 990 stops here. A record sent at 1000 or later goes to
                        // the screen as code 5 with the entity attached.
                        if (messageEntity.getSendTime() < ReunificationOperateActivity.reunificationXmlTimeStamp) {
                            MyLog.write("MsgHandler revmsg return", "reunificationXmlTimeStamp=" + ReunificationOperateActivity.reunificationXmlTimeStamp + "messageEntity.getSendTime()=" + messageEntity.getSendTime());
                            MsgHandler.ConfirmMessage(messageEntity, confirmMessageIds);
                            return;
                        }
                        if (ReunificationOperateActivity.handler != null) {
                            Message rev_reunification_msg = new Message();
                            rev_reunification_msg.what = 5;
                            rev_reunification_msg.getData().putSerializable("messageEntity", messageEntity);
                            ReunificationOperateActivity.handler.sendMessage(rev_reunification_msg);
                        }
                    } else if (messageEntity.getStateCode() == 15) {
                        try {
                            byte[] reunificationIinfo = messageEntity.getReunificationInfo();
                            byte[] studentId = new byte[8];
                            int offset = 3;
                            System.arraycopy(reunificationIinfo, offset, studentId, 0, 8);
                            long studentId_long = ByteUtil.byteToLong(studentId);
                            MyLog.write("msg_trace", "msghandler rev_reunification2 studentId" + studentId_long + "operateId=" + messageEntity.getSenderShortNum());
                        } catch (Exception e) {

                        }
                    }

                }
                // Anything the user sent is confirmed and dropped here unless its message type is
                // 18. From this point on, a message from this short number is always type 18.
                if (messageEntity.getSenderShortNum() == Constants.shortNum && messageEntity.getMessageType() != 18) {
                    MsgHandler.ConfirmMessage(messageEntity, confirmMessageIds);
                    return;
                }
                // A further drop. A type-18 echo of the user's own message, or any state-11
                // message, is ignored when the group is known and the role type there is 0.
                // Example: state 11 arriving in a group whose role type is 1 passes on, while the
                // same message in a role-0 group stops here.
                if ((messageEntity.getSenderShortNum() == Constants.shortNum || (messageEntity.getStateCode() == 11)) && MainActivity.groups.get(messageEntity.getGroupId() + "") != null
                        && MainActivity.groups.get(messageEntity.getGroupId() + "").getGroupRoleType() == 0) {
                    MyLog.write("msg_trace", "Tip Forward In myself return");
                    MsgHandler.ConfirmMessage(messageEntity, confirmMessageIds);
                    return;
                }

                // Every message except state 15 is shown to MainActivity as code 33 with the
                // entity.
                if (MainActivity.handler != null && messageEntity.getStateCode() != 15) {
                    try {
                        byte messageType = messageEntity.getMessageType();
                        byte state = messageEntity.getStateCode();
                        MyLog.write("msg_trace", "make the app to forgroung BackGroundService.isBackGround2=" + BackGroundService.isBackGround + "state=" + state + "messageType=" + messageType);
                        // While BackGroundService reports the app in the background, two cases
                        // clear the background flag and post code 6 to the background service
                        // handler: message type 17 with state 1, 2 or 5, and type 15 with state 3
                        // or 4. The log line calls this bringing the app to the foreground. Errors
                        // in this check are swallowed, so the code-33 post still follows.
                        if (BackGroundService.isBackGround == true) {
                            if ((messageType == 17 && (state == 1 || state == 2 || state == 5)) || (messageType == 15 && (state == 3 || state == 4))) {
                                BackGroundService.isBackGround = false;
                                if (BackGroundService.backgroundHandler != null) {
                                    BackGroundService.backgroundHandler.sendEmptyMessage(6);
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                    // A fresh Message is built each time rather than reused, because the entity is
                    // attached through its own data bundle.
                    Message msg2 = new Message();
                    msg2.what = 33;
                    msg2.getData().putSerializable("messageEntity", messageEntity);
                    MainActivity.handler.sendMessage(msg2);
                }

                // An alias sender other than the user is stored and shown with short number 0.
                // This runs after the code-33 post, on the same entity object that was put into
                // that message's bundle.
                if (messageEntity.getSenderShortNum() != Constants.shortNum && messageEntity.isAlias()) {
                    messageEntity.setSenderShortNum(0);
                }
                // Tip status codes. The seven states 7, 8, 9, 10, 11, 12 and 16 map to a tip
                // state: 7 and 12 give 1; 8, 10 and 11 give 2; 9 gives 3; 16 gives 4. The same
                // table is written out four times in this branch, and all four copies must stay
                // identical.
                if (messageEntity.getStateCode() == 7 || messageEntity.getStateCode() == 8 || messageEntity.getStateCode() == 9 || messageEntity.getStateCode() == 10
                        || messageEntity.getStateCode() == 11 || messageEntity.getStateCode() == 12 || messageEntity.getStateCode() == 16) {
                    try {
                        int state = 1;//arrive
                        if ((messageEntity.getStateCode() == 7 || messageEntity.getStateCode() == 12)) {
                            state = 1;
                        } else if (messageEntity.getStateCode() == 8) {
                            state = 2;
                        } else if (messageEntity.getStateCode() == 9) {//已读
                            state = 3;
                        } else if (messageEntity.getStateCode() == 10 || messageEntity.getStateCode() == 11) {
                            state = 2;
                        } else if (messageEntity.getStateCode() == 16) {
                            state = 4;
                        }

                        // Tip silence marks live in the preferences file tip_<account>_<groupId>,
                        // keyed <tipId>_<state>. getAllNewTipCount treats an empty value as not
                        // yet seen. States 1 and 2 reset the _3 key. State 2 also resets _2 unless
                        // the user is the sender. States 3 and 4 reset _1 and _2. Example: tip 42
                        // moving to state 2 by another member sets 42_3 and 42_2 to empty strings.
                        // Any failure, such as a null context, is swallowed.
                        if (state == 1 || state == 2) {
                            SharedPreferences tip_sharedPreferences = Constants.mContext.getSharedPreferences("tip_" + Constants.account + "_" + messageEntity.getGroupId(), Constants.mContext.MODE_PRIVATE);
                            SharedPreferences.Editor editor = tip_sharedPreferences.edit();
                            editor.putString(messageEntity.getTipId() + "_3", "");
                            editor.commit();
                            if (state == 2
                                    && messageEntity.getSenderShortNum() != Constants.shortNum)//是否本人，本人的不解除己收silence
                            {
                                editor = tip_sharedPreferences.edit();
                                editor.putString(messageEntity.getTipId() + "_2", "");
                                editor.commit();
                            }
                        } else {//清空静音
                            SharedPreferences tip_sharedPreferences = Constants.mContext.getSharedPreferences("tip_" + Constants.account + "_" + messageEntity.getGroupId(), Constants.mContext.MODE_PRIVATE);
                            SharedPreferences.Editor editor = tip_sharedPreferences.edit();
                            editor.putString(messageEntity.getTipId() + "_1", "");
                            editor.putString(messageEntity.getTipId() + "_2", "");
                            editor.commit();
                        }
                    } catch (Exception e) {
                    }
                    //更新tip未读数量处理开始
                    try {
                        // Keeps NoticeGroupEmergencyStatusThread.groupTipsMap, a per-group list of
                        // open tips, in step. A known tip gets the new state and is removed once
                        // it reaches 4. An unknown tip is appended unless its state is 4. A group
                        // without a list gets a new one, which is stored in the map only when the
                        // tip is not finished.
                        List<TipEntity> groupTipList = NoticeGroupEmergencyStatusThread.groupTipsMap.get(messageEntity.getGroupId() + "");
                        if (groupTipList != null) {
                            boolean isHasThisTip = false;//是否包含这个tip
                            for (int i = 0; i < groupTipList.size(); i++) {
                                TipEntity tipEntity = groupTipList.get(i);
                                if (tipEntity != null && tipEntity.getTipId() == messageEntity.getTipId()) {
                                    // Tips are matched by id only; the first match ends the scan.
                                    tipEntity.getState();
                                    int state = 1;//arrive
                                    if ((messageEntity.getStateCode() == 7 || messageEntity.getStateCode() == 12)) {
                                        state = 1;
                                    } else if (messageEntity.getStateCode() == 8) {
                                        state = 2;
                                    } else if (messageEntity.getStateCode() == 9) {//已读
                                        state = 3;
                                    } else if (messageEntity.getStateCode() == 10 || messageEntity.getStateCode() == 11) {
                                        state = 2;
                                    } else if (messageEntity.getStateCode() == 16) {
                                        state = 4;
                                    }
                                    tipEntity.setState(state);
                                    if (state == 4) {
                                        // Removing at index i and breaking at once keeps the index
                                        // shift from reaching the loop.
                                        groupTipList.remove(i);//完结的移除掉
                                    }
                                    isHasThisTip = true;
                                    break;
                                }
                            }
                            if (isHasThisTip == false) {
                                int state = 1;//arrive
                                if ((messageEntity.getStateCode() == 7 || messageEntity.getStateCode() == 12)) {
                                    state = 1;
                                } else if (messageEntity.getStateCode() == 8) {
                                    state = 2;
                                } else if (messageEntity.getStateCode() == 9) {//已读
                                    state = 3;
                                } else if (messageEntity.getStateCode() == 10 || messageEntity.getStateCode() == 11) {
                                    state = 2;
                                } else if (messageEntity.getStateCode() == 16) {
                                    state = 4;
                                }
                                if (state != 4) {
                                    TipEntity tipEntity = new TipEntity();
                                    tipEntity.setTipId(messageEntity.getTipId());
                                    tipEntity.setState(state);
                                    groupTipList.add(tipEntity);
                                }

                            }
                        } else {
                            // The new list is put into the map only together with its first tip.
                            // For a finished tip it stays local and is used just for the count
                            // below.
                            groupTipList = new ArrayList<TipEntity>();
                            int state = 1;//arrive
                            if ((messageEntity.getStateCode() == 7 || messageEntity.getStateCode() == 12)) {
                                state = 1;
                            } else if (messageEntity.getStateCode() == 8) {
                                state = 2;
                            } else if (messageEntity.getStateCode() == 9) {//已读
                                state = 3;
                            } else if (messageEntity.getStateCode() == 10 || messageEntity.getStateCode() == 11) {
                                state = 2;
                            } else if (messageEntity.getStateCode() == 16) {
                                state = 4;
                            }
                            if (state != 4) {
                                TipEntity tipEntity = new TipEntity();
                                tipEntity.setTipId(messageEntity.getTipId());
                                tipEntity.setState(state);
                                groupTipList.add(tipEntity);
                                NoticeGroupEmergencyStatusThread.groupTipsMap.put(messageEntity.getGroupId() + "", groupTipList);
                            }
                        }
                        // The unread-tip count is recomputed over the whole list, not adjusted by
                        // one. It is saved as newTipCount in the same per-group preferences file.
                        // A finished tip in a group that had no list leaves an empty list, so the
                        // stored count becomes 0.
                        int newTipCount = MsgHandler.getAllNewTipCount(groupTipList, messageEntity.getGroupId());

                        // getAllNewTipCount never returns a negative value, so this test only
                        // guards the context.
                        if (Constants.mContext != null && newTipCount >= 0) {
                            SharedPreferences newTipCountsharedPreferences = Constants.mContext.getSharedPreferences("tip_" + Constants.account + "_" + messageEntity.getGroupId(), Constants.mContext.MODE_PRIVATE);
                            SharedPreferences.Editor editor = newTipCountsharedPreferences.edit();
                            editor.putInt("newTipCount", newTipCount);
                            editor.commit();
                        }
                    } catch (Exception e) {

                    }
                    //更新tip未读数量处理结束
                    if (Constants.mContext != null) {
                        // A chat showing this group, while the user is inside a group, gets code
                        // 73 with the entity.
                        if (ChatActivity.groupEntity != null && (messageEntity.getGroupId() == ChatActivity.groupEntity.getGroupId()) && Constants.isInGroup == true && ChatActivity.handler != null) {//说明正在的组和当前tip正在进行
                            Message tipmessage = new Message();
                            tipmessage.getData().putSerializable("messageEntity", messageEntity);
                            tipmessage.what = 73;
                            ChatActivity.handler.sendMessage(tipmessage);
                        }
                    }
                    // Tip files go under the SD path, the account and the group id, in a tips
                    // folder created on demand.
                    File tipFileFolder = new File(FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + messageEntity.getGroupId() + "/" + "tips");
                    if (!tipFileFolder.exists()) {
                        tipFileFolder.mkdirs();
                    }
                    long tipId = messageEntity.getTipId();
                    // A tip id of 0 falls back to the message id. Example: message 9001 without
                    // tip info downloads to 9001.tip.
                    if (tipId == 0) {
                        tipId = messageEntity.getMessageId();
                    }
                    String temp_tips_path = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + messageEntity.getGroupId() + "/" + "tips/" + "temp_" + tipId + ".tip";
                    // Constructing this File only builds a path object. Nothing is created on disk
                    // and the object is not kept.
                    new File(temp_tips_path);
                    String tips_path = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + messageEntity.getGroupId() + "/" + "tips/" + tipId + ".tip";
                    // The download URL is the message's file URL with &c=download appended. When
                    // the URL is null, string concatenation gives the text null followed by that
                    // suffix, and the download thread is still started below.
                    String downUrl = (messageEntity.getFileUrl() + "&c=" + "download");
                    MyLog.write("new _notice_info DownFileThread tipFile", "downUrl=" + downUrl);
                    try {
                        // Only a non-blank URL is remembered in ReadXmlFile.tipUrlMap, a per-group
                        // map from tip id to URL. Its inner map is created the first time a group
                        // appears.
                        if (messageEntity.getFileUrl() != null && !messageEntity.getFileUrl().trim().equals("")) {
                            if (ReadXmlFile.tipUrlMap.get("" + messageEntity.getGroupId()) == null) {
                                ReadXmlFile.tipUrlMap.put("" + messageEntity.getGroupId(), new HashMap<String, String>());
                            }
                            ReadXmlFile.tipUrlMap.get("" + messageEntity.getGroupId()).put("" + messageEntity.getTipId(), downUrl);
                        }
                    } catch (Exception e) {

                    }
                    // Downloads the tip file into tips_path on its own thread. On success, a chat
                    // screen with a handler reloads with code 37. The start, failure and progress
                    // callbacks do nothing.
                    new DownFileThread(downUrl, tips_path, "", messageEntity.getGroupId() + "", new DownFileThread.DownloadCallBack() {
                        @Override
                        public void onDownloadSuccess(String groupId, String path, String fileUrl) {
                            if (ChatActivity.handler != null) {
                                ChatActivity.handler.sendEmptyMessage(37);
                            }
                        }

                        @Override
                        public void onDownloadStart() {

                        }

                        @Override
                        public void onDownloadFail() {

                        }

                        @Override
                        public void onUpdateProgress() {

                        }
                    }).start();
                }

                Log.i("offline_trace9", "离线消息:" + messageEntity.getMessageContent() +
                        "id=" + messageEntity.getMessageId());
                // Storage and display. When the current screen is ChatActivity, its handler takes
                // the entity as code 10 and this branch stores nothing itself. Otherwise the
                // message is persisted and the group summaries are updated below.
                MessageDao messageDao = new MessageDao(Constants.mContext);
                if (Constants.mContext instanceof ChatActivity) {

                    if (ChatActivity.handler != null) {
                        android.os.Message msg2 = android.os.Message.obtain();
                        Bundle b2 = new Bundle();
                        b2.putSerializable("message", messageEntity);
                        msg2.setData(b2);
                        msg2.what = 10;
                        // 发送一个消息到消息队列
                        ChatActivity.handler.sendMessage(msg2);
                    }
                } else {
                    GroupEntity groupEntity = MainActivity.groups.get(messageEntity.getGroupId() + "");
                    // Messages from other members always enter. The user's own type-18 messages
                    // enter only with one of the listed states.
                    if (!(messageEntity.getSenderShortNum() == Constants.shortNum) || messageEntity.getStateCode() == 2 || messageEntity.getStateCode() == 16 || messageEntity.getStateCode() == 4
                            || messageEntity.getStateCode() == 3 || messageEntity.getStateCode() == 5 || messageEntity.getStateCode() == 10
                            || messageEntity.getStateCode() == 11 || (messageEntity.getStateCode() == 7) || messageEntity.getStateCode() == 9
                            || messageEntity.getStateCode() == 8 || messageEntity.getStateCode() == 10 || messageEntity.getStateCode() == 11
                            || messageEntity.getStateCode() == 12 || messageEntity.getStateCode() == 15 || messageEntity.getStateCode() == 13 || messageEntity.getStateCode() == 14) {

                        // The user's own tip report in state 7 only refreshes the group's
                        // last-message summary and the group list screen, then is confirmed. It is
                        // not written to the message table and does not touch unread counts.
                        if ((messageEntity.getSenderShortNum() == Constants.shortNum && messageEntity.getStateCode() == 7)) {

                            GroupEntity groupEntitynew = MainActivity.groups.get(messageEntity.getGroupId() + "");
                            if (groupEntitynew != null) {

                                // 发送时间比较
                                MessageEntity lastMessageEntity = groupEntitynew.getLastMessageEntity();
                                // Last-message rule used throughout this class. The group's
                                // summary is replaced when it has none or when the new message's
                                // send time is later. Equal times keep the older entry.
                                if (lastMessageEntity == null) {
                                    groupEntitynew.setLastMessageEntity(messageEntity);
                                } else {

                                    if (lastMessageEntity.getSendTime() < messageEntity.getSendTime()) {
                                        groupEntitynew.setLastMessageEntity(messageEntity);
                                    }
                                }

                            } else {
                                // A group not yet in MainActivity.groups is tracked in
                                // lastGroupMesageEntity under the same newer-wins rule, keyed by
                                // the group id as text.
                                MessageEntity messageEntity3 = MainActivity.lastGroupMesageEntity.get(messageEntity.getGroupId() + "");
                                if (messageEntity3 == null) {
                                    MainActivity.lastGroupMesageEntity.put(messageEntity.getGroupId() + "", messageEntity);
                                } else if (messageEntity3 != null) {

                                    if (messageEntity3.getSendTime() < messageEntity.getSendTime()) {
                                        MainActivity.lastGroupMesageEntity.put(messageEntity.getGroupId() + "", messageEntity);
                                    }
                                }
                                MyLog.write("msg_trace", "GetMessage setLastMessageEntity groupEntity==null");
                            }
                            // lastMessageMap is overwritten unconditionally, unlike the summaries
                            // above. Example: a summary at send time 100 and a new message at 90
                            // leave the summary on 100, while lastMessageMap now holds the 90
                            // message.
                            MainActivity.lastMessageMap.put(messageEntity.getGroupId() + "", messageEntity);

                            if (Constants.mContext instanceof NoticeGroupsActivity) {
                                if (NoticeGroupsActivity.handler != null) {
                                    NoticeGroupsActivity.handler.sendEmptyMessage(3);// 更新组界面显示
                                }
                            }
                            MsgHandler.ConfirmMessage(messageEntity, confirmMessageIds);
                            return;
                        }

                        // State 15 skips storage entirely. Type 18 messages are never written to
                        // the message table; they only update the summaries. All other types are
                        // stored through insertMessage2 under the current account before the
                        // summaries change.
                        if (messageEntity.getStateCode() != 15) {
                            if (messageEntity.getMessageType() != 18) {
                                messageDao.insertMessage2(messageEntity, Constants.account);

                                //修改所在group的最后一个消息实体
                                GroupEntity groupEntitynew = MainActivity.groups.get(messageEntity.getGroupId() + "");
                                if (groupEntitynew != null) {

                                    // 发送时间比较
                                    MessageEntity lastMessageEntity = groupEntitynew.getLastMessageEntity();
                                    if (lastMessageEntity == null) {
                                        groupEntitynew.setLastMessageEntity(messageEntity);
                                    } else {

                                        if (lastMessageEntity.getSendTime() < messageEntity.getSendTime()) {
                                            groupEntitynew.setLastMessageEntity(messageEntity);
                                        }
                                    }

                                } else {
                                    MessageEntity messageEntity3 = MainActivity.lastGroupMesageEntity.get(messageEntity.getGroupId() + "");
                                    if (messageEntity3 == null) {
                                        MainActivity.lastGroupMesageEntity.put(messageEntity.getGroupId() + "", messageEntity);
                                    } else if (messageEntity3 != null) {

                                        if (messageEntity3.getSendTime() < messageEntity.getSendTime()) {
                                            MainActivity.lastGroupMesageEntity.put(messageEntity.getGroupId() + "", messageEntity);
                                        }
                                    }
                                    MyLog.write("msg_trace", "GetMessage setLastMessageEntity groupEntity==null");
                                }
                                MainActivity.lastMessageMap.put(messageEntity.getGroupId() + "", messageEntity);
                            } else {
                                GroupEntity groupEntitynew = MainActivity.groups.get(messageEntity.getGroupId() + "");
                                if (groupEntitynew != null) {

                                    // 发送时间比较
                                    MessageEntity lastMessageEntity = groupEntitynew.getLastMessageEntity();
                                    if (lastMessageEntity == null) {
                                        groupEntitynew.setLastMessageEntity(messageEntity);
                                    } else {

                                        if (lastMessageEntity.getSendTime() < messageEntity.getSendTime()) {
                                            groupEntitynew.setLastMessageEntity(messageEntity);
                                        }
                                    }

                                } else {
                                    MessageEntity messageEntity3 = MainActivity.lastGroupMesageEntity.get(messageEntity.getGroupId() + "");
                                    if (messageEntity3 == null) {
                                        MainActivity.lastGroupMesageEntity.put(messageEntity.getGroupId() + "", messageEntity);
                                    } else if (messageEntity3 != null) {

                                        if (messageEntity3.getSendTime() < messageEntity.getSendTime()) {
                                            MainActivity.lastGroupMesageEntity.put(messageEntity.getGroupId() + "", messageEntity);
                                        }
                                    }
                                    MyLog.write("msg_trace", "GetMessage setLastMessageEntity groupEntity==null");
                                }
                                MainActivity.lastMessageMap.put(messageEntity.getGroupId() + "", messageEntity);
                            }
                            // Unread counting. The group's stored count in <account>unread_info
                            // rises only for messages from others that are not type 18 and not in
                            // state 7, 11 or 12. State 11 never reaches the inner test because the
                            // outer one excludes it.
                            if (messageEntity.getStateCode() != 7 && messageEntity.getStateCode() != 11 && messageEntity.getStateCode() != 12) {
                                if (messageEntity.getMessageType() != 18) {
                                    if (Constants.mContext != null && (messageEntity.getSenderShortNum() != Constants.shortNum || messageEntity.getStateCode() == 11)) {
                                        //更新unreadcount
                                        SharedPreferences sharedPreferences = Constants.mContext.getSharedPreferences(Constants.account + "unread_info", Constants.mContext.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = sharedPreferences.edit();
                                        int unreadCount = sharedPreferences.getInt(messageEntity.getGroupId() + "", 0) + 1;
                                        editor.putInt(messageEntity.getGroupId() + "", unreadCount);
                                        editor.commit();
                                        // In every branch of this block the background counter
                                        // rises by one while the app is in the background.
                                        // Example: group 5 stored at 2 becomes 3, and the badge
                                        // counter goes from 4 to 5.
                                        if (BackGroundService.isBackGround == true) {
                                            Constants.backgroundUnReadCount++;
                                        }
                                    } else {
                                        if (BackGroundService.isBackGround == true) {
                                            Constants.backgroundUnReadCount++;
                                        }
                                    }
                                } else {
                                    if (BackGroundService.isBackGround == true) {
                                        Constants.backgroundUnReadCount++;
                                    }
                                }
                            } else {
                                if (BackGroundService.isBackGround == true) {
                                    Constants.backgroundUnReadCount++;
                                }
                            }
                            // Then, in this order: an open chat of the same group gets code 67,
                            // MainActivity gets code 30, and the group list screen, if it is
                            // current, gets code 3.
                            if (Constants.mContext != null && Constants.isInGroup == true) {
                                if (ChatActivity.groupEntity != null && (messageEntity.getGroupId() == ChatActivity.groupEntity.getGroupId()) && ChatActivity.handler != null) {//说明正在的组和当前回复的消息是同一组
                                    Message refreashMesssage = new Message();
                                    refreashMesssage.what = 67;
                                    refreashMesssage.getData().putSerializable("messageEntity", messageEntity);
                                    ChatActivity.handler.sendMessage(refreashMesssage);
                                }
                            }
                            if (MainActivity.handler != null) {
                                MainActivity.handler.sendEmptyMessage(30);
                            }
                        }
                        if (Constants.mContext instanceof NoticeGroupsActivity) {
                            if (NoticeGroupsActivity.handler != null) {
                                NoticeGroupsActivity.handler.sendEmptyMessage(3);// 更新组界面显示
                            }
                        }
                    }
                }
                // The launcher badge follows backgroundUnReadCount only while the app is in the
                // background. In the foreground the badge is left as it was.
                if (BackGroundService.isBackGround == true) {//如果是在后台就设置未读消息数
                    MsgHandler.setBadgeCount(Constants.mContext, Constants.backgroundUnReadCount);
                }

                // 服务已收到离线消息,需要确认消息.
                MsgHandler.ConfirmMessage(messageEntity, confirmMessageIds);
            } else if (msg.what == 5) {
                // Badge refresh. It is skipped entirely while JNIMsgProxy.isKickOff is set.
                if (JNIMsgProxy.isKickOff == true) {
                    return;
                }

                // The background unread count is sent twice: once through BadgeUtil, whose
                // failures are swallowed, and once through setBadgeCount.
                try {
                    BadgeUtil.sendBadgeNotification(null, 0, Constants.mContext, Constants.backgroundUnReadCount, Constants.backgroundUnReadCount);
                } catch (Exception e1) {

                }
                setBadgeCount(Constants.mContext, Constants.backgroundUnReadCount);
            } else if (msg.what == 7) {
                // Extended profile answer, a fixed-layout record of padded text fields, each
                // decoded with the default charset and trimmed.
                byte[] data = msg.getData().getByteArray("data");

                byte[] fistname = new byte[20];
                // Byte offsets and widths: first name 0 (20), last name 20 (20), email 40 (50),
                // contact category 90 (50), phone country code 140 (10), cell 150 (15), work phone
                // 165 (15), work extension 180 (10), home phone 190 (15), building 205 (50), role
                // group 255 (100), teacher id 355 (50), gmail 405 (50), roster permission 455 (1),
                // alert release 456 (1), crisis group count 457 (4), then 30-byte names from 461.
                // The array must hold at least 461 bytes or arraycopy throws.
                System.arraycopy(data, 0, fistname, 0, 20);
                String fistname_str = new String(fistname).trim();
                BackGroundService.user.setFirstname(fistname_str);

                byte[] lastname = new byte[20];
                System.arraycopy(data, 20, lastname, 0, 20);
                String lastname_str = new String(lastname).trim();
                BackGroundService.user.setLastname(lastname_str);

                byte[] email = new byte[50];
                System.arraycopy(data, 40, email, 0, 50);
                String email_str = new String(email).trim();
                BackGroundService.user.setEmail(email_str);

                byte[] contactCategory = new byte[50];
                System.arraycopy(data, 90, contactCategory, 0, 50);
                String contactCategory_str = new String(contactCategory).trim();
                BackGroundService.user.setCategoryString(contactCategory_str);

                byte[] phoneCountryCode = new byte[10];
                System.arraycopy(data, 140, phoneCountryCode, 0, 10);
                String phoneCountryCode_str = new String(phoneCountryCode).trim();
                BackGroundService.user.setPhoneCountryCode(phoneCountryCode_str);

                byte[] phone_cell = new byte[15];
                System.arraycopy(data, 150, phone_cell, 0, 15);
                String cell_str = new String(phone_cell).trim();
                BackGroundService.user.setCellphone(cell_str);

                byte[] phone_work = new byte[15];
                System.arraycopy(data, 165, phone_work, 0, 15);
                String work_str = new String(phone_work).trim();
                BackGroundService.user.setWorkPhone(work_str);

                byte[] phone_workExt = new byte[10];
                System.arraycopy(data, 180, phone_workExt, 0, 10);
                String workExt_str = new String(phone_workExt).trim();
                BackGroundService.user.setWorkExtension(workExt_str);

                byte[] phone_home = new byte[15];
                System.arraycopy(data, 190, phone_home, 0, 15);
                String home_str = new String(phone_home).trim();
                BackGroundService.user.setHomephone(home_str);

                byte[] buildingGroup = new byte[50];
                System.arraycopy(data, 205, buildingGroup, 0, 50);
                String building = "" + new String(buildingGroup).trim();
                // A change of building group empties the disaster database before the new value is
                // stored. The comparison ignores case, and the stored value must already be
                // non-null for toLowerCase. Example: stored North and received north leaves the
                // database untouched.
                if (!BackGroundService.user.getBuildingGroup().toLowerCase().equals(building.toLowerCase())) {
                    DisasterDataBase disasterDataBase = new DisasterDataBase(Constants.mContext);
                    disasterDataBase.deleteAll();
                }
                BackGroundService.user.setBuildingGroup(building);
                Log.i("msg_trace", "user_res building=" + building);

                byte[] roleGroup = new byte[100];
                System.arraycopy(data, 255, roleGroup, 0, 100);
                String roleGroup_str = "" + new String(roleGroup).trim();
                BackGroundService.user.setRoleGrou(roleGroup_str);

                byte[] teacherIds = new byte[50];
                System.arraycopy(data, 355, teacherIds, 0, 50);
                String teacherId = "" + new String(teacherIds).trim();
                BackGroundService.user.setTeacherId(teacherId);
                // BusinessConstants.teacherId mirrors the parsed teacher id as text.
                BusinessConstants.teacherId = BackGroundService.user.getTeacherId() + "";
                Log.i("msg_trace", "user_res Constants.teacherId=" + BusinessConstants.teacherId);

                byte[] gmails = new byte[50];
                System.arraycopy(data, 405, gmails, 0, 50);
                String gmail = "" + new String(gmails).trim();
                BackGroundService.user.setGmail(gmail);

                // From here a running offset replaces fixed positions, starting at 455 with two
                // single bytes.
                byte[] roasterPermission = new byte[1];
                int offset = 455;
                System.arraycopy(data, offset, roasterPermission, 0, 1);
                offset += 1;
                BackGroundService.user.setRosterPermission(roasterPermission[0]);

                byte[] alertRelease = new byte[1];
                System.arraycopy(data, offset, alertRelease, 0, 1);
                offset += 1;
                BackGroundService.user.setAlertRelease(alertRelease[0]);

                byte[] crisisGroupSize = new byte[4];
                System.arraycopy(data, offset, crisisGroupSize, 0, 4);
                offset += 4;
                int iCrisisGroupSize = ByteUtil.bytesToInt(crisisGroupSize, 0);
                // The announced crisis-group count is capped at the number of whole 30-byte names
                // left after offset 461. Example: a 551-byte record leaves 90 bytes, so a claimed
                // count of 5 becomes 3.
                if (iCrisisGroupSize > (data.length - offset) / 30) {
                    iCrisisGroupSize = (data.length - offset) / 30;
                }
                BackGroundService.user.setCrisisSize(iCrisisGroupSize);

                // A count of zero or below stores an empty crisis group string and no raw bytes.
                if (iCrisisGroupSize > 0) {
                    byte[] crisisGroupByte = new byte[iCrisisGroupSize * 30];
                    System.arraycopy(data, offset, crisisGroupByte, 0, iCrisisGroupSize * 30);
                    BackGroundService.user.setCrisisGroupBytes(crisisGroupByte);

                    String asCrisisGroupStr = "";
                    // Names are trimmed and joined with commas, with no comma before the first.
                    // Example: names A and B become A,B.
                    for (int i = 0; i < iCrisisGroupSize; i++) {
                        byte[] grouNameBytes = new byte[30];
                        System.arraycopy(crisisGroupByte, i * 30, grouNameBytes, 0, 30);
                        String groupName = "";
                        if (i == 0) {
                            groupName = new String(grouNameBytes).trim();
                        } else {
                            groupName = "," + new String(grouNameBytes).trim();
                        }
                        asCrisisGroupStr += groupName;
                    }
                    BackGroundService.user.setCrisisGroup(asCrisisGroupStr);
                } else {
                    BackGroundService.user.setCrisisGroup("");
                }


                try {

                    // Profile text fields are cached in business_user_info<account>. Each value is
                    // prefixed with an empty string, so a null becomes the text null instead of
                    // failing. Any error, such as a missing context, skips the whole cache write.
                    SharedPreferences business_user_info = Constants.mContext.getSharedPreferences("business_user_info" + Constants.account, Constants.mContext.MODE_PRIVATE);
                    SharedPreferences.Editor editor2 = business_user_info.edit();
                    editor2.putString("firstName", "" + BackGroundService.user.getFirstname());
                    editor2.putString("lastName", "" + BackGroundService.user.getLastname());
                    editor2.putString("email", "" + BackGroundService.user.getEmail());
                    editor2.putString("contactCategory", "" + BackGroundService.user.getCategoryString());
                    editor2.putString("phoneCountryCode", "" + BackGroundService.user.getPhoneCountryCode());
                    editor2.putString("cellPhone", "" + BackGroundService.user.getCellphone());
                    editor2.putString("workPhone", "" + BackGroundService.user.getWorkPhone());
                    editor2.putString("workExtension", "" + BackGroundService.user.getWorkExtension());
                    editor2.putString("homePhone", "" + BackGroundService.user.getHomephone());
                    editor2.putString("buildingGroup", "" + BackGroundService.user.getBuildingGroup());
                    editor2.putString("roleGroup", "" + BackGroundService.user.getRoleGrou());
                    editor2.putString("CrisisGroup", "" + BackGroundService.user.getCrisisGroup());
                    editor2.putString("staffId", "" + BackGroundService.user.getTeacherId());
                    editor2.putString("assistant", "" + BackGroundService.user.getGmail());
                    editor2.commit();
                } catch (Exception e) {
                }


                try {
                    // Role and building also go to BusinessConstants and to the xml<account> file,
                    // the same file the forced-offline branch (code 14) rebuilds. Errors are
                    // swallowed.
                    BusinessConstants.building = "" + BackGroundService.user.getBuildingGroup();
                    BusinessConstants.role = "" + BackGroundService.user.getRoleGrou();
                    MyLog.write("msg_trace", "persional Constants.role1=" + BusinessConstants.role);
                    SharedPreferences xml_sharedPStaffers = Constants.mContext.getSharedPreferences("xml" + Constants.account, Constants.mContext.MODE_PRIVATE);
                    SharedPreferences.Editor editor = xml_sharedPStaffers.edit();
                    editor.putString("role", BusinessConstants.role);
                    editor.putString("building", BackGroundService.user.getBuildingGroup());
                    editor.putString("teacherId", BackGroundService.user.getTeacherId());
                    Log.i("msg_trace", "persional Constants.role2=" + BusinessConstants.role);
                    editor.commit();
                } catch (Exception e) {

                }
                // The response flags are raised before the default-preference write. That write
                // runs outside any try and needs a non-null context.
                JNIMsgProxy.is_profile_ext_res = true;
                BackGroundService.is_personal_info_get_res = true;
                SharedPreferences persionSharedPreferences = PreferenceManager.getDefaultSharedPreferences(Constants.mContext);
                SharedPreferences.Editor persionEditor = persionSharedPreferences.edit();
                persionEditor.putInt("setRosterPermission", BackGroundService.user.getRosterPermission());
                persionEditor.putString("teacherId", BackGroundService.user.getTeacherId());
                persionEditor.commit();

                // The roster permission byte is mirrored into BusinessConstants after it is saved.
                BusinessConstants.rosterPermission = BackGroundService.user.getRosterPermission();

                // A password change that waits on this profile answer is marked by
                // JNIMsgProxy.flag and is resumed with code 3.
                if (JNIMsgProxy.flag.equals("PasswordChangeActivity_changePwd")) {
                    if (PasswordChangeActivity.handler != null) {
                        PasswordChangeActivity.handler.sendEmptyMessage(3);
                    }
                }

                // The login user's display name becomes the first and last names joined by one
                // space.
                if (Constants.loginUser != null && BackGroundService.user != null) {
                    Constants.loginUser.setName(BackGroundService.user.getFirstname() + " " + BackGroundService.user.getLastname());
                }
            } else if (msg.what == 8) {
                // Requests the extended profile with no parameters. Nothing is sent while offline.
                if (Constants.isOffline == false) {
                    JniConfig.jniUtil.profile_ext_req(0, null);
                }
            } else if (msg.what == 9) {
                // Alert group list answer. Each record is 212 bytes: a 4-byte id, a 64-byte name,
                // an 8-byte creator short number, an 8-byte time stamp and a 128-byte XML URL. The
                // list array must be non-null.
                Bundle b = msg.getData();
                int listCnt = b.getInt("listCnt", 0);
                byte[] list = b.getByteArray("list");


                Log.i("msg_trace", "alert_group_list_res count=" + listCnt + "list.len=" + list.length);
                // The announced count is trimmed to the whole records present. Example: a 500-byte
                // list holds two records, so a claimed count of 3 becomes 2.
                if (listCnt > list.length / (4 + 64 + 8 + 8 + 128)) {
                    listCnt = list.length / (4 + 64 + 8 + 8 + 128);
                }
                // JNIMsgProxy.alertGroups is rebuilt from scratch, so groups missing from this
                // answer disappear from memory. Their XML files are pruned below.
                JNIMsgProxy.alertGroups.clear();
                List<String> alertGroupIdList = new ArrayList<String>();
                SharedPreferences alertDetailsSharedPreferences = Constants.mContext.getSharedPreferences("alertGroupDetails" + Constants.account, Constants.mContext.MODE_PRIVATE);
                for (int i = 0; i < listCnt; i++) {
                    byte[] id = new byte[4];
                    byte[] name = new byte[64];
                    byte[] chatId = new byte[8];
                    byte[] time = new byte[8];
                    byte[] xmlUrl = new byte[128];

                    // Records are read back to back, each starting at i times 212.
                    int offset = i * (4 + 64 + 8 + 8 + 128);

                    System.arraycopy(list, offset, id, 0, 4);
                    offset += 4;

                    System.arraycopy(list, offset, name, 0, 64);
                    offset += 64;

                    System.arraycopy(list, offset, chatId, 0, 8);
                    offset += 8;

                    System.arraycopy(list, offset, time, 0, 8);
                    offset += 8;

                    System.arraycopy(list, offset, xmlUrl, 0, 128);

                    // The name and URL are trimmed text; the id and the two 8-byte values go
                    // through ByteUtil.
                    int id_int = ByteUtil.bytesToInt(id, 0);
                    String name_string = "" + new String(name).trim();
                    long chatId_long = ByteUtil.bytesToLong(chatId, 0);
                    long time_long = ByteUtil.bytesToLong(time, 0);
                    String xml_url_string = new String(xmlUrl).trim();
                    Log.i("msg_trace", "alert_group_list_res time=" + time_long + "id=" + id_int + "url=" + xml_url_string);
                    AlertGroup alertGroup = new AlertGroup();
                    alertGroup.setAlertId(id_int);
                    alertGroup.setUrl(xml_url_string);
                    alertGroup.setCreaterShortNum(chatId_long);
                    alertGroup.setTime(time_long);

                    alertGroup.setAlertGroupName(name_string);
                    alertGroupIdList.add(id_int + "");

                    long timeStatmps = ByteUtil.bytesToLong(time, 0);
                    // The group's XML folder is created on demand inside the loop, before the file
                    // check.
                    File xmlFound = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/xml/alertgroup");
                    if (!xmlFound.exists()) {
                        xmlFound.mkdirs();
                    }
                    File xmlFile = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/xml/alertgroup" + "/" + id_int + ".xml");
                    long oldTimestamps = alertDetailsSharedPreferences.getLong(id_int + "", 0);
                    Log.i("msg_trace", "alertgroup oldTimeStamp=" + oldTimestamps + "timeStamp=" + timeStatmps);
                    // The XML is fetched again when the time stamp saved for this id in
                    // alertGroupDetails<account> differs from the received one, or when the file
                    // is missing. Otherwise the cached file is kept. An id never saved reads as 0.
                    if (oldTimestamps != timeStatmps || !xmlFile.exists()) {
                        ReadXML readXml = new ReadXML();
                        readXml.downAlertGroupXml(xml_url_string, 1, id_int, timeStatmps);
                    }
                    JNIMsgProxy.alertGroups.add(alertGroup);
                }
                // With two or more groups, the list is sorted by name through shellsort. A failure
                // leaves the received order.
                if (JNIMsgProxy.alertGroups.size() > 1) {
                    try {
                        MsgHandler.shellsort(JNIMsgProxy.alertGroups, JNIMsgProxy.alertGroups.size());
                    } catch (Exception e) {

                    }

                }
                // Prunes cached XML files. A file whose name before .xml is not one of the
                // received ids is deleted. Example: for ids 3 and 7, files 3.xml and 7.xml stay
                // and 5.xml goes.
                File alertGroupsFolder = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/xml/alertgroup");

                if (alertGroupsFolder.exists()) {
                    try {


                        File files[] = alertGroupsFolder.listFiles();
                        if (files != null) {
                            List<String> needRemovedAlertGroupFiles = new ArrayList<String>();
                            for (int i = 0; i < files.length; i++) {
                                needRemovedAlertGroupFiles.add(files[i].getName());
                            }
                            for (int i = 0; i < needRemovedAlertGroupFiles.size(); i++) {
                                try {

                                    // A name without .xml makes indexOf return -1, so substring
                                    // throws and the per-file catch skips that file.
                                    if (!alertGroupIdList.contains(needRemovedAlertGroupFiles.get(i).substring(0, needRemovedAlertGroupFiles.get(i).indexOf(".xml")))) {
                                        new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/xml/alertgroup" + "/" + needRemovedAlertGroupFiles.get(i)).delete();
                                    }
                                } catch (Exception e) {

                                }
                            }
                        }
                    } catch (Exception e) {

                    }
                }


                // Report screens are told the list changed: the emergency report screen with code
                // 22 when it has a handler, and the report screen with code 2 when it is the
                // current context.
                if (ReportEmergencyActivity.handler != null) {
                    ReportEmergencyActivity.handler.sendEmptyMessage(22);
                }
                if (Constants.mContext != null && Constants.mContext instanceof ReportActivity) {
                    ReportActivity.handler.sendEmptyMessage(2);
                }
            } else if (msg.what == 10) {
                // Codes 10, 11 and 12 each send one list request, only while online and only when
                // the matching BusinessConfig flag is set. Code 10 needs organization support;
                // codes 11 and 12 need alert support.
                if (Constants.isOffline == false && BusinessConfig.isSupportorganization) {
                    Log.i("msg_trace", "alert_group_list_req");
                    // 发送查询list相关通知的请求
                    JniConfig.jniUtil.alert_group_list_req(0, null);
                }
            } else if (msg.what == 11) {
                if (Constants.isOffline == false && BusinessConfig.isSupportAlert) {
                    // 发送查询list相关通知的请求
                    JniConfig.jniUtil.internal_notice_group_list_req();
                }
            } else if (msg.what == 12) {
                if (Constants.isOffline == false && BusinessConfig.isSupportAlert) {
                    // 发送查询list相关通知的请求
                    JniConfig.jniUtil.special_notice_group_list_req();
                }
            } else if (msg.what == 13) {
                // Notice group list request. NOTICE_GROUP_LIST_REQ also returns early when
                // offline.
                if (Constants.isOffline == false) {
                    NOTICE_GROUP_LIST_REQ();
                }
            } else if (msg.what == 14) {
                // Forced offline notice, logged as sysinfo. While in the background it first
                // counts one more system notice and one more unread item, then posts a badge
                // refresh to this same handler.
                if (BackGroundService.isBackGround) {
                    JNIMsgProxy.sysInfoCount++;
                    try {
                        if (mainHandler != null) {
                            Message message = new Message();
                            message.what = 5;
                            Constants.backgroundUnReadCount++;
                            mainHandler.sendMessage(message);
                        }
                    } catch (Exception e) {

                    }

                }
                // MainActivity is told with code 78 whatever the background state.
                if (MainActivity.handler != null) {
                    MainActivity.handler.sendEmptyMessage(78);
                }
                try {

                    MyLog.write("msg_trace", "sysinfo 0 Constants.isOffline=" + Constants.isOffline);

                    // Only when still online: the proxy session is logged out, the client is
                    // marked offline, and the current group list or business screen is told with
                    // code 17 or 20.
                    if (Constants.isOffline == false) {

                        JniConfig.jniUtil.proxy_logout();
                        Constants.isOffline = true;

                        if (Constants.mContext != null && Constants.mContext instanceof NoticeGroupsActivity) {
                            if (NoticeGroupsActivity.handler != null) {
                                NoticeGroupsActivity.handler.sendEmptyMessage(17);
                            }

                        } else if (Constants.mContext != null && (Constants.mContext instanceof BusinessMainActivity)) {
                            if (BusinessMainActivity.handler != null) {
                                BusinessMainActivity.handler.sendEmptyMessage(20);
                            }
                        }

                        // The background login delay becomes 15000 ms and the authentication
                        // counter is reset before the login timer is restarted. With a context, a
                        // login attempt also starts right away.
                        MsgManager.BackGroundLoginDelateTime = 15000;
                        JNIMsgProxy.autherInCount = 0;
                        MyLog.write("msg_trace", "sysinfo 1");
                        MsgManager.stopTimerTaskMsg(MsgUtil.BackGroundLoginThreadReq);
                        MsgManager.startTimerTaskMsg(MsgUtil.BackGroundLoginThreadReq);
                        MyLog.write("msg_trace", "sysinfo 2");
                        if (Constants.mContext != null) {
                            MyLog.write("msg_trace", "sysinfo 3");
                            new LoginServiceInThread().startLogin();
                            MyLog.write("msg_trace", "sysinfo 4");
                        }
                    }

                    // One-time preference reset flagged by MySettingActivity. It clears the
                    // roster_permission<account> file, then rebuilds xml<account> keeping only
                    // nine login keys. The flag is cleared at the end, so the reset happens once
                    // per setting.
                    if (MySettingActivity.isClearRosterPermissionVersion && Constants.mContext != null) {
                        SharedPreferences saferosterPremission_sharedPreferences = Constants.mContext.getSharedPreferences("roster_permission" + Constants.account, Constants.mContext.MODE_PRIVATE);
                        SharedPreferences.Editor roster_permission_prefs = saferosterPremission_sharedPreferences.edit();
                        roster_permission_prefs.clear();
                        roster_permission_prefs.commit();

                        SharedPreferences xml_sharedPStaffers = Constants.mContext.getSharedPreferences("xml" + Constants.account, Constants.mContext.MODE_PRIVATE);
                        // Values are read with getAll before the clear, because the clear would
                        // discard them.
                        Map<String, ?> oldsxx = xml_sharedPStaffers.getAll();
                        SharedPreferences.Editor autologin_sharedPStaffers = xml_sharedPStaffers.edit();

                        String name = "";
                        String ip = "";
                        String shortNum = "";
                        long loginShortNum = 0;
                        boolean isSupportRoester = true;
                        String bizDomainid = "";
                        String bizGroupId = "";
                        long organization_shortnum = 0;
                        boolean isSupportorganization = false;
                        // An entry of an unexpected type throws in its cast and is skipped, so
                        // that key keeps the default set above.
                        for (Iterator iterator = oldsxx.entrySet().iterator(); iterator.hasNext(); ) {
                            try {
                                Map.Entry entry = (Map.Entry) iterator.next();
                                String key = (String) entry.getKey();

                                if (key.equals("name")) {
                                    name = (String) entry.getValue();
                                }
                                if (key.equals("ip")) {
                                    ip = (String) entry.getValue();
                                }
                                if (key.equals("shortNum")) {
                                    shortNum = (String) entry.getValue();
                                }
                                if (key.equals("loginShortNum")) {
                                    loginShortNum = (Long) entry.getValue();
                                }
                                if (key.equals("isSupportRoster")) {
                                    isSupportRoester = (Boolean) entry.getValue();
                                }
                                if (key.equals("bizGroupId")) {
                                    bizGroupId = (String) entry.getValue();
                                }
                                if (key.equals("bizDomainId")) {
                                    bizDomainid = (String) entry.getValue();
                                }
                                if (key.equals("isSupportorganization")) {
                                    isSupportorganization = (Boolean) entry.getValue();
                                }
                                if (key.equals("organization_shortnum")) {
                                    organization_shortnum = (Long) entry.getValue();
                                }

                            } catch (Exception e) {
                            }
                        }
                        // The clear is committed on its own before the kept values are put and
                        // committed, so the file ends with the nine keys.
                        autologin_sharedPStaffers.clear();
                        autologin_sharedPStaffers.commit();

                        autologin_sharedPStaffers.putString("name", name);
                        autologin_sharedPStaffers.putString("ip", ip);
                        autologin_sharedPStaffers.putString("shortNum", shortNum);
                        autologin_sharedPStaffers.putLong("loginShortNum", loginShortNum);
                        autologin_sharedPStaffers.putBoolean("isSupportRoster", isSupportRoester);
                        autologin_sharedPStaffers.putString("bizDomainId", bizDomainid);
                        autologin_sharedPStaffers.putString("bizGroupId", bizGroupId);
                        autologin_sharedPStaffers.putLong("organization_shortnum", organization_shortnum);
                        autologin_sharedPStaffers.putBoolean("isSupportorganization", isSupportorganization);
                        autologin_sharedPStaffers.commit();
                        MySettingActivity.isClearRosterPermissionVersion = false;
                    }
                } catch (Exception e) {
                }
                // Whatever the state, the scope response flag is reset, the internal notice screen
                // waiting on this flow gets code 8, and the video player gets code 1.
                JNIMsgProxy.isScopeRes = false;
                if (JNIMsgProxy.flag.equals("InternalNoticeActiviy")) {
                    if (InternalNoticeSendActivity.noticeHandler != null) {
                        InternalNoticeSendActivity.noticeHandler.sendEmptyMessage(8);
                    }
                }
                if (VideoPlayerActivity.handler != null) {
                    VideoPlayerActivity.handler.sendEmptyMessage(1);
                }
                // MainActivity gets code 65 after 5000 ms when not logged in, or after 500 ms when
                // logged in.
                if (Constants.isLogin == false) {
                    if (MainActivity.handler != null) {
                        MainActivity.handler.sendEmptyMessageDelayed(65, 5000);
                    }
                } else {
                    if (MainActivity.handler != null) {
                        MainActivity.handler.sendEmptyMessageDelayed(65, 500);
                    }
                }
            } else if (msg.what == 16) {
                // Reload of last-notice summaries. Both last-received-id caches are first
                // initialised with 100.
                try {
                    MessageDao noticeMessageDao = new MessageDao(Constants.mContext);
                    noticeMessageDao.intLastRevNoticeIDs(100);
                    NoticeDataBase noticeDataBase = new NoticeDataBase(Constants.mContext);
                    noticeDataBase.intLastRevIds(100);
                    // Each known group takes its latest stored notice. A group with none gets an
                    // empty MessageEntity in lastGroupMesageEntity, while its own summary is left
                    // unchanged. The group list, if current, redraws with code 21. Any failure
                    // silently aborts the rest.
                    for (String key_str : MainActivity.groups.keySet()) {
                        MessageEntity tempMessageEntity = new MessageDao(Constants.mContext).getLastNoticeByCount(key_str);
                        if (tempMessageEntity != null) {
                            MainActivity.groups.get(key_str).setLastMessageEntity(tempMessageEntity);
                            MainActivity.lastGroupMesageEntity.put(key_str, tempMessageEntity);
                        } else {

                            MainActivity.lastGroupMesageEntity.put(key_str, new MessageEntity());
                        }
                    }
                    if (NoticeGroupsActivity.handler != null) {
                        if (Constants.mContext != null && Constants.mContext instanceof NoticeGroupsActivity) {
                            NoticeGroupsActivity.handler.sendEmptyMessage(21);
                        }
                    }
                } catch (Exception e) {

                }
            } else if (msg.what == 17) {

                // Local removal of a group. In-memory entries (last message, ongoing alert, panic
                // broadcast) go first, then the group's message rows, group row and detail rows
                // for the account, then its notice folder. The group leaves MainActivity.groups
                // last, so the summary reset just above still finds it. A failure is logged and
                // stops the remaining steps.
                try {
                    long groupId = msg.getData().getLong("groupId");
                    MainActivity.lastMessageMap.remove("" + groupId);
                    if (MainActivity.groups.get(groupId + "") != null) {
                        MainActivity.groups.get("" + groupId).setLastMessageEntity(new MessageEntity());
                    }
                    MainActivity.ongoingAlertMaps.remove("" + groupId);
                    MainActivity.panicMaps.remove("" + groupId);//删除紧急支援的紧急广播纪录
                    MessageDao msgDao = new MessageDao(Constants.mContext);
                    // Database rows go before the files, so an error while deleting files leaves
                    // no stored messages behind.
                    msgDao.deleteMessageByGroupId(groupId);
                    GroupDao groupDao = new GroupDao(Constants.mContext);
                    groupDao.deleteByGroupId(Constants.account, "" + groupId);

                    NoticeGroupDetailsDB noticeGroupDetailsDB = new NoticeGroupDetailsDB(Constants.mContext);
                    noticeGroupDetailsDB.deleteByGroupId(Constants.account, "" + groupId);

                    // The folder is the group's notice folder under the account, removed with its
                    // contents by FileUtils.
                    File file = new File(FileUtils.getSDPath() + "/" + "JalsaTec" + "/" + Constants.account + "/notice/" + groupId);
                    FileUtils.deleteFileDirSafelyDeleteDir(file);
                    MainActivity.groups.remove("" + groupId);
                    if (Constants.mContext != null && Constants.mContext instanceof NoticeGroupsActivity) {
                        if (NoticeGroupsActivity.handler != null) {
                            NoticeGroupsActivity.handler.sendEmptyMessage(21);
                        }
                    }
                } catch (Exception e) {
                    Log.i("offline_trace", "移除dialog的时候报错2:" + e.getMessage());
                }
            } else if (msg.what == 19) {
                // Safety information sync. It builds {subscribed_channels:[{channel_id,
                // last_news_time}], avaliable_channels:[{channel_id, update_time}]}, with the key
                // spelled as it stands.
                String groupChannelinfos = null;
                try {
                    JSONObject json = new JSONObject();
                    JSONArray subscribed_channels = new JSONArray();

                    SafetySubscribedChannelDao subscribedChannelDao = new SafetySubscribedChannelDao(Constants.mContext);
                    List<SafetyChannelsEntity> subscribedChannels = subscribedChannelDao.getChannels();
                    SafetyNewsDao safetyNewsDao = new SafetyNewsDao(Constants.mContext);
                    // Last news times are filled in on the subscribed channel entities before they
                    // are read below.
                    safetyNewsDao.initSubscribeChannelLastNewsTimes(subscribedChannels);
                    for (int i = 0; i < subscribedChannels.size(); i++) {
                        SafetyChannelsEntity channelsEntity = subscribedChannels.get(i);
                        JSONObject channel = new JSONObject();
                        channel.put("channel_id", channelsEntity.getChannelId());
                        channel.put("last_news_time", channelsEntity.getLastNewsTime());
                        subscribed_channels.put(channel);

                    }
                    json.put("subscribed_channels", subscribed_channels);

                    JSONArray avaliable_channels = new JSONArray();
                    SafetyCenterChannelsDao centerChannelsDao = new SafetyCenterChannelsDao(Constants.mContext);
                    List<SafetyChannelsEntity> centerChannelsEntities = centerChannelsDao.getChannels();
                    for (int i = 0; i < centerChannelsEntities.size(); i++) {
                        SafetyChannelsEntity channelsEntity = centerChannelsEntities.get(i);
                        JSONObject channel = new JSONObject();
                        channel.put("channel_id", channelsEntity.getChannelId());
                        channel.put("update_time", channelsEntity.getUpdateTime());
                        avaliable_channels.put(channel);
                    }
                    json.put("avaliable_channels", avaliable_channels);
                    groupChannelinfos = json.toString();
                    MyLog.write("msg_trace", "SAFETY_INFO_SYS_REQ=" + groupChannelinfos);
                } catch (Exception e) {

                }
                // If building the JSON fails, groupChannelinfos stays null and the request is
                // still sent, with no body.
                SAFETY_INFO_SYS_REQ(groupChannelinfos);
            } else if (msg.what == 20) {
                // The SAFETY_INFO_SYS answer that came before the messages tab's handler (the
                // sign-in's): its training center URL, as that handler's what 23 takes it.
                try {
                    // optString gives an empty string when the key is missing, so an answer
                    // without training_center keeps the URL already set. Malformed JSON is
                    // ignored.
                    String training_center = new JSONObject(msg.getData().getString("jsonData")).optString("training_center");
                    if (!training_center.equals("")) {
                        Constants.trainingCenterUrl = training_center;
                    }
                } catch (Exception e) {
                }
            } else if (msg.what == 23) {
                // Check-in start push. It reads group_id and the check_in object. Any missing
                // mandatory field throws, and the whole branch is abandoned after logging.
                try {
                    String jsonString = msg.getData().getString("jsonData");
                    JSONObject jsonObject = new JSONObject(jsonString);

                    int msgSeq = msg.getData().getInt("msgSeq");
                    long groupId = jsonObject.getInt("group_id");
                    JSONObject checkInJSONObject = jsonObject.getJSONObject("check_in");
                    String checkSubject = checkInJSONObject.getString("check_in_subject");
                    // send_time arrives in milliseconds and is divided by 1000 with the remainder
                    // dropped. Example: 12345 becomes 12.
                    long sendTime = checkInJSONObject.getLong("send_time") / 1000;
                    String senderAlias = checkInJSONObject.getString("sender_alias");
                    String senderName = checkInJSONObject.getString("sender_name");
                    long senderUserId = checkInJSONObject.getLong("sender_user_id");
                    long check_in_id = checkInJSONObject.getLong("check_in_id");
                    int sound = checkInJSONObject.getInt("sound");
                    // sender_type is read only for other senders. It defaults to 0, also when the
                    // field is absent.
                    int senderType = 0;
                    try {
                        if (senderUserId != Constants.shortNum) {
                            senderType = checkInJSONObject.getInt("sender_type");
                        }

                    } catch (Exception e) {
                        senderType = 0;
                    }

                    // The group's ongoing check-in entry is created or updated with the new id.
                    // Then the group list refreshes with code 6 and, when the user is inside a
                    // group, the chat with code 106.
                    if (MainActivity.ongoingCheckIn.get(groupId + "") == null) {
                        CheckInMessageEntity checkInMessageEntity = new CheckInMessageEntity();
                        checkInMessageEntity.setCheck_in_id(check_in_id);
                        MainActivity.ongoingCheckIn.put(groupId + "", checkInMessageEntity);
                    } else {
                        MainActivity.ongoingCheckIn.get(groupId + "").setCheck_in_id(check_in_id);
                    }

                    if (NoticeGroupsActivity.handler != null) {
                        NoticeGroupsActivity.handler.sendEmptyMessage(6);
                    }
                    if (Constants.isInGroup && ChatActivity.handler != null) {
                        ChatActivity.handler.sendEmptyMessage(106);
                    }
                    // Message type 100 marks a check-in entry; the whole check_in object is kept
                    // as its JSON data.
                    MessageEntity checkInMessageEntity = new MessageEntity();
                    checkInMessageEntity.setSenderName(senderName);
                    checkInMessageEntity.setCheck_in_id(check_in_id);
                    checkInMessageEntity.setSenderShortNum(senderUserId);
                    checkInMessageEntity.setSendTime(sendTime);
                    checkInMessageEntity.setMessageTime(sendTime);
                    checkInMessageEntity.setMessageContent(checkSubject);
                    checkInMessageEntity.setSenderType((byte) senderType);
                    checkInMessageEntity.setCheck_in_json_data(checkInJSONObject.toString());
                    checkInMessageEntity.setMessageType((byte) 100);
                    checkInMessageEntity.setGroupId(groupId);
                    // Alias rules as in parseRevMessage. A type-0 sender with a non-blank alias is
                    // flagged as alias. A type-1 sender with an alias, in a group whose entry in
                    // NoticeGroupsActivity.groupRoleTypes is 0, is shown under the alias as a
                    // manager alias.
                    if ((checkInMessageEntity.getSenderType() == 0) && (senderAlias != null && (!senderAlias.equals("")))) {
                        checkInMessageEntity.setAlias(true);
                    } else if ((checkInMessageEntity.getSenderType() == 1) && (senderAlias != null
                            && (!senderAlias.equals(""))) && (NoticeGroupsActivity.groupRoleTypes.get(groupId + "") != null)
                            && (NoticeGroupsActivity.groupRoleTypes.get(groupId + "") == 0)) {//说明是一个领导
                        checkInMessageEntity.setSenderName(senderAlias);
                        checkInMessageEntity.setManagerAliasName(true);
                    }
                    // Mute is looked up by a linear scan of NoticeGroupsActivity.list. A group not
                    // in the list, or a null list, counts as not muted.
                    boolean isGroupMute = false;

                    if (NoticeGroupsActivity.list != null) {
                        for (GroupEntity groupEntity : NoticeGroupsActivity.list) {
                            if (groupId == groupEntity.getGroupId()) {
                                isGroupMute = groupEntity.isMute();
                                break;
                            }
                        }
                    }
                    // Sound is requested with code 20, flagged as a check-in sound, only for
                    // check-ins from others in unmuted groups.
                    if (checkInMessageEntity.getSenderShortNum() != Constants.shortNum && !isGroupMute) {
                        if (MainActivity.handler != null) {
                            Message msg11 = new Message();
                            msg11.getData().putBoolean("isNeedPlaySound", true);
                            msg11.getData().putBoolean("isCheckInSound", true);
                            msg11.what = 20;
                            MainActivity.handler.sendMessage(msg11);
                        }
                    }
                    // MainActivity sees every check-in as code 33, the user's own included.
                    if (MainActivity.handler != null) {
                        Message msg11 = new Message();
                        msg11.what = 33;
                        msg11.getData().putSerializable("messageEntity", checkInMessageEntity);
                        MainActivity.handler.sendMessage(msg11);
                    }
                    // As for notices, an alias sender other than the user is hidden as short
                    // number 0 after the code-33 post.
                    if (checkInMessageEntity.getSenderShortNum() != Constants.shortNum && checkInMessageEntity.isAlias()) {
                        checkInMessageEntity.setSenderShortNum(0);
                    }

                    // <account>received_check_in_message maps a check-in id to a time stamp, and
                    // -1 means no entry. On the first sighting of another member's check-in,
                    // MainActivity gets code 94 to show the received-or-not box. This branch only
                    // reads that file.
                    SharedPreferences checkInShared = Constants.mContext.getSharedPreferences(Constants.account + "received_check_in_message", Context.MODE_PRIVATE);
                    long timeStamp = checkInShared.getLong(check_in_id + "", -1);
                    if (timeStamp == -1) {
                        if (checkInMessageEntity.getSenderShortNum() != Constants.shortNum && MainActivity.handler != null) {
                            Message checkInMsg = new Message();//为了显示第一次check in的收到与否的box
                            checkInMsg.getData().putSerializable("checkInMessageEntity", checkInMessageEntity);
                            checkInMsg.what = 94;
                            MainActivity.handler.sendMessage(checkInMsg);
                        }
                    }
                    MessageDao messageDao = new MessageDao(Constants.mContext);
                    // With an open chat, the chat takes the entity as code 10 and nothing is
                    // stored here.
                    if (Constants.mContext instanceof ChatActivity) {

                        if (ChatActivity.handler != null) {
                            android.os.Message msg2 = android.os.Message.obtain();
                            Bundle b2 = new Bundle();
                            b2.putSerializable("message", checkInMessageEntity);
                            msg2.setData(b2);
                            msg2.what = 10;
                            // 发送一个消息到消息队列
                            ChatActivity.handler.sendMessage(msg2);
                        }
                    } else {
                        GroupEntity groupEntity = MainActivity.groups.get(checkInMessageEntity.getGroupId() + "");
                        if (!(checkInMessageEntity.getSenderShortNum() == Constants.shortNum)) {
                            // Another member's check-in is inserted only if this group and
                            // check-in id are not stored yet. The summaries, unread count and
                            // screens are then updated as for notices. The user's own check-ins
                            // store nothing.
                            if (!messageDao.isExitCheckInMessage(checkInMessageEntity.getGroupId(), check_in_id)) {
                                messageDao.insertMessage2(checkInMessageEntity, Constants.account);
                            }

                            //修改所在group的最后一个消息实体
                            GroupEntity groupEntitynew = MainActivity.groups.get(checkInMessageEntity.getGroupId() + "");
                            if (groupEntitynew != null) {

                                // 发送时间比较
                                MessageEntity lastMessageEntity = groupEntitynew.getLastMessageEntity();
                                if (lastMessageEntity == null) {
                                    groupEntitynew.setLastMessageEntity(checkInMessageEntity);
                                } else {

                                    if (lastMessageEntity.getSendTime() < checkInMessageEntity.getSendTime()) {
                                        groupEntitynew.setLastMessageEntity(checkInMessageEntity);
                                    }
                                }

                            } else {
                                MessageEntity messageEntity3 = MainActivity.lastGroupMesageEntity.get(checkInMessageEntity.getGroupId() + "");
                                if (messageEntity3 == null) {
                                    MainActivity.lastGroupMesageEntity.put(checkInMessageEntity.getGroupId() + "", checkInMessageEntity);
                                } else if (messageEntity3 != null) {

                                    if (messageEntity3.getSendTime() < checkInMessageEntity.getSendTime()) {
                                        MainActivity.lastGroupMesageEntity.put(checkInMessageEntity.getGroupId() + "", checkInMessageEntity);
                                    }
                                }
                                MyLog.write("msg_trace", "GetMessage setLastMessageEntity groupEntity==null");
                            }
                            MainActivity.lastMessageMap.put(checkInMessageEntity.getGroupId() + "", checkInMessageEntity);

                            // Unread counting follows the notice rule: the stored per-group count
                            // and, in the background, the badge counter rise by one.
                            if (Constants.mContext != null && (checkInMessageEntity.getSenderShortNum() != Constants.shortNum || checkInMessageEntity.getStateCode() == 11)) {
                                //更新unreadcount
                                SharedPreferences sharedPreferences = Constants.mContext.getSharedPreferences(Constants.account + "unread_info", Constants.mContext.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                int unreadCount = sharedPreferences.getInt(checkInMessageEntity.getGroupId() + "", 0) + 1;
                                editor.putInt(checkInMessageEntity.getGroupId() + "", unreadCount);
                                editor.commit();
                                if (BackGroundService.isBackGround == true) {
                                    Constants.backgroundUnReadCount++;
                                }
                            } else {
                                if (BackGroundService.isBackGround == true) {
                                    Constants.backgroundUnReadCount++;
                                }
                            }
                            if (Constants.mContext != null && Constants.isInGroup == true) {
                                if (ChatActivity.groupEntity != null && (checkInMessageEntity.getGroupId() == ChatActivity.groupEntity.getGroupId()) && ChatActivity.handler != null) {//说明正在的组和当前回复的消息是同一组
                                    Message refreashMesssage = new Message();
                                    refreashMesssage.what = 67;
                                    refreashMesssage.getData().putSerializable("messageEntity", checkInMessageEntity);
                                    ChatActivity.handler.sendMessage(refreashMesssage);
                                }
                            }
                            if (MainActivity.handler != null) {
                                MainActivity.handler.sendEmptyMessage(30);
                            }
                            if (Constants.mContext instanceof NoticeGroupsActivity) {
                                if (NoticeGroupsActivity.handler != null) {
                                    NoticeGroupsActivity.handler.sendEmptyMessage(3);// 更新组界面显示
                                }
                            }
                        }
                    }
                    // In the background the badge shows the updated counter.
                    if (BackGroundService.isBackGround == true) {//如果是在后台就设置未读消息数
                        MsgHandler.setBadgeCount(Constants.mContext, Constants.backgroundUnReadCount);
                    }
                } catch (Exception e) {
                    Log.i("msg_trace", "check in info error=" + e.toString());
                }
            } else if (msg.what == 25) {
                try {
                    String jsonString = msg.getData().getString("jsonData");
                    JSONObject jsonObject = new JSONObject(jsonString);
                    int msgSeq = msg.getData().getInt("msgSeq");
                    long groupId = jsonObject.getInt("group_id");
                    long check_in_group_id = jsonObject.getInt("group_id");
                    long check_in_id = jsonObject.getInt("check_in_id");
                    long close_sender_user_id = jsonObject.getLong("close_sender_user_id");
                    String close_sender_alias = jsonObject.getString("close_sender_alias");
                    long close_time = jsonObject.getLong("close_time");
                    String check_in_subject = jsonObject.getString("check_in_subject");
                    String close_sender_name = jsonObject.getString("close_sender_name");

                    MessageEntity checkInMessageEntity = new MessageEntity();
                    checkInMessageEntity.setSenderName(close_sender_name);
                    checkInMessageEntity.setCheck_in_id(check_in_id);
                    checkInMessageEntity.setSenderShortNum(close_sender_user_id);
                    // close_time is in milliseconds and becomes seconds for both send and message
                    // time.
                    checkInMessageEntity.setSendTime(close_time / 1000);
                    checkInMessageEntity.setMessageTime(close_time / 1000);
                    checkInMessageEntity.setMessageContent(check_in_subject);
                    // Sender type is fixed at 1, so of the two alias rules only the manager-alias
                    // rule can apply.
                    checkInMessageEntity.setSenderType((byte) 1);
                    checkInMessageEntity.setCheck_in_json_data(jsonString);
                    checkInMessageEntity.setMessageType((byte) 101);
                    checkInMessageEntity.setGroupId(groupId);
                    if ((checkInMessageEntity.getSenderType() == 0) && (close_sender_alias != null && (!close_sender_alias.equals("")))) {
                        checkInMessageEntity.setAlias(true);
                    } else if ((checkInMessageEntity.getSenderType() == 1) && (close_sender_alias != null
                            && (!close_sender_alias.equals(""))) && (NoticeGroupsActivity.groupRoleTypes.get(groupId + "") != null)
                            && (NoticeGroupsActivity.groupRoleTypes.get(groupId + "") == 0)) {//说明是一个领导
                        checkInMessageEntity.setSenderName(close_sender_alias);
                        checkInMessageEntity.setManagerAliasName(true);
                    }
                    boolean isGroupMute = false;
                    if (NoticeGroupsActivity.list != null) {
                        for (GroupEntity groupEntity : NoticeGroupsActivity.list) {
                            if (groupId == groupEntity.getGroupId()) {
                                isGroupMute = groupEntity.isMute();
                                break;
                            }
                        }
                    }

                    // Whether a sound should play is passed along with code 95 instead of being
                    // requested here.
                    boolean isNeedPlaySound = false;
                    if (checkInMessageEntity.getSenderShortNum() != Constants.shortNum && !isGroupMute) {
                        isNeedPlaySound = true;
                    }
                    if (MainActivity.handler != null) {
                        Message msg11 = new Message();
                        msg11.what = 33;
                        msg11.getData().putSerializable("messageEntity", checkInMessageEntity);
                        MainActivity.handler.sendMessage(msg11);
                    }
                    if (checkInMessageEntity.getSenderShortNum() != Constants.shortNum && checkInMessageEntity.isAlias()) {
                        checkInMessageEntity.setSenderShortNum(0);
                    }
                    MessageDao messageDao = new MessageDao(Constants.mContext);


                    // Only the first close notice from another member is shown and stored. A close
                    // already stored for this group and check-in id, or one sent by the user,
                    // skips straight to the cleanup below.
                    if (!messageDao.isExitClosedCheckInMessage(groupId, check_in_id) && !(checkInMessageEntity.getSenderShortNum() == Constants.shortNum)) {
                        if (MainActivity.handler != null) {
                            Message checkInMsg = new Message();
                            checkInMsg.getData().putSerializable("checkInCloseMessageEntity", checkInMessageEntity);
                            checkInMsg.getData().putBoolean("isNeedPlaySound", isNeedPlaySound);
                            checkInMsg.what = 95;
                            MainActivity.handler.sendMessage(checkInMsg);
                        }
                        if (Constants.mContext instanceof ChatActivity) {

                            if (ChatActivity.handler != null || ChatActivity.handler != null) {
                                android.os.Message msg2 = android.os.Message.obtain();
                                Bundle b2 = new Bundle();
                                b2.putSerializable("message", checkInMessageEntity);
                                msg2.setData(b2);
                                msg2.what = 10;
                                // 发送一个消息到消息队列
                                ChatActivity.handler.sendMessage(msg2);
                            }
                        } else {
                            GroupEntity groupEntity = MainActivity.groups.get(checkInMessageEntity.getGroupId() + "");
                            if (!(checkInMessageEntity.getSenderShortNum() == Constants.shortNum)) {
                                messageDao.insertMessage2(checkInMessageEntity, Constants.account);

                                //修改所在group的最后一个消息实体
                                GroupEntity groupEntitynew = MainActivity.groups.get(checkInMessageEntity.getGroupId() + "");
                                if (groupEntitynew != null) {

                                    // 发送时间比较
                                    MessageEntity lastMessageEntity = groupEntitynew.getLastMessageEntity();
                                    if (lastMessageEntity == null) {
                                        groupEntitynew.setLastMessageEntity(checkInMessageEntity);
                                    } else {

                                        if (lastMessageEntity.getSendTime() < checkInMessageEntity.getSendTime()) {
                                            groupEntitynew.setLastMessageEntity(checkInMessageEntity);
                                        }
                                    }

                                } else {
                                    MessageEntity messageEntity3 = MainActivity.lastGroupMesageEntity.get(checkInMessageEntity.getGroupId() + "");
                                    if (messageEntity3 == null) {
                                        MainActivity.lastGroupMesageEntity.put(checkInMessageEntity.getGroupId() + "", checkInMessageEntity);
                                    } else if (messageEntity3 != null) {

                                        if (messageEntity3.getSendTime() < checkInMessageEntity.getSendTime()) {
                                            MainActivity.lastGroupMesageEntity.put(checkInMessageEntity.getGroupId() + "", checkInMessageEntity);
                                        }
                                    }
                                    MyLog.write("msg_trace", "GetMessage setLastMessageEntity groupEntity==null");
                                }
                                MainActivity.lastMessageMap.put(checkInMessageEntity.getGroupId() + "", checkInMessageEntity);

                                if (Constants.mContext != null && (checkInMessageEntity.getSenderShortNum() != Constants.shortNum || checkInMessageEntity.getStateCode() == 11)) {
                                    //更新unreadcount
                                    SharedPreferences sharedPreferences = Constants.mContext.getSharedPreferences(Constants.account + "unread_info", Constants.mContext.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    int unreadCount = sharedPreferences.getInt(checkInMessageEntity.getGroupId() + "", 0) + 1;
                                    editor.putInt(checkInMessageEntity.getGroupId() + "", unreadCount);
                                    editor.commit();
                                    if (BackGroundService.isBackGround == true) {
                                        Constants.backgroundUnReadCount++;
                                    }
                                } else {
                                    if (BackGroundService.isBackGround == true) {
                                        Constants.backgroundUnReadCount++;
                                    }
                                }
                                if (Constants.mContext != null && Constants.isInGroup == true) {
                                    if (ChatActivity.groupEntity != null && (checkInMessageEntity.getGroupId() == ChatActivity.groupEntity.getGroupId()) && ChatActivity.handler != null) {//说明正在的组和当前回复的消息是同一组
                                        Message refreashMesssage = new Message();
                                        refreashMesssage.what = 67;
                                        refreashMesssage.getData().putSerializable("messageEntity", checkInMessageEntity);
                                        ChatActivity.handler.sendMessage(refreashMesssage);
                                    }
                                }
                                if (MainActivity.handler != null) {
                                    MainActivity.handler.sendEmptyMessage(30);

                                }
                                if (Constants.mContext instanceof NoticeGroupsActivity) {
                                    if (NoticeGroupsActivity.handler != null) {
                                        NoticeGroupsActivity.handler.sendEmptyMessage(3);// 更新组界面显示
                                    }
                                }
                            }
                        }
                        if (BackGroundService.isBackGround == true) {//如果是在后台就设置未读消息数
                            MsgHandler.setBadgeCount(Constants.mContext, Constants.backgroundUnReadCount);
                        }
                    }
                    // Cleanup runs for every close notice. The ongoing entry is removed, the chat
                    // gets code 110, the group list code 6, and the chat code 106 when inside a
                    // group.
                    MainActivity.ongoingCheckIn.remove(groupId + "");
                    if (ChatActivity.handler != null) {
                        ChatActivity.handler.sendEmptyMessage(110);
                    }
                    if (NoticeGroupsActivity.handler != null) {
                        NoticeGroupsActivity.handler.sendEmptyMessage(6);
                    }
                    if (Constants.isInGroup && ChatActivity.handler != null) {
                        ChatActivity.handler.sendEmptyMessage(106);
                    }

                    // A chat showing this group also gets code 104 with the check-in id and group
                    // id in its bundle.
                    if (Constants.mContext != null && Constants.isInGroup == true) {
                        if (ChatActivity.groupEntity != null && (ChatActivity.groupEntity.getGroupId() == check_in_group_id) && ChatActivity.handler != null) {//说明正在的组和当前回复的消息是同一组
                            Message refreashMesssage = new Message();
                            refreashMesssage.getData().putLong("check_in_id", check_in_id);
                            refreashMesssage.getData().putLong("group_id", check_in_group_id);
                            refreashMesssage.what = 104;
                            ChatActivity.handler.sendMessage(refreashMesssage);
                        }
                    }
                } catch (Exception e) {
                }
            } else if (msg.what == 26) {
                // Data sync request with no body.
                synchronous_data_req();
            } else if (msg.what == 27) {
                // Check-in status answer. result_desc is optional and only read.
                try {
                    int msgSeq = msg.getData().getInt("msgSeq");
                    String jsonString = msg.getData().getString("jsonData");
                    JSONObject jsonObject = new JSONObject(jsonString);
                    int result = jsonObject.getInt("result");
                    long groupId = jsonObject.getInt("group_id");
                    String result_desc = "";
                    try {
                        result_desc = jsonObject.getString("result_desc");
                    } catch (Exception e) {

                    }

                    JSONObject checkInJSONObject = jsonObject.getJSONObject("check_in");
                    String checkSubject = checkInJSONObject.getString("check_in_subject");
                    long check_in_id = checkInJSONObject.getLong("check_in_id");

                    // result 1 means the server reported a check-in for the group. Any other value
                    // changes nothing at all.
                    if (result == 1) {//说明业务服务器返回说明有数据
                        if (MainActivity.ongoingCheckIn.get(groupId + "") == null) {
                            CheckInMessageEntity checkInMessageEntity = new CheckInMessageEntity();
                            checkInMessageEntity.setCheck_in_id(check_in_id);
                            MainActivity.ongoingCheckIn.put(groupId + "", checkInMessageEntity);
                        } else {
                            MainActivity.ongoingCheckIn.get(groupId + "").setCheck_in_id(check_in_id);
                        }

                        if (NoticeGroupsActivity.handler != null) {
                            NoticeGroupsActivity.handler.sendEmptyMessage(6);
                        }
                    }
                    // Unlike the push handlers, this pulled check-in is inserted without looking
                    // for an existing copy and does not raise unread counts. It always uses sender
                    // type 1. Its sound request, code 20, carries no check-in sound flag.
                    if (result == 1) {
                        try {
                            long sendTime = checkInJSONObject.getLong("send_time") / 1000;
                            String senderAlias = checkInJSONObject.getString("sender_alias");
                            String senderName = checkInJSONObject.getString("sender_name");
                            long senderUserId = checkInJSONObject.getLong("sender_user_id");
                            int sound = checkInJSONObject.getInt("sound");
                            MessageEntity checkInMessageEntity = new MessageEntity();
                            checkInMessageEntity.setSenderName(senderName);
                            checkInMessageEntity.setSenderShortNum(senderUserId);
                            checkInMessageEntity.setSendTime(sendTime);
                            checkInMessageEntity.setMessageTime(sendTime);
                            checkInMessageEntity.setMessageContent(checkSubject);
                            checkInMessageEntity.setSenderType((byte) 1);
                            checkInMessageEntity.setMessageType((byte) 100);//check in pull消息
                            checkInMessageEntity.setGroupId(groupId);
                            checkInMessageEntity.setCheck_in_id(check_in_id);
                            checkInMessageEntity.setCheck_in_json_data(checkInJSONObject.toString());
                            if ((checkInMessageEntity.getSenderType() == 0) && (senderAlias != null && (!senderAlias.equals("")))) {
                                checkInMessageEntity.setAlias(true);
                            } else if ((checkInMessageEntity.getSenderType() == 1) && (senderAlias != null
                                    && (!senderAlias.equals(""))) && (NoticeGroupsActivity.groupRoleTypes.get(groupId + "") != null)
                                    && (NoticeGroupsActivity.groupRoleTypes.get(groupId + "") == 0)) {//说明是一个领导
                                checkInMessageEntity.setSenderName(senderAlias);
                                checkInMessageEntity.setManagerAliasName(true);
                            }
                            boolean isGroupMute = false;
                            if (NoticeGroupsActivity.list != null) {
                                for (GroupEntity groupEntity : NoticeGroupsActivity.list) {
                                    if (groupId == groupEntity.getGroupId()) {
                                        isGroupMute = groupEntity.isMute();
                                        break;
                                    }
                                }
                            }
                            if (checkInMessageEntity.getSenderShortNum() != Constants.shortNum && !isGroupMute) {
                                if (MainActivity.handler != null) {
                                    Message msg11 = new Message();
                                    msg11.getData().putBoolean("isNeedPlaySound", true);
                                    msg11.what = 20;
                                    MainActivity.handler.sendMessage(msg11);
                                }
                            }
                            if (MainActivity.handler != null) {
                                Message msg11 = new Message();
                                msg11.what = 33;
                                msg11.getData().putSerializable("messageEntity", checkInMessageEntity);
                                MainActivity.handler.sendMessage(msg11);
                            }

                            // With an open chat, the chat takes it as code 10. Otherwise it is
                            // stored and the summaries updated.
                            MessageDao messageDao = new MessageDao(Constants.mContext);
                            if (Constants.mContext instanceof ChatActivity) {
                                if (ChatActivity.handler != null) {
                                    android.os.Message msg2 = android.os.Message.obtain();
                                    Bundle b2 = new Bundle();
                                    b2.putSerializable("message", checkInMessageEntity);
                                    msg2.setData(b2);
                                    msg2.what = 10;
                                    // 发送一个消息到消息队列
                                    ChatActivity.handler.sendMessage(msg2);
                                }
                            } else {
                                GroupEntity groupEntity = MainActivity.groups.get(checkInMessageEntity.getGroupId() + "");
                                messageDao.insertMessage2(checkInMessageEntity, Constants.account);

                                //修改所在group的最后一个消息实体
                                GroupEntity groupEntitynew = MainActivity.groups.get(checkInMessageEntity.getGroupId() + "");
                                if (groupEntitynew != null) {

                                    // 发送时间比较
                                    MessageEntity lastMessageEntity = groupEntitynew.getLastMessageEntity();
                                    if (lastMessageEntity == null) {
                                        groupEntitynew.setLastMessageEntity(checkInMessageEntity);
                                    } else {

                                        if (lastMessageEntity.getSendTime() < checkInMessageEntity.getSendTime()) {
                                            groupEntitynew.setLastMessageEntity(checkInMessageEntity);
                                        }
                                    }

                                } else {
                                    MessageEntity messageEntity3 = MainActivity.lastGroupMesageEntity.get(checkInMessageEntity.getGroupId() + "");
                                    if (messageEntity3 == null) {
                                        MainActivity.lastGroupMesageEntity.put(checkInMessageEntity.getGroupId() + "", checkInMessageEntity);
                                    } else if (messageEntity3 != null) {

                                        if (messageEntity3.getSendTime() < checkInMessageEntity.getSendTime()) {
                                            MainActivity.lastGroupMesageEntity.put(checkInMessageEntity.getGroupId() + "", checkInMessageEntity);
                                        }
                                    }
                                    MyLog.write("msg_trace", "GetMessage setLastMessageEntity groupEntity==null");
                                }
                                MainActivity.lastMessageMap.put(checkInMessageEntity.getGroupId() + "", checkInMessageEntity);


                                if (Constants.mContext != null && Constants.isInGroup == true) {
                                    if (ChatActivity.groupEntity != null && (checkInMessageEntity.getGroupId() == ChatActivity.groupEntity.getGroupId()) && ChatActivity.handler != null) {//说明正在的组和当前回复的消息是同一组
                                        Message refreashMesssage = new Message();
                                        refreashMesssage.what = 67;
                                        refreashMesssage.getData().putSerializable("messageEntity", checkInMessageEntity);
                                        ChatActivity.handler.sendMessage(refreashMesssage);
                                    }
                                }
                                if (MainActivity.handler != null) {
                                    MainActivity.handler.sendEmptyMessage(30);
                                }
                                if (Constants.mContext instanceof NoticeGroupsActivity) {
                                    if (NoticeGroupsActivity.handler != null) {
                                        NoticeGroupsActivity.handler.sendEmptyMessage(3);// 更新组界面显示
                                    }
                                }
                            }
                            if (BackGroundService.isBackGround == true) {//如果是在后台就设置未读消息数
                                MsgHandler.setBadgeCount(Constants.mContext, Constants.backgroundUnReadCount);
                            }
                        } catch (Exception e) {
                            Log.i("msg_trace", "check in info error=" + e.toString());
                        }
                    }
                } catch (Exception e) {
                }
            } else if (msg.what == 29) {
                // Check-in push of a second kind. It builds the same type-100 entity as code 23
                // but leaves the ongoing check-in map and the group list alone.
                try {
                    String jsonString = msg.getData().getString("jsonData");
                    JSONObject jsonObject = new JSONObject(jsonString);

                    int msgSeq = msg.getData().getInt("msgSeq");
                    long groupId = jsonObject.getInt("group_id");
                    JSONObject checkInJSONObject = jsonObject.getJSONObject("check_in");
                    String checkSubject = checkInJSONObject.getString("check_in_subject");
                    long sendTime = checkInJSONObject.getLong("send_time") / 1000;
                    String senderAlias = checkInJSONObject.getString("sender_alias");
                    String senderName = checkInJSONObject.getString("sender_name");
                    long senderUserId = checkInJSONObject.getLong("sender_user_id");
                    long check_in_id = checkInJSONObject.getLong("check_in_id");
                    int sound = checkInJSONObject.getInt("sound");
                    int senderType = 0;
                    try {
                        if (senderUserId != Constants.shortNum) {
                            senderType = checkInJSONObject.getInt("sender_type");
                        }

                    } catch (Exception e) {
                        senderType = 0;
                    }


                    MessageEntity checkInMessageEntity = new MessageEntity();
                    checkInMessageEntity.setSenderName(senderName);
                    checkInMessageEntity.setCheck_in_id(check_in_id);
                    checkInMessageEntity.setSenderShortNum(senderUserId);
                    checkInMessageEntity.setSendTime(sendTime);
                    checkInMessageEntity.setMessageTime(sendTime);
                    checkInMessageEntity.setMessageContent(checkSubject);
                    checkInMessageEntity.setSenderType((byte) senderType);
                    checkInMessageEntity.setCheck_in_json_data(checkInJSONObject.toString());
                    checkInMessageEntity.setMessageType((byte) 100);
                    checkInMessageEntity.setGroupId(groupId);
                    if ((checkInMessageEntity.getSenderType() == 0) && (senderAlias != null && (!senderAlias.equals("")))) {
                        checkInMessageEntity.setAlias(true);
                    } else if ((checkInMessageEntity.getSenderType() == 1) && (senderAlias != null
                            && (!senderAlias.equals(""))) && (NoticeGroupsActivity.groupRoleTypes.get(groupId + "") != null)
                            && (NoticeGroupsActivity.groupRoleTypes.get(groupId + "") == 0)) {//说明是一个领导
                        checkInMessageEntity.setSenderName(senderAlias);
                        checkInMessageEntity.setManagerAliasName(true);
                    }
                    boolean isGroupMute = false;
                    if (NoticeGroupsActivity.list != null) {
                        for (GroupEntity groupEntity : NoticeGroupsActivity.list) {
                            if (groupId == groupEntity.getGroupId()) {
                                isGroupMute = groupEntity.isMute();
                                break;
                            }
                        }
                    }
                    // Instead of a separate code-20 sound request, the sound decision travels
                    // inside the code-94 message below.
                    boolean isNeedPlaySound = false;
                    if (checkInMessageEntity.getSenderShortNum() != Constants.shortNum && !isGroupMute) {
                        isNeedPlaySound = true;
                    }
                    if (MainActivity.handler != null) {
                        Message msg11 = new Message();
                        msg11.what = 33;
                        msg11.getData().putSerializable("messageEntity", checkInMessageEntity);
                        MainActivity.handler.sendMessage(msg11);
                    }
                    if (checkInMessageEntity.getSenderShortNum() != Constants.shortNum && checkInMessageEntity.isAlias()) {
                        checkInMessageEntity.setSenderShortNum(0);
                    }

                    // The first-sighting test uses the same file and -1 default as code 23.
                    SharedPreferences checkInShared = Constants.mContext.getSharedPreferences(Constants.account + "received_check_in_message", Context.MODE_PRIVATE);
                    long timeStamp = checkInShared.getLong(check_in_id + "", -1);
                    if (timeStamp == -1) {//说明没有收到过
                        if (checkInMessageEntity.getSenderShortNum() != Constants.shortNum && MainActivity.handler != null) {
                            Message checkInMessage = new Message();//为了显示第一次check in的收到与否的box
                            checkInMessage.getData().putSerializable("checkInMessageEntity", checkInMessageEntity);
                            checkInMessage.getData().putBoolean("isNeedPlaySound", isNeedPlaySound);
                            checkInMessage.what = 94;
                            MainActivity.handler.sendMessage(checkInMessage);
                        }

                    }
                    MessageDao messageDao = new MessageDao(Constants.mContext);
                    if (Constants.mContext instanceof ChatActivity) {

                        if (ChatActivity.handler != null) {
                            android.os.Message msg2 = android.os.Message.obtain();
                            Bundle b2 = new Bundle();
                            b2.putSerializable("message", checkInMessageEntity);
                            msg2.setData(b2);
                            msg2.what = 10;
                            // 发送一个消息到消息队列
                            ChatActivity.handler.sendMessage(msg2);
                        }
                    } else {
                        GroupEntity groupEntity = MainActivity.groups.get(checkInMessageEntity.getGroupId() + "");
                        if (!(checkInMessageEntity.getSenderShortNum() == Constants.shortNum)) {
                            if (!messageDao.isExitCheckInMessage(checkInMessageEntity.getGroupId(), check_in_id)) {
                                messageDao.insertMessage2(checkInMessageEntity, Constants.account);
                            }
                            //修改所在group的最后一个消息实体
                            GroupEntity groupEntitynew = MainActivity.groups.get(checkInMessageEntity.getGroupId() + "");
                            if (groupEntitynew != null) {

                                // 发送时间比较
                                MessageEntity lastMessageEntity = groupEntitynew.getLastMessageEntity();
                                if (lastMessageEntity == null) {
                                    groupEntitynew.setLastMessageEntity(checkInMessageEntity);
                                } else {

                                    if (lastMessageEntity.getSendTime() < checkInMessageEntity.getSendTime()) {
                                        groupEntitynew.setLastMessageEntity(checkInMessageEntity);
                                    }
                                }

                            } else {
                                MessageEntity messageEntity3 = MainActivity.lastGroupMesageEntity.get(checkInMessageEntity.getGroupId() + "");
                                if (messageEntity3 == null) {
                                    MainActivity.lastGroupMesageEntity.put(checkInMessageEntity.getGroupId() + "", checkInMessageEntity);
                                } else if (messageEntity3 != null) {

                                    if (messageEntity3.getSendTime() < checkInMessageEntity.getSendTime()) {
                                        MainActivity.lastGroupMesageEntity.put(checkInMessageEntity.getGroupId() + "", checkInMessageEntity);
                                    }
                                }
                                MyLog.write("msg_trace", "GetMessage setLastMessageEntity groupEntity==null");
                            }
                            MainActivity.lastMessageMap.put(checkInMessageEntity.getGroupId() + "", checkInMessageEntity);

                            if (Constants.mContext != null && (checkInMessageEntity.getSenderShortNum() != Constants.shortNum || checkInMessageEntity.getStateCode() == 11)) {
                                //更新unreadcount
                                SharedPreferences sharedPreferences = Constants.mContext.getSharedPreferences(Constants.account + "unread_info", Constants.mContext.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                int unreadCount = sharedPreferences.getInt(checkInMessageEntity.getGroupId() + "", 0) + 1;
                                editor.putInt(checkInMessageEntity.getGroupId() + "", unreadCount);
                                editor.commit();
                                if (BackGroundService.isBackGround == true) {
                                    Constants.backgroundUnReadCount++;
                                }
                            } else {
                                if (BackGroundService.isBackGround == true) {
                                    Constants.backgroundUnReadCount++;
                                }
                            }
                            if (Constants.mContext != null && Constants.isInGroup == true) {
                                if (ChatActivity.groupEntity != null && (checkInMessageEntity.getGroupId() == ChatActivity.groupEntity.getGroupId()) && ChatActivity.handler != null) {//说明正在的组和当前回复的消息是同一组
                                    Message refreashMesssage = new Message();
                                    refreashMesssage.what = 67;
                                    refreashMesssage.getData().putSerializable("messageEntity", checkInMessageEntity);
                                    ChatActivity.handler.sendMessage(refreashMesssage);
                                }
                            }
                            if (MainActivity.handler != null) {
                                MainActivity.handler.sendEmptyMessage(30);
                            }
                            if (Constants.mContext instanceof NoticeGroupsActivity) {
                                if (NoticeGroupsActivity.handler != null) {
                                    NoticeGroupsActivity.handler.sendEmptyMessage(3);// 更新组界面显示
                                }
                            }
                        }
                    }
                    if (BackGroundService.isBackGround == true) {//如果是在后台就设置未读消息数
                        MsgHandler.setBadgeCount(Constants.mContext, Constants.backgroundUnReadCount);
                    }
                } catch (Exception e) {
                    Log.i("msg_trace", "check in info error=" + e.toString());
                }
            } else if (msg.what == 30) {
                // Check-in report confirmation. The message prepared when the user submitted is
                // looked up in ChatActivity.checkInSubmitMessageEntity by id. A missing or unknown
                // id ends the branch.
                String checkInId = msg.getData().getString("checkInId");
                long group_id = msg.getData().getLong("group_id");
                long report_time = msg.getData().getLong("report_time") / 1000;
                int optionid = msg.getData().getInt("check_in_option_id");
                // report_time is in milliseconds. It becomes the entity's send and message time in
                // seconds.
                if (checkInId != null && ChatActivity.checkInSubmitMessageEntity.get(checkInId + "") != null) {
                    MessageEntity messageEntity = ChatActivity.checkInSubmitMessageEntity.get(checkInId + "");
                    messageEntity.setSendTime(report_time);
                    messageEntity.setMessageTime(report_time);
                    boolean isGroupMute = false;
                    if (NoticeGroupsActivity.list != null) {
                        for (GroupEntity groupEntity : NoticeGroupsActivity.list) {
                            if (messageEntity.getGroupId() == groupEntity.getGroupId()) {
                                isGroupMute = groupEntity.isMute();
                                break;
                            }
                        }
                    }

                    if (MainActivity.handler != null) {
                        Message msg11 = new Message();
                        msg11.what = 33;
                        msg11.getData().putSerializable("messageEntity", messageEntity);
                        MainActivity.handler.sendMessage(msg11);
                    }
                    if (messageEntity.getSenderShortNum() != Constants.shortNum && messageEntity.isAlias()) {
                        messageEntity.setSenderShortNum(0);
                    }
                    // The comment comes from the stored check-in JSON. A missing key or unparsable
                    // JSON leaves it empty.
                    String comment = "";
                    try {

                        String check_in_json_data = messageEntity.getCheck_in_json_data();
                        JSONObject jsonObject = new JSONObject(check_in_json_data);
                        comment = jsonObject.getString("comment");

                    } catch (Exception e) {
                    }
                    MessageDao messageDao = new MessageDao(Constants.mContext);
                    // The stored check-in row records the chosen option and the comment.
                    messageDao.updateCheckInMessageReportedState(messageEntity.getGroupId(), messageEntity.getCheck_in_id(), optionid, comment);
                    // Without a chat screen (the chat is neither current nor holding a handler),
                    // the entity is stored and summarised here when it is from another member or
                    // is type 102. Otherwise the chat handler takes it as code 10.
                    if (!(Constants.mContext instanceof ChatActivity) && ChatActivity.handler == null) {
                        GroupEntity groupEntity = MainActivity.groups.get(messageEntity.getGroupId() + "");
                        if (!(messageEntity.getSenderShortNum() == Constants.shortNum) || messageEntity.getMessageType() == 102) {
                            messageDao.insertMessage2(messageEntity, Constants.account);

                            //修改所在group的最后一个消息实体
                            GroupEntity groupEntitynew = MainActivity.groups.get(messageEntity.getGroupId() + "");
                            if (groupEntitynew != null) {

                                // 发送时间比较
                                MessageEntity lastMessageEntity = groupEntitynew.getLastMessageEntity();
                                if (lastMessageEntity == null) {
                                    groupEntitynew.setLastMessageEntity(messageEntity);
                                } else {

                                    if (lastMessageEntity.getSendTime() < messageEntity.getSendTime()) {
                                        groupEntitynew.setLastMessageEntity(messageEntity);
                                    }
                                }

                            } else {
                                MessageEntity messageEntity3 = MainActivity.lastGroupMesageEntity.get(messageEntity.getGroupId() + "");
                                if (messageEntity3 == null) {
                                    MainActivity.lastGroupMesageEntity.put(messageEntity.getGroupId() + "", messageEntity);
                                } else if (messageEntity3 != null) {

                                    if (messageEntity3.getSendTime() < messageEntity.getSendTime()) {
                                        MainActivity.lastGroupMesageEntity.put(messageEntity.getGroupId() + "", messageEntity);
                                    }
                                }
                                MyLog.write("msg_trace", "GetMessage setLastMessageEntity groupEntity==null");
                            }
                            MainActivity.lastMessageMap.put(messageEntity.getGroupId() + "", messageEntity);
                            if (Constants.mContext != null && (messageEntity.getSenderShortNum() != Constants.shortNum || messageEntity.getStateCode() == 11)) {
                                //更新unreadcount
                                SharedPreferences sharedPreferences = Constants.mContext.getSharedPreferences(Constants.account + "unread_info", Constants.mContext.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                int unreadCount = sharedPreferences.getInt(messageEntity.getGroupId() + "", 0) + 1;
                                editor.putInt(messageEntity.getGroupId() + "", unreadCount);
                                editor.commit();
                                if (BackGroundService.isBackGround == true) {
                                    Constants.backgroundUnReadCount++;
                                }
                            } else {
                                if (BackGroundService.isBackGround == true) {
                                    Constants.backgroundUnReadCount++;
                                }
                            }
                            if (Constants.mContext != null && Constants.isInGroup == true) {
                                if (ChatActivity.groupEntity != null && (messageEntity.getGroupId() == ChatActivity.groupEntity.getGroupId()) && ChatActivity.handler != null) {//说明正在的组和当前回复的消息是同一组
                                    Message refreashMesssage = new Message();
                                    refreashMesssage.what = 67;
                                    refreashMesssage.getData().putSerializable("messageEntity", messageEntity);
                                    ChatActivity.handler.sendMessage(refreashMesssage);
                                }
                            }
                            if (MainActivity.handler != null) {
                                MainActivity.handler.sendEmptyMessage(30);
                            }
                            if (Constants.mContext instanceof NoticeGroupsActivity) {
                                if (NoticeGroupsActivity.handler != null) {
                                    NoticeGroupsActivity.handler.sendEmptyMessage(3);// 更新组界面显示
                                }
                            }
                        }
                    } else {
                        if (ChatActivity.handler != null) {


                            android.os.Message msg2 = android.os.Message.obtain();
                            Bundle b2 = new Bundle();
                            b2.putSerializable("message", messageEntity);
                            msg2.setData(b2);
                            msg2.what = 10;
                            // 发送一个消息到消息队列
                            ChatActivity.handler.sendMessage(msg2);
                        }
                    }

                    if (BackGroundService.isBackGround == true) {//如果是在后台就设置未读消息数
                        MsgHandler.setBadgeCount(Constants.mContext, Constants.backgroundUnReadCount);
                    }
                }
            }
            super.handleMessage(msg);
        }

    };



	/**
	 * Returned instead of a sequence number when a notice send fails, that is when the proxy
	 * result is 0 or below. It is raised before use, so the first failure returns 2 and the next
	 * returns 3. Each failure gets a distinct positive value.
	 */
	public static int notice_send_failed_seq = 1;

	/**
	 * Wall-clock time in milliseconds of the latest group list request, set just before sending.
	 */
	public static long notice_group_list_req_time = 0;

	/**
	 * Keys are the sequence numbers returned for group list requests, as text; the values are
	 * always empty.
	 */
	public static Map<String, String> notice_group_list_req_seqs_map = new HashMap<String, String>();

	/**
	 * Sequence numbers, as text, of forward-list requests made with a tip id.
	 */
	public static List<String> forward_list_req_seqs = new ArrayList<String>();

	/**
	 * Sequence number to group id, both as text, recorded for each subscription delete request.
	 */
	public static Map<String, String> deleteGroupID = new HashMap<String, String>();

	public static Map<String, String> organizationDeleteGroupID = new HashMap<String, String>();

	/**
	 * Sequence number of each open-tip request, mapped to its group id.
	 */
	public static Map<String, Long> open_tip_req_seq_map = new HashMap<String, Long>();

	/**
	 * Group id to the wall-clock time in milliseconds of its latest open-tip request.
	 */
	public static Map<String, Long> open_tip_req_groupId_map = new HashMap<String, Long>();

	/**
	 * VIP id to the sequence number of its pending information request. While an entry exists,
	 * vip_Infor_req returns that number instead of sending again.
	 */
	public static Map<String, String> vip_info_req_vip_map = new HashMap<String, String>();

	/**
	 * The reverse pairing, from sequence number to VIP id, written at the same moment.
	 */
	public static Map<String, String> vip_info_req_seq_map = new HashMap<String, String>();

	/**
	 * Handler for proxy notices. Case 1 decodes the account information answer; cases 2 and 3
	 * handle being signed in elsewhere. Like mainHandler it runs on the Looper of the thread that
	 * loads this class. It is set to null just before the process exits.
	 */
	public static Handler jniHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case 1:// 请求帐号信息回应
					Bundle bundle = msg.getData();
					byte[] response_byte = bundle.getByteArray("data");
					// Answer layout: a 2-byte array length, a 1-byte and a 2-byte header field,
					// and a 4-byte result. For result 1, six fields follow, each a 1-byte marker,
					// a 2-byte length and that many bytes: name, account, password, SMS number,
					// mail address and zip code. hasBytes guards every read, and a short buffer
					// ends decoding through break.
					if (!hasBytes(response_byte, 0, 2)) {
						break;
					}
					byte[] byte1 = new byte[2];
					System.arraycopy(response_byte, 0, byte1, 0, 2);
					int array_len = ByteUtil.bytesToShort(byte1, 0);
					// An empty answer returns at once, which also skips super.handleMessage.
					if (array_len == 0) {
						return;
					}
					// The seven header bytes after the array length must all be present before the
					// result is read.
					if (!hasBytes(response_byte, 2, 7)) {
						break;
					}
					byte[] byte2 = new byte[1];
					int read_offset = 2;
					System.arraycopy(response_byte, read_offset, byte2, 0, 1);
					read_offset++;
					byte[] byte3 = new byte[2];
					System.arraycopy(response_byte, read_offset, byte3, 0, 2);
					read_offset += 2;
					byte[] byte4 = new byte[4];
					System.arraycopy(response_byte, read_offset, byte4, 0, 4);
					read_offset += 4;
					int result = ByteUtil.bytesToInt(byte4, 0);
					Log.i("msgdebug", "account_info_res result=" + result);
					// Only result 1 carries fields. The decoded values are logged, with the
					// password masked, and are not stored anywhere.
					if (result == 1) {
						String account_name = null;
						String smsnum = null;
						String mailaddress = null;
						String zipcode = null;
						String account = null;
						// At least the marker and the 2-byte length of the first field must
						// remain.
						if (!hasBytes(response_byte, read_offset, 3)) {
							break;
						}
						byte[] byte_start_read = new byte[1];
						System.arraycopy(response_byte, read_offset, byte_start_read, 0, 1);
						read_offset++;
						byte[] len_buffer = new byte[2];
						System.arraycopy(response_byte, read_offset, len_buffer, 0, len_buffer.length);
						read_offset += len_buffer.length;
						{
							// Each field repeats one pattern: pass the marker, read the 2-byte
							// length, check that many bytes remain, copy them. Example: marker,
							// length 5 and five name bytes advance read_offset by 8.
							int len = ByteUtil.bytesToShort(len_buffer, 0);
							if (!hasBytes(response_byte, read_offset, len)) {
								break;
							}
							len_buffer = new byte[len];
							Log.i("msgdebug", "len2=" + len);
							System.arraycopy(response_byte, read_offset, len_buffer, 0, len_buffer.length);
							read_offset += len_buffer.length;
							account_name = new String(len_buffer);

							if (!hasBytes(response_byte, read_offset, 3)) {
								break;
							}
							System.arraycopy(response_byte, read_offset, byte_start_read, 0, 1);
							read_offset++;
							len_buffer = new byte[2];
							System.arraycopy(response_byte, read_offset, len_buffer, 0, len_buffer.length);
							read_offset += len_buffer.length;
							len = ByteUtil.bytesToShort(len_buffer, 0);
							if (!hasBytes(response_byte, read_offset, len)) {
								break;
							}
							len_buffer = new byte[len];
							Log.i("msgdebug", "len3=" + len);
							System.arraycopy(response_byte, read_offset, len_buffer, 0, len_buffer.length);
							read_offset += len_buffer.length;
							account = new String(len_buffer);

							// password field: read past it without keeping it
							if (!hasBytes(response_byte, read_offset, 3)) {
								break;
							}
							System.arraycopy(response_byte, read_offset, byte_start_read, 0, 1);
							read_offset++;
							len_buffer = new byte[2];
							System.arraycopy(response_byte, read_offset, len_buffer, 0, len_buffer.length);
							read_offset += len_buffer.length;
							len = ByteUtil.bytesToShort(len_buffer, 0);
							if (!hasBytes(response_byte, read_offset, len)) {
								break;
							}
							len_buffer = new byte[len];
							Log.i("msgdebug", "len4=" + len);
							System.arraycopy(response_byte, read_offset, len_buffer, 0, len_buffer.length);
							read_offset += len_buffer.length;

							if (!hasBytes(response_byte, read_offset, 3)) {
								break;
							}
							System.arraycopy(response_byte, read_offset, byte_start_read, 0, 1);
							read_offset++;
							len_buffer = new byte[2];
							System.arraycopy(response_byte, read_offset, len_buffer, 0, len_buffer.length);
							read_offset += len_buffer.length;
							len = ByteUtil.bytesToShort(len_buffer, 0);
							if (!hasBytes(response_byte, read_offset, len)) {
								break;
							}
							len_buffer = new byte[len];
							Log.i("msgdebug", "len5=" + len);
							System.arraycopy(response_byte, read_offset, len_buffer, 0, len_buffer.length);
							read_offset += len_buffer.length;
							smsnum = new String(len_buffer);

							if (!hasBytes(response_byte, read_offset, 3)) {
								break;
							}
							System.arraycopy(response_byte, read_offset, byte_start_read, 0, 1);
							read_offset++;
							len_buffer = new byte[2];
							System.arraycopy(response_byte, read_offset, len_buffer, 0, len_buffer.length);
							read_offset += len_buffer.length;
							len = ByteUtil.bytesToShort(len_buffer, 0);
							if (!hasBytes(response_byte, read_offset, len)) {
								break;
							}
							len_buffer = new byte[len];
							Log.i("msgdebug", "len6=" + len);
							System.arraycopy(response_byte, read_offset, len_buffer, 0, len_buffer.length);
							read_offset += len_buffer.length;
							mailaddress = new String(len_buffer);

							if (!hasBytes(response_byte, read_offset, 3)) {
								break;
							}
							System.arraycopy(response_byte, read_offset, byte_start_read, 0, 1);
							read_offset++;
							len_buffer = new byte[2];
							System.arraycopy(response_byte, read_offset, len_buffer, 0, len_buffer.length);
							read_offset += len_buffer.length;
							len = ByteUtil.bytesToShort(len_buffer, 0);
							if (!hasBytes(response_byte, read_offset, len)) {
								break;
							}
							len_buffer = new byte[len];
							Log.i("msgdebug", "len7=" + len);
							System.arraycopy(response_byte, read_offset, len_buffer, 0, len_buffer.length);
							read_offset += len_buffer.length;
							zipcode = new String(len_buffer);
							// Reached only after all six fields decoded, so none of the trimmed
							// values is null here.
							Log.i("msgdebug", "name=" + account_name.trim() + "account=" + account.trim() + "pwd=" + "***" + "phone=" + smsnum + "email=" + mailaddress.trim() + "zipcode=" + zipcode.trim());
						}
					}

					break;
				// Signed in elsewhere. The proxy session is logged out first.
				case 2:// kicked off
					JniConfig.jniUtil.proxy_logout();

					// With a context, the background-login timer stops, the call sound, release
					// sound and background services stop, and both badge mechanisms are set to 0.
					// Each badge attempt is guarded on its own.
					if (Constants.mContext != null) {
						MsgManager.stopTimerTaskMsg(MsgUtil.BackGroundLoginThreadReq);
						Constants.mContext.stopService(new Intent(Constants.mContext, VideoCallSound.class));
						Constants.mContext.stopService(new Intent(Constants.mContext, PlayReleaseSoundService.class));
						Constants.mContext.stopService(new Intent(Constants.mContext, BackGroundService.class));

						try {
							BadgeUtil.sendBadgeNotification(null, 0, Constants.mContext, 0, 0);
						} catch (Exception e) {
						}
						try {
							setBadgeCount(Constants.mContext, 0);
						} catch (Exception e) {
						}
					}

					if (Constants.mContext != null) {
						MyLog.write("msgdebug", "kick off " + Constants.mContext.getClass().getName());
						try {
							// Any earlier kick-off dialog is dismissed first.
							if (kickOffDialog != null && kickOffDialog.isShowing()) {
								kickOffDialog.dismiss();
							}
						} catch (Exception e) {

						}
						// The unread counter is zeroed and a badge refresh posted. mainHandler
						// skips that refresh while JNIMsgProxy.isKickOff is set.
						if (mainHandler != null) {
							Message message = new Message();
							Constants.backgroundUnReadCount = 0;
							message.what = 5;
							mainHandler.sendMessage(message);
						}
						// The dialog has only an OK button and cannot be cancelled, so the only
						// way out is the exit path below.
						MyMessageDialog.Builder builder = new MyMessageDialog.Builder(Constants.mContext);
						builder.setNegtiveInVisiable(true);
						builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

							@SuppressWarnings("deprecation")
							@Override
							public void onClick(DialogInterface dialog, int which) {
								SharedPreferences sp;
								// On OK, direct login is turned off and the saved password cleared
								// in mysettings. From API level 11 the file is opened with
								// MODE_MULTI_PROCESS.
								if (Build.VERSION.SDK_INT >= 11) {
									Log.i("msgdebug", "MODE_MULTI_PROCESS");
									sp = Constants.mContext.getSharedPreferences("mysettings", Context.MODE_MULTI_PROCESS);
								} else {
									Log.i("msgdebug", "MODE_WORLD_WRITEABLE");
									sp = Constants.mContext.getSharedPreferences("mysettings", Context.MODE_PRIVATE);
								}
								SharedPreferences.Editor et = sp.edit();
								et.putBoolean("isDirectLogin", false);
								// For single sign-on accounts the saved account and alias are
								// cleared too.
								if (sp.getBoolean("isSSOLogin", false)) {
									et.putString("account", "");
									et.putString("account_alias", "");
								}
								et.putString("pwd", "");
								et.commit();
								dialog.dismiss();

								//emergency
								Constants.mContext.stopService(new Intent(Constants.mContext, EmergencyBroadcastService.class));

								//sos
								if (VibrateService.isVibrateServiceRunning) {
									Constants.mContext.stopService(new Intent(Constants.mContext, VibrateService.class));
								}
								//gps
								if (GPSService.isGPSServiceRunning) {
									Constants.mContext.stopService(new Intent(Constants.mContext, GPSService.class));
								}
								// The alert and panic sound timers are stopped before their
								// services. Each service is stopped only when its running flag
								// says so, while the emergency broadcast service is always
								// stopped.
								MsgManager.stopTimerTaskMsg(MsgUtil.START_PLAY_AlertSOUND);
								//alert_sound
								if (AlertSoundService.isAlertSoundPlaying) {
									Constants.mContext.stopService(new Intent(Constants.mContext, AlertSoundService.class));
								}
								MsgManager.stopTimerTaskMsg(MsgUtil.START_PLAY_PANICSOUND);


								if (PanicAoundService.isPanicSoundPalying) {
									Constants.mContext.stopService(new Intent(Constants.mContext, PanicAoundService.class));
								}

								// Last steps, in order: the login timer stops, the activity
								// finishes, both handlers and kick-off flags are reset, and the
								// process exits.
								MsgManager.stopTimerTaskMsg(MsgUtil.BackGroundLoginThreadReq);

								// exit local client

								Constants.isActive = false;
								((Activity) Constants.mContext).finish();
								// Both handlers are nulled, so anything posting through these
								// fields afterwards must check them for null.
								mainHandler = null;
								jniHandler = null;
								JNIMsgProxy.isKickOff = false;
								JNIMsgProxy.isKicked = false;

								MyLog.write("msgdebug", "kickoff  System.exit(0)");
								System.exit(0);
							}

						});
						builder.setCommentStr(R.string.kick_off_info);
						builder.setTitle(R.string.dialog_title);
						kickOffDialog = builder.create();
						// Not cancelable, as with any dialog built here; a failed show is
						// swallowed.
						kickOffDialog.setCancelable(false);
						try {
							kickOffDialog.show();
						} catch (Exception e1) {
						}
					} else {
						// no context yet: retry later while the app is active
						if (Constants.isActive) {
							// No screen exists yet to show the dialog. The same message is posted
							// again after 2000 ms for as long as Constants.isActive stays true.
							// Each retry passes through proxy_logout again before this check.
							jniHandler.sendEmptyMessageDelayed(2, 2000L);
						}
					}

					break;
				case 3:// kicked off (second notify)
					// Second kick-off notice. It only dismisses any earlier dialog, resets the
					// badge and shows the same exit dialog. It neither logs out nor stops
					// services, and does nothing without a context. Any failure, including in
					// show, is swallowed.
					try {
						if (Constants.mContext != null) {
							try {
								if (kickOffDialog != null && kickOffDialog.isShowing()) {
									kickOffDialog.dismiss();
								}
							} catch (Exception e) {

							}
							MyLog.write("msgdebug", "kick off2 " + Constants.mContext.getClass().getName());
							if (mainHandler != null) {
								Message message = new Message();
								Constants.backgroundUnReadCount = 0;
								message.what = 5;
								mainHandler.sendMessage(message);
							}
							MyMessageDialog.Builder builder = new MyMessageDialog.Builder(Constants.mContext);
							builder.setNegtiveInVisiable(true);
							builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

								@SuppressWarnings("deprecation")
								@Override
								public void onClick(DialogInterface dialog, int which) {
									SharedPreferences sp;
									if (Build.VERSION.SDK_INT >= 11) {
										Log.i("msgdebug", "MODE_MULTI_PROCESS");
										sp = Constants.mContext.getSharedPreferences("mysettings", Context.MODE_MULTI_PROCESS);
									} else {
										Log.i("msgdebug", "MODE_WORLD_WRITEABLE");
										sp = Constants.mContext.getSharedPreferences("mysettings", Context.MODE_PRIVATE);
									}
									SharedPreferences.Editor et = sp.edit();
									et.putBoolean("isDirectLogin", false);
									if (sp.getBoolean("isSSOLogin", false)) {
										et.putString("account", "");
										et.putString("account_alias", "");
									}
									et.putString("pwd", "");
									et.commit();
									dialog.dismiss();

									//emergency
									Constants.mContext.stopService(new Intent(Constants.mContext, EmergencyBroadcastService.class));

									//sos
									if (VibrateService.isVibrateServiceRunning) {
										Constants.mContext.stopService(new Intent(Constants.mContext, VibrateService.class));
									}
									//gps
									if (GPSService.isGPSServiceRunning) {
										Constants.mContext.stopService(new Intent(Constants.mContext, GPSService.class));
									}
									MsgManager.stopTimerTaskMsg(MsgUtil.START_PLAY_AlertSOUND);
									//alert_sound
									if (AlertSoundService.isAlertSoundPlaying) {
										Constants.mContext.stopService(new Intent(Constants.mContext, AlertSoundService.class));
									}
									MsgManager.stopTimerTaskMsg(MsgUtil.START_PLAY_PANICSOUND);


									if (PanicAoundService.isPanicSoundPalying) {
										Constants.mContext.stopService(new Intent(Constants.mContext, PanicAoundService.class));
									}

									MsgManager.stopTimerTaskMsg(MsgUtil.BackGroundLoginThreadReq);

									// exit local client

									Constants.isActive = false;
									((Activity) Constants.mContext).finish();
									mainHandler = null;
									jniHandler = null;
									JNIMsgProxy.isKickOff = false;
									JNIMsgProxy.isKicked = false;

									MyLog.write("msgdebug", "kickoff  System.exit(0)");
									System.exit(0);
								}

							});
							builder.setCommentStr(R.string.kick_off_info);
							builder.setTitle(R.string.dialog_title);
							kickOffDialog = builder.create();
							kickOffDialog.setCancelable(false);
							kickOffDialog.show();

						}
					} catch (Exception e) {
					}
					break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Sorts alert groups in place by the string CharacterParser.getSelling returns for each
	 * lower-cased name, using Shell sort with gaps n/2, n/4 down to 1. Example: n = 5 gives gaps 2
	 * and 1. With gap 2 the chains are indices 0, 2, 4 and 1, 3, each insertion-sorted. n must not
	 * exceed the list size. Equal keys may change order.
	 */
	public static void shellsort(List<AlertGroup> list, int n) {
		for (int h = n / 2; h > 0; h = h / 2) {
			for (int i = 0; i < h; i++) {
				for (int j = i + h; j < n; j = j + h) {
					// Keys are recomputed for every comparison rather than cached.
					String tempStr = (CharacterParser.getSelling(list.get(j).getAlertGroupName().toLowerCase()));
					String otherTempStr = (CharacterParser.getSelling(list.get(j - h).getAlertGroupName().toLowerCase()));
					if (tempStr.compareTo(otherTempStr) < 0) {
						AlertGroup temp = list.get(j);
						// Only an element smaller than its gap predecessor starts the inner shift.
						// The shift moves larger elements h places right until the slot for temp
						// is found.
						int k = j - h;
						while (k >= 0 && ((CharacterParser.getSelling(list.get(k).getAlertGroupName().toLowerCase())).compareTo(CharacterParser.getSelling(temp.getAlertGroupName().toLowerCase()))) > 0) {
							list.set(k + h, list.get(k));
							k = k - h;
						}
						list.set(k + h, temp);
					}
				}
			}
		}
	}

	/**
	 * 获取app的 启动类 名字
	 *
	 * @param context
	 * @return 启动类名
	 */
	private static String getLauncherClassName(Context context) {
		// Resolves the package's launcher activity, first among default-category matches.
		PackageManager packageManager = context.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setPackage(context.getPackageName());
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		ResolveInfo resolveInfo = packageManager.resolveActivity(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		// The second lookup passes no flags. If it also finds nothing, reading activityInfo throws
		// a NullPointerException.
		if (resolveInfo == null) {
			// retry without the default-only flag
			resolveInfo = packageManager.resolveActivity(intent, 0);
		}
		return resolveInfo.activityInfo.name;
	}

	/**
	 * True when count bytes starting at offset lie inside buffer. Comparing offset with
	 * buffer.length minus count avoids overflow of offset plus count. Example: length 10, offset
	 * 8, count 3 gives 8 <= 7, false; count 2 gives 8 <= 8, true. A null buffer, or a negative
	 * offset or count, gives false.
	 */
	private static boolean hasBytes(byte[] buffer, int offset, int count) {
		return buffer != null && offset >= 0 && count >= 0 && offset <= buffer.length - count;
	}

	/**
	 * Sets the launcher badge through ShortcutBadger. A ShortcutBadgeException is printed and
	 * swallowed; other exceptions reach the caller. A count of 0 is passed unchanged.
	 */
	public static void setBadgeCount(Context context, int count) {
		MyLog.write("msgdebug", "setBadgeCount count=" + count);
		try {
			ShortcutBadger.setBadge(context, count);
		} catch (ShortcutBadgeException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decodes a notice payload into a MessageEntity. offset only gates the call: zero or less
	 * returns null, and it is not used as a length. After the entry loop, state codes and group
	 * role types adjust the content, tip id and sender name.
	 */
	public static MessageEntity parseRevMessage(short offset, byte[] messageByte)
	{
		if(offset <= 0)
		{
			return null;
		}
		MessageEntity message= new MessageEntity();
		
		String aliasName="";
		String tipType="";
		int tipSenderTime=0;
		long tipIdBytes = 0;
		String tipSenderName="";
		String tipComment="";
		String tipForward="";
		byte[] valueBytes = null;
		long fromId = 0;
		long groupId = 0;
		boolean hasAlias = false;
		boolean hasTip = false;
		byte stateCode = 0;
		
		//先取出type的个数，然后type之后是len 最后是 value
		if(messageByte == null || messageByte.length < 2)
		{
			return null;
		}
		// The first two bytes give the entry count. A count of zero or below skips the loop and
		// the tip-id rule tied to it.
		byte[] typeNumBytes = new byte[2];
		System.arraycopy(messageByte, 0,typeNumBytes, 0, 2);
		int typeNum = ByteUtil.bytesToShort(typeNumBytes, 0);
		int curPosition = 2;
		if(typeNum > 0){
			for(int i =0;i<typeNum;i++){
				// At least the tag byte and the 2-byte length must remain, otherwise decoding
				// stops with the fields read so far.
				if(messageByte.length - curPosition < 3)
				{
					break;
				}
				//先取type 
				byte[] typeTempBytes = new byte[1];
				System.arraycopy(messageByte, curPosition, typeTempBytes, 0, 1);
				curPosition = curPosition+1;
				byte TypeValue = typeTempBytes[0];
				//取len值
				byte[] lenBytes = new byte[2];
				System.arraycopy(messageByte, curPosition, lenBytes, 0, 2);
				curPosition = curPosition+2;
				int lenValue = ByteUtil.bytesToShort(lenBytes,0);
				// A negative length, or one longer than the remaining bytes, ends decoding.
				// Example: with 10 bytes left and length 12, the loop stops and earlier fields
				// stand.
				if(lenValue < 0 || lenValue > messageByte.length - curPosition)
				{
					break;
				}
				//去value值	
				valueBytes = new byte[lenValue];
				System.arraycopy(messageByte, curPosition, valueBytes, 0, lenValue);
				curPosition = curPosition + lenValue;
				
				// Entries with length 0 are consumed but ignored.
				if(lenValue > 0){
					switch(TypeValue){
					// Tag 50 is the message id. It is also kept in fromId for the state 7 and 12
					// rule after the loop.
					case 50://messageId
						
						fromId = ByteUtil.byteToLong(valueBytes);
						Log.i("lujingang", "noticeId="+fromId);
						message.setMessageId(fromId);
						break;
					case 51://fileUrl
						String fileUrl = ByteUtil.getStringFromByteArray( valueBytes, 0, lenValue);
						message.setFileUrl(fileUrl);
						break;
					case 1://groupid
					
						groupId = ByteUtil.bytesToLong(valueBytes, 0);
						Log.i("lujingang", "revMessage groupId="+groupId);
						message.setGroupId(groupId);
						break;
					case 2://messageType
						
						byte messageType = valueBytes[0];
						message.setMessageType(messageType);
						break;
					case 3://content
						String content = ByteUtil.getStringFromByteArray(valueBytes, 0, lenValue);
						message.setMessageContent(content);
						Log.i("parseRevMessage","revMessage content:"+content);
						break;
					case 4://fileName
						String fileName = ByteUtil.getStringFromByteArray( valueBytes, 0, lenValue);
						message.setFileName(fileName);
						break;
					case 5://stateCode
						
						byte stateCodeTemp = valueBytes[0];
						Log.i("lujingang", "msgHandler328 stateCode="+stateCodeTemp);
						message.setStateCode(stateCodeTemp);
						stateCode = stateCodeTemp;
						break;
					case 6://senderType
						byte senderType = valueBytes[0];
						
						Log.i("lujingang", "senderType="+senderType);
						message.setSenderType(senderType);
						break;
					// Tags 8, 15, 16 and 18 are recognised and skipped.
					case 8://MES_ATTR_GROUP_GEN_VERSION
					case 15:
					case 16:
					case 18:
						break;
					case 7://revType
						byte revType = valueBytes[0];
						
						Log.i("lujingang", "revType="+revType);
						message.setReceiverType(revType);
						break;
					case 9://接收者列表
										
						try {
							// Receiver ids are 8 bytes each and joined with commas. Trailing bytes
							// that do not make a whole id are ignored. Example: 16 bytes holding
							// ids 11 and 12 give 11,12.
							int revCount = valueBytes.length / 8;
							Log.i("lujingang", "接收者列表  revCount="+revCount);
							String revStr = null;
							for(int j=0;j<revCount;j++)
							{
								byte[] tempBytes = new byte[8];
								System.arraycopy(valueBytes, j*8, tempBytes, 0, 8);
								long tempLong = ByteUtil.bytesToLong(tempBytes, 0);
								if(revStr == null)
								{
									revStr = ""+tempLong;
								}
								else
								{
									revStr += ","+tempLong;
								}
							}
							Log.i("lujingang", "revStr="+revStr);
							if(revStr != null)
							{
								message.setRevListString(revStr);
							}
						} catch (Exception e) {
						}
						
						break;
					case 10://fileSize
						int fileSize = ByteUtil.bytesToInt(valueBytes, 0);
						message.setFileSize(fileSize);
						break;
					case 11://fileLastTime
						int fileLastTimeStamp = ByteUtil.bytesToInt(valueBytes, 0);
						message.setFileLastTime(fileLastTimeStamp);
						break;
					case 12://gps location
							// Location needs 16 bytes: an 8-byte latitude, then an 8-byte
							// longitude. Shorter values are skipped.
							if(valueBytes.length < 16)
							{
								break;
							}
							byte[] temp1 = new byte[8];
						    byte[] temp2 = new byte[8];

						    System.arraycopy(valueBytes, 0, temp1, 0, 8);
						    System.arraycopy(valueBytes, 8, temp2, 0, 8);

						    double latitude = ByteUtil.getDouble (temp1);
						    double longitude = ByteUtil.getDouble (temp2);
						    message.setLatitude(latitude);
						    message.setLongitude(longitude);
						break;
					case 52://messageTime
						// The 4-byte value is widened to long and stored as both send time and
						// message time.
						long checkMTime = ByteUtil.bytesToInt(valueBytes, 0);
						message.setSendTime(checkMTime);
						message.setMessageTime(checkMTime);
						break;
					case 14://alertName
						String alertName = ByteUtil.getStringFromByteArray( valueBytes, 0, lenValue);
						message.setAlertName(alertName);
						break;
					case 13://reunification info
						
						message.setReunificationInfo(valueBytes);
						break;
					case 23://senderShortNum
						int senderShortNum = ByteUtil.bytesToInt(valueBytes, 0);
					    message.setSenderShortNum(senderShortNum);
						break;
						
					// Tags 57 and 56 both store their trimmed JSON text in the calendar field. The
					// state code checked after the loop decides how it is read. When both appear,
					// the later one overwrites the earlier.
					case 57://news
						String newsAddressJson = (new String(valueBytes).toString()).trim();
						message.setCalendarInfoJson(newsAddressJson);
						MyLog.write("parseRevMessage", "newsJson="+newsAddressJson);
						break;
					case 56://calendar
						String calendarJson = (new String(valueBytes).toString()).trim();
						message.setCalendarInfoJson(calendarJson);
						MyLog.write("parseRevMessage", "calendarJson="+calendarJson);
						break;
						
					////////////////////////tip消息的各个字段
					case 19://MES_ATTR_TIP_INFO
						// Tip info needs at least 72 bytes: an 8-byte id field, then a 64-byte
						// trimmed type name. Shorter values are skipped and hasTip stays false.
						if(valueBytes.length < 72)
						{
							break;
						}
						hasTip = true;
						byte[] tipIdTempBytes2 =  new byte[8];
						System.arraycopy(valueBytes, 0, tipIdTempBytes2, 0, 8);
						
						byte[] typeValueTempBytes =  new byte[64];//64长度
						System.arraycopy(valueBytes, 8, typeValueTempBytes, 0, 64);
						tipType  = new String(typeValueTempBytes).trim();
						
						tipIdBytes = ByteUtil.bytesToInt(tipIdTempBytes2, 0);
						Log.i("lujingang", "tipType="+tipType+"tipIdBytes="+tipIdBytes);
						
						message.setTipId(tipIdBytes);
						message.setTipType(tipType);
						break;
					// Extended tip info layout: id 0 to 7, type name 8 to 71, sender name 72 to
					// 103, send time 104 to 107, comment length 108 and 109, comment from 110. A
					// short value throws into the catch. Fields read before the failure are kept,
					// and the comment stays empty.
					case 20://MES_ATTR_TIP_EXTEND_INFO
						tipComment = "";
						try {
							byte[] typeValueTempBytes1 =  new byte[64];//64长度
							byte[] tipIdTempBytes =  new byte[8];
							byte[] senderNameValueTempBytes =  new byte[32];//32长度
							byte[] tipSenderTimeValueTempBytes =  new byte[4];//4长度
							byte[] commentLenTempBytes =  new byte[2];//2长度
							System.arraycopy(valueBytes, 0, tipIdTempBytes, 0, 8);
							tipIdBytes = ByteUtil.bytesToInt(tipIdTempBytes, 0);
							
							//typeValue
							System.arraycopy(valueBytes, 8, typeValueTempBytes1, 0, 64);
							tipType  = new String(typeValueTempBytes1).trim();
							//senderNameValue
							System.arraycopy(valueBytes, 72, senderNameValueTempBytes, 0, 32);
							tipSenderName  = new String(senderNameValueTempBytes).trim();
							//sendTimeValue
							System.arraycopy(valueBytes, 104, tipSenderTimeValueTempBytes, 0, 4);
							tipSenderTime = ByteUtil.bytesToInt(tipSenderTimeValueTempBytes, 0);
							//commentLenValue
							System.arraycopy(valueBytes, 108, commentLenTempBytes, 0, 2);
							// The comment length decides how much is read. Example: length 5 reads
							// bytes 110 to 114.
							int commentLen = ByteUtil.bytesToShort(commentLenTempBytes, 0);
							
							//commentValue
							byte[] commentValueTempBytes =  new byte[commentLen];//commentlen长度
							System.arraycopy(valueBytes, 110, commentValueTempBytes, 0, commentLen);
							tipComment  = (new String(commentValueTempBytes)).trim();
							
							Log.i("lujingang", "tipType1="+tipType+"tipIdBytes="+tipIdBytes+"tipSenderName="+tipSenderName+"comment="+tipComment+"tipSenderTime="+tipSenderTime);
						} catch (Exception e) {
						}
						Log.i("lujingang", "tipType2="+tipType+"tipIdBytes="+tipIdBytes+"tipSenderName="+tipSenderName+"comment="+tipComment+"tipSenderTime="+tipSenderTime);
						message.setTipId(tipIdBytes);
						message.setTipType(tipType);
						message.setTipSenderName(tipSenderName);
						message.setTipSendTime(tipSenderTime);
						message.setTipComment(tipComment);
						break;
					// Second extended layout, which adds a forwarded group name. The fields match
					// tag 20 up to the send time, but the comment length sits at 124 and the
					// comment starts at 126; bytes 108 to 123 are passed over.
					case 21://MES_ATTR_TIP_EXTEND_INFO1
						tipComment = "";
						tipForward = "";
						try {
							byte[] typeValueTempBytes1 =  new byte[64];//64长度
							byte[] tipIdTempBytes =  new byte[8];
							byte[] senderNameValueTempBytes =  new byte[32];//32长度
							byte[] tipSenderTimeValueTempBytes =  new byte[4];//4长度
							byte[] commentLenTempBytes =  new byte[2];//2长度
							System.arraycopy(valueBytes, 0, tipIdTempBytes, 0, 8);
							tipIdBytes = ByteUtil.bytesToInt(tipIdTempBytes, 0);
							
							//typeValue
							System.arraycopy(valueBytes, 8, typeValueTempBytes1, 0, 64);
							tipType  = new String(typeValueTempBytes1).trim();
							//senderNameValue
							System.arraycopy(valueBytes, 72, senderNameValueTempBytes, 0, 32);
							tipSenderName  = new String(senderNameValueTempBytes).trim();
							Log.i("lujingang", "forward tipSenderName="+tipSenderName+"valueBytes="+valueBytes+"valueBytes.len="+valueBytes.length);
							//sendTimeValue
							System.arraycopy(valueBytes, 104, tipSenderTimeValueTempBytes, 0, 4);
							tipSenderTime = ByteUtil.bytesToInt(tipSenderTimeValueTempBytes, 0);
							Log.i("lujingang", "forward tipSenderTime="+tipSenderTime);
							//commentLenValue
							System.arraycopy(valueBytes, 124, commentLenTempBytes, 0, 2);
							int commentLen = ByteUtil.bytesToShort(commentLenTempBytes, 0);
							
							Log.i("lujingang", "forward commentLen1="+commentLen);
							//commentValue
							byte[] commentValueTempBytes =  new byte[commentLen];//commentlen长度
							System.arraycopy(valueBytes, 126, commentValueTempBytes, 0, commentLen);
							tipComment  = (new String(commentValueTempBytes)).trim();
							
							//forwardGroupName
							byte[] forwardGroupLenValueTempBytes =  new byte[64];//64长度
							// The 64-byte forward group name follows the comment. Example: with
							// comment length 10 it spans bytes 136 to 199.
							System.arraycopy(valueBytes, 126+commentLen, forwardGroupLenValueTempBytes, 0, 64);
							tipForward  = (new String(forwardGroupLenValueTempBytes)).trim();
							
							
							Log.i("lujingang", "tipType1="+tipType+"tipIdBytes="+tipIdBytes+"tipSenderName="+tipSenderName+"comment="+tipComment+"tipSenderTime="+tipSenderTime+"forwardGroup="+tipForward);
						} catch (Exception e) {
						}
						Log.i("lujingang", "tipType2="+tipType+"tipIdBytes="+tipIdBytes+"tipSenderName="+tipSenderName+"comment="+tipComment+"tipSenderTime="+tipSenderTime+"forwardGroup="+tipForward);
						message.setTipId(tipIdBytes);
						message.setTipType(tipType);
						message.setTipSenderName(tipSenderName);
						message.setTipSendTime(tipSenderTime);
						message.setTipComment(tipComment);
						message.setTipForward(tipForward);
						break;
					case 22://senderName
						String senderName = ByteUtil.getStringFromByteArray( valueBytes, 0, lenValue);
						
						Log.i("lujingang", "senderName1111="+senderName);
					    message.setSenderName(senderName);
						break;
					// Only a non-blank alias sets hasAlias. The alias text itself is used after
					// the loop.
					case 24://aliasName
						try {
							aliasName = (new String(valueBytes)).toString().trim();
							if(aliasName!=null && !aliasName.equals("")){
								hasAlias =true;
							}
						} catch (Exception e) {
						}
						break;
					default:
						break;
					}
				}
			}
			// State 7 or 12 replaces any tip id taken from tip entries with the message id.
			if(stateCode == 7 || stateCode == 12){
				// 状态码为7或12时，以消息id作为tipId
				message.setTipId(fromId);
			}
		}
		
		try {
			// States 17, 18 and 19 take the message content from the subject of the stored JSON.
			// JSONObject.get throws when subject is absent, and the catch then leaves the content
			// as decoded.
			if(message.getStateCode() == 17 && message.getCalendarInfoJson()!=null&& !message.getCalendarInfoJson().equals("")){
				JSONObject calendarJson = new JSONObject(message.getCalendarInfoJson());
				if(calendarJson.get("subject") != null ){
					String subject = calendarJson.get("subject").toString();
					message.setMessageContent(subject);
				}
				
			
			} else if(message.getStateCode() == 18 && message.getCalendarInfoJson()!=null&& !message.getCalendarInfoJson().equals("")){
				// Same subject rule, applied to state 18.
				JSONObject newsJson = new JSONObject(message.getCalendarInfoJson());
				if(newsJson.get("subject") != null ){
					String subject = newsJson.get("subject").toString();
					message.setMessageContent(subject);
					
				}
			} else if(message.getStateCode() == 19 && message.getCalendarInfoJson()!=null&& !message.getCalendarInfoJson().equals("")){
				JSONObject addressJson = new JSONObject(message.getCalendarInfoJson());
				if(addressJson.get("subject") != null ){
					String subject = addressJson.get("subject").toString();
					message.setMessageContent(subject);
					
				}
			}
		} catch (Exception e) {
		}
		
		// 状态码为3或4时，群角色类型为0则以别名作为发送者名
		if(stateCode == 3 || stateCode == 4){
			Byte roleType = NoticeGroupsActivity.groupRoleTypes.get(message.getGroupId()+"");
			if(aliasName != null && !aliasName.equals("") && roleType!=null && roleType==(byte)0x00){
				message.setSenderName(aliasName);
			}else if(aliasName != null && !aliasName.equals("") && roleType!=null && roleType==(byte)0x01){
			}
		}
		Log.i("lujingang", "revMessage senderAlias="+aliasName);
		// Alias flagging mirrors the check-in handlers. Sender type 0 with an alias sets the alias
		// flag. Sender type 1 with an alias, in a group whose role type is 0, shows the alias as a
		// manager alias.
		if(message.getSenderType()==0 && hasAlias){
			message.setAlias(true);
		}else if(message.getSenderType()==1 && aliasName != null &&
				!aliasName.equals("") &&  
				NoticeGroupsActivity.groupRoleTypes.get(groupId+"") != null &&
				NoticeGroupsActivity.groupRoleTypes.get(groupId+"") == (byte)0x00){
			
			message.setSenderName(aliasName);
			message.setManagerAliasName(true);
		}
		// Alert messages, type 15: state 3 shows the alert name as content.
		if(message.getMessageType() == 15 && message.getStateCode() == 3)
		{
			message.setMessageContent(message.getAlertName());
		}
		else if(message.getMessageType() == 15 && message.getStateCode() == 4
        		){
			 // State 4, in a group with a known role type other than 0, builds the sender name,
			 // OngoingAlertActivity_str7, the alert name and OngoingAlertActivity_str9 joined by
			 // spaces. Without a context the old content stays.
			 Byte roleType = NoticeGroupsActivity.groupRoleTypes.get(groupId+"");
	         
			 if(roleType != null && roleType !=(byte)0x00){
				 try{
				 message.setMessageContent(message.getSenderName()+" "+Constants.mContext.getString(R.string.OngoingAlertActivity_str7)+" "+message.getAlertName()+" "+Constants.mContext.getString(R.string.OngoingAlertActivity_str9));
				 }catch(Exception e){
					 
				 }
	         }
        	
			
		}
		
		// For type 18 with tip info, the tip's sender name is the message sender name.
		if(message.getMessageType() == 18 && hasTip) 
		{
			message.setTipSenderName(message.getSenderName());
		}

		return message;
	}

	/**
	 * Announces logout to MainActivity with code 63, ends and uninitialises the proxy session,
	 * clears Constants.isInitProxy and ends the process with System.exit(0).
	 */
	public static void logout()
	{
		if(MainActivity.handler != null)
		{
			MainActivity.handler.sendEmptyMessage(63);
		}
		MyLog.write("logout1", "");
		JniConfig.jniUtil.proxy_logout();
		MyLog.write("logout2", "");
		JniConfig.jniUtil.proxy_uninitilize();
		Constants.isInitProxy = false;
		MyLog.write("logout3", "");
		System.exit(0);
		MyLog.write("logout4", "");
		mainHandler = null;
		jniHandler = null;
	}

	/**
	 * Asks for the full fast alert data (5187) when the fast_alert_types_<account> file has no
	 * fast_alert_data yet, otherwise only for the list (5185). Returns 0 whatever the request
	 * result.
	 */
	public static int fast_alert_list_get_req()
	{
    	SharedPreferences sPreferences = CrashApplication.getInstance().getSharedPreferences("fast_alert_types_" + Constants.account, Context.MODE_PRIVATE);
    	if (sPreferences.getString("fast_alert_data", "").equals(""))
		{
			fast_alert_data_req();
		}
    	else
    	{
			new_fast_alert_lists_get_req();
    	}
        return 0;
	}

	/**
	 * Sends request 5185 with no body and returns its sequence number, or 0 while offline.
	 */
	public static int new_fast_alert_lists_get_req()
    {
        if( Constants.isOffline)
        {
            return 0;
        }
        
        Log.i("lujingang", "new_fast_alert_list_get_req");
        return JniConfig.jniUtil.proxy_Request_send( (short) 5185, 0, null);
    }

	/**
	 * Sends request 5187 with no body and returns its sequence number, or 0 while offline.
	 */
	public static int fast_alert_data_req()
    {
        if( Constants.isOffline)
        {
            return 0;
        }
        
        Log.i("lujingang", "fast_alert_data_req");
        return JniConfig.jniUtil.proxy_Request_send( (short) 5187, 0, null);
    }

	/**
	 * 登录
	 */
	public static void Auth_In(byte[] userName, byte[] PWD, int softVersion, int userLongitude, 
			byte userType, int loginOption, byte man_type, byte[] balanced_IP, 
			byte[] access_IP, short access_port, byte[] res_official, short res_offical_len, 
			byte[] server_version, byte[] language, short network_type, short version){
		String separator = "/";
		String senderTempDir; 
		senderTempDir = "JalsaTec";
		
		// Device id sent along with the login.
		String uniqueId = UUIDUtils.getDeviceUUID(Constants.mContext);
		
		// Builds the 112-byte login attribute block with entry count 7: tag 1 with the byte 1, tag
		// 2 with 64 bytes of user name, tag 3 with an 8-byte zero, tags 4 and 5 with 4-byte zeros,
		// tag 6 with softVersion and tag 7 with 9. userName must hold at least 64 bytes.
		byte[] sendData=new byte[112];
		 
			byte[] lenBytes=ByteUtil.shortToByte((short)(7));
			byte[] type1=new byte[1];
			type1[0]=0x01;
			byte[] len1=ByteUtil.shortToByte((short) 1);
			byte[] value1=new byte[1];
			value1[0]=0x01;
		 byte[] type2=new byte[1];
		 type2[0]=0x02;
		 byte[] len2=ByteUtil.shortToByte((short) 64);
		 byte[] type3=new byte[1];
		 type3[0]=0x03;
		 byte[] len3= ByteUtil.shortToByte((short) 8);
		 byte[] value3= ByteUtil.longToByte(0L);
		 
            byte[] type4=new byte[1];
            type4[0]=0x04;
            byte[] len4= ByteUtil.shortToByte((short) 4);
            byte[] value4= ByteUtil.int2byte(0);
            
            byte[] type5=new byte[1];
            type5[0]=0x05;
            byte[] len5= ByteUtil.shortToByte((short) 4);
            byte[] value5= ByteUtil.int2byte(0);
            
            // Entry offsets are 2, 6, 73, 84, 91, 98 and 105, each adding a 3-byte header to its
            // value, ending at 112.
            System.arraycopy(lenBytes, 0, sendData, 0, 2);
            System.arraycopy(type1,0, sendData, 2,1);
            System.arraycopy(len1,0, sendData, 3,2);
            System.arraycopy(value1,0, sendData, 5,1);
            System.arraycopy(type2,0, sendData, 6,1);
            System.arraycopy(len2,0, sendData, 7,2);
            System.arraycopy(userName,0, sendData, 9,64);
            System.arraycopy(type3,0, sendData, 73,1);
            System.arraycopy(len3,0, sendData, 74,2);
            System.arraycopy(value3,0, sendData, 76,8);
            System.arraycopy(type4,0, sendData, 84,1);
            System.arraycopy(len4,0, sendData, 85,2);
            System.arraycopy(value4,0, sendData, 87,4);
            System.arraycopy(type5,0, sendData, 91,1);
            System.arraycopy(len5,0, sendData, 92,2);
            System.arraycopy(value5,0, sendData, 94,4);
            
            byte[] type6=new byte[1];
            type6[0]=0x06;
            byte[] len6= ByteUtil.shortToByte((short) 4);
            byte[] value6= ByteUtil.int2byte(softVersion);
			System.arraycopy(type6,0, sendData, 98,1);
			System.arraycopy(len6,0, sendData, 99,2);
			System.arraycopy(value6,0, sendData, 101,4);
			
			byte[] type7=new byte[1];
            type7[0]=0x07;
            byte[] len7= ByteUtil.shortToByte((short) 4);
            byte[] value7= ByteUtil.int2byte(9);
			System.arraycopy(type7,0, sendData, 105,1);
			System.arraycopy(len7,0, sendData, 106,2);
			System.arraycopy(value7,0, sendData, 108,4);
			
		// Local message folder for the account, created if missing. Creation errors are ignored
		// and the login goes ahead.
		String archive = Constants.getSDPath()+ "/" +senderTempDir +separator+Constants.account+ Constants.XMPP_MESSAGE_STORAGE_PATH;
		try {
			File senderDataTempDir = new File(archive);
			if (!senderDataTempDir.exists()) {
				senderDataTempDir.mkdirs();
			}
		} catch (Exception e) {
		}
		// The path is passed with two extra zero bytes after its text.
		byte[] packetPath = new byte[archive.getBytes().length +2];
		System.arraycopy(archive.getBytes(),0, packetPath, 0,archive.getBytes().length);
		
		MyLog.write("lujingang","proxy_auth_in account"+new String(userName).trim()+"path="+archive+"softVersion="+softVersion+"clientType=9loginType="+loginOption);
		// Hands the block, credentials, path, network type and device id to the proxy. The result
		// is not returned to the caller.
		JniConfig.jniUtil.proxy_auth_in_with_omas(sendData.length,  sendData, userName, PWD, packetPath, Constants.netType,  
				userType, (byte)loginOption, uniqueId.getBytes(), man_type, balanced_IP, access_IP, access_port,  
				res_official, res_offical_len, server_version, language, network_type, version); 
	}

	/**
	 * Account delete request 3009 with no body; nothing is sent while offline.
	 */
	public static void ACCOUNT_DELETE_REQ()
	{
		if(Constants.isOffline)
		{
			return ;
		}
		JniConfig.jniUtil.proxy_Request_send( (short) 3009, 0, null);
	}

    /**
     * Account modify request 3011. Fields are placed at a fixed header allowance plus the sum of
     * earlier values, kept in offset. Example: tag 3 starts at 8 + offset and tag 4 at 11 +
     * offset. Tag 2's position uses name.length, so a nickname requires a name.
     */
    public static void ACCOUNT_MODIFY_REQ(byte[] name, byte[] bnickname, byte[] bpwd, byte[] bphone, byte[] bemail, byte[] baddress, byte[] bphoto, byte[] bextra) {
        if (Constants.isOffline) {
            return;
        }
        int nLen = 0;
        if (name != null) nLen += name.length;
        if (bnickname != null) nLen += bnickname.length;
        if (bpwd != null) nLen += bpwd.length;
        if (bphone != null) nLen += bphone.length;
        if (bemail != null) nLen += bemail.length;
        if (baddress != null) nLen += baddress.length;
        if (bphoto != null) nLen += bphoto.length;
        if (bextra != null) nLen += bextra.length;
        // Size: all value lengths, plus 20 (the 2-byte count and six 3-byte headers), plus 3 for
        // the photo slot when photo or extra is given, plus 3 more for extra. Example: only a
        // 4-byte name and a 10-byte phone give 14 + 20 = 34 bytes.
        nLen += 20 + (bphoto != null || bextra != null ? 3 : 0) + (bextra != null ? 3 : 0);
        byte[] data = null;
        data = new byte[nLen];
        // The six slots of tags 1 to 6 are always laid out, an absent field as an empty tag-0
        // entry; photo and extra add one slot each.
        byte[] bnum = ByteUtil.shortToByte((short) (6 + (bphoto != null || bextra != null ? 1 : 0) + (bextra != null ? 1 : 0)));
        System.arraycopy(bnum, 0, data, 0, 2);
        // The count always claims six entries, plus one for photo or extra and one more for extra.
        int offset = 0;
        // each field is written as a 1-byte tag, a 2-byte length and the value
        if (name != null) {
            byte[] btag = {1};
            byte[] blen = ByteUtil.shortToByte((short) name.length);
            System.arraycopy(btag, 0, data, 2, 1);
            System.arraycopy(blen, 0, data, 3, 2);
            System.arraycopy(name, 0, data, 5, name.length);
            offset += name.length;
        }

        if (bnickname != null) {
            byte[] btag = {2};
            byte[] blen = ByteUtil.shortToByte((short) bnickname.length);
            System.arraycopy(btag, 0, data, 5 + name.length, 1);
            System.arraycopy(blen, 0, data, 5 + name.length + 1, 2);
            System.arraycopy(bnickname, 0, data, 5 + name.length + 3, bnickname.length);
            offset += bnickname.length;
        }
        if (bpwd != null) {
            byte[] btag = {3};
            byte[] blen = ByteUtil.shortToByte((short) bpwd.length);
            Log.i("hollis", "pwd.length=" + bpwd.length);
            System.arraycopy(btag, 0, data, 3 + offset + 5, 1);
            System.arraycopy(blen, 0, data, 3 + offset + 5 + 1, 2);
            System.arraycopy(bpwd, 0, data, 3 + offset + 5 + 3, bpwd.length);
            offset += bpwd.length;
        }
        if (bphone != null) {
            byte[] btag = {4};
            byte[] blen = ByteUtil.shortToByte((short) bphone.length);
            System.arraycopy(btag, 0, data, 6 + offset + 5, 1);
            System.arraycopy(blen, 0, data, 6 + offset + 5 + 1, 2);
            System.arraycopy(bphone, 0, data, 6 + offset + 5 + 3, bphone.length);
            offset += bphone.length;
        }
        if (bemail != null) {
            byte[] btag = {5};
            byte[] blen = ByteUtil.shortToByte((short) bemail.length);
            System.arraycopy(btag, 0, data, 9 + offset + 5, 1);
            System.arraycopy(blen, 0, data, 9 + offset + 5 + 1, 2);
            System.arraycopy(bemail, 0, data, 9 + offset + 5 + 3, bemail.length);
            offset += bemail.length;
        }
        if (baddress != null) {
            byte[] btag = {6};
            byte[] blen = ByteUtil.shortToByte((short) baddress.length);
            System.arraycopy(btag, 0, data, 12 + offset + 5, 1);
            System.arraycopy(blen, 0, data, 12 + offset + 5 + 1, 2);
            System.arraycopy(baddress, 0, data, 12 + offset + 5 + 3, baddress.length);
            offset += baddress.length;
        }
        if (bphoto != null) {
            byte[] btag = {7};
            byte[] blen = ByteUtil.shortToByte((short) bphoto.length);
            System.arraycopy(btag, 0, data, 15 + offset + 5, 1);
            System.arraycopy(blen, 0, data, 15 + offset + 5 + 1, 2);
            System.arraycopy(bphoto, 0, data, 15 + offset + 5 + 3, bphoto.length);
            offset += bphoto.length;
        }
        if (bextra != null) {
            byte[] btag = {8};
            byte[] blen = ByteUtil.shortToByte((short) bextra.length);
            System.arraycopy(btag, 0, data, 18 + offset + 5, 1);
            System.arraycopy(blen, 0, data, 18 + offset + 5 + 1, 2);
            System.arraycopy(bextra, 0, data, 18 + offset + 5 + 3, bextra.length);
        }
        Log.i("hollis", "proxy_Request_send");
        // The modify timeout timer starts before the request is sent.
        MsgManager.startTimerTaskMsg(MsgUtil.ACCOUNT_MODIFY_REQ);
        JniConfig.jniUtil.proxy_Request_send((short) 3011, (short) data.length, data);
    }

    /**
     * Account information request 3013 with no body; nothing is sent while offline.
     */
    public static void ACCOUNT_INFO_REQ() {
        if (Constants.isOffline) {
            return;
        }
        Log.i("hollis", "ACCOUNT_INFO_REQ");
        JniConfig.jniUtil.proxy_Request_send((short) 3013, (short) 0, null);
    }

    /**
     * Notice send request 3015. Byte size and entry count are computed first in nLen and bnum.
     * Entries are then written in tag order from 1 to 30, skipping absent ones. Tags 1 (8-byte
     * sender), 2 (type), 6 (sender type), 7 (send method) and 8 (2-byte serial) are always
     * present. Example: a blank message with everything else absent gives 5 entries in 30 bytes.
     */
    public static int NOTICE_SEND_REQ(long from, byte type, String msg, String title, byte subType, byte fsender_type, byte fmessagetype, short fnotice_no, List<UserEntity> tolist, int fpersoal_count, int fmessage_count, byte[] cFrontImageBytes, byte[] cBackImageBytes, String location, long time, int panic_emergency_objectId, byte[] cPlacemarkThumbnailBytes, byte[] cPlacemarkDetailMediaBytes, byte[] cPlacemarkTextInfoBytes, byte[] cSenderName, byte[] cSendid, String thisMessageFlagOnServer, byte[] cAudio, byte[] cGisPlacemarkExtraBytes, byte cSaveTextMessageFlag) {
        byte[] sendername = cSenderName;
        byte sender_type = fsender_type;
        String message = msg;
        // Any non-zero sender type is sent as 1.
        if (sender_type != 0) {
            sender_type = 1;
        }
        if (msg != null) {
            message = message.trim();
        }
        int bnum = 0;
        int nLen = 0;
        // A blank or null message gives the base of 17 bytes: the count, tag 1 and tag 2. A
        // message adds its 3-byte header and its bytes. Lengths use getBytes in the default
        // charset both here and when writing, so they agree.
        if (message == null || "".equals(message)) {
            nLen = 17;
            bnum = 2;
        } else {
            nLen = 20 + message.getBytes().length;
            bnum = 3;
        }
        // Each optional entry adds one to bnum and its tag, 2-byte length and value to nLen. The
        // write pass below adds the same entries.
        if (title != null && !"".equals(title)) {
            bnum++;
            nLen++;
            nLen += 2;
            nLen += title.getBytes().length;
        }
        if (subType != 0) {
            bnum++;
            nLen++;
            nLen += 2;
            nLen += 1;
        }
        // sender type, send method and serial number are always present
        bnum++;
        nLen++;
        nLen += 3;
        bnum++;
        nLen++;
        nLen += 3;
        bnum++;
        nLen++;
        nLen += 4;
        // Receivers add 8 bytes per user id.
        if (tolist != null && tolist.size() != 0) {
            bnum++;
            nLen++;
            nLen += 2;
            nLen += 8 * tolist.size();
        }
        if (fpersoal_count != 0) {
            bnum++;
            nLen++;
            nLen += 2;
            nLen += 4;
        }
        if (fmessage_count != 0) {
            bnum++;
            nLen++;
            nLen += 2;
            nLen += 4;
        }
        if (location != null && !"".equals(location)) {
            bnum++;
            nLen++;
            nLen += 2;
            nLen += location.getBytes().length;
        }
        if (cFrontImageBytes != null && cFrontImageBytes.length > 0) {
            bnum++;
            nLen++;
            nLen += 2;
            nLen += cFrontImageBytes.length;
        }
        if (time != 0) {
            bnum++;
            nLen++;
            nLen += 2;
            nLen += 8;
        }
        if(panic_emergency_objectId != 0){
            bnum++;
            nLen++;
            nLen+=2;
            nLen+=4;
        }

        // The sender name slot is always 64 bytes. A blank name is replaced by the login user's
        // name, cut to 64 bytes when longer.
        if (sendername != null) {
            bnum++;
            nLen++;
            nLen += 2;
            nLen += 64;
            try {
                // fall back to the login user's name when no sender name is given
                String name = new String(sendername).trim();
                // A null login user throws into the catch and leaves the blank name in place. A
                // non-blank caller array is written as given into the 64-byte slot.
                if (name.equals("")) {
                    sendername = new byte[64];
                    name = Constants.loginUser.getName().trim();
                    if (name != null && !name.equals("")) {
                        if (name.getBytes().length <= 64) {
                            System.arraycopy(name.getBytes(), 0, sendername, 0, name.getBytes().length);
                        } else {
                            System.arraycopy(name.getBytes(), 0, sendername, 0, 64);
                        }
                    }
                }
            } catch (Exception ex) {

            }
        }
        if (cSendid != null) {
            bnum++;
            nLen++;
            nLen += 2;
            nLen += 4;
        }
        if (cBackImageBytes != null && cBackImageBytes.length > 0) {
            bnum++;
            nLen++;
            nLen += 2;
            nLen += cBackImageBytes.length;
        }
        if (cPlacemarkThumbnailBytes != null) {
            bnum++;
            nLen++;
            nLen += 2;
            nLen += cPlacemarkThumbnailBytes.length;
        }
        if (cPlacemarkDetailMediaBytes != null) {
            bnum++;
            nLen++;
            nLen += 2;
            nLen += cPlacemarkDetailMediaBytes.length;
        }
        if (cPlacemarkTextInfoBytes != null) {
            bnum++;
            nLen++;
            nLen += 2;
            nLen += cPlacemarkTextInfoBytes.length;
        }
        if (thisMessageFlagOnServer != null && !thisMessageFlagOnServer.equals("")) {
            bnum++;
            nLen++;
            nLen += 2;
            nLen += 64;
        }
        // Tags 26 and 27, audio and extra placemark data, are sent only for type 20.
        if (type == 20) {
            if (cAudio != null) {
                bnum++;
                nLen += 1;
                nLen += 2;
                nLen += cAudio.length;
            }
            if (cGisPlacemarkExtraBytes != null) {
                bnum++;
                nLen += 1;
                nLen += 2;
                nLen += cGisPlacemarkExtraBytes.length;
            }
        }
        // Tag 30 with cSaveTextMessageFlag is sent for types 19 and 20.
        if (type == 20 || type == 19) {
            bnum++;
            nLen += 1;
            nLen += 2;
            nLen += 1;
        }
        int offset = 0;
        byte[] data = null;
        data = new byte[nLen];
        //填头部
        byte[] bnum_temp = ByteUtil.shortToByte((short) bnum);
        // The entry count is written first, then offset walks through the entries.
        System.arraycopy(bnum_temp, 0, data, offset, 2);
        offset += 2;

        //填发送号码
        byte[] b = {1};
        byte[] bblen = ByteUtil.shortToByte((short) 8);
        Log.i("hollis", "notice_send_req seq=1");
        System.arraycopy(b, 0, data, offset, 1);
        offset += 1;
        System.arraycopy(bblen, 0, data, offset, 2);
        offset += 2;
        byte[] b_snumber = ByteUtil.longToByte(from);
        System.arraycopy(b_snumber, 0, data, offset, 8);
        offset += 8;
        //填消息类型
        byte[] b_type = {2};
        byte[] bblen2 = ByteUtil.shortToByte((short) 1);
        byte[] b_type_temp = {type};
        Log.i("hollis", "notice_send_req seq=2 ");
        System.arraycopy(b_type, 0, data, offset, 1);
        offset += 1;
        System.arraycopy(bblen2, 0, data, offset, 2);
        offset += 2;
        System.arraycopy(b_type_temp, 0, data, offset, 1);
        offset += 1;
        if (message != null&&!"".equals(message)) {
            //填msg
            Log.i("hollis", "notice_send_req seq=3");
            byte[] b_content_temp = {3};
            int contentlen = message.getBytes().length;
            byte[] bblen3 = ByteUtil.shortToByte((short) contentlen);
            System.arraycopy(b_content_temp, 0, data, offset, 1);
            offset += 1;
            System.arraycopy(bblen3, 0, data, offset, 2);
            offset += 2;
            System.arraycopy(message.getBytes(), 0, data, offset, contentlen);
            offset += contentlen;
        }
        if (title != null && !"".equals(title)) {
            //填title
            Log.i("hollis", "notice_send_req seq=4");
            byte[] b_title = {4};
            int tlen = title.getBytes().length;
            byte[] btlen = ByteUtil.shortToByte((short) tlen);
            System.arraycopy(b_title, 0, data, offset, 1);
            offset += 1;
            System.arraycopy(btlen, 0, data, offset, 2);
            offset += 2;
            System.arraycopy(title.getBytes(), 0, data, offset, tlen);
            offset += tlen;
        }
        if (subType != 0) {
            Log.i("hollis", "notice_send_req seq=5");
            byte[] b_sub_type = {5};
            byte[] b_sub_len = ByteUtil.shortToByte((short) 1);
            System.arraycopy(b_sub_type, 0, data, offset, 1);
            offset += 1;
            System.arraycopy(b_sub_len, 0, data, offset, 2);
            offset += 2;
            byte[] b_sub_value = {subType};
            System.arraycopy(b_sub_value, 0, data, offset, 1);
            offset += 1;
        }
        //填规则
        Log.i("hollis", "notice_send_req seq=6senderType=" + sender_type);
        byte[] b_rule = {6};
        byte[] bblen6 = ByteUtil.shortToByte((short) 1);
        byte[] b_rule_temp = {sender_type};
        System.arraycopy(b_rule, 0, data, offset, 1);
        offset += 1;
        System.arraycopy(bblen6, 0, data, offset, 2);
        offset += 2;
        System.arraycopy(b_rule_temp, 0, data, offset, 1);
        offset += 1;
        //填发送类型
        Log.i("hollis", "notice_send_req seq=7");
        byte[] b_method = {7};
        byte[] bblen7 = ByteUtil.shortToByte((short) 1);
        byte[] b_method_temp = {fmessagetype};
        System.arraycopy(b_method, 0, data, offset, 1);
        offset += 1;
        System.arraycopy(bblen7, 0, data, offset, 2);
        offset += 2;
        System.arraycopy(b_method_temp, 0, data, offset, 1);
        offset += 1;
        // 填serial
        Log.i("hollis", "notice_send_req seq=8");
        byte[] b_serialno = {8};
        byte[] bblen8 = ByteUtil.shortToByte((short) 2);
        System.arraycopy(b_serialno, 0, data, offset, 1);
        offset += 1;
        System.arraycopy(bblen8, 0, data, offset, 2);
        offset += 2;
        // The serial number fnotice_no occupies 2 bytes.
        byte[] b_serialno_temp = ByteUtil.shortToByte(fnotice_no);
        System.arraycopy(b_serialno_temp, 0, data, offset, 2);
        offset += 2;
        //填接收列表
        if (tolist != null && tolist.size() != 0) {
            Log.i("hollis", "notice_send_req seq=9");
            byte[] b_tolist = {9};
            byte[] blen9 = ByteUtil.shortToByte((short) (8 * tolist.size()));
            System.arraycopy(b_tolist, 0, data, offset, 1);
            offset += 1;
            System.arraycopy(blen9, 0, data, offset, 2);
            offset += 2;
            // Each receiver contributes its 8-byte user id.
            for (UserEntity user : tolist) {
                System.arraycopy(ByteUtil.longToByte(user.getUserId()), 0, data, offset, 8);
                offset += 8;
            }
        }
        if (fpersoal_count != 0) {
            Log.i("hollis", "notice_send_req seq=10");
            byte[] b_method_pc = {10};
            byte[] bblen10 = ByteUtil.shortToByte((short) 4);
            System.arraycopy(b_method_pc, 0, data, offset, 1);
            offset += 1;
            System.arraycopy(bblen10, 0, data, offset, 2);
            offset += 2;
            byte[] b_pc = ByteUtil.int2byte(fpersoal_count);
            System.arraycopy(b_pc, 0, data, offset, 4);
            offset += 4;
        }
        if (fmessage_count != 0) {
            Log.i("hollis", "notice_send_req seq=11");
            byte[] b_method_mc = {11};
            byte[] bblen11 = ByteUtil.shortToByte((short) 4);
            System.arraycopy(b_method_mc, 0, data, offset, 1);
            offset += 1;
            System.arraycopy(bblen11, 0, data, offset, 2);
            offset += 2;
            byte[] b_mc = ByteUtil.int2byte(fmessage_count);
            System.arraycopy(b_mc, 0, data, offset, 4);
            offset += 4;
        }
        if (cFrontImageBytes != null && cFrontImageBytes.length > 0) {
            Log.i("hollis", "notice_send_req seq=12");
            byte[] b_fi = {12};
            byte[] blen = ByteUtil.shortToByte((short) cFrontImageBytes.length);
            System.arraycopy(b_fi, 0, data, offset, 1);
            offset += 1;
            System.arraycopy(blen, 0, data, offset, 2);
            offset += 2;
            System.arraycopy(cFrontImageBytes, 0, data, offset, cFrontImageBytes.length);
            offset += cFrontImageBytes.length;
        }
        if (cBackImageBytes != null && cBackImageBytes.length > 0) {
            Log.i("hollis", "notice_send_req seq=13");
            byte[] b_bi = {13};
            int bilen = cBackImageBytes.length;
            byte[] b_lenbi = ByteUtil.shortToByte((short) bilen);
            System.arraycopy(b_bi, 0, data, offset, 1);
            offset += 1;
            System.arraycopy(b_lenbi, 0, data, offset, 2);
            offset += 2;
            System.arraycopy(cBackImageBytes, 0, data, offset, bilen);
            offset += bilen;
        }
        if (location != null && !"".equals(location)) {
            Log.i("hollis", "notice_send_req seq=14");
            byte[] b_locat = {14};
            int blocat_len = location.getBytes().length;
            byte[] b_locat_len = ByteUtil.shortToByte((short) blocat_len);
            System.arraycopy(b_locat, 0, data, offset, 1);
            offset += 1;
            System.arraycopy(b_locat_len, 0, data, offset, 2);
            offset += 2;
            System.arraycopy(location.getBytes(), 0, data, offset, blocat_len);
            offset += blocat_len;
        }
        if (time != 0) {
            Log.i("hollis", "notice_send_req seq=16");
            byte[] b_time = {16};
            byte[] bblen17 = ByteUtil.shortToByte((short) 8);
            System.arraycopy(b_time, 0, data, offset, 1);
            offset += 1;
            System.arraycopy(bblen17, 0, data, offset, 2);
            offset += 2;
            byte[] btime = ByteUtil.longToByte(time);
            System.arraycopy(btime, 0, data, offset, btime.length);
            offset += 8;
        }
        if(panic_emergency_objectId != 0){
            Log.i("hollis", "notice_send_req seq=18");
            byte[] b_panic_objeceId = {18};
            byte[] bblen18 = ByteUtil.shortToByte((short) 4);
            System.arraycopy(b_panic_objeceId,0,data,offset,1);
            offset += 1;
            System.arraycopy(bblen18, 0, data, offset, 2);
            offset += 2;
            Log.i("brenna","notice_send before panicObjectId:"+panic_emergency_objectId);
            byte[] objectIdBytes = ByteUtil.int2byte(panic_emergency_objectId);
            Log.i("brenna","notice_send panicObjectId:"+ByteUtil.bytesToInt(objectIdBytes,0));
            System.arraycopy(objectIdBytes,0,data,offset,objectIdBytes.length);
            offset+=4;
        }
        if (cPlacemarkThumbnailBytes != null) {
            Log.i("hollis", "notice_send_req seq=19");
            byte[] b_1 = {19};
            int blocat_len = cPlacemarkThumbnailBytes.length;
            byte[] b_locat_len = ByteUtil.shortToByte((short) blocat_len);
            System.arraycopy(b_1, 0, data, offset, 1);
            offset += 1;
            System.arraycopy(b_locat_len, 0, data, offset, 2);
            offset += 2;
            System.arraycopy(cPlacemarkThumbnailBytes, 0, data, offset, blocat_len);
            offset += blocat_len;
        }
        if (cPlacemarkDetailMediaBytes != null) {
            Log.i("hollis", "notice_send_req seq=20");
            byte[] b_2 = {20};
            int blocat_len = cPlacemarkDetailMediaBytes.length;
            byte[] b_locat_len = ByteUtil.shortToByte((short) blocat_len);
            System.arraycopy(b_2, 0, data, offset, 1);
            offset += 1;
            System.arraycopy(b_locat_len, 0, data, offset, 2);
            offset += 2;
            System.arraycopy(cPlacemarkDetailMediaBytes, 0, data, offset, blocat_len);
            offset += blocat_len;
        }
        if (cPlacemarkTextInfoBytes != null) {
            Log.i("hollis", "notice_send_req seq=21");
            byte[] b_3 = {21};
            int blocat_len = cPlacemarkTextInfoBytes.length;
            byte[] b_locat_len = ByteUtil.shortToByte((short) blocat_len);
            System.arraycopy(b_3, 0, data, offset, 1);
            offset += 1;
            System.arraycopy(b_locat_len, 0, data, offset, 2);
            offset += 2;
            System.arraycopy(cPlacemarkTextInfoBytes, 0, data, offset, blocat_len);
            offset += blocat_len;
        }
        // The slot is 64 bytes and the position moves by 64, whatever the array length.
        if (sendername != null) {
            Log.i("hollis", "notice_send_req seq=21");
            byte[] b_2 = {22};
            int blocat_len = 64;
            byte[] b_locat_len = ByteUtil.shortToByte((short) blocat_len);
            System.arraycopy(b_2, 0, data, offset, 1);
            offset += 1;
            System.arraycopy(b_locat_len, 0, data, offset, 2);
            offset += 2;
            System.arraycopy(sendername, 0, data, offset, sendername.length);
            offset += 64;
        }
        if (cSendid != null) {
            Log.i("hollis", "notice_send_req seq=21");
            byte[] b_2 = {23};
            int blocat_len = 4;
            byte[] b_locat_len = ByteUtil.shortToByte((short) blocat_len);
            System.arraycopy(b_2, 0, data, offset, 1);
            offset += 1;
            System.arraycopy(b_locat_len, 0, data, offset, 2);
            offset += 2;
            System.arraycopy(cSendid, 0, data, offset, 4);
            offset += 4;
        }
        // Tag 24 is a 64-byte slot: shorter text is zero padded and longer text is cut at 64
        // bytes.
        if (thisMessageFlagOnServer != null && !thisMessageFlagOnServer.equals("")) {
            byte[] b_result = {24};
            byte[] blen = ByteUtil.shortToByte((short) 64);
            byte[] result = new byte[64];
            if (thisMessageFlagOnServer.getBytes().length <= 64) {
                System.arraycopy(thisMessageFlagOnServer.getBytes(), 0, result, 0, thisMessageFlagOnServer.getBytes().length);
            } else {
                System.arraycopy(thisMessageFlagOnServer.getBytes(), 0, result, 0, 64);
            }
            System.arraycopy(b_result, 0, data, offset, 1);
            offset += 1;
            System.arraycopy(blen, 0, data, offset, 2);
            offset += 2;
            System.arraycopy(result, 0, data, offset, 64);
            offset += 64;
        }
        if (type == 20) {
            if (cAudio != null) {
                byte[] b_fi = {26};
                byte[] blen = ByteUtil.shortToByte((short) cAudio.length);
                System.arraycopy(b_fi, 0, data, offset, 1);
                offset += 1;
                System.arraycopy(blen, 0, data, offset, 2);
                offset += 2;
                System.arraycopy(cAudio, 0, data, offset, cAudio.length);
                offset += cAudio.length;
            }

            if (cGisPlacemarkExtraBytes != null) {
                byte[] b_4 = {27};
                int blocat_len = cGisPlacemarkExtraBytes.length;
                byte[] b_locat_len = ByteUtil.shortToByte((short) blocat_len);
                System.arraycopy(b_4, 0, data, offset, 1);
                offset += 1;
                System.arraycopy(b_locat_len, 0, data, offset, 2);
                offset += 2;
                System.arraycopy(cGisPlacemarkExtraBytes, 0, data, offset, blocat_len);
                offset += blocat_len;
            }
        }
        // The save flag is the last entry written.
        if(type == 20 || type == 19){
            byte[] b_4 = {30};
            int blocat_len = 1;
            byte[] b_locat_len = ByteUtil.shortToByte((short)blocat_len);
            byte[] b_flag = {cSaveTextMessageFlag};
            System.arraycopy(b_4,0,data,offset,1);
            offset+=1;
            System.arraycopy(b_locat_len,0,data,offset,2);
            offset+=2;
            System.arraycopy(b_flag,0,data,offset,1);
        }

        MyLog.write("SendNotice","sendId="+ByteUtil.bytesToInt(cSendid,0)+"messageContent="+message+"messageType="+type);
        Log.i("brenna","notice_send_req_1 data.length="+data.length);
        // A result of 0 or below is replaced by the next failure number from
        // notice_send_failed_seq, so callers get a positive value.
        int result = JniConfig.jniUtil.proxy_Request_send((short) 3015, (short) data.length, data);
        Log.i("brenna","notice_send_req_2");
        if (result <= 0) {
            notice_send_failed_seq++;
            result = notice_send_failed_seq;
        }
        return result;
    }

	/**
	 * Second notice send layout, also request 3015. Tags: 1 sid, 2 mt, 3 mc, 4 st, 5 at, 6 st1, 7
	 * p, 8 d (2 bytes), 9 ids from r, 0x0A p1, 0x0B p2, 0x0C ad, 0x0D ae, 0x0E loc, 0x10 objectId,
	 * 0x12 panicObjectId, 0x13 to 0x15 data1 to data3, 0x16 senderName (64), 0x17 sendId (4), 0x18
	 * sub (64), then remark. Optional entries appear only when non-null, non-empty or non-zero.
	 */
	public static int NOTICE_SEND_REQ(long sid, byte mt, String mc, String st,
			byte at, byte st1, byte p, short d, List<UserEntity> r, int p1, int p2,
			byte[] ad, byte[] ae,String loc, long objectId ,int panicObjectId, byte[] data1, byte[] data2, byte[] data3, byte[] senderName, byte[] sendId
			,String sub,byte[] extraA, byte[] extraB, String remark) {
		// any non-zero sender type is sent as 1
		if(st1 != 0){
			st1 = (byte) 1;
		}
        
        byte[] m_o_r = null;
        
        // field count, sender id and message type
        int m_o_rc = 2;
        int msg_length = 17;
        
        // Each optional entry adds one to m_o_rc and its tag byte, 2 length bytes and value to
        // msg_length. The write pass below must add exactly the same entries for the buffer size
        // and count to match.
        if(mc != null && !"".equals(mc)){
	        m_o_rc++;
	        m_o_r = mc.getBytes();
	        msg_length += (1 + 2 + m_o_r.length);
        }
        
        byte[] st_m_o_r = null;
        
        if(st != null && !"".equals(st)){
	        m_o_rc++;
	        st_m_o_r = st.getBytes();
	        msg_length += (1 + 2 + st_m_o_r.length);
        }
        if(at != 0){
	        m_o_rc++;
	        msg_length += (1 + 2 + 1);
        }
        
        // sender type
        msg_length += (1 + 2 + 1);
        m_o_rc++;
        
        // priority
        msg_length += (1 + 2 + 1);
        m_o_rc++;
        
        // delivery
        msg_length += (1 + 2 + 2);
        m_o_rc++;
        
        // gid_o_r and gid_o_r1 only supply the 4-byte length used in sizing. The values written
        // are g_id1 under tag 0x0A and g_id under tag 0x0B.
        byte[] gid_o_r = new byte[4];
        byte[] g_id = ByteUtil.int2byte(p2);
        
        if(r != null && r.size() != 0){
	        m_o_rc++;
	        msg_length += (1 + 2 + r.size() * 8);
        }
	    	        
        if(p1 != 0){
	        m_o_rc++;
	        msg_length += (1 + 2 + gid_o_r.length);
        }
        
        byte[] gid_o_r1 = new byte[4];
        byte[] g_id1 = ByteUtil.int2byte(p1);
        
        
        if(p2 != 0){
	        m_o_rc++;
	        msg_length += (1 + 2 + gid_o_r1.length);	        
        }
        
        if(loc != null && !"".equals(loc)){
	        m_o_rc++;
	        msg_length += (1 + 2 + loc.getBytes().length);
        }
        
        if(ad != null && ad.length > 0){
	        m_o_rc++;
	        msg_length += (1 + 2 + ad.length);
        }
        
        if(senderName != null) {
	        m_o_rc++;
	        msg_length += (1 + 2 + 64);
        }
        
        if(sendId != null) {
	        m_o_rc++;
	        msg_length += (1 + 2 + 4);
        }
        
        
        // objectId is sent as 8 bytes under tag 0x10.
        byte[] oid_o_r = null ;  
        if(objectId != 0){
	        m_o_rc++;
	        oid_o_r = ByteUtil.longToByte(objectId);	        
	        msg_length += (1 + 2 + oid_o_r.length);
        }
                
        byte[] poid_o_r = null;
        if(panicObjectId != 0){
	        m_o_rc++;
	        poid_o_r = ByteUtil.int2byte(panicObjectId);
	        msg_length += (1 + 2 + 4);
        }
        
        byte[] data1_r = null;
        if(data1 != null) {
        	m_o_rc++;
        	data1_r = data1;
        	msg_length += (1 + 2 + data1_r.length);
        }
        
        byte[] data2_r = null;
        if(data2 != null) {
        	m_o_rc++;
        	data2_r = data2;
        	msg_length += (1 + 2 + data2_r.length);
        }    
        byte[] data3_r = null;
        if(data3 != null) {
        	m_o_rc++;
        	data3_r = data3;
        	msg_length += (1 + 2 + data3_r.length);
        }  
        
        if(ae != null && ae.length > 0){
        	m_o_rc++;
        	msg_length += (1 + 2 + ae.length);
        }
        
        // sub field, padded to 64 bytes
        if(sub != null && !sub.equals("")){
        	// sub always takes a 64-byte slot.
        	m_o_rc++;
        	msg_length += (1 + 2 + 64);
        }

        // two extend fields, only for message type 0x14
        byte[] extraA_r = null;
        byte[] extraB_r = null;
        // The entries under tags 0x1A and 0x1B exist only when mt is 0x14.
        if(mt == 0x14) {
            if (extraA != null) {
                m_o_rc++;
                extraA_r = extraA;
                msg_length += (1 + 2 + extraA_r.length);
            }
            if (extraB != null) {
                m_o_rc++;
                extraB_r = extraB;
                msg_length += (1 + 2 + extraB_r.length);
            }
        }

		// remark is counted for every mt. On writing, it goes under tag 0x39 when at is 0x13 and
		// under 0x38 otherwise.
		byte[] remarkBuf = null;
		if(remark != null && !remark.equals("")){
        	m_o_rc++;
        	remarkBuf = remark.getBytes();
        	msg_length += (1 + 2 + remarkBuf.length);
        }

        // The buffer is allocated once at the counted size.
        byte[] msg_byte = new byte[msg_length];
        
        int Msg_Buf_Length = 0;
        // Write pass: Msg_Buf_Length advances by exactly what each entry added to msg_length.
        System.arraycopy(ByteUtil.shortToByte((short)m_o_rc), 0, msg_byte, Msg_Buf_Length, 2);
        Msg_Buf_Length += 2;
        byte[] tt = new byte[1];
        byte[] ff = new byte[2];
        
        short short_length = (short)8;
        
        tt[0] = 0x01;
        ff = ByteUtil.shortToByte(short_length);
        
        Log.i("jdoe", "notice_send_req seq=1");
        //sender id
        System.arraycopy(tt, 0, msg_byte, Msg_Buf_Length, 1);
        Msg_Buf_Length += 1;
        System.arraycopy(ff, 0, msg_byte, Msg_Buf_Length, 2);
        Msg_Buf_Length += 2;
        
        byte[] temp = ByteUtil.longToByte(sid);
        // The sender id is written as the 8-byte form of sid.
        System.arraycopy(temp, 0, msg_byte, Msg_Buf_Length, short_length);
        Msg_Buf_Length += short_length;
        
        // message type
        tt[0] = 0x02;
        ff = ByteUtil.shortToByte((short)1);
        
        Log.i("jdoe", "notice_send_req seq=2 ");
        
        System.arraycopy(tt, 0, msg_byte, Msg_Buf_Length, 1);
        Msg_Buf_Length += 1;
        System.arraycopy(ff, 0, msg_byte, Msg_Buf_Length, 2);
        Msg_Buf_Length += 2;
        
        temp = new byte[1];
        temp[0] = mt;
        System.arraycopy(temp, 0, msg_byte, Msg_Buf_Length, 1);
        Msg_Buf_Length += 1;
        
        // message content
        if(mc != null && !"".equals(mc)){
	        Log.i("jdoe", "notice_send_req seq=3");
	        tt = new byte[1];
	        short length = (short)m_o_r.length;
	        
	        tt[0] = 0x03;
	        ff = ByteUtil.shortToByte(length);
	        
	        System.arraycopy(tt, 0, msg_byte, Msg_Buf_Length, 1);
	        Msg_Buf_Length += 1;
	        System.arraycopy(ff, 0, msg_byte, Msg_Buf_Length, 2);
	        Msg_Buf_Length += 2;
	        
	        System.arraycopy(m_o_r, 0, msg_byte, Msg_Buf_Length, length);
	        Msg_Buf_Length += length;
        }
        
        // sub title
        if(st != null && !"".equals(st)){	        
	        Log.i("jdoe", "notice_send_req seq=4");
	        tt = new byte[1];
	        short length = (short)st_m_o_r.length;
	        
	        tt[0] = 0x04;
	        ff = ByteUtil.shortToByte(length);
      
	        System.arraycopy(tt, 0, msg_byte, Msg_Buf_Length, 1);
	        Msg_Buf_Length += 1;
	        System.arraycopy(ff, 0, msg_byte, Msg_Buf_Length, 2);
	        Msg_Buf_Length += 2;
	      
	        System.arraycopy(st_m_o_r, 0, msg_byte, Msg_Buf_Length, length);
	        Msg_Buf_Length += length;
        }
        
        // attachment type
        if(at != 0){
	        Log.i("jdoe", "notice_send_req seq=5");
	        tt = new byte[1];
	        ff = new byte[2];
	        short length = (short)1;
	        
	        tt[0] = 0x05;
	        ff = ByteUtil.shortToByte(length);
	      
	        System.arraycopy(tt, 0, msg_byte, Msg_Buf_Length, 1);
	        Msg_Buf_Length += 1;
	        System.arraycopy(ff, 0, msg_byte, Msg_Buf_Length, 2);
	        Msg_Buf_Length += 2;
	        
	        temp = new byte[1];
	        temp[0] = at;
	        System.arraycopy(temp, 0, msg_byte, Msg_Buf_Length, 1);
	        Msg_Buf_Length += 1;
        }
        
        // sender type
	    Log.i("jdoe", "notice_send_req seq=6senderType=" + st1);
	    tt = new byte[1];
	    ff = new byte[2];
	    short length = (short)1;
	    
	    tt[0] = 0x06;
	    ff = ByteUtil.shortToByte(length);
	    
	    System.arraycopy(tt, 0, msg_byte, Msg_Buf_Length, 1);
	    Msg_Buf_Length += 1;
	    System.arraycopy(ff, 0, msg_byte, Msg_Buf_Length, 2);
	    Msg_Buf_Length += 2;
	    
	    temp = new byte[1];
	    temp[0] = st1;
	    System.arraycopy(temp, 0, msg_byte, Msg_Buf_Length, 1);
	    Msg_Buf_Length += 1;
        
        // priority
        Log.i("jdoe", "notice_send_req seq=7");
        tt = new byte[1];
        ff = new byte[2];
        length = (short)1;
        
        tt[0] = 0x07;
        ff = ByteUtil.shortToByte(length);
      
        System.arraycopy(tt, 0, msg_byte, Msg_Buf_Length, 1);
        Msg_Buf_Length += 1;
        System.arraycopy(ff, 0, msg_byte, Msg_Buf_Length, 2);
        Msg_Buf_Length += 2;
        
        temp = new byte[1];
        temp[0] = p;
        System.arraycopy(temp, 0, msg_byte, Msg_Buf_Length, 1);
        Msg_Buf_Length += 1;
        
        // delivery
        Log.i("jdoe", "notice_send_req seq=8");
        tt = new byte[1];
        ff = new byte[2];
        length = (short)2;
        
        tt[0] = 0x08;
        ff = ByteUtil.shortToByte(length);
      
        System.arraycopy(tt, 0, msg_byte, Msg_Buf_Length, 1);
        Msg_Buf_Length += 1;
        System.arraycopy(ff, 0, msg_byte, Msg_Buf_Length, 2);
        Msg_Buf_Length += 2;
        
        temp = new byte[2];
        temp = ByteUtil.shortToByte(d);
        System.arraycopy(temp, 0, msg_byte, Msg_Buf_Length, 2);
        Msg_Buf_Length += 2;
        
        // receiver ids
        if(r != null && r.size() != 0){
	        // Receiver ids are first packed into rBuf, then copied in one block.
	        int mlength = 0;        
	        Log.i("jdoe", "notice_send_req seq=9");
	        tt = new byte[1];
	        ff = new byte[2];
	        byte[] rBuf = null;
	        mlength = r.size() * 8;
	        length = (short)mlength;
	        rBuf = new byte[mlength];
	        
	        tt[0] = 0x09;
	        ff = ByteUtil.shortToByte(length);
	        
	        System.arraycopy(tt, 0, msg_byte, Msg_Buf_Length, 1);
	        Msg_Buf_Length += 1;
	        System.arraycopy(ff, 0, msg_byte, Msg_Buf_Length, 2);
	        Msg_Buf_Length += 2;
	        
	        int off = 0;
	        for (UserEntity e : r) {
	        	byte[] rr = new byte[8];
	        	rr = ByteUtil.longToByte(e.getUserId());
	        	System.arraycopy(rr, 0, rBuf, off, 8);
	 	        off += 8;
		    }
	        System.arraycopy(rBuf, 0, msg_byte, Msg_Buf_Length, mlength);
	        Msg_Buf_Length += mlength;
        }
        
        // group id1
        if(p1 != 0){
	        Log.i("jdoe", "notice_send_req seq=10");
	        
	        tt = new byte[1];
	        ff = new byte[2];
	        length = 4;
	        
	        tt[0] = 0x0A;
	        ff = ByteUtil.shortToByte(length);
	        
	        System.arraycopy(tt, 0, msg_byte, Msg_Buf_Length, 1);
	        Msg_Buf_Length += 1;
	        System.arraycopy(ff, 0, msg_byte, Msg_Buf_Length, 2);
	        Msg_Buf_Length += 2;
	        
	        // p1's bytes go under tag 0x0A.
	        System.arraycopy(g_id1, 0, msg_byte, Msg_Buf_Length, 4);
	        Msg_Buf_Length += 4;
        }
        
        // group id2
        if(p2 != 0){
	        Log.i("jdoe", "notice_send_req seq=11");
	        
	        tt = new byte[1];
	        ff = new byte[2];
	        length = 4;
	        
	        tt[0] = 0x0B;
	        ff = ByteUtil.shortToByte(length);
	        
	        System.arraycopy(tt, 0, msg_byte, Msg_Buf_Length, 1);
	        Msg_Buf_Length += 1;
	        System.arraycopy(ff, 0, msg_byte, Msg_Buf_Length, 2);
	        Msg_Buf_Length += 2;
	        
	        System.arraycopy(g_id, 0, msg_byte, Msg_Buf_Length, 4);
	        Msg_Buf_Length += 4;
        }
        
        // attach data
        if(ad != null && ad.length > 0){
	        Log.i("jdoe", "notice_send_req seq=12");
	        
	        tt = new byte[1];
	        ff = new byte[2];
	        length = (short) ad.length;
	        
	        tt[0] = 0x0C;
	        ff = ByteUtil.shortToByte(length);
	        
	        System.arraycopy(tt, 0, msg_byte, Msg_Buf_Length, 1);
	        Msg_Buf_Length += 1;
	        System.arraycopy(ff, 0, msg_byte, Msg_Buf_Length, 2);
	        Msg_Buf_Length += 2;
	        
	        System.arraycopy(ad, 0, msg_byte, Msg_Buf_Length, ad.length);
	        Msg_Buf_Length += ad.length;
        }
        
        if(ae != null && ae.length > 0){
	        Log.i("jdoe", "notice_send_req seq=13");
	        
	        tt = new byte[1];
	        ff = new byte[2];
	        length = (short) ae.length;
	        
	        tt[0] = 0x0D;
	        ff = ByteUtil.shortToByte(length);
	        
	        System.arraycopy(tt, 0, msg_byte, Msg_Buf_Length, 1);
	        Msg_Buf_Length += 1;
	        System.arraycopy(ff, 0, msg_byte, Msg_Buf_Length, 2);
	        Msg_Buf_Length += 2;
	        
	        System.arraycopy(ae, 0, msg_byte, Msg_Buf_Length, ae.length);
	        Msg_Buf_Length += ae.length;
        }
        
        // location data
        if(loc != null && !"".equals(loc)){
	        Log.i("jdoe", "notice_send_req seq=14");
	        
	        tt = new byte[1];
	        ff = new byte[2];
	        
	        length = (short) loc.getBytes().length;
	        
	        tt[0] = 0x0E;
	        ff = ByteUtil.shortToByte(length);
	        
	        System.arraycopy(tt, 0, msg_byte, Msg_Buf_Length, 1);
	        Msg_Buf_Length += 1;
	        System.arraycopy(ff, 0, msg_byte, Msg_Buf_Length, 2);
	        Msg_Buf_Length += 2;
	        
	        System.arraycopy(loc.getBytes(), 0, msg_byte, Msg_Buf_Length, loc.getBytes().length);
	        Msg_Buf_Length += loc.getBytes().length;
        }
        
        //msg id
        if(objectId != 0){
	        Log.i("jdoe", "notice_send_req seq=16");
        
	        tt = new byte[1];
	        ff = new byte[2];
	        length = (short) oid_o_r.length;
	        
	        tt[0] = 0x10;
	        ff = ByteUtil.shortToByte(length);
	        
	        System.arraycopy(tt, 0, msg_byte, Msg_Buf_Length, 1);
	        Msg_Buf_Length += 1;
	        System.arraycopy(ff, 0, msg_byte, Msg_Buf_Length, 2);
	        Msg_Buf_Length += 2;
	        
	        System.arraycopy(oid_o_r, 0, msg_byte, Msg_Buf_Length, oid_o_r.length);
	        Msg_Buf_Length += oid_o_r.length;
        }
        
        //panic msg id
        if(panicObjectId != 0){
	        Log.i("jdoe", "notice_send_req seq=18");
	        
	        tt = new byte[1];
	        ff = new byte[2];
	        length = (short) 4;
	        
	        tt[0] = 0x12;
	        ff = ByteUtil.shortToByte(length);
	        
	        System.arraycopy(tt, 0, msg_byte, Msg_Buf_Length, 1);
	        Msg_Buf_Length += 1;
	        System.arraycopy(ff, 0, msg_byte, Msg_Buf_Length, 2);
	        Msg_Buf_Length += 2;
	        
	        Log.i("rroe", "notice_send before panicObjectId:"+panicObjectId);
	        Log.i("rroe", "notice_send panicObjectId:"+ByteUtil.bytesToInt(poid_o_r, 0));
	        
	        System.arraycopy(poid_o_r, 0, msg_byte, Msg_Buf_Length, poid_o_r.length);
	        Msg_Buf_Length += 4;
        }
        
        if(data1 != null) {
        	Log.i("jdoe", "notice_send_req seq=19");
	        
	        tt = new byte[1];
	        ff = new byte[2];
	        
	        short m_len = (short)data1_r.length;
	        
	        tt[0] = 0x13;
	        ff = ByteUtil.shortToByte(m_len);
	        
	        System.arraycopy(tt, 0, msg_byte, Msg_Buf_Length, 1);
	        Msg_Buf_Length += 1;
	        System.arraycopy(ff, 0, msg_byte, Msg_Buf_Length, 2);
	        Msg_Buf_Length += 2;
	        
	        System.arraycopy(data1_r, 0, msg_byte, Msg_Buf_Length, m_len);
	        Msg_Buf_Length += m_len;
        }
        
        if(data2 != null) {
        	Log.i("jdoe", "notice_send_req seq=20");
	        
	        tt = new byte[1];
	        ff = new byte[2];
	        
	        short m_len = (short)data2_r.length;
	        
	        tt[0] = 0x14;
	        ff = ByteUtil.shortToByte(m_len);
	        
	        System.arraycopy(tt, 0, msg_byte, Msg_Buf_Length, 1);
	        Msg_Buf_Length += 1;
	        System.arraycopy(ff, 0, msg_byte, Msg_Buf_Length, 2);
	        Msg_Buf_Length += 2;
	        
	        System.arraycopy(data2_r, 0, msg_byte, Msg_Buf_Length, m_len);
	        Msg_Buf_Length += m_len;
        }
        
        if(data3 != null) {
        	Log.i("jdoe", "notice_send_req seq=21");
	        
	        tt = new byte[1];
	        ff = new byte[2];
	        
	        short m_len = (short)data3_r.length;
	        
	        tt[0] = 0x15;
	        ff = ByteUtil.shortToByte(m_len);
	        
	        System.arraycopy(tt, 0, msg_byte, Msg_Buf_Length, 1);
	        Msg_Buf_Length += 1;
	        System.arraycopy(ff, 0, msg_byte, Msg_Buf_Length, 2);
	        Msg_Buf_Length += 2;
	        
	        System.arraycopy(data3_r, 0, msg_byte, Msg_Buf_Length, m_len);
	        Msg_Buf_Length += m_len;
        }
        
      //senderNames
        if(senderName != null) {
        	Log.i("jdoe", "notice_send_req seq=21");
	        
        	tt = new byte[1];
	        ff = new byte[2];
	        short length1 = (short)64;
        	
	        tt[0] = 0x16;
	        ff = ByteUtil.shortToByte(length1);
	        
	        System.arraycopy(tt, 0, msg_byte, Msg_Buf_Length, 1);
	        Msg_Buf_Length += 1;
	        System.arraycopy(ff, 0, msg_byte, Msg_Buf_Length, 2);
	        Msg_Buf_Length += 2;
	        
	        // a blank sender name is filled with the login user's name
	        try{
	        	// A blank senderName array is overwritten in place with the login user's name, cut
	        	// to 64 bytes, so the caller's array is modified. When the name is shorter than
	        	// the array, the remaining bytes stay as they were.
	        	String name = new String(senderName);
	        	if(name.trim().equals("")) {
	        		name = Constants.loginUser.getName().trim();
	        		if(name != null && !name.equals("")) {
	        			if(name.getBytes().length <= 64) {
	        				
	        				System.arraycopy(name.getBytes(), 0, senderName, 0, name.getBytes().length);
	        			} else {
	        				System.arraycopy(name.getBytes(), 0, senderName, 0, 64);
	        			}
	        		}
	        	}
	        }catch (Exception e) {
			}
	        
	        // The whole caller array is copied while the position moves by 64, so the array is
	        // expected to be 64 bytes.
	        System.arraycopy(senderName, 0, msg_byte, Msg_Buf_Length, senderName.length);
	        Msg_Buf_Length += 64;
        }
        
      //senderIds
        if(sendId != null) {
        	Log.i("jdoe", "notice_send_req seq=21");
	        
        	tt = new byte[1];
	        ff = new byte[2];
	        short length1 = (short)4;
        	
	        tt[0] = 0x17;
	        ff = ByteUtil.shortToByte(length1);
	        
	        System.arraycopy(tt, 0, msg_byte, Msg_Buf_Length, 1);
	        Msg_Buf_Length += 1;
	        System.arraycopy(ff, 0, msg_byte, Msg_Buf_Length, 2);
	        Msg_Buf_Length += 2;
	        
	        System.arraycopy(sendId, 0, msg_byte, Msg_Buf_Length, 4);
	        Msg_Buf_Length += 4;
        }
        
        // sub field, truncated or zero padded to 64 bytes
        if(sub != null && !sub.equals("")){
        	 tt = new byte[1];
	         ff = new byte[2];
	         short length1 = (short)64;
	         
	         tt[0] = 0x18;
	         ff = ByteUtil.shortToByte(length1);
            
            // sub is cut or zero padded to exactly 64 bytes.
            byte[] sb = new byte[64];
            if(sub.getBytes().length <= 64) {
                System.arraycopy(sub.getBytes(), 0, sb, 0, sub.getBytes().length);
            } else {
                System.arraycopy(sub.getBytes(), 0, sb, 0, 64);
            }
            
            System.arraycopy(tt, 0, msg_byte, Msg_Buf_Length, 1);
            Msg_Buf_Length += 1;
            System.arraycopy(ff, 0, msg_byte, Msg_Buf_Length, 2);
            Msg_Buf_Length += 2;
            System.arraycopy(sb, 0, msg_byte, Msg_Buf_Length, 64);
            Msg_Buf_Length += 64;
        }
        
        if(mt == (byte)0x14) {
            if(extraA_r != null) {
                tt = new byte[1];
                ff = new byte[2];
                
                short length1 = (short)extraA_r.length;
                tt[0] = 0x1A;
                ff = ByteUtil.shortToByte(length1);
                
                System.arraycopy(tt, 0, msg_byte, Msg_Buf_Length, 1);
                Msg_Buf_Length += 1;
                System.arraycopy(ff, 0, msg_byte, Msg_Buf_Length, 2);
                Msg_Buf_Length += 2;
                
                System.arraycopy(extraA_r, 0, msg_byte, Msg_Buf_Length, length1);
                Msg_Buf_Length += length1;
            }
            
            if(extraB_r != null) {
                tt = new byte[1];
                ff = new byte[2];
                
                short length1 = (short)extraB_r.length;
                tt[0] = 0x1B;
                ff = ByteUtil.shortToByte(length1);
                
                System.arraycopy(tt, 0, msg_byte, Msg_Buf_Length, 1);
                Msg_Buf_Length += 1;
                System.arraycopy(ff, 0, msg_byte, Msg_Buf_Length, 2);
                Msg_Buf_Length += 2;
                
                System.arraycopy(extraB_r, 0, msg_byte, Msg_Buf_Length, length1);
                Msg_Buf_Length += length1;
            }
        }
        // remark goes under tag 0x39 for attachment type 0x13, otherwise under 0x38
        if(at == 0x13){
        	// The remark carries its own byte length, with no padding.
        	if(remark != null && !remark.equals("")){
	       		byte[] data = remark.getBytes();
		        int mLen = data.length;
				tt = new byte[1];
				tt[0] = 0x39;
				ff = new byte[2];
				ff = ByteUtil.shortToByte((short)mLen);
				System.arraycopy(tt, 0, msg_byte, Msg_Buf_Length, 1);
				Msg_Buf_Length++;
				System.arraycopy(ff, 0, msg_byte, Msg_Buf_Length, 2);
				Msg_Buf_Length += 2;
				System.arraycopy(data, 0, msg_byte, Msg_Buf_Length, mLen);
				Msg_Buf_Length += mLen;
	       	}
        }else{
        	if(remark != null && !remark.equals("")){
	       		byte[] data = remark.getBytes();
		        int mLen = data.length;
				tt = new byte[1];
				tt[0] = 0x38;
				ff = new byte[2];
				ff = ByteUtil.shortToByte((short)mLen);
				System.arraycopy(tt, 0, msg_byte, Msg_Buf_Length, 1);
				Msg_Buf_Length++;
				System.arraycopy(ff, 0, msg_byte, Msg_Buf_Length, 2);
				Msg_Buf_Length += 2;
				System.arraycopy(data, 0, msg_byte, Msg_Buf_Length, mLen);
				Msg_Buf_Length += mLen;
	       	}
        }
        MyLog.write("SendNotice", "sendId=" + ByteUtil.bytesToInt(sendId, 0) + "messageContent=" + mc + "messageType=" + mt);
        Log.i("rroe", "notice_send_req_1 data.length="+msg_byte.length);
        // As with the first overload, a non-positive result becomes the next failure number.
        int seq = JniConfig.jniUtil.proxy_Request_send((short)3015, (short)msg_byte.length, msg_byte);
    	Log.i("rroe", "notice_send_req_2 seq="+seq);
        if(seq <= 0){
        	notice_send_failed_seq++;
        	seq = notice_send_failed_seq;
        }
        
        return seq;
    }

    /**
     * 发送短信请求
     * @param sendUserId 1.发送者id：8字节
     * @param msgKind 2.通知类型：1字节
     * @param msgBody 3.内容：变字节
     * @param title 4.标题：变字节
     * @param msgSubKind 5.发送类型：1字节
     * @param usertype 6.用户类型：1字节（非 0 时发送 1）
     * @param emergencyLevel 7.紧急程度：1字节
     * @param timeout 8.超期时间：2字节
     * @param toReceivers 9.”接收者“信息：变字节
     *     用户id：8字节
     *     用户id：8字节
     *     ...
     * @param groupId 10.组 id：4字节
     * @param position 11.存取位置：4字节
     * @param attachments 12.附件内容：变字节
     * @param enrillmentKey 13.变字节
     * @param updateWallpaperMD5 14.最新壁纸 MD5：变字节
     * @param startTime 16.8字节
     * @param panicObjectId 18.4 字节
     * @param img 19.图片：变字节
     * @param audio 20.音频：变字节
     * @param video 21.视频：变字节
     * @param senderName 22.短信的发送者 name：64 字节（为空时使用登录用户名）
     * @param extId 23.短信的 ext_id：4 字节
     * @param noticeRemark 24.备注：64 字节
     * @param updateWallpaperUrl 26.（msgKind==20 时）最新壁纸网络地址：变字节
     * @param updateWarningTone 27.（msgKind==20 时）最新紧急报警提示音：变字节
     * @return 请求序号，发送失败时返回递增的失败序号
     */
    public static int NOTICE_SEND_REQ(long sendUserId,byte msgKind,String msgBody,
                                      String title,byte msgSubKind,byte usertype,
                                      byte emergencyLevel,short timeout,
                                      List<UserEntity> toReceivers,int groupId,int position,byte[] attachments,byte[] enrillmentKey,
                                      String updateWallpaperMD5, long startTime, int panicObjectId, byte[] img, byte[] audio,byte[] video,
                                      byte[] senderName, byte[] extId, String noticeRemark,
                                      byte[] updateWallpaperUrl,byte[] updateWarningTone){
        // Third notice send layout. Tags follow the javadoc above, written in the order 1 to 14,
        // 16, 18 to 24 and, for msgKind 20 only, 26 and 27. value counts entries, size counts
        // bytes, and k tracks the write position. Any non-zero usertype is sent as 1.
        byte value_8 = usertype;
        if (usertype!=0){
            value_8 = 0x01;
        }
        // Start: the 2-byte count plus tag 1 (11 bytes) and tag 2 (4 bytes) make 17.
        int value = 2;
        int size = 17;
        if (msgBody!=null && !"".equals(msgBody)){
            value += 1;//项数
            size += 1;//唯一标识
            size += 2;//长度
            size += msgBody.getBytes().length;//值

        }
        if (title!=null && !"".equals(title)){
            value += 1;//项数
            size += 1;//唯一标识
            size += 2;//长度
            size += title.getBytes().length;//值

        }
        if (msgSubKind!=0){
            value += 1;//项数
            size += 1;//唯一标识
            size += 2;//长度
            size += 1;//值

        }
        // Tags 6, 7 and 8 are always present, taking 4, 4 and 5 bytes.
        value += 1;//项数
        value += 1;//项数
        value += 1;//项数
        size += 1;//唯一标识
        size += 2;//长度
        size += 1;//值

        size += 1;//唯一标识
        size += 2;//长度
        size += 1;//值

        size += 1;//唯一标识
        size += 2;//长度
        size += 2;//值
        // Receivers add 8 bytes per user id.
        if (toReceivers!=null && toReceivers.size()!=0){
            value += 1;//项数
            size += 1;//唯一标识
            size += 2;//长度
            size += (toReceivers.size()*8);//值

        }

        if (groupId!=0){
            value += 1;//项数
            size += 1;//唯一标识
            size += 2;//长度
            size += 4;//值

        }
        if (position!=0){
            value += 1;//项数
            size += 1;//唯一标识
            size += 2;//长度
            size += 4;//值
        }
        if (updateWallpaperMD5!=null && !"".equals(updateWallpaperMD5)){
            value += 1;//项数
            size += 1;//唯一标识
            size += 2;//长度
            size += updateWallpaperMD5.getBytes().length;//值
        }
        if (attachments!=null && attachments.length >0){
            value += 1;//项数
            size += 1;//唯一标识
            size += 2;//长度
            size += attachments.length;//值

        }

        if (startTime!=0){
            value += 1;//项数
            size += 1;//唯一标识
            size += 2;//长度
            size += 8;//值
        }

        if (panicObjectId!=0){
            value +=1;//项数
            size += 1;//唯一标识
            size += 2;//长度
            size += 4;//值
        }

        // A blank sender name is replaced in place by the login user's name while sizing, so the
        // caller's array changes.
        if (senderName!=null){
            value +=1;//项数
            size += 1;//唯一标识
            size += 2;//长度
            size += 64;//值

            // 发送者名为空时，用登录用户名填充
            try {
                String name = new String(senderName);
                if (name.trim().equals("")){
                    name = (Constants.loginUser.getName().trim());
                    if (name!=null && !name.equals("")){
                        if (name.getBytes().length<=64){
                            System.arraycopy(name.getBytes(), 0, senderName, 0, name.getBytes().length);

                        }else{
                            System.arraycopy(name.getBytes(), 0, senderName, 0, 64);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if (extId!=null){
            value +=1;//项数
            size += 1;//唯一标识
            size += 2;//长度
            size += 4;//值
        }

        if (img!=null){
            value +=1;//项数
            size += 1;//唯一标识
            size += 2;//长度
            size += img.length;//值
        }
        if (audio!=null) {
            value += 1;//项数
            size += 1;//唯一标识
            size += 2;//长度
            size += audio.length;//值
        }
        if (video!=null) {
            value += 1;//项数
            size += 1;//唯一标识
            size += 2;//长度
            size += video.length;//值
        }

        if (enrillmentKey!=null && enrillmentKey.length>0){
            value += 1;//项数
            size += 1;//唯一标识
            size += 2;//长度
            size += enrillmentKey.length;//值

        }

        if (noticeRemark != null && !noticeRemark.equals("")) {
            value += 1;//项数
            size += 1;//唯一标识
            size += 2;//长度
            size += 64;//值

        }
        // Tags 26 and 27 are counted only for msgKind 20, matching the write pass.
        if (msgKind == 20){
            if (updateWallpaperUrl !=null) {
                value += 1;//项数
                size += 1;//唯一标识
                size += 2;//长度
                size += updateWallpaperUrl.length;//值

            }

            if (updateWarningTone !=null) {
                value += 1;//项数
                size += 1;//唯一标识
                size += 2;//长度
                size += updateWarningTone.length;//值

            }
        }

        // The buffer size is final here; the write pass must fill exactly this many bytes.
        byte[] data = new byte[size];

        System.arraycopy(ByteUtil.shortToByte((short)value), 0, data, 0, 2);

        Log.i("lujinagng", "notice_send_req seq=1");
        byte[] value_1 = new byte[]{1};
        byte[] length_1 = ByteUtil.shortToByte((short)8);
        System.arraycopy(value_1, 0, data, 2, 1);
        System.arraycopy(length_1, 0, data, 3, 2);
        System.arraycopy(ByteUtil.longToByte(sendUserId), 0, data, 5, 8);

        Log.i("lujinagng", "notice_send_req seq=2 ");
        byte[] value_2 = new byte[]{2};
        byte[] length_2 = ByteUtil.shortToByte((short)1);
        System.arraycopy(value_2, 0, data, 13, 1);
        System.arraycopy(length_2, 0, data, 14, 2);
        byte[] msgk = new byte[]{msgKind};
        System.arraycopy(msgk, 0, data, 16, 1);

        // k starts at 17, just after tag 2. A message body moves it to 20 plus the body length.
        int k = 17;
        if (msgBody!=null && !"".equals(msgBody)){
            Log.i("lujinagng", "notice_send_req seq=3");
            byte[] value_3 = new byte[]{3};
            int ll_3 = msgBody.getBytes().length;
            byte[] length_3 = ByteUtil.shortToByte((short)ll_3);
            System.arraycopy(value_3, 0, data, 17, 1);
            System.arraycopy(length_3, 0, data, 18, 2);
            System.arraycopy(msgBody.getBytes(), 0, data, 20, ll_3);

            k = 20 + ll_3;
        }

        if (title!=null && !"".equals(title)){
            Log.i("lujinagng", "notice_send_req seq=4");
            byte[] value_4 = new byte[]{4};
            int ll_4 = title.getBytes().length;
            byte[] length_4 = ByteUtil.shortToByte((short)ll_4);
            System.arraycopy(value_4, 0, data, k, 1);
            k++;
            System.arraycopy(length_4, 0, data, k, 2);
            k+=2;
            System.arraycopy(title.getBytes(), 0, data, k, ll_4);

            k += ll_4;
        }

        if (msgSubKind!=0){
            Log.i("lujinagng", "notice_send_req seq=5");
            byte[] value_5 = new byte[]{5};
            byte[] length_5 = ByteUtil.shortToByte((short)1);
            System.arraycopy(value_5, 0, data, k, 1);
            k++;
            System.arraycopy(length_5, 0, data, k, 2);
            k+=2;
            byte[] msgsk = new byte[]{msgSubKind};
            System.arraycopy(msgsk, 0, data, k, 1);

            k += 1;
        }

        Log.i("lujinagng", "notice_send_req seq=6"+"senderType="+value_8);
        byte[] value_6 = new byte[]{6};
        byte[] length_6 = ByteUtil.shortToByte((short)1);
        System.arraycopy(value_6, 0, data, k, 1);
        k++;
        System.arraycopy(length_6, 0, data, k, 2);
        k+=2;
        byte[] u_t = new byte[]{value_8};
        System.arraycopy(u_t, 0, data, k, 1);

        k += 1;

        Log.i("lujinagng", "notice_send_req seq=7");
        byte[] value_7 = new byte[]{7};
        byte[] length_7 = ByteUtil.shortToByte((short)1);
        System.arraycopy(value_7, 0, data, k, 1);
        k++;
        System.arraycopy(length_7, 0, data, k, 2);
        k+=2;
        byte[] e_l = new byte[]{emergencyLevel};
        System.arraycopy(e_l, 0, data, k, 1);

        k += 1;

        Log.i("lujinagng", "notice_send_req seq=8");
        byte[] value_8_1 = new byte[]{8};
        byte[] length_8 = ByteUtil.shortToByte((short)2);
        System.arraycopy(value_8_1, 0, data, k, 1);
        k++;
        System.arraycopy(length_8, 0, data, k, 2);
        k+=2;
        byte[] timeouts = ByteUtil.shortToByte(timeout);
        System.arraycopy(timeouts, 0, data, k, 2);

        k += 2;

        if (toReceivers!=null && toReceivers.size()!=0){
            Log.i("lujinagng", "notice_send_req seq=9");
            byte[] value_9 = new byte[]{9};
            byte[] length_9 = ByteUtil.shortToByte((short)(toReceivers.size()*8));
            System.arraycopy(value_9, 0, data, k, 1);
            k++;
            System.arraycopy(length_9, 0, data, k, 2);
            k+=2;
            for (UserEntity t : toReceivers) {
                System.arraycopy(ByteUtil.longToByte(t.getUserId()), 0, data, k, 8);
                k+=8;
            }
        }

        if (groupId!=0){
            Log.i("lujinagng", "notice_send_req seq=10");
            byte[] value_10 = new byte[]{10};
            byte[] length_10 = ByteUtil.shortToByte((short)4);
            System.arraycopy(value_10, 0, data, k, 1);
            k++;
            System.arraycopy(length_10, 0, data, k, 2);
            k+=2;
            byte[] gi = ByteUtil.int2byte(groupId);
            System.arraycopy(gi, 0, data, k, 4);

            k += 4;
        }

        if (position!=0){
            Log.i("lujinagng", "notice_send_req seq=11");
            byte[] value_11 = new byte[]{11};
            byte[] length_11 = ByteUtil.shortToByte((short)4);
            System.arraycopy(value_11, 0, data, k, 1);
            k++;
            System.arraycopy(length_11, 0, data, k, 2);
            k+=2;
            byte[] p = ByteUtil.int2byte(position);
            System.arraycopy(p, 0, data, k, 4);

            k += 4;
        }

        if (attachments!=null && attachments.length >0){
            Log.i("lujinagng", "notice_send_req seq=12");
            byte[] value_12 = new byte[]{12};
            byte[] length_12 = ByteUtil.shortToByte((short)(attachments.length));
            System.arraycopy(value_12, 0, data, k, 1);
            k++;
            System.arraycopy(length_12, 0, data, k, 2);
            k+=2;
            System.arraycopy(attachments, 0, data, k, attachments.length);

            k += attachments.length;
        }

        if (enrillmentKey != null && enrillmentKey.length > 0) {
            Log.i("lujinagng", "notice_send_req seq=13");
            byte[] value_13 = new byte[]{13};
            byte[] length_13 = ByteUtil.shortToByte((short) (enrillmentKey.length));
            System.arraycopy(value_13, 0, data, k, 1);
            k++;
            System.arraycopy(length_13, 0, data, k, 2);
            k += 2;
            System.arraycopy(enrillmentKey, 0, data, k, enrillmentKey.length);

            k += enrillmentKey.length;
        }

        if (updateWallpaperMD5!=null && !"".equals(updateWallpaperMD5)){
            Log.i("lujinagng", "notice_send_req seq=14");
            byte[] value_14 = new byte[]{14};
            int ll_14 = updateWallpaperMD5.getBytes().length;
            byte[] length_14 = ByteUtil.shortToByte((short)ll_14);
            System.arraycopy(value_14, 0, data, k, 1);
            k++;
            System.arraycopy(length_14, 0, data, k, 2);
            k+=2;
            System.arraycopy(updateWallpaperMD5.getBytes(), 0, data, k, ll_14);

            k += ll_14;
        }

        if (startTime!=0){
            Log.i("lujinagng", "notice_send_req seq=16");
            byte[] value_17 = new byte[]{16};
            byte[] length_17 = ByteUtil.shortToByte((short)8);
            System.arraycopy(value_17, 0, data, k, 1);
            k++;
            System.arraycopy(length_17, 0, data, k, 2);
            k+=2;
            byte[] mm = ByteUtil.longToByte(startTime);
            System.arraycopy(mm, 0, data, k, mm.length);

            k += 8;
        }

        if (panicObjectId!=0){
            Log.i("lujinagng", "notice_send_req seq=18");
            byte[] value_18 = new byte[]{18};
            byte[] length_18 = ByteUtil.shortToByte((short)4);
            System.arraycopy(value_18, 0, data, k, 1);
            k++;
            System.arraycopy(length_18, 0, data, k, 2);
            k+=2;
            Log.i("zhujian", "notice_send before panicObjectId:"+panicObjectId);
            byte[] aa = ByteUtil.int2byte(panicObjectId);

            int bb = ByteUtil.bytesToInt(aa,0);
            Log.i("zhujian", "notice_send panicObjectId:"+bb);

            System.arraycopy(aa, 0, data, k, aa.length);

            k += 4;
        }

        if (img!=null){
            Log.i("lujinagng", "notice_send_req seq=19");
            byte[] value_19 = new byte[]{19};
            byte[] length_19 = ByteUtil.shortToByte((short) (img.length));
            System.arraycopy(value_19, 0, data, k, 1);
            k++;
            System.arraycopy(length_19, 0, data, k, 2);
            k += 2;
            System.arraycopy(img, 0, data, k, img.length);

            k += img.length;
        }

        if (audio != null) {
            Log.i("lujinagng", "notice_send_req seq=20");
            byte[] value_20 = new byte[]{20};
            byte[] length_20 = ByteUtil.shortToByte((short) audio.length);
            System.arraycopy(value_20, 0, data, k, 1);
            k++;
            System.arraycopy(length_20, 0, data, k, 2);
            k += 2;
            System.arraycopy(audio, 0, data, k, audio.length);

            k += audio.length;
        }

        if (video != null) {
            Log.i("lujinagng", "notice_send_req seq=21");
            byte[] value_21 = new byte[]{21};
            byte[] length_21 = ByteUtil.shortToByte((short) video.length);
            System.arraycopy(value_21, 0, data, k, 1);
            k++;
            System.arraycopy(length_21, 0, data, k, 2);
            k += 2;
            System.arraycopy(video, 0, data, k, video.length);

            k += video.length;
        }

        if (senderName!=null){
            Log.i("lujinagng", "notice_send_req seq=21");
            byte[] value_22 = new byte[]{22};
            byte[] length_22 = ByteUtil.shortToByte((short)64);
            System.arraycopy(value_22, 0, data, k, 1);
            k++;
            System.arraycopy(length_22, 0, data, k, 2);
            k += 2;
            // The caller's whole senderName array is copied but k moves by 64, matching the 64
            // counted in size.
            System.arraycopy(senderName, 0, data, k, senderName.length);

            k += 64;
        }

        if (extId!=null){
            Log.i("lujinagng", "notice_send_req seq=21");
            byte[] value_23 = new byte[]{23};
            byte[] length_23 = ByteUtil.shortToByte((short)4);
            System.arraycopy(value_23, 0, data, k, 1);
            k++;
            System.arraycopy(length_23, 0, data, k, 2);
            k += 2;
            System.arraycopy(extId, 0, data, k, 4);

            k += 4;
        }

        // noticeRemark is cut or zero padded to 64 bytes.
        if (noticeRemark != null && !noticeRemark.equals("")) {
            byte[] value_24 = new byte[]{24};
            byte[] length_24 = ByteUtil.shortToByte((short)64);
            byte[] remark_bytes = new byte[64];
            if (noticeRemark.getBytes().length<=64){
                System.arraycopy(noticeRemark.getBytes(), 0, remark_bytes, 0, noticeRemark.getBytes().length);

            }else{
                System.arraycopy(noticeRemark.getBytes(), 0, remark_bytes, 0, 64);
            }
            System.arraycopy(value_24, 0, data, k, 1);
            k++;
            System.arraycopy(length_24, 0, data, k, 2);
            k+=2;
            System.arraycopy(remark_bytes, 0, data, k, 64);

            k += 64;

        }
        if (msgKind == 20) {
            if (updateWallpaperUrl != null) {
                byte[] value_25 = new byte[]{26};
                byte[] length_25 = ByteUtil.shortToByte((short)(updateWallpaperUrl.length));
                System.arraycopy(value_25, 0, data, k, 1);
                k++;
                System.arraycopy(length_25, 0, data, k, 2);
                k += 2;
                System.arraycopy(updateWallpaperUrl, 0, data, k, updateWallpaperUrl.length);

                k += updateWallpaperUrl.length;
            }
            if (updateWarningTone != null) {
                byte[] value_26 = new byte[]{27};
                byte[] length_26 = ByteUtil.shortToByte((short)(updateWarningTone.length));
                System.arraycopy(value_26, 0, data, k, 1);
                k++;
                System.arraycopy(length_26, 0, data, k, 2);
                k += 2;
                System.arraycopy(updateWarningTone, 0, data, k, updateWarningTone.length);
            }
        }

        MyLog.write("SendNotice", "sendId="+ByteUtil.bytesToInt(extId,0)+
                "messageContent="+msgBody+"messageType="+msgKind);

        Log.i("zhujian", "notice_send_req_1 data.length="+data.length);
        // 0xbc7 is 3015, the same request code as the other two overloads.
        int  seq = JniConfig.jniUtil.proxy_Request_send((short)0xbc7, (short)data.length, data);
        Log.i("zhujian", "notice_send_req_2 seq="+seq);
        // A failure number is pre-incremented here, as in the other overloads.
        if(seq <= 0){
            seq = ++notice_send_failed_seq;
        }
        return seq;
    }

    /**
     * Notice send-out info request 0xbc9, which is 3017. The 13-byte payload holds one entry: tag
     * 1 with 8 bytes of extId. extId must hold at least 8 bytes. No offline check is made.
     */
    public static int NOTICE_SEND_OUT_INFO(byte[] extId) {
        int size = 8 + 2 + 3;
        byte[]data=new byte[size];
        int k = 0;
        byte[] valueLen = ByteUtil.shortToByte((short) 1);
        System.arraycopy(valueLen,0,data,k,2);
        k=k+2;
        byte[] tag = {1};
        byte[] len = ByteUtil.shortToByte((short) 8);

        System.arraycopy(tag, 0, data, k, 1);
        System.arraycopy(len, 0, data, k+1, 2);
        k += 3;
        System.arraycopy(extId, 0, data, k, 8);
        // The request goes out whatever the connection flag, and its sequence number is returned.
        return  JniConfig.jniUtil.proxy_Request_send((short)0xbc9, (short)data.length, data);
    }

	/**
	 * Group create or edit request 0x0BCD, which is 3021. countTLVlen and countTLV are computed
	 * first for every optional part, then the payload is written in a fixed order: 1 sender id, 2
	 * sender type, 3, 4, 5 name, 6 about, 9 owner, 0x0A, 0x0C to 0x11, 0x27, 0x16, 0x18, 0x1D,
	 * 0x20, 0x22 remark, 0x23, 0x24, 0x25. A byte field of -1 means absent. No offline check is
	 * made.
	 */
	public static int NOTICE_GROUP_EDIT_REQ(byte[] userId, byte[] userType,
			byte groupType, byte operatorType, String groupName,
			String groupAbout, String groupOwner,List<GroupMessageType> messageTypeChanges,
			List<GroupReportFileEntity> groupRptFiles1,
			List<GroupReportFileEntity> groupRptFiles2,
			List<GroupReportFileEntity> groupRptFiles3,
			List<GroupReportFileEntity> groupRptFiles4,
			List<GroupReportFileEntity> groupRptFiles5,
			List<GroupReportFileEntity> groupRptFiles6, byte[] travel_report,
			byte[] incident_report,
			List<AlertEntity> changedAlerts, byte[] testMsg,
			byte alert_flag, byte tip_flag,byte[] alert_send_type,
			byte[] bullyAlert,
			List<TipTypeEntity> changedTipTypes,String revs,byte gpsStateData,String remark,String extraText,List<UserEntity> reunificationAssignRoles) {
		// TLV count (2) + sender ID TLV (1+2+8) + sender type TLV (1+2+1)
		int countTLVlen =  2 + 1 + 2 + 8 + 1 + 2 + 1;int countTLV = 2;
		// Fixed-width text slots: name, about, owner and remark take 64 bytes and extra text 128,
		// each plus a 3-byte header.
		if (groupType != -1) {
			countTLVlen += 1 + 2 + 1; countTLV += 1;
		}
		if (operatorType != -1) {
			countTLVlen += 1 + 2 + 1; countTLV += 1;
		}
		if (groupName != null && !"".equals(groupName)) {
			countTLVlen += 1 + 64 + 2; countTLV += 1;
		}
		if (groupAbout != null ) {
			countTLVlen += 1 + 2 + 64; countTLV += 1;
		}
		if (groupOwner != null ) {
			countTLVlen += 1 + 2 + 64; countTLV += 1;
		}
		if (remark != null ) {
			countTLVlen += 1 + 2 + 64; countTLV += 1;
		}
		if (extraText != null) {
			countTLVlen += 1 + 2 + 128; countTLV += 1;
		}
		// Role assignments count only users selected for the operator type. For 6 these are users
		// checked for reunification with a type above 0; for 10, users checked for NMIS with a
		// role above 0.
		int countOfApptress=0;
		if(reunificationAssignRoles != null ){
			countOfApptress=0;
			for(int i=0;i<reunificationAssignRoles.size();i++){
				if(operatorType == 6) {
					if(reunificationAssignRoles.get(i).isCheckedAsReunification() && reunificationAssignRoles.get(i).getReunificationType()>0){
						countOfApptress+=1;
					}
				}else if(operatorType == 10) {
					if(reunificationAssignRoles.get(i).isCheckedAsNMIS() && reunificationAssignRoles.get(i).getNmisRoleType()>0){
						countOfApptress+=1;
					}
				}
			}
			// The value holds a 4-byte total plus 9 bytes per selected user. Example: 3 users with
			// 2 selected give a value of 4 + 18 = 22 bytes, 25 with the header.
			countTLVlen += 1 + 2 + 4 + countOfApptress*9; countTLV += 1;
		}
		// Each message-type change is a 5-byte entry: tag, 2-byte length 2, type byte, operate
		// byte.
		if(messageTypeChanges!=null&&messageTypeChanges.size()!=0){
			countTLVlen+=messageTypeChanges.size()*5;
			countTLV += messageTypeChanges.size();
		}

		// Each report file is a 199-byte entry: tag, length 196, 4 zero bytes, the name in 64
		// bytes and the URL in 128 bytes, both cut when longer.
		if (groupRptFiles1 != null && groupRptFiles1.size() != 0) {
			countTLVlen += groupRptFiles1.size()*(1+2+196);
			countTLV += groupRptFiles1.size();
		}
		if (groupRptFiles2 != null && groupRptFiles2.size() != 0) {
			countTLVlen += groupRptFiles2.size()*(1+2+196);
			countTLV += groupRptFiles2.size();
		}

		if (groupRptFiles3 != null && groupRptFiles3.size() != 0) {
			countTLVlen += groupRptFiles3.size()*(1+2+196);
			countTLV += groupRptFiles3.size();
		}
		if (groupRptFiles4 != null && groupRptFiles4.size() != 0) {
			countTLVlen += groupRptFiles4.size()*(1+2+196);
			countTLV += groupRptFiles4.size();
		}
		if (groupRptFiles5 != null && groupRptFiles5.size() != 0) {
			countTLVlen += groupRptFiles5.size()*(1+2+196);
			countTLV += groupRptFiles5.size();
		}
		if (groupRptFiles6 != null && groupRptFiles6.size() != 0) {
			countTLVlen += groupRptFiles6.size()*(1+2+196);
			countTLV += groupRptFiles6.size();
		}
		// Each changed alert adds 8 bytes plus its name: tag, 2-byte length, sound byte, send-type
		// byte, 2-byte name length, the name, operate byte.
		if(changedAlerts != null && changedAlerts.size()!=0){
			int operateTypeLen=1;
			for(int i=0;i<changedAlerts.size();i++){
				countTLVlen = countTLVlen+7+changedAlerts.get(i).getAlertType().getBytes().length+operateTypeLen;
			}
			countTLV += changedAlerts.size();
		}
		
		// Each changed tip type adds 265 bytes plus 8 per receiver. That is a 3-byte header and a
		// value of a 64-byte name, 64-byte file path, 128-byte URL, 2-byte receiver count, 8-byte
		// ids, then delete, operate, priority and bully bytes.
		if ( changedTipTypes != null && changedTipTypes.size()>0) {
			for(int i=0;i<changedTipTypes.size();i++){
				TipTypeEntity tipType = changedTipTypes.get(i);
				Log.i("MsgTrace","tip size="+tipType.getRevs().size());
				int tipLen = 258+3+tipType.getRevs().size()*8+1+1+2;
				Log.i("MsgTrace","tip len="+tipLen);
				countTLVlen += tipLen;
			}
			countTLV += changedTipTypes.size(); 
		}
		
		// alert_flag and tip_flag are sent when they are 0 or more.
		if (alert_flag >= 0&&alert_flag!=-1) {
			countTLVlen += 1 + 2 + 1; countTLV += 1;
		}
		if (tip_flag >= 0&&tip_flag!=-1) {
			countTLVlen += 1 + 2 + 1; countTLV += 1;
		}
		
		if (revs != null && !revs.trim().equals("")) {
			countTLVlen += 1 + 2 + revs.getBytes().length;
			countTLV += 1;
		}
		
		// gpsStateData is sent for any value from -1 upward, so -1 is transmitted while -2 and
		// below leave the entry out.
		if (gpsStateData >= -1) {
			countTLVlen += 1 + 2 + 1; countTLV += 1;
		}
		
		// Write pass; offset ends at countTLVlen when every part matches its counted size.
		byte[] payload = new byte[countTLVlen];
		int offset=0;
		byte[] temp = ByteUtil.shortToByte((short) countTLV);
		System.arraycopy(temp, 0, payload, 0, temp.length);
		offset += temp.length;
		
		
		// Message Method
		temp = new byte[] { 0x01 };
		System.arraycopy(temp, 0, payload, offset, temp.length);	
		offset += temp.length;
		// Header Len
		temp = ByteUtil.shortToByte((short) 0x08);
		System.arraycopy(temp, 0, payload, offset, temp.length);	
		offset += temp.length;
		
		// Sender ID
		temp = userId;
		// userId must hold 8 bytes and userType at least one.
		System.arraycopy(temp, 0, payload, offset, 8);	
		offset += 8;
		
		// Sender Type
		temp = new byte[] { 0x02 };
		System.arraycopy(temp, 0, payload, offset, temp.length);	
		offset += temp.length;
		temp = ByteUtil.shortToByte((short) 0x01);
		System.arraycopy(temp, 0, payload, offset, temp.length);	
		offset += temp.length;
		temp = userType;
		System.arraycopy(temp, 0, payload, offset, 1);	
		offset += 1;
		
		
		// Group Type
		if (groupType != -1) {
			temp = new byte[] { 0x03 };
			System.arraycopy(temp, 0, payload, offset, temp.length);	
			offset += temp.length;
			temp = ByteUtil.shortToByte((short) 1);
			System.arraycopy(temp, 0, payload, offset, temp.length);	
			offset += temp.length;
			temp = new byte[] { groupType };
			System.arraycopy(temp, 0, payload, offset, temp.length);	
			offset += temp.length;
		}
		// Operator Type
		if (operatorType != -1) {
			temp = new byte[] { 0x04 };
			System.arraycopy(temp, 0, payload, offset, temp.length);	
			offset += temp.length;
			temp = ByteUtil.shortToByte((short) 1);
			System.arraycopy(temp, 0, payload, offset, temp.length);	
			offset += temp.length;
			temp = new byte[] { operatorType };
			System.arraycopy(temp, 0, payload, offset, temp.length);	
			offset += temp.length;
		}
		// Group Name
		if (groupName != null && !"".equals(groupName)) {
			temp = new byte[] { 0x05 };
			System.arraycopy(temp, 0, payload, offset, temp.length);	
			offset += temp.length;
			temp = ByteUtil.shortToByte((short) 64);
			System.arraycopy(temp, 0, payload, offset, temp.length);	
			offset += temp.length;
			byte[] groupNameByte = new byte[64];
			// The group name is cut or zero padded to 64 bytes.
			if (groupName.getBytes().length <= 64) {
				System.arraycopy(groupName.getBytes(), 0,groupNameByte, 0, groupName.getBytes().length);
			}else {
				System.arraycopy(groupName.getBytes(), 0, groupNameByte, 0, 64);
			}
			System.arraycopy(groupNameByte, 0, payload, offset, groupNameByte.length);	
			offset += groupNameByte.length;
		}
		// TLV_GROUP_ABOUT
		if (groupAbout != null) {
			temp = new byte[] { 0x06 };
			System.arraycopy(temp, 0, payload, offset, temp.length);	
			offset += temp.length;
			temp = ByteUtil.shortToByte((short) 64);
			System.arraycopy(temp, 0, payload, offset, temp.length);	
			offset += temp.length;
			
			// About, owner and remark copy at most 64 bytes and advance 64 regardless, leaving
			// unused bytes zero.
			byte[] about = groupAbout.getBytes();
			System.arraycopy(about, 0, payload, offset, Math.min(about.length, 64));
			offset += 64;
		}
		
		// TLV_GROUP_OWNER
		if (groupOwner != null) {                             
			temp = new byte[] { 0x09 };
			System.arraycopy(temp, 0, payload, offset, temp.length);	
			offset += temp.length;
			temp = ByteUtil.shortToByte((short) 64);
			System.arraycopy(temp, 0, payload, offset, temp.length);	
			offset += temp.length;
			
			byte[] about = groupOwner.getBytes();
			System.arraycopy(about, 0, payload, offset, Math.min(about.length, 64)); 	
			offset += 64;
		}
		// Message Type Changes
		if(messageTypeChanges!=null&&messageTypeChanges.size()!=0){
			for(int i=0;i<messageTypeChanges.size();i++){
				GroupMessageType msgType = messageTypeChanges.get(i);
				Log.i("MsgTrace","msgTypeByte="+msgType.getMessageType()+"operateType"+msgType.getOperateType());
				//Message TYPE Type
				temp = new byte[] { 0xA };
				System.arraycopy(temp, 0, payload, offset, temp.length);	
				offset += temp.length;
				
				temp = ByteUtil.shortToByte((short) 0x2);//内容 Length: 2Bytes range: min:2 max:2
				System.arraycopy(temp, 0, payload, offset, temp.length);	
				offset += temp.length;
						
				// The message type byte comes first, then the operate byte.
				byte[] operateTypeByte = new byte[]{(byte)msgType.getMessageType()};  
				System.arraycopy(operateTypeByte, 0, payload, offset, operateTypeByte.length);	
				offset += operateTypeByte.length;
				
				byte[] msgTypeByte = new byte[]{(byte)msgType.getOperateType()};  
				System.arraycopy(msgTypeByte, 0, payload, offset, msgTypeByte.length);	
				offset += msgTypeByte.length;
			}
		}
		//groupRptFiles1
		if (groupRptFiles1 != null && groupRptFiles1.size() != 0) {
			for(int i=0;i<groupRptFiles1.size();i++){
				//TLV_GROUP_REPORT_FIVE1
				temp = new byte[] { 0xC };
				System.arraycopy(temp, 0, payload, offset, temp.length);
				offset += temp.length;

				// The 4 leading zero bytes come from the payload's initial zeros; offset only
				// skips them.
				temp = ByteUtil.shortToByte((short) 196);//4+64+128
				System.arraycopy(temp, 0, payload, offset, temp.length);
				offset += temp.length;

				GroupReportFileEntity entity = groupRptFiles1.get(i);
				String group_report_file_name = entity.getGroup_report_file_name();
				String group_report_file_url = entity.getGroup_report_file_url();
				byte[] group_report_file_name_byte = group_report_file_name.getBytes();
				byte[] group_report_file_url_byte = group_report_file_url.getBytes();

				offset+=4;      //4 bytes left zero before the name
				System.arraycopy(group_report_file_name_byte, 0, payload, offset, Math.min(group_report_file_name_byte.length, 64));
				offset+=64;
				System.arraycopy(group_report_file_url_byte, 0, payload, offset, Math.min(group_report_file_url_byte.length, 128));
				offset+=128;
			}
		}
		if (groupRptFiles2 != null && groupRptFiles2.size() != 0) {
			for(int i=0;i<groupRptFiles2.size();i++){
				temp = new byte[] { 0xD };
				System.arraycopy(temp, 0, payload, offset, temp.length);
				offset += temp.length;

				temp = ByteUtil.shortToByte((short) 196);//4+64+128
				System.arraycopy(temp, 0, payload, offset, temp.length);
				offset += temp.length;

				GroupReportFileEntity entity = groupRptFiles2.get(i);
				String group_report_file_name = entity.getGroup_report_file_name();
				String group_report_file_url = entity.getGroup_report_file_url();
				byte[] group_report_file_name_byte = group_report_file_name.getBytes();
				byte[] group_report_file_url_byte = group_report_file_url.getBytes();

				offset+=4;
				System.arraycopy(group_report_file_name_byte, 0, payload, offset, Math.min(group_report_file_name_byte.length, 64));
				offset+=64;
				System.arraycopy(group_report_file_url_byte, 0, payload, offset, Math.min(group_report_file_url_byte.length, 128));
				offset+=128;
			}
		}

		if (groupRptFiles3 != null && groupRptFiles3.size() != 0) {
			for(int i=0;i<groupRptFiles3.size();i++){
				temp = new byte[] { 0xE };
				System.arraycopy(temp, 0, payload, offset, temp.length);
				offset += temp.length;

				temp = ByteUtil.shortToByte((short) 196);//4+64+128
				System.arraycopy(temp, 0, payload, offset, temp.length);
				offset += temp.length;

				GroupReportFileEntity entity = groupRptFiles3.get(i);
				String group_report_file_name = entity.getGroup_report_file_name();
				String group_report_file_url = entity.getGroup_report_file_url();
				byte[] group_report_file_name_byte = group_report_file_name.getBytes();
				byte[] group_report_file_url_byte = group_report_file_url.getBytes();

				offset+=4;
				System.arraycopy(group_report_file_name_byte, 0, payload, offset, Math.min(group_report_file_name_byte.length, 64));
				offset+=64;
				System.arraycopy(group_report_file_url_byte, 0, payload, offset, Math.min(group_report_file_url_byte.length, 128));
				offset+=128;
			}
		}

		if (groupRptFiles4 != null && groupRptFiles4.size() != 0) {
			for(int i=0;i<groupRptFiles4.size();i++){
				temp = new byte[] { 0xF };
				System.arraycopy(temp, 0, payload, offset, temp.length);
				offset += temp.length;

				temp = ByteUtil.shortToByte((short) 196);//4+64+128
				System.arraycopy(temp, 0, payload, offset, temp.length);
				offset += temp.length;

				GroupReportFileEntity entity = groupRptFiles4.get(i);
				String group_report_file_name = entity.getGroup_report_file_name();
				String group_report_file_url = entity.getGroup_report_file_url();
				byte[] group_report_file_name_byte = group_report_file_name.getBytes();
				byte[] group_report_file_url_byte = group_report_file_url.getBytes();

				offset+=4;
				System.arraycopy(group_report_file_name_byte, 0, payload, offset, Math.min(group_report_file_name_byte.length, 64));
				offset+=64;
				System.arraycopy(group_report_file_url_byte, 0, payload, offset, Math.min(group_report_file_url_byte.length, 128));
				offset+=128;
			}
		}
		if (groupRptFiles5 != null && groupRptFiles5.size() != 0) {
			for(int i=0;i<groupRptFiles5.size();i++){
				temp = new byte[] { 0x10 };
				System.arraycopy(temp, 0, payload, offset, temp.length);
				offset += temp.length;

				temp = ByteUtil.shortToByte((short) 196);//4+64+128
				System.arraycopy(temp, 0, payload, offset, temp.length);
				offset += temp.length;

				GroupReportFileEntity entity = groupRptFiles5.get(i);
				String group_report_file_name = entity.getGroup_report_file_name();
				String group_report_file_url = entity.getGroup_report_file_url();
				byte[] group_report_file_name_byte = group_report_file_name.getBytes();
				byte[] group_report_file_url_byte = group_report_file_url.getBytes();

				offset+=4;
				System.arraycopy(group_report_file_name_byte, 0, payload, offset, Math.min(group_report_file_name_byte.length, 64));
				offset+=64;
				System.arraycopy(group_report_file_url_byte, 0, payload, offset, Math.min(group_report_file_url_byte.length, 128));
				offset+=128;
			}
		}
		if (groupRptFiles6 != null && groupRptFiles6.size() != 0) {
			for(int i=0;i<groupRptFiles6.size();i++){
				temp = new byte[] { 0x11 };
				System.arraycopy(temp, 0, payload, offset, temp.length);
				offset += temp.length;

				temp = ByteUtil.shortToByte((short) 196);//4+64+128
				System.arraycopy(temp, 0, payload, offset, temp.length);
				offset += temp.length;

				GroupReportFileEntity entity = groupRptFiles6.get(i);
				String group_report_file_name = entity.getGroup_report_file_name();
				String group_report_file_url = entity.getGroup_report_file_url();
				byte[] group_report_file_name_byte = group_report_file_name.getBytes();
				byte[] group_report_file_url_byte = group_report_file_url.getBytes();

				offset+=4;
				System.arraycopy(group_report_file_name_byte, 0, payload, offset, Math.min(group_report_file_name_byte.length, 64));
				offset+=64;
				System.arraycopy(group_report_file_url_byte, 0, payload, offset, Math.min(group_report_file_url_byte.length, 128));
				offset+=128;
			}
		}
		
		// Changed Alert 
		if (changedAlerts != null && changedAlerts.size() != 0) {
			for(int i=0;i<changedAlerts.size();i++){
				AlertEntity entity = changedAlerts.get(i);
				Log.i("MsgTrace","changedAlert="+entity.getAlertType()+"operateType="+entity.getOperateType());
				String soundStr = entity.getAlertSoundType();
				String alertStr = entity.getAlertType();
				int  alertNameLen = alertStr.getBytes().length;
				
				// Tag 0x27. The length field counts the name plus 5: sound, send type, 2-byte name
				// length and operate.
				temp = new byte[] { (byte)0x27 };  //TLV_ALERT_CHANGE
				System.arraycopy(temp, 0, payload, offset, temp.length);	
				offset += temp.length;
				temp = ByteUtil.shortToByte((short) (alertNameLen+4+1));
				System.arraycopy(temp, 0, payload, offset, temp.length);	
				offset += temp.length;
				byte[] sendtypeData = new byte[]{entity.getAlertSendType()};
				MyLog.write("MsgTrace", "create soundStr="+soundStr+"sendType="+sendtypeData[0]);
				byte[] soundStrByte=soundStr.getBytes();
				byte[] alertByte=alertStr.getBytes();
				// Only the first byte of the sound string is sent; an empty sound string makes
				// this copy throw.
				System.arraycopy(soundStrByte, 0, payload, offset, 1);	
				offset += 1;
				
				System.arraycopy(sendtypeData, 0, payload, offset, 1);	
				offset += 1;

				temp = ByteUtil.shortToByte((short)alertNameLen);
				System.arraycopy(temp, 0, payload, offset, temp.length);	
				offset += temp.length;
				System.arraycopy(alertByte, 0, payload, offset, alertNameLen);	
				offset += alertNameLen;
				
				byte[] operateTypeBytes = new byte[]{(byte)entity.getOperateType()};  
				System.arraycopy(operateTypeBytes, 0, payload, offset, operateTypeBytes.length);	
				offset += operateTypeBytes.length;
				MyLog.write("MsgTrace", "create soundStr="+soundStr+"sendType="+sendtypeData[0]+"alertNameLen="+alertNameLen+"operateTypeBytes="+operateTypeBytes[0]);

			}
		}
		
		// alert_flag
		if (alert_flag >= 0&&alert_flag!=-1) {
			byte[] Oalert_flag = new byte[] { (byte) 0x16 };// TLV_ALERT_FLAG
			System.arraycopy(Oalert_flag, 0, payload, offset, Oalert_flag.length);	
			offset += Oalert_flag.length;
			Oalert_flag = ByteUtil.shortToByte((short) 1);
			System.arraycopy(Oalert_flag, 0, payload, offset, Oalert_flag.length);	
			offset += Oalert_flag.length;
			byte[] flag = new byte[] { alert_flag };
			System.arraycopy(flag, 0, payload, offset, flag.length);	
			offset += flag.length;
		}

		// tip_flag TLV_TIP_FLAG
		if (tip_flag >= 0&&tip_flag!=-1) {
			byte[] tipflag = new byte[] { (byte) 0x18 };
			System.arraycopy(tipflag, 0, payload, offset, tipflag.length);	
			offset += tipflag.length;
			tipflag = ByteUtil.shortToByte((short) 1);
			System.arraycopy(tipflag, 0, payload, offset, tipflag.length);	
			offset += tipflag.length;
			byte[] flag = new byte[] { tip_flag };
			System.arraycopy(flag, 0, payload, offset, flag.length);	
			offset += flag.length;
		}
		
		// Changed Tip Types
		if (changedTipTypes != null&&changedTipTypes.size()>0 ) {
			for(int i=0;i<changedTipTypes.size();i++)
			{
				TipTypeEntity tipType = changedTipTypes.get(i);
				MyLog.write("GroupEditReq","changedTipType="+tipType.getTipName()+"operateType="+tipType.getOperateType()+"tipname="+tipType.getTipName()+"url="+tipType.getUrl().trim());
				
				// The length field counts the 262 value bytes plus 8 per receiver; the header adds
				// the 3 counted above.
				int tiplenData = 64+64+128+2+tipType.getRevs().size()*8+1+1+2;
				temp = new byte[] { (byte) 0x1D };
				System.arraycopy(temp, 0, payload, offset, temp.length);	
				offset += temp.length;
				temp = ByteUtil.shortToByte((short) tiplenData);
				System.arraycopy(temp, 0, payload, offset, temp.length);	
				offset += temp.length;

				byte[] tipNameByte = new byte[64];   
				byte[] tipNameData = tipType.getTipName().getBytes(); 
				Log.i("MsgTrace","edit tipname="+tipType.getTipName());

				if( tipNameData.length>64) {
					System.arraycopy(tipNameData, 0, tipNameByte, 0, 64);
				} else {
					System.arraycopy(tipNameData, 0, tipNameByte, 0, tipNameData.length);
				}
				System.arraycopy(tipNameByte, 0, payload, offset, tipNameByte.length);	
				offset += tipNameByte.length;
				
				byte[] filepathByte = new byte[64];   
				String filepath = tipType.getFilePath();
				if(filepath != null && !filepath.equals("")){
					byte[] filepathData = filepath.getBytes();
					if( filepathData.length>64) {
						System.arraycopy(filepathData, 0, filepathByte, 0, 64);
					} else {
						System.arraycopy(filepathData, 0, filepathByte, 0, filepathData.length);
					}
				}
				System.arraycopy(filepathByte, 0, payload, offset, filepathByte.length);	
				offset += filepathByte.length;
				
				byte[] urlByte = new byte[128];  
				String url = tipType.getUrl().trim();
				
				if(url != null && !url.equals("")){
					byte[] urlData = url.getBytes();
					if( urlData.length>128) {
						System.arraycopy(urlData, 0, urlByte, 0, 128);
					} else {
						System.arraycopy(urlData, 0, urlByte, 0, urlData.length);
					}
				}
				System.arraycopy(urlByte, 0, payload, offset, urlByte.length);	
				offset += urlByte.length;
				
				// The receiver count is a 2-byte value, followed by each receiver's 8-byte id.
				int revsSize = tipType.getRevs().size();
				byte[] recipientsSizeByte = ByteUtil.shortToByte((short)revsSize);//2Bytes
				System.arraycopy(recipientsSizeByte, 0, payload, offset, recipientsSizeByte.length);	
				offset += recipientsSizeByte.length;
				
				for(int j=0;j<tipType.getRevs().size();j++){
					UserEntity user = tipType.getRevs().get(j);
					byte[] revByte = ByteUtil.longToByte(user.getUserId());
					System.arraycopy(revByte, 0, payload, offset, 8);	
					offset += 8;
				}
				// The four single bytes close the entry: delete type, operate type, priority type
				// and bully type.
				byte[] deleteType = new byte[]{(byte)tipType.getDeleteType()};  
				System.arraycopy(deleteType, 0, payload, offset, deleteType.length);	
				offset += deleteType.length;
				
				
				byte[] operateTypeByte = new byte[]{tipType.getOperateType()};  
				System.arraycopy(operateTypeByte, 0, payload, offset, operateTypeByte.length);	
				offset += operateTypeByte.length;
				
				Log.i("MsgTrace","create group getPriorityType="+tipType.getPriorityType()+" getBullyType="+tipType.getBullyType());
				byte[] priorityType= new byte[]{tipType.getPriorityType()};  
				System.arraycopy(priorityType, 0, payload, offset, priorityType.length);	
				offset += priorityType.length;
				
				byte[] isBullyType = new byte[]{tipType.getBullyType()};  
				System.arraycopy(isBullyType, 0, payload, offset, isBullyType.length);	
				offset += isBullyType.length;
			}
		}
		
		// gps state
		if (gpsStateData >= -1) {
			// GPS state entry, tag 0x20, with one byte.
			byte[] gpsStateValue = new byte[] { (byte) 0x20 };
			System.arraycopy(gpsStateValue, 0, payload, offset, gpsStateValue.length);	
			offset += gpsStateValue.length;
			gpsStateValue = ByteUtil.shortToByte((short) 1);
			System.arraycopy(gpsStateValue, 0, payload, offset, gpsStateValue.length);	
			offset += gpsStateValue.length;
			byte[] gpsStateByte = new byte[] { gpsStateData };
			System.arraycopy(gpsStateByte, 0, payload, offset, gpsStateByte.length);	
			offset += gpsStateByte.length;
		}
		Log.i("MsgTrace","userId="+revs+"gpsStateData="+gpsStateData);
		
		if (remark != null ) {
			//TLV_REMARK
			byte[] Oalert_flag = new byte[] { (byte) 0x22 };
			System.arraycopy(Oalert_flag, 0, payload, offset, Oalert_flag.length);	
			offset += Oalert_flag.length;
			temp = ByteUtil.shortToByte((short) 64);
			System.arraycopy(temp, 0, payload, offset, temp.length);	
			offset += temp.length;
			
			byte[] remarkByte = remark.getBytes();
			System.arraycopy(remarkByte, 0, payload, offset, Math.min(remarkByte.length, 64)); 	
			offset += 64;
			
		}
		//groupAssignRoles
		Log.i("MsgTrace","notice_group_edit reunificationAssignRoles");
		// Tag 0x23 is written only for operator types 6 and 10, using the selection rule from the
		// sizing pass.
		if(reunificationAssignRoles!=null){
			Log.i("MsgTrace","notice_group_edit reunificationAssignRoles!=null");
			if(operatorType == 6) {
				//TLV_REUNIFICATION: 2byte(length)+4byte(total)+(8+1)*total
				temp = new byte[]{0x23};
				System.arraycopy(temp, 0, payload, offset, temp.length);
				offset += temp.length;

				// Value: a 2-byte length, a 4-byte total of selected users, then each user's
				// 8-byte id and 1-byte role or type.
				byte[] tlvContentLength = ByteUtil.shortToByte((short) (4+countOfApptress*(8+1)));
				byte[] tlvContentSize = ByteUtil.int2byte(countOfApptress);
				System.arraycopy(tlvContentLength, 0, payload, offset, 2);
				offset += 2;

				System.arraycopy(tlvContentSize, 0, payload, offset, 4);
				offset += 4;

                for(int i=0;i<reunificationAssignRoles.size();i++){
                    // Users outside the selection are skipped, so the written count matches
                    // countOfApptress.
                    if(!reunificationAssignRoles.get(i).isCheckedAsReunification() || reunificationAssignRoles.get(i).getReunificationType()<=0) continue;
                    byte[] userIdData = ByteUtil.longToByte(reunificationAssignRoles.get(i).getUserId());
                    long test = ByteUtil.bytesToLong(userIdData,0);
                    Log.i("MsgTrace","notice_group_edit userId="+reunificationAssignRoles.get(i).getUserId()+"type="+reunificationAssignRoles.get(i).getReunificationType()+"id="+test);
                    byte[] roleType = new byte[]{(byte) reunificationAssignRoles.get(i).getReunificationType()};
					byte[] isReunificationAppoinmentAsRole = new byte[9];
					System.arraycopy(userIdData, 0, isReunificationAppoinmentAsRole, 0, 8);
					System.arraycopy(roleType, 0, isReunificationAppoinmentAsRole, 8, 1);
					System.arraycopy(isReunificationAppoinmentAsRole, 0, payload, offset, 9);
                    offset += (9);

                }
			}else if(operatorType == 10) {
				//TLV_REUNIFICATION
				temp = new byte[]{0x23};
				System.arraycopy(temp, 0, payload, offset, temp.length);
				offset += temp.length;

				byte[] tlvContentLength = ByteUtil.shortToByte((short) (4+countOfApptress*(8+1)));
				byte[] tlvContentSize = ByteUtil.int2byte(countOfApptress);
				System.arraycopy(tlvContentLength, 0, payload, offset, 2);
				offset += 2;

				System.arraycopy(tlvContentSize, 0, payload, offset, 4);
				offset += 4;

                for(int i=0;i<reunificationAssignRoles.size();i++){
                    if(!reunificationAssignRoles.get(i).isCheckedAsNMIS() || reunificationAssignRoles.get(i).getNmisRoleType()<=0) continue;
                    byte[] userIdData = ByteUtil.longToByte(reunificationAssignRoles.get(i).getUserId());
                    long test = ByteUtil.bytesToLong(userIdData,0);
                    Log.i("MsgTrace","notice_group_edit userId="+reunificationAssignRoles.get(i).getUserId()+"type="+reunificationAssignRoles.get(i).getNmisRoleType()+"id="+test);
                    byte[] roleType = new byte[]{(byte) reunificationAssignRoles.get(i).getNmisRoleType()};
					byte[] isReunificationAppoinmentAsRole = new byte[9];
					System.arraycopy(userIdData, 0, isReunificationAppoinmentAsRole, 0, 8);
					System.arraycopy(roleType, 0, isReunificationAppoinmentAsRole, 8, 1);
					System.arraycopy(isReunificationAppoinmentAsRole, 0, payload, offset, 9);
                    offset += (9);
                }
			} 
				
		}

		//extra_text
		if (extraText != null) {
			byte[] extra_text = new byte[] { (byte) 0x24 };// TLV_EXTRA_TEXT
			System.arraycopy(extra_text, 0, payload, offset, extra_text.length);	
			offset += extra_text.length;
			extra_text = ByteUtil.shortToByte((short) 128);
			System.arraycopy(extra_text, 0, payload, offset, extra_text.length);	
			offset += extra_text.length;
			// Extra text is cut at 128 bytes, and the slot always advances 128.
			byte[] extra_textByte = extraText.getBytes();
			System.arraycopy(extra_textByte, 0, payload, offset, Math.min(extra_textByte.length, 128));	
			offset += 128;
		}

		if (revs != null && !revs.trim().equals("")) {
			byte[] revsFlag = new byte[] { (byte) 0x25 };
			// Receivers are sent as the bytes of the trimmed text.
			byte[] revData = revs.trim().getBytes();
			byte[] revByteLen = ByteUtil.shortToByte((short)revData.length);
			System.arraycopy(revsFlag, 0, payload, offset, 1);	
			offset += 1;

			System.arraycopy(revByteLen, 0, payload, offset, 2);	
			offset += 2;

			Log.i("MsgTrace","create group userId="+revs);
			System.arraycopy(revData, 0, payload, offset, revData.length);	
			offset += revData.length;
		}

		Log.i("MsgTrace","group_edit_req");
		// Returns the proxy's sequence number for the edit request.
		return JniConfig.jniUtil.proxy_Request_send((short)0x0BCD, (short)payload.length, payload);

	}

	/**
	 * Group list request 3025: one entry, tag 1 with the single byte 1, six bytes in all.
	 */
	public static void NOTICE_GROUP_LIST_REQ() {// 群组列表请求
		if (Constants.isOffline) {
			return;
		}
		int flag = 1;
		byte[] header = ByteUtil.shortToByte((short) 1);
		byte[] type = new byte[] { (byte) 1 };
		byte[] flag_byte = ByteUtil.shortToByte((short) flag);

		byte[] flag_byte_1 = new byte[] { (byte) 1 };
		byte[] data = new byte[6];
		System.arraycopy(header, 0, data, 0, header.length);
		System.arraycopy(type, 0, data, 2, type.length);
		System.arraycopy(flag_byte, 0, data, 3, flag_byte.length);
		System.arraycopy(flag_byte_1, 0, data, 5, flag_byte_1.length);

		Log.i("zhujian", "notice_group_list_req_1");
		// The request time is recorded before sending and the returned sequence number after.
		notice_group_list_req_time = System.currentTimeMillis();
		int seq = JniConfig.jniUtil.proxy_Request_send((short) 3025, (short) data.length, data);//proxy_Request_send（type，length，data）
		notice_group_list_req_seqs_map.put(seq + "", "");
		Log.i("zhujian", "notice_group_list_req_2");

	}

	/**
	 * Forward list request, also 3025, with two entries: tag 1 with the byte 2 and tag 2 with the
	 * 8-byte tip id, 17 bytes in all. Returns 0 while offline.
	 */
	public static int notice_group_Forward_list_REQ(long tipId) {
		if (Constants.isOffline) {
			return 0;
		}
		int flag = 2;
		int lenth = 1;
		byte[] header = ByteUtil.shortToByte((short) flag);
		byte[] type = new byte[] { (byte) 1 };
		byte[] flag_byte = ByteUtil.shortToByte((short) lenth);

		byte[] flag_byte_1 = new byte[] { (byte) 2 };
		byte[] type_2 = new byte[] { (byte) 2 };
		byte[] lenth_byte_1 = ByteUtil.shortToByte((short) 8);
		byte[] data = new byte[17];
		System.arraycopy(header, 0, data, 0, header.length);
		System.arraycopy(type, 0, data, 2, type.length);
		System.arraycopy(flag_byte, 0, data, 3, flag_byte.length);
		System.arraycopy(flag_byte_1, 0, data, 5, flag_byte_1.length);
		byte[] tip_id_bytes = ByteUtil.longToByte(tipId);
		System.arraycopy(type_2, 0, data, 6, 1);
		System.arraycopy(lenth_byte_1, 0, data, 7, 2);
		System.arraycopy(tip_id_bytes, 0, data, 9, 8);
		Log.i("zhujian", "notice_group_list_req_1"+" tipid="+tipId);
		int seq = JniConfig.jniUtil.proxy_Request_send((short) 3025,
				(short) data.length, data);//proxy_Request_send（type，length，data）
		Log.i("zhujian", "notice_group_list_req_2");
		// The sequence number is added to forward_list_req_seqs as text and also returned.
		forward_list_req_seqs.add(seq + "");
		return seq;
	}

	/**
	 * Group information request 3027: tag 1 with the 8-byte group id and tag 2 with the 4-byte
	 * Constants.versionCode, 20 bytes. groupId must hold 8 bytes.
	 */
	public static int NOTICE_GROUP_INFO_GET_REQ(byte[] groupId) {
		if (Constants.isOffline) {
			return 0;
		}
		
		int flag = 2;
		int lenth = 8;
		byte[] tlv_count = ByteUtil.shortToByte((short) flag);
		byte[] type = new byte[] { (byte) 1 };
		byte[] val_len = ByteUtil.shortToByte((short) lenth);
		
		byte[] subType = new byte[] { (byte) 2 };
		byte[] vlaLen = ByteUtil.shortToByte((short) 4);
		byte[] vervison_code = ByteUtil.int2byte(Constants.versionCode);

		byte[] data = new byte[20];
		System.arraycopy(tlv_count, 0, data, 0, tlv_count.length);
		System.arraycopy(type, 0, data, 2, type.length);
		System.arraycopy(val_len, 0, data, 3, val_len.length);
		System.arraycopy(groupId, 0, data, 5, 8);
		System.arraycopy(subType, 0, data, 13, subType.length);
		System.arraycopy(vlaLen, 0, data, 14, vlaLen.length);
		System.arraycopy(vervison_code, 0, data, 16, vervison_code.length);
		
		int seq = JniConfig.jniUtil.proxy_Request_send((short) 3027,
				(short) data.length, data);
		return seq;
	}

	/**
	 * Group setting request 3029. The group id entry always takes 13 bytes, a name adds 67 (header
	 * and 64-byte slot), and a type of 0 or more adds 4. Example: a 10-byte name and type 1 give
	 * 84 bytes and 3 entries, with the type entry at 80.
	 */
	public static void NOTICE_GROUP_SETTING_REQ(byte[] groupId, byte[] notice_group_name, byte type) {
		if (Constants.isOffline) {
			return;
		}
		int flag = 1;
		int lenth = 8;
		int i = 13;
		byte[] data;
		if(notice_group_name != null && notice_group_name.length > 0){
			flag = 2;
			i = 80;
		}
		if(type >= 0){
			i = i+3+1;
			flag++;
		}
		data = new byte[i];
		byte[] tlv_count = ByteUtil.shortToByte((short) flag);
		byte[] vervison = new byte[] { (byte) 1 };
		byte[] val_len = ByteUtil.shortToByte((short) lenth);
		
		int temp = 13;
		System.arraycopy(tlv_count, 0, data, 0, tlv_count.length);
		System.arraycopy(vervison, 0, data, 2, vervison.length);
		System.arraycopy(val_len, 0, data, 3, val_len.length);
		System.arraycopy(groupId, 0, data, 5, 8);
		// A name up to 64 bytes is zero padded, a longer one is cut to 64.
		if(notice_group_name != null && notice_group_name.length > 0 && notice_group_name.length <= 64){
			byte[] subType = new byte[] { (byte) 2 };
			byte[] vlaLen = ByteUtil.shortToByte((short) 64);
			System.arraycopy(subType, 0, data, 13, subType.length);
			System.arraycopy(vlaLen, 0, data, 14, vlaLen.length);
			byte[] subValue = notice_group_name;
			System.arraycopy(subValue, 0, data, 16, subValue.length);
			temp = 80;
		}else if(notice_group_name != null && notice_group_name.length > 64){
			byte[] subType = new byte[] { (byte) 2 };
			byte[] vlaLen = ByteUtil.shortToByte((short) 64);
			System.arraycopy(subType, 0, data, 13, subType.length);
			System.arraycopy(vlaLen, 0, data, 14, vlaLen.length);
			byte[] subValue = new byte[64];
			System.arraycopy(notice_group_name, 0, subValue, 0, subValue.length);
			System.arraycopy(subValue, 0, data, 16, subValue.length);
			temp = 80;
		}else{
			temp = 13;
		}
		// temp is the position after the name entry: 80 with a name, 13 without.
		if(type >= 0){
			byte[] subType = new byte[] { (byte) 3 };
			byte[] vlaLen = ByteUtil.shortToByte((short) 1);
			System.arraycopy(subType, 0, data, temp, subType.length);
			System.arraycopy(vlaLen, 0, data, temp+subType.length, vlaLen.length);
			byte[] subValue = new byte[] { type };
			System.arraycopy(subValue, 0, data, temp+subType.length+vlaLen.length, subValue.length);
		}
		JniConfig.jniUtil.proxy_Request_send((short) 3029,
				(short) data.length, data);//proxy_Request_send（type，length，data）
	}

	/**
	 * Group files edit request 3031. Each list item is an already encoded entry and is appended
	 * unchanged. The count is the total number of items, and null lists add nothing. No offline
	 * check is made.
	 */
	public static int NOTICE_GROUP_FILES_EDIT_REQ(List<byte[]> adds,
			List<byte[]> reduces, List<byte[]> replaces) {

		IoBuffer buf = IoBuffer.allocate(10);
		buf.setAutoExpand(true);
		int numTlv = 0;
		if (adds != null) {
			numTlv = numTlv + adds.size();
		}
		if (reduces != null) {
			numTlv = numTlv + reduces.size();
		}
		if (replaces != null) {
			numTlv = numTlv + replaces.size();
		}
		// The count goes first; the auto-expanding buffer grows as items are added.
		buf.put(ByteUtil.shortToByte((short) numTlv));
		if (adds != null) {
			for (int i = 0; i < adds.size(); i++) {
				buf.put(adds.get(i));
			}
		}
		if (reduces != null) {
			for (int i = 0; i < reduces.size(); i++) {
				buf.put(reduces.get(i));
			}
		}
		if (replaces != null) {
			for (int i = 0; i < replaces.size(); i++) {
				buf.put(replaces.get(i));
			}
		}
		// Only the bytes up to the buffer position become the payload.
		byte[] buffer = buf.array();
		int len = buf.position();
		byte[] msgData = new byte[len];
		System.arraycopy(buffer, 0, msgData, 0, msgData.length);

		Log.i("zhujian", "JniConfig.jniUtil.proxy_Request_send_1");
		int seq = JniConfig.jniUtil.proxy_Request_send((short) 3031,
				(short) msgData.length, msgData);//proxy_Request_send（type，length，data）
		Log.i("zhujian", "JniConfig.jniUtil.proxy_Request_send_2");
		return seq;
	}

	/**
	 * Subscribe request 3033 with up to two entries: tag 1 with an 8-byte group id and tag 2 with
	 * a 4-byte register value. The count reflects the non-null arguments. The arrays must have
	 * those lengths for the length fields to be right.
	 */
	public static int SERVICE_SUBSCRIBE_REQ(byte[] groupId, byte[] is_register) {
		if (Constants.isOffline) {
			return 0;
		}
		int lenth = 0;
		
		if(groupId != null){
			lenth++;
		}
		if(is_register != null){
			lenth++;
		}

		IoBuffer buf = IoBuffer.allocate(10);
		buf.setAutoExpand(true);

		buf.put(ByteUtil.shortToByte((short) lenth));

		if(groupId != null){
			buf.put((byte) 1);
			buf.put(ByteUtil.shortToByte((short) 8));
			buf.put(groupId);
		}
		if(is_register != null){
			buf.put((byte) 2);
			buf.put(ByteUtil.shortToByte((short) 4));
			buf.put(is_register);
		}
		
		byte[] msgData = new byte[buf.position()];
		byte[] buffer = buf.array();
		System.arraycopy(buffer, 0, msgData, 0, msgData.length);

		int seq = JniConfig.jniUtil.proxy_Request_send((short) 3033,
				(short) msgData.length, msgData);//proxy_Request_send（type，length，data）

		return seq;
	}

	/**
	 * Subscribe delete request 3035 with the 8-byte group id.
	 */
	public static void SERVICE_SUBSCRIBE_DELETE_REQ(byte[] groupId) {
		if (Constants.isOffline) {
			return;
		}
		
		int flag = 1;
		int lenth = 8;
		byte[] tlv_count = ByteUtil.shortToByte((short) flag);
		byte[] vervison = new byte[] { (byte) 1 };
		byte[] val_len = ByteUtil.shortToByte((short) lenth);

		byte[] data = new byte[13];
		System.arraycopy(tlv_count, 0, data, 0, tlv_count.length);
		System.arraycopy(vervison, 0, data, 2, vervison.length);
		System.arraycopy(val_len, 0, data, 3, val_len.length);
		System.arraycopy(groupId, 0, data, 5, 8);
		int seq = JniConfig.jniUtil.proxy_Request_send((short) 3035,
				(short) data.length, data);
		long groupid = ByteUtil.bytesToLong(groupId, 0);
		// The returned sequence number is mapped to the group id in deleteGroupID.
		deleteGroupID.put(""+seq, groupid+"");
	}

	/**
	 * Service search request 3039 with up to five entries, counted from the non-null arguments.
	 */
	public static int SERVICE_SEARCH_REQ(byte[] keywoard, byte[] city,
			byte[] state, byte[] country, byte[] is_register) {
		if (Constants.isOffline) {
			return 0;
		}
		
		int lenth = 0;
		
		if(keywoard != null){
			lenth++;
		}
		if(city != null){
			lenth++;
		}
		if(state != null){
			lenth++;
		}
		if(country != null){
			lenth++;
		}
		if(is_register != null){
			lenth++;
		}

		IoBuffer buf = IoBuffer.allocate(10);
		buf.setAutoExpand(true);

		buf.put(ByteUtil.shortToByte((short) lenth));

		// Keyword and city are declared as 8 and 4 bytes and must have those sizes. State and
		// country carry their own lengths, and the register value is 4 bytes.
		if(keywoard != null){
			buf.put((byte) 1);
			buf.put(ByteUtil.shortToByte((short) 8));
			buf.put(keywoard);
		}
		if(city != null){
			buf.put((byte) 2);
			buf.put(ByteUtil.shortToByte((short) 4));
			buf.put(city);
		}
		if(state != null){
			buf.put((byte) 3);
			buf.put(ByteUtil.shortToByte((short) state.length));
			buf.put(state);
		}
		if(country != null){
			buf.put((byte) 4);
			buf.put(ByteUtil.shortToByte((short) country.length));
			buf.put(country);
		}
		if(is_register != null){
			buf.put((byte) 5);
			buf.put(ByteUtil.shortToByte((short) 4));
			buf.put(is_register);
		}
		
		byte[] msgData = new byte[buf.position()];
		byte[] buffer = buf.array();
		System.arraycopy(buffer, 0, msgData, 0, msgData.length);
		
		Log.i("lujingang", "SERVICE_SEARCH_REQ");

		int seq = JniConfig.jniUtil.proxy_Request_send((short) 3039,
				(short) msgData.length, msgData);//proxy_Request_send（type，length，data）
		return seq;
	}

	/**
	 * Service list request 3041; returns 0 while offline.
	 */
	public static int MY_SERVICE_LIST_REQ() {
		if (Constants.isOffline) {
			return 0;
		}

		byte[] msgData = new byte[4];

		// the declared length is 0; the buffer itself is not sent as payload
		int seq = JniConfig.jniUtil.proxy_Request_send((short) 3041,
				(short) 0, msgData);//proxy_Request_send（type，length，data）
		return seq;
	}

	/**
	 * Alert send request 3043. The payload starts with the value 4, then four sections, each one
	 * zero byte, a 2-byte length and the bytes: group id, title, body and info.
	 */
	public static void ALERT_SEND_REQ(byte[] groupId, byte[] alert_title,
			byte[] alert_body, byte[] alert_info) {
		if (Constants.isOffline) {
			return;
		}
		int length;

		// Size: 14 plus the four lengths. Example: an 8-byte group id, a 5-byte title, a 10-byte
		// body and a 0-byte info give 37 bytes.
		length = groupId.length + 14 + alert_title.length
				+ alert_body.length + alert_info.length;
		byte[] msgData = new byte[length];
		
		byte[] type = ByteUtil.shortToByte((short) 4);
		byte[] version = new byte[1];
		byte[] group_id_length = ByteUtil.shortToByte((short) groupId.length);
		byte[] zero_1 = new byte[2];
		byte[] alert_title_length = ByteUtil.shortToByte((short) alert_title.length);
		byte[] zero_2 = new byte[3];
		byte[] alert_body_length = ByteUtil.shortToByte((short) alert_body.length);
		byte[] zero_3 = new byte[4];
		byte[] alert_info_length = ByteUtil.shortToByte((short) alert_info.length);
		
		System.arraycopy(type, 0, msgData, 0, type.length);
		System.arraycopy(version, 0, msgData, 2, version.length);
		// group id
		System.arraycopy(group_id_length, 0, msgData, 3, group_id_length.length);
		System.arraycopy(groupId, 0, msgData, 5, groupId.length);
		// title
		System.arraycopy(zero_1, 0, msgData, 5 + groupId.length, 1);
		System.arraycopy(alert_title_length, 0, msgData, 6 + groupId.length,
				alert_title_length.length);
		System.arraycopy(alert_title, 0, msgData, 8 + groupId.length ,
				alert_title.length);
		// body
		System.arraycopy(zero_2, 0, msgData, 8 + groupId.length + alert_title.length, 1);
		System.arraycopy(alert_body_length, 0, msgData, 9+groupId.length+alert_title.length,
				alert_body_length.length);
		System.arraycopy(alert_body, 0, msgData, 11+groupId.length+alert_title.length,
				alert_body.length);
		// info
		System.arraycopy(zero_3, 0, msgData, 11+groupId.length+alert_title.length+alert_body.length,
				1);
		System.arraycopy(alert_info_length, 0, msgData, 12+groupId.length+alert_title.length+alert_body.length,
				alert_info_length.length);
		System.arraycopy(alert_info, 0, msgData, 14+groupId.length+alert_title.length+alert_body.length,
				alert_info.length);

		JniConfig.jniUtil.proxy_Request_send((short) 3043,
				(short) msgData.length, msgData);
	}

	/**
	 * User id query request 3045: tag 1 with the 2-byte type_1 and tag 2 with the id bytes.
	 */
	public static void USER_ID_QUERY_REQ(short type_1, byte[] user_id) {
		if (Constants.isOffline) {
			return;
		}
		
		// Size: 10 framing bytes plus the id length.
		byte[] msgData = new byte[10 + user_id.length];

		byte[] tlv_count = ByteUtil.shortToByte((short) 2);
		byte[] vervison = new byte[] { (byte) 1 };
		byte[] val_len = ByteUtil.shortToByte((short) 2);

		byte[] type = ByteUtil.shortToByte(type_1);
		System.arraycopy(tlv_count, 0, msgData, 0, tlv_count.length);
		System.arraycopy(vervison, 0, msgData, 2, vervison.length);
		System.arraycopy(val_len, 0, msgData, 3, val_len.length);

		byte[] subType = new byte[] { (byte) 2 };
		byte[] vlaLen = ByteUtil.shortToByte((short) user_id.length);

		System.arraycopy(type, 0, msgData, 5, type.length);
		System.arraycopy(subType, 0, msgData, 7, subType.length);
		System.arraycopy(vlaLen, 0, msgData, 8, vlaLen.length);
		System.arraycopy(user_id, 0, msgData, 10, user_id.length);

		JniConfig.jniUtil.proxy_Request_send((short) 3045,
				(short) msgData.length, msgData);
	}

	/**
	 * Parent link confirm request 3047, 23 bytes: tag 1 with the 4-byte parent id, tag 2 with the
	 * 4-byte child id and tag 4 with the 4-byte token. Each array must hold at least 4 bytes.
	 */
	public static void PARENT_LINK_CONFIRM_REQ(byte[] parentId, byte[] childId,
			byte[] token) {
		if (Constants.isOffline) {
			return;
		}
		int flag = 3;
		int lenth = 4;
		byte[] data = new byte[23];
		byte[] tlv_count = ByteUtil.shortToByte((short) flag);
		byte[] version = new byte[] { (byte) 1 };
		byte[] val_len = ByteUtil.shortToByte((short) lenth);

		byte[] parentFlag = new byte[] { (byte) 2 };
		byte[] parentLEN = ByteUtil.shortToByte((short) 4);
		byte[] tokenFlag = new byte[] { (byte) 4 };
		byte[] tokenLen = ByteUtil.shortToByte((short) 4);

		System.arraycopy(tlv_count, 0, data, 0, tlv_count.length);
		System.arraycopy(version, 0, data, 2, version.length);
		System.arraycopy(val_len, 0, data, 3, val_len.length);
		// parentID
		System.arraycopy(parentId, 0, data, 5, 4);
		System.arraycopy(parentFlag, 0, data, 9, parentFlag.length);
		System.arraycopy(parentLEN, 0, data, 10, parentLEN.length);
		// chileID
		System.arraycopy(childId, 0, data, 12, 4);
		System.arraycopy(tokenFlag, 0, data, 16, tokenFlag.length);
		System.arraycopy(tokenLen, 0, data, 17, tokenLen.length);
		System.arraycopy(token, 0, data, 19, 4);

		JniConfig.jniUtil.proxy_Request_send((short) 3047,
				(short) data.length, data);
	}

	/**
	 * Reunification roster request 3049: tag 1 with the 8-byte group id and tag 2 with the roster
	 * bytes.
	 */
	public static void REUNIFICATION_ROSTER_INFO(byte[] group_id,
			byte[] roster_info) {
		if (Constants.isOffline) {
			return;
		}
		
		// Size: 16 framing bytes (count, two headers, group id) plus the roster length.
		byte[] data = new byte[8 + 8 + roster_info.length];
		byte[] tlv_count = ByteUtil.shortToByte((short) 2);
		byte[] type_1 = new byte[] { (byte) 1 };
		byte[] len_1 = ByteUtil.shortToByte((short) 8);
		byte[] type_2 = new byte[] { (byte) 2 };
		byte[] len_2 = ByteUtil.shortToByte((short) roster_info.length);
		System.arraycopy(tlv_count, 0, data, 0, tlv_count.length);
		System.arraycopy(type_1, 0, data, 2, type_1.length);
		System.arraycopy(len_1, 0, data, 3, len_1.length);
		System.arraycopy(group_id, 0, data, 5, 8);
		System.arraycopy(type_2, 0, data, 13, type_2.length);
		System.arraycopy(len_2, 0, data, 14, len_2.length);
		System.arraycopy(roster_info, 0, data, 16, roster_info.length);
		JniConfig.jniUtil.proxy_Request_send((short) 3049,
				(short) data.length, data);
	}

	/**
	 * Reunification status request 3051 with the 8-byte group id. Returns the sequence number, or
	 * 0 while offline.
	 */
	public static int REUNIFICATION_STATUS_REQ(byte[] group_id) {
		if (Constants.isOffline) {
			return 0;
		}
		
		byte[] data = new byte[8 + 5];
		byte[] tlv_count = ByteUtil.shortToByte((short) 1);
		byte[] type_1 = new byte[] { (byte) 1 };
		byte[] len_1 = ByteUtil.shortToByte((short) 8);

		System.arraycopy(tlv_count, 0, data, 0, tlv_count.length);
		System.arraycopy(type_1, 0, data, 2, type_1.length);
		System.arraycopy(len_1, 0, data, 3, len_1.length);
		System.arraycopy(group_id, 0, data, 5, 8);
		int seq = JniConfig.jniUtil.proxy_Request_send((short) 3051,
				(short) data.length, data);
		return seq;
	}

	/**
	 * Parent link request 3053, 20 bytes: tag 1 with a 4-byte source id and tag 2 with an 8-byte
	 * destination id.
	 */
	public static int PARENT_LINK_REQ(byte[] src_id, byte[] dest_id) {
		if (Constants.isOffline) {
			return 0;
		}
		
		byte[] data = new byte[20];

		byte[] tlv_count = ByteUtil.shortToByte((short) 2);
		byte[] type = new byte[] { (byte) 1 };
		byte[] len = ByteUtil.shortToByte((short) 4);
		byte[] type_1 = new byte[] { (byte) 2 };
		byte[] len_1 = ByteUtil.shortToByte((short) 8);

		System.arraycopy(tlv_count, 0, data, 0, tlv_count.length);
		System.arraycopy(type, 0, data, 2, type.length);
		System.arraycopy(len, 0, data, 3, len.length);
		System.arraycopy(src_id, 0, data, 5, 4);
		System.arraycopy(type_1, 0, data, 9, type_1.length);
		System.arraycopy(len_1, 0, data, 10, len_1.length);
		System.arraycopy(dest_id, 0, data, 12, 8);

		int seq = JniConfig.jniUtil.proxy_Request_send((short) 3053,
				(short) data.length, data);
		return seq;
	}

	/**
	 * Panic status request 3054 with one entry: tag 1 and the 8-byte session id.
	 */
	public static void notice_group_panic_status_req(byte[] session_id) {

		if (Constants.isOffline) {
			return;
		}
		int lenth = 8;
		int count = 1;

		byte[] fram_data = new byte[8 + 5];
		byte[] tlv_count = ByteUtil.shortToByte((short) count);
		byte[] type = new byte[] { (byte) 1 };
		byte[] flag = ByteUtil.shortToByte((short) lenth);

		System.arraycopy(tlv_count, 0, fram_data, 0, tlv_count.length);
		System.arraycopy(type, 0, fram_data, 2, type.length);
		System.arraycopy(flag, 0, fram_data, 3, flag.length);
		System.arraycopy(session_id, 0, fram_data, 5, 8);

		JniConfig.jniUtil.proxy_Request_send((short) 3054,
				(short) fram_data.length, fram_data);
	}

	/**
	 * Offline message mute request 3059. Entries: tag 1 the mute byte, tag 2 a 256-byte user id,
	 * tag 3 the client type 9, tag 4 a 4-byte group id and, when a device id exists, tag 6.
	 */
	public static int OFFLINE_MSG_MUTE_REQ(byte is_mute,
			byte[] user_id, byte[] group_id) {
		if (Constants.isOffline) {
			return 0;
		}

		IoBuffer buf = IoBuffer.allocate(10);
		buf.setAutoExpand(true);

		// The count is 5 or 4 depending on the device id. getDeviceUUID is called twice, and both
		// calls must agree for the count to match the entries.
		buf.put(ByteUtil.shortToByte((short) (UUIDUtils.getDeviceUUID(Constants.mContext) != null ? 5 : 4)));
		buf.put((byte) 1);
		buf.put(ByteUtil.shortToByte((short) 1));

		buf.put(is_mute);

		buf.put((byte) 2);
		// user_id must hold exactly 256 bytes for the length field to be right.
		buf.put(ByteUtil.shortToByte((short) 256));
		buf.put(user_id);

		buf.put((byte) 3);
		buf.put(ByteUtil.shortToByte((short) 1));
		Log.i("lujingang", "Constants.clientType=9");
		buf.put((byte) 9);

		buf.put((byte) 4);
		buf.put(ByteUtil.shortToByte((short) 4));
		buf.put(group_id);
		
		// The device id is cut or zero padded to 256 bytes under tag 6.
		String ID = UUIDUtils.getDeviceUUID(Constants.mContext);
		MyLog.write("OFFLINE_MSG_MUTE_REQ", "ID="+ID);
		
		if (ID != null) {
			// device id, padded or truncated to 256 bytes
			buf.put((byte) 6);
			buf.put(ByteUtil.shortToByte((short) 256));
			byte[] send_data2 = new byte[256];
			byte[] id_bytes = ID.getBytes();
			if (id_bytes.length <= 256) {
				System.arraycopy(id_bytes, 0, send_data2, 0, id_bytes.length);
			} else {
				System.arraycopy(id_bytes, 0, send_data2, 0, 256);
			}
			buf.put(send_data2);
		}

		byte[] msgData = new byte[buf.position()];
		byte[] buffer = buf.array();
		System.arraycopy(buffer, 0, msgData, 0, msgData.length);

		int seq = JniConfig.jniUtil.proxy_Request_send((short) 3059,
				(short) msgData.length, msgData);
		return seq;
	}

	/**
	 * Emergency status request 3063 with the 8-byte session id. Returns the proxy result, or 0
	 * while offline.
	 */
	public static int notice_group_emergency_status_req(byte[] session_id) {
		if (Constants.isOffline) {
			return 0;
		}
		
		int lenth = 8;
		int count = 1;

		byte[] fram_data = new byte[8 + 5];
		byte[] tlv_count = ByteUtil.shortToByte((short) count);
		byte[] type = new byte[] { (byte) 1 };
		byte[] flag = ByteUtil.shortToByte((short) lenth);

		System.arraycopy(tlv_count, 0, fram_data, 0, tlv_count.length);
		System.arraycopy(type, 0, fram_data, 2, type.length);
		System.arraycopy(flag, 0, fram_data, 3, flag.length);
		System.arraycopy(session_id, 0, fram_data, 5, 8);
		
		MyLog.write("lujingang", "notice_group_emergency_status_req");
		int result = JniConfig.jniUtil.proxy_Request_send((short) 3063,
				(short) fram_data.length, fram_data);
		return result;
	}

    /**
     * Tip process information request 3067, 24 bytes: tag 1 with the 8-byte group id and tag 2
     * with the 8-byte event. Both entries reuse the same length bytes.
     */
    public static int TIP_PROCESS_INFO_REQ(byte[] groupId, byte[] event) {
        int err = 0;

        if(Constants.isOffline){
            return err;
        }

        Log.i("reqtrace", "TIP_PROCESS_INFO_REQ");
        byte[] groupIdLenBytes = ByteUtil.shortToByte((short) 8);
        byte[] typeBytes1 = {1};
        byte[] typeBytes2 = {2};

        byte[] versionBytes = ByteUtil.shortToByte((short)2);

        byte[] data = new byte[24];

        System.arraycopy(versionBytes,0,data,0,versionBytes.length);
        System.arraycopy(typeBytes1,0,data,2,typeBytes1.length);
        System.arraycopy(groupIdLenBytes, 0, data, 3, groupIdLenBytes.length);
        System.arraycopy(groupId, 0, data, 5, 8);

        System.arraycopy(typeBytes2,0,data,13,typeBytes2.length);
        System.arraycopy(groupIdLenBytes, 0, data, 14, groupIdLenBytes.length);
        System.arraycopy(event, 0, data, 16, 8);
        Log.i("reqtrace", "notice_group_emergency_status_req");
        err = JniConfig.jniUtil.proxy_Request_send((short) 3067, (short) data.length, data);

        return err;
    }

    /**
     * Open-tip request 3069 with the 8-byte group id.
     */
    public static int open_tip_req(byte[] groupId){
        int err = 0;

        if(Constants.isOffline){
            return err;
        }


        Log.i("reqtrace", "open_tip_req");
        byte[] groupIdLenBytes = ByteUtil.shortToByte((short) 8);
        byte[] typeBytes1 = {1};

        byte[] versionBytes = ByteUtil.shortToByte((short)1);

        byte[] data = new byte[13];

        System.arraycopy(versionBytes,0,data,0,versionBytes.length);
        System.arraycopy(typeBytes1,0,data,2,typeBytes1.length);
        System.arraycopy(groupIdLenBytes, 0, data, 3, groupIdLenBytes.length);
        System.arraycopy(groupId, 0, data, 5, 8);

        Log.i("reqtrace", "notice_group_emergency_status_req");
        err = JniConfig.jniUtil.proxy_Request_send((short) 3069, (short) data.length, data);

        // The sequence number is mapped to the group id, and the group id to the current time in
        // milliseconds.
        long seq=err;
        long groupLongId=ByteUtil.bytesToLong(groupId,0);

        open_tip_req_seq_map.put(""+seq,groupLongId);
        open_tip_req_groupId_map.put(""+groupLongId,System.currentTimeMillis());

        return err;
    }

    /**
     * API request 5097 whose body is the JSON text {client_type:9}.
     */
    public static int JALSATEC_API_GET_REQ(){
        int err = 0;

        if(Constants.isOffline){
            return err;
        }

        byte[] data = null;
        try {
            JSONObject jsb= new JSONObject();
            jsb.put("client_type", 9);
            String jsonStr=jsb.toString();
            Log.i("reqtrace", "JALSATEC_API_GET_REQ jsonStr=" + jsonStr);
            data=jsonStr.getBytes();
        }catch (Exception ee){

        }




        // If building the JSON failed, nothing is sent and 0 is returned.
        if(data!=null) {
            err = JniConfig.jniUtil.proxy_Request_send((short) 5097, (short) data.length, data);
        }
        return err;
    }

    /**
     * Account verify request 3065, 108 bytes: tag 1 with the account in 64 bytes, tag 2 with the
     * password in 32 bytes and tag 3 with the language byte.
     */
    public static int BUSINESS_ACCOUNT_VERIFY_REQ(String account,String password, byte lang){
        int err = 0;

        if(Constants.isOffline){
            return err;
        }

        Log.i("reqtrace", "BUSINESS_ACCOUNT_VERIFY_REQ");



        // Shorter values are zero padded; an account over 64 bytes or a password over 32 makes
        // arraycopy throw.
        byte[] accountBytes=new byte[64];
        System.arraycopy(account.getBytes(),0,accountBytes,0,account.getBytes().length);
        byte[] passwordBytes=new byte[32];
        System.arraycopy(password.getBytes(),0,passwordBytes,0,password.getBytes().length);
        byte[] langBytes={lang};




        byte[] versionBytes = ByteUtil.shortToByte((short)3);
        byte tv= 1;
        byte[] tvlv1 = ByteUtil.shortToByte((short)64);
        byte[] tv2={2};
        byte[] tvlv2 = ByteUtil.shortToByte((short)32);
        byte[] tv3={3};
        byte[] tvlv3 = ByteUtil.shortToByte((short)1);

        byte[] data = new byte[2+1+2+64+1+2+32+1+2+1];

        System.arraycopy(versionBytes,0,data,0,2);
        System.arraycopy(new byte[]{tv},0,data,2,1);
        System.arraycopy(tvlv1,0,data,3,2);
        System.arraycopy(accountBytes, 0, data, 5, 64);

        System.arraycopy(tv2,0,data,69,1);
        System.arraycopy(tvlv2,0,data,70,2);
        System.arraycopy(passwordBytes, 0, data, 72, 32);

        System.arraycopy(tv3,0,data,104,1);
        System.arraycopy(tvlv3,0,data,105,2);
        System.arraycopy(langBytes, 0, data, 107, 1);

        err = JniConfig.jniUtil.proxy_Request_send((short) 3065, (short) data.length, data);

        return err;
    }

    /**
     * User id validation request 3071: tag 2 with the 2-byte user count and tag 3 with 8 bytes per
     * user id, 10 + 8n bytes in all. A null list sends a count of 0 and no ids.
     */
    public static int USER_ID_VALIDATION_QUERY_REQ(List<UserEntity> userList){
        int err = 0;

        if(Constants.isOffline){
            return err;
        }

        Log.i("idcheck", "USER_ID_VALIDATION_QUERY_REQ");


        int user_count=0;
        if (userList != null) {
            user_count=userList.size();
        }

        byte[] versionBytes = ByteUtil.shortToByte((short)2);
        byte tv= 2;
        byte[] tvlv1 = ByteUtil.shortToByte((short)2);
        byte[] userCount = ByteUtil.shortToByte((short)user_count);

        byte[] tv2={3};
        byte[] tvlv2 = ByteUtil.shortToByte((short)(user_count*8));



        byte[] data = new byte[2+1+2+2+1+2+user_count*8];

        System.arraycopy(versionBytes,0,data,0,2);
        System.arraycopy(new byte[]{tv},0,data,2,1);
        System.arraycopy(tvlv1,0,data,3,2);
        System.arraycopy(userCount,0,data,5,2);
        System.arraycopy(tv2,0,data,7,1);
        System.arraycopy(tvlv2,0,data,8,2);


        if (userList != null) {
            // Ids are written from byte 10 at 8-byte steps.
            for (int i = 0; i < userList.size(); i++) {
                byte[] userIdBytes = ByteUtil.longToByte(userList.get(i).getUserId());
                System.arraycopy(userIdBytes, 0, data, 10 + i * 8, userIdBytes.length);
            }
        }


        err = JniConfig.jniUtil.proxy_Request_send((short) 3071, (short) data.length, data);

        return err;

    }

    /**
     * Join apply list request 3083 with the 8-byte group id.
     */
    public static int notice_group_join_apply_list_req(byte[] groupId){
        int err = 0;

        if(Constants.isOffline){
            return err;
        }

        Log.i("reqtrace", "notice_group_join_apply_list_req");
        byte[] groupIdLenBytes = ByteUtil.shortToByte((short) 8);
        byte[] typeBytes1 = {1};

        byte[] versionBytes = ByteUtil.shortToByte((short)1);

        byte[] data = new byte[13];

        System.arraycopy(versionBytes,0,data,0,versionBytes.length);
        System.arraycopy(typeBytes1,0,data,2,typeBytes1.length);
        System.arraycopy(groupIdLenBytes, 0, data, 3, groupIdLenBytes.length);
        System.arraycopy(groupId, 0, data, 5, 8);

        err = JniConfig.jniUtil.proxy_Request_send((short) 3083, (short) data.length, data);

        return err;
    }

    /**
     * Join apply result request 3085: tag 1 with the group id, then one tag 2 entry per apply item
     * with length 5 and five bytes, 8 bytes each. Example: two items give 13 + 16 = 29 bytes and a
     * count of 3.
     */
    public static int notice_group_join_apply_result_info_req(byte[] groupId,List<byte[]> apply_list){
        int err = 0;

        if(Constants.isOffline){
            return err;
        }

        Log.i("reqtrace", "notice_group_join_apply_result_info_req");
        byte[] groupIdLenBytes = ByteUtil.shortToByte((short) 8);
        byte[] typeBytes1 = {1};

        // The count 1 + n is narrowed through a byte before becoming a 2-byte value.
        byte[] arr_len= ByteUtil.shortToByte((short) (byte) ( 1+ apply_list.size() ) );


        byte[] data = new byte[13+apply_list.size()*8];

        System.arraycopy(arr_len,0,data,0,arr_len.length);
        System.arraycopy(typeBytes1,0,data,2,typeBytes1.length);
        System.arraycopy(groupIdLenBytes, 0, data, 3, groupIdLenBytes.length);
        System.arraycopy(groupId, 0, data, 5, 8);

        for(int i=0;i<apply_list.size();i++){
            byte[] typeBytes2={2};
            byte[] groupIdLenBytes2 = ByteUtil.shortToByte((short) 5);

            System.arraycopy(typeBytes2,0,data,13+i*8,typeBytes2.length);
            System.arraycopy(groupIdLenBytes2,0,data,14+i*8,groupIdLenBytes2.length);
            System.arraycopy(apply_list.get(i),0,data,16+i*8,5);

        }

        err = JniConfig.jniUtil.proxy_Request_send((short) 3085, (short) data.length, data);




        return err;
    }

    /**
     * Tip delete request 3073 with one entry, tag 1, whose value is a 2-byte count then 8 bytes
     * per tip id. Example: three tips give a 26-byte value and 31 bytes in all.
     */
    public static int delete_tip_req(List<TipEntity> tipList){
        int err = 0;

        if(Constants.isOffline){
            return err;
        }

        Log.i("reqtrace", "delete_tip_req");


        byte[] ver = ByteUtil.shortToByte((short) 1);
        byte[] typeBytes1 = {1};

        byte[] arr_len= ByteUtil.shortToByte((short) (2+tipList.size()*8) );
        byte[] tatal_list_count= ByteUtil.shortToByte((short)tipList.size() );


        byte[] data = new byte[5+tatal_list_count.length+tipList.size()*8];

        System.arraycopy(ver,0,data,0,2);
        System.arraycopy(typeBytes1,0,data,2,typeBytes1.length);
        System.arraycopy(arr_len, 0, data, 3, arr_len.length);
        System.arraycopy(tatal_list_count, 0, data, 5, tatal_list_count.length);


        for(int i=0;i<tipList.size();i++){

            byte[] tip_bytes=ByteUtil.longToByte(tipList.get(i).getTipId());

            System.arraycopy(tip_bytes,0,data,7+i*8,8);

        }

        err = JniConfig.jniUtil.proxy_Request_send((short) 3073, (short) data.length, data);




        return err;
    }

    /**
     * VIP verify request 3075: tag 3 whose value is the token, zero padded or cut to 32 bytes,
     * followed by the trimmed VIP text.
     */
    public static int vip_verify_req(String vip,String vip_token){
        int err = 0;


        if(Constants.isOffline){
            return err;
        }


        // A null VIP returns 0 without sending; vip_token must not be null.
        if(vip==null){
            return err;
        }



        byte[] vipBytes=vip.trim().getBytes();

        byte[] token=new byte[32];

        if(vip_token.getBytes().length<=32){
            System.arraycopy(vip_token.getBytes(),0,token,0,vip_token.getBytes().length);
        }else {
            System.arraycopy(vip_token.getBytes(), 0, token, 0, 32);
        }


        byte[] ver = ByteUtil.shortToByte((short) 1);
        byte[] typeBytes1 = {3};

        byte[] arr_len= ByteUtil.shortToByte((short) (32+vipBytes.length) );





        byte[] data = new byte[5+token.length+vipBytes.length];

        System.arraycopy(ver,0,data,0,2);
        System.arraycopy(typeBytes1,0,data,2,typeBytes1.length);
        System.arraycopy(arr_len, 0, data, 3, arr_len.length);


        System.arraycopy(token, 0, data, 5, token.length);


        System.arraycopy(vipBytes, 0, data, 5+token.length,vipBytes.length);



        err = JniConfig.jniUtil.proxy_Request_send((short) 3075, (short) data.length, data);




        return err;
    }

    /**
     * VIP information request, also code 3075: tag 4 with the byte 1 and the 8-byte VIP id.
     */
    public static int vip_Infor_req(long vipId){
        int err = 0;

        if(Constants.isOffline){
            return err;
        }

        // A VIP id of 0 returns 0 without sending.
        if(vipId==0){
            return err;
        }

        byte[] vipBytes=ByteUtil.longToByte(vipId);
        byte[] valueBytes={1};

        byte[] ver = ByteUtil.shortToByte((short) 1);
        byte[] typeBytes1 = {4};

        byte[] arr_len= ByteUtil.shortToByte((short) 9 );


        byte[] data = new byte[14];

        System.arraycopy(ver,0,data,0,2);
        System.arraycopy(typeBytes1,0,data,2,typeBytes1.length);
        System.arraycopy(arr_len, 0, data, 3, arr_len.length);


        System.arraycopy(valueBytes,0,data,5,valueBytes.length);
        System.arraycopy(vipBytes, 0, data, 6, vipBytes.length);

        // A request for this VIP is already pending: return its sequence number
        if(vip_info_req_vip_map.get(""+vipId)==null) {

            // The first request for this VIP is sent and recorded in both maps.
            Log.i("reqtrace", "vip_Infor_req vipUserId=" + vipId);

            err = JniConfig.jniUtil.proxy_Request_send((short) 3075, (short) data.length, data);
            vip_info_req_vip_map.put("" + vipId, "" + err);
            vip_info_req_seq_map.put("" + err, "" + vipId);
        }else {

            // A pending request's stored sequence number is returned instead. A value that does
            // not parse gives 0.
            String rr=vip_info_req_vip_map.get(""+vipId);
            err=0;
            try{
                err=Integer.parseInt(rr);
            }catch (Exception ee){
            }
        }

        return err;
    }

    /**
     * Ordinary account information request 3077 with no body.
     */
    public static int ordinary_account_info_req(){
        int err = 0;

        if(Constants.isOffline){
            return err;
        }
        err = JniConfig.jniUtil.proxy_Request_send((short) 3077, (short) 0, null);

        return err;
    }

    /**
     * News range request 3079: tag 1 with the from and to ids, 8 bytes each.
     */
    public static int jalsatec_news_req(long from_id,long to_id){
        int err = 0;



        if(Constants.isOffline){
            return err;
        }

        // Not sent when Constants.softClientType is 2, as well as while offline.
        if(Constants.softClientType==2){
            return err;
        }

        byte[] ver = ByteUtil.shortToByte((short) 1);
        byte[] typeBytes1 = {1};

        byte[] arr_len= ByteUtil.shortToByte((short) (16) );


        byte[] data = new byte[21];

        System.arraycopy(ver,0,data,0,2);
        System.arraycopy(typeBytes1,0,data,2,typeBytes1.length);
        System.arraycopy(arr_len, 0, data, 3, arr_len.length);


        byte[] from = ByteUtil.longToByte(from_id);
        byte[] to=ByteUtil.longToByte(to_id);
        System.arraycopy(from, 0, data, 5, 8);
        System.arraycopy(to,0,data,13,8);

        err = JniConfig.jniUtil.proxy_Request_send((short) 3079, (short) data.length, data);

        return err;
    }

    /**
     * Member edit request 3081: tag 1 with the group id and tag 2 with a 2-byte user count, then 6
     * bytes per user. Example: two users give 18 + 12 = 30 bytes.
     */
    public static int notice_group_member_edit_req(byte[] groupId,List<UserEntity> users){
        int err = 0;

        if(Constants.isOffline){
            return err;
        }

        byte[] ver = ByteUtil.shortToByte((short) 2);

        byte[] typeBytes1 = {1};

        byte[] arr_len1= ByteUtil.shortToByte((short) (8) );


        byte[] typeBytes2 = {2};
        byte[] arr_len2= ByteUtil.shortToByte((short) (2+6*users.size()) );

        byte[] user_count= ByteUtil.shortToByte((short) users.size() );



        byte[] data = new byte[18+6*users.size()];

        System.arraycopy(ver,0,data,0,2);
        System.arraycopy(typeBytes1,0,data,2,typeBytes1.length);
        System.arraycopy(arr_len1, 0, data, 3, arr_len1.length);

        System.arraycopy(groupId, 0, data, 5, 8);

        System.arraycopy(typeBytes2,0,data,13,typeBytes1.length);
        System.arraycopy(arr_len2, 0, data, 14, arr_len2.length);
        System.arraycopy(user_count, 0, data, 16, user_count.length);

        for(int i=0;i<users.size();i++){
            UserEntity userEntity=users.get(i);
            Log.i("reqtrace","changed user="+userEntity.getUserId()+"role="+userEntity.getRoleType()+"userEntity.getop="+userEntity.getOperateType());

            // Each user is a 4-byte id (the long id cast to int), an operate byte and a role byte.
            byte[] u_id=ByteUtil.int2byte((int)users.get(i).getUserId());
            byte[] u_op={users.get(i).getOperateType()};
            byte[] u_role={users.get(i).getRoleType()};

            System.arraycopy(u_id,0,data,18+i*6,4);
            System.arraycopy(u_op,0,data,22+i*6,1);
            System.arraycopy(u_role,0,data,23+i*6,1);
        }

        err = JniConfig.jniUtil.proxy_Request_send((short) 3081, (short) data.length, data);

        return err;
    }

    /**
     * Alias set request 3087: tag 1 with the alias bytes and tag 2 with the on flag.
     */
    public static int ACCOUNT_ALIAS_SET_REQ(byte[]account_alias,byte account_alias_on){
        int err=0;


        if(Constants.isOffline){
            return err;
        }

        byte[]tv1={1};
        byte[]tlv1=ByteUtil.shortToByte((short)account_alias.length);
        byte[]tv2={2};
        byte[]tlv2=ByteUtil.shortToByte((short)(1));
        byte[] tv3=new byte[] { account_alias_on};

        // Size: the count and tag-1 header (5 bytes), the alias, and 4 bytes for tag 2.
        byte[]data=new byte[5+account_alias.length+1+2+1];
        System.arraycopy(ByteUtil.shortToByte((short)2),0,data,0,2);
        System.arraycopy(tv1,0,data,2,1);
        System.arraycopy(tlv1,0,data,3,2);
        System.arraycopy(account_alias,0,data,5,account_alias.length);

        System.arraycopy(tv2,0,data,5+account_alias.length,1);
        System.arraycopy(tlv2,0,data,6+account_alias.length,2);
        System.arraycopy(tv3,0,data,8+account_alias.length,1);


        Log.i("reqtrace","ACCOUNT_ALIAS_SET_REQ data.length="+data.length+"accountAliasLen="+account_alias.length);

        err = JniConfig.jniUtil.proxy_Request_send((short) 3087, (short) data.length, data);
        return err;
    }

    /**
     * Extra member request 3089 with the 8-byte group id.
     */
    public static int NOTICE_GROUP_EXT_MEMBER_GET__REQ(byte[] groupId){
        int err = 0;

        if(Constants.isOffline){
            return err;
        }

        byte[] groupIdLenBytes = ByteUtil.shortToByte((short) 8);
        byte[] typeBytes1 = {1};
        byte[] versionBytes = ByteUtil.shortToByte((short) 1);

        byte[] data = new byte[13];
        System.arraycopy(versionBytes, 0, data, 0, versionBytes.length);
        System.arraycopy(typeBytes1, 0, data, 2, typeBytes1.length);
        System.arraycopy(groupIdLenBytes, 0, data, 3, groupIdLenBytes.length);
        System.arraycopy(groupId, 0, data, 5, 8);
        MyLog.write("reqtrace", "notice_group_emergency_status_req");

        err = JniConfig.jniUtil.proxy_Request_send((short) 3089, (short) data.length, data);

        return err;
    }

    /**
     * Safety information sync 5001 with the JSON text as body, or with no body when the text is
     * null. No offline check is made.
     */
    public static int SAFETY_INFO_SYS_REQ(String data){
        int err=0;


        if(data==null){
            err = JniConfig.jniUtil.proxy_Request_send((short) 5001, (short) 0, null);
        }else {
            byte[] req_data= data.getBytes();

            err = JniConfig.jniUtil.proxy_Request_send((short) 5001, (short) req_data.length, req_data);
        }
        return err;
    }

    /**
     * Channel join request 5003, with the same body convention.
     */
    public static int SAFETY_CHANNEL_JOIN_REQ(String data){
        int err=0;
        if(data==null){
            err = JniConfig.jniUtil.proxy_Request_send((short) 5003, (short) 0, null);
        }else {
            byte[] req_data= data.getBytes();

            err = JniConfig.jniUtil.proxy_Request_send((short) 5003, (short) req_data.length, req_data);
        }

        return err;

    }

    /**
     * Channel quit request 5005, with the same body convention.
     */
    public static int SAFETY_CHANNEL_QUIT_REQ(String data){
        int err=0;
        if(data==null){
            err = JniConfig.jniUtil.proxy_Request_send((short) 5005, (short) 0, null);
        }else {
            byte[] req_data= data.getBytes();

            err = JniConfig.jniUtil.proxy_Request_send((short) 5005, (short) req_data.length, req_data);
        }

        return err;
    }

    /**
     * News request 5007, with the same body convention.
     */
    public static int SAFETY_NEWS_REQ(String data){
        int err=0;
        if(data==null){
            err = JniConfig.jniUtil.proxy_Request_send((short) 5007, (short) 0, null);
        }else {
            byte[] req_data= data.getBytes();

            err = JniConfig.jniUtil.proxy_Request_send((short) 5007, (short) req_data.length, req_data);
        }

        return err;
    }

    /**
     * Counts open tips that the user has not yet seen in their current state, reading
     * tip_<account>_<groupId>.
     */
    public static int getAllNewTipCount(List<TipEntity> tipList,long groupId){


        int newTipCount=0;
        try {

            // A null or empty list gives 0. Any error, such as a missing context, returns the
            // count reached so far.
            SharedPreferences sharedPref = Constants.mContext.getSharedPreferences("tip_" + Constants.account + "_" + groupId, Context.MODE_PRIVATE);

            if(tipList==null)return 0;
            if(tipList.size()<=0)return 0;
            // A tip counts as new if its current state has not been recorded yet
            for (int i = 0; i < tipList.size(); i++) {
                TipEntity tipEntity=tipList.get(i);
                // A tip counts when its key <tipId>_<state> is absent or empty and its state is
                // not 3. Example: tip 42 in state 1 with no key counts; tip 43 in state 3 never
                // does; tip 44 in state 2 with a non-empty 44_2 does not.
                if(sharedPref.getString(tipEntity.getTipId()+"_"+tipEntity.getState(),"").equals("")){
                    if(tipEntity.getState()!=3) {
                        newTipCount++;
                    }
                }
            }
            return newTipCount;
        }catch (Exception ee){
            return newTipCount;
        }
    }

    /**
     * Check-in report request 5025 with the JSON text as body, or no body when null.
     */
    public static int check_in_report_req(String value){
        Log.i("reqtrace","check_in_report_req jsonData="+value);

        int err=0;
        if(value==null){
            err = JniConfig.jniUtil.proxy_Request_send((short) 5025, (short) 0, null);
        }else {
            byte[] req_data= value.getBytes();

            err = JniConfig.jniUtil.proxy_Request_send((short) 5025, (short) req_data.length, req_data);
        }

        return err;

    }

    /**
     * Check-in status request 5029 with the JSON text as body, or no body when null.
     */
    public static int check_in_status_req(String value){

        Log.i("reqtrace","check_in_status_req="+value);

        int err=0;
        if(value==null){
            err = JniConfig.jniUtil.proxy_Request_send((short) 5029, (short) 0, null);
        }else {
            byte[] req_data= value.getBytes();

            err = JniConfig.jniUtil.proxy_Request_send((short) 5029, (short) req_data.length, req_data);
        }

        return err;
    }

    /**
     * Check-in selected status request 5031 with the JSON text as body, or no body when null.
     */
    public static int check_in_selected_status_req(String value){

        Log.i("reqtrace","check_in_selected_status_req="+value);

        int err=0;
        if(value==null){
            err = JniConfig.jniUtil.proxy_Request_send((short)5031, (short) 0, null);
        }else {
            byte[] req_data= value.getBytes();

            err = JniConfig.jniUtil.proxy_Request_send((short) 5031, (short) req_data.length, req_data);
        }

        return err;
    }

    /**
     * Data sync request 4019 with no body.
     */
    public static int synchronous_data_req(){
        Log.i("reqtrace","synchronous_data_req");

        // The sequence number is stored in JNIMsgProxy.synchronous_data_req_msg_seq and also
        // returned.
        JNIMsgProxy.synchronous_data_req_msg_seq=JniConfig.jniUtil.proxy_Request_send((short) 4019, (short) 0, null);
        return JNIMsgProxy.synchronous_data_req_msg_seq;

    }

    /**
     * Role types 1, 2 and 3 count as manager roles; 0 and every other value do not.
     */
    public static boolean isManager(byte roleType){
        if(roleType==2||roleType ==1||roleType==3)return true;
        return false;
    }

    public static void ConfirmMessage(MessageEntity message,byte[] mediaId){
    }

    public static void ConfirmOrganizationMessage(byte[] mediaId){
    }
}
