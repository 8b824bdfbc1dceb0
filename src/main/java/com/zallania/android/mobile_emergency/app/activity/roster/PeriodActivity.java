/*
 * Shows a roster screen with two tabbed lists of school tree nodes: the first is fed from
 * ReadRosterByPull.schooltreeNodes1, the second from the schooltreeNodes2 entries whose
 * isPermission() is false. Most work arrives as numbered messages on the static handler built in
 * initVarilad. Background threads, the update buttons and the day picker all post to it, and most
 * cases end by refilling the two adapter-backed lists in place. The chosen roster day is saved in
 * SharedPreferences under today's formatted date, and picking a different day triggers a database
 * re-read through the ReadRosterDBData singleton. Picking a section or grade reads students from
 * RosterDB on a worker thread, then opens StudentsActivity through a follow-up message.
 */
package com.zallania.android.mobile_emergency.app.activity.roster;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.textservice.SentenceSuggestionsInfo;
import android.view.textservice.SpellCheckerSession;
import android.view.textservice.SuggestionsInfo;
import android.view.textservice.TextServicesManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.base.BaseTabActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.ReadXML;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.TreeNode;
import com.zallania.android.mobile_emergency.app.adapter.PeriodActivityAdapter;
import com.zallania.android.mobile_emergency.app.db.RosterDB;
import com.zallania.android.mobile_emergency.app.entity.Student;
import com.zallania.android.mobile_emergency.app.handler.task.MsgManager;
import com.zallania.android.mobile_emergency.app.handler.task.MsgUtil;
import com.zallania.android.mobile_emergency.app.utils.BusinessConstants;
import com.zallania.jalsatec.dialog.LoadingDialog;
import com.zallania.jalsatec.dialog.MyItemDialog;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.service.BackGroundService;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.JNIMsgProxy;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that hosts the two roster tabs. It registers as a spell checker listener, but both
 * suggestion callbacks are empty: the session exists only between onResume and onPause.
 */
