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

@SuppressLint("NewApi")
public class InternalNoticeSendActivity extends BaseActivity implements SpellCheckerSession.SpellCheckerSessionListener {

    private SpellCheckerSession mScs;

    /**
     * These static fields outlive any single instance and are shared by every copy of this
     * activity. Each onCreate/onResume overwrites or clears some of them.
     */
    public static Handler handler;
    public static Handler noticeHandler;
    public static Map<String, String> historyText = new HashMap<String, String>();
    public static String playingAudioPath = "";
    public static int showListCount = 0;
    public static Map<String, String> noticeProcessMap = new HashMap<String, String>();
    public static boolean isHidden = false;
    public static String playingAudioId = "";
    public static int mScreenHeight = 0;
    public static int mScreenWidth = 0;
    public static boolean isDowning = false;
    public static String groupId = "";
    public static List<InternalNotice> panicInternalNotices = new ArrayList<InternalNotice>();
    public static List<Member> allMembers = new ArrayList<Member>();
    public static int groupType = 0;
    public static String alaiName = "";
    public static String memberAlaiName = "";
    public static Map<String, String> managerMembers = new HashMap<String, String>();
    public static Map<String, String> panicMembers = new HashMap<String, String>();
    public static Map<String, InternalNotice> sendingNotice = new HashMap<String, InternalNotice>();

    ReceiveInternalNoticeAdapter receiveInternalNoticeAdapter;
    int w;
    int h;
    Button btn_chat_more;
    Button sendBtn;
    Button call_btn;
    Handler memberHandler;
    TextView tv_title;
    TextView tv_hint_chatinfo;
    NoticeReceiver noticeReceiver;
    ImageView iv_record_audio_cancel;
    ImageView addMembersImageView;
    boolean isMySelf;


    /**
     * Request codes here and below must stay distinct from each other so their results can be told
     * apart.
     */
    final int REQUESTCODE_CHOOSE_LOCAL_IMAGE = 10;
    final int REQUESTCODE_CHOOSE_LOCAL_VIDEO = 11;
    final int REQUESTCODE_CHOOSE_CHAT_MEMBERS = 12;

    final int REQUESTCODE_CHOOSE_LOCAL_PIC = 0;
    final int REQUESTCODE_CHOOSE_LOCAL_AUDIO = 2;
    final int RESULT_CHOOSE_FILE = 100;

    private static final int REQUESTCODE_FILE = 9;

    long uploadProcessUpdateTime = 0;
    boolean isOnCreate = false;
    int activityHeight = 0;
    byte sendType = (byte) 0;
    long revShortNum = 0L;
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
     * Constants.account is read once, when the instance is constructed. A later account change
     * does not move this temporary recording file.
     */
    String recordPath = Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/notice/record/" + "temp.mpg";
    List<InternalNotice> myInternalNotices = new ArrayList<InternalNotice>();
    String sendPathString = "";
    List<Member> generalMembers = new ArrayList<Member>();
    List<Member> adminMembers = new ArrayList<Member>();
    boolean isSpecialNotice = false;
    int selectCount = 0;
    boolean isSurfaceReady = false;
    boolean isOnRestart = false;
    boolean isReadingMembers = false;
    ImageView img_title_right;
    List<View> vp_views = new ArrayList<View>();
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


    public static long createrShortNum = 0;
    int count = 0;
    String sendText = "";
    int bstTag = 0;
    long clickTime = 0;
    String bstUrl = "";
    String[] items = null;
    String[] allItems = null;
    boolean[] choosedItems;


    public final int REQUEST_TAKE_PIC = 101;
    public final int REQUEST_RECORD_VIDEO = 102;
    long minNoticeSenderTime = 0;

