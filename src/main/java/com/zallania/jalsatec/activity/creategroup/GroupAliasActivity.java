/*
 * Lets the user change their alias within one group, sends it to the server and applies the reply
 * to shared group state. Intent extras supply the current alias, group id and mute byte, and Save
 * stays disabled until the trimmed text is non-empty and differs from that alias. Saving shows a
 * spinner and sends a group setting request with the alias bytes and the unchanged mute byte; the
 * reply arrives as message 1 on the static handler. On reply type 1 the alias is written into
 * ChatActivity's group entity and member list, DetailsActivity and ChatActivity handlers are told,
 * and the screen moves to DetailsActivity; type 2 shows an error dialog.
 */
package com.zallania.jalsatec.activity.creategroup;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.MyView.EmojiFilter;
import com.zallania.jalsatec.MyView.MaxByteLengthEditText;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.DetailsActivity;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.UserEntity;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;

public class GroupAliasActivity extends BaseActivity implements View.OnClickListener{
	private ImageView  img_back;
	private TextView tv_common_title;
	TextView tv_common_right;
	private MaxByteLengthEditText et_set_alias;

	private long groupId;
	String groupName;

	/**
	 * Starts as the alias from the intent and is overwritten with the value sent on Save; the
	 * reply handler treats it as the new alias, so it must hold the sent value until the reply
	 * arrives.
	 */
	private String currenAlias = null;
	private boolean isEditing = false;

	/**
	 * Static so other code can post the server reply here. It is replaced each time this screen is
	 * created, and cleared when the screen that set it is destroyed.
	 */
	public static Handler handler;
	/**
	 * This instance's own handler, kept so onDestroy can tell whether the static handler still
	 * points here.
	 */
	private Handler ownHandler;

	private static final String TAG = "GroupAliasActivity";

	/**
	 * Carried from the intent into the setting request unchanged, so saving an alias keeps the
	 * current mute value.
	 */
	byte isMute = 0;

	ProgressDialog myProgress;


	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		if(Constants.isChromeBook) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

