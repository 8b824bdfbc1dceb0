/*
 * Shows one check-in to a member as a list of single-choice options with a comment box, and sends
 * the chosen option as a report. initVarilad parses the JSON passed in the Intent into
 * checkInOptionEntities, sorts it, and inflates one row per option. Row clicks keep at most one
 * option selected and turn the submit button on or off. Submitting calls
 * MsgHandler.check_in_report_req and stores a pending submit entity in ChatActivity. Replies reach
 * the public static handler, which also updates the database, MainActivity, ChatActivity and
 * NoticeGroupsActivity. onCreate must run initView before initVarilad because parsing writes
 * straight into the views.
 */
package com.zallania.jalsatec.checkin.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.db.MessageDao;
import com.zallania.jalsatec.MyView.EmojiFilter;
import com.zallania.jalsatec.MyView.MaxByteLengthEditText;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.checkin.entity.CheckInOptionEntity;
import com.zallania.jalsatec.dialog.LoadingDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.service.BackGroundService;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.SortUtils;
import com.zallania.log.MyLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MemberCheckInActivity extends BaseActivity {

	/**
	 * Set in initVarilad and nulled in onBackPressed, or in onResume when the app is no longer
	 * active. It is public and static so messages can be posted to the current check-in screen
	 * from outside this class. Each message carries its payload as a "jsonData" string in the data
	 * bundle.
	 */
	public static Handler handler;
	/**
	 * Static, so it is shared by every instance. The layout listener from onResume writes it and
	 * onBackPressed reads it to decide whether to hide the soft keyboard first.
	 */
	public static boolean isHidden = true;
	/**
	 * Per-instance guard: onResume runs on every return to the screen, and without this flag
	 * another global layout listener would be added each time.
	 */
	boolean isLayoutListenerAdded = false;
	ScrollView scrollView;
	ImageView back_btn;
	TextView tv_submit;

	LinearLayout check_in_item_options_lay;

	/**
	 * Raw JSON from the "checkInSelectedStatusJson" extra. initVarilad expects a "check_in" object
	 * inside it holding check_in_id, check_in_subject, comment and check_in_option_list.
	 */
	String checkInStatusJson = "";
	long check_in_id = 0;
	String check_in_subject = "";
	/**
	 * Becomes true once any parsed option has selected == 1. In initVarilad it decides whether
	 * submitted_lay is shown.
	 */
	boolean isSubmitted = false;
	String comment = "";

	/**
	 * Sorted by SortUtils.checkInOptionComparator before rows are built, so index i here matches
	 * optionImageViews[i] and the i-th child of check_in_item_options_lay.
	 */
	List<CheckInOptionEntity> checkInOptionEntities = new ArrayList<CheckInOptionEntity>();

	RelativeLayout submitted_lay;
	TextView tv_check_in_title;
	MaxByteLengthEditText et_check_in_comment;
	TextView tv_check_in_comment;

	int check_in_selected_status_req_msg_seq = 0;
	/**
	 * Radio images of the rows, kept parallel to checkInOptionEntities. It is replaced together
	 * with that list in updateMyReportView.
	 */
	ImageView optionImageViews[];
	/**
	 * Starts at 1 and is only reassigned from a reply payload in updateMyReportView, where 1 shows
	 * submitted_lay and any other value hides it.
	 */
	int check_in_report_state = 1;

	/**
	 * submit check in loading
	 */
	LoadingDialog submitProgress;

	/**
	 * loading
	 */
	LoadingDialog loadingCheckInStatueProgress;

	@Override
	protected void onResume() {
		// Shared code reads Constants.mContext, including the what 1 branch of handler, which
		// builds a dialog on it. Setting it here makes that code use this activity while it is in
		// front.
		Constants.mContext = this;
		final View rootFrameLayout = getWindow().getDecorView();
		ViewTreeObserver viewTreeObserver = rootFrameLayout
				.getViewTreeObserver();
		if (!isLayoutListenerAdded) {
		isLayoutListenerAdded = true;
		viewTreeObserver
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// Example: with a decor view 2000 px high, a visible frame of 1800 px
						// gives 0.9, above 0.8, so the keyboard counts as hidden. A frame of 1200
						// px gives 0.6, so it counts as shown.
						Rect rect = new Rect();
						// 获取root在窗体的可视区域
						rootFrameLayout.getWindowVisibleDisplayFrame(rect);
						// keyboard counts as hidden while the visible area exceeds 80% of the view height
						if (((double) rect.bottom - rect.top)
								/ rootFrameLayout.getHeight() > 0.8) {
							isHidden = true;
						} else {
							isHidden = false;
						}
						Log.i("devtag", "isHidden=" + isHidden);
					}
				});
		}
		super.onResume();
		// When the app reports it is no longer active, the handler is dropped before finish() so
		// nothing routes messages into a closing screen.
		if (!Constants.isActive) {
			handler = null;
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_check_in);
		initView();
		initVarilad();
		initListener();
		initSubmitBtn();
	}

	@Override
	public void onBackPressed() {
		// ChatActivity.isNeedFinished is cleared on every back path, including the back button,
		// reply handling and the close handling in handler, which all end here.
		ChatActivity.isNeedFinished = false;
		// Resetting isHidden before toggleSoftInput keeps the flag right even before the next
		// layout pass. HIDE_NOT_ALWAYS hides a keyboard the user opened directly.
		if (!isHidden) {
			isHidden = true;
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
		// Nulled before super.onBackPressed so messages posted while the activity finishes are no
		// longer delivered to it.
		handler = null;
		super.onBackPressed();
	}

	public void initView() {
		TextView title = (TextView) findViewById(R.id.tv_common_title);
		title.setText(R.string.MemberCheckInActivity_str2);
		back_btn = (ImageView) findViewById(R.id.back_btn);
		back_btn.setVisibility(View.VISIBLE);
		tv_submit = (TextView) findViewById(R.id.tv_send);
		submitted_lay = (RelativeLayout) findViewById(R.id.submitted_lay);
		tv_check_in_title = (TextView) findViewById(R.id.tv_check_in_title);
		check_in_item_options_lay = (LinearLayout) findViewById(R.id.check_in_item_options_lay);
		et_check_in_comment = (MaxByteLengthEditText) findViewById(R.id.et_check_in_comment);
		tv_check_in_comment = (TextView) findViewById(R.id.tv_check_in_comment);
		// setFilters replaces any filters the field already had, so this EmojiFilter with a 512
		// limit is the only input filter on the comment.
		EmojiFilter emojiFilter = new EmojiFilter();
		emojiFilter.setMaxCharacterLength(512);
		et_check_in_comment.setFilters(new InputFilter[] {emojiFilter});
	}

	/**
	 * Builds both loading dialogs, parses the intent JSON into the option list, fills the title,
	 * comment and option rows, then creates handler. It needs initView to have run first.
	 */
	public void initVarilad() {
		loadingCheckInStatueProgress = new LoadingDialog(MemberCheckInActivity.this,
				R.layout.view_tips_loading2);
		// Both spinners can be dismissed with back or a touch outside, so the user is not stuck
		// when no reply arrives.
		loadingCheckInStatueProgress.setCancelable(true);
		loadingCheckInStatueProgress.setCanceledOnTouchOutside(true);

		submitProgress = new LoadingDialog(MemberCheckInActivity.this,
				R.layout.view_tips_loading2);
		submitProgress.setCancelable(true);
		submitProgress.setCanceledOnTouchOutside(true);
		Intent intent = getIntent();
		checkInStatusJson = intent.getStringExtra("checkInSelectedStatusJson");

		// A failure in this outer block stops parsing early. For example, a missing "comment"
		// still leaves check_in_id and check_in_subject set, but the list stays empty and no rows
		// are drawn. A missing extra is also caught here.
		try {
			JSONObject checkInJson = new JSONObject(checkInStatusJson)
					.getJSONObject("check_in");
			check_in_id = checkInJson.getLong("check_in_id");
			check_in_subject = checkInJson.getString("check_in_subject");
			comment = checkInJson.getString("comment");
			JSONArray checkInOptions = checkInJson
					.getJSONArray("check_in_option_list");
			for (int i = 0; i < checkInOptions.length(); i++) {
				// Each option needs all four fields. A bad entry is skipped on its own while the
				// rest are still added.
				try {
					JSONObject checkInOptionsJson = checkInOptions
							.getJSONObject(i);
					int checkInOptionId = checkInOptionsJson
							.getInt("check_in_option_id");
					String checkInOption = checkInOptionsJson
							.getString("check_in_option");
					int checkInOptionOrder = checkInOptionsJson
							.getInt("check_in_option_order");
					int checkInOptionSelected = checkInOptionsJson
							.getInt("selected");

					CheckInOptionEntity checkInOptionEntity = new CheckInOptionEntity();
					checkInOptionEntity.setCheckInOptionName(checkInOption);
					checkInOptionEntity.setOptionOrder(checkInOptionOrder);
					checkInOptionEntity.setOptio_id(checkInOptionId);

					// Only the value 1 counts as selected; 0 or any other number leaves the option
					// unselected.
					if (checkInOptionSelected == 1) {
						checkInOptionEntity.setSelected(true);
						isSubmitted = true;
					} else {
						checkInOptionEntity.setSelected(false);
					}
					checkInOptionEntities.add(checkInOptionEntity);
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
		}

		// Sorting must come before optionImageViews is sized and the rows are built, because both
		// rely on list positions. Rows appear in comparator order, not JSON order.
		Collections.sort(checkInOptionEntities, SortUtils.checkInOptionComparator);

		// submit button status update
		tv_submit.setEnabled(false);
		tv_submit.setTextColor(getResources().getColor(R.color.gray));
		tv_submit.setText(R.string.Submit);
		tv_submit.setVisibility(View.VISIBLE);

		et_check_in_comment.setEnabled(true);
		et_check_in_comment.setText(comment);

		if (isSubmitted) {
			submitted_lay.setVisibility(View.VISIBLE);
		} else {
			submitted_lay.setVisibility(View.GONE);
		}

		tv_check_in_title.setText(check_in_subject);

		// Sized to the parsed list so each row's image can be reached by its index from any row's
		// click listener.
		optionImageViews = new ImageView[checkInOptionEntities.size()];

		for (int i = 0; i < checkInOptionEntities.size(); i++) {
			// Rows are inflated with no parent, so the item's root layout parameters are not
			// applied from a parent, and each row is added to check_in_item_options_lay at the end
			// of the loop.
			View checkInOptionView = getLayoutInflater().inflate(
					R.layout.check_in_option_select_item, null);
			ImageView iv_check_in_option = (ImageView) checkInOptionView
					.findViewById(R.id.iv_check_in_option);
			TextView tv_check_in_option_item_name = (TextView) checkInOptionView
					.findViewById(R.id.tv_check_in_option_item_name);
			final LinearLayout option_lay = (LinearLayout) checkInOptionView
					.findViewById(R.id.option_lay);
			final CheckInOptionEntity checkInOptionEntity = checkInOptionEntities
					.get(i);
			tv_check_in_option_item_name.setText(checkInOptionEntity
					.getCheckInOptionName());
			if (checkInOptionEntity.isSelected()) {
				iv_check_in_option.setImageResource(R.mipmap.radio_btn_check);
			} else {
				iv_check_in_option.setImageResource(R.mipmap.radio_btn_no_check);
			}

			if (optionImageViews != null) {
				optionImageViews[i] = iv_check_in_option;
				// A final copy of i lets the anonymous listener know its own row index.
				final int postion = i;
				option_lay.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (optionImageViews != null) {
							boolean enableStatus = false;
							if (!checkInOptionEntity.isSelected()) {
								optionImageViews[postion]
										.setImageResource(R.mipmap.radio_btn_check);
								checkInOptionEntity.setSelected(true);
								enableStatus = true;
							} else {
								optionImageViews[postion]
										.setImageResource(R.mipmap.radio_btn_no_check);
								checkInOptionEntity.setSelected(false);
								enableStatus = false;
							}
							for (int i = 0; i < checkInOptionEntities.size(); i++) {
								if (i != postion) {
									checkInOptionEntities.get(i).setSelected(
											false);
								}
							}

							for (int i = 0; i < optionImageViews.length; i++) {
								if (i != postion) {
									optionImageViews[i]
											.setImageResource(R.mipmap.radio_btn_no_check);
								}
							}

							if (enableStatus) {
								tv_submit.setEnabled(true);
								tv_submit.setTextColor(getResources()
										.getColor(R.color.blue_text_color));
							} else {
								tv_submit.setEnabled(false);
								tv_submit.setTextColor(getResources()
										.getColor(R.color.gray));
							}
						}
					}
				});
			}

			check_in_item_options_lay.addView(checkInOptionView);
		}
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		// Scrolls to the top once the rows are in place, so the title and first options show
		// first.
		scrollView.fullScroll(ScrollView.FOCUS_UP);

		// new Handler() binds to the looper of the thread running initVarilad, which is the UI
		// thread during onCreate. That lets the branches below touch views and dialogs directly.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// what 1 is a result reply. Result 1 dismisses the spinner and leaves the screen.
				// Any other result shows a dialog chosen by result_desc.
				if (msg.what == 1) {
					try {
						String jsonData = msg.getData().getString("jsonData");
						int msgSeq = msg.getData().getInt("msgSeq");

						JSONObject jsonObject = new JSONObject(jsonData);
						int result = jsonObject.getInt("result");
						// result_desc is optional. When it is missing it stays "" and the generic
						// MemberCheckInActivity_str4 dialog is shown.
						String result_desc = "";
						try {
							result_desc = jsonObject.getString("result_desc");
						} catch (Exception e) {
						}
						long group_id = jsonObject.getLong("group_id");

						if (check_in_id != check_in_id) {
							return;
						}

						// The reply is dropped unless the user is in a group chat whose id equals
						// the reply's group_id. In that case the spinner is not dismissed here
						// either.
						if (!(Constants.isInGroup && ChatActivity.groupEntity != null && ChatActivity.groupEntity.getGroupId() == group_id)) {
							return;
						}

						if (result == 1) {
							if (submitProgress != null && submitProgress.isShowing()) {
								submitProgress.dismiss();
							}
							onBackPressed();
						} else {
							if (submitProgress != null && submitProgress.isShowing()) {
								submitProgress.dismiss();
							}

							if (result_desc.equals("CHECK_IN_CLOSED")) {
								MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
										MemberCheckInActivity.this);
								builder.setCommentStr(R.string.CheckIn_str2);
								builder.setTitle(R.string.dialog_title);
								builder.setPositiveButton(R.string.ok,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										});
								builder.setNegtiveInVisiable(true);
								final Dialog dialog = builder.create();
								dialog.show();
							} else if (result_desc
									.equals("CHECK_IN_REPEATED_REPORT")) {
								// This dialog is built on Constants.mContext rather than on the
								// activity itself. onResume sets that field to this activity while
								// it is in front.
								MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
										Constants.mContext);
								builder.setCommentStr(R.string.MemberCheckInActivity_str6);
								builder.setTitle(R.string.dialog_title);
								builder.setPositiveButton(R.string.ok,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										});
								builder.setNegtiveInVisiable(true);
								final Dialog dialog = builder.create();
								dialog.show();
							} else {
								MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
										MemberCheckInActivity.this);
								builder.setCommentStr(R.string.MemberCheckInActivity_str4);
								builder.setTitle(R.string.dialog_title);
								builder.setPositiveButton(R.string.ok,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										});
								builder.setNegtiveInVisiable(true);
								final Dialog dialog = builder.create();
								dialog.show();
							}
						}
					} catch (Exception e) {
						Log.i("devtag",
								"memberCheckInActivity error=" + e.toString());
					}
				} else if (msg.what == 2) {
					/**
					 * checkInClose消息
					 */
					try {
						// what 2 handles a check-in close. The payload becomes a MessageEntity of
						// type 101 that is recorded once per group and check-in. Then the ongoing
						// check-in is cleared, the other screens are told, and this screen closes
						// if it shows that check-in.
						String jsonData = msg.getData().getString("jsonData");
						JSONObject jsonObject = new JSONObject(jsonData);

						int msgSeq = msg.getData().getInt("msgSeq");
						long group_id = jsonObject.getInt("group_id");

						long checkInClosedGroupId = jsonObject
								.getInt("group_id");
						// This local shadows the field of the same name. The field is read later
						// as MemberCheckInActivity.this.check_in_id to compare the closed check-in
						// with the one on screen.
						long check_in_id = jsonObject.getLong("check_in_id");
						long close_sender_user_id = jsonObject
								.getLong("close_sender_user_id");
						String close_sender_alias = jsonObject
								.getString("close_sender_alias");
						long close_time = jsonObject.getLong("close_time");
						String check_in_subject = jsonObject
								.getString("check_in_subject");

						String senderName = jsonObject
								.getString("close_sender_name");

						MessageEntity messageEntity = new MessageEntity();
						messageEntity.setSenderName(senderName);
						messageEntity
								.setCheck_in_id(check_in_id);
						messageEntity.setSenderShortNum(close_sender_user_id);

						// close_time is divided by 1000 for both times. For example, 12345 becomes
						// 12, matching a millisecond value converted to seconds.
						messageEntity.setSendTime(close_time / 1000);
						messageEntity.setMessageTime(close_time / 1000);
						messageEntity.setMessageContent(check_in_subject);
						messageEntity.setSenderType((byte) 1);

						messageEntity.setCheck_in_json_data(jsonData);
						messageEntity
								.setMessageType((byte) 101); // CHECKIN_CLOSE
						messageEntity.setGroupId(group_id);

						// Sender type was set to 1 just above. For type 1, a non-empty alias
						// replaces the sender name and is flagged as a manager alias only when
						// NoticeGroupsActivity.groupRoleTypes holds 0 for this group id's string.
						if (messageEntity.getSenderType() == 0
								&& close_sender_alias != null
								&& !close_sender_alias.equals("")) {
							messageEntity.setAlias(true);
						} else if (messageEntity.getSenderType() == 1
								&& close_sender_alias != null
								&& !close_sender_alias.equals("")
								&& NoticeGroupsActivity.groupRoleTypes.get(""
										+ group_id) != null
								&& NoticeGroupsActivity.groupRoleTypes.get(""
										+ group_id).byteValue() == 0) {
							messageEntity.setSenderName(close_sender_alias);
							messageEntity.setManagerAliasName(true);
						}

						// Mute comes from the first entry in NoticeGroupsActivity.list whose id
						// matches. It stays false when the list is null or no group matches.
						boolean isMute = false;
						if (NoticeGroupsActivity.list != null) {
							for (GroupEntity tempGroupEntity : NoticeGroupsActivity.list) {
								if (group_id == tempGroupEntity.getGroupId()) {
									isMute = tempGroupEntity.isMute();
									break;
								}
							}
						}

						// A sound is wanted only for a close sent by someone else in a group that
						// is not muted.
						final boolean isNeedPlaySound;
						if (messageEntity.getSenderShortNum() != Constants.shortNum
								&& !isMute) {
							isNeedPlaySound = true;
						} else {
							isNeedPlaySound = false;
						}

						// MainActivity gets what 33 with the entity before the alias sender is
						// reset below, so it still sees the original sender number.
						if (MainActivity.handler != null) {
							Message messageAlarm = new Message();
							messageAlarm.what = 33;
							messageAlarm.getData().putSerializable(
									"messageEntity", messageEntity);
							MainActivity.handler.sendMessage(messageAlarm);
						}

						// For alias senders other than this user the short number becomes 0. Later
						// checks against Constants.shortNum then treat the close as coming from
						// someone else, unless shortNum is itself 0.
						if (messageEntity.getSenderShortNum() != Constants.shortNum) {
							if (messageEntity.isAlias()) {
								messageEntity.setSenderShortNum(0);
							}
						}

						MessageDao messageDao = new MessageDao(Constants.mContext);

						// isExitClosedCheckInMessage keeps one stored close per group and
						// check-in. A repeated close skips the insert, the unread count and the
						// badge, but still runs the ongoingCheckIn removal and the notices after
						// this block.
						if (!messageDao.isExitClosedCheckInMessage(group_id,
								check_in_id)) {
							if (messageEntity.getSenderShortNum() != Constants.shortNum) {
								// With no ChatActivity in front and no chat handler, the close is
								// stored and the summaries are updated here. Otherwise it is
								// forwarded to ChatActivity as what 10 under the key "message".
								if (!(Constants.mContext instanceof ChatActivity)
										&& ChatActivity.handler == null) {
									GroupEntity groupEntity = MainActivity.groups
											.get(""
													+ messageEntity
															.getGroupId());
									if (messageEntity.getSenderShortNum() != Constants.shortNum) {
										messageDao.insertMessage2(
												messageEntity,
												Constants.account);

										GroupEntity groupEntity2 = MainActivity.groups
												.get(""
														+ messageEntity
																.getGroupId());
										// The newest message by send time is kept, on the group
										// entity when MainActivity.groups has one, otherwise in
										// lastGroupMesageEntity. Example: a stored time of 100 and
										// a new time of 105 replaces it. Equal times keep the
										// stored one because the test is strictly less than.
										if (groupEntity2 != null) {
											MessageEntity lastMessageEntity = groupEntity2
													.getLastMessageEntity();
											if (lastMessageEntity == null) {
												groupEntity2
														.setLastMessageEntity(messageEntity);
											} else if (lastMessageEntity
													.getSendTime() < messageEntity
													.getSendTime()) {
												groupEntity2
														.setLastMessageEntity(messageEntity);
											}
										} else {
											MessageEntity lastMessageEntity = MainActivity.lastGroupMesageEntity
													.get(""
															+ messageEntity
																	.getGroupId());
											if (lastMessageEntity == null) {
												MainActivity.lastGroupMesageEntity
														.put(""
																+ messageEntity
																		.getGroupId(),
																messageEntity);
											} else if (lastMessageEntity
													.getSendTime() < messageEntity
													.getSendTime()) {
												MainActivity.lastGroupMesageEntity
														.put(""
																+ messageEntity
																		.getGroupId(),
																messageEntity);
											}
											MyLog.write("devtag",
													"GetMessage setLastMessageEntity groupEntity==null");
										}
										// lastMessageMap is overwritten without any time check,
										// unlike the two stores above.
										MainActivity.lastMessageMap
												.put(""
														+ messageEntity
																.getGroupId(),
														messageEntity);

										if (Constants.mContext != null
												&& (messageEntity
														.getSenderShortNum() != Constants.shortNum
												|| messageEntity
														.getStateCode() == 11)) {
											// Unread counts live in the SharedPreferences file
											// named account + "unread_info", keyed by the group id
											// string. For group 42 holding 3, the count becomes 4.
											// commit() writes synchronously.
											SharedPreferences pre = Constants.mContext
													.getSharedPreferences(
															Constants.account
																	+ "unread_info",
															0);
											SharedPreferences.Editor editor = pre
													.edit();
											int unReadCount = pre
													.getInt(messageEntity
															.getGroupId()
															+ "", 0);
											unReadCount++;

											editor.putInt(messageEntity
													.getGroupId()
													+ "", unReadCount);
											editor.commit();

											// While the app is in the background,
											// backgroundUnReadCount rises in both branches. The
											// badge below is set to that count.
											if (BackGroundService.isBackGround) {
												Constants.backgroundUnReadCount++;
											}
										} else {
											if (BackGroundService.isBackGround) {
												Constants.backgroundUnReadCount++;
											}
										}

										if (Constants.mContext != null
												&& Constants.isInGroup
												&& ChatActivity.groupEntity != null
												&& messageEntity.getGroupId() == ChatActivity.groupEntity
														.getGroupId()
												&& ChatActivity.handler != null) {
											Message message = new Message();
											message.what = 67;
											message.getData()
													.putSerializable(
															"messageEntity",
															messageEntity);
											ChatActivity.handler
													.sendMessage(message);
										}

										// MainActivity gets what 30, and NoticeGroupsActivity gets
										// what 3 only when it is the current context.
										if (MainActivity.handler != null) {
											MainActivity.handler
													.sendEmptyMessage(30);
										}

										if (Constants.mContext instanceof NoticeGroupsActivity
												&& NoticeGroupsActivity.handler != null) {
											NoticeGroupsActivity.handler
													.sendEmptyMessage(3);
										}
									}
								} else {
									if (ChatActivity.handler != null) {
										Message message1 = Message.obtain();
										Bundle bundle1 = new Bundle();
										bundle1.putSerializable("message",
												messageEntity);
										message1.setData(bundle1);
										message1.what = 10;
										ChatActivity.handler
												.sendMessage(message1);
									}
								}
								if (BackGroundService.isBackGround) {
									MsgHandler.setBadgeCount(
											Constants.mContext,
											Constants.backgroundUnReadCount);
								}
							}
						}

						// ongoingCheckIn is keyed by the group id string. The entry is removed on
						// every close, duplicate or not.
						MainActivity.ongoingCheckIn.remove(""
								+ checkInClosedGroupId);

						// ChatActivity gets what 110 whenever its handler exists. It also gets
						// what 104 with both ids when the user is in the closed check-in's group.
						if (ChatActivity.handler != null) {
							ChatActivity.handler.sendEmptyMessage(110);
						}

						if (Constants.mContext != null
								&& Constants.isInGroup
								&& ChatActivity.groupEntity != null
								&& ChatActivity.groupEntity.getGroupId() == checkInClosedGroupId
								&& ChatActivity.handler != null) {
							Message message = new Message();
							message.getData().putLong("check_in_id",
									check_in_id);
							message.getData().putLong("group_id",
									checkInClosedGroupId);
							message.what = 104;
							ChatActivity.handler.sendMessage(message);
						}

						// This applies only when the closed check-in is the one on screen and
						// belongs to the open chat group. MainActivity is sent what 0x5f (95)
						// after 1000 ms with the entity and the sound flag, and then this screen
						// closes.
						if (MemberCheckInActivity.this.check_in_id == check_in_id
								&& ChatActivity.groupEntity != null
								&& checkInClosedGroupId == ChatActivity.groupEntity
										.getGroupId()) {
							if (MainActivity.handler != null) {
								Message message1 = new Message();

								message1.getData().putSerializable(
										"checkInCloseMessageEntity",
										messageEntity);
								message1.getData().putBoolean(
										"isNeedPlaySound", isNeedPlaySound);
								message1.what = 0x5f;
								MainActivity.handler
										.sendMessageDelayed(message1, 1000);
							}
							onBackPressed();
						}

					} catch (Exception e) {

					}

				} else if (msg.what == 3) {
					// The spinner is dismissed before parsing, so it closes even when the reply is
					// malformed or belongs to another group.
					if (submitProgress != null && submitProgress.isShowing()) {
						submitProgress.dismiss();
					}
					try {
						String jsonData = msg.getData().getString("jsonData");
						int msgSeq = msg.getData().getInt("msgSeq");
						JSONObject jsonObject = new JSONObject(jsonData);
						int result = jsonObject.getInt("result");
						long group_id = jsonObject.getLong("group_id");
						if (result == 1) {

							// On success for the open chat group, the reply's comment and option
							// list are merged into the stored check-in message JSON. That JSON is
							// saved with updateCheckInMessageReportedState and sent to
							// ChatActivity as what 105.
							if (ChatActivity.groupEntity != null
									&& group_id == ChatActivity.groupEntity
											.getGroupId()) {
								JSONObject checkInJson = jsonObject
										.getJSONObject("check_in");
								long checkInId = checkInJson
										.getLong("check_in_id");
								// comment is optional in the reply and defaults to "", which then
								// overwrites the stored comment.
								String comment = "";
								try {
									comment = checkInJson.getString("comment");
								} catch (Exception e) {
								}
								JSONArray check_in_option_list = checkInJson
										.getJSONArray("check_in_option_list");

								MessageDao messageDao = new MessageDao(
										Constants.mContext);
								String checkInMessageJSON = messageDao
										.getCheckInMessageJSON(group_id,
												checkInId);

								try {
									// With no stored check-in JSON, nothing is saved or sent to
									// ChatActivity, but the view below is still rebuilt from the
									// reply.
									if (checkInMessageJSON != null
											&& !checkInMessageJSON.equals("")) {
										JSONObject checkInMessageJSONJSON = new JSONObject(
												checkInMessageJSON);
										checkInMessageJSONJSON.put("comment",
												comment);
										checkInMessageJSONJSON.put(
												"check_in_option_list",
												check_in_option_list);
										String jsonData2 = checkInMessageJSONJSON
												.toString();
										messageDao
												.updateCheckInMessageReportedState(
														group_id, checkInId,
														jsonData2);

										if (ChatActivity.handler != null) {
											Message message = new Message();
											message.what = 105;
											message.getData().putLong(
													"check_in_id", checkInId);
											message.getData().putLong(
													"group_id", group_id);
											message.getData().putString(
													"check_in_json_data",
													checkInMessageJSONJSON
															.toString());
											ChatActivity.handler
													.sendMessage(message);
										}
									}

								} catch (Exception e) {

								}

								if (Constants.isInGroup
										&& ChatActivity.groupEntity != null
										&& group_id == ChatActivity.groupEntity
												.getGroupId()) {
									// The whole reply is passed on, so updateMyReportView reads
									// its "check_in" object. This is skipped when the activity is
									// already finishing.
									if (!isFinishing()) {
										updateMyReportView(jsonData);
									}
								}
							}
						} else {
							// On failure for the open group, CHECK_IN_CLOSED shows a dialog that
							// cannot be cancelled, and its OK finishes the activity held in
							// Constants.mContext. Any other result shows notice_str203. Both show
							// only while Constants.mContext is a MemberCheckInActivity.
							String result_desc = "";
							try {
								result_desc = jsonObject
										.getString("result_desc");
							} catch (Exception e) {

							}
							if (ChatActivity.groupEntity != null
									&& group_id == ChatActivity.groupEntity
											.getGroupId()) {
								if (result_desc.equals("CHECK_IN_CLOSED")) {
									if (Constants.mContext != null
											&& Constants.mContext instanceof MemberCheckInActivity) {
										MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
												MemberCheckInActivity.this);
										builder.setCommentStr(R.string.CheckIn_str2);
										builder.setTitle(R.string.dialog_title);
										builder.setPositiveButton(
												R.string.ok,
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
														((Activity) Constants.mContext)
																.finish();
													}
												});
										builder.setNegtiveInVisiable(true);
										final Dialog dialog = builder.create();
										dialog.setCancelable(false);
										dialog.show();
									}
								} else if (Constants.mContext != null
										&& Constants.mContext instanceof MemberCheckInActivity) {
									MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
											MemberCheckInActivity.this);
									builder.setCommentStr(R.string.notice_str203);
									builder.setTitle(R.string.dialog_title);
									builder.setPositiveButton(
											R.string.ok,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											});
									builder.setNegtiveInVisiable(true);
									final Dialog dialog = builder.create();
									dialog.show();
								}
							}
						}
					} catch (Exception e) {

					}
				} else if (msg.what == 4) {
					// what 4 shows CheckIn_str1 in a dialog that cannot be cancelled. OK is the
					// only way out, and it dismisses the dialog and leaves the screen.
					MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
							MemberCheckInActivity.this);
					builder.setCommentStr(R.string.CheckIn_str1);
					builder.setTitle(R.string.dialog_title);
					builder.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									onBackPressed();
								}
							});
					builder.setNegtiveInVisiable(true);
					final Dialog dialog = builder.create();
					dialog.setCancelable(false);
					dialog.show();
				}
				// Every message reaches the base handler, whichever branch ran.
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * Runs after initVarilad, so a check-in opened with a saved selection starts with submit
	 * enabled and can be sent again without a tap.
	 */
	public void initSubmitBtn() {
		boolean hasSelect = false;
		for (int i = 0; i < checkInOptionEntities.size(); i++) {
			if (checkInOptionEntities.get(i).isSelected()) {
				hasSelect = true;
				break;
			}
		}

		boolean enableStatus = false;
		if (hasSelect) {
			enableStatus = true;
		}

		if (enableStatus) {
			tv_submit.setEnabled(true);
			tv_submit.setTextColor(getResources()
					.getColor(R.color.blue_text_color));
		} else {
			tv_submit.setEnabled(false);
			tv_submit.setTextColor(getResources().getColor(R.color.gray));
		}
	}
	
	/**
	 * Rebuilds the report view from a response payload. The field checkInOptionEntities is
	 * replaced by the parsed list, so the rows, their click handlers and submit all use it.
	 * optionImageViews is replaced to match it.
	 */
	public void updateMyReportView(String jsonData) {

		// Replacing the list before parsing means a failed parse leaves no options at all. The
		// rows are still rebuilt, from the empty list.
		checkInOptionEntities = new ArrayList<CheckInOptionEntity>();
		try {
			JSONObject checkInJson = new JSONObject(jsonData)
					.getJSONObject("check_in");
			// check_in_id is taken from the reply, so later submits and close matching use the
			// reply's id.
			check_in_id = checkInJson.getLong("check_in_id");
			check_in_subject = checkInJson.getString("check_in_subject");
			// check_in_report_state is read before comment and the option list inside one try, so
			// a payload without it leaves the title updated, comment and report state unchanged
			// from earlier values, and no option rows.
			check_in_report_state = checkInJson.getInt("check_in_report_state");

			comment = checkInJson.getString("comment");
			JSONArray checkInOptions = checkInJson
					.getJSONArray("check_in_option_list");
			for (int i = 0; i < checkInOptions.length(); i++) {
				try {
					JSONObject checkInOptionsJson = checkInOptions
							.getJSONObject(i);
					int checkInOptionId = checkInOptionsJson
							.getInt("check_in_option_id");
					String checkInOption = checkInOptionsJson
							.getString("check_in_option");
					int checkInOptionOrder = checkInOptionsJson
							.getInt("check_in_option_order");
					int checkInOptionSelected = checkInOptionsJson
							.getInt("selected");

					CheckInOptionEntity checkInOptionEntity = new CheckInOptionEntity();
					checkInOptionEntity.setCheckInOptionName(checkInOption);
					checkInOptionEntity.setOptionOrder(checkInOptionOrder);
					checkInOptionEntity.setOptio_id(checkInOptionId);

					if (checkInOptionSelected == 1) {
						checkInOptionEntity.setSelected(true);
						// isSubmitted is still set here, but in this method submitted_lay follows
						// check_in_report_state instead.
						isSubmitted = true;
					} else {
						checkInOptionEntity.setSelected(false);
					}
					checkInOptionEntities.add(checkInOptionEntity);
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
			Log.i("devtag", "jsonError=" + e.toString());
		}

		Collections.sort(checkInOptionEntities, SortUtils.checkInOptionComparator);

		// The comment box gets the reply's comment, or keeps the previous value when parsing
		// stopped before "comment".
		et_check_in_comment.setText(comment);
		if (check_in_report_state == 1) {
			// My Report
			submitted_lay.setVisibility(View.VISIBLE);
		} else {
			submitted_lay.setVisibility(View.GONE);
		}

		tv_check_in_title.setText(check_in_subject);

		optionImageViews = new ImageView[checkInOptionEntities.size()];
		// Old rows are removed before new ones are added. Their listeners, which hold the old
		// entities, go with them.
		check_in_item_options_lay.removeAllViews();

		// Rows are built exactly as in initVarilad. tv_submit is not touched here, so the submit
		// button keeps whatever state it had before the reply.
		for (int i = 0; i < checkInOptionEntities.size(); i++) {
			View checkInOptionView = getLayoutInflater().inflate(
					R.layout.check_in_option_select_item, null);
			ImageView iv_check_in_option = (ImageView) checkInOptionView
					.findViewById(R.id.iv_check_in_option);
			TextView tv_check_in_option_item_name = (TextView) checkInOptionView
					.findViewById(R.id.tv_check_in_option_item_name);
			final LinearLayout option_lay = (LinearLayout) checkInOptionView
					.findViewById(R.id.option_lay);
			final CheckInOptionEntity checkInOptionEntity = checkInOptionEntities
					.get(i);
			tv_check_in_option_item_name.setText(checkInOptionEntity
					.getCheckInOptionName());
			if (checkInOptionEntity.isSelected()) {
				iv_check_in_option.setImageResource(R.mipmap.radio_btn_check);
			} else {
				iv_check_in_option.setImageResource(R.mipmap.radio_btn_no_check);
			}

			if (optionImageViews != null) {
				optionImageViews[i] = iv_check_in_option;
				final int postion = i;
				option_lay.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (optionImageViews != null) {
							boolean enableStatus = false;
							if (!checkInOptionEntity.isSelected()) {
								optionImageViews[postion]
										.setImageResource(R.mipmap.radio_btn_check);
								checkInOptionEntity.setSelected(true);
								enableStatus = true;
							} else {
								optionImageViews[postion]
										.setImageResource(R.mipmap.radio_btn_no_check);
								checkInOptionEntity.setSelected(false);
								enableStatus = false;
							}
							for (int i = 0; i < checkInOptionEntities.size(); i++) {
								if (i != postion) {
									checkInOptionEntities.get(i).setSelected(
											false);
								}
							}

							for (int i = 0; i < optionImageViews.length; i++) {
								if (i != postion) {
									optionImageViews[i]
											.setImageResource(R.mipmap.radio_btn_no_check);
								}
							}

							if (enableStatus) {
								tv_submit.setEnabled(true);
								tv_submit.setTextColor(getResources()
										.getColor(R.color.blue_text_color));
							} else {
								tv_submit.setEnabled(false);
								tv_submit.setTextColor(getResources()
										.getColor(R.color.gray));
							}
						}
					}
				});
			}

			check_in_item_options_lay.addView(checkInOptionView);
		}
	}

	/**
	 * Wires the back arrow to onBackPressed and the submit text to building and sending the
	 * report.
	 */
	public void initListener() {
		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		tv_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// When offline, only a network error dialog is shown. No spinner appears and no
				// request is built.
				if (Constants.isOffline) {
					MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
							MemberCheckInActivity.this);
					builder.setCommentStr(R.string.network_error);
					builder.setTitle(R.string.dialog_title);
					builder.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.setNegtiveInVisiable(true);
					final Dialog dialog = builder.create();
					dialog.show();

					return;
				}

				// The spinner opens before the request is built. It is closed by handler branches
				// 1 or 3 when a reply arrives, or by the user.
				if (submitProgress != null) {
					submitProgress.show();
				}
				// option_id and the name come from the first selected option. With none selected
				// they stay 0 and "".
				long option_id = 0;
				try {
					String checkInOptionName = "";
					for (int i = 0; i < checkInOptionEntities.size(); i++) {
						if (checkInOptionEntities.get(i).isSelected()) {
							option_id = checkInOptionEntities.get(i)
									.getOptio_id();
							checkInOptionName = checkInOptionEntities.get(i)
									.getCheckInOptionName();
							break;
						}
					}

					// The request has the form {"group_id":…, "report":{"check_in_id":…,
					// "check_in_option_id":…, "comment":…}}. When ChatActivity.groupEntity is
					// null, "{}" is sent.
					JSONObject dataJson = new JSONObject();
					if (ChatActivity.groupEntity != null) {
						dataJson.put("group_id",
								ChatActivity.groupEntity.getGroupId());
						JSONObject checkInJson = new JSONObject();
						checkInJson.put("check_in_id", check_in_id);
						checkInJson.put("check_in_option_id", option_id);
						checkInJson.put("comment", et_check_in_comment.getText()
								.toString().trim());
						dataJson.put("report", checkInJson);
					}

					// A type 102 entity describing this submit is stored in
					// ChatActivity.checkInSubmitMessageEntity under the check_in_id string. It
					// replaces any earlier submit for the same check-in. A failure in this inner
					// block skips only the record, and the request is still sent.
					try {
						MessageEntity submitMessageEntity = new MessageEntity();
						submitMessageEntity.setSenderShortNum(Constants.shortNum);
						submitMessageEntity.setCheck_in_id(check_in_id);

						JSONObject submitCheckInJSON = new JSONObject();
						submitCheckInJSON.put("check_in_id", check_in_id);
						submitCheckInJSON.put("check_in_subject", check_in_subject);
						// The comment is trimmed the same way here as in the request, so the
						// stored record and the sent report carry the same text.
						submitCheckInJSON.put("comment", et_check_in_comment.getText()
								.toString().trim());
						submitCheckInJSON.put("check_in_option_id", option_id);
						submitCheckInJSON.put("check_in_option_name", checkInOptionName);
						
						submitMessageEntity.setCheck_in_json_data(submitCheckInJSON.toString());
						submitMessageEntity
						.setMessageType((byte) 102);
						submitMessageEntity
						.setMessageContent(check_in_subject);
						submitMessageEntity.setGroupId(ChatActivity.groupEntity.getGroupId());
						ChatActivity.checkInSubmitMessageEntity.put(""+check_in_id, submitMessageEntity);
					} catch (Exception e) {
						
					}

					String check_in_report_req = dataJson.toString();
					// The request is sent through MsgHandler. Its reply comes back to handler,
					// where what 1 or 3 decide between leaving, refreshing the rows or showing an
					// error dialog.
					MsgHandler.check_in_report_req(check_in_report_req);
				} catch (Exception e) {

				}
			}
		});
	}

}
