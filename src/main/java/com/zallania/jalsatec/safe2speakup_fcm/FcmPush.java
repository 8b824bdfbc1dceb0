package com.zallania.jalsatec.safe2speakup_fcm;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.zallania.jalsatec.utils.Constants;

/**
 * Offline push (FCM) set-up. init runs once from the Application; getToken gives the push token
 * that is registered with the server (OFFLINE_MSG_MUTE_REQ). The token is also kept in
 * Constants.regId, which the settings screen checks.
 */
public class FcmPush {

	public static void init(Context context) {
		FirebaseApp.initializeApp(context);
		getToken();
	}

	/**
	 * @return the push token, or null while push is not set up
	 */
	public static String getToken() {
		String token = FirebaseInstanceId.getInstance().getToken();
		if (token != null) {
			Constants.regId = token;
		}
		return token;
	}
}
