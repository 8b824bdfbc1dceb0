package com.zallania.jalsatec.safe2speakup_fcm;

import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zallania.android.mobile_emergency.app.activity.OfflineMessageActivity;
import com.zallania.log.MyLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Receives the offline emergency pushes. Each message text ("message" in the push data) is queued
 * in emergancyOfflineInfos, which OfflineMessageActivity shows newest first; the running screen is
 * told through its handler, otherwise it is started in a new task.
 */
public class MyMessagingService extends FirebaseMessagingService {

	public static List<String> emergancyOfflineInfos = Collections.synchronizedList(new ArrayList<String>());
	/** Context the offline screens start themselves again from; set once this service runs. */
	public static Context gcmServiceContext;

	@Override
	public void onCreate() {
		super.onCreate();
		gcmServiceContext = this;
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		gcmServiceContext = this;
		String info = remoteMessage.getData().get("message");
		MyLog.write("GCMOffline", "onMessageReceived info=" + info);
		if (info == null || info.equals("")) {
			return;
		}
		emergancyOfflineInfos.add(info);
		if (OfflineMessageActivity.handler != null) {
			OfflineMessageActivity.handler.sendEmptyMessage(0);
		} else {
			Intent intent = new Intent(this, OfflineMessageActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}
}
