/*
 * Lets the user build the list of alert types kept in the static lists shared with
 * CreateGroupMainActivity: switch message type 7 on or off, type or pick an alert name, choose a
 * sound and a send type, then add or swipe-delete entries. Each add, delete or resume first
 * changes CreateGroupMainActivity.alertEntities and then rebuilds the local alertEntities copy
 * from it through initListData, so the shared list is the source and the adapter only shows the
 * copy. A layout listener keeps isHidden up to date, and every keyboard toggle checks that flag
 * first because toggleSoftInput flips the keyboard rather than only closing it. Three popups (send
 * type, sound, picker over ReadXML.reportDisasterNodes) share one pattern: dim the window to half
 * alpha, dismiss on an outside touch, restore full alpha on dismiss.
 */
package com.zallania.jalsatec.activity.creategroup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.view.textservice.SentenceSuggestionsInfo;
import android.view.textservice.SpellCheckerSession;
import android.view.textservice.SuggestionsInfo;
import android.view.textservice.TextServicesManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.AlertPlayClickListener;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.ReadXML;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.TreeNode;
import com.zallania.android.mobile_emergency.app.activity.sortlistview.CharacterParser;
import com.zallania.jalsatec.MyView.EmojiFilter;
import com.zallania.jalsatec.MyView.MaxByteLengthEditText;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.adapter.AlertSoundAdapter;
import com.zallania.jalsatec.adapter.GroupBasicAlertTypeAdapter;
import com.zallania.jalsatec.adapter.SelectAlertTypePopDialogAdapter;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.AlertEntity;
import com.zallania.jalsatec.entity.GroupMessageType;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.interfaces.SelectAlertTypeListener;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.SortAlertTypeAsc;
import com.zallania.jalsatec.widget.swipemenulistview.SwipeMenu;
import com.zallania.jalsatec.widget.swipemenulistview.SwipeMenuCreator;
import com.zallania.jalsatec.widget.swipemenulistview.SwipeMenuItem;
import com.zallania.jalsatec.widget.swipemenulistview.SwipeMenuListView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

/**
 * Screen for editing the alert types of a group. It also receives spell-checker callbacks, but
 * both callback methods ignore their results.
 */
