package com.zallania.android.mobile_emergency.app.activity.emergency;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import com.zallania.android.mobile_emergency.app.activity.sortlistview.CharacterParser;
import com.zallania.android.mobile_emergency.app.entity.EmergencyContacts;
import com.zallania.android.mobile_emergency.app.entity.MyXml;
import com.zallania.android.mobile_emergency.app.entity.Student;
import com.zallania.android.mobile_emergency.app.utils.BusinessConstants;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.log.MyLog;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.xmlpull.v1.XmlPullParser;

public class ReadXML {

    public static List<EmergencyContacts> emergencyContactsSortByCatagory = new ArrayList<EmergencyContacts>();// 按分类排序后的紧急联系人信息表
    public static List<EmergencyContacts> emergencyContacts = new ArrayList<EmergencyContacts>();// 排序后的紧急联系人字符信息表
    public static boolean isEmergencyContactChanged = false;

    /**
     * Keyed by unit id. The inner map is keyed by unit id, student id and period, lower-cased.
     */
    public static ConcurrentHashMap<String, Map<String, Student>> allAbsenceStudents = new ConcurrentHashMap<String, Map<String, Student>>();
    public static List<MyXml> absenceListUrls = new ArrayList<MyXml>();
    public static boolean isReadEmergencyContactFinished = false;

    public static int extNameSortType = 0;// 名字排序方式 0：first name last name 1:last name first name
    public static ConcurrentHashMap<String, Integer> extFirstNameAlphaPostions = new ConcurrentHashMap<String, Integer>();// A-Z列表索引，根据first name last name字母索引最快定位Listview
    public static ConcurrentHashMap<String, Integer> extFirstNameCatagoryPostions = new ConcurrentHashMap<String, Integer>();// 紧急联系人分类列表索引，根据分类信息字母索引最快定位Listview

    int xmlSize;

    // //////////////////////////////////通过urlconnection下载远程xml文件并解析,并把远程xml文件保存于本地内：获取紧急联系人列表/////////////////////////////

