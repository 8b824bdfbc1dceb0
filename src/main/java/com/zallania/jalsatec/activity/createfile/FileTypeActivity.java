/*
 * Lists the entries of the string array resource notice_array1 through FileTypeActivityAdapter,
 * under a title bar with a back button. onCreate finds the views, registers the back listener and
 * then builds the adapter, so the list view exists before it is filled. The back button is the
 * only listener this class registers. On resume the screen becomes Constants.mContext, finishes if
 * Constants.isActive is false, and when MsgHandler.mainHandler exists zeroes the background unread
 * count and posts message code 5.
 */
package com.zallania.jalsatec.activity.createfile;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.adapter.FileTypeActivityAdapter;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.utils.Constants;

public class FileTypeActivity extends BaseActivity implements View.OnClickListener
{
	FileTypeActivityAdapter fileTypeActivityAdapter;
	LinearLayout lay_title;
	TextView tv_title;
	ListView lv_filetype;
	ImageView back_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filetype);
		initView();
		initListener();
		initVarilad();
	}
	
	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
	}
	
	@SuppressWarnings("deprecation")
	public void initView()
	{
		lv_filetype = (ListView) findViewById(R.id.lv_filetype);

		lay_title = (LinearLayout) findViewById(R.id.common_actionbar);
		tv_title = (TextView) lay_title.findViewById(R.id.tv_common_title);
		tv_title.setText(R.string.notice_str91);
		back_btn = (ImageView) lay_title.findViewById(R.id.back_btn);
		back_btn.setVisibility(View.VISIBLE);
	}
	@Override
	protected void onResume()
	{
		Constants.mContext = this;
		super.onResume();

		if (!Constants.isActive) {
			// finish only schedules closing, so the message below is still posted when inactive.
			finish();
		}

		if (MsgHandler.mainHandler != null) {
			Message msg = new Message();
			Constants.backgroundUnReadCount = 0;
			msg.what = 5;
			MsgHandler.mainHandler.sendMessage(msg);
		}

	}
	
	public void initListener()
	{
		back_btn.setOnClickListener(this);
	}
	
	public void initVarilad()
	{
		// The array's order is the row order; the adapter receives the array itself, not the
		// resource id.
		String[] MenuInfo = getResources().getStringArray(R.array.notice_array1);
		fileTypeActivityAdapter = new FileTypeActivityAdapter(this, MenuInfo);
		lv_filetype.setAdapter(fileTypeActivityAdapter);
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.back_btn:
			// Back goes through onBackPressed, which keeps the default behaviour of closing the
			// screen.
			onBackPressed();
			break;
		}
	}
}
