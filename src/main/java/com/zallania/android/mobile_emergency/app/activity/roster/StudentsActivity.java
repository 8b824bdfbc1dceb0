/*
 * Shows the students of one roster section or grade, lets a teacher mark them, shows their
 * emergency contacts and sends a check report to the roster server. The list lives in
 * PeriodActivity.students and is shared with that activity. This screen re-sorts it, flips each
 * student's chosen flag, mirrors select-all into RosterDB and reads absences from
 * ReadXML.allAbsenceStudents. Most work runs through one static Handler keyed by msg.what:
 * sendData builds the report on a worker thread and posts code 1, which sends the HTTP request;
 * code 2 carries the reply, code 3 warns if it arrives first, and code 12 closes the screen.
 * onCreate runs initVarilad, initView and initListener in that order, since the listeners attach
 * to views that initView looks up.
 */
package com.zallania.android.mobile_emergency.app.activity.roster;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.ReadXML;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.TreeNode;
import com.zallania.android.mobile_emergency.app.adapter.RosterAdapter;
import com.zallania.android.mobile_emergency.app.db.RosterDB;
import com.zallania.android.mobile_emergency.app.entity.Contact;
import com.zallania.android.mobile_emergency.app.entity.Student;
import com.zallania.android.mobile_emergency.app.handler.task.MsgManager;
import com.zallania.android.mobile_emergency.app.handler.task.MsgUtil;
import com.zallania.android.mobile_emergency.app.utils.BusinessConstants;
import com.zallania.jalsatec.dialog.LoadingDialog;
import com.zallania.jalsatec.dialog.MyEditDialog;
import com.zallania.jalsatec.dialog.RosterStudentDetailsDialog;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.service.BackGroundService;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.SortUtils;
import com.zallania.support.JNIMsgProxy;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentsActivity extends BaseActivity {
    LinearLayout sort_lay1;
    TextView tv_sort_tag1;
    LinearLayout select_all_lay;
    ImageView iv_select_all, iv_back;
    ListView listView;
    /**
     * Static so code holding only the class can post to the live screen; set in initVarilad and
     * cleared in onDestroy only while it still refers to this instance's handler.
     */
    public static Handler handler;
    /**
     * This instance's own handler, kept so onDestroy can tell whether the static handler has since
     * been replaced by a newer StudentsActivity.
     */
    private Handler myHandler;
    /**
     * isSubmitRes turns true when a reply (code 2) arrives and then keeps a later code 3 from
     * warning; the send button resets it to false. isCheckedFinished is set back to true when a
     * select or deselect pass in codes 8 and 9 ends.
     */
    boolean isSelectAll = false, isSubmitRes = false, isChoosed = false, isCheckedFinished = true, isStartThread = false;
    RosterAdapter rosterAdapter;
    /**
     * Static flag read on each step of the code 8 and 9 loops; the select pass stops once it is
     * false and the deselect pass once it is true, so flipping it cuts short a pass that is
     * running.
     */
    static boolean isSelectAllChoosed;
    /**
     * Absence records for this school, keyed by schoolId + studentId + period id, trimmed and
     * lower-cased. Starts empty and stays empty unless initView finds a map for the first
     * student's school.
     */
    Map<String, Student> myAbsenceStudents = new HashMap<String, Student>();
    TextView tv_title, tv_title_right;
    LoadingDialog myProgress, progressDialog, sortProgress;
    /**
     * True when PeriodActivity.sortType is non-zero; in that mode select-all and send are hidden
     * and the adapter gets false as its last argument.
     */
    boolean isByGrade = false;
    /**
     * Section ids for this screen; RosterDB selection updates and the report built in sendData
     * both use them.
     */
    String mySchoolId = "";
    String myGradeId = "";
    String myStaffId = "";
    String mySectionId = "";
    String myPeriod = "";
    // Orders contacts mother, father, parent, then others; ties are ordered by name.
    private static final Comparator<Contact> comparator = new Comparator<Contact>() {
        @SuppressLint("DefaultLocale")
        @Override
        public int compare(Contact arg0, Contact arg1) {
            // Rank each relationship: mother 4, father 3, parent 2, and anything else or null 1.
            // Matching ignores case and surrounding spaces.
            int o1 = 1;
            String rela01 = arg0.getRelationship();
            if (rela01 != null && rela01.trim().toLowerCase().equals("mother")) {
                o1 = 4;
            } else if (rela01 != null && rela01.trim().toLowerCase().equals("father")) {
                o1 = 3;
            } else if (rela01 != null && rela01.trim().toLowerCase().equals("parent")) {
                o1 = 2;
            }
            int o2 = 1;
            String rela02 = arg1.getRelationship();
            if (rela02 != null && rela02.trim().toLowerCase().equals("mother")) {
                o2 = 4;
            } else if (rela02 != null && rela02.trim().toLowerCase().equals("father")) {
                o2 = 3;
            } else if (rela02 != null && rela02.trim().toLowerCase().equals("parent")) {
                o2 = 2;
            }
            // The rank difference decides first, and the higher rank sorts earlier. Example: arg0
            // mother (4) and arg1 father (3) give common -1 and n -1, so mother comes first;
            // swapped, common is 1 and n is 2, and mother still comes first. Only the sign matters
            // to Collections.sort.
            int common = o2 - o1;
            int n;
            if (common != 0) {
                n = common > 0 ? 2 : -1;
            } else {
                // Same rank: trimmed, lower-cased names are compared, so "Ann " and "ann" tie at
                // 0; a positive result becomes 1 and a negative one -2.
                n = arg0.getContactName().trim().toLowerCase().compareTo(arg1.getContactName().trim().toLowerCase());
                if (n != 0) {
                    n = n > 0 ? 1 : -2;
                }
            }
            return n;
        }
    };
    /**
     * Section node passed in the Intent; sendData reads period, staff name, course, grade, room
     * and subject from it, and leaves those fields at their previous values when it is null.
     */
    TreeNode selectedNode;
    /**
     * Dialog raised by code 3; while it is showing, code 2 drops the server reply without acting
     * on it.
     */
    MyMessageDialog timeoutDialog;
    boolean isNeedCancleAll = true;
    /**
     * Name order of the list on this screen, separate from PeriodActivity.sortType: 1, the start
     * value, shows tag str38 and 0 shows str37; each tap on sort_lay1 flips it.
     */
    int sortType = 1;

    @Override
    protected void onResume() {
        // Becomes the global context again so dialogs built from Constants.mContext, such as those
        // in codes 3 and 4, attach to this screen.
        Constants.mContext = StudentsActivity.this;
        if (BackGroundService.handler != null) {
            // Asks the background service for message 16 one second from now.
            BackGroundService.handler.sendEmptyMessageDelayed(16, 1000);
        }
        super.onResume();
        // When Constants.isActive is false the screen closes at once, after super.onResume has
        // already run.
        if (!Constants.isActive) {
            finish();
        }
        // The background unread count is zeroed before code 5 is sent, so the main handler sees
        // the reset value.
        if (MsgHandler.mainHandler != null) {
            Message msg = new Message();
            Constants.backgroundUnReadCount = 0;
            msg.what = 5;
            MsgHandler.mainHandler.sendMessage(msg);
        }
    }

    /**
     * Leaving is not immediate: a loading dialog appears, a worker thread may wait for RosterDB to
     * finish writing, and only code 12 on the handler finishes the activity and dismisses that
     * dialog.
     */
    @Override
    public void onBackPressed() {
        // Kept in a field because code 12, which runs later on the handler, dismisses it.
        myProgress = new LoadingDialog(this, R.layout.view_tips_loading2);
        myProgress.setCancelable(true);
        myProgress.setCanceledOnTouchOutside(true);
        myProgress.show();
        new Thread() {
            @Override
            public void run() {

                // The wait applies only to the by-section list (PeriodActivity.sortType 0) with a
                // non-null list; both branches end by posting code 12.
                if (PeriodActivity.students != null && PeriodActivity.sortType == 0) {
                    // Wait up to 10 seconds for a pending student status update to finish
                    if (RosterDB.isUpdateStudentStatue) {
                        // Polls the flag after each half-second sleep and leaves as soon as it
                        // clears; if it never clears, code 12 is still sent after the last sleep.
                        for (int i = 0; i < 20; i++) {
                            try {
                                this.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            if (!RosterDB.isUpdateStudentStatue) {
                                break;
                            }
                        }
                    }
                    if (handler != null) {
                        handler.sendEmptyMessage(12);
                    }
                    super.run();
                    return;
                } else {
                    if (handler != null) {
                        handler.sendEmptyMessage(12);
                    }
                }

            }
        }.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On a Chromebook the screen stays on while the roster is open.
        if (Constants.isChromeBook) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        Constants.isStop = false;
        setContentView(R.layout.student_activity);
        // Marks this screen as foreground; code 3 dismisses the progress dialog only while the
        // flag still holds this value, and code 12 clears it.
        JNIMsgProxy.flag = "StudentsActivity";
        Constants.mContext = StudentsActivity.this;
        // The handler is created before the views and listeners, so any thread started later finds
        // it set; initListener must follow initView because it attaches to views that initView
        // looks up.
        initVarilad();
        initView();
        initListener();
        try {
            // Registers this screen at index 1 of PeriodActivity.contextList; codes 4 and 12
            // remove index 1 again. An add that fails, for example on an empty list, is ignored.
            PeriodActivity.contextList.add(1, this);
        } catch (Exception e) {
        }
        try {
            // Stops any roster report timer that is still running before the screen starts; a
            // failure here is ignored.
            MsgManager.stopTimerTaskMsg(MsgUtil.roster_report_timer);
        } catch (Exception e) {
        }
    }

    public void initView() {
        sort_lay1 = (LinearLayout) findViewById(R.id.sort_lay1);
        tv_sort_tag1 = (TextView) findViewById(R.id.tv_sort_tag);
        // sortType still has its start value 1 here, so the tag first reads str38.
        if (sortType == 0) {
            tv_sort_tag1.setText(R.string.ReunificationOperateActivity_str37);
        } else {
            tv_sort_tag1.setText(R.string.ReunificationOperateActivity_str38);
        }
        tv_title = (TextView) findViewById(R.id.tv_common_title);
        tv_title_right = (TextView) findViewById(R.id.tv_send);
        tv_title_right.setVisibility(View.VISIBLE);
        tv_title.setText(R.string.emergency_str29);
        tv_title_right.setText(R.string.emergency_str11);
        select_all_lay = (LinearLayout) findViewById(R.id.select_all_lay);
        iv_back = (ImageView) findViewById(R.id.back_btn);
        // Absences are looked up only in by-section mode with at least one student, using the
        // first student's schoolId as the key into ReadXML.allAbsenceStudents; a missing entry or
        // any exception leaves an empty map, so no student is treated as absent.
        if (PeriodActivity.sortType == 0 && PeriodActivity.students.size() > 0) {
            try {
                String key = PeriodActivity.students.get(0).getSchoolId();
                myAbsenceStudents = ReadXML.allAbsenceStudents.get(key);
                if (myAbsenceStudents == null) {
                    myAbsenceStudents = new HashMap<String, Student>();
                }
                Log.i("kimtaylor", "myAbsenceStudents.szie=" + myAbsenceStudents.size() + "key=" + key);
            } catch (Exception e) {
            }
        }
        iv_select_all = (ImageView) findViewById(R.id.iv_select_all);
        listView = (ListView) findViewById(R.id.student_list_view);
        getIntent().getStringExtra("sectionName");
        getIntent().getStringExtra("roomId");
        String course = getIntent().getStringExtra("course");
        // The "" prefix turns a missing extra into the string "null" instead of a null reference,
        // so later string joins and RosterDB calls never receive null ids.
        myGradeId = "" + getIntent().getStringExtra("gradeId");
        myStaffId = "" + getIntent().getStringExtra("staffId");
        mySchoolId = "" + getIntent().getStringExtra("schoolId");
        mySectionId = "" + getIntent().getStringExtra("sectionId");
        myPeriod = "" + getIntent().getStringExtra("period");
        Log.i("kimtaylor", "mySchoolId=" + mySchoolId);

        // PeriodActivity.sortType 0 is the by-section list; any other value is treated as by
        // grade.
        if (PeriodActivity.sortType == 0) {
            isByGrade = false;
        } else {
            isByGrade = true;
        }
        Log.i("kimtaylor", "isByGrade=" + isByGrade);

        // Both modes share PeriodActivity.students and the absence map; only the last adapter
        // argument differs, true for by-section and false for by grade.
        if (isByGrade) {
            rosterAdapter = new RosterAdapter(StudentsActivity.this, PeriodActivity.students, myAbsenceStudents, false);
            listView.setAdapter(rosterAdapter);
        } else {
            rosterAdapter = new RosterAdapter(StudentsActivity.this, PeriodActivity.students, myAbsenceStudents, true);
            listView.setAdapter(rosterAdapter);
        }

        // A by-grade list cannot be selected or sent, so both controls are hidden; by-section
        // shows select-all only when there is a student, and takes its icon and isSelectAll from
        // RosterDB.isStudentSelectedAll.
        if (isByGrade) {
            select_all_lay.setVisibility(View.GONE);
            tv_title_right.setVisibility(View.GONE);
        } else {
            if (PeriodActivity.students.size() > 0) {
                select_all_lay.setVisibility(View.VISIBLE);

                if (RosterDB.isStudentSelectedAll) {
                    iv_select_all.setImageResource(R.mipmap.iv_checked);
                    isSelectAll = true;
                } else {
                    iv_select_all.setImageResource(R.mipmap.iv_no_checked);
                    isSelectAll = false;
                }
            } else {
                select_all_lay.setVisibility(View.GONE);
            }
        }
        // With no course name the title falls back to str186 and the grade id, e.g. course null
        // and gradeId "5" give str186 + " 5".
        if (course != null) {
            tv_title.setText(course);
        } else {
            tv_title.setText(getString(R.string.emergency_str186) + " " + myGradeId);
        }
    }

    /**
     * Staff and section details copied from selectedNode by sendData and written into the report;
     * they stay empty until a report is built with a non-null node.
     */
    String staffFirstName = "", staffLastName = "", subject = "", coursenumber = "", coursename = "", sectiongrade = "", room = "";

    public void initVarilad() {
        selectedNode = (TreeNode) getIntent().getSerializableExtra("selectedNode");
        // Created on the thread that calls initVarilad, the main thread from onCreate, so every
        // branch below may touch views; worker threads reach the UI only by posting codes here.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    // Code 1: sendData has URL-encoded the report into "data", and it becomes the
                    // POST body as checkdata.
                    String data = "&checkdata=" + msg.getData().getString("data");
                    PostJsonData postData = new PostJsonData();
                    String password = "";
                    try {
                        // The password query value is the MD5 digest of a fixed string, written as
                        // a positive hexadecimal number through BigInteger; if MD5 is unavailable
                        // it stays empty.
                        MessageDigest algorithm = MessageDigest.getInstance("MD5");
                        algorithm.update("ROSTER_PASSWORD_PLACEHOLDER".getBytes());
                        byte[] temp = algorithm.digest();
                        BigInteger bi = new BigInteger(1, temp);
                        password = bi.toString(16);
                    } catch (Exception e) {
                    }
                    // The query names the checkRoster method and the workspace from ReadXML; the
                    // report itself travels in the body, not in the URL.
                    String httpUrl = PeriodActivity.rosterUrl + "?method=checkRoster&username=ROSTER_USERNAME_PLACEHOLDER&password=" + password + "&workspace=" + ReadXML.workSpace;
                    Log.i("kimtaylor", "post data=" + PeriodActivity.rosterUrl + data);
                    // The scheme picks the transport: a URL starting with https: in any letter
                    // case goes through initPostHttps, anything else through initPostHttp.
                    if (httpUrl.trim().toLowerCase().startsWith("https:")) {
                        postData.initPostHttps(httpUrl, data.getBytes());
                    } else {
                        postData.initPostHttp(httpUrl, data.getBytes());
                    }
                } else if (msg.what == 2) {
                    // Code 2 is the server reply, with its status in arg1; isSubmitRes is set
                    // first so a later code 3 stays silent, and the report timer is stopped.
                    isSubmitRes = true;
                    try {
                        MsgManager.stopTimerTaskMsg(MsgUtil.roster_report_timer);
                    } catch (Exception e) {
                    }
                    try {
                        // If the code 3 dialog is already on screen, the reply is dropped here,
                        // before its status is read and without calling super.handleMessage.
                        if (timeoutDialog != null && timeoutDialog.isShowing()) {
                            return;
                        }
                    } catch (Exception e) {
                    }
                    // Status 200 clears every chosen flag in memory and, on a worker thread, in
                    // RosterDB for this section, then posts code 4. Status 2 shows toast str252
                    // and any other status shows str25; both of those dismiss the progress dialog
                    // first.
                    if (msg.arg1 == 200) {
                        for (int i = 0; i < PeriodActivity.students.size(); i++) {
                            PeriodActivity.students.get(i).setChoosed(false);
                        }
                        // The database write runs off the main thread, and code 4 is posted only
                        // after it returns, so the success dialog appears once the stored
                        // selection is cleared.
                        new Thread() {
                            @Override
                            public void run() {
                                if (Constants.mContext != null) {
                                    RosterDB db = new RosterDB(Constants.mContext);
                                    db.updateStudentSelectedStatueBySection(Constants.account, mySchoolId, myStaffId, mySectionId, myPeriod, false);
                                }
                                if (handler != null) {
                                    handler.sendEmptyMessage(4);
                                }
                                super.run();
                            }
                        }.start();
                    } else if (msg.arg1 == 2) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(StudentsActivity.this, R.string.emergency_str252, Toast.LENGTH_SHORT).show();
                    } else {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(StudentsActivity.this, R.string.emergency_str25, Toast.LENGTH_SHORT).show();
                    }
                } else if (msg.what == 3) {
                    try {
                        // Code 3 acts only when no reply has come since the last send. The
                        // progress dialog is dismissed only while this screen still holds
                        // JNIMsgProxy.flag, and the dialog is built only when the global context
                        // is a StudentsActivity.
                        if (!isSubmitRes) {
                            if (progressDialog != null && progressDialog.isShowing() && JNIMsgProxy.flag.equals("StudentsActivity")) {
                                progressDialog.dismiss();
                            }
                            if (Constants.mContext != null && Constants.mContext instanceof StudentsActivity) {
                                MyMessageDialog.Builder dialog = new MyMessageDialog.Builder(Constants.mContext);
                                dialog.setCommentStr(R.string.emergency_str159);
                                dialog.setNegtiveInVisiable(true);
                                dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                // Stored so that code 2 ignores a reply that arrives while this
                                // dialog is up.
                                timeoutDialog = dialog.create();
                                timeoutDialog.show();
                            }
                        }

                    } catch (Exception e) {
                    }
                } else if (msg.what == 4) {
                    // Code 4 follows a successful send. The dialog cannot be cancelled, so the
                    // only way out is OK, which finishes the screen.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    MyMessageDialog.Builder dialog = new MyMessageDialog.Builder(Constants.mContext);
                    dialog.setCommentStr(R.string.emergency_str431);
                    dialog.setNegtiveInVisiable(true);
                    dialog.setPositiveButton(
                            R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();

                                    finish();
                                }
                            });
                    Dialog dialog2 = dialog.create();
                    dialog2.setCancelable(false);
                    dialog2.show();
                    try {
                        // Index 1 of contextList is released as soon as the dialog appears, before
                        // OK is pressed; a failed remove is ignored.
                        PeriodActivity.contextList.remove(1);
                    } catch (Exception e) {
                    }
                } else if (msg.what == 5) {
                    // Code 5 only dismisses the progress dialog and shows toast str167.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(StudentsActivity.this, R.string.emergency_str167, Toast.LENGTH_SHORT).show();
                } else if (msg.what == 6) {
                    // Code 6 places a call through ACTION_CALL, with *67 put in front of the
                    // number from the "phone" extra.
                    String phone = msg.getData().getString("phone");
                    Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:*67" + phone));// 用intent启动拨打电话
                    startActivity(callIntent);
                } else if (msg.what == 7) {
                    // Code 7 shows a student's contacts. A missing "contactor" or "phone" string
                    // defaults to "", so the blank check at the end never meets null.
                    Bundle bundle = msg.getData();
                    String emergencyContact = bundle.getString("contactor", "");
                    String EmergencyPhone = bundle.getString("phone", "");
                    Student student = (Student) bundle.getSerializable("student");
                    // The full list comes from the student's JSON array text. When that text
                    // parses into at least one usable entry, a sorted list dialog is shown and the
                    // handler returns before the single-contact fallback.
                    String allEmergencyContact = null;
                    if (student != null) {
                        allEmergencyContact = student.getAllemergencycontactors();
                        Log.i("kimtaylor", "allEmergencyContact=" + allEmergencyContact);
                        if (allEmergencyContact != null && !allEmergencyContact.equals("")) {
                            try {
                                // Each entry needs PHONE, NAME and RELATIONSHIP; e.g. an array of
                                // two objects where one lacks PHONE yields one contact. An empty
                                // array "[]" yields an empty list and no exception, so the list
                                // dialog opens with no rows.
                                JSONArray array = new JSONArray(allEmergencyContact);
                                List<Contact> contacts = new ArrayList<Contact>();
                                for (int j = 0; j < array.length(); j++) {
                                    JSONObject obj = array.optJSONObject(j);
                                    if (obj == null || !obj.has("PHONE") || !obj.has("NAME") || !obj.has("RELATIONSHIP")) {
                                        continue; // an incomplete entry is skipped, the later ones still shown
                                    }
                                    String phone = obj.getString("PHONE");
                                    String name = obj.getString("NAME");
                                    String relationship = obj
                                            .getString("RELATIONSHIP");
                                    Contact contact = new Contact();
                                    contact.setContactName(name);
                                    contact.setContactShortNum(phone);
                                    contact.setRelationship(relationship);
                                    contacts.add(contact);
                                }
                                if (contacts.isEmpty() && array.length() > 0) throw new JSONException("no complete contact"); // the single contact below, as before
                                // Mother, father and parent entries come first, then the rest,
                                // each group ordered by name by the comparator above.
                                Collections.sort(contacts, comparator);
                                Log.i("kimtaylor", "allEmergencyContact  contacts.size=" + contacts.size());
                                String studentName = student.getStudentName();
                                RosterStudentDetailsDialog.Builder dialog = new RosterStudentDetailsDialog.Builder(StudentsActivity.this);
                                dialog.setTitle(studentName);
                                dialog.setIsNeedDissmissNegativeBtn(true);
                                dialog.setPositiveButton(
                                        R.string.ok,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                dialog.create(contacts).show();
                                // Returning here skips both the fallback dialog and
                                // super.handleMessage.
                                return;
                            } catch (Exception e) {
                                try {
                                    // Any parse failure, including the no-complete-contact case
                                    // thrown above, is only logged, and control falls through to
                                    // the single-contact dialog.
                                    Log.i("kimtaylor", "allEmergencyContact  error1" + e.toString() + e.getMessage());
                                } catch (Exception e2) {
                                    Log.i("kimtaylor", "allEmergencyContact  error2");
                                    e2.printStackTrace();
                                }

                            }
                        }
                    }
                    // Fallback: one contact and one phone from the bundle; the title is the
                    // student's name, or str240 when no student was sent.
                    String studentName = getString(R.string.emergency_str240);
                    if (student != null) studentName = student.getStudentName();
                    RosterStudentDetailsDialog.Builder dialog = new RosterStudentDetailsDialog.Builder(StudentsActivity.this);
                    dialog.setTitle(studentName);
                    dialog.setIsNeedDissmissNegativeBtn(true);
                    dialog.setPositiveButton(
                            R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }

                            });
                    // When both values are blank the dialog still opens, with a single space in
                    // each field instead of labelled empty values.
                    if (emergencyContact.trim().equals("") && EmergencyPhone.trim().equals("")) {
                        dialog.create(" ", " ").show();
                    } else {
                        dialog.create(getString(R.string.emergency_str181) + " " + emergencyContact, getString(R.string.emergency_str182) + " " + EmergencyPhone).show();
                    }
                } else if (msg.what == 8) {
                    // Select every student who is not marked absent for today
                    new Thread() {
                        @Override
                        public void run() {
                            // Runs on a new thread and changes the shared list without refreshing
                            // the adapter; code 10 is the branch that redraws.
                            for (int i = 0; i < PeriodActivity.students.size(); i++) {
                                try {
                                    if (!isSelectAllChoosed) {
                                        break;
                                    }
                                    boolean isAbsence = false;
                                    Student student = PeriodActivity.students
                                            .get(i);
                                    // Period text loses everything from its first "(" on, e.g.
                                    // "3(A)" becomes "3"; a "(" at index 0 is left alone because
                                    // the test is > 0.
                                    String periodId = "" + student.getPeriod();
                                    try {
                                        if (periodId.indexOf("(") > 0) {
                                            periodId = periodId.substring(0,
                                                    periodId.indexOf("("));
                                        }
                                    } catch (Exception e) {
                                    }
                                    // Key built the same way as in myAbsenceStudents: schoolId,
                                    // studentId and period id joined, then trimmed and lower-cased
                                    // as a whole, e.g. "S1", "42" and "3" give "s1423".
                                    String key = (student.getSchoolId()
                                            + student.getStudentId() + periodId)
                                            .trim().toLowerCase();
                                    Student theAbsenceStudent = myAbsenceStudents
                                            .get(key);
                                    // A record counts only if the student's full period text
                                    // contains the record's period id.
                                    if (theAbsenceStudent != null
                                            && student
                                            .getPeriod()
                                            .contains(
                                                    theAbsenceStudent
                                                            .getPeriodId())) {
                                        String absenceDate = theAbsenceStudent
                                                .getAbsencedate();
                                        // Today is formatted three ways, with slashes, with dashes
                                        // and without separators, so an absence date stored in any
                                        // of those forms matches; an absence on another day does
                                        // not block selection.
                                        Date date = new Date();
                                        SimpleDateFormat sdf = new SimpleDateFormat(
                                                "yyyy/MM/dd");
                                        SimpleDateFormat sdf1 = new SimpleDateFormat(
                                                "yyyy-MM-dd");
                                        SimpleDateFormat sdf2 = new SimpleDateFormat(
                                                "yyyyMMdd");
                                        String nowDate = sdf.format(date);
                                        String nowDate1 = sdf1.format(date);
                                        String nowDate2 = sdf2.format(date);
                                        Log.i("kimtaylor", "absenceDate="
                                                + absenceDate);
                                        if (absenceDate.equals(nowDate)
                                                || absenceDate.equals(nowDate1)
                                                || absenceDate.equals(nowDate2)) {
                                            isAbsence = true;
                                            Log.i("kimtaylor", "absenceDate="
                                                    + absenceDate
                                                    + "isAbsence=false");
                                        }
                                    }
                                    // Absent students and students already chosen are skipped, and
                                    // every other student is chosen. An exception for one student
                                    // is swallowed and the loop goes on.
                                    if (isAbsence || student.isChoosed()) {
                                        continue;
                                    }
                                    PeriodActivity.students.get(i).setChoosed(true);
                                } catch (Exception e) {
                                }
                            }
                            // Signals that the pass is over, whether it ran to the end or stopped
                            // on the flag.
                            isCheckedFinished = true;
                            super.run();
                        }
                    }.start();
                } else if (msg.what == 9) {
                    new Thread() {
                        @Override
                        public void run() {
                            // Code 9 is the reverse pass: it clears each chosen flag, again off
                            // the main thread, and stops once isSelectAllChoosed turns true.
                            for (int i = 0; i < PeriodActivity.students.size(); i++) {
                                if (isSelectAllChoosed) {
                                    break;
                                }
                                try {
                                    Student student = PeriodActivity.students
                                            .get(i);
                                    if (student != null && student.isChoosed()) {
                                        PeriodActivity.students.get(i).setChoosed(false);
                                    }
                                } catch (Exception e) {
                                }
                            }
                            isCheckedFinished = true;
                            super.run();
                        }
                    }.start();
                } else if (msg.what == 10) {
                    // Code 10 redraws the list from the shared students after other code has
                    // changed them.
                    if (rosterAdapter != null) {
                        rosterAdapter.notifyDataSetChanged();
                    }
                } else if (msg.what == 11) {

                } else if (msg.what == 12) {
                    // Code 12 is the common exit: it clears the foreground flag, releases index 1
                    // of contextList, dismisses the back-press dialog and finishes.
                    JNIMsgProxy.flag = "";
                    try {
                        PeriodActivity.contextList.remove(1);
                    } catch (Exception e) {
                    }
                    if (myProgress != null && myProgress.isShowing()) {
                        myProgress.dismiss();
                    }
                    StudentsActivity.this.finish();
                } else if (msg.what == 13) {
                    // Code 13 resets the select-all icon and flag without touching any student or
                    // RosterDB.
                    if (iv_select_all != null) {
                        iv_select_all.setImageResource(R.mipmap.iv_no_checked);
                        isSelectAll = false;
                    }
                } else if (msg.what == 14) {
                    // Code 14 goes through the same delayed back path, then posts 27 to
                    // PeriodActivity's handler at once, without waiting for this screen to close.
                    StudentsActivity.this.onBackPressed();
                    if (PeriodActivity.handler != null) {
                        PeriodActivity.handler.sendEmptyMessage(27);
                    }
                }
                super.handleMessage(msg);
            }

        };
        // Remembered for the identity check in onDestroy.
        myHandler = handler;
    }

    public void initListener() {
        // One loading dialog serves every sort. It is cancelable, and a cancelled dialog means the
        // pending sort result is thrown away.
        sortProgress = new LoadingDialog(this, R.layout.view_tips_loading2);
        sortProgress.setCancelable(true);
        sortProgress.setCanceledOnTouchOutside(true);
        sort_lay1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap flips sortType and sorts a copy of the shared list in the background:
                // going from 0 to 1 sorts by last name, from 1 to 0 by first name.
                if (sortType == 0) {

                    sortType = 1;
                    tv_sort_tag1.setText(R.string.ReunificationOperateActivity_str38);
                    if (sortProgress != null) {
                        sortProgress.show();
                    }
                    new AsyncTask<Void, Void, List<Student>>() {

                        @Override
                        protected void onPostExecute(List<Student> result) {
                            // The result replaces the shared list only if the dialog is still up
                            // and sortType is unchanged. A second tap before this runs makes the
                            // first result stale, so it is dropped and the later task's result is
                            // used.
                            if (sortProgress != null && sortProgress.isShowing() && sortType == 1) {
                                sortProgress.dismiss();
                                PeriodActivity.students.clear();
                                PeriodActivity.students.addAll(result);
                                if (rosterAdapter != null) {
                                    rosterAdapter.notifyDataSetChanged();
                                }
                            }
                            super.onPostExecute(result);
                        }

                        @Override
                        protected List<Student> doInBackground(Void... params) {
                            List<Student> resultList = new ArrayList<Student>();
                            // Sorting a copy leaves the list the adapter shows untouched until the
                            // swap on the main thread; if the comparator throws, the copy comes
                            // back in its original order.
                            resultList.addAll(PeriodActivity.students);
                            try {
                                Collections.sort(resultList, SortUtils.studentLastNameComparator);
                            } catch (Exception e) {
                            }
                            return resultList;
                        }
                    }.execute();

                } else {
                    sortType = 0;
                    tv_sort_tag1.setText(R.string.ReunificationOperateActivity_str37);
                    if (sortProgress != null) {
                        sortProgress.show();
                    }
                    // Same as the branch above, with the first-name comparator and sortType 0 as
                    // the check.
                    new AsyncTask<Void, Void, List<Student>>() {

                        @Override
                        protected void onPostExecute(List<Student> result) {
                            if (sortProgress != null && sortProgress.isShowing() && sortType == 0) {
                                sortProgress.dismiss();
                                PeriodActivity.students.clear();
                                PeriodActivity.students.addAll(result);
                                if (rosterAdapter != null) {
                                    rosterAdapter.notifyDataSetChanged();
                                }
                            }
                            super.onPostExecute(result);
                        }

                        @Override
                        protected List<Student> doInBackground(Void... params) {
                            List<Student> resultList = new ArrayList<Student>();
                            resultList.addAll(PeriodActivity.students);
                            try {
                                Collections.sort(resultList, SortUtils.studentFirstNameComparator);
                            } catch (Exception e) {
                            }
                            return resultList;
                        }
                    }.execute();

                }
            }
        });
        iv_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Select-all toggles every student at once, updates the icon and writes the same state to
        // RosterDB for this section on the main thread. Without a global context only the icon and
        // flag change before the redraw.
        select_all_lay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isSelectAll) {

                    isSelectAll = true;
                    iv_select_all.setImageResource(R.mipmap.iv_checked);
                    if (Constants.mContext != null) {
                        for (int i = 0; i < PeriodActivity.students.size(); i++) {
                            PeriodActivity.students.get(i).setChoosed(true);
                        }
                        RosterDB db = new RosterDB(Constants.mContext);
                        db.updateStudentSelectedStatueBySection(Constants.account, mySchoolId, myStaffId, mySectionId, myPeriod, true);
                    }
                } else {
                    isSelectAll = false;
                    iv_select_all.setImageResource(R.mipmap.iv_no_checked);
                    if (Constants.mContext != null) {
                        for (int i = 0; i < PeriodActivity.students.size(); i++) {
                            PeriodActivity.students.get(i).setChoosed(false);
                        }

                        RosterDB db = new RosterDB(Constants.mContext);
                        db.updateStudentSelectedStatueBySection(Constants.account, mySchoolId, myStaffId, mySectionId, myPeriod, false);
                    }
                }
                if (rosterAdapter != null) {
                    rosterAdapter.notifyDataSetChanged();
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
            }
        });
        // Send: while offline only an error dialog appears; otherwise a comment dialog opens, and
        // its send button builds and posts the report.
        tv_title_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Constants.isOffline) {
                    MyMessageDialog.Builder dialog = new MyMessageDialog.Builder(StudentsActivity.this);
                    dialog.setCommentStr(R.string.network_error);
                    dialog.setTitle(R.string.dialog_title);
                    dialog.setPositiveButton(
                            R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }

                            });
                    dialog.setNegtiveInVisiable(true);
                    dialog.create().show();
                    return;
                }
                // Cleared before each attempt so the previous reply does not silence code 3 for
                // this one.
                isChoosed = false;
                isSubmitRes = false;
                MyEditDialog.Builder dialog = new MyEditDialog.Builder(
                        StudentsActivity.this);
                dialog.setTitle(R.string.emergency_str367);
                dialog.setHint(getString(R.string.emergency_str368));
                dialog.setPositiveButton(R.string.sendmessage,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                // Offline is checked again because the state can change while the
                                // comment dialog is open.
                                if (Constants.isOffline) {
                                    Toast.makeText(StudentsActivity.this, R.string.emergency_str228, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                // Any earlier progress dialog is closed before a new one takes its
                                // place, so only one is tracked; codes 2 to 5 dismiss this one.
                                progressDialog = new LoadingDialog(StudentsActivity.this, R.layout.view_tips_loading2);
                                progressDialog.setCancelable(true);
                                progressDialog.setCanceledOnTouchOutside(true);
                                progressDialog.show();
                                new Thread() {
                                    public void run() {
                                        // The comment is read from the static MyEditDialog.info.
                                        // sendData runs on this worker thread and ends by posting
                                        // code 1 to the handler.
                                        sendData(MyEditDialog.info);
                                        super.run();
                                    }
                                }.start();

                            }
                        });
                dialog.setNegativeButton(R.string.cancle,
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });
                dialog.create().show();

            }
        });

    }

    /**
     * Builds the report on the calling thread as {Data:{Account, Date, Unit, CrisisType, Comment,
     * Role, StaffList:[{Id, Unit, StaffFirstName, StaffLastName, SectionList:[{Id, Period,
     * Subject, Grade, Room, CourseNumber, CourseName, StudentList}]}]}, timestamp}. Each put has
     * its own try, so a failed key is logged and the rest is still built.
     */
    public void sendData(String comment) {
        JSONObject data = new JSONObject();
        try {
            data.put("Account", Constants.account);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // One Date feeds both fields, so Date and timestamp describe the same second in the
        // device's local time.
        Date now = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String nowDate = sdf.format(now);
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMddHHmmss");
        String timestamp = sdf1.format(now);
        try {
            data.put("Date", nowDate);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        try {
            data.put("Unit", JNIMsgProxy.unitId);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        try {
            data.put("CrisisType", "Null");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        try {
            data.put("Comment", comment);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        try {
            data.put("Role", BusinessConstants.role);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        JSONArray staffList = new JSONArray();
        JSONObject staff = new JSONObject();
        try {
            staff.put("Id", myStaffId);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        try {
            staff.put("Unit", mySchoolId);
        } catch (Exception e) {
        }
        JSONArray sectionList = new JSONArray();
        Log.i("kimtaylor", "students3");
        JSONObject section = new JSONObject();
        try {
            // The section Id is myPeriod from the Intent, while Period below comes from
            // selectedNode.
            section.put("Id", myPeriod);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        String period = "";
        // Copies node details into the shared fields; with a null node they keep whatever an
        // earlier call left, which is empty at first.
        if (selectedNode != null) {
            period = selectedNode.getPeriod();
            staffFirstName = selectedNode.getFirstName();
            staffLastName = selectedNode.getLastName();
            coursenumber = selectedNode.getCoursenumber();
            coursename = selectedNode.getCourse();
            sectiongrade = selectedNode.getGrade();
            room = selectedNode.getRoomId();
            subject = selectedNode.getSubject();
            Log.i("kimtaylor", "period=" + period + "staffFirstName=" + staffFirstName + "staffLastName=" + staffLastName + "room=" + room + "subject=" + subject);
        }
        // The period gets today's roster day: any part from its first "(" is cut, then "(day)" is
        // added when ReadRosterByPull.rosterTreeDay is set, e.g. "2(B)" with day "A" gives "2(A)".
        // With a null node and day "A" the period is "(A)".
        if (period.indexOf("(") > 0) {
            period = period.substring(0, period.indexOf("("));
        }
        if (ReadRosterByPull.rosterTreeDay != null && !ReadRosterByPull.rosterTreeDay.equals("")) {
            period = period + "(" + ReadRosterByPull.rosterTreeDay + ")";
        }
        Log.i("kimtaylor", "period=" + period);
        try {
            section.put("Period", period);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        try {
            section.put("Subject", subject);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        try {
            section.put("Grade", sectiongrade);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        try {
            section.put("Room", room);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        try {
            section.put("CourseNumber", coursenumber);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        try {
            section.put("CourseName", coursename);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        JSONArray studentList = new JSONArray();
        if (PeriodActivity.students != null) {
            Log.i("kimtaylor", "students.size()=" + PeriodActivity.students.size());
            for (int j = 0; j < PeriodActivity.students.size(); j++) {
                // Each student in the shared list goes into StudentList in list order, whatever
                // the current sort.
                boolean isSelected = PeriodActivity.students.get(j).isChoosed();
                boolean isAbsence = false;
                try {
                    String periodId = "";
                    try {
                        periodId = "" + PeriodActivity.students.get(j).getPeriod();
                        if (periodId.indexOf("(") > 0) {
                            periodId = periodId.substring(0, periodId.indexOf("("));
                        }
                    } catch (Exception e) {
                    }
                    // Same key shape as myAbsenceStudents, but here each part is trimmed before
                    // joining. If building the key throws, for example on a null id, the exception
                    // is caught and the student counts as present.
                    String key = (PeriodActivity.students.get(j).getSchoolId().trim() + PeriodActivity.students.get(j).getStudentId().trim() + periodId.trim()).toLowerCase();
                    Student theAbsenceStudent = myAbsenceStudents.get(key);
                    // Here a matching record whose period id is contained in the student's period
                    // is enough; the absence date is not compared.
                    if (theAbsenceStudent != null && PeriodActivity.students.get(j).getPeriod().contains(theAbsenceStudent.getPeriodId())) {
                        isAbsence = true;
                    }
                } catch (Exception e) {
                }

                Log.i("kimtaylor", "isAbsence=" + isAbsence);
                isChoosed = true;
                JSONObject student = new JSONObject();
                try {
                    student.put("Id", PeriodActivity.students.get(j).getStudentId());
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                try {
                    student.put("StudentFirstName", PeriodActivity.students.get(j).getFirstName());
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                try {
                    student.put("StudentLastName", PeriodActivity.students.get(j).getLastName());
                    student.put("EmergencyContact", PeriodActivity.students.get(j).getEmergencyContactor());
                    student.put("EmergencyPhone", PeriodActivity.students.get(j).getEmergencyPhoneString());
                    student.put("Grade", PeriodActivity.students.get(j).getGrade());
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                try {
                    // Status is one of three values, and Absence wins over selection: an absent
                    // student is sent as Absence even if chosen.
                    if (isAbsence) {
                        student.put("Status", "Absence");
                    } else if (isSelected) {
                        student.put("Status", "Check");
                    } else if (!isSelected) {
                        student.put("Status", "Uncheck");
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                studentList.put(student);
            }
        }
        try {
            section.put("StudentList", studentList);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        sectionList.put(section);
        try {
            staff.put("StaffFirstName", staffFirstName);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        try {
            staff.put("StaffLastName", staffLastName);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        try {
            staff.put("SectionList", sectionList);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        staffList.put(staff);
        try {
            data.put("StaffList", staffList);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        JSONObject sendObj = new JSONObject();
        try {
            sendObj.put("Data", data);
            sendObj.put("timestamp", timestamp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // The report timer is stopped and started again so its count begins at this send; code
            // 2 stops it when the reply arrives.
            MsgManager.stopTimerTaskMsg(MsgUtil.roster_report_timer);
            MsgManager.startTimerTaskMsg(MsgUtil.roster_report_timer);
        } catch (Exception e) {
        }
        Log.i("kimtaylor", "data.len=" + sendObj.length() + " " + sendObj.toString() + "data=" + sendObj.toString());
        // The single-argument URLEncoder.encode uses the platform default charset; code 1 later
        // puts &checkdata= in front of the encoded text.
        String httpData = URLEncoder.encode(sendObj.toString());
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("data", httpData);
        msg.setData(bundle);
        msg.what = 1;
        // Posting moves the network work from this worker thread to the handler's thread; when the
        // screen has been destroyed the handler is null and nothing is sent.
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }

    @Override
    protected void onDestroy() {
        // Pending messages and delayed posts for this handler are dropped, so none reach a
        // finished screen.
        if (myHandler != null) {
            myHandler.removeCallbacksAndMessages(null);
        }
        // The static handler is cleared only if it still belongs to this instance, so a newer
        // StudentsActivity keeps its own.
        if (handler == myHandler) {
            handler = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        // Coming back from the background restores the global context and the foreground flag that
        // code 12 or another screen may have changed.
        Constants.isStop = false;
        Constants.mContext = StudentsActivity.this;
        JNIMsgProxy.flag = "StudentsActivity";
        super.onRestart();
    }

    @Override
    protected void onStop() {
        // Sets the shared stopped flag; onCreate and onRestart set it back to false.
        Constants.isStop = true;
        super.onStop();
    }

}
