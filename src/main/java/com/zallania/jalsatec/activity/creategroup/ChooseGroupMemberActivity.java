/*
 * Shows the top-level contact tree nodes so the user can pick group members. The selection starts
 * as a copy of GroupAddPersonActivity.selectedMapNodes and is written back there when the user
 * leaves by back press or the back button. onCreate runs initView, initVarild and initListener in
 * that order, because initVarild and initListener use the views that initView looks up. A contact
 * reload is tracked by a background thread in loadIcon, which polls
 * ReadContactXml.ReadContactXmlFinished and then sends message 1 to handler, which rebuilds the
 * list on the main thread.
 */
package com.zallania.jalsatec.activity.creategroup;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.EmergencyContactsActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.DataProvider;
import com.zallania.android.mobile_emergency.app.activity.school_contact.ReadContactXml;
import com.zallania.android.mobile_emergency.app.activity.school_contact.TreeNode;
import com.zallania.jalsatec.adapter.ChooseGroupMemberAdapter;
import com.zallania.jalsatec.entity.UserEntity;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.JNIMsgProxy;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * choose group members
 * 
 */
public class ChooseGroupMemberActivity extends BaseActivity {

	TextView tv_title, tv_title_right;
	ImageView back_btn;
	ListView listView;
	/**
	 * Static, so it is shared by every instance of this activity. initVarild and the reload
	 * handler clear it and replace it with a fresh list.
	 */
	public static List<TreeNode> treeNodes;
	/**
	 * Selected nodes keyed by string. It is filled from GroupAddPersonActivity.selectedMapNodes,
	 * passed to each adapter built here, and copied back on exit.
	 */
	Map<String, TreeNode> selectedMap = new HashMap<String, TreeNode>();

	ImageView updateBtn1;// update contacts
	ProgressBar loadingProgressBar;

	TextView updateTextView1;

	RelativeLayout updateLay1;
	/**
	 * Created in initVarild and set to null when leaving, so a polling thread that finishes later
	 * finds null and sends nothing.
	 */
	Handler handler;
	int type;
	boolean isNeedSelectMyself = false;
	/**
	 * User ids from the CreateGroupMainActivity list chosen by type, stored as both key and value.
	 * It stays empty for any type other than 1 or 2.
	 */
	Map<String, String> extUserIdMap = new HashMap<String, String>();
	String createUserId = "";

