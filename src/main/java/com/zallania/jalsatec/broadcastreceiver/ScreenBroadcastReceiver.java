/*
 * Tracks screen on, screen off and unlock into Constants.isScreenOn and isScreenLocaked, and holds
 * a wake lock while the screen is off: it is acquired on screen-off and released on screen-on and
 * unlock. Screen-off also sets the panic send interval to 30000 ms when the account is active and
 * the GPS service is not running. Shutdown is only logged.
 */
package com.zallania.jalsatec.broadcastreceiver;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zallania.jalsatec.service.GPSService;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.WakeLockUtil;
import com.zallania.log.MyLog;

/**
 * 屏幕接收广播
 */
public class ScreenBroadcastReceiver extends BroadcastReceiver {

    /**
     * Stored as a field but only read within the same onReceive call.
     */
    private String action = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        action = intent.getAction();
        if (action!=null && Intent.ACTION_SCREEN_ON.equals(action)) {//屏幕点亮广播
            Constants.isScreenOn = true;
            // Uses the shared Constants.mContext, which must be set when a screen-on broadcast
            // arrives.
            KeyguardManager km = (KeyguardManager) Constants.mContext.getSystemService(Context.KEYGUARD_SERVICE);
            boolean flag = km.inKeyguardRestrictedInputMode();
            // While the keyguard still shows, isScreenLocaked stays as screen-off set it; the
            // unlock broadcast clears it later.
            if (flag) {
                Log.i("lujingang", "ACTION_SCREEN has locked");
            } else {
                Log.i("lujingang", "ACTION_SCREEN no locked");
                Constants.isScreenLocaked = false;
            }
            boolean isCurRuncontext = Constants.isActive;
            WakeLockUtil.releaseWakeLock();
            MyLog.write("lujingang", "ACTION_SCREEN_ON");
            Log.i("lujingang", "ACTION_SCREEN_ON");

        } else if (action!=null && Intent.ACTION_SCREEN_OFF.equals(action)) {//屏幕被关闭
            MyLog.write("lujingang", "ACTION_SCREEN_OFF");
            Constants.isScreenOn = false;
            Constants.isScreenLocaked = true;
            MyLog.write("lujingang", "isScreenLocaked="+true);
            //激活状态且GPS服务未运行时，设置报警发送时间间隔
            if(Constants.isActive){
                if(!GPSService.isGPSServiceRunning){
                    Constants.panicSendTimeTask = 30000;
                }
            }

            // Acquired with the receiver's context, and released again on the next screen-on or
            // unlock broadcast.
            WakeLockUtil.acquireWakeLock(context);
        } else if (action!=null && Intent.ACTION_USER_PRESENT.equals(action)) {//屏幕解锁
            Constants.isScreenLocaked = false;
            Constants.isScreenOn = true;
            WakeLockUtil.releaseWakeLock();
            MyLog.write("lujingang", "isScreenLocaked="+false);
        } else if(action!=null && Intent.ACTION_SHUTDOWN.equals(action)){
            MyLog.write("lujingang", "Device ShutDown");
        }
    }

}
