package com.zallania.jalsatec.activity.creategroup;

import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.TreeNode;
import com.zallania.jalsatec.MyView.MaxByteLengthEditText;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.dialog.LoadingDialog;
import com.zallania.jalsatec.entity.AlertEntity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.GroupMessageType;
import com.zallania.jalsatec.entity.TipTypeEntity;
import com.zallania.jalsatec.entity.UserEntity;
import com.zallania.jalsatec.interfaces.LoadMemberXmlListener;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.CreateXml;
import com.zallania.support.JNIMsgProxy;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 创建群组，修改群组信息主界面
public class CreateGroupMainActivity extends BaseActivity implements  View.OnClickListener{

    MaxByteLengthEditText et_group_name;
    LinearLayout lay_main;
    PopupWindow pop_loading;
    LoadingDialog loadingGroupEntityProgress;
    TextView tv_tag;

    /**
     * These static fields hold the edited state and are shared by every instance of this class.
     */
    public static GroupEntity groupEntity;
    public static List<UserEntity> managementUserEntities = new ArrayList<>();
    public static List<UserEntity> memberUserEntities = new ArrayList<>();

    public static List<AlertEntity> alertEntities = new ArrayList<>();
    public static List<TipTypeEntity> tipTypeEntities = new ArrayList<>();

    public static Map<String,UserEntity> changedMambers = new HashMap<>();
    public static String vipUserId = ""; // VIP用户
    public static String reunificationSchoolName = "";
    public static Map<String,HashMap<String,TreeNode>> selectSchoolStudentIds = new HashMap<>();
    public static HashMap<String,TreeNode> oldReunificationStudentNodes = new HashMap<>();
    public static String nimsJsonInfo = "";// NMIS 群组，JSON数据
    
    public static int vipState = 0; // vip 0= unchanged
    public static String groupName = "";
    public static String managerAlias = "";
    public static String memberAlias = "";

    private boolean isUsePanic = false;
    private boolean isMemberAudit = false;
    private boolean isUseTips = false;
    private byte gpsState = 0;

    static List<GroupMessageType> msgTypeList = new ArrayList<>();
    public List<File> tipFiles = new ArrayList<>();
    boolean isReunificationStudentsChanged = false;
    public int oneWayType = 0;
    byte groupType = 1;

