/*
 * Shows the settings rows of a reunification group with fixed placeholder texts. The five rows are
 * registered for clicks, but the click handler is empty, so tapping them does nothing. In
 * onResume, the activity registers itself as Constants.mContext, resets the background unread
 * count and posts what 5 to MsgHandler.mainHandler. It then finishes itself if Constants.isActive
 * is false.
 */
package com.zallania.android.mobile_emergency.app.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.utils.Constants;

public class ReunificationDetailsActivity extends BaseActivity implements
		View.OnClickListener {

	// 本界面actionBar相关的控件定义
	private RelativeLayout lay_actionbar;
	private ImageView img_back;
	private TextView tv_common_title;
	private LinearLayout lay_common_right;

	// 本界面中心主要的控件定义
	private RelativeLayout lay_reunification_groupname;
	private RelativeLayout lay_reunification_status_list;
	private RelativeLayout lay_reunification_mute_notifi;
	private RelativeLayout lay_reunification_alias;
	private RelativeLayout lay_reunification_clear_history;
	private TextView tv_reunification_groupname;
	private TextView tv_reunification_alias;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_details_reunification);
		initView();
		initVariable();
		initListeners();
	}

	/**
	 * 查找界面的组件定义
	 */
	private void initView() {
		// 查找title相关的控件
		lay_actionbar = (RelativeLayout) findViewById(R.id.common_actionbar);
		img_back = (ImageView) lay_actionbar.findViewById(R.id.img_back);
		lay_common_right = (LinearLayout) lay_actionbar
				.findViewById(R.id.lay_common_right);
		tv_common_title = (TextView) lay_actionbar
				.findViewById(R.id.tv_common_title);

		// 查找Reunification主要的控件
		lay_reunification_groupname = (RelativeLayout) findViewById(R.id.lay_reunification_groupname);
		lay_reunification_status_list = (RelativeLayout) findViewById(R.id.lay_reunification_status_list);
		lay_reunification_mute_notifi = (RelativeLayout) findViewById(R.id.lay_reunification_mute_notifications);
		lay_reunification_alias = (RelativeLayout) findViewById(R.id.lay_reunification_alias);
		lay_reunification_clear_history = (RelativeLayout) findViewById(R.id.lay_reunification_clear_history);

		tv_reunification_groupname = (TextView) findViewById(R.id.tv_reunification_groupname);
		tv_reunification_alias = (TextView) findViewById(R.id.tv_reunification_alias);
	}

	/**
	 * 给控件属性赋值
	 */
	private void initVariable() {

		// Shows the back arrow and hides the right-hand area of the shared action bar.
		tv_common_title.setText(R.string.notice_str52);
		img_back.setVisibility(View.VISIBLE);
		lay_common_right.setVisibility(View.GONE);

        // Fixed placeholder text, not loaded from any group data.
        tv_reunification_groupname.setText("default group name");
		tv_reunification_alias.setText("default alias");

	}

	/**
	 * 给控件添加事件监听
	 */
	private void initListeners() {
		// All five rows route to onClick, whose body is empty, so each tap is consumed with no
		// effect.
		lay_reunification_groupname.setOnClickListener(this);
		lay_reunification_status_list.setOnClickListener(this);
		lay_reunification_mute_notifi.setOnClickListener(this);
		lay_reunification_alias.setOnClickListener(this);
		lay_reunification_clear_history.setOnClickListener(this);

	}

	/**
	 * 按钮的事件处理
	 */
	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onResume() {

		// Once this is set, OfflineMessageActivity's dialog stops offering its login button, which
		// is added only while Constants.mContext is null.
		Constants.mContext = ReunificationDetailsActivity.this;
		if (MsgHandler.mainHandler != null) {
			Message message = new Message();
			// The unread count is zeroed only when mainHandler exists, together with posting what
			// 5 to it.
			Constants.backgroundUnReadCount = 0;
			message.what = 5;
			MsgHandler.mainHandler.sendMessage(message);
		}
		super.onResume();

		// Checked after super.onResume. If the app-wide flag is false, the screen closes as soon
		// as it resumes.
		if (!Constants.isActive) {
			finish();
		}

	}

}
