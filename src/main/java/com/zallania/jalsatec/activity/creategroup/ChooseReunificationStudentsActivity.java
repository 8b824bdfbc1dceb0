/*
 * Shows one school's students grouped by grade, so the user can pick them for reunification; picks
 * live in a shared map keyed by school. initVarilad takes the school node from the intent, shows a
 * blocking progress dialog and loads on a worker thread. That thread may first parse a local
 * roster XML backup, then reads grades and their students from RosterDB and attaches them under
 * the school node. It reports through handler with message 1, which builds the adapter, or message
 * 2, which shows a failure toast; both dismiss the dialog. The sort toggle only flips sortType and
 * its label.
 */
package com.zallania.jalsatec.activity.creategroup;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.roster.ReadRosterByPull;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.TreeNode;
import com.zallania.android.mobile_emergency.app.db.RosterDB;
import com.zallania.jalsatec.adapter.ChooseRunificationStudentAdapter;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.utils.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChooseReunificationStudentsActivity extends BaseActivity implements View.OnClickListener{
		
	TextView tv_title;
	ImageView backImageView;
	ListView lv_students;
	Handler handler;
	boolean stopRead = false;
	ProgressDialog myProgress;
	List<TreeNode> schoolTreeNodes = new ArrayList<TreeNode>();
	TreeNode schoolNode = null;
	ChooseRunificationStudentAdapter adapter;
	
	/**
	 * The selection map for the current reunification school. It is the same object stored in
	 * CreateGroupMainActivity.selectSchoolStudentIds, so changes through it are seen there.
	 */
	HashMap<String, TreeNode> map;
	
	LinearLayout sort_lay1;
	TextView tv_sort_tag1;
	
	
	/**
	 * Toggles between 0 and 1 through sort_lay1, which flips only the label.
	 */
	int sortType = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Constants.isChromeBook) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		setContentView(R.layout.activity_choose_reunification_students);
		// Set here as well as in onResume because the worker thread builds RosterDB from
		// Constants.mContext.
		Constants.mContext = this;
		initView();
		initVarilad();
		initListener();
	}
	
	public void initView(){
		tv_title = (TextView)findViewById(R.id.tv_common_title);
		backImageView = (ImageView)findViewById(R.id.back_btn);
		tv_title.setText(R.string.ChoseReunificationStudentsActivity_str1);
		lv_students = (ListView)findViewById(R.id.lv_students);
		
		sort_lay1 = (LinearLayout) findViewById(R.id.sort_lay1);
		tv_sort_tag1 = (TextView) findViewById(R.id.tv_sort_tag);
	}
	
	public void initVarilad(){
		schoolNode = (TreeNode)getIntent().getSerializableExtra("schoolNode");
		myProgress = new ProgressDialog(this);
		myProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		myProgress.setIndeterminate(true);
		myProgress.setCancelable(false);
		myProgress.setMessage(this.getString(R.string.ChoseReunificationStudentsActivity_str2));
		// Cancel dismisses the dialog and leaves the screen. The worker thread keeps running and
		// may still post to handler.
		myProgress.setButton(this.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				stopRead = true;
				onBackPressed();
			}
		});
		myProgress.show();
		// Gets or creates the selection map for the current school, so map is never null when the
		// adapter is built.
		map = CreateGroupMainActivity.selectSchoolStudentIds.get(CreateGroupMainActivity.reunificationSchoolName);
		if (map == null) {
			CreateGroupMainActivity.selectSchoolStudentIds.put(
					CreateGroupMainActivity.reunificationSchoolName,
					new HashMap<String, TreeNode>());
			map = CreateGroupMainActivity.selectSchoolStudentIds
					.get(CreateGroupMainActivity.reunificationSchoolName);
		}
		
		// Created before the worker thread starts, so the thread's null checks find it set.
		handler = new Handler() {
        	public void handleMessage(Message msg) {
        		if(msg.what==1){
        			myProgress.dismiss();
        			adapter = new ChooseRunificationStudentAdapter(ChooseReunificationStudentsActivity.this, schoolTreeNodes, map);
        			lv_students.setAdapter(adapter);
        		}else if(msg.what==2){
        			myProgress.dismiss();
        			Toast.makeText(ChooseReunificationStudentsActivity.this, R.string.load_data_failed, Toast.LENGTH_LONG).show();
        		}
				super.handleMessage(msg);
			}
        };
		new Thread() {
			public void run(){
				try {
					// For example, account "a@1" and school "5" give
					// <sd>/JalsaTec/a@1/organization/a@1/xml/roster/5.xml.
					File f2 = new File(Constants.getSDPath() + "/JalsaTec"+ "/" + Constants.account 
							+ "/organization/" + Constants.account
							+ "/xml/roster/" + schoolNode.getSchoolId() + ".xml");
					
					// The XML is parsed in two cases. The first is that nothing has been read yet
					// and the node has no children. The second is that the read version differs
					// from the node's version while the file exists and its version matches. For
					// example, read "3", version "4", file version "4" with the file present leads
					// to a parse.
					if ((schoolNode.getReadedVersion().equals("") && schoolNode.getChildNodes().size()==0)	
							|| (!(schoolNode.getReadedVersion().equals(schoolNode.getVersion())) && f2.exists() && schoolNode.getVersion().equals(schoolNode.getFileVersion()))  //读文件
							  ){
						// Skips the parse when this school is already recorded in
						// readingSchoolIDs. The id is recorded before parsing starts.
						if (ReadRosterByPull.readingSchoolIDs.get(schoolNode.getSchoolId()) == null){
							if(f2.exists()){//没有完整数据，之前也没有着手读过，但xml中存在备份数据，则先读备份xml
								Log.i("appdebug", "loading3");
								ReadRosterByPull.readingSchoolIDs.put(schoolNode.getSchoolId(), schoolNode.getSchoolId());				
								new ReadRosterByPull().readDataByFileAdapter(new FileInputStream(f2), 
										schoolNode.isPermission(), schoolNode.getSchoolId(), true);						
							}
						}
					}
					// Each grade node is marked as a directory and given its students as children.
					// All grades then go under the school node, which is the only root in
					// schoolTreeNodes.
					RosterDB rosterDB = new RosterDB(Constants.mContext);
					List<TreeNode> gradeNodes = rosterDB.getGrades(Constants.account, schoolNode.getSchoolId());
					for(int i = 0; i < gradeNodes.size(); i++) {
						gradeNodes.get(i).setIsDirectory(true);
						List<TreeNode> students = rosterDB.readRosterStudentNodesByGrade(schoolNode.getSchoolId()
								,gradeNodes.get(i).getGrade(), Constants.account);
						gradeNodes.get(i).getChildNodes().addAll(students);
					}
					schoolNode.getChildNodes().addAll(gradeNodes);
					
					schoolTreeNodes.add(schoolNode);
					if (handler != null)
						handler.sendEmptyMessage(1);
					
				} catch (Exception e) {
					// Any exception, including a null school node or a file error, posts message 2
					// and leaves the list without an adapter.
					Log.e("appdebug", "loading students failed", e);
					if (handler != null)
						handler.sendEmptyMessage(2);
				}
				super.run();
			}
		}.start();	
	
	}
	
	public void initListener(){
		backImageView.setOnClickListener(this);
		sort_lay1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(sortType==0){
					sortType = 1;
					tv_sort_tag1.setText(R.string.ReunificationOperateActivity_str38);
				}else{
					sortType = 0;
					tv_sort_tag1.setText(R.string.ReunificationOperateActivity_str37);
				}
			}
		});
	}
	
	
	@Override
	protected void onResume() {
		Constants.mContext = this;
		super.onResume();
		// finish only schedules closing, so the message below is still sent.
		if(!Constants.isActive){
			finish();
		}
    	// Resets the background unread count and sends message 5 to the main handler.
    	if(MsgHandler.mainHandler != null){
    		Message msg = new Message();
    		Constants.backgroundUnReadCount = 0;
    		msg.what = 5;
    		MsgHandler.mainHandler.sendMessage(msg);
    	}
	}
	
	
	
	public void onBackPressed(){
		
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			onBackPressed();
			break;
		default:
			break;
		}
	}
}
