package com.zallania.jalsatec.activity.creategroup;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.TreeNode;
import com.zallania.jalsatec.MyView.EmojiFilter;
import com.zallania.jalsatec.MyView.MaxByteLengthEditText;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.dialog.LoadingDialog;
import com.zallania.jalsatec.entity.AlertEntity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.GroupMessageType;
import com.zallania.jalsatec.entity.GroupReportFileEntity;
import com.zallania.jalsatec.entity.SubgroupCategoryEntity;
import com.zallania.jalsatec.entity.TipFileEntity;
import com.zallania.jalsatec.entity.TipTypeEntity;
import com.zallania.jalsatec.entity.UserEntity;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.log.MyLog;
import com.zallania.support.JNIMsgProxy;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen for creating or editing a group. Most of its state lives in public static fields, so
 * values persist across instances of this activity until they are reset.
 */
public class CreateGroupMainActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "CreateGroupMainActivity";
	private static final int REQUEST_CODE_GROUP_NAME = 0;
	private static final int REQUEST_CODE_GROUP_TYPE = 1;
	public static final int REQUEST_CODE_EDIT_MANAGERS = 2;
	public static final int REQUEST_CODE_EDIT_MEMBERS = 3;
	private static final int REQUEST_CODE_MESSAGE_TYPE = 4;
	private static final int REQUEST_CODE_ALERT_TYPE = 5;
	private static final int REQUEST_CODE_STANDARD_DIVIDE = 6;
	private static final int REQUEST_CODE_BULLY_RULES = 7;
	private static final int REQUEST_CODE_REPORT_RULES = 8;
	private static final int REQUEST_CODE_REUNIFICATION_DIVIDE = 9;
	private static final int REQUEST_CODE_BASIC_ALERT = 10;
	public static Handler handler;
	public static GroupEntity groupEntity;

	MaxByteLengthEditText et_group_name;
	private RelativeLayout lay_group_name, lay_member_audit;
	LinearLayout lay_main;
	private LinearLayout lay_basic_alert, lay_basic_panic,linelay_add_managers,linelay_add_members,one_way_lay,
	reunication_lay,tip_lay;
	private ImageView iv_switch_member_audit, iv_switch_basic_panic, iv_switch_one_way;
	ImageView iv_switch_gps_type;

	private TextView tv_managers_alias, tv_member_alias;
	private Button btn_delete_group;
	private TextView tv_common_title, tv_common_right;
	private ImageView img_back;
	private LinearLayout lay_switch_gps_state;
	TextView tv_one_way_info,tv_member_audit_info,tv_gps_permission_info;
	View panic_split_view;

	public static List<UserEntity> managementUserEntities = new ArrayList<>();
	public static List<UserEntity> memberUserEntities = new ArrayList<>();
	public static List<AlertEntity> alertEntities = new ArrayList<>();
	public static List<TipTypeEntity> tipTypeEntities = new ArrayList<>();
	public static Map<String, UserEntity> changedMambers = new HashMap<>();
	public static Map<String, AlertEntity> changedAlerts = new HashMap<>();
	public static Map<String, TipTypeEntity> changedTips = new HashMap<>();

	static List<GroupMessageType> msgTypeList = new ArrayList<>();
	String oldNIMSXmlVersion = "";
	String newNIMSXmlVersion = "";


	public static boolean isEditGroup = false;
	public static String vipUserId = "";
	public static String vipCodeId = "";
	public static UserEntity vipUserEntity = new UserEntity();
	byte[] searchRules;
	public static String reunificationSchoolName = "";

	public static String nimsSchoolName = "";

	public static Map<String, HashMap<String, TreeNode>> selectSchoolStudentIds = new HashMap<>();


	public static HashMap<String, TreeNode> oldReunificationStudentNodes = new HashMap<>();

	public static String nimsJsonInfo = "";

	private boolean isUsePanic = false;//用不用紧急事件
	private boolean isMemberAudit = false;//成员加入要不要审核
	private boolean isUseAlert = false;//用不用实时报警
	private boolean isUseTips = false;//用不用提示警

    private String memberXmlUrl = "";
	private byte gpsState=0;
	public List<File> tipFiles = new ArrayList<>();

	public static int vipState = 0;
	boolean isUploadingReunificationFile= false;

	private boolean isCreateing = false;
	private boolean isDeleteing = false;
	public static String groupName = "";
	public static String managerAlias = "";
	public static String memberAlias = "";
	List<GroupReportFileEntity> rosterList;
	List<GroupReportFileEntity> contactList;
	List<GroupReportFileEntity> checklistList;
	List<GroupReportFileEntity> mapList;
	List<GroupReportFileEntity> formList;
	List<GroupReportFileEntity> guideList;
	File membersFile = null;
	File alertFile = null;
	List<SubgroupCategoryEntity> subgroupCategoryList;
	boolean isShowDetails = false;
	TextView tv_panic_switch_info, tv_tag;
	LoadingDialog myProgress;
	String vipUserPwd = "";
	String reunificationStudentUrl="";
	String reunificationfFilePath="";
	boolean isReunificationStudentsChanged=false;
	long newGroupId;
	List<TipFileEntity> tipFileEntities = new ArrayList<>();

	boolean isHidden = true;
	boolean isFirstResume = true;
	PopupWindow pop_loading;
	LoadingDialog loadingGroupEntityProgress;

	TextView tv_email_info,
	tv_vip_info,
	tv_vip_code,
	tv_sms_info;

	ImageView iv_vip_tag2, iv_switch_vip_group, iv_switch_sms, iv_switch_email;

	LinearLayout lay_switch_sms, lay_switch_email;

	long clickTime1 = 0L;
	long clickTime2 = 0L;
	long clickTime3 = 0L;
	long clickTime4 = 0L;
	long clickTime5 = 0L;
	long clickTime6 = 0L;
	long clickTime7 = 0L;
	long clickTime8 = 0L;
	long clickTime9 = 0L;
	long clickTime10 = 0L;
	long clickTime11 = 0L;
	long clickTime12 = 0L;
	long clickTime13 = 0L;
	long clickTime14 = 0L;
	long clickTime15 = 0L;
	long clickTime16 = 0L;
	long clickTime17 = 0L;
	long clickTime18 = 0L;
	long clickTime19 = 0L;
	long clickTime20 = 0L;
	long clickTime21 = 0L;
	long clickTime22 = 0L;
	long clickTime23 = 0L;
	long clickTime24 = 0L;
	long clickTime25 = 0L;
	public int oneWayType = 0;
	boolean isSmsOpen = false;
	boolean isEmailOpen = false;
	byte operate_type = 1;
	byte groupTypeParent = 1;
	byte groupType = 1;
	String memberFileUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Constants.isChromeBook) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		setContentView(R.layout.activity_create_group_main);
		// Static fields outlive the previous instance of this screen, so the message types and the
		// loaded group are cleared before anything reads them.
		msgTypeList.clear();
		groupEntity = null;
		loadingGroupEntityProgress = new LoadingDialog(this,R.layout.view_tips_loading2);
		loadingGroupEntityProgress.setCancelable(true);
		loadingGroupEntityProgress.setCanceledOnTouchOutside(true);
		// When the session is not active, the views, variables and listeners are never set up, and
		// onResume then finishes the activity.
		if (!Constants.isActive) {
			return;
		}
		// Only these two values are reset here; the other static fields keep what they held before
		// until they are assigned again.
		managerAlias = "";
		memberFileUrl= "";
		initView();
		initVariable();
		initListeners();

		if (!Constants.isOffline) {
		    // Account details are requested only while the logged-in user's name is still empty.
		    if(Constants.loginUser.getName().equals("")){
				MsgHandler.ACCOUNT_INFO_REQ();
            }
            // 加载普通用户信息列表
			Log.i("lujingang", "ordinary_account_info_req");
            MsgHandler.ordinary_account_info_req();

			if (vipUserId != null && !vipUserId.equals("") && !Constants.isOffline && groupEntity!=null) {
				// The stored entry for this group id is removed before the VIP information is
				// requested again.
				MsgHandler.vip_info_req_vip_map.remove(""+groupEntity.getGroupId());
				MsgHandler.vip_Infor_req(groupEntity.getGroupId());
			}
        }
	}


	private void initView() {
		initHeadView();
		tv_panic_switch_info = (TextView) findViewById(R.id.tv_panic_switch_info);
		panic_split_view= (View) findViewById(R.id.panic_split_view);

		iv_vip_tag2 = (ImageView) findViewById(R.id.iv_vip_tag2);
		lay_switch_email = (LinearLayout) findViewById(R.id.lay_switch_email);
		lay_switch_sms = (LinearLayout) findViewById(R.id.lay_switch_sms);
		iv_switch_email = (ImageView) findViewById(R.id.iv_switch_email);
		iv_switch_sms = (ImageView) findViewById(R.id.iv_switch_sms);
		tv_email_info = (TextView) findViewById(R.id.tv_email_info);
		tv_vip_info = (TextView) findViewById(R.id.tv_vip_info);
		tv_sms_info = (TextView) findViewById(R.id.tv_sms_info);

		tv_one_way_info = (TextView) findViewById(R.id.tv_one_way_info);
		tv_member_audit_info = (TextView) findViewById(R.id.tv_member_audit_info);
		tv_gps_permission_info = (TextView) findViewById(R.id.tv_gps_permission_info);

		lay_main = (LinearLayout) findViewById(R.id.lay_main);
		lay_group_name = (RelativeLayout) findViewById(R.id.lay_group_name);
		et_group_name = (MaxByteLengthEditText) findViewById(R.id.et_group_name);
		et_group_name.setIsSupportEmoji(false);
		EmojiFilter emojiFilter = new EmojiFilter();
		// The group name is limited to 64 bytes rather than 64 characters. Emoji are refused both
		// by the field and by the filter.
		emojiFilter.setMaxByteLength(64);
		// setFilters replaces every filter already on the field, so only this one applies.
		et_group_name.setFilters(new InputFilter[]{emojiFilter});
		lay_member_audit = (RelativeLayout) findViewById(R.id.lay_member_audit);
		lay_basic_alert = (LinearLayout) findViewById(R.id.lay_basic_alert);
		lay_basic_panic = (LinearLayout) findViewById(R.id.lay_basic_panic);
		btn_delete_group = (Button) findViewById(R.id.btn_delete_group);
		btn_delete_group.setBackgroundColor(getResources().getColor(R.color.red));

		tv_managers_alias = (TextView) findViewById(R.id.tv_manager_alias);
		tv_member_alias = (TextView) findViewById(R.id.tv_member_alias);
		iv_switch_member_audit = (ImageView) findViewById(R.id.iv_switch_member_audit);
		iv_switch_gps_type = (ImageView) findViewById(R.id.iv_switch_gps_type);
		iv_switch_basic_panic = (ImageView) findViewById(R.id.iv_switch_basic_panic);
		linelay_add_managers = (LinearLayout) findViewById(R.id.linelay_add_managers);
		lay_switch_gps_state = (LinearLayout) findViewById(R.id.lay_switch_gps_state);
		linelay_add_members = (LinearLayout) findViewById(R.id.linelay_add_members);
		iv_switch_vip_group = (ImageView) findViewById(R.id.iv_switch_vip_group);
		tv_vip_code = (TextView) findViewById(R.id.tv_vip_code);
		iv_switch_one_way = (ImageView) findViewById(R.id.iv_switch_one_way);
		tip_lay=(LinearLayout) findViewById(R.id.tip_lay);
		one_way_lay = (LinearLayout) findViewById(R.id.one_way_lay);
		reunication_lay= (LinearLayout) findViewById(R.id.reunication_lay);
	}

	private void initHeadView() {
		img_back = (ImageView) findViewById(R.id.back_btn);
		tv_common_right = (TextView) findViewById(R.id.tv_send);
		tv_common_title = (TextView) findViewById(R.id.tv_common_title);
	}

	/**
	 * Deep copy through Java serialization. The value and everything it references must be
	 * Serializable, or writeObject throws. The copy has no links to the original object.
	 */
	private Object cloneObject(Object value) throws Exception {
        ByteArrayOutputStream bos=new ByteArrayOutputStream();
        ObjectOutputStream os=new ObjectOutputStream(bos);
        os.writeObject(value);
        ByteArrayInputStream bis=new ByteArrayInputStream(bos.toByteArray());
        ObjectInputStream is=new ObjectInputStream(bis);
        return is.readObject();
    }

	protected void onResume() {
		Constants.mContext = this;
		Constants.isStop = false;
		// The name is written into the field only on the first resume, so text typed there is not
		// overwritten when the screen returns to the foreground. The aliases below are shown again
		// from the static fields on every resume.
		if (et_group_name != null && isFirstResume) {
			isFirstResume = false;
			et_group_name.setText(groupName);
		}
		if (tv_managers_alias != null) {
			tv_managers_alias.setText(managerAlias);
		}
		if (tv_member_alias != null) {
			tv_member_alias.setText(memberAlias);
		}

		final View decordView = getWindow().getDecorView();
		decordView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect rect = new Rect();
				decordView.getWindowVisibleDisplayFrame(rect);
				int screenHeight = decordView.getHeight();
				int listheight = rect.bottom - rect.top;
				// The cast avoids integer division. For example, a 2000 px window with a 1500 px
				// visible frame gives 0.75, so the keyboard counts as shown and the delete button
				// is hidden; a 1900 px frame gives 0.95, so the button is shown.
				double rate = listheight / (double) screenHeight;
				// the soft keyboard is treated as hidden when the visible frame covers most of the window
				if (rate > 0.8) {
					isHidden = true;
					btn_delete_group.setVisibility(View.VISIBLE);
				} else {
					isHidden = false;
					btn_delete_group.setVisibility(View.GONE);
				}
				Log.i("lujingang", "isHidden=" + isHidden);
			}
		});
		super.onResume();
		// The layout listener above is registered even when the activity is about to finish here.
		if (!Constants.isActive) {
			finish();
		}
		if (MsgHandler.mainHandler != null) {
			Message msg = new Message();
			// The background unread count is zeroed before the message is posted, so the handler
			// sees the reset value.
			Constants.backgroundUnReadCount = 0;
			msg.what = 5;
			MsgHandler.mainHandler.sendMessage(msg);
		}
	}

	protected void onPause() {
		Constants.isStop = true;
		super.onPause();
	}

	/**
	 * Requires the static groupEntity to be set. Copies the group into the static editing state
	 * and marks this screen as editing an existing group.
	 */
	public void initEditGroupDataAndRefreshView() {
		vipUserEntity = new UserEntity();
		MyLog.write(TAG, "setMaxGroupMembersNum=" + groupEntity.getMaxMemberCount());
		vipUserEntity.setMaxGroupMembersNum(groupEntity.getMaxMemberCount());
		isEditGroup = true;
		// Type 6 takes only the reunification values, and type 10 takes only the NIMS values.
		// Every other type copies both. For type 10, the NIMS JSON is read from the reunification
		// student URL field.
		if(groupEntity.getGroupType()== 6){
			reunificationSchoolName=groupEntity.getReunificationSchollName();
			reunificationStudentUrl = groupEntity.getReunificationStudentUrl();
		}else if(groupEntity.getGroupType()== 10){
			nimsJsonInfo = groupEntity.getReunificationStudentUrl();
			nimsSchoolName = groupEntity.getNimsSchollName();
		}else {
			reunificationSchoolName=groupEntity.getReunificationSchollName();
			reunificationStudentUrl = groupEntity.getReunificationStudentUrl();

			nimsJsonInfo = groupEntity.getReunificationStudentUrl();
			nimsSchoolName= groupEntity.getNimsSchollName();
		}
		initEditGroupData(groupEntity);

		// A non-blank owner user id decides whether the VIP-only options can appear at all.
		if (groupEntity.getUserId()!=null && !groupEntity.getUserId().trim().equals("")){
			vipUserId = groupEntity.getUserId();
			vipCodeId = groupEntity.getVip_code_id();
			// If the VIP user has no entry in the map, the alert, SMS and email rows keep their
			// current visibility.
			if (!(JNIMsgProxy.vipUserMap.get(""+vipUserId) == null)){
				if ((JNIMsgProxy.vipUserMap.get(""+vipUserId)).isSupportAlert()){
					lay_basic_alert.setVisibility(View.VISIBLE);
				}else{
					lay_basic_alert.setVisibility(View.GONE);
				}
				if ((JNIMsgProxy.vipUserMap.get(""+vipUserId)).isSupportSMS()){
					lay_switch_sms.setVisibility(View.VISIBLE);
				}else{
					lay_switch_sms.setVisibility(View.GONE);
				}
				if ((JNIMsgProxy.vipUserMap.get(""+vipUserId)).isSupportEmail()){
					lay_switch_email.setVisibility(View.VISIBLE);
				}else{
					lay_switch_email.setVisibility(View.GONE);
				}
			}
		}else{
			// Without an owner user id, all VIP-only rows are hidden and real-time alerts are
			// switched off.
			lay_switch_email.setVisibility(View.GONE);
			lay_switch_sms.setVisibility(View.GONE);
			lay_basic_alert.setVisibility(View.GONE);
			isUseAlert = false;
		}

		// The alert and tip lists are replaced by the group's lists, not merged with earlier
		// content.
		alertEntities.clear();
		alertEntities.addAll(groupEntity.getAlertEntities());

		tipTypeEntities.clear();
		tipTypeEntities.addAll(groupEntity.getTipTyps());
		Log.i("lujingang", "alertEntities.size=" + alertEntities.size());

		groupType = groupEntity.getGroupType();
		newGroupId = groupEntity.getGroupId();

		groupName = groupEntity.getNoticeGroupName();
		managerAlias = groupEntity.getManagerAlias();
		memberAlias = groupEntity.getMemberAlias();
		memberXmlUrl = groupEntity.getMemberUrl();

		if (msgTypeList != null){
			Log.i("lujingang", "msgTypeList.size=" + msgTypeList.size());
		}
		// The loop works on a copy, so the group's own member list is never iterated while entries
		// are being updated.
		List<UserEntity> userEntities = new ArrayList<>();
		userEntities.addAll(groupEntity.getMemberList());
		for (int i = 0; i < userEntities.size(); i++) {
			// Any non-zero role type counts as a manager, and role type 0 counts as an ordinary
			// member. New entries are appended to the static lists; this method does not clear
			// them first.
			if (userEntities.get(i).getRoleType() != 0) {
				//                管理员
				UserEntity userEntity = ChatActivity.selectAssignRoleMap.get(""+userEntities.get(i).getUserId());
				Log.i("lujiang","nims createGroup1");
				if(groupEntity.getGroupType()== 6){
					if(userEntity!=null) {
						userEntities.get(i).setCheckedAsReunification(true);
						userEntities.get(i).setReunificationType(userEntity.getReunificationType());
					}
				}else if(groupEntity.getGroupType()== 10){
					Log.i("lujiang","nims createGroup2");
					if(userEntity!=null) {
						Log.i("lujiang","nims createGroup3");
						userEntities.get(i).setCheckedAsNMIS(true);
						userEntities.get(i).setNmisRoleType(userEntity.getReunificationType());
					}
				}

				managementUserEntities.add(userEntities.get(i));
			} else {
                // Ordinary members are checked against the role map only for type 10 groups.
                if(groupEntity.getGroupType()== 10){
					//                普通用户
                    Log.i("lujiang","nims createGroup4");
					UserEntity userEntity = ChatActivity.selectAssignRoleMap.get(""+userEntities.get(i).getUserId());
					if(userEntity!=null) {
					    Log.i("lujiang","nims createGroup5");
						userEntities.get(i).setCheckedAsNMIS(true);
						userEntities.get(i).setNmisRoleType(userEntity.getReunificationType());
					}
				}
				memberUserEntities.add(userEntities.get(i));
			}
		}

		// Any non-zero GPS state from the group becomes 1, so gpsState only ever holds 0 or 1
		// here.
		if (groupEntity.getGpsState() == 0){
			gpsState = 0;
			iv_switch_gps_type.setImageResource(R.mipmap.switch_off_icon);
			tv_gps_permission_info.setText(R.string.CreateGroupMainActivity_str43);
		}else {
			gpsState = 1;
			iv_switch_gps_type.setImageResource(R.mipmap.switch_on_icon);
			tv_gps_permission_info.setText(R.string.CreateGroupMainActivity_str41);
		}


		if(tv_managers_alias!=null)
			tv_managers_alias.setText(managerAlias);
		if (tv_member_alias!=null)
			tv_member_alias.setText(memberAlias);
	}
}
