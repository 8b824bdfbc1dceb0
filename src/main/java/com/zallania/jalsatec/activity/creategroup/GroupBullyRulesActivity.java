/*
 * Lets the user build a list of report-type names: text from the input field is handed to
 * GroupBullyRulesAdapter, which refuses names it already holds, and the list view shows the
 * adapter's entries. The list starts empty on each launch and is not returned; back gives
 * RESULT_OK with an empty intent. A static handler is created in initVariable with only the
 * default message handling and is emptied and cleared in onDestroy. onCreate must run initView
 * before initVariable, which sets up the header and the list views it finds.
 */
package com.zallania.jalsatec.activity.creategroup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.adapter.GroupBullyRulesAdapter;
import com.zallania.jalsatec.entity.BullyRuleEntity;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class GroupBullyRulesActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout lay_actionbar;
	private ImageView img_back;
	private TextView tv_common_title;
	private LinearLayout lay_common_right;

	int currentGroupType;

	private ListView lv_reportrules;
	private ImageView iv_add_report_rules;
	private EditText et_report_type;

	private GroupBullyRulesAdapter adapter;
	/**
	 * Backing list given to the adapter at construction; the adapter adds new names.
	 */
	private List<BullyRuleEntity> list;
	
	private static final int REQUEST_CODE_SELECT_PERSON = 0;
	public static Handler handler;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		if(Constants.isChromeBook) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

        setContentView(R.layout.activity_group_bully_rules);
        initView();
        initVariable();
        initListeners();
    }

	@Override
	protected void onResume() {
		// Sets the shared context and clears the stop flag, finishes when the shared active flag
		// is off, and, if the main handler exists, zeroes the background unread count and sends it
		// code 5.
		Constants.mContext = this;
		Constants.isStop = false;
		super.onResume();
		if (!Constants.isActive) {
			finish();
		}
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

	@Override
	protected void onDestroy() {
		// Removes pending messages from the static handler and sets it to null.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		super.onDestroy();
	}
	
	private void initView() {
		// head
		initHeadView();
		
		// main
		lv_reportrules = (ListView) findViewById(R.id.lv_reportrules);
		iv_add_report_rules = (ImageView) findViewById(R.id.iv_add_report_rules);
		et_report_type = (EditText) findViewById(R.id.et_report_type);
	}
	
	private void initHeadView() {
		lay_actionbar = (RelativeLayout) findViewById(R.id.common_actionbar);
		img_back = (ImageView) lay_actionbar.findViewById(R.id.img_back);
		lay_common_right = (LinearLayout) lay_actionbar.findViewById(R.id.lay_common_right);
		tv_common_title = (TextView) lay_actionbar.findViewById(R.id.tv_common_title);
	}
	
	private void initVariable() {
		tv_common_title.setText(R.string.notice_str67);
		img_back.setVisibility(View.VISIBLE);
		// The right side of the action bar is hidden, since this screen has no right action.
		lay_common_right.setVisibility(View.GONE);
		list = new ArrayList<BullyRuleEntity>();
		adapter = new GroupBullyRulesAdapter(GroupBullyRulesActivity.this, list);
		lv_reportrules.setAdapter(adapter);
		// Messages sent here get only the default Handler behaviour.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
			}
		};
	}
	
	private void initListeners() {
		img_back.setOnClickListener(this);
		iv_add_report_rules.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			Intent back_itn = new Intent();
			this.setResult(RESULT_OK, back_itn);
			finish();
			break;
		case R.id.iv_add_report_rules:
			// Whitespace-only input trims to empty and shows the error toast; otherwise the
			// adapter's boolean says whether the name was added, false meaning the name is already
			// present.
			String reportName = et_report_type.getText().toString().trim();
			if(reportName == null || "".equals(reportName)) {
				Toast.makeText(this, "ReportType Name can not be null", Toast.LENGTH_SHORT).show();
			}else {
				boolean addResult = adapter.addReportTypeName(reportName);
				if(!addResult) {
					Toast.makeText(this, "The ReportType Name already exits", Toast.LENGTH_SHORT).show();
				}else {
					// After a successful add the field is cleared and the keyboard hidden so the
					// next name starts fresh.
					et_report_type.setText("");
					hideSoftInputView();
				}
			}
			
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
	}


	/**
	 * Hides the keyboard only when the window's soft input mode is not SOFT_INPUT_STATE_HIDDEN and
	 * some view has focus, using that view's window token.
	 */
	@Override
	public void hideSoftInputView() {
		InputMethodManager manager = ((InputMethodManager)
				this.getSystemService(Activity.INPUT_METHOD_SERVICE));
		if (getWindow().getAttributes().softInputMode !=
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
