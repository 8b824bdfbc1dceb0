/*
 * Edits the pending file name with no save step. The field starts from
 * CreateFileMainActivity.fileName, and every text change writes the full current text back to that
 * static field, so leaving by back keeps what was typed and the main screen shows it on resume.
 * onCreate fills the field before adding the watcher, so the prefill does not pass through it. On
 * resume the screen becomes Constants.mContext, finishes if Constants.isActive is false, and when
 * MsgHandler.mainHandler exists zeroes the background unread count and posts message code 5.
 */
package com.zallania.jalsatec.activity.createfile;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.utils.Constants;

public class FileNameActivity extends BaseActivity implements View.OnClickListener
{
	LinearLayout lay_title;
	TextView tv_title;
	EditText et_filename;
	ImageView back_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filename);
		initView();
		initListener();
	}
	
	@Override
	public void onBackPressed() 
	{
		// Default back handling closes the screen; the name is already stored by then.
		super.onBackPressed();
	}
	
	@Override
	protected void onResume()
	{
		Constants.mContext = this;
		super.onResume();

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
	
	@SuppressWarnings("deprecation")
	public void initView()
	{
		et_filename = (EditText) findViewById(R.id.et_filename);
		lay_title = (LinearLayout) findViewById(R.id.common_actionbar);
		tv_title = (TextView) lay_title.findViewById(R.id.tv_common_title);
		tv_title.setText(R.string.notice_str90);
		back_btn = (ImageView) lay_title.findViewById(R.id.back_btn);
		back_btn.setVisibility(View.VISIBLE);
		et_filename.setText(CreateFileMainActivity.fileName);
	}
	
	public void initListener()
	{
		back_btn.setOnClickListener(this);
		et_filename.addTextChangedListener(new TextWatcher()
		{
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Stores on every keystroke, so typing "Drill" stores "D", "Dr" and so on up to
				// "Drill"; clearing the field stores "".
				CreateFileMainActivity.fileName = ""+s.toString();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{

			}
		});
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.back_btn:
			onBackPressed();
			break;
		}
	}
}
