/*
 * Lets the user review and extend either the member list or the manager list of a group being set
 * up, working directly on static lists and maps held by CreateNoticeGroupActivity. onCreate finds
 * the views, then initVarilad reads the intent, binds the adapter to the chosen shared list and
 * fills the optional alias field. Every onResume starts MyResumeTask, which rebuilds the shared
 * lists off the UI thread from the selection maps, filters and sorts them, then swaps them in on
 * the UI thread. The add button opens ChooseNoticeMembersActivity, so the list is rebuilt from the
 * maps when this screen resumes afterwards.
 */
package com.zallania.android.mobile_emergency.app.activity.notice;

import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.TreeNode;
import com.zallania.android.mobile_emergency.app.adapter.CreateNoticeGroupAdapter;
import com.zallania.jalsatec.MyView.EmojiFilter;
import com.zallania.jalsatec.MyView.SlideListView2;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.BusinessNoticeGroupDeleteInfoThread;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OrganizationGroupMemberCreateActivity extends BaseActivity implements View.OnClickListener {
	int groupId = 0;
	CreateNoticeGroupAdapter createNoticeGroupAdapter;
	ImageView backImageView;
	SlideListView2 lv_members;
	ImageView add_btn;
	TextView tv_title;
	EditText group_align_name;
	LinearLayout alian_lay;
	TextView alian_tag,managerment_tag;
	/**
	 * Static, so it holds the value of the most recent instance: 1 hides the alias row and keeps
	 * the user's own number in the list, 2 shows the alias row and saves it on back.
	 */
	public static int type;

	/**
	 * Static entry point for other code to post messages to this screen; each new instance
	 * replaces it in initVarilad.
	 */
	public static Handler handler;
	int addType = 1; // 1:member 2:managerment
	boolean isEditGroup = false;
	/**
	 * True while the soft keyboard is judged hidden; the global layout listener updates it.
	 * toggleSoftInput flips the keyboard, so callers toggle only when this is false, and they set
	 * it true first so a second touch before the next layout pass does not toggle again.
	 */
	boolean isHidden = true;
	TextView tv_alias_info;
	/**
	 * Kept so that onResume registers the keyboard listener only once per instance instead of once
	 * per resume.
	 */
	ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_organization_group_member_create);
		groupId = getIntent().getIntExtra("groupId", 0);
		initView();
		initVarilad();
		initListemer();
	}

	public void initView() {
		tv_title = (TextView) findViewById(R.id.tv_common_title);
		backImageView = (ImageView) findViewById(R.id.back_btn);
		backImageView.setVisibility(View.VISIBLE);
		lv_members = (SlideListView2) findViewById(R.id.lv_members);
		// MOD_BOTH is passed to the sliding list; code 1 on the handler later calls its
		// scrollBack.
		lv_members.initSlideMode(SlideListView2.MOD_BOTH);
		add_btn = (ImageView) findViewById(R.id.add_btn);
		group_align_name = (EditText) findViewById(R.id.group_align_name);
		EmojiFilter emojiFilter = new EmojiFilter();
		// EmojiFilter with a limit of 64 is the only input filter on the alias field.
		emojiFilter.setMaxByteLength(64);
		group_align_name.setFilters(new InputFilter[] { emojiFilter });
		alian_lay = (LinearLayout) findViewById(R.id.alian_lay);
		alian_tag = (TextView) findViewById(R.id.alian_tag);
		managerment_tag = (TextView) findViewById(R.id.managerment_tag);
		tv_alias_info = (TextView) findViewById(R.id.tv_alias_info);
	}

	public void initListemer() {
		lv_members.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!isHidden) {
					isHidden = true;
					InputMethodManager imm = (InputMethodManager) getSystemService(getApplicationContext().INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
				return false;
			}
		});
		add_btn.setOnClickListener(this);
		backImageView.setOnClickListener(this);
	}

	public void initVarilad() {
		handler = new Handler() {

			public void handleMessage(Message msg) {
				// Code 1 calls scrollBack on the list if it exists; code 2 shows a toast and
				// closes the screen; any other code only reaches the superclass.
				if (msg.what == 1) {
					if (lv_members != null) {
						lv_members.scrollBack();
					}
				} else if (msg.what == 2) {

					Toast.makeText(Constants.mContext, R.string.emergency_str254, Toast.LENGTH_SHORT).show();
					finish();
				}
				super.handleMessage(msg);
			}

		};
        
		// Defaults are type 1, addType 1 and not editing. addType picks the shared list and the
		// click behaviour; a value other than 1 or 2 leaves the adapter unset and the list empty.
		type = getIntent().getIntExtra("type", 1);
		addType = getIntent().getIntExtra("addType", 1);
		isEditGroup = getIntent().getBooleanExtra("isEditGroup", false);
		if (addType == 1) {
			tv_title.setText(R.string.emergency_str422);
			alian_tag.setText(R.string.emergency_str291);
			group_align_name.setHint(R.string.group_add_person_str2);
			managerment_tag.setText(R.string.emergency_str288);
			tv_alias_info.setText(R.string.GroupAddPersionActivity_str4);
			// Members view: the adapter is built on the shared selectedNodes list with mode 1, and
			// a tap only hides the keyboard.
			createNoticeGroupAdapter = new CreateNoticeGroupAdapter(this, CreateNoticeGroupActivity.selectedNodes, 1);
			lv_members.setAdapter(createNoticeGroupAdapter);
			lv_members.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (!isHidden) {
						isHidden = true;
						InputMethodManager imm = (InputMethodManager) getSystemService(getApplicationContext().INPUT_METHOD_SERVICE);
						imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}

			});
		} else if (addType == 2) {
			managerment_tag.setText(R.string.emergency_str289);
			alian_tag.setText(R.string.emergency_str317);
			tv_title.setText(R.string.emergency_str421);
			createNoticeGroupAdapter = new CreateNoticeGroupAdapter(this, CreateNoticeGroupActivity.selectedManagenmentNodes, 2);
			lv_members.setAdapter(createNoticeGroupAdapter);
			lv_members.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (!isHidden) {
						isHidden = true;
						InputMethodManager imm = (InputMethodManager) getSystemService(getApplicationContext().INPUT_METHOD_SERVICE);
						imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					}
					try {
						TreeNode treeNode = CreateNoticeGroupActivity.selectedManagenmentNodes.get(position);
						// Tapping a manager other than the logged-in user toggles that short
						// number in notAllowedEdit: a present entry is removed, an absent one is
						// added with the number as key and value, then the list is redrawn. The
						// user's own row cannot be toggled, and any failure, such as a stale
						// position, is swallowed by the catch.
						if (treeNode.getUserShortNum().equals("" + BusinessLoginActivity.shorNum)) {
							return;
						} else {
							if (CreateNoticeGroupActivity.notAllowedEdit.get("" + treeNode.getUserShortNum()) != null) {
								CreateNoticeGroupActivity.notAllowedEdit.remove("" + treeNode.getUserShortNum());
							} else {
								CreateNoticeGroupActivity.notAllowedEdit.put("" + treeNode.getUserShortNum(), "" + treeNode.getUserShortNum());
							}

						}
						createNoticeGroupAdapter.notifyDataSetChanged();
					} catch (Exception e) {

					}

				}
			});
		}

		// type 1 hides the alias row; any other type shows it and loads the stored alias for the
		// current list with the cursor at its end. A null stored alias makes length() throw, which
		// the catch absorbs.
		if (type == 1) {
			alian_lay.setVisibility(View.GONE);
		} else {

			alian_lay.setVisibility(View.VISIBLE);
			try {
				if (addType == 2) {
					group_align_name.setText(CreateNoticeGroupActivity.groupManagerAlainsName);
					group_align_name.setSelection(CreateNoticeGroupActivity.groupManagerAlainsName.length());
				} else if (addType == 1) {
					group_align_name.setText(CreateNoticeGroupActivity.groupMemberAlainsName);
					group_align_name.setSelection(CreateNoticeGroupActivity.groupMemberAlainsName.length());
				}
			} catch (Exception e) {

			}
		}
	}

	@Override
	public void onBackPressed() {
		// Only with type 2, where the alias row is visible, the trimmed alias is written back to
		// the shared field for the current list; the back arrow in onClick also comes through
		// here.
		if (type == 2) {
			if (addType == 2) {
				CreateNoticeGroupActivity.groupManagerAlainsName = group_align_name.getText().toString().trim();
			} else if (addType == 1) {
				CreateNoticeGroupActivity.groupMemberAlainsName = group_align_name.getText().toString().trim();
			}
		}
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		Constants.mContext = this;
		final View decordView = getWindow().getDecorView();
		if (keyboardLayoutListener == null) {
		decordView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				decordView.getWindowVisibleDisplayFrame(r);

				// The keyboard counts as hidden when the visible window frame is more than 80% of
				// the decor view height. Example: decor height 2000 and visible frame 1900 give
				// 0.95, hidden; visible 1100 gives 0.55, shown.
				int screenHeight = r.bottom - r.top;
				int h = decordView.getHeight();

				if (screenHeight / (double) h > 0.8) {
					isHidden = true;
				} else {
					// 软键盘显示
					isHidden = false;
				}
				Log.i("lujingang", "isHidden=" + isHidden);
			}
		});
		}
		// Started on every resume, including on return from the chooser opened by the add button.
		new MyResumeTask().execute();

		super.onResume();
		// Closes the screen when the app is flagged inactive, and again below when this group's id
		// is in the deleted-group map; both checks run after super.onResume.
		if (!Constants.isActive) {
			finish();
		}
		if (MsgHandler.mainHandler != null) {
			Message msg = new Message();
			// When a main handler exists, the background unread count is reset and code 5 is sent
			// to it.
			Constants.backgroundUnReadCount = 0;
			msg.what = 5;
			MsgHandler.mainHandler.sendMessage(msg);
		}
		if (BusinessNoticeGroupDeleteInfoThread.deleteGroupIds.get("" + groupId) != null) {
			finish();
		}
	}

	/**
	 * doInBackground only reads the shared maps and fills two private lists; onPostExecute, on the
	 * UI thread, copies them into the shared lists the adapter shows, so the adapter's data
	 * changes only on the UI thread.
	 */
	private class MyResumeTask extends AsyncTask<String, Integer, String> {
		List<TreeNode> tempNodes1 = null;
		List<TreeNode> tempNodes2 = null;

		@Override
		protected String doInBackground(String... params) {

			tempNodes1 = new ArrayList<TreeNode>();
			tempNodes2 = new ArrayList<TreeNode>();

			if (addType == 1) {
				if (tempNodes1 != null) {
					Iterator itnodes = CreateNoticeGroupActivity.selectedMapNodes.keySet().iterator();
					while (itnodes.hasNext()) {
						String id = "" + itnodes.next();
						TreeNode tempTreeNode = CreateNoticeGroupActivity.selectedMapNodes.get(id);
						// With type 2 the logged-in user's own short number is skipped; both
						// values are compared as strings.
						if (type == 2 && (BusinessLoginActivity.shorNum + "").equals("" + tempTreeNode.getUserShortNum())) {
						} else {
							String create9 = "";
							try {
								// Checks the fourth character of the short number: "1009" gives
								// "9" and is dropped, "1001" is kept. A number shorter than four
								// characters makes substring throw, create9 stays empty and the
								// node is kept.
								create9 = "" + ("" + tempTreeNode.getUserShortNum()).substring(3, 4);
							} catch (Exception e1) {
							}
							if (!create9.equals("9")) {
								tempNodes1.add(tempTreeNode);
							}
						}
					}

					shellsort(tempNodes1, tempNodes1.size());
				}
			} else if (addType == 2) {
				// For managers both lists are rebuilt: members from selectedMapNodes with the same
				// two filters, and managers from selectedManagerMapNodes with only the
				// fourth-character filter, so the user's own number is not skipped there.
				if (tempNodes1 != null) {
					Iterator itnodes = CreateNoticeGroupActivity.selectedMapNodes.keySet().iterator();
					while (itnodes.hasNext()) {
						String id = "" + itnodes.next();
						TreeNode tempTreeNode = CreateNoticeGroupActivity.selectedMapNodes.get(id);
						if (type == 2 && (BusinessLoginActivity.shorNum + "").equals("" + tempTreeNode.getUserShortNum())) {
						} else {
							String create9 = "";
							try {
								create9 = "" + ("" + tempTreeNode.getUserShortNum()).substring(3, 4);
							} catch (Exception e1) {
							}
							if (!create9.equals("9")) {
								tempNodes1.add(tempTreeNode);
							}
						}
					}

					shellsort(tempNodes1, tempNodes1.size());
				}
				if (tempNodes2 != null) {
					Iterator itnodes = CreateNoticeGroupActivity.selectedManagerMapNodes.keySet().iterator();
					while (itnodes.hasNext()) {
						String id = "" + itnodes.next();
						TreeNode tempTreeNode = CreateNoticeGroupActivity.selectedManagerMapNodes.get(id);

						String create9 = "";
						try {
							create9 = "" + ("" + tempTreeNode.getUserShortNum()).substring(3, 4);
						} catch (Exception e1) {
						}
						if (!create9.equals("9")) {
							tempNodes2.add(tempTreeNode);
						}
					}

					shellsort(tempNodes2, tempNodes2.size());
				}
			}

			return null;
		}

		protected void onPostExecute(String result) {
			// Refills the shared lists in place with the sorted results, then redraws the adapter
			// if it was created.
			if (tempNodes1 != null) {
				CreateNoticeGroupActivity.selectedNodes.clear();
				CreateNoticeGroupActivity.selectedNodes.addAll(tempNodes1);
			}

			if (tempNodes2 != null) {
				CreateNoticeGroupActivity.selectedManagenmentNodes.clear();
				CreateNoticeGroupActivity.selectedManagenmentNodes.addAll(tempNodes2);
			}

			if (createNoticeGroupAdapter != null) {
				createNoticeGroupAdapter.notifyDataSetChanged();
			}
			super.onPostExecute(result);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_btn:
			onBackPressed();
			break;
		case R.id.add_btn:
			// Hides the keyboard first if it is shown, then opens the chooser.
			if (!isHidden) {
				isHidden = true;
				InputMethodManager imm = (InputMethodManager) getSystemService(getApplicationContext().INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
			Intent chooseMemberContact = new Intent();
			// The chooser gets the current addType as "type", plus the edit flag and group id held
			// by CreateNoticeGroupActivity.
			chooseMemberContact.putExtra("type", addType);
			chooseMemberContact.putExtra("isEdit", CreateNoticeGroupActivity.isEdit);
			chooseMemberContact.putExtra("groupId", CreateNoticeGroupActivity.id);
			// isNeedSelectMyself is false when editing an existing group; otherwise true with type
			// 1, and with type 2 false for members and true for managers; any other addType leaves
			// it unset.
			if (isEditGroup) {
				chooseMemberContact.putExtra("isNeedSelectMyself", false);
			}else{
				if(type==1){
					chooseMemberContact.putExtra("isNeedSelectMyself", true);
				}else{
				   if(addType==1){
					 chooseMemberContact.putExtra("isNeedSelectMyself", false);  
				   }else if(addType==2){
					 chooseMemberContact.putExtra("isNeedSelectMyself", true); 
				   }
				}
			}
			
			chooseMemberContact.setClass(this, ChooseNoticeMembersActivity.class);
			startActivity(chooseMemberContact);
			break;

		default:
			break;
		}
	}

	/**
	 * Sorts the first n entries in place, ascending by lower-cased title, using gaps that halve
	 * each round. Example n=5: gaps 2 then 1. With n of 0 or 1 the gap starts at 0 and the list is
	 * left as it is.
	 */
	public void shellsort(List<TreeNode> data, int n) {
		int i;
		int j;
		int gap = n / 2;

		while (gap > 0) {
			for (i = 0; i < gap; i++) {
				for (j = i + gap; j < n; j = j + gap) {
					TreeNode temp = null;
					// An entry is moved only when it sorts before the one a gap earlier; it is
					// then lifted out, larger entries of its chain shift up by gap, and it drops
					// into the freed slot.
					if (data.get(j).getTitle().toLowerCase().compareTo(data.get(j - gap).getTitle().toLowerCase()) < 0) {
						temp = data.get(j);
						int k = j - gap;

						while (k >= 0 && data.get(k).getTitle().toLowerCase().compareTo(temp.getTitle().toLowerCase()) > 0) {
							data.set(k + gap, data.get(k));
							k = k - gap;
						}
						data.set(k + gap, temp);
					}
				}
			}
			gap = gap / 2; /* 下一个步长 */
		}
	}
}
