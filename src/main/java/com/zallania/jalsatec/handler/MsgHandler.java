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

/**
 * 消息处理类
 */
public class MsgHandler {
    private static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";
    private static final String EXTRA_BADGE_COUNT = "badge_count";
    private static final String EXTRA_BADGE_COUNT_CLASS_NAME = "badge_count_class_name";
    private static final String EXTRA_BADGE_COUNT_PACKAGE_NAME = "badge_count_package_name";
    private static final String TAG = "BadgeUtil";

    public static MyMessageDialog kickOffDialog;

    public static Map<String, String> groupMemberAlias = new HashMap<>();

    public static Handler mainHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            Log.i("msg_trace", "MsgHandler handler msg.what=" + msg.what);

            if (msg.what == 1) {
                MyLog.write("msg_trace", "Login timer timeout:Constants.isOffline="
                        + Constants.isOffline + "Constants.isConnetInternet=" + Constants.isConnetInternet);
                if (Constants.isOffline) {//接口脱网的情况下
                    MsgManager.stopTimerTaskMsg(-1003);
                    MsgManager.startTimerTaskMsg(-1003);
                    if (Constants.mContext != null && Constants.isConnetInternet) {
                        new LoginServiceInThread().startLogin();
                    }
                }

            } else if (msg.what == 2) {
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
                if (JNIMsgProxy.isNeedDeleteApplyListData && Constants.mContext != null) {
                    JNIMsgProxy.isNeedDeleteApplyListData = false;
                    new ApplyDao(Constants.mContext).deleteAllByAccount(Constants.account);
                }
            } else if (msg.what == 4) {

                Bundle b = msg.getData();
                short len = b.getShort("len");
                byte[] data = b.getByteArray("data");
                MessageEntity messageEntity = MsgHandler.parseRevMessage(len, data);


                byte[] confirmMessageIds = msg.getData().getByteArray("confirmMessageId");
                if (confirmMessageIds != null) {
                    Log.i("msg_trace", "MsgHandler getConfirmMessageId=" + new String(confirmMessageIds).trim());
                }
                MyLog.write("msg_trace", "GetMessage isnull=" + (messageEntity == null));
                if (messageEntity == null) {
                    MsgHandler.ConfirmMessage(messageEntity, confirmMessageIds);
                    return;
                } else {
                    if (messageEntity.getSenderShortNum() == Constants.shortNum
                            && (messageEntity.getStateCode() == 7 || messageEntity.getStateCode() == 12)) {
                        if (TipTypeActivity.anoymousTipReportNoticeIds.get(messageEntity.getTipId() + "") != null) {
                            MsgHandler.ConfirmMessage(messageEntity, confirmMessageIds);
                            return;
                        }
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

                if (messageEntity.getStateCode() == 14) {//撤销了重新团聚
                    MainActivity.ongoingReunification.remove("" + messageEntity.getGroupId());
                    String reunificationPath = Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/notice/" + messageEntity.getGroupId() + "/" + "reunification_statue.xml";
                    File reunificationStatueFile = new File(reunificationPath);
                    reunificationStatueFile.delete();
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
                    MainActivity.ongoingReunification.put("" + messageEntity.getGroupId(), "" + messageEntity.getGroupId());
                    if (Constants.mContext != null && Constants.mContext instanceof ChatActivity && ChatActivity.groupEntity.getGroupId() == messageEntity.getGroupId() && ChatActivity.handler != null) {
                        ChatActivity.handler.sendEmptyMessage(58);
                    }
                } else if (messageEntity.getStateCode() == 15) {//重新团聚的解析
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
                if (messageEntity.getSenderShortNum() == Constants.shortNum && messageEntity.getMessageType() != 18) {
                    MsgHandler.ConfirmMessage(messageEntity, confirmMessageIds);
                    return;
                }
                if ((messageEntity.getSenderShortNum() == Constants.shortNum || (messageEntity.getStateCode() == 11)) && MainActivity.groups.get(messageEntity.getGroupId() + "") != null
                        && MainActivity.groups.get(messageEntity.getGroupId() + "").getGroupRoleType() == 0) {
                    MyLog.write("msg_trace", "Tip Forward In myself return");
                    MsgHandler.ConfirmMessage(messageEntity, confirmMessageIds);
                    return;
                }

                if (MainActivity.handler != null && messageEntity.getStateCode() != 15) {
                    try {
                        byte messageType = messageEntity.getMessageType();
                        byte state = messageEntity.getStateCode();
                        MyLog.write("msg_trace", "make the app to forgroung BackGroundService.isBackGround2=" + BackGroundService.isBackGround + "state=" + state + "messageType=" + messageType);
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
                    Message msg2 = new Message();
                    msg2.what = 33;
                    msg2.getData().putSerializable("messageEntity", messageEntity);
                    MainActivity.handler.sendMessage(msg2);
                }

                if (messageEntity.getSenderShortNum() != Constants.shortNum && messageEntity.isAlias()) {
                    messageEntity.setSenderShortNum(0);
                }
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
                        List<TipEntity> groupTipList = NoticeGroupEmergencyStatusThread.groupTipsMap.get(messageEntity.getGroupId() + "");
                        if (groupTipList != null) {
                            boolean isHasThisTip = false;//是否包含这个tip
                            for (int i = 0; i < groupTipList.size(); i++) {
                                TipEntity tipEntity = groupTipList.get(i);
                                if (tipEntity != null && tipEntity.getTipId() == messageEntity.getTipId()) {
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
                        int newTipCount = MsgHandler.getAllNewTipCount(groupTipList, messageEntity.getGroupId());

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
                        if (ChatActivity.groupEntity != null && (messageEntity.getGroupId() == ChatActivity.groupEntity.getGroupId()) && Constants.isInGroup == true && ChatActivity.handler != null) {//说明正在的组和当前tip正在进行
                            Message tipmessage = new Message();
                            tipmessage.getData().putSerializable("messageEntity", messageEntity);
                            tipmessage.what = 73;
                            ChatActivity.handler.sendMessage(tipmessage);
                        }
                    }
                    File tipFileFolder = new File(FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + messageEntity.getGroupId() + "/" + "tips");
                    if (!tipFileFolder.exists()) {
                        tipFileFolder.mkdirs();
                    }
                    long tipId = messageEntity.getTipId();
                    if (tipId == 0) {
                        tipId = messageEntity.getMessageId();
                    }
                    String temp_tips_path = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + messageEntity.getGroupId() + "/" + "tips/" + "temp_" + tipId + ".tip";
                    new File(temp_tips_path);
                    String tips_path = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + messageEntity.getGroupId() + "/" + "tips/" + tipId + ".tip";
                    String downUrl = (messageEntity.getFileUrl() + "&c=" + "download");
                    MyLog.write("new _notice_info DownFileThread tipFile", "downUrl=" + downUrl);
                    try {
                        if (messageEntity.getFileUrl() != null && !messageEntity.getFileUrl().trim().equals("")) {
                            if (ReadXmlFile.tipUrlMap.get("" + messageEntity.getGroupId()) == null) {
                                ReadXmlFile.tipUrlMap.put("" + messageEntity.getGroupId(), new HashMap<String, String>());
                            }
                            ReadXmlFile.tipUrlMap.get("" + messageEntity.getGroupId()).put("" + messageEntity.getTipId(), downUrl);
                        }
                    } catch (Exception e) {

                    }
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
                    });
                }

                Log.i("offline_trace9", "离线消息:" + messageEntity.getMessageContent() +
                        "id=" + messageEntity.getMessageId());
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
                    if (!(messageEntity.getSenderShortNum() == Constants.shortNum) || messageEntity.getStateCode() == 2 || messageEntity.getStateCode() == 16 || messageEntity.getStateCode() == 4
                            || messageEntity.getStateCode() == 3 || messageEntity.getStateCode() == 5 || messageEntity.getStateCode() == 10
                            || messageEntity.getStateCode() == 11 || (messageEntity.getStateCode() == 7) || messageEntity.getStateCode() == 9
                            || messageEntity.getStateCode() == 8 || messageEntity.getStateCode() == 10 || messageEntity.getStateCode() == 11
                            || messageEntity.getStateCode() == 12 || messageEntity.getStateCode() == 15 || messageEntity.getStateCode() == 13 || messageEntity.getStateCode() == 14) {

                        if ((messageEntity.getSenderShortNum() == Constants.shortNum && messageEntity.getStateCode() == 7)) {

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

                            if (Constants.mContext instanceof NoticeGroupsActivity) {
                                if (NoticeGroupsActivity.handler != null) {
                                    NoticeGroupsActivity.handler.sendEmptyMessage(3);// 更新组界面显示
                                }
                            }
                            MsgHandler.ConfirmMessage(messageEntity, confirmMessageIds);
                            return;
                        }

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
                            if (messageEntity.getStateCode() != 7 && messageEntity.getStateCode() != 11 && messageEntity.getStateCode() != 12) {
                                if (messageEntity.getMessageType() != 18) {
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
                if (BackGroundService.isBackGround == true) {//如果是在后台就设置未读消息数
                    MsgHandler.setBadgeCount(Constants.mContext, Constants.backgroundUnReadCount);
                }

                // 服务已收到离线消息,需要确认消息.
                MsgHandler.ConfirmMessage(messageEntity, confirmMessageIds);
            } else if (msg.what == 5) {
                if (JNIMsgProxy.isKickOff == true) {
                    return;
                }

                try {
                    BadgeUtil.sendBadgeNotification(null, 0, Constants.mContext, Constants.backgroundUnReadCount, Constants.backgroundUnReadCount);
                } catch (Exception e1) {

                }
                setBadgeCount(Constants.mContext, Constants.backgroundUnReadCount);
            } else if (msg.what == 7) {
                byte[] data = msg.getData().getByteArray("data");

                byte[] fistname = new byte[20];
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
                BusinessConstants.teacherId = BackGroundService.user.getTeacherId() + "";
                Log.i("msg_trace", "user_res Constants.teacherId=" + BusinessConstants.teacherId);

                byte[] gmails = new byte[50];
                System.arraycopy(data, 405, gmails, 0, 50);
                String gmail = "" + new String(gmails).trim();
                BackGroundService.user.setGmail(gmail);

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
                if (iCrisisGroupSize > (data.length - offset) / 30) {
                    iCrisisGroupSize = (data.length - offset) / 30;
                }
                BackGroundService.user.setCrisisSize(iCrisisGroupSize);

                if (iCrisisGroupSize > 0) {
                    byte[] crisisGroupByte = new byte[iCrisisGroupSize * 30];
                    System.arraycopy(data, offset, crisisGroupByte, 0, iCrisisGroupSize * 30);
                    BackGroundService.user.setCrisisGroupBytes(crisisGroupByte);

                    String asCrisisGroupStr = "";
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

                    SharedPreferences business_user_info = Constants.mContext.getSharedPreferences("business_user_info", Constants.mContext.MODE_PRIVATE);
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
                JNIMsgProxy.is_profile_ext_res = true;
                BackGroundService.is_personal_info_get_res = true;
                SharedPreferences persionSharedPreferences = PreferenceManager.getDefaultSharedPreferences(Constants.mContext);
                SharedPreferences.Editor persionEditor = persionSharedPreferences.edit();
                persionEditor.putInt("setRosterPermission", BackGroundService.user.getRosterPermission());
                persionEditor.putString("teacherId", BackGroundService.user.getTeacherId());
                persionEditor.commit();

                BusinessConstants.rosterPermission = BackGroundService.user.getRosterPermission();

                if (JNIMsgProxy.flag.equals("PasswordChangeActivity_changePwd")) {
                    if (PasswordChangeActivity.handler != null) {
                        PasswordChangeActivity.handler.sendEmptyMessage(3);
                    }
                }

                if (Constants.loginUser != null && BackGroundService.user != null) {
                    Constants.loginUser.setName(BackGroundService.user.getFirstname() + " " + BackGroundService.user.getLastname());
                }
            } else if (msg.what == 8) {
                if (Constants.isOffline == false) {
                    JniConfig.jniUtil.profile_ext_req(0, null);
                }
            } else if (msg.what == 9) {
                Bundle b = msg.getData();
                int listCnt = b.getInt("listCnt", 0);
                byte[] list = b.getByteArray("list");


                Log.i("msg_trace", "alert_group_list_res count=" + listCnt + "list.len=" + list.length);
                if (listCnt > list.length / (4 + 64 + 8 + 8 + 128)) {
                    listCnt = list.length / (4 + 64 + 8 + 8 + 128);
                }
                JNIMsgProxy.alertGroups.clear();
                List<String> alertGroupIdList = new ArrayList<String>();
                SharedPreferences alertDetailsSharedPreferences = Constants.mContext.getSharedPreferences("alertGroupDetails" + Constants.account, Constants.mContext.MODE_PRIVATE);
                for (int i = 0; i < listCnt; i++) {
                    byte[] id = new byte[4];
                    byte[] name = new byte[64];
                    byte[] chatId = new byte[8];
                    byte[] time = new byte[8];
                    byte[] xmlUrl = new byte[128];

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
                    File xmlFound = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/xml/alertgroup");
                    if (!xmlFound.exists()) {
                        xmlFound.mkdirs();
                    }
                    File xmlFile = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/xml/alertgroup" + "/" + id_int + ".xml");
                    long oldTimestamps = alertDetailsSharedPreferences.getLong(id_int + "", 0);
                    Log.i("msg_trace", "alertgroup oldTimeStamp=" + oldTimestamps + "timeStamp=" + timeStatmps);
                    if (oldTimestamps != timeStatmps || !xmlFile.exists()) {
                        ReadXML readXml = new ReadXML();
                        readXml.downAlertGroupXml(xml_url_string, 1, id_int, timeStatmps);
                    }
                    JNIMsgProxy.alertGroups.add(alertGroup);
                }
                if (JNIMsgProxy.alertGroups.size() > 1) {
                    try {
                        MsgHandler.shellsort(JNIMsgProxy.alertGroups, JNIMsgProxy.alertGroups.size());
                    } catch (Exception e) {

                    }

                }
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


                if (ReportEmergencyActivity.handler != null) {
                    ReportEmergencyActivity.handler.sendEmptyMessage(22);
                }
                if (Constants.mContext != null && Constants.mContext instanceof ReportActivity) {
                    ReportActivity.handler.sendEmptyMessage(2);
                }
            } else if (msg.what == 10) {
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
                if (Constants.isOffline == false) {
                    NOTICE_GROUP_LIST_REQ();
                }
            } else if (msg.what == 14) {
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
                if (MainActivity.handler != null) {
                    MainActivity.handler.sendEmptyMessage(78);
                }
                try {

                    MyLog.write("msg_trace", "sysinfo 0 Constants.isOffline=" + Constants.isOffline);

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

                        MsgManager.BackGroundLoginDelateTime = 15000;
                        JNIMsgProxy.autherInCount = 0;
                        MyLog.write("msg_trace", "sysinfo 1");
                        MsgManager.stopTimerTaskMsg(-1003);
                        MsgManager.startTimerTaskMsg(-1003);
                        MyLog.write("msg_trace", "sysinfo 2");
                        if (Constants.mContext != null) {
                            MyLog.write("msg_trace", "sysinfo 3");
                            new LoginServiceInThread().startLogin();
                            MyLog.write("msg_trace", "sysinfo 4");
                        }
                    }

                    if (MySettingActivity.isClearRosterPermissionVersion && Constants.mContext != null) {
                        SharedPreferences saferosterPremission_sharedPreferences = Constants.mContext.getSharedPreferences("roster_permission" + Constants.account, Constants.mContext.MODE_PRIVATE);
                        SharedPreferences.Editor roster_permission_prefs = saferosterPremission_sharedPreferences.edit();
                        roster_permission_prefs.clear();
                        roster_permission_prefs.commit();

                        SharedPreferences xml_sharedPStaffers = Constants.mContext.getSharedPreferences("xml" + Constants.account, Constants.mContext.MODE_PRIVATE);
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
                JNIMsgProxy.isScopeRes = false;
                if (JNIMsgProxy.flag.equals("InternalNoticeActiviy")) {
                    if (InternalNoticeSendActivity.noticeHandler != null) {
                        InternalNoticeSendActivity.noticeHandler.sendEmptyMessage(8);
                    }
                }
                if (VideoPlayerActivity.handler != null) {
                    VideoPlayerActivity.handler.sendEmptyMessage(1);
                }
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
                try {
                    MessageDao noticeMessageDao = new MessageDao(Constants.mContext);
                    noticeMessageDao.intLastRevNoticeIDs(100);
                    NoticeDataBase noticeDataBase = new NoticeDataBase(Constants.mContext);
                    noticeDataBase.intLastRevIds(100);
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

                try {
                    long groupId = msg.getData().getLong("groupId");
                    MainActivity.lastMessageMap.remove("" + groupId);
                    if (MainActivity.groups.get(groupId + "") != null) {
                        MainActivity.groups.get("" + groupId).setLastMessageEntity(new MessageEntity());
                    }
                    MainActivity.ongoingAlertMaps.remove("" + groupId);
                    MainActivity.panicMaps.remove("" + groupId);//删除紧急支援的紧急广播纪录
                    MessageDao msgDao = new MessageDao(Constants.mContext);
                    msgDao.deleteMessageByGroupId(groupId);
                    GroupDao groupDao = new GroupDao(Constants.mContext);
                    groupDao.deleteByGroupId(Constants.account, "" + groupId);

                    NoticeGroupDetailsDB noticeGroupDetailsDB = new NoticeGroupDetailsDB(Constants.mContext);
                    noticeGroupDetailsDB.deleteByGroupId(Constants.account, "" + groupId);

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
                String groupChannelinfos = null;
                try {
                    JSONObject json = new JSONObject();
                    JSONArray subscribed_channels = new JSONArray();

                    SafetySubscribedChannelDao subscribedChannelDao = new SafetySubscribedChannelDao(Constants.mContext);
                    List<SafetyChannelsEntity> subscribedChannels = subscribedChannelDao.getChannels();
                    SafetyNewsDao safetyNewsDao = new SafetyNewsDao(Constants.mContext);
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
                SAFETY_INFO_SYS_REQ(groupChannelinfos);
            } else if (msg.what == 20) {
                msg.getData().getString("data");
            } else if (msg.what == 23) {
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
                    if (checkInMessageEntity.getSenderShortNum() != Constants.shortNum && !isGroupMute) {
                        if (MainActivity.handler != null) {
                            Message msg11 = new Message();
                            msg11.getData().putBoolean("isNeedPlaySound", true);
                            msg11.getData().putBoolean("isCheckInSound", true);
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
                    if (checkInMessageEntity.getSenderShortNum() != Constants.shortNum && checkInMessageEntity.isAlias()) {
                        checkInMessageEntity.setSenderShortNum(0);
                    }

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
                    checkInMessageEntity.setSendTime(close_time / 1000);
                    checkInMessageEntity.setMessageTime(close_time / 1000);
                    checkInMessageEntity.setMessageContent(check_in_subject);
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
                synchronous_data_req();
            } else if (msg.what == 27) {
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
                String checkInId = msg.getData().getString("checkInId");
                long group_id = msg.getData().getLong("group_id");
                long report_time = msg.getData().getLong("report_time") / 1000;
                int optionid = msg.getData().getInt("check_in_option_id");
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
                    String comment = "";
                    try {

                        String check_in_json_data = messageEntity.getCheck_in_json_data();
                        JSONObject jsonObject = new JSONObject(check_in_json_data);
                        comment = jsonObject.getString("comment");

                    } catch (Exception e) {
                    }
                    MessageDao messageDao = new MessageDao(Constants.mContext);
                    messageDao.updateCheckInMessageReportedState(messageEntity.getGroupId(), messageEntity.getCheck_in_id(), optionid, comment);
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


}
