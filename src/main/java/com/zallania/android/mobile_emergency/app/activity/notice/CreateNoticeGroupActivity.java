/*
 * Runs the screen for creating or editing a notice group, in one of two modes held in `type`. In
 * mode 1 it sends a flat list of member short numbers through the internal_notice_group create or
 * modify calls. In mode 2 it packs managers, members, two alias names and an edit-permission block
 * into one byte buffer for the special_notice_group calls. Selections live in public static lists
 * and maps, so they outlive the member-picking activities this screen launches; a background task
 * re-filters and re-sorts them on every resume. Replies arrive as messages on the static
 * `handler`, which closes the progress dialog, shows toasts, restarts timers and leaves the
 * screen.
 */
package com.zallania.android.mobile_emergency.app.activity.notice;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.DataProvider;
import com.zallania.android.mobile_emergency.app.activity.school_contact.TreeNode;
import com.zallania.android.mobile_emergency.app.adapter.CreateNoticeGroupAdapter;
import com.zallania.android.mobile_emergency.app.entity.GroupDetails;
import com.zallania.android.mobile_emergency.app.entity.Member;
import com.zallania.android.mobile_emergency.app.entity.NoticeReceiver;
import com.zallania.android.mobile_emergency.app.handler.task.MsgManager;
import com.zallania.android.mobile_emergency.app.handler.task.MsgUtil;
import com.zallania.android.mobile_emergency.app.service.BlobDataBase;
import com.zallania.jalsatec.MyView.EmojiFilter;
import com.zallania.jalsatec.MyView.MaxByteLengthEditText;
import com.zallania.jalsatec.MyView.SlideListView2;
import com.zallania.jalsatec.dialog.LoadingDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.service.BackGroundService;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.sipjni.JniConfig;
import com.zallania.support.BusinessNoticeGroupDeleteInfoThread;
import com.zallania.support.JNIMsgProxy;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Most state here is public static, so it is shared across instances and across any class that
 * touches it. onCreate and initView reset the parts they own, and the methods below assume that
 * reset has already happened.
 */
public class CreateNoticeGroupActivity extends BaseActivity {

    TextView tv_title, tv_title_right, tv_one_way_info, tv_manager_alians, tv_member_alians;
    ImageView iv_back, add_btn, iv_switch_group_messaging;
    LoadingDialog progress;
    RelativeLayout add_member_lay;
    LinearLayout add_members_lay, add_managers_lay, lay_group_name, lay_switch_messaging;
    SlideListView2 lv_members;
    MaxByteLengthEditText et_group_name;
    CreateNoticeGroupAdapter createNoticeGroupAdapter1;
    /**
     * The message target for native replies and for the timeout thread started by the submit
     * button. Every exit path sets it to null, and the timeout thread checks for null before
     * posting, so a late timeout is not delivered to a screen that has already left.
     */
    public static Handler handler;
    /**
     * Cleared just before each create or modify request. While it stays false, the timeout thread
     * in the submit listener keeps polling and then posts message 1; this class never sets it back
     * to true.
     */
    public static boolean isCreateReq;
    /**
     * The member nodes shown for the group, in display order. MyResumeTask rebuilds this list from
     * selectedMapNodes, so the map is the source of truth and the list is a filtered, sorted view
     * of it.
     */
    public static List<TreeNode> selectedNodes = new ArrayList<TreeNode>();
    /**
     * Short numbers as strings. In edit mode 1 it holds the decoded current members, and
     * initChooseFromDir uses it to pick matching leaves out of the directory tree.
     */
    public static List<String> selectedShortNumsList = new ArrayList<String>();
    /**
     * Selections keyed by short number string, which means the same person can appear only once in
     * each map. The member map feeds selectedNodes and the manager map feeds
     * selectedManagenmentNodes.
     */
    public static ConcurrentHashMap<String, TreeNode> selectedMapNodes = new ConcurrentHashMap<String, TreeNode>();
    public static ConcurrentHashMap<String, TreeNode> selectedManagerMapNodes = new ConcurrentHashMap<String, TreeNode>();
    /**
     * The manager-side counterparts of the member list and short-number list. In mode 2 they are
     * reseeded with the user's own node whenever the mode switch or create mode resets the
     * selections.
     */
    public static List<String> selectedManagenmentList = new ArrayList<>();
    public static List<TreeNode> selectedManagenmentNodes = new ArrayList<>();
    /**
     * Recomputed from scratch on every back press. When it is true, leaving the screen asks the
     * user for confirmation first.
     */
    boolean isChanged = false;
    /**
     * The member short numbers that the group had when edit mode 1 opened, decoded from the bundle
     * in initView. The values are empty strings; only the keys are used, for diffing in
     * onBackPressed and for placeholder nodes in initChooseFromDir.
     */
    ConcurrentHashMap<String, String> oldInternalGroupMenberIDs = new ConcurrentHashMap<String, String>();
    /**
     * isEdit and id are reset in onCreate and then set from the intent in initView. Because they
     * are static, the handler and onResume read whichever group this screen most recently opened.
     */
    public static boolean isEdit = false;
    public static int id = 0;
    /**
     * The stored edit-permission mode of a mode-2 group, read from specialGroupList in initView.
     * It decides which managers are put into notAllowedEdit, and the submit paths start from it
     * when they derive the value they send.
     */
    public static int editValue = 0;
    /**
     * The group name is kept in sync by the name field's TextWatcher. The two alias strings are
     * compared in onBackPressed and packed into mode-2 requests; initView turns a null alias into
     * an empty string.
     */
    public static String groupName = "";
    public static String groupManagerAlainsName = "";
    public static String groupMemberAlainsName = "";
    /**
     * The baseline of mode-2 members and managers that onBackPressed diffs against. This class
     * only reads these maps and never fills them.
     */
    public static ConcurrentHashMap<String, String> oldSpecialGroupMenberIDs = new ConcurrentHashMap<String, String>();
    public static ConcurrentHashMap<String, String> oldSpecialGroupManagerIDs = new ConcurrentHashMap<String, String>();
    /**
     * Manager short numbers, used as both key and value, whose edit right must not be granted.
     * Every submit path in mode 2 reads it to split managers into those allowed to edit and those
     * that are restricted.
     */
    public static ConcurrentHashMap<String, String> notAllowedEdit = new ConcurrentHashMap<String, String>();
    /**
     * The time of the last accepted successful modify reply. A second success reply within 2000 ms
     * is ignored.
     */
    long oldTime1 = 0;
    /**
     * The flattened directory tree from DataProvider. Directories that initChooseFromDir expands
     * are collapsed again before the screen is left, so later readers of the tree do not see them
     * still expanded.
     */
    ArrayList<TreeNode> treeNodes;
    /**
     * 1 is the flat member group and 2 is the group with managers. Creation starts in mode 1, edit
     * mode takes the value from the intent, and the switch toggles between the two while creating.
     */
    int type = 1;
    byte[] aliaNameBytes = new byte[64];
    byte[] nameBytes = new byte[30];
    List<Long> allowdEditList = new ArrayList<Long>();
    int oldType = 0;
    /**
     * The last time the submit button was accepted, used to drop taps that come within 3000 ms of
     * it.
     */
    long oldTime = 0;
    int addType = 1;
    /**
     * The last time a create reply was accepted, used to drop repeated replies that come within
     * 3000 ms of it.
     */
    long oldTime3 = 0;
    /**
     * Set in initVarilad so that the first message 4 also runs initResumeData once; after that it
     * stays false.
     */
    boolean isCreate = false;

    @Override
    protected void onResume() {
        // This screen registers itself as the current context and message target before anything
        // else runs, so native callbacks handled elsewhere route to it while it is in front.
        JNIMsgProxy.flag = "CreateNoticeGroupActivity";
        Constants.mContext = this;
        // The name is restored only if it fits the 30-byte field. getBytes uses the platform
        // charset, so, for example, ten three-byte characters already reach the 30-byte limit.
        if (groupName != null && groupName.getBytes().length <= 30) {
            if (et_group_name != null) {
                et_group_name.setText(groupName);
            }
        }

        // Only mode 2 shows aliases; in mode 1 both alias views are blanked, so a stale alias from
        // an earlier mode-2 session does not show.
        if (type == 2) {
            if (tv_manager_alians != null) {
                tv_manager_alians.setText(groupManagerAlainsName);
            }
            if (tv_member_alians != null) {
                tv_member_alians.setText(groupMemberAlainsName);
            }
        } else {
            if (tv_manager_alians != null) {
                tv_manager_alians.setText("");
            }
            if (tv_member_alians != null) {
                tv_member_alians.setText("");
            }
        }
        // Posts message 16 to the background service after one second; the service's handler
        // decides what that message does.
        if (BackGroundService.handler != null) {
            BackGroundService.handler.sendEmptyMessageDelayed(16, 1000);
        }

        // Re-filters and re-sorts the static selections off the UI thread on every resume, which
        // is how choices made on a picker screen show up here when the user returns.
        initResumeData();
        super.onResume();
        // If the app is no longer marked active, the screen closes straight away, after
        // super.onResume has run.
        if (!Constants.isActive) {
            finish();
        }
        // Resets the background unread counter and tells the main handler, through message 5, to
        // refresh.
        if (MsgHandler.mainHandler != null) {
            Message message = new Message();
            Constants.backgroundUnReadCount = 0;
            message.what = 5;
            MsgHandler.mainHandler.sendMessage(message);
        }

        // If the group being edited has been deleted in the meantime, its id is present in
        // deleteGroupIds, so the screen closes instead of editing a group that is gone.
        if ((isEdit == true) && (BusinessNoticeGroupDeleteInfoThread.deleteGroupIds.get("" + id) != null)) {
            finish();
        }
    }

    /**
     * Starts one MyResumeTask. Each call runs a new task that rewrites selectedNodes and
     * selectedManagenmentNodes when it finishes.
     */
    public void initResumeData() {
        new MyResumeTask().execute();
    }

