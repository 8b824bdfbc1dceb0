/*
 * Shows the members of the group open in GrroupDetailsActivity as a read-only list, built from
 * that activity's static members list and isSpecial flag, with the layout's delete button hidden.
 * Other code drives the screen through the static handler: code 1 redraws the list and code 2
 * shows a toast and closes it. On each resume the screen closes if the app is inactive or this
 * group's id has been marked deleted.
 */
package com.zallania.android.mobile_emergency.app.activity.notice;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.adapter.GroupDetailsAdapter;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.BusinessNoticeGroupDeleteInfoThread;

public class OrganizationGroupMemberListActivity extends BaseActivity {
	int groupId = 0;
	ListView memberListView1;
	ProgressDialog myProgress;
	GroupDetailsAdapter groupDetailsAdapter1;
	ImageView iv_back;
	TextView tv_title;
	public static Handler handler;
	private Handler ownHandler;

	protected void onResume() {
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
		// groupId is 0 when the intent has no extra; the deleted-group map is looked up by its
		// decimal string.
		if (BusinessNoticeGroupDeleteInfoThread.deleteGroupIds.get("" + groupId) != null) {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_group_details_activity);
		Constants.mContext = this;
		groupId = getIntent().getIntExtra("groupId", 0);
		initView();
		initVarilad();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		// Drops pending messages for this instance's handler and clears the static field only if
		// it still refers to it, so a handler set by a newer instance stays in place.
		if (ownHandler != null) {
			ownHandler.removeCallbacksAndMessages(null);
			if (handler == ownHandler) {
				handler = null;
			}
		}
		super.onDestroy();
	}

	public void initView() {
		iv_back = (ImageView) findViewById(R.id.back_btn);
		tv_title = (TextView) findViewById(R.id.tv_common_title);
		tv_title.setText(R.string.MemberListActivity_str1);
		memberListView1 = (ListView) findViewById(R.id.group_members_listView);
		Button delete_group_btn = (Button) findViewById(R.id.delete_group_btn);
		delete_group_btn.setVisibility(View.GONE);
		groupDetailsAdapter1 = new GroupDetailsAdapter(OrganizationGroupMemberListActivity.this, GrroupDetailsActivity.members, GrroupDetailsActivity.isSpecial, true);
		memberListView1.setAdapter(groupDetailsAdapter1);
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				OrganizationGroupMemberListActivity.this.onBackPressed();
			}
		});

	}

	public void initVarilad() {
		// Held in both fields: the static one for other code to post to, the private one so
		// onDestroy can tell whether the static still refers to this instance.
		handler = ownHandler = new Handler() {

			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					if (groupDetailsAdapter1 != null)
						groupDetailsAdapter1.notifyDataSetChanged();
				} else if (msg.what == 2) {

					Toast.makeText(Constants.mContext, R.string.emergency_str254, Toast.LENGTH_SHORT).show();
					finish();
				}
				super.handleMessage(msg);
			}

		};

	}
}
