/*
 * Lets the user turn reunification on or off for the group being created, and opens the school,
 * student and role pickers for it. The switch state is the group type on
 * CreateGroupMainActivity.groupEntity (6 on, 1 off): initVarilad reads it to set up the views, and
 * onClick writes it when the switch is tapped. Before opening the next screen or showing a dialog,
 * each row checks shared static state: an ongoing reunification for the current chat group, roster
 * read errors, the chosen school name and the roster database. checkRosterStatue polls on a
 * background thread while the loading popup is showing and posts message 1 or 2 to the handler
 * built in initVarilad, which dismisses the popup and picks the next screen.
 */
package com.zallania.jalsatec.activity.creategroup;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.ReadXML;
import com.zallania.android.mobile_emergency.app.activity.roster.PeriodActivity;
import com.zallania.android.mobile_emergency.app.activity.roster.ReadRosterByPull;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.TreeNode;
import com.zallania.android.mobile_emergency.app.db.RosterDB;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.interfaces.LoadMemberXmlListener;
import com.zallania.jalsatec.utils.Constants;

import java.io.File;
import java.util.List;

public class ReunificationSettingActivity extends BaseActivity implements View.OnClickListener {

    RelativeLayout lay_school, lay_students, lay_assign_roles;
    LinearLayout lay_main;
    ImageView backImageView;
    /**
     * Loading popup built by showLoading. The polling thread and the handler both test whether it
     * is showing, so dismissing it also ends checkRosterStatue's loop and makes the handler ignore
     * a late message.
     */
    PopupWindow pop_loading;
    TextView tv_tag;
    TextView tv_title, tv_school_name;
    LinearLayout reunication_setting_lay, reunication_lay;
    View catagory_split_view1;
    /**
     * Created in initVarilad and fed by checkRosterStatue: what 1 means the roster is ready and
     * what 2 means the roster read failed.
     */
    Handler handler;
    /**
     * Picks the handler's route once the roster is ready: 0 opens the school picker, and any other
     * value looks up the chosen school and opens the student picker.
     */
    int popType = 0;

    ImageView iv_switch_reunification;
    TextView tv_reunification_describe_info;

