/*
 * Shows the emergency checklist tree for the signed-in account's role. It shows either the whole
 * shared tree held in ReadXML or, when started with an "alertType" extra, a filtered copy holding
 * only the matching crisis and, optionally, one of its actions. onCreate reads the extras,
 * collapses the shared tree to its top-level nodes, then runs initView, initVarilad and
 * initListener in that order. The static handler lets the polling thread in loadIcon, and any
 * other sender, drive list refreshes, progress dialogs and navigation to DisasterDetailsActivity.
 * updateTopLay and the update button compare stored permission versions in SharedPreferences with
 * the role's MyXml list and flag or re-download stale checklists. Most state is shared through
 * static fields on ReadXML, JNIMsgProxy, Constants and BusinessConstants.
 */
package com.zallania.android.mobile_emergency.app.activity.emergency;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.TreeNode;
import com.zallania.android.mobile_emergency.app.adapter.TreeListAdapter;
import com.zallania.android.mobile_emergency.app.entity.Disaster;
import com.zallania.android.mobile_emergency.app.entity.MyXml;
import com.zallania.android.mobile_emergency.app.service.DisasterDataBase;
import com.zallania.android.mobile_emergency.app.utils.BusinessConstants;
import com.zallania.jalsatec.dialog.LoadingDialog;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.service.BackGroundService;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.log.MyLog;
import com.zallania.support.JNIMsgProxy;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DisastersActivity extends BaseActivity {
	/**
	 * Assigned in initVarilad so other classes can post to the live instance; onDestroy clears it
	 * only while it still points at that instance's own handler, so a newer instance's handler
	 * survives an older instance being destroyed.
	 */
	public static Handler handler;
	/**
	 * This instance's own handler reference, kept so onDestroy can drop its pending messages and
	 * can tell whether the static handler still belongs to this instance.
	 */
	private Handler screenHandler;
	/**
	 * Backing list handed to treeListAdapter; initListData refills it in place with clear then
	 * addAll, so the adapter keeps the same list reference and only needs notifyDataSetChanged.
	 */
	ArrayList<TreeNode> checklistRoleTreeNodes = new ArrayList<TreeNode>();
	ImageView iv_back_btn;
	RelativeLayout updateLay;
	ImageView updateBtn, iv_back_btn2;
	TextView updateTextView, tv_title, tv_title2;
	LinearLayout disasterLinearLayout;
	ProgressBar loadingProgressBar;
	TreeListAdapter treeListAdapter;
	ListView disasterListView;
	/**
	 * A static initializer, so the value is read from BusinessConstants.role once, when the class
	 * is initialized, and does not follow later role changes.
	 */
	public static String selectRole = BusinessConstants.role;
	String role = BusinessConstants.role;
	/**
	 * Set in onCreate whenever an alertType extra is present, even an empty one; it switches
	 * initListData to filtered mode and keeps the update bar hidden.
	 */
	boolean isShowAlertCrisis = false;
	/**
	 * Chooses how alertType is matched: against crisis titles with a separate "action" extra when
	 * true, or parsed as "type:action" when false.
	 */
	boolean isOrganizationChecklist = false;
	String alertType = null, action = null;
	/**
	 * Filled by the update button's background task with the trimmed, lowercased names of roles
	 * whose stored version differs; all values are empty strings.
	 */
	Map<String, String> updateRoleMap = new HashMap<String, String>();
	/**
	 * True while a checklist download is running; static so a recreated activity still shows the
	 * in-progress state through updateTopLay, and reset by the loadIcon thread and by message 2.
	 */
	public static boolean isUpdateNow = false;
	/**
	 * Created by message 5 and dismissed by message 4; each message 5 replaces the reference with
	 * a new dialog.
	 */
	LoadingDialog myProgress;
	TabHost tabHost;

	/**
	 * Marks this activity as current in JNIMsgProxy.flag and Constants.mContext on every resume,
	 * then finishes it if Constants.isActive is false; super.onResume is still called first, as
	 * Android requires for every lifecycle override.
	 */
	protected void onResume() {
		makDir();
		JNIMsgProxy.flag = "DisastersActivity";
		Constants.mContext = DisastersActivity.this;
		if (BackGroundService.handler != null) {
			// Skipped when the service has no handler; the message goes out one second later.
			BackGroundService.handler.sendEmptyMessageDelayed(16, 1000);
		}
		super.onResume();
		if (!Constants.isActive) {
			finish();
		}
		if (MsgHandler.mainHandler != null) {
			Message msg = new Message();
			// The unread counter is reset before the message is queued, so it is already zero by
			// the time the main handler processes what=5.
			Constants.backgroundUnReadCount = 0;
			msg.what = 5;
			MsgHandler.mainHandler.sendMessage(msg);
		}

	}

	/**
	 * Creates the per-account directory tree under Constants.getSDPath(); mkdirs also creates
	 * missing parents, so each path needs no separate parent step and the order of the checks does
	 * not matter. Any exception is swallowed so a storage failure cannot break onResume, and
	 * mkdirs results are not checked.
	 */
	public void makDir() {
		try {
			Log.i("lujingang", "makDir1");
			File logDir = new File(Constants.getSDPath() + "/JalsaTec/log/");
			Log.i("lujingang", "makDir2");
			// Each account path puts the account name in twice, once as the account folder and
			// once under organization; for account "a1" this gives
			// <sd>/.../a1/organization/a1/xml/roster.
			File rosderDir = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/xml/roster");
			File mapDir = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/map/");
			File xmlMapDir = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/xml/map");
			File recordDir = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/notice/record/");
			File downloadDir = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/notice/download/");
			File absenceDir = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/xml/absence/");
			File sponsorImage = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/sponsor_image/");
			File groupMembersDir = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/xml/group_members/");

			if (!absenceDir.exists()) {
				absenceDir.mkdirs();
			}
			if (!sponsorImage.exists()) {
				sponsorImage.mkdirs();
			}
			if (!groupMembersDir.exists()) {
				groupMembersDir.mkdirs();
			}

			if (!logDir.exists()) {
				logDir.mkdirs();
			}
			if (!rosderDir.exists()) {
				rosderDir.mkdirs();
			}
			if (!mapDir.exists()) {
				mapDir.mkdirs();
			}
			if (!xmlMapDir.exists()) {
				xmlMapDir.mkdirs();
			}
			if (!recordDir.exists()) {
				recordDir.mkdirs();
			}
			if (!downloadDir.exists()) {
				downloadDir.mkdirs();
			}

		} catch (Exception e) {
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.disaster_activity);
		// Both extras may be null; a null action means no single action is picked later.
		alertType = getIntent().getStringExtra("alertType");
		action = getIntent().getStringExtra("action");
		isOrganizationChecklist = getIntent().getBooleanExtra("isOrganizationChecklist", false);
		if (alertType != null) {
			isShowAlertCrisis = true;
		}
		try {
			// Reduces the shared tree to its level-0 nodes and collapses them. Removing index i
			// shifts the next node into slot i, so i is stepped back to recheck it; for [R0, C1,
			// C1, R0] both C1 nodes are removed, leaving [R0, R0]. Any exception leaves the tree
			// partly trimmed.
			for (int i = 0; i < ReadXML.checklistRoleTreeNodes.size(); i++) {
				if (ReadXML.checklistRoleTreeNodes.get(i).getLevel() > 0) {
					ReadXML.checklistRoleTreeNodes.get(i).setExpanded(false);
					ReadXML.checklistRoleTreeNodes.remove(i);
					i--;
				} else {
					ReadXML.checklistRoleTreeNodes.get(i).setExpanded(false);
				}
			}
		} catch (Exception e) {}
		// Reset here and in onRestart; onStop sets it back to true.
		Constants.isStop = false;
		JNIMsgProxy.flag = "DisastersActivity";
		Constants.mContext = DisastersActivity.this;
		// initView must run first because initListener uses iv_back_btn and updateBtn, which
		// initView finds, and initListData needs disasterListView before it can set the adapter.
		initView();
		initVarilad();
		initListener();
	}

	/**
	 * The no-argument Handler binds to the calling thread's looper, so this handler runs on the UI
	 * thread and every branch can touch views directly.
	 */
	public void initVarilad() {
		handler = new android.os.Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Message 1 carries "action", "disasterType", "actionId" and "position" in its
				// bundle. It scans ReadXML.disastersList1 for an entry whose trimmed type equals
				// disasterType and whose disaster position equals "position"; the loop does not
				// break, so the last match wins. The index of that entry in the list, not the
				// bundle position, is what is passed on as "position".
				if (msg.what == 1) {
					Bundle b = msg.getData();
					String actionString = b.getString("action");
					String disasterTypeString = b.getString("disasterType");
					int actionId = b.getInt("actionId");
					int p = b.getInt("position");
					int position = 0;
					Disaster disaster = null;
					Log.i("lujingang", "disastersList1.size=" + ReadXML.disastersList1.size() + "p=" + p + "disasterTypeString=" + disasterTypeString);
					for (int i = 0; i < ReadXML.disastersList1.size(); i++) {
						Log.i("lujingang", "type=" + ReadXML.disastersList1.get(i).getType() + "getp=" + ReadXML.disastersList1.get(i).getDisasterPosition());
						if (ReadXML.disastersList1.get(i).getType().trim().equals(disasterTypeString) && ReadXML.disastersList1.get(i).getDisasterPosition() == p) {
							disaster = ReadXML.disastersList1.get(i);
							position = i;
						}
					}
					// With no matching disaster a toast is shown and nothing is opened.
					if (disaster == null) {
						Toast.makeText(DisastersActivity.this, R.string.emergency_str62, 0).show();
						return;
					}
					Intent intent = new Intent();
					intent.setClass(DisastersActivity.this, DisasterDetailsActivity.class);
					intent.putExtra("position", position);
					intent.putExtra("action", actionString);
					intent.putExtra("actionId", actionId);

					Log.i("lujingang", "disaster=" + disaster.getType() + "position=" + position + "actionString=" + actionString);
					startActivity(intent);
				} else if (msg.what == 2) {
					isUpdateNow = false;
					if (loadingProgressBar != null) {
						loadingProgressBar.setVisibility(View.GONE);
					}
					if (updateTextView != null) {
						updateTextView.setText(R.string.emergency_str281);
					}
					if (updateBtn != null) {
						updateBtn.setVisibility(View.VISIBLE);
					}
					// Same rule as in initView and updateTopLay: the update bar is shown only when
					// the global change flag is set and the activity is not in crisis mode.
					if (JNIMsgProxy.isEmergencyChanged && !isShowAlertCrisis) {
						updateLay.setVisibility(View.VISIBLE);
					} else {
						updateLay.setVisibility(View.GONE);
					}
					if (ReadXML.readEmergencyFinished) {
						for (int i = 0; i < ReadXML.checklistRoleTreeNodes.size(); i++) {
							try {
								ReadXML.checklistRoleTreeNodes.get(i).setNeedUpdate(false);
							} catch (Exception e) {}
						}
					}
					initListData();
					updateTopLay();
				} else if (msg.what == 3) {
					if (JNIMsgProxy.isEmergencyChanged && !isShowAlertCrisis) {
						updateLay.setVisibility(View.VISIBLE);
					} else {
						updateLay.setVisibility(View.GONE);
					}
					try {
						Log.i("lujingang", "notifyDataSetChanged1");
						initListData();
					} catch (Exception e) {}

				} else if (msg.what == 4) {
					Log.i("lujingang", "notifyDataSetChanged msg.what=4");
					if (myProgress != null && myProgress.isShowing()) {
						myProgress.dismiss();
					}
					// The toast is shown only when the state is 2; any other state just refreshes
					// the list.
					if (ReadXML.readOtherChecklistState == 2) {
						Toast.makeText(DisastersActivity.this, R.string.emergency_str331, 0).show();
					}
					initListData();
				} else if (msg.what == 5) {
					Log.i("lujingang", "notifyDataSetChanged msg.what=5");
					myProgress = new LoadingDialog(DisastersActivity.this, R.layout.view_tips_loading2);
					myProgress.setCancelable(true);
					myProgress.setCanceledOnTouchOutside(true);
					myProgress.show();
				} else if (msg.what == 6) {
					// The updateLay check skips the refresh until initView has found the views.
					if (updateLay != null) {
						updateTopLay();
						initListData();
					}

				}
				super.handleMessage(msg);
			}

		};
		screenHandler = handler;
	}

	/**
	 * Reads this account's stored blob from DisasterDataBase and deserializes it; returns null
	 * when there is no row or when deserialization throws.
	 */
	public Object getDisasterData() {
		DisasterDataBase mDisasterDataBase = new DisasterDataBase(this);
		byte[] data = mDisasterDataBase.findDisaster(Constants.account);
		Object obj = null;
		if (data != null) {
			try {
				obj = byteArrayToObject(data);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return obj;
		}
		return null;
	}

	/**
	 * Plain Java deserialization of the whole object graph, also used by initListData to finish
	 * deep copies. A null array makes the ByteArrayInputStream constructor throw
	 * NullPointerException, which callers catch.
	 */
	public Object byteArrayToObject(byte[] bytes) throws Exception {
		ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
		Object obj = ois.readObject();
		ois.close();
		return obj;
	}

	/**
	 * While a download runs it starts another spinner poll through loadIcon and shows the
	 * in-progress text, then checks versions off the UI thread.
	 */
	public void updateTopLay() {
		Log.i("lujingang", "updateTopLay1");
		if (isUpdateNow) {
			if (updateBtn != null) {
				loadIcon();
				updateBtn.setVisibility(View.GONE);
				updateTextView.setText(R.string.emergency_str282);
			}
		}

		new AsyncTask<Boolean, Boolean, Boolean>() {

			@Override
			protected Boolean doInBackground(Boolean... params) {
				// The role's MyXml list is looked up under the lowercased role, or "null" when the
				// role is null. For each entry, the stored version under the lowercased key
				// "permission_<role>" and the local file, named from the URL after its last '/'
				// (".../files/chk.xml" gives "chk.xml"), are checked against the role node with
				// the same trimmed, case-insensitive title. That node counts as current only when
				// the versions match and the file exists.
				boolean isChanged = false;
				SharedPreferences rolesp = getSharedPreferences("xml" + Constants.account, MODE_PRIVATE);
				List<MyXml> myXmls = ReadXML.permissionCheckList.get(("" + BusinessConstants.role).toLowerCase());
				if (myXmls != null) {
					Log.i("lujingang", "deletefile7 myXmls.size=" + myXmls.size());
					for (int i = 0; i < myXmls.size(); i++) {
						String rolestring = "";
						try {
							rolestring = rolesp.getString(("permission_" + myXmls.get(i).getRole()).toLowerCase(), "");
						} catch (Exception e) {}
						String url = myXmls.get(i).getUrl();
						// With no '/' in the URL, lastIndexOf returns -1 and the whole URL becomes
						// the file name.
						String fileName = url.substring(url.lastIndexOf("/") + 1);
						File xmlFile = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/xml/permission/" + fileName);
						for (int j = 0; j < ReadXML.checklistRoleTreeNodes.size(); j++) {
							try {
								if (ReadXML.checklistRoleTreeNodes.get(j).isRoleNode() && ReadXML.checklistRoleTreeNodes.get(j).getTitle().trim().toLowerCase().equals(("" + myXmls.get(i).getRole()).trim().toLowerCase())) {

									if (rolestring.equals("" + myXmls.get(i).getVersion()) && xmlFile.exists()) {
										ReadXML.checklistRoleTreeNodes.get(j).setNeedUpdate(false);
									} else {
										// isChanged is never reset inside the loop, so a single
										// stale role is enough to flag the whole list.
										isChanged = true;
										ReadXML.checklistRoleTreeNodes.get(j).setNeedUpdate(true);
										isChanged = true;
										break;
									}
									break;
								}
							} catch (Exception e) {}
						}
					}
				}
				// Writes the global flag only when it differs and returns whether it changed;
				// onPostExecute reads the flag itself rather than the result.
				if (isChanged != JNIMsgProxy.isEmergencyChanged) {
					JNIMsgProxy.isEmergencyChanged = isChanged;
					return true;
				}
				return false;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// Runs on the UI thread, so the bar visibility can be set directly from the
				// freshly updated flag.
				if (updateLay != null) {
					if (JNIMsgProxy.isEmergencyChanged && updateLay != null && !isShowAlertCrisis) {
						updateLay.setVisibility(View.VISIBLE);
					} else if (updateLay != null) {
						updateLay.setVisibility(View.GONE);
					}
				}
				super.onPostExecute(result);
			}

		}.execute();
	}

	/**
	 * updateTopLay runs before the list view is found because it touches only the update bar
	 * views.
	 */
	public void initView() {
		tv_title = (TextView) findViewById(R.id.tv_common_title);
		tv_title.setText(R.string.emergency_str9);
		iv_back_btn = (ImageView) findViewById(R.id.back_btn);
		updateLay = (RelativeLayout) findViewById(R.id.update_emergency_lay);
		updateBtn = (ImageView) findViewById(R.id.update_btn);
		loadingProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
		updateTextView = (TextView) findViewById(R.id.update_textview);
		updateTopLay();

		disasterListView = (ListView) findViewById(R.id.disaster_listView);
		disasterLinearLayout = (LinearLayout) findViewById(R.id.disaster_lay);

		Log.i("lujingang", "ReadXML.checklistRoleTreeNodes.size=" + ReadXML.checklistRoleTreeNodes.size());
		// A blank or null role skips the cleanup. Otherwise, when neither the role nor "all other
		// roles" has an entry in newEmergencyMyXml and BusinessMainActivity.isEmergency is false,
		// the shared tree is cleared and emergency.xml is deleted, so the list built next is
		// empty.
		if (BusinessConstants.role != null && !BusinessConstants.role.trim().equals("")) {
			if (ReadXML.newEmergencyMyXml.get(("" + BusinessConstants.role).toLowerCase()) == null && ReadXML.newEmergencyMyXml.get(("All Other Roles").toLowerCase()) == null) {
				if (ReadXML.checklistRoleTreeNodes != null && ReadXML.checklistRoleTreeNodes.size() > 0) {
					if (!BusinessMainActivity.isEmergency) {
						Log.i("lujingang", "disasterActivity ReadXML.checklistRoleTreeNodes.clear()");
						ReadXML.checklistRoleTreeNodes.clear();
						File emergencyXmlFile = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/xml/emergency.xml");
						if (emergencyXmlFile.exists()) {
							emergencyXmlFile.delete();
						}
					}
				}

			}
		}

		if (JNIMsgProxy.isEmergencyChanged && !isShowAlertCrisis) {
			updateLay.setVisibility(View.VISIBLE);
		} else {
			updateLay.setVisibility(View.GONE);
		}
		initListData();
	}

	public void initListener() {
		iv_back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// When Constants.isOffline is set, only a toast is shown. Otherwise every row in
		// DisasterDataBase is deleted first, even when the role has no checklists to download.
		updateBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Constants.isOffline) {
					Toast.makeText(DisastersActivity.this, R.string.network_error, 0).show();
					return;
				}
				try {
					MyLog.write("lujingang", "load0");
					List<MyXml> myXmls = ReadXML.permissionCheckList.get(("" + BusinessConstants.role).toLowerCase());
					DisasterDataBase mDisasterDataBase = new DisasterDataBase(DisastersActivity.this);
					mDisasterDataBase.deleteAll();
					if (myXmls != null && myXmls.size() > 0) {
						// The finished flag is cleared and isUpdateNow set before loadIcon,
						// because loadIcon starts its polling thread only when isUpdateNow is
						// true, and the thread would exit at once if the flag were still true.
						ReadXML.readEmergencyFinished = false;
						MyLog.write("lujingang", "load0");
						isUpdateNow = true;
						loadIcon();
						MyLog.write("lujingang", "load1");
						updateBtn.setVisibility(View.GONE);
						MyLog.write("lujingang", "load2");
						updateTextView.setText(R.string.emergency_str282);
						MyLog.write("lujingang", "load3");
					}
					// In the background, each role whose stored "permission_" version differs from
					// its MyXml version is recorded in updateRoleMap and has its local file
					// deleted. The matching role node in this activity's list loses its children
					// and is collapsed. Every role's version is then written under
					// "emergency_permissionCheckList" plus the role name as given, and the
					// download runs on this same background thread; onPostExecute then refreshes
					// the adapter.
					new AsyncTask<Void, Void, Void>() {

						@Override
						protected void onPostExecute(Void result) {
							if (treeListAdapter != null) {
								treeListAdapter.notifyDataSetChanged();
							}
							super.onPostExecute(result);
						}

						@Override
						protected Void doInBackground(Void... params) {
							updateRoleMap.clear();
							if (myXmls != null && myXmls.size() > 0) {
								SharedPreferences rolesp = Constants.mContext.getSharedPreferences("xml" + Constants.account, MODE_PRIVATE);
								for (int i = 0; i < myXmls.size(); i++) {
									MyXml disasterRole = myXmls.get(i);
									String rolestring = rolesp.getString(("permission_" + disasterRole.getRole()).toLowerCase(), "");
									String url = "" + disasterRole.getUrl();
									url = url.trim();
									String fileName = url.substring(url.lastIndexOf("/") + 1);
									File updateXmlFile = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/xml/permission/" + fileName);
									// A missing stored value reads as the empty-string default, so
									// a role never stored before is treated as changed.
									if (!rolestring.equals(disasterRole.getVersion())) {
										updateRoleMap.put(disasterRole.getRole().trim().toLowerCase(), "");
										updateXmlFile.delete();
										Log.i("lujingang", "delete disasterRole=" + disasterRole.getRole());
										// This walks the activity's own list. In normal mode it
										// holds the same node objects as
										// ReadXML.checklistRoleTreeNodes, because addAll copies
										// references, so clearing children here also changes the
										// shared tree; in crisis mode it holds deserialized
										// copies.
										for (int j = 0; j < checklistRoleTreeNodes.size(); j++) {
											TreeNode treeNode = checklistRoleTreeNodes.get(j);
											if (treeNode.isRoleNode() && treeNode.getHasChild()) {

												if (treeNode.getTitle().toLowerCase().trim().equals(disasterRole.getRole().toLowerCase().trim())) {
													treeNode.getChildNodes().clear();
													treeNode.setHasChild(false);
													treeNode.setExpanded(false);
													break;
												}

											}
										}
									}
									disasterRole = myXmls.get(i);
									SharedPreferences.Editor editor = rolesp.edit();
									editor.putString("emergency_permissionCheckList" + disasterRole.getRole(), "" + disasterRole.getVersion());
									editor.commit();
								}
								new ReadXML().downPermissionCheckListXml(myXmls);
							}

							return null;
						}
					}.execute();
				} catch (Exception e) {
					MyLog.write("lujingang", "load error=" + e.toString());
				}

			}
		});
	}

	/**
	 * Shows the spinner. When a download is running, a thread checks ReadXML.readEmergencyFinished
	 * once per second, keeps polling until it becomes true, then clears isUpdateNow and posts
	 * message 2.
	 */
	public void loadIcon() {
		if (loadingProgressBar != null) {
			loadingProgressBar.setVisibility(View.VISIBLE);
		}
		if (isUpdateNow) {
			Thread loadThread = new Thread() {
				@Override
				public void run() {
					while (true) {
						if (ReadXML.readEmergencyFinished) {
							break;
						}
						try {
							sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					isUpdateNow = false;
					// Posts to whichever instance currently owns the static handler; if the
					// activity has been destroyed and the handler cleared, the message is skipped.
					if (handler != null) {
						handler.sendEmptyMessage(2);
					}
					super.run();
				}

			};
			loadThread.start();
		}
	}

	@Override
	protected void onRestart() {
		// Restores the current-activity marker and the not-stopped flag that onStop set to true.
		JNIMsgProxy.flag = "DisastersActivity";
		Constants.isStop = false;
		super.onRestart();
	}

	public void onDestroy() {
		if (screenHandler != null) {
			// A null token removes every pending message and callback on this handler, so nothing
			// queued runs against a destroyed activity.
			screenHandler.removeCallbacksAndMessages(null);
			if (handler == screenHandler) {
				handler = null;
			}
		}
		super.onDestroy();
	};

	@Override
	protected void onStop() {
		Constants.isStop = true;
		super.onStop();
	}

	/**
	 * In normal mode the adapter list gets the shared tree's node references. In crisis mode it
	 * builds crisisNodes, a list of synthetic level-0 directory nodes, each wrapping a deep copy
	 * of one matching level-1 crisis node, so trimming children never alters the shared tree.
	 */
	public void initListData() {
		Log.i("lujingang", "updateList isShowAlertCrisis=" + isShowAlertCrisis);
		if (isShowAlertCrisis) {
			List<TreeNode> crisisNodes = new ArrayList<TreeNode>();
			// Crisis titles are compared trimmed and case-insensitive with alertType. The outer
			// loop goes on across directories, so the same crisis title under several directories
			// adds one wrapper for each.
			if (isOrganizationChecklist) {

				for (int i = 0; i < ReadXML.checklistRoleTreeNodes.size(); i++) {
					TreeNode ParentTreeNode = ReadXML.checklistRoleTreeNodes.get(i);
					if (ParentTreeNode.getLevel() == 0 && ParentTreeNode.getIsDirectory()) {
						List<TreeNode> treeNodes = ParentTreeNode.getChildNodes();
						for (int j = 0; j < treeNodes.size(); j++) {
							TreeNode treeNode = treeNodes.get(j);
							if (treeNode.getLevel() == 1 && treeNode.getTitle().toLowerCase().trim().equals(alertType.toLowerCase().trim())) {
								List<TreeNode> actionNodes = treeNode.getChildNodes();
								boolean isFoundAction = false;
								// When an action is given and the crisis has children, only the
								// child whose title matches the action is kept; if none matches,
								// nothing is added for that crisis. With no action or no children,
								// the whole crisis is copied.
								if (actionNodes != null && actionNodes.size() > 0 && action != null && !action.equals("")) {
									for (int k = 0; k < actionNodes.size(); k++) {
										TreeNode actionTreeNode = actionNodes.get(k);
										if (actionTreeNode.getTitle().trim().toLowerCase().equals(action.trim().toLowerCase())) {
											// deep copy of the crisis node through serialization
											byte[] bytes = null;
											try {
												ByteArrayOutputStream bos = new ByteArrayOutputStream();
												ObjectOutputStream oos = new ObjectOutputStream(bos);
												oos.writeObject(treeNode);
												oos.close();
												bytes = bos.toByteArray();
												bos.close();
											} catch (IOException e) {
												e.printStackTrace();
											}
											try {
												TreeNode newTreeNode = (TreeNode) byteArrayToObject(bytes);
												// Serialization keeps list order, so index k in the
												// copy is the same action that matched in the
												// original.
												TreeNode actionTreeNode2 = newTreeNode.getChildNodes().get(k);
												newTreeNode.getChildNodes().clear();
												newTreeNode.getChildNodes().add(actionTreeNode2);
												// The wrapper copies only the parent's title, level
												// 0 and directory flag; no other property of the
												// original parent is carried over.
												TreeNode newParentTreeNode = new TreeNode(ParentTreeNode.getTitle());
												newParentTreeNode.setLevel(0);
												newParentTreeNode.setIsDirectory(true);
												newParentTreeNode.getChildNodes().add(newTreeNode);
												crisisNodes.add(newParentTreeNode);
											} catch (Exception e) {
												e.printStackTrace();
											}
											isFoundAction = true;
											break;
										}
									}
								} else {
									byte[] bytes = null;
									try {
										ByteArrayOutputStream bos = new ByteArrayOutputStream();
										ObjectOutputStream oos = new ObjectOutputStream(bos);
										oos.writeObject(treeNode);
										oos.close();
										bytes = bos.toByteArray();
										bos.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
									try {
										TreeNode newTreeNode = (TreeNode) byteArrayToObject(bytes);
										TreeNode newParentTreeNode = new TreeNode(ParentTreeNode.getTitle());
										newParentTreeNode.setLevel(0);
										newParentTreeNode.setIsDirectory(true);
										newParentTreeNode.getChildNodes().add(newTreeNode);
										crisisNodes.add(newParentTreeNode);
									} catch (Exception e) {
										e.printStackTrace();
									}
									break;
								}
								if (isFoundAction) {
									break;
								}

							}
						}
					}
				}
			} else {
				// Splits at the first colon and requires text after it: "Fire:Evacuate" gives type
				// "Fire" and action "Evacuate", and "Fire:A:B" gives action "A:B". An input like
				// "Fire:" goes to the whole-string match below.
				if (alertType.contains(":") && alertType.indexOf(":") < alertType.length() - 1) {
					String crisisTypeString = alertType.substring(0, alertType.indexOf(":"));
					String crisisActionString = alertType.substring(alertType.indexOf(":") + 1);
					boolean isFoundCrisis = false;
					for (int i = 0; i < ReadXML.checklistRoleTreeNodes.size(); i++) {
						TreeNode ParentTreeNode = ReadXML.checklistRoleTreeNodes.get(i);
						if (ParentTreeNode.getLevel() == 0 && ParentTreeNode.getIsDirectory()) {
							List<TreeNode> treeNodes = ParentTreeNode.getChildNodes();
							for (int j = 0; j < treeNodes.size(); j++) {
								TreeNode treeNode = treeNodes.get(j);
								if (treeNode.getLevel() == 1 && treeNode.getTitle().toLowerCase().trim().equals(crisisTypeString.toLowerCase().trim())) {
									List<TreeNode> actionNodes = treeNode.getChildNodes();
									boolean isFoundAction = false;
									if (actionNodes != null && actionNodes.size() > 0 && crisisActionString != null && !crisisActionString.equals("")) {
										for (int k = 0; k < actionNodes.size(); k++) {
											TreeNode actionTreeNode = actionNodes.get(k);
											if (actionTreeNode.getTitle().trim().toLowerCase().equals(crisisActionString.trim().toLowerCase())) {
												byte[] bytes = null;
												try {
													ByteArrayOutputStream bos = new ByteArrayOutputStream();
													ObjectOutputStream oos = new ObjectOutputStream(bos);
													oos.writeObject(treeNode);
													oos.close();
													bytes = bos.toByteArray();
													bos.close();
												} catch (IOException e) {
													e.printStackTrace();
												}
												try {
													TreeNode newTreeNode = (TreeNode) byteArrayToObject(bytes);
													TreeNode actionTreeNode2 = newTreeNode.getChildNodes().get(k);
													newTreeNode.getChildNodes().clear();
													newTreeNode.getChildNodes().add(actionTreeNode2);
													TreeNode newParentTreeNode = new TreeNode(ParentTreeNode.getTitle());
													newParentTreeNode.setLevel(0);
													newParentTreeNode.setIsDirectory(true);
													newParentTreeNode.getChildNodes().add(newTreeNode);
													crisisNodes.add(newParentTreeNode);
													// isFoundCrisis is set only after a copy is actually
													// added, so a failed copy or an unmatched action
													// still lets the fallback run.
													isFoundCrisis = true;
												} catch (Exception e) {
													e.printStackTrace();
												}
												isFoundAction = true;
												break;
											}
										}
									} else {
										byte[] bytes = null;
										try {
											ByteArrayOutputStream bos = new ByteArrayOutputStream();
											ObjectOutputStream oos = new ObjectOutputStream(bos);
											oos.writeObject(treeNode);
											oos.close();
											bytes = bos.toByteArray();
											bos.close();
										} catch (IOException e) {
											e.printStackTrace();
										}
										try {
											TreeNode newTreeNode = (TreeNode) byteArrayToObject(bytes);
											TreeNode newParentTreeNode = new TreeNode(ParentTreeNode.getTitle());
											newParentTreeNode.setLevel(0);
											newParentTreeNode.setIsDirectory(true);
											newParentTreeNode.getChildNodes().add(newTreeNode);
											crisisNodes.add(newParentTreeNode);
											isFoundCrisis = true;
										} catch (Exception e) {
											e.printStackTrace();
										}
										break;
									}
									if (isFoundAction) {
										break;
									}

								}
							}
						}
					}
					// no crisis matched by type and action, match the whole alert type instead
					if (!isFoundCrisis) {
						// The fallback lowercases but does not trim, so it matches only crisis
						// titles that equal the full "type:action" string exactly.
						for (int i = 0; i < ReadXML.checklistRoleTreeNodes.size(); i++) {
							TreeNode ParentTreeNode = ReadXML.checklistRoleTreeNodes.get(i);
							if (ParentTreeNode.getLevel() == 0 && ParentTreeNode.getIsDirectory()) {
								List<TreeNode> treeNodes = ParentTreeNode.getChildNodes();
								for (int j = 0; j < treeNodes.size(); j++) {
									TreeNode treeNode = treeNodes.get(j);
									if (treeNode.getLevel() == 1 && treeNode.getTitle().toLowerCase().equals(alertType.toLowerCase())) {
										byte[] bytes = null;
										try {
											ByteArrayOutputStream bos = new ByteArrayOutputStream();
											ObjectOutputStream oos = new ObjectOutputStream(bos);
											oos.writeObject(treeNode);
											oos.close();
											bytes = bos.toByteArray();
											bos.close();
										} catch (IOException e) {
											e.printStackTrace();
										}
										try {
											TreeNode newTreeNode = (TreeNode) byteArrayToObject(bytes);
											TreeNode newParentTreeNode = new TreeNode(ParentTreeNode.getTitle());
											newParentTreeNode.setLevel(0);
											newParentTreeNode.setIsDirectory(true);
											newParentTreeNode.getChildNodes().add(newTreeNode);
											crisisNodes.add(newParentTreeNode);
										} catch (Exception e) {
											e.printStackTrace();
										}
										break;
									}
								}
							}
						}
					}
				} else {
					// With no usable colon, alertType must equal a crisis title exactly once
					// lowercased, with no trimming.
					for (int i = 0; i < ReadXML.checklistRoleTreeNodes.size(); i++) {
						TreeNode ParentTreeNode = ReadXML.checklistRoleTreeNodes.get(i);
						if (ParentTreeNode.getLevel() == 0 && ParentTreeNode.getIsDirectory()) {
							List<TreeNode> treeNodes = ParentTreeNode.getChildNodes();
							for (int j = 0; j < treeNodes.size(); j++) {
								TreeNode treeNode = treeNodes.get(j);
								if (treeNode.getLevel() == 1 && treeNode.getTitle().toLowerCase().equals(alertType.toLowerCase())) {
									byte[] bytes = null;
									try {
										ByteArrayOutputStream bos = new ByteArrayOutputStream();
										ObjectOutputStream oos = new ObjectOutputStream(bos);
										oos.writeObject(treeNode);
										oos.close();
										bytes = bos.toByteArray();
										bos.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
									try {
										TreeNode newTreeNode = (TreeNode) byteArrayToObject(bytes);
										TreeNode newParentTreeNode = new TreeNode(ParentTreeNode.getTitle());
										newParentTreeNode.setLevel(0);
										newParentTreeNode.setIsDirectory(true);
										newParentTreeNode.getChildNodes().add(newTreeNode);
										crisisNodes.add(newParentTreeNode);
									} catch (Exception e) {
										e.printStackTrace();
									}
									break;
								}
							}
						}
					}
				}
			}
			// With exactly one wrapper, the list skips both header levels. Each kept crisis's
			// action children get level -1 and are listed directly; for one crisis with one
			// matched action, the list holds that single action node.
			if (crisisNodes.size() == 1) {
				checklistRoleTreeNodes.clear();
				List<TreeNode> treeNodes = crisisNodes.get(0).getChildNodes();
				for (int i = 0; i < treeNodes.size(); i++) {
					try {
						List<TreeNode> treeNodes2 = treeNodes.get(i).getChildNodes();
						for (int j = 0; j < treeNodes2.size(); j++) {
							treeNodes2.get(j).setLevel(-1);
						}
					} catch (Exception e) {}
					checklistRoleTreeNodes.addAll(treeNodes.get(i).getChildNodes());
				}
			} else {
				// With zero matches the list ends up empty; with several, the wrappers are shown
				// and the title is set back to the general checklist title.
				checklistRoleTreeNodes.clear();
				checklistRoleTreeNodes.addAll(crisisNodes);
				if (crisisNodes.size() > 1) {
					tv_title.setText(R.string.emergency_str9);
				}
			}
			// The adapter is created once with the crisis-mode flag and reused afterwards; later
			// calls only mutate the shared list and notify.
			if (treeListAdapter == null) {
				treeListAdapter = new TreeListAdapter(this, checklistRoleTreeNodes, 1, isShowAlertCrisis);
				disasterListView.setAdapter(treeListAdapter);
			} else {
				treeListAdapter.notifyDataSetChanged();
			}
		} else {
			Log.i("lujingang", "updateList=" + ReadXML.checklistRoleTreeNodes.size());
			// References are copied, not nodes, so changes to node state made through the adapter
			// also show up in ReadXML's tree.
			checklistRoleTreeNodes.clear();
			checklistRoleTreeNodes.addAll(ReadXML.checklistRoleTreeNodes);
			if (treeListAdapter == null) {
				treeListAdapter = new TreeListAdapter(this, checklistRoleTreeNodes, 1, isShowAlertCrisis);
				disasterListView.setAdapter(treeListAdapter);
			} else {
				treeListAdapter.notifyDataSetChanged();
			}
		}

	}

	public void getCrisisNodes(List<TreeNode> checklistRoleTreeNodes) {
	}

}
