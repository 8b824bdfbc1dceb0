/*
 * Shows and releases the ongoing alerts and panics of the group held in ChatActivity.groupEntity.
 * It reads them from the shared MainActivity.ongoingAlertMaps and MainActivity.panicMaps, which
 * are keyed by group id as decimal text. Setup runs initView, then initVarilad (which also creates
 * the static handler), then initListData, which copies the maps into lists, sorts them newest
 * first and binds an OngoingAertAdapter over the all, alert or panic list chosen by the static
 * selectType. The release button asks for confirmation and sends a request through
 * MsgHandler.NOTICE_SEND_REQ, keeping the item in alertEntity or releasePanic and the request
 * number in the static sendingReq. Replies and refresh requests arrive as messages on the static
 * handler, which parses the reply, removes released items from the shared maps and rebuilds the
 * list.
 */
package com.zallania.jalsatec.activity.noticegroup;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.adapter.OngoingAertAdapter;
import com.zallania.jalsatec.dialog.LoadingDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.AlertEntity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.entity.Panic;
import com.zallania.jalsatec.entity.UserEntity;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.handler.task.MsgManager;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.log.MyLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Handles clicks for its own back, release and tab views. The three tabs map to selectType values,
 * and group type 8 hides the tab row and shows panics only.
 */
