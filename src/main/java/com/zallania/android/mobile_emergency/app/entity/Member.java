/*
 * Describes one contact with name, account, organisation, role and phone fields plus a selection
 * flag, all stored and returned as set. Most String fields start as "", but departName, gmail and
 * teacherId start as null. Only getUnitName turns a null back into "", so the other getters can
 * return null once a setter was given null.
 */
package com.zallania.android.mobile_emergency.app.entity;

import java.io.Serializable;

//联系人
public class Member implements Serializable{

    /**
     * treeId defaults to 0 until setTreeId is called, and no check limits its range.
     */
    private int treeId;
    private String name = "";
    private String userAccount = "";
    private String userShortNum = "";
    private boolean isCreater = false;
    /**
     * The flag is plain state for callers; nothing in this class changes it except setChoosed.
     */
    private boolean isChoosed = false;//用来标记是否选择


    public int getTreeId() {
        return treeId;
    }

    public void setTreeId(int treeId) {
        this.treeId = treeId;
    }

    /**
     * setUnitName accepts null, and this getter turns a null unitName into "" and stores it. So it
     * never returns null, even though the field may briefly hold null.
     */
    public String getUnitName() {

        if (unitName == null) {
            unitName = "";
        }
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    private String unitName = "";


    public boolean isChoosed() {
        return isChoosed;
    }

    public void setChoosed(boolean choosed) {
        isChoosed = choosed;
    }

    public boolean isCreater() {
        return isCreater;
    }

    public void setCreater(boolean creater) {
        isCreater = creater;
    }

    /**
     * personalId and uid are both Strings defaulting to "", and no method here derives one from
     * the other.
     */
    private String personalId = "";
    private String uid = "";


    public String getPersonalId() {
        return personalId;
    }

    public void setPersonalId(String personalId) {
        this.personalId = personalId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    private String editauth = "";

    public String getEditauth() {
        return editauth;
    }

    public void setEditauth(String editauth) {
        this.editauth = editauth;
    }

    /**
     * 是否为管理员
     */
    private boolean isAdmin = false;

    public boolean isAdmin() {
        return isAdmin;
    }

    public void setAdmin(boolean admin) {
        isAdmin = admin;
    }

    public String getDepartName() {
        return departName;
    }

    public void setDepartName(String departName) {
        this.departName = departName;
    }

    /**
     * Unlike most String fields here, departName has no initial value, so getDepartName returns
     * null until it is set.
     */
    private String departName;

    private int level;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * gmail and teacherId also start as null, whereas email starts as "".
     */
    private String gmail;

    public String getGmail() {
        return gmail;
    }

    public void setGmail(String gmail) {
        this.gmail = gmail;
    }

    private String teacherId;

    public String getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    private String firstName = "";

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    /**
     * firstName and lastNameString are kept separately and never combined into name; each defaults
     * to "".
     */
    private String lastNameString = "";

    public String getLastNameString() {
        return lastNameString;
    }

    public void setLastNameString(String lastNameString) {
        this.lastNameString = lastNameString;
    }

    private String accountType = "";

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    private String roleGrou = "";
    private String email = "";

    public String getRoleGrou() {
        return roleGrou;
    }

    public void setRoleGrou(String roleGrou) {
        this.roleGrou = roleGrou;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getContactCategory() {
        return contactCategory;
    }

    public void setContactCategory(String contactCategory) {
        this.contactCategory = contactCategory;
    }

    /**
     * contactCategory is declared after its accessors, which Java allows. It defaults to "" like
     * the phone fields below.
     */
    private String contactCategory = "";
    private String phoneCountryCode = "";

    public String getPhoneCountryCode() {
        return phoneCountryCode;
    }

    public void setPhoneCountryCode(String phoneCountryCode) {
        this.phoneCountryCode = phoneCountryCode;
    }

    /**
     * Phone numbers and the extension are held as Strings, so leading zeros and symbols such as
     * '+' are kept exactly as set.
     */
    private String cellPhone = "";
    private String workPhone = "";

    public String getCellPhone() {
        return cellPhone;
    }

    public void setCellPhone(String cellPhone) {
        this.cellPhone = cellPhone;
    }

    public String getWorkPhone() {
        return workPhone;
    }

    public void setWorkPhone(String workPhone) {
        this.workPhone = workPhone;
    }

    private String workExtension = "";

    public String getWorkExtension() {
        return workExtension;
    }

    public void setWorkExtension(String workExtension) {
        this.workExtension = workExtension;
    }

    /**
     * homePhoneNode, buildingGroup, adminRole and crisisGroup are free-form Strings that default
     * to "" and get no validation.
     */
    private String homePhoneNode = "";
    private String buildingGroup = "";

    public String getHomePhoneNode() {
        return homePhoneNode;
    }

    public void setHomePhoneNode(String homePhoneNode) {
        this.homePhoneNode = homePhoneNode;
    }

    public String getBuildingGroup() {
        return buildingGroup;
    }

    public void setBuildingGroup(String buildingGroup) {
        this.buildingGroup = buildingGroup;
    }

    private String adminRole = "";
    private String crisisGroup = "";

    public String getAdminRole() {
        return adminRole;
    }

    public void setAdminRole(String adminRole) {
        this.adminRole = adminRole;
    }

    public String getCrisisGroup() {
        return crisisGroup;
    }

    public void setCrisisGroup(String crisisGroup) {
        this.crisisGroup = crisisGroup;
    }

    /**
     * name defaults to "" at construction. setName(null) is accepted, and getName then returns
     * null.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    /**
     * The short number is kept as a String here and defaults to "".
     */
    public String getUserShortNum() {
        return userShortNum;
    }

    public void setUserShortNum(String userShortNum) {
        this.userShortNum = userShortNum;
    }
}
