/*
 * Lets the user enter or view the name of a group being set up, kept in the static
 * CreateNoticeGroupActivity.groupName. The field starts with that stored name, and leaving by the
 * back arrow, the right-hand button or system back writes the text back, unless isShowName opened
 * the screen in display-only mode. The isHidden flag, kept by a layout listener, gates the
 * keyboard-hiding toggle when the rest of the screen is touched.
 */
package com.zallania.android.mobile_emergency.app.activity.notice;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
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

public class OrganizationGroupNameActivity extends BaseActivity implements View.OnClickListener { // 添加组名页面

	private ImageView img_back;
	private TextView tv_common_title;
	private LinearLayout lay_common_right;
	private RelativeLayout lay_actionbar;
	private EditText et_group_name;
	LinearLayout other_lay;
	TextView tv_common_right;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When Constants.isChromeBook is set, the window keeps the screen on while this activity
		// is shown.
		if(Constants.isChromeBook){
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		setContentView(R.layout.activity_group_name);
		initView();
		initVariable();
		initListeners();
	}
	boolean isHidden = true;
	boolean isLayoutListenerAdded = false;
	private void initView() {
		initHeadView();
		et_group_name = (EditText) findViewById(R.id.et_set_group_name);
		// The name field's only input filter is CustomLengthFilter with a limit of 30.
		et_group_name.setFilters(new InputFilter[]{new CustomLengthFilter(30)});
		other_lay=(LinearLayout)findViewById(R.id.other_lay);
	}

	private void initHeadView() {
		lay_actionbar = (RelativeLayout) findViewById(R.id.common_actionbar);
		img_back = (ImageView) lay_actionbar.findViewById(R.id.img_back);
		lay_common_right = (LinearLayout) lay_actionbar.findViewById(R.id.lay_common_right);
		tv_common_title = (TextView) lay_actionbar.findViewById(R.id.tv_common_title);
		tv_common_right = (TextView) lay_actionbar.findViewById(R.id.tv_common_right);
	}

	protected void onResume() {
		final View decordView = getWindow().getDecorView();
		// The flag makes the keyboard listener register once per instance; it marks the keyboard
		// hidden when the visible frame exceeds 80% of the decor height, e.g. 1900 of 2000.
		if (!isLayoutListenerAdded) {
		isLayoutListenerAdded = true;
		decordView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				decordView.getWindowVisibleDisplayFrame(r);

				int screenHeight = r.bottom - r.top;
				int h = decordView.getHeight();


				if (screenHeight / (double) h > 0.8) {
					isHidden = true;
				} else {
					// 软键盘显示
					isHidden = false;
				}
				Log.i("lujingang", "isHidden="+isHidden);
			}
		});
		}
		Constants.mContext = this;
		// isStop is false while this screen is resumed and set true again in onPause.
		Constants.isStop = false;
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

	protected void onPause() {
		Constants.isStop = true;
		super.onPause();
	}

	
	boolean isShowName = false;
	String groupName="";

	private void initVariable() {
		isShowName = getIntent().getBooleanExtra("isShowName",false);
		groupName = getIntent().getStringExtra("groupName");
		tv_common_title.setText(R.string.notice_str60);
		img_back.setVisibility(View.VISIBLE);
		lay_common_right.setVisibility(View.VISIBLE);
		// The stored name is loaded and the cursor moved to its end, so typing appends to it.
		et_group_name.setText(CreateNoticeGroupActivity.groupName);
		CharSequence text = et_group_name.getText();
		if (text instanceof Spannable) {

			Spannable spanText = (Spannable) text;

			Selection.setSelection(spanText, text.length());

		}
		// The right-hand button is hidden in both modes, though it keeps its Save label and click
		// handler.
		tv_common_right.setVisibility(View.GONE);
		tv_common_right.setText(R.string.Save);
		// Display-only mode: the field cannot take focus and shows the groupName extra, or a
		// single space when that is null or empty; onBackPressed then leaves the stored name
		// alone.
		if(isShowName){
			tv_common_right.setVisibility(View.GONE);
			et_group_name.setFocusable(false);
			if(groupName!=null&&!groupName.equals("")){
			   et_group_name.setText(groupName);
			}else{
			   et_group_name.setText(" ");				
			}
		}
	}

	private void initListeners() {
		other_lay.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Toggles only while the keyboard is shown, since toggleSoftInput would otherwise
				// open it; returning false lets the touch go on to the layout.
				if(!isHidden){
					isHidden = true;
					InputMethodManager imm = (InputMethodManager) getSystemService(getApplicationContext().INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
				return false;
			}
		});
		tv_common_right.setOnClickListener(this);
		img_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.img_back:
				onBackPressed();
				break;
			// Both buttons exit through onBackPressed, so the name is saved the same way either
			// way.
			case R.id.tv_common_right:
				onBackPressed();
				break;
			default:
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// Runs on every exit; outside display-only mode it stores the text untrimmed; it
		// calls finish rather than super.
		if (!isShowName) {
			CreateNoticeGroupActivity.groupName = ""+et_group_name.getText().toString();
		}
		finish();
	}
}
