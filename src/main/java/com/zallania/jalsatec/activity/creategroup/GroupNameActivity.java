/*
 * Lets the user type a group name or, in view mode, only show one. onCreate builds the views
 * first, then initVariable reads the intent extras and fills those views, then the listeners are
 * attached; each step relies on the one before it. In edit mode the field starts from the static
 * CreateGroupMainActivity.groupName and its text is written back there when the screen closes, so
 * the name is passed through that static field rather than a result intent. In view mode (extra
 * isShowName true) the field cannot take focus, it shows the groupName extra, and going back opens
 * DetailsActivity.
 */
package com.zallania.jalsatec.activity.creategroup;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.activity.noticegroup.DetailsActivity;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.CustomLengthFilter;

public class GroupNameActivity extends BaseActivity implements
		View.OnClickListener {
	
	private RelativeLayout lay_actionbar;
	private ImageView img_back;
	private LinearLayout lay_common_right;
	private TextView tv_common_title;
	TextView tv_common_right;
	private EditText et_group_name;
	
	String groupName = "";
	boolean isShowName = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Constants.isChromeBook) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		setContentView(R.layout.activity_group_name);
		initView();
		initVariable();
		initListeners();

	}

	private void initView() {
		initHeadView();
		et_group_name = (EditText) this.findViewById(R.id.et_set_group_name);
		// setFilters replaces the whole filter array, so CustomLengthFilter(64) becomes the only
		// filter on this field, including any declared in the layout.
		InputFilter filters[] = new InputFilter[1];
		filters[0] = new CustomLengthFilter(64);
		et_group_name.setFilters(filters);
	}

	private void initHeadView() {
		lay_actionbar = (RelativeLayout) findViewById(R.id.common_actionbar);
		img_back = (ImageView) lay_actionbar.findViewById(R.id.img_back);
		lay_common_right = (LinearLayout) lay_actionbar
				.findViewById(R.id.lay_common_right);
		tv_common_title = (TextView) lay_actionbar
				.findViewById(R.id.tv_common_title);
		tv_common_right = (TextView) lay_actionbar
				.findViewById(R.id.tv_common_right);
	}

	@Override
	protected void onResume() {
		// Records this screen as Constants.mContext and clears isStop, which onPause sets back to
		// true.
		Constants.mContext = this;
		Constants.isStop = false;
		super.onResume();
		if(!Constants.isActive){
			finish();
		}
		// When the main handler exists, each resume resets the background unread counter to zero
		// and posts a message with what 5 to it.
		if (MsgHandler.mainHandler != null) {
			Message mainMessage = new Message();
			Constants.backgroundUnReadCount = 0;
			mainMessage.what = 5;
			MsgHandler.mainHandler.sendMessage(mainMessage);
		}

	}

	@Override
	protected void onPause() {
		Constants.isStop = true;
		super.onPause();
	}

	private void initVariable() {

		isShowName = getIntent().getBooleanExtra("isShowName", false);
		groupName = getIntent().getStringExtra("groupName");
		
		tv_common_title.setText(R.string.notice_str60);
		img_back.setVisibility(View.VISIBLE);
		lay_common_right.setVisibility(View.VISIBLE);

		et_group_name.setText(CreateGroupMainActivity.groupName);
		CharSequence cs = et_group_name.getText();
        // Places the cursor after the last prefilled character, e.g. at index 4 for a four-letter
        // name; the instanceof check guards the cast.
        if(cs instanceof Spannable)
        {
           Spannable sp = (Spannable)cs;
           Selection.setSelection(sp, sp.length());
        }

		tv_common_right.setVisibility(View.GONE);
		tv_common_right.setText(R.string.Save);
		
		if (isShowName) {
			
			tv_common_right.setVisibility(View.GONE);
			
			et_group_name.setFocusable(false);
			if (groupName != null && !groupName.equals("")) {
				et_group_name.setText(groupName);
			}else{
				et_group_name.setText(" ");
			}  
		}
	}

	private void initListeners() {
		tv_common_right.setOnClickListener(this);
		img_back.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			onBackPressed();
			break;
		case R.id.tv_common_right:
			// Concatenating with "" stores a String copy of the field's text in the shared static
			// field.
			CreateGroupMainActivity.groupName = "" + et_group_name.getText().toString();
			finish();
			break;
		}
	}
	@Override
	public void onBackPressed() {
		// In view mode the shared name is left untouched and DetailsActivity is started before
		// this screen finishes. In edit mode the typed text is saved to the shared field, so back
		// also acts as save.
		if (isShowName) {
			Intent i = new Intent(GroupNameActivity.this,DetailsActivity.class);
			startActivity(i);
		}else {
			CreateGroupMainActivity.groupName = "" + et_group_name.getText().toString();
		}
		finish();
	}

}
