/*
 * Runs delayed one-shot jobs on one shared java.util.Timer and keeps a registry of pending MsgTask
 * objects by MsgKey, so later calls can replace, query, stop or drop them. startTimerTaskMsg turns
 * an int index into a delay and builds a MsgKey and a MsgTask from them. startMsgTask then
 * registers the task and schedules it for task.getDeltaTime() milliseconds. All state is static
 * and shared by every caller, and compound map steps lock on msgTasks.
 */
package com.zallania.jalsatec.handler.task;

import com.zallania.android.mobile_emergency.app.handler.task.MsgKey;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.log.MyLog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

public class MsgManager {
	private static Timer timer = new Timer();
	/**
	 * synchronizedMap uses the map itself as its lock, so the explicit synchronized blocks and
	 * single calls on the map share one monitor.
	 */
	private static Map<MsgKey, MsgTask> msgTasks = Collections
			.synchronizedMap(new HashMap<MsgKey, MsgTask>());
	/**
	 * Public and non-final, so other code can change these millisecond delays; startTimerTaskMsg
	 * reads them at call time, so a change affects only tasks built afterwards.
	 */
	public static int OFFLINE_REGISTER_DELAYTIME = 1 * 60 * 1000;
	public static int BackGroundLoginDelateTime = 1 * 60 * 1000;
	public static int start_flashlight_delay = 2 * 1000;

	public static void putMsgTask(MsgKey key, MsgTask task) {

		synchronized (msgTasks) {
			// Any task already under this key is cancelled when it is replaced.
			MsgTask old = msgTasks.put(key, task);
			// Putting the same task object twice leaves it running instead of cancelling it.
			if (old != null && old != task) {
				old.cancel();
			}
		}

	}

	public static void startMsgTask(MsgKey key, MsgTask task) {
		try {
			putMsgTask(key, task);
			// The task is stored before scheduling. If schedule throws (a TimerTask scheduled
			// twice, or a negative delay), the exception is logged and the entry is removed.
			timer.schedule(task, task.getDeltaTime());
		} catch (Exception e) {
			e.printStackTrace();
			synchronized (msgTasks) {
				// Removes the entry only if it is still this task, so a replacement stored
				// meanwhile by another thread survives.
				if (msgTasks.get(key) == task) {
					msgTasks.remove(key);
				}
			}
		}

	}

	public static MsgTask removeMsgTask(MsgKey key) {
		synchronized (msgTasks) {
			return msgTasks.remove(key);
		}
	}

