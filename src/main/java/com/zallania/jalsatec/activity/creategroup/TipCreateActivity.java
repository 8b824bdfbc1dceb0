/*
 * Lets the user switch tips on or off for the group being created and manage its tip types,
 * working on static lists held by CreateGroupMainActivity. On create and on every resume, the
 * shared tipTypeEntities list is sorted in place by name, ignoring case. It is then copied into
 * this page's own list, which backs the swipe-menu list view, so edits made in TipEditActivity
 * show up on return. The switch adds or removes a message type 9 entry in msgTypeList, and the
 * hint text and list area follow that state. Tapping a row opens TipEditActivity with its
 * position, the add button opens it with no position, and swiping a row offers a delete.
 */
package com.zallania.jalsatec.activity.creategroup;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.adapter.TipCreateAdapter;
import com.zallania.jalsatec.entity.GroupMessageType;
import com.zallania.jalsatec.entity.TipTypeEntity;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.widget.swipemenulistview.SwipeMenu;
import com.zallania.jalsatec.widget.swipemenulistview.SwipeMenuCreator;
import com.zallania.jalsatec.widget.swipemenulistview.SwipeMenuItem;
import com.zallania.jalsatec.widget.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

public class TipCreateActivity extends BaseActivity implements View.OnClickListener {
	ImageView backImageView;
	TextView tv_title;
	ImageView iv_switch_tip;
	LinearLayout tip_operate_lay;
	SwipeMenuListView lv_tips;
	ImageView iv_add_tip;
	View catagory_split_view1;
	TextView tv_report_describe_info;
	List<TipTypeEntity> tipTypeEntities = new ArrayList<TipTypeEntity>();
	TipCreateAdapter adapter;
	TextView tv_tip_tag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On Chromebook builds the screen is kept on while this page is open.
		if(Constants.isChromeBook){
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		setContentView(R.layout.activity_tip_create);
		initView();
		initVarilad();
		initListener();
	}

	public void initView() {
		tv_tip_tag = (TextView) findViewById(R.id.tv_tip_tag);
		tv_title = (TextView) findViewById(R.id.tv_common_title);
		tv_title.setText(R.string.TipCreateActivity_str3);
		iv_switch_tip = (ImageView) findViewById(R.id.iv_switch_tip);
		tip_operate_lay = (LinearLayout) findViewById(R.id.tip_operate_lay);
		backImageView = (ImageView) findViewById(R.id.back_btn);
		backImageView.setVisibility(View.VISIBLE);
		lv_tips = (SwipeMenuListView) findViewById(R.id.lv_tips);
		iv_add_tip = (ImageView) findViewById(R.id.iv_add_tip);
		catagory_split_view1 = findViewById(R.id.catagory_split_view1);
		tv_report_describe_info = (TextView) findViewById(R.id.tv_report_describe_info);

		tv_report_describe_info.setText(R.string.create_alert_str5);

		// Tips count as enabled when any entry in msgTypeList has message type 9; the loop checks
		// every entry rather than stopping at the first match.
		boolean isTipOpen = false;
		for (int i = 0; i < CreateGroupMainActivity.msgTypeList.size(); i++) {
			if (CreateGroupMainActivity.msgTypeList.get(i).getMessageType() == 9) {
				isTipOpen = true;
			}
		}
		if (isTipOpen) {
			iv_switch_tip.setImageResource(R.mipmap.switch_on_icon);
			tv_report_describe_info.setVisibility(View.GONE);
			tip_operate_lay.setVisibility(View.VISIBLE);
			catagory_split_view1.setVisibility(View.VISIBLE);
		} else {
			iv_switch_tip.setImageResource(R.mipmap.switch_off_icon);
			tv_report_describe_info.setVisibility(View.VISIBLE);
			tip_operate_lay.setVisibility(View.GONE);
			catagory_split_view1.setVisibility(View.GONE);
		}
	}

