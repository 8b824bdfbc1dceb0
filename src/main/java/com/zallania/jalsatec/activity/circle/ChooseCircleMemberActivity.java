/*
 * Shows a checkable member tree in a list and closes on save or back. onCreate sets the layout and
 * makes this screen the current Constants.mContext. It then finds the views, loads the tree and
 * wires the save text, in that order, because loading needs the list view to have been found. The
 * node list and the handler are static, so they outlive this screen, and both exits set the
 * handler to null. On resume the screen finishes if Constants.isActive is false, and when
 * MsgHandler.mainHandler exists it zeroes the background unread count and posts message code 5 to
 * it.
 */
package com.zallania.jalsatec.activity.circle;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.DataProvider;
import com.zallania.android.mobile_emergency.app.activity.school_contact.TreeNode;
import com.zallania.jalsatec.adapter.ChooseGroupMemberAdapter;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.utils.Constants;

import java.util.HashMap;
import java.util.List;

public class ChooseCircleMemberActivity extends BaseActivity
{
	ListView listView;
	TextView tv_title,tv_title_right;
	/**
	 * Read from the intent extra "type" (0 when absent) and handed to the adapter.
	 */
	int type = 0;
	
	public static List<TreeNode> treeNodes;
	/**
	 * This class only ever sets it to null, on back and on save.
	 */
	public static Handler handler = null;
	
	@Override
	public void onBackPressed() {
		handler = null;
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_notice_member_activity);
		Constants.mContext = this;
		initView();
		initVarild();
		initListener();
	}

	@Override
	protected void onResume()
	{
		Constants.mContext = this;
		super.onResume();

		if (!Constants.isActive) {
			finish();
		}

		if (MsgHandler.mainHandler != null) {
			Message msg = new Message();
			Constants.backgroundUnReadCount = 0;
			msg.what = 5;
			MsgHandler.mainHandler.sendMessage(msg);
		}

	}

	@Override
	protected void onStop() 
	{
		super.onStop();
	}

	public void initView()
	{
		tv_title = (TextView) findViewById(R.id.tv_common_title);
		tv_title_right = (TextView) findViewById(R.id.tv_title_right);
		tv_title.setText(R.string.ChooseGroupembersActivity_str1);
		tv_title_right.setText(R.string.save);
		tv_title_right.setVisibility(View.VISIBLE);
		listView = (ListView) findViewById(R.id.members_listview);
	}


	public void initVarild()
	{
		type = getIntent().getIntExtra("type", 0);
		
		DataProvider dp = new DataProvider();
		// Clearing first leaves the list empty, so the next check always reloads from
		// DataProvider; a list of 12 nodes from an earlier visit drops to 0 and is refilled.
		if(treeNodes != null)
		{
			treeNodes.clear();
		}
		
		if(treeNodes == null || treeNodes.size() == 0)
		{
			treeNodes = dp.getCreateNoticeTreeNodes();
		}
		// The selection map passed in is CircleEditActivity's static selectedMapNodes, so both
		// screens refer to that one map object.
		ChooseGroupMemberAdapter adapter = new ChooseGroupMemberAdapter(ChooseCircleMemberActivity.this,
				treeNodes, CircleEditActivity.selectedMapNodes, type, true,
				new HashMap<String, String>(),"");
		listView.setAdapter(adapter);
	}
	
	public void initListener() 
	{
		tv_title_right.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v) 
			{
				// Save only closes the screen; nothing here copies the selection anywhere.
				handler = null;
				finish();
			}
		});


	}
}
