/*
 * Shows the news feed of one safety channel, lets the user forward a news item into a notice
 * group, and lets the user subscribe to the group a news item names. At start it fills the list
 * with up to 10 stored items from SafetyNewsDao, sends a news request through MsgHandler, and
 * installs a static Handler. That handler dispatches on message codes 1 to 6. Codes 1, 5 and 6
 * parse, store and merge news into the list, 2 opens the forward popup, and 3 and 4 run a
 * subscription. Detail loading runs on SafetyNewsLoadingThread, which reports back through message
 * 6. The shared static queue readingSafetyNewsEntities gates refresh requests until each queued
 * item has finished.
 */
package com.zallania.jalsatec.activity.main;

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
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.db.SafetyNewsDao;
import com.zallania.android.mobile_emergency.app.db.SafetySubscribedChannelDao;
import com.zallania.jalsatec.MyView.PullToRefreshListView;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.adapter.ChannelNewsAdapter;
import com.zallania.jalsatec.adapter.ForwardNoticeGroupsAdapter;
import com.zallania.jalsatec.dialog.LoadingDialog;
import com.zallania.jalsatec.dialog.MyEditDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.entity.SafetyNewsEntity;
import com.zallania.jalsatec.entity.Sponsor;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.jalsatec.utils.SafetyNewsEntityFileCopyUtils;
import com.zallania.jalsatec.utils.SortUtils;
import com.zallania.log.MyLog;
import com.zallania.support.SafetyNewsLoadingBundleThread;
import com.zallania.support.SafetyNewsLoadingThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Most state lives in package-private fields, because anonymous listeners, AsyncTasks and the
 * handler read and write them after the setup methods have returned.
 */
public class SafetyChannelActivity extends BaseActivity {
    /**
     * The layout listener in onResume sets this to true when more than 80% of the window is
     * visible, which the code treats as the keyboard being hidden. The code also forces it to true
     * right before it toggles the keyboard off, so that a second toggle does not open the keyboard
     * again.
     */
    boolean isHidden = true;
    TextView tv_title;
    TextView tv_forword;
    TextView tv_common_title;
    ImageView back_btn;
    ImageView iv_common_right;
    /**
     * The pull-to-refresh list that shows safetyNewsEntities through adapter. Each load path ends
     * with onRefreshComplete so the refresh indicator stops.
     */
    PullToRefreshListView lv_news;
    /**
     * The adapter is built on the safetyNewsEntities list object itself, so later code changes
     * that list in place and then calls notifyDataSetChanged. Replacing the list after this point
     * would leave the adapter showing the old one.
     */
    ChannelNewsAdapter adapter;
    ImageView iv_forward_cancel;
    ListView lv_forward_groups;
    /**
     * The rows shown in the feed, kept sorted with SortUtils.safetyNewsComparator after each
     * change. Merges use news id as the identity, replacing a row with the same id rather than
     * adding a second one.
     */
    List<SafetyNewsEntity> safetyNewsEntities = new ArrayList<SafetyNewsEntity>();
    PopupWindow pop_forward;
    String name = "";
    /**
     * A static queue of news items whose details are being loaded in the background. It is filled
     * by message 5 and cleared by onCreate and by message 6 once every queued item is marked
     * finished. While it holds items, pull-to-refresh sends no new request.
     */
    public static List<SafetyNewsEntity> readingSafetyNewsEntities = new ArrayList<SafetyNewsEntity>();
    /**
     * Created in initVarilad and handed to each SafetyNewsLoadingThread. It turns a finished or
     * failed item into message 6 on the handler.
     */
    SafetyNewsLoadingThread.LoadingListener loadingNewsListener;
    boolean isRefreshing = false;
    /**
     * The oldest push timestamp seen in any batch handled by message 5, where 0 means no batch
     * yet. Pull-to-refresh sends it as last_news_time.
     */
    long lastGetPushTime = 0;
    /**
     * The group chosen in the forward popup, or null when none is selected. The Send button is
     * enabled only while this is set.
     */
    GroupEntity forwardGroupEntity = null;
    /**
     * Static, and replaced each time initVarilad runs. It is created on the main thread in
     * onCreate, so handleMessage and every UI change it makes run on that thread, even when a
     * background thread sends the message.
     */
    public static Handler handler;

    /**
     * Set by the details button and reset by onCreate. When true, onResume finishes this activity,
     * so coming back from the channel details screen closes it.
     */
    public static boolean isNeedStopActivity = false;
    /**
     * Holds the id returned by the most recent MsgHandler.SAFETY_NEWS_REQ call. Both the first
     * request and each online refresh overwrite it.
     */
    public static int news_req_id = 0;
    /**
     * Holds the id returned by the most recent MsgHandler.SERVICE_SUBSCRIBE_REQ call made from
     * message 3.
     */
    public static int subscribeReq = 0;
    /**
     * A new dialog is created for each subscribe request in message 3. Message 4 dismisses it.
     */
    LoadingDialog myProgress;
    /**
     * Shown during setup only when online and when the channel has unread items or nothing is
     * stored. Message 5 dismisses it when nothing is queued; otherwise message 6 dismisses it
     * after the batch completes.
     */
    LoadingDialog ladingNewsProgress;
    /**
     * Read from the intent in initVarilad. It is used as the channel_id of each request, as the
     * filter for message 6, and in preference keys.
     */
    String channelId = "";
    String channel_type = "";

