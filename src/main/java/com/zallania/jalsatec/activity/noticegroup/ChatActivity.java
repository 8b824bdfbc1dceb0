package com.zallania.jalsatec.activity.noticegroup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.ShowPictureActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.TreeNode;
import com.zallania.android.mobile_emergency.app.choosefile.ChooseFile;
import com.zallania.android.mobile_emergency.app.db.MessageDao;
import com.zallania.android.mobile_emergency.app.db.NoticeGroupDetailsDB;
import com.zallania.jalsatec.MyView.PullToRefreshListView;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.myservice.LocationActivity;
import com.zallania.jalsatec.activity.myservice.SeeLocationActivity;
import com.zallania.jalsatec.adapter.ChatMessageAdapter;
import com.zallania.jalsatec.adapter.GroupFunctionAdapter;
import com.zallania.jalsatec.checkin.activity.MemberCheckInActivity;
import com.zallania.jalsatec.checkin.entity.CheckInMessageEntity;
import com.zallania.jalsatec.dialog.LoadingDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.AlertEntity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.GroupFunctionEntity;
import com.zallania.jalsatec.entity.GroupMessageType;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.entity.Panic;
import com.zallania.jalsatec.entity.SafetyNewsEntity;
import com.zallania.jalsatec.entity.TipEntity;
import com.zallania.jalsatec.entity.TipTypeEntity;
import com.zallania.jalsatec.entity.UserEntity;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.handler.task.MsgManager;
import com.zallania.jalsatec.handler.task.MsgUtil;
import com.zallania.jalsatec.service.GPSService;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.log.MyLog;
import com.zallania.support.HttpDownload;
import com.zallania.support.HttpSendFile;
import com.zallania.support.ReadXmlFile;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The conversation of one notice group. It lists the group's messages through ChatMessageAdapter,
 * sends text, pictures, audio, video, files, locations, SMS and e-mail through
 * MsgHandler.NOTICE_SEND_REQ, runs the group's function grid (alert, panic, report, check-in,
 * reunification, NIMS, web) and sends the requests its side screens hand to it through the static
 * handler. The static fields are the group state those side screens read while this screen is
 * open.
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "ChatActivity";

    public static Handler handler;
    /**
     * The group that is open. FastAlertActivity and ReportToGroupListActivity also set it before
     * they open the tip form without this screen.
     */
    public static GroupEntity groupEntity = new GroupEntity();
    /**
     * Set when a side screen is opened from here. Each side screen clears it on its normal ways
     * out, so a side screen that ends any other way (the group was left or deleted) makes this
     * screen close when it comes back to the front.
     */
    public static boolean isNeedFinished = false;
    /**
     * True while the soft keyboard is hidden.
     */
    public static boolean isHidden = true;
    /**
     * True while the list is in multi-select delete mode.
     */
    public static boolean moreEditFlag = false;
    public static boolean isDownLoadMemberXmlOver = false;
    public static boolean isDownReunificationSchoolData = false;
    public static boolean isReadingOpenTipList = false;
    public static LoadingDialog loadingOpenTipsProgress;

    public static Map<String, UserEntity> selectAssignRoleMap = new HashMap<String, UserEntity>();
    public static Map<String, UserEntity> allGroupMembersUserEntity = new HashMap<String, UserEntity>();
    public static List<UserEntity> groupMemberList = new ArrayList<UserEntity>();
    public static Map<String, String> managermembersIds = new HashMap<String, String>();
    public static String myAlasString = null;

    public static List<TipTypeEntity> submitTypeEntities = new ArrayList<TipTypeEntity>();
    public static List<TipTypeEntity> processTypeEntities = new ArrayList<TipTypeEntity>();
    public static List<TipTypeEntity> closeTypeEntities = new ArrayList<TipTypeEntity>();
    public static Map<String, List<TipEntity>> submitTipMap = new HashMap<String, List<TipEntity>>();
    public static Map<String, List<TipEntity>> processTipMap = new HashMap<String, List<TipEntity>>();
    public static Map<String, List<TipEntity>> closeTipMap = new HashMap<String, List<TipEntity>>();
    /**
     * Tip type name (lower case, trimmed) to "1" for a bully report type and "0" for a tip type.
     */
    public static Map<String, String> tipLsitTypeMaps = new HashMap<String, String>();
    public static Map<String, String> tipTitleMap = new HashMap<String, String>();
    /**
     * Lower-case names of the tip types this user receives, and so manages.
     */
    public static Map<String, String> tipManagerTipMap = new HashMap<String, String>();
    public static Map<String, Byte> tipDeleteRoleType = new HashMap<String, Byte>();
    /**
     * Tip type name to the bundle (url, fileName, dstPath, memberTimestamp, groupId) that the tip
     * screens use to fetch the form.
     */
    public static Map<String, Bundle> tipDownLoadMap = new HashMap<String, Bundle>();
    public static List<String> myRevTipList = new ArrayList<String>();

    /**
     * Messages waiting for their notice_send_res, keyed by the request sequence as text.
     */
    public static Map<String, MessageEntity> sendingMessageList = new ConcurrentHashMap<String, MessageEntity>();
    public static Map<String, MessageEntity> checkInSubmitMessageEntity = new ConcurrentHashMap<String, MessageEntity>();
    public static Map<String, Long> normalMemberLastMessgaeTime = new HashMap<String, Long>();
    public static Map<String, String> panicRequestSeqMap = new ConcurrentHashMap<String, String>();
    public static Map<String, String> submittingReunificationIds = new ConcurrentHashMap<String, String>();
    public static List<HttpSendFile> sendFileList = new CopyOnWriteArrayList<HttpSendFile>();

    public static int mScreenWidth = 0;
    public static int mScreenHeight = 0;
    public static int startPanicSeq = 0;
    public static int stopPanicSeq = 0;
    public static int subscribeReq = 0;
    public static int open_tip_req_seq = 0;
    /**
     * The state of this user's own panic in the open group: 0 none, 1 being started, 2 ongoing,
     * 3 being stopped.
     */
    public static int panicState = 0;

    final int REQUEST_TAKE_PIC = 101;
    final int REQUEST_RECORD_VIDEO = 102;
    final int REQUEST_CHOOSE_PIC = 103;
    final int REQUEST_CHOOSE_AUDIO = 104;
    final int REQUEST_LOCATION = 105;
    final int REQUEST_CHOOSE_MEMBER = 106;
    final int RESULT_CHOOSE_FILE = 100;

    ImageView back_btn;
    TextView tv_common_title;
    ImageView iv_group_details;
    LinearLayout lay_ongoing;
    TextView tv_ongoing;
    PullToRefreshListView lv_chat;
    GridView gv_group_function;
    TextView tv_send_to;
    EditText et_chat_content;
    ImageView iv_chat_more;
    TextView tv_chat_send;
    LinearLayout lay_chat_more;
    LinearLayout lay_take_pic, lay_choose_pic, lay_record_video, lay_choose_audio, lay_choose_file,
            lay_send_location, lay_send_sms, lay_send_email;
    LinearLayout lay_input;
    LinearLayout lay_muti_delete;
    TextView tv_muti_delete, tv_muti_cancel;

    ChatMessageAdapter adapter;
    GroupFunctionAdapter functionAdapter;
    List<MessageEntity> messageList = new ArrayList<MessageEntity>();
    List<GroupFunctionEntity> functionEntities = new ArrayList<GroupFunctionEntity>();
    MessageDao messageDao;
    LoadingDialog myProgress;
    ChooseFile chooseFile;

    /**
     * The member a message goes to privately; null sends to the whole group.
     */
    UserEntity sendTarget = null;
    /**
     * Sequence of NOTICE_SEND_OUT_INFO to the message whose file it confirms.
     */
    Map<String, MessageEntity> sendOutMessageMap = new HashMap<String, MessageEntity>();
    int showCount = 20;
    boolean isLoadingHistory = false;
    Handler myHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        GroupEntity entity = (GroupEntity) getIntent().getSerializableExtra("groupEntity");
        if (entity != null) {
            groupEntity = entity;
        }
        if (groupEntity == null) {
            finish();
            return;
        }
        Constants.mContext = this;
        Constants.isInGroup = true;
        Constants.inGroupId = groupEntity.getGroupId();
        isNeedFinished = false;
        isHidden = true;
        moreEditFlag = false;
        panicState = 0;
        myAlasString = groupEntity.getMyAlias();
        messageDao = new MessageDao(this);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mScreenWidth = metrics.widthPixels;
        mScreenHeight = metrics.heightPixels;

        initView();
        initVarilad();
        initListener();
        clearUnreadCount();
        initGroupState();
        initFunctionData();
        initListData();

        // Group details stored from an earlier visit are applied at once; the request below
        // refreshes them.
        byte[] details = MainActivity.groupDetailsMap.get("" + groupEntity.getGroupId());
        if (details == null) {
            details = new NoticeGroupDetailsDB(this).findGroupsData(Constants.account, "" + groupEntity.getGroupId());
        }
        if (details != null) {
            parseGroupDetails(details);
        }
        if (!Constants.isOffline) {
            MsgHandler.NOTICE_GROUP_INFO_GET_REQ(ByteUtil.longToByte(groupEntity.getGroupId()));
            requestOpenTips();
        }

        // A news item forwarded from SafetyChannelActivity is sent to this group as soon as the
        // chat opens.
        MessageEntity forwardMessageEntity = (MessageEntity) getIntent().getSerializableExtra("forwardMessageEntity");
        if (forwardMessageEntity != null) {
            forwardMessage(forwardMessageEntity, groupEntity);
        }
    }

    public void initView() {
        back_btn = (ImageView) findViewById(R.id.back_btn);
        tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        iv_group_details = (ImageView) findViewById(R.id.iv_group_details);
        lay_ongoing = (LinearLayout) findViewById(R.id.lay_ongoing);
        tv_ongoing = (TextView) findViewById(R.id.tv_ongoing);
        lv_chat = (PullToRefreshListView) findViewById(R.id.lv_chat);
        gv_group_function = (GridView) findViewById(R.id.gv_group_function);
        tv_send_to = (TextView) findViewById(R.id.tv_send_to);
        et_chat_content = (EditText) findViewById(R.id.et_chat_content);
        iv_chat_more = (ImageView) findViewById(R.id.iv_chat_more);
        tv_chat_send = (TextView) findViewById(R.id.tv_chat_send);
        lay_chat_more = (LinearLayout) findViewById(R.id.lay_chat_more);
        lay_take_pic = (LinearLayout) findViewById(R.id.lay_take_pic);
        lay_choose_pic = (LinearLayout) findViewById(R.id.lay_choose_pic);
        lay_record_video = (LinearLayout) findViewById(R.id.lay_record_video);
        lay_choose_audio = (LinearLayout) findViewById(R.id.lay_choose_audio);
        lay_choose_file = (LinearLayout) findViewById(R.id.lay_choose_file);
        lay_send_location = (LinearLayout) findViewById(R.id.lay_send_location);
        lay_send_sms = (LinearLayout) findViewById(R.id.lay_send_sms);
        lay_send_email = (LinearLayout) findViewById(R.id.lay_send_email);
        lay_input = (LinearLayout) findViewById(R.id.lay_input);
        lay_muti_delete = (LinearLayout) findViewById(R.id.lay_muti_delete);
        tv_muti_delete = (TextView) findViewById(R.id.tv_muti_delete);
        tv_muti_cancel = (TextView) findViewById(R.id.tv_muti_cancel);

        tv_common_title.setText(groupEntity.getNoticeGroupName());
        lay_chat_more.setVisibility(View.GONE);
        lay_muti_delete.setVisibility(View.GONE);
        tv_send_to.setText(R.string.ChatActivity_str1);
    }

    public void initListener() {
        back_btn.setOnClickListener(this);
        iv_group_details.setOnClickListener(this);
        lay_ongoing.setOnClickListener(this);
        tv_send_to.setOnClickListener(this);
        iv_chat_more.setOnClickListener(this);
        tv_chat_send.setOnClickListener(this);
        lay_take_pic.setOnClickListener(this);
        lay_choose_pic.setOnClickListener(this);
        lay_record_video.setOnClickListener(this);
        lay_choose_audio.setOnClickListener(this);
        lay_choose_file.setOnClickListener(this);
        lay_send_location.setOnClickListener(this);
        lay_send_sms.setOnClickListener(this);
        lay_send_email.setOnClickListener(this);
        tv_muti_delete.setOnClickListener(this);
        tv_muti_cancel.setOnClickListener(this);

        gv_group_function.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isFastDoubleClick()) {
                    return;
                }
                onFunctionClick(functionEntities.get(position).getType());
            }
        });

        // The pull-down loads older messages from the database.
        lv_chat.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (isLoadingHistory) {
                    lv_chat.onRefreshComplete();
                    return;
                }
                isLoadingHistory = true;
                showCount += 20;
                new AsyncTask<Void, Void, List<MessageEntity>>() {
                    @Override
                    protected List<MessageEntity> doInBackground(Void... params) {
                        return messageDao.getNoticeByCount("" + groupEntity.getGroupId(), showCount);
                    }

                    @Override
                    protected void onPostExecute(List<MessageEntity> result) {
                        int oldSize = messageList.size();
                        mergeSendingMessages(result);
                        messageList.clear();
                        messageList.addAll(result);
                        if (messageList.size() > 1) {
                            ChatMessageAdapter.shellNoticeMessageSortByTime(messageList, messageList.size());
                        }
                        adapter.notifyDataSetChanged();
                        if (messageList.size() > oldSize) {
                            lv_chat.setSelection(messageList.size() - oldSize);
                        }
                        lv_chat.onRefreshComplete();
                    }
                }.execute();
            }
        });

        final View decorView = getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                int visibleHeight = rect.bottom - rect.top;
                int height = decorView.getHeight();
                // More than 0.8 of the window visible means the keyboard is down.
                isHidden = ((double) visibleHeight / (double) height) > 0.8;
            }
        });
    }

    public void initVarilad() {
        chooseFile = new ChooseFile(this);
        chooseFile.setChooseFileListener(new ChooseFile.ChooseFileListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onFileChoose(String absolutePath) {
                sendFileMessage((byte) 5, absolutePath);
            }
        });

        handler = myHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    dispatch(msg);
                } catch (Exception e) {
                    MyLog.write(TAG, "handleMessage what=" + msg.what + " error=" + e.toString());
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * One branch per code posted to ChatActivity.handler, grouped by the job that posts it.
     */
    private void dispatch(Message msg) {
        Bundle data = msg.getData();
        switch (msg.what) {
            // downloads started from the message list; a download that has ended (its entry gone
            // from proccessMap) keeps the state its end gave it, whenever these run
            case 3: {
                MessageEntity m = (MessageEntity) data.getSerializable("message");
                if (m != null && ChatMessageAdapter.proccessMap.get(m.getMessageId() + "") != null) {
                    m.setProgress(msg.arg1);
                    m.setMessageState(3);
                    adapter.updateDownLoadProgress(m);
                }
                break;
            }
            case 4: {
                MessageEntity m = (MessageEntity) msg.obj;
                if (m != null && ChatMessageAdapter.proccessMap.get(m.getMessageId() + "") != null) {
                    m.setProgress(0);
                    m.setMessageState(3);
                    adapter.updateDownLoadProgress(m);
                }
                break;
            }
            case 6:
            case 65: {
                MessageEntity m = (MessageEntity) data.getSerializable("message");
                if (m != null) {
                    adapter.updateDownLoadProgress(m);
                }
                if (msg.what == 6) {
                    Toast.makeText(this, R.string.ChatActivity_str2, Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case 5:
            case 7:
                openMessageFile(data.getInt("messageType"), data.getString("filePath"));
                break;
            // a message of the open group arrived while this screen is current
            case 10:
                onRevMessage((MessageEntity) data.getSerializable("message"));
                break;
            // a message of the open group was stored while a side screen was in front
            case 67:
                addOrUpdateMessage((MessageEntity) data.getSerializable("messageEntity"));
                break;
            case 11:
                onGroupDetails(data.getByteArray("data"));
                break;
            case 14:
                onNoticeSendOutRes(data.getInt("seq"), data.getByteArray("data"));
                break;
            case 15:
                onNoticeSendRes(data.getInt("seq"), data.getByteArray("data"));
                break;
            case 24:
                resendMessage((MessageEntity) data.getSerializable("message"));
                break;
            case 25:
                onRequestTimeout(msg.arg1);
                break;
            // alerts and panics
            case 18:
            case 22:
            case 76:
            case 91:
                refreshEmergencyState();
                break;
            case 21: {
                Panic panic = (Panic) data.getSerializable("panic");
                if (panic != null) {
                    UserEntity user = new UserEntity();
                    user.setUserId(panic.getUserId());
                    user.setUserName(panic.getUserName());
                    setSendTarget(user);
                }
                break;
            }
            case 19:
                // The panic start had no answer within the START_PANIC time.
                if (panicState == 1 && panicRequestSeqMap.get("" + startPanicSeq) != null) {
                    panicState = 0;
                    dismissProgress();
                    showInfoDialog(R.string.ChatActivity_str3);
                }
                break;
            case 26:
                if (panicState == 2 && !Constants.isOffline) {
                    MsgHandler.notice_group_panic_status_req(ByteUtil.longToByte(groupEntity.getGroupId()));
                    MsgManager.stopTimerTaskMsg(MsgUtil.PANIC_MAP_UPDATA);
                    MsgManager.startTimerTaskMsg(MsgUtil.PANIC_MAP_UPDATA);
                }
                break;
            case 30:
                sendPanic(true);
                break;
            case 42:
                dismissProgress();
                refreshEmergencyState();
                break;
            case 32:
                myAlasString = data.getString("alias");
                groupEntity.setMyAlias(myAlasString);
                adapter.notifyDataSetChanged();
                break;
            // tips
            case 36:
                onOpenTipRes(data.getByteArray("data"));
                break;
            case 72:
            case 73:
                functionAdapter.notifyDataSetChanged();
                requestOpenTips();
                break;
            case 88:
                isReadingOpenTipList = false;
                if (loadingOpenTipsProgress != null && loadingOpenTipsProgress.isShowing()) {
                    loadingOpenTipsProgress.dismiss();
                }
                break;
            case 37:
            case 89:
                adapter.notifyDataSetChanged();
                break;
            case 41:
                setSendTarget((UserEntity) data.getSerializable("userEntity"));
                break;
            // reunification
            case 49:
                sendReunificationState((byte) 13, data.getString("start_reunification_info"));
                break;
            case 50:
                sendReunificationState((byte) 14, data.getString("stop_reunification_info"));
                break;
            case 51:
            case 52:
            case 53:
            case 55:
            case 56:
            case 57:
            case 61:
            case 62:
            case 63:
                sendReunificationOperate(msg.what, (TreeNode) data.getSerializable("node"), data.getString("info"));
                break;
            case 58:
            case 60:
                functionAdapter.notifyDataSetChanged();
                break;
            case 59:
            case 81:
                if (!Constants.isOffline) {
                    MsgHandler.NOTICE_GROUP_INFO_GET_REQ(ByteUtil.longToByte(groupEntity.getGroupId()));
                    if (msg.what == 81) {
                        requestOpenTips();
                    }
                }
                break;
            // list editing
            case 69:
                setMutiDeleteMode(true);
                break;
            case 70:
                showForwardGroups((MessageEntity) data.getSerializable("messageEntity"));
                break;
            case 71:
                hideSoftInput();
                break;
            case 78:
                sendSms(data.getString("smsInfo"), data.getInt("sendType"));
                break;
            case 79:
                sendEmail(data.getString("email_subject"), data.getString("email_content"), data.getInt("sendType"));
                break;
            case 92:
                subscribeNewsGroup((SafetyNewsEntity) data.getSerializable("safetyNewsEntity"));
                break;
            case 93:
                if (myProgress != null && myProgress.isShowing()) {
                    myProgress.dismiss();
                    Toast.makeText(this, R.string.SubsribeActivity_str7, Toast.LENGTH_SHORT).show();
                }
                break;
            // check-in
            case 102:
                onCheckInReportRes(data.getString("jsonData"));
                break;
            case 103:
                onCheckInSelectedStatusRes(data.getString("jsonData"));
                break;
            case 105:
                updateCheckInMessages(data.getLong("check_in_id"), data.getString("check_in_json_data"), -1);
                break;
            case 111:
                updateCheckInMessages(data.getLong("checkInId"), data.getString("checkInJson"), 6);
                break;
            case 104:
            case 106:
            case 108:
            case 110:
                functionAdapter.notifyDataSetChanged();
                adapter.notifyDataSetChanged();
                break;
            case 114:
                if (("" + groupEntity.getGroupId()).equals(data.getString("groupId"))) {
                    finish();
                }
                break;
            case 121:
                isLoadingHistory = false;
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        Constants.mContext = this;
        Constants.isStop = false;
        Constants.isInGroup = true;
        Constants.inGroupId = groupEntity.getGroupId();
        super.onResume();
        if (!Constants.isActive || isNeedFinished) {
            isNeedFinished = false;
            finish();
            return;
        }
        refreshEmergencyState();
        if (MsgHandler.mainHandler != null) {
            Constants.backgroundUnReadCount = 0;
            MsgHandler.mainHandler.sendEmptyMessage(5);
        }
    }

    @Override
    protected void onPause() {
        Constants.isStop = true;
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        if (lay_chat_more.getVisibility() == View.VISIBLE) {
            lay_chat_more.setVisibility(View.GONE);
            return;
        }
        if (moreEditFlag) {
            setMutiDeleteMode(false);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // A newer chat may already have taken over the statics; only this one's are cleared.
        if (handler != null && handler == myHandler) {
            handler = null;
            Constants.isInGroup = false;
            Constants.inGroupId = -1;
        }
        MsgManager.stopTimerTaskMsg(MsgUtil.PANIC_MAP_UPDATA);
        if (adapter != null) {
            adapter.stopPlayAudio();
        }
        clearUnreadCount();
        moreEditFlag = false;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_btn) {
            onBackPressed();
        } else if (id == R.id.iv_group_details) {
            startSideScreen(new Intent(this, DetailsActivity.class));
        } else if (id == R.id.lay_ongoing) {
            startActivity(new Intent(this, OngoingAlertActivity.class));
        } else if (id == R.id.tv_send_to) {
            startActivityForResult(new Intent(this, ChooseChatMemberActivity.class), REQUEST_CHOOSE_MEMBER);
        } else if (id == R.id.iv_chat_more) {
            hideSoftInput();
            lay_chat_more.setVisibility(lay_chat_more.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (id == R.id.tv_chat_send) {
            String text = et_chat_content.getText().toString();
            if (text.trim().equals("")) {
                return;
            }
            MessageEntity message = newMessage(groupEntity, (byte) 1, text.trim());
            if (sendMessageData(groupEntity, message) > 0) {
                et_chat_content.setText("");
            }
        } else if (id == R.id.lay_take_pic) {
            Intent intent = new Intent(this, TakePicActivity.class);
            intent.putExtra("groupid", groupEntity.getGroupId());
            startSideScreenForResult(intent, REQUEST_TAKE_PIC);
        } else if (id == R.id.lay_choose_pic) {
            Intent intent = new Intent(this, ChooseFileActivity.class);
            intent.putExtra("chooseType", 0);
            startSideScreenForResult(intent, REQUEST_CHOOSE_PIC);
        } else if (id == R.id.lay_record_video) {
            Intent intent = new Intent(this, RecordVideoActivity.class);
            intent.putExtra("groupid", groupEntity.getGroupId());
            startSideScreenForResult(intent, REQUEST_RECORD_VIDEO);
        } else if (id == R.id.lay_choose_audio) {
            Intent intent = new Intent(this, com.zallania.android.mobile_emergency.app.activity.ChooseFileActivity.class);
            intent.putExtra("chooseType", 0);
            startSideScreenForResult(intent, REQUEST_CHOOSE_AUDIO);
        } else if (id == R.id.lay_choose_file) {
            lay_chat_more.setVisibility(View.GONE);
            chooseFile.showPop(3, mScreenWidth, mScreenHeight);
        } else if (id == R.id.lay_send_location) {
            Intent intent = new Intent(this, LocationActivity.class);
            intent.putExtra("latitude", GPSService.latitude);
            intent.putExtra("longitude", GPSService.longitude);
            startSideScreenForResult(intent, REQUEST_LOCATION);
        } else if (id == R.id.lay_send_sms) {
            startSideScreen(new Intent(this, SmsSendActivity.class));
        } else if (id == R.id.lay_send_email) {
            startSideScreen(new Intent(this, EmailSendActivity.class));
        } else if (id == R.id.tv_muti_delete) {
            if (adapter.isSelectedMessage()) {
                adapter.deleteMutiMessages();
            }
            setMutiDeleteMode(false);
        } else if (id == R.id.tv_muti_cancel) {
            setMutiDeleteMode(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        isNeedFinished = false;
        lay_chat_more.setVisibility(View.GONE);
        if (requestCode == REQUEST_CHOOSE_MEMBER) {
            if (resultCode == 1 && data != null) {
                setSendTarget((UserEntity) data.getSerializableExtra("userEntity"));
            } else if (resultCode == 2) {
                setSendTarget(null);
            }
            return;
        }
        if (data == null) {
            return;
        }
        if (requestCode == REQUEST_TAKE_PIC && resultCode == RESULT_OK) {
            sendFileMessage((byte) 4, data.getStringExtra("path"));
        } else if (requestCode == REQUEST_RECORD_VIDEO && resultCode == RESULT_OK) {
            sendFileMessage((byte) 3, data.getStringExtra("path"));
        } else if (requestCode == REQUEST_CHOOSE_PIC && resultCode == RESULT_CHOOSE_FILE) {
            String path = data.getStringExtra("filePath");
            sendFileMessage(isVideoFile(path) ? (byte) 3 : (byte) 4, path);
        } else if (requestCode == REQUEST_CHOOSE_AUDIO && resultCode == RESULT_CHOOSE_FILE) {
            sendFileMessage((byte) 2, data.getStringExtra("filePath"));
        } else if (requestCode == REQUEST_LOCATION && resultCode == RESULT_OK) {
            MessageEntity message = newMessage(groupEntity, (byte) 7, data.getStringExtra("address"));
            message.setLatitude(data.getDoubleExtra("latitude", 0));
            message.setLongitude(data.getDoubleExtra("longitude", 0));
            sendMessageData(groupEntity, message);
        }
    }

    public static boolean isGPSEnable(Context context) {
        String str = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        if (str != null) {
            return str.contains("gps");
        } else {
            return false;
        }
    }

    // ------------------------------------------------------------------ list

    public void initListData() {
        messageList.clear();
        List<MessageEntity> list = messageDao.getNoticeByCount("" + groupEntity.getGroupId(), showCount);
        if (list != null) {
            mergeSendingMessages(list);
            messageList.addAll(list);
        }
        adapter = new ChatMessageAdapter(this, messageList, groupEntity);
        adapter.setLocationListener(new ChatMessageAdapter.LOCATIONCallBack() {
            @Override
            public void onLocation(double latitude, double longitude, String address, String name, long time) {
                Intent intent = new Intent(ChatActivity.this, SeeLocationActivity.class);
                intent.putExtra("latitude", latitude);
                intent.putExtra("longitude", longitude);
                intent.putExtra("address", address);
                intent.putExtra("senderName", name);
                startSideScreen(intent);
            }
        });
        adapter.setMutiDeleteListener(new ChatMessageAdapter.MutiDeleteListener() {
            @Override
            public void onSelect(int position) {
                tv_muti_delete.setText(getString(R.string.ChatActivity_str6) + "(" + position + ")");
            }
        });
        lv_chat.setAdapter(adapter);
        lv_chat.setSelection(messageList.size());
    }

    /**
     * Rows read back from the database while their request is pending keep the sending state, so
     * the adapter does not show them as failed.
     */
    private void mergeSendingMessages(List<MessageEntity> list) {
        for (MessageEntity e : list) {
            for (MessageEntity s : sendingMessageList.values()) {
                if (s.getAutoId() == e.getAutoId() && s.getGroupId() == e.getGroupId()) {
                    e.setMessageState(1);
                }
            }
        }
    }

    private void addOrUpdateMessage(MessageEntity m) {
        if (m == null || m.getGroupId() != groupEntity.getGroupId()) {
            return;
        }
        for (MessageEntity e : messageList) {
            if ((m.getMessageId() != 0 && e.getMessageId() == m.getMessageId())
                    || (m.getAutoId() != 0 && e.getAutoId() == m.getAutoId())) {
                e.setMessageState(m.getMessageState());
                e.setStateCode(m.getStateCode());
                e.setCheck_in_json_data(m.getCheck_in_json_data());
                adapter.notifyDataSetChanged();
                return;
            }
        }
        adapter.addNewOneSort(m);
        lv_chat.setSelection(messageList.size());
    }

    /**
     * A received message while this screen is current: MsgHandler leaves storing it to this
     * screen. The server's copy of a message sent from here is already in the list.
     */
    private void onRevMessage(MessageEntity m) {
        if (m == null) {
            return;
        }
        if (m.getSenderShortNum() == Constants.shortNum && isInList(m)) {
            return;
        }
        if (m.getStateCode() != 15 && m.getMessageType() != 18) {
            long autoId = messageDao.insertMessage2(m, Constants.account);
            m.setAutoId(autoId);
        }
        GroupEntity group = MainActivity.groups.get(m.getGroupId() + "");
        if (group != null && (group.getLastMessageEntity() == null
                || group.getLastMessageEntity().getSendTime() <= m.getSendTime())) {
            group.setLastMessageEntity(m);
        }
        MainActivity.lastMessageMap.put(m.getGroupId() + "", m);
        if (m.getGroupId() == groupEntity.getGroupId()) {
            UserEntity sender = allGroupMembersUserEntity.get("" + m.getSenderShortNum());
            if (sender != null && sender.getRoleType() == 0) {
                normalMemberLastMessgaeTime.put("" + m.getSenderShortNum(), m.getSendTime());
            }
            if (m.getStateCode() != 15 && m.getMessageType() != 18) {
                adapter.addNewOneSort(m);
                lv_chat.setSelection(messageList.size());
            }
        } else if (m.getSenderShortNum() != Constants.shortNum) {
            SharedPreferences sp = getSharedPreferences(Constants.account + "unread_info", MODE_PRIVATE);
            sp.edit().putInt(m.getGroupId() + "", sp.getInt(m.getGroupId() + "", 0) + 1).commit();
        }
        if (MainActivity.handler != null) {
            MainActivity.handler.sendEmptyMessage(30);
        }
    }

    private boolean isInList(MessageEntity m) {
        for (MessageEntity e : messageList) {
            if (m.getMessageId() != 0 && e.getMessageId() == m.getMessageId()) {
                return true;
            }
        }
        return false;
    }

    private void openMessageFile(int messageType, String filePath) {
        if (filePath == null) {
            return;
        }
        Intent intent;
        switch (messageType) {
            case 3:
                intent = new Intent(this, VideoPlayerActivity.class);
                intent.putExtra("path", filePath);
                startSideScreen(intent);
                break;
            case 4:
                intent = new Intent(this, ShowPictureActivity.class);
                intent.putExtra("path", filePath);
                startSideScreen(intent);
                break;
            default:
                // Files (and any other saved type) go to whatever app views their kind.
                try {
                    String ext = MimeTypeMap.getFileExtensionFromUrl(filePath);
                    String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext == null ? "" : ext.toLowerCase());
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(new File(filePath)), mime == null ? "*/*" : mime);
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(this, R.string.ChatActivity_str8, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void setMutiDeleteMode(boolean on) {
        moreEditFlag = on;
        adapter.initDeleteMuti();
        lay_muti_delete.setVisibility(on ? View.VISIBLE : View.GONE);
        lay_input.setVisibility(on ? View.GONE : View.VISIBLE);
        gv_group_function.setVisibility(on || functionEntities.size() == 0 ? View.GONE : View.VISIBLE);
        tv_muti_delete.setText(R.string.ChatActivity_str6);
    }

    private void setSendTarget(UserEntity user) {
        sendTarget = user;
        if (user == null) {
            tv_send_to.setText(R.string.ChatActivity_str1);
        } else {
            tv_send_to.setText("@" + user.getUserName());
        }
    }

    private void hideSoftInput() {
        if (!isHidden) {
            isHidden = true;
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(et_chat_content.getWindowToken(), 0);
        }
    }

    private void clearUnreadCount() {
        try {
            SharedPreferences.Editor editor = getSharedPreferences(Constants.account + "unread_info", MODE_PRIVATE).edit();
            editor.putInt(groupEntity.getGroupId() + "", 0);
            editor.commit();
            if (MainActivity.handler != null) {
                MainActivity.handler.sendEmptyMessage(27);
            }
        } catch (Exception e) {
        }
    }

    private void startSideScreen(Intent intent) {
        isNeedFinished = true;
        startActivity(intent);
    }

    private void startSideScreenForResult(Intent intent, int requestCode) {
        isNeedFinished = true;
        lay_chat_more.setVisibility(View.GONE);
        startActivityForResult(intent, requestCode);
    }

    private boolean isVideoFile(String path) {
        if (path == null) {
            return false;
        }
        String p = path.toLowerCase();
        return p.endsWith(".mp4") || p.endsWith(".3gp") || p.endsWith(".mov") || p.endsWith(".avi") || p.endsWith(".mkv");
    }

    private void dismissProgress() {
        try {
            if (myProgress != null && myProgress.isShowing()) {
                myProgress.dismiss();
            }
        } catch (Exception e) {
        }
    }

    private void showProgress() {
        dismissProgress();
        myProgress = new LoadingDialog(this, R.layout.view_tips_loading2);
        myProgress.setCancelable(true);
        myProgress.setCanceledOnTouchOutside(true);
        myProgress.show();
    }

    private void showInfoDialog(int resId) {
        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
        builder.setCommentStr(resId);
        builder.setTitle(R.string.dialog_title);
        builder.setNegtiveInVisiable(true);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    // ------------------------------------------------------------------ sending

    private MessageEntity newMessage(GroupEntity group, byte type, String content) {
        MessageEntity message = new MessageEntity();
        message.setGroupId(group.getGroupId());
        message.setMessageType(type);
        message.setMessageContent(content == null ? "" : content);
        message.setSenderName(group.getMyAlias());
        message.setSenderShortNum(Constants.shortNum);
        message.setMessageTime(System.currentTimeMillis() / 1000);
        message.setSendTime(System.currentTimeMillis() / 1000);
        message.setMessageState(1);
        if (group == groupEntity && sendTarget != null) {
            message.setReceiverType((byte) 1);
            // The chooser's All row (user id -1) goes as receiver type 1 with an empty list.
            if (sendTarget.getUserId() != -1) {
                message.setRevCount((short) 1);
                message.setRevListString("" + sendTarget.getUserId());
            }
        }
        return message;
    }

    private void sendFileMessage(byte type, String path) {
        if (path == null || path.equals("")) {
            return;
        }
        File file = new File(path);
        if (!file.exists()) {
            Toast.makeText(this, R.string.ChatActivity_str8, Toast.LENGTH_SHORT).show();
            return;
        }
        MessageEntity message = newMessage(groupEntity, type, "");
        message.setFileName(file.getName());
        message.setFileUrl(file.getAbsolutePath());
        message.setFileSize((int) file.length());
        sendMessageData(groupEntity, message);
    }

    /**
     * Stores the message, sends it and shows it when it belongs to the open group. Returns the
     * request sequence, or 0 when offline, where nothing is stored or sent.
     */
    private int sendMessageData(GroupEntity group, MessageEntity message) {
        if (Constants.isOffline) {
            showInfoDialog(R.string.network_error);
            return 0;
        }
        long autoId = messageDao.insertMessage2(message, Constants.account);
        message.setAutoId(autoId);
        int seq = requestSend(group, message);
        if (message.getGroupId() == groupEntity.getGroupId()) {
            adapter.addNewOneSort(message);
            lv_chat.setSelection(messageList.size());
        } else {
            MainActivity.lastMessageMap.put(message.getGroupId() + "", message);
        }
        return seq;
    }

    /**
     * Builds the notice request from the message's own fields. Own files travel as their local
     * path in fileUrl until the reply gives the upload address.
     */
    private int requestSend(GroupEntity group, MessageEntity message) {
        byte[] alias = new byte[64];
        String strAlias = group.getMyAlias();
        if (strAlias == null) {
            strAlias = "";
        }
        System.arraycopy(strAlias.getBytes(), 0, alias, 0, Math.min(strAlias.getBytes().length, 64));
        byte[] shortnum = ByteUtil.int2byte((int) Constants.shortNum);

        List<UserEntity> receivers = null;
        String revList = message.getRevListString();
        if (message.getReceiverType() != 0 && revList != null && !revList.trim().equals("")) {
            receivers = new ArrayList<UserEntity>();
            for (String id : revList.split(",")) {
                try {
                    UserEntity user = new UserEntity();
                    user.setUserId(Long.parseLong(id.trim()));
                    receivers.add(user);
                } catch (Exception e) {
                }
            }
        }
        byte[] location = null;
        if (message.getLatitude() != 0 || message.getLongitude() != 0) {
            location = new byte[16];
            System.arraycopy(ByteUtil.DoubleToArray(message.getLatitude()), 0, location, 0, 8);
            System.arraycopy(ByteUtil.DoubleToArray(message.getLongitude()), 0, location, 8, 8);
        }
        // A managing role sends its manager alias with its alerts, as OngoingAlertActivity does
        // with the releases.
        String managerAlias = null;
        if (message.getMessageType() == 15 && group.getGroupRoleType() != 0
                && group.getManagerAlias() != null && !group.getManagerAlias().trim().equals("")) {
            managerAlias = group.getManagerAlias();
        }
        String remark = message.getCalendarInfoJson();
        if (remark != null && remark.equals("")) {
            remark = null;
        }
        String fileName = message.getFileName();
        if (fileName != null && fileName.equals("")) {
            fileName = null;
        }
        String alertName = message.getAlertName();
        if (alertName != null && alertName.equals("")) {
            alertName = null;
        }
        int seq = MsgHandler.NOTICE_SEND_REQ(group.getGroupId(), message.getMessageType(), message.getMessageContent(),
                fileName, message.getStateCode(), group.getGroupRoleType(), message.getReceiverType(), message.getRevCount(),
                receivers, message.getFileSize(), message.getFileLastTime(), location, message.getReunificationInfo(),
                alertName, 0L, 0, null, null, null, alias, shortnum, managerAlias,
                message.getEmailSubjectBytes(), message.getEmialContentBytes(), remark);
        MsgManager.startTimerTaskMsg(seq);
        sendingMessageList.put(seq + "", message);
        MyLog.write("SendMsg", "sendTime=" + System.currentTimeMillis() + "type=" + message.getMessageType() + "seq=" + seq);
        return seq;
    }

    private void resendMessage(MessageEntity message) {
        if (message == null) {
            return;
        }
        if (Constants.isOffline) {
            showInfoDialog(R.string.network_error);
            return;
        }
        GroupEntity group = message.getGroupId() == groupEntity.getGroupId() ? groupEntity
                : MainActivity.groups.get(message.getGroupId() + "");
        if (group == null) {
            return;
        }
        message.setMessageState(1);
        message.setProgress(0);
        messageDao.updateMessageState(message);
        requestSend(group, message);
        adapter.addResendMessage(message);
    }

    /**
     * Copies a message into another group and sends it there. Media keep their local file, which
     * is uploaded again for the new message.
     */
    private void forwardMessage(MessageEntity source, GroupEntity target) {
        MessageEntity message = newMessage(target, source.getMessageType(), source.getMessageContent());
        message.setReceiverType((byte) 0);
        message.setRevCount((short) 0);
        message.setRevListString("");
        message.setStateCode(source.getStateCode());
        message.setCalendarInfoJson(source.getCalendarInfoJson());
        message.setLatitude(source.getLatitude());
        message.setLongitude(source.getLongitude());
        message.setFileName(source.getFileName());
        message.setFileSize(source.getFileSize());
        message.setFileLastTime(source.getFileLastTime());
        if (source.getMessageType() >= 2 && source.getMessageType() <= 5) {
            String path;
            if (source.getSenderShortNum() == Constants.shortNum) {
                path = source.getFileUrl();
            } else {
                path = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/notice/" + source.getGroupId()
                        + "/download/" + source.getMessageId() + "_" + source.getFileName();
            }
            message.setFileUrl(path);
        }
        sendMessageData(target, message);
    }

    private void showForwardGroups(final MessageEntity source) {
        if (source == null) {
            return;
        }
        final List<GroupEntity> targets = new ArrayList<GroupEntity>();
        for (GroupEntity g : MainActivity.groups.values()) {
            if (!g.isChannel() && !(g.getGroupType() == 9 && g.getGroupRoleType() == 0)) {
                targets.add(g);
            }
        }
        String[] names = new String[targets.size()];
        for (int i = 0; i < targets.size(); i++) {
            names[i] = targets.get(i).getNoticeGroupName();
        }
        new AlertDialog.Builder(this).setTitle(R.string.ChatActivity_str9)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        forwardMessage(source, targets.get(which));
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }

    private void sendSms(String text, int sendType) {
        if (text == null || text.trim().equals("")) {
            return;
        }
        MessageEntity message = newMessage(groupEntity, (byte) 19, text);
        message.setFileSize(sendType);
        sendMessageData(groupEntity, message);
    }

    private void sendEmail(String subject, String content, int sendType) {
        MessageEntity message = newMessage(groupEntity, (byte) 20, subject);
        message.setEmailSubjectBytes((subject == null ? "" : subject).getBytes());
        message.setEmialContentBytes((content == null ? "" : content).getBytes());
        message.setFileSize(sendType);
        sendMessageData(groupEntity, message);
    }

    /**
     * notice_send_res: tag 1 result, 2 notice id, 3 upload address, 9 server time.
     */
    private void onNoticeSendRes(int seq, byte[] data) {
        int result = 0;
        long noticeId = 0;
        long time = 0;
        String fileUrl = null;
        if (data != null && data.length >= 2) {
            int count = ByteUtil.bytesToShort(data, 0);
            int index = 2;
            for (int i = 0; i < count && index + 3 <= data.length; i++) {
                byte tag = data[index];
                int len = ByteUtil.bytesToShort(data, index + 1);
                index += 3;
                if (len < 0 || index + len > data.length) {
                    break;
                }
                byte[] value = new byte[len];
                System.arraycopy(data, index, value, 0, len);
                index += len;
                if (len == 0) {
                    continue;
                }
                switch (tag) {
                    case 1:
                        result = ByteUtil.bytesToInt(value, 0);
                        break;
                    case 2:
                        noticeId = ByteUtil.bytesToLong(value, 0);
                        break;
                    case 3:
                        fileUrl = ByteUtil.getStringFromByteArray(value, 0, len);
                        break;
                    case 9:
                        time = ByteUtil.bytesToInt(value, 0);
                        break;
                    default:
                        break;
                }
            }
        }
        MsgManager.stopTimerTaskMsg(seq);
        panicRequestSeqMap.remove("" + seq);
        final MessageEntity message = sendingMessageList.remove(seq + "");
        if (message == null) {
            return;
        }
        if (result == 1) {
            if (noticeId != 0) {
                message.setMessageId(noticeId);
            }
            if (time != 0) {
                message.setMessageTime(time);
                message.setSendTime(time);
            }
            // Alerts, panics and reunification commands come back through the group state, so
            // the server's copy of those is not skipped.
            if (message.getMessageType() != 15 && message.getMessageType() != 17 && message.getMessageType() != 31) {
                MainActivity.revedMessgeIDs.put(noticeId + "", "");
            }
            boolean hasUpload = fileUrl != null && !fileUrl.trim().equals("")
                    && message.getFileUrl() != null && new File(message.getFileUrl()).exists();
            message.setMessageState(hasUpload ? 3 : 0);
            onSendSucceeded(seq, message);
            if (hasUpload) {
                uploadFile(fileUrl.trim(), message, seq);
            }
        } else {
            message.setMessageState(2);
            onSendFailed(seq, message);
        }
        if (message.getAutoId() != 0) {
            messageDao.updateMessageStateById(message, Constants.account);
        }
        if (message.getAutoId() != 0 && message.getGroupId() == groupEntity.getGroupId()) {
            adapter.updateMessageStateById(message);
        }
        if (message.getAutoId() != 0) {
            MainActivity.lastMessageMap.put(message.getGroupId() + "", message);
        }
    }

    private void onSendSucceeded(int seq, MessageEntity message) {
        if (message.getMessageType() == 17) {
            if (seq == startPanicSeq) {
                panicState = 2;
                MsgManager.stopTimerTaskMsg(MsgUtil.START_PANIC);
                MsgManager.stopTimerTaskMsg(MsgUtil.PANIC_MAP_UPDATA);
                MsgManager.startTimerTaskMsg(MsgUtil.PANIC_MAP_UPDATA);
            } else if (seq == stopPanicSeq) {
                panicState = 0;
                MsgManager.stopTimerTaskMsg(MsgUtil.PANIC_MAP_UPDATA);
            }
            dismissProgress();
        } else if (message.getMessageType() == 31) {
            String gid = "" + message.getGroupId();
            if (message.getStateCode() == 13) {
                MainActivity.ongoingReunification.put(gid, gid);
                if (StartReunificationActivity.handler != null && seq == StartReunificationActivity.sendingReq) {
                    StartReunificationActivity.handler.sendEmptyMessage(3);
                }
            } else if (message.getStateCode() == 14) {
                MainActivity.ongoingReunification.remove(gid);
            }
            removeSubmittingReunification(message, false);
        } else if (message.getMessageType() == 15) {
            dismissProgress();
        }
        functionAdapter.notifyDataSetChanged();
    }

    private void onSendFailed(int seq, MessageEntity message) {
        if (message.getMessageType() == 17) {
            panicState = seq == stopPanicSeq ? 2 : 0;
            dismissProgress();
            showInfoDialog(R.string.ChatActivity_str3);
        } else if (message.getMessageType() == 31) {
            if (StartReunificationActivity.handler != null && seq == StartReunificationActivity.sendingReq) {
                StartReunificationActivity.handler.sendEmptyMessage(4);
            }
            removeSubmittingReunification(message, true);
        } else if (message.getMessageType() == 15) {
            dismissProgress();
        }
    }

    private void onRequestTimeout(int seq) {
        MessageEntity message = sendingMessageList.remove(seq + "");
        if (message == null) {
            return;
        }
        message.setMessageState(2);
        onSendFailed(seq, message);
        if (message.getAutoId() != 0) {
            messageDao.updateMessageState(message);
        }
        adapter.updateUploadProgress(message);
    }

    private void uploadFile(String url, final MessageEntity message, final int seq) {
        final HttpSendFile sendFile = new HttpSendFile(url + "&c=upload", message.getFileUrl(), message,
                new HttpSendFile.HttpSendFileListener() {
                    @Override
                    public void onSuccess(final MessageEntity m, int msgSeq) {
                        myHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                int outSeq = MsgHandler.NOTICE_SEND_OUT_INFO(ByteUtil.longToByte(message.getMessageId()));
                                sendOutMessageMap.put(outSeq + "", message);
                            }
                        });
                    }

                    @Override
                    public void onFail(MessageEntity m, int msgSeq) {
                        myHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                message.setMessageState(2);
                                messageDao.updateMessageStateById(message, Constants.account);
                                adapter.updateUploadProgress(message);
                            }
                        });
                    }

                    @Override
                    public void onProgress(final MessageEntity m) {
                        myHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.updateUploadProgress(message);
                            }
                        });
                    }
                }, seq);
        sendFileList.add(sendFile);
        new Thread() {
            @Override
            public void run() {
                sendFile.UpFileSocket();
            }
        }.start();
    }

    /**
     * notice_send_out_res confirms that the uploaded file went out with its message: tag 1 is the
     * result.
     */
    private void onNoticeSendOutRes(int seq, byte[] data) {
        MessageEntity message = sendOutMessageMap.remove(seq + "");
        if (message == null) {
            return;
        }
        byte[] result = findTag(data, (byte) 1);
        boolean ok = result != null && result.length >= 4 && ByteUtil.bytesToInt(result, 0) == 1;
        message.setMessageState(ok ? 0 : 2);
        message.setProgress(0);
        messageDao.updateMessageStateById(message, Constants.account);
        adapter.updateUploadProgress(message);
    }

    // ------------------------------------------------------------------ group details

    private void onGroupDetails(byte[] data) {
        if (data == null) {
            return;
        }
        byte[] id = findTag(data, (byte) 2);
        if (id != null && id.length >= 8 && ByteUtil.bytesToLong(id, 0) != groupEntity.getGroupId()) {
            return;
        }
        MainActivity.groupDetailsMap.put("" + groupEntity.getGroupId(), data);
        parseGroupDetails(data);
    }

    /**
     * notice_group_info_get_res, as a 2-byte count of tag (1), length (2), value entries. The tags
     * that other readers of this reply already use keep their meaning (1 result, 2 group id, 3
     * parent type, 4 group type, 5 name, 6 role, 7 member timestamp, 8 member list URL, 9 the
     * group's member alias, 10 one message type, 11 the group's manager alias, 0x18 member audit,
     * 28 mute, 35 reunification roles, 37 web type, 39 logo URL, 40 VIP id, 41 VIP code). The
     * group's tip types (0x1D), GPS state (0x20) and alert types (0x26) use the value layouts of
     * NOTICE_GROUP_EDIT_REQ; 12 is the member's own alias in the group, as
     * NOTICE_GROUP_SETTING_REQ set it.
     */
    private void parseGroupDetails(byte[] data) {
        if (data == null || data.length < 2) {
            return;
        }
        int count = ByteUtil.bytesToShort(data, 0);
        int index = 2;
        String memberTimestamp = "";
        String memberUrl = null;
        String memberAlias = null;
        String managerAlias = null;
        String ownAlias = null;
        List<GroupMessageType> msgTypes = new ArrayList<GroupMessageType>();
        List<TipTypeEntity> tipTypes = new ArrayList<TipTypeEntity>();
        List<AlertEntity> alerts = new ArrayList<AlertEntity>();
        Map<String, UserEntity> assigns = null;
        for (int i = 0; i < count && index + 3 <= data.length; i++) {
            byte tag = data[index];
            int len = ByteUtil.bytesToShort(data, index + 1);
            index += 3;
            if (len < 0 || index + len > data.length) {
                break;
            }
            byte[] c = new byte[len];
            System.arraycopy(data, index, c, 0, len);
            index += len;
            if (len == 0) {
                continue;
            }
            try {
                switch (tag) {
                    case 1:
                        if (ByteUtil.bytesToInt(c, 0) == 2) {
                            return;
                        }
                        break;
                    case 3:
                        groupEntity.setGroupParentType(c[0]);
                        break;
                    case 4:
                        groupEntity.setGroupType(c[0]);
                        break;
                    case 5:
                        groupEntity.setNoticeGroupName(new String(c).trim());
                        break;
                    case 6:
                        groupEntity.setGroupRoleType(c[0]);
                        break;
                    case 7:
                        memberTimestamp = len == 8 ? "" + ByteUtil.byteToLong(c) : "" + ByteUtil.bytesToInt(c, 0);
                        break;
                    case 8:
                        memberUrl = new String(c).trim();
                        groupEntity.setMemberUrl(memberUrl);
                        break;
                    case 9:
                        memberAlias = new String(c).trim();
                        break;
                    case 10: {
                        GroupMessageType type = new GroupMessageType();
                        type.setMessageType(c[0]);
                        type.setOperateType(len > 1 ? c[1] : 1);
                        msgTypes.add(type);
                        break;
                    }
                    case 11:
                        managerAlias = new String(c).trim();
                        break;
                    case 12:
                        ownAlias = new String(c).trim();
                        break;
                    case 0x18:
                        groupEntity.setMemebrAuditProperty(c[0]);
                        break;
                    case 28:
                        groupEntity.setMute(c[0] == 1);
                        break;
                    case 0x1D:
                        tipTypes.add(parseTipType(c));
                        break;
                    case 0x20:
                        groupEntity.setGpsState(c[0]);
                        break;
                    case 0x23: {
                        assigns = new HashMap<String, UserEntity>();
                        int n = ByteUtil.bytesToInt(c, 0);
                        for (int k = 0; k < n && 4 + k * 9 + 9 <= len; k++) {
                            byte[] idBytes = new byte[8];
                            System.arraycopy(c, 4 + k * 9, idBytes, 0, 8);
                            UserEntity user = new UserEntity();
                            user.setUserId(ByteUtil.byteToLong(idBytes));
                            user.setReunificationType(c[4 + k * 9 + 8]);
                            user.setNmisRoleType(c[4 + k * 9 + 8]);
                            assigns.put(user.getUserId() + "", user);
                        }
                        break;
                    }
                    case 0x25:
                        groupEntity.setPrivateWebType(c[0]);
                        break;
                    case 0x26: {
                        // sound (1 character), send type (1), name length (2), name
                        AlertEntity alert = new AlertEntity();
                        alert.setAlertSoundType(new String(c, 0, 1));
                        alert.setAlertSendType(c[1]);
                        int nameLen = ByteUtil.bytesToShort(c, 2);
                        alert.setAlertType(new String(c, 4, Math.min(nameLen, len - 4)).trim());
                        alert.setAlertGroupId("" + groupEntity.getGroupId());
                        alerts.add(alert);
                        break;
                    }
                    case 39:
                        groupEntity.setLogoUrl(new String(c).trim());
                        break;
                    case 40:
                        groupEntity.setUserId(new String(c).trim());
                        break;
                    case 41:
                        groupEntity.setVip_code_id(new String(c).trim());
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                MyLog.write(TAG, "group details tag=" + tag + " error=" + e.toString());
            }
        }
        if (memberAlias != null) {
            groupEntity.setMemberAlias(memberAlias);
        }
        if (managerAlias != null) {
            groupEntity.setManagerAlias(managerAlias);
        }
        // The member's own alias comes first; else a managing role speaks with the group's manager
        // alias when it has one, a member with its member alias.
        String myAlias = ownAlias != null ? ownAlias : groupEntity.getGroupRoleType() != 0 ? managerAlias : memberAlias;
        if (myAlias != null && !myAlias.equals("")) {
            groupEntity.setMyAlias(myAlias);
            myAlasString = myAlias;
        }
        groupEntity.setMsgTypeList(msgTypes);
        groupEntity.setTipTyps(tipTypes);
        groupEntity.setAlertEntities(alerts);
        if (assigns != null) {
            selectAssignRoleMap.clear();
            selectAssignRoleMap.putAll(assigns);
            groupEntity.setSelectAssignRoleMap(assigns);
        }
        initTipTypeMaps();
        tv_common_title.setText(groupEntity.getNoticeGroupName());
        initFunctionData();
        if (adapter != null) {
            adapter.setGroupEntity(groupEntity);
        }
        loadMembers(memberUrl, memberTimestamp);
        if (DetailsActivity.handler != null) {
            DetailsActivity.handler.sendEmptyMessage(8);
        }
        if (TipTypesListActivity.handler != null) {
            TipTypesListActivity.handler.sendEmptyMessage(2);
        }
    }

    /**
     * The value of the first entry with this tag in a count + tag/length/value reply, or null.
     */
    private static byte[] findTag(byte[] data, byte tag) {
        if (data == null || data.length < 2) {
            return null;
        }
        int count = ByteUtil.bytesToShort(data, 0);
        int index = 2;
        for (int i = 0; i < count && index + 3 <= data.length; i++) {
            byte t = data[index];
            int len = ByteUtil.bytesToShort(data, index + 1);
            index += 3;
            if (len < 0 || index + len > data.length) {
                return null;
            }
            if (t == tag) {
                byte[] value = new byte[len];
                System.arraycopy(data, index, value, 0, len);
                return value;
            }
            index += len;
        }
        return null;
    }

    public static TipTypeEntity parseTipType(byte[] c) {
        TipTypeEntity tipType = new TipTypeEntity();
        tipType.setTipName(new String(c, 0, 64).trim());
        tipType.setFilePath(new String(c, 64, 64).trim());
        tipType.setUrl(new String(c, 128, 128).trim());
        int revCount = ByteUtil.bytesToShort(c, 256);
        List<UserEntity> revs = new ArrayList<UserEntity>();
        int off = 258;
        for (int k = 0; k < revCount; k++) {
            byte[] idBytes = new byte[8];
            System.arraycopy(c, off, idBytes, 0, 8);
            off += 8;
            UserEntity user = new UserEntity();
            user.setUserId(ByteUtil.byteToLong(idBytes));
            revs.add(user);
        }
        tipType.setRevs(revs);
        tipType.setRevCount(revCount);
        tipType.setDeleteType(c[off]);
        tipType.setPriorityType(c[off + 2]);
        tipType.setBullyType(c[off + 3]);
        tipType.setTipEntities(new ArrayList<TipEntity>());
        return tipType;
    }

    /**
     * Derives the tip lookups the tip screens read from the group's tip types.
     */
    private void initTipTypeMaps() {
        tipLsitTypeMaps.clear();
        tipDeleteRoleType.clear();
        tipManagerTipMap.clear();
        tipDownLoadMap.clear();
        myRevTipList.clear();
        List<TipTypeEntity> tipTypes = groupEntity.getTipTyps();
        if (tipTypes == null) {
            return;
        }
        String dstPath = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + groupEntity.getGroupId() + "/default_tips";
        for (TipTypeEntity tipType : tipTypes) {
            String key = tipType.getTipName().toLowerCase().trim();
            tipLsitTypeMaps.put(key, "" + tipType.getBullyType());
            tipDeleteRoleType.put(key, (byte) tipType.getDeleteType());
            if (tipType.getRevs() != null) {
                for (UserEntity rev : tipType.getRevs()) {
                    if (rev.getUserId() == Constants.shortNum) {
                        tipManagerTipMap.put(key, key);
                        myRevTipList.add(tipType.getTipName());
                        break;
                    }
                }
            }
            Bundle bundle = new Bundle();
            bundle.putString("url", tipType.getUrl());
            bundle.putString("fileName", tipType.getFilePath());
            bundle.putString("dstPath", dstPath);
            bundle.putString("memberTimestamp", groupEntity.getTipTimeStamp() == null ? "" : groupEntity.getTipTimeStamp());
            bundle.putLong("groupId", groupEntity.getGroupId());
            tipDownLoadMap.put(tipType.getTipName(), bundle);
        }
    }

    /**
     * Fetches the member list file when it is missing or older than the reply's timestamp, then
     * reads it into the member statics.
     */
    private void loadMembers(final String url, final String timestamp) {
        final long groupId = groupEntity.getGroupId();
        isDownLoadMemberXmlOver = false;
        new Thread() {
            @Override
            public void run() {
                String path = Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/notice/" + groupId;
                String name = groupId + ".xml";
                File file = new File(path + "/" + name);
                String oldTimestamp = getSharedPreferences("group_members_timestamp_" + Constants.account, MODE_PRIVATE)
                        .getString("" + groupId, "");
                if (url != null && !url.equals("") && (!file.exists() || !oldTimestamp.equals(timestamp))) {
                    new HttpDownload(url, name, path, timestamp, "" + groupId).down(1);
                }
                List<UserEntity> members = null;
                if (file.exists()) {
                    try {
                        members = ReadXmlFile.readBasicGroupMemberXmlFile(file, new HashMap<String, String>());
                    } catch (Exception e) {
                        MyLog.write(TAG, "read members error=" + e.toString());
                    }
                }
                final List<UserEntity> result = members;
                if (handler != null) {
                    myHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (groupEntity == null || groupEntity.getGroupId() != groupId) {
                                return;
                            }
                            if (result != null) {
                                groupMemberList.clear();
                                groupMemberList.addAll(result);
                                groupEntity.setMemberList(new ArrayList<UserEntity>(result));
                            }
                            isDownLoadMemberXmlOver = true;
                            adapter.notifyDataSetChanged();
                            if (DetailsActivity.handler != null) {
                                DetailsActivity.handler.sendEmptyMessage(10);
                            }
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Restores the member lists kept from an earlier visit to the same group; a new group starts
     * empty until its details arrive.
     */
    private void initGroupState() {
        if (groupEntity.getMemberList() != null) {
            groupMemberList.clear();
            groupMemberList.addAll(groupEntity.getMemberList());
        } else {
            groupMemberList.clear();
            allGroupMembersUserEntity.clear();
            managermembersIds.clear();
        }
        selectAssignRoleMap.clear();
        if (groupEntity.getSelectAssignRoleMap() != null) {
            selectAssignRoleMap.putAll(groupEntity.getSelectAssignRoleMap());
        }
        isDownLoadMemberXmlOver = false;
        submitTypeEntities.clear();
        processTypeEntities.clear();
        closeTypeEntities.clear();
        submitTipMap.clear();
        processTipMap.clear();
        closeTipMap.clear();
        initTipTypeMaps();
    }

    // ------------------------------------------------------------------ functions

    private boolean hasMessageType(int type) {
        if (groupEntity.getMsgTypeList() == null) {
            return false;
        }
        for (GroupMessageType t : groupEntity.getMsgTypeList()) {
            if (t.getMessageType() == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * The grid holds the functions the group has switched on: message types 7 (alert), 8
     * (panic) and 9 (tips), check-in, reunification groups (type 6), NIMS groups (type 10) and
     * the group's web pages.
     */
    public void initFunctionData() {
        functionEntities.clear();
        if (hasMessageType(7)) {
            addFunction(1);
        }
        if (hasMessageType(8)) {
            addFunction(2);
        }
        if (hasMessageType(9)) {
            addFunction(3);
        }
        if (groupEntity.getGroupType() != 8) {
            addFunction(4);
        }
        if (groupEntity.getGroupType() == 6) {
            addFunction(5);
        }
        if (groupEntity.getGroupType() == 10) {
            addFunction(6);
        }
        if (groupEntity.getPrivateWebEntities() != null && groupEntity.getPrivateWebEntities().size() > 0) {
            addFunction(7);
        }
        boolean isManager = MsgHandler.isManager(groupEntity.getGroupRoleType());
        lay_send_sms.setVisibility(isManager && hasMessageType(10) ? View.VISIBLE : View.GONE);
        lay_send_email.setVisibility(isManager && hasMessageType(11) ? View.VISIBLE : View.GONE);
        if (functionAdapter == null) {
            functionAdapter = new GroupFunctionAdapter(this, functionEntities);
            gv_group_function.setAdapter(functionAdapter);
        } else {
            functionAdapter.notifyDataSetChanged();
        }
        gv_group_function.setVisibility(functionEntities.size() > 0 && !moreEditFlag ? View.VISIBLE : View.GONE);
    }

    private void addFunction(int type) {
        GroupFunctionEntity entity = new GroupFunctionEntity();
        entity.setType(type);
        functionEntities.add(entity);
    }

    private void onFunctionClick(int type) {
        hideSoftInput();
        switch (type) {
            case 1:
                if (isMyAlertOngoing()) {
                    startActivity(new Intent(this, OngoingAlertActivity.class));
                } else {
                    startActivity(new Intent(this, SendAlertActivity.class));
                }
                break;
            case 2:
                onPanicClick();
                break;
            case 3:
                if (MsgHandler.isManager(groupEntity.getGroupRoleType())) {
                    startActivity(new Intent(this, BullyOrTIPManagerActivity.class));
                } else {
                    Intent intent = new Intent(this, TipTypesListActivity.class);
                    intent.putExtra("listType", 0);
                    intent.putExtra("isOffline", Constants.isOffline);
                    startActivity(intent);
                }
                break;
            case 4: {
                CheckInMessageEntity checkIn = MainActivity.ongoingCheckIn.get("" + groupEntity.getGroupId());
                if (checkIn == null) {
                    showInfoDialog(R.string.ChatActivity_str10);
                } else if (Constants.isOffline) {
                    showInfoDialog(R.string.network_error);
                } else {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("group_id", groupEntity.getGroupId());
                        json.put("check_in_id", checkIn.getCheck_in_id());
                        showProgress();
                        MsgHandler.check_in_selected_status_req(json.toString());
                    } catch (Exception e) {
                    }
                }
                break;
            }
            case 5:
                onReunificationClick();
                break;
            case 6:
                startActivity(new Intent(this, NMISChecklistsActivity.class));
                break;
            case 7:
                startActivity(new Intent(this, GroupWebListActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * The same rule StartReunificationActivity applies: the reunification manager (role 1) starts
     * one or opens the running one; other roles can only join a running one.
     */
    private void onReunificationClick() {
        UserEntity userEntity = selectAssignRoleMap.get("" + Constants.shortNum);
        boolean ongoing = MainActivity.ongoingReunification.get("" + groupEntity.getGroupId()) != null;
        if (userEntity != null && userEntity.getReunificationType() == 1 && !ongoing) {
            startSideScreen(new Intent(this, StartReunificationActivity.class));
        } else if (userEntity != null && ongoing) {
            startSideScreen(new Intent(this, ReunificationOperateActivity.class));
        } else {
            showInfoDialog(R.string.ChatActivity_str26);
        }
    }

    private boolean isMyAlertOngoing() {
        ConcurrentHashMap<String, AlertEntity> alerts = MainActivity.ongoingAlertMaps.get("" + groupEntity.getGroupId());
        if (alerts != null) {
            for (AlertEntity alert : alerts.values()) {
                if (("" + Constants.shortNum).equals(alert.getSenderId())) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isMyPanicOngoing() {
        ConcurrentHashMap<String, Panic> panics = MainActivity.panicMaps.get("" + groupEntity.getGroupId());
        if (panics != null) {
            for (Panic panic : panics.values()) {
                if (panic.getUserId() == Constants.shortNum) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Shows or hides the ongoing bar and refreshes the grid icons from the group's ongoing alerts
     * and panics. The bar counts what OngoingAlertActivity lists: panics only for the managing
     * roles (1 to 3) and in type 8 groups.
     */
    private void refreshEmergencyState() {
        int count = 0;
        ConcurrentHashMap<String, AlertEntity> alerts = MainActivity.ongoingAlertMaps.get("" + groupEntity.getGroupId());
        if (alerts != null) {
            count += alerts.size();
        }
        ConcurrentHashMap<String, Panic> panics = MainActivity.panicMaps.get("" + groupEntity.getGroupId());
        byte role = groupEntity.getGroupRoleType();
        if (panics != null && (groupEntity.getGroupType() == 8 || role == 1 || role == 2 || role == 3)) {
            count += panics.size();
        }
        if (panicState == 2 && !isMyPanicOngoing() && panics != null) {
            panicState = 0;
            MsgManager.stopTimerTaskMsg(MsgUtil.PANIC_MAP_UPDATA);
        }
        if (count > 0) {
            lay_ongoing.setVisibility(View.VISIBLE);
            tv_ongoing.setText(getString(R.string.ChatActivity_str11) + " (" + count + ")");
        } else {
            lay_ongoing.setVisibility(View.GONE);
        }
        if (functionAdapter != null) {
            functionAdapter.notifyDataSetChanged();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    // ------------------------------------------------------------------ panic

    private void onPanicClick() {
        if (Constants.isOffline) {
            showInfoDialog(R.string.network_error);
            return;
        }
        final boolean isStop = isMyPanicOngoing() || panicState == 2;
        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
        builder.setTitle(R.string.dialog_title);
        builder.setCommentStr(isStop ? R.string.ChatActivity_str12 : R.string.ChatActivity_str13);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showProgress();
                if (isStop) {
                    sendPanic(false);
                } else {
                    // The panic goes out when NOTICE_START_PANIC_REQ fires (code 30).
                    panicState = 1;
                    MsgManager.stopTimerTaskMsg(MsgUtil.NOTICE_START_PANIC_REQ);
                    MsgManager.startTimerTaskMsg(MsgUtil.NOTICE_START_PANIC_REQ);
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * A panic is a type 17 message, state 1 to start (with the last GPS fix when there is one)
     * and state 2 to end one's own.
     */
    private void sendPanic(boolean start) {
        if (start && panicState != 1) {
            return;
        }
        String alias = groupEntity.getMyAlias();
        if (alias == null || alias.trim().equals("")) {
            // no alias in the group: the user's name, as others see it on the user's messages
            alias = Constants.loginUser.getName();
        }
        MessageEntity message = newMessage(groupEntity, (byte) 17, getString(R.string.ChatActivity_str5) + " " + alias);
        message.setReceiverType((byte) 0);
        message.setRevCount((short) 0);
        message.setRevListString("");
        message.setStateCode(start ? (byte) 1 : (byte) 2);
        if (start) {
            message.setLatitude(GPSService.latitude);
            message.setLongitude(GPSService.longitude);
        }
        int seq = sendMessageData(groupEntity, message);
        if (seq <= 0) {
            panicState = start ? 0 : panicState;
            dismissProgress();
            return;
        }
        panicRequestSeqMap.put("" + seq, "" + groupEntity.getGroupId());
        if (start) {
            startPanicSeq = seq;
            MsgManager.stopTimerTaskMsg(MsgUtil.START_PANIC);
            MsgManager.startTimerTaskMsg(MsgUtil.START_PANIC);
        } else {
            stopPanicSeq = seq;
            panicState = 3;
        }
    }

    // ------------------------------------------------------------------ reunification

    private void sendReunificationState(byte stateCode, String info) {
        MessageEntity message = newMessage(groupEntity, (byte) 31, info);
        message.setReceiverType((byte) 0);
        message.setRevCount((short) 0);
        message.setRevListString("");
        message.setStateCode(stateCode);
        int seq = sendMessageData(groupEntity, message);
        if (seq <= 0) {
            if (stateCode == 13 && StartReunificationActivity.handler != null) {
                StartReunificationActivity.handler.sendEmptyMessage(4);
            }
            return;
        }
        if (stateCode == 13) {
            StartReunificationActivity.sendingReq = seq;
        }
    }

    /**
     * A student operation is a type 31, state 15 message whose reunification info starts with the
     * operation byte, in the layouts ReunificationOperateActivity reads: operation, 2-byte length,
     * student id (8) [, guardian id (8), guardian name] for most, and operation, student id (8),
     * 2-byte comment length, comment for 7 and 8.
     */
    private void sendReunificationOperate(int what, TreeNode node, String info) {
        if (node == null) {
            return;
        }
        long studentId = 0;
        try {
            studentId = Long.parseLong(node.getId().trim());
        } catch (Exception e) {
        }
        byte operate;
        switch (what) {
            case 51:
                operate = 0x01;
                break;
            case 52:
                operate = 0x02;
                break;
            case 53:
                operate = 0x03;
                break;
            case 55:
                operate = 0x05;
                break;
            case 56:
                operate = 0x06;
                break;
            case 57:
                operate = 0x07;
                break;
            case 61:
                operate = 0x08;
                break;
            case 62:
                operate = 0x09;
                break;
            default:
                operate = 0x0A;
                break;
        }
        byte[] reunificationInfo;
        if (operate == 0x07 || operate == 0x08) {
            String comment = info;
            if (operate == 0x08) {
                comment = node.getInfo_content();
            }
            byte[] commentBytes = (comment == null ? "" : comment).getBytes();
            reunificationInfo = new byte[11 + commentBytes.length];
            reunificationInfo[0] = operate;
            System.arraycopy(ByteUtil.longToByte(studentId), 0, reunificationInfo, 1, 8);
            System.arraycopy(ByteUtil.shortToByte((short) commentBytes.length), 0, reunificationInfo, 9, 2);
            System.arraycopy(commentBytes, 0, reunificationInfo, 11, commentBytes.length);
        } else if (operate == 0x02 || operate == 0x03) {
            long guardianId = 0;
            try {
                guardianId = Long.parseLong(node.getGuardian_id().trim());
            } catch (Exception e) {
            }
            String guardianName = node.getGuardian_name();
            if (guardianName == null || guardianName.trim().equals("")) {
                guardianName = node.getEmergencyContactor();
            }
            byte[] nameBytes = (guardianName == null ? "" : guardianName.trim()).getBytes();
            reunificationInfo = new byte[19 + nameBytes.length];
            reunificationInfo[0] = operate;
            System.arraycopy(ByteUtil.shortToByte((short) (16 + nameBytes.length)), 0, reunificationInfo, 1, 2);
            System.arraycopy(ByteUtil.longToByte(studentId), 0, reunificationInfo, 3, 8);
            System.arraycopy(ByteUtil.longToByte(guardianId), 0, reunificationInfo, 11, 8);
            System.arraycopy(nameBytes, 0, reunificationInfo, 19, nameBytes.length);
        } else {
            reunificationInfo = new byte[11];
            reunificationInfo[0] = operate;
            System.arraycopy(ByteUtil.shortToByte((short) 8), 0, reunificationInfo, 1, 2);
            System.arraycopy(ByteUtil.longToByte(studentId), 0, reunificationInfo, 3, 8);
        }
        MessageEntity message = newMessage(groupEntity, (byte) 31, node.getTitle());
        message.setReceiverType((byte) 0);
        message.setRevCount((short) 0);
        message.setRevListString("");
        message.setStateCode((byte) 15);
        message.setReunificationInfo(reunificationInfo);
        if (Constants.isOffline) {
            ReunificationOperateActivity.submittingIds.remove("" + node.getId());
            showInfoDialog(R.string.network_error);
            return;
        }
        // The command is not a chat line: it is sent without being stored or listed, and
        // ReunificationOperateActivity applies the server's copy.
        submittingReunificationIds.put("" + studentId, node.getId());
        requestSend(groupEntity, message);
    }

    /**
     * A failed command frees its row in ReunificationOperateActivity again; a sent one stays
     * marked until the server's copy moves the student.
     */
    private void removeSubmittingReunification(MessageEntity message, boolean failed) {
        byte[] info = message.getReunificationInfo();
        if (info == null || info.length < 11) {
            return;
        }
        int from = info[0] == 0x07 || info[0] == 0x08 ? 1 : 3;
        long studentId = ByteUtil.byteToLong(java.util.Arrays.copyOfRange(info, from, from + 8));
        String nodeId = submittingReunificationIds.remove("" + studentId);
        if (nodeId != null && failed) {
            ReunificationOperateActivity.submittingIds.remove(nodeId);
        }
    }

    // ------------------------------------------------------------------ tips

    /**
     * Asks for the group's open tips; the reply (code 36) points at the open tip list file.
     */
    private void requestOpenTips() {
        if (Constants.isOffline || !hasMessageType(9)) {
            return;
        }
        isReadingOpenTipList = true;
        open_tip_req_seq = MsgHandler.open_tip_req(ByteUtil.longToByte(groupEntity.getGroupId()));
        MsgHandler.open_tip_req_seq_map.put("" + open_tip_req_seq, groupEntity.getGroupId());
    }

    /**
     * open_tip_res, in the layout of the other file replies of this group (ExtMembersActivity's):
     * tag 1 result, 2 group id, 3 timestamp, 4 URL of the open tip list file.
     */
    private void onOpenTipRes(byte[] data) {
        int result = 0;
        long groupId = groupEntity.getGroupId();
        long timestamp = 0;
        String url = null;
        if (data != null && data.length >= 2) {
            int count = ByteUtil.bytesToShort(data, 0);
            int index = 2;
            for (int i = 0; i < count && index + 3 <= data.length; i++) {
                byte tag = data[index];
                int len = ByteUtil.bytesToShort(data, index + 1);
                index += 3;
                if (len <= 0 || index + len > data.length) {
                    break;
                }
                byte[] value = new byte[len];
                System.arraycopy(data, index, value, 0, len);
                index += len;
                switch (tag) {
                    case 1:
                        result = ByteUtil.bytesToInt(value, 0);
                        break;
                    case 2:
                        groupId = ByteUtil.bytesToLong(value, 0);
                        break;
                    case 3:
                        timestamp = ByteUtil.bytesToLong(value, 0);
                        break;
                    case 4:
                        url = new String(value).trim();
                        break;
                    default:
                        break;
                }
            }
        }
        if (result != 1 || url == null || url.equals("") || groupId != groupEntity.getGroupId()) {
            onOpenTipsRead(groupId, null);
            return;
        }
        final long gid = groupId;
        new DownFileThread(gid, url, "open_tips_" + timestamp + ".xml", new DownFileThread.DownloadCallBack() {
            @Override
            public void onDownloadSuccess(final String path) {
                final List<TipEntity> tips = new ReadXmlFile().readOpenTipFile(new File(path));
                new File(path).delete();
                if (handler != null) {
                    myHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onOpenTipsRead(gid, tips);
                        }
                    });
                }
            }

            @Override
            public void onDownloadFail() {
                if (handler != null) {
                    myHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onOpenTipsRead(gid, null);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Sorts the open tips by state into the submitted (1), processing (2) and closed (3) maps and
     * category lists of TipsManageActivity.
     */
    private void onOpenTipsRead(long groupId, List<TipEntity> tips) {
        isReadingOpenTipList = false;
        if (loadingOpenTipsProgress != null && loadingOpenTipsProgress.isShowing()) {
            loadingOpenTipsProgress.dismiss();
        }
        if (tips == null || groupId != groupEntity.getGroupId()) {
            return;
        }
        submitTipMap.clear();
        processTipMap.clear();
        closeTipMap.clear();
        for (TipEntity tip : tips) {
            Map<String, List<TipEntity>> map = tip.getState() == 1 ? submitTipMap
                    : tip.getState() == 2 ? processTipMap : tip.getState() == 3 ? closeTipMap : null;
            if (map == null) {
                continue;
            }
            List<TipEntity> list = map.get(tip.getTipsName());
            if (list == null) {
                list = new ArrayList<TipEntity>();
                map.put(tip.getTipsName(), list);
            }
            list.add(tip);
            if (tip.getTitle() != null && !tip.getTitle().equals("")) {
                tipTitleMap.put("" + tip.getTipId(), tip.getTitle());
            }
        }
        fillTipTypes(submitTypeEntities, submitTipMap);
        fillTipTypes(processTypeEntities, processTipMap);
        fillTipTypes(closeTypeEntities, closeTipMap);
        int newTipCount = MsgHandler.getAllNewTipCount(tips, groupId);
        getSharedPreferences("tip_" + Constants.account + "_" + groupId, MODE_PRIVATE).edit()
                .putInt("newTipCount", Math.max(newTipCount, 0)).commit();
        functionAdapter.notifyDataSetChanged();
        if (TipsManageActivity.handler != null) {
            TipsManageActivity.handler.sendEmptyMessage(6);
        }
    }

    private void fillTipTypes(List<TipTypeEntity> types, Map<String, List<TipEntity>> map) {
        Map<String, String> expanded = new HashMap<String, String>();
        for (TipTypeEntity type : types) {
            if (type.isExpand()) {
                expanded.put(type.getTipName(), "");
            }
        }
        types.clear();
        for (String name : map.keySet()) {
            TipTypeEntity type = new TipTypeEntity();
            type.setTipName(name);
            type.setTipEntities(map.get(name));
            type.setAllCount(map.get(name).size());
            type.setExpand(expanded.get(name) != null);
            Byte deleteType = tipDeleteRoleType.get(name.toLowerCase().trim());
            if (deleteType != null) {
                type.setDeleteType(deleteType);
            }
            types.add(type);
        }
    }

    // ------------------------------------------------------------------ check-in

    private void onCheckInSelectedStatusRes(String jsonData) {
        dismissProgress();
        try {
            JSONObject json = new JSONObject(jsonData);
            if (json.getInt("result") == 1 && json.getLong("group_id") == groupEntity.getGroupId()) {
                Intent intent = new Intent(this, MemberCheckInActivity.class);
                intent.putExtra("checkInSelectedStatusJson", jsonData);
                startSideScreen(intent);
            } else {
                showInfoDialog(R.string.CheckIn_str2);
            }
        } catch (Exception e) {
        }
    }

    private void onCheckInReportRes(String jsonData) {
        try {
            JSONObject json = new JSONObject(jsonData);
            if (json.getInt("result") != 1) {
                String desc = json.optString("result_desc", "");
                showInfoDialog(desc.equals("CHECK_IN_CLOSED") ? R.string.CheckIn_str2 : R.string.ChatActivity_str3);
            }
        } catch (Exception e) {
        }
    }

    private void updateCheckInMessages(long checkInId, String json, int state) {
        for (MessageEntity e : messageList) {
            if (e.getMessageType() == 100 && e.getCheck_in_id() == checkInId) {
                if (json != null) {
                    e.setCheck_in_json_data(json);
                }
                if (state >= 0) {
                    e.setMessageState(state);
                }
            }
        }
        adapter.notifyDataSetChanged();
        functionAdapter.notifyDataSetChanged();
    }

    // ------------------------------------------------------------------ safety news

    private void subscribeNewsGroup(SafetyNewsEntity safetyNewsEntity) {
        if (safetyNewsEntity == null) {
            return;
        }
        if (MainActivity.groups.get(safetyNewsEntity.getGroup_id().trim()) != null) {
            showInfoDialog(R.string.SubsribeActivity_str8);
            return;
        }
        if (Constants.isOffline) {
            showInfoDialog(R.string.network_error);
            return;
        }
        showProgress();
        subscribeReq = MsgHandler.SERVICE_SUBSCRIBE_REQ(ByteUtil.longToByte(Long.parseLong(safetyNewsEntity.getGroup_id().trim())), null);
    }

    /**
     * Downloads one file of the group (its URL plus "&c=download") into the group's notice folder,
     * through a temporary name that is renamed when complete.
     */
    public static class DownFileThread extends Thread {
        public interface DownloadCallBack {
            void onDownloadSuccess(String path);

            void onDownloadFail();
        }

        long groupId;
        String downUrl;
        String fileName;
        DownloadCallBack callBack;

        public DownFileThread(long groupId, String downUrl, String fileName, DownloadCallBack callBack) {
            this.groupId = groupId;
            this.downUrl = downUrl;
            this.fileName = fileName;
            this.callBack = callBack;
        }

        @Override
        public void run() {
            String dir = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/notice/" + groupId;
            File temp = new File(dir + "/temp__" + fileName);
            HttpURLConnection conn = null;
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                new File(dir).mkdirs();
                conn = (HttpURLConnection) new URL(downUrl + "&c=download").openConnection();
                conn.setConnectTimeout(30000);
                conn.setReadTimeout(30000);
                conn.setInstanceFollowRedirects(true);
                is = conn.getInputStream();
                fos = new FileOutputStream(temp);
                byte[] buffer = new byte[1024];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
                fos.flush();
                fos.close();
                is.close();
                conn.disconnect();
                File dst = new File(dir + "/" + fileName);
                temp.renameTo(dst);
                callBack.onDownloadSuccess(dst.getAbsolutePath());
            } catch (Exception e) {
                MyLog.write("ChatActivity.DownFileThread", "url=" + downUrl + " error=" + e.toString());
                FileUtils.closeQuietly(fos);
                FileUtils.closeQuietly(is);
                if (conn != null) {
                    conn.disconnect();
                }
                temp.delete();
                callBack.onDownloadFail();
            }
        }
    }
}
