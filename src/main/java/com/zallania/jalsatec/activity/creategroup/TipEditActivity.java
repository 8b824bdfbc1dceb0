/*
 * Lets the user create a new tip entry, or edit an existing one, in
 * CreateGroupMainActivity.tipTypeEntities; the "position" extra picks which. onCreate runs
 * initVarilad, which loads the entry (or defaults) into public static fields. Then initView,
 * initViewData and initListener build the form around those fields. onResume redraws the form from
 * the same statics through initViewText, so any change made to them while another screen was on
 * top shows up on return. Clicks and the name watcher write back into the statics, and save checks
 * them, rejects duplicate names, marks group changes and stores a fresh TipTypeEntity in the
 * shared list before finishing.
 */
package com.zallania.jalsatec.activity.creategroup;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.sortlistview.CharacterParser;
import com.zallania.jalsatec.MyView.EmojiFilter;
import com.zallania.jalsatec.MyView.MaxByteLengthEditText;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.adapter.ChooseTipReceiversAdapter;
import com.zallania.jalsatec.adapter.TipEditAdapter;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.TipTypeEntity;
import com.zallania.jalsatec.entity.UserEntity;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.widget.swipemenulistview.SwipeMenu;
import com.zallania.jalsatec.widget.swipemenulistview.SwipeMenuCreator;
import com.zallania.jalsatec.widget.swipemenulistview.SwipeMenuItem;
import com.zallania.jalsatec.widget.swipemenulistview.SwipeMenuListView;
import com.zallania.jalsatec.widget.swipemenulistview.SwipeMenuListView.OnMenuItemClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The activity is its own click listener, and onClick dispatches on the view id; onBackPressed
 * routes every back press through save instead of closing directly.
 */
public class TipEditActivity extends BaseActivity implements OnClickListener {
	LinearLayout  check_tip_lay,check_bully_lay,select_priority_lay;
	ImageView backImageView;
	RelativeLayout  lay_priority;
	LinearLayout switch_delete_lay, lay_file,lay_title;
	ImageView iv_switch_delete, iv_bully_check_icon, iv_tip_check_icon,img_add;
	TextView tv_save, tv_tip_name_tag, tv_file_name, tv_priority_name, tv_title;

	TextView tv_switch_delete_info;
	MaxByteLengthEditText et_tip_name;
	SwipeMenuListView lv_revs;
	/**
	 * Receivers of the tip being edited. initVarilad replaces it with a new list on each start,
	 * and the add-member dialog can replace it again. It is sorted with comparator before display.
	 */
	public static List<UserEntity> selectedList = new ArrayList<UserEntity>();
	TipEditAdapter adapter;
	/**
	 * Delete switch state: 1 shows the "on" icon with TipEditActivity_str18, and any other value
	 * shows "off" with str19. onClick flips it between 0 and 1.
	 */
	int deleteType = 0;

	/**
	 * Must be non-empty for save to pass. It is cleared whenever the tip/bully choice changes,
	 * because the file list opened from lay_file depends on bullyType.
	 */
	public static String selectTipFileName = "";

	/**
	 * 1 and 2 show ChoosePriorityActivity_str1 and str2; every other value, including the 0 stored
	 * by the third popup option, shows str3.
	 */
	public static byte priority = 0;
	/**
	 * 0 selects the tip radio and 1 the bully radio. initViewText leaves the radios untouched for
	 * any other value.
	 */
	public static byte bullyType = 0;
	TipTypeEntity tipTypeEntity;
	/**
	 * Kept in step with et_tip_name by the TextWatcher, so save reads this static instead of the
	 * field's text.
	 */
	public static String tipTypeName = "";
	String senderTag = "";
	/**
	 * Whether the soft keyboard counts as hidden. The layout listener in onResume sets it, and
	 * every handler that toggles the keyboard sets it back to true first, so a second call does
	 * not toggle the keyboard open again.
	 */
	boolean isHidden = true;
	/**
	 * Keeps onResume from adding a second global layout listener each time the screen comes back.
	 */
	boolean isLayoutListenerAdded = false;
	/**
	 * Orders users by a key made of their group member name plus their user id, trimmed,
	 * lower-cased and passed through CharacterParser.getSelling. The name is looked up in
	 * ChatActivity.allGroupMembersUserEntity by the id as text. A user missing there sorts by id
	 * alone: user 12 named "Bo" keys on "bo12", and an unknown user 7 keys on "7".
	 * Collections.sort only uses the sign of the result.
	 */
	private static final Comparator<UserEntity> comparator = new Comparator<UserEntity>() {
		@SuppressLint("DefaultLocale")
		@Override
		public int compare(UserEntity lhs, UserEntity rhs) {
			// The member map is keyed by the decimal string of the id, hence the "" +
			// concatenation.
			UserEntity entity = ChatActivity.allGroupMembersUserEntity.get(""
					+ lhs.getUserId());
			String lhsStr = "";
			if (entity != null) {
				lhsStr = "" + entity.getUserName();
			}

			entity = ChatActivity.allGroupMembersUserEntity.get(""
					+ rhs.getUserId());
			String rhsStr = "";
			if (entity != null) {
				rhsStr = "" + entity.getUserName();
			}
			String a = CharacterParser.getSelling(
					(lhsStr + lhs.getUserId()).trim().toLowerCase()).toString();
			String b = CharacterParser.getSelling(
					(rhsStr + rhs.getUserId()).trim().toLowerCase()).toString();
			int flag = a.compareTo(b);
			if (flag == 0) {
				return 0;
			} else {
				return flag > 0 ? 1 : -5;
			}
		}
	};
	/**
	 * True when the "position" extra found an existing entry. It disables the name field and makes
	 * save replace that entry in place.
	 */
	boolean isEdit = false;
	/**
	 * Index into CreateGroupMainActivity.tipTypeEntities, or -1 when the extra is absent.
	 */
	int postion;

