/*
 * Drives one tip screen for the current chat group in one of two modes, chosen in initVarilad from
 * the intent: composing a new tip from a form template, a saved draft or a failed message being
 * resent, or viewing a received tip with its process info and operate bar. The form rows live in
 * myTipOptions and are drawn by a TipReportLineLayoutAdapter, while selectionMap holds the
 * sub-rows belonging to chosen answers. Sending runs as a chain: sendTipFiles writes the .tip file
 * and queues attachment uploads, each upload slot arrives as handler message 9, then sendTips
 * sends the tip request, and its reply (message 1) uploads the .tip file and leads on to message
 * 3. Submit, close, decline and forward build fixed-layout byte bodies and record their sequence
 * numbers in static maps, so replies on the static handler can be matched to the request that
 * caused them. Many fields are static, reset in onCreate and reachable from other classes, and the
 * handler itself is rebuilt at the end of initVarilad.
 */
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
import com.zallania.jalsatec.handler.task.MsgUtil;
import com.zallania.jalsatec.service.AudioPlayService;
import com.zallania.jalsatec.utils.Constants;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import android.Manifest;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Message;
import android.widget.Toast;
import com.zallania.android.mobile_emergency.app.db.MessageDao;
import com.zallania.android.mobile_emergency.app.db.MySendTipDraftDao;
import com.zallania.buffer.IoBuffer;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.myservice.LocationActivity;
import com.zallania.jalsatec.activity.myservice.SeeLocationActivity;
import com.zallania.jalsatec.dialog.MyEditDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.jalsatec.utils.PermissionUtils;
import com.zallania.log.MyLog;
import com.zallania.support.HttpDownload;
import com.zallania.support.HttpSendFile;
import com.zallania.support.ReadSelfFile;
import com.zallania.support.ReadXmlFile;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import org.json.JSONArray;
import org.json.JSONException;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.textservice.TextServicesManager;
import com.zallania.jalsatec.adapter.ForwardNoticeGroupsAdapter;
import com.zallania.jalsatec.adapter.TipReportAdapter;
import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import org.json.JSONObject;
import android.provider.Settings;
import com.zallania.support.CreateXml;
import java.sql.Date;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Formatter;
import java.util.Locale;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import android.view.textservice.SentenceSuggestionsInfo;
import android.view.textservice.SuggestionsInfo;
import com.zallania.android.mobile_emergency.app.entity.HttpConnectEntity;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * Handles its own button clicks through onClick and acts as the listener for a spell-checker
 * session. The session is opened in onResume and closed in onPause, and both suggestion callbacks
 * at the end of the class are empty.
 */