    /**
     * Returns true when anything differs from a new group's defaults. The defaults are group type
     * 1, GPS state 1, panic and member audit on, tips off and oneWayType 0. They also include no
     * VIP change, no name, aliases, tips, alerts or members, and no managers beyond a single one
     * with id Constants.shortNum.
     */
    public boolean isAddGroupData() {
        // && binds tighter than ||, so this holds when groupEntity has a name, or when the name
        // box is not empty even if groupEntity is null.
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
        if (managementUserEntities != null && managementUserEntities.size() > 0) {
            // A lone manager whose id is Constants.shortNum is the default list and does not count
            // as data.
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
     * Deletes every file under the given directory and recurses into subdirectories. The
     * directories themselves, including the one passed in, are kept. listFiles returns null for a
     * non-directory or on an I/O error, and then nothing happens.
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
     * Starts a thread that polls every 300 ms and ends once pop_loading is null or no longer
     * showing. It does nothing else.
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
     * Builds a full-screen loading popup anchored at the bottom of lay_main.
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
        // The size passed here is replaced by MATCH_PARENT below.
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

        // On older Android versions, PopupWindow delivers outside touches only when it has a
        // background drawable. Without one, the outside-touch handler above may never dismiss the
        // popup.
        pop_loading.setBackgroundDrawable(new BitmapDrawable());
        pop_loading.setAnimationStyle(R.style.pop_style);
        pop_loading.showAtLocation(lay_main, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Returns true at the first difference between the edited static fields and
     * ChatActivity.groupEntity. The checks run in this order: changed members, group type, tips,
     * reunification students, alerts, name and aliases, message types, audit property, GPS state,
     * VIP user, school name and role assignments. Returns false only when every check passes.
     */
    public boolean isGroupChanged(byte groupType, byte auditProperty) {
        boolean ischange = false;
        // Any entry in changedMambers counts as a change, whatever it holds.
        if (changedMambers != null && changedMambers.size() > 0) {
            ischange = true;
            return ischange;
        }
        // This compares the field. From here on, groupType is the byte parameter, which shadows
        // the field.
        if(this.groupType != ChatActivity.groupEntity.getGroupType()){
            ischange = true;
            return ischange;
        }
        // The checks work on a copy so that dropping types the VIP user cannot send never alters
        // the shared msgTypeList.
        List<GroupMessageType> oldMsgTypeList = new ArrayList<>();
        oldMsgTypeList.addAll(msgTypeList);
        boolean isSupportAlert = false;
        boolean isSupportSMS =false;
        boolean isSupportEmail = false;
        // With no vipUserMap entry for vipUserId, all three support flags stay false, so a type 7,
        // 10 or 11 in the copy counts as unsupported. The loop stops after its first removal.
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

        List<TipTypeEntity> tipsList = ChatActivity.groupEntity.getTipTyps();

        List<TipTypeEntity> tipChanged = new ArrayList<>();
        // Tips are matched by trimmed name. A stored tip with no same-named edited tip, or one
        // whose match is flagged changed, means the group changed. The reverse pass below catches
        // added tips, which this pass cannot see.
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


        // Reset so that a result from an earlier call never carries into this one.
        isReunificationStudentsChanged = false;
        // 6 = reunification group
        if(groupType==6){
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


        // This local shadows the static alertEntities, which is named through the class below.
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
        // Alerts are equal only when alert type, sound type and send type all match. Both
        // directions are checked so that added and removed alerts are both caught. Duplicates are
        // not counted, so [A, A] and [A] compare equal.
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

        // Names and aliases are compared after trimming, so " Team " and "Team" do not count as a
        // change.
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

        List<GroupMessageType> oldAppMsgTypeList = ChatActivity.groupEntity.getMsgTypeList();


        // Message types are compared as sets of type codes, after the VIP filtering above.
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

        // The value -1 marks "unchanged", and the test is >= 0. A new value that differs but is
        // negative is therefore also taken as unchanged. For example, 1 against a stored 0 gives 1
        // and reports a change.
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
        // The GPS state in this.gpsState uses the same -1 sentinel scheme.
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
        // A VIP user counts as added when the stored id is null or blank and vipUserId is not
        // blank. It counts as changed when the stored id is set and vipUserId differs, including
        // an empty vipUserId. This reads the copy in groupEntity.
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
        // ""+ turns a null stored school name into "null", so that string is what the edited name
        // is compared against.
        if(reunificationSchoolName!=null
                &&!reunificationSchoolName.trim().equals((ChatActivity.groupEntity.getReunificationSchollName()+"").trim())){
            ischange = true;
            return ischange;
        }
        // Only users checked for the group's role with a role type above 0 are collected. That
        // means managers for type 6, and managers plus members for type 10.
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

            // For type 10, the NMIS JSON is compared with the reunification student URL of the
            // groupEntity copy, not of ChatActivity.groupEntity. ""+ turns null into "null".
            if(!nimsJsonInfo.equals(""+groupEntity.getReunificationStudentUrl())){
                ischange = true;
                return ischange;
            }
        }
        Log.i("grouplog","assignList.size()="+assignUsers.size());
        boolean ischangeAssign = false;
        // The collected users must match ChatActivity.selectAssignRoleMap, in both directions,
        // with the same role type. The map is keyed by the user id as a string.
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
     * Copies ChatActivity.groupEntity into the static groupEntity off the UI thread.
     */
    private class InitGroupEntityTask extends AsyncTask<Long, Void, Long> {

        @Override
        protected Long doInBackground(Long... params) {
            // The id is read before cloning and then returned, so onPostExecute can tell whether
            // ChatActivity.groupEntity was replaced meanwhile.
            long lastGroupId = ChatActivity.groupEntity.getGroupId();
            try {
                groupEntity = (GroupEntity) cloneObject(ChatActivity.groupEntity);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return lastGroupId;
        }

        @Override
        protected void onPreExecute() {
            // Exceptions from show are swallowed so that a failed dialog never stops the task.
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

            try {
                // The edit screen is filled only when ChatActivity still holds the same group, so
                // one group's data is never shown under another.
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
