/*
 * Runs the emergency-report screen, a tab activity that shows a disaster-type tree, a history list
 * of emergencies and a list of alert groups, with two or three tabs depending on the user's alert
 * release type. onCreate adds the tabs through composeLayout, which fills imageList in tab order,
 * and then calls initView, initVarilad and initListener in that order, because each step uses
 * views or lists made by the one before. A public static Handler created in initVarilad is the
 * hub: other classes and the release button post messages by `what` code, and the handler
 * dismisses dialogs, refreshes adapters, switches tabs and sends native requests through
 * JniConfig.jniUtil. Public static maps and lists hold the alert scope and selection state, which
 * other classes can read. That state is reset when the user backs out and again after a successful
 * send.
 */
package com.zallania.android.mobile_emergency.app.activity.report_emergency;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.view.textservice.SentenceSuggestionsInfo;
import android.view.textservice.SpellCheckerSession;
import android.view.textservice.SuggestionsInfo;
import android.view.textservice.TextServicesManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.base.BaseTabActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.ReadXML;
import com.zallania.android.mobile_emergency.app.activity.notice.CreateNoticeGroupActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.TreeNode;
import com.zallania.android.mobile_emergency.app.adapter.AlertGroupListAdapter;
import com.zallania.android.mobile_emergency.app.adapter.EmergencyAdapter;
import com.zallania.android.mobile_emergency.app.adapter.ReportOrganizationAlertAdapter;
import com.zallania.android.mobile_emergency.app.entity.AlertGroup;
import com.zallania.android.mobile_emergency.app.entity.Emergency;
import com.zallania.android.mobile_emergency.app.entity.Member;
import com.zallania.android.mobile_emergency.app.handler.task.MsgManager;
import com.zallania.android.mobile_emergency.app.handler.task.MsgUtil;
import com.zallania.android.mobile_emergency.app.service.AlertDataBase;
import com.zallania.android.mobile_emergency.app.service.ReceiverEmergencyService;
import com.zallania.android.mobile_emergency.app.utils.ExitApplication;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.dialog.LoadingDialog;
import com.zallania.jalsatec.dialog.MyEditDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.service.BackGroundService;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.log.MyLog;
import com.zallania.sipjni.JniConfig;
import com.zallania.support.BusinessConfig;
import com.zallania.support.JNIMsgProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the spell-checker listener only so onResume can open a session with this activity as
 * the callback; both suggestion callbacks at the bottom are empty.
 */
@SuppressLint("NewApi")
public class ReportEmergencyActivity extends BaseTabActivity implements SpellCheckerSession.SpellCheckerSessionListener
{

	/**
	 * Static so other classes can post to this screen; assigned in initVarilad and set to null in
	 * onBackPressed, so senders must null-check it.
	 */
	public static Handler handler;

	/**
	 * The scope maps below are cleared on back and after a successful send (what == 1); mapInfos,
	 * alertScopes and alertScopeSelected are also replaced with new instances at those points, so
	 * a reference kept elsewhere still points at the old, emptied map.
	 */
	public static Map<String, String> mapInfos = new HashMap<String, String>();

	public static Map<String, String> alertScopes = new HashMap<String, String>();

	/**
	 * Unlike the maps above it, alertGroupScopeSelected and scopeSelectedType are only cleared on
	 * reset, never reallocated.
	 */
	public static Map<String, List<TreeNode>> alertScopeSelected = new HashMap<String, List<TreeNode>>();

	public static Map<String, List<AlertGroup>> alertGroupScopeSelected = new HashMap<String, List<AlertGroup>>();

	public static Map<String, String> scopeSelectedType = new HashMap<String, String>();

	/**
	 * Reset to "0" only after a successful send, not on back.
	 */
	public static String scopeType = "0";

	public static List<TreeNode> scopeAlertUnits = new ArrayList<TreeNode>();

	public static AlertGroup scopeAlertGroupId = new AlertGroup();

	public static String alertScope = "";

	public static boolean isRunning = false;

	/**
	 * Filled when a release request is sent, keyed by the returned sequence number as a string,
	 * e.g. seq 42 is stored under "42".
	 */
	public static Map<String, Emergency> alertReleasedEmergencyqMap = new HashMap<String, Emergency>();

	/**
	 * Stays null until onCreate allocates it, and is reallocated after a successful send.
	 */
	public static  Map<String, String>  selectedDisasterList  ;

	public static String selectDisasterType = "";

	public static String actionType = "";

	public static boolean isMute = false;

	public static String info = "dev_test_info";

	public static boolean is_alert_report_res = false;

	/**
	 * Cleared each time an alert group is opened from the list.
	 */
	public static List<Member> allMembers = new ArrayList<Member>();

	/**
	 * Checked for null and showing before it is dismissed in handler branches 1, 14 and 15.
	 */
	LoadingDialog progressDialog;

	/**
	 * Created when a release request goes out and dismissed by handler branches 7, 8 and 9, or
	 * when a new release replaces it.
	 */
	LoadingDialog releaseDialog;

	TextView tv_title;

	TextView tv_title2;

	TextView tv_title3;

	TextView tv_release_alert;

	TextView addAlertBtn;

	ReportOrganizationAlertAdapter reportAdapter;

	AlertGroupListAdapter alertGroupListAdapter;

	Dialog sendDialog;

	ImageView iv_back_btn;

	ImageView iv_back_btn2;

	ImageView iv_back_btn3;

	ListView disasterListView;

	ListView historyListView;

	Emergency emergency;

	String[] items;

	/**
	 * Read from the "emergency" intent extra in initVarilad.
	 */
	boolean isEmergency;

	EmergencyAdapter emergencyAdapter;

	/**
	 * Index among the tabs actually added, so in the two-tab layout index 0 is the "two" tab and
	 * index 1 is "three".
	 */
	int mCurSelectTabIndex = 0;

	TabHost tabHost;

