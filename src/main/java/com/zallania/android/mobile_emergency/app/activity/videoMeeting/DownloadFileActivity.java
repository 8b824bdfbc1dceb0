/*
 * Lists the files stored in the MeetingRoomshareFiles folder under the SD path and opens a tapped
 * file with the Intent built by OpenFile. initVarilad creates the folder if needed, turns each
 * file into a DownOrUpFile entry and hands the list to ShareFileAdapter. The static handler closes
 * this screen on any message and is cleared in onDestroy. On back, the norunback extra clears
 * BusinessConstants.isConferenceRunBack.
 */
package com.zallania.android.mobile_emergency.app.activity.videoMeeting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.adapter.ShareFileAdapter;
import com.zallania.android.mobile_emergency.app.entity.DownOrUpFile;
import com.zallania.android.mobile_emergency.app.utils.BusinessConstants;
import com.zallania.jalsatec.utils.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadFileActivity extends BaseActivity {

	ListView downListView;
	List<DownOrUpFile> downOrUpFiles;
	/**
	 * Any message posted here finishes the activity. It is null before initVarilad and after
	 * onDestroy, so senders must check it.
	 */
	public static Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_file_activity);
		// initView must run before initVarilad, because initVarilad sets the adapter on
		// downListView.
		initView();
		initVarilad();
		initListener();
	}

	@Override
	public void onBackPressed() {
		if (getIntent().getBooleanExtra("norunback", false)) {
			BusinessConstants.isConferenceRunBack = false;
		}
		finish();
		super.onBackPressed();
	}

	public void initVarilad() {
		// mkdir creates only the last folder level. listFiles returns null if the path is not a
		// directory, and the list then stays empty.
		File file = new File(Constants.getSDPath()+ "/MeetingRoomshareFiles");
		if (!file.exists()) {
			file.mkdir();
		}
		File[] files = file.listFiles();
		downOrUpFiles = new ArrayList<DownOrUpFile>();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				DownOrUpFile downOrUpFile = new DownOrUpFile();
				downOrUpFile.setFileName(files[i].getName());
				// Every entry gets file type 0, and its size is the file length cast to int.
				downOrUpFile.setFileType(0);
				downOrUpFile.setFileSize((int) files[i].length());
				downOrUpFiles.add(downOrUpFile);
			}
		}
		downListView.setAdapter(new ShareFileAdapter(this, downOrUpFiles));
		handler = new Handler() {
			public void handleMessage(Message msg) {
				finish();
				super.handleMessage(msg);
			}
		};
	}

	public void initView() {
		downListView = (ListView) findViewById(R.id.downloaded_listview);
	}

	public void initListener() {
		downListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TextView textView = (TextView) view
						.findViewById(R.id.upload_file_name);
				// position indexes downOrUpFiles, the same list the adapter shows, so the tapped
				// row and the file name match.
				String sourceFile = downOrUpFiles.get(position).getFileName();
				String text = textView.getText().toString();

				// The full path is rebuilt from the same folder that initVarilad listed.
				Intent intent = new OpenFile().open(Constants.getSDPath()+ "/MeetingRoomshareFiles/" + sourceFile);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onDestroy() {
		handler=null;
		super.onDestroy();
	}
}