    /**
     * The back arrow in initListener routes here, so both the arrow and the hardware key take the
     * default back path.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The order of these calls matters. initView must run first because initVarilad uses
     * iv_common_right and lv_news. initListener reads channelId and name only when a click or
     * refresh happens, after initVarilad has set channelId.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safety_center);
        // Constants.mContext is read elsewhere in this class, for example by the DAOs in the
        // handler and by the subscribe progress dialog, so it must point at this activity.
        Constants.mContext = this;
        SafetyChannelActivity.isNeedStopActivity = false;
        // Clearing the static queue drops any batch left by an earlier instance, which would
        // otherwise keep onRefresh from sending requests.
        readingSafetyNewsEntities.clear();
        initView();
        initVarilad();
        initListener();
    }

    /**
     * Kept in a field so that each onResume can remove the listener it added before and then add a
     * new one, so listeners do not pile up across resumes.
     */
    ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    @Override
    protected void onResume() {
        Constants.mContext = this;
        if (lv_news != null) {
            // Stops any refresh indicator still running when the user returns to the screen.
            lv_news.onRefreshComplete();
        }
        final View decorView = getWindow().getDecorView();
        // Track whether the soft keyboard is shown by comparing the visible frame with the window height
        if (layoutListener != null) {
            decorView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        }
        // Runs on each global layout change and updates isHidden. showPopForward and its buttons
        // use isHidden to decide whether to hide the keyboard.
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        decorView.getWindowVisibleDisplayFrame(r);

                        int visibleHeight = r.bottom - r.top;
                        int height = decorView.getHeight();
                        // For example, with a window height of 1920, a visible height of 1800
                        // gives 0.9375, so isHidden is true. A visible height of 1000 gives about
                        // 0.52, so the keyboard counts as shown and isHidden is false.
                        double visibleRate = (double) visibleHeight / height;
                        if (visibleRate > 0.8) {
                            isHidden = true;
                        } else {
                            isHidden = false;
                        }
                        Log.i("jdoe", "isHidden=" + isHidden);
                    }
                };
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        super.onResume();
        // The finish check runs after super.onResume. It closes the screen when Constants.isActive
        // is false or when the details screen was opened from here.
        if (!Constants.isActive || SafetyChannelActivity.isNeedStopActivity) {
            SafetyChannelActivity.this.finish();
        }

    }

    /**
     * Finds the title bar views and shows the channel name passed in the intent extra "name". The
     * right-hand icon is made visible here, and initVarilad may hide it again for channel_type
     * "3".
     */
    public void initView() {
        iv_common_right = (ImageView) findViewById(R.id.title_right_imageview);
        iv_common_right.setImageResource(R.drawable.support_more);
        iv_common_right.setVisibility(View.VISIBLE);
        lv_news = (PullToRefreshListView) findViewById(R.id.lv_news);
        tv_title = (TextView) findViewById(R.id.tv_common_title);
        // The name is kept in a field because the details button passes it on to
        // ChannelDetailsActivity.
        name = getIntent().getStringExtra("name");
        tv_title.setText(name);
        back_btn = (ImageView) findViewById(R.id.back_btn);
        back_btn.setVisibility(View.VISIBLE);

    }

    /**
     * Installs three handlers: the details icon, the back arrow, and pull-to-refresh.
     */
    public void initListener() {
        iv_common_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SafetyChannelActivity.this,
                        ChannelDetailsActivity.class);
                intent.putExtra("name", name + "");
                intent.putExtra("channelId", channelId);
                // The flag is set before the details screen starts, so when the user comes back,
                // onResume finishes this activity.
                SafetyChannelActivity.isNeedStopActivity = true;
                startActivity(intent);
            }
        });
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Online, this sends a news request for the channel, but only while no detail batch is
        // queued. Offline, it reloads from the local store, asking for 10 more items than are
        // shown now.
        lv_news.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                if (!Constants.isOffline) {
                    try {
                        // A non-empty queue means a batch from message 5 is still loading, so no
                        // second request is sent until message 6 clears it.
                        if (readingSafetyNewsEntities.size() == 0) {
                            if (safetyNewsEntities.size() > 0) {
                                safetyNewsEntities.get(0);
                            }
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("channel_id", channelId);
                            // Sends the oldest timestamp seen so far as text, which is "0" before
                            // any message 5 batch has been handled.
                            jsonObject.put("last_news_time", "" + lastGetPushTime);
                            Log.i("jdoe", "lastGetPushTime=" + lastGetPushTime);
                            news_req_id = MsgHandler.SAFETY_NEWS_REQ(jsonObject.toString());
                        }
                    } catch (Exception e) {
                    }
                } else {
                    // The offline path reads the database off the UI thread. It then replaces the
                    // whole list on the UI thread, re-sorts it and keeps the scroll position near
                    // what the user saw.
                    new AsyncTask<String, Void, List<SafetyNewsEntity>>() {
                        protected void onPostExecute(
                                List<SafetyNewsEntity> result) {
                            lv_news.onRefreshComplete();
                            // The row count before the reload, used below to work out how many
                            // rows were added.
                            int size = safetyNewsEntities.size();
                            safetyNewsEntities.clear();
                            safetyNewsEntities.addAll(result);
                            Collections.sort(safetyNewsEntities, SortUtils.safetyNewsComparator);
                            adapter.notifyDataSetChanged();
                            // On a first load, the list jumps to position result.size(), which is
                            // the end of the list.
                            if (size == 0) {
                                lv_news.setSelection(result.size());
                            } else {
                                try {
                                    // When the user is at the top, the selection moves down by the
                                    // number of added rows. For example, with 10 shown and 20
                                    // loaded, it selects position 10.
                                    if (result.size() - 1 >= 0 && lv_news.getFirstVisiblePosition() == 0) {
                                        lv_news.setSelection(result.size()
                                                - size);
                                    }
                                } catch (Exception e) {
                                }
                            }
                            super.onPostExecute(result);
                        }

                        protected List<SafetyNewsEntity> doInBackground(
                                String... params) {
                            SafetyNewsDao safetyNewsDao = new SafetyNewsDao(
                                    SafetyChannelActivity.this);
                            // Asks for the current count plus 10. With 10 rows shown it requests
                            // up to 20, so each offline pull extends the list by up to 10 stored
                            // items.
                            List<SafetyNewsEntity> result = safetyNewsDao
                                    .getNewsByChannelsID(channelId,
                                            safetyNewsEntities.size() + 10);
                            return result;
                        }

                        ;
                    }.execute();
                }
            }
        });
    }

    /**
     * Created in initVarilad. It is cancelable, and the forward AsyncTask checks whether it is
     * still showing to decide whether to go on.
     */
    LoadingDialog forwardProgress;

    /**
     * Opens ChatActivity for the chosen group with the message to forward, unless the device is
     * offline, in which case it only shows a network error dialog. A message of type 1 with state
     * code 18 or 19 first goes through a text dialog, and the entered text is stored in its
     * calendar info JSON. targetGroup must not be null; the Send button that leads here is enabled
     * only after a group is selected.
     */
    private synchronized void operateForwardMessageData(final MessageEntity forwardMessageEntity, final GroupEntity targetGroup) {
        if (Constants.isOffline) {
            final MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
                    SafetyChannelActivity.this);
            builder.setCommentStr(R.string.network_error);
            builder.setTitle(R.string.dialog_title);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setNegtiveInVisiable(true);
            builder.create().show();
            // Offline, nothing is forwarded and no chat screen opens.
            return;
        }
        // Message 2 builds its message with type 1 and state code 19, so a news forward started
        // from this screen always takes this dialog branch.
        if (forwardMessageEntity.getMessageType() == 1
                && (forwardMessageEntity.getStateCode() == 19 || forwardMessageEntity
                .getStateCode() == 18)) {
            final MyEditDialog.Builder builder = new MyEditDialog.Builder(
                    SafetyChannelActivity.this);
            builder.setTitle(R.string.forward_news_dialog_title);
            builder.clearHint(true);
            builder.setHint(getString(R.string.forward_hint_info));
            builder.setEnterKeyEnable(false);
            // The forward text is limited to 200 characters, and the Enter key is disabled so the
            // text stays on one line.
            builder.setEditTextMaxLen(200);
            builder.setPositiveButton(R.string.forward_share,
                    new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                            // The dialog text is read from the static MyEditDialog.info after the
                            // dialog is dismissed.
                            String forward_info = MyEditDialog.info;
                            try {
                                // Removing and then putting forward_info replaces any text from an
                                // earlier forward. If the stored JSON cannot be parsed, the
                                // message keeps its old JSON and forwarding still goes ahead.
                                JSONObject jsonObject = new JSONObject(forwardMessageEntity.getCalendarInfoJson());
                                jsonObject.remove("forward_info");
                                jsonObject.put("forward_info", forward_info);
                                forwardMessageEntity.setCalendarInfoJson(jsonObject.toString());
                                MyLog.write("forwardNews", "json=" + jsonObject.toString());
                            } catch (Exception e) {
                            }
                            // Finds the group in NoticeGroupsActivity.list by comparing group ids
                            // as strings. The last match wins, and when there is no match no chat
                            // screen opens.
                            GroupEntity groupEntity = null;
                            for (int i = 0; i < NoticeGroupsActivity.list.size(); i++) {
                                if ((NoticeGroupsActivity.list.get(i)
                                        .getGroupId() + "").equals(targetGroup
                                        .getGroupId() + "")) {
                                    groupEntity = NoticeGroupsActivity.list
                                            .get(i);
                                }
                            }
                            if (groupEntity != null) {
                                Bundle mBundle = new Bundle();
                                mBundle.putSerializable("groupEntity",
                                        groupEntity);
                                Intent intent = new Intent(
                                        SafetyChannelActivity.this,
                                        ChatActivity.class);
                                intent.putExtras(mBundle);
                                intent.putExtra("forwardMessageEntity",
                                        forwardMessageEntity);
                                // The chat screen is started with FLAG_ACTIVITY_NEW_TASK, and the
                                // group and message travel as serializable extras.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        }
                    });
            builder.setNegativeButton(R.string.cancel,
                    new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        } else {
            // Message types or state codes outside the dialog case skip the text prompt. The same
            // lookup by group id then opens the chat directly.
            GroupEntity groupEntity = null;
            for (int i = 0; i < NoticeGroupsActivity.list.size(); i++) {
                if ((NoticeGroupsActivity.list.get(i).getGroupId() + "")
                        .equals(targetGroup.getGroupId() + "")) {
                    groupEntity = NoticeGroupsActivity.list.get(i);
                }
            }
            if (groupEntity != null) {
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("groupEntity", groupEntity);
                Intent intent = new Intent(SafetyChannelActivity.this,
                        ChatActivity.class);
                intent.putExtras(mBundle);
                intent.putExtra("forwardMessageEntity", forwardMessageEntity);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }

    }

    /**
     * Builds and shows a full-screen popup that lists groups the news can be forwarded to.
     * Selecting a group enables Send. Send copies the news files in the background and then calls
     * operateForwardMessageData, unless the progress dialog was dismissed first.
     */
    private void showPopForward(final MessageEntity forward) {
        MyLog.write("Forward", "Forward1");
        // toggleSoftInput flips the keyboard state, so it is called only when isHidden says the
        // keyboard is open. Calling it while the keyboard is hidden would open it.
        if (!isHidden) {
            isHidden = true;
            // Hide the soft keyboard
            InputMethodManager imm = (InputMethodManager) SafetyChannelActivity.this
                    .getSystemService(INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        View view = LayoutInflater.from(SafetyChannelActivity.this).inflate(
                R.layout.pop_show_forward, null);
        tv_forword = (TextView) view.findViewById(R.id.tv_send);
        tv_forword.setVisibility(View.VISIBLE);
        tv_forword.setText(R.string.Send);
        // Send starts disabled and grey. The adapter callbacks below enable it on selection and
        // disable it again on deselection.
        tv_forword.setEnabled(false);
        tv_forword.setTextColor(getResources().getColor(R.color.gray));
        tv_common_title = (TextView) view.findViewById(R.id.tv_common_title);
        tv_common_title.setText(R.string.forward_news_activity_title);

        iv_forward_cancel = (ImageView) view.findViewById(R.id.back_btn);
        lv_forward_groups = (ListView) view
                .findViewById(R.id.lv_forward_groups);
        // Builds the forward target list. It leaves out groups that have group type 9 together
        // with role type 0, and any group where isChannel is true. If an exception occurs, the
        // list keeps only the groups added before it.
        List<GroupEntity> list = new ArrayList<GroupEntity>();
        try {
            for (int i = 0; i < NoticeGroupsActivity.list.size(); i++) {
                GroupEntity groupEntity = NoticeGroupsActivity.list.get(i);
                if ((groupEntity.getGroupType() == 9 && groupEntity
                        .getGroupRoleType() == 0) || groupEntity.isChannel()) {
                    // do nothing
                } else {
                    list.add(groupEntity);
                }
            }
        } catch (Exception e) {
        }
        // This local adapter drives only the popup's group list and is separate from the news
        // adapter field.
        ForwardNoticeGroupsAdapter adapter = new ForwardNoticeGroupsAdapter(
                SafetyChannelActivity.this, list,
                new ForwardNoticeGroupsAdapter.NoticeGroupSelectListener() {
                    @Override
                    public void onSelect(GroupEntity groupEntity) {
                        // Remembers the chosen group for the Send handler and the file copy.
                        forwardGroupEntity = groupEntity;
                        tv_forword.setEnabled(true);
                        tv_forword
                                .setTextColor(getResources().getColor(R.color.blue_text_color));
                    }

                    @Override
                    public void onCancelSelect() {
                        // Deselecting clears the target and disables Send again, so the copy code
                        // never runs with a null group from this popup.
                        forwardGroupEntity = null;
                        tv_forword.setEnabled(false);
                        tv_forword.setTextColor(getResources().getColor(R.color.gray));
                    }
                });
        lv_forward_groups.setAdapter(adapter);
        tv_forword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isHidden) {
                    isHidden = true;
                    // Hide the soft keyboard
                    InputMethodManager imm = (InputMethodManager) SafetyChannelActivity.this
                            .getSystemService(INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0,
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // The progress dialog is shown before the popup closes, and it doubles as the
                // signal to continue: onPostExecute forwards only while it is still showing.
                if (forwardProgress != null) {
                    forwardProgress.show();
                }
                try {
                    pop_forward.dismiss();
                } catch (Exception e) {
                }
                // The file copy runs off the UI thread. If the user cancels the progress dialog
                // before the copy ends, isShowing is false and the forward is dropped.
                new AsyncTask<Void, Void, Void>() {
                    protected void onPostExecute(Void result) {
                        try {
                            if (forwardProgress != null && forwardProgress.isShowing()) {
                                forwardProgress.dismiss();
                                // Forwards with forwardGroupEntity as read at the end of the copy,
                                // which is the group the copy used.
                                operateForwardMessageData(forward, forwardGroupEntity);
                            }
                        } catch (Exception e) {
                        }
                        super.onPostExecute(result);
                    }

                    ;

                    // The news JSON is parsed first to get its news id. The files downloaded for
                    // that news are then copied from
                    // "<sd>/JalsaTec/<account>/News/download/<channelId>/<newsId>" for the chosen
                    // group.
                    protected Void doInBackground(Void... params) {
                        // initSafetyNews fills a new entity from the message's calendar info JSON
                        // so that its news id can build the source folder and name the copy.
                        SafetyNewsEntity safetyNewsEntity = new SafetyNewsEntity();
                        SafetyNewsLoadingBundleThread.initSafetyNews(
                                safetyNewsEntity,
                                forward.getCalendarInfoJson(),
                                null);
                        // The destination is keyed by the chosen group's id as text together with
                        // the news id.
                        SafetyNewsEntityFileCopyUtils.safetyNewsFileCopy(FileUtils.getSDPath() + "/JalsaTec/"
                                        + Constants.account + "/News/download/"
                                        + channelId
                                        + "/" + safetyNewsEntity.getNews_id(),
                                forwardGroupEntity.getGroupId() + "",
                                safetyNewsEntity.getNews_id());
                        return null;
                    }

                    ;
                }.execute(new Void[]{});
            }
        });
        // Cancel only hides the keyboard if it is open and closes the popup; nothing is forwarded.
        iv_forward_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isHidden) {
                    isHidden = true;
                    // Hide the soft keyboard
                    InputMethodManager imm = (InputMethodManager) SafetyChannelActivity.this
                            .getSystemService(INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0,
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
                try {
                    pop_forward.dismiss();
                } catch (Exception e) {
                }

            }
        });
        // The popup is first sized to the screen dimensions from ChatActivity, and then setWidth
        // and setHeight below make it MATCH_PARENT.
        pop_forward = new PopupWindow(view, ChatActivity.mScreenWidth,
                ChatActivity.mScreenHeight);
        // A touch outside the popup closes it and consumes the event, so the touch does not reach
        // the feed behind it.
        pop_forward
                .setTouchInterceptor(new android.view.View.OnTouchListener() {
                    @Override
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
        pop_forward
                .setOnDismissListener(new android.widget.PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                    }
                });
        pop_forward.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pop_forward.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        pop_forward.setTouchable(true);
        pop_forward.setFocusable(true);
        pop_forward.setOutsideTouchable(true);
        // A background drawable is set because PopupWindow needs one to react to outside touches
        // and the back key by dismissing.
        pop_forward.setBackgroundDrawable(new BitmapDrawable());
        pop_forward.setAnimationStyle(R.style.pop_style);
        pop_forward.showAtLocation(tv_common_title, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Sets up the progress dialogs and the loading listener, reads the channel extras, fills the
     * list from the local store, sends the first news request and installs the message handler.
     * onCreate calls it after initView, whose views it uses.
     */
    public void initVarilad() {
        forwardProgress = new LoadingDialog(SafetyChannelActivity.this,
                R.layout.view_tips_loading2);
        forwardProgress.setCancelable(true);
        forwardProgress.setCanceledOnTouchOutside(true);
        // SafetyNewsLoadingThread calls this listener for each queued item. Each call becomes
        // message 6 so that the completion check and list update run on the handler.
        loadingNewsListener = new SafetyNewsLoadingThread.LoadingListener() {
            @Override
            public void loadingSuccess(SafetyNewsEntity safetyNewsEntity) {
                // The finished entity travels in the message bundle as a Serializable under
                // "safetyNewsEntity", the key message 6 reads.
                Message message = new Message();
                message.getData().putSerializable("safetyNewsEntity", safetyNewsEntity);
                message.what = 6;
                // No message is sent while handler is null.
                if (handler != null) {
                    handler.sendMessage(message);
                }
            }

            @Override
            public void loadingFailed(SafetyNewsEntity safetyNewsEntity) {
                // Marks the failed item finished in the queue. Matching needs both the current
                // channel and the same news id.
                for (int i = 0; i < readingSafetyNewsEntities.size(); i++) {
                    SafetyNewsEntity entity = readingSafetyNewsEntities.get(i);
                    if (entity.getChannel_id().equals(channelId)) {
                        if (entity.getNews_id().equals(safetyNewsEntity.getNews_id())) {
                            entity.setReadingFinished(true);
                        }
                    }
                }
                // A failed item also finishes its place in the batch, so message 6 runs the
                // completion check for it as it does for a loaded one.
                loadingSuccess(safetyNewsEntity);
            }
        };
        channelId = getIntent().getStringExtra("channelId");
        channel_type = getIntent().getStringExtra("channel_type");
        // Channels of type "3" hide the details icon, so ChannelDetailsActivity cannot be opened
        // from them.
        if (channel_type != null && channel_type.equals("3")) {
            iv_common_right.setVisibility(View.GONE);
        }
        // The list is loaded and sorted before the adapter is built. This is the only point where
        // the field is replaced rather than changed in place.
        safetyNewsEntities = new SafetyNewsDao(this).getNewsByChannelsID(channelId, 10);
        Collections.sort(safetyNewsEntities,SortUtils.safetyNewsComparator);
        adapter = new ChannelNewsAdapter(SafetyChannelActivity.this,
                safetyNewsEntities);
        lv_news.setAdapter(adapter);
        // With more than one stored row, the list starts scrolled to the end.
        if (safetyNewsEntities.size() > 1) {
            if (lv_news != null) {
                lv_news.setSelection(lv_news.getCount());
            }
        }
        ladingNewsProgress = new LoadingDialog(SafetyChannelActivity.this,
                R.layout.view_tips_loading2);
        ladingNewsProgress.setCancelable(true);
        ladingNewsProgress.setCanceledOnTouchOutside(true);
        // The first request carries only channel_id, with no last_news_time. The unread count is
        // read from the preferences file named after the account plus "unread_info", under the key
        // "channel_" followed by the channel id, and defaults to 0.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("channel_id", channelId);
            news_req_id = MsgHandler.SAFETY_NEWS_REQ(jsonObject.toString());
            SharedPreferences preferences = getSharedPreferences(Constants.account + "unread_info", MODE_PRIVATE);
            int unreadCount = preferences.getInt("channel_" + channelId, 0);
            if (!Constants.isOffline) {
                // The loading dialog appears only online, and only when there is unread news or
                // nothing stored yet. For example, with 3 unread or an empty list it shows; with 0
                // unread and 10 stored rows it does not.
                if (unreadCount > 0 || safetyNewsEntities.size() == 0) {
                    ladingNewsProgress.show();
                }
            }

        } catch (Exception e) {
        }
        // Message codes: 1 is a full news list to store and merge, 2 starts a forward, 3 starts a
        // subscription, 4 ends a subscription, 5 is a news list to queue for detail loading, and 6
        // is one finished item.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                // Message 1 carries the news JSON under "jsonData". It is parsed and stored in the
                // background, then merged into the list on the UI thread.
                if (msg.what == 1) {
                    final String jsonData = msg.getData().getString("jsonData");
                    new AsyncTask<String, Void, List<SafetyNewsEntity>>() {
                        protected void onPostExecute(
                                List<SafetyNewsEntity> result) {
                            try {
                                // Receiving the list resets the channel's unread count to 0 in the
                                // same preferences file that initVarilad reads.
                                SharedPreferences.Editor edit = getSharedPreferences(
                                        Constants.account + "unread_info",
                                        Context.MODE_PRIVATE).edit();
                                edit.putInt(
                                        "channel_" + channelId,
                                        0);
                                edit.commit();
                            } catch (Exception e) {
                            }
                            // Items whose news id is already shown replace that row and are
                            // removed from result, so only new ids are added below. For example,
                            // with rows A and B shown and a result of B and C, row B is replaced
                            // and only C is added.
                            try {
                                for (int i = 0; i < result.size(); i++) {
                                    SafetyNewsEntity entity2 = result.get(i);
                                    for (int j = 0; j < safetyNewsEntities.size(); j++) {
                                        SafetyNewsEntity entity = safetyNewsEntities.get(j);
                                        if (entity2.getNews_id().equals(entity.getNews_id())) {
                                            safetyNewsEntities.set(j, entity2);
                                            result.remove(i);
                                            i--;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                            }
                            int size = safetyNewsEntities.size();
                            safetyNewsEntities.addAll(result);
                            // Sorting after the append puts new rows in comparator order rather
                            // than arrival order.
                            Collections.sort(safetyNewsEntities, SortUtils.safetyNewsComparator);
                            adapter.notifyDataSetChanged();
                            lv_news.onRefreshComplete();
                            // When the user is at the top, the selection moves down by the number
                            // of new rows, so what they were looking at stays in view.
                            if (result.size() >= 0) {
                                if (result
                                        .size() - 1 >= 0 && lv_news.getFirstVisiblePosition() == 0) {
                                    lv_news.setSelection(result.size());
                                }
                            }
                            super.onPostExecute(result);
                        }

                        ;

                        // Parses each element of the "news" array into an entity. The ten fields
                        // read with get() are required; each media url, group_id and sponsors
                        // field is optional and has its own try. If a required field is absent,
                        // the exception leaves the loop: later items are skipped and the insert
                        // below does not run, but items parsed so far are still returned.
                        protected List<SafetyNewsEntity> doInBackground(
                                String... params) {
                            List<SafetyNewsEntity> result = new ArrayList<SafetyNewsEntity>();
                            List<SafetyNewsEntity> allSafetyNewsEntities = new ArrayList<SafetyNewsEntity>();
                            try {
                                JSONObject jsonObject = new JSONObject(jsonData);
                                JSONArray jsonArray = jsonObject
                                        .getJSONArray("news");
                                SafetyNewsDao safetyNewsDao = new SafetyNewsDao(
                                        SafetyChannelActivity.this);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    SafetyNewsEntity safetyNewsEntity = new SafetyNewsEntity();
                                    JSONObject jsonObject2 = jsonArray
                                            .getJSONObject(i);
                                    String channel_id = jsonObject2.get("channel_id").toString();
                                    String news_id = jsonObject2.get("news_id").toString();
                                    String push_timestamp = jsonObject2.get("push_timestamp").toString();
                                    String cp_creator_image_url = jsonObject2.get("cp_creator_image_url").toString();
                                    String cp_org_name = jsonObject2.get("cp_org_name").toString();
                                    String cp_creator = jsonObject2.get("cp_creator").toString();
                                    String cp_creator_url = jsonObject2.get("cp_creator_url").toString();
                                    String subject = jsonObject2.get("subject").toString();
                                    String news_type = jsonObject2.get("news_type").toString();
                                    String preview_image_url = jsonObject2.get("preview_image_url").toString();
                                    try {
                                        String media_image_url = jsonObject2.get("media_image_url").toString();
                                        safetyNewsEntity.setMedia_image_url(media_image_url);
                                    } catch (Exception e) {
                                    }
                                    try {
                                        String media_video_url = jsonObject2.get("media_video_url").toString();
                                        safetyNewsEntity.setMedia_video_url(media_video_url);
                                    } catch (Exception e) {
                                    }
                                    try {
                                        String media_text_url = jsonObject2.get("media_text_url").toString();
                                        safetyNewsEntity.setMedia_text_url(media_text_url);
                                    } catch (Exception e) {
                                    }
                                    try {
                                        String group_id = jsonObject2.get("group_id").toString();
                                        safetyNewsEntity.setGroup_id(group_id);
                                    } catch (Exception e) {
                                    }
                                    // Each sponsor takes its name, logo url and details url when
                                    // present, and is tied to its news through setNewsId. If the
                                    // sponsors array is absent, the entity keeps no sponsor list.
                                    try {
                                        String sponsors = jsonObject2.get("sponsors").toString();
                                        JSONArray sponsorsJsonArray = jsonObject2.getJSONArray("sponsors");
                                        List<Sponsor> sponsorss = new ArrayList<Sponsor>();
                                        for (int j = 0; j < sponsorsJsonArray.length(); j++) {
                                            JSONObject sponsJsonObject = sponsorsJsonArray.getJSONObject(j);
                                            Sponsor sponsor = new Sponsor();
                                            try {
                                                String sponsor_name = sponsJsonObject.getString("sponsor_name");
                                                sponsor.setName(sponsor_name);
                                            } catch (Exception e) {
                                            }
                                            try {
                                                String sponsor_logo_url = sponsJsonObject.getString("sponsor_logo_url");
                                                sponsor.setLogoUrl(sponsor_logo_url);
                                            } catch (Exception e) {
                                            }
                                            try {
                                                String sponsor_details_url = sponsJsonObject.getString("sponsor_details_url");
                                                sponsor.setDetailsUrl(sponsor_details_url);
                                            } catch (Exception e) {
                                            }
                                            sponsor.setNewsId(news_id);
                                            sponsorss.add(sponsor);
                                        }
                                        Log.i("jdoe", "sponsors=" + sponsorss.size());
                                        safetyNewsEntity.setSponsors(sponsorss);
                                    } catch (Exception e) {
                                        Log.i("jdoe", "sponsors e=" + e.toString());
                                    }
                                    safetyNewsEntity.setJsonData(jsonObject2
                                            .toString());
                                    safetyNewsEntity.setChannel_id(channel_id);
                                    safetyNewsEntity.setNews_id(news_id);
                                    safetyNewsEntity.setPush_timestamp(push_timestamp);
                                    safetyNewsEntity.setCp_creator_url(cp_creator_url);
                                    safetyNewsEntity.setCp_org_name(cp_org_name);
                                    safetyNewsEntity.setCp_creator_image_url(cp_creator_image_url);
                                    safetyNewsEntity.setCp_creator(cp_creator);
                                    safetyNewsEntity.setSubject(subject);
                                    safetyNewsEntity.setNews_type(news_type);
                                    safetyNewsEntity.setPreview_image_url(preview_image_url);
                                    // Unknown news is collected for one batch insert, while known
                                    // news is updated in place. Either way, it goes into the
                                    // returned list.
                                    if (!safetyNewsDao.checkSafetyNewsEntityExits(safetyNewsEntity)) {
                                        result.add(safetyNewsEntity);
                                    } else {
                                        safetyNewsDao
                                                .updateChannel(safetyNewsEntity);
                                    }
                                    // The returned list holds every parsed item, new or known, so
                                    // onPostExecute can refresh rows that already exist.
                                    allSafetyNewsEntities.add(safetyNewsEntity);
                                }
                                if (result.size() > 0) {
                                    safetyNewsDao.insertSafetyNewsEntity(result);
                                }
                            } catch (Exception e) {
                            }
                            // Takes the entity returned by getLastNewsByChannelsID and writes its
                            // push timestamp as the channel's last time, both in the subscribed
                            // channel store and on the matching channel group. If the timestamp
                            // cannot be parsed as a long, the exception is caught and the update
                            // stops there.
                            try {
                                SafetyNewsDao safetyNewsDao = new SafetyNewsDao(
                                        Constants.mContext);
                                SafetyNewsEntity safetyNewsEntity = null;
                                safetyNewsEntity = safetyNewsDao.getLastNewsByChannelsID(channelId);
                                if (safetyNewsEntity != null) {
                                    SafetySubscribedChannelDao safetySubscribedChannelDao = new SafetySubscribedChannelDao(
                                            Constants.mContext);
                                    safetySubscribedChannelDao.updateChannelLastTime(channelId, "" + safetyNewsEntity
                                            .getPush_timestamp());
                                    for (int i = 0; i < NoticeGroupsActivity.channelsGroups.size(); i++) {
                                        GroupEntity groupEntity = NoticeGroupsActivity.channelsGroups.get(i);
                                        if (channelId != null && channelId.equals("" + groupEntity.getGroupId())) {
                                            groupEntity.setLastMessageTime(Long
                                                    .parseLong(safetyNewsEntity.getPush_timestamp()));
                                        }
                                    }
                                }
                            } catch (Exception e) {
                            }
                            return allSafetyNewsEntities;
                        }

                        ;
                    }.execute();
                } else if (msg.what == 2) {
                    SafetyNewsEntity safetyNewsEntity = (SafetyNewsEntity) msg
                            .getData().getSerializable("safetyNewsEntity");
                    if (safetyNewsEntity != null) {
                        MessageEntity entity = new MessageEntity();
                        entity.setMessageType((byte) 1);
                        entity.setMessageContent("");
                        entity.setCalendarInfoJson(safetyNewsEntity
                                .getJsonData());
                        entity.setSenderName(Constants.loginUser.getName());
                        entity.setSenderShortNum(Constants.shortNum);
                        entity.setStateCode((byte) 19);
                        showPopForward(entity);
                    }
                } else if (msg.what == 3) {
                    SafetyNewsEntity safetyNewsEntity = (SafetyNewsEntity) msg
                            .getData().getSerializable("safetyNewsEntity");
                    if (safetyNewsEntity != null) {
                        boolean isExit = false;
                        for (int i = 0; i < NoticeGroupsActivity.list.size(); i++) {
                            if ((NoticeGroupsActivity.list.get(i)
                                    .getGroupId() + "").equals(safetyNewsEntity
                                    .getGroup_id())) {
                                isExit = true;
                                break;
                            }

                        }
                        if (isExit) {
                            final MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
                                    SafetyChannelActivity.this);
                            builder.setTitle(R.string.dialog_title);
                            builder.setCommentStr(R.string.SubsribeActivity_str8);
                            builder.setNegtiveInVisiable(true);
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();
                        } else {
                            // Each subscribe request creates a new cancelable progress dialog on
                            // Constants.mContext, and message 4 dismisses it.
                            myProgress = new LoadingDialog(
                                    Constants.mContext,
                                    R.layout.view_tips_loading2);
                            myProgress.setCancelable(true);
                            myProgress.setCanceledOnTouchOutside(true);
                            myProgress.show();
                            // The group id string is parsed as a long and turned into bytes by
                            // ByteUtil.longToByte for the request.
                            subscribeReq = MsgHandler.SERVICE_SUBSCRIBE_REQ(
                                    ByteUtil.longToByte(Long.parseLong(
                                            safetyNewsEntity.getGroup_id())),
                                    null);
                        }
                    }
                } else if (msg.what == 4) {
                    // Message 4 does something only after message 3 has created a progress dialog.
                    // It dismisses that dialog and shows a short toast.
                    if (myProgress != null) {
                        myProgress.dismiss();
                        Toast toast = Toast.makeText(
                                SafetyChannelActivity.this, R.string.SubsribeActivity_str7,
                                Toast.LENGTH_SHORT);
                        toast.show();
                    }
                } else if (msg.what == 5) {
                    // Message 5 parses the same "news" JSON as message 1. Instead of storing
                    // items, it queues those whose details have not been read for background
                    // loading, updates lastGetPushTime and starts a loading thread.
                    final String jsonData = msg.getData().getString("jsonData");
                    new AsyncTask<String, Void, List<SafetyNewsEntity>>() {
                        protected void onPostExecute(List<SafetyNewsEntity> result) {
                            // When nothing is queued, no message 6 will arrive, so the loading
                            // dialog and refresh indicator are stopped here instead.
                            if (result == null || result.size() == 0) {
                                if (ladingNewsProgress != null && ladingNewsProgress.isShowing()) {
                                    ladingNewsProgress.dismiss();
                                }
                                lv_news.onRefreshComplete();
                            }
                            super.onPostExecute(result);
                        }

                        ;

                        protected List<SafetyNewsEntity> doInBackground(
                                String... params) {
                            List<SafetyNewsEntity> result = new ArrayList<SafetyNewsEntity>();
                            long lastest = 0;

                            try {
                                JSONObject jsonObject = new JSONObject(jsonData);
                                JSONArray jsonArray = jsonObject
                                        .getJSONArray("news");
                                SafetyNewsDao safetyNewsDao = new SafetyNewsDao(
                                        SafetyChannelActivity.this);
                                // The read-details flags live in the preferences file named after
                                // the account plus "_safetynews", under the key channel id + "_" +
                                // news id, where the value 1 means the details were read.
                                SharedPreferences preferences = SafetyChannelActivity.this.getSharedPreferences(Constants.account + "_safetynews", MODE_PRIVATE);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    SafetyNewsEntity safetyNewsEntity = new SafetyNewsEntity();
                                    JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                                    String channel_id = jsonObject2.get("channel_id").toString();
                                    String news_id = jsonObject2.get("news_id").toString();
                                    String push_timestamp = jsonObject2.get("push_timestamp").toString();
                                    String cp_creator_image_url = jsonObject2.get("cp_creator_image_url").toString();
                                    String cp_org_name = jsonObject2.get("cp_org_name").toString();
                                    String cp_creator = jsonObject2.get("cp_creator").toString();
                                    String cp_creator_url = jsonObject2.get("cp_creator_url").toString();
                                    String subject = jsonObject2.get("subject").toString();
                                    String news_type = jsonObject2.get("news_type").toString();
                                    String preview_image_url = jsonObject2.get("preview_image_url").toString();
                                    try {
                                        String media_image_url = jsonObject2.get("media_image_url").toString();
                                        safetyNewsEntity.setMedia_image_url(media_image_url);
                                    } catch (Exception e) {
                                    }
                                    try {
                                        String media_video_url = jsonObject2.get("media_video_url").toString();
                                        safetyNewsEntity.setMedia_video_url(media_video_url);
                                    } catch (Exception e) {
                                    }
                                    try {
                                        String media_text_url = jsonObject2.get("media_text_url").toString();
                                        safetyNewsEntity.setMedia_text_url(media_text_url);
                                    } catch (Exception e) {
                                    }
                                    try {
                                        String group_id = jsonObject2.get("group_id").toString();
                                        safetyNewsEntity.setGroup_id(group_id);
                                    } catch (Exception e) {
                                    }
                                    try {
                                        String sponsors = jsonObject2.get("sponsors").toString();
                                        JSONArray sponsorsJsonArray = jsonObject2.getJSONArray("sponsors");
                                        List<Sponsor> sponsorss = new ArrayList<Sponsor>();
                                        for (int j = 0; j < sponsorsJsonArray.length(); j++) {
                                            JSONObject sponsJsonObject = sponsorsJsonArray.getJSONObject(j);
                                            Sponsor sponsor = new Sponsor();
                                            try {
                                                String sponsor_name = sponsJsonObject.getString("sponsor_name");
                                                sponsor.setName(sponsor_name);
                                            } catch (Exception e) {
                                            }
                                            try {
                                                String sponsor_logo_url = sponsJsonObject.getString("sponsor_logo_url");
                                                sponsor.setLogoUrl(sponsor_logo_url);
                                            } catch (Exception e) {
                                            }
                                            try {
                                                String sponsor_details_url = sponsJsonObject.getString("sponsor_details_url");
                                                sponsor.setDetailsUrl(sponsor_details_url);
                                            } catch (Exception e) {
                                            }
                                            sponsor.setNewsId(news_id);
                                            sponsorss.add(sponsor);
                                        }
                                        Log.i("jdoe", "sponsors=" + sponsorss.size());
                                        safetyNewsEntity.setSponsors(sponsorss);
                                    } catch (Exception e) {
                                        Log.i("jdoe", "sponsors e=" + e.toString());
                                    }
                                    safetyNewsEntity.setJsonData(jsonObject2.toString());
                                    safetyNewsEntity.setChannel_id(channel_id);
                                    safetyNewsEntity.setNews_id(news_id);
                                    safetyNewsEntity.setPush_timestamp(push_timestamp);
                                    safetyNewsEntity.setCp_creator_url(cp_creator_url);
                                    safetyNewsEntity.setCp_org_name(cp_org_name);
                                    safetyNewsEntity.setCp_creator_image_url(cp_creator_image_url);
                                    safetyNewsEntity.setCp_creator(cp_creator);
                                    safetyNewsEntity.setSubject(subject);
                                    safetyNewsEntity.setNews_type(news_type);
                                    safetyNewsEntity.setPreview_image_url(preview_image_url);
                                    Log.i("jdoe", "lastGetPushTime=" + push_timestamp + "newsid=" + news_id);
                                    // Remember the oldest push time in this batch
                                    long pushTimeStamp = 0;
                                    // For example, push times 1500, 1300 and 1400 in one batch
                                    // give 1300: the first parsed value sets lastest, and each
                                    // smaller value replaces it. A time that fails to parse is
                                    // skipped.
                                    try {
                                        pushTimeStamp = Long.parseLong(push_timestamp);
                                        if (lastest == 0) {
                                            lastest = pushTimeStamp;
                                        }
                                        if (lastest > pushTimeStamp) {
                                            lastest = pushTimeStamp;
                                        }
                                    } catch (Exception e) {
                                    }
                                    // Queue news whose details were not read yet for background loading
                                    int isReadDetailsed = preferences.getInt(safetyNewsEntity.getChannel_id() + "_" + safetyNewsEntity.getNews_id(), 0);
                                    // Items flagged 1 are not queued, so this message neither
                                    // loads nor shows them.
                                    if (isReadDetailsed != 1) {
                                        readingSafetyNewsEntities.add(safetyNewsEntity);
                                    }
                                }
                            } catch (Exception e) {
                            }
                            try {
                                // lastGetPushTime only ever moves down to the oldest push time
                                // seen, and pull-to-refresh sends it as last_news_time. Example:
                                // batches with oldest times 1500 and then 1300 leave it at 1300; a
                                // later batch whose oldest is 1600 leaves it unchanged. An empty
                                // batch, or one with no parsable time, leaves lastest at 0 and
                                // lastGetPushTime unchanged.
                                if (lastest != 0 && (lastGetPushTime == 0 || lastGetPushTime > lastest)) {
                                    lastGetPushTime = lastest;
                                    MyLog.write("jdoe", "lastGetPushTime=" + lastGetPushTime);
                                }
                            } catch (Exception e) {
                            }
                            // The whole static queue is handed to the loading thread's static
                            // list, and a new thread is started with the listener that posts
                            // message 6.
                            SafetyNewsLoadingThread.safetyNewsEntities.addAll(readingSafetyNewsEntities);
                            SafetyNewsLoadingThread safetyNewsLoadingThread = new SafetyNewsLoadingThread();
                            safetyNewsLoadingThread.start(loadingNewsListener);
                            // The queue is returned so that onPostExecute can tell whether
                            // anything is waiting for message 6.
                            return readingSafetyNewsEntities;
                        }

                        ;
                    }.execute();
                } else if (msg.what == 6) {
                    SafetyNewsEntity safetyNewsEntity = (SafetyNewsEntity) msg.getData().getSerializable("safetyNewsEntity");
                    // Items from other channels are ignored, so only this channel's results
                    // advance the batch.
                    if (safetyNewsEntity != null && channelId != null && safetyNewsEntity.getChannel_id() != null && safetyNewsEntity.getChannel_id().equals(channelId)) {
                        boolean isReadingFinished = true;
                        for (int i = 0; i < readingSafetyNewsEntities.size(); i++) {
                            SafetyNewsEntity entity = readingSafetyNewsEntities.get(i);
                            if (entity.getChannel_id().equals(channelId)) {
                                if (entity.getNews_id().equals(safetyNewsEntity.getNews_id())) {
                                    entity.setReadingFinished(true);
                                }
                            }
                            // The finished check covers every queued entity, whatever its channel,
                            // so any unfinished entry holds back the whole update.
                            if (!entity.isReadingFinished()) {
                                isReadingFinished = false;
                            }
                        }
                        if (!isReadingFinished) {
                            return;
                        }
                        // Stores the completed batch in the same way message 1 does: new news ids
                        // are inserted together, and known ones are updated.
                        SafetyNewsDao safetyNewsDao = new SafetyNewsDao(
                                Constants.mContext);
                        List<SafetyNewsEntity> result = new ArrayList<SafetyNewsEntity>();
                        List<SafetyNewsEntity> allSafetyNewsEntities = new ArrayList<SafetyNewsEntity>();
                        for (int i = 0; i < readingSafetyNewsEntities.size(); i++) {
                            SafetyNewsEntity entity = readingSafetyNewsEntities.get(i);
                            if (!safetyNewsDao.checkSafetyNewsEntityExits(entity)) {
                                result.add(entity);
                            } else {
                                safetyNewsDao
                                        .updateChannel(entity);
                            }
                            allSafetyNewsEntities.add(entity);
                        }
                        if (result.size() > 0) {
                            safetyNewsDao.insertSafetyNewsEntity(result);
                        }
                        // Advances the channel's last time from the entity returned by
                        // getLastNewsByChannelsID, in the same way as message 1.
                        try {
                            SafetyNewsEntity aSafetyNewsEntity = safetyNewsDao.getLastNewsByChannelsID(channelId);
                            if (aSafetyNewsEntity != null) {
                                SafetySubscribedChannelDao safetySubscribedChannelDao = new SafetySubscribedChannelDao(
                                        Constants.mContext);
                                safetySubscribedChannelDao.updateChannelLastTime(channelId, "" + aSafetyNewsEntity
                                        .getPush_timestamp());
                                for (int i = 0; i < NoticeGroupsActivity.channelsGroups.size(); i++) {
                                    GroupEntity groupEntity = NoticeGroupsActivity.channelsGroups.get(i);
                                    if (channelId != null && channelId.equals("" + groupEntity.getGroupId())) {
                                        groupEntity.setLastMessageTime(Long
                                                .parseLong(aSafetyNewsEntity.getPush_timestamp()));
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                        try {
                            SharedPreferences.Editor edit = getSharedPreferences(
                                    Constants.account + "unread_info",
                                    Context.MODE_PRIVATE).edit();
                            edit.putInt(
                                    "channel_" + channelId,
                                    0);
                            edit.commit();
                        } catch (Exception e) {
                        }
                        // Each batch item whose news id is already shown replaces that row and is
                        // removed from the batch, and the break stops at the first match. For
                        // example, with rows A and B and a batch of B and C, B is replaced and
                        // only C is appended.
                        try {
                            for (int i = 0; i < allSafetyNewsEntities.size(); i++) {
                                SafetyNewsEntity entity2 = allSafetyNewsEntities.get(i);
                                boolean isExit = false;
                                for (int j = 0; j < safetyNewsEntities.size(); j++) {
                                    SafetyNewsEntity entity = safetyNewsEntities.get(j);
                                    if (entity2.getNews_id().equals(entity.getNews_id())) {
                                        safetyNewsEntities.set(j, entity2);
                                        allSafetyNewsEntities.remove(i);
                                        i--;
                                        isExit = true;
                                        break;
                                    }
                                }
                                Log.i("jdoe", "isExit=" + isExit + "newsid=" + entity2.getNews_id() + "allSafetyNewsEntities.size=" + allSafetyNewsEntities.size());
                            }
                        } catch (Exception e) {
                        }
                        // The row count and visible range are taken before the append, so the
                        // scroll can be restored after new rows shift positions.
                        int size = safetyNewsEntities.size();
                        int oldfirstVisiblePosition = lv_news.getFirstVisiblePosition();
                        int oldlastVisiblePosition = lv_news.getLastVisiblePosition();
                        safetyNewsEntities.addAll(allSafetyNewsEntities);
                        Collections.sort(safetyNewsEntities, SortUtils.safetyNewsComparator);
                        adapter.notifyDataSetChanged();
                        lv_news.onRefreshComplete();
                        if (allSafetyNewsEntities.size() > 0) {
                            Log.i("jdoe", "oldselectiont=" + oldfirstVisiblePosition
                                    + "getLastVisiblePosition2=" + lv_news.getLastVisiblePosition()
                                    + "lv_news.getCount()=" + lv_news.getCount()
                                    + "lv_news.getScrollY()=" + lv_news.getScrollY()
                                    + "getFirstVisiblePosition=" + lv_news.getFirstVisiblePosition()
                                    + "getCount=" + lv_news.getCount());
                            // At the top, the selection moves down by the added count. Otherwise
                            // the view moves by that count from the old last row if it equalled
                            // the old row count, or from the old first row. For example, with 10
                            // rows, the first visible at 4 and 3 added, position 7 is selected.
                            if (allSafetyNewsEntities
                                    .size() - 1 >= 0 && lv_news.getFirstVisiblePosition() == 0) {
                                lv_news.setSelection(allSafetyNewsEntities.size());
                            } else {
                                if (oldlastVisiblePosition == size) {
                                    lv_news.setSelection(oldlastVisiblePosition + allSafetyNewsEntities.size());
                                } else {
                                    lv_news.setSelection(oldfirstVisiblePosition + allSafetyNewsEntities.size());
                                }
                            }
                        }
                        // The first-load dialog closes only after the whole batch is merged, not
                        // after the first item.
                        if (ladingNewsProgress != null && ladingNewsProgress.isShowing()) {
                            ladingNewsProgress.dismiss();
                        }
                        // Clearing the queue ends the batch and lets the next pull-to-refresh send
                        // a request.
                        readingSafetyNewsEntities.clear();
                    }
                }
                super.handleMessage(msg);
            }
        };
    }
}
