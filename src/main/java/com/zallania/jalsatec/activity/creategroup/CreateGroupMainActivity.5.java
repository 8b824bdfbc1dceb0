package com.zallania.jalsatec.activity.creategroup;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.MyView.MaxByteLengthEditText;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.activity.noticegroup.DetailsActivity;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.AlertEntity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.GroupMessageType;
import com.zallania.jalsatec.entity.GroupReportFileEntity;
import com.zallania.jalsatec.entity.SubgroupCategoryEntity;
import com.zallania.jalsatec.entity.TipTypeEntity;
import com.zallania.jalsatec.utils.Constants;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CreateGroupMainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Static state outlives any one screen and is shared by every instance. Each init method
     * resets it, and other classes may read it in the meantime.
     */
    public static List<AlertEntity> alertEntities = new ArrayList<>();
    public static List<TipTypeEntity> tipTypeEntities = new ArrayList<>();
    public static String vipUserId = "";
    public static int vipState = 0;
    public static String groupName = "";
    public static String managerAlias = "";
    public static String memberAlias = "";
    static List<GroupMessageType> msgTypeList = new ArrayList<>();
    public static GroupEntity groupEntity;
    /**
     * This is set to null when the screen is left with discarded or no edits, so holders of the
     * static reference see null rather than a closed screen.
     */
    public static Handler handler;
    List<GroupReportFileEntity> rosterList;
    List<GroupReportFileEntity> checklistList;
    List<GroupReportFileEntity> guideList;
    List<GroupReportFileEntity> mapList;
    List<GroupReportFileEntity> contactList;
    List<GroupReportFileEntity> formList;
    byte[] searchRules;
    List<SubgroupCategoryEntity> subgroupCategoryList;

    MaxByteLengthEditText et_group_name;
    TextView tv_vip_code;

    private ImageView iv_switch_basic_panic;
    ImageView iv_switch_email;
    ImageView iv_switch_gps_type;
    private ImageView iv_switch_member_audit;
    private ImageView iv_switch_one_way;
    ImageView iv_switch_sms;
    ImageView iv_switch_vip_group;
    private LinearLayout lay_basic_panic;
    LinearLayout lay_switch_email;
    private LinearLayout lay_switch_gps_state;
    LinearLayout lay_switch_sms;
    View panic_split_view;
    private LinearLayout reunication_lay;
    private LinearLayout tip_lay;
    TextView tv_email_info;
    TextView tv_gps_permission_info;
    TextView tv_member_audit_info;
    TextView tv_one_way_info;
    TextView tv_panic_switch_info;
    TextView tv_sms_info;
    TextView tv_vip_info;

    private boolean isUsePanic = false;
    private boolean isMemberAudit = false;
    private boolean isUseAlert = false;
    private boolean isUseTips = false;
    /**
     * oneWayType is set to 1 only when a type 9 group is loaded.
     */
    public int oneWayType = 0;          // '0'：普通模式   '1':仅发送模式


    boolean isSmsOpen = false;
    boolean isEmailOpen = false;

    /**
     * Both types default to 1, so a new group starts with the type 1 defaults in
     * initCreateGroupData.
     */
    byte groupTypeParent = 1;
    byte groupType = 1;

    String memberFileUrl = "";

    // 初始化页面
    private void initCreateGroupData() {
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
        // searchRules is an empty array rather than null.
        searchRules = new byte[0];
        subgroupCategoryList = new ArrayList<>();
        Log.i("lujingang", "clear1007");
        // These static lists are cleared in place rather than replaced, so any other holder of the
        // same list object also sees them empty. msgTypeList, by contrast, is replaced, and older
        // references keep the old contents.
        alertEntities.clear();
        tipTypeEntities.clear();

        if (groupType == 1) {
            // 使用紧急报警
            isUsePanic = true;
            // 使用温馨提示
            isUseTips = false;
            // 加群审核
            isMemberAudit = true;
            // This type-8 entry backs isUsePanic = true above. When loading, initEditGroupData
            // reads type 8 back as panic on, so the flag and the list must stay in step.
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
        groupTypeParent = groupEntity.getGroupParentType();
        groupType = groupEntity.getGroupType(); // 群组类型
        groupName = groupEntity.getNoticeGroupName();
        et_group_name.setText(groupName);
        managerAlias = groupEntity.getManagerAlias();
        memberFileUrl = groupEntity.getMemberUrl();
        memberAlias = groupEntity.getMemberAlias();

        msgTypeList = new ArrayList<>();
        msgTypeList.clear();;
        // The list is a new ArrayList, so adding or removing entries here leaves the entity's own
        // list untouched. The GroupMessageType objects themselves are still shared with the
        // entity.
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
        // A non-blank user id marks the group as VIP (vipState 1). A null or whitespace-only id
        // means not VIP (vipState 0).
        if (groupEntity.getUserId() != null && !groupEntity.getUserId().trim().equals("")) {
            iv_switch_vip_group.setImageResource(R.mipmap.switch_on_icon);
            tv_vip_info.setVisibility(View.GONE);
            tv_vip_code.setText(groupEntity.getUserId() + "");
            vipState = 1;

            // A VIP group shows the reunification layout unless it is type 9. Without VIP this
            // layout is left as it is, except that type 6 shows it further down.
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
            // Only 0 and 1 are handled. Any other value leaves isMemberAudit and the audit switch
            // as they already were.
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


            // Only types 7 to 11 are read, and duplicates are harmless. This loop only ever sets
            // flags to true, so a feature missing from the list keeps whatever value the field
            // already held.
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
            // The panic switch and the GPS row follow isUsePanic. With panic off the GPS row is
            // hidden.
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
            // Type 6 always shows the reunification layout, whatever the VIP state.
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

            // Type 9 is always loaded as send-only (oneWayType 1). Its panic row and split line
            // are hidden, and the GPS switch is forced off.
            oneWayType = 1;
            // 仅发送开关
            iv_switch_one_way.setImageResource(R.mipmap.switch_on_icon);
            tv_one_way_info.setText(R.string.CreateGroupMainActivity_str44);
            tv_one_way_info.setVisibility(View.VISIBLE);

            lay_basic_panic.setVisibility(View.GONE);
            panic_split_view.setVisibility(View.GONE);
            // This must stay after the isUsePanic block above. A send-only group hides the GPS row
            // even when panic was found on, overriding the VISIBLE set there.
            lay_switch_gps_state.setVisibility(View.GONE);

            // 定位开关
            iv_switch_gps_type.setImageResource(R.mipmap.switch_off_icon);
            tv_gps_permission_info.setText(R.string.CreateGroupMainActivity_str43);
        }

    }

    @Override
    public void onBackPressed() {
        final MyMessageDialog.Builder builder = new MyMessageDialog.Builder(CreateGroupMainActivity.this);
        // groupEntity must be set before back is pressed, because it is dereferenced here before
        // any null check. An id of 0 takes the create path; any other id takes the edit path.
        if (groupEntity.getGroupId() == 0) {
            // Both branches below do the same cleanup: clear the handler, open DetailsActivity for
            // a saved group, delete the tips folder, then finish.
            if (isAddGroupData()) {
                builder.setCommentStr(R.string.CreateGroupMainActivity_str32);
                builder.setTitle(R.string.dialog_title);
                builder.setPositiveButton(R.string.yes,
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The static handler is cleared before leaving, so it no longer
                                // points at a screen that is finishing.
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

                // Cancel only closes the dialog, and the screen stays open with its data.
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
            // Audit is passed as 1 or 0, the same encoding that memebrAuditProperty uses when the
            // group is loaded.
            if (isGroupChanged(groupType, isMemberAudit ? (byte) 1 : (byte) 0)) {

                // Discarding edits deletes the tips folder too, as in the create path.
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
                // With no changes, the edit path leaves the static handler and the tips folder in
                // place, and it uses super.onBackPressed() rather than finish().
                super.onBackPressed();
            }
        }

    }

}
