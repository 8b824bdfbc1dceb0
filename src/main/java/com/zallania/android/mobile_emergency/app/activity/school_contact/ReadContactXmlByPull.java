/*
 * Parses a contact XML stream with the Android pull parser into shared static results. Those
 * results are a department tree of TreeNode directories and member leaves, lookup maps keyed by
 * short number, account and personal id, and a flat EmergencyContacts list with a letter-to-index
 * map for jumping to an initial. readLocalContact opens a file and runs readData. On a parse error
 * it falls back to ReadContactXml or to contact2.xml; after a clean read it records the contact
 * version and renames contact.xml to contact2.xml; then it signals UI handlers. readData walks the
 * tag events, keeps the open department and member in instance fields, and publishes the sorted
 * results at the end. The static internalNameSortType picks first-name ordering when 0 and
 * last-name ordering otherwise.
 */
package com.zallania.android.mobile_emergency.app.activity.school_contact;

import android.content.SharedPreferences;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.EmergencyContactsActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.ReadXML;
import com.zallania.android.mobile_emergency.app.activity.report_emergency.ReportActivity;
import com.zallania.android.mobile_emergency.app.activity.sortlistview.CharacterParser;
import com.zallania.android.mobile_emergency.app.entity.DepartMent;
import com.zallania.android.mobile_emergency.app.entity.EmergencyContacts;
import com.zallania.android.mobile_emergency.app.entity.Member;
import com.zallania.android.mobile_emergency.app.entity.School;
import com.zallania.android.mobile_emergency.app.utils.BusinessConstants;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.log.MyLog;
import com.zallania.support.JNIMsgProxy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Instance fields hold the parser's position in the document during one readData call and carry it
 * from event to event. The public static fields hold the results and are replaced or refilled on
 * each read.
 */
public class ReadContactXmlByPull {
    List<TreeNode> departChilds;
    /**
     * Member being filled between a ContactMember start tag and its end tag. The child-element
     * branches run only while it is non-null, and it goes back to null once the member has been
     * stored.
     */
    Member member = null;
    /**
     * Innermost open department node. A deptName at level 0 replaces it with a new root, and a
     * nested deptName adds a child and descends into it. Each ContactDept end tag climbs back
     * through getFatherTreeNode.
     */
    TreeNode departTreeNode = null;
    TreeNode memberTreeNode = null;
    List<String> departNameList = new ArrayList<String>();
    /**
     * True from the outermost ContactDept start until level drops back to -1 at its matching end.
     * It gates every department child element and makes members attach to departTreeNode instead
     * of the top level.
     */
    boolean readDepartMent = false;
    /**
     * Becomes true only when a parse completes. It decides whether the contact version is saved
     * and the file renamed, or the stored version is blanked.
     */
    boolean needCopy = false;
    /**
     * Text of the most recent did element. The next deptName stamps it on the node it creates, so
     * did must come before deptName inside a ContactDept for that node to get its own id.
     */
    String departId = "";

    /**
     * Short number to "first last" display name. readData assigns a new map before parsing, so a
     * reference taken earlier keeps the previous contents. A repeated short number keeps the name
     * of the member read last.
     */
    public static Map<String, String> allMembersMap = new HashMap<String, String>();
    /**
     * Set of perId values, each stored with key equal to value. It is cleared and refilled in
     * place after a parse finishes, so it stays the same object.
     */
    public static Map<String, String> personalIDMap = new HashMap<String, String>();
    /**
     * Trimmed account to "first last" display name, rebuilt as a new map on each readData.
     */
    public static Map<String, String> allMembersMapKetAccount = new HashMap<String, String>();
    /**
     * Trimmed account to the Member itself, rebuilt on each readData. A repeated account keeps the
     * member read last.
     */
    public static Map<String, Member> allMembers = new HashMap<String, Member>();
    /**
     * Contacts whose sort key starts with a letter, in sorted order, followed by the remaining
     * contacts. The same list object is cleared at the start of readData and filled at its end.
     */
    public static List<EmergencyContacts> emergencyContacts = new ArrayList<EmergencyContacts>();
    /**
     * Top level of the tree: each outermost department node, plus a leaf for every member outside
     * any department, sorted together. It is cleared and refilled only after parsing ends.
     */
    public static ArrayList<TreeNode> departMentTreeNodes = new ArrayList<TreeNode>();
    public static boolean isReadContactFinished = false;
    /**
     * Set to true here whenever a read ends without needCopy; this class never clears it.
     */
    public static boolean contactIsUnfinished = false;
    public List<School> allUnits = new ArrayList<School>();
    /**
     * Cleared at the start of readLocalContact and set when the fallbacks fail. It chooses between
     * message 2 and message 3 for SchoolContactActivity.
     */
    public static boolean isReadContactError = false;
    /**
     * Outermost department id to its name. readData does not clear it, so entries from earlier
     * reads remain unless the same id is read again.
     */
    public static Map<String, String> schoolNameMap = new HashMap<String, String>();
    /**
     * 0 selects first-name-first ordering and letter keys; any other value selects last-name-first
     * ordering.
     */
    public static int internalNameSortType = 0;
    public static boolean internalNameSorting = false;
    /**
     * Lowercase initial, or "#", to the index in emergencyContacts where contacts with that
     * initial begin. It is replaced by a new map on each readData.
     */
    public static ConcurrentHashMap<String, Integer> internalAlphaPostions = new ConcurrentHashMap<String, Integer>();

