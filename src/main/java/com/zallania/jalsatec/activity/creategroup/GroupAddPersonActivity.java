/*
 * Lets the user edit one of two people lists of a group: the manager list (type 2) or the member
 * list (type 3). Both lists live in static fields of CreateGroupMainActivity. People can be added
 * by typed or scanned id, by a contact tree picker, or by an organization view. onCreate copies
 * the shared list into a working list and starts a thread that flattens the contact tree and marks
 * the current people as selected, which the picker result in onActivityResult relies on. On
 * leaving, BackPress writes the working list back, prunes tip receivers, and rebuilds
 * CreateGroupMainActivity.changedMambers as a diff against ChatActivity.groupEntity. The public
 * static handler also takes a byte reply on what==1 that either flags failed ids or commits and
 * closes the same way.
 */
package com.zallania.jalsatec.activity.creategroup;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.DataProvider;
import com.zallania.android.mobile_emergency.app.activity.school_contact.ReadContactXmlByPull;
import com.zallania.android.mobile_emergency.app.activity.school_contact.TreeNode;
import com.zallania.jalsatec.MyView.EmojiFilter;
import com.zallania.jalsatec.MyView.SlideListView2;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.adapter.GroupAddPersonAdapter;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.TipTypeEntity;
import com.zallania.jalsatec.entity.UserEntity;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.CustomLengthFilter;
import com.zallania.jalsatec.utils.StringUtils;
import com.zallania.jalsatec.widget.qr.CaptureActivity;
import com.zallania.log.MyLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Several fields are static and shared with other screens and with the handler, so onCreate and
 * initVariable reset selectedMapNodes, isLongClickToDelete and selectToDeleteUserEntities before
 * each use.
 */
public class GroupAddPersonActivity extends BaseActivity implements View.OnClickListener {
    ProgressDialog loadingGroupEntityProgress;
    /**
     * Public and static so code outside this instance can post what codes 1 to 6 to it;
     * initVariable replaces it with a new Handler each time the activity is created.
     */
    public static Handler handler;
    private TextView tv_alias_info;
    /**
     * Created only when the add-by-contact button is tapped while the tree is still loading, and
     * dismissed by the what==5 branch just before the chooser opens; its showing state also tells
     * the poll thread whether the user is still waiting.
     */
    ProgressDialog loadingProgress;
    /**
     * Request code for the QR scanner; the tree chooser uses the literal 100, and onActivityResult
     * switches on both.
     */
    private static final int REQUESTCODE_SCAN = 0;
    private TextView tv_select_from_contacts;
    /**
     * Shown by BackPressTask around the background BackPress call for large groups and dismissed
     * in its onPostExecute.
     */
    ProgressDialog savingProgress;
    private RelativeLayout lay_add_member;
    private TextView tv_common_title;
    private GroupAddPersonAdapter adapter;
    private ImageView img_back;
    private TextView tv_common_right;
    private EditText et_set_alias;
    private TextView tv_set_managers;
    private TextView tv_set_alias;
    private ImageView iv_scan;
    private ImageView iv_add;
    private EditText et_input_shortnum;
    private SlideListView2 lv_add_person;
    /**
     * 2 selects the manager list and 3 the member list, read from the intent with 2 as default;
     * with any other value no adapter is built and the add branches do nothing.
     */
    private int type;
    /**
     * Working copy of the list being edited; the same object is passed to the adapter, so in-place
     * edits followed by notifyDataSetChanged show on screen.
     */
    private List<UserEntity> list = new ArrayList<UserEntity>();
    /**
     * People added during this visit through the add button or the chooser result; entries leave
     * it when deleted or unselected, and the commit path clears it.
     */
    private List<UserEntity> checkUserList = new ArrayList<UserEntity>();
    /**
     * User ids, as strings, picked in long-press multi-delete mode; the clear button deletes each
     * one, and back or the forward button drops them.
     */
    public static List<String> selectToDeleteUserEntities = new ArrayList<String>();
    private static final String TAG = "GroupAddPersonActivity";
    private LinearLayout lay_delete_more;
    ImageView iv_forward;
    ImageView iv_clear;
    /**
     * Keyed by personal id string; the loading thread fills it with the people already in the
     * list, and onActivityResult case 100 reads it as the picked set when the chooser returns.
     */
    public static ConcurrentHashMap<String, TreeNode> selectedMapNodes = new ConcurrentHashMap<String, TreeNode>();
    /**
     * Ids of the opposite list (members while editing managers, managers while editing members),
     * filled in onCreate so a person picked from the tree is moved over from that list instead of
     * being in both.
     */
    public static ConcurrentHashMap<String, String> selectedOtherMap = new ConcurrentHashMap<String, String>();
    ProgressDialog myProgress;
    /**
     * First visible row, updated by the scroll listener and restored after the add button re-sets
     * the adapter, which would otherwise jump back to the top.
     */
    int scrollPosition;
    public static boolean isLongClickToDelete = false;
    boolean isChoosedResult = false;
    ImageView iv_add_by_contact;
    /**
     * Estimate of whether the soft keyboard is hidden, set by the layout listener; toggleSoftInput
     * is only called when it is false, since toggling a hidden keyboard would open it.
     */
    boolean isHidden = true;
    /**
     * Keeps onResume from adding a second global layout listener each time the activity returns to
     * the front.
     */
    boolean isLayoutListenerAdded = false;
    /**
     * Time of the last organization-view click, used for an 800 ms debounce.
     */
    long clickTime = 0;
    /**
     * Ids currently in the list, keyed by id string; the loading thread fills it from the list
     * copy and onActivityResult rebuilds it from the survivors before adding new picks.
     */
    Map<String, String> userIdsMap = new HashMap<String, String>();
    /**
     * Flat list of the contact tree after the loading thread expands every directory in place; it
     * is loaded at most once per instance because the thread checks for null first.
     */
    List<TreeNode> treeNodes;
    /**
     * True while the loading thread runs; the thread returns at its next check if this turns
     * false, and the add-by-contact click uses it to choose between waiting and opening the
     * chooser at once.
     */
    boolean isLoadingTreeNode = false;
    /**
     * Keeps the add-by-contact click from starting more than one poll thread; BackPress and the
     * exit buttons clear it, which also ends the poll loop.
     */
    boolean isStartCheckInThread = false;