	/**
	 * Set to 2 or 3 in onCreate; handler branch 24 uses it to find the history tab.
	 */
	int tabCount = 0;

	/**
	 * Taken from the logged-in user; 1 shows the release button, 2 drops the first tab.
	 */
	int alertReleaseType = 0;

	/**
	 * Set true when the user confirms a release and false when the release result (what 7)
	 * arrives.
	 */
	boolean hasSendReleas = false;

	String newStr = "";

	ListView alertGroupListvListView;
	/**
	 * A local copy of JNIMsgProxy.alertGroups that the group adapter wraps; it is refilled in
	 * place by what 22 so the adapter keeps the same list.
	 */
	List<AlertGroup> alertGroups = new ArrayList<AlertGroup>();

	private SpellCheckerSession mScs;

	/**
	 * Closes the spell-checker session that onResume opened; each resume opens a fresh one.
	 */
	@Override
	@SuppressLint("NewApi")
	protected void onPause()
	{
		if (mScs != null)
		{
			mScs.close();
		}

		super.onPause();
	}

	@Override
	@SuppressLint("NewApi")
	protected void onResume()
	{
		final TextServicesManager tsm = (TextServicesManager) getSystemService(Context.TEXT_SERVICES_MANAGER_SERVICE);
		// The session can be null when no spell checker is available, which is why onPause checks
		// before closing it.
		mScs = tsm.newSpellCheckerSession(null, null, this, true);

		// Marks this activity as the current context; onCreate reads it to detect an existing
		// instance, and failure dialogs in branches 1 and 21 are built on it.
		Constants.mContext = this;

		if (BackGroundService.handler != null)
		{
			BackGroundService.handler.sendEmptyMessageDelayed(16, 1000);
		}
		if (reportAdapter != null)
		{
			reportAdapter.notifyDataSetChanged();
		}
		if (emergencyAdapter != null)
		{
			emergencyAdapter.notifyDataSetChanged();
		}

		// The isActive check runs after super.onResume, so the activity finishes only once it is
		// fully resumed.
		super.onResume();

		if (!Constants.isActive)
		{
		    finish();
		}

		// Clears the background unread counter before posting what 5 to the main handler.
		if (MsgHandler.mainHandler != null)
		{
			Message m = new Message();
			Constants.backgroundUnReadCount = 0;
			m.what = 5;
			MsgHandler.mainHandler.sendMessage(m);
		}
	}

	/**
	 * Resets all shared selection state so the next report starts empty, and drops the static
	 * handler so later messages are not delivered to a finished screen.
	 */
	@Override
	public void onBackPressed()
	{

		alertScope = "";
		mapInfos.clear();
		alertScopes.clear();
		alertScopeSelected.clear();
		alertGroupScopeSelected.clear();
		scopeSelectedType.clear();

		scopeAlertGroupId = new AlertGroup();
		scopeAlertUnits.clear();

		mapInfos = new HashMap<String, String>();
		alertScopes = new HashMap<String, String>();
		alertScopeSelected = new HashMap<String, List<TreeNode>>();

		// Clearing the flag makes handler branches 8 and 9 stop dismissing the release dialog.
		JNIMsgProxy.flag = "";
		handler = null;
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The release type is read before the duplicate check below, so it is needed even for an
		// instance that finishes at once.
		alertReleaseType = BackGroundService.user.getAlertRelease();
		// If a ReportEmergencyActivity is already registered as the current context, this new
		// instance closes and the existing one stays. onResume sets the context too, and onPause
		// does not clear it.
		if (Constants.mContext != null && Constants.mContext instanceof ReportEmergencyActivity)
		{
			finish();
			return;
		}
		selectedDisasterList = new HashMap<String, String>();
		ExitApplication.getInstance().addActivity(this);
		// Marks this screen as the active receiver; branches 8 and 9 compare against this exact
		// string.
		JNIMsgProxy.flag = "ReportEmergencyActivity";
		Constants.mContext = this;
		setContentView(R.layout.report_emergency_activity);

		tabHost = this.getTabHost();
		// 添加tab
		if (alertReleaseType == 2)
		{
			tabHost.addTab(tabHost
					.newTabSpec("two")
					.setIndicator(
							composeLayout(getString(R.string.emergency_str31), R.drawable.alert_tab2_sel))
					.setContent(R.id.lay2));
			tabHost.addTab(tabHost
					.newTabSpec("three")
					.setIndicator(
							composeLayout(getString(R.string.emergency_str315),
									R.drawable.alert_tab3_nosel)).setContent(R.id.lay3));

			tabCount = 2;
		} else
		{
			tabHost.addTab(tabHost
					.newTabSpec("one")
					.setIndicator(
							composeLayout(getString(R.string.emergency_str15),
									R.drawable.alert_tab1_sel)).setContent(R.id.lay1));

			tabHost.addTab(tabHost
					.newTabSpec("two")
					.setIndicator(
							composeLayout(getString(R.string.emergency_str31),
									R.drawable.alert_tab2_nosel)).setContent(R.id.lay2));
			tabHost.addTab(tabHost
					.newTabSpec("three")
					.setIndicator(
							composeLayout(getString(R.string.emergency_str315),
									R.drawable.alert_tab3_nosel)).setContent(R.id.lay3));
			tabCount = 3;
		}

		// Removes the divider between tab indicators.
		tabHost.getTabWidget().setDividerDrawable(null);

		// Starts at tab 0; the branches below correct it when a different tab opens first.
		BackGroundService.tabId = 0;
		initView();
		initVarilad();
		initListener();

		// The initial tab is chosen in order: if any emergency exists or the intent reports a
		// received one, show history; otherwise an isAlertGroup extra opens the group tab;
		// otherwise an "id" extra of 1 opens history in the three-tab layout.
		boolean isReceiveEmergency = getIntent().getBooleanExtra("isReceiveEmergency", false);

		if (BusinessLoginActivity.emergencies.size() > 0 || isReceiveEmergency)
		{
			// History is tab 0 in the two-tab layout and tab 1 in the three-tab layout.
			if (alertReleaseType == 2)
			{
				tabHost.setCurrentTab(0);
				mCurSelectTabIndex = 0;
				BackGroundService.tabId = 0;
				emergencyAdapter.notifyDataSetChanged();
			} else
			{
				tabHost.setCurrentTab(1);
				mCurSelectTabIndex = 1;
				BackGroundService.tabId = 1;
				emergencyAdapter.notifyDataSetChanged();
			}
		} else
		{
			boolean isAlertGroup = getIntent().getBooleanExtra("isAlertGroup", false);
			if (alertReleaseType == 2)
			{
				if (isAlertGroup)
				{
					tabHost.setCurrentTab(1);
					mCurSelectTabIndex = 1;
					BackGroundService.tabId = 1;
				} else
				{
					emergencyAdapter.notifyDataSetChanged();
					tabHost.setCurrentTab(0);
					mCurSelectTabIndex = 0;
					BackGroundService.tabId = 0;
				}
			} else
			{

				if (isAlertGroup)
				{
					tabHost.setCurrentTab(2);
					mCurSelectTabIndex = 2;
					BackGroundService.tabId = 2;
				} else
				{
					emergencyAdapter.notifyDataSetChanged();
					if (getIntent().getIntExtra("id", 0) == 1)
					{
						tabHost.setCurrentTab(1);
						BackGroundService.tabId = 1;
						mCurSelectTabIndex = 1;
					} else
					{
						// No setCurrentTab call is needed here, because the first added tab is
						// already current.
						mCurSelectTabIndex = 0;
					}
				}
			}
		}

		// Colours each tab label: the selected one is fully opaque and the others use black at
		// alpha 138. A failure on one tab is swallowed so the rest still get coloured.
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++)
		{
			try
			{
				if (i == mCurSelectTabIndex)
				{
					TextView tv = (TextView) tabHost.getTabWidget()
							.getChildAt(mCurSelectTabIndex).findViewById(R.id.tab_tv);
					Log.i("devtag", "tv==null" + (tv == null));
					tv.setTextColor(Color.argb(255, 2, 154, 228));
				} else
				{
					((TextView) tabHost.getTabWidget().getChildAt(i).findViewById(R.id.tab_tv))
							.setTextColor(Color.argb(138, 0, 0, 0));
				}
			} catch (Exception e)
			{
			}
		}

