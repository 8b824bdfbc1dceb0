/*
 * Shows the schools (type 0, roster data) or top-level departments (type 1, contact data) for a
 * reunification choice, with a banner for refreshing that data. onCreate first decides whether the
 * account qualifies to see the list. initView then sets up the banner and title, initVarilad fills
 * schoolNodes from static node lists and installs the handler, and initListener wires the buttons.
 * Worker threads report through the static handler: message 1 when a refresh finishes and message
 * 2 when school nodes have been read from the database. Each message refills schoolNodes and, if
 * the account qualifies, attaches a new adapter. onDestroy detaches the handler so late messages
 * are dropped.
 */
package com.zallania.jalsatec.activity.creategroup;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.EmergencyContactsActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.ReadXML;
import com.zallania.android.mobile_emergency.app.activity.roster.PeriodActivity;
import com.zallania.android.mobile_emergency.app.activity.roster.ReadRosterByPull;
import com.zallania.android.mobile_emergency.app.activity.roster.ReadRosterDBData;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.ReadContactXml;
import com.zallania.android.mobile_emergency.app.activity.school_contact.ReadContactXmlByPull;
import com.zallania.android.mobile_emergency.app.activity.school_contact.TreeNode;
import com.zallania.android.mobile_emergency.app.utils.BusinessConstants;
import com.zallania.jalsatec.adapter.ChooseReunificationSchoolAdapter;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.JNIMsgProxy;

import java.util.ArrayList;
import java.util.List;

public class ChooseReunificationSchoolsActivity extends BaseActivity implements View.OnClickListener{
		
	TextView tv_title;
	ImageView backImageView;
	ListView lv_schools;
	/**
	 * Static so worker threads can post to the live instance. It is also stored in ownHandler so
	 * onDestroy can clear it only while it still holds this instance's handler.
	 */
	public static android.os.Handler handler;
	private Handler ownHandler;
	
	RelativeLayout update1;
	ImageView updateBtn1;
	TextView updateTextView1;
	ProgressBar loadingProgressBar;
	
	/**
	 * Set in onCreate. While false, the list never gets an adapter and the refresh banner stays
	 * hidden.
	 */
	boolean isSpuortReunificationData = false;
	
