/*
 * Dispatches broadcasts by their integer type extra, which defaults to 0. Most types become an
 * empty message to the main screen's handler, type 4 also clears the business new-item state, type
 * 5 stores a new password, and type 8 forwards a message entity to the background service's
 * handler. Any type not listed, including a missing extra, sends code 31. exitSystem is a separate
 * teardown that stops the login timer and background service and logs out; onReceive does not call
 * it.
 */
package com.zallania.jalsatec.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Message;
import android.util.Log;

import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.MeActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.handler.task.MsgManager;
import com.zallania.jalsatec.handler.task.MsgUtil;
import com.zallania.jalsatec.service.BackGroundService;
import com.zallania.jalsatec.utils.Constants;

/**
 * 被踢广播接收器
 */
public class KickOffReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int type = intent.getIntExtra("type", 0);
        Log.i("lujingang", "KickOffReceiver type=" + type);
        if (type == 3) {
            if (MainActivity.handler != null) {
                MainActivity.handler.sendEmptyMessage(32);
            }
        } else if (type == 4) {
            if (Constants.mContext != null) {
                Log.i("lujingang", "KickOffReceiver type=4" + Constants.mContext.getClass().getName() + BusinessMainActivity.businessHasnew);
            }
            // instanceof is false for null, so a null current context skips this reset without a
            // separate check.
            if (Constants.mContext instanceof BusinessMainActivity) {
                BusinessMainActivity.businessHasnew = false;
                BusinessMainActivity.businessNewCount = 0;
            }

            // Code 27 goes to the main handler only when the current screen is one of these three;
            // otherwise type 4 just clears the counters.
            if ((Constants.mContext instanceof MeActivity || Constants.mContext instanceof NoticeGroupsActivity || Constants.mContext instanceof BusinessMainActivity)
                    && MainActivity.handler != null) {
                MainActivity.handler.sendEmptyMessage(27);
            }


        } else if (type == 5) {
            String pwd = intent.getStringExtra("newPwd");
            // An empty or absent password leaves the stored one unchanged; the preferences file is
            // named per account as Bind_ plus the account, opened with mode 0 (private).
            if (pwd != null && !pwd.equals("")) {
                SharedPreferences preferences = context.getSharedPreferences("Bind_" + Constants.account, 0);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("pwd", pwd);
                // commit writes synchronously, so the new password is stored before onReceive
                // returns.
                editor.commit();
            }
        } else if (type == 7) {
            if (MainActivity.handler != null) {
                MainActivity.handler.sendEmptyMessage(41);
            }
        } else if (type == 8) {
            try {
                // A missing extra gives null and returns early; a value of another type fails the
                // cast and is caught and ignored below.
                MessageEntity msgEntity = (MessageEntity) intent.getSerializableExtra("messageEntity");
                //如果接收到消息类为空跳出
                if (msgEntity == null) {
                    return;
                }
                Message msg = new Message();
                msg.getData().putSerializable("messageEntity", msgEntity);
                msg.what = 1;
                // If the background service's handler is unset, the entity is dropped.
                if (BackGroundService.backgroundHandler != null) {
                    BackGroundService.backgroundHandler.sendMessage(msg);
                }
            } catch (Exception e) {

            }
        } else if (type == 9) {
            if (MainActivity.handler != null) {
                MainActivity.handler.sendEmptyMessage(57);
            }
        } else {
            if (MainActivity.handler != null) {
                MainActivity.handler.sendEmptyMessage(31);
            }
        }
    }

    /**
     * Order: notify the business screen with code 17, stop the login timer, stop the background
     * service, then log out; Constants.mContext must be set before this is called.
     */
    public void exitSystem() {
        if (BusinessMainActivity.handler != null) {
            BusinessMainActivity.handler.sendEmptyMessage(17);
        }
        MsgManager.stopTimerTaskMsg(MsgUtil.BackGroundLoginThreadReq);
        Constants.mContext.stopService(new Intent(Constants.mContext, BackGroundService.class));
        MsgHandler.logout();
    }

}
