package com.zallania.support;

import android.os.Bundle;
import android.os.Message;

import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.log.MyLog;

import java.util.Vector;

/**
 * Hands the group messages queued by GetMessageThread to MsgHandler.mainHandler (what 4, with the
 * bundle's "len", "data" and "confirmMessageId"), which parses, stores and shows them. Messages
 * keep their arrival order; while the main handler does not exist yet, they wait in the queue.
 */
public class MessageThread extends Thread {

	/**
	 * Producers append; this thread takes from index 0.
	 */
	public static Vector<Bundle> listBundles = new Vector<Bundle>();
	public static boolean isRunining = false;

	@Override
	public void run() {
		isRunining = true;
		try {
			while (listBundles.size() > 0) {
				if (MsgHandler.mainHandler == null) {
					try {
						sleep(1000);
					} catch (InterruptedException e) {
					}
					continue;
				}
				Bundle bundle = listBundles.remove(0);
				Message message = new Message();
				message.what = 4;
				message.setData(bundle);
				MsgHandler.mainHandler.sendMessage(message);
				MyLog.write("MessageThread", "groupId=" + bundle.getLong("groupId") + " noticeType=" + bundle.getInt("noticeType"));
			}
		} catch (Exception e) {
		}
		isRunining = false;
	}
}
