/*
 * Android screen for creating a notice group or editing an existing one; the "isEdit" and
 * "operateType" intent extras choose the mode. onCreate binds the views. initVariable then either
 * copies ChatActivity.groupEntity into the static groupEntity and fills the form through
 * initEditGroupDataAndRefreshView, or sets create defaults, and it installs the static handler
 * that receives server replies as numbered messages. Submitting can start a chain of uploads for
 * the reunification student XML and tip icons: each upload first asks for a URL with
 * notice_group_file_add_req and continues in the handler's what 1 branch. What 2 then calls
 * operateCreateGroupData, which sends one NOTICE_GROUP_EDIT_REQ, and the what 3 and what 10
 * branches close the screen. Most form state lives in public static fields, which onCreate and
 * initVariable reset before use.
 */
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
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;
import com.zallania.buffer.IoBuffer;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.dialog.MyVIPDescribeInfoDialog;
import com.zallania.jalsatec.dialog.VIPVerifyDialog;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.entity.PrivateWebEntity;
import com.zallania.jalsatec.handler.task.MsgManager;
import com.zallania.jalsatec.handler.task.MsgUtil;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.support.HttpSendFile;
import java.util.Iterator;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.app.Dialog;
import android.content.Intent;
import android.view.inputmethod.InputMethodManager;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.support.CreateXml;
import com.zallania.support.GetNormalTIPsInfoThread;
import com.zallania.support.GetVIP_TIPs_InfoThread;
import com.zallania.support.ReadXmlFile;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import com.zallania.jalsatec.entity.SubGroupEntity;
import com.zallania.jalsatec.activity.noticegroup.DetailsActivity;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import com.zallania.jalsatec.interfaces.LoadMemberXmlListener;

/**
 * Implements View.OnClickListener so the single onClick switch serves every control registered in
 * initListeners.
 */
