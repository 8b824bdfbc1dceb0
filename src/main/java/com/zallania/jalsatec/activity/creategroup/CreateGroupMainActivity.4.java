package com.zallania.jalsatec.activity.creategroup;

import android.content.Context;
import android.util.Log;
import android.view.View;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.entity.AlertEntity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.GroupMessageType;
import com.zallania.jalsatec.entity.GroupReportFileEntity;
import com.zallania.jalsatec.entity.SubGroupEntity;
import com.zallania.jalsatec.entity.SubgroupCategoryEntity;
import com.zallania.jalsatec.entity.TipTypeEntity;
import com.zallania.jalsatec.entity.UserEntity;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.JNIMsgProxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreateGroupMainActivity extends BaseActivity implements
		View.OnClickListener {

	private boolean isMemberAudit = false;

	public static List<UserEntity> managementUserEntities = new ArrayList<UserEntity>();
	public static List<UserEntity> memberUserEntities = new ArrayList<UserEntity>();
	public static List<AlertEntity> alertEntities = new ArrayList<AlertEntity>();
	public static List<TipTypeEntity> tipTypeEntities = new ArrayList<TipTypeEntity>();
	public static Map<String, AlertEntity> changedAlerts = new HashMap<String, AlertEntity>();
	public static Map<String, TipTypeEntity> changedTips = new HashMap<String, TipTypeEntity>();
	long newGroupId;
	byte[] searchRules;
	List<SubgroupCategoryEntity> subgroupCategoryList;
	List<GroupReportFileEntity> guideList, mapList, contactList, formList, rosterList, checklistList;
	public static GroupEntity groupEntity;
	public static String vipUserId = "", vipCodeId = "";
	public static String reunificationSchoolName = "";
	public static String nimsSchoolName = "";
	public static String nimsJsonInfo = "";
	String reunificationStudentUrl = "";
	boolean isReunificationStudentsChanged = false;
	public static int vipState = 0; // 0：没有选择加入VIP
	public static String groupName = "", managerAlias = "", memberAlias = "";
	byte operate_type = 1;
	byte groupTypeParent = 1;
	byte groupType = 1;
	static List<GroupMessageType> msgTypeList = new ArrayList<GroupMessageType>();

	/**
	 * 编辑/更新群组资料
	 */
	private boolean operateCreateGroupData(byte eableAddAssets) {
		byte[] groupIdByte = new byte[8];
		System.arraycopy(ByteUtil.longToByte(newGroupId), 0, groupIdByte, 0,
				8);

		byte[] opertateType = new byte[] { operate_type };
		byte groupSubType = groupType;

		// A loaded group's own type takes precedence over the groupType field.
		if (groupEntity != null) {
			groupSubType = (byte) groupEntity.getGroupType();
		}
		// 没有加入VIP，那么就要把群组类型自动去掉重要群组
		if (vipState == 0) {
			// 去掉重要群组
			if (groupSubType == 10
					|| groupSubType == 6) {
				// Without VIP, types 10 and 6 are sent as type 1. All later type checks use this
				// adjusted value.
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
			// Buffer size per category is 64 name bytes, plus 1 count byte, plus 64 bytes per
			// subgroup. For example, one category with 3 subgroups and one with a null list gives
			// (65 + 192) + 65 = 322 bytes.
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
				// The buffer starts zero-filled, so a shorter name is zero-padded. The offset
				// moves a full 64 bytes whatever the name's length.
				System.arraycopy(categoryName, 0, groupSubList, offSet_subGroup,
						categoryName.length);
				offSet_subGroup += 64;
				List<SubGroupEntity> subGroupList = categoryEntity
						.getSubGroupList();
				if (subGroupList != null) {
					// The subgroup count is stored in a single byte.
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
		int memberAuditValue = isMemberAudit ? 1 : 0;

		// A nonzero id means an existing group is being edited: each setting is compared with
		// ChatActivity.groupEntity, and only the differences are sent. A zero id sends every
		// setting as given. ChatActivity.groupEntity must be non-null on this branch.
		if (newGroupId != 0) {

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
			// Types 7, 11 and 10 are kept only when the VIP entry for vipUserId allows alert,
			// email or SMS respectively. The loop stops after its first removal.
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
			List<AlertEntity> srcAlertEntities = ChatActivity.groupEntity
					.getAlertEntities();
			// This local list shadows the static alertEntities and collects only the differences.
			List<AlertEntity> alertEntities = new ArrayList<AlertEntity>();
			boolean isSupportedAlert = false;
			for (int i = 0; i < msgTypeEntities.size(); i++) {
				if (msgTypeEntities.get(i).getMessageType() == 7) {
					isSupportedAlert = true;
					break;
				}
			}

			// Alerts match on trimmed type, sound type and send type together. Entries found only
			// in the stored group get operate type 2, and entries found only in the edited list
			// get 1. The shared objects themselves are modified.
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
			List<TipTypeEntity> srcTipEntities = ChatActivity.groupEntity
					.getTipTyps();
			List<TipTypeEntity> tipTypeEntities = new ArrayList<TipTypeEntity>();
			Log.i("lujingang", "srcTipEntities.size()=" + srcTipEntities.size());

			{
				// Tip diff: 2 means only in the stored group, 1 means only in the edited list, 3
				// means present in both but changed. Names already queued as 3 in the first pass
				// are recorded here so the second pass does not add them again.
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
						// destSrc is used only when a match is found, so it then refers to the
						// matched edited tip.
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

			// Several edit fields use -1 to mean "unchanged". Any value of 0 or more is sent as
			// the new setting and marks the group as changed.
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
			// The audit flag is sent as its new value, 0 or 1, only when it differs from the
			// stored property. Otherwise it is -1.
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
				eableAddAssets = -1;
			}

			if (eableAddAssets >= 0) {
				isChanged = true;
			}
						
			// groupVipUserId==============
			
			if (groupEntity.getUserId() != null
					&& !groupEntity.getUserId().trim().equals("")) {
				// Clearing a previously set VIP user sends the literal "NULL" and empties
				// vipCodeId. These statics keep the new values after the method returns.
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

			String destReunificationStudentUrl = null;
			// The student URL is sent only for type 6, and only after it has been marked as
			// changed.
			if (isReunificationStudentsChanged
					&& groupSubType == 6) {
				destReunificationStudentUrl = reunificationStudentUrl;
				isChanged = true;
			}
			Log.i("lujingang",
					"isChanged destReunificationSchoolName1 destreunificationStudentUrl="
							+ destReunificationStudentUrl);
			String destReunificationSchoolName = null;
			// Appending "" turns a null stored name into the text "null" before the comparison.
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
			// Type 6 assigns roles from managers flagged for reunification with a type above 0.
			// Type 10 takes managers and members flagged for NMIS with a role above 0.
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
				
				// For type 10, the JSON info travels in the student URL argument. It is sent only
				// when it differs from the group's stored value.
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
						// Roles are compared with ChatActivity.selectAssignRoleMap, keyed by user
						// id as a string. A missing user, an added user or a different role type
						// marks a change.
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
						
						

			if (isAssignChanged) {
				isChanged = true;
			} else {
				// An unchanged role list is passed as null.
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
			// Nothing is sent when no setting differs. The return value tells whether a request
			// was issued.
			if (!isChanged) {
				return false;
			}
			// For types other than 6 and 10, the static reunificationSchoolName is cleared as
			// well, so later readers see null.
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
			
			
			
			// A single school-name argument carries the reunification name for type 6 and the NMIS
			// name for type 10. Other types send null.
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
					subGroupListTemp, (byte) membersEditChanged,
					(byte) auditSettingChanged, searchRules, groupSubList,
					tipTypeEntities, vipUserId, eableAddAssets, destFormerScholName,
					destReunificationStudentUrl, assignList);
			Log.i("zhujian", "create_notice_group_2");

			return true;
		} else {
			Constants.mContext
					.getSharedPreferences("xml" + Constants.account,
							Context.MODE_PRIVATE);
			long gId = ByteUtil.byteToLong(groupIdByte);
			Constants.mContext
					.getSharedPreferences("NMIS" + gId, Context.MODE_PRIVATE);
			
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
				
				// On creation, the JSON info is sent only when it differs from groupEntity's
				// stored URL. groupEntity must be non-null here.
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
			// The create request sends full values: 2 for member editing, the audit flag directly,
			// and the filtered message types.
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
}
