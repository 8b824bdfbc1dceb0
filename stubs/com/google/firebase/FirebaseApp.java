/*
 * Stand-in for Firebase's FirebaseApp (the push service is not reachable here). It only keeps the
 * application context that the other Firebase stand-ins work with.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

	private static FirebaseApp instance;

	private final Context applicationContext;

	private FirebaseApp(Context applicationContext) {
		this.applicationContext = applicationContext;
	}

	public static synchronized FirebaseApp initializeApp(Context context) {
		if (instance == null) {
			instance = new FirebaseApp(context.getApplicationContext());
		}
		return instance;
	}

	/** The app set up by initializeApp, or null before it. */
	public static synchronized FirebaseApp getInstance() {
		return instance;
	}

	public Context getApplicationContext() {
		return applicationContext;
	}
}