    /**
     * Sort order for the list: creator role first, then roles 1 and 3 together, then role 0;
     * within a role group, people found in ReadContactXmlByPull.personalIDMap come first, then
     * case-insensitive name order.
     */
    private static final Comparator<UserEntity> comparator = new Comparator<UserEntity>() {
        @SuppressLint("DefaultLocale")
        public int compare(UserEntity u1, UserEntity u2) {
            int priority3 = 0;
            byte st1 = u1.getRoleType();
            byte st2 = u2.getRoleType();
            // Role 2 becomes 100 so it outranks everything, and role 3 becomes 1 so it ties with
            // role 1; roles 0 and 1 keep their values.
            if (st1 == 2) {
                st1 = 100;
            } else if (st1 == 3) {
                st1 = 1;
            }
            if (st2 == 2) {
                st2 = 100;
            } else if (st2 == 3) {
                st2 = 1;
            }
            // A positive result puts u1 after u2. For example, u1 role 0 and u2 role 2 give 100 -
            // 0 = 100, so 3 is returned and u2 sorts first.
            int priority = st2 - st1;
            if (priority != 0)
                priority = priority > 0 ? 3 : -1;
            else {
                boolean is1Contact, is2Contact;
                // Membership in the static personalIDMap, checked by id string, is the contact
                // test; a person with the map entry sorts ahead of one without.
                if (ReadContactXmlByPull.personalIDMap
                        .get("" + u1.getUserId()) != null) {
                    is1Contact = true;
                } else {
                    is1Contact = false;
                }
                if (ReadContactXmlByPull.personalIDMap
                        .get("" + u2.getUserId()) != null) {
                    is2Contact = true;
                } else {
                    is2Contact = false;
                }
                int priority2 = (is2Contact ? 1 : 0)
                        - (is1Contact ? 1 : 0);
                if (priority2 != 0)
                    priority = priority2 > 0 ? 2 : -2;
                else {
                    Log.i("lujingang", "proity3=" + (u1.getUserName() == null) + (u2.getUserName() == null));
                    // Concatenating with "" turns a null name into the text "null", so null names
                    // sort as that word instead of throwing.
                    priority3 = ("" + u1.getUserName()).trim().toLowerCase()
                            .compareTo(("" + u2.getUserName()).trim().toLowerCase());
                    if (priority3 != 0)
                        priority = priority3 > 0 ? 1 : -3;
                }
            }
            // Only the sign matters to Collections.sort, so the uneven values 3, 2, 1 and -1, -2,
            // -3 order the same as plain 1 and -1 would.
            return priority;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset so the first layout pass starts from the keyboard-hidden state.
        isHidden = true;
        if (Constants.isChromeBook) {
            // 当前Activity所在的Window，不允许锁屏
            getWindow().setFlags(128, 128);
        }
        setContentView(R.layout.activity_group_add_person);
        // Cleared so picks left in the static map from an earlier visit do not count as selected;
        // the loading thread refills it.
        selectedMapNodes.clear();
        isLongClickToDelete = false;
        loadingGroupEntityProgress = new ProgressDialog(this);
        loadingGroupEntityProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingGroupEntityProgress.setIndeterminate(true);
        loadingGroupEntityProgress.setCancelable(false);
        loadingGroupEntityProgress.setMessage(getString(R.string.loading));

        savingProgress = new ProgressDialog(this);
        savingProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        savingProgress.setIndeterminate(true);
        savingProgress.setCancelable(false);
        savingProgress.setMessage(getString(R.string.saving));

        // Order matters: initView binds the views that initVariable fills and that initListeners
        // hooks up, and initVariable sets type, which the code below reads.
        initView();
        initVariable();
        initListeners();
        // In manager mode the current member ids go into selectedOtherMap, and in member mode the
        // manager ids do, so onActivityResult can move a picked person out of the other list.
        if (type == 2) {
            for (int i = 0; i < CreateGroupMainActivity.memberUserEntities.size(); i++) {
                selectedOtherMap.put("" + CreateGroupMainActivity.memberUserEntities.get(i).getUserId(), "");
            }
            et_set_alias.setHint(getResources().getString(R.string.group_add_person_str1));
        } else {
            et_set_alias.setHint(getResources().getString(R.string.group_add_person_str2));
            for (int i = 0; i < CreateGroupMainActivity.managementUserEntities.size(); i++) {
                selectedOtherMap.put("" + CreateGroupMainActivity.managementUserEntities.get(i).getUserId(), "");
            }
        }
        // Starts the tree loader at most once per instance; the flag also signals the
        // add-by-contact click that loading is still running.
        if (!isLoadingTreeNode) {
            isLoadingTreeNode = true;
            // The thread works on a copy taken now, so later edits to the list on the main thread
            // cannot change what it iterates.
            final List<UserEntity> listSnapshot = new ArrayList<UserEntity>(list);
            new Thread() {

                @Override
                public void run() {
                    try {
                        // DataProvider supplies the contact tree; it is fetched only when this
                        // instance has none yet.
                        if (treeNodes == null) {
                            DataProvider dataProvider = new DataProvider();
                            treeNodes = dataProvider.getTreeNodes();
                        }

                        // Both maps are cleared before the refill so the selected set mirrors the
                        // list copy exactly.
                        selectedMapNodes.clear();
                        userIdsMap.clear();
                        // Each entry of the list copy taken before this thread started first gets
                        // a placeholder TreeNode keyed by its id. People missing from the contact
                        // tree therefore still count as selected.
                        for (int j = 0; j < listSnapshot.size(); j++) {
                            userIdsMap.put("" + listSnapshot.get(j).getUserId(), "");
                            TreeNode ts = new TreeNode(listSnapshot.get(j).getUserName());
                            ts.setPersonalId(listSnapshot.get(j).getUserId() + "");
                            selectedMapNodes.put("" + ts.getPersonalId(), ts);
                            if (!isLoadingTreeNode) {
                                return;
                            }
                        }
                        // treeNodes.size() is re-read on each pass, so children inserted after an
                        // opened directory are visited in turn, flattening the tree depth-first.
                        // With [D(a, b), c], inserting a and then b each at position 1 gives [D,
                        // b, a, c], so siblings end up in reverse order.
                        for (int i = 0; i < treeNodes.size(); i++) {
                            if (!isLoadingTreeNode) {
                                return;
                            }
                            if (treeNodes.get(i).getIsDirectory() && !treeNodes.get(i).isExpanded()) {
                                treeNodes.get(i).setExpanded(true);

                                for (TreeNode childNode : treeNodes.get(i).getChildNodes()) {

                                    // Children start collapsed so that each child directory is
                                    // expanded when the loop reaches it.
                                    childNode.setExpanded(false);
                                    treeNodes.add(i + 1, childNode);
                                }
                            }
                            // A leaf whose id is in the current list replaces the name-only entry
                            // in selectedMapNodes with the real tree node, which carries the title
                            // the chooser shows.
                            if (!treeNodes.get(i).getIsDirectory()) {
                                if (userIdsMap.get("" + treeNodes.get(i).getPersonalId()) != null) {
                                    selectedMapNodes.put("" + treeNodes.get(i).getPersonalId(), treeNodes.get(i));
                                }
                            }
                        }
                    } catch (Exception e) {

                    }
                    // Cleared after the catch as well, so a failure during loading still lets the
                    // add-by-contact click proceed.
                    isLoadingTreeNode = false;
                    super.run();
                }

            }.start();
        }
    }

    private void initView() {
        initHeadView();
        tv_set_alias = (TextView) findViewById(R.id.tv_set_alias);
        tv_set_managers = (TextView) findViewById(R.id.tv_set_managers);

        et_set_alias = (EditText) findViewById(R.id.et_set_alias);
        // The alias field drops emoji and is capped at 64 bytes by EmojiFilter.
        EmojiFilter filter = new EmojiFilter();
        filter.setMaxByteLength(64);
        et_set_alias.setFilters(new InputFilter[]{filter});
        et_input_shortnum = (EditText) findViewById(R.id.et_input_shortnum);
        // Id input is limited by CustomLengthFilter to 10, the same cap onActivityResult applies
        // to scanned codes.
        et_input_shortnum.setFilters(new InputFilter[]{new CustomLengthFilter(10)});
        lv_add_person = (SlideListView2) findViewById(R.id.lv_add_person);
        lv_add_person.initSlideMode(SlideListView2.MOD_BOTH);
        iv_scan = (ImageView) findViewById(R.id.iv_scan);
        iv_add = (ImageView) findViewById(R.id.iv_add);
        iv_add_by_contact = (ImageView) findViewById(R.id.iv_add_by_contact);
        lay_delete_more = (LinearLayout) findViewById(R.id.lay_delete_more);
        iv_forward = (ImageView) findViewById(R.id.iv_forward);
        iv_clear = (ImageView) findViewById(R.id.iv_clear_all);

        tv_select_from_contacts = (TextView) findViewById(R.id.tv_select_from_contacts);
        lay_add_member = (RelativeLayout) findViewById(R.id.lay_add_member);
        // The add-member row is hidden by default and only shown for a business account whose code
        // matches the group's VIP code.
        lay_add_member.setVisibility(View.GONE);
        tv_alias_info = (TextView) findViewById(R.id.tv_alias_info);
        if (BusinessMainActivity.hasBusiness) {
            // The login code is the account text after the last '@': "name@abc" gives "abc", and
            // an account without '@' gives the whole string, since lastIndexOf returns -1 and -1 +
            // 1 is 0.
            String loginCode = Constants.account.substring(Constants.account.lastIndexOf("@") + 1);
            // CreateGroupMainActivity.vipCodeId must be non-null here because equals is called on
            // it.
            if (loginCode != null && CreateGroupMainActivity.vipCodeId.equals(loginCode)) {
                tv_select_from_contacts.setVisibility(View.GONE);
                lay_add_member.setVisibility(View.VISIBLE);
            } else {
                // Both business branches hide the select-from-contacts text; only the matching
                // branch also shows the add row.
                tv_select_from_contacts.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Binds the shared title bar; tv_send serves as the Save button, which initVariable hides.
     */
    private void initHeadView() {
        img_back = (ImageView) findViewById(R.id.back_btn);
        tv_common_right = (TextView) findViewById(R.id.tv_send);

        tv_common_title = (TextView) findViewById(R.id.tv_common_title);
    }

    @Override
    protected void onResume() {
        MyLog.write("lujingang", "GroupAddactivity onResume");
        // Registers the keyboard detector once; the decor view's visible frame shrinks when the
        // soft keyboard opens.
        final View decordView = getWindow().getDecorView();
        if (!isLayoutListenerAdded) {
        isLayoutListenerAdded = true;
        decordView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect localRect = new Rect();
                decordView.getWindowVisibleDisplayFrame(localRect);
                int screenHeight = localRect.bottom - localRect.top;
                int viewHeight = decordView.getHeight();
                // The keyboard counts as hidden when the visible part is over 80% of the decor
                // height. For example, 1100 visible out of 2000 gives 0.55, so isHidden becomes
                // false.
                if (screenHeight / (double)viewHeight > 0.8) {
                    isHidden = true;
                } else {
                    isHidden = false;
                }
                Log.i("lujingang", "isHidden=" + isHidden);
            }
        });
        }
        // Constants.mContext is how the poll thread and the add-by-contact click confirm that this
        // screen is the current one before posting to the handler.
        Constants.mContext = this;
        Constants.isStop = false;
        super.onResume();
        // Checked after super.onResume, so an inactive app closes this screen as soon as it comes
        // back.
        if (!Constants.isActive) {
            finish();
        }
        if (MsgHandler.mainHandler != null) {
            Message msg = new Message();
            // The unread count is zeroed before the message is sent, so whoever handles what 5 on
            // the main handler sees the reset value.
            Constants.backgroundUnReadCount = 0;
            msg.what = 5;
            MsgHandler.mainHandler.sendMessage(msg);
        }

    }

    @Override
    protected void onPause() {
        // Shared stop flag; onResume clears it again.
        Constants.isStop = true;
        super.onPause();

    }

    private void initVariable() {
        // Drops deletion picks left in the static list by an earlier visit.
        selectToDeleteUserEntities.clear();
        img_back.setVisibility(View.VISIBLE);
        // The Save button stays hidden; saving happens through the back path, which tv_send also
        // calls.
        tv_common_right.setVisibility(View.GONE);
        tv_common_right.setText(R.string.Save);
        // Without a "type" extra the screen edits managers.
        type = getIntent().getIntExtra("type", 2);
        if (type == 2) {
            tv_common_title.setText(R.string.notice_str62);
            tv_set_alias.setText(R.string.notice_str70);
            tv_set_managers.setText(R.string.notice_str72);
            // managerAlias must be non-null because its length sets the cursor to the end of the
            // text.
            et_set_alias.setText(CreateGroupMainActivity.managerAlias);
            et_set_alias.setSelection(CreateGroupMainActivity.managerAlias.length());
            tv_alias_info.setText(R.string.GroupAddPersionActivity_str3);
        } else if (type == 3) {
            tv_common_title.setText(R.string.notice_str63);
            tv_set_alias.setText(R.string.notice_str71);
            tv_set_managers.setText(R.string.notice_str73);
            et_set_alias.setText(CreateGroupMainActivity.memberAlias);
            // Same as the manager branch; memberAlias must be non-null for setSelection.
            et_set_alias.setSelection(CreateGroupMainActivity.memberAlias.length());
            tv_alias_info.setText(R.string.GroupAddPersionActivity_str4);
        }
        if (type == 2) {
            // The working list starts as a copy of the shared manager list; the shared list is
            // only replaced when BackPress or the handler commits.
            list.addAll(CreateGroupMainActivity.managementUserEntities);
            adapter = new GroupAddPersonAdapter(this, list, 2, checkUserList);
            // Tapping a row toggles a person's role, and only in manager mode; rows for the user's
            // own id, failed entries and role 2 are left as they are.
            lv_add_person.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                    Log.i(TAG, "lv_add_person item onclick position:" + position);
                    if (list != null && list.size() >= position) {
                        UserEntity userEntity = list.get(position);
                        if (userEntity.getUserId() == Constants.shortNum) {
                            return;
                        }
                        if (userEntity.isInvalidFailed()) {
                            return;

                        }
                        Log.i(TAG, "lv_add_person item onclick userEntity roleType:" + userEntity.getRoleType());
                        if (userEntity.getRoleType() == 2) {
                            // 创建者不能被修改
                            return;
                        }
                        TextView tv_set = (TextView) itemView.findViewById(R.id.tv_editable_des);
                        ImageView iv_edit = (ImageView) itemView.findViewById(R.id.iv_edit);
                        // Role 1 and role 3 swap on each tap, and the row's label and icon are
                        // updated in place without a full adapter refresh.
                        if (userEntity.getRoleType() == 1) {
                            userEntity.setRoleType((byte) 3);
                            // Row views without the label only have their data changed.
                            if (tv_set != null) {
                                tv_set.setText(R.string.notice_str145);
                                iv_edit.setImageResource(R.drawable.iv_uneditable);
                            }
                        } else if (userEntity.getRoleType() == 3) {
                            userEntity.setRoleType((byte) 1);
                            if (tv_set != null) {
                                tv_set.setText(R.string.notice_str144);
                                iv_edit.setImageResource(R.drawable.iv_editable);
                            }
                        }
                    }
                }
            });
        } else if (type == 3) {
            list.addAll(CreateGroupMainActivity.memberUserEntities);
            adapter = new GroupAddPersonAdapter(this, list, 3, checkUserList);
        }
        lv_add_person.setAdapter(adapter);
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // what==1 carries a byte reply in the "len" and "data" extras: a 2-byte record
                // count, then records of a 1-byte type, a 2-byte length and that many data bytes.
                if (msg.what == 1) {
                    Bundle data = msg.getData();
                    short bufferLen = data.getShort("len");
                    byte[] buffer = data.getByteArray("data");
                    int invalidateFailNum = 0;
                    // Starts at 2, so an empty or malformed reply with no type-1 record ends in
                    // the failure toast below.
                    int user_id_validation_query_res = 2;
                    List<Long> invalidFailUserIds = new ArrayList<Long>();

                    // At least 2 bytes are needed for the record count; otherwise parsing is
                    // skipped and only the result handling runs.
                    if (bufferLen > 0 && buffer != null && buffer.length >= 2) {
                        byte[] ByterTemp = new byte[2];
                        int start = 0;
                        System.arraycopy(buffer, start, ByterTemp, 0, 2);
                        start += 2;
                        // For example, a count of 3 means up to three records follow; the loop
                        // stops early if the buffer runs out.
                        int notice_count = ByteUtil.bytesToShort(ByterTemp, 0);
                        if (notice_count > 0) {
                            for (int z = 0; z < notice_count; z++) {
                                // Each record needs 3 header bytes; a short tail ends the loop
                                // instead of throwing.
                                if (start + 3 > buffer.length) {
                                    break;
                                }
                                byte noticeInfo_type;
                                byte[] noticeInfo_type_temp = new byte[1];
                                System.arraycopy(buffer, start, noticeInfo_type_temp, 0, 1);
                                start += 1;
                                noticeInfo_type = noticeInfo_type_temp[0];

                                int noticeInfo_data_len;
                                byte[] bytes_len = new byte[2];
                                System.arraycopy(buffer, start, bytes_len, 0, 2);
                                start += 2;
                                noticeInfo_data_len = ByteUtil.bytesToShort(bytes_len, 0);
                                // A negative or oversized length ends parsing, so the copy below
                                // never reads past the buffer.
                                if (noticeInfo_data_len < 0 || noticeInfo_data_len > buffer.length - start) {
                                    break;
                                }

                                byte[] bytes_data = new byte[noticeInfo_data_len];
                                System.arraycopy(buffer, start, bytes_data, 0, noticeInfo_data_len);
                                start += noticeInfo_data_len;
                                // Zero-length records are stepped over; start was already advanced
                                // by 0.
                                if(noticeInfo_data_len>0) {
                                    Log.i("zhujian", "user_id_validation_query_res:" + noticeInfo_type);
                                    switch (noticeInfo_type) {
                                        // query result
                                        case 1:
                                            Log.i("zhujian", "user_id_validation_query_res_result:" + user_id_validation_query_res);
                                            if (bytes_data.length < 4) {
                                                break;
                                            }
                                            user_id_validation_query_res = ByteUtil.bytesToInt(bytes_data, 0);
                                            // A result of 2 dismisses the progress dialog, shows
                                            // the failure toast and leaves handleMessage at once.
                                            if (user_id_validation_query_res == 2) {
                                                if (myProgress != null && myProgress.isShowing()) {
                                                    myProgress.dismiss();
                                                }
                                                Toast.makeText(GroupAddPersonActivity.this, R.string.notice_str190, Toast.LENGTH_SHORT)
                                                        .show();
                                                return;
                                            }
                                            break;
                                        // number of failed user ids
                                        case 2:
                                            if (bytes_data.length < 2) {
                                                break;
                                            }
                                            invalidateFailNum = ByteUtil.bytesToShort(bytes_data, 0);
                                            Log.i("zhujian", "invalidateFailNum:" + invalidateFailNum);

                                            break;
                                        // failed user ids, 8 bytes each
                                        case 3:
                                            // Uses the count from a type-2 record, so that record
                                            // must come first; otherwise the count is 0 and no ids
                                            // are read. With a count of 2 and 16 data bytes, bytes
                                            // 0 to 7 and 8 to 15 give two ids, and a shorter block
                                            // yields only the whole ids it holds.
                                            for (int i = 0; i < invalidateFailNum; i++) {
                                                if ((i + 1) * 8 <= bytes_data.length) {
                                                    byte[] longbyte = new byte[8];
                                                    System.arraycopy(bytes_data, i * 8, longbyte, 0, 8);
                                                    long failUserId = ByteUtil.bytesToLong(longbyte, 0);
                                                    Log.i("lujingang", "invalidateFailNum=" + failUserId);
                                                    invalidFailUserIds.add(failUserId);
                                                }
                                            }
                                            break;
                                    }
                                }
                            }
                        }
                    }
                    // Dismissed here for every reply that did not already return on result 2.
                    if (myProgress != null && myProgress.isShowing()) {
                        myProgress.dismiss();
                    }
                    // Result 1 with failures keeps the screen open for re-editing; result 1
                    // without failures commits and closes.
                    if (user_id_validation_query_res == 1) {
                        if (invalidateFailNum > 0) {
                            try {
                                // Entries not in the failed list get setInvalidUser(true) and
                                // failed entries get false; the adapter receives the failed ids
                                // through updateInvalid.
                                for (int i = 0; i < list.size(); i++) {
                                    if (!invalidFailUserIds.contains(list.get(i).getUserId())) {
                                        Log.i("lujingang", "invalidateFailNum contains=false");
                                        list.get(i).setInvalidUser(true);
                                    } else {
                                        Log.i("lujingang", "invalidateFailNum contains=true");
                                        list.get(i).setInvalidUser(false);
                                    }
                                }
                            } catch (Exception e) {

                            }
                            // A new adapter is built instead of just notifying, so the failed ids
                            // are passed in fresh through updateInvalid.
                            adapter = new GroupAddPersonAdapter(GroupAddPersonActivity.this, list, type, checkUserList);
                            lv_add_person.setAdapter(adapter);
                            adapter.updateInvalid(invalidFailUserIds);
                            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(GroupAddPersonActivity.this);
                            builder.setCommentStr(R.string.notice_str205);
                            builder.setTitle(R.string.dialog_title);
                            // Re-edit only closes the dialog; Exit clears the poll flag and
                            // finishes without writing the list back.
                            builder.setPositiveButton(R.string.ReEdit, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.setNegativeButton(R.string.Exit, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    isStartCheckInThread = false;
                                    finish();
                                }
                            });
                            builder.create().show();
                        } else {
                            // Every entry gets setInvalidUser(true), then the same commit as
                            // BackPress runs and the screen finishes.
                            try {
                                for (int i = 0; i < list.size(); i++) {
                                    list.get(i).setInvalidUser(true);
                                }
                            } catch (Exception e) {

                            }
                            // The commit steps below match BackPress line for line; a change to
                            // one should be made in both.
                            if (type == 2) {
                                CreateGroupMainActivity.managerAlias = et_set_alias.getText().toString().trim();
                                CreateGroupMainActivity.managementUserEntities.clear();
                                CreateGroupMainActivity.managementUserEntities.addAll(list);

                                for (TipTypeEntity tipTypeEntity : CreateGroupMainActivity.tipTypeEntities) {
                                    List<UserEntity> revs = tipTypeEntity.getRevs();
                                    Iterator<UserEntity> iter = revs.iterator();
                                    UserEntity userEntity;
                                    while (iter.hasNext()) {
                                        userEntity = iter.next();
                                        if (userEntity.getUserId() == Constants.shortNum) {
                                            continue;
                                        }
                                        long userId = userEntity.getUserId();
                                        boolean isDelete = true;
                                        for (UserEntity entity : CreateGroupMainActivity.managementUserEntities) {
                                            if (userId == entity.getUserId()) {
                                                isDelete = false;
                                                break;
                                            }
                                        }
                                        if (isDelete) {
                                            iter.remove();
                                        }
                                    }
                                    tipTypeEntity.setRevs(revs);
                                }

                            } else if (type == 3) {
                                CreateGroupMainActivity.memberAlias = et_set_alias.getText().toString().trim();
                                CreateGroupMainActivity.memberUserEntities.clear();
                                CreateGroupMainActivity.memberUserEntities.addAll(list);
                            }
                            checkUserList.clear();
                            try {
                                for (int j = 0; j < CreateGroupMainActivity.tipTypeEntities.size(); j++) {
                                    List<UserEntity> revs = CreateGroupMainActivity.tipTypeEntities.get(j).getRevs();
                                    if (revs != null) {
                                        for (int k = 0; k < revs.size(); k++) {
                                            long userId = revs.get(k).getUserId();
                                            boolean isDelete = true;
                                            for (UserEntity entity : CreateGroupMainActivity.managementUserEntities) {
                                                if (entity.getUserId() == userId) {
                                                    isDelete = false;
                                                }
                                            }
                                            if (isDelete) {
                                                if (revs.get(k).getUserId() != Constants.shortNum) {
                                                    revs.remove(k);
                                                    k--;
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {

                            }
                            CreateGroupMainActivity.changedMambers.clear();

                            Map<String, UserEntity> oldMemeberMaps = new HashMap<String, UserEntity>();
                            Map<String, UserEntity> newMemeberMaps = new HashMap<String, UserEntity>();
                            UserEntity userEntity;
                            for (int j = 0; j < ChatActivity.groupEntity.getMemberList().size(); j++) {
                                if (ChatActivity.groupEntity.getMemberList().get(j).getUserId() == Constants.shortNum) {
                                    continue;
                                }
                                oldMemeberMaps.put(
                                        "" + ChatActivity.groupEntity.getMemberList().get(j).getUserId(),
                                        ChatActivity.groupEntity.getMemberList().get(j));
                            }
                            for (int j = 0; j < CreateGroupMainActivity.memberUserEntities.size(); j++) {
                                userEntity = CreateGroupMainActivity.memberUserEntities.get(j);
                                newMemeberMaps.put("" + userEntity.getUserId(), userEntity);
                            }
                            for (int j = 0; j < CreateGroupMainActivity.managementUserEntities.size(); j++) {
                                userEntity = CreateGroupMainActivity.managementUserEntities.get(j);
                                Log.i("lujingang", "putUser=" + userEntity.getUserId());
                                newMemeberMaps.put("" + userEntity.getUserId(), userEntity);
                            }
                            for (String userkey : newMemeberMaps.keySet()) {
                                Log.i("lujingang", "userkey=" + userkey);
                                UserEntity oldUserEntity = oldMemeberMaps.get(userkey);
                                if (oldUserEntity == null) {
                                    UserEntity destUserEntity = newMemeberMaps.get(userkey);
                                    if (destUserEntity.getUserId() == Constants.shortNum) {
                                        continue;
                                    }
                                    destUserEntity.setOperateType((byte) 1);
                                    CreateGroupMainActivity.changedMambers.put("" + destUserEntity.getUserId(),
                                            destUserEntity);
                                } else {
                                    UserEntity destUserEntity = newMemeberMaps.get(userkey);
                                    Log.i("lujingang", "user modify destUserEntity.getRoleType()="
                                            + destUserEntity.getRoleType());
                                    if (destUserEntity.getRoleType() != oldUserEntity.getRoleType()
                                            || oldUserEntity.getOperateType() != destUserEntity.getOperateType()) {
                                        Log.i("lujingang", "user modify");
                                        destUserEntity.setOperateType((byte) 3);
                                        CreateGroupMainActivity.changedMambers.put("" + oldUserEntity.getUserId(),
                                                destUserEntity);
                                    }
                                }
                            }
                            for (String userkey : oldMemeberMaps.keySet()) {
                                if (newMemeberMaps.get(userkey) == null) {
                                    UserEntity oldUserEntity = oldMemeberMaps.get(userkey);
                                    oldUserEntity.setOperateType((byte) 2);
                                    CreateGroupMainActivity.changedMambers.put("" + oldUserEntity.getUserId(),
                                            oldUserEntity);
                                }
                            }
                            isStartCheckInThread = false;
                            finish();
                        }
                    } else if (user_id_validation_query_res == 2) {
                        // Reached when no type-1 record was parsed, since a parsed result of 2
                        // already returned above.
                        Toast.makeText(GroupAddPersonActivity.this, R.string.notice_str190, Toast.LENGTH_SHORT)
                                .show();
                    }
                } else if (msg.what == 2) {
                    // what==2 rebuilds the list from
                    // SelectMembersByOrganizationActivity.selectMap, which the organization click
                    // seeded with the current list.
                    List<UserEntity> tempList = new ArrayList<UserEntity>();
                    for (String key : SelectMembersByOrganizationActivity.selectMap.keySet()) {
                        tempList.add(SelectMembersByOrganizationActivity.selectMap.get(key));
                    }

                    if (list != null) {
                        list.clear();
                        list.addAll(tempList);
                        // Sorted before the refresh so the rebuilt list keeps the comparator's
                        // order.
                        Collections.sort(list, comparator);
                        adapter.notifyDataSetChanged();
                        lv_add_person.setAdapter(adapter);
                    }

                } else if (msg.what == 3) {
                } else if (msg.what == 4) {
                    // what==4 makes the slide list undo any open slide on a row.
                    if (lv_add_person != null) {
                        lv_add_person.scrollBack();
                    }
                } else if (msg.what == 5) {
                    // what==5 opens the tree chooser; the loading dialog may or may not exist, so
                    // both the null check and the catch guard the dismiss.
                    try {
                        if (loadingProgress != null && loadingProgress.isShowing()) {
                            loadingProgress.dismiss();
                        }
                    } catch (Exception e) {
                    }
                    Intent data = new Intent();
                    if (type == 2) {
                        try {
                            // The creator's id is taken from the first role-2 entry; it stays ""
                            // when the list has none.
                            String createUserId = "";
                            for (int i = 0; i < list.size(); i++) {
                                if (list.get(i).getRoleType() == 2) {
                                    createUserId = list.get(i).getUserId() + "";
                                    break;
                                }
                            }
                            data.putExtra("createUserId", createUserId);
                            Log.i("lujingang", "createUserId1=" + createUserId);
                        } catch (Exception e) {

                        }

                    }
                    data.setClass(GroupAddPersonActivity.this, ChooseGroupMemberActivity.class);
                    // Manager mode asks the chooser for type 2 and includes the user, while member
                    // mode asks for type 1 and leaves the user out.
                    if (type == 2) {
                        data.putExtra("type", 2);
                        data.putExtra("isNeedSelectMyself", true);
                    } else if (type == 3) {
                        data.putExtra("type", 1);
                        data.putExtra("isNeedSelectMyself", false);
                    }
                    // Request code 100 leads to the merge in onActivityResult.
                    startActivityForResult(data, 100);
                } else if (msg.what == 6) {
                    // what==6 hides the keyboard only when the layout listener judged it shown.
                    if (!isHidden) {
                        isHidden = true;
                        InputMethodManager imm = (InputMethodManager) getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }
        };
        // Only the first visible row is recorded, for the add button to restore after it re-sets
        // the adapter.
        lv_add_person.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                scrollPosition = firstVisibleItem;
            }
        });
    }

    private void initListeners() {
        iv_add_by_contact.setOnClickListener(this);
        img_back.setOnClickListener(this);
        iv_scan.setOnClickListener(this);
        iv_add.setOnClickListener(this);
        tv_common_right.setOnClickListener(this);
        tv_select_from_contacts.setOnClickListener(this);

        // Deletes every id picked in multi-delete mode, then leaves the mode; a failure on one id
        // is skipped so the rest still get deleted.
        iv_clear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                for (int i = 0; i < selectToDeleteUserEntities.size(); i++) {
                    try {
                        deletePerson(selectToDeleteUserEntities.get(i));
                    } catch (Exception e) {
                    }

                }
                isLongClickToDelete = false;
                selectToDeleteUserEntities.clear();
                lay_delete_more.setVisibility(View.GONE);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            }
        });

        // Cancels multi-delete mode without deleting anything.
        iv_forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectToDeleteUserEntities.clear();
                lay_delete_more.setVisibility(View.GONE);
                isLongClickToDelete = false;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
        // Hides the keyboard on the first touch of the list, and returns false so the list still
        // gets the touch for scrolling and sliding.
        lv_add_person.setOnTouchListener(new View.OnTouchListener() {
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
    }

    /**
     * Tests the camera by opening it and releasing it at once, so the device stays free for the
     * scanner; a throwing Camera.open gives false.
     */
    @SuppressWarnings("deprecation")
    public static boolean isCameraCanUse() {
        boolean canUse = true;
        Camera mCamera = null;
        try {
            mCamera = Camera.open();
        } catch (Exception e) {
            canUse = false;
        }
        if (canUse) {
            mCamera.release();
            mCamera = null;
        }
        return canUse;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.back_btn:
                onBackPressed();
                break;

            case R.id.iv_add:
                // Both checks below compare the trimmed input with ids in string form.
                String editShortNum = et_input_shortnum.getText().toString().trim();
                // The user's own id cannot be added; a one-button dialog explains why.
                if (editShortNum.equals(Constants.shortNum + "")) {
                    MyMessageDialog.Builder mDialogBuilder = new MyMessageDialog.Builder(GroupAddPersonActivity.this);
                    mDialogBuilder.setCommentStr(R.string.CreateGroupMainActivity_str1);
                    mDialogBuilder.setTitle(R.string.dialog_title);
                    mDialogBuilder.setNegtiveInVisiable(true);
                    mDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    });
                    mDialogBuilder.create().show();
                    return;
                }
                // An id already in the working list is refused with a toast.
                for (int i = 0; i < list.size(); i++) {
                    if (editShortNum.equals(list.get(i).getUserId() + "")) {
                        Toast.makeText(this, R.string.CreateGroupMainActivity_str3, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                if (type == 2) {
                    boolean isExistInMember = false;
                    // A person already in the member list is moved: their entity gets role 1,
                    // joins this list and leaves the member list, with no size check because the
                    // total stays the same.
                    for (int j = 0; j < CreateGroupMainActivity.memberUserEntities.size(); j++) {
                        if (editShortNum.equals(CreateGroupMainActivity.memberUserEntities.get(j).getUserId() + "")) {
                            isExistInMember = true;
                            UserEntity udu = CreateGroupMainActivity.memberUserEntities.get(j);
                            udu.setRoleType((byte) 1);
                            list.add(udu);
                            CreateGroupMainActivity.memberUserEntities.remove(j);
                            break;
                        }
                    }

                    if (!isExistInMember) {

                        int userSize = 0;
                        if (type == 2) {
                            // The size counted here is this list plus the member list, because a
                            // new person adds to the group total.
                            userSize = list.size() + CreateGroupMainActivity.memberUserEntities.size();
                        } else {
                            userSize = list.size() + CreateGroupMainActivity.managementUserEntities.size();
                        }

                        // vip
                        if (CreateGroupMainActivity.vipState == 1) {
                            if (userSize >= CreateGroupMainActivity.vipUserEntity.getMaxGroupMembersNum()) {
                                MyMessageDialog.Builder mDialogBuilder = new MyMessageDialog.Builder(GroupAddPersonActivity.this);
                                mDialogBuilder.setCommentStr(getString(R.string.CreateGroupMainActivity_str15) + " "
                                        + CreateGroupMainActivity.vipUserEntity.getMaxGroupMembersNum() + ".");
                                mDialogBuilder.setTitle(R.string.dialog_title);
                                mDialogBuilder.setNegtiveInVisiable(true);
                                mDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                    }
                                });
                                mDialogBuilder.create().show();
                                return;

                            }
                        } else {
                            if (userSize >= MainActivity.ordinaryUser.getMaxGroupMembersNum()) {
                                MyMessageDialog.Builder mDialogBuilder = new MyMessageDialog.Builder(GroupAddPersonActivity.this);
                                mDialogBuilder.setCommentStr(getString(R.string.CreateGroupMainActivity_str15) + " "
                                        + MainActivity.ordinaryUser.getMaxGroupMembersNum() + ".");
                                mDialogBuilder.setTitle(R.string.dialog_title);
                                mDialogBuilder.setNegtiveInVisiable(true);
                                mDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                    }
                                });
                                mDialogBuilder.create().show();
                                return;
                            }
                        }
                    }

                    if (!isExistInMember) {
                        try {
                            // Non-numeric or empty input throws here and is swallowed, so nothing
                            // is added, though the field is still cleared below.
                            long userId = Long.parseLong(editShortNum);
                            UserEntity userEntity = new UserEntity();
                            userEntity.setInvalidUser(false);
                            userEntity.setUserId(userId);
                            userEntity.setRoleType((byte) 1);
                            userEntity.setUserName(userId + "");
                            list.add(userEntity);
                            checkUserList.add(userEntity);
                        } catch (Exception e) {
                        }
                    }
                } else if (type == 3) {
                    // The creator is the first role-2 entry in the manager list; typing that id
                    // returns without any message.
                    for (int i = 0; i < CreateGroupMainActivity.managementUserEntities.size(); i++) {
                        if (CreateGroupMainActivity.managementUserEntities.get(i).getRoleType() == 2) {
                            if (editShortNum.trim()
                                    .equals(CreateGroupMainActivity.managementUserEntities.get(i).getUserId() + "")) {
                                // 是群创建者，不能添加
                                return;
                            }
                            break;
                        }
                    }
                    boolean isExistInMember = false;
                    for (int j = 0; j < CreateGroupMainActivity.managementUserEntities.size(); j++) {
                        if (editShortNum.trim()
                                .equals(CreateGroupMainActivity.managementUserEntities.get(j).getUserId() + "")) {
                            isExistInMember = true;
                            // A manager with the typed id moves into the member list with role 0
                            // and leaves the manager list.
                            UserEntity udu = CreateGroupMainActivity.managementUserEntities.get(j);
                            udu.setRoleType((byte) 0);
                            list.add(udu);
                            CreateGroupMainActivity.managementUserEntities.remove(j);
                            break;
                        }
                    }

                    if (!isExistInMember) {

                        int userSize = 0;
                        if (type == 2) {
                            userSize = list.size() + CreateGroupMainActivity.memberUserEntities.size();
                        } else {
                            // In member mode the other list counted is the manager list.
                            userSize = list.size() + CreateGroupMainActivity.managementUserEntities.size();
                        }
                        // vip
                        if (CreateGroupMainActivity.vipState == 1) {
                            if (userSize >= CreateGroupMainActivity.vipUserEntity.getMaxGroupMembersNum()) {
                                MyMessageDialog.Builder mDialogBuilder = new MyMessageDialog.Builder(GroupAddPersonActivity.this);
                                mDialogBuilder.setCommentStr(getString(R.string.CreateGroupMainActivity_str15) + " "
                                        + CreateGroupMainActivity.vipUserEntity.getMaxGroupMembersNum() + ".");
                                mDialogBuilder.setTitle(R.string.dialog_title);
                                mDialogBuilder.setNegtiveInVisiable(true);
                                mDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                    }
                                });
                                mDialogBuilder.create().show();
                                return;

                            }
                        } else {
                            if (userSize >= MainActivity.ordinaryUser.getMaxGroupMembersNum()) {
                                MyMessageDialog.Builder mDialogBuilder = new MyMessageDialog.Builder(GroupAddPersonActivity.this);
                                mDialogBuilder.setCommentStr(getString(R.string.CreateGroupMainActivity_str15) + " "
                                        + MainActivity.ordinaryUser.getMaxGroupMembersNum() + ".");
                                mDialogBuilder.setTitle(R.string.dialog_title);
                                mDialogBuilder.setNegtiveInVisiable(true);
                                mDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                    }
                                });
                                mDialogBuilder.create().show();
                                return;
                            }
                        }
                    }

                    if (!isExistInMember) {
                        try {
                            long userId = Long.parseLong(editShortNum);
                            UserEntity userEntity = new UserEntity();
                            userEntity.setUserId(userId);
                            userEntity.setRoleType((byte) 0);
                            userEntity.setUserName(userId + "");
                            userEntity.setInvalidUser(false);
                            list.add(userEntity);
                            checkUserList.add(userEntity);
                        } catch (Exception e) {
                        }
                    }
                }
                // Clears the input, re-sorts, and re-sets the adapter; re-setting resets the
                // scroll, so the saved first row is selected again.
                et_input_shortnum.setText("");
                if (adapter != null) {
                    Collections.sort(list, comparator);
                    adapter.notifyDataSetChanged();
                    lv_add_person.setAdapter(adapter);
                    lv_add_person.setSelection(scrollPosition);
                }

                break;

            case R.id.iv_add_by_contact:
                // While the tree is still loading, a cancelable spinner is shown and a poll thread
                // waits for the loader before opening the chooser.
                if (isLoadingTreeNode) {
                    loadingProgress = new ProgressDialog(this);
                    loadingProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    loadingProgress.setIndeterminate(true);
                    loadingProgress.setCancelable(true);
                    loadingProgress.setMessage(getString(R.string.loading));
                    loadingProgress.show();
                    // At most one poll thread is started; the flag stays true until an exit path
                    // clears it, so a later tap during loading only shows the spinner.
                    if (!isStartCheckInThread) {
                        isStartCheckInThread = true;
                        new Thread() {
                            @Override
                            public void run() {
                                // The thread polls once a second while the tree is still loading
                                // and isStartCheckInThread stays true. BackPress and the exit
                                // paths clear that flag.
                                while (isLoadingTreeNode && isStartCheckInThread) {
                                    try {
                                        sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // The chooser opens only if this screen is still current and the
                                // spinner is still showing, so cancelling the spinner abandons the
                                // pick.
                                if (Constants.mContext != null
                                        && Constants.mContext instanceof GroupAddPersonActivity) {
                                    if (loadingProgress != null && loadingProgress.isShowing() && handler != null) {
                                        if (Constants.mContext != null &&
                                                Constants.mContext instanceof GroupAddPersonActivity) {
                                            handler.sendEmptyMessage(5);
                                        }
                                    }
                                }
                                super.run();
                            }
                        }.start();
                    }

                } else {
                    // Once the tree is loaded the chooser opens at once through the same what==5
                    // message.
                    if (handler != null) {
                        if (Constants.mContext != null && Constants.mContext instanceof GroupAddPersonActivity) {
                            handler.sendEmptyMessage(5);
                        }
                    }
                }

                break;

            // The scanner result comes back as request code 0 and only fills the id field.
            case R.id.iv_scan:
                Intent intent = new Intent();
                intent.setClass(GroupAddPersonActivity.this, CaptureActivity.class);
                intent.putExtra("type", 2);
                startActivityForResult(intent, REQUESTCODE_SCAN);
                break;

            case R.id.tv_select_from_contacts:
                // Taps within 800 ms of the previous one are ignored, so a quick double tap opens
                // one organization view.
                if (System.currentTimeMillis() - clickTime < 800) {
                    return;
                }
                clickTime = System.currentTimeMillis();
                // The shared map is seeded with the current list so the organization view starts
                // from the current selection; the what==2 branch reads it back.
                SelectMembersByOrganizationActivity.selectMap.clear();
                for (int i = 0; i < list.size(); i++) {
                    SelectMembersByOrganizationActivity.selectMap.put("" + list.get(i).getUserId(), list.get(i));
                }
                Intent chooseIntent = new Intent(GroupAddPersonActivity.this, SelectMembersByOrganizationActivity.class);
                chooseIntent.putExtra("type", type);
                startActivity(chooseIntent);
                break;

            case R.id.tv_send:
                // Offline saving is not offered: OK stays on the screen and Exit finishes without
                // writing the list back. Online, it follows the back path, which commits.
                if (Constants.isOffline) {
                    MyMessageDialog.Builder mDialogBuilder = new MyMessageDialog.Builder(GroupAddPersonActivity.this);
                    mDialogBuilder.setCommentStr(R.string.network_error);
                    mDialogBuilder.setTitle(R.string.dialog_title);
                    mDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    });
                    mDialogBuilder.setNegativeButton(R.string.Exit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            isStartCheckInThread = false;
                            finish();
                        }
                    });

                    mDialogBuilder.create().show();
                } else {
                    onBackPressed();
                }

                break;

        }

    }

    @Override
    public void onBackPressed() {
        // The keyboard is closed first on every back press.
        if (!isHidden) {
            isHidden = true;
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // In multi-delete mode, back only leaves the mode and keeps the screen open.
        if (isLongClickToDelete) {
            selectToDeleteUserEntities.clear();
            isLongClickToDelete = false;
            lay_delete_more.setVisibility(View.GONE);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

        } else {

            // Offline, Exit finishes without BackPress, so the shared lists keep their earlier
            // contents.
            if (Constants.isOffline) {
                MyMessageDialog.Builder mDialogBuilder = new MyMessageDialog.Builder(GroupAddPersonActivity.this);
                mDialogBuilder.setCommentStr(R.string.network_error);
                mDialogBuilder.setTitle(R.string.dialog_title);
                mDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });
                mDialogBuilder.setNegativeButton(R.string.Exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        isStartCheckInThread = false;
                        finish();
                    }
                });

                mDialogBuilder.create().show();
            } else {
                Log.i(TAG, "checkUserList.size:" + checkUserList.size());
                // Groups with over 3000 members run the diff in BackPressTask behind the saving
                // spinner; smaller groups run it on the main thread and finish at once.
                if (ChatActivity.groupEntity.getMemberList().size() > 3000) {
                    new BackPressTask().execute();
                } else {
                    BackPress();
                    finish();
                }
            }


        }
    }

    /**
     * Writes the working list back into the shared CreateGroupMainActivity state and rebuilds
     * changedMambers; callers finish the activity afterwards.
     */
    public void BackPress() {
        if (type == 2) {
            CreateGroupMainActivity.managerAlias = et_set_alias.getText().toString().trim();
            CreateGroupMainActivity.managementUserEntities.clear();
            CreateGroupMainActivity.managementUserEntities.addAll(list);

            // In manager mode, every tip type's receivers are cut to people still in the manager
            // list; the user's own id is always kept.
            for (TipTypeEntity tipTypeEntity : CreateGroupMainActivity.tipTypeEntities) {
                List<UserEntity> revs = tipTypeEntity.getRevs();
                Iterator<UserEntity> iter = revs.iterator();
                UserEntity userEntity;
                while (iter.hasNext()) {
                    userEntity = iter.next();
                    if (userEntity.getUserId() == Constants.shortNum) {
                        continue;
                    }
                    long userId = userEntity.getUserId();
                    boolean isDelete = true;
                    for (UserEntity entity : CreateGroupMainActivity.managementUserEntities) {
                        if (userId == entity.getUserId()) {
                            isDelete = false;
                            break;
                        }
                    }
                    if (isDelete) {
                        iter.remove();
                    }
                }
                tipTypeEntity.setRevs(revs);
            }
            
        } else if (type == 3) {
            CreateGroupMainActivity.memberAlias = et_set_alias.getText().toString().trim();
            CreateGroupMainActivity.memberUserEntities.clear();
            CreateGroupMainActivity.memberUserEntities.addAll(list);
        }

        // 发布范围处理
        checkUserList.clear();
        // This second pass runs in both modes and prunes receivers against the manager list again;
        // removing with k-- keeps the index on the next element. For example, removing index 2 of
        // 5 sets k back to 1, and the loop's k++ then reads the new element at 2.
        try {
            for (int j = 0; j < CreateGroupMainActivity.tipTypeEntities.size(); j++) {
                List<UserEntity> revs = CreateGroupMainActivity.tipTypeEntities.get(j).getRevs();
                if (revs != null) {
                    for (int k = 0; k < revs.size(); k++) {
                        long userId = revs.get(k).getUserId();
                        boolean isDelete = true;
                        for (UserEntity entity : CreateGroupMainActivity.managementUserEntities) {
                            if (entity.getUserId() == userId) {
                                isDelete = false;
                            }
                        }
                        if (isDelete) {
                            if (revs.get(k).getUserId() != Constants.shortNum) {
                                revs.remove(k);
                                k--;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
        // The diff starts empty on each commit.
        CreateGroupMainActivity.changedMambers.clear();

        Map<String, UserEntity> oldMemeberMaps = new HashMap<String, UserEntity>();
        Map<String, UserEntity> newMemeberMaps = new HashMap<String, UserEntity>();
        UserEntity userEntity;
        // Old members come from ChatActivity.groupEntity without the user's own id; new members
        // come from both shared lists, with managers added last so a manager entry wins over a
        // member entry with the same id.
        for (int j = 0; j < ChatActivity.groupEntity.getMemberList().size(); j++) {
            if (ChatActivity.groupEntity.getMemberList().get(j).getUserId() == Constants.shortNum) {
                continue;
            }
            oldMemeberMaps.put(
                    "" + ChatActivity.groupEntity.getMemberList().get(j).getUserId(),
                    ChatActivity.groupEntity.getMemberList().get(j));
        }
        for (int j = 0; j < CreateGroupMainActivity.memberUserEntities.size(); j++) {
            userEntity = CreateGroupMainActivity.memberUserEntities.get(j);
            newMemeberMaps.put("" + userEntity.getUserId(), userEntity);
        }
        for (int j = 0; j < CreateGroupMainActivity.managementUserEntities.size(); j++) {
            userEntity = CreateGroupMainActivity.managementUserEntities.get(j);
            Log.i("lujingang", "putUser=" + userEntity.getUserId());
            newMemeberMaps.put("" + userEntity.getUserId(), userEntity);
        }
        // New ids absent from the old set are marked operateType 1; ids in both are marked 3 only
        // if role or operateType differs, compared before the mark is set.
        for (String userkey : newMemeberMaps.keySet()) {
            Log.i("lujingang", "userkey=" + userkey);
            UserEntity oldUserEntity = oldMemeberMaps.get(userkey);
            if (oldUserEntity == null) {
                UserEntity destUserEntity = newMemeberMaps.get(userkey);
                if (destUserEntity.getUserId() == Constants.shortNum) {
                    continue;
                }
                destUserEntity.setOperateType((byte) 1);
                CreateGroupMainActivity.changedMambers.put("" + destUserEntity.getUserId(),
                        destUserEntity);
            } else {
                UserEntity destUserEntity = newMemeberMaps.get(userkey);
                Log.i("lujingang", "user modify destUserEntity.getRoleType()="
                        + destUserEntity.getRoleType());
                if (destUserEntity.getRoleType() != oldUserEntity.getRoleType()
                        || oldUserEntity.getOperateType() != destUserEntity.getOperateType()) {
                    Log.i("lujingang", "user modify");
                    destUserEntity.setOperateType((byte) 3);
                    CreateGroupMainActivity.changedMambers.put("" + oldUserEntity.getUserId(),
                            destUserEntity);
                }
            }
        }
        // Old ids missing from the new set are marked operateType 2. For example, old {A role 0,
        // B}, new {A role 1, C} gives A as 3, C as 1 and B as 2.
        for (String userkey : oldMemeberMaps.keySet()) {
            if (newMemeberMaps.get(userkey) == null) {
                UserEntity oldUserEntity = oldMemeberMaps.get(userkey);
                oldUserEntity.setOperateType((byte) 2);
                CreateGroupMainActivity.changedMambers.put("" + oldUserEntity.getUserId(),
                        oldUserEntity);
            }
        }
        // Clearing the flag ends any poll thread still waiting on the tree loader.
        isStartCheckInThread = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MyLog.write("lujingang", "GroupAddactivity onActivityResult resultCode=" + resultCode + "RESULT_OK=" + RESULT_OK
                + "requestCode=" + requestCode);
        // Cancelled scans and chooser exits change nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUESTCODE_SCAN:
                    String str = data.getStringExtra("qrcode");
                    boolean isSuccess = false;
                    // A scan is accepted only if StringUtils.isNumeric passes and it has at most
                    // 10 characters: "12345" fills the field, an 11-digit code shows the error
                    // dialog.
                    if (StringUtils.isNumeric(str) && str.length() <= 10) {
                        isSuccess = true;
                    }
                    if (isSuccess) {
                        // The code is only placed in the field; the user still taps add to check
                        // it and add the person.
                        et_input_shortnum.setText(str);
                    } else {
                        MyMessageDialog.Builder mDialogBuilder = new MyMessageDialog.Builder(GroupAddPersonActivity.this);
                        mDialogBuilder.setCommentStr(R.string.qrcode_error);
                        mDialogBuilder.setTitle(R.string.dialog_title);
                        mDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                            }
                        });
                        mDialogBuilder.setNegtiveInVisiable(true);
                        mDialogBuilder.create().show();
                    }

                    break;
                case 100:

                    // The flag is set just before it is tested, so the merge always runs and
                    // resets the flag.
                    isChoosedResult = true;
                    if (isChoosedResult) {
                        isChoosedResult = false;
                        userIdsMap.clear();
                        MyLog.write("lujingang", "GroupAddactivity onActivityResult selsize==" + selectedMapNodes.size());

                        // Every id in the working list is recorded with role 1, which the
                        // additions below use for an id found here.
                        Map<String, Byte> roleTypes = new HashMap<String, Byte>();
                        if (list != null && userIdsMap != null && selectedMapNodes.size() >= 0) {
                            for (int i = 0; i < list.size(); i++) {
                                boolean isExsit = false;
                                String json = list.get(i).getUserId() + "";
                                roleTypes.put(list.get(i).getUserId() + "", (byte) 1);
                                // List entries missing from the picked set are removed, except the
                                // user's own id, and also leave checkUserList; i-- re-reads the
                                // index the next entry shifted into.
                                if (selectedMapNodes.get(json) == null && !json.equals(Constants.shortNum + "")) {
                                    list.remove(i);
                                    for (int z = 0; z < checkUserList.size(); z++) {
                                        if ((checkUserList.get(z).getUserId() + "").equals(json)) {
                                            checkUserList.remove(z);
                                            break;
                                        }
                                    }
                                    i--;
                                    isExsit = true;
                                }

                                // Survivors go into userIdsMap so the loop below adds only people
                                // who are not already listed.
                                if (!isExsit) {
                                    userIdsMap.put("" + list.get(i).getUserId(), "");
                                }
                            }

                            // Each picked person not yet listed is added; if they belong to the
                            // other list, they are first removed from it and from
                            // selectedOtherMap, so a person ends up in only one list.
                            for (String key : selectedMapNodes.keySet()) {
                                String personId = selectedMapNodes.get(key).getPersonalId();
                                if (userIdsMap.get(personId) == null) {
                                    if (selectedOtherMap.get(key) != null) {
                                        if (type == 2) {
                                            for (int i = 0; i < CreateGroupMainActivity.memberUserEntities.size(); i++) {
                                                if (key.equals(""
                                                        + CreateGroupMainActivity.memberUserEntities.get(i).getUserId())) {
                                                    CreateGroupMainActivity.memberUserEntities.remove(i);
                                                    selectedOtherMap.remove(key);
                                                    break;
                                                }
                                            }
                                        } else if (type == 3) {
                                            for (int i = 0; i < CreateGroupMainActivity.managementUserEntities.size(); i++) {
                                                if (key.equals(
                                                        "" + CreateGroupMainActivity.managementUserEntities.get(i).getUserId())) {
                                                    CreateGroupMainActivity.managementUserEntities.remove(i);
                                                    selectedOtherMap.remove(key);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    TreeNode treeNode = selectedMapNodes.get(key);
                                    UserEntity userEntity = new UserEntity();
                                    userEntity.setUserName(treeNode.getTitle());
                                    try {
                                        // A personal id that does not parse as a number throws and
                                        // the pick is skipped.
                                        long userId = Long.parseLong(treeNode.getPersonalId());
                                        userEntity.setInvalidUser(false);
                                        userEntity.setUserId(userId);
                                        // In manager mode a new pick gets the role recorded in
                                        // roleTypes, or 3 if none; in member mode picks get role
                                        // 0.
                                        if (type == 2) {
                                            Byte role = roleTypes.get(userId + "");
                                            if (role != null) {
                                                userEntity.setRoleType(role);
                                            } else {
                                                userEntity.setRoleType((byte) 3);
                                            }
                                        } else {
                                            userEntity.setRoleType((byte) 0);
                                        }
                                        userEntity.setUserName(treeNode.getTitle());
                                        userIdsMap.put("" + userId, "" + userId);
                                        list.add(userEntity);
                                        checkUserList.add(userEntity);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                            // Sorted once after all removals and additions; notifyDataSetChanged
                            // is enough because the adapter holds this same list.
                            Collections.sort(list, comparator);
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Removes the row at a position through the adapter, which returns the removed entity, then
     * drops the first checkUserList entry with the same id; both modes run the same steps.
     */
    private void deletePerson(int position) {
        if (type == 2) {
            UserEntity deleteUserEntity = adapter.remove(position);
            Iterator<UserEntity> iter = checkUserList.iterator();
            UserEntity userEntity;
            while (iter.hasNext()) {
                userEntity = iter.next();
                Log.i(TAG, "deleteUserEntity.getUserId():" + deleteUserEntity.getUserId() + ";userEntity.getUserId():"
                        + userEntity.getUserId());
                if (deleteUserEntity.getUserId() == userEntity.getUserId()) {
                    Log.i(TAG, "remove");
                    iter.remove();
                    break;
                }
            }
        } else if (type == 3) {
            Log.i("lujingang", "position=" + position);
            UserEntity deleteUserEntity = adapter.remove(position);
            Iterator<UserEntity> iter = checkUserList.iterator();
            UserEntity userEntity;
            while (iter.hasNext()) {
                userEntity = iter.next();
                Log.i(TAG, "deleteUserEntity.getUserId():" + deleteUserEntity.getUserId() + ";userEntity.getUserId():"
                        + userEntity.getUserId());
                if (deleteUserEntity.getUserId() == userEntity.getUserId()) {
                    Log.i(TAG, "remove");
                    iter.remove();
                    break;
                }
            }
        }
    }

    /**
     * Runs BackPress off the main thread for large groups, with the saving spinner shown before
     * and dismissed after, then finishes the activity.
     */
    private class BackPressTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Only the data work runs here; the spinner and finish are done in the pre and post
            // steps, which run on the main thread.
            GroupAddPersonActivity.this.BackPress();
            return null;
        }

        @Override
        protected void onPreExecute() {
            // The spinner is shown inside a try, so a failed show does not stop the save.
            try {
                if (GroupAddPersonActivity.this.savingProgress != null) {
                    GroupAddPersonActivity.this.savingProgress.show();
                }
            } catch (Exception e) {
            }

            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                if (GroupAddPersonActivity.this.savingProgress != null
                        && GroupAddPersonActivity.this.savingProgress.isShowing()) {
                    GroupAddPersonActivity.this.savingProgress.dismiss();
                }
            } catch (Exception e) {
            }
            // Finishes after dismissing, so the spinner is gone before the activity closes.
            GroupAddPersonActivity.this.finish();
            super.onPostExecute(result);
        }
    }

    /**
     * Converts dp to pixels with the screen density, truncated to int: 10 dp at density 2.0 gives
     * 20.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Returns true when the entity's id is not in checkUserList, that is, when the person was not
     * added during this visit.
     */
    private boolean checkUserInvalided(UserEntity deleteUserEntity) {
        boolean isHas = false;
        Iterator<UserEntity> iter = checkUserList.iterator();
        UserEntity userEntity;
        while (iter.hasNext()) {
            userEntity = iter.next();
            if (deleteUserEntity.getUserId() == userEntity.getUserId()) {
                isHas = true;
                break;
            }
        }
        return !isHas;
    }

    /**
     * Removes the person with this id string through the adapter, then drops the first matching
     * checkUserList entry; both modes do the same.
     */
    private void deletePerson(String longClickUserId) {
        if (type == 2) {
            adapter.remove(longClickUserId);
            Iterator<UserEntity> iter = checkUserList.iterator();
            UserEntity userEntity;
            while (iter.hasNext()) {
                userEntity = iter.next();
                if (longClickUserId.equals(userEntity.getUserId() + "")) {
                    Log.i(TAG, "remove");
                    iter.remove();
                    break;
                }
            }
        } else if (type == 3) {
            adapter.remove(longClickUserId);
            Iterator<UserEntity> iter = checkUserList.iterator();
            UserEntity userEntity;
            while (iter.hasNext()) {
                userEntity = iter.next();
                if (longClickUserId.equals(userEntity.getUserId() + "")) {
                    Log.i(TAG, "remove");
                    iter.remove();
                    break;
                }
            }
        }
    }
}
