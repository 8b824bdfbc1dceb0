package com.zallania.android.mobile_emergency.app.activity.school_contact;

import com.zallania.android.mobile_emergency.app.entity.CheckItem;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A node of the organisation, contact, roster and alert-type trees. A node starts as a leaf with an
 * empty child list and "" in its text fields; the readers set the flags and add the children.
 */
public class TreeNode implements Serializable {

	private int actionId;
	private String allemergencycontactors = "";
	private List<CheckItem> checkItems;
	private List<TreeNode> childNodes = new ArrayList<TreeNode>();
	private String choosedTime = "";
	private String course = "";
	private String coursenumber = "";
	private String dayAlains = "";
	private String departId = "";
	private int disasterPosition;
	private String emergencyContactoePhone = "";
	private String emergencyContactor = "";
	private String endDate = "";
	private String fatherName = "";
	private TreeNode fatherTreeNode;
	private String fileVersion = "";
	private String firstName = "";
	private String grade = "";
	private List<TreeNode> gradeNodes = new ArrayList<TreeNode>();
	private String greeter_id = "";
	private String guardian_checker_id = "";
	private String guardian_id = "";
	private String guardian_name = "";
	private String guardian_phone = "";
	private String guardian_relationship = "";
	private boolean hasChild;
	private String id = "";
	private String info_content = "";
	private String info_editor = "";
	private boolean isDirectory;
	private String isHasSchoolData = "";
	private String kidherd_id = "";
	private String lastName = "";
	private int level;
	private String mapName = "";
	private String mapUrl = "";
	private String missing_comment = "";
	private String myDays = "";
	private String period = "";
	private String permissionRole = "";
	private String permissionUnits = "";
	private String personalId = "";
	private String postUrl = "";
	private String readedVersion = "";
	private String release_staff_id = "";
	private String roomId = "";
	private String rosterUrl = "";
	private String schoolId = "";
	private String schoolName = "";
	private String sectionId = "";
	private String sectionName = "";
	private String sortPeriodTag = "";
	private String staffId = "";
	private String startDate = "";
	private String subject = "";
	private String term = "";
	private String title = "";
	private String userAccount = "";
	private String userName = "";
	private String userShortNum = "";
	private String version = "";
	private boolean choosed;
	private boolean dataChanged;
	private boolean expanded;
	private boolean needUpdate;
	private boolean permission;
	private boolean roleNode;
	private boolean selectAll;
	private boolean selectAllNode;
	private String buildingGroup = "";
	private String guardian_state = "";
	private String guardian_verified_time = "";
	private boolean hasParent;
	private String info_edit_time = "";
	private String kidherd_join_time = "";
	private String missing_operator_id = "";
	private String missing_time = "";
	private boolean needShowBackIcon;
	private String periodName = "";
	private String release_time = "";
	private String rosterSchoolName = "";
	private boolean scanStudent;
	private String state = "";
	private String time = "";

	public TreeNode(String title) {
		this.title = title;
	}

	public int getActionId() {
		return actionId;
	}

	public void setActionId(int actionId) {
		this.actionId = actionId;
	}

	public String getAllemergencycontactors() {
		return allemergencycontactors;
	}

	public void setAllemergencycontactors(String allemergencycontactors) {
		this.allemergencycontactors = allemergencycontactors;
	}

	public List<CheckItem> getCheckItems() {
		return checkItems;
	}

	public void setCheckItems(List<CheckItem> checkItems) {
		this.checkItems = checkItems;
	}

	public List<TreeNode> getChildNodes() {
		return childNodes;
	}

	public void setChildNodes(List<TreeNode> childNodes) {
		this.childNodes = childNodes;
	}

	public String getChoosedTime() {
		return choosedTime;
	}

	public String getCourse() {
		return course;
	}

	public void setCourse(String course) {
		this.course = course;
	}

	public String getCoursenumber() {
		return coursenumber;
	}

	public void setCoursenumber(String coursenumber) {
		this.coursenumber = coursenumber;
	}

	public String getDayAlains() {
		return dayAlains;
	}

	public void setDayAlains(String dayAlains) {
		this.dayAlains = dayAlains;
	}

	public String getDepartId() {
		return departId;
	}

	public void setDepartId(String departId) {
		this.departId = departId;
	}

	public int getDisasterPosition() {
		return disasterPosition;
	}

