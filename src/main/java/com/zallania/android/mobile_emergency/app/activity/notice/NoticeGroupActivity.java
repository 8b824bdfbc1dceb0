package com.zallania.android.mobile_emergency.app.activity.notice;

import android.os.Bundle;
import android.os.Message;

import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.service.BackGroundService;
import com.zallania.jalsatec.utils.Constants;

public class NoticeGroupActivity extends BaseActivity
{

	@Override
	protected void onResume() {



        if (BackGroundService.handler != null) {
            // Runs one second later, after this activity has become the current context.
            BackGroundService.handler.sendEmptyMessageDelayed(16, 1000);
        }
		Constants.mContext = NoticeGroupActivity.this;
		super.onResume();
		// super.onResume runs first, then the activity closes itself if the app is no longer
		// marked active.
		if (!Constants.isActive) {
			finish();
		}
		if (MsgHandler.mainHandler != null) {
			Message meg = new Message();
			// The counter is reset before message 5 is posted to the main handler.
			Constants.backgroundUnReadCount = 0;
			meg.what = 5;
			MsgHandler.mainHandler.sendMessage(meg);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

    }

}
