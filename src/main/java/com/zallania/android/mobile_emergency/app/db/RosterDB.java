/*
 * Caches an attendance roster in SQLite, one account at a time, across six tables: schools, staff,
 * sections, section students, grades and grade students, all keyed by account and schoolId. Each
 * method that touches the database synchronizes on the shared DBHelper instance, opens a database
 * from it, runs its query or write and then in most cases closes it. Read methods turn rows into
 * TreeNode or Student objects for the roster trees. Insert methods take lists of TreeNode, and the
 * two bulk student inserts consume their list in chunks. The update methods only change rows that
 * already exist, so a school row must first be written by insertSchool. Two public static flags
 * report selection state to callers.
 */
package com.zallania.android.mobile_emergency.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zallania.android.mobile_emergency.app.activity.roster.ReadRosterByPull;
import com.zallania.android.mobile_emergency.app.activity.school_contact.TreeNode;
import com.zallania.android.mobile_emergency.app.entity.Student;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.log.MyLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Database processing for attendance roster.
 */
public class RosterDB {
    /**
     * Holds the object returned by DBHelper.getInstance, and serves as both the source of database
     * handles and the lock object. RosterDB instances built on the same returned helper therefore
     * serialize their open, query and close sequences. Closing the database at the end of one
     * method cannot cut into another method's read while it holds this lock.
     */
    private DBHelper helper;

    /**
     * Shared by all instances and read by callers after a section load.
     * readRosterStudentsBySection sets it to true on entry and clears it when any student it
     * returns has an isSelected value other than "1". It therefore reflects only the most recent
     * call. It stays true when the section has no students.
     */
    public static boolean isStudentSelectedAll = true;
    /**
     * Is true only while updateStudentSelectedStatueBySection or updateOneStudentSelectedStatue is
     * inside its transaction. Both methods reset it before committing. Their inner catch swallows
     * update errors, so the reset still runs when the update throws.
     */
    public static boolean isUpdateStudentStatue = false;

    /**
     * Only obtains the helper. No database is opened here, because every method opens its own
     * handle and closes it again.
     */
    public RosterDB(Context context) {
        super();
        helper = DBHelper.getInstance(context);
    }

    /**
     * Returns true when at least one rosterSchoolTable row matches both account and schoolId. A
     * fresh cursor sits before the first row, so the first moveToNext reports whether any row
     * exists. An empty result gives false.
     */
    public boolean isExitSchool(String selectedSchoolId,String account) {
        synchronized (helper) {
            boolean result = false;
            SQLiteDatabase db = helper.getReadableDatabase();
            Cursor c = db.rawQuery(
                    "select * from rosterSchoolTable where account=? and schoolId=?",new String[]{account, selectedSchoolId});
            if (c.moveToNext()) {
                result = true;

            } else {
                result = false;

            }
            c.close();
            db.close();
            return result;

        }
    }

    /**
     * Returns the fileVersion of the first matching school row, or "" when no row matches. Unlike
     * the readed-version getter, it passes a stored null through unchanged. The count local is
     * never incremented, so the log always shows 0.
     */
    public String getMySchoolFileVersion(String selectedSchoolId,String account) {
        synchronized (helper) {
            String result = "";
            int count = 0;
            SQLiteDatabase db = helper.getReadableDatabase();
            Cursor c = db.rawQuery(
                    "select * from rosterSchoolTable where account=? AND schoolId= ?",
                    new String[]{account, selectedSchoolId});
            if (c.moveToNext()) {
                result = c.getString(c
                        .getColumnIndex("fileVersion"));

            } else {
                result = "";

            }
            c.close();
            db.close();

            MyLog.write("getSchoolVersion","fileVersion="+result+"account="+account+"count="+count+"selectedSchoolId="+selectedSchoolId);
            return result;

        }
    }

    /**
     * Reads readedVersion the same way that getMySchoolFileVersion reads fileVersion. It returns
     * "" both when no row matches and when the column holds null.
     */
    public String getMySchoolReadedVersion(String selectedSchoolId,String account) {
        synchronized (helper) {
            String result = "";
            int count = 0;
            SQLiteDatabase db = helper.getReadableDatabase();
            Cursor c = db.rawQuery(
                    "select * from rosterSchoolTable where account=? AND schoolId= ?",
                    new String[]{account, selectedSchoolId});
            if (c.moveToNext()) {
                result = c.getString(c
                        .getColumnIndex("readedVersion"));

            } else {
                result = "";

            }
            c.close();
            db.close();

            MyLog.write("getSchoolVersion","readedVersion="+result+"account="+account+"count="+count+"selectedSchoolId="+selectedSchoolId);
            // Mapping null to "" lets callers call equals on the result without a null check. The
            // same holds for a row that insertSchool wrote and that no update has touched since.
            return result==null?"":result;

        }
    }

    /**
     * Scans every school row of the account in cursor order and returns the first dayAlains that
     * is neither null nor empty. If no row has one, it returns the value from the last row
     * scanned, which may be null or "". It returns "" when the account has no rows.
     */
    public String getSchoolDayAlains(String account) {
        synchronized (helper) {
            String dayAlains = "";
            SQLiteDatabase db = helper.getReadableDatabase();
            Cursor c = db.rawQuery(
                    "select * from rosterSchoolTable where account=? ",
                    new String[]{account});
            while(c.moveToNext()) {
                dayAlains = c.getString(c
                        .getColumnIndex("dayAlains"));
                // The rows can disagree. updateSchool and updateSchoolNoUrl set dayAlains for one
                // school, while updateDayAlains sets it on every row of the account. So the scan
                // stops at the first non-empty value. For example, rows holding "", null and "X"
                // return "X".
                if(dayAlains!=null&&!dayAlains.equals(""))
                    break;
            }
            c.close();
            db.close();

            MyLog.write("getSchoolDayAlains","dayAlains="+dayAlains+"schoolName="+"account="+account+"count="+0);
            return dayAlains;

        }
    }

    /**
     * Uses the map as a set, with each schoolId stored as both key and value. Duplicate rows for
     * one school collapse into one entry. An account with no rows gives an empty map.
     */
    public Map<String, String> getSchoolIds(String account) {
        synchronized (helper) {
            Map<String, String> map = new HashMap<String, String>();
            SQLiteDatabase db = helper.getReadableDatabase();
            Cursor c = db.rawQuery(
                    "select * from rosterSchoolTable where account=?",
                    new String[]{account});
            while (c.moveToNext()) {
                String schoolId = c.getString(c
                        .getColumnIndex("schoolId"));
                map.put(schoolId, schoolId);
            }
            c.close();
            db.close();
            return map;

        }
    }