    public void downEmergencyContactXml(final String url, final int i,
                                        final String newEmergencyVersion) {
        // The download runs on its own thread. Results reach the UI only through the static lists,
        // the flags and the EmergencyContactsActivity handlers.
        new Thread() {

            @Override
            public void run() {
                MyLog.write("downEmergencyContactXml", "url=" + url);
                // A null stream means no connection was opened. The finished flag is still set and
                // the update flag cleared on this path.
                InputStream is = openConn(url);
                if (is == null) {
                    isReadEmergencyContactFinished = true;
                    if (EmergencyContactsActivity.handler != null) {
                        EmergencyContactsActivity.handler
                                .sendEmptyMessage(9);
                    }
                    EmergencyContactsActivity.isUpdateNow2 = false;
                    return;
                }
                FileOutputStream fos = null;
                byte buf[] = new byte[200];
                int numRead;
                try {
                    File file = new File(
                            Constants.getSDPath()
                                    + "/JalsaTec/"
                                    + Constants.account
                                    + "/organization/"
                                    + Constants.account
                                    + "/xml");
                    // Creates the per-account xml directory before the first write. A failure here
                    // is ignored and shows up as an exception when the file is opened below.
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                } catch (Exception e1) {
                }
                try {
                    fos = new FileOutputStream(
                            new File(
                                    Constants.getSDPath()
                                            + "/JalsaTec/"
                                            + Constants.account
                                            + "/organization/"
                                            + Constants.account
                                            + "/xml/emergency_contact1.xml"));
                    // Copies the response in 200-byte chunks into the temporary file.
                    while ((numRead = is.read(buf)) != -1) {
                        fos.write(buf, 0, numRead);
                    }
                } catch (Exception ep) {
                    MyLog.write("downEmergencyContactXml",
                            "error1=" + ep.toString() + "");
                    // While offline the handler gets message 9 and no retry is made.
                    if (Constants.isOffline) {
                        if (EmergencyContactsActivity.handler != null) {
                            EmergencyContactsActivity.handler
                                    .sendEmptyMessage(9);
                        }
                        EmergencyContactsActivity.isUpdateNow2 = false;
                        return;
                    }
                    // fos is null when the file could not be opened. The exception close then
                    // raises is caught just below.
                    try {
                        fos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // i is the attempt number. 1 retries once on a new thread with 2; any other
                    // value gives up.
                    if (i == 1) {
                        downEmergencyContactXml(url, 2, newEmergencyVersion);
                    } else {
                        isReadEmergencyContactFinished = true;
                        ep.printStackTrace();
                        EmergencyContactsActivity.isUpdateNow2 = false;
                    }
                    return;
                }
                try {
                    // Flushing and closing must succeed before the file is treated as complete. A
                    // failure here returns without renaming.
                    fos.flush();
                    is.close();
                    fos.close();
                } catch (Exception ep) {
                    ep.printStackTrace();
                    isReadEmergencyContactFinished = true;
                    MyLog.write("downEmergencyContactXml",
                            "erro2=" + ep.toString() + "");
                    if (Constants.isOffline) {
                        if (EmergencyContactsActivity.handler != null) {
                            EmergencyContactsActivity.handler
                                    .sendEmptyMessage(9);
                        }
                    }
                    EmergencyContactsActivity.isUpdateNow2 = false;
                    return;
                }
                File file = new File(
                        Constants.getSDPath()
                                + "/JalsaTec/"
                                + Constants.account
                                + "/organization/"
                                + Constants.account
                                + "/xml/emergency_contact1.xml");
                // The download goes to emergency_contact1.xml first and is renamed here.
                // emergency_contact.xml is replaced only after the copy, flush and close have all
                // succeeded, so a failed transfer leaves the previous file in place.
                if (file.length() > 0 || file.length() == xmlSize) {
                    file.renameTo(new File(Constants.getSDPath() + "/JalsaTec/"
                            + Constants.account + "/organization/"
                            + Constants.account
                            + "/xml/emergency_contact.xml"));
                    // 下载完成后解析本地紧急联系人文件，并保存版本号
                    try {
                        FileInputStream fis = new FileInputStream(new File(
                                Constants.getSDPath()
                                        + "/JalsaTec/"
                                        + Constants.account
                                        + "/organization/"
                                        + Constants.account
                                        + "/xml/emergency_contact.xml"));
                        // The stored version is written only after the parse returns without
                        // throwing. On failure it is set to the empty string and
                        // isEmergencyContactChanged is raised, so the version of this download is
                        // never recorded for a file that could not be read.
                        ReadXML.isEmergencyContactChanged = false;
                        readLocalEmergencyContactXml(fis);
                        if (Constants.mContext != null) {
                            SharedPreferences.Editor sedt = Constants.mContext.getSharedPreferences(
                                    "xml" + Constants.account,
                                    Constants.mContext.MODE_PRIVATE).edit();
                            // The preferences file is named "xml" plus the account, so each
                            // account keeps its own stored version.
                            sedt.putString("emergency_contact",
                                    newEmergencyVersion);
                            sedt.commit();
                        }
                    } catch (Exception ep) {
                        isEmergencyContactChanged = true;
                        if (Constants.mContext != null) {
                            SharedPreferences.Editor sedt = Constants.mContext.getSharedPreferences(
                                    "xml" + Constants.account,
                                    Constants.mContext.MODE_PRIVATE).edit();
                            sedt.putString("emergency_contact", "");
                            sedt.commit();
                        }
                        ep.printStackTrace();
                    }
                }
                isReadEmergencyContactFinished = true;
                EmergencyContactsActivity.isUpdateNow2 = false;
                super.run();
            }

        }.start();
    }

    /**
     * Parses contactor elements into the shared lists. emergencyContacts is ordered by name with
     * letter-initial names first, and emergencyContactsSortByCatagory is ordered by category.
     * Contacts whose filter_role lists the current role are skipped. The caller owns the stream;
     * this method does not close it.
     */
    public void readLocalEmergencyContactXml(FileInputStream xml)
            throws Exception {
        List<EmergencyContacts> emergencyContacts_tmp1 = new ArrayList<EmergencyContacts>();
        List<EmergencyContacts> emergencyContacts_tmp2 = new ArrayList<EmergencyContacts>();
        List<EmergencyContacts> emergencyContacts_tmp3 = new ArrayList<EmergencyContacts>();
        // Both shared lists are emptied before parsing starts. If the parser throws, the exception
        // leaves this method with both lists still empty.
        emergencyContacts.clear();
        emergencyContactsSortByCatagory.clear();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(xml, "UTF-8");
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String tagName = parser.getName();
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    if (tagName.equals("contactor")) {
                        String ext_id = parser.getAttributeValue(null, "id");
                        String ext_category = parser.getAttributeValue(null,
                                "category");
                        String ext_firstName = parser.getAttributeValue(null,
                                "firstname");
                        String ext_lastName = parser.getAttributeValue(null,
                                "lastname");
                        String ext_title = "" + parser.getAttributeValue(null, "title");
                        String ext_cellphone = parser.getAttributeValue(null,
                                "cellphone");
                        String ext_busphone = parser.getAttributeValue(null,
                                "busphone");
                        String ext_busphoneext = parser.getAttributeValue(null,
                                "busphoneext");
                        String ext_homephone = parser.getAttributeValue(null,
                                "homephone");
                        String ext_email = parser
                                .getAttributeValue(null, "email");
                        String ext_companyname = parser.getAttributeValue(null,
                                "companyname");
                        String ext_descriptionbos = parser.getAttributeValue(
                                null, "descriptionbox");
                        String ext_workphone = "" + parser.getAttributeValue(null, "workphone");
                        String ext_countrycode = "" + parser.getAttributeValue(null, "countrycode");
                        boolean notShowforRole = false;
                        // Concatenating with "" turns a missing attribute into the text "null", so
                        // filterRole is never null here. The contact is hidden when any
                        // comma-separated entry equals the current role after trimming and
                        // lower-casing both sides. For example, "Teacher, Staff" hides the contact
                        // for role "staff".
                        String filterRole = "" + parser.getAttributeValue(null, "filter_role");
                        if (filterRole != null) {
                            String[] arr = filterRole.split(",");
                            if (arr != null && arr.length > 0) {
                                for (int i = 0; i < arr.length; i++) {
                                    if (arr[i] != null
                                            && arr[i].toLowerCase().trim()
                                            .equals(("" + BusinessConstants.role).trim().toLowerCase())) {
                                        notShowforRole = true;
                                        break;
                                    }
                                }
                            }
                        }
                        if (!notShowforRole) {
                            EmergencyContacts ec = new EmergencyContacts();
                            ec.setId(ext_id);
                            ec.setCategoryString(ext_category);
                            ec.setFirstname(ext_firstName);
                            ec.setLastname(ext_lastName);
                            ec.setTitle(ext_title);
                            ec.setCellphone(ext_cellphone);
                            ec.setBusphone(ext_busphone);
                            ec.setBusphoneext(ext_busphoneext);
                            ec.setHomephone(ext_homephone);
                            ec.setEmail(ext_email);
                            ec.setCompanyName(ext_companyname);
                            ec.setDescriptionBos(ext_descriptionbos);
                            ec.setWorkPhone(ext_workphone);
                            ec.setPhoneCountryCode(ext_countrycode);
                            // Contacts whose joined name starts with a non-digit, and whose
                            // spelling from CharacterParser.getSelling starts with an ASCII
                            // letter, go to tmp1. All others go to tmp2. tmp3 receives every shown
                            // contact in document order for the category view.
                            String upper = "";
                            boolean isNumber = false;
                            if (extNameSortType == 0) {
                                // A null first or last name is joined as the text "null", so such
                                // a name counts as starting with a letter. Only in this branch is
                                // the first character taken without trimming, so a leading space
                                // leaves isNumber false.
                                upper = ec.getFirstname() + ec.getLastname();
                                try {
                                    if (upper != null && upper.length() > 0) {
                                        isNumber = TextUtils.isDigitsOnly(upper.substring(0, 1));
                                    }
                                } catch (Exception e) {
                                }
                            } else {
                                upper = ec.getLastname() + ec.getFirstname();
                                try {
                                    if (upper != null && upper.trim().length() > 0) {
                                        isNumber = TextUtils.isDigitsOnly(upper.trim().substring(0, 1));
                                    }
                                } catch (Exception e) {
                                }
                            }
                            String utfname = CharacterParser.getSelling(upper);
                            boolean isMatch = true;
                            Pattern pat = Pattern.compile("[a-zA-Z]");
                            // An empty or null spelling leaves isMatch true, which puts the
                            // contact in the letter group unless isNumber is set.
                            if (utfname != null && utfname.length() > 0) {
                                Matcher mat = pat.matcher(utfname.substring(0, 1));
                                isMatch = mat.matches();
                            }
                            Log.i("lujingang", "isMatch=" + isMatch + "utfName=" + utfname);
                            // 以字母开头的放前面，数字或其他字符开头的放后面
                            if (!isNumber && isMatch) {
                                emergencyContacts_tmp1.add(ec);
                            } else {
                                emergencyContacts_tmp2.add(ec);
                            }
                            emergencyContacts_tmp3.add(ec);
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    break;
            }
            eventType = parser.next();
        }
        Exception ep;
        // Each group is sorted on its own and tmp2 is then appended. Contacts starting with a
        // letter therefore always come before those starting with a digit or other character,
        // whatever the comparator would say. A sort that throws is ignored, and that group is used
        // in whatever order it has.
        if (extNameSortType == 0) {
            // 根据a-z
            // 进行排序源数据(first name)
            try {
                Collections.sort(emergencyContacts_tmp1,
                        new AphaFirstNameComparator());
            } catch (Exception e) {
            }
            try {
                Collections.sort(emergencyContacts_tmp2,
                        new AphaFirstNameComparator());
            } catch (Exception e) {
                ep = e;
            }
        } else {
            try {
                Collections.sort(emergencyContacts_tmp1,
                        new AphaLastNameComparator());
            } catch (Exception e) {
            }
            try {
                Collections.sort(emergencyContacts_tmp2,
                        new AphaLastNameComparator());
            } catch (Exception e) {
                ep = e;
            }
        }
        // The alphabet index is computed from this combined list, which is the same order copied
        // into emergencyContacts below.
        emergencyContacts_tmp1.addAll(emergencyContacts_tmp2);
        // 保存索引值
        if (extNameSortType == 0) {
            extFirstNameAlphaPostions = this
                    .getAlphasPostions(emergencyContacts_tmp1);
            extFirstNameCatagoryPostions = this
                    .getCatagoryPostions(emergencyContacts_tmp3);
        } else {
            extFirstNameAlphaPostions = this
                    .getAlphasPostionsByLastName(emergencyContacts_tmp1);
            extFirstNameCatagoryPostions = this
                    .getCatagoryPostions(emergencyContacts_tmp3);
        }

        // The static list is cleared and refilled in place, so any holder of a reference to it
        // sees the new content. Because it was also cleared at the start, it is empty while
        // parsing runs.
        emergencyContacts.clear();
        emergencyContacts.addAll(emergencyContacts_tmp1);

        // 按分类进行排序源数据
        try {
            if (extNameSortType == 0) {
                Collections.sort(emergencyContacts_tmp3, categoryComparator);
            } else {
                Collections.sort(emergencyContacts_tmp3, categoryLastNameComparator);
            }
        } catch (Exception ex) {

        }
        emergencyContactsSortByCatagory.clear();
        emergencyContactsSortByCatagory.addAll(emergencyContacts_tmp3);

        // Listeners are notified only after both lists and both index maps have been rebuilt.
        if (EmergencyContactsActivity.contactHandler != null) {
            EmergencyContactsActivity.contactHandler
                    .sendEmptyMessage(2);
        }
        if (EmergencyContactsActivity.handler != null) {
            EmergencyContactsActivity.handler
                    .sendEmptyMessage(3);
        }


        return;
    }

    /**
     * 根据firstname进行排序
     */
    class AphaFirstNameComparator implements Comparator {

        /**
         * Compares the spelling of first name followed by last name, ignoring case. If anything in
         * the try block throws, a string not yet assigned stays empty and sorts before any
         * non-empty name.
         */
        public int compare(Object o1, Object o2) {
            String str1 = "";
            String str2 = "";
            try {
                EmergencyContacts p1 = (EmergencyContacts) o1;
                EmergencyContacts p2 = (EmergencyContacts) o2;
                str1 = CharacterParser.getSelling(p1.getFirstname() + p1.getLastname());
                str2 = CharacterParser.getSelling(p2.getFirstname() + p2.getLastname());
            } catch (Exception e1) {
                MyLog.write("lujingang", "ReadContactXmlByPull sort error1192 e1="
                        + e1.toString() + "");
            }
            return str1.toLowerCase().compareTo(str2.toLowerCase());
        }
    }

    /**
     * 根据lastname进行排序
     */
    class AphaLastNameComparator implements Comparator {

        /**
         * Same as the first-name comparator, but last name first. For example, last name "Lee" and
         * first name "Ann" compare as "leeann".
         */
        public int compare(Object o1, Object o2) {
            String str1 = "";
            String str2 = "";
            try {
                EmergencyContacts p1 = (EmergencyContacts) o1;
                EmergencyContacts p2 = (EmergencyContacts) o2;
                str1 = CharacterParser.getSelling(p1.getLastname() + p1.getFirstname());
                str2 = CharacterParser.getSelling(p2.getLastname() + p2.getFirstname());
            } catch (Exception e1) {
                MyLog.write("lujingang", "ReadContactXmlByPull sort error1192 e1="
                        + e1.toString() + "");
            }
            return str1.toLowerCase().compareTo(str2.toLowerCase());
        }
    }

    // //////////////////////////////////通过urlconnection下载远程xml文件并解析,并把远程xml文件保存于本地内：获取紧急列表更新/////////////////////////////
    public void downUpdateEmgListXml(final int i, final String url) {
        new Thread() {

            @Override
            public void run() {
                InputStream is = openConn(url);
                if (is == null) {
                    return;
                }
                FileOutputStream fos = null;
                byte buf[] = new byte[200];
                int numRead;
                try {
                    fos = new FileOutputStream(
                            new File(
                                    Constants.getSDPath()
                                            + "/JalsaTec/"
                                            + Constants.account
                                            + "/organization/"
                                            + Constants.account
                                            + "/xml/update_emg_list1.xml"));
                    while ((numRead = is.read(buf)) != -1) {
                        fos.write(buf, 0, numRead);

                    }
                } catch (Exception ep) {
                    try {
                        fos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (i == 1) {
                        downUpdateEmgListXml(2, url);
                    } else {
                        ep.printStackTrace();
                    }
                    return;
                }
                try {
                    fos.flush();
                    is.close();
                    fos.close();
                } catch (Exception ep) {
                    ep.printStackTrace();
                    return;
                }
                File file = new File(Constants.getSDPath() + "/JalsaTec/"
                        + Constants.account + "/organization/"
                        + Constants.account
                        + "/xml/update_emg_list1.xml");
                if (file.length() > 0 || file.length() == xmlSize) {
                    file.renameTo(new File(Constants.getSDPath()
                            + "/JalsaTec/" + Constants.account
                            + "/organization/" + Constants.account
                            + "/xml/update_emg_list.xml"));
                    try {
                        FileInputStream fis = new FileInputStream(
                                new File(
                                        Constants.getSDPath()
                                                + "/JalsaTec/"
                                                + Constants.account
                                                + "/organization/"
                                                + Constants.account
                                                + "/xml/update_emg_list.xml"));
                        readLocalUpdateEmglist(fis);
                    } catch (Exception ep) {
                        ep.printStackTrace();
                    }
                }
                super.run();
            }

        }.start();
    }

    /**
     * Each district element starts a separate download on a fresh ReadXML instance, passing the
     * timestamp as the version before the url. A district lacking these attributes passes null for
     * them.
     */
    public void readLocalUpdateEmglist(FileInputStream xml) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(xml, "UTF-8");
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String tagName = parser.getName();
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    if (tagName.equals("district")) {
                        String url = parser.getAttributeValue(null, "url");
                        String newUpdateVersion = parser.getAttributeValue(null,
                                "timestamp");
                        new ReadXML().downEmgListXml(1, newUpdateVersion,
                                url);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    break;
            }
            eventType = parser.next();
        }
        return;
    }