    /**
     * Orders tree nodes with directories first, then by last name, then by first name, comparing
     * lowercase trimmed CharacterParser.getSelling results. Directories use their title for both
     * keys. Only the sign of the return value matters to Collections.sort, so the magnitudes 3, 4
     * and 5 carry no meaning.
     */
    Comparator<TreeNode> nodeLastNameComparator = new Comparator<TreeNode>() {
        @Override
        public int compare(TreeNode arg0, TreeNode arg1) {
            // cmpDir is 1 when only arg1 is a directory and -1 when only arg0 is. Example: arg0 a
            // member and arg1 a directory give 1 - 0 = 1, which returns 5, so the member sorts
            // after the directory.
            int hasDir = arg0.getIsDirectory() ? 1 : 0;
            int cmpDir = (arg1.getIsDirectory() ? 1 : 0) - hasDir;
            if (cmpDir != 0) {
                return cmpDir > 0 ? 5 : -1;
            }
            String compareStr = "";
            if (arg0.getIsDirectory()) {
                compareStr = arg0.getTitle();
            } else {
                compareStr = arg0.getLastName();
            }
            String compareStr2 = "";
            if (arg1.getIsDirectory()) {
                compareStr2 = arg1.getTitle();
            } else {
                compareStr2 = arg1.getLastName();
            }

            // Trimming and lowercasing both converted strings means letter case and surrounding
            // spaces never change the order.
            String compareUtf = CharacterParser.getSelling(compareStr).trim().toLowerCase();
            String compareUtf2 = CharacterParser.getSelling(compareStr2).trim().toLowerCase();
            int cmp = compareUtf.compareTo(compareUtf2);
            if (cmp != 0) {
                return cmp > 0 ? 4 : -2;
            }

            // Equal last names fall back to first names. Two directories compare their titles
            // again, so equal titles end in 0.
            compareStr = "";
            if (arg0.getIsDirectory()) {
                compareStr = arg0.getTitle();
            } else {
                compareStr = arg0.getFirstName();
            }
            compareStr2 = "";
            if (arg1.getIsDirectory()) {
                compareStr2 = arg1.getTitle();
            } else {
                compareStr2 = arg1.getFirstName();
            }

            compareUtf = CharacterParser.getSelling(compareStr).trim().toLowerCase();
            compareUtf2 = CharacterParser.getSelling(compareStr2).trim().toLowerCase();
            cmp = compareUtf.compareTo(compareUtf2);

            if (cmp != 0) {
                return cmp > 0 ? 3 : -3;
            }
            return 0;
        }
    };

    /**
     * Same shape as nodeLastNameComparator with the keys swapped: directories first, then first
     * name, then last name.
     */
    Comparator<TreeNode> nodeFirstNameComparator = new Comparator<TreeNode>() {
        @Override
        public int compare(TreeNode arg0, TreeNode arg1) {
            int hasDir = arg0.getIsDirectory() ? 1 : 0;
            int cmpDir = (arg1.getIsDirectory() ? 1 : 0) - hasDir;
            if (cmpDir != 0) {
                return cmpDir > 0 ? 5 : -1;
            }
            String compareStr = "";
            if (arg0.getIsDirectory()) {
                compareStr = arg0.getTitle();
            } else {
                compareStr = arg0.getFirstName();
            }
            String compareStr2 = "";
            if (arg1.getIsDirectory()) {
                compareStr2 = arg1.getTitle();
            } else {
                compareStr2 = arg1.getFirstName();
            }

            String compareUtf = CharacterParser.getSelling(compareStr).trim().toLowerCase();
            String compareUtf2 = CharacterParser.getSelling(compareStr2).trim().toLowerCase();
            int cmp = compareUtf.compareTo(compareUtf2);
            if (cmp != 0) {
                return cmp > 0 ? 4 : -2;
            }

            compareStr = "";
            if (arg0.getIsDirectory()) {
                compareStr = arg0.getTitle();
            } else {
                compareStr = arg0.getLastName();
            }
            compareStr2 = "";
            if (arg1.getIsDirectory()) {
                compareStr2 = arg1.getTitle();
            } else {
                compareStr2 = arg1.getLastName();
            }

            compareUtf = CharacterParser.getSelling(compareStr).trim().toLowerCase();
            compareUtf2 = CharacterParser.getSelling(compareStr2).trim().toLowerCase();
            cmp = compareUtf.compareTo(compareUtf2);

            if (cmp != 0) {
                return cmp > 0 ? 3 : -3;
            }
            return 0;
        }
    };

    public ReadContactXmlByPull() {

    }

