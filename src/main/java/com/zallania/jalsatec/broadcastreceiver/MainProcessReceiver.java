/*
 * Holds process-lookup helpers that scan the running app processes reported by ActivityManager;
 * onReceive itself does nothing. Each helper swallows any exception and falls back to a default: 0
 * for a pid, false for existence and null for the current name.
 */
package com.zallania.jalsatec.broadcastreceiver;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * 主进程广播接收器
 */
public class MainProcessReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context mContext, Intent intent) {
    }

    /**
     * Returns the pid of the first process whose name matches exactly, or 0 when none matches or
     * the lookup fails.
     */
    public int getProcessId(String processName, Context context) {
        int pid = 0;
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
            for (RunningAppProcessInfo procInfo : runningApps) {
                if (procInfo.processName.equals(processName)) {
                    pid = procInfo.pid;
                    break;
                }
            }
        } catch (Exception e) {

        }
        return pid;
    }

    //定义一个方法，返回值为true则进程存在，返回false则进程不存在。
    public boolean isExitProcess(String appName, Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<RunningAppProcessInfo> lists = am.getRunningAppProcesses();
            // Names must match exactly; the first hit returns true at once.
            for (RunningAppProcessInfo appProcess : lists) {
                //根据进程的信息获取当前进程的名字
                if (appProcess.processName.equals(appName)) {//判断此进程是否存在
                    return true;//说明此进程存在，则直接返回
                }
            }
        } catch (Exception e) {

        }
        return false;//进程不存在
    }

    //定义一个获取当前进程名的方法
    public String getCurProcessName(Context context) {
        try {
            //获取当前进程的id
            int pid = android.os.Process.myPid();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            //获取手机中正在运行的应用程序进程的一个集合
            List<RunningAppProcessInfo> list = activityManager.getRunningAppProcesses();
            // Matches by this process's pid rather than by name, and returns null when the list
            // has no entry for that pid.
            for (RunningAppProcessInfo appProcess : list) {
                //根据进程的信息获取当前进程的名字
                if (appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }
        } catch (Exception e) {

        }
        return null;
    }
}
