/*
 * Settings screen with three rows: the school row opens ChooseReunificationSchoolsActivity with
 * type 1, the students row opens CommandStaffActivity and the roles row opens
 * GeneralStaffActivity. Before opening the school list, the school row checks the contact XML file
 * and the static department tree in ReadContactXmlByPull. If they are not ready, it shows a
 * full-screen loading popup and starts a thread that polls every 300 ms, which posts message 1
 * (ready) or 2 (read error) to this activity's handler. The popup's showing state is both the
 * polling loop's condition and the handler's gate, so dismissing it ends the wait and drops any
 * late result. onCreate must run initView, then initVarilad, then initListener, because later
 * steps use the views, file and handler set by earlier ones.
 */
package com.zallania.jalsatec.activity.creategroup;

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
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.EmergencyContactsActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.ReadContactXml;
import com.zallania.android.mobile_emergency.app.activity.school_contact.ReadContactXmlByPull;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.interfaces.LoadMemberXmlListener;
import com.zallania.jalsatec.utils.Constants;

import java.io.File;

public class NMISSettingActivity extends BaseActivity implements View.OnClickListener {

    RelativeLayout lay_school,lay_students,lay_assign_roles;
    TextView tv_title,tv_school_name,tv_tag;
    ImageView backImageView;
    LinearLayout lay_main;
    /**
     * Null until the first school click that needs loading; while it is showing, the polling
     * thread keeps running and messages 1 and 2 are acted on.
     */
    PopupWindow pop_loading;
    /**
     * Created in initVarilad on the main thread, so the polling thread's messages are handled on
     * the UI thread.
     */
    Handler handler;
    /**
     * Contact XML whose existence, together with a non-empty department tree, lets the school row
     * open without loading.
     */
    File file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen awake only when Constants.isChromeBook is set.
        if (Constants.isChromeBook){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        setContentView(R.layout.activity_nims_setting);
        // Views must be found first: initVarilad writes tv_school_name and initListener attaches
        // clicks to these views.
        initView();
        initVarilad();
        initListener();
        // Records this activity as the current context in the shared Constants field.
        Constants.mContext = this;
    }