	public void initListener() {
		backImageView.setOnClickListener(this);
		iv_add_tip.setOnClickListener(this);
		lv_tips.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(TipCreateActivity.this, TipEditActivity.class);
				Log.i("devlog", "put postion=" + (position));
				// Passes the list view position, e.g. 0 for the top row, which refers to the
				// sorted order shown.
				intent.putExtra("position", (position));
				startActivity(intent);
			}
		});
		iv_switch_tip.setOnClickListener(this);
		tip_operate_lay.setOnClickListener(this);
	}

	public void initVarilad() {
		// Sorting the shared list before copying keeps both lists in the same order, so a row
		// position points at the same entry in each; a list of zero or one item is left as is.
		if (CreateGroupMainActivity.tipTypeEntities.size() > 1)
			shellTipTypeNameSort(CreateGroupMainActivity.tipTypeEntities, CreateGroupMainActivity.tipTypeEntities.size());
		tipTypeEntities.addAll(CreateGroupMainActivity.tipTypeEntities);
		adapter = new TipCreateAdapter(this, tipTypeEntities);
		lv_tips.setAdapter(adapter);

		// step 1. create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
				// set item width
				deleteItem.setWidth(dp2px(100 * 2));
				// The delete button is 200 dp wide, which dp2px turns into 400 px at density 2.0.
				// Its title size is copied from tv_tip_tag to match that label, and it falls back
				// to 14 if reading the size throws.
				int textSize = 14;
				try {
					textSize = (int) tv_tip_tag.getTextSize();
					Log.i("devlog", "textSize=" + textSize);
				} catch (Exception e) {

				}
				deleteItem.setTitleSize(textSize);
				deleteItem.setTitle(R.string.delete);
				deleteItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		lv_tips.setMenuCreator(creator);

		lv_tips.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				switch (index) {
				// The menu built above holds only the delete item, so index 0 is the only case.
				case 0:
					deleteTip(position);
					break;
				}
				return false;// false : close the menu; true : not close the
								// menu
			}
		});
	}

	@Override
	protected void onResume() {
		Constants.mContext = this;
		Constants.isStop = false;
		// Re-sorts and recopies the shared list before the base resume, so names added or changed
		// in TipEditActivity appear in order.
		if (CreateGroupMainActivity.tipTypeEntities.size() > 1)
			shellTipTypeNameSort(CreateGroupMainActivity.tipTypeEntities, CreateGroupMainActivity.tipTypeEntities.size());
		tipTypeEntities.clear();
		tipTypeEntities.addAll(CreateGroupMainActivity.tipTypeEntities);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		super.onResume();
		// finish() does not return from this method, so the handler message below is still sent.
		if (!Constants.isActive) {
			this.finish();
		}
		if (MsgHandler.mainHandler != null) {
			// Clears the background unread count and signals the main handler with what code 5
			// when one exists.
			Message msg1 = new Message();
			Constants.backgroundUnReadCount = 0;
			msg1.what = 5;
			MsgHandler.mainHandler.sendMessage(msg1);
		}

	}

	@Override
	protected void onPause() {
		Constants.isStop = true;
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			onBackPressed();
			break;
		case R.id.tv_send:
			CreateGroupMainActivity.tipTypeEntities.clear();
			CreateGroupMainActivity.tipTypeEntities.addAll(tipTypeEntities);
			finish();
			break;
		case R.id.iv_add_tip:
			Intent intent = new Intent(TipCreateActivity.this, TipEditActivity.class);
			startActivity(intent);
			break;
		case R.id.iv_switch_tip:
			// Reads the current state from msgTypeList rather than from the icon, then flips it.
			boolean isTipOpen = false;
			for (int i = 0; i < CreateGroupMainActivity.msgTypeList.size(); i++) {
				if (CreateGroupMainActivity.msgTypeList.get(i).getMessageType() == 9) {
					isTipOpen = true;
				}
			}
			if (isTipOpen) {
				iv_switch_tip.setImageResource(R.mipmap.switch_off_icon);
				tv_report_describe_info.setVisibility(View.VISIBLE);
				tip_operate_lay.setVisibility(View.GONE);
				catagory_split_view1.setVisibility(View.GONE);

				// Removes only the first type 9 entry; the break stops the loop right after remove
				// shifts the later items down.
				for (int i = 0; i < CreateGroupMainActivity.msgTypeList.size(); i++) {
					if (CreateGroupMainActivity.msgTypeList.get(i).getMessageType() == 9) {
						CreateGroupMainActivity.msgTypeList.remove(i);
						break;
					}
				}
			} else {
				iv_switch_tip.setImageResource(R.mipmap.switch_on_icon);
				tv_report_describe_info.setVisibility(View.GONE);
				tip_operate_lay.setVisibility(View.VISIBLE);
				catagory_split_view1.setVisibility(View.VISIBLE);

				// Enabling adds a new type 9 entry with operate type 1 to the shared list.
				GroupMessageType tipMsg = new GroupMessageType();
				tipMsg.setMessageType(9);
				tipMsg.setOperateType(1);
				CreateGroupMainActivity.msgTypeList.add(tipMsg);
			}
			break;

		}

	}

	/**
	 * Shell sort, in place and ignoring case, on the first groupCount items by tip name. The gap
	 * starts at half the count and halves until it reaches 0; 5 items, for example, use gaps 2
	 * then 1. Each gap runs an insertion sort over every chain of items that gap apart. For names
	 * b, A, c with gap 1, A is below b, so b moves up one slot and A lands at index 0, giving A,
	 * b, c.
	 */
	public void shellTipTypeNameSort(List<TipTypeEntity> list, int groupCount) {
		// Any exception, such as one from a null tip name, ends the sort silently and leaves the
		// list partly ordered.
		try {
			TipTypeEntity temp;
			int offset = 0;
			for (offset = groupCount / 2; offset > 0; offset = offset / 2) {
				for (int i = 0; i < offset; i++) {
					for (int j = i + offset; j < groupCount; j = j + offset) {
						int pos = j;
						if (list.get(pos).getTipName().toLowerCase()
								.compareTo(list.get(pos - offset).getTipName().toLowerCase()) < 0) {
							temp = list.get(pos);
							while (pos - offset >= 0
									&& list.get(pos - offset).getTipName().toLowerCase()
											.compareTo(temp.getTipName().toLowerCase()) > 0) {
								list.set(pos, list.get(pos - offset));
								pos = pos - offset;
							}
							list.set(pos, temp);
						}
					}
				}
			}
		} catch (Exception e) {

		}

	}

	/**
	 * Converts density-independent pixels to pixels for this screen and truncates the fraction.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	/**
	 * 删除tip
	 * 
	 * @param pos
	 */
	private void deleteTip(int pos) {
		adapter.remove(pos);
	}
}
