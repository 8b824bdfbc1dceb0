package com.zallania.jalsatec.activity.noticegroup;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.textservice.SpellCheckerSession;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.base.BaseTabActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.TreeNode;
import com.zallania.jalsatec.adapter.ReunificationOperateAdapter4;
import com.zallania.jalsatec.dialog.LoadingDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.entity.MyTipOption;
import com.zallania.jalsatec.entity.UserEntity;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.widget.swipemenulistview.SwipeMenuCreator;
import com.zallania.jalsatec.widget.swipemenulistview.SwipeMenuListView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 *
 * Description:Group reunification
 */
@SuppressLint("NewApi")
public class ReunificationOperateActivity extends BaseTabActivity implements View.OnClickListener, SpellCheckerSession.SpellCheckerSessionListener {
	TabHost tabHost;
	static public int touchType = 1;

	public static boolean isNeedFinishActivity = false;

	TextView tv_title, tv_title2, tv_title3, tv_title4,
			tv_close_reunification, tv_close2, tv_close3, tv_close4;
	ImageView backImageView, backImageView2, backImageView3, backImageView4;
	SwipeMenuListView lv_reunification1, lv_reunification2,
			lv_reunification3, lv_reunification4;
	ReunificationOperateAdapter4 adapter1, adapter2, adapter3, adapter4;
	public static Handler handler;
	int mCurSelectTabIndex;
	MyMessageDialog assignRemovedDialog, assignChangedDialog;

	TreeNode parentNode;
	SortedMap<String, SortedMap<String, TreeNode>> missNodesMap = new TreeMap<String, SortedMap<String, TreeNode>>();
	Map<String, String> searchParentLinkIds = new HashMap<>();

	/**
	 * Static source lists, shared by every instance and kept after the activity is destroyed.
	 */
	public static List<TreeNode> srcMissNodes = new ArrayList<>();
	public static List<TreeNode> srcReleasedNodes = new ArrayList<>();
	public static List<TreeNode> srcOngoingNodes = new ArrayList<>();
	public static List<TreeNode> srcPendingNodes = new ArrayList<>();

	List<TreeNode> releasedNodes = new ArrayList<>();
	List<TreeNode> ongoingNodes = new ArrayList<>();
	List<TreeNode> pendingNodes = new ArrayList<>();
	List<TreeNode> missNodes = new ArrayList<>();

	public static long reunificationXmlTimeStamp;
	public static Map<String, String> submittingIds = new HashMap<>();
	LoadingDialog myProgress, pop_downloading;
	ChatActivity.DownFileThread downFileThread;
	// Whether the reunification file needs downloading
	public static boolean isNeedDownRreunificationFile = false;
	public static List<MessageEntity> revReunificationData = new ArrayList<>();
	public static boolean isReadingReuificationXMLStatue = false;
	int screenWidth = 0;
	public static boolean isReunificationActive = false;
	int reunificationType = 0;
	int selectPostion = 0;
	List<MyTipOption> myTipOptions;
	public static boolean isHidden = true;

	SwipeMenuCreator creator1, creator2, creator3, creator4;
	boolean isNeedUpdateIcon = false;

	private SpellCheckerSession mScs;

	public List<ImageView> imageList = new ArrayList<ImageView>();
	ImageView scan_icon;

	final int REQUESTCODE_SCAN = 1;

	int srcWidth = 0;

	int sortType = 0;
	int parentLinkSendSeq = 0;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen is kept on only on Chromebook.
		if (Constants.isChromeBook) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		setContentView(R.layout.activity_reunification_operate);
		
		// Marks the screen active and cancels any pending finish request.
		isReunificationActive = true;
		isNeedFinishActivity = false;
		// Reply data, the XML timestamp and both submitting-id maps are reset on every create, so
		// nothing from an earlier session of this screen carries over. These are static and
		// outlive the instance.
		if (ReunificationOperateActivity.revReunificationData != null) {
			ReunificationOperateActivity.revReunificationData.clear();
		}
		ReunificationOperateActivity.reunificationXmlTimeStamp = 0;
		// Other code reads the shared context through Constants.mContext, so it is pointed at this
		// activity before views are built.
		Constants.mContext = ReunificationOperateActivity.this;
		isHidden = true;
		initView();
		initListener();
		initVarilad();

		if (!Constants.isOffline) {
			ReunificationOperateActivity.isReadingReuificationXMLStatue = true;
			// The reading flag is raised before the status request is sent, so it is already true
			// when a reply comes in. Offline, no request is sent and the flag keeps its previous
			// value.
			MsgHandler.REUNIFICATION_STATUS_REQ(ByteUtil.longToByte(ChatActivity.groupEntity.getGroupId()));
		}

