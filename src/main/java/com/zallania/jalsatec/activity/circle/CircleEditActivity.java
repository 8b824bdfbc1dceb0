/*
 * Lets the user create a circle or edit an existing one: its name, a member audit switch and its
 * member list, which grows by typed id, scanned QR code or contact picker and shrinks by swipe or
 * multi-select. onCreate wires the views, then initVarilad builds the list adapter and the static
 * handler, then initListData posts message 8 to show the current members, so these calls must keep
 * that order. Server replies and other screens reach the activity through the static handler,
 * whose branches, chosen by msg.what, parse length-prefixed byte replies and chain the next
 * request. For an edit, submit sends the added members for validation; branch 12 reads that reply
 * and posts 9, which diffs old against new members and sends a member edit whose reply branch 4
 * matches by sequence number and may follow with a group edit. Several public static fields
 * survive between instances, so onCreate resets two of them.
 */
package com.zallania.jalsatec.activity.circle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.DataProvider;
import com.zallania.android.mobile_emergency.app.activity.school_contact.TreeNode;
import com.zallania.android.mobile_emergency.app.activity.sortlistview.CharacterParser;
import com.zallania.buffer.IoBuffer;
import com.zallania.jalsatec.MyView.EmojiFilter;
import com.zallania.jalsatec.MyView.MaxByteLengthEditText;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.DetailsActivity;
import com.zallania.jalsatec.adapter.CircleEditAdapter;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.GroupMessageType;
import com.zallania.jalsatec.entity.UserEntity;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.handler.task.MsgManager;
import com.zallania.jalsatec.handler.task.MsgUtil;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.widget.qr.CaptureActivity;
import com.zallania.jalsatec.widget.swipemenulistview.SwipeMenu;
import com.zallania.jalsatec.widget.swipemenulistview.SwipeMenuCreator;
import com.zallania.jalsatec.widget.swipemenulistview.SwipeMenuItem;
import com.zallania.jalsatec.widget.swipemenulistview.SwipeMenuListView;
import com.zallania.log.MyLog;
import com.zallania.support.HttpDownload;
import com.zallania.support.HttpSendFile;
import com.zallania.support.ReadXmlFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CircleEditActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Contacts already in the circle, keyed by personal id; the contact loader thread fills it
	 * before opening the picker, and onResume reconciles the shown list with it on return.
	 */
	public static  Map<String,TreeNode> selectedMapNodes = new HashMap<>();
	List<String> tempUserId = new ArrayList<String>();
	/**
	 * Used as a set: holds the id of every member listed when the contact loader ran, with empty
	 * strings as values, so onResume can tell which picked contacts are new.
	 */
	Map<String, String> userIdsMap = new HashMap<>();
	/**
	 * Stops a second contact loader thread from starting; onBackPressed clears it, which makes a
	 * running loader return at its next check.
	 */
	boolean isLoadingTreeNode = false;
	/**
	 * Contact tree, loaded once and then expanded in place, so later loads reuse the expanded
	 * nodes.
	 */
	List<TreeNode> treeNodes ;

	TextView tv_title, tv_save, tv_submit, tv_addmembers, tv_member_audit_info;
	ImageView img_back_btn, add_members, img_scan, iv_switch_audit, iv_forward,iv_clear;
	Button btn_del;
	/**
	 * Static so other classes can post to the current screen; it is created in initVarilad and set
	 * to null whenever the screen finishes, and senders in this class check it for null first.
	 */
	public static Handler handler;
	SwipeMenuListView lv_members;
	SwipeMenuCreator creator;
	/**
	 * Static role of the user in this group; onCreate resets it because a static value outlives
	 * the previous instance.
	 */
	public static byte roleType = Constants.GROUP_ROLE_CREATER;
	CircleEditAdapter circleEditAdapter;
	MaxByteLengthEditText et_circle_name, et_membersId;
	LinearLayout lay_members, lay_audit, lay_delete_more;
	ImageView iv_add_by_contact;
	RelativeLayout lay_addmembers, lay_edit_member;
	ProgressDialog myProgress;

	/**
	 * True while a member edit or group edit is in flight; while it is set, an incoming detail
	 * reply does not overwrite the audit switch the user is changing.
	 */
	public static boolean isEditingGroup = false;
	/**
	 * Read only by the upload thread started in branch 1, which sends the file only when this is
	 * set and exists.
	 */
	File srcFile;
	long groupId = 0L;
	/**
	 * Filled from the url in branch 1's reply; it is the upload target and is also copied into a
	 * buffer in edit_notice_group_req.
	 */
	String membersUrl = "";
	/**
	 * True when the screen was opened with a "group" extra; it selects validation instead of
	 * creation on submit and changes what edit_notice_group_req sends.
	 */
	boolean isEdit = false;
	/**
	 * Group being edited; its member list is the baseline the diffs compare against, and branch
	 * 7's download thread can replace the whole object.
	 */
	GroupEntity circleGroup = new GroupEntity();
	/**
	 * The list the adapter shows; the adapter holds this same instance, so every change must be
	 * followed by notifyDataSetChanged.
	 */
	List<UserEntity> tempUserEntities = new ArrayList<>();
	/**
	 * Members added in this session that still need server validation; submit sends it, and a
	 * fully valid reply in branch 12 clears it.
	 */
	private List<UserEntity> checkUserList = new ArrayList<>();
	/**
	 * Member list timestamp taken from field 0x07 of a detail reply; compared with the stored
	 * timestamp to decide whether to download the list again.
	 */
	String membersTimestamp = "";

	int vipUserId = 0;
	String vipUserPwd = "";
	/**
	 * True when the soft keyboard is taken as hidden; the layout listener keeps it current and
	 * touch handlers use it to decide whether to hide the keyboard.
	 */
	boolean isHidden = true;
	/**
	 * Kept in step with memberAuditProperty below: open means 1, closed means 0.
	 */
	private boolean isAuditOpen = false;
	byte memberAuditProperty = 0;
	/**
	 * Sequence numbers of the last group edit and member edit requests; branches 4 and 14 handle
	 * only replies that carry one of them.
	 */
	int notice_edit_req_seq = 0, notice_group_member_edit_req = 0;
	/**
	 * Ids picked in long-click multi-select mode; iv_clear deletes them, while iv_forward and back
	 * only clear them.
	 */
	public static List<String> selectToDeleteUserEntities = new ArrayList<String>();
	public static boolean isLongClickToDelete = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Constants.isChromeBook) {
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		// initView reads the "group" extra before initVarilad, which needs both the views and
		// circleGroup.
		setContentView(R.layout.activity_circle_edit);
		// Static flags keep their values from the last instance, so they are reset before any
		// reply can arrive.
		isEditingGroup = false;
		roleType = Constants.GROUP_ROLE_CREATER;
		initView();
		initListener();
		initVarilad();
		initListData();

		if (MainActivity.handler != null) {
			MainActivity.handler.sendEmptyMessage(46);
		}
		if(!Constants.isOffline) {
			Log.i("jdoe","ordinary_account_info_req");
			// Branch 13 of the handler parses a reply it logs as ordinary_account_info_res; this
			// request is sent only while online.
			MsgHandler.ordinary_account_info_req();
		}
	}
	public void initListData(){
		final View activityRootView=findViewById(R.id.activityRoot);
		// Hides the delete button while the soft keyboard is shown
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The root view spans the whole window while the content view shrinks when the
				// keyboard opens; for example a 1920 px root over a 1200 px content view gives
				// 720, above the 150 px threshold, so the keyboard is taken as shown.
				int heightDiff=activityRootView.getRootView().getHeight()-activityRootView.getHeight();
				if(heightDiff>150){
					// Only creators ever get the delete button back, here and in the else branch.
					if(circleGroup.getGroupRoleType() == Constants.GROUP_ROLE_CREATER){
						btn_del.setVisibility(View.GONE);
					}
					isHidden = false;
				}else{
					if(circleGroup.getGroupRoleType() == Constants.GROUP_ROLE_CREATER){
						btn_del.setVisibility(View.VISIBLE);
					}
					isHidden = true;
				}
			}
		});

		// initVarilad has already replaced a missing group with a new GroupEntity, so this check
		// always passes; message 8 copies its member list into the shown list.
		if (circleGroup != null){
			handler.sendEmptyMessage(8);
		}
	}
	@Override
	protected void onResume() {
		// Runs on every resume, including the return from the contact picker. checkUserList and
		// userIdsMap are set at construction and never reassigned, so in effect only a non-empty
		// selection starts the reconcile; an empty selection leaves the list unchanged.
		if(checkUserList != null && userIdsMap != null && selectedMapNodes.size() > 0){
			// First pass drops every listed member whose id is not selected, including members the
			// group already had, and drops the same id from checkUserList. Decrementing i makes up
			// for the shift: with [A,B,C] and B unselected, B is removed, i goes back to 0 and the
			// next turn reads C at index 1.
			for(int i = 0;i < tempUserEntities.size();i++){
				String userId = tempUserEntities.get(i) .getUserId() +"";
				if(selectedMapNodes.get(userId) != null) {
					continue;
				}
					tempUserEntities.remove(i);
					for(int j = 0 ; j < checkUserList.size();j++ ){
						UserEntity entity = checkUserList.get(j);
						if((entity.getUserId()+"").equals(userId)){
							checkUserList.remove(j);
							break;
						}
					}
					i--;
			}
			// Second pass adds each selected contact that was not listed when the loader ran, as a
			// temporary member with role 1, to both the shown list and the validation list.
			for(String uid : selectedMapNodes.keySet()){

				if(userIdsMap.get(uid) != null) {
					continue;
				}

				TreeNode node = selectedMapNodes.get(uid);
				UserEntity entity = new UserEntity();
				entity.setUserName(node.getTitle());
				try {
					// A personal id that is not a number throws here, and that contact is skipped
					// without notice.
					long userId = Long.parseLong(node.getPersonalId());
					entity.setInvalidUser(false);
					entity.setUserId(userId);
					entity.setRoleType((byte) 1);
					entity.setTempUser(true);
					entity.setUserName(node.getTitle());

					tempUserEntities.add(entity);
					checkUserList.add(entity);
				} catch (Exception e) {

				}

			}
			// Both passes can leave the list out of order, so it is sorted again before the
			// adapter refresh.
			Collections.sort(tempUserEntities, comparator);

			if(circleEditAdapter != null) {
				circleEditAdapter.notifyDataSetChanged();
			}
		}
		// Background threads and handler branches test Constants.mContext to see whether this
		// screen is the current one.
		Constants.mContext = this;
		super.onResume();

		// If the app is no longer active, the screen closes at once.
		if (!Constants.isActive) {
			this.finish();
		}

		if (MsgHandler.mainHandler != null) {
			Message msg = new Message();
			// Resets the background unread counter and then tells the main handler with code 5.
			Constants.backgroundUnReadCount = 0;

			msg.what = 5;
			MsgHandler.mainHandler.sendMessage(msg);
		}

	}

	public void initView() {
		lay_members = (LinearLayout) findViewById(R.id.lay_members);
		// A null extra means create mode; initVarilad then builds an empty group.
		circleGroup = (GroupEntity) getIntent().getSerializableExtra("group");
		tv_title = (TextView) findViewById(R.id.tv_common_title);
		img_back_btn = (ImageView) findViewById(R.id.back_btn);
		btn_del = (Button) findViewById(R.id.btn_del);
		img_back_btn.setVisibility(View.VISIBLE);
		btn_del.setVisibility(View.GONE);

		tv_title.setText(R.string.main_str90);
		add_members = (ImageView) findViewById(R.id.img_add_circle_members);
		lv_members = (SwipeMenuListView) findViewById(R.id.lv_members);

		lay_audit = (LinearLayout) findViewById(R.id.lay_audit);
		iv_switch_audit = (ImageView) findViewById(R.id.iv_switch_audit);

		img_scan = (ImageView) findViewById(R.id.img_scan);
		et_membersId = (MaxByteLengthEditText) findViewById(R.id.et_membersId);
		tv_save = (TextView) findViewById(R.id.tv_send);
		tv_save.setText(R.string.Submit);
		tv_save.setVisibility(View.VISIBLE);
		et_circle_name = (MaxByteLengthEditText) findViewById(R.id.et_circle_name);
		et_circle_name.setIsSupportEmoji(false);
		EmojiFilter emojiFilter = new EmojiFilter();
		// The name is limited to 64 bytes with emoji filtered out, matching the 64-byte name
		// buffer in edit_notice_group_req; the id field allows 10 bytes.
		emojiFilter.setMaxByteLength(64);
		et_circle_name.setFilters(new InputFilter[] { emojiFilter });
		et_membersId.setMaxByteLength(10);
		tv_addmembers = (TextView) findViewById(R.id.tv_addmembers);
		lay_edit_member = (RelativeLayout) findViewById(R.id.lay_edit_member);
		tv_member_audit_info = (TextView) findViewById(R.id.tv_member_audit_info);
		lay_addmembers = (RelativeLayout) findViewById(R.id.lay_addmembers);
		lay_addmembers.setVisibility(View.GONE);
		// In create mode there are no members to show, so the whole member section stays hidden.
		if (circleGroup == null) {
			tv_addmembers.setVisibility(View.GONE);
			lay_edit_member.setVisibility(View.GONE);
			lay_addmembers.setVisibility(View.GONE);
		}
		iv_add_by_contact = (ImageView) findViewById(R.id.iv_add_by_contact);
		lay_delete_more = (LinearLayout) findViewById(R.id.lay_delete_more);
		iv_forward = (ImageView) findViewById(R.id.iv_forward);
		iv_clear = (ImageView) findViewById(R.id.iv_clear_all);
	}

	public void initListener() {
		iv_add_by_contact.setOnClickListener(this);
		btn_del.setOnClickListener(this);
		img_back_btn.setOnClickListener(this);
		add_members.setOnClickListener(this);
		img_scan.setOnClickListener(this);
		tv_save.setOnClickListener(this);
		lay_audit.setOnClickListener(this);
		// Touching the list hides an open keyboard; returning false leaves the touch to the list
		// so it can still scroll and swipe.
		lv_members.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(isHidden == false){
					isHidden = true;
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
				return false;
			}
		});
		// Deletes every multi-selected id, leaves multi-select mode, then restores the delete
		// button under the usual rule: creator role and a group id that is not 0.
		iv_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (int i = 0; i < selectToDeleteUserEntities.size(); i++) {
					try {
						// Each id goes through deletePerson(String), which also takes it out of
						// the validation list; the catch lets one failure pass without stopping
						// the others.
						deletePerson("" + selectToDeleteUserEntities.get(i));
					} catch (Exception e) {
					}
				}
				isLongClickToDelete = false;
				selectToDeleteUserEntities.clear();
				lay_delete_more.setVisibility(View.GONE);
				if (circleEditAdapter != null)
					circleEditAdapter.notifyDataSetChanged();
				if (roleType == Constants.GROUP_ROLE_CREATER && circleGroup.getGroupId() != 0) {
					btn_del.setVisibility(View.VISIBLE);
				} else {
					btn_del.setVisibility(View.GONE);
				}
			}
		});
		// Leaves multi-select mode without deleting anything.
		iv_forward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectToDeleteUserEntities.clear();
				lay_delete_more.setVisibility(View.GONE);
				isLongClickToDelete = false;
				if (circleEditAdapter != null)
					circleEditAdapter.notifyDataSetChanged();
				if (roleType == Constants.GROUP_ROLE_CREATER && circleGroup.getGroupId() != 0) {
					btn_del.setVisibility(View.VISIBLE);
				} else {
					btn_del.setVisibility(View.GONE);
				}
			}
		});
	}

	public void initVarilad() {
		myProgress = new ProgressDialog(this);
		myProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		myProgress.setIndeterminate(true);
		// The dialog can be cancelled, so a wait for a reply can be dismissed without closing the
		// screen.
		myProgress.setCancelable(true);

		// Create mode: the audit switch starts on, which is also the state onBackPressed treats as
		// untouched.
		if (circleGroup == null) {
			circleGroup = new GroupEntity();
			roleType = Constants.GROUP_ROLE_CREATER;
			isAuditOpen = true;
			memberAuditProperty = 1;
			iv_switch_audit.setImageResource(R.mipmap.switch_on_icon);

			tv_member_audit_info.setText(R.string.CircleEditActivity_str9);
			lay_members.setVisibility(View.GONE);
		} else {
			// Edit mode: role, name and audit switch come from the passed group, with the cursor
			// put after the name.
			roleType = circleGroup.getGroupRoleType();
			isEdit = true;
			tv_title.setText(R.string.CircleEditActivity_str2);
			String noticeGroupName = circleGroup.getNoticeGroupName();
			if (noticeGroupName == null || noticeGroupName.trim().equals("")) {
				noticeGroupName = "";
			}
			et_circle_name.setText(noticeGroupName);
			try {
				if (!noticeGroupName.equals(""))
					et_circle_name.setSelection(noticeGroupName.length());
			} catch (Exception e) {
			}
			if(circleGroup.getGroupRoleType() == Constants.GROUP_ROLE_CREATER){
				btn_del.setVisibility(View.VISIBLE);
			}else{
				btn_del.setVisibility(View.GONE);
			}
			// Only 0 and 1 change the switch; any other value leaves the switch as laid out and
			// isAuditOpen false.
			memberAuditProperty = circleGroup.getMemebrAuditProperty();
			if (memberAuditProperty == 0) {
				isAuditOpen = false;
				iv_switch_audit.setImageResource(R.mipmap.switch_off_icon);
				tv_member_audit_info.setText(R.string.CircleEditActivity_str11);
			} else if (memberAuditProperty == 1) {
				isAuditOpen = true;
				iv_switch_audit.setImageResource(R.mipmap.switch_on_icon);
				tv_member_audit_info.setText(R.string.CircleEditActivity_str9);
			}
		}
		
		MyLog.write("jdoe", "roleType="+roleType+"circleGroup.getGroupId()="+circleGroup.getGroupId()+"GROUP_ROLE_CREATER="+Constants.GROUP_ROLE_CREATER);
		// Final rule for the delete button: creator role and a saved group, whose id is not 0; it
		// overrides the setting made above.
		if (roleType == Constants.GROUP_ROLE_CREATER && circleGroup.getGroupId() != 0) {
			btn_del.setVisibility(View.VISIBLE);
		} else {
			btn_del.setVisibility(View.GONE);
		}
		Log.i("CircleEditActivity", "" + roleType);
		Collections.sort(tempUserEntities, comparator);
		// The adapter keeps this same list instance, so later edits to tempUserEntities appear
		// after notifyDataSetChanged.
		circleEditAdapter = new CircleEditAdapter(tempUserEntities, CircleEditActivity.this);
		lv_members.setAdapter(circleEditAdapter);
		// Builds one red delete item 80 dp wide whose title size is tv_save's text size in pixels,
		// or 14 if reading it fails.
		creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem item = new SwipeMenuItem(getApplicationContext());
				item.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				item.setWidth(dp2px(80));
				int size = 14;
				try {
					size = (int) tv_save.getTextSize();
					Log.i("jdoe", "textSize=" + size);
				} catch (Exception e) {

				}
				item.setTitleSize(size);
				item.setTitle(R.string.delete);
				item.setTitleColor(Color.WHITE);
				menu.addMenuItem(item);
			}
		};
		lv_members.setMenuCreator(creator);
		lv_members.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				// Index 0 is the only item the creator adds, so it always means delete at that
				// row.
				switch (index) {
				case 0:
					deletePerson(position);
					break;
				default:
					break;
				}
				return false;
			}
		});
		// Created only here, so no branch can run before initVarilad; finish paths set it to null
		// so later posts are skipped.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Url reply layout: 2-byte count, one byte, two bytes, then a 4-byte result at
				// offset 5, so at least 9 bytes are needed; a count of 0 ends handling.
				if (msg.what == 1) {
					byte[] data = msg.getData().getByteArray("data");
					if (!hasBytes(data, 0, 9))
						return;
					byte[] data1 = new byte[2];
					System.arraycopy(data, 0, data1, 0, 2);
					int len = ByteUtil.bytesToShort(data1, 0);
					if (len == 0)
						return;

					byte[] data2 = new byte[1];
					System.arraycopy(data, 2, data2, 0, 1);

					byte[] data3 = new byte[2];
					System.arraycopy(data, 3, data3, 0, 2);

					byte[] data4 = new byte[4];
					System.arraycopy(data, 5, data4, 0, 4);
					int result = ByteUtil.bytesToInt(data4, 0);
					// On result 1 the reply goes on with a sequence byte at 9, a 2-byte length at
					// 10 and the payload at 12; each step checks the bytes it reads.
					if (result == 1) {
						if (!hasBytes(data, 9, 3))
							return;
						byte[] data5 = new byte[1];
						System.arraycopy(data, 9, data5, 0, 1);
						Log.i("jdoe", "seq=" + data5[0]);

						byte[] data6 = new byte[2];
						System.arraycopy(data, 10, data6, 0, 2);

						int dataLen = ByteUtil.bytesToShort(data6, 0);
						if (!hasBytes(data, 12, dataLen))
							return;
						byte[] data7 = new byte[dataLen];
						System.arraycopy(data, 12, data7, 0, dataLen);
						try {
							String str = new String(data7) + "";
							str = str.trim();

							// The url is a JSON object wrapped in [ ]
							try {
								// Keeps the text between the first character and the first ']';
								// for "[{"url":"u"}]" that is {"url":"u"}, whose "url" value
								// becomes membersUrl. A parse failure leaves the old value.
								str = str.substring(1, str.indexOf("]"));
								JSONObject jsonObject = new JSONObject(str);
								membersUrl = jsonObject.getString("url");
							} catch (Exception e) {

							}
							Log.i("jdoe", "membersUrl=" + membersUrl);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The upload runs off the UI thread because HttpSendFile does network
						// work; nothing in this thread posts a result back to the handler.
						new Thread() {
							@Override
							public void run() {
								if (srcFile != null) {
									Log.i("jdoe",
											"upFileName=" + srcFile.exists() + "path=" + srcFile.getAbsolutePath());
									if (srcFile.exists()) {
										new HttpSendFile(membersUrl + "&c=upload", srcFile.getAbsolutePath())
												.UpFileSocket();
									}
								}
								super.run();
							}
						}.start();

					} else if (result == 0) {
						if (myProgress != null && myProgress.isShowing()) {
							myProgress.dismiss();
						}
						Log.i("jdoe", "url request failed");
						isEditingGroup = false;
						MyMessageDialog.Builder builder = new MyMessageDialog.Builder(CircleEditActivity.this);
						builder.setCommentStr(R.string.CircleEditActivity_str1);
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
				} else if (msg.what == 2) {
					// Upload success goes on to the group edit; group type is 1 for an unsaved
					// group, whose id is 0, and 3 for an existing one.
					Log.i("jdoe", "upfile success groupId=" + circleGroup.getGroupId());
					int groupType = 0;
					if (circleGroup.getGroupId() == 0) {
						groupType = 1;
					} else {
						groupType = 3;
					}
					String noticeGroupName = et_circle_name.getText().toString().trim();
					edit_notice_group_req(noticeGroupName, groupType);
				} else if (msg.what == 3) {
					Log.i("jdoe", "upfile failed");
					// The failure dialog is shown only while this screen is the current context,
					// so a late reply does not open it over another screen.
					if (Constants.mContext != null && Constants.mContext instanceof CircleEditActivity) {

						isEditingGroup = false;
						MyMessageDialog.Builder builder = new MyMessageDialog.Builder(CircleEditActivity.this);
						builder.setCommentStr(R.string.CircleEditActivity_str1);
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
				} else if (msg.what == 4) {
					Log.i("jdoe", "notice_group_member_edit_req1");
					Bundle data = msg.getData();
					byte[] response = data.getByteArray("data");
					// The sequence is read from "seq", falling back to "msgSeq" when that key is
					// missing.
					int seq = data.getInt("seq", data.getInt("msgSeq"));
					// Only replies to this screen's latest group edit or member edit request are
					// handled here. Replies with any other sequence are dropped.
					if (seq != notice_edit_req_seq && seq != notice_group_member_edit_req) {
						return;
					}
					// Member edit reply: a 2-byte count first; a count of 0 ends handling, and the
					// 4-byte status sits at offset 5.
					if (!hasBytes(response, 0, 2)) {
						return;
					}
					byte[] sizeOfResult = new byte[2];
					System.arraycopy(response, 0, sizeOfResult, 0, 2);

					int count = ByteUtil.bytesToShort(sizeOfResult, 0);
					Log.i("jdoe", "count:" + count);
					Log.i("jdoe", "notice_group_member_edit_req2 count=" + count);
					if (count == 0) {
						return;
					}

					if (!hasBytes(response, 5, 4)) {
						return;
					}
					byte c1[] = new byte[4];
					System.arraycopy(response, 5, c1, 0, 4);

					int status = ByteUtil.bytesToInt(c1, 0);
					Log.i("jdoe", "create group result:" + status);
					// Status 1 stops the edit timer. In edit mode an unchanged name and audit
					// setting ends with a toast and closes the screen.
					if (status == 1) {
						MsgManager.stopTimerTaskMsg(MsgUtil.notice_group_edit_info_timer);
						if (isEdit) {
							String noticeGroupName = et_circle_name.getText().toString().trim();
							if (noticeGroupName.trim().equals(circleGroup.getNoticeGroupName().trim())
									&& memberAuditProperty == circleGroup.getMemebrAuditProperty()) {
								Toast.makeText(CircleEditActivity.this, R.string.CircleEditActivity_str7,
										Toast.LENGTH_SHORT).show();
							} else if (Constants.mContext != null
									&& Constants.mContext instanceof CircleEditActivity
									&& circleGroup != null && circleGroup.getGroupId() == ChatActivity.groupEntity.getGroupId()) {
								// Name or audit setting changed too: send the group edit next
								isEditingGroup = true;
								// Restarted because it was stopped just above; the return keeps
								// the screen open until that reply arrives.
								MsgManager.startTimerTaskMsg(MsgUtil.notice_group_edit_info_timer);
								try {
									int groupType = 0;
									if (circleGroup.getGroupId() == 0) {
										groupType = 1;
									} else {
										groupType = 3;
									}
									edit_notice_group_req(noticeGroupName, groupType);
								} catch (Exception e) {

								}
								return;
							}
						} else {
							// Create mode shows its own success toast; both modes then close
							// progress and finish.
							Toast.makeText(CircleEditActivity.this, R.string.CircleEditActivity_str8,
									Toast.LENGTH_SHORT).show();
						}
						try {
							if (myProgress != null && myProgress.isShowing()) {
								myProgress.dismiss();
							}
						} catch (Exception e) {

						}
						isEditingGroup = false;
						// Nulling the static handler after finish makes later posts from other
						// code skip this closed screen.
						finish();
						handler = null;
					} else {
						try {
							if (myProgress != null && myProgress.isShowing()) {
								myProgress.dismiss();
							}
						} catch (Exception e) {

						}
						isEditingGroup = false;
						MyMessageDialog.Builder builder = new MyMessageDialog.Builder(CircleEditActivity.this);
						builder.setCommentStr(R.string.CircleEditActivity_str1);
						builder.setTitle(R.string.dialog_title);
						builder.setNegtiveInVisiable(true);
						builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();

							}
						});
						try {
							builder.create().show();
						} catch (Exception e) {

						}
					}

				} else if (msg.what == 5) {
					Log.i("jdoe", "成员文件保存失败");
					// Closes progress and shows the same failure dialog as the other error
					// branches.
					if (myProgress != null && myProgress.isShowing()) {
						myProgress.dismiss();
					}
					isEditingGroup = false;
					MyMessageDialog.Builder builder = new MyMessageDialog.Builder(CircleEditActivity.this);
					builder.setCommentStr(R.string.CircleEditActivity_str1);
					builder.setTitle(R.string.dialog_title);
					builder.setNegtiveInVisiable(true);
					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

						}
					});
					builder.create().show();
				} else if (msg.what == 6) {
					// Group edit notice: a 2-byte field count, then fields of 1 type byte, 2
					// length bytes and the value. With count 2, type 1 with 8 bytes of group id
					// moves the index from 2 to 13, then type 2 with 1 byte moves it to 17.
					byte[] data = msg.getData().getByteArray("data");
					byte[] c1 = new byte[2];
					System.arraycopy(data, 0, c1, 0, 2);
					int count = ByteUtil.bytesToShort(c1, 0);
					Log.i("jdoe", "公告组编辑通知消息 count=" + count + "data.len=" + data.length);
					if (count > 0) {
						int index = 2;
						long groupId = 0;
						byte opertType = 0;
						// Fields: type (1 byte), length (2 bytes), value
						for (int i = 0; i < count; i++) {
							// A field that would run past the end stops parsing; fields read so
							// far still count.
							if (!hasBytes(data, index, 3)) {
								break;
							}
							byte c2[] = new byte[1];
							byte c3[] = new byte[2];

							System.arraycopy(data, index, c2, 0, 1);
							index += 1;

							System.arraycopy(data, index, c3, 0, 2);
							index += 2;

							int len = ByteUtil.bytesToShort(c3, 0);
							if (!hasBytes(data, index, len)) {
								break;
							}

							byte c4[] = new byte[len];
							System.arraycopy(data, index, c4, 0, len);
							index += len;

							byte msgType = c2[0];
							Log.i("jdoe", "seq=" + msgType);
							switch (msgType) {
							case 1:
								// Type 1 holds the 8-byte group id, type 2 one operation byte;
								// other types are skipped.
								groupId = ByteUtil.bytesToLong(c4, 0);
								Log.i("jdoe", "groupId=" + groupId);
								break;
							case 2:
								opertType = c4[0];
								Log.i("jdoe", "opertType=" + opertType);
								break;

							default:
								break;
							}
						}
						// Operation 2, the same code this screen sends to delete a group, closes
						// the screen when it names this group.
						if (opertType == 2
								&& groupId == circleGroup.getGroupId()) {
							finish();
							handler = null;
							return;
						}
						// Any other change to this group asks for fresh details, which are parsed
						// by branch 7.
						if (groupId == circleGroup.getGroupId()) {
							Log.i("jdoe", "NOTICE_GROUP_INFO_GET_REQ=" + groupId);
							MsgHandler.NOTICE_GROUP_INFO_GET_REQ(ByteUtil.longToByte(groupId));
						}

					} else {
						return;
					}
				} else if (msg.what == 7) {
					// Group detail reply in the same type, length, value form; the fields are
					// collected into a new GroupEntity, not into circleGroup.
					byte[] data = msg.getData().getByteArray("data");
					byte[] c1 = new byte[2];
					System.arraycopy(data, 0, c1, 0, 2);
					int count = ByteUtil.bytesToShort(c1, 0);
					Log.i("jdoe", "公告组详细信息获取响应 count=" + count + "len=" + data.length);
					final GroupEntity group = new GroupEntity();
					membersTimestamp = "";
					if (count > 0) {
						int index = 2;
						// Fields: type (1 byte), length (2 bytes), value
						for (int i = 0; i < count; i++) {
							// A truncated field stops parsing but keeps the fields read so far.
							if (!hasBytes(data, index, 3)) {
								break;
							}
							byte c2[] = new byte[1];
							byte c3[] = new byte[2];

							System.arraycopy(data, index, c2, 0, 1);
							index += 1;

							System.arraycopy(data, index, c3, 0, 2);
							index += 2;

							int len = ByteUtil.bytesToShort(c3, 0);
							if (!hasBytes(data, index, len)) {
								break;
							}

							byte c4[] = new byte[len];
							System.arraycopy(data, index, c4, 0, len);
							index += len;

							byte msgType = c2[0];
							switch (msgType) {
							case 0x01:
								// Result 2 drops the whole reply.
								int serverResult = ByteUtil.bytesToInt(c4, 0);
								if (serverResult == 2) {
									return;
								}
								break;
							case 0x02:
								long groupId = ByteUtil.bytesToLong(c4, 0);
								group.setGroupId(groupId);
								Log.i("jdoe", "groupId=" + groupId);
								break;
							case 0x03:
								byte parentType = c4[0];
								group.setGroupParentType(parentType);
								Log.i("jdoe", "groupParentType=" + parentType);
								break;
							case 0x04:
								byte groupType = c4[0];
								group.setGroupType(groupType);
								Log.i("jdoe", "groupType=" + groupType);
								// Only group type 8 is handled here; any other type drops the
								// reply.
								if (groupType != 8) {
									return;
								}
								break;
							case 0x05:
								String name = new String(c4).trim();
								group.setNoticeGroupName(name);
								Log.i("jdoe", "name=" + name);
								break;
							case 0x06:
								byte roleType2 = c4[0];
								group.setGroupRoleType(roleType2);
								Log.i("asmith9", "detail_role:" + roleType2);

								break;
							case 0x07:
								try {
									membersTimestamp = "" + ByteUtil.bytesToInt(c4, 0);
									// continue goes straight to the next field, the same as the
									// break below, so a bad timestamp leaves it empty.
									continue;
								} catch (Exception e1) {

								}
								break;
							case 0x08:
								String memberUrl = new String(c4).trim();
								group.setMemberUrl(memberUrl);
								Log.i("jdoe", "memberUrl=" + memberUrl);
								break;
							// The audit value is always stored, but the switch only follows it
							// while no edit is in flight, so a pending change is not overwritten.
							case 0x18:
								byte value = c4[0];
								group.setMemebrAuditProperty(value);
								memberAuditProperty = value;

								if (!isEditingGroup) {

									if (memberAuditProperty == 0) {
										isAuditOpen = false;
										iv_switch_audit.setImageResource(R.mipmap.switch_off_icon);
										tv_member_audit_info.setText(R.string.CircleEditActivity_str11);
									} else if (memberAuditProperty == 1) {
										isAuditOpen = true;
										iv_switch_audit.setImageResource(R.mipmap.switch_on_icon);
										tv_member_audit_info.setText(R.string.CircleEditActivity_str9);
									}
								}
								break;
							default:
								break;
							}
						}
						// An unsaved group, whose id is 0, takes the id of a reply whose role is
						// 2; a saved group ignores replies for any other id.
						if (circleGroup.getGroupId() == 0 && group.getGroupRoleType() == 2) {
							circleGroup.setGroupId(group.getGroupId());
						} else if (circleGroup.getGroupId() != 0 && circleGroup.getGroupId() != group.getGroupId()) {
							return;
						}

						if (group.getGroupRoleType() == 2) {
							if (group.getGroupId() == circleGroup.getGroupId()) {
								if(circleGroup.getGroupRoleType() == Constants.GROUP_ROLE_CREATER){
									btn_del.setVisibility(View.VISIBLE);
								}else{
									btn_del.setVisibility(View.GONE);
								}
							}
						}
						// Downloads the member list when missing or outdated, then reloads it
						new Thread() {
							// The download and the XML read run here because both touch network or
							// storage.
							@Override
							public void run() {
								GroupEntity group2 = group;
								String url = group2.getMemberUrl();
								List<UserEntity> userEntities = null;
								// For group 42 the list is kept at <sd
								// path>/JalsaTec/<account>/notice/42/42.xml. Its last timestamp is
								// stored per account under the key "42".
								String path = Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/notice/"
										+ circleGroup.getGroupId();
								// File name is the group id plus ".xml" in the folder described
								// above.
								String name = circleGroup.getGroupId() + ".xml";

								String oldTimestamp = "";
								try {
									// The stored timestamp is read only when a context is at hand;
									// otherwise it stays empty, which forces a download.
									if (Constants.mContext != null) {
										SharedPreferences sp = Constants.mContext.getSharedPreferences(
												"group_members_timestamp_" + Constants.account, Context.MODE_PRIVATE);
										oldTimestamp = sp.getString("" + circleGroup.getGroupId(), "");
									}

								} catch (Exception e) {

								}

								File file = new File(path + "/" + name);
								MyLog.write("DownGroupMembersDetalis",
										"file.exists()=" + file.exists() + "oldTimestamp=" + oldTimestamp
												+ "memberTimestamp=" + membersTimestamp);
								// Downloads when the file is missing or the stored timestamp
								// differs from the one in this reply; equal timestamps with a file
								// present reuse the cached list.
								if (!file.exists() || !(oldTimestamp.equals("" + membersTimestamp))) {
									new HttpDownload(url, name, path, membersTimestamp,
											circleGroup.getGroupId() + "").down(1);
								}

								// If the file still does not exist, nothing is posted and the list
								// stays as it was.
								if (file.exists()) {
									userEntities = new ReadXmlFile().readCircleGroupMemberXmlFile(file);
									if (userEntities == null) {
										userEntities = new ArrayList<>();
									}
									Log.i("jdoe", "list.szie=" + userEntities.size());
									// Only a reply for the same group replaces circleGroup, so
									// name, role, audit and member list all come from the server;
									// the member list becomes the new diff baseline.
									if (circleGroup.getGroupId() == group2.getGroupId()) {
										group2.setMemberList(userEntities);
										circleGroup = group2;
									}

									if (handler != null) {
										Message message = new Message();
										message.what = 8;
										handler.sendMessage(message);
									}
								}
								super.run();
							}
						}.start();
					}

				} else if (msg.what == 8) {

					// Copies the group's member list into the shown list, discarding local
					// additions and removals; a null list leaves the shown list as it is.
					if (circleGroup.getGroupId() != 0) {
						if(circleGroup.getGroupRoleType() == Constants.GROUP_ROLE_CREATER){
							btn_del.setVisibility(View.VISIBLE);
						}else{
							btn_del.setVisibility(View.GONE);
						}
					}
					List<UserEntity> userEntities = null;
					userEntities = circleGroup.getMemberList();
					if (userEntities != null) {
						tempUserEntities.clear();
						tempUserEntities.addAll(userEntities);
						Collections.sort(tempUserEntities, comparator);
					}
					Log.i("jdoe", "notifyDataSetChanged");
					circleEditAdapter.notifyDataSetChanged();
				} else if (msg.what == 9) {
					// Member diff for submit: an empty name stops with a dialog before anything is
					// sent.
					String noticeGroupName = "" + et_circle_name.getText().toString();
					if (noticeGroupName == null || noticeGroupName.trim().equals("")) {
						MyMessageDialog.Builder builder = new MyMessageDialog.Builder(CircleEditActivity.this);
						builder.setCommentStr(R.string.main_str92);
						builder.setTitle(R.string.dialog_title);
						builder.setNegtiveInVisiable(true);
						builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.create().show();
						return;
					}
					if (myProgress != null && !myProgress.isShowing()) {
						myProgress.setMessage(getString(R.string.notice_str199));
						myProgress.show();
					}
					// Collects added (1), edited (3) and removed (2) members
					Map<String, UserEntity> map = new HashMap<>();
					// Keys are user ids as strings; the user's own number is left out of both
					// sides. Added ids get operation 1, removed 2, and a different role or
					// operation 3. With old {10,11} and new {11,12}, 12 gets 1, 10 gets 2, and 11
					// is left out if nothing differs.
					Map<String, UserEntity> oldMap = new HashMap<>();
					Map<String, UserEntity> newMap = new HashMap<>();
					for (int i = 0; i < circleGroup.getMemberList().size(); i++) {
						if (circleGroup.getMemberList().get(i).getUserId() != Constants.shortNum)
							oldMap.put(circleGroup.getMemberList().get(i).getUserId() + "",
									circleGroup.getMemberList().get(i));
					}
					for (int i = 0; i < tempUserEntities.size(); i++) {
						UserEntity entity = tempUserEntities.get(i);
						if (entity.getUserId() != Constants.shortNum)
							newMap.put(entity.getUserId() + "", entity);
					}
					for (String key : newMap.keySet()) {
						UserEntity oldEntity = oldMap.get(key);
						if (oldEntity == null) {
							UserEntity entity = newMap.get(key);
							// Operation types are written on the entities themselves, so the marks
							// stay on them after this diff.
							entity.setOperateType((byte) 1);
							map.put(entity.getUserId() + "", entity);
						} else {
							UserEntity newEntity = newMap.get(key);
							if (newEntity.getRoleType() == oldEntity.getRoleType()
									&& oldEntity.getOperateType() == newEntity.getOperateType()) {
								continue;
							} else {
								newEntity.setOperateType((byte) 3);
								map.put(oldEntity.getUserId() + "", newEntity);
							}
						}
					}
					for (String key : oldMap.keySet()) {
						UserEntity newEntity = newMap.get(key);
						if (newEntity == null) {
							UserEntity entity = oldMap.get(key);
							entity.setOperateType((byte) 2);
							map.put(entity.getUserId() + "", entity);
						}
					}
					int groupType = 0;
					// Any member change goes out as one member edit; a name or audit change is
					// sent later, from branch 4's reply.
					if (map.size() > 0) {
						Log.i("jdoe", "notice_group_member_edit_req");
						Iterator iter = map.keySet().iterator();
						List<UserEntity> list = new ArrayList<>();
						while (iter.hasNext()) {
							String key = (String) iter.next();
							UserEntity entity = map.get(key);
							Log.i("jdoe", "changed id=" + entity.getUserId());
							list.add(entity);
						}
						byte[] groupId = ByteUtil.longToByte(circleGroup.getGroupId());
						isEditingGroup = true;

						notice_group_member_edit_req = MsgHandler.notice_group_member_edit_req(groupId, list);
					} else {
						// With no member changes, unchanged name and audit settings only show a
						// message and close progress; otherwise the group edit goes out directly.
						String groupName = et_circle_name.getText().toString().trim();
						if (groupName.trim().equals(circleGroup.getNoticeGroupName().trim())
								&& memberAuditProperty == circleGroup.getMemebrAuditProperty()) {
							MyMessageDialog.Builder builder = new MyMessageDialog.Builder(CircleEditActivity.this);
							builder.setCommentStr(R.string.CreateGroupMainActivity_str9);
							builder.setTitle(R.string.dialog_title);
							builder.setNegtiveInVisiable(true);
							builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();

								}
							});
							builder.create().show();

							if (myProgress != null && myProgress.isShowing()) {
								myProgress.dismiss();
							}
						} else {
							if (circleGroup.getGroupId() == 0) {
								groupType = 1;
							} else {
								groupType = 3;
							}
							edit_notice_group_req(groupName, groupType);
						}
					}

				} else if (msg.what == 11) {
					isEditingGroup = false;
					MyMessageDialog.Builder builder = new MyMessageDialog.Builder(CircleEditActivity.this);
					builder.setCommentStr(R.string.CircleEditActivity_str1);
					builder.setTitle(R.string.dialog_title);
					builder.setNegtiveInVisiable(true);
					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

						}
					});
					builder.create().show();
				} else if(msg.what == 12){
					// Validation reply in type, length, value form: type 1 is the result, type 2
					// the invalid count, type 3 the invalid ids.
					Bundle data = msg.getData();
					int len = data.getShort("len");
					byte[] res = data.getByteArray("data");
					int invalidNum = 0;
					List<Long> userIds = new ArrayList<Long>();
					// Starts at 2, so a reply without a result field ends in the toast below,
					// while a result field of 2 returns at once with no toast.
					int result = 2;
					if(len > 0 && hasBytes(res, 0, 2)){
						byte[] data3 = new byte[2];
						System.arraycopy(res, 0, data3, 0, 2);
						int fieldCounts = ByteUtil.bytesToShort(data3, 0);
						 if(fieldCounts > 0){
							 int start = 2;
							 for(int i=0; i<fieldCounts; i++) {
								 if(!hasBytes(res, start, 3)) {
									 break;
								 }
								 byte[] fieldType = new byte[1];
								 System.arraycopy(res, start, fieldType, 0, 1);
								 start ++;
								 int type = fieldType[0];
								 byte[] fieldLen = new byte[2];
								 System.arraycopy(res, start, fieldLen, 0, 2);
								 start += 2;
								 int fieldValueLen = ByteUtil.bytesToShort(fieldLen, 0);
								 if(!hasBytes(res, start, fieldValueLen)) {
									 break;
								 }
								 byte[] fieldValue = new byte[fieldValueLen];
								 System.arraycopy(res, start, fieldValue, 0, fieldValueLen);
								 start += fieldValueLen;
								 if(fieldValueLen > 0) {
									 Log.i("asmith","user_id_validation_query_res:" + type);
									 switch (type) {
										 case 1:
											 Log.i("asmith","user_id_validation_query_res_result:" + result);
											 result = ByteUtil.bytesToInt(fieldValue, 0);
											 if(result == 2){
												 return;
											 }
											 break;
										 case 2:
											 invalidNum = ByteUtil.bytesToShort(fieldValue,0);
											 Log.i("asmith","invalidateFailNum:" + invalidNum);
											 break;
										 case 3:
											 // Invalid user ids, 8 bytes each
											 int start1 = 0;
											 // Each invalid id takes 8 bytes; ids are read only up
											 // to the count from an earlier type 2 field. With a
											 // count of 2 and a 16-byte value, ids come from bytes
											 // 0 to 7 and 8 to 15; a 12-byte value yields only the
											 // first.
											 int len1 = 8;
											 for(int k = 0;k < invalidNum;k++){
												 start1 = k*len1;
												 if(start1 + len1 <= fieldValue.length) {
													 byte[] userTmp = new byte[8];
													 System.arraycopy(fieldValue, start1, userTmp, 0, 8);
													 long userId = ByteUtil.bytesToLong(userTmp, 0);
													 userIds.add(userId);
												 }
											 }
											 break;
										 default:
											 break;
									 }
								 }
							 }
						 }
					 }
					 // All members valid: the validation list is cleared and message 9 runs the
					 // diff; invalid ones are marked in the adapter and nothing is sent.
					 if(result  == 1){
					 	if(invalidNum > 0){
							circleEditAdapter.updateInvalid(userIds);
							MyMessageDialog.Builder builder1 = new MyMessageDialog.Builder(CircleEditActivity.this);
							builder1.setCommentStr(R.string.notice_str205);
							builder1.setTitle(R.string.dialog_title);
							builder1.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							builder1.setNegtiveInVisiable(true);
							builder1.create().show();
						}else{
							checkUserList.clear();
							if(handler != null)
								handler.sendEmptyMessage(9);
						}

					}else if(result == 2){
						Toast.makeText(CircleEditActivity.this,R.string.notice_str190,Toast.LENGTH_SHORT).show();
					 }
				}
				else if(msg.what == 13){
					Bundle data = msg.getData();
					// Account info reply; only field type 1, a single result byte, is read.
					int len = data.getInt("len");
					byte[] res = data.getByteArray("data");
					int seq = data.getInt("msgSeq");
					byte result = 0;
					if(len > 0 && hasBytes(res, 0, 2)){
						byte[] data3 = new byte[2];
						System.arraycopy(res, 0, data3, 0, 2);
						int fieldCounts = ByteUtil.bytesToShort(data3, 0);
						Log.i("jdoe","ordinary_account_info_res count="+fieldCounts);
						if(fieldCounts > 0) {
							int start = 2;
							for (int i = 0; i < fieldCounts; i++) {
								if (!hasBytes(res, start, 3)) {
									break;
								}
								byte[] fieldType = new byte[1];
								System.arraycopy(res, start, fieldType, 0, 1);
								start++;
								int type = fieldType[0];
								byte[] fieldLen = new byte[2];
								System.arraycopy(res, start, fieldLen, 0, 2);
								start += 2;
								int fieldValueLen = ByteUtil.bytesToShort(fieldLen, 0);
								if (!hasBytes(res, start, fieldValueLen)) {
									break;
								}
								byte[] fieldValue = new byte[fieldValueLen];
								System.arraycopy(res, start, fieldValue, 0, fieldValueLen);
								start += fieldValueLen;
								if (fieldValueLen > 0) {

									switch (type) {
										case 1:
											result = fieldValue[0];
											Log.i("jdoe", "ordinary_account_info_res result=" + result);
											break;
									}
								}
							}
						}
						// Result 1 with an unchanged name closes the screen; a changed name sends
						// the group edit. Any other result shows the failure dialog.
						if(result == 1){
							String noticeGroupName = et_circle_name.getText().toString().trim();
							if (noticeGroupName.trim().equals(circleGroup.getNoticeGroupName().trim())) {
								finish();
								handler = null;
								return;
							}
							int groupType = 0;
							if (circleGroup.getGroupId() == 0) {
								groupType = 1;
							} else {
								groupType = 3;
							}
							edit_notice_group_req(noticeGroupName, groupType);
						}else{
							isEditingGroup = false;
							MyMessageDialog.Builder builder = new MyMessageDialog.Builder(CircleEditActivity.this);
							builder.setCommentStr(R.string.CircleEditActivity_str1);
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
				else if(msg.what == 14){
					// Error notice; only replies for this screen's last group edit or member edit
					// show the dialog.
					int seq = msg.getData().getInt("seq");
					if(seq == notice_edit_req_seq || seq == notice_group_member_edit_req){
						isEditingGroup = false;
						MyMessageDialog.Builder builder = new MyMessageDialog.Builder(CircleEditActivity.this);
						builder.setCommentStr(R.string.CircleEditActivity_str1);
						builder.setTitle(R.string.dialog_title);
						builder.setNegtiveInVisiable(true);
						builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();

							}
						});
						builder.create().show();
					}else{
						return;
					}
				}
				else if(msg.what == 15){
					// Branches 15 and 16 hide or show the delete button from outside, and only for
					// creators.
					if(circleGroup.getGroupRoleType() == Constants.GROUP_ROLE_CREATER){
						btn_del.setVisibility(View.GONE);
					}
				}
				else if(msg.what == 16){
					if(circleGroup.getGroupRoleType() == Constants.GROUP_ROLE_CREATER){
						btn_del.setVisibility(View.VISIBLE);
					}
				}else if(msg.what == 17){
					// Posted by the contact loader once selectedMapNodes is filled.
					Intent intent = new Intent();
					intent.setClass(CircleEditActivity.this,ChooseCircleMemberActivity.class);
					startActivity(intent);
				}
				super.handleMessage(msg);
			}
		};
	}

	@Override
	public void onBackPressed() {
		// Multi-select mode is left first, without leaving the screen.
		if (isLongClickToDelete) {
			selectToDeleteUserEntities.clear();
			isLongClickToDelete = false;
			lay_delete_more.setVisibility(View.GONE);
			if (circleEditAdapter != null) {
				circleEditAdapter.notifyDataSetChanged();
			}
			if (roleType == Constants.GROUP_ROLE_CREATER && circleGroup.getGroupId() != 0) {
				btn_del.setVisibility(View.VISIBLE);
			} else {
				btn_del.setVisibility(View.GONE);
			}
		} else {
			MyMessageDialog.Builder builder = new MyMessageDialog.Builder(CircleEditActivity.this);
			// A saved group asks for confirmation only when isChanged reports a change; otherwise
			// it returns to the details screen at once.
			if (circleGroup.getGroupId() != 0) {
				builder.setCommentStr(R.string.CreateGroupMainActivity_str31);

				if (isChanged()) {
					builder.setTitle(R.string.dialog_title);
					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							handler = null;
							if(circleGroup != null && circleGroup.getGroupId() != 0){
								startActivity(new Intent(CircleEditActivity.this, DetailsActivity.class));
							}
							finish();
						}
					});
					builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				} else {
					handler = null;
					startActivity(new Intent(CircleEditActivity.this, DetailsActivity.class));
					finish();
				}
			} else {
				// A new group with an empty name and the switch at its default, not 0, leaves
				// without asking; anything else asks first.
				if ((et_circle_name.getText().toString() + "").equals("") && memberAuditProperty != 0) {
					startActivity(new Intent(CircleEditActivity.this, DetailsActivity.class));
					finish();
				} else {
					builder.setCommentStr(R.string.CreateGroupMainActivity_str32);
					builder.setTitle(R.string.dialog_title);
					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							handler = null;
							if(circleGroup != null && circleGroup.getGroupId() != 0){
								startActivity(new Intent(CircleEditActivity.this, DetailsActivity.class));
							}
							finish();
						}
					});
					builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}
			}

		}
		// Clearing this stops a running contact loader at its next check.
		isLoadingTreeNode = false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			onBackPressed();
			break;

		case R.id.btn_del:
			if (Constants.isOffline) {
				MyMessageDialog.Builder builder = new MyMessageDialog.Builder(CircleEditActivity.this);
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
				return;
			}
			// The confirm dialog cannot be cancelled, so only its two buttons close it.
			MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if (myProgress != null) {
						myProgress.setMessage(getString(R.string.submitting));
						myProgress.show();
					}
					byte[] groupId = ByteUtil.longToByte(circleGroup.getGroupId());
					byte[] optList = new byte[1];
					// Operation 2 deletes the group
					optList[0] = 2;

					// Sends a group edit whose operation list holds only the delete operation.
					int seq = MsgHandler.NOTICE_GROUP_EDIT_REQ(groupId, optList, (byte) 0, (byte) 0,
							(String) null, null, null, null, null, null, null, null, null, null, null, null, null,
							null, (byte) 0, (byte) 0, null, null, null, "", (byte) -2, null, null, null);
					// The group id is stored under the request's sequence number in
					// MsgHandler.deleteGroupID.
					MsgHandler.deleteGroupID.put(seq + "", "" + circleGroup.getGroupId());
				}
			});
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.setCommentStr(R.string.DetailsActivity_str15);
			builder.setTitle(R.string.dialog_title);
			MyMessageDialog dialog = builder.create();
			dialog.setCancelable(false);
			dialog.show();
			break;

		case R.id.img_add_circle_members:
			if (Constants.isOffline) {
				MyMessageDialog.Builder builder1 = new MyMessageDialog.Builder(CircleEditActivity.this);
				builder1.setCommentStr(R.string.network_error);
				builder1.setTitle(R.string.dialog_title);
				builder1.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder1.setNegtiveInVisiable(true);
				builder1.create().show();
				return;
			}
			// The member limit counts every listed member, including the user's own entry.
			int myCircleNum = tempUserEntities.size();

			int maxNum = MainActivity.ordinaryUser.getMaxGroupMembersNum();
			if (myCircleNum >= maxNum) {
				MyMessageDialog.Builder builder1 = new MyMessageDialog.Builder(this);
				builder1.setCommentStr(getString(R.string.CreateGroupMainActivity_str13) + " " + maxNum);
				builder1.setTitle(R.string.dialog_title);
				builder1.setNegtiveInVisiable(true);
				builder1.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
					}
				});
				builder1.create().show();
				return;
			}
			String sUserId = et_membersId.getText().toString();
			if (sUserId == null || sUserId.trim().equals("")) {
				return;
			}
			// The user's own number cannot be added.
			if (sUserId.equals(Constants.shortNum + "")) {
				MyMessageDialog.Builder builder1 = new MyMessageDialog.Builder(this);
				builder1.setCommentStr(R.string.CircleEditActivity_str4);
				builder1.setTitle(R.string.dialog_title);
				builder1.setNegtiveInVisiable(true);
				builder1.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();

					}
				});
				builder1.create().show();
				return;
			}
			long userId = Long.parseLong(sUserId);
			UserEntity entity = new UserEntity();
			entity.setRoleType((byte) 1);
			entity.setUserId(userId);
			entity.setUserName(sUserId + "");
			entity.setTempUser(true);
			tempUserId.add(userId + "");
			// A duplicate id is not added again, but the field is still cleared.
			boolean isExit = false;
			for (int i = 0; i < tempUserEntities.size(); i++) {
				if (tempUserEntities.get(i).getUserId() == userId) {
					isExit = true;
				}
			}
			if (!isExit) {

				tempUserEntities.add(entity);
				checkUserList.add(entity);
				Collections.sort(tempUserEntities, comparator);
			}
			et_membersId.setText("");
			if (circleEditAdapter != null) {
				circleEditAdapter.notifyDataSetChanged();
				// Sets the adapter again after the refresh, which resets the list view to this
				// adapter.
				lv_members.setAdapter(circleEditAdapter);
			}
			break;
		case R.id.img_scan:
			Intent intent = new Intent();
			intent.setClass(CircleEditActivity.this, CaptureActivity.class);
			intent.putExtra("type", 2);
			// Request code 1 is the one onActivityResult handles.
			startActivityForResult(intent, 1);
			break;
		case R.id.iv_add_by_contact:
			if(!isLoadingTreeNode){
				isLoadingTreeNode = true;
				// Marks the contacts already in the circle, then opens the picker
				new Thread(){
					@Override
					public void run(){
						// Builds the tree once. Expanding a directory inserts each child at i + 1,
						// so children end up in reverse order and are visited next by this loop;
						// [D, P1] with D holding [P2, P3] becomes [D, P3, P2, P1]. Children start
						// collapsed, so nested directories expand when the loop reaches them.
						try{
							if(treeNodes == null){
								DataProvider dataProvider = new DataProvider();
								treeNodes = dataProvider.getTreeNodes();
							}
							selectedMapNodes.clear();
							userIdsMap.clear();
							for(int i = 0;i < tempUserEntities.size();i++){
								userIdsMap.put(tempUserEntities.get(i).getUserId()+"","");
								if(!isLoadingTreeNode){
									return;
								}
							}
							for(int i = 0;i < treeNodes.size();i++){
								if(!isLoadingTreeNode){
									return;
								}
								if(treeNodes.get(i).getIsDirectory()){
									if(!treeNodes.get(i).isExpanded()){
										treeNodes.get(i).setExpanded(true);
										List<TreeNode> childNodes = treeNodes.get(i).getChildNodes();
										for (TreeNode childNode : childNodes) {
											childNode.setExpanded(false);
											treeNodes.add(i + 1, childNode);
										}
									}
								}
								// Only person nodes whose id is listed are marked, and the picker
								// shows them as selected.
								if(!treeNodes.get(i).getIsDirectory()){
									if(userIdsMap.get(treeNodes.get(i).getPersonalId()) != null){
										selectedMapNodes.put(treeNodes.get(i).getPersonalId(),treeNodes.get(i));
									}
								}
							}
						}catch (Exception e){
						}
						isLoadingTreeNode = false;
						// Opens the picker through message 17 on the UI thread, only while this
						// screen is current.
						if (handler != null && Constants.mContext != null && Constants.mContext instanceof CircleEditActivity){
							handler.sendEmptyMessage(17);
						}
						super.run();
					}
				}.start();
			}
			break;
		case R.id.lay_audit:
			// Hides an open keyboard first, then flips the switch and the value sent with the next
			// group edit.
			if (isHidden == false) {
				isHidden = true;
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
			isAuditOpen = !isAuditOpen;
			if (isAuditOpen) {
				iv_switch_audit.setImageResource(R.mipmap.switch_on_icon);
				tv_member_audit_info.setText(R.string.CircleEditActivity_str9);
				memberAuditProperty = 1;
			} else {
				iv_switch_audit.setImageResource(R.mipmap.switch_off_icon);
				tv_member_audit_info.setText(R.string.CircleEditActivity_str11);
				memberAuditProperty = 0;
			}
			break;
			case R.id.tv_send:
			if (Constants.isOffline) {
				MyMessageDialog.Builder builder1 = new MyMessageDialog.Builder(CircleEditActivity.this);
				builder1.setTitle(R.string.dialog_title);
				builder1.setCommentStr(R.string.network_error);
				builder1.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder1.setNegtiveInVisiable(true);
				builder1.create().show();
				return;
			}
			// Edit mode submits through validation; the diff and requests follow from branch 12.
			if (isEdit) {
				if (myProgress != null) {
					myProgress.setMessage(getString(R.string.notice_str199));
					myProgress.show();
				}
				MsgHandler.USER_ID_VALIDATION_QUERY_REQ(checkUserList);
			} else {
				// Counts the groups in NoticeGroupsActivity.list that this user created; at the
				// limit, creation is refused.
				int myCreateNum = 0;
				for (int i = 0; i < NoticeGroupsActivity.list.size(); i++) {
					if (NoticeGroupsActivity.list.get(i).getGroupRoleType() == Constants.GROUP_ROLE_CREATER)
						myCreateNum++;
				}
				Log.i("jdoe", "myCreateNum=" + myCreateNum);
				if (myCreateNum >= MainActivity.ordinaryUser.getMaxGroupNum()) {
					int maxGroupNum = MainActivity.ordinaryUser.getMaxGroupNum();
					MyMessageDialog.Builder builder1 = new MyMessageDialog.Builder(this);
					builder1.setCommentStr(getString(R.string.CreateGroupMainActivity_str17) + " " + maxGroupNum + ".");
					builder1.setTitle(R.string.dialog_title);
					builder1.setNegtiveInVisiable(true);
					builder1.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							arg0.dismiss();
						}
					});
					builder1.create().show();
					return;
				}
				String noticeGroupName = "" + et_circle_name.getText().toString();
				if (noticeGroupName == null || noticeGroupName.trim().equals("")) {
					MyMessageDialog.Builder builder1 = new MyMessageDialog.Builder(this);
					builder1.setCommentStr(R.string.main_str92);
					builder1.setTitle(R.string.dialog_title);
					builder1.setNegtiveInVisiable(true);
					builder1.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							arg0.dismiss();
						}
					});
					builder1.create().show();
					return;
				}

				// Group type is 1 while the group id is 0 and 3 once it has one.
				int groupType = 0;
				if (circleGroup.getGroupId() == 0) {
					groupType = 1;
				} else {
					groupType = 3;
				}

				if (myProgress != null) {
					myProgress.setMessage(getString(R.string.notice_str199));
					myProgress.show();
				}

				edit_notice_group_req(noticeGroupName, groupType);
			}
			break;
		default:
			break;
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 1) {
				// The scanned text is accepted only if it parses as an int and is at most 10
				// bytes: "12345" fills the id field, while "abc" or an 11-digit number is
				// rejected. The user still has to tap add.
				String tvStr = data.getStringExtra("qrcode");
				boolean isQrError = false;
				try {
					Integer.parseInt(tvStr);
				} catch (Exception e) {
					isQrError = true;
				}
				if (tvStr.getBytes().length > 10) {
					isQrError = true;
				}

				if (isQrError) {
					MyMessageDialog.Builder builder1 = new MyMessageDialog.Builder(this);
					builder1.setCommentStr(R.string.qrcode_error);
					builder1.setTitle(R.string.dialog_title);
					builder1.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

						}
					});
					builder1.setNegtiveInVisiable(true);
					builder1.create().show();
					return;
				}

				if (et_membersId != null) {
					et_membersId.setText(tvStr + "");
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Forwards the file names to NOTICE_GROUP_FILES_EDIT_REQ with both other arguments null.
	 */
	public void notice_group_file_add_req(List<byte[]> filesName) {
		Log.i("jdoe", "NOTICE_GROUP_FILES_EDIT_REQ");
		MsgHandler.NOTICE_GROUP_FILES_EDIT_REQ(filesName, null, null);
	}

	public void edit_notice_group_req(String noticeGroupName, int groupType) {
		byte[] groupId = ByteUtil.longToByte(circleGroup.getGroupId());
		byte[] notice_group_type_value = new byte[1];
		// Types 1, 2 and 3 map to the same byte; any other value leaves it 0.
		if (groupType == 1) {
			notice_group_type_value[0] = 1;
		} else if (groupType == 2) {
			notice_group_type_value[0] = 2;
		} else if (groupType == 3) {
			notice_group_type_value[0] = 3;
		}
		// The byte buffers below are built but not sent
		byte[] notice_group_name = new byte[64];
		if (noticeGroupName.getBytes().length <= 64) {
			System.arraycopy(noticeGroupName.getBytes(), 0, notice_group_name, 0, noticeGroupName.getBytes().length);
		} else {
			System.arraycopy(noticeGroupName.getBytes(), 0, notice_group_name, 0, 64);
		}
		byte[] members_url = new byte[128];
		if (!membersUrl.equals("")) {
			System.arraycopy(membersUrl.getBytes(), 0, members_url, 0, membersUrl.getBytes().length);
		}
		byte[] message_types = new byte[8];
		IoBuffer buffer = IoBuffer.allocate(10);
		buffer.setAutoExpand(true);
		buffer.put((byte) 10);
		buffer.put(ByteUtil.shortToByte((short) 1));
		buffer.put((byte) 7);
		buffer.put((byte) 10);
		buffer.put(ByteUtil.shortToByte((short) 1));
		buffer.put((byte) 8);
		System.arraycopy(buffer.array(), 0, message_types, 0, 8);

		List<GroupMessageType> groupContent = new ArrayList<>();
		GroupMessageType contentMessageType = new GroupMessageType();
		contentMessageType.setMessageType(8);
		contentMessageType.setOperateType(1);
		groupContent.add(contentMessageType);
		// Syncs the value sent with the switch state right before the request.
		if (isAuditOpen) {
			memberAuditProperty = 1;
		} else {
			memberAuditProperty = 0;
		}
		// In edit mode a request goes out only when the name or audit setting differs from
		// circleGroup; otherwise nothing is sent and notice_edit_req_seq keeps its old value.
		if (isEdit) {
			if (!noticeGroupName.trim().equals(circleGroup.getNoticeGroupName().trim())
					|| memberAuditProperty != circleGroup.getMemebrAuditProperty()) {
				notice_edit_req_seq = MsgHandler.NOTICE_GROUP_EDIT_REQ(groupId, notice_group_type_value, (byte) 1,
						(byte) 8, noticeGroupName, null, null, null, null, null, null, null, null, null, null, null,
						null, null, (byte) -1, memberAuditProperty, null, null, null, "", (byte) -2, null, null,
						null);
			}
		} else {
			// Creation also sends a content entry of message type 8 with operate type 1, and
			// passes 1 where the edit request passes -1.
			notice_edit_req_seq = MsgHandler.NOTICE_GROUP_EDIT_REQ(groupId, notice_group_type_value, (byte) 1,
					(byte) 8, noticeGroupName, null, null, groupContent, null, null, null, null, null, null, null,
					null, null, null, (byte) 1, memberAuditProperty, null, null, null, "", (byte) -2, null, null,
					null);
		}
	}

	/**
	 * Removes the row at the given position and the first entry with the same id from the
	 * validation list; a bad position throws and the catch leaves both lists unchanged.
	 */
	private void deletePerson(int position) {
		try {
			UserEntity deleteUserEntity = tempUserEntities.remove(position);
			Iterator<UserEntity> it = checkUserList.iterator();
			while (it.hasNext()) {
				UserEntity userEntity = it.next();
				Log.i("asmith",
						"deleteUserEntity.getUserId():" + deleteUserEntity.getUserId() + ";userEntity.getUserId():" + userEntity.getUserId());
				if (deleteUserEntity.getUserId() == userEntity.getUserId()) {
					it.remove();
					break;
				}
			}

			circleEditAdapter.notifyDataSetChanged();

		} catch (Exception e) {

		}
	}

	/**
	 * Removes every listed entry with this id and the first matching validation entry; exceptions
	 * are swallowed.
	 */
	private void deletePerson(String userId) {
		try {
			Log.i("jdoe", "deletePerson userId" + userId);
			for (int i = 0; i < tempUserEntities.size(); i++) {
				if ((tempUserEntities.get(i).getUserId() + "").equals(userId)) {
					tempUserEntities.remove(i);
				}
			}
			Iterator<UserEntity> it = checkUserList.iterator();
			while (it.hasNext()) {
				UserEntity userEntity = it.next();
				if (userId.equals(userEntity.getUserId() + "")) {
					it.remove();
					break;
				}
			}
			circleEditAdapter.notifyDataSetChanged();

		} catch (Exception e) {

		}
	}

	/**
	 * Shared by every sort in this class.
	 */
	private static final Comparator<UserEntity> comparator = new Comparator<UserEntity>() {
		@Override
		@SuppressLint("DefaultLocale")
		public int compare(UserEntity lhs, UserEntity rhs) {
			// Creators sort first, then by name
			byte l = lhs.getRoleType();
			byte r = rhs.getRoleType();
			// Ranks roles: the creator role becomes 100, role 3 becomes 1, and others keep their
			// value; the higher rank sorts first.
			if (l == Constants.GROUP_ROLE_CREATER) {
				l = (byte) 100;
			} else if (l == 3) {
				l = (byte) 1;
			}
			if (r == Constants.GROUP_ROLE_CREATER) {
				r = (byte) 100;
			} else if (r == 3) {
				r = (byte) 1;
			}
			// For a creator against role 1, l is 100 and r is 1, so the result is -99 and the
			// method returns -1, placing the creator first.
			int result = r - l;
			if (result == 0) {
				// Equal ranks compare the trimmed, lower-cased strings CharacterParser.getSelling
				// returns for the names; only the sign of the return value matters.
				String one = CharacterParser.getSelling("" + lhs.getUserName());
				String two = CharacterParser.getSelling("" + rhs.getUserName());
				int anotherResult = one.trim().toLowerCase().compareTo(two.trim().toLowerCase());
				if (anotherResult == 0) {
					return 0;
				} else if (anotherResult < 0) {
					return -3;
				} else {
					return 1;
				}
			}
			return result > 0 ? 3 : -1;
		}
	};

	/**
	 * Converts dp to pixels with the screen density; at density 2.0, 80 dp gives 160 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	/**
	 * Checks that count bytes from offset fit in buf without computing offset + count; with a
	 * 12-byte buffer and offset 9, a count of 3 passes and a count of 4 fails. A null buffer or a
	 * negative offset or count fails.
	 */
	private static boolean hasBytes(byte[] buf, int offset, int count) {
		return buf != null && offset >= 0 && count >= 0 && offset <= buf.length - count;
	}

	/**
	 * A changed name is enough; otherwise it runs the same member diff as branch 9 and reports any
	 * addition, removal or role change. The audit switch is not part of this check, and operation
	 * types are marked on the entities as in branch 9.
	 */
	public boolean isChanged() {
		if (!(et_circle_name.getText().toString() + "").trim().equals(circleGroup.getNoticeGroupName().trim())) {
			return true;
		}
		Map<String, UserEntity> map = new HashMap<>();
		Map<String, UserEntity> oldMap = new HashMap<>();
		Map<String, UserEntity> newMap = new HashMap<>();
		for (int i = 0; i < circleGroup.getMemberList().size(); i++) {
			if (circleGroup.getMemberList().get(i).getUserId() != Constants.shortNum)
				oldMap.put(circleGroup.getMemberList().get(i).getUserId() + "",
						circleGroup.getMemberList().get(i));
		}
		for (int i = 0; i < tempUserEntities.size(); i++) {
			UserEntity entity = tempUserEntities.get(i);
			if (entity.getUserId() != Constants.shortNum)
				newMap.put(entity.getUserId() + "", entity);
		}
		for (String key : newMap.keySet()) {
			UserEntity oldEntity = oldMap.get(key);
			if (oldEntity == null) {
				UserEntity entity = newMap.get(key);
				entity.setOperateType((byte) 1);
				map.put(entity.getUserId() + "", entity);
			} else {
				UserEntity newEntity = newMap.get(key);
				if (newEntity.getRoleType() == oldEntity.getRoleType()
						&& oldEntity.getOperateType() == newEntity.getOperateType()) {
					continue;
				} else {
					newEntity.setOperateType((byte) 3);
					map.put(newEntity.getUserId() + "", newEntity);
				}
			}
		}
		for (String key : oldMap.keySet()) {
			UserEntity newEntity = newMap.get(key);
			if (newEntity == null) {
				UserEntity entity = oldMap.get(key);
				entity.setOperateType((byte) 2);
				map.put(entity.getUserId() + "", entity);
			}
		}
		if (map.size() > 0) {
			return true;
		}
		return false;
	}

}