    /**
     * Builds one level-0 directory node per distinct schoolId for the account, in case-insensitive
     * name order. The selectedSchoolId parameter does not enter the query, so every school of the
     * account is returned.
     */
    public List<TreeNode> getSchoolNodesNoChild(String selectedSchoolId,String account) {
        synchronized (helper) {
            Map<String, String> map = new HashMap<String, String>();
            List<TreeNode> schoolNodes = new ArrayList<TreeNode>();
            SQLiteDatabase db = helper.getReadableDatabase();
            Cursor c = db.rawQuery(
                    "select * from rosterSchoolTable where account=? order by lower(schoolName) ASC",
                    new String[]{account});
            while (c.moveToNext()) {
                String schoolId = c.getString(c
                        .getColumnIndex("schoolId"));
                String schoolName = c.getString(c
                        .getColumnIndex("schoolName"));
                String sPermission = c.getString(c
                        .getColumnIndex("isPermission"));
                // Reads the "timestamp" column into the node's version, the reverse of
                // insertSchool and updateSchool, which store getVersion there.
                String version = c.getString(c
                        .getColumnIndex("timestamp"));

                String readedVersion = c.getString(c
                        .getColumnIndex("readedVersion"));
                String url = c.getString(c
                        .getColumnIndex("url"));
                String myDays = c.getString(c
                        .getColumnIndex("myDays"));
                String isHasSchoolData = c.getString(c
                        .getColumnIndex("isHasSchoolData"));
                String postUrl = c.getString(c
                        .getColumnIndex("postUrl"));
                String fileVersion = c.getString(c
                        .getColumnIndex("fileVersion"));

                Log.i("lujingang","schoolId="+schoolId+"schoolName="+schoolName+"url="+url+"readedVersion="+readedVersion+"version="+version+"isPermission="+sPermission);

                TreeNode nodeTemp = new TreeNode(
                        schoolName);

                // insertSchool and the update methods always write "1" or "0" to this column, and
                // only "1" marks permission. The flag is set before the duplicate check, on a node
                // that may then be dropped.
                if (sPermission.equals("1"))
                    nodeTemp.setPermission(true);
                // Keeps only the first row seen for each schoolId. Rows arrive ordered by
                // lower(schoolName), so with two rows for one id named "beta" and "Alpha", the
                // "Alpha" row wins and the "beta" row is skipped.
                if (map.get(schoolId) == null) {
                    nodeTemp.setSchoolId(schoolId);
                    nodeTemp.setIsDirectory(true);
                    nodeTemp.setLevel(0);
                    nodeTemp.setRosterUrl(url);
                    nodeTemp.setVersion(version);
                    // insertSchool leaves these unset: a stored null is "", as getMySchoolReadedVersion returns it.
                    nodeTemp.setReadedVersion(readedVersion==null?"":readedVersion);
                    nodeTemp.setIsHasSchoolData(isHasSchoolData==null?"":isHasSchoolData);
                    nodeTemp.setMyDays(myDays);
                    nodeTemp.setPostUrl(postUrl);
                    nodeTemp.setFileVersion(fileVersion);
                    schoolNodes.add(nodeTemp);
                    map.put(schoolId, schoolId);
                }
            }
            c.close();
            db.close();
            return schoolNodes;

        }
    }

    /**
     * Builds one level-1 directory node per distinct staffId of a school, in case-insensitive name
     * order. insertStaff stores node.getId() in the staffId column, and this method hands it back
     * through setStaffId. Callers therefore find the id with getStaffId on these nodes.
     */
    public List<TreeNode> getStaffs(String account,String selectedSchoolId) {
        synchronized (helper) {
            Map<String, String> map = new HashMap<String, String>();
            List<TreeNode> staffNodes = new ArrayList<TreeNode>();
            SQLiteDatabase db = helper.getReadableDatabase();
            Cursor c = db.rawQuery(
                    "select * from rosterStaffTable where account=? and schoolId=? order by lower(name) ASC",
                    new String[]{account, selectedSchoolId});
            while (c.moveToNext()) {
                String name = c.getString(c
                        .getColumnIndex("name"));
                String staffId = c.getString(c
                        .getColumnIndex("staffId"));
                String permissionUnits = c.getString(c
                        .getColumnIndex("unit"));
                String myDays = c.getString(c
                        .getColumnIndex("myDays"));
                String firstName = c.getString(c
                        .getColumnIndex("firstName"));
                String lastName = c.getString(c
                        .getColumnIndex("lastName"));

                // Rows share one staffId when the same staff member was inserted more than once.
                // The map keeps the first of them in name order.
                if (map.get(staffId) == null) {
                    //这里得传入唯一值
                    TreeNode nodeTemp = new TreeNode(
                            name);
                    nodeTemp.setSchoolId(selectedSchoolId);
                    nodeTemp.setIsDirectory(true);
                    nodeTemp.setLevel(1);
                    nodeTemp.setStaffId(staffId);
                    nodeTemp.setPermissionUnits(permissionUnits);
                    nodeTemp.setMyDays(myDays);
                    nodeTemp.setFirstName(firstName);
                    nodeTemp.setLastName(lastName);
                    staffNodes.add(nodeTemp);
                    map.put(staffId, staffId);
                }
            }
            c.close();
            db.close();
            return staffNodes;
        }
    }

    /**
     * Works like getStaffs but filters on one staffId and takes the id from the argument rather
     * than the row. Every row shares the same map key, so the result holds at most one node: the
     * alphabetically first row.
     */
    public List<TreeNode> getOneStaff(String account,String selectedSchoolId,String staffIdTemp) {
        synchronized (helper) {
            Map<String, String> map = new HashMap<String, String>();
            List<TreeNode> staffNodes = new ArrayList<TreeNode>();
            SQLiteDatabase db = helper.getReadableDatabase();
            Cursor c = db.rawQuery(
                    "select * from rosterStaffTable where account=? and schoolId=? and staffId=? order by lower(name) ASC",
                    new String[]{account, selectedSchoolId,staffIdTemp});
            while (c.moveToNext()) {
                String name = c.getString(c
                        .getColumnIndex("name"));
                String staffId = staffIdTemp;
                String permissionUnits = c.getString(c
                        .getColumnIndex("unit"));
                String myDays = c.getString(c
                        .getColumnIndex("myDays"));
                String firstName = c.getString(c
                        .getColumnIndex("firstName"));
                String lastName = c.getString(c
                        .getColumnIndex("lastName"));

                if (map.get(staffId) == null) {
                    TreeNode nodeTemp = new TreeNode(
                            name);
                    nodeTemp.setSchoolId(selectedSchoolId);
                    nodeTemp.setIsDirectory(true);
                    nodeTemp.setLevel(1);
                    nodeTemp.setStaffId(staffId);
                    nodeTemp.setPermissionUnits(permissionUnits);
                    nodeTemp.setMyDays(myDays);
                    nodeTemp.setFirstName(firstName);
                    nodeTemp.setLastName(lastName);
                    staffNodes.add(nodeTemp);
                    map.put(staffId, staffId);
                }
            }
            c.close();
            db.close();
            return staffNodes;
        }
    }

    /**
     * Returns a leaf node per grade row, titled by gradeId, without removing duplicates. The sort
     * mode comes from the "sortGradeByNum" preferences, keyed by school id and defaulting to
     * numeric. The preference read happens outside the lock because it does not touch the
     * database. When Constants.mContext is null, numeric order is used.
     */
    public List<TreeNode> getGrades(String account,String selectedSchoolId) {
        boolean isSortByNum = true;
        if(Constants.mContext!=null) {
            isSortByNum = Constants.mContext.getSharedPreferences("sortGradeByNum",
                    Context.MODE_PRIVATE).getBoolean(selectedSchoolId, true);
        }
        List<TreeNode> gradeNodes = new ArrayList<TreeNode>();
        // The SQLite CAST takes the leading integer of the text, and text without one becomes 0.
        // For grades "10", "9" and "K", numeric order gives "K", "9", "10". The text order in the
        // alternative query gives "10", "9", "K".
        String sql = "select * from rosterGradeTable where account=? and schoolId=? order by  cast(gradeId as int) ASC";
        if(!isSortByNum)
        {
            sql = "select * from rosterGradeTable where account=? and schoolId=? order by gradeId ASC";
        }
        synchronized (helper) {
            SQLiteDatabase db = helper.getReadableDatabase();
            Cursor c = db.rawQuery(sql,
                    new String[]{account, selectedSchoolId});
            while (c.moveToNext()) {
                String gradeId = c.getString(c
                        .getColumnIndex("gradeId"));

                TreeNode nodeTemp = new TreeNode(
                        gradeId);
                nodeTemp.setSchoolId(selectedSchoolId);
                nodeTemp.setGrade(gradeId);
                nodeTemp.setIsDirectory(false);
                nodeTemp.setLevel(1);
                gradeNodes.add(nodeTemp);
            }
            c.close();
            db.close();
            return gradeNodes;
        }
    }

