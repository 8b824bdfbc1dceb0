/*
 * Lists the members of the current group from ChatActivity.groupMemberList. The "type" intent
 * extra chooses whether it shows members with role type 0 or members with any other role type. A
 * worker thread polls once a second until ChatActivity.isDownLoadMemberXmlOver is true, then
 * filters and sorts into userEntities. It then posts message 1, and the UI-thread handler shows
 * the count and the adapter. If loading is still running after 1.5 s, message 2 opens a
 * full-screen loading popup. isActive links the thread to the screen: pressing back clears it, so
 * the thread stops waiting and returns.
 */
package com.zallania.jalsatec.activity.noticegroup;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.adapter.MemberListAdapter;
import com.zallania.jalsatec.entity.UserEntity;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.interfaces.LoadMemberXmlListener;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.SortMemberList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 *  群组成员列表
 */
public class MemberListActivity extends BaseActivity implements View.OnClickListener {

	ImageView back_btn;
	TextView tv_title;
	TextView tv_send;
	ListView lv_members;
	PopupWindow pop_loading;
	LinearLayout lay_main;
	MemberListAdapter memberListAdapter;
	Handler handler;
	TextView tv_tag;
	
	/**
	 * Read from the "type" extra, and 0 when the extra is missing. The member filter tests only
	 * for 1 (non-zero role types) and treats every other value like 0. The title, however, tests
	 * only for 0.
	 */
	int type = 0;

	List<UserEntity> userEntities = new ArrayList<UserEntity>();
	
	/**
	 * Shared between the worker thread, which sets it, and the handler, which reads it on message
	 * 2.
	 */
	boolean isLoading = false;

	/**
	 * True from onCreate until back is pressed. The worker thread polls it so that it can quit
	 * early.
	 */
	boolean isActive = false;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        if(Constants.isChromeBook){
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
        isActive = true;
        setContentView(R.layout.activity_member_list);
        // Must be read before initView, because the title text depends on it.
        type = this.getIntent().getIntExtra("type", 0);
        initView();
        initVarilad();
        initListener();
    }
    
    public void initView(){
    	lv_members = (ListView) findViewById(R.id.lv_members);
    	
    	tv_title = (TextView) findViewById(R.id.tv_common_title);
    	if (type == 0) {
			tv_title.setText(R.string.MemberListActivity_str1);
		}else{
			tv_title.setText(R.string.notice_str72);
		}
    	//群类型为8时使用另一个标题
    	if (ChatActivity.groupEntity !=null) {
			// This runs after the type-based title, so group type 8 overrides it.
			if (ChatActivity.groupEntity.getGroupType() == 8) {
				tv_title.setText(R.string.DetailsActivity_str13);
			}
		}
    	
    	tv_send = (TextView) findViewById(R.id.tv_send);
    	// Starts empty. Message 1 fills it with the member count, for example "(12)".
    	tv_send.setText("");
    	tv_send.setVisibility(View.VISIBLE);
        tv_send.setTextColor(getResources().getColor(R.color.sms_email_member_title_right_color));
        
        back_btn = (ImageView) findViewById(R.id.back_btn);
        back_btn.setVisibility(View.VISIBLE);
        lay_main = (LinearLayout) findViewById(R.id.lay_main);
    }
    
