/*
 * Tracks pending reply timeouts as MsgTask entries in one static map keyed by MsgKey, and runs
 * them on one shared Timer. startTimerTaskMsg picks a delay from an int key and stores and
 * schedules a task under a new MsgKey. The key is either a sent packet's sequence number
 * (non-negative) or a negative MsgUtil operation code. stopTimerTaskMsg removes and cancels the
 * entry once the reply comes, and removeTimerTaskMsg only drops it from the map. Because each
 * int-based call builds a fresh MsgKey, it finds the stored entry only if MsgKey equality compares
 * the index.
 */
package com.zallania.android.mobile_emergency.app.handler.task;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

public class MsgManager {

    /**
     * One Timer serves every task, so all scheduled MsgTasks run one after another on its single
     * background thread.
     */
    private static Timer timer = new Timer();

    // 保存响应消息
    private static Map<MsgKey, MsgTask> msgTasks = Collections
            .synchronizedMap(new HashMap<MsgKey, MsgTask>());

    /**
     * 存入响应消息，但是不开始。
     */
    public static void putMsgTask(MsgKey key, MsgTask task) {

        // A synchronizedMap uses itself as its lock, so this block holds the same monitor as the
        // map's own methods; the lock is reentrant, which lets startMsgTask call this while
        // already holding it.
        synchronized (msgTasks) {
            msgTasks.put(key, task);
        }

    }

    /**
     * 存入 并且开始响应的的消息时间
     */
    public static void startMsgTask(MsgKey key, MsgTask task) {

        // The entry is stored before scheduling, so it is already in the map when a short delay
        // fires. A task already stored under the same key is cancelled so it cannot fire later.
        MsgTask old;
        synchronized (msgTasks) {
            old = msgTasks.get(key);
            putMsgTask(key, task);
        }
        if (old != null && old != task) {
            old.cancel();
        }
        // Timer.schedule throws IllegalStateException for a TimerTask that was already scheduled
        // or cancelled, so each call needs a fresh MsgTask instance.
        timer.schedule(task, task.getDeltaTime());

    }

    public static MsgTask removeMsgTask(MsgKey key) {
        synchronized (msgTasks) {
            return msgTasks.remove(key);
        }
    }

    /**
     * Returns true only when an entry existed; cancelling it keeps a task that has not yet run
     * from firing.
     */
    public static boolean stopMsgTask(MsgKey key) {
        MsgTask task = removeMsgTask(key);
        if (task != null) {
            task.cancel();
            return true;
        }
        return false;

    }

    /**
     * 正数为某个发送的包的seq，负数为关键操作
     * 
     * @param key
     *            ，seq.
     */
    public static void startTimerTaskMsg(int key) {

        // Non-negative keys are packet sequence numbers and keep this 2000 ms delay; each listed
        // negative code gets its own delay.
        long defaultDelay = 2000;
        // Example: bst_start_req (-1037) gives 120000 ms, key 57 falls to default and keeps 2000
        // ms, and user_dir_get_req (-1032), which is not listed, takes the negative default of
        // 10000 ms.
        switch (key) {
            case MsgUtil.SHORT_NUM:
                defaultDelay = 10000;
                break;
            case MsgUtil.USER_AUTH:
                defaultDelay = 10000;
                break;
            case MsgUtil.REPORT_ALERT_TIME_TASK:
                defaultDelay = 3000;
                break;
            case MsgUtil.UPDATE_ALERT_ICON_TIME_TASK:
                defaultDelay = 1500;
                break;
            case MsgUtil.START_ALERT_SOUND_TIME_TASK:
                defaultDelay = 30000;
                break;
            case MsgUtil.new_meg_info_get_req:
                defaultDelay = 10000;
                break;
            case MsgUtil.internal_notice_group_list_req:
                defaultDelay = 120000;
                break;
            case MsgUtil.bst_start_req:
                defaultDelay = 120000;
                break;
            case MsgUtil.sip_server_get_req:
                defaultDelay = 20000;
                break;
            case MsgUtil.alert_group_create_req:
                defaultDelay = 120000;
                break;
            case MsgUtil.alert_group_delete_req:
                defaultDelay = 10000;
                break;
            case MsgUtil.READROSTERDATA:
                defaultDelay = 90000;
                break;
            case MsgUtil.call_dismiss_tool_bar:
                defaultDelay = 5000;
                break;
            case MsgUtil.BST_EPG_GET:
                defaultDelay = 5000;
                break;
            case MsgUtil.alert_group_edit_info_timer:
                defaultDelay = 120000;
                break;
            case MsgUtil.special_group_edit_info_timer:
                defaultDelay = 120000;
                break;
            case MsgUtil.internal_group_edit_info_timer:
                defaultDelay = 120000;
                break;
            case MsgUtil.roster_report_timer:
                defaultDelay = 60000;
                break;
            case MsgUtil.disaster_report_timer:
                defaultDelay = 60000;
                break;

            default:
                // 其他关键操作默认10秒，发送的包默认2秒
                if (key < 0) {
                    defaultDelay = 10000;
                }
                break;
        }

        MsgKey msgKey = new MsgKey();
        msgKey.setIndex(key);
        MsgTask task = new MsgTask(msgKey, defaultDelay);
        startMsgTask(msgKey, task);
    }

    /**
     * 存入消息，但是不开始。
     */
    public static void putTimerTaskMsg(int key) {
        MsgKey msgKey = new MsgKey();
        msgKey.setIndex(key);
        // Stored with a 10000 ms delay but never scheduled here, so nothing fires until
        // startMsgTask is called with a task for this key.
        MsgTask task = new MsgTask(msgKey, 10000);
        putMsgTask(msgKey, task);

    }

    /**
     * 停止定时器的等待响应时间
     */
    public static boolean stopTimerTaskMsg(int key) {
        MsgKey msgKey = new MsgKey();
        msgKey.setIndex(key);
        return stopMsgTask(msgKey);

    }

    /**
     * 移除定时器，不取消任务。
     */
    public static boolean removeTimerTaskMsg(int key) {

        MsgKey msgKey = new MsgKey();
        msgKey.setIndex(key);
        // Unlike stopTimerTaskMsg, the removed task is not cancelled, so a task that was already
        // scheduled still runs at its delay.
        MsgTask task = removeMsgTask(msgKey);
        if (task == null)
            return false;
        else
            return true;
    }

}