		if (!Constants.isOffline)
		{
			// Requests the group list only when online and either no response has been recorded or
			// the last request is over an hour old (60 * 60 * 1000 = 3,600,000 ms). The timestamp
			// is set before the request, so reopening within the hour sends nothing even if that
			// request got no answer.
			if (!JNIMsgProxy.is_alert_group_list_res
					|| (System.currentTimeMillis() - JNIMsgProxy.alert_group_last_res_time) > 60 * 60 * 1000)
			{
				JNIMsgProxy.alert_group_last_res_time = System.currentTimeMillis();
				JniConfig.jniUtil.alert_group_list_req(0, null);
			}
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * Finds the header, button and list views that initVarilad and initListener use later, so it
	 * must run first.
	 */
	public void initView()
	{
		tv_title = (TextView) findViewById(R.id.tv_common_title);
		tv_title2 = (TextView) findViewById(R.id.tv_common_title2);
		tv_title3 = (TextView) findViewById(R.id.tv_common_title3);

		tv_title.setText(R.string.OngoingAlertActivity_str6);
		tv_title2.setText(R.string.OngoingAlertActivity_str1);
		tv_title3.setText(R.string.emergency_str424);

		// The release button starts grey and disabled; handler branch 27 turns it on once an
		// emergency is selected in the history list.
		tv_release_alert = (TextView) findViewById(R.id.tv_send2);
		tv_release_alert.setText(R.string.ReunificationOperateActivity_str17);
		tv_release_alert.setTextColor(getResources().getColor(R.color.gray));
		tv_release_alert.setEnabled(false);

		// The button is shown only when a user is loaded and the release type is 1.
		if (BackGroundService.user != null && alertReleaseType == 1)
		{
			tv_release_alert.setVisibility(View.VISIBLE);
		} else
		{
			tv_release_alert.setVisibility(View.GONE);
		}

		addAlertBtn = (TextView) findViewById(R.id.tv_send3);

		addAlertBtn.setText(R.string.Create);

		iv_back_btn = (ImageView) findViewById(R.id.back_btn);
		iv_back_btn2 = (ImageView) findViewById(R.id.back_btn2);
		iv_back_btn3 = (ImageView) findViewById(R.id.back_btn3);
		disasterListView = (ListView) findViewById(R.id.report_list_view);
		disasterListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		historyListView = (ListView) findViewById(R.id.report_history_list_view);
		alertGroupListvListView = (ListView) findViewById(R.id.alert_group_listview);

		// The create-group button depends on a global business flag.
		if (BusinessConfig.isSupportAlertGroupCreate)
		{
			addAlertBtn.setVisibility(View.VISIBLE);
		} else
		{
			addAlertBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * Binds the three lists to adapters and builds the message handler; it needs the list views
	 * from initView.
	 */
	public void initVarilad()
	{
		// The adapter wraps BusinessLoginActivity.emergencies directly, so changes to that list
		// show after notifyDataSetChanged.
		emergencyAdapter = new EmergencyAdapter(ReportEmergencyActivity.this,
				BusinessLoginActivity.emergencies, true);
		historyListView.setAdapter(emergencyAdapter);

		alertGroups.clear();
		alertGroups.addAll(JNIMsgProxy.alertGroups);

		alertGroupListAdapter = new AlertGroupListAdapter(ReportEmergencyActivity.this, alertGroups);
		alertGroupListvListView.setAdapter(alertGroupListAdapter);

		isEmergency = getIntent().getBooleanExtra("emergency", false);
		// Flattens the disaster tree into a list: every collapsed node is marked expanded and its
		// children are inserted right after it. Inserting from the last child to the first at i +
		// 1 keeps their order. Example: [A(a1,a2), B] becomes [A,a1,a2,B], and i jumps by 2 so the
		// next visit is B. Children are marked collapsed and skipped, so only one level opens.
		if (ReadXML.reportDisasterNodes != null && ReadXML.reportDisasterNodes.size() > 0)
		{
			for (int i = 0; i < ReadXML.reportDisasterNodes.size(); i++)
			{
				TreeNode node = ReadXML.reportDisasterNodes.get(i);
				if (!node.isExpanded())
				{
					node.setExpanded(true);

					for (int j = node.getChildNodes().size() - 1; j >= 0; j--)
					{
						TreeNode item = node.getChildNodes().get(j);
						item.setExpanded(false);
						ReadXML.reportDisasterNodes.add(i + 1, item);
					}
					i += node.getChildNodes().size();
				}
			}

			// The adapter reads the same shared node list that the handler later collapses or
			// refills.
			reportAdapter = new ReportOrganizationAlertAdapter(this, ReadXML.reportDisasterNodes);

			disasterListView.setAdapter(reportAdapter);

			disasterListView.setSelected(true);
			disasterListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		}

		// Created on the main thread in onCreate, so every branch runs on the UI thread and can
		// touch views.
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				// what 1 carries the send result: a byte "result" where 1 is success, and the new
				// alert "id".
				if (msg.what == 1)
				{
					if (progressDialog != null && progressDialog.isShowing())
					{
						progressDialog.dismiss();
					}
					byte result = msg.getData().getByte("result");
					int alertId = msg.getData().getInt("id");
					if (result == 1)
					{
						try
						{
							// Undoes the flattening: every expanded node loses the entries right
							// after it, as many as it has children. Example: [A,a1,a2,B] with A
							// expanded removes index 1 twice, giving [A,B]. This depends on the
							// children still sitting directly after their parent.
							if (ReadXML.reportDisasterNodes != null)
							{
								for (int j = 0; j < ReadXML.reportDisasterNodes.size(); j++)
								{
									if (ReadXML.reportDisasterNodes.get(j).isExpanded())
									{
										int len = ReadXML.reportDisasterNodes.get(j)
												.getChildNodes().size();
										for (int i = 0; i < len; i++)
										{
											ReadXML.reportDisasterNodes.remove(j + 1);
										}
										ReadXML.reportDisasterNodes.get(j).setExpanded(false);
									}
								}
							}
						} catch (Exception e)
						{
						}

						// After success, all scope and selection state is reset so the next report
						// starts from nothing.
						scopeType = "0";
						alertScope = "";
						mapInfos.clear();
						alertScopes.clear();
						alertScopeSelected.clear();
						alertGroupScopeSelected.clear();
						scopeSelectedType.clear();

						scopeAlertGroupId = new AlertGroup();
						scopeAlertUnits.clear();

						mapInfos = new HashMap<String, String>();
						alertScopes = new HashMap<String, String>();
						alertScopeSelected = new HashMap<String, List<TreeNode>>();

						// A new adapter is built over the now-collapsed list.
						reportAdapter = new ReportOrganizationAlertAdapter(
								ReportEmergencyActivity.this, ReadXML.reportDisasterNodes);
						disasterListView.setAdapter(reportAdapter);

						selectDisasterType = "";
						info = "";
						actionType = "";
						mapInfos = new HashMap<String, String>();
						selectedDisasterList = new HashMap<String, String>();

						Toast.makeText(ReportEmergencyActivity.this, R.string.emergency_str22, 0)
								.show();

						MyLog.write("devtag",
								"send Alert success1 " + (emergency != null));

						// A held emergency is added under the server-assigned id unless one with
						// that id is already listed, then forwarded to the receiver handler with
						// what 1 and arg1 1.
						if (emergency != null)
						{
							for (int i = 0; i < BusinessLoginActivity.emergencies.size(); i++)
							{
								if (BusinessLoginActivity.emergencies.get(i).getId() == alertId)
								{
									// already in the list: stop here without refreshing
									return;
								}
							}

							emergency.setId(alertId);
							BusinessLoginActivity.emergencies.add(emergency);

							Message m = new Message();
							Bundle b = new Bundle();
							b.putSerializable("emergency", emergency);
							m.setData(b);
							m.what = 1;
							m.arg1 = 1;
							if (BackGroundService.receiverEmergencyHandler != null)
							{
							    BackGroundService.receiverEmergencyHandler.sendMessage(m);
							}
						}

						if (emergencyAdapter != null)
						{
							emergencyAdapter.notifyDataSetChanged();
						}

					} else
					{
						// On failure the tip is shown in a one-button dialog built on the current
						// context; any exception from building it is swallowed.
						String tips = getString(R.string.ChatActivity_str40);

						if (tips != null && !tips.equals(""))
						{
							try
							{
								MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
										Constants.mContext);
								builder.setCommentStr(tips);
								builder.setTitle(R.string.dialog_title);
								builder.setPositiveButton(R.string.ok,
										new DialogInterface.OnClickListener()
										{
											@Override
											public void onClick(DialogInterface dialog,
													int which)
											{
												try
												{
													dialog.dismiss();
												} catch (Exception e)
												{
												}
											}
										});
								builder.setNegtiveInVisiable(true);
								builder.create().show();
							} catch (Exception e)
							{
							}

						}
					}
				} else if (msg.what == 2)
				{
					// what 2 moves to the history tab (0 in the two-tab layout, 1 otherwise) and
					// rebinds a fresh adapter over the shared emergency list.
					try
					{
						if (alertReleaseType == 2)
						{
							if (tabHost.getCurrentTab() == 1)
							{
								tabHost.setCurrentTab(0);
								BackGroundService.tabId = 0;
							}
						} else
						{
							if (tabHost.getCurrentTab() == 0 || tabHost.getCurrentTab() == 2)
							{
								tabHost.setCurrentTab(1);
								BackGroundService.tabId = 1;
							}
						}
						emergencyAdapter = new EmergencyAdapter(ReportEmergencyActivity.this,
								BusinessLoginActivity.emergencies, true);
						historyListView.setAdapter(emergencyAdapter);
					} catch (Exception e)
					{
					}
				} else if (msg.what == 3)
				{

					// what 3 moves to the history tab in the three-tab layout, sets isRunning and
					// starts ReceiverEmergencyService.
					if (alertReleaseType != 2 && tabHost.getCurrentTab() == 0)
					{
						tabHost.setCurrentTab(1);
						BackGroundService.tabId = 1;
					}
					isRunning = true;
					emergencyAdapter.notifyDataSetChanged();
					Intent intent = new Intent();
					intent.setClass(ReportEmergencyActivity.this, ReceiverEmergencyService.class);
					startService(intent);
				} else if (msg.what == 4)
				{
					emergencyAdapter = new EmergencyAdapter(ReportEmergencyActivity.this,
							BusinessLoginActivity.emergencies, true);
					emergencyAdapter.notifyDataSetChanged();
				} else if (msg.what == 5)
				{
					// what 5 always selects position 1, which is history in the three-tab layout
					// and the group tab in the two-tab layout.
					tabHost.setCurrentTab(1);
					mCurSelectTabIndex = 1;
					BackGroundService.tabId = 1;

				} else if (msg.what == 6)
				{
					// what 6 runs the release flow. Offline, only an error dialog appears.
					// Otherwise a note dialog (up to 100 characters) leads to a confirmation
					// dialog, and confirming it sends the request.
					if (Constants.isOffline)
					{
						MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
								ReportEmergencyActivity.this);
						builder.setCommentStr(R.string.network_error);
						builder.setTitle(R.string.dialog_title);
						builder.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										dialog.dismiss();
									}
								});
						builder.setNegtiveInVisiable(true);
						builder.create().show();
						return;
					}

