/*
 * Shows a two-level roster tree in one flat list: directory rows (teachers) and, below each
 * expanded one, its non-directory rows (sections). Expanding a teacher loads its sections on a
 * background task; getView then splices them into the shared list, and collapsing removes them
 * again. Clicking a section reads its students and the school's absence data off the main thread,
 * then opens the student screen. The other entry points first parse the school's roster XML and
 * then read grades or staff through the ReadRosterDBData singleton, locking on it. A static
 * ReadRosterByPull.readingSchoolIDs map keyed by school id keeps one parse per school, and a
 * static readingGrade map keeps one student load per section.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.emergency.ReadXML;
import com.zallania.android.mobile_emergency.app.activity.roster.PeriodActivity;
import com.zallania.android.mobile_emergency.app.activity.roster.ReadRosterByPull;
import com.zallania.android.mobile_emergency.app.activity.roster.ReadRosterDBData;
import com.zallania.android.mobile_emergency.app.activity.roster.StudentsActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.TreeNode;
import com.zallania.android.mobile_emergency.app.db.RosterDB;
import com.zallania.android.mobile_emergency.app.entity.Student;
import com.zallania.android.mobile_emergency.app.utils.BusinessConstants;
import com.zallania.jalsatec.dialog.LoadingDialog;
import com.zallania.jalsatec.dialog.MySectionDetailsDialog;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.ViewHolder;

import java.io.File;
import java.io.FileInputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows are backed directly by the nodes list, which this adapter edits in place when rows are
 * expanded or collapsed, so any holder of the same list sees those edits.
 */
public class RosterByTeacherAdapter extends BaseAdapter {
    /**
     * The list passed to the constructor, held by reference; position i in the list view is always
     * nodes.get(i).
     */
    List<TreeNode> nodes;
    Context mContext;
    /**
     * One field for every tree load in this adapter. A new load replaces the reference, so each
     * task's onPostExecute dismisses whichever dialog the field holds when that task finishes, not
     * necessarily the one it opened.
     */
    LoadingDialog myProgress;
    /**
     * Static, so it is shared by every adapter instance. A key of school id, grade, staff id and
     * section id is present while a student load for that section runs. While a key is present,
     * clicking that section again shows the dialog but starts no second load.
     */
    public static Map<String ,String> readingGrade = Collections.synchronizedMap(new HashMap<String ,String>());
    /**
     * Dialog from the most recent section click; a finished student load compares progressKey with
     * its own key before using it.
     */
    LoadingDialog readingStudentProgress;
    // Key of the section that the current dialog was opened for.
    String progressKey;

    /**
     * Stores the context used for inflating rows, dialogs and starting activities, and the node
     * list the rows are drawn from.
     */
    public RosterByTeacherAdapter(Context context, List<TreeNode> treeNodes) {
        this.mContext = context;
        this.nodes = treeNodes;
    }

    /**
     * Always null, so rows can't be fetched through the adapter; code that needs a row's node
     * reads nodes directly by position.
     */
    public Object getItem(int arg0) {
        return null;
    }

    /**
     * Every row reports id 0; rows are told apart only by their position.
     */
    public long getItemId(int arg0) {
        return 0;
    }

    /**
     * Row count follows the current size of nodes, which grows and shrinks as teachers are
     * expanded and collapsed.
     */
    public int getCount() {
        return nodes.size();
    }

