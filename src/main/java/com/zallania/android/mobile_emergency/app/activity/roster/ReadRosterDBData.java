/*
 * Builds the roster trees from the local roster database, filtered by the day in
 * ReadRosterByPull.rosterTreeDay and by BusinessConstants.rosterPermission. readAllSchoolNodes
 * fills the day map and loads two fresh school lists. It attaches staff children to the first and
 * grade children to the second, reusing children and expanded state from the previous lists kept
 * in ReadRosterByPull. It then publishes both lists and messages the activity handlers. The other
 * read methods load children for one school or grade. All state is static and shared, so
 * Constants.mContext and Constants.account must be set before any call.
 */
package com.zallania.android.mobile_emergency.app.activity.roster;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.ReadXML;
import com.zallania.android.mobile_emergency.app.activity.school_contact.TreeNode;
import com.zallania.android.mobile_emergency.app.db.RosterDB;
import com.zallania.android.mobile_emergency.app.utils.BusinessConstants;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.log.MyLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Stateless apart from the lazily created singleton; every method reads and writes static fields
 * of other classes and opens its own RosterDB on Constants.mContext.
 */
public class ReadRosterDBData {
    private static ReadRosterDBData readRosterDBData;

    /**
     * Synchronized so concurrent first calls still create a single instance; readAllSchoolNodes
     * calls its helpers through this static field, so it is expected to have been created here
     * first.
     */
    public static synchronized ReadRosterDBData getInstance() {
        if (readRosterDBData == null) {
            readRosterDBData = new ReadRosterDBData();
        }

        return readRosterDBData;
    }

    /**
     * Refreshes ReadRosterByPull.dayAlainMap from the account's stored day JSON without rebuilding
     * any tree, and tells PeriodActivity when there are no day keys at all.
     */
    public void checkDayAlainsAndUpdateTitle() {
        RosterDB rosterDB = new RosterDB(Constants.mContext);
        String dayalain = rosterDB.getSchoolDayAlains(Constants.account);
        List<String> alainList = new ArrayList<String>();
        try {

            // The stored value is a JSON object of day key to label; an empty or malformed string
            // throws here and leaves alainList empty.
            JSONObject jsonObj = new JSONObject(dayalain);
            Iterator it = jsonObj.keys();
            while (it.hasNext()) {
                String keys = it.next().toString();
                String values = jsonObj.getString(keys);
                // A key with an empty label maps to itself, so for example {"Mon":""} stores Mon
                // -> Mon.
                if (values == null || values.equals("")) {
                    values = "" + keys;
                }
                Log.i("lujingang", "jsonArray.length key=" + keys + "" + "value=" + values);
                // Blank keys are neither stored nor counted, so an object holding only blank keys
                // is treated the same as no data.
                if (!keys.trim().equals("")) {
                    ReadRosterByPull.dayAlainMap.put(keys, values);
                    alainList.add(keys);
                }
            }
        } catch (Exception e) {
            Log.i("lujingang", "jsonArray.length error=" + e.toString());
        }
        // Zero usable keys also covers a parse failure; the map is cleared only when a
        // PeriodActivity handler exists, and existing entries are otherwise overwritten key by
        // key, never removed.
        if (alainList.size() == 0) {
            if (PeriodActivity.handler != null) {
                ReadRosterByPull.dayAlainMap.clear();
                PeriodActivity.handler.sendEmptyMessage(30);
            }

        }
    }