    /**
     * Returns the sections of one staff member that are valid for the selected roster day and
     * today's date, sorted by SortPeriod. Rows are read in sortTag-then-title order, and at most
     * one node is built for each sectionId+period pair. A section is dropped when its period names
     * days that exclude ReadRosterByPull.rosterTreeDay. It is also dropped when today is after its
     * end date or before its start date.
     */
    public List<TreeNode> getSections(String account,String selectedSchoolId, String staffId) {
        synchronized (helper) {
            Map<String, String> map = new HashMap<String, String>();
            List<TreeNode> treeNodes = new ArrayList<TreeNode>();
            SQLiteDatabase db = helper.getReadableDatabase();
            Cursor c = db.rawQuery(
                    "select * from rosterSectionTable where account=? and schoolId=? and staffId=? order by  cast(sortTag as int) ASC, lower(title) ASC",
                    new String[]{account, selectedSchoolId, staffId});
            while (c.moveToNext()) {
                String title = c.getString(c
                        .getColumnIndex("title"));
                String sectionId = c.getString(c
                        .getColumnIndex("sectionId"));
                String period = c.getString(c
                        .getColumnIndex("period"));
                String grade = c.getString(c
                        .getColumnIndex("grade"));
                String roomId = c.getString(c
                        .getColumnIndex("room"));

                String term = c.getString(c
                        .getColumnIndex("term"));
                String startdate = c.getString(c
                        .getColumnIndex("startdate"));
                String sectionName = c.getString(c
                        .getColumnIndex("sectionName"));
                String enddate = c.getString(c
                        .getColumnIndex("enddate"));
                String subject = c.getString(c
                        .getColumnIndex("subject"));
                String coursename = c.getString(c
                        .getColumnIndex("coursename"));
                String coursenumber = c.getString(c
                        .getColumnIndex("coursenumber"));
                String sortTag = c.getString(c
                        .getColumnIndex("sortTag"));

                // The key is stored before any filtering. So a later row with the same sectionId
                // and period is skipped even when the first row was filtered out.
                if (map.get(sectionId+period) == null) {
                    map.put(sectionId+period, sectionId+period);
                    boolean isNeedRead = true;
                    try {
                        //获取期
                        String periodString = period;
                        // Only a "(" after the first character counts. Text between the first "("
                        // and the first ")" is taken as the day list; for example "3(A-C)" yields
                        // "A-C". A missing ")" makes substring throw, and the empty catch below
                        // then leaves the section readable.
                        if(periodString != null && periodString.indexOf("(")>0){
                            String selectPeriod = periodString.substring(periodString.indexOf("(") + 1,
                                    periodString.indexOf(")"));

                            //不是点名的日期
                            if((selectPeriod != null) && (!(selectPeriod.equals("")))){
                                // Uses substring containment. With rosterTreeDay "A", the list
                                // "A-C" keeps the section and "B-C" drops it. A null rosterTreeDay
                                // makes contains throw, and the catch keeps the section.
                                if(!selectPeriod.contains(ReadRosterByPull.rosterTreeDay))
                                {
                                    Log.i("lujingang", "noread name="+title);
                                    isNeedRead = false;
                                }
                            }
                        }

                    }catch (Exception e){}

                    Log.i("lujingang", "getSections name="+title+"isNeedRead="+isNeedRead+"period="+period+"selectedPeriod="+ReadRosterByPull.rosterTreeDay);
                    // Removes the dashes from enddate to form a yyyyMMdd number, matching the
                    // format of today's date. Integers of that shape order the same way as the
                    // calendar days, though their difference is not a day count. A result of 1 or
                    // more means today lies after the end day, so the end day itself still shows
                    // the section. A date that fails to parse leaves isNeedRead unchanged.
                    if (enddate != null&&!enddate.trim().equals("")&&isNeedRead) {
                        try {
                            SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
                            Date date = new Date();
                            String now =  fmt.format(date);
                            String endDateTemp = "";
                            String[] date_s = enddate.split("-");
                            if(date_s != null)
                            {
                                for(int k=0;k<date_s.length;k++)
                                {
                                    endDateTemp+=date_s[k];

                                }
                            }

                            // Any text that is not a plain yyyy-MM-dd date, such as one with
                            // slashes or a time part, throws here. The empty catch then keeps the
                            // section.
                            int end = Integer.parseInt(endDateTemp);
                            int now_l = Integer.parseInt(now);
                            int versionReturn = now_l - end;
                            if(versionReturn>=1)
                            {
                                isNeedRead = false;
                                Log.i("lujingang", "section now-end="+versionReturn+"now="+now_l+"end="+end);
                            }
                        }catch (Exception e)
                        {

                        }
                    }
                    // This check uses the same yyyyMMdd conversion as the end-date check. A
                    // negative difference means today lies before the start day and hides the
                    // section, while the start day itself (difference 0) shows it. It runs only
                    // while isNeedRead is still true, so the period and end-date filters take
                    // precedence.
                    if (startdate != null&&!startdate.trim().equals("")&&isNeedRead) {
                        try {
                            SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
                            Date date = new Date();
                            String now =  fmt.format(date);
                            String startDateTemp = "";
                            String[] date_s = startdate.split("-");
                            if(date_s != null)
                            {
                                for(int k=0;k<date_s.length;k++)
                                {
                                    startDateTemp+=date_s[k];

                                }
                            }

                            int start = Integer.parseInt(startDateTemp);
                            int now_l = Integer.parseInt(now);
                            int versionReturn = now_l - start;
                            if(versionReturn<0)
                            {
                                isNeedRead = false;
                                Log.i("lujingang", "section now-start="+versionReturn+"now="+now_l+"end="+start);
                            }
                        }catch (Exception e)
                        {

                        }
                    }

                    // Surviving sections become level-2 leaf nodes with a parent. They carry the
                    // staff and school ids plus every stored section column, so later lookups such
                    // as readRosterStudentsBySection can be keyed from the node alone.
                    if(isNeedRead) {
                        TreeNode treeNode = new TreeNode(
                                title);
                        treeNode.setHasChild(false);
                        treeNode.setLevel(2);
                        treeNode.setHasParent(true);
                        treeNode.setIsDirectory(false);
                        treeNode.setStaffId(staffId);
                        treeNode.setSchoolId(selectedSchoolId);
                        treeNode.setRoomId(roomId);
                        treeNode.setCourse(coursename);

                        treeNode.setSectionId(sectionId);
                        treeNode.setPeriod(period);
                        treeNode.setSectionName(sectionName);
                        treeNode.setSubject(subject);
                        treeNode.setStartDate(startdate);
                        treeNode.setEndDate(enddate);
                        treeNode.setTerm(term);
                        treeNode.setCoursenumber(coursenumber);
                        treeNode.setGrade(grade);
                        treeNode.setSortPeriodTag(sortTag);

                        treeNodes.add(treeNode);
                    }

                }

            }
            c.close();
            db.close();

            // SortPeriod reorders the list in place and replaces the SQL order. Its errors are
            // swallowed, so a failure returns the list in whatever order it had reached.
            try{
                if(treeNodes.size()>1){
                    SortPeriod(treeNodes,treeNodes.size());
                }
            }catch (Exception e){}

            return treeNodes;
        }
    }

