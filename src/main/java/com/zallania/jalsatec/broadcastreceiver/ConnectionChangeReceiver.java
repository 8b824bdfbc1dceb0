/*
 * Reacts to connectivity changes only while the user is logged in and not kicked off. With no
 * network it marks the app offline, logs out of the proxy if it was online, restarts the
 * background login timer at a 60-second delay and notifies the main handler and any open screens.
 * With a network, if the account is active and offline, a pooled thread checks internet access and
 * either asks the main handler to log in (code 1) or raises a failure count, picks the retry delay
 * and restarts the timer. Static flags in Constants, MsgManager and JNIMsgProxy carry this state
 * between the receiver, the timers and the screens.
 */
package com.zallania.jalsatec.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.Log;

import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.jalsatec.activity.main.FastAlertActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.handler.task.MsgManager;
import com.zallania.jalsatec.handler.task.MsgUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.log.MyLog;
import com.zallania.sipjni.JniConfig;
import com.zallania.support.CheckIsConnectIternet;
import com.zallania.support.JNIMsgProxy;
import com.zallania.support.NetType;

/**
 * 手机互联网状态更改广播接收器，用于登录成功后网络状态状态改变后判断是否重新登录
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context mContext, Intent intent) {
        // A network type at or below zero is treated as no network; any positive value counts as
        // connected.
        NetType netType = new NetType();
        int network_state = netType.getNetType(mContext);
        MyLog.write("ConnectionChangeReceiver", "isLogin=" + Constants.isLogin + "isKickOff="+JNIMsgProxy.isKickOff);
        // Once kicked off, network changes must not start any login attempts.
        if (JNIMsgProxy.isKickOff || JNIMsgProxy.isKicked) {
            return;
        }
        //如果是登录状态性才做处理
        if (!Constants.isLogin) {
            return;
        }

        Log.i("lujingang","网 络 netType " +network_state);

        if (network_state <= 0) {//无网络
            MainActivity.hasNetWork = false;
            MyLog.write("ConnectionChangeReceiver", "network_state=1isActive=" + Constants.isActive);
            // Proxy logout runs only if the app was still online, so a second no-network broadcast
            // does not log out again.
            if (Constants.isActive) {
                if (!Constants.isOffline) {
                    JniConfig.jniUtil.proxy_logout();
                }
                // Locking on this class guards the retry delay and failure count, which the pooled
                // thread below also changes.
                synchronized (ConnectionChangeReceiver.class) {
                    MsgManager.BackGroundLoginDelateTime = 60000; // 闹钟 发送定时登录 时间间隔
                    JNIMsgProxy.autherInCount = 0;//自动登录失败次数
                    Constants.isConnetInternet = false;
                    // Stopped then started so the timer restarts with the delay just set.
                    MsgManager.stopTimerTaskMsg(MsgUtil.BackGroundLoginThreadReq);
                    MsgManager.startTimerTaskMsg(MsgUtil.BackGroundLoginThreadReq);
                }
            }
            // Set after the logout check above, so that check sees the state from before this
            // broadcast.
            Constants.isOffline = true;
            if (MsgHandler.mainHandler != null) {
                Message message = new Message();
                // The netType 0 entry marks the disconnected state in the message sent to the main
                // handler.
                message.getData().putBoolean("ConnectionChange", true);
                message.getData().putInt("netType", 0);
                message.what = 2;
                MsgHandler.mainHandler.sendMessage(message);
            }
            if (NoticeGroupsActivity.handler != null) {
                NoticeGroupsActivity.handler.sendEmptyMessage(5);
            }

            if (FastAlertActivity.handler != null) {
                FastAlertActivity.handler.sendEmptyMessage(6);
            }
            if (BusinessMainActivity.handler != null) {
                BusinessMainActivity.handler.sendEmptyMessage(25);//断网
            }
        } else if (network_state > 0) {//有网络
            MainActivity.hasNetWork = true;
            MyLog.write("ConnectionChangeReceiver", "network_state=0Constants.isActive=" + Constants.isActive + "Constants.isOffline=" + Constants.isOffline);
            // Only an active account that is currently offline triggers a reconnect; an online one
            // needs nothing.
            if (Constants.isActive && Constants.isOffline) {
                //帐号处于激活状态且当前离线时，检查外网后重新登录
                LoginActivity.cachedExecutorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        boolean isConnectInternet = CheckIsConnectIternet.getCheck().checkInternet();
                        Constants.isConnetInternet = isConnectInternet;
                        //如果连上外网
                        if (isConnectInternet) {
                            synchronized (ConnectionChangeReceiver.class) {
                                MsgManager.BackGroundLoginDelateTime = 60000;
                            }
                            if (MsgHandler.mainHandler != null) {
                                MsgHandler.mainHandler.sendEmptyMessage(1);
                            }
                        } else {//如果没连上外网
                            synchronized (ConnectionChangeReceiver.class) {
                                // Counts failed checks since the last no-network broadcast, which
                                // sets it back to 0.
                                JNIMsgProxy.autherInCount++;

                                // Counts 1 to 9 keep 60000 ms and 10 to 12 switch to 120000 ms;
                                // from 13 on no branch matches, so the delay keeps its last value,
                                // e.g. 120000 after count 12.
                                if (JNIMsgProxy.autherInCount == 1 || JNIMsgProxy.autherInCount == 2 || JNIMsgProxy.autherInCount == 3) {
                                        MsgManager.BackGroundLoginDelateTime = 60000; // 闹钟 发送定时登录 时间间隔
                                } else if (JNIMsgProxy.autherInCount == 4 || JNIMsgProxy.autherInCount == 5 || JNIMsgProxy.autherInCount == 6) {
                                        MsgManager.BackGroundLoginDelateTime = 60000; // 闹钟 发送定时登录 时间间隔
                                } else if (JNIMsgProxy.autherInCount == 7 || JNIMsgProxy.autherInCount == 8 || JNIMsgProxy.autherInCount == 9) {
                                        MsgManager.BackGroundLoginDelateTime = 60000; // 闹钟 发送定时登录 时间间隔
                                } else if (JNIMsgProxy.autherInCount == 10 || JNIMsgProxy.autherInCount == 11 || JNIMsgProxy.autherInCount == 12) {
                                        MsgManager.BackGroundLoginDelateTime = 120000; // 闹钟 发送定时登录 时间间隔
                                }
                                MsgManager.stopTimerTaskMsg(MsgUtil.BackGroundLoginThreadReq);
                                MsgManager.startTimerTaskMsg(MsgUtil.BackGroundLoginThreadReq);
                                MyLog.write("lujingang", "ConnectionChangeReceiver START_ALERT_SOUND_TIME_TASK timeout1 " + "" + "BackGroundLoginDelateTime=" + MsgManager.BackGroundLoginDelateTime + "isConnectInternet=" + isConnectInternet);
                            }
                        }
                    }
                });

            }

            // Runs whether or not a reconnect was started, and tells the current screen, if it is
            // the notice groups or business main screen, that the network is back while still
            // offline.
            if (Constants.isOffline) {
                if (Constants.mContext != null && Constants.mContext instanceof NoticeGroupsActivity && NoticeGroupsActivity.handler != null) {
                    NoticeGroupsActivity.handler.sendEmptyMessage(24);
                } else if (Constants.mContext != null && Constants.mContext instanceof BusinessMainActivity && BusinessMainActivity.handler != null) {
                    BusinessMainActivity.handler.sendEmptyMessage(32);
                }
            }
        }
    }
}
