/*
 * A member-choosing screen that shows the notice member layout with its list and a visible
 * right-hand title view. On create it binds the views and then runs its variable and listener
 * setup steps. On each resume it points the app-wide current context back at itself. It then
 * finishes if the app-wide active flag is off. If a main handler exists, it zeroes the background
 * unread count and posts message 5 to that handler.
 */
package com.zallania.android.mobile_emergency.app.activity.notice;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.TreeNode;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.utils.Constants;

import java.util.List;

public class ChooseAlertMembersActivity extends BaseActivity {

    ListView listView ;
    TextView tv_title_right;
    Button saveBtn;
    boolean isEdit = false;
    /**
     * Static list shared by every instance of this screen; nothing in this class assigns it.
     */
    public static List<TreeNode> treeNodes;
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_notice_member_activity);
        // Set before the views are built, so code reading the shared context during setup sees
        // this activity.
        Constants.mContext = this;
        initView();
        initVarild(false);
        initListener();
    }

    @Override
    protected void onResume() {
        // Set before super.onResume so the shared context is current again when returning here
        // from another screen.
        Constants.mContext = this;
        super.onResume();
        if(!Constants.isActive){
            // finish() does not return early, so the main-handler notification below still runs
            // for a finishing screen.
            finish();
        }
        if(MsgHandler.mainHandler!=null){
            Message msg=new Message();
            // The unread count is reset only when a main handler exists to receive message 5.
            Constants.backgroundUnReadCount=0;
            msg.what=5;
            MsgHandler.mainHandler.sendMessage(msg);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void initView(){
        listView = findViewById(R.id.members_listview);
        tv_title_right = findViewById(R.id.tv_title_right);
        tv_title_right.setVisibility(View.VISIBLE);
    }

    public void initListener(){

    }
    public void initVarild(boolean isPsnChanged){

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }
}