    /**
     * Sorts in two phases. First comes a Shell sort on lower-cased title. Then nodes whose
     * sortPeriodTag parses as an integer are moved to the front in tag order. For example, titles
     * "b", "A" and "c" with tags none, "2" and "1" come out as c(1), A(2), b. The size argument
     * must equal the list size. A null title throws, and the outer catch leaves the partial order.
     */
    public void SortPeriod(List<TreeNode> treeNodes,int size){
        try
        {
            //shell排序，统一数字和字符的排序方式
            int d = size / 2;
            // The gap starts at size/2 and halves each round; for size 5 the gaps are 2 and then
            // 1. The final gap-1 pass is a plain insertion sort, so the title order is complete
            // whatever the earlier gaps did.
            while (d > 0) {
                for (int m = 0; m < d; m++) {
                    for (int i = m + d; i < size; i += d) {
                        String title = treeNodes.get(i).getTitle();
                        int preIndex = i - d;
                        String title1 = treeNodes.get(preIndex).getTitle();
                        // compareTo works character by character, so numeric titles order as text:
                        // "10" sorts before "9".
                        if (title.toLowerCase().compareTo(title1.toLowerCase()) < 0) {// 交换
                            TreeNode temp = treeNodes.get(i);
                            int j;
                            // This loop shifts larger titles one gap to the right until the slot
                            // for temp is found, then places temp there. The whole chain within
                            // this gap stays ordered.
                            for (j = i - d; j >= 0 && treeNodes.get(j).getTitle().toLowerCase().compareTo(temp.getTitle().toLowerCase()) > 0; j -= d) {
                                treeNodes.set(j + d, treeNodes.get(j));
                            }
                            treeNodes.set(j + d, temp);
                        }
                    }
                }
                d = d / 2;
            }

            for(int i=0;i<treeNodes.size();i++)
            {
                Log.i("lujingang","treeNodes.title1="+treeNodes.get(i).getTitle());
            }

            //去除有序列的，将其排在无序列表前面
            List<TreeNode> treeNodes_tag = new ArrayList<>();
            // Removing index j shifts the next node into j. The j-- step makes the loop test that
            // node instead of skipping it.
            for(int j=0;j<treeNodes.size();j++)
            {
                String tag = treeNodes.get(j).getSortPeriodTag();
                int integerId = -1;
                try {
                    integerId = Integer.parseInt(tag);
                } catch (Exception e) {
                }
                // A tag of null or non-numeric text makes parseInt throw, leaving -1, so the node
                // stays in the untagged group. A real tag of "-1" is also treated as untagged,
                // because it equals the sentinel.
                if (integerId!=-1) {
                    Log.i("lujingang", "integerId=" + integerId);
                    treeNodes_tag.add(treeNodes.get(j));
                    treeNodes.remove(j);
                    j--;
                }
            }

            if(treeNodes_tag.size()>=1)
            {
                //有序列表排序
                numSort(treeNodes_tag);
                // Prepending keeps the tagged block ahead of the untagged nodes, which are still
                // in title order from the Shell sort.
                treeNodes.addAll(0,treeNodes_tag);
            }
        }catch (Exception e)
        {
        }
    }

    /**
     * An exchange sort. For each position i, it compares with every later j and swaps whenever i's
     * tag is larger, so position i ends up holding the smallest remaining tag. Equal tags can
     * change order: with tags 2a, 2b and 1, the first pass swaps 2a with 1, giving 1, 2b, 2a. Any
     * tag that does not parse stops the sort where it is.
     */
    public void numSort(List<TreeNode> list)
    {
        try
        {
            for(int i=0;i<list.size();i++)
            {
                int j = i + 1;
                while(j <= list.size()-1)
                {
                    if(Integer.parseInt(list.get(i).getSortPeriodTag())> Integer.parseInt(list.get(j).getSortPeriodTag()))
                    {
                        TreeNode temp = list.get(i);
                        list.set(i,list.get(j));
                        list.set(j,temp);
                    }
                    j++;
                }
            }
        }catch (Exception e)
        {
        }
    }

    /**
     * Returns one Student per grade-student row, ordered by lower(name), without removing
     * duplicates. The school id goes into unitId, and the student is not marked as chosen.
     */
    public List<Student> readRosterStudentsByGrade(String selectedSchoolId,String selectedGradeId,String account) {
        Log.i("lujingang", "selectedSchoolId="+selectedSchoolId+"selectedGradeId="+selectedGradeId);
        synchronized (helper) {
            List<Student> students = new ArrayList<Student>();

            SQLiteDatabase db = helper.getReadableDatabase();
            Cursor c = db.rawQuery(
                    "select * from rosterGradeStudentTable where account=? AND schoolId=? AND gradeId=? order by lower(name)",
                    new String[]{account, selectedSchoolId, selectedGradeId});

            while (c.moveToNext()) {
                String schoolId = c.getString(c
                        .getColumnIndex("schoolId"));
                String gradeId = c.getString(c
                        .getColumnIndex("gradeId"));
                String studentName = c.getString(c
                        .getColumnIndex("name"));
                String allemergencycontactors = c.getString(c
                        .getColumnIndex("allemergencycontactors"));
                String studentId = c.getString(c
                        .getColumnIndex("studentId"));
                String firstName = c.getString(c
                        .getColumnIndex("firstName"));
                String lastName = c.getString(c
                        .getColumnIndex("lastName"));


                Student currentStudent = new Student();
                currentStudent.setAllemergencycontactors(allemergencycontactors);
                currentStudent.setUnitId(schoolId);
                currentStudent.setGrade(gradeId);
                currentStudent.setStudentId(studentId);
                currentStudent.setStudentName(studentName);
                currentStudent.setFirstName(firstName);
                currentStudent.setLastName(lastName);
                students.add(currentStudent);
            }
            c.close();
            db.close();
            Log.i("lujingang", "selectedSchoolId="+selectedSchoolId+"selectedGradeId="+selectedGradeId+"students.size="+students.size());
            return students;
        }
    }

    /**
     * Returns the same rows as readRosterStudentsByGrade, but as level-2 leaf TreeNodes titled by
     * name. Here the student id goes into setId rather than a student-specific field.
     */
    public List<TreeNode> readRosterStudentNodesByGrade(String selectedSchoolId,String selectedGradeId,String account) {
        Log.i("lujingang", "selectedSchoolId="+selectedSchoolId+"selectedGradeId="+selectedGradeId);
        synchronized (helper) {
            List<TreeNode> students = new ArrayList<TreeNode>();

            SQLiteDatabase db = helper.getReadableDatabase();
            Cursor c = db.rawQuery(
                    "select * from rosterGradeStudentTable where account=? AND schoolId=? AND gradeId=? order by lower(name)",
                    new String[]{account, selectedSchoolId, selectedGradeId});

            while (c.moveToNext()) {
                String schoolId = c.getString(c
                        .getColumnIndex("schoolId"));
                String gradeId = c.getString(c
                        .getColumnIndex("gradeId"));
                String studentName = c.getString(c
                        .getColumnIndex("name"));
                String allemergencycontactors = c.getString(c
                        .getColumnIndex("allemergencycontactors"));
                String studentId = c.getString(c
                        .getColumnIndex("studentId"));
                String firstName = c.getString(c
                        .getColumnIndex("firstName"));
                String lastName = c.getString(c
                        .getColumnIndex("lastName"));

                TreeNode currentStudent = new TreeNode(
                        studentName);
                currentStudent.setAllemergencycontactors(allemergencycontactors);
                currentStudent.setGrade(gradeId);
                currentStudent.setId(studentId);
                currentStudent.setFirstName(firstName);
                currentStudent.setLastName(lastName);

                currentStudent.setLevel(2);
                currentStudent.setIsDirectory(false);
                students.add(currentStudent);

            }
            c.close();
            db.close();
            Log.i("lujingang", "selectedSchoolId="+selectedSchoolId+"selectedGradeId="+selectedGradeId+"students.size="+students.size());
            return students;
        }
    }