		ReunificationOperateActivity.submittingIds.clear();
		ChatActivity.submittingReunificationIds.clear();
	}



	/**
	 * Initialization control parameters
	 * 
	 */
	public void initView() {
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		tv_title = (TextView) findViewById(R.id.tv_common_title);
		backImageView = (ImageView) findViewById(R.id.back_btn);
		tv_title.setText(R.string.ReunificationOperateActivity_str1);
		// Each title is two thirds of the screen width less 10 px. For a 1080 px screen that is
		// 1080 * 2 / 3 - 10 = 710.
		tv_title.getLayoutParams().width = screenWidth * 2 / 3 - 10;
		tv_title2 = (TextView) findViewById(R.id.tv_common_title2);
		backImageView2 = (ImageView) findViewById(R.id.back_btn2);
		tv_title2.setText(R.string.ReunificationOperateActivity_str1);
		tv_title2.getLayoutParams().width = screenWidth * 2 / 3 - 10;
		tv_title3 = (TextView) findViewById(R.id.tv_common_title3);
		backImageView3 = (ImageView) findViewById(R.id.back_btn3);
		tv_title3.setText(R.string.ReunificationOperateActivity_str1);
		tv_title3.getLayoutParams().width = screenWidth * 2 / 3 - 10;
		tv_title4 = (TextView) findViewById(R.id.tv_common_title4);
		backImageView4 = (ImageView) findViewById(R.id.back_btn4);
		tv_title4.setText(R.string.ReunificationOperateActivity_str1);
		tv_title4.getLayoutParams().width = screenWidth * 2 / 3 - 10;
		lv_reunification1 = (SwipeMenuListView) findViewById(R.id.lv_reunification1);
		lv_reunification2 = (SwipeMenuListView) findViewById(R.id.lv_reunification2);
		lv_reunification3 = (SwipeMenuListView) findViewById(R.id.lv_reunification3);
		lv_reunification4 = (SwipeMenuListView) findViewById(R.id.lv_reunification4);
		tv_close_reunification = (TextView) findViewById(R.id.tv_close_reunification);
		tv_close4 = (TextView) findViewById(R.id.tv_close4);
		tv_close3 = (TextView) findViewById(R.id.tv_close3);
		tv_close2 = (TextView) findViewById(R.id.tv_close2);

		 scan_icon = (ImageView)findViewById(R.id.img_search_parent);
		// Any exception while bolding is dropped, so the rest of initView still runs.
		try {
			tv_close_reunification.getPaint().setFakeBoldText(true);
			tv_close4.getPaint().setFakeBoldText(true);
			tv_close3.getPaint().setFakeBoldText(true);
			tv_close2.getPaint().setFakeBoldText(true);
		} catch (Exception e) {
		}
		// The caller's role is looked up by its short number as a string key. Without an entry,
		// the scan icon and close buttons keep their layout visibility.
		UserEntity mySelfRole = ChatActivity.selectAssignRoleMap.get(Constants.shortNum + "");
		if (mySelfRole != null) {
			// Type 1 shows all four close buttons and hides scanning. Type 4 hides the close
			// buttons and shows scanning only off Chromebook. Any other type hides scanning and
			// leaves the close buttons unchanged.
			if (mySelfRole.getReunificationType() == 1) {
				scan_icon.setVisibility(View.GONE);
				tv_close_reunification.setVisibility(View.VISIBLE);
				tv_close2.setVisibility(View.VISIBLE);
				tv_close3.setVisibility(View.VISIBLE);
				tv_close4.setVisibility(View.VISIBLE);
			} else {
				if (mySelfRole.getReunificationType() == 4) {
					if(Constants.isChromeBook){
						scan_icon.setVisibility(View.GONE);
					}else{
						scan_icon.setVisibility(View.VISIBLE);
					}
					tv_close_reunification.setVisibility(View.GONE);
					tv_close2.setVisibility(View.GONE);
					tv_close3.setVisibility(View.GONE);
					tv_close4.setVisibility(View.GONE);
				} else {
					scan_icon.setVisibility(View.GONE);
				}
			}
		}

		tabHost = this.getTabHost();

		// Tab order matters. Index 0 ("one") shows R.id.tab4 with the miss icon, and tabs 1 to 3
		// show tab1 to tab3. mCurSelectTabIndex starts at 0, which is the first tab.
		tabHost.addTab(tabHost
				.newTabSpec("one")
				.setIndicator(
						composeLayout(
								getString(R.string.ReunificationOperateActivity_str5),
								R.mipmap.reunification_miss_pressed))
				.setContent(R.id.tab4));
		tabHost.addTab(tabHost
				.newTabSpec("two")
				.setIndicator(
						composeLayout(
								getString(R.string.ReunificationOperateActivity_str2),
								R.mipmap.kidherd))
				.setContent(R.id.tab1));
		tabHost.addTab(tabHost
				.newTabSpec("three")
				.setIndicator(
						composeLayout(
								getString(R.string.ReunificationOperateActivity_str3),
								R.mipmap.transfer_normal))
				.setContent(R.id.tab2));
		tabHost.addTab(tabHost
				.newTabSpec("four")
				.setIndicator(
						composeLayout(
								getString(R.string.ReunificationOperateActivity_str4),
								R.mipmap.released_normal))
				.setContent(R.id.tab3));
		// Every tab label is set to the same grey (90, 102, 122). A tab whose label can't be found
		// or set is skipped, and the loop goes on.
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {

			try {
				if (i == mCurSelectTabIndex) {

					TextView tv = (TextView) tabHost.getTabWidget()
							.getChildAt(mCurSelectTabIndex)
							.findViewById(R.id.tab_tv);
					// Logs whether the selected tab's label view was found.
					Log.i("ReunifyDebug", "tv==null" + (tv == null));
					tv.setTextColor(Color.argb(255, 90, 102, 122));
				} else {
					TextView tv = (TextView) tabHost.getTabWidget()
							.getChildAt(i)
							.findViewById(R.id.tab_tv);
					tv.setTextColor(Color.argb(255, 90, 102, 122));
				}

			}catch (Exception e){

			}
		}
	}


}
