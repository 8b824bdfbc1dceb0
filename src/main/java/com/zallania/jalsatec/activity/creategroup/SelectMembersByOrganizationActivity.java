/*
 * Shows an organization tree from DataProvider as a list in which members are picked into the
 * shared static selectMap, and checks a group-size limit whenever the screen is left. The intent's
 * "type" extra sets the title and also chooses which existing list from CreateGroupMainActivity is
 * added to the selection count. Back, from the system or from the on-screen back button, runs that
 * check. Only when the count is under the limit does it post message 2 to GroupAddPersonActivity's
 * handler, if one exists, and close.
 */
package com.zallania.jalsatec.activity.creategroup;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.DataProvider;
import com.zallania.android.mobile_emergency.app.activity.school_contact.TreeNode;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.adapter.SelectMembersByOrganizationAdapter;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.UserEntity;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.utils.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectMembersByOrganizationActivity extends BaseActivity implements View.OnClickListener{ 

    SelectMembersByOrganizationAdapter adapter;
    ImageView backImageView;
    ListView lv_contacts;
	List<TreeNode> treeNodes = new ArrayList<TreeNode>();
	TextView tv_title;
    /**
     * Static, so picks outlive this activity, and the adapter is given this same map;
     * onBackPressed counts its size.
     */
    public static  HashMap<String,UserEntity> selectMap = new HashMap<String, UserEntity>();
    
    int type = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//chrome book test
        if (Constants.isChromeBook){
        	getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,  WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 	
        }
        Constants.mContext = this;
		setContentView(R.layout.activity_choose_members_by_organization);
		initView();
		initVarilad();
		initListener();
	}

	public void initView() {
	    tv_title = findViewById(R.id.tv_common_title);
		backImageView = findViewById(R.id.back_btn);
		lv_contacts = findViewById(R.id.lv_contacts);
	}

	public void initVarilad() {
        // Type 2 counts picks against memberUserEntities and uses the second title; any other
        // value, including the default 0, counts against managementUserEntities.
        type = getIntent().getIntExtra("type", 0);
		DataProvider provider = new DataProvider();
		treeNodes = provider.getTreeNodes();
		adapter = new SelectMembersByOrganizationAdapter(this, treeNodes,selectMap);
		lv_contacts.setAdapter(adapter);
        if (type == 2) {
            tv_title.setText(R.string.ChooseGroupembersActivity_str6);
        } else {
            // 默认是发起群组
            tv_title.setText(R.string.ChooseGroupembersActivity_str5);
        }
	}
    @Override
    protected void onResume() {
        Constants.mContext = this;
        super.onResume();

        // When the app is not marked active the screen is finished, but the rest of onResume still
        // runs in this call.
        if (Constants.isActive == false) {// 首先确保是处于前台的情况下，不是的话，而且没有传递false下来 那就认为是程序在后台被干掉
            this.finish();
        }

        // Skipped when no main handler exists; otherwise it resets the background unread count and
        // posts what=5.
        if (MsgHandler.mainHandler != null) {
            Message msg = new Message();
            Constants.backgroundUnReadCount = 0;
            msg.what = 5;
            MsgHandler.mainHandler.sendMessage(msg);
        }
    }
	
	public void initListener() {
		backImageView.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
	    int vip_maxGroupMembersNum,ordinaryUser_maxGroupMembersNum;
	    int selectUserSize = 0;
        // New picks plus members already held, e.g. 3 entries in selectMap and 5 in
        // memberUserEntities give 8.
        if (type == 2) {
            selectUserSize = selectMap.size() + CreateGroupMainActivity.memberUserEntities.size();
        } else {
            // 默认是发起群组
            selectUserSize = selectMap.size() + CreateGroupMainActivity.managementUserEntities.size();
        }

		// 成员群组不超过多少
		if (CreateGroupMainActivity.vipState == 1) {
			vip_maxGroupMembersNum = CreateGroupMainActivity.vipUserEntity.getMaxGroupMembersNum();
			Log.i("lujingang", "selectMap.size()=" + selectMap.size());
			// The limit also blocks at equality: with a VIP limit of 8, a count of 8 shows the
			// dialog and returns, so the screen stays open.
			if (selectUserSize >= vip_maxGroupMembersNum) {
				MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
				builder.setCommentStr(getString(R.string.CreateGroupMainActivity_str15) + " " + vip_maxGroupMembersNum + ".");
                builder.setTitle(R.string.dialog_title);
				builder.setNegtiveInVisiable(true);
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
				return;
			}
		} else {
			// Without VIP state 1 the limit comes from MainActivity.ordinaryUser, and the same >=
			// rule applies.
			ordinaryUser_maxGroupMembersNum = MainActivity.ordinaryUser.getMaxGroupMembersNum();
			if (selectUserSize >= ordinaryUser_maxGroupMembersNum) {
				MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
				builder.setCommentStr(getString(R.string.CreateGroupMainActivity_str15) + " " + ordinaryUser_maxGroupMembersNum + ".");
                builder.setTitle(R.string.dialog_title);
				builder.setNegtiveInVisiable(true);
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
				return;
			}
		}
        // Reached only under the limit, and posted before the activity closes.
        if(GroupAddPersonActivity.handler != null){
            GroupAddPersonActivity.handler.sendEmptyMessage(2);
        }
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			// Routing through onBackPressed makes the limit check guard the on-screen back button
			// as well.
			onBackPressed();
			break;
		
		default:
			break;
		}
	}
}