    /**
     * count(studentId) counts only rows with a non-null studentId. The period argument is not in
     * the filter, so rows of every period of the section are counted.
     */
    public int getSectionStudentCount(String account,String selectedSchoolId,String staffId,String sectionId,String period) {
        synchronized (helper) {
            int count = 0;
            SQLiteDatabase db = helper.getReadableDatabase();

            Cursor c = db.rawQuery(
                    "SELECT count(studentId) AS number FROM rosterSectionStudentTable where account=? and schoolId=? and staffId=? and sectionId=?",
                    new String[]{account, selectedSchoolId, staffId, sectionId});
            // An aggregate query returns exactly one row, so this loop runs once and yields 0 when
            // nothing matches.
            while (c.moveToNext()) {
                count = c.getInt(c
                        .getColumnIndex("number"));

            }
            c.close();
            return count;
        }
    }

    /**
     * Loads the students of one section, each with its selection flag, and recomputes
     * isStudentSelectedAll. The period argument is only logged. Rows of every period match, and
     * each student keeps the period of its first row.
     */
    public List<Student> readRosterStudentsBySection(String account,String selectedSchoolId, String staffId,String sectionId,String period) {
        isStudentSelectedAll = true;
        Log.i("lujingang", "schoolId="+selectedSchoolId+"staffId="+staffId+"sectionId="+sectionId+"myPeriod="+period);
        synchronized (helper) {
            List<Student> students = new ArrayList<Student>();

            SQLiteDatabase db = helper.getReadableDatabase();
            // The LEFT JOIN keeps section rows that have no grade-student record. For those rows,
            // the name, grade and name parts are null, and since SQLite sorts nulls first in
            // ascending order, they lead the list.
            String sql = "select * from "+
                    "(select * from rosterSectionStudentTable where account=? and schoolId=? and staffId=? and sectionId=? ) AS t1"+
                    " LEFT  JOIN "+
                    "(select * from rosterGradeStudentTable where account=? and schoolId=? ) AS t2" +
                    " ON t1.studentId=t2.studentId order by lower(t2.name) ASC ";

            Cursor c = db.rawQuery(
                    sql,
                    new String[]{account,selectedSchoolId, staffId,sectionId,account,selectedSchoolId});

            Map<String, String> studentsID = new HashMap<>();
            while (c.moveToNext()) {
                String studentId = c.getString(c
                        .getColumnIndex("studentId"));
                String schoolId = c.getString(c
                        .getColumnIndex("schoolId"));
                String gradeId = c.getString(c
                        .getColumnIndex("gradeId"));
                String studentName = c.getString(c
                        .getColumnIndex("name"));
                String allemergencycontactors = c.getString(c
                        .getColumnIndex("allemergencycontactors"));
                String isSelected = c.getString(c
                        .getColumnIndex("isSelected"));
                String myPeriod = c.getString(c
                        .getColumnIndex("period"));
                String firstName = c.getString(c
                        .getColumnIndex("firstName"));
                String lastName = c.getString(c
                        .getColumnIndex("lastName"));

                // Keeps one entry per studentId, taking the first row in name order. Concatenating
                // with "" turns a null id into the key "null", so all such rows collapse into one.
                if (studentsID.get(studentId + "") == null) {
                    studentsID.put(studentId + "", studentId + "");

                    Student currentStudent = new Student();
                    currentStudent.setAllemergencycontactors(allemergencycontactors);
                    currentStudent.setSchoolId(selectedSchoolId);
                    currentStudent.setUnitId(selectedSchoolId);
                    currentStudent.setGrade(gradeId);
                    currentStudent.setStudentId(studentId);
                    currentStudent.setStudentName(studentName);
                    currentStudent.setStaffId(staffId);
                    currentStudent.setPeriod(myPeriod);
                    currentStudent.setSectionId(sectionId);
                    currentStudent.setFirstName(firstName);
                    currentStudent.setLastName(lastName);
                    // insertSectionStudents always writes "1" or "0". A single unselected student,
                    // counted once after deduplication, clears the shared all-selected flag for
                    // the whole call.
                    if(isSelected.equals("1"))
                        currentStudent.setChoosed(true);
                    else
                    {
                        isStudentSelectedAll = false;
                    }
                    students.add(currentStudent);
                    Log.i("lujingang", "studentId="+studentId+"isSelected="+isSelected);

                }
            }
            c.close();
            db.close();
            Log.i("lujingang", "students.size="+students.size());
            return students;
        }
    }

    /**
     * Adds a school row with a plain insert and no conflict handling, so calling it twice for one
     * school leaves two rows. dayAlains, myDays, isHasSchoolData and fileVersion are left to the
     * column defaults until one of the update methods runs. On failure db.insert returns -1
     * instead of throwing, and that result is only logged.
     */
    public void insertSchool(TreeNode schoolNode, String account) {
        synchronized (helper) {
            SQLiteDatabase db = helper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("account", account);
            values.put("schoolId", schoolNode.getSchoolId());
            values.put("schoolName", schoolNode.getTitle());
            values.put("timestamp", schoolNode.getVersion());
            values.put("url", schoolNode.getRosterUrl());
            values.put("postUrl", schoolNode.getPostUrl());

            Log.i("lujingang","insertSchool testPostion=" + schoolNode.isPermission());
            values.put("isPermission",
                    schoolNode.isPermission() ? "1" : "0");
            long id = 0;
            if (schoolNode.isNeedUpdate())
                values.put("isNeedUpdate", "1");
            else
                values.put("isNeedUpdate", "0");
            id = db.insert("rosterSchoolTable", null, values);

            MyLog.write("insertSchool","timestamp="+schoolNode.getVersion()+"schoolName="+schoolNode.getTitle()+"account="+account+"selectedSchoolId="+schoolNode.getSchoolId()+"id="+id);
            db.close();

        }
    }