@SuppressLint("NewApi")
public class GroupBasicAlertTypeActivity extends BaseActivity implements View.OnClickListener,  SpellCheckerSession.SpellCheckerSessionListener {
    /**
     * Container of the whole type editor; initSwithIcon and the switch listener show it only while
     * message type 7 is in CreateGroupMainActivity.msgTypeList.
     */
    LinearLayout lay_basic_alert_type,select_from_list_lay;
    ImageView iv_switch_alert;
    TextView tv_alert_describe_info,tv_alert_send_type;
    LinearLayout lay_alert_send_type;
    private ImageView img_back;
    Button img_add;
    /**
     * Alert name input, limited by the EmojiFilter set up in initView.
     */
    MaxByteLengthEditText et_alertType;
    /**
     * Shows the chosen sound name; its tag holds the sound code as a Byte, which the add action
     * reads back with a (Byte) cast, so every setTag on it must pass a byte.
     */
    TextView tv_audioType;
    private LayoutInflater inflater;
    /**
     * Sound names offered in the sound popup; the item index picked there is also the index that
     * decides the sound code.
     */
    String[] alertSoundStrings;
    GroupBasicAlertTypeAdapter adapter;
    SwipeMenuListView lv_alert;
    SwipeMenuCreator creator;
    LinearLayout lay_audio_type;
    int currentGroupType;
    private TextView tv_common_title;
    View catagory_split_view1;
    /**
     * Static so that code outside this instance can post to it; it is replaced each time
     * initVariable runs, so it points at the latest instance.
     */
    public static Handler handler;
    /**
     * 0 or 1, set only by the send-type popup; the radio icons and the new entity's send type are
     * derived from it.
     */
    int alertSendType = 0;
    /**
     * True while the keyboard is judged closed, as computed by the layout listener from onResume;
     * code that toggles the keyboard must check it first.
     */
    boolean isHidden = true;
    /**
     * Local copy of the shared alert list in crisis order; swipe and handler positions index into
     * this list, not the shared one.
     */
    List<AlertEntity> alertEntities = new ArrayList<AlertEntity>();
    TreeMap<String, AlertEntity> alertMapEntities = new TreeMap<String, AlertEntity>();
    /**
     * Spell-checker session opened in onResume and closed in onPause, so each resume gets a fresh
     * session.
     */
    private SpellCheckerSession mScs;
    /**
     * Kept so onResume can remove the previous listener before adding a new one; without that,
     * each resume would stack one more listener on the decor view.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    /**
     * True until a sound is picked from the popup; after that the add action puts the first sound
     * name back on the label.
     */
    boolean isSoundTypeHint = true;
    /**
     * Deep copy of the disaster nodes given to the picker popup, so the popup can change its own
     * nodes without touching ReadXML's list.
     */
    List<TreeNode> treeNodes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on only when running on a Chromebook.
        if (Constants.isChromeBook) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        setContentView(R.layout.activity_basicgroup_alert_type);
        // Order matters: initVariable uses views found in initView, and initListeners sets
        // listeners on those views.
        initView();
        initVariable();
        initListeners();
    }


    /**
     * Shows the send-type chooser at 4/5 of the display width, with height wrapped to its content.
     * For a 1080 px wide display the popup is 864 px wide.
     */
    public void showPopPriority() {
        //设置contentView
        View contentView = LayoutInflater.from(GroupBasicAlertTypeActivity.this).inflate(R.layout.alert_send_type_pop_view, null);
        int width = GroupBasicAlertTypeActivity.this.getWindowManager().getDefaultDisplay().getWidth();
        int h = ViewGroup.LayoutParams.WRAP_CONTENT;
        width = width * 4 / 5;
        final PopupWindow popupWindow = new PopupWindow(contentView, width, h);
        // Outside touch, focus and a background drawable are set together so that a touch outside
        // the popup or the back key can dismiss it.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A tap outside the popup dismisses it and consumes the event, so the tap does not
                // reach the views below.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();
                    Log.i("zhujian", "popupWindow——setTouchInterceptor");
                    return true;
                }
                return false;
            }
        });

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // 隐藏悬浮窗，设置背景色透明
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });

        TextView tv_title = (TextView) contentView.findViewById(R.id.tv_title);
        tv_title.setText(R.string.activity_basic_alert_type_str1);

        LinearLayout layoutSendType1 = (LinearLayout) contentView.findViewById(R.id.lay1);
        LinearLayout layoutSendType2 = (LinearLayout) contentView.findViewById(R.id.lay2);
        final ImageView iv_check1 = (ImageView) contentView.findViewById(R.id.iv_check1);
        final ImageView iv_check2 = (ImageView) contentView.findViewById(R.id.iv_check2);
        // Both radios are cleared first, then the one matching the current alertSendType is
        // checked, so exactly one shows as selected.
        iv_check1.setImageResource(R.mipmap.radio_btn_no_check);
        iv_check2.setImageResource(R.mipmap.radio_btn_no_check);
        if (alertSendType == 0) {
            iv_check1.setImageResource(R.mipmap.radio_btn_check);
        } else {
            iv_check2.setImageResource(R.mipmap.radio_btn_check);
        }

        layoutSendType1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Picking the first row stores 0; the label is switched to black, which replaces
                // the hint color it had until a choice was made.
                alertSendType = (byte) 0;
                iv_check1.setImageResource(R.mipmap.radio_btn_no_check);
                iv_check2.setImageResource(R.mipmap.radio_btn_no_check);
                if (alertSendType == 0) {
                    iv_check1.setImageResource(R.mipmap.radio_btn_check);
                } else {
                    iv_check2.setImageResource(R.mipmap.radio_btn_check);
                }
                tv_alert_send_type.setTextColor(getResources().getColor(R.color.black));
                tv_alert_send_type.setText(R.string.alert_send_type_pop_view_str1);
            }
        });
        layoutSendType2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Picking the second row stores 1 and shows the matching label.
                alertSendType = (byte) 1;
                tv_alert_send_type.setText(R.string.alert_send_type_pop_view_str2);
                iv_check1.setImageResource(R.mipmap.radio_btn_no_check);
                iv_check2.setImageResource(R.mipmap.radio_btn_no_check);
                if (alertSendType == 0) {
                    iv_check1.setImageResource(R.mipmap.radio_btn_check);
                } else {
                    iv_check2.setImageResource(R.mipmap.radio_btn_check);
                }
                tv_alert_send_type.setTextColor(getResources().getColor(R.color.black));
            }


        });


        // 设置背景色
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);

        popupWindow.showAtLocation(lay_alert_send_type, Gravity.CENTER, 0, 0);

    }

    /**
     * Rebuilds the local list from the shared one and sorts it by crisis. A comparator exception
     * is swallowed, so the screen still loads even if some entry cannot be compared.
     */
    public void initListData() {
        alertEntities.clear();
        alertEntities.addAll(CreateGroupMainActivity.alertEntities);
        try {
            Collections.sort(alertEntities, new SortAlertCrisisAsc());
        } catch (Exception e) {
        }
    }


    @Override
    protected void onPause() {

        // The session may be null if creating it in onResume threw.
        if (mScs != null) {
            mScs.close();
        }
        // Marks the app as stopped in the global flag; onResume sets it back to false.
        Constants.isStop = true;
        super.onPause();
    }

    @Override
    @SuppressLint("NewApi")
    protected void onResume() {
        // Any failure to get the spell-checker service or session is ignored, leaving mScs null,
        // which onPause checks for.
        try {
            final TextServicesManager tsm = (TextServicesManager) getSystemService(Context.TEXT_SERVICES_MANAGER_SERVICE);
            mScs = tsm.newSpellCheckerSession(null, null, this, true);
        } catch (Exception e) {

        }


        Constants.mContext = this;
        Constants.isStop = false;
        super.onResume();
        // If the app is no longer marked active this screen closes itself; finish() returns, so
        // the rest of onResume still runs.
        if (!Constants.isActive) {
            finish();
        }
        // Resets the global background unread count and sends message 5 to the main handler, only
        // if that handler exists.
        if (MsgHandler.mainHandler != null) {
            Message msg = new Message();
            Constants.backgroundUnReadCount = 0;
            msg.what = 5;
            MsgHandler.mainHandler.sendMessage(msg);
        }

        final View decordView = getWindow().getDecorView();
        // Drops the listener added on the previous resume before adding a fresh one.
        if (globalLayoutListener != null) {
            decordView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        }
        globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Compares the visible window height with the decor height. With a 2000 px decor
                // and a 1200 px visible frame the ratio is 0.6, so the keyboard is treated as
                // shown; at 1900 px it is 0.95 and treated as hidden.
                Rect r = new Rect();
                decordView.getWindowVisibleDisplayFrame(r);
                int screenHeight = r.bottom - r.top;
                int height = decordView.getHeight();
                double v = (double) screenHeight / (double) height;
                if (v > 0.8) {
                    isHidden = true;
                } else {
                    isHidden = false;
                }
                Log.i("lujingang", "isHidden=" + isHidden);
            }
        };
        decordView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);

        Log.i("lujingang", "onResume size=" + CreateGroupMainActivity.alertEntities.size());
        try {
            // Sorts the shared list by type, then copies it into the local list, then refreshes
            // the adapter, so changes made to the shared list while this screen was paused show
            // up.
            Collections.sort(CreateGroupMainActivity.alertEntities, new SortAlertTypeAsc());
        } catch (Exception e) {
        }
        initListData();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }


    private void initView() {
        initHeadView();
        catagory_split_view1 = findViewById(R.id.catagory_split_view1);
        tv_alert_send_type = (TextView) findViewById(R.id.tv_alert_send_type);
        lay_alert_send_type = (LinearLayout) findViewById(R.id.lay_alert_send_type);
        lay_basic_alert_type = (LinearLayout) findViewById(R.id.lay_basic_alert_type);
        iv_switch_alert = (ImageView) findViewById(R.id.iv_switch_alert);
        select_from_list_lay = (LinearLayout) findViewById(R.id.select_from_list_lay);
        lv_alert = (SwipeMenuListView) findViewById(R.id.lv_alerts);
        img_add = (Button) findViewById(R.id.img_add);
        et_alertType = (MaxByteLengthEditText) findViewById(R.id.et_alertType);
        // The field rejects emoji and keeps text within 255 bytes through the filter; setFilters
        // replaces any filters already on the view.
        et_alertType.setIsSupportEmoji(false);
        EmojiFilter filter = new EmojiFilter();
        filter.setMaxByteLength(255);
        et_alertType.setFilters(new InputFilter[]{ filter});

        lay_audio_type = (LinearLayout) findViewById(R.id.lay_audio_type);
        tv_audioType = (TextView) findViewById(R.id.tv_audio_type);
        // Default sound code 1; initVariable changes it to 4 when there is no VIP user.
        tv_audioType.setTag((byte) 1);
        tv_alert_describe_info = (TextView) findViewById(R.id.tv_alert_describe_info);
        // The pick-from-list row is shown only for a business account whose concatenated group and
        // domain ids are non-empty and equal the group's vipCodeId as text. For example ids "12"
        // and "3" give "123", which matches a vipCodeId of 123.
        boolean isBoolean = (BusinessMainActivity.hasBusiness && !(Constants.bizGroupId + Constants.bizDomainId).equals("") && (Constants.bizGroupId + Constants.bizDomainId).equals("" + CreateGroupMainActivity.vipCodeId));
        if (isBoolean)
            select_from_list_lay.setVisibility(View.VISIBLE);
        else
            select_from_list_lay.setVisibility(View.GONE);
    }

    private void initHeadView() {
        img_back = (ImageView) this.findViewById(R.id.back_btn);
        tv_common_title = (TextView) this.findViewById(R.id.tv_common_title);
    }

    private void initVariable() {
        alertSoundStrings = getResources().getStringArray(R.array.alert_sound);
        // With a blank or missing VIP user id, the reduced sound list is used and the default
        // sound code becomes 4.
        if (CreateGroupMainActivity.vipUserId == null || CreateGroupMainActivity.vipUserId.trim().equals("")) {
            alertSoundStrings = getResources().getStringArray(R.array.no_vip_alert_sound);
            tv_audioType.setTag((byte) 4);
        }
        inflater = LayoutInflater.from(GroupBasicAlertTypeActivity.this);
        tv_common_title.setText(R.string.notice_str65);
        img_back.setVisibility(View.VISIBLE);
        Log.i("lujingang", "alertEntities.size=" + CreateGroupMainActivity.alertEntities.size());

        // The shared list is sorted by type before the local copy is made; the copy is then sorted
        // again by crisis in initListData.
        Collections.sort(CreateGroupMainActivity.alertEntities, new SortAlertTypeAsc());
        initListData();

        // The adapter holds the same list object as alertEntities, so the code clears and refills
        // that list in place instead of replacing it.
        adapter = new GroupBasicAlertTypeAdapter(GroupBasicAlertTypeActivity.this, alertEntities, lv_alert);
        lv_alert.setAdapter(adapter);


        // create a MenuCreator
        creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {

                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                int textSize = 14;
                try {
                    // Falls back to 14 if reading the label's text size fails; getTextSize returns
                    // pixels.
                    textSize = (int) tv_audioType.getTextSize();
                    Log.i("lujingang", "textSize=" + textSize);
                } catch (Exception e) {

                }
                // set item title size
                deleteItem.setTitleSize(textSize);

                // set item title
                deleteItem.setTitle(R.string.delete);
                deleteItem.setTitleColor(Color.WHITE);

                menu.addMenuItem(deleteItem);
            }
        };
        lv_alert.setMenuCreator(creator);
        lv_alert.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Index 0 is the only menu item, the delete button. The handler is always non-null
                // once initVariable has finished.
                if (index == 0) {   //删除按钮
                    if (handler != null) {
                        // The shared list is ordered differently from this copy, so the matching
                        // entry is found by its trimmed, lower-cased type rather than by position;
                        // only the first match is removed.
                        final AlertEntity alertEntity = alertEntities.get(position);
                        try {
                            for (int i = 0; i < CreateGroupMainActivity.alertEntities.size(); i++) {
                                if (CreateGroupMainActivity.alertEntities.get(i).getAlertType().trim().toLowerCase().equals(alertEntity.getAlertType().trim().toLowerCase())) {
                                    CreateGroupMainActivity.alertEntities.remove(i);
                                    break;
                                }
                            }
                        } catch (Exception e) {
                        }
                        alertEntities.remove(position);
                        if (adapter != null) {
                            // Clears the adapter's edit position before refreshing, since the
                            // removed row may have been the one being edited.
                            adapter.setEditPostionNull();
                            adapter.notifyDataSetChanged();
                        }
                    }
                }

                return false;
            }
        });

        lv_alert.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Touching the list closes the keyboard if it is open; returning false lets the
                // list still scroll and swipe.
                if (!isHidden) {
                    isHidden = true;
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }

                return false;
            }
        });
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // what 1 removes index arg1 from this screen's list and the same entry from the
                // shared list; an out-of-range index is swallowed.
                if (msg.what == 1) {

                    try {
                        AlertEntity removedEntity = GroupBasicAlertTypeActivity.this.alertEntities.remove(msg.arg1);
                        CreateGroupMainActivity.alertEntities.remove(removedEntity);
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                    }
                } else if (msg.what == 2) {
                    // What 2 only closes the keyboard, and only if it is judged open, because
                    // toggleSoftInput would otherwise open it.
                    if (!isHidden) {

                        isHidden = true;
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
                super.handleMessage(msg);
            }
        };
        initSwithIcon();
    }


    /**
     * Sets the switch icon and the visible sections from whether msgTypeList holds any entry with
     * message type 7; called once from initVariable so the screen opens in the stored state.
     */
    public void initSwithIcon() {

        boolean isHasBasicAlert = false;
        for (int i = 0; i < CreateGroupMainActivity.msgTypeList.size(); i++) {
            if (CreateGroupMainActivity.msgTypeList.get(i).getMessageType() == 7) {
                isHasBasicAlert = true;
            }
        }
        if (isHasBasicAlert) {
            iv_switch_alert.setImageResource(R.mipmap.switch_on_icon);
            tv_alert_describe_info.setText("");
            tv_alert_describe_info.setVisibility(View.GONE);
            lay_basic_alert_type.setVisibility(View.VISIBLE);
            catagory_split_view1.setVisibility(View.VISIBLE);
        } else {
            iv_switch_alert.setImageResource(R.mipmap.switch_off_icon);
            lay_basic_alert_type.setVisibility(View.GONE);
            catagory_split_view1.setVisibility(View.GONE);
            tv_alert_describe_info.setText(R.string.CreateGroupMainActivity_str67);
            tv_alert_describe_info.setVisibility(View.VISIBLE);
        }
    }


    private void initListeners() {
        lay_alert_send_type.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unlike other keyboard checks, this one leaves isHidden unchanged; the layout
                // listener updates it once the keyboard closes.
                if (!isHidden) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                showPopPriority();
            }
        });

        iv_switch_alert.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks the shared msgTypeList again on each tap, so the switch follows the list
                // rather than the icon it shows.
                boolean isHasBasicAlert = false;
                for (int i = 0; i < CreateGroupMainActivity.msgTypeList.size(); i++) {
                    if (CreateGroupMainActivity.msgTypeList.get(i).getMessageType() == 7) {
                        isHasBasicAlert = true;
                    }
                }
                if (isHasBasicAlert) {
                    iv_switch_alert.setImageResource(R.mipmap.switch_off_icon);
                    tv_alert_describe_info.setText(R.string.CreateGroupMainActivity_str67);
                    tv_alert_describe_info.setVisibility(View.VISIBLE);
                    lay_basic_alert_type.setVisibility(View.GONE);
                    catagory_split_view1.setVisibility(View.GONE);

                    // Turning the switch off removes only the first type-7 entry from the shared
                    // list.
                    for (int i = 0; i < CreateGroupMainActivity.msgTypeList.size(); i++) {
                        if (CreateGroupMainActivity.msgTypeList.get(i).getMessageType() == 7) {
                            CreateGroupMainActivity.msgTypeList.remove(i);
                            break;
                        }
                    }
                } else {
                    iv_switch_alert.setImageResource(R.mipmap.switch_on_icon);
                    tv_alert_describe_info.setText("");
                    tv_alert_describe_info.setVisibility(View.GONE);
                    lay_basic_alert_type.setVisibility(View.VISIBLE);
                    catagory_split_view1.setVisibility(View.VISIBLE);
                    // Turning it on appends a new type-7 entry with operate type 1.
                    GroupMessageType msgType = new GroupMessageType();
                    msgType.setMessageType(7);
                    msgType.setOperateType(1);
                    CreateGroupMainActivity.msgTypeList.add(msgType);
                }
            }
        });

        et_alertType.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Consumes Enter key events so the single-line name gets no line break; IME
                // actions that come without a key event return false and get the default handling.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }

                return false;
            }
        });
        et_alertType.addTextChangedListener(new TextWatcher() {

            String oldStr = "";

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // Saves the text before each change so a change that adds a newline can be undone.
                oldStr = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any text holding a newline, for example from a paste, is replaced by the text
                // saved before the change. The watcher is detached during setText so the restore
                // does not trigger itself again.
                if (s.toString().indexOf('\n') >= 0) {
                    et_alertType.removeTextChangedListener(this);
                    et_alertType.setText(oldStr);
                    et_alertType.setSelection(oldStr.length());
                    et_alertType.addTextChangedListener(this);
                }
            }
        });
        img_back.setOnClickListener(this);
        lay_audio_type.setOnClickListener(this);
        img_add.setOnClickListener(this);
        select_from_list_lay.setOnClickListener(this);
    }

    /**
     * Opens the name picker at 4/5 of the display width and 2/3 of its height. For a 1080x1920
     * display that is 864x1280 px.
     */
    public void showSelectAlertTypePopwindow() {
        hideSoftInputView();
        View contentView = inflater.inflate(R.layout.pop_alert_type, null);
        int width = GroupBasicAlertTypeActivity.this.getWindowManager().getDefaultDisplay().getWidth();
        width = width * 4 / 5;
        int height = GroupBasicAlertTypeActivity.this.getWindowManager().getDefaultDisplay().getHeight() * 2 / 3;
        final PopupWindow popupWindow = new PopupWindow(contentView, width, height);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();
                    Log.i("zhujian", "popupWindow——setTouchInterceptor");
                    return true;
                }
                return false;
            }
        });

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // 隐藏悬浮窗，设置背景色透明
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
                // Closing the picker also stops any alert sound preview still playing and resets
                // the playing position to -1.
                if (AlertPlayClickListener.isPlaying && AlertPlayClickListener.currentPlayListener != null) {
                    AlertPlayClickListener.currentPlayListener.stopPlayRecord();
                    AlertPlayClickListener.currentPosition = -1;
                }
            }
        });
        final TextView tv_title = (TextView) contentView.findViewById(R.id.tv_title);
        ListView lv = (ListView) contentView.findViewById(R.id.lv_list);
        tv_title.setText(R.string.activity_basic_alert_type_str4);

        treeNodes = new ArrayList<TreeNode>();
        try {
            // Collapses every expanded node in the shared node list and removes the nodes that
            // follow it with a deeper level. For example [A level 0 expanded, A1 level 1, A2 level
            // 1, B level 0] becomes [A, B] with A collapsed. This changes ReadXML's own list, not
            // a copy.
            for (int i = 0; i < ReadXML.reportDisasterNodes.size(); i++) {
                TreeNode node = ReadXML.reportDisasterNodes.get(i);
                if (node.isExpanded()) {
                    node.setExpanded(false);
                    List<TreeNode> tem = new ArrayList<TreeNode>();
                    for (int j = i + 1; j < ReadXML.reportDisasterNodes.size(); j++) {
                        if (node.getLevel() < ReadXML.reportDisasterNodes.get(j).getLevel()) {
                            ReadXML.reportDisasterNodes.get(j).setExpanded(false);
                            tem.add(ReadXML.reportDisasterNodes.get(j));
                        } else {
                            break;
                        }
                    }
                    ReadXML.reportDisasterNodes.removeAll(tem);
                }
            }
        } catch (Exception e) {

        }


        try {
            // A deep copy through serialization; if it throws, for example because a node cannot
            // be serialized or the list is not an ArrayList, treeNodes stays the empty list made
            // above.
            treeNodes = (ArrayList<TreeNode>) cloneObject(ReadXML.reportDisasterNodes);
        } catch (Exception ex) {


        }
        // Covers readObject returning null, which happens when the source list was null.
        if (treeNodes == null) {
            treeNodes = new ArrayList<TreeNode>();
        }

        lv.setAdapter(new SelectAlertTypePopDialogAdapter(GroupBasicAlertTypeActivity.this, treeNodes,
                new SelectAlertTypeListener() {

                    @Override
                    public void onSelected(TreeNode treeNode) {
                        String title = "";
                        // A directory node gives its own title; a leaf node gives its parent's
                        // name and its title joined by a colon, as in "Parent:Child". The text
                        // goes into the name field and the user still has to press add.
                        if (treeNode.getIsDirectory()) {
                            title = treeNode.getTitle();
                        } else {
                            title = treeNode.getFatherName() + ":" + treeNode.getTitle();
                        }

                        et_alertType.setText(title);
                        popupWindow.dismiss();
                    }
                }));


        // 设置背景色
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);


        popupWindow.showAtLocation(select_from_list_lay, Gravity.CENTER, 0, 0);
    }

    // deep copy through Java serialization
    private Object cloneObject(Object src) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(out);
        oos.writeObject(src);
        ByteArrayInputStream bais =
                new ByteArrayInputStream(out.toByteArray());
        ObjectInputStream ois = new ObjectInputStream(bais);
        return ois.readObject();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.img_add:
                // The add action takes the trimmed name and the current sound code, name and send
                // type; an empty name does nothing.
                String alerType = et_alertType.getText().toString().trim();
                byte alertAudioType = (Byte) tv_audioType.getTag();
                Log.i("lujingang", "168 GroupBasic alertAudioType=" + alertAudioType);
                String alertAudioName = tv_audioType.getText().toString();
                if (alerType == null || alerType.trim().equals("")) {
                    return;
                }
                boolean isHas = false;

                // The duplicate check ignores case and surrounding spaces, so " Fire" and "fire"
                // count as the same type. A duplicate shows a dialog with only an OK button that
                // cannot be cancelled, and nothing is added.
                if (CreateGroupMainActivity.alertEntities != null) {
                    for (AlertEntity alertEntity : CreateGroupMainActivity.alertEntities) {
                        String alert = alertEntity.getAlertType();
                        if (alerType.trim().toLowerCase().equals(alert.trim().toLowerCase())) {
                            isHas = true;
                            break;
                        }
                    }
                }
                if (isHas) {
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(GroupBasicAlertTypeActivity.this);

                    builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setNegtiveInVisiable(true);
                    builder.setCommentStr(R.string.CreateGroupMainActivity_str47);
                    builder.setTitle(R.string.dialog_title);
                    MyMessageDialog dialog = builder.create();
                    dialog.setCancelable(false);
                    dialog.show();
                    return;
                }
                AlertEntity alertEntity = new AlertEntity();
                alertEntity.setAlertType(alerType);
                // The byte sound code is stored as its decimal string, for example 4 becomes "4".
                alertEntity.setAlertSoundType(alertAudioType + "");
                alertEntity.setAlertAudioName(alertAudioName);
                alertEntity.setAlertSendType((byte)alertSendType);
                // The new entry goes into the shared list first; the local list is then rebuilt
                // from it, so the two lists stay in step.
                CreateGroupMainActivity.alertEntities.add(alertEntity);
                try {
                    Collections.sort(CreateGroupMainActivity.alertEntities, new SortAlertTypeAsc());
                } catch (Exception e) {
                }
                initListData();
                adapter.setEditPostionNull();
                adapter.notifyDataSetChanged();

                int selectPostion = -1;
                // Finds the new entry's row in the crisis-ordered copy so the list can scroll to
                // it; if several rows match, the last one is used.
                for (int i = 0; i < alertEntities.size(); i++) {
                    if (alertEntities.get(i).getAlertType().toLowerCase().trim().equals(("" + alerType).toLowerCase().trim())) {
                        selectPostion = i;
                    }
                }

                if (lv_alert != null && selectPostion != -1) {
                    lv_alert.setSelection(selectPostion);
                }
                // Once a sound has been picked, the label goes back to the first sound name;
                // before that it still shows its hint.
                if (!isSoundTypeHint) {
                    tv_audioType.setText(alertSoundStrings[0]);
                }
                et_alertType.setText("");
                // Resets the sound code to 1, or to 4 without a VIP user, to match the defaults
                // set at start-up. alertSendType is not reset.
                tv_audioType.setTag((byte) 1);
                if (CreateGroupMainActivity.vipUserId == null || CreateGroupMainActivity.vipUserId.trim().equals("")) {
                    alertSoundStrings = getResources().getStringArray(R.array.no_vip_alert_sound);
                    tv_audioType.setTag((byte) 4);
                }
                if (!isHidden) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                break;
            case R.id.back_btn:
                // Closes the keyboard before leaving, only if it is judged open.
                if (!isHidden) {

                    isHidden = true;
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                finish();
                break;
            case R.id.lay_audio_type:
                hideSoftInputView();
                final AlertSoundAdapter alertSoundAdapter = new AlertSoundAdapter(GroupBasicAlertTypeActivity.this, alertSoundStrings);
                View contentView = inflater.inflate(R.layout.pop_alert_sound_type, null);
                // The sound chooser wraps its content and is centered on the sound label.
                final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setFocusable(true);
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                popupWindow.setTouchInterceptor(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                            popupWindow.dismiss();
                            Log.i("zhujian", "popupWindow——setTouchInterceptor");
                            return true;
                        }
                        return false;
                    }
                });

                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // 隐藏悬浮窗，设置背景色透明
                        WindowManager.LayoutParams lp = getWindow().getAttributes();
                        lp.alpha = 1f;
                        getWindow().setAttributes(lp);
                        if (AlertPlayClickListener.isPlaying && AlertPlayClickListener.currentPlayListener != null) {
                            AlertPlayClickListener.currentPlayListener.stopPlayRecord();
                            AlertPlayClickListener.currentPosition = -1;
                        }
                        // Also stops any preview played by the sound list itself, so no sound
                        // keeps playing after the popup closes.
                        if (alertSoundAdapter != null) {
                            alertSoundAdapter.stopPlayRecord();
                        }
                    }
                });
                ListView lv_alertSound = (ListView) contentView.findViewById(R.id.lv_alert_sound_type);
                TextView tv_title = (TextView) contentView.findViewById(R.id.tv_title);
                tv_title.setText(R.string.activity_basic_alert_type_str5);
                lv_alertSound.setAdapter(alertSoundAdapter);
                lv_alertSound.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View arg1, int position, long arg3) {
                        String audioType = alertSoundStrings[position];
                        tv_audioType.setText(audioType);
                        tv_audioType.setTextColor(getResources().getColor(R.color.black));
                        isSoundTypeHint = false;
                        // The sound code comes from the item text and index: "no sound" gives 0,
                        // any sound without a VIP user gives 4. With a VIP user, positions 3 to 8
                        // map to 9 down to 4 (3 gives 9, 8 gives 4), and every other position p
                        // gives p + 1 (0 gives 1, 2 gives 3).
                        if (audioType.trim().toLowerCase().equals("no sound")) {
                            tv_audioType.setTag((byte) 0);
                        } else {
                            if (CreateGroupMainActivity.vipUserId == null || CreateGroupMainActivity.vipUserId.trim().equals("")) {
                                tv_audioType.setTag((byte) 4);
                            } else {
                                if (position == 3) {
                                    tv_audioType.setTag((byte) 9);
                                } else if (position == 4) {
                                    tv_audioType.setTag((byte) 8);
                                } else if (position == 5) {
                                    tv_audioType.setTag((byte) 7);
                                } else if (position == 6) {
                                    tv_audioType.setTag((byte) 6);
                                } else if (position == 7) {
                                    tv_audioType.setTag((byte) 5);
                                } else if (position == 8) {
                                    tv_audioType.setTag((byte) 4);
                                } else {
                                    tv_audioType.setTag((byte) (position + 1));
                                }
                            }
                        }
                        popupWindow.dismiss();
                    }
                });


                // 设置背景色
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 0.5f;
                getWindow().setAttributes(lp);

                popupWindow.showAtLocation(tv_audioType, Gravity.CENTER, 0, 0);
                break;
            case R.id.select_from_list_lay:
                // With no disaster nodes loaded, a dialog with only an OK button is shown instead
                // of the picker.
                if (ReadXML.reportDisasterNodes == null || ReadXML.reportDisasterNodes.size() == 0) {
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(GroupBasicAlertTypeActivity.this);
                    builder.setCommentStr(R.string.CreateGroupMainActivity_str53);
                    builder.setTitle(R.string.dialog_title);
                    builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setNegtiveInVisiable(true);
                    MyMessageDialog dialog = builder.create();
                    dialog.show();
                    return;
                }
                showSelectAlertTypePopwindow();
                break;
        }
    }

    /**
     * Converts dp to pixels with the display density, truncating. At density 2.0, 10 dp gives 20
     * px.
     */
    private int dp2px(int dipValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, getResources().getDisplayMetrics());
    }

    /**
     * Spell-check results are ignored.
     */
    @Override
    public void onGetSentenceSuggestions(SentenceSuggestionsInfo[] arg0) {
    }

    @Override
    public void onGetSuggestions(SuggestionsInfo[] arg0) {

    }

    /**
     * Orders entries by the strings that CharacterParser.getSelling returns for their trimmed,
     * lower-cased actions. Equal keys return 1, so this comparator never reports two entries as
     * equal.
     */
    private class SortAlertAction implements Comparator {

        @Override
        public int compare(Object arg0, Object arg1) {
            AlertEntity entity1 = (AlertEntity) arg0;
            AlertEntity entity2 = (AlertEntity) arg1;
            String pinyin1 = CharacterParser.getSelling(entity1.getAction().trim().toLowerCase());
            String pinyin2 = CharacterParser.getSelling(entity2.getAction().toLowerCase().trim());
            if (pinyin1.compareTo(pinyin2) >= 0) {
                return 1;
            } else {
                return -1;
            }
        }
    }

    /**
     * Orders entries by the strings that CharacterParser.getSelling returns for their trimmed,
     * lower-cased crisis values. initListData uses it to order the local list.
     */
    private class SortAlertCrisisAsc implements Comparator {

        @Override
        public int compare(Object arg0, Object arg1) {
            AlertEntity entity1 = (AlertEntity) arg0;
            AlertEntity entity2 = (AlertEntity) arg1;
            String pinyin1 = CharacterParser.getSelling(entity1.getCrisis().trim().toLowerCase());
            String pinyin2 = CharacterParser.getSelling(entity2.getCrisis().toLowerCase().trim());
            return pinyin1.compareTo(pinyin2);
        }
    }


}
