/*
 * Shows one notice group's history and lets the user send text, picture, audio, video and file
 * notices to it. `onCreate` runs `initView`, `initLIstener` and `initVarilad` in that order.
 * `initView` reads the intent extras, loads the newest 20 stored notices into `myInternalNotices`
 * and starts a thread that fills the static `allMembers` from the group's member XML.
 * `initLIstener` wires the widgets. `initVarilad` creates the two static handlers that other
 * screens and callbacks post to. Each outgoing notice is stored with send state 2 and kept in the
 * static `sendingNotice` map under the sequence number the JNI call returned, until result
 * messages 5, 6, 8, 9 or 13 on `handler` mark it sent (0) or failed (1).
 */
package com.zallania.android.mobile_emergency.app.activity.notice;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.view.textservice.SpellCheckerSession;
import android.view.textservice.TextServicesManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.adapter.ReceiveInternalNoticeAdapter;
import com.zallania.android.mobile_emergency.app.choosefile.ChooseFile;
import com.zallania.android.mobile_emergency.app.entity.InternalNotice;
import com.zallania.android.mobile_emergency.app.entity.Member;
import com.zallania.android.mobile_emergency.app.entity.NoticeReceiver;
import com.zallania.android.mobile_emergency.app.service.AudioPlayerService;
import com.zallania.android.mobile_emergency.app.service.BlobDataBase;
import com.zallania.android.mobile_emergency.app.service.NoticeDataBase;
import com.zallania.jalsatec.MyView.PullToRefreshListView;
import com.zallania.jalsatec.MyView.RippleBackground;
import com.zallania.jalsatec.dialog.LoadingDialog;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.service.BackGroundService;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.log.MyLog;
import com.zallania.sipjni.JniConfig;
import com.zallania.support.BusinessNoticeGroupDeleteInfoThread;
import com.zallania.support.JNIMsgProxy;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import android.provider.Settings;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.widget.AdapterView;
import android.widget.GridView;
import com.zallania.android.mobile_emergency.app.activity.emergency.ReadXML;
import com.zallania.jalsatec.activity.noticegroup.ChooseFileActivity;
import com.zallania.jalsatec.adapter.GridviewAdapter;
import com.zallania.jalsatec.adapter.ViewPagerAdapter;
import com.zallania.jalsatec.entity.GridviewItemEntity;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.CustomLengthFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;
import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.entity.GroupDetails;
import com.zallania.jalsatec.dialog.MyChooseChatAtDialog;
import android.content.res.Resources;
import android.text.ClipboardManager;
import android.view.animation.Animation;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.android.mobile_emergency.app.service.VideoCallSound;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.utils.OpenFile;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.noticegroup.RecordVideoActivity;
import com.zallania.jalsatec.activity.noticegroup.TakePicActivity;
import com.zallania.jalsatec.handler.task.MsgManager;
import com.zallania.jalsatec.handler.task.MsgUtil;
import com.zallania.jalsatec.service.VibrateService;
import com.zallania.jalsatec.utils.RecordAudioView;
import java.text.SimpleDateFormat;
import java.util.Date;
import android.view.textservice.SentenceSuggestionsInfo;
import android.view.textservice.SuggestionsInfo;
import java.math.BigDecimal;

/**
 * Implements the spell-checker listener only so that `onResume` can open a session with `this` as
 * the listener; both suggestion callbacks at the end of the class have empty bodies.
 */
@SuppressLint("NewApi")
public class InternalNoticeSendActivity extends BaseActivity implements SpellCheckerSession.SpellCheckerSessionListener {

    /**
     * Opened in `onResume` and closed in `onPause`, so a new session is created on every resume;
     * it stays null if opening it threw, and `onPause` checks for that.
     */
    private SpellCheckerSession mScs;

    /**
     * Static, so other screens and background callbacks can post to it; `initVarilad` assigns it.
     * Code 3 sends a file notice, and codes 5, 6, 8, 9 and 13 carry the server's answers keyed by
     * sequence number. A newer instance of this activity overwrites the reference.
     */
    public static Handler handler;
    /**
     * Static UI handler created in `initVarilad`; it reloads the list (1), opens an attachment
     * (9), shows the long-press menu (10), reports broadcast results (13), sends the recorded file
     * (25) and preselects a mention (26), among other codes.
     */
    public static Handler noticeHandler;
    /**
     * Unsent draft text per group, keyed by the group id for normal groups and by group id plus
     * "_special" for special ones. It is written on every text change, restored in `initSendText`
     * and removed after a send. Because it is static, a draft survives leaving and reopening the
     * screen.
     */
    public static Map<String, String> historyText = new HashMap<String, String>();
    public static String playingAudioPath = "";
    /**
     * Set by pull-to-refresh to the number of notices it loaded.
     */
    public static int showListCount = 0;
    /**
     * Upload progress as a percent string keyed by the notice's mmId string; filled by the upload
     * progress callback and removed on success, failure or a missing local file.
     */
    public static Map<String, String> noticeProcessMap = new HashMap<String, String>();
    /**
     * True while the soft keyboard is treated as hidden. The layout listener in `onResume` sets it
     * from the visible-height ratio. Every place that toggles the keyboard closed sets it to true
     * first, so a second tap does not toggle the keyboard back open.
     */
    public static boolean isHidden = false;
    /**
     * Holds "mmId_url" of the audio notice started from the list; `onLoadFinish` compares it with
     * the finished download, and an empty string means nothing is playing.
     */
    public static String playingAudioId = "";
    /**
     * Display size in pixels, recorded at the end of `onCreate`.
     */
    public static int mScreenHeight = 0;
    public static int mScreenWidth = 0;
    /**
     * Cleared when a download finishes or fails; handler code 20 reads it.
     */
    public static boolean isDowning = false;
    /**
     * Group id string taken from the intent and defaulted to "0" when missing. It is a database
     * key and a path segment, and it is parsed with `Integer.parseInt` or `Long.parseLong` for JNI
     * calls and camera intents, so it must be numeric there.
     */
    public static String groupId = "";
    public static List<InternalNotice> panicInternalNotices = new ArrayList<InternalNotice>();
    /**
     * Members of the current group as read from the member XML by a background thread. Each
     * member's chosen flag marks a mention or recipient for the next send. Exit paths replace the
     * list with an empty one so the next group does not see these members.
     */
    public static List<Member> allMembers = new ArrayList<Member>();
    /**
     * The group role copied from the notice receiver. Value 1 enables choosing recipients, the
     * add-member button and the long-press menu's extra entries.
     */
    public static int groupType = 0;
    public static String alaiName = "";
    public static String memberAlaiName = "";
    /**
     * Both maps are cleared at the start of every member read.
     */
    public static Map<String, String> managerMembers = new HashMap<String, String>();
    public static Map<String, String> panicMembers = new HashMap<String, String>();
    /**
     * Notices waiting for a server answer, keyed by the sequence number string the JNI send call
     * returned. Handler code 8 moves an entry to the new sequence number of its follow-up request,
     * and codes 9, 5 and 13 look it up.
     */
    public static Map<String, InternalNotice> sendingNotice = new HashMap<String, InternalNotice>();

    /**
     * Adapter over `myInternalNotices`; every change to that list is followed by
     * `notifyDataSetChanged` on it.
     */
    ReceiveInternalNoticeAdapter receiveInternalNoticeAdapter;
    int screenWidth;
    int screenHeight;
    Button btn_chat_more;
    Button sendBtn;
    Button call_btn;
    Handler memberHandler;
    TextView tv_title;
    TextView tv_hint_chatinfo;
    /**
     * Group descriptor passed as a serializable intent extra. It supplies the name bytes used in
     * text payloads, the member XML url and time, the role, and the member name that switches on
     * single-member behaviour.
     */
    NoticeReceiver noticeReceiver;
    ImageView iv_record_audio_cancel;
    ImageView addMembersImageView;
    /**
     * Set by the long-press menu (noticeHandler code 10) when the pressed notice was sent by the
     * logged-in short number.
     */
    boolean isMySelf;


    final int REQUESTCODE_CHOOSE_LOCAL_IMAGE = 10;
    final int REQUESTCODE_CHOOSE_LOCAL_VIDEO = 11;
    /**
     * Result `RESULT_OK` for this request rebuilds the mention text from the chosen flags in
     * `allMembers`.
     */
    final int REQUESTCODE_CHOOSE_CHAT_MEMBERS = 12;

    final int REQUESTCODE_CHOOSE_LOCAL_PIC = 0;
    final int REQUESTCODE_CHOOSE_LOCAL_AUDIO = 2;
    /**
     * Result code, not request code, that the file choosers return together with a "filePath"
     * extra.
     */
    final int RESULT_CHOOSE_FILE = 100;

    /**
     * Request code used by the grid's file entry; the returned path is sorted into video, image or
     * audio by its extension.
     */
    private static final int REQUESTCODE_FILE = 9;

    /**
     * Time of the last progress-driven list refresh, used to allow at most one refresh per 3000 ms
     * while an upload is below 100%.
     */
    long uploadProcessUpdateTime = 0;
    /**
     * Lets the first `onResume` after `onCreate` skip `refreshListData`, because `initView` has
     * just loaded the list.
     */
    boolean isOnCreate = false;
    /**
     * Keeps the global layout listener from being added again on every resume.
     */
    boolean isLayoutListenerAdded = false;
    int activityHeight = 0;
    /**
     * Media type byte for the next file send. The picture and video menus and the extension check
     * in `onActivityResult` set it, and `sendChooseFile` copies it into handler message 3.
     */
    byte sendType = (byte) 0;
    /**
     * Short number of the member being replied to. A send that finds no chosen members uses it as
     * the only recipient and then resets it to 0.
     */
    long revShortNum = 0L;
    /**
     * When true, `onStop` sets `Constants.isStop`. It is cleared before starting the camera,
     * recorder, video player or audio recorder, so leaving for those screens does not set the
     * flag.
     */
    boolean isNeedStop = false;
    boolean isOnDestroy = false;
    int Pid;
    boolean isCreate = false;
    boolean isStop = false;
    SensorManager sm;
    Sensor gyroSensor;
    int recordType = 1;
    long startTime = 0;

    /**
     * Starts as a temp path under the group-independent record folder; `showAudioMenu` replaces it
     * with a timestamped file per recording, and noticeHandler code 25 sends whatever it holds.
     */
    String recordPath = Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/notice/record/" + "temp.mpg";
    /**
     * Backing list of the adapter. Reloads clear it and refill it in place instead of replacing
     * it, so the adapter keeps seeing the same list object.
     */
    List<InternalNotice> myInternalNotices = new ArrayList<InternalNotice>();
    String sendPathString = "";
    List<Member> generalMembers = new ArrayList<Member>();
    List<Member> adminMembers = new ArrayList<Member>();
    boolean isSpecialNotice = false;
    int selectCount = 0;
    /**
     * Set when the surface is created; `setUpReady` posts at once when it is true and after 2000
     * ms otherwise.
     */
    boolean isSurfaceReady = false;
    boolean isOnRestart = false;
    /**
     * Set while a member read thread runs, so `readMembers` returns at once instead of starting a
     * second reader.
     */
    boolean isReadingMembers = false;
    ImageView img_title_right;
    List<View> vp_views = new ArrayList<View>();
    /**
     * Tracks whether the attachment grid `lay_chat_more` is shown; list touches, focus, typing and
     * sends hide it and clear this flag.
     */
    boolean isAddFileLayShow = false;
    long sendNum = 0;
    String talkStr = "";
    Dialog dialog;
    Dialog callInDialog;
    AlertDialog.Builder callInBuilder;
    LoadingDialog myProgress;
    LoadingDialog myBroadcastProgress;
    LoadingDialog sendNoticeDialog;
    Dialog gpsDialog;
    AlertDialog.Builder gpsBuilder;
    Dialog bstItemDialog;
    ChooseFile chooseFile;
    AlertDialog.Builder finishAudioBuilder;

    EditText et_chat_content;
    ImageView iv_back;
    ViewPager vp_chat_more;
    LinearLayout bottomLayout;
    TranslateAnimation mShowAction;
    TranslateAnimation mHiddenAction;
    LinearLayout lay_chat_more;
    FrameLayout bottom_frame_lay;
    LinearLayout linearLayout1;
    LinearLayout linearLayout2;
    LinearLayout linearLayout3;
    InternalNotice sendInternalNotice;
    SurfaceView surfaceView;

    //view
    View picView;
    View audioView;
    View videoView;
    View audio_record_lay;

    //record audio
    TextView tv_audio_time;
    LinearLayout lay_record_audio;
    ImageView iv_delete_audio;
    ImageView iv_select_audio;
    RippleBackground record_audio_anim;
    ImageView iv_audio_icon;

    PullToRefreshListView historyNoticeListView;


    /**
     * Group creator's short number, converted from the receiver's creator bytes in `initView`.
     */
    public static long createrShortNum = 0;
    /**
     * How many chosen members the mention builder counted; the loops stop at the second, so it is
     * 0, 1 or 2. After a send a nonzero value means the chosen flags must be cleared.
     */
    int count = 0;
    String sendText = "";
    int bstTag = 0;
    /**
     * Time of the last add-member tap, used to ignore taps that come less than 700 ms apart.
     */
    long clickTime = 0;
    String bstUrl = "";
    /**
     * `allItems` is the full string array of long-press actions; `items` is the subset shown for
     * the pressed notice, and the menu's click handler compares its entries with `allItems`.
     */
    String[] items = null;
    String[] allItems = null;
    boolean[] choosedItems;


    public final int REQUEST_TAKE_PIC = 101;
    public final int REQUEST_RECORD_VIDEO = 102;
    /**
     * Time of the first entry of the last load. `refreshListData` reloads every notice from this
     * time onward, so older pages pulled in by pull-to-refresh stay in the list.
     */
    long minNoticeSenderTime = 0;

