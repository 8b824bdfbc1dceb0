/*
 * Keeps a static flag, hasPhone, that is true while a call is ringing or in progress. Each
 * broadcast it receives re-reads the current call state from TelephonyManager and ignores the
 * intent's own extras.
 */
package com.zallania.android.mobile_emergency.app.broadcast_receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

public class PhoneStateReceiver extends BroadcastReceiver {
    public static boolean hasPhone = false;
    @Override
    public void onReceive(Context context, Intent intent) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
 
        // Ringing and off-hook set the flag and idle clears it. Any other value leaves it
        // unchanged.
        switch (tm.getCallState()) {
        case TelephonyManager.CALL_STATE_RINGING:
        	hasPhone = true;
            Log.i("lujingang", "CALL_STATE_RINGING");

            break;
        case TelephonyManager.CALL_STATE_OFFHOOK:
        	hasPhone = true;
            break;
        case TelephonyManager.CALL_STATE_IDLE:
        	hasPhone = false;
            break;
        }
    }
}
