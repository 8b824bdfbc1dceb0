/*
 * Lets the user pick tip receivers from the shared management user list held by
 * CreateGroupMainActivity. On create, it sorts that shared list in place, copies
 * TipEditActivity.selectedList into a private working list, and gives both lists to the adapter.
 * The working list is written back into TipEditActivity.selectedList only when the screen is left
 * through onBackPressed, which the back button also calls. Each resume records this screen as the
 * current context, closes it if the app is flagged inactive, and sends message 5 to the main
 * handler.
 */
package com.zallania.jalsatec.activity.creategroup;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.adapter.ChooseTipReceiversAdapter;
import com.zallania.jalsatec.entity.UserEntity;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.utils.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseTipReceiversActivity extends BaseActivity {
	ImageView img_back;
	TextView tv_title;
	ListView lv_list;
	/**
	 * Working copy of the selection, passed to the adapter; its contents replace
	 * TipEditActivity.selectedList on back.
	 */
	List<UserEntity> tempSelect = new ArrayList<UserEntity>();
	/**
	 * Maps each selected user id, as a string, to itself, so a duplicate id in the selection
	 * becomes one entry.
	 */
	Map<String, String> oldSelected = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_tip_receivers);
		initView();
		// Must run after initView, because it sets the adapter on lv_list.
		initVarilad();
		initListener();
	}

	public void initView() {
		img_back = (ImageView) findViewById(R.id.back_btn);
		tv_title = (TextView) findViewById(R.id.tv_common_title);
		lv_list = (ListView) findViewById(R.id.lv_list);
		tv_title.setText(R.string.ChooseTipReceiversAvtivity_str1);

	}

	// Shell sort by lower-cased user name followed by user id
	public void shellUserNameSort(List<UserEntity> list, int size) {
		// Gaps halve from size/2 down to 1, e.g. size 5 uses gap 2 then 1. The key is user name
		// plus id, lower-cased (e.g. "Ann" and 7 give "ann7"). It compares as text, so "ann10"
		// sorts before "ann7". Any exception is swallowed, which can leave the list partly sorted.
		try {
			for (int i = size / 2; i > 0; i /= 2) {
				for (int j = 0; j < i; j++) {
					for (int k = j + i; k < size; k += i) {
						String choseName = list.get(k).getUserName()
								+ list.get(k).getUserId();
						choseName = choseName.toLowerCase();
						String cName = list.get(k - i).getUserName()
								+ list.get(k - i).getUserId();
						cName = cName.toLowerCase();
						int c = choseName.compareTo(cName);
						// Insertion is needed only when an element sorts before its neighbour one
						// gap back.
						if (c < 0) {
							UserEntity choseInt = list.get(k);
							int h = k - i;
							// Shifts larger elements one gap forward; when the loop stops, h is
							// one gap below the free slot, so the held element goes to h + i.
							while (h >= 0) {
								String hName = list.get(h).getUserName()
										+ list.get(h).getUserId();
								hName = hName.toLowerCase();

								String choseIntName = choseInt.getUserName()
										+ choseInt.getUserId();
								choseIntName = choseIntName.toLowerCase();

								int c1 = hName.compareTo(choseIntName);
								if (c1 > 0) {
									list.set(h + i, list.get(h));
								} else {
									break;
								}
								h -= i;
							}
							list.set(h + i, choseInt);
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}

	public void initVarilad() {
		// Sorts only when there are two or more entries, and sorts the shared static list itself,
		// so every screen reading it sees the new order.
		if (CreateGroupMainActivity.managementUserEntities != null
				&& CreateGroupMainActivity.managementUserEntities.size() > 1)
			shellUserNameSort(
					CreateGroupMainActivity.managementUserEntities,
					CreateGroupMainActivity.managementUserEntities.size());
		// Copies the selection so that changes stay local until back is pressed.
		tempSelect.addAll(TipEditActivity.selectedList);
		for (int i = 0; i < tempSelect.size(); i++) {
			oldSelected.put(tempSelect.get(i).getUserId() + "", tempSelect.get(i).getUserId() + "");
		}
		ChooseTipReceiversAdapter chooseMangerAdapter = new ChooseTipReceiversAdapter(
				this, CreateGroupMainActivity.managementUserEntities, tempSelect, true);
		lv_list.setAdapter(chooseMangerAdapter);
	}

	public void initListener() {
		img_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
	}

	@Override
	protected void onResume() {
		Constants.mContext = this;
		super.onResume();
		// Inactive state finishes the screen, but the handler message below is still sent.
		if (!Constants.isActive) {
			finish();
		}
		if (MsgHandler.mainHandler != null) {
			// Resets backgroundUnReadCount to 0 before sending what = 5 to the main handler.
			Message toMain = new Message();
			Constants.backgroundUnReadCount = 0;
			toMain.what = 5;
			MsgHandler.mainHandler.sendMessage(toMain);
		}
	}

	@Override
	public void onBackPressed() {
		// Clear then addAll keeps the list object TipEditActivity holds and only swaps its
		// contents.
		TipEditActivity.selectedList.clear();
		TipEditActivity.selectedList.addAll(tempSelect);
		finish();
		super.onBackPressed();
	}
}