    /**
     * Set by the students-row search and kept as a field so the Skip button of the download dialog
     * can still pass it on after onClick has returned.
     */
    TreeNode schoolNode = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On Chromebook builds the screen is kept on for as long as this window is shown.
        if (Constants.isChromeBook) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Set before the layout and the init calls because RosterDB and one of the dialogs below
        // are built from Constants.mContext, which must point at this activity.
        Constants.mContext = this;
        setContentView(R.layout.activity_reunification_setting);
        // initView must run first: initVarilad and initListener both use the views it looks up.
        initView();
        initVarilad();
        initListener();
    }

    @Override
    protected void onResume() {
        Constants.mContext = this;
        super.onResume();
        // If the app-wide active flag has been cleared, this screen closes as soon as it comes
        // back to the front.
        if (!Constants.isActive) {
            finish();
        }

        // Resets the background unread count and sends code 5 to the main handler, but only when
        // that handler exists.
        if (MsgHandler.mainHandler != null) {
            Message msg = new Message();
            Constants.backgroundUnReadCount = 0;
            msg.what = 5;
            MsgHandler.mainHandler.sendMessage(msg);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    public void initView() {
        tv_reunification_describe_info = (TextView) findViewById(R.id.tv_reunification_describe_info);
        lay_main = (LinearLayout) findViewById(R.id.lay_main);
        tv_title = (TextView) findViewById(R.id.tv_common_title);
        backImageView = (ImageView) findViewById(R.id.back_btn);
        tv_title.setText(R.string.ReunificationSettingActivity_str1);
        catagory_split_view1 = findViewById(R.id.catagory_split_view1);
        lay_school = (RelativeLayout) findViewById(R.id.lay_school);
        lay_students = (RelativeLayout) findViewById(R.id.lay_students);
        lay_assign_roles = (RelativeLayout) findViewById(R.id.lay_assign_roles);
        tv_school_name = (TextView) findViewById(R.id.tv_school_name);
        reunication_setting_lay = (LinearLayout) findViewById(R.id.reunication_setting_lay);
        reunication_lay = (LinearLayout) findViewById(R.id.reunication_lay);

        /** 关闭，打开reunification*/
        iv_switch_reunification = (ImageView) findViewById(R.id.iv_switch_reunification);
    }


    public void initVarilad() {
        // Any group type other than 6 counts as off: the off icon and the description text are
        // shown, and the setting rows and divider are hidden. Type 6 shows the opposite.
        if (CreateGroupMainActivity.groupEntity.getGroupType() != 6) {
            iv_switch_reunification.setImageResource(R.mipmap.switch_off_icon);
            tv_reunification_describe_info.setText(R.string.create_alert_str4);
            tv_reunification_describe_info.setVisibility(View.VISIBLE);
            reunication_setting_lay.setVisibility(View.GONE);
            catagory_split_view1.setVisibility(View.GONE);
        } else {
            iv_switch_reunification.setImageResource(R.mipmap.switch_on_icon);
            reunication_setting_lay.setVisibility(View.VISIBLE);
            catagory_split_view1.setVisibility(View.VISIBLE);
            tv_reunification_describe_info.setText("");
            tv_reunification_describe_info.setVisibility(View.GONE);
        }

        // The no-argument Handler binds to the looper of the thread that creates it, here the main
        // thread, so messages posted by the polling thread run on the UI thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                if (msg.what == 1) {

                    // Only acts if the popup is still up; if it was dismissed first, for example
                    // by a touch outside it, the message does nothing.
                    if (pop_loading != null && pop_loading.isShowing()) {
                        pop_loading.dismiss();

                        if (popType != 0) {
                            RosterDB rosterDB = new RosterDB(Constants.mContext);
                            List<TreeNode> newTreeNode = rosterDB.getSchoolNodesNoChild(ReadRosterByPull.rosterTreeDay, Constants.account);
                            TreeNode node = null;
                            // After the loop, node holds the school whose title matches
                            // reunificationSchoolName. If no title matches it holds the last
                            // school in the list, and it stays null only when the list is empty.
                            for (int i = 0; i < newTreeNode.size(); i++) {
                                node = newTreeNode.get(i);
                                if (node.getTitle().equals(CreateGroupMainActivity.reunificationSchoolName)) {
                                    String pathString = Constants.getSDPath() + "/JalsaTec" + "/" + Constants.account + "/organization/" +
                                            Constants.account + "/xml/roster/" + node.getSchoolId() + ".xml";

                                    File file1 = new File(pathString);
                                    if (!node.getIsHasSchoolData().equals("1")) {
                                        file1.exists();
                                    }
                                    break;
                                }
                            }
                            // The student picker gets the school node only when one was found.
                            Intent intent = new Intent(ReunificationSettingActivity.this, ChooseReunificationStudentsActivity.class);
                            if (node != null) {
                                intent.putExtra("schoolNode", node);
                            }
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(ReunificationSettingActivity.this, ChooseReunificationSchoolsActivity.class);
                            startActivity(intent);
                        }
                    }
                } else if(msg.what == 2) {
                    if (pop_loading != null && pop_loading.isShowing()) {
                        pop_loading.dismiss();
                        // The warning appears only when the app is online, the roster read has
                        // failed and schooltreeNodes2 is not empty. OK still opens the school
                        // picker. In any other case the popup is simply dismissed.
                        if (!Constants.isOffline && ReadRosterByPull.isReadRosterError && ReadRosterByPull.schooltreeNodes2.size() > 0) {
                            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ReunificationSettingActivity.this);
                            builder.setCommentStr(R.string.ReunificationSettingActivity_str10);
                            builder.setTitle(R.string.dialog_title);
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    Intent intent = new Intent(ReunificationSettingActivity.this, ChooseReunificationSchoolsActivity.class);
                                    startActivity(intent);
                                }
                            });
                            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                            builder.create().show();
                            // Returning here skips super.handleMessage once the dialog is shown.
                            return;
                        }
                    }
                }

                super.handleMessage(msg);
            }
        };

    }


    public void initListener() {
        backImageView.setOnClickListener(this);
        lay_school.setOnClickListener(this);
        lay_students.setOnClickListener(this);
        lay_assign_roles.setOnClickListener(this);
        iv_switch_reunification.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.iv_switch_reunification:
                // The switch is locked when the user is in a group, the current chat group has an
                // entry in ongoingReunification (keyed by the group id as a string) and the group
                // being edited has an id above 0.
                if (ChatActivity.groupEntity != null && MainActivity.ongoingReunification.get(ChatActivity.groupEntity.getGroupId() + "") !=null && Constants.isInGroup && CreateGroupMainActivity.groupEntity.getGroupId() > 0) {
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ReunificationSettingActivity.this);
                    builder.setCommentStr(R.string.CreateGroupMainActivity_str38);
                    builder.setTitle(R.string.dialog_title);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    builder.setNegtiveInVisiable(true);
                    builder.create().show();
                    return;
                }

                /** group type 6 turns reunification on, 1 turns it off */
                if (CreateGroupMainActivity.groupEntity.getGroupType() != 6) {
                    // These view changes match the two branches of initVarilad, so the screen
                    // looks the same when it is reopened with the new group type.
                    iv_switch_reunification.setImageResource(R.mipmap.switch_on_icon);
                    tv_reunification_describe_info.setText("");
                    tv_reunification_describe_info.setVisibility(View.GONE);
                    reunication_setting_lay.setVisibility(View.VISIBLE);
                    CreateGroupMainActivity.groupEntity.setGroupType((byte) 6);
                    catagory_split_view1.setVisibility(View.VISIBLE);
                } else {
                    iv_switch_reunification.setImageResource(R.mipmap.switch_off_icon);
                    tv_reunification_describe_info.setText(R.string.create_alert_str4);
                    tv_reunification_describe_info.setVisibility(View.VISIBLE);
                    reunication_setting_lay.setVisibility(View.GONE);
                    catagory_split_view1.setVisibility(View.GONE);
                    CreateGroupMainActivity.groupEntity.setGroupType((byte) 1);
                }
                break;
            case R.id.lay_assign_roles:
                // Assigning roles needs a chosen school. A null or empty school name shows a
                // single-button notice and the screen stays put.
                if (CreateGroupMainActivity.reunificationSchoolName == null || CreateGroupMainActivity.reunificationSchoolName.equals("")) {
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ReunificationSettingActivity.this);
                    builder.setCommentStr(R.string.ReunificationSettingActivity_str6);
                    builder.setTitle(R.string.dialog_title);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    builder.setNegtiveInVisiable(true);
                    builder.create().show();
                    return;
                }

                Intent assgin = new Intent(ReunificationSettingActivity.this, AssignRolesActiity.class);
                startActivity(assgin);
                break;
            case R.id.lay_school:
                // Unlike the switch, this check does not look at the edited group's id. An ongoing
                // reunification for the current chat group is enough to block choosing a school.
                if (Constants.isInGroup && ChatActivity.groupEntity != null &&  MainActivity.ongoingReunification.get(ChatActivity.groupEntity.getGroupId() + "") !=null ) {
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ReunificationSettingActivity.this);
                    builder.setCommentStr(R.string.CreateGroupMainActivity_str26);
                    builder.setTitle(R.string.dialog_title);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    builder.setNegtiveInVisiable(true);
                    builder.create().show();
                    return;
                }
                // Same roster-error warning the handler shows: OK goes on to the school picker
                // anyway, and Cancel stays on this screen.
                if (!Constants.isOffline && ReadRosterByPull.isReadRosterError && ReadRosterByPull.schooltreeNodes2.size() > 0) {
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ReunificationSettingActivity.this);
                    builder.setCommentStr(R.string.ReunificationSettingActivity_str10);
                    builder.setTitle(R.string.dialog_title);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            Intent intent = new Intent(ReunificationSettingActivity.this, ChooseReunificationSchoolsActivity.class);
                            startActivity(intent);
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    builder.create().show();
                    return;
                }
                Intent chooseReunificationSchools = new Intent(ReunificationSettingActivity.this, ChooseReunificationSchoolsActivity.class);
                startActivity(chooseReunificationSchools);

                break;

            case R.id.lay_students:
                // The lookup runs before any checks so that schoolNode and isHasData are ready for
                // the branches below.
                RosterDB rosterDB = new RosterDB(Constants.mContext);
                List<TreeNode> tn = rosterDB.getSchoolNodesNoChild(ReadRosterByPull.rosterTreeDay, Constants.account);
                // Cleared first so that an empty school list leaves schoolNode null, not the node
                // from an earlier tap. If names exist but none matches, it ends up as the last
                // node.
                schoolNode = null;
                boolean isHasData = false;
                for (int i = 0; i < tn.size(); i++) {
                    schoolNode = tn.get(i);
                    if (schoolNode.getTitle().equals(CreateGroupMainActivity.reunificationSchoolName)) {
                        String pathString = Constants.getSDPath() + "/JalsaTec" + "/" + Constants.account + "/organization/" +
                                Constants.account + "/xml/roster/" + schoolNode.getSchoolId() + ".xml";
                        File file = new File(pathString);
                        // A school counts as having data if the database flags it "1" or its
                        // roster XML exists. For account a1 and school id 42 the path is <sd
                        // path>/JalsaTec/a1/organization/a1/xml/roster/42.xml.
                        if (schoolNode.getIsHasSchoolData().equals("1") || file.exists()) {
                            isHasData = true;
                        }
                        break;
                    }
                }
                // Changing students is blocked while the current chat group has an ongoing
                // reunification.
                if (Constants.isInGroup && ChatActivity.groupEntity != null && MainActivity.ongoingReunification.get(ChatActivity.groupEntity.getGroupId() + "") != null) {
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ReunificationSettingActivity.this);
                    builder.setCommentStr(R.string.CreateGroupMainActivity_str25);
                    builder.setTitle(R.string.dialog_title);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    builder.setNegtiveInVisiable(true);
                    builder.create().show();
                    return;
                }

                // The missing-name check comes before the data check. Without a name the search
                // cannot match, so isHasData would be false and would show the wrong message.
                if (CreateGroupMainActivity.reunificationSchoolName == null || CreateGroupMainActivity.reunificationSchoolName.equals("")) {
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ReunificationSettingActivity.this);
                    builder.setCommentStr(R.string.ReunificationSettingActivity_str6);
                    builder.setTitle(R.string.dialog_title);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    builder.setNegtiveInVisiable(true);
                    builder.create().show();
                    return;
                } else if (!isHasData) {
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ReunificationSettingActivity.this);
                    builder.setCommentStr(R.string.ReunificationSettingActivity_str5);
                    builder.setTitle(R.string.dialog_title);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    builder.setNegtiveInVisiable(true);
                    builder.create().show();
                    return;
                } else {
                    String pathString = Constants.getSDPath() + "/JalsaTec" + "/" + Constants.account + "/organization/" +
                            Constants.account + "/xml/roster/" + schoolNode.getSchoolId() + ".xml";
                    File file = new File(pathString);
                    // The download prompt appears when the node's version string differs from its
                    // file version, or when nothing has been read yet and the roster XML is
                    // missing. For example, version "3" with file version "2" prompts. Download
                    // opens PeriodActivity, and Skip opens the student picker with the current
                    // node.
                    if (!schoolNode.getVersion().equals(schoolNode.getFileVersion()) || (schoolNode.getReadedVersion().equals("") && !file.exists())) {
                        // Uses Constants.mContext, which onCreate and onResume set to this
                        // activity.
                        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(Constants.mContext);
                        builder.setTitle(R.string.dialog_title);
                        builder.setCommentStr(R.string.ReunificationSettingActivity_str11);
                        builder.setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent i = new Intent(ReunificationSettingActivity.this, PeriodActivity.class);
                                startActivity(i);
                            }
                        });
                        builder.setNegativeButton(R.string.skip, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                Intent i = new Intent(ReunificationSettingActivity.this, ChooseReunificationStudentsActivity.class);
                                if (schoolNode != null) {
                                    i.putExtra("schoolNode", schoolNode);
                                }
                                startActivity(i);
                            }
                        });
                        Dialog dialog = builder.create();
                        // Cancelable, so Back closes the prompt without opening either screen.
                        dialog.setCancelable(true);
                        dialog.show();
                    } else {
                        Intent i = new Intent(ReunificationSettingActivity.this, ChooseReunificationStudentsActivity.class);
                        if (schoolNode != null) {
                            i.putExtra("schoolNode", schoolNode);
                        }
                        startActivity(i);
                    }
                }
                break;
            default:
                break;
        }
    }


    /**
     * Polls every 300 ms on a new thread while the loading popup is showing. On each pass it
     * starts a roster download if the app is online, no update is running and the roster needs
     * one. On a read error it posts 2 after 1 s and stops. Once the app is online and no update is
     * needed, it posts 1 after 1 s and stops. When offline with no error, it keeps looping until
     * the popup is dismissed.
     */
    public void checkRosterStatue() {
        new Thread() {

            @Override
            public void run() {
                while (pop_loading != null && pop_loading.isShowing()) {
                    try {
                        sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // downRosterFile sets PeriodActivity.isUpdateNow, so while that flag stays
                    // set, later passes do not start another download.
                    if (!Constants.isOffline && !PeriodActivity.isUpdateNow && ReadXML.isRosterNeedUpdate) {
                        downRosterFile();
                    }
                    if (ReadRosterByPull.isReadRosterError) {
                        if (handler != null) {
                            // The one-second delay leaves time before the handler dismisses the
                            // popup and changes screen.
                            handler.sendEmptyMessageDelayed(2, 1000);
                        }
                        break;
                    }
                    if (!Constants.isOffline && !ReadXML.isRosterNeedUpdate) {
                        if (handler != null) {
                            handler.sendEmptyMessageDelayed(1, 1000);
                        }
                        break;
                    }

                }
                super.run();
            }

        }.start();
    }

    /**
     * Builds a full-screen popup from the downloading layout and shows it at the bottom of
     * lay_main.
     */
    private void showLoading() {

        View viewDialog = LayoutInflater.from(this).inflate(
                R.layout.pop_show_downloading, null);
        tv_tag = viewDialog.findViewById(R.id.tv_tag1);
        tv_tag.setText(R.string.ChatActivity_str30);

        LoadMemberXmlListener listener = new LoadMemberXmlListener() {

            @Override
            public void onLoading(int percent) {
            }

            @Override
            public void onLoadFinish() {
            }

            @Override
            public void onLoadFail() {

            }
        };
        // The screen size read from ChatActivity is replaced a few lines below by MATCH_PARENT
        // width and height.
        pop_loading = new PopupWindow(viewDialog, ChatActivity.mScreenWidth,
                ChatActivity.mScreenHeight);
        // A touch outside dismisses the popup. That ends the polling loop and makes the handler
        // ignore its message.
        pop_loading.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    pop_loading.dismiss();
                    return true;
                }
                return false;
            }
        });
        pop_loading.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
            }
        });
        pop_loading.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        pop_loading.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        pop_loading.setTouchable(true);
        pop_loading.setFocusable(true);
        pop_loading.setOutsideTouchable(true);
        // On older Android versions, a PopupWindow reacts to outside touches and Back only when it
        // has a background drawable, so one is set here.
        pop_loading.setBackgroundDrawable(new BitmapDrawable());
        pop_loading.setAnimationStyle(R.style.pop_style);
        pop_loading.showAtLocation(lay_main, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Clears readRosterFinished and sets isUpdateNow before reading, so checkRosterStatue sees an
     * update in progress. The read runs on whichever thread calls this method, which is the
     * polling thread when called from there.
     */
    public void downRosterFile() {
        ReadXML.readRosterFinished = false;
        PeriodActivity.isUpdateNow = true;
        ReadXML readXML = new ReadXML();
        readXML.readRosterXml();
    }
}