    /**
     * Makes a click on the view toggle the node's expanded flag. On expand it picks one of three
     * loads for the school's grade nodes. The first applies when the roster file holds a version
     * not yet read. The second applies when data was read before but no grades are held. The third
     * applies when nothing was read yet and the node has no children.
     */
    public void initGradeItemClick(View view,final TreeNode node){
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Roster file for the school, with the account appearing twice in the path. For
                // example, account "a1" and school "12" give
                // <sd>/JalsaTec/a1/organization/a1/xml/roster/12.xml.
                File xmlFile = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/xml/roster/" + node.getSchoolId() + ".xml");

                // Only directory nodes react; a click on any other node changes nothing.
                if (node.getIsDirectory()) {
                    if (node.isExpanded()) {
                        node.setExpanded(false);
                    } else {
                        node.setExpanded(true);
                        Log.i("lujingang", "loading0");
                        // Reparse case: the version already read differs from the node's version,
                        // the file exists and its version matches. For example, read "", version
                        // "3", file version "3" lands here, not in the third case, because this
                        // test comes first.
                        if (!node.getReadedVersion().equals(node.getVersion())&&xmlFile.exists()&&node.getVersion().equals(node.getFileVersion())) {
                            // The dialog is shown before the guard below, so it also appears when
                            // another parse of this school is running and this click starts no
                            // task.
                            myProgress = new LoadingDialog(mContext, R.layout.view_tips_loading2);
                            myProgress.setCancelable(true);
                            myProgress.setCanceledOnTouchOutside(true);
                            myProgress.show();
                            Log.i("lujingang", "loading2");
                            // Only one parse per school id may run; the map entry marks a parse in
                            // progress.
                            if (ReadRosterByPull.readingSchoolIDs.get(node.getSchoolId()) == null && xmlFile.exists()) {
                                Log.i("lujingang", "loading3");
                                // The key is stored before execute, so a second click that arrives
                                // before the task starts already sees it and starts no second
                                // parse.
                                ReadRosterByPull.readingSchoolIDs.put(node.getSchoolId(), node.getSchoolId());
                                new AsyncTask<Void, Void, List<TreeNode>>() {
                                    @Override
                                    protected void onPostExecute(List<TreeNode> treeNodes) {
                                        // Null means the parse or read threw; the node keeps the
                                        // grade nodes it had.
                                        if(treeNodes!=null) {
                                            node.setGradeNodes(treeNodes);
                                        }
                                        // Any exception from dismissing the dialog or refreshing
                                        // the list is swallowed so onPostExecute always reaches
                                        // its end.
                                        try {
                                            if (myProgress != null && myProgress.isShowing()) {
                                                myProgress.dismiss();
                                            }
                                            notifyDataSetChanged();
                                        }catch (Exception e){

                                        }
                                        super.onPostExecute(treeNodes);
                                    }

                                    @Override
                                    protected List<TreeNode> doInBackground(Void... arg0) {
                                        try {
                                            Log.i("lujingang", "loading4");
                                            //获取解析学校xml的类
                                            ReadRosterByPull rostertAdapterXml = new ReadRosterByPull();
                                            // The roster XML is parsed first and the school's
                                            // grades are read through ReadRosterDBData afterwards,
                                            // both on the background thread.
                                            rostertAdapterXml.readDataByFileAdapter(new FileInputStream(xmlFile), node.isPermission(), node.getSchoolId(), true);
                                            ReadRosterDBData readRosterDBData = ReadRosterDBData.getInstance();
                                            // Locking on the singleton makes reads from this
                                            // adapter's tasks run one at a time.
                                            synchronized (readRosterDBData) {
                                                return readRosterDBData.readSchoolGrades(node.getSchoolId());
                                            }
                                        }catch (Exception e){
                                            // The school key is released here only when parsing or
                                            // reading throws; on success nothing in this adapter
                                            // removes it.
                                            if (ReadRosterByPull.readingSchoolIDs != null && ReadRosterByPull.readingSchoolIDs.get(node.getSchoolId()) != null) {
                                                ReadRosterByPull.readingSchoolIDs.remove(node.getSchoolId());
                                            }
                                        }
                                        return null;
                                    }
                                }.execute();
                            } else if (ReadRosterByPull.readingSchoolIDs.get(node.getSchoolId()) != null) {
                                if (!xmlFile.exists()) {
                                }
                            }
                        } else if(!node.getReadedVersion().equals("") && node.getGradeNodes().size()==0){
                            myProgress = new LoadingDialog(mContext, R.layout.view_tips_loading2);
                            myProgress.setCancelable(true);
                            myProgress.setCanceledOnTouchOutside(true);
                            myProgress.show();
                            // A failure in this read is not caught inside the task.
                            new AsyncTask<Void, Void, List<TreeNode>>() {
                                @Override
                                protected void onPostExecute(List<TreeNode> treeNodes) {
                                    if(treeNodes!=null) {
                                        node.setGradeNodes(treeNodes);
                                    }
                                    try {
                                        if (myProgress != null && myProgress.isShowing()) {
                                            myProgress.dismiss();
                                        }
                                        notifyDataSetChanged();
                                    }catch (Exception e){

                                    }
                                    super.onPostExecute(treeNodes);
                                }

                                @Override
                                protected List<TreeNode> doInBackground(Void... arg0) {
                                    ReadRosterDBData readRosterDBData = ReadRosterDBData.getInstance();
                                    synchronized (readRosterDBData) {
                                        return readRosterDBData.readSchoolGrades(node.getSchoolId());
                                    }
                                }
                            }.execute();
                        } else if (node.getReadedVersion().equals("") && node.getChildNodes().size() == 0) {
                            Log.i("lujingang", "loading1");
                            myProgress = new LoadingDialog(mContext, R.layout.view_tips_loading2);
                            myProgress.setCancelable(true);
                            myProgress.setCanceledOnTouchOutside(true);
                            myProgress.show();
                            Log.i("lujingang", "loading2");
                            if (ReadRosterByPull.readingSchoolIDs.get(node.getSchoolId()) == null && xmlFile.exists()) {
                                Log.i("lujingang", "loading3");
                                ReadRosterByPull.readingSchoolIDs.put(node.getSchoolId(), node.getSchoolId());
                                new AsyncTask<Void, Void, List<TreeNode>>() {
                                    @Override
                                    protected void onPostExecute(List<TreeNode> treeNodes) {
                                        if(treeNodes!=null) {
                                            node.setGradeNodes(treeNodes);
                                        }
                                        try {
                                            if (myProgress != null && myProgress.isShowing()) {
                                                myProgress.dismiss();
                                            }
                                            notifyDataSetChanged();
                                        }catch (Exception e){

                                        }
                                        super.onPostExecute(treeNodes);
                                    }

                                    @Override
                                    protected List<TreeNode> doInBackground(Void... arg0) {
                                        try {
                                            Log.i("lujingang", "loading4");
                                            //获取解析学校xml的类
                                            ReadRosterByPull rostertAdapterXml = new ReadRosterByPull();
                                            rostertAdapterXml.readDataByFileAdapter(new FileInputStream(xmlFile), node.isPermission(), node.getSchoolId(), true);
                                            ReadRosterDBData readRosterDBData = ReadRosterDBData.getInstance();
                                            synchronized (readRosterDBData) {
                                                return readRosterDBData.readSchoolGrades(node.getSchoolId());
                                            }
                                        }catch (Exception e){
                                            if (ReadRosterByPull.readingSchoolIDs != null && ReadRosterByPull.readingSchoolIDs.get(node.getSchoolId()) != null) {
                                                ReadRosterByPull.readingSchoolIDs.remove(node.getSchoolId());
                                            }
                                        }
                                        return null;
                                    }
                                }.execute();
                            } else if (ReadRosterByPull.readingSchoolIDs.get(node.getSchoolId()) != null) {
                                if (!xmlFile.exists()) {
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Loads the staff nodes under a school node, choosing among the same three cases as the grade
     * click, but appends results with addChilds and doesn't toggle expansion. Here the dialog is
     * created only after the guard passes, so no dialog appears when the school is already being
     * parsed. When the node already has children and the reparse test fails, nothing is loaded.
     */
    public void initTeacherData(final TreeNode node){
        File xmlFile = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/xml/roster/" + node.getSchoolId() + ".xml");
        // Reparse case, same test as on expand: the file version matches the node's version but
        // differs from the version already read.
        if (!node.getReadedVersion().equals(node.getVersion())&&xmlFile.exists()&&node.getVersion().equals(node.getFileVersion())) {
            if (ReadRosterByPull.readingSchoolIDs.get(node.getSchoolId()) == null && xmlFile.exists()) {
                ReadRosterByPull.readingSchoolIDs.put(node.getSchoolId(), node.getSchoolId());
                myProgress = new LoadingDialog(mContext, R.layout.view_tips_loading2);
                myProgress.setCancelable(true);
                myProgress.setCanceledOnTouchOutside(true);
                myProgress.show();
                new AsyncTask<Void, Void, List<TreeNode>>() {
                    @Override
                    protected void onPostExecute(List<TreeNode> treeNodes) {
                        if(treeNodes!=null) {
                            // Staff nodes are added to the node's existing children rather than
                            // replacing them.
                            node.addChilds(treeNodes);
                        }
                        try {
                            if (myProgress != null && myProgress.isShowing()) {
                                myProgress.dismiss();
                            }
                            notifyDataSetChanged();
                        }catch (Exception e){

                        }
                        super.onPostExecute(treeNodes);
                    }

                    @Override
                    protected List<TreeNode> doInBackground(Void... arg0) {
                        try {
                            //获取解析学校xml的类
                            ReadRosterByPull rostertAdapterXml = new ReadRosterByPull();
                            rostertAdapterXml.readDataByFileAdapter(new FileInputStream(xmlFile), node.isPermission(), node.getSchoolId(), true);
                            ReadRosterDBData readRosterDBData = ReadRosterDBData.getInstance();
                            synchronized (readRosterDBData) {
                                boolean  isPermission = node.isPermission();
                                Log.i("lujingang", "isPermission=" + isPermission + "BusinessConstants.rosterPermission=" + BusinessConstants.rosterPermission + "BusinessConstants.teacherId=" + BusinessConstants.teacherId);
                                // Which staff are returned: rosterPermission 1 gives only the
                                // teacher with BusinessConstants.teacherId. Otherwise a node with
                                // permission gives that one teacher unless rosterPermission is 3,
                                // and every other case gives all staff. For example,
                                // rosterPermission 2 with isPermission true gives one teacher;
                                // rosterPermission 3 with isPermission true gives all staff.
                                if (BusinessConstants.rosterPermission != 1){
                                    if(isPermission&&BusinessConstants.rosterPermission!=3) {
                                        return readRosterDBData.readSchoolOneStaff(node.getSchoolId(), BusinessConstants.teacherId);
                                    }
                                    else{
                                        return readRosterDBData.readSchoolStaffs(node.getSchoolId());
                                    }
                                }
                                else{
                                    return readRosterDBData.readSchoolOneStaff(node.getSchoolId(), BusinessConstants.teacherId);
                                }
                            }
                        }catch (Exception e){
                            // As on expand, the school key is freed only when an exception is
                            // thrown.
                            if (ReadRosterByPull.readingSchoolIDs != null && ReadRosterByPull.readingSchoolIDs.get(node.getSchoolId()) != null) {
                                ReadRosterByPull.readingSchoolIDs.remove(node.getSchoolId());
                            }
                        }
                        return null;
                    }
                }.execute();
            }
        } else {
            // Read before but no children held: staff are read from the database without reparsing
            // and without the per-school guard.
            if(!node.getReadedVersion().equals("")){
                if(node.getChildNodes().size()==0){
                    myProgress = new LoadingDialog(mContext, R.layout.view_tips_loading2);
                    myProgress.setCancelable(true);
                    myProgress.setCanceledOnTouchOutside(true);
                    myProgress.show();
                    new AsyncTask<Void, Void, List<TreeNode>>() {
                        @Override
                        protected void onPostExecute(List<TreeNode> treeNodes) {
                            if(treeNodes!=null) {
                                node.addChilds(treeNodes);
                            }
                            try {
                                if (myProgress != null && myProgress.isShowing()) {
                                    myProgress.dismiss();
                                }
                                notifyDataSetChanged();
                            }catch (Exception e){

                            }
                            super.onPostExecute(treeNodes);
                        }

                        @Override
                        protected List<TreeNode> doInBackground(Void... arg0) {
                            // The same staff choice as in the reparse case, applied to what is
                            // already in the database; failures here are not caught.
                            ReadRosterDBData readRosterDBData = ReadRosterDBData.getInstance();
                            synchronized (readRosterDBData) {
                                boolean  isPermission = node.isPermission();
                                Log.i("lujingang", "isPermission=" + isPermission + "BusinessConstants.rosterPermission=" + BusinessConstants.rosterPermission + "BusinessConstants.teacherId=" + BusinessConstants.teacherId);
                                if (BusinessConstants.rosterPermission != 1){
                                    if(isPermission&&BusinessConstants.rosterPermission!=3) {
                                        return readRosterDBData.readSchoolOneStaff(node.getSchoolId(), BusinessConstants.teacherId);
                                    }
                                    else{
                                        return readRosterDBData.readSchoolStaffs(node.getSchoolId());
                                    }
                                }
                                else{
                                    return readRosterDBData.readSchoolOneStaff(node.getSchoolId(), BusinessConstants.teacherId);
                                }
                            }
                        }
                    }.execute();
                }
            }
            else{
                // Never read and no children: parse then read, guarded so only one parse per
                // school runs.
                if(node.getChildNodes().size()==0){
                    if (ReadRosterByPull.readingSchoolIDs.get(node.getSchoolId()) == null && xmlFile.exists()) {
                        ReadRosterByPull.readingSchoolIDs.put(node.getSchoolId(), node.getSchoolId());
                        myProgress = new LoadingDialog(mContext, R.layout.view_tips_loading2);
                        myProgress.setCancelable(true);
                        myProgress.setCanceledOnTouchOutside(true);
                        myProgress.show();
                        new AsyncTask<Void, Void, List<TreeNode>>() {
                            @Override
                            protected void onPostExecute(List<TreeNode> treeNodes) {
                                if(treeNodes!=null) {
                                    node.addChilds(treeNodes);
                                }
                                try {
                                    if (myProgress != null && myProgress.isShowing()) {
                                        myProgress.dismiss();
                                    }
                                    notifyDataSetChanged();
                                }catch (Exception e){

                                }
                                super.onPostExecute(treeNodes);
                            }

                            @Override
                            protected List<TreeNode> doInBackground(Void... arg0) {
                                try {
                                    //获取解析学校xml的类
                                    ReadRosterByPull rostertAdapterXml = new ReadRosterByPull();
                                    rostertAdapterXml.readDataByFileAdapter(new FileInputStream(xmlFile), node.isPermission(), node.getSchoolId(), true);
                                    ReadRosterDBData readRosterDBData = ReadRosterDBData.getInstance();
                                    synchronized (readRosterDBData) {
                                        boolean  isPermission = node.isPermission();
                                        Log.i("lujingang", "isPermission=" + isPermission + "BusinessConstants.rosterPermission=" + BusinessConstants.rosterPermission + "BusinessConstants.teacherId=" + BusinessConstants.teacherId);
                                        if (BusinessConstants.rosterPermission != 1){
                                            if(isPermission&&BusinessConstants.rosterPermission!=3) {
                                                return readRosterDBData.readSchoolOneStaff(node.getSchoolId(), BusinessConstants.teacherId);
                                            }
                                            else{
                                                return readRosterDBData.readSchoolStaffs(node.getSchoolId());
                                            }
                                        }
                                        else{
                                            return readRosterDBData.readSchoolOneStaff(node.getSchoolId(), BusinessConstants.teacherId);
                                        }
                                    }
                                }catch (Exception e){
                                    if (ReadRosterByPull.readingSchoolIDs != null && ReadRosterByPull.readingSchoolIDs.get(node.getSchoolId()) != null) {
                                        ReadRosterByPull.readingSchoolIDs.remove(node.getSchoolId());
                                    }
                                }
                                return null;
                            }
                        }.execute();
                    } else if (ReadRosterByPull.readingSchoolIDs.get(node.getSchoolId()) != null) {
                        if (!xmlFile.exists()) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Toggles a teacher row. Collapsing removes the rows after it; expanding only marks the node
     * and may start a section load, while getView inserts the children into the list.
     */
    public void initSections(final TreeNode node,ImageView iv_dir_icon,int position){
        if(node.isExpanded()) {//展开
            node.setExpanded(false);
            // Removes consecutive non-directory rows after the teacher, stopping at the next
            // directory row or the list end. For nodes [T1, S1, S2, T2], collapsing T1 at position
            // 0 removes S1, then S2, and stops at T2, leaving [T1, T2].
            for (int ii = position + 1; ii < nodes.size(); ii++) {
                if (!nodes.get(ii).getIsDirectory()) {
                    nodes.remove(ii);
                    // Removal shifts the next row into index ii, so the index is stepped back to
                    // test that row.
                    ii--;
                } else {
                    break;
                }
            }
            iv_dir_icon.setImageResource(R.mipmap.close_icon);
            notifyDataSetChanged();
        } else {//关闭
            node.setExpanded(true);
            iv_dir_icon.setImageResource(R.mipmap.open_icon);
            // Sections are fetched only for a level-1 node that has no children yet; a node
            // expanded again after a collapse reuses the children it already holds.
            if (node.getLevel() == 1 && node.getChildNodes().size() == 0) {//加载该老师的班级信息
                myProgress = new LoadingDialog(mContext, R.layout.view_tips_loading2);
                myProgress.setCancelable(true);
                myProgress.setCanceledOnTouchOutside(true);
                myProgress.show();
                new AsyncTask<Void, Void, List<TreeNode>>() {
                    @Override
                    protected void onPostExecute(List<TreeNode> treeNodes) {
                        if(treeNodes!=null) {
                            // Adding the children doesn't place them in the list; the refresh that
                            // follows runs getView, which inserts them after the teacher row.
                            node.addChilds(treeNodes);
                        }
                        try {
                            if (myProgress != null && myProgress.isShowing()) {
                                myProgress.dismiss();
                            }
                            notifyDataSetChanged();
                        }catch (Exception e){

                        }
                        super.onPostExecute(treeNodes);
                    }

                    @Override
                    protected List<TreeNode> doInBackground(Void... arg0) {
                        try {
                            ReadRosterDBData readRosterDBData = ReadRosterDBData.getInstance();
                            synchronized (readRosterDBData) {
                                // Sections are read for this node's school and staff id; an
                                // exception leaves the result null and the node's children
                                // unchanged.
                                return readRosterDBData.readSections(node.getSchoolId(), node.getStaffId());
                            }
                        }catch (Exception e){

                        }
                        return null;
                    }
                }.execute();
            }
            // Runs at once so the row redraws; when children were loaded earlier, getView inserts
            // them on this pass without waiting for a task.
            notifyDataSetChanged();
        }
    }

    /**
     * Binds one row and, for an expanded teacher whose children are not yet in the list, inserts
     * them into nodes right after it. Because the list changes inside getView, every call relies
     * on the check below to avoid inserting the same children twice.
     */
    public View getView(final int postion, View convertView, ViewGroup parent) {
        // A recycled row view is reused; every field and listener below is set again because the
        // old row may have been for another node.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.roster_by_teacher_adapter_item, null);
        }
        final ImageView iv_dir_icon = ViewHolder.get(convertView, R.id.iv_dir_icon);
        final LinearLayout layItem = ViewHolder.get(convertView, R.id.lay_item);
        final RelativeLayout laySection = ViewHolder.get(convertView, R.id.lay_section);
        final LinearLayout layTeacher = ViewHolder.get(convertView, R.id.lay_teacher);
        final TextView tvTeacher = ViewHolder.get(convertView, R.id.tv_teacher);
        final TextView tvSection = ViewHolder.get(convertView, R.id.tv_section);
        ImageView ivShowDetails = ViewHolder.get(convertView, R.id.iv_show_details);
        float leftPaddingTwo = mContext.getResources().getDimension(R.dimen.item_left_padding);
        float leftPaddingThree = mContext.getResources().getDimension(R.dimen.item_left_padding);
        float rightPaddingTwo = mContext.getResources().getDimension(R.dimen.item_right_padding);
        float rightPaddingThree = mContext.getResources().getDimension(R.dimen.item_right_padding);
        float dirIconWidth = mContext.getResources().getDimension(R.dimen.check_icon_width);
        final TreeNode node = nodes.get(postion);
        // Teacher rows show the teacher layout and hide the section layout; section rows do the
        // reverse.
        if(node.getIsDirectory()) {
            layTeacher.setVisibility(View.VISIBLE);
            laySection.setVisibility(View.GONE);
            tvTeacher.setText(node.getTitle());
            if (node.isExpanded()) {
                iv_dir_icon.setImageResource(R.mipmap.open_icon);
                //判断是否加载过该父栏目下的数据
                if ((node.isExpanded()) && node.getChildNodes().size() > 0) {
                    if (postion < nodes.size() - 1) {
                        if (nodes.get(postion + 1).getIsDirectory()) {
                            nodes.addAll(postion + 1, node.getChildNodes());
                            notifyDataSetChanged();
                        }
                    } else {
                        nodes.addAll(postion + 1, node.getChildNodes());
                        notifyDataSetChanged();
                    }
                }
            } else {
                iv_dir_icon.setImageResource(R.mipmap.close_icon);
            }
            //给每个item增加点击事件
            layTeacher.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initSections(node,iv_dir_icon,postion);
                }
            });
        }
        else {
            // Section row: tapping the row opens its students, and tapping the details icon shows
            // the section's details.
            layTeacher.setVisibility(View.GONE);
            laySection.setVisibility(View.VISIBLE);
            tvSection.setText(node.getTitle());
            laySection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                // The dialog is shown on every click, even when the section's key is already present
                // and no task starts; the running load then opens the section.
                final String key = node.getSchoolId()+node.getGrade()+node.getStaffId()+node.getSectionId();
                // Each click replaces the dialog and progressKey. If section A is clicked and then
                // section B before A's load ends, A's finished task fails the key check and opens
                // nothing, while B's opens.
                readingStudentProgress = new LoadingDialog(mContext, R.layout.view_tips_loading2);
                progressKey = key;
                readingStudentProgress.setCancelable(true);
                readingStudentProgress.setCanceledOnTouchOutside(true);
                readingStudentProgress.show();
                // Only the presence of the key matters; the empty string is never read back.
                if(readingGrade.get(key)==null) {
                    readingGrade.put(key, "");
                    // The node is passed through execute, so doInBackground reads ids from its
                    // parameter, while onPostExecute uses the captured node for the intent extras.
                    new AsyncTask<TreeNode, Void, List<Student>>() {
                        @Override
                        protected void onPostExecute(List<Student> students) {
                            // The student screen opens only if the dialog is still showing and was
                            // opened for this section. If the user cancels the dialog during the
                            // load, the students are read but no screen opens.
                            if (readingStudentProgress != null && readingStudentProgress.isShowing() && key.equals(progressKey)) {
                                readingStudentProgress.dismiss();
                                // The student list goes to the next screen through static fields
                                // on PeriodActivity, not the intent, and the sort type is reset to
                                // 0 before it opens.
                                PeriodActivity.students = students;
                                Intent intent = new Intent();
                                intent.putExtra("period", node.getPeriod());
                                intent.putExtra("staffId", node.getStaffId());
                                intent.putExtra("roomId", node.getRoomId());
                                intent.putExtra("course", node.getCourse());
                                intent.putExtra("sectionName", node.getTitle());
                                intent.putExtra("schoolId", node.getSchoolId() + "");
                                intent.putExtra("sectionId", node.getSectionId() + "");
                                if (node != null) {
                                    intent.putExtra("selectedNode", node);
                                }
                                PeriodActivity.sortType = 0;
                                intent.setClass(mContext, StudentsActivity.class);
                                mContext.startActivity(intent);
                            }
                            super.onPostExecute(students);
                        }

                        @Override
                        protected List<Student> doInBackground(TreeNode... treeNodes) {
                            // The section's school, staff and section ids pick the students read
                            // from the local roster database.
                            TreeNode vec = treeNodes[0];
                            String schoolId = vec.getSchoolId();
                            String staffId = vec.getStaffId();
                            String sectionId = vec.getSectionId();
                            //从本地数据库读取该班级的学生
                            RosterDB rosterDB = new RosterDB(mContext);
                            List<Student> students = rosterDB.readRosterStudentsBySection(Constants.account, schoolId, staffId, sectionId, "");
                            // Absence data is loaded at most once per school; when
                            // ReadXML.allAbsenceStudents already has an entry for the school, this
                            // whole block is skipped.
                            if (ReadXML.allAbsenceStudents.get(schoolId) == null) {
                                File absencefile = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/xml/absence/" + schoolId + ".xml");
                                Log.i("lujingang", "absencefile.exists=" + absencefile.exists());
                                // The per-school absence file is tried first; the absence list
                                // file is used only when that file is missing.
                                if (absencefile.exists()) {
                                    FileInputStream fileInputStream = null;
                                    try {
                                        fileInputStream = new FileInputStream(absencefile);
                                        ReadXML readXML = new ReadXML();
                                        readXML.readLocalAbsenceXml_V3_0(fileInputStream);
                                    } catch (Exception e) {
                                        // A per-school file that fails to parse is deleted, so the
                                        // next click for this school takes the list path instead.
                                        absencefile.delete();
                                        Log.i("lujingang", "readLocalAbsenceXml_V3_0 error=" + e.getMessage() + e.toString());
                                    }
                                }
                                else{
                                    try {
                                        File absenceListXmlFile = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/xml/absence_list.xml");
                                        boolean isExist = false;
                                        // The list path is taken only when the school id matches
                                        // an entry in allAbsenceUnitsListUrls after trimming; with
                                        // a null list or no match, nothing is loaded.
                                        if (ReadXML.allAbsenceUnitsListUrls != null) {
                                            for (int i = 0; i < ReadXML.allAbsenceUnitsListUrls.size(); i++) {
                                                if (ReadXML.allAbsenceUnitsListUrls.get(i).trim().equals(schoolId)) {
                                                    isExist = true;
                                                    break;
                                                }
                                            }
                                        }
                                        if (absenceListXmlFile.exists()&&isExist) {
                                            FileInputStream fileInputStream = null;
                                            try {
                                                fileInputStream = new FileInputStream(absenceListXmlFile);
                                                ReadXML tree = new ReadXML();
                                                tree.readAbsenceListXml(fileInputStream);
                                                Thread.sleep(5000);
                                            } catch (Exception e) {
                                            }
                                            // After the list is read, the per-school file is
                                            // checked again at the same path and parsed if it now
                                            // exists.
                                            File absenceXmlFile = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/xml/absence/" + schoolId + ".xml");
                                            Log.i("lujingang", "absencefile.exists=" + absencefile.exists());
                                            if (absenceXmlFile.exists()) {
                                                FileInputStream fileInputStream2 = null;
                                                try {
                                                    fileInputStream2 = new FileInputStream(absenceXmlFile);
                                                    ReadXML readXML3 = new ReadXML();
                                                    readXML3.readLocalAbsenceXml_V3_0(fileInputStream2);
                                                } catch (Exception e) {
                                                    if (absenceXmlFile != null) {
                                                        // As above, a file that fails to parse is removed.
                                                        absenceXmlFile.delete();
                                                    }
                                                    Log.i("lujingang", "readLocalAbsenceXml_V3_0 error=" + e.getMessage() + e.toString());
                                                }
                                            }
                                        }
                                    }catch (Exception e){

                                    }
                                }
                            }
                            // The section key is cleared only after the students and absence data
                            // are read, so that section stays blocked until then.
                            readingGrade.remove(key);
                            // The students are returned even when absence loading failed; absence
                            // errors never block the student screen.
                            return students;
                        }
                    }.execute(node);
                }
                }
            });

            // The details icon opens a section details dialog built from this node, with an OK
            // button that only dismisses it.
            ivShowDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MySectionDetailsDialog.Builder builder = new MySectionDetailsDialog.Builder(mContext);
                    builder.setTitle(R.string.emergency_str357);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }

                    });
                    builder.setIsNeedDissmissNegativeBtn(true);
                    MySectionDetailsDialog dialog = builder.create(node);
                    dialog.show();
                }
            });
        }

        // The same view is returned whether it was inflated here or recycled.
        return convertView;
    }

}
