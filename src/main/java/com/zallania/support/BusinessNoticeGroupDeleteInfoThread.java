/*
 * Applies group deletions that are queued as Bundles in the static list, one at a time on
 * LoginActivity's cached executor. Each bundle carries an int "id" and a boolean "isSpecial". The
 * id, as a string, is removed from BackGroundService's special or normal group list. If the
 * deleted group is the one open for sending, the activity held in Constants.mContext is told;
 * InternalNoticeActiviy is then notified when its handler exists. DeleteFile is a separate
 * recursive directory delete.
 */
package com.zallania.support;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.activity.notice.ChooseNoticeMembersActivity;
import com.zallania.android.mobile_emergency.app.activity.notice.CreateNoticeGroupActivity;
import com.zallania.android.mobile_emergency.app.activity.notice.GrroupDetailsActivity;
import com.zallania.android.mobile_emergency.app.activity.notice.InternalNoticeActiviy;
import com.zallania.android.mobile_emergency.app.activity.notice.InternalNoticeSendActivity;
import com.zallania.android.mobile_emergency.app.activity.notice.OrganizationGroupMemberCreateActivity;
import com.zallania.android.mobile_emergency.app.activity.notice.OrganizationGroupMemberListActivity;
import com.zallania.jalsatec.service.BackGroundService;
import com.zallania.jalsatec.utils.Constants;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class BusinessNoticeGroupDeleteInfoThread {
    /**
     * FIFO queue of pending deletions; its lock also guards isRunning.
     */
    public static Vector<Bundle> list = new Vector<Bundle>();
    public static volatile boolean isRunning = false;
    /**
     * Keys are ids of deleted groups that were open in InternalNoticeSendActivity, stored with
     * empty values; this class adds entries and never removes them.
     */
    public static Map<String, String> deleteGroupIds = Collections.synchronizedMap(new HashMap<String, String>());

    /**
     * A drain task is submitted only while isRunning is false; the task clears the flag once the
     * queue is empty. Both happen under the list's lock, so a bundle added while the task leaves its
     * loop is either drained by it or finds the flag cleared.
     */
    public void start() {
        boolean startDrain;
        synchronized (list) {
            startDrain = !isRunning;
            isRunning = true;
        }
        if (startDrain) {
            LoginActivity.cachedExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        synchronized (list) {
                            if (list.size() == 0) {
                                isRunning = false;
                                break;
                            }
                        }

                        try {

                            // Read without holding the lock. While isRunning is set no second
                            // drain task starts, so the bundle read here is the one removed at the
                            // end of the iteration, as long as no other code takes elements out.
                            Bundle msgData = list.get(0);
                            int groupId = msgData.getInt("id");
                            if (msgData.getBoolean("isSpecial")) {
                                // Group lists are keyed by the id's decimal string, so id 42
                                // removes the entry "42".
                                BackGroundService.specialGroupList.remove(groupId + "");
                            } else
                                BackGroundService.normalGroupList.remove(groupId + "");

                            // Screen updates are sent only for the group
                            // InternalNoticeSendActivity.groupId names, and the type checks pick
                            // one activity, each with its own message code. A null groupId throws
                            // here and skips every message for this bundle.
                            if (InternalNoticeSendActivity.groupId.equals(groupId + "")) {


                                deleteGroupIds.put(groupId + "", "");

                                if (Constants.mContext != null && Constants.mContext instanceof InternalNoticeSendActivity) {

                                    if (InternalNoticeSendActivity.noticeHandler != null) {

                                        InternalNoticeSendActivity.noticeHandler.sendEmptyMessage(4);

                                    }

                                } else if (Constants.mContext != null && Constants.mContext instanceof GrroupDetailsActivity) {


                                    if (GrroupDetailsActivity.handler != null) {

                                        GrroupDetailsActivity.handler.sendEmptyMessage(7);

                                    }

                                }
                                else if (Constants.mContext != null && (Constants.mContext instanceof OrganizationGroupMemberListActivity)) {

                                    if (OrganizationGroupMemberListActivity.handler != null) {

                                        OrganizationGroupMemberListActivity.handler.sendEmptyMessage(2);

                                    }

                                }
                                else if (Constants.mContext != null && Constants.mContext instanceof CreateNoticeGroupActivity) {


                                    if (CreateNoticeGroupActivity.handler != null) {

                                        Log.i("applog", "noticeGroupDelete5");

                                        // This message and the one for ChooseNoticeMembersActivity
                                        // carry the id in the message's data Bundle.
                                        Message msg = new Message();

                                        msg.what = 7;
                                        msg.getData().putInt("id", groupId);
                                        CreateNoticeGroupActivity.handler.sendMessage(msg);

                                    }

                                } else if (Constants.mContext != null && Constants.mContext instanceof ChooseNoticeMembersActivity) {

                                    Message msg1 = new Message();
                                    msg1.what = 1;
                                    msg1.getData().putInt("id", groupId);

                                    // If this handler is null the call throws, and the catch below
                                    // skips the InternalNoticeActiviy message for this bundle.
                                    ChooseNoticeMembersActivity.handler.sendMessage(msg1);

                                }
                                else if (Constants.mContext != null && Constants.mContext instanceof OrganizationGroupMemberCreateActivity) {

                                    if (OrganizationGroupMemberCreateActivity.handler != null) {


                                        OrganizationGroupMemberCreateActivity.handler.sendEmptyMessage(2);

                                    }

                                }
                            }
                            if (InternalNoticeActiviy.handler != null) {

                                Message msg = new Message();

                                msg.what = 1;
                                // Here the id travels in arg1 rather than in a data Bundle.
                                msg.arg1 = groupId;
                                InternalNoticeActiviy.handler.sendMessage(msg);

                            }

                        } catch (Exception e) {

                        }

                        // Removal sits in its own try after the processing catch, so a bundle that
                        // throws is still dropped instead of being retried forever.
                        try {
                            list.remove(0);
                        } catch (Exception e) {
                        }
                    }
                }
            });
        }

    }

    /**
     * Deletes a directory tree depth first: child files are deleted, subdirectories are recursed
     * into, and then the directory itself goes. For A holding file f and directory B with file g,
     * f, g and B all go before A. A plain file or unreadable path gives null from listFiles, so
     * nothing is deleted. A child that cannot be deleted makes its parent's delete fail too, with
     * nothing reported.
     */
    public void DeleteFile(File file) {

        File[] childFile = file.listFiles();

        if (childFile != null) {

            for (int i = 0; i < childFile.length; i++) {

                if (childFile[i].isFile()) {

                    childFile[i].delete();

                } else if (childFile[i].isDirectory()) {

                    DeleteFile(childFile[i]);

                }

            }

            file.delete();

        }

    }

}
