package com.zallania.jalsatec.activity.creategroup;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.TreeNode;
import com.zallania.buffer.IoBuffer;
import com.zallania.jalsatec.MyView.MaxByteLengthEditText;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.dialog.LoadingDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.dialog.VIPVerifyDialog;
import com.zallania.jalsatec.entity.AlertEntity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.GroupMessageType;
import com.zallania.jalsatec.entity.TipFileEntity;
import com.zallania.jalsatec.entity.TipTypeEntity;
import com.zallania.jalsatec.entity.UserEntity;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.handler.task.MsgManager;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.CreateXml;
import com.zallania.support.GetNormalTIPsInfoThread;
import com.zallania.support.GetVIP_TIPs_InfoThread;
import com.zallania.support.JNIMsgProxy;
import com.zallania.support.ReadXmlFile;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class CreateGroupMainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These fields are static, so their values outlive this activity and stay until something
     * assigns them again.
     */
    public static GroupEntity groupEntity;
    public static List<UserEntity> managementUserEntities = new ArrayList<UserEntity>();
    public static List<UserEntity> memberUserEntities = new ArrayList<UserEntity>();
    public static List<AlertEntity> alertEntities = new ArrayList<AlertEntity>();
    public static List<TipTypeEntity> tipTypeEntities = new ArrayList<TipTypeEntity>();
    /**
     * Keyed by user id. The edit path sends every entry here as a member change.
     */
    public static Map<String, UserEntity> changedMambers = new HashMap<String, UserEntity>();
    public static boolean isEditGroup = false;
    public static String vipUserId = "";
    public static String vipCodeId = "";
    public static UserEntity vipUserEntity = new UserEntity();
    public static String reunificationSchoolName = "";
    public static Map<String, HashMap<String, TreeNode>> selectSchoolStudentIds = new HashMap<>();
    public static HashMap<String, TreeNode> oldReunificationStudentNodes = new HashMap<>();
    public static int vipState = 0;
    /**
     * Holds the enabled message types; the switches below add and remove entries by type number.
     */
    static List<GroupMessageType> msgTypeList = new ArrayList<GroupMessageType>();

    MaxByteLengthEditText et_group_name;
    private ImageView iv_switch_basic_panic;
    private LinearLayout lay_basic_panic;
    View panic_split_view;
    private boolean isUsePanic = false;
    private LinearLayout linelay_add_managers;
    private LinearLayout linelay_add_members;

    private ImageView iv_switch_member_audit;

    private boolean isMemberAudit = false;
    private LinearLayout lay_basic_alert;


    private boolean isUseAlert = false;

    /**
     * 0 means GPS off, 1 means on. Only these two values are set in this class.
     */
    private byte gpsState = 0;
    private LinearLayout lay_switch_gps_state;
    ImageView iv_switch_gps_type;
    TextView tv_member_audit_info;
    TextView tv_panic_switch_info;
    TextView tv_gps_permission_info;


    private Button btn_delete_group;

    ImageView iv_switch_sms, iv_switch_email;
    LinearLayout lay_switch_sms, lay_switch_email;
    TextView tv_sms_info, tv_email_info;

    private ImageView iv_switch_one_way;
    ImageView iv_switch_vip_group;
    LoadingDialog myProgress;
    private LinearLayout reunication_lay;
    private LinearLayout tip_lay;
    TextView tv_one_way_info;
    TextView tv_vip_code;
    TextView tv_vip_info;

    public List<File> tipFiles = new ArrayList<File>();
    boolean isUploadingReunificationFile=false;
    /**
     * True from the moment a create request is built. While it is true, the send button is
     * ignored.
     */
    private boolean isCreateing = false;
    private boolean isDeleteing = false;
    String reunificationStudentUrl = "";
    String reunificationfFilePath = "";
    boolean isReunificationStudentsChanged = false;
    List<TipFileEntity> tipFileEntities = new ArrayList<TipFileEntity>();
    boolean isHidden = true;
    /**
     * Each clickTimeN stores the last accepted tap for one control. A repeat within 800 ms is
     * dropped.
     */
    long clickTime2 = 0;
    long clickTime6 = 0;
    long clickTime7 = 0;
    long clickTime8 = 0;
    long clickTime9 = 0;
    long clickTime12 = 0;
    long clickTime13 = 0;
    long clickTime25 = 0;
    /**
     * 0 means normal, 1 means one-way. Changed together with groupType (1 or 9).
     */
    public int oneWayType = 0;
    boolean isSmsOpen = false;
    boolean isEmailOpen = false;
    byte groupType = 1;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                // Taps within 800 ms of the last accepted one are ignored to avoid double
                // navigation.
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
            case R.id.iv_switch_basic_panic:
                // The switch state follows msgTypeList: any type 8 entry means panic is on. This
                // loop only ever sets isUsePanic to true, never back to false.
                for (int i = 0; i < msgTypeList.size(); i++) {
                    if (msgTypeList.get(i).getMessageType() == 8) {
                        isUsePanic = true;
                    }
                }
                if (isUsePanic) {
                    iv_switch_basic_panic.setImageResource(R.mipmap.switch_off_icon);
                    tv_panic_switch_info.setText(R.string.CreateGroupMainActivity_str66);
                    isUsePanic = false;
                    // Only the first type 8 entry is removed. The check above guarantees an entry
                    // is added only when none exists, so at most one is expected.
                    for (int i = 0; i < msgTypeList.size(); i++) {
                        if (msgTypeList.get(i).getMessageType() == 8) {
                            msgTypeList.remove(i);
                            break;
                        }
                    }
                    // Turning panic off also forces GPS off and hides its switch, since the GPS
                    // switch appears only while panic is on.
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
            case R.id.iv_switch_gps_type:
                // The local gpsState and the group entity are kept in step. groupEntity must be
                // set before this switch is used.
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
                // Request code 10 has no case in onActivityResult, so this screen stays open
                // whatever the result.
                startActivityForResult(intent, 10);
                break;
            case R.id.linelay_add_managers:
                if (System.currentTimeMillis() - clickTime12 < 800) {
                    return;
                }
                clickTime12 = System.currentTimeMillis();
                Intent add_managers_intent = new Intent();
                add_managers_intent.putExtra("type", 2);
                add_managers_intent.setClass(CreateGroupMainActivity.this, GroupAddPersonActivity.class);
                startActivityForResult(add_managers_intent, 2);
                break;
            case R.id.linelay_add_members:
                if (System.currentTimeMillis() - clickTime13 < 800) {
                    return;
                }
                clickTime13 = System.currentTimeMillis();
                Intent add_members_intent = new Intent();
                add_members_intent.putExtra("type", 3);
                add_members_intent.setClass(CreateGroupMainActivity.this, GroupAddPersonActivity.class);
                startActivityForResult(add_members_intent, 3);
                break;

            case R.id.tv_send:
                if (System.currentTimeMillis() - clickTime9 < 800) {
                    return;
                }
                clickTime9 = System.currentTimeMillis();

                // Blocks a second send while one is in progress, on top of the 800 ms tap guard.
                if (isCreateing) {
                    return;
                }

                String group_name = et_group_name.getText().toString().trim();
                // A name that is only whitespace is rejected, because it is trimmed first.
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

                // Offline sends are refused before any limit check or request.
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


                // Managers and members count together against one limit. A total equal to the
                // maximum is allowed; only a larger one is refused.
                int addmambers = memberUserEntities.size() + managementUserEntities.size();
                // A VIP group is limited by the VIP user's member maximum; otherwise the ordinary
                // user's maximum applies.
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
                    // A download starts only when the file is missing and none is running. This
                    // else branch is also reached while a download runs, even if the file is not
                    // there yet.
                    if (!file.exists() && !GetNormalTIPsInfoThread.isRunnng) {
                        // Exceptions from starting the download are swallowed. The send goes on
                        // with whatever tipFileEntities already held.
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
                    // downingVIPs acts as the per-VIP "download running" marker, keyed by the VIP
                    // user id as a string.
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

                if (!isEditGroup) {
                    isUploadingReunificationFile=false;
                    if (vipState == 1) {
                        // For VIP groups, the created-group count comes from the VIP user entity.
                        // Reaching the maximum blocks creation.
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
                        // For ordinary users, the created-group count is the number of entries in
                        // NoticeGroupsActivity.list with role type 2.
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

                    // Timer task -1013 starts before any request is built. Every later return that
                    // sends nothing leaves it running.
                    MsgManager.startTimerTaskMsg(-1013);

                    // Set before sending. The isCreateing check at the top of this case then
                    // ignores further taps.
                    isCreateing = true;

                    // Alert entries are kept only while message type 7 is in msgTypeList.
                    // Otherwise they are cleared before the group is built.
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

                    // Fixed 67-byte record: one type byte (1), a two-byte length field that always
                    // holds 64, then the file name zero-padded to 64 bytes. A name longer than 64
                    // bytes makes the arraycopy below throw IndexOutOfBoundsException instead of
                    // truncating.
                    byte[] filebyte = new byte[1 + 2 + 64];
                    byte[] filetype = new byte[]{1};
                    byte[] pathlen = ByteUtil.shortToByte((short) 64);

                    // Name is shortNum, an underscore, the current millis and ".xml". With a
                    // 4-character shortNum and a 13-digit millis value that is 4 + 1 + 13 + 4 = 22
                    // bytes, well inside the 64-byte slot.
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

                    // Copies each tip file's URL onto every tip type whose file path equals that
                    // file's name. One file can fill several tip types.
                    tipFiles.clear();
                    for (int i = 0; i < tipFileEntities.size(); i++) {
                        TipFileEntity tipFileEntity = tipFileEntities.get(i);
                        for (int j = 0; j < tipTypeEntities.size(); j++) {
                            if (tipFileEntity.getFileName().equals(tipTypeEntities.get(j).getFilePath())) {
                                tipTypeEntities.get(j).setUrl(tipFileEntity.getUrl());
                            }
                        }
                    }

                    if (tipFiles.size()>0 && tipFiles.get(0).exists()) {

                        CreateXml xml=new CreateXml();

                        // The student selection counts as changed if a key is missing on either
                        // side. For example, old {a, b} and selected {a, c} is changed because b
                        // is gone. If no map exists for the chosen school, it is changed only when
                        // the old set had entries.
                        isReunificationStudentsChanged=false;
                        Map<String , TreeNode > selectedStudentIds= selectSchoolStudentIds.get(reunificationSchoolName);
                        if(selectedStudentIds!=null){
                            // The first pass looks for removed students. The second pass runs only
                            // if nothing was removed, and looks for added ones.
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

                            // A non-empty selection is written to a temporary XML file and
                            // uploaded. The group request is not sent from this branch; it returns
                            // right after the file request.
                            if(delStudents.size()>0) {
                                reunificationfFilePath = xml.saveReunificationStudentsXml(delStudents, "temp_reunification_student","" + groupEntity.getGroupId());
                                File tempFile=new File(reunificationfFilePath);
                                // If the XML was not written, the progress dialog is closed and
                                // the send stops without any request.
                                if(tempFile.exists()){
                                    List<byte[]> reunificationFileInfor = new ArrayList<byte[]>();
                                    byte[] addreunificationfilename = tempFile.getName().getBytes();
                                    // Variable-length record: type byte 1, a short holding the
                                    // name's byte length, then the name bytes. Auto-expand makes
                                    // the initial capacity of 10 only a starting size. For
                                    // "temp.xml" (8 bytes) the record is 1 + 2 + 8 = 11 bytes.
                                    IoBuffer buffer1 = IoBuffer.allocate(10);
                                    buffer1.setAutoExpand(true);
                                    buffer1.put((byte) 1);
                                    buffer1.put(ByteUtil.shortToByte((short) addreunificationfilename.length));
                                    buffer1.put(addreunificationfilename);
                                    // array() can return the whole backing store, which may be
                                    // longer than what was written. Only the first position()
                                    // bytes are copied out, so no trailing padding reaches the
                                    // request.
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
                                    Log.i("lujingang","reunification文件保存失败2027");
                                    return;
                                }
                            }else{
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
                        // Same change detection as above. Here, an unchanged or empty selection
                        // goes straight to operateCreateGroupData instead of a file upload.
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

                    MsgManager.startTimerTaskMsg(-1013);
                    if (myProgress != null) {
                        myProgress.setMessage(getString(R.string.notice_str199));
                        myProgress.show();
                    }


                    // Collects every changed member for a possible member edit request. The
                    // operate type on each entry marks what changed.
                    Set<String> keys = changedMambers.keySet();
                    Iterator<String> keysIterator = keys.iterator();
                    List<UserEntity> list = new ArrayList<UserEntity>();
                    while (keysIterator.hasNext()) {
                        String id = keysIterator.next();
                        UserEntity userEntity = changedMambers.get(id);
                        Log.i("lujingang", "changed id=" + userEntity.getUserId() + "type=" + (int) userEntity.getOperateType());
                        list.add(userEntity);
                    }

                    tipFiles.clear();
                    // Requires ChatActivity.groupEntity to be set in edit mode.
                    List<TipTypeEntity> groupTipTypes = ChatActivity.groupEntity.getTipTyps();
                    List<TipTypeEntity> tipTypeEntityList = new ArrayList<>();
                    // Each existing group tip is kept as is unless a tip with the same trimmed
                    // name exists in tipTypeEntities and is marked changed; then the edited one is
                    // used.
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

                    CreateXml xml=new CreateXml();
                    // Unlike the create path, the flag is not reset to false before this check. A
                    // true value left from an earlier pass still counts as changed.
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

                   // An empty or null stored URL is treated as changed too. The student file is
                   // then rebuilt whenever no URL has been stored yet.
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
                           // Stops without sending anything when the temporary file does not exist
                           // after saving.
                           if(!new File(reunificationfFilePath).exists()){
                               return;
                           }
                       }else{
                           reunificationStudentUrl="";
                           isUploadingReunificationFile=false;
                       }
                   }
                   // reunificationfFilePath may still hold a path from an earlier pass. The
                   // exists() check decides whether that file is uploaded.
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
                        // The tip file upload takes priority over the group edit. When it is sent,
                        // this click ends here.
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

                            // This is the only place in this handler that clears isCreateing and
                            // stops timer task -1013 again.
                            isCreateing = false;
                            MsgManager.stopTimerTaskMsg(-1013);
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
            case R.id.iv_switch_one_way:
                // One-way mode cannot be toggled while a reunification is ongoing for this group.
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
                // One-way sets group type 9 and hides the panic, GPS and reunification rows.
                // Turning it off restores type 1.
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
                    // The reunification row comes back only for VIP groups.
                    if (vipState == 1) {
                        reunication_lay.setVisibility(View.VISIBLE);
                    }

                }
                break;
            case R.id.iv_switch_vip_group:
                if (System.currentTimeMillis() - clickTime2 < 800) {
                    return;
                }
                clickTime2 = System.currentTimeMillis();
                // The VIP switch is locked only when inside a group that has an ongoing
                // reunification.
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
                // With vipState 0, the switch opens the verify dialog; vipState is not changed
                // here. Any other state switches VIP off at once.
                if (vipState == 0) {
                    VIPVerifyDialog.Builder builder = new VIPVerifyDialog.Builder(CreateGroupMainActivity.this);
                    builder.setTitle(R.string.CreateGroupMainActivity_str12);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The keyboard is toggled only if it was recorded as shown, so the
                            // toggle hides it rather than opening it.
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
                        if (BusinessMainActivity.hasBusiness) {
                            // Business accounts get the part after the last '@' prefilled. Without
                            // an '@', lastIndexOf gives -1 and the whole account is used. Any
                            // exception here is ignored.
                            builder.initEditText(Constants.account.substring(Constants.account.lastIndexOf("@") + 1));
                        }
                    } catch (Exception e) {
                    }
                    dialog.show();
                    // The keyboard is requested 200 ms after show, on the Timer's thread, so the
                    // dialog has time to appear first. Failures are ignored.
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            try {
                                builder.showKeyBoard();
                            } catch (Exception es) {
                            }
                        }
                    }, 200);
                } else {
                    // Switching VIP off clears the VIP user, its id and code, and hides SMS,
                    // email, alert and reunification settings. isSmsOpen and isEmailOpen are left
                    // unchanged.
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

                    // Message type 10 is added only if absent, so repeated toggles never create
                    // duplicates. Turning SMS off removes only the first one.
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

                    // Same rule for message type 11 and the email switch.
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
                // Deletion happens only after confirmation, and the dialog cannot be cancelled by
                // back or an outside tap.
                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(CreateGroupMainActivity.this);

                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // Delete is sent as a group edit request with operation type 2. The 0xFF,
                        // 0xFE and empty arguments are passed exactly as the request expects them.
                        isDeleteing = true;
                        byte[] opType = new byte[1];
                        opType[0] = 2;
                        int msgId = MsgHandler.NOTICE_GROUP_EDIT_REQ(ByteUtil.longToByte(groupEntity.getGroupId()),
                                opType, (byte) 0xFF,(byte)0XFF,null, null, null,null,null,null,null,null,null,null,new byte[0], new byte[0], null,
                                new byte[0], (byte) 0xFF,(byte)0XFF, new byte[0], new byte[0], tipTypeEntities,"",(byte) 0XFE, null, null, null);

                        // Records which group this request id targets, keyed by the returned
                        // message id as a string.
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
     * Sends the byte records built above as the file list of a group-files edit request.
     */
    public void notice_group_file_add_req(List<byte[]> infor) {
        Log.i("lujingang", "NOTICE_GROUP_FILES_EDIT_REQ");
        MsgHandler.NOTICE_GROUP_FILES_EDIT_REQ(infor,null, null);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are handled only on RESULT_OK. A cancelled child screen leaves this one open.
        if (resultCode == RESULT_OK) {
            // A confirmed result from the add-member, add-manager or request-0 screens is passed
            // up unchanged, and this screen closes with it.
            if (requestCode == 3) {
                setResult(RESULT_OK);
                finish();
            }
            if (requestCode == 2) {
                setResult(RESULT_OK);
                finish();
            }

            if (requestCode == 0) {
                setResult(RESULT_OK);
                finish();
            }

            // Request 4 must return extras containing "messageTypes". Because msgTypeList is
            // static, the replacement list is seen by every instance.
            if (requestCode == 4) {
                Bundle bundle = data.getExtras();
                msgTypeList = (List<GroupMessageType>) bundle.getSerializable("messageTypes");
            }
        }
    }
}
