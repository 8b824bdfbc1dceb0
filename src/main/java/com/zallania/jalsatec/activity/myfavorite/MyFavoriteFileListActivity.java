/*
 * Lists the files saved under one favorites folder on external storage, for the category chosen in
 * MyFavoriteActivity, and opens the tapped file in a viewer. initVarilad reads the "fileType"
 * extra, picks the folder, and creates the main-thread Handler and the spinner dialog. A row click
 * starts a worker thread. The worker parses the file with ReadSelfFile into a public static list
 * owned by the viewer (ShowChecklistActivity.checkItems, ShowGuideActivity.guides or
 * ShowRosterActivity.rosters), then posts a message code. The handler closes the spinner, then
 * starts the viewer or shows a toast. Viewers read those static lists when they set up, so each
 * list is filled before its viewer is started.
 */
package com.zallania.jalsatec.activity.myfavorite;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.adapter.MyFavoriteActivityAdapter;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.ReadSelfFile;

import java.io.File;

public class MyFavoriteFileListActivity extends BaseActivity implements
		View.OnClickListener {

	private LinearLayout lay_title;
	private ListView listView;

	private TextView tv_title;
    private ImageView back_btn;
    /**
     * Category index: 0 and 2 select the checklist folder, 3 guides, 4 maps and 5 rosters. The
     * click handler uses the same value to choose a parser.
     */
    int fileType = 0;

	MyFavoriteActivityAdapter myFavoriteActivityAdapter;
	String items[];
	/**
	 * The click handler indexes this array directly by row position, so rows must be shown in the
	 * same order as this array.
	 */
	File[] files;
	/**
	 * Created in initVarilad on the main thread. Worker threads only send it message codes, so all
	 * UI work stays on the main thread.
	 */
	Handler handler;
	ProgressDialog myProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Constants.isChromeBook) {
			this.getWindow()
					.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
							WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		setContentView(R.layout.activity_my_favorite);
		initView();
		initListener();
		initVarilad();
	}

	@Override
	protected void onResume() {
		Constants.mContext = this;
		super.onResume();
		if (!Constants.isActive) {
			MyFavoriteFileListActivity.this.finish();
		}
		if (MsgHandler.mainHandler != null) {
			Message msg5 = new Message();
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
		listView = (ListView) findViewById(R.id.listview_favorite);
	}

	public void initListener() {
		back_btn.setOnClickListener(MyFavoriteFileListActivity.this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				final int i = position;
				// The branch depends on the folder's category, not on the tapped row. A fileType
				// with no case here, such as 1 or 4, does nothing on click.
				switch (fileType) {
				case 0:
					// Shown on the UI thread before the worker starts. Because the dialog is not
					// cancelable, it stays up until the handler dismisses it.
					if (myProgress != null)
						myProgress.show();
					try {// 以多线程运行完成耗时动作
						new Thread() {// 这里用了匿名内部类来实现多线程
							public void run() {
								// The shared list is cleared first. If the read throws, the user
								// is told and no viewer opens.
								ShowChecklistActivity.checkItems.clear();
								try {
									ShowChecklistActivity.checkItems = ReadSelfFile.readChecklistFile(files[i]);
								} catch (Exception e) {
									if (handler != null) handler.sendEmptyMessage(6);
									return;
								}
								// The code picks the viewer in handleMessage: 1 opens guide, 2 and
								// 3 checklist, 5 roster, 6 reports a failed read. Every message
								// dismisses the spinner.
								if (handler != null) {
									handler.sendEmptyMessage(2);
								}
							super.run();
							}
						}.start();// 启动线程
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					break;
				// Same parse as case 0, but it sends 3 instead of 2. Both codes open
				// ShowChecklistActivity.
				case 2:
					if (myProgress != null)
						myProgress.show();
					try {// 以多线程运行完成耗时动作
						new Thread() {// 这里用了匿名内部类来实现多线程
							public void run() {
								ShowChecklistActivity.checkItems.clear();
								try {
									ShowChecklistActivity.checkItems = ReadSelfFile.readChecklistFile(files[i]);
								} catch (Exception e) {
									if (handler != null) handler.sendEmptyMessage(6);
									return;
								}
								if (handler != null) {
									handler.sendEmptyMessage(3);
								}
							super.run();
							}
						}.start();// 启动线程
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					break;
				// Guide files go through readGuideFile into ShowGuideActivity.guides, and message
				// 1 then opens ShowGuideActivity.
				case 3:
					if (myProgress != null)
						myProgress.show();
					try {// 以多线程运行完成耗时动作
						new Thread() {// 这里用了匿名内部类来实现多线程
							public void run() {
								ShowGuideActivity.guides.clear();
								try {
									ShowGuideActivity.guides = ReadSelfFile.readGuideFile(files[i]);
								} catch (Exception e) {
									if (handler != null) handler.sendEmptyMessage(6);
									return;
								}
								if (handler != null) {
									handler.sendEmptyMessage(1);
								}
							super.run();
							}
						}.start();// 启动线程
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					break;
				// Roster files go through readRosterFile into ShowRosterActivity.rosters. The log
				// lines record the list size on success, and the exception text when the read
				// fails.
				case 5:
					if (myProgress != null)
						myProgress.show();
					try {// 以多线程运行完成耗时动作
						new Thread() {// 这里用了匿名内部类来实现多线程
							public void run() {
								ShowRosterActivity.rosters.clear();
								try {
									Log.i("lujingang", "readRosterFile1");
									ShowRosterActivity.rosters = ReadSelfFile.readRosterFile(files[i]);
									Log.i("lujingang", "readRosterFile2 =" + ShowRosterActivity.rosters.size());
								} catch (Exception e) {
									Log.i("lujingang", "readRosterFile3 e="+ e.toString() + e.getMessage());
									if (handler != null) handler.sendEmptyMessage(6);
									return;
								}
								if (handler != null) {
									handler.sendEmptyMessage(5);
								}
							super.run();
							}
						}.start();// 启动线程
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					break;
				}
			}
		});
	}

	public void initVarilad() {
		// A Handler built with no Looper argument binds to the creating thread. initVarilad runs
		// from onCreate on the main thread, so startActivity and Toast run there.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Intent intent;
				switch (msg.what) {
				case 1:
					if (myProgress != null && myProgress.isShowing()) {
						myProgress.dismiss();
					}
					intent = new Intent(MyFavoriteFileListActivity.this,ShowGuideActivity.class);
					startActivity(intent);
					break;
				case 2:
					if (myProgress != null && myProgress.isShowing()) {
						myProgress.dismiss();
					}

					intent = new Intent(MyFavoriteFileListActivity.this,	ShowChecklistActivity.class);
					startActivity(intent);
					break;
				case 3:
					if (myProgress != null && myProgress.isShowing()) myProgress.dismiss();
					intent = new Intent(MyFavoriteFileListActivity.this,ShowChecklistActivity.class);
					startActivity(intent);
					break;
				case 4:
					if (myProgress != null && myProgress.isShowing()) {
						myProgress.dismiss();
					}

					intent = new Intent(MyFavoriteFileListActivity.this,	ShowGuideActivity.class);
					startActivity(intent);
					break;
				case 5:
					if (myProgress != null && myProgress.isShowing()) {
						myProgress.dismiss();
					}

					intent = new Intent(MyFavoriteFileListActivity.this,	ShowRosterActivity.class);
					startActivity(intent);
					break;
				// Failure path: the spinner is closed and the load_data_failed toast is shown,
				// with no viewer started.
				case 6:
					if (myProgress != null && myProgress.isShowing()) myProgress.dismiss();
					Toast.makeText(MyFavoriteFileListActivity.this, getString(R.string.load_data_failed), Toast.LENGTH_SHORT).show();
					break;
				}
				super.handleMessage(msg);
			}
		};
		// setCancelable(false) keeps Back from closing the spinner while a file is being parsed.
		myProgress = new ProgressDialog(this);
		myProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		myProgress.setIndeterminate(true);
		myProgress.setCancelable(false);
		myProgress.setMessage(getString(R.string.main_str82));
		// Defaults to 0 when the extra is missing, which selects the checklist folder and the
		// first title.
		fileType = getIntent().getIntExtra("fileType", 0);

		String[] items = getResources().getStringArray(R.array.notice_array4);
		// notice_array4 must have an entry at every index MyFavoriteActivity can send, or this
		// lookup throws.
		tv_title.setText(items[fileType]);
		switch (fileType) {
		case 0:
			// File.listFiles gives no guaranteed order, so row order follows whatever order the
			// file system reports.
			files = new File(Constants.getSDPath()+"/iJalsaTec/favorites/checklist" ).listFiles();
			break;
		case 2:
			files = new File(Constants.getSDPath()+"/iJalsaTec/favorites/checklist" ).listFiles();
			break;
		case 3:
			files = new File(Constants.getSDPath()+"/iJalsaTec/favorites/guide").listFiles();
			break;
		case 4:
			files = new File(Constants.getSDPath()+"/iJalsaTec/favorites/map").listFiles();
			break;
		case 5:
			files = new File(Constants.getSDPath()+"/iJalsaTec/favorites/roster").listFiles();
			break;
		}
		// Flag 1 with a File array, unlike MyFavoriteActivity, which passes string items with flag
		// 0.
		myFavoriteActivityAdapter = new MyFavoriteActivityAdapter(this, files,1);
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
