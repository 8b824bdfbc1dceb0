package com.zallania.android.mobile_emergency.app.activity.emergency;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;
import android.util.Xml;
import com.zallania.android.mobile_emergency.app.activity.notice.InternalNoticeSendActivity;
import com.zallania.android.mobile_emergency.app.activity.sortlistview.CharacterParser;
import com.zallania.android.mobile_emergency.app.entity.EmergencyContacts;
import com.zallania.android.mobile_emergency.app.entity.Member;
import com.zallania.android.mobile_emergency.app.entity.MyXml;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.SortUtils;
import com.zallania.log.MyLog;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import org.xmlpull.v1.XmlPullParser;

public class ReadXML {

    /**
     * Every download method of this instance shares this stream and assigns it before writing.
     * Downloads on one instance therefore must not overlap, or one will write or close another's
     * file.
     */
    private FileOutputStream fo;
    /**
     * Compared with downloaded file lengths to decide whether a file is published. It starts at 0.
     */
    int xmlSize = 0;

    public void readLocalUpdateAbsencelist(FileInputStream instream) throws Exception {
        XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
        parser.setInput(instream, "UTF-8"); // 设置输入流 并指明编码方式
        int eventType = parser.getEventType();

        // Only START_TAG events are acted on; the loop ends at END_DOCUMENT.
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;

                case XmlPullParser.START_TAG:
                    if (parser.getName().equals("absence")) {
                        String url = parser.getAttributeValue(null, "url");
                        String timestamp = parser.getAttributeValue(null, "timestamp");

                        // Each absence entry is handed over with flag 1 on a fresh ReadXML
                        // instance, so that instance's fo and xmlSize are its own.
                        new ReadXML().downAbsenceListXml(1, timestamp, url);
                    }
                    break;
            }

