/*
 * Lets the user pick notice group members, or alert group members when the intent says so, from
 * the top-level contact tree. The picks are held in two working maps copied from
 * CreateNoticeGroupActivity's shared selection maps, one for members and one for managers, and
 * shown through an adapter. Leaving by the back key or the back button writes both maps back and
 * clears the static handler. The static handler is the entry point for other code and for this
 * class's own polling thread. Message 1 closes the screen when the edited group is reported,
 * message 2 rebuilds the list after a contact reload, and message 3 shows the update banner. A
 * contact reload started from the update button sets a finished flag to false, polls it once a
 * second on a background thread, and then posts message 2.
 */
package com.zallania.android.mobile_emergency.app.activity.notice;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.EmergencyContactsActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.DataProvider;
import com.zallania.android.mobile_emergency.app.activity.school_contact.ReadContactXml;
import com.zallania.android.mobile_emergency.app.activity.school_contact.TreeNode;
import com.zallania.android.mobile_emergency.app.adapter.AddByContactAdapter;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.BusinessNoticeGroupDeleteInfoThread;
import com.zallania.support.JNIMsgProxy;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseNoticeMembersActivity extends BaseActivity {
    ImageView back_btn;
    TextView tv_title;
    ListView listView ;
    TextView tv_title_right;
    RelativeLayout updateLay1;
    ImageView updateBtn1;
    ProgressBar loadingProgressBar;
    TextView updateTextView1;
    boolean isCreateAlert = false;
    int type = 1;
    boolean isEdit = false;
    /**
     * Static, so the tree built here survives across instances and is cleared and refilled on
     * every rebuild.
     */
    public static List<TreeNode> treeNodes;
    /**
     * Static so other code can post to the live screen; it is nulled whenever the screen closes
     * itself, so later posts are skipped by their null checks.
     */
    public static Handler handler;
    int groupId = 0;
    boolean isNeedSelectMyself = false;
    /**
     * Working copies of the shared member and manager selections; the adapter receives these maps,
     * and they are copied back to CreateNoticeGroupActivity only on leaving.
     */
    Map<String, TreeNode> selectedMap1 = new HashMap<>();
    Map<String, TreeNode> selectedMap2 = new HashMap<>();

    /**
     * super is not called; the shared maps are cleared and refilled from the working copies, so
     * the selection made here becomes the result.
     */
    @Override
    public void onBackPressed() {
        CreateNoticeGroupActivity.selectedMapNodes.clear();
        CreateNoticeGroupActivity.selectedMapNodes.putAll(selectedMap1);
        CreateNoticeGroupActivity.selectedManagerMapNodes.clear();
        CreateNoticeGroupActivity.selectedManagerMapNodes.putAll(selectedMap2);
        handler = null;
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_notice_member_activity);
        // Read before initVarild, which uses it to choose between the alert-group and notice tree
        // providers.
        isCreateAlert = getIntent().getBooleanExtra("isCreateAlert",false);
        initView();
        initVarild();
        initListener();
    }

    @Override
    protected void onResume() {
        Constants.isStop = false;
        Constants.mContext = this;
        super.onResume();
        if(!Constants.isActive){
            handler = null;
            finish();
        }
        if(MsgHandler.mainHandler!=null){
            Message msg=new Message();
            Constants.backgroundUnReadCount=0;
            msg.what=5;
            MsgHandler.mainHandler.sendMessage(msg);
        }

        // close when the group being edited has been deleted
        if(isEdit){
            if(BusinessNoticeGroupDeleteInfoThread.deleteGroupIds.get(""+groupId)!=null){
                handler = null;
                finish();
            }
        }
    }

    @Override
    protected void onStop() {
        Constants.isStop = true;
        super.onStop();
    }

    public void initView(){
        tv_title = findViewById(R.id.tv_common_title);
        tv_title.setText(R.string.ChooseGroupembersActivity_str1);
        back_btn = findViewById(R.id.back_btn);
        back_btn.setVisibility(View.VISIBLE);
        tv_title_right = findViewById(R.id.tv_send);
        // INVISIBLE rather than GONE keeps the title bar layout fixed while the save text stays
        // unused.
        tv_title_right.setVisibility(View.INVISIBLE);
        tv_title_right.setText(R.string.save);
        listView = findViewById(R.id.members_listview);
        updateLay1 = findViewById(R.id.update_emergency_lay);
        updateBtn1 = findViewById(R.id.update_btn);
        loadingProgressBar = findViewById(R.id.progress_bar);
        updateTextView1 = findViewById(R.id.update_textview);
        // The update banner is hidden unless contacts have changed. If a reload is already
        // running, loadIcon(true) shows the spinner without starting another polling thread.
        updateLay1.setVisibility(View.GONE);
        if (JNIMsgProxy.isContactChanged) {
            updateLay1.setVisibility(View.VISIBLE);
            if(EmergencyContactsActivity.isUpdateNow){
                loadIcon(EmergencyContactsActivity.isUpdateNow);
                updateBtn1.setVisibility(View.GONE);
                updateTextView1.setText(R.string.emergency_str282);
            }
        }
    }

    /**
     * Shows the spinner in every case. Only when isUpdateNow is false does it start a thread that
     * polls ReadContactXmlFinished once a second and then posts message 2 to the handler, if the
     * handler is still set.
     */
    public void loadIcon(boolean isUpdateNow){
        if(loadingProgressBar!=null){
            loadingProgressBar.setVisibility(View.VISIBLE);
        }
        if(!isUpdateNow){
            // wait for the contact reload to finish, then refresh the list
            new Thread(){
                @Override
                public void run() {
                    while(!ReadContactXml.ReadContactXmlFinished){
                        try {
                            sleep(1000);
                        } catch (InterruptedException e) {
                            // An interrupt is only printed; the loop keeps polling until the flag
                            // turns true.
                            e.printStackTrace();
                        }
                    }

                    if(handler!=null){
                        handler.sendEmptyMessage(2);
                    }
                    super.run();
                }
            }.start();
        }
    }

    public void initVarild(){
        groupId = getIntent().getIntExtra("groupId",0);
        isNeedSelectMyself = getIntent().getBooleanExtra("isNeedSelectMyself",false);
        handler = new Handler(){
            public void handleMessage(Message msg) {
                // Message 1 carries a group id in its data bundle. A match with a non-zero groupId
                // while editing shows a toast and closes the screen.
                if(msg.what==1){
                    Log.i("devtag","ChooseNoticeMembersActivity isEdit="+isEdit);
                    if(isEdit){
                        Bundle b = msg.getData();
                        int id = b.getInt("id");
                        Log.i("devtag","ChooseNoticeMembersActivity id="+id+"groupId="+groupId);
                        if(groupId==id && groupId!=0){
                            Toast.makeText(ChooseNoticeMembersActivity.this,R.string.emergency_str254,Toast.LENGTH_SHORT).show();
                            Log.i("devtag","ChooseNoticeMembersActivity finished");
                            finish();
                            handler = null;
                        }
                    }

                }else if(msg.what==2){
                    // Message 2 ends the reload: it clears the shared update flag, restores the
                    // banner controls and rebuilds the tree. It then reloads the working maps from
                    // the shared maps, so picks made here since opening are replaced by the last
                    // written-back state.
                    try {
                        EmergencyContactsActivity.isUpdateNow = false;
                        if(loadingProgressBar!=null){
                            loadingProgressBar.setVisibility(View.GONE);
                        }
                        if(updateTextView1!=null){
                            updateTextView1.setText(R.string.emergency_str281);
                        }
                        if(updateBtn1!=null){
                            updateBtn1.setVisibility(View.VISIBLE);
                        }
                        if(updateLay1!=null){
                            updateLay1.setVisibility(View.GONE);
                        }
                        DataProvider dataProvider = new DataProvider();
                        if(treeNodes!=null){
                            treeNodes.clear();
                        }
                        // The list was just cleared, so when it exists this size check is always
                        // true and the tree is rebuilt from the provider.
                        if(treeNodes==null || treeNodes.size()==0){
                            if(isCreateAlert){
                                treeNodes = dataProvider.getCreateAlertGroupTreeNodes();
                            }else{
                                treeNodes = dataProvider.getCreateNoticeTreeNodes();
                            }
                            try {
                                for(int i =0; i<treeNodes.size();i++){
                                    // Keeps only level-0 nodes. i-- rechecks the slot that the
                                    // removal shifted down, so levels [0,1,1,0] become [0,0].
                                    if(treeNodes.get(i).getLevel()>0){
                                        treeNodes.remove(i);
                                        i--;
                                    }
                                }
                            }catch (Exception e){}
                        }
                        Log.i("devtag","type="+type+"treeNodes.szie="+treeNodes.size()+"isCreateAlert="+isCreateAlert);
                        selectedMap1.clear();
                        selectedMap2.clear();
                        selectedMap1.putAll(CreateNoticeGroupActivity.selectedMapNodes);
                        selectedMap2.putAll(CreateNoticeGroupActivity.selectedManagerMapNodes);
                        AddByContactAdapter adapter = new AddByContactAdapter(ChooseNoticeMembersActivity.this,treeNodes,type,isCreateAlert,selectedMap1,selectedMap2,isNeedSelectMyself);
                        listView.setAdapter(adapter);
                    }catch (Exception e){}
                }else if(msg.what==3){
                    // Message 3 shows the banner when contacts changed, and starts the spinner if
                    // a reload is in progress.
                    try {
                        if(JNIMsgProxy.isContactChanged){
                            if(updateLay1!=null){
                                updateLay1.setVisibility(View.VISIBLE);
                                if(EmergencyContactsActivity.isUpdateNow){
                                    loadIcon(EmergencyContactsActivity.isUpdateNow);
                                    updateBtn1.setVisibility(View.GONE);
                                    updateTextView1.setText(R.string.emergency_str282);
                                }
                            }
                        }
                    }catch (Exception e){}
                }
                super.handleMessage(msg);
            }
        };

        // Only types 1 and 2 set a title; any other value keeps the title from initView but is
        // still passed to the adapter.
        type = getIntent().getIntExtra("type",1);
        if(type==1){
            tv_title.setText(R.string.ChooseGroupembersActivity_str1);
        }else  if(type==2){
            tv_title.setText(R.string.ChooseGroupembersActivity_str2);
        }
        isEdit = getIntent().getBooleanExtra("isEdit",false);
        DataProvider dataProvider = new DataProvider();
        // Same rebuild as message 2: the list is cleared and then always refilled with top-level
        // nodes from the provider chosen by isCreateAlert.
        if(treeNodes!=null){
            treeNodes.clear();
        }
        if(treeNodes==null || treeNodes.size()==0){
            if(isCreateAlert){
                treeNodes = dataProvider.getCreateAlertGroupTreeNodes();
            }else{
                treeNodes = dataProvider.getCreateNoticeTreeNodes();
            }
            try {
                for(int i =0; i<treeNodes.size();i++){
                    if(treeNodes.get(i).getLevel()>0){
                        treeNodes.remove(i);
                        i--;
                    }
                }
            }catch (Exception e){}
        }
        Log.i("devtag","type="+type+"treeNodes.szie="+treeNodes.size()+"isCreateAlert="+isCreateAlert);
        selectedMap1.clear();
        selectedMap2.clear();
        selectedMap1.putAll(CreateNoticeGroupActivity.selectedMapNodes);
        selectedMap2.putAll(CreateNoticeGroupActivity.selectedManagerMapNodes);
        AddByContactAdapter adapter = new AddByContactAdapter(this,treeNodes,type,isCreateAlert,selectedMap1,selectedMap2,isNeedSelectMyself);
        listView.setAdapter(adapter);
    }

    public void initListener(){
        // Mirrors onBackPressed so both exits write the working selections back the same way.
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CreateNoticeGroupActivity.selectedMapNodes.clear();
                CreateNoticeGroupActivity.selectedMapNodes.putAll(selectedMap1);
                CreateNoticeGroupActivity.selectedManagerMapNodes.clear();
                CreateNoticeGroupActivity.selectedManagerMapNodes.putAll(selectedMap2);
                handler = null;
                finish();
            }
        });
        updateBtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While offline, only a network-error toast is shown and no reload starts.
                if (Constants.isOffline) {
                    Toast.makeText(ChooseNoticeMembersActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                if(!EmergencyContactsActivity.isUpdateNow){
                    // Cleared before loadIcon; otherwise a finished flag left over from an earlier
                    // load would end the polling loop at once and post message 2 early.
                    ReadContactXml.ReadContactXmlFinished = false;
                    // Called while isUpdateNow is still false, so the polling thread starts; the
                    // flag is set to true just after.
                    loadIcon(EmergencyContactsActivity.isUpdateNow);
                    EmergencyContactsActivity.isUpdateNow = true;
                    updateBtn1.setVisibility(View.GONE);
                    updateTextView1.setText(R.string.emergency_str282);
                    ReadContactXml readContactXml = new ReadContactXml();
                    readContactXml.readContact(1);
                }
            }
        });

    }
}
