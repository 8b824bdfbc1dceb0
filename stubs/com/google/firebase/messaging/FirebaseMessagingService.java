/*
 * Stand-in for Firebase's messaging service. No push service is reached here, so it delivers
 * nothing by itself; a subclass gets onMessageReceived only when something calls it.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

	public void onMessageReceived(RemoteMessage remoteMessage) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