	protected int mScreenWidth;
	protected int mScreenHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(Constants.isChromeBook)
		{
			// Keeps the display awake for as long as this window is shown on that device type.
			getWindow().setFlags(LayoutParams.FLAG_KEEP_SCREEN_ON, LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		postion = this.getIntent().getIntExtra("position", -1);

		// An existing entry opens with its name field disabled, so the keyboard starts hidden.
		if (postion >= 0) {
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}
		setContentView(R.layout.activity_tip_edit);
		// The order matters. initVarilad sets isEdit, tipTypeEntity and deleteType, which initView
		// reads. initViewData needs lv_revs from initView, and initListener needs every view
		// bound.
		initVarilad();
		initView();
		initViewData();
		initListener();
	}

	/**
	 * Shows a picker of CreateGroupMainActivity.managementUserEntities with the current receivers
	 * pre-selected. Its confirm button swaps the picker's selection into selectedList and
	 * refreshes the receiver list on this screen.
	 */
	private void showAddMemberDialog() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.dialog_add_member, null);
		dialog.setContentView(v);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// Sizes the dialog from the screen: a 1080x1920 display gives an 864x1280 dialog.
		lp.width = mScreenWidth * 4 / 5;
		lp.height = mScreenHeight * 2 / 3;
		dialog.getWindow().setAttributes(lp);
		TextView tv_title = (TextView) v.findViewById(R.id.tv_title);
		ListView lv_memberlist = (ListView) v.findViewById(R.id.lv_memberlist);
		CheckBox checkbox_toall = (CheckBox) v
				.findViewById(R.id.checkbox_toall);
		checkbox_toall.setVisibility(View.GONE);
		tv_title.setText(R.string.ChatActivity_str7);
		// Sorts the shared management list in place; a null list or one with a single member is
		// passed to the adapter unsorted.
		if (CreateGroupMainActivity.managementUserEntities != null
				&& CreateGroupMainActivity.managementUserEntities.size() > 1) {
			Collections.sort(CreateGroupMainActivity.managementUserEntities,
					comparator);
		}
		final ChooseTipReceiversAdapter adapter = new ChooseTipReceiversAdapter(
				TipEditActivity.this,
				CreateGroupMainActivity.managementUserEntities, selectedList,
				true);

