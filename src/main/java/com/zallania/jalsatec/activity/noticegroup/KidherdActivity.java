/*
 * An activity with no layout of its own that only keeps shared state in step. Each time it
 * resumes, it sets itself as Constants.mContext and closes unless Constants reports that the app
 * is active and in a group. It then zeroes the background unread count and posts message 5 to the
 * main handler.
 */
package com.zallania.jalsatec.activity.noticegroup;

import android.os.Bundle;
import android.os.Message;

import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.utils.Constants;

public class KidherdActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		Constants.mContext = this;
		super.onResume();
		if(Constants.isActive && Constants.isInGroup){
		
		}else{
			finish();
		}
		if (MsgHandler.mainHandler != null) {
			Message msgMessage = new Message();
			Constants.backgroundUnReadCount = 0;
			msgMessage.what = 5;
			MsgHandler.mainHandler.sendMessage(msgMessage);
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
}