    /**
     * Changes only fileVersion on the row matching account and schoolId. When no such row exists,
     * update affects 0 rows and nothing is inserted. The transaction is marked successful after
     * the try, so it commits whether or not the update threw.
     */
    public void updateSchoolFileVersion(String schoolId,String account, String fileVersion) {
        synchronized (helper) {

            SQLiteDatabase db = helper.getWritableDatabase();

            db.beginTransaction();
            try {

                long id = 0;
                ContentValues values = new ContentValues();

                values.put("fileVersion", fileVersion);

                id = db.update("rosterSchoolTable", values, "account = ? and schoolId = ?",
                        new String[]{account,schoolId});
                Log.i("lujingang","updateSchoolFileVersion result="+id);
            } catch (Exception e) {
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();

        }
    }

    /**
     * Rewrites the school row from the node while leaving some columns alone. dayAlains and myDays
     * are skipped when they hold the "no need update" marker, and timestamp and readedVersion are
     * skipped when empty. For example, a node with myDays "no need update" and version "" keeps
     * the stored myDays and timestamp. A null dayAlains, myDays, version or readedVersion throws
     * inside the try, so no columns change.
     */
    public void updateSchool(TreeNode schoolNode, String account) {
        synchronized (helper) {

            SQLiteDatabase db = helper.getWritableDatabase();

            db.beginTransaction();
            try {

                long id = 0;
                ContentValues values = new ContentValues();
                values.put("account", account);
                values.put("schoolId", schoolNode.getSchoolId());
                values.put("schoolName", schoolNode.getTitle());
                if(!schoolNode.getDayAlains().equals("no need update")) {
                    values.put("dayAlains", schoolNode.getDayAlains());
                }
                if(!schoolNode.getMyDays().equals("no need update")) {
                    values.put("myDays", schoolNode.getMyDays());
                }
                values.put("isHasSchoolData", schoolNode.getIsHasSchoolData());
                values.put("postUrl", schoolNode.getPostUrl());

                if(!schoolNode.getVersion().equals("")) {
                    values.put("timestamp", schoolNode.getVersion());
                }
                if(!schoolNode.getReadedVersion().equals("")) {
                    values.put("readedVersion", schoolNode.getReadedVersion());
                }
                values.put("url", schoolNode.getRosterUrl());
                values.put("isPermission",
                        schoolNode.isPermission() ? "1" : "0");
                Log.i("lujingang","updateSchool testPostion="+schoolNode.isPermission());

                if (schoolNode.isNeedUpdate())
                    values.put("isNeedUpdate", "1");
                else
                    values.put("isNeedUpdate", "0");

                id = db.update("rosterSchoolTable", values, "account = ? and schoolId = ?",
                        new String[]{account,schoolNode.getSchoolId()});
                Log.i("lujingang","updateStudentSelectedStatueBySection result="+id);
            } catch (Exception e) {
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();

        }
    }

    /**
     * Writes only isPermission for one school. The outer try also covers a failure to open the
     * database.
     */
    public void updateSchoolPermission(TreeNode schoolNode, String account) {
        synchronized (helper) {

            try {
                SQLiteDatabase db = helper.getWritableDatabase();

                db.beginTransaction();
                try {

                    ContentValues values = new ContentValues();
                    values.put("isPermission",
                            schoolNode.isPermission() ? "1" : "0");

                    db.update("rosterSchoolTable", values, "account = ? and schoolId = ?",
                            new String[]{account,schoolNode.getSchoolId()});
                } catch (Exception e) {
                }
                db.setTransactionSuccessful();
                db.endTransaction();
                db.close();
            }catch (Exception e)
            {

            }

        }
    }

    /**
     * Sets the same dayAlains on every school row of the account, which is why getSchoolDayAlains
     * can read it from any row.
     */
    public void updateDayAlains(String dayAlains,String account) {
        synchronized (helper) {

            try {
                SQLiteDatabase db = helper.getWritableDatabase();

                db.beginTransaction();
                try {

                    long id = 0;
                    ContentValues values = new ContentValues();
                    values.put("dayAlains",
                            dayAlains);

                    id = db.update("rosterSchoolTable", values, "account = ?",
                            new String[]{account});
                    Log.i("lujingang","updateDayAlains result="+id);
                } catch (Exception e) {
                }
                db.setTransactionSuccessful();
                db.endTransaction();
                db.close();
            }catch (Exception e)
            {

            }

        }
    }

    /**
     * Differs from updateSchool in two ways: it never writes url, and it always writes dayAlains
     * and myDays. A "no need update" marker passed here is therefore stored as text. Empty version
     * and readedVersion still leave their columns untouched. Errors during commit or close are
     * swallowed by the second try.
     */
    public void updateSchoolNoUrl(TreeNode schoolNode, String account) {
        synchronized (helper) {

            SQLiteDatabase db = helper.getWritableDatabase();

            db.beginTransaction();
            try {

                long id = 0;
                ContentValues values = new ContentValues();
                values.put("account", account);
                values.put("schoolId", schoolNode.getSchoolId());
                values.put("schoolName", schoolNode.getTitle());
                MyLog.write("updateSchoolNoUrl", "dayalain=" + schoolNode.getDayAlains());
                values.put("dayAlains", schoolNode.getDayAlains());

                values.put("myDays", schoolNode.getMyDays());
                values.put("isHasSchoolData", schoolNode.getIsHasSchoolData());
                values.put("postUrl", schoolNode.getPostUrl());

                if(!schoolNode.getVersion().equals("")) {
                    values.put("timestamp", schoolNode.getVersion());
                }
                if(!schoolNode.getReadedVersion().equals("")) {
                    values.put("readedVersion", schoolNode.getReadedVersion());
                }
                values.put("isPermission",
                        schoolNode.isPermission() ? "1" : "0");
                Log.i("lujingang", "updateSchoolNoUrl testPostion=" + schoolNode.isPermission());


                if (schoolNode.isNeedUpdate())
                    values.put("isNeedUpdate", "1");
                else
                    values.put("isNeedUpdate", "0");

                id = db.update("rosterSchoolTable", values, "account = ? and schoolId = ?",
                        new String[]{account, schoolNode.getSchoolId()});
                Log.i("lujingang", "updateStudentSelectedStatueBySection result=" + id);
            } catch (Exception e) {
            }
            try {
                db.setTransactionSuccessful();
                db.endTransaction();
                db.close();
            }catch (Exception e)
            {

            }

        }
    }

    /**
     * Writes every staff node inside one transaction, so the rows become visible together when
     * endTransaction runs after setTransactionSuccessful. The staffId column takes node.getId(),
     * while getStaffs later returns that value through setStaffId.
     */
    public void insertStaff(List<TreeNode> staffNodes,String account) {
        synchronized (helper) {
            try {
                SQLiteDatabase db = helper.getWritableDatabase();
                db.beginTransaction();
                for (int i = 0; i < staffNodes.size(); i++) {
                    TreeNode node = staffNodes.get(i);
                    ContentValues values = new ContentValues();
                    values.put("account", account);
                    values.put("schoolId", node.getSchoolId());
                    values.put("staffId", node.getId());
                    values.put("name", node.getTitle());
                    values.put("unit", node.getPermissionUnits());
                    values.put("firstName", node.getFirstName());
                    values.put("lastName", node.getLastName());
                    values.put("myDays", node.getMyDays());
                    long id = db.insert("rosterStaffTable", null, values);

                    Log.i("lujingang","insertStaff result="+id+"schoolId="+node.getSchoolId());

                }
                db.setTransactionSuccessful();
                db.endTransaction();
                db.close();

                Log.i("lujingang","insertStaff finished");
            }
            catch (Exception e)
            {

            }

        }
    }

    /**
     * Writes all section nodes in one transaction. The columns mirror those that getSections reads
     * back, including sortTag, which later drives both the SQL order and SortPeriod.
     */
    public void insertSection(List<TreeNode> sections,String account) {
        synchronized (helper) {
            try {
                SQLiteDatabase db = helper.getWritableDatabase();
                db.beginTransaction();
                for (int i = 0; i < sections.size(); i++) {
                    TreeNode node = sections.get(i);
                    ContentValues values = new ContentValues();
                    values.put("account", account);
                    values.put("schoolId", node.getSchoolId());
                    values.put("staffId", node.getStaffId());
                    values.put("title", node.getTitle());
                    values.put("sectionName", node.getSectionName());
                    values.put("sectionId", node.getSectionId());
                    values.put("period", node.getPeriod());
                    values.put("grade", node.getGrade());
                    values.put("room", node.getRoomId());
                    values.put("term", node.getTerm());
                    values.put("startdate", node.getStartDate());
                    values.put("enddate", node.getEndDate());
                    values.put("subject", node.getSubject());
                    values.put("coursename", node.getCourse());
                    values.put("coursenumber", node.getCoursenumber());
                    values.put("sortTag", node.getSortPeriodTag());

                    db.insert("rosterSectionTable", null, values);
                }
                db.setTransactionSuccessful();
                db.endTransaction();
                db.close();
            }
            catch (Exception e)
            {

            }
        }
    }

    /**
     * Consumes the caller's list. Each written node is removed from index 0, so after a complete
     * run the list is empty. Each call writes up to one transaction's worth of rows, releases the
     * lock, pauses and recurses on the rest. For 2500 nodes, three calls write 1000, 1000 and 500
     * rows, and readers on other threads may see the first chunks before the last.
     */
    public void insertSectionStudents(List<TreeNode> sectionStudents,String account) {
        synchronized (helper) {
            try {
                SQLiteDatabase db = helper.getWritableDatabase();
                db.beginTransaction();
                int count = 0;
                // isSelected and selectedTime are written here. getAllSchoolSelectedStudents later
                // selects rows by exact match on both of them.
                while (sectionStudents.size() > 0) {

                    TreeNode node = sectionStudents.get(0);
                    ContentValues values = new ContentValues();
                    values.put("account", account);
                    values.put("schoolId", node.getSchoolId());
                    values.put("staffId", node.getStaffId());
                    values.put("sectionId", node.getSectionId());
                    values.put("period", node.getPeriod());
                    values.put("studentId", node.getId());
                    values.put("startdate", node.getStartDate());
                    values.put("enddate", node.getEndDate());
                    Log.i("lujingang", "insert student2 id=" + node.getId());
                    if (node.isChoosed())
                        values.put("isSelected", "1");
                    else
                        values.put("isSelected", "0");
                    values.put("selectedTime",node.getChoosedTime());
                    db.insert("rosterSectionStudentTable", null, values);
                    count += 1;
                    sectionStudents.remove(0);

                    // write in batches of 1000 per transaction
                    if (count == 1000)
                        break;
                }
                db.setTransactionSuccessful();
                db.endTransaction();
                db.close();
            }
            catch (Exception e)
            {

            }
        }
        // This check runs after the synchronized block, so the 20 ms pause happens without holding
        // the helper lock. Other threads waiting on the lock can run between chunks.
        if (sectionStudents.size() > 0) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Each remaining chunk adds one level of recursion, so the stack depth grows with the
            // list size divided by the chunk size.
            insertSectionStudents(sectionStudents,account);
        }
    }

    /**
     * Writes each grade node in one transaction. The gradeId column comes from getGrade, while
     * getGrades reads back only gradeId, so the stored timestamp, isNeedUpdate and schoolName are
     * not returned by this class.
     */
    public void insertGrade(List<TreeNode> grades,String account) {
        synchronized (helper) {
            try {
                SQLiteDatabase db = helper.getWritableDatabase();
                db.beginTransaction();
                for (int i = 0; i < grades.size(); i++) {
                    TreeNode node = grades.get(i);
                    ContentValues values = new ContentValues();
                    values.put("account", account);
                    values.put("schoolId", node.getSchoolId());
                    values.put("gradeId", node.getGrade());
                    values.put("timestamp", node.getVersion());

                    if (node.isNeedUpdate())
                        values.put("isNeedUpdate", "1");
                    else
                        values.put("isNeedUpdate", "0");

                    values.put("schoolName", node.getSchoolName());

                    long id = db.insert("rosterGradeTable", null, values);
                    MyLog.write("insertGrade","result="+id+"node.getVersion="+node.getVersion());

                }
                db.setTransactionSuccessful();
                db.endTransaction();
                db.close();
            }
            catch (Exception e)
            {

            }

        }
    }

    /**
     * Uses the same chunked, list-consuming scheme as insertSectionStudents, writing grade-student
     * rows. The node title becomes name and getId becomes studentId. Those are the values that
     * readRosterStudentsBySection joins on and that the grade readers return.
     */
    public void insertGradeStudent(List<TreeNode> sectionStudents,String account) {
        synchronized (helper) {
            try {

                SQLiteDatabase db = helper.getWritableDatabase();
                db.beginTransaction();
                int count = 0;
                while (sectionStudents.size() > 0) {

                    TreeNode node = sectionStudents.get(0);
                    ContentValues values = new ContentValues();
                    values.put("account", account);
                    values.put("schoolId", node.getSchoolId());
                    values.put("gradeId", node.getGrade());
                    values.put("studentId", node.getId());
                    values.put("name", node.getTitle());
                    values.put("firstName", node.getFirstName());
                    values.put("lastName", node.getLastName());
                    values.put("allemergencycontactors",
                            node.getAllemergencycontactors());
                    db.insert("rosterGradeStudentTable", null, values);
                    count += 1;
                    sectionStudents.remove(0);
                    // write in batches of 1000 per transaction
                    if (count == 1000)
                        break;
                }
                db.setTransactionSuccessful();
                db.endTransaction();
                db.close();
            }
            catch (Exception e)
            {

            }
        }
        if (sectionStudents.size() > 0) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            insertGradeStudent(sectionStudents,account);
        }
    }

