/*
 * Lets the user search for notice groups by numeric id or by zip code (typed, or read from a
 * scanned QR code), subscribe to them and cancel existing subscriptions, with the layout and flow
 * chosen by Constants.softClientType. Requests go out through static MsgHandler calls that return
 * a sequence number. Replies come back either as byte buffers posted to the static handler or
 * through JNIMsgProxy listener callbacks, which this activity registers in onResume and removes in
 * onPause. Reply buffers are parsed as a 2-byte entry count followed by type-length-value entries.
 * For client type 1 a subscribe first refreshes the service list and only sends the subscribe
 * request once that list arrives without the chosen group; other types subscribe directly and
 * track each request's seq in SERVICE_SUBSCRIBE_REQ_MAP. The full subscription list can also
 * arrive as a downloaded XML file, which is read and filtered on a background task before it
 * replaces mySubscribServices.
 */
package com.zallania.jalsatec.activity.myservice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.adapter.MyServicesActivityAdapter;
import com.zallania.jalsatec.adapter.SubscribAdapter;
import com.zallania.jalsatec.dialog.LoadingDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.MySubscribService;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.handler.task.MsgManager;
import com.zallania.jalsatec.handler.task.MsgUtil;
import com.zallania.jalsatec.interfaces.ServiceAcceptedListener;
import com.zallania.jalsatec.interfaces.ServiceDeleteListener;
import com.zallania.jalsatec.interfaces.ServiceListReqListener;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.CustomLengthFilter;
import com.zallania.jalsatec.utils.StringUtils;
import com.zallania.jalsatec.widget.qr.CaptureActivity;
import com.zallania.log.MyLog;
import com.zallania.support.DownFileThread;
import com.zallania.support.JNIMsgProxy;
import com.zallania.support.ReadXmlFile;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements View.OnClickListener for the back button, the scanner icon and the two popup rows,
 * and the three service listener interfaces whose callbacks only reach it between onResume and
 * onPause.
 */
public class SubscribeActivity extends BaseActivity implements View.OnClickListener, ServiceListReqListener, ServiceDeleteListener, ServiceAcceptedListener {
    /**
     * Handler message id for a subscribe reply. Its branch reads a one-byte result and closes
     * subscribeProgress only when the reply seq equals subscribeReqSeq. On result 1 it refreshes
     * or marks the list; any other result gives a failure toast.
     */
    private static final int MESSAGE_ID_SERVICE_DELETE_RES = 2;
    /**
     * Handler message id posted by onServiceListRes. Its branch swaps in the delivered
     * subscription list and, for a pending client-type-1 subscribe, decides whether to send the
     * subscribe request.
     */
    private static final int MESSAGE_ID_CHECK_IN_SUB = 3;
    /**
     * Handler message id for a search reply; its branch fills searchResults from the reply and
     * refreshes the SubscribAdapter.
     */
    private static final int MESSAGE_ID_SERVICE_LIST_RES = 1;
    /**
     * Request code passed to startActivityForResult when opening CaptureActivity; onActivityResult
     * ignores results that carry any other code.
     */
    public static final int REQUESTCODE_SCAN = 1;

