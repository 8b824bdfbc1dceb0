/*
 * Forwards each received broadcast's extras to the main handler as message code 3.
 */
package com.zallania.jalsatec.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.Log;

import com.zallania.jalsatec.handler.MsgHandler;

public class AlertReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("zhujian", "AlertReceiver onReceive");
        // Without a main handler the broadcast is dropped, not queued.
        if(MsgHandler.mainHandler != null){
            Message msgMsg = Message.obtain();
            msgMsg.what = 3;
            msgMsg.setData(intent.getExtras());
            MsgHandler.mainHandler.sendMessage(msgMsg);
        }
    }

}
