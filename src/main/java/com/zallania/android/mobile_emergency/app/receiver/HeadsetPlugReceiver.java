/*
 * Records the "state" extra of the received broadcast in the static audioStatue: 0 stays 0 and 1
 * stays 1. A missing extra or any other value leaves the last stored state as it was.
 */
package com.zallania.android.mobile_emergency.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 耳机插拔变化的广播
 * 
 */
public class HeadsetPlugReceiver extends BroadcastReceiver {
	public static boolean isStart = false;
	public static int audioStatue = 0;
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("appdebug", "state0");
		if (intent != null) {
			Log.i("appdebug", "state1");
			if (intent.hasExtra("state")) {
				Log.i("appdebug", "state2");
				// The hasExtra check means the default of 0 is never used here; a value such as 2
				// matches neither branch.
				if (intent.getIntExtra("state", 0) == 0) {
					Log.i("appdebug", "state=0");
					audioStatue = 0;
				}else if (intent.getIntExtra("state", 0) == 1) {
					Log.i("appdebug", "state=1");
					audioStatue = 1;
				}
			}

		}
		
	}

}