    TextView tv_title;
    ImageView title_right_imageview;
    ImageView back_btn;
    ImageView img_qrcode_item;
    LinearLayout subscribed_lay;
    /* pop start */
    private View view_qrcode_item;
    /**
     * Created on the first showQrcodeItem call and reused afterwards; its two rows set searchType.
     */
    private PopupWindow popupWindow;
    RelativeLayout lay_groupid;
    RelativeLayout lay_zipcode;
    /* pop end */
    // 0 通过service_id查询 1 通过邮政编码查询
    int searchType = 0;
    private EditText et_search_content;
    TextView tv_error_info;
    /**
     * Progress for the initial list load, for searches and for the XML list download. A search
     * reply, updateListData or the load-failure branch dismisses it.
     */
    LoadingDialog myProgress;
    /**
     * Progress for a subscribe attempt. The subscribe reply closes it only when its seq equals
     * subscribeReqSeq; the list-check branch closes it when the group is already subscribed or the
     * client has gone offline.
     */
    LoadingDialog subscribeProgress;
    /**
     * Progress for a cancel request; onCancel shows it and the delete reply branches (what 7 or 9)
     * close it.
     */
    LoadingDialog deleteSubscribeProgress;
    /**
     * Every update clears and refills this same object and then calls notifyDataSetChanged on
     * myServicesActivityAdapter, which was built on it; the list is never reassigned.
     */
    List<MySubscribService> mySubscribServices = new ArrayList<>();
    MyServicesActivityAdapter myServicesActivityAdapter;
    SubscribAdapter subscribAdapter;
    /**
     * Search hits shown by subscribAdapter. Each parsed search reply clears it first, and so does
     * a successful client-type-1 subscribe.
     */
    List<GroupEntity> searchResults = new ArrayList<>();
    /**
     * Static so code outside this activity can post to it. It is reassigned on each initVariable,
     * so messages go to the most recently created instance.
     */
    public static Handler handler;
    ListView lv_pending_review_subscribes;
    ListView lv_subscribeed_noticegroups;
    LinearLayout lay_main;
    RelativeLayout relay_jalsatec;
    /**
     * True when the soft keyboard is judged hidden. The global layout listener keeps it current,
     * and onCancel reads it so it only toggles the keyboard when the keyboard seems to be open.
     */
    boolean isHidden = false;
    /**
     * Seq of the most recent search or subscribe request; both kinds of request overwrite it. The
     * subscribe-reply branch compares against it to decide which reply closes the dialog and shows
     * toasts.
     */
    int subscribeReqSeq = 0;
    /**
     * Group chosen by a client-type-1 subscribe; -1 means none. The list-check branch only acts
     * when it is above zero, and a successful reply to the latest request resets it.
     */
    public long mSubGroupid = -1;
    /**
     * Hands each downloaded list's state map from the download callback to the what-8 branch under
     * a string key. All access is synchronized on the map itself.
     */
    Map<String, Map<String, MySubscribService>> subScribeListMap = new HashMap<>();
    /**
     * Counter for the keys of subScribeListMap. It is incremented under the same lock, so each
     * successful download gets a distinct key.
     */
    int mySubscribServiceResultsSeq = 0;
    /**
     * Reset to 0 in initVariable. For client types other than 1 it is then set to the seq returned
     * by the first list request.
     */
    public static int subscribe_list_seq = 0;
    /**
     * Maps a subscribe request seq to its group id, both as decimal strings, so the
     * subscribe-reply branch can mark that group as state 1.
     */
    public static Map<String, String> SERVICE_SUBSCRIBE_REQ_MAP = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a ChromeBook the window keeps the screen on while this activity is shown.
        if (Constants.isChromeBook) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        setContentView(R.layout.activity_subscribe);
        // Order matters: initVariable uses the list views and subscribed_lay that initView looked
        // up, and initListeners attaches to back_btn, title_right_imageview and et_search_content.
        initView();
        initVariable();
        initListeners();
    }


    @Override
    protected void onResume() {
        // Set both before and after super.onResume, so the shared context already points here
        // while the base class resumes.
        Constants.mContext = this;
        super.onResume();
        // finish() only schedules the close. The rest of onResume still runs, including listener
        // registration and the list request.
        if (!Constants.isActive) {
            finish();
        }
        // Clears the background unread count and posts what 5 to the main handler, but only when
        // that handler exists.
        if (MsgHandler.mainHandler != null) {
            Message msg = new Message();
            Constants.backgroundUnReadCount = 0;
            msg.what = 5;
            MsgHandler.mainHandler.sendMessage(msg);
        }
        Constants.mContext = this;
        // Registered here and removed in onPause, so the callbacks only reach this screen while it
        // is in the foreground. The adds and removes must stay paired.
        JNIMsgProxy.SERVICE_DELETE_LISTENERS.add(this);
        JNIMsgProxy.ACCEPTED_LISTENERS.add(this);
        JNIMsgProxy.SERVICE_LIST_LISTENERS.add(this);
        // Refreshes the subscription list on each resume; skipped when offline and for client type
        // 2.
        if (!Constants.isOffline && Constants.softClientType != 2) {
            Log.i("lujingang", "MY_SERVICE_LIST_REQ");
            MsgHandler.MY_SERVICE_LIST_REQ();
        }

    }

    private void initView() {
        tv_error_info = findViewById(R.id.tv_error_info);
        lv_subscribeed_noticegroups = findViewById(R.id.lv_subscribeed_noticegroups);
        relay_jalsatec = findViewById(R.id.relay_jalsatec);
        et_search_content = findViewById(R.id.et_search_content);
        // 19 is the digit count of Long.MAX_VALUE (9223372036854775807). A 19-digit id above it
        // still fails Long.parseLong later and is refused there.
        et_search_content.setFilters(new InputFilter[]{new CustomLengthFilter(19)});
        tv_title = findViewById(R.id.tv_common_title);
        back_btn = findViewById(R.id.back_btn);
        back_btn.setVisibility(View.VISIBLE);
        title_right_imageview = findViewById(R.id.iv_update);
        title_right_imageview.setVisibility(View.VISIBLE);
        title_right_imageview.setImageResource(R.mipmap.scaner_black);
        // The scanner icon is hidden on a ChromeBook and for client type 2, so QR entry is not
        // offered there.
        if (Constants.isChromeBook || Constants.softClientType == 2) {
            title_right_imageview.setVisibility(View.GONE);
        }
        tv_title.setText(R.string.main_str54);
        lv_pending_review_subscribes = findViewById(R.id.lv_pending_review_subscribes);
        /* popwindow view init */
        img_qrcode_item = findViewById(R.id.img_qrcode_item);
        // Inflated once here; showQrcodeItem wraps it in the popup and looks up the two rows
        // inside it.
        view_qrcode_item = inflater.inflate(R.layout.pop_show_qrcode_item, null);
        subscribed_lay = findViewById(R.id.subscribed_lay);
        // Stays hidden until a non-empty subscription list arrives through the list-check, what-9
        // or updateListData paths.
        subscribed_lay.setVisibility(View.GONE);
        // Client type 2 also hides relay_jalsatec.
        if (Constants.softClientType == 2) {
            relay_jalsatec.setVisibility(View.GONE);
        }
    }

    private void initVariable() {
        // Reset on every creation so a seq left by an earlier instance is not carried into this
        // one.
        subscribe_list_seq = 0;
        // All three progress dialogs are set cancelable, including by an outside touch. Later
        // branches check isShowing before dismissing, since the user may already have closed one.
        myProgress = new LoadingDialog(SubscribeActivity.this, R.layout.view_tips_loading2);
        myProgress.setCancelable(true);
        myProgress.setCanceledOnTouchOutside(true);

        subscribeProgress = new LoadingDialog(SubscribeActivity.this, R.layout.view_tips_loading2);
        subscribeProgress.setCancelable(true);
        subscribeProgress.setCanceledOnTouchOutside(true);

        deleteSubscribeProgress = new LoadingDialog(SubscribeActivity.this, R.layout.view_tips_loading2);
        deleteSubscribeProgress.setCancelable(true);
        deleteSubscribeProgress.setCanceledOnTouchOutside(true);

        lay_main = findViewById(R.id.lay_main);
        View layout = LayoutInflater.from(this).inflate(R.layout.pop_show_downloading, null);
        TextView tv_tag1 = (TextView) layout.findViewById(R.id.tv_tag1);
        tv_tag1.setText(R.string.subscribeactivity_str1);
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels; // 屏幕宽度（像素）
        int height = metric.heightPixels; // 屏幕高度（像素）
        // Client type 1 shows search hits in lv_pending_review_subscribes. Every other type shows
        // the subscription list in lv_subscribeed_noticegroups and requests that list at once.
        if (Constants.softClientType == 1) {
            subscribAdapter = new SubscribAdapter(SubscribeActivity.this, searchResults);
            subscribAdapter.setOnSubscribeListener(new SubscribAdapter.onSubscribeListener() {

                @Override
                public void onSubscribe(long groupId) {
                    // Offline: show the network error dialog and stop before any state changes.
                    if (Constants.isOffline) {
                        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
                                SubscribeActivity.this);
                        builder.setCommentStr(R.string.network_error);
                        builder.setTitle(R.string.dialog_title);
                        builder.setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.setNegtiveInVisiable(true);
                        builder.create().show();
                        return;
                    }
                    // Stored before the duplicate check; the list-check branch reads it later to
                    // decide what to do once the list arrives.
                    mSubGroupid = groupId;
                    boolean isExist = false;
                    // Scans NoticeGroupsActivity.list linearly. A match means the group is already
                    // there, so the str8 dialog is shown and nothing is sent.
                    for (int i = 0; i < NoticeGroupsActivity.list.size(); i++) {
                        if (NoticeGroupsActivity.list.get(i).getGroupId() == groupId) {
                            isExist = true;
                            break;
                        }
                    }
                    if (isExist) {
                        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
                                SubscribeActivity.this);
                        builder.setTitle(R.string.dialog_title);
                        builder.setCommentStr(R.string.SubsribeActivity_str8);
                        builder.setNegtiveInVisiable(true);
                        builder.setPositiveButton(
                                R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.create().show();
                        return;
                    }
                    // Exceptions from show() are swallowed, so a failure to show the dialog never
                    // blocks the request below.
                    try {
                        if (subscribeProgress != null
                                && !subscribeProgress.isShowing()) {
                            subscribeProgress.show();
                        }
                    } catch (Exception e) {
                    }
                    // No subscribe request is sent here. The list reply reaches the what-3 branch,
                    // which sends SERVICE_SUBSCRIBE_REQ for mSubGroupid only while
                    // subscribeProgress is still showing and the group is not yet in the list.
                    MsgHandler.MY_SERVICE_LIST_REQ();
                }
            });
            lv_pending_review_subscribes.setAdapter(subscribAdapter);
        } else {
            myServicesActivityAdapter = new MyServicesActivityAdapter(SubscribeActivity.this, mySubscribServices);
            myServicesActivityAdapter.setmListener(new MyServicesActivityAdapter.ServiceListener() {

                @Override
                public void onCancel(int position) {
                    // Cancel flow: show the delete progress, close the keyboard if it looks open,
                    // then send the delete with the row's group id as bytes.
                    if (deleteSubscribeProgress != null) {
                        deleteSubscribeProgress.show();
                    }
                    // toggleSoftInput flips the keyboard state, so it is only called when isHidden
                    // says the keyboard is up. Setting isHidden first keeps a quick second tap
                    // from reopening the keyboard before the layout listener catches up.
                    if (!isHidden) {
                        isHidden = true;
                        InputMethodManager imm = (InputMethodManager) SubscribeActivity.this
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    // The reply comes back through onDeleteRes, which posts what 7 or what 9
                    // depending on the client type.
                    MsgHandler.SERVICE_SUBSCRIBE_DELETE_REQ(ByteUtil.longToByte(((MySubscribService) myServicesActivityAdapter
                            .getItem(position)).getGroupId()));
                }

                @Override
                public void onApply(int position) {
                    // Same offline and duplicate guards as the client-type-1 path, but here the
                    // subscribe request is sent directly instead of after a list refresh.
                    if (Constants.isOffline) {
                        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
                                SubscribeActivity.this);
                        builder.setCommentStr(R.string.network_error);
                        builder.setTitle(R.string.dialog_title);
                        builder.setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.setNegtiveInVisiable(true);
                        builder.create().show();
                        return;
                    }
                    // Read by position from mySubscribServices, the same list the adapter was
                    // built on.
                    long groupId = mySubscribServices.get(position).getGroupId();
                    boolean isExist = false;
                    for (int i = 0; i < NoticeGroupsActivity.list.size(); i++) {
                        if (NoticeGroupsActivity.list.get(i).getGroupId() == groupId) {
                            isExist = true;
                            break;
                        }
                    }
                    if (isExist) {
                        try {
                            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
                                    SubscribeActivity.this);
                            builder.setTitle(R.string.dialog_title);
                            builder.setCommentStr(R.string.SubsribeActivity_str8);
                            builder.setNegtiveInVisiable(true);
                            builder.setPositiveButton(
                                    R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            builder.create().show();
                        } catch (Exception e) {
                        }
                        return;
                    }
                    try {
                        if (subscribeProgress != null && !subscribeProgress.isShowing()) {
                            subscribeProgress.show();
                        }
                    } catch (Exception e) {
                    }
                    // The timer task is started before sending; the subscribe-reply branch stops
                    // it on result 1.
                    MsgManager.startTimerTaskMsg(MsgUtil.SERVICE_SUBSCRIBE_REQ);
                    int seq = MsgHandler.SERVICE_SUBSCRIBE_REQ(ByteUtil.longToByte(groupId), null);
                    // Records seq to group id so the reply, which carries only the seq, can find
                    // the row to mark as state 1.
                    SERVICE_SUBSCRIBE_REQ_MAP.put("" + seq, "" + groupId);
                    subscribeReqSeq = seq;
                }
            });
            lv_subscribeed_noticegroups.setAdapter(myServicesActivityAdapter);
            // Starts the first list load for non-type-1 clients and keeps its seq in
            // subscribe_list_seq, with myProgress shown until a reply or failure closes it.
            subscribe_list_seq = MsgHandler.MY_SERVICE_LIST_REQ();
            try {
                if (myProgress != null && !myProgress.isShowing()) {
                    myProgress.show();
                }
            } catch (Exception e) {
            }
        }

        // Created on the main thread in onCreate, so every branch below runs there and may touch
        // views directly. msg.what picks the branch: values 1 to 3 use the named constants, and
        // the rest are literals, several of them posted by callbacks in this class.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MESSAGE_ID_SERVICE_LIST_RES) {
                    try {
                        // The search reply always closes myProgress first, even when the buffer is
                        // too short to parse.
                        if (myProgress != null) {
                            if (myProgress.isShowing()) {
                                myProgress.dismiss();
                            }
                        }
                    } catch (Exception e) {
                    }

                    byte[] data = msg.getData().getByteArray("data");
                    // Layout: a 2-byte entry count, then for each entry a 1-byte type, a 2-byte
                    // length and that many value bytes. A buffer shorter than 2 bytes is ignored
                    // entirely.
                    if (data != null && data.length >= 2) {
                        // 解析接口
                        int offset = 0;
                        byte[] count_bytes = new byte[2];
                        System.arraycopy(data, 0, count_bytes, 0, 2);
                        int count = ByteUtil.bytesToShort(count_bytes, 0);
                        // Defaults to 2, so a reply with entries but no type-1 result entry is
                        // treated like result 2 and shows the str3 dialog.
                        int result = 2;

                        // Cleared before parsing, so each reply replaces the previous hits instead
                        // of adding to them.
                        searchResults.clear();
                        Log.i("lujingang", "搜索结果data.len=" + data.length + "count=" + count);
                        if (count > 0) {
                            offset += 2;// data中开始解析消息

                            for (int i = 0; i < count; i++) {
                                // Stops when fewer than 3 bytes remain for the next type and
                                // length. Example: with data.length 12, offset 9 still fits a
                                // header (9 + 3 = 12) and parsing goes on; offset 10 stops it.
                                if (offset + 3 > data.length) {
                                    break;
                                }
                                byte[] contentTypeBytes = new byte[1];
                                System.arraycopy(data, offset, contentTypeBytes, 0, 1);
                                offset += 1;
                                byte[] bytesLen = new byte[2];
                                System.arraycopy(data, offset, bytesLen, 0, 2);
                                offset += 2;
                                int validLen = ByteUtil.bytesToShort(bytesLen, 0);
                                // A negative length, or one that runs past the buffer end, stops
                                // parsing. Example: at offset 5 with data.length 40, 35 bytes
                                // remain, so length 35 is accepted and 36 is rejected.
                                if (validLen < 0 || validLen > data.length - offset) {
                                    break;
                                }
                                byte[] lenValue = new byte[validLen];
                                System.arraycopy(data, offset, lenValue, 0, validLen);
                                offset += validLen;
                                Log.i("lujingang", "seq=" + contentTypeBytes[0]);
                                // Type 1 carries the search result code and type 2 one group.
                                // Other types are skipped, and their bytes have already been
                                // consumed by offset.
                                switch (contentTypeBytes[0]) {
                                    // 搜索结果
                                    case 0x01:
                                        // A result value shorter than 4 bytes is ignored, and
                                        // result keeps its earlier value.
                                        if (lenValue.length < 4) {
                                            break;
                                        }
                                        result = ByteUtil.bytesToInt(lenValue, 0);
                                        Log.i("lujingang", "搜索结果result=" + result);
                                        break;
                                    case 0x02:
                                        try {
                                            // A group value is an 8-byte id followed by a 64-byte
                                            // name field, 72 bytes in all. A shorter value makes
                                            // arraycopy throw; the catch drops that entry and
                                            // parsing moves on.
                                            byte[] groupIDBytes = new byte[8];
                                            byte[] groupNameBytes = new byte[64];
                                            System.arraycopy(lenValue, 0, groupIDBytes, 0, 8);
                                            System.arraycopy(lenValue, 8, groupNameBytes, 0, 64);
                                            long groupId = ByteUtil.bytesToLong(groupIDBytes, 0);
                                            // Decoded with the platform default charset; trim()
                                            // also strips the zero bytes that pad a name shorter
                                            // than 64 bytes.
                                            String groupName = new String(groupNameBytes).trim();
                                            GroupEntity groupEntity = new GroupEntity();
                                            groupEntity.setNoticeGroupName(groupName);
                                            groupEntity.setGroupId(groupId);
                                            searchResults.add(groupEntity);
                                            Log.i("lujingang", "groupId=" + groupId + "name=" + groupName);
                                        } catch (Exception e) {
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                            // These outcomes only apply when count is above zero. Result 2 shows
                            // the str3 dialog, result 1 is handled below, and any other code shows
                            // nothing.
                            if (result == 2) {
                                try {
                                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
                                            SubscribeActivity.this);
                                    builder.setCommentStr(R.string.SubsribeActivity_str3);
                                    builder.setTitle(R.string.dialog_title);
                                    builder.setNegtiveInVisiable(true);
                                    builder.setPositiveButton(
                                            R.string.ok,
                                            new android.content.DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                    builder.create().show();
                                } catch (Exception e) {
                                }
                            } else if (result == 1) {
                                // With result 1 and no hits, the inline error text appears; the
                                // TextWatcher hides it again on the next edit.
                                if ((searchResults == null || searchResults.size() == 0)
                                        && tv_error_info != null) {
                                    tv_error_info.setText(R.string.SubsribeActivity_str11);
                                    tv_error_info.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        // Refreshes the search list after every buffer of at least 2 bytes,
                        // including one with count 0, which leaves the list empty.
                        subscribAdapter.notifyDataSetChanged();


                    }
                } else if (msg.what == MESSAGE_ID_SERVICE_DELETE_RES) {
                    // Parsed with the same count-type-length layout as the search reply. A null or
                    // 1-byte buffer leaves count 0, so the loop is skipped and result stays 0,
                    // which counts as failure.
                    byte[] data = msg.getData().getByteArray("data");
                    int offset = 0;
                    byte[] count_bytes = new byte[2];
                    int count = 0;
                    if (data != null && data.length >= 2) {
                        System.arraycopy(data, 0, count_bytes, 0, 2);
                        count = ByteUtil.bytesToShort(count_bytes, 0);
                    }
                    // The seq of the request this reply answers; compared with subscribeReqSeq to
                    // tell the latest request from older ones.
                    int seq = msg.getData().getInt("seq");
                    byte result = 0;
                    if (count > 0) {
                        offset += 2;

                        for (int i = 0; i < count; i++) {
                            if (offset + 3 > data.length) {
                                break;
                            }
                            byte[] contentTypeBytes = new byte[1];
                            System.arraycopy(data, offset, contentTypeBytes, 0, 1);
                            offset += 1;

                            byte[] bytesLen = new byte[2];
                            System.arraycopy(data, offset, bytesLen, 0, 2);
                            offset += 2;

                            int validLen = ByteUtil.bytesToShort(bytesLen, 0);
                            if (validLen < 0 || validLen > data.length - offset) {
                                break;
                            }

                            byte[] lenValue = new byte[validLen];
                            System.arraycopy(data, offset, lenValue, 0, validLen);
                            offset += validLen;

                            switch (contentTypeBytes[0]) {
                                case 0x01:
                                    if (lenValue.length < 1) {
                                        break;
                                    }
                                    // Type 1 holds a one-byte result, where 1 means success. Type
                                    // 2 holds text that is only logged.
                                    result = lenValue[0];
                                    Log.i("lujingang", "result=" + result);
                                    break;
                                case 0x02:
                                    String temp = new String(lenValue).trim();
                                    Log.i("lujingang", "info=" + temp);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    try {
                        // Only the reply to the latest request closes the dialog; a late reply to
                        // an earlier request leaves it open.
                        if (seq == subscribeReqSeq && subscribeProgress != null && subscribeProgress.isShowing()) {
                            subscribeProgress.dismiss();
                        }
                    } catch (Exception e) {
                    }
                    // Success: both client paths stop the subscribe timer task.
                    if (result == 1) {
                        // Client type 1 reloads the list while online. For the latest request it
                        // shows the success toast, empties the search box and hits, and clears
                        // mSubGroupid. Because the dialog was already closed above, the refreshed
                        // list does not trigger a second subscribe in the list-check branch.
                        if (Constants.softClientType == 1) {
                            if (!Constants.isOffline) {
                                Log.i("lujingang", "MY_SERVICE_LIST_REQ");
                                MsgHandler.MY_SERVICE_LIST_REQ();
                            }
                            MsgManager.stopTimerTaskMsg(MsgUtil.SERVICE_SUBSCRIBE_REQ);
                            if (seq == subscribeReqSeq) {
                                try {
                                    Toast.makeText(SubscribeActivity.this,
                                            R.string.SubsribeActivity_str7, Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                }
                                et_search_content.setText("");
                                searchResults.clear();
                                subscribAdapter.notifyDataSetChanged();
                                mSubGroupid = -1;
                            }
                        } else {
                            // Other client types show the toast for any successful reply. They
                            // find the requested group through SERVICE_SUBSCRIBE_REQ_MAP by seq
                            // and mark the first row with that id as state 1.
                            MsgManager.stopTimerTaskMsg(MsgUtil.SERVICE_SUBSCRIBE_REQ);
                            try {
                                Toast.makeText(SubscribeActivity.this,
                                        R.string.SubsribeActivity_str7, Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                            }

                            try {
                                String groupIdStr = SERVICE_SUBSCRIBE_REQ_MAP.get("" + seq);
                                if (groupIdStr != null && mySubscribServices != null) {
                                    for (int i = 0; i < mySubscribServices.size(); i++) {
                                        if (groupIdStr.equals("" + mySubscribServices.get(i).getGroupId())) {
                                            mySubscribServices.get(i).setState(1);
                                            if (myServicesActivityAdapter != null) {
                                                myServicesActivityAdapter.notifyDataSetChanged();
                                            }
                                            break;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    } else if (seq == subscribeReqSeq) {
                        // Failure toast only for the latest request; failures of earlier requests
                        // are silent.
                        try {
                            Toast.makeText(SubscribeActivity.this,
                                    R.string.SubsribeActivity_str6, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                        }
                    }
                } else if (msg.what == MESSAGE_ID_CHECK_IN_SUB) {
                    // The list from onServiceListRes replaces mySubscribServices. A null list
                    // counts as empty and hides subscribed_lay.
                    try {
                        List<MySubscribService> list = (List<MySubscribService>) msg.getData().getSerializable("list");
                        if (list == null) {
                            list = new ArrayList<>();
                        }
                        mySubscribServices.clear();
                        mySubscribServices.addAll(list);
                        if (list.size() > 0) {
                            subscribed_lay.setVisibility(View.VISIBLE);
                        } else {
                            subscribed_lay.setVisibility(View.GONE);
                        }
                        if (myServicesActivityAdapter != null) {
                            myServicesActivityAdapter.notifyDataSetChanged();
                        }
                        // Checks whether the pending group is already in the fresh list.
                        boolean isExist = false;
                        for (MySubscribService temp : list) {
                            if (temp.getGroupId() == mSubGroupid) {
                                isExist = true;
                                break;
                            }
                        }
                        // Acts only while a subscribe is pending, meaning subscribeProgress is
                        // open and mSubGroupid is above zero. A list that arrives for any other
                        // reason just refreshes the view.
                        if (subscribeProgress != null && subscribeProgress.isShowing() && mSubGroupid > 0) {
                            if (!isExist) {
                                if (!Constants.isOffline) {
                                    // Not yet subscribed and online: start the timer task and send
                                    // the subscribe. Its seq becomes subscribeReqSeq, so its reply
                                    // will close the dialog.
                                    MsgManager.startTimerTaskMsg(MsgUtil.SERVICE_SUBSCRIBE_REQ);
                                    byte[] bList = ByteUtil.longToByte(mSubGroupid);
                                    subscribeReqSeq = MsgHandler.SERVICE_SUBSCRIBE_REQ(bList, null);
                                } else {
                                    // Offline by now: nothing is sent and the dialog is closed.
                                    if (subscribeProgress != null && subscribeProgress.isShowing()) {
                                        subscribeProgress.dismiss();
                                    }
                                }
                            } else {
                                // Already in the list: close the progress and show the str9
                                // dialog.
                                try {
                                    if (subscribeProgress != null && subscribeProgress.isShowing()) {
                                        subscribeProgress.dismiss();
                                    }
                                } catch (Exception e) {
                                }
                                try {
                                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
                                            SubscribeActivity.this);
                                    builder.setTitle(R.string.dialog_title);
                                    builder.setCommentStr(R.string.SubsribeActivity_str9);
                                    builder.setNegtiveInVisiable(true);
                                    builder.setPositiveButton(
                                            R.string.ok,
                                            new android.content.DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                    builder.create().show();
                                } catch (Exception e) {
                                }
                                // Returning here skips super.handleMessage for this message.
                                return;
                            }
                        }
                    } catch (Exception e) {
                    }
                } else if (msg.what == 4) {
                } else if (msg.what == 5) {
                    // Subscription list reply. Type 1 holds a 4-byte result, type 2 one group,
                    // type 3 a timestamp and type 4 the URL of the full list file. Any exception
                    // while parsing is caught, and the whole message is dropped without the
                    // failure dialog.
                    try {
                        byte[] data = msg.getData().getByteArray("data");
                        Log.i("lujingang", "my_service_list_res data.len=" + data.length);
                        // Keyed by the group id as a decimal string; updateListData looks entries
                        // up by that same key.
                        Map<String, MySubscribService> mySubscribServiceResult = new HashMap<>();
                        // 解析接口
                        int offset = 0;
                        byte[] count_bytes = new byte[2];
                        System.arraycopy(data, 0, count_bytes, 0, 2);
                        int count = ByteUtil.bytesToShort(count_bytes, 0);
                        long timeStamp = 0;
                        String downUrl = "";
                        if (count > 0) {
                            offset += 2;
                            Log.i("lujingang", "count=" + count);
                            for (int i = 0; i < count; i++) {
                                byte[] seqBytes = new byte[1];
                                System.arraycopy(data, offset, seqBytes, 0, 1);
                                offset += 1;

                                byte[] bytesLen = new byte[2];
                                System.arraycopy(data, offset, bytesLen, 0, 2);
                                offset += 2;

                                int validLen = ByteUtil.bytesToShort(bytesLen, 0);
                                byte[] lenValue = new byte[validLen];
                                System.arraycopy(data, offset, lenValue, 0, validLen);
                                offset += validLen;
                                Log.i("lujingang", "seqBytes=" + seqBytes[0]);
                                switch (seqBytes[0]) {
                                    case 0x01:
                                        int result = ByteUtil.bytesToInt(lenValue, 0);
                                        Log.i("lujingang", "result=" + result);
                                        break;
                                    case 0x02: {
                                        // A group value here is 8 id bytes, 64 name bytes and 1
                                        // state byte, 73 bytes in all.
                                        byte[] groupIdBytes = new byte[8];
                                        byte[] groupNameBytes = new byte[64];
                                        byte[] stateBytes = new byte[1];
                                        System.arraycopy(lenValue, 0, groupIdBytes, 0, 8);
                                        System.arraycopy(lenValue, 8, groupNameBytes, 0, 64);
                                        System.arraycopy(lenValue, 8 + 64, stateBytes, 0, 1);

                                        long groupId = ByteUtil.bytesToLong(groupIdBytes, 0);
                                        String groupName = new String(groupNameBytes).trim();
                                        byte state = stateBytes[0];
                                        // Only groups in state 2 go into the map; all other states
                                        // are dropped.
                                        if (state == 2) {
                                            MySubscribService mySubscribService = new MySubscribService();
                                            mySubscribService.setGroupId(groupId);
                                            mySubscribService.setState(state);
                                            mySubscribService.setGroupName(groupName);
                                            Log.i("lujingang", "groupName=" + groupName + "groupId=" + groupId);
                                            mySubscribServiceResult.put("" + groupId, mySubscribService);
                                        }
                                    }
                                    break;
                                    case 0x03:
                                        // Read with bytesToLong from the start of the value. The
                                        // timestamp is passed to the download and saved after it
                                        // succeeds.
                                        timeStamp = ByteUtil.bytesToLong(lenValue, 0);
                                        break;
                                    case 0x04:
                                        // Decoded and trimmed. If no type-4 entry arrives, the
                                        // string stays empty and the load-failure path runs.
                                        downUrl = new String(lenValue).toString().trim();
                                        break;
                                    default:
                                        break;
                                }

                            }
                        }
                        // With a URL, the list file is downloaded and then merged. Without one,
                        // what 6 closes myProgress and shows the failure dialog.
                        if (!downUrl.equals("")) {
                            // Captured as a final reference so the download callback can pass this
                            // reply's state map on later.
                            final Map<String, MySubscribService> mySubscribServiceResults = mySubscribServiceResult;
                            String destFileDir = Constants.getSDPath()
                                    + "/JalsaTec/" + Constants.account;
                            String destFilePath = destFileDir
                                    + "subscribr_list.xml";
                            File file = new File(destFilePath);
                            MyLog.write("lujingang", "opentip timeStamp=" + timeStamp + "old=" + getSharedPreferences(
                                    "subscribe_list_timestamp", Context.MODE_PRIVATE)
                                    .getString("timeStamp", "0"));
                            destFileDir = Constants.getSDPath() + "/JalsaTec/" + Constants.account;
                            File destDir = new File(destFileDir);
                            // Creates the account folder before the download starts.
                            if (!destDir.exists()) {
                                destDir.mkdirs();
                            }
                            // The timestamp string goes to the download and comes back in
                            // onDownloadSuccess, which saves that value.
                            DownFileThread downFileThread = new DownFileThread(
                                    downUrl, destFilePath,
                                    timeStamp + "", "", new DownFileThread.DownloadCallBack() {
                                @Override
                                public void onUpdateProgress() {

                                }

                                @Override
                                public void onDownloadSuccess(String destFilePath, String timeStamp, String versionNo) {
                                    try {
                                        // Stored in the subscribe_list_timestamp preferences;
                                        // commit() writes synchronously. A failure here is
                                        // ignored, and the merge still runs.
                                        SharedPreferences.Editor editor = getSharedPreferences("subscribe_list_timestamp", Context.MODE_PRIVATE).edit();
                                        editor.putString("timeStamp", timeStamp);
                                        editor.commit();
                                    } catch (Exception e) {
                                    }
                                    if (handler != null) {
                                        Message msg = new Message();
                                        msg.what = 8;
                                        String k;
                                        // Locks the map because this callback and the what-8
                                        // branch may run on different threads. Each key is a fresh
                                        // number; for example, the third successful download in
                                        // this instance stores its map under "3".
                                        synchronized (subScribeListMap) {
                                            mySubscribServiceResultsSeq++;
                                            k = "" + mySubscribServiceResultsSeq;
                                            subScribeListMap
                                                    .put(k, mySubscribServiceResults);
                                        }
                                        msg.getData().putString("destFilePath", destFilePath);
                                        msg.getData().putString("key", k);
                                        // The merge itself runs in the what-8 branch on the
                                        // handler thread.
                                        handler.sendMessage(msg);
                                    }
                                }

                                @Override
                                public void onDownloadStart() {

                                }

                                @Override
                                public void onDownloadFail() {
                                    if (handler != null) {
                                        // A failed download ends in the same failure dialog as a
                                        // missing URL.
                                        handler.sendEmptyMessage(6);
                                    }
                                }
                            });
                            downFileThread.start();

                        } else {
                            if (handler != null) {
                                handler.sendEmptyMessage(6);
                            }
                        }
                    } catch (Exception e) {
                    }

                } else if (msg.what == 6) {
                    // Shows the failure dialog only if myProgress is still open, so a failure
                    // after the user closed it stays silent.
                    if (myProgress != null) {
                        if (myProgress.isShowing()) {
                            myProgress.dismiss();
                            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
                                    SubscribeActivity.this);
                            builder.setCommentStr(R.string.load_data_failed);
                            builder.setNegtiveInVisiable(true);
                            builder.setPositiveButton(
                                    R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            builder.create().show();
                        }
                    }
                } else if (msg.what == 7) {
                    // Cancel reply for client type 2, posted by onDeleteRes. It closes the delete
                    // progress, looks up that request's group in MsgHandler.deleteGroupID by
                    // msgSeq, and marks the first matching row as state 0.
                    try {
                        if (deleteSubscribeProgress != null) {
                            if (deleteSubscribeProgress.isShowing()) {
                                deleteSubscribeProgress.dismiss();
                            }
                        }
                    } catch (Exception e) {
                    }

                    try {
                        String msg_seq = msg.getData().getString("msgSeq");

                        String groupIdStr = MsgHandler.deleteGroupID.get("" + msg_seq);
                        for (int i = 0; i < mySubscribServices.size(); i++) {
                            if (("" + mySubscribServices.get(i).getGroupId()).equals(groupIdStr)) {
                                mySubscribServices.get(i).setState(0);
                                break;
                            }
                        }
                        if (myServicesActivityAdapter != null) {
                            myServicesActivityAdapter.notifyDataSetChanged();
                        }

                    } catch (Exception e) {
                    }

                } else if (msg.what == 8) {
                    // Fetches the state map that the download callback stored and starts the
                    // merge; a missing key does nothing.
                    try {
                        String destFilePath = msg.getData().getString("destFilePath");
                        String key = msg.getData().getString("key");
                        Map<String, MySubscribService> keyedResults;
                        synchronized (subScribeListMap) {
                            keyedResults = subScribeListMap.get(key);
                        }
                        if (keyedResults != null) {
                            updateListData(destFilePath, keyedResults);
                        }
                    } catch (Exception e) {
                    }

                } else if (msg.what == 9) {
                    // Cancel reply for the other client types. On result 1 every row with that
                    // group id is removed; any other result only closes the progress.
                    int result = msg.getData().getInt("result");
                    String groupId = msg.getData().getString("groupId");
                    if (deleteSubscribeProgress != null && deleteSubscribeProgress.isShowing()) {
                        deleteSubscribeProgress.dismiss();
                    }
                    if (result == 1 && mySubscribServices != null) {
                        try {
                            // i-- after remove keeps the loop from skipping the row that shifts
                            // into index i. Example: with ids [5, 5, 7], removing the 5 at index 0
                            // moves the second 5 into index 0, and the next pass checks it.
                            for (int i = 0; i < mySubscribServices.size(); i++) {
                                if (("" + mySubscribServices.get(i).getGroupId()).equals("" + groupId)) {
                                    mySubscribServices.remove(i);
                                    i--;
                                }
                            }
                            // subscribed_lay follows the list: visible while rows remain, hidden
                            // when none do.
                            if (mySubscribServices.size() > 0) {
                                subscribed_lay.setVisibility(View.VISIBLE);
                            } else {
                                subscribed_lay.setVisibility(View.GONE);
                            }
                            if (myServicesActivityAdapter != null) {
                                myServicesActivityAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                        }

                    }

                } else if (msg.what == 10) {
                    // Removes the first row with the given group id; an id of 0 is ignored.
                    try {
                        long groupId = msg.getData().getLong("groupID");
                        if (groupId != 0 && mySubscribServices != null) {
                            for (int i = 0; i < mySubscribServices.size(); i++) {
                                if (groupId == mySubscribServices.get(i).getGroupId()) {
                                    mySubscribServices.remove(i);
                                    if (myServicesActivityAdapter != null) {
                                        myServicesActivityAdapter.notifyDataSetChanged();
                                    }
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                    }

                }
                // Passes the message to Handler's default handling, except in the list-check
                // branch that returns early.
                super.handleMessage(msg);
            }
        };


        // Client type 1 also shows its own subscriptions in lv_subscribeed_noticegroups, with
        // cancel only. Apply does nothing here; type 1 subscribes through the search list's
        // onSubscribe.
        if (Constants.softClientType == 1) {
            myServicesActivityAdapter = new MyServicesActivityAdapter(SubscribeActivity.this, mySubscribServices);
            myServicesActivityAdapter.setmListener(new MyServicesActivityAdapter.ServiceListener() {

                @Override
                public void onCancel(int position) {
                    if (deleteSubscribeProgress != null) {
                        deleteSubscribeProgress.show();
                    }
                    if (!isHidden) {
                        isHidden = true;
                        InputMethodManager imm = (InputMethodManager) SubscribeActivity.this
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    MsgHandler.SERVICE_SUBSCRIBE_DELETE_REQ(ByteUtil.longToByte(((MySubscribService) myServicesActivityAdapter
                            .getItem(position)).getGroupId()));
                }

                @Override
                public void onApply(int position) {

                }
            });
            lv_subscribeed_noticegroups.setAdapter(myServicesActivityAdapter);
        }
    }

    /**
     * Routes a cancel reply by client type. Type 2 gets what 7 with msg_seq as msgSeq; other types
     * get what 9 with msg_seq as the group id. The seq argument is carried as the result in both
     * cases.
     */
    @Override
    public void onDeleteRes(int seq, String msg_seq) {
        if (handler != null) {
            Message msg = new Message();
            if (Constants.softClientType == 2) {
                msg.what = 7;
                Bundle bundle = new Bundle();
                bundle.putInt("result", seq);
                bundle.putString("msgSeq", msg_seq);
                msg.setData(bundle);
            } else {
                msg.what = 9;
                Bundle bundle = new Bundle();
                bundle.putInt("result", seq);
                bundle.putString("groupId", msg_seq);
                msg.setData(bundle);
            }
            handler.sendMessage(msg);
        }

    }

    /**
     * The group id is not used. An accepted notice only triggers a list refresh, and only while
     * online.
     */
    @Override
    public void onFreshAccepted(long groupID) {
        if (!Constants.isOffline) {
            Log.i("lujingang", "MY_SERVICE_LIST_REQ");
            MsgHandler.MY_SERVICE_LIST_REQ();
        }
    }

    /**
     * Merges a downloaded XML list with the state map from the same list reply. The file is read
     * and filtered on a background thread, and the result replaces mySubscribServices on the main
     * thread.
     */
    public void updateListData(final String destFilePath, final Map<String, MySubscribService> mySubscribServiceResults) {
        new AsyncTask<String, Void, List<MySubscribService>>() {

            @Override
            protected List<MySubscribService> doInBackground(String... params) {
                try {
                    File file = new File(destFilePath);
                    if (file.exists()) {
                        // An entry is removed when the map holds it with state 1 or when
                        // MainActivity.groups already has that id. An entry the map holds with
                        // state 2 is marked 2; any other entry keeps the state read from the file.
                        List<MySubscribService> list = new ReadXmlFile().readSubscribeFileList(file);
                        for (int i = 0; i < list.size(); i++) {
                            MySubscribService service = list.get(i);
                            MySubscribService mss = mySubscribServiceResults.get("" + service.getGroupId());
                            if ((mss != null && mss.getState() == 1) || MainActivity.groups.get("" + service.getGroupId()) != null) {
                                list.remove(i);
                                // i-- after remove keeps the next entry from being skipped.
                                i--;
                            } else {
                                if (mss != null && mss.getState() == 2) {
                                    service.setState(2);
                                }
                            }
                        }
                        return list;
                    }

                } catch (Exception e) {
                }
                // A missing file or any read error yields null, and onPostExecute then leaves the
                // list and myProgress as they were.
                return null;
            }

            @Override
            protected void onPostExecute(List<MySubscribService> result) {
                if (result != null) {
                    try {
                        if (myProgress != null) {
                            if (myProgress.isShowing()) {
                                myProgress.dismiss();
                            }
                        }
                    } catch (Exception e) {
                    }

                    try {
                        mySubscribServices.clear();
                        mySubscribServices.addAll(result);
                        if (myServicesActivityAdapter != null) {
                            myServicesActivityAdapter.notifyDataSetChanged();
                        }
                        if (result.size() > 0) {
                            subscribed_lay.setVisibility(View.VISIBLE);
                        } else {
                            subscribed_lay.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                    }

                }
                super.onPostExecute(result);
            }

        }.execute("");
    }

    private void initListeners() {
        // Judges keyboard visibility from how much of the window is visible after each layout
        // pass.
        final View decordView = getWindow().getDecorView();
        decordView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect rect = new Rect();
                        decordView
                                .getWindowVisibleDisplayFrame(rect);
                        // Example: a 2000-pixel decor view with an 1800-pixel visible frame gives
                        // 0.9, so isHidden becomes true; an 1100-pixel frame gives 0.55, so
                        // isHidden becomes false.
                        int screenHeight = rect.bottom - rect.top;
                        // 系数大于0.8时认为是隐藏状态
                        if (screenHeight / (double) decordView
                                .getHeight() > 0.8) {
                            isHidden = true;
                        } else {
                            isHidden = false;
                        }
                        Log.i("lujingang", "isHidden=" + isHidden);

                    }
                });
        back_btn.setOnClickListener(this);
        title_right_imageview.setOnClickListener(this);
        // Any edit hides the inline error text left by an empty search result.
        et_search_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (tv_error_info != null) {
                    tv_error_info.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        et_search_content.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts once per Enter press, on the key-down event only.
                if ((keyCode == KeyEvent.KEYCODE_ENTER)
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Hides the keyboard before any check, even when nothing is sent.
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);

                    if (Constants.isOffline) {
                        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
                                SubscribeActivity.this);
                        builder.setCommentStr(R.string.network_error);
                        builder.setTitle(R.string.dialog_title);
                        builder.setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.setNegtiveInVisiable(true);
                        builder.create().show();
                        return false;
                    }
                    // A blank box sends nothing and leaves myProgress closed.
                    if (et_search_content.getText().toString().trim().equals("")) {
                        return false;
                    }
                    // Shown before the search type is checked. For searchType 0, a number that
                    // fails to parse closes it again below.
                    if (myProgress != null) {
                        myProgress.show();
                    }
                    if (searchType == 0) {
                        String temp = et_search_content.getText().toString();
                        if (temp != null && !temp.trim().equals("")) {
                            byte[] serviceId;
                            try {
                                // Any non-digit text, or digits outside the long range, throws
                                // NumberFormatException.
                                serviceId = ByteUtil.longToByte(Long
                                        .parseLong(temp));
                            } catch (NumberFormatException e) {
                                if (myProgress != null && myProgress.isShowing()) {
                                    myProgress.dismiss();
                                }
                                return false;
                            }
                            // The reply arrives as a search result message; subscribeReqSeq now
                            // holds this search's seq.
                            subscribeReqSeq = MsgHandler.SERVICE_SEARCH_REQ(serviceId,
                                    null, null, null, null);
                        }

                    } else if (searchType == 1) {
                        String temp = et_search_content.getText().toString();
                        if (temp != null && !temp.trim().equals("")) {
                            // The zip code is sent as the raw bytes of the text in the platform
                            // default charset.
                            byte[] zipcode = temp.getBytes();
                            subscribeReqSeq = MsgHandler.SERVICE_SEARCH_REQ(null,
                                    null, null, zipcode, null);
                        }
                    }
                }
                // Always false, so the EditText still handles the key itself.
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // img_qrcode_item opens the search-type popup, iv_update opens the scanner, and each popup
        // row closes the popup and sets searchType.
        switch (v.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.img_qrcode_item:
                showQrcodeItem();
                break;
            case R.id.iv_update:
                Intent intent = new Intent();
                intent.setClass(this, CaptureActivity.class);
                // The result comes back to onActivityResult under REQUESTCODE_SCAN, with the code
                // in the qrcode extra.
                intent.putExtra("type", 3);
                startActivityForResult(intent, REQUESTCODE_SCAN);
                break;
            case R.id.lay_groupid:
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                searchType = 0;
                break;
            case R.id.lay_zipcode:
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                searchType = 1;
                break;
        }
    }

    @SuppressLint("NewApi")
    private void showQrcodeItem() {
        // The popup is built and wired only on the first call; later calls just show it again.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(view_qrcode_item,
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lay_groupid = view_qrcode_item.findViewById(R.id.lay_groupid);
            lay_zipcode = view_qrcode_item.findViewById(R.id.lay_zipcode);
            lay_groupid.setOnClickListener(this);
            lay_zipcode.setOnClickListener(this);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            // Outside touch, focus and a background drawable are set on the popup; the interceptor
            // below also closes it on ACTION_OUTSIDE.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setTouchInterceptor(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        popupWindow.dismiss();
                        return true;
                    }
                    return false;
                }
            });
        }
        // Anchored below img_qrcode_item and shifted right by the icon's own x position.
        popupWindow.showAsDropDown(img_qrcode_item, (int) img_qrcode_item.getX(), 0);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, a cancelled scan or any result other than RESULT_OK is ignored.
        if (resultCode == RESULT_OK && requestCode == REQUESTCODE_SCAN) {
            String qrCodeVal = data.getStringExtra("qrcode");
            // The numeric check, the 19-character limit and the range check come before
            // Long.parseLong. A non-numeric or out-of-range code shows the qrcode_error dialog
            // instead.
            if (StringUtils.isNumeric(qrCodeVal) == true && qrCodeVal.length() <= 19 && isParsableLong(qrCodeVal)) {
                et_search_content.setText(qrCodeVal);
                et_search_content.setSelection(qrCodeVal.length());
                // Once the code passes the checks, the search box shows it with the cursor at the
                // end, and a service-id search goes out, as the Enter key does with searchType 0.
                if (qrCodeVal != null && !qrCodeVal.trim().equals("")) {
                    byte[] serviceId = ByteUtil.longToByte(Long.parseLong(qrCodeVal));
                    if (myProgress != null) {
                        if (!myProgress.isShowing()) {
                            myProgress.show();
                        }
                    }
                    subscribeReqSeq = MsgHandler.SERVICE_SEARCH_REQ(serviceId, null, null, null, null);
                }
            } else {
                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
                        SubscribeActivity.this);
                builder.setCommentStr(R.string.qrcode_error);
                builder.setTitle(R.string.dialog_title);
                builder.setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builder.setNegtiveInVisiable(true);
                builder.create().show();
            }
        }
    }

    /**
     * True only when Long.parseLong accepts the text. Example: "9223372036854775808" is all digits
     * and 19 characters long, but returns false here.
     */
    private static boolean isParsableLong(String value) {
        try {
            Long.parseLong(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    protected void onPause() {
        // Unregisters before super.onPause, matching the three adds in onResume, so callbacks stop
        // while the screen is in the background.
        JNIMsgProxy.SERVICE_DELETE_LISTENERS.remove(this);
        JNIMsgProxy.ACCEPTED_LISTENERS.remove(this);
        JNIMsgProxy.SERVICE_LIST_LISTENERS.remove(this);
        super.onPause();
    }

    /**
     * Runs on whatever thread delivers the callback, so it only wraps the list and posts it to the
     * handler as MESSAGE_ID_CHECK_IN_SUB. The list must be Serializable at runtime for the cast to
     * succeed.
     */
    @Override
    public void onServiceListRes(List<MySubscribService> mList) {
        if (handler != null) {
            Message msg = new Message();
            msg.what = SubscribeActivity.MESSAGE_ID_CHECK_IN_SUB;
            Bundle data = new Bundle();
            data.putSerializable("list", (Serializable) mList);
            msg.setData(data);
            handler.sendMessage(msg);
        }
    }

    /**
     * Orders services by group name, trimmed and lower-cased. compare returns only 1 or -1, giving
     * 1 whenever the first name sorts at or after the second.
     */
    private class sortApplyList implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            MySubscribService contact1 = (MySubscribService) o1;
            MySubscribService contact2 = (MySubscribService) o2;
            int i = contact1.getGroupName().trim().toLowerCase().compareTo(contact2.getGroupName().trim().toLowerCase());
            if (i >= 0) {
                return 1;
            }
            return -1;
        }

    }
}
