/*
 * Shows one school's roster in two tabs, a teacher list and a grade list, each held in a TreeNode
 * list that an adapter displays. onCreate builds the tabs, then finds the views, then binds the
 * adapters, reads the school node from the intent and starts the teacher load, and finally wires
 * the listeners. The teacher list loads at start; the grade list loads when its tab is selected
 * while still empty. Both loaders pick a path from the node's version fields: parse the roster xml
 * file and then read the rows back, read the rows without parsing, or (teachers only) show the
 * node's own children. A shared school-id map in ReadRosterByPull marks a parse as started. A sort
 * toggle re-sorts the teacher list on a worker thread by last name or by first name.
 */
package com.zallania.android.mobile_emergency.app.activity.roster;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.base.BaseTabActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.TreeNode;
import com.zallania.android.mobile_emergency.app.utils.BusinessConstants;
import com.zallania.jalsatec.adapter.RosterByGradeAdapter;
import com.zallania.jalsatec.adapter.RosterByTeacherAdapter;
import com.zallania.jalsatec.dialog.LoadingDialog;
import com.zallania.jalsatec.service.BackGroundService;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.SortUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RosterSchoolDetailsActivity extends BaseTabActivity {
    String schoolId = "";
    ImageView iv_back_btn, iv_back_btn2;
    TextView tv_title;
    TextView tv_title2;

    /**
     * Bound in initView to list1 in the first tab; it shows the teachers list through
     * teacherAdapter.
     */
    ListView tealcherListView;
    ListView gradeListView;

    RosterByTeacherAdapter teacherAdapter;
    RosterByGradeAdapter gradeAdapter;
    SharedPreferences rosterSharepPreferences;

    Dialog dialog;
    Handler handler;

    /**
     * Handed to teacherAdapter in initVarilad; every update changes this list in place and then
     * calls notifyDataSetChanged, rather than assigning a new list.
     */
    List<TreeNode> teachers = new ArrayList<>();
    List<TreeNode> grades = new ArrayList<>();


    /**
     * The school from the intent extra "schoolNode"; each background load compares its own node's
     * school id to this field before returning rows, and returns null on a mismatch.
     */
    TreeNode schoolNode;

    int selectedDayPostion = 0;
    int newSelectedPostion = 0;
    String roomId = "";
    String course = "";
    String teacher = "";
    int checkedItemPostion = 0;

    LoadingDialog sortProgress;
    LinearLayout sort_lay1;
    TextView tv_sort_tag1;

    /**
     * Names the order of the last sort: 1 goes with the str38 label and the last-name comparator,
     * 0 with str37 and the first-name comparator. It starts at 1, and each tap on sort_lay1 flips
     * it.
     */
    int sortType = 1;
    /**
     * Loading dialog for the data loads; each load path creates a fresh one and stores it here, so
     * later dismiss calls reach only the most recent dialog.
     */
    LoadingDialog myProgress;
    TabHost tabHost;
    /**
     * 0 for the teacher tab, 1 for the grade tab; the colour loops in initTab and onTabChanged
     * paint the label at this index with the pressed colour and all others with the unpressed
     * colour.
     */
    int mCurSelectTabIndex = 0;
    LoadingDialog changeDateLoading;
    public static int sortSeq;
    /**
     * Filled by composeLayout in the order initTab adds the tabs, so index 0 is the teacher icon
     * and 1 the grade icon; onTabChanged depends on that order.
     */
    public List<ImageView> imageList = new ArrayList<ImageView>();

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resoter_school_details);
        // The file name is "roster" followed by the current account, so each account gets its own
        // preferences file.
        rosterSharepPreferences = getSharedPreferences("roster" + Constants.account, MODE_PRIVATE);
        // Order matters: initTab creates tabHost and fills imageList, which initListener uses.
        // initView must run before initVarilad, which writes the title and sets adapters on the
        // views it finds.
        initTab();
        initView();
        initVarilad();
        initListener();
    }

    /**
     * Creates the sort dialog, binds both adapters to their lists, starts the teacher load and
     * then creates the handler. The handler is assigned after initTeacherData returns, but the
     * load's onPostExecute runs later on the main thread, so the handler is set by the time that
     * code checks it.
     */
    public void initVarilad() {
        sortProgress = new LoadingDialog(this, R.layout.view_tips_loading2);
        sortProgress.setCancelable(true);
        sortProgress.setCanceledOnTouchOutside(true);

        // No null check: a missing schoolNode extra makes the title lines below throw, so callers
        // must always supply it.
        schoolNode = (TreeNode) getIntent().getSerializableExtra("schoolNode");
        tv_title.setText(schoolNode.getTitle());
        tv_title2.setText(schoolNode.getTitle());
        teacherAdapter = new RosterByTeacherAdapter(this,teachers);
        gradeAdapter = new RosterByGradeAdapter(this,grades);
        tealcherListView.setAdapter(teacherAdapter);
        gradeListView.setAdapter(gradeAdapter);
        initTeacherData(schoolNode);
        // Message 1 hides changeDateLoading and empties the teacher list. Message 2 is posted one
        // second after each background teacher load ends, and it dismisses myProgress again if it
        // is still showing. All work is wrapped in catch blocks that ignore failures.
        handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1)
                {
                    if (changeDateLoading != null && changeDateLoading.isShowing())
                        changeDateLoading.dismiss();
                    try
                    {
                        if(teachers!=null){
                            teachers.clear();
                        }
                        if(teacherAdapter!=null){
                            teacherAdapter.notifyDataSetChanged();
                        }
                    }
                    catch (Exception e)
                    {
                    }
                }
                else if (msg.what == 2)
                {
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
    }


    public void initView() {
        sort_lay1=(LinearLayout)findViewById(R.id.sort_lay1);
        tv_sort_tag1=(TextView)findViewById(R.id.tv_sort_tag);
        // sortType still has its initial value here, so the label starts as str38.
        if(sortType==0){
            tv_sort_tag1.setText(R.string.ReunificationOperateActivity_str37);
        }else{
            tv_sort_tag1.setText(R.string.ReunificationOperateActivity_str38);
        }

        tealcherListView = (ListView)findViewById(R.id.list1);
        gradeListView = (ListView)findViewById(R.id.list2);
        tv_title = (TextView) findViewById(R.id.tv_common_title);
        tv_title2 = (TextView) findViewById(R.id.tv_common_title2);
        iv_back_btn = (ImageView) findViewById(R.id.back_btn);
        iv_back_btn2 = (ImageView) findViewById(R.id.back_btn2);

    }

    public void initListener() {
        sort_lay1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each tap flips sortType and re-sorts: from 0 it switches to 1 and sorts by last
                // name; otherwise it switches to 0 and sorts by first name. Both branches show the
                // label for the new order at once, before the sort finishes.
                if(sortType==0)
                {

                    sortType=1;
                    tv_sort_tag1.setText(R.string.ReunificationOperateActivity_str38);

                    if (sortProgress != null)
                    {
                        sortProgress.show();
                    }
                    // onPreExecute builds a filtered copy on the main thread, doInBackground sorts
                    // that copy on a worker thread, and onPostExecute copies the result into
                    // teachers on the main thread.
                    new AsyncTask<Void, Void, List<TreeNode>>()
                    {
                        @Override
                        protected void onPostExecute(List<TreeNode> nodes) {
                            // The result is applied only while the sort dialog is still showing.
                            // The dialog can be cancelled by back or an outside touch, and in that
                            // case the old list stays and the sorted copy is dropped.
                            if (sortProgress != null && sortProgress.isShowing())
                            {
                                sortProgress.dismiss();
                                teachers.clear();
                                teachers.addAll(nodes);
                                if(teacherAdapter!=null)
                                    teacherAdapter.notifyDataSetChanged();
                            }
                            super.onPostExecute(nodes);
                        }

                        // A field of each task instance, so every tap sorts its own copy.
                        List<TreeNode> tempTeachers = new ArrayList<TreeNode>();

                        @Override
                        protected void onPreExecute() {
                            // The filtering works on a copy made on the main thread, so the list
                            // the adapter shows is never changed from the worker thread. The nodes
                            // themselves are shared, so the collapse below also affects what is on screen.
                            tempTeachers.addAll(teachers);
                            try {
                                // Keeps only directory nodes and collapses them. Removing at i and
                                // then stepping i back keeps the loop on the element that moved
                                // into slot i. Example: [dirA, leaf, dirB] at i=1 removes leaf, i
                                // becomes 0, the loop continues at 1 with dirB, and the result is
                                // [dirA, dirB].
                                for (int i = 0; i < tempTeachers.size(); i++) {
                                    if (tempTeachers.get(i).getIsDirectory()) {
                                        tempTeachers.get(i).setExpanded(false);
                                    } else {
                                        tempTeachers.remove(i);
                                        i--;
                                    }
                                }
                            } catch (Exception e) {

                            }
                        }

                        @Override
                        protected List<TreeNode> doInBackground(Void... params) {
                            try {
                                // A failing comparator is swallowed, so the copy comes back
                                // filtered but in its previous order.
                                Collections.sort(tempTeachers, SortUtils.rosterLastNameComparator);
                            } catch (Exception e) {

                            }
                            return tempTeachers;
                        }

                    }.execute();
                }
                else
                {

                    sortType=0;
                    tv_sort_tag1.setText(R.string.ReunificationOperateActivity_str37);
                    if (sortProgress != null)
                    {
                        sortProgress.show();
                    }


                    if (sortProgress != null)
                    {
                        sortProgress.show();
                    }

                    // Same three-phase pipeline as the branch above, but with the first-name
                    // comparator.
                    new AsyncTask<Void, Void, List<TreeNode>>()
                    {
                        @Override
                        protected void onPostExecute(List<TreeNode> nodes) {
                            if (sortProgress != null && sortProgress.isShowing())
                            {
                                sortProgress.dismiss();
                                teachers.clear();
                                teachers.addAll(nodes);
                                if(teacherAdapter!=null)
                                    teacherAdapter.notifyDataSetChanged();
                            }
                            super.onPostExecute(nodes);
                        }

                        List<TreeNode> tempTeachers = new ArrayList<TreeNode>();

                        @Override
                        protected void onPreExecute() {
                            tempTeachers.addAll(teachers);
                            try {
                                for (int i = 0; i < tempTeachers.size(); i++) {
                                    if (tempTeachers.get(i).getIsDirectory()) {
                                        tempTeachers.get(i).setExpanded(false);
                                    } else {
                                        tempTeachers.remove(i);
                                        i--;
                                    }
                                }
                            } catch (Exception e) {

                            }
                        }

                        @Override
                        protected List<TreeNode> doInBackground(Void... params) {
                            try {
                                Collections.sort(tempTeachers, SortUtils.rosterFirstNameComparator);
                            } catch (Exception e) {

                            }
                            return tempTeachers;
                        }

                    }.execute();

                }

            }
        });

        // Both title bars have a back button, and each one calls onBackPressed.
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

        // Resets both icons to their unselected drawables and then sets the chosen tab's selected
        // icon; a tab's list is loaded here only when it is still empty.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                imageList.get(0).setImageDrawable(getResources().getDrawable(R.mipmap.by_teacher_tab2));
                imageList.get(1).setImageDrawable(getResources().getDrawable(R.mipmap.by_grade_tab2));

                if (tabId.equalsIgnoreCase("one")) {
                       // Example: if the first teacher load returned null, teachers is still
                       // empty, so returning to tab "one" runs initTeacherData again.
                       if(teachers.size()==0){
                           initTeacherData(schoolNode);
                       }
                    // BackGroundService.tabId is a static field; it is set to 0 or 1 to match the
                    // visible tab.
                    BackGroundService.tabId = 0;
                    mCurSelectTabIndex = 0;
                    imageList.get(0).setImageDrawable(getResources().getDrawable(R.mipmap.by_teacher_tab1));
                } else if (tabId.equalsIgnoreCase("two")) {
                        if(grades.size()==0){
                            initGradeData(schoolNode);
                        }
                    BackGroundService.tabId = 1;
                    mCurSelectTabIndex = 1;
                    imageList.get(1).setImageDrawable(getResources().getDrawable(R.mipmap.by_grade_tab1));
                }

                // Each lookup is wrapped in its own try, so a tab without a tab_tv text view is
                // skipped without stopping the loop.
                for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
                    if (i == mCurSelectTabIndex) {
                        try {
                        TextView tv = (TextView) tabHost.getTabWidget().getChildAt(mCurSelectTabIndex).findViewById(R.id.tab_tv);
                        Log.i("lujingang", "tv==null" + (tv == null));
                        tv.setTextColor(getResources().getColor(R.color.tab_pressed_color));
                        }catch(Exception e){

                        }

                    } else {
                        try{
                        TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(R.id.tab_tv);
                        tv.setTextColor(getResources().getColor(R.color.tab_no_pressed_color));
                        }catch(Exception e){
                        }

                    }
                }

            }
        });

    }


    /**
     * Picks one of four paths, testing them in order: (1) readed version differs from version, the
     * file exists, and version equals file version: parse the file, then read rows; (2) readed
     * version not empty and no children: read rows without parsing; (3) readed version empty and
     * no children: parse, then read; (4) children present: show them. Example: readed "2", version
     * "3", file version "3" with the file present takes path 1; readed "3", version "3" with no
     * children takes path 2.
     */
    public void initTeacherData(TreeNode schoolNode)
    {
        // Example: school id "42" gives
        // <sd>/JalsaTec/<account>/organization/<account>/xml/roster/42.xml, with the account
        // appearing twice.
        final File file = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/xml/roster/" + schoolNode.getSchoolId() + ".xml");
        if (!schoolNode.getReadedVersion().equals(schoolNode.getVersion()) && file.exists() && schoolNode.getVersion().equals(schoolNode.getFileVersion())) {
            // The id is marked on the main thread before the task starts, so another call for the
            // same school finds the mark and starts no second parse. In this method only the catch
            // below removes the mark, so after a successful parse the school stays marked.
            if (ReadRosterByPull.readingSchoolIDs.get(schoolNode.getSchoolId()) == null && file.exists()) {
                ReadRosterByPull.readingSchoolIDs.put(schoolNode.getSchoolId(), schoolNode.getSchoolId());

                myProgress = new LoadingDialog(RosterSchoolDetailsActivity.this, R.layout.view_tips_loading2);
                myProgress.setCancelable(true);
                myProgress.setCanceledOnTouchOutside(true);
                myProgress.show();

                // The task is executed with the field this.schoolNode, not the method parameter,
                // and doInBackground works on the node it receives.
                new AsyncTask<TreeNode, Void, List<TreeNode>>() {

                    @Override
                    protected List<TreeNode> doInBackground(TreeNode... params) {
                        final TreeNode schoolNode = params[0];
                        try {

                            // If opening or parsing the file throws, the catch clears the school's
                            // mark and returns null; the list stays as it was and onPostExecute
                            // still dismisses the dialog.
                            new ReadRosterByPull().readDataByFileAdapter(new FileInputStream(file), schoolNode.isPermission(), schoolNode.getSchoolId(), true);

                            //从数据库中读取出来
                            ReadRosterDBData rosterDBData = ReadRosterDBData.getInstance();
                            // Reading while holding the ReadRosterDBData instance's monitor keeps
                            // these tasks, and any other code locking the same instance, from
                            // reading it at the same time.
                            synchronized (rosterDBData) {
                                boolean permission = schoolNode.isPermission();
                                Log.i("lujingang", "isPermission="+permission + "BusinessConstants.rosterPermission="+BusinessConstants.rosterPermission +"BusinessConstants.teacherId="+BusinessConstants.teacherId);
                                // When rosterPermission is 1, or the node's permission is set and
                                // rosterPermission is not 3, only the rows for
                                // BusinessConstants.teacherId are read; otherwise all staff of the
                                // school are read. Example: rosterPermission 2 with permission
                                // false reads all staff.
                                if (BusinessConstants.rosterPermission == 1 || (permission && BusinessConstants.rosterPermission != 3)) {
                                    List<TreeNode> treeNodes = rosterDBData.readSchoolOneStaff(schoolNode.getSchoolId(),BusinessConstants.teacherId);
                                    //在读取的时候返回的是那个学校的数据,判断如果已经切换了学校则不加载如果相等则为查询的学校
                                    if (RosterSchoolDetailsActivity.this.schoolNode != null && schoolNode.getSchoolId().equals(RosterSchoolDetailsActivity.this.schoolNode.getSchoolId())) {
                                        //处理数据并显示
                                        return  treeNodes;
                                    }
                                    else{
                                        return null;
                                    }
                                }else{
                                    List<TreeNode> gradeNodes = rosterDBData.readSchoolStaffs(schoolNode.getSchoolId());
                                    if (RosterSchoolDetailsActivity.this.schoolNode != null && schoolNode.getSchoolId().equals(RosterSchoolDetailsActivity.this.schoolNode.getSchoolId())) {
                                        //处理数据并显示
                                       return  gradeNodes;
                                    }else{
                                        return null;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            if (schoolNode != null)
                            {
                                ReadRosterByPull.readingSchoolIDs.remove(schoolNode.getSchoolId());
                            }
                            return null;
                        }
                    }
                    @Override
                    protected void onPostExecute(List<TreeNode> schoolNodes) {
                        // Results replace the list, so a second load of the same school does not
                        // show its rows twice.
                        if(schoolNodes!=null&&teacherAdapter!=null&&teachers!=null){
                            teachers.clear();
                            teachers.addAll(schoolNodes);
                            teacherAdapter.notifyDataSetChanged();
                        }
                        // Runs whether or not rows came back, so a null result still clears the
                        // dialog.
                        try {
                            if (myProgress != null && myProgress.isShowing()) {
                                myProgress.dismiss();
                            }
                        } catch (Exception e) {
                        }

                        // Message 2 tells the handler to dismiss myProgress once more, one second
                        // from now.
                        if(handler!=null){
                            handler.sendEmptyMessageDelayed(2, 1000);
                        }
                        super.onPostExecute(schoolNodes);
                    }
                }.execute(this.schoolNode);
            } else if (ReadRosterByPull.readingSchoolIDs.get(schoolNode.getSchoolId()) != null) {
                file.exists();
            }
        } else if (!schoolNode.getReadedVersion().equals("") && schoolNode.getChildNodes().size() == 0) {
            myProgress = new LoadingDialog(this, R.layout.view_tips_loading2);
            myProgress.setCancelable(true);
            myProgress.setCanceledOnTouchOutside(true);
            myProgress.show();

            new AsyncTask<TreeNode, Void, List<TreeNode>>() {

                @Override
                protected List<TreeNode> doInBackground(TreeNode... params) {
                    TreeNode schoolNode = params[0];
                    ReadRosterDBData rosterDBData = ReadRosterDBData.getInstance();
                    synchronized (rosterDBData) {
                        boolean permission = schoolNode.isPermission();
                        Log.i("lujingang", "isPermission="+permission + "BusinessConstants.rosterPermission="+BusinessConstants.rosterPermission +"BusinessConstants.teacherId="+BusinessConstants.teacherId);
                        if (BusinessConstants.rosterPermission == 1 || (permission && BusinessConstants.rosterPermission != 3)) {
                            List<TreeNode> treeNodes = rosterDBData.readSchoolOneStaff(schoolNode.getSchoolId(),BusinessConstants.teacherId);
                            //在读取的时候返回的是那个学校的数据,判断如果已经切换了学校则不加载如果相等则为查询的学校
                            if (RosterSchoolDetailsActivity.this.schoolNode != null && schoolNode.getSchoolId().equals(RosterSchoolDetailsActivity.this.schoolNode.getSchoolId())) {
                                //处理数据并显示
                                return  treeNodes;
                            }
                            else{
                                return null;
                            }
                        }else{
                            List<TreeNode> gradeNodes = rosterDBData.readSchoolStaffs(schoolNode.getSchoolId());
                            if (RosterSchoolDetailsActivity.this.schoolNode != null && schoolNode.getSchoolId().equals(RosterSchoolDetailsActivity.this.schoolNode.getSchoolId())) {
                                //处理数据并显示
                                return  gradeNodes;
                            }else{
                                return null;
                            }
                        }
                    }

                }

                @Override
                protected void onPostExecute(List<TreeNode> schoolNodes) {
                    if(schoolNodes!=null&&teacherAdapter!=null&&teachers!=null){
                        teachers.clear();
                        teachers.addAll(schoolNodes);
                        teacherAdapter.notifyDataSetChanged();
                    }
                    try {
                        if (myProgress != null && myProgress.isShowing()) {
                            myProgress.dismiss();
                        }
                    } catch (Exception e) {
                    }

                    if(handler!=null){
                        handler.sendEmptyMessageDelayed(2, 1000);
                    }
                    super.onPostExecute(schoolNodes);
                }
            }.execute(this.schoolNode);
        } else if (schoolNode.getReadedVersion().equals("") && schoolNode.getChildNodes().size() == 0) {

            // When the file is missing or the school is already marked, this path shows no dialog
            // and loads nothing, and the list keeps its current contents.
            if (ReadRosterByPull.readingSchoolIDs.get(schoolNode.getSchoolId()) == null && file.exists()) {
                myProgress = new LoadingDialog(RosterSchoolDetailsActivity.this, R.layout.view_tips_loading2);
                myProgress.setCancelable(true);
                myProgress.setCanceledOnTouchOutside(true);
                myProgress.show();
                ReadRosterByPull.readingSchoolIDs.put(schoolNode.getSchoolId(), schoolNode.getSchoolId());

                new AsyncTask<TreeNode, Void, List<TreeNode>>() {

                    @Override
                    protected List<TreeNode> doInBackground(TreeNode... params) {
                        final TreeNode schoolNode = params[0];
                        try {

                            new ReadRosterByPull().readDataByFileAdapter(new FileInputStream(file), schoolNode.isPermission(), schoolNode.getSchoolId(),true);

                            //从数据库中读取出来
                            ReadRosterDBData rosterDBData = ReadRosterDBData.getInstance();
                            synchronized (rosterDBData) {
                                boolean permission = schoolNode.isPermission();
                                Log.i("lujingang", "isPermission="+permission + "BusinessConstants.rosterPermission="+BusinessConstants.rosterPermission +"BusinessConstants.teacherId="+BusinessConstants.teacherId);
                                if (BusinessConstants.rosterPermission == 1 || (permission && BusinessConstants.rosterPermission != 3)) {
                                    List<TreeNode> treeNodes = rosterDBData.readSchoolOneStaff(schoolNode.getSchoolId(),BusinessConstants.teacherId);
                                    //在读取的时候返回的是那个学校的数据,判断如果已经切换了学校则不加载如果相等则为查询的学校
                                    if (RosterSchoolDetailsActivity.this.schoolNode != null && schoolNode.getSchoolId().equals(RosterSchoolDetailsActivity.this.schoolNode.getSchoolId())) {
                                        //处理数据并显示
                                        return  treeNodes;
                                    }
                                    else{
                                        return null;
                                    }
                                }else{
                                    List<TreeNode> gradeNodes = rosterDBData.readSchoolStaffs(schoolNode.getSchoolId());
                                    if (RosterSchoolDetailsActivity.this.schoolNode != null && schoolNode.getSchoolId().equals(RosterSchoolDetailsActivity.this.schoolNode.getSchoolId())) {
                                        //处理数据并显示
                                        return  gradeNodes;
                                    }else{
                                        return null;

                                    }
                                }
                            }
                        } catch (Exception e) {
                            if (schoolNode != null)
                            {
                                ReadRosterByPull.readingSchoolIDs.remove(schoolNode.getSchoolId());
                            }
                            return null;
                        }
                    }

                    @Override
                    protected void onPostExecute(List<TreeNode> schoolNodes) {
                        if(schoolNodes!=null&&teacherAdapter!=null&&teachers!=null){
                            teachers.clear();
                            teachers.addAll(schoolNodes);
                            teacherAdapter.notifyDataSetChanged();
                        }
                        try {
                            if (myProgress != null && myProgress.isShowing()) {
                                myProgress.dismiss();
                            }
                        } catch (Exception e) {
                        }

                        if(handler!=null){
                            handler.sendEmptyMessageDelayed(2, 1000);
                        }
                        super.onPostExecute(schoolNodes);
                    }
                }.execute(this.schoolNode);
            } else if (ReadRosterByPull.readingSchoolIDs.get(schoolNode.getSchoolId()) != null) {
                file.exists();
            }

        } else if (schoolNode.getChildNodes() != null && schoolNode.getChildNodes().size() > 0) {
            if(teacherAdapter!=null&&teachers!=null){
                teachers.addAll(schoolNode.getChildNodes());
                teacherAdapter.notifyDataSetChanged();
            }
            try {
                if (myProgress != null && myProgress.isShowing()) {
                    myProgress.dismiss();
                }
            } catch (Exception e) {
            }
        }
    }


    /**
     * Uses the same order of version tests as initTeacherData, but every read uses
     * readSchoolGrades with no permission test, and no handler message is sent afterwards. It has
     * no path that shows nodes the school node already holds, so when none of its three tests
     * match, the grade list is left empty.
     */
    public void initGradeData(TreeNode schoolNode)
    {

        // Same file and the same readingSchoolIDs key as the teacher loader. Example: once the
        // teacher path has marked school 42, opening the grade tab for school 42 on a parsing path
        // finds the mark and loads nothing.
        final File file = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/xml/roster/" + schoolNode.getSchoolId() + ".xml");
        if (!schoolNode.getReadedVersion().equals(schoolNode.getVersion()) && file.exists() && schoolNode.getVersion().equals(schoolNode.getFileVersion())) {
            Log.i("lujingang","loading2");
            if (ReadRosterByPull.readingSchoolIDs.get(schoolNode.getSchoolId()) == null && file.exists()) {
                Log.i("lujingang","loading3");
                ReadRosterByPull.readingSchoolIDs.put(schoolNode.getSchoolId(), schoolNode.getSchoolId());

                myProgress = new LoadingDialog(RosterSchoolDetailsActivity.this, R.layout.view_tips_loading2);
                myProgress.setCancelable(true);
                myProgress.setCanceledOnTouchOutside(true);
                myProgress.show();

                new AsyncTask<TreeNode, Void, List<TreeNode>>() {

                    @Override
                    protected List<TreeNode> doInBackground(TreeNode... params) {
                        final TreeNode schoolNode = params[0];
                        try {
                            Log.i("lujingang","loading4");
                            new ReadRosterByPull().readDataByFileAdapter(new FileInputStream(file), schoolNode.isPermission(), schoolNode.getSchoolId(),true);
                            //从数据库中读取出来
                            ReadRosterDBData rosterDBData = ReadRosterDBData.getInstance();
                            synchronized (rosterDBData) {

                                // The same school-id check as the teacher path drops the rows if
                                // the activity's school has changed during the read.
                                List<TreeNode> gradeNodes = rosterDBData.readSchoolGrades(schoolNode.getSchoolId());
                                //在读取的时候返回的是那个学校的数据,判断如果已经切换了学校则不加载如果相等则为查询的学校
                                if (RosterSchoolDetailsActivity.this.schoolNode != null && schoolNode.getSchoolId().equals(RosterSchoolDetailsActivity.this.schoolNode.getSchoolId())) {
                                    //处理数据并显示
                                    return  gradeNodes;
                                }else{
                                    return  null;
                                }
                            }
                        } catch (Exception e) {
                            ReadRosterByPull.readingSchoolIDs.remove(schoolNode.getSchoolId());
                            return null;
                        }
                    }

                    @Override
                    protected void onPostExecute(List<TreeNode> schoolNodes) {
                        // Replaces the list like the teacher path, so a second load does not
                        // show its rows twice.
                        if(schoolNodes!=null&&gradeAdapter!=null&&grades!=null){
                            grades.clear();
                            grades.addAll(schoolNodes);
                            gradeAdapter.notifyDataSetChanged();
                        }
                        try {
                            if (myProgress != null && myProgress.isShowing()) {
                                myProgress.dismiss();
                            }
                        } catch (Exception e) {
                        }
                        super.onPostExecute(schoolNodes);
                    }
                }.execute(this.schoolNode);
            } else if (ReadRosterByPull.readingSchoolIDs.get(schoolNode.getSchoolId()) != null) {
                file.exists();
            }
        } else if (!schoolNode.getReadedVersion().equals("") && schoolNode.getGradeNodes().size() == 0) {
            // Path 2 parses no file: the grades are read straight from ReadRosterDBData, and
            // readingSchoolIDs is neither checked nor set.
            myProgress = new LoadingDialog(this, R.layout.view_tips_loading2);
            myProgress.setCancelable(true);
            myProgress.setCanceledOnTouchOutside(true);
            myProgress.show();

            new AsyncTask<TreeNode, Void, List<TreeNode>>() {

                @Override
                protected List<TreeNode> doInBackground(TreeNode... params) {
                    TreeNode schoolNode = params[0];
                    ReadRosterDBData rosterDBData = ReadRosterDBData.getInstance();
                    synchronized (rosterDBData) {
                            List<TreeNode> gradeNodes = rosterDBData.readSchoolGrades(schoolNode.getSchoolId());
                            if (RosterSchoolDetailsActivity.this.schoolNode != null && schoolNode.getSchoolId().equals(RosterSchoolDetailsActivity.this.schoolNode.getSchoolId())) {
                                //处理数据并显示
                                return  gradeNodes;
                            }else{
                                return  null;

                            }
                    }
                }

                @Override
                protected void onPostExecute(List<TreeNode> schoolNodes) {
                    if(schoolNodes!=null&&gradeAdapter!=null&&grades!=null){
                        grades.clear();
                        grades.addAll(schoolNodes);
                        gradeAdapter.notifyDataSetChanged();
                    }
                    try {
                        if (myProgress != null && myProgress.isShowing()) {
                            myProgress.dismiss();
                        }
                    } catch (Exception e) {
                    }
                    super.onPostExecute(schoolNodes);
                }
            }.execute(this.schoolNode);
        } else if (schoolNode.getReadedVersion().equals("") && schoolNode.getChildNodes().size() == 0) {
            Log.i("lujingang", "loading1");
            Log.i("lujingang", "loading2");
            if (ReadRosterByPull.readingSchoolIDs.get(schoolNode.getSchoolId()) == null && file.exists()) {

                Log.i("lujingang", "loading3");
                myProgress = new LoadingDialog(RosterSchoolDetailsActivity.this, R.layout.view_tips_loading2);
                myProgress.setCancelable(true);
                myProgress.setCanceledOnTouchOutside(true);
                myProgress.show();
                // Here the dialog is shown before the school is marked, which is the reverse of
                // path 1; both steps still happen on the main thread before the task starts.
                ReadRosterByPull.readingSchoolIDs.put(schoolNode.getSchoolId(), schoolNode.getSchoolId());

                new AsyncTask<TreeNode, Void, List<TreeNode>>() {

                    @Override
                    protected List<TreeNode> doInBackground(TreeNode... params) {
                        final TreeNode schoolNode = params[0];
                        try {
                            Log.i("lujingang", "loading4");
                            new ReadRosterByPull().readDataByFileAdapter(new FileInputStream(file), schoolNode.isPermission(), schoolNode.getSchoolId(),true);

                            //从数据库中读取出来
                            ReadRosterDBData rosterDBData = ReadRosterDBData.getInstance();
                            synchronized (rosterDBData) {

                                List<TreeNode> gradeNodes = rosterDBData.readSchoolGrades(schoolNode.getSchoolId());
                                if (RosterSchoolDetailsActivity.this.schoolNode != null && schoolNode.getSchoolId().equals(RosterSchoolDetailsActivity.this.schoolNode.getSchoolId())) {
                                    //处理数据并显示
                                    return  gradeNodes;
                                }else{
                                    return null;
                                }

                            }
                        } catch (Exception e) {
                            ReadRosterByPull.readingSchoolIDs.remove(schoolNode.getSchoolId());
                        return null;}
                    }

                    @Override
                    protected void onPostExecute(List<TreeNode> schoolNodes) {
                        if(schoolNodes!=null&&gradeAdapter!=null&&grades!=null){
                            grades.clear();
                            grades.addAll(schoolNodes);
                            gradeAdapter.notifyDataSetChanged();
                        }
                        try {
                            if (myProgress != null && myProgress.isShowing()) {
                                myProgress.dismiss();
                            }
                        } catch (Exception e) {
                        }
                        super.onPostExecute(schoolNodes);
                    }
                }.execute(this.schoolNode);
            } else if (ReadRosterByPull.readingSchoolIDs.get(schoolNode.getSchoolId()) != null) {
                file.exists();
            }

        }
    }


    /**
     * The tab tags "one" and "two" are the ids that onTabChanged matches. The teacher tab starts
     * with its selected icon and the grade tab with its unselected one, and composeLayout adds the
     * two icons to imageList in that order.
     */
    public void initTab()
    {
        tabHost=getTabHost();
        tabHost.addTab(tabHost.newTabSpec("one").setIndicator(composeLayout(getString(R.string.emergency_str183), R.mipmap.by_teacher_tab1)).setContent(R.id.tab1));
        tabHost.addTab(tabHost.newTabSpec("two").setIndicator(composeLayout(getString(R.string.emergency_str184), R.mipmap.by_grade_tab2)).setContent(R.id.tab2));
        // The change listener is set later, in initListener, so selecting tab 0 here starts no
        // load.
        tabHost.setCurrentTab(0);
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            if (i == mCurSelectTabIndex) {
                try {
                    TextView tv = (TextView) tabHost.getTabWidget().getChildAt(mCurSelectTabIndex).findViewById(R.id.tab_tv);
                    Log.i("lujingang", "tv==null" + (tv == null));
                    tv.setTextColor(getResources().getColor(R.color.tab_pressed_color));
                }catch(Exception e){

                }
            } else {
                try {
                    TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(R.id.tab_tv);
                    tv.setTextColor(getResources().getColor(R.color.tab_no_pressed_color));
                }catch(Exception e){
                }

            }
        }
        // When rosterPermission is 1, the tab bar is hidden, so the user can reach only the
        // teacher tab.
        if(BusinessConstants.rosterPermission==1){
            tabHost.getTabWidget().setVisibility(View.GONE);
        }
    }



    /**
     * 组合布局
     *
     * @param tag
     *            标签名
     * @param rid
     *            图标
     */
    public View composeLayout(String tag, int rid) {
        // Returns lay_tab rather than the inflated root, after emptying lay_tab_parent. Each call
        // also appends its icon to imageList, so a call from anywhere other than initTab would
        // shift the index order that onTabChanged relies on.
        LayoutInflater inflate = LayoutInflater.from(this);
        View ret = inflate.inflate(R.layout.main_activity_tab_item, null);
        LinearLayout lay_tab_parent = (LinearLayout) ret.findViewById(R.id.lay_tab_parent);
        RelativeLayout lay_tab = (RelativeLayout) ret.findViewById(R.id.lay_tab);
        ImageView tab_img = (ImageView) ret.findViewById(R.id.tab_img);
        TextView tv_new = (TextView) ret.findViewById(R.id.tv_new);
        TextView tab_tv = (TextView) ret.findViewById(R.id.tab_tv);
        lay_tab_parent.removeAllViews();
        tab_img.setImageResource(rid);
        this.imageList.add(tab_img);
        tab_tv.setText(tag);
        return lay_tab;
    }


    @Override
    protected void onResume() {
        // Constants.mContext is pointed at this activity on every resume; if Constants.isActive is
        // false, the activity finishes right away instead of showing.
        Constants.mContext = this;
        super.onResume();
        if (!Constants.isActive) {
            finish();
        }
    }


}
