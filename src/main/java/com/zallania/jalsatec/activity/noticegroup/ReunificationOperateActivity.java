/*
 * Runs one reunification operator's screen as four tabs of students: missing, pending, ongoing and
 * released. Each tab is a SwipeMenuListView backed by a flat list of directory nodes, with the
 * children of expanded directories inserted after them. The static src lists hold the full trees,
 * and initListData copies them into the display lists, restores which directories are expanded and
 * installs role-dependent swipe menus once per creator. The static handler does the rest: it
 * parses the status response and reads or fetches the status file, applies live operation messages
 * that move a cloned student node between lists, and resolves QR parent-link lookups. Swipe-menu
 * choices go as numbered messages to ChatActivity.handler, and live messages that arrive while a
 * list is touched or swiped open wait in revReunificationData for ReunificationUpdateListThread.
 */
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
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import com.zallania.jalsatec.utils.StringUtils;
import com.zallania.log.MyLog;
import com.zallania.support.ReadXmlFile;
import com.zallania.support.ReunificationStatueFileUpdateThread;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Collections;
import java.util.Comparator;
import org.xmlpull.v1.XmlPullParserException;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.zallania.jalsatec.dialog.MyGreeterOperateDialog;
import com.zallania.jalsatec.dialog.MyMissTypeDialog;
import com.zallania.jalsatec.widget.swipemenulistview.SwipeMenu;
import com.zallania.jalsatec.widget.swipemenulistview.SwipeMenuItem;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import com.zallania.jalsatec.dialog.ReunificationInfoDialog;
import android.content.Context;
import android.graphics.Rect;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.textservice.SentenceSuggestionsInfo;
import android.view.textservice.SuggestionsInfo;
import android.view.textservice.TextServicesManager;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.dialog.MyEditDialog;
import com.zallania.jalsatec.widget.qr.CaptureActivity;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 *
 * Description:Group reunification
 */
@SuppressLint("NewApi")
public class ReunificationOperateActivity extends BaseTabActivity implements View.OnClickListener, SpellCheckerSession.SpellCheckerSessionListener {
	/**
	 * Holds the four tabs in the order "one" to "four". updateCount and onTabChanged address their
	 * widgets by index 0 to 3 in that same order.
	 */
	TabHost tabHost;
	static public int touchType = 1;

	/**
	 * Read in onResume: when true, the activity finishes on its next resume. onCreate resets it to
	 * false.
	 */
	public static boolean isNeedFinishActivity = false;

	TextView tv_title, tv_title2, tv_title3, tv_title4,
			tv_close_reunification, tv_close2, tv_close3, tv_close4;
	ImageView backImageView, backImageView2, backImageView3, backImageView4;
	/**
	 * Each list is paired with one display list through its adapter in initVarilad: 1 with
	 * pendingNodes, 2 with ongoingNodes, 3 with releasedNodes and 4 with missNodes. Every position
	 * a listener receives is an index into that list.
	 */
	SwipeMenuListView lv_reunification1, lv_reunification2,
			lv_reunification3, lv_reunification4;
	/**
	 * Besides rendering rows, each adapter carries a touch flag that the touch listeners set.
	 * Message 5 reads that flag, together with each list's isOpen, to decide whether a live update
	 * must wait in the queue.
	 */
	ReunificationOperateAdapter4 adapter1, adapter2, adapter3, adapter4;
	/**
	 * Public and static so that code outside the activity can post to it. It is replaced each time
	 * initVarilad runs, and onDestroy clears it only if it still belongs to this instance.
	 */
	public static Handler handler;
	/**
	 * A private copy of the handler this instance created. onDestroy compares it with the static
	 * field, so a newer instance's handler is neither emptied nor nulled by an older instance
	 * being destroyed.
	 */
	private Handler ownHandler;
	/**
	 * Index of the selected tab, derived from the tab id in onTabChanged. It picks which of the
	 * four tab icons shows its pressed image.
	 */
	int mCurSelectTabIndex;
	/**
	 * Kept as fields so that message 7 can check isShowing and avoid stacking a second role dialog
	 * while one is already on screen.
	 */
	MyMessageDialog assignRemovedDialog, assignChangedDialog;

	/**
	 * Guardian found by the latest parent-link request. Its id is the scanned or typed number, and
	 * its title is later set from the name record of the response.
	 */
	TreeNode parentNode;
	SortedMap<String, SortedMap<String, TreeNode>> missNodesMap = new TreeMap<String, SortedMap<String, TreeNode>>();
	/**
	 * Maps each parent-link request's sequence number, as a string, to the id string that was
	 * requested. Message 8 reads the guardian id from it for the matching response.
	 */
	Map<String, String> searchParentLinkIds = new HashMap<>();

	/**
	 * Static full trees for each tab: the top-level entries are directories holding student
	 * children. initListData copies them into the display lists, and new pending directories built
	 * from live messages are inserted into srcPendingNodes as well.
	 */
	public static List<TreeNode> srcMissNodes = new ArrayList<>();
	public static List<TreeNode> srcReleasedNodes = new ArrayList<>();
	public static List<TreeNode> srcOngoingNodes = new ArrayList<>();
	public static List<TreeNode> srcPendingNodes = new ArrayList<>();

	//already release
	List<TreeNode> releasedNodes = new ArrayList<>();
	/**
	 * The display lists, together with releasedNodes and missNodes, are what the adapters show.
	 * They hold the same directory objects as the src lists, followed by the children of expanded
	 * directories, and they are rebuilt from the src lists on each initListData call.
	 */
	List<TreeNode> ongoingNodes = new ArrayList<>();
	List<TreeNode> pendingNodes = new ArrayList<>();
	//already miss
	List<TreeNode> missNodes = new ArrayList<>();

	/**
	 * Timestamp of the status file most recently announced by the server. Message 5 ignores
	 * operation messages whose send time is earlier than this value. onCreate resets it to 0.
	 */
	public static long reunificationXmlTimeStamp;
	/**
	 * Student ids for which this device has sent an operation, put in by the swipe-menu and dialog
	 * handlers. It is cleared on create and on role change and is not read in this class.
	 */
	public static Map<String, String> submittingIds = new HashMap<>();
	/**
	 * myProgress covers parent-link requests and is dismissed when message 8 arrives.
	 * pop_downloading covers reading or fetching the status file.
	 */
	LoadingDialog myProgress, pop_downloading;
	ChatActivity.DownFileThread downFileThread;
	// Whether the reunification file needs downloading
	public static boolean isNeedDownRreunificationFile = false;
	/**
	 * Queue of live reunification messages that could not be applied yet because a list was busy
	 * or older messages were still waiting. Code that opens a list, changes tab, resumes or clicks
	 * a menu starts ReunificationUpdateListThread when this queue is non-empty.
	 */
	public static List<MessageEntity> revReunificationData = new ArrayList<>();
	/**
	 * True from the status request until the status file has been read or has failed. While it is
	 * true, message 5 retries every second instead of applying changes, and message 6 shows the
	 * loading dialog.
	 */
	public static boolean isReadingReuificationXMLStatue = false;
	int screenWidth = 0;
	/**
	 * Set true in onCreate. Every exit path sets it false, and onResume finishes the activity when
	 * it is already false.
	 */
	public static boolean isReunificationActive = false;
	/**
	 * Operator role read from ChatActivity.selectAssignRoleMap. The values 1 to 5 choose the
	 * visible buttons, the adapter modes, the swipe menus and where a moved student is placed. It
	 * stays at its last value when the lookup fails.
	 */
	int reunificationType = 0;
	/**
	 * First visible row of whichever list was scrolled last; all four scroll listeners write it.
	 * When a swipe menu is installed, it is used to scroll the new adapter back near that row.
	 */
	int selectPostion = 0;
	List<MyTipOption> myTipOptions;
	/**
	 * True while the visible window frame covers more than 80% of the decor view's height, as
	 * measured in onResume's global layout listener.
	 */
	public static boolean isHidden = true;

	/**
	 * A null creator means that list's swipe menu has not been installed for the current role.
	 * initListData installs it once and then takes the refresh path, and assignRoleChanged nulls
	 * all four creators to force reinstallation.
	 */
	SwipeMenuCreator creator1, creator2, creator3, creator4;
	boolean isNeedUpdateIcon = false;

	/**
	 * Spell-checker session opened in onResume with this activity as listener and closed in
	 * onPause. Both suggestion callbacks are empty.
	 */
	private SpellCheckerSession mScs;

	/**
	 * Stored so that onPause can remove exactly the listener that onResume added, and so that a
	 * later resume registers a fresh one.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

	/**
	 * Icon views in the order their tabs were composed, so index 0 to 3 matches tabs "one" to
	 * "four". onTabChanged swaps their drawables by these indexes.
	 */
	public List<ImageView> imageList = new ArrayList<ImageView>();
	ImageView scan_icon;

	/**
	 * Request code for the QR scan started from the scan icon. onActivityResult acts only on
	 * results carrying this code and RESULT_OK.
	 */
	final int REQUESTCODE_SCAN = 1;

	/**
	 * Layout width of a tab's count badge as inflated. updateCount restores it whenever a count is
	 * 999 or less.
	 */
	int srcWidth = 0;

	int sortType = 0;
	/**
	 * Sequence number returned by the latest MsgHandler.PARENT_LINK_REQ call. Message 8 discards
	 * any response whose seq differs, so only the newest lookup opens the details screen.
	 */
	int parentLinkSendSeq = 0;

