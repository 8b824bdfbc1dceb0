/*
 * A transparent, invisible activity that closes itself about 200 ms after it is created: onCreate
 * hides the window and posts a delayed message 1, and the handler finishes on any message it
 * receives. While alive it keeps shared Constants flags in step with its lifecycle, clearing
 * isActivityOnStop on resume and setting it on stop, and clearing isStop on restart. On each
 * resume it also resets the background unread count and notifies the main handler.
 */
package com.zallania.android.mobile_emergency.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.log.MyLog;

public class AlphaActivity extends Activity {

	
	Handler handler;
	
	
	@Override
	public void onBackPressed () {		
		handler = null;
		super.onBackPressed();
	}
	
	 @Override
	protected void onResume() {
		 MyLog.write("AlphaActivity", "onResume1111");
		 Constants.isActivityOnStop = false;
		 super.onResume();
		 
		 // Finishes right away when the app is not marked active, without waiting for the delayed
		 // message.
		 if(!Constants.isActive)
			 finish();
		 
		 if(MsgHandler.mainHandler != null){
				Message msg = new Message();
				Constants.backgroundUnReadCount = 0;
				msg.what = 5;
				MsgHandler.mainHandler.sendMessage(msg);
			}
		 
	}
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("rlee","start4");
		super.onCreate(savedInstanceState);
		MyLog.write("AlphaActivity", "onCreate");
		
		final Window window  = getWindow() ;  //得到窗体
		//要让窗口透明只要设置alpha值，1是全部显示，0是全透明
		WindowManager.LayoutParams wl  = window.getAttributes() ;
		wl.alpha = 0.0f;
		window.setAttributes(wl) ;
		setTheme(R.style.Transparent);
		setContentView(R.layout.my_system_dialog);
		initVarilad();
	    // initVarilad must run first, since it creates the handler used here.
	    handler.sendEmptyMessageDelayed(1, 200);
	}

	 @Override
	 protected void onDestroy() {
		 MyLog.write("AlphaActivity", "onDestroy");
		 super.onDestroy();
	 }
	 
	 @Override
	protected void onStop() {
		 Constants.isActivityOnStop = true;
		 super.onStop();
	}
	 
	
	 
	public void initVarilad(){
		
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {

				MyLog.write("AlphaActivity", "handler finish");
				finish();
				super.handleMessage(msg);
			}
		};
	}

	@Override
	protected void onRestart() {
		Constants.isStop = false;
		super.onRestart();
	}
}