public class CreateGroupMainActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "CreateGroupMainActivity";
	/**
	 * Request codes for startActivityForResult. onActivityResult acts only on codes 0, 2, 3 and 4,
	 * and only when the result is RESULT_OK.
	 */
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
	/**
	 * Public and static, so it can be reached without an activity instance. Each initVariable run
	 * replaces it, and onBackPressed sets it to null when the user leaves by discarding or from
	 * create mode.
	 */
	public static Handler handler;
	/**
	 * Working copy of the group shown in the form. In edit mode it is a serialized copy of
	 * ChatActivity.groupEntity, or for more than 3000 members the same object until
	 * InitGroupEntityTask swaps in a copy. In create mode it is a new GroupEntity with type 1 and
	 * GPS on. Change detection reads the original from ChatActivity.groupEntity, never from this
	 * field.
	 */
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
	/** Whether initVariable left the delete button visible; the keyboard listener shows it only then. */
	private boolean canDeleteGroup;
	private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;
	private TextView tv_common_title, tv_common_right;
	private ImageView img_back;
	private LinearLayout lay_switch_gps_state;
	TextView tv_one_way_info,tv_member_audit_info,tv_gps_permission_info;
	View panic_split_view;

	/**
	 * Managers of the form, meaning members whose role type is non-zero. In create mode the
	 * logged-in user is the single starting entry. Submit adds this count to the member count and
	 * checks the sum against the member limit.
	 */
	public static List<UserEntity> managementUserEntities = new ArrayList<>();
	/**
	 * Plain members of the form, with role type 0. initEditGroupDataAndRefreshView appends to it
	 * without clearing, so it must be empty before that call.
	 */
	public static List<UserEntity> memberUserEntities = new ArrayList<>();
	public static List<AlertEntity> alertEntities = new ArrayList<>();
	public static List<TipTypeEntity> tipTypeEntities = new ArrayList<>();
	/**
	 * Per-user edits keyed by an id string. In edit mode every value is sent through
	 * notice_group_member_edit_req, and isGroupChanged reports a change as soon as the map has any
	 * entry.
	 */
	public static Map<String, UserEntity> changedMambers = new HashMap<>();
	/**
	 * Cleared at the start of the edit branch of operateCreateGroupData; the alert and tip diffs
	 * build their own local lists instead.
	 */
	public static Map<String, AlertEntity> changedAlerts = new HashMap<>();
	public static Map<String, TipTypeEntity> changedTips = new HashMap<>();

	/**
	 * Message types the group will support. The panic switch adds or removes code 8, the SMS
	 * switch 10 and the email switch 11; code 7 drives isUseAlert and 9 drives isUseTips. Because
	 * the list is static, onCreate clears it and both init methods replace it.
	 */
	static List<GroupMessageType> msgTypeList = new ArrayList<>();
	String oldNIMSXmlVersion = "";
	String newNIMSXmlVersion = "";


	/**
	 * True only after initEditGroupDataAndRefreshView has run. It selects the success toast text
	 * and the member-edit step after a successful group request.
	 */
	public static boolean isEditGroup = false;
	// VIP用户
	public static String vipUserId = "";
	/**
	 * Set together with vipUserId, from the group or from the VIP verify reply, and cleared when
	 * VIP is switched off.
	 */
	public static String vipCodeId = "";
	/**
	 * Holds the VIP account's limits from the verify reply: maximum groups, groups already created
	 * and maximum members per group. In edit mode it starts with only the group's maximum member
	 * count.
	 */
	public static UserEntity vipUserEntity = new UserEntity();
	/**
	 * Reset to an empty array each time operateCreateGroupData or an init method runs, and sent in
	 * that state.
	 */
	byte[] searchRules;
	public static String reunificationSchoolName = "";

	public static String nimsSchoolName = "";

	/**
	 * Maps a school name to the selected student nodes, keyed by node key. Submit and
	 * isGroupChanged compare the entry for reunificationSchoolName with
	 * oldReunificationStudentNodes key by key, in both directions.
	 */
	public static Map<String, HashMap<String, TreeNode>> selectSchoolStudentIds = new HashMap<>();


	/**
	 * Student nodes the group had before editing. Any key difference against the current selection
	 * marks the student list as changed.
	 */
	public static HashMap<String, TreeNode> oldReunificationStudentNodes = new HashMap<>();

	// NMIS 群组，JSON数据
	public static String nimsJsonInfo = "";

	private boolean isUsePanic = false;//用不用紧急事件
	private boolean isMemberAudit = false;//成员加入要不要审核
	private boolean isUseAlert = false;//用不用实时报警
	private boolean isUseTips = false;//用不用提示警

    private String memberXmlUrl = "";
	/**
	 * GPS switch state, 1 for on and 0 for off. operateCreateGroupData receives it as its GPS
	 * argument.
	 */
	private byte gpsState=0;
	/**
	 * Upload queue of local tip icon files. The head is removed after each successful upload, and
	 * the next request starts only while the new head exists on disk. When the queue is empty the
	 * handler moves on to what 2.
	 */
	public List<File> tipFiles = new ArrayList<>();

	// 0：没有选择加入VIP
	// vip 0= unchanged
	public static int vipState = 0;
	/**
	 * Tells the what 1 branch whether the URL it receives belongs to the reunification student XML
	 * (true) or to the head of tipFiles (false). It is cleared when that XML upload succeeds or
	 * fails.
	 */
	boolean isUploadingReunificationFile= false;

	/**
	 * Set when a create submit starts and checked at the top of the submit branch, so a second
	 * submit is ignored until a reply, timeout or failure branch clears it.
	 */
	private boolean isCreateing = false;
	/**
	 * Set once the delete request is sent, so the what 7 branch treats the deletion notice as this
	 * screen's own.
	 */
	private boolean isDeleteing = false;
	/**
	 * Kept trimmed and current by the name field's TextWatcher. The change checks compare it with
	 * the original group's trimmed name.
	 */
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
	/**
	 * Student XML URL. It comes from the group in edit mode, is replaced by the URL the server
	 * returns for the XML upload, and is cleared when no students remain selected.
	 */
	String reunificationStudentUrl="";
	/**
	 * Local path of the student XML written by CreateXml. It stays empty until a save happens, and
	 * a File built from an empty path never exists.
	 */
	String reunificationfFilePath="";
	/**
	 * Result of the old-versus-selected student comparison. Type 6 requests include the student
	 * URL only when this is true.
	 */
	boolean isReunificationStudentsChanged=false;
	/**
	 * 0 in create mode and the group id in edit mode. operateCreateGroupData picks its create or
	 * edit branch from this value.
	 */
	long newGroupId;
	/**
	 * Entries read from the tips.xml file. Each file name is matched against tip file paths so
	 * that a URL already known is copied onto the tip.
	 */
	List<TipFileEntity> tipFileEntities = new ArrayList<>();

	/**
	 * Keyboard state set by the layout listener in onResume. The VIP dialog buttons toggle the
	 * keyboard off only when this is false.
	 */
	boolean isHidden = true;
	/**
	 * Lets onResume fill the name field from groupName once, so later resumes keep the text the
	 * field already shows.
	 */
	boolean isFirstResume = true;
	PopupWindow pop_loading;
	LoadingDialog loadingGroupEntityProgress;

	TextView tv_email_info,
	tv_vip_info,
	tv_vip_code,
	tv_sms_info;

	ImageView iv_vip_tag2, iv_switch_vip_group, iv_switch_sms, iv_switch_email;

	LinearLayout lay_switch_sms, lay_switch_email;

	/**
	 * Timestamps of the last accepted tap, used by the 800 ms double-tap guards in onClick. Each
	 * guarded control reads its own field.
	 */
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
	/**
	 * oneWayType is set to 1 only when a type 9 group is loaded.
	 */
	// '0'：普通模式   '1':仅发送模式
	public int oneWayType = 0;
	boolean isSmsOpen = false;
	boolean isEmailOpen = false;
	/**
	 * Read from the "operateType" extra, 1 by default. Value 1 gives the create title without a
	 * delete button and 3 the edit title with it. The value is also sent as the operation byte of
	 * the group request.
	 */
	byte operate_type = 1;
	/**
	 * Parent group type sent with every request: 1 for a new group, and the group's parent type in
	 * edit mode.
	 */
	byte groupTypeParent = 1;
	/**
	 * Group type of the form. The one-way switch sets it to 9 or 1, and in edit mode it is read
	 * from the group; 6, 9 and 10 get special handling throughout.
	 */
	byte groupType = 1;
	String memberFileUrl = "";

	/**
	 * Setup goes past the loading dialog only while Constants.isActive is true. Otherwise it
	 * returns with the views unbound, and onResume finishes the screen.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Constants.isChromeBook) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		setContentView(R.layout.activity_create_group_main);
		// msgTypeList and groupEntity are static and may still hold values from an earlier
		// instance of this screen, so they are reset before anything reads them.
		msgTypeList.clear();
		groupEntity = null;
		loadingGroupEntityProgress = new LoadingDialog(this,R.layout.view_tips_loading2);
		loadingGroupEntityProgress.setCancelable(true);
		loadingGroupEntityProgress.setCanceledOnTouchOutside(true);
		if (!Constants.isActive) {
			return;
		}
		managerAlias = "";
		memberFileUrl= "";
		// The order matters. initVariable reads and writes the views bound by initView, and
		// initListeners attaches to them afterwards; myProgress is created only in initListeners.
		initView();
		initVariable();
		initListeners();

		if (!Constants.isOffline) {
		    // Account info is requested only while the logged-in name is still empty; the ordinary
		    // account info request always goes out.
		    if(Constants.loginUser.getName().equals("")){
				MsgHandler.ACCOUNT_INFO_REQ();
            }
            // 加载普通用户信息列表
			Log.i("lujingang", "ordinary_account_info_req");
            MsgHandler.ordinary_account_info_req();

			// vipUserId is non-empty here only when initEditGroupDataAndRefreshView ran after
			// initVariable's resets, which is the edit path for groups of up to 3000 members. The
			// group's entry is removed from vip_info_req_vip_map before vip_Infor_req is called
			// again.
			if (vipUserId != null && !vipUserId.equals("") && !Constants.isOffline && groupEntity!=null) {
				MsgHandler.vip_info_req_vip_map.remove(""+groupEntity.getGroupId());
				MsgHandler.vip_Infor_req(groupEntity.getGroupId());
			}
        }
	}


	/**
	 * Binds every view field the class uses. It must run before initVariable and initListeners,
	 * which dereference these fields without null checks.
	 */
	private void initView() {
		initHeadView();
		tv_panic_switch_info = (TextView) findViewById(R.id.tv_panic_switch_info);
		panic_split_view= findViewById(R.id.panic_split_view);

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
		emojiFilter.setMaxByteLength(64);
		// setFilters replaces the field's whole filter array, so EmojiFilter with its 64-byte
		// setting is the only input filter on the name.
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
	 * Makes a deep copy by writing the object to an in-memory Java serialization stream and
	 * reading it back, so edits to the copy leave the source untouched. Every object reachable
	 * from value must be Serializable, or writeObject throws NotSerializableException. A null
	 * value is written as a null reference and comes back as null. The cost grows with the object
	 * graph; initVariable moves the copy of groups over 3000 members to InitGroupEntityTask.
	 */
	private Object cloneObject(Object value) throws Exception {
        ByteArrayOutputStream bos=new ByteArrayOutputStream();
        ObjectOutputStream os=new ObjectOutputStream(bos);
        os.writeObject(value);
        ByteArrayInputStream bis=new ByteArrayInputStream(bos.toByteArray());
        ObjectInputStream is=new ObjectInputStream(bis);
        return is.readObject();
    }

	/**
	 * Runs on every return to the screen. It makes this activity Constants.mContext, refreshes the
	 * alias labels and re-installs the keyboard listener that shows or hides the delete button.
	 */
	protected void onResume() {
		Constants.mContext = this;
		Constants.isStop = false;
		// The name field is filled from groupName only on the first resume; afterwards the
		// TextWatcher keeps groupName following the field.
		if (et_group_name != null && isFirstResume) {
			isFirstResume = false;
			et_group_name.setText(groupName);
		}
		// Aliases are read from the static fields on every resume, so a value written there while
		// the screen was covered appears when it returns.
		if (tv_managers_alias != null) {
			tv_managers_alias.setText(managerAlias);
		}
		if (tv_member_alias != null) {
			tv_member_alias.setText(memberAlias);
		}

		final View decordView = getWindow().getDecorView();
		// The previous resume's listener is removed before a new one is added, so repeated resumes
		// do not stack layout listeners.
		if (keyboardLayoutListener != null) {
			decordView.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardLayoutListener);
		}
		keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect rect = new Rect();
				decordView.getWindowVisibleDisplayFrame(rect);
				int screenHeight = decordView.getHeight();
				int listheight = rect.bottom - rect.top;
				// The cast avoids integer division. For example, a 2000 px window with a 1500 px
				// visible frame gives 0.75, so the keyboard counts as shown and the delete button
				// is hidden; a 1900 px frame gives 0.95, so the button is shown again where
				// initVariable showed it.
				double rate = listheight / (double) screenHeight;
				// the soft keyboard is treated as hidden when the visible frame covers most of the window
				if (rate > 0.8) {
					isHidden = true;
					btn_delete_group.setVisibility(canDeleteGroup ? View.VISIBLE : View.GONE);
				} else {
					isHidden = false;
					btn_delete_group.setVisibility(View.GONE);
				}
				Log.i("lujingang", "isHidden=" + isHidden);
			}
		};
		decordView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
		super.onResume();
		// When the app is no longer active the screen finishes here; this is also how a screen
		// whose onCreate returned early is closed.
		if (!Constants.isActive) {
			finish();
		}
		if (MsgHandler.mainHandler != null) {
			Message msg = new Message();
			Constants.backgroundUnReadCount = 0;
			msg.what = 5;
			MsgHandler.mainHandler.sendMessage(msg);
		}
	}

	/**
	 * Constants.isStop follows visibility: onResume sets it false and onPause sets it true.
	 */
	protected void onPause() {
		Constants.isStop = true;
		super.onPause();
	}

	/**
	 * Fills the form from the static groupEntity for edit mode; groupEntity must be set, and the
	 * manager and member lists should be empty because this method appends to them.
	 * initEditGroupData sets the switches first. Then come the VIP-dependent rows, the alert and
	 * tip lists, the split of members by role and finally the GPS switch. That last step overrides
	 * any GPS image initEditGroupData chose.
	 */
	public void initEditGroupDataAndRefreshView() {
		// A fresh VIP entity carries only the group's maximum member count. While vipState is 1,
		// submit uses that count as the member limit.
		vipUserEntity = new UserEntity();
		MyLog.write(TAG, "setMaxGroupMembersNum=" + groupEntity.getMaxMemberCount());
		vipUserEntity.setMaxGroupMembersNum(groupEntity.getMaxMemberCount());
		isEditGroup = true;
		// Type 6 keeps the reunification school and student URL. Type 10 reads its JSON info and
		// school from the NIMS getters, and the JSON shares the getReunificationStudentUrl field
		// with type 6. Any other type fills both sets.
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

		// For a VIP group the alert, SMS and email rows follow the flags of the VIP account in
		// JNIMsgProxy.vipUserMap. When the map has no entry yet, the rows keep whatever visibility
		// they already had.
		if (groupEntity.getUserId()!=null && !groupEntity.getUserId().trim().equals("")){
			vipUserId = groupEntity.getUserId();
			vipCodeId = groupEntity.getVip_code_id();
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
			// A group without a VIP account never shows the alert, SMS or email rows here, and the
			// alert feature is marked off.
			lay_switch_email.setVisibility(View.GONE);
			lay_switch_sms.setVisibility(View.GONE);
			lay_basic_alert.setVisibility(View.GONE);
			isUseAlert = false;
		}

		// The static alert and tip lists are replaced with the group's saved entries, so the
		// sub-screens and the later diffs start from the saved state.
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
		// A non-zero role type makes a user a manager and zero a plain member.
		// ChatActivity.selectAssignRoleMap supplies assigned roles by user id. For type 6 only
		// managers get the reunification flag; for type 10 managers and members both get the NMIS
		// flag. In both cases the role comes from getReunificationType of the map entry, and the
		// setters change the shared UserEntity objects.
		List<UserEntity> userEntities = new ArrayList<>();
		userEntities.addAll(groupEntity.getMemberList());
		for (int i = 0; i < userEntities.size(); i++) {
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

		// Any non-zero GPS state counts as on and is stored as 1. For example, a stored state of 2
		// shows the switch on and sets gpsState to 1.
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

	/**
	 * Chooses create or edit mode from the intent, resets the static form state, fills the form
	 * and installs the handler for server replies. It must run after initView.
	 */
	private void initVariable() {
		img_back.setVisibility(View.VISIBLE);
		tv_common_right.setVisibility(View.VISIBLE);
		tv_common_right.setText(getString(R.string.Submit));

		// operateType defaults to 1 when the extra is missing. Values other than 1 and 3 leave the
		// title and the delete button as the layout defines them.
		operate_type = getIntent().getByteExtra("operateType", (byte) 1);
		if (operate_type == 1) {
			tv_common_title.setText(R.string.CreateGroupMainActivity_str35);
			btn_delete_group.setVisibility(View.GONE);
		} else if (operate_type == 3) {
			tv_common_title.setText(R.string.CreateGroupMainActivity_str36);
			btn_delete_group.setVisibility(View.VISIBLE);
		}
		
		// A group viewed in ChatActivity whose create type is 1 never offers deletion here,
		// whatever operateType says.
		if(ChatActivity.groupEntity!=null&&ChatActivity.groupEntity.getGroupCreateType()==1)
		{
			btn_delete_group.setVisibility(View.GONE);
		}
		canDeleteGroup = btn_delete_group.getVisibility() == View.VISIBLE;

		// Prepared once for the what 8 branch. When the group the user is in is updated elsewhere,
		// this dialog ends the screen with RESULT_OK, and back or an outside tap cannot dismiss
		// it.
		modifyBuilder = new MyMessageDialog.Builder(CreateGroupMainActivity.this);
		modifyBuilder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, int which) {
				dialog.dismiss();
				CreateGroupMainActivity.this.setResult(RESULT_OK);
				CreateGroupMainActivity.this.finish();
			}
		});
		modifyBuilder.setCommentStr(R.string.notice_str137);
		modifyBuilder.setTitle(R.string.dialog_title);
		modifyBuilder.setNegtiveInVisiable(true);
		modifyDialog = modifyBuilder.create();
		modifyDialog.setCancelable(false);

		// In edit mode groupEntity first gets a placeholder that the copy below replaces. In
		// create mode it stays null until the create branch builds a new one.
		boolean isEditNow = getIntent().getBooleanExtra("isEdit", false);
		if(isEditNow){
			groupEntity=new GroupEntity();
		}else{
			groupEntity=null;
		}
		
		// large groups are prepared in the background
		boolean isAsyncHandleData=false;
		if (isEditNow) {
			
			// For more than 3000 members the original object is used directly and shown at once,
			// and InitGroupEntityTask later swaps in a serialized copy; smaller groups are copied
			// here on the UI thread. If ChatActivity.groupEntity is null the copy is null and the
			// screen falls into create mode. If the copy throws, groupEntity keeps the empty
			// placeholder.
			if(ChatActivity.groupEntity!=null&&ChatActivity.groupEntity.getMemberList().size()>3000)
			{
				isAsyncHandleData=true;
				groupEntity=ChatActivity.groupEntity;
				initEditGroupDataAndRefreshView();
			}else
			{
				try {
					groupEntity=(GroupEntity) cloneObject(ChatActivity.groupEntity);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(isAsyncHandleData)
			{
				new InitGroupEntityTask().execute(ChatActivity.groupEntity.getGroupId());
			}
		}

		// These resets run after the large-group call above, so for such groups they clear what
		// that call set. InitGroupEntityTask runs initEditGroupDataAndRefreshView again once its
		// copy is ready.
		managementUserEntities.clear();
		memberUserEntities.clear();
		vipUserId = "";
		vipCodeId = "";
		changedMambers.clear();
		reunificationSchoolName = "";
		nimsSchoolName = "";
		if (groupEntity != null) {

			if(!isAsyncHandleData)
			{
				// Runs after the resets, so the static lists it appends to start empty.
				initEditGroupDataAndRefreshView();
			}
		} else {
			// Create mode starts with group type 1, GPS on, the VIP and one-way switches off, and
			// the logged-in user as the only manager.
			lay_basic_alert.setVisibility(View.GONE);
			groupEntity = new GroupEntity();
			// newGroupId 0 makes operateCreateGroupData take its create branch, which sends the
			// whole form.
			newGroupId = 0l;
			isEditGroup = false;

			linelay_add_managers.setVisibility(View.GONE);

			linelay_add_members.setVisibility(View.GONE);
			groupEntity.setGroupType((byte) 1);
			groupEntity.setGpsState((byte) 1);
			gpsState = 1;
			iv_switch_gps_type.setImageResource(R.mipmap.switch_on_icon);
			tv_gps_permission_info.setText(R.string.CreateGroupMainActivity_str41);
			iv_switch_vip_group.setImageResource(R.mipmap.switch_off_icon);
			tv_vip_info.setVisibility(View.VISIBLE);
			vipState = 0;
			iv_switch_one_way.setImageResource(R.mipmap.switch_off_icon);
			tv_one_way_info.setText(R.string.CreateGroupMainActivity_str54);
			vipUserEntity = new UserEntity();
			managementUserEntities.clear();
			UserEntity userEntity = new UserEntity();
			userEntity.setUserName(Constants.loginUser.getName());
			userEntity.setUserId(Constants.shortNum);
			managementUserEntities.add(userEntity);
			// initCreateGroupData adds the panic message type only when groupType is 1; here
			// groupType still has its field default of 1.
			initCreateGroupData();
			lay_basic_alert.setVisibility(View.GONE);
			isUseAlert = false;
			iv_switch_basic_panic.setImageResource(R.mipmap.switch_on_icon);
			tv_panic_switch_info.setText(R.string.CreateGroupMainActivity_str62);
			// getGpsState was just set to 1, so this block normally leaves the switch on and
			// gpsState at 1.
			if (groupEntity.getGpsState() == 0) {
				gpsState = 0;
				iv_switch_gps_type.setImageResource(R.mipmap.switch_off_icon);
				tv_gps_permission_info.setText(R.string.CreateGroupMainActivity_str43);
			} else {
				gpsState = 1;
				iv_switch_gps_type.setImageResource(R.mipmap.switch_on_icon);
				tv_gps_permission_info.setText(R.string.CreateGroupMainActivity_str41);
			}
		}

		// Server replies arrive by what code. 1: upload URL. 2: uploads done. 3: result of the
		// group request. 4: notice records. 5: member file failure. 6: success if the timer call
		// returns true. 7: deletion. 8: group update. 9: timeout. 10: member edit result. 11: VIP
		// verify reply. 12: VIP verify failure. Every branch reads its payload from the message's
		// Bundle.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {

					// Reply to notice_group_file_add_req. Bytes 0-1 hold a record count and bytes
					// 5-8 an int result; after that come a sequence byte at 9, a content length at
					// bytes 10-11 and that many bytes of JSON whose first object holds "url". The
					// nine-byte check guarantees the count and result can be read, and a count of
					// 0 ends processing.
					Bundle msgBundle = msg.getData();
					byte[] data = msgBundle.getByteArray("data");
					if (!hasBytes(data, 0, 9)) {
						return;
					}
					int index = 0;
					byte[] countBytes = new byte[2];
					System.arraycopy(data, index, countBytes, 0, 2);
					int count = ByteUtil.bytesToShort(countBytes, 0);
					Log.i("zhujian", "count:" + count);
					if (count == 0) {
						return;
					}

					index = 5;
					byte[] resultBytes = new byte[4];
					System.arraycopy(data, index, resultBytes, 0, 4);
					int result = ByteUtil.bytesToInt(resultBytes, 0);
					// A URL is read only when the result is 1 and there is more than one record;
					// with a single record nothing happens. Bytes 2-4 are never read.
					if (result == 1 && data.length > 8) {
						if (count > 1) {

							if (!hasBytes(data, 9, 3)) {
								return;
							}
							byte[] seqBytes = new byte[1];
							index = 9;
							System.arraycopy(data, index, seqBytes, 0, 1);

							byte[] lenBytes = new byte[2];
							index = 10;
							System.arraycopy(data, index, lenBytes, 0, 2);
							int len = ByteUtil.bytesToShort(lenBytes, 0);
							// len comes from the wire, so a negative or too-large value stops here
							// before any array is built. For example, a 20-byte payload allows len
							// of at most 8, because the content starts at offset 12.
							if (!hasBytes(data, 12, len)) {
								return;
							}

							byte[] contentBytes = new byte[len];
							index = 12;
							System.arraycopy(data, index, contentBytes, 0, len);
							String contentString = ByteUtil
									.getStringFromByteArray(contentBytes, 0,
											len);

							JSONArray jsonArray = null;
							try {
								jsonArray = new JSONArray(contentString);
								JSONObject jsonObject = jsonArray.getJSONObject(0);
								final String url = jsonObject.getString("url");

								Log.i("zhujian", "seqBytes2:" + seqBytes[0]);
								Log.i("zhujian", "len2:" + len);
								Log.i("zhujian", "contentString:" + contentString);
								Log.i("zhujian", "url:" + url);
								
								// The submit path decides which file this URL belongs to. When the
								// flag is set, the reunification student XML at
								// reunificationfFilePath is uploaded to url plus "&c=upload" on a
								// new thread.
								if(isUploadingReunificationFile)
								{
									reunificationStudentUrl=url;
									//上传reunification文件
									new Thread(){
										@Override
										public void run() {
											HttpSendFile httpSendFile=new HttpSendFile(url+"&c=upload", reunificationfFilePath, new HttpSendFile.HttpSendFileListener() {
												
												@Override
												public void onSuccess(MessageEntity messageEntity, int serverTime) {
													// After the XML, an empty tip queue goes straight to
													// what 2. Otherwise the head of tipFiles is
													// announced with the same record layout, and the
													// chain continues through what 1 with
													// isUploadingReunificationFile now false.
													isUploadingReunificationFile=false;
													if(handler!=null&&tipFiles.size()==0)
													{
														handler.sendEmptyMessage(2);
													}
													if(tipFiles.size()>0&&tipFiles.get(0).exists())
													{
														List<byte[]> fileNameList = new ArrayList<byte[]>();
														
														File tipfile=tipFiles.get(0);
														byte[] filenameBytes = tipfile.getName().getBytes();
														byte[] fileBytes = filenameBytes;
														// The record is a type byte of 1, then the name
														// length from shortToByte, then the name bytes, so a
														// 6-byte name gives a 9-byte record. The buffer
														// grows past its initial 10 bytes, and only the
														// bytes up to position() are copied out.
														IoBuffer buffer = IoBuffer.allocate(10);
														buffer.setAutoExpand(true);
														buffer.put((byte) 1);
														buffer.put(ByteUtil.shortToByte((short)fileBytes.length));
														buffer.put(fileBytes);
														
														byte[] fbs = buffer.array();
														int flen = buffer.position();
														byte[] flags = new byte[flen];
														System.arraycopy(fbs, 0, flags, 0, flen);
														fileNameList.add(flags);
														// The NOTICE_CREATE_REQ timer is stopped and started
														// again before each further request of the chain.
														MsgManager.stopTimerTaskMsg(MsgUtil.NOTICE_CREATE_REQ);
														MsgManager.startTimerTaskMsg(MsgUtil.NOTICE_CREATE_REQ);
														notice_group_file_add_req(fileNameList);
													}
													
												}
												
												@Override
												public void onProgress(MessageEntity messageEntity) {
													
												}
												
												@Override
												public void onFail(MessageEntity messageEntity, int serverTime) {
													// A failed XML upload clears the flag and hides the
													// progress dialog; no further request is sent.
													isUploadingReunificationFile=false;
													if (myProgress != null&& myProgress.isShowing()) {
														myProgress.dismiss();
													}
												}
											});
											httpSendFile.UpFileSocket();
										};
									}.start();
								}else
								{
									//上传大图标
									if(tipFiles.size()>0)
									{
										// Tip icon branch. The URL is stored on every tip whose
										// file path equals the queued file's absolute path, and
										// then the file is uploaded. With two queued icons A and B
										// the chain runs: URL for A, upload A, A removed, request
										// for B, URL for B, upload B, queue empty, what 2.
										final File tipfile=tipFiles.get(0);
										
										for (int i = 0; i < tipTypeEntities.size(); i++) {
											if(tipTypeEntities.get(i).getFilePath().equals(tipfile.getAbsolutePath()))
											{
												tipTypeEntities.get(i).setUrl(url);
												Log.i("lujingang", "tipName="+tipTypeEntities.get(i).getTipName()+"filename="+tipfile.getName()+"seturl:"+url);
											}
										}
										new Thread(){
											@Override
											public void run() {
												HttpSendFile httpSendFile=new HttpSendFile(url+"&c=upload", tipfile.getAbsolutePath(), new HttpSendFile.HttpSendFileListener() {
													
													@Override
													public void onSuccess(MessageEntity messageEntity, int serverTime) {
														// The head is removed before the checks, so the next
														// request targets the next file. If the new head no
														// longer exists on disk, the chain stops without
														// sending what 2.
														tipFiles.remove(0);
														Log.i("lujingang", "tipefile sueccess tipFiles.size()="+tipFiles.size());
														if(handler!=null&&tipFiles.size()==0)
														{
															handler.sendEmptyMessage(2);
														}
														if(tipFiles.size()>0&&tipFiles.get(0).exists())
														{
															List<byte[]> fileNameList = new ArrayList<byte[]>();
															
															File tipfile=tipFiles.get(0);
															byte[] filenameBytes = tipfile.getName().getBytes();
															byte[] fileBytes = filenameBytes;
															IoBuffer buffer = IoBuffer.allocate(10);
															buffer.setAutoExpand(true);
															buffer.put((byte) 1);
															buffer.put(ByteUtil.shortToByte((short)fileBytes.length));
															buffer.put(fileBytes);
															
															byte[] fbs = buffer.array();
															int flen = buffer.position();
															byte[] flags = new byte[flen];
															System.arraycopy(fbs, 0, flags, 0, flen);
															fileNameList.add(flags);
															MsgManager.stopTimerTaskMsg(MsgUtil.NOTICE_CREATE_REQ);
															MsgManager.startTimerTaskMsg(MsgUtil.NOTICE_CREATE_REQ);
															notice_group_file_add_req(fileNameList);
														}
														
													}
													
													@Override
													public void onProgress(MessageEntity messageEntity) {
														
													}
													
													@Override
													public void onFail(MessageEntity messageEntity, int serverTime) {
														if (myProgress != null&& myProgress.isShowing()) {
															myProgress.dismiss();
														}
													}
												});
												httpSendFile.UpFileSocket();
											}
										}.start();
									}
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					} else if (result == 2) {
						//上传文件失败
						if (myProgress != null && myProgress.isShowing()) {
							myProgress.dismiss();
						}

						// Result 2 shows a one-button dialog after the progress dialog is
						// dismissed; the busy flags are left as they are.
						MyMessageDialog.Builder builder = new MyMessageDialog.Builder(CreateGroupMainActivity.this);
						builder.setCommentStr(R.string.CircleEditActivity_str1);
						builder.setTitle(R.string.dialog_title);
						builder.setNegtiveInVisiable(true);
						builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, int which) {
								
								dialog.dismiss();
							}
						});
						builder.create().show();
					}
				}
				else if (msg.what == 2) {
					
					// All uploads finished. operateCreateGroupData returns false only in edit mode
					// when nothing differs from the original, and the screen then closes as a
					// success. A true return means a request went out, so the timer is restarted
					// and the screen waits for the reply.
					Log.i("lujingang", "上传memberlist成功");
					boolean isChanged=operateCreateGroupData(gpsState);
					MyLog.write("lujingang", "msg.what == 2 isChanged="+isChanged);
					if (!isChanged) {
						MsgManager.stopTimerTaskMsg(MsgUtil.NOTICE_CREATE_REQ);
						if (myProgress != null && myProgress.isShowing()) {
							myProgress.dismiss();
						}
						if (isEditGroup) {
							Toast.makeText(CreateGroupMainActivity.this,R.string.CreateGroupMainActivity_str19, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(CreateGroupMainActivity.this,R.string.notice_str133, Toast.LENGTH_SHORT).show();
						}
						isCreateing = false;
						setResult(RESULT_OK);
						
						// Per-group preferences are named "NMIS" plus the group id. A type 10
						// group stores newNIMSXmlVersion under oldNIMSXmlVersion when it is
						// non-empty; for any other type the file is cleared.
						SharedPreferences spf=Constants.mContext.getSharedPreferences("NMIS"+groupEntity.getGroupId(), Context.MODE_PRIVATE);
						if(groupEntity.getGroupType()==10)
						{
							if(!newNIMSXmlVersion.equals(""))
							{
								SharedPreferences.Editor editor=spf.edit();
								editor.putString("oldNIMSXmlVersion", newNIMSXmlVersion);
								editor.commit();
							}
						}else
						{
							spf.edit().clear().commit();
						}
						
						finish();
					}
					else {
						MsgManager.stopTimerTaskMsg(MsgUtil.NOTICE_CREATE_REQ);
						MsgManager.startTimerTaskMsg(MsgUtil.NOTICE_CREATE_REQ);
					}
				}
				else if (msg.what == 3) {
					
					// Reply to the group request. The int at bytes 5-8 is held in a variable named
					// groupid, but only the value 1 is tested and treated as success. A short
					// payload or a count of 0 clears both busy flags and returns.
					MsgManager.stopTimerTaskMsg(MsgUtil.NOTICE_CREATE_REQ);

					Bundle msgBundle = msg.getData();
					byte[] data = msgBundle.getByteArray("data");
					msgBundle.getInt("seq");
					if (!hasBytes(data, 0, 9)) {
						isCreateing = false;
						isDeleteing = false;
						return;
					}
					int index = 0;
					byte[] countBytes = new byte[2];
					System.arraycopy(data, index, countBytes, 0, 2);
					int count = ByteUtil.bytesToShort(countBytes, 0);
					Log.i("zhujian", "count:" + count);
					if (count == 0) {
						isCreateing = false;
						isDeleteing = false;
						return;
					}

					index = 5;
					byte[] gidBytes = new byte[4];
					System.arraycopy(data, index, gidBytes, 0, 4);
					int groupid = ByteUtil.bytesToInt(gidBytes, 0);
					Log.i("zhujian", "create group result:" + groupid);
					// After a successful edit, any member changes go out in a second request, and
					// the screen waits for the what 10 reply, which closes it. With no member
					// changes it closes now. A successful create closes at once.
					if (groupid == 1) {
						
						MsgManager.stopTimerTaskMsg(MsgUtil.notice_group_edit_info_timer);
						MsgManager.startTimerTaskMsg(MsgUtil.notice_group_edit_info_timer);
						if(isEditGroup){
							SharedPreferences spf=Constants.mContext.getSharedPreferences("NMIS"+groupEntity.getGroupId(), Context.MODE_PRIVATE);
							if(groupEntity.getGroupType()==10)
							{
								if(!newNIMSXmlVersion.equals(""))
								{
									SharedPreferences.Editor editor=spf.edit();
									editor.putString("oldNIMSXmlVersion", newNIMSXmlVersion);
									editor.commit();
								}
							}else
							{
								spf.edit().clear().commit();
							}
							//上传被改的成员
							Iterator<String> changedKeyIterator= changedMambers.keySet().iterator();
							List<UserEntity> changedUserList = new ArrayList<UserEntity>();
							while(changedKeyIterator.hasNext())
							{
								String key = changedKeyIterator.next();
								UserEntity userEntity=changedMambers.get(key);
								Log.i("lujingang", "changed id="+userEntity.getUserId()+"type="+userEntity.getOperateType());
								changedUserList.add(userEntity);
								
							}
							if(changedUserList.size()>0)
							{
								MsgHandler.notice_group_member_edit_req(ByteUtil
										.longToByte(groupEntity.getGroupId()),
										changedUserList);
								return;
							}else
							{
								Toast.makeText(CreateGroupMainActivity.this,R.string.CreateGroupMainActivity_str19, Toast.LENGTH_SHORT).show();
							}
						}
						else {
							Toast.makeText(CreateGroupMainActivity.this,R.string.notice_str133, Toast.LENGTH_SHORT).show();
						}
						if (myProgress != null && myProgress.isShowing()) {
							myProgress.dismiss();
						}
						isCreateing = false;
						setResult(RESULT_OK);
						finish();
					} else {
						if (myProgress != null && myProgress.isShowing()) {
							myProgress.dismiss();
						}
						// Any result other than 1 shows a toast and clears both busy flags, so the
						// user can submit again.
						Toast.makeText(CreateGroupMainActivity.this,R.string.notice_str148, Toast.LENGTH_SHORT).show();
						isCreateing = false;
						isDeleteing = false;
					}

				}
				else if (msg.what == 4) {
					// Reads count records, each a type byte followed by its fields. Type 1 skips
					// two bytes and keeps an 8-byte group id in topid; type 2 skips two bytes and
					// reads an operate byte. Operate 1 closes the screen. Operate 3 closes it only
					// when topid from an earlier type 1 record equals this group's id, so records
					// [1, id 42] then [2, op 3] close an edit of group 42. Any other type advances
					// only past its type byte.
					Bundle msgBundle = msg.getData();
					byte[] data = msgBundle.getByteArray("data");
					int len = msgBundle.getShort("len");
					if (len > 0 && hasBytes(data, 0, 2)) {
						int index = 0;
						byte[] countBytes = new byte[2];
						System.arraycopy(data, index, countBytes, 0, 2);
						int count = ByteUtil.bytesToShort(countBytes, 0);
						index += 2;
						long topid = 0l;
						for (int i = 0; i < count; i++) {

							if (!hasBytes(data, index, 1)) {
								break;
							}
							byte[] typeBytes = new byte[1];
							System.arraycopy(data, index, typeBytes, 0, 1);
							index++;
							byte type = typeBytes[0];
							switch (type) {
								case 1:
									
									index += 2;
									if (!hasBytes(data, index, 8)) {
										return;
									}
									byte[] topidBytes = new byte[8];
									System.arraycopy(data, index, topidBytes, 0, 8);
									index += 8;
									topid = ByteUtil.bytesToLong(topidBytes, 0);
									break;

								case 2:
									
									index += 2;									
									if (!hasBytes(data, index, 1)) {
										return;
									}
									byte[] operateBytes = new byte[1];
									System.arraycopy(data, index, operateBytes, 0, 1);
									byte operate = operateBytes[0];
									index++;
									
									if (operate == 1) {
									
										Log.i("zhujian", "groupId:" + topid+ ";operateType:" + operate);
										finish();
									}
									else if (operate == 3) {
										
										if (topid == groupEntity.getGroupId()) {
											Log.i("zhujian", "groupId:" + topid+ ";operateType:" + operate);
											finish();

										}
									}
									break;
							}
						}
					}

				}
				else if (msg.what == 5) {
					// After a member file save failure the busy flag is cleared so submit works
					// again, and a one-button dialog is shown.
					if (myProgress != null && myProgress.isShowing()) {
						myProgress.dismiss();
					}
					isCreateing = false;
					
					Log.i("lujingang", "成员文件保存失败");
					
					MyMessageDialog.Builder builder = new MyMessageDialog.Builder(CreateGroupMainActivity.this);
					builder.setCommentStr(R.string.CircleEditActivity_str1);
					builder.setTitle(R.string.dialog_title);
					builder.setNegtiveInVisiable(true);
					builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, int which) {						
							dialog.dismiss();
						}
					});
					builder.create().show();
					
					
				} else if (msg.what == 6) {

					// Success is reported only when stopTimerTaskMsg for NOTICE_CREATE_REQ returns
					// true; otherwise only isCreateing is cleared.
					isCreateing = false;
					if (MsgManager.stopTimerTaskMsg(MsgUtil.NOTICE_CREATE_REQ)) {
						
						if (isEditGroup) {
							Toast.makeText(CreateGroupMainActivity.this,R.string.CreateGroupMainActivity_str19, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(CreateGroupMainActivity.this,R.string.notice_str133, Toast.LENGTH_SHORT).show();
						}
						isCreateing = false;
						setResult(RESULT_OK);
						finish();
					}

				}
				else if (msg.what == 7) {

					// If this screen sent the delete request, the notice confirms it and the
					// screen closes. Otherwise the message carries a group id under "groupid".
					// Only when the user is inside that group (Constants.isInGroup and inGroupId)
					// does a non-cancelable dialog, built on Constants.mContext, appear and close
					// the screen on OK.
					if (isDeleteing) {
						
						Toast.makeText(CreateGroupMainActivity.this,R.string.notice_str120, Toast.LENGTH_SHORT).show();
						isDeleteing = false;
						setResult(RESULT_OK);
						finish();

					} else {
						//先获取这个消息对应的群组id
						long groupId=msg.getData().getLong("groupid");
						if (Constants.isInGroup) {
							if(groupId==Constants.inGroupId)
							{
						
								MyMessageDialog.Builder builder = new MyMessageDialog.Builder(Constants.mContext);
								builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(final DialogInterface dialog, int which) {
										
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
					}
				}
				else if (msg.what == 8) {
					// While a submit is in flight, this update counts as its success. Otherwise,
					// for the group the user is in, the prepared modifyDialog is shown, or only
					// its text is set again if it is already on screen.
					if(isCreateing)
					{
						if (isEditGroup) {
							Toast.makeText(CreateGroupMainActivity.this,R.string.CreateGroupMainActivity_str19, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(CreateGroupMainActivity.this,R.string.notice_str133, Toast.LENGTH_SHORT).show();
						}
						isCreateing = false;
						setResult(RESULT_OK);
						finish();
					}else
					{
						long groupId=msg.getData().getLong("groupid");
						if (Constants.isInGroup) {
							if(groupId==Constants.inGroupId)
							{
								if(modifyDialog != null&&modifyDialog.isShowing())
								{
									modifyBuilder.setCommentStr(R.string.notice_str137);
								}else{
									
									modifyDialog.show();
								}
							}

						}
					}

				}
				else if (msg.what == 9) {
					// The busy flag and progress dialog are cleared in every case, but the timeout
					// dialog appears only while this activity is Constants.mContext.
					isCreateing = false;
					try {
						if (myProgress != null && myProgress.isShowing()) {
							myProgress.dismiss();
						}
					} catch (Exception e) {
					}
					//在CreateGroupMainActivity中说明创建超时
					if(Constants.mContext!=null&&Constants.mContext instanceof CreateGroupMainActivity)
					{
						MyMessageDialog.Builder builder = new MyMessageDialog.Builder(CreateGroupMainActivity.this);
						builder.setTitle(R.string.dialog_title);
						builder.setCommentStr(R.string.timeout_info);
						builder.setNegtiveInVisiable(true);
						builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.create().show();
					}
					
				}
				else if (msg.what == 10) {

					// Reply to notice_group_member_edit_req. After a 2-byte count come
					// type-length-value records: one type byte, two length bytes, then the value.
					// Only type 1 is read, and its first byte is the result, so count 1 with
					// record type 1, length 1, value 1 gives result 1. A record cut short stops
					// the loop and leaves result 0, which counts as failure.
					Bundle bundle = msg.getData();
					int len = bundle.getInt("len");
					byte[] data = bundle.getByteArray("data");
					bundle.getInt("msgSeq");
					MyLog.write("lujingang", "notice_group_member_edit_res len="+len);
					isCreateing = false;
					if (len > 0 && hasBytes(data, 0, 2)) {
						int index = 0;
						byte[] countBytes = new byte[2];
						System.arraycopy(data, index, countBytes, 0, 2);
						int count = ByteUtil.bytesToShort(countBytes, 0);
						MyLog.write("lujingang", "notice_group_member_edit_res count="+count);
						index += 2;
						byte result = 0;
						if (count > 0) {
							for (int i = 0; i < count; i++) {
								if (!hasBytes(data, index, 3)) {
									break;
								}
								byte[] typeBytes = new byte[1];
								System.arraycopy(data, index, typeBytes, 0, 1);
								index++;

								byte fieldType = typeBytes[0];
								byte[] lenBytes = new byte[2];
								System.arraycopy(data, index, lenBytes, 0, 2);
								index += 2;
								int fieldLen = ByteUtil.bytesToShort(lenBytes, 0);
								if (!hasBytes(data, index, fieldLen)) {
									break;
								}

								byte[] fileBytes = new byte[fieldLen];
								System.arraycopy(data, index, fileBytes, 0,fieldLen);
								index += fieldLen;

								if (fieldLen > 0) {
									switch (fieldType) {

									case 1:
										result = fileBytes[0];
										MyLog.write("lujingang", "notice_group_member_edit_res result="+result);
										break;
									
									}
								}

							}
						}
						// On success the files in the local tips folder are removed, the folder
						// named by the VIP id or "0" without VIP, and the screen closes with
						// RESULT_OK.
						if (result == 1) {
							MsgManager.stopTimerTaskMsg(MsgUtil.NOTICE_CREATE_REQ);
							if (myProgress != null && myProgress.isShowing()) {
								myProgress.dismiss();
							}
							if (isEditGroup) {
								Toast.makeText(CreateGroupMainActivity.this,R.string.CreateGroupMainActivity_str19, Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(CreateGroupMainActivity.this,R.string.notice_str133, Toast.LENGTH_SHORT).show();
							}
							MyLog.write("lujingang", "notice_group_member_edit_res1");
							isCreateing = false;
							setResult(RESULT_OK);
							
							// Exceptions while deleting tip files are ignored, and finish runs
							// either way.
							try
							{
								if(vipUserId!=null&&!vipUserId.trim().equals(""))
								{
									String tipsPathString = Constants.getSDPath()+ "/JalsaTec/" + Constants.account
											+ "/tips"+"/"+vipUserId;
									File tipsFolder=new File(tipsPathString);
									DeleteFile(tipsFolder);
								}else
								{
									String tipsPathString = Constants.getSDPath()+ "/JalsaTec/" + Constants.account
											+ "/tips"+"/"+"0";
									File tipsFolder=new File(tipsPathString);
									DeleteFile(tipsFolder);
								}
							}catch(Exception e){}
							
							finish();

							MyLog.write("lujingang", "notice_group_member_edit_res2");
						} else {
							MsgManager.stopTimerTaskMsg(MsgUtil.NOTICE_CREATE_REQ);
							if (myProgress != null && myProgress.isShowing()) {
								myProgress.dismiss();
							}
							MyMessageDialog.Builder builder = new MyMessageDialog.Builder(CreateGroupMainActivity.this);
							builder.setCommentStr(R.string.notice_str148);
							builder.setTitle(R.string.dialog_title);
							builder.setNegtiveInVisiable(true);
							builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(final DialogInterface dialog, int which) {						
									dialog.dismiss();
								}
							});
							builder.create().show();
						}
					}

				}
				else if (msg.what == 11) {
					// VIP verify reply. The progress dialog of VIPVerifyDialog is dismissed first,
					// even if the reply is then dropped.
					if(VIPVerifyDialog.myProgress != null&&VIPVerifyDialog.myProgress.isShowing())
					{
						VIPVerifyDialog.myProgress.dismiss();
					}
					int len = msg.getData().getInt("len");
					int seq = msg.getData().getInt("seq");
					byte[] data = msg.getData().getByteArray("data");
					Log.i("lujingang", "VIP_VERIFY_RES len="+len+"data.len="+data.length);
					// Only the reply to the latest verify request, matched by
					// VIPVerifyDialog.vip_verify_req_seq, is processed. The records after the
					// count use the same layout as in what 10: a type byte, a 2-byte length, then
					// the value.
					if (seq != VIPVerifyDialog.vip_verify_req_seq) {
						return;
					}
					
					if (len > 0 && hasBytes(data, 0, 2)) {
						int index = 0;
						byte[] countBytes = new byte[2];
						System.arraycopy(data, index, countBytes, 0, 2);
						int count = ByteUtil.bytesToShort(countBytes, 0);
						MyLog.write("lujingang", "VIP_VERIFY_RES count="+count);
						index += 2;
						int result=0;
						if (count > 0) {
							for (int i = 0; i < count; i++) {
								if (!hasBytes(data, index, 3)) {
									break;
								}
								byte[] typeBytes = new byte[1];
								System.arraycopy(data, index, typeBytes, 0, 1);
								index++;

								byte fieldType = typeBytes[0];
								byte[] lenBytes = new byte[2];
								System.arraycopy(data, index, lenBytes, 0, 2);
								index += 2;
								int fieldLen = ByteUtil.bytesToShort(lenBytes, 0);
								if (!hasBytes(data, index, fieldLen)) {
									break;
								}

								byte[] fileBytes = new byte[fieldLen];
								System.arraycopy(data, index, fileBytes, 0,fieldLen);
								index += fieldLen;

								if (fieldLen > 0) {
									Log.i("lujingang", "VIP_VERIFY_RES seq="+fieldType+"len="+fieldLen);
									PrivateWebEntity entity;
									switch (fieldType) {

									// Type 1 carries a 4-byte int result; shorter values are
									// skipped and leave result at 0.
									case 1:
										if (fileBytes.length < 4) {
											break;
										}
										result=ByteUtil.bytesToInt(fileBytes, 0);
										Log.i("lujingang", "VIP_VERIFY_RES result="+result);
										break;									
									case 2:
										// Type 2 holds a 32-byte name followed by ints at offsets
										// 32, 36 and 40: maximum groups, groups already created
										// and maximum members per group. That makes 44 bytes the
										// minimum.
										if (fileBytes.length < 44) {
											break;
										}
										byte[] nameBytes=new byte[32];
										System.arraycopy(fileBytes, 0, nameBytes, 0, 32);
										Log.i("lujingang", "vip userName="+new String(nameBytes).trim());
										
										byte[] groupMaxNumBytes=new byte[4];
										System.arraycopy(fileBytes, 32, groupMaxNumBytes, 0, 4);
										int maxGroupNum=ByteUtil.bytesToInt(groupMaxNumBytes, 0);
										Log.i("lujingang", "vip maxGroupNum="+maxGroupNum);
										
										byte[] hasCreateNumBytes=new byte[4];
										System.arraycopy(fileBytes, 36, hasCreateNumBytes, 0, 4);
										int hasCreateNum=ByteUtil.bytesToInt(hasCreateNumBytes, 0);
										Log.i("lujingang", "vip hasCreateNum="+hasCreateNum);
										
										byte[] groupMaxMemNum=new byte[4];
										System.arraycopy(fileBytes, 40, groupMaxMemNum, 0, 4);
										int groupMaxMemberNum=ByteUtil.bytesToInt(groupMaxMemNum, 0);
										
										MyLog.write("lujingang", "vip groupMaxMemberNum="+groupMaxMemberNum+"maxGroupNum="+maxGroupNum+"hasCreateNum="+hasCreateNum);
										
										if(vipUserEntity!=null)
										{
											vipUserEntity.setMaxGroupNum(maxGroupNum);
											vipUserEntity.setMaxGroupMembersNum(groupMaxMemberNum);
											vipUserEntity.setHasCreateGroupNum(hasCreateNum);
										}
										
										break;
									// Types 4 and 5 carry a logo URL and a web URL that are only
									// logged.
									case 4:
										String logoUrl=new String(fileBytes).trim();
										Log.i("lujingang", "logoUrl="+logoUrl);
										break;
									case 5:
										String webUrl=new String(fileBytes).trim();
										Log.i("lujingang", "webUrl="+webUrl);
										break;
									case 6:
										// Type 6 holds a 128-byte title and 256 bytes of
										// information, then a 2-byte length with an icon URL, then
										// a 2-byte length with a content URL. The 386-byte minimum
										// covers the fixed part plus the first length, and each
										// later length is bounds-checked before its bytes are
										// copied into the PrivateWebEntity.
										if (fileBytes.length < 386) {
											break;
										}
										entity=new PrivateWebEntity();
										
										byte[] titleBytes=new byte[128];
										System.arraycopy(fileBytes, 0, titleBytes, 0, 128);
										String title=new String(titleBytes).trim();
										entity.setTitle(title);
										Log.i("lujingang", "title="+title);
										
										byte[] infoBytes=new byte[256];
										System.arraycopy(fileBytes, 128, infoBytes, 0, 256);
										String infoString=new String(infoBytes).trim();
										Log.i("lujingang", "information="+infoString);
										entity.setInformation(infoString);
										
										int startIndex=384;
										byte[] iconLenBytes=new byte[2];
										System.arraycopy(fileBytes, startIndex, iconLenBytes, 0, 2);
										int urlLen1=ByteUtil.bytesToShort(iconLenBytes, 0);
										startIndex+=2;
										if(!hasBytes(fileBytes, startIndex, urlLen1))
										{
											break;
										}
										if(urlLen1>0)
										{
											byte[] iconUrlBytes=new byte[urlLen1];
											System.arraycopy(fileBytes, startIndex, iconUrlBytes, 0, urlLen1);
											String url1=new String(iconUrlBytes);
											entity.setIconUrl(url1);
											Log.i("lujingang", "url1="+url1);
											
											startIndex+=urlLen1;
										}
										if(!hasBytes(fileBytes, startIndex, 2))
										{
											break;
										}
										byte[] contentLenBytes=new byte[2];
										System.arraycopy(fileBytes, startIndex, contentLenBytes, 0, 2);
										int contentLen=ByteUtil.bytesToShort(contentLenBytes, 0);										
										if(contentLen>0)
										{
											startIndex+=2;
											if(!hasBytes(fileBytes, startIndex, contentLen))
											{
												break;
											}
											byte[] contentUrlBytes=new byte[contentLen];
											System.arraycopy(fileBytes, startIndex, contentUrlBytes, 0, contentLen);
											String url2=new String(contentUrlBytes);
											Log.i("lujingang", "url2="+url2);
											entity.setContentUrl(url2);
										}
										
										break;
									// Types 10 and 11 carry the VIP id and the code id, which are
									// stored on vipUserEntity.
									case 10:
										try {
											String vipId = new String(fileBytes).trim();										
											vipUserEntity.setVIPID(vipId);
										} catch (Exception e) {
										}
										break;
									case 11:
										try {
											String codeId = new String(fileBytes).trim();										
											vipUserEntity.setVIP_code_ID(codeId);
										} catch (Exception e) {
										}
										break;
									}
								}

							}
						}
						// Accepted only while VIP is off, and the account must still have group
						// quota, maxGroupNum minus hasCreateGroupNum above 0. With a maximum of 5
						// and 4 created, VIP is switched on; with 5 and 5, a dialog states the
						// limit of 5.
						if (result==1) {
							if(vipState==0)
							{
								if(vipUserEntity.getMaxGroupNum()-vipUserEntity.getHasCreateGroupNum()>0){
									vipState = 1;
									iv_switch_vip_group.setImageResource(R.mipmap.switch_on_icon);
									tv_vip_info.setVisibility(View.GONE);
									vipUserId = VIPVerifyDialog.VIPId;
									vipCodeId = vipUserEntity.getVIP_code_ID();
									
									// The current message types decide how each VIP feature row
									// opens: 10 for SMS, 11 for email and 7 for alert. A row is
									// shown only when the VIP account in vipUserMap supports that
									// feature. With no map entry, only the alert row is hidden.
									boolean isSupportSMS=false;
									boolean isSupportEmail=false;
									boolean isSupportSMSAlert=false;
									for (int i=0;i<msgTypeList.size(); i++) {
										if(msgTypeList.get(i).getMessageType()==10)
										{
											isSupportSMS=true;
										}else if(msgTypeList.get(i).getMessageType()==11)
										{
											isSupportEmail=true;
										}else if(msgTypeList.get(i).getMessageType()==7)
										{
											isSupportSMSAlert=true;
										}
									}
									
									
									if(JNIMsgProxy.vipUserMap.get(""+vipUserId)!=null)
									{
										if(JNIMsgProxy.vipUserMap.get(""+vipUserId).isSupportAlert())
										{
											if(isSupportSMSAlert)
											{
												lay_basic_alert.setVisibility(View.VISIBLE);
												isUseAlert = true;
											}else{
												lay_basic_alert.setVisibility(View.VISIBLE);
											}
										}else
										{
											lay_basic_alert.setVisibility(View.GONE);
										}
										if(JNIMsgProxy.vipUserMap.get(""+vipUserId).isSupportSMS())
										{
											if(isSupportSMS)
											{
												iv_switch_sms.setImageResource(R.mipmap.switch_on_icon);
												tv_sms_info.setVisibility(View.GONE);
												lay_switch_sms.setVisibility(View.VISIBLE);
											}else
											{
												iv_switch_sms.setImageResource(R.mipmap.switch_off_icon);
												tv_sms_info.setVisibility(View.VISIBLE);
												lay_switch_sms.setVisibility(View.VISIBLE);
											}
										}else
										{
											
											lay_switch_sms.setVisibility(View.GONE);
											
										}
										if(JNIMsgProxy.vipUserMap.get(""+vipUserId).isSupportEmail())
										{
											if(isSupportEmail)
											{
												lay_switch_email.setVisibility(View.VISIBLE);
												iv_switch_email.setImageResource(R.mipmap.switch_on_icon);
												tv_email_info.setVisibility(View.GONE);
											}else
											{
												lay_switch_email.setVisibility(View.VISIBLE);
												iv_switch_email.setImageResource(R.mipmap.switch_off_icon);
												tv_email_info.setVisibility(View.VISIBLE);
											}
										}else
										{
											
											lay_switch_email.setVisibility(View.GONE);
											
										}
									}else
									{
										lay_basic_alert.setVisibility(View.GONE);
									}
									tv_vip_code.setText(vipUserId+"");
									
									
									// Reunification setup is offered for any VIP group except a
									// one-way type 9 group.
									if(groupEntity.getGroupType()!=9)
									{
										reunication_lay.setVisibility(View.VISIBLE);
									}else
									{
										reunication_lay.setVisibility(View.GONE);
									}
									
								}else
								{
									MyMessageDialog.Builder builder = new MyMessageDialog.Builder(CreateGroupMainActivity.this);
									builder.setCommentStr(getString(R.string.CreateGroupMainActivity_str17)+" "+vipUserEntity.getMaxGroupNum()+".");
									builder.setTitle(R.string.dialog_title);
									builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
										@Override
										public void onClick(final DialogInterface dialog, int which) {						
											dialog.dismiss();
										}												
									});
									builder.setNegtiveInVisiable(true);
									builder.create().show();
								}
							}
							
						}else if(result==5006)
						{
							// Results 5006 and 5007 each have their own message, and every other
							// result shows a generic one.
							MyMessageDialog.Builder builder = new MyMessageDialog.Builder(CreateGroupMainActivity.this);
							builder.setCommentStr(R.string.AddVipActivity_str4);
							builder.setTitle(R.string.dialog_title);
							builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(final DialogInterface dialog, int which) {						
									dialog.dismiss();
								}
							});
							builder.setNegtiveInVisiable(true);
							builder.create().show();
						}else if(result==5007)
						{
							MyMessageDialog.Builder builder = new MyMessageDialog.Builder(CreateGroupMainActivity.this);
							builder.setCommentStr(R.string.AddVipActivity_str5);
							builder.setTitle(R.string.dialog_title);
							builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(final DialogInterface dialog, int which) {						
									dialog.dismiss();
								}
							});
							builder.setNegtiveInVisiable(true);
							builder.create().show();
						}else{
							MyMessageDialog.Builder builder = new MyMessageDialog.Builder(CreateGroupMainActivity.this);
							builder.setCommentStr(R.string.AddVipActivity_str6);
							builder.setTitle(R.string.dialog_title);
							builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(final DialogInterface dialog, int which) {						
									dialog.dismiss();
								}
							});
							builder.setNegtiveInVisiable(true);
							builder.create().show();
						}
					}
				}else if (msg.what == 12) {
					
					// Shown only while this activity is Constants.mContext; any exception while
					// building or showing the dialog is swallowed.
					try {
						if(Constants.mContext!=null&&Constants.mContext instanceof CreateGroupMainActivity)
						{
							if(VIPVerifyDialog.myProgress != null&&VIPVerifyDialog.myProgress.isShowing())
							{
								VIPVerifyDialog.myProgress.dismiss();
							}
							MyMessageDialog.Builder builder = new MyMessageDialog.Builder(CreateGroupMainActivity.this);
							builder.setCommentStr(R.string.AddVipActivity_str6);
							builder.setTitle(R.string.dialog_title);
							builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(final DialogInterface dialog, int which) {						
									dialog.dismiss();
								}
							});
							builder.setNegtiveInVisiable(true);
							builder.create().show();
						}
					} catch (Exception e) {
					}

				}	

			}

		};

	}

	/** Queues each tip's local icon file for upload, once per file name; paths that are no local file are skipped. */
	private void queueTipFiles(List<TipTypeEntity> tips) {
		for (int j = 0; j < tips.size(); j++) {
			String tipFilePath = tips.get(j).getFilePath();
			if (tipFilePath != null && !tipFilePath.equals("")) {
				File file = new File(tipFilePath);
				boolean isexient = false;
				// Duplicates are detected by file name, not by path, so /a/x.png and /b/x.png
				// queue only the first. A tip whose file is missing is skipped, so the queue can
				// be shorter than the tip list.
				for (int k = 0; k < tipFiles.size(); k++) {
					if (tipFiles.get(k).getName().equals(file.getName())) {
						isexient = true;
					}
				}
				if (!isexient && file.exists()) {
					tipFiles.add(file);
				}
			}
		}
	}

	/**
	 * True when data is non-null and the range from offset up to offset plus length lies inside
	 * it. Writing the test as offset <= data.length - length keeps offset + length from
	 * overflowing. With 12 bytes, offset 9 and length 3 pass while length 4 fails. A negative
	 * length, such as one decoded from a signed short, always fails.
	 */
	private static boolean hasBytes(byte[] data, int offset, int length) {
		return data != null && offset >= 0 && length >= 0 && offset <= data.length - length;
	}

	/**
	 * Attaches the click and text listeners and creates myProgress, so handler branches that run
	 * before this point find myProgress null and skip it.
	 */
	private void initListeners() {
		iv_vip_tag2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {

				MyVIPDescribeInfoDialog.Builder builder = new MyVIPDescribeInfoDialog.Builder(CreateGroupMainActivity.this);
				builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, int which) {						
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		});
		// The progress dialog can be cancelled by back or an outside tap, which hides it without
		// stopping a submit in flight.
		myProgress = new LoadingDialog(this, R.layout.view_tips_loading2);

		myProgress.setCancelable(true);
		myProgress.setCanceledOnTouchOutside(true);

		iv_switch_basic_panic.setOnClickListener(this);
		reunication_lay.setOnClickListener(this);
		tip_lay.setOnClickListener(this);
		iv_switch_email.setOnClickListener(this);
		iv_switch_sms.setOnClickListener(this);

		iv_switch_gps_type.setOnClickListener(this);

		img_back.setOnClickListener(this);
		tv_common_right.setOnClickListener(this);

		linelay_add_managers.setOnClickListener(this);
		linelay_add_members.setOnClickListener(this);

		iv_switch_member_audit.setOnClickListener(this);

		lay_basic_alert.setOnClickListener(this);

		btn_delete_group.setOnClickListener(this);
		iv_switch_vip_group.setOnClickListener(this);
		iv_switch_one_way.setOnClickListener(this);

		// Keeps the static groupName trimmed and current on every keystroke, so change checks and
		// requests can use it without reading the field.
		et_group_name.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				groupName = s.toString().trim();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});


	}

    /**
     * One switch serves every registered control. Guarded controls ignore a second tap within 800
     * ms, each through its own timestamp field.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                if (System.currentTimeMillis() - clickTime7 < 800) {
                    return;
                }
                clickTime7 = System.currentTimeMillis();
                onBackPressed();
                break;
            case R.id.iv_switch_member_audit:
                if (isMemberAudit) {
                    isMemberAudit = false;
                    iv_switch_member_audit.setImageResource(R.mipmap.switch_off_icon);
                    tv_member_audit_info.setText(R.string.CreateGroupMainActivity_str42);
                } else {
                    isMemberAudit = true;
                    iv_switch_member_audit.setImageResource(R.mipmap.switch_on_icon);
                    tv_member_audit_info.setText(R.string.CreateGroupMainActivity_str40);
                }
                break;
            // The switch state is derived again from msgTypeList first: any type 8 entry means
            // panic is on. Turning it off removes one type 8 entry, forces GPS off and hides the
            // GPS row. Turning it on adds a type 8 entry with operate type 1 and shows the GPS row
            // but leaves gpsState unchanged.
            case R.id.iv_switch_basic_panic:
                for (int i = 0; i < msgTypeList.size(); i++) {
                    if (msgTypeList.get(i).getMessageType() == 8) {
                        isUsePanic = true;
                    }
                }
                if (isUsePanic) {
                    iv_switch_basic_panic.setImageResource(R.mipmap.switch_off_icon);
                    tv_panic_switch_info.setText(R.string.CreateGroupMainActivity_str66);
                    isUsePanic = false;
                    for (int i = 0; i < msgTypeList.size(); i++) {
                        if (msgTypeList.get(i).getMessageType() == 8) {
                            msgTypeList.remove(i);
                            break;
                        }
                    }
                    gpsState = 0;
                    lay_switch_gps_state.setVisibility(View.GONE);
                    iv_switch_gps_type.setImageResource(R.mipmap.switch_off_icon);
                    tv_gps_permission_info.setText(R.string.CreateGroupMainActivity_str43);
                } else {
                    iv_switch_basic_panic.setImageResource(R.mipmap.switch_on_icon);
                    tv_panic_switch_info.setText(R.string.CreateGroupMainActivity_str62);
                    tv_gps_permission_info.setText(R.string.CreateGroupMainActivity_str43);

                    GroupMessageType groupMessageType = new GroupMessageType();
                    groupMessageType.setMessageType(8);
                    groupMessageType.setOperateType(1);
                    msgTypeList.add(groupMessageType);
                    lay_switch_gps_state.setVisibility(View.VISIBLE);
                    isUsePanic = true;
                }
                break;
            // Keeps gpsState and groupEntity's GPS state in step so both change checks and
            // requests see the same value.
            case R.id.iv_switch_gps_type:
                if (gpsState == 0) {
                    gpsState = 1;
                    groupEntity.setGpsState((byte) 1);
                    iv_switch_gps_type.setImageResource(R.mipmap.switch_on_icon);
                    tv_gps_permission_info.setText(R.string.CreateGroupMainActivity_str41);
                } else {
                    gpsState = 0;
                    groupEntity.setGpsState((byte) 0);
                    iv_switch_gps_type.setImageResource(R.mipmap.switch_off_icon);
                    tv_gps_permission_info.setText(R.string.CreateGroupMainActivity_str43);
                }
                break;
            case R.id.lay_basic_alert:
                Intent intent = new Intent();
                intent.putExtras(new Bundle());
                intent.setClass(CreateGroupMainActivity.this, GroupBasicAlertTypeActivity.class);
                startActivityForResult(intent, REQUEST_CODE_BASIC_ALERT);
                break;
            // Type 2 opens the person picker for managers and type 3 for members. A RESULT_OK from
            // either closes this screen as well, through onActivityResult.
            case R.id.linelay_add_managers:
                if (System.currentTimeMillis() - clickTime12 < 800) {
                    return;
                }
                clickTime12 = System.currentTimeMillis();
                Intent add_managers_intent = new Intent();
                add_managers_intent.putExtra("type", 2);
                add_managers_intent.setClass(CreateGroupMainActivity.this, GroupAddPersonActivity.class);
                startActivityForResult(add_managers_intent, REQUEST_CODE_EDIT_MANAGERS);
                break;
            case R.id.linelay_add_members:
                if (System.currentTimeMillis() - clickTime13 < 800) {
                    return;
                }
                clickTime13 = System.currentTimeMillis();
                Intent add_members_intent = new Intent();
                add_members_intent.putExtra("type", 3);
                add_members_intent.setClass(CreateGroupMainActivity.this, GroupAddPersonActivity.class);
                startActivityForResult(add_members_intent, REQUEST_CODE_EDIT_MEMBERS);
                break;

            // Checks run in order, and each failure stops with a dialog: busy flag, empty name,
            // offline, member limit, plus the group quota in create mode. After that the upload
            // chain or the group request starts, as the branches below describe.
            case R.id.tv_send:
                if (System.currentTimeMillis() - clickTime9 < 800) {
                    return;
                }
                clickTime9 = System.currentTimeMillis();

                if (isCreateing) {
                    return;
                }

                String group_name = et_group_name.getText().toString().trim();
                if (group_name == null || "".equals(group_name)) {
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(CreateGroupMainActivity.this);
                    builder.setCommentStr(R.string.notice_str139);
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

                if (Constants.isOffline) {
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(CreateGroupMainActivity.this);
                    builder.setCommentStr(R.string.network_error);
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


                // Managers plus members are checked against the VIP account's maximum when VIP is
                // on, otherwise against the ordinary user's. For example, 1 manager and 200
                // members make 201, which with a limit of 200 shows a dialog quoting 200.
                int addmambers = memberUserEntities.size() + managementUserEntities.size();
                if (vipState == 1) {
                    int maxgroup = vipUserEntity.getMaxGroupMembersNum();
                    if (addmambers > maxgroup) {
                        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(CreateGroupMainActivity.this);
                        builder.setCommentStr(getString(R.string.CreateGroupMainActivity_str13) + " " + maxgroup + ".");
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
                    int maxgroup = MainActivity.ordinaryUser.getMaxGroupMembersNum();
                    if (addmambers > maxgroup) {
                        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(CreateGroupMainActivity.this);
                        builder.setCommentStr(getString(R.string.CreateGroupMainActivity_str13) + " " + maxgroup + ".");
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


                // Tips are read from tips/0 for a normal group and from tips/<vipUserId> for a VIP
                // group, both under the account's JalsaTec folder.
                if (vipUserId == null || vipUserId.trim().equals("")) {
                    String xmlpath = Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/tips/0/tips.xml";
                    File file = new File(xmlpath);
                    // A missing tips.xml starts a download unless one is already running, and
                    // tipFileEntities then keeps its previous content for this submit. Otherwise
                    // the file is read into tipFileEntities.
                    if (!file.exists() && !GetNormalTIPsInfoThread.isRunnng) {
                        try {
                            GetNormalTIPsInfoThread getNormalTIPsInfoThread = new GetNormalTIPsInfoThread();
                            getNormalTIPsInfoThread.start(MainActivity.ordinaryUser.getTipAllFileUrl(),MainActivity.ordinaryUser.getTipAllFileTimestamp());
                        } catch (Exception e) {
                        }
                    } else {
                        ReadXmlFile readXml = new ReadXmlFile();
                        tipFileEntities = readXml.readTipFileList(file, -1);
                    }
                } else {
                    String xmlpath = Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/tips/" + vipUserId + "/tips.xml";
                    File file = new File(xmlpath);
                    // The VIP variant downloads per VIP id. Without a vipUserMap entry it asks
                    // instead for the VIP info of ChatActivity's group, but only while online.
                    if (!file.exists() && GetVIP_TIPs_InfoThread.downingVIPs.get("" + vipUserId) == null) {
                        try {
                            GetVIP_TIPs_InfoThread getVIP_tips = new GetVIP_TIPs_InfoThread();
                            UserEntity userEntity = JNIMsgProxy.vipUserMap.get("" + vipUserId);
                            if (userEntity != null) {
                                getVIP_tips.start(userEntity.getTipAllFileUrl(), userEntity.getTipAllFileTimestamp(),"" + vipUserId);
                            } else {
                                if (!Constants.isOffline) {
                                    if (ChatActivity.groupEntity != null) {
                                        MsgHandler.vip_Infor_req(ChatActivity.groupEntity.getGroupId());
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                    } else {
                        ReadXmlFile readXml = new ReadXmlFile();
                        tipFileEntities = readXml.readTipFileList(file, -1);
                    }
                }

                // Create mode. The quota check uses the VIP account's counters when VIP is on.
                if (!isEditGroup) {
                    isUploadingReunificationFile=false;
                    if (vipState == 1) {
                        if (vipUserEntity.getHasCreateGroupNum() >= vipUserEntity.getMaxGroupNum()) {
                            int maxnum = vipUserEntity.getMaxGroupNum();
                            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(CreateGroupMainActivity.this);
                            builder.setCommentStr(getString(R.string.CreateGroupMainActivity_str17) + " " + maxnum + ".");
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
                        // Ordinary quota counts the groups in NoticeGroupsActivity.list whose role
                        // type is 2. With three such groups and a maximum of 3, creation is
                        // blocked.
                        int hasCreateNum = 0;
                        for (int i = 0; i < NoticeGroupsActivity.list.size(); i++) {
                            if (NoticeGroupsActivity.list.get(i).getGroupRoleType() == 2) {
                                hasCreateNum++;
                            }
                        }

                        if (hasCreateNum >= MainActivity.ordinaryUser.getMaxGroupNum()) {
                            int maxnum = MainActivity.ordinaryUser.getMaxGroupNum();
                            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(CreateGroupMainActivity.this);
                            builder.setCommentStr(getString(R.string.CreateGroupMainActivity_str17) + " " + maxnum + ".");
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

                    // From here the submit is in flight: the timer runs, and isCreateing blocks
                    // repeats until a reply branch clears it.
                    MsgManager.startTimerTaskMsg(MsgUtil.NOTICE_CREATE_REQ);

                    isCreateing = true;

                    // Alert entries are kept only when message type 7 is selected; otherwise the
                    // static alert list is emptied before the request is built.
                    isUseAlert = false;
                    for (int i = 0; i < msgTypeList.size(); i++) {
                        if (msgTypeList.get(i).getMessageType() == 7) {
                            isUseAlert = true;
                        }
                    }

                    if (!isUseAlert) {
                        if (alertEntities != null) {
                            alertEntities.clear();
                        }
                    }

                    byte[] filebyte = new byte[1 + 2 + 64];
                    byte[] filetype = new byte[]{1};
                    byte[] pathlen = ByteUtil.shortToByte((short) 64);

                    String uploadFileName=Constants.shortNum+"_"+System.currentTimeMillis()+".xml";
                    Log.i("zhujian", "fileName.getBytes().length:" + uploadFileName.getBytes().length);

                    byte[] fileName=uploadFileName.getBytes();
                    System.arraycopy(filetype, 0, filebyte, 0, 1);
                    System.arraycopy(pathlen, 0, filebyte, 1, pathlen.length);
                    System.arraycopy(fileName, 0, filebyte, 1 + pathlen.length, fileName.length);

                    List<byte[]> infor = new ArrayList<byte[]>();
                    infor.add(filebyte);

                    if (myProgress != null) {
                        myProgress.setMessage(getString(R.string.notice_str199));
                        myProgress.show();
                    }

                    // The upload queue is rebuilt from scratch. Tips whose file path equals a file
                    // name in tips.xml get that file's URL, and then every tip's existing local
                    // icon is queued.
                    tipFiles.clear();
                    for (int i = 0; i < tipFileEntities.size(); i++) {
                        TipFileEntity tipFileEntity = tipFileEntities.get(i);
                        for (int j = 0; j < tipTypeEntities.size(); j++) {
                            if (tipFileEntity.getFileName().equals(tipTypeEntities.get(j).getFilePath())) {
                                tipTypeEntities.get(j).setUrl(tipFileEntity.getUrl());
                            }
                        }
                    }

                    queueTipFiles(tipTypeEntities);

                    // With icons queued: if the student selection changed and some students remain
                    // selected, the student XML goes first and the icons follow through the what 1
                    // chain. Otherwise the first icon is announced right away. Either way, what 2
                    // sends the group request once the queue empties.
                    if (tipFiles.size()>0 && tipFiles.get(0).exists()) {

                        CreateXml xml=new CreateXml();

                        // The selection counts as changed when the two key sets differ in either
                        // direction. Old {a, b} against selected {a, c} is changed because b is
                        // missing, while old {a} against {a} is not. No selection for the school
                        // while old nodes exist is also a change.
                        isReunificationStudentsChanged=false;
                        Map<String , TreeNode > selectedStudentIds= selectSchoolStudentIds.get(reunificationSchoolName);
                        if(selectedStudentIds!=null){
                            for(String nodeKey:oldReunificationStudentNodes.keySet()){
                                if(selectedStudentIds.get(nodeKey)==null){
                                    isReunificationStudentsChanged=true;
                                    break;
                                }
                            }

                            if(!isReunificationStudentsChanged){
                                for(String selectNodeKey:selectedStudentIds.keySet()){
                                    if(oldReunificationStudentNodes.get(selectNodeKey)==null){
                                        isReunificationStudentsChanged=true;
                                        break;
                                    }
                                }
                            }
                        }else{
                            if(oldReunificationStudentNodes.size()>0) {
                                isReunificationStudentsChanged = true;
                            }
                        }

                        if(isReunificationStudentsChanged){
                            Map<String ,TreeNode > reunificationStudentNodes=  selectSchoolStudentIds.get(reunificationSchoolName);
                            List<TreeNode> delStudents=new ArrayList<>();
                            if(reunificationStudentNodes!=null) {
                                for (String url : reunificationStudentNodes.keySet()) {
                                    delStudents.add(reunificationStudentNodes.get(url));
                                }
                            }

                            if(delStudents.size()>0) {
                                // Writes the selected nodes to an XML file named with the group
                                // id. If no file exists afterwards, the progress dialog closes and
                                // the submit ends here.
                                reunificationfFilePath = xml.saveReunificationStudentsXml(delStudents, "temp_reunification_student","" + groupEntity.getGroupId());
                                File tempFile=new File(reunificationfFilePath);
                                if(tempFile.exists()){
                                    List<byte[]> reunificationFileInfor = new ArrayList<byte[]>();
                                    byte[] addreunificationfilename = tempFile.getName().getBytes();
                                    IoBuffer buffer1 = IoBuffer.allocate(10);
                                    buffer1.setAutoExpand(true);
                                    buffer1.put((byte) 1);
                                    buffer1.put(ByteUtil.shortToByte((short) addreunificationfilename.length));
                                    buffer1.put(addreunificationfilename);
                                    byte[] addreunificationfilenamebuffer = buffer1.array();
                                    int addreunificationfilenamebufferLen = buffer1.position();
                                    byte[] addreunificationfile = new byte[addreunificationfilenamebufferLen];
                                    System.arraycopy(addreunificationfilenamebuffer, 0, addreunificationfile, 0, addreunificationfilenamebufferLen);
                                    reunificationFileInfor.add(addreunificationfile);

                                    // Set before the request so the what 1 branch sends the
                                    // returned URL to the XML upload.
                                    isUploadingReunificationFile=true;

                                    notice_group_file_add_req(reunificationFileInfor);
                                    return;
                                }else {
                                    if(myProgress!=null&&myProgress.isShowing()){
                                        myProgress.dismiss();
                                    }
                                    Log.i("lujingang","reunification文件保存失败2027");
                                    return;
                                }
                            }else{
                                // A change that leaves no students selected clears the stored URL
                                // instead of uploading a file, and the first icon is announced.
                                reunificationStudentUrl="";
                                isUploadingReunificationFile=false;

                                List<byte[]> reunificationFileInfor = new ArrayList<byte[]>();
                                byte[]addreunificationfilename=tipFiles.get(0).getName().getBytes();
                                IoBuffer buffer1 = IoBuffer.allocate(10);
                                buffer1.setAutoExpand(true);
                                buffer1.put((byte) 1);
                                buffer1.put(ByteUtil.shortToByte((short) addreunificationfilename.length));
                                buffer1.put(addreunificationfilename);
                                byte[] addreunificationfilenamebuffer = buffer1.array();
                                int addreunificationfilenamebufferLen = buffer1.position();
                                byte[] addreunificationfile=new byte[addreunificationfilenamebufferLen];
                                System.arraycopy(addreunificationfilenamebuffer,0,addreunificationfile,0,addreunificationfilenamebufferLen);
                                reunificationFileInfor.add(addreunificationfile);

                                notice_group_file_add_req(reunificationFileInfor);
                                return;
                            }
                        }else{
                            List<byte[]> reunificationFileInfor = new ArrayList<byte[]>();
                            byte[]addreunificationfilename=tipFiles.get(0).getName().getBytes();
                            IoBuffer buffer1 = IoBuffer.allocate(10);
                            buffer1.setAutoExpand(true);
                            buffer1.put((byte) 1);
                            buffer1.put(ByteUtil.shortToByte((short) addreunificationfilename.length));
                            buffer1.put(addreunificationfilename);
                            byte[] addreunificationfilenamebuffer = buffer1.array();
                            int addreunificationfilenamebufferLen = buffer1.position();
                            byte[] addreunificationfile=new byte[addreunificationfilenamebufferLen];
                            System.arraycopy(addreunificationfilenamebuffer,0,addreunificationfile,0,addreunificationfilenamebufferLen);
                            reunificationFileInfor.add(addreunificationfile);
                            notice_group_file_add_req(reunificationFileInfor);
                        }


                    }else{
                        // No icons queued: the same student check runs, and without an XML to send
                        // the group request is built right here instead of through what 2. In
                        // create mode newGroupId is 0, so operateCreateGroupData takes its create
                        // branch, which returns true.
                        CreateXml xml=new CreateXml();

                        isReunificationStudentsChanged=false;
                        Map<String , TreeNode > selectedStudentIds= selectSchoolStudentIds.get(reunificationSchoolName);
                        if(selectedStudentIds!=null){
                            for(String nodeKey:oldReunificationStudentNodes.keySet()){
                                if(selectedStudentIds.get(nodeKey)==null){
                                    isReunificationStudentsChanged=true;
                                    break;
                                }
                            }

                            if(!isReunificationStudentsChanged){
                                for(String selectNodeKey:selectedStudentIds.keySet()){
                                    if(oldReunificationStudentNodes.get(selectNodeKey)==null){
                                        isReunificationStudentsChanged=true;
                                        break;
                                    }
                                }
                            }
                        }else{
                            if(oldReunificationStudentNodes.size()>0) {
                                isReunificationStudentsChanged = true;
                            }
                        }

                        if(isReunificationStudentsChanged){
                            Map<String ,TreeNode > reunificationStudentNodes=  selectSchoolStudentIds.get(reunificationSchoolName);
                            List<TreeNode> delStudents=new ArrayList<>();
                            if(reunificationStudentNodes!=null) {
                                for (String url : reunificationStudentNodes.keySet()) {
                                    delStudents.add(reunificationStudentNodes.get(url));
                                }
                            }

                            if(delStudents.size()>0) {
                                reunificationfFilePath = xml.saveReunificationStudentsXml(delStudents, "temp_reunification_student","" + groupEntity.getGroupId());
                                File tempFile=new File(reunificationfFilePath);
                                if(tempFile.exists()){
                                    List<byte[]> reunificationFileInfor = new ArrayList<byte[]>();
                                    byte[] addreunificationfilename = tempFile.getName().getBytes();
                                    IoBuffer buffer1 = IoBuffer.allocate(10);
                                    buffer1.setAutoExpand(true);
                                    buffer1.put((byte) 1);
                                    buffer1.put(ByteUtil.shortToByte((short) addreunificationfilename.length));
                                    buffer1.put(addreunificationfilename);
                                    byte[] addreunificationfilenamebuffer = buffer1.array();
                                    int addreunificationfilenamebufferLen = buffer1.position();
                                    byte[] addreunificationfile = new byte[addreunificationfilenamebufferLen];
                                    System.arraycopy(addreunificationfilenamebuffer, 0, addreunificationfile, 0, addreunificationfilenamebufferLen);
                                    reunificationFileInfor.add(addreunificationfile);

                                    isUploadingReunificationFile=true;
                                    notice_group_file_add_req(reunificationFileInfor);
                                    return;
                                }else {
                                    if(myProgress!=null&&myProgress.isShowing()){
                                        myProgress.dismiss();
                                    }
                                    Log.i("lujingang","reunification文件保存失败2181");
                                    return;
                                }
                            }else{
                                reunificationStudentUrl="";
                                isUploadingReunificationFile=false;
                                //request ids
                                if (!operateCreateGroupData(gpsState)) {
                                    if (myProgress != null && myProgress.isShowing()) {
                                        myProgress.dismiss();
                                    }
                                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(CreateGroupMainActivity.this);
                                    builder.setCommentStr(R.string.CreateGroupMainActivity_str9);
                                    builder.setTitle(R.string.dialog_title);
                                    builder.setNegtiveInVisiable(true);
                                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.create().show();
                                }
                                return;
                            }
                        }else{
                            //request ids
                            if (!operateCreateGroupData(gpsState)) {
                                if (myProgress != null && myProgress.isShowing()) {
                                    myProgress.dismiss();
                                }
                                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(CreateGroupMainActivity.this);
                                builder.setCommentStr(R.string.CreateGroupMainActivity_str9);
                                builder.setTitle(R.string.dialog_title);
                                builder.setNegtiveInVisiable(true);
                                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.create().show();
                            }
                        }


                    }
                } else {
                    //edit

                    isUploadingReunificationFile=false;

                    // Edit mode: the timer and progress dialog start before any check, and
                    // changedMambers is collected for a possible member edit request.
                    MsgManager.startTimerTaskMsg(MsgUtil.NOTICE_CREATE_REQ);
                    if (myProgress != null) {
                        myProgress.setMessage(getString(R.string.notice_str199));
                        myProgress.show();
                    }


                    Set<String> keys = changedMambers.keySet();
                    Iterator<String> keysIterator = keys.iterator();
                    List<UserEntity> list = new ArrayList<UserEntity>();
                    while (keysIterator.hasNext()) {
                        String id = keysIterator.next();
                        UserEntity userEntity = changedMambers.get(id);
                        Log.i("lujingang", "changed id=" + userEntity.getUserId() + "type=" + (int) userEntity.getOperateType());
                        list.add(userEntity);
                    }

                    // Only tips of the original group are visited. An original tip with no edited
                    // match by trimmed name is kept as it is, a match flagged isChanged is
                    // replaced by the edited entry, and an unchanged match is left out. Tips added
                    // during the edit are not visited, so their icons are not queued here.
                    tipFiles.clear();
                    List<TipTypeEntity> groupTipTypes = ChatActivity.groupEntity.getTipTyps();
                    List<TipTypeEntity> tipTypeEntityList = new ArrayList<>();
                    for (int i = 0; i < groupTipTypes.size(); i++) {
                        TipTypeEntity tip = groupTipTypes.get(i);

                        boolean isFind = false;
                        boolean isChanged = false;
                        TipTypeEntity entity = null;
                        for (int j = 0; j < tipTypeEntities.size(); j++) {
                            entity = tipTypeEntities.get(j);
                            if (entity.getTipName().trim().equals(tip.getTipName().trim())) {
                                isFind = true;
                                isChanged = entity.isChanged();
                                break;
                            }
                        }

                        if (!isFind) {
                            tipTypeEntityList.add(tip);
                        } else {
                            if (isChanged) {
                                if (entity != null) {
                                    tipTypeEntityList.add(entity);
                                }
                            }
                        }
                    }


                    for (int i = 0; i < tipFileEntities.size(); i++) {
                        TipFileEntity tipFileEntity = tipFileEntities.get(i);
                        for (int j = 0; j < tipTypeEntities.size(); j++) {
                            if (tipFileEntity.getFileName().equals(tipTypeEntities.get(j).getFilePath())) {
                                tipTypeEntities.get(j).setUrl(tipFileEntity.getUrl());
                            }
                        }
                    }

                    queueTipFiles(tipTypeEntityList);

                    CreateXml xml=new CreateXml();
                    Map<String , TreeNode > selectedStudentIds= selectSchoolStudentIds.get(reunificationSchoolName);
                    if(selectedStudentIds!=null){
                        for(String nodeKey:oldReunificationStudentNodes.keySet()){
                            if(selectedStudentIds.get(nodeKey)==null){
                                isReunificationStudentsChanged=true;
                                break;
                            }
                        }

                        if(!isReunificationStudentsChanged){
                            for(String selectNodeKey:selectedStudentIds.keySet()){
                                if(oldReunificationStudentNodes.get(selectNodeKey)==null){
                                    isReunificationStudentsChanged=true;
                                    break;
                                }
                            }
                        }
                    }else{
                        if(oldReunificationStudentNodes.size()>0) {
                            isReunificationStudentsChanged = true;
                        }
                    }

                   // An empty stored URL counts as a change, so whenever students are selected a
                   // fresh student XML is written and sent. If that XML cannot be written, the
                   // submit stops and the timer is cancelled.
                   if(isReunificationStudentsChanged||reunificationStudentUrl==null||reunificationStudentUrl.equals("")){
                       isReunificationStudentsChanged=true;
                       Map<String ,TreeNode > reunificationStudentNodes=  selectSchoolStudentIds.get(reunificationSchoolName);
                       List<TreeNode> delStudents=new ArrayList<>();
                       if(reunificationStudentNodes!=null) {
                           for (String url : reunificationStudentNodes.keySet()) {
                               delStudents.add(reunificationStudentNodes.get(url));
                           }
                       }
                       if(delStudents.size()>0) {
                           reunificationfFilePath = xml.saveReunificationStudentsXml(delStudents, "temp_reunification_student","" + groupEntity.getGroupId());
                           if(!new File(reunificationfFilePath).exists()){
                               if(myProgress!=null&&myProgress.isShowing()){
                                   myProgress.dismiss();
                               }
                               MsgManager.stopTimerTaskMsg(MsgUtil.NOTICE_CREATE_REQ);
                               return;
                           }
                       }else{
                           reunificationStudentUrl="";
                           isUploadingReunificationFile=false;
                       }
                   }
                   // reunificationfFilePath may still be empty, and a File for an empty path never
                   // exists, so the XML is sent only after a save has produced a file.
                   File tempFile=new File(reunificationfFilePath);
                    if(isReunificationStudentsChanged&&tempFile.exists()) {
                        List<byte[]> reunificationFileInfor = new ArrayList<byte[]>();
                        byte[] addreunificationfilename = tempFile.getName().getBytes();
                        IoBuffer buffer1 = IoBuffer.allocate(10);
                        buffer1.setAutoExpand(true);
                        buffer1.put((byte) 1);
                        buffer1.put(ByteUtil.shortToByte((short) addreunificationfilename.length));
                        buffer1.put(addreunificationfilename);
                        byte[] addreunificationfilenamebuffer = buffer1.array();
                        int addreunificationfilenamebufferLen = buffer1.position();
                        byte[] addreunificationfile = new byte[addreunificationfilenamebufferLen];
                        System.arraycopy(addreunificationfilenamebuffer, 0, addreunificationfile, 0, addreunificationfilenamebufferLen);
                        reunificationFileInfor.add(addreunificationfile);

                        isUploadingReunificationFile=true;
                        notice_group_file_add_req(reunificationFileInfor);
                        return;
                    }else{
                        // Otherwise the first queued icon is announced. With nothing to upload,
                        // the group request is built directly below.
                        if (tipFiles.size()>0&&tipFiles.get(0).exists()) {
                            List<byte[]> reunificationFileInfor = new ArrayList<byte[]>();
                            byte[]addreunificationfilename=tipFiles.get(0).getName().getBytes();
                            IoBuffer buffer1 = IoBuffer.allocate(10);
                            buffer1.setAutoExpand(true);
                            buffer1.put((byte) 1);
                            buffer1.put(ByteUtil.shortToByte((short) addreunificationfilename.length));
                            buffer1.put(addreunificationfilename);
                            byte[] addreunificationfilenamebuffer = buffer1.array();
                            int addreunificationfilenamebufferLen = buffer1.position();
                            byte[] addreunificationfile=new byte[addreunificationfilenamebufferLen];
                            System.arraycopy(addreunificationfilenamebuffer,0,addreunificationfile,0,addreunificationfilenamebufferLen);
                            reunificationFileInfor.add(addreunificationfile);
                            notice_group_file_add_req(reunificationFileInfor);
                            return;
                        }
                        Log.i("lujingang","operateCreateGroupData 1036");

                    }



                    //request ids
                    if (!operateCreateGroupData(gpsState)) {
                        // Reached when operateCreateGroupData found no group setting changed.
                        // Member edits alone then go out through notice_group_member_edit_req;
                        // with no member edits either, the user is told nothing changed and the
                        // submit is reset.
                        if (list.size() > 0) {
                            Log.i("lujingang","notice_group_member_edit_req");
                            MsgHandler.notice_group_member_edit_req(ByteUtil.longToByte(groupEntity.getGroupId()), list);
                        } else {

                            if (myProgress != null && myProgress.isShowing()) {
                                myProgress.dismiss();
                            }
                            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(CreateGroupMainActivity.this);
                            builder.setCommentStr(R.string.CreateGroupMainActivity_str9);
                            builder.setTitle(R.string.dialog_title);
                            builder.setNegtiveInVisiable(true);
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();

                            isCreateing = false;
                            MsgManager.stopTimerTaskMsg(MsgUtil.NOTICE_CREATE_REQ);
                        }
                    }
                }
                break;
            case R.id.tip_lay:
                if (System.currentTimeMillis() - clickTime6 < 800) {
                    return;
                }
                clickTime6 = System.currentTimeMillis();
                Intent select_tip_intent = new Intent(CreateGroupMainActivity.this, TipCreateActivity.class);
                startActivity(select_tip_intent);
                break;
            case R.id.reunication_lay:
                if (System.currentTimeMillis() - clickTime25 < 800) {
                    return;
                }
                clickTime25 = System.currentTimeMillis();
                Intent intent_reunification = new Intent(CreateGroupMainActivity.this, ReunificationSettingActivity.class);
                startActivity(intent_reunification);
                break;
            // Blocked while a reunification is ongoing for this group. Turning it on sets type 9
            // and hides the panic, GPS and reunification rows. Turning it off sets type 1 whatever
            // the type was before, shows the panic, GPS and tip rows, and shows the reunification
            // row only with VIP.
            case R.id.iv_switch_one_way:
                if (groupEntity != null && MainActivity.ongoingReunification.get("" + groupEntity.getGroupId()) != null) {
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(CreateGroupMainActivity.this);
                    builder.setCommentStr(R.string.CreateGroupMainActivity_str68);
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
                if (oneWayType == 0) {
                    oneWayType = 1;
                    groupType = 9;
                    groupEntity.setGroupType((byte) 9);
                    iv_switch_one_way.setImageResource(R.mipmap.switch_on_icon);
                    tv_one_way_info.setText(R.string.CreateGroupMainActivity_str44);
                    tv_one_way_info.setVisibility(View.VISIBLE);
                    lay_basic_panic.setVisibility(View.GONE);
                    panic_split_view.setVisibility(View.GONE);
                    lay_switch_gps_state.setVisibility(View.GONE);
                    reunication_lay.setVisibility(View.GONE);
                } else {
                    groupType = 1;
                    groupEntity.setGroupType((byte) 1);
                    oneWayType = 0;
                    iv_switch_one_way.setImageResource(R.mipmap.switch_off_icon);
                    tv_one_way_info.setText(R.string.CreateGroupMainActivity_str54);
                    lay_basic_panic.setVisibility(View.VISIBLE);
                    panic_split_view.setVisibility(View.VISIBLE);
                    lay_switch_gps_state.setVisibility(View.VISIBLE);
                    tip_lay.setVisibility(View.VISIBLE);
                    if (vipState == 1) {
                        reunication_lay.setVisibility(View.VISIBLE);
                    }

                }
                break;
            // Blocked only while the user is inside a group with an ongoing reunification. Turning
            // VIP on opens VIPVerifyDialog, and the what 11 reply is what switches vipState.
            // Turning it off clears the VIP id, the limits and the SMS, email and alert rows
            // immediately.
            case R.id.iv_switch_vip_group:
                if (System.currentTimeMillis() - clickTime2 < 800) {
                    return;
                }
                clickTime2 = System.currentTimeMillis();
                if (Constants.isInGroup && groupEntity != null && MainActivity.ongoingReunification.get("" + groupEntity.getGroupId()) != null) {
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(CreateGroupMainActivity.this);
                    builder.setCommentStr(R.string.CreateGroupMainActivity_str39);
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
                if (vipState == 0) {
                    VIPVerifyDialog.Builder builder = new VIPVerifyDialog.Builder(CreateGroupMainActivity.this);
                    builder.setTitle(R.string.CreateGroupMainActivity_str12);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // isHidden false means the layout listener saw the keyboard open, so
                            // it is toggled closed before the dialog is dismissed.
                            if (!isHidden) {
                                isHidden = true;
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.toggleSoftInput(0,
                                        InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                            dialog.dismiss();
                        }
                    });

                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (!isHidden) {
                                isHidden = true;
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.toggleSoftInput(0,
                                        InputMethodManager.HIDE_NOT_ALWAYS);
                            }

                            dialog.dismiss();
                        }
                    });
                    Dialog dialog = builder.create();
                    dialog.setCancelable(false);
                    try {
                        // Business accounts get the field prefilled with the account text after
                        // its last '@'. An account without '@' is used whole, because lastIndexOf
                        // returns -1.
                        if (BusinessMainActivity.hasBusiness) {
                            builder.initEditText(Constants.account.substring(Constants.account.lastIndexOf("@") + 1));
                        }
                    } catch (Exception e) {
                    }
                    dialog.show();
                    // The keyboard is raised 200 ms after the dialog shows, and cancel in finally
                    // stops the Timer once its single task has run.
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            try {
                                builder.showKeyBoard();
                            } catch (Exception es) {
                            } finally {
                                timer.cancel();
                            }
                        }
                    }, 200);
                } else {
                    vipState = 0;
                    iv_switch_vip_group.setImageResource(R.mipmap.switch_off_icon);
                    tv_vip_info.setVisibility(View.VISIBLE);
                    vipUserEntity = new UserEntity();
                    vipUserId = "";
                    vipCodeId = "";
                    tv_vip_code.setText("");
                    reunication_lay.setVisibility(View.GONE);

                    iv_switch_sms.setImageResource(R.mipmap.switch_off_icon);
                    tv_sms_info.setVisibility(View.VISIBLE);
                    iv_switch_email.setImageResource(R.mipmap.switch_off_icon);
                    tv_email_info.setVisibility(View.VISIBLE);
                    lay_switch_email.setVisibility(View.GONE);
                    lay_switch_sms.setVisibility(View.GONE);
                    lay_basic_alert.setVisibility(View.GONE);
                }
                break;
            // Adds a type 10 entry when none exists, or removes the first one when switched off;
            // isSmsOpen follows the switch.
            case R.id.iv_switch_sms:
                if (isSmsOpen) {
                    isSmsOpen = false;
                    iv_switch_sms.setImageResource(R.mipmap.switch_off_icon);
                    tv_sms_info.setVisibility(View.VISIBLE);
                    for (int i = 0; i < msgTypeList.size(); i++) {
                        if (msgTypeList.get(i).getMessageType() == 10) {
                            msgTypeList.remove(i);
                            break;
                        }
                    }
                } else {
                    isSmsOpen = true;
                    iv_switch_sms.setImageResource(R.mipmap.switch_on_icon);
                    tv_sms_info.setVisibility(View.GONE);

                    boolean isFind = false;
                    for (int i = 0; i < msgTypeList.size(); i++) {
                        if (msgTypeList.get(i).getMessageType() == 10) {
                            isFind = true;
                        }
                    }

                    if (!isFind) {
                        GroupMessageType groupMessageType = new GroupMessageType();
                        groupMessageType.setMessageType(10);
                        groupMessageType.setOperateType(1);
                        msgTypeList.add(groupMessageType);
                    }
                }
                break;
            // Same handling as SMS, with message type 11 and isEmailOpen.
            case R.id.iv_switch_email:
                if (isEmailOpen) {
                    isEmailOpen = false;
                    iv_switch_email.setImageResource(R.mipmap.switch_off_icon);
                    tv_email_info.setVisibility(View.VISIBLE);
                    for (int i = 0; i < msgTypeList.size(); i++) {
                        if (msgTypeList.get(i).getMessageType() == 11) {
                            msgTypeList.remove(i);
                            break;
                        }
                    }
                } else {
                    isEmailOpen = true;
                    iv_switch_email.setImageResource(R.mipmap.switch_on_icon);
                    tv_email_info.setVisibility(View.GONE);

                    boolean isFind = false;
                    for (int i = 0; i < msgTypeList.size(); i++) {
                        if (msgTypeList.get(i).getMessageType() == 11) {
                            isFind = true;
                        }
                    }

                    if (!isFind) {
                        GroupMessageType groupMessageType = new GroupMessageType();
                        groupMessageType.setMessageType(11);
                        groupMessageType.setOperateType(1);
                        msgTypeList.add(groupMessageType);
                    }
                }
                break;
            // Offline blocks deletion. After confirmation an edit request with operate type 2 is
            // sent, with most other fields empty, null or 0xFF.
            case R.id.btn_delete_group:
                if (System.currentTimeMillis() - clickTime8 < 800) {
                    return;
                }
                clickTime8 = System.currentTimeMillis();
                if (Constants.isOffline) {
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(CreateGroupMainActivity.this);
                    builder.setCommentStr(R.string.network_error);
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
                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(CreateGroupMainActivity.this);

                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        isDeleteing = true;
                        byte[] opType = new byte[1];
                        opType[0] = 2;
                        int msgId = MsgHandler.NOTICE_GROUP_EDIT_REQ(ByteUtil.longToByte(groupEntity.getGroupId()),
                                opType, (byte) 0xFF,(byte)0XFF,null, null, null,null,null,null,null,null,null,null,new byte[0], new byte[0], null,
                                new byte[0], (byte) 0xFF,(byte)0XFF, new byte[0], new byte[0], tipTypeEntities,"",(byte) 0XFE, null, null, null);

                        // The returned message id is mapped to the group id in
                        // MsgHandler.deleteGroupID, and isDeleteing lets the what 7 branch close
                        // this screen.
                        MsgHandler.deleteGroupID.put("" + msgId, "" + groupEntity.getGroupId());
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setCommentStr(R.string.notice_str135);
                builder.setTitle(R.string.dialog_title);
                MyMessageDialog dialog = builder.create();
                dialog.setCancelable(false);
                dialog.show();
                break;
        }
    }

    /**
     * Announces the file records with NOTICE_GROUP_FILES_EDIT_REQ. The handler's what 1 branch
     * reads the URL from the reply and continues the upload chain.
     */
    public void notice_group_file_add_req(List<byte[]> infor) {
        Log.i("lujingang", "NOTICE_GROUP_FILES_EDIT_REQ");
        MsgHandler.NOTICE_GROUP_FILES_EDIT_REQ(infor,null, null);

    }

    /**
     * Only RESULT_OK is handled. Returning from the manager or member picker, or from request code
     * 0, closes this screen with RESULT_OK as well.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_EDIT_MEMBERS) {
                setResult(RESULT_OK);
                finish();
            }
            if (requestCode == REQUEST_CODE_EDIT_MANAGERS) {
                setResult(RESULT_OK);
                finish();
            }

            if (requestCode == 0) {
                setResult(RESULT_OK);
                finish();
            }

            if (requestCode == REQUEST_CODE_MESSAGE_TYPE) {
                Bundle bundle = data.getExtras();
                // The message type screen's result replaces the static msgTypeList with the list
                // stored under "messageTypes".
                msgTypeList = (List<GroupMessageType>) bundle.getSerializable("messageTypes");
            }
        }
    }

	/**
	 * 编辑/更新群组资料
	 */
	private boolean operateCreateGroupData(byte eableAddAssets) {
		// Builds and sends NOTICE_GROUP_EDIT_REQ. In edit mode (newGroupId non-zero) it compares
		// the form with ChatActivity.groupEntity, sends only changed parts, and returns false
		// without sending when nothing differs. In create mode it sends the whole form and returns
		// true. The argument is the GPS state, and in edit mode it becomes -1 when unchanged.
		byte[] groupIdByte = new byte[8];
		System.arraycopy(ByteUtil.longToByte(newGroupId), 0, groupIdByte, 0,
				8);

		byte[] opertateType = new byte[] { operate_type };
		// The sub type comes from groupEntity when it is set. Without VIP, types 10 and 6 fall
		// back to type 1.
		byte groupSubType = groupType;

		if (groupEntity != null) {
			groupSubType = groupEntity.getGroupType();
		}
		// 没有加入VIP，那么就要把群组类型自动去掉重要群组
		if (vipState == 0) {
			// 去掉重要群组
			if (groupSubType == 10
					|| groupSubType == 6) {
				groupSubType = 1;
			}
		}

		int offSet_subGroup = 0;
		byte[] openBy = new byte[0];
		byte[] designedUserIds = new byte[0];
		searchRules = new byte[0];
		byte[] groupSubList = new byte[0];
		byte[] subGroupListTemp = new byte[0];
		// 当有子群组时
		if (subgroupCategoryList != null && subgroupCategoryList.size() != 0) {
			// Each category is encoded as a 64-byte name slot, one count byte, then 64 bytes per
			// subgroup name. A category with two subgroups therefore takes 64 + 1 + 128 = 193
			// bytes.
			int subGroupLenth = subgroupCategoryList.size();
			int totalLength = 0;
			for (int i = 0; i < subGroupLenth; i++) {
				int subList_count = 64 + 1;
				if (subgroupCategoryList.get(i).getSubGroupList() != null) {
					subList_count = subList_count
							+ subgroupCategoryList.get(i).getSubGroupList()
									.size() * 64;
				}
				totalLength += subList_count;
			}
			groupSubList = new byte[totalLength];
			for (int i = 0; i < subGroupLenth; i++) {
				SubgroupCategoryEntity categoryEntity = subgroupCategoryList
						.get(i);
				byte[] categoryName = categoryEntity.getCategoryName()
						.getBytes();
				System.arraycopy(categoryName, 0, groupSubList, offSet_subGroup,
						categoryName.length);
				offSet_subGroup += 64;
				List<SubGroupEntity> subGroupList = categoryEntity
						.getSubGroupList();
				if (subGroupList != null) {
					groupSubList[offSet_subGroup] = (byte) subGroupList.size();
					offSet_subGroup++;
					for (int j = 0; j < subGroupList.size(); j++) {
						byte[] itemSubGroup = subGroupList.get(j)
								.getSubgroupName().getBytes();
						System.arraycopy(itemSubGroup, 0, groupSubList,
								offSet_subGroup, itemSubGroup.length);
						offSet_subGroup += 64;
					}
				} else {
					groupSubList[offSet_subGroup] = 0;
					offSet_subGroup++;
				}
			}
		}
		// Member audit switch as a wire value: 1 on, 0 off.
		int memberAuditValue = isMemberAudit ? 1 : 0;

		// Edit branch: each section below compares the form with ChatActivity.groupEntity and sets
		// isChanged when it finds a difference.
		if (newGroupId != 0) {

			// Works on a copy of msgTypeList without VIP features the VIP account lacks: 7 alert,
			// 11 email, 10 SMS. With no vipUserMap entry all three count as unsupported.
			List<GroupMessageType> msgTypeEntities = new ArrayList<GroupMessageType>();
			msgTypeEntities.addAll(msgTypeList);
			boolean isEnableAlertVipPermission = false;
			boolean isEnableSMSVipPermission = false;
			boolean isEnableEmailVipPermission = false;
			if (JNIMsgProxy.vipUserMap.get(vipUserId + "") != null) {
				isEnableAlertVipPermission = JNIMsgProxy.vipUserMap.get(
						vipUserId + "").isSupportAlert();
				isEnableSMSVipPermission = JNIMsgProxy.vipUserMap.get(
						vipUserId + "").isSupportSMS();
				isEnableEmailVipPermission = JNIMsgProxy.vipUserMap.get(
						vipUserId + "").isSupportEmail();
			}
			// The loop stops after its first removal, so one pass drops at most one unsupported
			// entry, the earliest in list order.
			for (int i = 0; i < msgTypeEntities.size(); i++) {
				if (msgTypeEntities.get(i).getMessageType() == 7) {
					if (!isEnableAlertVipPermission) {
						msgTypeEntities.remove(i);
						break;
					}
				} else if (msgTypeEntities.get(i).getMessageType() == 11) {
					if (!isEnableEmailVipPermission) {
						msgTypeEntities.remove(i);
						break;
					}
				} else if (msgTypeEntities.get(i).getMessageType() == 10) {
					if (!isEnableSMSVipPermission) {
						msgTypeEntities.remove(i);
						break;
					}
				}
			}

			boolean isChanged = false;

			// alertChanged============
			changedAlerts.clear();
			// Alerts are matched on trimmed type, sound type and send type. Originals missing from
			// the form are sent with operate type 2, and form entries missing from the original
			// with operate type 1. The operate type is written onto the shared entity objects.
			List<AlertEntity> srcAlertEntities = ChatActivity.groupEntity
					.getAlertEntities();
			List<AlertEntity> alertEntities = new ArrayList<AlertEntity>();
			boolean isSupportedAlert = false;
			for (int i = 0; i < msgTypeEntities.size(); i++) {
				if (msgTypeEntities.get(i).getMessageType() == 7) {
					isSupportedAlert = true;
					break;
				}
			}

			for (int i = 0; i < srcAlertEntities.size(); i++) {
				AlertEntity s = srcAlertEntities.get(i);
				boolean isFind = false;
				for (int j = 0; j < CreateGroupMainActivity.alertEntities.size(); j++) {
					AlertEntity d = CreateGroupMainActivity.alertEntities
							.get(j);
					if (d.getAlertType().trim().equals(s.getAlertType().trim())
							&& d.getAlertSoundType().equals(
									s.getAlertSoundType())
							&& d.getAlertSendType() == s.getAlertSendType()) {
						isFind = true;
						break;
					}
				}
				if (!isFind) {
					s.setOperateType(2);
					alertEntities.add(s);
				}
			}

			for (int i = 0; i < CreateGroupMainActivity.alertEntities.size(); i++) {
				AlertEntity s = CreateGroupMainActivity.alertEntities.get(i);
				boolean isFind = false;
				for (int j = 0; j < srcAlertEntities.size(); j++) {
					AlertEntity d = srcAlertEntities.get(j);
					if (s.getAlertType().trim().equals(d.getAlertType().trim())
							&& s.getAlertSoundType().equals(
									d.getAlertSoundType())
							&& s.getAlertSendType() == d.getAlertSendType()) {
						isFind = true;
						break;
					}
				}
				if (!isFind) {
					s.setOperateType(1);
					alertEntities.add(s);
				}
			}
			if (alertEntities.size() > 0) {
				Log.i("lujingang", "isAlertChanged true");
				isChanged = true;
			}

			// tipTypeChanged==============
			boolean isSupportedTip = false;
			for (int i = 0; i < msgTypeEntities.size(); i++) {
				if (msgTypeEntities.get(i).getMessageType() == 9) {
					isSupportedTip = true;
					break;
				}
			}
			changedTips.clear();
			// Tips are matched by trimmed name. An original with no form match gets operate type
			// 2. A match flagged isChanged sends the form entry with operate type 3 and records
			// its name in changeTipMap. A form tip with no original gets operate type 1.
			List<TipTypeEntity> srcTipEntities = ChatActivity.groupEntity
					.getTipTyps();
			List<TipTypeEntity> tipTypeEntities = new ArrayList<TipTypeEntity>();
			Log.i("lujingang", "srcTipEntities.size()=" + srcTipEntities.size());

			{
				Map<String, String> changeTipMap = new HashMap<String, String>();
				for (int i = 0; i < srcTipEntities.size(); i++) {
					TipTypeEntity s = srcTipEntities.get(i);
					boolean isFind = false;
					boolean isChange = false;
					TipTypeEntity destSrc = null;
					for (int j = 0; j < CreateGroupMainActivity.tipTypeEntities
							.size(); j++) {
						TipTypeEntity d = CreateGroupMainActivity.tipTypeEntities
								.get(j);
						destSrc = d;
						if (d.getTipName().trim()
								.equals(s.getTipName().trim())) {
							isChange = d.isChanged();
							isFind = true;
							break;
						}
					}
					if (!isFind) {
						s.setOperateType((byte) 2);
						tipTypeEntities.add(s);
					} else {
						if (isChange && destSrc != null) {
							changeTipMap
									.put(destSrc.getTipName().trim(), destSrc
											.getTipName().trim());
							destSrc.setOperateType((byte) 3);
							tipTypeEntities.add(destSrc);
						}
					}
				}

				for (int i = 0; i < CreateGroupMainActivity.tipTypeEntities
						.size(); i++) {
					TipTypeEntity s = CreateGroupMainActivity.tipTypeEntities
							.get(i);
					boolean isFind = false;
					boolean isChange = false;
					TipTypeEntity destSrc = null;
					for (int j = 0; j < srcTipEntities.size(); j++) {
						TipTypeEntity d = srcTipEntities.get(j);
						destSrc = d;
						if (s.getTipName().trim()
								.equals(d.getTipName().trim())) {
							isChange = s.isChanged();
							isFind = true;
							break;
						}
					}

					// 获取修改的reviewer
					if (destSrc != null && isFind && !isChange) {
						// A matched tip that is not flagged as changed is still sent with operate
						// type 3 when its reviewer ids differ in either direction. With original
						// reviewers {1, 2} and form {1, 3}, reviewer 2 is missing, so the tip is
						// sent unless changeTipMap already holds its name.
						List<UserEntity> destTipRevs = destSrc.getRevs();
						List<UserEntity> srcTipRevs = s.getRevs();
						boolean isDifferenceTip = false;
						for (int i1 = 0; i1 < destTipRevs.size(); i1++) {
							UserEntity destTipRev = destTipRevs.get(i1);
							boolean isFind2 = false;
							for (int j1 = 0; j1 < srcTipRevs.size(); j1++) {
								UserEntity srcTipRev = srcTipRevs.get(j1);
								if (destTipRev.getUserId() == srcTipRev
										.getUserId()) {
									isFind2 = true;
									break;
								}

							}
							if (!isFind2) {
								isDifferenceTip = true;
								break;
							}
						}
						// 查找源数据比目的多的
						if (!isDifferenceTip) {
							for (int i2 = 0; i2 < srcTipRevs.size(); i2++) {
								UserEntity srcTipRev = srcTipRevs.get(i2);
								boolean isFind2 = false;
								for (int j2 = 0; j2 < destTipRevs.size(); j2++) {
									UserEntity destTipRev = destTipRevs.get(j2);
									if (destTipRev.getUserId() == srcTipRev
											.getUserId()) {
										isFind2 = true;
										break;
									}
								}
								if (!isFind2) {
									isDifferenceTip = true;
									break;
								}
							}
						}
						if (isDifferenceTip) {
							isChange = true;
						}
					}
					if (!isFind) {
						s.setOperateType((byte) 1);
						tipTypeEntities.add(s);
					} else {
						if (isChange
								&& changeTipMap.get(s.getTipName().trim()) == null) {
							s.setOperateType((byte) 3);
							tipTypeEntities.add(s);
						}
					}
				}
			}

			if (tipTypeEntities.size() > 0) {
				Log.i("lujingang", "isTipChanged true");
				isChanged = true;
			}

			// groupNameChanged==============
			String newGroupName = CreateGroupMainActivity.groupName;
			// The name and aliases go out as null when their trimmed values equal the original's,
			// so only changed text is sent.
			if (ChatActivity.groupEntity.getNoticeGroupName().trim()
					.equals(CreateGroupMainActivity.groupName.trim())) {
				newGroupName = null;
			}
			if (newGroupName != null) {
				Log.i("lujingang", "isGroupNameChanged true");
				isChanged = true;
			}
			// ManageeAlainChanged==============
			String newManageeAlain = CreateGroupMainActivity.managerAlias;
			if (ChatActivity.groupEntity.getManagerAlias().trim()
					.equals(CreateGroupMainActivity.managerAlias.trim())) {
				newManageeAlain = null;
			}

			if (newManageeAlain != null) {
				Log.i("lujingang", "isManageeAlainChanged true");
				isChanged = true;
			}
			// MemberAlainChanged==============
			String newMemberAlain = CreateGroupMainActivity.memberAlias;
			if (ChatActivity.groupEntity.getMemberAlias().trim()
					.equals(CreateGroupMainActivity.memberAlias.trim())) {
				newMemberAlain = null;
			}
			if (newMemberAlain != null) {
				Log.i("lujingang", "isMemberAlainChanged true");
				isChanged = true;
			}

			// groupMessageTypeChanged==============
			List<GroupMessageType> groupMsgTypes = new ArrayList<GroupMessageType>();
			// Message types dropped from the form are sent with operate type 2 and new ones with
			// 1.
			List<GroupMessageType> srcmsgtypes = ChatActivity.groupEntity
					.getMsgTypeList();
			for (int i = 0; i < srcmsgtypes.size(); i++) {
				GroupMessageType s = srcmsgtypes.get(i);
				boolean isFind = false;
				for (int j = 0; j < msgTypeEntities.size(); j++) {
					GroupMessageType d = msgTypeEntities.get(j);
					if (d.getMessageType() == s.getMessageType()) {
						isFind = true;
						break;
					}
				}
				if (!isFind) {
					GroupMessageType item = new GroupMessageType();
					item.setMessageType(s.getMessageType());
					item.setOperateType(2);
					groupMsgTypes.add(item);
				}
			}
			for (int i = 0; i < msgTypeEntities.size(); i++) {
				GroupMessageType s = msgTypeEntities.get(i);
				boolean isFind = false;
				for (int j = 0; j < srcmsgtypes.size(); j++) {
					GroupMessageType d = srcmsgtypes.get(j);
					if (s.getMessageType() == d.getMessageType()) {
						isFind = true;
						break;
					}
				}
				if (!isFind) {
					GroupMessageType item = new GroupMessageType();
					item.setMessageType(s.getMessageType());
					item.setOperateType(1);
					groupMsgTypes.add(item);
				}
			}

			if (groupMsgTypes.size() > 0) {
				Log.i("lujingang", "isGroupMessageTypeChanged true");
				isChanged = true;
			}

			// The value is 2 unless the original edit property is already 2, in which case it is
			// -1. An original property of 0 therefore sends 2 and marks the group changed.
			byte membersEditChanged = 2;
			if (2 == ChatActivity.groupEntity
					.getEditProperty()) {
				membersEditChanged = -1;
			}
			if (membersEditChanged >= 0) {
				isChanged = true;
			}

			// 成员审核==========================
			byte auditSettingChanged = -1;
			// -1 means unchanged; otherwise the new audit value, 0 or 1, is sent.
			if (memberAuditValue == (ChatActivity.groupEntity
					.getMemebrAuditProperty())) {
				auditSettingChanged = -1;
			} else {
				auditSettingChanged = (byte) memberAuditValue;
			}
			if (auditSettingChanged >= 0) {
				isChanged = true;
			}
			
			// gpsChanged==============
			if (eableAddAssets == ChatActivity.groupEntity.getGpsState()) {
				// The GPS argument becomes -1 when it equals the original. Only a value of 0 or
				// more counts as a change.
				eableAddAssets = -1;
			}

			if (eableAddAssets >= 0) {
				isChanged = true;
			}
						
			// groupVipUserId==============
			
			if (groupEntity.getUserId() != null
					&& !groupEntity.getUserId().trim().equals("")) {
				// When the group had a VIP account and the form's id differs, an empty id is sent
				// as the literal text "NULL" with an empty code id, and the static vipUserId
				// itself is rewritten. A group without VIP that now has one is also a change.
				if (vipUserId != null && !vipUserId.equals(groupEntity.getUserId() + "")) {
					if (vipUserId == null || vipUserId.trim().equals("")) {
						vipUserId = "NULL";
						vipCodeId = "";
					}
					isChanged = true;
				} else if (vipUserId == null && groupEntity.getUserId() != null
						&& !groupEntity.getUserId().equals("")) {
					if (vipUserId == null || vipUserId.trim().equals("")) {
						vipUserId = "NULL";
						vipCodeId = "";
					}
					isChanged = true;
				}
			} else if (vipUserId != null && !vipUserId.trim().equals("")) {
				isChanged = true;
			}

			if (ChatActivity.groupEntity.getGroupType() != groupSubType) {
				isChanged = true;
			}

			// The student URL is sent for type 6 only when the student selection changed; type 10
			// decides its URL from nimsJsonInfo further below.
			String destReunificationStudentUrl = null;
			if (isReunificationStudentsChanged
					&& groupSubType == 6) {
				destReunificationStudentUrl = reunificationStudentUrl;
				isChanged = true;
			}
			Log.i("lujingang",
					"isChanged destReunificationSchoolName1 destreunificationStudentUrl="
							+ destReunificationStudentUrl);
			String destReunificationSchoolName = null;
			// The school names are compared trimmed with the original's text, and any difference
			// sends the new name.
			if (reunificationSchoolName != null
					&& !reunificationSchoolName.trim().equals(
							(ChatActivity.groupEntity
									.getReunificationSchollName()+"").trim())) {
				Log.i("lujingang",
						"isChanged destReunificationSchoolName2 reunificationSchoolName="
								+ reunificationSchoolName);
				destReunificationSchoolName = reunificationSchoolName;
				isChanged = true;
			}
			Log.i("lujingang",
					"isChanged destReunificationSchoolName3 destReunificationSchoolName="
							+ destReunificationSchoolName);
			
			
			
			String destNimsSchoolName = null;
			if (nimsSchoolName != null
					&& !nimsSchoolName.trim().equals(
							(ChatActivity.groupEntity
									.getNimsSchollName()+"").trim())) {
				Log.i("lujingang",
						"isChanged destnimsSchoolName2 nimsSchoolName="
								+ nimsSchoolName);
				destNimsSchoolName = nimsSchoolName;
				isChanged = true;
			}
			
			
			//过滤存在升级为reunfication用户
			List<UserEntity> assignList = new ArrayList<UserEntity>();
			// Role assignments: type 6 takes managers flagged for reunification with a positive
			// type, and type 10 takes managers and members flagged for NMIS with a positive role.
			// For type 10 the JSON info is sent only when it differs from groupEntity's URL field.
			if(groupSubType == 6){
				for(int i = 0 ; i < managementUserEntities.size(); i++){
					UserEntity entity = managementUserEntities.get(i);
					if(entity.isCheckedAsReunification() && entity.getReunificationType() >0){
						assignList.add(entity);
					}
				}
			}
			else if(groupSubType == 10){
				for(int i = 0 ; i < managementUserEntities.size(); i++){
					UserEntity entity = managementUserEntities.get(i);
					if(entity.isCheckedAsNMIS() && entity.getNmisRoleType() >0){
						assignList.add(entity);
					}
				}
				for(int i = 0 ; i < memberUserEntities.size(); i++){
					UserEntity entity = memberUserEntities.get(i);
					if(entity.isCheckedAsNMIS() && entity.getNmisRoleType() >0){
						assignList.add(entity);
					}
				}
				
				if(!nimsJsonInfo.equals(groupEntity.getReunificationStudentUrl()+"")){
					destReunificationStudentUrl = nimsJsonInfo;
					isChanged = true;
				}else{
					destReunificationStudentUrl = null;
				}
			}
			Log.i("lujingang", "assignList.size()=" + assignList.size());
			
			//判断groupRole有变化返回true
						boolean isAssignChanged = false;
						// Assignments count as changed when a selected user is missing from
						// ChatActivity.selectAssignRoleMap or has a different role, or when a map
						// entry has no selected user with the same id and role.
						if(groupSubType == 6){
							for(int i = 0; i < assignList.size(); i++){
								UserEntity entity = assignList.get(i);
								UserEntity oldEntity = ChatActivity.selectAssignRoleMap.get(entity.getUserId()+"");
								if(oldEntity != null){
									if(oldEntity.getReunificationType() != entity.getReunificationType()){
										isAssignChanged = true;
										break;
									}
								}else{
									isAssignChanged = true;
									break;
								}
							}
							if(!isAssignChanged){
								//查询老得是否有新的变化
								for(String strKey : ChatActivity.selectAssignRoleMap.keySet()){
									UserEntity oldEntity = ChatActivity.selectAssignRoleMap.get(strKey);
									boolean isFind = false;
									for(int i = 0; i < assignList.size(); i++){
										UserEntity entity = assignList.get(i);
										if(oldEntity.getUserId() == entity.getUserId() && oldEntity.getReunificationType() == entity.getReunificationType()){
											isFind = true;
											break;
										}
									}
									if(!isFind){
										isAssignChanged = true;
										break;
									}
								}
							}
						}else if(groupSubType == 10){
							for(int i = 0; i < assignList.size(); i++){
								UserEntity entity = assignList.get(i);
								UserEntity oldEntity = ChatActivity.selectAssignRoleMap.get(entity.getUserId()+"");

								if(oldEntity != null){
									if(oldEntity.getNmisRoleType() != entity.getNmisRoleType()){
										isAssignChanged = true;
										break;
									}
								}else{
									isAssignChanged = true;
									break;
								}
							}
							if(!isAssignChanged){
								//查询老得是否有新的变化
								for(String strKey : ChatActivity.selectAssignRoleMap.keySet()){
									UserEntity oldEntity = ChatActivity.selectAssignRoleMap.get(strKey);
									boolean isFind = false;
									for(int i = 0; i < assignList.size(); i++){
										UserEntity entity = assignList.get(i);
										if(oldEntity.getUserId() == entity.getUserId() && oldEntity.getNmisRoleType() == entity.getNmisRoleType()){
											isFind = true;
											break;
										}
									}
									if(!isFind){
										isAssignChanged = true;
										break;
									}
								}
							}
						}
						
						

			// Unchanged assignments are sent as null.
			if (isAssignChanged) {
				isChanged = true;
			} else {
				assignList = null;
			}

			if (ChatActivity.groupEntity != null
					&& groupSubType != ChatActivity.groupEntity.getGroupType()) {
				isChanged = true;
			}

			Log.i("lujingang",
					"VIP isGroupChanged vipUserId=" + vipUserId
							+ "groupEntity.getUserId()=" + groupEntity.getUserId());
			Log.i("lujingang", "isGroupChanged=" + isChanged
					+ "isReunificationStudentsChanged="
					+ isReunificationStudentsChanged + "isAssignChanged="
					+ isAssignChanged);
			// Nothing differs, so no request is sent, and the caller treats the edit as complete
			// or moves on to member edits.
			if (!isChanged) {
				return false;
			}
			// Other types send no reunification data, and the static school name and URL are set
			// to null as well.
			if (groupSubType != 6
					&& groupSubType != 10) {
				reunificationSchoolName = null;
				reunificationStudentUrl = null;
				assignList = null;
			}
			Log.i("lujingang",
					"NOTICE_GROUP_EDIT_REQ assignList==null"
							+ (assignList == null) + "reunificationSchoolName="
							+ reunificationSchoolName
							+ "reunificationStudentUrl="
							+ reunificationStudentUrl
							+ "isReunificationStudentsChanged="
							+ isReunificationStudentsChanged);
			
			
			
			// The former-school field carries the reunification school for type 6 and the NIMS
			// school for type 10; for other types it is null.
			String destFormerScholName = null;
			if(groupSubType == 6){
				destFormerScholName = destReunificationSchoolName;
			}
			else if(groupSubType == 10){
				destFormerScholName = destNimsSchoolName;
			}

			Log.i("zhujian", "create_notice_group_1 newGroupName="
					+ groupName + "msgTypeList.size="
					+ msgTypeList.size() + "alertEntities.szie="
					+ CreateGroupMainActivity.alertEntities.size() + "destReunificationSchoolName="
					+ destReunificationSchoolName
					+ "destreunificationStudentUrl="
					+ destReunificationStudentUrl + "groupSubType="
					+ groupSubType);
			MsgHandler.NOTICE_GROUP_EDIT_REQ(groupIdByte, opertateType,
					groupTypeParent, groupSubType, newGroupName,
					newManageeAlain, newMemberAlain, groupMsgTypes,
					rosterList, checklistList, guideList, mapList,
					contactList, formList, openBy, designedUserIds, alertEntities,
					subGroupListTemp, membersEditChanged,
					auditSettingChanged, searchRules, groupSubList,
					tipTypeEntities, vipUserId, eableAddAssets, destFormerScholName,
					destReunificationStudentUrl, assignList);
			Log.i("zhujian", "create_notice_group_2");

			return true;
		} else {
			// Create branch: the full form is sent, with 2 in the member edit field and the audit
			// value as it is.
			Constants.mContext
					.getSharedPreferences("xml" + Constants.account,
							Context.MODE_PRIVATE);
			long gId = ByteUtil.byteToLong(groupIdByte);
			Constants.mContext
					.getSharedPreferences("NMIS" + gId, Context.MODE_PRIVATE);
			
			// Same assignment selection as the edit branch, without any comparison. For type 10
			// the JSON info goes into reunificationStudentUrl when it differs from groupEntity's
			// URL field, and null otherwise.
			List<UserEntity> assignList = new ArrayList<UserEntity>();
			if(groupSubType == 6){
				for(int i = 0 ; i < managementUserEntities.size(); i++){
					UserEntity entity = managementUserEntities.get(i);
					if(entity.isCheckedAsReunification() && entity.getReunificationType() >0){
						assignList.add(entity);
					}
				}
			}
			else if(groupSubType == 10){
				for(int i = 0 ; i < managementUserEntities.size(); i++){
					UserEntity entity = managementUserEntities.get(i);
					if(entity.isCheckedAsNMIS() && entity.getNmisRoleType() >0){
						assignList.add(entity);
					}
				}
				for(int i = 0 ; i < memberUserEntities.size(); i++){
					UserEntity entity = memberUserEntities.get(i);
					if(entity.isCheckedAsNMIS() && entity.getNmisRoleType() >0){
						assignList.add(entity);
					}
				}
				
				if(!nimsJsonInfo.equals(groupEntity.getReunificationStudentUrl()+"")){
					reunificationStudentUrl = nimsJsonInfo;
				}else{
					reunificationStudentUrl = null;
				}
			}
			
			
			
			
			if (groupSubType != 6
					&& groupSubType != 10) {
				reunificationSchoolName = null;
				reunificationStudentUrl = null;
				assignList = null;
			}
			
			Log.i("zhujian", "create_notice_group_1 newGroupName=" + groupName
					+ "msgTypeList.size=" + msgTypeList.size()
					+ "alertEntities.szie=" + alertEntities.size()
					+ "reunificationSchoolName=" + reunificationSchoolName
					+ "reunificationStudentUrl=" + reunificationStudentUrl
					+ "groupSubType=" + groupSubType);
			String destFormerSchoolName = null;
			if(groupSubType == 6){
				destFormerSchoolName = reunificationSchoolName;
			}
			else if(groupSubType == 10){
				destFormerSchoolName = nimsSchoolName;
			}
			// Same VIP feature filter as the edit branch, including the single removal per pass.
			List<GroupMessageType> msgTypeEntities = new ArrayList<GroupMessageType>();
			msgTypeEntities.addAll(msgTypeList);
			boolean isEnableAlertVipPermission = false;
			boolean isEnableSMSVipPermission = false;
			boolean isEnableEmailVipPermission = false;
			if (JNIMsgProxy.vipUserMap.get(vipUserId + "") != null) {
				isEnableAlertVipPermission = JNIMsgProxy.vipUserMap.get(
						vipUserId + "").isSupportAlert();
				isEnableSMSVipPermission = JNIMsgProxy.vipUserMap.get(
						vipUserId + "").isSupportSMS();
				isEnableEmailVipPermission = JNIMsgProxy.vipUserMap.get(
						vipUserId + "").isSupportEmail();
			}
			for (int i = 0; i < msgTypeEntities.size(); i++) {
				if (msgTypeEntities.get(i).getMessageType() == 7) {
					if (!isEnableAlertVipPermission) {
						msgTypeEntities.remove(i);
						break;
					}
				} else if (msgTypeEntities.get(i).getMessageType() == 11) {
					if (!isEnableEmailVipPermission) {
						msgTypeEntities.remove(i);
						break;
					}
				} else if (msgTypeEntities.get(i).getMessageType() == 10) {
					if (!isEnableSMSVipPermission) {
						msgTypeEntities.remove(i);
						break;
					}
				}
			}
			Log.i("lujingang",
					"NOTICE_GROUP_EDIT_REQ assignList==null"
							+ (assignList == null) + "reunificationSchoolName="
							+ reunificationSchoolName
							+ "reunificationStudentUrl="
							+ reunificationStudentUrl);
			MsgHandler.NOTICE_GROUP_EDIT_REQ(groupIdByte, opertateType,
					groupTypeParent, groupSubType, groupName, managerAlias,
					memberAlias, msgTypeEntities, rosterList, checklistList,
					guideList, mapList, contactList, formList, openBy,
					designedUserIds, alertEntities, subGroupListTemp,
					(byte) 2, (byte) memberAuditValue,
					searchRules, groupSubList, tipTypeEntities,
					vipUserId, eableAddAssets, destFormerSchoolName,
					reunificationStudentUrl, assignList);
			Log.i("zhujian", "create_notice_group_2");
			return true;
		}
	}

    // 初始化页面
    private void initCreateGroupData() {
        // Resets the static and instance form lists for a new group. Defaults are applied only
        // when groupType is 1: panic on through a type 8 entry, member audit on and tips off.
        groupTypeParent = (byte) 1;// 群组类型变量
        groupName = "";
        et_group_name.setText(groupName);
        managerAlias = "";
        memberFileUrl = "";
        memberAlias = "";

        msgTypeList = new ArrayList<>();
        rosterList = new ArrayList<>();
        checklistList = new ArrayList<>();
        guideList = new ArrayList<>();
        mapList = new ArrayList<>();
        contactList = new ArrayList<>();
        formList = new ArrayList<>();
        searchRules = new byte[0];
        subgroupCategoryList = new ArrayList<>();
        Log.i("lujingang", "clear1007");
        alertEntities.clear();
        tipTypeEntities.clear();

        if (groupType == 1) {
            // 使用紧急报警
            isUsePanic = true;
            // 使用温馨提示
            isUseTips = false;
            // 加群审核
            isMemberAudit = true;
            GroupMessageType msgGroupType = new GroupMessageType();
            msgGroupType.setMessageType(8);
            msgGroupType.setOperateType(1);
            msgTypeList.add(msgGroupType);
            // 加群审核开关
            iv_switch_member_audit.setImageResource(R.mipmap.switch_on_icon);
            tv_member_audit_info.setText(R.string.CreateGroupMainActivity_str40);
        }
    }

    // 根据群信息回显数据
    private void initEditGroupData(GroupEntity  groupEntity) {
        // Copies the group's fields into the form and sets the switches. Only types 1, 6, 9 and 10
        // have branches, and any other type leaves the switches as they are. The audit switch
        // changes only for property values 0 and 1.
        groupTypeParent = groupEntity.getGroupParentType();
        groupType = groupEntity.getGroupType(); // 群组类型
        groupName = groupEntity.getNoticeGroupName();
        et_group_name.setText(groupName);
        managerAlias = groupEntity.getManagerAlias();
        memberFileUrl = groupEntity.getMemberUrl();
        memberAlias = groupEntity.getMemberAlias();

        msgTypeList = new ArrayList<>();
        msgTypeList.clear();;
        msgTypeList.addAll(groupEntity.getMsgTypeList());
        rosterList = new ArrayList<>();
        checklistList = new ArrayList<>();
        guideList = new ArrayList<>();
        mapList = new ArrayList<>();
        contactList = new ArrayList<>();
        formList = new ArrayList<>();
        searchRules = new byte[0];
        subgroupCategoryList = new ArrayList<>();
        // VIP标识回显
        Log.i("lujingang","userId="+groupEntity.getUserId());
        // Any non-blank user id marks the group as VIP. The reunification row is then offered
        // unless the group is one-way type 9.
        if (groupEntity.getUserId() != null && !groupEntity.getUserId().trim().equals("")) {
            iv_switch_vip_group.setImageResource(R.mipmap.switch_on_icon);
            tv_vip_info.setVisibility(View.GONE);
            tv_vip_code.setText(groupEntity.getUserId() + "");
            vipState = 1;

            if (groupEntity.getGroupType() != 9) {
                reunication_lay.setVisibility(View.VISIBLE);
            } else {
                reunication_lay.setVisibility(View.GONE);
            }


        } else {
            iv_switch_vip_group.setImageResource(R.mipmap.switch_off_icon);
            tv_vip_info.setVisibility(View.VISIBLE);
            tv_vip_code.setText("");
            vipState = 0;
        }

        Log.i("lujingang","groupType="+groupType);
        if (groupType == 1) {

            // 加群审核
            byte memebrAuditProperty = groupEntity.getMemebrAuditProperty();
            if (memebrAuditProperty == (byte) 0) {
                isMemberAudit = false;
                // 加群审核开关
                iv_switch_member_audit.setImageResource(R.mipmap.switch_off_icon);
                tv_member_audit_info.setText(R.string.CreateGroupMainActivity_str42);
            } else if (memebrAuditProperty == (byte) 1) {
                isMemberAudit = true;
                // 加群审核开关
                iv_switch_member_audit.setImageResource(R.mipmap.switch_on_icon);
                tv_member_audit_info.setText(R.string.CreateGroupMainActivity_str40);
            }


            // These flags are only ever set to true here, so a type missing from the list leaves
            // its flag at the previous value.
            for (int i = 0; i < msgTypeList.size(); i++) {
                Log.i("lujingang", "msgTypeList=" + msgTypeList.get(i).getMessageType());
                if (msgTypeList.get(i).getMessageType() == 7) {
                    isUseAlert = true;
                }
                if (msgTypeList.get(i).getMessageType() == 8) {
                    isUsePanic = true;
                }
                if (msgTypeList.get(i).getMessageType() == 9) {
                    isUseTips = true;
                }
                if (msgTypeList.get(i).getMessageType() == 10) {
                    Log.i("lujingang", "msgTypeList= iv_switch_sms");
                    isSmsOpen = true;
                    iv_switch_sms.setImageResource(R.mipmap.switch_on_icon);
                    tv_sms_info.setVisibility(View.GONE);
                    lay_switch_sms.setVisibility(View.VISIBLE);
                }
                if (msgTypeList.get(i).getMessageType() == 11) {
                    Log.i("lujingang", "msgTypeList= iv_switch_email");
                    isEmailOpen = true;
                    iv_switch_email.setImageResource(R.mipmap.switch_on_icon);
                    tv_email_info.setVisibility(View.GONE);
                    lay_switch_email.setVisibility(View.VISIBLE);
                }
            }
            if (isUsePanic) {
                // 开关
                iv_switch_basic_panic.setImageResource(R.mipmap.switch_on_icon);
                lay_switch_gps_state.setVisibility(View.VISIBLE);
                tv_panic_switch_info.setText(R.string.CreateGroupMainActivity_str62);
            } else {
                // 开关
                iv_switch_basic_panic.setImageResource(R.mipmap.switch_off_icon);
                lay_switch_gps_state.setVisibility(View.GONE);
                tv_panic_switch_info.setText(R.string.CreateGroupMainActivity_str66);
            }
        } else if (groupType == 6) {
            // A type 6 group always shows the reunification row, with or without VIP.
            reunication_lay.setVisibility(View.VISIBLE);
            // 加群审核
            byte memebrAuditProperty = groupEntity.getMemebrAuditProperty();
            if (memebrAuditProperty == (byte) 0) {
                isMemberAudit = false;
                // 加群审核开关
                iv_switch_member_audit.setImageResource(R.mipmap.switch_off_icon);
                tv_member_audit_info.setText(R.string.CreateGroupMainActivity_str42);
            } else if (memebrAuditProperty == (byte) 1) {
                isMemberAudit = true;
                // 加群审核开关
                iv_switch_member_audit.setImageResource(R.mipmap.switch_on_icon);
                tv_member_audit_info.setText(R.string.CreateGroupMainActivity_str40);
            }

            for (int i = 0; i < msgTypeList.size(); i++) {
                Log.i("lujingang", "msgTypeList=" + String.valueOf(msgTypeList.get(i)));
                if (msgTypeList.get(i).getMessageType() == 7) {
                    isUseAlert = true;
                }
                if (msgTypeList.get(i).getMessageType() == 8) {
                    isUsePanic = true;
                }
                if (msgTypeList.get(i).getMessageType() == 9) {
                    isUseTips = true;
                }
                if (msgTypeList.get(i).getMessageType() == 10) {
                    Log.i("lujingang", "msgTypeList= iv_switch_sms");
                    isSmsOpen = true;
                    iv_switch_sms.setImageResource(R.mipmap.switch_on_icon);
                    tv_sms_info.setVisibility(View.GONE);
                    lay_switch_sms.setVisibility(View.VISIBLE);
                }
                if (msgTypeList.get(i).getMessageType() == 11) {
                    Log.i("lujingang", "msgTypeList= iv_switch_email");
                    isEmailOpen = true;
                    iv_switch_email.setImageResource(R.mipmap.switch_on_icon);
                    tv_email_info.setVisibility(View.GONE);
                    lay_switch_email.setVisibility(View.VISIBLE);
                }
            }

            if (isUsePanic) {
                // 开关
                iv_switch_basic_panic.setImageResource(R.mipmap.switch_on_icon);
                lay_switch_gps_state.setVisibility(View.VISIBLE);
                tv_panic_switch_info.setText(R.string.CreateGroupMainActivity_str62);
            } else {
                // 开关
                iv_switch_basic_panic.setImageResource(R.mipmap.switch_off_icon);
                lay_switch_gps_state.setVisibility(View.GONE);
                tv_panic_switch_info.setText(R.string.CreateGroupMainActivity_str66);
            }
        } else if (groupType == 10) {
            // 关闭仅发送模式
            iv_switch_one_way.setImageResource(R.mipmap.switch_off_icon);
            tv_one_way_info.setText(R.string.CreateGroupMainActivity_str54);

            // Type 10 shows the panic and tip rows and turns the one-way switch off.
            lay_basic_panic.setVisibility(View.VISIBLE);
            panic_split_view.setVisibility(View.VISIBLE);
            tip_lay.setVisibility(View.VISIBLE);

            byte memebrAuditProperty = groupEntity.getMemebrAuditProperty();
            if (memebrAuditProperty == (byte) 0) {
                isMemberAudit = false;
                // 加群审核开关
                iv_switch_member_audit.setImageResource(R.mipmap.switch_off_icon);
                tv_member_audit_info.setText(R.string.CreateGroupMainActivity_str42);
            } else if (memebrAuditProperty == (byte) 1) {
                isMemberAudit = true;
                // 加群审核开关
                iv_switch_member_audit.setImageResource(R.mipmap.switch_on_icon);
                tv_member_audit_info.setText(R.string.CreateGroupMainActivity_str40);
            }



            for (int i = 0; i < msgTypeList.size(); i++) {
                Log.i("lujingang", "msgTypeList=" + String.valueOf(msgTypeList.get(i)));
                if (msgTypeList.get(i).getMessageType() == 7) {
                    isUseAlert = true;
                }
                if (msgTypeList.get(i).getMessageType() == 8) {
                    isUsePanic = true;
                }
                if (msgTypeList.get(i).getMessageType() == 9) {
                    isUseTips = true;
                }
                if (msgTypeList.get(i).getMessageType() == 10) {
                    Log.i("lujingang", "msgTypeList= iv_switch_sms");
                    isSmsOpen = true;
                    iv_switch_sms.setImageResource(R.mipmap.switch_on_icon);
                    tv_sms_info.setVisibility(View.GONE);
                    lay_switch_sms.setVisibility(View.VISIBLE);
                }
                if (msgTypeList.get(i).getMessageType() == 11) {
                    Log.i("lujingang", "msgTypeList= iv_switch_email");
                    isEmailOpen = true;
                    iv_switch_email.setImageResource(R.mipmap.switch_on_icon);
                    tv_email_info.setVisibility(View.GONE);
                    lay_switch_email.setVisibility(View.VISIBLE);
                }
            }

            if (isUsePanic) {
                // 开关
                iv_switch_basic_panic.setImageResource(R.mipmap.switch_on_icon);
                lay_switch_gps_state.setVisibility(View.VISIBLE);
                tv_panic_switch_info.setText(R.string.CreateGroupMainActivity_str62);
            } else {
                // 开关
                iv_switch_basic_panic.setImageResource(R.mipmap.switch_off_icon);
                lay_switch_gps_state.setVisibility(View.GONE);
                tv_panic_switch_info.setText(R.string.CreateGroupMainActivity_str66);
            }
        } else if (groupType == 9) {
            byte memebrAuditProperty = groupEntity.getMemebrAuditProperty();
            if (memebrAuditProperty == (byte) 0) {
                isMemberAudit = false;
                // 加群审核开关
                iv_switch_member_audit.setImageResource(R.mipmap.switch_off_icon);
                tv_member_audit_info.setText(R.string.CreateGroupMainActivity_str42);
            } else if (memebrAuditProperty == (byte) 1) {
                isMemberAudit = true;
                // 加群审核开关
                iv_switch_member_audit.setImageResource(R.mipmap.switch_on_icon);
                tv_member_audit_info.setText(R.string.CreateGroupMainActivity_str40);
            }

            for (int i = 0; i < msgTypeList.size(); i++) {
                Log.i("lujingang", "msgTypeList=" + String.valueOf(msgTypeList.get(i)));
                if (msgTypeList.get(i).getMessageType() == 7) {
                    isUseAlert = true;
                }
                if (msgTypeList.get(i).getMessageType() == 8) {
                    isUsePanic = true;
                }
                if (msgTypeList.get(i).getMessageType() == 9) {
                    isUseTips = true;
                }
                if (msgTypeList.get(i).getMessageType() == 10) {
                    Log.i("lujingang", "msgTypeList= iv_switch_sms");
                    isSmsOpen = true;
                    iv_switch_sms.setImageResource(R.mipmap.switch_on_icon);
                    tv_sms_info.setVisibility(View.GONE);
                    lay_switch_sms.setVisibility(View.VISIBLE);
                }
                if (msgTypeList.get(i).getMessageType() == 11) {
                    Log.i("lujingang", "msgTypeList= iv_switch_email");
                    isEmailOpen = true;
                    iv_switch_email.setImageResource(R.mipmap.switch_on_icon);
                    tv_email_info.setVisibility(View.GONE);
                    lay_switch_email.setVisibility(View.VISIBLE);
                }
            }
            if (isUsePanic) {
                // 开关
                iv_switch_basic_panic.setImageResource(R.mipmap.switch_on_icon);
                lay_switch_gps_state.setVisibility(View.VISIBLE);
                tv_panic_switch_info.setText(R.string.CreateGroupMainActivity_str62);
            } else {
                // 开关
                iv_switch_basic_panic.setImageResource(R.mipmap.switch_off_icon);
                lay_switch_gps_state.setVisibility(View.GONE);
                tv_panic_switch_info.setText(R.string.CreateGroupMainActivity_str66);
            }

            // Type 9 is one-way mode: the switch shows on, and the panic and GPS rows are hidden.
            // The GPS image set below is overwritten by initEditGroupDataAndRefreshView, which
            // sets it from the group's GPS state after this method returns.
            oneWayType = 1;
            // 仅发送开关
            iv_switch_one_way.setImageResource(R.mipmap.switch_on_icon);
            tv_one_way_info.setText(R.string.CreateGroupMainActivity_str44);
            tv_one_way_info.setVisibility(View.VISIBLE);

            lay_basic_panic.setVisibility(View.GONE);
            panic_split_view.setVisibility(View.GONE);
            lay_switch_gps_state.setVisibility(View.GONE);

            // 定位开关
            iv_switch_gps_type.setImageResource(R.mipmap.switch_off_icon);
            tv_gps_permission_info.setText(R.string.CreateGroupMainActivity_str43);
        }

    }

    /**
     * In create mode (group id 0) a discard dialog appears when isAddGroupData finds anything
     * entered; in edit mode it appears when isGroupChanged finds a difference. Leaving from create
     * mode, or after confirming, sets the static handler to null and deletes the files in the tips
     * folder for the VIP id, or "0" without VIP. An unchanged edit opens DetailsActivity and goes
     * back normally.
     */
    @Override
    public void onBackPressed() {
        final MyMessageDialog.Builder builder = new MyMessageDialog.Builder(CreateGroupMainActivity.this);
        if (groupEntity.getGroupId() == 0) {
            if (isAddGroupData()) {
                builder.setCommentStr(R.string.CreateGroupMainActivity_str32);
                builder.setTitle(R.string.dialog_title);
                builder.setPositiveButton(R.string.yes,
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                CreateGroupMainActivity.handler = null;
                                if (groupEntity != null) {
                                    if (groupEntity.getGroupId() != 0) {
                                        Intent i = new Intent(CreateGroupMainActivity.this, DetailsActivity.class);// 创建Intent对象
                                        startActivity(i); // 把intent对象传递给startActivity函数
                                    }
                                }

                                // 删除当前群组产生的tips文件
                                try {
                                    // A null or blank vipUserId falls back to the folder name "0".
                                    // The path is <SD>/JalsaTec/<account>/tips/<vipUserId or 0>.
                                    if (vipUserId != null && !vipUserId.trim().equals("")) {
                                        String file_path = Constants.getSDPath() + "/JalsaTec" + "/" + Constants.account + "/" + "tips/" + vipUserId;
                                        File file = new File(file_path);
                                        DeleteFile(file);
                                    } else {
                                        String file_path = Constants.getSDPath() + "/JalsaTec" + "/" + Constants.account + "/" + "tips/" + "0";
                                        File file = new File(file_path);
                                        DeleteFile(file);
                                    }
                                } catch (Exception e) {

                                }


                                finish();
                            }
                        });
                builder.setNegativeButton(R.string.cancel,
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                builder.create().show();
            } else {

                CreateGroupMainActivity.handler = null;
                if (groupEntity != null) {
                    if (groupEntity.getGroupId() != 0) {
                        Intent i = new Intent(this, DetailsActivity.class);// 创建Intent对象
                        startActivity(i); // 把intent对象传递给startActivity函数
                    }
                }

                // 删除当前群组产生的tips文件
                try {
                    if (vipUserId != null && !vipUserId.trim().equals("")) {
                        String file_path = Constants.getSDPath() + "/JalsaTec" + "/" + Constants.account + "/" + "tips/" + vipUserId;
                        File file = new File(file_path);
                        DeleteFile(file);
                    } else {
                        String file_path = Constants.getSDPath() + "/JalsaTec" + "/" + Constants.account + "/" + "tips/" + "0";
                        File file = new File(file_path);
                        DeleteFile(file);
                    }
                } catch (Exception e) {

                }


                finish();
            }
        } else {
            // groupType and the audit switch are passed in; isGroupChanged also clears tipFiles as
            // it runs.
            if (isGroupChanged(groupType, isMemberAudit ? (byte) 1 : (byte) 0)) {

                builder.setCommentStr(R.string.CreateGroupMainActivity_str31);
                builder.setTitle(R.string.dialog_title);
                builder.setPositiveButton(R.string.yes,
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                CreateGroupMainActivity.handler = null;
                                if (groupEntity != null) {
                                    if (groupEntity.getGroupId() != 0) {
                                        Intent i = new Intent(CreateGroupMainActivity.this, DetailsActivity.class);// 创建Intent对象
                                        startActivity(i); // 把intent对象传递给startActivity函数
                                    }
                                }

                                // 删除当前群组产生的tips文件
                                try {
                                    if (vipUserId != null && !vipUserId.trim().equals("")) {
                                        String file_path = Constants.getSDPath() + "/JalsaTec" + "/" + Constants.account + "/" + "tips/" + vipUserId;
                                        File file = new File(file_path);
                                        DeleteFile(file);
                                    } else {
                                        String file_path = Constants.getSDPath() + "/JalsaTec" + "/" + Constants.account + "/" + "tips/" + "0";
                                        File file = new File(file_path);
                                        DeleteFile(file);
                                    }
                                } catch (Exception e) {

                                }


                                finish();
                            }
                        });
                builder.setNegativeButton(R.string.cancel,
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                builder.create().show();
            } else {
                if (groupEntity != null) {
                    if (groupEntity.getGroupId() != 0) {
                        Intent i = new Intent(this, DetailsActivity.class);// 创建Intent对象
                        startActivity(i); // 把intent对象传递给startActivity函数
                    }
                }
                super.onBackPressed();
            }
        }

    }

    /**
     * True when the form differs from the create defaults: empty name, no VIP, type 1, GPS on and
     * only the logged-in user as manager. The defaults also include no members, aliases, tips or
     * alerts, panic and member audit on, tips off and one-way off.
     */
    public boolean isAddGroupData() {
        // Java binds && before ||, so this reads as (groupEntity set and its name non-empty) or
        // (the name field non-empty).
        if (groupEntity != null && !groupEntity.getNoticeGroupName().equals("")
                || !et_group_name.getText().toString().equals("")) {
            return true;
        }
        if (vipState != 0) {
            return true;
        }
        if (groupEntity.getGroupType() != 1) {
            return true;
        }
        if (groupEntity.getGpsState()!=1) {
            return true;
        }
        // A single manager whose id equals Constants.shortNum is the default and does not count as
        // entered data.
        if (managementUserEntities != null && managementUserEntities.size() > 0) {
            if (managementUserEntities.size() == 1
                    && managementUserEntities.get(0).getUserId() == Constants.shortNum) {
            } else {
                return true;
            }
        }
        if (memberUserEntities != null
                && memberUserEntities.size() > 0) {
            return true;
        }
        if (memberAlias!=null&&!memberAlias.equals("")) {
            return true;
        }
        if (managerAlias!=null&&!managerAlias.equals("")) {
            return true;
        }
        if (tipTypeEntities!=null&&tipTypeEntities.size() > 0) {
            return true;
        }
        if (alertEntities!=null&&alertEntities.size() > 0) {
            return true;
        }
        if (isUseTips) {
            return true;
        }
        if (!isUsePanic) {
            return true;
        }
        if (!isMemberAudit) {
            return true;
        }
        if(oneWayType != 0){
            return true;
        }
        if(gpsState != 1){
            return true;
        }
        return false;
    }

    /**
     * Deletes every file under the folder, recursing into subfolders, but leaves the folders
     * themselves. For example, tips/0/a.png and tips/0/icons/b.png are removed while tips/0 and
     * tips/0/icons remain. A missing folder gives a null listing, and nothing happens.
     */
    public void DeleteFile(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile()) {
                    files[i].delete();
                } else if (files[i].isDirectory()) {
                    DeleteFile(files[i]);
                }
            }
        }
    }

    /**
     * Starts a background thread that checks every 300 ms whether pop_loading is still showing,
     * and ends once the popup is gone or null.
     */
    public void checkStatue() {
        new Thread() {
            public void run() {
                while (true) {
                    if (pop_loading != null && pop_loading.isShowing()) {
                    } else {
                        break;
                    }
                    try {
                        sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                super.run();

            }

            ;
        }.start();

    }

    /**
     * Builds a full-screen popup from pop_show_downloading and shows it at the bottom of lay_main.
     * The load listener's callbacks are empty.
     */
    private void showLoading() {
        View view_pop = LayoutInflater.from(CreateGroupMainActivity.this).inflate(R.layout.pop_show_downloading, null);
        tv_tag = (TextView) view_pop.findViewById(R.id.tv_tag1);
        tv_tag.setText(R.string.ChatActivity_str30);
        LoadMemberXmlListener listener = new LoadMemberXmlListener() {

            @Override
            public void onLoadFinish() {

            }

            @Override
            public void onLoadFail() {

            }

            @Override
            public void onLoading(int numReaded) {

            }
        };
        // The constructor takes ChatActivity's screen size, but setWidth and setHeight below
        // replace it with MATCH_PARENT. A touch outside the popup dismisses it.
        pop_loading = new PopupWindow(view_pop, ChatActivity.mScreenWidth, ChatActivity.mScreenHeight);

        // 点击弹窗外部时关闭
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

        pop_loading.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pop_loading.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        pop_loading.setTouchable(true);
        pop_loading.setFocusable(true);
        pop_loading.setOutsideTouchable(true);

        pop_loading.setBackgroundDrawable(new BitmapDrawable());
        pop_loading.setAnimationStyle(R.style.pop_style);
        pop_loading.showAtLocation(lay_main, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Decides whether leaving edit mode would lose changes, comparing the form with
     * ChatActivity.groupEntity and returning true at the first difference. The checks run in this
     * order: changed members, group type, tips, student selection for type 6, alerts, name and
     * aliases, message types, audit, GPS and VIP id. Then come the type again, the school name,
     * NMIS info and role assignments. Side effects: tipFiles is cleared, and
     * isReunificationStudentsChanged is reset and, for type 6, recomputed.
     */
    public boolean isGroupChanged(byte groupType, byte auditProperty) {
        boolean ischange = false;
        if (changedMambers != null && changedMambers.size() > 0) {
            ischange = true;
            return ischange;
        }
        // Compares the field this.groupType, which the parameter of the same name hides; later
        // checks use the parameter.
        if(this.groupType != ChatActivity.groupEntity.getGroupType()){
            ischange = true;
            return ischange;
        }
        // Same VIP feature filter as operateCreateGroupData: at most one unsupported 7, 11 or 10
        // entry is dropped before comparing.
        List<GroupMessageType> oldMsgTypeList = new ArrayList<>();
        oldMsgTypeList.addAll(msgTypeList);
        boolean isSupportAlert = false;
        boolean isSupportSMS =false;
        boolean isSupportEmail = false;
        if(JNIMsgProxy.vipUserMap.get(""+vipUserId)!=null){
            isSupportAlert = JNIMsgProxy.vipUserMap.get(""+vipUserId).isSupportAlert();
            isSupportSMS = JNIMsgProxy.vipUserMap.get(""+vipUserId).isSupportSMS();
            isSupportEmail = JNIMsgProxy.vipUserMap.get(""+vipUserId).isSupportEmail();
        }
        // 7 = alert, 11 = email, 10 = SMS
        for (int i = 0; i < oldMsgTypeList.size(); i++) {
            if(oldMsgTypeList.get(i).getMessageType() ==7){
                if(!isSupportAlert){
                    oldMsgTypeList.remove(i);
                    break;
                }
            }else if(oldMsgTypeList.get(i).getMessageType() ==11){
                if(!isSupportEmail){
                    oldMsgTypeList.remove(i);
                    break;
                }
            }else if(oldMsgTypeList.get(i).getMessageType() ==10){
                if(!isSupportSMS){
                    oldMsgTypeList.remove(i);
                    break;
                }
            }
        }
        int havePanic = -1;
        for (int i = 0; i < oldMsgTypeList.size(); i++) {
            if (oldMsgTypeList.get(i).getMessageType() == 9) {
                havePanic = i;
                break;
            }
        }

        // Tips are matched by trimmed name in both directions; a missing match or an isChanged
        // flag counts as a change.
        List<TipTypeEntity> tipsList = ChatActivity.groupEntity.getTipTyps();

        List<TipTypeEntity> tipChanged = new ArrayList<>();
        for (int q = 0; q < tipsList.size(); q++) {
            TipTypeEntity entityOld = tipsList.get(q);
            boolean flag_c = false;
            boolean ischanged = false;
            for (int w = 0; w < tipTypeEntities.size(); w++) {

                TipTypeEntity entityNew = tipTypeEntities.get(w);
                if (entityNew.getTipName().trim().equals(entityOld.getTipName().trim())) {
                    flag_c = true;
                    if (entityNew.isChanged()) {
                        ischanged = true;
                        break;
                    }

                    break;
                } else {
                    continue;
                }
            }


            if (!flag_c || ischanged) {

                ischange = true;
                return ischange;
            }
        }


        for (int w = 0; w < tipTypeEntities.size(); w++) {
            TipTypeEntity entityNew = tipTypeEntities.get(w);
            boolean flag_c = false;
            boolean ischanged = false;

            for (int q = 0; q < tipsList.size(); q++) {
                TipTypeEntity entityOld = tipsList.get(q);
                if (entityNew.getTipName().trim().equals(entityOld.getTipName().trim())) {
                    flag_c = true;
                    if (entityNew.isChanged()) {
                        ischanged = true;
                        break;
                    }

                    break;
                } else {
                    continue;
                }
            }


            if (!flag_c || ischanged) {

                ischange = true;
                return ischange;
            }
        }
        tipFiles.clear();
        if (tipChanged.size() > 0) {
            Log.i("grouplog", "isTipChanged true");
            for (int i = 0; i < tipChanged.size(); i++) {
                if (tipChanged.get(i).getFilePath() != null
                        && !tipChanged.get(i).getFilePath().equals("")) {
                    File file = new File(tipChanged.get(i).getFilePath());
                    boolean isexient = false;
                    for (int v = 0; v < tipFiles.size(); v++) {
                        if (tipFiles.get(v).getName().equals(file.getName())) {
                            isexient = true;
                        }
                    }
                    if (!isexient) {
                        if (file.exists()) {
                            Log.i("grouplog", "ChangedFileName="
                                    + file.getName());
                            tipFiles.add(file);
                        }
                    }

                }
            }

        }
        if (tipFiles.size() > 0) {
            ischange = true;
            return ischange;
        }


        // Reset on every call, so a value left by a submit does not carry into this check.
        isReunificationStudentsChanged = false;
        // 6 = reunification group
        if(groupType==6){
            // Same two-way key comparison of selected and old student nodes as on submit, run only
            // for type 6.
            CreateXml createXml = new CreateXml();
            HashMap<String, TreeNode> nodeMap = selectSchoolStudentIds.get(reunificationSchoolName);
            if(nodeMap!=null){
                for (String key:oldReunificationStudentNodes.keySet()){
                    TreeNode treeNode = nodeMap.get(key);
                    if(treeNode==null){
                        isReunificationStudentsChanged = true;
                        break;
                    }
                }
                if(!isReunificationStudentsChanged) {
                    for (String key : nodeMap.keySet()) {
                        TreeNode treeNode = oldReunificationStudentNodes.get(key);
                        if (treeNode == null) {
                            isReunificationStudentsChanged = true;
                            break;
                        }
                    }
                }
            }else {
                if(oldReunificationStudentNodes.size()>0){
                    isReunificationStudentsChanged = true;
                }
            }

            if(isReunificationStudentsChanged){
                ischange = true;
                return ischange;
            }
        }


        // Alerts are matched in both directions on type, sound type and send type, here without
        // trimming.
        List<AlertEntity> alertEntities = ChatActivity.groupEntity
                .getAlertEntities();

        List<AlertEntity> changedalerts = new ArrayList<>();
        int haveAlert = -1;
        for (int i = 0; i < oldMsgTypeList.size(); i++) {
            if (oldMsgTypeList.get(i).getMessageType() == 7) {
                haveAlert = i;
                break;
            }
        }
        for (int q = 0; q < alertEntities.size(); q++) {
            AlertEntity entityOld = alertEntities.get(q);
            boolean flag1 = false;

            for (int w = 0; w < CreateGroupMainActivity.alertEntities.size(); w++) {

                AlertEntity entityNew = CreateGroupMainActivity.alertEntities.get(w);

                if (entityNew.getAlertType().equals(entityOld.getAlertType()) && entityNew.getAlertSoundType().equals(entityOld.getAlertSoundType()) && entityNew.getAlertSendType() == entityOld.getAlertSendType()) {
                    flag1 = true;
                    break;
                } else {
                    continue;
                }
            }
            if (!flag1) {
                ischange = true;
                return ischange;
            }
        }

        for (int w = 0; w < CreateGroupMainActivity.alertEntities.size(); w++) {
            AlertEntity entityNew = CreateGroupMainActivity.alertEntities.get(w);
            boolean flag1 = false;
            for (int q = 0; q < alertEntities.size(); q++) {
                AlertEntity entityOld = alertEntities.get(q);

                if (entityNew.getAlertType().equals(entityOld.getAlertType()) && entityNew.getAlertSoundType().equals(entityOld.getAlertSoundType()) && entityNew.getAlertSendType() == entityOld.getAlertSendType()) {
                    flag1 = true;
                    break;
                } else {
                    continue;
                }
            }
            if (!flag1) {

                ischange = true;
                return ischange;
            }
        }

        // The name is compared with both sides trimmed. The aliases compare the trimmed form value
        // with the trimmed original.
        String tempGroupName = groupName.trim();

        if (ChatActivity.groupEntity.getNoticeGroupName().trim().equals(tempGroupName)) {
            tempGroupName = null;
        }
        if (tempGroupName != null) {
            ischange = true;
            return ischange;
        }
        String tempManagerAlias = managerAlias;
        if (ChatActivity.groupEntity.getManagerAlias().trim().equals(managerAlias.trim())) {
            tempManagerAlias = null;
        }
        if (tempManagerAlias != null) {
            ischange = true;
            return ischange;
        }
        String tempMemberAlias = memberAlias;
        if (ChatActivity.groupEntity.getMemberAlias().trim().equals(memberAlias.trim())) {
            tempMemberAlias = null;
        }
        if (tempMemberAlias != null) {
            ischange = true;
            return ischange;
        }

        // Message types are compared by code in both directions, using the VIP-filtered list built
        // above.
        List<GroupMessageType> oldAppMsgTypeList = ChatActivity.groupEntity.getMsgTypeList();


        for (int q = 0; q < oldAppMsgTypeList.size(); q++) {
            GroupMessageType entityOld = oldAppMsgTypeList.get(q);
            boolean flag1 = false;

            for (int w = 0; w < oldMsgTypeList.size(); w++) {

                GroupMessageType entityNew = oldMsgTypeList.get(w);

                if (entityNew.getMessageType() == entityOld.getMessageType()) {
                    flag1 = true;
                    break;
                } else {
                    continue;
                }
            }
            if (!flag1) {
                ischange = true;
                return ischange;
            }
        }

        for (int w = 0; w < oldMsgTypeList.size(); w++) {
            GroupMessageType entityNew = oldMsgTypeList.get(w);
            boolean flag1 = false;
            for (int q = 0; q < oldAppMsgTypeList.size(); q++) {
                GroupMessageType entityOld = oldAppMsgTypeList.get(q);

                if (entityNew.getMessageType() == entityOld.getMessageType()) {
                    flag1 = true;
                    break;
                } else {
                    continue;
                }
            }
            if (!flag1) {

                ischange = true;
                return ischange;
            }
        }

        // Only an audit value different from the original's counts as a change.
        byte auditPropertyChanged;
        if (auditProperty == ChatActivity.groupEntity.getMemebrAuditProperty()) {
            auditPropertyChanged = -1;
        } else {
            auditPropertyChanged = auditProperty;
        }
        if (auditPropertyChanged >= 0) {
            ischange = true;
            return ischange;
        }
        byte gpsStatue = -1;
        if (this.gpsState == ChatActivity.groupEntity.getGpsState()) {
            gpsStatue = -1;
        } else {
            gpsStatue = this.gpsState;
        }
        if (gpsStatue >= 0) {
            ischange = true;
            return ischange;
        }
        // The VIP id counts as changed when it was blank before and is set now, or was set before
        // and differs now.
        if (groupEntity.getUserId() == null || groupEntity.getUserId().trim().equals("")) {
            if (vipUserId != null && !vipUserId.trim().equals("")) {
                ischange = true;
                return ischange;
            }
        } else {
            if (vipUserId != null) {
                if (!vipUserId.equals(groupEntity.getUserId())) {
                    ischange = true;
                    return ischange;
                }

            } else {
                if (groupEntity.getUserId() != null && !groupEntity.getUserId().equals("")) {
                    ischange = true;
                    return ischange;
                }
            }
        }
        if(ChatActivity.groupEntity.getGroupType() != groupType){
            ischange = true;
            return ischange;
        }
        if(isReunificationStudentsChanged){
            ischange = true;
            return ischange;
        }
        if(reunificationSchoolName!=null
                &&!reunificationSchoolName.trim().equals((ChatActivity.groupEntity.getReunificationSchollName()+"").trim())){
            ischange = true;
            return ischange;
        }
        // Builds the same assignment list as operateCreateGroupData. For type 10 a difference in
        // nimsJsonInfo alone is enough to return true.
        List<UserEntity> assignUsers = new ArrayList<>();
        // 6 = reunification group, 10 = NMIS group
        if(groupType==6){
            for (int i = 0; i < managementUserEntities.size(); i++) {
                UserEntity userEntity = managementUserEntities.get(i);
                if(userEntity.isCheckedAsReunification()&&userEntity.getReunificationType()>0){
                    assignUsers.add(userEntity);
                }
            }
        }
        else if(groupType==10){
            for (int i = 0; i < managementUserEntities.size(); i++) {
                UserEntity userEntity = managementUserEntities.get(i);
                if(userEntity.isCheckedAsNMIS()&&userEntity.getNmisRoleType()>0){
                    assignUsers.add(userEntity);
                }
            }
            for (int i = 0; i <memberUserEntities.size(); i++) {
                UserEntity userEntity = memberUserEntities.get(i);
                if(userEntity.isCheckedAsNMIS()&&userEntity.getNmisRoleType()>0){
                    assignUsers.add(userEntity);
                }
            }

            if(!nimsJsonInfo.equals(""+groupEntity.getReunificationStudentUrl())){
                ischange = true;
                return ischange;
            }
        }
        Log.i("grouplog","assignList.size()="+assignUsers.size());
        // A selected user missing from ChatActivity.selectAssignRoleMap or holding a different
        // role, or a map entry without a matching selected user, counts as a change.
        boolean ischangeAssign = false;
        if(groupType==6){

            for (int i = 0; i < assignUsers.size(); i++) {
                UserEntity userEntity = assignUsers.get(i);
                UserEntity userEntity2 = ChatActivity.selectAssignRoleMap.get(""+userEntity.getUserId());
                if(userEntity2==null||userEntity2.getReunificationType()!=userEntity.getReunificationType()){
                    ischangeAssign = true;
                    break;
                }
            }
            if(!ischangeAssign){
                for (String key: ChatActivity.selectAssignRoleMap.keySet()){
                    UserEntity userEntity = ChatActivity.selectAssignRoleMap.get(key);
                    boolean isNoSame = false;
                    for (int i = 0; i < assignUsers.size(); i++) {
                        UserEntity userEntity2 = assignUsers.get(i);
                        if(userEntity.getUserId()==userEntity2.getUserId() && userEntity.getReunificationType() == userEntity2.getReunificationType()){
                            isNoSame = true;
                            break;
                        }
                    }
                    if(!isNoSame){
                        ischangeAssign = true;
                        break;
                    }
                }
            }

        }
        else if(groupType==10){

            for (int i = 0; i < assignUsers.size(); i++) {
                UserEntity userEntity = assignUsers.get(i);
                UserEntity userEntity2 = ChatActivity.selectAssignRoleMap.get(""+userEntity.getUserId());
                if(userEntity2==null||userEntity2.getNmisRoleType()!=userEntity.getNmisRoleType()){
                    ischangeAssign = true;
                    break;
                }
            }
            if(!ischangeAssign){
                for (String key: ChatActivity.selectAssignRoleMap.keySet()){
                    UserEntity userEntity = ChatActivity.selectAssignRoleMap.get(key);
                    boolean isNoSame = false;
                    for (int i = 0; i < assignUsers.size(); i++) {
                        UserEntity userEntity2 = assignUsers.get(i);
                        if(userEntity.getUserId()==userEntity2.getUserId() && userEntity.getNmisRoleType() == userEntity2.getNmisRoleType()){
                            isNoSame = true;
                            break;
                        }
                    }
                    if(!isNoSame){
                        ischangeAssign = true;
                        break;
                    }
                }
            }
        }
        if(ischangeAssign){
            ischange = true;
            return ischange;
        }

        return ischange;
    }

    /**
     * Copies ChatActivity.groupEntity off the UI thread and stores the copy in the static
     * groupEntity on the UI thread.
     */
    private class InitGroupEntityTask extends AsyncTask<Long, Void, Long> {
        /**
         * Filled in doInBackground and read in onPostExecute. It stays null when the copy throws,
         * and groupEntity then keeps the original object.
         */
        private GroupEntity clonedGroupEntity;

        /**
         * Runs off the UI thread and touches no views, only the serialization copy.
         */
        @Override
        protected Long doInBackground(Long... params) {
            // The id is read before copying so onPostExecute can check that ChatActivity still
            // shows the same group.
            long lastGroupId = ChatActivity.groupEntity.getGroupId();
            try {
                clonedGroupEntity = (GroupEntity) cloneObject(ChatActivity.groupEntity);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return lastGroupId;
        }

        @Override
        protected void onPreExecute() {
            // Shows the loading dialog on the UI thread before the copy starts; a failure to show
            // it is ignored.
            try {
                if (loadingGroupEntityProgress != null) {
                    loadingGroupEntityProgress.show();
                }
            } catch (Exception e) {
            }


            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Long lastGroupId) {

            // The copy replaces the original object in groupEntity, so later edits on the form no
            // longer reach ChatActivity.groupEntity.
            if (clonedGroupEntity != null) {
                groupEntity = clonedGroupEntity;
            }
            try {
                // The form is refreshed and the loading dialog dismissed only when
                // ChatActivity.groupEntity still has the copied group's id; otherwise the dialog
                // stays up.
                if (ChatActivity.groupEntity != null && lastGroupId == ChatActivity.groupEntity.getGroupId()) {
                    initEditGroupDataAndRefreshView();
                    loadingGroupEntityProgress.dismiss();
                }
            } catch (Exception e) {
            }

            super.onPostExecute(lastGroupId);
        }
    }
}
