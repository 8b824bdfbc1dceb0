/*
 * Lets the user build or edit an alert group's member list and sends it through native requests.
 * Selected members live in the static map CreateNoticeGroupActivity.selectedMapNodes, which the
 * member picker opened by the add button also changes. onResume rebuilds the shown list from that
 * map and sorts it by title. The confirm button checks the name, packs each member's short number
 * into 8 bytes and sends a create or modify request. Replies arrive as messages to the static
 * handler, which reports the outcome and closes the screen on success.
 */
package com.zallania.android.mobile_emergency.app.activity.report_emergency;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.notice.ChooseNoticeMembersActivity;
import com.zallania.android.mobile_emergency.app.activity.notice.CreateNoticeGroupActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.DataProvider;
import com.zallania.android.mobile_emergency.app.activity.school_contact.TreeNode;
import com.zallania.android.mobile_emergency.app.adapter.CreateNoticeGroupAdapter;
import com.zallania.android.mobile_emergency.app.handler.task.MsgManager;
import com.zallania.android.mobile_emergency.app.handler.task.MsgUtil;
import com.zallania.jalsatec.MyView.EmojiFilter;
import com.zallania.jalsatec.MyView.MaxByteLengthEditText;
import com.zallania.jalsatec.dialog.LoadingDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.service.BackGroundService;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.sipjni.JniConfig;
import com.zallania.support.JNIMsgProxy;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The "isEdit" extra fixes the mode at launch: create mode sends the typed name, while edit mode
 * sends alertGroupId and shows the name read-only.
 */
public class CreateAlertGroupActivity extends BaseActivity {
	ListView listView;
	List<TreeNode> listNodes;
	ImageView addBtn;
	CreateNoticeGroupAdapter createNoticeGroupAdapter1;
	LoadingDialog progressDialog;
	int id;
	boolean isEdit = false;
	/**
	 * Public and static so it can be reached without an instance; it is set in initVarilad and
	 * nulled in onDestroy, so any sender has to check it for null.
	 */
	public static Handler handler;
	ImageView iv_back;
	MaxByteLengthEditText groupNameEdit;
	TextView tv_title;
	TextView tv_title_right;
	/**
	 * Read from the "alertGroupId" extra, or 0 when absent; used for the modify request and to
	 * find the group's cached XML after an edit.
	 */
	int alertGroupId = 0;
	/**
	 * Full directory tree from DataProvider; in edit mode it is flattened so that selected short
	 * numbers can be matched to their nodes.
	 */
	ArrayList<TreeNode> treeNodes;
	