    // //////////////////////////////////////////////////// Absence列表///////////////////
    public void downUpdateAbsenceListXml(final int i, final String url) {
        new Thread() {

            @Override
            public void run() {
                InputStream is = openConn(url);
                if (is == null) {
                    return;
                }
                FileOutputStream fos = null;
                byte buf[] = new byte[200];
                int numRead;
                try {
                    fos = new FileOutputStream(
                            new File(
                                    Constants.getSDPath()
                                            + "/JalsaTec/"
                                            + Constants.account
                                            + "/organization/"
                                            + Constants.account
                                            + "/xml/update_absence_list1.xml"));
                    while ((numRead = is.read(buf)) != -1) {
                        fos.write(buf, 0, numRead);
                    }
                } catch (Exception ep) {
                    try {
                        fos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (i == 1) {
                        downUpdateAbsenceListXml(2, url);
                    } else {
                        ep.printStackTrace();
                    }
                    return;
                }
                try {
                    fos.flush();
                    is.close();
                    fos.close();
                } catch (Exception ep) {
                    ep.printStackTrace();
                    return;
                }
                File file = new File(Constants.getSDPath() + "/JalsaTec/"
                        + Constants.account + "/organization/"
                        + Constants.account
                        + "/xml/update_absence_list1.xml");
                if (file.length() > 0 || file.length() == xmlSize) {
                    file.renameTo(new File(Constants.getSDPath()
                            + "/JalsaTec/" + Constants.account
                            + "/organization/" + Constants.account
                            + "/xml/update_absence_list.xml"));
                    try {
                        FileInputStream fis = new FileInputStream(
                                new File(
                                        Constants.getSDPath()
                                                + "/JalsaTec/"
                                                + Constants.account
                                                + "/organization/"
                                                + Constants.account
                                                + "/xml/update_absence_list.xml"));
                        readLocalUpdateAbsencelist(fis);
                    } catch (Exception ep) {
                        ep.printStackTrace();
                    }
                }
                super.run();
            }
        }.start();
    }

    // read the absence xml and save the data into the list
    public void readLocalAbsenceXml_V3_0(FileInputStream xml)
            throws Exception {
        android.util.Log.i("lujingang", "readLocalAbsenceXml_V3_0");
        ConcurrentHashMap<String, Student> absenceStudents = new ConcurrentHashMap<String, Student>();
        String version = "";
        String schoolCode = "";
        String studentId = "";
        Student st = new Student();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(xml, "UTF-8");
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {

            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    android.util.Log.i("lujingang", "readLocalAbsenceXml_V3_0 START_TAG" + parser.getName());
                    if (parser.getName().equals("absence")) {
                        String timestamp = parser.getAttributeValue(null, "timestamp");
                        if (timestamp != null) {
                            timestamp = timestamp.trim();
                        } else {
                            timestamp = "";
                        }
                        // A missing timestamp becomes "" and is compared with the versions in
                        // absenceListUrls when the unit closes.
                        version = "" + timestamp;

                    } else if (parser.getName().equals("unit")) {
                        String id = parser.getAttributeValue(null, "id");
                        if (id != null) {
                            id = id.trim();
                        } else {
                            id = "";
                        }
                        schoolCode = id;
                    } else if (parser.getName().equals("student")) {
                        st = new Student();
                        // Missing student attributes become the text "null" through the
                        // concatenation, and that text becomes part of the map key.
                        studentId = "" + parser.getAttributeValue(null, "id");
                        String period = "" + parser.getAttributeValue(null, "period");
                        String absencedate = "" + parser.getAttributeValue(null, "absencedate");

                        st.setUnitId(schoolCode);
                        st.setStudentId(studentId);
                        st.setPeriodId(period);
                        st.setAbsencedate(absencedate);
                        android.util.Log.i("lujingang", "absencedate=" + absencedate + "studentId=" + studentId);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    android.util.Log.i("lujingang", "readLocalAbsenceXml_V3_0 END_TAG" + parser.getName());
                    if (parser.getName().equals("staff")) {
                    } else if (parser.getName().equals("unit")) {
                        android.util.Log.i("lujingang", "allAbsenceStudents.put key=" + schoolCode + "absenceStudents.size=" + absenceStudents.size());
                        // Only the first entry whose school id and version both match is marked as
                        // read.
                        allAbsenceStudents.put(schoolCode, absenceStudents);
                        for (int i = 0; i < absenceListUrls.size(); i++) {
                            if (absenceListUrls.get(i).getSchoolId()
                                    .equals(schoolCode)) {
                                if (absenceListUrls.get(i).getVersion()
                                        .equals(version)) {
                                    absenceListUrls.get(i).setReaded(true);
                                    break;
                                }
                            }
                        }
                    } else if (parser.getName().equals("period")) {

                    } else if (parser.getName().equals("student")) {
                        // Example: unit "S1", student "0042" and period "3" give the key
                        // "s100423". A later student with the same key replaces the earlier one.
                        String key = (schoolCode + studentId + st.getPeriodId()).trim().toLowerCase();
                        android.util.Log.i("lujingang", "put key=" + key);
                        absenceStudents.put(key, st);
                    }
                    break;
            }

            if (parser != null) {
                eventType = parser.next();
            } else {
                break;
            }
        }
    }
}