    /**
     * Call order matters: the day map and rosterTreeDay are set first, the new lists are built
     * against the previous ReadRosterByPull lists, and only at the end are those static lists
     * replaced and the handlers notified.
     */
    public void readAllSchoolNodes() {
        RosterDB rosterDB = new RosterDB(Constants.mContext);

        String dayalain = rosterDB.getSchoolDayAlains(Constants.account);
        MyLog.write("readAllSchoolNodes", "dayalain=" + dayalain);
        // The selected day is loaded from the per-account preferences only when nothing is
        // selected yet, keyed by today's date in the pattern below; if no entry exists it stays
        // empty.
        if (ReadRosterByPull.rosterTreeDay.equals("")) {
            if (Constants.mContext != null) {
                SharedPreferences saveRosterInfo = Constants.mContext.getSharedPreferences("roster" + Constants.account, Context.MODE_PRIVATE);
                Date currentDate = new Date();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-dd-MM");

                ReadRosterByPull.rosterTreeDay = saveRosterInfo.getString("" + dateFormat.format(currentDate), "");
                // 无dayalain时清空保存的roster信息
                if (dayalain == null || dayalain.equals("")) {
                    SharedPreferences.Editor editor = saveRosterInfo.edit();
                    editor.clear();
                    editor.commit();
                    if (Constants.mContext != null && Constants.mContext instanceof PeriodActivity) {
                        if (PeriodActivity.handler != null)
                            PeriodActivity.handler.sendEmptyMessage(25);
                    }
                }
            }
        }
        try {
            JSONObject jsonObj = new JSONObject(dayalain);
            Iterator it = jsonObj.keys();
            while (it.hasNext()) {
                String keys = it.next().toString();
                String values = jsonObj.getString(keys);
                if (values == null || values.equals("")) {
                    values = "" + keys;
                }
                Log.i("lujingang", "jsonArray.length key=" + keys + "" + "value=" + values);
                if (!keys.trim().equals("")) {
                    ReadRosterByPull.dayAlainMap.put(keys, values);
                }
            }
            // Message 29 is sent only when the JSON parsed without error, while message 26 below
            // is sent in every case.
            if (Constants.mContext != null && Constants.mContext instanceof PeriodActivity) {
                if (PeriodActivity.handler != null)
                    PeriodActivity.handler.sendEmptyMessage(29);
            }
        } catch (Exception e) {
            Log.i("lujingang", "jsonArray.length error=" + e.toString());
        }
        if (Constants.mContext != null && Constants.mContext instanceof PeriodActivity) {
            if (PeriodActivity.handler != null)
                PeriodActivity.handler.sendEmptyMessage(26);
        }

        SharedPreferences shared = Constants.mContext.getSharedPreferences("roster_permission" + Constants.account, Context.MODE_PRIVATE);
        String permissionRosterUnit = shared.getString("permissionRosterUnit", "");

        // Two separate lists are loaded on purpose: schoolNodes receives staff children and
        // schoolNodes2 receives grade children, so the two trees never share child lists.
        List<TreeNode> schoolNodes = rosterDB.getSchoolNodesNoChild(ReadRosterByPull.rosterTreeDay, Constants.account);
        List<TreeNode> schoolNodes2 = rosterDB.getSchoolNodesNoChild(ReadRosterByPull.rosterTreeDay, Constants.account);
        boolean isRostersNoUpdated = false;
        //判断学校树是否需要升级
        for (int i = 0; i < schoolNodes.size(); i++) {
            //数据库版本号与文件版本不一致，或者未读取且文件不存在则需更新
            Log.i("lujingang", "readAllSchoolNodes3");
            TreeNode treenode = schoolNodes.get(i);
            File file = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/xml/roster/" + treenode.getSchoolId() + ".xml");
            Log.i("lujingang", "node.getVersion=" + treenode.getVersion() + "node.getFileVersion()=" + treenode.getFileVersion()
                    + "node.getReadedVersion()=" + treenode.getReadedVersion() + " " + file.exists() + "getMyDays()=" + treenode.getMyDays() + "rosterTreeDay="
                    + ReadRosterByPull.rosterTreeDay);
            // One stale school is enough to flag the whole roster for update, hence the break; a
            // school needs updating when its database version differs from its file version, or
            // when it was never read and its XML file is absent.
            if (!treenode.getVersion().equals(treenode.getFileVersion()) ||
                    (treenode.getReadedVersion().equals("") && !file.exists())) {
                isRostersNoUpdated = true;
                break;
            }
        }
        ReadXML.isRosterNeedUpdate = isRostersNoUpdated;
        //根据权限刷新staff
        for (int i = 0; i < schoolNodes.size(); i++) {
            TreeNode treenode = schoolNodes.get(i);
            // With permission 1 or 2, a school already read whose days do not include the selected
            // day is dropped; i is decremented so the next school, shifted into slot i, is not
            // skipped.
            if ((BusinessConstants.rosterPermission == 1 || BusinessConstants.rosterPermission == 2) && !treenode.getReadedVersion().equals("") &&
                    !treenode.getMyDays().contains(ReadRosterByPull.rosterTreeDay)) {
                schoolNodes.remove(i);
                i--;
                continue;
            }
            // Only the first non-empty post URL is kept, and only while PeriodActivity.rosterUrl
            // is still empty.
            if (!treenode.getPostUrl().equals("") && PeriodActivity.rosterUrl.equals("")) {
                PeriodActivity.rosterUrl = treenode.getPostUrl();
            }
            MyLog.write("luijngang", "staffs.szi=" + treenode.isPermission() + "node=" + treenode.getTitle() + " " + treenode.getIsHasSchoolData() + "rosterPermission="
                    + BusinessConstants.rosterPermission);
            // Schools the user may see in full, or without school data, get their children from
            // the previous tree; otherwise only the teacher's own staff entry is shown.
            if ((BusinessConstants.rosterPermission != 1 && (!treenode.isPermission()
                    || BusinessConstants.rosterPermission == 3))
                    || !treenode.getIsHasSchoolData().equals("1")) {
                try {
                    for (int j = 0; j < ReadRosterByPull.schooltreeNodes1.size(); j++) {
                        TreeNode treenode2 = ReadRosterByPull.schooltreeNodes1.get(j);
                        if (treenode2.getSchoolId().equals(treenode.getSchoolId())) {
                            // Children are reused only when the previous node had them at the same
                            // version; a previous node that was expanded but empty is reloaded
                            // from the database, provided the school was read before.
                            if (treenode2.getChildNodes().size() > 0 && treenode2.getVersion().equals(treenode.getVersion())) {
                                treenode.getChildNodes().addAll(treenode2.getChildNodes());
                            } else if (treenode2.getChildNodes().size() == 0 && treenode2.isExpanded()
                                    && !treenode.getReadedVersion().equals("")) {
                                try {
                                    boolean isPermission = treenode2.isPermission();
                                    Log.i("lujingang", "isPermission=" + isPermission + "BusinessConstants.rosterPermission="
                                            + BusinessConstants.rosterPermission + "BusinessConstants.teacherId=" + BusinessConstants.teacherId);
                                    // Same permission test as above but on the previous node's
                                    // permission flag: the full staff list when allowed, otherwise
                                    // only the entry for BusinessConstants.teacherId.
                                    if (BusinessConstants.rosterPermission != 1 && (!isPermission || BusinessConstants.rosterPermission == 3)) {
                                        List<TreeNode> childs = readRosterDBData.readSchoolStaffs(treenode.getSchoolId());
                                        treenode.getChildNodes().addAll(childs);
                                    } else {
                                        List<TreeNode> childs = readRosterDBData.readSchoolOneStaff(treenode.getSchoolId(), BusinessConstants.teacherId);
                                        treenode.getChildNodes().addAll(childs);
                                    }
                                } catch (Exception e) {
                                }
                            }
                            // Carrying the expanded flag keeps an open school open across a
                            // rebuild.
                            if (treenode2.isExpanded()) {
                                treenode.setExpanded(true);
                            }

                        }
                    }
                } catch (Exception e) {

                }
            } else {
                // Staff entries are filtered by day with the same rule as readSchoolStaffs, and a
                // school with no remaining entry is removed from the staff tree.
                List<TreeNode> staffs = rosterDB.getOneStaff(Constants.account, treenode.getSchoolId(), BusinessConstants.teacherId);
                Log.i("luijngang", "staffs.szi=" + staffs.size());
                for (int j = 0; j < staffs.size(); j++) {
                    String myDays = staffs.get(j).getMyDays();
                    Log.i("luijngang", "staffs.myDays=" + myDays);
                    if (!myDays.equals("") && !ReadRosterByPull.rosterTreeDay.equals("")
                            && !myDays.toLowerCase().contains(ReadRosterByPull.rosterTreeDay.toLowerCase())) {
                        staffs.remove(j);
                        j--;
                    } else {
                        if (ReadRosterByPull.rosterTreeDay.equals("")) {
                            if (!myDays.equals("")) {
                                staffs.remove(j);
                                j--;
                            }
                        }
                    }
                }

                if (staffs.size() == 0) {
                    schoolNodes.remove(i);
                    i--;
                } else {
                    treenode.getChildNodes().addAll(staffs);
                }
            }
        }

        // Same reuse-or-reload logic as the staff tree, applied to grade children of the second
        // list using the previous schooltreeNodes2.
        for (int i = 0; i < schoolNodes2.size(); i++) {
            TreeNode treenode = schoolNodes2.get(i);
            try {
                for (int j = 0; j < ReadRosterByPull.schooltreeNodes2.size(); j++) {
                    TreeNode treenode2 = ReadRosterByPull.schooltreeNodes2.get(j);
                    if (treenode2.getSchoolId().equals(treenode.getSchoolId())) {

                        //如果已经读取了children，比较两者版本号
                        if (treenode2.getGradeNodes().size() > 0 && treenode2.getVersion().equals(treenode.getVersion())) {
                            treenode.getGradeNodes().addAll(treenode2.getGradeNodes());
                        } else if (treenode2.getGradeNodes().size() == 0 && treenode2.isExpanded()
                                && !treenode.getReadedVersion().equals("")) {
                            List<TreeNode> childs = readRosterDBData.readSchoolGrades(treenode.getSchoolId());
                            treenode.getGradeNodes().addAll(childs);
                        }
                        if (treenode2.isExpanded()) {
                            treenode.setExpanded(true);
                        }
                    }
                }
            } catch (Exception e) {

            }
        }

        // Replacing the static lists only after both loops lets the loops read the previous trees;
        // the handler messages then signal that new lists are available.
        ReadRosterByPull.schooltreeNodes1 = schoolNodes;
        ReadRosterByPull.schooltreeNodes2 = schoolNodes2;
        if (BusinessMainActivity.handler != null) {
            BusinessMainActivity.handler.sendEmptyMessage(11);
        }
        if (PeriodActivity.handler != null) {
            PeriodActivity.handler.sendEmptyMessage(15);
        }
    }

