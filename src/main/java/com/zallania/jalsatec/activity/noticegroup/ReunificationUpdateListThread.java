package com.zallania.jalsatec.activity.noticegroup;

import android.os.Message;

import com.zallania.jalsatec.entity.MessageEntity;

/**
 * Replays the reunification operations that ReunificationOperateActivity held back in
 * revReunificationData while a list was busy. The oldest entry is posted to the screen's handler
 * (what 5, "messageEntity", "isReunificationUpdateListThread" true), which removes it once applied
 * and clears isNeedSleep. Until then the thread waits, at most a second, and posts the oldest
 * entry again. It ends when the queue is empty or the screen's handler is gone.
 */
public class ReunificationUpdateListThread extends Thread {
	public static boolean isRunining = false;
	public static boolean isNeedSleep = false;

	@Override
	public void run() {
		isRunining = true;
		try {
			while (ReunificationOperateActivity.handler != null
					&& ReunificationOperateActivity.revReunificationData.size() > 0) {
				MessageEntity messageEntity = ReunificationOperateActivity.revReunificationData.get(0);
				isNeedSleep = true;
				Message message = new Message();
				message.what = 5;
				message.getData().putSerializable("messageEntity", messageEntity);
				message.getData().putBoolean("isReunificationUpdateListThread", true);
				ReunificationOperateActivity.handler.sendMessage(message);
				int count = 0;
				while (isNeedSleep && count < 10) {
					sleep(100);
					count++;
				}
			}
		} catch (Exception e) {
		}
		isRunining = false;
	}
}
