/*
 * Keeps Constants.phoneState at 1 while a call is outgoing, ringing or off-hook and at 0 when
 * idle. Outgoing calls are recognised by the broadcast action; every other action reads the
 * current call state from TelephonyManager.
 */
package com.zallania.jalsatec.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.zallania.jalsatec.utils.Constants;

public class PhoneBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "lujingang";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
            // Set straight from the action, without asking TelephonyManager for the call state.
            Constants.phoneState = 1;
            Log.i(TAG, "call OUT:");
        } else {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A state outside the three cases leaves phoneState unchanged.
            switch (tm.getCallState()) {
                case TelephonyManager.CALL_STATE_RINGING:
                    Log.i(TAG, "RINGING :");
                    Constants.phoneState = 1;
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Log.i(TAG, "incoming ACCEPT :");
                    Constants.phoneState = 1;
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    Log.i(TAG, "incoming IDLE");
                    Constants.phoneState = 0;
                    break;
            }
        }
    }
}
