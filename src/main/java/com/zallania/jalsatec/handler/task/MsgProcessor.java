/*
 * Turns the expiry of a timer, named by an int id, into a reaction, mostly by posting a fixed
 * empty message to the static handler of the screen or service waiting on it and skipping that
 * step when the handler is null. A few cases re-arm their own timer through MsgManager, stopping
 * then starting it, and resend the request, which makes them repeat while the condition holds. The
 * background-login case probes the network off the calling thread, stores the result in
 * Constants.isConnetInternet and either notifies MsgHandler.mainHandler or reschedules itself with
 * a delay that depends on a retry count. Ids with no case here are treated as request sequence
 * numbers.
 */
package com.zallania.jalsatec.handler.task;

import android.os.Message;
import android.util.Log;

import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.jalsatec.activity.circle.CircleEditActivity;
import com.zallania.jalsatec.activity.creategroup.CreateGroupMainActivity;
import com.zallania.jalsatec.activity.creategroup.SelectTipFilesActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.myaccount.ChangePwdActivity;
import com.zallania.jalsatec.activity.myaccount.EditAccountActivity;
import com.zallania.jalsatec.activity.myservice.SubscribeActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.DetailsActivity;
import com.zallania.jalsatec.activity.noticegroup.TipTypeActivity;
import com.zallania.jalsatec.activity.setting.FeadBackActivity;
import com.zallania.jalsatec.activity.setting.MySettingsActivity;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.service.AlertSoundService;
import com.zallania.jalsatec.service.VibrateService;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.WakeLockUtil;
import com.zallania.jalsatec.widget.qr.CaptureActivity;
import com.zallania.log.MyLog;
import com.zallania.support.CheckIsConnectIternet;
import com.zallania.support.JNIMsgProxy;

public class MsgProcessor {

