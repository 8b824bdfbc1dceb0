/*
 * Vibrates the device in a repeating pattern and stops when the emergency list is empty while
 * online, or when its static running flag is cleared. onStart starts vibration only while
 * isVibrateServiceRunning is false, so repeated starts don't stack. A thread started in
 * initVibrate checks once a second and calls stopSelf when a stop condition holds.
 */
package com.zallania.android.mobile_emergency.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Vibrator;

import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.report_emergency.ReportEmergencyActivity;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.log.MyLog;

public class VibrateService extends Service {
	Vibrator vib;
	public static boolean	isVibrateServiceRunning = false;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onDestroy() {
		MyLog.write("VibrateService", "onDestroy2");
		// The flag is cleared only when a vibrator was obtained.
		if(vib != null){
			isVibrateServiceRunning=false;
	    	vib.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (!isVibrateServiceRunning){
			isVibrateServiceRunning = true;
			initVibrate(true);
		}
	}
	
	public void initVibrate(boolean bl) 
	{	
	    // Android reads the pattern as wait, on, off and so on, so this gives a one-second wait,
	    // then alternating one-second buzzes and pauses.
	    long [] pattern = {1000,1000,1000,1000,1000,1000};
	    vib = (Vibrator) this.getSystemService(Service.VIBRATOR_SERVICE);
	    // repeat from index 1 when bl is true, otherwise vibrate the pattern once
	    vib.vibrate(pattern, bl?1:-1);
	    if (ReportEmergencyActivity.handler !=null){
	    	ReportEmergencyActivity.handler.sendEmptyMessage(18);
	    }
		new Thread(){
			public void run(){
				while (isVibrateServiceRunning) {
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Grouped as (empty list and online) or flag cleared, so offline the vibration
					// stops only once the flag is cleared.
					if (BusinessLoginActivity.emergencies.size() <= 0 && !Constants.isOffline
							|| !isVibrateServiceRunning){
						isVibrateServiceRunning = false;
						stopSelf();
						return;
					}
				}
				super.run();
			}
			}.start();

	}

}
