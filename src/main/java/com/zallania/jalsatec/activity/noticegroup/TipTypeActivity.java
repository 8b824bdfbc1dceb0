package com.zallania.jalsatec.activity.noticegroup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.view.textservice.SpellCheckerSession;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.MyView.RippleBackground;
import com.zallania.jalsatec.activity.main.BaseFragmentActivity;
import com.zallania.jalsatec.adapter.TipReportLineLayoutAdapter;
import com.zallania.jalsatec.dialog.LoadingDialog;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.entity.MyTipOption;
import com.zallania.jalsatec.entity.TipDetailsEntity;
import com.zallania.jalsatec.entity.TipDraft;
import com.zallania.jalsatec.entity.TipEntity;
import com.zallania.jalsatec.entity.TipTypeEntity;
import com.zallania.jalsatec.entity.UserEntity;
import com.zallania.jalsatec.handler.task.MsgManager;
import com.zallania.jalsatec.service.AudioPlayService;
import com.zallania.jalsatec.utils.Constants;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen for a tip report's options, files and audio. Much of its state is static and shared
 * across instances, so it survives between screens until onCreate resets it.
 */
@SuppressLint("NewApi")
public class TipTypeActivity extends BaseFragmentActivity implements View.OnClickListener,
		SpellCheckerSession.SpellCheckerSessionListener {
	public static Handler handler;
	public static final int RESULT_CHOOSE_FILE = 100;
	private final static int REQUESTCODE_FILE = 9;
	public static Map<String, Bitmap> mediaNoticePreviewIconMap = new HashMap<String, Bitmap>();
	GroupEntity groupEntity;
	public static boolean isDestroy = true;
	public static boolean isReadingTipProcess = false;
	public static int NOTICE_SEND_OUT_INFO_SEQ = 0;
	public static int operateSeq = 1;
	public static Map<String, String> downingUrlsMap = new HashMap<String, String>();
	public static Map<String, Integer> downingProcessMap = new HashMap<String, Integer>();
	public static int w, h;
	public static String title = "";
	/**
	 * whether there has title option.
	 */
	public static boolean isHasTitleOption = false;
	public static boolean isAnonymous = false;
	public static Map<String, String> anoymousTipReportNoticeIds = new HashMap<String, String>();
	public static Map<String, String> tipReqIds = new HashMap<String, String>();
	public static int TIP_PROCESS_INFO_REQ_seq = 0;
	long getTipId;
	boolean isSendTipTypeSuccess = false;
	Map<String, String> tip_process_info_req_map = new HashMap<String, String>();
	int screenWidth = 0;
	public static TipEntity tipEntity;
	public static TipTypeEntity tipTypeEntity;

	ImageView backImageView, btn_submit, btn_forward, btn_close, btn_confirm;
	public static MyTipOption recordTipOption;
	int showOperateLayType = 0;
	LinearLayout operate_lay, close_lay, confirm_lay, forward_lay,
			submit_lay, lay_record_audio, linelayout_tip_report;
	FrameLayout bottom_frame_lay;
	View audio_record_lay;
	View split1, split2, split3;
	ImageView iv_audio_icon, iv_forward_cancel,iv_select_audio,iv_delete_audio,
			 iv_record_audio_cancel;
	TextView tv_title, tv_send, tv_audio_time;
	LoadingDialog myProgress;
	ListView lv_options, lv_forward_groups;
	public static boolean isHidden = true;
	PopupWindow popupWindow,pop_forward;
	int mScreenWidth, mScreenHeight;
	View group_info_view;
	TipReportLineLayoutAdapter tipReportLineLayoutAdapter;
	TipReportLineLayoutAdapter showTipAdapter;
	TextView tv_group_info, tv_forword;
	RippleBackground record_audio_anim;
	public static Map<String, TipDraft> tipDraftMap = new HashMap<String, TipDraft>();
	List<MyTipOption> myTipOptions = new ArrayList<>();
	List<MyTipOption> srcTipOptions = new ArrayList<>();
	List<MyTipOption> srcFileOptions;
	List<MyTipOption> srcMultimediaFileOptions;
	ScrollView scroll_tip_report;
	boolean isNeedShowGroupName = false;
	private SpellCheckerSession mScs;
	long tipId;
	byte[] tipIdBytes;
	byte[] messageIdBytes;
	Map<String, Map<String, List<MyTipOption>>> selectionMap = new HashMap<String, Map<String, List<MyTipOption>>>();
	List<TipDetailsEntity> infos = new ArrayList<>();
	LoadingDialog operateProgress;
	int oldProcess = 0;
	boolean isKeyBoardShow = false;
	int listType = 0;
	long totalLength = 0;
	long processLength = 0;
	boolean isReadReceive = false;
	boolean isReading = false;
	long sendTipId = 0;
	MessageEntity reSendMessageEntity;
	boolean isReadFailedTipFile = false;

	LoadingDialog loadingTipStateProgress;
	List<MyTipOption> fileOptions = new ArrayList<>();
	TextView tv_common_title;
	public static Map<String, MessageEntity> forwardInMap = new HashMap<String, MessageEntity>();
	public static Map<String, String> operateSendType = new HashMap<String, String>();
	public static int tip_operate_seq = 0;
	public static boolean isUpLoadTipFiles = false;
	public static int file_send_seq = 0;
	boolean isCancelReport = false;
	boolean isSendTip = false;
	boolean isAddHistoryDetalis = false;
	boolean isSetAdapter = false;
	public static int seqTipSeq = 0;
	public static List<String> downLoadFileUrls = new ArrayList<>();
	String filePath = "";
	GroupEntity forwardGroupEntity = null;
	long oldUpdateTime = 0;
	String senderTag = "";
	List<UserEntity> selectedList = new ArrayList<>();
	String locationInfo = "";
	String tipTimestamp = "";
	String forwardInfo = "";
	String commengInfo = "";
	String closeInfo = "";
	long clickTime = 0;
	String upTipFilePath = "";
	List<String> attachmentFilePaths = new ArrayList<>();
	List<String> needDeleteAttachmentFilePaths = new ArrayList<>();
	String tipJsonStr = "";
	String tipFilePath = "";
	File file;
	double latitude = 0;
	double longitude = 0;
	String address = "";
	RelativeLayout tip_type_relay;
	
	@Override
	protected void onStop() {
		// The shared playing path is cleared and the service stopped each time the screen stops,
		// so audio never continues once the screen is no longer visible.
		AudioPlayService.currentPlayPath = "";
		Intent it = new Intent();
		it.setClass(this, AudioPlayService.class);
		stopService(it);
		super.onStop();
	}

	@Override
	protected void onDestroy() {

		// The preview map is static and shared. It is cleared both here and in onCreate, so
		// previews from one screen never show in another.
		if (mediaNoticePreviewIconMap != null) {
			mediaNoticePreviewIconMap.clear();
		}

		// A newer instance sets Constants.mContext to itself in onCreate, possibly before this
		// instance is destroyed. The shared adapter view maps are cleared only when no
		// TipTypeActivity is current, so a newer screen's registered views are never wiped.
		if (Constants.mContext != null
				&& !(Constants.mContext instanceof TipTypeActivity)) {
			TipReportLineLayoutAdapter.downLoadProgressViews.clear();
			TipReportLineLayoutAdapter.img_delete_views.clear();
			TipReportLineLayoutAdapter.circle_processbar_icon_views.clear();
		}

		// This flag is static, so it reflects only the most recently created or destroyed
		// instance.
		isDestroy = true;
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These fields are static and shared by every instance, so each new screen resets them.
		// Otherwise state left by an earlier screen would carry over.
		title = "";
		isDestroy = false;
		isHasTitleOption = false;
		isReadingTipProcess = false;
		TIP_PROCESS_INFO_REQ_seq = 0;
		NOTICE_SEND_OUT_INFO_SEQ = 0;
		// operateSeq is incremented rather than reset, so each created instance gets a different
		// value. It starts at 1, so the first screen sees 2.
		operateSeq++;
		isNeedShowGroupName = getIntent().getBooleanExtra("isNeedShowGroupName",
				false);
		listType = getIntent().getIntExtra("listType", 0);
		showOperateLayType = getIntent().getIntExtra("showOperateLayType", 0);
		mediaNoticePreviewIconMap.clear();
		// The screen is kept on only when Constants.isChromeBook is set.
		if (Constants.isChromeBook) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		// The layout must be set before initView, or every findViewById call returns null.
		this.setContentView(R.layout.activity_tip_type);
		this.isHidden = true;
		// onDestroy compares against this value to decide whether the shared adapter maps may be
		// cleared.
		Constants.mContext = this;
		WindowManager wm = getWindowManager();
		screenWidth = wm.getDefaultDisplay().getWidth();
		// Order matters here. initView must find the views before initListener attaches handlers
		// to them.
		initView();
		initListener();
		initVarilad();
		// reSendMessageEntity starts null and is not set in onCreate itself. Resending runs only
		// if the init calls above assigned it.
		if (reSendMessageEntity != null) {
			reSendTipFiles(reSendMessageEntity);
		}
	}

	public void initView() {
		group_info_view = findViewById(R.id.group_info_view);
		tv_group_info = (TextView) findViewById(R.id.tv_group_info);
		if (isNeedShowGroupName) {
			group_info_view.setVisibility(View.VISIBLE);
			// This reads the static ChatActivity.groupEntity, which must be set whenever
			// isNeedShowGroupName is true.
			tv_group_info.setText(getString(R.string.ReportToGroupListActivity_str2)
					+ " "
					+ ChatActivity.groupEntity
							.getNoticeGroupName());
		}
		record_audio_anim = (RippleBackground) findViewById(R.id.record_audio_anim);
		audio_record_lay = findViewById(R.id.audio_record_lay);
		bottom_frame_lay = (FrameLayout) findViewById(R.id.bottom_frame_lay);
		bottom_frame_lay.setVisibility(View.GONE);
		tv_audio_time = (TextView) findViewById(R.id.record_info);
		iv_select_audio = (ImageView) findViewById(R.id.iv_select_audio);
		iv_delete_audio = (ImageView) findViewById(R.id.iv_delete_audio);
		iv_audio_icon = (ImageView) findViewById(R.id.iv_audio_record_icon);
		iv_record_audio_cancel = (ImageView) findViewById(R.id.iv_record_audio_cancel);
		close_lay = (LinearLayout) findViewById(R.id.close_lay);
		confirm_lay = (LinearLayout) findViewById(R.id.confirm_lay);
		forward_lay = (LinearLayout) findViewById(R.id.forward_lay);

		submit_lay = (LinearLayout) findViewById(R.id.submit_lay);
		split1 = findViewById(R.id.split1);
		split2 = findViewById(R.id.split2);
		split3 = findViewById(R.id.split3);
		scroll_tip_report = (ScrollView) findViewById(R.id.scroll_tip_report);
		linelayout_tip_report = (LinearLayout) findViewById(R.id.linelayout_tip_report);
		tv_title = (TextView) findViewById(R.id.tv_common_title);
		tv_send = (TextView) findViewById(R.id.tv_send);
		backImageView = (ImageView) findViewById(R.id.back_btn);
		backImageView.setVisibility(View.VISIBLE);
		// INVISIBLE keeps the send button's space in the title bar, unlike GONE.
		tv_send.setVisibility(View.INVISIBLE);
		tv_send.setText(R.string.Send);
		lv_options = (ListView) findViewById(R.id.lv_tip_options);
		tip_type_relay = (RelativeLayout)findViewById(R.id.tip_type_relay);
		operate_lay = (LinearLayout) findViewById(R.id.operate_lay);
		btn_submit = (ImageView) findViewById(R.id.btn_submit);
		btn_close = (ImageView) findViewById(R.id.btn_close);
		btn_forward = (ImageView) findViewById(R.id.btn_forward);
		btn_confirm = (ImageView) findViewById(R.id.btn_confirm);
	}

	public void initListener() {
		btn_confirm.setOnClickListener(this);
		tv_send.setOnClickListener(this);
		backImageView.setOnClickListener(this);
		btn_close.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		btn_forward.setOnClickListener(this);
		lv_options.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// toggleSoftInput flips the current keyboard state, so isHidden must match whether
				// the keyboard is really shown. Returning false lets the list still handle the
				// touch.
				if (!isHidden) {
					InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					keyboard.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					isHidden = true;
				}
				return false;
			}
		});
		lv_options.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Log.i("lujingang", "onItemSelected1");
				try {
					// Options tagged "Time" never toggle the keyboard. A bad position or a null
					// tag throws, is ignored, and leaves the keyboard as it was.
					if(myTipOptions == null || !myTipOptions.get(position).getTag().trim().equals("Time")){
						if (myTipOptions != null && myTipOptions.size() > 0) {
							InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							keyboard.toggleSoftInput(1, InputMethodManager.HIDE_NOT_ALWAYS);
						}
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	/**
	 * Cancels the timer task registered under -1019, then sends the tip files again.
	 */
	public void reSendTip() {
		MsgManager.stopTimerTaskMsg(-1019);
		sendTipFiles();
	}

}
