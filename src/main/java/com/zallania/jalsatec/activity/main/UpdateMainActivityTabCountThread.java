/*
 * Coalesces tab-count refresh requests: callers raise updateCount and then call start, and a
 * single pooled task sends message 77 at most once every five seconds until no new requests
 * arrive.
 */
package com.zallania.jalsatec.activity.main;

import com.zallania.android.mobile_emergency.app.activity.LoginActivity;

public class UpdateMainActivityTabCountThread {
	public static boolean isRunning = false;
	public static int updateCount = 0;
	
	public void start(){
		synchronized (UpdateMainActivityTabCountThread.class) {
			if(isRunning) return;
			isRunning = true;
		}
		LoginActivity.cachedExecutorService.execute(new Runnable() {
			
			@Override
			public void run() {
				while(updateCount > 0){
					updateCount = 0;
					// asks MainActivity to refresh its tab counts
					if(MainActivity.handler != null)
						MainActivity.handler.sendEmptyMessage(77);
					try {
						Thread.sleep(5 * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Re-checking under the lock catches a request that arrives after the loop exits,
				// so it is not lost.
				synchronized (UpdateMainActivityTabCountThread.class) {
					isRunning = false;
					if(updateCount > 0)
						start();
				}
			}
		});
	}
}