    /**
     * Sets isSelected for every student row of one section, staff member and period. Rows of other
     * periods in the same section keep their flag, although readRosterStudentsBySection reads all
     * periods.
     */
    public void updateStudentSelectedStatueBySection(String account,String selectedSchoolId, String staffId,String sectionId, String period, boolean isChoosed) {
        Log.i("lujingang", "staffId="+staffId+"sectionId="+sectionId+"period="+period);
        synchronized (helper) {

            try {
                SQLiteDatabase db = helper.getWritableDatabase();

                db.beginTransaction();
                isUpdateStudentStatue = true;
                try {
                    String result = null;
                    if (isChoosed)
                        result = "1";
                    else
                        result = "0";
                    long id = 0;
                    ContentValues values = new ContentValues();
                    values.put("isSelected", result);
                    id = db.update("rosterSectionStudentTable", values, "account = ? and schoolId = ? and staffId = ? and sectionId=? and period=?",
                            new String[]{account, selectedSchoolId, staffId, sectionId, period});
                    Log.i("lujingang","updateStudentSelectedStatueBySection result="+id);
                } catch (Exception e) {
                }
                isUpdateStudentStatue = false;
                db.setTransactionSuccessful();
                db.endTransaction();
                db.close();
            }catch (Exception e)
            {

            }

        }
    }

    /**
     * Changes the flag of one student row, using "1" only when student.isChoosed() is true. A null
     * student throws inside the inner try, and the shared flag is still reset.
     */
    public void updateOneStudentSelectedStatue(String account,String selectedSchoolId, String staffId,String sectionId, String period, Student student) {
        synchronized (helper) {
            try {
                SQLiteDatabase db = helper.getWritableDatabase();

                db.beginTransaction();
                isUpdateStudentStatue = true;
                try {
                    String result = "0";
                    if (student.isChoosed())
                        result = "1";
                    long id = 0;
                    Log.i("lujingang","sectionId="+sectionId+"staffId="+staffId+"selectedSchoolId="+selectedSchoolId+"studentId="+student.getStudentId()+"isSelected="+result+"period="+period);
                    ContentValues values = new ContentValues();
                    values.put("isSelected", result);
                    id = db.update("rosterSectionStudentTable", values, "account = ? and schoolId = ? and staffId = ? and sectionId=? and studentId=? and period=?",
                            new String[]{account,selectedSchoolId, staffId,sectionId,student.getStudentId(),period});
                    Log.i("lujingang","updateOneStudentSelectedStatue result="+id);
                } catch (Exception e) {
                }
                isUpdateStudentStatue = false;
                db.setTransactionSuccessful();
                db.endTransaction();
                db.close();
            }catch (Exception e)
            {

            }

        }
    }

    /**
     * Applies one isSelected value to every section-student row of the account, across all its
     * schools and sections.
     */
    public void updateAllSchoolStudentSelectedStatue(String account,boolean isChoosed) {
        synchronized (helper) {
            try {
                SQLiteDatabase db = helper.getWritableDatabase();

                db.beginTransaction();
                try {
                    String result = null;
                    if (isChoosed)
                        result = "1";
                    else
                        result = "0";
                    long id = 0;
                    ContentValues values = new ContentValues();
                    values.put("isSelected", result);
                    id = db.update("rosterSectionStudentTable", values, "account = ?",
                            new String[]{account});
                    Log.i("lujingang","updateAllSchoolStudentSelectedStatue result="+id);
                } catch (Exception e) {
                }
                db.setTransactionSuccessful();
                db.endTransaction();
                db.close();
            }catch (Exception e)
            {

            }

        }
    }

