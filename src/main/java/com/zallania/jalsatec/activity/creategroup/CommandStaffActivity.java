/*
 * Builds one flat list of command staff roles, each followed by the users assigned to it, and
 * shows it in a swipe list. Role entries come from the command_staff_array resource with types 1
 * to n in array order. Users from both the management and member lists of CreateGroupMainActivity
 * join the role whose type equals their NMIS role type. After that, each role's members are sorted
 * by name and spliced in right after the role entry. The static list is rebuilt in initVarilad,
 * which creates the adapter, and again in onResume, which only notifies it. Since onCreate
 * precedes onResume, the adapter exists by then.
 */
package com.zallania.jalsatec.activity.creategroup;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.adapter.ChooseNMISEntityAdapter;
import com.zallania.jalsatec.entity.NMISUserEntity;
import com.zallania.jalsatec.entity.UserEntity;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.widget.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

public class CommandStaffActivity extends BaseActivity implements View.OnClickListener {

	TextView tv_title;
	ImageView backImageView;
	SwipeMenuListView lv_command_staff;
	ChooseNMISEntityAdapter adapter;
	/**
	 * Static, so every instance of this screen shares one list; each build clears it first.
	 */
	public static List<NMISUserEntity> list = new ArrayList<NMISUserEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Constants.isChromeBook) {
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		setContentView(R.layout.activity_comand_staff);
		Constants.mContext = this;
		initView();
		// Order matters: initVarilad needs the list view from initView, and onResume later needs
		// the adapter created here.
		initVarilad();
		initListener();
	}

	public void initView() {
		tv_title = (TextView) findViewById(R.id.tv_common_title);
		backImageView = (ImageView) findViewById(R.id.back_btn);
		tv_title.setText(R.string.CommandStaffActivity_str1);
		lv_command_staff = (SwipeMenuListView) findViewById(R.id.lv_command_staff);
	}

	public void initVarilad() {

		list.clear();
		String[] stringList = this.getResources().getStringArray(R.array.command_staff_array);
		for (int j = 0; j < stringList.length; j++) {
			NMISUserEntity entity = new NMISUserEntity();
			// Role type is index plus 1, e.g. the third array string becomes type 3 and collects
			// users whose NMIS role type is 3.
			entity.setType(j + 1);
			entity.setName(stringList[j]);
			list.add(entity);
		}

		// Assumes both shared user lists are non-null here.
		for (int i = 0; i < CreateGroupMainActivity.managementUserEntities.size(); i++) {
			UserEntity entity = CreateGroupMainActivity.managementUserEntities.get(i);
			// Only users flagged as NMIS with a positive role type are attached; a type that
			// matches no entry in the array adds nothing.
			if (entity.isCheckedAsNMIS() && entity.getNmisRoleType() > 0) {
				for (int j = 0; j < list.size(); j++) {
					if (list.get(j).getType() == entity.getNmisRoleType()) {
						NMISUserEntity ne = new NMISUserEntity();
						ne.setUserId(entity.getUserId());
						// Appending "" turns a null name into the text "null", so the later
						// toLowerCase in the sort does not fail on it.
						ne.setName(entity.getUserName() + "");
						list.get(j).addEntity(ne);
					}
				}
			}
		}

		// A user present in both shared lists is attached once for each list.
		for (int i = 0; i < CreateGroupMainActivity.memberUserEntities.size(); i++) {
			UserEntity entity = CreateGroupMainActivity.memberUserEntities.get(i);
			if (entity.isCheckedAsNMIS() && entity.getNmisRoleType() > 0) {
				for (int j = 0; j < list.size(); j++) {
					if (list.get(j).getType() == entity.getNmisRoleType()) {
						NMISUserEntity ne = new NMISUserEntity();
						ne.setUserId(entity.getUserId());
						ne.setName(entity.getUserName() + "");
						list.get(j).addEntity(ne);
					}
				}
			}
		}
		// Insert each role's sorted members right after the role entry
		for (int j = 0; j < list.size(); j++) {
			// Entries with type above 0 count as role headers; member entries created above never
			// have setType called.
			if (list.get(j).getType() > 0) {
				int size1 = 0;
				try {
					shellNameSort(list.get(j).getNmisEntities(), list.get(j).getNmisEntities().size());
				} catch (Exception e) {
				}
				// Removes from the flat list any entry equal to one of this role's members before
				// inserting them, so none appears twice.
				list.removeAll(list.get(j).getNmisEntities());
				size1 = list.get(j).getNmisEntities().size();
				list.addAll(j + 1, list.get(j).getNmisEntities());
				// Skips over the inserted members. For example, with roles A and B and two members
				// under A, the list becomes A, m1, m2, B; j goes from 0 to 2, then the loop
				// increment brings it to 3, which is B.
				j += size1;
			}
		}
		adapter = new ChooseNMISEntityAdapter(this, list);
		lv_command_staff.setAdapter(adapter);
	}

	// Shell sort by lower-cased name
	public void shellNameSort(List<NMISUserEntity> list, int size) {
		// Gaps halve from size/2 to 1, comparing lower-cased names as text. An exception leaves
		// the list partly sorted, and a null name throws here.
		try {
			for (int i = size / 2; i > 0; i /= 2) {
				for (int j = 0; j < i; j++) {
					for (int k = j + i; k < size; k += i) {
						String choseName = (list.get(k).getName()).toLowerCase();
						String cName = (list.get(k - i).getName()).toLowerCase();
						int c = choseName.compareTo(cName);
						if (c < 0) {
							NMISUserEntity choseInt = list.get(k);
							int h = k - i;
							while (h >= 0) {
								String hName = (list.get(h).getName()).toLowerCase();

								String choseIntName = choseInt.getName();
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

	public void initListener() {
		backImageView.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		// Rebuilds the list the same way as initVarilad so that role changes made on other screens
		// show up on return.
		list.clear();
		String[] stringList = this.getResources().getStringArray(R.array.command_staff_array);
		for (int j = 0; j < stringList.length; j++) {
			NMISUserEntity entity = new NMISUserEntity();
			entity.setType(j + 1);
			entity.setName(stringList[j]);
			list.add(entity);
		}

		for (int i = 0; i < CreateGroupMainActivity.managementUserEntities.size(); i++) {
			UserEntity entity = CreateGroupMainActivity.managementUserEntities.get(i);
			if (entity.isCheckedAsNMIS() && entity.getNmisRoleType() > 0) {
				for (int j = 0; j < list.size(); j++) {
					if (list.get(j).getType() == entity.getNmisRoleType()) {
						NMISUserEntity ne = new NMISUserEntity();
						ne.setUserId(entity.getUserId());
						ne.setName(entity.getUserName() + "");
						list.get(j).addEntity(ne);
					}
				}
			}
		}

		for (int i = 0; i < CreateGroupMainActivity.memberUserEntities.size(); i++) {
			UserEntity entity = CreateGroupMainActivity.memberUserEntities.get(i);
			if (entity.isCheckedAsNMIS() && entity.getNmisRoleType() > 0) {
				for (int j = 0; j < list.size(); j++) {
					if (list.get(j).getType() == entity.getNmisRoleType()) {
						NMISUserEntity ne = new NMISUserEntity();
						ne.setUserId(entity.getUserId());
						ne.setName(entity.getUserName() + "");
						list.get(j).addEntity(ne);
					}
				}
			}
		}
		for (int j = 0; j < list.size(); j++) {
			if (list.get(j).getType() > 0) {
				int size1 = 0;
				try {
					shellNameSort(list.get(j).getNmisEntities(), list.get(j).getNmisEntities().size());
				} catch (Exception e) {
				}
				list.removeAll(list.get(j).getNmisEntities());
				size1 = list.get(j).getNmisEntities().size();
				list.addAll(j + 1, list.get(j).getNmisEntities());
				j += size1;
			}
		}
		// Relies on onCreate having created the adapter; there is no null check.
		adapter.notifyDataSetChanged();
		Constants.mContext = this;
		super.onResume();
		if (!Constants.isActive) {
			finish();
		}
		if (MsgHandler.mainHandler != null) {
			Message toMain = new Message();
			Constants.backgroundUnReadCount = 0;
			toMain.what = 5;
			MsgHandler.mainHandler.sendMessage(toMain);
		}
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

		default:
			break;
		}

	}
}