	int type = 0;//:0-student，1-staff
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Constants.isChromeBook) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		
		setContentView(R.layout.activity_choose_reunification_schools);
		isSpuortReunificationData = false;
		// Qualifies only when a business is present and the text after the last '@' in the account
		// equals vipCodeId. For example, account "x@12" with vipCodeId 12 sets the flag, while an
		// account without '@' leaves it false.
		if (BusinessMainActivity.hasBusiness && Constants.account.indexOf("@") >= 0){
			if(Constants.account.substring(Constants.account.lastIndexOf("@") + 1).equals(CreateGroupMainActivity.vipCodeId + ""))
				isSpuortReunificationData = true;
		} 
		initView();
		initVarilad();
		initListener();
	}

	List<TreeNode> schoolNodes = new ArrayList<TreeNode>();
	ChooseReunificationSchoolAdapter adapter;
	
	public void initView(){
		update1 = (RelativeLayout)findViewById(R.id.update_emergency_lay);
		updateBtn1 = (ImageView)findViewById(R.id.update_btn);
		loadingProgressBar = (ProgressBar)findViewById(R.id.progress_bar);
		updateTextView1 = (TextView)findViewById(R.id.update_textview);
		update1.setVisibility(View.GONE);
		// The type must be read before the banner checks and the title choice below, which both
		// branch on it.
		type = getIntent().getIntExtra("type", 0);
		if(type==0){
			// The banner shows only when the data is flagged as outdated and the account
			// qualifies. If a refresh is already running, the spinner is shown, the button is
			// hidden and the in-progress text is set.
			if(ReadXML.isRosterNeedUpdate&&isSpuortReunificationData){
				update1.setVisibility(View.VISIBLE);
				if (PeriodActivity.isUpdateNow) {
					loadIcon(PeriodActivity.isUpdateNow);
					updateBtn1.setVisibility(View.GONE);
					updateTextView1.setText(R.string.emergency_str298);
				}
			}
		}else{
			if(JNIMsgProxy.isContactChanged&&isSpuortReunificationData){
				update1.setVisibility(View.VISIBLE);
				if (EmergencyContactsActivity.isUpdateNow) {
					loadIcon(EmergencyContactsActivity.isUpdateNow);
					updateBtn1.setVisibility(View.GONE);
					updateTextView1.setText(R.string.emergency_str298);
				}
			}
		}
		
		tv_title = (TextView)findViewById(R.id.tv_common_title);
		backImageView = (ImageView)findViewById(R.id.back_btn);
		if(type==0)
		tv_title.setText(R.string.ChoseReunificationSchoolsActivity_str1);
		else
		tv_title.setText(R.string.ChoseReunificationSchoolsActivity_str2);
		lv_schools = (ListView)findViewById(R.id.lv_schools);
	}
	
	
	/**
	 * Always shows the spinner. Only when no refresh is running does it start a thread that polls
	 * the matching read-finished flag every second and then posts message 1. When isUpdateNow is
	 * true, only the spinner is shown.
	 */
	public void loadIcon(boolean isUpdateNow){
		if(loadingProgressBar!=null)
			loadingProgressBar.setVisibility(View.VISIBLE);
		if (!isUpdateNow) {
			new Thread() {
				public void run() {
					if (type==0){
						while (!ReadXML.readRosterFinished){
							try {
								sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}else{
						while (!ReadContactXml.ReadContactXmlFinished){
							try {
								sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
					
					// Null once the activity is destroyed, and the completion is then dropped.
					if (handler != null) {
						handler.sendEmptyMessage(1);
					}
					super.run();
					}
				}.start();
			}
	}
	
	/**
	 * Calls readAllSchoolNodes on a worker thread while holding the shared instance's lock, then
	 * posts message 2 only if this activity is still the current context.
	 */
	public void initRosterSchoolData(){
		new Thread() {
			public void run() {
				ReadRosterDBData dbData = ReadRosterDBData.getInstance();
				synchronized (dbData) {
					dbData.readAllSchoolNodes();
				}
				if (Constants.mContext != null
						&& Constants.mContext instanceof ChooseReunificationSchoolsActivity) {
					if (handler != null) {
						handler.sendEmptyMessage(2);
					}
					
				}
				super.run();
				}
			}.start();
		}
	

	/**
	 * Fills schoolNodes from the static lists, builds the adapter and then installs the handler,
	 * so message 1 or 2 can replace the initial list.
	 */
	public void initVarilad(){
		if (type==0){
			// Permission values 0 and 1 load nothing, which leaves the list empty. For any other
			// value the cached school nodes are copied, and an empty cache starts a database read
			// whose result arrives as message 2.
			if(BusinessConstants.rosterPermission != 1
					&& BusinessConstants.rosterPermission != 0){
				schoolNodes.addAll(ReadRosterByPull.schooltreeNodes2);
				if(ReadRosterByPull.schooltreeNodes2.size()==0){
					initRosterSchoolData();
				}
			}
		}else{
			try {
				// Keeps only top-level nodes in the shared static list itself. A node with level
				// above 0 is removed and i steps back so the element shifting into slot i is not
				// skipped, and every kept node is collapsed. For example, levels [0,1,1,0] leave
				// [0,0].
				for(int i=0;i<ReadContactXmlByPull.departMentTreeNodes.size();i++){
					if(ReadContactXmlByPull.departMentTreeNodes.get(i).getLevel()>0){
						ReadContactXmlByPull.departMentTreeNodes.get(i).setExpanded(false);
						ReadContactXmlByPull.departMentTreeNodes.remove(i);
						i=i-1;
					}else{
						ReadContactXmlByPull.departMentTreeNodes.get(i).setExpanded(false);
					}
				}
			} catch (Exception e) {
				
			}
			schoolNodes.addAll(ReadContactXmlByPull.departMentTreeNodes);
		}
		adapter = new ChooseReunificationSchoolAdapter(ChooseReunificationSchoolsActivity.this, schoolNodes, type);
		// Without the qualifying flag the list gets no adapter and shows nothing.
		if(isSpuortReunificationData)
			lv_schools.setAdapter(adapter);
		
		// Both fields hold the same handler, and onDestroy compares them so a newer instance's
		// handler is left alone.
		handler = ownHandler = new Handler() {
			public void handleMessage(Message msg) {
				// Message 1 means a refresh finished: clear the in-progress flag, restore the
				// button and text, hide the banner, then rebuild the list from the reloaded static
				// data.
				if (msg.what == 1) {
					if(type==0)
					PeriodActivity.isUpdateNow = false;
					else
					EmergencyContactsActivity.isUpdateNow = false;
					if (loadingProgressBar != null)
						loadingProgressBar.setVisibility(View.GONE);
					
					if(updateTextView1!=null)
					updateTextView1.setText(R.string.emergency_str281);
					if(updateBtn1!=null)
					updateBtn1.setVisibility(View.VISIBLE);
					
					if(update1!=null)
					update1.setVisibility(View.GONE);
					
					
					if(type==0){
						Log.i("appdebug", "reunification schooltreeNodes2.size=" + ReadRosterByPull.schooltreeNodes2.size());
						schoolNodes.clear();
						schoolNodes.addAll(ReadRosterByPull.schooltreeNodes2);
					}else{
						schoolNodes.clear();
						try {
							// Same top-level filtering as in initVarilad, so the reloaded contact
							// list again keeps only level 0 nodes, all collapsed.
							for(int i=0;i<ReadContactXmlByPull.departMentTreeNodes.size();i++){
								if(ReadContactXmlByPull.departMentTreeNodes.get(i).getLevel()>0){
									ReadContactXmlByPull.departMentTreeNodes.get(i).setExpanded(false);
									ReadContactXmlByPull.departMentTreeNodes.remove(i);
									i=i-1;
								}else{
									ReadContactXmlByPull.departMentTreeNodes.get(i).setExpanded(false);
								}
							}
						} catch (Exception e) {
							
						}
						schoolNodes.addAll(ReadContactXmlByPull.departMentTreeNodes);
					}
					
					if(isSpuortReunificationData){
						adapter = new ChooseReunificationSchoolAdapter(ChooseReunificationSchoolsActivity.this, schoolNodes, type);
						lv_schools.setAdapter(adapter);
					}
				
				} else if (msg.what == 2){
					if(type==0){
						if(isSpuortReunificationData){
							Log.i("appdebug", "reunification schooltreeNodes2.size=" + ReadRosterByPull.schooltreeNodes2.size());
							schoolNodes.clear();
							schoolNodes.addAll(ReadRosterByPull.schooltreeNodes2);
							adapter = new ChooseReunificationSchoolAdapter(ChooseReunificationSchoolsActivity.this, schoolNodes, type);
							lv_schools.setAdapter(adapter);
						}
					}
				}
				super.handleMessage(msg);
			}
		};
	}
	
	
	
	public void initListener(){
		backImageView.setOnClickListener(this);
		updateBtn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					// When offline, a toast is shown and the method returns without changing any
					// flags. The finished flag is reset before loadIcon so the poller waits for
					// the new read. loadIcon runs before isUpdateNow is set, so it sees the old
					// value and starts a poller only if no refresh was running.
					if(type==0){
						if (Constants.isOffline) {
							Toast.makeText(ChooseReunificationSchoolsActivity.this, R.string.network_error,
									Toast.LENGTH_SHORT).show();
							return;
						}
						ReadXML.readRosterFinished = false;
						loadIcon(PeriodActivity.isUpdateNow);
						PeriodActivity.isUpdateNow = true;
						updateBtn1.setVisibility(View.GONE);
						updateTextView1.setText(R.string.emergency_str282);
						updateBtn1.setVisibility(View.GONE);
						updateTextView1.setText(R.string.emergency_str282);
						new ReadXML().readRosterXml();
					}else{
						if (Constants.isOffline) {
							Toast.makeText(ChooseReunificationSchoolsActivity.this, R.string.network_error,
									Toast.LENGTH_SHORT).show();
							return;
						}
						// For contacts, a tap is ignored while a refresh is running.
						if (EmergencyContactsActivity.isUpdateNow == false) {
							ReadContactXml.ReadContactXmlFinished = false;
							loadIcon(EmergencyContactsActivity.isUpdateNow);
							EmergencyContactsActivity.isUpdateNow = true;
							updateBtn1.setVisibility(View.GONE);
							updateTextView1.setText(R.string.emergency_str298);
							new ReadContactXml().readContact(1);
						}
					}
				
			}
		});
	}
	
	@Override
	protected void onResume() {
		// Set first so threads that check mContext, such as initRosterSchoolData, see this
		// activity.
		Constants.mContext = this;
		super.onResume();
		// finish only schedules closing, so the code below still runs.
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
	
	@Override
	protected void onDestroy() {
		// Drops pending messages, and clears the static handler only if it still belongs to this
		// instance.
		if (ownHandler != null) {
			ownHandler.removeCallbacksAndMessages(null);
			if (handler == ownHandler) {
				handler = null;
			}
		}
		super.onDestroy();
	}
	
	/**
	 * For the roster type, clears the selected students of every school except the current
	 * reunification school, whose selection is kept.
	 */
	public void onBackPressed(){
		if(type==0){
			for(String schoolId:CreateGroupMainActivity.selectSchoolStudentIds.keySet()){
				if(!schoolId.equals(CreateGroupMainActivity.reunificationSchoolName)){
					CreateGroupMainActivity.selectSchoolStudentIds.get(schoolId).clear();
				}
			}
		}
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
