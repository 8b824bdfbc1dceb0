/*
 * Shows the web links of the group held in ChatActivity.groupEntity as a list, and opens MyWebView
 * with a link's url and name when it is tapped. onCreate records this activity in
 * Constants.mContext and then runs initView, initVarilad and initListener in that order. initView
 * must come first because initVarilad sets the adapter on lv_web and initListener uses back_btn,
 * and initView looks both up. Each time the activity resumes, it closes itself unless Constants
 * reports that the app is active and in a group.
 */
package com.zallania.jalsatec.activity.noticegroup;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.MyWebView;
import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.adapter.PrivateWebBarAdapter;
import com.zallania.jalsatec.entity.PrivateWebEntity;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.utils.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * 群组内网页列表
 */
public class GroupWebListActivity extends BaseActivity implements View.OnClickListener {

	ImageView back_btn;
	TextView tv_title;
	ListView lv_web;

	boolean isActive = false;
	boolean isLoading = false;

	List<PrivateWebEntity> list = new ArrayList<PrivateWebEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Constants.mContext = this;
		setContentView(R.layout.activity_group_web_list);
		isActive = true;
		initView();
		initVarilad();
		initListener();
	}

	public void initView(){
		lv_web = (ListView) findViewById(R.id.lv_web);

		tv_title = (TextView) findViewById(R.id.tv_common_title);
		
		if (ChatActivity.groupEntity != null) {
			tv_title.setText(ChatActivity.groupEntity.getNoticeGroupName());
		}
		
		back_btn = (ImageView) findViewById(R.id.back_btn);
		back_btn.setVisibility(View.VISIBLE);
	}
	
	public void initVarilad(){
		// Reads ChatActivity.groupEntity only when it is set, like the title check above. The entries are
		// copied into this activity's own list, which the adapter shows.
		if (ChatActivity.groupEntity != null) {
			list.addAll(ChatActivity.groupEntity.getPrivateWebEntities());
		}
		PrivateWebBarAdapter pwba = new PrivateWebBarAdapter(GroupWebListActivity.this, list);
		pwba.setListener(new PrivateWebBarAdapter.ClickListener() {
			
			@Override
			public void onGotoDetail(String url, String name) {
				// Each tap builds a new intent from the url and name that the adapter passes back
				// for the tapped row.
				Intent intent = new Intent();
				intent.setClass(GroupWebListActivity.this, MyWebView.class);
				intent.putExtra("type", 9);
				intent.putExtra("url", url);
				intent.putExtra("title", name);
				startActivity(intent);
			}
		});
		
		lv_web.setAdapter(pwba);
	}
	
	public void initListener(){
		back_btn.setOnClickListener(GroupWebListActivity.this);
	}

	@Override
	protected void onResume() {
		Constants.mContext = this;
		super.onResume();
		// The empty branch means the screen stays open only while both flags are set. finish()
		// does not return from this method, so the unread reset below still runs.
		if(Constants.isActive && Constants.isInGroup){
			
		}else{
			finish();
		}

		if (MsgHandler.mainHandler != null) {
			Message msgMessage = new Message();
			// The background unread count is set to zero on the UI thread before message 5 is
			// queued to the main handler.
			Constants.backgroundUnReadCount = 0;
			msgMessage.what = 5;
			MsgHandler.mainHandler.sendMessage(msgMessage);
		}
	}
	
	@Override
	public void onBackPressed() {
		isActive = false;
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			isActive = false;
			onBackPressed();
			break;
		default:
			break;
		}
	}
}
