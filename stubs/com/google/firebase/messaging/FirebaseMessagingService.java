/*
 * Stand-in for Firebase's messaging service. No push service is reached here: a push arrives the
 * way the push service hands one over, as a start of the service with the action
 * com.google.firebase.MESSAGING_EVENT and the message's data as the intent's extras, which are
 * given to onMessageReceived.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {

	public void onMessageReceived(RemoteMessage remoteMessage) {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && "com.google.firebase.MESSAGING_EVENT".equals(intent.getAction())) {
			Map<String, String> data = new HashMap<String, String>();
			Bundle extras = intent.getExtras();
			if (extras != null) {
				for (String key : extras.keySet()) {
					Object value = extras.get(key);
					if (value instanceof String) {
						data.put(key, (String) value);
					}
				}
			}
			onMessageReceived(new RemoteMessage(data));
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
