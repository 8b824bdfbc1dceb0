/*
 * Shows contacts in two tabs: an internal tab that is either a collapsible department tree or a
 * flat A–Z list, and an external tab of emergency contacts grouped by category or sorted by name.
 * The data lives in static collections on ReadContactXmlByPull and ReadXML; the activity copies
 * them into its own lists and refreshes the adapters. Background work reaches the screen through
 * two static Handlers created in initVarilad. onDestroy clears them only while they still belong
 * to this instance. onCreate has to run initVarilad, initView and then initLIstener in that order,
 * because the listeners use views found in initView and initView may already post to
 * contactHandler.
 */
package com.zallania.android.mobile_emergency.app.activity.emergency;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.gesture.GestureOverlayView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.base.BaseTabActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.ReadContactXml;
import com.zallania.android.mobile_emergency.app.activity.school_contact.ReadContactXmlByPull;
import com.zallania.android.mobile_emergency.app.activity.school_contact.TreeNode;
import com.zallania.android.mobile_emergency.app.activity.sortlistview.CharacterParser;
import com.zallania.android.mobile_emergency.app.activity.sortlistview.SideBar;
import com.zallania.android.mobile_emergency.app.adapter.TreeListAdapter;
import com.zallania.android.mobile_emergency.app.entity.EmergencyContacts;
import com.zallania.android.mobile_emergency.app.entity.Member;
import com.zallania.jalsatec.dialog.LoadingDialog;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.service.BackGroundService;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.JNIMsgProxy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/**
 * ListAdapter and getAlpha are inner members because they read currentTabId and
 * extCatagorySortType directly. So the header style and the click target of a row depend on which
 * tab is showing when the row is drawn.
 */
public class EmergencyContactsActivity extends BaseTabActivity implements View.OnTouchListener, GestureOverlayView.OnGestureListener {
	private ListView personList1, personList2;
	private ListAdapter internalAdapter, extAdapter;
	private BaseAdapter internalNodesAdapter;
	/**
	 * Working copies that the adapters hold by reference; they are cleared and refilled in place,
	 * never replaced, so an existing adapter sees new content after notifyDataSetChanged.
	 */
	List<EmergencyContacts> extList = new ArrayList<EmergencyContacts>();
	List<EmergencyContacts> internalList = new ArrayList<EmergencyContacts>();
	/**
	 * 0 while the internal tab is showing, 1 for the external tab; set in onTabChanged and read by
	 * ListAdapter.getView and its click handler.
	 */
	int currentTabId = 0;
	int sortType = 1;
	int mCurSelectTabIndex;
	ImageView iv_back, iv_back2, updateBtn1, updateBtn2;
	ProgressDialog myProgress;
	/**
	 * Visible rows of the department tree. Expanded children are inserted after their parent, and
	 * collapsed ones are removed again in onResume.
	 */
	ArrayList<TreeNode> treeNodes = new ArrayList<TreeNode>();
	TabHost tabHost;
	RelativeLayout tabHostBottom, updateLay1, updateLay2;
	/**
	 * Tab bar height saved in onCreate so initTab and showTab can restore it after it has been
	 * hidden.
	 */
	int srcTabHeight = 0;
	TextView updateTextView1, updateTextView2,tv_title1,tv_title2;
	/**
	 * Static so that other classes and worker threads can post to the live instance.
	 * contactHandler reloads lists (what 1 and 3 internal, 2 external); handler opens member
	 * details (2) and applies external update results (3, 4).
	 */
	public static Handler contactHandler, handler;
	/**
	 * References to the handlers this instance created. onDestroy compares against them so that it
	 * does not null out handlers a newer instance has already installed.
	 */
	private Handler ownContactHandler, ownHandler;
	ProgressBar loadingProgressBar, loadingProgressBar2;
	/**
	 * internalCatagorySortType: 0 shows the department tree, 1 the flat name list.
	 * extCatagorySortType: 0 groups by category, 1 sorts by name.
	 */
	int internalCatagorySortType = 0, extCatagorySortType = 0,listSize=0;
	boolean isInternalSorting = false;
	public static boolean isInterCatagorySorting, isInterAZSorting;
	/**
	 * Static so that an update still running survives the activity being recreated. initView and
	 * updateTabData then show the in-progress state instead of the update button.
	 */
	public static boolean isUpdateNow = false, isUpdateNow2 = false;
	SideBar sideBar;
	TextView dialog,internal_dialog;
	SideBar internal_sidrbar;
	public List<ImageView> imageList = new ArrayList<ImageView>();
	LinearLayout sort_lay1, sort_lay2;
	boolean isExtralSorting = false;
	TextView tv_by_az, tv_by_catagory, tv_by_az2,tv_by_catagory2;
	TextView tv_sort_tag,tv_sort_tag2;
	LoadingDialog sortProgress;
	boolean isExteaTabOneSorted=false,isExteaTabTwoSorted=false;
	boolean isInternalTabOneSorted=false,isInternalTabTwoSorted=false;
	@Override
	public void onBackPressed() {
		handler = null;
		finish();
		super.onBackPressed();
	}
	@Override
	protected void onResume() {
		Constants.mContext = this;
		JNIMsgProxy.flag = "EmergencyContactsActivity";

		if (BackGroundService.handler != null) {
			// Message 16 to the service is delayed by one second; the service handler may not
			// exist yet, hence the null check.
			BackGroundService.handler.sendEmptyMessageDelayed(16, 1000);
		}
		// collapse the children of every closed directory node
		try{
			// For each collapsed directory, the rows directly after it with a deeper level are its
			// descendants and are removed. Example: levels [0 dir collapsed, 1, 2, 0] removes the
			// level 1 and level 2 rows and stops at the next level 0 row. Any exception is
			// ignored, which leaves the list as it was at that point.
			for(int i=0;i<treeNodes.size();i++){
				TreeNode node = treeNodes.get(i);
				if(!node.isExpanded()&&node.getIsDirectory()){
					ArrayList<TreeNode> temChildNodes  = new ArrayList<TreeNode>();
					for (int j=i+1;j<treeNodes.size();j++){
						// The scan stops at the first row whose level is not deeper, so siblings
						// and later branches are kept.
						if(node.getLevel()<treeNodes.get(j).getLevel())
						{
							treeNodes.get(j).setExpanded(false);
							temChildNodes.add(treeNodes.get(j));
						}else{						
							break;
						}
					}
					// Removal happens after the inner scan, so the indices used while scanning
					// stay valid.
					treeNodes.removeAll(temChildNodes);		
				}
			}
		}catch(Exception e){
			
		}
		

		// Only one of the two internal adapters is in use at a time, so each is null-checked
		// before it is refreshed.
		if (internalAdapter != null) {
			internalAdapter.notifyDataSetChanged();
		}
		if (extAdapter != null) {
			extAdapter.notifyDataSetChanged();
		}

		super.onResume();

		// After super.onResume, the screen closes itself when the app is flagged inactive.
		if (!Constants.isActive) {
			finish();
		}

		if (MsgHandler.mainHandler != null) {
			Message msg = new Message();
			// The background unread count is reset before main screen message 5 is sent, so the
			// receiver sees zero.
			Constants.backgroundUnReadCount = 0;
			msg.what = 5;
			MsgHandler.mainHandler.sendMessage(msg);
		}
	}

