/*
 * Shows the update_activity layout as a screen built on BaseActivity, so it also gets the shared
 * resume-time dialog checks. On each resume it records itself in Constants.mContext, finishes when
 * Constants.isActive is false, and, if MsgHandler.mainHandler exists, zeroes
 * Constants.backgroundUnReadCount and sends message 5 to that handler.
 */
package com.zallania.android.mobile_emergency.app.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.utils.Constants;

public class UpdateActivity extends BaseActivity {

    Button updateBtn;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_activity);
    }


    @Override
    protected void onResume() {
        // Assigned first, so Constants.mContext names this screen even when the check below then
        // closes it.
        Constants.mContext = this;
        super.onResume();
        // finish() only requests closing and does not return, so the unread reset and message 5
        // below still run in that case.
        if (!Constants.isActive) {
            this.finish();
        }
        if (MsgHandler.mainHandler != null) {
            // A new Message is built on each resume, so each resume with a live handler queues its
            // own message 5.
            Message msg = new Message();
            Constants.backgroundUnReadCount = 0;
            msg.what = 5;
            MsgHandler.mainHandler.sendMessage(msg);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void initView() {
        // initListener dereferences updateBtn, so this lookup must run before it or the listener
        // call throws NullPointerException.
        updateBtn = (Button) findViewById(R.id.update_emergency_date);
    }

    public void initListener() {
        updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    public void initVarilad() {

    }

}