					com.zallania.jalsatec.dialog.MyEditDialog.Builder builder = new com.zallania.jalsatec.dialog.MyEditDialog.Builder(
							ReportEmergencyActivity.this);

					builder.setTitle(R.string.emergency_str146);
					builder.setEditTextMaxLen(100);
					builder.setHint(ReportEmergencyActivity.this
							.getString(R.string.org_alert_release_dialog_str1));
					builder.clearHint(true);
					// A final local copy so the nested listeners can use it; it hides the
					// emergency field inside this branch.
					final Emergency emergency = (Emergency) msg.getData().get("emergency");
					builder.setPositiveButton(R.string.emergency_str366,
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									dialog.dismiss();
									MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
											ReportEmergencyActivity.this);
									builder.setCommentStr(R.string.emergency_str438);
									builder.setTitle(R.string.emergency_str440);
									builder.setPositiveButton(R.string.ok,
											new DialogInterface.OnClickListener()
											{
												@Override
												public void onClick(DialogInterface dialog,
														int which)
												{
													dialog.dismiss();
													hasSendReleas = true;
													try
													{

														// The note goes into a fixed 100-byte buffer using
														// the platform's default charset. If the trimmed
														// note is longer than 100 bytes, the send is
														// abandoned with a toast. Example: "abc" fills 3
														// bytes and leaves 97 untouched. With no note, the
														// buffer is sent unfilled.
														byte[] buf = new byte[100];
														String info = MyEditDialog.info;
														if (info != null)
														{
															info = info.trim();
															if (info.trim().getBytes().length > 100)
															{
																Toast.makeText(
																		ReportEmergencyActivity.this,
																		R.string.emergency_str160,
																		Toast.LENGTH_SHORT).show();
																return;
															}
															System.arraycopy(
																	info.getBytes(),
																	0,
																	buf,
																	0,
																	info.getBytes().length);
														}

														// The returned sequence number is stored on the
														// emergency and used as the map key, so the later
														// result can be matched to it.
														int seq = JniConfig.jniUtil
																.alert_release_req(
																		emergency.getId(), buf);

														emergency.setSeq(seq);
														alertReleasedEmergencyqMap
																.put("" + seq, emergency);

														// Any release dialog still showing is dismissed
														// before a new one replaces it, so only one stays on
														// screen.
														if (releaseDialog != null
																&& releaseDialog.isShowing())
														{
															releaseDialog.dismiss();
														}

														releaseDialog = new LoadingDialog(
																ReportEmergencyActivity.this,
																R.layout.view_tips_loading2);

														// The dialog can be cancelled, so the user is not
														// stuck if no result arrives.
														releaseDialog.setCancelable(true);
														releaseDialog
																.setCanceledOnTouchOutside(true);
														releaseDialog.show();

													} catch (Exception e)
													{
														// Any failure while building or sending the request
														// only shows the failure toast.
														Toast.makeText(ReportEmergencyActivity.this,
																R.string.emergency_str126, 0).show();
													}
												}
											});