public class OngoingAlertActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Panic chosen for release. It is reset to null on creation and on every tab switch, and read
     * by the release button, which checks selectAlert first when both are set.
     */
    public static Panic selectPanic = null;

    /**
     * Alert chosen for release. The release button checks it before selectPanic.
     */
    public static AlertEntity selectAlert = null;

    /**
     * Handed to each new adapter. initVarilad sets it false when a non-zero role has a nonblank
     * member alias, and a what 5 message can overwrite it.
     */
    boolean isNeedPrivateChat = true;

    /**
     * Replaced in initVarilad by ChatActivity.groupEntity, so this empty instance only matters
     * before that call. When the copied value is null, initListData loads nothing and the
     * handler's refresh does nothing.
     */
    public static GroupEntity groupEntity = new GroupEntity();
    //0-all，1 alert，2 panic
    public static int selectType = 0;

    public static List<UserEntity> groupMemberList = null;

    /**
     * Release button: grayed until the adapter reports a selection, and grayed again after a tab
     * switch or a successful release.
     */
    TextView tv_send;

    TextView tv_all, tv_alert, tv_panic;

    ListView lv_alerts;

    /**
     * Alerts of the current group, refilled from the shared map on each refresh. Every branch
     * creates the list when it is still null.
     */
    List<AlertEntity> alertEntities;

    LinearLayout linearLayout;

    ImageView img_back;

    /**
     * True only for group type 8; it is passed to the adapter together with isManage.
     */
    boolean isCircle = false;

    TextView tv_title;

    OngoingAertAdapter adapter;

    /**
     * Sequence number of the last release request. A what 1 reply whose msgSeq equals it matches
     * the pending item even when the ids differ.
     */
    public static int sendingReq = 0;

    /**
     * Static so that other classes can post reply and refresh messages here. It is created in
     * initVarilad and cleared in onDestroy only if it still belongs to this instance.
     */
    public static Handler handler;

    List<Panic> panics = new ArrayList<>();

    /**
     * Source list for the all tab: alerts followed by panics for roles 1 to 3, and alerts only for
     * other roles.
     */
    List<Serializable> allSerializables = new ArrayList<>();

    /**
     * Source list for the alert tab. Only the role 1 to 3 branches fill it.
     */
    List<Serializable> alertSerializables = new ArrayList<>();

    /**
     * Source list for the panic tab, filled for group type 8 and for roles 1 to 3.
     */
    List<Serializable> panicSerializables = new ArrayList<>();

    /**
     * Panic whose release is waiting for a reply. It is cleared once the reply removes the panic
     * from the shared map.
     */
    Panic releasePanic;

    View split_view;

    /**
     * True for group type 8 and for role types 1, 2 and 3, false otherwise. It is passed to every
     * new adapter.
     */
    boolean isManage = false;

    /**
     * This instance's handler. It lets onDestroy clear its own messages even after a newer
     * instance has replaced the static handler.
     */
    private Handler ownHandler;

    /**
     * Order matters here. initView finds the views that initVarilad writes to, selectType is reset
     * to 0 before initVarilad can change it to 2 for group type 8, and initListData then styles
     * the tabs for the final selectType.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on only when Constants.isChromeBook is set.
        if (Constants.isChromeBook) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        setContentView(R.layout.activity_ongoing_alert);
        selectType = 0;
        initView();
        initVarilad();
        initListener();
        initListData();
    }

    /**
     * Shell sort by alert time, largest first, over the first n items, halving the gap each pass.
     * For times [1, 3, 2] with n 3 the gap is 1: 3 moves ahead of 1, giving [3, 1, 2], then 2
     * moves ahead of 1, giving [3, 2, 1]. An n of 0 or 1 gives gap 0 and leaves the list as it is.
     * Any exception, such as from a null item or an n larger than the list, ends the sort silently
     * with the list partly ordered.
     */
    public void shellAlertsort(List<AlertEntity> list, int n) {
        try {
            int h = n / 2;
            while (h > 0) {
                for (int i = 0; i < h; i++) {
                    for (int j = i + h; j < n; j = j + h) {
                        // An item is moved only when it is newer than the item one gap before it,
                        // so equal times are not moved at this step.
                        if (list.get(j).getAlertTime() > list.get(j - h).getAlertTime()) {
                            AlertEntity temp = list.get(j);
                            int k = j - h;  //k此为j对应列的前一列
                            // Shifts older items one gap back until a newer or equal item, or the
                            // start of the column, is reached.
                            while (k >= 0 && list.get(k).getAlertTime() - temp.getAlertTime() < 0) {
                                list.set(k + h, list.get(k));
                                k = k - h;
                            }
                            // k has stepped one gap past the last shifted slot, so k + h is the
                            // slot left free for the saved item.
                            list.set(k + h, temp);
                        }
                    }
                }
                h = h / 2;
            }
        } catch (Exception e) {
        }
    }


    /**
     * Same shell sort as shellAlertsort, ordering panics by getTime with the largest first.
     * Exceptions are swallowed the same way, leaving the list partly sorted.
     */
    public void shellPanicsort(List<Panic> list, int n) {
        try {
            int h = n / 2;
            while (h > 0) {
                for (int i = 0; i < h; i++) {
                    for (int j = i + h; j < n; j = j + h) {
                        if (list.get(j).getTime() > list.get(j - h).getTime()) {
                            Panic temp = list.get(j);
                            int k = j - h;  //k此为j对应列的前一列
                            while (k >= 0 && list.get(k).getTime() - temp.getTime() < 0) {
                                list.set(k + h, list.get(k));
                                k = k - h;
                            }
                            list.set(k + h, temp);
                        }
                    }
                }
                h = h / 2;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shell sort, largest time first, over a list that mixes Panic and AlertEntity items. Each
     * item's key is its Panic time or, when the Panic cast fails, its alert time. An item that is
     * neither keeps key 0 in the first comparison, so it sorts after every item with a positive
     * time.
     */
    public void shellSerilSort(List<Serializable> list, int n) {
        try {
            int h = n / 2;
            while (h > 0) {
                for (int i = 0; i < h; i++) {
                    for (int j = i + h; j < n; j = j + h) {
                        // Keys start at 0 for each pair, so a failed cast never carries over the
                        // previous pair's key.
                        long a = 0, b = 0;
                        try {
                            a = ((Panic) list.get(j)).getTime();
                        } catch (Exception e) {
                            try {
                                a = ((AlertEntity) list.get(j)).getAlertTime();
                            } catch (Exception e1) {

                            }
                        }
                        try {
                            b = ((Panic) list.get(j - h)).getTime();
                        } catch (Exception e) {
                            try {
                                b = ((AlertEntity) list.get(j - h)).getAlertTime();
                            } catch (Exception e1) {
                            }
                        }
                        // From here a is reused as the key of slot k and b as the key of the item
                        // being moved.
                        if (a > b) {
                            Serializable temp = list.get(j);
                            int k = j - h;  //k此为j对应列的前一列
                            try {
                                a = ((Panic) list.get(k)).getTime();
                            } catch (Exception e) {
                                try {
                                    a = ((AlertEntity) list.get(k)).getAlertTime();
                                } catch (Exception e1) {
                                    a = 0;
                                }
                            }
                            try {
                                b = ((Panic) temp).getTime();
                            } catch (Exception e) {
                                try {
                                    b = ((AlertEntity) temp).getAlertTime();
                                } catch (Exception e1) {
                                    b = 0;
                                }
                            }
                            // When k drops below 0, the re-read below throws from the index, both
                            // catches run and a becomes 0. The k >= 0 test then ends the loop.
                            while (k >= 0 && a - b < 0) {
                                list.set(k + h, list.get(k));
                                k = k - h;
                                try {
                                    a = ((Panic) list.get(k)).getTime();
                                } catch (Exception e) {
                                    try {
                                        a = ((AlertEntity) list.get(k)).getAlertTime();
                                    } catch (Exception e1) {
                                        a = 0;
                                    }
                                }
                            }
                            list.set(k + h, temp);
                        }
                    }
                }
                h = h / 2;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reloads the group's alerts and panics from the shared maps and binds a new adapter for the
     * current tab. The branch depends on group type first, then role. Type 8 fills only the panic
     * list, roles 1 to 3 fill all three lists with alerts before panics, and any other role fills
     * the all list with alerts only. With a null groupEntity nothing is reloaded, and the adapter
     * is rebuilt over the lists as they are.
     */
    public void initListData() {
        //判断当前pager，刷新对应数据

        if (groupEntity != null) {
            Log.i("ongoing_dbg", "null");
            isCircle = false;
            // Group type 8 forces the panic tab and hides the tab row and separator, so the user
            // cannot switch to another list.
            if (groupEntity.getGroupType() == 8) {
                selectType = 2;
                String str = getString(R.string.OngoingAlertActivity_str4);
                tv_title.setText(str);
                linearLayout.setVisibility(View.GONE);
                split_view.setVisibility(View.GONE);
                isManage = true;
                isCircle = true;
                // The shared maps are keyed by the group id as decimal text; for example, id 42
                // looks up "42".
                long i = groupEntity.getGroupId();
                if (alertEntities == null)
                    alertEntities = new ArrayList<AlertEntity>();
                ConcurrentHashMap<String, AlertEntity> tempAlertEntities = MainActivity.ongoingAlertMaps
                        .get(i + "");
                // A missing map entry empties the list rather than leaving items from an earlier
                // refresh.
                if (tempAlertEntities != null) {
                    alertEntities.clear();
                    for (String key : tempAlertEntities.keySet()) {
                        alertEntities.add(tempAlertEntities.get(key));
                    }
                } else {
                    alertEntities.clear();
                }
                ConcurrentHashMap<String, Panic> tempPanics = MainActivity.panicMaps
                        .get(i + "");
                if (panics == null)
                    panics = new ArrayList<Panic>();
                if (tempPanics != null) {
                    panics.clear();
                    for (String key : tempPanics.keySet()) {
                        panics.add(tempPanics.get(key));
                    }
                } else {
                    panics.clear();
                }
                // Only the panic list is rebuilt here because the type 8 view shows the panic tab
                // alone.
                shellPanicsort(panics, panics.size());
                panicSerializables.clear();
                panicSerializables.addAll(panics);

                // The release button is shown unless Constants.isOffline is set.
                if (!Constants.isOffline) {
                    tv_send.setVisibility(View.VISIBLE);
                }
            } else if (groupEntity.getGroupRoleType() == 1
                    || groupEntity.getGroupRoleType() == 2
                    || groupEntity.getGroupRoleType() == 3) {
                // Roles 1 to 3 get all three tabs. Their lists are cleared first so repeated
                // refreshes do not add duplicate items.
                isManage = true;
                alertSerializables.clear();
                panicSerializables.clear();
                allSerializables.clear();
                long i = groupEntity.getGroupId();
                if (alertEntities == null)
                    alertEntities = new ArrayList<AlertEntity>();
                ConcurrentHashMap<String, AlertEntity> tempAlertEntities = MainActivity.ongoingAlertMaps
                        .get(i + "");
                if (tempAlertEntities != null) {
                    alertEntities.clear();
                    for (String key : tempAlertEntities.keySet()) {
                        alertEntities.add(tempAlertEntities.get(key));
                    }
                } else {
                    alertEntities.clear();
                }
                ConcurrentHashMap<String, Panic> tempPanics = MainActivity.panicMaps
                        .get(i + "");
                if (panics == null)
                    panics = new ArrayList<Panic>();
                if (tempPanics != null) {
                    panics.clear();
                    for (String key : tempPanics.keySet()) {
                        panics.add(tempPanics.get(key));
                    }
                } else {
                    panics.clear();
                }
                // Map iteration order is arbitrary, so both lists are sorted newest first before
                // being copied into the tab lists.
                shellAlertsort(alertEntities, alertEntities.size());

                shellPanicsort(panics, panics.size());
                alertSerializables.addAll(alertEntities);
                panicSerializables.addAll(panics);
                // The all tab lists every alert before any panic; the two kinds are not merged by
                // time.
                allSerializables.addAll(alertSerializables);
                allSerializables.addAll(panicSerializables);
            } else {
                // Other role types get a view without management, listing alerts only.
                isManage = false;
                allSerializables.clear();
                long i = groupEntity.getGroupId();
                if (alertEntities == null)
                    alertEntities = new ArrayList<AlertEntity>();
                ConcurrentHashMap<String, AlertEntity> tempAlertEntities = MainActivity.ongoingAlertMaps
                        .get(i + "");
                if (tempAlertEntities != null) {
                    alertEntities.clear();
                    for (String key : tempAlertEntities.keySet()) {
                        alertEntities.add(tempAlertEntities.get(key));
                    }
                } else {
                    alertEntities.clear();
                }
                shellAlertsort(alertEntities, alertEntities.size());

                allSerializables.addAll(alertEntities);
                Log.i("ongoing_dbg", "alertEntities.szie=" + alertEntities.size());
            }
        }

        Log.i("ongoing_dbg", "allSerializables.szie=" + allSerializables.size() + "selectType=" + selectType + "isCircle=" + isCircle);
        // Each tab binds a new adapter over its own list. Its tab gets white text and a filled
        // background while the other two take the plain style.
        if (selectType == 0) {
            tv_all.setTextColor(Color.WHITE);
            tv_all.setBackgroundResource(R.drawable.ongoing_activity_top_btn_bg);

            tv_alert.setTextColor(getResources().getColor(R.color.ongoing_top_color));
            tv_alert.setBackgroundResource(R.drawable.ongoing_activity_top_bg2);

            tv_panic.setTextColor(getResources().getColor(R.color.ongoing_top_color));
            tv_panic.setBackgroundResource(R.drawable.ongoing_activity_top_bg3);
            // The callbacks only switch the release button on or off; the item passed in is not
            // stored here.
            adapter = new OngoingAertAdapter(OngoingAlertActivity.this, allSerializables, isManage, isCircle, isNeedPrivateChat, new OngoingAertAdapter.ClickListener() {

                @Override
                public void selectPanicItem(Panic panic) {
                    tv_send.setEnabled(true);
                    tv_send.setTextColor(getResources().getColor(R.color.blue_text_color));
                }

                @Override
                public void selectAlertItem(AlertEntity alertEntity) {
                    tv_send.setEnabled(true);
                    tv_send.setTextColor(getResources().getColor(R.color.blue_text_color));
                }

                @Override
                public void clearSelectItem() {
                    // Clearing the selection grays the release button again.
                    tv_send.setEnabled(false);
                    tv_send.setTextColor(getResources().getColor(R.color.gray));
                }

            });
            lv_alerts.setAdapter(adapter);
        } else if (selectType == 1) {
            selectType = 1;
            tv_all.setTextColor(getResources().getColor(R.color.ongoing_top_color));
            tv_all.setBackgroundResource(R.drawable.ongoing_activity_top_bg);

            tv_panic.setTextColor(getResources().getColor(R.color.ongoing_top_color));
            tv_panic.setBackgroundResource(R.drawable.ongoing_activity_top_bg3);


            tv_alert.setTextColor(Color.WHITE);
            tv_alert.setBackgroundResource(R.drawable.ongoing_activity_top_btn_bg2);

            // Alert tab. In this method only the role 1 to 3 branch fills alertSerializables.
            adapter = new OngoingAertAdapter(OngoingAlertActivity.this, alertSerializables, isManage, isCircle, isNeedPrivateChat, new OngoingAertAdapter.ClickListener() {

                @Override
                public void selectPanicItem(Panic panic) {
                    tv_send.setEnabled(true);
                    tv_send.setTextColor(getResources().getColor(R.color.blue_text_color));
                }

                @Override
                public void selectAlertItem(AlertEntity alertEntity) {
                    tv_send.setEnabled(true);
                    tv_send.setTextColor(getResources().getColor(R.color.blue_text_color));
                }

                @Override
                public void clearSelectItem() {
                    tv_send.setEnabled(false);
                    tv_send.setTextColor(getResources().getColor(R.color.gray));
                }

            });
            lv_alerts.setAdapter(adapter);
        } else if (selectType == 2) {
            tv_all.setTextColor(getResources().getColor(R.color.ongoing_top_color));
            tv_all.setBackgroundResource(R.drawable.ongoing_activity_top_bg);

            tv_alert.setTextColor(getResources().getColor(R.color.ongoing_top_color));
            tv_alert.setBackgroundResource(R.drawable.ongoing_activity_top_bg2);

            tv_panic.setTextColor(Color.WHITE);
            tv_panic.setBackgroundResource(R.drawable.ongoing_activity_top_btn_bg3);

            // Panic tab, used by group type 8 and by roles 1 to 3 that pick it.
            adapter = new OngoingAertAdapter(OngoingAlertActivity.this, panicSerializables, isManage, isCircle, isNeedPrivateChat, new OngoingAertAdapter.ClickListener() {

                @Override
                public void selectPanicItem(Panic panic) {
                    tv_send.setEnabled(true);
                    tv_send.setTextColor(getResources().getColor(R.color.blue_text_color));
                }

                @Override
                public void selectAlertItem(AlertEntity alertEntity) {
                    tv_send.setEnabled(true);
                    tv_send.setTextColor(getResources().getColor(R.color.blue_text_color));
                }

                @Override
                public void clearSelectItem() {
                    tv_send.setEnabled(false);
                    tv_send.setTextColor(getResources().getColor(R.color.gray));
                }

            });
            lv_alerts.setAdapter(adapter);
        }
    }

    /**
     * Looks up the views, sets the default title and grays the release button. It must run before
     * initVarilad and initListData, which write to these views.
     */
    public void initView() {
        tv_all = (TextView) findViewById(R.id.tv_all);
        tv_alert = (TextView) findViewById(R.id.tv_alert);
        tv_panic = (TextView) findViewById(R.id.tv_panic);
        linearLayout = (LinearLayout) findViewById(R.id.ongoing_lay);

        tv_title = (TextView) findViewById(R.id.tv_common_title);
        tv_title.setText(R.string.OngoingAlertActivity_str1);

        img_back = (ImageView) findViewById(R.id.back_btn);
        tv_send = (TextView) findViewById(R.id.tv_send);

        tv_send.setText(R.string.OngoingAlertActivity_str2);
        tv_send.setVisibility(View.VISIBLE);
        tv_send.setTextColor(getResources().getColor(R.color.gray));
        split_view = findViewById(R.id.split_view);
        lv_alerts = (ListView) findViewById(R.id.lv_alerts);

        Display display = getWindowManager().getDefaultDisplay();
        int screen_width = display.getWidth();
        // The title width is two thirds of the screen minus 30 pixels; for example, a width of
        // 1080 gives 720 - 30 = 690.
        tv_title.getLayoutParams().width = screen_width * 2 / 3 - 30;
    }

    /**
     * Loading dialog shown while a release request waits. The what 1 and what 6 messages dismiss
     * it.
     */
    LoadingDialog myProgress;

    /**
     * Dismisses any dialog still showing before creating a new one, so only the latest dialog is
     * tracked. The user can cancel it with back or by touching outside it.
     */
    public void initProgressDialog() {
        if (myProgress != null && myProgress.isShowing()) {
            myProgress.dismiss();
        }
        myProgress = new LoadingDialog(this, R.layout.view_tips_loading2);
        myProgress.setCancelable(true);
        myProgress.setCanceledOnTouchOutside(true);
        myProgress.show();
    }

    /**
     * All five views share this activity's onClick, which dispatches on view id.
     */
    public void initListener() {
        img_back.setOnClickListener(this);
        tv_send.setOnClickListener(this);
        tv_all.setOnClickListener(this);
        tv_alert.setOnClickListener(this);
        tv_panic.setOnClickListener(this);
    }

    /**
     * Alert whose release is waiting for a reply. It is set only after the user confirms, and
     * compared with the reply's alert id.
     */
    AlertEntity alertEntity;

    /**
     * Copies the group from ChatActivity, sets the flags and title for its type and role, binds
     * the first adapter and creates the static handler. It must run after initView because every
     * branch writes to views.
     */
    public void initVarilad() {
        selectPanic = null;
        selectAlert = null;
        groupEntity = ChatActivity.groupEntity;

        if (groupEntity != null) {
            // For non-zero roles, a nonblank member alias turns private chat off and a null or
            // empty one turns it on. Role 0 keeps the field's current value, which is true on a
            // new instance.
            if (groupEntity.getGroupRoleType() != 0) {
                if (groupEntity.getMemberAlias()!=null && !groupEntity.getMemberAlias().equals("")) {
                    isNeedPrivateChat = false;
                } else {
                    isNeedPrivateChat = true;
                }
            }

            Log.i("ongoing_dbg", "null");
            isCircle = false;
            // Same group type 8 setup as in initListData, plus binding the first adapter.
            if (groupEntity.getGroupType() == 8) {
                isCircle = true;

                selectType = 2;
                String str = getString(R.string.OngoingAlertActivity_str4);
                tv_title.setText(str);
                linearLayout.setVisibility(View.GONE);
                split_view.setVisibility(View.GONE);
                isManage = true;
                long i = groupEntity.getGroupId();
                if (alertEntities == null)
                    alertEntities = new ArrayList<AlertEntity>();
                ConcurrentHashMap<String, AlertEntity> tempAlertEntities = MainActivity.ongoingAlertMaps
                        .get(i + "");
                if (tempAlertEntities != null) {
                    alertEntities.clear();
                    for (String key : tempAlertEntities.keySet()) {
                        alertEntities.add(tempAlertEntities.get(key));
                    }
                } else {
                    alertEntities.clear();
                }
                ConcurrentHashMap<String, Panic> tempPanics = MainActivity.panicMaps
                        .get(i + "");
                if (panics == null)
                    panics = new ArrayList<Panic>();
                if (tempPanics != null) {
                    panics.clear();
                    for (String key : tempPanics.keySet()) {
                        panics.add(tempPanics.get(key));
                    }
                } else {
                    panics.clear();
                }
                // Alerts are sorted here as well, though only the panic list reaches the adapter.
                shellAlertsort(alertEntities, alertEntities.size());
                shellPanicsort(panics, panics.size());
                panicSerializables.clear();
                panicSerializables.addAll(panics);
                adapter = new OngoingAertAdapter(OngoingAlertActivity.this, panicSerializables, isManage, isCircle, isNeedPrivateChat, new OngoingAertAdapter.ClickListener() {

                    @Override
                    public void selectPanicItem(Panic panic) {
                        tv_send.setEnabled(true);
                        tv_send.setTextColor(getResources().getColor(R.color.blue_text_color));
                    }

                    @Override
                    public void selectAlertItem(AlertEntity alertEntity) {
                        tv_send.setEnabled(true);
                        tv_send.setTextColor(getResources().getColor(R.color.blue_text_color));
                    }

                    @Override
                    public void clearSelectItem() {
                        tv_send.setEnabled(false);
                        tv_send.setTextColor(getResources().getColor(R.color.gray));
                    }

                });
                lv_alerts.setAdapter(adapter);
                if (!Constants.isOffline) {
                    tv_send.setVisibility(View.VISIBLE);
                }
            } else if (groupEntity.getGroupRoleType() == 1
                    || groupEntity.getGroupRoleType() == 2
                    || groupEntity.getGroupRoleType() == 3) {
                // Roles 1 to 3 get a title joining two strings with an ampersand, so "A" and "B"
                // give "A&B", and the tab row is shown.
                String str1 = getString(R.string.OngoingAlertActivity_str6);
                String str2 = getString(R.string.OngoingAlertActivity_str4);
                tv_title.setText(str1 + "&" + str2);
                linearLayout.setVisibility(View.VISIBLE);
                isManage = true;
                long i = groupEntity.getGroupId();
                if (alertEntities == null)
                    alertEntities = new ArrayList<AlertEntity>();
                ConcurrentHashMap<String, AlertEntity> tempAlertEntities = MainActivity.ongoingAlertMaps
                        .get(i + "");
                if (tempAlertEntities != null) {
                    alertEntities.clear();
                    for (String key : tempAlertEntities.keySet()) {
                        alertEntities.add(tempAlertEntities.get(key));
                    }
                } else {
                    alertEntities.clear();
                }
                ConcurrentHashMap<String, Panic> tempPanics = MainActivity.panicMaps
                        .get(i + "");
                if (panics == null)
                    panics = new ArrayList<Panic>();
                if (tempPanics != null) {
                    panics.clear();
                    for (String key : tempPanics.keySet()) {
                        panics.add(tempPanics.get(key));
                    }
                } else {
                    panics.clear();
                }
                shellAlertsort(alertEntities, alertEntities.size());
                shellPanicsort(panics, panics.size());
                // The lists start empty on a new instance, so adding without clearing yields one
                // copy of each item.
                alertSerializables.addAll(alertEntities);
                panicSerializables.addAll(panics);
                allSerializables.addAll(alertSerializables);
                allSerializables.addAll(panicSerializables);
                adapter = new OngoingAertAdapter(OngoingAlertActivity.this, allSerializables, isManage, isCircle, isNeedPrivateChat, new OngoingAertAdapter.ClickListener() {

                    @Override
                    public void selectPanicItem(Panic panic) {
                        tv_send.setEnabled(true);
                        tv_send.setTextColor(getResources().getColor(R.color.blue_text_color));
                    }

                    @Override
                    public void selectAlertItem(AlertEntity alertEntity) {
                        tv_send.setEnabled(true);
                        tv_send.setTextColor(getResources().getColor(R.color.blue_text_color));
                    }

                    @Override
                    public void clearSelectItem() {
                        tv_send.setEnabled(false);
                        tv_send.setTextColor(getResources().getColor(R.color.gray));
                    }

                });
                lv_alerts.setAdapter(adapter);
                if (!Constants.isOffline) {
                    tv_send.setVisibility(View.VISIBLE);
                }
            } else {
                // Other roles get no release button, tab row or separator, so only the all list of
                // alerts is visible.
                isManage = false;
                tv_send.setVisibility(View.GONE);
                linearLayout.setVisibility(View.GONE);
                split_view.setVisibility(View.GONE);
                long i = groupEntity.getGroupId();
                if (alertEntities == null)
                    alertEntities = new ArrayList<AlertEntity>();
                ConcurrentHashMap<String, AlertEntity> tempAlertEntities = MainActivity.ongoingAlertMaps
                        .get(i + "");
                if (tempAlertEntities != null) {
                    alertEntities.clear();
                    for (String key : tempAlertEntities.keySet()) {
                        alertEntities.add(tempAlertEntities.get(key));
                    }
                } else {
                    alertEntities.clear();
                }
                shellAlertsort(alertEntities, alertEntities.size());
                allSerializables.addAll(alertEntities);
                adapter = new OngoingAertAdapter(OngoingAlertActivity.this, allSerializables, isManage, isCircle, isNeedPrivateChat, new OngoingAertAdapter.ClickListener() {

                    @Override
                    public void selectPanicItem(Panic panic) {
                        tv_send.setEnabled(true);
                        tv_send.setTextColor(getResources().getColor(R.color.blue_text_color));
                    }

                    @Override
                    public void selectAlertItem(AlertEntity alertEntity) {
                        tv_send.setEnabled(true);
                        tv_send.setTextColor(getResources().getColor(R.color.blue_text_color));
                    }

                    @Override
                    public void clearSelectItem() {
                        tv_send.setEnabled(false);
                        tv_send.setTextColor(getResources().getColor(R.color.gray));
                    }

                });
                lv_alerts.setAdapter(adapter);
            }
        } else
            alertEntities = new ArrayList<AlertEntity>();

        // Created on the thread running onCreate, so messages are handled on the main thread, in
        // turn with clicks. Message codes: 1 is a release reply, 2 an in-place refresh, 3 a full
        // rebuild, 4 a redraw, 5 a new private chat flag and 6 a request to close the loading
        // dialog.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    // Reply layout: a 2-byte item count, then for each item a 1-byte tag, a 2-byte
                    // length and that many value bytes.
                    byte[] data = msg.getData().getByteArray("data");

                    byte[] scount = new byte[2];
                    System.arraycopy(data, 0, scount, 0, 2);
                    int count = ByteUtil.bytesToShort(scount, 0);
                    int result = 0;
                    long alertId = 0, groupId = 0;
                    int seq = msg.getData().getInt("msgSeq");
                    // A count of 0 or less leaves result at 0, so the reply takes the failure
                    // path.
                    if (count > 0) {
                        int index = 2;
                        for (int i = 0; i < count; i++) {
                            byte[] sseq = new byte[1];
                            System.arraycopy(data, index, sseq, 0, 1);
                            byte[] slenList_seq = new byte[2];
                            System.arraycopy(data, index + 1, slenList_seq, 0, 2);
                            int lenList_seq = ByteUtil.bytesToShort(slenList_seq, 0);
                            byte[] temp = new byte[lenList_seq];
                            System.arraycopy(data, index + 3, temp, 0, lenList_seq);

                            Log.i("ongoing_dbg", "seq[0]=" + sseq[0]);

                            // Skips the tag, the length field and the value. For example, an item
                            // at index 2 with length 4 moves the next read to 2 + 3 + 4 = 9.
                            index += lenList_seq + 3;
                            //1  mresult
                            //2  mnoticeId
                            //5  mgroupId
                            //6  mnoticeType
                            //8  malertId
                            switch (sseq[0]) {
                                // Tag 1 carries the result as an int; only the value 1 leads to
                                // removal below.
                                case 0x01:
                                    result = ByteUtil.bytesToInt(temp, 0);
                                    Log.i("ongoing_dbg", "result=" + result);
                                    break;
                                case 0x02:
                                    Log.i("ongoing_dbg", "noticeId=" + ByteUtil.bytesToLong(temp, 0));
                                    break;
                                case 0x05:
                                    // Tag 5 carries the group id used below as the shared map key.
                                    groupId = ByteUtil.bytesToLong(temp, 0);
                                    Log.i("ongoing_dbg", "groupId=" + groupId);
                                    break;
                                case 0x06:
                                    Log.i("ongoing_dbg", "noticeType=" + temp[0]);
                                    break;
                                // Tag 8 carries the released id, which is compared with both the
                                // pending alert and the pending panic.
                                case 0x08:
                                    alertId = ByteUtil.bytesToLong(temp, 0);
                                    Log.i("ongoing_dbg", "alertId=" + alertId);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    Log.i("ongoing_dbg", "released result=" + result);
                    // The loading dialog closes on every reply, whether or not it succeeded.
                    try {
                        if (myProgress != null && myProgress.isShowing()) {
                            myProgress.dismiss();
                        }
                    } catch (Exception e) {
                    }

                    // On success, the pending alert is removed when the reply names it or answers
                    // the last request. The pending panic is then checked the same way. Both
                    // removals use the group and id from the reply as map keys. Any exception ends
                    // this part silently.
                    if (result == 1) {
                        try {
                            if (alertEntity != null) {
                                Log.i("ongoing_dbg", "alertEntity.getAlertId()=" + alertEntity.getAlertId() + "alertId=" + alertId + "groupId=" + groupId);
                                if (alertEntity.getAlertId() == alertId
                                        || sendingReq == seq) {
                                    ConcurrentHashMap<String, AlertEntity> tempAlertEntities = MainActivity.ongoingAlertMaps
                                            .get(groupId + "");
                                    if (tempAlertEntities != null) {
                                        // The key removed is the reply's id, not alertEntity's own
                                        // id, so a match made through sendingReq alone removes
                                        // whatever alert the reply names.
                                        tempAlertEntities.remove(alertId + "");

                                        // Rebuilds the lists and adapter so the released alert
                                        // disappears from view.
                                        initListData();
                                        alertEntity = null;
                                        tv_send.setEnabled(false);
                                        tv_send.setTextColor(getResources().getColor(R.color.gray));
                                    } else {
                                        Log.i("ongoing_dbg", "tempAlertEntities==null=" + (tempAlertEntities == null));
                                        // Without a map for the reply's group, the handler returns
                                        // and skips the panic check below.
                                        return;
                                    }
                                }
                            }

                            if (releasePanic != null) {
                                // A panic id is compared with the tag 8 value, the same field used
                                // for alerts.
                                if (releasePanic.getPanicId() == alertId
                                        || sendingReq == seq) {
                                    ConcurrentHashMap<String, Panic> tempPanics = MainActivity.panicMaps
                                            .get(groupId + "");
                                    if (tempPanics != null) {
                                        tempPanics.remove(alertId + "");

                                        initListData();
                                        releasePanic = null;

                                        tv_send.setEnabled(false);
                                        tv_send.setTextColor(getResources().getColor(R.color.gray));

                                    } else {
                                        Log.i("ongoing_dbg", "tempPanics==null=" + (tempPanics == null));
                                        return;
                                    }
                                }
                                // The button is grayed whenever a panic was pending, whether or
                                // not it matched.
                                tv_send.setEnabled(false);
                                tv_send.setTextColor(getResources().getColor(R.color.gray));
                            }
                        } catch (Exception e) {
                        }
                    } else {
                        // On failure, a dialog appears only for a pending alert whose id matches
                        // the reply; a failed panic release shows nothing.
                        if (alertEntity != null
                                && alertEntity.getAlertId() == alertId) {
                            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
                                    Constants.mContext);
                            builder.setCommentStr(R.string.OngoingAlertActivity_str3);
                            builder.setTitle(R.string.dialog_title);
                            builder.setNegtiveInVisiable(true);
                            builder.setPositiveButton(R.string.ok,
                                    new android.content.DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog1, int which) {
                                            dialog1.dismiss();
                                        }
                                    });
                            builder.create().show();
                        }
                    }
                } else if (msg.what == 2) {
                    // In-place refresh: the lists are reloaded and the existing adapter is told to
                    // redraw. No new adapter is built, and the tab changes only for group type 8.
                    if (groupEntity != null) {
                        //判断当前pager，刷新对应数据
                        if (groupEntity.getGroupType() == 8) {

                            selectType = 2;
                            String str = getString(R.string.OngoingAlertActivity_str4);
                            tv_title.setText(str);
                            linearLayout.setVisibility(View.GONE);
                            split_view.setVisibility(View.GONE);

                            isManage = true;
                            long i = groupEntity.getGroupId();
                            if (alertEntities == null)
                                alertEntities = new ArrayList<AlertEntity>();
                            ConcurrentHashMap<String, AlertEntity> tempAlertEntities = MainActivity.ongoingAlertMaps
                                    .get(i + "");
                            if (tempAlertEntities != null) {
                                alertEntities.clear();
                                for (String key : tempAlertEntities.keySet()) {
                                    alertEntities.add(tempAlertEntities.get(key));
                                }
                            } else {
                                alertEntities.clear();
                            }
                            ConcurrentHashMap<String, Panic> tempPanics = MainActivity.panicMaps
                                    .get(i + "");
                            if (panics == null)
                                panics = new ArrayList<Panic>();
                            if (tempPanics != null) {
                                panics.clear();
                                for (String key : tempPanics.keySet()) {
                                    panics.add(tempPanics.get(key));
                                }
                            } else {
                                panics.clear();
                            }
                            shellPanicsort(panics, panics.size());
                            panicSerializables.clear();
                            panicSerializables.addAll(panics);
                            allSerializables.addAll(panicSerializables);
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                            if (!Constants.isOffline) {
                                tv_send.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (groupEntity.getGroupRoleType() == 1
                                    || groupEntity.getGroupRoleType() == 2
                                    || groupEntity.getGroupRoleType() == 3) {
                                // Roles 1 to 3: all three lists are cleared and refilled in the
                                // same order as initListData uses.
                                long i = groupEntity.getGroupId();
                                if (alertEntities == null)
                                    alertEntities = new ArrayList<AlertEntity>();
                                ConcurrentHashMap<String, AlertEntity> tempAlertEntities = MainActivity.ongoingAlertMaps
                                        .get(i + "");
                                if (tempAlertEntities != null) {
                                    alertEntities.clear();
                                    for (String key : tempAlertEntities.keySet()) {
                                        alertEntities.add(tempAlertEntities.get(key));
                                    }
                                } else {
                                    alertEntities.clear();
                                }
                                ConcurrentHashMap<String, Panic> tempPanics = MainActivity.panicMaps
                                        .get(i + "");
                                if (panics == null)
                                    panics = new ArrayList<Panic>();
                                if (tempPanics != null) {
                                    panics.clear();
                                    for (String key : tempPanics.keySet()) {
                                        panics.add(tempPanics.get(key));
                                    }
                                } else {
                                    panics.clear();
                                }
                                // Both blocks are sorted newest first before the lists are refilled.
                                shellAlertsort(alertEntities, alertEntities.size());
                                shellPanicsort(panics, panics.size());
                                alertSerializables.clear();
                                panicSerializables.clear();
                                allSerializables.clear();
                                alertSerializables.addAll(alertEntities);
                                panicSerializables.addAll(panics);
                                allSerializables.addAll(alertSerializables);
                                allSerializables.addAll(panicSerializables);
                                if (adapter != null)
                                    adapter.notifyDataSetChanged();
                            } else {
                                // Other roles: only the all list is refilled, with alerts.
                                long i = groupEntity.getGroupId();
                                if (alertEntities == null)
                                    alertEntities = new ArrayList<AlertEntity>();
                                ConcurrentHashMap<String, AlertEntity> tempAlertEntities = MainActivity.ongoingAlertMaps
                                        .get(i + "");
                                if (tempAlertEntities != null) {
                                    alertEntities.clear();
                                    for (String key : tempAlertEntities.keySet()) {
                                        alertEntities.add(tempAlertEntities.get(key));
                                    }
                                } else {
                                    alertEntities.clear();
                                }
                                shellAlertsort(alertEntities, alertEntities.size());
                                allSerializables.clear();
                                allSerializables.addAll(alertEntities);
                                if (adapter != null)
                                    adapter.notifyDataSetChanged();
                            }
                        }
                    }
                } else if (msg.what == 3) {
                    // A full rebuild through initListData also resets the tab styling for
                    // selectType.
                    initListData();
                } else if (msg.what == 4) {
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else if (msg.what == 5) {
                    // Reads the new flag from the bundle key isNeedPrivateChat; adapters built
                    // afterwards receive it.
                    isNeedPrivateChat = msg.getData().getBoolean("isNeedPrivateChat");
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else if (msg.what == 6) {
                    // Only closes the loading dialog, ignoring any exception from dismiss.
                    try {
                        if (myProgress != null && myProgress.isShowing()) {
                            myProgress.dismiss();
                        }
                    } catch (Exception e) {

                    }
                }
                super.handleMessage(msg);
            }
        };
        // Kept so that onDestroy can tell whether the static handler still belongs to this
        // instance.
        ownHandler = handler;
    }

    /**
     * Drops queued messages and clears the static handler only when no newer instance has replaced
     * it. Later posts then find null rather than reaching this finished activity.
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
     * Points shared state at this activity, refreshes the lists and finishes when
     * Constants.isActive or Constants.isInGroup is false. onCreate has already called
     * initListData, so the first resume builds the lists a second time. Errors in the refresh are
     * ignored.
     */
    @Override
    protected void onResume() {
        Constants.mContext = this;
        Constants.isStop = false;
        try {
            initListData();
        } catch (Exception e) {
        }
        super.onResume();

        if (!Constants.isActive || !Constants.isInGroup) {
            finish();
        }

        // When MsgHandler.mainHandler exists, resets the background unread count and sends it a
        // what 5 message.
        if (MsgHandler.mainHandler != null) {
            Message msg = new Message();
            Constants.backgroundUnReadCount = 0;
            msg.what = 5;
            MsgHandler.mainHandler.sendMessage(msg);
        }

    }

    @Override
    protected void onPause() {
        // Marks Constants.isStop while paused; onResume clears it again.
        Constants.isStop = true;
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Styles the tabs and binds a new adapter for selectType over the lists as they are, without
     * reloading the maps. The tab clicks call it after changing selectType.
     */
    public void initItem() {

        if (selectType == 0) {
            tv_all.setTextColor(Color.WHITE);
            tv_all.setBackgroundResource(R.drawable.ongoing_activity_top_btn_bg);

            tv_alert.setTextColor(getResources().getColor(R.color.ongoing_top_color));
            tv_alert.setBackgroundResource(R.drawable.ongoing_activity_top_bg2);

            tv_panic.setTextColor(getResources().getColor(R.color.ongoing_top_color));
            tv_panic.setBackgroundResource(R.drawable.ongoing_activity_top_bg3);
            adapter = new OngoingAertAdapter(OngoingAlertActivity.this, allSerializables, isManage, isCircle, isNeedPrivateChat, new OngoingAertAdapter.ClickListener() {

                @Override
                public void selectPanicItem(Panic panic) {
                    tv_send.setEnabled(true);
                    tv_send.setTextColor(getResources().getColor(R.color.blue_text_color));
                }

                @Override
                public void selectAlertItem(AlertEntity alertEntity) {
                    tv_send.setEnabled(true);
                    tv_send.setTextColor(getResources().getColor(R.color.blue_text_color));
                }

                @Override
                public void clearSelectItem() {
                    tv_send.setEnabled(false);
                    tv_send.setTextColor(getResources().getColor(R.color.gray));
                }

            });
            lv_alerts.setAdapter(adapter);
        } else if (selectType == 1) {
            selectType = 1;
            tv_all.setTextColor(getResources().getColor(R.color.ongoing_top_color));
            tv_all.setBackgroundResource(R.drawable.ongoing_activity_top_bg);

            tv_panic.setTextColor(getResources().getColor(R.color.ongoing_top_color));
            tv_panic.setBackgroundResource(R.drawable.ongoing_activity_top_bg3);


            tv_alert.setTextColor(Color.WHITE);
            tv_alert.setBackgroundResource(R.drawable.ongoing_activity_top_btn_bg2);

            adapter = new OngoingAertAdapter(OngoingAlertActivity.this, alertSerializables, isManage, isCircle, isNeedPrivateChat, new OngoingAertAdapter.ClickListener() {

                @Override
                public void selectPanicItem(Panic panic) {
                    tv_send.setEnabled(true);
                    tv_send.setTextColor(getResources().getColor(R.color.blue_text_color));
                }

                @Override
                public void selectAlertItem(AlertEntity alertEntity) {
                    tv_send.setEnabled(true);
                    tv_send.setTextColor(getResources().getColor(R.color.blue_text_color));
                }

                @Override
                public void clearSelectItem() {
                    tv_send.setEnabled(false);
                    tv_send.setTextColor(getResources().getColor(R.color.gray));
                }

            });
            lv_alerts.setAdapter(adapter);
        } else if (selectType == 2) {
            tv_all.setTextColor(getResources().getColor(R.color.ongoing_top_color));
            tv_all.setBackgroundResource(R.drawable.ongoing_activity_top_bg);

            tv_alert.setTextColor(getResources().getColor(R.color.ongoing_top_color));
            tv_alert.setBackgroundResource(R.drawable.ongoing_activity_top_bg2);

            tv_panic.setTextColor(Color.WHITE);
            tv_panic.setBackgroundResource(R.drawable.ongoing_activity_top_btn_bg3);

            adapter = new OngoingAertAdapter(OngoingAlertActivity.this, panicSerializables, isManage, isCircle, isNeedPrivateChat, new OngoingAertAdapter.ClickListener() {

                @Override
                public void selectPanicItem(Panic panic) {
                    tv_send.setEnabled(true);
                    tv_send.setTextColor(getResources().getColor(R.color.blue_text_color));
                }

                @Override
                public void selectAlertItem(AlertEntity alertEntity) {
                    tv_send.setEnabled(true);
                    tv_send.setTextColor(getResources().getColor(R.color.blue_text_color));
                }

                @Override
                public void clearSelectItem() {
                    tv_send.setEnabled(false);
                    tv_send.setTextColor(getResources().getColor(R.color.gray));
                }

            });
            lv_alerts.setAdapter(adapter);
        }
    }

    /**
     * Tab clicks clear both selections, switch selectType, rebuild the adapter and gray the
     * release button. The release button checks connectivity, then checks that the selected alert
     * or panic is still in the group's shared map, and only then asks for confirmation before
     * sending.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;

            case R.id.tv_alert:
                selectAlert = null;
                selectPanic = null;
                selectType = 1;
                initItem();
                tv_send.setEnabled(false);
                tv_send.setTextColor(getResources().getColor(R.color.gray));
                break;
            case R.id.tv_all:
                selectAlert = null;
                selectPanic = null;
                selectType = 0;
                initItem();
                tv_send.setEnabled(false);
                tv_send.setTextColor(getResources().getColor(R.color.gray));
                break;
            case R.id.tv_panic:
                selectAlert = null;
                selectPanic = null;
                selectType = 2;
                initItem();
                tv_send.setEnabled(false);
                tv_send.setTextColor(getResources().getColor(R.color.gray));
                break;
            case R.id.tv_send:
                // Offline shows a network error dialog with only an OK button, and nothing is
                // sent.
                if (Constants.isOffline) {
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
                            this);
                    builder.setCommentStr(R.string.network_error);
                    builder.setTitle(R.string.dialog_title);
                    builder.setPositiveButton(R.string.ok,
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog1, int which) {
                                    dialog1.dismiss();
                                }
                            });
                    builder.setNegtiveInVisiable(true);
                    builder.create().show();
                } else {
                    MyLog.write("OngoingAlertActivity","release alert_panic1");
                    // A selection that is no longer in the shared map, or no selection at all,
                    // ends the click silently. With a null groupEntity these checks are skipped.
                    if (groupEntity != null) {
                        ConcurrentHashMap<String, AlertEntity> tempAlertEntities = MainActivity.ongoingAlertMaps
                                .get("" + groupEntity.getGroupId());
                        MyLog.write("OngoingAlertActivity","release alert_panic2" + (selectAlert!=null) + (selectPanic !=null));
                        if (selectAlert != null){
                            MyLog.write("OngoingAlertActivity","release alert_panic alertid=" + selectAlert.getAlertId());
                            boolean flag = false;
                            if (tempAlertEntities != null) {
                                for (String key : tempAlertEntities.keySet()) {
                                    // Ids are compared rather than objects, so any entry with the
                                    // same alert id counts as present.
                                    if (selectAlert.getAlertId() == tempAlertEntities.get(key).getAlertId()) {
                                        flag = true;
                                        break;
                                    }
                                }
                            }
                            if(!flag){
                                return;
                            }
                        }
                        else if (selectPanic != null){
                            MyLog.write("OngoingAlertActivity","release alert_panic panicid=" + selectPanic.getPanicId());
                            ConcurrentHashMap<String, Panic> tempPanics = MainActivity.panicMaps.get("" + groupEntity.getGroupId());
                            boolean flag = false;
                            if (tempPanics != null) {
                                for (String key : tempPanics.keySet()) {
                                    // Panics are matched by panic id in the same way.
                                    if (selectPanic.getPanicId() == tempPanics.get(key).getPanicId()) {
                                        flag = true;
                                        break;
                                    }
                                }
                            }
                            if(!flag){
                                return;
                            }
                        }
                        else{
                            return;
                        }
                    }
                    MyLog.write("OngoingAlertActivity","release alert_panic operateReleaseAlert");
                    //关闭
                    if (selectAlert != null) {
                        // The alert path wins when both selections are set, matching the check
                        // above.
                        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
                        builder.setCommentStr(R.string.ChatActivity_str39);
                        builder.setTitle(R.string.dialog_title);
                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Connectivity is checked again because it can change while the
                                // confirmation dialog is open.
                                if (Constants.isOffline) {
                                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
                                            OngoingAlertActivity.this);
                                    builder.setCommentStr(R.string.network_error);
                                    builder.setTitle(R.string.dialog_title);
                                    builder.setPositiveButton(R.string.ok,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                    builder.setNegtiveInVisiable(true);
                                    builder.create().show();
                                } else {
                                    // The pending alert is recorded before sending so that the
                                    // what 1 reply can be matched against it.
                                    alertEntity = selectAlert;
                                    initProgressDialog();
                                    operateReleaseAlert(alertEntity);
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
                    } else if (selectPanic != null) {
                        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
                        builder.setCommentStr(R.string.ChatActivity_str35);
                        builder.setTitle(R.string.dialog_title);
                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (Constants.isOffline) {
                                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
                                            OngoingAlertActivity.this);
                                    builder.setCommentStr(R.string.network_error);
                                    builder.setTitle(R.string.dialog_title);
                                    builder.setPositiveButton(R.string.ok,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                    builder.setNegtiveInVisiable(true);
                                    builder.create().show();
                                } else {
                                    // Panic path: the loading dialog opens, the pending panic is
                                    // recorded, then the request is sent.
                                    initProgressDialog();
                                    releasePanic = selectPanic;
                                    operateReleasepPanic(releasePanic);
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
                }
                break;
        }
    }

    /**
     * Sends a panic release through operateSendMessageData with no alert.
     */
    private void operateReleasepPanic(Panic panic) {
        operateSendMessageData(panic, null);
    }

    /**
     * Sends an alert release through operateSendMessageData with no panic.
     */
    private void operateReleaseAlert(AlertEntity alertEntity) {
        operateSendMessageData(null, alertEntity);
    }

    /**
     * Fields for the request being built. Each case sets only some of them, and the rest keep
     * values from an earlier call on this instance.
     */
    private String alertName;
    private String messageContent = "";
    private String selfContent = "";
    private String fileName;
    private int fileLastTime;
    private String filePath;
    private short revCount;
    private byte stateCode;
    private byte receiverType;
    private int fileSize;
    private byte[] locationInfo;
    private byte[] reunificationInfo;

    private List<UserEntity> memberList;

    /**
     * Builds a release notice for one alert (type 15) or one panic (type 17), sends it with
     * MsgHandler.NOTICE_SEND_REQ and records the returned sequence number in sendingReq and
     * ChatActivity.sendingMessageList. The same MessageEntity also becomes the group's last
     * message. When both arguments are set, the panic wins. Any exception ends the method
     * silently, and the loading dialog opened by the caller then waits for a later message or for
     * the user to cancel it.
     */
    private void operateSendMessageData(Panic panic, AlertEntity alertEntity) {
        //each type will send a diffrent message
        if(panic==null && alertEntity==null){
            return;
        }
        try {
            // 15 releases an alert, 17 releases a panic
            int mMessageType = 15;
            // selfContent stays null except for another user's panic, where it equals
            // messageContent.
            selfContent = null;
            if (panic != null) {
                mMessageType = 17;
            }
            Log.i("ongoing_dbg", "mMessageType=" + mMessageType);
            switch (mMessageType) {
                case 15: {
                    fileName = null;
                    fileSize = 0;
                    stateCode = 4;
                    receiverType = 0;
                    revCount = 0;
                    fileLastTime = 0;
                    // An alert release passes empty arrays, not null, as location and
                    // reunification data.
                    locationInfo = new byte[0];
                    reunificationInfo = new byte[0];

                    if (alertEntity != null) {
                        alertName = alertEntity.getAlertType();
                        //获取当前用户的名字
                        String myalias = groupEntity.getMyAlias();
                        // Alias choice: a nonblank manager alias for non-zero roles, a nonblank
                        // member alias for role 0, and getMyAlias otherwise. The first two are
                        // trimmed.
                        if (groupEntity.getGroupRoleType() != 0) {
                            if (groupEntity.getManagerAlias()!=null && !groupEntity.getManagerAlias().trim().equals("")) {
                                myalias = groupEntity.getManagerAlias().trim();
                            }
                        } else {
                            if (groupEntity.getMemberAlias()!=null && !groupEntity.getMemberAlias().trim().equals("")) {
                                myalias = groupEntity.getMemberAlias().trim();
                            }
                        }
                        // The text is the alias, str7, the alert name and str9, joined by single
                        // spaces.
                        messageContent = myalias
                                + " "
                                + getString(R.string.OngoingAlertActivity_str7)
                                + " "
                                + alertName
                                + " "
                                + getString(R.string.OngoingAlertActivity_str9);
                    }
                }
                break;
                case 17:
                    receiverType = 0;
                    fileSize = 0;
                    fileLastTime = 0;
                    stateCode = 5;
                    // State code 2 when the panic belongs to this user, compared through
                    // Constants.shortNum; otherwise 5.
                    if (panic.getUserId() == Constants.shortNum){
                        stateCode = 2;
                    }
                    groupEntity.getMyAlias();
                    if (panic.getUserId() != Constants.shortNum) {
                        // Another user's panic puts that user's name between str11 and str12,
                        // while the user's own panic uses str13 alone.
                        messageContent = getString(R.string.OngoingAlertActivity_str11)  + " " + panic.getUserName() + getString(R.string.OngoingAlertActivity_str12);
                        selfContent = messageContent;
                    } else {
                        messageContent = getString(R.string.OngoingAlertActivity_str13);
                    }
                    Log.i("ongoing_dbg", "releasedPanic=" + panic.getPanicId());
                    break;
            }
            MessageEntity message = new MessageEntity();
            message.setGroupId(groupEntity.getGroupId());
            message.setMessageType((byte) mMessageType);
            // selfContent overrides messageContent in the stored copy only; the request itself
            // always sends messageContent.
            if (selfContent != null)
                message.setMessageContent(selfContent);
            else
                message.setMessageContent(messageContent);
            message.setSenderName(groupEntity.getMyAlias());
            message.setSenderShortNum(Constants.shortNum);
            // Both times are whole seconds; for example, 5,999 ms becomes 5.
            message.setMessageTime(System.currentTimeMillis() / 1000);
            message.setSendTime(System.currentTimeMillis() / 1000);
            message.setFileName(fileName);
            message.setFileUrl(filePath);
            message.setFileSize(fileSize);
            message.setFileLastTime(fileLastTime);
            message.setMessageState(1);
            message.setStateCode(stateCode);
            message.setAlertName(alertName);
            message.setReceiverType(receiverType);
            message.setRevCount(revCount);
            // A panic message takes the panic id as its message id; an alert message leaves it
            // unset.
            if (panic != null) {
                message.setMessageId(panic.getPanicId());
            }

            byte[] shortnum = ByteUtil.int2byte((int) Constants.shortNum);
            // The sender alias goes into a fixed 64-byte buffer. Shorter aliases are padded with
            // zeros and longer ones are cut at 64 bytes, so a 70-byte alias loses its last 6.
            // Lengths count bytes in the platform default charset, so a cut can fall inside a
            // multi-byte character.
            byte[] alias = new byte[64];
            String strAlias = groupEntity.getMyAlias();
            // True only for an alert release by a non-zero role with a nonblank manager alias.
            // That case uses the call that also passes the manager alias.
            boolean isSendManagerAlias = groupEntity.getManagerAlias()!=null && !groupEntity.getManagerAlias().trim().equals("")
                    && groupEntity.getGroupRoleType()!=0
                    && 15==mMessageType;
            // A null alias is treated as empty so that getBytes can run.
            if (strAlias==null) strAlias = "";
            if (strAlias.getBytes().length <= 64) {
                System.arraycopy(strAlias.getBytes(), 0, alias, 0,
                        strAlias.getBytes().length);
            } else {
                System.arraycopy(strAlias.getBytes(), 0, alias, 0, 64);
            }
            int seq = 0;

            // A panic release goes to the panic's owner alone: one receiver whose user id is the
            // panic's user. These values are set after the MessageEntity was filled, so the stored
            // copy keeps receiverType 0.
            if (mMessageType == 17) {
                receiverType = 1;
                revCount = 1;
                UserEntity user = new UserEntity();
                user.setUserId(panic.getUserId());
                memberList = new ArrayList<UserEntity>();
                memberList.add(user);
                seq = MsgHandler.NOTICE_SEND_REQ(groupEntity.getGroupId(),
                        (byte) mMessageType, messageContent, null, stateCode,
                        groupEntity.getGroupRoleType(), receiverType, revCount, memberList, fileSize,
                        fileLastTime, null, null, null,
                        0, panic.getUserId(), null, null, null, alias, shortnum, null, null, null);
            } else {
                memberList = null;
                // Alert releases pass the alert name and id. memberList is null because no single
                // receiver is named.
                if (isSendManagerAlias) {
                    seq = MsgHandler.NOTICE_SEND_REQ(groupEntity.getGroupId(),
                            (byte) mMessageType, messageContent, fileName,
                            stateCode, groupEntity.getGroupRoleType(), receiverType, revCount, memberList, fileSize,
                            fileLastTime, locationInfo, reunificationInfo, alertName, alertEntity.getAlertId(),
                            0, null, null, null, alias, shortnum, groupEntity.getManagerAlias(), null, null, null);
                } else {
                    seq = MsgHandler.NOTICE_SEND_REQ(groupEntity.getGroupId(),
                            (byte) mMessageType, messageContent, fileName,
                            stateCode, groupEntity.getGroupRoleType(), receiverType, revCount, memberList, fileSize,
                            fileLastTime, locationInfo, reunificationInfo, alertName, alertEntity.getAlertId(),
                            0, null, null, null, alias, shortnum, null, null, null);
                }
            }
            // Saved so that the what 1 handler can match the reply's msgSeq against it.
            sendingReq = seq;

            MsgManager.startTimerTaskMsg(seq);

            Log.i("JNIMsgProxy", "send req  before ");

            Log.i("JNIMsgProxy", "sendingMessageList.put a seq:" + seq);
            // Pending messages are keyed by the sequence number as decimal text.
            ChatActivity.sendingMessageList.put(seq + "", message);
            Log.i("JNIMsgProxy", "sendingMessageList.put b");

            MyLog.write("SendMsg",
                    "sendTime="
                            + System.currentTimeMillis() + "mMessageType="
                            + mMessageType + "seq=" + seq);


            // The message is recorded as the group's last message before any reply arrives,
            // whatever the outcome of the release.
            MainActivity.lastMessageMap.put(message.getGroupId() + "", message);
            // 更新群组列表最后消息
            GroupEntity groupEntity1 = MainActivity.groups
                    .get(message.getGroupId() + "");
            // The group's last message is replaced only when it has none or this one was sent
            // later. Because times are whole seconds, a message sent in the same second as the
            // current last one does not replace it.
            if (groupEntity1 != null) {
                MessageEntity lastentity = groupEntity1
                        .getLastMessageEntity();
                // 如果群组列表未初始化过最后消息
                if (lastentity == null) {
                    groupEntity1.setLastMessageEntity(message);
                } else if (lastentity.getSendTime() < message.getSendTime())
                    groupEntity1.setLastMessageEntity(message);
            }
        } catch (Exception ex) {
        }
    }

}
