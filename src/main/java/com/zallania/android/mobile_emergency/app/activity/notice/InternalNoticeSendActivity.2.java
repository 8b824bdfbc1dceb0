package com.zallania.android.mobile_emergency.app.activity.notice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.textservice.SpellCheckerSession;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.ReadXML;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.adapter.ReceiveInternalNoticeAdapter;
import com.zallania.android.mobile_emergency.app.entity.InternalNotice;
import com.zallania.android.mobile_emergency.app.entity.Member;
import com.zallania.android.mobile_emergency.app.entity.NoticeReceiver;
import com.zallania.android.mobile_emergency.app.service.NoticeDataBase;
import com.zallania.jalsatec.MyView.PullToRefreshListView;
import com.zallania.jalsatec.MyView.RippleBackground;
import com.zallania.jalsatec.activity.noticegroup.ChooseFileActivity;
import com.zallania.jalsatec.adapter.GridviewAdapter;
import com.zallania.jalsatec.adapter.ViewPagerAdapter;
import com.zallania.jalsatec.entity.GridviewItemEntity;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.CustomLengthFilter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class InternalNoticeSendActivity extends BaseActivity implements
		SpellCheckerSession.SpellCheckerSessionListener {

	LinearLayout linearLayout1;
	LinearLayout linearLayout2;
	LinearLayout linearLayout3;
	public static String playingAudioId = "";
	FrameLayout bottom_frame_lay;

	
	TextView tv_title;
	ImageView iv_back, img_title_right;
	NoticeReceiver noticeReceiver;
	public static String groupId = "";
	LinearLayout bottomLayout;
	Button sendBtn;
	EditText et_chat_content;
	Button btn_chat_more;
	public static List<Member> allMembers = new ArrayList<Member>();
	PullToRefreshListView historyNoticeListView;
	ImageView addMembersImageView;
	boolean isSpecialNotice = false;
	LinearLayout lay_chat_more;
	public static long createrShortNum=0;
	public static int groupType=0;
	public static String alaiName="";
	public static String memberAlaiName="";
	
	public static Map<String, String> managerMembers = new HashMap<String, String>();
	public static Map<String, String> panicMembers = new HashMap<String, String>();
	
	
	ReceiveInternalNoticeAdapter receiveInternalNoticeAdapter;
	public static Handler noticeHandler;
	long minNoticeSenderTime;

	boolean isNeedStop;
	boolean isStop;
	boolean isReadingMembers;


	Handler memberHandler;
	View audio_record_lay;
	TextView tv_audio_time;
	RippleBackground record_audio_anim;
	ImageView iv_audio_icon;
	ImageView iv_select_audio;
	ImageView iv_delete_audio;
	ImageView iv_record_audio_cancel;
	LinearLayout lay_record_audio;
	List<View> vp_views;
	ViewPager vp_chat_more;
	TextView tv_hint_chatinfo;
	Button call_btn;
	SurfaceView surfaceView;
	List<InternalNotice> myInternalNotices;
	boolean isSurfaceReady;
	

	/**
	 * The flags are set before super.onRestart() so they already hold when the later lifecycle
	 * callbacks run.
	 */
	@Override
	protected void onRestart() {
		isStop=false;
		isNeedStop=true;
		Constants.mContext = InternalNoticeSendActivity.this;
		Constants.isStop = false;
		isOnRestart=true;
		super.onRestart();
		
	}
	boolean isOnRestart;


	public void initView() {
		tv_hint_chatinfo = (TextView) findViewById(R.id.tv_hint_chatinfo);
	    record_audio_anim = (RippleBackground) findViewById(R.id.record_audio_anim);
		audio_record_lay = findViewById(R.id.audio_record_lay);
		tv_audio_time = (TextView) findViewById(R.id.record_info);
		iv_select_audio = (ImageView) findViewById(R.id.iv_select_audio);
		iv_delete_audio = (ImageView) findViewById(R.id.iv_delete_audio);
		iv_audio_icon = (ImageView) findViewById(R.id.iv_audio_record_icon);
		
		lay_record_audio = (LinearLayout) findViewById(R.id.lay_record_audio);
		lay_record_audio.setVisibility(View.GONE);
		iv_record_audio_cancel = (ImageView) findViewById(R.id.iv_record_audio_cancel);
        bottom_frame_lay=findViewById(R.id.bottom_frame_lay);
        bottom_frame_lay.setVisibility(View.GONE);

		
		

		iv_back = (ImageView) findViewById(R.id.back_btn);
		tv_title = (TextView) findViewById(R.id.tv_common_title);

		TextView tv_send = (TextView) findViewById(R.id.tv_send);
		tv_send.setVisibility(View.GONE);
		
		tv_title.setText(R.string.emergency_str214);
		tv_send.setText(R.string.emergency_str236);


		tv_send.setVisibility(View.GONE);
		img_title_right = (ImageView) findViewById(R.id.title_right_imageview);
		img_title_right.setImageResource(R.drawable.support_more);
		img_title_right.setVisibility(View.VISIBLE);

		// allMembers is static, so clearing it also empties it for every other reader of this
		// field.
		allMembers.clear();
		
		call_btn=findViewById(R.id.call_btn);
		
		surfaceView=findViewById(R.id.surface_view);
		surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS); 

		surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
			
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				
			}
			
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				Log.i("lujingang","surfaceCreated isOnRestart="+isOnRestart);
				isSurfaceReady=true;
			}
			
			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width,
					int height) {
				
			}
		});
		

		// These static fields are shared across instances. They are reset here so values from an
		// earlier receiver do not carry over when noticeReceiver is null.
		playingAudioId = "";
		createrShortNum=0;
		alaiName="";
		memberAlaiName="";

		
		isSpecialNotice = getIntent().getBooleanExtra("isSpecialNotice", false);
		noticeReceiver = (NoticeReceiver) getIntent().getSerializableExtra(
				"noticeReceiver");
		groupId = getIntent().getStringExtra("groupId");
		if(noticeReceiver!=null)
		{
			createrShortNum=ByteUtil.byteToLong(noticeReceiver.getCreater());
			memberAlaiName=noticeReceiver.getMemberName();
			alaiName=noticeReceiver.getManagerName();
			groupType=noticeReceiver.getGroupRole();
		}

	
		Log.i("lujingang", "groupType=" + groupType + "alaiName=" + alaiName +"groupId="+groupId+"memberAlaiName="+memberAlaiName);
		
		 // This Handler has no explicit Looper, so it binds to the looper of the thread that calls
		 // initView. Only message 1 does any work.
		 memberHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
                        readMembers();
					}
					super.handleMessage(msg);
				}
			};
			
	 

		// The member file path depends on the account and groupId. For example, account "a" and
		// groupId "12" give <sd>/JalsaTec/a/organization/a/xml/group_members/12.xml.
		final File file = new File(Constants.getSDPath() + "/JalsaTec/"
				+ Constants.account + "/organization/" + Constants.account
				+ "/xml/group_members/" + groupId + ".xml");
		// Members are read off the calling thread. isReadingMembers stays true for the whole read.
		new Thread() {
			public void run() {
				isReadingMembers=true;
				ReadXML xml = new ReadXML();
				
				Log.i("lujingang", "file.exists="+file.exists()+"fileName="+file.getName()+"url="+noticeReceiver.getUrl()+"time="+noticeReceiver.getTime());
				// A fresh list is assigned rather than the old one cleared, so anything still
				// holding the previous allMembers keeps its old contents while the reader fills
				// this one.
				allMembers = new ArrayList<Member>();
				managerMembers.clear();
				panicMembers.clear();
				// When the member file is not cached it is downloaded first and then read from the
				// same path. Any exception is only logged, which leaves allMembers empty and
				// triggers the retry below.
				if (!file.exists()) {// sdcard storage.
					try {
						// Integer.parseInt throws NumberFormatException for a non-numeric groupId.
						// The long time value is narrowed to int by the cast.
						xml.downNoticeXml(noticeReceiver.getUrl(), 1,
								Integer.parseInt(groupId), (int) noticeReceiver
										.getTime());
						xml.readLocalNoticeXml(new FileInputStream(file),
								allMembers);
				
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					try {
						xml.readLocalNoticeXml(new FileInputStream(file),
								allMembers);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				
				}
				
				Log.i("lujingang","memberssize=0 0");
				// If no members were read, message 1 is posted to memberHandler after 4000 ms, so
				// readMembers runs again on the handler's thread.
				if(allMembers==null||allMembers.size()==0)
				{
					Log.i("lujingang","memberssize=0 1"+(noticeHandler!=null));
					if(memberHandler != null) {
						memberHandler.sendEmptyMessageDelayed(1,4000);
					}
				}
				
				isReadingMembers=false;
				super.run();
			}
		}.start();
		historyNoticeListView = (PullToRefreshListView) findViewById(R.id.his_notice_list);
		addMembersImageView = (ImageView) findViewById(R.id.btn_add_member);

		// In a special notice, the add-member button shows only for groupType 1. It is hidden
		// again when the receiver is special and carries a non-empty member name.
		if (isSpecialNotice) {
			if (groupType== 1) {
				addMembersImageView.setVisibility(View.VISIBLE);
				img_title_right.setVisibility(View.VISIBLE);
			} else {
				addMembersImageView.setVisibility(View.GONE);
				img_title_right.setVisibility(View.VISIBLE);
			}
			
			if(noticeReceiver != null&&noticeReceiver.isSpecial()&&!noticeReceiver.getMemberName().equals(""))
			{
				addMembersImageView.setVisibility(View.GONE);
			}
		} else {
			addMembersImageView.setVisibility(View.GONE);
		}
		
		String name = getIntent().getStringExtra("name");
		if (name != null) {
			name = name.trim();
		}
		tv_title.setText(name);
	

		
		// Any lookup after this point uses "0" when no groupId was passed.
		if(groupId==null)
		{
			groupId="0";
		}
		bottomLayout = (LinearLayout) findViewById(R.id.bottom);
		
		// The same list instance is reused when it already exists, so it is refilled instead of
		// replaced.
		if(myInternalNotices!=null)
		{
			myInternalNotices.clear();
		}else
		{
			myInternalNotices = new ArrayList<InternalNotice>();
		}
		NoticeDataBase db = new NoticeDataBase(InternalNoticeSendActivity.this);
		// At most 20 notices are loaded. minNoticeSenderTime is taken from the first returned
		// notice and keeps its earlier value (0 at first) when the list is empty.
		List<InternalNotice> noticesList = db.getNoticeByCount(groupId, 20,
			 isSpecialNotice);
		myInternalNotices.addAll(noticesList);
	
		if (noticesList.size() > 0) {
			minNoticeSenderTime = noticesList.get(0).getTime();
			Log.i("lujingang", "minNoticeSenderTime1="+minNoticeSenderTime);
		}
		
		receiveInternalNoticeAdapter = new ReceiveInternalNoticeAdapter(this,
				myInternalNotices, isSpecialNotice);
		historyNoticeListView.setAdapter(receiveInternalNoticeAdapter);
		// Selecting position getCount() scrolls the list to its end.
		historyNoticeListView.setSelection(receiveInternalNoticeAdapter
				.getCount());
		
		
		

		sendBtn = (Button) findViewById(R.id.btn_chat_send);
		
		et_chat_content = (EditText) findViewById(R.id.et_chat_content);
		// Input is capped by CustomLengthFilter with a limit of 200.
		et_chat_content.setFilters(new InputFilter[]{new CustomLengthFilter(200)});
		btn_chat_more = (Button) findViewById(R.id.btn_chat_more);
		lay_chat_more = (LinearLayout) findViewById(R.id.lay_chat_more);
		lay_chat_more.setVisibility(View.GONE);
		linearLayout1 = (LinearLayout) findViewById(R.id.lay1);
		linearLayout2 = (LinearLayout) findViewById(R.id.lay2);
		linearLayout3 = (LinearLayout) findViewById(R.id.lay3);
		
		
	}

	/**
	 * Precondition: vp_views must already be non-null, because it is cleared and then filled with
	 * one view per page.
	 */
	private void initViewPager() {
		vp_views.clear();
		vp_chat_more = (ViewPager) findViewById(R.id.vp_chat_more);
		int mScreenHeight = getWindowManager().getDefaultDisplay().getHeight();
		View view1 = LayoutInflater.from(InternalNoticeSendActivity.this)
				.inflate(R.layout.item_gridview, null);

		// The pager height is the item layout's measured height, minus bottom_item_height, plus
		// one tenth of the screen width. For example, with width 1080 (108), measured 300 and
		// dimension 120, the height is 288.
		int mGvHeight = getWindowManager().getDefaultDisplay().getWidth() / 10;
		view1.measure(0, 0);
		
		int height = view1.getMeasuredHeight()
				- getResources().getDimensionPixelSize(R.dimen.bottom_item_height)
				+ mGvHeight;
		vp_chat_more.getLayoutParams().height = height;
		final List<GridviewItemEntity> list = new ArrayList<GridviewItemEntity>();
		
		GridviewItemEntity item1 = new GridviewItemEntity(
				R.drawable.picture_message_selector, R.string.ChatActivity_str65);
		GridviewItemEntity item5 = new GridviewItemEntity(R.drawable.audio_message_selector, R.string.notice_str8);
		GridviewItemEntity item6 = new GridviewItemEntity(R.drawable.video_message_selector, R.string.notice_str9);
		
		GridviewItemEntity item7 = new GridviewItemEntity(R.drawable.file_messgae_selector, R.string.notice_str11);
		
		
		
		list.add(item1);
		list.add(item5);
		list.add(item6);
		
		list.add(item7);
		
	
		// up to 8 items per page
		int pageCount = list.size() / 8 + 1;

		for (int i = 0; i < pageCount; i++) {
			View v = LayoutInflater.from(InternalNoticeSendActivity.this)
					.inflate(R.layout.include_viewpager_organization, null);
			GridView gridView = (GridView) v.findViewById(R.id.gv);
			gridView.setAdapter(new GridviewAdapter(
					InternalNoticeSendActivity.this, list, i));
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View itemView,
						int position, long id) {
					// Actions are chosen by string id rather than position, so reordering the list
					// does not change which action an item triggers.
					int stringId = list.get(position).getStringId();
					switch (stringId) {
					case R.string.ChatActivity_str65:
						takePic();
						break;
					
					case R.string.notice_str9:
						recordVideo();
						break;
					case R.string.notice_str8:
						audioClick();
						break;
					
					
					case R.string.notice_str11:
					{
						Intent intent = new Intent();
						intent.setClass(InternalNoticeSendActivity.this,
								ChooseFileActivity.class);
						// Request code 9 identifies the file-chooser result in onActivityResult.
						startActivityForResult(intent, 9);
						
					}
						break;
					
					}

				}
			});
			vp_views.add(v);
		}
		ViewPagerAdapter vp_adpter = new ViewPagerAdapter(vp_views);
		vp_chat_more.setAdapter(vp_adpter);

	}

	/**
	 * Returns true only when the location_providers_allowed setting is non-null and contains
	 * "gps". A null setting gives false.
	 */
	public static boolean isGPSEnable(Context context) {
		String str = Settings.Secure.getString(context.getContentResolver(),
				"location_providers_allowed");
		Log.i("GPS", String.valueOf(str));
		if (str != null) {
			return str.contains("gps");
		} else {
			return false;
		}
	}
	
}