    @Override
    public void onBackPressed() {
        // Collapses every expanded directory that initChooseFromDir opened, so the shared tree is
        // left in its collapsed state.
        if (treeNodes != null) {
            for (int i = 0; i < treeNodes.size(); i++) {
                if (treeNodes.get(i).getIsDirectory() == true && treeNodes.get(i).isExpanded()) {
                    treeNodes.get(i).setExpanded(false);
                }
            }
        }
        // Decides whether leaving would lose work. In create mode any typed name or any selection
        // counts as a change. In edit mode it compares the current selection against the baseline
        // taken when editing began.
        isChanged = false;
        // In create mode 1 the test is only on the member map; in mode 2 either a member or a
        // manager selection counts.
        if (!isEdit) {
            if (groupName != null && !groupName.equals("")) {
                isChanged = true;
            }
            if (!isChanged) {
                if (type == 1) {
                    if (selectedMapNodes.size() > 0) {
                        isChanged = true;
                    }
                } else {
                    if (selectedMapNodes.size() > 0 || selectedManagerMapNodes.size() > 0) {
                        isChanged = true;
                    }
                }
            }
        } else {
            // A change is either an added key or a removed key. The user's own short number is
            // ignored on the added side, because it may be present in the selection without being
            // part of the stored group.
            if (type == 1) {
                for (String key : selectedMapNodes.keySet()) {
                    if (oldInternalGroupMenberIDs.get(key) == null) {
                        if (!key.equals(BusinessLoginActivity.shorNum + "")) {
                            isChanged = true;
                            break;
                        }
                    }
                }
                // The reverse direction: a member from the original group that is no longer
                // selected also counts as a change.
                if (!isChanged) {
                    Iterator<String> iter = oldInternalGroupMenberIDs.keySet().iterator();
                    while (iter.hasNext()) {
                        String oldKey = iter.next();

                        if (selectedMapNodes.get(oldKey) == null) {
                            isChanged = true;
                            break;
                        }
                    }
                }
            } else {
                // Alias edits are compared against the stored group, and a null stored alias
                // compares as an empty string.
                NoticeReceiver lgr = BackGroundService.specialGroupList.get("" + id);
                if (lgr != null && !groupMemberAlainsName.equals(lgr.getMemberName() == null ? "" : lgr.getMemberName())) {
                    isChanged = true;
                }
                if (lgr != null && !groupManagerAlainsName.equals(lgr.getManagerName() == null ? "" : lgr.getManagerName())) {
                    isChanged = true;
                }
                // Once the alias text matches the stored group, the same two-way diff runs first
                // over members and then over managers. The own short number is again skipped only
                // on the added side.
                if (!isChanged) {
                    Iterator<String> iter = selectedMapNodes.keySet().iterator();
                    Iterator<String> oldIter = oldSpecialGroupMenberIDs.keySet().iterator();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        if (oldSpecialGroupMenberIDs.get(key) == null) {
                            if (!key.equals(BusinessLoginActivity.shorNum + "")) {
                                isChanged = true;
                                break;
                            }
                        }
                    }
                    if (!isChanged) {
                        while (oldIter.hasNext()) {
                            String oldKey = oldIter.next();
                            if (selectedMapNodes.get(oldKey) == null) {
                                isChanged = true;
                                break;
                            }
                        }
                    }
                    if (!isChanged) {
                        iter = selectedManagerMapNodes.keySet().iterator();
                        oldIter = oldSpecialGroupManagerIDs.keySet().iterator();
                        while (iter.hasNext()) {
                            String key = iter.next();
                            if (oldSpecialGroupManagerIDs.get(key) == null) {
                                if (!key.equals(BusinessLoginActivity.shorNum + "")) {
                                    isChanged = true;
                                    break;
                                }
                            }
                        }
                        if (!isChanged) {
                            while (oldIter.hasNext()) {
                                String oldKey = oldIter.next();
                                if (selectedManagerMapNodes.get(oldKey) == null) {
                                    isChanged = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Asks for confirmation when there are changes. The create and edit modes use different
        // message strings, and Cancel only closes the dialog, so the user stays on the screen.
        if (isChanged) {
            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
            if (isEdit) {
                builder.setCommentStr(R.string.CreateGroupMainActivity_str31);
            } else {
                builder.setCommentStr(R.string.CreateGroupMainActivity_str32);
            }
            builder.setTitle(R.string.dialog_title);
            // On confirm the screen returns to where it came from: the notice list after creating,
            // or the group details screen after editing. The static handler is cleared first so
            // nothing posts here any more.
            builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (!isEdit) {
                        handler = null;
                        Intent intent = new Intent();
                        intent.setClass(CreateNoticeGroupActivity.this, InternalNoticeActiviy.class);
                        CreateNoticeGroupActivity.this.startActivity(intent);
                        CreateNoticeGroupActivity.this.finish();
                    } else {
                        // The details screen for mode 1 needs the cached member list. When the
                        // database has no blob for this id, an empty placeholder with count 0 is
                        // passed, and, unless the app is in emergency mode, a fresh details
                        // request is sent.
                        if (type == 1) {
                            GroupDetails gd = (new BlobDataBase(CreateNoticeGroupActivity.this)).findGroupDetailsBlob("" + id);
                            if (gd == null) {
                                gd = new GroupDetails();
                                gd.setCount(0);
                                gd.setGroupId("" + id);
                                if (!BusinessMainActivity.isEmergency) {
                                    JniConfig.jniUtil.internal_notice_group_details_req(id);
                                }
                            }
                            Bundle bundle = new Bundle();
                            bundle.putInt("id", Integer.parseInt(gd.getGroupId()));
                            bundle.putInt("listCnt", gd.getCount());
                            bundle.putByteArray("list", gd.getData());
                            handler = null;
                            Intent intent = new Intent();
                            intent.putExtra("bundle", bundle);
                            intent.setClass(CreateNoticeGroupActivity.this, GrroupDetailsActivity.class);
                            CreateNoticeGroupActivity.this.startActivity(intent);
                            CreateNoticeGroupActivity.this.finish();
                        } else {
                            handler = null;
                            Log.i("appdebug", "id=" + id);
                            Bundle bundle = new Bundle();
                            bundle.putInt("id", id);
                            Intent intent = new Intent();
                            intent.putExtra("bundle", bundle);
                            intent.putExtra("isSpecialNotice", true);
                            intent.setClass(CreateNoticeGroupActivity.this, GrroupDetailsActivity.class);
                            CreateNoticeGroupActivity.this.startActivity(intent);
                            CreateNoticeGroupActivity.this.finish();
                        }
                    }
                    // Clears the handler again after whichever branch ran, so every confirmed exit
                    // leaves it null.
                    handler = null;
                }
            });
            builder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } else {
            // With nothing changed, the same navigation runs straight away without a dialog, and
            // super.onBackPressed then pops this activity as well.
            if (!isEdit) {
                handler = null;
                Intent intent = new Intent();
                intent.setClass(this, InternalNoticeActiviy.class);
                this.startActivity(intent);
                this.finish();
            } else {
                if (type == 1) {
                    GroupDetails gd = (new BlobDataBase(this)).findGroupDetailsBlob("" + id);
                    if (gd == null) {
                        gd = new GroupDetails();
                        gd.setCount(0);
                        gd.setGroupId("" + id);
                        if (!BusinessMainActivity.isEmergency) {
                            JniConfig.jniUtil.internal_notice_group_details_req(id);
                        }
                    }
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", Integer.parseInt(gd.getGroupId()));
                    bundle.putInt("listCnt", gd.getCount());
                    bundle.putByteArray("list", gd.getData());
                    handler = null;
                    Intent intent = new Intent();
                    intent.putExtra("bundle", bundle);
                    intent.setClass(this, GrroupDetailsActivity.class);
                    this.startActivity(intent);
                    this.finish();
                } else {
                    handler = null;
                    Log.i("appdebug", "id=" + id);
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", id);
                    Intent intent = new Intent();
                    intent.putExtra("bundle", bundle);
                    intent.putExtra("isSpecialNotice", true);
                    intent.setClass(this, GrroupDetailsActivity.class);
                    this.startActivity(intent);
                    this.finish();
                }
            }
            handler = null;
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle arg0) {
        // Resets the static edit flag, id and names before initView reads the intent, so nothing
        // carries over from an earlier visit. The order initView, then initListener, then
        // initVarilad matters: the views must exist before listeners are set, and the handler is
        // created last and immediately posts message 4.
        super.onCreate(arg0);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // In create mode isEdit and id stay at false and 0, because initView changes them only
        // when the intent says it is an edit.
        isEdit = false;
        id = 0;
        Constants.mContext = CreateNoticeGroupActivity.this;
        Constants.isStop = false;
        setContentView(R.layout.create_notice_group_activity);
        // Keeps the screen on while this activity is showing.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Clearing the names here ensures that onResume and onBackPressed see an empty name in
        // create mode unless the user types one.
        groupName = "";
        groupManagerAlainsName = "";
        groupMemberAlainsName = "";
        JNIMsgProxy.flag = "CreateNoticeGroupActivity";
        initView();
        initListener();
        initVarilad();
    }

    @Override
    protected void onRestart() {
        Constants.mContext = CreateNoticeGroupActivity.this;
        Constants.isStop = false;
        // On return from another screen, both selection lists are sorted by title. Any exception,
        // for example a node with no title, is swallowed and leaves that list in its current
        // order.
        try {
            if (selectedNodes != null && selectedNodes.size() > 1) {
                shellsort(selectedNodes, selectedNodes.size());
            }
        } catch (Exception ex) {

        }
        try {
            if (selectedManagenmentNodes != null && selectedManagenmentNodes.size() > 1) {
                shellsort(selectedManagenmentNodes, selectedManagenmentNodes.size());
            }
        } catch (Exception ex) {

        }
        super.onRestart();
    }

    @Override
    protected void onStop() {
        // Marks the app as stopped; onCreate and onRestart set the flag back to false.
        Constants.isStop = true;
        super.onStop();
    }

    public void initView() {
        tv_one_way_info = (TextView) findViewById(R.id.tv_one_way_info);
        iv_back = (ImageView) findViewById(R.id.back_btn);
        tv_member_alians = (TextView) findViewById(R.id.tv_member_alians);
        tv_manager_alians = (TextView) findViewById(R.id.tv_manager_alians);
        tv_title = (TextView) findViewById(R.id.tv_common_title);
        tv_title_right = (TextView) findViewById(R.id.tv_send);
        tv_title_right.setVisibility(View.VISIBLE);
        tv_title.setText(R.string.emergency_str194);
        tv_title_right.setText(R.string.emergency_str11);
        add_btn = (ImageView) findViewById(R.id.add_btn);
        add_member_lay = (RelativeLayout) findViewById(R.id.add_member_lay);
        lay_group_name = (LinearLayout) findViewById(R.id.lay_group_name);
        lv_members = (SlideListView2) findViewById(R.id.lv_members);
        // Enables sliding in both directions on the member list.
        lv_members.initSlideMode(SlideListView2.MOD_BOTH);
        et_group_name = (MaxByteLengthEditText) findViewById(R.id.et_group_name);
        // The 30-byte cap is applied twice, on the edit text and on the emoji filter, to match the
        // 30-byte name field used in every request.
        et_group_name.setMaxByteLength(30);
        EmojiFilter ef = new EmojiFilter();
        ef.setMaxByteLength(30);
        et_group_name.setFilters(new InputFilter[]{ef});
        iv_switch_group_messaging = (ImageView) findViewById(R.id.iv_switch_group_messaging);
        lay_switch_messaging = (LinearLayout) findViewById(R.id.lay_switch_messaging);
        add_managers_lay = (LinearLayout) findViewById(R.id.add_managers_lay);
        add_members_lay = (LinearLayout) findViewById(R.id.add_members_lay);
        add_managers_lay.setVisibility(View.GONE);
        add_members_lay.setVisibility(View.GONE);
        // From here the screen splits into three setups: edit mode 1, edit mode 2, and create.
        // Edit mode hides the name row and the mode switch, because the type of an existing group
        // is fixed.
        isEdit = getIntent().getBooleanExtra("isEdit", false);
        if (isEdit == true) {
            lay_group_name.setVisibility(View.GONE);
            lay_switch_messaging.setVisibility(View.GONE);
            // oldType records the mode that was opened and does not change after this point.
            type = getIntent().getIntExtra("type", 1);
            oldType = type;
            groupName = getIntent().getStringExtra("name");
            if (type == 1) {
                lv_members.setVisibility(View.VISIBLE);
                add_member_lay.setVisibility(View.VISIBLE);
                iv_switch_group_messaging.setImageResource(R.mipmap.switch_on_icon);
                tv_one_way_info.setText(R.string.org_group_create_str1);
                tv_one_way_info.setVisibility(View.VISIBLE);
                iv_switch_group_messaging.setEnabled(false);
                add_managers_lay.setVisibility(View.GONE);
                add_members_lay.setVisibility(View.GONE);
                tv_title.setText(R.string.emergency_str212);

                // The bundle for mode 1 carries the group id, a member count and a packed list of
                // 8-byte ids. If the bundle is missing, the getInt call that follows fails.
                Bundle bundle = getIntent().getBundleExtra("bundle");
                if (groupName != null && groupName.getBytes().length <= 30) {
                    et_group_name.setText(groupName);
                }
                int cnt = bundle.getInt("listCnt");
                byte[] list = bundle.getByteArray("list");
                id = bundle.getInt("id");
                selectedShortNumsList = new ArrayList<String>();
                selectedMapNodes.clear();
                oldInternalGroupMenberIDs.clear();
                // Member i occupies bytes i*8 to i*8+7 of the list. For example, with cnt = 2 the
                // list needs 16 bytes; bytes 0–7 and 8–15 each become a long short number, stored
                // as its decimal string.
                for (int i = 0; i < cnt; i++) {
                    new Member();
                    byte[] memberId = new byte[8];
                    System.arraycopy(list, i * 8, memberId, 0, 8);
                    long addr = ByteUtil.byteToLong(memberId);
                    oldInternalGroupMenberIDs.put("" + addr, "");
                    // A duplicate id in the list is added to selectedShortNumsList only once; the
                    // map entry is simply overwritten.
                    if (!selectedShortNumsList.contains("" + addr)) {
                        selectedShortNumsList.add("" + addr);
                    }
                }
            } else {
                // Mode-2 edit: the name cannot be changed, but both add rows are shown. The
                // aliases and the edit mode come from the cached group in specialGroupList, keyed
                // by the id as a string.
                iv_switch_group_messaging.setImageResource(R.mipmap.switch_off_icon);
                iv_switch_group_messaging.setEnabled(false);
                tv_one_way_info.setText(R.string.org_group_create_str2);
                tv_one_way_info.setVisibility(View.VISIBLE);
                tv_title.setText(R.string.emergency_str212);
                Bundle bundle = getIntent().getBundleExtra("bundle");
                if (groupName != null && groupName.getBytes().length <= 30) {
                    et_group_name.setText(groupName);
                }
                et_group_name.setEnabled(false);
                add_managers_lay.setVisibility(View.VISIBLE);
                add_members_lay.setVisibility(View.VISIBLE);
                id = bundle.getInt("id");
                NoticeReceiver lgr = BackGroundService.specialGroupList.get("" + id);
                if (lgr != null) {
                    editValue = lgr.getEditValue();
                    groupMemberAlainsName = lgr.getMemberName();
                    groupManagerAlainsName = lgr.getManagerName();
                    Log.i("appdebug", "groupMemberAlainsName=" + groupMemberAlainsName + "groupManagerAlainsName=" + groupManagerAlainsName);
                }
                notAllowedEdit.clear();
                Log.i("appdebug", "initview id=" + id + "editValue=" + editValue);
                // Builds notAllowedEdit from the stored mode. With 0, every manager currently in
                // selectedManagenmentNodes except the user is restricted. With 1, nobody is
                // restricted. With 2, every entry in GrroupDetailsActivity.allMembers whose
                // editauth is "0" is restricted. This method does not fill
                // selectedManagenmentNodes; it uses whatever the list holds when it runs.
                if (editValue == 0) {
                    for (int i = 0; i < selectedManagenmentNodes.size(); i++) {
                        if (!selectedManagenmentNodes.get(i).getUserShortNum().equals("" + BusinessLoginActivity.shorNum)) {
                            notAllowedEdit.put(selectedManagenmentNodes.get(i).getUserShortNum(), selectedManagenmentNodes.get(i).getUserShortNum());
                        }
                    }
                } else if (editValue == 1) {
                    // nothing is restricted
                } else if (editValue == 2) {
                    for (int i = 0; i < GrroupDetailsActivity.allMembers.size(); i++) {
                        if (GrroupDetailsActivity.allMembers.get(i).getEditauth().equals("0")) {
                            Log.i("appdebug", "put noallowed shortnum=" + GrroupDetailsActivity.allMembers.get(i).getUserShortNum());
                            notAllowedEdit.put(GrroupDetailsActivity.allMembers.get(i).getUserShortNum(), GrroupDetailsActivity.allMembers.get(i).getUserShortNum());
                        }
                    }
                }
            }
            // The stored aliases may be null, and later code calls equals and getBytes on these
            // strings, so they are turned into empty strings here.
            if (groupManagerAlainsName == null) {
                groupManagerAlainsName = "";
            }
            if (groupMemberAlainsName == null) {
                groupMemberAlainsName = "";
            }
        } else {
            // Create mode starts in mode 1 with the switch enabled and only the members row
            // showing. All static selections are replaced with fresh collections, and then the
            // user's own entry is seeded.
            lay_group_name.setVisibility(View.VISIBLE);
            lay_switch_messaging.setVisibility(View.VISIBLE);
            lv_members.setVisibility(View.GONE);
            iv_switch_group_messaging.setImageResource(R.mipmap.switch_on_icon);
            iv_switch_group_messaging.setEnabled(true);
            tv_one_way_info.setText(R.string.org_group_create_str1);
            tv_one_way_info.setVisibility(View.VISIBLE);
            add_managers_lay.setVisibility(View.GONE);
            add_members_lay.setVisibility(View.VISIBLE);
            selectedManagenmentList = new ArrayList<String>();
            selectedManagenmentNodes = new ArrayList<TreeNode>();
            selectedNodes = new ArrayList<TreeNode>();
            selectedShortNumsList = new ArrayList<String>();
            selectedMapNodes.clear();
            selectedManagerMapNodes.clear();
            initCreateGroupMemberData();
        }
    }

    public void initCreateGroupMemberData() {
        // Seeds the user's own node, titled first name plus last name: as a member in mode 1, or
        // as a manager in mode 2. In both cases the short number goes into selectedShortNumsList.
        if (type == 1) {
            TreeNode tn = new TreeNode(BackGroundService.user.getFirstname() + " " + BackGroundService.user.getLastname());
            tn.setUserShortNum("" + BusinessLoginActivity.shorNum);
            tn.setUserName(BackGroundService.user.getFirstname() + " " + BackGroundService.user.getLastname());
            selectedMapNodes.put("" + BusinessLoginActivity.shorNum, tn);
            selectedNodes.add(tn);
            selectedShortNumsList.add("" + BusinessLoginActivity.shorNum);
        } else {
            TreeNode tn = new TreeNode(BackGroundService.user.getFirstname() + " " + BackGroundService.user.getLastname());
            tn.setUserShortNum("" + BusinessLoginActivity.shorNum);
            tn.setUserName(BackGroundService.user.getFirstname() + " " + BackGroundService.user.getLastname());
            selectedManagerMapNodes.put("" + BusinessLoginActivity.shorNum, tn);
            selectedManagenmentNodes.add(tn);
            selectedShortNumsList.add("" + BusinessLoginActivity.shorNum);
        }
    }

    public void initListener() {

        // Updates the static groupName on each keystroke, which is the value the back-press check
        // and the submit paths read.
        et_group_name.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                groupName = s.toString() + "";
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // back btn listener
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Opens the member picker, passing the current edit flag, the group id and a request to
        // include the user.
        add_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("type", 1);
                intent.putExtra("isEdit", isEdit);
                intent.putExtra("groupId", id);
                intent.putExtra("isNeedSelectMyself", true);
                intent.setClass(CreateNoticeGroupActivity.this, ChooseNoticeMembersActivity.class);
                CreateNoticeGroupActivity.this.startActivity(intent);
            }
        });
        // Switching modes throws away every selection and every edit restriction, because members
        // chosen for one layout are not carried into the other. initCreateGroupMemberData then
        // reseeds the user for the new mode.
        iv_switch_group_messaging.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going from mode 1 to mode 2 shows the manager row and puts the stored alias
                // strings into their views.
                if (type == 1) {
                    selectedManagenmentNodes.clear();
                    selectedManagenmentList.clear();
                    notAllowedEdit.clear();

                    selectedNodes.clear();
                    selectedMapNodes.clear();
                    selectedManagerMapNodes.clear();
                    selectedShortNumsList.clear();

                    iv_switch_group_messaging.setImageResource(R.mipmap.switch_off_icon);
                    tv_one_way_info.setText(R.string.org_group_create_str2);
                    tv_one_way_info.setVisibility(View.VISIBLE);
                    type = 2;
                    add_managers_lay.setVisibility(View.VISIBLE);
                    add_members_lay.setVisibility(View.VISIBLE);

                    if (type == 2) {
                        if (tv_manager_alians != null) {
                            tv_manager_alians.setText(groupManagerAlainsName);
                        }
                        if (tv_member_alians != null) {
                            tv_member_alians.setText(groupMemberAlainsName);
                        }
                    } else {
                        if (tv_manager_alians != null) {
                            tv_manager_alians.setText("");
                        }
                        if (tv_member_alians != null) {
                            tv_member_alians.setText("");
                        }
                    }
                } else if (type == 2) {
                    // Going from mode 2 back to mode 1 hides the manager row and blanks both alias
                    // views.
                    iv_switch_group_messaging.setImageResource(R.mipmap.switch_on_icon);
                    tv_one_way_info.setText(R.string.org_group_create_str1);
                    tv_one_way_info.setVisibility(View.VISIBLE);
                    type = 1;
                    add_managers_lay.setVisibility(View.GONE);
                    add_members_lay.setVisibility(View.VISIBLE);

                    selectedManagenmentNodes.clear();
                    selectedManagenmentList.clear();
                    notAllowedEdit.clear();

                    selectedNodes.clear();
                    selectedMapNodes.clear();
                    selectedManagerMapNodes.clear();
                    selectedShortNumsList.clear();

                    if (tv_manager_alians != null) {
                        tv_manager_alians.setText("");
                    }
                    if (tv_member_alians != null) {
                        tv_member_alians.setText("");
                    }
                }
                initCreateGroupMemberData();
            }
        });
        // Both rows open the same picker. addType 2 asks for managers and addType 1 asks for
        // members; the current mode, the group id and the edit flag are passed along.
        add_managers_lay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(CreateNoticeGroupActivity.this, OrganizationGroupMemberCreateActivity.class);
                intent.putExtra("type", type);
                intent.putExtra("addType", 2);
                intent.putExtra("groupId", id);
                intent.putExtra("isEditGroup", isEdit);
                CreateNoticeGroupActivity.this.startActivity(intent);
            }
        });
        add_members_lay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i("appdebug", "add_members_lay onClick");
                Intent intent = new Intent();
                intent.setClass(CreateNoticeGroupActivity.this, OrganizationGroupMemberCreateActivity.class);
                intent.putExtra("type", type);
                intent.putExtra("isEditGroup", isEdit);
                intent.putExtra("addType", 1);
                intent.putExtra("groupId", id);
                CreateNoticeGroupActivity.this.startActivity(intent);
            }
        });
        // Submit: a debounce, then an offline check, then one of four request builders (create or
        // modify, in mode 1 or mode 2). Each builder checks its inputs before showing progress.
        // Once the request has been built, a watchdog thread is started.
        tv_title_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap within 3000 ms of the last accepted tap is dropped; an accepted tap
                // updates oldTime before any validation runs.
                if ((System.currentTimeMillis() - oldTime) > 3000) {
                    oldTime = System.currentTimeMillis();
                } else {
                    return;
                }
                // While offline, only an information dialog is shown, with its negative button
                // hidden, and no request is sent.
                if (Constants.isOffline) {
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(CreateNoticeGroupActivity.this);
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
                } else {
                    if (!isEdit) {
                        if (type == 1) {
                            // Create, mode 1: requires a non-empty name and at least one selected
                            // node. Nodes whose short number does not parse as a long are skipped
                            // without a message.
                            String name = groupName;
                            if (name == null || name.equals("")) {
                                Toast.makeText(CreateNoticeGroupActivity.this, R.string.emergency_str202, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if (selectedNodes.size() == 0) {
                                Toast.makeText(CreateNoticeGroupActivity.this, R.string.emergency_str203, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            List<byte[]> membersId = new ArrayList<byte[]>();
                            boolean isContent = false;

                            for (int i = 0; i < selectedNodes.size(); i++) {
                                String shortNums = selectedNodes.get(i).getUserShortNum();
                                try {
                                    long shortNum = Long.parseLong(shortNums);
                                    if (BusinessLoginActivity.shorNum == shortNum) {
                                        isContent = true;
                                    }
                                    byte[] bytes = ByteUtil.longToByte(shortNum);
                                    if (!membersId.contains(bytes)) {
                                        membersId.add(bytes);
                                    }
                                } catch (Exception e) {
                                }
                            }

                            // isContent records whether the user is already among the selected
                            // members. If the user is missing, their own 8-byte id is appended so
                            // that the creator is always part of the group.
                            byte[] ownShortNum = ByteUtil.longToByte(BusinessLoginActivity.shorNum);
                            if (isContent == false) {

                                // The buffer has one 8-byte slot per selected node plus one more
                                // for the user, and the user's id goes in the slot right after
                                // those node slots. For example, with 3 selected nodes and the
                                // user not among them, the buffer is 32 bytes, the user is at
                                // offset 24, and the count sent is 4.
                                byte[] allIds = new byte[selectedNodes.size() * 8 + 8];
                                for (int j = 0; j < membersId.size(); j++) {
                                    System.arraycopy(membersId.get(j), 0, allIds, j * 8, 8);
                                }
                                System.arraycopy(ownShortNum, 0, allIds, selectedNodes.size() * 8, 8);
                                // The name must fit 30 encoded bytes. It is copied into a 30-byte
                                // array, and any unused bytes stay zero.
                                if (name.getBytes().length > 30) {
                                    Toast.makeText(CreateNoticeGroupActivity.this, R.string.emergency_str205, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                byte[] nameBytes = new byte[30];
                                byte[] sendBytes = name.getBytes();
                                System.arraycopy(sendBytes, 0, nameBytes, 0, name.getBytes().length);
                                // The limit on others is 299 because the user's slot is added on
                                // top; when the user is already in the list, the limit below is
                                // 300.
                                if (membersId.size() > 299) {
                                    Toast.makeText(CreateNoticeGroupActivity.this, R.string.CreateNoticeGroupActivity_str1, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                if (progress != null) {
                                    progress.show();
                                }
                                isCreateReq = false;
                                JniConfig.jniUtil.internal_notice_group_create_req(nameBytes, membersId.size() + 1, allIds);
                            } else {

                                // The user is already in the selection, so the buffer holds only
                                // the selected nodes and the count is exactly membersId.size().
                                byte[] allIds = new byte[selectedNodes.size() * 8];
                                for (int j = 0; j < membersId.size(); j++) {
                                    System.arraycopy(membersId.get(j), 0, allIds, j * 8, 8);
                                }
                                if (name.getBytes().length > 30) {
                                    Toast.makeText(CreateNoticeGroupActivity.this, R.string.emergency_str205, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                byte[] nameBytes = new byte[30];
                                byte[] sendBytes = name.getBytes();
                                System.arraycopy(sendBytes, 0, nameBytes, 0, name.getBytes().length);
                                if (membersId.size() > 300) {
                                    if (progress != null && progress.isShowing()) {
                                        progress.dismiss();
                                    }
                                    Toast.makeText(CreateNoticeGroupActivity.this, R.string.CreateNoticeGroupActivity_str1, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                if (progress != null) {
                                    progress.show();
                                }
                                isCreateReq = false;
                                JniConfig.jniUtil.internal_notice_group_create_req(nameBytes, membersId.size(), allIds);
                            }

                        } else {
                            // Create, mode 2: the name and at least one member or manager are
                            // required. The user is removed from the member list, because in this
                            // mode the user is only ever sent as a manager.
                            String name = groupName;
                            if (name == null || name.equals("")) {
                                Toast.makeText(CreateNoticeGroupActivity.this, R.string.emergency_str202, Toast.LENGTH_SHORT).show();
                                return;
                            }

                            if (selectedNodes.size() == 0 && selectedManagenmentNodes.size() == 0) {
                                Toast.makeText(CreateNoticeGroupActivity.this, R.string.emergency_str203, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            List<byte[]> membersId = new ArrayList<byte[]>();
                            List<byte[]> managersId = new ArrayList<byte[]>();
                            List<byte[]> allowdEdit = new ArrayList<byte[]>();

                            for (int i = 0; i < selectedNodes.size(); i++) {
                                String shortNums = selectedNodes.get(i).getUserShortNum();
                                try {
                                    long shortNum = Long.parseLong(shortNums);
                                    if (BusinessLoginActivity.shorNum == shortNum) {
                                        // Removing at i and stepping i back one keeps the loop
                                        // from skipping the element that slides into position i.
                                        selectedNodes.remove(i);
                                        i--;
                                    } else {
                                        byte[] bytes = ByteUtil.longToByte(shortNum);
                                        if (!membersId.contains(bytes)) {
                                            membersId.add(bytes);
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }

                            // Each manager other than the user is either allowed to edit, when
                            // absent from notAllowedEdit, or marks the set as partly restricted.
                            // All managers, including the user, go into managersId.
                            int editValue = 1;
                            boolean isContent = false;
                            boolean isNotManager = false;
                            for (int i = 0; i < selectedManagenmentNodes.size(); i++) {
                                String shortNums = selectedManagenmentNodes.get(i).getUserShortNum();
                                try {
                                    long shortNum = Long.parseLong(shortNums);
                                    if (BusinessLoginActivity.shorNum == shortNum) {
                                        isContent = true;
                                    } else {
                                        if (notAllowedEdit.get("" + shortNum) == null) {
                                            allowdEdit.add(ByteUtil.longToByte(shortNum));
                                        } else {
                                            isNotManager = true;
                                        }
                                    }
                                    byte[] bytes = ByteUtil.longToByte(shortNum);
                                    if (!managersId.contains(bytes)) {
                                        managersId.add(bytes);
                                    }
                                } catch (Exception e) {
                                }
                            }

                            // Starts from the stored edit mode. If at least one other manager may
                            // edit, the mode becomes 2 when some manager is restricted and 1
                            // otherwise; with no allowed others, the stored value is kept.
                            editValue = CreateNoticeGroupActivity.editValue;
                            if (allowdEdit.size() > 0) {
                                if (isNotManager) {
                                    editValue = 2;
                                } else {
                                    editValue = 1;
                                }
                            }

                            Log.i("appdebug", "Create editValue=" + editValue);

                            // Collects the short numbers of every unrestricted manager and then
                            // the user's own number. These are sent in the extension block only
                            // when the mode is 2.
                            int editNum = 0;
                            List<byte[]> editShortNums = new ArrayList<byte[]>();

                            for (int i = 0; i < selectedManagenmentNodes.size(); i++) {
                                if (notAllowedEdit.get("" + selectedManagenmentNodes.get(i).getUserShortNum()) == null) {
                                    try {
                                        editShortNums.add(ByteUtil.longToByte(Long.parseLong(selectedManagenmentNodes.get(i).getUserShortNum())));
                                        editNum++;
                                    } catch (Exception ex) {

                                    }
                                }
                            }
                            try {
                                editShortNums.add(ByteUtil.longToByte(BusinessLoginActivity.shorNum));
                                editNum++;
                            } catch (Exception ex) {

                            }
                            Log.i("appdebug", "editNum=" + editNum + "editValue=" + editValue);
                            // The member alias is copied into a zero-padded 64-byte field, and
                            // anything past 64 encoded bytes is cut off.
                            String alianName = groupMemberAlainsName;
                            int addLen = 0;
                            byte[] aliaNameBytes = new byte[64];
                            byte[] editValueBytes = new byte[1];
                            editValueBytes[0] = (byte) editValue;
                            byte[] editNumBytes = ByteUtil.int2byte(editNum);
                            byte[] editShortNumBytes = new byte[8 * editNum];
                            for (int i = 0; i < editShortNums.size(); i++) {
                                System.arraycopy(editShortNums.get(i), 0, editShortNumBytes, i * 8, 8);
                            }
                            byte[] addBytes;
                            if (alianName.getBytes().length < 64) {
                                System.arraycopy(alianName.getBytes(), 0, aliaNameBytes, 0, alianName.getBytes().length);
                            } else {
                                System.arraycopy(alianName.getBytes(), 0, aliaNameBytes, 0, 64);
                            }
                            // extension block: length(4) + type(2) + alias(64) + edit value(1) [+ edit count(4) + short nums]
                            if (editValue == 2) {
                                // The length field counts type(2), alias(64), mode(1), count(4)
                                // and the ids. The 4-byte length itself adds to the block size,
                                // and the fixed offset 6 assumes int2byte yields 4 bytes. With 3
                                // editable numbers the length is 2+64+1+4+24 = 95 and the block is
                                // 99 bytes.
                                byte[] lenBytes = ByteUtil.int2byte(2 + 64 + 1 + 4 + editShortNumBytes.length);
                                addLen = 2 + lenBytes.length + aliaNameBytes.length + 1 + editNumBytes.length + editShortNumBytes.length;
                                addBytes = new byte[addLen];
                                byte[] type = ByteUtil.shortToByte((short) 3);
                                System.arraycopy(lenBytes, 0, addBytes, 0, lenBytes.length);
                                System.arraycopy(type, 0, addBytes, lenBytes.length, 2);
                                System.arraycopy(aliaNameBytes, 0, addBytes, 6, aliaNameBytes.length);
                                System.arraycopy(editValueBytes, 0, addBytes, 6 + aliaNameBytes.length, 1);
                                System.arraycopy(editNumBytes, 0, addBytes, 6 + aliaNameBytes.length + editValueBytes.length, editNumBytes.length);
                                System.arraycopy(editShortNumBytes, 0, addBytes, 6 + aliaNameBytes.length + editValueBytes.length + editNumBytes.length, editShortNumBytes.length);
                            } else {
                                // Without a list of editable numbers, the length field is 2+64+1 =
                                // 67 and the block is 4+2+64+1 = 71 bytes.
                                byte[] lenBytes = ByteUtil.int2byte(2 + 64 + 1);
                                addLen = 2 + lenBytes.length + aliaNameBytes.length + 1;
                                addBytes = new byte[addLen];
                                byte[] type = ByteUtil.shortToByte((short) 3);
                                System.arraycopy(lenBytes, 0, addBytes, 0, lenBytes.length);
                                System.arraycopy(type, 0, addBytes, lenBytes.length, 2);
                                System.arraycopy(aliaNameBytes, 0, addBytes, 6, aliaNameBytes.length);
                                System.arraycopy(editValueBytes, 0, addBytes, 6 + aliaNameBytes.length, 1);
                            }
                            // The count checks depend on whether the user is already a manager. If
                            // so, there must be someone besides the user (more than 1 in total)
                            // and at most 300. If not, at least 1 and at most 299, because the
                            // user is appended afterwards.
                            int membersIdLen = membersId.size() + managersId.size();
                            if (isContent) {
                                if (membersIdLen <= 1) {
                                    Toast.makeText(CreateNoticeGroupActivity.this, R.string.emergency_str203, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                if (membersIdLen > 300) {
                                    if (progress != null && progress.isShowing()) {
                                        progress.dismiss();
                                    }
                                    Toast.makeText(CreateNoticeGroupActivity.this, R.string.CreateNoticeGroupActivity_str1, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            } else {
                                if (membersIdLen <= 0) {
                                    Toast.makeText(CreateNoticeGroupActivity.this, R.string.emergency_str203, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                if (membersIdLen > 299) {
                                    if (progress != null && progress.isShowing()) {
                                        progress.dismiss();
                                    }
                                    Toast.makeText(CreateNoticeGroupActivity.this, R.string.CreateNoticeGroupActivity_str1, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }

                            // The user is added as the last manager when not already selected, so
                            // that the creator always manages the group.
                            byte[] ownShortNum = ByteUtil.longToByte(BusinessLoginActivity.shorNum);
                            if (isContent == false) {
                                managersId.add(ownShortNum);
                                if (name.getBytes().length > 30) {
                                    Toast.makeText(CreateNoticeGroupActivity.this, R.string.emergency_str205, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // The manager alias must fit its 64-byte field; longer text is
                                // rejected with a toast rather than cut off.
                                String alianGroupName = groupManagerAlainsName;
                                if (alianGroupName.getBytes().length > 64) {
                                    Toast.makeText(CreateNoticeGroupActivity.this, R.string.emergency_str295, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                byte[] nameBytes = new byte[30];
                                byte[] sendBytes = name.getBytes();
                                System.arraycopy(sendBytes, 0, nameBytes, 0, name.getBytes().length);
                                if (progress != null) {
                                    progress.show();
                                }
                                isCreateReq = false;
                                int managerCount = managersId.size();
                                int membersCount = membersId.size();
                                int typeValue = 1;
                                // Layout: name(30), type byte(1), manager alias(64), manager
                                // count(4), member count(4), manager ids, member ids, extension.
                                // For example, with 2 managers, 3 members and the 71-byte
                                // extension: 30+1+64+8+16+24+71 = 214 bytes.
                                byte[] allBytes = new byte[30 + 1 + 64 + 8 + managersId.size() * 8 + membersId.size() * 8 + addBytes.length];

                                System.arraycopy(sendBytes, 0, allBytes, 0, name.getBytes().length);
                                // The type byte is always 1 for this request; it is not the
                                // screen's `type` field.
                                System.arraycopy(new byte[]{(byte) typeValue}, 0, allBytes, 30, 1);
                                if (alianGroupName == null) {
                                    alianGroupName = "";
                                    aliaNameBytes = new byte[64];
                                    System.arraycopy(aliaNameBytes, 0, allBytes, 31, 64);
                                }
                                if (alianGroupName != null) {
                                    aliaNameBytes = new byte[64];
                                    System.arraycopy(alianGroupName.getBytes(), 0, aliaNameBytes, 0, alianGroupName.getBytes().length);
                                    System.arraycopy(aliaNameBytes, 0, allBytes, 31, 64);
                                }
                                // The counts sit at offsets 95 and 99, the manager ids start at
                                // 103, and the member ids follow directly after the managers.
                                byte[] managerCountBytes = ByteUtil.int2byte(managerCount);
                                byte[] membersCountBytes = ByteUtil.int2byte(membersCount);
                                System.arraycopy(managerCountBytes, 0, allBytes, 1 + 30 + 64, 4);
                                System.arraycopy(membersCountBytes, 0, allBytes, 1 + 30 + 64 + 4, 4);
                                for (int j = 0; j < managersId.size(); j++) {
                                    System.arraycopy(managersId.get(j), 0, allBytes, 1 + 30 + 64 + 8 + j * 8, 8);
                                }
                                for (int j = 0; j < membersId.size(); j++) {
                                    System.arraycopy(membersId.get(j), 0, allBytes, 1 + 30 + 64 + 8 + managersId.size() * 8 + j * 8, 8);
                                }
                                System.arraycopy(addBytes, 0, allBytes, 1 + 30 + 64 + 8 + managersId.size() * 8 + membersId.size() * 8, addBytes.length);
                                JniConfig.jniUtil.special_notice_group_create_req(allBytes.length, allBytes);
                            } else {
                                if (name.getBytes().length > 30) {
                                    Toast.makeText(CreateNoticeGroupActivity.this, R.string.emergency_str205, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                String alianGroupName = groupManagerAlainsName;
                                if (alianGroupName.getBytes().length > 64) {
                                    Toast.makeText(CreateNoticeGroupActivity.this, R.string.emergency_str295, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                if (progress != null) {
                                    progress.show();
                                }
                                int managerCount = managersId.size();
                                int membersCount = membersId.size();
                                int typeValue = 1;

                                // The same layout as the branch above; here the user is already
                                // among the managers, so no id is appended.
                                byte[] allBytes2 = new byte[30 + 1 + 64 + 8 + managersId.size() * 8 + membersId.size() * 8 + addBytes.length];
                                System.arraycopy(name.getBytes(), 0, allBytes2, 0, name.getBytes().length);
                                System.arraycopy(new byte[]{(byte) typeValue}, 0, allBytes2, 30, 1);
                                if (alianGroupName == null) {
                                    alianGroupName = "";
                                    aliaNameBytes = new byte[64];
                                    System.arraycopy(aliaNameBytes, 0, allBytes2, 31, 64);
                                }
                                if (alianGroupName != null) {
                                    aliaNameBytes = new byte[64];
                                    System.arraycopy(alianGroupName.getBytes(), 0, aliaNameBytes, 0, alianGroupName.getBytes().length);
                                    System.arraycopy(aliaNameBytes, 0, allBytes2, 31, 64);
                                }
                                byte[] managerCountBytes = ByteUtil.int2byte(managerCount);
                                byte[] membersCountBytes = ByteUtil.int2byte(membersCount);
                                System.arraycopy(managerCountBytes, 0, allBytes2, 1 + 30 + 64, 4);
                                System.arraycopy(membersCountBytes, 0, allBytes2, 1 + 30 + 64 + 4, 4);
                                for (int j = 0; j < managersId.size(); j++) {
                                    System.arraycopy(managersId.get(j), 0, allBytes2, 1 + 30 + 64 + 8 + j * 8, 8);
                                }
                                for (int j = 0; j < membersId.size(); j++) {
                                    System.arraycopy(membersId.get(j), 0, allBytes2, 1 + 30 + 64 + 8 + managersId.size() * 8 + j * 8, 8);
                                }
                                System.arraycopy(addBytes, 0, allBytes2, 1 + 30 + 64 + 8 + managersId.size() * 8 + membersId.size() * 8, addBytes.length);
                                isCreateReq = false;
                                JniConfig.jniUtil.special_notice_group_create_req(allBytes2.length, allBytes2);
                            }

                        }
                    } else {
                        // Modify, mode 1: the same member collection as for create, but the
                        // request carries the group id and no name.
                        if (type == 1) {
                            List<byte[]> membersId = new ArrayList<byte[]>();
                            boolean isContent = false;
                            for (int i = 0; i < selectedNodes.size(); i++) {
                                String shortNums = selectedNodes.get(i).getUserShortNum();
                                try {
                                    long shortNum = Long.parseLong(shortNums);
                                    if (BusinessLoginActivity.shorNum == shortNum) {
                                        isContent = true;
                                    }
                                    byte[] bytes = ByteUtil.longToByte(shortNum);
                                    if (!membersId.contains(bytes)) {
                                        membersId.add(bytes);
                                    }
                                } catch (Exception e) {
                                }
                            }
                            byte[] ownShortNum = ByteUtil.longToByte(BusinessLoginActivity.shorNum);
                            if (isContent == false) {
                                byte[] allIds = new byte[selectedNodes.size() * 8 + 8];
                                for (int j = 0; j < membersId.size(); j++) {
                                    System.arraycopy(membersId.get(j), 0, allIds, j * 8, 8);
                                }
                                System.arraycopy(ownShortNum, 0, allIds, selectedNodes.size() * 8, 8);
                                // With the user absent, at least one other member must remain;
                                // with the user present, a list holding only the user is rejected
                                // as empty.
                                if (membersId.size() == 0) {
                                    if (progress != null && progress.isShowing()) {
                                        progress.dismiss();
                                    }
                                    Toast.makeText(CreateNoticeGroupActivity.this, R.string.emergency_str203, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                if (membersId.size() > 299) {
                                    if (progress != null && progress.isShowing()) {
                                        progress.dismiss();
                                    }
                                    Toast.makeText(CreateNoticeGroupActivity.this, R.string.CreateNoticeGroupActivity_str1, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                if (progress != null) {
                                    progress.show();
                                }
                                isCreateReq = false;
                                JniConfig.jniUtil.internal_notice_group_modify_req(id, membersId.size() + 1, allIds);
                            } else {
                                byte[] allIds = new byte[selectedNodes.size() * 8];
                                for (int j = 0; j < membersId.size(); j++) {
                                    System.arraycopy(membersId.get(j), 0, allIds, j * 8, 8);
                                }

                                if (membersId.size() == 1) {
                                    if (progress != null && progress.isShowing()) {
                                        progress.dismiss();
                                    }
                                    Toast.makeText(CreateNoticeGroupActivity.this, R.string.emergency_str203, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                if (membersId.size() > 300) {
                                    if (progress != null && progress.isShowing()) {
                                        progress.dismiss();
                                    }
                                    Toast.makeText(CreateNoticeGroupActivity.this, R.string.CreateNoticeGroupActivity_str1, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                if (progress != null) {
                                    progress.show();
                                }
                                isCreateReq = false;
                                JniConfig.jniUtil.internal_notice_group_modify_req(id, membersId.size(), allIds);
                            }
                        } else {
                            // Modify, mode 2: the manager alias length is checked first, before
                            // anything else is built.
                            String alianGroupName = groupManagerAlainsName;
                            if (alianGroupName.getBytes().length > 64) {
                                if (progress != null && progress.isShowing()) {
                                    progress.dismiss();
                                }
                                Toast.makeText(CreateNoticeGroupActivity.this, R.string.emergency_str295, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            List<byte[]> membersId = new ArrayList<byte[]>();
                            List<byte[]> managersId = new ArrayList<byte[]>();
                            List<byte[]> allowdEdit = new ArrayList<byte[]>();
                            // The user is dropped from the member list by string comparison, so
                            // this removal does not depend on the number parsing.
                            for (int i = 0; i < selectedNodes.size(); i++) {
                                String shortNums = selectedNodes.get(i).getUserShortNum();
                                if (("" + BusinessLoginActivity.shorNum).equals(shortNums)) {
                                    selectedNodes.remove(i);
                                    i--;
                                } else {
                                    try {
                                        byte[] bytes = ByteUtil.longToByte(Long.parseLong(shortNums));
                                        if (!membersId.contains(bytes)) {
                                            membersId.add(bytes);
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            }
                            int editValue = 1;
                            boolean isContent = false;
                            boolean isNotManager = false;
                            boolean isSelf = false;
                            for (int i = 0; i < selectedManagenmentNodes.size(); i++) {
                                String shortNums = selectedManagenmentNodes.get(i).getUserShortNum();
                                try {
                                    long shortNum = Long.parseLong(shortNums);
                                    if (BusinessLoginActivity.shorNum == shortNum) {
                                        isContent = true;
                                    } else {
                                        if (notAllowedEdit.get("" + shortNum) == null) {
                                            allowdEdit.add(ByteUtil.longToByte(shortNum));
                                        } else {
                                            isNotManager = true;
                                        }
                                    }
                                    byte[] bytes = ByteUtil.longToByte(shortNum);
                                    if (!managersId.contains(bytes)) {
                                        managersId.add(bytes);
                                    }
                                } catch (Exception e) {
                                }
                            }

                            // Derives the edit mode from the stored one. From 0, it becomes 2
                            // (when some manager is restricted) or 1 only if there is at least one
                            // manager besides the user; otherwise it stays 0. From a non-zero mode
                            // it becomes 2 when any manager is restricted and is otherwise
                            // unchanged. For example, a stored 0 with the user plus one restricted
                            // other yields 2.
                            editValue = CreateNoticeGroupActivity.editValue;
                            if (editValue == 0) {
                                if (isNotManager) {
                                    if ((isContent && managersId.size() >= 2) || (!isContent && managersId.size() >= 1)) {
                                        editValue = 2;
                                    }
                                } else {
                                    if ((isContent && managersId.size() >= 2) || (!isContent && managersId.size() >= 1)) {
                                        editValue = 1;
                                    }
                                }
                            } else {
                                if (isNotManager) {
                                    editValue = 2;
                                }
                            }
                            int editNum = 0;
                            List<byte[]> editShortNums = new ArrayList<byte[]>();
                            // Unlike the create path, the user's own number is appended to the
                            // editable list only if it is not already there as an unrestricted
                            // manager, which is what isSelf tracks.
                            for (int i = 0; i < selectedManagenmentNodes.size(); i++) {
                                if (notAllowedEdit.get("" + selectedManagenmentNodes.get(i).getUserShortNum()) == null) {
                                    try {
                                        long editNumV = Long.parseLong(selectedManagenmentNodes.get(i).getUserShortNum());
                                        if (BusinessLoginActivity.shorNum == editNumV) {
                                            isSelf = true;
                                        }
                                        editShortNums.add(ByteUtil.longToByte(editNumV));
                                        editNum++;
                                    } catch (Exception ex) {

                                    }
                                }
                            }
                            if (!isSelf) {
                                try {
                                    editShortNums.add(ByteUtil.longToByte(BusinessLoginActivity.shorNum));
                                    editNum++;
                                } catch (Exception ex) {

                                }
                            }
                            Log.i("appdebug", "editNum=" + editNum + "editValue=" + editValue);

                            String alianName = groupMemberAlainsName;
                            int addLen = 0;

                            byte[] aliaNameBytes = new byte[64];
                            byte[] editValueBytes = new byte[1];
                            editValueBytes[0] = (byte) editValue;
                            byte[] editNumBytes = ByteUtil.int2byte(editNum);
                            byte[] editShortNumBytes = new byte[8 * editNum];
                            for (int i = 0; i < editShortNums.size(); i++) {
                                System.arraycopy(editShortNums.get(i), 0, editShortNumBytes, i * 8, 8);
                            }
                            byte[] addBytes;

                            if (alianName.getBytes().length < 64) {
                                System.arraycopy(alianName.getBytes(), 0, aliaNameBytes, 0, alianName.getBytes().length);
                            } else {
                                System.arraycopy(alianName.getBytes(), 0, aliaNameBytes, 0, 64);
                            }

                            // extension block: length(4) + type(2) + alias(64) + edit value(1) [+ edit count(4) + short nums]
                            if (editValue == 2) {
                                byte[] lenBytes = ByteUtil.int2byte(2 + 64 + 1 + 4 + editShortNumBytes.length);
                                addLen = 2 + lenBytes.length + aliaNameBytes.length + 1 + editNumBytes.length + editShortNumBytes.length;
                                addBytes = new byte[addLen];
                                byte[] type = ByteUtil.shortToByte((short) 3);
                                System.arraycopy(lenBytes, 0, addBytes, 0, lenBytes.length);
                                System.arraycopy(type, 0, addBytes, lenBytes.length, 2);
                                System.arraycopy(aliaNameBytes, 0, addBytes, 6, aliaNameBytes.length);
                                System.arraycopy(editValueBytes, 0, addBytes, 6 + aliaNameBytes.length, 1);
                                System.arraycopy(editNumBytes, 0, addBytes, 6 + aliaNameBytes.length + editValueBytes.length, editNumBytes.length);
                                System.arraycopy(editShortNumBytes, 0, addBytes, 6 + aliaNameBytes.length + editValueBytes.length + editNumBytes.length, editShortNumBytes.length);
                            } else {
                                byte[] lenBytes = ByteUtil.int2byte(2 + 64 + 1);
                                addLen = 2 + lenBytes.length + aliaNameBytes.length + 1;
                                addBytes = new byte[addLen];
                                byte[] type = ByteUtil.shortToByte((short) 3);
                                System.arraycopy(lenBytes, 0, addBytes, 0, lenBytes.length);
                                System.arraycopy(type, 0, addBytes, lenBytes.length, 2);
                                System.arraycopy(aliaNameBytes, 0, addBytes, 6, aliaNameBytes.length);
                                System.arraycopy(editValueBytes, 0, addBytes, 6 + aliaNameBytes.length, 1);
                            }

                            // Upper bounds are the same as for create. The emptiness check that
                            // follows counts members and managers before the user is appended, so
                            // a group left with only the user fails it.
                            int membersIdLen = membersId.size() + managersId.size();
                            if (isContent) {
                                if (membersIdLen > 300) {
                                    if (progress != null && progress.isShowing()) {
                                        progress.dismiss();
                                    }
                                    Toast.makeText(CreateNoticeGroupActivity.this, R.string.CreateNoticeGroupActivity_str1, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            } else {
                                if (membersIdLen > 299) {
                                    if (progress != null && progress.isShowing()) {
                                        progress.dismiss();
                                    }
                                    Toast.makeText(CreateNoticeGroupActivity.this, R.string.CreateNoticeGroupActivity_str1, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                            if (membersId.size() == 0 && managersId.size() == 0) {
                                if (progress != null && progress.isShowing()) {
                                    progress.dismiss();
                                }
                                Toast.makeText(CreateNoticeGroupActivity.this, R.string.emergency_str203, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            byte[] ownShortNum = ByteUtil.longToByte(BusinessLoginActivity.shorNum);
                            // The user becomes the last manager when not already present, as in
                            // the create path.
                            if (isContent == false) {
                                managersId.add(ownShortNum);
                                if (progress != null) {
                                    progress.show();
                                }
                                Log.i("appdebug", "special_notice_group_modify_req1-1");
                                int managerCount = managersId.size();
                                int membersCount = membersId.size();
                                // Layout: group id(4), manager alias(64), manager count(4), member
                                // count(4), manager ids, member ids, extension. For example, with
                                // 2 managers after the user is appended, 2 members and a 71-byte
                                // extension: 4+64+8+16+16+71 = 179 bytes.
                                byte[] allBytes = new byte[4 + 64 + 8 + managersId.size() * 8 + membersId.size() * 8 + addBytes.length];

                                System.arraycopy(ByteUtil.int2byte(id), 0, allBytes, 0, 4);
                                if (alianGroupName == null) {
                                    alianGroupName = "";
                                    aliaNameBytes = new byte[64];
                                    System.arraycopy(aliaNameBytes, 0, allBytes, 4, 64);
                                }
                                if (alianGroupName != null) {
                                    aliaNameBytes = new byte[64];
                                    System.arraycopy(alianGroupName.getBytes(), 0, aliaNameBytes, 0, alianGroupName.getBytes().length);
                                    System.arraycopy(aliaNameBytes, 0, allBytes, 4, 64);
                                }
                                byte[] managerCountBytes = ByteUtil.int2byte(managerCount);
                                byte[] membersCountBytes = ByteUtil.int2byte(membersCount);
                                System.arraycopy(managerCountBytes, 0, allBytes, 4 + 64, 4);
                                System.arraycopy(membersCountBytes, 0, allBytes, 4 + 64 + 4, 4);
                                for (int j = 0; j < managersId.size(); j++) {
                                    Log.i("appdebug", "add");
                                    System.arraycopy(managersId.get(j), 0, allBytes, 4 + 64 + 8 + j * 8, 8);
                                }
                                for (int j = 0; j < membersId.size(); j++) {
                                    System.arraycopy(membersId.get(j), 0, allBytes, 4 + 64 + 8 + managersId.size() * 8 + j * 8, 8);
                                }
                                System.arraycopy(addBytes, 0, allBytes, 4 + 64 + 8 + managersId.size() * 8 + membersId.size() * 8, addBytes.length);
                                isCreateReq = false;
                                JniConfig.jniUtil.special_notice_group_modify_req(allBytes.length, allBytes);
                            } else {
                                if (progress != null) {
                                    progress.show();
                                }
                                int managerCount = managersId.size();
                                int membersCount = membersId.size();
                                byte[] allBytes2 = new byte[4 + 64 + 8 + managersId.size() * 8 + membersId.size() * 8 + addBytes.length];
                                System.arraycopy(ByteUtil.int2byte(id), 0, allBytes2, 0, 4);
                                if (alianGroupName == null) {
                                    alianGroupName = "";
                                    aliaNameBytes = new byte[64];
                                    System.arraycopy(aliaNameBytes, 0, allBytes2, 4, 64);
                                }
                                if (alianGroupName != null) {
                                    aliaNameBytes = new byte[64];
                                    System.arraycopy(alianGroupName.getBytes(), 0, aliaNameBytes, 0, alianGroupName.getBytes().length);
                                    System.arraycopy(aliaNameBytes, 0, allBytes2, 4, 64);
                                }
                                byte[] managerCountBytes = ByteUtil.int2byte(managerCount);
                                byte[] membersCountBytes = ByteUtil.int2byte(membersCount);
                                System.arraycopy(managerCountBytes, 0, allBytes2, 4 + 64, 4);
                                System.arraycopy(membersCountBytes, 0, allBytes2, 4 + 64 + 4, 4);
                                for (int j = 0; j < managersId.size(); j++) {
                                    System.arraycopy(managersId.get(j), 0, allBytes2, 4 + 64 + 8 + j * 8, 8);
                                }
                                for (int j = 0; j < membersId.size(); j++) {
                                    System.arraycopy(membersId.get(j), 0, allBytes2, 4 + 64 + 8 + managersId.size() * 8 + j * 8, 8);
                                }
                                System.arraycopy(addBytes, 0, allBytes2, 4 + 64 + 8 + managersId.size() * 8 + membersId.size() * 8, addBytes.length);
                                isCreateReq = false;
                                JniConfig.jniUtil.special_notice_group_modify_req(allBytes2.length, allBytes2);
                            }
                        }
                    }
                    // Polls isCreateReq 15 times at 500 ms intervals, about 7.5 s in all. If the
                    // flag is still false at the end, message 1 is posted to whatever handler is
                    // current, which closes progress and shows a toast. It runs even when a
                    // validation step above returned early, because those returns leave the
                    // listener before this point.
                    new Thread() {
                        @Override
                        public void run() {
                            for (int i = 0; i < 15; i++) {
                                try {
                                    sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                if (isCreateReq) {
                                    return;
                                }
                            }

                            if (handler != null) {
                                handler.sendEmptyMessage(1);
                            }
                            super.run();
                        }
                    }.start();
                }
            }
        });
    }

    /**
     * Loads a new tree from DataProvider. Only edit mode 1 builds and binds the member list here;
     * other modes just empty selectedNodes.
     */
    public void initChooseFromDir() {
        DataProvider dp = new DataProvider();
        treeNodes = dp.getTreeNodes();
        if (isEdit) {
            if (type == 1) {
                if (selectedNodes == null) {
                    selectedNodes = new ArrayList<TreeNode>();
                } else {
                    selectedNodes.clear();
                }
                selectedMapNodes.clear();
                for (int i = 0; i < treeNodes.size(); i++) {
                    List<TreeNode> childNodes;
                    // Expansion is done inline: each child of an unexpanded directory is inserted
                    // at i + 1, so the children end up in reverse order right after their parent.
                    // The loop then walks into them, which expands nested directories as well.
                    if (treeNodes.get(i).getIsDirectory() == true && !treeNodes.get(i).isExpanded()) {
                        treeNodes.get(i).setExpanded(true);
                        childNodes = treeNodes.get(i).getChildNodes();
                        for (TreeNode childNode : childNodes) {
                            childNode.setExpanded(false);
                            treeNodes.add(i + 1, childNode);
                        }

                    }
                    // Only leaves whose short number was in the decoded member list become
                    // selected nodes.
                    if (treeNodes.get(i).getIsDirectory() == false) {
                        if (selectedShortNumsList.contains(treeNodes.get(i).getUserShortNum())) {
                            selectedNodes.add(treeNodes.get(i));
                            selectedMapNodes.put("" + treeNodes.get(i).getUserShortNum(), treeNodes.get(i));
                        }
                    }
                }
                try {
                    // Members that are not in the local directory still appear, as placeholder
                    // nodes whose title and name are the short number itself.
                    for (String key : oldInternalGroupMenberIDs.keySet()) {
                        if (selectedMapNodes.get(key) == null) {
                            TreeNode ttn = new TreeNode(key);
                            ttn.setUserShortNum(key);
                            ttn.setUserName(key);
                            selectedMapNodes.put(key, ttn);
                            selectedNodes.add(ttn);
                        }
                    }
                } catch (Exception ex) {

                }
                // The adapter is bound to the static selectedNodes list, so when MyResumeTask
                // rewrites that list, notifyDataSetChanged is enough to refresh the view.
                createNoticeGroupAdapter1 = new CreateNoticeGroupAdapter(
                        CreateNoticeGroupActivity.this, selectedNodes, 1);
                lv_members.setAdapter(createNoticeGroupAdapter1);
            }
        } else {
            if (selectedNodes == null) {
                selectedNodes = new ArrayList<TreeNode>();
            } else {
                selectedNodes.clear();
            }
        }
    }

    /**
     * Builds filtered, sorted copies of the two selection maps in the background, then swaps them
     * into the static lists on the UI thread, so the lists bound to the UI are never changed off
     * the main thread.
     */
    private class MyResumeTask extends AsyncTask<String, Integer, String> {
        List<TreeNode> tempNodes1;
        List<TreeNode> tempNodes2;

        @Override
        protected String doInBackground(String... paramss) {
            tempNodes1 = new ArrayList<TreeNode>();
            tempNodes2 = new ArrayList<TreeNode>();

            if (tempNodes1 != null) {
                tempNodes1.clear();
                for (String key : selectedMapNodes.keySet()) {
                    TreeNode lgr = selectedMapNodes.get(key);
                    // In mode 2 the user is hidden from the member list, because the user is sent
                    // as a manager instead.
                    if (type == 2) {
                        if (("" + BusinessLoginActivity.shorNum).equals("" + lgr.getUserShortNum())) {
                            continue;
                        }
                    }
                    // Drops nodes whose short number has '9' as its fourth character. A number
                    // shorter than four characters makes substring throw; channelNum then stays
                    // empty and the node is kept.
                    String channelNum = "";
                    try {
                        channelNum = "" + ("" + lgr.getUserShortNum()).substring(3, 4);
                    } catch (Exception ex) {

                    }
                    if (!channelNum.equals("9")) {
                        tempNodes1.add(lgr);
                    }
                }
                // Each copy is sorted by title, ignoring case, before it replaces the shown list.
                shellsort(tempNodes1, tempNodes1.size());
            }

            if (tempNodes2 != null) {
                tempNodes2.clear();
                for (String key : selectedManagerMapNodes.keySet()) {
                    TreeNode lgr = selectedManagerMapNodes.get(key);
                    String channelNum = "";
                    try {
                        channelNum = "" + ("" + lgr.getUserShortNum()).substring(3, 4);
                    } catch (Exception ex) {

                    }
                    if (!channelNum.equals("9")) {
                        tempNodes2.add(lgr);
                    }
                }
                shellsort(tempNodes2, tempNodes2.size());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (tempNodes1 != null) {
                selectedNodes.clear();
                selectedNodes.addAll(tempNodes1);
            }

            if (tempNodes2 != null) {
                selectedManagenmentNodes.clear();
                selectedManagenmentNodes.addAll(tempNodes2);
            }
            // Only edit mode 1 has an adapter bound here; in other modes the static lists are
            // updated without a view refresh.
            if (isEdit && type == 1) {
                if (createNoticeGroupAdapter1 != null) {
                    createNoticeGroupAdapter1.notifyDataSetChanged();
                }
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Shell sort by lowercase title with gaps length/2, length/4, and so on down to 1. For
     * example, 5 nodes are sorted with gap 2 and then gap 1. Each inner pass swaps neighbours one
     * gap apart while the later title compares smaller, so equal titles keep their relative order
     * within a pass.
     */
    public void shellsort(List<TreeNode> list, int length) {
        int d;
        int j;
        int i = 0;
        d = length / 2;
        while (d > 0) {
            for (i = 0; i < d; i++)
                for (j = i + d; j < length; j += d) {
                    String name = list.get(j).getTitle().toLowerCase();
                    // The name is read once before the swaps, and it always belongs to the element
                    // that is moving backwards, so comparing against list.get(k) stays correct
                    // after each swap.
                    for (int k = j - d; k >= 0 && name.compareTo(list.get(k).getTitle().toLowerCase()) < 0; k -= d) {
                        // move the record with the larger title back by one gap
                        {
                            TreeNode temp = list.get(k + d);
                            list.set((k + d), list.get(k));
                            list.set(k, temp);
                        }
                    }

                }
            d = d / 2;
        }
    }

    /**
     * Creates the progress dialog, which the user can cancel by touching outside it, and the
     * static reply handler. It then posts message 4 so that the directory loads once the main loop
     * runs it.
     */
    public void initVarilad() {
        progress = new LoadingDialog(this, R.layout.view_tips_loading2);
        progress.setCancelable(true);
        progress.setCanceledOnTouchOutside(true);
        isCreate = true;
        // Dispatches on msg.what: 1 timeout, 2 create reply, 3 modify reply, 4 initial load, 5
        // finish after a successful create, 7 group deleted, 8 scroll back; 6 is ignored.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The timeout: any open progress dialog is closed and a toast is shown; the screen
                // stays open so the user can retry.
                if (msg.what == 1) {
                    if (progress != null && progress.isShowing()) {
                        progress.dismiss();
                    }
                    Toast.makeText(CreateNoticeGroupActivity.this, R.string.emergency_str159,
                            Toast.LENGTH_SHORT).show();
                } else if (msg.what == 2) {
                    // Create replies arriving within 3000 ms of the last accepted one are ignored,
                    // even if their result code differs.
                    if ((System.currentTimeMillis() - oldTime3) > 3000) {
                        oldTime3 = System.currentTimeMillis();
                    } else {
                        return;
                    }
                    // result 1 is success and does not close progress here; message 5 runs 2000 ms
                    // later to finish. Results 3, 4 and 5 each have their own toast, and any other
                    // value uses a generic one.
                    int result = msg.getData().getByte("result");
                    if (result == 1) {
                        msg.getData().getBoolean("isSpecial");
                        handler.sendEmptyMessageDelayed(5, 2000);
                    } else if (result == 3) {
                        if (progress != null && progress.isShowing()) {
                            progress.dismiss();
                        }
                        Toast.makeText(CreateNoticeGroupActivity.this, R.string.emergency_str223,
                                Toast.LENGTH_SHORT).show();
                    } else if (result == 4) {
                        if (progress != null && progress.isShowing()) {
                            progress.dismiss();
                        }
                        Toast.makeText(CreateNoticeGroupActivity.this, R.string.emergency_str276,
                                Toast.LENGTH_SHORT).show();
                    } else if (result == 5) {
                        if (progress != null && progress.isShowing()) {
                            progress.dismiss();
                        }
                        Toast.makeText(CreateNoticeGroupActivity.this, R.string.emergency_str304,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        if (progress != null && progress.isShowing()) {
                            progress.dismiss();
                        }
                        Toast.makeText(CreateNoticeGroupActivity.this, R.string.emergency_str207,
                                Toast.LENGTH_SHORT).show();
                    }
                } else if (msg.what == 3) {
                    // Modify reply: progress is closed for every result. On success (1), replies
                    // within 2000 ms of the last accepted one are ignored; then the matching
                    // edit-info timer is restarted, the screen closes, and the handler is cleared.
                    int result = msg.getData().getByte("result");
                    if (progress != null && progress.isShowing()) {
                        progress.dismiss();
                    }
                    if (result == 1) {
                        if ((System.currentTimeMillis() - oldTime1) > 2000) {
                            oldTime1 = System.currentTimeMillis();
                        } else {
                            return;
                        }
                        // Stopping a timer before starting it restarts the timer instead of
                        // starting a second one.
                        if (type == 1) {
                            MsgManager.stopTimerTaskMsg(MsgUtil.internal_group_edit_info_timer);
                            MsgManager.startTimerTaskMsg(MsgUtil.internal_group_edit_info_timer);
                        } else {
                            MsgManager.stopTimerTaskMsg(MsgUtil.special_group_edit_info_timer);
                            MsgManager.startTimerTaskMsg(MsgUtil.special_group_edit_info_timer);
                        }
                        if (type == 1) {
                            if (treeNodes != null) {
                                for (int i = 0; i < treeNodes.size(); i++) {
                                    if (treeNodes.get(i).getIsDirectory() == true && treeNodes.get(i).isExpanded()) {
                                        treeNodes.get(i).setExpanded(false);
                                    }
                                }
                            }
                            Toast.makeText(CreateNoticeGroupActivity.this,
                                    R.string.EditMeetingActivity_str46,
                                    Toast.LENGTH_SHORT).show();

                            BlobDataBase bdb = new BlobDataBase(CreateNoticeGroupActivity.this);
                            GroupDetails gd = bdb.findGroupDetailsBlob("" + id);
                            if (gd == null) {
                                gd = new GroupDetails();
                                gd.setCount(0);
                                gd.setGroupId("" + id);
                            }
                            if (type == 1) {
                                // The group's seq is set to the current time in whole seconds
                                // (milliseconds divided by 1000).
                                NoticeReceiver lgr = BackGroundService.normalGroupList.get("" + id);
                                if (lgr != null) {
                                    lgr.setSeq(System.currentTimeMillis() / 1000);
                                }
                            } else {
                                NoticeReceiver lgr = BackGroundService.specialGroupList.get("" + id);
                                if (lgr != null) {
                                    lgr.setSeq(System.currentTimeMillis() / 1000);
                                }
                            }
                        } else {
                            // Mode 2 deletes the cached member XML for this group, so the next
                            // read does not use the pre-edit list.
                            File file = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/xml/group_members/"
                                    + id + ".xml");
                            file.delete();
                            // A missing url is replaced by 128 zero bytes. trim removes every
                            // leading and trailing char up to U+0020, NUL included, so the padding
                            // is stripped from the stored url.
                            byte[] urlBytes = msg.getData().getByteArray("url");
                            if (urlBytes == null) {
                                urlBytes = new byte[128];
                            }
                            String url = (new String(urlBytes)).trim();
                            if (type == 1) {
                                NoticeReceiver lgr = BackGroundService.normalGroupList.get("" + id);
                                if (lgr != null) {
                                    lgr.setSeq(System.currentTimeMillis() / 1000);
                                    lgr.setUrl(url);
                                }
                            } else {
                                NoticeReceiver lgr = BackGroundService.specialGroupList.get("" + id);
                                if (lgr != null) {
                                    lgr.setSeq(System.currentTimeMillis() / 1000);
                                    lgr.setUrl(url);
                                }
                            }
                            Toast.makeText(CreateNoticeGroupActivity.this,
                                    R.string.EditMeetingActivity_str46,
                                    Toast.LENGTH_SHORT).show();
                        }
                        // Finishing and clearing the handler means replies for this request that
                        // come later are not handled here.
                        CreateNoticeGroupActivity.this.finish();
                        handler = null;
                    } else if (result == 5) {
                        Toast.makeText(CreateNoticeGroupActivity.this,
                                R.string.emergency_str304,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(CreateNoticeGroupActivity.this,
                                R.string.EditMeetingActivity_str47,
                                Toast.LENGTH_SHORT).show();
                    }
                } else if (msg.what == 4) {
                    // Builds the directory-backed list. Only on the first delivery after
                    // initVarilad does it also run the resume task, on top of the one onResume
                    // already started.
                    initChooseFromDir();
                    if (isCreate) {
                        isCreate = false;
                        initResumeData();
                    }
                } else if (msg.what == 5) {
                    // Completes a successful create: progress is closed, the edit-info timer
                    // restarted, the tree collapsed, and, when creating, the notice list opened
                    // before this screen finishes.
                    if (progress != null && progress.isShowing()) {
                        progress.dismiss();
                    }
                    if (type == 1) {
                        MsgManager.stopTimerTaskMsg(MsgUtil.internal_group_edit_info_timer);
                        MsgManager.startTimerTaskMsg(MsgUtil.internal_group_edit_info_timer);
                    } else {
                        MsgManager.stopTimerTaskMsg(MsgUtil.special_group_edit_info_timer);
                        MsgManager.startTimerTaskMsg(MsgUtil.special_group_edit_info_timer);
                    }
                    Toast.makeText(CreateNoticeGroupActivity.this, R.string.emergency_str206,
                            Toast.LENGTH_SHORT).show();
                    if (treeNodes != null) {
                        for (int i = 0; i < treeNodes.size(); i++) {
                            if (treeNodes.get(i).getIsDirectory() == true && treeNodes.get(i).isExpanded()) {
                                treeNodes.get(i).setExpanded(false);
                            }
                        }
                    }
                    if (!isEdit) {
                        Intent intent = new Intent();
                        intent.setClass(CreateNoticeGroupActivity.this, InternalNoticeActiviy.class);
                        CreateNoticeGroupActivity.this.startActivity(intent);
                    }
                    CreateNoticeGroupActivity.this.finish();
                    handler = null;
                } else if (msg.what == 6) {
                    // ignored
                } else if (msg.what == 7) {
                    Log.i("appdebug", "CreateNoticeGroupActivity NoticeGroupCreate 1isEdit=" + isEdit);
                    // Only an edit screen reacts, and only when the id in the message matches the
                    // group being edited; it then returns to the notice list and closes.
                    if (isEdit) {
                        int tempId = msg.getData().getInt("id");
                        Log.i("appdebug", "CreateNoticeGroupActivity NoticeGroupCreate groupId=" + tempId + "id=" + id);
                        if (id != tempId) {
                            return;
                        }
                        Toast.makeText(CreateNoticeGroupActivity.this, R.string.emergency_str254, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        intent.setClass(CreateNoticeGroupActivity.this, InternalNoticeActiviy.class);
                        CreateNoticeGroupActivity.this.startActivity(intent);
                        handler = null;
                        CreateNoticeGroupActivity.this.finish();
                    }
                } else if (msg.what == 8) {
                    // Resets the sliding state of the member list.
                    if (lv_members != null) {
                        lv_members.scrollBack();
                    }
                }
                super.handleMessage(msg);
            }
        };
        // Posts the initial load message; handler was assigned just above, so this runs each time
        // initVarilad is called.
        if (handler != null) {
            handler.sendEmptyMessage(4);
        }
    }
}
