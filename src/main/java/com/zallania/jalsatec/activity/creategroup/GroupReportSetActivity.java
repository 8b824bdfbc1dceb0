/*
 * Edits one report: its reporting cycle and the files attached to it. initVariable reads the
 * GroupReportRulesEntity passed under "report", titles the screen with its name and backs the
 * expandable list with an adapter over an empty file list. Three flows feed this screen. The
 * add-file button opens a system content picker whose result gives a display name for addFileName.
 * A message with what 2 on the static handler opens SelectPersonActivity, whose result is parsed
 * into ids for updateSubgroup. Tapping the cycle field shows a popup list whose choice is written
 * into that field.
 */
package com.zallania.jalsatec.activity.creategroup;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.SelectPersonActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.adapter.GroupReportFileEpAdapter;
import com.zallania.jalsatec.adapter.ReportCycleAdapter;
import com.zallania.jalsatec.entity.GroupReportFileEntity;
import com.zallania.jalsatec.entity.GroupReportRulesEntity;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class GroupReportSetActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout lay_actionbar;
	ImageView img_back;
	private LinearLayout lay_common_right;
	private TextView tv_common_title;
	private EditText et_report_cycle;
	private ExpandableListView eplv_report_files;
	private ImageButton ib_add_report_file;
	private List<GroupReportFileEntity> list;
	private GroupReportFileEpAdapter adapter;
	/**
	 * Static slot replaced on every onCreate. A message with what 2 and a bundle sent to it opens
	 * person selection from this screen.
	 */
	public static Handler handler;
	private View view_choose_cycle;
	private PopupWindow popupWindow;
	private static final int REQUEST_CODE_SELECT_PERSON = 0;
	private static final int REQUEST_CODE_ADD_FILE = 1;

	int currentGroupType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Constants.isChromeBook) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		setContentView(R.layout.activity_group_report_set);
		initView();
		initVariable();
		initListeners();
	}

	@Override
	protected void onResume() {
		// Shared resume bookkeeping: sets Constants.mContext to this screen, clears isStop (set
		// again in onPause), and posts what 5 when the main handler exists.
		Constants.mContext = this;
		Constants.isStop = false;
		super.onResume();
		if(!Constants.isActive){
			finish();
		}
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

	private void initView() {
		initHeadView();
		et_report_cycle = (EditText) findViewById(R.id.et_report_cycle);
		ib_add_report_file = (ImageButton) findViewById(R.id.ib_add_report_file);
		eplv_report_files = (ExpandableListView) findViewById(R.id.eplv_report_files);
		// Inflated once with no parent. showReportCycleList wraps this view in the popup and looks
		// up its list inside it.
		view_choose_cycle = inflater.inflate(R.layout.pop_report_cycle, null);
	}

	private void initHeadView() {
		lay_actionbar = (RelativeLayout) findViewById(R.id.common_actionbar);
		img_back = (ImageView) lay_actionbar.findViewById(R.id.img_back);
		lay_common_right = (LinearLayout) lay_actionbar
				.findViewById(R.id.lay_common_right);
		tv_common_title = (TextView) lay_actionbar
				.findViewById(R.id.tv_common_title);
	}

	private void initVariable() {
		Bundle bundle=getIntent().getExtras();
		
		// The extras bundle must carry a GroupReportRulesEntity under "report", as
		// GroupReportRulesActivity supplies. Without it, this line or the next throws
		// NullPointerException.
		GroupReportRulesEntity entity = (GroupReportRulesEntity) bundle.getSerializable("report");
		
		tv_common_title.setText(entity.getGroup_report_name());
		img_back.setVisibility(View.VISIBLE);
		lay_common_right.setVisibility(View.GONE);
		list = new ArrayList<GroupReportFileEntity>();
		adapter = new GroupReportFileEpAdapter(GroupReportSetActivity.this, list);

		eplv_report_files
				.setAdapter((adapter));
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 2: {
					// The message bundle is forwarded unchanged as the extras of the
					// SelectPersonActivity intent, and the result comes back under
					// REQUEST_CODE_SELECT_PERSON.
					Bundle bundles = msg.getData();
					Intent p_intent = new Intent();
					p_intent.putExtras(bundles);
					p_intent.setClass(GroupReportSetActivity.this, SelectPersonActivity.class);
					startActivityForResult(p_intent, REQUEST_CODE_SELECT_PERSON);
				}
					break;

				}
			}
		};
	}

	private void initListeners() {
		img_back.setOnClickListener(this);
		ib_add_report_file.setOnClickListener(this);
		et_report_cycle.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
	
		case R.id.img_back:
			Intent data = new Intent();
			this.setResult(RESULT_OK, data);
			finish();
			break;
		case R.id.ib_add_report_file:
			Intent newIntent = new Intent(Intent.ACTION_GET_CONTENT);
			newIntent.setType("*/*");
			newIntent.addCategory(Intent.CATEGORY_OPENABLE);

			try {
				startActivityForResult(Intent.createChooser(newIntent,
						"Select a File to Upload"), REQUEST_CODE_ADD_FILE);
			} catch (ActivityNotFoundException ex) {
				Toast.makeText(this, "Please install a File Manager.",
						Toast.LENGTH_SHORT).show();
			}
			
			break;
		case R.id.et_report_cycle:
			showReportCycleList();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (resultCode == RESULT_OK) {

			switch (requestCode) {
			case REQUEST_CODE_SELECT_PERSON:
				Bundle bundle = intent.getExtras();
				String subGroupName = bundle.getString("subgroupname");
				String selectValue = bundle.getString("select");
				Log.i("", selectValue);
				Log.i("", subGroupName);
				// The "select" value is a semicolon-separated list of integer ids, e.g. "3;7;12"
				// becomes [3, 7, 12]. Every piece must be a decimal integer, or Integer.parseInt
				// throws NumberFormatException.
				String[] selectValueList = selectValue.split(";");
				List<Integer> ids = new ArrayList<Integer>();
				for (String i : selectValueList) {
					ids.add(Integer.parseInt(i));
				}
				adapter.updateSubgroup(subGroupName, ids);
				break;
			case REQUEST_CODE_ADD_FILE:
				if (intent == null) { // Bail
					Toast.makeText(this, "", Toast.LENGTH_LONG).show();
					return;
				}

				Uri returnUri = intent.getData();
				if (returnUri == null) {
					Toast.makeText(this, "", Toast.LENGTH_LONG).show();
					return;
				}

				
				
				String scheme = returnUri.getScheme();

				/*
				 * Try to get the display name of the file represented by the
				 * Uri.
				 */

				if (scheme != null) {
					if ("file".endsWith(scheme.toLowerCase())) {
						String filePath = returnUri.getPath();

						Toast.makeText(this, filePath, Toast.LENGTH_LONG)
								.show();

						// Keeps the text after the last slash, e.g. /storage/docs/plan.pdf gives
						// plan.pdf. A path without a slash is kept whole, because lastIndexOf
						// returns -1 and the substring starts at 0.
						String fileName = filePath.substring(filePath
								.lastIndexOf("/") + 1);

						

						adapter.addFileName(fileName);
					} else if ("content".equals(scheme.toLowerCase())) {
						// For content Uris the provider is asked for the DISPLAY_NAME column. Only
						// the first row is used, and the cursor is closed whether or not a row was
						// found.
						Cursor cursor = getContentResolver().query(returnUri,
								new String[] { OpenableColumns.DISPLAY_NAME }, null, null, null);
						if (cursor != null) {
							if (cursor.moveToFirst()) {
								adapter.addFileName(cursor.getString(0));
							}
							cursor.close();
						}
					}

				}
				break;
			}
		}
	}

	private void showReportCycleList() {
		// The popup is built once and reused, so its width is the cycle field's width at the first
		// call.
		if (popupWindow == null) {
			popupWindow = new PopupWindow(view_choose_cycle,
					et_report_cycle.getWidth(),
					ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setTouchInterceptor(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Touches outside the popup dismiss it and are consumed. Other touches return
					// false and reach the popup normally.
					if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
						popupWindow.dismiss();
						return true;
					}
					return false;
				}
			});
			final String[] cycles = this.getResources().getStringArray(
					R.array.report_cycle);

			ReportCycleAdapter cycleAdapter = new ReportCycleAdapter(this, cycles);

			ListView lv_cycle = (ListView) view_choose_cycle
					.findViewById(R.id.lv_report_cycle);
			lv_cycle.setAdapter(cycleAdapter);
			lv_cycle.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The tapped position indexes the same report_cycle array that was passed to
					// the adapter.
					String cycleName = cycles[position];
					et_report_cycle.setText(cycleName);
					popupWindow.dismiss();
				}

			});
		}
		// Anchors the popup directly under the cycle field, with no offset, on each call.
		popupWindow.showAsDropDown(et_report_cycle, 0, 0);

	}

}