	@Override
	public void onBackPressed() {
		// Clearing first means nodes deselected here do not survive in the shared map.
		GroupAddPersonActivity.selectedMapNodes.clear();
		GroupAddPersonActivity.selectedMapNodes.putAll(selectedMap);
		handler = null;
		// back
		setResult(RESULT_OK);
		finish();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_notice_member_activity);
		Constants.mContext = this;
		initView();
		initVarild();
		initListener();
	}

	@Override
	protected void onResume() {
		Constants.mContext = this;
		super.onResume();
		// finish() does not return, so the unread reset and message 5 below are still sent.
		if (!Constants.isActive) {
			finish();
		}
		if (MsgHandler.mainHandler != null) {
			Message mMessage = new Message();
			Constants.backgroundUnReadCount = 0;
			mMessage.what = 5;
			MsgHandler.mainHandler.sendMessage(mMessage);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public void initView() {
		tv_title = (TextView) findViewById(R.id.tv_common_title);
		tv_title.setText(R.string.ChooseGroupembersActivity_str1);
		back_btn = (ImageView) findViewById(R.id.back_btn);
		back_btn.setVisibility(View.VISIBLE);
		tv_title_right = (TextView) findViewById(R.id.tv_send);
		tv_title_right.setVisibility(View.INVISIBLE);
		tv_title_right.setText(R.string.save);
		listView = (ListView) findViewById(R.id.members_listview);
		updateLay1 = (RelativeLayout) findViewById(R.id.update_emergency_lay);
		updateBtn1 = (ImageView) findViewById(R.id.update_btn);
		loadingProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
		updateTextView1 = (TextView) findViewById(R.id.update_textview);

		updateLay1.setVisibility(View.GONE);

		// The update bar is shown only when contacts changed. If a reload is already running,
		// loadIcon(true) only shows the spinner; the polling thread for it is started at the end
		// of initVarild, once handler exists.
		if (JNIMsgProxy.isContactChanged) {
			updateLay1.setVisibility(View.VISIBLE);
			if (EmergencyContactsActivity.isUpdateNow) {
				loadIcon(EmergencyContactsActivity.isUpdateNow);
				updateBtn1.setVisibility(View.GONE);
				updateTextView1.setText(R.string.emergency_str282);
			}
		}
	}

	/**
	 * Always shows the spinner. Only when enable is false does it start a thread that checks the
	 * finished flag every 1000 ms and then sends message 1. An interrupt is printed and the loop
	 * keeps waiting.
	 */
	public void loadIcon(boolean enable) {
		if (loadingProgressBar != null) {
			loadingProgressBar.setVisibility(View.VISIBLE);
		}
		if (!enable) {
			Thread thread = new Thread() {
				@Override
				public void run() {

					while (!ReadContactXml.ReadContactXmlFinished) {
						try {
							sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					if (handler != null) {
						handler.sendEmptyMessage(1);
					}
					super.run();
				}
			};
			thread.start();
		}
	}

	public void initVarild() {
		// getStringExtra returns null when the extra is absent, replacing the "" default.
		createUserId = getIntent().getStringExtra("createUserId");
		type = getIntent().getIntExtra("type", 0);
		if (type == 1) {
			// members
			tv_title.setText(R.string.ChooseGroupembersActivity_str1);

			for (int i = 0; i < CreateGroupMainActivity.managementUserEntities.size(); i++) {
				UserEntity entity = CreateGroupMainActivity.managementUserEntities.get(i);
				// Concatenating with "" turns the id into a String whatever its declared type.
				extUserIdMap.put("" + entity.getUserId(), "" + entity.getUserId());
			}
		} else if (type == 2) {
			tv_title.setText(R.string.ChooseGroupembersActivity_str2);
			for (int i = 0; i < CreateGroupMainActivity.memberUserEntities.size(); i++) {
				UserEntity entity = CreateGroupMainActivity.memberUserEntities.get(i);
				extUserIdMap.put("" + entity.getUserId(), "" + entity.getUserId());
			}
		}

		isNeedSelectMyself = getIntent().getBooleanExtra("isNeedSelectMyself", false);
		DataProvider provider = new DataProvider();
		// Clearing first makes the next check always true, so the list is always rebuilt from
		// DataProvider.
		if (treeNodes != null) {
			treeNodes.clear();
		}
		if (treeNodes == null || treeNodes.size() == 0) {
			treeNodes = provider.getCreateNoticeTreeNodes();
			try {
				// Keeps only level-0 nodes. After a removal, j-- then j++ revisits the same index.
				// For example, levels [0,1,1,0] become [0,0]. A caught exception leaves the list
				// only partly filtered.
				int j = 0;
				while (j < treeNodes.size()) {
					TreeNode treeNode = treeNodes.get(j);
					if (treeNode.getLevel() > 0) {
						treeNodes.remove(j);
						j--;
					}
					j++;
				}
			} catch (Exception ex) {

			}
		}
		selectedMap.clear();
		selectedMap.putAll(GroupAddPersonActivity.selectedMapNodes);
		ChooseGroupMemberAdapter adapter = new ChooseGroupMemberAdapter(this, treeNodes, selectedMap, type, isNeedSelectMyself, extUserIdMap, createUserId);
		listView.setAdapter(adapter);
		// Created on the main thread in onCreate, so handleMessage runs there and may touch the
		// views.
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				if (msg.what == 1) {
					// Message 1 means the reload finished. The flag is cleared, the update
					// controls are reset, and the list is rebuilt the same way as in initVarild,
					// reusing selectedMap so earlier picks stay selected.
					EmergencyContactsActivity.isUpdateNow = false;
					if (loadingProgressBar != null) {
						loadingProgressBar.setVisibility(View.GONE);
					}
					if (updateTextView1 != null) {
						updateTextView1.setText(R.string.emergency_str281);
					}

					if (updateBtn1 != null) {
						updateBtn1.setVisibility(View.VISIBLE);
					}
					if (updateLay1 != null) {
						updateLay1.setVisibility(View.GONE);
					}

					DataProvider provider = new DataProvider();
					if (treeNodes != null) {
						treeNodes.clear();
					}
					treeNodes = provider.getCreateNoticeTreeNodes();
					try {
						int j = 0;
						while (j < treeNodes.size()) {
							TreeNode treeNode = treeNodes.get(j);
							if (treeNode.getLevel() > 0) {
								treeNodes.remove(j);
								j--;
							}
							j++;

						}
					} catch (Exception ex) {

					}
					ChooseGroupMemberAdapter adapter = new ChooseGroupMemberAdapter(ChooseGroupMemberActivity.this, treeNodes, selectedMap, type, isNeedSelectMyself, extUserIdMap, createUserId);
					listView.setAdapter(adapter);
				}

				super.handleMessage(msg);
			}
		};
		// A reload started elsewhere is still running: poll here too so this list gets message 1.
		if (JNIMsgProxy.isContactChanged && EmergencyContactsActivity.isUpdateNow) {
			loadIcon(false);
		}
	}

	public void initListener() {
		updateBtn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only one reload at a time. The finished flag is reset before loadIcon, so the
				// new thread cannot see a stale true and stop at once. loadIcon gets isUpdateNow
				// while it is still false, which starts the thread, and only then is the flag set
				// to true.
				if (!EmergencyContactsActivity.isUpdateNow) {
					ReadContactXml.ReadContactXmlFinished = false;
					loadIcon(EmergencyContactsActivity.isUpdateNow);
					EmergencyContactsActivity.isUpdateNow = true;
					updateBtn1.setVisibility(View.GONE);
					updateTextView1.setText(R.string.emergency_str282);
					(new ReadContactXml()).readContact(1);
				}
			}
		});
		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same hand-back as onBackPressed: replace the shared selection, then finish with
				// RESULT_OK.
				GroupAddPersonActivity.selectedMapNodes.clear();
				GroupAddPersonActivity.selectedMapNodes.putAll(selectedMap);
				// back
				setResult(RESULT_OK);
				handler = null;
				finish();
			}
		});
	}
}