    /**
     * Dispatches one expired id; msgType is either an MsgUtil constant (all negative) or a
     * sequence number that reaches the default branch, and each branch only posts messages or
     * re-arms timers, so nothing is returned to the caller.
     */
    public void dealOverTimeMsg(int msgType) {
        switch (msgType) {
            case MsgUtil.ENTRY_BADGE_SHOW_TIMER:
                if (CaptureActivity.entryBadgeHandler != null) {
                    CaptureActivity.entryBadgeHandler.sendEmptyMessage(3);
                }
                break;
            case MsgUtil.app_wakeup_timer:
                // Any exception from releasing the wake lock is swallowed, so a failure here does
                // not escape the timer callback.
                try {
                    WakeLockUtil.releaseWakeLock();
                } catch (Exception e) {
                }
                break;
            case MsgUtil.read_group_details_timer:
                if (DetailsActivity.handler != null) {
                    DetailsActivity.handler.sendEmptyMessage(12);
                }
                break;
            case MsgUtil.read_tip_list_files_timer:
                // The selection screen is told only while it is the current context, so a leftover
                // handler from a screen that is not in front is not used.
                if (SelectTipFilesActivity.handler != null && Constants.mContext != null && Constants.mContext instanceof SelectTipFilesActivity) {
                    SelectTipFilesActivity.handler.sendEmptyMessage(2);
                }
                break;
            case MsgUtil.notice_group_edit_info_timer:
                if (MsgHandler.mainHandler != null) {
                    MsgHandler.mainHandler.sendEmptyMessage(13);
                }
                break;
            // Expiry of these ids has no effect here.
            case MsgUtil.WakeLockServiceTimer:
            case MsgUtil.bst_connect_timeout:
            case MsgUtil.call_in_timer:
            case MsgUtil.call_out_timer:
            case MsgUtil.Account_Register_Req:
                break;
            case MsgUtil.start_send_panic_data_5seconds:
                if (MainActivity.handler != null) {
                    MainActivity.handler.sendEmptyMessage(67);
                }
                break;
            case MsgUtil.account_check:
                // As with the tip-files case, the login screen gets 13 only while it is the
                // current context; instanceof is false for a null context.
                if (LoginActivity.handler != null && Constants.mContext instanceof LoginActivity) {
                    LoginActivity.handler.sendEmptyMessage(13);
                }
                break;
            case MsgUtil.start_flashlight:
                // While the vibrate service runs, the timer is re-armed and NoticeGroupsActivity
                // gets 13 on each expiry; once the service stops, it gets 14 and the timer is not
                // re-armed, which ends the cycle.
                if (VibrateService.isVibrateServiceRunning) {
                    MsgManager.stopTimerTaskMsg(MsgUtil.start_flashlight);
                    MsgManager.startTimerTaskMsg(MsgUtil.start_flashlight);
                    if (NoticeGroupsActivity.handler != null) {
                        NoticeGroupsActivity.handler.sendEmptyMessage(13);
                    }
                } else {
                    if (NoticeGroupsActivity.handler != null) {
                        NoticeGroupsActivity.handler.sendEmptyMessage(14);
                    }
                }
                break;
            case MsgUtil.OFFLINE_REGISTER:
                // Offline registration timing out informs two places: the settings screen only
                // when it is in front, and the main screen whenever its handler exists.
                if (MySettingsActivity.handler != null && Constants.mContext instanceof MySettingsActivity) {
                    MySettingsActivity.handler.sendEmptyMessage(5);
                }

                if (MainActivity.handler != null) {
                    MainActivity.handler.sendEmptyMessage(51);
                }

                break;
            case MsgUtil.JALSATEC_NEWS_GET:
                // Polling continues only while online: each expiry re-arms the timer and sends a
                // new news request, and once Constants.isOffline is true the timer is left
                // stopped.
                if (!Constants.isOffline) {
                    MsgManager.stopTimerTaskMsg(MsgUtil.JALSATEC_NEWS_GET);
                    MsgManager.startTimerTaskMsg(MsgUtil.JALSATEC_NEWS_GET);
                    MsgHandler.jalsatec_news_req(0L, 0L);
                }
                break;
            case MsgUtil.CHANGE_ACTIVITY_TO_MESSAGE:
                if (MainActivity.handler != null) {
                    MainActivity.handler.sendEmptyMessage(41);
                }
                break;
            case MsgUtil.BIND_AND_START_BUSINESS:
                if (MainActivity.handler != null) {
                    MainActivity.handler.sendEmptyMessage(40);
                }
                break;
            case MsgUtil.SEND_TIP_REQ:
                if (TipTypeActivity.handler != null) {
                    TipTypeActivity.handler.sendEmptyMessage(14);
                }
                break;
            case MsgUtil.Start_VibrateService:
                if (MainActivity.handler != null) {
                    MainActivity.handler.sendEmptyMessage(29);
                }
                break;
            case MsgUtil.NOTICE_START_PANIC_REQ:
                if (ChatActivity.handler != null) {
                    ChatActivity.handler.sendEmptyMessage(30);
                }
                // falls through to stop the vibration and the alert sound
            case MsgUtil.START_GCM_SOUND:
                Log.i("lujingang", "START_GCM_SOUND timeout");
                if (VibrateService.handler != null) {
                    VibrateService.handler.sendEmptyMessage(1);
                }

                if (AlertSoundService.handler != null) {
                    AlertSoundService.handler.sendEmptyMessage(2);
                }

                break;
            case MsgUtil.NOTICE_CREATE_REQ:
                if (CreateGroupMainActivity.handler != null) {
                    CreateGroupMainActivity.handler.sendEmptyMessage(9);
                }
                break;
            case MsgUtil.SERVICE_SUBSCRIBE_REQ:
                if (SubscribeActivity.handler != null) {
                    SubscribeActivity.handler.sendEmptyMessage(4);
                }
                break;
            case MsgUtil.PANIC_MAP_UPDATA:
                if (ChatActivity.handler != null) {
                    ChatActivity.handler.sendEmptyMessage(26);
                }
                break;
            case MsgUtil.CIRCLE_EDIT_REQ:
                if (CircleEditActivity.handler != null) {
                    CircleEditActivity.handler.sendEmptyMessage(11);
                }
                break;
            case MsgUtil.START_PLAY_AlertSOUND:
                if (MainActivity.handler != null) {
                    MainActivity.handler.sendEmptyMessage(12);
                }
                break;
            case MsgUtil.START_PLAY_PANICSOUND:
                if (MainActivity.handler != null) {
                    MainActivity.handler.sendEmptyMessage(11);
                }
                break;
            case MsgUtil.START_PANIC:
                if (ChatActivity.handler != null) {
                    ChatActivity.handler.sendEmptyMessage(19);
                }
                break;
            case MsgUtil.ACCOUNT_MODIFY_REQ:
                // The timer is stopped before both account screens are told, and each of the two
                // gets 2 if its handler exists.
                MsgManager.stopTimerTaskMsg(MsgUtil.ACCOUNT_MODIFY_REQ);
                if (EditAccountActivity.handler != null) {
                    EditAccountActivity.handler.sendEmptyMessage(2);
                }
                if (ChangePwdActivity.handler != null) {
                    ChangePwdActivity.handler.sendEmptyMessage(2);
                }
                break;
            case MsgUtil.ACCOUNT_INFO_REQ:
                Log.i("lujingang", "ACCOUNT_INFO_REQ timeout");
                // Same re-arm-and-resend loop as the news case, repeating the account info request
                // until Constants.isOffline becomes true.
                if (!Constants.isOffline) {
                    MsgManager.stopTimerTaskMsg(MsgUtil.ACCOUNT_INFO_REQ);
                    MsgManager.startTimerTaskMsg(MsgUtil.ACCOUNT_INFO_REQ);
                    MsgHandler.ACCOUNT_INFO_REQ();
                }
                break;
            case MsgUtil.BackGroundLoginThreadReq:

                MyLog.write("lujingang", "BackGroundLoginThreadReq timeout BackGroundLoginDelateTime=" + MsgManager.BackGroundLoginDelateTime);
                // The probe can block for up to 30 seconds, so it runs on LoginActivity's executor
                // rather than on the thread that delivered the timeout.
                LoginActivity.cachedExecutorService.execute(new Runnable() {
                    // Volatile because the inner probe thread writes these fields and the waiting
                    // loop reads them from another thread.
                    volatile boolean isConnectInternet = false;
                    volatile boolean checkInternetRes = false;

                    @Override
                    public void run() {
                        MyLog.write("lujingang", "BackGroundLoginThreadReq timeout 1");
                        CheckIsConnectIternet checkIsConnectIternet = CheckIsConnectIternet.getCheck();
                        boolean isConnectedNetwork = checkIsConnectIternet.isConnectNetWork();
                        MyLog.write("lujingang", "BackGroundLoginThreadReq timeout 2  isConnectedNetwork=" + isConnectedNetwork);
                        // Reset for this run, so a run with no network reports false rather than a
                        // value left from an earlier run.
                        isConnectInternet = false;
                        if (isConnectedNetwork) {
                            checkInternetRes = false;
                            // checkInternet runs on its own thread so the loop below can stop
                            // waiting; if it has not finished in time, isConnectInternet keeps its
                            // false value.
                            new Thread() {
                                @Override
                                public void run() {
                                    boolean checkInternet = checkIsConnectIternet.checkInternet();
                                    isConnectInternet = checkInternet;
                                    checkInternetRes = true;
                                    super.run();
                                }
                            }.start();
                            // wait up to 30 seconds for the internet check to finish
                            for (int i = 0; i < 30; i++) {
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                // Checked once per second, so a finished probe is seen within
                                // about a second; an interrupted sleep only skips that wait and
                                // the loop goes on.
                                if (checkInternetRes == true) {
                                    break;
                                }
                            }
                            // Written even when the wait ran out, in which case false is stored.
                            Constants.isConnetInternet = isConnectInternet;
                            if (isConnectInternet) {
                                // On success the delay goes back to 60 s and mainHandler gets 1;
                                // the login timer is not re-armed on this path.
                                MsgManager.BackGroundLoginDelateTime = 60 * 1000;
                                if (MsgHandler.mainHandler != null) {
                                    MsgHandler.mainHandler.sendEmptyMessage(1);
                                }
                            }
                        }
                        MyLog.write("lujingang", "BackGroundLoginThreadReq timeout 3  isConnectInternet=" + isConnectInternet + "checkInternetRes=" + checkInternetRes);
                        // With no network at all nothing is re-armed here; only
                        // network-without-internet counts as a failed attempt and schedules a
                        // retry.
                        if (isConnectedNetwork && !isConnectInternet) {
                            JNIMsgProxy.autherInCount++;
                            // Attempts 1 to 9 use 60 s and attempts 10 to 12 use 120 s, so the
                            // third failure keeps 60 000 ms while the eleventh sets 2 * 60 * 1000
                            // = 120 000 ms; any count above 12 leaves the delay as it was.
                            if (JNIMsgProxy.autherInCount == 1 || JNIMsgProxy.autherInCount == 2 || JNIMsgProxy.autherInCount == 3) {
                                MsgManager.BackGroundLoginDelateTime = 60 * 1000;
                            } else if (JNIMsgProxy.autherInCount == 4 || JNIMsgProxy.autherInCount == 5 || JNIMsgProxy.autherInCount == 6) {
                                MsgManager.BackGroundLoginDelateTime = 60 * 1000;
                            } else if (JNIMsgProxy.autherInCount == 7 || JNIMsgProxy.autherInCount == 8 || JNIMsgProxy.autherInCount == 9) {
                                MsgManager.BackGroundLoginDelateTime = 60 * 1000;
                            } else if (JNIMsgProxy.autherInCount == 10 || JNIMsgProxy.autherInCount == 11 || JNIMsgProxy.autherInCount == 12) {
                                MsgManager.BackGroundLoginDelateTime = 2 * 60 * 1000;
                            }

                            // The login timer is stopped and started again so the retry cycle goes
                            // on after each failed attempt.
                            MsgManager.stopTimerTaskMsg(MsgUtil.BackGroundLoginThreadReq);
                            MsgManager.startTimerTaskMsg(MsgUtil.BackGroundLoginThreadReq);

                            MyLog.write("lujingang", "START_ALERT_SOUND_TIME_TASK timeout1"
                                    + " BackGroundLoginDelateTime=" + MsgManager.BackGroundLoginDelateTime
                                    + "isConnectInternet=" + isConnectInternet
                                    + "isConnectedNetwork=" + isConnectedNetwork
                            );

                        }
                    }
                });

                break;
            case MsgUtil.FeadBack:
                if (FeadBackActivity.handler != null) {
                    // Unlike the other cases this sends a full Message, what 1 with a result byte
                    // of 2 in its data bundle, for the feedback screen to read.
                    Message message = new Message();
                    message.what = 1;
                    message.getData().putByte("result", (byte) 2);
                    FeadBackActivity.handler.sendMessage(message);
                }
                break;
            default:
                // Ids with no case above are request sequence numbers; the tip process request is
                // checked first because it is kept in a single static field.
                if (TipTypeActivity.TIP_PROCESS_INFO_REQ_seq == msgType) {
                    if (TipTypeActivity.handler != null) {
                        TipTypeActivity.handler.sendEmptyMessage(21);
                    }
                    break;
                }
                // Any other sequence number is taken as a pending panic request: its decimal
                // string key is dropped from the map even when no handler exists, so for seq 57
                // the key "57" is removed and ChatActivity then gets what 25 with arg1 57.
                ChatActivity.panicRequestSeqMap.remove("" + msgType);
                if (ChatActivity.handler != null) {
                    Message msg = Message.obtain();
                    msg.what = 25;
                    msg.arg1 = msgType;
                    ChatActivity.handler.sendMessage(msg);
                }
                break;

        }
    }
}
