/*
 * Lets the user pick message types from the message_type string array and returns the choice to
 * the caller. The caller's types arrive as a serialized List<Byte> under "messageTypes", become
 * 0-based position strings for GroupMessageTypeAdapter, and tapping a row passes its position to
 * updateSelection. Back turns the adapter's selected positions into 1-based bytes and returns them
 * under the same key with RESULT_OK, so caller and screen exchange one format. onResume and
 * onPause update the same shared flags as the other group screens.
 */
package com.zallania.jalsatec.activity.creategroup;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.adapter.GroupMessageTypeAdapter;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.utils.Constants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GroupMessageTypeActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout lay_actionbar;
	private ImageView img_back;
	private TextView tv_common_title;
	private LinearLayout lay_common_right;
	private ListView lv_group_message_type;
	GroupMessageTypeAdapter adapter;

	List<Byte> selectedList;
	

	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		if(Constants.isChromeBook) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

        setContentView(R.layout.activity_group_message_type);
        initView();
        initVariable();
        initListeners();
    }

	private void initView() {
		// head
		initHeadView();
		
		// main
		lv_group_message_type = (ListView) findViewById(R.id.lv_group_message_type);
	}

	@Override
	protected void onResume() {
		Constants.mContext = this;
		Constants.isStop = false;
		super.onResume();
		if (!Constants.isActive) {
			finish();
		}
		// Only when the main handler exists: the background unread count is zeroed and message
		// code 5 is sent.
		if (MsgHandler.mainHandler != null) {
			Message m = new Message();
			Constants.backgroundUnReadCount = 0;
			m.what = 5;
			MsgHandler.mainHandler.sendMessage(m);
		}
	}

	@Override
	protected void onPause() {
		Constants.isStop = true;

		super.onPause();
	}

	private void initHeadView() {
		lay_actionbar = (RelativeLayout) findViewById(R.id.common_actionbar);
		img_back = (ImageView) lay_actionbar.findViewById(R.id.img_back);
		lay_common_right = (LinearLayout) lay_actionbar.findViewById(R.id.lay_common_right);
		tv_common_title = (TextView) lay_actionbar.findViewById(R.id.tv_common_title);
	}
	
	private void initVariable() {
		tv_common_title.setText(R.string.notice_str64);
		img_back.setVisibility(View.VISIBLE);
		lay_common_right.setVisibility(View.GONE);
		
	   	String[] ComboxStrs = getResources().getStringArray(R.array.message_type);
	   	
	   	// The caller must put a List<Byte> under "messageTypes" in the intent extras; the loop
	   	// below reads it directly.
	   	selectedList = (List<Byte>) getIntent().getExtras().getSerializable("messageTypes");
	   	List<String> defaultSelectedList = new ArrayList<String>();
	   	// stored types are 1-based, adapter positions are 0-based
	   	for (byte b : selectedList) {
			// Example: stored types 1 and 3 become positions "0" and "2".
			defaultSelectedList.add(String.valueOf(b-1));
		}
	   	adapter = new GroupMessageTypeAdapter(GroupMessageTypeActivity.this, ComboxStrs, defaultSelectedList);
	   	lv_group_message_type.setAdapter(adapter);
		lv_group_message_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				// Positions go to the adapter as decimal strings, matching the strings built for
				// the initial selection.
				adapter.updateSelection(position+"");
			}
		});
	}
	
	private void initListeners() {
		img_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			final Intent itn = new Intent();
			Bundle mybundle = new Bundle();
			// The selected positions are strings; "0" and "2" become bytes 1 and 3, the same
			// 1-based values the screen received.
			ArrayList<String> mList = (ArrayList<String>) adapter.getSelectedList();
			List<Byte> result = new ArrayList<Byte>();
			for (String string : mList) {
				result.add((byte)(Byte.parseByte(string)+1));
			}
			// The ArrayList result is Serializable, so it can be put in the bundle directly.
			mybundle.putSerializable("messageTypes", (Serializable) result);
			itn.putExtras(mybundle);
			this.setResult(RESULT_OK, itn);
			finish();
			break;
		}
	}


}