        setContentView(R.layout.activity_group_alias);
        initView();
        initVariable();
        initListeners();
    }

	@Override
	protected void onPause() {
		Constants.isStop = true;

		super.onPause();
	}

	private void initView() {
		// head
		initHeadView();

		// main
		et_set_alias = (MaxByteLengthEditText) findViewById(R.id.et_set_alias);

		// Turns emoji off and replaces any input filters with a single EmojiFilter whose maximum
		// byte length is 64.
		et_set_alias.setIsSupportEmoji(false);

		EmojiFilter emojiFilter = new EmojiFilter();
		emojiFilter.setMaxByteLength(64);
		et_set_alias.setFilters(new InputFilter[]{emojiFilter});
	}

	private void initHeadView() {
		img_back = (ImageView) findViewById(R.id.back_btn);
		tv_common_title = (TextView) findViewById(R.id.tv_common_title);
		tv_common_right = (TextView) findViewById(R.id.tv_send);

	}

	private void initVariable() {
		myProgress = new ProgressDialog(this);
		myProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		myProgress.setIndeterminate(true);
		// Because the spinner is cancelable the user can dismiss it, but the request is still in
		// flight and the handler still processes the reply when it comes.
		myProgress.setCancelable(true);

		currenAlias = getIntent().getStringExtra("alias");
		// A missing group id defaults to 0 and a missing mute byte to 0.
		groupId = getIntent().getLongExtra("groupid", 0);
		isMute = getIntent().getByteExtra("isMute", (byte) 0);

		tv_common_title.setText(R.string.notice_str141);
		img_back.setVisibility(View.VISIBLE);
		et_set_alias.setText(currenAlias);
		tv_common_right.setVisibility(View.VISIBLE);
		tv_common_right.setText(R.string.Save);

		// Starts disabled and gray because the field holds the original alias; the text watcher
		// enables it.
		tv_common_right.setEnabled(false);
		tv_common_right.setTextColor(getResources().getColor(R.color.gray));

		// Both fields get the same instance: the static one is where replies are posted, and
		// ownHandler lets onDestroy clear the static one only if no newer screen has replaced it.
		handler = ownHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				if(msg.what == 1) {
					if (myProgress != null && myProgress.isShowing()) {
						myProgress.dismiss();
					}

					Bundle data = msg.getData();
					// Reply bytes as read here: bytes 0 and 1 give a count via bytesToShort, bytes
					// 5 to 8 give the type via bytesToInt, and bytes 2 to 4 are not read; a count
					// of 0 stops handling once the spinner is already dismissed.
					byte[] epData = data.getByteArray("data");

					byte[] feedbackCountBytes = new byte[2];
					System.arraycopy(epData, 0, feedbackCountBytes, 0, 2);
					int feedbackCount = ByteUtil.bytesToShort(feedbackCountBytes, 0);
					Log.i("zhujian", "count:"+feedbackCount);

					if(feedbackCount == 0 ) return;

					// type
					byte[] feedbackTypeBytes = new byte[4];
					System.arraycopy(epData, 5, feedbackTypeBytes, 0, 4);
					int feedbackType = ByteUtil.bytesToInt(feedbackTypeBytes, 0);
					// Type 1 refreshes the group info and sends the alias under "alias" as message
					// 4 to DetailsActivity and message 32 to ChatActivity, each only if that
					// handler exists.
					if(feedbackType == 1) {
						showAlertMessage(R.string.notice_str143);
						ChatActivity.myAlasString=currenAlias;
						MsgHandler.NOTICE_GROUP_INFO_GET_REQ(ByteUtil.longToByte(groupId));
						if (DetailsActivity.handler != null) {
							Message m = Message.obtain();
							Bundle mbundle=new Bundle();
							mbundle.putString("alias", currenAlias);
							m.setData(mbundle);
							m.what=4;
							DetailsActivity.handler.sendMessage(m);
						}
						if (ChatActivity.handler != null) {
							Message m = Message.obtain();
							Bundle mbundle=new Bundle();
							mbundle.putString("alias", currenAlias);
							m.setData(mbundle);
							m.what=32;
							ChatActivity.handler.sendMessage(m);
						}
						isEditing = false;

						ChatActivity.groupEntity.setMyAlias(currenAlias);

						// Renames only the first member whose user id equals Constants.shortNum; a
						// null member list is skipped.
						if (ChatActivity.groupEntity.getMemberList()!=null) {
							for (int i = 0; i < ChatActivity.groupEntity.getMemberList().size(); i++) {
								if (ChatActivity.groupEntity.getMemberList().get(i).getUserId()==Constants.shortNum) {
									ChatActivity.groupEntity.getMemberList().get(i).setUserName(currenAlias);
									break;
								}
							}
						}

						// Moves on by starting DetailsActivity rather than only finishing, the
						// same way the back paths leave this screen.
						Intent mapintent = new Intent(GroupAliasActivity.this,DetailsActivity.class);
						startActivity(mapintent);
						finish();
					}else if(feedbackType == 2) {
						final MyMessageDialog.Builder builder = new MyMessageDialog.Builder(GroupAliasActivity.this);
						builder.setCommentStr(R.string.notice_str142);
						builder.setTitle(R.string.dialog_title);
						builder.setNegtiveInVisiable(true);
						builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.create().show();
					}
				}
			}
		};

	}

	private void initListeners() {
		et_set_alias.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start,
									  int before, int count) {
				// Compares against ""+currenAlias, so a null original alias is compared as the
				// text "null". Example: original "Sam" with " Sam " typed trims to "Sam" and keeps
				// Save gray; "Samy" enables it in blue.
				if(et_set_alias.getText().toString().trim().equals(""+currenAlias) || et_set_alias.getText().toString().trim().equals("")) {
					tv_common_right.setEnabled(false);
					tv_common_right.setTextColor(getResources().getColor(R.color.gray));
				}else {
					tv_common_right.setEnabled(true);
					tv_common_right.setTextColor(getResources().getColor(R.color.blue));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		tv_common_right.setOnClickListener(this);
		img_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_btn:
				Intent mapintent = new Intent(GroupAliasActivity.this,DetailsActivity.class);
				startActivity(mapintent);
				finish();
				break;
			case R.id.tv_send: {
				// Offline, a network error dialog is shown and no request is sent.
				if (Constants.isOffline) {
					final MyMessageDialog.Builder builder = new MyMessageDialog.Builder(GroupAliasActivity.this);
					builder.setCommentStr(R.string.network_error);
					builder.setTitle(R.string.dialog_title);
					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.setNegtiveInVisiable(true);
					builder.create().show();

					break;
				}

				// An empty trimmed entry falls back to the login user's name, then to the "alias"
				// value in the preferences file named shortNum + "_info", then to shortNum as
				// text; with no name or stored alias and shortNum 1234, "1234" is sent.
				currenAlias = et_set_alias.getText().toString().trim();
				if (currenAlias == null || "".equals(currenAlias)) {
					if (Constants.loginUser.getName() != null && !Constants.loginUser.getName().equals("")) {
						currenAlias = Constants.loginUser.getName();
					} else {
						SharedPreferences SharedIdis = getSharedPreferences(Constants.shortNum + "_info", 0);
						currenAlias = SharedIdis.getString("alias", "" + Constants.shortNum);
					}
				}

				byte[] groupidBytes = ByteUtil.longToByte(groupId);
				Log.i(TAG, "NOTICE_GROUP_SETTING_REQ_currenAlias：" + currenAlias + ";groupId:" + groupId);

				isEditing = true;
				if (myProgress != null) {
					myProgress.setMessage(getString(R.string.DetailsActivity_str3));
					myProgress.show();
				}
				// The alias is encoded with String.getBytes(), which uses the platform default
				// charset.
				MsgHandler.NOTICE_GROUP_SETTING_REQ(groupidBytes, currenAlias.getBytes(), isMute);
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Constants.mContext = this;
		Constants.isStop = false;
		if (!Constants.isActive) {
			finish();
		}
		if (MsgHandler.mainHandler != null) {
			Message m = new Message();
			Constants.backgroundUnReadCount = 0;
			m.what = 5;
			MsgHandler.mainHandler.sendMessage(m);
		}
	}

	@Override
	protected void onDestroy() {
		// Drops pending messages, then clears the static handler only if it is still this
		// instance's, leaving a newer screen's handler in place.
		if (ownHandler != null)
			ownHandler.removeCallbacksAndMessages(null);
		if (handler == ownHandler)
			handler = null;
		super.onDestroy();
	}

	/**
	 * The back key takes the same path as the back icon: start DetailsActivity, then finish.
	 */
	@Override
	public void onBackPressed() {
		Intent mapintent = new Intent(GroupAliasActivity.this,DetailsActivity.class);
		startActivity(mapintent);
		finish();
	}
}
