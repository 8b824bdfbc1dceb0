/*
 * Lists every user from CreateGroupMainActivity's member and management lists, sorted by user name
 * ignoring case, in an adapter for the role given by the intent extra "type". The title comes from
 * a string array indexed by that role. The back button goes through onBackPressed.
 */
package com.zallania.jalsatec.activity.creategroup;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.adapter.ChooseNMISMembersAdapter;
import com.zallania.jalsatec.entity.UserEntity;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.utils.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * role choose
 * 
 */
public class ChooseNMISMembersActivity extends BaseActivity implements View.OnClickListener {

	ChooseNMISMembersAdapter adapter;
	ListView lv_members;
	List<UserEntity> userEntities = new ArrayList<UserEntity>();
	TextView tv_title;
	ImageView backImageView;
	int selectType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen is kept on only when Constants.isChromeBook is set.
		if (Constants.isChromeBook) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		Constants.mContext = this;
		setContentView(R.layout.activity_choose_nmis_members);
		Constants.mContext = this;
		initView();
		initVarilad();
		initListener();

	}

	public void initView() {
		tv_title = (TextView) findViewById(R.id.tv_common_title);
		backImageView = (ImageView) findViewById(R.id.back_btn);
		lv_members = (ListView) findViewById(R.id.lv_members);
	}

	public void initVarilad() {
		selectType = getIntent().getIntExtra("type", 0);
		try {
			tv_title.setText("");
			// type is 1-based. The default 0 gives index -1, which throws; the exception is caught
			// and the title stays empty.
			String titleStr = getResources().getStringArray(R.array.nims_staff_array)[selectType - 1];
			tv_title.setText(titleStr);
		} catch (Exception ex) {

		}

		WindowManager wm = this.getWindowManager();
		int screenWidth = wm.getDefaultDisplay().getWidth();
		// The title takes 5/7 of the screen width, in integer math; for example, 1080 px gives 771
		// px.
		tv_title.getLayoutParams().width = screenWidth * 5 / 7;
		// Members come first, then management; no duplicate check is made.
		userEntities.addAll(CreateGroupMainActivity.memberUserEntities);
		userEntities.addAll(CreateGroupMainActivity.managementUserEntities);
		try {
			// If the sort throws, the list keeps whatever order it reached and is still shown.
			shellSort(userEntities, userEntities.size());
		} catch (Exception ex) {

		}
		adapter = new ChooseNMISMembersAdapter(this, userEntities, selectType);
		lv_members.setAdapter(adapter);
	}

	/**
	 * Shell sort in place on the first n items. The gap starts at n/2 and halves down to 1; for n
	 * = 5 the gaps are 2 then 1. For each gap, every chain starting at i = 0 to d-1 is
	 * insertion-sorted by lowercased user name.
	 */
	public static void shellSort(List<UserEntity> data, int n) {
		String a = "", b = "";
		int d = n / 2;
		while (d > 0) {
			for (int i = 0; i < d; i++) {
				for (int j = i + d; j < n; j += d) {
					// The "" + prefix turns a null name into text here, but the lines below call
					// toLowerCase directly, so a null name throws there.
					a = "" + data.get(j).getUserName();
					b = "" + data.get(j - d).getUserName();
					if (a.toLowerCase().compareTo(b.toLowerCase()) < 0) {
						UserEntity temp = data.get(j);
						int k = j - d;
						String h = data.get(j).getUserName().toLowerCase();
						// Shifts larger entries one gap to the right until the saved entry's slot
						// is found.
						while (k >= 0 && data.get(k).getUserName().toLowerCase().compareTo(h) > 0) {
							data.set(k + d, data.get(k));
							k -= d;
						}
						data.set(k + d, temp);
					}
				}
			}
			d = d / 2;
		}
	}

	public void initListener() {
		backImageView.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		Constants.mContext = this;
		super.onResume();
		if (!Constants.isActive) {
			finish();
		}
		if (MsgHandler.mainHandler != null) {
			Message mMessage = new Message();
			Constants.backgroundUnReadCount = 0;
			mMessage.what = 5;
			MsgHandler.mainHandler.sendMessage(mMessage);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_btn) {
			this.onBackPressed();
		}

	}

}