    @SuppressLint("NewApi")
    @Override
    protected void onResume() {
        try {
           TextServicesManager tsm = (TextServicesManager) getSystemService(Context.TEXT_SERVICES_MANAGER_SERVICE);
            // A null locale with the last argument true makes the session follow the user's spell
            // checker language settings. Any failure, such as no text services, only leaves mScs
            // unset.
            mScs = tsm.newSpellCheckerSession(null, null, this, true);
        } catch (Exception e) {

        }
        MyLog.write("devtag", "InternalNoticeSendActivity onResume");
        try {
            final View decordView = getWindow().getDecorView();
            decordView.getViewTreeObserver()
                    .addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    Rect rect = new Rect();
                                    decordView.getWindowVisibleDisplayFrame(rect);
                                    int visibleHeight = rect.bottom - rect.top;
                                    int height = decordView.getHeight();

                                    // The casts to double keep the ratio from truncating to 0 in
                                    // integer division. Above 0.8 of the decor height visible
                                    // means the keyboard is treated as hidden. For example, 1800
                                    // of 1920 px gives 0.94 (hidden), and 1000 of 1920 gives 0.52
                                    // (shown). A zero decor height gives Infinity (hidden) or NaN
                                    // (shown, since NaN never compares greater).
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
        } catch (Exception e) {
        }
        if (!isOnCreate) {
            isOnCreate = false;
            refreshListData();
        }

        if (receiveInternalNoticeAdapter != null) {
            receiveInternalNoticeAdapter.notifyDataSetChanged();
        }
        makDir();
        isStop = false;
        isOnDestroy = false;
        JNIMsgProxy.flag = "InternalNoticeActiviy";
        Constants.mContext = InternalNoticeSendActivity.this;
        if (JNIMsgProxy.isKicked) {

            if (BackGroundService.exitHandler != null) {
                BackGroundService.exitHandler.sendEmptyMessage(0);
            }

        }
        if (BackGroundService.handler != null) {
            // Message 16 is posted with a one second delay, not immediately.
            BackGroundService.handler.sendEmptyMessageDelayed(16, 1000);
        }
        isNeedStop = true;
        Constants.isStop = false;

        // finish() does not return, so the rest of onResume, including super.onResume(), still
        // runs for a deleted group.
        if (BusinessNoticeGroupDeleteInfoThread.deleteGroupIds.get("" + groupId) != null) {
            allMembers = new ArrayList<Member>();
            finish();
        }
        // super.onResume() must be reached on every path, even after finish(), or the framework
        // rejects the resume.
        super.onResume();

        if (!Constants.isActive) {
            finish();
        }
        if (MsgHandler.mainHandler != null) {
            // The background unread count is zeroed before message 5 is posted, so the main
            // handler sees the reset value.
            Message msg = new Message();
            Constants.backgroundUnReadCount = 0;
            msg.what = 5;
            MsgHandler.mainHandler.sendMessage(msg);

        }
    }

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
            // This local variable hides the recordPath field for the rest of the method.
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
            // When groupId is "", this path is the record folder itself.
            File groupIdPath = new File(Constants.getSDPath()
                    + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/notice/record/" + groupId);

            // Each folder is created only when absent, and mkdirs also creates missing parents. A
            // false return or an exception is ignored, so a folder may still be missing afterward.
            // This runs on every resume, so folders deleted while paused are recreated.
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

    @Override
    public void onBackPressed() {
        // While the recording panel is open, Back only closes it and drops the keep-screen-on
        // flag. Nothing else in this method runs on that press.
        if (lay_record_audio != null && lay_record_audio.getVisibility() == View.VISIBLE) {
            try {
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
                    // The group's time only moves forward to the newest stored notice time, never
                    // back.
                    if (maxTime > thisToGroup.getTime()) {
                        Log.i("devtag", "setTime=" + maxTime);
                        thisToGroup.setTime(maxTime);
                    }
                }
            }
        } catch (Exception e) {
        }
        // These key formats must match wherever the new notice counts are written. Special groups
        // use "special_" + groupId, normal ones the bare groupId. This uses Constants.mContext,
        // which onCreate and onResume point at this activity.
        SharedPreferences.Editor editor = Constants.mContext.getSharedPreferences("new_notice_count"
                + Constants.account, Context.MODE_PRIVATE).edit();
        if (isSpecialNotice) {
            editor.remove("special_" + groupId);
        } else {
            editor.remove("" + groupId);
        }
        editor.commit();
        // With the attachment panel open, Back just hides it. Only a second press finishes the
        // activity, clears allMembers and stops audio playback.
        if (isAddFileLayShow) {
            lay_chat_more.setVisibility(View.GONE);
            isAddFileLayShow = false;
        } else {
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
        // The flag is set before super.onDestroy() so that code checking it sees the activity as
        // going away.
        isOnDestroy = true;
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.internal_notice_send_activity);

        isCreate = true;
        // This starts as "keyboard hidden" until the first layout callback measures the window.
        isHidden = true;

        isOnCreate = true;


        JNIMsgProxy.isPanicBroadcastSendBusy = false;

        // Panic notices from an earlier instance are cleared, because the list is static.
        panicInternalNotices.clear();
        Constants.isStop = false;
        Constants.mContext = InternalNoticeSendActivity.this;
        isNeedStop = true;
        initView();
        initLIstener();
        initVarilad();

        JNIMsgProxy.flag = "InternalNoticeActiviy";
        isStop = false;
        // groupId is forced to "0" rather than left null, because it is parsed as an int below and
        // concatenated into keys and paths elsewhere. Any non-numeric value would make
        // Integer.parseInt throw.
        if (groupId == null) {
            groupId = "0";
        }

        // Group details are requested only when online, for normal notices, and when no copy is
        // stored in BlobDataBase yet.
        if (!Constants.isOffline && !isSpecialNotice) {
            BlobDataBase mDataBase = new BlobDataBase(Constants.mContext);
            if (mDataBase.findGroupDetailsBlob(groupId) == null) {

                MyLog.write("internal_notice_group_details_req", "groupId=" + groupId);
                JniConfig.jniUtil.internal_notice_group_details_req(Integer.parseInt(groupId));
            }
        }
        initSendText();


        // The hint is shown only for a special notice in a type 1 group whose receiver has an
        // empty member name. All other cases clear it.
        if (isSpecialNotice && groupType == 1 && noticeReceiver != null
                && noticeReceiver.getMemberName().equals("")) {
            tv_hint_chatinfo.setText(getString(R.string.include_chat_bottom_str1));
        } else {
            tv_hint_chatinfo.setText("");
        }

        // The screen size goes into static fields, so the last created instance decides the values
        // all readers see.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mScreenWidth = metrics.widthPixels;
        mScreenHeight = metrics.heightPixels;

    }

    /**
     * This restores the unsent draft for the current group. Special drafts use the key groupId +
     * "_special", and normal drafts use groupId. The cursor is placed after the last character.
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

}
