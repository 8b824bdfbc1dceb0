/*
 * Keeps a static bundle queue and a running flag; start sets the flag and submits an empty task to
 * the shared executor, and calls made while the flag is set return at once.
 */
package com.zallania.support;

import android.os.Bundle;

import com.zallania.android.mobile_emergency.app.activity.LoginActivity;

import java.util.Vector;

public class SafetyNewsDealThread {
	public static Vector<Bundle> listBundles = new Vector<Bundle>();
	public static boolean isRunining = false;
	public void start() {

		if (isRunining) {
			return;
		} else {
			isRunining = true;
		}
		LoginActivity.cachedExecutorService
		.execute(new Runnable() {
			public void run() {
			}
		});
	}
}
