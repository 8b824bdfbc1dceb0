/*
 * Shows the current tip type name from TipEditActivity.tipTypeName in a disabled, unfocusable
 * field, so it can be read but not changed. onCreate binds the action bar and body views, fills
 * them and hooks up the back arrow. onResume and onPause keep the shared Constants flags current,
 * and back closes the page without writing anything back.
 */
package com.zallania.jalsatec.activity.creategroup;

import android.os.Bundle;
import android.os.Message;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.utils.Constants;

/**
 * showtip name show page
 */
public class ShowTipTypeNameActivity extends BaseActivity implements View.OnClickListener{

	

	private ImageView img_back;
	private RelativeLayout lay_actionbar;
	private LinearLayout lay_common_right;
	private TextView tv_common_title;
	TextView tv_common_right;
	private EditText et_tip_type_name;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tip_type_name_edit);
		initView();
		initVariable();
		initListeners();
	}

	private void initView() {
		initHeadView();
		et_tip_type_name = (EditText)findViewById(R.id.et_tip_type_name);
	}
	
	private void initHeadView() {
		lay_actionbar = (RelativeLayout) findViewById(R.id.common_actionbar);
		img_back = (ImageView) lay_actionbar.findViewById(R.id.img_back);
		lay_common_right = (LinearLayout)lay_actionbar.findViewById(R.id.lay_common_right);
		tv_common_title = (TextView) lay_actionbar.findViewById(R.id.tv_common_title);
		tv_common_right = (TextView) lay_actionbar.findViewById(R.id.tv_common_right);
	}

	@Override
	protected void onResume() {
		// Registers this page as the current context and marks the app as in the foreground before
		// the base class resumes; onPause sets isStop back to true.
		Constants.mContext = this;
		Constants.isStop = false;
		super.onResume();
		// finish() does not end this method, so the unread-count reset and the message below still
		// run on a closing page.
		if(!Constants.isActive){
			finish();
		}
		// Clears the background unread count and signals the main handler with what code 5; this
		// is skipped when no handler exists.
		if(MsgHandler.mainHandler!=null){
			Message msg = new Message();
			Constants.backgroundUnReadCount = 0;
			msg.what=5;
			MsgHandler.mainHandler.sendMessage(msg);
		}
	}

	@Override
	protected void onPause() {
		Constants.isStop = true;
		super.onPause();
	}

	private void initVariable() {
		tv_common_title.setText(R.string.TipTypenameEditActivity_title);
		img_back.setVisibility(View.VISIBLE);
		lay_common_right.setVisibility(View.VISIBLE);		
		et_tip_type_name.setText(TipEditActivity.tipTypeName);
		// Places the cursor after the last character, e.g. offset 4 for a four-letter name; an
		// EditText's text is always Spannable, so the check passes.
		CharSequence text = et_tip_type_name.getText();
		if (text instanceof Spannable) {
			Selection.setSelection((Spannable)text, text.length());
		}
		// The save action stays hidden and the field is disabled, so the name shown cannot be
		// edited here.
		tv_common_right.setVisibility(View.GONE);
		et_tip_type_name.setFocusable(false);
		et_tip_type_name.setEnabled(false);
	}

	private void initListeners() {
		img_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.img_back:
				onBackPressed();
				break;
		case R.id.tv_common_right:
			TipEditActivity.tipTypeName = ""+et_tip_type_name.getText().toString();
			finish();
			break;
	}
}

	@Override
	public void onBackPressed() {
		finish();
	}
}
