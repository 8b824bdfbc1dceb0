/*
 * Shows the user's notice groups and subscribed safety channels as one sorted list and reacts to
 * events posted from elsewhere in the app. A static Handler built in initVariable is the hub:
 * other components and this activity's listener callbacks post numbered messages to it, and it
 * updates the shared static list that backs the adapter. Heavier rebuilds run on LoginActivity's
 * executor or an AsyncTask and hand their result back through the handler, mostly by filling
 * tempList and posting message 18. Each row's last-message preview is taken from the newest of
 * MainActivity's stored last message, ongoing alerts and panics, and the rows are then ordered by
 * the comparator. The same handler also switches a camera torch on and off, using a SurfaceView in
 * the layout as the preview surface.
 */
package com.zallania.jalsatec.activity.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.sortlistview.CharacterParser;
import com.zallania.android.mobile_emergency.app.db.ApplyDao;
import com.zallania.android.mobile_emergency.app.db.MessageDao;
import com.zallania.android.mobile_emergency.app.db.SafetyCenterChannelsDao;
import com.zallania.android.mobile_emergency.app.db.SafetyNewsDao;
import com.zallania.android.mobile_emergency.app.db.SafetySubscribedChannelDao;
import com.zallania.jalsatec.MyView.BubbleLayout.ArrowDirection;
import com.zallania.jalsatec.MyView.BubbleLayout.BubbleLayout;
import com.zallania.jalsatec.MyView.DisableLoadMoreSlideListView;
import com.zallania.jalsatec.MyView.SlideListView2;
import com.zallania.jalsatec.activity.circle.CircleEditActivity;
import com.zallania.jalsatec.activity.creategroup.CreateGroupMainActivity;
import com.zallania.jalsatec.activity.myservice.SubscribeActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.adapter.NoticeGroupsAdapter;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.AlertEntity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.JoinApplyEntity;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.entity.Panic;
import com.zallania.jalsatec.entity.SafetyChannelsEntity;
import com.zallania.jalsatec.entity.SafetyNewsEntity;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.handler.task.MsgManager;
import com.zallania.jalsatec.handler.task.MsgUtil;
import com.zallania.jalsatec.interfaces.ServiceAcceptListener;
import com.zallania.jalsatec.interfaces.ServiceApplyListener;
import com.zallania.jalsatec.service.VibrateService;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.log.MyLog;
import com.zallania.support.BusinessConfig;
import com.zallania.support.GroupMuteUtils;
import com.zallania.support.JNIMsgProxy;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Listener callbacks reach this activity only between onResume and onPause, because it adds itself
 * to JNIMsgProxy's listener sets in one and removes itself in the other. Each callback only wraps
 * its data in a Message for the handler, so database and adapter work happens on the handler's
 * thread.
 */
public class NoticeGroupsActivity extends BaseActivity implements OnClickListener, ServiceApplyListener, ServiceAcceptListener {
	private DisableLoadMoreSlideListView lv_noticegroups;
	private LinearLayout lay_common_right;
	private ImageView ib_common_right;
	RelativeLayout lay_create_group, lay_create_circle, lay_subscribe, search_group_lay;
	NoticeGroupsAdapter adapter;
	private ImageView img_back;
	TextView tv_title;
	RelativeLayout error_lay;
	ImageView iv_loading;
	private View view_create_menu;
	private PopupWindow popupWindow;
	BubbleLayout bubbleLay;
	/**
	 * Channel rows built by message 23 from the "subscribed_channels" JSON array. They are
	 * appended after the real groups whenever softClientType is not 2, and message 23 clears and
	 * rebuilds this list each time it runs.
	 */
	public static List<GroupEntity> channelsGroups =new ArrayList<GroupEntity>();
	/**
	 * Only channels that were newly inserted into the subscribed-channel table are appended here.
	 * The item click handler searches it to find the channel_type it passes to
	 * SafetyChannelActivity.
	 */
	public static List<SafetyChannelsEntity> safetyChannelsEntities =new ArrayList<SafetyChannelsEntity>();
	private Rect mChangeViewBackgroundRect = null;
	/**
	 * Set to true by the surface callback in initView. Message 13 opens the camera only once this
	 * flag is true, because the preview needs a surface.
	 */
	public static boolean isSurfaceHolderCreate = false;
	/**
	 * Torch state shared by turnLight, turnLightOn and turnLightOff; the message 13 log reads it
	 * as well.
	 */
	static boolean isFlashOn;
	SurfaceView surfaceview;
	/**
	 * Static so startPreview can reach the holder captured in initView; the camera preview is
	 * attached to it before the torch is switched on.
	 */
	public static SurfaceHolder surfaceHolder;
	Camera mCamera;

	public static boolean getGroupDetails = false;
	public static boolean hasGetMemberStatues = false;
	public static boolean hasGetOffLineAudit = false;
	public static Map<String, Byte> groupRoleTypes = new HashMap<String, Byte>(); // 某个群组中的指挥官角色类型

	/**
	 * Created in initVariable, so it is null until the first onCreate; most senders check it for
	 * null first.
	 */
	public static Handler handler;
	private static final int MESSAGE_ID_GROUP_MODORDELETE = 11;//群组body有修改或者删除操作
	private static final int MESSAGE_ID_OTHER_ACCEPT = 12;// 其他人已经接收通告
	public static boolean isFirstLogin = true;

