/*
 * Shows a picker of non-admin members taken from InternalNoticeSendActivity's shared member list,
 * with members already marked chosen pre-selected. A background task filters the list and collects
 * the chosen members by short number. Back on the main thread, the task fills the display list and
 * sets the adapter, but only if this screen is still the app-wide current context. The send button
 * returns RESULT_OK and the back button goes back; both end the screen.
 */
package com.zallania.android.mobile_emergency.app.activity.notice;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.adapter.AddNoticeDialogAdapter;
import com.zallania.android.mobile_emergency.app.entity.Member;
import com.zallania.jalsatec.adapter.ChooseChatMembersAdapter;
import com.zallania.jalsatec.entity.UserEntity;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.utils.Constants;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseOrgGroupChatMembersActivity extends BaseActivity implements View.OnClickListener{
    ImageView back_btn;
    TextView tv_title;
    TextView tv_send;
    ListView lv_members;
    LinearLayout lay_main;
    public static Handler handler;
    ChooseChatMembersAdapter adapter;
    AddNoticeDialogAdapter addNoticeDialogAdapter;
    /**
     * Set true on create and false on either back path.
     */
    boolean isActive = false;
    boolean isLoading = false;
    List<Member> normalMembers = new ArrayList<Member>();
    Map<String,Member> choosedMembers = new HashMap<String, Member>();
    /**
     * Compares user names trimmed and lower-cased, with "" + making a null name the text "null".
     * It returns 0, 1 or -4 rather than the raw difference: "alice" against "Bob" compares "alice"
     * with "bob" and gives -4.
     */
    private static final Comparator<UserEntity> comparator = new Comparator<UserEntity>() {
        @SuppressLint("DefaultLocale")
        public int compare(UserEntity o1, UserEntity o2) {
            int ret = ("" + o1.getUserName()).trim().toLowerCase()
                    .compareTo(("" + o2.getUserName()).trim().toLowerCase());
            if (ret == 0)
                return 0;
            if (ret > 0) {
                return 1;
            }
            return -4;
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Constants.mContext = this;
        setContentView(R.layout.activity_choose_org_group_chat);
        isActive = true;
        initView();
        initVarilad();
        initListener();
    }

    public void initView(){
        lv_members = (ListView) findViewById(R.id.lv_members);
        tv_title = (TextView) findViewById(R.id.tv_common_title);
        tv_title.setText(R.string.ChooseChatMemberActivity_str1);
        back_btn = (ImageView) findViewById(R.id.back_btn);
        back_btn.setVisibility(View.VISIBLE);
        tv_send = (TextView)findViewById(R.id.tv_send);
        tv_send.setVisibility(View.VISIBLE);
        tv_send.setText(R.string.ok);
        lay_main = (LinearLayout)findViewById(R.id.lay_main);
    }

    public void initVarilad(){
        // The handler adds nothing to the default handling; it only gives other code a live target
        // while this screen exists.
        handler = new Handler(){
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };
        AsyncTask<Void, Void, List<Member>> task = new AsyncTask<Void, Void, List<Member>>() {

            @Override
            protected List<Member> doInBackground(Void... voids) {
                // collect the non-admin members and remember the already chosen ones
                List<Member> members = new ArrayList<Member>();
                for(int i = 0;i<InternalNoticeSendActivity.allMembers.size();i++){
                    if(!InternalNoticeSendActivity.allMembers.get(i).isAdmin()){
                        members.add(InternalNoticeSendActivity.allMembers.get(i));
                        if(InternalNoticeSendActivity.allMembers.get(i).isChoosed()){
                            // Members already marked chosen are collected here, under the short
                            // number the adapter reads them by, and passed to it with the list.
                            choosedMembers.put("" + InternalNoticeSendActivity.allMembers.get(i).getUserShortNum(),InternalNoticeSendActivity.allMembers.get(i));
                        }
                    }
                }
                return members;
            }

            @Override
            protected void onPostExecute(List<Member> members) {

                // If another screen became current while the task ran, the result is dropped
                // rather than attached to this screen.
                if(Constants.mContext==null || !(Constants.mContext instanceof ChooseOrgGroupChatMembersActivity)){
                    return;
                }
                // Cleared first so the shown list holds exactly the filtered members from this
                // run.
                normalMembers.clear();
                normalMembers.addAll(members);
                addNoticeDialogAdapter  = new AddNoticeDialogAdapter(ChooseOrgGroupChatMembersActivity.this,normalMembers,choosedMembers);
                lv_members.setAdapter(addNoticeDialogAdapter);
                super.onPostExecute(members);
            }
        };
        task.execute();
    }

    public void initListener(){
        back_btn.setOnClickListener(this);
        tv_send.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        Constants.mContext = this;
        super.onResume();
        if(!Constants.isActive){
            finish();
        }
        if(MsgHandler.mainHandler!=null){
            Message msg=new Message();
            Constants.backgroundUnReadCount=0;
            msg.what=5;
            MsgHandler.mainHandler.sendMessage(msg);
        }

    }

    @Override
    public void onBackPressed() {
        isActive = false;
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_btn:
                // onBackPressed sets isActive false again and runs the default back handling.
                isActive = false;
                onBackPressed();
                break;
            case R.id.tv_send:
                // No intent data is attached; the caller gets only RESULT_OK.
                this.setResult(RESULT_OK);
                finish();
                break;
        }
    }
}