	/**
	 * Collapses every expanded directory in the picker's shared static node list, so the picker
	 * opens collapsed next time.
	 */
	@Override
	public void onBackPressed() {
		if(ChooseNoticeMembersActivity.treeNodes!=null){
			for(int i = 0;i<ChooseNoticeMembersActivity.treeNodes.size();i++){
				if(ChooseNoticeMembersActivity.treeNodes.get(i).getIsDirectory()){
					if(ChooseNoticeMembersActivity.treeNodes.get(i).isExpanded()){
						ChooseNoticeMembersActivity.treeNodes.get(i).setExpanded(false);
					}
				}
			}
		}
		finish();
		
		super.onBackPressed();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_alertgroup_activity);
		// initView must run first: it reads the isEdit and alertGroupId extras that initVarilad
		// and initDir branch on, and it finds the views they fill.
		initView();
		initVarilad();
		initListener();
	}

	@Override
	protected void onDestroy() {
		// Drops pending result messages and clears the static reference, so a late reply is not
		// handled by a destroyed activity.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {

		// listNodes is null only before onCreate has run initVarilad. Clearing it and refilling it
		// from the map picks up changes made in the member picker and leaves one entry per map
		// key.
		if(listNodes!=null){
			listNodes.clear();
			Iterator<String> iter = CreateNoticeGroupActivity.selectedMapNodes.keySet().iterator();
			while(iter.hasNext()){
				String key = iter.next();
				TreeNode tn = CreateNoticeGroupActivity.selectedMapNodes.get(key);
				
				listNodes.add(tn);
			}
			
			//排序listNodes
			shellsort(listNodes, listNodes.size());
			if(createNoticeGroupAdapter1!=null)
				createNoticeGroupAdapter1.notifyDataSetChanged();
		}
		
		Constants.mContext = this;
		super.onResume();
		// Closes the screen whenever Constants.isActive is false at resume.
		if(!Constants.isActive){
			finish();
		}
		if (MsgHandler.mainHandler != null) {
			Message msg = new Message();
			// Resets the background unread counter before sending message 5 to the main handler.
			Constants.backgroundUnReadCount = 0;
			msg.what = 5;
			MsgHandler.mainHandler.sendMessage(msg);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	public void initView(){
		iv_back = (ImageView)findViewById(R.id.back_btn);
		tv_title = (TextView)findViewById(R.id.tv_common_title);
		tv_title_right =(TextView)findViewById(R.id.tv_send);
		tv_title.setText(R.string.emergency_str324);
		tv_title_right.setText(R.string.emergency_str11);
		tv_title_right.setVisibility(View.VISIBLE);
		isEdit = getIntent().getBooleanExtra("isEdit", false);
		alertGroupId = getIntent().getIntExtra("alertGroupId", 0);
		JNIMsgProxy.flag = "CreateNoticeGroupActivity";
		
		listView = (ListView)findViewById(R.id.alert_group_members);
		addBtn = (ImageView)findViewById(R.id.add_members);
		
		groupNameEdit = (MaxByteLengthEditText)findViewById(R.id.group_name);
		//限制名称最多输入64字节
		EmojiFilter emoij = new EmojiFilter();
		emoij.setMaxByteLength(64);
		groupNameEdit.setFilters(new InputFilter[]{emoij});
		groupNameEdit.setHint(R.string.CreateAlertGroupActivity_str6);
	}
	
	public void initVarilad(){
		
		// Empties the manager selections; any exception, for example from a null list, is ignored.
		try {
			CreateNoticeGroupActivity.selectedManagenmentList.clear();
			CreateNoticeGroupActivity.selectedManagerMapNodes.clear();
		} catch (Exception e) {
			
		}
		//为listNodes赋值
		listNodes = new ArrayList<TreeNode>();
		Iterator<String> iter = CreateNoticeGroupActivity.selectedMapNodes.keySet().iterator();
		while(iter.hasNext()){
			String key = iter.next();
			TreeNode tn = CreateNoticeGroupActivity.selectedMapNodes.get(key);
			
			listNodes.add(tn);
		}
		
		// Reply codes: what 1 carries a create result and what 3 carries an edit result, both as
		// the byte "result", where 1 means success. what 2 only dismisses the loading dialog and
		// shows a toast.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {//创建紧急组      
					 
					if(progressDialog!=null&&progressDialog.isShowing())
						progressDialog.dismiss();
					
					
			        byte result = msg.getData().getByte("result");
			        Log.i("lujingang", "create_alert_group result="+result);
					if(result == 1){
						// Stopping the edit-info timer before starting it restarts the timer from
						// zero instead of leaving a running one.
						MsgManager.stopTimerTaskMsg(MsgUtil.alert_group_edit_info_timer);
						MsgManager.startTimerTaskMsg(MsgUtil.alert_group_edit_info_timer);
						
						File f = new File(Constants.getSDPath() + "/JalsaTec/"+Constants.account+"/organization/"+Constants.account+"/xml/alertgroup/"+id +".xml");				
						if(f.exists())
							f.delete();
						
						if(ChooseNoticeMembersActivity.treeNodes!=null){
							for(int i = 0;i<ChooseNoticeMembersActivity.treeNodes.size();i++){
								if(ChooseNoticeMembersActivity.treeNodes.get(i).getIsDirectory()){
									if(ChooseNoticeMembersActivity.treeNodes.get(i).isExpanded()){
										ChooseNoticeMembersActivity.treeNodes.get(i).setExpanded(false);
									}
								}
							}
						}
						
						Log.i("lujingang", "alert_group_list_req ");
						// Asks the native layer for the group list, passing 0 and null, so the new
						// group can appear.
						JniConfig.jniUtil.alert_group_list_req(0, null);
						
						Toast.makeText(CreateAlertGroupActivity.this, R.string.CreateAlertGroupActivity_str1, Toast.LENGTH_SHORT).show();
						finish();
					}else if(result == 3){
						Toast.makeText(CreateAlertGroupActivity.this, R.string.CreateAlertGroupActivity_str3, Toast.LENGTH_SHORT).show();
					}else if(result == 5){
						Toast.makeText(CreateAlertGroupActivity.this, R.string.emergency_str374, Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(CreateAlertGroupActivity.this, R.string.emergency_str328, Toast.LENGTH_SHORT).show();
					}
				} else if (msg.what == 2) {
					if(progressDialog!=null&&progressDialog.isShowing())
						progressDialog.dismiss();
					
					
					Toast.makeText(CreateAlertGroupActivity.this, R.string.emergency_str159, Toast.LENGTH_SHORT).show();
				}else if (msg.what == 3) {//编辑紧急组
					if(progressDialog!=null&&progressDialog.isShowing())
						progressDialog.dismiss();
					
					
			        byte result = msg.getData().getByte("result");
					if(result == 1){
						
						File f = new File(Constants.getSDPath() + "/JalsaTec/"+Constants.account+"/organization/"+Constants.account+"/xml/alertgroup/"+alertGroupId +".xml");				
						if(f.exists())
							f.delete();
						
						
						Toast.makeText(CreateAlertGroupActivity.this, R.string.CreateAlertGroupActivity_str2, Toast.LENGTH_SHORT).show();
						finish();
						// After a successful edit, message 4 goes to the details screen if its
						// handler still exists.
						if (AlertGroupDeatilsActivity.handler != null)
							AlertGroupDeatilsActivity.handler.sendEmptyMessage(4);
					}else{
						Toast.makeText(CreateAlertGroupActivity.this, R.string.emergency_str333, Toast.LENGTH_SHORT).show();
					}
				}
				super.handleMessage(msg);
			}
		};
		// Edit mode keeps selectedShortNumsList as supplied, so that initDir can map those numbers
		// to nodes; create mode starts it empty.
		if(isEdit){
			tv_title.setText(R.string.emergency_str212);
			getIntent().getBundleExtra("bundle");
			groupNameEdit.setText(getIntent().getStringExtra("name"));
			groupNameEdit.setEnabled(false);
			groupNameEdit.setSingleLine(false);
			groupNameEdit.setMaxLines(10);
		}else{
			CreateNoticeGroupActivity.selectedShortNumsList = new ArrayList<String>();
		}
		initDir();
	}
	public void initDir(){
		if(treeNodes!=null){
			treeNodes.clear();
		}
		treeNodes = new DataProvider().getTreeNodes();
		
		if(isEdit)
		{
			//修改状态需要加载所有的目录
			for(int i = 0;i<treeNodes.size();i++){
				if(treeNodes.get(i).getIsDirectory()){
					if(!treeNodes.get(i).isExpanded()){
						treeNodes.get(i).setExpanded(true);
						List<TreeNode> tns = treeNodes.get(i).getChildNodes();
						for(TreeNode tn:tns){
							tn.setExpanded(false);
							treeNodes.add(i+1,tn);
						}
					}
				}
				
				// Leaf nodes whose short number is in the selected list enter the map, keyed by
				// short number. listNodes was filled before this, so these members appear only
				// after onResume rebuilds it.
				if(!treeNodes.get(i).getIsDirectory()){
					if(CreateNoticeGroupActivity.selectedShortNumsList.contains(treeNodes.get(i).getUserShortNum())){
						CreateNoticeGroupActivity.selectedMapNodes.put(treeNodes.get(i).getUserShortNum()+"", treeNodes.get(i));//其map中取得shortnum做为key的值
					}
				}
			}
		}else{
			// Create mode always starts with the logged-in user as a member, named "first last",
			// or with an empty name if no user is loaded.
			String userName = "";
			if(BackGroundService.user!=null )
				userName +=BackGroundService.user.getFirstname()+" "+BackGroundService.user.getLastname();
			TreeNode tn = new TreeNode(userName);
			tn.setUserName(userName);
			tn.setUserShortNum(BusinessLoginActivity.shorNum+"");
			CreateNoticeGroupActivity.selectedShortNumsList.add(BusinessLoginActivity.shorNum+"");
			CreateNoticeGroupActivity.selectedMapNodes.put(BusinessLoginActivity.shorNum+"", tn);//其map中取得shortnum做为key的值
			listNodes.add(tn);
		}
		createNoticeGroupAdapter1 = new CreateNoticeGroupAdapter(CreateAlertGroupActivity.this, listNodes, 1);
		listView.setAdapter(createNoticeGroupAdapter1);
	}
	
	public void initListener(){
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		tv_title_right.setOnClickListener(new View.OnClickListener() {//确定按钮事件
			
			@Override
			public void onClick(View v) {
				// When offline, shows a one-button dialog and sends nothing.
				if (Constants.isOffline) {
					MyMessageDialog.Builder builder = new MyMessageDialog.Builder(CreateAlertGroupActivity.this);
					builder.setCommentStr(R.string.network_error);

					builder.setTitle(R.string.dialog_title);
					builder.setPositiveButton(R.string.ok,
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.setNegtiveInVisiable(true);
					builder.create().show();
					return;
				}

				String gName = groupNameEdit.getText().toString()+"";
				if(gName.trim().equals("")){//判断紧急组名称是否合法
					MyMessageDialog.Builder builder = new MyMessageDialog.Builder(CreateAlertGroupActivity.this);
					builder.setCommentStr(R.string.CreateAlertGroupActivity_str4);
					
					builder.setTitle(R.string.dialog_title);
					builder.setPositiveButton(R.string.ok,
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.setNegtiveInVisiable(true);
					builder.create().show();
					return;
				}
				
				// getBytes uses the platform default charset. The byte length must stay at 64 or
				// below, since the name is copied into a 64-byte buffer further down.
				if(gName.getBytes().length>64){//判断紧急组名称长度是否超过规定的64字节
					Toast.makeText(CreateAlertGroupActivity.this, R.string.emergency_str326, Toast.LENGTH_SHORT).show();
					return;
				}
				

				List<byte[]> members = new ArrayList<byte[]>();//定义byte型的集合
				Iterator<String> iter = CreateNoticeGroupActivity.selectedMapNodes.keySet().iterator();
				boolean isVerInclude =false;
				while(iter.hasNext()){
					// The empty catch silently skips a node whose short number is missing or not
					// numeric, so that node is not sent.
					try{
						String key = iter.next();
						TreeNode tn = CreateNoticeGroupActivity.selectedMapNodes.get(key);//取得对应的树形列表节点
						long num = Long.parseLong(tn.getUserShortNum());
						
						if(BusinessLoginActivity.shorNum == num){
							isVerInclude = true;
						}
						members.add(ByteUtil.longToByte(num));//将对应的节点的值集合加入到集合中
					}catch (Exception e) {
					}
				}
				
				// Adds the logged-in user's number if no selected node carried it.
				if(!isVerInclude){
					members.add(ByteUtil.longToByte(BusinessLoginActivity.shorNum));//将对应登录的登录号加入到集合中
				}
				
				// The limit counts the added user number. For example, 299 others plus the user
				// gives 300 and passes, while 300 others without the user gives 301 and is
				// rejected.
				if(members.size()>300){
					MyMessageDialog.Builder builder = new MyMessageDialog.Builder(CreateAlertGroupActivity.this);
					builder.setCommentStr(R.string.CreateAlertGroupActivity_str5);
					
					builder.setTitle(R.string.dialog_title);
					builder.setPositiveButton(R.string.ok,
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.setNegtiveInVisiable(true);
					builder.create().show();
					return;
				}
				
				if(progressDialog!=null&&progressDialog.isShowing())
					progressDialog.dismiss();
				progressDialog =  new LoadingDialog(CreateAlertGroupActivity.this, R.layout.view_tips_loading2);
				progressDialog.setCancelable(true);
				progressDialog.setCanceledOnTouchOutside(true);
				progressDialog.show();
				
				// Unused tail bytes stay zero, so a 10-byte name is sent as 10 name bytes followed
				// by 54 zero bytes.
				byte[] group_name = new byte[64];
				System.arraycopy(gName.getBytes(), 0, group_name, 0, gName.getBytes().length);//将名字添加到数组中
				
				int numbers = members.size();
				// Members are laid out back to back, 8 bytes each. With 3 members the array is 24
				// bytes and the third member starts at offset 16. Only the first 8 bytes of each
				// longToByte result are copied.
				byte[] Names2 =new byte[numbers*8];
				for(int i = 0;i<members.size();i++){
					System.arraycopy(members.get(i), 0, Names2, i*8, 8);//将集合中的byte值，添加到数组中，8个字节
				}
				Log.i("lujingang", "alert_group_create_req");
				// The same timer key is started for both create and modify requests.
				MsgManager.startTimerTaskMsg(MsgUtil.alert_group_create_req);
				
				// The modify request carries the group id instead of the name, which is read-only
				// in edit mode.
				if(isEdit){
					JniConfig.jniUtil.alert_group_modify_req(alertGroupId, numbers, Names2, 0, null);
				}else{
					JniConfig.jniUtil.alert_group_create_req(group_name, numbers, Names2, 0, null);
				}
			}
		});
		
		addBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the member picker with "isCreateAlert" and "isNeedSelectMyself" set to
				// true and "isEdit" set to the current mode.
				Intent in  = new Intent();
				in.putExtra("type", 1);
				in.putExtra("isEdit", isEdit);
				in.putExtra("isCreateAlert", true);
				in.putExtra("isNeedSelectMyself", true);
				in.setClass(CreateAlertGroupActivity.this, ChooseNoticeMembersActivity.class);
				startActivity(in);
			}
		});
	}
	
	/**
	 * 按标题（忽略大小写）进行希尔排序
	 * @param treeNodes2
	 * @param size
	 */
	public void shellsort(List<TreeNode> treeNodes2,int size){
		// Gaps halve from size/2 down to 1, and a list of 0 or 1 elements gives gap 0 and is left
		// as is. With size 5 the gaps are 2 and then 1; the last pass, with gap 1, is a plain
		// insertion sort.
		int increment = size/2;
		while(increment>0){
			for (int i = 0; i < increment; i++) {
				for(int j=i+increment;j<size;j=j+increment){
					String sDstr =treeNodes2.get(j).getTitle().toLowerCase();
					 // Only an element smaller than its gap predecessor is moved. It is lifted
					 // out, larger elements in its chain shift up by one gap, and it drops into
					 // the freed slot.
					 if(sDstr.compareTo(treeNodes2.get(j-increment).getTitle().toLowerCase())<0){
						 TreeNode temp = treeNodes2.get(j);
						 int k = j-increment;
						 while(k>=0&&(treeNodes2.get(k).getTitle().toLowerCase().compareTo(temp.getTitle().toLowerCase()))>0){
						     treeNodes2.set(k+increment, treeNodes2.get(k));
						     k=k-increment;
						 }
						 treeNodes2.set(k+increment, temp);
					 }
				   }	
			}
			increment = increment/2;
		}
	}

}
