/*
 * Shows the reunification categories from the reunification_setting_array resource, each followed
 * by the users assigned to it. The static list holds the categories, typed 1 to n in array order,
 * together with user rows. User rows are built from CreateGroupMainActivity.managementUserEntities
 * for users checked as reunification with a positive type, and each is inserted directly after its
 * category. onCreate builds the list and the adapter. onResume runs after onCreate and on every
 * return, and each time it strips the user rows and rebuilds them so that changed assignments
 * appear.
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
import com.zallania.jalsatec.adapter.ReunificationSettingAdapter;
import com.zallania.jalsatec.entity.ReunificationSetEntity;
import com.zallania.jalsatec.entity.UserEntity;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.widget.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

public class AssignRolesActiity extends BaseActivity implements View.OnClickListener{
	
	
	TextView tv_title;
	/** 返回键 */
	ImageView backImageView;
	SwipeMenuListView lv_reunification_setting;
	/**
	 * The list is static, so it outlives the activity. initVarilad resets it by clearing it, and
	 * onResume resets it by removing rows of type 0.
	 */
	public static List<ReunificationSetEntity> list = new ArrayList<ReunificationSetEntity>();
	ReunificationSettingAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(Constants.isChromeBook){
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		setContentView(R.layout.activity_assign_roles);
		Constants.mContext=this;
		initView();
		initVarilad();
		initListener();
	}
	
	public void initView() {
		tv_title = (TextView)findViewById(R.id.tv_common_title);
		backImageView = (ImageView)findViewById(R.id.back_btn);
		tv_title.setText(R.string.AssignRolesActivity_str1);
		lv_reunification_setting=(SwipeMenuListView) findViewById(R.id.lv_reunification_setting);
	}

	public void initVarilad() {

		list.clear();
		String[] array = getResources().getStringArray(R.array.reunification_setting_array);
		for (int j = 0; j < array.length; j++) {
			ReunificationSetEntity declaration = new ReunificationSetEntity();
			// Types start at 1, so a user with reunification type N matches the Nth array entry.
			declaration.setType(j+1);
			declaration.setName(array[j]);
			list.add(declaration);
		}

		for (int i = 0; i <CreateGroupMainActivity.managementUserEntities.size() ; i++) {
			UserEntity userEntity = CreateGroupMainActivity.managementUserEntities.get(i);
			// Users with a type of 0 or less are left out even when they are checked.
			if((userEntity.isCheckedAsReunification())&&userEntity.getReunificationType()>0){
				for(int k=0;k<list.size();k++){
					if(list.get(k).getType()==userEntity.getReunificationType()) {
						ReunificationSetEntity reunificationSetEntity = new ReunificationSetEntity();
						reunificationSetEntity.setUserId(userEntity.getUserId());
						reunificationSetEntity.setName(""+userEntity.getUserName());
						list.get(k).addReunificationSetEntity(reunificationSetEntity);
					}
				}
			}
		}
		for (int j = 0; j <list.size() ; j++) {
			if(list.get(j).getType()>0&&list.get(j).getReunificationSetEntities().size()>0){
				list.get(j).setExpend(true);
				// Children are inserted right after their category, so the flat list shows each
				// group under its heading. Every category is marked expanded whether or not it has
				// children.
				list.addAll(j+1,list.get(j).getReunificationSetEntities());
			}else{
				list.get(j).setExpend(true);
			}
		}
		adapter =new ReunificationSettingAdapter(this,list);
		lv_reunification_setting.setAdapter(adapter);
	}

	public void initListener() {
		backImageView.setOnClickListener(AssignRolesActiity.this);

	}

	@Override
	protected void onResume()
	{
		// An empty list receives only the categories. Otherwise every row of type 0 is removed,
		// with j-- keeping the index on the element that shifted into place, and each category's
		// children are cleared before being rebuilt below.
		if(list.size() == 0) {
			String[] array = getResources().getStringArray(R.array.reunification_setting_array);
			for (int j = 0; j < array.length; j++) {
				ReunificationSetEntity declaration = new ReunificationSetEntity();
				declaration.setType(j + 1);
				declaration.setName(array[j]);
				list.add(declaration);
			}
		}
		else{

			for (int j = 0; j < list.size(); j++) {
				if(list.get(j).getType()==0){
					list.remove(j);
					j--;
				}
				else {
					list.get(j).getReunificationSetEntities().clear();
				}
			}
		}

		for (int i = 0; i <CreateGroupMainActivity.managementUserEntities.size() ; i++) {
			UserEntity userEntity = CreateGroupMainActivity.managementUserEntities.get(i);
			if((userEntity.isCheckedAsReunification())&&userEntity.getReunificationType()>0){
				for(int k=0;k<list.size();k++){
					if(list.get(k).getType()==userEntity.getReunificationType()) {
						ReunificationSetEntity reunificationSetEntity = new ReunificationSetEntity();
						reunificationSetEntity.setUserId(userEntity.getUserId());
						reunificationSetEntity.setName(""+userEntity.getUserName());
						list.get(k).addReunificationSetEntity(reunificationSetEntity);
					}
				}
			}
		}
		for (int j = 0; j <list.size() ; j++) {
			// Only expanded categories get their children inserted again.
			if(list.get(j).getType()>0&&list.get(j).isExpend()){
				list.addAll(j+1,list.get(j).getReunificationSetEntities());
			}
		}
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}
		super.onResume();
		// After the normal resume, an inactive app closes this screen. The main handler is then
		// sent what 5, after the background unread count is reset to 0.
		if (!Constants.isActive) {
			finish();
		}
		if (MsgHandler.mainHandler != null) {
			Message msg = new Message();
			Constants.backgroundUnReadCount = 0;
			msg.what = 5;
			MsgHandler.mainHandler.sendMessage(msg);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn: {
			AssignRolesActiity.this.onBackPressed();
			break;
		}
		}
	}
}