    @SuppressLint("NewApi")
    @Override
    protected void onResume() {
        // Exceptions from opening the spell-checker session are ignored, so a device without the
        // service still resumes normally.
        try {
           TextServicesManager tsm = (TextServicesManager) getSystemService(Context.TEXT_SERVICES_MANAGER_SERVICE);
            mScs = tsm.newSpellCheckerSession(null, null, this, true);
        } catch (Exception e) {

        }
        MyLog.write("devtag", "InternalNoticeSendActivity onResume");
        try {
            final View decordView = getWindow().getDecorView();
            // Registered once per activity instance; the listener then re-evaluates keyboard
            // visibility on every layout pass.
            if (!isLayoutListenerAdded) {
            isLayoutListenerAdded = true;
            decordView.getViewTreeObserver()
                    .addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    Rect rect = new Rect();
                                    decordView.getWindowVisibleDisplayFrame(rect);
                                    int visibleHeight = rect.bottom - rect.top;
                                    int height = decordView.getHeight();

                                    // The keyboard counts as hidden when more than 80% of the
                                    // window is visible. For example, 1800 visible of 1920 pixels
                                    // gives 0.94 (hidden), and 1400 of 1920 gives 0.73 (shown).
                                    if (((double) visibleHeight / (double) height) > 0.8) {
                                        // soft keyboard hidden
                                        isHidden = true;
                                    } else {
                                        // soft keyboard shown
                                        isHidden = false;
                                    }
                                    Log.i("devtag", "isHidden=" + isHidden);
                                }
                            });
            }
        } catch (Exception e) {
        }
        // On later resumes the list is reloaded from the database, picking up notices stored while
        // the screen was in the background.
        if (!isOnCreate) {
            refreshListData();
        }
        isOnCreate = false;

        if (receiveInternalNoticeAdapter != null) {
            receiveInternalNoticeAdapter.notifyDataSetChanged();
        }
        // Recreates the storage folders in case they were removed while the app was away.
        makDir();
        isStop = false;
        isOnDestroy = false;
        // Marks this screen as the current notice screen for the JNI message proxy and the shared
        // context.
        JNIMsgProxy.flag = "InternalNoticeActiviy";
        Constants.mContext = InternalNoticeSendActivity.this;
        // When the session was kicked, asks the background service's exit handler to run instead
        // of continuing here.
        if (JNIMsgProxy.isKicked) {

            if (BackGroundService.exitHandler != null) {
                BackGroundService.exitHandler.sendEmptyMessage(0);
            }

        }
        // Posts code 16 to the background service one second after resuming.
        if (BackGroundService.handler != null) {
            BackGroundService.handler.sendEmptyMessageDelayed(16, 1000);
        }
        isNeedStop = true;
        Constants.isStop = false;

        // If the background thread recorded this group as deleted, the member list is emptied and
        // the screen closes.
        if (BusinessNoticeGroupDeleteInfoThread.deleteGroupIds.get("" + groupId) != null) {
            allMembers = new ArrayList<Member>();
            finish();
        }
        super.onResume();

        // Closes the screen when the app is no longer marked active, even after `super.onResume`
        // has run.
        if (!Constants.isActive) {
            finish();
        }
        // Resets the background unread counter to 0 and tells the main handler (code 5) so it can
        // refresh.
        if (MsgHandler.mainHandler != null) {
            Message msg = new Message();
            Constants.backgroundUnReadCount = 0;
            msg.what = 5;
            MsgHandler.mainHandler.sendMessage(msg);

        }
    }

    /**
     * Makes sure the log, roster, map, record, download, absence, sponsor-image and member-XML
     * folders for the current account exist, plus a record folder named after the group id.
     * `mkdirs` also creates missing parents, and any exception is swallowed.
     */
    public void makDir() {
        try {
            Log.i("devtag", "makDir1");
            File logPath = new File(Constants.getSDPath() + "/JalsaTec/log/");
            Log.i("devtag", "makDir2");
            File rosterpath = new File(Constants.getSDPath() + "/JalsaTec/"
                    + Constants.account + "/organization/" + Constants.account + "/xml/roster");
            File poipath = new File(Constants.getSDPath() + "/JalsaTec/"
                    + Constants.account + "/organization/" + Constants.account + "/map/");
            File poiXmlPath = new File(Constants.getSDPath() + "/JalsaTec/"
                    + Constants.account + "/organization/" + Constants.account + "/xml/map");
            File recordPath = new File(Constants.getSDPath() + "/JalsaTec/"
                    + Constants.account + "/organization/" + Constants.account
                    + "/notice/record/");
            File downloadPath = new File(Constants.getSDPath()
                    + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/notice/download/");
            File absencePath = new File(Constants.getSDPath()
                    + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/xml/absence/");
            File sponsorPath = new File(Constants.getSDPath()
                    + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/sponsor_image/");
            File groupMembersPath = new File(Constants.getSDPath()
                    + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/xml/group_members/");
            File groupIdPath = new File(Constants.getSDPath()
                    + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/notice/record/" + groupId);

            if (!groupIdPath.exists()) {
                groupIdPath.mkdirs();
            }
            if (!absencePath.exists()) {
                absencePath.mkdirs();
            }
            if (!sponsorPath.exists()) {
                sponsorPath.mkdirs();
            }
            if (!groupMembersPath.exists()) {
                groupMembersPath.mkdirs();
            }
            if (!logPath.exists()) {
                logPath.mkdirs();
            }
            if (!rosterpath.exists()) {
                rosterpath.mkdirs();
            }
            if (!poipath.exists()) {
                poipath.mkdirs();
            }
            if (!poiXmlPath.exists()) {
                poiXmlPath.mkdirs();
            }
            if (!recordPath.exists()) {
                recordPath.mkdirs();
            }
            if (!downloadPath.exists()) {
                downloadPath.mkdirs();
            }


        } catch (Exception e) {
        }
    }

    /**
     * Back acts in stages. An open audio-record panel is closed first and nothing else happens.
     * Otherwise the option menus are hidden and the group's time and unread counter are updated.
     * Then an open attachment grid is closed, and only when none was open does the screen finish.
     */
    @Override
    public void onBackPressed() {
        if (lay_record_audio != null && lay_record_audio.getVisibility() == View.VISIBLE) {
            try {
                // The record panel keeps the screen on while visible; the flag is cleared before
                // hiding it.
                getWindow().clearFlags(
                        android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } catch (Exception e) {
            }
            lay_record_audio.setVisibility(View.GONE);
            audio_record_lay.setVisibility(View.GONE);
            bottom_frame_lay.setVisibility(View.GONE);
            tv_audio_time.setText("");
            if (record_audio_anim != null) {
                record_audio_anim.stopRippleAnimation();
            }
            return;
        }
        try {
            if (picView != null) {
                picView.setVisibility(View.GONE);
            }
            if (audioView != null) {
                audioView.setVisibility(View.GONE);
            }
            if (videoView != null) {
                videoView.setVisibility(View.GONE);
            }
            if (bottom_frame_lay != null) {
                bottom_frame_lay.setVisibility(View.GONE);
            }
            // Raises the cached group entry's time to the newest stored notice time when the
            // stored one is later, so the entry reflects the notices seen here.
            if (myInternalNotices.size() > 0) {
                NoticeReceiver thisToGroup = null;
                if (isSpecialNotice) {
                    thisToGroup = BackGroundService.specialGroupList.get("" + groupId);
                } else {
                    thisToGroup = BackGroundService.normalGroupList.get("" + groupId);
                }
                if (thisToGroup != null) {
                    NoticeDataBase databse = new NoticeDataBase(InternalNoticeSendActivity.this);
                    long maxTime = databse.getMaxTime("" + groupId, isSpecialNotice);
                    if (maxTime > thisToGroup.getTime()) {
                        Log.i("devtag", "setTime=" + maxTime);
                        thisToGroup.setTime(maxTime);
                    }
                }
            }
        } catch (Exception e) {
        }
        // Clears this group's unread count. For account "a", special group "12" gives preferences
        // file "new_notice_counta" and key "special_12"; a normal group uses the bare id "12".
        SharedPreferences.Editor editor = Constants.mContext.getSharedPreferences("new_notice_count"
                + Constants.account, Context.MODE_PRIVATE).edit();
        if (isSpecialNotice) {
            editor.remove("special_" + groupId);
        } else {
            editor.remove("" + groupId);
        }
        editor.commit();
        if (isAddFileLayShow) {
            lay_chat_more.setVisibility(View.GONE);
            isAddFileLayShow = false;
        } else {
            // Before leaving, the member list is emptied and the audio player service stopped,
            // with its playing path cleared.
            finish();
            allMembers = new ArrayList<Member>();
            AudioPlayerService.playingPathString = "";
            Intent stopIntent = new Intent();
            stopIntent.setClass(InternalNoticeSendActivity.this, AudioPlayerService.class);
            stopService(stopIntent);
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Records destruction before the superclass call; `onResume` clears the flag again.
        isOnDestroy = true;
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.internal_notice_send_activity);

        isCreate = true;
        // The keyboard starts out hidden, so the first list touch does not toggle it.
        isHidden = true;

        isOnCreate = true;


        // Clears the JNI proxy's panic broadcast busy flag whenever this screen is created.
        JNIMsgProxy.isPanicBroadcastSendBusy = false;

        // `panicInternalNotices` is static, so notices left from an earlier instance are dropped
        // here.
        panicInternalNotices.clear();
        Constants.isStop = false;
        Constants.mContext = InternalNoticeSendActivity.this;
        isNeedStop = true;
        // `initView` must run first: it reads the extras, sets `groupId` and finds the widgets
        // that `initLIstener` and `initVarilad` use.
        initView();
        initLIstener();
        initVarilad();

        JNIMsgProxy.flag = "InternalNoticeActiviy";
        isStop = false;
        if (groupId == null) {
            groupId = "0";
        }

        // Online and for normal groups only, requests the group details from the server when no
        // cached details blob exists; `groupId` is parsed as an int here.
        if (!Constants.isOffline && !isSpecialNotice) {
            BlobDataBase mDataBase = new BlobDataBase(Constants.mContext);
            if (mDataBase.findGroupDetailsBlob(groupId) == null) {

                MyLog.write("internal_notice_group_details_req", "groupId=" + groupId);
                JniConfig.jniUtil.internal_notice_group_details_req(Integer.parseInt(groupId));
            }
        }
        // Restores the draft only after `initView` has read `groupId` and `isSpecialNotice`, since
        // the draft key depends on both.
        initSendText();


        // The prompt hint is shown only for a special group where this user has role 1 and the
        // receiver has no member name; every other case starts with an empty hint.
        if (isSpecialNotice && groupType == 1 && noticeReceiver != null
                && noticeReceiver.getMemberName().equals("")) {
            tv_hint_chatinfo.setText(getString(R.string.include_chat_bottom_str1));
        } else {
            tv_hint_chatinfo.setText("");
        }

        // Stores the display size in the static fields after the views are built.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mScreenWidth = metrics.widthPixels;
        mScreenHeight = metrics.heightPixels;

    }

    /**
     * Puts the saved draft back into the field and moves the cursor to its end; a missing draft
     * leaves the field empty.
     */
    public void initSendText() {
        if (isSpecialNotice) {
            String str = historyText.get(groupId + "_special");
            if (str != null) {
                et_chat_content.setText(str);
                et_chat_content.setSelection(str.length());
            }
        } else {
            String str = historyText.get("" + groupId);
            if (str != null) {
                et_chat_content.setText(str);
                et_chat_content.setSelection(str.length());
            }
        }
    }


	@Override
	protected void onRestart() {
		// Coming back from another screen resets the stop flags and takes back the shared context
		// before `onResume` runs.
		isStop=false;
		isNeedStop=true;
		Constants.mContext = InternalNoticeSendActivity.this;
		Constants.isStop = false;
		isOnRestart=true;
		super.onRestart();
		
	}

	/**
	 * Binds the views, reads the intent extras into fields and statics, starts the member read,
	 * loads the first page of notices into the adapter and sets up the input row.
	 */
	public void initView() {
		tv_hint_chatinfo = (TextView) findViewById(R.id.tv_hint_chatinfo);
	    record_audio_anim = (RippleBackground) findViewById(R.id.record_audio_anim);
		audio_record_lay = findViewById(R.id.audio_record_lay);
		tv_audio_time = (TextView) findViewById(R.id.record_info);
		iv_select_audio = (ImageView) findViewById(R.id.iv_select_audio);
		iv_delete_audio = (ImageView) findViewById(R.id.iv_delete_audio);
		iv_audio_icon = (ImageView) findViewById(R.id.iv_audio_record_icon);
		
		lay_record_audio = (LinearLayout) findViewById(R.id.lay_record_audio);
		// The record panel and the shared menu backdrop start hidden; the menus make them visible
		// on demand.
		lay_record_audio.setVisibility(View.GONE);
		iv_record_audio_cancel = (ImageView) findViewById(R.id.iv_record_audio_cancel);
        bottom_frame_lay=findViewById(R.id.bottom_frame_lay);
        bottom_frame_lay.setVisibility(View.GONE);

		
		

		iv_back = (ImageView) findViewById(R.id.back_btn);
		tv_title = (TextView) findViewById(R.id.tv_common_title);

		TextView tv_send = (TextView) findViewById(R.id.tv_send);
		// The title bar's text send button is hidden; sending goes through `btn_chat_send`.
		tv_send.setVisibility(View.GONE);
		
		tv_title.setText(R.string.emergency_str214);
		tv_send.setText(R.string.emergency_str236);


		tv_send.setVisibility(View.GONE);
		img_title_right = (ImageView) findViewById(R.id.title_right_imageview);
		img_title_right.setImageResource(R.drawable.support_more);
		img_title_right.setVisibility(View.VISIBLE);

		// Empties the shared member list left from an earlier screen before the background read
		// refills it.
		allMembers.clear();
		
		call_btn=findViewById(R.id.call_btn);
		
		surfaceView=findViewById(R.id.surface_view);
		// Push-buffer type for the surface used by the broadcast preview; only `surfaceCreated`
		// does anything, recording that the surface can be used.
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
		

		// These are static, so values from the previous group are reset before the new receiver is
		// read.
		playingAudioId = "";
		createrShortNum=0;
		alaiName="";
		memberAlaiName="";

		
		// The intent carries the special flag, the serializable receiver and the group id; without
		// a receiver the creator, names and role keep the values reset above.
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
		
		 // Runs `readMembers` on the main thread when code 1 arrives; the startup read posts that
		 // code 4000 ms after it found no members, as one retry.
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
		// Reads the member XML off the main thread. When no local copy exists, it first downloads
		// the list using the receiver's url and time, then parses the saved file. Exceptions are
		// only printed, leaving `allMembers` empty or partly filled.
		new Thread() {
			public void run() {
				isReadingMembers=true;
				ReadXML xml = new ReadXML();
				
				Log.i("lujingang", "file.exists="+file.exists()+"fileName="+file.getName()+"url="+noticeReceiver.getUrl()+"time="+noticeReceiver.getTime());
				// Starts from a new list so members of a previous group are not mixed in; any code
				// reading `allMembers` meanwhile sees this list as it fills.
				allMembers = new ArrayList<Member>();
				managerMembers.clear();
				panicMembers.clear();
				if (!file.exists()) {// sdcard storage.
					try {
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
				// An empty result after the read schedules the 4-second retry through
				// `memberHandler`.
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

		// The add-member button appears only for special groups with role 1, and is hidden again
		// when the receiver is special and names a single member.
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
		// The title comes from the "name" extra, trimmed; a missing extra leaves the title empty.
		tv_title.setText(name);
	

		
		// Falls back to "0" so the database, path and parse calls below always get a group id.
		if(groupId==null)
		{
			groupId="0";
		}
		bottomLayout = (LinearLayout) findViewById(R.id.bottom);
		
		if(myInternalNotices!=null)
		{
			myInternalNotices.clear();
		}else
		{
			myInternalNotices = new ArrayList<InternalNotice>();
		}
		NoticeDataBase db = new NoticeDataBase(InternalNoticeSendActivity.this);
		// Loads the newest 20 stored notices of this group and kind; element 0 gives the time used
		// later by `refreshListData`.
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
		// Selecting the position equal to the count scrolls to the end of the list, where the
		// newest notice is.
		historyNoticeListView.setSelection(receiveInternalNoticeAdapter
				.getCount());
		
		
		

		sendBtn = (Button) findViewById(R.id.btn_chat_send);
		
		et_chat_content = (EditText) findViewById(R.id.et_chat_content);
		// Limits the input through `CustomLengthFilter(200)`; the send button separately checks
		// the trimmed text's byte length.
		et_chat_content.setFilters(new InputFilter[]{new CustomLengthFilter(200)});
		btn_chat_more = (Button) findViewById(R.id.btn_chat_more);
		lay_chat_more = (LinearLayout) findViewById(R.id.lay_chat_more);
		lay_chat_more.setVisibility(View.GONE);
		linearLayout1 = (LinearLayout) findViewById(R.id.lay1);
		linearLayout2 = (LinearLayout) findViewById(R.id.lay2);
		linearLayout3 = (LinearLayout) findViewById(R.id.lay3);
		
		
	}

	/**
	 * Rebuilds the attachment grid pages every time the more button is pressed; `vp_views` is
	 * cleared first so pages do not pile up.
	 */
	private void initViewPager() {
		vp_views.clear();
		vp_chat_more = (ViewPager) findViewById(R.id.vp_chat_more);
		int mScreenHeight = getWindowManager().getDefaultDisplay().getHeight();
		View view1 = LayoutInflater.from(InternalNoticeSendActivity.this)
				.inflate(R.layout.item_gridview, null);

		// The pager height is one measured grid item minus the bottom item dimension plus one
		// tenth of the screen width; a 1080-pixel-wide screen adds 108 pixels.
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
			// Each page's adapter gets the whole list and the page index.
			gridView.setAdapter(new GridviewAdapter(
					InternalNoticeSendActivity.this, list, i));
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View itemView,
						int position, long id) {
					// Dispatches on the entry's string resource id instead of its position in the
					// list, so the entry order can change without changing the actions.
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
						// The file entry opens the file chooser with `REQUESTCODE_FILE`;
						// `onActivityResult` checks the size and extension of the returned path.
						Intent intent = new Intent();
						intent.setClass(InternalNoticeSendActivity.this,
								ChooseFileActivity.class);
						startActivityForResult(intent, REQUESTCODE_FILE);
						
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
	 * Reads the allowed location providers setting and reports whether it mentions "gps"; a null
	 * setting counts as disabled.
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

    /**
     * Set when replying to a non-admin in a group that names a single member. The next send then
     * adds a -1 entry after the reply target and clears the flag.
     */
    boolean isReplay = false;

    /*
     * Wires up the listeners of the send screen: back navigation, list
     * scrolling and refresh, the member chooser, the group details button,
     * the text field and the send button.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void initLIstener() {
        iv_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Tapping the backdrop closes whichever picture, audio or video menu is open, then the
        // backdrop itself.
        bottom_frame_lay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (picView != null) {
                    picView.setVisibility(View.GONE);
                }
                if (audioView != null) {
                    audioView.setVisibility(View.GONE);
                }
                if (videoView != null) {
                    videoView.setVisibility(View.GONE);
                }
                bottom_frame_lay.setVisibility(View.GONE);
            }
        });

        historyNoticeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Hides the keyboard when a list row is tapped; the flag is set first so the
                // toggle is not repeated.
                if (!isHidden) {
                    isHidden = true;
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });
        historyNoticeListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!isHidden) {
                    isHidden = true;
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                return false;
            }
        });
        // Pull-to-refresh loads 20 more notices than the list shows, in the background, then swaps
        // the list contents on the main thread.
        historyNoticeListView
                .setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // 这里是做数据刷新
                        new AsyncTask<Void, Void, Void>() {

                            List<InternalNotice> tempList = new ArrayList<InternalNotice>();
                            int oldCount = 0;

                            @Override
                            protected Void doInBackground(Void... params) {
                                Log.i("lujingang", "setOnRefreshListener doInBackground");
                                // Asks for the shown count plus 20, so each pull adds up to 20
                                // older notices to the list.
                                tempList = new NoticeDataBase(Constants.mContext)
                                        .getNoticeByCount(groupId,
                                                historyNoticeListView.getCount() + 20,
                                                isSpecialNotice);
                                if (null != receiveInternalNoticeAdapter) {
                                    oldCount = receiveInternalNoticeAdapter
                                            .getCount();
                                }
                                // Records how many notices the reload returned.
                                showListCount = tempList.size();
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void result) {
                                if (tempList != null) {
                                    myInternalNotices.clear();
                                    try {
                                        if (tempList.size() > 0) {
                                            minNoticeSenderTime = tempList.get(0)
                                                    .getTime();
                                            Log.i("lujingang",
                                                    "minNoticeSenderTime2="
                                                            + minNoticeSenderTime);
                                        }
                                    } catch (Exception e) {

                                    }

                                    myInternalNotices.addAll(tempList);
                                }
                                Log.i("lujingang",
                                        "setOnRefreshListener onPostExecute oldCount="
                                                + oldCount);
                                receiveInternalNoticeAdapter
                                        .notifyDataSetChanged();
                                historyNoticeListView.onRefreshComplete();
                                // Keeps the user's place after older rows are added. With 40
                                // loaded and 20 shown before, it selects position 19; when the
                                // count does not grow, it does not move.
                                if (tempList.size() > 0 && tempList.size() - oldCount - 1 >= 0) {
                                    historyNoticeListView.setSelection(tempList
                                            .size() - oldCount - 1);
                                }
                                super.onPostExecute(result);
                            }

                        }.execute();
                    }
                });
        // A View keeps one touch listener, so this one replaces the one set above. It also hides
        // the keyboard, and closes the attachment grid on a down or move event.
        historyNoticeListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!isHidden) {
                    isHidden = true;
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                if ((event.getAction() == MotionEvent.ACTION_DOWN || event
                        .getAction() == MotionEvent.ACTION_MOVE)
                        && isAddFileLayShow) {
                    lay_chat_more.setVisibility(View.GONE);
                    isAddFileLayShow = false;
                }
                return false;
            }
        });
        addMembersImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("lujingang", "memberssize=0   setOnClickListener1");
                if (!isHidden) {
                    isHidden = true;
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // Taps less than 700 ms after the previous one are ignored, so the chooser does
                // not open twice.
                if (System.currentTimeMillis() - clickTime < 700) {
                    return;
                }
                clickTime = System.currentTimeMillis();
                String currContentTemp = "" + et_chat_content.getText().toString();
                if (isAddFileLayShow) {
                    lay_chat_more.setVisibility(View.GONE);
                    isAddFileLayShow = false;
                }
                Log.i("lujingang", "memberssize=0   setOnClickListener2");
                Intent intent = new Intent(InternalNoticeSendActivity.this,
                        ChooseOrgGroupChatMembersActivity.class);
                // The chooser's result returns through `onActivityResult` with
                // `REQUESTCODE_CHOOSE_CHAT_MEMBERS`, where the mention text is rebuilt.
                startActivityForResult(intent, REQUESTCODE_CHOOSE_CHAT_MEMBERS);
                MyChooseChatAtDialog.Builder builder = new MyChooseChatAtDialog.Builder(InternalNoticeSendActivity.this);
                builder.setTitle(R.string.ChooseChatMemberActivity_str1);
                builder.setPositiveButton(R.string.ok,
                        new android.content.DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                String str = "";
                                String oldStr = talkStr;
                                count = 0;
                                talkStr = "";
                                // The first chosen member gives "@First Last"; a second chosen
                                // member replaces that with "@" plus the generic string and stops
                                // the loop, so `count` ends at 0, 1 or 2.
                                for (int i = 0; i < allMembers.size(); i++) {
                                    if (count == 0) {
                                        if (allMembers.get(i).isChoosed()) {
                                            count++;
                                            str = str+ "@"+ allMembers.get(i).getFirstName() + " "+ allMembers.get(i).getLastNameString();
                                            talkStr = str;
                                        }
                                    } else {
                                        if (allMembers.get(i).isChoosed()) {
                                            count++;
                                            str = "@"+ getString(R.string.emergency_str416);
                                            talkStr = str;
                                            break;
                                        }
                                    }

                                }
                                Log.i("lujingang","setHint1 talkStr=" + talkStr + "allMembers.szie="+ allMembers.size());
                                if (talkStr.equals("")) {
                                    if (isSpecialNotice && groupType == 1 && noticeReceiver != null && noticeReceiver.getMemberName().equals("")) {
                                        tv_hint_chatinfo.setText(getString(R.string.include_chat_bottom_str1));
                                    } else {
                                        tv_hint_chatinfo.setText("");
                                    }
                                } else {
                                    tv_hint_chatinfo.setText(talkStr);
                                }

                                // Passes the new and previous mention text to `noticeHandler`:
                                // code 6 when no mention remains, code 5 otherwise.
                                if (talkStr == null || talkStr.equals("")) {
                                    Message msg = new Message();
                                    msg.what = 6;
                                    msg.getData().putString("info", oldStr);
                                    noticeHandler.sendMessage(msg);

                                } else {
                                    Message msg = new Message();
                                    msg.what = 5;
                                    msg.getData().putString("info", talkStr);
                                    if (oldStr != null && !oldStr.trim().equals("")) {
                                        msg.getData().putString("oldStr", oldStr);
                                    }

                                    noticeHandler.sendMessage(msg);

                                }

                            }
                        });

                Log.i("lujingang", "memberssize=0   setOnClickListener3");
                // When no members are loaded yet, starts another read so the chooser has members
                // later.
                if (allMembers.size() > 0) {
                    Log.i("lujingang", "memberssize=0   setOnClickListener4");
                } else {
                    Log.i("lujingang", "memberssize=0   xxx");
                    readMembers();
                }
            }
        });

        // Opens the group details screen with the cached details blob. Without a cache it passes a
        // placeholder with count 0 and, outside emergency mode for normal groups, asks the server
        // for details. This screen then finishes.
        img_title_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!isHidden) {
                    isHidden = true;
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                BlobDataBase blobDataBase = new BlobDataBase(
                        InternalNoticeSendActivity.this);
                GroupDetails groupDetails = blobDataBase
                        .findGroupDetailsBlob(groupId);

                if (groupDetails == null) {
                    groupDetails = new GroupDetails();
                    groupDetails.setCount(0);
                    groupDetails.setGroupId(groupId);
                    if (!BusinessMainActivity.isEmergency && !isSpecialNotice) {
                        JniConfig.jniUtil
                                .internal_notice_group_details_req(Integer
                                        .parseInt(groupId));
                    }
                }
                if (groupDetails != null) {
                    Bundle bundle = new Bundle();
                    // The details screen receives the group id as an int, the member count and the
                    // raw blob bytes in one bundle.
                    bundle.putInt("id",Integer.parseInt(groupDetails.getGroupId()));
                    bundle.putInt("listCnt", groupDetails.getCount());
                    bundle.putByteArray("list", groupDetails.getData());
                    Intent intent = new Intent();
                    intent.putExtra("bundle", bundle);
                    intent.putExtra("isSpecialNotice", isSpecialNotice);
                    intent.setClass(InternalNoticeSendActivity.this,
                            GrroupDetailsActivity.class);
                    startActivity(intent);
                    finish();
                    allMembers = new ArrayList<Member>();
                }

            }
        });

        et_chat_content.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the text field closes the attachment grid so the keyboard and grid are
                // not open together.
                if (hasFocus && isAddFileLayShow) {
                    lay_chat_more.setVisibility(View.GONE);
                    isAddFileLayShow = false;

                }
            }
        });
        et_chat_content.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isAddFileLayShow) {
                    lay_chat_more.setVisibility(View.GONE);
                    isAddFileLayShow = false;
                }

            }
        });
        et_chat_content.addTextChangedListener(new TextWatcher() {

            String oldStr = "";

            @Override
            public void onTextChanged(CharSequence text, int start, int before,
                                      int changeCount) {
                // The hint line is visible only while the field is empty.
                if (text.toString().equals("")) {
                    tv_hint_chatinfo.setVisibility(View.VISIBLE);
                } else {
                    tv_hint_chatinfo.setVisibility(View.GONE);
                }

                if (isAddFileLayShow) {
                    lay_chat_more.setVisibility(View.GONE);
                    isAddFileLayShow = false;
                }

                // An empty field shows the attachment button; any text swaps it for the send
                // button.
                if (text.toString().equals("")) {
                    sendBtn.setVisibility(View.GONE);
                    btn_chat_more.setVisibility(View.VISIBLE);
                } else {
                    sendBtn.setVisibility(View.VISIBLE);
                    btn_chat_more.setVisibility(View.GONE);
                }

                et_chat_content
                        .setFilters(new InputFilter[]{new CustomLengthFilter(
                                200)});

                // Saves every change as the group's draft; clearing the field after a send
                // therefore stores "" until the key is removed.
                if (isSpecialNotice) {
                    historyText.put(groupId + "_special", text.toString());
                } else {
                    historyText.put("" + groupId, text.toString());
                }

            }

            @Override
            public void beforeTextChanged(CharSequence text, int start,
                                          int changeCount, int after) {
                oldStr = "" + text.toString();

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        btn_chat_more.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!isHidden) {
                    isHidden = true;
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // Opens the grid and rebuilds its pages, then records that it is shown.
                lay_chat_more.setVisibility(View.VISIBLE);
                lay_chat_more.requestFocus();
                initViewPager();
                isAddFileLayShow = true;
            }
        });

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isHidden) {
                    isHidden = true;
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }

                // Offline, the text is not sent; `initFaliedNotice` stores it as a failed text
                // notice (type 4) that can be resent later.
                if (Constants.isOffline) {
                    String currContentTemp = "" + et_chat_content.getText().toString();
                    initFaliedNotice(4,"", currContentTemp);

                } else {
                    if (isAddFileLayShow) {
                        lay_chat_more.setVisibility(View.GONE);
                        isAddFileLayShow = false;
                    }
                    String currContentTemp = "" + et_chat_content.getText().toString();
                    byte[] byteCotent = null;
                    int contentLen = 0;
                    // Length is the byte count of the trimmed text in the default charset, so
                    // multi-byte characters count more than once: 150 three-byte characters are
                    // 450 bytes and get rejected.
                    if (currContentTemp != null && !currContentTemp.trim().equals("")) {
                        byteCotent = currContentTemp.trim().getBytes();
                        contentLen = byteCotent.length;
                    }
                    // Text longer than 200 bytes and empty text only show a toast; nothing is
                    // stored or sent.
                    if (contentLen > 200) {
                        Toast.makeText(InternalNoticeSendActivity.this,R.string.emergency_str155, Toast.LENGTH_SHORT).show();
                    } else if (contentLen == 0) {
                        Toast.makeText(InternalNoticeSendActivity.this,R.string.emergency_str156, Toast.LENGTH_SHORT).show();
                    } else {

                        try {
                            int offset;
                            byte[] receipientIdsData = null;
                            byte[] senderNameLenBytes = null;
                            byte[] senderNameBytes = null;
                            byte[] revtypeBtyes = ByteUtil.int2byte(1);

                            byte[] senderNameData = null;

                            byte[] emergencyIdsData = null;

                            byte[] source = null;
                            // Receiver block: a 4-byte length followed by the receiver's name
                            // bytes.
                            receipientIdsData = noticeReceiver
                                    .getNameBytes();

                            byte[] darray = ByteUtil
                                    .int2byte(receipientIdsData.length);

                            senderNameData = new byte[darray.length
                                    + receipientIdsData.length];
                            System.arraycopy(darray, 0, senderNameData, 0,
                                    darray.length);
                            System.arraycopy(receipientIdsData, 0,
                                    senderNameData, darray.length,
                                    receipientIdsData.length);

                            emergencyIdsData = ByteUtil.int2byte(0);

                            // content length, content, receiver type, receiver data, emergency ids
                            source = new byte[4 + contentLen + revtypeBtyes.length
                                    + senderNameData.length + emergencyIdsData.length];
                            senderNameLenBytes = ByteUtil.int2byte(contentLen);
                            senderNameBytes = currContentTemp.trim().getBytes();

                            offset = 0;

                            System.arraycopy(senderNameLenBytes, 0, source,
                                    offset, senderNameLenBytes.length);
                            offset = offset + senderNameLenBytes.length;

                            System.arraycopy(senderNameBytes, 0, source, offset,
                                    contentLen);
                            offset = offset + contentLen;

                            System.arraycopy(revtypeBtyes, 0, source, offset,
                                    revtypeBtyes.length);
                            offset = offset + revtypeBtyes.length;

                            System.arraycopy(senderNameData, 0, source, offset,
                                    senderNameData.length);
                            offset = offset + senderNameData.length;

                            System.arraycopy(emergencyIdsData, 0, source, offset,
                                    emergencyIdsData.length);

                            JNIMsgProxy.flag = "InternalNoticeActiviy";

                            sendInternalNotice = new InternalNotice();
                            sendInternalNotice.setSaftyNotice(false);
                            try {
                                sendInternalNotice.setGroupId(Integer
                                        .parseInt(groupId));
                            } catch (Exception e) {

                            }


                            NoticeDataBase noticeDataBase = new NoticeDataBase(InternalNoticeSendActivity.this);
                            // A new mmId is the largest stored one plus 0.0001 (5.0003 becomes
                            // 5.0004), so the notice sorts after everything stored and can be
                            // found again by mmId.
                            double mmId = noticeDataBase.getMaxmmId() + 0.0001;
                            if (myInternalNotices.size() > 0) {
                                sendInternalNotice.setMmId(mmId);
                            } else {
                                sendInternalNotice.setMmId(mmId);
                            }
                            sendInternalNotice.setsNumSender(""
                                    + BusinessLoginActivity.shorNum);
                            sendInternalNotice.setSpecial(isSpecialNotice);
                            sendInternalNotice.setCaption(currContentTemp);
                            sendInternalNotice.setTime(System
                                    .currentTimeMillis() / 1000);
                            sendInternalNotice.setMmType(4);
                            // Local url made from the low 32 bits of the current millis followed
                            // by the text.
                            sendInternalNotice
                                    .setUrl((int) System.currentTimeMillis() + currContentTemp);
                            sendInternalNotice.setMineSend(true);

                            Log.i("lujingang",
                                    "isSpecialNotice=" + isSpecialNotice);
                            int seq = 0;
                            if (isSpecialNotice) {
                                List<Long> revs = new ArrayList<Long>();
                                List<byte[]> revsBytes = new ArrayList<byte[]>();
                                List<byte[]> choosedRevsBytes = new ArrayList<byte[]>();
                                Log.i("lujingang", "groupType=" + groupType);
                                // Role 1: every chosen member becomes a receiver. Names of members
                                // other than the sender are joined with commas for display, and
                                // each short number is added as 8 bytes to both byte lists.
                                if (groupType == 1) {
                                    String name = "";
                                    for (int i = 0; i < allMembers.size(); i++) {
                                        if (allMembers.get(i).isChoosed()) {
                                            Log.i("lujingang", "choosed");
                                            String username = "";
                                            long userShortnum = 0;
                                            try {
                                                username = allMembers.get(i)
                                                        .getName();
                                            } catch (Exception e) {
                                            }
                                            try {
                                                userShortnum = Long
                                                        .parseLong(allMembers.get(i)
                                                                .getUserShortNum());
                                            } catch (Exception e) {
                                            }
                                            revs.add(userShortnum);
                                            if (!(userShortnum + "")
                                                    .equals("" + BusinessLoginActivity.shorNum)) {
                                                if (name.equals("")) {
                                                    name = name + username;
                                                } else {
                                                    name = name + ","
                                                            + username;
                                                }
                                            }
                                            byte[] getBytes = ByteUtil
                                                    .longToByte(userShortnum);
                                            revsBytes.add(getBytes);
                                            choosedRevsBytes.add(getBytes);
                                        }
                                    }
                                    // No chosen members but a reply target: the target becomes the
                                    // only receiver and `revShortNum` is reset. When `isReplay` is
                                    // set, -1 is added to the stored receiver list only.
                                    if (revs.size() == 0
                                            && revShortNum != 0l) {
                                        try {
                                            for (int i = 0; i < allMembers
                                                    .size(); i++) {
                                                if (allMembers.get(i)
                                                        .getUserShortNum()
                                                        .equals("" + revShortNum)) {
                                                    name = allMembers.get(i)
                                                            .getName();
                                                    break;
                                                }
                                            }
                                        } catch (Exception e) {
                                        }
                                        sendInternalNotice.setRevStr(name);
                                        byte[] getBytes = ByteUtil
                                                .longToByte(revShortNum);
                                        revs.add(revShortNum);
                                        revsBytes.add(getBytes);
                                        choosedRevsBytes.add(getBytes);
                                        revShortNum = 0l;
                                        if (isReplay) {
                                            isReplay = false;
                                            revs.add(-1l);
                                            choosedRevsBytes.add(ByteUtil
                                                    .longToByte(-1l));
                                        }
                                    }
                                    sendInternalNotice.setRevStr(name);
                                    Log.i("lujingang", "groupType revs.szie="
                                            + revs.size());
                                    sendInternalNotice.setRevs(revs);
                                    // Stores the chosen receivers with the notice as consecutive
                                    // 8-byte blocks; the long-press menu and the resend code
                                    // decode them the same way.
                                    byte[] revsData = new byte[choosedRevsBytes
                                            .size() * 8];
                                    for (int i = 0; i < choosedRevsBytes
                                            .size(); i++) {
                                        System.arraycopy(
                                                choosedRevsBytes.get(i), 0,
                                                revsData, i * 8, 8);
                                    }
                                    sendInternalNotice.setRevNumsData(revsData);
                                } else {
                                    Log.i("lujingang", "allMembers.size()="
                                            + allMembers.size() + "group_id="
                                            + groupId);

                                    for (int i = 0; i < allMembers.size(); i++) {
                                        if (allMembers.get(i).isAdmin()) {
                                            long userShortnum = 0;
                                            try {
                                                userShortnum = Long
                                                        .parseLong(allMembers
                                                                .get(i)
                                                                .getUserShortNum());
                                            } catch (Exception e) {
                                            }
                                            revsBytes
                                                    .add(ByteUtil.longToByte(userShortnum));
                                        }
                                    }
                                }
                                byte[] data;
                                int revType = 0;
                                // Receiver type 1 means an explicit list follows; 0 means none.
                                if (revsBytes.size() != 0) {
                                    revType = 1;
                                }
                                data = new byte[revsBytes.size() * 8];
                                for (int i = 0; i < revsBytes.size(); i++) {
                                    System.arraycopy(revsBytes.get(i), 0, data, i * 8, 4);
                                }
                                byte[] sendData = null;

                                byte[] receipientSize = ByteUtil.int2byte(revsBytes.size());

                                // group id, content length, content, group type, receiver type, receiver count, receivers
                                sendData = new byte[4 + 4 + contentLen + 1 + 1 + 4 + data.length];
                                byte[] grouptypeBytes = new byte[1];
                                grouptypeBytes[0] = (byte) groupType;

                                byte[] revTypeLenBytes = new byte[1];
                                revTypeLenBytes[0] = (byte) revType;

                                Log.i("lujingang", "contentLenBytes="
                                        + ByteUtil.bytesToInt(senderNameLenBytes, 0)
                                        + "groupId=" + groupId + "revType="
                                        + revType + "grouptype=" + groupType);
                                System.arraycopy(
                                        ByteUtil.int2byte(Integer
                                                .parseInt(groupId)), 0, sendData, 0,
                                        4);
                                System.arraycopy(senderNameLenBytes, 0, sendData, 4,
                                        4);
                                System.arraycopy(senderNameBytes, 0, sendData, 8,
                                        contentLen);
                                System.arraycopy(grouptypeBytes, 0, sendData,
                                        8 + contentLen, 1);
                                System.arraycopy(revTypeLenBytes, 0, sendData,
                                        8 + contentLen + 1, 1);
                                System.arraycopy(receipientSize, 0, sendData,
                                        8 + contentLen + 1 + 1, 4);
                                System.arraycopy(data, 0, sendData,
                                        8 + contentLen + 1 + 1 + 4,
                                        data.length);

                                Log.i("lujingang",
                                        "special_text_notice_send_req sendData.length="
                                                + sendData.length);
                                // The JNI call returns a sequence number; the notice is kept in
                                // `sendingNotice` under it with send state 2 until handler code 5
                                // reports the result.
                                seq = JniConfig.jniUtil
                                        .special_text_notice_send_req(
                                                sendData.length, sendData);

                                sendInternalNotice.setSendType(2);
                                sendInternalNotice.setSeq(seq);
                                sendingNotice.put("" + seq, sendInternalNotice);
                            } else {
                                seq = JniConfig.jniUtil.notice_submit_req(
                                        source.length, source);

                                sendInternalNotice.setSeq(seq);
                                sendInternalNotice.setSendType(2);

                                sendingNotice.put("" + seq, sendInternalNotice);

                            }
                            // Stored and shown as pending at once, then the list scrolls to the
                            // new last row.
                            noticeDataBase.insertNotice(sendInternalNotice,
                                    isSpecialNotice);
                            myInternalNotices.add(sendInternalNotice);
                            receiveInternalNoticeAdapter
                                    .notifyDataSetChanged();
                            historyNoticeListView
                                    .setSelection(receiveInternalNoticeAdapter
                                            .getCount());
                            try {
                                // Clears the chosen flags only when a mention was counted, empties
                                // the field and resets the hint to the default for this group
                                // type.
                                if (count > 0) {
                                    count = 0;
                                    talkStr = "";
                                    for (int i = 0; i < allMembers.size(); i++) {
                                        allMembers.get(i).setChoosed(false);
                                    }
                                    et_chat_content.setText("");

                                } else {
                                    et_chat_content.setText("");
                                }
                                if (isSpecialNotice
                                        && groupType == 1
                                        && noticeReceiver != null && noticeReceiver.getMemberName().equals("")) {
                                    tv_hint_chatinfo.setText(getString(R.string.include_chat_bottom_str1));
                                } else {
                                    tv_hint_chatinfo.setText("");
                                }

                            } catch (Exception e) {


                            }
                            // Runs after the field was cleared, so the empty draft stored by the
                            // text watcher is removed too.
                            if (isSpecialNotice) {
                                historyText.remove(groupId + "_special");
                            } else {
                                historyText.remove("" + groupId);
                            }

                        } catch (Exception e) {
                            Log.i("lujingang", "sendBtn e=" + e.getMessage() + e.toString());
                        }

                    }
                }

            }
        });

    }

    /**
     * Builds a text payload for the current receiver. In special groups it sends a frame with
     * group id, text, a zero floor and plan byte, a zero attachment length, message type 3,
     * subtype 5 and the given notice type byte.
     */
    public void sendTextData(String text,byte notice_typ) {
        int txt_len = 0;
        if (text != null&&!text.trim().equals("")) {
            txt_len = text.trim().getBytes().length;
        }

        try {
            //Recv Sub
            byte[] toData = noticeReceiver.getNameBytes();
            byte[] recvBytes = ByteUtil.int2byte(toData.length);

            byte[] recvSub = new byte[recvBytes.length + toData.length];
            System.arraycopy(recvBytes, 0, recvSub, 0, recvBytes.length);
            System.arraycopy(toData, 0, recvSub, recvBytes.length, toData.length);

            int recvSub_len = recvSub.length;

            byte[] sendData = new byte[4 + txt_len + 4 /*note_type*/+ recvSub_len + 4];

            byte[] txtSubBytes = ByteUtil.int2byte(txt_len);

            System.arraycopy(txtSubBytes, 0, sendData, 0, 4);
            System.arraycopy(text.trim().getBytes(), 0, sendData, 4, txt_len);

            byte[] note_type = ByteUtil.int2byte(1);
            System.arraycopy(note_type, 0, sendData, 4 + txt_len, 4);//note_type

            System.arraycopy(recvSub, 0, sendData, 4 + txt_len + 4, recvSub_len);

            byte[] recvEnd = ByteUtil.int2byte(0);
            System.arraycopy(recvEnd, 0, sendData, 4 + txt_len + 4 + recvSub_len, recvEnd.length);

            JNIMsgProxy.flag = "InternalNoticeActiviy";
        sendInternalNotice = null;
        Log.i("lujingang","isSpecialNotice="+isSpecialNotice);
        if (isSpecialNotice) {
            byte[] allSubData_len = ByteUtil.int2byte(0);
            byte[] floorBytes =  {(byte)0};
            byte[] findPlanId =  {(byte)0};
            // groupId + text length + text + floor + findPlanId + attachment length + msg type + sub type + notice type
            byte[] allMsgLen = new byte[4 + 4 + txt_len + floorBytes.length + findPlanId.length + allSubData_len.length + 0 + 4 + 2 + 1];
            int offSet = 0;
            Log.i("lujingang","contentLenBytes="+ByteUtil.bytesToInt(txtSubBytes,0)+"groupId="+groupId);

            System.arraycopy(ByteUtil.int2byte(Integer.parseInt(groupId)), 0, allMsgLen, offSet, 4);//groupId
            offSet += 4;
            System.arraycopy(txtSubBytes, 0, allMsgLen, offSet, 4);//append notice txtBytes
            offSet += 4;
            System.arraycopy(text.trim().getBytes(), 0, allMsgLen, offSet, txt_len);//details
            offSet += txt_len;

            System.arraycopy(floorBytes, 0, allMsgLen, offSet, 1);//floor
            offSet += 1;

            System.arraycopy(findPlanId, 0, allMsgLen, offSet, 1);//findPlanId
            offSet += 1;

            System.arraycopy(allSubData_len, 0, allMsgLen, offSet, 4);//notice附件总长度
            offSet += 4;

            Log.i("lujingang","special_text_notice_send_req sendData.length="+allMsgLen.length);

            byte[] msgType = ByteUtil.int2byte(3);
            byte[] sub_type = ByteUtil.shortToByte((short) 5);
            byte[] noticeTypeB = {notice_typ};//内部通知
            System.arraycopy(msgType, 0, allMsgLen, offSet, 4);
            offSet += 4;
            System.arraycopy(sub_type, 0, allMsgLen, offSet, 2);
            offSet += 2;
            System.arraycopy(noticeTypeB, 0, allMsgLen, offSet, 1);
            JniConfig.jniUtil.special_text_notice_send_req(allMsgLen.length, allMsgLen);
        } }catch (Exception e){}
    }

    /**
     * Returns only the last path segment, so the download path depends on the file name and not on
     * the sender's folders; null stays null.
     */
    private static String localFileName(String name) {
        return name == null ? null : new File(name).getName();
    }

    /**
     * Builds the slide animations, records the screen size, sets up the file chooser callback and
     * creates `noticeHandler` and `handler`.
     */
    public void initVarilad() {
        mShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        mShowAction.setDuration(500);
        mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
        mHiddenAction.setDuration(500);
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        chooseFile = new ChooseFile(this);
        chooseFile.setChooseFileListener(new ChooseFile.ChooseFileListener() {

            @Override
            public void onFileChoose(final String mfilePath) {
                File file = new File(mfilePath);

                // Files over 2 MB (2,097,152 bytes) only get a message; a missing file skips this
                // check and goes on to the confirm dialog.
                if (file.exists() && file.length() > 1024 * 1024 * 2) {
                    MyMessageDialog.Builder builder2 = new MyMessageDialog.Builder(InternalNoticeSendActivity.this);
                    builder2.setCommentStr(R.string.emergency_str227);
                    builder2.setNegtiveInVisiable(true);

                    builder2.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    builder2.create().show();
                    return;
                }

                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(InternalNoticeSendActivity.this);
                builder.setCommentStr(getString(R.string.emergency_str397) + " " + mfilePath);

                builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // After confirmation the path, current send type and field text go to
                        // handler code 3, which builds and sends the file notice; the mention and
                        // field are then reset.
                        if (handler != null) {
                            isStop = true;
                            Message msg = new Message();
                            msg.what = 3;
                            Bundle data = new Bundle();
                            data.putString("path", mfilePath);
                            data.putByte("sendType", sendType);

                            data.putString("info", et_chat_content.getText().toString());
                            msg.setData(data);
                            if (handler != null) {
                                handler.sendMessage(msg);
                            }

                            try {
                                if (count > 0) {
                                    count = 0;
                                    talkStr = "";
                                    for (int a = 0; a < allMembers.size(); a++) {
                                        allMembers.get(a).setChoosed(false);
                                    }
                                    et_chat_content.setText("");

                                } else {
                                    et_chat_content.setText("");
                                }

                                if (isSpecialNotice && groupType == 1 && noticeReceiver != null) {
                                    if (noticeReceiver.getMemberName().equals("")) {
                                        tv_hint_chatinfo.setText(getString(R.string.include_chat_bottom_str1));
                                    } else {
                                        tv_hint_chatinfo.setText("");
                                    }
                                } else {
                                    tv_hint_chatinfo.setText("");
                                }
                            } catch (Exception e) {

                            }
                        }
                    }
                });
                builder.setNegativeButton(R.string.cancle, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                builder.create().show();

            }

            @Override
            public void onCancel() {
            }

        });
        callInBuilder = new AlertDialog.Builder(this);
        callInBuilder.setCancelable(false);
        callInDialog = callInBuilder.create();

        noticeHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // Code 1 reloads the newest 20 notices. The view scrolls to the end only if it was
                // showing the second-to-last row, that is, the user was at the bottom: with 20
                // rows, last visible position 18.
                if (msg.what == 1) {
                    List<InternalNotice> list = new NoticeDataBase(Constants.mContext).getNoticeByCount(groupId, 20, isSpecialNotice);
                    myInternalNotices.clear();
                    try {
                        if (list.size() > 0) {
                            minNoticeSenderTime = list.get(0).getTime();
                            Log.i("jdoe", "minNoticeSenderTime3=" + minNoticeSenderTime);
                        }
                    } catch (Exception e) {

                    }
                    myInternalNotices.addAll(list);
                    boolean needSetSelection = false;
                    try {
                        Log.i("jdoe", "historyNoticeListView.getLastVisiblePosition()=" + historyNoticeListView.getLastVisiblePosition() + "size="
                                + (myInternalNotices.size() - 2));
                        if (historyNoticeListView.getLastVisiblePosition() == myInternalNotices.size() - 2) {
                            needSetSelection = true;
                        }
                        if (receiveInternalNoticeAdapter != null) {
                            receiveInternalNoticeAdapter.notifyDataSetChanged();
                        }
                        if (needSetSelection) {
                            if (historyNoticeListView != null) {
                                if (receiveInternalNoticeAdapter.getCount() > 0) {
                                    historyNoticeListView.setSelection(receiveInternalNoticeAdapter.getCount());
                                }
                            }
                        }
                    } catch (Exception e) {

                    }
                } else if (msg.what == 2) {

                } else if (msg.what == 3) {
                    // Code 3 is posted when a download fails; it refreshes the rows and shows a
                    // failure toast.
                    if (receiveInternalNoticeAdapter != null) {
                        receiveInternalNoticeAdapter.notifyDataSetChanged();
                    }
                    Toast.makeText(InternalNoticeSendActivity.this, R.string.file_download_failed, Toast.LENGTH_SHORT).show();

                } else if (msg.what == 4) {
                    Toast.makeText(InternalNoticeSendActivity.this, R.string.emergency_str254, Toast.LENGTH_SHORT).show();
                    // Code 4 resets the upload flag, closes the screen and empties the member
                    // list.
                    HttpSendNoticeFile.isUpFile = false;
                    finish();
                    allMembers = new ArrayList<Member>();

                } else if (msg.what == 5 || msg.what == 6) {

                } else if (msg.what == 7) {
                    // Code 7 shows the title menu icon again for role 1.
                    if (groupType == 1 && img_title_right != null) {
                        img_title_right.setVisibility(View.VISIBLE);
                    }
                } else if (msg.what == 8) {

                    Intent playIntent = new Intent();
                    playIntent.setClass(InternalNoticeSendActivity.this, AudioPlayerService.class);
                    stopService(playIntent);
                } else if (msg.what == 9) {
                    // Code 9 opens the attachment of the row at position arg2; text notices (type
                    // 4) are ignored. Type 2 opens the video player, 3 goes to the generic file
                    // opener, and 1 restarts the audio service with the path.
                    int pos = msg.arg2;
                    if (isAddFileLayShow) {
                        lay_chat_more.setVisibility(View.GONE);
                        isAddFileLayShow = false;
                    }

                    Intent playIntent = new Intent();
                    playIntent.setClass(InternalNoticeSendActivity.this, AudioPlayerService.class);
                    stopService(playIntent);

                    final InternalNotice internalNotice = myInternalNotices.get(pos);
                    if (internalNotice.getMmType() == 4) {
                        return;
                    }
                    String url = internalNotice.getUrl();
                    String filename = localFileName(internalNotice.getFileName());
                    final String filepath = (Constants.getSDPath() + "/Notifier/" + Constants.account
                            + "/organization/" + Constants.account
                            + "/notice/download/" + groupId + "/" + BusinessLoginActivity.shorNum
                            + "_" + filename);
                    long sendNum = 0;
                    try {
                        sendNum = Long.parseLong(internalNotice.getsNumSender());
                    } catch (Exception e) {

                    }
                    // Own notices are opened from the original local file; a missing file shows a
                    // toast instead of downloading.
                    if (sendNum == BusinessLoginActivity.shorNum) {
                        File files = new File(internalNotice.getFileName().trim());
                        if (files.exists()) {
                            playingAudioId = "";
                            String type = files.getName()
                                    .substring(files.getName().lastIndexOf(".") + 1)
                                    .toLowerCase();

                            if (internalNotice.getMmType() == 2) {
                                isNeedStop = false;
                                Intent intent = new Intent();
                                intent.putExtra("path", internalNotice.getFileName().trim());
                                intent.setClass(InternalNoticeSendActivity.this,
                                        VideoPlayerActivity.class);
                                startActivity(intent);
                            } else if (internalNotice.getMmType() == 3) {
                                isNeedStop = false;
                                OpenFile openFile = new OpenFile();
                                Intent intent = openFile.open(
                                        internalNotice.getFileName().trim());
                                if (intent != null) {
                                    startActivity(intent);
                                }
                            } else if (internalNotice.getMmType() == 1) {
                                playingAudioId = internalNotice.getMmId() + "_" + internalNotice.getUrl();
                                Intent intent = new Intent();
                                intent.putExtra("path", internalNotice.getFileName().trim());
                                intent.setClass(InternalNoticeSendActivity.this,
                                        AudioPlayerService.class);
                                stopService(intent);
                                startService(intent);
                            }
                        } else {
                            Toast.makeText(InternalNoticeSendActivity.this, R.string.emergency_str226,
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        File file = new File(filepath);
                        // A received file that exists and is not empty is opened straight away;
                        // otherwise it is downloaded when online.
                        if (file.exists() && file.length() > 0) {
                            playingAudioId = "";
                            File files = new File(filepath);
                            if (files.exists()) {

                                String type = files.getName()
                                        .substring(files.getName().lastIndexOf(".") + 1)
                                        .toLowerCase();
                                if (internalNotice.getMmType() == 2) {
                                    isNeedStop = false;
                                    Intent intent = new Intent();
                                    intent.putExtra("path", filepath);
                                    intent.setClass(InternalNoticeSendActivity.this,
                                            VideoPlayerActivity.class);
                                    startActivity(intent);
                                } else if (internalNotice.getMmType() == 3) {
                                    isNeedStop = false;
                                    OpenFile openFile = new OpenFile();
                                    Intent intent = openFile.open(filepath);
                                    if (intent != null) {
                                        startActivity(intent);
                                    }
                                } else if (internalNotice.getMmType() == 1) {
                                    playingAudioId = internalNotice.getMmId() + "_" + internalNotice.getUrl();
                                    Intent intent = new Intent();
                                    intent.putExtra("path", filepath);
                                    intent.setClass(InternalNoticeSendActivity.this,
                                            AudioPlayerService.class);
                                    stopService(intent);
                                    startService(intent);
                                }

                            } else {
                                Toast.makeText(InternalNoticeSendActivity.this, R.string.emergency_str226,
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // Offline, no download is started; a network error dialog with only an
                            // OK button is shown.
                            if (Constants.isOffline) {
                                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
                                        InternalNoticeSendActivity.this);
                                builder.setCommentStr(R.string.network_error);
                                builder.setTitle(R.string.dialog_title);
                                builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                });
                                builder.setNegtiveInVisiable(true);

                                builder.create().show();
                                return;
                            }
                            final String AudioId = internalNotice.getMmId() + "_" + internalNotice.getUrl();
                            if (!BusinessMainActivity.isEmergency) {
                                // Starts a download only outside emergency mode and only when no
                                // download thread is registered for this url, so repeated taps do
                                // not start parallel downloads.
                                if (HttpDownload.downLoadThreads.get(url) == null) {
                                    File filedir = new File(Constants.getSDPath()
                                            + "/Notifier/" + Constants.account
                                            + "/organization/" + Constants.account
                                            + "/notice/download/" + groupId);
                                    if (!filedir.exists()) {
                                        filedir.mkdirs();
                                    }
                                    final String filepathfinal = (Constants.getSDPath()
                                            + "/Notifier/" + Constants.account
                                            + "/organization/" + Constants.account
                                            + "/notice/download/" + groupId
                                            + "/" + BusinessLoginActivity.shorNum
                                            + "_" + filename);
                                    final String filepathTemfinal = (Constants.getSDPath()
                                            + "/Notifier/" + Constants.account
                                            + "/organization/" + Constants.account
                                            + "/notice/download/" + groupId
                                            + "/temp_" + BusinessLoginActivity.shorNum
                                            + "_" + filename);

                                    // Downloads into a "temp_" file and hands over the final path,
                                    // so a partly written file is never taken for a finished one
                                    // by the existence check above.
                                    new HttpDownload(
                                            url,
                                            "" + groupId,
                                            filepathTemfinal,
                                            filepathfinal,
                                            internalNotice.getMmType(),
                                            new HttpDownload.DownListener() {

                                                @Override
                                                public void onLoading(int progress) {
                                                    if (noticeHandler != null) {
                                                        // Each progress callback posts code 23 so the rows
                                                        // redraw.
                                                        noticeHandler.sendEmptyMessage(23);
                                                    }
                                                }

                                                @Override
                                                public void onLoadFinish(int type, String path) {
                                                    if (noticeHandler != null) {
                                                        // When the finished file is the audio marked as
                                                        // playing, posts code 2 with its path and type.
                                                        // Every finished download is also reported to the
                                                        // main screen with code 79.
                                                        if ((AudioId + "")
                                                                .equals("" + playingAudioId)
                                                                && !playingAudioId.equals("")) {
                                                            Message msg = new Message();
                                                            msg.getData().putString("filePath", path);
                                                            msg.getData().putInt("fileType", type);
                                                            msg.what = 2;
                                                            noticeHandler.sendMessage(msg);
                                                            isDowning = false;
                                                        }
                                                    }

                                                    if (MainActivity.handler != null) {
                                                        Message msg = new Message();
                                                        msg.getData().putString("filePath", path);
                                                        msg.what = 79;
                                                        MainActivity.handler.sendMessage(msg);
                                                    }
                                                }

                                                @Override
                                                public void onLoadFail() {
                                                    isDowning = false;
                                                    if (noticeHandler != null) {
                                                        noticeHandler.sendEmptyMessage(3);
                                                    }
                                                }

                                            }).start();
                                }
                            }

                        }
                    }

                } else if (msg.what == 10) {
                    // Code 10 builds the long-press menu for the row at arg2. For special groups
                    // it first decodes the stored 8-byte receiver blocks back into the notice's
                    // receiver list.
                    final int pos = msg.arg2;
                    final InternalNotice internalNotice = myInternalNotices.get(pos);
                    byte[] revNums = internalNotice.getRevNumsData();
                    if (isSpecialNotice && revNums != null) {
                        int len = revNums.length / 8;

                        List<Long> revs = new ArrayList<Long>();
                        for (int i = 0; i < len; i++) {
                            byte[] revshortnum = new byte[8];
                            System.arraycopy(revNums, i * 8, revshortnum, 0, 8);
                            long revshort = ByteUtil.byteToLong(revshortnum);
                            revs.add(revshort);
                        }

                        myInternalNotices.get(pos).setRevs(revs);
                    }

                    Resources res = getResources();
                    allItems = res.getStringArray(R.array.emergency_array12);
                    sendNum = 0;
                    isMySelf = false;
                    // The sender is normally a numeric short number; if parsing fails, the sender
                    // string is matched against member names to decide whether the notice is the
                    // user's own.
                    try {
                        sendNum = Long.parseLong(internalNotice.getsNumSender());
                        if (sendNum == BusinessLoginActivity.shorNum) {
                            isMySelf = true;
                        }
                    } catch (Exception e) {
                        if (allMembers != null && allMembers.size() > 0) {
                            for (int a = 0; a < allMembers.size(); a++) {
                                if (allMembers.get(a).getName().equals(internalNotice.getsNumSender())) {
                                    Log.i("jdoe", "aaaaaaa");
                                    if (allMembers.get(a).getUserShortNum().equals("" + BusinessLoginActivity.shorNum)) {
                                        isMySelf = true;
                                    } else {
                                        isMySelf = false;
                                    }
                                    break;
                                }
                            }
                        }
                    }
                    Log.i("jdoe", "sendNum=" + sendNum + "LoginActivity.shorNum=" + BusinessLoginActivity.shorNum);
                    // Entries 0 and 3 of `allItems` are always offered, 3 only when the caption
                    // has text. Entry 2 is added for own notices and entry 1 for others' notices
                    // in non-emergency role-1 groups.
                    if (groupType == 1) {
                        if (BusinessMainActivity.isEmergency) {
                            if (isMySelf) {
                                if (internalNotice.getCaption() == null || internalNotice.getCaption().trim().equals("")) {
                                    items = new String[2];

                                } else {
                                    items = new String[3];
                                    items[2] = allItems[3];
                                }
                                items[0] = allItems[0];
                                items[1] = allItems[2];
                            } else {
                                if (internalNotice.getCaption() == null || internalNotice.getCaption().trim().equals("")) {
                                    items = new String[1];
                                } else {
                                    items = new String[2];
                                    items[1] = allItems[3];
                                }
                                items[0] = allItems[0];
                            }
                        } else {

                            if (internalNotice.getCaption() == null || internalNotice.getCaption().trim().equals("")) {
                                items = new String[2];

                            } else {
                                items = new String[3];
                                items[2] = allItems[3];
                            }
                            if (isMySelf) {
                                items[0] = allItems[0];
                                items[1] = allItems[2];
                            } else {
                                items[0] = allItems[0];
                                items[1] = allItems[1];

                                String membername = "";
                                if (noticeReceiver != null && noticeReceiver.isSpecial()) {
                                    membername = noticeReceiver.getMemberName();
                                }
                                if (membername.equals("")) {
                                    items[1] = allItems[1];
                                } else {
                                    // For groups naming a single member, entry 1 is dropped: [0,
                                    // 1] becomes [0] and [0, 1, 3] becomes [0, 3].
                                    int length = items.length;
                                    if (length == 2) {
                                        String[] newitems = new String[1];
                                        newitems[0] = items[0];
                                        items = newitems;
                                    } else if (length == 3) {
                                        String[] newitems = new String[2];
                                        newitems[0] = items[0];
                                        newitems[1] = items[2];
                                        items = newitems;
                                    }
                                }
                            }
                        }
                    } else {
                        if (internalNotice.getCaption() == null || internalNotice.getCaption().trim().equals("")) {
                            items = new String[1];
                        } else {
                            items = new String[2];
                            items[1] = allItems[3];
                        }
                        items[0] = allItems[0];
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(InternalNoticeSendActivity.this);
                    builder.setItems(items, new DialogInterface.OnClickListener() {

                        @Override
                        @SuppressLint("NewApi")
                        public void onClick(DialogInterface dialog, int which) {
                            // Entry 0 deletes the notice from the database and, for special
                            // groups, the receiver blob "notice_revs_<mmId>". For received notices
                            // it also removes the downloaded copy.
                            if (which == 0) {
                                if (isAddFileLayShow) {
                                    lay_chat_more.setVisibility(View.GONE);
                                    isAddFileLayShow = false;
                                }
                                NoticeDataBase mNoticeDataBase = new NoticeDataBase(InternalNoticeSendActivity.this);
                                mNoticeDataBase.deleteOne(internalNotice, isSpecialNotice);

                                if (isSpecialNotice) {
                                    BlobDataBase mBlobDataBase = new BlobDataBase(InternalNoticeSendActivity.this);
                                    mBlobDataBase.deleteOne("notice_revs_" + internalNotice.getMmId());
                                }
                                myInternalNotices.remove(internalNotice);
                                receiveInternalNoticeAdapter.notifyDataSetChanged();
                                if (!internalNotice.isMineSend()) {
                                    String names = localFileName(internalNotice.getFileName());
                                    final String filepath = (Constants.getSDPath()
                                            + "/Notifier/" + Constants.account
                                            + "/organization/" + Constants.account
                                            + "/notice/download/" + groupId + "/" + BusinessLoginActivity.shorNum
                                            + "_" + names);
                                    File file = new File(filepath);
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                }
                            } else if (which == 1) {
                                // Entry 1 copies the caption when the menu's second entry is the
                                // copy entry; otherwise it lists the receivers of an own notice or
                                // starts a reply to someone else's.
                                if (items[1].equals("" + allItems[3])) {
                                    try {
                                        ClipboardManager cmb = (ClipboardManager) InternalNoticeSendActivity.this
                                                .getSystemService(Context.CLIPBOARD_SERVICE);
                                        cmb.setText(internalNotice.getCaption().trim());
                                    } catch (Exception e) {
                                        // Falls back to the newer clipboard class when the older
                                        // one fails.
                                        android.content.ClipboardManager cmb = (android.content.ClipboardManager) InternalNoticeSendActivity.this.
                                                getSystemService(Context.CLIPBOARD_SERVICE);
                                        cmb.setText(internalNotice.getCaption().trim());
                                    }
                                } else {
                                    if (isMySelf) {
                                        List<Long> revs = internalNotice.getRevs();
                                        if (revs != null && revs.size() > 0) {
                                            String[] revsuuArray = new String[revs.size()];
                                            String membername = "";
                                            if (noticeReceiver != null) {
                                                membername = noticeReceiver.getMemberName();
                                            }
                                            // A reply in a single-member group is stored as
                                            // [target, -1]; in that case only the member name is
                                            // listed.
                                            if (membername != null && !membername.equals("") && revs.size() == 2 && revs.get(1) == -1) {
                                                revsuuArray = new String[1];
                                                revsuuArray[0] = membername;
                                            } else if (revs.size() > 0) {
                                                revsuuArray = new String[revs.size()];
                                                if (allMembers != null && allMembers.size() > 0) {
                                                    // Receiver short numbers are shown as member names
                                                    // when the members are loaded, or as plain numbers
                                                    // otherwise; a number with no matching member leaves
                                                    // a null entry.
                                                    for (int b = 0; b < revs.size(); b++) {
                                                        for (int a = 0; a < allMembers.size(); a++) {
                                                            if (allMembers.get(a).getUserShortNum().equals(revs.get(b) + "")) {
                                                                revsuuArray[b] = allMembers.get(a).getName();
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    for (int a = 0; a < revs.size(); a++) {
                                                        revsuuArray[a] = revs.get(a) + "";
                                                    }
                                                }
                                            }

                                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                                    InternalNoticeSendActivity.this);
                                            builder.setItems(revsuuArray, null);
                                            builder.setTitle(R.string.emergency_str294);
                                            builder.setPositiveButton(R.string.ok,
                                                    new DialogInterface.OnClickListener() {

                                                        @Override
                                                        public void onClick(DialogInterface arg0, int arg1) {

                                                        }
                                                    });

                                            builder.show();
                                        } else {
                                            // With no stored receivers, a single explanatory entry
                                            // is shown instead.
                                            String[] revsuuArray = new String[1];
                                            revsuuArray[0] = getString(R.string.emergency_str302);

                                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                                    InternalNoticeSendActivity.this);
                                            builder.setItems(revsuuArray, null);
                                            builder.setTitle(R.string.emergency_str294);
                                            builder.setPositiveButton(R.string.ok,
                                                    new DialogInterface.OnClickListener() {

                                                        @Override
                                                        public void onClick(DialogInterface arg0, int arg1) {

                                                        }
                                                    });

                                            builder.show();
                                        }

                                    } else {
                                        String num = internalNotice.getsNumSender();
                                        String num2 = "";
                                        String temptalkStr = talkStr;
                                        try {
                                            // Replying sets `revShortNum` to the sender and marks
                                            // only that member as chosen, so the next send goes to
                                            // them even if nothing else is chosen.
                                            revShortNum = Long.parseLong(num);
                                        } catch (Exception e) {

                                        }

                                        isReplay = false;
                                        count = 1;
                                        talkStr = "";
                                        boolean isAdmin = false;
                                        for (int a = 0; a < allMembers.size(); a++) {
                                            Log.i("jdoe", "num=" + num + "allMembers.get(a).getName()=" + allMembers.get(a).getName() + "allMembers.get(a).getUserShortNum()=" + allMembers.get(a).getUserShortNum());

                                            if (allMembers.get(a).getUserShortNum().equals(num)) {
                                                allMembers.get(a).setChoosed(true);

                                                num2 = allMembers.get(a).getName();
                                                isAdmin = allMembers.get(a).isAdmin();

                                            } else {
                                                allMembers.get(a).setChoosed(false);
                                            }

                                        }

                                        String membername2 = "";
                                        if (noticeReceiver != null) {
                                            membername2 = noticeReceiver.getMemberName();
                                        }
                                        // In a single-member group, replying to a non-admin shows
                                        // the member name and sets `isReplay`, which adds the -1
                                        // entry on the next send.
                                        if (membername2 != null && !membername2.equals("") && !isAdmin) {
                                            talkStr = "@" + membername2;
                                            isReplay = true;
                                        } else {
                                            talkStr = "@" + num2;
                                        }

                                        Log.i("jdoe", "setHint2 talkStr=" + talkStr + "allMembers.szie=" + allMembers.size());
                                        tv_hint_chatinfo.setText(talkStr);

                                        // Sends the new and old mention to code 5, or code 6 when
                                        // the mention is empty.
                                        if (talkStr != null && !talkStr.equals("")) {
                                            Message msg2 = new Message();
                                            msg2.what = 5;
                                            msg2.getData().putString("info", talkStr);
                                            msg2.getData().putString("oldStr", temptalkStr);
                                            noticeHandler.sendMessage(msg2);

                                        } else {
                                            Message msg2 = new Message();
                                            msg2.what = 6;
                                            noticeHandler.sendMessage(msg2);
                                        }
                                    }
                                }

                            } else if (which == 2) {
                                // Entry 2 copies the caption; it exists only when the caption has
                                // text.
                                try {
                                    ClipboardManager cmb = (ClipboardManager) InternalNoticeSendActivity.this
                                            .getSystemService(Context.CLIPBOARD_SERVICE);
                                    cmb.setText(internalNotice.getCaption().trim());
                                } catch (Exception e) {
                                    android.content.ClipboardManager cmb = (android.content.ClipboardManager) InternalNoticeSendActivity.this.
                                            getSystemService(Context.CLIPBOARD_SERVICE);
                                    cmb.setText(internalNotice.getCaption().trim());
                                }
                            }
                        }
                    });

                    builder.show();

                } else if (msg.what == 11) {
                    // Code 11 closes the progress dialog if it is showing.
                    if (myProgress != null && myProgress.isShowing()) {
                        myProgress.dismiss();
                    }
                } else if (msg.what == 12) {

                } else if (msg.what == 13) {
                    if (myBroadcastProgress != null && myBroadcastProgress.isShowing()) {
                        myBroadcastProgress.dismiss();
                    }
                    // Code 13 reports the broadcast start result with a toast per result byte.
                    // Result 1 instead stores the returned url, marks the broadcast busy, shows
                    // the surface and calls `setUpReady`; any other value clears the busy flag.
                    Bundle data = msg.getData();
                    byte result = data.getByte("result");
                    switch (result) {
                        case 0:
                            Toast.makeText(InternalNoticeSendActivity.this, R.string.BroadCastSend_str16, Toast.LENGTH_SHORT).show();
                            break;
                        case 1:
                            break;
                        case 2:
                            Toast.makeText(InternalNoticeSendActivity.this, R.string.BroadcastVideoActivity_str4, Toast.LENGTH_SHORT).show();
                            break;
                        case 3:
                            Toast.makeText(InternalNoticeSendActivity.this, R.string.BroadcastVideoActivity_str5, Toast.LENGTH_SHORT).show();
                            break;
                        case 4:
                            Toast.makeText(InternalNoticeSendActivity.this, R.string.BroadcastVideoActivity_str6, Toast.LENGTH_SHORT).show();
                            break;
                        case 5:
                            Toast.makeText(InternalNoticeSendActivity.this, R.string.BroadcastVideoActivity_str7, Toast.LENGTH_SHORT).show();
                            break;
                        case 6:
                            Toast.makeText(InternalNoticeSendActivity.this, R.string.BroadcastVideoActivity_str8, Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            switch (result) {
                                case 100:
                                    Toast.makeText(InternalNoticeSendActivity.this, R.string.BroadcastVideoActivity_str9, Toast.LENGTH_SHORT).show();
                                    break;
                                case 101:
                                    Toast.makeText(InternalNoticeSendActivity.this, R.string.BroadcastVideoActivity_str10, Toast.LENGTH_SHORT).show();
                                    break;
                                default:
                                    Toast.makeText(InternalNoticeSendActivity.this, R.string.BroadcastVideoActivity_str11, Toast.LENGTH_SHORT).show();
                                    break;
                            }
                            break;
                    }
                    if (result == 1) {
                        bstUrl = data.getString("url");
                        Log.i("jdoe", "bst_send_start_res4");
                        JNIMsgProxy.isBroadcastSendBusy = true;
                        Log.i("jdoe", "bst_send_start_res5");
                        surfaceView.setVisibility(View.VISIBLE);
                        setUpReady();
                        Log.i("jdoe", "bst_send_start_res6");
                    } else {
                        JNIMsgProxy.isBroadcastSendBusy = false;
                    }

                } else if (msg.what == 14) {

                } else if (msg.what == 15) {
                    // Code 15 enables the title menu icon again.
                    if (img_title_right != null) {
                        img_title_right.setEnabled(true);
                    }
                } else if (msg.what == 16) {

                } else if (msg.what == 17) {

                } else if (msg.what == 18) {

                } else if (msg.what == 19) {
                    if (myBroadcastProgress != null && myBroadcastProgress.isShowing()) {
                        myBroadcastProgress.dismiss();
                    }
                } else if (msg.what == 20) {
                    // Code 20 closes an open incoming-call dialog, stops the ring service and
                    // shows a cancelled toast.
                    if (callInDialog != null && callInDialog.isShowing()) {
                        Intent playIntent = new Intent(InternalNoticeSendActivity.this, VideoCallSound.class);
                        stopService(playIntent);
                        callInDialog.dismiss();
                        Toast.makeText(InternalNoticeSendActivity.this, R.string.video_call_cancle, Toast.LENGTH_SHORT).show();
                    }

                } else if (msg.what == 21) {
                    Log.i("jdoe", "memberssize=0 2");
                    // Code 21 rereads the member list; the read runs on its own thread, so the
                    // size logged next is the state before it ends.
                    readMembers();
                    if (allMembers != null) {
                        Log.i("jdoe", "memberssize=0 3 allmembers.szie=" + allMembers.size());
                    }

                } else if (msg.what == 22) {

                } else if (msg.what == 23) {
                    if (receiveInternalNoticeAdapter != null) {
                        receiveInternalNoticeAdapter.notifyDataSetChanged();
                    }
                } else if (msg.what == 24) {

                } else if (msg.what == 25) {
                    // send the recorded audio file
                    String info = et_chat_content.getText().toString();
                    Message msg2 = new Message();
                    msg2.what = 3;
                    Bundle data = new Bundle();
                    data.putString("path", recordPath);
                    data.putString("info", info);
                    data.putByte("sendType", (byte) 3);
                    msg2.setData(data);
                    if (handler != null) {
                        handler.sendMessageDelayed(msg2, 500);
                    }
                    if (MainActivity.handler != null) {
                        Message msg3 = new Message();
                        msg3.getData().putString("filePath", recordPath);
                        msg3.what = 79;
                        MainActivity.handler.sendMessage(msg3);
                    }
                } else if (msg.what == 26) {
                    // Code 26 preselects the member whose short number is in "rev", only in
                    // special groups with role 1 whose receiver names no single member. Admins are
                    // never chosen.
                    String rev = msg.getData().getString("rev");
                    if (isSpecialNotice && rev != null && !rev.equals("") && noticeReceiver != null
                            && noticeReceiver.isSpecial() && noticeReceiver.getMemberName().equals("")
                            && groupType == 1) {
                        String temptalkStr = talkStr;
                        count = 0;
                        talkStr = "";
                        boolean isFound = false;
                        try {
                            for (int a = 0; a < allMembers.size(); a++) {
                                if (allMembers.get(a).getUserShortNum().equals(rev)) {
                                    if (!allMembers.get(a).isAdmin()) {
                                        allMembers.get(a).setChoosed(true);
                                        count = 1;
                                        talkStr = "@" + allMembers.get(a).getFirstName() + " "
                                                + allMembers.get(a).getLastNameString();
                                        isFound = true;
                                    }
                                } else {
                                    allMembers.get(a).setChoosed(false);
                                }
                            }
                        } catch (Exception e) {

                        }
                        // When no matching non-admin was found, the hint and mention are left
                        // unchanged.
                        if (!isFound) {
                            return;
                        }
                        Log.i("jdoe", "setHint1 talkStr=" + talkStr + "allMembers.szie=" + allMembers.size());
                        tv_hint_chatinfo.setText(talkStr);
                        if (talkStr != null && !talkStr.equals("")) {
                            Message msg2 = new Message();
                            msg2.what = 5;
                            msg2.getData().putString("info", talkStr);
                            if (temptalkStr != null && !temptalkStr.trim().equals("")) {
                                msg2.getData().putString("oldStr", temptalkStr);
                            }
                            noticeHandler.sendMessage(msg2);
                        }
                    }
                } else {
                    int what = msg.what;
                }
                super.handleMessage(msg);
            }
        };

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Log.i("jdoe", "");
                if (msg.what == 1) {

                } else if (msg.what == 2) {

                } else if (msg.what == 3) { // send msg
                    // Code 3 sends a file notice. The bundle gives mmId (0 for new notices), send
                    // type, caption, path and, for resends, the earlier notice and url.
                    Bundle data = msg.getData();
                    double mmId = data.getDouble("mmId");
                    byte sendType = data.getByte("sendType");
                    String caption = data.getString("info");
                    String fileName = data.getString("path");
                    // Offline, new sends with a path and all resends are stored as failed notices;
                    // nothing is sent.
                    if (Constants.isOffline) {
                        if (mmId > 0) {
                            initFaliedNotice(sendType, fileName, caption);
                        } else {
                            if (fileName != null && !fileName.equals("")) {
                                initFaliedNotice(sendType, fileName, caption);
                            }
                        }

                        return;
                    }
                    InternalNotice resendNotice = (InternalNotice) data.getSerializable("InternalNotice");
                    // Resending a text notice (mmId above 0 and type 4) goes to
                    // `resendTextNotice`.
                    if (mmId > 0 && sendType == 4) {
                        if (resendNotice != null) {
                            resendTextNotice(resendNotice);
                        }
                        return;
                    }

                    // The JNI call takes fixed buffers: caption up to 100 bytes and file name up
                    // to 50. A longer name keeps its last 50 bytes so the extension stays: a
                    // 60-byte name keeps bytes 10 to 59.
                    byte[] saftyurl = new byte[100];
                    byte[] Filename = new byte[50];
                    File file = new File(fileName);
                    String filename = file.getName();
                    if (filename.trim().getBytes().length <= 50) {
                        System.arraycopy(filename.trim().getBytes(), 0, Filename, 0,
                                filename.trim().getBytes().length);
                    } else {
                        System.arraycopy(filename.trim().getBytes(),
                                filename.trim().getBytes().length - 50, Filename, 0, 50);
                    }
                    if (caption.trim().getBytes().length > 100) {
                        System.arraycopy(caption.trim().getBytes(), 0, saftyurl, 0, 100);
                    } else {
                        System.arraycopy(caption.trim().getBytes(), 0, saftyurl, 0,
                                caption.trim().getBytes().length);
                    }

                    Log.i("jdoe", "sendType=" + sendType);
                    sendInternalNotice = new InternalNotice();
                    sendInternalNotice.setSaftyNotice(false);
                    sendInternalNotice.setMmType(sendType);
                    sendInternalNotice.setsNumSender("" + BusinessLoginActivity.shorNum);
                    sendInternalNotice.setSpecial(isSpecialNotice);
                    // A resend reuses the old mmId and starts from state 1, so the code further
                    // down replaces the existing row and updates the stored notice instead of
                    // inserting a new one.
                    if (resendNotice != null) {
                        sendInternalNotice.setMmId(resendNotice.getMmId());
                        sendInternalNotice.setSendType(1);
                    } else {
                        NoticeDataBase mNoticeDataBase = new NoticeDataBase(InternalNoticeSendActivity.this);
                        double maxMMid = mNoticeDataBase.getMaxmmId();
                        maxMMid = maxMMid + 0.0001;
                        if (myInternalNotices.size() > 0) {
                            sendInternalNotice.setMmId(maxMMid);
                        } else {
                            sendInternalNotice.setMmId(maxMMid);
                        }
                    }

                    MyLog.write("jdoe", "what=3 sendNotice mmid=" + sendInternalNotice.getMmId());

                    sendInternalNotice.setFileName(fileName);
                    sendInternalNotice.setTime(System.currentTimeMillis() / 1000);
                    int time = (int) System.currentTimeMillis();
                    if (mmId > 0) {
                        if (caption != null) {
                            try {
                                System.arraycopy(caption.getBytes(), 0, saftyurl, 0,
                                        caption.getBytes().length);
                            } catch (Exception e) {

                            }
                        }
                        String url = data.getString("url");
                        sendInternalNotice.setUrl("" + url);
                    } else {
                        // New notices get a url made of the truncated millis and the trimmed
                        // caption; resends keep the url they came with.
                        sendInternalNotice.setUrl(time + new String(saftyurl).trim());
                    }
                    sendInternalNotice.getMmId();
                    sendInternalNotice.setCaption(new String(saftyurl).trim());

                    sendInternalNotice.setMineSend(true);
                    try {
                        sendInternalNotice
                                .setGroupId(Integer.parseInt(groupId));
                    } catch (Exception e) {

                    }
                    // Role 1: a resend takes its receivers from the stored 8-byte blocks, and a
                    // new send takes them from the chosen members, joining the names of others for
                    // display.
                    if (groupType == 1) {
                        List<Long> revs = new ArrayList<Long>();
                        List<byte[]> revums = new ArrayList<byte[]>();
                        if (mmId > 0 && resendNotice != null) {
                            byte[] revsData = resendNotice.getRevNumsData();
                            if (isSpecialNotice && revsData != null) {
                                int len = revsData.length / 8;
                                for (int i = 0; i < len; i++) {
                                    byte[] revItem = new byte[8];

                                    System.arraycopy(revsData, i * 8, revItem, 0, 8);
                                    long revShort = ByteUtil.byteToLong(revItem);
                                    revs.add(revShort);
                                    try {
                                        revums.add(ByteUtil.longToByte(revShort));
                                    } catch (Exception e) {

                                    }
                                }

                                resendNotice.setRevs(revs);
                            }
                        } else {
                            String revsStr = "";
                            for (int a = 0; a < allMembers.size(); a++) {
                                if (allMembers.get(a).isChoosed()) {

                                    String name = "";
                                    try {
                                        name = allMembers.get(a).getName();
                                    } catch (Exception e) {

                                    }
                                    long sNumReceiver;
                                    try {
                                        sNumReceiver = Long.parseLong(allMembers.get(a).getUserShortNum());
                                    } catch (Exception e) {
                                        sNumReceiver = 0;
                                    }

                                    try {
                                        if (!(sNumReceiver + "").equals("" + BusinessLoginActivity.shorNum)) {
                                            if (revsStr.equals("")) {
                                                revsStr = name + "";
                                            } else {
                                                revsStr = revsStr + "," + name;
                                            }
                                        }
                                    } catch (Exception e) {

                                    }
                                    revs.add(sNumReceiver);
                                    revums.add(ByteUtil.longToByte(sNumReceiver));
                                }
                            }

                            sendInternalNotice.setRevStr(revsStr);
                        }

                        Log.i("jdoe", "revs.size()=" + revs.size() + "revShortNum=" + revShortNum);
                        // No receivers but a reply target: it becomes the only receiver, with the
                        // -1 marker when `isReplay` is set, and `revShortNum` is not reset here.
                        if (revs.size() == 0 && revShortNum != 0) {
                            String name = "";
                            for (int a = 0; a < allMembers.size(); a++) {
                                if (allMembers.get(a).getUserShortNum().equals("" + revShortNum)) {
                                    try {
                                        name = allMembers.get(a).getName();
                                    } catch (Exception e) {

                                    }
                                    break;
                                }
                            }
                            sendInternalNotice.setRevStr(name);

                            byte[] revshortnum = ByteUtil.longToByte(revShortNum);
                            revs.add(revShortNum);
                            revums.add(revshortnum);

                            if (isReplay) {
                                isReplay = false;
                                revs.add((long) -1);
                                revums.add(ByteUtil.longToByte((long) -1));
                            }
                        }
                        sendInternalNotice.setRevs(revs);

                        // Receiver blocks are saved only when there is at least one, so a stored
                        // empty list is never written over an earlier one.
                        byte[] revnus = new byte[revums.size() * 8];
                        for (int a = 0; a < revums.size(); a++) {
                            System.arraycopy(revums.get(a), 0, revnus, a * 8, 8);
                        }
                        if (revums.size() > 0) {
                            sendInternalNotice.setRevNumsData(revnus);
                        }
                    }

                    // Normal groups call the plain media send; special groups pass the parsed
                    // group id. The returned sequence number keys the pending notice.
                    if (!isSpecialNotice) {

                        int result = JniConfig.jniUtil.mm_notice_send_req(sendType, saftyurl, Filename);
                        sendInternalNotice.setSeq(result);

                        sendingNotice.put(result + "", sendInternalNotice);
                    } else {
                        Log.i("jdoe", "special_mm_notice_send_req1");
                        int seq = JniConfig.jniUtil.special_mm_notice_send_req(Integer.parseInt(groupId), sendType,
                                saftyurl, Filename, 0, null);

                        sendInternalNotice.setSeq(seq);

                        sendingNotice.put(seq + "", sendInternalNotice);
                    }
                    // For a resend, the old row with the same mmId is removed and the updated
                    // notice appended; new notices are inserted. Both end in state 2 at the
                    // bottom.
                    if (sendInternalNotice.getSendType() == 1) {
                        try {
                            for (int a = myInternalNotices.size() - 1; a >= 0; a--) {
                                if (myInternalNotices.get(a).getMmId() == sendInternalNotice.getMmId()) {
                                    myInternalNotices.remove(a);
                                    break;
                                }
                            }
                        } catch (Exception e) {

                        }

                        sendInternalNotice.setSendType(2);

                        NoticeDataBase mNoticeDataBase = new NoticeDataBase(InternalNoticeSendActivity.this);
                        mNoticeDataBase.updateNotice(sendInternalNotice, isSpecialNotice);
                        myInternalNotices.add(sendInternalNotice);

                        receiveInternalNoticeAdapter.notifyDataSetChanged();
                        historyNoticeListView.setSelection(receiveInternalNoticeAdapter.getCount());

                    } else {
                        sendInternalNotice.setSendType(2);
                        NoticeDataBase mNoticeDataBase = new NoticeDataBase(InternalNoticeSendActivity.this);
                        mNoticeDataBase.insertNotice(sendInternalNotice, isSpecialNotice);
                        myInternalNotices.add(sendInternalNotice);
                        receiveInternalNoticeAdapter.notifyDataSetChanged();
                        historyNoticeListView.setSelection(receiveInternalNoticeAdapter.getCount());
                    }
                    if (isSpecialNotice) {
                        historyText.remove(groupId + "_special");
                    } else {
                        historyText.remove(groupId + "");
                    }

                    try {
                        if (count > 0) {
                            count = 0;
                            talkStr = "";
                            for (int a = 0; a < allMembers.size(); a++) {
                                allMembers.get(a).setChoosed(false);
                            }
                            et_chat_content.setText("");

                        } else {
                            et_chat_content.setText("");
                        }

                        if (isSpecialNotice && groupType == 1 && noticeReceiver != null) {
                            if (noticeReceiver.getMemberName().equals("")) {
                                tv_hint_chatinfo.setText(getString(R.string.include_chat_bottom_str1));
                            } else {
                                tv_hint_chatinfo.setText("");
                            }
                        } else {
                            tv_hint_chatinfo.setText("");
                        }
                    } catch (Exception e) {

                    }
                } else if (msg.what == 4) {

                } else if (msg.what == 5) {
                    // Code 5 is the server's answer to a text send, matched by sequence number;
                    // unknown numbers are ignored.
                    Bundle data = msg.getData();
                    byte result = data.getByte("result");
                    int time = data.getInt("time");
                    int seq = data.getInt("seq");

                    InternalNotice msgData = sendingNotice.get(seq + "");
                    if (msgData == null) {
                        return;
                    }

                    // Result 1 stores the server time and marks the notice sent (0). Any other
                    // result marks it failed (1), keeping the server time when one is given.
                    if (result == 1) {
                        msgData.setTime(time);
                        msgData.setSendType(0);

                        NoticeDataBase mNoticeDataBase = new NoticeDataBase(InternalNoticeSendActivity.this);
                        mNoticeDataBase.updateNotice(msgData, msgData.isSpecial());

                        // The visible row is replaced only when the notice belongs to this group
                        // and to the same special or normal kind as the screen.
                        if ((msgData.isSpecial() && isSpecialNotice && (msgData.getGroupId() + "").equals(groupId))
                                || (!msgData.isSpecial() && !isSpecialNotice && (msgData.getGroupId() + "").equals(groupId))) {
                            try {
                                for (int a = myInternalNotices.size() - 1; a >= 0; a--) {
                                    if (myInternalNotices.get(a).getMmId() == msgData.getMmId()) {
                                        myInternalNotices.remove(a);
                                        break;
                                    }
                                }
                            } catch (Exception e) {

                            }
                            myInternalNotices.add(msgData);
                            receiveInternalNoticeAdapter.notifyDataSetChanged();
                        }

                    } else {
                        if (time > 0) {
                            msgData.setTime(time);
                        }

                        msgData.setSendType(1);
                        NoticeDataBase mNoticeDataBase = new NoticeDataBase(InternalNoticeSendActivity.this);
                        mNoticeDataBase.updateNotice(msgData, msgData.isSpecial());
                        if ((msgData.isSpecial() && isSpecialNotice && (msgData.getGroupId() + "").equals(groupId))
                                || (!msgData.isSpecial() && !isSpecialNotice && (msgData.getGroupId() + "").equals(groupId))) {
                            try {
                                for (int a = myInternalNotices.size() - 1; a >= 0; a--) {
                                    if (myInternalNotices.get(a).getMmId() == msgData.getMmId()) {
                                        myInternalNotices.remove(a);
                                        break;
                                    }
                                }
                            } catch (Exception e) {

                            }
                            myInternalNotices.add(msgData);
                            receiveInternalNoticeAdapter.notifyDataSetChanged();
                        }

                    }
                    // When the group list screen is current, it gets code 7 so it can refresh.
                    if (Constants.mContext != null && Constants.mContext instanceof InternalNoticeActiviy) {
                        if (InternalNoticeActiviy.handler != null) {
                            InternalNoticeActiviy.handler.sendEmptyMessage(7);
                        }
                    }
                } else if (msg.what == 6) {
                    // Code 6 answers a media send request: on success it carries the notice id and
                    // upload token bytes, and the local file is then uploaded.
                    Bundle data = msg.getData();
                    byte result = data.getByte("result");
                    byte[] urlBytes = data.getByteArray("urlBytes");
                    byte[] sendTokenBytes = data.getByteArray("sendTokenBytes");
                    double id = data.getDouble("id");
                    int time = data.getInt("time");
                    int seq = data.getInt("seq");

                    InternalNotice msgData = sendingNotice.get(seq + "");
                    if (msgData == null) {
                        return;
                    }
                    if (time > 0) {
                        msgData.setTime(time);
                    }
                    // The notice id is stored before anything else because the upload-finished
                    // step (code 8) sends it back to the server.
                    msgData.setNoticeId((int) id);

                    MyLog.write("jdoe", "mm_sendnoticeres isSpecialNotice=" + isSpecialNotice + "noticeId=" + msgData.getGroupId() + "groupId=" + groupId + "id=" + id);
                    ByteUtil mByteUtil = new ByteUtil();
                    String sendToken;
                    String uploadLocalFilePath;
                    if (result == 1) {
                        NoticeDataBase mNoticeDataBase = new NoticeDataBase(InternalNoticeSendActivity.this);
                        mNoticeDataBase.updateNotice(msgData, msgData.isSpecial());
                        if ((msgData.isSpecial() && isSpecialNotice && (msgData.getGroupId() + "").equals(groupId + ""))
                                || (!msgData.isSpecial() && !isSpecialNotice && (msgData.getGroupId() + "").equals(groupId + ""))) {
                            try {

                                for (int a = myInternalNotices.size() - 1; a >= 0; a--) {
                                    if (myInternalNotices.get(a).getMmId() == msgData.getMmId()) {
                                        myInternalNotices.get(a).setTime(time);
                                        myInternalNotices.get(a).setNoticeId((int) id);
                                        break;
                                    }
                                }
                            } catch (Exception e) {

                            }
                            if (receiveInternalNoticeAdapter != null) {
                                receiveInternalNoticeAdapter.notifyDataSetChanged();
                            }
                        }
                        sendToken = ByteUtil.byteArrayToString(urlBytes);
                        uploadLocalFilePath = msgData.getFileName() + "";
                        try {
                            File uploadLocalFile = new File(uploadLocalFilePath);
                            // A local file that no longer exists is reported as a failure through
                            // code 13 instead of starting an upload.
                            if (!uploadLocalFile.exists()) {
                                if (msgData != null) {
                                    noticeProcessMap.remove(msgData.getMmId() + "");
                                }
                                if (handler != null) {
                                    Message msg2 = new Message();
                                    msg2.what = 13;
                                    try {
                                        msg2.getData().putInt("seq", seq);
                                    } catch (Exception e) {

                                    }
                                    handler.sendMessage(msg2);
                                }

                                Toast.makeText(InternalNoticeSendActivity.this, R.string.emergency_str226, Toast.LENGTH_SHORT).show();
                                return;
                            }
                        } catch (Exception e) {

                        }
                        uploadProcessUpdateTime = 0;
                        // The sequence number string is passed to the uploader as its id and comes
                        // back in every callback, so `sendingNotice` can be looked up from it.
                        HttpSendNoticeFile mHttpSend = new HttpSendNoticeFile(seq + "", sendToken,
                                uploadLocalFilePath, new HttpSendNoticeFile.HttpSendFileListener() {
                            @Override
                            public void onSuccess(String sendtoken) {
                                InternalNotice msgData = sendingNotice.get(sendtoken);
                                if (msgData != null) {
                                    noticeProcessMap.remove(msgData.getMmId() + "");
                                }
                                if (handler != null) {

                                    Message msg2 = new Message();
                                    msg2.what = 8;
                                    try {
                                        // On success, code 8 reports the finished upload, using
                                        // the sequence number recovered from the id.
                                        int seq = Integer.parseInt(sendtoken);
                                        msg2.getData().putInt("seq", seq);
                                    } catch (Exception e) {

                                    }
                                    handler.sendMessage(msg2);

                                }

                            }

                            @Override
                            public void onProgress(String sendToken,
                                                   String remotePath, int progressPercent,
                                                   int rx) {

                                InternalNotice msgData = sendingNotice.get(sendToken);
                                if (msgData != null) {
                                    noticeProcessMap.put(msgData.getMmId() + "", progressPercent + "");
                                    if (msgData != null) {
                                        msgData.setProgress(progressPercent);
                                    }
                                    if (groupId != null && (msgData.getGroupId() + "").equals(groupId + "")) {
                                        if (receiveInternalNoticeAdapter != null) {
                                            // Progress below 100% refreshes the rows at most once
                                            // per 3000 ms; 100% always refreshes. With updates at
                                            // 0 s, 2 s and 3.5 s, the one at 2 s is skipped.
                                            if (progressPercent < 100
                                                    && System.currentTimeMillis() - uploadProcessUpdateTime > 3000) {
                                                uploadProcessUpdateTime = System.currentTimeMillis();
                                                if (handler != null) {
                                                    handler.sendEmptyMessage(26);
                                                }

                                            } else if (progressPercent >= 100) {
                                                if (handler != null) {
                                                    handler.sendEmptyMessage(26);
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onFail(String sendToken) {
                                InternalNotice msgData = sendingNotice.get(sendToken);
                                if (msgData != null) {
                                    noticeProcessMap.remove(msgData.getMmId() + "");
                                }
                                if (handler != null) {

                                    Message msg2 = new Message();
                                    msg2.what = 13;
                                    try {
                                        int seq = Integer.parseInt(sendToken);
                                        msg2.getData().putInt("seq", seq);
                                    } catch (Exception e) {

                                    }
                                    handler.sendMessage(msg2);
                                }

                            }
                        });
                        mHttpSend.start();

                    } else {
                        // A failed media request marks the notice failed without changing its
                        // stored time.
                        msgData.setSendType(1);
                        NoticeDataBase mNoticeDataBase = new NoticeDataBase(InternalNoticeSendActivity.this);
                        mNoticeDataBase.updateNoticeNoUpdateTime(msgData);
                        if ((msgData.isSpecial() && isSpecialNotice && (msgData.getGroupId() + "").equals(groupId))
                                || (!msgData.isSpecial() && !isSpecialNotice && (msgData.getGroupId() + "").equals(groupId))) {
                            try {
                                for (int a = myInternalNotices.size() - 1; a >= 0; a--) {
                                    if (myInternalNotices.get(a).getMmId() == msgData.getMmId()) {
                                        myInternalNotices.get(a).setSendType(1);
                                        break;
                                    }
                                }
                            } catch (Exception e) {

                            }

                            if (receiveInternalNoticeAdapter != null) {
                                receiveInternalNoticeAdapter.notifyDataSetChanged();
                            }
                            noticeProcessMap.remove(msgData.getMmId() + "");
                        }
                        if (Constants.mContext != null && Constants.mContext instanceof InternalNoticeActiviy) {
                            if (InternalNoticeActiviy.handler != null) {
                                InternalNoticeActiviy.handler.sendEmptyMessage(7);
                            }
                        }
                    }

                } else if (msg.what == 7) {
                    final Bundle data = msg.getData();
                    int progressPercent = data.getInt("progressPercent",
                            0);
                } else if (msg.what == 8) {
                    // Code 8 runs after a finished upload and tells the server the file is in
                    // place. The follow-up request gets a new sequence number, and the pending
                    // entry moves to it.
                    Bundle data = msg.getData();
                    int seq = data.getInt("seq");
                    InternalNotice msgData = sendingNotice.get(seq + "");
                    if (msgData == null) {
                        return;
                    }
                    int noticeid = msgData.getGroupId();
                    byte[] noticeidBy = ByteUtil.int2byte(noticeid);

                    if (receiveInternalNoticeAdapter != null) {
                        receiveInternalNoticeAdapter.notifyDataSetChanged();
                    }
                    int id = msgData.getNoticeId();

                    MyLog.write("jdoe", "isSpecialNotice=" + msgData.isSpecial() + "noticeId=" + id + "groupId=" + noticeid);

                    if (!msgData.isSpecial()) {

                        Log.i("jdoe", "noticeId=" + id);
                        // Normal groups pass the notice id, a count of 1 and the group id bytes.
                        int result = JniConfig.jniUtil.mm_notice_send_out_info(id, 1, noticeidBy);

                        sendingNotice.remove(seq + "");
                        msgData.setSeq(result);
                        sendingNotice.put(result + "", msgData);

                    } else {
                        byte[] noticeidByByte = ByteUtil.int2byte(noticeid);
                        byte[] idByte = ByteUtil.int2byte(id);
                        List<byte[]> revs = new ArrayList<byte[]>();
                        List<Long> shortRevs = new ArrayList<Long>();
                        NoticeReceiver noticeReceiver = BackGroundService.specialGroupList.get(msgData.getGroupId() + "");
                        // A special group missing from the background service's group list cannot
                        // be addressed, so the notice is marked failed through code 13.
                        if (noticeReceiver == null) {
                            if (msgData != null) {
                                noticeProcessMap.remove(msgData.getMmId() + "");
                            }
                            if (handler != null) {

                                Message msg2 = new Message();
                                msg2.what = 13;
                                try {
                                    msg2.getData().putInt("seq", seq);
                                } catch (Exception e) {

                                }
                                handler.sendMessage(msg2);
                            }

                            return;
                        }
                        MyLog.write("jdoe", "mm_notice_info getGroupRole=" + noticeReceiver.getGroupRole());
                        // Role 1 sends the receivers stored with the notice; other roles send
                        // none, which gives group type 0.
                        if (noticeReceiver.getGroupRole() == 1) {
                            byte[] revums = msgData.getRevNumsData();
                            if (msgData.isSpecial() && revums != null) {
                                int len = revums.length / 8;
                                for (int a = 0; a < len; a++) {
                                    byte[] revshortnum = new byte[8];
                                    System.arraycopy(revums, a * 8, revshortnum, 0, 8);
                                    long revshort = ByteUtil.byteToLong(revshortnum);
                                    shortRevs.add(revshort);
                                    try {
                                        revs.add(ByteUtil.longToByte(revshort));
                                    } catch (Exception e) {

                                    }
                                }

                                msgData.setRevs(shortRevs);
                            }
                        }

                        byte notice_group_type = 0;
                        if (revs.size() == 0) {
                            notice_group_type = 0;
                        } else {
                            notice_group_type = 1;
                        }
                        byte[] notice_group_type_byte = new byte[]{notice_group_type};

                        byte notice_role = noticeReceiver.getGroupRole();
                        byte[] notice_role_byte = new byte[]{notice_role};

                        byte[] revnu_count = ByteUtil.int2byte(revs.size());

                        int revLength = revs.size();
                        byte[] revbyte_int = new byte[revLength * 8];
                        for (int a = 0; a < revLength; a++) {
                            System.arraycopy(revs.get(a), 0, revbyte_int, a * 8, 4);
                        }

                        // layout: group id, notice id, role, group type, receiver count, receivers
                        byte[] byteInfo = new byte[revLength * 8 + 14];
                        System.arraycopy(noticeidByByte, 0, byteInfo, 0, 4);
                        System.arraycopy(idByte, 0, byteInfo, 4, 4);
                        System.arraycopy(notice_role_byte, 0, byteInfo, 8, 1);
                        System.arraycopy(notice_group_type_byte, 0, byteInfo, 9, 1);
                        System.arraycopy(revnu_count, 0, byteInfo, 10, 4);
                        System.arraycopy(revbyte_int, 0, byteInfo, 14, revbyte_int.length);

                        Log.i("jdoe", "special_mm_notice_send_out_info groupType=" + groupType);
                        int result = JniConfig.jniUtil.special_mm_notice_send_out_info(byteInfo.length, byteInfo);

                        sendingNotice.remove(seq + "");
                        msgData.setSeq(result);
                        sendingNotice.put(result + "", msgData);
                    }
                } else if (msg.what == 9) {
                    // Code 9 is the answer to the upload-finished report: 1 marks the notice sent,
                    // anything else failed. The pending entry is removed in both cases.
                    Bundle data = msg.getData();
                    byte result = data.getByte("result");
                    int time = data.getInt("time");
                    int seq = data.getInt("seq");
                    InternalNotice msgData = sendingNotice.get(seq + "");
                    if (msgData == null) {
                        return;
                    }
                    if (time > 0) {
                        msgData.setTime(time);
                    }

                    if (result == 1) {
                        try {
                            for (int a = myInternalNotices.size() - 1; a >= 0; a--) {
                                if (myInternalNotices.get(a).getMmId() == msgData.getMmId()) {
                                    myInternalNotices.get(a).setSendType(0);
                                    break;
                                }
                            }
                        } catch (Exception e) {

                        }

                        msgData.setSendType(0);
                        NoticeDataBase mNoticeDataBase = new NoticeDataBase(InternalNoticeSendActivity.this);
                        mNoticeDataBase.updateNoticeNoUpdateTime(msgData);
                        sendingNotice.remove(seq + "");
                        if (receiveInternalNoticeAdapter != null) {
                            receiveInternalNoticeAdapter.notifyDataSetChanged();
                        }
                    } else {
                        try {
                            for (int a = myInternalNotices.size() - 1; a >= 0; a--) {
                                if (myInternalNotices.get(a).getMmId() == msgData.getMmId()) {
                                    myInternalNotices.get(a).setSendType(1);
                                    break;
                                }
                            }
                        } catch (Exception e) {

                        }
                        msgData.setSendType(1);
                        NoticeDataBase mNoticeDataBase = new NoticeDataBase(InternalNoticeSendActivity.this);
                        mNoticeDataBase.updateNoticeNoUpdateTime(msgData);
                        sendingNotice.remove(seq + "");
                        receiveInternalNoticeAdapter.notifyDataSetChanged();
                    }
                    if (Constants.mContext != null && Constants.mContext instanceof InternalNoticeActiviy) {
                        if (InternalNoticeActiviy.handler != null) {
                            InternalNoticeActiviy.handler.sendEmptyMessage(7);
                        }
                    }
                } else if (msg.what == 10) {

                } else if (msg.what == 11) {
                    // Codes 11 and 12 close the send dialog and the general dialog if shown.
                    if (sendNoticeDialog != null && sendNoticeDialog.isShowing()) {
                        sendNoticeDialog.dismiss();
                    }
                } else if (msg.what == 12) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } else if (msg.what == 13) {
                    // Code 13 marks a pending notice failed and redraws, leaving its time
                    // unchanged.
                    int seq = msg.getData().getInt("seq");
                    InternalNotice msgData = sendingNotice.get(seq + "");
                    if (msgData == null) {
                        return;
                    }
                    msgData.setSendType(1);
                    NoticeDataBase mNoticeDataBase = new NoticeDataBase(InternalNoticeSendActivity.this);
                    mNoticeDataBase.updateNoticeNoUpdateTime(msgData);
                    try {
                        for (int a = myInternalNotices.size() - 1; a >= 0; a--) {
                            if (myInternalNotices.get(a).getMmId() == msgData.getMmId()) {
                                myInternalNotices.get(a).setSendType(1);
                                break;
                            }
                        }
                    } catch (Exception e) {

                    }

                    if (receiveInternalNoticeAdapter != null) {
                        receiveInternalNoticeAdapter.notifyDataSetChanged();
                    }
                    if (Constants.mContext != null && Constants.mContext instanceof InternalNoticeActiviy) {
                        if (InternalNoticeActiviy.handler != null) {
                            InternalNoticeActiviy.handler.sendEmptyMessage(7);
                        }
                    }
                } else if (msg.what == 14) {
                    if (receiveInternalNoticeAdapter != null) {
                        receiveInternalNoticeAdapter.notifyDataSetChanged();
                    }
                } else if (msg.what == 15) {
                } else if (msg.what == 16) {
                } else if (msg.what == 17) {
                    Toast.makeText(InternalNoticeSendActivity.this, R.string.emergency_str235, Toast.LENGTH_SHORT).show();
                } else if (msg.what == 18) {
                } else if (msg.what == 19) {
                    // Code 19 offers delete for a notice from the bundle; in emergency mode it
                    // does nothing.
                    if (BusinessMainActivity.isEmergency) {
                        return;
                    }
                    Bundle data = msg.getData();
                    final InternalNotice internalNotice = (InternalNotice) data.getSerializable("notice");
                    Resources res = getResources();
                    String[] deleteItems = res.getStringArray(R.array.emergency_array10);

                    AlertDialog.Builder builder = new AlertDialog.Builder(InternalNoticeSendActivity.this);
                    builder.setItems(deleteItems, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            if (isAddFileLayShow) {
                                lay_chat_more.setVisibility(View.GONE);
                                isAddFileLayShow = false;
                            }
                            NoticeDataBase mNoticeDataBase = new NoticeDataBase(InternalNoticeSendActivity.this);
                            mNoticeDataBase.deleteOne(internalNotice, isSpecialNotice);

                            myInternalNotices.remove(internalNotice);
                            receiveInternalNoticeAdapter.notifyDataSetChanged();
                            // Received notices also lose their downloaded copy; own files stay
                            // where they were picked.
                            if (!internalNotice.isMineSend()) {
                                String names = localFileName(internalNotice.getFileName());
                                final String filepath = (Constants.getSDPath()
                                        + "/Notifier/" + Constants.account
                                        + "/organization/" + Constants.account
                                        + "/notice/download/" + groupId + "/" + BusinessLoginActivity.shorNum
                                        + "_" + names);
                                File file = new File(filepath);
                                if (file.exists()) {
                                    file.delete();
                                }
                            }
                        }
                    });
                    builder.show();
                } else if (msg.what == 20) {
                    try {
                        if (historyNoticeListView != null || isDowning) {
                            receiveInternalNoticeAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {

                    }
                } else if (msg.what == 21) {
                    try {
                        receiveInternalNoticeAdapter.notifyDataSetChanged();
                        historyNoticeListView.setSelection(receiveInternalNoticeAdapter.getCount());
                    } catch (Exception e) {

                    }
                } else if (msg.what == 22) {
                    // Code 22 appends an incoming notice and scrolls to it only when the user was
                    // at the bottom: after the append there are 11 rows, so last visible position
                    // 9 triggers the scroll.
                    Bundle data = msg.getData();
                    InternalNotice internalNotice = (InternalNotice) data.get("internalNotice");
                    if (internalNotice != null) {
                        myInternalNotices.add(internalNotice);
                    }

                    Log.i("jdoe", "historyNoticeListView.getLastVisiblePosition()=" + historyNoticeListView.getLastVisiblePosition() + "size="
                            + (myInternalNotices.size() - 2));
                    boolean needSetSelection = false;
                    if (historyNoticeListView.getLastVisiblePosition() == myInternalNotices.size() - 2) {
                        needSetSelection = true;
                    }
                    if (receiveInternalNoticeAdapter != null) {
                        receiveInternalNoticeAdapter.notifyDataSetChanged();
                    }

                    if (needSetSelection) {
                        if (historyNoticeListView != null) {
                            if (receiveInternalNoticeAdapter.getCount() - 1 > 0) {

                                historyNoticeListView.setSelection(receiveInternalNoticeAdapter.getCount());
                            }
                        }
                    }
                } else if (msg.what == 23) {
                    // Code 23 hides the keyboard if it is treated as visible.
                    if (!isHidden) {
                        isHidden = true;
                        InputMethodManager imm = (InputMethodManager) InternalNoticeSendActivity.this
                                .getSystemService(Context.INPUT_METHOD_SERVICE);

                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                } else if (msg.what == 24) {

                } else if (msg.what == 25) {
                    // Code 25 turns a pending notice into a failed one through
                    // `initTimeoutNotice`.
                    int seq = msg.getData().getInt("seq");
                    InternalNotice msgData = sendingNotice.get(seq + "");
                    if (msgData != null) {
                        initTimeoutNotice(msgData);
                    }

                } else if (msg.what == 26) {
                    if (receiveInternalNoticeAdapter != null) {
                        receiveInternalNoticeAdapter.notifyDataSetChanged();
                    }
                } else if (msg.what == 27) {
                    // Code 27 reloads the list from the stored minimum time.
                    refreshListData();
                }

                super.handleMessage(msg);
            }

        };

    }

	/**
	 * Rejects files over 2 MB with a message; otherwise posts the path, the current `sendType` and
	 * the field text to handler code 3.
	 */
	public void sendChooseFile(String filePath) {
		File file = new File(filePath);
		if (file.exists() && file.length() > 1024*1024*2) {
			MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
					InternalNoticeSendActivity.this);
			builder.setCommentStr(R.string.emergency_str227);
			builder.setNegtiveInVisiable(true);
			builder.setPositiveButton(R.string.ok,
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
			return;
		}
		if (handler != null) {
			isStop = true;
			Message msg = new Message();
			msg.what = 3;
			Bundle data = new Bundle();
			data.putString("path", filePath);
			data.putByte("sendType", sendType);
			data.putString("info", et_chat_content.getText().toString());
			msg.setData(data);
			if(handler!=null){
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Shows a message for a missing, empty or too large file; any other flag value leaves only the
	 * title.
	 */
	private void showChooseFileCheck(byte result) {
		MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
				InternalNoticeSendActivity.this);
		if (result == Constants.FLAG_CHECK_FILESIZE_NOEXITS) {
			builder.setCommentStr(R.string.notice_str156);
		} else if (result == Constants.FLAG_CHECK_FILESIZE_EMPTY) {
			builder.setCommentStr(R.string.notice_str157);
		} else if (result == Constants.FLAG_CHECK_FILESIZE_BIG) {
			builder.setCommentStr(R.string.notice_str158);
		}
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// One chosen member shows "@First Last", two or more a generic mention, and none the
		// default hint. The old and new mention go to noticeHandler code 5, or code 6 when none is
		// left.
		if (requestCode == REQUESTCODE_CHOOSE_CHAT_MEMBERS) {
			if (resultCode == RESULT_OK) {
				String oldTalk = talkStr;

				talkStr = "";
				count = 0;
				// one chosen member is shown by name, more than one by a generic mention
				for (int i = 0; i < allMembers.size(); i++) {
					if (count == 0) {
						if (allMembers.get(i).isChoosed()) {
							count++;
							talkStr = "@" + allMembers.get(i).getFirstName()
									+ " " + allMembers.get(i).getLastNameString();
						}
					} else {
						if (allMembers.get(i).isChoosed()) {
							count++;
							talkStr = "@"
									+ getString(R.string.emergency_str416);
							break;
						}
					}
				}
				Log.i("NoticeDebug", "setHint1 talkStr=" + talkStr + "allMembers.szie=" + allMembers.size());
				if (talkStr.equals("")) {
					if(isSpecialNotice && groupType == 1 && (noticeReceiver != null) && noticeReceiver.getMemberName().equals("")){
					  tv_hint_chatinfo.setText(getString(R.string.include_chat_bottom_str1));
					}else{
					  tv_hint_chatinfo.setText("");
					}
				}else{
					tv_hint_chatinfo.setText(talkStr);
				}
				if(talkStr != null && !talkStr.equals("")){
				   Message message = new Message();
				   message.what = 5;
				   message.getData().putString("info", talkStr);
				   if(oldTalk != null && !oldTalk.trim().equals("") ){
					   message.getData().putString("oldStr", oldTalk);
				   }
				   noticeHandler.sendMessage(message);
				}else{
					Message message = new Message();
					message.what = 6;
					message.getData().putString("info", oldTalk);
					noticeHandler.sendMessage(message);
				}
			}
		} else if (requestCode == REQUESTCODE_FILE) {
			// Files from the file chooser must pass `checkFileSize` (exists, not empty, at most 8
			// MB); then the extension picks the type: video 2, image 3, audio 1.
			if (resultCode == RESULT_CHOOSE_FILE) {
				String filePath = intent.getStringExtra("filePath");
				byte result = checkFileSize(filePath);
				if (result == Constants.FLAG_CHECK_FILESIZE_FIX) {
					File file =new File(filePath);
					String thumb = file.getName().toLowerCase();
					int dotIndex = thumb.lastIndexOf(".");
					// Compared in lower case, so "Clip.MP4" gives ".mp4" and type 2; a name
					// without a dot gives "" and the not-supported dialog.
					String oldExtension = dotIndex >= 0 ? thumb.substring(dotIndex) : "";
					if (oldExtension != null
							&& (oldExtension.equals(".3gp")
									|| oldExtension.equals(".mp4")
									|| oldExtension.equals(".mov"))) {
						sendType = 2;
						sendChooseFile(filePath);
					} else if (oldExtension.equals(".jpg")
							|| oldExtension.equals(".gif")
							|| oldExtension.equals(".png")
							|| oldExtension.equals(".jpeg")
							|| oldExtension.equals(".bmp")) {
						sendType = 3;
						sendChooseFile(filePath);
					} else if (oldExtension.equals(".m4a")
							|| oldExtension.equals(".mp3")
							|| oldExtension.equals(".mid")
							|| oldExtension.equals(".xmf")
							|| oldExtension.equals(".ogg")
							|| oldExtension.equals(".wav")) {
						sendType = 1;
						sendChooseFile(filePath);
					} else {
						MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
								InternalNoticeSendActivity.this);
						builder.setCommentStr(R.string.notice_file_not_support);
						builder.setTitle(R.string.dialog_title);
						builder.setPositiveButton(R.string.ok,
								new android.content.DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						builder.setNegtiveInVisiable(true);
						builder.create().show();
					}
				} else {

					showChooseFileCheck(result);
				}
			}
		}else if(requestCode == 0){
			if (resultCode == RESULT_CHOOSE_FILE) {
				String filePath = intent.getStringExtra("filePath");
				File checkFile = new File(filePath);
				  if(checkFile.length() == 0){
					  showChooseFileCheck(Constants.FLAG_CHECK_FILESIZE_EMPTY);
					  return;
				  }
				  sendChooseFile(filePath);

			}
			super.onActivityResult(requestCode, resultCode, intent);
			return;
		}else if(requestCode==2){
			if (resultCode == RESULT_CHOOSE_FILE) {
				String filePath = intent.getStringExtra("filePath");
				File checkFile = new File(filePath);
				  if(checkFile.length() == 0){
					  showChooseFileCheck(Constants.FLAG_CHECK_FILESIZE_EMPTY);
					  return;
				  }
			    sendChooseFile(filePath);
			}
			super.onActivityResult(requestCode, resultCode, intent);
			return;
		}else if (requestCode == 11){
			if (resultCode == RESULT_CHOOSE_FILE) {
				String file_path = intent.getStringExtra("filePath");
				File checkFile = new File(file_path);
				  if(checkFile.length() == 0){
					  showChooseFileCheck(Constants.FLAG_CHECK_FILESIZE_EMPTY);
					  return;
				  }

			      sendChooseFile(file_path);

			}

			super.onActivityResult(requestCode, resultCode, intent);
			return;
		}
		try {
			Constants.isStop = false;
			// Result code 1000 returns a video path, sent as type 2 after 500 ms.
			if (resultCode == 1000) {
				String path = intent.getStringExtra("path");
				if(handler != null){
				String info = et_chat_content.getText().toString();
				Message msg = new Message();
				msg.what = 3;
				Bundle data = new Bundle();
				data.putString("path", path);
				data.putString("info", info);
				data.putByte("sendType", (byte)2);
				msg.setData(data);
				if(handler!= null){
					handler.sendMessageDelayed(msg, 500);
				}
		   }
			} else if (resultCode == RESULT_OK) {
				String path = intent.getStringExtra("path");
				Bundle data = new Bundle();
				data.putString("path", path);
				if(requestCode == REQUEST_TAKE_PIC){
					data.putByte("sendType", (byte)3);
				}else if(requestCode == REQUEST_RECORD_VIDEO){
					data.putByte("sendType", (byte)2);
				}
				data.putString("info", et_chat_content.getText().toString());
				Message msg = new Message();
				msg.what = 3;
				msg.setData(data);
				if(handler!= null){
					handler.sendMessageDelayed(msg, 500);
				}
			}
		} catch (Exception e) {
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Returns a rotated copy; rotating a 400x300 bitmap by 90 degrees gives 300x400, and the
	 * source is left unchanged.
	 */
	private Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		System.out.println("angle2=" + angle);
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
				matrix, true);
		return resizedBitmap;
	}

	/**
	 * Reads one serialized Java object from the bytes with standard Java deserialization; read
	 * errors propagate to the caller.
	 */
	public Object byteArrayToObject(byte[] bytes) throws Exception {
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(
				bytes));

		Object obj = in.readObject();

		in.close();
		return obj;

	}

	@Override
	protected void onPause() {
		// Closes the spell-checker session opened in `onResume`, so each resume pairs with one
		// close.
		if (mScs != null) {
			mScs.close();
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		// When another activity has already become current, the audio player is stopped and its
		// playing path cleared.
		if (Constants.mContext != null && !(Constants.mContext instanceof InternalNoticeSendActivity)) {
			AudioPlayerService.playingPathString = "";
			Intent stopIntent = new Intent();
			stopIntent.setClass(this, AudioPlayerService.class);
			stopService(stopIntent);
		}

		// Leaving the screen counts this group's notices as read by removing its unread-count key.
		SharedPreferences shared = Constants.mContext.
				getSharedPreferences("new_notice_count"+Constants.account,
						Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shared.edit();
		if(isSpecialNotice){
		   editor.remove("special_"+groupId);
		}else{
		   editor.remove(""+groupId);
		}
		editor.commit();
		
		// Set only when the screen is left in the normal way; camera, recorder and player launches
		// clear `isNeedStop` first.
		if (isNeedStop) {
			Constants.isStop = true;
		}
		AudioPlayerService.playingPathString = "";
		Intent stopIntent = new Intent();
		stopIntent.setClass(InternalNoticeSendActivity.this,
				AudioPlayerService.class);
		stopService(stopIntent);
		receiveInternalNoticeAdapter.notifyDataSetChanged();
		if (isAddFileLayShow == true) {
			lay_chat_more.setVisibility(View.GONE);
			isAddFileLayShow = false;
		}
		isStop = true;
		super.onStop();
	}

	/**
	 * Posts code 14 now if the surface is ready, or after 2000 ms otherwise.
	 */
	public void setUpReady(){
		if(isSurfaceReady){
		   if(noticeHandler != null){
			   noticeHandler.sendEmptyMessage(14);
		   }
		}else{
		   if(noticeHandler != null){
			  noticeHandler.sendEmptyMessageDelayed(14, 2000);
		   }
		}
	}

	/**
	 * Rereads the group's member XML in a background thread, downloading it first when no local
	 * copy exists. A call while another read runs returns at once.
	 */
	public void readMembers() {
		if (isReadingMembers == true) {
			return;
		}
		isReadingMembers = true;

		final File file = new File(Constants.getSDPath() + "/JalsaTec/"+Constants.account+"/organization/" + Constants.account
				+ "/xml/group_members/" + groupId + ".xml");
		Thread thread = new Thread() {
			@Override
			public void run() {
				ReadXML readXML = new ReadXML();
				Log.i("NoticeDebug", "file.exists=" + file.exists()
						+ "fileName="+file.getName()
						+ "url=" + noticeReceiver.getUrl() + "time="
						+ noticeReceiver.getTime());
				// A new list replaces `allMembers` before parsing, and earlier chosen flags are
				// lost with the old list.
				allMembers = new ArrayList<Member>();
				managerMembers.clear();
				panicMembers.clear();
				if (!file.exists()) {
					try {
						// download the member list first when no local copy exists
						readXML.downNoticeXml(noticeReceiver.getUrl(), 1,Integer.parseInt(groupId), (int) noticeReceiver.getTime());
						FileInputStream fis = new FileInputStream(file);
						readXML.readLocalNoticeXml(fis, allMembers);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					try {
						FileInputStream fis = new FileInputStream(file);
						readXML.readLocalNoticeXml(fis, allMembers);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				isReadingMembers = false;
				super.run();
			}
		};
		thread.start();
	}

	/**
	 * Opens the picture menu unless the trimmed field text is over 100 bytes, the caption limit of
	 * media notices.
	 */
	public void picClick() {
		String keyWordUtf8 = "" + et_chat_content.getText().toString();
		if (keyWordUtf8 == null) {
			keyWordUtf8 = "";
		} else {
			keyWordUtf8 = keyWordUtf8.trim();
		}

		byte[] sendBuff;
		int length = 0;
		sendBuff = (keyWordUtf8 == null || keyWordUtf8.trim().equals("")) ? null
				: keyWordUtf8.trim().getBytes();
		if (sendBuff != null) {
			length = sendBuff.length;
		}
		if (length > 100) {
			Toast.makeText(this, R.string.emergency_str160, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		
		showPicMenu(getString(R.string.emergency_str217),
				getString(R.string.emergency_str220),
				getString(R.string.cancle));
	}

	/**
	 * Shows a three-row menu above the backdrop; a null label hides its row. Row 1 opens the
	 * picture picker (request 0), row 2 the camera (request 1), and row 3 closes the menu.
	 */
	private void showPicMenu(String res1, String res2, String cancel){
        if (!isHidden) {
            isHidden = true;
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
            imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
        }
		if (picView == null) {
			picView = findViewById(R.id.pic_lay);
		}
		picView.setVisibility(View.VISIBLE);
		bottom_frame_lay.setVisibility(View.VISIBLE);
		LinearLayout lay1=(LinearLayout)picView.findViewById(R.id.lay1);
		LinearLayout lay2=(LinearLayout)picView.findViewById(R.id.lay2);
		LinearLayout lay3=(LinearLayout)picView.findViewById(R.id.lay3);
		TextView text1=(TextView)picView.findViewById(com.google.android.gms.R.id.text1);
		TextView text2=(TextView)picView.findViewById(com.google.android.gms.R.id.text2);
		TextView text3=(TextView)picView.findViewById(R.id.text3);
        if (res1!=null)
            text1.setText(res1);
        else
        	lay1.setVisibility(View.GONE);

        if (res2!=null)
            text2.setText(res2);
        else
        	lay2.setVisibility(View.GONE);

        if (cancel!=null)
            text3.setText(cancel);
        else
        	lay3.setVisibility(View.GONE);
		lay1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				picView.setVisibility(View.GONE);
				bottom_frame_lay.setVisibility(View.GONE);
				if(dialog!=null && dialog.isShowing()){
					dialog.dismiss();
				}
				// Sets the picture type before the picker opens, because the request-0 result
				// sends with the stored `sendType`.
				sendType=3;
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setClass(InternalNoticeSendActivity.this,
						com.zallania.android.mobile_emergency.app.activity.ChooseFileActivity.class);
				intent.putExtra("chooseType", 2);
				startActivityForResult(intent, 0);
			}
		});
		lay2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				picView.setVisibility(View.GONE);
				bottom_frame_lay.setVisibility(View.GONE);
       			try {
       				String contentStr=""+et_chat_content.getText().toString();
    				if(contentStr.getBytes().length>100){
    					Toast.makeText(InternalNoticeSendActivity.this, R.string.emergency_str160, Toast.LENGTH_SHORT).show();
    					return;
    				}
       			} catch (Exception e1) {
       			}
				if(dialog!=null && dialog.isShowing()){
					dialog.dismiss();
				}
				isNeedStop=false;	
				// Stops the flashlight timer task and, while the vibrate service runs, asks the
				// groups screen (code 15) before opening the camera.
				MsgManager.stopTimerTaskMsg(MsgUtil.start_flashlight);
		        if (VibrateService.isVibrateServiceRunning && NoticeGroupsActivity.handler!=null) {
		        	NoticeGroupsActivity.handler.sendEmptyMessage(15);
		        }				
				Intent intent=new Intent();
				intent.putExtra("isSpecialNotice", isSpecialNotice);
				intent.putExtra("groupid", Long.parseLong(groupId));
				intent.setClass(InternalNoticeSendActivity.this, TakePicActivity.class);
				startActivityForResult(intent, 1);				
			}
		});
		lay3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				picView.setVisibility(View.GONE);
				bottom_frame_lay.setVisibility(View.GONE);
			
			}
		});
	}

	/**
	 * Opens the audio recording panel. It stops playback, waits 500 ms, picks a new recording
	 * path, makes its folder and hands the record panel a callback that sends the result.
	 */
	private void showAudioMenu(String res1, String res2, String cancel) {
		if (!isHidden) {
			isHidden = true;
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
			imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
		}
		Constants.isStop=false;
		   	 	try {
		   	 		String contentStr=""+et_chat_content.getText().toString();
					if(contentStr.getBytes().length>100){
						Toast.makeText(this, R.string.emergency_str160, Toast.LENGTH_SHORT).show();
						return;
					}
		   	 	} catch (Exception e1) {
		   	 	}
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		isNeedStop = false;
		
		Intent intent=new Intent();
   	 	intent.setClass(InternalNoticeSendActivity.this, AudioPlayerService.class);
   	 	stopService(intent);
   	 	// Sleeps on the calling thread, the UI thread here, so the stopped player lets go before
   	 	// recording starts.
   	 	try {
				Thread.sleep(500);
		} catch (InterruptedException e1) {
				e1.printStackTrace();
		}
   	 	Date cDate = new Date();
		SimpleDateFormat sfDate = new SimpleDateFormat("yyyyMMddHHmmssSSS");
	 	String timestamp =sfDate.format(cDate);
	 	// File name is the own short number followed by a "yyyyMMddHHmmssSSS" stamp and ".mp4", in
	 	// a folder named after the receiver id: short number 1001 gives "1001" plus 17 digits.
	 	recordPath=Constants.getSDPath() + "/JalsaTec/" + Constants.account
				+ "/organization/" + Constants.account + "/notice/"
				+ "record" + "/"+noticeReceiver.getId()+"/"+ BusinessLoginActivity.shorNum+timestamp+ ".mp4";
		File f_record = new File(Constants.getSDPath() + "/JalsaTec/"
				+Constants. account + "/" + "organization" + "/"
				+Constants. account + "/" + "notice" + "/"
				+ "record" + "/"+noticeReceiver.getId());
		if (!f_record.exists()) {
			f_record.mkdirs();
		}		
		RecordAudioView rav=new RecordAudioView(iv_record_audio_cancel, iv_audio_icon, groupId+"", bottom_frame_lay, InternalNoticeSendActivity.this, audio_record_lay, lay_record_audio, iv_select_audio, iv_delete_audio, record_audio_anim, tv_audio_time, new RecordAudioView.RecordAudioListener() {
			
			@Override
			public void recordFinished(String path) {
				// The finished recording is renamed to `recordPath` and sent as type 1 after one
				// second.
				File oldPath=new File(path);
				oldPath.renameTo(new File(recordPath));
				Message msg=new Message();
				msg.what=3;
				Bundle b=new Bundle();
				b.putString("path", recordPath);
				b.putByte("sendType",(byte) 1);
				b.putString("info",et_chat_content.getText().toString());
				msg.setData(b);
				if (handler!=null) {
					handler.sendMessageDelayed(msg, 1000);
				}
				
			}
		});
		rav.showAudioRecord();
	}

	/**
	 * Opens the video recorder with the numeric group id; the result comes back as
	 * `REQUEST_RECORD_VIDEO` and is sent as type 2.
	 */
	public void recordVideo(){
    	   	 	try {
    	   	 		String contentStr=""+et_chat_content.getText().toString();
					if(contentStr.getBytes().length>100){
						Toast.makeText(this, R.string.emergency_str160, Toast.LENGTH_SHORT).show();
						return;
					}
    	   	 	} catch (Exception e1) {
    	   	 	}
		MsgManager.stopTimerTaskMsg(MsgUtil.start_flashlight);
        if (VibrateService.isVibrateServiceRunning && NoticeGroupsActivity.handler!=null) {
        	NoticeGroupsActivity.handler.sendEmptyMessage(15);
        }			
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("groupId", groupId);
		isNeedStop = false;
		intent.setClass(InternalNoticeSendActivity.this,RecordVideoActivity.class);
		intent.putExtra("groupid", Long.parseLong(groupId));
		startActivityForResult(intent, REQUEST_RECORD_VIDEO);		
	}

	/**
	 * Opens the camera with the special flag and numeric group id; the result comes back as
	 * `REQUEST_TAKE_PIC` and is sent as type 3.
	 */
	public void takePic(){
   	 	try {
   	 		String contentStr=""+et_chat_content.getText().toString();
			if(contentStr.getBytes().length>100){
				Toast.makeText(this, R.string.emergency_str160, Toast.LENGTH_SHORT).show();
				return;
			}
   	 	} catch (Exception e1) {
   	 	}
		isNeedStop = false;
		MsgManager.stopTimerTaskMsg(MsgUtil.start_flashlight);
        if (VibrateService.isVibrateServiceRunning && NoticeGroupsActivity.handler!=null) {
        	NoticeGroupsActivity.handler.sendEmptyMessage(15);
        }			
		Intent intent=new Intent();
		intent.putExtra("isSpecialNotice", isSpecialNotice);
		intent.putExtra("groupid", Long.parseLong(groupId));
		intent.setClass(InternalNoticeSendActivity.this, TakePicActivity.class);
		startActivityForResult(intent, REQUEST_TAKE_PIC);		
	}	

	/**
	 * Video counterpart of the picture menu: row 1 opens the picker for videos (chooseType 1) and
	 * sets type 2, row 2 opens the recorder with request 1, and row 3 closes it.
	 */
	private void showVideoMenu(String res1, String res2, String cancel) {
        if (!isHidden) {
            isHidden = true;
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
            imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
        }		
		if (videoView == null) {
			videoView = findViewById(R.id.video_lay);
		}
		bottom_frame_lay.setVisibility(View.VISIBLE);		
		videoView.setVisibility(View.VISIBLE);
		LinearLayout lay1=(LinearLayout)videoView.findViewById(R.id.lay1);
		LinearLayout lay2=(LinearLayout)videoView.findViewById(R.id.lay2);
		LinearLayout lay3=(LinearLayout)videoView.findViewById(R.id.lay3);
		TextView text1=(TextView)videoView.findViewById(com.google.android.gms.R.id.text1);
		TextView text2=(TextView)videoView.findViewById(com.google.android.gms.R.id.text2);
		TextView text3=(TextView)videoView.findViewById(R.id.text3);
        if (res1!=null)
            text1.setText(res1);
        else
        	lay1.setVisibility(View.GONE);

        if (res2!=null)
            text2.setText(res2);
        else
        	lay2.setVisibility(View.GONE);

        if (cancel!=null)
            text3.setText(cancel);
        else
        	lay3.setVisibility(View.GONE);		
		lay1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				videoView.setVisibility(View.GONE);
				bottom_frame_lay.setVisibility(View.GONE);
				if(dialog!=null && dialog.isShowing()){
					dialog.dismiss();
				}
				sendType=2;
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setClass(InternalNoticeSendActivity.this,
						com.zallania.android.mobile_emergency.app.activity.ChooseFileActivity.class);
				intent.putExtra("chooseType", 1);
				startActivityForResult(intent, 0);
			}
		});
		lay2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				videoView.setVisibility(View.GONE);
				bottom_frame_lay.setVisibility(View.GONE);
       			try {
       				String contentStr=""+et_chat_content.getText().toString();
    				if(contentStr.getBytes().length>100){
    					Toast.makeText(InternalNoticeSendActivity.this, R.string.emergency_str160, Toast.LENGTH_SHORT).show();
    					return;
    				}
       			} catch (Exception e1) {
       			}
				if(dialog!=null && dialog.isShowing()){
					dialog.dismiss();
				}
				MsgManager.stopTimerTaskMsg(MsgUtil.start_flashlight);
		        if (VibrateService.isVibrateServiceRunning && NoticeGroupsActivity.handler!=null) {
		        	NoticeGroupsActivity.handler.sendEmptyMessage(15);
		        }		
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("groupId", groupId);
				isNeedStop=false;
    			intent.setClass(InternalNoticeSendActivity.this, RecordVideoActivity.class);
    	    	intent.putExtra("groupid", Long.parseLong(groupId));
    			startActivityForResult(intent, 1);
			}
		});
		lay3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				videoView.setVisibility(View.GONE);
				bottom_frame_lay.setVisibility(View.GONE);
			}
		});		
	}

	/**
	 * Any touch that reaches the activity closes the option menus and the backdrop, then goes on
	 * to the default handling.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (picView!=null) {
			picView.setVisibility(View.GONE);
		}
		if (audioView!=null) {
			audioView.setVisibility(View.GONE);
		}
		if (videoView!=null) {
			videoView.setVisibility(View.GONE);
		}
		bottom_frame_lay.setVisibility(View.GONE);
		return super.onTouchEvent(event);
	}	

	/**
	 * Same 100-byte caption check as `picClick`, then opens the audio recording panel.
	 */
	public void audioClick(){
		String contentStr=""+et_chat_content.getText().toString();
		if (contentStr==null) {
			contentStr="";
		}else {
			contentStr=contentStr.trim();
		}
		int contentLength=0;
		if (contentStr!=null && !contentStr.trim().equals("")) {
			contentLength=contentStr.trim().getBytes().length;
		}
		if(contentLength>100){
			Toast.makeText(this, R.string.emergency_str160, Toast.LENGTH_SHORT).show();
			return;
		}		
		showAudioMenu(getString(R.string.emergency_str219),
				getString(R.string.emergency_str222),
				getString(R.string.cancle));	
	}

	/**
	 * Same 100-byte caption check, then opens the video menu.
	 */
	public void videoClick(){
		String contentStr=""+et_chat_content.getText().toString();
		if (contentStr==null) {
			contentStr="";
		}else {
			contentStr=contentStr.trim();
		}
		int contentLength=0;
		if (contentStr!=null && !contentStr.trim().equals("")) {
			contentLength=contentStr.trim().getBytes().length;
		}
		if(contentLength>100){
			Toast.makeText(this, R.string.emergency_str160, Toast.LENGTH_SHORT).show();
			return;
		}		
		showVideoMenu(getString(R.string.emergency_str218),
				getString(R.string.emergency_str221),
				getString(R.string.cancle));		
	}

	/**
	 * Turns a timed-out pending notice into a failed one stamped with the current time. If it
	 * belongs to this group, it is moved to the end of the list so it shows as the newest row.
	 */
	public void initTimeoutNotice(InternalNotice _in){
		try {
			_in.setsNumSender(""+BusinessLoginActivity.shorNum);
			_in.setTime(System.currentTimeMillis()/1000);
			_in.setSendType((byte)1);
			NoticeDataBase noticeDataBase = new NoticeDataBase(this);
			noticeDataBase.updateNotice(_in,isSpecialNotice);			
			if((""+_in.getGroupId()).equals(""+groupId)){
				try {
					for(int i=myInternalNotices.size()-1;i>=0;i--){
							if(myInternalNotices.get(i).getMmId()==_in.getMmId()){
								myInternalNotices.remove(i);
								break;
							}				
					}						
				} catch (Exception e) {
				}				
				myInternalNotices.add(_in);
			}
			if(receiveInternalNoticeAdapter != null){
				receiveInternalNoticeAdapter.notifyDataSetChanged();
			}
			if(historyNoticeListView != null){
				historyNoticeListView.setSelection(receiveInternalNoticeAdapter.getCount());
			}   
			
			
			
			if (Constants.mContext!=null && Constants.mContext instanceof InternalNoticeActiviy) {
				if (InternalNoticeActiviy.handler!=null) {
					InternalNoticeActiviy.handler.sendEmptyMessage(7);
				}
			}
		} catch (Exception e) {
			Log.i("lujingang", "sendBtn e="+e.getMessage()+e.toString());
		}
	}

   @Override
public void onGetSuggestions(final SuggestionsInfo[] results) {
		
	}

   @Override
public void onGetSentenceSuggestions(
		final SentenceSuggestionsInfo[] results) {
		
	}

   /**
    * Used when offline: after the same 200-byte and empty-text checks as the send button, it
    * stores the notice in failed state 1 so it can be resent later. For role-1 special groups it
    * keeps the chosen receivers or reply target.
    */
   public void initFaliedNotice(int MmType,String url,String info){

 	  Log.i("lujingang", "info="+info);
 	  
 	 int infoLen=0;
 	 if(info!=null&&!info.trim().equals("")){
 		infoLen=info.trim().getBytes().length; 
 	 }
 	 if(infoLen>200){
 		  Toast toast=Toast.makeText(InternalNoticeSendActivity.this, R.string.emergency_str155, Toast.LENGTH_SHORT);
 		   toast.show();   
 		   return;	     						 
 	   }
 	   if(infoLen==0&&MmType==4){
 		  Toast toast=Toast.makeText(InternalNoticeSendActivity.this, R.string.emergency_str156, Toast.LENGTH_SHORT);
 		   toast.show();   
 		   return;
 	   }
 	 try {
 		byte[] receiverBytes = noticeReceiver.getNameBytes();
 		
 		 byte[] tempBytes = ByteUtil.int2byte(receiverBytes.length);
			byte[] receiverNameBytes = new byte[tempBytes.length + receiverBytes.length];
			System.arraycopy(tempBytes, 0, receiverNameBytes, 0, tempBytes.length);
			System.arraycopy(receiverBytes, 0, receiverNameBytes, tempBytes.length, receiverBytes.length);
 		 
  	    int len = 4+infoLen+4+receiverNameBytes.length+4;
 	    byte[] notice_data = new byte[len];
 	    byte[] infoLenBytes= ByteUtil.int2byte(infoLen);
        System.arraycopy(infoLenBytes, 0, notice_data, 0, 4);
        System.arraycopy(info.trim().getBytes(), 0, notice_data, 4, infoLen);
        
        byte[] txtLenBytes= ByteUtil.int2byte(1);
        System.arraycopy(txtLenBytes, 0, notice_data, 4+infoLen, 4);
        
        System.arraycopy(receiverNameBytes, 0, notice_data, 4+infoLen+4, receiverNameBytes.length);
        byte[] encodetypeBytes=ByteUtil.int2byte(0);
        System.arraycopy(encodetypeBytes, 0, notice_data, 4+infoLen+4+receiverNameBytes.length, encodetypeBytes.length);
        
        JNIMsgProxy.flag="InternalNoticeActiviy";
        
        //2.生成文件（图片）通知，并显示在界面
        sendInternalNotice=new InternalNotice();
        sendInternalNotice.setSaftyNotice(false);
        sendInternalNotice.setSpecial(isSpecialNotice);
        try{
        	sendInternalNotice.setGroupId(Integer.parseInt(groupId));
        }catch(Exception e){}
        NoticeDataBase dataBase = new NoticeDataBase(InternalNoticeSendActivity.this);
        // Same mmId rule as a live send, so the failed notice keeps its place when it is later
        // resent under the same id.
        double mmId=dataBase.getMaxmmId();
        mmId+=0.0001;
        Log.i("lujingang", "randomId="+mmId);
        if(myInternalNotices.size()>0){
        	sendInternalNotice.setMmId(mmId);
           }else{
  		   sendInternalNotice.setMmId(mmId);
          }
        sendInternalNotice.setsNumSender(""+BusinessLoginActivity.shorNum);
        sendInternalNotice.setCaption(info);
        sendInternalNotice.setTime(System.currentTimeMillis()/1000);
        sendInternalNotice.setMmType(MmType);
        String local_url=(int) System.currentTimeMillis()+info;
        sendInternalNotice.setUrl(local_url);
        // Only media notices store the local path; text notices (type 4) keep only their caption.
        if(MmType!=4){
     	   sendInternalNotice.setFileName(url);
        }
        sendInternalNotice.setMineSend(true);
        sendInternalNotice.setSendType(1);
    	Log.i("lujingang", "isSpecialNotice="+isSpecialNotice);
        
        if(isSpecialNotice){
        	List<byte[]> tempList = new ArrayList<byte[]>();
			List<byte[]> revNumsBytes=new ArrayList<byte[]>();
        	Log.i("lujingang", "groupType="+groupType);
           if(groupType==1){
        	   List<Long> revs=new ArrayList<Long>();
				String revNames="";
				for(int i=0;i<allMembers.size();i++){
					if(allMembers.get(i).isChoosed()){
						String name="";
						try{
					    name=allMembers.get(i).getName();
						}catch(Exception e){};
						Log.i("lujingang", "choosed");
						
						long choosedShortNum=0;
						try{
							choosedShortNum=	Long.parseLong(allMembers.get(i).getUserShortNum());
						}catch(Exception e){};
						if(!(choosedShortNum+"").equals(BusinessLoginActivity.shorNum)){
						if(revNames.equals("")){
						    revNames+=name;
						}else{
							revNames+=","+name;
						}
					   }
					   
					    revs.add(choosedShortNum);
						byte[] shortNum_choosed_byte = ByteUtil.longToByte(choosedShortNum);
						revNumsBytes.add(shortNum_choosed_byte);
						tempList.add(shortNum_choosed_byte);
					}
				}
				sendInternalNotice.setRevStr(revNames);
				// With nothing chosen, the reply target becomes the receiver and `revShortNum` is
				// reset; when `isReplay` is set, -1 is appended to the stored blocks and the list.
				if((revs.size()==0)&&revShortNum!=0){
					try{
					 for(int i=0;i<allMembers.size();i++){
	                      if(allMembers.get(i).getUserShortNum().equals(""+revShortNum)){
	                    	  try{
	                    	  revNames=allMembers.get(i).getName();
	                    	  }catch(Exception e){}
	                    	  break;
	                      }
					 }
					 sendInternalNotice.setRevStr(revNames);
					}catch(Exception e){}
					byte[] revShortNumByte = ByteUtil.longToByte(revShortNum);
					revs.add(revShortNum);
					tempList.add(revShortNumByte);
					revNumsBytes.add(revShortNumByte);
					revShortNum=0;
					if(isReplay){
						isReplay=false;
						revs.add(-1l);
						byte[] revShortNum_allByte = ByteUtil.longToByte(-1l); 
						revNumsBytes.add(revShortNum_allByte);
					}
				}
				Log.i("lujingang", "groupType revs.szie="+revs.size());
				sendInternalNotice.setRevs(revs);
			   
		   byte[] revsNumsDatas=new byte[revNumsBytes.size()*8];
			 for(int i=0;i<revNumsBytes.size();i++){
				 System.arraycopy(revNumsBytes.get(i), 0, revsNumsDatas, i*8, 8);
			 }
			 sendInternalNotice.setRevNumsData(revsNumsDatas);
			   
		   }
           
       }
     	// Shown and stored as failed at once; the mention and field are then cleared as after a
     	// normal send.
     	myInternalNotices.add(sendInternalNotice);
			dataBase.insertNotice(sendInternalNotice,isSpecialNotice);
			sendInternalNotice=null;
       if(receiveInternalNoticeAdapter!=null){
     	  receiveInternalNoticeAdapter.notifyDataSetChanged();
       }
       if(historyNoticeListView!=null){
	       historyNoticeListView.setSelection(receiveInternalNoticeAdapter.getCount());
	   }
 	 } catch (Exception e) {
			Log.i("lujingang", "sendBtn e="+e.getMessage()+e.toString());
 	 }
 	 try{
 		if(count>0){
 	      count=0;
 	      talkStr="";
 	      for(int i=0;i<allMembers.size();i++){
 	    	  allMembers.get(i).setChoosed(false);
 	    	  
 	      }

  		  et_chat_content.setText("");
       }else{
			et_chat_content.setText("");
       }
 		if(isSpecialNotice&&groupType==1&&noticeReceiver!=null&&noticeReceiver.getMemberName().equals("")){
 			tv_hint_chatinfo.setText(getString(R.string.include_chat_bottom_str1));
 		}else{
 			tv_hint_chatinfo.setText("");
 		}
      }catch(Exception e){}
   }

   /**
    * Sends an earlier text notice again under its existing mmId and returns early on invalid text.
    * For special groups it rebuilds the payload from the stored receivers; otherwise it uses the
    * text layout of a normal send.
    */
   public void resendTextNotice(InternalNotice tempMyInternalNotice){
	   	  String content=tempMyInternalNotice.getCaption();
	   	  if(content==null){
	   		  content="";
	   	  }else{
	   	   content=content.trim();
	   	  }
	   	  Log.i("lujingang", "contentString="+content);
	   	  int infoLen=0;
	   	 if(content!=null&&!content.trim().equals("")){
	   		 infoLen=content.trim().getBytes().length; 
	   	 }
	   	 if(infoLen>200){
	   		  Toast toast=Toast.makeText(InternalNoticeSendActivity.this, R.string.emergency_str155, Toast.LENGTH_SHORT);
	   		   toast.show();   
	   		   return;	     						 
	   	   }
	   	   if(infoLen==0){
	   		  Toast toast=Toast.makeText(InternalNoticeSendActivity.this, R.string.emergency_str156, Toast.LENGTH_SHORT);
	   		   toast.show();   
	   		   return;
	   	   }
	   	 try {
	   		byte[] receiverBytes = noticeReceiver.getNameBytes();
	   		
	   		 byte[] tempBytes = ByteUtil.int2byte(receiverBytes.length);
				byte[] receiverNameBytes = new byte[tempBytes.length + receiverBytes.length];
				System.arraycopy(tempBytes, 0, receiverNameBytes, 0, tempBytes.length);
				System.arraycopy(receiverBytes, 0, receiverNameBytes, tempBytes.length, receiverBytes.length);
	   		 
	    	    int len = 4+infoLen+4+receiverNameBytes.length+4;
	   	    byte[] notice_data = new byte[len];
	   	    byte[] infoLenBytes= ByteUtil.int2byte(infoLen);
	        System.arraycopy(infoLenBytes, 0, notice_data, 0, 4);
	        System.arraycopy(content.trim().getBytes(), 0, notice_data, 4, infoLen);
	        
	        byte[] txtLenBytes= ByteUtil.int2byte(1);
	        System.arraycopy(txtLenBytes, 0, notice_data, 4+infoLen, 4);
	        System.arraycopy(receiverNameBytes, 0, notice_data, 4+infoLen+4, receiverNameBytes.length);
	        byte[] encodetypeBytes=ByteUtil.int2byte(0);
	        System.arraycopy(encodetypeBytes, 0, notice_data, 4+infoLen+4+receiverNameBytes.length, encodetypeBytes.length);
	        
	        JNIMsgProxy.flag="InternalNoticeActiviy";
	        
	        //2.生成文件（图片）通知，并显示在界面
	        tempMyInternalNotice.setsNumSender(""+BusinessLoginActivity.shorNum);
	        tempMyInternalNotice.setCaption(content);
	        tempMyInternalNotice.setTime(System.currentTimeMillis()/1000);
	        tempMyInternalNotice.setMmType(4);
	        tempMyInternalNotice.setMineSend(true);
	        MyLog.write("lujingang", "resendTextNotice isSpecialNotice="+tempMyInternalNotice.isSpecial());
	        if(tempMyInternalNotice.isSpecial()){
	        	List<byte[]> tempList = new ArrayList<byte[]>();

				// A special group missing from the background service's group list ends the resend
				// without any message.
				NoticeReceiver groupNoticeReceiver = BackGroundService.specialGroupList.get(""+tempMyInternalNotice.getGroupId());
				if(groupNoticeReceiver==null){
					return;
				}
	           Log.i("lujingang", "groupType="+groupType);

	           if(groupNoticeReceiver!=null&&groupNoticeReceiver.getGroupRole()==1){
	        		byte[] revNumsByteSource = tempMyInternalNotice.getRevNumsData();
	        		if(tempMyInternalNotice.isSpecial()&&revNumsByteSource!=null){
	        			// rebuild the receiver list from the stored 8-byte short numbers
	        			int revNumsLen = revNumsByteSource.length/8;
	        			List<Long> revsNums = new ArrayList<Long>();
	        			for(int i=0;i<revNumsLen;i++){
	        				byte[] revNumByte = new byte[8];
	        				System.arraycopy(revNumsByteSource, i*8, revNumByte, 0, 8);
	        				long revNum = ByteUtil.byteToLong(revNumByte);
	        				revsNums.add(revNum);
	        			}
	    				tempMyInternalNotice.setRevs(revsNums);
	        		}
					List<Long> revs=tempMyInternalNotice.getRevs();
					if(revs==null){
						revs = new ArrayList<Long>();
					}
					List<byte[]> revNumsBytes=new ArrayList<byte[]>();
					for(int i=0;i<revs.size();i++){
						long     choosedShortNum = revs.get(i);
						byte[] shortNum_choosed_byte = ByteUtil.longToByte(choosedShortNum);
						revNumsBytes.add(shortNum_choosed_byte);
						tempList.add(shortNum_choosed_byte);
					}
					  Log.i("lujingang", "groupType revs.szie="+revs.size());
					byte[] revNumsBytes_array=new byte[revNumsBytes.size()*8];
					 for(int i=0;i<revNumsBytes.size();i++){
						 System.arraycopy(revNumsBytes.get(i), 0, revNumsBytes_array, i*8, 8);
					 }
					 
	           }


	        	// This local count is the receiver count and shadows the mention counter field.
	        	int count=tempList.size();
	        	int revType=0;
	        	if(tempList.size()==0){
	        		revType=0;
	        	}else{
	        		revType=1;
	        	}

				byte[] revs_array=new byte[count*8];
				 for(int i=0;i<tempList.size();i++){
					 System.arraycopy(tempList.get(i), 0, revs_array, i*8, 4);
				 }
				byte[] realRevsnums = ByteUtil.int2byte(tempList.size());
				byte[] revTypeBytes = new byte[1];
				revTypeBytes[0]=(byte)revType;
				// Same layout as a new special text send: group id, length, text, group type,
				// receiver type, count, 8-byte receiver slots.
				byte[] cmd = new byte[4+4+infoLen+1+1+4+count*8];
				byte[] groupTypeBytes=new byte[1];
	         	groupTypeBytes[0]=(byte)(groupType);
				Log.i("lujingang", "contentLenBytes="+ByteUtil.bytesToInt(infoLenBytes, 0)+ "groupId="+groupId+ "revType="+revType+"grouptype="+groupType);
				System.arraycopy(ByteUtil.int2byte(Integer.parseInt(groupId)), 0, cmd, 0, 4);
				System.arraycopy(infoLenBytes, 0, cmd, 4, 4);
				System.arraycopy(content.trim().getBytes(), 0, cmd, 8, infoLen);
				System.arraycopy(groupTypeBytes, 0, cmd, 8+infoLen, groupTypeBytes.length);
				System.arraycopy(revTypeBytes, 0, cmd, 8+infoLen+1, 1);
				System.arraycopy(realRevsnums, 0, cmd, 8+infoLen+1+1, 4);
				System.arraycopy(revs_array, 0, cmd, 8+infoLen+1+1+4, revs_array.length);
				Log.i("lujingang", "special_text_notice_send_req sendData.length="+cmd.length);
	    		int seq=0;
		
	 		     seq = JniConfig.jniUtil.special_text_notice_send_req(cmd.length, cmd);
	        	

	 		     
				tempMyInternalNotice.setSeq(seq);
				sendingNotice.put(seq+"", tempMyInternalNotice);
	       }else{
			    // Normal groups resend the length-prefixed text, the type word, the receiver block
			    // and a trailing zero word.
			    int seq = JniConfig.jniUtil.notice_submit_req(notice_data.length, notice_data);
			    tempMyInternalNotice.setSeq(seq);
				sendingNotice.put(seq+"", tempMyInternalNotice);
	       }
	        // The resend is stored as pending and moved to the end of the list, replacing its old
	        // row by mmId.
	        tempMyInternalNotice.setSendType(2);
	        NoticeDataBase dataBase = new NoticeDataBase(InternalNoticeSendActivity.this);
				dataBase.updateNotice(tempMyInternalNotice,tempMyInternalNotice.isSpecial());
				try{
					for(int i=myInternalNotices.size()-1;i>=0;i--){
						if(myInternalNotices.get(i).getMmId()==tempMyInternalNotice.getMmId()){
							myInternalNotices.remove(i);
							break;
						}
					}
				}catch(Exception e)
			{
				
			}

					myInternalNotices.add(tempMyInternalNotice);
					receiveInternalNoticeAdapter.notifyDataSetChanged();
					 historyNoticeListView.setSelection(receiveInternalNoticeAdapter.getCount());
				
				
			
	    	} catch (Exception e) {
	 		Log.i("lujingang", "sendBtn e="+e.getMessage()+e.toString());
	 	 }
   }

   /**
    * Reloads every notice of this group from `minNoticeSenderTime` on, so rows loaded by
    * pull-to-refresh stay while new ones appear; any failure leaves the list unchanged.
    */
   public void refreshListData(){
	   try{
		   Log.i("lujingang", "minNoticeSenderTime="+minNoticeSenderTime);
		 List<InternalNotice> tempList=  new NoticeDataBase(Constants.mContext).getNoticeByMinTime(groupId,minNoticeSenderTime+"",isSpecialNotice);
		 myInternalNotices.clear();
		 myInternalNotices.addAll(tempList);
		 if(receiveInternalNoticeAdapter!=null){
    		 receiveInternalNoticeAdapter.notifyDataSetChanged();
	        }
	   }catch(Exception e){}
   }

   public void isUrl(){
	   
	    
	   
   }

   /**
    * Returns EMPTY for a zero-length file, BIG for more than 8 MB (8,388,608 bytes) and FIX
    * otherwise. `sendChooseFile` then applies its own 2 MB limit.
    */
   private byte checkFileSize(String path){
		byte result = Constants.FLAG_CHECK_FILESIZE_NOEXITS;
		File file = new File(path);
		if(file.exists()){
			 if(file.length()==0){
				 return Constants.FLAG_CHECK_FILESIZE_EMPTY;
			 }
			 
			 if(file.length()>8*1024*1024){
				 return Constants.FLAG_CHECK_FILESIZE_BIG;
			 }else{
			     // Converts the size to KB, then to MB above 1024 KB, rounded to two decimals:
			     // 3,145,728 bytes give 3072 KB and then 3.0 MB.
			     double file_size_temp=file.length();  
			     file_size_temp/=1024;  
			     if(file_size_temp>1024){  
			         file_size_temp/=1024;  
			         BigDecimal   b   =new BigDecimal(file_size_temp);  
			           
			         file_size_temp=b.setScale(2,   BigDecimal.ROUND_HALF_UP).doubleValue();    
			     }else if(file_size_temp>0.00001){  
			         BigDecimal   b   =new BigDecimal(file_size_temp);  
			           
			         file_size_temp=b.setScale(2,   BigDecimal.ROUND_HALF_UP).doubleValue();    
			     }  
				 return  Constants.FLAG_CHECK_FILESIZE_FIX;
			 }
		}
		return 0;
	}
}
