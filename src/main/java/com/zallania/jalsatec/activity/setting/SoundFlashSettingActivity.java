/*
 * Lets the user pick one of two sound-and-flash alert options, shown as two tappable rows with
 * radio check images. onCreate opens the private "soundflash_set" preferences, then calls
 * initView, initVarilad and initListener in that order, because each step uses fields the previous
 * one set. A row tap stores 0 or 1 under "type" and copies it into Constants.sound_flash_type.
 * onResume and onPause keep the shared Constants flags in step with whether this screen is in
 * front.
 */
package com.zallania.jalsatec.activity.setting;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.utils.Constants;

public class SoundFlashSettingActivity extends BaseActivity implements OnClickListener{

	LinearLayout radioButton1,radioButton2;
	
	ImageView iv_check1,iv_check2,backImageView;
	
	SharedPreferences sharedPreferences;
	
	/**
	 * Value read from "type": 0 checks the first row, and any other number checks the second.
	 */
	int type = 0;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Constants.isChromeBook) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		setContentView(R.layout.activity_alert_flash_set);
		sharedPreferences = getSharedPreferences("soundflash_set", MODE_PRIVATE);
		initView();
		initVarilad();
		initListener();
	}
	
	public void initView(){

		TextView tv_title = (TextView) findViewById(R.id.tv_common_title);
		tv_title.setText(R.string.MySettingActivity_str6);
		radioButton1 = (LinearLayout) findViewById(R.id.sound_set1);
		radioButton2 = (LinearLayout) findViewById(R.id.sound_set2);

		iv_check2 = (ImageView) findViewById(R.id.iv_check2);
		iv_check1  = (ImageView) findViewById(R.id.iv_check1);
		backImageView = (ImageView) findViewById(R.id.back_btn);
		backImageView.setVisibility(View.VISIBLE);
		
	}

	public void initVarilad(){
		
		if(sharedPreferences!=null){
			
			// With nothing saved the default 0 applies, so a first visit shows the first row
			// checked.
			type = sharedPreferences.getInt("type", 0);
			Log.i("jdoe", "type="+type);
		}
		
		if(type ==0){

			iv_check1.setImageResource(R.mipmap.radio_btn_check);
			iv_check2.setImageResource(R.mipmap.radio_btn_no_check);	
		}else{

			iv_check1.setImageResource(R.mipmap.radio_btn_no_check);
			iv_check2.setImageResource(R.mipmap.radio_btn_check);
		}
		
	}
	
	public void initListener(){
		
		radioButton1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both the static value and the preference are set here; initVarilad reads only
				// the preference, so opening this screen leaves Constants.sound_flash_type
				// unchanged.
				Constants.sound_flash_type = 0;
				Editor ed = sharedPreferences.edit();
				ed.putInt("type", 0);
				ed.commit();
				
				iv_check1.setImageResource(R.mipmap.radio_btn_check);
				iv_check2.setImageResource(R.mipmap.radio_btn_no_check);
			}
		});
		
		radioButton2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Constants.sound_flash_type = 1;
				Editor ed = sharedPreferences.edit();
				ed.putInt("type", 1);
				ed.commit();
				
				iv_check1.setImageResource(R.mipmap.radio_btn_no_check);
				iv_check2.setImageResource(R.mipmap.radio_btn_check);
			}
		});
		backImageView.setOnClickListener(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		// Marks this screen as the current context and as not stopped before the superclass runs;
		// onPause sets isStop back to true.
		Constants.mContext = this;
		Constants.isStop = false;
		super.onResume();
		// finish() only requests closing, so the handler message below is still sent when isActive
		// is false.
		if(!Constants.isActive){
			finish();
		}
		// Only when a main handler exists is the background unread count zeroed and a message with
		// what code 5 posted to it.
		if (MsgHandler.mainHandler != null) {
			Message msg = new Message();
			Constants.backgroundUnReadCount = 0;
			msg.what = 5;
			MsgHandler.mainHandler.sendMessage(msg);

		}
		
	}

	@Override
	protected void onPause() {
		Constants.isStop = true;
		super.onPause();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.back_btn:
				onBackPressed();
				break;
			default:
				break;
		}
	}
}