	@Override
	public void onDestroy() {
		// A handler is only cleared if it is still this instance's own; removing pending messages
		// and callbacks stops late posts from running after destroy.
		if (handler == ownHandler) {
			handler = null;
		}
		if (contactHandler == ownContactHandler) {
			contactHandler = null;
		}
		if (ownHandler != null) {
			ownHandler.removeCallbacksAndMessages(null);
		}
		if (ownContactHandler != null) {
			ownContactHandler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emergency_contatcts_activity);
		Constants.isStop=false;
		Constants.mContext = this;

		JNIMsgProxy.flag = "EmergencyContactsActivity";

		tabHost = this.getTabHost();
		// Tabs "one" and "two" are added in this order, so composeLayout fills imageList with the
		// internal tab icon at index 0 and the external one at index 1. onTabChanged relies on
		// that order.
		tabHost.addTab(tabHost
				.newTabSpec("one")
				.setIndicator(
						composeLayout(getString(R.string.emergency_str91),
								R.mipmap.internal_contact_tab1))
				.setContent(R.id.emergency_tab1));
		tabHost.addTab(tabHost
				.newTabSpec("two")
				.setIndicator(
						composeLayout(getString(R.string.emergency_str92),
								R.mipmap.ext_contact_tab2))
				.setContent(R.id.emergency_tab2));
		tabHost.setCurrentTab(0);
		tabHost.getTabWidget().setDividerDrawable(null);

		// Read before initTab can hide the bar, so the original height is kept.
		srcTabHeight = tabHost.getTabWidget().getLayoutParams().height;

		BackGroundService.tabId = 0;
		currentTabId = 0;
		mCurSelectTabIndex = 0;

		// Colours the title of tab 0 as selected and the others as unselected. A tab layout
		// without a tab_tv view throws, and that exception is swallowed.
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			if (i == mCurSelectTabIndex) {
				try {
					TextView tv = (TextView) tabHost.getTabWidget().getChildAt(mCurSelectTabIndex).findViewById(R.id.tab_tv);
					Log.i("appdebug", "tv==null" + (tv == null));
					tv.setTextColor(getResources().getColor(R.color.tab_pressed_color));
				} catch (Exception e) {
				}
			} else {
				try{
					((TextView) tabHost.getTabWidget().getChildAt(i).findViewById(R.id.tab_tv)).setTextColor(getResources().getColor(R.color.tab_no_pressed_color));
				
				}catch(Exception e){
					
				}
				
			}
		}