@SuppressLint("NewApi")
public class PeriodActivity extends BaseTabActivity
        implements SpellCheckerSession.SpellCheckerSessionListener {

    /**
     * Shared message target created in initVarilad. Worker threads and other classes post numbered
     * messages to it, so every poster checks it for null first. onBackPressed clears it, and
     * onDestroy clears it only when this instance is the newest entry in contextList.
     */
    public static Handler handler;

    /**
     * Student list replaced wholesale by the worker threads in messages 1 and 7 with RosterDB
     * results. It is static, so the opened StudentsActivity can read the same list after the
     * handler navigates there.
     */
    public static List<Student> students = new ArrayList<Student>();
    /**
     * Base endpoint for the checkRoster request built in message 2. It starts empty, and that
     * request appends its query string directly to this value.
     */
    public static String rosterUrl = "";

    /**
     * Live instances of this screen, newest first, because onCreate inserts at index 0. onDestroy
     * uses the head of this list to decide whether the static handler still belongs to the
     * instance being destroyed.
     */
    public static List<Context> contextList = new ArrayList<Context>();
    public static boolean isReadingByGrade = false;
    /**
     * True while a roster XML re-read is running. The update buttons and message 22 set it, and
     * message 13 clears it. initView and message 28 use it to restore the spinner and label state
     * when the screen is rebuilt mid-update.
     */
    public static boolean isUpdateNow = false;

    /**
     * Sort mode handed to both adapters, 0 or 1. onCreate resets it to 0, the sort row toggles it,
     * and message 8 copies it from msg.arg1. Because the tab listener sends the tab index as arg1,
     * switching tabs also sets this value.
     */
    public static int sortType = 0;

    List<Student> absenceStudents;
    /**
     * Per-account preference file named "roster" plus the account. Its keys are today's date
     * strings and its values are roster day keys from ReadRosterByPull.dayAlainMap.
     */
    SharedPreferences rosterSharepPreferences;
    LoadingDialog myProgress;
    int position = 0;
    TabHost tabHost;
    RelativeLayout tabHostBottom;
    LinearLayout sort_lay1;
    TextView tv_sort_tag1;

    RelativeLayout updateLay1;
    ImageView updateBtn1;
    RelativeLayout updateLay2;
    ImageView updateBtn2;
    ProgressBar loadingProgressBar;
    ProgressBar loadingProgressBar2;
    TextView updateTextView1;
    TextView updateTextView2;
    LoadingDialog progressDialog;
    /**
     * Stays false until the first onStop, which skips BusinessLoginActivity.pauseActivity and then
     * sets it true. onBackPressed sets it false again, so the stop that follows a back press does
     * not call pauseActivity either.
     */
    boolean pushNotifaction;

    /**
     * Progress dialog shown while a new roster day is being re-read. The async task only applies
     * its result while this dialog is still showing.
     */
    LoadingDialog readingSchoolProgress;
    /**
     * Set in onStop and cleared in onResume. Messages 9, 10 and 11 check it so that a student list
     * finishing in the background does not start StudentsActivity while this screen is stopped.
     */
    boolean isOnStop = false;
    public List<TreeNode> byPeriodTreeNodes = new ArrayList<TreeNode>();
    ListView listView;
    PeriodActivityAdapter rosterTreeListAdapter;

    PeriodActivityAdapter rosterTreeListAdapter2;
    ListView listView2;

    String superintendentTitle = "Superintendent";
    String communicationDirectorTitle = "communication director";
    String incidentCommanderTitle = "incident commander";

    /**
     * Data list bound to the first adapter. It is mutated in place with clear and addAll rather
     * than replaced, so the adapters keep pointing at the same list and only need
     * notifyDataSetChanged.
     */
    List<TreeNode> rosterSchoolNodes = new ArrayList<TreeNode>();
    /**
     * Data list bound to the second adapter. It holds only the schooltreeNodes2 nodes whose
     * isPermission() is false.
     */
    List<TreeNode> rosterSchoolGradeNodes = new ArrayList<TreeNode>();

    /**
     * Request counter for day-change reloads. Each reload increments it and captures the new
     * value, and only the task whose captured value still equals this field may update the lists
     * when it finishes.
     */
    int readSchoolSeq = 0;

    /**
     * Set true when the message 3 response arrives. The watcher thread started in sendAction polls
     * it to decide whether to report a timeout with message 4.
     */
    boolean isSubmitRes = false;
    boolean isChoosed = false;

    /**
     * Not read anywhere in this code.
     */
    int selectedDayPostion = 0;

    /**
     * Index the user tapped in the day picker, read from the static
     * MyItemDialog.Builder.seletPostion.
     */
    int newSelectedPostion = 0;
    Dialog dialog;

    String roomId = "";
    String course = "";
    String teacher = "";
    /**
     * Index of the selected tab, 0 for "one" and 1 for "two". The tab text colouring loops use it
     * to pick the highlighted tab.
     */
    int mCurSelectTabIndex;
    /**
     * Day selector button, bound to the tv_send view. Tapping it opens showSelectDialog.
     */
    TextView roster_day_btn;
    Dialog sortDialog;
    /**
     * Position of the current ReadRosterByPull.rosterTreeDay among the picker entries, or -1 when
     * that day is not among the map's keys.
     */
    int checkedItemPostion = 0;

    LoadingDialog sortProgress;
    /**
     * Spell checker session opened in onResume and closed in onPause.
     */
    private SpellCheckerSession mScs;

    ImageView iv_back_btn;
    ImageView iv_back_btn2;
    TextView tv_title;
    TextView tv_title2;

    /**
     * Tab icons in the order composeLayout was called, so index 0 is tab "one" and index 1 is tab
     * "two". The tab change listener relies on that order.
     */
    public List<ImageView> imageList = new ArrayList<ImageView>();

    @Override
    @SuppressLint("NewApi")
    protected void onPause() {
        Constants.isStop = true;
        if (mScs != null) {
            mScs.close();
        }

        super.onPause();
    }

    @Override
    @SuppressLint("NewApi")
    protected void onResume() {
        // A new session is requested on every resume because onPause closes the previous one.
        mScs = ((TextServicesManager) getSystemService(Context.TEXT_SERVICES_MANAGER_SERVICE))
                .newSpellCheckerSession(null, null, this, true);

        // Clears the stopped flag so messages 9 to 11 may open StudentsActivity again.
        isOnStop = false;
        Constants.mContext = this;
        if (BackGroundService.handler != null) {
            // Posts message 16 to the background service after one second.
            BackGroundService.handler.sendEmptyMessageDelayed(16, 1000L);
        }
        // Recreates the account folders on each resume, in case they were removed while the screen
        // was away.
        makDir();

        if (handler != null) {
            // Message 29 restores the day button text from the preference saved for today.
            handler.sendEmptyMessage(29);
        }
        super.onResume();
        // This runs after super.onResume, so the screen finishes immediately when the app is no
        // longer marked active.
        if (!Constants.isActive) {
            finish();
        }

        if (MsgHandler.mainHandler != null) {
            // Resets the background unread counter before posting message 5 to the main handler.
            Message message = new Message();
            Constants.backgroundUnReadCount = 0;
            message.what = 5;
            MsgHandler.mainHandler.sendMessage(message);
        }
    }

    /**
     * Builds the per-account folder tree under the SD path: the log folder plus the roster, map,
     * notice, absence, sponsor image and group member folders. mkdirs also creates any missing
     * parents. Any exception is swallowed, so a failure on one folder skips every folder created
     * after it in the order below.
     */
    public void makDir() {
        try {

            Log.i("ksmith", "makDir1");

            File device = new File(
                    Constants.getSDPath() + "/JalsaTec/log/");

            Log.i("ksmith", "makDir2");

            File xml = new File(Constants.getSDPath() + "/JalsaTec/"
                    + Constants.account + "/organization/" + Constants.account
                    + "/xml/roster");
            File map = new File(Constants.getSDPath() + "/JalsaTec/"
                    + Constants.account + "/organization/" + Constants.account
                    + "/map/");
            File mapxml = new File(Constants.getSDPath()
                    + "/JalsaTec/" + Constants.account + "/organization/"
                    + Constants.account + "/xml/map");

            File noticeRecord = new File(Constants.getSDPath()
                    + "/JalsaTec/" + Constants.account + "/organization/"
                    + Constants.account + "/notice/record/");
            File downnoticeRecord = new File(Constants.getSDPath()
                    + "/JalsaTec/" + Constants.account + "/organization/"
                    + Constants.account + "/notice/download/");

            File absenceXML = new File(Constants.getSDPath()
                    + "/JalsaTec/" + Constants.account + "/organization/"
                    + Constants.account + "/xml/absence/");
            File studentPicsDevice = new File(Constants.getSDPath()
                    + "/JalsaTec/" + Constants.account + "/organization/"
                    + Constants.account + "/sponsor_image/");
            File groupMemberXML = new File(Constants.getSDPath()
                    + "/JalsaTec/" + Constants.account + "/organization/"
                    + Constants.account + "/xml/group_members/");

            // Each folder is created only if it does not exist yet, so existing contents are left
            // alone.
            if (!absenceXML.exists()) {
                absenceXML.mkdirs();
            }
            if (!studentPicsDevice.exists()) {
                studentPicsDevice.mkdirs();
            }
            if (!groupMemberXML.exists()) {
                groupMemberXML.mkdirs();
            }
            if (!device.exists()) {
                device.mkdirs();
            }

            if (!xml.exists()) {
                xml.mkdirs();
            }
            if (!map.exists()) {
                map.mkdirs();
            }

            if (!mapxml.exists()) {
                mapxml.mkdirs();
            }

            if (!noticeRecord.exists()) {
                noticeRecord.mkdirs();
            }
            if (!downnoticeRecord.exists()) {
                downnoticeRecord.mkdirs();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Leaves the screen and resets shared state, so a later instance starts clean.
     */
    @Override
    public void onBackPressed() {

        // A fresh list is assigned rather than clearing the old one, so any other reference to the
        // old list keeps its contents.
        students = null;
        students = new ArrayList<Student>();

        // An empty flag makes message 4 stop dismissing the progress dialog, since that check
        // compares the flag with "PeriodActivity".
        JNIMsgProxy.flag = "";
        pushNotifaction = false;
        // Once this is null, every worker thread that checks handler before posting drops its
        // result.
        handler = null;
        finish();
        try {
            // Removes every instance from the list, not only this one.
            contextList.clear();
        } catch (Exception e) {
        }

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Builds the two tabs, colours their labels, then wires data, views and listeners.
        super.onCreate(savedInstanceState);
        // On Chromebook builds the screen is kept awake while this window is shown.
        if (Constants.isChromeBook) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        setContentView(R.layout.peroid_actiity);
        Constants.isStop = false;

        sortType = 0;
        // Message 4 compares this flag with "PeriodActivity" before dismissing the progress
        // dialog.
        JNIMsgProxy.flag = "PeriodActivity";
        Constants.mContext = this;
        mCurSelectTabIndex = 0;
        tabHost = getTabHost();
        // The tab tags "one" and "two" are the strings the tab change listener compares against,
        // and each tab shows its own container, tab1 or tab2.
        tabHost.addTab(tabHost.newTabSpec("one")
                .setIndicator(composeLayout(getString(R.string.emergency_str183), 
                        R.mipmap.by_teacher_tab1))
                .setContent(R.id.tab1));

        tabHost.addTab(tabHost.newTabSpec("two")
                .setIndicator(composeLayout(getString(R.string.emergency_str184),
                        R.mipmap.by_grade_tab2))
                .setContent(R.id.tab2));

        tabHost.setCurrentTab(0);
        // Colours the selected tab's label opaque blue, ARGB(255, 2, 154, 228), and the others
        // black at alpha 138 of 255, about 54 percent. A tab without a tab_tv label is skipped
        // through the swallowed exception.
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            if (i == mCurSelectTabIndex) {
                try {
                    TextView tv = (TextView) tabHost.getTabWidget().getChildAt(mCurSelectTabIndex)
                            .findViewById(R.id.tab_tv);
                    Log.i("ksmith", "tv==null" + (tv == null));
                    tv.setTextColor(Color.argb(255, 2, 154, 228));
                } catch (Exception e) {

                }
            } else {
                try {
                    TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i)
                            .findViewById(R.id.tab_tv);
                    tv.setTextColor(Color.argb(138, 0, 0, 0));
                } catch (Exception e) {

                }
            }
        }
        // Opens the per-account "roster" preference file before initVarilad and
        // initSelectDayDiglog read from it.
        rosterSharepPreferences = getSharedPreferences("roster"
                + Constants.account, Context.MODE_PRIVATE);
        // The order matters. initVarilad creates the handler and queues message 19. initView
        // creates the adapters and finds the views. initListener needs those views. Message 19 is
        // handled only after onCreate returns, so the adapters exist by then.
        initVarilad();
        initView();
        initListener();
        // Inserted at the head so onDestroy can tell whether this is the newest instance.
        contextList.add(0, this);

        // Shows the day picker if needed, then starts a background database read of the school
        // nodes.
        initSelectDayDiglog();
        initRosterSchoolData();
    }

    /**
     * Returns true only when it actually shows the day picker. First it restores the day button
     * from the preference saved under today's date. Then it checks that the saved key still exists
     * in ReadRosterByPull.dayAlainMap, and opens the picker when no valid key is saved and at
     * least one day is available.
     */
    public boolean initSelectDayDiglog() {
        try {
            // the chosen roster day is stored under today's date
            Date date = new Date();
            // The pattern orders year, day and month. The result is used only as a per-day
            // preference key, so a choice saved today is not found tomorrow and the picker appears
            // again.
            SimpleDateFormat SimpleDate2 = new SimpleDateFormat(
                    "yyyy-dd-MM");
            String selectedDay = SimpleDate2.format(date);

            selectedDay = selectedDay + "";
            String daySelectedKey = rosterSharepPreferences.getString(
                    selectedDay, "");
            // The button is shown only when a key is saved for today and the day map exists.
            // Otherwise it is hidden.
            if (daySelectedKey != null && !daySelectedKey.equals("") && ReadRosterByPull.dayAlainMap != null) {
                roster_day_btn.setVisibility(View.VISIBLE);
                String daySelectedValue = ReadRosterByPull.dayAlainMap
                        .get(daySelectedKey);

                // Falls back to the raw key as the label when the map has no display text for it.
                if (daySelectedValue == null) {
                    daySelectedValue = daySelectedKey;
                }
                roster_day_btn.setText(daySelectedValue);
            } else {
                roster_day_btn.setVisibility(View.GONE);
            }

        } catch (Exception ex) {

        }
        // Does nothing while the picker is already open, so repeated triggers such as messages 13,
        // 15 and 26 do not stack dialogs.
        if (dialog != null && dialog.isShowing()) {
            return false;
        }

        try {
            Date date = new Date();
            SimpleDateFormat SimpleDate2 = new SimpleDateFormat(
                    "yyyy-dd-MM");
            String selectedDay = SimpleDate2.format(date);

            selectedDay = selectedDay + "";
            String daySelectedKey = rosterSharepPreferences.getString(
                    selectedDay, "");
            // A saved key that is missing from the current day map clears the whole preference
            // file, not only today's entry. It also blanks the button and the current roster day,
            // and the picker then opens because the key is now empty.
            if (ReadRosterByPull.dayAlainMap.get(daySelectedKey) == null) {
                daySelectedKey = "";
                roster_day_btn.setText("");
                ReadRosterByPull.rosterTreeDay = "";
                SharedPreferences.Editor edit = rosterSharepPreferences.edit();
                edit.clear();
                edit.commit();
            }

            // Builds parallel lists in the map's iteration order: display labels in daysList and
            // keys in daysKeysList. The position of the current roster day becomes the pre-checked
            // entry.
            checkedItemPostion = -1;
            final List<String> daysList = new ArrayList<String>();
            final List<String> daysKeysList = new ArrayList<String>();
            for (String day : ReadRosterByPull.dayAlainMap.keySet()) {
                {
                    daysList.add(ReadRosterByPull.dayAlainMap.get(day));
                    daysKeysList.add(day);
                    if (day.equals("" + ReadRosterByPull.rosterTreeDay)) {
                        checkedItemPostion = daysList.size() - 1;
                    }
                }
            }
            // The picker opens only when no valid day is saved for today and the map offers at
            // least one day.
            if ((daySelectedKey == null || daySelectedKey.equals(""))
                    && daysList.size() > 0) {
                String[] items = new String[daysList.size()];
                ContextThemeWrapper themedContext;
                themedContext = new ContextThemeWrapper(PeriodActivity.this,
                        R.style.period_choose_day_dialog_style);

                // The picker is themed through a ContextThemeWrapper with the day-dialog style.
                MyItemDialog.Builder myBuilder = new MyItemDialog.Builder(
                        themedContext);
                myBuilder.setTitle(R.string.emergency_str418);
                myBuilder.setIsNeedDissmissNegativeBtn(true);
                for (int j = 0; j < daysList.size(); j++) {
                    items[j] = daysList.get(j);
                }
                // Handles a tap on a day: it closes the dialog, records the day, and reloads the
                // tree only if the day changed.
                myBuilder.setListClickListener(new MyItemDialog.ListListener() {

                    @Override
                    public void listClickListener() {
                        if (dialog != null) {
                            dialog.dismiss();
                        }

                        // The tapped index is read from a static field on the dialog builder, not
                        // passed to this callback.
                        newSelectedPostion = MyItemDialog.Builder.seletPostion;
                        // Tapping the day that is already checked only saves it for today and
                        // returns, without clearing or reloading the tree.
                        if (newSelectedPostion == checkedItemPostion) {
                            try {
                                ReadRosterByPull.rosterTreeDay = daysKeysList
                                        .get(newSelectedPostion);
                            } catch (Exception ex) {

                            }
                            if (items[newSelectedPostion] != null) {
                                roster_day_btn.setText(items[newSelectedPostion]);
                                roster_day_btn.setVisibility(View.VISIBLE);
                            }
                            SharedPreferences sharedPreferences = getSharedPreferences(
                                    "roster" + Constants.account, MODE_PRIVATE);

                            Date date = new Date();
                            SimpleDateFormat SimpleDate2 = new SimpleDateFormat(
                                    "yyyy-dd-MM");
                            String curDate2 = SimpleDate2.format(date);

                            curDate2 = curDate2 + "";
                            SharedPreferences.Editor edit = sharedPreferences.edit();
                            // Saves the chosen day key under today's date string. That same key is
                            // read by this method, by message 29 and by the next onCreate.
                            edit.putString(curDate2, ReadRosterByPull.rosterTreeDay);
                            edit.commit();
                            return;
                        }

                        try {
                            ReadRosterByPull.rosterTreeDay = daysKeysList
                                    .get(newSelectedPostion);
                        } catch (Exception ex) {

                        }
                        try {

                            if (items[newSelectedPostion] != null) {
                                roster_day_btn.setText(items[newSelectedPostion]);
                                roster_day_btn.setVisibility(View.VISIBLE);
                            }
                            SharedPreferences sharedPreferences = getSharedPreferences(
                                    "roster" + Constants.account, MODE_PRIVATE);
                            // 存储当前已选的日期

                            Date date = new Date();
                            SimpleDateFormat SimpleDate2 = new SimpleDateFormat(
                                    "yyyy-dd-MM");
                            String curDate2 = SimpleDate2.format(date);

                            curDate2 = curDate2 + "";
                            SharedPreferences.Editor edit = sharedPreferences.edit();
                            edit.putString(curDate2, ReadRosterByPull.rosterTreeDay);
                            edit.commit();
                            // 更新tree
                            try {
                                // Collapses every top-level node and drops its children, so the
                                // tree for the old day is not shown while the new day loads.
                                for (int ti = 0; ti < ReadRosterByPull.schooltreeNodes1
                                        .size(); ti++) {
                                    ReadRosterByPull.schooltreeNodes1.get(ti)
                                            .setExpanded(false);
                                    ReadRosterByPull.schooltreeNodes1.get(ti)
                                            .getChildNodes().clear();

                                }

                            } catch (Exception ex) {

                            }

                            // Cancelable progress dialog. If the user dismisses it, onPostExecute
                            // sees it is no longer showing and leaves the lists unchanged.
                            readingSchoolProgress = new LoadingDialog(
                                    PeriodActivity.this,
                                    R.layout.view_tips_loading2);
                            readingSchoolProgress.setCancelable(true);
                            readingSchoolProgress.setCanceledOnTouchOutside(true);
                            readingSchoolProgress.show();
                            // For example, two quick picks raise the counter to 3 and then 4. When
                            // the task holding 3 finishes, 3 differs from 4, so only the later
                            // task refreshes the lists.
                            readSchoolSeq++;
                            final int reqSeq = readSchoolSeq;
                            // 线程开始读数据
                            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

                                @Override
                                protected void onPostExecute(Void result) {
                                    // All three conditions must hold: the dialog exists, it is
                                    // still showing, and this is the newest request.
                                    if (readingSchoolProgress != null
                                            && readingSchoolProgress.isShowing()
                                            && reqSeq == readSchoolSeq) {

                                        readingSchoolProgress.dismiss();
                                        // 更新学校内容

                                        rosterSchoolNodes.clear();
                                        rosterSchoolGradeNodes.clear();
                                        // The first list takes every root node. The second list
                                        // takes only the nodes whose isPermission() is false.
                                        rosterSchoolNodes
                                                .addAll(ReadRosterByPull.schooltreeNodes1);
                                        try {
                                            for (int i = 0; i < ReadRosterByPull.schooltreeNodes2
                                                    .size(); i++) {
                                                // 类别不为自己权限的添加入grade 中去
                                                TreeNode node = ReadRosterByPull.schooltreeNodes2
                                                        .get(i);
                                                if (!node.isPermission()) {
                                                    rosterSchoolGradeNodes
                                                            .add(node);
                                                }
                                            }

                                        } catch (Exception ex) {

                                        }
                                        // Each adapter is checked for null because initView
                                        // creates none when the permission value is not 1, 2 or 3.
                                        if (rosterTreeListAdapter != null) {
                                            rosterTreeListAdapter.notifyDataSetChanged();
                                        }

                                        if (rosterTreeListAdapter2 != null) {
                                            rosterTreeListAdapter2.notifyDataSetChanged();
                                        }

                                    }

                                    super.onPostExecute(result);
                                }

                                @Override
                                protected Void doInBackground(Void... params) {
                                    // 重置所有选中

                                    RosterDB rosterDB = new RosterDB(Constants.mContext);
                                    rosterDB.updateAllSchoolStudentSelectedStatue(
                                            Constants.account, false);
                                    try {
                                        // Clears the error flag and lowers the finished flag
                                        // before reading, and raises the finished flag only after
                                        // readAllSchoolNodes returns. If that call throws,
                                        // finished stays false.
                                        ReadRosterByPull.isReadRosterError = false;
                                        ReadRosterByPull.readDataBaseRosterFinished = false;
                                        ReadRosterDBData instance = ReadRosterDBData.getInstance();
                                        // Locks on the singleton so this read and the one started
                                        // by initRosterSchoolData cannot run at the same time.
                                        synchronized (instance) {

                                            instance.readAllSchoolNodes();
                                        }

                                        ReadRosterByPull.readDataBaseRosterFinished = true;
                                    } catch (Exception ex) {

                                    }
                                    return null;
                                }
                            };
                            task.execute();
                        } catch (Exception ex) {

                        }
                    }
                });
                // The positive button carries the cancel label and only closes the picker, leaving
                // the saved day unchanged.
                myBuilder
                        .setPositiveButton(
                                R.string.cancel,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                // The dialog cannot be dismissed with the back key: the user must pick a day or
                // press the button.
                dialog = myBuilder.create(items,
                        checkedItemPostion);
                dialog.setCancelable(false);

                dialog.show();

                return true;
            }

        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Finds the views, sets the initial update-bar state, and creates adapters according to
     * BusinessConstants.rosterPermission.
     */
    public void initView() {

        sort_lay1 = (LinearLayout) findViewById(R.id.sort_lay1);
        tv_sort_tag1 = (TextView) findViewById(R.id.tv_sort_tag);
        // The label follows sortType, which onCreate has just reset to 0.
        if (sortType == 0) {
            tv_sort_tag1.setText(R.string.ReunificationOperateActivity_str37);
        } else {
            tv_sort_tag1.setText(R.string.ReunificationOperateActivity_str38);
        }

        // The sort row starts hidden, and only permission 2 shows it below.
        sort_lay1.setVisibility(View.GONE);
        tv_title = (TextView) findViewById(R.id.tv_common_title);
        iv_back_btn = (ImageView) findViewById(R.id.back_btn);
        tv_title.setText(R.string.notice_str13);

        tv_title2 = (TextView) findViewById(R.id.tv_common_title2);
        iv_back_btn2 = (ImageView) findViewById(R.id.back_btn2);
        tv_title2.setText(R.string.notice_str13);

        // Starts visible with no text. initSelectDayDiglog, called later in onCreate, sets its
        // text or hides it.
        roster_day_btn = (TextView) findViewById(R.id.tv_send);
        roster_day_btn.setVisibility(View.VISIBLE);
        roster_day_btn.setText("");

        Log.i("ksmith", "rosterPermission="
                + BusinessConstants.rosterPermission);
        tabHostBottom = (RelativeLayout) findViewById(R.id.tabhost_bottom);
        updateLay1 = (RelativeLayout) findViewById(R.id.update_emergency_lay);
        updateLay2 = (RelativeLayout) findViewById(R.id.update_emergency_lay2);
        updateBtn1 = (ImageView) findViewById(R.id.update_btn);
        updateBtn2 = (ImageView) findViewById(R.id.update_btn2);
        loadingProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        loadingProgressBar2 = (ProgressBar) findViewById(R.id.progress_bar2);
        updateTextView1 = (TextView) findViewById(R.id.update_textview);
        updateTextView2 = (TextView) findViewById(R.id.update_textview2);
        // When a roster re-read is already running, the spinners and the "updating" label are
        // restored. Because isUpdateNow is true, loadIcon starts no second watcher thread.
        if (isUpdateNow) {
            loadIcon();
            updateBtn1.setVisibility(View.GONE);
            updateBtn2.setVisibility(View.GONE);
            updateTextView1.setText(R.string.emergency_str282);
            updateTextView2.setText(R.string.emergency_str282);

        }
        // Only the first bar can show at start, because tab "one" is the current tab.
        if (ReadXML.isRosterNeedUpdate) {
            updateLay1.setVisibility(View.VISIBLE);
            updateLay2.setVisibility(View.GONE);
        } else {
            updateLay1.setVisibility(View.GONE);
            updateLay2.setVisibility(View.GONE);
        }

        listView = (ListView) findViewById(R.id.period_list_view1);
        listView2 = (ListView) findViewById(R.id.period_list_view2);
        // The spaces are removed after lowercasing, so "communication director" becomes
        // "communicationdirector" and "incident commander" becomes "incidentcommander".
        superintendentTitle = superintendentTitle.trim().toLowerCase().replace(" ", "");
        communicationDirectorTitle = communicationDirectorTitle.trim().toLowerCase().replace(" ", "");
        incidentCommanderTitle = incidentCommanderTitle.trim().toLowerCase().replace(" ", "");

        // In emergency mode the role is reloaded from the business preferences on every call.
        // Otherwise it is loaded only when it is empty.
        if (BusinessMainActivity.isEmergency) {
            try {
                SharedPreferences preferences = getSharedPreferences(
                        "business_user_info" + Constants.account,
                        Context.MODE_PRIVATE);
                BusinessConstants.role = preferences.getString("roleGroup", "");
            } catch (Exception e) {
            }
        } else if (BusinessConstants.role == null
                || BusinessConstants.role.trim().equals("")) {
            try {
                SharedPreferences preferences = getSharedPreferences(
                        "business_user_info" + Constants.account,
                        Context.MODE_PRIVATE);
                BusinessConstants.role = preferences.getString("roleGroup", "");
            } catch (Exception e) {
            }
        }

        // Permission 2 shows both tabs and the sort row, and binds both lists.
        if (BusinessConstants.rosterPermission == 2) {
            rosterTreeListAdapter = new PeriodActivityAdapter(PeriodActivity.this, rosterSchoolNodes, 0,
                    BusinessConstants.rosterPermission, sortType);
            rosterTreeListAdapter2 = new PeriodActivityAdapter(PeriodActivity.this, rosterSchoolGradeNodes, 1,
                    BusinessConstants.rosterPermission, sortType);

            listView.setAdapter(rosterTreeListAdapter);
            listView2.setAdapter(rosterTreeListAdapter2);
            tabHost.getTabWidget().setVisibility(View.VISIBLE);
            sort_lay1.setVisibility(View.VISIBLE);
        } else if (BusinessConstants.rosterPermission == 1) {

            rosterTreeListAdapter = new PeriodActivityAdapter(PeriodActivity.this,
                    rosterSchoolNodes, 0, BusinessConstants.rosterPermission, sortType);
            rosterTreeListAdapter2 = new PeriodActivityAdapter(PeriodActivity.this,
                    rosterSchoolGradeNodes, 1,
                    BusinessConstants.rosterPermission, sortType);
            tabHost.getTabWidget().setVisibility(View.GONE);
            tabHostBottom.setVisibility(View.GONE);
            sort_lay1.setVisibility(View.GONE);

            listView2.setAdapter(rosterTreeListAdapter2);

            listView.setAdapter(rosterTreeListAdapter);
            if (BusinessMainActivity.isEmergency) {
                listView.setVisibility(View.VISIBLE);
                listView2.setVisibility(View.VISIBLE);
            } else {
                listView.setVisibility(View.VISIBLE);
                listView2.setVisibility(View.VISIBLE);
            }
        } else if (BusinessConstants.rosterPermission == 3) {
            tabHost.getTabWidget().setVisibility(View.GONE);
            tabHostBottom.setVisibility(View.GONE);
            sort_lay1.setVisibility(View.GONE);
            rosterTreeListAdapter2 = new PeriodActivityAdapter(PeriodActivity.this,
                    rosterSchoolGradeNodes, 1,
                    BusinessConstants.rosterPermission, sortType);
            rosterTreeListAdapter = new PeriodActivityAdapter(PeriodActivity.this,
                    rosterSchoolNodes, 0, BusinessConstants.rosterPermission, sortType);
            listView.setAdapter(rosterTreeListAdapter);
            listView2.setAdapter(rosterTreeListAdapter2);
        } else {
            listView.setVisibility(View.GONE);
            listView2.setVisibility(View.GONE);
        }

    }

    /**
     * Shows or hides both update bars together. initView and the tab listener, by contrast, show
     * only the bar for the current tab. Checking updateLay1 also covers updateLay2, because
     * initView assigns both.
     */
    public void updateTopLay() {
        if (ReadXML.isRosterNeedUpdate) {
            if (updateLay1 != null) {
                updateLay1.setVisibility(View.VISIBLE);
                updateLay2.setVisibility(View.VISIBLE);
            }

        } else {

            if (updateLay1 != null) {
                updateLay1.setVisibility(View.GONE);
                updateLay2.setVisibility(View.GONE);

            }

        }

    }

    /**
     * Shows both spinners. If no update is marked in progress, it also starts a thread that polls
     * ReadXML.readRosterFinished once per second, waits two more seconds, and then posts message
     * 13. The update buttons and message 22 call this before setting isUpdateNow, so the watcher
     * does start in those cases.
     */
    public void loadIcon() {
        if (loadingProgressBar != null) {
            loadingProgressBar.setVisibility(View.VISIBLE);
        }
        if (loadingProgressBar2 != null) {
            loadingProgressBar2.setVisibility(View.VISIBLE);

        }
        if (!isUpdateNow) {
            Thread t = new Thread() {
                @Override
                public void run() {
                    // 等待读完成
                    while (!ReadXML.readRosterFinished) {
                        try {
                            sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // The extra two seconds after the finished flag rises come before message 13
                    // triggers the refresh.
                    try {
                        sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (PeriodActivity.handler != null) {
                        PeriodActivity.handler.sendEmptyMessage(13);
                    }
                    super.run();
                }
            };
            t.start();
        }

    }

    /**
     * Walks a map of nodes and collapses each expanded directory node. When such a node has
     * children, its child list is also collapsed through closeTreeNode.
     */
    public void changeToDisExpand(Map<String, TreeNode> currentTree) {
        Iterator<String> iter = currentTree.keySet().iterator();
        while (iter.hasNext()) {

            String key = iter.next();
            TreeNode node = currentTree.get(key);

            if (node.getIsDirectory() && node.isExpanded()) {
                node.setExpanded(false);
                if (node.getHasChild() && node.getChildNodes().size() > 0) {
                    closeTreeNode(node.getChildNodes());
                }
            }
        }
    }

    /**
     * Expects a flat list in which a node's descendants follow it with a greater level. For each
     * expanded directory it collapses the node and every following entry until it reaches one at
     * the same or a shallower level. For example, with levels 0,1,2,1,0 and the first node
     * expanded, entries 1 to 3 are collapsed and the scan stops at the last 0.
     */
    public void closeTreeNode(List<TreeNode> currentTree) {
        for (int i = 0; i < currentTree.size(); i++) {
            TreeNode node = currentTree.get(i);
            if (node.getIsDirectory() && node.isExpanded()) {
                node.setExpanded(false);
                for (int j = i + 1; j < currentTree.size(); j++) {
                    if (node.getLevel() < currentTree.get(j).getLevel()) {
                        (currentTree.get(j)).setExpanded(false);
                    } else {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Empties every node's child list and does not change any expanded state.
     */
    public void changeToDisExpandAndClearChild(
            Map<String, TreeNode> currentTree) {
        Iterator<String> iter = currentTree.keySet().iterator();

        while (iter.hasNext()) {
            String key = iter.next();
            TreeNode node = currentTree.get(key);
            node.getChildNodes().clear();
        }
    }

    /**
     * Opens the day picker unconditionally, for example when the day button is tapped. Unlike
     * initSelectDayDiglog it neither checks the saved key nor whether a dialog is already open,
     * and with an empty day map it shows an empty list.
     */
    public void showSelectDialog() {
        checkedItemPostion = -1;
        final List<String> daysList = new ArrayList<String>();
        final List<String> daysKeysList = new ArrayList<String>();
        // Display labels and keys are built side by side, so the same index refers to the same day
        // in both lists.
        for (String day : ReadRosterByPull.dayAlainMap.keySet()) {
            {
                daysList.add(ReadRosterByPull.dayAlainMap.get(day));
                daysKeysList.add(day);
                if (day.equals("" + ReadRosterByPull.rosterTreeDay)) {
                    checkedItemPostion = daysList.size() - 1;
                }
            }
        }
        String[] items = new String[daysList.size()];
        ContextThemeWrapper themedContext;
        themedContext = new ContextThemeWrapper(PeriodActivity.this,
                R.style.period_choose_day_dialog_style);

        MyItemDialog.Builder myBuilder = new MyItemDialog.Builder(themedContext);
        myBuilder.setTitle(R.string.emergency_str418);
        myBuilder.setIsNeedDissmissNegativeBtn(true);
        for (int j = 0; j < daysList.size(); j++) {
            items[j] = daysList.get(j);
        }
        myBuilder.setListClickListener(new MyItemDialog.ListListener() {

            @Override
            public void listClickListener() {
                if (dialog != null) {
                    dialog.dismiss();
                }

                newSelectedPostion = MyItemDialog.Builder.seletPostion;
                // Re-tapping the current day only saves it for today, with no reload.
                if (newSelectedPostion == checkedItemPostion) {
                    try {
                        ReadRosterByPull.rosterTreeDay = daysKeysList
                                .get(newSelectedPostion);
                    } catch (Exception ex) {

                    }
                    if (items[newSelectedPostion] != null) {
                        roster_day_btn.setText(items[newSelectedPostion]);
                        roster_day_btn.setVisibility(View.VISIBLE);
                    }
                    SharedPreferences sharedPreferences = getSharedPreferences(
                            "roster" + Constants.account, MODE_PRIVATE);

                    Date date = new Date();
                    SimpleDateFormat SimpleDate2 = new SimpleDateFormat(
                            "yyyy-dd-MM");
                    String curDate2 = SimpleDate2.format(date);

                    curDate2 = curDate2 + "";
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    edit.putString(curDate2, ReadRosterByPull.rosterTreeDay);
                    edit.commit();
                    return;
                }

                try {
                    ReadRosterByPull.rosterTreeDay = daysKeysList
                            .get(newSelectedPostion);
                } catch (Exception ex) {

                }
                try {

                    // Updates the button and saves the new day key under today's date, before the
                    // tree is cleared and re-read.
                    if (items[newSelectedPostion] != null) {
                        roster_day_btn.setText(items[newSelectedPostion]);
                        roster_day_btn.setVisibility(View.VISIBLE);
                    }
                    SharedPreferences sharedPreferences = getSharedPreferences(
                            "roster" + Constants.account, MODE_PRIVATE);
                    // 存储当前已选的日期

                    Date date = new Date();
                    SimpleDateFormat SimpleDate2 = new SimpleDateFormat(
                            "yyyy-dd-MM");
                    String curDate2 = SimpleDate2.format(date);

                    curDate2 = curDate2 + "";
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    edit.putString(curDate2, ReadRosterByPull.rosterTreeDay);
                    edit.commit();
                    // 更新tree
                    try {
                        // Collapses and empties the root nodes so the old day's sections disappear
                        // while the reload runs.
                        for (int ti = 0; ti < ReadRosterByPull.schooltreeNodes1
                                .size(); ti++) {
                            ReadRosterByPull.schooltreeNodes1.get(ti)
                                    .setExpanded(false);
                            ReadRosterByPull.schooltreeNodes1.get(ti)
                                    .getChildNodes().clear();

                        }

                    } catch (Exception ex) {

                    }

                    readingSchoolProgress = new LoadingDialog(PeriodActivity.this,
                            R.layout.view_tips_loading2);
                    readingSchoolProgress.setCancelable(true);
                    readingSchoolProgress.setCanceledOnTouchOutside(true);
                    readingSchoolProgress.show();
                    // Same request counter as in initSelectDayDiglog, shared between both pickers,
                    // so a later pick from either one outdates an earlier task.
                    readSchoolSeq++;
                    final int reqSeq = readSchoolSeq;
                    // 线程开始读数据
                    AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

                        @Override
                        protected void onPostExecute(Void result) {
                            // The lists are applied only while the progress dialog is still up and
                            // no newer pick has started.
                            if (readingSchoolProgress != null
                                    && readingSchoolProgress.isShowing()
                                    && reqSeq == readSchoolSeq) {

                                readingSchoolProgress.dismiss();
                                // 更新学校内容
                                rosterSchoolNodes.clear();
                                rosterSchoolGradeNodes.clear();
                                rosterSchoolNodes
                                        .addAll(ReadRosterByPull.schooltreeNodes1);
                                try {
                                    for (int i = 0; i < ReadRosterByPull.schooltreeNodes2
                                            .size(); i++) {
                                        // 类别不为自己权限的添加入grade 中去
                                        TreeNode node = ReadRosterByPull.schooltreeNodes2
                                                .get(i);
                                        if (!node.isPermission()) {
                                            rosterSchoolGradeNodes.add(node);
                                        }
                                    }

                                } catch (Exception ex) {

                                }
                                if (rosterTreeListAdapter != null) {
                                    rosterTreeListAdapter.notifyDataSetChanged();
                                }

                                if (rosterTreeListAdapter2 != null) {
                                    rosterTreeListAdapter2.notifyDataSetChanged();
                                }

                            }

                            super.onPostExecute(result);
                        }

                        @Override
                        protected Void doInBackground(Void... params) {
                            // 重置所有选中

                            RosterDB rosterDB = new RosterDB(Constants.mContext);
                            rosterDB.updateAllSchoolStudentSelectedStatue(
                                    Constants.account, false);
                            try {
                                ReadRosterByPull.isReadRosterError = false;
                                ReadRosterByPull.readDataBaseRosterFinished = false;
                                ReadRosterDBData instance = ReadRosterDBData
                                        .getInstance();
                                // Reading under the singleton's lock keeps this read from
                                // overlapping the onCreate read.
                                synchronized (instance) {

                                    instance.readAllSchoolNodes();
                                }

                                ReadRosterByPull.readDataBaseRosterFinished = true;
                            } catch (Exception ex) {

                            }
                            return null;
                        }
                    };
                    task.execute();
                } catch (Exception ex) {

                }
            }
        });
        myBuilder.setPositiveButton(R.string.cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        // The picker opens with the current roster day checked, or -1 when the current day is not
        // in the map.
        dialog = myBuilder.create(items, checkedItemPostion);
        dialog.setCancelable(false);

        dialog.show();
    }

    /**
     * Wires the sort row, the day button, both back buttons, both update buttons and the tab
     * change listener. It must run after initView has assigned these views.
     */
    public void initListener() {
        // This progress dialog is prepared here and not shown in this method.
        sortProgress = new LoadingDialog(PeriodActivity.this,
                R.layout.view_tips_loading2);
        sortProgress.setCancelable(true);
        sortProgress.setCanceledOnTouchOutside(true);
        sort_lay1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Flips sortType between 0 and 1 and updates the label. It then collapses the
                // roots and removes every entry below level 0, so the first list restarts from
                // roots under the new order. Stepping the index back after a removal keeps the
                // loop from skipping the next entry: with levels 0,1,1,0 the entry at index 1 is
                // removed and the next check still sees the other level-1 entry.
                if (sortType == 0) {
                    sortType = 1;
                    tv_sort_tag1
                            .setText(R.string.ReunificationOperateActivity_str38);
                    for (int i = 0; i < rosterSchoolNodes.size(); i++) {
                        TreeNode treeNode = rosterSchoolNodes.get(i);
                        treeNode.setExpanded(false);
                        if (treeNode.getLevel() > 0) {
                            rosterSchoolNodes.remove(i);
                            i--;
                        }
                    }
                    // Only the first adapter gets the new sort type. The second keeps the value it
                    // was created with.
                    rosterTreeListAdapter.setSortType(sortType);
                    rosterTreeListAdapter.notifyDataSetChanged();
                } else {
                    sortType = 0;
                    tv_sort_tag1
                            .setText(R.string.ReunificationOperateActivity_str37);
                    for (int i = 0; i < rosterSchoolNodes.size(); i++) {
                        TreeNode treeNode = rosterSchoolNodes.get(i);
                        treeNode.setExpanded(false);
                        if (treeNode.getLevel() > 0) {
                            rosterSchoolNodes.remove(i);
                            i--;
                        }
                    }
                    rosterTreeListAdapter.setSortType(sortType);
                    rosterTreeListAdapter.notifyDataSetChanged();
                }
            }
        });

        // Tapping the day label always reopens the picker, even when a day is already saved for
        // today.
        roster_day_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showSelectDialog();
            }
        });
        // Both back buttons go through onBackPressed, so the static state is reset the same way as
        // with the hardware back key.
        iv_back_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        iv_back_btn2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        updateBtn1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When offline, a toast is shown and no re-read is started.
                if (Constants.isOffline) {
                    Toast.makeText(PeriodActivity.this, R.string.network_error,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // The finished flag is lowered before loadIcon, and isUpdateNow is still false at
                // that call. Together these make loadIcon start a watcher that waits for this new
                // read before posting message 13.
                ReadXML.readRosterFinished = false;
                loadIcon();

                isUpdateNow = true;
                updateBtn1.setVisibility(View.GONE);
                updateTextView1.setText(R.string.emergency_str282);
                updateBtn2.setVisibility(View.GONE);
                updateTextView2.setText(R.string.emergency_str282);
                // Starts the roster XML re-read. Its completion is detected through
                // ReadXML.readRosterFinished by the watcher thread.
                ReadXML readXML = new ReadXML();
                readXML.readRosterXml();
            }
        });
        updateBtn2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Constants.isOffline) {
                    Toast.makeText(PeriodActivity.this, R.string.network_error,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // Same sequence as the first update button: lower the flag, start the watcher,
                // then mark the update as running.
                ReadXML.readRosterFinished = false;
                loadIcon();
                isUpdateNow = true;
                updateBtn2.setVisibility(View.GONE);
                updateTextView2.setText(R.string.emergency_str282);
                updateBtn1.setVisibility(View.GONE);
                updateTextView1.setText(R.string.emergency_str282);
                ReadXML readXML = new ReadXML();
                Log.i("ksmith", "load4");
                readXML.readRosterXml();

            }
        });
        // Resets both tab icons to their unselected drawables (the "tab2" variants) and then gives
        // the chosen tab its selected variant (the "tab1" variant). It then recolours the labels,
        // shows the current tab's update bar, and posts message 8 with the tab index.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                imageList.get(0).setImageDrawable(
                        getResources().getDrawable(R.mipmap.by_teacher_tab2));
                imageList.get(1).setImageDrawable(
                        getResources().getDrawable(R.mipmap.by_grade_tab2));
                if (tabId.equalsIgnoreCase("one")) { // 第一个标签
                    // Tells the background service which tab is showing, 0 or 1.
                    BackGroundService.tabId = 0;
                    mCurSelectTabIndex = 0;
                    imageList.get(0).setImageDrawable(
                            getResources().getDrawable(R.mipmap.by_teacher_tab1));
                } else if (tabId.equalsIgnoreCase("two")) { // 第二个标签
                    BackGroundService.tabId = 1;

                    mCurSelectTabIndex = 1;
                    imageList.get(1).setImageDrawable(
                            getResources().getDrawable(R.mipmap.by_grade_tab1));
                }
                for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
                    if (i == mCurSelectTabIndex) {
                        try {
                            TextView tv = (TextView) tabHost.getTabWidget()
                                    .getChildAt(mCurSelectTabIndex)
                                    .findViewById(R.id.tab_tv);
                            Log.i("ksmith", "tv==null" + (tv == null));
                            tv.setTextColor(Color.argb(255, 2, 154, 228));
                        } catch (Exception e) {

                        }
                    } else {
                        try {
                            TextView tv = (TextView) tabHost.getTabWidget()
                                    .getChildAt(i).findViewById(R.id.tab_tv);
                            tv.setTextColor(Color.argb(138, 0, 0, 0));
                        } catch (Exception e) {

                        }
                    }
                }
                if (tabId.equals("one")) {

                    // Only the bar for the visible tab is shown when an update is available.
                    if (ReadXML.isRosterNeedUpdate) {
                        updateLay1.setVisibility(View.VISIBLE);
                        updateLay2.setVisibility(View.GONE);
                    } else {
                        updateLay1.setVisibility(View.GONE);
                        updateLay2.setVisibility(View.GONE);

                    }
                    // Message 8 stores arg1 as sortType, so tab "one" selects sort 0 and tab "two"
                    // selects sort 1.
                    Message message = new Message();
                    message.what = 8;
                    message.arg1 = 0;
                    if (handler != null) {
                        handler.sendMessage(message);
                    }
                } else if (tabId.equals("two")) {
                    if (ReadXML.isRosterNeedUpdate) {
                        updateLay2.setVisibility(View.VISIBLE);
                        updateLay1.setVisibility(View.GONE);
                    } else {
                        updateLay1.setVisibility(View.GONE);
                        updateLay2.setVisibility(View.GONE);

                    }
                    Message message = new Message();
                    message.what = 8;
                    message.arg1 = 1;
                    if (handler != null) {
                        handler.sendMessage(message);
                    }
                }

            }

        });

    }

    /**
     * Wrapper that discards whether the picker was shown.
     */
    public void showSelectDayDiglog() {
        initSelectDayDiglog();
    }

    /**
     * Loads the roster permission and creates the static handler. It also trims the shared school
     * tree to collapsed root nodes and queues message 19 to refresh the lists.
     */
    public void initVarilad() {
        Log.i("ksmith", "rosterPermission=" + BusinessConstants.rosterPermission);
        // -1 marks the permission as not loaded yet. The value then comes from the default
        // preferences, with 0 when nothing is stored.
        if (BusinessConstants.rosterPermission == -1) {
            BusinessConstants.rosterPermission = PreferenceManager
                    .getDefaultSharedPreferences(this).getInt(
                            "setRosterPermission", 0);
        }

        // Created on the main thread, so handleMessage runs on the UI thread. Worker threads post
        // here to touch views.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                // Message 1 means a section node was picked. A worker thread reads that section's
                // students, loads the school's absence data if it is not cached, and then posts
                // message 10 to open StudentsActivity.
                if (msg.what == 1) {
                    Bundle data = msg.getData();

                    final TreeNode selectedNode = (TreeNode) data
                            .getSerializable("node");
                    myProgress = new LoadingDialog(PeriodActivity.this,
                            R.layout.view_tips_loading2);
                    myProgress.setCancelable(true);
                    myProgress.setCanceledOnTouchOutside(true);
                    myProgress.show();

                    new Thread() {

                        @Override
                        public void run() {
                            String staffId;
                            String schoolId;
                            String sectionId;
                            if (selectedNode != null) {
                                schoolId = selectedNode.getSchoolId();
                                staffId = selectedNode.getStaffId();
                                sectionId = selectedNode.getSectionId();
                                // Reads into the static students list, which StudentsActivity can
                                // read after navigation.
                                students = new RosterDB(PeriodActivity.this)
                                        .readRosterStudentsBySection(
                                                Constants.account, schoolId,
                                                staffId, sectionId, "");

                                // Absence data is loaded only when ReadXML.allAbsenceStudents has
                                // no entry for this school yet.
                                if (ReadXML.allAbsenceStudents.get(schoolId) == null) {
                                    File absencefile = new File(
                                            Constants.getSDPath()
                                                    + "/JalsaTec/"
                                                    + Constants.account
                                                    + "/organization/"
                                                    + Constants.account
                                                    + "/xml/absence/"
                                                    + schoolId + ".xml");
                                    Log.i("ksmith", "absencefile.exists="
                                            + absencefile.exists());
                                    // An absence file that fails to parse is deleted, so a later
                                    // selection takes the download path instead of failing on the
                                    // same file.
                                    if (absencefile.exists()) {
                                        try {

                                            FileInputStream reader = new FileInputStream(
                                                    absencefile);

                                            new ReadXML()
                                                    .readLocalAbsenceXml_V3_0(reader);
                                        } catch (Exception ex) {
                                            absencefile.delete();
                                            Log.i("ksmith",
                                                    "readLocalAbsenceXml_V3_0 error="
                                                            + ex.getMessage()
                                                            + ex.toString());
                                        }

                                    } else {
                                        try {

                                            File listFile = new File(
                                                    Constants
                                                            .getSDPath()
                                                            + "/JalsaTec/"
                                                            + Constants.account
                                                            + "/organization/"
                                                            + Constants.account
                                                            + "/xml/absence_list.xml");

                                            boolean isNeedDownload = false;
                                            // The list file is used only when this school id,
                                            // trimmed, appears in ReadXML.allAbsenceUnitsListUrls.
                                            if (ReadXML.allAbsenceUnitsListUrls != null) {
                                                for (int i = 0; i < ReadXML.allAbsenceUnitsListUrls
                                                        .size(); i++) {
                                                    if (ReadXML.allAbsenceUnitsListUrls
                                                            .get(i).trim()
                                                            .equals(schoolId)) {
                                                        isNeedDownload = true;
                                                        break;
                                                    }
                                                }
                                            }
                                            // Reads the absence list and then sleeps five seconds
                                            // before checking again whether the school's file has
                                            // appeared. If readAbsenceListXml throws, the sleep is
                                            // skipped.
                                            if (listFile.exists()
                                                    && isNeedDownload) {
                                                try {

                                                    FileInputStream reader = new FileInputStream(
                                                            listFile);

                                                    new ReadXML()
                                                            .readAbsenceListXml(reader);
                                                    sleep(5000);
                                                } catch (Exception ex) {
                                                }
                                                // 再次判断文件是否存在
                                                Log.i("ksmith",
                                                        "absencefile.exists="
                                                                + absencefile
                                                                .exists());
                                                if (absencefile.exists()) {
                                                    try {

                                                        FileInputStream reader = new FileInputStream(
                                                                absencefile);

                                                        new ReadXML()
                                                                .readLocalAbsenceXml_V3_0(reader);

                                                    } catch (Exception ex) {
                                                        absencefile.delete();
                                                        Log.i("ksmith",
                                                                "readLocalAbsenceXml_V3_0 error="
                                                                        + ex.getMessage()
                                                                        + ex.toString());
                                                    }

                                                }
                                            }

                                        } catch (Exception ex) {

                                        }
                                    }
                                }

                                Log.i("ksmith",
                                        "selected sectionId="
                                                + selectedNode.getSectionId());

                                // Carries the section details to message 10, which puts them into
                                // the StudentsActivity intent.
                                Bundle bd = new Bundle();
                                Message message = new Message();
                                message.what = 10;
                                bd.putString("roomId",
                                        selectedNode.getRoomId());
                                bd.putString("staffId",
                                        selectedNode.getStaffId());
                                bd.putString("schoolId",
                                        selectedNode.getSchoolId());
                                bd.putString("sectionId",
                                        selectedNode.getSectionId());
                                bd.putString("period",
                                        selectedNode.getPeriod());
                                bd.putString("course",
                                        selectedNode.getCourse());
                                bd.putString("sectionName", selectedNode.getTitle());
                                bd.putSerializable("selectedNode", selectedNode);
                                message.setData(bd);
                                if (handler != null) {
                                    handler.sendMessage(message);
                                }

                            }

                            super.run();
                        }
                    }.start();
                } else if (msg.what == 2) {
                    // Message 2 sends the selection built in sendAction to rosterUrl with method
                    // checkRoster. The password parameter is the MD5 digest of a constant, written
                    // as hex through BigInteger with signum 1. That drops leading zeros, so a
                    // digest starting with byte 0x0f yields 31 characters instead of 32.
                    Bundle bd = msg.getData();
                    String userData = bd.getString("data");
                    // The body is "&checkdata=" followed by the JSON text that sendAction has
                    // already URL-encoded.
                    String checkData = "&checkdata=" + userData;
                    PostJsonData p = new PostJsonData();
                    String loginMd5Value = "";
                    try {
                        MessageDigest digest = MessageDigest.getInstance("MD5");
                        digest.update("YOUR_ROSTER_PASSWORD".getBytes());
                        byte[] md5Value = digest.digest();
                        loginMd5Value = new BigInteger(1, md5Value).toString(16);
                    } catch (Exception ex) {

                    }
                    String checkUrl = rosterUrl
                            + "?method=checkRoster&username=webentry&password="
                            + loginMd5Value + "&workspace="
                            + ReadXML.workSpace;
                    // HTTPS or plain HTTP is chosen from the scheme of the URL, compared
                    // case-insensitively.
                    if (checkUrl.trim().toLowerCase().startsWith("https:")) {
                        p.initPostHttps(checkUrl, checkData.getBytes());
                    } else {
                        p.initPostHttp(checkUrl, checkData.getBytes());
                    }

                } else if (msg.what == 3) {

                    // Message 3 carries the submit result in arg1. Setting isSubmitRes stops the
                    // 20-second watcher from reporting a timeout.
                    isSubmitRes = true;
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    // A result of 200 shows success and rebuilds both lists. A result of 2 shows a
                    // separate message. Any other value shows the failure text.
                    if (msg.arg1 == 200) {
                        Toast.makeText(PeriodActivity.this,
                                R.string.emergency_str24, Toast.LENGTH_SHORT)
                                .show();

                        // 更新树
                        rosterSchoolNodes.clear();
                        rosterSchoolGradeNodes.clear();
                        rosterSchoolNodes
                                .addAll(ReadRosterByPull.schooltreeNodes1);
                        try {
                            for (int i = 0; i < ReadRosterByPull.schooltreeNodes2
                                    .size(); i++) {
                                // 类别不为自己权限的添加入grade 中去
                                TreeNode node = ReadRosterByPull.schooltreeNodes2
                                        .get(i);
                                if (!node.isPermission()) {
                                    rosterSchoolGradeNodes.add(node);
                                }
                            }

                        } catch (Exception ex) {

                        }

                        // The adapters are set again rather than notified, which rebinds both
                        // lists to the refilled data.
                        if (rosterTreeListAdapter != null && listView != null) {
                            listView.setAdapter(rosterTreeListAdapter);
                            listView2.setAdapter(rosterTreeListAdapter2);
                        }
                    } else if (msg.arg1 == 2) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(PeriodActivity.this,
                                R.string.emergency_str252, Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        Toast.makeText(PeriodActivity.this,
                                R.string.emergency_str25, Toast.LENGTH_SHORT).show();
                    }

                } else if (msg.what == 4) {
                    // Message 4 is the timeout from the sendAction watcher. The progress dialog is
                    // closed only while this screen's flag is active, but the toast is shown in
                    // every case.
                    if (progressDialog != null && progressDialog.isShowing()
                            && JNIMsgProxy.flag.equals("PeriodActivity")) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(PeriodActivity.this, R.string.emergency_str159, Toast.LENGTH_SHORT).show();

                } else if (msg.what == 5) {

                    // 更新tree
                    rosterSchoolNodes.clear();
                    rosterSchoolGradeNodes.clear();
                    rosterSchoolNodes.addAll(ReadRosterByPull.schooltreeNodes1);
                    try {
                        for (int i = 0; i < ReadRosterByPull.schooltreeNodes2
                                .size(); i++) {
                            // 类别不为自己权限的添加入grade 中去
                            TreeNode node = ReadRosterByPull.schooltreeNodes2
                                    .get(i);
                            if (!node.isPermission()) {
                                rosterSchoolGradeNodes.add(node);
                            }
                        }

                    } catch (Exception ex) {

                    }

                    if (rosterTreeListAdapter != null && listView != null) {
                        listView.setAdapter(rosterTreeListAdapter);
                        listView2.setAdapter(rosterTreeListAdapter2);
                    }
                } else if (msg.what == 6) {
                    // Message 6 closes the progress dialog and shows a toast.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(PeriodActivity.this,
                            R.string.emergency_str167, Toast.LENGTH_SHORT).show();
                } else if (msg.what == 7) {
                    // Message 7 means a grade was picked. It shows progress, starts the
                    // READROSTERDATA timer task, reads the grade's students on a worker thread,
                    // stops the timer, and posts message 11 with the grade id.
                    String gradeId = msg.getData().getString("gradeId");
                    String unitId = msg.getData().getString("schoolId");
                    // The static list is emptied at once, so nothing reads the previous selection
                    // while the new one loads.
                    students = new ArrayList<Student>();
                    myProgress = new LoadingDialog(PeriodActivity.this,
                            R.layout.view_tips_loading2);
                    myProgress.setCancelable(true);
                    myProgress.setCanceledOnTouchOutside(true);
                    myProgress.show();

                    MsgManager.startTimerTaskMsg(MsgUtil.READROSTERDATA);

                    // 启动线程开始读取数据
                    Thread thread = new Thread() {

                        @Override
                        public void run() {
                            students = new RosterDB(PeriodActivity.this)
                                    .readRosterStudentsByGrade(unitId, gradeId, Constants.account);
                            Log.i("ksmith", "students1.size="+students.size());
                            if (handler != null) {
                                Log.i("ksmith", "students2.size="+students.size());
                                MsgManager
                                        .stopTimerTaskMsg(MsgUtil.READROSTERDATA);
                                Message message = new Message();
                                Bundle bd = new Bundle();
                                bd.putString("grade", gradeId);
                                message.what = 11;
                                message.setData(bd);
                                handler.sendMessage(message);
                            } else {
                                if (handler != null) {
                                    MsgManager
                                            .stopTimerTaskMsg(MsgUtil.READROSTERDATA);
                                    handler.sendEmptyMessage(12);
                                }
                            }
                            super.run();
                        }
                    };
                    thread.start();

                } else if (msg.what == 8) {
                    try {
                        if (sortDialog != null && sortDialog.isShowing()) {
                            sortDialog.dismiss();
                        }
                    } catch (Exception ex) {

                    }
                    sortType = msg.arg1;
                    rosterSchoolNodes.clear();
                    rosterSchoolGradeNodes.clear();
                    rosterSchoolNodes.addAll(ReadRosterByPull.schooltreeNodes1);
                    try {
                        for (int i = 0; i < ReadRosterByPull.schooltreeNodes2
                                .size(); i++) {
                            TreeNode node = ReadRosterByPull.schooltreeNodes2
                                    .get(i);
                            if (!node.isPermission()) {
                                rosterSchoolGradeNodes.add(node);
                            }
                        }

                    } catch (Exception ex) {

                    }
                    if (BusinessConstants.rosterPermission == 2
                            || BusinessConstants.rosterPermission == 3) {
                        if (rosterTreeListAdapter2 != null) {
                            rosterTreeListAdapter2.notifyDataSetChanged();
                        }
                        if (rosterTreeListAdapter != null) {
                            rosterTreeListAdapter.notifyDataSetChanged();
                        }
                    }
                } else if (msg.what == 13) {
                    isUpdateNow = false;

                    if (loadingProgressBar != null) {
                        loadingProgressBar.setVisibility(View.GONE);
                    }
                    if (loadingProgressBar2 != null) {
                        loadingProgressBar2.setVisibility(View.GONE);
                    }

                    if (updateLay1 != null) {
                        updateLay1.setVisibility(View.GONE);
                    }
                    if (updateLay2 != null) {
                        updateLay2.setVisibility(View.GONE);
                    }
                    if (updateTextView1 != null) {
                        updateTextView1.setText(R.string.emergency_str281);
                    }
                    if (updateBtn1 != null) {
                        updateBtn1.setVisibility(View.VISIBLE);
                    }

                    if (updateTextView2 != null) {
                        updateTextView2.setText(R.string.emergency_str281);
                    }
                    if (updateBtn2 != null) {
                        updateBtn2.setVisibility(View.VISIBLE);
                    }
                    // After the reset above, only the first bar is made visible when an update is
                    // still pending.
                    if (ReadXML.isRosterNeedUpdate) {
                        updateLay1.setVisibility(View.VISIBLE);
                        updateLay2.setVisibility(View.GONE);
                    } else {
                        updateLay1.setVisibility(View.GONE);
                        updateLay2.setVisibility(View.GONE);

                    }
                    // The picker is shown only when no dialog exists or the existing one is
                    // closed.
                    if (dialog == null || dialog != null && !dialog.isShowing()) {
                        showSelectDayDiglog();
                    }
                    if (BusinessConstants.rosterPermission == -1) {
                        BusinessConstants.rosterPermission = PreferenceManager
                                .getDefaultSharedPreferences(PeriodActivity.this).getInt(
                                        "setRosterPermission", 0);
                    }
                    rosterSchoolNodes.clear();
                    rosterSchoolGradeNodes.clear();
                    rosterSchoolNodes.addAll(ReadRosterByPull.schooltreeNodes1);
                    try {
                        for (int i = 0; i < ReadRosterByPull.schooltreeNodes2
                                .size(); i++) {
                            // 类别不为自己权限的添加入grade 中去
                            TreeNode node = ReadRosterByPull.schooltreeNodes2
                                    .get(i);
                            if (!node.isPermission()) {
                                rosterSchoolGradeNodes.add(node);
                            }
                        }

                    } catch (Exception ex) {

                    }
                    // Same layout rules as initView: permission 2 shows the tabs and sort row, 1
                    // and 3 hide them, and any other value hides both lists.
                    if (BusinessConstants.rosterPermission == 2) {
                        tabHost.getTabWidget().setVisibility(View.VISIBLE);
                        sort_lay1.setVisibility(View.VISIBLE);
                        if (rosterTreeListAdapter2 != null) {
                            rosterTreeListAdapter2.notifyDataSetChanged();
                        }
                        if (rosterTreeListAdapter != null) {
                            rosterTreeListAdapter.notifyDataSetChanged();
                        }
                        tabHost.setCurrentTab(0);
                    } else if (BusinessConstants.rosterPermission == 1) {
                        sort_lay1.setVisibility(View.GONE);
                        tabHost.getTabWidget().setVisibility(View.GONE);
                        tabHostBottom.setVisibility(View.GONE);
                        if (rosterTreeListAdapter != null) {
                            rosterTreeListAdapter.notifyDataSetChanged();
                        }
                        listView.setVisibility(View.VISIBLE);
                        listView2.setVisibility(View.VISIBLE);
                    } else if (BusinessConstants.rosterPermission == 3) {
                        sort_lay1.setVisibility(View.GONE);
                        tabHost.getTabWidget().setVisibility(View.GONE);
                        tabHostBottom.setVisibility(View.GONE);
                        tabHost.setCurrentTab(0);
                        if (rosterTreeListAdapter2 != null) {
                            rosterTreeListAdapter2.notifyDataSetChanged();
                        }
                        if (rosterTreeListAdapter != null) {
                            rosterTreeListAdapter.notifyDataSetChanged();
                        }
                    } else {
                        listView.setVisibility(View.GONE);
                        listView2.setVisibility(View.GONE);
                    }
                    // An adapter is recreated with the current permission only if one already
                    // exists. When initView created none, none is created here either.
                    if(rosterTreeListAdapter!=null&&rosterTreeListAdapter.getRosterPermission()!=BusinessConstants.rosterPermission){
                        rosterTreeListAdapter= new PeriodActivityAdapter(PeriodActivity.this,
                                rosterSchoolNodes, 0, BusinessConstants.rosterPermission,sortType);
                        listView.setAdapter(rosterTreeListAdapter);
                    }
                    if(rosterTreeListAdapter2!=null&&rosterTreeListAdapter2.getRosterPermission()!=BusinessConstants.rosterPermission){
                        rosterTreeListAdapter2= new PeriodActivityAdapter(PeriodActivity.this,
                                rosterSchoolGradeNodes, 1, BusinessConstants.rosterPermission,sortType);
                        listView2.setAdapter(rosterTreeListAdapter2);
                    }
                    // Message 15 follows one second later to close progress and settle the update
                    // bar.
                    if (handler != null) {
                        handler.sendEmptyMessageDelayed(
                                15, 1000);
                    }

                } else if (msg.what == 15) {
                    if (myProgress != null) {
                        if (myProgress.isShowing()) {
                            myProgress.dismiss();
                        }
                    }

                    // 更新树
                    rosterSchoolNodes.clear();
                    rosterSchoolGradeNodes.clear();
                    rosterSchoolNodes.addAll(ReadRosterByPull.schooltreeNodes1);
                    try {
                        for (int i = 0; i < ReadRosterByPull.schooltreeNodes2
                                .size(); i++) {
                            // 类别不为自己权限的添加入grade 中去
                            TreeNode node = ReadRosterByPull.schooltreeNodes2
                                    .get(i);
                            if (!node.isPermission()) {
                                rosterSchoolGradeNodes.add(node);
                            }
                        }

                    } catch (Exception ex) {

                    }
                    if (BusinessConstants.rosterPermission == 1) {
                        Log.i("ksmith", "handler15");
                        if (rosterTreeListAdapter != null) {
                            rosterTreeListAdapter.notifyDataSetChanged();
                        }
                    } else {
                        if (rosterTreeListAdapter != null) {
                            rosterTreeListAdapter.notifyDataSetChanged();
                        }
                        if (rosterTreeListAdapter2 != null) {
                            rosterTreeListAdapter2.notifyDataSetChanged();
                        }
                    }
                    // 当前数据还是需要更新
                    if (ReadXML.isRosterNeedUpdate && !isUpdateNow) {
                        updateTextView1.setText(R.string.emergency_str281);
                        updateTextView2.setText(R.string.emergency_str281);
                        loadingProgressBar.setVisibility(View.GONE);
                        loadingProgressBar2.setVisibility(View.GONE);
                        Log.i("ksmith", "warning_red 15");
                        updateBtn1.setVisibility(View.VISIBLE);
                        updateBtn2.setVisibility(View.VISIBLE);
                        updateLay1.setVisibility(View.VISIBLE);
                        updateLay2.setVisibility(View.VISIBLE);

                    } else {
                        if (!ReadXML.isRosterNeedUpdate) {
                            updateLay1.setVisibility(View.GONE);
                            updateLay2.setVisibility(View.GONE);
                        }
                    }
                    showSelectDayDiglog();

                } else if (msg.what == 12) {
                    Toast.makeText(PeriodActivity.this,
                            R.string.emergency_str269, Toast.LENGTH_SHORT).show();
                    if (myProgress != null) {
                        if (myProgress.isShowing()) {
                            myProgress.dismiss();
                        }
                    }
                } else if (msg.what == 11) {
                    if (myProgress != null) {
                        if (!myProgress.isShowing()) {
                            return;
                        }
                        myProgress.cancel();
                        if (isOnStop)
                            return;
                        String grade = msg.getData().getString("grade");
                        Intent intent = new Intent();
                        intent.putExtra("gradeId", grade);
                        intent.setClass(PeriodActivity.this, StudentsActivity.class);
                        startActivity(intent);
                    } else {
                        return;
                    }
                } else if (msg.what == 9) {

                    if (myProgress != null && myProgress.isShowing()) {
                        myProgress.cancel();
                    }
                    if (isOnStop)
                        return;
                    Bundle bd = msg.getData();

                    final String roomId = bd.getString("roomId");
                    final String staffId = bd.getString("staffId");
                    final int pos = bd.getInt("position");
                    final String period = bd.getString("period");
                    final String course = bd.getString("course");
                    Intent intent = new Intent();
                    intent.putExtra("roomId", roomId);
                    intent.putExtra("position", pos);
                    intent.putExtra("staffId", staffId);
                    intent.putExtra("period", period);
                    intent.putExtra("course", course);
                    intent.setClass(PeriodActivity.this, StudentsActivity.class);
                    startActivity(intent);
                } else if (msg.what == 10) {
                    if (myProgress != null) {
                        if (!myProgress.isShowing()) {
                            return;
                        }
                        myProgress.cancel();
                    } else {
                        return;
                    }
                    if (isOnStop)
                        return;
                    Bundle bd = msg.getData();

                    final String roomId = bd.getString("roomId");
                    final String staffId = bd.getString("staffId");
                    final String period = bd.getString("period");
                    final String course = bd.getString("course");
                    final String sectionName = bd.getString("sectionName");
                    final String schoolId = bd.getString("schoolId");
                    final String sectionId = bd.getString("sectionId");
                    final TreeNode selectedNodeTmp = (TreeNode) bd
                            .getSerializable("selectedNode");
                    Intent intent = new Intent();
                    intent.putExtra("period", period);
                    intent.putExtra("staffId", staffId);
                    intent.putExtra("roomId", roomId);
                    intent.putExtra("course", course);
                    intent.putExtra("sectionName", sectionName);
                    // The empty string is appended so that a missing id is sent as the text "null"
                    // rather than as a null extra.
                    intent.putExtra("schoolId", schoolId + "");
                    intent.putExtra("sectionId", sectionId + "");
                    if (selectedNodeTmp != null) {
                        intent.putExtra("selectedNode", selectedNodeTmp);
                    }
                    intent.setClass(PeriodActivity.this, StudentsActivity.class);
                    System.currentTimeMillis();
                    startActivity(intent);

                } else if (msg.what == 18) {

                    // 更新树
                    rosterSchoolNodes.clear();
                    rosterSchoolGradeNodes.clear();

                    rosterSchoolNodes
                            .addAll(ReadRosterByPull.schooltreeNodes1);

                    try {
                        for (int i = 0; i < ReadRosterByPull.schooltreeNodes2
                                .size(); i++) {
                            // 类别不为自己权限的添加入grade 中去
                            TreeNode node = ReadRosterByPull.schooltreeNodes2
                                    .get(i);
                            if (!node.isPermission()) {
                                rosterSchoolGradeNodes.add(node);
                            }
                        }

                    } catch (Exception ex) {

                    }

                    if (rosterTreeListAdapter != null && listView != null) {
                        listView.setAdapter(rosterTreeListAdapter);
                        listView2.setAdapter(rosterTreeListAdapter2);
                    }

                } else if (msg.what == 29) {

                    try {
                        Date date = new Date();
                        SimpleDateFormat SimpleDate2 = new SimpleDateFormat(
                                "yyyy-dd-MM");
                        String selectedDay = SimpleDate2.format(date);

                        selectedDay = selectedDay + "";
                        String daySelectedKey = rosterSharepPreferences.getString(
                                selectedDay, "");
                        if (daySelectedKey != null && !daySelectedKey.equals("")) {
                            roster_day_btn.setVisibility(View.VISIBLE);
                            String daySelectedValue = ReadRosterByPull.dayAlainMap
                                    .get(daySelectedKey);

                            if (daySelectedValue == null) {
                                daySelectedValue = daySelectedKey;
                            }
                            roster_day_btn.setText(daySelectedValue);
                        }
                    } catch (Exception ex) {

                    }

                } else if (msg.what == 16) {

                    try {
                        if (myProgress != null && myProgress.isShowing()) {
                            myProgress.dismiss();
                        }
                        myProgress = new LoadingDialog(PeriodActivity.this,
                                R.layout.view_tips_loading2);
                        myProgress.setCancelable(true);
                        myProgress.setCanceledOnTouchOutside(true);
                        myProgress.show();
                    } catch (Exception e) {

                    }

                } else if (msg.what == 17) {

                    try {
                        if (myProgress == null || !myProgress.isShowing()) {
                            return;
                        }
                        myProgress.dismiss();
                    } catch (Exception e) {

                    }

                } else if (msg.what == 19) {
                    Log.i("ksmith", "removesize=" + ReadRosterByPull.needRemoveRosters.size());

                    rosterSchoolNodes.clear();
                    rosterSchoolGradeNodes.clear();

                    rosterSchoolNodes
                            .addAll(ReadRosterByPull.schooltreeNodes1);

                    try {
                        for (int i = 0; i < ReadRosterByPull.schooltreeNodes2
                                .size(); i++) {
                            // 类别不为自己权限的添加入grade 中去
                            TreeNode node = ReadRosterByPull.schooltreeNodes2
                                    .get(i);
                            if (!node.isPermission()) {
                                rosterSchoolGradeNodes.add(node);
                            }
                        }

                    } catch (Exception ex) {

                    }

                    if (rosterTreeListAdapter != null && listView != null) {
                        rosterTreeListAdapter.notifyDataSetChanged();
                    }
                    if (rosterTreeListAdapter2 != null && listView2 != null) {
                        rosterTreeListAdapter2.notifyDataSetChanged();
                    }

                } else if (msg.what == 20) {
                    loadIcon();
                } else if (msg.what == 21) {
                    // 更新树

                    rosterSchoolNodes.clear();
                    rosterSchoolGradeNodes.clear();

                    rosterSchoolNodes
                            .addAll(ReadRosterByPull.schooltreeNodes1);

                    try {
                        for (int i = 0; i < ReadRosterByPull.schooltreeNodes2
                                .size(); i++) {
                            // 类别不为自己权限的添加入grade 中去
                            TreeNode node = ReadRosterByPull.schooltreeNodes2
                                    .get(i);
                            if (!node.isPermission()) {
                                rosterSchoolGradeNodes.add(node);
                            }
                        }

                    } catch (Exception ex) {

                    }

                    if (rosterTreeListAdapter != null && listView != null) {
                        rosterTreeListAdapter.notifyDataSetChanged();
                    }
                    if (rosterTreeListAdapter2 != null && listView2 != null) {
                        rosterTreeListAdapter2.notifyDataSetChanged();
                    }

                } else if (msg.what == 22) {
                    ReadXML.readRosterFinished = false;
                    loadIcon();
                    isUpdateNow = true;
                    updateBtn1.setVisibility(View.GONE);
                    updateTextView1.setText(R.string.emergency_str282);
                    updateBtn2.setVisibility(View.GONE);
                    updateTextView2.setText(R.string.emergency_str282);
                } else if (msg.what == 23) {
                    rosterSchoolNodes.clear();
                    rosterSchoolGradeNodes.clear();

                    rosterSchoolNodes
                            .addAll(ReadRosterByPull.schooltreeNodes1);

                    try {
                        for (int i = 0; i < ReadRosterByPull.schooltreeNodes2
                                .size(); i++) {
                            TreeNode node = ReadRosterByPull.schooltreeNodes2
                                    .get(i);
                            if (!node.isPermission()) {
                                rosterSchoolGradeNodes.add(node);
                            }
                        }

                    } catch (Exception ex) {

                    }

                    if (rosterTreeListAdapter != null) {
                        rosterTreeListAdapter.notifyDataSetChanged();
                    }
                    if (rosterTreeListAdapter2 != null) {
                        rosterTreeListAdapter2.notifyDataSetChanged();
                    }
                } else if (msg.what == 24) {
                    updateTopLay();

                    rosterSchoolNodes.clear();
                    rosterSchoolGradeNodes.clear();

                    rosterSchoolNodes
                            .addAll(ReadRosterByPull.schooltreeNodes1);

                    try {
                        for (int i = 0; i < ReadRosterByPull.schooltreeNodes2
                                .size(); i++) {
                            // 类别不为自己权限的添加入grade 中去
                            TreeNode node = ReadRosterByPull.schooltreeNodes2
                                    .get(i);
                            if (!node.isPermission()) {
                                rosterSchoolGradeNodes.add(node);
                            }
                        }

                    } catch (Exception ex) {

                    }

                    if (rosterTreeListAdapter != null && listView != null) {
                        rosterTreeListAdapter.notifyDataSetChanged();
                    }
                    if (rosterTreeListAdapter2 != null && listView2 != null) {
                        rosterTreeListAdapter2.notifyDataSetChanged();
                    }
                } else if (msg.what == 25) {

                    if (roster_day_btn != null) {

                        roster_day_btn.setText("");
                    }

                } else if (msg.what == 26) {

                    showSelectDayDiglog();
                } else if (msg.what == 27) {
                    // Message 27 leaves the screen through the same reset path as the back button.
                    onBackPressed();
                } else if (msg.what == 28) {
                    // Message 28 reloads everything: it offers the picker, restarts the background
                    // school read, restores the spinner state, and shows both bars when an update
                    // is pending.
                    showSelectDayDiglog();

                    initRosterSchoolData();
                    if(isUpdateNow) {
                        loadIcon();
                        updateBtn1.setVisibility(View.GONE);
                        updateBtn2.setVisibility(View.GONE);
                        updateTextView1.setText(R.string.emergency_str282);
                        updateTextView2.setText(R.string.emergency_str282);

                    }

                    if (ReadXML.isRosterNeedUpdate) {
                        updateLay1.setVisibility(View.VISIBLE);
                        updateLay2.setVisibility(View.VISIBLE);
                    } else {
                        updateLay1.setVisibility(View.GONE);
                        updateLay2.setVisibility(View.GONE);

                    }

                } else if(msg.what == 30) {
                    boolean isNeedShowSelectDateDialog = msg.getData().getBoolean("isNeedShowSelectDateDialog", true);
                    if(ReadRosterByPull.dayAlainMap.size()==0){
                        roster_day_btn.setText("");
                        roster_day_btn.setVisibility(View.GONE);
                    }else {
                        if(isNeedShowSelectDateDialog) {
                            roster_day_btn.setVisibility(View.VISIBLE);
                            showSelectDayDiglog();
                        }
                    }


                } else if(msg.what == 31) {
                    rosterSchoolNodes.clear();

                    rosterSchoolNodes
                            .addAll(ReadRosterByPull.schooltreeNodes1);
                    if (rosterTreeListAdapter != null) {
                        rosterTreeListAdapter.notifyDataSetChanged();
                    }
                }else if(msg.what == 32) {
                    initSelectDayDiglog();
                } else if(msg.what == 33){
                    try {
                        boolean isShowDate = initSelectDayDiglog();

                        TreeNode tmpTreeNode = (TreeNode) msg.getData().getSerializable("node");
                        if(tmpTreeNode!=null&&!isShowDate) {
                            Intent intent = new Intent(PeriodActivity.this, RosterSchoolDetailsActivity.class);
                            intent.putExtra("schoolNode",tmpTreeNode);
                            startActivity(intent);
                        }
                    } catch (Exception ex) {

                    }

                }

                super.handleMessage(msg);
            }
        };

        // Trims the shared root list in place: every entry below level 0 is removed and every root
        // is collapsed. Stepping the index back after each removal keeps the next entry from being
        // skipped. An exception, for example when the list is null, leaves the tree untrimmed.
        try {
            for (int i = 0; i < ReadRosterByPull.schooltreeNodes1.size(); i++) {
                if(ReadRosterByPull.schooltreeNodes1.get(i).getLevel()>0){
                    ReadRosterByPull.schooltreeNodes1.get(i).setExpanded(false);
                    ReadRosterByPull.schooltreeNodes1.remove(i);
                    i--;
                }else {
                    ReadRosterByPull.schooltreeNodes1.get(i).setExpanded(false);
                }
            }
        } catch (Exception ex) {

        }
        // Queued rather than run now: message 19 is handled after onCreate returns, when initView
        // has created the adapters.
        handler.sendEmptyMessage(19);



    }

    /**
     * Clears the static handler only when this instance is at the head of contextList. For
     * example, with A created and then B, the list is B, A. When A is destroyed the check is
     * false, so B keeps its handler.
     */
    @Override
    protected void onDestroy() {
        boolean isLatest = !contextList.isEmpty() && contextList.get(0) == this;
        contextList.remove(this);
        if (isLatest) {
            handler = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        // Restores the flags that onPause and onBackPressed change, so message 4 works again after
        // returning to this screen.
        Constants.isStop = false;
        JNIMsgProxy.flag = "PeriodActivity";
        super.onRestart();
    }

    /**
     * Marks the screen as stopped so messages 9, 10 and 11 skip navigation. pauseActivity is
     * skipped on the first stop after creation and after a back press, because pushNotifaction is
     * false in both cases.
     */
    @Override
    protected void onStop() {
        isOnStop = true;
        Constants.isStop = true;
        if (pushNotifaction) {
            BusinessLoginActivity.pauseActivity(this);
        }
        pushNotifaction = true;
        super.onStop();

    }

    /**
     * Inflates the shared tab item layout and fills it with the label and the image resource
     * passed as the second argument. It records the ImageView in imageList and returns the lay_tab
     * layout as the tab indicator.
     */
    public View composeLayout(String tabName, int textId) {
        View view = LayoutInflater.from(this).inflate(
                R.layout.main_activity_tab_item, null);
        LinearLayout tab_parnet = (LinearLayout) view
                .findViewById(R.id.lay_tab_parent);
        RelativeLayout tab_layout = (RelativeLayout) view
                .findViewById(R.id.lay_tab);
        ImageView imageView = (ImageView) view.findViewById(R.id.tab_img);
        TextView tv_new = (TextView) view.findViewById(R.id.tv_new);

        TextView tv = (TextView) view.findViewById(R.id.tab_tv);

        // The children of lay_tab_parent are detached before lay_tab is returned as the indicator.
        tab_parnet.removeAllViews();
        imageView.setImageResource(textId);
        // The call order of composeLayout fixes the indices that the tab listener uses.
        imageList.add(imageView);
        tv.setText(tabName);
        return tab_layout;
    }

    /**
     * Asks for a comment, then builds on a worker thread a JSON report of every student selected
     * today, grouped by unit, staff member and section. It starts a 20-second watcher for the
     * reply, and posts the encoded report to the handler as message 2 for sending.
     */
    public void sendAction() {
        isChoosed = false;
        AlertDialog.Builder sendDialog = new AlertDialog.Builder(
                PeriodActivity.this);
        final EditText editText = new EditText(PeriodActivity.this);
        editText.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 200));
        sendDialog.setTitle(R.string.emergency_str147);
        sendDialog.setView(editText);
        sendDialog.setPositiveButton(R.string.sendmessage,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cleared before each send, so a reply to an earlier send cannot stop this
                        // send's timeout watcher.
                        isSubmitRes = false;
                        if (progressDialog != null
                                && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        progressDialog = new LoadingDialog(PeriodActivity.this,
                                R.layout.view_tips_loading2);
                        progressDialog.setCancelable(true);
                        progressDialog.setCanceledOnTouchOutside(true);
                        progressDialog.show();

                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject data = new JSONObject();
                                    try {
                                        data.put("Account", Constants.account);
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }
                                    Date date = new Date();
                                    // "Date" in the report uses the readable form, and the
                                    // top-level "timestamp" uses the compact digits-only form of
                                    // the same instant.
                                    SimpleDateFormat SimpleDate = new SimpleDateFormat(
                                            "yyyy-MM-dd HH:mm:ss");
                                    String curDate = SimpleDate.format(date);

                                    SimpleDateFormat SimpleDate2 = new SimpleDateFormat(
                                            "yyyyMMddHHmmss");
                                    String curDate2 = SimpleDate2.format(date);
                                    try {
                                        data.put("Date", curDate);

                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }
                                    try {
                                        data.put("Unit",
                                                JNIMsgProxy.unitId);
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }
                                    try {
                                        data.put("CrisisType", "Null");
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }
                                    try {
                                        data.put("Comment", editText.getText()
                                                .toString());
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }
                                    JSONArray StaffList = new JSONArray();
                                    Date date1 = new Date();
                                    // Only students selected on today's date, in yyyy-MM-dd form,
                                    // are read from the database.
                                    SimpleDateFormat queryDate = new SimpleDateFormat(
                                            "yyyy-MM-dd");
                                    String queryDateStr = queryDate
                                            .format(date1);
                                    // 查询数据库的所有选中内容，按unit进行组合
                                    RosterDB daoSession = new RosterDB(
                                            PeriodActivity.this);
                                    // The map is keyed unit, then staff id, then section id, down
                                    // to a student list. The loops turn it into StaffList entries
                                    // with ID and Unit, each holding SectionList entries with ID,
                                    // Period and a StudentList of {studentId: "Check"} objects.
                                    Map<String, Map<String, Map<String, List<Student>>>> mapMap = daoSession
                                            .getAllSchoolSelectedStudents(
                                                    Constants.account,
                                                    queryDateStr);
                                    Iterator<String> iter = mapMap.keySet()
                                            .iterator();
                                    while (iter.hasNext()) {
                                        String key = iter.next();
                                        Map<String, Map<String, List<Student>>> classMap = mapMap
                                                .get(key);

                                        Iterator<String> iter2 = classMap
                                                .keySet().iterator();

                                        while (iter2.hasNext()) {
                                            String key2 = iter2.next();
                                            Map<String, List<Student>> periodMap = classMap
                                                    .get(key2);
                                            JSONObject staff = new JSONObject();
                                            try {
                                                staff.put("ID", key2);
                                            } catch (JSONException e1) {
                                                e1.printStackTrace();
                                            }

                                            try {
                                                staff.put("Unit", key);
                                            } catch (Exception ex) {

                                            }
                                            JSONArray SectionList = new JSONArray();

                                            Iterator<String> iter3 = periodMap
                                                    .keySet().iterator();

                                            while (iter3.hasNext()) {
                                                String key3 = iter3.next();
                                                List<Student> studentsList = periodMap
                                                        .get(key3);
                                                JSONObject section = new JSONObject();
                                                try {
                                                    section.put("ID", key3);
                                                } catch (JSONException e1) {
                                                    e1.printStackTrace();
                                                }
                                                String period = "";
                                                // A section's period is taken from its first
                                                // student, and it is empty when the list has no
                                                // students.
                                                if (studentsList.size() > 0) {
                                                    period = studentsList.get(0)
                                                            .getPeriod();
                                                }
                                                Log.i("ksmith", "period="
                                                        + period);
                                                try {
                                                    section.put("Period", period);
                                                } catch (JSONException e1) {
                                                    e1.printStackTrace();
                                                }
                                                JSONArray classList = new JSONArray();

                                                if (studentsList == null) {

                                                } else {
                                                    for (int i = 0; i < studentsList
                                                            .size(); i++) {
                                                        isChoosed = true;
                                                        JSONObject clitem = new JSONObject();
                                                        try {
                                                            clitem.put(
                                                                            studentsList.get(
                                                                                            i)
                                                                                    .getStudentId(),
                                                                            "Check");
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                        classList.put(clitem);
                                                    }
                                                }
                                                try {
                                                    section.put("StudentList",
                                                            classList);
                                                } catch (JSONException e1) {
                                                    e1.printStackTrace();
                                                }
                                                SectionList.put(section);
                                            }
                                            try {
                                                staff.put("SectionList",
                                                        SectionList);
                                            } catch (JSONException e1) {
                                                e1.printStackTrace();
                                            }
                                            StaffList.put(staff);
                                        }
                                    }

                                    try {

                                        data.put("StaffList", StaffList);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // The outer object wraps the report as "Data" next to the
                                    // compact "timestamp".
                                    JSONObject CheckData = new JSONObject();
                                    try {
                                        CheckData.put("Data", data);
                                        CheckData.put("timestamp", curDate2);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // Started before message 2 is posted, so the reply window
                                    // includes the time taken to send the request.
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            // give the submission 20 seconds before reporting a timeout
                                            for (int i = 0; i < 40; i++) {
                                                try {
                                                    sleep(500);
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }

                                                if (isSubmitRes) {
                                                    return;
                                                }
                                            }
                                            if (handler != null) {
                                                handler.sendEmptyMessage(4);
                                            }

                                            super.run();
                                        }
                                    }.start();

                                    String checkData = CheckData.toString();
                                    Log.i("ksmith", "data="
                                            + CheckData.toString());
                                    // The one-argument encode uses the platform default charset
                                    // and turns spaces into '+'.
                                    checkData = URLEncoder.encode(checkData);
                                    Message message = new Message();
                                    Bundle bd = new Bundle();
                                    bd.putString("data", checkData);
                                    message.setData(bd);
                                    // Message 2 builds the checkRoster URL and sends this data on
                                    // the UI thread.
                                    message.what = 2;
                                    handler.sendMessage(message);
                                } catch (Exception e) {
                                }
                                super.run();
                            }
                        }.start();
                    }
                });
        // The cancel button needs no code, because AlertDialog closes itself when a button is
        // pressed.
        sendDialog.setNegativeButton(R.string.cancle,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        sendDialog.show();
    }

    /**
     * Sorts the first n students in place by lowercase name with a halving gap sequence. For n
     * equal to 5 the gaps are 2 and then 1. For each gap, each offset chain is insertion-sorted,
     * and an element is moved only when it is smaller than its gap predecessor. Any exception,
     * such as a null name, stops the sort and leaves the list partly ordered.
     */
    public void shellsort(List<Student> a, int n) {
        try {
            for (int gap = n / 2; gap > 0; gap /= 2)
                for (int i = 0; i < gap; i++)
                    // 进行插入排序
                    for (int j = i + gap; j < n; j += gap) {
                        String s = a.get(j).getStudentName().toLowerCase();
                        if (s.compareTo(a.get(
                                j - gap).getStudentName().toLowerCase()) < 0) {
                            Student temp = a.get(j);
                            // Shifts larger names one gap to the right until the slot for temp is
                            // found.
                            int k = j - gap;
                            while (k >= 0
                                    && a.get(k)
                                    .getStudentName().toLowerCase()
                                    .compareTo(temp.getStudentName().toLowerCase()) > 0) {
                                a.set(k + gap, a.get(k));
                                k -= gap;
                            }
                            a.set(k + gap, temp);
                        }
                    }
        } catch (Exception ex) {

        }
    }

    /**
     * Same gapped insertion sort as shellsort, applied to tree nodes and ordered by lowercase
     * title.
     */
    public void shellSortNode(List<TreeNode> a, int n) {
        try {
            for (int gap = n / 2; gap > 0; gap /= 2)
                for (int i = 0; i < gap; i++)
                    // 进行插入排序
                    for (int j = i + gap; j < n; j += gap) {
                        String s = a.get(j).getTitle().toLowerCase();
                        if (s.compareTo(a.get(j - gap).getTitle()
                                .toLowerCase()) < 0) {
                            TreeNode temp = a.get(j);
                            int k = j - gap;
                            while (k >= 0
                                    && a.get(k).getTitle().toLowerCase()
                                    .compareTo(temp.getTitle().toLowerCase()) > 0) {
                                a.set(k + gap, a.get(k));
                                k -= gap;
                            }
                            a.set(k + gap, temp);
                        }
                    }

        } catch (Exception ex) {

        }

    }

    /**
     * Starts a thread that re-reads all school nodes under the singleton's lock. It posts nothing
     * itself, so the lists change on screen only when a later message refills them.
     */
    public void initRosterSchoolData() {
        Thread thread = new Thread() {

            @Override
            public void run() {
                ReadRosterDBData instance = ReadRosterDBData.getInstance();
                synchronized (instance) {

                    instance.readAllSchoolNodes();

                }
                super.run();
            }
        };
        thread.start();

    }

    /**
     * Empty on purpose: spell check results are not used.
     */
    @Override
    public void onGetSentenceSuggestions(SentenceSuggestionsInfo[] infos) {

    }

    @Override
    public void onGetSuggestions(SuggestionsInfo[] infos) {

    }

    /**
     * Orders nodes by lowercase title, returning 1 when the first title is equal to or after the
     * second and -1 otherwise.
     */
    private class SortNodesComparator implements Comparator<Object> {

        @Override
        public int compare(Object o1, Object o2) {
            TreeNode obj1 = (TreeNode) o1;
            String s1 = (obj1.getTitle()).toLowerCase();
            TreeNode obj2 = (TreeNode) o2;
            String s2 = (obj2.getTitle()).toLowerCase();
            return s1.compareTo(s2) >= 0 ? 1 : -1;

        }
    }

    /**
     * Orders strings the same way, returning 1 when the first is equal to or after the second
     * ignoring case and -1 otherwise.
     */
    private class StringComparator implements Comparator<Object> {

        @Override
        public int compare(Object o1, Object o2) {
            String obj1 = (String) o1;
            String s1 = (obj1).toLowerCase();
            String obj2 = (String) o2;
            String s2 = (obj2).toLowerCase();
            return s1.compareTo(s2) >= 0 ? 1 : -1;

        }
    }
}
