/*
 * Lets the user edit the tip type name held in the static TipEditActivity.tipTypeName and writes
 * the text back when the page is left. The field is prefilled with the current name, and input
 * passes through CustomLengthFilter with a limit of 64. Both the back arrow and the system back
 * key go through onBackPressed, which stores the field's text and finishes. A spell checker
 * session opens on each resume and closes on each pause, and its callbacks ignore the results.
 */
package com.zallania.jalsatec.activity.creategroup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.view.textservice.SentenceSuggestionsInfo;
import android.view.textservice.SpellCheckerSession;
import android.view.textservice.SuggestionsInfo;
import android.view.textservice.TextServicesManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.CustomLengthFilter;

/**
 * tip type name edit page
 */
@SuppressLint("NewApi")
public class TipTypeNameEditActivity extends BaseActivity implements View.OnClickListener, SpellCheckerSession.SpellCheckerSessionListener {

	private ImageView img_back;
	private RelativeLayout lay_actionbar;
	private LinearLayout lay_common_right;
	private TextView tv_common_title;
	TextView tv_common_right;
	private EditText et_tip_type_name;
	private SpellCheckerSession mScs;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tip_type_name_edit);
		// Sets the shared context early; onResume sets it again.
		Constants.mContext = this;
		initView();
		initVariable();
		initListeners();
	}

	private void initView() {
		initHeadView();
		et_tip_type_name = (EditText)findViewById(R.id.et_tip_type_name);
		et_tip_type_name.setFilters(new InputFilter[]{new CustomLengthFilter(64)});
	}
	
	private void initHeadView() {
		lay_actionbar = (RelativeLayout) findViewById(R.id.common_actionbar);
		img_back = (ImageView) lay_actionbar.findViewById(R.id.img_back);
		lay_common_right = (LinearLayout)lay_actionbar.findViewById(R.id.lay_common_right);
		tv_common_title = (TextView) lay_actionbar.findViewById(R.id.tv_common_title);
		tv_common_right = (TextView) lay_actionbar.findViewById(R.id.tv_common_right);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onPause() {
		// The session is null when creating it failed or no spell checker was available, so it is
		// only closed when it exists.
		if (mScs != null) {
			mScs.close();
		}
		Constants.isStop = true;
		super.onPause();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
			try {
				final TextServicesManager tsm = (TextServicesManager) getSystemService(Context.TEXT_SERVICES_MANAGER_SERVICE);
				// A null locale and extras, with true as the last argument, let the session follow
				// the user's spell checker language settings; any failure is swallowed and leaves
				// mScs as it was.
				mScs = tsm.newSpellCheckerSession(null, null, this, true);
			} catch (Exception e) {
			}
			Constants.mContext = this;
			Constants.isStop = false;
			super.onResume();
			// finish() does not return here, so the handler message below still goes out.
			if(!Constants.isActive){
				this.finish();
			}
			if(MsgHandler.mainHandler!=null){
				Message msg = new Message();
				Constants.backgroundUnReadCount = 0;
				msg.what = 5;
				MsgHandler.mainHandler.sendMessage(msg);
			}
	}

	@Override  
	public void onGetSuggestions(SuggestionsInfo[] results) {
	}

	@Override
	public void onGetSentenceSuggestions(SentenceSuggestionsInfo[] results) {
	}

	private void initVariable() {
		tv_common_title.setText(R.string.TipTypenameEditActivity_title);
		img_back.setVisibility(View.VISIBLE);
		lay_common_right.setVisibility(View.VISIBLE);		
		et_tip_type_name.setText(TipEditActivity.tipTypeName);
		// Moves the cursor after the last character, so typing continues the existing name.
		CharSequence text = et_tip_type_name.getText();
		if (text instanceof Spannable) {
			Selection.setSelection((Spannable)text, text.length());
		}
		// Hides the save action; leaving the page is how the name gets stored.
		tv_common_right.setVisibility(View.GONE);
		tv_common_right.setText(R.string.Save);
	}

	private void initListeners() {
		tv_common_right.setOnClickListener(this);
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
		// Stores the field's text, even when empty, as the new name before closing.
		TipEditActivity.tipTypeName = ""+et_tip_type_name.getText().toString();
		finish();
	}
}
