package com.zallania.android.mobile_emergency.app.handler.task;

import java.util.TimerTask;

/**
 * The timeout MsgManager schedules under a key. When it fires it leaves MsgManager and hands its
 * index to MsgProcessor.dealOverTimeMsg.
 */
public class MsgTask extends TimerTask {

	private MsgKey key;
	// delay before the task fires, in milliseconds
	private long deltaTime;

	public MsgTask(MsgKey key, long deltaTime) {
		this.key = key;
		this.deltaTime = deltaTime;
	}

	public long getDeltaTime() {
		return deltaTime;
	}

	@Override
	public void run() {
		// A newer task stored under the same key stays in place.
		MsgTask stored = MsgManager.removeMsgTask(key);
		if (stored != null && stored != this) {
			MsgManager.putMsgTask(key, stored);
		}
		new MsgProcessor().dealOverTimeMsg(key.getIndex());
	}
}