    /**
     * Returns every staff node of the school that applies to the selected day. An entry with empty
     * myDays is always kept. With a day selected, say mon, "Mon,Tue" is kept by a case-insensitive
     * substring match and "Wed" is removed. With no day selected, only entries with empty myDays
     * remain.
     */
    public List<TreeNode> readSchoolStaffs(String id) {
        Log.i("lujingang", "readSchoolStaffs schoolId=" + id);

        List<TreeNode> grades = new ArrayList<TreeNode>();
        RosterDB rosterDB = new RosterDB(Constants.mContext);
        List<TreeNode> staffs = rosterDB.getStaffs(Constants.account, id);

        Log.i("lujingang", "readSchoolStaffs staffs.size=" + staffs.size());
        for (int j = 0; j < staffs.size(); j++) {
            String myDays = staffs.get(j).getMyDays();
            if (!myDays.equals("") && !ReadRosterByPull.rosterTreeDay.equals("")
                    && !myDays.toLowerCase().contains(ReadRosterByPull.rosterTreeDay.toLowerCase())) {
                // Stepping j back after a removal keeps the element that shifted into slot j from
                // being skipped.
                staffs.remove(j);
                j--;
            } else {
                if (ReadRosterByPull.rosterTreeDay.equals("")) {
                    if (!myDays.equals("")) {
                        staffs.remove(j);
                        j--;
                    }
                }
            }
        }
        return staffs;
    }

