/*
 * Shows the settings screen for the group currently open in ChatActivity and carries out the
 * user's actions on it: edit, mute, alias, member lists, QR code, clearing history and leaving.
 * onCreate binds views and takes the group reference from ChatActivity.groupEntity, and onResume
 * redraws from it through initViewData. Server replies arrive as Messages on the static handler
 * field, keyed by what codes 2 to 12; the handler parses their byte payloads, updates groupEntity,
 * and decides whether to close the screen or move on to an editor. Opening CreateGroupMainActivity
 * waits for three things: the member XML download, the reunification student file read, and the
 * VIP info reply. Whichever of what 9, 10 or 11 finds all three done, while the loading popup is
 * showing, launches it.
 */
package com.zallania.jalsatec.activity.noticegroup;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.db.ApplyDao;
import com.zallania.android.mobile_emergency.app.db.GroupDao;
import com.zallania.android.mobile_emergency.app.db.MessageDao;
import com.zallania.android.mobile_emergency.app.db.NoticeGroupDetailsDB;
import com.zallania.jalsatec.activity.circle.CircleEditActivity;
import com.zallania.jalsatec.activity.creategroup.CreateGroupMainActivity;
import com.zallania.jalsatec.activity.creategroup.GroupAliasActivity;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.myaccount.MyQRCodeActivity;
import com.zallania.jalsatec.dialog.LoadingDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.entity.UserEntity;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.handler.task.MsgManager;
import com.zallania.jalsatec.handler.task.MsgUtil;
import com.zallania.jalsatec.interfaces.ServiceApplyListener;
import com.zallania.jalsatec.interfaces.ServiceDeleteListener;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.log.MyLog;
import com.zallania.support.JNIMsgProxy;
import com.zallania.support.ReadXmlFile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

public class DetailsActivity extends BaseActivity implements View.OnClickListener, ServiceDeleteListener {
	/**
	 * Of these request codes, onActivityResult reacts only to REQUESTCODE_MOD_GROUP, and closes
	 * with RESULT_OK when that request returns RESULT_OK.
	 */
	private static final int REQUESTCODE_MOD_GROUP = 1;
	private static final int REQUESTCODE_QR_CODE = 2;
	private static final int REQUESTCODE_MEMBER_LIST = 3;
	private static final int REQUESTCODE_MY_ALIAS = 4;

	private LinearLayout lay_alias;
	private LinearLayout lay_member_list;
	private RelativeLayout lay_clear_history;
	private TextView tv_groupname;
	private TextView tv_groupid;
	private TextView tv_alias;
	private TextView tv_common_right;
	private TextView tv_common_title;
	TextView tv_mute_info;
	private Button btn_quit_group;
	
	private RelativeLayout lay_groupname;
	private RelativeLayout lay_groupid;
	private RelativeLayout lay_mute_notifi;
	TextView tv_tag;
	/**
	 * Copied from groupEntity in initViewData. For groups whose type is not 8, a false value hides
	 * the save entry even for manager roles.
	 */
	private boolean editable;

	LoadingDialog myProgress;
	private GroupEntity groupEntity;
	private MyMessageDialog.Builder modifyBuilder;
	private MyMessageDialog modifyDialog;

	/**
	 * Other components post replies to this static reference. initVariable points it at
	 * ownHandler, and onDestroy clears it only while it still equals this instance's handler, so
	 * destroying an old instance never detaches a newer one.
	 */
	public static Handler handler;
	private Handler ownHandler;
	/**
	 * initViewData treats 1, 2 and 3 as manager roles and 0 as a plain member.
	 */
	private byte roleType;// 当前用户在组中的角色
	/**
	 * Set just before a mute request is sent. The what 6 branch uses it to tell this user's own
	 * settings change from one made elsewhere.
	 */
	private boolean isOperateMute = false ;
	/**
	 * Set when the leave request is sent and cleared when the result is 2. The what 5 branch uses
	 * it to close quietly instead of showing the removal dialog.
	 */
	private boolean isLeaving = false;
	
	
	ImageView img_back;
	LinearLayout lay_manager_list;
    ImageView iv_switch_mute_notifications;
    
    
	TextView tv_group_manager_tag;
	TextView tv_alias_tag;
	TextView tv_group_id_tag;
	TextView tv_group_name_tag;
    
    int screenWidth = 0;
    boolean setHasRes = true;
    /**
     * The mute value requested or passed on: 1 for muted, 0 for not. The what 7 branch redraws the
     * switch from this value, not from groupEntity.
     */
    byte tempMuteByte = 0;
    
    /**
     * -1 means no VIP info request is waiting. onClick stores the request's sequence here, and the
     * what 11 branch resets it to -1 once any reply has been parsed.
     */
    public static int vip_info_req_seq;
    LinearLayout lay_main;
    /**
     * The popup shown while the editor waits on pending data. Branches 9, 10 and 11 only continue
     * while it is showing, so a user who cancels it by touching outside gives up the pending
     * launch.
     */
    LoadingDialog pop_loading;
    
    /**
     * Static, so it is shared by every instance. It stays true while the background thread reads
     * the reunification student file, and it blocks the editor launch for type 6 groups until that
     * read is done.
     */
    public static boolean isReadReunificationData = false; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(Constants.isChromeBook){
		   getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
			WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		setContentView(R.layout.activity_details);
		// Reset before initVariable, which starts the reading thread only while this flag is
		// false. This stops a flag left set by an earlier instance from blocking the read.
		isReadReunificationData = false;
        Log.i("lujingang","DetailsActivity1");
		// initVariable must run after setContentView because it looks up lay_main. onResume also
		// depends on the groupEntity it assigns.
		initView();
		Log.i("lujingang","DetailsActivity2");
		initVariable();
		Log.i("lujingang","DetailsActivity3");
		initListeners();
		Log.i("lujingang","DetailsActivity4");
	}

