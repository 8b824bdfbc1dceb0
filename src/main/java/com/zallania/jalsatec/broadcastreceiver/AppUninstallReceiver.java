/*
 * Watches package-added and package-removed broadcasts and, when the affected package is this app,
 * resets the background unread count and sends message code 5 to the main handler. Both branches
 * do the same work and differ only in their log tag. Constants.mContext is filled from the
 * receiver's context only when it is still null, so an existing shared context is never replaced
 * here.
 */
package com.zallania.jalsatec.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.log.MyLog;

/**
 * 软件卸载广播接收器，软件安装成功广播接收器
 */
public class AppUninstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context mContext, Intent intent) {
        // 软件安装成功后，接收安装广播
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
            // The data string has the form package:name, so it is tested with contains() against
            // this app's name rather than compared for equality.
            String dataString = intent.getDataString();// package:packagename
            String myPackageName = mContext.getPackageName();
            MyLog.write("AppUninstallReceiver1", "myPackageName=" + myPackageName + "packageName=" + dataString);

            //当前应用程序
            if (dataString.contains(myPackageName)) {
                // Nothing is reset or sent while the main handler is unset, so the unread count
                // keeps its old value in that case.
                if (MsgHandler.mainHandler != null) {
                    if (Constants.mContext == null) {
                        Constants.mContext = mContext;
                    }
                    // The message carries no data, only the code 5; the unread count is zeroed
                    // here before it is sent.
                    Message msg = new Message();
                    msg.what = 5;
                    Constants.backgroundUnReadCount = 0;
                    MsgHandler.mainHandler.sendMessage(msg);
                }
            }
        }
        // 软件卸载成功后，接收卸载成功广播
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
            // Same steps as the added branch; an action that matches neither branch is ignored.
            String dataString = intent.getDataString();// package:packagename
            String myPackageName = mContext.getPackageName();
            MyLog.write("AppUninstallReceiver2", "myPackageName=" + myPackageName + "packageName=" + dataString);

            /// 当前应用程序
            if (dataString.contains(myPackageName)) {
                if (MsgHandler.mainHandler != null) {
                    if (Constants.mContext == null) {
                        Constants.mContext = mContext;
                    }
                    Message msg = new Message();
                    msg.what = 5;
                    Constants.backgroundUnReadCount = 0;
                    MsgHandler.mainHandler.sendMessage(msg);
                }
            }
        }
    }
}