		lv_memberlist.setAdapter(adapter);
		Button btn_choose_member = (Button) v
				.findViewById(R.id.btn_choose_member);
		btn_choose_member.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Replaces the static list with the adapter's own selection instead of copying the
				// selected users into the old list.
				selectedList = adapter.getSelectedList();
				Log.i("lujingang", "selectedList.size=" + selectedList.size());
				if (selectedList.size() > 1) {
					Collections.sort(selectedList, comparator);
				}
				// Qualified with TipEditActivity.this because the local adapter above shadows the
				// field.
				if (TipEditActivity.this.adapter != null) {
					TipEditActivity.this.adapter.notifyDataSetChanged();
				}
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
		dialog.show();
	}

	/**
	 * Binds the form views and sets their starting state from the fields that initVarilad filled
	 * in. In edit mode the name is shown and locked. When the group itself is being edited and
	 * already has a tip with this name, the other tip/bully option is hidden and the chosen radio
	 * is disabled, so that tip's type cannot be switched.
	 */
	public void initView() {
		tv_tip_name_tag = (TextView) findViewById(R.id.tv_tip_name_tag);
		check_tip_lay = (LinearLayout) findViewById(R.id.check_tip_lay);
		check_bully_lay = (LinearLayout) findViewById(R.id.check_bully_lay);
		select_priority_lay = (LinearLayout) findViewById(R.id.select_priority_lay);
		iv_bully_check_icon = (ImageView) findViewById(R.id.iv_bully_check_icon);
		iv_tip_check_icon = (ImageView) findViewById(R.id.iv_tip_check_icon);
		tv_switch_delete_info = (TextView) findViewById(R.id.tv_switch_delete_info);
		et_tip_name = (MaxByteLengthEditText) findViewById(R.id.et_tip_name);
		et_tip_name.setIsSupportEmoji(false);
		EmojiFilter filter = new EmojiFilter();
		// Limits the name to 64 bytes and, with emoji support off, keeps emoji out of it.
		filter.setMaxByteLength(64);
		et_tip_name.setFilters(new InputFilter[] { filter });

		tv_file_name = (TextView) findViewById(R.id.tv_file_name);
		tv_priority_name = (TextView) findViewById(R.id.tv_priority_name);
		switch_delete_lay = (LinearLayout) findViewById(R.id.switch_delete_lay);
		iv_switch_delete = (ImageView) findViewById(R.id.iv_switch_delete);
		lay_file = (LinearLayout) findViewById(R.id.lay_file);
		lay_title = (LinearLayout) findViewById(R.id.common_actionbar);
		tv_title = (TextView) findViewById(R.id.tv_common_title);
		if (isEdit) {
			tv_title.setText(R.string.TipEditActivity_str7);
		} else {
			tv_title.setText(R.string.TipEditActivity_str8);
		}

		tv_save = (TextView) findViewById(R.id.tv_send);
		backImageView = (ImageView) lay_title.findViewById(R.id.back_btn);
		backImageView.setVisibility(View.VISIBLE);
		if (isEdit) {
			// Overwrites the static name with the entry's own name before showing it.
			tipTypeName = tipTypeEntity.getTipName();
			et_tip_name.setText(tipTypeName);
			et_tip_name.setEnabled(false);
		}
		lay_priority = (RelativeLayout) findViewById(R.id.lay_priority);

		if (CreateGroupMainActivity.isEditGroup) {
			if (tipTypeEntity != null) {
				boolean isTipExit = false;
				// Name match is trimmed and case-insensitive. Any exception here, such as a null
				// ChatActivity.groupEntity, is swallowed and leaves isTipExit false, so both
				// options stay available.
				try {
					List<TipTypeEntity> typeEntities = ChatActivity.groupEntity
							.getTipTyps();
					for (int i = 0; i < typeEntities.size(); i++) {
						if (tipTypeEntity
								.getTipName()
								.trim()
								.toLowerCase()
								.equals(typeEntities.get(i).getTipName().trim()
										.toLowerCase())) {
							isTipExit = true;
							break;
						}
					}
				} catch (Exception e) {

				}

				if (isTipExit) {
					bullyType = tipTypeEntity.getBullyType();

					if (bullyType == 0) {
						iv_tip_check_icon
								.setImageResource(R.mipmap.radio_btn_check);
						iv_tip_check_icon.setEnabled(false);
						iv_bully_check_icon
								.setImageResource(R.mipmap.radio_btn_no_check);
						check_bully_lay.setVisibility(View.GONE);
					} else if (bullyType == 1) {
						iv_tip_check_icon
								.setImageResource(R.mipmap.radio_btn_no_check);
						check_tip_lay.setVisibility(View.GONE);
						iv_bully_check_icon.setEnabled(false);
						iv_bully_check_icon
								.setImageResource(R.mipmap.radio_btn_check);
					}
				}

			}

		}

		// The save button stays hidden; saving happens through back or the back button, which both
		// call save.
		tv_save.setVisibility(View.GONE);
		tv_save.setText(R.string.Save);
		img_add = (ImageView) findViewById(R.id.img_add);
		lv_revs = (SwipeMenuListView) findViewById(R.id.lv_revs);

		// Shows the delete switch in the state loaded by initVarilad.
		if (deleteType == 0) {
			iv_switch_delete.setImageResource(R.mipmap.switch_off_icon);
			tv_switch_delete_info.setText(R.string.TipEditActivity_str19);
			tv_switch_delete_info.setVisibility(View.VISIBLE);
		} else {
			iv_switch_delete.setImageResource(R.mipmap.switch_on_icon);
			tv_switch_delete_info.setText(R.string.TipEditActivity_str18);
			tv_switch_delete_info.setVisibility(View.VISIBLE);
		}
	}

	

	// 显示优先级
	public void showPopPriority() {
		// 加载自定义的布局文件
		View view = LayoutInflater.from(this).inflate(
				R.layout.tip_priority_select_popview, null);
		// The popup is four fifths of the display width and as tall as its content.
		int width = getWindowManager().getDefaultDisplay().getWidth();
		// 创建pop实例
		final PopupWindow popupWindow = new PopupWindow(view, width * 4 / 5,
				LayoutParams.WRAP_CONTENT);
		// 设置popupwindow外触碰可消失
		popupWindow.setOutsideTouchable(true);
		// 设置popwindow获取焦点
		popupWindow.setFocusable(true);
		// 设置popWIndow消失时背景透明
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 设置拦截触碰监听事件
		popupWindow.setTouchInterceptor(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch outside the popup closes it and consumes the event.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {

					popupWindow.dismiss();
					Log.i("zhujian", "popupWindow——setTouchInterceptor");
					return true;
				} else {
					return false;
				}

			}
		});

		popupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				// Undoes the 50% dimming applied just before the popup is shown.
				WindowManager.LayoutParams params = getWindow().getAttributes();
				params.alpha = 1f;
				getWindow().setAttributes(params);
			}
		});
		// 获取控件
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		LinearLayout lay1 = (LinearLayout) view.findViewById(R.id.lay1);
		LinearLayout lay2 = (LinearLayout) view.findViewById(R.id.lay2);
		LinearLayout lay3 = (LinearLayout) view.findViewById(R.id.lay3);
		final ImageView iv_check1 = (ImageView) view
				.findViewById(R.id.iv_check1);
		final ImageView iv_check2 = (ImageView) view
				.findViewById(R.id.iv_check2);
		final ImageView iv_check3 = (ImageView) view
				.findViewById(R.id.iv_check3);
		tv_title.setText(R.string.TipEditActivity_str16);

		iv_check1.setImageResource(R.mipmap.radio_btn_no_check);
		iv_check2.setImageResource(R.mipmap.radio_btn_no_check);
		iv_check3.setImageResource(R.mipmap.radio_btn_no_check);
		// Marks the current priority: 1 checks the first row, 2 the second, and any other value
		// the third.
		if (priority == 1) {
			iv_check1.setImageResource(R.mipmap.radio_btn_check);
		} else if (priority == 2) {
			iv_check2.setImageResource(R.mipmap.radio_btn_check);
		} else {
			iv_check3.setImageResource(R.mipmap.radio_btn_check);
		}

		// Each of the three rows stores its priority (1, 2, or 0 for the third), then refreshes
		// the form label and the popup radios with the same mapping used in initViewText.
		lay1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();

				priority = 1;
				if (priority == 1) {
					tv_priority_name
							.setText(R.string.ChoosePriorityActivity_str1);
				} else if (priority == 2) {
					tv_priority_name
							.setText(R.string.ChoosePriorityActivity_str2);
				} else {
					tv_priority_name
							.setText(R.string.ChoosePriorityActivity_str3);
				}
				iv_check1.setImageResource(R.mipmap.radio_btn_no_check);
				iv_check2.setImageResource(R.mipmap.radio_btn_no_check);
				iv_check3.setImageResource(R.mipmap.radio_btn_no_check);
				if (priority == 1) {
					iv_check1.setImageResource(R.mipmap.radio_btn_check);
				} else if (priority == 2) {
					iv_check2.setImageResource(R.mipmap.radio_btn_check);
				} else {
					iv_check3.setImageResource(R.mipmap.radio_btn_check);
				}
			}

		});
		lay2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();

				priority = 2;
				if (priority == 1) {
					tv_priority_name
							.setText(R.string.ChoosePriorityActivity_str1);
				} else if (priority == 2) {
					tv_priority_name
							.setText(R.string.ChoosePriorityActivity_str2);
				} else {
					tv_priority_name
							.setText(R.string.ChoosePriorityActivity_str3);
				}
				iv_check1.setImageResource(R.mipmap.radio_btn_no_check);
				iv_check2.setImageResource(R.mipmap.radio_btn_no_check);
				iv_check3.setImageResource(R.mipmap.radio_btn_no_check);
				if (priority == 1) {
					iv_check1.setImageResource(R.mipmap.radio_btn_check);
				} else if (priority == 2) {
					iv_check2.setImageResource(R.mipmap.radio_btn_check);
				} else {
					iv_check3.setImageResource(R.mipmap.radio_btn_check);
				}
			}

		});
		lay3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();

				priority = 0;
				if (priority == 1) {
					tv_priority_name
							.setText(R.string.ChoosePriorityActivity_str1);
				} else if (priority == 2) {
					tv_priority_name
							.setText(R.string.ChoosePriorityActivity_str2);
				} else {
					tv_priority_name
							.setText(R.string.ChoosePriorityActivity_str3);
				}
				iv_check1.setImageResource(R.mipmap.radio_btn_no_check);
				iv_check2.setImageResource(R.mipmap.radio_btn_no_check);
				iv_check3.setImageResource(R.mipmap.radio_btn_no_check);
				if (priority == 1) {
					iv_check1.setImageResource(R.mipmap.radio_btn_check);
				} else if (priority == 2) {
					iv_check2.setImageResource(R.mipmap.radio_btn_check);
				} else {
					iv_check3.setImageResource(R.mipmap.radio_btn_check);
				}
			}

		});
		// 添加背景色
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Dims this activity's window to 50% while the popup is open; the dismiss listener
		// restores it.
		params.alpha = 0.5f;
		getWindow().setAttributes(params);
		// lay_priority only supplies the window to attach to; the popup is centred in that window.
		popupWindow.showAtLocation(lay_priority, Gravity.CENTER, 0, 0);
	}

	@Override
	protected void onResume() {
		// Detects the soft keyboard by comparing the visible frame height with the decor height.
		// Above 0.8 the keyboard counts as hidden: a 1920 px decor with 1800 px visible gives 0.94
		// (hidden), while 1120 px visible gives 0.58 (shown).
		final View decordView = getWindow().getDecorView();
		if (!isLayoutListenerAdded) {
		isLayoutListenerAdded = true;
		decordView
				.getViewTreeObserver()
				.addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {

							@Override
							public void onGlobalLayout() {
								Rect localRect = new Rect();
								decordView
										.getWindowVisibleDisplayFrame(localRect);
								int h = localRect.bottom - localRect.top;
								int i = decordView.getHeight();
								double f = h;
								double f2 = i;
								if (f / f2 > 0.8) {
									isHidden = true;
								} else {
									isHidden = false;
								}
								Log.i("lujingang", "isHidden=" + isHidden);
							}
						});
		}
		// Redraws priority, radios, name and file name from the statics, so any value changed
		// while a chooser screen was on top appears here.
		initViewText();
		Constants.mContext = this;
		Constants.isStop = false;
		// Re-sorts receivers, which may have changed while away; any exception from sorting is
		// ignored.
		try {
			if (selectedList.size() > 1) {
				Collections.sort(selectedList, comparator);
			}
		} catch (Exception e) {
		}

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		super.onResume();
		// When Constants.isActive is false the screen closes itself, after the shared state above
		// has already been set.
		if (!Constants.isActive) {
			finish();

		}
		if (MsgHandler.mainHandler != null) {
			// Clears Constants.backgroundUnReadCount and sends message 5 to the main handler when
			// that handler exists.
			Message message = new Message();
			Constants.backgroundUnReadCount = 0;
			message.what = 5;
			MsgHandler.mainHandler.sendMessage(message);
		}
	}

	@Override
	protected void onPause() {
		// Paired with onResume, which sets Constants.isStop back to false.
		Constants.isStop = true;
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		if (!isHidden) {
			isHidden = true;
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
					.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}

		save();
	}

	/**
	 * Resets the shared receiver list, then loads the entry at "position" into the statics, or
	 * sets new-tip defaults. Entries stored earlier keep their own lists, because this assigns a
	 * new list instead of clearing the old one.
	 */
	public void initVarilad() {
		selectedList = new ArrayList<UserEntity>();
		postion = this.getIntent().getIntExtra("position", -1);
		Log.i("lujingang", "get postion=" + postion);
		// An index past the end of the list, or a null list, throws here. The exception is caught
		// and leaves tipTypeEntity null, so for example position 5 in a three-item list opens a
		// blank new tip.
		try {
			if (postion >= 0) {
				tipTypeEntity = CreateGroupMainActivity.tipTypeEntities
						.get(postion);
			}
		} catch (Exception e) {

		}

		if (tipTypeEntity == null) {
			priority = 0;
			bullyType = 0;
			deleteType = 0;
			tipTypeEntity = new TipTypeEntity();
			isEdit = false;
			tipTypeEntity.setDeleteType(deleteType);
			selectTipFileName = "";
			tipTypeName = "";

		} else {
			isEdit = true;
			// Copies the entry's receivers into the fresh list, so removals on this screen do not
			// touch the stored entry until save replaces it.
			selectedList.addAll(tipTypeEntity.getRevs());
			selectTipFileName = "" + tipTypeEntity.getFilePath();
			deleteType = tipTypeEntity.getDeleteType();
			priority = tipTypeEntity.getPriorityType();
			bullyType = tipTypeEntity.getBullyType();
			tipTypeName = tipTypeEntity.getTipName();
		}
	}

	/**
	 * Sorts the receivers, shows them in lv_revs, and gives each row a swipe menu with a single
	 * delete action.
	 */
	public void initViewData() {

		try {
			if (selectedList.size() > 1) {
				Collections.sort(selectedList, comparator);
			}
		} catch (Exception e) {
		}

		adapter = new TipEditAdapter(selectedList, this);
		lv_revs.setAdapter(adapter);
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {

				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				// Red delete button, 200 dp wide.
				deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63,
						37)));
				// set item width
				deleteItem.setWidth(dp2px(200));

				// Uses the tag label's text size, which is in pixels, so the button text matches
				// it; 14 is used only if reading that size throws.
				int textSize = 14;
				try {
					textSize = (int) tv_tip_name_tag.getTextSize();
					Log.i("lujingang", "textSize=" + textSize);
				} catch (Exception e) {
				}

				deleteItem.setTitleSize(textSize);
				deleteItem.setTitle(R.string.delete);
				deleteItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(deleteItem);
			}
		};
		lv_revs.setMenuCreator(creator);
		lv_revs.setOnMenuItemClickListener(new OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu,
					int index) {
				// Index 0 is the only menu item, the delete button.
				switch (index) {
				case 0:
					deleteRev(position);
					break;
				}
				return false;
			}

		});
	}

	/**
	 * Wires the form controls to onClick and keeps tipTypeName in step with every edit of the name
	 * field.
	 */
	public void initListener() {
		check_tip_lay.setOnClickListener(this);
		check_bully_lay.setOnClickListener(this);
		iv_switch_delete.setOnClickListener(this);
		lay_priority.setOnClickListener(this);
		lay_file.setOnClickListener(this);
		backImageView.setOnClickListener(this);
		tv_save.setOnClickListener(this);
		img_add.setOnClickListener(this);

		et_tip_name.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence text, int start, int before,
					int count) {
				// Also runs when initViewText sets the text, which just stores the same value
				// again.
				tipTypeName = "" + text.toString();

			}

			@Override
			public void beforeTextChanged(CharSequence text, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});

	}

	/**
	 * Pushes the static values into the views; onResume calls it each time the screen returns.
	 */
	public void initViewText() {
		if (priority == 1) {
			tv_priority_name.setText(R.string.ChoosePriorityActivity_str1);
		} else if (priority == 2) {
			tv_priority_name.setText(R.string.ChoosePriorityActivity_str2);
		} else {
			tv_priority_name.setText(R.string.ChoosePriorityActivity_str3);
		}
		if (bullyType == 0) {
			iv_tip_check_icon.setImageResource(R.mipmap.radio_btn_check);
			iv_bully_check_icon
					.setImageResource(R.mipmap.radio_btn_no_check);
		} else if (bullyType == 1) {
			iv_tip_check_icon
					.setImageResource(R.mipmap.radio_btn_no_check);
			iv_bully_check_icon.setImageResource(R.mipmap.radio_btn_check);
		}
		
		et_tip_name.setText(tipTypeName);
		// A null file name leaves whatever the label already shows.
		if (selectTipFileName != null) {
			tv_file_name.setText(selectTipFileName);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.lay_priority:
			if (!isHidden) {
				isHidden = true;
				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
						.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}

			showPopPriority();
			break;
		case R.id.switch_delete_lay:
			if (!isHidden) {
				isHidden = true;
				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
						.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
			// Flips the delete switch between 0 and 1; any value other than 1 becomes 1. The
			// iv_switch_delete case below does the same.
			if (deleteType == 1) {
				deleteType = 0;
				iv_switch_delete.setImageResource(R.mipmap.switch_off_icon);
				tv_switch_delete_info.setText(R.string.TipEditActivity_str19);
				tv_switch_delete_info.setVisibility(View.VISIBLE);
			} else {
				deleteType = 1;
				iv_switch_delete.setImageResource(R.mipmap.switch_on_icon);
				tv_switch_delete_info.setText(R.string.TipEditActivity_str18);
				tv_switch_delete_info.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.iv_switch_delete:
			if (!isHidden) {
				isHidden = true;
				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
						.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
			if (deleteType == 1) {
				deleteType = 0;
				iv_switch_delete.setImageResource(R.mipmap.switch_off_icon);
				tv_switch_delete_info.setText(R.string.TipEditActivity_str19);
				tv_switch_delete_info.setVisibility(View.VISIBLE);
			} else {
				deleteType = 1;
				iv_switch_delete.setImageResource(R.mipmap.switch_on_icon);
				tv_switch_delete_info.setText(R.string.TipEditActivity_str18);
				tv_switch_delete_info.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.lay_file:
			if (!isHidden) {
				isHidden = true;
				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
						.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
			Intent intent = new Intent(this, SelectTipFilesActivity.class);
			// Passes the current tip/bully type so the file chooser can show the matching list;
			// the chosen name is read back in onResume.
			intent.putExtra("listType", (int) bullyType);
			startActivity(intent);
			break;
		case R.id.img_add:
			if (!isHidden) {
				isHidden = true;
				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
						.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
			this.startActivity(new Intent(TipEditActivity.this,
					ChooseTipReceiversActivity.class));
			break;
		case R.id.tv_send:
			save();
			break;
		case R.id.back_btn:
			if (!isHidden) {
				isHidden = true;
				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
						.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
			// Goes through onBackPressed, so the back button saves exactly as a hardware back
			// does.
			this.onBackPressed();
			break;
		case R.id.check_bully_lay:
			if (!isHidden) {
				isHidden = true;
				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
						.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
			// Only a real switch from tip to bully changes anything, and it drops the selected
			// file because that file belonged to the other list. Tapping the already-selected
			// option does nothing. The tip case below mirrors this.
			if(bullyType==0)
			{
				bullyType = 1;
				iv_tip_check_icon.setImageResource(R.mipmap.radio_btn_no_check);
				iv_bully_check_icon.setImageResource(R.mipmap.radio_btn_check);
				selectTipFileName="";
				tv_file_name.setText("");
			}
			
			break;
		case R.id.check_tip_lay:
			if (!isHidden) {
				isHidden = true;
				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
						.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
			if(bullyType==1)
			{
				bullyType = 0;
				iv_tip_check_icon.setImageResource(R.mipmap.radio_btn_check);
				iv_bully_check_icon.setImageResource(R.mipmap.radio_btn_no_check);
				
				selectTipFileName="";
				tv_file_name.setText("");
			}
			break;
		case R.id.lay_tip_bully_type:
			if (!isHidden) {
				isHidden = true;
				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
						.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
			this.startActivity(new Intent(TipEditActivity.this,
					ChooseBullyTypeActivity.class));
			break;
		default:
			break;

		}

	}

	/**
	 * Checks in order that the name is not blank, a file is chosen and at least one receiver is
	 * selected. Each failure shows a dialog whose ReEdit button keeps the screen open and whose
	 * Exit button closes it without saving. Names are then compared trimmed and case-insensitively
	 * with the other entries; in edit mode the entry's own position is skipped. A new
	 * TipTypeEntity is built from the statics and either appended or put in place of the edited
	 * one.
	 */
	public void save() {
		if (!isHidden) {
			isHidden = true;
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
					.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
		TipTypeEntity typeEntity = new TipTypeEntity();
		if (tipTypeName == null || tipTypeName.trim().equals("")) {
			MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
			builder.setTitle(R.string.dialog_title);
			builder.setCommentStr(R.string.TipEditActivity_str6);
			builder.setPositiveButton(R.string.ReEdit,
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.setNegativeButton(R.string.Exit,
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					});
			builder.create().show();
			return;
		}
		if (selectTipFileName == null || selectTipFileName.equals("")) {
			MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
			builder.setTitle(R.string.dialog_title);
			builder.setCommentStr(R.string.TipEditActivity_str11);
			builder.setPositiveButton(R.string.ReEdit,
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.setNegativeButton(R.string.Exit,
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					});
			builder.create().show();
			return;
		}

		if (selectedList == null || selectedList.size() == 0) {
			MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
			builder.setTitle(R.string.dialog_title);
			builder.setCommentStr(R.string.TipEditActivity_str5);
			builder.setPositiveButton(R.string.ReEdit,
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.setNegativeButton(R.string.Exit,
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					});
			builder.create().show();
			return;
		}

		if (!isEdit) {
			boolean isExit = false;
			if (CreateGroupMainActivity.tipTypeEntities != null) {
				for (TipTypeEntity item : CreateGroupMainActivity.tipTypeEntities) {
					if (tipTypeName.trim().toLowerCase()
							.equals(item.getTipName().trim().toLowerCase())) {
						isExit = true;
						break;
					}
				}
			}
			if (isExit) {
				MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
						this);
				builder.setTitle(R.string.dialog_title);
				builder.setCommentStr(R.string.TipEditActivity_str9);
				builder.setPositiveButton(R.string.ReEdit,
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.setNegativeButton(R.string.Exit,
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								finish();
							}
						});
				builder.create().show();
				return;
			}

			// The entity holds selectedList itself, not a copy.
			typeEntity.setTipName(tipTypeName.trim());
			typeEntity.setRevs(selectedList);
			typeEntity.setRevCount(selectedList.size());
			typeEntity.setFilePath(selectTipFileName);
			typeEntity.setDeleteType(deleteType);
			typeEntity.setPriorityType(priority);
			typeEntity.setBullyType(bullyType);
			// When the group is being edited, compares with the group's saved tip of the same
			// trimmed, case-sensitive name. A different delete type, priority, bully type or file
			// marks it changed at once. Otherwise it is changed only if the receiver id sets
			// differ in either direction: saved {1,2} against new {2,3} is changed because 1 is
			// missing, while the same ids in another order are not. If no saved tip matches,
			// setChanged is never called.
			if (CreateGroupMainActivity.isEditGroup) 
			{
				boolean flag = false;
				List<TipTypeEntity> typeEntities = ChatActivity.groupEntity.getTipTyps();
				for (int i = 0; i < typeEntities.size(); i++) {
					TipTypeEntity tempTipTypeEntity = typeEntities.get(i);
					if (tempTipTypeEntity.getTipName().trim()
							.equals(typeEntity.getTipName().trim())) {
						if (tempTipTypeEntity.getDeleteType() != typeEntity
								.getDeleteType()) {
							typeEntity.setChanged(true);
							break;
						}
						if (tempTipTypeEntity.getPriorityType() != typeEntity
								.getPriorityType()) {
							typeEntity.setChanged(true);
							break;
						}
						if (tempTipTypeEntity.getBullyType() != typeEntity
								.getBullyType()) {
							typeEntity.setChanged(true);
							break;
						}
						if (!selectTipFileName.equals(
								tempTipTypeEntity.getFilePath())) {
							typeEntity.setChanged(true);
							break;
						}

						List<UserEntity> tempUserEntities = tempTipTypeEntity
								.getRevs();
						List<UserEntity> userEntities = typeEntity.getRevs();
						for (int k = 0; k < tempUserEntities.size(); k++) {
							boolean isRevExit = false;
							UserEntity tu = tempUserEntities.get(k);
							for (int j = 0; j < userEntities.size(); j++) {
								UserEntity temp = userEntities.get(j);
								if (temp.getUserId() == tu.getUserId()) {
									isRevExit = true;
									break;
								}
							}
							if (!isRevExit) {
								flag = true;
								break;
							}
						}

						if (!flag) {
							for (int k = 0; k < userEntities.size(); k++) {
								boolean isRevExit = false;
								UserEntity tu = userEntities.get(k);
								for (int j = 0; j < tempUserEntities.size(); j++) {
									UserEntity temp = tempUserEntities.get(j);
									if (temp.getUserId() == tu.getUserId()) {
										isRevExit = true;
									}
								}
								if (!isRevExit) {
									flag = true;
									break;
								}
							}
						}

						Log.i("lujingang", "isChanged");
						typeEntity.setChanged(flag);

						break;
					}
				}

			}

			// A new tip is appended to the shared list that the group screen reads.
			CreateGroupMainActivity.tipTypeEntities.add(typeEntity);
		} else {
			// Any exception in the edit path is logged and then swallowed, and the screen still
			// finishes below.
			try {
				boolean isExit = false;
				if (CreateGroupMainActivity.tipTypeEntities != null) {
					for (int i = 0; i < CreateGroupMainActivity.tipTypeEntities
							.size(); i++) {
						if (postion != i) {
							TipTypeEntity item = CreateGroupMainActivity.tipTypeEntities
									.get(i);
							if (tipTypeName
									.trim()
									.toLowerCase()
									.equals(item.getTipName().trim()
											.toLowerCase())) {
								isExit = true;
								break;
							}
						}

					}
				}
				if (isExit) {
					MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
							this);
					builder.setTitle(R.string.dialog_title);
					builder.setCommentStr(R.string.TipEditActivity_str9);
					builder.setPositiveButton(
							R.string.ReEdit,
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.setNegativeButton(
							R.string.Exit,
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									finish();
								}
							});
					builder.create().show();
					return;
				}

				typeEntity.setTipName(tipTypeName.trim());
				typeEntity.setRevs(selectedList);
				typeEntity.setRevCount(selectedList.size());
				typeEntity.setDeleteType(deleteType);
				typeEntity.setFilePath(selectTipFileName);
				typeEntity.setPriorityType(priority);
				typeEntity.setBullyType(bullyType);
				if (CreateGroupMainActivity.isEditGroup) {
					boolean flag = false;
					List<TipTypeEntity> typeEntities = ChatActivity.groupEntity
							.getTipTyps();
					for (int i = 0; i < typeEntities.size(); i++) {
						TipTypeEntity tempTipTypeEntity = typeEntities.get(i);
						if (tempTipTypeEntity.getTipName().trim()
								.equals(typeEntity.getTipName().trim())) {
							if (tempTipTypeEntity.getDeleteType() != typeEntity
									.getDeleteType()) {
								typeEntity.setChanged(true);
								Log.i("lujingang", "Tipedit change1");
								break;
							}
							if (tempTipTypeEntity.getPriorityType() != typeEntity
									.getPriorityType()) {
								typeEntity.setChanged(true);
								break;
							}
							if (tempTipTypeEntity.getBullyType() != typeEntity
									.getBullyType()) {
								typeEntity.setChanged(true);
								break;
							}
							if (!selectTipFileName.equals(
									tempTipTypeEntity.getFilePath())) {
								typeEntity.setChanged(true);
								Log.i("lujingang", "Tipedit change2");
								break;
							}

							List<UserEntity> tempUserEntities = tempTipTypeEntity
									.getRevs();
							List<UserEntity> userEntities = typeEntity.getRevs();
							for (int k = 0; k < tempUserEntities.size(); k++) {
								boolean isRevExit = false;
								UserEntity tu = tempUserEntities.get(k);
								for (int j = 0; j < userEntities.size(); j++) {
									UserEntity temp = userEntities.get(j);
									if (temp.getUserId() == tu.getUserId()) {
										isRevExit = true;
									}
								}
								if (!isRevExit) {
									flag = true;
									Log.i("lujingang", "Tipedit change3");
									break;
								}
							}

							if (!flag) {
								for (int k = 0; k < userEntities.size(); k++) {
									boolean isRevExit = false;
									UserEntity tu = userEntities.get(k);
									for (int j = 0; j < tempUserEntities.size(); j++) {
										UserEntity temp = tempUserEntities
												.get(j);
										if (temp.getUserId() == tu.getUserId()) {
											isRevExit = true;
										}
									}
									if (!isRevExit) {
										flag = true;
										Log.i("lujingang", "Tipedit change4");
										break;
									}
								}
							}

							Log.i("lujingang", "tip isChanged=" + flag);
							typeEntity.setChanged(flag);

							break;
						}
					}

				}
				// Replaces the edited entry at its original index, keeping its position in the
				// list.
				CreateGroupMainActivity.tipTypeEntities.set(postion, typeEntity);
			} catch (Exception e) {
				Log.i("lujingang", "error=" + e.getMessage());
			}

		}

		// Reached only after the entry was stored, or after a logged error in the edit path; every
		// validation failure returns earlier.
		this.finish();
	}

	/**
	 * Converts dp to pixels with the display density: 200 dp at density 3.0 gives 600 px.
	 */
	private int dp2px(int size) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				size, getResources().getDisplayMetrics());
	}

	/**
	 * Removes the swiped receiver row through TipEditAdapter.remove, using the row index passed by
	 * the swipe menu.
	 */
	private void deleteRev(int position) {
		adapter.remove(position);
	}
}
