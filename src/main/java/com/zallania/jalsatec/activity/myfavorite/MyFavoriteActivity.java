/*
 * Shows the list of favorite categories, read from a string array resource. Tapping a row opens
 * MyFavoriteFileListActivity, passing the row position as the "fileType" extra. On each resume, it
 * stores itself in Constants.mContext and finishes if Constants.isActive is false. When
 * MsgHandler.mainHandler exists, it also sets the background unread count to zero and sends
 * message 5 to that handler.
 */
package com.zallania.jalsatec.activity.myfavorite;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.adapter.MyFavoriteActivityAdapter;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.utils.Constants;

public class MyFavoriteActivity extends BaseActivity implements
		View.OnClickListener {
	private LinearLayout lay_title;
    private TextView tv_title;
    private ImageView back_btn;
	private ListView listView;
	String[] items;
	MyFavoriteActivityAdapter myFavoriteActivityAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On Chromebook builds, the window keeps the screen on while this activity is in front.
		if (Constants.isChromeBook) {
			this.getWindow()
					.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
							WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		setContentView(R.layout.activity_my_favorite);
		// initView must run first, because initListener and initVarilad both use the back_btn and
		// listView fields it assigns.
		initView();
		initListener();
		initVarilad();
	}

	@Override
	protected void onResume() {
		Constants.mContext = this;
		super.onResume();
		// finish() only schedules the close, so the unread reset and message below still run in
		// this call.
		if (!Constants.isActive) {
			MyFavoriteActivity.this.finish();
		}
		if (MsgHandler.mainHandler != null) {
			Message msg5 = new Message();
			// The count is zeroed before the message is sent, so it is already 0 when mainHandler
			// handles message 5.
			Constants.backgroundUnReadCount = 0;
			msg5.what = 5;
			MsgHandler.mainHandler.sendMessage(msg5);
		}
	}

	public void initView() {
		lay_title = (LinearLayout) findViewById(R.id.common_actionbar);
        back_btn = (ImageView)lay_title.findViewById(R.id.back_btn);
        back_btn.setVisibility(View.VISIBLE);
        tv_title = (TextView)lay_title.findViewById(R.id.tv_common_title);
        tv_title.setText(getString(R.string.main_str52));

		listView = (ListView) findViewById(R.id.listview_favorite);
	}

	public void initListener() {
		back_btn.setOnClickListener(MyFavoriteActivity.this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				Intent inttent = new Intent(MyFavoriteActivity.this,
						MyFavoriteFileListActivity.class);
				// The row position becomes the category index. For example, tapping the fourth row
				// sends 3, which MyFavoriteFileListActivity maps to the guide folder and to
				// notice_array4[3] as its title.
				inttent.putExtra("fileType", position);
				startActivity(inttent);
			}
		});
	}

	public void initVarilad() {
		items = getResources().getStringArray(R.array.notice_array3);
		// Rows are the strings from notice_array3. The same adapter is built in
		// MyFavoriteFileListActivity with a File array and flag 1.
		myFavoriteActivityAdapter = new MyFavoriteActivityAdapter(this, items,
				0);
		listView.setAdapter(myFavoriteActivityAdapter);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_btn)
			onBackPressed();
	}

}