	public void setDisasterPosition(int disasterPosition) {
		this.disasterPosition = disasterPosition;
	}

	public String getEmergencyContactoePhone() {
		return emergencyContactoePhone;
	}

	public void setEmergencyContactoePhone(String emergencyContactoePhone) {
		this.emergencyContactoePhone = emergencyContactoePhone;
	}

	public String getEmergencyContactor() {
		return emergencyContactor;
	}

	public void setEmergencyContactor(String emergencyContactor) {
		this.emergencyContactor = emergencyContactor;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getFatherName() {
		return fatherName;
	}

	public void setFatherName(String fatherName) {
		this.fatherName = fatherName;
	}

	public TreeNode getFatherTreeNode() {
		return fatherTreeNode;
	}

	public void setFatherTreeNode(TreeNode fatherTreeNode) {
		this.fatherTreeNode = fatherTreeNode;
	}

	public String getFileVersion() {
		return fileVersion;
	}

	public void setFileVersion(String fileVersion) {
		this.fileVersion = fileVersion;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public List<TreeNode> getGradeNodes() {
		return gradeNodes;
	}

	public void setGradeNodes(List<TreeNode> gradeNodes) {
		this.gradeNodes = gradeNodes;
	}

	public String getGreeter_id() {
		return greeter_id;
	}

	public void setGreeter_id(String greeter_id) {
		this.greeter_id = greeter_id;
	}

	public String getGuardian_checker_id() {
		return guardian_checker_id;
	}

	public void setGuardian_checker_id(String guardian_checker_id) {
		this.guardian_checker_id = guardian_checker_id;
	}

	public String getGuardian_id() {
		return guardian_id;
	}

	public void setGuardian_id(String guardian_id) {
		this.guardian_id = guardian_id;
	}

	public String getGuardian_name() {
		return guardian_name;
	}

	public void setGuardian_name(String guardian_name) {
		this.guardian_name = guardian_name;
	}

	public String getGuardian_phone() {
		return guardian_phone;
	}

	public void setGuardian_phone(String guardian_phone) {
		this.guardian_phone = guardian_phone;
	}

	public String getGuardian_relationship() {
		return guardian_relationship;
	}

	public void setGuardian_relationship(String guardian_relationship) {
		this.guardian_relationship = guardian_relationship;
	}

	public boolean getHasChild() {
		return hasChild;
	}

	public void setHasChild(boolean hasChild) {
		this.hasChild = hasChild;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getInfo_content() {
		return info_content;
	}

	public void setInfo_content(String info_content) {
		this.info_content = info_content;
	}

	public String getInfo_editor() {
		return info_editor;
	}

	public void setInfo_editor(String info_editor) {
		this.info_editor = info_editor;
	}

	public boolean getIsDirectory() {
		return isDirectory;
	}

	public void setDirectory(boolean isDirectory) {
		this.isDirectory = isDirectory;
	}

	public void setIsDirectory(boolean isDirectory) {
		this.isDirectory = isDirectory;
	}

	public String getIsHasSchoolData() {
		return isHasSchoolData;
	}

	public void setIsHasSchoolData(String isHasSchoolData) {
		this.isHasSchoolData = isHasSchoolData;
	}

	public String getKidherd_id() {
		return kidherd_id;
	}

	public void setKidherd_id(String kidherd_id) {
		this.kidherd_id = kidherd_id;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getMapName() {
		return mapName;
	}

	public void setMapName(String mapName) {
		this.mapName = mapName;
	}

	public String getMapUrl() {
		return mapUrl;
	}

	public void setMapUrl(String mapUrl) {
		this.mapUrl = mapUrl;
	}

	public String getMissing_comment() {
		return missing_comment;
	}

	public void setMissing_comment(String missing_comment) {
		this.missing_comment = missing_comment;
	}

	public String getMyDays() {
		return myDays;
	}

	public void setMyDays(String myDays) {
		this.myDays = myDays;
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public String getPermissionRole() {
		return permissionRole;
	}

	public void setPermissionRole(String permissionRole) {
		this.permissionRole = permissionRole;
	}

	public String getPermissionUnits() {
		return permissionUnits;
	}

	public void setPermissionUnits(String permissionUnits) {
		this.permissionUnits = permissionUnits;
	}

	public String getPersonalId() {
		return personalId;
	}

	public void setPersonalId(String personalId) {
		this.personalId = personalId;
	}

	public String getPostUrl() {
		return postUrl;
	}

	public void setPostUrl(String postUrl) {
		this.postUrl = postUrl;
	}

	public String getReadedVersion() {
		return readedVersion;
	}

	public void setReadedVersion(String readedVersion) {
		this.readedVersion = readedVersion;
	}

	public String getRelease_staff_id() {
		return release_staff_id;
	}

	public void setRelease_staff_id(String release_staff_id) {
		this.release_staff_id = release_staff_id;
	}

	public String getRoomId() {
		return roomId;
	}

	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

	public String getRosterUrl() {
		return rosterUrl;
	}

	public void setRosterUrl(String rosterUrl) {
		this.rosterUrl = rosterUrl;
	}

	public String getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getSectionId() {
		return sectionId;
	}

	public void setSectionId(String sectionId) {
		this.sectionId = sectionId;
	}

	public String getSectionName() {
		return sectionName;
	}

	public void setSectionName(String sectionName) {
		this.sectionName = sectionName;
	}

	public String getSortPeriodTag() {
		return sortPeriodTag;
	}

	public void setSortPeriodTag(String sortPeriodTag) {
		this.sortPeriodTag = sortPeriodTag;
	}

	public String getStaffId() {
		return staffId;
	}

	public void setStaffId(String staffId) {
		this.staffId = staffId;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getTerm() {
		return term;
	}

	public void setTerm(String term) {
		this.term = term;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUserAccount() {
		return userAccount;
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserShortNum() {
		return userShortNum;
	}

	public void setUserShortNum(String userShortNum) {
		this.userShortNum = userShortNum;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public boolean isChoosed() {
		return choosed;
	}

	public boolean isDataChanged() {
		return dataChanged;
	}

	public void setDataChanged(boolean dataChanged) {
		this.dataChanged = dataChanged;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public boolean isNeedUpdate() {
		return needUpdate;
	}

	public void setNeedUpdate(boolean needUpdate) {
		this.needUpdate = needUpdate;
	}

	public boolean isPermission() {
		return permission;
	}

	public void setPermission(boolean permission) {
		this.permission = permission;
	}

	public boolean isRoleNode() {
		return roleNode;
	}

	public void setRoleNode(boolean roleNode) {
		this.roleNode = roleNode;
	}

	public boolean isSelectAll() {
		return selectAll;
	}

	public void setSelectAll(boolean selectAll) {
		this.selectAll = selectAll;
	}

	public boolean isSelectAllNode() {
		return selectAllNode;
	}

	public void setSelectAllNode(boolean selectAllNode) {
		this.selectAllNode = selectAllNode;
	}

	public void setBuildingGroup(String buildingGroup) {
		this.buildingGroup = buildingGroup;
	}

	public void setGuardian_state(String guardian_state) {
		this.guardian_state = guardian_state;
	}

	public void setGuardian_verified_time(String guardian_verified_time) {
		this.guardian_verified_time = guardian_verified_time;
	}

	public void setHasParent(boolean hasParent) {
		this.hasParent = hasParent;
	}

	public void setInfo_edit_time(String info_edit_time) {
		this.info_edit_time = info_edit_time;
	}

	public void setKidherd_join_time(String kidherd_join_time) {
		this.kidherd_join_time = kidherd_join_time;
	}

	public void setMissing_operator_id(String missing_operator_id) {
		this.missing_operator_id = missing_operator_id;
	}

	public void setMissing_time(String missing_time) {
		this.missing_time = missing_time;
	}

	public void setNeedShowBackIcon(boolean needShowBackIcon) {
		this.needShowBackIcon = needShowBackIcon;
	}

	public void setPeriodName(String periodName) {
		this.periodName = periodName;
	}

	public void setRelease_time(String release_time) {
		this.release_time = release_time;
	}

	public void setRosterSchoolName(String rosterSchoolName) {
		this.rosterSchoolName = rosterSchoolName;
	}

	public void setScanStudent(boolean scanStudent) {
		this.scanStudent = scanStudent;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * Appends one child. The child's level and father are not touched; the readers set them.
	 */
	public void addChild(TreeNode child) {
		if (childNodes == null) {
			childNodes = new ArrayList<TreeNode>();
		}
		childNodes.add(child);
	}

	public void addChilds(List<TreeNode> childs) {
		if (childNodes == null) {
			childNodes = new ArrayList<TreeNode>();
		}
		childNodes.addAll(childs);
	}
}