	/**
	 * Order matters: the static flags and queue are reset before any view exists, views are bound,
	 * listeners are attached, and only then does initVarilad create the handler and adapters. The
	 * status request goes out last, once the handler that receives its answer exists.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On a Chromebook the window keeps the screen on for as long as this activity is showing.
		if (Constants.isChromeBook) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		setContentView(R.layout.activity_reunification_operate);
		
		// Marks the screen active and clears any finish request left by an earlier instance,
		// because onResume finishes whenever isNeedFinishActivity is true or isReunificationActive
		// is false.
		isReunificationActive = true;
		isNeedFinishActivity = false;
		// Drops live messages queued by an earlier instance so that none of them is replayed
		// against this screen's fresh lists.
		if (ReunificationOperateActivity.revReunificationData != null) {
			ReunificationOperateActivity.revReunificationData.clear();
		}
		// Zero lets message 5 apply every operation until a status response sets a real timestamp,
		// as long as send times are not negative.
		ReunificationOperateActivity.reunificationXmlTimeStamp = 0;
		// Constants.mContext must point at this activity: the handler shows or dismisses dialogs
		// only when mContext is a ReunificationOperateActivity.
		Constants.mContext = ReunificationOperateActivity.this;
		isHidden = true;
		initView();
		initListener();
		initVarilad();

		// The reading flag is raised before the request goes out. This makes message 5 retry and
		// message 6 show the loading dialog until message 2 or a read failure lowers it.
		if (!Constants.isOffline) {
			ReunificationOperateActivity.isReadingReuificationXMLStatue = true;
			MsgHandler.REUNIFICATION_STATUS_REQ(ByteUtil.longToByte(ChatActivity.groupEntity.getGroupId()));
		}

		// Both submitting sets start empty for each opened screen.
		ReunificationOperateActivity.submittingIds.clear();
		ChatActivity.submittingReunificationIds.clear();
	}



	/**
	 * Initialization control parameters
	 * 
	 */
	public void initView() {
		// Sizes titles from the display width, shows or hides the close buttons and the scan icon
		// by role, and adds the four tabs. Each of the four title rows gets the same text and
		// width.
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		tv_title = (TextView) findViewById(R.id.tv_common_title);
		backImageView = (ImageView) findViewById(R.id.back_btn);
		tv_title.setText(R.string.ReunificationOperateActivity_str1);
		// Each title takes two thirds of the screen minus 10 pixels. On a 1080-pixel-wide display
		// that is 1080 * 2 / 3 - 10 = 710 pixels.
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
		// Fake bold is applied through each TextView's Paint. Any exception here is swallowed so
		// that layout differences cannot stop initView.
		try {
			tv_close_reunification.getPaint().setFakeBoldText(true);
			tv_close4.getPaint().setFakeBoldText(true);
			tv_close3.getPaint().setFakeBoldText(true);
			tv_close2.getPaint().setFakeBoldText(true);
		} catch (Exception e) {
		}
		// The operator's own role entry is keyed by the short number as a string. With no entry,
		// the close buttons and the scan icon keep their layout defaults.
		UserEntity mySelfRole = ChatActivity.selectAssignRoleMap.get(Constants.shortNum + "");
		if (mySelfRole != null) {
			// Role 1 shows the four close buttons and hides scanning. Role 4 hides the close
			// buttons and shows scanning except on a Chromebook. Any other role hides scanning and
			// leaves the close buttons as they are.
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

		// Tabs are added in the order one, two, three, four. Tab "one" uses content R.id.tab4 and
		// the missing icon, and the other three map to tab1 to tab3, so widget child index i is
		// tab i+1 in this order.
		tabHost = this.getTabHost();

		// Each indicator comes from composeLayout, which also appends the tab's icon to imageList.
		// The later index-based icon swapping therefore depends on this add order.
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
		// Gives every tab label the same color; the selected index gets no separate color here. A
		// missing tab_tv view throws inside the try and is skipped.
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {

			try {
				if (i == mCurSelectTabIndex) {

					TextView tv = (TextView) tabHost.getTabWidget()
							.getChildAt(mCurSelectTabIndex)
							.findViewById(R.id.tab_tv);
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



    /**
     * Reads the role, builds the loading dialog, creates the message handler that drives status
     * loading and live updates, and binds the four adapters. It must run after initView, because
     * it uses the list views and the scan and close views.
     */
    public void initVarilad() {
        try {
            // A missing role entry throws a NullPointerException that is swallowed, so
            // reunificationType keeps its previous value, which is 0 on first creation.
            UserEntity entity = ChatActivity.selectAssignRoleMap.get(""
                    + Constants.shortNum);
            reunificationType = entity.getReunificationType();
        } catch (Exception e) {
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.pop_show_downloading, null);
        TextView tv_tag = (TextView) view.findViewById(R.id.tv_tag1);
        tv_tag.setText(R.string.CreateGroupMainActivity_str23);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // The status-loading dialog can be cancelled by back or by touching outside. Message 2
        // dismisses it once the lists are rebuilt.
        pop_downloading = new LoadingDialog(this,
                R.layout.view_tips_loading2);
        pop_downloading.setCancelable(true);
        pop_downloading.setCanceledOnTouchOutside(true);

        // Dispatches on msg.what: 1 status response, 2 status file read, 3 recount, 4 close and
        // delete the status file, 5 live operation, 6 show loading, 7 role check, 8 parent-link
        // response, 9 parent-link request by id, 10 role changed, 11 resume the update queue.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                // Message 1 carries the raw status response under "len", "data" and "seq". The
                // payload starts with a 2-byte record count read by ByteUtil.bytesToShort, and
                // each record is a 1-byte tag, a 2-byte length and that many bytes.
                if (msg.what == 1) {
                    int len = msg.getData().getInt("len");
                    byte[] data_value = msg.getData().getByteArray("data");
                    int seq = msg.getData().getInt("seq");
                    // A zero-length payload is ignored. Otherwise pos walks the records from
                    // offset 2, and each record advances it by 3 plus its length: a tag 0x02
                    // record with a 10-byte body moves pos from 2 to 15.
                    if (len > 0) {
                        byte[] datalen = new byte[2];
                        System.arraycopy(data_value, 0, datalen, 0, 2);
                        int rescount = ByteUtil.bytesToShort(datalen, 0);
                        int pos = 2;
                        if (rescount > 0) {
                            for (int x = 0; x < rescount; x++) {
                                byte[] seqbyte = new byte[1];
                                System.arraycopy(data_value, pos, seqbyte, 0, 1);
                                pos += 1;
                                byte temp_seq = seqbyte[0];

                                byte[] tempdatalen = new byte[2];
                                System.arraycopy(data_value, pos, tempdatalen, 0,
                                        2);
                                pos += 2;
                                int length = ByteUtil.bytesToShort(tempdatalen, 0);
                                byte[] temp = new byte[length];
                                System.arraycopy(data_value, pos, temp, 0, length);
                                pos += length;
                                // Records with an empty body are skipped after pos has already
                                // moved past them, so the records that follow stay aligned.
                                if (length > 0) {
                                    switch (temp_seq) {
                                        // Tag 0x01 holds a 4-byte result that is only logged.
                                        case (byte) 0x01:
                                            int result = ByteUtil.bytesToInt(temp, 0);
                                            Log.i("lujingang", "reunificationstatue result=" + result);
                                            break;
                                        // Tag 0x02 holds a 4-byte timestamp, a 2-byte URL length
                                        // and the URL bytes. The URL is decoded with the platform
                                        // default charset and trimmed before use.
                                        case (byte) 0x02:
                                            int tempPos = 0;
                                            byte[] reunificationTimeStamp = new byte[4];
                                            System.arraycopy(temp,
                                                    tempPos, reunificationTimeStamp, 0, 4);
                                            tempPos += 4;
                                            int reunificationtimeStamp = ByteUtil.bytesToInt(
                                                    reunificationTimeStamp, 0);

                                            byte[] tempdatalen1 = new byte[2];
                                            System.arraycopy(temp, tempPos, tempdatalen1, 0,
                                                    2);
                                            tempPos += 2;
                                            int lengthUrl = ByteUtil.bytesToShort(tempdatalen1, 0);
                                            byte[] temptempUrl = new byte[lengthUrl];
                                            System.arraycopy(temp, tempPos, temptempUrl, 0, temptempUrl.length);
                                            String reunificationUrl = new String(temptempUrl).trim();
                                            Log.i("lujingang", "reunificationUrl=" + reunificationUrl);
                                            // Local copy of the status file, kept per account and
                                            // per group under the notice folder. Message 4 deletes
                                            // it, and the update thread is given this path as its
                                            // target.
                                            String statuepath = Constants.getSDPath()
                                                    + "/JalsaTec/"
                                                    + Constants.account
                                                    + "/notice/"
                                                    + ChatActivity.groupEntity
                                                    .getGroupId() + "/"
                                                    + "reunification_statue.xml";
                                            File statueXmlFile = new File(statuepath);
                                            String reunificationOldTimeStamp = "";
                                            // The timestamp of the last saved status file is kept
                                            // as a string in SharedPreferences named per account
                                            // and keyed by group id. Without a current context it
                                            // stays "", which never equals a number's string form.
                                            if (Constants.mContext != null) {
                                                SharedPreferences preferences = Constants.mContext.getSharedPreferences(
                                                        "group_reunification_statue_timestamp_"
                                                                + Constants.account,
                                                        0);
                                                reunificationOldTimeStamp = preferences
                                                        .getString(
                                                                ""
                                                                        + ChatActivity.groupEntity
                                                                        .getGroupId(),
                                                                "");
                                            }
                                            // Recorded before the branch, so message 5 starts
                                            // dropping older operations at once, whether the file
                                            // is read locally or downloaded.
                                            reunificationXmlTimeStamp = reunificationtimeStamp;
                                            Log.i("lujingang", "reunificationOperate1 reunificationOldTimestamp=" + reunificationOldTimeStamp + "reunificationtimeStamp=" + reunificationtimeStamp);
                                            if (statueXmlFile.exists()
                                                    && reunificationOldTimeStamp
                                                    .equals(reunificationtimeStamp
                                                            + "")) {
                                                // the local status file is current: read it instead of downloading
                                                Thread t = new Thread() {
                                                    // Runs on a background thread so that parsing does
                                                    // not block the UI. ReadXmlFile fills the shared
                                                    // structures, and message 2 then rebuilds the lists
                                                    // on the handler's thread.
                                                    public void run() {
                                                        try {
                                                            String reunificationStatuePath = Constants.getSDPath()
                                                                    + "/JalsaTec/"
                                                                    + Constants.account
                                                                    + "/notice/"
                                                                    + ChatActivity.groupEntity
                                                                    .getGroupId() + "/"
                                                                    + "reunification_statue.xml";
                                                            File reunificationStatueFile = new File(reunificationStatuePath);
                                                            if (reunificationStatueFile.exists()) {
                                                                FileInputStream instream = new FileInputStream(
                                                                        reunificationStatueFile);
                                                                ReadXmlFile read = new ReadXmlFile();
                                                                // Kept true while parsing so that live operations
                                                                // arriving meanwhile are retried rather than applied
                                                                // to lists that are about to be replaced.
                                                                isReadingReuificationXMLStatue = true;
                                                                read.readReunificationStatueFile(instream);
                                                                // handler may have been set to null by onDestroy
                                                                // while the file was being parsed. In that case no
                                                                // rebuild is posted and the reading flag stays true.
                                                                if (handler != null) {
                                                                    handler.sendEmptyMessage(2);
                                                                }

                                                            }
                                                        } catch (FileNotFoundException e) {
                                                            // On either failure the reading flag is lowered so
                                                            // that queued live messages can proceed. The lists
                                                            // are not rebuilt, because message 2 is not sent.
                                                            isReadingReuificationXMLStatue = false;
                                                            e.printStackTrace();
                                                        } catch (XmlPullParserException e) {
                                                            isReadingReuificationXMLStatue = false;
                                                            e.printStackTrace();
                                                        }
                                                        // Thread.run with no Runnable does nothing, so this
                                                        // call has no effect after the work above.
                                                        super.run();
                                                    }
                                                };
                                                t.start();

                                            } else {
                                                Log.i("lujingang", "reunificationOperate2");
                                                // The bundle carries everything the update thread
                                                // needs: where to fetch, where to save, the new
                                                // timestamp and the group.
                                                Bundle bundle = new Bundle();
                                                bundle.putString("reunificationUrl", reunificationUrl);
                                                bundle.putString("filePath", statuepath);
                                                bundle.putString("reunificationtimeStamp", reunificationtimeStamp + "");
                                                bundle.putString("groupId",
                                                        ChatActivity.groupEntity
                                                                .getGroupId() + "");
                                                MyLog.write("lujingang", "reunificationOperate3 isRunining=" + ReunificationStatueFileUpdateThread.isRunining);
                                                // A bundle is queued and a new
                                                // ReunificationStatueFileUpdateThread is started
                                                // only when none is running. While one is running,
                                                // this response adds nothing to listBundles.
                                                if (!ReunificationStatueFileUpdateThread.isRunining) {
                                                    ReunificationStatueFileUpdateThread.listBundles.add(bundle);
                                                    Log.i("lujingang", "reunificationOperate4");
                                                    ReunificationStatueFileUpdateThread t1 = new ReunificationStatueFileUpdateThread();
                                                    t1.start();
                                                }
                                            }
                                            break;
                                    }
                                }
                            }
                        }
                    }
                } else if (msg.what == 2) {
                    // The status file has been read, so live messages may now be applied. The
                    // loading dialog is dismissed only while this activity type is the current
                    // context.
                    isReadingReuificationXMLStatue = false;
                    try {
                        if (pop_downloading != null
                                && pop_downloading.isShowing()) {
                            if (Constants.mContext != null
                                    && Constants.mContext instanceof ReunificationOperateActivity) {
                                pop_downloading.dismiss();
                            }
                        }
                    } catch (Exception e) {
                    }
                    // Rebuilds all four display lists from the freshly read src lists, then
                    // refreshes the tab badges from the rebuilt lists.
                    initListData(false);
                    updateCount(false);
                } else if (msg.what == 3) {
                    // Message 3 only recounts the badges from the current lists.
                    updateCount(false);
                } else if (msg.what == 4) {
                    // Message 4 deletes the local status file and closes the screen.
                    String statuepath = Constants.getSDPath()
                            + "/JalsaTec/"
                            + Constants.account
                            + "/notice/"
                            + ChatActivity.groupEntity
                            .getGroupId() + "/"
                            + "reunification_statue.xml";
                    File statueXmlFile = new File(statuepath);
                    // Deleting the file means that a later status response for this group cannot
                    // take the read-local branch and fetches again.
                    statueXmlFile.delete();
                    isReadingReuificationXMLStatue = false;
                    if (revReunificationData != null) {
                        revReunificationData.clear();
                    }
                    isReunificationActive = false;
                    ChatActivity.isNeedFinished = false;
                    ChatActivity.isNeedFinished = false;

                    // The queue and the flags are cleared before finishing so that nothing from
                    // this session is replayed by a later instance.
                    finish();
                } else if (msg.what == 5) {
                    // Message 5 applies one live operation carried as a MessageEntity under
                    // "messageEntity". The whole block sits in a try whose catch is empty, so any
                    // parse or lookup failure silently drops the message.
                    try {
                        MyLog.write("lujingang", "receive reunification data1" + (lv_reunification1 == null) + isReadingReuificationXMLStatue);
                        // Until the views exist there are no lists to change, and the message is
                        // dropped.
                        if (lv_reunification1 == null) {
                            MyLog.write("lujingang", "rev_reunification4");
                            return;
                        }
                        // retry later while the status file is read or the lists are still empty
                        if (isReadingReuificationXMLStatue
                                || (missNodes.size() == 0
                                && pendingNodes.size() == 0
                                && ongoingNodes.size() == 0
                                && releasedNodes.size() == 0)) {
                            // The same MessageEntity is re-posted after 1000 ms as a new message
                            // without the update-thread flag. On retry it is therefore treated as
                            // freshly received.
                            if (handler != null) {
                                Message messageT = new Message();
                                messageT.what = 5;
                                MessageEntity messageEntity = (MessageEntity) msg
                                        .getData().getSerializable("messageEntity");
                                messageT.getData().putSerializable("messageEntity",
                                        messageEntity);
                                handler.sendMessageDelayed(messageT, 1000);
                            }
                            MyLog.write("lujingang", "rev_reunification3");
                            return;
                        }
                        MessageEntity messageEntity = (MessageEntity) msg
                                .getData().getSerializable("messageEntity");
                        // True when the message was posted by ReunificationUpdateListThread. Such
                        // a message is expected to already sit in the queue.
                        boolean isReunificationUpdateListThread = msg.getData().getBoolean("isReunificationUpdateListThread");

                        // while a list is touched or swiped open, queue the message
                        boolean isListBusy = false;
                        try {
                            Log.i("lujingang", "aaa adapter1.isOnTouch()=" + adapter1.isOnTouch() + "lv_reunification4.isOpen()=" + lv_reunification4.isOpen());
                            // The lists count as busy when any one is swiped open or any adapter
                            // reports an active touch. In that case a fresh message is queued and
                            // nothing is applied.
                            if (lv_reunification1 != null
                                    && lv_reunification2 != null
                                    && lv_reunification3 != null
                                    && lv_reunification4 != null
                                    && (lv_reunification1.isOpen()
                                    || lv_reunification2.isOpen()
                                    || lv_reunification3.isOpen()
                                    || lv_reunification4.isOpen()
                                    || adapter1.isOnTouch()
                                    || adapter2.isOnTouch()
                                    || adapter3.isOnTouch()
                                    || adapter4.isOnTouch())) {
                                // A message from the update thread is not added again, since it is
                                // still in the queue. Returning leaves it there for a later pass.
                                if (!isReunificationUpdateListThread) {
                                    revReunificationData.add(messageEntity);
                                }
                                isListBusy = true;
                            }
                        } catch (Exception e) {
                        }
                        if (isListBusy) {
                            try {
                                byte[] data = messageEntity.getReunificationInfo();
                                byte[] studentIdBt = new byte[8];
                                // Bytes 3 to 10 of the payload are the student id, decoded here
                                // only for logging.
                                System.arraycopy(data, 3, studentIdBt, 0, 8);
                                long studentIdValue = ByteUtil
                                        .byteToLong(studentIdBt);
                                MyLog.write("lujingang", "rev_reunification2" + " studentId" + studentIdValue + "operateId=" + messageEntity.getSenderShortNum());

                            } catch (Exception e) {
                            }
                            return;
                        }
                        // A fresh message that arrives while older ones wait is queued behind them
                        // rather than applied. This keeps operations on the same student in
                        // arrival order.
                        if (!isReunificationUpdateListThread && revReunificationData.size() > 0) {
                            // older messages are still queued: keep the order
                            revReunificationData.add(messageEntity);
                            // Starts the replay thread if it is idle. Clearing isNeedSleep is a
                            // signal to that thread.
                            if (!ReunificationUpdateListThread.isRunining) {
                                ReunificationUpdateListThread t1 = new ReunificationUpdateListThread();
                                t1.start();
                            }
                            ReunificationUpdateListThread.isNeedSleep = false;
                            try {
                                byte[] data = messageEntity.getReunificationInfo();
                                byte[] studentIdBt = new byte[8];
                                System.arraycopy(data, 3, studentIdBt, 0, 8);
                                long studentIdValue = ByteUtil
                                        .byteToLong(studentIdBt);
                                MyLog.write("lujingang", "rev_reunification1" + " studentId" + studentIdValue + "operateId=" + messageEntity.getSenderShortNum());
                            } catch (Exception e) {
                            }
                            return;
                        }
                        // Once a queued message is being applied, its first queue entry with the
                        // same message id is removed, so it is not replayed again.
                        if (isReunificationUpdateListThread) {
                            try {
                                boolean isResult = false;
                                for (int x = 0; x < revReunificationData.size(); x++) {
                                    if (revReunificationData.get(x).getMessageId() == messageEntity.getMessageId()) {
                                        try {
                                            byte[] data = revReunificationData.get(x).getReunificationInfo();
                                            byte[] studentIdBt = new byte[8];
                                            System.arraycopy(data, 3, studentIdBt, 0, 8);
                                            long studentIdValue = ByteUtil
                                                    .byteToLong(studentIdBt);
                                            MyLog.write("lujingang", "rev_reunification1" + " studentId" + studentIdValue + "operateId=" + messageEntity.getSenderShortNum() + "id=" + messageEntity.getMessageId());

                                        } catch (Exception e) {
                                        }
                                        revReunificationData.remove(x);
                                        isResult = true;
                                        break;
                                    }
                                }
                                // No matching entry means the queue was cleared or changed while
                                // the message was in flight. The operation is still applied below.
                                if (!isResult) {
                                    MyLog.write("lujingang", "revReunificationData.remove(0) failed getMessageId=" + messageEntity.getMessageId());
                                }

                            } catch (Exception e) {
                            }
                        }
                        // Anything still queued is handed to the replay thread after this message
                        // has been processed.
                        if (!ReunificationUpdateListThread.isRunining && revReunificationData.size() > 0) {
                            ReunificationUpdateListThread t1 = new ReunificationUpdateListThread();
                            t1.start();
                        }
                        ReunificationUpdateListThread.isNeedSleep = false;
                        // Byte 0 of the payload is the operation type. The sender's short number
                        // is the operator id that most branches store on the moved node.
                        byte[] data = messageEntity.getReunificationInfo();
                        byte operateTypeByte = data[0];
                        long operateId = messageEntity.getSenderShortNum();
                        MyLog.write("lujingang", "receive reunification data2" + " operaterType=" + operateTypeByte + "operateId=" + operateId);
                        // An operation sent before the status file's timestamp is ignored. With a
                        // timestamp of 1000, a message sent at 999 is dropped and one sent at 1000
                        // is applied.
                        if (messageEntity.getSendTime() < reunificationXmlTimeStamp) {
                            MyLog.write("ReunificationActivity revmsg return",
                                    "reunificationXmlTimeStamp="
                                            + reunificationXmlTimeStamp
                                            + "messageEntity.getSendTime()="
                                            + messageEntity.getSendTime());
                            try {
                                byte[] studentIdBt = new byte[8];
                                System.arraycopy(data, 3, studentIdBt, 0, 8);
                                long studentIdValue = ByteUtil
                                        .byteToLong(studentIdBt);
                                MyLog.write("lujingang", "rev_reunification0" + " studentId" + studentIdValue + "operateId=" + operateId);
                            } catch (Exception e) {
                            }
                            return;
                        } else if (operateTypeByte == (byte) 0x01) {
                            // missing -> pending
                            TreeNode node1 = new TreeNode("");
                            // Types 0x01 to 0x06, 0x09 and 0x0A carry the student id as 8 bytes at
                            // offset 3, decoded with ByteUtil.byteToLong.
                            byte[] open_return_msgid = new byte[8];
                            System.arraycopy(data, 3, open_return_msgid,
                                    0, 8);
                            long studentIdValue = ByteUtil
                                    .byteToLong(open_return_msgid);
                            node1.setId("" + studentIdValue);
                            MyLog.write("lujingang", "rev_reunification" + " studentId" + studentIdValue + "operateId=" + operateId);

                            // Only children of directory entries are searched. A match ends the
                            // child loop through the break below, while the outer loop goes on
                            // over the remaining entries.
                            for (int x = 0; x < missNodes.size(); x++) {
                                if (missNodes.get(x).getIsDirectory()) {
                                    for (int y = 0; y < missNodes.get(x)
                                            .getChildNodes().size(); y++) {
                                        TreeNode child = missNodes.get(x)
                                                .getChildNodes().get(y);
                                        if (child.getId().equals("" + studentIdValue)) {
                                            TreeNode node = null;
                                            try {
                                                // The student is deep-copied before removal, so the
                                                // node added to pending is a separate object from
                                                // the one removed from missing. If copying fails,
                                                // node stays null.
                                                node = (TreeNode) cloneObject(child);
                                                missNodes.get(x).getChildNodes().remove(child);
                                                missNodes.remove(child);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            Log.i("lujingang", "rev_reunification1 reunificationType=" + reunificationType + "operateId=" + operateId);
                                            // Roles 3 and 4 group pending students by grade, so
                                            // the copy joins every pending directory whose grade
                                            // string equals the student's grade. When no directory
                                            // has that grade, nothing is added.
                                            if (reunificationType == 4 || reunificationType == 3) {
                                                Log.i("lujingang", "rev_reunification3 reunificationType=" + reunificationType + "operateId=" + operateId + "cloneNode.getGrade()=" + node.getGrade());
                                                for (int z = 0; z < pendingNodes.size(); z++) {
                                                    Log.i("lujingang", "rev_reunification4 reunificationType=" + reunificationType + "operateId=" + operateId + "pendingNodes.get(x).getGrade()=" + pendingNodes.get(z).getGrade());
                                                    if (pendingNodes.get(z).getIsDirectory() && pendingNodes.get(z).getGrade().equals("" + node.getGrade())) {
                                                        boolean isExit = false;
                                                        for (int j = 0; j < pendingNodes.get(z).getChildNodes().size(); j++) {
                                                            if (pendingNodes.get(z).getChildNodes().get(j).getId().equals("" + studentIdValue)) {
                                                                isExit = true;
                                                            }
                                                        }
                                                        // The id check keeps a student from appearing twice
                                                        // in the same directory when the same operation
                                                        // arrives more than once.
                                                        if (!isExit && node != null) {
                                                            node.setKidherd_id("" + operateId);
                                                            pendingNodes.get(z).addChild(node);
                                                            try {
                                                                // Children are re-sorted by lowercase title after
                                                                // each insert. A sort failure is swallowed and
                                                                // leaves the child in place.
                                                                Collections.sort(pendingNodes.get(z).getChildNodes(),
                                                                        new SortNodesComparator());
                                                            } catch (Exception e) {
                                                            }
                                                        }
                                                    }
                                                }
                                            } else {
                                                // Other roles group pending students by the operator
                                                // who moved them: the copy goes under each directory
                                                // whose trimmed kidherd id equals the sender's short
                                                // number.
                                                Log.i("lujingang", "rev_reunification2 reunificationType=" + reunificationType + "operateId=" + operateId);
                                                // put the student under the directory of the sender
                                                boolean isFound = false;
                                                for (int j = 0; j < pendingNodes.size(); j++) {
                                                    if (pendingNodes.get(j).getIsDirectory() && pendingNodes.get(j)
                                                            .getKidherd_id().trim()
                                                            .equals("" + operateId)) {
                                                        boolean isExit = false;
                                                        for (int k = 0; k < pendingNodes.get(j).getChildNodes().size(); k++) {
                                                            if (pendingNodes.get(j).getChildNodes().get(k).getId().equals("" + studentIdValue)) {
                                                                isExit = true;
                                                            }
                                                        }
                                                        if (!isExit && node != null) {
                                                            node.setKidherd_id("" + operateId);
                                                            pendingNodes.get(j).addChild(node);
                                                            try {
                                                                Collections.sort(pendingNodes.get(j).getChildNodes(),
                                                                        new SortNodesComparator());
                                                            } catch (Exception e) {
                                                            }
                                                        }
                                                        isFound = true;
                                                    }
                                                }
                                                // With no directory for this sender yet, a new
                                                // level-1 directory is built around the student. Its
                                                // title is the member's user name when known,
                                                // otherwise the message's sender name.
                                                if (!isFound) {
                                                    UserEntity entity = ChatActivity.allGroupMembersUserEntity.get("" + operateId);
                                                    Log.i("lujingang", "rev_reunification3 isExit1=false");
                                                    String title = entity != null ? entity.getUserName() : messageEntity.getSenderName();
                                                    Log.i("lujingang", "rev_reunification4 isExit1=false");
                                                    TreeNode directory = new TreeNode(title);
                                                    directory.setKidherd_id("" + operateId);
                                                    directory.setDirectory(true);
                                                    directory.setLevel(1);
                                                    node.setKidherd_id("" + operateId);
                                                    directory.addChild(node);
                                                    directory.setKidherd_id("" + operateId);
                                                    // insert the new directory in title order
                                                    boolean isInserted = false;
                                                    try {
                                                        // The new directory goes before the first src entry
                                                        // whose lowercase title is equal or greater. With
                                                        // titles adams and carter, a new Baker goes in at
                                                        // index 1, and a title greater than all goes at the
                                                        // end.
                                                        for (int y1 = 0; y1 < srcPendingNodes.size(); y1++) {
                                                            if (srcPendingNodes.get(y1).getTitle().toLowerCase()
                                                                    .compareTo(directory.getTitle().toLowerCase()) >= 0) {
                                                                try {
                                                                    srcPendingNodes.add(y1, directory);
                                                                    pendingNodes.add(y1, directory);
                                                                } catch (Exception e) {
                                                                }
                                                                isInserted = true;
                                                                break;
                                                            }
                                                        }
                                                        if (!isInserted) {
                                                            srcPendingNodes.add(directory);
                                                            pendingNodes.add(directory);
                                                        }
                                                    } catch (Exception e) {
                                                    }
                                                    Log.i("lujingang", "rev_reunification5 isExit1=false");
                                                }
                                            }
                                            // Stops the child scan as soon as the student has been
                                            // moved, since the child list has just been modified.
                                            break;
                                        }
                                    }
                                }
                            }
                            // Rebuilding from the src lists makes the move visible and re-expands
                            // directories, and the badges are recounted afterwards.
                            initListData(false);
                            updateCount(false);
                        } else if (operateTypeByte == (byte) 0x02) {
                            // pending -> ongoing, guardian checked
                            byte[] bt1 = new byte[8];
                            byte[] bt2 = new byte[8];
                            // Types 0x02 and 0x03 carry the student id at 3, an 8-byte guardian id
                            // at 11 and the guardian name in all bytes from 19. A 27-byte payload
                            // gives an 8-byte name.
                            byte[] bt3 = new byte[data.length - 19];
                            System.arraycopy(data, 3, bt1, 0, 8);
                            long studentId = ByteUtil.byteToLong(bt1);
                            System.arraycopy(data, 11, bt2, 0, 8);
                            long operatorId = ByteUtil.byteToLong(bt2);
                            System.arraycopy(data, 19, bt3, 0, bt3.length);
                            String name = new String(bt3).trim();
                            MyLog.write("lujingang", "rev_reunification" + " studentId" + studentId + "operateId=" + operateId);
                            Log.i("lujingangq", "operaterType==2 test1");
                            for (int x = 0; x < pendingNodes.size(); x++) {
                                if (pendingNodes.get(x).getIsDirectory()) {
                                    for (int y = 0; y < pendingNodes.get(x)
                                            .getChildNodes().size(); y++) {
                                        TreeNode child = pendingNodes.get(x)
                                                .getChildNodes().get(y);
                                        if (child.getId().equals(studentId + "")) {
                                            Log.i("lujingangq", "operaterType==2 test2");
                                            // Guardian fields are written on the original child
                                            // before it is cloned, so the copy that moves to
                                            // ongoing carries them.
                                            child.setGuardian_id(operatorId + "");
                                            child.setGuardian_name(name);
                                            child.setGuardian_checker_id(operateId + "");

                                            TreeNode node = null;
                                            try {
                                                // The copy is taken first and the child is then
                                                // removed from its pending directory.
                                                node = (TreeNode) cloneObject(child);
                                                pendingNodes.remove(pendingNodes);
                                                pendingNodes.get(x).getChildNodes().remove(child);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            Log.i("lujingangq", "operaterType==2 test3 size=" + ongoingNodes.size());
                                            for (int k = 0; k < ongoingNodes.size(); k++) {

                                                // Ongoing directories are matched by grade for every
                                                // role. The copy is added to each matching directory
                                                // that does not already list the student.
                                                if (ongoingNodes.get(k).getIsDirectory() && ongoingNodes.get(k).getGrade().equals("" + node.getGrade())) {
                                                    boolean isExit = false;
                                                    for (int j = 0; j < ongoingNodes
                                                            .get(k)
                                                            .getChildNodes()
                                                            .size(); j++) {
                                                        if (ongoingNodes
                                                                .get(k)
                                                                .getChildNodes().get(j).getId().equals("" + studentId)
                                                                ) {
                                                            isExit = true;
                                                        }
                                                    }
                                                    if (!isExit && node != null) {
                                                        node.setGuardian_checker_id(operateId + "");
                                                        ongoingNodes
                                                                .get(k)
                                                                .addChild(
                                                                        node);
                                                        Log.i("lujingangq", "operaterType==2 test4");
                                                        try {
                                                            Collections
                                                                    .sort(ongoingNodes
                                                                                    .get(k)
                                                                                    .getChildNodes(),
                                                                            new SortNodesComparator());
                                                        } catch (Exception e) {
                                                        }
                                                    }
                                                }
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                            // The display lists are rebuilt from src after the move, then the
                            // badges are recounted.
                            initListData(false);
                            Log.i("lujingangq", "operaterType==2 test5");
                            updateCount(false);
                        } else if (operateTypeByte == (byte) 0x03) {
                            // pending -> ongoing, greeted
                            byte[] bt1 = new byte[8];
                            byte[] bt2 = new byte[8];
                            // The layout matches type 0x02, but the sender is stored as greeter id
                            // rather than guardian checker id.
                            byte[] bt3 = new byte[data.length - 19];
                            System.arraycopy(data, 3, bt1, 0, 8);
                            long studentId = ByteUtil.byteToLong(bt1);
                            System.arraycopy(data, 11, bt2, 0, 8);
                            long operatorId = ByteUtil.byteToLong(bt2);
                            System.arraycopy(data, 19, bt3, 0, bt3.length);
                            String name = new String(bt3).trim();
                            MyLog.write("lujingang", "rev_reunification" + " studentId" + studentId + "operateId=" + operateId);

                            for (int x = 0; x < pendingNodes.size(); x++) {
                                if (pendingNodes.get(x).getIsDirectory()) {
                                    for (int y = 0; y < pendingNodes.get(x)
                                            .getChildNodes().size(); y++) {
                                        TreeNode child = pendingNodes.get(x)
                                                .getChildNodes().get(y);
                                        if (child.getId().equals(studentId + "")) {
                                            child.setGuardian_id(operatorId + "");
                                            child.setGuardian_name(name);
                                            child.setGreeter_id(operateId + "");

                                            TreeNode node = null;
                                            try {
                                                node = (TreeNode) cloneObject(child);
                                                pendingNodes.get(x).getChildNodes().remove(child);
                                                pendingNodes.remove(child);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            for (int k = 0; k < ongoingNodes.size(); k++) {

                                                // As with type 0x02, the copy goes to every ongoing
                                                // directory of the same grade that lacks the
                                                // student.
                                                if (ongoingNodes.get(k).getIsDirectory() && ongoingNodes.get(k).getGrade().equals("" + node.getGrade())) {
                                                    boolean isExit = false;
                                                    for (int j = 0; j < ongoingNodes
                                                            .get(k)
                                                            .getChildNodes()
                                                            .size(); j++) {
                                                        if (ongoingNodes
                                                                .get(k)
                                                                .getChildNodes().get(j).getId().equals("" + studentId)
                                                                ) {
                                                            isExit = true;
                                                        }
                                                    }
                                                    if (!isExit && node != null) {
                                                        node.setGreeter_id(operateId + "");
                                                        ongoingNodes
                                                                .get(k)
                                                                .addChild(
                                                                        node);

                                                        try {
                                                            Collections
                                                                    .sort(ongoingNodes
                                                                                    .get(k)
                                                                                    .getChildNodes(),
                                                                            new SortNodesComparator());
                                                        } catch (Exception e) {
                                                        }
                                                    }
                                                }
                                            }

                                            break;
                                        }
                                    }
                                }
                            }
                            initListData(false);
                            updateCount(false);
                        } else if (operateTypeByte == (byte) 0x04) {
                            // Type 0x04 decodes the student id into a throwaway node and changes
                            // no list; only the badges are recounted.
                            TreeNode node1 = new TreeNode("");
                            byte[] open_return_msgid = new byte[8];
                            System.arraycopy(data, 3, open_return_msgid,
                                    0, 8);
                            long studentIdValue = ByteUtil
                                    .byteToLong(open_return_msgid);
                            node1.setId(studentIdValue + "");

                            updateCount(false);
                        } else if (operateTypeByte == (byte) 0x05) {
                            // ongoing -> released
                            TreeNode node1 = new TreeNode("");
                            byte[] open_return_msgid = new byte[8];
                            System.arraycopy(data, 3, open_return_msgid,
                                    0, 8);
                            long studentIdValue = ByteUtil
                                    .byteToLong(open_return_msgid);
                            node1.setId(studentIdValue + "");
                            // The sender of a release is recorded as the release staff id on the
                            // moved node.
                            long release_staff_id = messageEntity
                                    .getSenderShortNum();
                            node1.setRelease_staff_id(release_staff_id + "");
                            MyLog.write("lujingang", "rev_reunification" + " studentId" + studentIdValue + "operateId=" + operateId);

                            // Searches ongoing directories for the student, clones it, removes it,
                            // and adds the copy to each released directory of the same grade.
                            for (int x = 0; x < ongoingNodes.size(); x++) {

                                if (ongoingNodes.get(x).getIsDirectory()) {
                                    for (int y = 0; y < ongoingNodes.get(x)
                                            .getChildNodes().size(); y++) {
                                        TreeNode child = ongoingNodes.get(x)
                                                .getChildNodes().get(y);
                                        if (child.getId().equals(studentIdValue + "")) {
                                            TreeNode node = null;
                                            try {
                                                node = (TreeNode) cloneObject(child);
                                                ongoingNodes.get(x).getChildNodes().remove(child);
                                                ongoingNodes.remove(child);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            for (int k = 0; k < releasedNodes.size(); k++) {

                                                if (releasedNodes.get(k).getIsDirectory() && releasedNodes.get(k).getGrade().equals("" + node.getGrade())) {
                                                    boolean isExit = false;
                                                    for (int j = 0; j < releasedNodes
                                                            .get(k)
                                                            .getChildNodes()
                                                            .size(); j++) {
                                                        if (releasedNodes
                                                                .get(k)
                                                                .getChildNodes().get(j).getId().equals("" + studentIdValue)
                                                                ) {
                                                            isExit = true;
                                                        }
                                                    }
                                                    if (!isExit && node != null) {
                                                        node.setRelease_staff_id("" + release_staff_id);
                                                        releasedNodes
                                                                .get(k)
                                                                .addChild(
                                                                        node);

                                                        try {
                                                            Collections
                                                                    .sort(releasedNodes
                                                                                    .get(k)
                                                                                    .getChildNodes(),
                                                                            new SortNodesComparator());
                                                        } catch (Exception e) {
                                                        }
                                                    }
                                                }
                                            }

                                            break;
                                        }
                                    }
                                }
                            }
                            initListData(false);
                            updateCount(false);
                        } else if (operateTypeByte == (byte) 0x06) {
                            // pending -> missing
                            TreeNode node1 = new TreeNode("");
                            byte[] open_return_msgid = new byte[8];
                            System.arraycopy(data, 3, open_return_msgid,
                                    0, 8);
                            long studentIdValue = ByteUtil
                                    .byteToLong(open_return_msgid);
                            node1.setId(studentIdValue + "");
                            MyLog.write("lujingang", "rev_reunification" + " studentId" + studentIdValue + "operateId=" + operateId);

                            // Searches pending directories for the student and moves a copy into
                            // each missing directory of the same grade. No operator field is set
                            // on the copy.
                            for (int x = 0; x < pendingNodes.size(); x++) {

                                if (pendingNodes.get(x).getIsDirectory()) {
                                    for (int y = 0; y < pendingNodes.get(x)
                                            .getChildNodes().size(); y++) {
                                        TreeNode child = pendingNodes.get(x)
                                                .getChildNodes().get(y);
                                        if (child.getId().equals(studentIdValue + "")) {
                                            TreeNode node = null;
                                            try {
                                                node = (TreeNode) cloneObject(child);
                                                pendingNodes.get(x).getChildNodes().remove(child);
                                                pendingNodes.remove(child);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            for (int k = 0; k < missNodes.size(); k++) {

                                                if (missNodes.get(k).getIsDirectory() && missNodes.get(k).getGrade().equals("" + node.getGrade())) {
                                                    boolean isExit = false;
                                                    for (int j = 0; j < missNodes
                                                            .get(k)
                                                            .getChildNodes()
                                                            .size(); j++) {
                                                        if (missNodes
                                                                .get(k)
                                                                .getChildNodes().get(j).getId().equals("" + studentIdValue)
                                                                ) {
                                                            isExit = true;
                                                        }
                                                    }
                                                    if (!isExit && node != null) {
                                                        missNodes
                                                                .get(k)
                                                                .addChild(
                                                                        node);

                                                        try {
                                                            Collections
                                                                    .sort(missNodes
                                                                                    .get(k)
                                                                                    .getChildNodes(),
                                                                            new SortNodesComparator());
                                                        } catch (Exception e) {
                                                        }
                                                    }
                                                }
                                            }

                                            break;
                                        }
                                    }
                                }
                            }
                            initListData(false);
                            updateCount(false);
                        } else if (operateTypeByte == (byte) 0x07) {
                            // missing comment edited
                            byte[] opId = new byte[8];

                            // Type 0x07 uses a different layout: student id at offset 1, a 2-byte
                            // comment length at 9 and the comment from 11.
                            System.arraycopy(data, 1, opId, 0, 8);
                            long studentIdValue = ByteUtil
                                    .byteToLong(opId);
                            MyLog.write("lujingang", "rev_reunification" + " studentId" + studentIdValue + "operateId=" + operateId);
                            byte[] comment_len = new byte[2];
                            System.arraycopy(data, 9, comment_len, 0, 2);
                            // The comment is read only when its length is positive. A length of 5
                            // takes bytes 11 to 15, and a length of 0 leaves the comment "".
                            int len = ByteUtil.bytesToShort(comment_len, 0);
                            String comment = "";
                            if (len > 0) {
                                byte[] comment_arr = new byte[len];
                                System.arraycopy(data, 11, comment_arr, 0, len);
                                comment = new String(comment_arr).trim();
                            }
                            for (int x = 0; x < missNodes.size(); x++) {

                                if (missNodes.get(x).getIsDirectory()) {
                                    // The expanded state is read before scanning, because an
                                    // expanded directory also lists the same student further down
                                    // the flat list.
                                    boolean isExpended = missNodes.get(x).isExpanded();
                                    for (int y = 0; y < missNodes.get(x)
                                            .getChildNodes().size(); y++) {

                                        TreeNode node = missNodes.get(x)
                                                .getChildNodes().get(y);

                                        if (node.getId()
                                                .equals(studentIdValue + "")) {
                                            node.setMissing_comment(comment);
                                            node.setMissing_operator_id(operateId + "");

                                            // an expanded directory also lists the child in the flat list
                                            if (isExpended) {
                                                // This loop advances the outer index x through the
                                                // flat list until it reaches an entry with the
                                                // student's id and updates that entry too. The
                                                // continue then resumes the child loop.
                                                for (; x < missNodes.size(); x++) {
                                                    if (missNodes.get(x).getId().equals("" + studentIdValue)) {
                                                        missNodes.get(x).setMissing_comment(comment);
                                                        missNodes.get(x).setMissing_operator_id(operateId + "");
                                                        break;
                                                    }
                                                }
                                                continue;
                                            }
                                            break;
                                        }
                                    }
                                }

                            }
                            // Only the missing tab changes and no node moves, so the adapter is
                            // refreshed instead of rebuilding the lists.
                            if (adapter4 != null) {
                                adapter4.notifyDataSetChanged();
                            }
                            updateCount(false);
                        } else if (operateTypeByte == (byte) 0x08) {
                            // pending -> ongoing with info content
                            byte[] opId = new byte[8];

                            // Type 0x08 has the comment layout of type 0x07, with the comment used
                            // as info content.
                            System.arraycopy(data, 1, opId, 0, 8);
                            long studentIdValue = ByteUtil
                                    .byteToLong(opId);
                            byte[] comment_len = new byte[2];
                            System.arraycopy(data, 9, comment_len, 0, 2);
                            int len = ByteUtil.bytesToShort(comment_len, 0);
                            String comment = "";
                            if (len > 0) {
                                byte[] comment_arr = new byte[len];
                                System.arraycopy(data, 11, comment_arr, 0, len);
                                comment = new String(comment_arr).trim();
                            }
                            MyLog.write("lujingang", "rev_reunification" + " studentId" + studentIdValue + "operateId=" + operateId);
                            Log.i("lujingang", "info_content=" + comment);
                            for (int x = 0; x < pendingNodes.size(); x++) {

                                if (pendingNodes.get(x).getIsDirectory()) {
                                    for (int y = 0; y < pendingNodes.get(x)
                                            .getChildNodes().size(); y++) {
                                        TreeNode child = pendingNodes.get(x)
                                                .getChildNodes().get(y);
                                        if (child.getId().equals(studentIdValue + "")) {
                                            // The student's own id is stored as guardian id,
                                            // together with the info content and the checking
                                            // operator, before the node is cloned.
                                            child.setGuardian_id("" + studentIdValue);
                                            child.setInfo_content(comment);
                                            child.setGuardian_checker_id("" + operateId);

                                            TreeNode node = null;
                                            try {
                                                node = (TreeNode) cloneObject(child);
                                                pendingNodes.get(x).getChildNodes().remove(child);
                                                pendingNodes.remove(child);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            for (int k = 0; k < ongoingNodes.size(); k++) {

                                                if (ongoingNodes.get(k).getIsDirectory() && ongoingNodes.get(k).getGrade().equals("" + node.getGrade())) {
                                                    boolean isExit = false;
                                                    for (int j = 0; j < ongoingNodes
                                                            .get(k)
                                                            .getChildNodes()
                                                            .size(); j++) {
                                                        if (ongoingNodes
                                                                .get(k)
                                                                .getChildNodes().get(j).getId().equals("" + studentIdValue)
                                                                ) {
                                                            isExit = true;
                                                        }
                                                    }
                                                    if (!isExit && node != null) {
                                                        // The copy placed in ongoing also records the sender
                                                        // as info editor.
                                                        node.setInfo_editor("" + operateId);
                                                        node.setInfo_content(comment);
                                                        ongoingNodes
                                                                .get(k)
                                                                .addChild(
                                                                        node);

                                                        try {
                                                            Collections
                                                                    .sort(ongoingNodes
                                                                                    .get(k)
                                                                                    .getChildNodes(),
                                                                            new SortNodesComparator());
                                                        } catch (Exception e) {
                                                        }
                                                    }
                                                }
                                            }

                                            break;
                                        }
                                    }
                                }
                            }
                            initListData(false);
                            updateCount(false);
                        } else if (operateTypeByte == (byte) 0x09) {
                            // ongoing -> pending
                            TreeNode node1 = new TreeNode("");
                            byte[] open_return_msgid = new byte[8];
                            System.arraycopy(data, 3, open_return_msgid,
                                    0, 8);
                            long studentIdValue = ByteUtil
                                    .byteToLong(open_return_msgid);
                            node1.setId(studentIdValue + "");
                            MyLog.write("lujingang", "rev_reunification" + " studentId" + studentIdValue + "operateId=" + operateId);

                            for (int x = 0; x < ongoingNodes.size(); x++) {

                                if (ongoingNodes.get(x).getIsDirectory()) {

                                    for (int y = 0; y < ongoingNodes.get(x)
                                            .getChildNodes().size(); y++) {
                                        TreeNode child = ongoingNodes.get(x)
                                                .getChildNodes().get(y);
                                        if (child.getId().equals(studentIdValue + "")) {
                                            // The kidherd id is read from the original before
                                            // cloning, so the copy can be placed back under the
                                            // same operator's pending directory.
                                            String kidherd_id = child.getKidherd_id();
                                            TreeNode node = null;
                                            try {
                                                node = (TreeNode) cloneObject(child);
                                                // Info fields are cleared on the copy only, so the
                                                // node returning to pending carries no ongoing info.
                                                node.setInfo_edit_time("");
                                                node.setInfo_content("");
                                                ongoingNodes.get(x).getChildNodes().remove(child);
                                                ongoingNodes.remove(child);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            Log.i("lujingang", "rev_reunification1 reunificationType=" + reunificationType + "operateId=" + operateId + "kidHerdId=" + kidherd_id);
                                            // Roles 3 and 4 again place by grade, and other roles
                                            // place under the directory with the same kidherd id.
                                            if (reunificationType == 4 || reunificationType == 3) {
                                                Log.i("lujingang", "rev_reunification3 reunificationType=" + reunificationType + "operateId=" + operateId + "cloneNode.getGrade()=" + node.getGrade());

                                                for (int z = 0; z < pendingNodes.size(); z++) {
                                                    Log.i("lujingang", "rev_reunification4 reunificationType=" + reunificationType + "operateId=" + operateId + "pendingNodes.get(x).getGrade()=" + pendingNodes.get(z).getGrade());

                                                    if (pendingNodes.get(z).getIsDirectory() && pendingNodes.get(z).getGrade().equals("" + node.getGrade())) {
                                                        boolean isExit = false;
                                                        for (int j = 0; j < pendingNodes
                                                                .get(z)
                                                                .getChildNodes()
                                                                .size(); j++) {
                                                            if (pendingNodes
                                                                    .get(z)
                                                                    .getChildNodes().get(j).getId().equals("" + studentIdValue)
                                                                    ) {
                                                                isExit = true;
                                                            }
                                                        }
                                                        if (!isExit && node != null) {
                                                            pendingNodes
                                                                    .get(z)
                                                                    .addChild(
                                                                            node);

                                                            try {
                                                                Collections
                                                                        .sort(pendingNodes
                                                                                        .get(z)
                                                                                        .getChildNodes(),
                                                                                new SortNodesComparator());
                                                            } catch (Exception e) {
                                                            }
                                                        }
                                                    }
                                                }
                                            } else {
                                                Log.i("lujingang", "rev_reunification2 reunificationType=" + reunificationType + "operateId=" + operateId);
                                                // put the student back under the directory of its kid herd
                                                boolean isFound = false;
                                                for (int j = 0; j < pendingNodes
                                                        .size(); j++) {
                                                    // The comparison is against the id taken from the
                                                    // child, not against the sender, so the student
                                                    // returns to its original operator's directory.
                                                    if (pendingNodes
                                                            .get(j)
                                                            .getIsDirectory() && pendingNodes
                                                            .get(j)
                                                            .getKidherd_id()
                                                            .trim()
                                                            .equals(kidherd_id + "")) {
                                                        boolean isExit = false;
                                                        for (int k = 0; k < pendingNodes
                                                                .get(j)
                                                                .getChildNodes()
                                                                .size(); k++) {
                                                            if (pendingNodes
                                                                    .get(j)
                                                                    .getChildNodes()
                                                                    .get(k)
                                                                    .getId()
                                                                    .equals(studentIdValue
                                                                            + "")
                                                                    ) {
                                                                isExit = true;
                                                            }
                                                        }
                                                        if (!isExit && node != null) {
                                                            pendingNodes
                                                                    .get(j)
                                                                    .addChild(
                                                                            node);

                                                            try {
                                                                Collections
                                                                        .sort(pendingNodes
                                                                                        .get(j)
                                                                                        .getChildNodes(),
                                                                                new SortNodesComparator());
                                                            } catch (Exception e) {
                                                            }
                                                        }
                                                        isFound = true;
                                                    }
                                                }
                                                // The directory title comes from the member entry
                                                // for the original kidherd id. When that member is
                                                // unknown, the sender name is used.
                                                if (!isFound) {
                                                    UserEntity entity = ChatActivity.allGroupMembersUserEntity.get("" + kidherd_id);
                                                    Log.i("lujingang", "rev_reunification3 isExit1=false");
                                                    String title = entity != null ? entity.getUserName() : messageEntity.getSenderName();
                                                    Log.i("lujingang", "rev_reunification4 isExit1=false");
                                                    TreeNode directory = new TreeNode(title);
                                                    directory.setKidherd_id("" + kidherd_id);
                                                    directory.setDirectory(true);
                                                    directory.setLevel(1);
                                                    directory.addChild(node);
                                                    directory.setKidherd_id("" + kidherd_id);
                                                    // insert the new directory in title order
                                                    boolean isInserted = false;
                                                    try {
                                                        for (int y1 = 0; y1 < srcPendingNodes.size(); y1++) {
                                                            if (srcPendingNodes.get(y1).getTitle().toLowerCase()
                                                                    .compareTo(directory.getTitle().toLowerCase()) >= 0) {
                                                                try {
                                                                    srcPendingNodes.add(y1, directory);
                                                                    pendingNodes.add(y1, directory);
                                                                } catch (Exception e) {
                                                                }
                                                                isInserted = true;
                                                                break;
                                                            }
                                                        }
                                                        if (!isInserted) {
                                                            srcPendingNodes.add(directory);
                                                            pendingNodes.add(directory);
                                                        }
                                                    } catch (Exception e) {
                                                    }
                                                    Log.i("lujingang", "rev_reunification5 isExit1=false");
                                                }
                                            }

                                            break;
                                        }
                                    }
                                }
                            }
                            initListData(false);
                            updateCount(false);
                        } else if (operateTypeByte == (byte) 0x0A) {
                            // released -> ongoing
                            TreeNode node1 = new TreeNode("");
                            byte[] open_return_msgid = new byte[8];
                            System.arraycopy(data, 3, open_return_msgid,
                                    0, 8);
                            long studentIdValue = ByteUtil
                                    .byteToLong(open_return_msgid);
                            node1.setId(studentIdValue + "");
                            MyLog.write("lujingang", "rev_reunification" + " studentId" + studentIdValue + "operateId=" + operateId);

                            // Searches released directories for the student and moves a copy into
                            // each ongoing directory of the same grade, with no fields changed.
                            for (int x = 0; x < releasedNodes.size(); x++) {

                                if (releasedNodes.get(x).getIsDirectory()) {
                                    for (int y = 0; y < releasedNodes
                                            .get(x).getChildNodes().size(); y++) {
                                        TreeNode child = releasedNodes.get(x)
                                                .getChildNodes().get(y);
                                        if (child.getId().equals(studentIdValue + "")) {
                                            TreeNode node = null;
                                            try {
                                                node = (TreeNode) cloneObject(child);
                                                releasedNodes.get(x).getChildNodes().remove(child);
                                                releasedNodes.remove(child);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            for (int k = 0; k < ongoingNodes.size(); k++) {

                                                if (ongoingNodes.get(k).getIsDirectory() && ongoingNodes.get(k).getGrade().equals("" + node.getGrade())) {
                                                    boolean isExit = false;
                                                    for (int j = 0; j < ongoingNodes
                                                            .get(k)
                                                            .getChildNodes()
                                                            .size(); j++) {
                                                        if (ongoingNodes
                                                                .get(k)
                                                                .getChildNodes().get(j).getId().equals("" + studentIdValue)
                                                                ) {
                                                            isExit = true;
                                                        }
                                                    }
                                                    if (!isExit && node != null) {
                                                        ongoingNodes
                                                                .get(k)
                                                                .addChild(
                                                                        node);

                                                        try {
                                                            Collections
                                                                    .sort(ongoingNodes
                                                                                    .get(k)
                                                                                    .getChildNodes(),
                                                                            new SortNodesComparator());
                                                        } catch (Exception e) {
                                                        }
                                                    }
                                                }
                                            }

                                            break;
                                        }
                                    }
                                }
                            }
                            initListData(false);
                            updateCount(false);
                        } else {
                            // Unknown operation types change no list and only recount the badges.
                            updateCount(false);
                        }

                    } catch (Exception e) {
                    }

                } else if (msg.what == 6) {
                    // The loading dialog is shown only while the status file is still being read
                    // and this activity type is the current context. An already visible dialog is
                    // left as it is.
                    if (isReadingReuificationXMLStatue) {
                        if (Constants.mContext != null && Constants.mContext instanceof ReunificationOperateActivity) {
                            if (pop_downloading != null) {
                                if (!pop_downloading.isShowing()) {
                                    getTabHost();
                                    pop_downloading.show();
                                }
                            }
                        }
                    }

                } else if (msg.what == 7) {
                    // Message 7 checks whether this operator's role has changed since the lists
                    // were built.
                    if (lv_reunification1 == null) {
                        return;
                    }

                    UserEntity entity = null;
                    // A missing role entry reads as 0. A lookup that throws also leaves 0.
                    int reunificationType1 = 0;
                    try {
                        entity = ChatActivity.selectAssignRoleMap.get(""
                                + Constants.shortNum);
                        if (entity != null) {
                            reunificationType1 = entity.getReunificationType();
                        }
                    } catch (Exception e) {
                    }
                    // Different positive role: a non-cancellable notice sends the user back. Same
                    // role: nothing happens. Role 0: the removal dialog below. A negative value
                    // that differs triggers neither dialog.
                    if (reunificationType != reunificationType1 && reunificationType1 > 0) {
                        if (assignChangedDialog == null || !assignChangedDialog.isShowing()) {
                            if (Constants.mContext != null && Constants.mContext instanceof ReunificationOperateActivity) {
                                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ReunificationOperateActivity.this);
                                builder.setCommentStr(R.string.ReunificationOperateActivity_str31);
                                builder.setTitle(R.string.dialog_title);
                                builder.setPositiveButton(R.string.ok,
                                        new android.content.DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                onBackPressed();
                                            }
                                        });
                                builder.setNegtiveInVisiable(true);
                                assignChangedDialog = builder.create();
                                // Cannot be dismissed by back or an outside touch, so leaving goes
                                // through its OK button and onBackPressed.
                                assignChangedDialog.setCancelable(false);
                                assignChangedDialog.show();
                            }
                        }
                    } else if(reunificationType1==0){
                        // The removal dialog clears the queue and the active flag before
                        // finishing, which is the same cleanup as the close-screen path.
                        if(assignRemovedDialog==null || !assignRemovedDialog.isShowing()){
                            if(Constants.mContext!=null && Constants.mContext instanceof ReunificationOperateActivity){
                                MyMessageDialog.Builder builder=new MyMessageDialog.Builder(ReunificationOperateActivity.this);
                                builder.setCommentStr(R.string.ReunificationOperateActivity_str32);
                                builder.setTitle(R.string.dialog_title);
                                builder.setPositiveButton(R.string.ok,
                                        new android.content.DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                if (revReunificationData != null) {
                                                    revReunificationData.clear();
                                                }
                                                isReunificationActive = false;
                                                ChatActivity.isNeedFinished = false;
                                                finish();
                                            }
                                        });
                                builder.setNegtiveInVisiable(true);
                                assignRemovedDialog = builder.create();
                                assignRemovedDialog.show();
                            }
                        }
                    }
                } else if (msg.what == 8) {
                    // Message 8 is a parent-link response, with the same count, tag, length and
                    // bytes framing as message 1.
                    int len = msg.getData().getInt("len");
                    byte[] data_value = msg.getData().getByteArray("data");
                    int msgSeq = msg.getData().getInt("seq");
                    String guardianId = searchParentLinkIds.get(""
                            + msgSeq);
                    if (guardianId == null) {
                        guardianId = "";
                    }
                    if (myProgress != null && myProgress.isShowing()) {
                        myProgress.dismiss();
                    }
                    Log.i("lujingang", "parentLinkSendSeq=" + parentLinkSendSeq + "msgSeq=" + msgSeq);
                    // The progress dialog is dismissed before the seq check, but only the response
                    // to the latest request is used.
                    if (msgSeq != parentLinkSendSeq) {
                        return;
                    }
                    // Collects one node per non-empty record, keyed by its id. Only tag 0x01
                    // assigns an id, so a name record adds a node under whatever id a fresh
                    // TreeNode has.
                    Map<String, TreeNode> guardEntitys = new HashMap<String, TreeNode>();
                    if (len > 0) {
                        byte[] rescount_data = new byte[2];
                        System.arraycopy(data_value, 0, rescount_data, 0,
                                2);
                        int rescount = ByteUtil.bytesToShort(rescount_data, 0);
                        Log.i("lujingang", "parent link rescount=" + rescount);
                        int pos = 2;
                        if (rescount > 0) {
                            // For example, a count of 2 with a 4-byte id record followed by an
                            // 8-byte name record moves pos from 2 through 9 to 20.
                            for (int x = 0; x < rescount; x++) {
                                byte[] seqbyte = new byte[1];
                                System.arraycopy(data_value, pos, seqbyte, 0, 1);
                                pos += 1;
                                byte seq = seqbyte[0];

                                byte[] datalen = new byte[2];
                                System.arraycopy(data_value, pos, datalen, 0,
                                        2);
                                pos += 2;
                                int length = ByteUtil.bytesToShort(datalen, 0);

                                byte[] temp = new byte[length];
                                System.arraycopy(data_value, pos, temp, 0, length);
                                pos += length;

                                TreeNode guardian = new TreeNode("");
                                Log.i("lujingang", "seq=" + seq + "length=" + length);
                                if (length > 0) {
                                    switch (seq) {
                                        case (byte) 0x01:
                                            // The student id is read as a 4-byte int from the
                                            // start of the record body.
                                            int student_id = ByteUtil.bytesToInt(temp, 0);
                                            guardian.setId("" + student_id);
                                            Log.i("lujingang", "studentId=" + student_id);
                                            break;
                                        case (byte) 0x02:
                                            // The name record renames parentNode, and that name
                                            // becomes the guardian name copied into every matched
                                            // student below.
                                            String studentName = new String(temp).trim();

                                            if (parentNode != null) {
                                                parentNode.setTitle(studentName);
                                            }
                                            Log.i("lujingang", "parentName=" + studentName);
                                            break;
                                    }
                                    guardEntitys.put("" + guardian.getId(), guardian);
                                }
                            }
                        }
                        // An empty map means the response linked no students, and a notice is
                        // shown instead of the details screen.
                        if (guardEntitys.size() == 0) {
                            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ReunificationOperateActivity.this);
                            builder.setCommentStr(R.string.ReunificationOperateActivity_str16);
                            builder.setTitle(R.string.dialog_title);
                            builder.setPositiveButton(R.string.ok,
                                    new android.content.DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            builder.setNegtiveInVisiable(true);
                            builder.create().show();
                            return;
                        }
                        List<TreeNode> nodes = new ArrayList<TreeNode>();
                        for (int m = 0; m < pendingNodes.size(); m++) {
                            Log.i("lujingang", "studentId=" + pendingNodes.get(m).getId() + "title=" + pendingNodes.get(m).getTitle());
                            // Children of collapsed directories are searched inside the directory.
                            // For expanded ones the loop relies on the children appearing as
                            // separate non-directory entries of the flat list, so each student is
                            // matched once.
                            if (pendingNodes.get(m).getIsDirectory() && !pendingNodes.get(m).isExpanded()) {
                                try {
                                    for (int i = 0; i < pendingNodes.get(m).getChildNodes().size(); i++) {
                                        TreeNode guardian = guardEntitys.get(pendingNodes.get(m).getChildNodes().get(i).getId().trim());
                                        if (guardian != null) {
                                            TreeNode node = pendingNodes.get(m).getChildNodes().get(i);
                                            String title = node.getTitle();
                                            // A fresh node is built instead of passing the list's
                                            // own node, so the details screen can set the scan
                                            // flag and guardian fields without touching the lists.
                                            TreeNode mfc = new TreeNode(title);
                                            mfc.setAllemergencycontactors(node.getAllemergencycontactors());
                                            mfc.setId(node.getId());
                                            mfc.setFirstName(node.getFirstName());
                                            mfc.setLastName(node.getLastName());
                                            mfc.setScanStudent(true);
                                            mfc.setGrade(node.getGrade());
                                            mfc.setGuardian_name(parentNode.getTitle());
                                            mfc.setGuardian_id(guardianId);
                                            nodes.add(mfc);
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            } else if (!pendingNodes.get(m).getIsDirectory()) {
                                // Loose entries, such as the children listed after an expanded
                                // directory, are matched by their trimmed id.
                                TreeNode guardian = guardEntitys.get(pendingNodes.get(m).getId().trim());
                                if (guardian != null) {
                                    TreeNode node = pendingNodes.get(m);
                                    String title = node.getTitle();
                                    TreeNode mfc = new TreeNode(title);
                                    mfc.setAllemergencycontactors(node.getAllemergencycontactors());
                                    mfc.setId(node.getId());
                                    mfc.setFirstName(node.getFirstName());
                                    mfc.setLastName(node.getLastName());
                                    mfc.setScanStudent(true);
                                    mfc.setGrade(node.getGrade());
                                    mfc.setGuardian_name(parentNode.getTitle());
                                    mfc.setGuardian_id(guardianId);
                                    nodes.add(mfc);
                                }
                            }
                        }
                        Log.i("lujingang", "nodes.szie=" + nodes.size());
                        // Linked students that are not pending on this device also end with the
                        // not-found notice.
                        if (nodes.size() == 0) {
                            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ReunificationOperateActivity.this);
                            builder.setCommentStr(R.string.ReunificationOperateActivity_str16);
                            builder.setTitle(R.string.dialog_title);
                            builder.setPositiveButton(R.string.ok,
                                    new android.content.DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            builder.setNegtiveInVisiable(true);
                            builder.create().show();
                            return;
                        }

                        if (nodes.size() > 0) {
                            // The matched students and the guardian are handed over through static
                            // fields on the details activity before it starts.
                            ReunificationStudentDetailsActivity.nodes = nodes;
                            if (parentNode != null) {
                                ReunificationStudentDetailsActivity.parentNode = parentNode;
                            }
                            Intent intent = new Intent(ReunificationOperateActivity.this, ReunificationStudentDetailsActivity.class);
                            startActivity(intent);
                        }
                    }
                } else if (msg.what == 9) {
                    // Message 9 starts a parent-link lookup for an id given in the bundle. A
                    // missing id becomes "0".
                    String id = msg.getData().getString("id");
                    if (id == null) {
                        id = "0";
                    }
                    boolean isNumeric = StringUtils.isNumeric(id);
                    // Only numeric ids of at most 19 characters are sent. Integer.parseInt still
                    // throws for anything beyond int range, such as a 12-digit id, and that case
                    // shows the QR error dialog.
                    if (isNumeric && id.length() <= 19) {
                        if (id != null && !id.trim().equals("")) {
                            try {
                                int parentId = Integer.parseInt(id);
                                myProgress = new LoadingDialog(
                                        ReunificationOperateActivity.this,
                                        R.layout.view_tips_loading2);
                                myProgress.setCancelable(true);
                                myProgress.setCanceledOnTouchOutside(true);
                                myProgress.show();
                                byte[] bt1 = ByteUtil.int2byte(parentId);
                                byte[] group_byte = ByteUtil.longToByte(ChatActivity.groupEntity.getGroupId());
                                // The returned sequence number is kept both as the latest and in
                                // the map, so message 8 can accept only this answer and recover
                                // the id.
                                parentLinkSendSeq = MsgHandler.PARENT_LINK_REQ(bt1, group_byte);
                                searchParentLinkIds.put("" + parentLinkSendSeq, id);
                                Log.i("lujingang", "parentLinkSendSeq=" + parentLinkSendSeq + "id=" + parentId);
                                // parentNode is replaced for each request, and its title is filled
                                // in later by the name record.
                                parentNode = new TreeNode("");
                                parentNode.setId(parentId + "");
                            } catch (Exception e) {
                                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ReunificationOperateActivity.this);
                                builder.setCommentStr(R.string.qrcode_error);
                                builder.setTitle(R.string.dialog_title);
                                builder.setPositiveButton(R.string.ok,
                                        new android.content.DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                builder.setNegtiveInVisiable(true);
                                builder.create().show();
                            }

                        }
                    } else {
                        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ReunificationOperateActivity.this);
                        builder.setCommentStr(R.string.qrcode_error);
                        builder.setTitle(R.string.dialog_title);
                        builder.setPositiveButton(R.string.ok,
                                new android.content.DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.setNegtiveInVisiable(true);
                        builder.create().show();
                    }
                } else if (msg.what == 10) {
                    // Message 10 reloads everything for a changed role. The loading dialog is
                    // shown first, and the reading flag is reset before assignRoleChanged raises
                    // it again for the new request.
                    if (Constants.mContext != null && Constants.mContext instanceof ReunificationOperateActivity) {
                        if (pop_downloading != null) {
                            if (!pop_downloading.isShowing()) {
                                getTabHost();
                                pop_downloading.show();
                            }
                        }
                    }
                    isReadingReuificationXMLStatue = false;
                    assignRoleChanged();
                } else if (msg.what == 11) {
                    // Message 11 restarts the replay thread when it is idle and messages are
                    // waiting.
                    if (!ReunificationUpdateListThread.isRunining && revReunificationData.size() > 0) {
                        ReunificationUpdateListThread t1 = new ReunificationUpdateListThread();
                        t1.start();
                    }
                }
                super.handleMessage(msg);
            }
        };
        // Remembers which handler this instance installed, for the check in onDestroy.
        ownHandler = handler;
        // Shows the loading dialog after 600 ms if the status file is still being read by then.
        handler.sendEmptyMessageDelayed(6, 600);
        // Adapter mode arguments depend on the role. Pending uses -4 for role 2 and otherwise the
        // role value, ongoing uses -2 for roles 3 and 4 and otherwise -1, released always uses -3,
        // and missing uses -1 with the extra flag set.
        if (reunificationType == 2) {
            adapter1 = new ReunificationOperateAdapter4(this, pendingNodes, -4, false);
        } else {
            adapter1 = new ReunificationOperateAdapter4(this, pendingNodes, reunificationType, false);
        }
        lv_reunification1.setAdapter(adapter1);
        if (reunificationType == 3 || reunificationType == 4) {
            adapter2 = new ReunificationOperateAdapter4(this, ongoingNodes, -2, false);
        } else {
            adapter2 = new ReunificationOperateAdapter4(this, ongoingNodes, -1, false);
        }
        lv_reunification2.setAdapter(adapter2);
        adapter3 = new ReunificationOperateAdapter4(this, releasedNodes, -3, false);
        lv_reunification3.setAdapter(adapter3);
        adapter4 = new ReunificationOperateAdapter4(this, missNodes, -1, true);
        lv_reunification4.setAdapter(adapter4);

    }

    /**
     * Orders nodes by lowercase title. Equal titles compare as 0.
     * Every sort using it is wrapped in try/catch, so a sort that throws leaves the list unsorted
     * but keeps the added child.
     */
    private class SortNodesComparator implements Comparator<Object> {
        /**
         * Lowercasing makes the order ignore case. adam sorts before Zoe here, whereas a plain
         * String comparison would put Zoe first, since capital letters come before lowercase ones.
         */
        public int compare(Object object1, Object object2) {

            TreeNode mLeaveNumPair1 = (TreeNode) object1;
            TreeNode mLeaveNumPair2 = (TreeNode) object2;

            return mLeaveNumPair1.getTitle().toLowerCase()
                    .compareTo(mLeaveNumPair2.getTitle().toLowerCase());
        }
    }

    /**
     * Rebuilds the screen for a new role: it updates the buttons, empties all display lists and
     * the queue, binds fresh adapters, resets the swipe menus and requests the status again.
     */
    public void assignRoleChanged() {
        UserEntity entity = ChatActivity.selectAssignRoleMap.get(""
                + Constants.shortNum);
        if (entity != null) {
            reunificationType = entity.getReunificationType();
            if (entity.getReunificationType() == 1) {
                scan_icon.setVisibility(View.GONE);
                tv_close_reunification.setVisibility(View.VISIBLE);
                tv_close2.setVisibility(View.VISIBLE);
                tv_close3.setVisibility(View.VISIBLE);
                tv_close4.setVisibility(View.VISIBLE);
            } else if (entity.getReunificationType() == 4) {
                if (Constants.isChromeBook) {
                    scan_icon.setVisibility(View.GONE);
                } else {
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
        // Emptying the lists and the queue first means that no operation applied under the old
        // role layout carries over into the new one.
        pendingNodes.clear();
        ongoingNodes.clear();
        releasedNodes.clear();
        missNodes.clear();
        revReunificationData.clear();
        // The adapter modes follow the same rules as in initVarilad, so the new role takes effect
        // in row rendering.
        if (reunificationType == 2) {
            adapter1 = new ReunificationOperateAdapter4(this, pendingNodes, -4, false);
        } else {
            adapter1 = new ReunificationOperateAdapter4(this, pendingNodes, reunificationType, false);
        }
        lv_reunification1.setAdapter(adapter1);
        if (reunificationType == 3 || reunificationType == 4) {
            adapter2 = new ReunificationOperateAdapter4(this, ongoingNodes, -2, false);
        } else {
            adapter2 = new ReunificationOperateAdapter4(this, ongoingNodes, -1, false);
        }
        lv_reunification2.setAdapter(adapter2);
        adapter3 = new ReunificationOperateAdapter4(this, releasedNodes, -3, false);
        lv_reunification3.setAdapter(adapter3);
        adapter4 = new ReunificationOperateAdapter4(this, missNodes, -1, true);
        lv_reunification4.setAdapter(adapter4);

        // Nulling the creators makes the next initListData call install the swipe menus that fit
        // the new role.
        creator1 = null;
        creator2 = null;
        creator3 = null;
        creator4 = null;
        initListData(false);
        // Offline, the lists stay empty until a later status load. Online, the reading flag makes
        // live messages wait for the new status.
        if (!Constants.isOffline) {
            isReadingReuificationXMLStatue = true;
            MsgHandler.REUNIFICATION_STATUS_REQ(ByteUtil.longToByte(ChatActivity.groupEntity.getGroupId()));
        }
        submittingIds.clear();
        ChatActivity.submittingReunificationIds.clear();
    }

	/**
	 * Rebuilds the four display lists from the src lists. The first call for a given role also
	 * installs that tab's swipe menu and restores the scroll position. showAni is not read.
	 */
	public void initListData(boolean showAni) {
		
		try {
			// The role is re-read on every refresh, so menus and visibility follow the latest
			// assignment. A failed lookup keeps the previous role.
			reunificationType = ChatActivity.selectAssignRoleMap.get("" + Constants.shortNum).getReunificationType();
		} catch (Exception e) {
		}

		// The same visibility rules as initView, reapplied because the role may have changed since
		// then.
		if (reunificationType == 1) {
			scan_icon.setVisibility(View.GONE);
			tv_close_reunification.setVisibility(View.VISIBLE);
			tv_close2.setVisibility(View.VISIBLE);
			tv_close3.setVisibility(View.VISIBLE);
			tv_close4.setVisibility(View.VISIBLE);
		} else if (reunificationType == 4){
			if (Constants.isChromeBook) {
				scan_icon.setVisibility(View.GONE);
			} else {
				scan_icon.setVisibility(View.VISIBLE);
			}
			tv_close_reunification.setVisibility(View.GONE);
			tv_close2.setVisibility(View.GONE);
			tv_close3.setVisibility(View.GONE);
			tv_close4.setVisibility(View.GONE);
		} else {
			scan_icon.setVisibility(View.GONE);
		}

		// Roles 1 and 2 get a swipe menu on the missing tab the first time through. Later calls
		// fall through to the refresh branch because creator4 is then set.
		if (reunificationType == 1 && creator4 == null) {
			Log.i("devlog", "刷新数据 srcMissNodes.size=" + srcMissNodes.size() + "reunificationType=" + reunificationType);
			try {
				// The first build copies the src list without expanding any directory.
				missNodes.clear();
				missNodes.addAll(srcMissNodes);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (missNodes == null) {
				missNodes = new ArrayList<>();
			}
			adapter4 = new ReunificationOperateAdapter4(this, missNodes, -1, true);
			lv_reunification4.setAdapter(adapter4);
			// Role 1 gets a single red item, 90 dp wide, whose title size follows tv_close4's text
			// size, with 14 as fallback.
			creator4 = new SwipeMenuCreator() {

				@Override
				public void create(SwipeMenu menu) {
					SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
					openItem.setTitle(R.string.ReunificationOperateActivity_str8);
					openItem.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
					openItem.setWidth(dp2px(90));
					int textSize = 14;
					try {
						textSize = (int) tv_close4.getTextSize();
						Log.i("devlog", "textSize=" + textSize);
					} catch (Exception e) {
					}
					// set item title fontsize
					openItem.setTitleSize(textSize);
					// set item title font color
					openItem.setTitleColor(Color.WHITE);
					// add to menu
					menu.addMenuItem(openItem);
				}
			};
			lv_reunification4.setMenuCreator(creator4);
			// Every menu click first closes any open swipe rows and wakes the replay thread, so
			// queued live messages are not held back by the row that was just used.
			lv_reunification4.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
					if (lv_reunification1 != null) {
						lv_reunification1.close();
					}
					if (lv_reunification2 != null) {
						lv_reunification2.close();
					}
					if (lv_reunification3 != null) {
						lv_reunification3.close();
					}
					if (lv_reunification4 != null) {
						lv_reunification4.close();
					}
					
					if (!ReunificationUpdateListThread.isRunining && revReunificationData.size() > 0) {
						new ReunificationUpdateListThread().start();
					}
					ReunificationUpdateListThread.isNeedSleep = false;
					
					// Offline, only a network error is shown, and no operation is sent.
					if (Constants.isOffline) {
						MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ReunificationOperateActivity.this);
						builder.setCommentStr(R.string.network_error);
						builder.setTitle(R.string.dialog_title);
						builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								arg0.dismiss();
							}
						});
						builder.setNegtiveInVisiable(true);
						builder.create().show();
						return false;
					}
					
					try {
						Log.i("devlog", "more1");
						// The position indexes the flat missing list as currently shown.
						final TreeNode node = missNodes.get(position);
						Log.i("devlog", "more2");
						if (index == 0) {
							Log.i("devlog", "more3");

							MyMissTypeDialog.Builder builder = new MyMissTypeDialog.Builder(ReunificationOperateActivity.this);
							builder.setTitle("" + node.getTitle());
			
							builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			
								@Override
								public void onClick(DialogInterface dialog, int which) {
			
									dialog.dismiss();
									
									// The dialog's static fields pick the payload. A checked box
									// with non-empty info sends that info, and anything else sends
									// "". Both branches send message 57 for the node to
									// ChatActivity.
									if (MyMissTypeDialog.isChecked && !MyMissTypeDialog.info.equals("")) {
										// The id is marked as submitting before the message is
										// sent, and the adapter is refreshed right after.
										submittingIds.put("" + node.getId(), "" + node.getId());
										Log.i("devlog", "more");
										Message message = new Message();
										message.getData().putSerializable("node", node);
										message.getData().putString("info", MyMissTypeDialog.info);
										message.what = 57;
										ChatActivity.handler.sendMessage(message);
										if (adapter4 != null) {
											adapter4.notifyDataSetChanged();
										}
									} else {
										submittingIds.put("" + node.getId(), "" + node.getId());
										Log.i("devlog", "more");
										Message message = new Message();
										message.getData().putSerializable("node", node);
										message.getData().putString("info", "");
										message.what = 57;
										ChatActivity.handler.sendMessage(message);
										if (adapter4 != null) {
											adapter4.notifyDataSetChanged();
										}
									}
					
								}
							});
							builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			
								@Override
								public void onClick(DialogInterface dialog, int which) {
					
									dialog.dismiss();
								}
				
							});
							// The dialog is created with the node's current missing comment.
							builder.create(node.getMissing_comment()).show();
			
						}
					} catch (Exception e) {
						Log.i("devlog", "more error=" + e.toString());
					}

					return false;
				}
			});
					
			// Restores the last scrolled row if it fits, otherwise the last row. With 10 rows, row
			// 4 is restored, and a saved 12 becomes 9.
			if (lv_reunification4.getCount() - 1 > selectPostion) {
				lv_reunification4.setSelection(selectPostion);
			} else {
				lv_reunification4.setSelection(lv_reunification4.getCount() - 1);
			}
		} else if (reunificationType == 2 && creator4 == null) {
			// Role 2 gets two items on the missing tab: a blue item at index 0 and a red item at
			// index 1.
			Log.i("devlog", "刷新数据 srcMissNodes.size=" + srcMissNodes.size() + "reunificationType=" + reunificationType);
			try {
				missNodes.clear();
				missNodes.addAll(srcMissNodes);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (missNodes == null) {
				missNodes = new ArrayList<>();
			}
			adapter4 = new ReunificationOperateAdapter4(this, missNodes, -1, true);
			lv_reunification4.setAdapter(adapter4);
			creator4 = new SwipeMenuCreator() {

				@Override
				public void create(SwipeMenu menu) {
					SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());

					openItem.setTitle(R.string.ReunificationOperateActivity_str7);
					openItem.setBackground(new ColorDrawable(Color.rgb(3, 155, 229)));
					openItem.setWidth(dp2px(90));
					int textSize = 14;
					try {
						textSize = (int) tv_close4.getTextSize();
						Log.i("devlog", "textSize=" + textSize);
					} catch (Exception e) {
					}
					// set item title fontsize
					openItem.setTitleSize(textSize);
					// set item title font color
					openItem.setTitleColor(Color.WHITE);
					// add to menu
					menu.addMenuItem(openItem);

					// The second item uses the text size the first one measured.
					SwipeMenuItem openItem2 = new SwipeMenuItem(getApplicationContext());

					openItem2.setTitle(R.string.ReunificationOperateActivity_str8);
					openItem2.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
					openItem2.setWidth(dp2px(90));
					
					// set item title fontsize
					openItem2.setTitleSize(textSize);
					// set item title font color
					openItem2.setTitleColor(Color.WHITE);
					// add to menu
					menu.addMenuItem(openItem2);
				}
			};
			lv_reunification4.setMenuCreator(creator4);
			lv_reunification4.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
					Log.i("devlog", "onMenuItemClick1 position=" + position);
					
					if (lv_reunification1 != null) {
						lv_reunification1.close();
					}
					if (lv_reunification2 != null) {
						lv_reunification2.close();
					}
					if (lv_reunification3 != null) {
						lv_reunification3.close();
					}
					if (lv_reunification4 != null) {
						lv_reunification4.close();
					}
					
					if (!ReunificationUpdateListThread.isRunining && revReunificationData.size() > 0) {
						new ReunificationUpdateListThread().start();
					}
					ReunificationUpdateListThread.isNeedSleep = false;
					
					if (Constants.isOffline) {
						MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ReunificationOperateActivity.this);
						builder.setCommentStr(R.string.network_error);
						builder.setTitle(R.string.dialog_title);
						builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								arg0.dismiss();
							}
						});
						builder.setNegtiveInVisiable(true);
						builder.create().show();
						return false;
					}
					
					// Index 0 sends message 51 for the node when ChatActivity.handler exists.
					// Index 1 opens the same missing-type dialog as role 1 and sends message 57.
					try {
						final TreeNode node = missNodes.get(position);
						switch (index) {
						case 0:
							Log.i("devlog", "sign " + node.getTitle());
							if (ChatActivity.handler != null) {
								Log.i("devlog", "onMenuItemClick1 position id=" + node.getId());
								submittingIds.put("" + node.getId(), "" + node.getId());
								Message message = new Message();
								message.getData().putSerializable("node", node);
								message.what = 51;
								ChatActivity.handler.sendMessage(message);
								if (adapter4 != null) {
									adapter4.notifyDataSetChanged();
								}
							}
							break;

						case 1:

							MyMissTypeDialog.Builder builder = new MyMissTypeDialog.Builder(ReunificationOperateActivity.this);
							builder.setTitle("" + node.getTitle());
							
							builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {

									dialog.dismiss();
									
									if (MyMissTypeDialog.isChecked && !MyMissTypeDialog.info.equals("")) {
										submittingIds.put("" + node.getId(), "" + node.getId());
										Log.i("devlog", "more");
										Message message = new Message();
										message.getData().putSerializable("node", node);
										message.getData().putString("info", MyMissTypeDialog.info);
										message.what = 57;
										ChatActivity.handler.sendMessage(message);
										if (adapter4 != null) {
											adapter4.notifyDataSetChanged();
										}
									} else {
										submittingIds.put("" + node.getId(), "" + node.getId());
										Log.i("devlog", "more");
										Message message = new Message();
										message.getData().putSerializable("node", node);
										message.getData().putString("info", "");
										message.what = 57;
										ChatActivity.handler.sendMessage(message);
										if (adapter4 != null) {
											adapter4.notifyDataSetChanged();
										}
									}
					
								}
							});
							builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			
								@Override
								public void onClick(DialogInterface dialog, int which) {
					
									dialog.dismiss();
								}
				
							});
							builder.create(node.getMissing_comment()).show();
							break;
			
						default:
							break;
						}
					} catch (Exception e) {
					}


					return false;
				}
			});
					
			if (lv_reunification4.getCount() - 1 > selectPostion) {
				lv_reunification4.setSelection(selectPostion);
			} else {
				lv_reunification4.setSelection(lv_reunification4.getCount() - 1);
			}
		} else {
			// keep the expanded state of directories across the refresh
			try {
				// Before rebuilding, each displayed directory's expanded flag is copied onto the
				// src directories with the same title, so a refresh keeps open what the user had
				// opened.
				for (int i = 0; i < missNodes.size(); i++) {
					if (missNodes.get(i).getIsDirectory()) {
						for (int j = 0; j < srcMissNodes.size(); j++) {
							if (missNodes.get(i).getTitle().equals(srcMissNodes.get(j).getTitle()) && srcMissNodes.get(j).getIsDirectory()) {
								srcMissNodes.get(j).setExpanded(missNodes.get(i).isExpanded());
							}
						}
					}
				}
			} catch (Exception e) {
			}
			Log.i("devlog", "cloneObject1");
			// The flat list is reset to the top-level src entries, and the expanded children are
			// re-inserted below.
			try {
				missNodes.clear();
				missNodes.addAll(srcMissNodes);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.i("devlog", "cloneObject2");
			// insert the children of expanded directories after them
			if (missNodes != null && missNodes.size() > 0) {
				// An expanded directory gets its children inserted right after it when the next
				// entry's level is at least its own, or when it is last. For example, [A open,
				// level 1; B, level 1] becomes [A, a1, a2, B].
				for (int i = 0; i < missNodes.size(); i++) {
					if (missNodes.get(i).getIsDirectory() && missNodes.get(i).isExpanded()) {
						if (i < missNodes.size() - 1 && missNodes.get(i + 1).getLevel() >= missNodes.get(i).getLevel()) {
							missNodes.addAll(i + 1, missNodes.get(i).getChildNodes());
						} else if (i == missNodes.size() - 1) {
							missNodes.addAll(i + 1, missNodes.get(i).getChildNodes());
						}
					}
				}
			}
			// Only the adapter is notified in this branch. It keeps the same list object, which
			// was refilled in place.
			adapter4.notifyDataSetChanged();
		}



		// Roles 2, 3 and 4 get a swipe menu on the pending list the first time, and every other
		// role only refreshes it.
		if (reunificationType == 2 || reunificationType == 3 || reunificationType == 4) {
			if (creator1 == null) {
				try {
					// On the first build the pending list is copied from src unexpanded, and the
					// adapter is rebuilt with the role-specific mode.
					pendingNodes.clear();
					pendingNodes.addAll(srcPendingNodes);
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (pendingNodes == null) {
					pendingNodes = new ArrayList<>();
				}
				
				if (reunificationType == 2) {
					adapter1 = new ReunificationOperateAdapter4(this, pendingNodes,
							-4, false);
				} else {
					adapter1 = new ReunificationOperateAdapter4(this, pendingNodes,
							reunificationType, false);
				}
				lv_reunification1.setAdapter(adapter1);
				creator1 = new SwipeMenuCreator() {

					@Override
					public void create(SwipeMenu menu) {
						SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());

						// Roles 3 and 4 get a blue item with title str18, and other roles a red
						// item with title str9. Both are 180 dp wide.
						if (reunificationType == 3 || reunificationType == 4) {
							openItem.setTitle(R.string.ReunificationOperateActivity_str18);
							openItem.setBackground(new ColorDrawable(Color.rgb(3, 155, 229)));
						} else {
							openItem.setTitle(R.string.ReunificationOperateActivity_str9);
							openItem.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
						}
							
						if (reunificationType == 3 || reunificationType == 4) {
							openItem.setWidth(dp2px(180));
						} else {
							openItem.setWidth(dp2px(180));
						}
						
						int textSize = 14;
						try {
							textSize = (int) tv_close4.getTextSize();
							Log.i("devlog", "textSize=" + textSize);
						} catch (Exception e) {
						}
						// set item title fontsize
						openItem.setTitleSize(textSize);
						// set item title font color
						openItem.setTitleColor(Color.WHITE);
						// add to menu
						menu.addMenuItem(openItem);
					}
				};
				lv_reunification1.setMenuCreator(creator1);
				// The item's action depends on the role: roles 3 and 4 open the greeter dialog,
				// and role 2 sends the student straight to missing.
				lv_reunification1.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
						if (lv_reunification1 != null) {
							lv_reunification1.close();
						}
						if (lv_reunification2 != null) {
							lv_reunification2.close();
						}
						if (lv_reunification3 != null) {
							lv_reunification3.close();
						}
						if (lv_reunification4 != null) {
							lv_reunification4.close();
						}
						
						if (!ReunificationUpdateListThread.isRunining && revReunificationData.size() > 0) {
							new ReunificationUpdateListThread().start();
						}
						ReunificationUpdateListThread.isNeedSleep = false;
						
						if (Constants.isOffline) {
							MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ReunificationOperateActivity.this);
							builder.setCommentStr(R.string.network_error);
							builder.setTitle(R.string.dialog_title);
							builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									arg0.dismiss();
								}
							});
							builder.setNegtiveInVisiable(true);
							builder.create().show();
							return false;
						}
						
						Log.i("devlog", "onMenuItemClick1 position=" + position);
						// The position indexes the flat pending list as currently shown.
						TreeNode node = pendingNodes.get(position);
						switch (index) {
						case 0:
							
							if (reunificationType == 3 || reunificationType ==4) {
								String title = node.getTitle();
								MyGreeterOperateDialog.Builder builder = new MyGreeterOperateDialog.Builder(ReunificationOperateActivity.this);
								builder.setTitle(title);
								builder.setContactors(node);
								builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										arg0.dismiss();
										Log.i("devlog", "onMenuItemClick1 position id="+(MyGreeterOperateDialog.selectParentNode == null));
										if (ChatActivity.handler != null && MyGreeterOperateDialog.selectParentNode != null) {
											Log.i("devlog", "onMenuItemClick1 position id="+MyGreeterOperateDialog.selectParentNode.getId() + "name=" + MyGreeterOperateDialog.selectParentNode.getEmergencyContactor());
											submittingIds.put(""+node.getId(), ""+node.getId());
											// The chosen contact takes the student's id, so the
											// message sent to ChatActivity names the student while
											// carrying the contact's details.
											MyGreeterOperateDialog.selectParentNode.setId(node.getId());

											Message message = new Message();
											
											message.getData().putSerializable("node", MyGreeterOperateDialog.selectParentNode);
											
											// A contact with guardian id "-1" sends message 61.
											// Otherwise role 3 sends 53 and role 4 sends 52.
											if (MyGreeterOperateDialog.selectParentNode.getGuardian_id() != null && MyGreeterOperateDialog.selectParentNode.getGuardian_id().equals("-1")) {
												message.what = 61;
											} else if (reunificationType == 3) {
												message.what = 53;
											} else {
												message.what = 52;
											}
											ChatActivity.handler.sendMessage(message);

											if (adapter1 != null) {
												adapter1.notifyDataSetChanged();
											}
										}
									}
								});
								builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										arg0.dismiss();
									}


								});
								builder.create().show();
							} else {
								// Role 2 sends message 56 for the node.
								Log.i("devlog", "move to miss");
								if (ChatActivity.handler != null) {
									submittingIds.put(""+node.getId(), ""+node.getId());
									Message message = new Message();
									message.getData().putSerializable("node", node);
									message.what = 56;
									ChatActivity.handler.sendMessage(message);
									if (adapter1 != null) {
										adapter1.notifyDataSetChanged();
									}
								}
							}
							
							break;
							
						default:
							break;
						}

						return false;
					}
				});

				// The saved scroll row is clamped to the new list length as on the missing tab.
				if (lv_reunification1.getCount() - 1 > selectPostion) {
					lv_reunification1.setSelection(selectPostion);
				} else {
					lv_reunification1.setSelection(lv_reunification1.getCount() - 1);
				}
			} else {
				// Refresh path for pending when the menu is already installed: the expanded flags
				// are kept, then the list is rebuilt from src and expanded.
				try {
					for (int i = 0; i < pendingNodes.size(); i++) {
						if (pendingNodes.get(i).getIsDirectory()) {
							for (int j = 0; j < srcPendingNodes.size(); j++) {
								if (pendingNodes.get(i).getTitle().equals(srcPendingNodes.get(j).getTitle()) && srcPendingNodes.get(j).getIsDirectory()) {
									srcPendingNodes.get(j).setExpanded(pendingNodes.get(i).isExpanded());
								}
							}
						}
					}
				} catch (Exception e) {
				}
				try {
					pendingNodes.clear();
					pendingNodes.addAll(srcPendingNodes);
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (pendingNodes == null) {
					pendingNodes = new ArrayList<>();
				}
				// The same expansion rule as for the missing list: children go after an expanded
				// directory when the next entry's level is at least its own, or when it is last.
				if (pendingNodes != null && pendingNodes.size() > 0) {
					for (int i = 0; i < pendingNodes.size(); i++) {
						if (pendingNodes.get(i).getIsDirectory() && pendingNodes.get(i).isExpanded()) {
							if (i < pendingNodes.size() - 1 && pendingNodes.get(i + 1).getLevel() >= pendingNodes.get(i).getLevel()) {
								pendingNodes.addAll(i + 1, pendingNodes.get(i).getChildNodes());
							} else if (i == pendingNodes.size() - 1) {
								pendingNodes.addAll(i + 1, pendingNodes.get(i).getChildNodes());
							}
						}
					}
				}
				adapter1.notifyDataSetChanged();
			}
		} else {
			// Roles without a pending menu still refresh the pending list in the same way.
			try {
				for (int i = 0; i < pendingNodes.size(); i++) {
					if (pendingNodes.get(i).getIsDirectory()) {
						for (int j = 0; j < srcPendingNodes.size(); j++) {
							if (pendingNodes.get(i).getTitle().equals(srcPendingNodes.get(j).getTitle()) && srcPendingNodes.get(j).getIsDirectory()) {
								srcPendingNodes.get(j).setExpanded(pendingNodes.get(i).isExpanded());
							}
						}
					}
				}
			} catch (Exception e) {
			}
			try {
				pendingNodes.clear();
				pendingNodes.addAll(srcPendingNodes);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (pendingNodes == null) {
				pendingNodes = new ArrayList<>();
			}
			if (pendingNodes != null && pendingNodes.size() > 0) {
				for (int i = 0; i < pendingNodes.size(); i++) {
					if (pendingNodes.get(i).getIsDirectory() && pendingNodes.get(i).isExpanded()) {
						if (i < pendingNodes.size() - 1 && pendingNodes.get(i + 1).getLevel() >= pendingNodes.get(i).getLevel()) {
							pendingNodes.addAll(i + 1, pendingNodes.get(i).getChildNodes());
						} else if (i == pendingNodes.size() - 1) {
							pendingNodes.addAll(i + 1, pendingNodes.get(i).getChildNodes());
						}
					}
				}
			}
			adapter1.notifyDataSetChanged();
		}

		// Role 5 gets a blue 90 dp item, str17, on the ongoing list, which sends message 55.
		if (reunificationType == 5 && creator2 == null) {
			try {
				ongoingNodes.clear();
				ongoingNodes.addAll(srcOngoingNodes);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (ongoingNodes == null) {
				ongoingNodes = new ArrayList<>();
			}
			if (reunificationType ==3 || reunificationType == 4) {
				adapter2 = new ReunificationOperateAdapter4(this, ongoingNodes,
						-2, false);
			} else {
				adapter2 = new ReunificationOperateAdapter4(this, ongoingNodes,
						-1, false);
			}
			lv_reunification2.setAdapter(adapter2);
			creator2 = new SwipeMenuCreator() {

				@Override
				public void create(SwipeMenu menu) {
					SwipeMenuItem openItem3 = new SwipeMenuItem(getApplicationContext());
					openItem3.setTitle(R.string.ReunificationOperateActivity_str17);
					openItem3.setBackground(new ColorDrawable(Color.rgb(3, 155, 229)));
					openItem3.setWidth(dp2px(90));
					
					int textSize = 14;
					try {
						textSize = (int) tv_close4.getTextSize();
						Log.i("devlog", "textSize=" + textSize);
					} catch (Exception e) {
					}
					// set item title fontsize
					openItem3.setTitleSize(textSize);
					// set item title font color
					openItem3.setTitleColor(Color.WHITE);
					// add to menu
					menu.addMenuItem(openItem3);
				}
			};
			lv_reunification2.setMenuCreator(creator2);
			lv_reunification2.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
					if (lv_reunification1 != null) {
						lv_reunification1.close();
					}
					if (lv_reunification2 != null) {
						lv_reunification2.close();
					}
					if (lv_reunification3 != null) {
						lv_reunification3.close();
					}
					if (lv_reunification4 != null) {
						lv_reunification4.close();
					}
					
					if (!ReunificationUpdateListThread.isRunining && revReunificationData.size() > 0) {
						new ReunificationUpdateListThread().start();
					}
					ReunificationUpdateListThread.isNeedSleep = false;
					
					if (Constants.isOffline) {
						MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ReunificationOperateActivity.this);
						builder.setCommentStr(R.string.network_error);
						builder.setTitle(R.string.dialog_title);
						builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								arg0.dismiss();
							}
						});
						builder.setNegtiveInVisiable(true);
						builder.create().show();
						return false;
					}
				
					// The position indexes the flat ongoing list. Only a non-null node with
					// ChatActivity.handler present is sent.
					TreeNode node = ongoingNodes.get(position);
					switch (index) {
					case 0:
						Log.i("devlog", "released node=null" + (node == null) + "position=" + position);
						if (ChatActivity.handler != null && node != null) {
							submittingIds.put(""+node.getId(), ""+node.getId());
							Log.i("devlog", "released node.title="+node.getTitle());
							Message message = new Message();
							message.getData().putSerializable("node", node);
							message.what = 55;
							ChatActivity.handler.sendMessage(message);
							if (adapter2 != null) {
								adapter2.notifyDataSetChanged();
							}
						}
						break;
					default:
						break;
					}

		
					return false;
				}
			});
		} else {
			// Roles 3 and 4 get a red 180 dp item, str34, on the ongoing list, which sends message
			// 62.
			if ((reunificationType == 3 || reunificationType == 4) && creator2 == null) {
				try {
					ongoingNodes.clear();
					ongoingNodes.addAll(srcOngoingNodes);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (ongoingNodes == null) {
					ongoingNodes = new ArrayList<>();
				}
				if (reunificationType ==3 || reunificationType == 4) {
					adapter2 = new ReunificationOperateAdapter4(this, ongoingNodes,
							-2, false);
				} else {
					adapter2 = new ReunificationOperateAdapter4(this, ongoingNodes,
							-1, false);
				}
				lv_reunification2.setAdapter(adapter2);
				creator2 = new SwipeMenuCreator() {

					@Override
					public void create(SwipeMenu menu) {
						SwipeMenuItem openItem3 = new SwipeMenuItem(getApplicationContext());
						openItem3.setTitle(R.string.ReunificationOperateActivity_str34);
						
						int textSize = 14;
						try {
							textSize = (int) tv_close4.getTextSize();
							Log.i("devlog", "textSize=" + textSize);
						} catch (Exception e) {
						}
						openItem3.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
						openItem3.setWidth(dp2px(180));
						// set item title fontsize
						openItem3.setTitleSize(textSize);
						// set item title font color
						openItem3.setTitleColor(Color.WHITE);
						// add to menu
						menu.addMenuItem(openItem3);
					}
				};
				lv_reunification2.setMenuCreator(creator2);
				lv_reunification2.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
						if (lv_reunification1 != null) {
							lv_reunification1.close();
						}
						if (lv_reunification2 != null) {
							lv_reunification2.close();
						}
						if (lv_reunification3 != null) {
							lv_reunification3.close();
						}
						if (lv_reunification4 != null) {
							lv_reunification4.close();
						}
						
						if (!ReunificationUpdateListThread.isRunining && revReunificationData.size() > 0) {
							new ReunificationUpdateListThread().start();
						}
						ReunificationUpdateListThread.isNeedSleep = false;
						
						if (Constants.isOffline) {
							MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ReunificationOperateActivity.this);
							builder.setCommentStr(R.string.network_error);
							builder.setTitle(R.string.dialog_title);
							builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									arg0.dismiss();
								}
							});
							builder.setNegtiveInVisiable(true);
							builder.create().show();
							return false;
						}
					
						// Index 0 is the only item in this menu.
						TreeNode node = ongoingNodes.get(position);
						if (index == 0 && ChatActivity.handler != null && node != null) {
							submittingIds.put(""+node.getId(), ""+node.getId());
							Log.i("devlog", "released node.title="+node.getTitle());
							Message message = new Message();
							message.getData().putSerializable("node", node);
							message.what = 62;
							ChatActivity.handler.sendMessage(message);
							if (adapter2 != null) {
								adapter2.notifyDataSetChanged();
							}
						}

						return false;
					}
				});
			} else {
				// All other cases refresh the ongoing list, keeping expanded directories, as for
				// pending.
				try {
					for (int i = 0; i < ongoingNodes.size(); i++) {
						if (ongoingNodes.get(i).getIsDirectory()) {
							for (int j = 0; j < srcOngoingNodes.size(); j++) {
								if (ongoingNodes.get(i).getTitle().equals(srcOngoingNodes.get(j).getTitle()) && srcOngoingNodes.get(j).getIsDirectory()) {
									srcOngoingNodes.get(j).setExpanded(ongoingNodes.get(i).isExpanded());
								}
							}
						}
					}
				} catch (Exception e) {
				}
				try {
					ongoingNodes.clear();
					ongoingNodes.addAll(srcOngoingNodes);
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (ongoingNodes == null) {
					ongoingNodes = new ArrayList<>();
				}

				if (ongoingNodes != null && ongoingNodes.size() > 0) {
					for (int i = 0; i < ongoingNodes.size(); i++) {
						if (ongoingNodes.get(i).getIsDirectory() && ongoingNodes.get(i).isExpanded()) {
							if (i < ongoingNodes.size() - 1 && ongoingNodes.get(i + 1).getLevel() >= ongoingNodes.get(i).getLevel()) {
								ongoingNodes.addAll(i + 1, ongoingNodes.get(i).getChildNodes());
							} else if (i == ongoingNodes.size() - 1) {
								ongoingNodes.addAll(i + 1, ongoingNodes.get(i).getChildNodes());
							}
						}
					}
				}
				adapter2.notifyDataSetChanged();
			}
		}

		// Role 5 gets a red 180 dp item, str35, on the released list, which sends message 63.
		if (creator3 == null && reunificationType == 5) {
			try {
				releasedNodes.clear();
				releasedNodes.addAll(srcReleasedNodes);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (releasedNodes == null) {
				releasedNodes = new ArrayList<>();
			}
			adapter3 = new ReunificationOperateAdapter4(this, releasedNodes,
					-3, false);
			lv_reunification3.setAdapter(adapter3);
			creator3 = new SwipeMenuCreator() {

				@Override
				public void create(SwipeMenu menu) {
					SwipeMenuItem openItem3 = new SwipeMenuItem(getApplicationContext());
					openItem3.setTitle(R.string.ReunificationOperateActivity_str35);
					
					openItem3.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
					openItem3.setWidth(dp2px(180));
					
					int textSize = 14;
					try {
						textSize = (int) tv_close4.getTextSize();
						Log.i("devlog", "textSize=" + textSize);
					} catch (Exception e) {
					}
					// set item title fontsize
					openItem3.setTitleSize(textSize);
					// set item title font color
					openItem3.setTitleColor(Color.WHITE);
					// add to menu
					menu.addMenuItem(openItem3);
				}
			};
			lv_reunification3.setMenuCreator(creator3);
			lv_reunification3.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
					if (lv_reunification1 != null) {
						lv_reunification1.close();
					}
					if (lv_reunification2 != null) {
						lv_reunification2.close();
					}
					if (lv_reunification3 != null) {
						lv_reunification3.close();
					}
					if (lv_reunification4 != null) {
						lv_reunification4.close();
					}
					
					if (!ReunificationUpdateListThread.isRunining && revReunificationData.size() > 0) {
						new ReunificationUpdateListThread().start();
					}
					ReunificationUpdateListThread.isNeedSleep = false;
					
					if (Constants.isOffline) {
						MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ReunificationOperateActivity.this);
						builder.setCommentStr(R.string.network_error);
						builder.setTitle(R.string.dialog_title);
						builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								arg0.dismiss();
							}
						});
						builder.setNegtiveInVisiable(true);
						builder.create().show();
						return false;
					}

					// The position indexes the flat released list as currently shown.
					final TreeNode node = releasedNodes.get(position);
					switch (index) {
					case 0:
						// The result of this comparison is discarded, so it does not affect
						// whether the message is sent.
						node.getRelease_staff_id().trim().equals(Constants.shortNum);
						if (ChatActivity.handler != null && node != null) {
							submittingIds.put(""+node.getId(), ""+node.getId());
							Log.i("devlog", "released node.title="+node.getTitle());
							Message message = new Message();
							message.getData().putSerializable("node", node);
							message.what = 63;
							ChatActivity.handler.sendMessage(message);
							if (adapter3 != null) {
								adapter3.notifyDataSetChanged();
							}
						}
						break;
					default:
						break;
					}

					return false;
				}
			});		
		}

		// The released list is refreshed on every call, including right after its menu was
		// installed above, so it always reflects src.
		try {
			for (int i = 0; i < releasedNodes.size(); i++) {
				if (releasedNodes.get(i).getIsDirectory()) {
					for (int j = 0; j < srcReleasedNodes.size(); j++) {
						if (releasedNodes.get(i).getTitle().equals(srcReleasedNodes.get(j).getTitle()) && srcReleasedNodes.get(j).getIsDirectory()) {
							srcReleasedNodes.get(j).setExpanded(releasedNodes.get(i).isExpanded());
						}
					}
				}
			}
		} catch (Exception e) {
		}
		try {
			releasedNodes.clear();
			releasedNodes.addAll(srcReleasedNodes);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (releasedNodes == null) {
			releasedNodes = new ArrayList<>();
		}

		// Expanded released directories get their children re-inserted by the same rule as the
		// other lists.
		if (releasedNodes != null && releasedNodes.size() > 0) {
			for (int i = 0; i < releasedNodes.size(); i++) {
				if (releasedNodes.get(i).getIsDirectory() && releasedNodes.get(i).isExpanded()) {
					if (i < releasedNodes.size() - 1 && releasedNodes.get(i + 1).getLevel() >= releasedNodes.get(i).getLevel()) {
						releasedNodes.addAll(i + 1, releasedNodes.get(i).getChildNodes());
					} else if (i == releasedNodes.size() - 1) {
						releasedNodes.addAll(i + 1, releasedNodes.get(i).getChildNodes());
					}
				}
			}
		}
		// Only a notify is needed here, because the released list was refilled in place.
		adapter3.notifyDataSetChanged();
	}

	/**
	 * Converts density-independent pixels for the current display. At a density of 3.0, 90 dp
	 * becomes 270 pixels.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	/**
	 * Builds one tab indicator from main_activity_tab_item with the given title and icon, and
	 * returns its lay_tab layout.
	 */
	public View composeLayout(String titleString, int imgId) {
		View vv = LayoutInflater.from(this).inflate(R.layout.main_activity_tab_item, null);

		RelativeLayout layout = (RelativeLayout) vv.findViewById(R.id.lay_tab);
		ImageView img = (ImageView) vv.findViewById(R.id.tab_img);
		TextView tv_new = (TextView) vv.findViewById(R.id.tv_new);
		TextView title = (TextView) vv.findViewById(R.id.tab_tv);

		LinearLayout lay_tab_parent = (LinearLayout) vv.findViewById(R.id.lay_tab_parent);

		// A view can have only one parent, and the TabHost adds the returned layout to its own
		// widget. Clearing lay_tab_parent detaches the children it holds.
		lay_tab_parent.removeAllViews();
		img.setImageResource(imgId);
		// Icons are collected in call order, which is why initView must compose the tabs in the
		// order one to four.
		imageList.add(img);

		// Every tab uses the same layout, so the badge width from the last composed tab serves all
		// four tabs.
		srcWidth = tv_new.getLayoutParams().width;
		Log.i("devlog", "srcWidth=" + srcWidth);

		title.setText(titleString);
		return layout;
	}

	/**
	 * Attaches touch, scroll, long-click and item-click listeners to all four lists, click
	 * listeners to the buttons, and the tab change listener. It needs the views from initView; the
	 * adapters are read only when events arrive.
	 */
	public void initListener() {
    	
    	// Down and move mark the adapter as touched, and up and outside clear the flag. Other
    	// actions, such as cancel, leave it unchanged. Message 5 reads this flag to decide whether
    	// to queue.
    	lv_reunification1.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				boolean isOnTouch = true;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					adapter1.setOnTouch(true);
				}else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					adapter1.setOnTouch(true);
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					adapter1.setOnTouch(false);
				}else if(event.getAction() == MotionEvent.ACTION_OUTSIDE){
					adapter1.setOnTouch(false);
				}
				// The flag is read back after the update, so on an up event it is already false.
				isOnTouch = adapter1.isOnTouch();
				// When messages are queued, no row is open and the gesture is not opening one, a
				// released touch closes all lists and wakes the replay thread. Returning true
				// consumes that event.
				if((revReunificationData.size() > 0)){
					
					if(!lv_reunification1.isOpen()){
						if(!lv_reunification1.isOpen(event)){
							if(!isOnTouch){
								if (lv_reunification1 != null) {
									lv_reunification1.close();
								}
								if (lv_reunification2 != null) {
									lv_reunification2.close();
								}
								if (lv_reunification3 != null) {
									lv_reunification3.close();
								}
								if (lv_reunification4 != null) {
									lv_reunification4.close();
								}
								
								if (!ReunificationUpdateListThread.isRunining&&revReunificationData.size() > 0) {
									new ReunificationUpdateListThread().start();
								}
								ReunificationUpdateListThread.isNeedSleep = false;
								adapter1.setOnTouch(isOnTouch);
								return true;
							}
						}
					}
					
				}
				
				return false;
			}
		});
    	// The same touch handling as the pending list, applied to the ongoing list and adapter2.
    	lv_reunification2.setOnTouchListener(new View.OnTouchListener() {
    		public boolean onTouch(View v, MotionEvent event) {
				boolean isOnTouch = true;
    			if (event.getAction() == MotionEvent.ACTION_DOWN) {
					adapter2.setOnTouch(true);
				}else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					adapter2.setOnTouch(true);
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					adapter2.setOnTouch(false);
				}else if(event.getAction() == MotionEvent.ACTION_OUTSIDE){
					adapter2.setOnTouch(false);
				}
    			isOnTouch = adapter2.isOnTouch();
    			if((revReunificationData.size() > 0)){
					
					if(!lv_reunification2.isOpen()){
						if(!lv_reunification2.isOpen(event)){
							
							if(!isOnTouch){
								
								if (lv_reunification1 != null) {
									lv_reunification1.close();
								}
								if (lv_reunification2 != null) {
									lv_reunification2.close();
								}
								if (lv_reunification3 != null) {
									lv_reunification3.close();
								}
								if (lv_reunification4 != null) {
									lv_reunification4.close();
								}
								
								if (!ReunificationUpdateListThread.isRunining&&revReunificationData.size() > 0) {
									new ReunificationUpdateListThread().start();
								}
								ReunificationUpdateListThread.isNeedSleep = false;
								adapter2.setOnTouch(isOnTouch);
								return true;
							}
						}
					}
					
				}

				return false;
			}
		});
    	// The same touch handling, applied to the released list and adapter3.
    	lv_reunification3.setOnTouchListener(new View.OnTouchListener() {
    		public boolean onTouch(View v, MotionEvent event) {
				boolean isOnTouch = true;
    			if (event.getAction() == MotionEvent.ACTION_DOWN) {
					adapter3.setOnTouch(true);
				}else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					adapter3.setOnTouch(true);

    			}else if(event.getAction() == MotionEvent.ACTION_UP){
    				adapter3.setOnTouch(false);
    			}else if(event.getAction() == MotionEvent.ACTION_OUTSIDE){
    				adapter3.setOnTouch(false);
    			}
    			isOnTouch = adapter3.isOnTouch();
    			if((revReunificationData.size() > 0)){
					
					if(!lv_reunification3.isOpen()){
						if(!lv_reunification3.isOpen(event)){
							
							if(!isOnTouch){
								
								if (lv_reunification1 != null) {
									lv_reunification1.close();
								}
								if (lv_reunification2 != null) {
									lv_reunification2.close();
								}
								if (lv_reunification3 != null) {
									lv_reunification3.close();
								}
								if (lv_reunification4 != null) {
									lv_reunification4.close();
								}
								
								if (!ReunificationUpdateListThread.isRunining&&revReunificationData.size() > 0) {
									new ReunificationUpdateListThread().start();
								}
								ReunificationUpdateListThread.isNeedSleep = false;
								adapter3.setOnTouch(isOnTouch);
								return true;
							}
						}
					}
					
				}

				return false;
			}
		});
    	// The same touch handling, applied to the missing list and adapter4.
    	lv_reunification4.setOnTouchListener(new View.OnTouchListener() {
    		public boolean onTouch(View v, MotionEvent event) {
				boolean isOnTouch = true;
    			if (event.getAction() == MotionEvent.ACTION_DOWN) {
					adapter4.setOnTouch(true);
				}else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					adapter4.setOnTouch(true);
					Log.i("lujingang", "setOnTouchListener11 ACTION_MOVE");

    			}else if(event.getAction() == MotionEvent.ACTION_UP){
    				adapter4.setOnTouch(false);
    			}else if(event.getAction() == MotionEvent.ACTION_OUTSIDE){
    				adapter4.setOnTouch(false);
    			}
    			isOnTouch = adapter4.isOnTouch();
    			
    			if((revReunificationData.size() > 0)){
					if(!lv_reunification4.isOpen()){
						if(!lv_reunification4.isOpen(event)){
							
							if(!isOnTouch){
								
								if (lv_reunification1 != null) {
									lv_reunification1.close();
								}
								if (lv_reunification2 != null) {
									lv_reunification2.close();
								}
								if (lv_reunification3 != null) {
									lv_reunification3.close();
								}
								if (lv_reunification4 != null) {
									lv_reunification4.close();
								}
								if (!ReunificationUpdateListThread.isRunining&&revReunificationData.size() > 0) {
									new ReunificationUpdateListThread().start();
								}
								ReunificationUpdateListThread.isNeedSleep = false;
								adapter4.setOnTouch(isOnTouch);
								return true;
							}
						}
					}
					
				}
					

				return false;
			}
		});

    	// The close buttons and the scan icon all go to onClick, which tells them apart by view
    	// id.
    	tv_close2.setOnClickListener(this);
    	tv_close3.setOnClickListener(this);
    	tv_close4.setOnClickListener(this);
    	tv_close_reunification.setOnClickListener(this);
    	scan_icon.setOnClickListener(this);



		 // Each tab's back arrow ends in onBackPressed through onClick.
		 backImageView.setOnClickListener(this);
		 backImageView2.setOnClickListener(this);
		 backImageView3.setOnClickListener(this);
		 backImageView4.setOnClickListener(this);
    	
    	

		// All four scroll listeners write the same selectPostion field, so the most recently
		// scrolled list decides the row that is restored.
		lv_reunification1.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				Log.i("lujingang", "firstVisibleItem=" +firstVisibleItem+"visibleItemCount="+visibleItemCount+"totalItemCount="+totalItemCount );
				selectPostion = firstVisibleItem;
			}
		});

		lv_reunification2.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				Log.i("lujingang", "firstVisibleItem=" +firstVisibleItem+"visibleItemCount="+visibleItemCount+"totalItemCount="+totalItemCount );
				selectPostion = firstVisibleItem;
			}
		});

		lv_reunification3.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				Log.i("lujingang", "firstVisibleItem=" +firstVisibleItem+"visibleItemCount="+visibleItemCount+"totalItemCount="+totalItemCount );
				selectPostion = firstVisibleItem;
			}
		});
		
		lv_reunification4.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				Log.i("lujingang", "firstVisibleItem=" +firstVisibleItem+"visibleItemCount="+visibleItemCount+"totalItemCount="+totalItemCount );
				selectPostion = firstVisibleItem;
			}
		});
    	
    	
    	// A long press on a student row opens a read-only details dialog. Directory rows are
    	// ignored, and false lets other handling go on.
    	lv_reunification1.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				final TreeNode node = pendingNodes.get(position);

				// This looks up the role entry directly, so a missing entry throws from inside the
				// listener.
				int type = ChatActivity.selectAssignRoleMap
						.get(Constants.shortNum + "")
						.getReunificationType();
				if (node != null && !node.getIsDirectory()) {
					ReunificationInfoDialog.Builder baseDialog = new ReunificationInfoDialog.Builder(
							ReunificationOperateActivity.this);
					
					String sTemp = node.getTitle();
					// Roles 3 and 4 show the grade after the name, as in Ann (5).
					if(type==3 || type==4){
						sTemp = node.getTitle() + "("+ node.getGrade() + ")"; 
					}
					
					baseDialog.setTitle(sTemp);
					baseDialog.setNode(node);
					baseDialog.setNegtiveInVisiable(true);
					baseDialog.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
					ReunificationInfoDialog dialog = baseDialog.create(false,1);
					dialog.show();
				}
				return false;
			}
		});
    	
    	// The ongoing, released and missing long-press dialogs differ only in the arguments passed
    	// to create.
    	lv_reunification2.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				final TreeNode node = ongoingNodes.get(position);

				ChatActivity.selectAssignRoleMap
						.get(Constants.shortNum + "")
						.getReunificationType();
				if (node != null && !node.getIsDirectory()) {
					ReunificationInfoDialog.Builder baseDialog = new ReunificationInfoDialog.Builder(
							ReunificationOperateActivity.this);
					baseDialog.setTitle(node.getTitle());
					baseDialog.setNode(node);
					baseDialog.setNegtiveInVisiable(true);
					baseDialog.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
					ReunificationInfoDialog dialog = baseDialog.create(false, 2);
					dialog.show();
				}
				return false;
			}
		});
    	
    	lv_reunification3.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				final TreeNode node = releasedNodes.get(position);

				ChatActivity.selectAssignRoleMap
						.get(Constants.shortNum + "")
						.getReunificationType();
				if (node != null && !node.getIsDirectory()) {
					ReunificationInfoDialog.Builder baseDialog = new ReunificationInfoDialog.Builder(
							ReunificationOperateActivity.this);
					baseDialog.setTitle(node.getTitle());
					baseDialog.setNode(node);
					baseDialog.setNegtiveInVisiable(true);
					baseDialog.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
					ReunificationInfoDialog dialog = baseDialog.create(true, 3);
					dialog.show();
				}
				return false;
			}
		});
    	
    	lv_reunification4.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				final TreeNode node = missNodes.get(position);

				ChatActivity.selectAssignRoleMap
						.get(Constants.shortNum + "")
						.getReunificationType();
				if (node != null && !node.getIsDirectory()) {
					ReunificationInfoDialog.Builder baseDialog = new ReunificationInfoDialog.Builder(
							ReunificationOperateActivity.this);
					baseDialog.setTitle(node.getTitle());
					baseDialog.setNode(node);
					baseDialog.setNegtiveInVisiable(true);
					baseDialog.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
					ReunificationInfoDialog dialog = baseDialog.create(false, 4);
					dialog.show();
				}
				return false;
			}
		});
    	
    	// A tap first flushes waiting live messages when any are queued, then toggles a directory
    	// row open or closed.
    	lv_reunification1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressLint("NewApi")
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Log.i("lujingang", "lv_reunification1 setOnItemClickListener");
				
				try{
					// Closing rows and clearing every adapter's touch flag frees the lists, so the
					// replay thread can apply the queued messages.
					if((revReunificationData.size() > 0)){
						if (lv_reunification1 != null) {
							lv_reunification1.close();
						}
						if (lv_reunification2 != null) {
							lv_reunification2.close();
						}
						if (lv_reunification3 != null) {
							lv_reunification3.close();
						}
						if (lv_reunification4 != null) {
							lv_reunification4.close();
						}
						
						if(adapter1!=null){
							adapter1.notifyDataSetChanged();
							adapter1.setOnTouch(false);
						}
						
						if(adapter2!=null){
							adapter2.notifyDataSetChanged();
							adapter2.setOnTouch(false);
						}
						
						if(adapter3!=null){
							adapter3.notifyDataSetChanged();
							adapter3.setOnTouch(false);
						}
						
						if(adapter4!=null){
							adapter4.notifyDataSetChanged();
							adapter4.setOnTouch(false);
						}
						
						if (!ReunificationUpdateListThread.isRunining&&revReunificationData.size() > 0) {
							new ReunificationUpdateListThread().start();
						}
						ReunificationUpdateListThread.isNeedSleep = false;
					}
					
				}catch (Exception e) {
				}
				try{
					if(pendingNodes.get(position).getIsDirectory()){
						
					// Collapsing removes the directory's children from the flat list by object
					// equality.
					if(pendingNodes.get(position).isExpanded()){
						pendingNodes.get(position).setExpanded(false);
						pendingNodes.removeAll(pendingNodes.get(position).getChildNodes());
					}else {
						pendingNodes.get(position).setExpanded(true);
						// Expanding first removes any copies of the children already present, then
						// inserts them after the directory. Repeated taps therefore do not
						// duplicate rows. Nothing is inserted when the next entry's level is below
						// the directory's.
						if(position < (pendingNodes.size()-1)){
							if(pendingNodes.get(position+1).getLevel()>=pendingNodes.get(position).getLevel()){
								pendingNodes.removeAll(pendingNodes.get(position).getChildNodes());
								pendingNodes.addAll(position+1, pendingNodes.get(position).getChildNodes());
							}
						}else if(position == (pendingNodes.size()-1)){
							pendingNodes.removeAll(pendingNodes.get(position).getChildNodes());
							pendingNodes.addAll(position+1, pendingNodes.get(position).getChildNodes());
						}
					}

					if (!ReunificationUpdateListThread.isRunining&&revReunificationData.size() > 0) {
						new ReunificationUpdateListThread().start();
					}
					ReunificationUpdateListThread.isNeedSleep = false;
					adapter1.notifyDataSetChanged();
					}
				}catch (Exception e) {
					
				}
			}
		});
    	
    	// The same tap handling as the pending list, applied to ongoingNodes and adapter2.
    	lv_reunification2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressLint("NewApi")
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Log.i("lujingang", "lv_reunification1 setOnItemClickListener");
				
				try{
					if((revReunificationData.size() > 0)){
						if (lv_reunification1 != null) {
							lv_reunification1.close();
						}
						if (lv_reunification2 != null) {
							lv_reunification2.close();
						}
						if (lv_reunification3 != null) {
							lv_reunification3.close();
						}
						if (lv_reunification4 != null) {
							lv_reunification4.close();
						}
						
						if(adapter1!=null){
							adapter1.notifyDataSetChanged();
							adapter1.setOnTouch(false);
						}
						
						if(adapter2!=null){
							adapter2.notifyDataSetChanged();
							adapter2.setOnTouch(false);
						}
						
						if(adapter3!=null){
							adapter3.notifyDataSetChanged();
							adapter3.setOnTouch(false);
						}
						
						if(adapter4!=null){
							adapter4.notifyDataSetChanged();
							adapter4.setOnTouch(false);
						}
						
						if (!ReunificationUpdateListThread.isRunining&&revReunificationData.size() > 0) {
							new ReunificationUpdateListThread().start();
						}
						ReunificationUpdateListThread.isNeedSleep = false;
					}
					
				}catch (Exception e) {
				}
				try{
						if(ongoingNodes.get(position).getIsDirectory()){
						if(ongoingNodes.get(position).isExpanded()){
							ongoingNodes.get(position).setExpanded(false);
							ongoingNodes.removeAll(ongoingNodes.get(position).getChildNodes());
						}else {
							ongoingNodes.get(position).setExpanded(true);
							if(position < (ongoingNodes.size()-1)){
								if(ongoingNodes.get(position+1).getLevel()>=ongoingNodes.get(position).getLevel()){
									ongoingNodes.removeAll(ongoingNodes.get(position).getChildNodes());
									ongoingNodes.addAll(position+1, ongoingNodes.get(position).getChildNodes());
								}
							}else if(position == (ongoingNodes.size()-1)){
								ongoingNodes.removeAll(ongoingNodes.get(position).getChildNodes());
								ongoingNodes.addAll(position+1, ongoingNodes.get(position).getChildNodes());
							}
						}

						if (!ReunificationUpdateListThread.isRunining&&revReunificationData.size() > 0) {
							new ReunificationUpdateListThread().start();
						}
						ReunificationUpdateListThread.isNeedSleep = false;
						adapter2.notifyDataSetChanged();
					}
				}catch (Exception e) {
					
				}
			}
		});
    	
    	// The same tap handling, applied to releasedNodes and adapter3.
    	lv_reunification3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressLint("NewApi")
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Log.i("lujingang", "lv_reunification1 setOnItemClickListener");
				
				try{
					if((revReunificationData.size() > 0)){
						if (lv_reunification1 != null) {
							lv_reunification1.close();
						}
						if (lv_reunification2 != null) {
							lv_reunification2.close();
						}
						if (lv_reunification3 != null) {
							lv_reunification3.close();
						}
						if (lv_reunification4 != null) {
							lv_reunification4.close();
						}
						
						if(adapter1!=null){
							adapter1.notifyDataSetChanged();
							adapter1.setOnTouch(false);
						}
						
						if(adapter2!=null){
							adapter2.notifyDataSetChanged();
							adapter2.setOnTouch(false);
						}
						
						if(adapter3!=null){
							adapter3.notifyDataSetChanged();
							adapter3.setOnTouch(false);
						}
						
						if(adapter4!=null){
							adapter4.notifyDataSetChanged();
							adapter4.setOnTouch(false);
						}
						
						if (!ReunificationUpdateListThread.isRunining&&revReunificationData.size() > 0) {
							new ReunificationUpdateListThread().start();
						}
						ReunificationUpdateListThread.isNeedSleep = false;
					}
					
				}catch (Exception e) {
				}
				try{
				if(releasedNodes.get(position).getIsDirectory()){
					
					if(releasedNodes.get(position).isExpanded()){
						releasedNodes.get(position).setExpanded(false);
						releasedNodes.removeAll(releasedNodes.get(position).getChildNodes());
					}else {
						releasedNodes.get(position).setExpanded(true);
						if(position < (releasedNodes.size()-1)){
							if(releasedNodes.get(position+1).getLevel()>=releasedNodes.get(position).getLevel()){
								releasedNodes.removeAll(releasedNodes.get(position).getChildNodes());
								releasedNodes.addAll(position+1, releasedNodes.get(position).getChildNodes());
							}
						}else if(position == (releasedNodes.size()-1)){
							releasedNodes.removeAll(releasedNodes.get(position).getChildNodes());
							releasedNodes.addAll(position+1, releasedNodes.get(position).getChildNodes());
						}
					}
					adapter3.notifyDataSetChanged();

					if (!ReunificationUpdateListThread.isRunining&&revReunificationData.size() > 0) {
						new ReunificationUpdateListThread().start();
					}
					ReunificationUpdateListThread.isNeedSleep = false;
					
					}

				}catch (Exception e) {
				}
			}
		});
    	
    	// The same tap handling, applied to missNodes and adapter4.
    	lv_reunification4.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressLint("NewApi")
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Log.i("lujingang", "lv_reunification1 setOnItemClickListener");
				
				try{
					if((revReunificationData.size() > 0)){
						if (lv_reunification1 != null) {
							lv_reunification1.close();
						}
						if (lv_reunification2 != null) {
							lv_reunification2.close();
						}
						if (lv_reunification3 != null) {
							lv_reunification3.close();
						}
						if (lv_reunification4 != null) {
							lv_reunification4.close();
						}
						if(adapter1!=null){
							adapter1.notifyDataSetChanged();
							adapter1.setOnTouch(false);
						}
						if(adapter2!=null){
							adapter2.notifyDataSetChanged();
							adapter2.setOnTouch(false);
						}
						if(adapter3!=null){
							adapter3.notifyDataSetChanged();
							adapter3.setOnTouch(false);
						}
						if(adapter4!=null){
							adapter4.notifyDataSetChanged();
							adapter4.setOnTouch(false);
						}
						if (!ReunificationUpdateListThread.isRunining&&revReunificationData.size() > 0) {
							new ReunificationUpdateListThread().start();
						}
						ReunificationUpdateListThread.isNeedSleep = false;
					}
					
				}catch (Exception e) {
				}
				
				try{
					if(missNodes.get(position).getIsDirectory()){
						
					if(missNodes.get(position).isExpanded()){
						missNodes.get(position).setExpanded(false);
						missNodes.removeAll(missNodes.get(position).getChildNodes());
					}else {
						missNodes.get(position).setExpanded(true);
						if(position < (missNodes.size()-1)){
							if(missNodes.get(position+1).getLevel()>=missNodes.get(position).getLevel()){
								missNodes.removeAll(missNodes.get(position).getChildNodes());
								missNodes.addAll(position+1, missNodes.get(position).getChildNodes());
							}
						}else if(position == (missNodes.size()-1)){
							missNodes.removeAll(missNodes.get(position).getChildNodes());
							missNodes.addAll(position+1, missNodes.get(position).getChildNodes());
						}
					}
					adapter4.notifyDataSetChanged();
					if (!ReunificationUpdateListThread.isRunining&&revReunificationData.size() > 0) {
						new ReunificationUpdateListThread().start();
					}
					ReunificationUpdateListThread.isNeedSleep = false;
					}
				}catch (Exception e) {
				}
			}
		});
    	
    	// Switching tabs resets every touch flag and open row, so queued live messages can be
    	// applied, then updates the icons and the badges.
    	tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
    		@Override
    		public void onTabChanged(String tabId) {
    			
    			if(adapter1!=null){
					adapter1.notifyDataSetChanged();
					adapter1.setOnTouch(false);
				}
				
				if(adapter2!=null){
					adapter2.notifyDataSetChanged();
					adapter2.setOnTouch(false);
				}
				
				if(adapter3!=null){
					adapter3.notifyDataSetChanged();
					adapter3.setOnTouch(false);
				}
				
				if(adapter4!=null){
					adapter4.notifyDataSetChanged();
					adapter4.setOnTouch(false);
				}
				
				if (lv_reunification1 != null) {
					lv_reunification1.close();
				}
				if (lv_reunification2 != null) {
					lv_reunification2.close();
				}
				if (lv_reunification3 != null) {
					lv_reunification3.close();
				}
				if (lv_reunification4 != null) {
					lv_reunification4.close();
				}
				if((revReunificationData.size() > 0)){
    				if (!ReunificationUpdateListThread.isRunining&&revReunificationData.size() > 0) {
						new ReunificationUpdateListThread().start();
					}
					ReunificationUpdateListThread.isNeedSleep = false;
    			}
				
				
    			// The tab id is mapped to an index: one to 0 through four to 3. Any other id
    			// leaves the previous index in place.
    			if(tabId.equalsIgnoreCase("one")){
    				mCurSelectTabIndex = 0;
    			}else if(tabId.equalsIgnoreCase("two")){
    				mCurSelectTabIndex = 1;
    			}else if(tabId.equalsIgnoreCase("three")){
    				mCurSelectTabIndex = 2;
    			}else if(tabId.equalsIgnoreCase("four")){
    				mCurSelectTabIndex = 3;
    			}
    			// Every label gets the same color whether or not its tab is selected.
    			for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
					try {
						if (i == mCurSelectTabIndex) {
							TextView tv = (TextView) tabHost.getTabWidget()
									.getChildAt(mCurSelectTabIndex)
									.findViewById(R.id.tab_tv);
							Log.i("lujingang",
									"tv==null" + (tv == null));
							tv.setTextColor(Color.argb(255, 90, 102, 122));
						} else {
							TextView tv = (TextView) tabHost.getTabWidget()
									.getChildAt(i).findViewById(R.id.tab_tv);
							tv.setTextColor(Color.argb(255, 90, 102, 122));
						}
					} catch (Exception e) {
						
					}
				}
    			
    			// Exactly one icon shows its pressed drawable, picked by the selected index, and
    			// the other three show their normal drawables.
    			if(mCurSelectTabIndex == 0){
					imageList.get(0).setImageDrawable(getResources().getDrawable(R.mipmap.reunification_miss_pressed));
					imageList.get(1).setImageDrawable(getResources().getDrawable(R.mipmap.kidherd));
					imageList.get(2).setImageDrawable(getResources().getDrawable(R.mipmap.transfer_normal));
					imageList.get(3).setImageDrawable(getResources().getDrawable(R.mipmap.released_normal));
				}else if(mCurSelectTabIndex == 1){
					imageList.get(0).setImageDrawable(getResources().getDrawable(R.mipmap.reunification_miss_normal));
					imageList.get(1).setImageDrawable(getResources().getDrawable(R.mipmap.kidherd_pressed));
					imageList.get(2).setImageDrawable(getResources().getDrawable(R.mipmap.transfer_normal));
					imageList.get(3).setImageDrawable(getResources().getDrawable(R.mipmap.released_normal));
				}else if(mCurSelectTabIndex == 2){
					imageList.get(0).setImageDrawable(getResources().getDrawable(R.mipmap.reunification_miss_normal));
					imageList.get(1).setImageDrawable(getResources().getDrawable(R.mipmap.kidherd));
					imageList.get(2).setImageDrawable(getResources().getDrawable(R.mipmap.transfer_pressed));
					imageList.get(3).setImageDrawable(getResources().getDrawable(R.mipmap.released_normal));
				}else if(mCurSelectTabIndex == 3){
					imageList.get(0).setImageDrawable(getResources().getDrawable(R.mipmap.reunification_miss_normal));
					imageList.get(1).setImageDrawable(getResources().getDrawable(R.mipmap.kidherd));
					imageList.get(2).setImageDrawable(getResources().getDrawable(R.mipmap.transfer_normal));
					imageList.get(3).setImageDrawable(getResources().getDrawable(R.mipmap.released_pressed));
				}
    			
    			updateCount(false);
			}
		});
    }

    /**
     * Releases the spell-checker session and removes the global layout listener that onResume
     * registered, so a resume does not register a second one.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onPause() {
        if (mScs != null) {
            mScs.close();
        }
        if (globalLayoutListener != null) {
            getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
            globalLayoutListener = null;
        }
        super.onPause();
    }

    /**
     * Drops pending messages, including the delayed message 5 retries, and clears the static
     * handler only when it is still this instance's, so a newer instance keeps its own.
     */
    @Override
    protected void onDestroy() {
        if (ownHandler != null) {
            ownHandler.removeCallbacksAndMessages(null);
            if (handler == ownHandler) {
                handler = null;
            }
            ownHandler = null;
        }
        super.onDestroy();
    }

    /**
     * Each resume watches the keyboard, reopens the spell checker, makes this activity the current
     * context, frees all lists, restarts queued updates and then checks whether the screen should
     * stay open.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onResume() {
        final View decordView = getWindow().getDecorView();
        // The visible frame height is compared with the decor view height: 1800 of 2000 pixels, a
        // ratio of 0.9, sets isHidden true, and 1100 of 2000, a ratio of 0.55, sets it false.
        globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                decordView.getWindowVisibleDisplayFrame(r);
                int height = r.bottom - r.top;
                int screenHeight = decordView.getHeight();
                if ((double) height / (double) screenHeight > 0.8) {
                    isHidden = true;
                } else {
                    isHidden = false;
                }
                Log.i("lujingang", "isHidden=" + isHidden);
            }
        };
        decordView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        TextServicesManager tsm = (TextServicesManager) getSystemService(
                Context.TEXT_SERVICES_MANAGER_SERVICE);
        // The session is created with this activity as listener and both of its callbacks are
        // empty.
        mScs = tsm.newSpellCheckerSession(null, null, this, true);
        // Restores this activity as the current context, which the handler checks before showing
        // or dismissing dialogs.
        Constants.mContext = ReunificationOperateActivity.this;
        updateCount(false);
        // Closes any swipe rows left open and clears the touch flags, so live updates are not held
        // back by a state from before the pause.
        if (lv_reunification1 != null)
            lv_reunification1.close();
        if (lv_reunification2 != null)
            lv_reunification2.close();
        if (lv_reunification3 != null)
            lv_reunification3.close();
        if (lv_reunification4 != null)
            lv_reunification4.close();
        if (adapter1 != null) {
            adapter1.notifyDataSetChanged();
            adapter1.setOnTouch(false);
        }
        if (adapter2 != null) {
            adapter2.notifyDataSetChanged();
            adapter2.setOnTouch(false);
        }
        if (adapter3 != null) {
            adapter3.notifyDataSetChanged();
            adapter3.setOnTouch(false);
        }
        if (adapter4 != null) {
            adapter4.notifyDataSetChanged();
            adapter4.setOnTouch(false);
        }
        if (revReunificationData.size() > 0) {
            if (!ReunificationUpdateListThread.isRunining) {// 线程不在运行状态
                if (revReunificationData.size() > 0)
                    new ReunificationUpdateListThread().start();
            }
            ReunificationUpdateListThread.isNeedSleep = false;
        }
        // Shows the loading dialog again after a second if the status file is still being read.
        if (isReadingReuificationXMLStatue && handler != null) {
            handler.sendEmptyMessageDelayed(6, 1000);
        }
        super.onResume();
        // Leaves at once when this operator has no role or the group has no ongoing reunification,
        // clearing the queue and the flags first.
        if (!hasReunification()) {
            if (revReunificationData != null) {
                revReunificationData.clear();
            }
            isReadingReuificationXMLStatue = false;
            ChatActivity.isNeedFinished = false;
            finish();
            return;
        }
        // Also finishes when a finish was requested or the screen is no longer active.
        if (isNeedFinishActivity || !isReunificationActive) {
            isReunificationActive = false;
            finish();
        }
        // Asks the main handler to act on message 5 after the background unread count is set to 0.
        if (MsgHandler.mainHandler != null) {
            Message msg = new Message();
            Constants.backgroundUnReadCount = 0;
            msg.what = 5;
            MsgHandler.mainHandler.sendMessage(msg);
        }
        // Closes the screen when the app is no longer active or the user is no longer in the
        // group.
        if (!Constants.isActive || !Constants.isInGroup) {
            isReadingReuificationXMLStatue = false;
            if (revReunificationData != null) {
                revReunificationData.clear();
            }
            isReunificationActive = false;
            finish();
        }

    }

    /**
     * Returns true only when this operator has a role entry, a group is set and
     * MainActivity.ongoingReunification has an entry for the group id. If the check throws, it
     * returns true and the screen stays open.
     */
    public boolean hasReunification() {
        try {
            UserEntity userEntity = ChatActivity.selectAssignRoleMap.get(Constants.shortNum + "");
            Log.i("lujingang", "selectAssignRoleMap userEntity==null" + (userEntity == null));
            MyLog.write("lujingang", "selectAssignRoleMap userEntity==null" + (userEntity == null));
            boolean result = userEntity != null && ChatActivity.groupEntity != null
                    && MainActivity.ongoingReunification.get(ChatActivity.groupEntity.getGroupId() + "") != null;
            return result;
        } catch (Exception ex) {
        }
        return true;
    }

    /**
     * Clears the queue and the reading flag before the default back handling, so nothing replays
     * after leaving.
     */
    @Override
    public void onBackPressed() {
        if (revReunificationData != null) {
            revReunificationData.clear();
        }
        isReadingReuificationXMLStatue = false;
        ChatActivity.isNeedFinished = false;
        super.onBackPressed();
    }

    /**
     * Routes the four back arrows, the four close buttons and the scan icon by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.back_btn2:
                onBackPressed();
                break;
            case R.id.back_btn3:
                onBackPressed();
                break;
            case R.id.back_btn4:
                onBackPressed();
                break;
            // The four close buttons behave the same way: offline shows a network error, and
            // otherwise a confirmation dialog follows.
            case R.id.tv_close_reunification:
                if (Constants.isOffline) {
                    MyMessageDialog.Builder dialogBuilder = new MyMessageDialog.Builder(ReunificationOperateActivity.this);
                    dialogBuilder.setCommentStr(R.string.network_error);
                    dialogBuilder.setTitle(R.string.dialog_title);
                    dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialogBuilder.setNegtiveInVisiable(true);
                    dialogBuilder.create().show();
                    break;
                }
                MyMessageDialog.Builder dialogBuilder = new MyMessageDialog.Builder(ReunificationOperateActivity.this);
                dialogBuilder.setCommentStr(R.string.ReunificationOperateActivity_str30);
                dialogBuilder.setTitle(R.string.dialog_title);
                dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        String info = MyEditDialog.info;
                        // The reunification is stopped only when ChatActivity.handler exists. It
                        // sends message 50 with the stop text, then clears state and finishes.
                        // Without that handler, OK only closes the dialog.
                        if (ChatActivity.handler != null) {
                            String cmd = getString(R.string.ReunificationOperateActivity_str15);
                            Message msg = new Message();
                            msg.getData().putString("stop_reunification_info", cmd);
                            msg.what = 50;
                            ChatActivity.handler.sendMessage(msg);
                            isReadingReuificationXMLStatue = false;
                            if (revReunificationData != null) {
                                revReunificationData.clear();
                            }
                            isReunificationActive = false;
                            ChatActivity.isNeedFinished = false;
                            finish();
                        }
                    }
                });
                dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialogBuilder.create().show();
                break;

            case R.id.tv_close2:
                if (Constants.isOffline) {
                    MyMessageDialog.Builder dialogBuilder1 = new MyMessageDialog.Builder(ReunificationOperateActivity.this);
                    dialogBuilder1.setCommentStr(R.string.network_error);
                    dialogBuilder1.setTitle(R.string.dialog_title);
                    dialogBuilder1.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialogBuilder1.setNegtiveInVisiable(true);
                    dialogBuilder1.create().show();
                    break;
                }
                MyMessageDialog.Builder dialogBuilder1 = new MyMessageDialog.Builder(ReunificationOperateActivity.this);
                dialogBuilder1.setCommentStr(R.string.ReunificationOperateActivity_str30);
                dialogBuilder1.setTitle(R.string.dialog_title);
                dialogBuilder1.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        String info = MyEditDialog.info;
                        if (ChatActivity.handler != null) {
                            String cmd = getString(R.string.ReunificationOperateActivity_str15);
                            Message msg = new Message();
                            msg.getData().putString("stop_reunification_info", cmd);
                            msg.what = 50;
                            ChatActivity.handler.sendMessage(msg);
                            isReadingReuificationXMLStatue = false;
                            if (revReunificationData != null) {
                                revReunificationData.clear();
                            }
                            isReunificationActive = false;
                            ChatActivity.isNeedFinished = false;
                            finish();
                        }
                    }
                });
                dialogBuilder1.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialogBuilder1.create().show();
                break;
            case R.id.tv_close3:
                if (Constants.isOffline) {
                    MyMessageDialog.Builder dialogBuilder2 = new MyMessageDialog.Builder(ReunificationOperateActivity.this);
                    dialogBuilder2.setCommentStr(R.string.network_error);
                    dialogBuilder2.setTitle(R.string.dialog_title);
                    dialogBuilder2.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialogBuilder2.setNegtiveInVisiable(true);
                    dialogBuilder2.create().show();
                    break;
                }
                MyMessageDialog.Builder dialogBuilder2 = new MyMessageDialog.Builder(ReunificationOperateActivity.this);
                dialogBuilder2.setCommentStr(R.string.ReunificationOperateActivity_str30);
                dialogBuilder2.setTitle(R.string.dialog_title);
                dialogBuilder2.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        String info = MyEditDialog.info;
                        if (ChatActivity.handler != null) {
                            String cmd = getString(R.string.ReunificationOperateActivity_str15);
                            Message msg = new Message();
                            msg.getData().putString("stop_reunification_info", cmd);
                            msg.what = 50;
                            ChatActivity.handler.sendMessage(msg);
                            isReadingReuificationXMLStatue = false;
                            if (revReunificationData != null) {
                                revReunificationData.clear();
                            }
                            isReunificationActive = false;
                            ChatActivity.isNeedFinished = false;
                            finish();
                        }
                    }
                });
                dialogBuilder2.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialogBuilder2.create().show();
                break;
            case R.id.tv_close4:
                if (Constants.isOffline) {
                    MyMessageDialog.Builder dialogBuilder3 = new MyMessageDialog.Builder(ReunificationOperateActivity.this);
                    dialogBuilder3.setCommentStr(R.string.network_error);
                    dialogBuilder3.setTitle(R.string.dialog_title);
                    dialogBuilder3.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialogBuilder3.setNegtiveInVisiable(true);
                    dialogBuilder3.create().show();
                    break;
                }
                MyMessageDialog.Builder dialogBuilder3 = new MyMessageDialog.Builder(ReunificationOperateActivity.this);
                dialogBuilder3.setCommentStr(R.string.ReunificationOperateActivity_str30);
                dialogBuilder3.setTitle(R.string.dialog_title);
                dialogBuilder3.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        String info = MyEditDialog.info;
                        if (ChatActivity.handler != null) {
                            String cmd = getString(R.string.ReunificationOperateActivity_str15);
                            Message msg = new Message();
                            msg.getData().putString("stop_reunification_info", cmd);
                            msg.what = 50;
                            ChatActivity.handler.sendMessage(msg);
                            isReadingReuificationXMLStatue = false;
                            if (revReunificationData != null) {
                                revReunificationData.clear();
                            }
                            isReunificationActive = false;
                            ChatActivity.isNeedFinished = false;
                            finish();
                        }
                    }
                });
                dialogBuilder3.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialogBuilder3.create().show();
                break;
            // The scan icon opens CaptureActivity with type 4 and waits for its result under
            // REQUESTCODE_SCAN. Offline, it shows the network error instead.
            case R.id.img_search_parent:
                if (Constants.isOffline) {
                    MyMessageDialog.Builder dialogBuilder4 = new MyMessageDialog.Builder(ReunificationOperateActivity.this);
                    dialogBuilder4.setCommentStr(R.string.network_error);
                    dialogBuilder4.setTitle(R.string.dialog_title);
                    dialogBuilder4.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialogBuilder4.setNegtiveInVisiable(true);
                    dialogBuilder4.create().show();
                    break;
                }
                Intent qrintent = new Intent();
                qrintent.setClass(ReunificationOperateActivity.this, CaptureActivity.class);
                qrintent.putExtra("type", 4);
                startActivityForResult(qrintent, REQUESTCODE_SCAN);
                break;
            default:
                break;
        }
    }

    /**
     * Handles the scan result like message 9: the decoded text must be numeric, at most 19
     * characters and within int range before a parent-link request is sent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUESTCODE_SCAN) {
                if (Constants.isOffline) {
                    MyMessageDialog.Builder dialogBuilder = new MyMessageDialog.Builder(ReunificationOperateActivity.this);
                    dialogBuilder.setCommentStr(R.string.network_error);
                    dialogBuilder.setTitle(R.string.dialog_title);
                    dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialogBuilder.setNegtiveInVisiable(true);
                    dialogBuilder.create().show();
                    return;
                }
                String qrcode = data.getStringExtra("qrcode");
                boolean isNumeric = StringUtils.isNumeric(qrcode);
                // A code such as "12345" is sent. A 12-digit code passes this check but fails
                // parseInt, and a non-numeric code fails here; both show the QR error dialog.
                if (isNumeric && qrcode.length() <= 19) {
                    if (qrcode != null && !qrcode.trim().equals("")) {
                        try {
                            int id = Integer.parseInt(qrcode);
                            myProgress = new LoadingDialog(ReunificationOperateActivity.this, R.layout.view_tips_loading2);
                            myProgress.setCancelable(true);
                            myProgress.setCanceledOnTouchOutside(true);
                            myProgress.show();
                            // The sequence number and id are stored exactly as in message 9, so
                            // the response is matched the same way.
                            parentLinkSendSeq = MsgHandler.PARENT_LINK_REQ(ByteUtil.int2byte(id), ByteUtil.longToByte(ChatActivity.groupEntity.getGroupId()));
                            searchParentLinkIds.put("" + parentLinkSendSeq, qrcode);
                            Log.i("lujingang", "parentLinkSendSeq=" + parentLinkSendSeq + "id=" + id);
                            parentNode = new TreeNode("");
                            parentNode.setId(id + "");
                        } catch (Exception ex) {
                            MyMessageDialog.Builder dialogBuilder = new MyMessageDialog.Builder(ReunificationOperateActivity.this);
                            dialogBuilder.setCommentStr(R.string.qrcode_error);
                            dialogBuilder.setTitle(R.string.dialog_title);
                            dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            dialogBuilder.setNegtiveInVisiable(true);
                            dialogBuilder.create().show();
                        }
                    }
                } else {
                    MyMessageDialog.Builder dialogBuilder = new MyMessageDialog.Builder(ReunificationOperateActivity.this);
                    dialogBuilder.setCommentStr(R.string.qrcode_error);
                    dialogBuilder.setTitle(R.string.dialog_title);
                    dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialogBuilder.setNegtiveInVisiable(true);
                    dialogBuilder.create().show();
                }
            }
        }
    }

    /**
     * Sums the unread counters for keys groupId_1 to groupId_7 in the account's
     * unread_reunification preferences. Missing keys count as 0, so counters 2 and 5 under _1 and
     * _3 give 7. Constants.mContext must be set.
     */
    public int getAllReunificationCount(String groupId) {
        SharedPreferences sp = Constants.mContext.getSharedPreferences(
                Constants.account + "unread_reunification", Context.MODE_PRIVATE);
        int count = sp.getInt(groupId + "_1", 0);
        count += sp.getInt(groupId + "_2", 0);
        count += sp.getInt(groupId + "_3", 0);
        count += sp.getInt(groupId + "_4", 0);
        count += sp.getInt(groupId + "_5", 0);
        count += sp.getInt(groupId + "_6", 0);
        count += sp.getInt(groupId + "_7", 0);

        return count;
    }

    @Override
    public void onGetSentenceSuggestions(SentenceSuggestionsInfo[] arg0) {

    }

    @Override
    public void onGetSuggestions(SuggestionsInfo[] arg0) {

    }

    /**
     * Deep-copies obj with Java serialization: the whole object graph reachable from obj, child
     * nodes included, is written and read back as new objects. Anything in that graph that is not
     * Serializable makes it throw.
     */
    private Object cloneObject(Object obj) throws Exception {
        ByteArrayOutputStream by = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(by);
        objectOutputStream.writeObject(obj);
        ByteArrayInputStream byin = new ByteArrayInputStream(by.toByteArray());
        ObjectInputStream objectInputStream = new ObjectInputStream(byin);
        return objectInputStream.readObject();
    }

    /**
     * Counts the students per tab by summing the child list sizes of the entries in each display
     * list, then writes the four counts into the tab badges. isCheckAll is not read.
     */
    public void updateCount(boolean isCheckAll) {

        int count4 = 0, count1 = 0, count2 = 0, count3 = 0;
        try {
            // A directory with three children adds 3. A failure inside one loop keeps the partial
            // sum counted so far for that tab.
            for (int i = 0; i < missNodes.size(); i++) {
                TreeNode node = missNodes.get(i);
                count1 += node.getChildNodes().size();
            }
        } catch (Exception ex) {
        }
        try {
            for (int i = 0; i < pendingNodes.size(); i++) {
                TreeNode node = pendingNodes.get(i);
                count2 += node.getChildNodes().size();
            }
        } catch (Exception ex) {
        }
        try {
            for (int i = 0; i < ongoingNodes.size(); i++) {
                TreeNode node = ongoingNodes.get(i);
                count3 += node.getChildNodes().size();
            }
        } catch (Exception ex) {
        }
        try {
            for (int i = 0; i < releasedNodes.size(); i++) {
                TreeNode node = releasedNodes.get(i);
                count4 += node.getChildNodes().size();
            }
        } catch (Exception ex) {
        }

        // Tab index i shows in order the missing, pending, ongoing and released counts, which
        // matches the order the tabs were added in initView.
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            View vv = tabHost.getTabWidget().getChildAt(i);
            TextView tv1 = (TextView) vv.findViewById(R.id.tv_new);
            Log.i("lujingang", "tv1==null" + (tv1 == null));
            if (tv1 != null) {
                switch (i) {
                    case 0:
                        // Counts above 999 switch the badge to wrap content so that four digits
                        // fit, and a count of 1000 widens it. Counts of 999 and below restore the
                        // inflated width.
                        if (count1 > 999) {
                            tv1.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        } else {
                            tv1.getLayoutParams().width = srcWidth;
                        }
                        tv1.setText(count1 + "");
                        tv1.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        if (count2 > 999) {
                            tv1.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        } else {
                            tv1.getLayoutParams().width = srcWidth;
                        }
                        tv1.setText(count2 + "");
                        tv1.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        if (count3 > 999) {
                            tv1.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        } else {
                            tv1.getLayoutParams().width = srcWidth;
                        }
                        tv1.setText(count3 + "");
                        tv1.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        if (count4 > 999) {
                            tv1.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        } else {
                            tv1.getLayoutParams().width = srcWidth;
                        }
                        tv1.setText(count4 + "");
                        tv1.setVisibility(View.VISIBLE);
                        Log.i("lujingang", "count4=" + count4);
                        break;
                }
            }

        }


    }
}