    @Override
    protected void onResume() {
        Constants.mContext = this;
        try{
            // Reads the static name again on each resume so the label shows its current value; any
            // exception here is swallowed.
            String nimis_name=CreateGroupMainActivity.nimsSchoolName;
            if(nimis_name!= null && !nimis_name.equals("")){
                tv_school_name.setVisibility(View.VISIBLE);
            }else {
                tv_school_name.setVisibility(View.GONE);
            }
            // A null name becomes the text "null", which stays unseen because the view is GONE in
            // that case.
            tv_school_name.setText(""+nimis_name);
        }catch (Exception e){

        }
        super.onResume();

        // When the app is not active, the screen closes right after resuming.
        if(!Constants.isActive){
            finish();
        }
        // Clears the background unread count and posts message 5 to the main handler, only when
        // that handler exists.
        if(MsgHandler.mainHandler != null){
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

    @Override
    protected void onDestroy() {
        // Dismissing here also ends the polling thread, because its loop only runs while the popup
        // is showing.
        if(pop_loading != null && pop_loading.isShowing()){
            pop_loading.dismiss();
        }
        super.onDestroy();
    }

    /**
     * init view
     */
    public void initView(){
        lay_main=(LinearLayout) findViewById(R.id.lay_main);
        tv_title=(TextView) findViewById(R.id.tv_common_title);
        backImageView = (ImageView) findViewById(R.id.back_btn);
        tv_title.setText(R.string.NMISSettingActivity_str1);
        lay_school=(RelativeLayout)findViewById(R.id.lay_school);
        lay_students=(RelativeLayout)findViewById(R.id.lay_students);
        lay_assign_roles=(RelativeLayout)findViewById(R.id.lay_assign_roles);
        tv_school_name=(TextView)findViewById(R.id.tv_school_name);
    }

    /**
     * init data
     */
    public void initVarilad(){
        // Contact file location, with the account appearing twice. Example: account "a" gives
        // <sd>/JalsaTec/a/organization/a/xml/contact2.xml.
        String accountPath = Constants.getSDPath() + "/JalsaTec/" + Constants.account;
        String contactPath =accountPath+"/organization/"+Constants.account + "/xml/contact2.xml";
        file = new File(contactPath);
        // Same name check as onResume, done once at creation.
        String nimis_name=CreateGroupMainActivity.nimsSchoolName;
        if(nimis_name!= null && !nimis_name.equals("")){
            tv_school_name.setVisibility(View.VISIBLE);
        }else {
            tv_school_name.setVisibility(View.GONE);
        }
        tv_school_name.setText(""+nimis_name);
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // Message 1 opens the school list only while the popup is still showing; if the
                // user dismissed it by touching outside, the result is dropped.
                if(msg.what == 1){
                    if(pop_loading != null && pop_loading.isShowing()){
                        pop_loading.dismiss();
                        Intent mIntent = new Intent(NMISSettingActivity.this,ChooseReunificationSchoolsActivity.class);
                        mIntent.putExtra("type",1);
                        startActivity(mIntent);
                    }
                }else if(msg.what == 2){
                    if(pop_loading != null && pop_loading.isShowing()){
                        pop_loading.dismiss();
                        // Message 2 shows the confirm dialog only when online and the tree still
                        // holds nodes; with an empty tree the popup just closes with nothing
                        // shown.
                        if(!Constants.isOffline){
                            if(ReadContactXmlByPull.isReadContactError && ReadContactXmlByPull.departMentTreeNodes.size() > 0){
                                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(NMISSettingActivity.this);
                                builder.setCommentStr(R.string.NMISSettingActivity_str5);
                                builder.setTitle(R.string.dialog_title);
                                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        Intent mIntent = new Intent(NMISSettingActivity.this,ChooseReunificationSchoolsActivity.class);
                                        mIntent.putExtra("type",1);
                                        startActivity(mIntent);
                                    }
                                });
                                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.create().show();
                            }
                        }
                    }

                }
                super.handleMessage(msg);
            }

        };
    }

    /**
     * set listener
     */
    public void initListener(){
        // All four views route to onClick below, which switches on the view id.
        backImageView.setOnClickListener(this);
        lay_school.setOnClickListener(this);
        lay_students.setOnClickListener(this);
        lay_assign_roles.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn://return former list
                onBackPressed();
                break;
            case R.id.lay_school:
                // Loading is needed only when business is enabled and the app is offline, the file
                // is missing or the tree is empty. Example: online, file present, tree size 0
                // gives loading; with hasBusiness false the checks below run instead.
                if(BusinessMainActivity.hasBusiness && (Constants.isOffline || !file.exists() || ReadContactXmlByPull.departMentTreeNodes.size() == 0)){
                    // The popup must be showing before the thread starts, or the loop condition
                    // fails at once and the thread exits without checking.
                    showLoading();
                    checkContactStatue();
                    return;
                }
                // An online read error with nodes still in the tree asks the user before opening
                // the school list.
                if(!Constants.isOffline && ReadContactXmlByPull.isReadContactError && ReadContactXmlByPull.departMentTreeNodes.size() > 0){
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(NMISSettingActivity.this);
                    builder.setCommentStr(R.string.NMISSettingActivity_str5);
                    builder.setTitle(R.string.dialog_title);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent mIntent = new Intent(NMISSettingActivity.this,ChooseReunificationSchoolsActivity.class);
                            mIntent.putExtra("type",1);
                            startActivity(mIntent);
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                    return;
                }

                // An empty tree at this point shows a notice with only an OK button and opens
                // nothing.
                if(ReadContactXmlByPull.departMentTreeNodes.size() == 0){
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
                    builder.setCommentStr(R.string.ReunificationSettingActivity_str9);
                    builder.setTitle(R.string.dialog_title);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setNegtiveInVisiable(true);
                    builder.create().show();
                    return;
                }
                // Tree loaded with no read error: the school list opens directly.
                Intent mIntent = new Intent(NMISSettingActivity.this,ChooseReunificationSchoolsActivity.class);
                mIntent.putExtra("type",1);
                startActivity(mIntent);
                break;
            case R.id.lay_students:
                Intent students_intent=new Intent(NMISSettingActivity.this,CommandStaffActivity.class);
                startActivity(students_intent);
                break;
            case R.id.lay_assign_roles:
                Intent students_roles=new Intent(NMISSettingActivity.this,GeneralStaffActivity.class);
                startActivity(students_roles);
                break;
            default:
                break;
        }
    }

    /**
     * check every 300 ms whether the contact file is ready while the loading popup shows
     */
    public void checkContactStatue(){
        new Thread(){
            @Override
            public void run() {
                // The loop stops when the popup is dismissed or one of the two breaks below is
                // reached.
                while(pop_loading != null && pop_loading.isShowing()){
                    try {
                        sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Starts a contact read only when the file is missing and the app is online;
                    // the isUpdateNow flag stops later iterations from starting another read while
                    // it is set.
                    if(!file.exists() && !Constants.isOffline){
                        if (!EmergencyContactsActivity.isUpdateNow){
                            ReadContactXml.ReadContactXmlFinished = false;
                            EmergencyContactsActivity.isUpdateNow = true;
                            ReadContactXml mReadContactXml = new ReadContactXml();
                            mReadContactXml.readContact(1);
                        }
                    }
                    // The error is checked before success, so when both hold, message 2 is sent.
                    if(ReadContactXmlByPull.isReadContactError){
                        if(handler != null){
                            handler.sendEmptyMessage(2);
                        }
                        break;
                    }
                    // Success needs both the file and at least one tree node. When offline with
                    // the file present and the tree empty, neither exit is reached and polling
                    // continues until the popup is dismissed.
                    if(file.exists() && ReadContactXmlByPull.departMentTreeNodes.size()>0){
                        if(handler != null){
                            handler.sendEmptyMessage(1);
                        }
                        break;
                    }
                }
                super.run();
            }
        }.start();
    }

    /**
     * show loading
     */
    private void showLoading(){
        // Builds the loading popup that gates both the polling thread and the handler.
        View layout = LayoutInflater.from(this).inflate(R.layout.pop_show_downloading, null);
        tv_tag = (TextView) layout.findViewById(R.id.tv_tag1);
        tv_tag.setText(R.string.ChatActivity_str30);
        LoadMemberXmlListener loadListener = new LoadMemberXmlListener() {
            @Override
            public void onLoading(int step) {
            }

            @Override
            public void onLoadFinish() {
            }

            @Override
            public void onLoadFail() {
            }
        };
        pop_loading = new PopupWindow(layout, ChatActivity.mScreenWidth, ChatActivity.mScreenHeight);
        // An outside touch dismisses the popup, which ends polling at the thread's next check and
        // makes the handler ignore later results.
        pop_loading.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    pop_loading.dismiss();
                    return true;
                }
                return false;
            }
        });

        pop_loading.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
            }
        });

        // MATCH_PARENT replaces the screen sizes given to the constructor, so the popup fills the
        // window.
        pop_loading.setWidth(LayoutParams.MATCH_PARENT);
        pop_loading.setHeight(LayoutParams.MATCH_PARENT);
        pop_loading.setTouchable(true);
        pop_loading.setFocusable(true);
        pop_loading.setOutsideTouchable(true);
        // PopupWindow delivers outside touches and back-key dismissal only when a background
        // drawable is set on older Android versions.
        pop_loading.setBackgroundDrawable(new BitmapDrawable());
        pop_loading.setAnimationStyle(R.style.pop_style);
        // Anchored to the bottom of the main layout with no offset.
        pop_loading.showAtLocation(lay_main, Gravity.BOTTOM, 0, 0);
    }
}