	public static boolean stopMsgTask(MsgKey key) {
		try {
			MsgTask task = removeMsgTask(key);
			if (task != null) {
				task.cancel();
				return true;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return false;
	}

	/**
	 * True means only that a task is registered. putTimerTaskMsg registers tasks without
	 * scheduling them, so this can be true for a task that was never scheduled.
	 */
	public static boolean isStartedTask(int index) {
		MsgKey key = new MsgKey();
		key.setIndex(index);
		MsgTask task = null;
		synchronized (msgTasks) {
			task = msgTasks.get(key);
		}
		return task != null;
	}

	public static void startTimerTaskMsg(int index) {
		// Only deltaTime reaches the MsgTask; delayTime serves just as a source value for
		// deltaTime. A positive index keeps the 2 minute default, so index 5 waits 120000 ms.
		long delayTime = 10 * 60 * 1000;// 10 分钟
		long deltaTime = 2 * 60 * 1000;// 2 分钟
		if (index == 0) {
			delayTime = 2000;
			deltaTime = delayTime;
		} else if (index < 0) {
			// positive indices keep the default times
			switch (index) {
			case MsgUtil.read_group_details_timer:
			case MsgUtil.read_tip_list_files_timer:
			case MsgUtil.tip_procvess_info_req_timer:
			case MsgUtil.notice_group_edit_info_timer:
			case MsgUtil.account_check:
			case MsgUtil.SEND_TIP_REQ:
			case MsgUtil.NOTICE_CREATE_REQ:
			case MsgUtil.SERVICE_SUBSCRIBE_REQ:
			case MsgUtil.CIRCLE_EDIT_REQ:
			case MsgUtil.ACCOUNT_MODIFY_REQ:
			case MsgUtil.ACCOUNT_INFO_REQ:
			case MsgUtil.FeadBack:
			case MsgUtil.Account_Register_Req:
				break;

			case MsgUtil.WakeLockServiceTimer:
				delayTime = 5 * 1000;
				deltaTime = delayTime;
				break;

			case MsgUtil.start_send_panic_data_5seconds:
				delayTime = Constants.panicSendTimeTask;
				deltaTime = delayTime;
				break;

			case MsgUtil.bst_connect_timeout:
			case MsgUtil.call_in_timer:
			case MsgUtil.Start_VibrateService:
			case MsgUtil.START_GCM_SOUND:
			case MsgUtil.START_PLAY_AlertSOUND:
			case MsgUtil.START_PLAY_PANICSOUND:
			case MsgUtil.START_PANIC:
				deltaTime = 30000;
				break;

			case MsgUtil.call_out_timer:
				delayTime = 35000;
				deltaTime = 35000;
				break;

			case MsgUtil.start_flashlight:
				delayTime = start_flashlight_delay;
				deltaTime = delayTime;
				break;

			case MsgUtil.OFFLINE_REGISTER:
				delayTime = OFFLINE_REGISTER_DELAYTIME;
				deltaTime = delayTime;
				break;

			case MsgUtil.JALSATEC_NEWS_GET:
				MyLog.write("MsgManager","Constants.REQ_NEWS_FREQUENCY ="+Constants.REQ_NEWS_FREQUENCY);
				// REQ_NEWS_FREQUENCY is taken in hours: 3 gives 3*60*60*1000 = 10800000 ms, while
				// 0 falls back to the 600000 ms default.
				if(Constants.REQ_NEWS_FREQUENCY==0)
					deltaTime = delayTime;
				else {
					delayTime =Constants.REQ_NEWS_FREQUENCY*60*60*1000;
					deltaTime =delayTime;
				}
				break;

			case MsgUtil.CHANGE_ACTIVITY_TO_MESSAGE:
				deltaTime = delayTime;
				break;

			case MsgUtil.BIND_AND_START_BUSINESS:
				delayTime = 20 * 1000;
				deltaTime = delayTime;
				break;

			case MsgUtil.NOTICE_START_PANIC_REQ:
				delayTime = 3 * 1000;
				deltaTime = delayTime;
				break;

			case MsgUtil.PANIC_MAP_UPDATA:
				delayTime = 15 * 1000;
				deltaTime = delayTime;
				break;

			case MsgUtil.BackGroundLoginThreadReq:
				MsgUtil.BackGroundLoginThreadReqStartTime = System.currentTimeMillis();
				MyLog.write("startTimerTaskMsg", "BackGroundLoginThreadReq deltaTime=" + BackGroundLoginDelateTime);
				delayTime = BackGroundLoginDelateTime;
				deltaTime = delayTime;
				break;

			default:
				deltaTime = 10 * 1000;
				break;
			}
		}
		MsgKey key = new MsgKey();
		key.setIndex(index);
		MsgTask task = new MsgTask(key, deltaTime);
		startMsgTask(key, task);

	}

	/**
	 * Registers a 10 s task without scheduling it, yet still cancels any different task already
	 * under the index, including one that was scheduled.
	 */
	public static void putTimerTaskMsg(int index) {
		try {
			MsgKey key = new MsgKey();
			key.setIndex(index);
			long deltaTime = 10 * 1000;
			MsgTask task = new MsgTask(key, deltaTime);
			putMsgTask(key, task);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static boolean stopTimerTaskMsg(int index) {
		if (MsgUtil.BackGroundLoginThreadReq == index) {
			long diff = System.currentTimeMillis() - MsgUtil.BackGroundLoginThreadReqStartTime;
			// Overwrites the start time with the remaining milliseconds: a 60000 ms delay stopped
			// after 15000 ms leaves 45000.
			MsgUtil.BackGroundLoginThreadReqStartTime = BackGroundLoginDelateTime - diff;
		}
		MsgKey key = new MsgKey();
		key.setIndex(index);
		return stopMsgTask(key);
	}

	/**
	 * Drops the entry without cancelling it, so an already scheduled task still fires; returns
	 * whether one was registered.
	 */
	public static boolean removeTimerTaskMsg000(int index) {

		MsgKey key = new MsgKey();
		key.setIndex(index);
		MsgTask et = removeMsgTask(key);
		return et != null;

	}

}