@SuppressLint("NewApi")
public class TipTypeActivity extends BaseFragmentActivity implements View.OnClickListener,
		SpellCheckerSession.SpellCheckerSessionListener {
	/**
	 * Shared handler that worker threads, upload and download callbacks and this class post to. It
	 * stays null until the end of initVarilad and is set back to null on the paths that finish the
	 * activity, so senders here check it for null before posting.
	 */
	public static Handler handler;
	/**
	 * Result code that a file-choosing screen returns. onActivityResult forwards message 1 to the
	 * adapter's handler only when a REQUESTCODE_FILE result carries this code and an adapter
	 * exists.
	 */
	public static final int RESULT_CHOOSE_FILE = 100;
	private final static int REQUESTCODE_FILE = 9;
	/**
	 * Preview bitmaps keyed by string. The map is emptied both when a screen is created and when
	 * it is destroyed, so no bitmaps carry over from one instance to the next.
	 */
	public static Map<String, Bitmap> mediaNoticePreviewIconMap = new HashMap<String, Bitmap>();
	GroupEntity groupEntity;
	/**
	 * False from onCreate until onDestroy. Because it is static, it reflects whichever instance
	 * was most recently created or destroyed.
	 */
	public static boolean isDestroy = true;
	/**
	 * True while a process-info request for the viewed tip is outstanding. Message 4 dismisses the
	 * loading dialog only once this is false, and messages 13 and 18 are the places that clear it.
	 */
	public static boolean isReadingTipProcess = false;
	public static int NOTICE_SEND_OUT_INFO_SEQ = 0;
	/**
	 * Bumped on every onCreate. The template download threads capture its value when they start.
	 */
	public static int operateSeq = 1;
	public static Map<String, String> downingUrlsMap = new HashMap<String, String>();
	public static Map<String, Integer> downingProcessMap = new HashMap<String, Integer>();
	/**
	 * Display width and height, refreshed on each onResume.
	 */
	public static int w, h;
	/**
	 * Title text that goes into the JSON header of every outgoing request. It is cleared in
	 * onCreate, and when isHasTitleOption is set a blank value blocks sending in onClick.
	 */
	public static String title = "";
	/**
	 * whether there has title option.
	 */
	public static boolean isHasTitleOption = false;
	public static boolean isAnonymous = false;
	/**
	 * Request sequence numbers of reports sent for tips not listed in ChatActivity.myRevTipList.
	 * sendTips adds the sequence number, and the reply handler then swaps that entry for the new
	 * tip id, used as both key and value.
	 */
	public static Map<String, String> anoymousTipReportNoticeIds = new HashMap<String, String>();
	/**
	 * Sequence numbers of the requests this screen sends, stored as string keys with empty values.
	 */
	public static Map<String, String> tipReqIds = new HashMap<String, String>();
	/**
	 * Sequence number of the latest process-info request. It is also the key into
	 * tip_process_info_req_map and tipReqIds.
	 */
	public static int TIP_PROCESS_INFO_REQ_seq = 0;
	/**
	 * The tipId intent extra. A non-zero value means a received tip is being viewed; it selects
	 * the read branch in initVarilad, the history button, and the TipDetailsActivity jump in
	 * onClick.
	 */
	long getTipId;
	/**
	 * Set once an operation or report reply succeeds while composing. onBackPressed then returns
	 * result 1 to the caller.
	 */
	boolean isSendTipTypeSuccess = false;
	/**
	 * Maps each process-info request sequence number to its tip id. Message 13 uses it to name the
	 * cached XML file and the timestamp key for the reply.
	 */
	Map<String, String> tip_process_info_req_map = new HashMap<String, String>();
	/**
	 * Display width read in onCreate and passed to every adapter built here.
	 */
	int screenWidth = 0;
	/**
	 * The tip being viewed, or a fresh empty TipEntity when composing. Its id, name, sender and
	 * send time fill the byte bodies of submit, close, decline and forward.
	 */
	public static TipEntity tipEntity;
	/**
	 * Form type taken from the "tip" extra. Its trimmed lower-case name keys the drafts, and its
	 * file path names the template under default_tips.
	 */
	public static TipTypeEntity tipTypeEntity;

	ImageView backImageView, btn_submit, btn_forward, btn_close, btn_confirm;
	/**
	 * Multimedia row whose picture or video is being captured. onActivityResult matches rows by
	 * this option's id.
	 */
	public static MyTipOption recordTipOption;
	/**
	 * Read from the intent. With 0, the operate bar is set up when the tip appears in
	 * ChatActivity's process or submit lists. With 1 on an online tip in state 1, building the
	 * read-only form waits for message 13.
	 */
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
	/**
	 * True when the soft keyboard is judged hidden. The layout listener in onResume recomputes it,
	 * and the places that toggle the keyboard closed also set it back to true.
	 */
	public static boolean isHidden = true;
	PopupWindow popupWindow,pop_forward;
	int mScreenWidth, mScreenHeight;
	View group_info_view;
	TipReportLineLayoutAdapter tipReportLineLayoutAdapter;
	TipReportLineLayoutAdapter showTipAdapter;
	TextView tv_group_info, tv_forword;
	RippleBackground record_audio_anim;
	/**
	 * Drafts held in memory, keyed by trimmed lower-case tip name. They are kept in step with
	 * MySendTipDraftDao, which stores the same bytes per account and group.
	 */
	public static Map<String, TipDraft> tipDraftMap = new HashMap<String, TipDraft>();
	/**
	 * Rows of the form being edited or shown. The adapters are given this list, and sending, draft
	 * saving and isChanged all read it.
	 */
	List<MyTipOption> myTipOptions = new ArrayList<>();
	/**
	 * Snapshot of the form as first loaded, deep-copied by serialising and deserialising.
	 * isChanged compares against it to decide whether leaving should offer to save a draft.
	 */
	List<MyTipOption> srcTipOptions = new ArrayList<>();
	/**
	 * Sub-options of the Attachment rows (and, in the next field, of the Multimedia rows) gathered
	 * for the current send. After each upload, the entry whose value equals the uploaded path gets
	 * the upload URL as its value.
	 */
	List<MyTipOption> srcFileOptions;
	List<MyTipOption> srcMultimediaFileOptions;
	ScrollView scroll_tip_report;
	boolean isNeedShowGroupName = false;
	private SpellCheckerSession mScs;
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
	long tipId;
	byte[] tipIdBytes;
	byte[] messageIdBytes;
	/**
	 * Sub-rows of selected choices. The outer key is a choice row's name followed by its choice
	 * id, the inner key is the chosen option's name, and the value is the list of rows shown under
	 * that choice.
	 */
	Map<String, Map<String, List<MyTipOption>>> selectionMap = new HashMap<String, Map<String, List<MyTipOption>>>();
	/**
	 * Process detail entries; message 13 clears this list before reading a reply.
	 */
	List<TipDetailsEntity> infos = new ArrayList<>();
	LoadingDialog operateProgress;
	/**
	 * Highest upload percentage computed so far, so message 15 never lets the figure go backwards.
	 */
	int oldProcess = 0;
	boolean isKeyBoardShow = false;
	int listType = 0;
	/**
	 * Bytes to upload for the current send: the .tip file plus every existing attachment and
	 * multimedia file. Each finished upload subtracts its own file size.
	 */
	long totalLength = 0;
	/**
	 * Bytes sent so far, as reported by the progress callback of the running upload.
	 */
	long processLength = 0;
	boolean isReadReceive = false;
	boolean isReading = false;
	long sendTipId = 0;
	/**
	 * Failed tip message passed as the "reSendTip" extra. When present, the adapter is built with
	 * false instead of true, the send reuses the message's content and state code, and replies
	 * update its database row.
	 */
	MessageEntity reSendMessageEntity;
	/**
	 * Set when the tipEntity extra has id 0. The tip file is then read locally through the
	 * received-tip branch.
	 */
	boolean isReadFailedTipFile = false;

	LoadingDialog loadingTipStateProgress;
	/**
	 * Queue of sub-options whose files still need an upload slot. The first entry is requested
	 * first, and a successful upload removes every entry with the same path.
	 */
	List<MyTipOption> fileOptions = new ArrayList<>();
	TextView tv_common_title;
	/**
	 * Message entities built for forwards of send type 11, keyed by request sequence number.
	 */
	public static Map<String, MessageEntity> forwardInMap = new HashMap<String, MessageEntity>();
	/**
	 * Operation kind per request sequence number: "1" submit, "2" forward, "3" close, "4" decline.
	 * A failed reply uses it to pick the error text.
	 */
	public static Map<String, String> operateSendType = new HashMap<String, String>();
	/**
	 * Sequence number of the last submit, close, decline, forward or forward-list request. Message
	 * 1 treats a reply carrying this number as an operation result.
	 */
	public static int tip_operate_seq = 0;
	/**
	 * True while attachment uploads have to finish before the tip request. sendTips is called
	 * directly only when it is false.
	 */
	public static boolean isUpLoadTipFiles = false;
	/**
	 * Sequence number of the latest upload-slot request. It is reset to 0 whenever sending is
	 * abandoned.
	 */
	public static int file_send_seq = 0;
	/**
	 * Set when the progress dialog is dismissed or cancelled, or when a send fails. Upload
	 * callbacks check it, stop the timer task and, in progress callbacks, mark the transfer
	 * cancelled.
	 */
	boolean isCancelReport = false;
	/**
	 * True only while composing a new tip. onBackPressed uses it to choose between draft handling
	 * and a plain back.
	 */
	boolean isSendTip = false;
	/**
	 * Set once a history row has been prepared, so message 13 does not prepare another.
	 */
	boolean isAddHistoryDetalis = false;
	/**
	 * True once showTipAdapter has been built and the form made visible, so message 13 builds it
	 * at most once.
	 */
	boolean isSetAdapter = false;
	/**
	 * Sequence number of the last tip request from sendTips. Reply handling and upload callbacks
	 * act only while their own sequence number still equals it, so a late reply to an older send
	 * is ignored.
	 */
	public static int seqTipSeq = 0;
	/**
	 * URLs of process-info downloads in flight. Each DownTipProcessFileThread adds its URL when
	 * built and removes it when the download finishes or fails.
	 */
	public static List<String> downLoadFileUrls = new ArrayList<>();
	String filePath = "";
	GroupEntity forwardGroupEntity = null;
	/**
	 * Time of the last refresh done by message 12, used to space refreshes at least three seconds
	 * apart.
	 */
	long oldUpdateTime = 0;
	String senderTag = "";
	List<UserEntity> selectedList = new ArrayList<>();
	String locationInfo = "";
	/**
	 * Group tip timestamp captured when the form was loaded. If it differs when saving,
	 * initSaveToTipDraft drops the draft instead of saving it.
	 */
	String tipTimestamp = "";
	/**
	 * Last forward note, comment text and close text. The dialogs offer each one again the next
	 * time they open.
	 */
	String forwardInfo = "";
	String commengInfo = "";
	String closeInfo = "";
	/**
	 * Time of the last accepted click. onClick ignores clicks that come within one second of it.
	 */
	long clickTime = 0;
	/**
	 * Local path of the file whose upload slot was last requested; message 9 uploads this path.
	 */
	String upTipFilePath = "";
	/**
	 * Absolute paths of all files in this send. On a successful reply they are copied under
	 * tipAttachment/<tipId>.
	 */
	List<String> attachmentFilePaths = new ArrayList<>();
	/**
	 * Multimedia paths of this send, deleted after the final success reply.
	 */
	List<String> needDeleteAttachmentFilePaths = new ArrayList<>();
	/**
	 * JSON header with Title and Sender for the tip request. A resend uses the stored message
	 * content instead.
	 */
	String tipJsonStr = "";
	/**
	 * Path of the .tip file for this send: a new file under the group's sendTip folder, or the
	 * resent message's file.
	 */
	String tipFilePath = "";
	File file;
	/**
	 * Point and address last returned by the location picker; onActivityResult copies them into
	 * every Location row.
	 */
	double latitude = 0;
	double longitude = 0;
	String address = "";
	RelativeLayout tip_type_relay;
	
	/**
	 * Stops audio playback started from this screen whenever the screen leaves the foreground. It
	 * also clears the current play path so no item still looks as if it is playing.
	 */
	@Override
	protected void onStop() {
		AudioPlayService.currentPlayPath = "";
		Intent it = new Intent();
		it.setClass(this, AudioPlayService.class);
		stopService(it);
		super.onStop();
	}

	@Override
	protected void onDestroy() {

		if (mediaNoticePreviewIconMap != null) {
			mediaNoticePreviewIconMap.clear();
		}

		// The adapter's static view lists are cleared only when the current context is some other
		// kind of screen. While any TipTypeActivity, this one included, is the current context,
		// the lists are kept, so destroying an instance does not wipe views another instance is
		// showing.
		if (Constants.mContext != null
				&& !(Constants.mContext instanceof TipTypeActivity)) {
			TipReportLineLayoutAdapter.downLoadProgressViews.clear();
			TipReportLineLayoutAdapter.img_delete_views.clear();
			TipReportLineLayoutAdapter.circle_processbar_icon_views.clear();
		}

		// Marked after the cleanup, just before the platform teardown.
		isDestroy = true;
		super.onDestroy();
	}

	/**
	 * Static state is reset first because it outlives instances; then the layout is set, views are
	 * bound, listeners are attached and initVarilad loads the form. This order matters because
	 * initVarilad uses the bound views. A resend request found by initVarilad is started straight
	 * away.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title = "";
		// These statics may still hold values from a previous screen, so each new screen starts
		// them from a clean state.
		isDestroy = false;
		isHasTitleOption = false;
		isReadingTipProcess = false;
		TIP_PROCESS_INFO_REQ_seq = 0;
		NOTICE_SEND_OUT_INFO_SEQ = 0;
		operateSeq++;
		isNeedShowGroupName = getIntent().getBooleanExtra("isNeedShowGroupName",
				false);
		listType = getIntent().getIntExtra("listType", 0);
		showOperateLayType = getIntent().getIntExtra("showOperateLayType", 0);
		mediaNoticePreviewIconMap.clear();
		// Keeps the display on for the whole screen on that device kind.
		if (Constants.isChromeBook) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		this.setContentView(R.layout.activity_tip_type);
		this.isHidden = true;
		// Becomes the current context. Many handlers compare Constants.mContext against this class
		// before they show a dialog.
		Constants.mContext = this;
		WindowManager wm = getWindowManager();
		screenWidth = wm.getDefaultDisplay().getWidth();
		initView();
		initListener();
		initVarilad();
		if (reSendMessageEntity != null) {
			reSendTipFiles(reSendMessageEntity);
		}
	}

	/**
	 * Binds the layout's views to fields. The group banner is shown only when the intent asked for
	 * the group name, using ChatActivity.groupEntity, and the audio-record frame starts hidden.
	 */
	public void initView() {
		group_info_view = findViewById(R.id.group_info_view);
		tv_group_info = (TextView) findViewById(R.id.tv_group_info);
		if (isNeedShowGroupName) {
			group_info_view.setVisibility(View.VISIBLE);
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
		// The send button stays invisible until a form has loaded.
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

	/**
	 * Attaches click handling and list listeners. Touching the option list closes an open
	 * keyboard, and selecting any row other than a Time row toggles the keyboard.
	 */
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
					// An index past the end of myTipOptions throws inside get and is caught, so
					// such a selection does nothing.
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
	 * Restarts the send from the top. The timer task of the tip request is stopped first so it is
	 * not still running while sendTipFiles starts a new send.
	 */
	public void reSendTip() {
		MsgManager.stopTimerTaskMsg(MsgUtil.SEND_TIP_REQ);
		sendTipFiles();
	}


	/**
	 * Callbacks from DownTipProcessFileThread. Success passes the group id, saved path, timestamp
	 * and tip id, so the timestamp can be stored for the cache check in message 13.
	 */
	public interface TipProcessInfoDownloadCallBack {
		void onDownloadFail(String tipId);

		void onDownloadStart();

		void onDownloadSuccess(long groupId, String filePath, String timeStamp, String tipId);

		void onUpdateProgress();
	}

	/**
	 * Decides the screen mode from the intent and loads the form. A tipEntity with a non-zero id
	 * means viewing: process info is requested and the tip file is read or downloaded. Otherwise a
	 * new TipEntity is made and the form comes from a draft, a local template, or a template
	 * downloaded in the background. The handler that all later steps post to is created last.
	 */
	public void initVarilad() {
		isAnonymous = false;
		file_send_seq = 0;
		
		myProgress = new LoadingDialog(this,R.layout.view_tips_loading2);
		myProgress.setCancelable(true);
		myProgress.setCanceledOnTouchOutside(true);
		// Closing the progress dialog in any way abandons the send: upload callbacks see
		// isCancelReport, and the timer task of the tip request is stopped.
		myProgress.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				isCancelReport = true;
				file_send_seq = 0;
				try {
					MsgManager.stopTimerTaskMsg(MsgUtil.SEND_TIP_REQ);
				} catch (Exception e) {
				}
			}
		});
		myProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				isCancelReport = true;
				file_send_seq = 0;
				try {
					MsgManager.stopTimerTaskMsg(MsgUtil.SEND_TIP_REQ);
				} catch (Exception e) {
				}
			}
		});

		// operateProgress covers submit, close, decline and forward, while loadingTipStateProgress
		// covers loading the form and the process info.
		operateProgress = new LoadingDialog(this,R.layout.view_tips_loading2);
		operateProgress.setCancelable(true);
		operateProgress.setCanceledOnTouchOutside(true);
		loadingTipStateProgress = new LoadingDialog(this,R.layout.view_tips_loading2);
		loadingTipStateProgress.setCancelable(true);
		loadingTipStateProgress.setCanceledOnTouchOutside(true);
		
		groupEntity = ChatActivity.groupEntity;
		tipTypeEntity = (TipTypeEntity) getIntent().getSerializableExtra("tip");
		tipEntity = (TipEntity) getIntent().getSerializableExtra("tipEntity");
		// A tip with id 0 has no server copy, so its file is read locally through the read branch
		// further down.
		if(tipEntity!=null&&tipEntity.getTipId()==0) {
			Log.i("lujingang", "startActivity2 tipId="+tipEntity.getTipId());
			isReadFailedTipFile = true;
			
		}
		if (tipEntity != null && tipEntity.getTipId()!=0) {
			tv_title.setText(R.string.TipTypeActivity_str39);
			// States 1 and 2 allow operations; any other state hides the operate bar.
			if(tipEntity.getState()==1||tipEntity.getState()==2) {
				operate_lay.setVisibility(View.VISIBLE);
			}else {
				operate_lay.setVisibility(View.GONE);
			}
			if(!Constants.isOffline) {
				byte[] groupIdBytes = ByteUtil.longToByte(ChatActivity.groupEntity.getGroupId());
				byte[] tipIdBytes = ByteUtil.longToByte(tipEntity.getTipId());
				try {
					// Showing a dialog can throw while the window is not ready; that is caught so
					// the request still goes out.
					if(loadingTipStateProgress!=null&&!loadingTipStateProgress.isShowing()) {
						loadingTipStateProgress.show();
					}
				} catch (Exception e2) {
				}
				isReadingTipProcess = true;
				// The reply arrives as message 13. The map lets that handler find this tip id from
				// the reply's sequence number, and MsgManager starts a timer task for the same
				// number.
				TIP_PROCESS_INFO_REQ_seq = MsgHandler.TIP_PROCESS_INFO_REQ(tipIdBytes,groupIdBytes);
				tip_process_info_req_map.put(TIP_PROCESS_INFO_REQ_seq+"", tipEntity.getTipId()+"");
				MsgManager.startTimerTaskMsg(TIP_PROCESS_INFO_REQ_seq);
				tipReqIds.put(TIP_PROCESS_INFO_REQ_seq+"", "");
				
				boolean isFind = false;
				try {
					// Looks for the tip first in the group's process list for this tip name, then
					// in its submit list. A missing list throws and is caught, leaving isFind
					// false. A match ends the loop, so isFind reports whether any entry has this
					// id.
					List<TipEntity> list = ChatActivity.processTipMap.get(tipEntity.getTipsName());
					for (int i = 0; i < list.size(); i++) {
						if(list.get(i).getTipId()==tipEntity.getTipId()) {
							isFind = true;
							break;
						}else {
							isFind = false;
						}
					}
					// The operate bar is set up only when the tip is found and showOperateLayType
					// is 0.
					if(isFind&&showOperateLayType==0) {
						if(tipEntity.getState()==1||tipEntity.getState()==2) {
							operate_lay.setVisibility(View.VISIBLE);
						}else {
							operate_lay.setVisibility(View.GONE);
						}
						if(tipEntity!=null) {
							initOperateLayBtn(listType,tipEntity.getState());
						}
					}
				} catch (Exception e) {
				}

				if(!isFind) {
					try {
						List<TipEntity> list = ChatActivity.submitTipMap.get(tipEntity.getTipsName());
						for (int i = 0; i < list.size(); i++) {
							if(list.get(i).getTipId()==tipEntity.getTipId()) {
								isFind = true;
								break;
							}
						}
						if(isFind&&showOperateLayType==0) {
							if(tipEntity.getState()==1||tipEntity.getState()==2) {
								operate_lay.setVisibility(View.VISIBLE);
							}else {
								operate_lay.setVisibility(View.GONE);
							}
							if(tipEntity!=null) {
								initOperateLayBtn(listType,tipEntity.getState());
							}
						}
					} catch (Exception e) {
					}
				}
			}else {
				// Offline, no process info can be fetched, so the operate bar stays hidden.
				operate_lay.setVisibility(View.GONE);
			}
			isReadReceive = true;
			tv_send.setVisibility(View.INVISIBLE);
			if (tipEntity != null&&getTipId!=0 && tipEntity.getState() != 1) {
				tv_send.setVisibility(View.VISIBLE);
				tv_send.setText(R.string.history);
			}
			
			// Read markers live in preferences named tip_<account>_<groupId>, under the key
			// <tipId>_<state>. Example: tip 42 in state 2 uses key 42_2. The first open writes
			// value 42 and posts 72 to ChatActivity's handler; later opens find the key and skip
			// both steps.
			SharedPreferences isReadPreferences = getSharedPreferences(
					"tip_" + Constants.account + "_" + ChatActivity.groupEntity.getGroupId(), Context.MODE_PRIVATE);
			
			String checkTipId = isReadPreferences.getString(tipEntity.getTipId() + "_" + tipEntity.getState(), "");
			
			if (checkTipId.equals("")) {
				SharedPreferences preferences = Constants.mContext.getSharedPreferences(
						"tip_" + Constants.account + "_" + ChatActivity.groupEntity.getGroupId(), Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString(tipEntity.getTipId() + "_" + tipEntity.getState(), tipEntity.getTipId() + "");
				editor.commit();
				
				if(ChatActivity.handler!=null) {
					ChatActivity.handler.sendEmptyMessage(72);
				}
			}
			
		} else {
			// No tip id, so the screen is for composing a new report.
			tv_title.setText(R.string.TipTypeActivity_str38);
			isSendTip = true;
			tipEntity = new TipEntity();
			Log.i("lujingang", "startActivity3 tipId="+tipEntity.getTipId());
			if(operate_lay!=null) {
				operate_lay.setVisibility(View.GONE);
			}
		}
		
		// The tip id to read; 0 when composing.
		getTipId = getIntent().getLongExtra("tipId", 0);
		Log.i("lujingang", "getLongExtra tipId="+getTipId);
		
		// A non-zero id or a failed local tip selects the read branch; otherwise the form is built
		// for composing.
		if (getTipId != 0||isReadFailedTipFile) {
			if (tipEntity != null&&getTipId!=0 && tipEntity.getState() != 1) {
				tv_send.setVisibility(View.VISIBLE);
				tv_send.setText(R.string.history);
			}
			isReadReceive = true;
			
			// Default location of a received tip file is tips/<tipId>.tip in the group folder. A
			// "filePath" extra that names an existing file takes precedence.
			String saveTipFileName = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/"
					+ ChatActivity.groupEntity.getGroupId() + "/tips/" + getTipId + ".tip";
			
			try {
				String saveTipFileName_tmp = this.getIntent().getStringExtra("filePath");
				if(saveTipFileName_tmp!=null&&!saveTipFileName_tmp.equals("")) {
					File tmp = new File(saveTipFileName_tmp);
					if(tmp.exists()) {
						saveTipFileName = saveTipFileName_tmp;
					}
				}
			} catch (Exception e) {
			}
			
			// For members whose group role type is not 0 and a tip past state 1, a history row is
			// prepared and isAddHistoryDetalis is set, so message 13 does not prepare a second
			// one.
			if(!isReadFailedTipFile) {
				if(ChatActivity.groupEntity.getGroupRoleType()!=0) {
					String title2 = getString(R.string.TipTypeActivity_str14);
					MyTipOption myTipOption = new MyTipOption();
					myTipOption.setTag(title2);
					
					if(tipEntity.getState() != 1) {
						myTipOption.setValue("1");
						isAddHistoryDetalis = true;
					}					
				}
			}
			
			// Role type 0 hides the operate bar here.
			if(ChatActivity.groupEntity.getGroupRoleType()==0) {
				operate_lay.setVisibility(View.GONE);
			}
			
			File file = new File(saveTipFileName);
			// When the file is already present it is parsed at once; otherwise downRevTipFiles
			// downloads it and message 4 parses it.
			if (file.exists()) {
				List<MyTipOption> list = ReadSelfFile.readDefaultTipFile(false, file,selectionMap);
				if(list==null) {
					list = new ArrayList<MyTipOption>();
				}
				myTipOptions.addAll(list);
				
				// The last argument 1 selects the adapter form used for received tips; its
				// constructor lays the rows out.
				showTipAdapter = new TipReportLineLayoutAdapter(scroll_tip_report, linelayout_tip_report, ""+groupEntity.getGroupId(), TipTypeActivity.this, myTipOptions, true, selectionMap,screenWidth,getSupportFragmentManager(),1);
				// For an online tip in state 1 opened with showOperateLayType 1, the form stays
				// hidden here; message 13 shows it once the current state is known.
				if(showOperateLayType==1&&tipEntity.getState()==1&&!Constants.isOffline) {
					isSetAdapter = false;
				}else {
					isSetAdapter = true;
					linelayout_tip_report.setVisibility(View.VISIBLE);
					scroll_tip_report.setVisibility(View.VISIBLE);
					lv_options.setVisibility(View.GONE);
					
				}
				
				isReading = false;
			} else {
				// isReading keeps the loading dialog up in messages 13 and 18 until the download
				// finishes.
				isReading = true;
				downRevTipFiles();
			}
			
			lv_options.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (!isHidden) {
						((InputMethodManager) TipTypeActivity.this
								.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(
										0,
										InputMethodManager.HIDE_NOT_ALWAYS);
						isHidden = true;
					}
					return false;
				}
			});
		} else {
			// Composing: the template file name comes from the tip type, or from the failed
			// message when resending.
			reSendMessageEntity = (MessageEntity) getIntent().getSerializableExtra("reSendTip");
			String fileNameTmp = "";
			if(tipTypeEntity!=null) {
				fileNameTmp = tipTypeEntity.getFilePath();
			}
			String fileName = fileNameTmp;
			if(reSendMessageEntity!=null) {
				fileName = reSendMessageEntity.getFileUrl();
			}
			// Captured now so initSaveToTipDraft can tell whether the group's tip forms changed
			// while the user was editing.
			if (ChatActivity.groupEntity != null) {
				tipTimestamp = ChatActivity.groupEntity.getTipTimeStamp();
			}
			
			// Drafts are stored under the trimmed lower-case tip name, so names that differ only
			// in case or surrounding spaces find the same draft.
			TipDraft tipDraft = tipDraftMap.get(tipTypeEntity.getTipName().trim().toLowerCase());
			
			boolean isFaile = false;
			
			if(tipDraft!=null&&isSendTip) {
				if(tipDraft.getData()!=null) {
					try {
						// Deserialising the same bytes twice gives two independent lists:
						// myTipOptions is edited, while srcTipOptions stays as the saved state for
						// isChanged.
						myTipOptions = (ArrayList<MyTipOption>) byteArrayToObject(tipDraft.getData());
						srcTipOptions = (ArrayList<MyTipOption>) byteArrayToObject(tipDraft.getData());
					} catch (Exception e) {
						e.printStackTrace();
						isFaile = true;
					}
					if (myTipOptions == null) {
						myTipOptions = new ArrayList<MyTipOption>();
					}
				}
				
				
				if(tipDraft.getSelectionData()!=null) {
					try {
						selectionMap = (Map<String, Map<String, List<MyTipOption>>>) byteArrayToObject(tipDraft.getSelectionData());
						
						// Re-insert the saved sub-options of every selected choice after that choice
						try {
							for (int i = 0; i < myTipOptions.size(); i++) {
								MyTipOption option = myTipOptions.get(i);
								
								// Only choice options whose value is "1" bring their saved
								// sub-rows back.
								if (option.getTag().equals("Choice")) {
									List<MyTipOption> options = option.getOptions();
									for (int j = 0; j < options.size(); j++) {
										MyTipOption myTipOption = options.get(j);

										if (myTipOption.getValue().equals("1")) {
											if(selectionMap.get(option.getName()+option.getChoiceId())!=null) {
												List<MyTipOption> list = selectionMap.get(option.getName()+option.getChoiceId()).get(myTipOption.getName());
												// Inserting right after the choice keeps the
												// sub-rows in place, and when the choice is the last
												// row, appending puts them in the same position. The
												// loop then walks over the inserted rows, so a
												// Choice among them is expanded too. Example: a
												// choice at index 2 with three saved rows places
												// them at 3, 4 and 5.
												if (list != null && i < (myTipOptions.size() - 1)) {
													myTipOptions.addAll(i + 1, list);
												} else if(list != null){
													myTipOptions.addAll(list);
												}
											}
										}
									}
								}
							}
						} catch (Exception e) {
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Any failure to restore the draft falls back to the template further
						// down.
						isFaile = true;
					}
					
					if(selectionMap==null) {
						selectionMap = new HashMap<String, Map<String, List<MyTipOption>>>();
					}
				}
				
				// The anonymous choice is restored with the draft and later decides the state code
				// in sendTips.
				isAnonymous = tipDraft.isAnonymous();
				
				linelayout_tip_report.setVisibility(View.VISIBLE);
				scroll_tip_report.setVisibility(View.VISIBLE);
				lv_options.setVisibility(View.GONE);
				
				// A resend builds the adapter with false where the other paths pass true.
				if(reSendMessageEntity!=null) {
					tipReportLineLayoutAdapter = new TipReportLineLayoutAdapter(scroll_tip_report, linelayout_tip_report, ""+groupEntity.getGroupId(), TipTypeActivity.this, myTipOptions, false, selectionMap,screenWidth,getSupportFragmentManager());
				}else {
					tipReportLineLayoutAdapter = new TipReportLineLayoutAdapter(scroll_tip_report, linelayout_tip_report, ""+groupEntity.getGroupId(), TipTypeActivity.this, myTipOptions, true, selectionMap,screenWidth,getSupportFragmentManager());
				}
				
				isReading = false;
				
				tv_send.setVisibility(View.VISIBLE);
			}else {
				// The template path is default_tips/<fileName> in the group folder.
				String saveTipFileName = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/"
						+ ChatActivity.groupEntity.getGroupId() + "/default_tips";
				File file = new File(saveTipFileName+"/"+fileName);
				// The template is missing, so it is downloaded on a background thread using the
				// details ChatActivity cached for this tip name, and message 17 parses the file
				// once it is there. Any exception ends the thread without posting.
				if(!file.exists()) {
					if(loadingTipStateProgress!=null&&!loadingTipStateProgress.isShowing()) {
						loadingTipStateProgress.show();
					}
					
					new Thread() {
						public void run() {

							final int msgseq = operateSeq;

							try {
								final Bundle tipDownLoadBundle = ChatActivity.tipDownLoadMap.get(tipTypeEntity.getTipName());

								String url = tipDownLoadBundle.getString("url");
								String fileName2 = tipDownLoadBundle.getString("fileName");
								String dstPath = tipDownLoadBundle.getString("dstPath");
								String memberTimestamp = tipDownLoadBundle.getString("memberTimestamp");
								long groupId = tipDownLoadBundle.getLong("groupId");
								MyLog.write("lujingang", "downTipFile 1 groupId="+groupId);
								HttpDownload httpDownload = new HttpDownload(url, fileName2, dstPath, memberTimestamp, groupId+"");
								httpDownload.downTipFile(1);
								MyLog.write("lujingang", "downTipFile 2 dstPath="+dstPath);
								if (TipTypeActivity.handler != null) {
									Message message = new Message();
									message.what = 17;
									message.getData().putString("path", dstPath + "/" + fileName2);
									TipTypeActivity.handler.sendMessage(message);
								}
							} catch (Exception e) {
							}

							super.run();
						}
					}.start();
				}else {
					// Local template: it is parsed with true, then copied into srcTipOptions by
					// serialising and deserialising, so later edits do not touch the copy.
					myTipOptions = ReadSelfFile.readDefaultTipFile(true, file,selectionMap);
					try {
						byte[] selectionByte = null;
						try {
							ByteArrayOutputStream bo = new ByteArrayOutputStream();
							ObjectOutputStream oo;
							oo = new ObjectOutputStream(bo);
							oo.writeObject(myTipOptions);
							oo.close();
							selectionByte = bo.toByteArray();
							bo.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						srcTipOptions = (List<MyTipOption>) byteArrayToObject(selectionByte);
					} catch (Exception e) {
					}
					
					linelayout_tip_report.setVisibility(View.VISIBLE);
					scroll_tip_report.setVisibility(View.VISIBLE);
					lv_options.setVisibility(View.GONE);
					
					if(reSendMessageEntity!=null) {
						tipReportLineLayoutAdapter = new TipReportLineLayoutAdapter(scroll_tip_report, linelayout_tip_report, ""+groupEntity.getGroupId(), TipTypeActivity.this, myTipOptions, false, selectionMap,screenWidth,getSupportFragmentManager());
					}else {
						tipReportLineLayoutAdapter = new TipReportLineLayoutAdapter(scroll_tip_report, linelayout_tip_report, ""+groupEntity.getGroupId(), TipTypeActivity.this, myTipOptions, true, selectionMap,screenWidth,getSupportFragmentManager());
					}
					
					isReading = false;
					
					tv_send.setVisibility(View.VISIBLE);
				}
			}
			
			// A draft that failed to deserialise is replaced by the template, loaded the same way
			// as when no draft exists.
			if(isFaile) {
				String saveTipFileName = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/"
						+ ChatActivity.groupEntity.getGroupId() + "/default_tips";
				File file = new File(saveTipFileName+"/"+fileName);
				if(!file.exists()) {
					if(loadingTipStateProgress!=null&&!loadingTipStateProgress.isShowing()) {
						loadingTipStateProgress.show();
					}
					
					new Thread() {
						public void run() {

							final int msgseq = operateSeq;

							try {
								final Bundle tipDownLoadBundle = ChatActivity.tipDownLoadMap.get(tipTypeEntity.getTipName());

								String url = tipDownLoadBundle.getString("url");
								String fileName2 = tipDownLoadBundle.getString("fileName");
								String dstPath = tipDownLoadBundle.getString("dstPath");
								String memberTimestamp = tipDownLoadBundle.getString("memberTimestamp");
								long groupId = tipDownLoadBundle.getLong("groupId");
								MyLog.write("lujingang", "downTipFile 1 groupId="+groupId);
								HttpDownload httpDownload = new HttpDownload(url, fileName2, dstPath, memberTimestamp, groupId+"");
								httpDownload.downTipFile(1);
								MyLog.write("lujingang", "downTipFile 2 dstPath="+dstPath);
								if (TipTypeActivity.handler != null) {
									Message message = new Message();
									message.what = 17;
									message.getData().putString("path", dstPath + "/" + fileName2);
									TipTypeActivity.handler.sendMessage(message);
								}
							} catch (Exception e) {
							}

							super.run();
						}
					}.start();
				}else {
					myTipOptions = ReadSelfFile.readDefaultTipFile(true, file,selectionMap);
					
					linelayout_tip_report.setVisibility(View.VISIBLE);
					scroll_tip_report.setVisibility(View.VISIBLE);
					lv_options.setVisibility(View.GONE);
					if(reSendMessageEntity!=null) {
						tipReportLineLayoutAdapter = new TipReportLineLayoutAdapter(scroll_tip_report, linelayout_tip_report, ""+groupEntity.getGroupId(), TipTypeActivity.this, myTipOptions, false, selectionMap,screenWidth,getSupportFragmentManager());
					}else {
						tipReportLineLayoutAdapter = new TipReportLineLayoutAdapter(scroll_tip_report, linelayout_tip_report, ""+groupEntity.getGroupId(), TipTypeActivity.this, myTipOptions, true, selectionMap,screenWidth,getSupportFragmentManager());
					}
					isReading = false;
				}
			}
		}
		
		// Placeholders so that later getter calls on these fields do not meet null.
		if(groupEntity==null) {
			groupEntity = new GroupEntity();
		}

		if (tipTypeEntity == null) {
			tipTypeEntity = new TipTypeEntity();
		}
		
		// A received tip past state 1 turns the send button into a history button.
		if (tipEntity != null&&getTipId!=0 && tipEntity.getState() != 1) {
			tv_send.setVisibility(View.VISIBLE);
			tv_send.setText(R.string.history);
		}

		// Dispatches on msg.what. Replies to protocol requests carry "len", "data" and a sequence
		// number in the message data; the other codes come from threads, callbacks and screens
		// that post here.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// Reply handling for the tip request and for operations. The sequence number
				// decides whether this is the report sent by sendTips or an operation.
				if (msg.what == 1) {
					Bundle bundle = msg.getData();
					int len = bundle.getShort("len");
					byte[] data = bundle.getByteArray("data");
					int msgseq = bundle.getInt("seq");
					String fileUrl = null;
					// The result stays 2 unless a tag 1 item says otherwise, so a reply without a
					// result counts as a failure.
					int result = 2;
					// Any reply ends the timer task of the tip request.
					MsgManager.stopTimerTaskMsg(MsgUtil.SEND_TIP_REQ);

					// TLV list: 2-byte count, then per item 1-byte tag, 2-byte length, value
					if (len > 0 && data != null && data.length >= 2) {
						byte[] bytes = new byte[2];
						System.arraycopy(data, 0, bytes, 0, 2);
						int count = ByteUtil.bytesToShort(bytes, 0);
						// Example: an item at offset 2 has its tag at byte 2, its length in bytes
						// 3 and 4 and its value from byte 5, so a 4-byte value moves the next item
						// to offset 9.
						if (count > 0) {
							int from = 2;
							for (int i = 0; i < count; i++) {
								// Parsing stops when the tag and length would run past the data,
								// and below when the value would; items already read keep their
								// values.
								if (from + 3 > data.length) {
									break;
								}
								byte[] temp = new byte[1];
								System.arraycopy(data, from, temp, 0, temp.length);
								from += temp.length;
								byte seq = temp[0];

								temp = new byte[2];
								System.arraycopy(data, from, temp, 0, temp.length);
								from += temp.length;
								int length = ByteUtil.bytesToShort(temp, 0);
								if (length < 0 || from + length > data.length) {
									break;
								}

								temp = new byte[length];
								System.arraycopy(data, from, temp, 0, temp.length);
								from += temp.length;

								if (length > 0) {
									switch (seq) {
									case 1:
										result = ByteUtil.bytesToInt(temp, 0);
										Log.i("lujingang", "result:" + result);
										break;
									case 2:
										tipId = ByteUtil.bytesToLong(temp, 0);
										Log.i("lujingang", "tipId1:" + tipId+"msgseq="+msgseq);
										// An anonymous report was registered under its request
										// sequence number. Now that the tip id is known, the entry
										// moves to that id.
										if(anoymousTipReportNoticeIds.get(""+msgseq)!=null) {
											Log.i("lujingang", "tipId2:" + tipId+"msgseq="+msgseq);
											anoymousTipReportNoticeIds.remove(""+msgseq);
											anoymousTipReportNoticeIds.put(tipId+"",tipId+"");
										}
										// The raw id bytes are kept for the send-out notice in
										// message 3.
										tipIdBytes = temp;
										break;
									case 3:
										fileUrl = ByteUtil.getStringFromByteArray(temp, 0, length);
										Log.i("lujingang", "fileUrl:" + fileUrl);
										break;
									case 4:
										String fileToken = ByteUtil.getStringFromByteArray(temp, 0, length);
										Log.i("lujingang", "fileToken:" + fileToken);
										break;
									case 5:
										long sendResGroupId = ByteUtil.bytesToLong(temp, 0);
										Log.i("lujingang", "sendResGroupId:" + sendResGroupId);
										break;

									case 6:
										int sendResMessageType = temp[0];
										Log.i("lujingang", "sendResMessageType:" + sendResMessageType);
										break;

									case 7:
										long sendResPCFlag = ByteUtil.bytesToLong(temp, 0);
										Log.i("lujingang", "sendResPCFlag:" + sendResPCFlag);
										break;
									case 9:
										int sendResTime = ByteUtil.bytesToInt(temp, 0);
										Log.i("zhujian", "sendResTime:" + sendResTime);
										// A resend takes the send time from the reply as both its
										// send and message time.
										if(reSendMessageEntity!=null) {
											reSendMessageEntity.setSendTime(sendResTime);
											reSendMessageEntity.setMessageTime(sendResTime);
										}
										break;
									}
								}
							}
						}
					}
					
					if (operateProgress != null && operateProgress.isShowing()) {
						operateProgress.dismiss();
					}

					MyLog.write("SendTip res", "msgseq=" + msgseq + "seqTipSeq=" + seqTipSeq+"result="+result);
					// On success, every file of this send is copied into tipAttachment/<tipId> on
					// a background thread, so the attachments can be found by the new tip id.
					if (result == 1) {
						new Thread() {
							public void run() {

								try {
									
									for (int i = 0; i < attachmentFilePaths.size(); i++) {
										File srcfile = new File(attachmentFilePaths.get(i));
										Log.i("lujingang", "copy srcfilepath="+attachmentFilePaths.get(i));
										if(srcfile.exists()) {
											String dstPath = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/"
													+ ChatActivity.groupEntity.getGroupId() + "/tipAttachment/" + tipId;
											File desFile = new File(dstPath);
											if (!desFile.exists()) {
												desFile.mkdirs();
											}
											dstPath = dstPath + "/" + srcfile.getName();
											Log.i("lujingang", "copy filepath="+dstPath);
											copyFile(dstPath, srcfile);
										}
									}		
								} catch (Exception e) {
								}
								
								super.run();
							}
						}.start();
						Log.i("lujingang", "SendTip res msgseq=" + msgseq + "seqTipSeq=" + seqTipSeq);
						// A reply to the latest report. A resend takes the new id and state 2 in
						// the database, and when the reply carries an upload URL the .tip file is
						// uploaded there.
						if (msgseq == seqTipSeq) {
							if(reSendMessageEntity!=null) {
								MainActivity.revedMessgeIDs.put(tipId+"","");
								
								reSendMessageEntity.setMessageId(tipId);
								reSendMessageEntity.setTipId(tipId);
								reSendMessageEntity.setMessageState(2);
								new MessageDao(TipTypeActivity.this).updateMessageStateById(reSendMessageEntity,Constants.account);
							}
							if (fileUrl != null && !fileUrl.equals("")) {
								// The timer task runs again while the .tip file uploads.
								MsgManager.startTimerTaskMsg(MsgUtil.SEND_TIP_REQ);
								final String url = fileUrl;

								new Thread() {
									public void run() {

										try {
											File tipFileDir = new File(FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/"
													+ ChatActivity.groupEntity.getGroupId() + "/tips");

											if (!tipFileDir.exists()) {
												tipFileDir.mkdirs();
											}
											
											String saveTipFileName = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/"
													+ ChatActivity.groupEntity.getGroupId() + "/tips/" + tipId + ".tip";
											// The copy under tips/<tipId>.tip lets the report be
											// reopened by id later, which is the path the read
											// branch expects.
											File srcTipFile = new File(tipFilePath);
											if(srcTipFile.exists()){
												copyFile(saveTipFileName, new File(tipFilePath));
											}
										} catch (Exception e) {
										}
										
										// Uploads to the returned URL with "&c=upload" added. The
										// callbacks keep their sequence number, so callbacks
										// belonging to an older send are ignored.
										HttpSendFile httpSendFile = new HttpSendFile(url + "&c=upload", tipFilePath, new HttpSendFile.HttpSendFileListener() {
											
											@Override
											public void onSuccess(MessageEntity param, int fileType) {
												Log.i("lujingang", "SEND_TIP_file Success 1");
												// Cancelling the progress dialog abandons the
												// upload: the callback stops the timer task and does
												// nothing else.
												if(isCancelReport) {
													MsgManager.stopTimerTaskMsg(MsgUtil.SEND_TIP_REQ);
													return;
												}
												File file = new File(tipFilePath);
												totalLength -= file.length();
												Log.i("lujingang", "SEND_TIP_file Success 2"+"tipFilePath="+tipFilePath+"file.exists()="+file.exists());
												// Message 3 follows only when this screen is still
												// current and this is still the latest send.
												if(Constants.mContext instanceof TipTypeActivity&&msgseq == seqTipSeq) {
													Log.i("lujingang", "SEND_TIP_file Success 3");
													if(handler!=null) {
														handler.sendEmptyMessage(3);
													}
												}
											}
											
											@Override
											public void onProgress(MessageEntity param) {
												if(isCancelReport) {
													param.setCancelUpLoadOrDown(true);
													MsgManager.stopTimerTaskMsg(MsgUtil.SEND_TIP_REQ);
													return;
												}
												// Progress counts only for the latest send; each
												// report triggers the percentage update in message
												// 15.
												if(param!=null&&msgseq == seqTipSeq) {
													processLength = param.getSendLen();
												}
												if(handler!=null&&msgseq == seqTipSeq) {
													handler.sendEmptyMessage(15);
												}
											}
											
											@Override
											public void onFail(MessageEntity param, int fileType) {
												Log.i("lujingang", "SEND_TIP_file failed 1");
												if(isCancelReport) {
													MsgManager.stopTimerTaskMsg(MsgUtil.SEND_TIP_REQ);
													return;
												}
												
												Log.i("lujingang", "SEND_TIP_file failed 2");
												// A failure on a resend posts 14, the send-failure
												// message; other failures post 4.
												if(reSendMessageEntity!=null&&msgseq == seqTipSeq) {
													if(handler!=null) {
														handler.sendEmptyMessage(14);
													}
												}else {
													if(handler!=null&&msgseq == seqTipSeq) {
														handler.sendEmptyMessage(4);
													}
												}
											}
										}, msgseq);
										httpSendFile.UpFileSocket();
									}
								}.start();
							}
						} else if(msgseq == tip_operate_seq) {
							if (operateProgress != null && operateProgress.isShowing()) {
								operateProgress.dismiss();
							}
							if(getTipId==0){
								if(tv_send!=null) {
									tv_send.setVisibility(View.INVISIBLE);								
								}

								if(myTipOptions!=null) {
									// Stepping back after each removal revisits the slot the next
									// row moved into. Example: with tags Text, Result, Time, Text
									// is removed at 0, Result stays at 0, and Time is removed at
									// 1, leaving only Result.
									for (int i = 0; i<myTipOptions.size(); i++) {
										if(!myTipOptions.get(i).getTag().equals("Result")) {
											myTipOptions.remove(i);
											i--;
										}
									}
								}

								isSendTipTypeSuccess = true;
								
								if(tipReportLineLayoutAdapter!=null) {
									tipReportLineLayoutAdapter.notifyDataSetChanged();
								}
								
								// The sent form no longer needs its draft, in memory or in the
								// database.
								try {
									String draftKey = tipTypeEntity.getTipName().trim().toLowerCase();
									tipDraftMap.remove(draftKey);
									MySendTipDraftDao tipDraftDao = new MySendTipDraftDao(Constants.mContext);
									tipDraftDao.deleteTipDraft(Constants.account, draftKey, ""+ChatActivity.groupEntity.getGroupId());
								} catch (Exception e) {
								}
							}else {
								TipTypeActivity.this.finish();
								handler = null;
							}
						}
						
					} else if (result == 2) {
						try {
							if (myProgress != null && myProgress.isShowing()) {
								myProgress.dismiss();
								isCancelReport = true;
								file_send_seq = 0;
							}
							
							if (operateProgress != null && operateProgress.isShowing()) {
								operateProgress.dismiss();
							}
							if (Constants.mContext != null&&Constants.mContext instanceof TipTypeActivity) {
								String title = getString(R.string.TipTypeActivity_str24);
								String operateType = operateSendType.get(msgseq+"");
								if(operateType!=null) {
									if (operateType.equals("1")) {
										title = getString(R.string.TipTypeActivity_str35);
									}else if (operateType.equals("2")) {
										title = getString(R.string.TipTypeActivity_str34);
									}else if (operateType.equals("3")) {
										title = getString(R.string.TipTypeActivity_str36);
									}else {
										title = getString(R.string.TipTypeActivity_str24);
									}
								}else {
									title = getString(R.string.TipTypeActivity_str24);
								}
								MyMessageDialog.Builder builder = new MyMessageDialog.Builder(TipTypeActivity.this);
								builder.setCommentStr(title);
								builder.setNegtiveInVisiable(true);
								builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
								builder.create().show();
							}
						} catch (Exception e) {
						}
					}
		
				} else if(msg.what == 2) {
					Bundle bundle = msg.getData();
					int len = bundle.getShort("len");
					byte[] data = bundle.getByteArray("data");
					int result = 2;
					
					if (len > 0 && data != null && data.length >= 2) {
						byte[] bytes = new byte[2];
						System.arraycopy(data, 0, bytes, 0, 2);
						int count = ByteUtil.bytesToShort(bytes, 0);
						if (count > 0) {
							int from = 2;
							for (int i = 0; i < count; i++) {
								if (from + 3 > data.length) {
									break;
								}
								byte[] temp = new byte[1];
								System.arraycopy(data, from, temp, 0, temp.length);
								from += temp.length;
								byte seq = temp[0];

								temp = new byte[2];
								System.arraycopy(data, from, temp, 0, temp.length);
								from += temp.length;
								int length = ByteUtil.bytesToShort(temp, 0);
								if (length < 0 || from + length > data.length) {
									break;
								}

								temp = new byte[length];
								System.arraycopy(data, from, temp, 0, temp.length);
								from += temp.length;

								if (length > 0) {
									switch (seq) {
									case 1:
										result = ByteUtil.bytesToInt(temp, 0);
										// Returning here skips the rest of the handler, including
										// the dialog dismissal below.
										if (result == 2) {
											return;
										}

										break;

									case 2:
										ByteUtil.bytesToInt(temp, 0);
										break;

									case 3:
										ByteUtil.bytesToLong(temp, 0);
										break;

									case 4:
										ByteUtil.bytesToLong(temp, 0);
										break;
									}
								}
							}
						}
					}
					
					// The progress dialog closes on any reply that gets this far, and its dismiss
					// listener runs as well.
					if (myProgress != null && myProgress.isShowing()) {
						myProgress.dismiss();
						isCancelReport = true;
						file_send_seq = 0;
					}
					MsgManager.stopTimerTaskMsg(MsgUtil.SEND_TIP_REQ);
					if (result == 1) {
						try {
							String saveTipFileName = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/"
									+ ChatActivity.groupEntity.getGroupId() + "/tips/" + tipId + ".tip";
							// On success, the local .tip copies, the tipAttachment folder for this
							// id and the sent multimedia files are removed. DeleteFile empties the
							// folder tree but keeps the folders.
							File file1 = new File(tipFilePath);
							File file2 = new File(saveTipFileName);
							
							if (file1.exists()) {
								file1.delete();
							}
							
							if(file2.exists()) {
								boolean delete = file2.delete();
								Log.i("lujingang", "delete1 file="+delete);
							}
							
							String dstPath = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/"
									+ ChatActivity.groupEntity.getGroupId() + "/tipAttachment/" + tipId;
							File desFile = new File(dstPath);
							if (desFile.exists()) {
								DeleteFile(desFile);
							}

							if(needDeleteAttachmentFilePaths!=null) {
								for (int i = 0; i < needDeleteAttachmentFilePaths.size(); i++) {
									File file = new File(needDeleteAttachmentFilePaths.get(i));
									boolean delete = file.delete();
									Log.i("lujingang", "delete3 file="+delete);
								}
							}
						
						} catch (Exception e) {
						}
						
						// A resend is finished: its row goes to state 0 and the screen closes.
						if(reSendMessageEntity!=null) {
							reSendMessageEntity.setMessageState(0);
							new MessageDao(TipTypeActivity.this).updateMessageStateById(reSendMessageEntity,Constants.account);						
							TipTypeActivity.this.finish();
							handler = null;
							return;
						}
						
						// A new report is cut down to its Result rows, just as after an operation
						// reply.
						if(getTipId == 0){
							if(tv_send!=null) {
								tv_send.setVisibility(View.INVISIBLE);								
							}
							
							if(myTipOptions!=null) {
								for (int i = 0; i<myTipOptions.size(); i++) {
									if(!myTipOptions.get(i).getTag().equals("Result")) {
										myTipOptions.remove(i);
										i--;
									}
								}
							}
							
							isSendTipTypeSuccess = true;
							
							if(tipReportLineLayoutAdapter!=null) {
								tipReportLineLayoutAdapter.notifyDataSetChanged();
							}
							
							try {
								String draftKey = tipTypeEntity.getTipName().trim().toLowerCase();
								tipDraftMap.remove(draftKey);
								
								MySendTipDraftDao tipDraftDao = new MySendTipDraftDao(Constants.mContext);
								tipDraftDao.deleteTipDraft(Constants.account, draftKey, ""+ChatActivity.groupEntity.getGroupId());
							} catch (Exception e) {
							}
							// The screen stays open only if some remaining row has a name or a
							// filled sub-value to show.
							if(!isTIPExitsResultInfo(myTipOptions)) {
								TipTypeActivity.this.finish();
								handler = null;
							}
						}else {
							TipTypeActivity.this.finish();
							handler = null;
						}
					} 
				} else if (msg.what == 3) {
					Log.i("lujingang", "NOTICE_SEND_OUT_INFO1");
					if(tipIdBytes!=null) {
						Log.i("lujingang", "NOTICE_SEND_OUT_INFO2");
						if(reSendMessageEntity!=null) {
							String saveTipFileName = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/"
									+ ChatActivity.groupEntity.getGroupId() + "/tips/" + tipId + ".tip";
							reSendMessageEntity.setFileUrl(saveTipFileName);
							new MessageDao(TipTypeActivity.this).updateMessageStateById(reSendMessageEntity,Constants.account);						
						}
						Log.i("lujingang", "NOTICE_SEND_OUT_INFO3");							
						NOTICE_SEND_OUT_INFO_SEQ = MsgHandler.NOTICE_SEND_OUT_INFO(tipIdBytes);
					}
				} else if (msg.what == 4) {
					
					String saveTipFileName = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/"
							+ ChatActivity.groupEntity.getGroupId() + "/tips/" + getTipId + ".tip";
					File file = new File(saveTipFileName);
					Log.i("lujingang", "下载后 解析数据 file.exists()="+file.exists());
					if (file.exists()) {
						List<MyTipOption> list = ReadSelfFile.readDefaultTipFile(false, file,selectionMap);
						if(list==null) {
							list = new ArrayList<MyTipOption>();
						}
						myTipOptions.clear();
						myTipOptions.addAll(list);
						showTipAdapter = new TipReportLineLayoutAdapter(scroll_tip_report, linelayout_tip_report, ""+groupEntity.getGroupId(), TipTypeActivity.this, myTipOptions, true, selectionMap,screenWidth,getSupportFragmentManager(),1);
						// The same deferral rule as in initVarilad: an online state-1 tip opened
						// with showOperateLayType 1 waits for message 13.
						if(showOperateLayType==1&&tipEntity.getState()==1&&!Constants.isOffline) {
							isSetAdapter = false;
						}else {
							isSetAdapter = true;
							linelayout_tip_report.setVisibility(View.VISIBLE);
							scroll_tip_report.setVisibility(View.VISIBLE);
							lv_options.setVisibility(View.GONE);
						}
						
						tv_send.setVisibility(View.INVISIBLE);
						if (tipEntity != null&&getTipId!=0 && tipEntity.getState() != 1) {
							tv_send.setVisibility(View.VISIBLE);
							tv_send.setText(R.string.history);
						}
					}else {
						if(Constants.mContext!=null&&Constants.mContext instanceof TipTypeActivity&&tipEntity!=null&&tipEntity.getTipId()>0) {
							MyMessageDialog.Builder builder = new MyMessageDialog.Builder(TipTypeActivity.this);
							builder.setCommentStr(R.string.TipTypeActivity_str37);
							builder.setTitle(R.string.dialog_title);
							builder.setPositiveButton(R.string.retry, new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									try {
										dialog.dismiss();
									} catch (Exception e) {
									}
									// Retry repeats the download only when online; offline it
									// shows a network error instead.
									if(!Constants.isOffline) {
										try {
											if(loadingTipStateProgress!=null&&!loadingTipStateProgress.isShowing()) {
												loadingTipStateProgress.show();
											}
										} catch (Exception e2) {
										}
										isReading = true;
										downRevTipFiles();
									}else {
										if(Constants.mContext!=null) {
											MyMessageDialog.Builder builder = new MyMessageDialog.Builder(Constants.mContext);
											builder.setCommentStr(R.string.network_error);
											builder.setTitle(R.string.dialog_title);
											builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													try {
														dialog.dismiss();
													} catch (Exception e) {
													}
												}
											});
											builder.setNegtiveInVisiable(true);
											builder.create().show();
										}
									}
			
								}
							});
							builder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									try {
										dialog.dismiss();
									} catch (Exception e) {
									}
								}
							});
							builder.create().show();
						}
					}
				
					// The loading dialog waits for both the tip file and the process info, so it
					// closes here only once the process info is done.
					if(loadingTipStateProgress!=null&&loadingTipStateProgress.isShowing()&&!isReadingTipProcess) {
						loadingTipStateProgress.dismiss();
					}
					
				} else if (msg.what == 5) {
					double latitude = msg.getData().getDouble("latitude");
					double longitude = msg.getData().getDouble("longitude");
					Intent intent = new Intent();
					intent.setClass(TipTypeActivity.this, LocationActivity.class);
					intent.putExtra("isChooseTipLocation", true);
					intent.putExtra("latitude", latitude);
					intent.putExtra("longitude", longitude);
					TipTypeActivity.this.startActivityForResult(intent, 1);
				} else if (msg.what == 6) {
					double latitude = msg.getData().getDouble("latitude");
					double longitude = msg.getData().getDouble("longitude");
					String address = msg.getData().getString("address");
					Intent intent = new Intent();
					intent.setClass(TipTypeActivity.this, SeeLocationActivity.class);
					intent.putExtra("latitude", latitude);
					intent.putExtra("longitude", longitude);
					if (address != null) {
						intent.putExtra("address", address);
					}
					TipTypeActivity.this.startActivity(intent);
				} else if (msg.what == 7) {
					List<GroupEntity> tempList = new ArrayList<GroupEntity>();
					short len = msg.getData().getShort("len");
					byte[] data = msg.getData().getByteArray("data");

					if (len > 0 && data != null && data.length >= 2) {
						byte[] bytes = new byte[2];
						System.arraycopy(data, 0, bytes, 0, 2);
						int count = ByteUtil.bytesToShort(bytes, 0);
						Log.i("lujingang", "count=" + count);
						if (count > 0) {
							int from = 2;
							for (int i = 0; i < count; i++) {
								if (from + 3 > data.length) {
									break;
								}
								byte[] temp = new byte[1];
								System.arraycopy(data, from, temp, 0, temp.length);
								from += temp.length;
								byte seq = temp[0];

								temp = new byte[2];
								System.arraycopy(data, from, temp, 0, temp.length);
								from += temp.length;
								int length = ByteUtil.bytesToShort(temp, 0);
								if (length < 0 || from + length > data.length) {
									break;
								}

								temp = new byte[length];
								System.arraycopy(data, from, temp, 0, temp.length);
								from += temp.length;

								Log.i("lujingang", "seq=" + seq + "length=" + length);
								if (length > 0) {
									switch (seq) {

									case 3:
										// each entry: 8-byte group id followed by a 64-byte group name
										int sum = temp.length / (8 + 64);
										int fromIndex = 0;
										for (int k = 0; k < sum; k++) {
											byte[] byteType = new byte[8];
											byte[] byteGroupName = new byte[64];

											System.arraycopy(temp, fromIndex, byteType, 0, 8);
											fromIndex += 8;

											System.arraycopy(temp, fromIndex, byteGroupName, 0, 64);
											fromIndex += 64;
											long groupId = ByteUtil.bytesToLong(byteType, 0);

											GroupEntity groupEntity = new GroupEntity();
											// The 64 name bytes are decoded with the default
											// charset and trimmed, which also removes trailing
											// zero padding.
											String byteGroupNameStr = new String(byteGroupName);
											groupEntity.setNoticeGroupName(byteGroupNameStr.trim());
											groupEntity.setGroupId(groupId);

											Log.i("lujingang", "groupId=" + groupId);

											// The group the user is currently in is left out.
											if (groupId != Constants.inGroupId) {
												tempList.add(groupEntity);
											}
										}

										break;
									case 1:
										byte booleanValue = temp[0];
										break;
									}
								}
							}
						}
					}

					// With no other group, a message says so; with groups, the picker opens. Both
					// happen only while the loading dialog is still up, so a request the user
					// cancelled shows nothing.
					if (tempList.size() == 0) {
						if (operateProgress != null && operateProgress.isShowing()) {
							try {
								if (operateProgress != null && operateProgress.isShowing()) {
									operateProgress.dismiss();
								}
							} catch (Exception e) {
							}

							MyMessageDialog.Builder builder = new MyMessageDialog.Builder(TipTypeActivity.this);
							builder.setCommentStr(R.string.TipManageActivity_str11);
							builder.setTitle(R.string.dialog_title);
							builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							builder.setNegtiveInVisiable(true);
							builder.create().show();
						}
						return;
					}

					if (operateProgress != null && operateProgress.isShowing()) {
						try {
							if (operateProgress != null && operateProgress.isShowing()) {
								operateProgress.dismiss();
							}
						} catch (Exception e) {
						}
						showForwardDialog(tempList);
					}
				}else if (msg.what == 8){
					String note = msg.getData().getString("comment");
					forward(groupEntity, note, (byte) 10, MyEditDialog.Builder.selectGroupEntity.getNoticeGroupName(), groupEntity.getGroupId(), MyEditDialog.Builder.selectGroupEntity.getGroupId());
				} else if (msg.what == 9) {
					byte[] data = msg.getData().getByteArray("data");
					if (data == null || data.length < 2) {
						return;
					}
					byte[] bytes = new byte[2];
					System.arraycopy(data, 0, bytes, 0, 2);
					int count = ByteUtil.bytesToShort(bytes, 0);
					Log.i("zhujian", "count:" + count);
					// A count of 0 means there is no result to read.
					if(count==0) {
						return;
					}
					// skip the count (2), tag (1) and length (2) of the first item to reach its 4-byte result
					int from = 5;
					if (data.length < from + 4) {
						return;
					}
					byte[] temp = new byte[4];
					
					System.arraycopy(data, from, temp, 0, temp.length);
					from += temp.length;
					int result = ByteUtil.bytesToInt(temp, 0);
					
					Log.i("zhujian", "count:" + count+"result="+result);
					
					// Data longer than 8 bytes means something follows the 4-byte result at
					// offsets 5 to 8.
					if(result == 1 && data.length>8){
					if(count>1 && data.length >= from + 3) {
						byte[] seqBytes = new byte[1];
						System.arraycopy(data, from, seqBytes, 0, seqBytes.length);
						from += seqBytes.length;
						
						
						byte[] lenBytes = new byte[2];
						System.arraycopy(data, from, lenBytes, 0, lenBytes.length);
						from += lenBytes.length;
						
						int len = ByteUtil.bytesToShort(lenBytes, 0);
						// A bad length becomes 0, so the empty content fails JSON parsing and
						// takes the error path below.
						if (len < 0 || from + len > data.length) {
							len = 0;
						}
						byte[] contentByte = new byte[len];
						System.arraycopy(data, from, contentByte, 0, contentByte.length);
						String contentString = ByteUtil.getStringFromByteArray(contentByte, 0, contentByte.length);
						String url;
						try {
							JSONArray jsonarray = new JSONArray(contentString);
							url = jsonarray.getJSONObject(0).getString("url");
							Log.i("zhujian", "seqBytes2:" + seqBytes[0]);
							Log.i("zhujian", "len2:" + len);
							Log.i("zhujian", "contentString:" + contentString);
							Log.i("zhujian", "url:" + url);
							Log.i("lujingang", "upTipFilePath="+upTipFilePath);
							new Thread() {
								public void run() {
									
									HttpSendFile httpSendFile = new HttpSendFile(url + "&c=upload", upTipFilePath,
											new HttpSendFile.HttpSendFileListener() {

												@Override
												public void onSuccess(MessageEntity param, int fileType) {
													if(isCancelReport) {
														MsgManager.stopTimerTaskMsg(MsgUtil.SEND_TIP_REQ);
														return;
													}
													File file = new File(upTipFilePath);
													totalLength -= file.length();
													// Every queued entry with the uploaded path is
													// dropped, and the saved option lists take the URL
													// as their value in place of the local path.
													for (int i = 0; i < fileOptions.size(); i++) {
														
														if(fileOptions.get(i).getValue().equals(upTipFilePath)) {
															fileOptions.remove(i);
															i--;
														}
													}
													
													for (int i = 0; i < srcFileOptions.size(); i++) {
														
														if(srcFileOptions.get(i).getValue().equals(upTipFilePath)) {
															srcFileOptions.get(i).setValue(url);
														}
													}
													
													for (int i = 0; i < srcMultimediaFileOptions.size(); i++) {
														
														if(srcMultimediaFileOptions.get(i).getValue().equals(upTipFilePath)) {
															srcMultimediaFileOptions.get(i).setValue(url);
														}
													}
													
													Log.i("lujingang", "send tip file success 1fileOptions.size()="+fileOptions.size());
													// When the queue is empty the tip request follows;
													// otherwise message 10 asks for the next slot.
													if (fileOptions.size() == 0) {
														isUpLoadTipFiles = false;
														Log.i("lujingang", "send tip file success 2fileOptions.size()="+fileOptions.size());
														sendTips();
													} else {
														if (handler != null) {
															handler.sendEmptyMessage(10);
														}
													}
												}

												@Override
												public void onProgress(MessageEntity param) {
													if(isCancelReport) {
														param.setCancelUpLoadOrDown(true);
														MsgManager.stopTimerTaskMsg(MsgUtil.SEND_TIP_REQ);
														return;
													}
													if(param!=null) {
														processLength = param.getSendLen();
													}
													if(handler!=null) {
														handler.sendEmptyMessage(15);
													}
												}
												
												@Override
												public void onFail(MessageEntity param, int fileType) {
													if(isCancelReport) {
														MsgManager.stopTimerTaskMsg(MsgUtil.SEND_TIP_REQ);
														return;
													}
													
													// A failed upload ends the upload phase and reports
													// through message 14.
													isUpLoadTipFiles = false;
													if(handler!=null) {
														handler.sendEmptyMessage(14);
													}
													
												}
											});
									httpSendFile.UpFileSocket();
								}
							}.start();

						} catch (JSONException e) {
							// An unreadable slot reply closes the progress dialog and shows an
							// upload error; OK posts 14.
							try {
								if (myProgress != null && myProgress.isShowing()) {
									myProgress.dismiss();
									isCancelReport = true;
									file_send_seq = 0;
								}
							} catch (Exception e2) {
							}
							
							MyMessageDialog.Builder builder = new MyMessageDialog.Builder(TipTypeActivity.this);
							builder.setCommentStr(R.string.CircleEditActivity_str1);
							builder.setTitle(R.string.dialog_title);
							builder.setNegtiveInVisiable(true);
							builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									if(handler!=null) {
										handler.sendEmptyMessage(14);
									}
								}
							});
							builder.create().show();
							MyLog.write("lujingang", "send tip file error="+e.toString());
							e.printStackTrace();
						}
					}
					
					}else if(result ==2){						
						try {
							if (myProgress != null && myProgress.isShowing()) {
								myProgress.dismiss();
								isCancelReport = true;
								file_send_seq = 0;
							}
						} catch (Exception e2) {
						}
						
						MyMessageDialog.Builder builder = new MyMessageDialog.Builder(TipTypeActivity.this);
						builder.setCommentStr(R.string.CircleEditActivity_str1);
						builder.setTitle(R.string.dialog_title);
						builder.setNegtiveInVisiable(true);
						builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								if(handler!=null) {
									handler.sendEmptyMessage(14);
								}
							}
						});
						builder.create().show();
					}
					
				}  else if (msg.what == 10) {
					new Thread() {
						public void run() {
							boolean isUpload = false;
							for (int i = 0; i < fileOptions.size(); i++) {
								upTipFilePath = fileOptions.get(i).getValue();
								File file = new File(fileOptions.get(i).getValue());
								if(!file.exists()) {
									continue;
								}
								List<byte[]> fileNames = new ArrayList<byte[]>();
								byte[] temp = file.getName().getBytes();
								// The auto-expanding buffer may be larger than what was written,
								// so only position() bytes are copied. Example: "a.jpg" gives tag
								// 1, a two-byte length of 5 and the 5 name bytes, 8 bytes in all.
								IoBuffer ioBuffer = IoBuffer.allocate(10);

								ioBuffer.setAutoExpand(true);
								ioBuffer.put((byte) 1);
								ioBuffer.put(ByteUtil.shortToByte((short) temp.length));
								ioBuffer.put(temp);

								temp = ioBuffer.array();

								int len = ioBuffer.position();
								byte[] tlv = new byte[len];
								System.arraycopy(temp, 0, tlv, 0, tlv.length);
								fileNames.add(tlv);
								isUpload = true;
								file_send_seq = MsgHandler.NOTICE_GROUP_FILES_EDIT_REQ(fileNames, null, null);
								break;
							}

							if (!isUpload) {
								sendTips();
							}

							super.run();
						}
					}.start();
				} else if(msg.what == 11) {
					if(tipReportLineLayoutAdapter!=null) {
						tipReportLineLayoutAdapter.notifyDataSetChanged();
					}
					if(showTipAdapter!=null) {
						showTipAdapter.notifyDataSetChanged();
					}
				} else if (msg.what == 12) {
					// Throttled so a burst of posts refreshes at most once every three seconds.
					// Example: after a refresh at 0 s, posts at 1 s and 2 s are dropped and one at
					// 3.5 s refreshes.
					if (System.currentTimeMillis() - oldUpdateTime > 3000) {
						oldUpdateTime = System.currentTimeMillis();
						if(tipReportLineLayoutAdapter!=null) {
							tipReportLineLayoutAdapter.notifyDataSetChanged();
						}
						
						
					}
				} else if (msg.what == 13) {
					Log.i("lujingang", "msg.what2==" + msg.what);
					short len = msg.getData().getShort("len");
					Log.i("lujingang", "msg.what3==" + msg.what);
					byte[] data = msg.getData().getByteArray("data");
					Log.i("lujingang", "msg.what4==" + msg.what+"len="+len);
					Log.i("lujinagng", "tip details len=" + len);
					int msgseq = msg.getData().getInt("msgSeq");

					if (len > 0 && data != null && data.length >= 2) {
						byte[] bytes = new byte[2];
						System.arraycopy(data, 0, bytes, 0, 2);
						int count = ByteUtil.bytesToShort(bytes, 0);
						infos.clear();
						Log.i("lujinagng", "tip details count=" + count);
						String url = "";
						long timeStamp = 0;
						if (count > 0) {
							int from = 2;
							for (int i = 0; i < count; i++) {
								if (from + 3 > data.length) {
									break;
								}
								byte[] temp = new byte[1];
								System.arraycopy(data, from, temp, 0, temp.length);
								from += temp.length;
								byte seq = temp[0];

								temp = new byte[2];
								System.arraycopy(data, from, temp, 0, temp.length);
								from += temp.length;
								int length = ByteUtil.bytesToShort(temp, 0);
								if (length < 0 || from + length > data.length) {
									break;
								}

								temp = new byte[length];
								System.arraycopy(data, from, temp, 0, temp.length);
								from += temp.length;

								if (length > 0) {
									Log.i("lujinagng", "tip details seq=" + seq);
									switch (seq) {
									case 1:
										int result = temp[0];
										Log.i("lujinagng", "result=" + result);
										break;

									case 2:
										int state = temp[0];
										// State 3 hides the operate bar and skips the rest of this
										// item.
										if(state==3) {
											operate_lay.setVisibility(View.GONE);
											break;
										}
										// Only tips whose lower-case name is in
										// ChatActivity.tipManagerTipMap get the operate bar; a
										// deferred read-only form is built here, at most once.
										if(ChatActivity.tipManagerTipMap.get(tipEntity.getTipsName().toLowerCase()+"")!=null) {
											if(state==1||state==2) {
												operate_lay.setVisibility(View.VISIBLE);
												initOperateLayBtn(listType,state);
											}else {
												operate_lay.setVisibility(View.GONE);
											}
											
											if(tipEntity!=null) {
												if(!isAddHistoryDetalis&&!isReadFailedTipFile&&ChatActivity.groupEntity.getGroupRoleType()!=0) {
													String title = getString(R.string.TipTypeActivity_str14);
													
													MyTipOption myTipOption = new MyTipOption();
													myTipOption.setTag(title);
													
													if(state != 1) {
														myTipOption.setValue("1");
														isAddHistoryDetalis = true;
													}
												}
												
												if(!isSetAdapter) {
													isSetAdapter = true;
													showTipAdapter = new TipReportLineLayoutAdapter(scroll_tip_report, linelayout_tip_report, ""+groupEntity.getGroupId(), TipTypeActivity.this, myTipOptions, true, selectionMap,screenWidth,getSupportFragmentManager(),1);
													
													linelayout_tip_report.setVisibility(View.VISIBLE);
													scroll_tip_report.setVisibility(View.VISIBLE);
													lv_options.setVisibility(View.GONE);
												}
												// The reply's state replaces the one passed in the
												// intent, and the buttons are rebuilt for it.
												tipEntity.setState(state);
												initOperateLayBtn(listType,tipEntity.getState());
											}
										}
										break;
									case 6:
										url = new String(temp).trim();

										break;

									case 7:
										timeStamp = ByteUtil.bytesToLong(temp, 0);
										break;
									}
								}
							}
						}
						String tipTmpId = tip_process_info_req_map.get(msgseq+"");
						// The cache key is timeStamp_<tipId>_<groupId> in the
						// tip_process_file_timestamp preferences, with "0" when absent.
						String oldtimestamp = getSharedPreferences("tip_process_file_timestamp", 0).getString("timeStamp_" + tipTmpId+"_"+ChatActivity.groupEntity.getGroupId(), "0");
						MyLog.write("lujingang", "tip process url="+url+"timeStamp="+timeStamp+"oldTime="+oldtimestamp);
						String saveFileName = Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/notice/"
								+ ChatActivity.groupEntity.getGroupId() + "/tipProcessInfo/" + tipTmpId + ".xml";
						File file = new File(saveFileName);
						// A zero timestamp never matches the cache, so the file is always fetched
						// in that case.
						if (timeStamp != 0 && oldtimestamp.equals(timeStamp + "")&&file.exists()) {
							File tmpFFile = new File(saveFileName);
							ReadXmlFile readXmlFile = new ReadXmlFile();
							List<TipDetailsEntity> list = readXmlFile.readTipProcessInfo(tmpFFile);
							if (TipDetailsActivity.tipDetailsTipOptions != null) {
								// Sorted newest first by time text, then handed to
								// TipDetailsActivity's list and handler.
								shellSortDESC(list, list.size());
								TipDetailsActivity.tipDetailsTipOptions.clear();
								TipDetailsActivity.tipDetailsTipOptions.addAll(list);
								if (TipDetailsActivity.handler != null) {
									TipDetailsActivity.handler.sendEmptyMessage(1);
								}
							}

							try {
								// The cached path finishes process info here rather than through
								// message 18.
								isReadingTipProcess = false;
								if (loadingTipStateProgress != null && loadingTipStateProgress.isShowing()&&!isReading) {
									loadingTipStateProgress.dismiss();
								}
							} catch (Exception e) {
							}
							
							if(showTipAdapter!=null) {
								showTipAdapter.notifyDataSetChanged();
							}
						} else {
							String saveFileName1 = Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/notice/"
									+ ChatActivity.groupEntity.getGroupId() + "/tipProcessInfo";
							File file2 = new File(saveFileName1);
							if (!file2.exists()) {
								file2.mkdirs();
							}
							
							// Downloads into tipProcessInfo/<tipId>.xml; success stores the
							// timestamp for the next cache check. Either outcome posts 18, but
							// only while the tip is still the one shown here.
							DownTipProcessFileThread downTipProcessFileThread = new DownTipProcessFileThread(
									ChatActivity.groupEntity.getGroupId(), url,
									saveFileName1 + "/" + tipTmpId + ".xml", timeStamp + "", tipTmpId+"",new TipProcessInfoDownloadCallBack() {
										
										@Override
										public void onDownloadSuccess(long groupId,String filePath ,String timeStamp, String downTipId) {
											SharedPreferences.Editor editor = getSharedPreferences("tip_process_file_timestamp", 0).edit();
											editor.putString("timeStamp_" + downTipId+"_"+groupId, timeStamp);
											editor.commit();

											MyLog.write("lujingang", "onDownloadSuccess tipId="+tipId+"downtipId="+downTipId);
											
											File tmpFFile = new File(filePath);
											if(tipEntity!=null&&downTipId.equals(""+tipEntity.getTipId())) {
												if(tv_title!=null) {
													ReadXmlFile readXmlFile = new ReadXmlFile();
													List<TipDetailsEntity> list = readXmlFile.readTipProcessInfo(tmpFFile);
													if (TipDetailsActivity.tipDetailsTipOptions != null) {
														shellSortDESC(list, list.size());
														TipDetailsActivity.tipDetailsTipOptions.clear();
														TipDetailsActivity.tipDetailsTipOptions.addAll(list);
														if (TipDetailsActivity.handler != null) {
															TipDetailsActivity.handler.sendEmptyMessage(1);
														}
													}
													if(handler!=null) {
														handler.sendEmptyMessage(18);
													}
												}
											}
										}

										@Override
										public void onDownloadStart() {

										}

										@Override
										public void onUpdateProgress() {
										}

										@Override
										public void onDownloadFail(String downTipId) {
											if(tipEntity!=null&&downTipId.equals(""+tipEntity.getTipId())) {
												if(tv_title!=null) {
													if(handler!=null) {
														handler.sendEmptyMessage(18);
													}
												}
											}
										}
									});

							downTipProcessFileThread.start();
						}
					}
				} else if(msg.what == 14) {
					Log.i("lujingang", "tipfailed 1");
					if (myProgress != null && myProgress.isShowing()) {
						myProgress.dismiss();
						isCancelReport = true;
						file_send_seq = 0;
						if (Constants.mContext != null&&Constants.mContext instanceof TipTypeActivity) {
							String title = getString(R.string.TipTypeActivity_str24);
							MyMessageDialog.Builder builder = new MyMessageDialog.Builder(TipTypeActivity.this);
							builder.setCommentStr(title);
							builder.setNegtiveInVisiable(true);
							builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							builder.create().show();
						}
					}
					Log.i("lujingang", "tipfailed 2");
				}  else if(msg.what == 15) {
					Log.i("lujingang", "totalLength="+totalLength+"processLength="+processLength);
					try {
						if(totalLength>0) {
							// Upload percentage is bytes sent over bytes to send, capped at 100
							// and never below the previous value. Example: 512000 of 2048000 bytes
							// gives 25, and if a later callback reports less, 25 stays.
							int process = (int)(processLength*100/totalLength);
							Log.i("lujingang", "upfile process="+process);
							
							if(process>100) {
								process=100;
							}
							
							if(process<oldProcess) {
								process = oldProcess;
							}else {
								oldProcess = process;							
							}
						}

					} catch (Exception e) {
					}
				}else if(msg.what == 16) {
					int value = msg.arg1;
					if(value==1) {
						if(ChatActivity.groupEntity!=null) {
							Intent intent = new Intent();
							intent.setClass(TipTypeActivity.this, RecordVideoActivity.class);
							intent.putExtra("groupid", ChatActivity.groupEntity.getGroupId());
							intent.putExtra("isTipFileRecord", true);
							TipTypeActivity.this.startActivityForResult(intent, 3);
						}
					}else if(value==2) {
						String[] perM = new String[] { Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE };
						if (PermissionUtils.checkAndApplyfPermissionActivity(TipTypeActivity.this, perM, 4)) {
							if(ChatActivity.groupEntity!=null) {
								Intent intent = new Intent();
								intent.setClass(TipTypeActivity.this, TakePicActivity.class);
								intent.putExtra("groupid", ChatActivity.groupEntity.getGroupId());
								intent.putExtra("isTipFileRecord", true);
								TipTypeActivity.this.startActivityForResult(intent, 2);
							}
						}
					}
				} else if(msg.what == 17) {
					try {
						if(loadingTipStateProgress!=null&&loadingTipStateProgress.isShowing()) {
							loadingTipStateProgress.dismiss();
						}
					} catch (Exception e2) {
					}

					String path = msg.getData().getString("path");
					File file = new File(path);
					if (file.exists()) {
						boolean isCutomTip = true;
						try {
							if(tipEntity!=null&&tipEntity.getTipId()>0) {
								isCutomTip = false;
							}
						} catch (Exception e) {
						}
						
						myTipOptions = ReadSelfFile.readDefaultTipFile(isCutomTip, file,selectionMap);
						try {
							byte[] selectionByte = null;
							try {
								ByteArrayOutputStream bo = new ByteArrayOutputStream();
								ObjectOutputStream oo;
								oo = new ObjectOutputStream(bo);
								oo.writeObject(myTipOptions);
								oo.close();
								selectionByte = bo.toByteArray();
								bo.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
							srcTipOptions = (List<MyTipOption>) byteArrayToObject(selectionByte);
						} catch (Exception e) {
						}
						
						isReading = false;

						tv_send.setVisibility(View.VISIBLE);

						linelayout_tip_report.setVisibility(View.VISIBLE);
						scroll_tip_report.setVisibility(View.VISIBLE);
						lv_options.setVisibility(View.GONE);
						
						// The composing adapter always receives true here, including on the path
						// that began as a resend.
						tipReportLineLayoutAdapter = new TipReportLineLayoutAdapter(scroll_tip_report, linelayout_tip_report, ""+groupEntity.getGroupId(), TipTypeActivity.this, myTipOptions, true, selectionMap,screenWidth,getSupportFragmentManager());
					}
				} else if(msg.what == 18) {
					try {
						isReadingTipProcess = false;
						if (loadingTipStateProgress != null && loadingTipStateProgress.isShowing()&&!isReading) {
							loadingTipStateProgress.dismiss();
						}
					} catch (Exception e) {
					}
					if(showTipAdapter!=null) {
						showTipAdapter.notifyDataSetChanged();
					}
				} else if(msg.what == 19) {
					Toast.makeText(TipTypeActivity.this, R.string.file_download_failed, Toast.LENGTH_SHORT).show();
				}  else if(msg.what == 20){
					MyMessageDialog.Builder builder = new MyMessageDialog.Builder(Constants.mContext);
					builder.setCommentStr(R.string.file_download_failed);
					builder.setTitle(R.string.dialog_title);
					builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								dialog.dismiss();
							} catch (Exception e) {
							}
						}
					});
					builder.setNegtiveInVisiable(true);
					builder.create().show();
				} else if(msg.what == 21) {
					try {
						if(loadingTipStateProgress!=null&&loadingTipStateProgress.isShowing()) {
							loadingTipStateProgress.dismiss();
						}
						
						if(Constants.mContext!=null&&Constants.mContext instanceof TipTypeActivity&&tipEntity!=null&&tipEntity.getTipId()>0) {
							MyMessageDialog.Builder builder = new MyMessageDialog.Builder(TipTypeActivity.this);
							builder.setCommentStr(R.string.load_data_failed);
							builder.setTitle(R.string.dialog_title);
							builder.setPositiveButton(R.string.retry, new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									try {
										dialog.dismiss();
									} catch (Exception e) {
									}
									if(!Constants.isOffline) {
										byte[] groupIdBytes = ByteUtil.longToByte(ChatActivity.groupEntity.getGroupId());
										byte[] tipIdBytes = ByteUtil.longToByte(tipEntity.getTipId());
										try {
											if(loadingTipStateProgress!=null&&!loadingTipStateProgress.isShowing()) {
												loadingTipStateProgress.show();
											}
										} catch (Exception e2) {
										}
										isReadingTipProcess = true;
										TIP_PROCESS_INFO_REQ_seq = MsgHandler.TIP_PROCESS_INFO_REQ(tipIdBytes,groupIdBytes);
										tip_process_info_req_map.put(TIP_PROCESS_INFO_REQ_seq+"", tipEntity.getTipId()+"");
										MsgManager.startTimerTaskMsg(TIP_PROCESS_INFO_REQ_seq);
										tipReqIds.put(TIP_PROCESS_INFO_REQ_seq+"", "");
									}else {
										if(Constants.mContext!=null) {
											MyMessageDialog.Builder builder = new MyMessageDialog.Builder(Constants.mContext);
											builder.setCommentStr(R.string.network_error);
											builder.setTitle(R.string.dialog_title);
											builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													try {
														dialog.dismiss();
													} catch (Exception e) {
													}
												}
											});
											builder.setNegtiveInVisiable(true);
											builder.create().show();
										}
									}
			
								}
							});
							builder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									try {
										dialog.dismiss();
									} catch (Exception e) {
									}
								}
							});
							builder.create().show();
						}
					} catch (Exception e2) {
					}
				}  else if(msg.what == 22) {
					if(operateProgress!=null&&operateProgress.isShowing()) {
						operateProgress.dismiss();
						
						MyMessageDialog.Builder builder = new MyMessageDialog.Builder(TipTypeActivity.this);
						builder.setCommentStr(R.string.timeout_info);
						builder.setTitle(R.string.dialog_title);
						builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.setNegtiveInVisiable(true);
						builder.create().show();

					}
				}  else if(msg.what == 23) {
					if(tipEntity==null||tipEntity.getTipId()==0) {
						return;
					}
					if(tipEntity.getState()==1||tipEntity.getState()==2) {
						operate_lay.setVisibility(View.VISIBLE);
					}else {
						operate_lay.setVisibility(View.GONE);
					}
					if(!Constants.isOffline) {
						byte[] groupIdBytes = ByteUtil.longToByte(ChatActivity.groupEntity.getGroupId());
						byte[] tipIdBytes = ByteUtil.longToByte(tipEntity.getTipId());
						isReadingTipProcess = true;
						TIP_PROCESS_INFO_REQ_seq = MsgHandler.TIP_PROCESS_INFO_REQ(tipIdBytes,groupIdBytes);
						tip_process_info_req_map.put(TIP_PROCESS_INFO_REQ_seq+"", tipEntity.getTipId()+"");
						MsgManager.startTimerTaskMsg(TIP_PROCESS_INFO_REQ_seq);
						tipReqIds.put(TIP_PROCESS_INFO_REQ_seq+"", "");		
						
						boolean isFind = false;
						try {
							List<TipEntity> list = ChatActivity.processTipMap.get(tipEntity.getTipsName());
							for (int i = 0; i < list.size(); i++) {
								if(list.get(i).getTipId()==tipEntity.getTipId()) {
									isFind = true;
									break;
								}else {
									isFind = false;
								}
							}
							if(isFind&&showOperateLayType==0) {
								if(tipEntity.getState()==1||tipEntity.getState()==2) {
									operate_lay.setVisibility(View.VISIBLE);
								}else {
									operate_lay.setVisibility(View.GONE);
								}
								if(tipEntity!=null) {
									initOperateLayBtn(listType,tipEntity.getState());
								}
							}
						} catch (Exception e) {
						}

						if(!isFind) {
							try {
								List<TipEntity> list = ChatActivity.submitTipMap.get(tipEntity.getTipsName());
								for (int i = 0; i < list.size(); i++) {
									if(list.get(i).getTipId()==tipEntity.getTipId()) {
										isFind = true;
										break;
									}
								}
								if(isFind&&showOperateLayType==0) {
									if(tipEntity.getState()==1||tipEntity.getState()==2) {
										operate_lay.setVisibility(View.VISIBLE);
									}else {
										operate_lay.setVisibility(View.GONE);
									}	
									if(tipEntity!=null) {
										initOperateLayBtn(listType,tipEntity.getState());
									}
								}
							} catch (Exception e) {
							}
						}
						
						if (tipEntity != null&&getTipId!=0 && tipEntity.getState() != 1) {
							tv_send.setVisibility(View.VISIBLE);
							tv_send.setText(R.string.history);
						}
					}else {
						operate_lay.setVisibility(View.GONE);
					}
				}else if(msg.what == 24) {
					if (!isHidden) {
						isHidden = true;
						((InputMethodManager) TipTypeActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(
								0, InputMethodManager.HIDE_NOT_ALWAYS);
					}
				} 
				super.handleMessage(msg);
			}
		};
	}

    /**
     * Returns a rotated copy of bitmap and leaves the input unchanged. For 90 or 270 degrees,
     * width and height swap in the result.
     */
    private Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        int bmpWidth = bitmap.getWidth();
        int bmpHeight = bitmap.getHeight();

        // 旋转图片 动作
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        System.out.println("angle2=" + angle);
        // 创建新的图片
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bmpWidth,
                bmpHeight, matrix, true);

        return resizedBitmap;
    }

    /**
     * Sorts records by time text in ascending order with gaps of len/2, len/4 and so on down to 1.
     * Example: len 5 sorts with gaps 2 then 1. Time strings compare as text, so they order
     * correctly only when all use the same fixed-width form. A null time throws and leaves the
     * list partly sorted.
     */
    public void shellSort(List<TipDetailsEntity> records, int len) {
        try {
            int h = len / 2;

            while (h > 0) {
                for (int i = 0; i < h; i++) {
                    for (int j = i + h; j < len; j += h) {
                        String time = records.get(j).getTime();
                        if (time.compareTo(records.get(j - h).getTime()) < 0) {
                            TipDetailsEntity record = records.get(j);

                            int k = j - h;
                            while (k >= 0
                                    && records.get(k).getTime()
                                    .compareTo(record.getTime()) > 0) {

                                records.set(k + h, records.get(k));
                                k -= h;

                            }

                            records.set(k + h, record);
                        }
                    }
                }
                h = h / 2;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Same as shellSort with the comparisons flipped, giving newest first; message 13 and the
     * process-info download callback use it.
     */
    public void shellSortDESC(List<TipDetailsEntity> records, int len) {
        try {


            int h = len / 2;

            while (h > 0) {
                for (int i = 0; i < h; i++) {
                    for (int j = i + h; j < len; j += h) {
                        String time = records.get(j).getTime();
                        if (time.compareTo(records.get(j - h).getTime()) > 0) {
                            TipDetailsEntity record = records.get(j);

                            int k = j - h;
                            while (k >= 0
                                    && records.get(k).getTime()
                                    .compareTo(record.getTime()) < 0) {

                                records.set(k + h, records.get(k));
                                k -= h;

                            }

                            records.set(k + h, record);
                        }
                    }
                }
                h = h / 2;
            }
        } catch (Exception e) {

        }

    }

    /**
     * Full-screen popup listing the other groups. Send stays disabled and grey until a group is
     * chosen; tapping it asks for an optional note of up to 512 characters and then forwards.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("InflateParams")
    private void showForwardDialog(List<GroupEntity> groups) {
        MyLog.write("Forward", "Forward1");
        View pop_show_forward = LayoutInflater.from(this).inflate(
                R.layout.pop_show_forward, null);
        tv_forword = (TextView) pop_show_forward.findViewById(R.id.tv_send);
        tv_forword.setVisibility(View.VISIBLE);
        tv_forword.setText(R.string.Send);
        tv_forword.setEnabled(false);
        tv_forword.setTextColor(getResources().getColor(R.color.gray));
        tv_common_title = (TextView) pop_show_forward
                .findViewById(R.id.tv_common_title);
        tv_common_title.setText(R.string.forward_notice_view_str1);
        iv_forward_cancel = (ImageView) pop_show_forward
                .findViewById(R.id.back_btn);


        lv_forward_groups = (ListView) pop_show_forward
                .findViewById(R.id.lv_forward_groups);

        ForwardNoticeGroupsAdapter forwardNoticeGroupsAdapter = new ForwardNoticeGroupsAdapter(
                this, groups,
                new ForwardNoticeGroupsAdapter.NoticeGroupSelectListener() {

                    @Override
                    public void onSelect(GroupEntity forwardGroup) {
                        forwardGroupEntity = forwardGroup;
                        tv_forword.setEnabled(true);
                        tv_forword.setTextColor(getResources().getColor(
                                R.color.blue_text_color));
                    }

                    @Override
                    public void onCancelSelect() {
                        forwardGroupEntity = null;
                        tv_forword.setEnabled(false);
                        tv_forword.setTextColor(getResources().getColor(
                                R.color.gray));
                    }
                });
        lv_forward_groups.setAdapter(forwardNoticeGroupsAdapter);


        tv_forword.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                MyEditDialog.Builder builder = new MyEditDialog.Builder(
                        TipTypeActivity.this);

                builder.setTitle(R.string.TipTypeActivity_str41);
                builder.clearHint(true);
                builder.setHint(getString(R.string.TipTypeActivity_str32));
                builder.setEditTextMaxLen(512);

                // The last note is offered again.
                if (forwardInfo != null && !forwardInfo.trim().equals("")) {
                    builder.setCommentInfo(forwardInfo);
                }

                builder.setPositiveButton(R.string.Send,
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                try {
                                    pop_forward.dismiss();
                                } catch (Exception e) {

                                }

                                // The chosen group is published through MyEditDialog.Builder so
                                // that message 8 can send the second forward a second later.
                                MyEditDialog.Builder.selectGroupEntity = forwardGroupEntity;
                                if (MyEditDialog.Builder.selectGroupEntity != null
                                        && MyEditDialog.Builder.selectGroupEntity
                                        .getGroupId() > 0) {
                                    Log.i("lujingang", "forward2");
                                    if (operateProgress != null
                                            && !operateProgress.isShowing()) {
                                        operateProgress
                                                .setMessage(getString(R.string.TipTypeActivity_str12));
                                        operateProgress.show();
                                    }

                                    forwardInfo = MyEditDialog.info;

                                    forward(
                                            MyEditDialog.Builder.selectGroupEntity,
                                            MyEditDialog.info,
                                            (byte) 11,
                                            groupEntity.getNoticeGroupName(),
                                            groupEntity.getGroupId(),
                                            MyEditDialog.Builder.selectGroupEntity
                                                    .getGroupId());

                                    if (handler != null) {
                                        Message msg = new Message();
                                        msg.what = 8;

                                        if (MyEditDialog.info != null) {
                                            msg.getData().putString("comment",
                                                    MyEditDialog.info);
                                        }

                                        // The type-10 forward follows the type-11 forward after
                                        // one second.
                                        handler.sendMessageDelayed(msg, 1000);
                                    }
                                }

                                if (!isHidden) {
                                    InputMethodManager imm = (InputMethodManager) getSystemService(
                                            INPUT_METHOD_SERVICE);
                                    imm.toggleSoftInput(0,
                                            InputMethodManager.HIDE_NOT_ALWAYS);
                                    isHidden = true;
                                }

                            }
                        });
                builder.setNegativeButton(R.string.cancel,
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                if (!isHidden) {
                                    InputMethodManager imm = (InputMethodManager) getSystemService(
                                            INPUT_METHOD_SERVICE);
                                    imm.toggleSoftInput(0,
                                            InputMethodManager.HIDE_NOT_ALWAYS);
                                    isHidden = true;
                                }
                            }
                        });

                builder.create().show();

            }

        });

        iv_forward_cancel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                try {
                    pop_forward.dismiss();
                } catch (Exception e) {

                }

            }
        });

        // Created with ChatActivity's screen size, after which both dimensions are set to fill the
        // parent.
        pop_forward = new PopupWindow(pop_show_forward, ChatActivity.mScreenWidth,
                ChatActivity.mScreenHeight);
        // 设置点击空白区域退出
        pop_forward.setTouchInterceptor(new View.OnTouchListener() {

            // 重写触摸的方法
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    try {
                        pop_forward.dismiss();

                    } catch (Exception e) {

                    }

                    return true;
                }
                return false;
            }
        });

        pop_forward.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
            }
        });
        pop_forward.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        pop_forward.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
        pop_forward.setTouchable(true);
        pop_forward.setFocusable(true);
        pop_forward.setOutsideTouchable(true);// 设置点击pop外面隐藏

        // A background drawable is set so that outside touches reach the popup and can dismiss it.
        pop_forward.setBackgroundDrawable(new BitmapDrawable());
        pop_forward.setAnimationStyle(R.style.pop_style);
        pop_forward.showAtLocation(tip_type_relay, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Builds the message record kept for a type-11 forward: message type 18, sender type 1, state
     * code 11, the JSON header as content, and the current user's short number.
     */
    private MessageEntity parseRevMessage(String id, long tipGroupId,
                                          long tipId, String tipType, String tipSenderName,
                                          long tipSendTime, String tipComment, String tipForward,
                                          String repSenderName, int repMessageId, long repMessageTime,
                                          String tipFileUrl) {
        MessageEntity msgEntity = new MessageEntity();
        msgEntity.setGroupId(tipGroupId);
        msgEntity.setMessageType((byte) 18);
        msgEntity.setMessageContent(id);
        msgEntity
                .setSenderType((byte) 1);
        msgEntity.setTipId(tipId);
        msgEntity.setTipType(tipType);
        msgEntity.setTipSenderName(tipSenderName);
        msgEntity.setTipSendTime(tipSendTime);
        msgEntity.setTipComment(tipComment);
        msgEntity.setTipForward(tipForward);
        msgEntity.setSenderName(repSenderName);
        msgEntity.setSenderShortNum(Constants.shortNum);
        msgEntity.setMessageId(repMessageId);
        Log.i("lujingang", "tipFileUrl=" + tipFileUrl);
        msgEntity.setFileUrl(tipFileUrl);
        msgEntity.setMessageTime(repMessageTime);
        msgEntity
                .setStateCode((byte) 11);

        return msgEntity;
    }

    /**
     * Reopens the spell-checker session, makes this the current context and refreshes both
     * adapters. The screen closes if the app is inactive or no longer in the group. The main
     * handler gets message 5, with the background unread count reset.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onResume() {
        final TextServicesManager tsm = (TextServicesManager) getSystemService(
                Context.TEXT_SERVICES_MANAGER_SERVICE);
        mScs = tsm.newSpellCheckerSession(null, null, this, true);

        Constants.isStop = false;
        Constants.mContext = this;
        w = getWindowManager().getDefaultDisplay().getWidth();
        h = getWindowManager().getDefaultDisplay().getHeight();

        if (tipReportLineLayoutAdapter != null) {
            tipReportLineLayoutAdapter.notifyDataSetChanged();
        }

        if (showTipAdapter != null) {
            showTipAdapter.notifyDataSetChanged();
        }

        super.onResume();
        if (!Constants.isActive || !Constants.isInGroup) {
            finish();
            handler = null;
        }

        if (MsgHandler.mainHandler != null) {
            Message message = new Message();
            Constants.backgroundUnReadCount = 0;
            message.what = 5;
            MsgHandler.mainHandler.sendMessage(message);
        }

        // The keyboard state is inferred from layout: if the visible frame covers more than 80% of
        // the window height, the keyboard counts as hidden. Example: a 2000 px window with 1100 px
        // visible gives 0.55, so the keyboard is shown; 1900 px gives 0.95, hidden. The old
        // listener is removed first so repeated resumes do not stack listeners.
        final View decorView = getWindow().getDecorView();
        if (layoutListener != null)
            decorView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(
                layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        // r will be populated with the coordinates of your
                        // view that area still visible.
                        decorView.getWindowVisibleDisplayFrame(r);
                        int heightDiff = r.bottom - r.top;
                        int viewHeight = decorView.getHeight();

                        Double ratio = Double.valueOf(heightDiff)
                                / Double.valueOf(viewHeight);
                        if (ratio > 0.8) {
                            isHidden = true;
                        } else {
                            isHidden = false;
                        }
                        Log.i("lujingang", "isHidden=" + isHidden);

                    }
                });

    }

    /**
     * Closes the spell-checker session opened in onResume.
     */
    @Override
    protected void onPause() {
        Constants.isStop = true;
        if (mScs != null) {
            mScs.close();
        }

        super.onPause();
    }

    /**
     * Java deserialisation of a draft or a copy; a null array throws, and the callers catch it.
     */
    public Object byteArrayToObject(byte[] bytes) throws Exception {
        ObjectInputStream oi = null;
        oi = new ObjectInputStream(new ByteArrayInputStream(bytes));
        Object obj = oi.readObject();
        oi.close();
        return obj;
    }

    /**
     * Reports whether the form differs from its snapshot. The sizes must match, and then each
     * snapshot row must find a row with the same tag and name whose content matches under its
     * tag's rule. Any exception counts as a change, so leaving then asks about the draft.
     */
    public boolean isChanged(List<MyTipOption> srcOptions,
                             List<MyTipOption> newOptions) {
        try {
            boolean isFind = false;
            Log.i("lujingang", "isChanged size=" + srcOptions.size() + "size2="
                    + newOptions.size());
            // Example: a 5-row snapshot against 6 rows, after a Choice expanded its sub-rows,
            // counts as a change at once.
            if (srcOptions.size() != newOptions.size()) {
                Log.i("lujingang", "isChanged1");
                return true;
            }

            for (int i = 0; i < srcOptions.size(); i++) {
                isFind = false;
                MyTipOption srcOption = srcOptions.get(i);
                for (int j = 0; j < newOptions.size(); j++) {
                    MyTipOption newOption = newOptions.get(j);

                    // Multimedia, Attachment and Choice rows compare their sub-option values
                    // position by position.
                    if (srcOption.getTag().equals("Multimedia")
                            && newOption.getTag().equals(srcOption.getTag())
                            && srcOption.getName().equals(newOption.getName())) {
                        List<MyTipOption> srcMulOptions = srcOption.getOptions();
                        List<MyTipOption> newMulOptions = newOption
                                .getOptions();
                        if (srcMulOptions.size() != newMulOptions.size()) {
                            Log.i("lujingang", "isChanged2");
                            return true;
                        }

                        for (int k = 0; k < newMulOptions.size(); k++) {
                            MyTipOption srcMulOption = newMulOptions.get(k);
                            MyTipOption newMulOption = srcMulOptions.get(k);
                            if (!srcMulOption.getValue().equals(
                                    newMulOption.getValue())) {
                                Log.i("lujingang", "isChanged3");
                                return true;
                            }
                        }

                        isFind = true;

                    } else if (srcOption.getTag().equals("Attachment")
                            && newOption.getTag().equals(srcOption.getTag())
                            && srcOption.getName().equals(newOption.getName())) {

                        List<MyTipOption> srcMulOptions = srcOption.getOptions();
                        List<MyTipOption> newMulOptions = newOption
                                .getOptions();
                        if (srcMulOptions.size() != newMulOptions.size()) {
                            Log.i("lujingang", "isChanged4");
                            return true;
                        }

                        for (int k = 0; k < newMulOptions.size(); k++) {
                            MyTipOption srcMulOption = newMulOptions.get(k);
                            MyTipOption newMulOption = srcMulOptions.get(k);
                            if (!srcMulOption.getValue().equals(
                                    newMulOption.getValue())) {
                                Log.i("lujingang", "isChanged5");
                                return true;
                            }
                        }

                        isFind = true;

                    } else if (srcOption.getTag().equals("Choice")
                            && newOption.getTag().equals(srcOption.getTag())
                            && srcOption.getName().equals(newOption.getName())) {

                        List<MyTipOption> srcMulOptions = srcOption.getOptions();
                        List<MyTipOption> newMulOptions = newOption
                                .getOptions();
                        if (srcMulOptions.size() != newMulOptions.size()) {
                            Log.i("lujingang", "isChanged6");
                            return true;
                        }

                        for (int k = 0; k < newMulOptions.size(); k++) {
                            MyTipOption srcMulOption = newMulOptions.get(k);
                            MyTipOption newMulOption = srcMulOptions.get(k);
                            if (!srcMulOption.getValue().equals(
                                    newMulOption.getValue())) {
                                Log.i("lujingang", "isChanged7");
                                return true;
                            }
                        }

                        isFind = true;
                    } else if (srcOption.getTag().equals("Location")
                            && newOption.getTag().equals(srcOption.getTag())
                            && srcOption.getName().equals(newOption.getName())) {

                        // Location rows must match in address, latitude and longitude; a null
                        // address throws and counts as a change.
                        if (!srcOption.getAddress().equals(
                                newOption.getAddress())) {
                            Log.i("lujingang", "isChanged8");
                            return true;
                        }

                        if (srcOption.getLatitude() != newOption.getLatitude()) {
                            Log.i("lujingang", "isChanged9");
                            return true;
                        }

                        if (srcOption.getLongitude() != newOption.getLongitude()) {
                            return true;
                        }

                        isFind = true;
                    } else if (srcOption.getTag().equals("Time")
                            && newOption.getTag().equals(srcOption.getTag())
                            && srcOption.getName().equals(newOption.getName())) {

                        // Time rows: a blank snapshot value matches when the shown time is within
                        // one second of TipReportAdapter.srcTime. Example: a srcTime of 10000 ms
                        // matches a shown 10800 ms but not 11200 ms. A time that fails to parse
                        // leaves 0.
                        long localTime = 0;

                        try {
                            SimpleDateFormat sdf = new SimpleDateFormat(
                                    "MM/dd/yyyy HH:mm:ss");
                            localTime = sdf.parse(newOption.getValue())
                                    .getTime();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        if (srcOption.getValue().equals("")) {
                            if (Math.abs(TipReportAdapter.srcTime
                                    - localTime) > 1000) {
                                return true;
                            } else {
                                isFind = true;
                            }
                        } else if (srcOption.getValue().equals(
                                newOption.getValue())) {
                            isFind = true;
                        } else {
                            return true;
                        }
                    } else if (newOption.getTag().equals(srcOption.getTag())
                            && srcOption.getName().equals(newOption.getName())) {

                        if (srcOption.getValue().equals(newOption.getValue())) {
                            isFind = true;
                        } else {
                            Log.i("lujingang", "isChanged10 tag="
                                    + newOption.getTag() + "value1="
                                    + srcOption.getValue() + "value2="
                                    + newOption.getValue());
                            return true;
                        }

                    }
                }

                // A snapshot row with no row of the same tag and name means the form changed.
                if (!isFind) {
                    Log.i("lujingang", "isChanged11");
                    return true;
                }
            }

            return false;
        } catch (Exception err) {
            Log.i("lujingang", "isChanged error=" + err.toString());
            return true;
        }
    }

	/**
	 * Back first closes the audio-record panel if it is open. While composing, an empty form or
	 * one with only a Result row is discarded along with its draft and files; a changed form asks
	 * whether to keep a draft; an unchanged form just closes and leaves any stored draft. Outside
	 * composing, back behaves as usual.
	 */
	@Override
	public void onBackPressed() {
		if(lay_record_audio != null && lay_record_audio.getVisibility() == View.VISIBLE){
			try {
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			} catch (Exception e) {
			}
			lay_record_audio.setVisibility(View.GONE);
			audio_record_lay.setVisibility(View.GONE);
			
			bottom_frame_lay.setVisibility(View.GONE);
			tv_audio_time.setText("");
			if(record_audio_anim != null){
				record_audio_anim.stopRippleAnimation();
			}
			return;
		}
		
		System.gc();
		if(isSendTip){
			
			// nothing but an empty form or the result option: drop the draft and its files
			if (myTipOptions == null||(myTipOptions.size() == 0||(myTipOptions.size() == 1&&myTipOptions.get(0).getTag().equals("Result")))) {
				try {
					String tipName = tipTypeEntity.getTipName().trim().toLowerCase();
					tipDraftMap.remove(tipName);
					MySendTipDraftDao mySendTipDraftDao = new MySendTipDraftDao(Constants.mContext);
					mySendTipDraftDao.deleteTipDraft(Constants.account, tipName, ""+ChatActivity.groupEntity.getGroupId());
				} catch (Exception e) {
				}
				
				try{ 
					isSendTip = false;
					String targetTipFilePath = FileUtils.getSDPath()+"/JalsaTec/"+Constants.account+"/"+ChatActivity.groupEntity.getGroupId()+"/tips/"+tipId+".tip";
					File sourceFile =new File(tipFilePath);
					File targetFile =new File(targetTipFilePath);
					if(sourceFile.exists()){
						sourceFile.delete();
					}
					if(targetFile.exists()){
						targetFile.delete();
					}
					String targetFilePath = FileUtils.getSDPath()+"/JalsaTec/"+Constants.account+"/"+ChatActivity.groupEntity.getGroupId()+"/tipAttachment/"+tipId;
					File file = new File(targetFilePath);
					if(file.exists()){
						DeleteFile(file);
					}
				}catch(Exception e){
					
				}
				
				// Result 1 tells the caller that a report or operation went through.
				if(isSendTipTypeSuccess){
					setResult(1);
				}
				handler=null;
				isHidden = true;
				finish();
				return;
			}
				
			
			// Yes saves the draft before closing; No deletes a captured multimedia file, the draft
			// and the local tip files.
			if(isChanged(srcTipOptions,myTipOptions)){
				MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
				builder.setCommentStr(R.string.TipTypeActivity_str26);
				builder.setTitle(R.string.dialog_title);
				builder.setPositiveButton(R.string.yes, new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						initSaveToTipDraft();
						
						handler=null;
						isHidden = true;
						finish();
						return;
					}
				});
				builder.setNegativeButton(R.string.no,
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								
								
								try {
									delTempSendAttachmentFiles();
									try {
										String tipName = tipTypeEntity.getTipName().trim().toLowerCase();
										tipDraftMap.remove(tipName);
										MySendTipDraftDao mySendTipDraftDao = new MySendTipDraftDao(Constants.mContext);
										mySendTipDraftDao.deleteTipDraft(Constants.account, tipName, ""+ChatActivity.groupEntity.getGroupId());
									} catch (Exception e) {
									}
									
									try {
										isSendTip = false;
										String targetTipFilePath = FileUtils.getSDPath()+"/JalsaTec/"+Constants.account+"/"+ChatActivity.groupEntity.getGroupId()+"/tips/"+tipId+".tip";
										File sourceFile =new File(tipFilePath);
										File targetFile =new File(targetTipFilePath);
										if(sourceFile.exists()){
											sourceFile.delete();
										}
										if(targetFile.exists()){
											targetFile.delete();
										}
										String targetFilePath = FileUtils.getSDPath()+"/JalsaTec/"+Constants.account+"/"+ChatActivity.groupEntity.getGroupId()+"/tipAttachment/"+tipId;
										File file = new File(targetFilePath);
										if(file.exists()){
											DeleteFile(file);
										}
									} catch (Exception e) {
									}
								} catch (Exception e) {
								}
								handler=null;
								isHidden = true;
								finish();
								return;
							}
						});
				builder.create().show();
			}else{
				handler=null;
				isHidden = true;
				finish();
			}
			
		}else{
			handler=null;
			isHidden = true;
			super.onBackPressed();
		}
		
	}

	/**
	 * Scans only the first Multimedia row and collects its sub-options whose files exist; the
	 * first of those files is deleted.
	 */
	public void delTempSendAttachmentFiles(){
		try {
			List<MyTipOption> media_myTipOptions = new ArrayList<MyTipOption>();
			for(int i=0;i<myTipOptions.size();i++){
				if(myTipOptions.get(i).getTag().equals("Multimedia")){
					List<MyTipOption> childOptions = myTipOptions.get(i).getOptions();
					for(int j=0;j<childOptions.size();j++){
						File childFile = new File(childOptions.get(j).getValue());
						if(childFile.exists()){
							media_myTipOptions.add(childOptions.get(j));
						}
					}
					break;
				}
			}
			if(media_myTipOptions.size() > 0){
					File childFile = new File(media_myTipOptions.get(0).getValue());
					if(childFile.exists()){
						childFile.delete();
					}
			}
		} catch (Exception e) {
		}
		
	}

	/**
	 * Saves the form as a draft, in memory and through MySendTipDraftDao. Choice sub-rows are
	 * removed first because they are stored separately in selectionMap and re-inserted when the
	 * draft loads. The caller shown here finishes the screen afterwards.
	 */
	public void initSaveToTipDraft(){
		try {
			isSendTip = false;
		} catch (Exception e) {
		}
		
		// the tip form changed on the server: the draft no longer fits, so drop it
		if(ChatActivity.groupEntity != null && !tipTimestamp.equals(ChatActivity.groupEntity.getTipTimeStamp())){
			
			try {
				String tipName = tipTypeEntity.getTipName().trim().toLowerCase();
				tipDraftMap.remove(tipName);
				MySendTipDraftDao mySendTipDraftDao = new MySendTipDraftDao(Constants.mContext);
				mySendTipDraftDao.deleteTipDraft(Constants.account, tipName, ""+ChatActivity.groupEntity.getGroupId());
			} catch (Exception e) {
			}
			
			try {
				isSendTip = false;
				String targetTipFilePath = FileUtils.getSDPath()+"/JalsaTec/"+Constants.account+"/"+ChatActivity.groupEntity.getGroupId()+"/tips/"+tipId+".tip";
				File sourceFile =new File(tipFilePath);
				File targetFile =new File(targetTipFilePath);
				if(sourceFile.exists()){
					sourceFile.delete();
				}
				if(targetFile.exists()){
					targetFile.delete();
				}
				String targetFilePath = FileUtils.getSDPath()+"/JalsaTec/"+Constants.account+"/"+ChatActivity.groupEntity.getGroupId()+"/tipAttachment/"+tipId;
				File file = new File(targetFilePath);
				if(file.exists()){
					DeleteFile(file);
				}
			} catch (Exception e) {
			}
			
			return;
		}
		
		
		try {
			// Removing by equality takes every row of every stored sub-list out of the form.
			Iterator<String> key_it = selectionMap.keySet().iterator(); 
			while(key_it.hasNext()){
				String groupId = key_it.next();
				Map<String, List<MyTipOption>> selectionMap_child = selectionMap.get(groupId);
				Iterator<String> key_child_it = selectionMap_child.keySet().iterator(); 
				while(key_child_it.hasNext()){
					String key_child = key_child_it.next();
					List<MyTipOption> list = selectionMap_child.get(key_child);
					Log.i("tiplog", "removeAll tipOptions.size="+list.size() );
					myTipOptions.removeAll(list);
				}
			}
			 
		} catch (Exception e) {
		}
		
		byte[] bytes = null;
		byte[] selectionBytes = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(myTipOptions);
			oos.close();
			bytes = baos.toByteArray();
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		try {
			ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
			ObjectOutputStream oos2 = new ObjectOutputStream(baos2);
			oos2.writeObject(selectionMap);
			oos2.close();
			selectionBytes = baos2.toByteArray();
			baos2.close();
		} catch (Exception e) {
		}
		
		
		// Whether a draft is already cached decides between updating and inserting the database
		// row; the cache entry is replaced either way.
		if(bytes != null && tipTypeEntity != null){
			String tipName = tipTypeEntity.getTipName().trim().toLowerCase();
			MySendTipDraftDao mySendTipDraftDao = new MySendTipDraftDao(Constants.mContext);
			TipDraft tipDraft = tipDraftMap.get(tipName);
			if(tipDraft != null){
				mySendTipDraftDao.update(Constants.account, bytes,selectionBytes,tipName, ""+ChatActivity.groupEntity.getGroupId(),isAnonymous);
			}else{
				mySendTipDraftDao.insertData(Constants.account, bytes,selectionBytes,tipName, ""+ChatActivity.groupEntity.getGroupId(),isAnonymous);
			}
			TipDraft itemDraft = new TipDraft();
			itemDraft.setData(bytes);
			itemDraft.setSelectionData(selectionBytes);
			itemDraft.setAnonymous(isAnonymous);
			tipDraftMap.put(tipName, itemDraft);
		}
	}

	/**
	 * Builds and sends a decline request: a 110-byte body with an empty info part, message type 18
	 * and send type 16. The sequence number is recorded as kind "4" and returned for the caller to
	 * keep.
	 */
	public int sendDeclineTips(){
		
		// layout: tipId(8) tipName(64) senderName(32) senderTime(4) infoLen(2)
		byte[] dataBuf = new byte[110];
		byte[] tipIdBuf = ByteUtil.longToByte(tipEntity.getTipId());
		System.arraycopy(tipIdBuf, 0, dataBuf, 0, 8);
		
		byte[] tipNameBuf = new byte[64];
		String tipName = tipEntity.getTipsName();
		// A name longer than its field is cut at the field size, and a shorter one is zero-padded.
		// Example: a 70-byte tip name keeps its first 64 bytes.
		System.arraycopy(tipName.getBytes(), 0, tipNameBuf, 0, Math.min(tipName.getBytes().length, 64));
		System.arraycopy(tipNameBuf, 0, dataBuf, 8, 64);
		
		byte[] senderNameBuf = new byte[32];
		String senderName = tipEntity.getSenderName();
		if(senderName.getBytes().length > 32)
		{
			System.arraycopy(senderName.getBytes(), 0, senderNameBuf, 0, 32);
		}
		else
		{
			System.arraycopy(senderName.getBytes(), 0, senderNameBuf, 0, senderName.getBytes().length);
		}
			
		System.arraycopy(senderNameBuf, 0, dataBuf, 72, 32);
		
		byte[] senderTimeBuf = ByteUtil.int2byte((int)tipEntity.getSenderTime());
		System.arraycopy(senderTimeBuf, 0, dataBuf, 104, 4);
		byte[] infoLenBuf = ByteUtil.shortToByte((short)0);
		System.arraycopy(infoLenBuf, 0, dataBuf, 108, 2);
		
		
		String Title = "";
		try {
			JSONObject resultJson = new JSONObject();
			resultJson.put("Title", title);
			Title = resultJson.toString();
		} catch (Exception e) {
		}
		
		
		byte[] shortnum_byte = ByteUtil.int2byte((int) Constants.shortNum);
		// The sender's name always takes 64 bytes, zero-padded or cut.
		byte[] fromUser_bytes = new byte[64];
		String fromUser = "";
		fromUser = Constants.loginUser.getName();
		if(fromUser == null){
			fromUser = "";
		}
		if(fromUser.getBytes().length <= 64){
			System.arraycopy(fromUser.getBytes(), 0, fromUser_bytes, 0, fromUser.getBytes().length);
		}else{
			System.arraycopy(fromUser.getBytes(), 0, fromUser_bytes, 0, 64);
		}
		
		Log.i("tiplog", "NOTICE_SEND_REQ groupEntity.getGroupId()"+groupEntity.getGroupId()+"file.getName()=");
		// The body goes in the same argument position as in sendSubmitTips and sendCloseTips;
		// forward uses the next position.
		int tip_operate_seq = MsgHandler.NOTICE_SEND_REQ(groupEntity.getGroupId(),
        		(byte)18, Title, "", (byte)16, groupEntity.getGroupRoleType(),
        		(byte)0, 
        		(short)0, 
        		null, 0, 0, null, null, null, 0L,0, null, 
        		dataBuf, 
        		null,
        		fromUser_bytes,shortnum_byte,
        		null,null,
        		null);
		tipReqIds.put(tip_operate_seq+"","");
		operateSendType.put(tip_operate_seq+"", "4");
		return tip_operate_seq;
	}

	/**
	 * Same layout as decline, with the close text appended at offset 110 and its byte length at
	 * 108; send type 9 and kind "3". Example: the text "done" gives a 114-byte body with length 4.
	 */
	public int sendCloseTips(String closeInfo){
		this.closeInfo = closeInfo;
		byte[] closeInfoBytes = closeInfo.getBytes();
		byte[] dataBuf = new byte[110+closeInfoBytes.length];
		byte[] tipIdBuf = ByteUtil.longToByte(tipEntity.getTipId());
		System.arraycopy(tipIdBuf, 0, dataBuf, 0, 8);
		
		byte[] tipNameBuf = new byte[64];
		String tipName = tipEntity.getTipsName();
		System.arraycopy(tipName.getBytes(), 0, tipNameBuf, 0, Math.min(tipName.getBytes().length, 64));
		System.arraycopy(tipNameBuf, 0, dataBuf, 8, 64);
		
		byte[] senderNameBuf = new byte[32];
		String senderName = tipEntity.getSenderName();
		if(senderName.getBytes().length > 32)
		{
			System.arraycopy(senderName.getBytes(), 0, senderNameBuf, 0, 32);
		}
		else
		{
			System.arraycopy(senderName.getBytes(), 0, senderNameBuf, 0, senderName.getBytes().length);
		}
			
		System.arraycopy(senderNameBuf, 0, dataBuf, 72, 32);
		
		byte[] senderTimeBuf = ByteUtil.int2byte((int)tipEntity.getSenderTime());
		System.arraycopy(senderTimeBuf, 0, dataBuf, 104, 4);
		byte[] infoLenBuf = ByteUtil.shortToByte((short)closeInfoBytes.length);
		System.arraycopy(infoLenBuf, 0, dataBuf, 108, 2);
		
		System.arraycopy(closeInfoBytes, 0, dataBuf, 110, closeInfoBytes.length);
		
		
		
		String Title = "";
		try {
			JSONObject resultJson = new JSONObject();
			resultJson.put("Title", title);
			Title = resultJson.toString();
		} catch (Exception e) {
		}
		
		
		byte[] shortnum_byte = ByteUtil.int2byte((int) Constants.shortNum);
		byte[] fromUser_bytes = new byte[64];
		String fromUser = "";
		fromUser = Constants.loginUser.getName();
		if(fromUser == null){
			fromUser = "";
		}
		if(fromUser.getBytes().length <= 64){
			System.arraycopy(fromUser.getBytes(), 0, fromUser_bytes, 0, fromUser.getBytes().length);
		}else{
			System.arraycopy(fromUser.getBytes(), 0, fromUser_bytes, 0, 64);
		}
		
		Log.i("tiplog", "NOTICE_SEND_REQ groupEntity.getGroupId()"+groupEntity.getGroupId()+"file.getName()=");
		int tip_operate_seq = MsgHandler.NOTICE_SEND_REQ(groupEntity.getGroupId(),
        		(byte)18, Title, "", (byte)9, groupEntity.getGroupRoleType(),
        		(byte)0, 
        		(short)0, 
        		null, 0, 0, null, null, null, 0L,0, null, 
        		dataBuf, 
        		null,
        		fromUser_bytes,shortnum_byte,
        		null,null,
        		null);
		tipReqIds.put(tip_operate_seq+"","");
		operateSendType.put(tip_operate_seq+"", "3");
		return tip_operate_seq;
	}

	/**
	 * Forwards the viewed tip to tempGroupEntity. The Title JSON gets the sender, or the anonymous
	 * label when there is none, and the tip is marked with its <tipId>_2 read key.
	 */
	public int forward(GroupEntity tempGroupEntity,String forwardInfo,byte sendType,String groupName,long fromUserId,long fromUserGroupId){
		byte[] forwardInfoBytes = forwardInfo.getBytes();
		try {
			if(forwardInfoBytes == null){
				forwardInfoBytes = " ".getBytes();
			}
		} catch (Exception e) {
		}
		
		this.forwardInfo = forwardInfo;
		Log.i("tiplog", "forward3");
		// layout: tipId(8) tipName(64) senderName(32) senderTime(4) fromUserId(8) fromUserGroupId(8) infoLen(2) info groupName(64)
		byte[] dataBuf = new byte[110+forwardInfoBytes.length+64+8+8];
		byte[] tipIdBuf = ByteUtil.longToByte(tipEntity.getTipId());
		Log.i("tiplog", "forward4");
		byte[] tipNameBuf = new byte[64];
		String tipName = tipEntity.getTipsName();
		System.arraycopy(tipName.getBytes(), 0, tipNameBuf, 0, Math.min(tipName.getBytes().length, 64));
		System.arraycopy(tipIdBuf, 0, dataBuf, 0, 8);
		System.arraycopy(tipNameBuf, 0, dataBuf, 8, 64);
		
		byte[] senderNameBuf = new byte[32];
		String senderName = tipEntity.getSenderName();
		if(senderName.getBytes().length > 32)
		{
			System.arraycopy(senderName.getBytes(), 0, senderNameBuf, 0, 32);
		}
		else
		{
			System.arraycopy(senderName.getBytes(), 0, senderNameBuf, 0, senderName.getBytes().length);
		}
			
		System.arraycopy(senderNameBuf, 0, dataBuf, 72, 32);
		
		byte[] senderTimeBuf = ByteUtil.int2byte((int)tipEntity.getSenderTime());
		byte[] fromUserBuf = ByteUtil.longToByte(fromUserId);
		byte[] fromUserGroupIdBuf = ByteUtil.longToByte(fromUserGroupId);
		System.arraycopy(senderTimeBuf, 0, dataBuf, 104, 4);
		System.arraycopy(fromUserBuf, 0, dataBuf, 108, 8);
		System.arraycopy(fromUserGroupIdBuf, 0, dataBuf, 116, 8);
		
		byte[] infoLenBuf = ByteUtil.shortToByte((short)forwardInfoBytes.length);
		System.arraycopy(infoLenBuf, 0, dataBuf, 124, 2);
		
		System.arraycopy(forwardInfoBytes, 0, dataBuf, 126, forwardInfoBytes.length);
		
		if(groupName.getBytes().length <= 64)
			System.arraycopy(groupName.getBytes(), 0, dataBuf, 126+forwardInfoBytes.length, groupName.getBytes().length);
		else{
			System.arraycopy(groupName.getBytes(), 0, dataBuf, 126+forwardInfoBytes.length, 64);
		}
		
		String Title = "";
		try {
			JSONObject resultJson = new JSONObject();
			resultJson.put("Title", title);
			if(tipEntity.getSenderName() != null && !tipEntity.getSenderName().equals("")){
				resultJson.put("Sender", tipEntity.getSenderName());
			}else{
				resultJson.put("Sender", getString(R.string.Aynamous));
			}
			Title = resultJson.toString();
		} catch (Exception e) {
		}
		
		SharedPreferences tipGroup = Constants.mContext.getSharedPreferences("tip_"+Constants.account+"_"+ChatActivity.groupEntity.getGroupId(), 0);
		SharedPreferences.Editor editor = tipGroup.edit();
		editor.putString(tipEntity.getTipId()+"_2", tipEntity.getTipId()+"");
		editor.commit();
		
		byte[] shortnum_byte = ByteUtil.int2byte((int) Constants.shortNum);
		byte[] fromUser_bytes = new byte[64];
		String fromUser = Constants.loginUser.getName();
		if(fromUser == null){
			fromUser = "";
		}
		if(fromUser.getBytes().length <= 64){
			System.arraycopy(fromUser.getBytes(), 0, fromUser_bytes, 0, fromUser.getBytes().length);
		}else{
			System.arraycopy(fromUser.getBytes(), 0, fromUser_bytes, 0, 64);
		}
		Log.i("tiplog", "forward5 destGroupName="+groupName+" "+tempGroupEntity.getGroupId());
		Log.i("tiplog", "NOTICE_SEND_REQ groupEntity.getGroupId()"+tempGroupEntity.getGroupId()+"file.getName()=");
		// Stored in the field so that message 1 treats the reply as an operation result.
		tip_operate_seq = MsgHandler.NOTICE_SEND_REQ(tempGroupEntity.getGroupId(),
        		(byte)18, "" + Title, "", sendType, tempGroupEntity.getGroupRoleType(),
        		(byte)0, 
        		(short)0, 
        		null, 0, 0, null, null, null, 0L,0, null, 
        		null, 
        		dataBuf,
        		fromUser_bytes,shortnum_byte,
        		null,null,
        		null);
		
		tipReqIds.put(tip_operate_seq+"","");
		operateSendType.put(tip_operate_seq+"", "2");
		// Only the type-11 forward keeps a message record in forwardInMap.
		if(sendType == 11){
			try {
				String name = "";
				if(tipEntity.getSenderName() != null && !tipEntity.getSenderName().equals("")){
					name = tipEntity.getSenderName();
				}else{
					name = getString(R.string.Aynamous);
				}
				String content = new String(forwardInfoBytes);
				MessageEntity instance = parseRevMessage(Title, MyEditDialog.Builder.selectGroupEntity.getGroupId(), tipEntity.getTipId(), tipName, name, 0L, content, groupName, fromUser, 0, 0L, tipEntity.getUrl());
				forwardInMap.put(tip_operate_seq+"", instance);
			} catch (Exception e) {
			}
		}
		
		return tip_operate_seq;
	}

	/**
	 * Ignores a click that comes within one second of the last accepted one. Example: for two taps
	 * 400 ms apart, only the first runs.
	 */
	@Override
	public void onClick(View v) {
		if (System.currentTimeMillis() - clickTime < 1000) {
			return;
		}
		clickTime = System.currentTimeMillis();
		switch (v.getId()) {
		case R.id.back_btn:
			onBackPressed();

			break;
		// Confirm and submit both open the comment dialog.
		case R.id.btn_confirm:
			showCommentDialog(1);

			break;
		case R.id.tv_send:
			// When viewing a received tip, the send button works as the history button.
			if (tipEntity != null && getTipId > 0) {
				Intent intent = new Intent(TipTypeActivity.this, TipDetailsActivity.class);

				startActivity(intent);
				return;
			}
			if (!isHidden) {
				InputMethodManager inputMgr11 = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMgr11.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				isHidden = true;
			}
			if (reSendMessageEntity != null) {
				reSendTipFiles(reSendMessageEntity);
				return;
			}
			// A blank title blocks sending when the form has a title row: the adapter is told to
			// show the error and scrolls to the top.
			if (title == null || title.trim().equals("")) {
				if (isHasTitleOption) {
					TipReportLineLayoutAdapter.isNeedShowTitleErrorInfo = true;
					if (tipReportLineLayoutAdapter != null) {
						tipReportLineLayoutAdapter.notifyDataSetChangedScrollToTop();
					}
					return;
				}
			}
			if (Constants.isOffline) {
				MyMessageDialog.Builder builder = new MyMessageDialog.Builder(TipTypeActivity.this);
				builder.setCommentStr(R.string.network_error);
				builder.setTitle(R.string.dialog_title);
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				});
				builder.setNegtiveInVisiable(true);
				builder.create().show();
				return;
			}
			// Ends any timer task left from an earlier tip request before starting again.
			MsgManager.stopTimerTaskMsg(MsgUtil.SEND_TIP_REQ);
			sendTipFiles();

			break;
		case R.id.btn_submit:
			showCommentDialog(1);

			break;
		case R.id.btn_close:
			showCommentDialog(3);

			break;
		case R.id.btn_forward:
			if (Constants.isOffline) {
				MyMessageDialog.Builder builder = new MyMessageDialog.Builder(TipTypeActivity.this);
				builder.setCommentStr(R.string.network_error);
				builder.setTitle(R.string.dialog_title);
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.setNegtiveInVisiable(true);
				builder.create().show();
				return;
			}
			if (operateProgress != null) {
				operateProgress.setMessage(getString(R.string.loading));

				operateProgress.show();
			}
			// Asks for the list of groups to forward to; message 7 receives it while
			// operateProgress is still showing.
			tip_operate_seq = MsgHandler.notice_group_Forward_list_REQ(tipEntity.getTipId());

			break;
		}
	}

	/**
	 * Sends a comment on the viewed tip with send type 8, recorded as kind "1". Example: a 10-byte
	 * comment makes a 120-byte body with 10 in offsets 108 and 109.
	 */
	public int sendSubmitTips(final String commengInfo) {
		byte[] input_comment = commengInfo.getBytes();
		this.commengInfo = commengInfo;

		// tip id (8) + tip name (64) + sender name (32) + send time (4) + comment length (2) + comment
		byte[] bytes = new byte[input_comment.length + 32 + 64 + 8 + 4 + 2];
		byte[] longBytes = ByteUtil.longToByte(tipEntity.getTipId());

		byte[] bytesTipName = new byte[64];
		String tipName = tipEntity.getTipsName();
		System.arraycopy(tipName.getBytes(), 0, bytesTipName, 0, Math.min(tipName.getBytes().length, 64));

		byte[] bytesName = new byte[32];
		String name = tipEntity.getSenderName();
		if (name.getBytes().length > 32) {
			System.arraycopy(name.getBytes(), 0, bytesName, 0, 32);
		} else {
			System.arraycopy(name.getBytes(), 0, bytesName, 0, name.getBytes().length);
		}
		byte[] bytesTime = ByteUtil.int2byte((int) tipEntity.getSenderTime());
		byte[] bytesInputCommentLen = ByteUtil.shortToByte((short) input_comment.length);

		System.arraycopy(longBytes, 0, bytes, 0, 8);
		System.arraycopy(bytesTipName, 0, bytes, 8, 64);
		System.arraycopy(bytesName, 0, bytes, 72, 32);
		System.arraycopy(bytesTime, 0, bytes, 104, 4);
		System.arraycopy(bytesInputCommentLen, 0, bytes, 108, 2);
		if (input_comment.length > 0) {
			System.arraycopy(input_comment, 0, bytes, 110, input_comment.length);
		}
		String memo = "";
		memo = tipName + " (" + tipEntity.getSenderName() + "," + LastSmart(tipEntity.getSenderTime()) + ") :Process, "
				+ "Comments" + ": " + commengInfo;
		JSONObject json;

		String messageObj = "";
		try {
			json = new JSONObject();
			json.put("Title", title);
			messageObj = json.toString();
		} catch (Exception e) {
		}

		byte[] shortBytes = ByteUtil.int2byte((int) Constants.shortNum);

		byte[] nameByte = new byte[64];
		String fileSendName = "";
		if (Constants.loginUser.getName() != null)
			fileSendName = Constants.loginUser.getName();
		if (fileSendName.getBytes().length <= 64) {
			System.arraycopy(fileSendName.getBytes(), 0, nameByte, 0, fileSendName.getBytes().length);
		} else {
			System.arraycopy(fileSendName.getBytes(), 0, nameByte, 0, 64);
		}

		Log.i("lujingang", "NOTICE_SEND_REQ groupEntity.getGroupId()" + groupEntity.getGroupId() + "file.getName()=");
		int req_id = MsgHandler.NOTICE_SEND_REQ(groupEntity.getGroupId(), (byte) (18),
				messageObj, "", (byte) 8 , groupEntity.getGroupRoleType(), (byte) (0), (short) 0
, null,
				0, 0 , null, null, null, 0L , 0 , null, bytes, null, nameByte, shortBytes, null,
				null, null);
		tipReqIds.put(req_id + "", "");
		operateSendType.put("" + req_id, "1");
		return req_id;
	}

	/**
	 * Formats seconds since the epoch as year-month-day, a comma, then the time with a trailing
	 * space, in the default time zone. Example: 0 becomes 1970-01-01,00:00:00 when that zone is
	 * UTC.
	 */
	private String LastSmart(long time) {
		Calendar calendar1 = Calendar.getInstance();
		calendar1.setTimeInMillis(time * 1000);
		Formatter formatter = new Formatter(Locale.CHINA);
		return formatter.format("%1$tY-%1$tm-%1$td,%1$tT ", calendar1).toString();
	}

	/**
	 * True when the allowed location providers setting lists gps; a missing setting counts as off.
	 */
	public static boolean isGPSEnable(Context context) {
		String str = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		Log.i("GPS", "" + str);
		if (str != null) {
			return str.contains("gps");
		} else {
			return false;
		}
	}

	/**
	 * Starts a new send: writes the form to sendTip/<timestamp>.tip, totals the bytes to upload,
	 * queues existing attachment and multimedia files, and shows the progress dialog. With files
	 * queued, the first upload slot is requested on a thread and the chain continues in message 9;
	 * with none, the tip request goes out at once.
	 */
	public void sendTipFiles() {
		Date date = new Date(System.currentTimeMillis());

		// The file name is the current time down to milliseconds, 17 digits plus .tip, so sends
		// made in quick succession get different files.
		DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		final StringBuffer tipFileTime = new StringBuffer();

		tipFileTime.append(dateFormat.format(date));

		tipFileTime.append(".tip");

		tipFilePath = Constants.getSDPath() + "/" + "JalsaTec" + "/" + Constants.account + "/" + ChatActivity.groupEntity.getGroupId() + "/sendTip"
				+ "/" + tipFileTime.toString();
		File file = new File(tipFilePath);

		new CreateXml().createTipXml(myTipOptions, file.getName(), ChatActivity.groupEntity.getGroupId() + "");

		tipJsonStr = "";
		totalLength = 0;
		// The file just written sets the starting total; attachment and multimedia sizes are added
		// next.
		totalLength = file.length();
		try {
			JSONObject json = new JSONObject();
			json.put("Title", title);
			if (Constants.loginUser.getName().equals("")) {
				SharedPreferences preferences = getSharedPreferences("userinfo_" + Constants.account, MODE_PRIVATE);
				String name = preferences.getString("name", "");

				json.put("Sender", name);
			} else {
				json.put("Sender", Constants.loginUser.getName());
			}
			tipJsonStr = json.toString();
		} catch (Exception e) {
		}


		try {
			for (int i = 0; i < myTipOptions.size(); i++) {
				if (myTipOptions.get(i).getTag().equals("Attachment")) {
					List<MyTipOption> srcAttachmentOptions = myTipOptions.get(i).getOptions();
					for (int j = 0; j < srcAttachmentOptions.size(); j++) {
						File attechment = new File(srcAttachmentOptions.get(j).getValue());
						if (attechment.exists()) {
							totalLength += attechment.length();
						}
					}
				}
			}
			for (int i = 0; i < myTipOptions.size(); i++) {
				if (myTipOptions.get(i).getTag().equals("Multimedia")) {
					List<MyTipOption> srcMultimediaOptions = myTipOptions.get(i).getOptions();
					for (int j = 0; j < srcMultimediaOptions.size(); j++) {
						File attechment = new File(srcMultimediaOptions.get(j).getValue());
						if (attechment.exists()) {
							totalLength += attechment.length();
						}
					}
				}
			}
		} catch (Exception e) {
		}

		Log.i("lujingang", "totalLength=" + totalLength);

		fileOptions.clear();
		attachmentFilePaths.clear();
		needDeleteAttachmentFilePaths.clear();
		srcFileOptions = new ArrayList<MyTipOption>();
		srcMultimediaFileOptions = new ArrayList<MyTipOption>();
		// Multimedia files are queued before attachments, and only multimedia paths are deleted
		// after success.
		for (int i = 0; i < myTipOptions.size(); i++) {
			if (myTipOptions.get(i).getTag().equals("Multimedia")) {
				List<MyTipOption> Multimedia = myTipOptions.get(i).getOptions();
				for (int j = 0; j < Multimedia.size(); j++) {
					File Multimedia2 = new File(Multimedia.get(j).getValue());
					if (Multimedia2.exists()) {
						fileOptions.add(Multimedia.get(j));
						attachmentFilePaths.add(Multimedia2.getAbsolutePath());
						needDeleteAttachmentFilePaths.add(Multimedia2.getAbsolutePath());
					}
				}
				srcMultimediaFileOptions.addAll(myTipOptions.get(i).getOptions());
			}
		}

		for (int i = 0; i < myTipOptions.size(); i++) {
			if (myTipOptions.get(i).getTag().equals("Attachment")) {
				List<MyTipOption> attachments = myTipOptions.get(i).getOptions();
				for (int j = 0; j < attachments.size(); j++) {
					File attachment2 = new File(attachments.get(j).getValue());
					if (attachment2.exists()) {
						fileOptions.add(attachments.get(j));
						attachmentFilePaths.add(attachment2.getAbsolutePath());
					}
				}
				srcFileOptions.addAll(myTipOptions.get(i).getOptions());
			}
		}

		if (fileOptions == null || fileOptions.size() <= 0) {
			isUpLoadTipFiles = false;

		} else {
			isUpLoadTipFiles = true;

			// request an upload slot for the first file
			Thread myThread1 = new Thread() {
				@Override
				public void run() {
					upTipFilePath = fileOptions.get(0).getValue();
					File currentUpLoadFile = new File(fileOptions.get(0).getValue());
					if (currentUpLoadFile.exists()) {
						List<byte[]> files = new ArrayList<byte[]>();
						byte[] botl = currentUpLoadFile.getName().getBytes();

						IoBuffer bb2;
						bb2 = IoBuffer.allocate(10);
						bb2.setAutoExpand(true);
						bb2.put((byte) 0x01);
						byte[] inputNameLen = ByteUtil.shortToByte((short) botl.length);
						bb2.put(inputNameLen);
						bb2.put(botl);
						byte[] b1 = bb2.array();
						int len = bb2.position();

						byte[] b2 = new byte[len];
						System.arraycopy(b1, 0, b2, 0, len);

						files.add(b2);

						MsgManager.startTimerTaskMsg(MsgUtil.SEND_TIP_REQ);

						file_send_seq = MsgHandler.NOTICE_GROUP_FILES_EDIT_REQ(files, null, null);
					}
					super.run();
				}
			};
			myThread1.start();
		}

		// Reset before the dialog shows so callbacks of this send are not treated as cancelled.
		isCancelReport = false;
		myProgress.show();

		if (!isUpLoadTipFiles) {
			sendTips();
		}
	}

	/**
	 * Deletes every file under file, recursing into folders; the folders themselves remain.
	 */
	public void DeleteFile(File file) {
		File[] childFile = file.listFiles();
		if (childFile == null || childFile.length == 0) {
			return;
		}
		for (int i = 0; i < childFile.length; i++) {
			if (childFile[i].isFile()) {
				childFile[i].delete();
			} else if (childFile[i].isDirectory()) {
				DeleteFile(childFile[i]);
			}
		}
	}

	/**
	 * Resends a failed report from its stored .tip file, reading the rows from that file instead
	 * of the form and then following the same steps as sendTipFiles. sendTips later takes the
	 * message's content and state code.
	 */
	public void reSendTipFiles(MessageEntity messageEntity) {

		tipFilePath = messageEntity.getFileUrl();

		File file = new File(tipFilePath);

		Map<String, Map<String, List<MyTipOption>>> map = new HashMap<String, Map<String, List<MyTipOption>>>();
		// The rows are read with a throwaway selection map.
		myTipOptions = ReadSelfFile.readDefaultTipFile(false, file, map);

		tipJsonStr = "";
		totalLength = 0;
		totalLength = file.length();
		try {
			JSONObject json = new JSONObject();
			json.put("Title", title);
			if (Constants.loginUser.getName().equals("")) {
				SharedPreferences preferences = getSharedPreferences("userinfo_" + Constants.account, MODE_PRIVATE);
				String name = preferences.getString("name", "");

				json.put("Sender", name);
			} else {
				json.put("Sender", Constants.loginUser.getName());
			}
			tipJsonStr = json.toString();
		} catch (Exception e) {
		}


		try {
			for (int i = 0; i < myTipOptions.size(); i++) {
				if (myTipOptions.get(i).getTag().equals("Attachment")) {
					List<MyTipOption> srcAttachmentOptions = myTipOptions.get(i).getOptions();
					for (int j = 0; j < srcAttachmentOptions.size(); j++) {
						File attechment = new File(srcAttachmentOptions.get(j).getValue());
						if (attechment.exists()) {
							totalLength += attechment.length();
						}
					}
				}
			}
		} catch (Exception e) {
		}

		try {
			for (int i = 0; i < myTipOptions.size(); i++) {
				if (myTipOptions.get(i).getTag().equals("Multimedia")) {
					List<MyTipOption> srcMultimediaOptions = myTipOptions.get(i).getOptions();
					for (int j = 0; j < srcMultimediaOptions.size(); j++) {
						File attechment = new File(srcMultimediaOptions.get(j).getValue());
						if (attechment.exists()) {
							totalLength += attechment.length();
						}
					}

				}
			}
		} catch (Exception e) {
		}
		Log.i("lujingang", "totalLength=" + totalLength);

		fileOptions.clear();
		attachmentFilePaths.clear();
		needDeleteAttachmentFilePaths.clear();
		srcFileOptions = new ArrayList<MyTipOption>();
		srcMultimediaFileOptions = new ArrayList<MyTipOption>();
		for (int i = 0; i < myTipOptions.size(); i++) {
			if (myTipOptions.get(i).getTag().equals("Multimedia")) {
				List<MyTipOption> Multimedia = myTipOptions.get(i).getOptions();
				for (int j = 0; j < Multimedia.size(); j++) {
					File Multimedia2 = new File(Multimedia.get(j).getValue());
					if (Multimedia2.exists()) {
						fileOptions.add(Multimedia.get(j));
						attachmentFilePaths.add(Multimedia2.getAbsolutePath());
						needDeleteAttachmentFilePaths.add(Multimedia2.getAbsolutePath());
					}
				}
				srcMultimediaFileOptions.addAll(myTipOptions.get(i).getOptions());
			}
		}

		for (int i = 0; i < myTipOptions.size(); i++) {
			if (myTipOptions.get(i).getTag().equals("Attachment")) {
				List<MyTipOption> attachments = myTipOptions.get(i).getOptions();
				for (int j = 0; j < attachments.size(); j++) {
					File attachment2 = new File(attachments.get(j).getValue());
					if (attachment2.exists()) {
						fileOptions.add(attachments.get(j));
						attachmentFilePaths.add(attachment2.getAbsolutePath());
					}
				}
				srcFileOptions.addAll(myTipOptions.get(i).getOptions());
			}
		}

		if (fileOptions == null || fileOptions.size() <= 0) {
			isUpLoadTipFiles = false;

		} else {
			isUpLoadTipFiles = true;

			// request an upload slot for the first file
			Thread myThread1 = new Thread() {
				@Override
				public void run() {
					upTipFilePath = fileOptions.get(0).getValue();
					File currentUpLoadFile = new File(fileOptions.get(0).getValue());
					if (currentUpLoadFile.exists()) {
						List<byte[]> files = new ArrayList<byte[]>();
						byte[] botl = currentUpLoadFile.getName().getBytes();

						IoBuffer bb2;
						bb2 = IoBuffer.allocate(10);
						bb2.setAutoExpand(true);
						bb2.put((byte) 0x01);
						byte[] inputNameLen = ByteUtil.shortToByte((short) botl.length);
						bb2.put(inputNameLen);
						bb2.put(botl);
						byte[] b1 = bb2.array();
						int len = bb2.position();

						byte[] b2 = new byte[len];
						System.arraycopy(b1, 0, b2, 0, len);

						files.add(b2);

						MsgManager.startTimerTaskMsg(MsgUtil.SEND_TIP_REQ);

						file_send_seq = MsgHandler.NOTICE_GROUP_FILES_EDIT_REQ(files, null, null);
					}
					super.run();
				}
			};
			myThread1.start();
		}

		isCancelReport = false;
		myProgress.show();

		if (!isUpLoadTipFiles) {
			sendTips();
		}
	}

	/**
	 * Sends the tip request. It rewrites the .tip file from myTipOptions, then sends a type-18
	 * NOTICE_SEND_REQ with the JSON header, the file name and length, and a 72-byte body. The
	 * sequence number goes into seqTipSeq, which the reply handler and upload callbacks check.
	 */
	public void sendTips()
	{
		File file = new File(tipFilePath);
		// build the tip XML content
		new CreateXml().createTipXml(myTipOptions, file.getName(), ""+ ChatActivity.groupEntity.getGroupId());
		this.file = new File(tipFilePath);
		Log.i("tipdebug","tip file.exists()=" + this.file.exists());
		if(this.file.exists())
		{
			String tipName = tipTypeEntity.getTipName();

			// State code 7, or 12 for an anonymous report; a resend keeps its own non-zero state
			// code.
			byte stateCode = 7;
			if(isAnonymous)
			{
				stateCode = 12;
			}
			// 8-byte id (0) followed by the 64-byte tip name
			byte[] msgBodyDummy = new byte[72];
			byte[] msgBodyDummy1 = ByteUtil.longToByte(0);
			byte[] msgBodyDummy2 = new byte[64];
			System.arraycopy(tipName.getBytes(), 0, msgBodyDummy2, 0, Math.min(tipName.getBytes().length, 64));
			System.arraycopy(msgBodyDummy1, 0, msgBodyDummy, 0, 8);
			System.arraycopy(msgBodyDummy2, 0, msgBodyDummy, 8, 64);
			if(reSendMessageEntity != null)
			{
				tipJsonStr = reSendMessageEntity.getMessageContent();
				if(reSendMessageEntity.getStateCode()!=0)
				{
					stateCode = reSendMessageEntity.getStateCode();
				}
			}
			byte[] tmp = null;
			tmp = ByteUtil.int2byte((int)Constants.shortNum);
			byte[] b1 = new byte[64];
			String mname = Constants.loginUser.getName();
			if(mname == null)
			{
				mname = "";
			}

			if(mname.getBytes().length <= 64 )
			{
				System.arraycopy(mname.getBytes(), 0, b1, 0, mname.getBytes().length);
			}
			else
			{
				System.arraycopy(mname.getBytes(), 0, b1, 0, 64);
			}
			
			Log.i("tipdebug", "NOTICE_SEND_REQ groupEntity.getGroupId()" + groupEntity.getGroupId() + "file.getName()=" +this.file.getName());
			seqTipSeq = MsgHandler.NOTICE_SEND_REQ(groupEntity.getGroupId(), (byte)18, tipJsonStr, this.file.getName(), stateCode,  groupEntity.getGroupRoleType(), (byte)0, (short)0, 
					null, (int)this.file.length(), 0, null, null, null, 0L, 0, msgBodyDummy, null, null,b1,tmp, null, null, null);
			boolean isTipReceivers = false;
			try
			{
				// A report on a tip name not in ChatActivity.myRevTipList is registered as
				// anonymous by its sequence number, and message 1 later moves the entry to the new
				// tip id.
				for(int i = 0 ; i < ChatActivity.myRevTipList.size() ; i++)
				{
					String info = ChatActivity.myRevTipList.get(i);
					if(info != null && info.trim().toLowerCase().equals((""+tipName).trim().toLowerCase()))
					{
						isTipReceivers = true;
					}
				}
				Log.i("tipdebug", "isTipReceivers=" + isTipReceivers);
				if(!isTipReceivers)
				{
					anoymousTipReportNoticeIds.put(""+seqTipSeq, "");
				}
			}catch(Exception e)
			{
				
			}
			
			MsgManager.startTimerTaskMsg(MsgUtil.SEND_TIP_REQ);
			tipReqIds.put(""+seqTipSeq, "");

		}
	}

	/**
	 * Applies the results of other screens: request code 1 is a chosen location, 2 a captured
	 * picture, 3 a recorded video, and REQUESTCODE_FILE a chosen file.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("tipdebug","requestCode="+requestCode + (data != null));
		if(requestCode == 1)
		{
			if(data != null)
			{
				latitude = data.getDoubleExtra("latitude", 0);
				longitude = data.getDoubleExtra("longitude", 0);
				address = data.getStringExtra("address");
				if(address == null)
				{
					address = "";
				}
				locationInfo = address;
				Log.i("tipdebug","latitude="+latitude+"longitude="+longitude+"address="+address);
				// Every Location row gets the same point and address.
				for(int i = 0 ; i < myTipOptions.size() ; i++)
				{
					if(myTipOptions.get(i).getTag().equals("Location"))
					{
						myTipOptions.get(i).setAddress(locationInfo);
						myTipOptions.get(i).setLatitude(latitude);
						myTipOptions.get(i).setLongitude(longitude);
					}
				}
			}
		}
		else if(requestCode == 2)
		{
			if(data != null)
			{
				try{
					String picPath = data.getStringExtra("path");
					if(picPath == null)
					{
						return;
					}
					Log.i("tipdebug", "requestCode picPath=" + picPath);
					File file = new File(picPath);
					if(file.exists())
					{
						File picDir = new File(FileUtils.getSDPath()+"/JalsaTec/"+Constants.account+"/notice/"+groupEntity.getGroupId() + "/image" );
						String destPicPath;
						if(!picDir.exists())
						{
							picDir.mkdirs();
						}
						destPicPath = FileUtils.getSDPath()+"/JalsaTec/"+Constants.account+"/notice/"+groupEntity.getGroupId()+"/image" + "/"+System.currentTimeMillis()+".jpg";
						// The picture is moved into the group's notice image folder under a
						// millisecond name, then the Picture row with recordTipOption's id takes
						// the new path and size. Its name stays the captured file's name.
						file.renameTo(new File(destPicPath));
						for(int i = 0 ; i < myTipOptions.size() ; i++)
						{
							if(myTipOptions.get(i).getTag().equals("Multimedia"))
							{
								List<MyTipOption> currentList = myTipOptions.get(i).getOptions();
								for(int j = 0 ; j < currentList.size() ; j++)
								{
									if(currentList.get(j).getTag().equals("Picture"))
									{
										if(currentList.get(j).getId()==recordTipOption.getId())
										{
											currentList.get(j).setName(file.getName());
											currentList.get(j).setValue(destPicPath);	
											currentList.get(j).setFileLength((int)new File(destPicPath).length());
											break;
										}
									}
								}
							}
						}
					}
				}catch(Exception e)
				{
					Log.i("tipdebug", "requestCode picPath error=" + e.toString());
				}
			}
		}
		else if(requestCode == 3)
		{
			if(data != null)
			{
				// The path may arrive inside a "bundle" extra or as a direct extra.
				String videoPath = null;
				Bundle b = data.getBundleExtra("bundle"); 
				if(b != null)
				{
					videoPath = b.getString("path");
				}
				else
				{
					videoPath = data.getStringExtra("path");
				}

				if(videoPath != null)
				{
					Log.i("tipdebug", "requestCode videoPath=" + videoPath+"recordTipOption.id="+recordTipOption.getId());
					File file = new File(videoPath);
					if(file.exists())
					{
						for(int i = 0 ; i < myTipOptions.size() ; i++)
						{
							if(myTipOptions.get(i).getTag().equals("Multimedia"))
							{
								List<MyTipOption> currentList = myTipOptions.get(i).getOptions();
								for(int j = 0 ; j < currentList.size() ; j++)
								{
									if(currentList.get(j).getTag().equals("Video"))
									{
										Log.i("tipdebug", "optionid=" + currentList.get(j).getId());
										if(currentList.get(j).getId()==recordTipOption.getId())
										{
											currentList.get(j).setName(file.getName());
											currentList.get(j).setValue(videoPath);
											currentList.get(j).setFileLength((int)file.length());
											break;
										}
									}
								}
							}
						}
					}
				}

			}
		}
		else if(requestCode == REQUESTCODE_FILE)
		{
			if(data != null)
			{
				if(resultCode == RESULT_CHOOSE_FILE && tipReportLineLayoutAdapter != null)
				{
					if(TipReportLineLayoutAdapter.handler != null)
					{
						TipReportLineLayoutAdapter.handler.sendEmptyMessage(1);
					}
				}
			}	
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Copies file to destFileName in 2 KB chunks. Errors are caught here and are not reported to
	 * the caller.
	 */
	public void copyFile(String destFileName, File file)
	{
		try {
			FileInputStream fileInputStream = new FileInputStream(file);
			FileOutputStream fileOutputStream = new FileOutputStream(new File(destFileName));
			byte[] copybuffer = new byte[2*1024];
			int readBytes = 0;
			while ((readBytes = fileInputStream.read(copybuffer)) != -1) {  
				fileOutputStream.write(copybuffer, 0, readBytes);
			}
			fileInputStream.close();
			fileOutputStream.flush();
			fileOutputStream.close();
		} catch (Exception e) 
		{
			
		}
	}

	/**
	 * Sets up the operate bar: a listType 1 tip in state 1 shows only confirm, and every other
	 * case shows submit, forward and close with their separators.
	 */
	public void initOperateLayBtn(int tiptype ,int action_type)
	{
	
		if(tiptype == 1 )
		{
			if( action_type == 1 )
			{
			

				btn_confirm.setVisibility(View.VISIBLE);
				btn_submit.setVisibility(View.GONE);
				btn_forward.setVisibility(View.GONE);
				btn_close.setVisibility(View.GONE);
				
				close_lay.setVisibility(View.GONE);
				confirm_lay.setVisibility(View.VISIBLE);
				forward_lay.setVisibility(View.GONE);
				submit_lay.setVisibility(View.GONE);

				split1.setVisibility(View.GONE);
				split2.setVisibility(View.GONE);
				split3.setVisibility(View.GONE);
			}
			else
			{
			

				btn_confirm.setVisibility(View.GONE);
				btn_submit.setVisibility(View.VISIBLE);
				btn_forward.setVisibility(View.VISIBLE);
				btn_close.setVisibility(View.VISIBLE);
				
				close_lay.setVisibility(View.VISIBLE);
				confirm_lay.setVisibility(View.GONE);
				forward_lay.setVisibility(View.VISIBLE);
				submit_lay.setVisibility(View.VISIBLE);

				split1.setVisibility(View.GONE);
				split2.setVisibility(View.VISIBLE);
				split3.setVisibility(View.VISIBLE);
			}
		}
		else
		{
		

			btn_confirm.setVisibility(View.GONE);
			btn_submit.setVisibility(View.VISIBLE);
			btn_forward.setVisibility(View.VISIBLE);
			btn_close.setVisibility(View.VISIBLE);
			
			close_lay.setVisibility(View.VISIBLE);
			confirm_lay.setVisibility(View.GONE);
			forward_lay.setVisibility(View.VISIBLE);
			submit_lay.setVisibility(View.VISIBLE);

			split1.setVisibility(View.GONE);
			split2.setVisibility(View.VISIBLE);
			split3.setVisibility(View.VISIBLE);
		}
	
	}

	/**
	 * Asks for text and sends the operation: type 1 is a comment (empty text is refused), 3 is
	 * close and 4 is decline. The last comment or close text is offered again. Comment and close
	 * record the read keys <tipId>_2 and <tipId>_3, and the network state is checked both before
	 * and after the dialog.
	 */
	public void showCommentDialog(final int type)
	{
		if(Constants.isOffline)
		{
			MyMessageDialog.Builder builder = new MyMessageDialog.Builder(TipTypeActivity.this);
			builder.setCommentStr(R.string.network_error);
			builder.setTitle(R.string.dialog_title);

			builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

				}
			});

			builder.setNegtiveInVisiable(true);

			builder.create().show();
			return;
		}
		MyEditDialog.Builder builder = new MyEditDialog.Builder(TipTypeActivity.this);
		if(type == 3)
		{
			builder.setTitle(R.string.TipTypeActivity_str42);
			if(closeInfo!=null && !closeInfo.trim().equals(""))
			{
				builder.setCommentInfo(closeInfo);
			}
		}else if(type == 4)
		{
			builder.setTitle(R.string.DeclineTipDialogTitle);
		}else
		{
			builder.setTitle(R.string.CommentTipDialogTitle);
			if(commengInfo!=null && !commengInfo.trim().equals(""))
			{
				builder.setCommentInfo(commengInfo);
			}
		}
		builder.setEditTextMaxLen(512);
		builder.clearHint(true);
		if(type == 1)
		{
			builder.setEditTextChangedListener(true);
		}
		builder.setHint(getString(R.string.TipTypeActivity_str32));
		builder.setPositiveButton(R.string.Send, new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if(type == 1)//commment
				{
					commengInfo = MyEditDialog.info;
					

					if(Constants.isOffline)
					{
						MyMessageDialog.Builder builder = new MyMessageDialog.Builder(TipTypeActivity.this);
						builder.setCommentStr(R.string.network_error);
						builder.setTitle(R.string.dialog_title);

						builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();

							}
						});

						builder.setNegtiveInVisiable(true);

						builder.create().show();
						return;
					}
					
					String commentStr = MyEditDialog.info;
					
					if(commentStr.equals(""))
					{
					
						MyMessageDialog.Builder builder = new MyMessageDialog.Builder(TipTypeActivity.this);
						builder.setCommentStr(R.string.TipTypeActivity_str22);
						builder.setTitle(R.string.dialog_title);

						builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();

							}
						});

						builder.setNegtiveInVisiable(true);

						builder.create().show();
						
						return;
					}
					if(operateProgress != null)
					{
						operateProgress.setMessage(getString(R.string.TipTypeActivity_str12));
						operateProgress.show();
						
					}
					tip_operate_seq = sendSubmitTips(commentStr);
					SharedPreferences sharedPreferences = Constants.mContext.getSharedPreferences("tip_"+Constants.account+"_"+ChatActivity.groupEntity.getGroupId(), Context.MODE_PRIVATE);   
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString(tipEntity.getTipId()+"_2", ""+tipEntity.getTipId());
					editor.commit();
			

				}
				else if(type == 3)//close
				{
					closeInfo = MyEditDialog.info;
					if(Constants.isOffline)
					{
						MyMessageDialog.Builder builder = new MyMessageDialog.Builder(TipTypeActivity.this);
						builder.setCommentStr(R.string.network_error);
						builder.setTitle(R.string.dialog_title);

						builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();

							}
						});

						builder.setNegtiveInVisiable(true);

						builder.create().show();
						return;
					}


					
					if(operateProgress != null)
					{
						operateProgress.setMessage(getString(R.string.TipTypeActivity_str12));
						operateProgress.show();
						
					}
					tip_operate_seq = sendCloseTips(MyEditDialog.info);
					SharedPreferences sharedPreferences = Constants.mContext.getSharedPreferences("tip_"+Constants.account+"_"+ChatActivity.groupEntity.getGroupId(), Context.MODE_PRIVATE);   
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString(tipEntity.getTipId()+"_3", ""+tipEntity.getTipId());
					editor.commit();
			

				}
				else if(type == 4)//declineTip
				{
				
					if(Constants.isOffline)
					{
						MyMessageDialog.Builder builder = new MyMessageDialog.Builder(TipTypeActivity.this);
						builder.setCommentStr(R.string.network_error);
						builder.setTitle(R.string.dialog_title);

						builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();

							}
						});

						builder.setNegtiveInVisiable(true);

						builder.create().show();
						return;
					}


					
					if(operateProgress != null)
					{
						operateProgress.setMessage(getString(R.string.TipTypeActivity_str12));
						operateProgress.show();
						
					}
					tip_operate_seq=sendDeclineTips();

			

				}
				if(!isHidden)
				{
					InputMethodManager m = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);      
					m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					isHidden = true;
				}
			}
		});

		builder.setNegativeButton(R.string.cancle,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if(!isHidden)
						{
							InputMethodManager m = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);      
							m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
							isHidden = true;
						}
					}
				});

		builder.create().show();
	}

	/**
	 * Downloads a received tip file on a background thread. The URL comes from tipEntity, else
	 * from ReadXmlFile.tipUrlMap for this group and tip id, and an id of 0 is replaced by
	 * getTipId. Success and failure both post 4, which then checks the file.
	 */
	public void downRevTipFiles()
	{
		try
		{
			final String url = tipEntity.getUrl();
			long tipId = tipEntity.getTipId();
			Log.i("tipdebug", "startActivity4 tipId=" + tipEntity.getTipId()+"getTipId="+getTipId);
			if(tipId == 0)
			{
				tipId = getTipId;
			}
			String furl = url;
			// fall back to the URL cached for this group's tip
			if(furl == null || furl.trim().equals(""))
			{
				try{
					Map<String, String> inMap = ReadXmlFile.tipUrlMap.get(""+groupEntity.getGroupId());
					if(inMap != null )
					{
						String str = inMap.get(""+tipId);
						if(str != null)
						{
							furl = str;
						}
					}
				}catch(Exception e)
				{
					
				}
			}
				new DownFileThread(tipId, furl, new DownloadCallBack() {

					
					@Override
					public void onUpdateProgress(long id, int progress) {

					}

					@Override
					public void onDownloadSuccess(long id, String filePath) {
						isReading = false;
						if(handler != null)
						{					
							handler.sendEmptyMessage(4);
						
						}
	
				
					}

					@Override
					public void onDownloadStart(long id) {

					}

					@Override
					public void onDownloadFail(long id) {
						isReading = false;
						if(handler != null)
						{
							handler.sendEmptyMessage(4);
						}
		
					}
				}).start();
			
		}catch(Exception e)
		{
			
		}
	
	}

	/**
	 * Callbacks from DownFileThread, each given the id of the file being downloaded.
	 */
	public interface DownloadCallBack{
		void onUpdateProgress(long id, int progress);
		void onDownloadSuccess(long id, String filePath);
		void onDownloadStart(long id);
		void onDownloadFail(long id);
	}

	/**
	 * True when any row has a non-blank name or a sub-option with a non-blank value. An exception,
	 * such as a null sub-list, ends the check with false.
	 */
	public boolean isTIPExitsResultInfo(List<MyTipOption> items)
	{
		try
		{
			for(int i = 0; i < items.size(); i++)
			{
				MyTipOption myTipOption = items.get(i);
				if(!myTipOption.getName().trim().equals(""))
				{
					return true;
				}

				List<MyTipOption> options = myTipOption.getOptions();
				if(options.size() > 0)
				{
					for(int j = 0; j < options.size(); j++)
					{
						if(!options.get(j).getValue().trim().equals(""))
						{
							return true;
						}

					}
				}

			}
		}catch(Exception e) {

		}
		return false;
	}

    @Override
    public void onGetSentenceSuggestions(SentenceSuggestionsInfo[] results) {
    }

    @Override
    public void onGetSuggestions(SuggestionsInfo[] results) {
    }


    /**
     * Downloads a process-info XML file and reports to its callback. The URL stays in
     * downLoadFileUrls from construction until the download ends, either way.
     */
    class DownTipProcessFileThread extends Thread {
        String filePath;
        String downUrl;
        TipProcessInfoDownloadCallBack downloadCallBack;
        String timeStamp = "";
        String tipId = "";
        long groupId = 0;
        public DownTipProcessFileThread(long groupId, String down_url,String out_filePath, String timeStamp, String tipId, TipProcessInfoDownloadCallBack downloadCallBack){
            this.downUrl = down_url;
            this.filePath = out_filePath;
            this.downloadCallBack = downloadCallBack;
            this.timeStamp = timeStamp;
            TipTypeActivity.downLoadFileUrls.add(down_url);
            this.tipId = tipId;
            this.groupId = groupId;
        }
        @Override
        public void run() {
            InputStream inputStream = null;
            FileOutputStream fileOutputStream = null;
            try {
                downloadCallBack.onDownloadStart();
                HttpConnectEntity re = openConn(downUrl);
                inputStream = re.getInputStream();
                re.getLength();
                File fileFolder = new File(FileUtils.getSDPath() + "/JalsaTec/"+ Constants.account+"/notice");
                if(!fileFolder.exists()){
                    boolean flag = fileFolder.mkdirs();
                    Log.i("noticedebug", "flag:"+flag);
                }
                Log.i("noticedebug", "fileFolder.exists:"+fileFolder.exists());
                // Data lands in a temporary file named by the current milliseconds and is renamed
                // to the target path after the last read, so the target path is not filled piece
                // by piece.
                File tempFile = new File(FileUtils.getSDPath() + "/JalsaTec/"+ Constants.account+"/notice/"+System.currentTimeMillis()+".xml");
                fileOutputStream = new FileOutputStream(
                        tempFile);

                byte[] buff = new byte[1024];
                int len = -1;
                while ((len = inputStream.read(buff)) != -1) {
                    fileOutputStream.write(buff, 0, len);
                }
                tempFile.renameTo(new File(filePath));
                fileOutputStream.flush();
                fileOutputStream.close();
                inputStream.close();
                downloadCallBack.onDownloadSuccess(groupId, filePath, timeStamp, tipId);
                TipTypeActivity.downLoadFileUrls.remove(downUrl);
            } catch (Exception e) {
                FileUtils.closeQuietly(fileOutputStream);
                FileUtils.closeQuietly(inputStream);
                TipTypeActivity.downLoadFileUrls.remove(downUrl);
                downloadCallBack.onDownloadFail(tipId);
                MyLog.write("DownTipProcessFileThread", "e="+e.toString());
                e.printStackTrace();
            }
            super.run();
        }

        /**
         * Opens a stream for path. A first request checks for a 301 or 302, resolves the Location
         * header against the URL and recurses with it. A second connection then supplies the
         * content length and stream, plus the TLS setup below for https. A failed open leaves the
         * stream null, so the read in run throws and ends in onDownloadFail.
         */
        public HttpConnectEntity openConn(String path) {
            String rePath = "";
            HttpConnectEntity re = new HttpConnectEntity();
            if (null != path && !path.trim().equals("")) {
                int totalLen = 0;
                InputStream inputStream = null;
                boolean isReDirect = false;
                // The scheme branch is chosen by the path's scheme, in any case.
                if (!path.trim().toLowerCase().startsWith("https:")) {
                    try {
                        HttpURLConnection.setFollowRedirects(true);
                        URL url = new URL(path);
                        HttpURLConnection http = (HttpURLConnection) url
                                .openConnection();
                        http.setInstanceFollowRedirects(true);
                        int state = http.getResponseCode();
                        if (state == 301 || state == 302) {
                            String location = new URL(url, http.getHeaderField("Location")).toString();
                            path = "" + location;
                            isReDirect = true;
                        }
                        http.disconnect();
                    } catch (MalformedURLException e) {
                        Log.i("tipdebug", "ChatMessageadapter openUrl error1="
                                + e.toString());
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.i("tipdebug", "ChatMessageadapter openUrl error2="
                                + e.toString());
                    }
                } else {
                    try {
                        HttpsURLConnection.setFollowRedirects(true);
                        URL url = new URL(path);
                        HttpsURLConnection https = (HttpsURLConnection) url
                                .openConnection();
                        https.setInstanceFollowRedirects(true);
                        int state = https.getResponseCode();
                        if (state == 301 || state == 302) {
                            String location = new URL(url, https.getHeaderField("Location")).toString();
                            path = "" + location;
                            isReDirect = true;
                        }
                        https.disconnect();
                    } catch (MalformedURLException e) {
                        Log.i("tipdebug", "ChatMessageadapter openUrl error3="
                                + e.toString());
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.i("tipdebug", "ChatMessageadapter openUrl error4="
                                + e.toString());
                    }
                }
                Log.i("tipdebug", "path="+path+"isReDirect="+isReDirect);
                if (isReDirect) {
                    return openConn(path);
                }
                try {
                    if (!path.trim().toLowerCase().startsWith("https:")) {
                        try {
                            HttpURLConnection.setFollowRedirects(true);
                            URL url = new URL(path);
                            HttpURLConnection connection = (HttpURLConnection) url
                                    .openConnection();
                            totalLen = connection.getContentLength();
                            connection.setInstanceFollowRedirects(true);
                            String location = connection.getURL().toString();
                            rePath = ("" + location).trim();
                            Log.i("tipdebug", "rePath=" + rePath);
                            connection.setReadTimeout(30000);
                            Log.i("tipdebug", "rePath2=" + rePath + "totalLen="
                                    + totalLen);
                            inputStream = connection.getInputStream();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.i("tipdebug", "ChatMessageadapter openUrl error6="
                                    + e.toString());
                        }
                    } else {
                        try {
                            HttpsURLConnection.setFollowRedirects(true);
                            URL url = new URL(path);
                            HttpsURLConnection https = (HttpsURLConnection) url
                                    .openConnection();
                            totalLen = https.getContentLength();
                            https.setInstanceFollowRedirects(true);
                            String location = https.getURL().toString();
                            rePath = ("" + location).trim();
                            Log.i("tipdebug", "rePath=" + rePath);
                            HttpsURLConnectionTest(https);
                            https.setReadTimeout(30000);
                            Log.i("tipdebug", "totalLen=" + totalLen);
                            Log.i("tipdebug", "ChatMessageadapter openUrl 1");
                            inputStream = https.getInputStream();
                            Log.i("tipdebug", "ChatMessageadapter openUrl 2");
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.i("tipdebug", "ChatMessageadapter openUrl error7="
                                    + e.toString());
                        }
                    }
                } catch (Exception e) {
                    Log.i("tipdebug", "ChatMessageadapter openUrl error5="
                            + e.toString());
                }
                re.setInputStream(inputStream);
                re.setLength(totalLen);
                return re;
            } else {
                return re;
            }
        }

        /**
         * Builds a TLS context with MyX509TrustManager and installs it, with the strict host name
         * check, as HttpsURLConnection's process-wide defaults; those defaults apply to
         * connections created afterwards.
         */
        public void HttpsURLConnectionTest(HttpsURLConnection urlConnection) {
            MyX509TrustManager xtm = new MyX509TrustManager();
            SSLContext ctx = null;
            try {
                ctx = SSLContext.getInstance("TLS");
                ctx.init(null, new X509TrustManager[]{xtm}, new SecureRandom());
            } catch (GeneralSecurityException e) {
            }
            if (ctx != null) {
                urlConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
            }
            urlConnection.setDefaultHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
        }
        /**
         * Server certificates are checked by the platform default trust manager, looked up on each
         * call; client checks do nothing, and getAcceptedIssuers returns null.
         */
        private class MyX509TrustManager implements X509TrustManager {
            public void checkClientTrusted(X509Certificate[] chain,
                                           String authType) throws CertificateException {
            }

            public void checkServerTrusted(X509Certificate[] chain,
                                           String authType) throws CertificateException {
                defaultTrustManager().checkServerTrusted(chain, authType);
            }
            public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                return null;
            }

            // The platform's trust manager backed by the system key store
            private X509TrustManager defaultTrustManager() throws CertificateException {
                try {
                    TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                    factory.init((KeyStore) null);
                    for (TrustManager trustManager : factory.getTrustManagers()) {
                        if (trustManager instanceof X509TrustManager) {
                            return (X509TrustManager) trustManager;
                        }
                    }
                } catch (GeneralSecurityException e) {
                    throw new CertificateException(e);
                }
                throw new CertificateException("No default X509TrustManager");
            }
        }
    }

    /**
     * Downloads a received tip file to tips/<id>.tip by way of temp_<id>.tip, reporting progress
     * to its callback.
     */
    class DownFileThread extends Thread{
        long messageID;
        String downUrl;
        String fileName;
        DownloadCallBack downloadCallBack;
        public DownFileThread(long msgId,String down_url,DownloadCallBack downloadCallBack){
            this.messageID = msgId;
            this.downUrl = down_url;
            this.downloadCallBack = downloadCallBack;
        }
        @Override
        public void run() {
            Integer totalLen = 0;
            InputStream inputStream = null;
            FileOutputStream fileOutputStream = null;
            try {
                downloadCallBack.onDownloadStart(messageID);
                // "&c=download" is appended to the stored URL.
                HttpConnectEntity re = openConn(downUrl + "&c=download");
                inputStream = re.getInputStream();
                totalLen = re.getLength();
                Log.i("tipdebug", "down totalLength=" + totalLen + "inputStream.isnull="
                        + (null == inputStream) + "downUrl=" + downUrl + "messageID="
                        + messageID);
                File fileFolder = new File(FileUtils.getSDPath() + "/JalsaTec/"+ Constants.account+"/"+ ChatActivity.groupEntity.getGroupId()+"/tips");
                if(!fileFolder.exists()){
                    fileFolder.mkdirs();
                }
                File tempFile = new File(FileUtils.getSDPath() + "/JalsaTec/"+ Constants.account+"/"+ ChatActivity.groupEntity.getGroupId()+"/tips/temp_"+messageID+".tip");
                fileOutputStream = new FileOutputStream(
                        tempFile);

                byte[] buff = new byte[1024];
                int len = -1;
                int hasCount = 0;
                int progress = 0;
                while ((len = inputStream.read(buff)) != -1) {
                    fileOutputStream.write(buff, 0, len);
                    hasCount += len;
                    // report progress in steps of at least 8 percent, and once when complete
                    if (hasCount * 100 / totalLen - progress >= 8 || hasCount == totalLen) {
                        progress = (hasCount * 100) / totalLen;
                        // Each report pauses the thread for 30 ms.
                        Thread.sleep(30);
                        downloadCallBack.onUpdateProgress(messageID, progress);
                    }
                }
                String filePath = FileUtils.getSDPath() + "/JalsaTec/"+ Constants.account+"/"+ ChatActivity.groupEntity.getGroupId()+"/tips/"+messageID+".tip";
                // Renamed to the final name after the last read, which is the name message 4 looks
                // for.
                tempFile.renameTo(new File(filePath));
                fileOutputStream.flush();
                fileOutputStream.close();
                inputStream.close();
                downloadCallBack.onDownloadSuccess(messageID,filePath);
            } catch (Exception e) {
                FileUtils.closeQuietly(fileOutputStream);
                FileUtils.closeQuietly(inputStream);
                Log.i("tipdebug", "down error=" + e.toString());
                downloadCallBack.onDownloadFail(messageID);
                e.printStackTrace();
            }
            super.run();
        }

        /**
         * Same redirect probing and stream opening as DownTipProcessFileThread.openConn.
         */
        public HttpConnectEntity openConn(String path) {
            String rePath = "";
            HttpConnectEntity re = new HttpConnectEntity();
            if (null != path && !path.trim().equals("")) {
                int totalLen = 0;
                InputStream inputStream = null;
                boolean isReDirect = false;
                if (!path.trim().toLowerCase().startsWith("https:")) {
                    try {
                        HttpURLConnection.setFollowRedirects(true);
                        URL url = new URL(path);
                        HttpURLConnection http = (HttpURLConnection) url
                                .openConnection();
                        http.setInstanceFollowRedirects(true);
                        int state = http.getResponseCode();
                        if (state == 301 || state == 302) {
                            String location = new URL(url, http.getHeaderField("Location")).toString();
                            path = "" + location;
                            isReDirect = true;
                        }
                        http.disconnect();
                    } catch (MalformedURLException e) {
                        Log.i("tipdebug", "ChatMessageadapter openUrl error1="
                                + e.toString());
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.i("tipdebug", "ChatMessageadapter openUrl error2="
                                + e.toString());
                    }
                } else {
                    try {
                        HttpsURLConnection.setFollowRedirects(true);
                        URL url = new URL(path);
                        HttpsURLConnection https = (HttpsURLConnection) url
                                .openConnection();
                        https.setInstanceFollowRedirects(true);
                        int state = https.getResponseCode();
                        if (state == 301 || state == 302) {
                            String location = new URL(url, https.getHeaderField("Location")).toString();
                            path = "" + location;
                            isReDirect = true;
                        }
                        https.disconnect();
                    } catch (MalformedURLException e) {
                        Log.i("tipdebug", "ChatMessageadapter openUrl error3="
                                + e.toString());
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.i("tipdebug", "ChatMessageadapter openUrl error4="
                                + e.toString());
                    }
                }
                Log.i("tipdebug", "path="+path+"isReDirect="+isReDirect);
                if (isReDirect) {
                    return openConn(path);
                }
                try {
                    if (!path.trim().toLowerCase().startsWith("https:")) {
                        try {
                            HttpURLConnection.setFollowRedirects(true);
                            URL url = new URL(path);
                            HttpURLConnection connection = (HttpURLConnection) url
                                    .openConnection();
                            totalLen = connection.getContentLength();
                            connection.setInstanceFollowRedirects(true);
                            String location = connection.getURL().toString();
                            rePath = ("" + location).trim();
                            Log.i("tipdebug", "rePath=" + rePath);
                            connection.setReadTimeout(30000);
                            Log.i("tipdebug", "rePath2=" + rePath + "totalLen="
                                    + totalLen);
                            inputStream = connection.getInputStream();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.i("tipdebug", "ChatMessageadapter openUrl error6="
                                    + e.toString());
                        }
                    } else {
                        try {
                            HttpsURLConnection.setFollowRedirects(true);
                            URL url = new URL(path);
                            HttpsURLConnection https = (HttpsURLConnection) url
                                    .openConnection();
                            totalLen = https.getContentLength();
                            https.setInstanceFollowRedirects(true);
                            String location = https.getURL().toString();
                            rePath = ("" + location).trim();
                            Log.i("tipdebug", "rePath=" + rePath);
                            HttpsURLConnectionTest(https);
                            https.setReadTimeout(30000);
                            Log.i("tipdebug", "totalLen=" + totalLen);
                            Log.i("tipdebug", "ChatMessageadapter openUrl 1");
                            inputStream = https.getInputStream();
                            Log.i("tipdebug", "ChatMessageadapter openUrl 2");
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.i("tipdebug", "ChatMessageadapter openUrl error7="
                                    + e.toString());
                        }
                    }
                } catch (Exception e) {
                    Log.i("tipdebug", "ChatMessageadapter openUrl error5="
                            + e.toString());
                }
                re.setInputStream(inputStream);
                re.setLength(totalLen);
                return re;
            } else {
                return re;
            }
        }

        /**
         * Same TLS defaults as in DownTipProcessFileThread.
         */
        public void HttpsURLConnectionTest(HttpsURLConnection urlConnection) {
            MyX509TrustManager xtm = new MyX509TrustManager();
            SSLContext ctx = null;
            try {
                ctx = SSLContext.getInstance("TLS");
                ctx.init(null, new X509TrustManager[]{xtm}, new SecureRandom());
            } catch (GeneralSecurityException e) {
            }
            if (ctx != null) {
                urlConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
            }
            urlConnection.setDefaultHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
        }
        private class MyX509TrustManager implements X509TrustManager {
            public void checkClientTrusted(X509Certificate[] chain,
                                           String authType) throws CertificateException {
            }

            public void checkServerTrusted(X509Certificate[] chain,
                                           String authType) throws CertificateException {
                defaultTrustManager().checkServerTrusted(chain, authType);
            }
            public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                return null;
            }

            // The platform's trust manager backed by the system key store
            private X509TrustManager defaultTrustManager() throws CertificateException {
                try {
                    TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                    factory.init((KeyStore) null);
                    for (TrustManager trustManager : factory.getTrustManagers()) {
                        if (trustManager instanceof X509TrustManager) {
                            return (X509TrustManager) trustManager;
                        }
                    }
                } catch (GeneralSecurityException e) {
                    throw new CertificateException(e);
                }
                throw new CertificateException("No default X509TrustManager");
            }
        }
    }
}
