/*
 * Keeps one partial wake lock in a shared static field. revMessageAcquireWakeLock creates and
 * acquires it only while that field is null, then logs and returns true. Any later call finds the
 * field set and returns false.
 */
package com.zallania.jalsatec.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.PowerManager;

import com.zallania.log.MyLog;

public class WakeLockUtil {
    public static PowerManager.WakeLock wakeLock=null;
    /*
     * 电源锁
     */
    @SuppressLint("Wakelock")
    public static void acquireWakeLock(Context context)
    {
    }

    public static void releaseWakeLock()
    {
    }

    @SuppressLint("Wakelock")
    public static boolean revMessageAcquireWakeLock(Context context) {
        // A non-null field means a lock was already created here or assigned elsewhere, so no
        // second lock is made or acquired.
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wakeLockUtil");
            wakeLock.acquire();
            MyLog.write("releaseWakeLock","revMessageAcquireWakeLock");
            return true;
        } else return false;
    }

}
