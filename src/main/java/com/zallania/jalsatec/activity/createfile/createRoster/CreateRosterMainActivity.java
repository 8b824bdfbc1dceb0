/*
 * Menu screen for the roster flow: three rows open PropertiesActivity, AddItemsActivity and
 * ShowRosterListActivity, and the title-bar arrow goes back. It holds no data itself. The screens
 * it opens share state through static lists, PropertiesActivity.ids and
 * CreateFileMainActivity.rosters. AddItemsActivity builds its rows from whatever ids holds when it
 * opens, so defining properties first gives it something to show.
 */
package com.zallania.jalsatec.activity.createfile.createRoster;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.utils.Constants;

/**
 * 创建名单主界面
 */
public class CreateRosterMainActivity extends Activity implements OnClickListener{
	/**
	 * 添加属性
	 */
	RelativeLayout lay_properties;
	/**
	 * 添加名单元素
	 */
	RelativeLayout lay_rosteradditems;
	/**
	 * 展示名单列表
	 */
	RelativeLayout lay_rosterlist;
	LinearLayout lay_title;
	ImageView back_btn;
	TextView tv_title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_roster_main);
		initView();
		initListener();
	}
	
	@Override
	protected void onResume() {
		// Keeps Constants.mContext pointing at this screen whenever it returns to the front.
		Constants.mContext=this;
		super.onResume();
	}
	/**
	 * init view 
	 */
	public void initView() {
		lay_properties=(RelativeLayout)findViewById(R.id.lay_properties);
		lay_rosteradditems=(RelativeLayout)findViewById(R.id.lay_rosteradditems);
		lay_rosterlist=(RelativeLayout)findViewById(R.id.lay_rosterlist);
		// Title-bar views are looked up inside the common_actionbar container rather than the
		// whole content view.
		lay_title=(LinearLayout)findViewById(R.id.common_actionbar);
		tv_title=(TextView)lay_title.findViewById(R.id.tv_common_title);
		tv_title.setText(R.string.notice_str92);
		back_btn=(ImageView)lay_title.findViewById(R.id.back_btn);
		back_btn.setVisibility(View.VISIBLE);
	}
	/**
	 * init listener
	 */
	public void initListener() {
		back_btn.setOnClickListener(this);
		lay_properties.setOnClickListener(this);
		lay_rosteradditems.setOnClickListener(this);
		lay_rosterlist.setOnClickListener(this);
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View v) {
		// Each case starts a new activity on top of this one without finishing it, so pressing
		// back on that screen returns here.
		switch(v.getId()) {
		case R.id.back_btn:
			onBackPressed();
			break;
		case R.id.lay_properties:
			Intent intent=new Intent(this,PropertiesActivity.class);
			startActivity(intent);
			break;
		case R.id.lay_rosteradditems:
			Intent intent1=new Intent(this,AddItemsActivity.class);
			startActivity(intent1);
			break;
		case R.id.lay_rosterlist:
			Intent intent2=new Intent(this,ShowRosterListActivity.class);
			startActivity(intent2);
			break;
		}
	}
	
	
}