	/**
	 * Backing list of the adapter built in initVariable. It is changed only in place with clear,
	 * addAll, remove and sort, so the adapter keeps seeing the same list object.
	 */
	public static List<GroupEntity> list = new ArrayList<GroupEntity>();
	LinearLayout lay_since_state;
	boolean isLoadingNoticeGrouplist = false;
	/**
	 * Makes the first onResume skip the extra group-list request, and makes the one-time message
	 * 58 to MainActivity go out only once.
	 */
	boolean isFirstOnResume = true;
	/**
	 * Filled by background rebuilds and copied into list by message 18 on the handler thread. It
	 * is volatile so the handler thread sees the newly assigned list.
	 */
	volatile List<GroupEntity> tempList = new ArrayList<GroupEntity>();
	/**
	 * Per-account unread counters stored as "channel_<id>", written by message 23 and read by the
	 * comparator. It is opened while the activity object is being built, so Constants.mContext
	 * must already be set at that point.
	 */
	SharedPreferences sp = Constants.mContext.getSharedPreferences(""+Constants.account+"unread_info", Constants.mContext.MODE_PRIVATE);
	/**
	 * Orders rows by a chain of keys, each used only when every earlier key ties: sticky order
	 * (higher first), ongoing panic/alert/reunification/check-in, system ids -1/-2/-3, channel
	 * unread, newest last message, pending tips, channel unread again, then the name from
	 * CharacterParser.getSelling, lower-cased and ascending. A negative result puts gp1 first.
	 */
	private final  Comparator<GroupEntity> comparator = new Comparator<GroupEntity>() {
		@Override
		@SuppressLint("DefaultLocale")
		public int compare(final GroupEntity gp1, final GroupEntity gp2) {
			int proity1=0;
			// Preferences are fetched again on every comparison, so one sort performs a number of
			// lookups that grows with n log n.
			SharedPreferences sp2 = NoticeGroupsActivity.this.getSharedPreferences(Constants.account+"_sticky_on_top", Context.MODE_PRIVATE);
			// The sticky-order key prefix depends on the row kind: channels, group id -3, and all
			// other groups each use their own prefix.
			if(gp1.isChannel())proity1 =sp2.getInt("channel_sticky_order_"+gp1.getGroupId(), -1);
			else if(gp1.getGroupId()==-3)proity1 =sp2.getInt("safety_network_sticky_order_"+gp1.getGroupId(), -1);
			else proity1 =sp2.getInt("group_sticky_order_"+gp1.getGroupId(), -1);
			// A missing order (-1) counts as 0, so all unpinned rows tie on this key and fall
			// through to the next one.
			if(proity1==-1)proity1 =0;//设置成源程序置顶起始顺序
			int proity2=0;
			if(gp2.isChannel())proity2 =sp2.getInt("channel_sticky_order_"+gp2.getGroupId(), -1);
			else if(gp2.getGroupId()==-3)proity2 =sp2.getInt("safety_network_sticky_order_"+gp2.getGroupId(), -1);
			else proity2=sp2.getInt("group_sticky_order_"+gp2.getGroupId(), -1);
			if(proity2==-1)proity2 =0;//设置成源程序置顶起始顺序
			//升序,置顶的应该在最上方
			int mysticky = proity2 - proity1;

			// A group counts as ongoing if it has a non-empty panic map, a non-empty alert map, or
			// any reunification or check-in entry under its id string.
			if (mysticky == 0){
				ConcurrentHashMap<String,Panic> panics1 = MainActivity.panicMaps.get(""+gp1.getGroupId());
				ConcurrentHashMap<String,AlertEntity> alerts1 = MainActivity.ongoingAlertMaps.get(""+gp1.getGroupId());
				boolean hasOngoingReunification1 = false;
				boolean hasOngoingCheckIn1 = false;
				if (MainActivity.ongoingReunification.get(""+gp1.getGroupId()) != null)
					hasOngoingReunification1 = true;
				if (MainActivity.ongoingCheckIn.get(""+gp1.getGroupId()) != null)
					hasOngoingCheckIn1 = true;
				boolean hasOngoing1 = ((panics1!=null&&panics1.size()>0)||(alerts1!=null&&alerts1.size()>0) || hasOngoingReunification1 || hasOngoingCheckIn1);
				boolean hasOngoingReunification2 = false;
				boolean hasOngoingCheckIn2 = false;
				if (MainActivity.ongoingReunification.get(""+gp2.getGroupId()) != null)
					hasOngoingReunification2 = true;
				ConcurrentHashMap<String,Panic> panics2 = MainActivity.panicMaps.get(""+gp2.getGroupId());
				ConcurrentHashMap<String,AlertEntity> alerts2 = MainActivity.ongoingAlertMaps.get(""+gp2.getGroupId());
				if (MainActivity.ongoingCheckIn.get(""+gp2.getGroupId()) != null)
					hasOngoingCheckIn2 = true;
				boolean hasOngoing2 = ((panics2!=null&&panics2.size()>0)||(alerts2!=null&&alerts2.size()>0) || hasOngoingReunification2 || hasOngoingCheckIn2);
				// For example, if gp1 is ongoing and gp2 is not, the result is 0 - 1 = -1, so
				// ongoing groups rise to the top.
				mysticky = (hasOngoing2? 1:0) - (hasOngoing1? 1:0);

				if (mysticky == 0){
					boolean isSystemGroup1;
					boolean isSystemGroup2;
					// The ids -1, -2 and -3 are the built-in rows, and they rank above ordinary
					// groups when both sides have no ongoing activity.
					if( (gp1.getGroupId()==-1)||(gp1.getGroupId()==-2)||(gp1.getGroupId()==-3)) isSystemGroup1 = true;
					else isSystemGroup1 = false;
					if( (gp2.getGroupId()==-1)||(gp2.getGroupId()==-2)||(gp2.getGroupId()==-3)) isSystemGroup2 = true;
					else isSystemGroup2 = false;
					mysticky = (isSystemGroup2? 1:0) - (isSystemGroup1? 1:0);
				}
				if (mysticky == 0){
					boolean haschannelUnRead1 = false;
					boolean haschannelUnRead2 = false;
					// Reads the field sp. A row ranks higher here only if it is a channel whose
					// stored unread count is above zero.
					if(gp1.isChannel()&&sp!=null&&sp.getInt("channel_"+gp1.getGroupId(), 0)>0) haschannelUnRead1=true; //有未读
					if(gp2.isChannel()&&sp!=null&&sp.getInt("channel_"+gp2.getGroupId(), 0)>0) haschannelUnRead2=true; //有未读
					mysticky = (haschannelUnRead2? 1:0) - (haschannelUnRead1? 1:0);
				}

				if (mysticky == 0){
					long proity3=0;
					long proity4=0;
					if(gp1.isChannel()){
						// For channels the last-message time is divided by 1000 before it is
						// compared with group message times, which are used as stored.
						proity3 = gp1.getLastMessageTime()/ 1000;
					}else{
						proity3 = gp1.getLastMessageEntity().getSendTime();
						// If a group has no send time, its message time stands in for it, so
						// messages that only carry a message time still order correctly.
						if(proity3==0&&gp1.getLastMessageEntity().getMessageTime()!=0)proity3=gp1.getLastMessageEntity().getMessageTime();
					}
					if(gp2.isChannel()){
						proity4 = gp2.getLastMessageTime()/ 1000;
					}else{
						proity4 = gp2.getLastMessageEntity().getSendTime();
						if(proity4==0&&gp2.getLastMessageEntity().getMessageTime()!=0)proity4=gp2.getLastMessageEntity().getMessageTime();
					}
					//降序，新发送的在上面
					mysticky = (int) (proity4 - proity3);
					Log.i("alexmorgan", "proity2=" + mysticky);
				}

				// A group ranks higher here only when its own "tip_<account>_<gid>" preferences
				// hold newTipCount > 0 and MainActivity.groupTipState maps its id to "1".
				if (mysticky == 0) {
					SharedPreferences pre = Constants.mContext.getSharedPreferences("tip_" + Constants.account + "_" + gp1.getGroupId(), Context.MODE_PRIVATE);
					int pp1 = pre.getInt("newTipCount", 0);
					String groupTipStatus1 = MainActivity.groupTipState.get("" + gp1.getGroupId());
					boolean tip1 = false;
					if (pp1 > 0) {
						if (groupTipStatus1 != null && groupTipStatus1.equals("1")) {
							tip1 = true;
						}
					}
					pre = Constants.mContext.getSharedPreferences("tip_" + Constants.account + "_" + gp2.getGroupId(), Context.MODE_PRIVATE);
					int pp2 = pre.getInt("newTipCount", 0);
					String groupTipStatus2 = MainActivity.groupTipState.get("" + gp2.getGroupId());
					boolean tip2 = false;
					if (pp2 > 0) {
						if (groupTipStatus2 != null && groupTipStatus2.equals("1")) {
							tip2 = true;
						}
					}
					mysticky = (tip2 ? 1 : 0) - (tip1 ? 1 : 0);
				}
				if (mysticky == 0){
					int proity6 =0;
					int proity5=0;
					try {
						// This local sp hides the field of the same name and opens the same file.
						// If an exception occurs both priorities stay 0, so the rows tie and the
						// name decides.
						SharedPreferences sp = getSharedPreferences(Constants.account +"unread_info", MODE_PRIVATE);
						if(gp1.getNoticeGroupName().equals("Preview News"))Log.i("alexmorgan", "unread="+sp.getInt("channel_"+gp1.getGroupId(),0));
						if(gp1.isChannel()&&sp!=null&&sp.getInt("channel_"+gp1.getGroupId(),0)>0){//有未读
							proity5 = 1;
						}else{
							proity5 =0;
						}

						if(gp2.getNoticeGroupName().equals("Preview News"))Log.i("alexmorgan", "unread="+sp.getInt("channel_"+gp2.getGroupId(),0));
						if(gp2.isChannel()&&sp!=null&&sp.getInt("channel_"+gp2.getGroupId(),0)>0){//有未读
							proity6 = 1;
						}else{
							proity6 =0;
						}
					}catch (Exception e){

					}

					mysticky =proity6 - proity5;
				}

				if (mysticky == 0){
					Log.i("alexmorgan", "proity3="+(gp1.getNoticeGroupName()==null)+(gp2.getNoticeGroupName()==null));
					// Final tie-break on names. A null name becomes the text "null" through the +
					// "" concatenation, so the comparison does not throw on it.
					mysticky =CharacterParser.getSelling(gp1.getNoticeGroupName()+ "").trim()
							.toLowerCase()
							.compareTo(CharacterParser.getSelling(gp2.getNoticeGroupName()+ "").trim()
									.toLowerCase());
				}
			}
			return mysticky;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: the views must exist after setContentView for initView to find them,
		// initVariable sets text on tv_title and iv_loading and binds lv_noticegroups, and
		// initListeners relies on views that initView has looked up.
		super.onCreate(savedInstanceState);
		MyLog.write("NoticeGroupsActivity", "onCreate");
		// Keeps the screen on for as long as this window is shown, but only when
		// Constants.isChromeBook is set.
		if(Constants.isChromeBook) {
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		setContentView(R.layout.activity_notice_groups);
		// Stamps the list-response time at creation, so onResume's one-hour re-request counts from
		// this moment until a newer stamp is written.
		JNIMsgProxy.notice_group_list_res_time= System.currentTimeMillis();
		initView();
		initVariable();
		initListeners();
	}

	/**
	 * The back button's slot is reused as a fast-alert button when report or critical support is
	 * on and isSupportFastAlertFirstShow is false. A tap sends message 98 to MainActivity.handler.
	 * Runs from onResume and from message 26, and any exception is dropped, leaving the button as
	 * it was.
	 */
	public void initFastAlertIcon(){
		try {
			if(img_back != null) {
				if((MainActivity.isSupportReport || MainActivity.isSupportCritical) && !MainActivity.isSupportFastAlertFirstShow){
					img_back.setVisibility(View.VISIBLE);
					img_back.setImageResource(R.mipmap.fast_alert_main_icon);
					int padding = getResources().getDimensionPixelOffset(R.dimen.padding_small);
					img_back.setPadding(padding/2,0,padding/2,0);
					img_back.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (MainActivity.handler != null){
								MainActivity.handler.sendEmptyMessage(98);
							}
						}
					});
				}else{
					img_back.setVisibility(View.GONE);
				}
			}
		}catch (Exception e){

		}
	}

	/**
	 * The banner is visible only while online with Constants.onLineMute equal to 1. Every other
	 * combination hides it.
	 */
	public void initSienceStateLay(){
		if(lay_since_state!=null){
			if((!Constants.isOffline)&&(Constants.onLineMute==1)){
				lay_since_state.setVisibility(View.VISIBLE);
			}else{
				lay_since_state.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Hides the bubble menu when a touch lands outside its rectangle. Returning false leaves
		// the event unconsumed.
		if (!isInChangeImageZone(bubbleLay,(int)event.getX(),(int)event.getY())){
			bubbleLay.setVisibility(View.GONE);
		}
		return false;
	}

	/**
	 * Turns the view's drawing rectangle into screen coordinates and tests the point against it.
	 * For a 200x100 view at screen position (50,300), the local rectangle (0,0,200,100) becomes
	 * (50,300,250,400), and (60,320) is inside. A single Rect is reused across calls.
	 */
	private boolean isInChangeImageZone(View view,int x,int y){
		if (mChangeViewBackgroundRect == null)
			mChangeViewBackgroundRect = new Rect();
		view.getDrawingRect(mChangeViewBackgroundRect);
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		mChangeViewBackgroundRect.left = location[0];
		mChangeViewBackgroundRect.top = location[1];
		mChangeViewBackgroundRect.right += location[0];
		mChangeViewBackgroundRect.bottom += location[1];
		return mChangeViewBackgroundRect.contains(x, y);
	}

	@Override
	protected void onResume() {
		initFastAlertIcon();
		MyLog.write("onRresume", "NoticeGroupsActivity");
		// These listener registrations are undone in onPause, so join-apply and accept callbacks
		// arrive only while this screen is in front.
		JNIMsgProxy.SERVICE_LISTENERS.add(this);
		JNIMsgProxy.ACCEPT_LISTENERS.add(this);
		// Several handler branches act only when Constants.mContext is an instance of
		// NoticeGroupsActivity, so this assignment is what enables them.
		Constants.mContext = this;
		bubbleLay.setVisibility(View.GONE);
		initSienceStateLay();
		if(MsgHandler.mainHandler!=null){
			Message message = new Message();		
			// Clears the background unread counter before message 5 is sent to
			// MsgHandler.mainHandler.
			Constants.backgroundUnReadCount=0;
			message.what = 5;
			MsgHandler.mainHandler.sendMessage(message);
		}
		if(MsgHandler.mainHandler!=null)MsgHandler.mainHandler.sendEmptyMessage(2);
		if(MainActivity.handler!=null)MainActivity.handler.sendEmptyMessage(27);
		// The title has three states: offline with a network shows str4 plus a spinning loader,
		// offline without a network shows str2, and online shows the app name. The same block
		// appears again in initVariable and in messages 5, 10, 17 and 24.
		if(tv_title!=null){
			if(Constants.isOffline){
				if(MainActivity.hasNetWork){
					tv_title.setText(R.string.NoticeGroupsActivity_str4);
					tv_title.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.title_max_width));
					iv_loading.setVisibility(View.VISIBLE);
					Animation animation = AnimationUtils.loadAnimation(this, R.anim.round_anim);
					LinearInterpolator lin = new LinearInterpolator();
					animation.setInterpolator(lin);
					animation.setAnimationListener(new AnimationListener() {
						@Override
						@SuppressLint("NewApi")
						public void onAnimationStart(Animation animation) {}
						@Override
						@SuppressLint("NewApi")
						public void onAnimationRepeat(Animation animation) {}
						@Override
						@SuppressLint("NewApi")
						public void onAnimationEnd(Animation animation) {
							try {
								if (iv_loading!=null) {
									iv_loading.setLayerType(View.LAYER_TYPE_NONE, null);
								}
							}catch (Exception e){

							}
						}
					});
					if (iv_loading!=null) {
						iv_loading.clearAnimation();
						iv_loading.startAnimation(animation);
					}
				}else{
					tv_title.setText(R.string.NoticeGroupsActivity_str2);
					tv_title.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.title_max_width));
					iv_loading.setVisibility(View.GONE);
					iv_loading.clearAnimation();
				}
			}else{
				tv_title.setText(com.baoyz.swipemenulistview.R.string.app_name);
				tv_title.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.title_max_width));
				iv_loading.setVisibility(View.GONE);
				iv_loading.clearAnimation();
			}
		}
		// Rebuilds the whole row list off the UI thread. The built-in ids are added as they are.
		// Every other group first gets its preview refreshed from lastMessageMap, its newest alert
		// and its newest panic. Channels are then appended, everything is sorted, and the result
		// goes to the UI through tempList and message 18.
		LoginActivity.cachedExecutorService.execute(new Runnable() {
			@Override
			public void run() {
				MyLog.write("onRresume", "NoticeGroupsActivity update1");
				List<GroupEntity> list = new ArrayList<GroupEntity>();
				for (String gid : MainActivity.groups.keySet()) {
					if(gid.equals("-1")||gid.equals("-2")||gid.equals("-3")){
						list.add(MainActivity.groups.get(gid));
					}else{
						try {
							MessageEntity lasMessageEntity = MainActivity.lastMessageMap.get(gid);
							if(lasMessageEntity!=null){
								long getSendTime = MainActivity.groups.get(gid).getLastMessageEntity().getSendTime();
								long getMessageTime = MainActivity.groups.get(gid).getLastMessageEntity().getMessageTime();
								MyLog.write("alexmorgan", "NoticeGroups onResume setLastMessage groupname="+MainActivity.groups.get(gid).getNoticeGroupName()+"lasMessageEntity="+lasMessageEntity.getSendTime()+"mesagetime="+lasMessageEntity.getMessageTime());
								// A stored message replaces the preview only if its send time, or
								// failing that its message time, is positive and greater than both
								// times on the current preview. For example, with current times
								// (send 0, message 500), a stored send time of 600 replaces it,
								// while send 400 with message time 0 does not.
								if(lasMessageEntity.getSendTime()>0&&lasMessageEntity.getSendTime()>getSendTime&&lasMessageEntity.getSendTime()>getMessageTime){
									MainActivity.groups.get(gid).setLastMessageEntity(lasMessageEntity);
								}else if(lasMessageEntity.getMessageTime()>0&&lasMessageEntity.getMessageTime()>getSendTime&&lasMessageEntity.getMessageTime()>getMessageTime){
									MainActivity.groups.get(gid).setLastMessageEntity(lasMessageEntity);
								}
							}//update alerts
							ConcurrentHashMap<String, AlertEntity> alertEntities = MainActivity.ongoingAlertMaps.get(gid);
							if(alertEntities!=null&&alertEntities.size()>0){
								AlertEntity alertEntity = null;
								MyLog.write("alexmorgan", "NoticeGroups onResume alertEntities.size()="+alertEntities.size());
								// Scans the group's ongoing alerts for the one with the largest
								// alert time. The first entry seeds the search, and on equal times
								// the entry seen first stays.
								Iterator<String> it = alertEntities.keySet().iterator();
								while (it.hasNext()) {
									String bodyId = it.next();
									if(alertEntity==null)
										alertEntity=alertEntities.get(bodyId);
									else{
										if(alertEntities.get(bodyId).getAlertTime()>alertEntity.getAlertTime())alertEntity=alertEntities.get(bodyId);
									}
								}
								if(alertEntity==null)alertEntity=new AlertEntity();
								long getSendTime = MainActivity.groups.get(gid).getLastMessageEntity().getSendTime();
								long getMessageTime = MainActivity.groups.get(gid).getLastMessageEntity().getMessageTime();

								// The alert becomes the preview when the current preview has no
								// times at all, or when the alert is newer than both of them.
								// Long.parseLong throws on a sender id that is not numeric. The
								// catch below then also skips the panic step for this group, but
								// the group is still added at the end of the loop.
								if((getSendTime==0&&getMessageTime==0)||(alertEntity.getAlertTime()>getSendTime&&alertEntity.getAlertTime()>getMessageTime)){
									MessageEntity me = new MessageEntity();
									me.setSenderName(alertEntity.getSenderName());
									me.setSendTime(alertEntity.getAlertTime());
									me.setMessageContent(getString(R.string.ChatActivity_str4)+" "+alertEntity.getAlertType());
									me.setSenderShortNum(Long.parseLong(alertEntity.getSenderId()));
									MainActivity.groups.get(gid).setLastMessageEntity(me);
								}
							}// panics
							// Panics are handled like alerts, picking the newest by time, but one
							// replaces the preview only when its time is strictly greater than
							// both current times.
							ConcurrentHashMap<String, Panic> panics = MainActivity.panicMaps.get(gid);
							if(panics!=null&&panics.size()>0){
								Panic panic = null;
								MyLog.write("alexmorgan", "NoticeGroups onResume panics.size()="+panics.size());
								Iterator<String> it = panics.keySet().iterator();
								while (it.hasNext()) {
									String bodyId = it.next();
									if(panic==null)
										panic=panics.get(bodyId);
									else{
										if(panics.get(bodyId).getTime()>panic.getTime())panic=panics.get(bodyId);
									}
								}
								if(panic==null)panic=new Panic();
								long getSendTime = MainActivity.groups.get(gid).getLastMessageEntity().getSendTime();
								long getMessageTime = MainActivity.groups.get(gid).getLastMessageEntity().getMessageTime();

								if(panic.getTime()>getSendTime&&panic.getTime()>getMessageTime){
									MessageEntity me = new MessageEntity();
									me.setSenderName(panic.getUserName());
									me.setSendTime(panic.getTime());
									me.setSenderShortNum(panic.getUserId());
									me.setMessageContent(getString(R.string.ChatActivity_str5) +" "+panic.getUserName());
									MainActivity.groups.get(gid).setLastMessageEntity(me);
								}
							}
						}catch(Exception e){
						}
						list.add(MainActivity.groups.get(gid));
					}
				}
				try {
					// Channel rows are appended only when softClientType is not 2. If the sort
					// throws, the list is kept in the order it was built.
					if(Constants.softClientType != 2) list.addAll(channelsGroups);
					Collections.sort(list, comparator);
				} catch (Exception e) {
				}
				// Posting a copy keeps the handler's list separate from the local list built here;
				// message 18 then copies it into the adapter's list.
				tempList=new ArrayList<GroupEntity>(list);
				if(handler != null) {
					handler.sendEmptyMessage(18);
				}
			}
		});
		// While online, the group list is requested again when no response has arrived and this is
		// not the first resume. Otherwise it is requested again when more than 3,600,000 ms (one
		// hour) have passed since the stamp, which is refreshed first so the next hour counts from
		// now.
		if ((!Constants.isOffline)&&(!JNIMsgProxy.is_notice_group_list_res)&&(!isFirstOnResume)) {
			MsgHandler.NOTICE_GROUP_LIST_REQ();
		}else if((!Constants.isOffline)&&(System.currentTimeMillis()- JNIMsgProxy.notice_group_list_res_time>1000*60*60)){
			//重新查一次
			JNIMsgProxy.notice_group_list_res_time = System.currentTimeMillis();
			MsgHandler.NOTICE_GROUP_LIST_REQ();
		}

		MyLog.write("NoticeGroupsActivity", "onCreate");
		super.onResume();

		// If Constants.isActive is false the screen closes itself right after resuming.
		if(!Constants.isActive){
			finish();
		}

		if(isFirstOnResume==true){
			isFirstOnResume = false;
			// Message 58 goes to MainActivity only on the first resume, and only for accounts
			// whose name contains "@".
			if(Constants.account.indexOf("@")>=0) {
				if (MainActivity.handler != null) {
					MainActivity.handler.sendEmptyMessage(58);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		Log.i("alexmorgan", "NoticeGroupsActivity onDestroy");
		MyLog.write("NoticeGroupsActivity", "onDestroy");
		// If a camera is still open when the screen is destroyed, the torch is turned off and the
		// camera released; any failure is dropped.
		try {
			if(mCamera != null)
				turnLightOff();
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		MyLog.write("NoticeGroupsActivity", "onStart");
	}

	@Override
	protected void onStop() {
		super.onStop();
		MyLog.write("NoticeGroupsActivity", "onStop");
	}

	/**
	 * The background login timer task is stopped before the screen finishes and MsgHandler logs
	 * out.
	 */
	public void exitSystem(){
		MsgManager.stopTimerTaskMsg(MsgUtil.BackGroundLoginThreadReq);
		finish();
		MsgHandler.logout();
	}

	private void initView() {
		bubbleLay = (BubbleLayout) findViewById(R.id.bubbleLay);
		bubbleLay.setBubbleColor(Color.WHITE);
		bubbleLay.setArrowDirection(ArrowDirection.TOP);
		bubbleLay.setCornersRadius(20f);
		bubbleLay.setStrokeColor(getResources().getColor(R.color.gray));
		bubbleLay.setStrokeWidth(2f);
		// The arrow sits a quarter of the check icon's width in from the menu's right edge. For
		// example, a menu width of 200 and an icon width of 40 give 200 - 40 / 4 = 190.
		bubbleLay.setArrowPosition(getResources().getDimension(
				R.dimen.group_menu_width)
				- getResources().getDimension(R.dimen.check_icon_width)
				/ 4);
		lay_create_group = (RelativeLayout) findViewById(R.id.lay_create_group);
		lay_create_circle = (RelativeLayout) findViewById(R.id.lay_create_circle);
		lay_subscribe = (RelativeLayout) findViewById(R.id.lay_subscribe);
		lay_create_group.setOnClickListener(this);
		lay_create_circle.setOnClickListener(this);
		lay_subscribe.setOnClickListener(this);

		initHeadView();
		error_lay = (RelativeLayout) findViewById(R.id.error_lay);
		lv_noticegroups = (DisableLoadMoreSlideListView) findViewById(R.id.lv_noticegroups);
		lv_noticegroups.initSlideMode(SlideListView2.MOD_BOTH);

		search_group_lay = (RelativeLayout) findViewById(R.id.search_group_lay);

		surfaceview = (SurfaceView)findViewById(R.id.surfaceview);
		lay_since_state = (LinearLayout) findViewById(R.id.lay_since_state);
		surfaceHolder = surfaceview.getHolder();
		// The callback only records that the surface exists; camera work waits for message 13.
		surfaceHolder.addCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				Log.i("alexmorgan", "Noticegroups surfaceDestroyed");
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				Log.i("alexmorgan", "Noticegroups surfaceCreated");
				isSurfaceHolderCreate=true;
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				Log.i("alexmorgan", "Noticegroups surfaceChanged");
			}
		});
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}
	/**
	 * Opens the default camera when BusinessConfig.SDK_TYPE is 1 and the configured back camera
	 * otherwise. If opening fails, mCamera stays null, startPreview returns early, and turnLightOn
	 * clears isFlashOn. After a successful call, start_flashlight_delay becomes 220; turnLightOff
	 * sets it to 2000.
	 */
	private void getCamera(){
		if(mCamera == null){
			int sdkType = BusinessConfig.SDK_TYPE;
			try {
				if(sdkType == 1)
					mCamera = Camera.open();
				else
					mCamera = Camera.open(BusinessConfig.BackCameraId);
			}catch (RuntimeException e){

			}
			startPreview();
			turnLightOn();
			MsgManager.start_flashlight_delay = 220;
		}
	}
	/**
	 * Toggles the torch on a camera that is already open. A mode other than off switches to off,
	 * but only if the device lists off. A mode of off switches to torch without checking the
	 * supported list. When the supported list is null, nothing changes.
	 */
	private void turnLight(){
		if(mCamera == null){
			isFlashOn = false;
			return;
		}
		Parameters parameters = mCamera.getParameters();
		if(parameters != null){

			List<String> flashModes = parameters.getSupportedFlashModes();
			String flashMode = parameters.getFlashMode();
			MyLog.write("turnLight", "flashModes="+flashModes);
			if(flashModes == null)
			{
				
			}
			else
			if(!Parameters.FLASH_MODE_OFF.equals(flashMode)){

				if(flashModes.contains(Parameters.FLASH_MODE_OFF)){
					parameters.setFlashMode(Parameters.FLASH_MODE_OFF);   // Turn off the flash
					isFlashOn = false;

					mCamera.setParameters(parameters);
				}
			}
			else
			{
				if(!Parameters.FLASH_MODE_TORCH.equals(flashMode))
				{
					{
						isFlashOn = true;
						parameters.setFlashMode(Parameters.FLASH_MODE_TORCH);   // Turn on the flash
						mCamera.setParameters(parameters);
					}

				}
			}
		}
	}
	/**
	 * Sets isFlashOn first and clears it on each failure path. If parameters cannot be read, no
	 * flash modes are reported, or torch is not supported, the camera is released and set to null
	 * so that the next message 13 reopens it. A camera already in torch mode is left untouched.
	 */
	private void turnLightOn(){
		isFlashOn = true;
		if(mCamera == null){
			isFlashOn = false;
			return;
		}

		Parameters parameters = null;

		try {
			parameters = mCamera.getParameters();
		}catch(Exception e){

		}

		if(parameters == null){
			try {
				if (mCamera != null) {
					// The order of release is fixed: clear the preview callback, stop the preview,
					// release the camera, then drop the reference.
					mCamera.setPreviewCallback(null);
					mCamera.stopPreview();
					mCamera.release();
					mCamera = null;
				}
				isFlashOn = false;
			}catch(Exception e){

			}
			return;
		}



		List<String> flashModes = parameters.getSupportedFlashModes();
		if(flashModes == null){
			try {
				if(mCamera != null) {
					mCamera.setPreviewCallback(null);
					mCamera.stopPreview();
					mCamera.release();
					mCamera = null;
				}
				isFlashOn = false;
			}catch(Exception e){

			}
			return;
		}
		if(Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode())){
		}else {
			if (flashModes.contains(Parameters.FLASH_MODE_TORCH)) {
				parameters.setFlashMode(Parameters.FLASH_MODE_TORCH);   // Turn on the flash
				mCamera.setParameters(parameters);
			} else {
				try {
					if (mCamera != null) {
						mCamera.setPreviewCallback(null);
						mCamera.stopPreview();
						mCamera.release();
						mCamera = null;
					}
					isFlashOn = false;
				}catch(Exception e){

				}
			}
		}
	}
	private void turnLightOff(){
		// Sets the delay and the flag before the null checks, so both change even when no camera
		// is open.
		MsgManager.start_flashlight_delay = 2000;
		isFlashOn = false;
		if(mCamera == null){
			return;
		}

		// Returning early when parameters or flash modes are null also skips the release block
		// further down, so the camera stays open in those cases.
		Parameters parameters = mCamera.getParameters();
		if(parameters == null){
			return;
		}

		List<String> flashModes = parameters.getSupportedFlashModes();

		String flashMode = parameters.getFlashMode();
		if(flashModes == null){
			return;
		}

		if(!Parameters.FLASH_MODE_OFF.equals(flashMode)){
			// Turn off the flash
			if(flashModes.contains(Parameters.FLASH_MODE_OFF)){
				parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
				mCamera.setParameters(parameters);
			}
		}

		// Whether or not the mode had to change, the camera is then released so the hardware is
		// freed for later opens.
		try {
			if(mCamera != null) {
				mCamera.setPreviewCallback(null);
				mCamera.stopPreview();
				mCamera.release();
				mCamera = null;
			}
			isFlashOn = false;
		}catch(Exception e){

		}
	}
	/**
	 * Preview needs both a camera and a holder. An IOException while attaching the display is
	 * printed and the preview is still started; a failure to start is dropped.
	 */
	private void startPreview(){
		if(mCamera == null || surfaceHolder==null){
			return;
		}

		try {
			mCamera.setPreviewDisplay(surfaceHolder);
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			mCamera.startPreview();
		}catch (Exception e){

		}
	}
	private void initHeadView() {
		iv_loading = (ImageView) findViewById(R.id.iv_loading);
		img_back = (ImageView) findViewById(R.id.back_btn);
		lay_common_right = (LinearLayout) findViewById(R.id.lay_right_imageview);
		ib_common_right = (ImageView) findViewById(R.id.iv_add);
		tv_title = (TextView) findViewById(R.id.tv_common_title);
	}
	/**
	 * Unless softClientType is 2, puts a built-in row with id -3, named by the notification_center
	 * string, into MainActivity.groups under the key "-3". Item clicks route id -3 to
	 * NotificationCenterActivity.
	 */
	public void initGroupdata() {
		if(Constants.softClientType != 2) {
			GroupEntity groupEntity = new GroupEntity();
			groupEntity.setGroupType((byte) -3);
			groupEntity.setNoticeGroupName(getString(R.string.notification_center));
			groupEntity.setGroupId((long) -3);
			MainActivity.groups.put("" + groupEntity.getGroupId(), groupEntity);
		}
	}

	@SuppressLint("HandlerLeak")
	private void initVariable() {
		// The handler is the single entry point for list, title, join-apply, channel and torch
		// updates. The code that posts each message chooses which branch runs through msg.what.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Log.i("alexmorgan","NoticeGroupsActivity handler msg.what="+msg.what);
				// Bundles from the group list are queued on RevGroupListDataThread. A new thread
				// starts only when none is running, so bursts of bundles are handled by one
				// worker.
				if (msg.what == 1) {
					Bundle bundle = msg.getData();
					RevGroupListDataThread.listBundles.add(bundle);
					if(!RevGroupListDataThread.isRunning){
						new RevGroupListDataThread().start();
					}

				} else if (msg.what == 2) {
					MessageEntity messageEntity = (MessageEntity) msg.getData().getSerializable("message");
					if (adapter != null) {
						adapter.updateNewNums(messageEntity);
					}
				} else if (msg.what == 3) {
					// Refreshes previews in place on the handler thread with the same rules as the
					// background rebuild, skipping the built-in ids. It then re-sorts the existing
					// list without adding or removing rows.
					for (String gid : MainActivity.groups.keySet()) {
						if(gid.equals("-1")||gid.equals("-2")||gid.equals("-3")){
						}else{
							try {
								MessageEntity lasMessageEntity = MainActivity.lastMessageMap.get(gid);
								if(lasMessageEntity!=null){
									long getSendTime = MainActivity.groups.get(gid).getLastMessageEntity().getSendTime();
									long getMessageTime = MainActivity.groups.get(gid).getLastMessageEntity().getMessageTime();
									Log.i("alexmorgan", "setLastMessage groupname="+MainActivity.groups.get(gid).getNoticeGroupName()+"lasMessageEntity="+lasMessageEntity.getSendTime()+"mesagetime="+lasMessageEntity.getMessageTime());
									if(lasMessageEntity.getSendTime()>0&&lasMessageEntity.getSendTime()>getSendTime&&lasMessageEntity.getSendTime()>getMessageTime){
										MainActivity.groups.get(gid).setLastMessageEntity(lasMessageEntity);
									}else if(lasMessageEntity.getMessageTime()>0&&lasMessageEntity.getMessageTime()>getSendTime&&lasMessageEntity.getMessageTime()>getMessageTime){
										MainActivity.groups.get(gid).setLastMessageEntity(lasMessageEntity);
									}
								}//update alerts
								ConcurrentHashMap<String, AlertEntity> alertEntities = MainActivity.ongoingAlertMaps.get(gid);
								if(alertEntities!=null&&alertEntities.size()>0){
									AlertEntity alertEntity = null;
									Iterator<String> it = alertEntities.keySet().iterator();
									while (it.hasNext()) {
										String bodyId = it.next();
										if(alertEntity==null)
											alertEntity=alertEntities.get(bodyId);
										else{
											if(alertEntities.get(bodyId).getAlertTime()>alertEntity.getAlertTime())alertEntity=alertEntities.get(bodyId);
										}
									}
									if(alertEntity==null)alertEntity=new AlertEntity();
									long getSendTime = MainActivity.groups.get(gid).getLastMessageEntity().getSendTime();
									long getMessageTime = MainActivity.groups.get(gid).getLastMessageEntity().getMessageTime();

									if((getSendTime==0&&getMessageTime==0)||(alertEntity.getAlertTime()>getSendTime&&alertEntity.getAlertTime()>getMessageTime)){
										MessageEntity me = new MessageEntity();
										me.setSenderName(alertEntity.getSenderName());
										me.setSendTime(alertEntity.getAlertTime());
										me.setMessageContent(getString(R.string.ChatActivity_str4)+" "+alertEntity.getAlertType());
										me.setSenderShortNum(Long.parseLong(alertEntity.getSenderId()));
										MainActivity.groups.get(gid).setLastMessageEntity(me);
									}
								}// panics
								ConcurrentHashMap<String, Panic> panics = MainActivity.panicMaps.get(gid);
								if(panics!=null&&panics.size()>0){
									Panic panic = null;
									Iterator<String> it = panics.keySet().iterator();
									while (it.hasNext()) {
										String bodyId = it.next();
										if(panic==null)
											panic=panics.get(bodyId);
										else{
											if(panics.get(bodyId).getTime()>panic.getTime())panic=panics.get(bodyId);
										}
									}
									if(panic==null)panic=new Panic();
									long getSendTime = MainActivity.groups.get(gid).getLastMessageEntity().getSendTime();
									long getMessageTime = MainActivity.groups.get(gid).getLastMessageEntity().getMessageTime();

									if(panic.getTime()>getSendTime&&panic.getTime()>getMessageTime){
										MessageEntity me = new MessageEntity();
										me.setSenderName(panic.getUserName());
										me.setSendTime(panic.getTime());
										me.setSenderShortNum(panic.getUserId());
										me.setMessageContent(getString(R.string.ChatActivity_str5) +" "+panic.getUserName());
										MainActivity.groups.get(gid).setLastMessageEntity(me);
									}
								}
							}catch(Exception e){
							}
						}
					}
					Collections.sort(list, comparator);
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else if (msg.what == 4) {

				} else if (msg.what == 5) {
					// Refreshes the mute banner and the title. When another activity is current it
					// also sets error_lay: visible when offline, hidden when online, and hidden
					// whenever a network is present regardless of offline state.
					MyLog.write("alexmorgan", "noticegroupsActivity1 what=6");
					initSienceStateLay();
					if(Constants.mContext!=null&&Constants.mContext instanceof NoticeGroupsActivity&&tv_title !=null){
						if(Constants.isOffline){
							if(MainActivity.hasNetWork){
								tv_title.setText(R.string.NoticeGroupsActivity_str4);
								tv_title.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.title_max_width));
								iv_loading.setVisibility(View.VISIBLE);
								Animation animation = AnimationUtils.loadAnimation(NoticeGroupsActivity.this, R.anim.round_anim);
								LinearInterpolator lin = new LinearInterpolator();
								animation.setInterpolator(lin);
								animation.setAnimationListener(new AnimationListener() {
									@Override
									@SuppressLint("NewApi")
									public void onAnimationStart(Animation animation) {}
									@Override
									@SuppressLint("NewApi")
									public void onAnimationRepeat(Animation animation) {}
									@Override
									@SuppressLint("NewApi")
									public void onAnimationEnd(Animation animation) {
										try {
											if (iv_loading!=null) {
												iv_loading.setLayerType(View.LAYER_TYPE_NONE, null);
											}
										}catch (Exception e){

										}
									}
								});
								if (iv_loading!=null) {
									iv_loading.clearAnimation();
									iv_loading.startAnimation(animation);
								}
							}else{
								tv_title.setText(R.string.NoticeGroupsActivity_str2);
								tv_title.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.title_max_width));
								iv_loading.setVisibility(View.GONE);
								iv_loading.clearAnimation();
							}
						}else{
							tv_title.setText(com.baoyz.swipemenulistview.R.string.app_name);
							tv_title.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.title_max_width));
							iv_loading.setVisibility(View.GONE);
							iv_loading.clearAnimation();
						}
					}else{
						if(tv_title !=null){
							if(Constants.isOffline){
								if(MainActivity.hasNetWork){
									tv_title.setText(R.string.NoticeGroupsActivity_str4);
									tv_title.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.title_max_width));
									iv_loading.setVisibility(View.VISIBLE);
									Animation animation = AnimationUtils.loadAnimation(NoticeGroupsActivity.this, R.anim.round_anim);
									LinearInterpolator lin = new LinearInterpolator();
									animation.setInterpolator(lin);
									animation.setAnimationListener(new AnimationListener() {
										@Override
										@SuppressLint("NewApi")
										public void onAnimationStart(Animation animation) {}
										@Override
										@SuppressLint("NewApi")
										public void onAnimationRepeat(Animation animation) {}
										@Override
										@SuppressLint("NewApi")
										public void onAnimationEnd(Animation animation) {
											try {
												if (iv_loading!=null) {
													iv_loading.setLayerType(View.LAYER_TYPE_NONE, null);
												}
											}catch (Exception e){

											}
										}
									});
									if (iv_loading!=null) {
										iv_loading.clearAnimation();
										iv_loading.startAnimation(animation);
									}
								}else{
									tv_title.setText(R.string.NoticeGroupsActivity_str2);
									tv_title.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.title_max_width));
									iv_loading.setVisibility(View.GONE);
									iv_loading.clearAnimation();
								}
							}else{
								tv_title.setText(com.baoyz.swipemenulistview.R.string.app_name);
								tv_title.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.title_max_width));
								iv_loading.setVisibility(View.GONE);
								iv_loading.clearAnimation();
							}
						}
						if(error_lay !=null){
							if(Constants.isOffline){// offline
								if(error_lay !=null){
									error_lay.setVisibility(View.VISIBLE);
								}
							}else{
								if(error_lay !=null){
									error_lay.setVisibility(View.GONE);
								}
							}
							if(MainActivity.hasNetWork){
								//network on
								error_lay.setVisibility(View.GONE);
							}
						}
					}
					MyLog.write("alexmorgan", "noticegroupsActivity2 what=6");
				} else if (msg.what == 6) {
					// The list is recomputed only while this activity is current; otherwise the
					// request is dropped.
					if(Constants.mContext!=null&&Constants.mContext instanceof NoticeGroupsActivity) updateList();
				} else if(msg.what ==7){
					JoinApplyEntity applyEntity = (JoinApplyEntity) msg.obj;
					// A new join application is stored with state 0 and cancelled or rejected ones
					// are deleted. Either way MainActivity gets message 27 afterwards.
					if(applyEntity.getApplyFlag()==Constants.FLAG_JOIN_APPLY){
						ApplyDao applyDao = new ApplyDao(NoticeGroupsActivity.this);
						applyEntity.setState((byte) 0);
						applyDao.add(applyEntity);
						adapter.notifyDataSetChanged();
					} else if(applyEntity.getApplyFlag()==Constants.FLAG_JOIN_CANCEL|| applyEntity.getApplyFlag()==Constants.FLAG_JOIN_REJECTED){//取消申请加入
						ApplyDao applyDao = new ApplyDao(Constants.mContext);
						applyDao.delete(applyEntity);
						adapter.notifyDataSetChanged();
					}
					if (MainActivity.handler != null) {
						MainActivity.handler.sendEmptyMessage(27);
					}
				} else if(msg.what ==8){
					List<JoinApplyEntity> applyEntitis = (List<JoinApplyEntity>) msg.obj;
					if (applyEntitis != null && applyEntitis.size() > 0) {
						ApplyDao applyDao = new ApplyDao(NoticeGroupsActivity.this);
						for (JoinApplyEntity joinApplyEntity : applyEntitis) {
							// 这里跑完所有未接收离线申请之后，更新接收状态
							joinApplyEntity.setState((byte) 1);
						}
						// The whole batch is written with state 1 in a single DAO call.
						applyDao.add(applyEntitis);
						adapter.notifyDataSetChanged();
					}
					if (MainActivity.handler != null) {
						MainActivity.handler.sendEmptyMessage(27);
					}
				}else if (msg.what == 9) {
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}else	if (msg.what == 10) {
					// Unlike the other title branches, the online path here does not check
					// tv_title for null.
					if(Constants.isOffline&&tv_title !=null){
						if(MainActivity.hasNetWork){
							tv_title.setText(R.string.NoticeGroupsActivity_str4);
							tv_title.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.title_max_width));
							iv_loading.setVisibility(View.VISIBLE);
							Animation animation = AnimationUtils.loadAnimation(NoticeGroupsActivity.this, R.anim.round_anim);
							LinearInterpolator lin = new LinearInterpolator();
							animation.setInterpolator(lin);
							animation.setAnimationListener(new AnimationListener() {
								@Override
								@SuppressLint("NewApi")
								public void onAnimationStart(Animation animation) {}
								@Override
								@SuppressLint("NewApi")
								public void onAnimationRepeat(Animation animation) {}
								@Override
								@SuppressLint("NewApi")
								public void onAnimationEnd(Animation animation) {
									try {
										if (iv_loading!=null) {
											iv_loading.setLayerType(View.LAYER_TYPE_NONE, null);
										}
									}catch (Exception e){

									}
								}
							});
							if (iv_loading!=null) {
								iv_loading.clearAnimation();
								iv_loading.startAnimation(animation);
							}
						}else{
							tv_title.setText(R.string.NoticeGroupsActivity_str2);
							tv_title.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.title_max_width));
							iv_loading.setVisibility(View.GONE);
							iv_loading.clearAnimation();
						}
					}else{
						tv_title.setText(com.baoyz.swipemenulistview.R.string.app_name);
						tv_title.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.title_max_width));
						iv_loading.setVisibility(View.GONE);
						iv_loading.clearAnimation();
					}
				} else if(msg.what == MESSAGE_ID_GROUP_MODORDELETE){
					Bundle data = msg.getData();
					byte operateType = data.getByte("operatetype");
					final long groupid = data.getLong("groupid");	
					// Only operate type 2 changes anything here: it deletes all stored
					// applications for that group. Message 27 is sent to MainActivity in every
					// case.
					switch (operateType) {
					case 2:// 删除动作
						ApplyDao applyDao = new ApplyDao(NoticeGroupsActivity.this);
						applyDao.deleteByGroupId(groupid);
						break;
					default:
						break;
					}
					if (MainActivity.handler != null) {
						MainActivity.handler.sendEmptyMessage(27);
					}
				}else if(msg.what == MESSAGE_ID_OTHER_ACCEPT){
					Bundle data = msg.getData();
					List<Long> receiverIds = (List<Long>) data.getSerializable("list");
					final long groupid = data.getLong("groupid");
					ApplyDao applyDao = new ApplyDao(NoticeGroupsActivity.this);
					// Removes the stored applications of the given receivers in that group; the
					// count removed is only logged.
					int updateNum = applyDao.deleteList(receiverIds, groupid);
					Log.i("samtaylor", "updateNum :" + updateNum);
					adapter.notifyDataSetChanged();
					if (MainActivity.handler != null) {
						MainActivity.handler.sendEmptyMessage(27);
					}
				}else if (msg.what == 13) {
					MyLog.write("alexmorgan", "isFlashOn=" + isFlashOn + (mCamera == null)+(surfaceHolder == null)+"isSurfaceHolderCreate="+isSurfaceHolderCreate+"isVibrateServiceRunning="+VibrateService.isVibrateServiceRunning+"Constants.isChromeBook="+Constants.isChromeBook);
					// Does nothing when Constants.isChromeBook is set. If no camera is open but
					// the surface exists, the camera is opened and the torch lit; otherwise the
					// torch on the open camera is toggled.
					if(Constants.isChromeBook) return;
					try {
						if(mCamera == null && surfaceHolder!=null && isSurfaceHolderCreate )getCamera();
						else turnLight();
					} catch (Exception e) {
					}
					
				}else if (msg.what == 14) {
					try {
						// Stops the start_flashlight timer before the torch is turned off, so that
						// the timer does not send message 13 again afterwards.
						MsgManager.stopTimerTaskMsg(MsgUtil.start_flashlight);
						turnLightOff();
					} catch (Exception e) {
					}
				}else if (msg.what == 15) {
					try {
						MsgManager.stopTimerTaskMsg(MsgUtil.start_flashlight);
						turnLightOff();
					} catch (Exception e) {
					}
				}else if (msg.what == 16) {
					try {
						// Takes a ready list from msg.obj, appends channels when softClientType is
						// not 2, sorts it, and replaces the contents of list in place. The mute
						// check refreshes the adapter again when it finishes, MainActivity gets
						// message 99, and the search screen is told to refresh when it is current.
						List<GroupEntity> updateList = (List<GroupEntity>) msg.obj;
						if(updateList!=null) {
							if (comparator != null) {
								if(Constants.softClientType != 2){
									updateList.addAll(channelsGroups);
								}
								Collections.sort(updateList, comparator);
							}
							list.clear();
							list.addAll(updateList);
							//检查一下禁言情况
							new GroupMuteUtils(new GroupMuteUtils.OperateFinishListener() {
								@Override
								public void onOperateFinish() {
									if(adapter != null) {
										adapter.notifyDataSetChanged();
									}
								}
							}).operate();
							adapter.notifyDataSetChanged();
							if (MainActivity.handler != null) {
								MainActivity.handler.sendEmptyMessage(99);
							}
						}
					} catch (Exception e) {
					}
					if(Constants.mContext!=null&&Constants.mContext instanceof NoticeGroupSearchActivity){
						if(NoticeGroupSearchActivity.handler != null) {
							NoticeGroupSearchActivity.handler.sendEmptyMessage(1);
						}
					}
				}else if (msg.what == 17) {
					if(Constants.isOffline){
						if(MainActivity.hasNetWork){
							tv_title.setText(R.string.NoticeGroupsActivity_str4);
							tv_title.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.title_max_width));
							iv_loading.setVisibility(View.VISIBLE);
							Animation animation = AnimationUtils.loadAnimation(NoticeGroupsActivity.this, R.anim.round_anim);
							LinearInterpolator lin = new LinearInterpolator();
							animation.setInterpolator(lin);
							animation.setAnimationListener(new AnimationListener() {
								@Override
								@SuppressLint("NewApi")
								public void onAnimationStart(Animation animation) {}
								@Override
								@SuppressLint("NewApi")
								public void onAnimationRepeat(Animation animation) {}
								@Override
								@SuppressLint("NewApi")
								public void onAnimationEnd(Animation animation) {
									try {
										if (iv_loading!=null) {
											iv_loading.setLayerType(View.LAYER_TYPE_NONE, null);
										}
									}catch (Exception e){

									}
								}
							});
							if (iv_loading!=null) {
								iv_loading.clearAnimation();
								iv_loading.startAnimation(animation);
							}
						}else{
							tv_title.setText(R.string.NoticeGroupsActivity_str2);
							tv_title.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.title_max_width));
							iv_loading.setVisibility(View.GONE);
							iv_loading.clearAnimation();
						}
					}else{
						tv_title.setText(com.baoyz.swipemenulistview.R.string.app_name);
						tv_title.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.title_max_width));
						iv_loading.setVisibility(View.GONE);
						iv_loading.clearAnimation();
					}
				}else if (msg.what == 18) {
					//检查一下禁言情况
					new GroupMuteUtils(new GroupMuteUtils.OperateFinishListener() {
						@Override
						public void onOperateFinish() {
							if(handler != null) {
								handler.sendEmptyMessage(19);
							}
						}
					}).operate();
					if(tempList!=null&&adapter!=null){
						list.clear();
						list.addAll(tempList);
						adapter.notifyDataSetChanged();
					}
				}else if (msg.what == 19) {
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}else if(msg.what == 20){
					updateListLastMessage();
				}else if(msg.what == 21){
					// Performs the same background rebuild as onResume, on request from elsewhere,
					// and ends with message 18.
					LoginActivity.cachedExecutorService.execute(new Runnable() {
						@Override
						public void run() {
							List<GroupEntity> list = new ArrayList<GroupEntity>();
							for (String gid : MainActivity.groups.keySet()) {
								if(gid.equals("-1")||gid.equals("-2")||gid.equals("-3")){
									list.add(MainActivity.groups.get(gid));
								}else{
									try {
										MessageEntity lasMessageEntity = MainActivity.lastMessageMap.get(gid);
										if(lasMessageEntity!=null){
											long getSendTime = MainActivity.groups.get(gid).getLastMessageEntity().getSendTime();
											long getMessageTime = MainActivity.groups.get(gid).getLastMessageEntity().getMessageTime();
											Log.i("alexmorgan", "setLastMessage groupname="+MainActivity.groups.get(gid).getNoticeGroupName()+"lasMessageEntity="+lasMessageEntity.getSendTime()+"mesagetime="+lasMessageEntity.getMessageTime());
											if(lasMessageEntity.getSendTime()>0&&lasMessageEntity.getSendTime()>getSendTime&&lasMessageEntity.getSendTime()>getMessageTime){
												MainActivity.groups.get(gid).setLastMessageEntity(lasMessageEntity);
											}else if(lasMessageEntity.getMessageTime()>0&&lasMessageEntity.getMessageTime()>getSendTime&&lasMessageEntity.getMessageTime()>getMessageTime){
												MainActivity.groups.get(gid).setLastMessageEntity(lasMessageEntity);
											}
										}//update alerts
										ConcurrentHashMap<String, AlertEntity> alertEntities = MainActivity.ongoingAlertMaps.get(gid);
										if(alertEntities!=null&&alertEntities.size()>0){
											AlertEntity alertEntity = null;
											Iterator<String> it = alertEntities.keySet().iterator();
											while (it.hasNext()) {
												String bodyId = it.next();
												if(alertEntity==null)
													alertEntity=alertEntities.get(bodyId);
												else{
													if(alertEntities.get(bodyId).getAlertTime()>alertEntity.getAlertTime())alertEntity=alertEntities.get(bodyId);
												}
											}
											if(alertEntity==null)alertEntity=new AlertEntity();
											long getSendTime = MainActivity.groups.get(gid).getLastMessageEntity().getSendTime();
											long getMessageTime = MainActivity.groups.get(gid).getLastMessageEntity().getMessageTime();

											if((getSendTime==0&&getMessageTime==0)||(alertEntity.getAlertTime()>getSendTime&&alertEntity.getAlertTime()>getMessageTime)){
												MessageEntity me = new MessageEntity();
												me.setSenderName(alertEntity.getSenderName());
												me.setSendTime(alertEntity.getAlertTime());
												me.setMessageContent(getString(R.string.ChatActivity_str4)+" "+alertEntity.getAlertType());
												me.setSenderShortNum(Long.parseLong(alertEntity.getSenderId()));
												MainActivity.groups.get(gid).setLastMessageEntity(me);
											}
										}// panics
										ConcurrentHashMap<String, Panic> panics = MainActivity.panicMaps.get(gid);
										if(panics!=null&&panics.size()>0){
											Panic panic = null;
											Iterator<String> it = panics.keySet().iterator();
											while (it.hasNext()) {
												String bodyId = it.next();
												if(panic==null)
													panic=panics.get(bodyId);
												else{
													if(panics.get(bodyId).getTime()>panic.getTime())panic=panics.get(bodyId);
												}
											}
											if(panic==null)panic=new Panic();
											long getSendTime = MainActivity.groups.get(gid).getLastMessageEntity().getSendTime();
											long getMessageTime = MainActivity.groups.get(gid).getLastMessageEntity().getMessageTime();

											if(panic.getTime()>getSendTime&&panic.getTime()>getMessageTime){
												MessageEntity me = new MessageEntity();
												me.setSenderName(panic.getUserName());
												me.setSendTime(panic.getTime());
												me.setSenderShortNum(panic.getUserId());
												me.setMessageContent(getString(R.string.ChatActivity_str5) +" "+panic.getUserName());
												MainActivity.groups.get(gid).setLastMessageEntity(me);
											}
										}
									}catch(Exception e){
									}
									list.add(MainActivity.groups.get(gid));
								}
							}
							try {
								if(Constants.softClientType != 2) list.addAll(channelsGroups);
								Collections.sort(list, comparator);
							} catch (Exception e) {
							}
							tempList=new ArrayList<GroupEntity>(list);
							if(handler != null) {
								handler.sendEmptyMessage(18);
							}
						}
					});
				}else if (msg.what == 22) {
					initSienceStateLay();
				}else if (msg.what == 23) {
					JSONObject obj = null;
					try {
						// channelsGroups is cleared before parsing, so invalid JSON leaves no
						// channel rows in it.
						channelsGroups.clear();
						String jsonData = msg.getData().getString("jsonData");
						obj = new JSONObject(jsonData);
					} catch (Exception e) {
						MyLog.write("safetyChannelsEntity", "subscribed_channels error2="+e.toString());
					}
					if (obj != null) {
						if(Constants.softClientType != 2) {
							try {
								JSONArray bodyArray = obj.getJSONArray("subscribed_channels");
								SafetyNewsDao safetyNewsDao = new SafetyNewsDao(Constants.mContext);
								List<SafetyChannelsEntity> list = new ArrayList<SafetyChannelsEntity>();
								SafetySubscribedChannelDao db = new SafetySubscribedChannelDao(Constants.mContext);
								// Each subscribed channel becomes a row with isChannel set. Its
								// time comes from the newest stored news push timestamp, and its
								// unread count is stored under "channel_<id>" for the comparator.
								// An empty unread_count counts as "0". Any exception in one item,
								// such as a non-numeric channel id, skips only that item.
								for (int i = 0; i < bodyArray.length(); i++) {
									try {
										JSONObject json = bodyArray.getJSONObject(i);
										MyLog.write("safetyChannelsEntity", "subscribed_channels read1");
										String channel_name = json.get("channel_name").toString();
										String channel_id = json.get("channel_id").toString();
										String channel_logo_url = json.get("channel_logo_url").toString();
										String update_time = json.get("update_time").toString();
										String unread_count = json.get("unread_count").toString();
										String channel_type = json.get("channel_type").toString();

										SafetyChannelsEntity safetyChannelsEntity = new SafetyChannelsEntity();
										safetyChannelsEntity.setChannelId(channel_id);
										safetyChannelsEntity.setChannelName(channel_name);
										safetyChannelsEntity.setLogoUrl(channel_logo_url);
										safetyChannelsEntity.setUpdateTime(update_time);
										if (unread_count != null && unread_count.equals("")) unread_count = "0";
										safetyChannelsEntity.setUnread_count(Integer.parseInt(unread_count));
										safetyChannelsEntity.setChannelType(channel_type);
										boolean isExits = db.checkSafetyChannelExits(safetyChannelsEntity);
										GroupEntity channelGroup = new GroupEntity();
										channelGroup.setChannel(true);
										channelGroup.setNoticeGroupName(channel_name);

										if(channel_id==null&&channel_id.equals("")){
											channel_id="0";
										}
										try {
											update_time.equals("");
											SafetyNewsEntity lastMessageEntity =safetyNewsDao.getLastNewsByChannelsID(channel_id);
											if(lastMessageEntity!=null){
												String createtime = lastMessageEntity.getPush_timestamp().trim();
												try {
													channelGroup.setLastMessageTime(Long.parseLong(createtime));
												}catch (Exception e){

												}
											}
										}catch (Exception e){

										}

										try {
											int unread = Integer.parseInt(unread_count);
											SharedPreferences sp = getSharedPreferences(Constants.account +"unread_info", MODE_PRIVATE);
											SharedPreferences.Editor editor =  sp.edit();
											editor.putInt("channel_"+channel_id, unread);
											editor.commit();
											MyLog.write("safetyChannelsEntity", "unread="+unread+"channel_id="+channel_id);
										}catch (Exception e){

										}

										channelGroup.setGroupId(Long.parseLong(channel_id));
										channelGroup.setLogoUrl(channel_logo_url);
										channelsGroups.add(channelGroup);
										if (!isExits) {
											list.add(safetyChannelsEntity);
										} else {
											db.updateChannel(safetyChannelsEntity);
										}
									} catch (Exception e) {
									}

								}
								// New channels are inserted in one batch after the loop, while
								// existing ones were already updated inside it.
								db.insertSafetyCenterChannel(list);
								safetyChannelsEntities.addAll(list);
								try {
									// Removes old channel rows before the fresh ones are appended.
									// The i-- keeps the index on the item that moved into the
									// freed slot: [A, ch1, ch2, B] becomes [A, ch2, B] at i = 1, i
									// drops to 0, and the next pass checks ch2.
									for(int i=0;i<NoticeGroupsActivity.list.size();i++){
										try {
											if(NoticeGroupsActivity.list.get(i).isChannel()){
												NoticeGroupsActivity.list.remove(i);
												i--;
											}
										} catch (Exception e) {
										}
									}
								} catch (Exception e) {
								}
								if(Constants.softClientType != 2) {
									if (NoticeGroupsActivity.list != null) NoticeGroupsActivity.list.addAll(channelsGroups);
								}
								// Message 6 re-sorts the list now that it contains channel rows.
								if (handler != null) {
									handler.sendEmptyMessage(6);
								}
							} catch (Exception e) {
								MyLog.write("safetyChannelsEntity", "subscribed_channels error="+e.toString());
							}
							try {
								// Every entry of "channels" is inserted or updated in the safety
								// center table, and the optional URL fields are read one by one so
								// that a missing one leaves the rest intact. Entries whose
								// is_delete is "0" are only counted and logged. An exception in
								// one entry ends the rest of the loop.
								JSONArray channelsArray = obj.getJSONArray("channels");
								List<SafetyChannelsEntity> exceptionIdList=new ArrayList<>();
								SafetyCenterChannelsDao db = new SafetyCenterChannelsDao(Constants.mContext);
								for (int i = 0; i < channelsArray.length(); i++) {
									JSONObject json = channelsArray.getJSONObject(i);
									String channel_id = json.get("channel_id").toString();
									String update_time = json.get("update_time").toString();
									String subject = json.get("subject").toString();
									String script = json.get("script").toString();
									String is_delete = json.get("is_delete").toString();
									String is_enable_subscribe = json.get("is_enable_subscribe").toString();

									SafetyChannelsEntity safetyChannelsEntity = new SafetyChannelsEntity();
									safetyChannelsEntity.setChannelId(channel_id);
									safetyChannelsEntity.setUpdateTime(update_time);
									safetyChannelsEntity.setSubject(subject);
									safetyChannelsEntity.setScript(script);

									try {
										String image_preview_url = json.get("image_preview_url").toString();
										safetyChannelsEntity.setImage_preview_url(image_preview_url);

									}catch (Exception e){
									}

									try {
										String video_preview_image = json.get("video_preview_url").toString();
										safetyChannelsEntity.setVideo_preview_image(video_preview_image);
									}catch (Exception e){
									}

									try {
										String content_url = json.get("content_url").toString();
										safetyChannelsEntity.setContent_url(content_url);
									}catch (Exception e){
									}

									safetyChannelsEntity.setIs_delete(is_delete);
									safetyChannelsEntity.set_enable_subscribe(is_enable_subscribe);
									try {
										String video_url = json.get("video_url").toString();
										safetyChannelsEntity.setVideo_url(video_url);
									}catch (Exception e){
									}

									boolean isExits = db.checkSafetyChannelExits(safetyChannelsEntity);
									if (!isExits) {
										db.insertSafetyCenterChannel(safetyChannelsEntity);
									}
									else {
										db.updateChannel(safetyChannelsEntity);
									}
									if(is_delete!=null&&is_delete.equals("0")){
										exceptionIdList.add(safetyChannelsEntity);
									}
								}
								Log.i("alexmorgan", "safetyChannelsEntities="+exceptionIdList.size());
								if(NotificationCenterActivity.handler !=null)NotificationCenterActivity.handler.sendEmptyMessage(9);
							} catch (Exception e) {
							}
						}
						// These three URLs are read even when softClientType is 2. A non-empty
						// value is kept in Constants and in the account's preferences, and a
						// missing key is ignored.
						try {
							String training_center = obj.get("training_center").toString();
							if (!training_center.equals("")) {
								Constants.trainingCenterUrl = training_center;
								SharedPreferences.Editor editor = getSharedPreferences(""+Constants.account, MODE_PRIVATE).edit();
								editor.putString("trainingCenterUrl", training_center);
								editor.commit();
							}
						} catch (Exception e) {
						}
						try {
							String invitation_url = obj.get("invitation_url").toString();
							if (!invitation_url.equals("")) {
								Constants.invitation_url = invitation_url;
								MyLog.write("invitation_url", ""+invitation_url);
								SharedPreferences.Editor editor = getSharedPreferences(""+Constants.account, MODE_PRIVATE).edit();
								editor.putString("invitation_url", invitation_url);
								editor.commit();
							}
						} catch (Exception e) {
						}
						try {
							String statistic_url = obj.get("statistic_url").toString();
							if (!statistic_url.equals("")) {
								Constants.statistic_url = statistic_url;
								MyLog.write("statistic_url", ""+statistic_url);
								SharedPreferences.Editor editor = getSharedPreferences(""+Constants.account, MODE_PRIVATE).edit();
								editor.putString("statistic_url", statistic_url);
								editor.commit();
							}
						} catch (Exception e) {
						}
					}
					MyLog.write("safetyChannelsEntity", "subscribed_channels read4 chann.size="+channelsGroups.size());
				}else if(msg.what == 24){
					if(tv_title !=null){
						if(Constants.isOffline){
							if(MainActivity.hasNetWork){
								tv_title.setText(R.string.NoticeGroupsActivity_str4);
								tv_title.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.title_max_width));
								iv_loading.setVisibility(View.VISIBLE);
								Animation animation = AnimationUtils.loadAnimation(NoticeGroupsActivity.this, R.anim.round_anim);
								LinearInterpolator lin = new LinearInterpolator();
								animation.setInterpolator(lin);
								animation.setAnimationListener(new AnimationListener() {
									@Override
									@SuppressLint("NewApi")
									public void onAnimationStart(Animation animation) {}
									@Override
									@SuppressLint("NewApi")
									public void onAnimationRepeat(Animation animation) {}
									@Override
									@SuppressLint("NewApi")
									public void onAnimationEnd(Animation animation) {
										try {
											if (iv_loading!=null) {
												iv_loading.setLayerType(View.LAYER_TYPE_NONE, null);
											}
										}catch (Exception e){

										}
									}
								});
								if (iv_loading!=null) {
									iv_loading.clearAnimation();
									iv_loading.startAnimation(animation);
								}
							}else{
								tv_title.setText(R.string.NoticeGroupsActivity_str2);
								tv_title.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.title_max_width));
								iv_loading.setVisibility(View.GONE);
								iv_loading.clearAnimation();
							}
						}else{
							tv_title.setText(com.baoyz.swipemenulistview.R.string.app_name);
							tv_title.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.title_max_width));
							iv_loading.setVisibility(View.GONE);
							iv_loading.clearAnimation();
						}
					}
				}else if(msg.what == 25){
					// Scrolls the list back, and re-sorts only when the sender set
					// is_remove_sticky; otherwise it only redraws.
					if(lv_noticegroups!=null) lv_noticegroups.scrollBack();

					Boolean is_remove_sticky = msg.getData().getBoolean("is_remove_sticky");
					if(is_remove_sticky)Collections.sort(list, comparator);
					if(adapter !=null)adapter.notifyDataSetChanged();
				}else if(msg.what == 26){
					initFastAlertIcon();
				}
			};
		};
		// Sets the initial title with the same three-state rule that onResume uses.
		if (Constants.isOffline) {
			if(tv_title !=null){
				if(MainActivity.hasNetWork){
					tv_title.setText(R.string.NoticeGroupsActivity_str4);
					tv_title.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.title_max_width));
					iv_loading.setVisibility(View.VISIBLE);
					Animation animation = AnimationUtils.loadAnimation(NoticeGroupsActivity.this, R.anim.round_anim);
					LinearInterpolator lin = new LinearInterpolator();
					animation.setInterpolator(lin);
					animation.setAnimationListener(new AnimationListener() {
						@Override
						@SuppressLint("NewApi")
						public void onAnimationStart(Animation animation) {}
						@Override
						@SuppressLint("NewApi")
						public void onAnimationRepeat(Animation animation) {}
						@Override
						@SuppressLint("NewApi")
						public void onAnimationEnd(Animation animation) {
							try {
								if (iv_loading!=null) {
									iv_loading.setLayerType(View.LAYER_TYPE_NONE, null);
								}
							}catch (Exception e){

							}
						}
					});
					if (iv_loading!=null) {
						iv_loading.clearAnimation();
						iv_loading.startAnimation(animation);
					}
				}else{
					tv_title.setText(R.string.NoticeGroupsActivity_str2);
					tv_title.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.title_max_width));
					iv_loading.setVisibility(View.GONE);
					iv_loading.clearAnimation();
				}
			}

		}else {
			if(tv_title !=null){
				tv_title.setText(com.baoyz.swipemenulistview.R.string.app_name);
				tv_title.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.title_max_width));
				iv_loading.setVisibility(View.GONE);
				iv_loading.clearAnimation();
			}
		}
		// The back button starts hidden and the add button shown; initFastAlertIcon may reveal the
		// back slot again on resume.
		img_back.setVisibility(View.GONE);
		lay_common_right.setVisibility(View.VISIBLE);
		ib_common_right.setImageResource(R.mipmap.add_icon);
		ib_common_right.setVisibility(View.VISIBLE);

		// The adapter holds the static list itself, which is why every later update changes that
		// list in place.
		adapter= new NoticeGroupsAdapter(this, list,false);
		lv_noticegroups.setAdapter(adapter);
	}
	
	/**
	 * Reloads each group's last notice from MessageDao on the executor, then applies the newest
	 * alert and panic rules. This pass includes the built-in ids and does not re-sort; message 19
	 * only redraws.
	 */
	public void updateListLastMessage() {
		LoginActivity.cachedExecutorService.execute(new Runnable() {
			@Override
			public void run() {
				Iterator<String> iterator = MainActivity.groups.keySet().iterator();
				MessageDao messageDao = new MessageDao(Constants.mContext);
				while (iterator.hasNext()) {
					try {
						String gid= iterator.next();
						MessageEntity lasMessageEntity = messageDao.getLastNoticeByCount(gid);
						if(lasMessageEntity!=null){
							GroupEntity groupEntity = MainActivity.groups.get(gid);
							// The preview is first replaced with a new MessageEntity, so the
							// stored notice is compared against that new entity's send time, not
							// against the previous preview.
							groupEntity.setLastMessageEntity(new MessageEntity());
							if(groupEntity.getLastMessageEntity() != null && groupEntity.getLastMessageEntity().getSendTime() < lasMessageEntity.getSendTime()) {
								groupEntity.setLastMessageEntity(lasMessageEntity);
							} else if(groupEntity.getLastMessageEntity() == null){
								groupEntity.setLastMessageEntity(lasMessageEntity);
							}
							//update alerts
							ConcurrentHashMap<String, AlertEntity> alertEntities = MainActivity.ongoingAlertMaps.get(gid);
							if(alertEntities!=null&&alertEntities.size()>0){
								AlertEntity alertEntity = null;
								Iterator<String> it = alertEntities.keySet().iterator();
								while (it.hasNext()) {
									String bodyId = it.next();
									if(alertEntity==null)
										alertEntity=alertEntities.get(bodyId);
									else{
										if(alertEntities.get(bodyId).getAlertTime()>alertEntity.getAlertTime())alertEntity=alertEntities.get(bodyId);
									}
								}
								if(alertEntity==null)alertEntity=new AlertEntity();
								long getSendTime = MainActivity.groups.get(gid).getLastMessageEntity().getSendTime();
								long getMessageTime = MainActivity.groups.get(gid).getLastMessageEntity().getMessageTime();

								if((getSendTime==0&&getMessageTime==0)||(alertEntity.getAlertTime()>getSendTime&&alertEntity.getAlertTime()>getMessageTime)){
									MessageEntity me = new MessageEntity();
									me.setSenderName(alertEntity.getSenderName());
									me.setSendTime(alertEntity.getAlertTime());
									me.setMessageContent(getString(R.string.ChatActivity_str4)+" "+alertEntity.getAlertType());
									me.setSenderShortNum(Long.parseLong(alertEntity.getSenderId()));
									MainActivity.groups.get(gid).setLastMessageEntity(me);
								}
							}// panics
							ConcurrentHashMap<String, Panic> panics = MainActivity.panicMaps.get(gid);
							if(panics!=null&&panics.size()>0){
								Panic panic = null;
								Iterator<String> it = panics.keySet().iterator();
								while (it.hasNext()) {
									String bodyId = it.next();
									if(panic==null)
										panic=panics.get(bodyId);
									else{
										if(panics.get(bodyId).getTime()>panic.getTime())panic=panics.get(bodyId);
									}
								}
								if(panic==null)panic=new Panic();
								long getSendTime = MainActivity.groups.get(gid).getLastMessageEntity().getSendTime();
								long getMessageTime = MainActivity.groups.get(gid).getLastMessageEntity().getMessageTime();

								if(panic.getTime()>getSendTime&&panic.getTime()>getMessageTime){
									MessageEntity me = new MessageEntity();
									me.setSenderName(panic.getUserName());
									me.setSendTime(panic.getTime());
									me.setSenderShortNum(panic.getUserId());
									me.setMessageContent(getString(R.string.ChatActivity_str5) +" "+panic.getUserName());
									MainActivity.groups.get(gid).setLastMessageEntity(me);
								}
							}
						}
					} catch (Exception e) {
					}
				}
				if (handler != null) {
					handler.sendEmptyMessage(19);
				}
			}
		});
	}
	private void initListeners() {
		search_group_lay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NoticeGroupsActivity.this, NoticeGroupSearchActivity.class);
				startActivity(intent);
			}
		});
		lv_noticegroups.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!isInChangeImageZone(bubbleLay,(int)event.getX(),(int)event.getY())){
					bubbleLay.setVisibility(View.GONE);
				}
				return false;
			}

		});
		lv_noticegroups.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row data comes straight from list at the clicked position.
				GroupEntity groupEntity = list.get(position);
				try {
					MyLog.write("NoticegroupsActivity", "setOnItemClickListener position="+position);
				} catch (Exception e) {
				}

				// Channel rows open SafetyChannelActivity. Ids -1 and -2 open ExtendGroupActivity,
				// -3 opens NotificationCenterActivity, and every other group opens ChatActivity
				// with the entity serialized into the extras.
				if (groupEntity.isChannel()) {
					Intent intent = new Intent(NoticeGroupsActivity.this, SafetyChannelActivity.class);
					intent.putExtra("channelId", ""+groupEntity.getGroupId());
					intent.putExtra("name", groupEntity.getNoticeGroupName());
					String channelType="";
					try {
						// The last matching channel wins; an empty string is passed when none
						// matches.
						for (int i = 0; i < safetyChannelsEntities.size(); i++) {
							if (safetyChannelsEntities.get(i).getChannelId().equals(""+groupEntity.getGroupId())) {
								channelType = safetyChannelsEntities.get(i).getChannelType();

							}
						}
					} catch (Exception e) {
					}
					intent.putExtra("channel_type", channelType);
					startActivity(intent);
				} else {
					if (groupEntity.getGroupId() != -1 && groupEntity.getGroupId() != -2) {
						if (groupEntity.getGroupId() != -3) {
							Intent intent = new Intent();
							intent.setClass(NoticeGroupsActivity.this, ChatActivity.class);
							Bundle mbBundle = new Bundle();
							mbBundle.putSerializable("groupEntity", groupEntity);
							intent.putExtras(mbBundle);
							startActivity(intent);
						}else {
							Intent intent = new Intent(NoticeGroupsActivity.this, NotificationCenterActivity.class);
							startActivity(intent);
						}
					} else {
						Intent intent = new Intent(NoticeGroupsActivity.this, ExtendGroupActivity.class);
						intent.putExtra("group", groupEntity);
						startActivity(intent);
					}
				}
			}

		});
		
		lv_noticegroups.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> p, View v,
					int pos, long id) {
				
				// A long press shows the row's full name in a dialog with only an OK button, and
				// returns true so that no click follows.
				GroupEntity groupE = list.get(pos);
				if (groupE != null) {
					MyMessageDialog.Builder _Builder = new MyMessageDialog.Builder(Constants.mContext);
					_Builder.setTitle("");
					_Builder.setCommentStr(groupE.getNoticeGroupName());
					_Builder.setNegtiveInVisiable(true);
					_Builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							arg0.dismiss();
						}
					});
					_Builder.create().show();
				}
				return true;
			}
		});
		ib_common_right.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_add:
				// When offline, only an error dialog is shown. When online, ChatActivity's static
				// member lists are cleared first; softClientType 1 then opens the bubble menu, and
				// any other type goes straight to SubscribeActivity.
				if (Constants.isOffline) {
					MyMessageDialog.Builder mBuilder=new MyMessageDialog.Builder(this);
					mBuilder.setCommentStr(R.string.network_error);
					mBuilder.setTitle(R.string.dialog_title);
					mBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					mBuilder.setNegtiveInVisiable(true);
					mBuilder.create().show();
				}else{
					ChatActivity.managermembersIds.clear();
					ChatActivity.allGroupMembersUserEntity.clear();
					if(Constants.softClientType == 1) {
						bubbleLay.setVisibility(View.VISIBLE);
					}else{
						Intent intent1=new Intent();
						intent1.setClass(this, SubscribeActivity.class);
						startActivity(intent1);
					}
				}
				break;
			case R.id.lay_create_group:
				Intent intent = new Intent();
				// operateType 1 is passed as a byte, so the receiving screen must read it with a
				// byte getter.
				intent.putExtra("operateType", (byte) 1);
				intent.setClass(this, CreateGroupMainActivity.class);
				startActivity(intent);
				bubbleLay.setVisibility(View.GONE);
				break;
			case R.id.lay_create_circle:
				// The circle editor's static selection is cleared so that it opens empty.
				CircleEditActivity.selectedMapNodes.clear();
				Intent intent1 = new Intent();
				intent1.setClass(this, CircleEditActivity.class);
				startActivity(intent1);
				bubbleLay.setVisibility(View.GONE);
				break;
			case R.id.lay_subscribe:
				Intent intent2=new Intent();
				intent2.setClass(this, SubscribeActivity.class);
				startActivity(intent2);
				bubbleLay.setVisibility(View.GONE);
				break;
			default:
				break;
		}
	}

	/**
	 * Resets CreateGroupMainActivity's shared fields and builds the popup once. It reuses it on
	 * later calls and shows it under the right-hand header area, offset by mScreenWidth.
	 */
	private void showCreateMenu() {
		CreateGroupMainActivity.nimsJsonInfo = "";
		CreateGroupMainActivity.reunificationSchoolName = "";
		if (popupWindow == null) {
			int w = view_create_menu.getMeasuredWidth();
			int h = view_create_menu.getMeasuredHeight();
			Log.i("alexmorgan", "w=" + view_create_menu.getWidth() + "h=" + view_create_menu.getHeight() + "w2=" + w + "h2=" + h);
			popupWindow = new PopupWindow(view_create_menu, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lay_create_group = (RelativeLayout) view_create_menu.findViewById(R.id.lay_create_group);
			lay_create_circle = (RelativeLayout) view_create_menu.findViewById(R.id.lay_create_circle);
			lay_subscribe = (RelativeLayout) view_create_menu.findViewById(R.id.lay_subscribe);
			lay_create_group.setOnClickListener(this);
			lay_create_circle.setOnClickListener(this);
			lay_subscribe.setOnClickListener(this);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(true);
			
			// A background drawable is set so that the popup responds to touches outside it, and
			// the interceptor dismisses it on ACTION_OUTSIDE.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setTouchInterceptor(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction()==MotionEvent.ACTION_OUTSIDE){
						popupWindow.dismiss();
						return true;
					}
					return false;
				}
			});
			bubbleLay.setArrowPosition(330);
		}
		Log.i("alexmorgan", " popupWindow.getWidth()=" + popupWindow.getWidth() + "mScreenWidth=" + mScreenWidth);
		popupWindow.showAsDropDown(lay_common_right, mScreenWidth, 0);
	}


	/**
	 * Reads a tag-based body starting at index 2. Each entry is a one-byte tag, two skipped bytes,
	 * then a value whose fixed size depends on the tag. For example, tag 2 at index 2 moves the
	 * index to 3, skips to 5, reads an 8-byte id from bytes 5 to 12, and leaves the index at 13.
	 * An unknown tag consumes only its tag byte.
	 */
	private GroupEntity parseGroupDetails(short msgBodyLength, byte[] msgBody) {
		int groupDetails_index=0;
		if (msgBodyLength > 0) {// 有群组的落单旗标
			GroupEntity mGroup = null;
			groupDetails_index = 2;// 从群组的落单旗标val开始读取
			String groupName = "";
			int parseResult = -1;
			while (groupDetails_index < msgBodyLength) {
				byte[] cmdBytes1 = new byte[1];
				System.arraycopy(msgBody, groupDetails_index, cmdBytes1, 0, 1);
				groupDetails_index++;
				switch (cmdBytes1[0]) {
					case 1:
						groupDetails_index+=2;
						byte[] cmdBytes2 = new byte[4];
						System.arraycopy(msgBody, groupDetails_index, cmdBytes2, 0, 4);
						groupDetails_index+=4;
						parseResult = ByteUtil.bytesToShort(cmdBytes2,0 );
						// Result 1 creates the entity and result 2 returns null, so tag 1 must
						// come before any tag that writes to mGroup.
						if (parseResult == 1) {
							mGroup = new GroupEntity();
						} else if (parseResult == 2) {
							return null;
						}

						break;
					case 2:
						groupDetails_index+=2;
						cmdBytes2 = new byte[8];
						System.arraycopy(msgBody, groupDetails_index, cmdBytes2, 0, 8);
						groupDetails_index+=8;
						mGroup.setGroupId(ByteUtil.bytesToLong(cmdBytes2,0 ));
						break;
					case 3:
						groupDetails_index+=2;
						cmdBytes2 = new byte[1];
						System.arraycopy(msgBody, groupDetails_index, cmdBytes2, 0, 1);
						groupDetails_index+=1;
						mGroup.setGroupParentType(cmdBytes2[0]);
						break;
					case 4:
						groupDetails_index+=2;
						cmdBytes2 = new byte[1];
						System.arraycopy(msgBody, groupDetails_index, cmdBytes2, 0, 1);
						groupDetails_index+=1;
						mGroup.setGroupType(cmdBytes2[0]);
						break;
					case 5:
						groupDetails_index+=2;
						cmdBytes2 = new byte[64];
						System.arraycopy(msgBody, groupDetails_index, cmdBytes2, 0, 64);
						groupDetails_index+=64;
						groupName = ByteUtil.getStringFromByteArray(cmdBytes2,0 , 64);
						mGroup.setNoticeGroupName(groupName);
						Log.i("samtaylor", "getGroupDetails_groupName:"+groupName);
						break;
					case 6:
						groupDetails_index+=2;
						cmdBytes2 = new byte[1];
						System.arraycopy(msgBody, groupDetails_index, cmdBytes2, 0, 1);
						groupDetails_index+=1;
						byte roleType = cmdBytes2[0];
						mGroup.setGroupRoleType(roleType);
						Log.i("samtaylor", "getGroupDetails_roleType:"+roleType);
						break;
					case 7:
						groupDetails_index+=2;
						cmdBytes2 = new byte[4];
						System.arraycopy(msgBody, groupDetails_index, cmdBytes2, 0, 4);
						groupDetails_index+=4;
						// The 4-byte timestamp is only logged and not stored.
						Log.i("samtaylor", "getGroupDetails_timeStamp:"+ByteUtil.bytesToInt(cmdBytes2,0 ));
						break;
					// 群组成员列表XML的路径
					case 8:
						groupDetails_index+=2;
						cmdBytes2 = new byte[128];
						System.arraycopy(msgBody, groupDetails_index, cmdBytes2, 0, 128);
						groupDetails_index+=128;
						String memberXmlUrl = ByteUtil.getStringFromByteArray(cmdBytes2,0 , 128);
						mGroup.setMemberUrl(memberXmlUrl);
						Log.i("samtaylor", "getGroupDetails_memberXmlUrl:"+memberXmlUrl);
						break;
					case 9:
						groupDetails_index+=2;
						cmdBytes2 = new byte[64];
						System.arraycopy(msgBody, groupDetails_index, cmdBytes2, 0, 64);
						groupDetails_index+=64;
						String member_alias = ByteUtil.getStringFromByteArray(cmdBytes2,0 , 64);
						mGroup.setMemberAlias(member_alias);
						// After the alias the index jumps to the end, so tag 9 ends parsing even
						// if more bytes follow.
						groupDetails_index=msgBodyLength;
						break;
					case 11:
						groupDetails_index+=2;
						cmdBytes2 = new byte[64];
						System.arraycopy(msgBody, groupDetails_index, cmdBytes2, 0, 64);
						groupDetails_index+=64;
						// The tag 11 string is read and discarded, which only moves the index
						// forward.
						ByteUtil.getStringFromByteArray(cmdBytes2,0 , 64);
						break;
				}
			}
			return mGroup;
		} else {
			return null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Removing the listeners here mirrors onResume, so callbacks stop as soon as another
		// screen comes to the front.
		JNIMsgProxy.SERVICE_LISTENERS.remove(this);
		JNIMsgProxy.ACCEPT_LISTENERS.remove(this);
	}
	
	@Override
	public void onJoinApply(JoinApplyEntity applyEntity) {
		if(handler != null) {
			// Hands the application to the handler as message 7 so the DAO and adapter work runs
			// on its thread; nothing is sent while the handler is null.
			Message message = Message.obtain();
			message.obj = applyEntity;
			message.what = 7;
			handler.sendMessage(message);
		}
	}
	
	@Override
	public void onJoinApplyList(List<JoinApplyEntity> applyEntities) {
		if(handler != null) {
			Message message = Message.obtain();
			message.what = 8;
			message.obj = applyEntities;
			handler.sendMessage(message);
		}
	}
	
	@Override
	public void onUpdate(long groupid, byte operateType) {
		Message message = Message.obtain();
		Bundle _Bundle = new Bundle();
		_Bundle.putByte("operatetype", operateType);
		_Bundle.putLong("groupid", groupid);
		message.setData(_Bundle);
		message.what = MESSAGE_ID_GROUP_MODORDELETE;
		handler.sendMessage(message);
	}

	@Override
	public void onFreshAccepted(List<Long> receiverIds, long groupId) {
		Message message = Message.obtain();
		message.what = MESSAGE_ID_OTHER_ACCEPT;
		Bundle _Bundle = new Bundle();
		// The list is cast to Serializable so it can be stored in the Bundle; message 12 reads it
		// back under the "list" key.
		_Bundle.putSerializable("list", (Serializable) receiverIds);
		_Bundle.putLong("groupid", groupId);
		message.setData(_Bundle);
		handler.sendMessage(message);
	}

	/**
	 * isUpdating and updateListCount let updateList merge bursts of refresh requests into one
	 * background task.
	 */
	boolean isUpdating=false;
	int updateListCount=0;
	/**
	 * Each call bumps the counter under the lock, and only a call that finds no update running
	 * starts the task. For example, three message 6 posts within a second start one task; after
	 * its 1.5 s sleep it resets the count to 0, runs one refresh pass, and exits if no request
	 * arrived during that pass.
	 */
	public void updateList(){
		boolean startTask;
		synchronized (this) {
			updateListCount++;
			startTask = !isUpdating;
			isUpdating=true;
		}
		if(startTask){
			AsyncTask<String, Integer, String> updateGroupsAsync = new AsyncTask<String, Integer, String>() {
				@Override
				protected void onPostExecute(String result) {
					try {
						if(Constants.mContext!=null&&Constants.mContext instanceof NoticeGroupsActivity){
							if((list!=null)&&(comparator != null)){
								Collections.sort(list, comparator);
								if(adapter != null) {
									if(lv_noticegroups != null) {
										adapter.notifyDataSetChanged();
									}
								}
							}
						}
					}catch (Exception e){

					}
					super.onPostExecute(result);
				}

				@Override
				protected String doInBackground(String... url) {
					try {
						if(Constants.mContext!=null&&Constants.mContext instanceof NoticeGroupsActivity){
							// Requests arriving during a pass raise the count again, so the loop
							// sleeps and refreshes once more instead of starting a second task.
							while(updateListCount>0){
								Thread.sleep(1500);
								updateListCount=0;
								try {
									Iterator<String> iterator = MainActivity.groups.keySet().iterator();
									while (iterator.hasNext()) {
										String gid= iterator.next();
										try {
											if(gid.equals("-1")||gid.equals("-2")||gid.equals("-3")){
											}else{
												try {
													MessageEntity lasMessageEntity = MainActivity.lastMessageMap.get(gid);
													if(lasMessageEntity!=null){
														long getSendTime = MainActivity.groups.get(gid).getLastMessageEntity().getSendTime();
														long getMessageTime = MainActivity.groups.get(gid).getLastMessageEntity().getMessageTime();
														Log.i("alexmorgan", "setLastMessage groupname="+MainActivity.groups.get(gid).getNoticeGroupName()+"lasMessageEntity="+lasMessageEntity.getSendTime()+"mesagetime="+lasMessageEntity.getMessageTime());
														if(lasMessageEntity.getSendTime()>0&&lasMessageEntity.getSendTime()>getSendTime&&lasMessageEntity.getSendTime()>getMessageTime){
															MainActivity.groups.get(gid).setLastMessageEntity(lasMessageEntity);
														}else if(lasMessageEntity.getMessageTime()>0&&lasMessageEntity.getMessageTime()>getSendTime&&lasMessageEntity.getMessageTime()>getMessageTime){
															MainActivity.groups.get(gid).setLastMessageEntity(lasMessageEntity);
														}
													}//update alerts
													ConcurrentHashMap<String, AlertEntity> alertEntities = MainActivity.ongoingAlertMaps.get(gid);
													if(alertEntities!=null&&alertEntities.size()>0){
														AlertEntity alertEntity = null;
														Iterator<String> it = alertEntities.keySet().iterator();
														while (it.hasNext()) {
															String bodyId = it.next();
															if(alertEntity==null)
																alertEntity=alertEntities.get(bodyId);
															else{
																if(alertEntities.get(bodyId).getAlertTime()>alertEntity.getAlertTime())alertEntity=alertEntities.get(bodyId);
															}
														}
														if(alertEntity==null)alertEntity=new AlertEntity();
														long getSendTime = MainActivity.groups.get(gid).getLastMessageEntity().getSendTime();
														long getMessageTime = MainActivity.groups.get(gid).getLastMessageEntity().getMessageTime();

														if((getSendTime==0&&getMessageTime==0)||(alertEntity.getAlertTime()>getSendTime&&alertEntity.getAlertTime()>getMessageTime)){
															MessageEntity me = new MessageEntity();
															me.setSenderName(alertEntity.getSenderName());
															me.setSendTime(alertEntity.getAlertTime());
															me.setMessageContent(getString(R.string.ChatActivity_str4)+" "+alertEntity.getAlertType());
															me.setSenderShortNum(Long.parseLong(alertEntity.getSenderId()));
															MainActivity.groups.get(gid).setLastMessageEntity(me);
														}
													}//panics
													ConcurrentHashMap<String, Panic> panics = MainActivity.panicMaps.get(gid);
													if(panics!=null&&panics.size()>0){
														Panic panic = null;
														Iterator<String> it = panics.keySet().iterator();
														while (it.hasNext()) {
															String bodyId = it.next();
															if(panic==null)
																panic=panics.get(bodyId);
															else{
																if(panics.get(bodyId).getTime()>panic.getTime())panic=panics.get(bodyId);
															}
														}
														if(panic==null)panic=new Panic();
														long getSendTime = MainActivity.groups.get(gid).getLastMessageEntity().getSendTime();
														long getMessageTime = MainActivity.groups.get(gid).getLastMessageEntity().getMessageTime();

														if(panic.getTime()>getSendTime&&panic.getTime()>getMessageTime){
															MessageEntity me = new MessageEntity();
															me.setSenderName(panic.getUserName());
															me.setSendTime(panic.getTime());
															me.setSenderShortNum(panic.getUserId());
															me.setMessageContent(getString(R.string.ChatActivity_str5) +" "+panic.getUserName());
															MainActivity.groups.get(gid).setLastMessageEntity(me);
														}
													}
												}catch(Exception e){
												}
											}
										} catch (Exception e) {
										}
									}
								} catch (Exception e) {
								}
							}
						}
					} catch (Exception e) {
					}
					// Under the same lock, isUpdating is cleared and, if requests came in after
					// the loop ended, message 6 starts a fresh round.
					synchronized (NoticeGroupsActivity.this) {
						isUpdating=false;
						if(updateListCount>0&&handler!=null) handler.sendEmptyMessage(6);
					}
					return null;
				}
			};
			updateGroupsAsync.execute();
		}
	}

	@Override
	public void onAccept(JoinApplyEntity applyEntity) {
	}

	@Override
	public void onCancel(JoinApplyEntity applyEntity) {
	}
}