    /**
     * Same day filter as readSchoolStaffs, but the database query returns only the entry for the
     * given teacher in that school.
     */
    public List<TreeNode> readSchoolOneStaff(String id, String teacherId) {
        Log.i("lujingang", "readSchoolStaffs schoolId=" + id);

        List<TreeNode> grades = new ArrayList<TreeNode>();
        RosterDB rosterDB = new RosterDB(Constants.mContext);
        List<TreeNode> staffs = rosterDB.getOneStaff(Constants.account, id, teacherId);

        Log.i("lujingang", "readSchoolStaffs staffs.size=" + staffs.size());

        for (int j = 0; j < staffs.size(); j++) {
            String myDays = staffs.get(j).getMyDays();
            if (!myDays.equals("") && !ReadRosterByPull.rosterTreeDay.equals("")
                    && !myDays.toLowerCase().contains(ReadRosterByPull.rosterTreeDay.toLowerCase())) {
                staffs.remove(j);
                j--;
            } else {
                if (ReadRosterByPull.rosterTreeDay.equals("")) {
                    if (!myDays.equals("")) {
                        staffs.remove(j);
                        j--;
                    }
                }
            }
        }
        return staffs;
    }

    /**
     * Grades are returned straight from the database with no day filtering, unlike staff and
     * sections.
     */
    public List<TreeNode> readSchoolGrades(String id) {
        List<TreeNode> grades = new ArrayList<TreeNode>();
        RosterDB rosterDB = new RosterDB(Constants.mContext);
        grades = rosterDB.getGrades(Constants.account, id);

        Log.i("lujingang", "readSchoolGrades grades.size=" + grades.size());


        return grades;
    }

    /**
     * Loads the sections of a grade for one staff member and drops those whose period prefix does
     * not match the selected day.
     */
    public List<TreeNode> readSections(String gradeId, String staffid) {
        Log.i("lujingang", "staffId=" + staffid);
        List<TreeNode> sections = new ArrayList<TreeNode>();
        RosterDB rosterDB = new RosterDB(Constants.mContext);


        sections = rosterDB.getSections(Constants.account, gradeId, staffid);

        Log.i("lujingang", "readSections sections.size=" + sections.size());

        for (int k = 0; k < sections.size(); k++) {
            TreeNode treenode = sections.get(k);
            String period = treenode.getPeriod();
            // Only periods with a "(" after the first character are filtered. The prefix runs up
            // to the first ")", so "Mon(1)" gives "Mon(1", which matches a selected day of mon. A
            // period starting with "(" or with no "(" is always kept.
            if (period.indexOf("(") > 0) {
                String myDays = period.substring(0, period.indexOf(")"));
                if (!myDays.equals("") && !ReadRosterByPull.rosterTreeDay.equals("")
                        && !myDays.toLowerCase().contains(ReadRosterByPull.rosterTreeDay.toLowerCase())) {
                    // Decrementing k after removal re-examines the section shifted into slot k.
                    sections.remove(k);
                    k--;
                }
            }

        }

        return sections;
    }
}