    public void initVarilad(){
    	handler = new Handler() {
    		
    		@Override
    		public void handleMessage(Message msg) {
    			// Message 1 means loading is done: dismiss the popup if it is shown, then show the
    			// count and bind a new adapter over userEntities, which the worker filled before
    			// posting.
    			if (msg.what == 1) {
    				try {
    					if (pop_loading != null && pop_loading.isShowing()) {
    						pop_loading.dismiss();
    					}
    				} catch (Exception e) {
    				}
    				
    				isLoading = false;
    					
    				tv_send.setText("("+userEntities.size()+")");
    		    	memberListAdapter = new MemberListAdapter(MemberListActivity.this, userEntities);
    		    	lv_members.setAdapter(memberListAdapter);
    			}else if (msg.what == 2) {
					// Message 2 arrives 1.5 s after the thread starts. The popup opens only if
					// loading is still running, so a fast load never shows it.
					if (isLoading) {
						try {
							showLoading();
						} catch (Exception e) {
						}
					}
					
				}
    			super.handleMessage(msg);
    		}
    	};
    	
    	Thread refreshThread = new Thread(){
    		@Override
    		public void run() {
    			try {
					isLoading = true;
					if(handler != null){
						// For example, if the list is ready after 0.8 s, isLoading is already
						// false when message 2 arrives and no popup appears. If it takes 3 s, the
						// popup shows at 1.5 s and message 1 dismisses it.
						handler.sendEmptyMessageDelayed(2, 1500);
					}
					
					// Sleeps one second between checks. It leaves the loop when the download flag
					// is set or when isActive is cleared by back.
					while (!ChatActivity.isDownLoadMemberXmlOver) {
						if(!isActive){
							break;
						}
						try {
							sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					
					// Once the screen is leaving, the thread returns without touching the list or
					// the handler.
					if(!isActive){
						return;
					}
					
					// If groupMemberList is null, userEntities stays empty but is still sorted and
					// message 1 is still posted, so the title shows "(0)".
					if(ChatActivity.groupMemberList != null && userEntities != null) {
						userEntities.clear();
					
						if (type == 1) {
							for (int i = 0; i < ChatActivity.groupMemberList.size(); i++) {
								if (ChatActivity.groupMemberList.get(i).getRoleType() != 0) {
									userEntities.add(ChatActivity.groupMemberList.get(i));
								}
							}
						}else{
							for (int i = 0; i < ChatActivity.groupMemberList.size(); i++) {
								if (ChatActivity.groupMemberList.get(i).getRoleType() == 0) {
									userEntities.add(ChatActivity.groupMemberList.get(i));
								}
							}
						}
					}

					Collections.sort(userEntities,new SortMemberList());
					isLoading = false;
					// onBackPressed sets handler to null, so this check skips posting once the
					// screen is leaving.
					if(handler != null){
					    handler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
				}
    			super.run();
    		}
    	};
    	refreshThread.start();
    }
    
    public void initListener(){
    	back_btn.setOnClickListener(MemberListActivity.this);
    }
    
    @Override
    protected void onResume() {
    	Constants.mContext = this;
    	Constants.isStop = false;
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
    protected void onPause() {
    	// isStop is true while the activity is paused, and onResume sets it back to false.
    	Constants.isStop = true;
    	super.onPause();
    }
    
    @Override
    public void onBackPressed() {
    	// Back always opens DetailsActivity. It then clears isActive to stop the worker and
    	// removes pending messages 1 and 2, so no popup or adapter update happens after finish.
    	this.startActivity(new Intent(MemberListActivity.this, DetailsActivity.class));
    	isActive = false;
    	if (handler != null) {
    		handler.removeCallbacksAndMessages(null);
    	}
    	handler = null;
		finish();
    }
    
    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
		case R.id.back_btn:
			onBackPressed();
			break;
		default:
			break;
		}
    }

	/**
	 * 下载进度
	 */
	private void showLoading() {
		View menuView = LayoutInflater.from(this).inflate(
				R.layout.pop_show_downloading, null);
		tv_tag = (TextView) menuView.findViewById(R.id.tv_tag1);
		tv_tag.setText(R.string.ChatActivity_str30);

		LoadMemberXmlListener loadListener = new LoadMemberXmlListener() {

			@Override
			public void onLoading(int position) {
			}

			@Override
			public void onLoadFinish() {
			}

			@Override
			public void onLoadFail() {
			}
		};

		// The size passed here is replaced by FILL_PARENT below, so the popup covers the whole
		// window.
		pop_loading = new PopupWindow(menuView, ChatActivity.mScreenWidth,
				ChatActivity.mScreenHeight);

		pop_loading.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Tapping outside only closes the popup. Loading goes on, and message 1 still
				// fills the list.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					pop_loading.dismiss();
					return true;
				}
				return false;

			}
		});
		pop_loading.setOnDismissListener(new PopupWindow.OnDismissListener() {

			public void onDismiss() {
			}
		});

		pop_loading.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		pop_loading.setHeight(ViewGroup.LayoutParams.FILL_PARENT);

		// 设置弹出窗体可点击
		pop_loading.setTouchable(true);

		pop_loading.setFocusable(true);
		// 这里设置显示PopuWindow之后在外面点击是否有效。如果为false的话，那么点击PopuWindow外面并不会关闭PopuWindow。
		pop_loading.setOutsideTouchable(true);

		// 设置一个透明的背景，不然无法实现点击弹框外，弹框消失
		pop_loading.setBackgroundDrawable(new BitmapDrawable());
		pop_loading.setAnimationStyle(R.style.pop_style);
		// Anchored on lay_main, which initView looked up, at the bottom with no offset.
		pop_loading.showAtLocation(lay_main, Gravity.BOTTOM, 0, 0);
	}
}