		// Order matters: handlers first, then views, then listeners that use those views, then tab
		// visibility, then the first data load.
		initVarilad();
		initView();
		initLIstener();
		initTab();
		initListData();

	}

	/**
	 * Trims the shared static department list down to its top-level nodes, all collapsed, so every
	 * visit starts from a folded tree.
	 */
	public void initListData() {
		// keep only the top-level department nodes, all collapsed
		try{
			for (int i = 0; i < ReadContactXmlByPull.departMentTreeNodes.size(); i++) {
				if (ReadContactXmlByPull.departMentTreeNodes.get(i).getLevel() > 0) {
					ReadContactXmlByPull.departMentTreeNodes.get(i).setExpanded(false);
					// Removing at i shifts the next node into slot i, so i is decremented to check
					// that node too. Example: levels [0, 1, 1, 0] becomes [0, 0].
					ReadContactXmlByPull.departMentTreeNodes.remove(i);
					i--;
				} else {
					ReadContactXmlByPull.departMentTreeNodes.get(i).setExpanded(false);
				}
			}
		}catch(Exception e){
			
		}
		

		initInternalListData();
	}
	/**
	 * Picks the adapter that matches the internal mode. When one adapter is created the other
	 * reference is set to null, so switching modes back later builds and attaches a fresh adapter
	 * instead of refreshing one that is no longer attached.
	 */
	public void initInternalListData() {
		if(internalCatagorySortType==0){
			treeNodes.clear();
			// The tree shares node objects with the static department list, so the setExpanded
			// calls below also change those static nodes.
			treeNodes.addAll(ReadContactXmlByPull.departMentTreeNodes);
			if (internalNodesAdapter == null) {
				for (int i = 0; i < treeNodes.size(); i++) {
					treeNodes.get(i).setExpanded(false);
				}
				internalAdapter = null;
				internalNodesAdapter = new TreeListAdapter(this, treeNodes, 2, false);

				personList1.setAdapter(internalNodesAdapter);

			} else {
				for (int i = 0; i < treeNodes.size(); i++) {
					treeNodes.get(i).setExpanded(false);
				}
				internalNodesAdapter.notifyDataSetChanged();
			}
		}else{
			internalList.clear();
			internalList.addAll(ReadContactXmlByPull.emergencyContacts);	
			if (internalAdapter == null) {
				internalNodesAdapter = null;
				
				// ListAdapter builds its section index only in its constructor. Later reloads
				// through notifyDataSetChanged keep the sections computed from the first contents.
				internalAdapter = new ListAdapter(this, internalList,ReadContactXmlByPull.internalNameSortType);
				
				personList1.setAdapter(internalAdapter);
			} else {
				internalAdapter.notifyDataSetChanged();
				if(internalAdapter!=null){
					internalAdapter.setSortType(ReadContactXmlByPull.internalNameSortType);
				}
				
			}
		}
		
	}

	/**
	 * Both external modes use the same ListAdapter. The mode changes only which static list is
	 * copied in and, through getView, whether headers show name initials or category names.
	 */
	public void initExtListData() {
		extList.clear();
		if(extCatagorySortType==0){		
            extList.addAll(ReadXML.emergencyContactsSortByCatagory);
            if (extAdapter == null) {
    				
    				extAdapter = new ListAdapter(this, extList, ReadXML.extNameSortType);
    				
    				personList2.setAdapter(extAdapter);
    			} else {
    				extAdapter.notifyDataSetChanged();
    				if(extAdapter!=null){
    					extAdapter.setSortType(ReadXML.extNameSortType);
    				}
    				
    			}
		}else{
			extList.addAll(ReadXML.emergencyContacts);    		    
            if (extAdapter == null){			
				extAdapter = new ListAdapter(this, extList, ReadXML.extNameSortType);					
				personList2.setAdapter(extAdapter);
			}else {
				extAdapter.notifyDataSetChanged();
				if(extAdapter!=null){
					extAdapter.setSortType(ReadXML.extNameSortType);
				}
			}
		}
	}

	public void initTab() {
		Log.i("appdebug", "emergency.size=" + ReadContactXmlByPull.emergencyContacts.size());
		// Without external contacts the whole tab bar and its bottom strip are hidden and the
		// internal tab is forced, because the user would have no way to reach tab two.
		if (ReadXML.isNeedShowExternal) {
			tabHost.getTabWidget().setVisibility(View.VISIBLE);
			tabHostBottom.setVisibility(View.VISIBLE);
			tabHost.getTabWidget().getLayoutParams().height = srcTabHeight;
		} else {
			tabHost.getTabWidget().setVisibility(View.GONE);
			tabHostBottom.setVisibility(View.GONE);
			tabHost.setCurrentTab(0);
		}

	}

	public void showTab() {
		tabHost.getTabWidget().setVisibility(View.VISIBLE);
		tabHostBottom.setVisibility(View.VISIBLE);
		tabHost.getTabWidget().getLayoutParams().height = srcTabHeight;
	}

	/**
	 * Every marker on every tab is hidden first, then the new-icon is shown on tab 0 when internal
	 * contacts changed, or else on tab 1 when emergency contacts changed. Because of the else-if,
	 * tab 1 is not marked while the internal change flag is set.
	 */
	public void initTabNewIcon() {
		try {
			for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
				ImageView tv = (ImageView) tabHost.getTabWidget()
						.getChildAt(i).findViewById(R.id.iv_alert_icon);
				ImageView ivNew = (ImageView) tabHost.getTabWidget()
						.getChildAt(i).findViewById(R.id.iv_new_icon);
				TextView tab_tv_new = (TextView) tabHost.getTabWidget()
						.getChildAt(i).findViewById(R.id.tv_new);
				tab_tv_new.setVisibility(View.GONE);
				ivNew.setVisibility(View.GONE);
				tv.setVisibility(View.GONE);
				if (JNIMsgProxy.isContactChanged && i == 0) {					
						ivNew.setVisibility(View.VISIBLE);
				} else if (ReadXML.isEmergencyContactChanged && i == 1) {
					ivNew.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
		}
	}

	public void initVarilad() {
		// The second setMessage overrides the first, so the dialog shows emergency_str41.
		myProgress = new ProgressDialog(this);
		myProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		myProgress.setMessage(getString(R.string.str1));
		myProgress.setIndeterminate(true);
		myProgress.setCancelable(false);
		myProgress.setMessage(getString(R.string.emergency_str41));
		// A no-argument Handler binds to the Looper of the thread that creates it, here the main
		// thread. This lets worker threads post list reloads that then run on the UI thread.
		contactHandler = new Handler() {

			@Override
			public void handleMessage(final Message msg) {
				if (msg.what == 1) {

					initInternalListData();

				} else if (msg.what == 2) {

					initExtListData();

				} else if (msg.what == 3) {

					initInternalListData();

				}

				super.handleMessage(msg);
			}

		};

		handler = new Handler() {

			@Override
			public void handleMessage(final Message msg) {

				// Several codes are handled as no-ops, so posting them has no effect beyond the
				// base handleMessage.
				if (msg.what == 1) {

				} else if (msg.what == 2) {
					// What 2 carries the Member looked up by a row click. A null member, for an
					// account missing from allMembers, opens nothing.
					Bundle bundle = msg.getData();
					Member mem1 = (Member) bundle.getSerializable("member");
					if (mem1 != null) {
						Intent intent = new Intent();
						intent.setClass(EmergencyContactsActivity.this,InternalDetailsActivity.class);
						intent.putExtra("contact", mem1);
						startActivity(intent);
					}
				} else if (msg.what == 3) {
					// What 3 ends an external update: the in-progress state is cleared, the list
					// is refilled from the static data for the current mode, and the tab bar is
					// shown again in case it was hidden.
					isUpdateNow2 = false;
					if (loadingProgressBar2 != null) {
						loadingProgressBar2.setVisibility(View.GONE);
					}
					if (updateTextView2 != null) {
						updateTextView2.setText(R.string.emergency_str281);
					}
					if (updateBtn2 != null) {
						updateBtn2.setVisibility(View.VISIBLE);
					}
					if(updateLay2!=null){
						updateLay2.setVisibility(View.GONE);
					}
					if (extList != null) {
						extList.clear();
					}
					if(extCatagorySortType==0){		
                        extList.addAll(ReadXML.emergencyContactsSortByCatagory);
	            		
					}else{
						extList.addAll(ReadXML.emergencyContacts);	
					}                
					if (extAdapter != null) {
						extAdapter.notifyDataSetChanged();
					}
					showTab();

					try {
						updateTabData();
					} catch (Exception e) {

					}
				} else if (msg.what == 4) {
					// What 4 refreshes the update bars first and then reloads the external list
					// from the static data.
					try {
						updateTabData();
					} catch (Exception e) {

					}
					if (extList != null) {
						extList.clear();
					}
					if(extCatagorySortType==0){		
                        extList.addAll(ReadXML.emergencyContactsSortByCatagory);
	            		
					}else{
						extList.addAll(ReadXML.emergencyContacts);	
					} 

					if (extAdapter != null) {
						extAdapter.notifyDataSetChanged();
					}
				} else if (msg.what == 5) {

				} else if (msg.what == 6) {

				} else if (msg.what == 7) {

				} else if (msg.what == 8) {

				} else if (msg.what == 9) {

				} else if (msg.what == 10) {

				}

				super.handleMessage(msg);
			}

		};
		// Recorded after both handlers exist, so onDestroy can tell whether the static fields
		// still point to this instance.
		ownContactHandler = contactHandler;
		ownHandler = handler;
	}

	/**
	 * Always shows the spinner. A watcher thread is started only when needDownload is false, so
	 * passing true only shows the spinner; updateTabData and initView use this when an update is
	 * already being watched.
	 */
	public void loadInternalIcon(boolean needDownload) {
		if (loadingProgressBar != null) {
			loadingProgressBar.setVisibility(View.VISIBLE);
		}
		if (!needDownload) {
			// wait until the contact XML has been read, then refresh the internal list
			new Thread() {
				public void run() {
					// Polls once a second until the contact read reports it is finished. The
					// update button resets the flag before calling here, so an old true value
					// cannot end the wait early.
					while (!ReadContactXml.ReadContactXmlFinished) {
						try {
							sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					// The static handler is read at the moment of posting, so after this activity
					// is destroyed the message is dropped, or it goes to a newer instance if one
					// has installed its own.
					if (contactHandler != null) {
						contactHandler.sendEmptyMessage(1);
					}
				};
			}.start();

		}
	}

	public void loadExtIcon(boolean needDownload) {
		if (loadingProgressBar2 != null) {
			loadingProgressBar2.setVisibility(View.VISIBLE);
		}
		if (!needDownload) {
			// wait until the emergency contact XML has been read, then refresh the external list
			new Thread() {
				public void run() {
					// The same polling pattern as loadInternalIcon, waiting on the emergency
					// contact read and then posting what 2 to reload the external list.
					while (!ReadXML.isReadEmergencyContactFinished) {
						try {
							sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					if (contactHandler != null) {
						contactHandler.sendEmptyMessage(2);
					}
				};
			}.start();

		}
	}

	public void initView() {
		// A dialog that can be cancelled by a touch outside it; it is only created here.
		sortProgress = new LoadingDialog(this, R.layout.view_tips_loading2);
		sortProgress.setCancelable(true);
		sortProgress.setCanceledOnTouchOutside(true);
		tv_by_catagory = (TextView) findViewById(R.id.tv_by_catagory);
		tv_by_catagory2 = (TextView) findViewById(R.id.tv_by_catagory2);
		tabHostBottom = (RelativeLayout) findViewById(R.id.tabhost_bottom);
		tv_by_az = (TextView) findViewById(R.id.tv_by_az);
		tv_by_az2 = (TextView) findViewById(R.id.tv_by_az2);
		loadingProgressBar = (ProgressBar) findViewById(R.id.progress_bar);

		loadingProgressBar2 = (ProgressBar) findViewById(R.id.progress_bar2);
		tv_sort_tag = (TextView) findViewById(R.id.tv_sort_tag);
		tv_sort_tag2 = (TextView) findViewById(R.id.tv_sort_tag2);
		
		sort_lay1 = (LinearLayout) findViewById(R.id.sort_lay1);
		sort_lay2 = (LinearLayout) findViewById(R.id.sort_lay2);
	
		
		internal_dialog = (TextView) findViewById(R.id.internal_dialog);
		internal_sidrbar = (SideBar) findViewById(R.id.internal_sidrbar);
		internal_sidrbar.setVisibility(View.GONE);
		
		// The sort label is set only when no name sort is running and the sort type is 0 or 1.
		// Otherwise the label keeps whatever text it already had.
		if(ReadContactXmlByPull.internalNameSortType==0&&!ReadContactXmlByPull.internalNameSorting){
			tv_sort_tag.setText(R.string.ReunificationOperateActivity_str37);
		}else if(ReadContactXmlByPull.internalNameSortType==1&&!ReadContactXmlByPull.internalNameSorting){
			tv_sort_tag.setText(R.string.ReunificationOperateActivity_str38);
		}
		
		if(ReadXML.extNameSortType==0&&!ReadXML.isExtNameSorting){
			tv_sort_tag2.setText(R.string.ReunificationOperateActivity_str37);
		}else if(ReadXML.extNameSortType==1&&!ReadXML.isExtNameSorting){
			tv_sort_tag2.setText(R.string.ReunificationOperateActivity_str38);
		}
		// Selecting category mode highlights this button, dims the A–Z button, hides the letter
		// sidebar and reloads the internal list. That reload swaps the tree adapter back in if the
		// list adapter was showing.
		tv_by_catagory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				internalCatagorySortType = 0;
				tv_by_catagory.setBackgroundResource(R.drawable.ongoing_activity_top_btn_bg);
				tv_by_catagory.setTextColor(getResources().getColor(R.color.white));
				tv_by_az.setBackgroundResource(R.drawable.ongoing_activity_top_bg3);
				tv_by_az.setTextColor(getResources().getColor(R.color.ongoing_top_color));
				
				internal_sidrbar.setVisibility(View.GONE);
				
				initInternalListData();
				
				if(ReadContactXmlByPull.internalNameSortType==0&&!ReadContactXmlByPull.internalNameSorting){
					tv_sort_tag.setText(R.string.ReunificationOperateActivity_str37);
				}else if(ReadContactXmlByPull.internalNameSortType==1&&!ReadContactXmlByPull.internalNameSorting){
					tv_sort_tag.setText(R.string.ReunificationOperateActivity_str38);
				}
				
				if(ReadXML.extNameSortType==0&&!ReadXML.isExtNameSorting){
					tv_sort_tag2.setText(R.string.ReunificationOperateActivity_str37);
				}else if(ReadXML.extNameSortType==1&&!ReadXML.isExtNameSorting){
					tv_sort_tag2.setText(R.string.ReunificationOperateActivity_str38);
				}
				
			}
		});
		
		// Category mode for the external tab hides the sidebar; letter jumps in this mode would
		// use the category position map.
		tv_by_catagory2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				extCatagorySortType = 0;
				tv_by_catagory2.setBackgroundResource(R.drawable.ongoing_activity_top_btn_bg);
				tv_by_catagory2.setTextColor(getResources().getColor(R.color.white));
				tv_by_az2.setBackgroundResource(R.drawable.ongoing_activity_top_bg3);
				tv_by_az2.setTextColor(getResources().getColor(R.color.ongoing_top_color));
				sideBar.setVisibility(View.GONE);
				initExtListData();
				if(ReadContactXmlByPull.internalNameSortType==0&&!ReadContactXmlByPull.internalNameSorting){
					tv_sort_tag.setText(R.string.ReunificationOperateActivity_str37);
				}else if(ReadContactXmlByPull.internalNameSortType==1&&!ReadContactXmlByPull.internalNameSorting){
					tv_sort_tag.setText(R.string.ReunificationOperateActivity_str38);
				}
				
				if(ReadXML.extNameSortType==0&&!ReadXML.isExtNameSorting){
					tv_sort_tag2.setText(R.string.ReunificationOperateActivity_str37);
				}else if(ReadXML.extNameSortType==1&&!ReadXML.isExtNameSorting){
					tv_sort_tag2.setText(R.string.ReunificationOperateActivity_str38);
				}
				
			}
		});
		
		// A–Z mode shows the sidebar and reloads, which replaces the tree adapter with a
		// ListAdapter built over ReadContactXmlByPull.emergencyContacts.
		tv_by_az.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				internalCatagorySortType = 1;
				tv_by_az.setBackgroundResource(R.drawable.ongoing_activity_top_btn_bg3);
				tv_by_az.setTextColor(getResources().getColor(R.color.white));
				
				tv_by_catagory.setBackgroundResource(R.drawable.ongoing_activity_top_bg);
				tv_by_catagory.setTextColor(getResources().getColor(R.color.ongoing_top_color));
				
				internal_sidrbar.setVisibility(View.VISIBLE);
				
				
				initInternalListData();
				if(ReadContactXmlByPull.internalNameSortType==0&&!ReadContactXmlByPull.internalNameSorting){
					tv_sort_tag.setText(R.string.ReunificationOperateActivity_str37);
				}else if(ReadContactXmlByPull.internalNameSortType==1&&!ReadContactXmlByPull.internalNameSorting){
					tv_sort_tag.setText(R.string.ReunificationOperateActivity_str38);
				}
				
				if(ReadXML.extNameSortType==0&&!ReadXML.isExtNameSorting){
					tv_sort_tag2.setText(R.string.ReunificationOperateActivity_str37);
				}else if(ReadXML.extNameSortType==1&&!ReadXML.isExtNameSorting){
					tv_sort_tag2.setText(R.string.ReunificationOperateActivity_str38);
				}
				
			}
		});
		tv_by_az2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// External A–Z mode: setting the type before initExtListData makes the reload copy
				// ReadXML.emergencyContacts rather than the category-ordered list.
				extCatagorySortType = 1;
				tv_by_az2.setBackgroundResource(R.drawable.ongoing_activity_top_btn_bg3);
				tv_by_az2.setTextColor(getResources().getColor(R.color.white));
				tv_by_catagory2.setBackgroundResource(R.drawable.ongoing_activity_top_bg);
				tv_by_catagory2.setTextColor(getResources().getColor(R.color.ongoing_top_color));
				
				sideBar.setVisibility(View.VISIBLE);
				initExtListData();
				if(ReadContactXmlByPull.internalNameSortType==0&&!ReadContactXmlByPull.internalNameSorting){
					tv_sort_tag.setText(R.string.ReunificationOperateActivity_str37);
				}else if(ReadContactXmlByPull.internalNameSortType==1&&!ReadContactXmlByPull.internalNameSorting){
					tv_sort_tag.setText(R.string.ReunificationOperateActivity_str38);
				}
				
				if(ReadXML.extNameSortType==0&&!ReadXML.isExtNameSorting){
					tv_sort_tag2.setText(R.string.ReunificationOperateActivity_str37);
				}else if(ReadXML.extNameSortType==1&&!ReadXML.isExtNameSorting){
					tv_sort_tag2.setText(R.string.ReunificationOperateActivity_str38);
				}
				
			}
		});
		
		
		iv_back = (ImageView) findViewById(R.id.back_btn);
		iv_back2 = (ImageView) findViewById(R.id.back_btn2);
		updateLay1 = (RelativeLayout) findViewById(R.id.update_emergency_lay);
		updateLay2 = (RelativeLayout) findViewById(R.id.update_emergency_lay2);
		updateBtn1 = (ImageView) findViewById(R.id.update_btn);
		updateBtn2 = (ImageView) findViewById(R.id.update_btn2);
		updateTextView1 = (TextView) findViewById(R.id.update_textview);
		updateTextView2 = (TextView) findViewById(R.id.update_textview2);
		// Both update bars start hidden and are shown below only when the matching change flag is
		// set.
		updateLay1.setVisibility(View.GONE);
		updateLay2.setVisibility(View.GONE);

		initTabNewIcon();

		personList1 = (ListView) findViewById(R.id.emergency_contacts1);
		personList2 = (ListView) findViewById(R.id.emergency_contacts2);
		tv_title1 = (TextView) findViewById(R.id.tv_common_title);
		tv_title2 = (TextView) findViewById(R.id.tv_common_title2);
		tv_title1.setText(R.string.emergency_str95);
		tv_title2.setText(R.string.emergency_str94);
		if (!ReadXML.isNeedShowExternal) {
			tabHost.getTabWidget().setVisibility(View.GONE);
			tabHostBottom.setVisibility(View.GONE);
		}

		if (JNIMsgProxy.isContactChanged) {
			updateLay1.setVisibility(View.VISIBLE);
			// If an update was already running when the screen was recreated, the running state is
			// shown again and the spinner is turned on, but no new watcher thread is started.
			if (isUpdateNow) {
				loadInternalIcon(isUpdateNow);
				updateBtn1.setVisibility(View.GONE);
				updateTextView1.setText(R.string.emergency_str282);
			}
		}
		if (ReadXML.isEmergencyContactChanged) {
			updateLay2.setVisibility(View.VISIBLE);
			if (isUpdateNow2) {
				loadExtIcon(isUpdateNow2);
				updateBtn2.setVisibility(View.GONE);
				updateTextView2.setText(R.string.emergency_str282);
			}
		}

		// Tab 0 is selected again and the tab markers and visibility are reapplied after all views
		// are set up.
		tabHost.setCurrentTab(0);
		currentTabId = 0;
		initTabNewIcon();
		initTab();
	}

	public void initLIstener() {
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		iv_back2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// The external sidebar is looked up here rather than in initView, so the A–Z and category
		// click handlers in initView use it only after this method has run.
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		
		
		sideBar.setTextView(dialog);
		sideBar.setVisibility(View.GONE);
		internal_sidrbar.setTextView(internal_dialog);
		// Letter jumps use position maps prepared elsewhere on ReadContactXmlByPull. The touched
		// letter is lowercased because those maps are keyed in lowercase, as getCatagoryPostions
		// and getAlphasPostions build them. Missing keys and -1 leave the list where it is.
		internal_sidrbar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			
			@Override
			public void onTouchingLetterChanged(String s) {
				if(s!=null){
					s = s.toLowerCase();
				}
				
				if (ReadContactXmlByPull.internalAlphaPostions != null&&s!=null&&ReadContactXmlByPull.internalAlphaPostions.get(s)!=null) {
					int position = ReadContactXmlByPull.internalAlphaPostions.get(s);
					if (position != -1) {
						personList1.setSelection(position);
					}
				}
			}
		});
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				if(s!=null){
					s = s.toLowerCase();
				}
				
				// The map is chosen by the current external mode, so one letter can jump to a
				// category start or to a name start.
				if(extCatagorySortType==0){
					if (ReadXML.extFirstNameCatagoryPostions != null&&s!=null&&ReadXML.extFirstNameCatagoryPostions.get(s)!=null) {
						int position = ReadXML.extFirstNameCatagoryPostions.get(s);
						if (position != -1) {
							personList2.setSelection(position);
						}
					}
				}else{
					if (ReadXML.extFirstNameAlphaPostions != null&&s!=null&&ReadXML.extFirstNameAlphaPostions.get(s)!=null) {
						int position = ReadXML.extFirstNameAlphaPostions.get(s);
						if (position != -1) {
							personList2.setSelection(position);
						}
					}
				}
				
			}
		});
		updateBtn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When offline, a toast is shown and nothing is reset, so the button stays usable.
				if (Constants.isOffline) {
					Toast.makeText(EmergencyContactsActivity.this,R.string.network_error, Toast.LENGTH_SHORT).show();
					return;
				}
				// The finished flag is cleared before the watcher starts. isUpdateNow is passed
				// before it becomes true, so the first press starts a watcher thread; the read
				// itself starts after the screen shows the updating state.
				ReadContactXml.ReadContactXmlFinished = false;
				loadInternalIcon(isUpdateNow);
				isUpdateNow = true;
				updateBtn1.setVisibility(View.GONE);
				updateTextView1.setText(R.string.emergency_str282);
				new ReadContactXml().readContact(1);
			}
		});
		updateBtn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Constants.isOffline) {
					Toast.makeText(EmergencyContactsActivity.this,R.string.network_error, Toast.LENGTH_SHORT).show();
					return;
				}
				ReadXML.isReadEmergencyContactFinished = false;
				loadExtIcon(isUpdateNow2);
				isUpdateNow2 = true;
				updateBtn2.setVisibility(View.GONE);
				updateTextView2.setText(R.string.emergency_str282);

				// The download uses the URL and version stored on ReadXML.newEmergencyContactXml;
				// the version is turned into a String by appending an empty string.
				ReadXML readXML = new ReadXML();
				readXML.downEmergencyContactXml(ReadXML.newEmergencyContactXml
						.getUrl(), 1, ReadXML.newEmergencyContactXml
						.getVersion()
						+ "");

			}
		});
				 
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {

				// Switching tabs reloads that tab's list from the static data, so updates that
				// arrived while the other tab was showing appear.
				if (tabId.equals("one")) {
					currentTabId = 0;
					initInternalListData();
				} else if (tabId.equals("two")) {
					currentTabId = 1;
					initExtListData();
				}

				// Both icons are reset to their unselected images, then only the chosen tab gets
				// its selected image. imageList indices follow the order of addTab in onCreate.
				imageList.get(0)
						.setImageDrawable(
								getResources().getDrawable(
										R.mipmap.internal_contact_tab2));
				imageList.get(1).setImageDrawable(
						getResources().getDrawable(R.mipmap.ext_contact_tab2));
				if (tabId.equalsIgnoreCase("one")) {
					// BackGroundService.tabId mirrors the visible tab.
					BackGroundService.tabId = 0;
					mCurSelectTabIndex = 0;
					imageList
							.get(0)
							.setImageDrawable(
									getResources().getDrawable(
											R.mipmap.internal_contact_tab1));
				} else if (tabId.equalsIgnoreCase("two")) {
					BackGroundService.tabId = 1;
					mCurSelectTabIndex = 1;
					imageList
							.get(1)
							.setImageDrawable(
									getResources().getDrawable(
											R.mipmap.ext_contact_tab1));
				}

				for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
					if (i == mCurSelectTabIndex) {
						try {
							TextView tv = (TextView) tabHost.getTabWidget().getChildAt(mCurSelectTabIndex).findViewById(R.id.tab_tv);
							Log.i("appdebug", "tv==null" + (tv == null));
							tv.setTextColor(getResources().getColor(R.color.tab_pressed_color));
						} catch (Exception e) {
						}
					} else {
						try {
							((TextView) tabHost.getTabWidget().getChildAt(i).findViewById(R.id.tab_tv)).setTextColor(getResources().getColor(R.color.tab_no_pressed_color));
						} catch (Exception e) {
						}
					}
				}
				Log.i("appdebug", "bbbbb");
			}
		});
	}

	/**
	 * Syncs both update bars with the static change flags. A changed source shows either the
	 * running state, when an update is in progress, or the update button with the spinner hidden;
	 * an unchanged source hides its bar.
	 */
	public void updateTabData() {
		if (JNIMsgProxy.isContactChanged) {
			updateLay1.setVisibility(View.VISIBLE);
			if (isUpdateNow) {
				loadInternalIcon(isUpdateNow);
				updateBtn1.setVisibility(View.GONE);
				updateTextView1.setText(R.string.emergency_str282);
			} else {
				updateTextView1.setText(R.string.emergency_str281);
				updateBtn1.setVisibility(View.VISIBLE);
				loadingProgressBar.setVisibility(View.GONE);
			}

		} else {
			updateLay1.setVisibility(View.GONE);
		}

		if (ReadXML.isEmergencyContactChanged) {
			updateLay2.setVisibility(View.VISIBLE);
			if (isUpdateNow2) {
				loadExtIcon(isUpdateNow2);
				updateBtn2.setVisibility(View.GONE);
				updateTextView2.setText(R.string.emergency_str282);
			} else {
				updateTextView2.setText(R.string.emergency_str281);
				updateBtn2.setVisibility(View.VISIBLE);
				loadingProgressBar2.setVisibility(View.GONE);
			}
		} else {
			updateLay2.setVisibility(View.GONE);
			// With no external change and no external update running, the spinner is hidden; if an
			// update is running it stays visible.
			if (!isUpdateNow2) {
				loadingProgressBar2.setVisibility(View.GONE);
			}

		}
		initTabNewIcon();
		Log.i("appdebug", "bbbbb");

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public void onGesture(GestureOverlayView overlay, MotionEvent event) {

	}

	@Override
	public void onGestureCancelled(GestureOverlayView overlay, MotionEvent event) {

	}

	@Override
	public void onGestureEnded(GestureOverlayView overlay, MotionEvent event) {

	}

	@Override
	public void onGestureStarted(GestureOverlayView overlay, MotionEvent event) {

	}

	/**
	 * Returns the section key for a string: its first non-blank character in upper case if it is a
	 * letter, otherwise "#". Null or blank input also gives "#". Example: "  bob" gives "B", "3rd"
	 * gives "#".
	 */
	private String getAlpha(String str) {
		if (str == null) {
			return "#";
		}

		if (str.trim().length() == 0) {
			return "#";
		}

		// Trimming before taking the first character means a leading space never reaches the
		// pattern, even though the pattern would accept one.
		char c = str.toLowerCase().trim().substring(0, 1).charAt(0);
		Pattern pattern = Pattern.compile("^[A-Z a-z]{1}");
		if (pattern.matcher(c + "").matches()) {
			return (c + "").toUpperCase();
		} else {
			return "#";
		}
	}

	/**
	 * Each row shows "firstname lastname". A header appears above a row when its section key
	 * differs from the previous row's. The key comes from the letters CharacterParser.getSelling
	 * returns for first+last name (sortType 0) or last+first name (otherwise), or from the
	 * category in external category mode.
	 */
	public class ListAdapter extends BaseAdapter implements SectionIndexer {
		private List<EmergencyContacts> list = new ArrayList<EmergencyContacts>();
		private LayoutInflater inflater;
		private HashMap<String, Integer> alphaIndexer;
		private String[] sections;
		int sortType=0 ;
		/**
		 * alphaIndexer keeps the first index of each key, and sections holds those keys in String
		 * order, so "#" sorts before letters. Example with type 0 and [Amy Lee, Bob Ng, Al Xu]: A
		 * to 0, B to 1, sections [A, B]. A row that throws while its key is computed is left out
		 * of the index.
		 */
		public ListAdapter(Context context, List<EmergencyContacts> list,int type) {
			inflater = LayoutInflater.from(context);
			this.list = list;
			alphaIndexer = new HashMap<String, Integer>();
			sortType = type;
			for (int i = 0; i < list.size(); i++) {
				try {
					if(sortType==0){
						String currentStr = getAlpha(CharacterParser.getInstance().getSelling(list.get(i).getFirstname() + list.get(i).getLastname()));
						if (!alphaIndexer.containsKey(currentStr)) {
							alphaIndexer.put(currentStr, i);
						}
					}else{
						String currentStr = getAlpha(CharacterParser.getInstance().getSelling(list.get(i).getLastname()+list.get(i).getFirstname() ));
						if (!alphaIndexer.containsKey(currentStr)) {
							alphaIndexer.put(currentStr, i);
						}
					}
					
				} catch (Exception e) {
				}

			}
			Set<String> sectionLetters = alphaIndexer.keySet();
			ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
			Collections.sort(sectionList);
			sections = new String[sectionList.size()];
			sectionList.toArray(sections);
		}
		
		/**
		 * Changes only the key used by getView and getSectionForPosition. alphaIndexer and
		 * sections keep the order they were built with in the constructor.
		 */
		public void setSortType(int type){
			this.sortType = type;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.alpha = (TextView) convertView
						.findViewById(R.id.alpha);
				viewHolder.name = (TextView) convertView.findViewById(R.id.name);
				viewHolder.item_lay = (LinearLayout) convertView
						.findViewById(R.id.item_lay);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			String firstName = list.get(position).getFirstname();
			String lastName = list.get(position).getLastname();
			String name = firstName + " " + lastName;
			viewHolder.name.setText(name);
			getAlpha(CharacterParser.getInstance().getSelling( list.get(position).getFirstname()));
			String currentStr ="";
			// The key rule must match the constructor's, so headers and the section index agree
			// for the same sortType.
			if(sortType==0){
				currentStr = getAlpha(CharacterParser.getInstance().getSelling(	list.get(position).getFirstname()
								+ list.get(position).getLastname()));
			}else{
				currentStr = getAlpha(CharacterParser.getInstance().getSelling(	list.get(position).getLastname()
								+ list.get(position).getFirstname()));
			}	
			String previewStr ="";
			if(sortType==0){
				// The first row compares against " ", which getAlpha never returns, so in name
				// mode the first row always gets a header.
				previewStr = (position - 1) >= 0 ? getAlpha(CharacterParser.getInstance().getSelling(list.get(position - 1).getFirstname() +list.get(position - 1).getLastname())): " ";
			}else{
				previewStr = (position - 1) >= 0 ? getAlpha(CharacterParser.getInstance().getSelling(list.get(position - 1).getLastname() +list.get(position - 1).getFirstname())) : " ";
			}
			
			if (currentTabId == 0) {				
				if (!previewStr.equals(currentStr)) {
					viewHolder.alpha.setVisibility(View.VISIBLE);
					viewHolder.alpha.setText(currentStr);
				} else {
					viewHolder.alpha.setVisibility(View.GONE);
				}
			}else{
				if(extCatagorySortType==1){
					if (!previewStr.equals(currentStr)) {
						viewHolder.alpha.setVisibility(View.VISIBLE);
						viewHolder.alpha.setText(currentStr);
					} else {
						viewHolder.alpha.setVisibility(View.GONE);
					}
				}else{
					// group header by category
					String catagory =(position - 1) >= 0 ? list.get(position - 1).getCategoryString():" ";
					String catagoryName = list.get(position).getCategoryString();
					catagory = catagory == null?" ":catagory;
					catagoryName = catagoryName == null?" ":catagoryName;
					if (!catagory.equals(catagoryName)) {
						viewHolder.alpha.setVisibility(View.VISIBLE);
						viewHolder.alpha.setText(catagoryName);
					} else {
						viewHolder.alpha.setVisibility(View.GONE);
					}
				}
				
				
			}
			viewHolder.item_lay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// A new click listener is set each time the row is bound, so the captured
						// position matches the row currently shown. Exceptions here are swallowed,
						// for example when the static handler has already been cleared.
						if (currentTabId == 0) {
							// Internal rows go through the static handler with message 2. The
							// Member is looked up by the trimmed user account, and the handler
							// opens the detail screen only if the lookup found one.
							Member mem = ReadContactXmlByPull.allMembers
									.get(list.get(position).getUserAccount()
											.trim());

							Bundle bundle = new Bundle();
							bundle.putSerializable("member", mem);
							Message msg = new Message();
							msg.what = 2;
							msg.setData(bundle);
							handler.sendMessage(msg);
						} else {
							Intent intent = new Intent();
							intent.setClass(EmergencyContactsActivity.this,
									EmergencyContactDetailsActivity.class);
							// External rows pass the list entry itself in the intent. The cast
							// needs EmergencyContacts to be Serializable; any exception is
							// swallowed and nothing opens.
							intent.putExtra("contact", (Serializable) list
									.get(position));
							startActivity(intent);
						}
					} catch (Exception e) {
					}

				}
			});

			return convertView;
		}

		@Override
		public int getPositionForSection(int sectionIndex) {
			// Out-of-range indices are clamped: an index past the end maps to the last section,
			// and an index below 0 maps to position 0. Example with 3 sections: index 5 returns
			// the first row of section 2. With no sections the clamped index is -1, so 0 is
			// returned.
			if (sectionIndex > sections.length - 1) {
				sectionIndex = sections.length - 1;
			}

			if (sectionIndex < 0) {
				return 0;
			}
			String letter = sections[sectionIndex];

			return alphaIndexer.get(letter);
		}

		@Override
		public int getSectionForPosition(int position) {
			// A linear search over sections using the same key rule. A key that is not found, or
			// an exception, maps to section 0.
			try {
				if(sortType==0){
					String currentStr = getAlpha(CharacterParser.getInstance().getSelling(list.get(position).getFirstname() +list.get(position).getLastname()));
					for (int i = 0; i < sections.length; i++) {
						if (sections[i].equals(currentStr)) {
							return i;
						}
					}
				}else{
					String currentStr = getAlpha(CharacterParser.getInstance().getSelling(list.get(position).getLastname()+list.get(position).getFirstname()));
					for (int i = 0; i < sections.length; i++) {
						if (sections[i].equals(currentStr)) {
							return i;
						}
					}
				}
				
			} catch (Exception e) {
			}
			return 0;
		}

		@Override
		public Object[] getSections() {
			return sections;
		}

	}

	/**
	 * Holds a row's views so recycled rows skip repeated findViewById calls.
	 */
	private class ViewHolder {
		TextView name, alpha;
		LinearLayout item_lay;
	}

	@Override
	protected void onRestart() {
		JNIMsgProxy.flag = "EmergencyContactsActivity";
		Constants.mContext = this;
		Constants.isStop=false;
		super.onRestart();
	}
	@Override
	public void onStop() {	
		// Constants.isStop is set in onStop and cleared again in onRestart and onCreate, so it
		// tracks whether this screen is stopped.
		Constants.isStop=true;
		super.onStop();
	}

	/**
	 * Builds a tab indicator. The image is appended to imageList in call order, so calls must
	 * follow the order of the tabs.
	 */
	public View composeLayout(String str, int res) {
		View homeIndicator = LayoutInflater.from(this).inflate(
				R.layout.main_activity_tab_item, null);
		LinearLayout layTabParent = (LinearLayout) homeIndicator
				.findViewById(R.id.lay_tab_parent);
		RelativeLayout layTab = (RelativeLayout) homeIndicator
				.findViewById(R.id.lay_tab);
		ImageView imgTab = (ImageView) homeIndicator.findViewById(R.id.tab_img);
		TextView newMsg = (TextView) homeIndicator.findViewById(R.id.tv_new);
		TextView txtTab = (TextView) homeIndicator.findViewById(R.id.tab_tv);
		// The outer container is emptied, so only the returned inner layout serves as the
		// indicator. Its views are still found through homeIndicator before this point.
		layTabParent.removeAllViews();
		imgTab.setImageResource(res);
		imageList.add(imgTab);
		txtTab.setText(str);
		return (layTab);
	}
	/**
	 * Maps the lowercased initial of each category to the index where a run of that initial
	 * starts. A later run with the same initial overwrites the earlier one. Example: [Fire, Fire,
	 * Police, Fuel] gives f to 3 and p to 2.
	 */
	public ConcurrentHashMap<String, Integer> getCatagoryPostions(List<EmergencyContacts> list){
		ConcurrentHashMap<String, Integer> catagoryPostions = new ConcurrentHashMap<String, Integer>();
		for (int i = 0; i < list.size(); i++) {
			String currentStr = getAlpha(CharacterParser.getInstance().getSelling(list.get(i).getCategoryString()));
			String previewStr = (i - 1) >= 0 ? getAlpha(CharacterParser.getInstance().getSelling(list.get(i-1).getCategoryString())) : " ";
			if (!previewStr.equals(currentStr)) {
				Log.i("appdebug", "alphaPostions.put="+currentStr);
				catagoryPostions.put(currentStr.toLowerCase(), i);
			}
		}
		return catagoryPostions;
	}
	/**
	 * The same run-start mapping, but keyed by the first name's initial only, with the same rule
	 * that a later run overwrites an earlier one.
	 */
	public ConcurrentHashMap<String, Integer> getAlphasPostions(List<EmergencyContacts> list){
		ConcurrentHashMap<String, Integer> catagoryPostions = new ConcurrentHashMap<String, Integer>();
		for (int i = 0; i < list.size(); i++) {
			String currentStr = getAlpha(CharacterParser.getInstance().getSelling(list.get(i).getFirstname()));
			String previewStr = (i - 1) >= 0 ? getAlpha(CharacterParser.getInstance().getSelling(list.get(i-1).getFirstname())) : " ";
			if (!previewStr.equals(currentStr)) {
				Log.i("appdebug", "alphaPostions.put="+currentStr);
				catagoryPostions.put(currentStr.toLowerCase(), i);
			}
		}
		return catagoryPostions;
	}
}