									builder.setNegativeButton(R.string.cancel,
											new android.content.DialogInterface.OnClickListener()
											{
												public void onClick(DialogInterface dialog,
														int which)
												{
													dialog.dismiss();
												}
											});

									builder.create().show();
								}
							});

					builder.setNegativeButton(R.string.cancle,
							new android.content.DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
									dialog.dismiss();
								}
							});

					builder.create().show();
				} else if (msg.what == 7)
				{
					// what 7 is the release result. On success, the emergency with alertId is
					// removed, the list is rebound, and if no emergencies remain MainActivity is
					// sent message 73.
					if (releaseDialog != null && releaseDialog.isShowing())
					{
						releaseDialog.dismiss();
					}

					Bundle b = msg.getData();

					if (b.getByte("result") == 1)
					{

						Toast.makeText(ReportEmergencyActivity.this, R.string.emergency_str125, 0)
								.show();
						int alertId = b.getInt("alertId");
						for (int i = 0; i < BusinessLoginActivity.emergencies.size(); i++)
						{
							if (BusinessLoginActivity.emergencies.get(i).getId() == alertId)
							{
								BusinessLoginActivity.emergencies.remove(i);
							}
						}
						emergencyAdapter = new EmergencyAdapter(ReportEmergencyActivity.this,
								BusinessLoginActivity.emergencies, true);
						historyListView.setAdapter(emergencyAdapter);

						if (BusinessLoginActivity.emergencies.size() == 0)
						{
							if (MainActivity.handler != null)
							{
								MainActivity.handler.sendEmptyMessage(73);
							}
						}
					} else
					{
						Toast.makeText(ReportEmergencyActivity.this, R.string.emergency_str126, 0)
								.show();
					}

					// Cleared whatever the result, so another release can be started.
					hasSendReleas = false;

				} else if (msg.what == 8)
				{
					// what 8 and what 9 dismiss the release dialog only while this screen is still
					// flagged active; what 9 also shows a toast.
					if (releaseDialog != null && releaseDialog.isShowing()
							&& JNIMsgProxy.flag.equals("ReportEmergencyActivity"))
					{
						releaseDialog.dismiss();
					}
				} else if (msg.what == 9)
				{
					if (releaseDialog != null && releaseDialog.isShowing()
							&& JNIMsgProxy.flag.equals("ReportEmergencyActivity"))
					{
						releaseDialog.dismiss();
						Toast.makeText(ReportEmergencyActivity.this, R.string.emergency_str161, 0)
								.show();
					}
				} else if (msg.what == 10)
				{
					try
					{
						// what 10 saves the emergency from the bundle to the local AlertDataBase;
						// errors are swallowed.
						Bundle bundle = msg.getData();
						Emergency emergencyLocal = (Emergency) bundle.getSerializable("emergency");
						AlertDataBase db = new AlertDataBase(ReportEmergencyActivity.this);
						if (emergencyLocal != null)
						{
							db.insertData(emergencyLocal);
						}
					} catch (Exception e)
					{}
				} else if (msg.what == 11)
				{// ignored here
				} else if (msg.what == 12)
				{// ignored here
				} else if (msg.what == 13)
				{// ignored here
				} else if (msg.what == 14)
				{
					if (progressDialog != null && progressDialog.isShowing())
					{
						progressDialog.dismiss();
					}

					// what 14 is a group edit result. On success the edit timer is stopped before
					// it is restarted, so only one runs, and a fresh group list is requested.
					int result = msg.getData().getByte("result");
					if (result == 1)
					{
						MsgManager.stopTimerTaskMsg(MsgUtil.alert_group_edit_info_timer);
						MsgManager.startTimerTaskMsg(MsgUtil.alert_group_edit_info_timer);
						Log.i("devtag", "alert_group_list_req ");
						JniConfig.jniUtil.alert_group_list_req(0, null);
					} else
					{
						Toast.makeText(ReportEmergencyActivity.this, R.string.VideoMeetingActivity_str22,
								0).show();
					}
				} else if (msg.what == 15)
				{
					// what 15 dismisses the progress dialog and shows a toast.
					if (progressDialog != null && progressDialog.isShowing())
					{
						progressDialog.dismiss();
					}
					Toast.makeText(ReportEmergencyActivity.this, R.string.emergency_str268, 0).show();
				} else if (msg.what == 16)
				{

					// what 16 opens CreateAlertGroupActivity in edit mode for the group id in
					// arg1.
					int id = msg.arg1;
					String name = "" + msg.getData().getString("name");

					Intent intent = new Intent();
					intent.putExtra("isEdit", true);
					intent.putExtra("alertGroupId", id);
					intent.putExtra("name", name);
					intent.setClass(ReportEmergencyActivity.this, CreateAlertGroupActivity.class);
					startActivity(intent);

				} else if (msg.what == 17)
				{
					// what 17 only redraws the disaster list.
					if (reportAdapter != null)
					{
						reportAdapter.notifyDataSetChanged();
					}
				} else if (msg.what == 18)
				{// ignored here
				} else if (msg.what == 19)
				{// ignored here
				} else if (msg.what == 20)
				{
					// what 20 replaces the shared node list's contents in place, so other holders
					// of that list see the new nodes, then flattens it the same way as initVarilad
					// and rebinds.
					if (ReadXML.reportDisasterNodes == null)
					{
						ReadXML.reportDisasterNodes = new ArrayList<TreeNode>();
					} else
					{
						ReadXML.reportDisasterNodes.clear();
					}
					List<TreeNode> tempreportDisasterNodes = (List<TreeNode>) msg.getData()
							.getSerializable("tempreportDisasterNodes");
					if (tempreportDisasterNodes != null)
					{
						ReadXML.reportDisasterNodes.addAll(tempreportDisasterNodes);
					}
					if (disasterListView != null)
					{
						for (int i = 0; i < ReadXML.reportDisasterNodes.size(); i++)
						{
							TreeNode node = ReadXML.reportDisasterNodes.get(i);
							if (!node.isExpanded())
							{
								node.setExpanded(true);

								for (int j = node.getChildNodes().size() - 1; j >= 0; j--)
								{
									TreeNode item = node.getChildNodes().get(j);
									item.setExpanded(false);
									ReadXML.reportDisasterNodes.add(i + 1, item);
								}
								i += node.getChildNodes().size();
							}
						}
						reportAdapter = new ReportOrganizationAlertAdapter(ReportEmergencyActivity.this,
								ReadXML.reportDisasterNodes);
						disasterListView.setAdapter(reportAdapter);
					}
				} else if (msg.what == 21)
				{
					// what 21 shows a one-button dialog with a fixed tip on the current context.
					String tips = getString(R.string.ChatActivity_str41);

					if (tips != null && !tips.equals(""))
					{
						try
						{
							MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
									Constants.mContext);
							builder.setCommentStr(tips);
							builder.setTitle(R.string.dialog_title);
							builder.setPositiveButton(R.string.ok,
									new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog, int which)
										{
											try
											{
												dialog.dismiss();
											} catch (Exception e)
											{
											}
										}
									});
							builder.setNegtiveInVisiable(true);
							builder.create().show();
						} catch (Exception e)
						{
						}

					}
				} else if (msg.what == 22)
				{
					// what 22 refills the local group copy from JNIMsgProxy and redraws.
					if (alertGroupListAdapter != null)
					{
						if (alertGroups != null)
						{
							alertGroups.clear();
							alertGroups.addAll(JNIMsgProxy.alertGroups);
						}
						alertGroupListAdapter.notifyDataSetChanged();
					}
				}

				else if (msg.what == 23)
				{
					if (emergencyAdapter != null)
					{
						emergencyAdapter.notifyDataSetChanged();
					}
				} else if (msg.what == 24)
				{
					try
					{
						// what 24 moves to history: index 1 when three tabs exist, index 0
						// otherwise. setCurrentTab fires onTabChanged, which updates the tab index
						// and BackGroundService.tabId.
						if (tabHost != null)
						{
							if (tabCount == 3)
							{
								if (mCurSelectTabIndex != 1)
								{
									tabHost.setCurrentTab(1);
								}
							} else
							{
								if (mCurSelectTabIndex != 0)
								{
									tabHost.setCurrentTab(0);
								}
							}
						}
					} catch (Exception e)
					{
					}
				} else if (msg.what == 25)
				{
					// what 25 does the same tab switch as what 2 but keeps the current adapter.
					if (alertReleaseType == 2)
					{
						if (tabHost.getCurrentTab() == 1)
						{
							tabHost.setCurrentTab(0);
							BackGroundService.tabId = 0;
						}

					} else
					{
						if (tabHost.getCurrentTab() == 0 || tabHost.getCurrentTab() == 2)
						{
							tabHost.setCurrentTab(1);
							BackGroundService.tabId = 1;
						}
					}
				} else if (msg.what == 26)
				{
					try
					{
						emergencyAdapter = new EmergencyAdapter(ReportEmergencyActivity.this,
								BusinessLoginActivity.emergencies, true);
						historyListView.setAdapter(emergencyAdapter);
					} catch (Exception e)
					{
					}
				} else if (msg.what == 27)
				{
					// what 27 enables the release button in blue only while the history adapter
					// has a selected emergency.
					if (EmergencyAdapter.selectEmergency != null)
					{
						tv_release_alert.setTextColor(getResources().getColor(
								R.color.blue_text_color));
						tv_release_alert.setEnabled(true);
					} else
					{
						tv_release_alert.setTextColor(getResources().getColor(R.color.gray));
						tv_release_alert.setEnabled(false);
					}
				}

				// Unknown and ignored codes fall through to the base handler.
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * Wires the click, scroll and tab listeners; it needs the views from initView and the icons
	 * composeLayout stored in imageList.
	 */
	public void initListener()
	{
		tv_release_alert.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Does nothing until an emergency is selected; the release flow itself runs in
				// handler branch 6.
				if (EmergencyAdapter.selectEmergency != null)
				{
					Message m = new Message();
					m.what = 6;
					Bundle b = new Bundle();
					b.putSerializable("emergency", EmergencyAdapter.selectEmergency);
					m.setData(b);
					handler.sendMessage(m);
				}
			}
		});

		// Each tab layout has its own back button; all three reset state through onBackPressed.
		iv_back_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});

		iv_back_btn2.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});

		iv_back_btn3.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});

		alertGroupListvListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				alertGroups.get(position).getAlertId();
				final AlertGroup alertGroup = alertGroups.get(position);

				allMembers.clear();

				// The chosen group reaches the details screen through a static field, not an
				// intent extra.
				AlertGroupDeatilsActivity.alertGroup = alertGroup;
				Intent intent = new Intent();
				intent.setClass(ReportEmergencyActivity.this, AlertGroupDeatilsActivity.class);

				startActivity(intent);
			}

		});

		addAlertBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Offline, creating a group is blocked with the same network dialog that branch 6
				// uses.
				if (Constants.isOffline)
				{
					MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
							ReportEmergencyActivity.this);
					builder.setCommentStr(R.string.network_error);
					builder.setTitle(R.string.dialog_title);
					builder.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									dialog.dismiss();
								}
							});
					builder.setNegtiveInVisiable(true);
					builder.create().show();
					return;
				}

				// Leftover node selections from the notice-group screen are cleared so the create
				// screen starts empty.
				if (CreateNoticeGroupActivity.selectedMapNodes != null)
				{
					CreateNoticeGroupActivity.selectedMapNodes.clear();
				}
				Intent intent = new Intent();
				intent.setClass(ReportEmergencyActivity.this, CreateAlertGroupActivity.class);
				startActivity(intent);
			}
		});

		disasterListView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// Any scroll state change hides the soft keyboard if an input method is active.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive())
				{
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount)
			{

			}
		});
		disasterListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
			}
		});

		// On every tab change, all icons are reset to the unselected picture, then the chosen
		// tab's icon, its index and BackGroundService.tabId are set from its tag. This relies on
		// imageList positions matching tab positions.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener()
		{
			@Override
			public void onTabChanged(String tabId)
			{

				// The two-tab branch maps "two" to 0 and "three" to 1; the other branch maps
				// "one", "two" and "three" to 0, 1 and 2.
				if (alertReleaseType == 2 && tabCount == 2)
				{
					// 对tab选项按下时图标改变
					imageList.get(0).setImageDrawable(
							getResources().getDrawable(R.drawable.alert_tab2_nosel));
					imageList.get(1).setImageDrawable(
							getResources().getDrawable(R.drawable.alert_tab3_nosel));

					if (tabId.equalsIgnoreCase("two"))
					{
						BackGroundService.tabId = 0;
						mCurSelectTabIndex = 0;
						imageList.get(0).setImageDrawable(
								getResources().getDrawable(R.drawable.alert_tab2_sel));
					} else if (tabId.equalsIgnoreCase("three"))
					{
						Log.i("devtag", "alert_group_list_req");
						BackGroundService.tabId = 1;
						mCurSelectTabIndex = 1;
						imageList.get(1).setImageDrawable(
								getResources().getDrawable(R.drawable.alert_tab3_sel));
					}
				} else
				{
					// 对tab选项按下时图标改变
					imageList.get(0).setImageDrawable(
							getResources().getDrawable(R.drawable.alert_tab1_nosel));
					imageList.get(1).setImageDrawable(
							getResources().getDrawable(R.drawable.alert_tab2_nosel));
					imageList.get(2).setImageDrawable(
							getResources().getDrawable(R.drawable.alert_tab3_nosel));

					if (tabId.equalsIgnoreCase("one"))
					{
						BackGroundService.tabId = 0;
						mCurSelectTabIndex = 0;
						imageList.get(0).setImageDrawable(
								getResources().getDrawable(R.drawable.alert_tab1_sel));
					} else if (tabId.equalsIgnoreCase("two"))
					{
						BackGroundService.tabId = 1;
						mCurSelectTabIndex = 1;
						imageList.get(1).setImageDrawable(
								getResources().getDrawable(R.drawable.alert_tab2_sel));
					} else if (tabId.equalsIgnoreCase("three"))
					{
						Log.i("devtag", "alert_group_list_req");
						BackGroundService.tabId = 2;
						mCurSelectTabIndex = 2;
						imageList.get(2).setImageDrawable(
								getResources().getDrawable(R.drawable.alert_tab3_sel));
					}
				}

				// 每次只要有选项卡的转换就要判断哪个选项卡被选中并且进行交互字的变色
				for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++)
				{
					// Same label colouring as in onCreate, re-run after every switch.
					try
					{
						if (i == mCurSelectTabIndex)
						{
							TextView tv = (TextView) tabHost.getTabWidget()
									.getChildAt(mCurSelectTabIndex).findViewById(R.id.tab_tv);
							Log.i("devtag", "tv==null" + (tv == null) + "textsize="
									+ tv.getTextSize());
							tv.setTextColor(Color.argb(255, 2, 154, 228));
						} else
						{
							((TextView) tabHost.getTabWidget().getChildAt(i).findViewById(R.id.tab_tv))
									.setTextColor(Color.argb(138, 0, 0, 0));
						}
					} catch (Exception e)
					{
					}
				}

			}
		});
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onRestart()
	{
		// Registers this screen again as the current context and active receiver when it comes
		// back from being stopped, and clears all pending notifications.
		Constants.mContext = this;
		JNIMsgProxy.flag = "ReportEmergencyActivity";
		if (BusinessLoginActivity.notificationManager != null)
		{
			BusinessLoginActivity.notificationManager.cancelAll();
		}
		super.onRestart();
	}

	/**
	 * Builds a tab indicator from the shared tab item layout and returns its inner layout, not the
	 * inflated root.
	 */
	public View composeLayout(String label, int resId)
	{
		View v = LayoutInflater.from(this).inflate(R.layout.main_activity_tab_item, null);
		LinearLayout laybg = (LinearLayout) v.findViewById(R.id.lay_tab_parent);
		RelativeLayout rlayout = (RelativeLayout) v.findViewById(R.id.lay_tab);
		ImageView icon = (ImageView) v.findViewById(R.id.tab_img);
		TextView newIcon = (TextView) v.findViewById(R.id.tv_new);
		TextView text = (TextView) v.findViewById(R.id.tab_tv);

		laybg.removeAllViews();

		icon.setImageResource(resId);
		// Icons are appended in the order tabs are created, which is the index order onTabChanged
		// uses.
		imageList.add(icon);

		text.setText(label);
		return rlayout;
	}

	/**
	 * Shell sort of the first n groups by lower-cased name, halving the gap each pass (n=5 gives
	 * gaps 2 then 1). Each gap chain is insertion-sorted by shifting larger names up by h. n must
	 * not exceed the list size, and every name must be non-null.
	 */
	public void shellsort(List<AlertGroup> a, int n) {
		int h, i, j;
		AlertGroup t;

		for (h = n / 2; h > 0; h = h / 2) {
			for (i = 0; i < h; i++) {
				for (j = i + h; j < n; j += h) {
					String j_str = a.get(j).getAlertGroupName().toLowerCase();
					if (j_str.compareTo(a.get(j - h).getAlertGroupName()
							.toLowerCase()) < 0) {
						t = a.get(j);
						int k = j - h;
						while (k >= 0
								&& (a.get(k).getAlertGroupName().toLowerCase()
										.compareTo(t.getAlertGroupName()
												.toLowerCase()) > 0)) {

							a.set(k + h, a.get(k));

							k -= h;
						}
						a.set(k + h, t);
					}
				}
			}
		}
	}

	/**
	 * Filled during onCreate by composeLayout; as a field initializer it exists before onCreate
	 * runs.
	 */
	public List<ImageView> imageList = new ArrayList<ImageView>();

	/**
	 * Suggestion results are ignored; the session exists only for its lifecycle in onResume and
	 * onPause.
	 */
	@Override
	public void onGetSentenceSuggestions(SentenceSuggestionsInfo[] arg0) {
	}

	@Override
	public void onGetSuggestions(SuggestionsInfo[] arg0) {
	}

	boolean isReadingData = false;

}