            eventType = parser.next();
        }
    }

    /**
     * Downloads the sponsor list on a new thread into sponsor1.xml, then renames it to
     * sponsor.xml. It stores the version under "sponsor_xml" and parses the file to fetch changed
     * images. Flags 1 and 2 turn on retry after a failed write.
     */
    public void downAdXml(String path, String version, int flag) {

        new Thread() {

            public void run() {
                InputStream is = openConn(path);

                if (is == null) {
                    return;
                }

                int result = 0;
                byte data[] = new byte[1000];

                try {
                    fo = new FileOutputStream(new File(Constants.getSDPath()
                            + "/JalsaTec/" + Constants.account + "/organization/"
                            + Constants.account + "/xml/" + "sponsor1.xml"));

                    // Copies in 1000-byte chunks until read returns -1 at the end of the stream.
                    while ((result = is.read(data)) != -1) {
                        fo.write(data, 0, result);
                    }

                } catch (Exception e) {
                    try {
                        fo.close();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                    // Only flags 1 and 2 retry. Each retry waits 2 seconds and calls downAdXml
                    // again, which starts another thread. There is no attempt count, so it repeats
                    // for as long as writing keeps failing.
                    if ((flag == 1) || (flag == 2)) {

                        try {
                            sleep(2000);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }

                        downAdXml(path, version, flag);
                    } else {
                        e.printStackTrace();
                    }

                    return;
                }

                try {
                    fo.flush();

                    if (is != null) {
                        is.close();
                    }

                    if (fo != null) {
                        fo.close();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                File ifa = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/xml/" + "sponsor1.xml");

                // Stops only when the file is empty and xmlSize is not 0. While xmlSize is 0, an
                // empty download is still renamed, recorded and parsed.
                if (ifa.length() <= 0 && ifa.length() != xmlSize) {
                    return;
                }

                File test = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/xml/" + "sponsor.xml");
                ifa.renameTo(test);


                try {
                    // A null context skips only the version record; the file is still parsed.
                    // readLocalAdXml reads mContext without this check, so a null context throws
                    // there and is logged by the catch below.
                    if (Constants.mContext != null) {
                        // The version is recorded only after sponsor1.xml has been renamed to
                        // sponsor.xml and before it is parsed.
                        SharedPreferences myPrefs = Constants.mContext.getSharedPreferences("xml" + Constants.account, Context.MODE_PRIVATE);
                        Editor myPrefsEditor = myPrefs.edit();
                        myPrefsEditor.putString("sponsor_xml", version);

                        myPrefsEditor.commit();
                    }

                    FileInputStream instream = new FileInputStream(new File(Constants.getSDPath()
                            + "/JalsaTec/" + Constants.account + "/organization/"
                            + Constants.account + "/xml/" + "sponsor.xml"));

                    readLocalAdXml(instream);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                super.run();
            }

        }.start();
    }


    /**
     * Parses the sponsor list and deletes cached images whose id is no longer listed. Only entries
     * that are new, changed or missing an image are passed on to readAdImage. Requires
     * Constants.mContext to be set.
     */
    public void readLocalAdXml(FileInputStream instream) throws Exception {

        List<MyXml> adList = new ArrayList<MyXml>();
        List<String> idList = new ArrayList<String>();

        XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
        parser.setInput(instream, "UTF-8"); // 设置输入流并指明编码方式
        int eventType = parser.getEventType();

        SharedPreferences mPreference = Constants.mContext.getSharedPreferences("xml" + Constants.account, Context.MODE_PRIVATE);
        String id = "";
        String version = "";
        String url = "";
        while (eventType != XmlPullParser.END_DOCUMENT) {

            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;

                case XmlPullParser.START_TAG:

                    if (parser.getName().equals("sponsor")) {
                        url = parser.getAttributeValue(null, "url");
                        version = parser.getAttributeValue(null, "timestamp");
                        id = parser.getAttributeValue(null, "id");

                        MyXml ad = new MyXml();

                        ad.setVersion(version);
                        ad.setUrl(url);
                        ad.setSchoolId(id);

                        String adId = mPreference.getString("ad_" + id, "");
                        File adImgFile = new File(
                                Constants.getSDPath()
                                        + "/JalsaTec/"
                                        + Constants.account
                                        + "/organization/"
                                        + Constants.account
                                        + "/sponsor_image/"
                                        + id
                                        + ".jpg");

                        // Every listed id is recorded before the freshness check. Images that are
                        // current and not re-downloaded must still survive the cleanup below.
                        idList.add(id);
                        // An entry is queued when the stored "ad_<id>" value differs from its
                        // timestamp or when its image file is missing.
                        if (!adId.equals(version) || !adImgFile.exists()) {
                            adList.add(ad);
                        }
                    }
                    break;
            }

            eventType = parser.next();
        }

        // Delete cached sponsor images whose id is no longer listed
        File adFile = new File(
                Constants.getSDPath()
                        + "/JalsaTec/"
                        + Constants.account
                        + "/organization/"
                        + Constants.account
                        + "/sponsor_image");
        if (adFile.exists()) {
            File[] fs = adFile.listFiles();
            List<String> fl = new ArrayList<String>();
            for (int i = 0; i < fs.length; i++) {
                fl.add(fs[i].getName());
            }

            for (int i = 0; i < fl.size(); i++) {
                try {
                    // The id is the file name before ".jpg", so "temp_5.jpg" gives "temp_5". That
                    // id is never in idList, so leftover temp files are deleted too. A name
                    // without ".jpg" makes substring throw; the empty catch keeps that file.
                    String sId = fl.get(i).substring(0, fl.get(i).indexOf(".jpg"));
                    if (!idList.contains(sId)) {
                        File imgFile = new File(Constants.getSDPath()
                                + "/JalsaTec/"
                                + Constants.account
                                + "/organization/"
                                + Constants.account
                                + "/sponsor_image/"
                                + fl.get(i));
                        deleteFileSafely(imgFile);
                    }
                } catch (Exception e) {
                }
            }
        }
        readAdImage(adList);
    }

    /**
     * Downloads each queued image on one background thread. Each image goes to temp_<id>.jpg and
     * is then renamed to <id>.jpg. Null or empty lists do nothing.
     */
    public void readAdImage(final List<MyXml> al) {

        new Thread() {

            public void run() {
                if (al != null && al.size() > 0) {
                    for (int i = 0; i < al.size(); i++) {
                        InputStream is = openConn(al.get(i).getUrl());

                        // A null stream ends the whole run, so the remaining entries are not
                        // fetched until the next call.
                        if (is == null) {
                            return;
                        }
                        Log.i("ReadXML", "read ad1 url=" + al.get(i).getUrl());

                        try {
                            File dir = new File(Constants.getSDPath()
                                    + "/JalsaTec/"
                                    + Constants.account
                                    + "/organization/"
                                    + Constants.account
                                    + "/sponsor_image");
                            if (!dir.exists()) {
                                dir.mkdirs();
                            }

                            File test = new File(Constants.getSDPath()
                                    + "/JalsaTec/"
                                    + Constants.account
                                    + "/organization/"
                                    + Constants.account
                                    + "/sponsor_image/"
                                    + "temp_"
                                    + al.get(i).getSchoolId()
                                    + ".jpg");
                            File target = new File(dir, al.get(i).getSchoolId() + ".jpg");

                            // The school id comes from the downloaded XML and becomes part of a
                            // file name. Both the temp file and the final file must resolve inside
                            // sponsor_image; otherwise the stream is closed and only this entry is
                            // skipped.
                            if (!isInsideDir(dir, test) || !isInsideDir(dir, target)) {
                                try {
                                    is.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                continue;
                            }

                            FileOutputStream fos = new FileOutputStream(test);

                            int position;
                            byte[] buffer = new byte[1000];

                            try {
                                Log.i("ReadXML", "read ad2");
                                while ((position = is.read(buffer)) != -1) {
                                    fos.write(buffer, 0, position);
                                    Log.i("ReadXML", "read ad3 len=" + position + "data=" + (new String(buffer)).trim());
                                }
                                Log.i("ReadXML", "read ad4");
                                fos.flush();
                                fos.close();
                                Log.i("ReadXML", "read ad5");
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            File test1 = new File(Constants.getSDPath()
                                    + "/JalsaTec/"
                                    + Constants.account
                                    + "/organization/"
                                    + Constants.account
                                    + "/sponsor_image/"
                                    + "temp_"
                                    + al.get(i).getSchoolId()
                                    + ".jpg");
                            Log.i("ReadXML", "read ad6 temp.len=" + test1.length());
                            if (test1.exists()) {
                                test1.renameTo(new File(Constants.getSDPath()
                                        + "/JalsaTec/"
                                        + Constants.account
                                        + "/organization/"
                                        + Constants.account
                                        + "/sponsor_image/"
                                        + al.get(i).getSchoolId()
                                        + ".jpg"));
                            }

                        } catch (FileNotFoundException e1) {
                            e1.printStackTrace();
                        }
                    }
                }

                super.run();
            }
        }.start();
    }

    /**
     * Canonical paths resolve ".." segments and symlinks before the prefix test. The trailing
     * separator stops a sibling from matching by prefix: with base "/x/sponsor_image/", the path
     * "/x/sponsor_image2/a.jpg" fails. If either path cannot be resolved, the method answers
     * false, so that file is rejected.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Runs on the calling thread with no retry; flag is only logged. The file is written as
     * temp_group_<id>.xml and moved to group_members/<id>.xml. The id is then recorded in the
     * "special_notice" preferences under "id_<id>".
     */
    public void downNoticeXml(final String path, final int flag,
                              final int alertId, final long version) {
        MyLog.write("downNoticeMembersXml" + " downNoticeXml1", "url=" + path + "count=" + flag + "groupId=" + alertId);
        InputStream is = openConn(path);

        if (is == null) {
            return;
        }

        MyLog.write("downNoticeMembersXml" + " downNoticeXml2", "");
        int result = 0;
        byte data[] = new byte[1000];

        try {
            fo = new FileOutputStream(
                    new File(Constants.getSDPath()
                            + "/JalsaTec/" + Constants.account
                            + "/organization/" + Constants.account
                            + "/xml/" + "temp_group_" + alertId + ".xml"));

            while ((result = is.read(data)) != -1) {
                fo.write(data, 0, result);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        MyLog.write("downNoticeMembersXml" + " downNoticeXml3", "");
        try {
            fo.flush();

            if (is != null) {
                is.close();
            }

            if (fo != null) {
                fo.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        File ifa = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/xml/temp_group_" + alertId + ".xml");
        MyLog.write("downNoticeMembersXml" + " downNoticeXml4", "xmlSize=" + xmlSize + "file.length()=" + ifa.length());
        // Passes when the file has any bytes, or when its length equals xmlSize. With xmlSize at
        // 0, an empty file passes as well.
        if (ifa.length() > 0 || ifa.length() == xmlSize) {
            MyLog.write("downNoticeMembersXml" + " downNoticeXml5", "");
            File test = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/xml/group_members/" + alertId + ".xml");
            ifa.renameTo(test);

            SharedPreferences myPrefs = Constants.mContext.getSharedPreferences("special_notice" + Constants.account, Context.MODE_PRIVATE);
            Editor myPrefsEditor = myPrefs.edit();
            myPrefsEditor.putInt("id_" + alertId, alertId);

            myPrefsEditor.commit();
        }
    }


    /**
     * Background download of an alert group into alertgroup/<id>.xml. The version is stored under
     * the id's decimal string in "alertGroupDetails" preferences.
     */
    public void downAlertGroupXml(final String path, final int flag,
                                  final int alertId, final long version) {

        new Thread() {

            public void run() {
                InputStream is = openConn(path);
                if (is == null) {
                    return;
                }

                int result = 0;
                byte data[] = new byte[1000];

                try {
                    fo = new FileOutputStream(
                            new File(Constants.getSDPath()
                                    + "/JalsaTec/" + Constants.account
                                    + "/organization/" + Constants.account
                                    + "/xml/" + "temp_alert_group_" + alertId + ".xml"));

                    while ((result = is.read(data)) != -1) {
                        fo.write(data, 0, result);
                    }

                } catch (Exception e) {
                    try {
                        fo.close();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                    if ((flag == 1) || (flag == 2)) {
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        downAlertGroupXml(path, flag, alertId, version);
                    } else {
                        e.printStackTrace();
                    }

                    return;
                }

                try {
                    fo.flush();

                    if (is != null) {
                        is.close();
                    }

                    if (fo != null) {
                        fo.close();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                File ifa = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/xml/temp_alert_group_" + alertId + ".xml");
                // Same rule as the sponsor download inverted: any bytes, or a length equal to
                // xmlSize, publishes the file.
                if (ifa.length() > 0 || ifa.length() == xmlSize) {
                    File test = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/xml/alertgroup/" + alertId + ".xml");
                    ifa.renameTo(test);

                    try {
                        if (Constants.mContext != null) {
                            SharedPreferences myPrefs = Constants.mContext
                                    .getSharedPreferences("alertGroupDetails"
                                                    + Constants.account,
                                            Context.MODE_PRIVATE);
                            Editor myPrefsEditor = myPrefs.edit();
                            myPrefsEditor.putLong(alertId + "", version);

                            myPrefsEditor.commit();
                        }
                    } catch (Exception e) {
                    }
                }
            }

        }.start();
    }

    /**
     * Synchronous form of downAlertGroupXml that also creates the xml and alertgroup directories.
     * Only its retry path runs on another thread.
     */
    public void downAlertGroupXmlNoInThread(String path, int flag, int alertId, long version) {
        InputStream is = openConn(path);

        if (is == null) {
            return;
        }

        int result = 0;
        byte data[] = new byte[1000];

        // The xml directory is created before the temp file is opened; FileOutputStream cannot
        // create missing parent directories.
        try {
            File f = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/xml");
            if (!f.exists()) {
                f.mkdirs();
            }

            fo = new FileOutputStream(new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/xml/" + "temp_alert_group_" + alertId + ".xml"));

            while ((result = is.read(data)) != -1) {
                fo.write(data, 0, result);
            }

        } catch (Exception e) {
            try {
                fo.close();
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            if ((flag == 1) || (flag == 2)) {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }

                // The retry goes to the threaded downAlertGroupXml. This method returns before the
                // retried download finishes, and the retry's result lands on a background thread.
                downAlertGroupXml(path, flag, alertId, version);
            } else {
                e.printStackTrace();
            }

            return;
        }

        try {
            fo.flush();

            if (is != null) {
                is.close();
            }

            if (fo != null) {
                fo.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // The rename below needs the alertgroup directory to exist, so it is created first.
        File dir = new File(Constants.getSDPath() + "/JalsaTec/"
                + Constants.account + "/organization/" + Constants.account
                + "/xml/alertgroup");
        if (!dir.exists()) {
            dir.mkdirs();
        }

        File ifa = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/xml/" + "temp_alert_group_" + alertId + ".xml");
        if (ifa.length() > 0 || ifa.length() == xmlSize) {
            File test = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/xml/alertgroup/" + alertId + ".xml");
            ifa.renameTo(test);

            try {
                if (Constants.mContext != null) {
                    SharedPreferences myPrefs = Constants.mContext
                            .getSharedPreferences("alertGroupDetails"
                                            + Constants.account,
                                    Context.MODE_PRIVATE);
                    Editor myPrefsEditor = myPrefs.edit();
                    myPrefsEditor.putLong(alertId + "", version);

                    myPrefsEditor.commit();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * An "admin" or "general" tag sets the role for the user tags that follow; users before either
     * tag count as general. The list's contents are replaced only after the whole document parses,
     * so an exception leaves memberslist unchanged.
     */
    public void readLocalAlertGroupXml(FileInputStream instream, List<Member> memberslist) throws Exception {

        List<Member> temp = new ArrayList<Member>();

        XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
        parser.setInput(instream, "UTF-8"); // 设置输入流 并指明编码方式
        int eventType = parser.getEventType();
        SharedPreferences mPreference = Constants.mContext
                .getSharedPreferences("xml" + Constants.account,
                        Context.MODE_PRIVATE);

        boolean isadmin = false;

        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;

                case XmlPullParser.START_TAG:

                    if (parser.getName().equals("admin")) {
                        isadmin = true;
                    } else if (parser.getName().equals("general")) {
                        isadmin = false;
                    } else if (parser.getName().equals("user")) {
                        Member m = new Member();

                        // Concatenating with "" turns a missing attribute into the text "null",
                        // never a null reference.
                        String UserShortNum = "" + parser.getAttributeValue(null, "shortnum");
                        String firstName = "" + parser.getAttributeValue(null, "firstname");
                        String lastName = "" + parser.getAttributeValue(null, "lastname");
                        String editauth = "" + parser.getAttributeValue(null, "editauth");

                        m.setUserShortNum(UserShortNum);
                        m.setLastNameString(lastName);
                        m.setFirstName(firstName);
                        m.setName(firstName + " " + lastName);
                        m.setEditauth(editauth);

                        // The trimmed shortnum is matched against the string form of
                        // createrShortNum.
                        if (UserShortNum.trim().equals("" + InternalNoticeSendActivity.createrShortNum)) {
                            m.setCreater(true);
                        }

                        if (isadmin) {
                            m.setAdmin(true);
                            temp.add(m);
                        } else {
                            m.setAdmin(false);
                            temp.add(m);
                        }
                    }

                    break;
            }

            eventType = parser.next();
        }

        Collections.sort(temp, SortUtils.memberNameComparator);

        memberslist.clear();
        memberslist.addAll(temp);
    }

    /**
     * Clears panicMembers first but appends to memberslist without clearing it. managerMembers is
     * only added to here, so entries persist across calls. Admins are added before general
     * members, and each group is sorted on its own.
     */
    public void readLocalNoticeXml(FileInputStream instream, List<Member> memberslist) throws Exception {

        InternalNoticeSendActivity.panicMembers.clear();

        XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
        parser.setInput(instream, "UTF-8"); // 设置输入流 并指明编码方式
        int eventType = parser.getEventType();
        SharedPreferences mPreference = Constants.mContext.getSharedPreferences("xml" + Constants.account, Context.MODE_PRIVATE);
        List<Member> admin = new ArrayList<Member>();
        List<Member> general = new ArrayList<Member>();

        boolean isadmin = false;

        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;

                case XmlPullParser.START_TAG:

                    if (parser.getName().equals("admin")) {
                        isadmin = true;
                    } else if (parser.getName().equals("general")) {
                        isadmin = false;
                    } else if (parser.getName().equals("user")) {
                        Member m = new Member();

                        String UserShortNum = "" + parser.getAttributeValue(null, "shortnum");
                        String firstName = "" + parser.getAttributeValue(null, "firstname");
                        String lastName = "" + parser.getAttributeValue(null, "lastname");
                        String editauth = "" + parser.getAttributeValue(null, "editauth");

                        m.setUserShortNum(UserShortNum);
                        m.setLastNameString(lastName);
                        m.setFirstName(firstName);
                        m.setName(firstName + " " + lastName);
                        m.setEditauth(editauth);

                        if (UserShortNum.trim().equals("" + InternalNoticeSendActivity.createrShortNum)) {
                            m.setCreater(true);
                        }

                        Log.i("ReadXML", "member shortNum=" + UserShortNum);
                        // panicMembers is keyed by the untrimmed shortnum, while managerMembers
                        // below uses the trimmed one.
                        InternalNoticeSendActivity.panicMembers.put(UserShortNum, UserShortNum);

                        if (isadmin) {
                            m.setAdmin(true);
                            admin.add(m);
                            InternalNoticeSendActivity.managerMembers.put(UserShortNum.trim(), firstName + " " + lastName);
                        } else {
                            m.setAdmin(false);
                            general.add(m);
                        }

                    }

                    break;
            }

            eventType = parser.next();
        }

        if (admin.size() > 0) {
            Collections.sort(admin, new MemberComparator());
            memberslist.addAll(admin);
        }

        if (general.size() > 0) {
            Collections.sort(general, new MemberComparator());
            memberslist.addAll(general);
        }
    }

    /**
     * Orders members by getSelling of the lowercased display name. Raw types are used, so a
     * non-Member element throws ClassCastException.
     */
    class MemberComparator implements Comparator {

        public int compare(Object o1, Object o2) {
            Member c1 = (Member) o1;
            Member c2 = (Member) o2;
            String s1 = CharacterParser.getSelling(c1.getName().toLowerCase());
            String s2 = CharacterParser.getSelling(c2.getName().toLowerCase());

            return s1.compareTo(s2);
        }
    }

    /**
     * Sorts by last name followed by first name. If a cast or lookup throws, the sides not yet
     * computed stay "", so that element sorts as an empty string. Null name parts concatenate as
     * "null".
     */
    class AphaLastNameComparator implements Comparator {

        public int compare(Object obj0, Object obj1) {
            EmergencyContacts ec0 = null;
            EmergencyContacts ec1 = null;
            String string0 = "";
            String string1 = "";
            try {
                ec0 = (EmergencyContacts) obj0;
                ec1 = (EmergencyContacts) obj1;
                String string = ec0.getLastname() + ec0.getFirstname();
                string0 = CharacterParser.getSelling(string);
                String string2 = ec1.getLastname() + ec1.getFirstname();
                string1 = CharacterParser.getSelling(string2);
            } catch (Exception e1) {
                MyLog.write("ReadXML", "ReadContactXmlByPull sort error1192" + " e1=" + e1.toString());
            }

            return string0.toLowerCase().compareTo(string1.toLowerCase());
        }
    }

    /**
     * Same as the last-name comparator, but keyed on first name followed by last name.
     */
    class AphaFirstNameComparator implements Comparator {

        public int compare(Object obj0, Object obj1) {
            EmergencyContacts ec0 = null;
            EmergencyContacts ec1 = null;
            String string0 = "";
            String string1 = "";
            try {
                ec0 = (EmergencyContacts) obj0;
                ec1 = (EmergencyContacts) obj1;
                String string = ec0.getFirstname() + ec0.getLastname();
                string0 = CharacterParser.getSelling(string);
                String string2 = ec1.getFirstname() + ec1.getLastname();
                string1 = CharacterParser.getSelling(string2);
            } catch (Exception e1) {
                MyLog.write("ReadXML", "ReadContactXmlByPull sort error1192" + " e1=" + e1.toString());
            }

            return string0.toLowerCase().compareTo(string1.toLowerCase());
        }
    }

    /**
     * Null or empty input makes charAt throw and the method returns true. Otherwise only the ASCII
     * letters A–Z and a–z count, so "É" gives false.
     */
    public static boolean isAZ(String s) {
        char c1;
        try {
            c1 = s.charAt(0);
        } catch (Exception e) {
            return true;
        }

        return ((c1 >= 'A') && (c1 <= 'Z')) || ((c1 >= 'a') && (c1 <= 'z'));
    }

    // Validates certificates with the platform's default trust manager
    private class MyX509TrustManager implements X509TrustManager {

        private X509TrustManager defaultTrustManager;

        /**
         * If init fails or no X509 manager is offered, defaultTrustManager stays null. Every check
         * then throws CertificateException, so connections are refused rather than accepted.
         */
        public MyX509TrustManager() {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory use the platform's default trusted
                // certificates.
                factory.init((KeyStore) null);
                for (TrustManager manager : factory.getTrustManagers()) {
                    if (manager instanceof X509TrustManager) {
                        defaultTrustManager = (X509TrustManager) manager;
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
            if (defaultTrustManager == null) {
                throw new CertificateException("No default trust manager available");
            }
            defaultTrustManager.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
            if (defaultTrustManager == null) {
                throw new CertificateException("No default trust manager available");
            }
            defaultTrustManager.checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            if (defaultTrustManager == null) {
                // With no default manager there is no issuer list to offer, so an empty array is
                // returned.
                return new X509Certificate[0];
            }
            return defaultTrustManager.getAcceptedIssuers();
        }

    }
}