	@Override
	protected void onResume() {
		Log.i("lujingang","DetailsActivity5");
		// groupEntity is null when ChatActivity had no open group at creation. super.onResume is
		// still called, as Android requires, before the screen closes without touching any views.
		if(groupEntity == null){
			super.onResume();
			finish();
			return;
		}
		initViewData();
		Constants.mContext = this;
		// Registers for leave results delivered through onDeleteRes. onPause removes it again, so
		// only a resumed screen receives them.
		JNIMsgProxy.SERVICE_DELETE_LISTENERS.add(this);
		if(MsgHandler.mainHandler!=null) {
			MsgHandler.mainHandler.sendEmptyMessage(2);
		}
		Log.i("lujingang","DetailsActivity6");
        super.onResume();
		// Checked after super.onResume. The screen closes if the app is not active or no group is
		// currently entered.
		if(!Constants.isActive||!Constants.isInGroup){
			finish();
		}
        if(MsgHandler.mainHandler!=null){
        	Message msg = new Message();
        	Constants.backgroundUnReadCount = 0;
 			msg.what = 5;
 			MsgHandler.mainHandler.sendMessage(msg);
         }
	}

	@Override
	protected void onPause() {
		Constants.isStop = true;
		JNIMsgProxy.SERVICE_DELETE_LISTENERS.remove(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// onDestroy clears the static handler only when it is still this instance's handler. It
		// then drops any queued messages so none are handled after the activity is gone.
		if(handler == ownHandler){
			handler = null;
		}
		if(ownHandler != null){
			ownHandler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	/**
	 * Binds the views and sets fixed widths. Group name and alias each take two fifths of the
	 * screen width, so a 1080 px display gives 1080*2/5 = 432 px. groupEntity is not yet assigned
	 * here, so the group-type checks read ChatActivity.groupEntity directly.
	 */
	private void initView() {
		tv_alias_tag = (TextView) findViewById(R.id.tv_alias_tag);
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		img_back = (ImageView)findViewById(R.id.back_btn);
		tv_common_right = (TextView) findViewById(R.id.tv_send);
		tv_common_title = (TextView) findViewById(R.id.tv_common_title);

		lay_groupname = (RelativeLayout) findViewById(R.id.lay_groupname);
		lay_groupid = (RelativeLayout) findViewById(R.id.lay_groupid);
		lay_mute_notifi = (RelativeLayout) findViewById(R.id.lay_mute_notifications);
		lay_alias = (LinearLayout) findViewById(R.id.linelay_alains);
		lay_member_list = (LinearLayout) findViewById(R.id.linelay_memberlist);
		lay_clear_history = (RelativeLayout) findViewById(R.id.lay_clear_history);

		tv_groupname = (TextView) findViewById(R.id.tv_groupname);
		tv_groupid = (TextView) findViewById(R.id.tv_groupid);
		tv_alias = (TextView) findViewById(R.id.tv_alias);
		tv_group_manager_tag = (TextView) findViewById(R.id.tv_group_manager_tag);
		
		tv_groupname.getLayoutParams().width = screenWidth*2/5;
		tv_alias.getLayoutParams().width = screenWidth*2/5;
		tv_mute_info = (TextView) findViewById(R.id.tv_mute_info) ;
		lay_manager_list = (LinearLayout)findViewById(R.id.linelay_managerlist);
		btn_quit_group = (Button) findViewById(R.id.btn_quit_group);
		btn_quit_group.setBackgroundColor(getResources().getColor(R.color.red));
		iv_switch_mute_notifications = (ImageView) findViewById(R.id.iv_switch_mute_notifications);
		tv_group_id_tag = (TextView) findViewById(R.id.tv_group_id_tag);
		tv_group_name_tag = (TextView) findViewById(R.id.tv_group_name_tag);
		if (Constants.softClientType == 2) {// 客户端类型为2时将群昵称隐藏
			lay_alias.setVisibility(View.GONE);
		}
		// Type 8 groups get their own labels and the leave-button text, and their member list is
		// hidden.
		if (ChatActivity.groupEntity != null && ChatActivity.groupEntity.getGroupType() == 8) {
			lay_member_list.setVisibility(View.GONE) ; 
			tv_group_manager_tag.setText(R.string.DetailsActivity_str13);
			tv_group_name_tag.setText(R.string.DetailsActivity_str8);
			tv_group_id_tag.setText(R.string.DetailsActivity_str9) ;
			btn_quit_group.setText(R.string.DetailsActivity_str14);
			tv_alias_tag.setText(R.string.DetailsActivity_str16);
		}

		
	}

	/**
	 * Redraws every value-dependent view from groupEntity and binds the quit and save click
	 * listeners. It runs on each resume and on what 8, and it needs groupEntity to be non-null.
	 */
	public void initViewData() {
		img_back.setVisibility(View.VISIBLE);
		btn_quit_group.setOnClickListener(this);
		tv_groupname.setText(groupEntity.getNoticeGroupName());
		tv_groupid.setText("" + groupEntity.getGroupId());
		roleType = groupEntity.getGroupRoleType();
		editable = groupEntity.isEditable();
		Log.i("lujingang","initViewData1 ismute="+groupEntity.isMute());
		// The label set follows ChatActivity's group type, while the on/off state comes from
		// groupEntity.isMute().
		if(ChatActivity.groupEntity != null && ChatActivity.groupEntity.getGroupType() == 8){
			if(groupEntity.isMute()){
			   iv_switch_mute_notifications.setImageResource(R.mipmap.switch_on_icon);
			   tv_mute_info.setText(R.string.DetailsActivity_str10);
		    }else{
			   iv_switch_mute_notifications.setImageResource(R.mipmap.switch_off_icon);
			   tv_mute_info.setText(R.string.DetailsActivity_str11);
		    }
		}else{
			if(groupEntity.isMute()){
				   iv_switch_mute_notifications.setImageResource(R.mipmap.switch_on_icon);
				   tv_mute_info.setText(R.string.DetailsActivity_str5);
			    }else{
				   iv_switch_mute_notifications.setImageResource(R.mipmap.switch_off_icon);
				   tv_mute_info.setText(R.string.DetailsActivity_str6);
			    }
		}
		
		
		// Type 8 groups enter this branch whatever the role. Roles other than 0 to 3 on other
		// group types match neither branch and keep their current visibility.
		if (roleType == 1 || roleType == 2 || groupEntity.getGroupType() == 8 || roleType==3) {// 管理角色显示保存按钮

			// Example: role 1 in a type 6 group with editable false hides the entry even on client
			// type 1. A type 8 group skips the editable test but still needs client type 1.
			if ((!editable && groupEntity.getGroupType()!=8) || Constants.softClientType != 1) {// 不可编辑或客户端类型不为1时隐藏
				tv_common_right.setVisibility(View.GONE);
			} else {
				tv_common_right.setText(getString(R.string.main_str72));
				tv_common_right.setVisibility(View.VISIBLE);
				tv_common_right.setOnClickListener(this);
			}
			
			lay_member_list.setVisibility(View.VISIBLE);
			lay_member_list.setOnClickListener(this);
			
			tv_common_title.setText(R.string.notice_str52);
			if(groupEntity.getGroupType()==8) {
				tv_common_title.setText(R.string.notice_str198);
			}
		} else if (roleType == 0) {
			tv_common_right.setVisibility(View.GONE);
			lay_member_list.setVisibility(View.GONE);
			lay_manager_list.setVisibility(View.GONE);
			tv_common_title.setText(R.string.notice_str52);
			if(groupEntity.getGroupType()==8) {
				tv_common_title.setText(R.string.notice_str198);
			}
		}
		// Applied after the role branch because that branch makes the member list visible for
		// managers. Type 8 groups must still hide it.
		if(ChatActivity.groupEntity != null && ChatActivity.groupEntity.getGroupType() == 8){
			lay_member_list.setVisibility(View.GONE) ; 
			tv_group_manager_tag.setText(R.string.DetailsActivity_str13);
		}
		// While offline the save entry stays in place but is disabled and greyed. Online it is
		// re-enabled with the accent colour, since this method runs again on every resume.
		if(Constants.isOffline) {
			tv_common_right.setEnabled(false);
			tv_common_right.setTextColor(Color.LTGRAY);
		}else {
			tv_common_right.setEnabled(true);
			tv_common_right.setTextColor(Color.rgb(2, 154, 228));
		}
		
		tv_alias.setText(groupEntity.getMyAlias());
	}


	/**
	 * Takes the same GroupEntity reference held by ChatActivity, so changes made here, such as
	 * alias or mute, are seen there too. This method also builds the dialogs and the handler, and
	 * starts the reunification read.
	 */
	private void initVariable() {
		groupEntity = ChatActivity.groupEntity;
		myProgress = new LoadingDialog(this, R.layout.view_tips_loading2);
		myProgress.setCancelable(true);
		myProgress.setCanceledOnTouchOutside(true);
		modifyBuilder = new MyMessageDialog.Builder(this);
		// This dialog is shown when someone else changes the group settings (what 6). It cannot be
		// cancelled, and OK closes the screen with RESULT_OK.
		modifyBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				setResult(RESULT_OK);
				finish();
			}
		});
		modifyBuilder.setCommentStr(R.string.notice_str137);
		modifyBuilder.setTitle(R.string.dialog_title);
		modifyBuilder.setNegtiveInVisiable(true);
		modifyDialog = modifyBuilder.create();
		modifyDialog.setCancelable(false);
		
		handler = ownHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				// Payload entries follow a 2-byte header. Each has a 1-byte tag, then a skipped
				// 2-byte length, then a fixed-size value: 8 bytes for tag 1 and 1 byte for tag 2.
				// Example with len 17: tag 1 at 2 gives the id from 5 to 12; tag 2 at 13 gives the
				// operation byte at 16, and index reaches 17. groupId stays 0 until a tag 1 entry
				// is read, so that entry must come first.
				if (msg.what == 2) {// 修改群信息
					Bundle b = msg.getData();
					byte[] message = b.getByteArray("data");
					int len = b.getShort("len");
					int index = 0;
					long groupId = 0;
					if (len > 0) {
						index = 2;
						while (index < len) {
							byte tag[] = new byte[1];
							System.arraycopy(message, index, tag, 0, 1);
							index++;
							switch (tag[0]) {
							case 1:
								byte groupid[] = new byte[8];
								index = index + 2;
								System.arraycopy(message, index, groupid, 0, 8);
								index = index + 8;
								groupId = ByteUtil.bytesToLong(groupid, 0);
								break;
							case 2:
								byte operateType[] = new byte[1];
								index = index + 2;
								System.arraycopy(message, index, operateType, 0, 1);
								index = index + 1;
								// Operate type 2 closes this screen when the group id from a tag 1
								// entry matches the open group.
								if (operateType[0] == 2 && groupEntity != null && groupId == groupEntity.getGroupId()) {
						    		Log.i("zhujian","groupId:"+groupId+";operateType:"+((int)operateType[0]));
									Toast.makeText(DetailsActivity.this, R.string.notice_str120, Toast.LENGTH_SHORT).show();
									setResult(RESULT_OK);
									finish();
								}
								
								break;

							default:
								break;
							}
						}
					}
				} else if (msg.what == 3) {
					Bundle bundle = msg.getData();
					int result = bundle.getInt("result");
					try {
						if(myProgress!=null&&myProgress.isShowing()) {
							myProgress.dismiss();
						}
					}catch (Exception e) {
					}
					if (result == 1) {
						//离开此群，清空此群相关信息
						clearLocalData(groupEntity.getGroupId());
						setResult(RESULT_OK);
					}else if(result == 2){
						isLeaving = false;
						Toast.makeText(DetailsActivity.this, R.string.notice_str124, Toast.LENGTH_SHORT).show();
						
					}
				} else if (msg.what == 4) {
					Bundle bundle = msg.getData();
					String alias = bundle.getString("alias");
					if (groupEntity != null) {
						groupEntity.setMyAlias(alias);
					}
				} else if (msg.what == 5) {
					//被踢出群
					if(isLeaving){
						isLeaving = false;
						setResult(RESULT_OK);
						finish();
					}else{
						//not myself
						long groupid = msg.getData().getLong("groupid");
						if(Constants.isInGroup && groupid == Constants.inGroupId){
							MyMessageDialog.Builder builder = new MyMessageDialog.Builder(Constants.mContext);
							builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									setResult(RESULT_OK);
									finish();
								}
							});
							builder.setCommentStr(R.string.notice_str136);
							builder.setTitle(R.string.dialog_title);
							builder.setNegtiveInVisiable(true);
							MyMessageDialog dialog = builder.create();
							dialog.setCancelable(false);
							dialog.show();
						}
					}
				}else if (msg.what == 6) {
					//群设置变更
					if(isOperateMute){
						Toast.makeText(DetailsActivity.this, R.string.notice_str137, Toast.LENGTH_SHORT).show();
						isOperateMute = false;
						setResult(RESULT_OK);
						finish();
					}else{
						//not myself
						long groupid = msg.getData().getLong("groupid");
						if(Constants.isInGroup && groupid == Constants.inGroupId){
							if(modifyDialog != null && modifyDialog.isShowing()){
								modifyBuilder.setCommentStr(R.string.notice_str137);
							}else{
								modifyDialog.show();
							}
							
						}
					}
				}else if(msg.what == 7) {
					byte[] message = msg.getData().getByteArray("data");
					byte[] pn = new byte[2];
					System.arraycopy(message, 0, pn, 0, 2);
					int count = ByteUtil.bytesToShort(pn, 0);
					Log.i("zhujian","count:"+count);
					if(count == 0) return;
					byte[] result = new byte[4];
					System.arraycopy(message, 5, result, 0, 4);
					int resultid = ByteUtil.bytesToInt(result, 0);
					try {
						if(myProgress!=null&&myProgress.isShowing()) {
							myProgress.dismiss();
						}
					}catch (Exception e) {
					}
					// On success, plain members (role 0) flip the local mute flag directly. Every
					// role then asks for fresh group info. The switch is drawn from tempMuteByte,
					// so it shows the requested value before that info arrives.
					if(resultid == 1) {
						Log.i("lujingang","initViewData2 tempMuteByte="+tempMuteByte);
						if (groupEntity.getGroupRoleType()==0) {
							if (!groupEntity.isMute()) {

								groupEntity.setMute(true);
							}else {
								groupEntity.setMute(false);
							}
						}
						MsgHandler.NOTICE_GROUP_INFO_GET_REQ(ByteUtil.longToByte(groupEntity.getGroupId()));
						if(ChatActivity.groupEntity != null && ChatActivity.groupEntity.getGroupType() == 8){
							if(tempMuteByte==1){
								iv_switch_mute_notifications.setImageResource(R.mipmap.switch_on_icon);
								tv_mute_info.setText(R.string.DetailsActivity_str10);
							}else{
								iv_switch_mute_notifications.setImageResource(R.mipmap.switch_off_icon);
								tv_mute_info.setText(R.string.DetailsActivity_str11);
							}
						}else{
							if(tempMuteByte==1){
								iv_switch_mute_notifications.setImageResource(R.mipmap.switch_on_icon);
								tv_mute_info.setText(R.string.DetailsActivity_str5);
							}else{
								iv_switch_mute_notifications.setImageResource(R.mipmap.switch_off_icon);
								tv_mute_info.setText(R.string.DetailsActivity_str6);
							}
						}
						
					}
				}else if(msg.what == 8) {
					Log.i("lujingang","initViewData1");
					try {
					   initViewData();
					   Log.i("lujingang","initViewData2");
					}catch(Exception e) {
						Log.i("lujingang","initViewData3 e="+e.toString());
					}
				}else if(msg.what == 9) {
					if(pop_loading == null || !pop_loading.isShowing()) return;
					if(!ChatActivity.isDownLoadMemberXmlOver) return;
					if(vip_info_req_seq == -1){
						try {
							if(pop_loading!=null&&pop_loading.isShowing()) {
								pop_loading.dismiss();
							}
			            }catch (Exception e) {
						}
						MyLog.write("Details", "msgwhat=9");
						try {
	 						MsgManager.stopTimerTaskMsg(MsgUtil.read_group_details_timer);
	 						}catch (Exception e) {
						}
						Intent intent = new Intent();
						intent.setClass(DetailsActivity.this, CreateGroupMainActivity.class);
						intent.putExtra("operateType", (byte)3);
						intent.putExtra("isEdit", true);
						startActivity(intent);
						finish();
					}
				}else if(msg.what == 10) {
					if(pop_loading == null || !pop_loading.isShowing()) return;
					if(groupEntity.getGroupType() == 8) {
						try {
							pop_loading.dismiss();
					    }catch (Exception e) {
					    }
						Intent intent = new Intent();
						intent.setClass(DetailsActivity.this, CircleEditActivity.class);
						intent.putExtra("group", groupEntity);
						startActivity(intent);
						finish();
					}else {
						if(groupEntity.getGroupType() == 6 && isReadReunificationData)return;
						if(!ChatActivity.isDownLoadMemberXmlOver) return;
						if(vip_info_req_seq == -1){
							try {
								pop_loading.dismiss();
							}catch (Exception e) {
							}
							try {
 								MsgManager.stopTimerTaskMsg(MsgUtil.read_group_details_timer);
 							}catch (Exception e) {
							}
							MyLog.write("Details", "msgwhat=10");
							Intent intent = new Intent();
							intent.setClass(DetailsActivity.this, CreateGroupMainActivity.class);
							intent.putExtra("operateType", (byte)3);
							intent.putExtra("isEdit", true);
							startActivity(intent);
							finish();
						}
					}
				}else if(msg.what == 11) {//vip信息会话结果
					int len = msg.getData().getInt("len");
					int seq = msg.getData().getInt("seq");
					byte[] message = msg.getData().getByteArray("data");
					byte[] pn = new byte[2];
					String VIPID ="";
					String VIPCode="";
					String logo = "";
					long group_id = 0;
					int groupMaxMemberNum = 0;
					try {
					if(len>0){
						System.arraycopy(message, 0, pn, 0, 2);
						int count = ByteUtil.bytesToShort(pn, 0);
						Log.i("lujingang","VIP_VERIFY_RES count="+count);
						int index = 2;
						String  userName="";
						int maxGroupNum = 0;
						int VipUserId = 0;
						int hasCreateNum = 0;
						UserEntity userEntity = new UserEntity();
						userEntity.setGetVipInfoTime(System.currentTimeMillis());
						if(count>0){
							for(int ii = 0 ;ii<count;ii++){
								byte[] iitem = new byte[1];
								System.arraycopy(message, index, iitem, 0, 1);
								index++;
								int tag = iitem[0];
								byte len1[] = new byte[2];
								System.arraycopy(message, index, len1, 0, 2);
								index = index+2;
								int len2 = ByteUtil.bytesToShort(len1, 0);
								byte buffer[] = new byte[len2];
								System.arraycopy(message, index, buffer, 0, len2);
								index = index+len2;
								if(len2>0) {
									Log.i("lujingang","VIP_VERIFY_RES "+"seq="+tag+"len="+len2);
									switch (tag) {
									case 1:
										int result = ByteUtil.bytesToInt(buffer, 0);
										Log.i("lujingang","VIP_VERIFY_RES "+"result="+result);
										break;
									// The tag 2 value is a 44-byte record: a 32-byte name, then
									// three 4-byte ints at offsets 32, 36 and 40 for total groups,
									// created groups and the group member limit.
									case 2:
										byte username[] = new byte[32];
										System.arraycopy(buffer, 0, username, 0, 32);
										byte allGroup[] = new byte[4];
										System.arraycopy(buffer, 32, allGroup, 0, 4);
										byte createdGroup[] = new byte[4];
										System.arraycopy(buffer, 36, createdGroup, 0, 4);
										byte groupMaxMember[] = new byte[4];
										System.arraycopy(buffer, 40, groupMaxMember, 0, 4);
										VipUserId = ByteUtil.bytesToInt(username, 0);
										userName = new String(username).trim();
										maxGroupNum = ByteUtil.bytesToInt(allGroup, 0);
										hasCreateNum = ByteUtil.bytesToInt(createdGroup, 0);
										Log.i("lujingang","vip userName="+userName+"vipUserId="+VipUserId);
										Log.i("lujingang","vip maxGroupNum="+maxGroupNum);
										Log.i("lujingang","vip hasCreateNum="+hasCreateNum);
										groupMaxMemberNum = ByteUtil.bytesToInt(groupMaxMember, 0);
										Log.i("lujingang","vip groupMaxMemberNum="+groupMaxMemberNum);
										break;
									case 4:
										logo = new String(buffer).trim();
										Log.i("lujingang","logoUrl="+logo);
										userEntity.setLogUrl(logo);
										break;
									case 7:
										try{
											byte timeStampBytes[] = new byte[8];
											System.arraycopy(buffer, 0, timeStampBytes, 0, 8);
											long tipAllfileTimeStamp = ByteUtil.bytesToLong(timeStampBytes, 0);
											  byte[] urlBytes = new byte[buffer.length - 8];
											  System.arraycopy(buffer, 8, urlBytes, 0, buffer.length - 8);
											  String tipallfileurl = new String(urlBytes).trim();
											  userEntity.setTipAllFileTimestamp(tipAllfileTimeStamp);
											  userEntity.setTipAllFileUrl(tipallfileurl);
											  Log.i("lujingang","VIP_VERIFY_RES "+"url="+tipallfileurl+"timeStamp="+tipAllfileTimeStamp);
										}catch (Exception e) {
										}
										
										break;
									// Each tag 8 entry turns on one support flag, chosen by its
									// first byte from 1 to 6. Several entries are needed to set
									// several flags.
									case 8:
										byte supportType = buffer[0];
										if (supportType == 1) {
											userEntity.setSupportAlert(true);
										} else if (supportType == 2) {
											userEntity.setSupportCall(true);
										} else if (supportType == 3) {
											userEntity.setSupportBst(true);
										} else if (supportType == 4) {
											userEntity.setSupportVOD(true);
										} else if (supportType == 5) {
											userEntity.setSupportEmail(true);
										} else if (supportType == 6) {
											userEntity.setSupportSMS(true);
										}
										break;
									case 10 :
										try{
										   VIPID = new String(buffer).trim();
										   userEntity.setVIPID(VIPID);
										}catch (Exception e) {
										}
										break;
									case 11:
										try{
										   VIPCode = new String(buffer).trim();
										   userEntity.setVIP_code_ID(VIPCode);
										}catch (Exception e) {
										}
										break;
									case 12:
										try{
										  group_id = ByteUtil.bytesToLong(buffer, 0);
										}catch (Exception e) {
										}
										Log.i("lujingang","vip_verify_res groupId="+group_id);
										break;
									default:
										break;
									}
								}
							}
						}
					}
					
					}catch (Exception e) {
					}
					
					// Applied only when the reply names this group; group_id stays 0 if no tag 12
					// entry was parsed. If the VIP id or code changed and the device is online,
					// fresh group info is requested.
					if(group_id == groupEntity.getGroupId()) {
						String old_vip_userid = groupEntity.getUserId();
						String old_vip_code = groupEntity.getVip_code_id();
					    if((!old_vip_userid.trim().equals(VIPID) || !old_vip_code.trim().equals(VIPCode)) && !Constants.isOffline){
						    MsgHandler.NOTICE_GROUP_INFO_GET_REQ(ByteUtil.longToByte(group_id));
					    }
						groupEntity.setUserId(VIPID);
						groupEntity.setVip_code_id(VIPCode);
						groupEntity.setMaxMemberCount(groupMaxMemberNum);
					}
					
					// Marks the VIP request as answered even when the reply was for another group.
					// The editor launches only if this screen is current, the popup is showing,
					// and both other conditions are met.
					vip_info_req_seq = -1;
					if(Constants.mContext!=null && Constants.mContext instanceof DetailsActivity && pop_loading!=null && pop_loading.isShowing()) {
						if(!ChatActivity.isDownLoadMemberXmlOver) return;
						if(groupEntity.getGroupType() == 6 && isReadReunificationData)return;
						try {
							if(pop_loading!=null&&pop_loading.isShowing()) {
								pop_loading.dismiss();
							}
					    }catch (Exception e) {
					    }
						MyLog.write("Details", "msgwhat=11");
						try {
	 						MsgManager.stopTimerTaskMsg(MsgUtil.read_group_details_timer);
	 						}catch (Exception e) {
						}
						Intent intent = new Intent();
						intent.setClass(DetailsActivity.this, CreateGroupMainActivity.class);
						intent.putExtra("operateType", (byte)3);
						intent.putExtra("isEdit", true);
						startActivity(intent);
						finish();
					}
				}else if(msg.what == 12) {//超时
					try {
						if(myProgress!=null&&myProgress.isShowing()) {
							myProgress.dismiss();
							MyMessageDialog.Builder builder = new MyMessageDialog.Builder(Constants.mContext);
							builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							builder.setCommentStr(R.string.timeout_info);
							builder.setTitle(R.string.dialog_title);
							builder.setNegtiveInVisiable(true);
							MyMessageDialog dialog = builder.create();
							dialog.setCancelable(false);
							dialog.show();
						}
				    }catch (Exception e) {
				    }
				}
			}
		};
		lay_main = (LinearLayout) findViewById(R.id.lay_main);
		LayoutInflater mInflater = LayoutInflater.from(this);
		View parent = mInflater.inflate(R.layout.pop_show_downloading, null);
		
		TextView tv_tag = (TextView) parent.findViewById(R.id.tv_tag1);
		tv_tag.setText(R.string.CreateGroupMainActivity_str23);
		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);// 获取分辨率
		int width = metrics.widthPixels;
		int height_decore = metrics.heightPixels;
		
		// The reading thread starts only for type 6 groups with a non-empty student URL and no
		// read already running. The shared CreateGroupMainActivity collections are emptied before
		// it refills them.
		if(!isReadReunificationData && groupEntity!=null && (groupEntity.getGroupType() == 6) && groupEntity.getReunificationStudentUrl()!=null && !groupEntity.getReunificationStudentUrl().equals("")) {
			isReadReunificationData = true;
			CreateGroupMainActivity.oldReunificationStudentNodes.clear();
			CreateGroupMainActivity.selectSchoolStudentIds.clear();
			new Thread() {
				@Override
				public void run() {
					MyLog.write("Details", "isDownReunificationSchoolData="+ChatActivity.isDownReunificationSchoolData);
					// Polls once a second until ChatActivity finishes downloading the school data,
					// so the file read below sees the complete file.
					while(ChatActivity.isDownReunificationSchoolData){
						try {
							sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}	
					}
					MyLog.write("Details", "isDownReunificationSchoolData2="+ChatActivity.isDownReunificationSchoolData);
					File file = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/notice/" + groupEntity.getGroupId() + "/reunification_student.xml");
					if(file.exists()) {
						ReadXmlFile readXmlFile = new ReadXmlFile();
						try {
							CreateGroupMainActivity.oldReunificationStudentNodes = readXmlFile.readReunificationStudentFile(new FileInputStream(file));
						    // A serialize-and-read copy gives the selection map its own nodes, so
						    // editing the selection cannot change oldReunificationStudentNodes.
						    // Any failure is printed and leaves the collections as far as they
						    // were filled.
						    CreateGroupMainActivity.selectSchoolStudentIds.put(groupEntity.getReunificationSchollName(), (HashMap) cloneObject(CreateGroupMainActivity.oldReunificationStudentNodes));
					    } catch (FileNotFoundException e) {
						   e.printStackTrace();
					    } catch (Exception e) {
						    e.printStackTrace();
					    }
					}
					// The flag is cleared and what 9 posted only while the flag is still set. If a
					// newer instance's onCreate has already reset it, nothing is posted. The
					// message also goes only when a DetailsActivity is current.
					if(isReadReunificationData) {
						isReadReunificationData = false;
					    if(handler!=null && Constants.mContext!=null && Constants.mContext instanceof DetailsActivity) {
					    	handler.sendEmptyMessage(9);
					    }
				    }
					super.run();
				}		
			}.start();
		}else {
			CreateGroupMainActivity.oldReunificationStudentNodes.clear();
			CreateGroupMainActivity.selectSchoolStudentIds.clear();
		}
	}

	/**
	 * The quit button and the save entry are bound in initViewData rather than here, because that
	 * method also decides whether they are active.
	 */
	private void initListeners() {
		
		img_back.setOnClickListener(this);
		lay_mute_notifi.setOnClickListener(this);
		lay_alias.setOnClickListener(this);
		lay_groupid.setOnClickListener(this);
		lay_clear_history.setOnClickListener(this);
		iv_switch_mute_notifications.setOnClickListener(this);
		lay_member_list.setOnClickListener(this);
		lay_manager_list.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// The save entry first decides whether VIP info must be fetched. Without a VIP user id
		// nothing is awaited; otherwise the cached entry is dropped and a new request's sequence
		// is stored. Each unmet condition restarts read_group_details_timer, shows the loading
		// popup and returns, leaving the launch to the what 9, 10 or 11 branch.
		case R.id.tv_send:
			if(Constants.isOffline) {
				MyMessageDialog.Builder builder = new MyMessageDialog.Builder(DetailsActivity.this);
				builder.setCommentStr(R.string.network_error);
				builder.setTitle(R.string.dialog_title);
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.setNegtiveInVisiable(true);
				MyMessageDialog dialog = builder.create();
				dialog.show();
				return ;
			}
			if(!Constants.isOffline && groupEntity.getUserId() == null || groupEntity.getUserId().equals("")){
				vip_info_req_seq = -1;
			}else{
				try {
					String groupid = ""+groupEntity.getGroupId();
					MsgHandler.vip_info_req_vip_map.remove(groupid);
				    vip_info_req_seq = MsgHandler.vip_Infor_req(groupEntity.getGroupId());
				}catch (Exception e) {
				}
			}
			if(!ChatActivity.isDownLoadMemberXmlOver) {
				try {
					MsgManager.stopTimerTaskMsg(MsgUtil.read_group_details_timer);
					MsgManager.startTimerTaskMsg(MsgUtil.read_group_details_timer);
			    }catch (Exception e) {
				}
				showLoading();
				return;
			}
			// Type 8 groups open CircleEditActivity at once without waiting for the reunification
			// data or the VIP reply.
			if(groupEntity.getGroupType() == 8) {
				Intent intent = new Intent();
				intent.setClass(DetailsActivity.this, CircleEditActivity.class);
				intent.putExtra("group", groupEntity);
				startActivity(intent);
			}else {
				if(groupEntity.getGroupType() == 6 && isReadReunificationData) {
					try {
					   MsgManager.stopTimerTaskMsg(MsgUtil.read_group_details_timer);
					   MsgManager.startTimerTaskMsg(MsgUtil.read_group_details_timer);
				    }catch (Exception e) {
					}
					showLoading();
					return;
				}
				if(vip_info_req_seq != -1) {
					try {
						MsgManager.stopTimerTaskMsg(MsgUtil.read_group_details_timer);
						MsgManager.startTimerTaskMsg(MsgUtil.read_group_details_timer);
				    }catch (Exception e) {
					}
					showLoading();
					return;
				}
				try {
 					MsgManager.stopTimerTaskMsg(MsgUtil.read_group_details_timer);
 					}catch (Exception e) {
				}
				Intent intent = new Intent();
				intent.setClass(DetailsActivity.this, CreateGroupMainActivity.class);
				intent.putExtra("operateType", (byte)3);
				intent.putExtra("isEdit", true);
				startActivity(intent);
			}
			// Reached only after an editor was started; the early returns above keep this screen
			// open behind the popup.
			finish();
			break;

		case R.id.back_btn:
			onBackPressed(); 
			break;
		// Asks for confirmation before clearing history. OK clears the shared last-message list
		// and this group's local history, sets ChatActivity.isNeedFinished to false, and closes
		// this screen.
		case R.id.lay_clear_history:
			MyMessageDialog.Builder builder = new MyMessageDialog.Builder(DetailsActivity.this);
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					MainActivity.lastGroupMesageEntity.clear();
					clearLocalHistory();
					ChatActivity.isNeedFinished = false;
					finish();
				}
			});
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			String s = getString(R.string.notice_str125);
			builder.setCommentStr(ChatActivity.groupEntity.getGroupType()==8 ? getString(R.string.notice_str234) : s);
			builder.setTitle(R.string.dialog_title);
			MyMessageDialog dialog = builder.create();
			dialog.setCancelable(false);
			dialog.show();
			break;
			
		// Opens the QR code screen with the group id passed as a string extra, then closes this
		// one.
		case R.id.lay_groupid:
			Intent openCameraIntent = new Intent(DetailsActivity.this, MyQRCodeActivity.class);
			openCameraIntent.putExtra("groupId", "" + groupEntity.getGroupId());
			startActivity(openCameraIntent);
			finish();
			break;
		case R.id.linelay_memberlist:
			Intent mlistIntent = new Intent(this, MemberListActivity.class);
			startActivity(mlistIntent);
			this.finish(); 
			break;
		// Shares MemberListActivity with the member list entry. The extra "type" of 1 tells them
		// apart.
		case R.id.linelay_managerlist:
			Intent manageIntent = new Intent(this, MemberListActivity.class);
			manageIntent.putExtra("type", 1);
			startActivity(manageIntent);
			this.finish(); 
			break;
		// The alias screen receives the current mute state as byte 1 or 0 along with the alias and
		// group id.
		case R.id.linelay_alains:
			if(groupEntity.isMute()){
				tempMuteByte = 1;
			}else{
				tempMuteByte = 0;
			}
			Intent i = new Intent();
			i.setClass(this, GroupAliasActivity.class);
			i.putExtra("alias", groupEntity.getMyAlias());
			i.putExtra("groupid", groupEntity.getGroupId());
			i.putExtra("isMute", tempMuteByte);
			startActivity(i); 
			finish();
			break;
		// Leaving needs a connection and confirmation. The request is sent with isLeaving set, and
		// the result comes back through onDeleteRes as what 3.
		case R.id.btn_quit_group:
			if(Constants.isOffline) {
				MyMessageDialog.Builder builder1 = new MyMessageDialog.Builder(DetailsActivity.this);
				builder1.setCommentStr(R.string.network_error);
				builder1.setTitle(R.string.dialog_title);
				builder1.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder1.setNegtiveInVisiable(true);
				MyMessageDialog dialog1 = builder1.create();
				dialog1.show();
				return ;
			}
			MyMessageDialog.Builder mutebuilder = new MyMessageDialog.Builder(DetailsActivity.this);
			mutebuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// 申请离开群聊
					try {
						if(myProgress!=null) {
							myProgress.setMessage(getString(R.string.submitting));
						    myProgress.show();
						}
				   }catch (Exception e) {
				   }
					isLeaving = true;
					MsgHandler.SERVICE_SUBSCRIBE_DELETE_REQ(ByteUtil.longToByte(groupEntity.getGroupId()));
				}
			});
			mutebuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
            if(groupEntity.getGroupType()==8) {
            	mutebuilder.setCommentStr(R.string.DetailsActivity_str4);
            }else {
            	mutebuilder.setCommentStr(R.string.notice_str134) ; 
            }
			
			mutebuilder.setTitle(R.string.dialog_title);
			MyMessageDialog mutedialog = mutebuilder.create();
			mutedialog.setCancelable(false);
			mutedialog.show();
			break;
		// Requests the opposite of the current mute state, together with the current alias as
		// bytes. isOperateMute makes the next what 6 count as this user's own change, and the what
		// 7 reply redraws the switch from tempMuteByte.
		case R.id.iv_switch_mute_notifications:
			if(Constants.isOffline) {
				MyMessageDialog.Builder builder2 = new MyMessageDialog.Builder(DetailsActivity.this);
				builder2.setCommentStr(R.string.network_error);
				builder2.setTitle(R.string.dialog_title);
				builder2.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder2.setNegtiveInVisiable(true);
				MyMessageDialog dialog2 = builder2.create();
				dialog2.show();
				return ;
			}
			try {
				if(myProgress!=null) {
					myProgress.setMessage(getString(R.string.DetailsActivity_str1));
				    myProgress.show();
				}
		   }catch (Exception e) {
		   }
			
			if(groupEntity.isMute()){
				tempMuteByte = 0;
			}else{
				tempMuteByte = 1;
			}
			byte[] g_id = ByteUtil.longToByte(groupEntity.getGroupId());
			isOperateMute = true;
			MsgHandler.NOTICE_GROUP_SETTING_REQ(g_id, groupEntity.getMyAlias().getBytes() ,tempMuteByte);
		default:
			break;
		}
	}
	/**
	 * Clears ChatActivity.isNeedFinished before finishing, in the same way as the clear-history
	 * path.
	 */
	@Override
	public void onBackPressed() {
		ChatActivity.isNeedFinished = false ;
		finish() ;
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(resultCode){
		case RESULT_OK:
			switch(requestCode){
			case REQUESTCODE_MOD_GROUP:
				setResult(RESULT_OK);
				finish();
				break;
			}
			break;
		case RESULT_CANCELED:
			break;
			
		}
		
	}
	
	/**
	 * 离开群时，清除本地数据
	 * @param groupid
	 */
	private void clearLocalData(long groupid) {
		if(Constants.mContext !=null) {
			SharedPreferences setting = Constants.mContext.getSharedPreferences(Constants.account+"unread_info", MODE_PRIVATE);
			SharedPreferences.Editor editor = setting.edit();
			editor.putInt("" + groupid, 0);
			editor.commit();
			
			SharedPreferences tipSetting = Constants.mContext.getSharedPreferences("tip_"+Constants.account+"_"+groupid, MODE_PRIVATE);
			SharedPreferences.Editor tipEditor = tipSetting.edit();
			tipEditor.clear();
			tipEditor.commit();
			if(MainActivity.handler!=null) {
				MainActivity.handler.sendEmptyMessage(27);
			}
		}
		
		MainActivity.lastGroupMesageEntity.clear();
		if (MainActivity.ongoingReunification != null) {
			MainActivity.ongoingReunification.remove("" + groupid);
		}
		if (MainActivity.ongoingAlertMaps != null) {
			MainActivity.ongoingAlertMaps.remove("" + groupid);
		}
		if (MainActivity.panicMaps != null) {
			MainActivity.panicMaps.remove("" + groupid);
		}

		if (MainActivity.handler != null) {

			Message message = new Message();
			message.getData().putLong("groupId", groupid);
			message.what = 21;
			MainActivity.handler.sendMessage(message);
		}
		// When any apply listeners are registered, each is told of the group with operation 2
		// instead of this method deleting the apply rows itself.
		if (JNIMsgProxy.SERVICE_LISTENERS.size() > 0) {
			for (ServiceApplyListener s : JNIMsgProxy.SERVICE_LISTENERS) {
				s.onUpdate(groupid, (byte)2);
			}
		}else {
			if(Constants.mContext !=null) {
				new ApplyDao(Constants.mContext).deleteByGroupId(groupid);
				if(MainActivity.handler!=null) {
					MainActivity.handler.sendEmptyMessage(27);
				}
			}
		}
		new MessageDao(this).deleteMessageByGroupId(groupEntity.getGroupId());
		new GroupDao(this).deleteByGroupId(Constants.account, "" + groupEntity.getGroupId());
		new NoticeGroupDetailsDB(this).deleteByGroupId(Constants.account, "" + groupEntity.getGroupId());

		try{
			FileUtils.deleteFileDirSafelyNotDeleteDir(new File(FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/notice/" + groupEntity.getGroupId()));
			FileUtils.deleteFileDirSafelyNotDeleteDir(new File(FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + groupEntity.getGroupId()));
		}catch (Exception e) {
		}
	}
	
	/**
	 * 清空历史聊天记录
	 */
	private void clearLocalHistory() {
		MainActivity.lastMessageMap.remove(""+groupEntity.getGroupId());
		try{
			if(MainActivity.groups.get(""+groupEntity.getGroupId()) != null){
				MainActivity.groups.get(""+groupEntity.getGroupId()).setLastMessageEntity(new MessageEntity());
			}
		}catch (Exception e) {
		}
		
		MessageDao dao = new MessageDao(this);
		dao.deleteMessageByGroupId(groupEntity.getGroupId());
		SharedPreferences setting = getSharedPreferences(Constants.account+"unread_info", MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		editor.putInt("" + groupEntity.getGroupId(), 0);
		editor.commit();
		
		// This file is keyed by ChatActivity.groupEntity's id, the same group held by groupEntity.
		SharedPreferences unreadCountPrefs = getSharedPreferences("members_unread_count" + ChatActivity.groupEntity.getGroupId(), Context.MODE_PRIVATE);
		SharedPreferences.Editor unreadCountEditor = unreadCountPrefs.edit();
		unreadCountEditor.clear();
		unreadCountEditor.commit();
		
		
		FileUtils.deleteFileDirSafelyNotDeleteDir(new File(FileUtils.getSDPath() +
				"/JalsaTec/"+Constants.account+"/notice/"+groupEntity.getGroupId()));//删除
	}

	@Override
	public void onDeleteRes(int result, String errorID) {//离开群回调
		if(handler!=null){
			android.os.Message message = new android.os.Message();
			message.what =3;
			Bundle b = new Bundle();
			b.putInt("result", result);
			message.setData(b);
			handler.sendMessage(message);
		}
	}
	/**
	 * Deep copy by writing the object to memory with Java serialization and reading it back. Every
	 * object in the graph must be Serializable, or this throws to the caller.
	 */
	private Object cloneObject(Object object) throws Exception {
		   ByteArrayOutputStream byteOut=new ByteArrayOutputStream();
		   ObjectOutputStream objectOut=new ObjectOutputStream(byteOut);
		   objectOut.writeObject(object);
		   ByteArrayInputStream byteIn=new ByteArrayInputStream(byteOut.toByteArray());
		   ObjectInputStream objectIn=new ObjectInputStream(byteIn);
		   return objectIn.readObject();
	  } 
		
    /**
     * Inner helper around the system TelephonyManager. Its results come straight from that
     * service.
     */
    public class SIMCardInfo {
		
		private TelephonyManager telephonyManager;
		private String IMSI;
		
		public SIMCardInfo(Context context) {
			telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		}
		
		public String getNativePhoneNumber() {
			return telephonyManager.getLine1Number();
		}
		
		/**
		 * Returns true for every SIM state except absent, including unknown states.
		 */
		public boolean getSIMState() {
			int state = telephonyManager.getSimState();
			Log.i("lujingang","state="+state);
			return state != TelephonyManager.SIM_STATE_ABSENT;
		}
		
		/**
		 * Returns a provider name chosen by the subscriber id's leading digits, or null when none
		 * of the listed prefixes matches.
		 */
		public String getProvidersName() {
			String ProvidersName = null;
			
			IMSI = telephonyManager.getSubscriberId();
			System.out.println(IMSI);
			if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
				ProvidersName = "中国移动";
			} else if (IMSI.startsWith("46001")) {
				ProvidersName = "中国联通";
			} else if (IMSI.startsWith("46003")) {
				ProvidersName = "中国电信";
			}
			
			return ProvidersName;
		}
	}
    
    /**
     * Creates a new popup on each call and stores it in pop_loading, the field that the what 9, 10
     * and 11 branches check. Touching outside dismisses it, which stops those branches from
     * launching the editor.
     */
    private void showLoading() {
    	pop_loading = new LoadingDialog(this, R.layout.view_tips_loading2);
    	pop_loading.setCancelable(true);
    	pop_loading.setCanceledOnTouchOutside(true);
		pop_loading.show();
    }
}
