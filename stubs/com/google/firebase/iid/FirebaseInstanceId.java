/*
 * Stand-in for Firebase's instance id: hands out this install's push token. The token is made once
 * (a random id), kept in the app's private preferences and handed out from there. No push service
 * is reached, so nothing is ever delivered to it.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstanceId {

	private static final String PREFS = "firebase_instance_id";
	private static final String KEY_TOKEN = "token";
	private static final FirebaseInstanceId instance = new FirebaseInstanceId();

	public static FirebaseInstanceId getInstance() {
		return instance;
	}

	/** The token, or null while FirebaseApp is not initialized. */
	public synchronized String getToken() {
		FirebaseApp app = FirebaseApp.getInstance();
		if (app == null) {
			return null;
		}
		SharedPreferences prefs = app.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String token = prefs.getString(KEY_TOKEN, null);
		if (token == null) {
			token = UUID.randomUUID().toString();
			prefs.edit().putString(KEY_TOKEN, token).commit();
		}
		return token;
	}
}
