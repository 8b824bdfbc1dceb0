/*
 * Shows the members of the group held in the static alertGroup field and lets the user delete it
 * or open it for editing. Members live in the shared static ReportEmergencyActivity.allMembers
 * list. When that list is empty, a worker thread fills it from a per-account XML file, downloading
 * the file when it is missing or stale, then posts message 1 so the list is rebuilt on the main
 * thread. Deleting sends a native request whose reply comes back as message 2 or 3. Editing seeds
 * the notice-group screens' shared selection state from allMembers before opening
 * CreateAlertGroupActivity.
 */
package com.zallania.android.mobile_emergency.app.activity.report_emergency;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.ReadXML;
import com.zallania.android.mobile_emergency.app.activity.notice.ChooseNoticeMembersActivity;
import com.zallania.android.mobile_emergency.app.activity.notice.CreateNoticeGroupActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.TreeNode;
import com.zallania.android.mobile_emergency.app.adapter.GroupDetailsAdapter;
import com.zallania.android.mobile_emergency.app.entity.AlertGroup;
import com.zallania.android.mobile_emergency.app.handler.task.MsgManager;
import com.zallania.android.mobile_emergency.app.handler.task.MsgUtil;
import com.zallania.jalsatec.dialog.LoadingDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.sipjni.JniConfig;
import com.zallania.support.BusinessConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class AlertGroupDeatilsActivity extends BaseActivity
{
	ListView deatilsListView;
	ImageView back_btn;
	Button delBtn;
	TextView tv_title;
	TextView tv_title_right;
	public static Handler handler;
	/**
	 * Other code can replace this shared object. The screen reads the group's id, name, URL and
	 * time from whatever it holds.
	 */
	public static AlertGroup alertGroup = new AlertGroup();
	GroupDetailsAdapter groupDetailsAdapter;
	/**
	 * progressDialog covers the delete request and myProgress covers the initial member load.
	 */
	LoadingDialog progressDialog;
	LoadingDialog myProgress;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_group_details_activity);
		Constants.mContext = this;
		// Views must be found before inirVarilad, which may set the list adapter directly, and
		// before initListener attaches click handlers.
		initView();
		inirVarilad();
		initListener();
		
	}
	
	public void initView()
	{
		tv_title = findViewById(R.id.tv_common_title);
		tv_title_right = findViewById(R.id.tv_send);
		tv_title_right.setVisibility(View.VISIBLE);
		tv_title.setText(R.string.CreateAlertGroupActivity_str7);
		tv_title_right.setText(R.string.emergency_str234);
		back_btn = findViewById(R.id.back_btn);
		deatilsListView = findViewById(R.id.alert_group_members_listView);
		delBtn = findViewById(R.id.delete_alert_group_btn);
		
		// The delete and edit controls appear only when the build allows creating alert groups.
		if(!BusinessConfig.isSupportAlertGroupCreate)
		{
			delBtn.setVisibility(View.GONE);
			tv_title_right.setVisibility(View.GONE);
		}
		else
		{
			delBtn.setVisibility(View.VISIBLE);
			tv_title_right.setVisibility(View.VISIBLE);
		}
	}
	
	public void initListener()
	{
		back_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				onBackPressed();
			}
		});
		
		delBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// While offline, a single-button notice replaces the delete flow and nothing is
				// sent.
				if(Constants.isOffline)
				{
					MyMessageDialog.Builder builder1 = new MyMessageDialog.Builder(AlertGroupDeatilsActivity.this);
					builder1.setCommentStr(R.string.network_error);
					builder1.setTitle(R.string.dialog_title);
					builder1.setPositiveButton(R.string.ok,
							new android.content.DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					});
					builder1.setNegtiveInVisiable(true);
					builder1.create().show();
					return;
				}
				MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
						AlertGroupDeatilsActivity.this);
				builder.setCommentStr(R.string.emergency_str439);
				builder.setTitle(R.string.dialog_title);
				builder.setPositiveButton(R.string.ok,
						new android.content.DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog,
										int which)
					{
						dialog.dismiss();
						// Any earlier loading dialog is dismissed and replaced, so only one shows
						// while waiting for the reply.
						if (progressDialog != null
								&& progressDialog.isShowing())
						{
							progressDialog.dismiss();
						}
						progressDialog = new LoadingDialog(
								AlertGroupDeatilsActivity.this,
								R.layout.view_tips_loading2);
						progressDialog.setCancelable(true);
						progressDialog.setCanceledOnTouchOutside(true);
						progressDialog.show();
						// A timer task keyed by the delete message id is started just before the
						// native delete request goes out. Messages 2 and 3 on the handler both
						// dismiss this loading dialog.
						MsgManager
								.startTimerTaskMsg(MsgUtil.alert_group_delete_req);
						JniConfig.jniUtil.alert_group_delete_req(
								alertGroup.getAlertId(), 0,
								null);
					}
				});
				builder.setNegativeButton(R.string.cancel,
						new android.content.DialogInterface.OnClickListener()
						{
							public void onClick(
									DialogInterface dialog,
									int which)
							{
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
		});
		
		tv_title_right.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if(Constants.isOffline)
				{
					MyMessageDialog.Builder builder1 = new MyMessageDialog.Builder(AlertGroupDeatilsActivity.this);
					builder1.setCommentStr(R.string.network_error);
					builder1.setTitle(R.string.dialog_title);
					builder1.setPositiveButton(R.string.ok,
							new android.content.DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					});
					builder1.setNegtiveInVisiable(true);
					builder1.create().show();
					return;
				}
				// Expanded directory nodes are collapsed before the shared tree reference is
				// dropped.
				if (ChooseNoticeMembersActivity.treeNodes != null)
				{
					for (int i = 0; i < ChooseNoticeMembersActivity.treeNodes
							.size(); i++)
					{
						if (ChooseNoticeMembersActivity.treeNodes.get(i)
								.getIsDirectory()
								&& ChooseNoticeMembersActivity.treeNodes.get(i)
								.isExpanded())
						{
							ChooseNoticeMembersActivity.treeNodes
									.get(i)
									.setExpanded(
											false);
						}
					}
				}
				ChooseNoticeMembersActivity.treeNodes = null;
				// Clears the selection collections shared with the notice-group screens, so the
				// editor starts only from this group's members.
				CreateNoticeGroupActivity.notAllowedEdit.clear();
				CreateNoticeGroupActivity.selectedShortNumsList.clear();
				CreateNoticeGroupActivity.selectedManagerMapNodes.clear();
				CreateNoticeGroupActivity.selectedMapNodes.clear();
				
				if (ReportEmergencyActivity.allMembers != null)
					
				{
					// Pre-selects every member by short number. The contains check skips repeats,
					// so two members with the same number yield one node, and the first one's name
					// wins.
					for (int i = 0; i < ReportEmergencyActivity.allMembers.size(); i++)
					{
						if (!CreateNoticeGroupActivity.selectedShortNumsList
								.contains(ReportEmergencyActivity.allMembers.get(i)
										.getUserShortNum()))
						{
							CreateNoticeGroupActivity.selectedShortNumsList
									.add(ReportEmergencyActivity.allMembers.get(i)
											.getUserShortNum());
							TreeNode treeNode = new TreeNode(
								ReportEmergencyActivity.allMembers.get(i).getName());
							treeNode.setUserShortNum(
									ReportEmergencyActivity.allMembers.get(i)
											.getUserShortNum());
							String userName = ReportEmergencyActivity.allMembers.get(i)
									.getName();
							treeNode.setUserName(userName);
							// Nodes are keyed by the short number turned into a string.
							CreateNoticeGroupActivity.selectedMapNodes.put(
									"" + treeNode.getUserShortNum(), treeNode);
						}
					}
				}
				
				// String concatenation turns a null group name into the text "null" rather than
				// passing null.
				String name = "" + alertGroup.getAlertGroupName();
				
				Intent intent = new Intent();
				// The editor receives edit mode, the group id and the name as extras.
				intent.putExtra("isEdit", true);
				intent.putExtra("alertGroupId", alertGroup.getAlertId());
				intent.putExtra("name", name);
				intent.setClass(AlertGroupDeatilsActivity.this, CreateAlertGroupActivity.class);
				startActivity(intent);
				
			} });
		
	}
	
	public void inirVarilad()
	{
		// Runs on the main thread. Message 1 ends the member load, 2 carries the delete result, 3
		// dismisses the delete dialog with a toast, and 4 just closes the screen.
		handler = new Handler()
		{
			
			@Override
			public void handleMessage(Message msg)
			{
				if (msg.what == 1)
				{
					if(myProgress!=null && myProgress.isShowing())
					{
						myProgress.dismiss();
					}
					// arg1 is 1 when the worker thread caught an exception. The adapter is still
					// rebuilt with whatever members were read.
					if (msg.arg1 == 1)
					{
						Toast.makeText(
								AlertGroupDeatilsActivity.this,
								R.string.network_error,
								Toast.LENGTH_SHORT).show();
					}
					if (deatilsListView != null)
					{
						groupDetailsAdapter = new GroupDetailsAdapter(
								AlertGroupDeatilsActivity.this,
								ReportEmergencyActivity.allMembers, false, false);
						deatilsListView.setAdapter(groupDetailsAdapter);
					}
				}
				
				if (msg.what == 2)
				{
					if (progressDialog != null
							&& progressDialog.isShowing())
					{
						progressDialog.dismiss();
					}
					
					Bundle bundle = msg.getData();
					// A result byte of 1 counts as success: the group list is requested again and
					// the screen closes. Any other value keeps the screen open with a toast; a
					// missing key reads as 0, so it is handled the same way.
					byte result = bundle.getByte("result");
					
					if (result == 1)
					{
						Log.i("tracelog", "alert_group_list_req ");
						JniConfig.jniUtil.alert_group_list_req(0,
								null);
						finish();
					}
					else
					{
						Toast.makeText(
								AlertGroupDeatilsActivity.this,
								R.string.VideoMeetingActivity_str22,
								Toast.LENGTH_SHORT).show();
					}
				}
				else if (msg.what == 3)
				{
					if (progressDialog != null
							&& progressDialog.isShowing())
					{
						progressDialog.dismiss();
					}
					
					Toast.makeText(
							AlertGroupDeatilsActivity.this,
							R.string.emergency_str268,
							Toast.LENGTH_SHORT).show();
				}
				else if (msg.what == 4)
				{
					finish();
				}
				super.handleMessage(msg);
			}
		};
		
		// Both dialogs are built up front but shown only when needed.
		progressDialog = new LoadingDialog(this, R.layout.view_tips_loading2);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(true);
		
		myProgress = new LoadingDialog(this, R.layout.view_tips_loading2);
		myProgress.setCancelable(true);
		myProgress.setCanceledOnTouchOutside(true);
		
		// Loading happens only when the shared list is empty; otherwise its current members are
		// shown at once.
		if(ReportEmergencyActivity.allMembers.size()==0)
		{
			myProgress.show();
			new Thread(){
				@Override
				public void run()
				{
					
					// The list is cleared on the worker thread before reading, so parsing appends
					// to an empty list.
					ReportEmergencyActivity.allMembers.clear();
					boolean failed = false;
					File temp = new File(
							Constants.getSDPath() + "/JalsaTec/"
									+ Constants.account
									+ "/organization/"
									+ Constants.account
									+ "/xml/" + "alertgroup" + "/"
									+ alertGroup.getAlertId() + ".xml");
					
					ReadXML contactXML = new ReadXML();
					
					// The stored download time is kept in per-account preferences, keyed by group
					// id. With no entry the default 0 is compared, so a group time of 1500
					// differs, the cached file is deleted and a fresh download follows.
					SharedPreferences sharedPreferences = Constants.mContext.getSharedPreferences("alertGroupDetails" + Constants.account,
							Context.MODE_PRIVATE);
					long time =  sharedPreferences.getLong(""+alertGroup.getAlertId(), 0);
					if(time != alertGroup.getTime()){
						temp.delete();
					}
					if (!temp.exists())
					{
						File storageDir = new File(
								Constants.getSDPath() + "/JalsaTec/"
										+ Constants.account
										+ "/organization/"
										+ Constants.account
										+ "/xml/" + "alertgroup");
						// The directory tree is created before downloading so the file can be
						// written into it.
						if (!storageDir.exists())
						{
							storageDir.mkdirs();
						}
						// Downloads synchronously on this worker thread, then reads the file just
						// written. If the download left no file, opening it throws and the load is
						// marked as failed.
						contactXML.downAlertGroupXmlNoInThread(alertGroup.getUrl(), 1, alertGroup.getAlertId(),alertGroup.getTime());
						
						try
						{
							contactXML.readLocalAlertGroupXml(
									new FileInputStream(temp),
									ReportEmergencyActivity.allMembers);
						}
						catch (FileNotFoundException e)
						{
							failed = true;
							e.printStackTrace();
						} catch (Exception e)
						{
							failed = true;
							e.printStackTrace();
						}
					}
					else
					{
						try
						{
							contactXML.readLocalAlertGroupXml(
									new FileInputStream(temp),
									ReportEmergencyActivity.allMembers);
						}
						catch (FileNotFoundException e)
						{
							failed = true;
							e.printStackTrace();
						} catch (Exception e)
						{
							failed = true;
							e.printStackTrace();
						}
					}
					
					// Posting through the handler moves the list update back to the main thread,
					// with arg1 set to 1 on failure and 0 otherwise.
					if (handler != null)
					{
						Message msg = new Message();
						msg.what = 1;
						msg.arg1 = failed ? 1 : 0;
						handler.sendMessage(msg);
					}
					super.run();
				}
			}.start();
		}
		else
		{
			groupDetailsAdapter = new GroupDetailsAdapter(
					this,
					ReportEmergencyActivity.allMembers, false, false);
			deatilsListView.setAdapter(groupDetailsAdapter);
		}
	}
	
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	protected void onRestart()
	{
		super.onRestart();
	}
	
	@Override
	protected void onResume()
	{
		// Registers this activity as the current context, closes it if the app-level active flag
		// is off, and resets the unread counter before sending message 5 to the main handler.
		Constants.mContext = this;
		super.onResume();
		if (!Constants.isActive)
		{
			finish();
		}
		if (MsgHandler.mainHandler != null)
		{
			Message message = new Message();
			
			Constants.backgroundUnReadCount = 0;
			message.what = 5;
			MsgHandler.mainHandler.sendMessage(message);
		}
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
	}
	
	@Override
	public void onBackPressed() {
		// finish runs before the default back handling, which also finishes the activity.
		finish();
		super.onBackPressed();
	}
}
