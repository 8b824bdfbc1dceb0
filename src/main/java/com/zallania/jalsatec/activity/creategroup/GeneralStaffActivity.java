/*
 * Builds one flat list of general staff roles, each followed by its assigned users, and shows it
 * in a swipe list using the command staff layout. Role entries come from general_staff_array with
 * types starting at 5. Users from the management and member lists of CreateGroupMainActivity who
 * are flagged NMIS join the role whose type equals their NMIS role type. Each role's members are
 * then sorted by name and inserted right after the role entry. The static list is built in
 * initVarilad, where the adapter is created, and rebuilt in onResume, which notifies the adapter
 * only if it exists.
 */
package com.zallania.jalsatec.activity.creategroup;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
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

public class GeneralStaffActivity extends BaseActivity implements View.OnClickListener {

	TextView tv_title;
	ImageView backImageView;
	SwipeMenuListView lv_command_staff;
	ChooseNMISEntityAdapter adapter;
	/**
	 * Static and shared by every instance; cleared at the start of each build.
	 */
	public static List<NMISUserEntity> list = new ArrayList<NMISUserEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the command staff layout, so the view ids match those in CommandStaffActivity.
		setContentView(R.layout.activity_comand_staff);
		Constants.mContext = this;
		initView();
		initVarilad();
		initListener();
	}

	public void initView() {
		tv_title = (TextView) findViewById(R.id.tv_common_title);
		backImageView = (ImageView) findViewById(R.id.back_btn);
		tv_title.setText(R.string.GeneralStaffActivity_str1);
		lv_command_staff = (SwipeMenuListView) findViewById(R.id.lv_command_staff);
	}

	public void initVarilad() {

		list.clear();
		String[] stringList = this.getResources().getStringArray(R.array.general_staff_array);
		// General staff role types follow the four command staff types
		for (int j = 0; j < stringList.length; j++) {
			NMISUserEntity entity = new NMISUserEntity();
			// For example, the first string gets type 5 and the second type 6, so a user with NMIS
			// role type 6 is listed under the second entry.
			entity.setType(j + 5);
			entity.setName(stringList[j]);
			list.add(entity);
		}
		// Assumes both shared user lists are non-null here.
		for (int i = 0; i < CreateGroupMainActivity.managementUserEntities.size(); i++) {
			UserEntity entity = CreateGroupMainActivity.managementUserEntities.get(i);
			// A user needs the NMIS flag and a positive role type; role types 1 to 4 match no
			// entry in this array.
			if (entity.isCheckedAsNMIS() && entity.getNmisRoleType() > 0) {
				for (int j = 0; j < list.size(); j++) {
					if (list.get(j).getType() == entity.getNmisRoleType()) {
						NMISUserEntity ne = new NMISUserEntity();
						ne.setUserId(entity.getUserId());
						// Appending "" gives the text "null" for a null name, so the sort's
						// toLowerCase does not fail on it.
						ne.setName(entity.getUserName() + "");
						list.get(j).addEntity(ne);
					}
				}
			}
		}

		// A user found in both lists is attached twice to the same role.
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
			// Only role headers have a positive type; the member entries built above keep whatever
			// type they had by default.
			if (list.get(j).getType() > 0) {
				int size1 = 0;
				try {
					shellNameSort(list.get(j).getNmisEntities(), list.get(j).getNmisEntities().size());
				} catch (Exception e) {
				}
				// Removes entries equal to this role's members before inserting them, so they are
				// not listed twice.
				list.removeAll(list.get(j).getNmisEntities());
				size1 = list.get(j).getNmisEntities().size();
				list.addAll(j + 1, list.get(j).getNmisEntities());
				// Moves j past the inserted members, so the next iteration lands on the next role
				// header.
				j += size1;
			}
		}
		adapter = new ChooseNMISEntityAdapter(this, list);
		lv_command_staff.setAdapter(adapter);
	}

	// Shell sort by lower-cased name
	public void shellNameSort(List<NMISUserEntity> list, int size) {
		// Shell sort on lower-cased names with gaps size/2, size/4, and so on down to 1.
		// Exceptions are swallowed, which can leave the list partly sorted.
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
		// Rebuilds the list in full on each resume so that role changes made elsewhere are shown.
		list.clear();
		String[] stringList = this.getResources().getStringArray(R.array.general_staff_array);
		for (int j = 0; j < stringList.length; j++) {
			NMISUserEntity entity = new NMISUserEntity();
			entity.setType(j + 5);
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
		// The null check guards the notify call in case the adapter has not been created.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		Constants.mContext = this;
		super.onResume();
		if (!Constants.isActive) {
			// An inactive app finishes the screen; the unread reset still runs.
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
		// Only the back button is handled; any other id falls through to default.
		switch (v.getId()) {
		case R.id.back_btn:
			onBackPressed();
			break;

		default:
			break;
		}

	}
}
