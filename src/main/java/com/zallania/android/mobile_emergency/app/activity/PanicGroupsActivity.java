/*
 * Lists three hard-coded notice groups. Tapping one opens a countdown dialog that a worker thread
 * ticks from 5 down to 0, one step per second, after which ChatActivity opens for that group. Send
 * skips the wait and Cancel stops the countdown. The worker thread only posts messages, and the
 * main-thread handler applies every UI change and performs the navigation. The right-hand text
 * button opens PanicSetActivity.
 */
package com.zallania.android.mobile_emergency.app.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.sos.PanicSetActivity;
import com.zallania.jalsatec.adapter.PanicGroupsAdapter;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.utils.MessageID;
import com.zallania.jalsatec.widget.Mydialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @ClassName: PanicGroupsActivity
 * @Description: 显示用户在panic模式下的通知组的列表
 * 
 */
public class PanicGroupsActivity extends BaseActivity implements
		View.OnClickListener {

	// 自定义actionbar上的标题，左按钮，右按钮
	private RelativeLayout lay_title;
	private ImageView img_back;
	private LinearLayout lay_common_right;
	private ImageButton ib_common_right;
	private TextView tv_common_right;

	/**
	 * Built by initList before the adapter is created. Its indices match list positions, so item
	 * clicks resolve the group with list.get(position).
	 */
	List<GroupEntity> list;
	/**
	 * A single dialog is reused for every tap. Its send and cancel listeners are replaced on each
	 * tap to target that tap's thread.
	 */
	private Mydialog recordTimeDialog;
	private ListView lv_panicgroups;
	/**
	 * Created on the main thread. It receives countdown ticks, with the seconds left in arg1, and
	 * the start message carrying a GroupEntity in obj.
	 */
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_panic_groups);

		initView();
		initVariable();
		initListeners();
	}

	/**
	 * 加载view组件
	 */
	private void initView() {
		initHeadView();
		lv_panicgroups = (ListView) findViewById(R.id.lv_panicgroups);
		LayoutInflater inflater = LayoutInflater.from(this);
	}

	/**
	 * 加载自定义ActionBar视图head
	 */
	private void initHeadView() {
		lay_title = (RelativeLayout) findViewById(R.id.common_actionbar);
		img_back = (ImageView) lay_title.findViewById(R.id.img_back);
		lay_common_right = (LinearLayout) lay_title
				.findViewById(R.id.lay_common_right);
		ib_common_right = (ImageButton) lay_title
				.findViewById(R.id.ib_common_right);
		tv_common_right = (TextView) lay_title
				.findViewById(R.id.tv_common_right);
	}

	private void initVariable() {
		TextView titleTv = (TextView) lay_title
				.findViewById(R.id.tv_common_title);
		titleTv.setText(getString(R.string.notice_str79));

		// 左按钮不显示
		img_back.setVisibility(View.GONE);
		// 显示右边的布局，隐藏图片按钮，显示文本按钮
		lay_common_right.setVisibility(View.VISIBLE);
		ib_common_right.setVisibility(View.GONE);
		tv_common_right.setVisibility(View.VISIBLE);
		tv_common_right.setText(R.string.notice_str80);

		// Must run before the adapter is created, since list is null until initList fills it.
		initList();
		PanicGroupsAdapter adapter = new PanicGroupsAdapter(this, list);
		lv_panicgroups.setAdapter(adapter);

		recordTimeDialog = new Mydialog(this, R.style.mydialog, "", "5",
				getString(R.string.notice_str81), getString(R.string.notice_str82));
		// The dialog sizes itself to its content, and touches outside it do not dismiss it.
		WindowManager.LayoutParams params = recordTimeDialog.getWindow().getAttributes();
		params.width = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
		params.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
		recordTimeDialog.getWindow().setAttributes(params);
		recordTimeDialog.setCanceledOnTouchOutside(false);

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// 倒计时更新
				case MessageID.MESSAGE_ID_UPDATE_COUNT_DOWN:
					int num = msg.arg1;
					if (recordTimeDialog != null) {
						recordTimeDialog.updateRecordTime("" + num);
					}
					break;
				// 倒计时结束
				case MessageID.MESSAGE_ID_START_PANIC:
					// Dismisses the countdown dialog before passing the selected group to
					// ChatActivity as the serializable extra "groupEntity".
					if (recordTimeDialog != null) {
						if (recordTimeDialog.isShowing())
							recordTimeDialog.dismiss();
						GroupEntity groupEntity = (GroupEntity) msg.obj;
						// jump 到ChatActivity
						Intent intent = new Intent();
						intent.setClass(PanicGroupsActivity.this,
								ChatActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("groupEntity", groupEntity);
						intent.putExtras(bundle);
						startActivity(intent);
					}
					break;
				}
			}
		};
	}

	/**
	 * Three fixed groups with types 4, 5 and 7. Only the first reports new messages, a count of 3.
	 */
	private void initList() {
		list = new ArrayList<GroupEntity>();
		GroupEntity groupEntity1 = new GroupEntity();
		groupEntity1.setNewMsgNums(3);
		groupEntity1.setNoticeGroupName("Bully Notice Group");
		groupEntity1.setGroupType((byte) 4);
		list.add(groupEntity1);

		GroupEntity groupEntity2 = new GroupEntity();
		groupEntity2.setNewMsgNums(0);
		groupEntity2.setNoticeGroupName("Tips Notice Group");
		groupEntity2.setGroupType((byte) 5);
		list.add(groupEntity2);

		GroupEntity groupEntity3 = new GroupEntity();
		groupEntity3.setNewMsgNums(0);
		groupEntity3.setNoticeGroupName("Report Management Group");
		groupEntity3.setGroupType((byte) 7);
		list.add(groupEntity3);
	}

	private boolean isCountDown = false;

	/**
	 * 按钮事件加载
	 */
	private void initListeners() {

		/**
		 * ListItem点击监听，弹出倒计时对话框
		 */
		lv_panicgroups
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// A new thread is made for each tap and captured by both button listeners,
						// so they stop this tap's countdown and no other.
						final GroupEntity groupEntity = list.get(position);
						final CountDownThread thread = new CountDownThread(
								groupEntity);
						if (recordTimeDialog != null) {
							recordTimeDialog
									.setOnSendClickListener(new android.content.DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface arg0, int arg1) {
											// Stopping the thread before posting the start message
											// immediately opens ChatActivity without waiting. A
											// sleeping thread returns at its next flag check.
											thread.setIsCountDown(false);
											if (recordTimeDialog.isShowing())
												recordTimeDialog.dismiss();
											if (handler != null) {
												Message message = Message
														.obtain();
												message.what = MessageID.MESSAGE_ID_START_PANIC;
												message.obj = groupEntity;
												handler.sendMessage(message);
											}
										}
									});
							recordTimeDialog
									.setOnCancelClickListener(new android.content.DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface arg0, int arg1) {
											thread.setIsCountDown(false);
											if (recordTimeDialog.isShowing())
												recordTimeDialog.dismiss();
										}
									});
						}

						// The dialog is shown, titled with the group name and reset to "5" before
						// the thread starts, because the first tick arrives only after one second.
						recordTimeDialog.show();
						recordTimeDialog.updateTitle(groupEntity
								.getNoticeGroupName());
						recordTimeDialog.updateRecordTime("5");// 显示5S

						thread.start();
					}
				});

		tv_common_right.setOnClickListener(this);
	}

	/**
	 * Counts down off the main thread. The volatile flag lets the dialog buttons, which run on the
	 * main thread, stop it.
	 */
	class CountDownThread extends Thread {
		private GroupEntity groupEntity;
		private volatile boolean isCountDown = true;

		public CountDownThread(GroupEntity groupEntity) {
			this.groupEntity = groupEntity;
		}

		public void setIsCountDown(boolean isCountDown) {
			this.isCountDown = isCountDown;
		}

		@Override
		public void run() {
			// Sleeps one second and then posts i, so the ticks 4, 3, 2, 1 and 0 arrive at seconds
			// 1 to 5. An interrupted sleep is logged and the loop moves on early.
			for (int i = 4; i >= 0; i--) {
				try {
					Thread.sleep(1000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The flag is checked after each sleep, so cancelling takes effect within one
				// second and posts nothing more.
				if (!isCountDown)
					return;
				if (handler != null) {
					Message msg = Message.obtain();
					msg.what = MessageID.MESSAGE_ID_UPDATE_COUNT_DOWN;
					msg.arg1 = i;
					handler.sendMessage(msg);
				}
			}
			// Right after the 0 tick, the start message with the chosen group is posted.
			if (handler != null) {
				Message msg = Message.obtain();
				msg.what = MessageID.MESSAGE_ID_START_PANIC;
				msg.obj = groupEntity;
				handler.sendMessage(msg);
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Only the right-hand text button is registered with this listener, and it opens
		// PanicSetActivity.
		if (id == R.id.tv_common_right) {
			Intent intent = new Intent();
			intent.setClass(PanicGroupsActivity.this, PanicSetActivity.class);
			startActivity(intent);
		}
	}
}