    /**
     * 读取本地的contact.xml(Contact)
     */
    public void readLocalContact(File file, int readXml, int from) {
        // Clears the error flag and ReadXML.localContact; localContact is set back to true here
        // when the read finishes or the file is missing. The empty-file path and the
        // ReadContactXml hand-off return earlier, so they skip that assignment and every handler
        // message at the end.
        isReadContactError = false;
        ReadXML.localContact = false;
        MyLog.write("ContactReader", "readLocalContact1");
        FileInputStream body = null;
        try {
            body = new FileInputStream(file);
            // A zero-length file is treated as a bad contact list: isContactChanged is set and the
            // method returns. The finally block still closes the stream.
            if (file.length() == 0) {
                // ---联系人出现错误
                JNIMsgProxy.isContactChanged = true;
                return;
            }
            MyLog.write("ContactReader", "readLocalContact2");
            try {
                needCopy = false;
                try {
                    MyLog.write("ContactReader", "readLocalContact3");
                    readData(body);
                    MyLog.write("ContactReader", "readLocalContact4");
                    // Reached only after a normal return. An IOException is only printed and an
                    // XmlPullParserException goes to the handler below, both leaving needCopy false.
                    needCopy = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (XmlPullParserException e) {
                // Parse failure. When readXml is 1 outside emergency mode, reading is handed to
                // ReadContactXml with argument 2 and this method returns at once.
                MyLog.write("readLocalContact", "readContact error=" + e.toString());
                if (readXml == 1 && !BusinessMainActivity.isEmergency) {// 读取contact.xml出现错误
                    new ReadContactXml().readContact(2);
                    return;
                }
                // Otherwise the error flag is set. Outside emergency mode, the same file is parsed
                // again through a fresh stream, because the first stream was partly consumed. If
                // that fails too, contact2.xml for the current account is tried.
                isReadContactError = true;
                // ---读取contact2.xml测试
                if (!BusinessMainActivity.isEmergency) {
                    try {
                        needCopy = false;
                        readDataAndClose(new FileInputStream(file));
                        isReadContactError = false;
                        needCopy = true;
                    } catch (Exception ex) {
                        try {
                            // A successful read of contact2.xml clears the error flag but leaves
                            // needCopy false. The code below therefore blanks the stored version
                            // and marks the contacts unfinished instead of renaming.
                            readDataAndClose(new FileInputStream(new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/xml/contact2.xml")));
                            isReadContactError = false;
                        } catch (Exception ex2) {
                            isReadContactError = true;
                        }
                    }
                }
            }
            MyLog.write("ContactReader", "readLocalContact5 needCopy=" + needCopy + "BusinessLoginActivity.isEmergency=" + BusinessMainActivity.isEmergency);
            // Every outcome of the try above arrives here, including an IOException from readData,
            // which leaves needCopy false. The version is saved and the file renamed only after a
            // complete parse, outside emergency mode, and with from equal to 1.
            if (needCopy && !BusinessMainActivity.isEmergency) {
                // ---重命名为contact2.xml
                if (!BusinessMainActivity.isEmergency && from == 1) {
                    // Stores JNIMsgProxy.contactVersion as text under contactVersion in the
                    // preferences file "xml" plus the account, opened with mode 0, and clears
                    // isContactChanged.
                    SharedPreferences sp = Constants.mContext
                            .getSharedPreferences("xml" + Constants.account, 0);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("contactVersion", ""
                            + JNIMsgProxy.contactVersion);
                    editor.commit();
                    JNIMsgProxy.isContactChanged = false;
                    // The rename to contact2.xml runs on its own thread, so readLocalContact
                    // returns and sends its messages without waiting for it.
                    new Thread() {
                        @Override
                        public void run() {
                            new File(Constants.getSDPath() + "/JalsaTec/"
                                    + Constants.account
                                    + "/organization/" + Constants.account
                                    + "/xml/contact.xml").renameTo(new File(
                                    Constants.getSDPath() + "/JalsaTec/"
                                            + Constants.account + "/organization/"
                                            + Constants.account + "/xml/contact2.xml"));
                            super.run();
                        }
                    }.start();
                }
            } else {
                // Outside emergency mode, any read without needCopy blanks the stored
                // contactVersion and sets isContactChanged. In emergency mode the preferences are
                // not touched.
                if (!BusinessMainActivity.isEmergency) {
                    SharedPreferences sp = Constants.mContext
                            .getSharedPreferences("xml" + Constants.account, 0);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("contactVersion", "");
                    editor.commit();
                    JNIMsgProxy.isContactChanged = true;
                }
                // In emergency mode a complete read also lands in this else branch, but needCopy
                // is then true, so no flag is set.
                if (!needCopy) {
                    contactIsUnfinished = true;
                }
            }
            ReadXML.localContact = true;
        } catch (FileNotFoundException e) {
            ReadXML.localContact = true;
            e.printStackTrace();
        } finally {
            if (body != null) {
                try {
                    body.close();
                } catch (IOException e) {
                }
            }
        }
        // ---提示成功读取通讯录
        if (JNIMsgProxy.flag.equals("EmergencyContactsActivity")) {
            if (EmergencyContactsActivity.handler != null) {
                Log.i("ContactReader", "contact finished2");
                Message msg = new Message();
                msg.arg1 = 1;
                msg.what = 4;
                EmergencyContactsActivity.handler.sendMessage(msg);
            }
        }
        if (Constants.mContext != null
                && Constants.mContext instanceof EmergencyContactsActivity) {
            if (EmergencyContactsActivity.handler != null) {
                EmergencyContactsActivity.handler.sendEmptyMessage(1);
            }
        } else {
            if (SchoolContactActivity.handler != null && !isReadContactError) {
                SchoolContactActivity.handler.sendEmptyMessage(2);
            } else if (SchoolContactActivity.handler != null && isReadContactError) {
                SchoolContactActivity.handler.sendEmptyMessage(3);
            }
        }
        if (BusinessMainActivity.handler != null) {
            BusinessMainActivity.handler.sendEmptyMessage(11);
        }
    }

    /**
     * Parses and then closes the stream in every case. Parse exceptions reach the caller, while an
     * exception from close is dropped.
     */
    private void readDataAndClose(InputStream in)
            throws XmlPullParserException, IOException {
        try {
            readData(in);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * 读取通讯录
     *
     * @throws XmlPullParserException
     * @throws IOException
     */
    public void readData(InputStream context)
            throws XmlPullParserException, IOException {
        // Results are built in local lists and copied into the static lists only after the loop,
        // but the three member maps are replaced and emergencyContacts is cleared right away. An
        // exception mid-parse therefore leaves the maps partly filled, emergencyContacts empty,
        // and departMentTreeNodes with its previous contents.
        int eventType;
        allMembersMap = new HashMap<String, String>();
        allMembersMapKetAccount = new HashMap<String, String>();
        allMembers = new HashMap<String, Member>();
        List<EmergencyContacts> tempEmergencyContacts = new ArrayList<EmergencyContacts>();
        List<EmergencyContacts> tempEmergencyContactsNoAlpha = new ArrayList<EmergencyContacts>();
        List<TreeNode> departMentNodes = new ArrayList<TreeNode>();
        emergencyContacts.clear();
        boolean isGroupName = false;
        String unit = "";
        if (departMentTreeNodes == null) {
            departMentTreeNodes = new ArrayList<TreeNode>();
        }
        Map<String, String> perIdMap = new HashMap<String, String>();
        perIdMap.clear();
        Log.i("ContactReader", "newPullParser1");
        // The stream is decoded as UTF-8 by the platform pull parser.
        XmlPullParser xmlPullParser = Xml.newPullParser();
        Log.i("ContactReader", "newPullParser2");
        xmlPullParser.setInput(context, "UTF-8");
        Log.i("ContactReader", "newPullParser3");
        // The loop below calls next() before dispatching, so the initial START_DOCUMENT event is
        // passed over.
        eventType = xmlPullParser.getEventType();

        readDepartMent = false;
        // Depth inside the department block. It is 0 for the outermost ContactDept, goes up by one
        // at each nested ContactDept start and down by one at each end, and is -1 once the
        // outermost block closes.
        int level = 0;
        // A text element is read by calling next() once from its start tag and taking getText().
        // For an empty element, next() lands on the end tag, where XmlPullParser.getText returns
        // null, and the branches turn that null into "". Events consumed this way are never
        // dispatched by the switch.
        while ((eventType = xmlPullParser.next()) != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG: // 开始标签解析
                    // ---组织机构
                    if (xmlPullParser.getName().equals("ContactGroup")) {
                        isGroupName = true;
                    } else if (isGroupName
                            && xmlPullParser.getName().equals("groupName")) {
                        // The title goes to BusinessConstants.businessTitle and to
                        // BusinessMainActivity as message what 21 with a "groupName" bundle entry.
                        // An exception only leaves the switch, and parsing continues.
                        eventType = xmlPullParser.next();
                        try {
                            // ---组织机构名称
                            BusinessConstants.businessTitle = xmlPullParser
                                    .getText();
                            if (BusinessMainActivity.handler != null) {
                                Message mess = new Message();
                                mess.what = 21;
                                mess.getData().putString("groupName",
                                        BusinessConstants.businessTitle);
                                BusinessMainActivity.handler
                                        .sendMessage(mess);
                            }
                        } catch (Exception e) {
                            break;
                        }
                        // ---部门
                    } else if (!readDepartMent
                            && xmlPullParser.getName().equals("ContactDept")) {
                        // The first ContactDept opens the department block at level 0. While the
                        // block is open, a nested ContactDept fails this test and reaches the
                        // readDepartMent branch further down, which raises level, so the order of
                        // these else-if tests matters.
                        departNameList = new ArrayList<String>();
                        readDepartMent = true;
                        level = 0;
                    } else if (readDepartMent
                            && xmlPullParser.getName().equals("did")) {
                        eventType = xmlPullParser.next();
                        try {
                            // ---部门id
                            departId = xmlPullParser.getText();
                        } catch (Exception e) {
                        }
                        if (departId == null) {
                            departId = "";
                        }
                    } else if (readDepartMent
                            && xmlPullParser.getName().equals("currentDeptNum")) {
                        // Count and limit elements are stepped over: next() moves onto their text,
                        // so the value is neither read nor dispatched.
                        eventType = xmlPullParser.next();
                    } else if (readDepartMent
                            && xmlPullParser.getName().equals(
                            "currentInterGroupUserNum")) {
                        eventType = xmlPullParser.next();
                    } else if (readDepartMent
                            && xmlPullParser.getName().equals("currentLiveNum")) {
                        eventType = xmlPullParser.next();
                    } else if (readDepartMent
                            && xmlPullParser.getName().equals("currentUserNum")) {
                        eventType = xmlPullParser.next();
                    } else if (readDepartMent
                            && xmlPullParser.getName().equals("currentVodNum")) {
                        eventType = xmlPullParser.next();
                    } else if (readDepartMent
                            && xmlPullParser.getName().equals(
                            "maxInterGroupUserNum")) {
                        eventType = xmlPullParser.next();
                    } else if (readDepartMent
                            && xmlPullParser.getName().equals("maxLiveNum")) {
                        eventType = xmlPullParser.next();
                    } else if (readDepartMent
                            && xmlPullParser.getName().equals("maxVodNum")) {
                        eventType = xmlPullParser.next();
                    } else if (readDepartMent
                            && xmlPullParser.getName().equals("deptName")) {
                        String deptName = "";

                        eventType = xmlPullParser.next();
                        try {
                            // ---部门名称
                            deptName = xmlPullParser.getText();
                        } catch (Exception e) {
                        }
                        // Worked nesting: an outer ContactDept with deptName A holds an inner one
                        // with deptName B. A is made at level 0 and becomes departTreeNode. The
                        // inner start sets level to 1, so B is added under A and becomes
                        // departTreeNode. The inner end climbs back to A at level 0, and the outer
                        // end adds A to departMentNodes and sets level to -1.
                        if (level == 0) {
                            departTreeNode = new TreeNode(deptName);
                            departTreeNode.setHasChild(true);
                            departTreeNode.setHasParent(true);
                            departTreeNode.setLevel(level);
                            departTreeNode.setIsDirectory(true);
                            departTreeNode.setDepartId(departId);
                            // Only outermost departments are recorded by id. Their name becomes
                            // unit, the unit name given to members that open afterwards.
                            schoolNameMap.put(departId + "", deptName);
                            if (deptName != null) {
                                unit = deptName;
                            } else {
                                unit = "";
                            }
                        } else {
                            // Nested departments get their father set, so the ContactDept end tag
                            // can climb back to the enclosing department.
                            TreeNode node = new TreeNode(deptName);
                            node.setHasChild(true);
                            node.setHasParent(true);
                            node.setLevel(level);
                            node.setIsDirectory(true);
                            node.setDepartId(departId);
                            departTreeNode.addChild(node);
                            node.setFatherTreeNode(departTreeNode);
                            departTreeNode = node;
                        }
                    } else if (readDepartMent
                            && xmlPullParser.getName().equals("seqNum")) {
                        eventType = xmlPullParser.next();
                    } else if (readDepartMent
                            && xmlPullParser.getName().equals("ContactDept")) {
                        level++;
                        DepartMent departMent = new DepartMent();
                        departMent.setTreeId(level);
                        // ---成员(联系人)
                    } else if (xmlPullParser.getName().equals("ContactMember")) {
                        member = new Member();
                        if (!unit.equals("")) {
                            member.setUnitName(unit);
                        }
                    } else if (member != null
                            && xmlPullParser.getName().equals("userAccount")) {
                        String userAccount = "";
                        eventType = xmlPullParser.next();
                        try {
                            userAccount = xmlPullParser.getText();
                        } catch (Exception e) {
                        }
                        if (userAccount == null) {
                            userAccount = "";
                        }
                        member.setUserAccount(userAccount);
                    } else if (member != null
                            && xmlPullParser.getName().equals("firstName")) {
                        String firstName = "";
                        eventType = xmlPullParser.next();
                        try {
                            // ---名
                            firstName = xmlPullParser.getText();
                        } catch (Exception e) {
                        }
                        if (firstName == null) {
                            firstName = "";
                        }
                        member.setFirstName(firstName);
                    } else if (member != null
                            && xmlPullParser.getName().equals("lastName")) {
                        String lastName = "";
                        eventType = xmlPullParser.next();
                        try {
                            // ---姓
                            lastName = xmlPullParser.getText();
                        } catch (Exception e) {
                        }
                        if (lastName == null) {
                            lastName = "";
                        }
                        member.setLastNameString(lastName);
                    } else if (member != null
                            && xmlPullParser.getName().equals("shortNum")) {
                        String shortNum = "";
                        eventType = xmlPullParser.next();
                        try {
                            shortNum = xmlPullParser.getText();
                        } catch (Exception e) {
                        }
                        if (shortNum == null) {
                            shortNum = "";
                        }
                        member.setUserShortNum(shortNum);
                    } else if (member != null
                            && xmlPullParser.getName().equals("accountType")) {
                        String accountType = "";
                        eventType = xmlPullParser.next();
                        try {
                            accountType = xmlPullParser.getText();
                        } catch (Exception e) {
                        }
                        if (accountType == null) {
                            accountType = "";
                        }
                        member.setAccountType(accountType);
                    } else if (member != null
                            && xmlPullParser.getName().equals("roleGroup")) {
                        String roleGroup = "";
                        eventType = xmlPullParser.next();
                        try {
                            roleGroup = xmlPullParser.getText();
                        } catch (Exception e) {
                        }
                        if (roleGroup == null) {
                            roleGroup = "";
                        }
                        member.setRoleGrou(roleGroup);
                    } else if (member != null
                            && xmlPullParser.getName().equals("email")) {
                        String email = "";
                        eventType = xmlPullParser.next();
                        try {
                            email = xmlPullParser.getText();
                        } catch (Exception e) {
                        }
                        if (email == null) {
                            email = "";
                        }
                        member.setEmail(email);
                    } else if (member != null
                            && xmlPullParser.getName().equals("contactCategory")) {
                        String contactCategory = "";
                        eventType = xmlPullParser.next();
                        try {
                            contactCategory = xmlPullParser.getText();
                        } catch (Exception e) {
                        }
                        if (contactCategory == null) {
                            contactCategory = "";
                        }
                        member.setContactCategory(contactCategory);
                    } else if (member != null
                            && xmlPullParser.getName().equals("phoneCountryCode")) {
                        String phoneCountryCode = "";
                        eventType = xmlPullParser.next();
                        try {
                            phoneCountryCode = xmlPullParser.getText();
                        } catch (Exception e) {
                        }
                        if (phoneCountryCode == null) {
                            phoneCountryCode = "";
                        }
                        member.setPhoneCountryCode(phoneCountryCode);
                    } else if (member != null
                            && xmlPullParser.getName().equals("cellPhone")) {
                        String cellPhone = "";
                        eventType = xmlPullParser.next();
                        try {
                            cellPhone = xmlPullParser.getText();
                        } catch (Exception e) {
                        }
                        if (cellPhone == null) {
                            cellPhone = "";
                        }
                        member.setCellPhone(cellPhone);
                    } else if (member != null
                            && xmlPullParser.getName().equals("workPhone")) {
                        String workPhone = "";
                        eventType = xmlPullParser.next();
                        try {
                            workPhone = xmlPullParser.getText();
                        } catch (Exception e) {
                        }
                        if (workPhone == null) {
                            workPhone = "";
                        }
                        member.setWorkPhone(workPhone);
                    } else if (member != null
                            && xmlPullParser.getName().equals("workExtension")) {
                        String workExtension = "";
                        eventType = xmlPullParser.next();
                        try {
                            workExtension = xmlPullParser.getText();
                        } catch (Exception e) {
                        }
                        if (workExtension == null) {
                            workExtension = "";
                        }
                        member.setWorkExtension(workExtension);
                    } else if (member != null
                            && xmlPullParser.getName().equals("homePhone")) {
                        String homePhone = "";
                        eventType = xmlPullParser.next();
                        try {
                            homePhone = xmlPullParser.getText();
                        } catch (Exception e) {
                        }
                        if (homePhone == null) {
                            homePhone = "";
                        }
                        member.setHomePhoneNode(homePhone);
                    } else if (member != null
                            && xmlPullParser.getName().equals("buildingGroup")) {
                        String buildingGroup = "";
                        eventType = xmlPullParser.next();
                        try {
                            buildingGroup = xmlPullParser.getText();
                        } catch (Exception e) {
                        }
                        if (buildingGroup == null) {
                            buildingGroup = "";
                        }
                        // The value is also put on the open department node, so that node ends up
                        // with the building group of the last member read inside it.
                        if (departTreeNode != null) {
                            departTreeNode.setBuildingGroup(buildingGroup);
                        }
                        if (member != null) {
                            member.setBuildingGroup(buildingGroup);
                        }
                    } else if (member != null
                            && xmlPullParser.getName().equals("adminRole")) {
                        String adminRole = "";
                        eventType = xmlPullParser.next();
                        try {
                            adminRole = xmlPullParser.getText();
                        } catch (Exception e) {
                        }
                        if (adminRole == null) {
                            adminRole = "";
                        }
                        member.setAdminRole(adminRole);
                    } else if (member != null
                            && xmlPullParser.getName().equals("teacherId")) {
                        String teacherId = "";
                        eventType = xmlPullParser.next();
                        try {
                            teacherId = xmlPullParser.getText();
                        } catch (Exception e) {
                        }
                        if (teacherId == null) {
                            teacherId = "";
                        }
                        member.setTeacherId(teacherId);
                    } else if (member != null
                            && xmlPullParser.getName().equals("Gmail")) {
                        String gmail = "";
                        eventType = xmlPullParser.next();
                        try {
                            gmail = xmlPullParser.getText();
                        } catch (Exception e) {
                        }
                        if (gmail == null) {
                            gmail = "";
                        }
                        member.setGmail(gmail);
                    } else if (member != null
                            && xmlPullParser.getName().equals("crisisGroup")) {
                        String crisisGroup = "";
                        eventType = xmlPullParser.next();
                        try {
                            crisisGroup = xmlPullParser.getText();
                        } catch (Exception e) {
                        }
                        if (crisisGroup == null) {
                            crisisGroup = "";
                        }
                        // Repeated crisisGroup elements accumulate, newest first: values "A" then
                        // "B" leave "B A". An empty new value replaces the existing one.
                        if (member.getCrisisGroup() != null
                                && !member.getCrisisGroup().trim().equals("")
                                && !crisisGroup.equals("")) {
                            crisisGroup = crisisGroup + " "
                                    + member.getCrisisGroup();
                        }
                        member.setCrisisGroup(crisisGroup);
                    } else if (member != null
                            && xmlPullParser.getName().equals("uid")) {
                        String uid = "";
                        eventType = xmlPullParser.next();
                        try {
                            uid = xmlPullParser.getText();
                        } catch (Exception e) {
                        }
                        if (uid == null) {
                            uid = "";
                        }
                        member.setUid(uid);
                    } else if (member != null
                            && xmlPullParser.getName().equals("perId")) {
                        String personalId = "";
                        eventType = xmlPullParser.next();
                        try {
                            personalId = xmlPullParser.getText();
                        } catch (Exception e) {
                        }
                        if (personalId == null) {
                            personalId = "";
                        }
                        // Empty or repeated perId values collapse into a single key.
                        perIdMap.put(personalId, personalId);
                        member.setPersonalId(personalId);
                    }
                    break;
                case XmlPullParser.END_TAG: // 结束标签解析
                    // ---部门
                    if (xmlPullParser.getName().equals("ContactDept")) {
                        if (level == 0) {
                            if (departTreeNode.getChildNodes() != null
                                    && departTreeNode.getChildNodes()
                                    .size() > 1) {
                                if (internalNameSortType == 0) {
                                    Collections.sort(departTreeNode
                                            .getChildNodes(),
                                            nodeFirstNameComparator);
                                } else {
                                    Collections.sort(departTreeNode
                                            .getChildNodes(),
                                            nodeLastNameComparator);
                                }
                            }
                            departMentNodes.add(departTreeNode);
                        } else {
                            if (departTreeNode.getChildNodes() != null
                                    && departTreeNode.getChildNodes()
                                    .size() > 1) {
                                if (internalNameSortType == 0) {
                                    Collections.sort(departTreeNode
                                                    .getChildNodes(),
                                            nodeFirstNameComparator);
                                } else {
                                    Collections.sort(departTreeNode
                                                    .getChildNodes(),
                                            nodeLastNameComparator);
                                }
                            }
                        }
                        // Climbs to the enclosing department. An outermost node is given no father
                        // here, and the block ends once level reaches -1.
                        level--;
                        departTreeNode = departTreeNode.getFatherTreeNode();
                        if (level == -1) {
                            departNameList = new ArrayList<String>();
                            readDepartMent = false;
                        }
                        // ---成员
                    } else if (member != null
                            && xmlPullParser.getName().equals("ContactMember")) {
                        // A member inside the department block becomes a leaf of the open
                        // department at level + 1. Any other member becomes a top-level leaf at
                        // level 0, with its uid stored as the department id and its unit name
                        // cleared. An exception in this block skips the remaining steps, including
                        // the reset of member.
                        try {
                            if ((level > 0 && departTreeNode != null)
                                    || readDepartMent) {
                                // The leaf carries first and last name separately because the tree
                                // comparators sort on them.
                                TreeNode treeNode = new TreeNode(member
                                        .getFirstName()
                                        + " "
                                        + member.getLastNameString());
                                treeNode.setHasChild(false);
                                treeNode.setLevel(level + 1);
                                treeNode.setIsDirectory(false);
                                treeNode.setUserAccount(member.getUserAccount());
                                treeNode.setUserShortNum(member
                                        .getUserShortNum());
                                treeNode.setUserName(member.getFirstName()
                                        + " " + member.getLastNameString());
                                treeNode.setPersonalId(member.getPersonalId());
                                treeNode.setFirstName(member.getFirstName());
                                treeNode.setLastName(member.getLastNameString());
                                departTreeNode.addChild(treeNode);

                            } else {
                                member.setUnitName("");// ---无部门
                                TreeNode treeNode = new TreeNode(member
                                        .getFirstName()
                                        + " "
                                        + member.getLastNameString());
                                treeNode.setHasChild(false);
                                treeNode.setLevel(0);
                                treeNode.setIsDirectory(false);
                                treeNode.setUserAccount(member.getUserAccount());
                                treeNode.setUserShortNum(member
                                        .getUserShortNum());
                                treeNode.setUserName(member.getFirstName()
                                        + " " + member.getLastNameString());
                                treeNode.setDepartId(member.getUid());
                                treeNode.setPersonalId(member.getPersonalId());
                                treeNode.setFirstName(member.getFirstName());
                                treeNode.setLastName(member.getLastNameString());
                                departMentNodes.add(treeNode);
                            }

                            // Copies the member into an EmergencyContacts entry. The id set to " "
                            // here is replaced by the teacher id further down, and the business
                            // phone fields stay " ".
                            EmergencyContacts emergencyContact = new EmergencyContacts();
                            emergencyContact.setFirstname(member.getFirstName());
                            emergencyContact.setId(" ");
                            emergencyContact.setCategoryString(member
                                    .getContactCategory());
                            emergencyContact.setLastname(member.getLastNameString());
                            emergencyContact.setTitle(" ");
                            emergencyContact.setCellphone(member.getCellPhone());
                            emergencyContact.setBusphone(" ");
                            emergencyContact.setBusphoneext(" ");
                            emergencyContact.setHomephone(member.getHomePhoneNode());
                            emergencyContact.setEmail(member.getEmail());
                            emergencyContact.setAccountType(member.getAccountType());
                            emergencyContact.setRoleGrou(member.getRoleGrou());
                            emergencyContact.setPhoneCountryCode(member
                                    .getPhoneCountryCode());
                            emergencyContact.setWorkPhone(member.getWorkPhone());
                            emergencyContact.setWorkExtension(member
                                    .getWorkExtension());
                            emergencyContact.setBuildingGroup(member
                                    .getBuildingGroup());
                            emergencyContact.setAdminRole(member.getAdminRole());
                            emergencyContact.setCrisisGroup(member.getCrisisGroup());
                            emergencyContact.setGmail(member.getGmail());
                            emergencyContact.setId(member.getTeacherId());
                            emergencyContact.setUserAccount(member.getUserAccount());
                            // Contacts are added to either list only while the letter-led list
                            // holds at most 10000 entries. Members beyond that still reach the
                            // maps and the tree.
                            if (tempEmergencyContacts.size() <= 10000) {
                                // The sort key is first plus last name when internalNameSortType
                                // is 0, otherwise last plus first; the value assigned on this line
                                // is always overwritten.
                                String lastName = emergencyContact
                                        .getFirstname()
                                        + emergencyContact.getLastname();// ---非字母排在最后
                                if (internalNameSortType == 0) {
                                    lastName = emergencyContact.getFirstname()
                                            + emergencyContact.getLastname();
                                } else {
                                    lastName = emergencyContact.getLastname()
                                            + emergencyContact.getFirstname();
                                }

                                // A key goes to the non-letter list when its first non-blank
                                // character is a digit, or when its CharacterParser.getSelling
                                // result does not start with an ASCII letter. Example: first name
                                // "42" makes isNum true. A null or empty result leaves isMatch
                                // true, and a failure in either test keeps the default.
                                boolean isNum = false;
                                boolean isMatch = true;
                                try {
                                    if (lastName != null
                                            && lastName.trim().length() > 0) {
                                        isNum = TextUtils.isDigitsOnly(lastName
                                                .trim().substring(0, 1));
                                    }
                                } catch (Exception e) {
                                }
                                try {

                                    String compareUtf = CharacterParser
                                            .getSelling(lastName);
                                    Pattern pattern = Pattern
                                            .compile("[a-zA-Z]");
                                    if (compareUtf != null
                                            && compareUtf.length() > 0) {
                                        isMatch = pattern.matcher(
                                                compareUtf.substring(0, 1))
                                                .matches();
                                    }
                                    Log.i("ContactReader", "isMatch=" + isMatch
                                            + "utfName=" + compareUtf);
                                } catch (Exception e) {
                                }
                                if (!isNum && isMatch) {
                                    tempEmergencyContacts
                                            .add(emergencyContact);
                                } else {
                                    tempEmergencyContactsNoAlpha
                                            .add(emergencyContact);
                                }
                            }
                            // A repeated account or short number overwrites the earlier entry, so
                            // the member read last wins.
                            allMembers.put(member.getUserAccount().trim(),
                                    member);
                            allMembersMap.put(member.getUserShortNum(),
                                    (member.getFirstName() + " " + member
                                            .getLastNameString()));
                            allMembersMapKetAccount.put(member.getUserAccount().trim(),
                                    (member.getFirstName() + " " + member
                                            .getLastNameString()));
                            member = null;
                        } catch (Exception e) {
                        }
                    }
                    break;
            }
        }

        // perId values are published only after the loop, replacing the old set in place.
        personalIDMap.clear();
        personalIDMap.putAll(perIdMap);
        // Each branch sorts the top-level nodes with the comparator for internalNameSortType. It
        // then sorts both contact lists by first name (AphaComparator) or last name
        // (AphaLastNameComparator) and builds the letter positions with the matching key.
        if (internalNameSortType == 0) {
            try {
                if (departMentNodes.size() > 1) {
                    if (internalNameSortType == 0) {
                        Collections.sort(departMentNodes,
                                nodeFirstNameComparator);
                    } else {
                        Collections.sort(departMentNodes,
                                nodeLastNameComparator);
                    }
                }
            } catch (Exception e) {
            }

            // A failed sort of the letter-led list is logged and tried once more. A second failure
            // is logged, and the list is used in whatever order it then has.
            try {
                Collections.sort(tempEmergencyContacts,
                        new AphaComparator());
            } catch (Exception e1) {
                MyLog.write("ContactReader", "ReadContactXmlByPull sort error1130 e1="
                        + e1.toString());
                try {
                    Collections.sort(tempEmergencyContacts,
                            new AphaComparator());
                } catch (Exception e2) {
                    MyLog.write("ContactReader", "ReadContactXmlByPull sort error1130 e2="
                            + e1.toString());
                }
            }

            try {
                Collections.sort(tempEmergencyContactsNoAlpha,
                        new AphaComparator());
            } catch (Exception e) {
            }
            // Positions in the non-letter list are offset by the size of the letter-led list,
            // matching how the two lists are joined into emergencyContacts below.
            internalAlphaPostions = getAlphasPostions(
                    tempEmergencyContacts, tempEmergencyContactsNoAlpha);
        } else {
            try {
                if (departMentNodes.size() > 1) {
                    if (internalNameSortType == 0) {
                        Collections.sort(departMentNodes,
                                nodeFirstNameComparator);
                    } else {
                        Collections.sort(departMentNodes,
                                nodeLastNameComparator);
                    }
                }
            } catch (Exception e) {
            }

            try {
                Collections.sort(tempEmergencyContacts,
                        new AphaLastNameComparator());
            } catch (Exception e1) {
                MyLog.write("ContactReader", "ReadContactXmlByPull sort error1130 e1="
                        + e1.toString());
                try {
                    Collections.sort(tempEmergencyContacts,
                            new AphaLastNameComparator());
                } catch (Exception e2) {
                    MyLog.write("ContactReader", "ReadContactXmlByPull sort error1130 e2="
                            + e1.toString());
                }
            }

            try {
                Collections.sort(tempEmergencyContactsNoAlpha,
                        new AphaLastNameComparator());
            } catch (Exception e) {
            }
            internalAlphaPostions = getAlphasPostionsByLastName(
                    tempEmergencyContacts, tempEmergencyContactsNoAlpha);
        }

        // Publishes into the existing static list objects, letter-led contacts first, so the
        // indexes in internalAlphaPostions point into emergencyContacts.
        emergencyContacts.clear();
        emergencyContacts.addAll(tempEmergencyContacts);
        emergencyContacts.addAll(tempEmergencyContactsNoAlpha);
        departMentTreeNodes.clear();
        departMentTreeNodes.addAll(departMentNodes);

        // If the current context is the emergency contacts screen, its contactHandler gets message
        // 3. A ReportActivity context gets message 2 on its handler.
        if (Constants.mContext != null
                && Constants.mContext instanceof EmergencyContactsActivity) {
            if (EmergencyContactsActivity.contactHandler != null) {
                EmergencyContactsActivity.contactHandler.sendEmptyMessage(3);
            }
        }

        if (Constants.mContext != null
                && Constants.mContext instanceof ReportActivity) {
            ReportActivity.handler.sendEmptyMessage(2);
        }
    }

    /**
     * For each list, records the index where the initial of CharacterParser.getSelling of the
     * first name differs from the previous entry's. Example: letter-led first names Amy, Ann, Bob
     * give a→0 and b→2. With those three entries, a change at index 1 of the non-letter list is
     * stored as 4. The first entry of each list is compared with " ", whose initial is "#", so an
     * entry with initial "#" at index 0 is not recorded. A later run of the same initial
     * overwrites the earlier index.
     */
    public ConcurrentHashMap<String, Integer> getAlphasPostions(
            List<EmergencyContacts> ersEmergencyContacts,
            List<EmergencyContacts> ersEmergencyContactsNoAlpha) {
        ConcurrentHashMap<String, Integer> alphaPostions = new ConcurrentHashMap<String, Integer>();
        for (int i = 0; i < ersEmergencyContacts.size(); i++) {
            String name = CharacterParser.getSelling(ersEmergencyContacts.get(i).getFirstname());
            String previewName = "";
            if (i - 1 >= 0) {
                EmergencyContacts previewEmergencyC = ersEmergencyContacts
                        .get(i - 1);
                previewName = CharacterParser.getSelling(previewEmergencyC.getFirstname());
            } else {
                previewName = " ";
            }
            String alpha = getAlpha(name);
            String previewAlpha = getAlpha(previewName);
            if (!previewAlpha.equals(alpha)) {
                Log.i("ContactReader", "alphaPostions.put=" + alpha);
                alphaPostions.put(alpha.toLowerCase(), i);
            }
        }
        for (int i = 0; i < ersEmergencyContactsNoAlpha.size(); i++) {
            String name = CharacterParser.getSelling(ersEmergencyContactsNoAlpha.get(i).getFirstname());
            String previewName = "";
            if (i - 1 >= 0) {
                EmergencyContacts previewEmergencyC = ersEmergencyContactsNoAlpha
                        .get(i - 1);
                previewName = CharacterParser.getSelling(previewEmergencyC.getFirstname());
            } else {
                previewName = " ";
            }
            String alpha = getAlpha(name);
            String previewAlpha = getAlpha(previewName);
            if (!previewAlpha.equals(alpha)) {
                Log.i("ContactReader", "alphaPostions.put=" + alpha);
                alphaPostions.put(alpha.toLowerCase(),
                        ersEmergencyContacts.size() + i);
            }
        }
        return alphaPostions;
    }

    /**
     * Same scan as getAlphasPostions, but the initial comes from last name followed by first name,
     * matching the last-name ordering.
     */
    public ConcurrentHashMap<String, Integer> getAlphasPostionsByLastName(
            List<EmergencyContacts> ersEmergencyContacts,
            List<EmergencyContacts> ersEmergencyContactsNoAlpha) {
        ConcurrentHashMap<String, Integer> alphaPostions = new ConcurrentHashMap<String, Integer>();
        for (int i = 0; i < ersEmergencyContacts.size(); i++) {
            EmergencyContacts emc = ersEmergencyContacts.get(i);
            String name = CharacterParser.getSelling(emc.getLastname() + emc.getFirstname());
            String previewName = "";
            if (i - 1 >= 0) {
                EmergencyContacts previewEmergencyC = ersEmergencyContacts
                        .get(i - 1);
                previewName = CharacterParser.getSelling(previewEmergencyC.getLastname()
                        + previewEmergencyC.getFirstname());
            } else {
                previewName = " ";
            }
            String alpha = getAlpha(name);
            String previewAlpha = getAlpha(previewName);
            if (!previewAlpha.equals(alpha)) {
                Log.i("ContactReader", "alphaPostions.put=" + alpha);
                alphaPostions.put(alpha.toLowerCase(), i);
            }
        }
        for (int i = 0; i < ersEmergencyContactsNoAlpha.size(); i++) {
            EmergencyContacts emc = ersEmergencyContactsNoAlpha.get(i);
            String name = CharacterParser.getSelling(emc.getLastname() + emc.getFirstname());
            String previewName = "";
            if (i - 1 >= 0) {
                EmergencyContacts previewEmergencyC = ersEmergencyContactsNoAlpha
                        .get(i - 1);
                previewName = CharacterParser.getSelling(previewEmergencyC.getLastname()
                        + previewEmergencyC.getFirstname());
            } else {
                previewName = " ";
            }
            String alpha = getAlpha(name);
            String previewAlpha = getAlpha(previewName);
            if (!previewAlpha.equals(alpha)) {
                Log.i("ContactReader", "alphaPostions.put=" + alpha);
                alphaPostions.put(alpha.toLowerCase(),
                        ersEmergencyContacts.size() + i);
            }
        }
        return alphaPostions;
    }

    /**
     * Returns the uppercase initial of the lowercased, trimmed text when that character is an
     * ASCII letter, and "#" for null, blank or any other first character. Example: "  bob" gives
     * "B" and "3po" gives "#". Trimming removes leading spaces, so the space allowed by the
     * pattern never matches here. Callers lowercase the result for their keys.
     */
    private String getAlpha(String str) {
        if (str == null) {
            return "#";
        }

        if (str.trim().length() == 0) {
            return "#";
        }

        char c = str.toLowerCase().trim().substring(0, 1).charAt(0);
        // 正则表达式，判断首字母是否是英文字母
        Pattern pattern = Pattern.compile("^[A-Z a-z]{1}");
        if (pattern.matcher(c + "").matches()) {
            return (c + "").toUpperCase();
        } else {
            return "#";
        }
    }

    /**
     * Orders EmergencyContacts by the lowercase CharacterParser.getSelling of the last name, then
     * of the first name; only the sign of the result matters. If the cast or a conversion throws,
     * the error is logged and the strings keep the values they already had. A failure in the
     * second try ends in 0.
     */
    class AphaLastNameComparator implements Comparator {

        public int compare(Object o1, Object o2) {
            EmergencyContacts p1 = null;
            EmergencyContacts p2 = null;
            String str1 = "";
            String str2 = "";
            try {
                p1 = (EmergencyContacts) o1;
                p2 = (EmergencyContacts) o2;
                str1 = CharacterParser.getSelling(p1.getLastname());
                str2 = CharacterParser.getSelling(p2.getLastname());
            } catch (Exception e) {
                MyLog.write("ContactReader", "ReadContactXmlByPull sort error1192 e1="
                        + e.toString());
            }

            int cmp = str1.toLowerCase().compareTo(str2.toLowerCase());
            if (cmp != 0) {
                return cmp > 0 ? 2 : -1;
            }
            try {

                str1 = CharacterParser.getSelling(p1.getFirstname());
                str2 = CharacterParser.getSelling(p2.getFirstname());
                cmp = str1.toLowerCase().compareTo(str2.toLowerCase());
                if (cmp != 0) {
                    return cmp > 0 ? 1 : -2;
                }
            } catch (Exception e) {
                MyLog.write("ContactReader", "ReadContactXmlByPull sort error1192 e1="
                        + e.toString());
            }

            return 0;
        }

    }

    /**
     * Same as AphaLastNameComparator, with first name compared before last name.
     */
    class AphaComparator implements Comparator {

        public int compare(Object o1, Object o2) {
            EmergencyContacts p1 = null;
            EmergencyContacts p2 = null;
            String str1 = "";
            String str2 = "";
            try {
                p1 = (EmergencyContacts) o1;
                p2 = (EmergencyContacts) o2;
                str1 = CharacterParser.getSelling(p1.getFirstname());
                str2 = CharacterParser.getSelling(p2.getFirstname());
            } catch (Exception e) {
                MyLog.write("ContactReader", "ReadContactXmlByPull sort error1192 e1="
                        + e.toString());
            }
            // After a failed conversion both strings may still be "", so the first key compares
            // equal and the second key decides.
            int cmp = str1.toLowerCase().compareTo(str2.toLowerCase());
            if (cmp != 0) {
                return cmp > 0 ? 2 : -1;
            }
            try {
                str1 = CharacterParser.getSelling(p1.getLastname());
                str2 = CharacterParser.getSelling(p2.getLastname());
                cmp = str1.toLowerCase().compareTo(str2.toLowerCase());
                if (cmp != 0) {
                    return cmp > 0 ? 1 : -2;
                }
            } catch (Exception e) {
                MyLog.write("ContactReader", "ReadContactXmlByPull sort error1192 e1="
                        + e.toString());
            }
            return 0;
        }

    }
}