    /**
     * Groups the selected students of the account into a map from schoolId to staffId to sectionId
     * to a list of Student. Only rows with isSelected "1" and a selectedTime that matches the
     * given string exactly are included. On any exception, the map built so far is returned.
     */
    public Map<String, Map<String, Map<String, List<Student>>>> getAllSchoolSelectedStudents(String account,String selectedTime) {
        Map<String, Map<String, Map<String, List<Student>>>> selectedStudents = new HashMap<String, Map<String, Map<String, List<Student>>>>();
        synchronized (helper) {

            try {
                SQLiteDatabase db = helper.getReadableDatabase();
                db.beginTransaction();
                String sql = "select * from rosterSectionStudentTable where account=? and isSelected=? and selectedTime=?";
                Cursor c = db.rawQuery(sql, new String[]{account,"1",selectedTime});
                while (c.moveToNext()) {
                    String studentId = c.getString(c
                            .getColumnIndex("studentId"));
                    String schoolId = c.getString(c
                            .getColumnIndex("schoolId"));
                    String gradeId = c.getString(c
                            .getColumnIndex("gradeId"));
                    String studentName = c.getString(c
                            .getColumnIndex("name"));
                    String allemergencycontactors = c.getString(c
                            .getColumnIndex("allemergencycontactors"));
                    String staffId = c.getString(c
                            .getColumnIndex("staffId"));
                    String sectionId = c.getString(c
                            .getColumnIndex("sectionId"));
                    String period = c.getString(c
                            .getColumnIndex("period"));

                    // Creates each nesting level on first use. Rows for (S1, T1, A), (S1, T1, B)
                    // and (S1, T2, A) yield {S1: {T1: {A: [..], B: [..]}, T2: {A: [..]}}}.
                    if (selectedStudents.get(schoolId) == null)
                        selectedStudents.put(schoolId, new HashMap<String, Map<String, List<Student>>>());
                    if (selectedStudents.get(schoolId).get(staffId) == null)
                        selectedStudents.get(schoolId).put(staffId, new HashMap<String, List<Student>>());
                    if(selectedStudents.get(schoolId).get(staffId).get(sectionId)==null)
                        selectedStudents.get(schoolId).get(staffId).put(sectionId,new ArrayList<Student>());

                    Student currentStudent = new Student();
                    currentStudent.setAllemergencycontactors(allemergencycontactors);
                    currentStudent.setUnitId(schoolId);
                    currentStudent.setGrade(gradeId);
                    currentStudent.setStudentId(studentId);
                    currentStudent.setStudentName(studentName);
                    currentStudent.setPeriod(period);

                    selectedStudents.get(schoolId).get(staffId).get(sectionId).add(currentStudent);
                }
                db.setTransactionSuccessful();
                db.endTransaction();
                c.close();
                db.close();

            }catch (Exception e)
            {

            }
            return selectedStudents;
        }
    }

    /**
     * Overwrites fileVersion with "1" and timestamp with "2" on every school row of the account.
     * After this, getMySchoolFileVersion returns "1" and getSchoolNodesNoChild reports version "2"
     * for each school.
     */
    public void clearSchoolVersion(String account)
    {
        synchronized (helper) {

            try {

                SQLiteDatabase db = helper.getWritableDatabase();

                db.beginTransaction();
                try {

                    long id = 0;
                    ContentValues values = new ContentValues();
                    values.put("fileVersion", "1");
                    values.put("timestamp", "2");

                    id = db.update("rosterSchoolTable", values, "account = ? ",
                            new String[]{account});
                    Log.i("lujingang","updateSchoolFileVersion result="+id);
                } catch (Exception e) {
                }
                db.setTransactionSuccessful();
                db.endTransaction();
                db.close();
            }catch (Exception e)
            {

            }

        }
    }

    /**
     * Removes the account's rows from all six tables. There is no transaction, so each delete
     * commits on its own, and an exception leaves the tables already cleared empty.
     */
    public void deleteAllSchoolDB(String account)
    {
        synchronized (helper) {
            try {
                MyLog.write("deleteAllSchoolDB","account="+account);
                SQLiteDatabase db = helper.getWritableDatabase();
                db.delete("rosterSchoolTable", "account = ? ", new String[]{account});
                db.delete("rosterStaffTable", "account = ? ", new String[]{account});
                db.delete("rosterSectionTable", "account = ? ", new String[]{account});
                db.delete("rosterSectionStudentTable", "account = ? ", new String[]{account});
                db.delete("rosterGradeTable", "account = ? ", new String[]{account});
                db.delete("rosterGradeStudentTable", "account = ? ", new String[]{account});
                db.close();
            }catch (Exception e)
            {

            }


        }
    }

    /**
     * Removes one school's rows from all six tables, including its rosterSchoolTable entry, so
     * isExitSchool returns false afterwards. Each delete commits separately.
     */
    public void deleteSchoolDB(String account,String selectedSchoolId)
    {
        synchronized (helper) {
            try {
                MyLog.write("deleteSchoolDB","schoolId="+selectedSchoolId);
                SQLiteDatabase db = helper.getWritableDatabase();
                db.delete("rosterSchoolTable", "account = ? and schoolId=?", new String[]{account, selectedSchoolId});
                db.delete("rosterStaffTable", "account = ?  and schoolId=?", new String[]{account, selectedSchoolId});
                db.delete("rosterSectionTable", "account = ?  and schoolId=?", new String[]{account, selectedSchoolId});
                db.delete("rosterSectionStudentTable", "account = ? and schoolId=? ", new String[]{account, selectedSchoolId});
                db.delete("rosterGradeTable", "account = ?  and schoolId=?", new String[]{account, selectedSchoolId});
                db.delete("rosterGradeStudentTable", "account = ?  and schoolId=?", new String[]{account, selectedSchoolId});
                db.close();
            }catch (Exception e)
            {

            }


        }
    }

    /**
     * Clears the five detail tables for one school but keeps its rosterSchoolTable row. The school
     * still appears in getSchoolNodesNoChild with its stored versions. The log entry reuses the
     * deleteSchoolDB tag.
     */
    public void deleteInSchoolDB(String account,String selectedSchoolId)
    {
        synchronized (helper) {
            try {
                MyLog.write("deleteSchoolDB","schoolId="+selectedSchoolId);
                SQLiteDatabase db = helper.getWritableDatabase();
                db.delete("rosterStaffTable", "account = ?  and schoolId=?", new String[]{account, selectedSchoolId});
                db.delete("rosterSectionTable", "account = ?  and schoolId=?", new String[]{account, selectedSchoolId});
                db.delete("rosterSectionStudentTable", "account = ? and schoolId=? ", new String[]{account, selectedSchoolId});
                db.delete("rosterGradeTable", "account = ?  and schoolId=?", new String[]{account, selectedSchoolId});
                db.delete("rosterGradeStudentTable", "account = ?  and schoolId=?", new String[]{account, selectedSchoolId});
                db.close();
            }catch (Exception e)
            {

            }


        }
    }

    /**
     * Deletes the same five detail tables as deleteInSchoolDB with the same filter, keeping the
     * school row, so the two methods have the same effect.
     */
    public void deleteSchoolReadedDate(String account,String selectedSchoolId)
    {
        synchronized (helper) {
            try {
                MyLog.write("deleteSchoolDB","schoolId="+selectedSchoolId);
                SQLiteDatabase db = helper.getWritableDatabase();
                db.delete("rosterStaffTable", "account = ?  and schoolId=?", new String[]{account, selectedSchoolId});
                db.delete("rosterSectionTable", "account = ?  and schoolId=?", new String[]{account, selectedSchoolId});
                db.delete("rosterSectionStudentTable", "account = ? and schoolId=? ", new String[]{account, selectedSchoolId});
                db.delete("rosterGradeTable", "account = ?  and schoolId=?", new String[]{account, selectedSchoolId});
                db.delete("rosterGradeStudentTable", "account = ?  and schoolId=?", new String[]{account, selectedSchoolId});
                db.close();
            }catch (Exception e)
            {

            }


        }
    }
}
