/*
 * Downloads and parses the XML feeds an emergency-management client works from: the master
 * emergency list, per-role checklist files, school rosters, evacuation maps and their images,
 * emergency contacts, absence lists, sponsor images, and notice and alert-group member lists. Most
 * download methods follow one pattern: openConn returns a stream, the bytes go into a temporary
 * file under the account's organization folder, a non-empty file is renamed into place, the feed's
 * timestamp is stored in SharedPreferences, and the file is handed to a pull or DOM parser.
 * readLocalEmgListXml is the hub: it reads the master list, decides for each role, unit and map
 * whether the stored version and local file are current, prunes stale files, then starts map,
 * contact and checklist reading. Work runs on ad hoc threads, results land in static collections
 * shared with the activities, and progress is signalled through the activities' static handlers
 * using numeric message codes.
 */
package com.zallania.android.mobile_emergency.app.activity.emergency;

import android.annotation.SuppressLint;
import android.util.Log;
import com.zallania.android.mobile_emergency.app.activity.school_contact.TreeNode;
import com.zallania.android.mobile_emergency.app.activity.sortlistview.CharacterParser;
import com.zallania.android.mobile_emergency.app.entity.CheckItem;
import com.zallania.android.mobile_emergency.app.entity.Communication;
import com.zallania.android.mobile_emergency.app.entity.Disaster;
import com.zallania.android.mobile_emergency.app.entity.EmergencyContacts;
import com.zallania.android.mobile_emergency.app.entity.EnvacutionMap;
import com.zallania.android.mobile_emergency.app.entity.MyXml;
import com.zallania.android.mobile_emergency.app.entity.School;
import com.zallania.android.mobile_emergency.app.entity.Student;
import com.zallania.log.MyLog;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;
import android.content.SharedPreferences;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.service.DisasterDataBase;
import com.zallania.android.mobile_emergency.app.utils.BusinessConstants;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.JNIMsgProxy;
import java.io.File;
import com.zallania.android.mobile_emergency.app.activity.roster.PeriodActivity;
import com.zallania.android.mobile_emergency.app.activity.roster.ReadRosterByPull;
import com.zallania.android.mobile_emergency.app.db.RosterDB;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.service.BackGroundService;
import android.content.Context;
import com.zallania.android.mobile_emergency.app.activity.evacution.EvacutionActivity;
import com.zallania.android.mobile_emergency.app.activity.evacution.ReadMapImage;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Set;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import android.util.Xml;
import com.zallania.android.mobile_emergency.app.entity.Option;
import com.zallania.jalsatec.utils.SortUtils;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import android.os.Message;
import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.report_emergency.ReportEmergencyActivity;
import com.zallania.android.mobile_emergency.app.activity.roster.StudentsActivity;
import com.zallania.jalsatec.activity.setting.MySettingsActivity;
import java.io.Serializable;
import android.app.Activity;
import android.text.TextUtils;
import java.util.regex.Matcher;
import android.content.SharedPreferences.Editor;
import com.zallania.android.mobile_emergency.app.activity.notice.InternalNoticeSendActivity;
import com.zallania.android.mobile_emergency.app.entity.Member;

/**
 * Instances hold only the scratch state of one checklist parse and a few reused output streams;
 * parsed results go to the static fields below, so any instance can start a refresh whose output
 * every screen then reads.
 */
public class ReadXML {
	/**
	 * Set from the id of a "workspace" tag in the master list; a tag without an id leaves the
	 * previous value in place.
	 */
	public static String workSpace;
    /**
     * Role nodes of the checklist tree. readLocalEmgListXml rebuilds this list,
     * readEmergencyXmlData_V3_0 attaches disaster children to the node whose title matches the
     * role, and downPermissionCheckListXml(List) sets their needUpdate flags.
     */
    public static ArrayList<TreeNode> checklistRoleTreeNodes = new ArrayList<TreeNode>();
    /**
     * Unit ids the user may see rosters for; this class only reads it, in reReadEmgList and
     * readPermissionAbsenceListXml.
     */
    public static List<String> permissionRosterUnits = new ArrayList<String>();
    public static boolean isReadLocalEmergencyError = false;
    /**
     * Set false when readMapXmlByPull() starts scanning the local map folder and true when the
     * scan ends.
     */
    public static boolean localMap = false;
    /**
     * Set false at the start of initReadLocalEmergency and true once a file that exists has been
     * processed, whether or not parsing succeeded.
     */
    public static boolean localEmergency = false;
    public static boolean localRoster = false;
    public static boolean localContact = false;
	/**
	 * Output stream shared by the permission-checklist, master-list, absence, sponsor, notice and
	 * alert-group downloads; each assigns it before copying and closes it afterwards.
	 */
	private FileOutputStream fo;
	/**
	 * Stream that readMap writes the downloaded map XML into.
	 */
	FileOutputStream mapFileOutputStream;
	FileOutputStream roasterOutputStream;
    // 按分类排序后的紧急联系人信息表
    public static List<EmergencyContacts> emergencyContactsSortByCatagory = new ArrayList<EmergencyContacts>();
    // 排序后的紧急联系人字符信息表
    public static List<EmergencyContacts> emergencyContacts = new ArrayList<EmergencyContacts>();
    /**
     * Reset to a new empty list by the no-argument constructor.
     */
    public static List<Disaster> disastersList = new ArrayList<Disaster>();
    /**
     * Also reset by the no-argument constructor, so creating any ReadXML this way empties it for
     * every reader.
     */
    public static List<String> roleList = new ArrayList<String>();
    /**
     * Deep copy of disasterMaps made by initReadLocalEmergency through a serialization round trip,
     * so later changes to disasterMaps do not show through it.
     */
    public static ConcurrentHashMap<String, List<Disaster>> savedDisasterMaps = new ConcurrentHashMap<String, List<Disaster>>();
	public static List<Disaster> disastersList1 = new ArrayList<Disaster>();
    public static boolean isStopRead = false;
	public static ConcurrentHashMap<String, School> schools = new ConcurrentHashMap<String, School>();
	public static ConcurrentHashMap<String, School> srcSchools = new ConcurrentHashMap<String, School>();
	public static List<School> srcTeacherSchools = new ArrayList<School>();
    List<EnvacutionMap> listMaps = new ArrayList<EnvacutionMap>();
    public static boolean isReadNetWorkEmergencyError = false;
    // 表示当前清单记录的读取状态,0表示读取中,1表示读取成功,2表示读取失败
    public static int readOtherChecklistState = 0;
	public static List<TreeNode> teacherNodes = new ArrayList<TreeNode>();
	public static List<TreeNode> rosterSchoolNodes = new ArrayList<TreeNode>();
	/**
	 * School ids whose roster download is in progress, with the id stored as both key and value;
	 * readRosterXml skips ids already present and waits until the map is empty before it finishes.
	 */
	public static Map<String, String> readingSchoolIds = new HashMap<String, String>();
    /**
     * Set by readMapXml when a unit's map XML could not be opened, copied or promoted; reset to
     * false at the start of each readMapXml run.
     */
    public static boolean isReadNetWorkMapXmlError = false;
    /**
     * Unit id to map tree node. readLocalEmgListXml replaces the whole content with the nodes it
     * builds, and readMapData replaces one unit's node each time it finishes parsing that unit.
     */
    public static ConcurrentHashMap<String, TreeNode> mapTreeNodes = new ConcurrentHashMap<String, TreeNode>();
	/**
	 * Set when a local map XML file fails to open or parse in ReadMapImage or readMapXmlByPull().
	 */
	public static boolean isReadLocalMapXmlError = false;
	// 读完数据库里面的教学、企业灾难手册
	public static boolean readDataBaseEmergencyFinished = false;
    /**
     * 所有灾难的信息总表
     */
    public static ConcurrentHashMap<String, List<Disaster>> disasterMaps = new ConcurrentHashMap<String, List<Disaster>>();
    /**
     * Set true at the end of the batch checklist download, after the role nodes' update flags have
     * been recomputed.
     */
    public static boolean readEmergencyFinished;
    /**
     * False while readMapXml runs; true when it has finished its passes or when scheduling stops
     * because the device went offline.
     */
    public static boolean readMapFinished;
    /**
     * False while readRosterXml runs; true after its first pass has drained and the optional
     * second pass has been started.
     */
    public static boolean readRosterFinished;
    /**
     * Report-screen disaster nodes, filled by readLocalEmgListXml only when
     * ReportEmergencyActivity has no handler to receive them in a message.
     */
    public static List<TreeNode> reportDisasterNodes = new ArrayList<TreeNode>();
    /**
     * Unit id to the map feed descriptor from the master list; its readed flag tells whether that
     * unit's map XML has been downloaded and parsed, and readMapXml treats any unread entry as a
     * change. readLocalEmgListXml replaces the whole map when it meets the "district" tag.
     */
    public static ConcurrentHashMap<String, MyXml> mapUrls = new ConcurrentHashMap<String, MyXml>();
    /**
     * Units whose stored map version equals the master list and whose map XML exists locally;
     * cleared at the start of each master-list parse.
     */
    public static ConcurrentHashMap<String, MyXml> exitsMapUrls = new ConcurrentHashMap<String, MyXml>();
    /**
     * Lowercased role id to the checklist feed descriptor (url, timestamp, role) read from the
     * master list's role tags outside the contacts section.
     */
    public static ConcurrentHashMap<String, MyXml> newEmergencyMyXml = new ConcurrentHashMap<String, MyXml>();
    /**
     * Url and timestamp of the contacts feed, copied from the contacts tag when the master list
     * parse reaches its end tag.
     */
    public static MyXml newEmergencyContactXml = new MyXml();
    /**
     * Timestamp attribute of the master list's district tag.
     */
    public static String emg_list_version = "";
    /**
     * True when the contacts feed needs downloading: stored version differs, or the local file is
     * missing or empty; forced false when the user's role may not see contacts.
     */
    public static boolean isEmergencyContactChanged = false;
    /*用于存储permission文件夹中当前所有的role的checklist*/
    public static ConcurrentHashMap<String, List<MyXml>> permissionCheckList = new ConcurrentHashMap<String, List<MyXml>>();
    /**
     * Cleared by readLocalEmgListXml when neither the user's role nor All Other Roles is listed
     * under contacts, which also deletes the local contact file.
     */
    public static boolean isNeedShowExternal = true;
    /**
     * Timestamp of the role tag whose id is "All Other Roles"; compared with the stored version
     * when the user's own role has no checklist of its own.
     */
    public static String allOtherRoleTimestamp = "";
    /**
     * Set while reading roster units whenever a unit's roster row is inserted or updated because
     * its version changed.
     */
    public static boolean isRosterNeedUpdate = false;
    /**
     * True while readLocalEmgListXml runs; downEmgListXml polls it so two master-list parses do
     * not overlap.
     */
    public static boolean isReadingEmglist = false;
    /**
     * Unit id to the absent students of that unit, each keyed by lowercased unit id plus student
     * id plus period id.
     */
    public static ConcurrentHashMap<String, Map<String, Student>> allAbsenceStudents = new ConcurrentHashMap<String, Map<String, Student>>();
    /**
     * Absence feeds that need downloading; readLocalAbsenceXml_V3_0 marks an entry readed once a
     * unit with the same version has been parsed.
     */
    public static List<MyXml> absenceListUrls = new ArrayList<MyXml>();
    /**
     * Every unit id listed in the absence list, recorded before any permission filtering.
     */
    public static List<String> allAbsenceUnitsListUrls = new ArrayList<String>();
    /**
     * Url attribute of the checklist file's "disasters" root tag, overwritten on each checklist
     * parse.
     */
    public static String checklistUrl;
    /**
     * Set when the contact download ends, whether by success, failure or a missing stream.
     */
    public static boolean isReadEmergencyContactFinished = false;
    public static boolean isExtNameSorting = false;
    // 名字排序方式 0：first name last name 1:last name first name
    public static int extNameSortType = 0;
    // A-Z列表索引，根据first name last name字母索引最快定位Listview
    public static ConcurrentHashMap<String, Integer> extFirstNameAlphaPostions = new ConcurrentHashMap<String, Integer>();
    // 紧急联系人分类列表索引，根据分类信息字母索引最快定位Listview
    public static ConcurrentHashMap<String, Integer> extFirstNameCatagoryPostions = new ConcurrentHashMap<String, Integer>();
    /**
     * Not assigned by this class; readLocalEmergencyContactXml writes both sort orders' positions
     * into the FirstName maps.
     */
    public static ConcurrentHashMap<String, Integer> extLastNameAlphaPostions = new ConcurrentHashMap<String, Integer>();
    public static ConcurrentHashMap<String, Integer> extLastNameCatagoryPostions = new ConcurrentHashMap<String, Integer>();
    /**
     * Orders contacts by their category converted by CharacterParser.getSelling, then by converted
     * first-plus-last name, comparing trimmed lowercase text. Category differences return 2 or -1
     * and name differences 1 or -2; Collections.sort only looks at the sign. Example: categories
     * "Fire" and "Police" give "fire".compareTo("police") < 0, so -1 and Fire first.
     */
    private static final Comparator<EmergencyContacts> categoryComparator = new Comparator<EmergencyContacts>() {
        @Override
        @SuppressLint("DefaultLocale")
        public int compare(EmergencyContacts o1, EmergencyContacts o2) {

            String str1 = "";
            String str2 = "";
            try {
                // If a conversion throws, the strings not yet converted stay empty, so an entry
                // whose conversion fails sorts as if its text were empty.
                str1 = CharacterParser.getSelling(o1.getCategoryString());
                str2 = CharacterParser.getSelling(o2.getCategoryString());
            } catch (Exception e) {

            }
            // Trimming and lowercasing make " Fire" and "fire" the same category, so the name
            // comparison below decides their order.
            int flag = str1.trim().toLowerCase().compareTo(
                    str2.trim().toLowerCase());

            if (flag != 0) {
                return flag > 0 ? 2 : -1;
            } else {
                str1 = "";
                str2 = "";
                try {
                    // Names are joined without a separator: "Ann"+"Lee" gives "AnnLee", which is
                    // what gets converted and compared.
                    str1 = CharacterParser.getSelling(o1.getFirstname()
                            + o1.getLastname());
                    str2 = CharacterParser.getSelling(o2.getFirstname()
                            + o2.getLastname());
                } catch (Exception e) {

                }
                flag = str1.trim().toLowerCase().compareTo(
                        str2.trim().toLowerCase());
                return flag != 0 ? (flag > 0 ? 1 : -2) : 0;
            }
        }
    };
    /**
     * Same ordering as categoryComparator except that the tie-break name is last name followed by
     * first name, used when extNameSortType is not 0.
     */
    private static final Comparator<EmergencyContacts> categoryLastNameComparator = new Comparator<EmergencyContacts>() {
        @Override
        @SuppressLint("DefaultLocale")
        public int compare(EmergencyContacts o1, EmergencyContacts o2) {

            String str1 = "";
            String str2 = "";
            try {
                str1 = CharacterParser.getSelling(o1.getCategoryString());
                str2 = CharacterParser.getSelling(o2.getCategoryString());
            } catch (Exception e) {

            }
            int flag = str1.trim().toLowerCase().compareTo(
                    str2.trim().toLowerCase());

            if (flag != 0) {
                return flag > 0 ? 2 : -1;
            } else {
                str1 = "";
                str2 = "";
                try {
                    str1 = CharacterParser.getSelling(o1.getLastname()
                            + o1.getFirstname());
                    str2 = CharacterParser.getSelling(o2.getLastname()
                            + o2.getFirstname());
                } catch (Exception e) {

                }
                flag = str1.trim().toLowerCase().compareTo(
                        str2.trim().toLowerCase());
                return flag != 0 ? (flag > 0 ? 1 : -2) : 0;
            }
        }
    };
    /**
     * Compares tree node titles with plain String.compareTo and clamps the result to -1, 0 or 1.
     * The comparison is case-sensitive by code point, so "Zeta" sorts before "alpha" because 'Z'
     * (90) is lower than 'a' (97).
     */
    private static final Comparator<TreeNode> comparator = new Comparator<TreeNode>() {
        @Override
        @SuppressLint("DefaultLocale")
        public int compare(TreeNode o1, TreeNode o2) {
            String str1 = o1.getTitle();
            String str2 = o2.getTitle();
            int flag = str1.compareTo(str2);
            return flag != 0 ? (flag > 0 ? 1 : -1) : 0;
        }
    };
    // 解析灾难手册时的当前状态
    String action;
    /**
     * Action node being filled between an action's start and end tags.
     */
    TreeNode actionNode;
    /**
     * Check items collected for the current action; on the action's end tag it receives either the
     * building-specific or the all-building items.
     */
    List<CheckItem> checkItems;
    /**
     * Action key (action type plus its 1-based index in the disaster) to the check items of that
     * action; a new map is made for each disaster.
     */
    Map<String, List<CheckItem>> checkItemsMap;
    /**
     * Level-0 copy of the current disaster node; it is only kept when at least one action in the
     * disaster produced check items.
     */
    TreeNode checklistDisasterNode;
    /**
     * Action key to the communication entries of that action, created fresh for each disaster.
     */
    Map<String, List<Communication>> communicationMap;
    List<Communication> communications;
    Disaster disaster;
    TreeNode disasterNode;
    /**
     * Compared with downloaded file lengths; never assigned in this class, so it keeps the int
     * default of 0 unless set from the same package.
     */
    int xmlSize;
    /**
     * Time of the last roster progress message; readRosterXml sends message 19 at most once per
     * 5000 ms while it waits for download slots.
     */
    long lastUpdateTime = 0L;
    /**
     * Starts at the number of map urls and is decremented for each map that is skipped, removed or
     * fails.
     */
    int readMapcount = 0;

    /**
     * Returns an open body stream for an http or https URL, or null. A first request only probes
     * for 301 or 302; on one it resolves Location against the current URL and calls itself on the
     * result, so each hop costs one probe. Then a second connection with 10-second timeouts and
     * "Connection: close" is opened and its stream returned. Any exception in the fetch is logged
     * and yields null. The caller owns and must close the stream.
     */
    public InputStream openConn(String path) {

        Log.i("lujingang", "ReadXml openConn path=" + path);
        // The "http" test is a substring check on the lowercased path; the https/http choice is
        // made below by the prefix.
        if (path == null || path.trim().equals("")
                || !path.trim().toLowerCase().contains("http")) {
            MyLog.write("ReadXml openConn return", "path=" + path);
            return null;
        }
        // True when the probe saw a redirect; it triggers a fresh call on the new path instead of
        // a fetch here.
        boolean isReDirect = false;

        // The scheme is picked by the path's own scheme, in any case.
        if (!path.trim().toLowerCase().startsWith("https:")) {

            try {
                // setFollowRedirects is static and affects every HttpURLConnection in the process.
                // With following on, the platform handles same-protocol redirects itself, so the
                // 301/302 cases below mainly see redirects it does not follow, such as a switch
                // between http and https.
                HttpURLConnection.setFollowRedirects(true);
                URL checkurl = new URL(path);
                HttpURLConnection conn = (HttpURLConnection) checkurl
                        .openConnection();
                conn.setConnectTimeout(10 * 1000);
                conn.setInstanceFollowRedirects(true);
                // This first request only probes for a 301 or 302. On one, the Location target
                // becomes the new path and the whole method runs again on it.
                switch (conn.getResponseCode()) {
                    case 301: // 重定向
                        isReDirect = true;
                        path = "" + new URL(checkurl, conn.getHeaderField("Location")).toString();
                        break;
                    case 302: // 重定向
                        isReDirect = true;
                        path = "" + new URL(checkurl, conn.getHeaderField("Location")).toString();
                        break;
                }
                // The probe's body is never read; only its status code and headers are used.
                conn.disconnect();

            } catch (Exception e) {
                // A failed probe is only logged; the fetch below still tries the original path.
                e.printStackTrace();
                MyLog.write("ReadXml openConn", "error1=" + e.toString()
                        + "path=" + path);

            }
        } else {
            try {
                // The https probe uses whatever default socket factory and hostname verifier are
                // currently installed, which an earlier HttpsURLConnectionTest call may already
                // have replaced.
                HttpsURLConnection.setFollowRedirects(true);
                URL checkurl = new URL(path);
                HttpsURLConnection conn = (HttpsURLConnection) checkurl
                        .openConnection();
                conn.setInstanceFollowRedirects(true);
                conn.setConnectTimeout(10 * 1000);

                switch (conn.getResponseCode()) {
                    case 301: // 重定向
                        isReDirect = true;
                        path = "" + new URL(checkurl, conn.getHeaderField("Location")).toString();
                        break;
                    case 302: // 重定向
                        isReDirect = true;
                        path = "" + new URL(checkurl, conn.getHeaderField("Location")).toString();
                        break;
                }
                conn.disconnect();

            } catch (Exception e) {
                e.printStackTrace();
                MyLog.write("ReadXml openConn", "error2=" + e.toString()
                        + "path=" + path);
            }
        }
        Log.i("lujingang", "path=" + path + "isReDirect=" + isReDirect);
        // Recursion restarts both probe and fetch on the redirect target; the fetch code below
        // runs only for a path whose probe returned no 301 or 302.
        if (isReDirect) {
            return openConn(path);
        }
        InputStream inputStream = null;
        if (!path.trim().toLowerCase().startsWith("https:")) {

            try {
                HttpURLConnection.setFollowRedirects(true);
                URL checkurl = new URL(path);
                HttpURLConnection conn = (HttpURLConnection) checkurl
                        .openConnection();
                conn.setInstanceFollowRedirects(true);

                // The URL read before and after connect is only logged, to show whether the
                // platform followed a redirect.
                String rePath = "";
                rePath = rePath + conn.getURL().toString();
                Log.i("lujingang", "rePath=" + rePath.trim());

                conn.setReadTimeout(10 * 1000);
                conn.setConnectTimeout(10 * 1000);
                // "Connection: close" asks the server not to keep the socket alive after this
                // single download.
                conn.setRequestProperty("Connection", "close");
                conn.setDoInput(true);
                conn.connect();
                String rePath2 = "";
                rePath2 = rePath2 + conn.getURL().toString();
                Log.i("lujingang", "rePath2=" + rePath2.trim());

                // For status codes of 400 and above, HttpURLConnection.getInputStream throws an
                // IOException, which the catch below turns into a null return.
                inputStream = conn.getInputStream();

            } catch (Exception e) {
                MyLog.write("ReadXml openConn",
                        "error3=" + e.toString() + "path=" + path);
                e.printStackTrace();
            }
        } else {
            try {
                HttpsURLConnection.setFollowRedirects(true);
                URL checkurl = new URL(path);
                HttpsURLConnection conn = (HttpsURLConnection) checkurl
                        .openConnection();
                conn.setInstanceFollowRedirects(true);

                String rePath = "";
                rePath = rePath + conn.getURL().toString();
                Log.i("lujingang", "rePath=" + rePath.trim());

                // Installs new process-wide defaults. HttpsURLConnection copies the default
                // factory and verifier when a connection object is created, so the new defaults
                // govern connections created after this call, not conn itself.
                HttpsURLConnectionTest(conn);
                conn.setReadTimeout(10 * 1000);
                conn.setConnectTimeout(10 * 1000);
                conn.setRequestProperty("Connection", "close");
                conn.setDoInput(true);
                conn.connect();
                inputStream = conn.getInputStream();
            } catch (Exception e) {
                e.printStackTrace();
                MyLog.write("ReadXml openConn", "error4=" + e.toString()
                        + "path=" + path);
            }
        }
        // Null here means either an error while connecting or reading headers, or an https path
        // that failed before a stream was obtained.
        return inputStream;
    }

    /**
     * Creating an instance this way empties the static disastersList and roleList for every other
     * user of them.
     */
    public ReadXML() {

        disastersList = new ArrayList<Disaster>();
        roleList = new ArrayList<String>();

    }

    /**
     * Leaves all static state untouched; the int argument is not used.
     */
    public ReadXML(int i) {
    }

    /**
     * Returns the uppercase first letter of str, or "#" when str is null, blank or starts with a
     * non-letter. Example: "  bob" is lowercased and trimmed to "bob", its first char 'b' matches,
     * so "B"; "3rd" gives "#".
     */
    private String getAlpha(String str) {
        if (str == null) {
            return "#";
        }

        // Blank strings are caught here because substring(0, 1) on an empty string would throw.
        if (str.trim().length() == 0) {
            return "#";
        }
        char c = str.toLowerCase().trim().substring(0, 1).charAt(0);
        // 正则表达式判断首字母是否是英文字母
        Pattern pattern = Pattern.compile("^[A-Z a-z]{1}");
        if (pattern.matcher(c + "").matches()) {
            return (c + "").toUpperCase();
        } else {
            return "#";
        }
    }

    /**
     * Builds a jump index from lowercase category initial to the position where a run of that
     * initial starts. Example: categories [Fire, Fire, Police] give {"f": 0, "p": 2}. Entries with
     * the same initial must be adjacent; a later run with the same initial overwrites the earlier
     * position.
     */
    public ConcurrentHashMap<String, Integer> getCatagoryPostions(
            List<EmergencyContacts> emergencyContactsSortByCatagory) {
        ConcurrentHashMap<String, Integer> alphaPostions = new ConcurrentHashMap<String, Integer>();
        // An empty list yields an empty map.
        for (int i = 0; i < emergencyContactsSortByCatagory.size(); i++) {
            String currentStr = getAlpha(CharacterParser
                    .getSelling(emergencyContactsSortByCatagory.get(i)
                            .getCategoryString()));

            // Each entry is compared with the one before it; a change of initial starts a new run.
            if (i - 1 >= 0) {
                String previouStr = getAlpha(CharacterParser
                        .getSelling(emergencyContactsSortByCatagory.get(i - 1)
                                .getCategoryString()));

                if (!previouStr.equals(currentStr)) {

                    Log.i("lujingang", "alphaPostions.put=" + currentStr);
                    alphaPostions.put(currentStr.toLowerCase(), i);
                }
            } else {
                // " " can never equal a getAlpha result (always a letter or "#"), so the first
                // entry is always recorded at position 0.
                String previouStr = " ";
                if (!previouStr.equals(currentStr)) {
                    Log.i("lujingang", "alphaPostions.put=" + currentStr);
                    alphaPostions.put(currentStr.toLowerCase(), i);
                }
            }
        }
        return alphaPostions;
    }

    /**
     * Same run-start index as getCatagoryPostions, keyed on the initial of last name followed by
     * first name.
     */
    public ConcurrentHashMap<String, Integer> getAlphasPostionsByLastName(
            List<EmergencyContacts> emergencyContacts2) {
        ConcurrentHashMap<String, Integer> alphaPostions = new ConcurrentHashMap<String, Integer>();

        for (int i = 0; i < emergencyContacts2.size(); i++) {
            EmergencyContacts emergencyContacts3 = emergencyContacts2.get(i);
            // The joined string "LeeAnn" gives initial "L", stored under key "l".
            String currentStr = getAlpha(CharacterParser
                    .getSelling(emergencyContacts3.getLastname()
                            + emergencyContacts3.getFirstname()));

            if (i - 1 >= 0) {
                String previouStr = getAlpha(CharacterParser
                        .getSelling(emergencyContacts2.get(i - 1).getLastname()
                                + emergencyContacts2.get(i - 1).getFirstname()));
                if (!previouStr.equals(currentStr)) {

                    Log.i("lujingang", "alphaPostions.put=" + currentStr);
                    alphaPostions.put(currentStr.toLowerCase(), i);
                }
            } else {

                String previouStr = " ";
                if (!previouStr.equals(currentStr)) {

                    Log.i("lujingang", "alphaPostions.put=" + currentStr);
                    alphaPostions.put(currentStr.toLowerCase(), i);

                }
            }
        }
        return alphaPostions;
    }

    /**
     * Same run-start index keyed on the first name's initial; the list passed in is the
     * first-name-sorted contact list, not the category list.
     */
    public ConcurrentHashMap<String, Integer> getAlphasPostions(
            List<EmergencyContacts> emergencyContactsSortByCatagory) {
        ConcurrentHashMap<String, Integer> alphaPostions = new ConcurrentHashMap<String, Integer>();

        for (int i = 0; i < emergencyContactsSortByCatagory.size(); i++) {
            // A null or empty first name converts to a value whose initial is "#", grouping such
            // contacts under "#".
            String currentStr = getAlpha(CharacterParser
                    .getSelling(emergencyContactsSortByCatagory.get(i)
                            .getFirstname()));

            if (i - 1 >= 0) {
                String previouStr = getAlpha(CharacterParser
                        .getSelling(emergencyContactsSortByCatagory.get(i - 1)
                                .getFirstname()));
                if (!previouStr.equals(currentStr)) {

                    Log.i("lujingang", "alphaPostions.put=" + currentStr);
                    alphaPostions.put(currentStr.toLowerCase(), i);

                }
            } else {

                String previouStr = " ";
                if (!previouStr.equals(currentStr)) {

                    Log.i("lujingang", "alphaPostions.put=" + currentStr);
                    alphaPostions.put(currentStr.toLowerCase(), i);

                }
            }
        }
        return alphaPostions;
    }

    /**
     * Called by openConn before every https fetch. Builds a TLS context whose only trust manager
     * is MyX509TrustManager and installs its socket factory as the process-wide default; it also
     * installs the strict hostname verifier as default, whether or not the context was built.
     */
    public void HttpsURLConnectionTest(HttpsURLConnection httpsConn) {

        MyX509TrustManager xtm = new MyX509TrustManager();
        SSLContext ctx = null;
        try {
            ctx = SSLContext.getInstance("TLS");

            // Null key managers let the provider choose its default ones; the SecureRandom seeds
            // the TLS handshake.
            ctx.init(null, new X509TrustManager[]{xtm}, new SecureRandom());
        } catch (GeneralSecurityException e) {
            // the default socket factory stays in place
        }

        if (ctx != null) {
            javax.net.ssl.SSLSocketFactory socketFactory = ctx.getSocketFactory();
            HttpsURLConnection
                    .setDefaultSSLSocketFactory(socketFactory);
        }

        // The Apache strict verifier requires the host to match the certificate name, with a
        // wildcard covering only one label: "*.foo.com" matches "a.foo.com" but not "a.b.foo.com".
        HttpsURLConnection.setDefaultHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
    }

    /**
     * Trust manager that hands every decision to the platform's default X509 trust manager, looked
     * up afresh on each call.
     */
    private class MyX509TrustManager implements X509TrustManager {

        // Checks are handed to the platform's default trust manager
        private X509TrustManager platformTrustManager() throws CertificateException {
            try {
                TrustManagerFactory factory = TrustManagerFactory
                        .getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // Initialising with a null KeyStore makes the factory use the system's default
                // trust store.
                factory.init((KeyStore) null);
                // The first X509TrustManager the factory offers is used; other kinds of trust
                // manager are skipped.
                for (TrustManager manager : factory.getTrustManagers()) {
                    if (manager instanceof X509TrustManager) {
                        return (X509TrustManager) manager;
                    }
                }
            } catch (GeneralSecurityException e) {
                throw new CertificateException(e);
            }
            // Reached when the factory offers no X509 manager, so each check fails rather than
            // passing silently.
            throw new CertificateException("No default X509TrustManager");
        }

        @Override
        public void checkClientTrusted(X509Certificate[] arg0, String arg1)
                throws CertificateException {
            // Exceptions from the platform check propagate unchanged, rejecting the chain.
            platformTrustManager().checkClientTrusted(arg0, arg1);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] arg0, String arg1)
                throws CertificateException {
            // The server chain and auth type go straight to the platform manager; a
            // CertificateException ends the handshake.
            platformTrustManager().checkServerTrusted(arg0, arg1);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // getAcceptedIssuers cannot throw a checked exception, so a lookup failure returns an
            // empty array instead.
            try {
                return platformTrustManager().getAcceptedIssuers();
            } catch (CertificateException e) {
                return new X509Certificate[0];
            }
        }

    }

    /**
     * Downloads the role checklist files listed in urls on a background thread. A file is fetched
     * when its stored "permission_<role>" version differs or the file is missing; up to five
     * fetches run on LoginActivity's shared executor, each writing temp_<name>, renaming it into
     * permission/, storing the version and parsing it with initReadLocalEmergency. The thread then
     * waits up to about two minutes, recomputes each role node's needUpdate flag, publishes
     * JNIMsgProxy.isEmergencyChanged and notifies the checklist and main screens.
     */
    public void downPermissionCheckListXml(final List<MyXml> urls){
        new Thread() {
            // Counter shared between this thread and its download tasks; incremented before a task
            // is submitted and decremented on every exit path of that task.
            int readingThreadCount = 0;
            // Field initialisers run in the caller's thread while the anonymous Thread is
            // constructed, so Constants.mContext must be set when this method is called. Mode 0 is
            // MODE_PRIVATE.
            SharedPreferences settings0 = Constants.mContext.getSharedPreferences("xml"+Constants.account,0);
            @Override
            public void run() {
                // Any exception in the scheduling loop or the wait skips straight to the flag
                // recomputation below.
                try {
                    MyLog.write("downPermissionCheckListXml"," urls.size="+urls.size());
                DisasterDataBase mySqliteOpenHelper = new DisasterDataBase(
                        Constants.mContext);
                // Reset before scheduling so counts from another use of this thread object cannot
                // carry over.
                readingThreadCount = 0;
                for (int readPostion = 0; readPostion < urls.size(); readPostion++) {
                    // at most five downloads run at the same time
                    while (readingThreadCount >= 5) {
                        Log.i("downPermissionCheckListXml", "readingThreadCount="
                                + readingThreadCount + "readPostion=" + readPostion);
                        // Polls once per second until a running task finishes and frees a slot.
                        sleep(1000);
                    }

                    final MyXml myXml = urls.get(readPostion);

                    // Preference key per role, lowercased: role "Teacher" gives
                    // "permission_teacher".
                    String key = "permission_" + myXml.getRole();
                    key = key.toLowerCase();

                    String version = settings0.getString(key, "");

                    String url = (myXml.getUrl()+"").trim();
                    int index = url.lastIndexOf("/");
                    final String name = url.substring(index+1);
                    MyLog.write("downPermissionCheckListXml","name="+name+"url="+url);
                    final File file = new File(Constants.getSDPath()+ "/JalsaTec/" + Constants.account+"/organization/"
                            + Constants.account + "/xml/permission/"+name);

                    // Fetch when the version changed or the file is gone; otherwise the current
                    // file stays and no task is started.
                    if (!version.equals(myXml.getVersion()) || !file.exists()){
                        // Counted before submission so the scheduling loop and the final wait see
                        // the task at once.
                        readingThreadCount++;
                        // Drops the cached serialized disaster data for account plus lowercased
                        // role, so initReadLocalEmergency will not merge stale cached data over
                        // the new parse.
                        mySqliteOpenHelper.deleteOne(Constants.account+("" + myXml.getRole()).trim().toLowerCase());
                        LoginActivity.cachedExecutorService.execute(new Runnable() {
                            @Override
                            public void run() {
                                // A null stream means the connection failed; the slot is released
                                // and the old file and stored version stay.
                                InputStream is = openConn(myXml.getUrl());
                                if (is == null) {
                                    readingThreadCount--;
                                    return;
                                }

                                byte buffer[] = new byte[200];
                                FileOutputStream fileOut ;
                                MyLog.write("downPermissionCheckListXml","downPermissionCheckListXml name="
                                        + myXml.getSchoolId() + " url=" + myXml.getUrl());
                                try {
                                    // The permission directory is created here because the rename
                                    // below needs it to exist.
                                    File directory1 = new File(Constants.getSDPath()+ "/JalsaTec/" +Constants.account +
                                            "/organization/"+ Constants.account + "/xml/permission");

                                    if (directory1.exists() == false) {
                                       directory1.mkdirs();
                                    }

                                    // The temp file lives directly in xml/, beside the permission
                                    // folder, and is moved in only after the copy succeeds.
                                    fileOut = new FileOutputStream(new File(Constants.getSDPath()+ "/JalsaTec/"
                                            +Constants.account + "/organization/" + Constants.account +
                                            "/xml/temp_" + name));
                                    while (true) {
                                        int readCount = is.read(buffer);
                                        if (readCount == -1)
                                            break;
                                        fileOut.write(buffer, 0, readCount);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();

                                    MyLog.write("downPermissionCheckListXml", "error2=" + e.toString());

                                    // On a copy error the version is not stored, so the next run
                                    // will try this role again.
                                    readingThreadCount--;
                                    return;
                                }

                                try {
                                    fileOut.flush();
                                    is.close();
                                    fileOut.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    readingThreadCount--;
                                    return;
                                }
                                File temp_file = new File(Constants.getSDPath()+ "/JalsaTec/" + Constants.account+"/organization/"
                                        + Constants.account + "/xml/temp_" + name);

                                MyLog.write("downPermissionCheckListXml","file.exists()="+temp_file.exists()+"len="
                                        +temp_file.length());
                                // Only a non-empty temp file replaces the checklist; an empty
                                // download leaves the old file and version, so it will be fetched
                                // again next time.
                                if (temp_file.exists() && temp_file.length() > 0) {


                                    SharedPreferences.Editor settings = settings0.edit();
                                    // On Android's Unix file system this rename replaces an
                                    // existing file of the same name.
                                    temp_file.renameTo(new File(Constants.getSDPath()+ "/JalsaTec/" +
                                            Constants.account + "/organization/" + Constants.account + "/xml/permission/" + name));
                                    String key = "permission_" + myXml.getRole();
                                    key = key.toLowerCase();
                                    // The version is stored only after the new file is in place,
                                    // so a crash between the two steps leads to a re-download
                                    // rather than a stale file marked current.
                                    settings.putString(key, myXml.getVersion());
                                    settings.commit();
                                    // Parses the new file at once so disasterMaps and the role's
                                    // tree reflect it.
                                    initReadLocalEmergency(new File(Constants.getSDPath()+ "/JalsaTec/" +
                                            Constants.account + "/organization/" + Constants.account + "/xml/permission/" + name), myXml.getRole());
                                }

                                // Released on the success path and on a temp file that turned out
                                // empty.
                                readingThreadCount--;

                            }
                        });
                    }

                }

                // wait up to about two minutes for the running downloads
                int timeout = 0;
                // Each loop sleeps one second; after more than 120 loops (about two minutes) it
                // stops waiting even if tasks are still running.
                while (readingThreadCount > 0) {
                    Log.i("downPermissionCheckListXml", "readingThreadCount=" + readingThreadCount
                            + "timeout=" + timeout);
                    sleep(1000);
                    timeout++;
                    if (timeout > 120){
                        break;
                    }
                }
                } catch (Exception e) {
                    // Scheduling or waiting errors are logged; the flag recomputation below still
                    // runs.
                    MyLog.write("tmorgan", "ReadXml 629 error="+e.toString());
                }

                // Second pass: for each checklist feed of the user's own role list, mark the
                // matching role node current only when the stored version matches and the file
                // exists; any other outcome marks it for update and sets the change flag.
                try {
                    SharedPreferences settings0 = Constants.mContext.getSharedPreferences(
                            "xml"+Constants.account,
                            0);
                    boolean isEmergencyChanged = false;
                    // permissionCheckList is keyed by the lowercased role, as built in
                    // readLocalEmgListXml.
                    List<MyXml> myXmls = permissionCheckList.get(
                            ("" + BusinessConstants.role).toLowerCase());
                    if (myXmls != null) {
                        Log.i("tmorgan","deletefile7 myXmls.size="+myXmls.size());
                        // An absent role list leaves isEmergencyChanged false, which is then
                        // published as false.
                        for (int i = 0; i < myXmls.size(); i++) {
                            String key = "";
                            try {
                                String prefKey = "permission_" + myXmls.get(i).getRole();
                                prefKey = prefKey.toLowerCase();
                                key = settings0.getString(prefKey, "");
                            } catch (Exception e) {

                            }

                            String url = myXmls.get(i).getUrl();
                            int index = url.lastIndexOf("/");
                            final String name = url.substring(index+1);

                            final File file = new File(Constants.getSDPath()+ "/JalsaTec/" +
                                    Constants.account+"/organization/"
                                    + Constants.account + "/xml/permission/"+name);


                            // Role nodes are matched to feeds by trimmed, lowercased title against
                            // the feed's role.
                            for (int j = 0;j < checklistRoleTreeNodes.size();j++){
                                try {
                                    if (checklistRoleTreeNodes.get(j).isRoleNode()
                                            && checklistRoleTreeNodes.get(j).getTitle().
                                            trim().
                                            toLowerCase().
                                            equals(
                                                    ("" + myXmls.get(i).getRole()).
                                                            trim().
                                                            toLowerCase())){
                                        // Re-reads the same conditions used for downloading, so a
                                        // fetch that failed or produced an empty file leaves this
                                        // node flagged.
                                        if (key.equals("" + myXmls.get(i).getVersion()) && file.exists()) {
                                            checklistRoleTreeNodes.get(j).setNeedUpdate(false);
                                        }else{
                                            try{
                                                checklistRoleTreeNodes.get(j).setNeedUpdate(true);
                                                isEmergencyChanged = true;
                                            }catch (Exception e){
                                                isEmergencyChanged = true;
                                                continue;
                                            }
                                        }

                                        // Stops at the first role node with a matching title.
                                        break;
                                    }
                                }catch (Exception e){

                                }
                            }
                        }

                    }
                    // Overwrites the shared flag, so a false here clears a true set earlier by
                    // readLocalEmgListXml.
                    JNIMsgProxy.isEmergencyChanged = isEmergencyChanged;
                }catch (Exception e){
                }

                // Message 3 asks the checklist screen to refresh its tree.
                if (DisastersActivity.handler != null)
                    DisastersActivity.handler.sendEmptyMessage(3);

                // Lets the checklist screen start another update.
                DisastersActivity.isUpdateNow = false;

                // Set after the flags above, so readers of readEmergencyFinished see the final
                // needUpdate values.
                readEmergencyFinished = true;
                if (BusinessMainActivity.handler != null){
                    // Message 11 tells the main screen that an emergency data refresh has
                    // completed.
                    BusinessMainActivity.handler.sendEmptyMessage(11);
                }

                // Thread.run with no Runnable does nothing, so this call has no effect.
                super.run();
            }
        }.start();
    }

    /**
     * Fetches one role's checklist on a background thread and reports progress through
     * readOtherChecklistState: 0 while running, 1 when the file is current or was fetched, 2 on
     * failure. Unlike the list variant it does not parse the file. The cached disaster data for
     * the role is deleted in the caller's thread before the thread starts.
     */
    public void downPermissionCheckListXml(final MyXml xml){
        DisasterDataBase mySqliteOpenHelper = new DisasterDataBase(
                Constants.mContext);
        // Key is account plus trimmed, lowercased role, the same key initReadLocalEmergency reads.
        mySqliteOpenHelper.deleteOne(Constants.account+("" + xml.getRole()).trim().toLowerCase());

        new Thread() {

            public void run() {
                // Reset to 0 at the start so a waiting screen sees the new attempt as in progress.
                readOtherChecklistState = 0;
                try {
                    final MyXml myXml = xml;

                    String url = (myXml.getUrl()+"").trim();
                    // Saved under the lowercased role rather than the URL's last segment: "All
                    // Other Roles" gives "all other roles.xml".
                    final String name = myXml.getRole().toLowerCase()+".xml";
                    SharedPreferences settings0 = Constants.mContext.getSharedPreferences("xml"+Constants.account,
                            0);
                    SharedPreferences.Editor settings = settings0.edit();
                    String key = "permission_" + myXml.getRole();
                    key = key.toLowerCase();
                    String version = settings0.getString(key, "");
                    Log.i("tmorgan","name="+name+"url="+url);
                    final File file = new File(Constants.getSDPath()+ "/JalsaTec/" + Constants.account+"/organization/"
                            + Constants.account + "/xml/permission/"+name);
                    // Skips the download when the stored version matches and the file exists,
                    // reporting 1 right away.
                    if (!version.equals(myXml.getVersion()) || !file.exists()){
                        InputStream is = openConn(myXml.getUrl());
                        if (is == null) {
                            // No stream means the connection failed, reported as state 2.
                            readOtherChecklistState = 2;
                            return;
                        }
                        byte buffer[] = new byte[200];
                        Log.i("tmorgan","downPermissionCheckListXml name="
                                + myXml.getSchoolId() + " url=" + myXml.getUrl());
                        try {
                            File directory1 = new File(Constants.getSDPath()+ "/JalsaTec/" +Constants.account +
                                    "/organization/"+ Constants.account + "/xml/permission");

                            if (directory1.exists() == false) {
                                directory1.mkdirs();
                            }

                            // Writes through the shared fo field, which is closed below after the
                            // copy completes.
                            fo = new FileOutputStream(new File(Constants.getSDPath()+ "/JalsaTec/" +Constants.account +
                                    "/organization/" + Constants.account +
                                    "/xml/temp_" + name));
                            while (true) {
                                int readCount = is.read(buffer);
                                if (readCount == -1)
                                    break;
                                fo.write(buffer, 0, readCount);
                            }
                        } catch (Exception e) {
                            readOtherChecklistState = 2;
                            e.printStackTrace();
                            return;
                        }

                        try {
                            fo.flush();
                            is.close();
                            fo.close();
                        } catch (Exception e) {
                            readOtherChecklistState = 2;
                            e.printStackTrace();
                            return;
                        }
                        File temp_file = new File(Constants.getSDPath()+ "/JalsaTec/" + Constants.account+"/organization/"
                                + Constants.account + "/xml/temp_" + name);
                        // Only a non-empty temp file is moved into permission/ and recorded with
                        // its version.
                        if (temp_file.exists() && temp_file.length() > 0) {

                            temp_file.renameTo(new File(Constants.getSDPath()+ "/JalsaTec/" + Constants.account +
                                    "/organization/" + Constants.account + "/xml/permission/" + name));
                            key = "permission_" + myXml.getRole();
                            key = key.toLowerCase();
                            settings.putString(key, myXml.getVersion());
                            settings.commit();
                        }

                        try {
                            // State 1 is reported after the copy succeeds, including when the temp
                            // file was empty and no rename happened.
                            readOtherChecklistState = 1;
                        }catch (Exception e){
                            readOtherChecklistState = 2;
                            e.printStackTrace();
                        }
                    } else {
                        // File already current, so success is reported without touching the
                        // network.
                        try {
                            readOtherChecklistState = 1;
                        }catch (Exception e){
                            readOtherChecklistState = 2;
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    // Any unexpected failure, such as a null role name, is reported as state 2.
                    readOtherChecklistState = 2;
                    MyLog.write("tmorgan", "ReadXml 746 error="+e.toString());
                }

                super.run();
            }
        }.start();
    }

	/**
	 * Downloads the school roster XML files in background threads and
	 * refreshes the roster tree when they change.
	 */
	public void readRosterXml() {
		// The outer thread schedules one thread per school whose roster changed, limited by
		// readingCount, then waits until readingSchoolIds drains; if any download produced an
		// empty file it runs a second pass that only compares server and read versions. It ends by
		// marking the roster finished and notifying the background service, main screen and period
		// screen.
		new Thread() {
			// Counts finished downloads; once more than three have ended, a throttled progress
			// message is sent while the loop waits for slots.
			int finishedCount = 0;
			// Running download threads. The loop waits while more than six run, so up to seven can
			// be active at once.
			int readingCount = 0;
			// Set when a download produced an empty file; triggers the second pass below.
			boolean isReRead = false;

			@Override
			public void run() {
				// Cleared at the start so screens can tell a refresh is under way.
				readRosterFinished = false;

				// Loads the school rows without children for the current roster day and account.
				List<TreeNode> schooltreeNodes = new RosterDB(Constants.mContext)
						.getSchoolNodesNoChild(ReadRosterByPull.rosterTreeDay,
								Constants.account);

				MyLog.write("lujingang", "readRosterXml schooltreeNodes.size="
						+ schooltreeNodes.size());

				// Each node carries the server version, the version last read, the version of the
				// file on disk, and the download URL.
				for (int i = 0; i < schooltreeNodes.size(); i++) {
					final TreeNode node = schooltreeNodes.get(i);
					final String newVersion = schooltreeNodes.get(i).getVersion();
					final String oldVersion = schooltreeNodes.get(i)
							.getReadedVersion();
					final String fileVersion = schooltreeNodes.get(i).getFileVersion();
					final String schoolId = node.getSchoolId();
					final String rosterUrl = node.getRosterUrl();

					Log.i("lujingang", "newVersion=" + newVersion + "oldVersion="
							+ oldVersion + "fileVersion=" + fileVersion);

					String lastSchoolKey = readingSchoolIds.get(schoolId);

					// Downloads when the server version differs from the read one, or the file
					// version lags the server, and the school is not already being fetched.
					// Example: new "5", read "5", file "4" gives a download.
					if ((!newVersion.equals(oldVersion) || !fileVersion
							.equals(newVersion)) && lastSchoolKey == null) {

						MyLog.write("lujingang", "readRosterXml11111111 node.tiltle="
								+ node.getTitle() + " rosterUrl=" + rosterUrl);

						// Wait while too many download threads are running
						while (readingCount > 6) {
							try {
								sleep(50);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

							// While waiting, after more than three finishes, message 19 is sent at
							// most once every 5000 ms and the count resets.
							if (finishedCount > 3) {
								if ((System.currentTimeMillis() - lastUpdateTime) > 5000) {
									finishedCount = 0;
									lastUpdateTime = System.currentTimeMillis();
									if (BackGroundService.handler != null) {
										BackGroundService.handler
												.sendEmptyMessage(19);
									}
								}
							}
						}

						// The loop index and current millis go into the temp file name, so
						// parallel downloads never share a temp file.
						final String postionStr = i + "";
						// Marked before the thread starts so this loop, the second pass and the
						// final wait all see the school as in progress.
						readingSchoolIds.put(schoolId, schoolId);
						new Thread() {
							@Override
							public void run() {

								// Incremented inside the new thread, so the scheduling loop counts
								// it only once the thread has run this line.
								readingCount++;

								try {
									MyLog.write("lujingang",
											"readRosterXml2222222 node.tiltle="
													+ node.getTitle() + " rosterUrl="
													+ rosterUrl);

									try {
										File file = new File(Constants.getSDPath()
												+ "/JalsaTec/"
												+ Constants.account
												+ "/organization/"
												+ Constants.account + "/xml/roster");
										if (!file.exists()) {
											file.mkdirs();
										}
									} catch (Exception e) {

									}

									// Temp roster files are written to xml/ and moved into
									// xml/roster afterwards.
									File file = new File(Constants.getSDPath()
											+ "/JalsaTec/" + Constants.account
											+ "/organization/" + Constants.account
											+ "/xml");
									if (!file.exists()) { // 判断文件是否存在，如果不存在就创建一个
										file.mkdirs();
									}

									// A null stream surfaces as an exception in the copy below and
									// takes the single retry path.
									InputStream inputStream = openConn(rosterUrl);

									File tempFile = new File(Constants.getSDPath()
											+ "/JalsaTec/" + Constants.account
											+ "/organization/" + Constants.account
											+ "/xml" + "/temp_" + postionStr + "_"
											+ System.currentTimeMillis()
											+ "_roster.xml");
									FileOutputStream fos = new FileOutputStream(
											tempFile);
									byte[] buf = new byte[2000];
									int ch = -1;
									// First attempt; any read or write error falls to the retry,
									// which reopens the URL and rewrites the same temp file from
									// the start.
									try {
										while ((ch = inputStream.read(buf)) != -1) {
											fos.write(buf, 0, ch);
										}
										fos.flush();
										fos.close();
										inputStream.close();
									} catch (Exception e) {
										MyLog.write("lujingang",
												"doenerror1=" + e.toString());

										// Retry the download once
										inputStream = openConn(rosterUrl);
										fos = new FileOutputStream(tempFile);
										buf = new byte[2000];
										ch = -1;
										try {
											while ((ch = inputStream.read(buf)) != -1) {
												fos.write(buf, 0, ch);
											}
											fos.flush();
											fos.close();
											inputStream.close();

										} catch (Exception e1) {
											MyLog.write("lujingang",
													"doenerror2=" + e1.toString());

											// After the second failure the school is released so
											// the final wait can end, and the thread returns
											// before the finish count.
											readingSchoolIds.remove(schoolId);
											readingCount--;

											return;
										}
									}

									MyLog.write("lujingang",
											"readRosterXml222222 node.tiltle="
													+ node.getTitle() + " rosterUrl="
													+ rosterUrl
													+ "tempFile.length()="
													+ tempFile.length()
													+ "node.isPermission()="
													+ node.isPermission());

									// Final location xml/roster/<schoolId>.xml; the new content
									// replaces it only when the download is non-empty.
									File oldFile = new File(Constants.getSDPath()
											+ "/JalsaTec/" + Constants.account
											+ "/organization/" + Constants.account
											+ "/xml/roster" + "/" + schoolId
											+ ".xml");
									// Before the new file replaces the old, the school's node in
									// both cached roster trees is collapsed and its child nodes
									// removed, so the screens rebuild from the new file.
									if (tempFile.length() > 0) {
										try {
											// schooltreeNodes1 is a flattened list holding school
											// nodes and their expanded children, which is why the
											// children are removed from the list as well as
											// cleared on the node.
											if (ReadRosterByPull.schooltreeNodes1 != null) {
												for (int j = 0; j < ReadRosterByPull.schooltreeNodes1
														.size(); j++) {
													if (node.getSchoolId()
															.equals(ReadRosterByPull.schooltreeNodes1
																	.get(j)
																	.getSchoolId())) {
														ReadRosterByPull.schooltreeNodes1
																.get(j)
																.setExpanded(false);
														ReadRosterByPull.schooltreeNodes1
																.removeAll(ReadRosterByPull.schooltreeNodes1
																		.get(j)
																		.getChildNodes());
														ReadRosterByPull.schooltreeNodes1
																.get(j)
																.getChildNodes()
																.clear();
														break;
													}
												}
											}

											// The second cached tree keeps grade nodes rather than
											// child nodes, so those are removed the same way.
											if (ReadRosterByPull.schooltreeNodes2 != null) {
												for (int j = 0; j < ReadRosterByPull.schooltreeNodes2
														.size(); j++) {
													if (node.getSchoolId()
															.equals(ReadRosterByPull.schooltreeNodes2
																	.get(j)
																	.getSchoolId())) {
														ReadRosterByPull.schooltreeNodes2
																.get(j)
																.setExpanded(false);
														ReadRosterByPull.schooltreeNodes2
																.removeAll(ReadRosterByPull.schooltreeNodes2
																		.get(j)
																		.getGradeNodes());
														ReadRosterByPull.schooltreeNodes2
																.get(j)
																.getGradeNodes()
																.clear();
														break;
													}
												}
											}

											// Message 23 goes to the period screen only while it
											// is the current context.
											if (Constants.mContext != null
													&& Constants.mContext instanceof PeriodActivity) {
												if (PeriodActivity.handler != null) {
													PeriodActivity.handler
															.sendEmptyMessage(23);
												}
											}
										} catch (Exception e) {
											MyLog.write("lujingang",
													"ReadXml 968 error="
															+ e.toString());
										}

										// On Android's Unix file system the rename replaces the
										// previous roster file.
										tempFile.renameTo(oldFile);
										// Records the new version as the file version, so the next
										// run's comparison sees this school as current.
										new ReadRosterByPull()
												.updateRosterSchoolDBFileVersion(schoolId,
														newVersion, node.isPermission(), false);
									} else {
										// An empty file leaves the old roster in place and asks
										// for the second pass.
										isReRead = true;
									}
									finishedCount++;

								} catch (Exception e) {
									e.printStackTrace();
									MyLog.write("lujingang", "xxxx error=" + e.toString());
								}
								// Runs after both success and caught errors; together with the
								// retry-failure exit, every path releases the school and the slot.
								readingSchoolIds.remove(schoolId);
								readingCount--;
								finishedCount++;

								super.run();
							}

						}.start();

					}

				}

				// Polls every 500 ms with no time limit; a download that never returns keeps this
				// thread here.
				while (readingSchoolIds.size() > 0) {
					try {
						sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Log.i("lujingang",
							"readingSchoolIds.size1=" + readingSchoolIds.size());
				}

				// Second pass: reloads the rows and fetches schools whose server version still
				// differs from the read version, skipping those still in progress.
				if (isReRead) {
					schooltreeNodes = new RosterDB(Constants.mContext)
							.getSchoolNodesNoChild(ReadRosterByPull.rosterTreeDay,
									Constants.account);

					MyLog.write("lujingang", "readRosterXml schooltreeNodes.size="
							+ schooltreeNodes.size());
					for (int i = 0; i < schooltreeNodes.size(); i++) {
						final TreeNode node = schooltreeNodes.get(i);
						final String newVersion = schooltreeNodes.get(i)
								.getVersion();
						final String oldVersion = schooltreeNodes.get(i)
								.getReadedVersion();
						final String schoolId = node.getSchoolId();
						final String rosterUrl = node.getRosterUrl();

						// The file-version test of the first pass is not repeated here, so a
						// school with only a stale file version is not fetched again in this pass.
						if (!newVersion.equals(oldVersion)) {

							String lastSchoolKey = readingSchoolIds.get(schoolId);
							if (lastSchoolKey == null) {

								MyLog.write("lujingang",
										"readRosterXml11111111 node.tiltle="
												+ node.getTitle() + " rosterUrl="
												+ rosterUrl);

								// Same slot limit and throttled progress message as in the first
								// pass.
								while (readingCount > 6) {

									try {
										sleep(50);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}

									if (finishedCount > 3) {
										if ((System.currentTimeMillis() - lastUpdateTime) > 5000) {
											finishedCount = 0;
											lastUpdateTime = System
													.currentTimeMillis();
											if (BackGroundService.handler != null) {
												BackGroundService.handler
														.sendEmptyMessage(19);
											}
										}
									}
								}

								final String postionStr = i + "";
								// The completion flags below are set right after these threads
								// start, not after they end.
								new Thread() {
									@Override
									public void run() {

										readingCount++;

										try {
											MyLog.write("lujingang",
													"readRosterXml2222222 node.tiltle="
															+ node.getTitle()
															+ " rosterUrl="
															+ rosterUrl);

											// In this pass the school is marked from inside its
											// own thread.
											readingSchoolIds.put(schoolId,
													schoolId);

											File file = new File(
													Constants.getSDPath()
															+ "/JalsaTec/"
															+ Constants.account
															+ "/organization/"
															+ Constants.account
															+ "/xml");
											if (!file.exists()) { // 判断文件是否存在，如果不存在就创建一个
												file.mkdirs();
											}

											InputStream inputStream = openConn(rosterUrl);

											File tempFile = new File(
													Constants.getSDPath()
															+ "/JalsaTec/"
															+ Constants.account
															+ "/organization/"
															+ Constants.account
															+ "/xml" + "/temp_"
															+ postionStr + "_"
															+ System
																	.currentTimeMillis()
															+ "_roster.xml");
											FileOutputStream fos = new FileOutputStream(
													tempFile);
											byte[] buf = new byte[2000];
											int ch = -1;
											try {
												while ((ch = inputStream
														.read(buf)) != -1) {
													fos.write(buf, 0, ch);
												}
												fos.flush();
												fos.close();
												inputStream.close();
											} catch (Exception e) {
												MyLog.write("lujingang",
														"doenerror1="
																+ e.toString());

												inputStream = openConn(rosterUrl);
												fos = new FileOutputStream(tempFile);
												buf = new byte[2000];
												ch = -1;
												try {
													while ((ch = inputStream
															.read(buf)) != -1) {
														fos.write(buf, 0, ch);
													}
													fos.flush();
													fos.close();
													inputStream.close();

												} catch (Exception e1) {
													MyLog.write("lujingang",
															"doenerror2="
																	+ e1.toString());

													readingSchoolIds
															.remove(schoolId);
													readingCount--;

													return;
												}
											}

											MyLog.write("lujingang",
													"readRosterXml222222 node.tiltle="
															+ node.getTitle()
															+ " rosterUrl="
															+ rosterUrl
															+ "tempFile.length()="
															+ tempFile.length());

											File oldFile = new File(
													Constants.getSDPath()
															+ "/JalsaTec/"
															+ Constants.account
															+ "/organization/"
															+ Constants.account
															+ "/xml/roster" + "/"
															+ schoolId + ".xml");
											// Non-empty download replaces the roster file and
											// records the new version; this pass does not clear
											// the cached tree nodes.
											if (tempFile.length() > 0) {
												tempFile.renameTo(oldFile);
												new ReadRosterByPull()
														.updateRosterSchoolDBFileVersion(schoolId,
																newVersion, node.isPermission(), false);
											} else {
												isReRead = true;
											}
											finishedCount++;

										} catch (Exception e) {
											e.printStackTrace();
											MyLog.write("lujingang", "xxxx error="
													+ e.toString());
										}
										// Released on both success and caught errors.
										readingSchoolIds.remove(schoolId);
										readingCount--;
										finishedCount++;

										super.run();
									}
								}.start();
							}
						}
					}
				}

				Log.i("lujingang",
						"readingSchoolIds.size2=" + readingSchoolIds.size());
				// Set once scheduling and the first-pass wait are done.
				readRosterFinished = true;
				PeriodActivity.isUpdateNow = false;

				// Notifies the background service (19), main screen (91) and period screen (32)
				// that the roster refresh ended.
				if (BackGroundService.handler != null) {
					BackGroundService.handler.sendEmptyMessage(19);
				}

				if (MainActivity.handler != null) {
					MainActivity.handler.sendEmptyMessage(91);
				}

				if (PeriodActivity.handler != null) {
					PeriodActivity.handler.sendEmptyMessage(32);
				}

				super.run();
			}
		}.start();
	}

	/**
	 * 从地图xml文件里读取信息并生成对象。
	 */
	public void readMapXml() {
		// Refreshes evacuation maps in passes: delete cached images of units with new map URLs;
		// download each unit's map XML, promote it to map/<unitId>.xml, store its version and
		// parse it; download the images of those units, three units at a time; fetch images still
		// missing for any known unit; finally decide EvacutionActivity.isChanged and notify the
		// screens.
		new Thread(){
			// Running per-unit image threads, limited to three.
			int detectMapsDownloadThreads = 0;
			// School name taken from the map URL's parent folder.
			String mapSchoolName = "";

			@Override
			public void run() {
				isReadNetWorkMapXmlError = false;
				readMapFinished = false;
				// Starts at the number of map URLs and is decremented below for each skipped,
				// removed or failed map.
				readMapcount = JNIMsgProxy.mapUrlList.size();
				List<Integer> needDownloadMaps = new ArrayList<Integer>();
				// Null when there is no context, in which case map versions are not stored.
				SharedPreferences xmlPreferences = null;
				if(Constants.mContext!=null){
					xmlPreferences = Constants.mContext.getSharedPreferences("xml" + Constants.account, Context.MODE_PRIVATE);
				}

				// First pass: deletes the cached images of every listed unit that already has a
				// tree node, so new images are fetched rather than old ones kept.
				for(int i=0;i<JNIMsgProxy.mapUrlList.size();i++){
					try{
						String unitId = JNIMsgProxy.mapUrlList.get(i).getUnitId();
						TreeNode treeNode = mapTreeNodes.get(unitId);
						if(treeNode!=null){
							List childNodes = treeNode.getChildNodes();
							for(int k=0;k<childNodes.size();k++){
								TreeNode innerTreeNode = (TreeNode)childNodes.get(k);
								// Local image names replace "%20" with "_": "Floor%201.png" is
								// stored as "Floor_1.png".
								String name = innerTreeNode.getMapName().replace("%20", "_");
								File file = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account+ "/organization/"+ Constants.account+ "/map/"+name);
								if(file.exists()){
									file.delete();
								}
							}
						}

						// Message 6 per unit lets the evacuation screen show the cleared state.
						if(EvacutionActivity.handler!=null){
							EvacutionActivity.handler.sendEmptyMessage(6);
						}
					}
					catch(Exception e){

					}
				}
				for(int i=0;i<JNIMsgProxy.mapUrlList.size();i++){
					// Units with a URL are downloaded; units with a blank URL are treated as
					// removed in the else branch below.
					if(JNIMsgProxy.mapUrlList.get(i).getUrl()!=null && !JNIMsgProxy.mapUrlList.get(i).getUrl().trim().equals("")){
						// A literal "null" URL means nothing to download: the version is stored so
						// the unit counts as current, and local files are left as they are.
						if(JNIMsgProxy.mapUrlList.get(i).getUrl()!=null && JNIMsgProxy.mapUrlList.get(i).getUrl().trim().equals("null")){
							readMapcount--;
							if(xmlPreferences != null){		
								try {
									SharedPreferences.Editor editor = xmlPreferences.edit();
									editor.putString("map_"+JNIMsgProxy.mapUrlList.get(i).getUnitId().trim(), JNIMsgProxy.mapUrlList.get(i).getVersion());			
									editor.commit();			
								} catch (Exception e) {
									MyLog.write("lujingang", "ReadXml 1255 error="+e.toString());					
								}
							}
							continue;
						}

						// Opened before the school name is derived; a null stream gets one
						// immediate retry below.
						InputStream inputStream = openConn(JNIMsgProxy.mapUrlList.get(i).getUrl());
						SharedPreferences finalXmlPreferences = xmlPreferences;
						try{
							if(JNIMsgProxy.mapUrlList.get(i).getUrl()!=null && !JNIMsgProxy.mapUrlList.get(i).getUrl().trim().equals("")){
								String outMapSchoolName = JNIMsgProxy.mapUrlList.get(i).getUrl().trim().substring(0, JNIMsgProxy.mapUrlList.get(i).getUrl().trim().lastIndexOf("/"));
								mapSchoolName = outMapSchoolName.substring(outMapSchoolName.lastIndexOf("/")).replace("%20", " ");
							}
						}
						catch (Exception e){
							e.printStackTrace();
						}

						// Second try with no delay; if it also fails the unit is skipped and
						// counted as an error.
						if(inputStream == null){
							try{
								inputStream = openConn(JNIMsgProxy.mapUrlList.get(i).getUrl());
							}
							catch (Exception e){

							}

							if(inputStream == null){
								isReadNetWorkMapXmlError = true;
								readMapcount--;
								continue;
							}
						}
						boolean isMapFinished =false;
						// readMap copies the stream into xml/temp<i>_map.xml and returns false on
						// any error, including a null stream.
						isMapFinished = readMap(i,inputStream);
						// On failure waits one second, reopens and copies once more.
						if(!isMapFinished){
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							try{
								inputStream = openConn(JNIMsgProxy.mapUrlList.get(i).getUrl());
								isMapFinished = readMap(i,inputStream);
							}
							catch (Exception e){

							}
						}
						// Two failed copies leave the old map XML and version in place and flag
						// the network error.
						if(!isMapFinished){
							readMapcount--;
							isReadNetWorkMapXmlError = true;
							continue;
						}
						else {
							try {
								File xmlFile = new File(Constants.getSDPath()
										+ "/JalsaTec/" + Constants.account
										+ "/organization/" + Constants.account
										+ "/xml/temp" + i + "_map.xml");

								// Only a non-empty temp file is promoted; an empty one leaves the
								// unit's old XML and stored version.
								if(xmlFile.length()>0){
									File file2 = new File(Constants.getSDPath()
											+ "/JalsaTec/" + Constants.account
											+ "/organization/" + Constants.account
											+ "/xml/" + "map/"+ JNIMsgProxy.mapUrlList.get(i).getUnitId() + ".xml");

									// Replaces map/<unitId>.xml with the new download.
									xmlFile.renameTo(file2);
									// Indexes recorded here are the units whose images the
									// download phase below fetches.
									needDownloadMaps.add(i);
									if(mapUrls.get("" + JNIMsgProxy.mapUrlList.get(i).getUnitId())!=null){
										mapUrls.get("" + JNIMsgProxy.mapUrlList.get(i).getUnitId()).setReaded(true);
									}
									if(finalXmlPreferences!=null){							
										try {
											SharedPreferences.Editor editor = finalXmlPreferences.edit();
											// Stored under "map_" plus the untrimmed unit id; the
											// "null"-URL and removal branches use the trimmed id.
											editor.putString("map_"+JNIMsgProxy.mapUrlList.get(i).getUnitId(), JNIMsgProxy.mapUrlList.get(i).getVersion());			
											editor.commit();	
											MyXml xmlValueDownLoad = mapUrls.get("" + JNIMsgProxy.mapUrlList.get(i).getUnitId());
											if(xmlValueDownLoad!=null){
												xmlValueDownLoad.setReaded(true);
												
												mapUrls.put("" + JNIMsgProxy.mapUrlList.get(i).getUnitId(), xmlValueDownLoad);
											}

										} catch (Exception e) {
										}
									}
									// Parsing runs on its own thread, so the unit's tree node may
									// not be updated yet when the image phase begins.
									readMapXmlByPull(new FileInputStream(file2),JNIMsgProxy.mapUrlList.get(i).getUnitId());
								}
							} catch (Exception e) {
								e.printStackTrace();
								isReadNetWorkMapXmlError = true;
								continue;
							}
						}
					}
					else {
						// Blank URL: the unit's map XML is deleted and the new version stored, so
						// the unit no longer appears as needing an update.
						readMapcount--;
						String mapFilePath = Constants.getSDPath()+ "/JalsaTec/" + Constants.account+ "/organization/"+ Constants.account+ "/xml/" + "map/"+ JNIMsgProxy.mapUrlList.get(i).getUnitId() + ".xml";
						File mapFile = new File(mapFilePath);
						if(mapFile.exists()) {
							Log.i("lujingang", "delete1:1271");
							deleteFileSafely(mapFile);
						}
						if(xmlPreferences != null){
							try {
								SharedPreferences.Editor editor = xmlPreferences.edit();
								editor.putString("map_"+JNIMsgProxy.mapUrlList.get(i).getUnitId().trim(), JNIMsgProxy.mapUrlList.get(i).getVersion());
								editor.commit();
							} catch (Exception e) {
								MyLog.write("lujingang", "ReadXml 1235 error=" + e.toString());
							}
						}
					}
				}

				// Each per-unit image thread appends one entry when it ends; the main thread waits
				// until the count equals the number of units.
				final List<Boolean> isMapinished = new ArrayList<Boolean>();
				detectMapsDownloadThreads = 0;
				for(int i=0;i<needDownloadMaps.size();i++){
					// Offline stops scheduling and marks the map read as finished.
					if(Constants.isOffline){
						readMapFinished = true;
						break;
					}
					
					// 最多同时运行3个下载线程。
					while(detectMapsDownloadThreads>=3){
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if(Constants.isOffline){
							readMapFinished = true;
							break;
						}
					}
					
					// Counted before the thread starts so the limit check sees it immediately; the
					// thread decrements it when done.
					detectMapsDownloadThreads++;
					// Copied to a local so the anonymous thread captures this iteration's unit
					// index.
					int mapInt = needDownloadMaps.get(i);
					new Thread(){

						@Override
						public void run() {

							// ReadMapImage uses these lists by position: the first collects one
							// entry per finished image, the second holds one entry per running
							// image thread (its concurrency count), and saveVersion's single slot
							// is overwritten by each image's outcome, so the last image to finish
							// decides it.
							List<Boolean> itemMapsIntegers = new ArrayList<Boolean>();
							List<Boolean> isDownloadFailureList = new ArrayList<Boolean>();
							List<Boolean> saveVersion = new ArrayList<Boolean>();
							saveVersion.add(true);
							String uId = "";

							try{

								uId = JNIMsgProxy.mapUrlList.get(mapInt).getUnitId().trim();
								// Blocks this thread until the unit's images finish or about 120
								// seconds pass.
								ReadMapImage(uId, itemMapsIntegers, isDownloadFailureList,saveVersion);

							}
							catch (Exception e){

							}

							if(EvacutionActivity.handler!=null){
								EvacutionActivity.handler.sendEmptyMessage(3);	
							}
							// Added whether the unit's images succeeded or not, so the wait below
							// only tracks completion.
							isMapinished.add(true);
							MyLog.write("lujingang", "update isMapinished uId=" + uId);
							// Frees a unit slot for the scheduling loop.
							detectMapsDownloadThreads--;
							super.run();
						}

					}.start();
				}
				// The wait that follows polls each second with no time limit until every scheduled
				// unit thread has appended its entry.
				MyLog.write("lujingang", "update map 2 size=" + isMapinished.size() + " " + needDownloadMaps.size());
				//等待地图下载完成。
				while(isMapinished.size() < needDownloadMaps.size()){
					Log.i("lujingang","update map 3 size1="+needDownloadMaps.size()+"size2="+isMapinished.size());
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				MyLog.write("lujingang", "update map 4");
				//开始处理本地已有的地图，先确保所有地图都有了。
				List<String> anotherNetworkLinks = new ArrayList<String>();
				// Second image pass over every known unit: units with children list their missing
				// images; units without children get their local map XML parsed first and are
				// checked the same way.
				try{
					Set<String> keys = mapTreeNodes.keySet();
					for(String innerKey:keys){
						TreeNode treeNode = mapTreeNodes.get(innerKey);
						List childNodes = treeNode.getChildNodes();
						if(childNodes!=null && childNodes.size()>0){
							for(int k=0;k<childNodes.size();k++){
								TreeNode innerTreeNode = (TreeNode)childNodes.get(k);
								String name = innerTreeNode.getMapName().replace("%20", "_");
								File file = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account+ "/organization/"+ Constants.account+ "/map/"+name);
								if(!file.exists()){
									anotherNetworkLinks.add(innerTreeNode.getMapUrl());
									continue;
								}
							}
						}
						else {
							File file = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account
									+ "/organization/" + Constants.account + "/xml/"
									+ "map/" + treeNode.getSchoolId()+".xml");
							if (file.exists()) {
								// readMapXmlByPull parses on another thread and puts a new node
								// into mapTreeNodes, so the children checked just after this call
								// are those of the node already held here.
								readMapXmlByPull(new FileInputStream(file),treeNode.getSchoolId());
								List childNodes1 = treeNode.getChildNodes();
								if(childNodes1!=null && childNodes1.size()>0){
									for(int k=0;k<childNodes1.size();k++){
										TreeNode innerTreeNode = (TreeNode)childNodes1.get(k);
										String name = innerTreeNode.getMapName().replace("%20", "_");
										File file1 = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account+ "/organization/"+ Constants.account+ "/map/"+name);
										if(!file1.exists()){
											anotherNetworkLinks.add(innerTreeNode.getMapUrl());
											continue;
										}
									}
								}
							}
						}
					}
				}
				catch (Exception e){

				}
				MyLog.write("lujingang","update map 5="+ anotherNetworkLinks.size());
				try {
					// Each missing image gets up to two attempts, over https or http according to
					// the link's scheme, saved under the link's last path segment.
					for(int i=0;i<anotherNetworkLinks.size();i++){
						String link = anotherNetworkLinks.get(i);
						if(link!=null){
							String name = link.substring(link.lastIndexOf("/") + 1);
							boolean isDownloadedSuccess = false;

							for(int j=0;j<2;j++){
								ReadMapImage readMapImage = new ReadMapImage();
								try{
									if(link.trim().toLowerCase().startsWith("https:")){
										isDownloadedSuccess = readMapImage.initImageViewHttps(link,name);
									}
									else {
										isDownloadedSuccess = readMapImage.initImageViewHttp(link,name);
									}
								}
								catch (Exception e){

								}
								if(isDownloadedSuccess){
									break;
								}
							}
							// Message 6 after each link lets the screen pick up the images fetched
							// so far.
							if(EvacutionActivity.handler!=null){
								EvacutionActivity.handler.sendEmptyMessage(6);	
							}
						}
					}
				}
				catch (Exception e){

				}


				//对比服务器端地图，有未读取的地图则设置isChanged。
				MyLog.write("lujingang", "update map 6");
				// A change means some listed map was never read, a unit node needs updating, or an
				// image file is missing.
				boolean isChanged = false;
				for(Map.Entry<String, MyXml> myEntry:mapUrls.entrySet()){
					if(!myEntry.getValue().isReaded()){
						isChanged = true;
						break;
					}
				}
				
				
				if(!isChanged){
					//再对比存在本地的地图文件。
					try{
						// Local check runs only if every feed was read: any node flagged for
						// update or any missing image marks the maps as changed.
						Set<String> keys = mapTreeNodes.keySet();
						for(String innerKey:keys){
							TreeNode treeNode = mapTreeNodes.get(innerKey);
							if(treeNode.isNeedUpdate()){
								isChanged = true;
								break;
							}
							List childNodes = treeNode.getChildNodes();
							for(int k=0;k<childNodes.size();k++){
								TreeNode innerTreeNode = (TreeNode)childNodes.get(k);
								String name = innerTreeNode.getMapName().replace("%20", "_");
								File file = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account+ "/organization/"+ Constants.account+ "/map/"+name);
								if(!file.exists()){
									isChanged = true;
									break;
								}
							}
						}
					}
					catch (Exception e){

					}
				}
				// Set before isChanged is published, so screens reacting to the flag see the final
				// value.
				readMapFinished = true;
				MyLog.write("lujingang", "update map 6 isChanged="+isChanged+EvacutionActivity.isChanged);
				
				// The screen flag is overwritten both ways, so a true from readLocalEmgListXml or
				// readMapData is cleared when nothing is found missing.
				if(!isChanged){
					EvacutionActivity.isChanged = false;
				}
				else {
					EvacutionActivity.isChanged = true;
				}
				
				if(BusinessMainActivity.handler!=null){
					// Message 11 to the main screen and, 100 ms later, message 2 to the evacuation
					// screen signal the end of the map refresh.
					BusinessMainActivity.handler.sendEmptyMessage(11);
				}

				if(EvacutionActivity.handler!=null){
					EvacutionActivity.handler.sendEmptyMessageDelayed(2,100);
				}
				super.run();
			}

		}.start();

	}

	/**
	 * 保存获取到的地图文件信息。
	 * @param inputStream XML流对象
	 */
	public boolean readMap(int i,InputStream inputStream) {	

		// Copies inputStream into xml/temp<i>_map.xml and returns true once the copy, flush and
		// closes all succeed. Any exception, including a null stream, returns false; the temp file
		// may then hold a partial copy, which the next call for the same index deletes first.
		try {
			File file1 = new File(Constants.getSDPath()
					+ "/JalsaTec/" + Constants.account
					+ "/organization/" + Constants.account
					+ "/xml");
			if(!file1.exists()){
				file1.mkdirs();
			}

			File file = new File(Constants.getSDPath()
					+ "/JalsaTec/" + Constants.account
					+ "/organization/" + Constants.account
					+ "/xml/temp" + i + "_map.xml");
			// A leftover temp from an earlier run is removed first so the copy starts from an
			// empty file.
			if(file.exists()){
				deleteFileSafely(file);
			}
			mapFileOutputStream = new FileOutputStream(
					Constants.getSDPath()
							+ "/JalsaTec/" + Constants.account
							+ "/organization/" + Constants.account
							+ "/xml/temp" + i + "_map.xml");
			// Copies 30 bytes per read.
			byte[] buffer = new byte[30];
			int len_ = 0;
			while ((len_ = inputStream.read(buffer)) != -1) {
				mapFileOutputStream.write(buffer, 0, len_);
			}
			mapFileOutputStream.flush();
			inputStream.close();
			mapFileOutputStream.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	} 

	/**
	 * 下载地图xml中列出的地图图片。
	 */
	public void ReadMapImage(String unitId,List<Boolean> isMapinished,List<Boolean> detectMapsThreads,List<Boolean> saveVersion) {
		// Parses map/<unitId>.xml with DOM and downloads every listed map image, up to five at a
		// time, waiting up to about 120 seconds per unit. Parse failures set
		// isReadLocalMapXmlError and return. The list arguments are shared with the caller: one
		// entry is appended to isMapinished per finished image, detectMapsThreads holds one entry
		// per running image thread, and saveVersion's first slot records whether the most recently
		// finished image downloaded.
		String schoolName ="";
		{
			// Local list shadowing the field; it collects maps from all unit elements of the file.
			List<EnvacutionMap> listMaps = new ArrayList<EnvacutionMap>();
			File file = new File(Constants.getSDPath()
					+ "/JalsaTec/" + Constants.account
					+ "/organization/" + Constants.account
					+ "/xml/" + "map/"+ unitId + ".xml");
			if(file.exists()){
				InputStream inputStream;
				try {
					inputStream = new FileInputStream(file);

					// Parses the whole file into memory; the structure expected is shown in the
					// block comment below.
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();

					DocumentBuilder builder;
					try {
						builder = factory.newDocumentBuilder();
					} catch (ParserConfigurationException e) {
						isReadLocalMapXmlError = true;
						e.printStackTrace();
						return;
					}

					Document document;
					try {
						document = builder.parse(inputStream);
					} catch (SAXException e) {
						e.printStackTrace();
						isReadLocalMapXmlError = true;
						return;
					} catch (IOException e) {
						e.printStackTrace();
						isReadLocalMapXmlError = true;
						return;
					}

					if (document == null) {
						isReadLocalMapXmlError = true;
						return;
					}
					if(document.getDocumentElement() == null){
						isReadLocalMapXmlError = true;
						return;
					}
					/*
					 *
					 *<evacuation>
    					<unit id="Designer">
       						 <map  id="1" name="Map-1" url="..."/> 
   						</unit>
          				<unit id="AAAA">
 						</unit>
    				</evacuation>
					 *
					 */
					NodeList unitNodes = document.getDocumentElement().getElementsByTagName("unit");
					// getElementsByTagName searches all descendants, so unit and map elements are
					// found at any depth.
					for(int i = 0; i < unitNodes.getLength(); i++){
						Element unitElement = (Element)unitNodes.item(i);
						NodeList mapNodes = unitElement.getElementsByTagName("map");
						schoolName = unitElement.getAttribute("id");
						for(int m = 0; m < mapNodes.getLength(); m++){
							EnvacutionMap map = new EnvacutionMap();	
							map.setSchooleName(schoolName);
							Element mapElement = (Element)mapNodes.item(m);
							String url = mapElement.getAttribute("url");
							String id = mapElement.getAttribute("id").trim();
							String mapName = url.substring(url.lastIndexOf("/") + 1);

							url = url.trim().replace(" ", "%20");
							map.setUrl(url);
							map.setName(id);
							map.setMapName(mapName);

							// A DOM element without a url attribute returns "", so such maps are
							// skipped.
							if(url!=null && !url.trim().equals("")){
								listMaps.add(map);
							}

						}
						List<Integer> itemMapsIntegers = new ArrayList<Integer>();
						for(int n=0;n<listMaps.size();n++){
							// 最多同时运行5个下载线程。
							while(detectMapsThreads.size()>=5){
								try {
									Thread.sleep(500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}

							// The slot is taken before the thread starts and released with
							// remove(0) when the thread ends, keeping at most five running.
							detectMapsThreads.add(true);
							// Copied so the anonymous thread captures this iteration's index.
							int mapIndex = n;
							new Thread(){

								@Override
								public void run() {

									itemMapsIntegers.add(mapIndex);
									boolean isDownloadedSuccess = false;

									// Two attempts per image; ReadMapImage picks https or http by
									// the URL's scheme.
									for(int j=0;j<2;j++){
										ReadMapImage readMapImage = new ReadMapImage();
										try{
											String urlMap = listMaps.get(mapIndex).getUrl();

											if(urlMap.trim().toLowerCase().startsWith("https:")){
												isDownloadedSuccess = readMapImage.initImageViewHttps(urlMap,listMaps.get(mapIndex).getMapName());										
											}
											else {

												isDownloadedSuccess = readMapImage.initImageViewHttp(urlMap,listMaps.get(mapIndex).getMapName());
											}
										}
										catch (Exception e){

										}
										// When the overall map refresh has already finished, each
										// attempt nudges the evacuation screen with message 2 so
										// late images appear.
										if(readMapFinished){
											if(EvacutionActivity.handler!=null){
												EvacutionActivity.handler.sendEmptyMessage(2);	
											}
										}

										if(isDownloadedSuccess){
											break;
										}
									}

									// Each finishing image overwrites the single slot, so its
									// final value reflects whichever image finished last.
									if(!isDownloadedSuccess){
										saveVersion.set(0,false);
									}
									else {
										saveVersion.set(0,true);
									}


									// The caller and the wait below count these entries to tell
									// when all images are done.
									isMapinished.add(true);
									detectMapsThreads.remove(0);
									super.run();
								}

							}.start();
						}

						// 最多等待120秒，直到所有地图下载结束。
						int detect = 0;
						// Polls once a second for up to 120 seconds, ending early once all images
						// of the list have finished.
						while(detect<120){
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							if(isMapinished.size()>=listMaps.size()){
								break;
							}


							detect ++;
						}

						// The document is already fully in memory, so closing the file stream here
						// does not affect the remaining units.
						try {
							inputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
							return;
						}
					}
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
					isReadLocalMapXmlError = true;
					return;
				}
			}
		}

	}

	/**
	 * Parses a role's checklist file into tree nodes and a disasterMaps entry, retrying once after
	 * one second; snapshots disasterMaps into savedDisasterMaps; then loads the cached serialized
	 * data for account plus role from DisasterDataBase and, when it holds an entry for the role,
	 * overwrites the freshly parsed entry with it. Returns the parsed role nodes, an empty list if
	 * both parse attempts failed, or null when the file does not exist.
	 */
	public List<TreeNode> initReadLocalEmergency(File emergencyPath, String role) {
		localEmergency = false;
		if (emergencyPath.exists() && emergencyPath != null) {
			List<TreeNode> returnDisasterList = new ArrayList<TreeNode>();
			FileInputStream emergencyFileInputStream;
			try {
				emergencyFileInputStream = new FileInputStream(emergencyPath);
				try {
					// readEmergencyXmlData also sets the role node's children in
					// checklistRoleTreeNodes and the role's entry in disasterMaps.
					returnDisasterList = readEmergencyXmlData(
							emergencyFileInputStream, role);
				} catch (Exception e) {
					MyLog.write("initReadLocalEmergency", "error1="
							+ e.toString());
					try {
						Thread.sleep(1000);
						// The retry reuses the same stream object rather than reopening the file.
						returnDisasterList = readEmergencyXmlData(
								emergencyFileInputStream, role);
					} catch (Exception e2) {
						Log.i("lujingang",
								"readEmergencyLocal error" + e2.getMessage()
										+ e2.toString());
						// After the second failure, the stored "emergency"+role version is cleared
						// so the file counts as changed next time.
						if (com.zallania.jalsatec.utils.Constants.mContext != null) {
							SharedPreferences sharedPreferences = com.zallania.jalsatec.utils.Constants.mContext
									.getSharedPreferences(
											"xml" + com.zallania.jalsatec.utils.Constants.account,
											Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = sharedPreferences.edit();
							editor.putString("emergency" + ("" + role).toLowerCase(), "");
							editor.commit();
						}
					}
					e.printStackTrace();
				}
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}

			// Set once the file existed, whether or not parsing succeeded.
			localEmergency = true;

			// 保存一份得到新的灾难的数据
			try {
				ByteArrayOutputStream bout;
				ObjectOutputStream oos;
				ByteArrayInputStream bis;
				ObjectInputStream ois;
				bout = new ByteArrayOutputStream();
				oos = new ObjectOutputStream(bout);
				// Serialising and reading back gives a deep copy; it needs every value in
				// disasterMaps to be serializable, and on failure the previous snapshot stays.
				oos.writeObject(disasterMaps);
				oos.flush();
				oos.close();
				bis = new ByteArrayInputStream(bout.toByteArray());
				ois = new ObjectInputStream(bis);
				Object obj = ois.readObject();
				ois.close();
				savedDisasterMaps = (ConcurrentHashMap<String, List<Disaster>>) obj;
			} catch (Exception e) {
				e.printStackTrace();
			}

			Log.i("lujingang", "initReadLocalEmergency 2");
			if (BackGroundService.handler != null) {
				Log.i("lujingang","initReadLocalEmergency3");

				// isGetDisaster is false while the database is read and true afterwards, giving
				// other code a flag for the read in progress.
				BackGroundService.isGetDisaster = false;
				byte[] disasterData = null;
				try {
					Log.i("lujingang", "handler8 1" );
					if (com.zallania.jalsatec.utils.Constants.mContext != null) {
						Log.i("lujingang", "handler8 2" );
						Log.i("lujingang", "handler8 2 role=" +  ("" + role).trim().toLowerCase());
						DisasterDataBase disasterDataBase = new DisasterDataBase(
								com.zallania.jalsatec.utils.Constants.mContext);
						Log.i("lujingang", "handler8 3" );

						Log.i("lujingang", "handler8 4" );
						// Key is account plus trimmed, lowercased role: account "a1" and role "
						// Teacher " give "a1teacher".
						disasterData = disasterDataBase
								.findDisaster(com.zallania.jalsatec.utils.Constants.account
										+ ("" + role).trim().toLowerCase());
						try {
							if (disasterData != null) {
								Log.i("lujingang", "handler8 5 disasterData.len="+disasterData.length );
							}
						} catch (Exception e) {
						}

					}
				} catch (Exception e) {
					disasterData = null;
				}
				BackGroundService.isGetDisaster = true;
				Object obj = null;
				Log.i("lujingang", "initReadLocalEmergency6" );
				if (disasterData != null) {
					Log.i("lujingang", "initReadLocalEmergency6 data=" + disasterData.length );
					try {
						// A null or unreadable blob leaves disasterMaps as parsed.
						obj = byteArrayToObject(disasterData);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				Log.i("lujingang", "initReadLocalEmergency7" );
				if (obj != null) {
					Log.i("lujingang", "initReadLocalEmergency8" );
					Map<String, List<Disaster>> saveDisasterMap = (Map<String, List<Disaster>>) obj;
					// When the cached map holds the role, its list replaces the one just parsed,
					// so the cached copy wins until that cache row is deleted.
					if (saveDisasterMap.get(("" + role).trim().toLowerCase()) != null) {
						Log.i("lujingang", "initReadLocalEmergency8-2" );
						disasterMaps.put(("" + role).trim().toLowerCase(), saveDisasterMap.get(("" + role).trim().toLowerCase()));
					}
				}
				if (disasterMaps != null) {
					Log.i("lujingang", "initReadLocalEmergency  disasterMaps.size 2="+ disasterMaps.size() );
				}
			} else {
				// Same cache merge without the isGetDisaster flag, used when the background
				// service has no handler.
				Log.i("lujingang", "initReadLocalEmergency4");

				byte[] disasterData = null;
				try {
					if (com.zallania.jalsatec.utils.Constants.mContext != null) {
						Log.i("lujingang", "initReadLocalEmergency5");
						DisasterDataBase disasterDataBase = new DisasterDataBase(
								com.zallania.jalsatec.utils.Constants.mContext);
						disasterData = disasterDataBase
								.findDisaster(com.zallania.jalsatec.utils.Constants.account
										+ ("" + role).trim().toLowerCase());
						try {
							Log.i("lujingang",
									"findDisaster  BackGroundService.disasterData="
											+ (disasterData == null)
											+ "role="
											+ ("" + role).trim().toLowerCase()
											+ "constant.role="
											+ BusinessConstants.role);
						} catch (Exception e) {
						}

					}
				} catch (Exception e) {
					disasterData = null;
				}
				Object obj = null;
				Log.i("lujingang", "initReadLocalEmergency6");
				if (disasterData != null) {
					Log.i("lujingang", "initReadLocalEmergency6 data="
							+ disasterData.length);
					try {
						obj = byteArrayToObject(disasterData);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				Log.i("lujingang", "initReadLocalEmergency7");
				if (obj != null) {
					Log.i("lujingang", "initReadLocalEmergency8");
					Map<String, List<Disaster>> saveDisasterMap = (Map<String, List<Disaster>>) obj;

					// This branch looks the role up lowercased but untrimmed.
					if (saveDisasterMap.get(("" + role).toLowerCase()) != null) {
						Log.i("lujingang", "initReadLocalEmergency8-1");
						disasterMaps.put(("" + role).toLowerCase(),
								saveDisasterMap.get(("" + role).toLowerCase()));
					}

				}

				if (disasterMaps != null) {
					Log.i("lujingang", "initReadLocalEmergency  disasterMaps.size 2="+ disasterMaps.size() );
				}
			}
			return returnDisasterList;
		} else {
			// A missing file is reported as a finished database read with no nodes.
			readDataBaseEmergencyFinished = true;
		}
		return null;
	}

	/**
	 * Runs initReadLocalEmergency on a new thread, with readDataBaseEmergencyFinished false during
	 * the work and true afterwards, including when it throws.
	 */
	public void readLocalEmergencyXmlByPull(final File mLocalEmergencyPath,
			final String role) {
		new Thread() {
			@Override
			public void run() {
				readDataBaseEmergencyFinished = false;
				try {
					initReadLocalEmergency(mLocalEmergencyPath, role);
				} catch (Exception e) {
				}
				readDataBaseEmergencyFinished = true;
				super.run();
			}
		}.start();
	}

	/**
	 * 读取检查清单、灾难手册(V3.0版本的LOV)
	 * 
	 * @param emergencyXmlFile 灾难手册的xml文件
	 * @param role 角色
	 * @return 灾难检查清单树形目录
	 * @throws Exception
	 */
	public List<TreeNode> readEmergencyXmlData_V3_0(
			FileInputStream emergencyXmlFile, String role) throws Exception {
		// Gathers the level-0 disaster nodes that have at least one counted action; it is not part
		// of the return value.
		List<TreeNode> nodeChilds = new ArrayList<TreeNode>();
		List<Disaster> disasterChilds = new ArrayList<Disaster>();
		ArrayList<TreeNode> returnRoleTreeNodes = new ArrayList<TreeNode>();
		returnRoleTreeNodes.clear();

		// Clears the instance parse state so nothing from a previous file leaks into this one.
		disaster = null;
		checkItemsMap = null;
		communicationMap = null;
		checklistDisasterNode = null;
		disasterNode = null;
		action = null;

		XmlPullParser xmlPullParser = Xml.newPullParser();
		// The file is decoded as UTF-8 whatever its XML declaration says.
		xmlPullParser.setInput(emergencyXmlFile, "UTF-8");

		int xmlEventType = xmlPullParser.getEventType();

		// 单独给building填值
		List<CheckItem> checkItems1 = new ArrayList<CheckItem>();
		// checkItems1 holds items of the user's own building, checkItems2 those of "all building";
		// both are reset at each action.
		List<CheckItem> checkItems2 = new ArrayList<CheckItem>();
		CheckItem checkItem = new CheckItem();
		// Set to 0 at the start and 1 at the end; an exception while parsing leaves it at 0.
		readOtherChecklistState = 0;
		// 1-based action counter, reset per disaster and used in map keys: actions "Evacuate",
		// "Call", "Evacuate" give keys "Evacuate1", "Call2", "Evacuate3".
		int actionId = 0;
		// Whether the current building block applies to this user; check items outside any
		// building element are dropped because each action resets it to false.
		boolean isNeedAddComm = true;
		// Number of check items accepted in the current action.
		int checkItemActionId=0;
		// Number of actions in the current disaster that produced check items; decides whether the
		// level-0 disaster node is kept.
		int checklistActionCount = 0;
		// 0-based position of the disaster in the file, stored on its nodes and Disaster object.
		int disasterId = 0;
		String building = "";
		while (xmlEventType != XmlPullParser.END_DOCUMENT) {
			switch (xmlEventType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				Log.i("lujingang", "START_TAG parser.getName()="
								+ xmlPullParser.getName());
				// A disaster starts two tree nodes with the same title: a level-1 node for the
				// role tree and a level-0 node for the checklist list, plus fresh per-disaster
				// maps.
				if (xmlPullParser.getName().equals("disaster")) {
					disaster = new Disaster();
					String id = xmlPullParser.getAttributeValue(null, "id");
					String type = xmlPullParser
							.getAttributeValue(null, "type");
					if (type == null) {
						type = "";
					}
					disaster.setId(id);
					disaster.setType(type);
					disasterNode = new TreeNode(type);
					disasterNode.setLevel(1);
					disasterNode.setIsDirectory(true);
					disasterNode.setHasChild(true);
					disasterNode.setDisasterPosition(disasterId);

					checklistDisasterNode = new TreeNode(type);
					checklistDisasterNode.setLevel(0);
					checklistDisasterNode.setIsDirectory(true);
					checklistDisasterNode.setHasChild(true);
					checklistDisasterNode.setDisasterPosition(disasterId);

					checkItemsMap = new ConcurrentHashMap<String, List<CheckItem>>();
					communicationMap = new ConcurrentHashMap<String, List<Communication>>();
					actionId = 0;
					checklistActionCount = 0;
				} else if (xmlPullParser.getName().equals("action")) {
					// Starting an action resets the building lists, the item counter and the
					// building filter.
					checkItems1 = new ArrayList<CheckItem>();
					checkItems2 = new ArrayList<CheckItem>();
					actionId++;
					action = xmlPullParser.getAttributeValue(null, "type");
					if (action == null) {
						action = "";
					}
					actionNode = new TreeNode(action);
					actionNode.setLevel(2);
					actionNode.setIsDirectory(false);
					actionNode.setHasChild(false);
					// An action must appear inside a disaster; otherwise disasterNode is null and
					// parsing fails with a NullPointerException.
					actionNode.setFatherName(disasterNode.getTitle());
					actionNode.setDisasterPosition(disasterId);
					actionNode.setPermissionRole(role);
					checkItems = new ArrayList<CheckItem>();
					communications = new ArrayList<Communication>();
					building = "";
					isNeedAddComm = false;
					checkItemActionId = 0;
				} else if (xmlPullParser.getName().equals("building")) {// 添加检查清单的权限
					// A building applies when its trimmed lowercase id equals the user's
					// lowercased building, or is "all building".
					building = "" + xmlPullParser.getAttributeValue(null,
							"id");
					isNeedAddComm = false;
					try {
						if (building.trim().toLowerCase().equals(
								("" + BusinessConstants.building)
										.toLowerCase())) {
							isNeedAddComm = true;
						} else if (building.trim().toLowerCase()
								.equals("all building")) {
							isNeedAddComm = true;
						}
					} catch (Exception e) {
					}

					Log.i("lujingang", "building=" + building + "userbuilding=" + BusinessConstants.building + "isNeedAddComm="+ isNeedAddComm);

				} else if (xmlPullParser.getName().equals("checkitem")) {
					// Items from non-matching buildings are set to null so their options are
					// dropped too.
					Log.i("lujingang", "checkitem isNeedAddComm="+ isNeedAddComm);
					if (isNeedAddComm) {
						checkItemActionId++;
						String question = xmlPullParser
								.getAttributeValue(null, "name");
						String type = xmlPullParser.getAttributeValue(null,
								"type");

						Log.i("lujingang", "checkitem add name=" + question + "type=" + type );

						checkItem = new CheckItem();
						checkItem.setQuestion(question);
						checkItem.setType(type);
					} else {
						checkItem = null;
					}

				} else if (xmlPullParser.getName().equals("option")) {
					// Options attach to the current item only when that item belongs to an
					// accepted building.
					String name = xmlPullParser.getAttributeValue(null,
							"name");
					String id = xmlPullParser.getAttributeValue(null, "id");
					Option option = new Option();
					option.setId(id);
					option.setName(name);
					option.setChoosed(false);
					if (checkItem != null) {
						checkItem.getOptions().add(option);
					}
				} else if (xmlPullParser.getName().equals("communication")) {
					// Communications are collected whatever the building; one appearing before any
					// action fails because communications is still null.
					String id = "" + xmlPullParser.getAttributeValue(null, "id");
					String name = "" + xmlPullParser.getAttributeValue(null, "name");
					Communication communication = new Communication();
					communication.setId(id);
					communication.setName(name);
					Log.i("lujingang", "communication name=" + name);
					communications.add(communication);
				} else if ("disasters".equals(xmlPullParser.getName())) {
					// Records the url of the "disasters" root element.
					checklistUrl=xmlPullParser.getAttributeValue(null, "url");
				}
				break;
			case XmlPullParser.TEXT:
				break;
			case XmlPullParser.END_TAG:
				Log.i("lujingang", "END_TAG parser.getName()=" + xmlPullParser.getName());

				// Ending a disaster sorts its actions, adds its node to the result, and stores the
				// check-item and communication maps on its Disaster object.
				if (xmlPullParser.getName().equals("disaster")) {
					disasterNode.setPermissionRole(role);
					Log.i("lujingang", "disasterNode.title=" + disasterNode.getTitle());
					try {

						if (disasterNode.getChildNodes() != null&& disasterNode.getChildNodes().size() > 1) {
							Collections.sort(disasterNode.getChildNodes(),SortUtils.nodeComparator);
						}
					} catch (Exception e) {
					}

					returnRoleTreeNodes.add(disasterNode);
					// Only disasters with at least one counted action get their level-0 node kept.
					if (checklistActionCount != 0) {
						nodeChilds.add(checklistDisasterNode);
					}

					disaster.setDisasterPosition(disasterId);
					disaster.setQuestionStrings(checkItemsMap);
					disaster.setCommMap(communicationMap);
					disasterChilds.add(disaster);
					disasterId++;
				} else if (xmlPullParser.getName().trim().equals("action")) {
					Log.i("lujingang", "readaction1"+ (checkItems1.size() > 0)+ (checkItems2.size() > 0)+ (communications.size() > 0));
					// An action is kept only if it produced items. Building-specific items take
					// precedence: with 2 items for the user's building and 3 for "all building",
					// only the 2 are kept.
					if (checkItems1.size() > 0 || checkItems2.size() > 0) {
						Log.i("lujingang", "readaction2");
						if (checkItemActionId != 0) {
							actionNode.setActionId(actionId);
							checklistDisasterNode
									.addChild(actionNode);
							checklistActionCount++;
						}
						Log.i("lujingang", "readaction3");
						if (checkItems1.size() > 0) {
							checkItems.addAll(checkItems1);
						} else if (checkItems2.size() > 0) {
							checkItems.addAll(checkItems2);
						}
						Log.i("lujingang", "action=" + action
								+ "checkItems.size=" + checkItems.size()
								+ "actionId=" + actionId);
						// The key joins the trimmed action type with its index, e.g. "Evacuate1".
						checkItemsMap.put(action.trim() + actionId,
								checkItems);

						Log.i("lujingang","add communication action=" + action+ "actionId=" + actionId + "communications.size="+ communications.size() + "key="+ (action.trim()+ actionId));

						communicationMap.put(action.trim()+ actionId,communications);

						// The same action node object is added to both the level-0 and the level-1
						// disaster nodes.
						disasterNode.addChild(actionNode);
					}
				} else if (xmlPullParser.getName().equals("checkitem")) {
					Log.i("lujingang", "end checkitem building="+ building + (building.trim().toLowerCase().equals("all building")) + (checkItem != null));
					// Routes the finished item by its building: user's building to checkItems1,
					// "all building" to checkItems2.
					if (checkItem != null) {
						if (building
								.trim()
								.toLowerCase()
								.equals(("" + BusinessConstants.building)
										.toLowerCase())) {
							checkItems1.add(checkItem);
						} else if (building.trim().toLowerCase()
								.equals("all building")) {
							checkItems2.add(checkItem);
						}
					}
				}
				break;
			}
			xmlEventType = xmlPullParser.next();
		}
		Log.i("lujingang", "disasterMaps role=" + role + "tempdDisastersList="+ disasterChilds.size());
		// Replaces the role's entry, keyed by lowercased but untrimmed role.
		disasterMaps.put(("" + role).toLowerCase(), disasterChilds);

		Log.i("lujingang", "handler=null mainactivity handler12");
		
		try {
			if (returnRoleTreeNodes.size() > 1) {
				Collections.sort(returnRoleTreeNodes,
						SortUtils.nodeComparator);
			}
		} catch (Exception e) {
		}

		// Attaches the new disaster nodes to the first role node whose trimmed lowercase title
		// matches the role.
		for (int i = 0; i < checklistRoleTreeNodes.size(); i++) {
			if (checklistRoleTreeNodes.get(i).getTitle().trim().toLowerCase()
					.equals(("" + role).trim().toLowerCase())) {
				Log.i("lujingang",
						"add roleTreenode mainactivity handler12 list.size="
								+ returnRoleTreeNodes.size());
				checklistRoleTreeNodes.get(i).setChildNodes(
						returnRoleTreeNodes);
				break;
			}
		}

		readOtherChecklistState = 1;

		Log.i("lujingang", "readFinished2");
		return returnRoleTreeNodes;
	}

	public List<TreeNode> readEmergencyXmlData(
			FileInputStream emergencyXmlFile, String role) throws Exception {
		return readEmergencyXmlData_V3_0(emergencyXmlFile, role);
	}

	/**
	 * Reads the cached blob keyed by the account alone; null when there is no context.
	 */
	public byte[] getDisasterByteData() {
		if (com.zallania.jalsatec.utils.Constants.mContext != null) {
			DisasterDataBase disasterDataBase = new DisasterDataBase(
					com.zallania.jalsatec.utils.Constants.mContext);
			byte[] data = disasterDataBase
					.findDisaster(com.zallania.jalsatec.utils.Constants.account);
			return data;
		}
		return null;
	}

	/**
	 * Key is account plus role exactly as passed, without the lowercasing that
	 * initReadLocalEmergency applies.
	 */
	public byte[] getDisasterByteDataByRole(String role) {
		if (com.zallania.jalsatec.utils.Constants.mContext != null) {
			DisasterDataBase disasterDataBase = new DisasterDataBase(
					com.zallania.jalsatec.utils.Constants.mContext);
			byte[] data = disasterDataBase
					.findDisaster(com.zallania.jalsatec.utils.Constants.account
							+ role);
			return data;
		}
		return null;
	}

	/**
	 * 读取map信息
	 * 
	 * @param mapXmlFile map信息文件
	 * @throws Exception
	 */
	public void readMapData(FileInputStream mapXmlFile) throws Exception {

		// Parses a map XML: each unit becomes a root node whose needUpdate comes from mapUrls,
		// each map becomes a child node, and a missing local image sets
		// EvacutionActivity.isChanged. At a unit's end tag its children are sorted, its expanded
		// state is carried over from the previous node, and it replaces the unit's entry in
		// mapTreeNodes.
		TreeNode rootTreeNode = null;
		TreeNode mapTreeNode = null;

		XmlPullParser xmlPullParser = Xml.newPullParser();
		xmlPullParser.setInput(mapXmlFile, "UTF-8");

		int xmlEventType = xmlPullParser.getEventType();

		while (xmlEventType != XmlPullParser.END_DOCUMENT) {
			switch (xmlEventType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				if (xmlPullParser.getName().equals("unit")) {
					String name = xmlPullParser.getAttributeValue(null, "name");
					String id = xmlPullParser.getAttributeValue(null, "id");
					rootTreeNode = new TreeNode(name);
					rootTreeNode.setHasChild(true);
					rootTreeNode.setHasParent(true);
					rootTreeNode.setLevel(0);
					rootTreeNode.setIsDirectory(true);
					rootTreeNode.setSchoolId(id);

					// needUpdate is true only when the unit has a feed entry not yet marked
					// readed.
					MyXml myXml = mapUrls.get("" + id);
					if (myXml != null && !myXml.isReaded()) {
						rootTreeNode.setNeedUpdate(true);
					} else {
						rootTreeNode.setNeedUpdate(false);
					}
				} else if (xmlPullParser.getName().equals("map")
						&& rootTreeNode != null) {
					String id = xmlPullParser.getAttributeValue(null, "id");
					String url = xmlPullParser.getAttributeValue(null, "url");
					if (id == null) {
						id = "";
					}
					String mapName = "";
					if (url != null) {
						mapName = url.substring(url.lastIndexOf("/") + 1);
					} else {
						url = "";
					}
					if (mapName == null) {
						mapName = "";
					}
					mapTreeNode = new TreeNode(id);
					mapTreeNode.setHasChild(false);
					mapTreeNode.setHasParent(true);
					mapTreeNode.setLevel(1);
					mapTreeNode.setIsDirectory(false);
					mapTreeNode.setMapName(mapName);
					mapTreeNode.setFatherName(rootTreeNode.getSchoolId());
					mapTreeNode.setMapUrl(url);

					// Map elements outside a unit are ignored because rootTreeNode is still null.
					rootTreeNode.addChild(mapTreeNode);

					if (url != null && !url.trim().equals("")) {
						try {
							mapName = mapName.replace("%20", "_");
							File fileName = new File(
									com.zallania.jalsatec.utils.Constants
											.getSDPath()
											+ "/JalsaTec/"
											+ com.zallania.jalsatec.utils.Constants.account
											+ "/organization/"
											+ com.zallania.jalsatec.utils.Constants.account
											+ "/map/" + mapName);
							if (!fileName.exists()) {
								EvacutionActivity.isChanged = true;
							}
						} catch (Exception e) {
						}
					}
				}
				break;
			case XmlPullParser.TEXT:
				break;
			case XmlPullParser.END_TAG:
				// A unit element needs an id: ConcurrentHashMap rejects null keys, and the
				// resulting exception ends the parse.
				if (rootTreeNode != null && xmlPullParser.getName().equals("unit")) {
					if (rootTreeNode != null && rootTreeNode.getChildNodes() != null && rootTreeNode.getChildNodes().size() > 1) {
						Collections.sort(rootTreeNode.getChildNodes(),
								SortUtils.nodeComparator);
					}
					TreeNode oldTreeNode = mapTreeNodes.get(rootTreeNode
							.getSchoolId());
					// Keeping the expanded state stops a refresh from collapsing a unit the user
					// has open.
					if (oldTreeNode != null && oldTreeNode.isExpanded()) {
						rootTreeNode.setExpanded(true);
					}

					mapTreeNodes.put(rootTreeNode.getSchoolId(), rootTreeNode);
					if (EvacutionActivity.handler != null) {
						EvacutionActivity.handler.sendEmptyMessage(3);
					}
				}
				break;
			}
			xmlEventType = xmlPullParser.next();
		}
	}

	/**
	 * Parses one unit's map XML on a new thread. On failure it clears the stored "map_" version
	 * and marks the unit's feed entry unread, so the next master-list parse sees a version
	 * mismatch and readMapXml counts it as changed.
	 */
	public void readMapXmlByPull(final FileInputStream fileInputStream,
			final String uintId) {
		new Thread() {
			@Override
			public void run() {
				// A null stream ends the thread without touching any state.
				if (fileInputStream == null) {
					return;
				}
				try {
					Log.i("lujingang", "readMapXmlByPull  unitId=" + uintId);
					readMapData(fileInputStream);
					if (EvacutionActivity.handler != null) {
						EvacutionActivity.handler.sendEmptyMessage(3);
					}
				} catch (Exception e) {
					try {
						if (com.zallania.jalsatec.utils.Constants.mContext != null) {
							SharedPreferences sharedPreferences = com.zallania.jalsatec.utils.Constants.mContext
									.getSharedPreferences(
											"xml"+ com.zallania.jalsatec.utils.Constants.account,
											Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = sharedPreferences.edit();
							editor.putString("map_" + uintId, "");
							editor.commit();

							MyXml sMyXml = mapUrls.get("" + uintId);
							if (sMyXml != null) {
								sMyXml.setReaded(false);
								mapUrls.put("" + uintId, sMyXml);
							}
						}
					} catch (Exception e2) {
					}
				}
				super.run();
			}
		}.start();
	}

	/**
	 * Scans xml/map on a new thread and parses every file there into mapTreeNodes, with localMap
	 * false during the scan and true afterwards.
	 */
	public void readMapXmlByPull() {

		new Thread() {
			public void run() {
				localMap = false;

				File file = new File(Constants.getSDPath() + "/JalsaTec/"
						+ Constants.account + "/organization/"
						+ Constants.account + "/xml/map");
				if (file.exists()) {
					File[] files = file.listFiles();
					// If the folder cannot be listed the thread returns and localMap stays false.
					if (files == null) {
						return;
					}
					for (File file3 : files) {
						if (file3.exists() && file3.isFile()) {
							try {
								String dirName = file3.getName();
								// The unit id is the name before ".xml": "U12.xml" gives "U12"; a
								// name without ".xml" throws here and the file is skipped.
								String id = dirName.substring(0,
										dirName.indexOf(".xml")).trim();

								FileInputStream fin = new FileInputStream(
										file3);
								try {
									readMapData(fin);
								} catch (Exception e) {
									isReadLocalMapXmlError = true;
									try {
										if (Constants.mContext != null) {
											SharedPreferences sp = Constants.mContext
													.getSharedPreferences("xml"
															+ Constants.account,
															Context.MODE_PRIVATE);
											SharedPreferences.Editor editor = sp.edit();
											// An int is stored under a key that other code reads
											// as a string. In readLocalEmgListXml that getString
											// sits in a try, so the ClassCastException leaves the
											// old version empty and the map counts as needing an
											// update.
											int map_versionValue = -1;
											editor.putInt("map_" + id,
													map_versionValue);
											editor.commit();

											MyXml tempMyXml = mapUrls.get(id
													+ "");
											if (tempMyXml != null) {
												tempMyXml.setReaded(false);
												mapUrls.put(id + "", tempMyXml);
											}
										}
									} catch (Exception e1) {
									}
									e.printStackTrace();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

					}
				}
				localMap = true;

				super.run();

			}

		}.start();

	}

	/**
	 * Deserialises a byte array produced by Java object serialization; malformed data or unknown
	 * classes throw.
	 */
	public Object byteArrayToObject(byte[] bytes) throws Exception {
		ObjectInputStream oin = new ObjectInputStream(new ByteArrayInputStream(
				bytes));
		Object object = oin.readObject();
		oin.close();
		return object;
	}

	/**
	 * Deletes a file or a directory tree depth-first, removing each directory after its children.
	 */
	private void deleteFileDirSafely(File file) {
		if (file.isFile()) {
			deleteFileSafely(file);
			return;
		}

		if (file.isDirectory()) {
			File[] childFiles = file.listFiles();
			if (childFiles == null || childFiles.length == 0) {
				deleteFileSafely(file);
				return;
			}

			for (int i = 0; i < childFiles.length; i++) {
				deleteFileDirSafely(childFiles[i]);
			}
			deleteFileSafely(file);
		}
	}

	/**
	 * Renames the file to its parent folder plus the current millis, then deletes the renamed
	 * path, returning the delete result. If the rename fails, for example because the file is
	 * missing, the renamed path does not exist and the result is false. Example: ".../map/U1.xml"
	 * becomes ".../map/<millis>" before deletion.
	 */
	public static boolean deleteFileSafely(File file) {
		if (file != null) {
			String tmpPath = file.getParent() + File.separator
					+ System.currentTimeMillis();
			File tmp = new File(tmpPath);
			file.renameTo(tmp);
			return tmp.delete();
		}
		return false;
	}

	/**
	 * Brings the master list up to date on a new thread. If the stored "emg_list" version equals
	 * the requested one and the file exists, it waits for any running parse and reads the local
	 * copy. Otherwise it downloads to a millis-named temp file, retrying up to three attempts in
	 * total, renames it to emg_list.xml, stores the version, waits for any running parse and reads
	 * it.
	 */
	public void downEmgListXml(final int count, final String emg_list_version,
			final String downloadurl) {

		new Thread() {
			public void run() {

				File f = new File(Constants.getSDPath() + "/JalsaTec/"
						+ Constants.account + "/organization/"
						+ Constants.account + "/xml");
				if (!f.exists()) {
					f.mkdirs();
				}

				SharedPreferences sp = Constants.mContext
						.getSharedPreferences("xml" + Constants.account,
								Context.MODE_PRIVATE);

				String oldversion = sp.getString("emg_list", "");

				File file_local = new File(Constants.getSDPath() + "/JalsaTec/"
						+ Constants.account + "/organization/"
						+ Constants.account + "/xml/emg_list.xml");

				MyLog.write("devlog", "downEmgListXml oldversion="
						+ oldversion + "emg_list_version=" + emg_list_version
						+ file_local.exists());

				// same version already stored: read the local copy, download again only if that fails
				if (emg_list_version.equals("" + oldversion)
						&& file_local.exists()) {

					// Waits while another parse is running and the app is active; an inactive app
					// skips the wait.
					while (isReadingEmglist && Constants.isActive) {
						try {
							sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					try {
						FileInputStream finemg = new FileInputStream(new File(
								Constants.getSDPath()
										+ "/JalsaTec/"
										+ Constants.account
										+ "/organization/" + Constants.account
										+ "/xml/emg_list.xml"));
						// readLocalEmgListXml catches its own exceptions, so in practice only a
						// failure to open the file falls through to the download below.
						readLocalEmgListXml(finemg);
						return;
					} catch (XmlPullParserException e) {
						// A parse error clears the stored version so the download below also
						// replaces the file.
						SharedPreferences.Editor editor = sp.edit();
						String current_version = "";
						editor.putString("emg_list", current_version);
						editor.commit();
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				InputStream in = openConn(downloadurl);
				if (in == null) {
					MyLog.write("devlog", "downEmgListXml (in == null)");
					return;
				}

				byte[] buf = new byte[200];
				int len = 0;

				// A millis-based temp name keeps a partial download from overwriting emg_list.xml.
				String tempFile = Constants.getSDPath() + "/JalsaTec/"
						+ Constants.account + "/organization/"
						+ Constants.account + "/xml/"
						+ System.currentTimeMillis() + ".xml";
				File file = new File(tempFile);
				try {
					fo = new FileOutputStream(file);
					while ((len = in.read(buf)) != -1) {
						fo.write(buf, 0, len);
					}
				} catch (Exception e) {
					MyLog.write("devlog",
							"downEmgListXml error=" + e.toString());

					try {
						if (file.exists()) {
							deleteFileSafely(file);
						}
					} catch (Exception ex) {
					}
					try {
						if (fo != null) {
							fo.close();
						}
						if (in != null) {
							in.close();
						}
					} catch (Exception ifw) {
						ifw.printStackTrace();
					}

					// retry on the first and second attempt
					if (count == 1 || count == 2) {
						try {
							sleep(2000);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						// The retry runs on a new thread; this one returns.
						downEmgListXml(count + 1, emg_list_version,
								downloadurl);
						return;
					}
					e.printStackTrace();
					return;
				}
				try {
					fo.flush();
					in.close();
					fo.close();
				} catch (Exception e) {
					e.printStackTrace();
					MyLog.write("devlog",
							"downEmgListXml error2=" + e.toString());
					return;
				}

				MyLog.write("devlog", "downEmgListXml3 isReadingEmglist="
						+ isReadingEmglist);

				file = new File(tempFile);
				// A non-empty temp replaces emg_list.xml and its version is recorded before it is
				// parsed.
				if (file.length() > 0 || file.length() == xmlSize) {// 下载成功
					File f_tem = new File(Constants.getSDPath()
							+ "/JalsaTec/" + Constants.account
							+ "/organization/" + Constants.account
							+ "/xml/emg_list.xml");
					file.renameTo(f_tem);
					if (Constants.mContext != null) {
						SharedPreferences sp_s = Constants.mContext
								.getSharedPreferences("xml"
										+ Constants.account, Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sp_s.edit();
						String current_version = emg_list_version;
						editor.putString("emg_list", current_version);
						editor.commit();
					}

					while (isReadingEmglist && Constants.isActive) {
						try {
							sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					MyLog.write("devlog", "downEmgListXml3");
					try {
						FileInputStream finemg = new FileInputStream(new File(
								Constants.getSDPath()
										+ "/JalsaTec/"
										+ Constants.account
										+ "/organization/" + Constants.account
										+ "/xml/emg_list.xml"));
						readLocalEmgListXml(finemg);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				super.run();
			}

		}.start();

	}

	/**
	 * Reads the master list and applies it. It loads management scope, waits for profile and scope
	 * replies, then parses roles (contacts and checklist), roster units, map units, contacts,
	 * disasters, workspace and sponsor. Afterwards it publishes report nodes, prunes roster rows
	 * and absence, roster, permission and map files that are no longer listed, rebuilds the
	 * checklist role nodes, and reads maps, contacts and each role's checklist. All exceptions are
	 * swallowed; isReadingEmglist is true for the duration.
	 */
	public void readLocalEmgListXml(FileInputStream inputStream)
			throws XmlPullParserException, Exception {
		isReadingEmglist = true;
		try {
			if (Constants.mContext != null) {
				// A one-time request from settings to clear stored roster versions, so every
				// roster is compared as new.
				if (MySettingsActivity.isclearRosterVersiondata) {
					MySettingsActivity.isclearRosterVersiondata = false;
					new RosterDB(Constants.mContext)
							.clearSchoolVersion(Constants.account);
				}

				SharedPreferences preferences = Constants.mContext
						.getSharedPreferences("admin_scope"
								+ Constants.account, 0);
				// "range" selects the management type; "manageUnits" is a comma list: "U1,U2"
				// gives {U1: U1, U2: U2}.
				JNIMsgProxy.ManagenmentType = preferences.getInt("range",0);
				JNIMsgProxy.MyManagenmentUnits.clear();
				String manageunits = preferences.getString("manageUnits", "");
				MyLog.write("readLocalEmgListXml","manageunits="+manageunits+"JNIUtil.ManagenmentType="+JNIMsgProxy.ManagenmentType);
				if(!manageunits.equals("")){
					String[] mangeunis = manageunits.split(",");
					for(int k=0;k<mangeunis.length;k++){
						JNIMsgProxy.MyManagenmentUnits.put(mangeunis[k], mangeunis[k]);
					}
				}
			}

			List<TreeNode> readDirectorys = new ArrayList<>();
			// Outside emergency mode, waits up to about 8 seconds for the profile reply and then
			// up to about 5 for the scope reply, sleeping one more second once each flag appears.
			if (!BusinessMainActivity.isEmergency) {
				for (int zhen = 0; zhen < 8; zhen++) {
					if (JNIMsgProxy.is_profile_ext_res) {
						Thread.sleep(1000);
						break;
					}
					Thread.sleep(1000);
				}
				for (int zhen = 0; zhen < 5; zhen++) {
					if (JNIMsgProxy.isScopeRes) {
						Thread.sleep(1000);
						break;
					}
					Thread.sleep(1000);
				}
			}
			// If the disaster-detail screen's flag is set, it is cleared for 500 ms and then
			// restored; the loop below waits until other code clears it.
			if (JNIMsgProxy.flag.equals("DisasterDetailsActivity")) {
				JNIMsgProxy.flag = "";
				Thread.sleep(500);
				JNIMsgProxy.flag = "DisasterDetailsActivity";
			}
			while (JNIMsgProxy.flag.equals("DisasterDetailsActivity")) {
				Thread.sleep(200);
			}
			isNeedShowExternal = true;
			// Replaced with an empty list here; readMapXml iterates this list.
			JNIMsgProxy.mapUrlList = new ArrayList<>();
			newEmergencyMyXml = new ConcurrentHashMap<String, MyXml>();
			SharedPreferences preferen = Constants.mContext
					.getSharedPreferences("xml" + Constants.account, 0);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(inputStream, "UTF-8");
			int eventType = parser.getEventType();
			List<String> allRosterfiles = new ArrayList<String>();
			List<String> allMapfiles = new ArrayList<String>();
			List<String> roleNames = new ArrayList<String>();
			// The user's own unit id, stored in preferences; roster and map filters compare
			// against it.
			JNIMsgProxy.unitId = preferen.getString("unitId", "");
			List<TreeNode> disasterNodes = new ArrayList<TreeNode>();
			int disasterPosition = 0;
			TreeNode node = null;
			if (exitsMapUrls != null) {
				exitsMapUrls.clear();
			}
			permissionCheckList.clear();
			allOtherRoleTimestamp = "";
			// Section flags: a role inside contacts is a contact role, otherwise a checklist role;
			// a unit inside roster is a roster unit, inside maps a map unit.
			boolean tagContacts = false, tagRoster = false, tagMaps = false;
			MyLog.write("lujingang", "readLocalEmgListXml");
			isRosterNeedUpdate = false;
			ConcurrentHashMap<String, TreeNode> stringTreeNodeHashMap = new ConcurrentHashMap<>();
			String allOtherRoleUrl = "";
			String emergency_contact_version = "";
			String emergency_contact_url = "";
			// permission list of the current user's role
			String[] permissionItems = null;
			// Pull parser loop; each START_TAG and END_TAG is dispatched by tag name.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						Log.i("lujingang", "parser="+parser.getName());
						// The district tag carries the list version and restarts the map feed
						// table.
						if (parser.getName().equals("district")) {
							emg_list_version = parser.getAttributeValue(null,
									"timestamp");
							mapUrls = new ConcurrentHashMap<String, MyXml>();
						}else if(parser.getName().equals("checklist")){

						}else if (parser.getName().equals("role")) {
							// Inside contacts, role ids name roles allowed to see the contacts.
							if (tagContacts) {
								try {
								String role = parser
										.getAttributeValue(null, "id");
								roleNames.add(("" + role).toLowerCase());
								} catch (Exception e) {Log.i("lujingang","readlocalEmgList.xml\trolr error="+e.toString()+e.getMessage());}
							} else {
								// Outside contacts, a role tag describes one checklist file: url,
								// timestamp and the comma list of other roles this role may see.
								try {
								String timestamp = parser.getAttributeValue(
										null, "timestamp");
								String url = parser.getAttributeValue(null,
										"url");
								String role = parser.getAttributeValue(null, "id");
								String permission = parser.getAttributeValue(
										null, "permission")
										+ "";
								// The All Other Roles url and timestamp are remembered untrimmed
								// for the fallback check at the checklist end tag.
								if (role != null
										&& role.trim().toLowerCase()
												.equals("All Other Roles".trim().toLowerCase())) {
									allOtherRoleTimestamp = timestamp;
									allOtherRoleUrl = url;
								}
								if (timestamp == null) {
									timestamp = "";
								} else {
									timestamp = timestamp.trim();
								}
								if (url == null) {
									url = "";
								} else {
									url = url.trim();
								}
								if (role == null) {
									role = "";
								} else {
									role = role.trim();
								}

								Log.i("lujingang", "role="+role+"url="+url+"permission="+permission);
								MyXml myXml = new MyXml();
								myXml.setUrl(url);
								myXml.setVersion(timestamp);
								myXml.setRole(role);
								newEmergencyMyXml.put(
										role.trim().toLowerCase(), myXml);
								// The user's own role supplies the permission list:
								// "Teacher,Nurse" splits into ["Teacher", "Nurse"].
								if (("" + BusinessConstants.role).trim()
										.toLowerCase()
										.equals(role.trim().toLowerCase())) {
									permissionItems = permission.split(",");
								}
								// Only once personal info has arrived or in emergency mode does
								// the user's own role set the change flag, when its stored version
								// differs or its file is missing.
								if (BackGroundService.is_personal_info_get_res
										|| BusinessMainActivity.isEmergency) {
									if (BusinessConstants.role != null
											&& BusinessConstants.role.toLowerCase()
													.equals(role.toLowerCase())) {
										Log.i("lujingang","isEmergencyChanged0timestamp="+timestamp);
										String oldEmergencyVersion = "";
										try {
											Log.i("lujingang","isEmergencyChanged 1 role="+role);
											oldEmergencyVersion = preferen.getString("permission_"+ role.toLowerCase(),"");
											Log.i("lujingang","isEmergencyChanged 2 role="+role+"oldEmergencyVersion="+oldEmergencyVersion);
										} catch (Exception e) {Log.i("lujingang","isEmergencyChanged 3 e="+e.toString()+e.getMessage());}
										String xmlname = url.substring(url.lastIndexOf("/")+1);
										File file = new File(Constants
												.getSDPath()
												+ "/JalsaTec/"
												+ Constants.account
												+ "/organization/"
												+ Constants.account
												+ "/xml/permission/" + xmlname);
										if (!oldEmergencyVersion.equals(timestamp) || !file.exists()) {
											Log.i("lujingang","isEmergencyChanged=true oldEmergencyVersion="+oldEmergencyVersion+"newver="+timestamp
													+"file.exists()="+file.exists()+"path="+file.getAbsolutePath());
											MyLog.write("ReadXml", "JNIUtil.isEmergencyChanged=true 3287");
											JNIMsgProxy.isEmergencyChanged = true;
										}

									}
								}
								} catch (Exception e) {Log.i("lujingang","readlocalEmgList.xml\trolr error="+e.toString()+e.getMessage());}
							}
						}else if (parser.getName().equals("roster")) {
							Log.i("lujingang","parser.tag=roster");
							tagRoster = true;
						}else if (parser.getName().equals("unit")) {
							// Missing attributes become "", and each is trimmed before use.
							String timestamp = parser.getAttributeValue(null,"timestamp");
							String url = parser.getAttributeValue(null, "url");
							String schoolId = parser.getAttributeValue(null,"id");
							String schoolName = parser.getAttributeValue(null,"name");
							if (timestamp == null) {
								timestamp = "";
							} else {
								timestamp = timestamp.trim();
							}
							if (url == null) {
								url = "";
							} else {
								url = url.trim();
							}
							if (schoolId == null) {
								schoolId = "";
							} else {
								schoolId = schoolId.trim();
							}
							if (schoolName == null) {
								schoolName = "";
							} else {
								schoolName = schoolName.trim();
							}
							MyXml xmlinfo = new MyXml();
							xmlinfo.setSchoolId(schoolId);
							xmlinfo.setSchoolName(schoolName);
							xmlinfo.setUrl(url);
							xmlinfo.setVersion(timestamp);
							if (tagRoster) {
								Log.i("lujingang", "allRosterfiles.add schoolId="+schoolId+"isEmergency="+ BusinessMainActivity.isEmergency+
										"url="+url);
								MyLog.write("ReadXml ReadLocalEmglist3417",
										"schoolName="+schoolName+"schoolId="+schoolId+"JNIUtil.unitId="+JNIMsgProxy.unitId
												+"BusinessConstants.rosterPermission="+BusinessConstants.rosterPermission
												+"schoolId="+schoolId
												+"userId="+BusinessLoginActivity.shorNum
												+"ispermissiont="+(JNIMsgProxy.MyManagenmentUnits.get(schoolId)==null)
												+"JNIUtil.ManagenmentType="+JNIMsgProxy.ManagenmentType+"isemergency="+
												BusinessMainActivity.isEmergency);
								boolean isContinue = false;
								// With roster permission 3 and management type 1, units outside
								// the managed set have their roster rows deleted and are skipped.
								if(BusinessConstants.rosterPermission == 3) {
									if(JNIMsgProxy.ManagenmentType == 1) {
										if(JNIMsgProxy.MyManagenmentUnits.get(schoolId) == null) {
											MyLog.write("ReadXml ReadLocalEmglist3238", "schoolId="+schoolId);
											new RosterDB(Constants.mContext).deleteSchoolDB(Constants.account, schoolId);
											isContinue = true;
										}
									}
								}else if(!schoolId.equals(JNIMsgProxy.unitId)) {
									// For other permissions, a unit other than the user's own must
									// appear in the "permissionRosterUnit" comma list;
									// String.contains matches the id as a substring of that list.
									SharedPreferences preferences = Constants.mContext.getSharedPreferences("roster_permission" + Constants.account,0);
									String permissionschoolids = preferences.getString("permissionRosterUnit","");
									MyLog.write("ReadXml ReadLocalEmglist3258", "permissionRosterUnit="+permissionschoolids);
									if(!permissionschoolids.contains(schoolId)) {
										new RosterDB(Constants.mContext).deleteSchoolDB(Constants.account, schoolId);
										isContinue = true;
									}
								}

								// Permission 0 removes every stored school for the account instead
								// of recording units.
								if (!isContinue && BusinessConstants.rosterPermission != 0) {
									allRosterfiles.add(schoolId + "");
									RosterDB rosterDB = new RosterDB(Constants.mContext);
									String oldRosterFileVersion = rosterDB.getMySchoolFileVersion(schoolId,Constants.account);
									String newRosterPath = Constants.getSDPath() + "/JalsaTec/"
											+ Constants.account + "/organization/"
											+ Constants.account + "/xml/roster/" + schoolId + ".xml";
									File rosterFile = new File(newRosterPath);
									boolean isExitSchoolRosterDB = rosterDB.isExitSchool(schoolId,Constants.account);
									MyLog.write("ReadLocalEmgList", "rosterFile.exists()=" + rosterFile.exists() + "oldRosterFileVersion=" +
											oldRosterFileVersion + "version=" + timestamp + "isExitSchoolRosterDB=" + isExitSchoolRosterDB);
									// With a file on disk the comparison uses the file version:
									// changed and known updates the row with "no need update" day
									// markers, changed and unknown inserts it, unchanged and known
									// refreshes only its permission flag.
									if (rosterFile.exists()) {
										if ((oldRosterFileVersion == null || !oldRosterFileVersion.equals(timestamp)) && isExitSchoolRosterDB) {
											isRosterNeedUpdate = true;
											TreeNode newRoster = new TreeNode(schoolName);
											newRoster.setSchoolId(schoolId);
											newRoster.setHasChild(true);
											newRoster.setDirectory(true);
											newRoster.setLevel(0);
											newRoster.setRosterUrl(url);
											newRoster.setIsDirectory(true);
											newRoster.setVersion(timestamp);
											newRoster.setPermission(false);

											// A unit gets the permission flag only when roster
											// permission is not 3, it is not the user's unit, and
											// it appears in the permitted list.
											if (((BusinessConstants.rosterPermission != 3) && (!schoolId.equals(JNIMsgProxy.unitId))) &&
													Constants.mContext.getSharedPreferences("roster_permission" + Constants.account, 0)
															.getString("permissionRosterUnit", "").contains(schoolId)) {
												newRoster.setPermission(true);
											}
											newRoster.setMyDays("no need update");
											newRoster.setDayAlains("no need update");
											rosterDB.updateSchool(newRoster,Constants.account);
										}else if ((oldRosterFileVersion == null || !oldRosterFileVersion.equals(timestamp)) && !isExitSchoolRosterDB) {
											isRosterNeedUpdate = true;
											TreeNode newRoster = new TreeNode(schoolName);
											newRoster.setSchoolId(schoolId);
											newRoster.setHasChild(true);
											newRoster.setDirectory(true);
											newRoster.setLevel(0);
											newRoster.setRosterUrl(url);
											newRoster.setIsDirectory(true);
											newRoster.setVersion(timestamp);
											newRoster.setPermission(false);
											if (((BusinessConstants.rosterPermission != 3)&& (!schoolId.equals(JNIMsgProxy.unitId))) &&
													Constants.mContext.getSharedPreferences("roster_permission" + Constants.account, 0)
															.getString("permissionRosterUnit", "").contains(schoolId)) {
												newRoster.setPermission(true);
											}
											rosterDB.insertSchool(newRoster, Constants.account);
										}else {
											if (isExitSchoolRosterDB) {
												TreeNode newRoster = new TreeNode(schoolName);
												newRoster.setPermission(false);
												if (((BusinessConstants.rosterPermission != 3) && (!schoolId.equals(JNIMsgProxy.unitId)))
														&& Constants.mContext.getSharedPreferences("roster_permission" + Constants.account, 0)
																.getString("permissionRosterUnit", "").contains(schoolId)) {
													newRoster.setPermission(true);
												}
												newRoster.setSchoolId(schoolId);
												rosterDB.updateSchoolPermission(newRoster,Constants.account);
											}
										}
									} else {
										// Without a file, the version last read is compared
										// instead, with the same update, insert and
										// permission-only cases.
										String oldRosterReadedVersion = rosterDB.getMySchoolReadedVersion(schoolId,Constants.account);
										Log.i("lujingang", "readLocalEmgList oldRosterReadedVersion=" + oldRosterReadedVersion);
										if (!oldRosterReadedVersion.equals(timestamp) && isExitSchoolRosterDB) {
											isRosterNeedUpdate = true;
											TreeNode newRoster = new TreeNode(schoolName);
											newRoster.setSchoolId(schoolId);
											newRoster.setHasChild(true);
											newRoster.setDirectory(true);
											newRoster.setLevel(0);
											newRoster.setRosterUrl(url);
											newRoster.setIsDirectory(true);
											newRoster.setVersion(timestamp);
											newRoster.setPermission(false);

											if (((BusinessConstants.rosterPermission != 3) && (!schoolId.equals(JNIMsgProxy.unitId))) &&
													Constants.mContext.getSharedPreferences("roster_permission" + Constants.account, 0)
															.getString("permissionRosterUnit", "").contains(schoolId)) {
												newRoster.setPermission(true);
											}
											newRoster.setMyDays("no need update");
											newRoster.setDayAlains("no need update");
											rosterDB.updateSchool(newRoster,Constants.account);
										}else if (!oldRosterReadedVersion.equals(timestamp) && !isExitSchoolRosterDB) {
											isRosterNeedUpdate = true;
											TreeNode newRoster = new TreeNode(schoolName);
											newRoster.setSchoolId(schoolId);
											newRoster.setHasChild(true);
											newRoster.setDirectory(true);
											newRoster.setLevel(0);
											newRoster.setRosterUrl(url);
											newRoster.setIsDirectory(true);
											newRoster.setVersion(timestamp);
											newRoster.setPermission(false);
											if (((BusinessConstants.rosterPermission != 3)&& (!schoolId.equals(JNIMsgProxy.unitId))) &&
													Constants.mContext.getSharedPreferences("roster_permission" + Constants.account, 0)
															.getString("permissionRosterUnit", "").contains(schoolId)) {
												newRoster.setPermission(true);
											}
											rosterDB.insertSchool(newRoster,Constants.account);
										} else {
											if (isExitSchoolRosterDB) {
												TreeNode newRoster = new TreeNode(schoolName);
												newRoster.setPermission(false);
												if (((BusinessConstants.rosterPermission != 3) && (!schoolId.equals(JNIMsgProxy.unitId)))
														&& Constants.mContext.getSharedPreferences("roster_permission" + Constants.account, 0)
																.getString("permissionRosterUnit", "").contains(schoolId)) {
													newRoster.setPermission(true);
												}
												newRoster.setSchoolId(schoolId);
												rosterDB.updateSchoolPermission(newRoster,Constants.account);
											}
										}
									}
								} else if (!isContinue) {
									// Reached with permission 0; deletes all school rows of the
									// account.
									new RosterDB(Constants.mContext).deleteAllSchoolDB(Constants.account);
								}
							}else if (tagMaps) {
								// Maps are skipped in emergency mode. mapAccess 1 with management
								// type 1 keeps only managed units, mapAccess 0 keeps only the
								// user's own unit, and other values keep every unit.
								boolean isContinue = BusinessMainActivity.isEmergency;
								// 只保留自己有管理权限的地图
								if (BusinessConstants.mapAccess == 1) {
									if (JNIMsgProxy.ManagenmentType == 1) {
										if (JNIMsgProxy.MyManagenmentUnits.get(schoolId) == null) {
											isContinue = true;
										}
									}
								}else if (BusinessConstants.mapAccess == 0) {
									if(!schoolId.equals(JNIMsgProxy.unitId)) {
										isContinue = true;
									}
								}

								if (!isContinue) {
									allMapfiles.add(schoolId);
									String oldMapVersion = "";
									try {
										oldMapVersion = preferen.getString("map_"+schoolId, "");
									} catch (Exception e1) {}
									//判断地图是否需要更新
									Log.i("lujingang", "schoolId="+schoolId+"oldMapVersion="+oldMapVersion+"newMapVersion="+timestamp);
									// Candidate node for units that have no tree node yet.
									TreeNode schoolMapNode = new TreeNode(schoolName);
									schoolMapNode.setSchoolId(schoolId);
									schoolMapNode.setHasChild(true);
									schoolMapNode.setDirectory(true);
									schoolMapNode.setLevel(0);
									schoolMapNode.setIsDirectory(true);
									schoolMapNode.setVersion(timestamp);

									String mapPath = Constants.getSDPath() + "/JalsaTec/"
											+ Constants.account + "/organization/"
											+ Constants.account + "/xml/map/" + schoolId + ".xml";
									File mapFile = new File(mapPath);

									TreeNode oldTreeNode = mapTreeNodes.get(schoolId);
									// A map needs updating when the stored version differs or the
									// unit's map XML is missing; its feed entry goes into mapUrls
									// for readMapXml to download, and an existing node is flagged
									// and given the new version.
									if (!(oldMapVersion.equals(timestamp)) || !mapFile.exists()) {
										//需要更新
										Log.i("lujingang", "mapadd="+url);
										mapUrls.put(schoolId + "", xmlinfo);
										schoolMapNode.setNeedUpdate(true);
										EvacutionActivity.isChanged = true;
										if(oldTreeNode != null){
											oldTreeNode.setNeedUpdate(true);
											oldTreeNode.setVersion(timestamp);
										}
									}else {
										// Current maps go into exitsMapUrls and are marked readed
										// in mapUrls, so readMapXml does not count them as
										// changed.
										if (oldMapVersion.equals(timestamp) && mapFile.exists()) {
											exitsMapUrls.put(schoolId + "", xmlinfo);
											xmlinfo.setReaded(true);
											mapUrls.put(schoolId + "", xmlinfo);
										}else {
											EvacutionActivity.isChanged = true;
											xmlinfo.setReaded(false);
											mapUrls.put(schoolId + "", xmlinfo);
										}
									}
									// Only units without an existing node get the new node in the
									// staging map that later replaces mapTreeNodes.
									if(oldTreeNode == null){
										stringTreeNodeHashMap.put(schoolId, schoolMapNode);
									}
								}
							}
						}else if (parser.getName().equals("maps")) {
							// Unit tags after this point are map units until the maps end tag.
							tagMaps = true;
						}else if (parser.getName().equals("contacts")) {
							// Records the contacts feed version and url; contact roles follow.
							String timestamp = parser.getAttributeValue(null,
									"timestamp");
							String url = parser.getAttributeValue(null, "url");
							if (timestamp == null) {
								timestamp = "";
							} else {
								timestamp = timestamp.trim();
							}
							if (url == null) {
								url = "";
							} else {
								url = url.trim();
							}
							emergency_contact_version = timestamp;
							emergency_contact_url = url;
							tagContacts = true;
						}else if (parser.getName().equals("disaster")) {
							// Disaster and action tags build the report-screen tree; an action
							// outside a disaster fails because node is null.
							String type = parser.getAttributeValue(null, "type");
							if (type == null) {
								type = "";
							} else {
								type = type.trim();
							}
							node = new TreeNode(type);
							node.setLevel(0);
							node.setIsDirectory(true);
							node.setHasChild(true);
							node.setDisasterPosition(disasterPosition);
						}else if (parser.getName().equals("action")) {
							String action = parser.getAttributeValue(null,"type");
							TreeNode actionNode = new TreeNode(action);
							actionNode.setLevel(1);
							actionNode.setIsDirectory(false);
							actionNode.setHasChild(false);
							actionNode.setFatherName(node.getTitle());
							actionNode.setDisasterPosition(disasterPosition);
							node.addChild(actionNode);
						}else if (parser.getName().equals("workspace")) {
							// A workspace tag without id keeps the previous workSpace.
							String str = parser.getAttributeValue(null, "id");
							Log.i("lujingang", "str="+str);
							if (str != null) {
								workSpace = str;
							}
						}else if (parser.getName().equals("sponsor")) {
							// The sponsor file is downloaded when missing or when its timestamp
							// differs from the stored "sponsor_xml"; otherwise the local copy is
							// parsed on a new thread.
							String url = parser.getAttributeValue(null, "url");
							String timestamp = parser.getAttributeValue(null, "timestamp");
							String oldTimeStamp = preferen.getString("sponsor_xml", "");
							String SDCARDPath = Constants.getSDPath() + "/JalsaTec/"
									+ Constants.account + "/organization/"
									+ Constants.account + "/xml/sponsor.xml";
							File sponsorFile = new File(SDCARDPath);
							if (!sponsorFile.exists() || !oldTimeStamp.equals(timestamp)) {
								downAdXml(url, timestamp, 1);
							}else {
								new Thread(){
									@Override
									public void run() {
										try {
											FileInputStream hs = new FileInputStream(
													new File(Constants.getSDPath()
															+ "/JalsaTec/"
															+ Constants.account
															+ "/organization/"
															+ Constants.account
															+ "/xml/sponsor.xml"));
											readLocalAdXml(hs);
										} catch (Exception e) {}
										super.run();
									}
								}.start();
							}

						}
					break;
					case XmlPullParser.END_TAG: // 结束元素事件
						// End tags close the roster and maps sections so later unit tags are
						// routed correctly.
						if (parser.getName().equals("roster")) {
							tagRoster = false;
						} else if (parser.getName().equals("maps")) {
							tagMaps = false;
						} else if (parser.getName().equals("disaster")) {
							// A finished disaster is counted, its actions sorted, and added to the
							// report list.
							disasterPosition++;
							if(node.getChildNodes() != null){
								int size = node.getChildNodes().size();
								if(size > 1){
									try {
										Collections.sort(node.getChildNodes(), SortUtils.nodeComparator);
									} catch (Exception e) {}
								}
							}
							disasterNodes.add(node);
						} else if (parser.getName().equals("checklist")) {
							// At the end of the checklist section, a user whose role has no
							// checklist but where All Other Roles exists sets the change flag if
							// that file's stored version differs or it is missing.
							Log.i("lujingang","newEmergencyMyXml.size="+newEmergencyMyXml.size());
							if (newEmergencyMyXml.get(("" + BusinessConstants.role).toLowerCase()) == null
										&& newEmergencyMyXml.get("All Other Roles".toLowerCase()) != null) {
								String oldEmergencyVersion = "";
								try {
									// The whole key is lowercased, giving "emergencyall other
									// roles".
									oldEmergencyVersion = preferen.getString("emergencyAll Other Roles".toLowerCase(),"");
								} catch (Exception e) {}
								String xmlname = allOtherRoleUrl.substring(allOtherRoleUrl.lastIndexOf("/") + 1);
								File file = new File(Constants.getSDPath()
										+ "/JalsaTec/" + Constants.account
										+ "/organization/" + Constants.account
										+ "/xml/permission/" + xmlname);
								Log.i("lujingang", "All Other Roles oldEmergencyVersion=" + oldEmergencyVersion
										+ "allOtherRoleTimestamp=" + allOtherRoleTimestamp + "file.exists()=" + file.exists());
								if (!oldEmergencyVersion.equals(allOtherRoleTimestamp) || !file.exists()) {
									MyLog.write("ReadXml","JNIUtil.isEmergencyChanged=true 3676");
									JNIMsgProxy.isEmergencyChanged = true;
								}
							}
							// Without a permission list, the user's role list is just its own
							// checklist, or All Other Roles when it has none.
							if (permissionItems == null || permissionItems.length <= 0) {
								List<MyXml> urls = new ArrayList<MyXml>();
								MyXml ownMyXml = newEmergencyMyXml.get(("" + BusinessConstants.role).toLowerCase());
								if (ownMyXml == null) {
									ownMyXml = newEmergencyMyXml.get("All Other Roles".toLowerCase());
								}
								if (ownMyXml != null) {
									urls.add(0, ownMyXml);
								}
								Log.i("lujingang", "permissionCheckList.put Constants.role="
										+ BusinessConstants.role + "urls.size=" + urls.size());
								permissionCheckList.put(("" + BusinessConstants.role).trim().toLowerCase(), urls);
							} else {
								Log.i("lujingang", "permissionItems.len=" + permissionItems.length);
								List<MyXml> urls = new ArrayList<MyXml>();
								try {
									// With a permission list, each permitted role that has a
									// checklist is added, setting the change flag when its file is
									// stale; then the user's own checklist is inserted first.
									// Example: role Teacher with "Nurse,Teacher" gives [Teacher,
									// Nurse, Teacher].
									for (int a = 0; a < permissionItems.length; a++) {
										Log.i("lujingang", "permissionItems[a]=" + permissionItems[a]);
										MyXml myXml = newEmergencyMyXml.get(("" + permissionItems[a]).toLowerCase());
										if (myXml != null) {
											String oldVersion = "";
											try {
												oldVersion = preferen.getString(("permission_" + myXml.getRole()).toLowerCase(), "");
											} catch (Exception e) {}
											String url = ("" + myXml.getUrl()).trim();
											String xmlname = url.substring(url.lastIndexOf("/") + 1);
											File file = new File(Constants.getSDPath()
													+ "/JalsaTec/" + Constants.account
													+ "/organization/" + Constants.account
													+ "/xml/permission/" + xmlname);
											if (!oldVersion.equals(myXml.getVersion()) || !file.exists()) {
												JNIMsgProxy.isEmergencyChanged = true;
											}
											urls.add(myXml);
										}
									}
									MyXml ownMyXml = newEmergencyMyXml.get(("" + BusinessConstants.role).toLowerCase());
									Log.i("lujingang", "ownMyXml==null" + (ownMyXml == null)
											+ "Constants.role=" + BusinessConstants.role);
									if (ownMyXml == null) {
										ownMyXml = newEmergencyMyXml.get("All Other Roles".toLowerCase());
									}
									if (ownMyXml != null) {
										urls.add(0, ownMyXml);
									}
								} catch (Exception e) {
									Log.i("lujingang", "error1=" + e.getMessage() + e.toString());
								}
								Log.i("lujingang", "permissionItems urls.len=" + urls.size()
										+ "  Constants.role+=" + BusinessConstants.role);
								permissionCheckList.put(("" + BusinessConstants.role).trim().toLowerCase(), urls);
							}
						} else if (parser.getName().equals("contacts")) {
							// At the contacts end tag the contacts feed is compared with the
							// stored version and local file.
							tagContacts = false;
							try {
								String oldEmergencyContactVersion = "";
								try {
									oldEmergencyContactVersion = preferen.getString("emergency_contact","");
								} catch (Exception e) {}

								String newEmergencyContactPath = Constants
										.getSDPath() + "/JalsaTec/"
										+ Constants.account + "/organization/"
										+ Constants.account
										+ "/xml/emergency_contact.xml";
								File file = new File(newEmergencyContactPath);
								newEmergencyContactXml.setUrl(emergency_contact_url);
								newEmergencyContactXml.setVersion(emergency_contact_version);
								Log.i("lujingang", "file.length()1="+file.length());
								// Changed when the version differs, or the file is missing or
								// empty.
								if (!oldEmergencyContactVersion.equals(emergency_contact_version)
										|| !file.exists() || (file.exists() && file.length() <= 0)) {
									Log.i("lujingang", "file.length()2="+file.length());
									isEmergencyContactChanged = true;
								}
								// When neither the user's role nor All Other Roles may see
								// contacts, the flag is cleared, the contacts are hidden and the
								// local file is deleted.
								if (roleNames.contains(BusinessConstants.role.toLowerCase()) || roleNames.contains("All Other Roles".toLowerCase())) {

								} else {
									isEmergencyContactChanged = false;
									isNeedShowExternal = false;
									String path = Constants.getSDPath() + "/JalsaTec/"
											+ Constants.account + "/organization/"
											+ Constants.account + "/xml/emergency_contact.xml";
									Log.i("lujingang", "delete1:3958");
									deleteFileSafely(new File(path));
								}
							} catch (Exception e) {
								try {
									Log.i("lujingang","contact tag error="+e.getMessage()+e.toString());
								} catch (Exception e2) {}
							}
						}
					break;
				}
				if (parser != null) {
					eventType = parser.next();
				}
			}
			MyLog.write("lujingang", "readLocalEmgListXml2");
			// Report disasters are sorted by title before publishing.
			if (disasterNodes.size() > 1) {
				try {
					Collections.sort(disasterNodes, SortUtils.nodeComparator);
				} catch (Exception e) {}
			}
			// The report screen gets the nodes in message 20; without its handler they are kept in
			// reportDisasterNodes.
			if (ReportEmergencyActivity.handler != null) {
				Message message = new Message();
				message.getData().putSerializable(
						"tempreportDisasterNodes",
						(Serializable) disasterNodes);
				message.what = 20;
				ReportEmergencyActivity.handler.sendMessage(message);
			} else {
				if (null == reportDisasterNodes) {
					reportDisasterNodes = new ArrayList();
				} else {
					reportDisasterNodes.clear();
				}
				reportDisasterNodes.addAll(disasterNodes);
			}

			// 读取roster_permission
			SharedPreferences preferences = Constants.mContext
					.getSharedPreferences("roster_permission"
							+ Constants.account, 0);
			// Permitted roster units from preferences join the kept ids; an empty preference
			// splits into [""], adding one empty id.
			String permissionRosterUnit = preferences.getString("permissionRosterUnit", "");
			String permissionRosterUnits[] = permissionRosterUnit.split(",");
			List<String> temrosterschools = new ArrayList<String>();
			if (permissionRosterUnit != null && permissionRosterUnits != null) {
				for (int a = 0; a < permissionRosterUnits.length; a++) {
					Log.i("lujingang", "allRosterfiles.add schoolId2="+permissionRosterUnits[a]);
					allRosterfiles.add(permissionRosterUnits[a]+"");
					temrosterschools.add(permissionRosterUnits[a]+"");
				}
			}
			// 删除已经不在权限中的unit的缓存
			RosterDB rosterDb = new RosterDB(Constants.mContext);
			// Deletes stored school rows whose id is neither a listed roster unit nor a permitted
			// one.
			for (String key : rosterDb.getSchoolIds(Constants.account).keySet()) {
				if (!allRosterfiles.contains(key)) {
					MyLog.write("lujingang", "deleteSchoolDB key="+key);
					rosterDb.deleteSchoolDB(Constants.account, key);
				}
			}
			// 删除没有权限的unit中的absence文件夹中不需要的文件
			if (BusinessConstants.rosterPermission != 3) {
				// Outside emergency mode and with a permission list, absence files are kept only
				// for permitted units and the user's own unit; other files, including any without
				// ".xml", are deleted.
				if (temrosterschools.size() > 0 && !BusinessMainActivity.isEmergency) {
					temrosterschools.add(JNIMsgProxy.unitId);
					String absencePath = Constants.getSDPath() + "/JalsaTec/"
							+ Constants.account + "/organization/"
							+ Constants.account
							+ "/xml/absence";
					File f = new File(absencePath);
					File[] childfiles;
					if (f.exists()) {
						childfiles = f.listFiles();
						List<String> childfilespaths = new ArrayList<String>();
						for (int ss = 0; ss < childfiles.length; ss++) {
							childfilespaths.add(childfiles[ss].getName());
						}
						for (int a = 0; a < childfilespaths.size(); a++) {
							try {
								if (childfilespaths.get(a).indexOf(".xml") > 0) {
									String key = childfilespaths.get(a).substring(0, childfilespaths.get(a).indexOf(".xml"));
									if (!temrosterschools.contains(key)) {
										String oldPath = Constants.getSDPath()
												+ "/JalsaTec/"
												+ Constants.account
												+ "/organization/"
												+ Constants.account
												+ "/xml/absence/"
												+ childfilespaths.get(a);
										File rosterfiles = new File(oldPath);
										deleteFileSafely(rosterfiles);
									}
								} else {
									String oldPath = Constants.getSDPath()
											+ "/JalsaTec/" + Constants.account
											+ "/organization/"
											+ Constants.account
											+ "/xml/absence/" + childfilespaths.get(a);
									File rosterfiles = new File(oldPath);
									deleteFileSafely(rosterfiles);
								}
							} catch (Exception e) {
							}
						}
					}
				}
			}

			Log.i("lujingang", "deletefile1");
			// 删除无用的roster文件
			String rosterPath = Constants.getSDPath() + "/JalsaTec/"
					+ Constants.account + "/organization/"
					+ Constants.account
					+ "/xml/roster";
			File f = new File(rosterPath);
			File[] childfiles;
			if (f.exists()) {
				// Outside emergency mode, roster files for units no longer kept are deleted, as
				// are files whose names do not contain ".xml" after the first character.
				if (!BusinessMainActivity.isEmergency) {
					childfiles = f.listFiles();
					List<String> childfilespaths = new ArrayList<String>();
					for (int s = 0; s < childfiles.length; s++) {
						childfilespaths.add(childfiles[s].getName());
					}
					for (int a = 0; a < childfilespaths.size(); a++) {
						try {
							if (childfilespaths.get(a).indexOf(".xml") > 0) {
								String oldPath = childfilespaths.get(a)
										.substring(
												0,
												childfilespaths.get(a).indexOf(
														".xml"));
								if (!allRosterfiles.contains(oldPath)) {
									String newRosterPath = Constants
											.getSDPath()
											+ "/JalsaTec/"
											+ Constants.account
											+ "/organization/"
											+ Constants.account
											+ "/xml/roster/"
											+ childfilespaths.get(a);
									File rosterFile = new File(newRosterPath);
									deleteFileSafely(rosterFile);
									Log.i("lujingang",
											"delete roster rosterPermission="
													+ BusinessConstants.rosterPermission
													+ "oldPath="
													+ oldPath
													+ "allRosterfiles.size="
													+ allRosterfiles.size());
									if(allRosterfiles.size() > 0){
										Log.i("lujingang",
												"delete roster allRosterfiles="
														+ allRosterfiles
																.get(0));
									}

								}
							} else {
								String newRosterPath = Constants.getSDPath()
										+ "/JalsaTec/"
										+ Constants.account
										+ "/organization/"
										+ Constants.account
										+ "/xml/roster/"
										+ childfilespaths.get(a);
								File rosterFile = new File(newRosterPath);
								deleteFileSafely(rosterFile);
							}
						} catch (Exception e) {}
					}
				}
			}

			// Message 28 goes to the period screen while it or the students screen is current.
			if (Constants.mContext != null
					&& (Constants.mContext instanceof PeriodActivity || Constants.mContext instanceof StudentsActivity)) {
				if (PeriodActivity.handler != null) {
					PeriodActivity.handler.sendEmptyMessage(28);
				}
			}

			Log.i("lujingang", "deletefile2");
			// Builds the file names the user's checklist list expects in permission/; every other
			// file there is deleted below.
			List<MyXml> ownMyXmls = permissionCheckList.get(("" + BusinessConstants.role).toLowerCase());
			List<String> permissionPath = new ArrayList<String>();
			if(ownMyXmls != null){
				for (int a = 0; a < ownMyXmls.size(); a++) {
					String url = ("" + ownMyXmls.get(a).getUrl()).trim();
					String xmlname = url.substring(url.lastIndexOf("/") + 1);
					String SDCARDPath = Constants.getSDPath() + "/JalsaTec/"
							+ Constants.account + "/organization/"
							+ Constants.account
							+ "/xml/permission/" + xmlname;
					File permissionFile = new File(SDCARDPath);
					permissionPath.add(permissionFile.getName());
				}
			}
			Log.i("lujingang", "deletefile3");
			// 删除无用的checklistPermission文件
			try {
				String checklistPermission = Constants
						.getSDPath()
						+ "/JalsaTec/"
						+ Constants.account
						+ "/organization/"
						+ Constants.account
						+ "/xml/permission";
				File childPermissionfile = new File(checklistPermission);
				if (childPermissionfile.exists()) {
					File[] allFiles = childPermissionfile.listFiles();
					List<String> allPermissionFiles = new ArrayList<String>();
					for (int h = 0; h < allFiles.length; h++) {
						allPermissionFiles.add(allFiles[h].getName());
					}
					for (int j = 0; j < allPermissionFiles.size(); j++) {
						try {
							if (!permissionPath.contains(allPermissionFiles.get(j))) {
								String path = Constants.getSDPath()
										+ "/JalsaTec/"
										+ Constants.account
										+ "/organization/"
										+ Constants.account
										+ "/xml/permission/" + allPermissionFiles.get(j);
								deleteFileSafely(new File(path));
								Log.i("lujingang", "delete checklist");
							}
						} catch (Exception e) {}
					}
				}
			} catch (Exception e2) {Log.i("lujingang", "多余的checklistPermission文件删除 error="+e2.getMessage()+e2.toString());}
			// Replaces the whole map tree with the nodes built during this parse.
			mapTreeNodes.clear();
			mapTreeNodes.putAll(stringTreeNodeHashMap);
			Log.i("lujingang", "deletefile4");
			// 删除无用的map文件
			String mapPath = Constants.getSDPath() + "/JalsaTec/"
					+ Constants.account + "/organization/"
					+ Constants.account + "/xml/map";
			File f3 = new File(mapPath);
			MyLog.write("readLocalEmgList","delete map BusinessLoginActivity.isEmergency="+BusinessMainActivity.isEmergency+
					"BusinessConstants.mapAccess="+BusinessConstants.mapAccess);
			// Outside emergency mode, map XML files for units no longer listed are deleted, with
			// their tree nodes removed and the evacuation screen told (message 3).
			if (!BusinessMainActivity.isEmergency) {
				if (f3.exists()) {
					File[] historyMapFiles = f3.listFiles();
					MyLog.write("readLocalEmgList", "delete map historyMapFiles.len="+historyMapFiles.length);
					List<String> filePaths = new ArrayList<String>();
					for (int k = 0; k < historyMapFiles.length; k++) {
						filePaths.add(historyMapFiles[k].getName());
					}
					for (int m = 0; m < filePaths.size(); m++) {
						try {
							if (filePaths.get(m).indexOf(".xml") > 0) {
								if (!allMapfiles.contains(filePaths.get(m).substring(0,filePaths.get(m).indexOf(".xml")))) {
									String path = Constants.getSDPath()	+ "/JalsaTec/"
											+ Constants.account	+ "/organization/"
											+ Constants.account + "/xml/map/"
											+ filePaths.get(m);
									File mapfile = new File(path);
									String filename = mapfile.getName();
									Log.i("lujingang", "delete mapnodes2 name="+ filename);
									filename = filename.substring(0,filename.lastIndexOf("."));
									mapTreeNodes.remove(filename);
									if(EvacutionActivity.handler != null) {
										EvacutionActivity.handler.sendEmptyMessage(3);
									}
									deleteFileSafely(mapfile);
								}
							} else {
								String path = Constants.getSDPath()	+ "/JalsaTec/"
										+ Constants.account	+ "/organization/"
										+ Constants.account	+ "/xml/map/"
										+ filePaths.get(m);
								deleteFileSafely(new File(path));
							}
						} catch (Exception e) {}
					}
				}
			}

			// Builds a role node for each checklist in the user's list: it needs an update when
			// its stored version differs.
			List<MyXml> myXmls = permissionCheckList.get(("" + BusinessConstants.role).toLowerCase());

			ArrayList<TreeNode> myTreeRoleNodes = new ArrayList<TreeNode>();
			List<TreeNode> updateRoles = new ArrayList<>();
			// 添加到每个角色
			if (myXmls != null) {
				Log.i("lujingang", "deletefile7 myXmls.size="+myXmls.size());
				String[] roleNodes = new String[myXmls.size()];
				for (int a = 0; a < myXmls.size(); a++) {
					String oldVersion = "";
					try {
						oldVersion = preferen.getString(("permission_"
								+ myXmls.get(a).getRole()).toLowerCase(), "");
					} catch (Exception e1) {}
					TreeNode childNode = new TreeNode(""+ myXmls.get(a).getRole());
					childNode.setLevel(0);
					childNode.setExpanded(false);
					childNode.setRoleNode(true);
					childNode.setDirectory(true);
					if(oldVersion.equals(""+ myXmls.get(a).getVersion())){
						childNode.setNeedUpdate(false);
					}else{
						childNode.setNeedUpdate(true);
					}
					childNode.setPermissionRole(myXmls.get(a).getRole());
					Log.i("lujingang", "deletefile7 myXmls.title="+childNode.getTitle());
					String url = myXmls.get(a).getUrl();
					String xmlname = url.substring(url.lastIndexOf("/") + 1);
					String SDCARDPath2 = Constants.getSDPath() + "/JalsaTec/"
							+ Constants.account + "/organization/"
							+ Constants.account
							+ "/xml/permission/" + xmlname;
					File file = new File(SDCARDPath2);
					// isChanged is true when the stored version matches the list's version.
					boolean isChanged = oldVersion.equals(""+ myXmls.get(a).getVersion());
					// Roles needing a download are always shown; current roles are kept only if
					// they were already in the tree, or if the tree was empty.
					if (!isChanged || !file.exists()) {
						//需要更新
						if(childNode.isNeedUpdate()){
							updateRoles.add(childNode);
						}
						myTreeRoleNodes.add(childNode);
					}else{
						if(checklistRoleTreeNodes.size() > 0){
							boolean isExit = false;
							for (int c = 0; c < checklistRoleTreeNodes.size(); c++) {
								if(checklistRoleTreeNodes.get(c).getTitle().equals(childNode.getTitle())){
									isExit = true;
								}
							}
							if(isExit){
								myTreeRoleNodes.add(childNode);
							}
						}else{
							myTreeRoleNodes.add(childNode);
						}

					}
				}
			}
			// Orders roles by title, then moves All Other Roles last and the user's own role
			// first. Example: [Admin, All Other Roles, Teacher] with role Teacher becomes
			// [Teacher, Admin, All Other Roles].
			if (myTreeRoleNodes.size() > 1) {
				Collections.sort(myTreeRoleNodes, SortUtils.nodeComparator);
				for (int i = 0; i < myTreeRoleNodes.size(); i++) {
					TreeNode treeNode = myTreeRoleNodes.get(i);
					String treeNodeTitle = treeNode.getTitle();
					if (treeNodeTitle.trim().toLowerCase()
							.equals("all other roles")) {
						if (i != myTreeRoleNodes.size() - 1) {
							myTreeRoleNodes.remove(i);
							myTreeRoleNodes.add(treeNode);
						}
						break;
					}
				}
				String myRole = BusinessConstants.role + "";
				for (int i = 0; i < myTreeRoleNodes.size(); i++) {
					TreeNode treeNode = myTreeRoleNodes.get(i);
					String treeNodeTitle = treeNode.getTitle();
					if (treeNodeTitle.trim().toLowerCase()
							.equals(myRole.trim().toLowerCase())) {
						if (i != 0) {
							myTreeRoleNodes.remove(i);
							myTreeRoleNodes.add(0, treeNode);
						}
						break;
					}
				}
			}
			// An empty tree is simply filled; otherwise each new role node takes over the
			// children, expanded state and data-changed flag of the old node with the same title
			// before the list is replaced.
			if(checklistRoleTreeNodes.size() == 0) {
				checklistRoleTreeNodes.clear();
				checklistRoleTreeNodes.addAll(myTreeRoleNodes);
				if (DisastersActivity.handler != null) {
					DisastersActivity.handler.sendEmptyMessage(3);
				}
			}else {
				for (int i = 0; i < myTreeRoleNodes.size(); i++) {
					for (int b = 0; b < checklistRoleTreeNodes.size(); b++) {
						if(checklistRoleTreeNodes.get(b).getTitle().equals(myTreeRoleNodes.get(i).getTitle())){
							myTreeRoleNodes.get(i).setDataChanged(checklistRoleTreeNodes.get(b).isDataChanged());
							myTreeRoleNodes.get(i).setChildNodes(checklistRoleTreeNodes.get(b).getChildNodes());
							myTreeRoleNodes.get(i).setExpanded(checklistRoleTreeNodes.get(b).isExpanded());
							break;
						}
					}
				}
				checklistRoleTreeNodes.clear();
				checklistRoleTreeNodes.addAll(myTreeRoleNodes);
				if(DisastersActivity.handler != null){
					DisastersActivity.handler.sendEmptyMessage(3);
				}
			}
			Log.i("lujingang", "deletefile7");
			if (BusinessMainActivity.handler != null) {
				BusinessMainActivity.handler.sendEmptyMessage(11);
			}

			// Creating this instance empties the static disastersList and roleList.
			ReadXML readerXml = new ReadXML();
			if (DisastersActivity.handler != null) {
				DisastersActivity.handler.sendEmptyMessage(3);
			}
			// Maps are parsed on their own thread; contacts and the role checklists below are
			// parsed on this thread.
			readerXml.readMapXmlByPull();
			try {
				File file = new File(Constants.getSDPath()
						+ "/JalsaTec/"+ Constants.account + "/organization/"
						+ Constants.account
						+ "/xml/emergency_contact.xml");
				if (file.exists()) {
					readerXml.readLocalEmergencyContactXml(new FileInputStream(
							file));
				}
			} catch (FileNotFoundException e) {e.printStackTrace();
			} catch (Exception e) { e.printStackTrace();}

			// Each role's local checklist file is parsed into disasterMaps and the role tree.
			if (myXmls != null) {
				for (int a = 0; a < myXmls.size(); a++) {
					String oldVersion = "";
					try {
						oldVersion = preferen.getString(("permission_"
								+ myXmls.get(a).getRole()).toLowerCase(), "");
					} catch (Exception e1) { }
					String emergencyTitle = myXmls.get(a).getRole();
					String url = ("" + myXmls.get(a).getUrl()).trim();
					String xmlname = url.substring(url.lastIndexOf("/") + 1);
					String SDCARDPath2 = Constants.getSDPath() + "/JalsaTec/"
							+ Constants.account + "/organization/"
							+ Constants.account
							+ "/xml/permission/" + xmlname;
					File file = new File(SDCARDPath2);
					if (file.exists()) {
						initReadLocalEmergency(file, emergencyTitle);
					}
				}

			}
			// Messages 24, 6 and 27 tell the period, checklist and main screens that the master
			// list has been applied.
			try {
				if (PeriodActivity.handler != null) {
					PeriodActivity.handler.sendEmptyMessage(24);
				}
				if (DisastersActivity.handler != null) {
					DisastersActivity.handler.sendEmptyMessage(6);
				}
				if (MainActivity.handler != null) {
					MainActivity.handler.sendEmptyMessage(27);
				}
			} catch (Exception e) {}
			// Cleared on success here and in the catch on failure, so downEmgListXml never waits
			// forever on a finished parse.
			isReadingEmglist = false;

		} catch (Exception e) {
			isReadingEmglist = false;
		}
	}

	public void reReadEmgList(FileInputStream emgInputStream) throws Exception {
		Log.i("lujingang", "reReadEmgList" );
		// Re-reads the master list only for roster units the user is permitted to see, updating
		// their stored rows, then sends message 30 and starts readRosterXml.
		boolean isRoster = false;
		Constants.mContext.getSharedPreferences(
				"xml" + Constants.account, Activity.MODE_PRIVATE);
		
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(emgInputStream, "UTF-8");
		int eventType = parser.getEventType();

		
		while (eventType != XmlPullParser.END_DOCUMENT) {

			if(eventType ==XmlPullParser.START_TAG) {

				// Only roster section boundaries and unit tags have effects; the other tag names
				// are matched and ignored.
				if (parser.getName().equals("district")) {
				}else if (parser.getName().equals("checklist")) {
				}
				else if(parser.getName().equals("role")){
				}
				else if (parser.getName().equals(
						"roster")) {
					isRoster = true;
				} 
				else if (parser.getName().equals("unit")) {
					String timestap = parser.getAttributeValue(null,
							"timestamp");
					String url = parser.getAttributeValue(null, "url");
					String id = parser.getAttributeValue(null, "id");
					String name = parser.getAttributeValue(null, "name");
					timestap = timestap != null ? timestap.trim() : "";
					url = url != null ? url.trim() : "";
					id = id != null ? id.trim() : "";
					name = name != null ? name.trim() : "";


					// Unit tags count only inside the roster section.
					if (isRoster) {
						
						MyLog.write("lujingang", "reReadEmgList permissionRosterUnits=" + permissionRosterUnits+ " "
								+ permissionRosterUnits.contains(id)+"schoolId="+id);
						
						 // Units are handled only if listed in permissionRosterUnits.
						 if(permissionRosterUnits.contains(id)){
							RosterDB rosterDB = new RosterDB(Constants.mContext);
							String myVer = rosterDB.getMySchoolFileVersion(id, Constants.account);
							File myFile = new File(Constants.getSDPath()+"/JalsaTec/"+ Constants.account+ "/organization/"+ Constants.account+ "/xml/roster/"+ id+".xml");
							boolean isExistSChool = rosterDB.isExitSchool(id, Constants.account);
							// With a file on disk: an unchanged version refreshes only the
							// permission flag; otherwise the school is inserted if unknown or
							// updated with "no need update" day markers.
							if(myFile.exists()){
								if(myVer!=null&&myVer.equals(timestap)){
									if(isExistSChool){
										TreeNode groupM = new TreeNode(name);
										groupM.setPermission(true);
										groupM.setSchoolId(id);
										rosterDB.updateSchoolPermission(groupM, Constants.account);
									}
								}else if(!isExistSChool){
									isRosterNeedUpdate = true;
									
									TreeNode groupM = new TreeNode(name);
									groupM.setSchoolId(id);
									groupM.setHasChild(true);
									groupM.setDirectory(true);
									groupM.setLevel(0);
									groupM.setRosterUrl(url);
									groupM.setIsDirectory(true);
									groupM.setVersion(timestap);
									groupM.setPermission(true);
									rosterDB.insertSchool(groupM, Constants.account);
								}else{
									isRosterNeedUpdate = true;
									
									TreeNode groupM = new TreeNode(name);
									groupM.setSchoolId(id);
									groupM.setHasChild(true);
									groupM.setDirectory(true);
									groupM.setLevel(0);
									groupM.setRosterUrl(url);
									groupM.setIsDirectory(true);
									groupM.setVersion(timestap);
									groupM.setPermission(true);
									groupM.setDayAlains("no need update");
									groupM.setMyDays("no need update");
									rosterDB.updateSchool(groupM, Constants.account);
								}
								 
							}else {
								
								// Without a file, the read version is compared; the row's file
								// version is set to "" so that readRosterXml's file-version test
								// triggers a download (with fileVersion "" and server "7", they
								// differ).
								if(!myFile.exists()){
									String readedVersion = rosterDB.getMySchoolReadedVersion(id, Constants.account);
									if(!readedVersion.equals(timestap)&&isExistSChool){
										isRosterNeedUpdate = true;
										
										TreeNode groupM = new TreeNode(name);
										groupM.setSchoolId(id);
										groupM.setHasChild(true);
										groupM.setDirectory(true);
										groupM.setLevel(0);
										groupM.setRosterUrl(url);
										groupM.setIsDirectory(true);
										groupM.setVersion(timestap);
										groupM.setPermission(true);
										groupM.setMyDays("no need update");    
										groupM.setFileVersion("");
										groupM.setDayAlains("no need update");
										rosterDB.updateSchool(groupM, Constants.account);
										
									}else if(!readedVersion.equals(timestap)&&!isExistSChool){
										isRosterNeedUpdate = true;
										
										TreeNode groupM = new TreeNode(name);
										groupM.setSchoolId(id);
										groupM.setHasChild(true);
										groupM.setDirectory(true);
										groupM.setLevel(0);
										groupM.setRosterUrl(url);
										groupM.setIsDirectory(true);
										groupM.setVersion(timestap);
										groupM.setPermission(true);
										groupM.setFileVersion("");
										rosterDB.insertSchool(groupM, Constants.account);
									}else{
										if(isExistSChool){
											TreeNode groupM = new TreeNode(name);
											groupM.setPermission(true);
											groupM.setSchoolId(id);
											rosterDB.updateSchoolPermission(groupM, Constants.account);
									}
										
									}
								}
							}

						}
					}
					
				
				} 
				
				else if (parser.getName().equals("maps")) {
				} else if (parser.getName()
						.equals("contacts")) {
				} else if (parser.getName()
						.equals("disaster")) {
				} else if (parser.getName().equals("action")) {
				} else if (parser.getName().equals("workspace")) {
				} else if (parser.getName().equals("sponsor")) {
				}
			} else if(eventType ==XmlPullParser.END_TAG) {

				if (parser.getName().equals(
						"roster")) {
					isRoster = false;
				} else if (parser.getName().equals("maps")) {

				} else if (parser.getName().equals("disaster")) {

				}else if  (parser.getName().equals("checklist")) {
				}else if (parser.getName().equals(
						"contacts")) {

				}
			}
			if(parser == null){
				break;
			}
			eventType = parser.next();
		}
		if(BusinessMainActivity.handler != null){
			BusinessMainActivity.handler.sendEmptyMessage(30);
		}
		// Starts the roster download pass with the rows just written.
		readRosterXml();

	}

	public void downAbsenceListXml(final int currentTime, final String version,
								   final String url) {
		new Thread() {
			public void run() {
				// Fetches the absence list on a new thread. A blank url means there is no list, so
				// every file in the absence folder is deleted. Otherwise it downloads
				// absence_list1.xml with up to three attempts, renames it to absence_list.xml,
				// parses it and stores the "absence_list" version; a parse failure stores "0" and
				// retries while attempts remain.
				if(url == null||url.trim().equals("")){
					// no list url: clear the downloaded absence files
					try {
						// The path holds "organization/" followed by a separator; java.io.File
						// collapses the doubled separator.
						File dirS = new File(Constants.getSDPath()+File.separator+"JalsaTec"+File.separator+ Constants.account+File.separator+ "organization/"+File.separator+ Constants.account+File.separator+ "xml/absence");

						if(dirS.exists()){
							File[] files = dirS.listFiles();
							List<String> names = new ArrayList<String>();
							for (int i = 0; i < files.length; i++) {
								names.add(files[i].getAbsolutePath());
							}
							for (int i = 0; i < names.size(); i++) {
								deleteFileSafely(new File(names.get(i)));
							}
						}
					} catch (Exception e) {
					}
				}else{

				
				byte[] buf = new byte[1000];
				
				// A null stream ends the attempt without retrying.
				InputStream inputStream = openConn(url);

				if(inputStream == null){
					return;
				}

				try {
					fo = new FileOutputStream(new File(
							Constants.getSDPath()+File.separator+"JalsaTec"+File.separator+ Constants.account
									+ File.separator+"organization"+File.separator + Constants.account
									+ File.separator+"xml"+File.separator+"absence_list1.xml"));
					while (true) {
						int numread = inputStream.read(buf);
						if (numread == -1) {
							break;
						}
						fo.write(buf, 0, numread);
					}
				} catch (Exception e) {
					try{
						fo.close();
					}catch (Exception ee){
						ee.printStackTrace();
					}
					// currentTime starts at 1; failures at 1 or 2 retry after two seconds with the
					// next number.
					if (currentTime == 1
							|| currentTime == 2) {
						try {
							sleep(2000);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						downAbsenceListXml(currentTime + 1,
								version, url);
					} else {
						e.printStackTrace();

					}

					return;
				}

				try {
					fo.flush();
					inputStream.close();
					fo.close();
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}

				File emg = new File(Constants.getSDPath()+File.separator+"JalsaTec"+File.separator+ Constants.account+File.separator+ "organization/"+File.separator+ Constants.account+File.separator+ "xml/absence_list1.xml");
				// A non-empty download replaces absence_list.xml before it is parsed.
				if(emg.length() > 0 ||emg.length() == xmlSize){
					emg.renameTo(new File(Constants.getSDPath() +File.separator+"JalsaTec"+File.separator+ Constants.account+File.separator+ "organization/"+File.separator+ Constants.account+File.separator+ "xml/absence_list.xml"));


					try {

						FileInputStream fin;
						fin = new FileInputStream(new File(Constants.getSDPath()
								+File.separator+"JalsaTec"+File.separator+ Constants.account + File.separator+"organization"+File.separator + Constants.account
								+ File.separator+"xml"+File.separator+ "absence_list.xml"));

						// readAbsenceListXml decides which units' absence files to download.
						readAbsenceListXml(fin);

						SharedPreferences sharedPref;

						if (Constants.mContext != null) {
							sharedPref = Constants.mContext.getSharedPreferences("xml"
									+ Constants.account, Activity.MODE_PRIVATE);

							SharedPreferences.Editor ed = sharedPref.edit();
							ed.putString("absence_list", version);
							ed.commit();
						}

					} catch (Exception e) {
						try {
							SharedPreferences sharedPref;
							sharedPref = Constants.mContext
									.getSharedPreferences(
											"xml" + Constants.account,
											Activity.MODE_PRIVATE);
							SharedPreferences.Editor ed = sharedPref.edit();
							// "0" keeps the stored version from matching any real timestamp, so
							// the list is fetched again next time.
							ed.putString("absence_list", "0");
							ed.commit();
							Thread.sleep(2000);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						if (currentTime == 1
								|| currentTime == 2) {
							try {
								sleep(2000);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
							downAbsenceListXml(currentTime + 1,
									version, url);
							return;
						} else {
							e.printStackTrace();
						}


					}
				}
				super.run();
			}
		}}.start();

	}

	public void readAbsenceListXml(FileInputStream absenceInputStream) throws Exception {
		Log.i("lujingang", "readAbsenceListXml1");
		XmlPullParser parser;
		// Every unit that passes the filters is recorded; with roster permission 3 absence files
		// of other units are deleted at the end.
		List<String> schooIds = new ArrayList<String>();
		SharedPreferences sharedPref = Constants.mContext.getSharedPreferences(
				"xml" + Constants.account, Activity.MODE_PRIVATE);

		parser = Xml.newPullParser();
		parser.setInput(absenceInputStream, "UTF-8");
		int eventType = parser.getEventType();
		// Both lists are rebuilt from this file.
		absenceListUrls.clear();
		allAbsenceUnitsListUrls.clear();

		while (eventType != XmlPullParser.END_DOCUMENT) {

			switch (eventType) {
				case XmlPullParser.START_TAG:
					if (parser.getName().equals("unit")) {
						String timestap = parser.getAttributeValue(null, "timestamp");
						String schoolId = parser.getAttributeValue(null, "id");
						String schoolName = parser.getAttributeValue(null, "name");
						String url = parser.getAttributeValue(null, "url");
						schoolId = schoolId != null ? schoolId : "";
						// Recorded before filtering, so it lists every unit in the file.
						allAbsenceUnitsListUrls.add(schoolId);
						// break leaves the switch, skipping this unit: with permission 3 and
						// management type 1 only managed units pass.
						if(BusinessConstants.rosterPermission == 3
								&&JNIMsgProxy.ManagenmentType == 1){
							if(JNIMsgProxy.MyManagenmentUnits.get(schoolId)==null){
								break;
							}
						}

						// For other permissions only the user's own unit passes.
						if(BusinessConstants.rosterPermission != 3){
							Log.i("lujingang", "schoolId="+schoolId+"JNIUtil.unitId="+ JNIMsgProxy.unitId);
							if(!schoolId.equals(JNIMsgProxy.unitId)){
								break;
							}else{
								Log.i("lujingang", "schoolId="+schoolId+"JNIUtil.unitId="+ JNIMsgProxy.unitId+"addddd");
							}
						}
						File myFile = new File(Constants.getSDPath() + "/JalsaTec/"
								+ Constants.account + "/organization/" + Constants.account + "/xml/absence/"+schoolId+".xml");
						// A unit's absence file is current when its stored "absence_<id>" version
						// matches and the file exists.
						String myVer = sharedPref.getString("absence_" + schoolId, "");

						schooIds.add(schoolId);

						// The unit's cached students are dropped so they are read again from its
						// file.
						allAbsenceStudents.remove(schoolId);
						Log.i("lujingang", "readAbsenceListXml2 schoolId="+schoolId);
						int returnIndex=0;
						boolean isExist = false;
						MyXml xml = null;
						// Looks for an existing feed entry for the unit, to replace it rather than
						// add a duplicate.
						for (int i = 0; i < absenceListUrls.size(); i++) {
							xml = absenceListUrls.get(i);
							if (xml.getSchoolId().equals(schoolId)) {
								isExist = true;
								returnIndex = i;
								break;
							}
						}
						Log.i("lujingang", "readAbsenceListXml3 schoolId="+schoolId);
						// Stale or missing files get a fresh unread entry and a download.
						if(!myVer.equals(timestap)||!myFile.exists()){
							xml = new MyXml();
							xml.setSchoolId(schoolId);
							xml.setUrl(url);
							xml.setSchoolName(schoolName);
							xml.setVersion(timestap);
							xml.setReaded(false);
							if(isExist){
								absenceListUrls.set(returnIndex, xml);
							}else{
								absenceListUrls.add(xml);
							}
							Log.i("lujingang", "readAbsenceListXml4 schoolId="+schoolId);
							downAbsenceXml(1, timestap, schoolId, url);
						}

					}
					break;
				case XmlPullParser.END_TAG:
					break;
				default:
					break;
			}
			if(parser == null){
				break;
			}
			eventType = parser.next();
		}
		// With roster permission 3, absence files of units not in this list, and files without
		// ".xml", are deleted along with their cached students.
		if(BusinessConstants.rosterPermission == 3){
			// remove absence files of units that are no longer listed
			File abDir = new File(Constants.getSDPath() + "/JalsaTec/"
					+ Constants.account + "/organization/" + Constants.account + "/xml/absence");
			if(abDir.exists()){
				File[] files = abDir.listFiles();
				List<String> names=new ArrayList<String>();
				for (int i=0; i<files.length; i++) {
					names.add(files[i].getName());
				}
				for(int i=0;i<names.size();i++){
					try {
						if(names.get(i).indexOf(".xml")>0){
							String schoolId = names.get(i).substring(0,names.get(i).indexOf(".xml"));
							if(!schooIds.contains(schoolId)){
								deleteFileSafely(new File(Constants.getSDPath() + "/JalsaTec/"
										+ Constants.account + "/organization/" + Constants.account + "/xml/absence/"+names.get(i)));
								allAbsenceStudents.remove(""+schoolId);
							}
						}else{
							deleteFileSafely(new File(Constants.getSDPath() + "/JalsaTec/"
									+ Constants.account + "/organization/" + Constants.account + "/xml/absence/"+names.get(i)));
						}
					} catch (Exception e) {
					}
				}
			}
		}

	}

	/**
	 * Like readAbsenceListXml but filtered by permitted units: entries other than the user's own
	 * unit are first removed from absenceListUrls, then each unit that passes the filter is
	 * downloaded if stale.
	 */
	public void readPermissionAbsenceListXml(FileInputStream absenceInputStream, List<String> show_units) throws Exception {
		Log.i("lujingang", "readAbsenceListXml1" );
		XmlPullParser parser;
		String timestap = "";
		String schoolId = "";
		String schoolName = "";
		String url = "";
		List<String> schooIds = new ArrayList<String>();
		SharedPreferences sharedPref = Constants.mContext.getSharedPreferences(
				"xml" + Constants.account, Activity.MODE_PRIVATE);

		parser = Xml.newPullParser();
		parser.setInput(absenceInputStream, "UTF-8");
		int eventType = parser.getEventType();
		// After a removal the index steps back, so the element shifted into that slot is also
		// checked.
		for (int i = 0; i < absenceListUrls.size(); i++) {
			if(!absenceListUrls.get(i).getSchoolId().equals(""+JNIMsgProxy.unitId)){
			absenceListUrls.remove(i);
			i--;
			}
		}
		while (eventType != XmlPullParser.END_DOCUMENT) {

			switch (eventType) {
				case XmlPullParser.START_TAG:
					if (parser.getName().equals("unit")) {
						timestap = parser.getAttributeValue(null, "timestamp");
						schoolId = parser.getAttributeValue(null, "id");
						schoolName = parser.getAttributeValue(null, "name");
						url = parser.getAttributeValue(null, "url");


							// Unless roster permission is 3, a non-empty permission list must
							// contain the unit; with an empty list the unit passes only if
							// show_units contains the user's own unit id.
							if(BusinessConstants.rosterPermission != 3){
								if(permissionRosterUnits.size() > 0){
									if(!permissionRosterUnits.contains(""+schoolId)){
										break;
									}
								}else{
									Log.i("lujingang", "schoolId="+schoolId+"JNIUtil.unitId="+ JNIMsgProxy.unitId);
									if(!show_units.contains("" + JNIMsgProxy.unitId)){
										break;
									}else{
										Log.i("lujingang", "schoolId="+schoolId+"JNIUtil.unitId="+ JNIMsgProxy.unitId+"addddd");
									}


								}
							}

						File myFile = new File(Constants.getSDPath() + "/JalsaTec/"
								+ Constants.account + "/organization/" + Constants.account + "/xml/absence/"+schoolId+".xml");
						String myVer = sharedPref.getString("absence_" + schoolId, "");

						schooIds.add(schoolId);

						Log.i("lujingang", "readAbsenceListXml2 schoolId="+schoolId);
						int returnIndex=0;
						boolean isExist = false;
						MyXml xml = null;
						for (int i = 0; i < absenceListUrls.size(); i++) {
							xml = absenceListUrls.get(i);
							if (xml.getSchoolId().equals(schoolId)) {
								isExist = true;
								returnIndex = i;
								break;
							}
						}
						Log.i("lujingang", "readAbsenceListXml3 schoolId="+schoolId);
						if(!myVer.equals(timestap)||!myFile.exists()){
							xml = new MyXml();
							xml.setSchoolId(schoolId);
							xml.setUrl(url);
							xml.setSchoolName(schoolName);
							xml.setVersion(timestap);
							xml.setReaded(false);
							if(isExist){
								absenceListUrls.set(returnIndex, xml);
							}else{
								absenceListUrls.add(xml);
							}
							Log.i("lujingang", "readAbsenceListXml4 schoolId="+schoolId);
							downAbsenceXml(1, timestap, schoolId, url);
						}


					}

					break;
				case XmlPullParser.END_TAG:
					break;

				default:
					break;
			}

			if(parser == null){
				break;
			}
			eventType = parser.next();
		}

		
	}

	public void downAbsenceXml(final int currentTime, final String version,
							   final String schoolId, final String url) {
		new Thread() {
			public void run() {
				// Returns without downloading when schoolId would place the temp file outside xml/
				// or the final file outside xml/absence/; for example an id of "../x" resolves
				// above the absence folder.
				File xmlDir = new File(Constants.getSDPath()+File.separator+"JalsaTec"+File.separator+ Constants.account
						+ File.separator+"organization"+File.separator + Constants.account
						+ File.separator+"xml");
				if(!isInsideDir(xmlDir, new File(xmlDir, "absence_" + schoolId + ".xml"))
						|| !isInsideDir(new File(xmlDir, "absence"), new File(new File(xmlDir, "absence"), schoolId + ".xml"))){
					return;
				}

				byte[] buf = new byte[1000];

				InputStream inputStream = openConn(url);

				if(inputStream == null){
					return;
				}

				try {
					// The temp file absence_<id>.xml sits in xml/ and is moved into absence/ after
					// a non-empty download.
					fo = new FileOutputStream(new File(
							Constants.getSDPath()+File.separator+"JalsaTec"+File.separator+ Constants.account
									+ File.separator+"organization"+File.separator + Constants.account
									+ File.separator+"xml"+File.separator+"absence_" + schoolId + ".xml"));
					while (true) {
						int numread = inputStream.read(buf);
						if (numread == -1) {
							break;
						}
						fo.write(buf, 0, numread);
					}
				} catch (Exception e) {
					try{
						fo.close();
					}catch (Exception ee){
						ee.printStackTrace();
					}
					// Retries follow the same 1-to-3 attempt count as the other downloads.
					if (currentTime == 1
							|| currentTime == 2) {
						try {
							sleep(2000);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						downAbsenceXml(currentTime + 1,
								version, schoolId, url);
					} else {
						e.printStackTrace();

					}

					return;
				}

				try {
					fo.flush();
					inputStream.close();
					fo.close();
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}


				File emg = new File(Constants.getSDPath()+File.separator+"JalsaTec"+File.separator+ Constants.account+File.separator+ "organization/"+File.separator+ Constants.account+File.separator+ "xml/absence_"
						+ schoolId + ".xml");
				// Moves the download into absence/<id>.xml and records its version under
				// "absence_<id>".
				if(emg.length() > 0 ||emg.length() == xmlSize){
					emg.renameTo(new File(Constants.getSDPath() +File.separator+"JalsaTec"+File.separator+ Constants.account+File.separator+ "organization/"+File.separator+ Constants.account+File.separator+ "xml/absence/"
							+ schoolId + ".xml"));

					try {

						SharedPreferences sharedPref;

						if (Constants.mContext != null) {
							sharedPref = Constants.mContext
									.getSharedPreferences(
											"xml" + Constants.account,
											Activity.MODE_PRIVATE);

							SharedPreferences.Editor ed = sharedPref.edit();
							ed.putString("absence_" + schoolId, version);
							ed.commit();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}


				super.run();
			}

		}.start();
	}

	private static boolean isInsideDir(File base, File file) {
		try {
			// Canonical paths resolve ".." and symbolic links before the comparison.
			String basePath = base.getCanonicalPath();
			String path = file.getCanonicalPath();
			// Appending the separator rejects sibling folders: base /a/b accepts /a/b/c.xml but
			// not /a/bc/d.xml, and returns false for the base itself.
			return path.startsWith(basePath + File.separator);
		} catch (IOException e) {
			// A path that cannot be resolved counts as outside.
			return false;
		}
	}

    // //////////////////////////////////通过urlconnection下载远程xml文件并解析,并把远程xml文件保存于本地内：获取紧急联系人列表/////////////////////////////
    public void downEmergencyContactXml(final String url, final int i,
                                        final String newEmergencyVersion) {
        // Fetches the contacts file on a new thread into emergency_contact1.xml, renames a
        // non-empty result to emergency_contact.xml, parses it and stores the "emergency_contact"
        // version. A copy failure retries once when i is 1; when offline it stops at once and
        // sends message 9. A parse failure marks contacts changed and clears the stored version.
        new Thread() {

            @Override
            public void run() {
                MyLog.write("downEmergencyContactXml", "url=" + url);
                InputStream is = openConn(url);
                // No stream: finish, tell the contacts screen (message 9) and allow another
                // update.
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
                    while ((numRead = is.read(buf)) != -1) {
                        fos.write(buf, 0, numRead);
                    }
                } catch (Exception ep) {
                    MyLog.write("downEmergencyContactXml",
                            "error1=" + ep.toString() + "");
                    // When offline the thread stops without setting
                    // isReadEmergencyContactFinished.
                    if (Constants.isOffline) {
                        if (EmergencyContactsActivity.handler != null) {
                            EmergencyContactsActivity.handler
                                    .sendEmptyMessage(9);
                        }
                        EmergencyContactsActivity.isUpdateNow2 = false;
                        return;
                    }
                    try {
                        fos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // i is 1 on the first call; the retry passes 2, so there is at most one retry.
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
                // The new file replaces the old contact file only when it has content.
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
                        // Cleared before parsing; the catch below sets it again if parsing fails.
                        ReadXML.isEmergencyContactChanged = false;
                        readLocalEmergencyContactXml(fis);
                        if (Constants.mContext != null) {
                            SharedPreferences.Editor sedt = Constants.mContext.getSharedPreferences(
                                    "xml" + Constants.account,
                                    Constants.mContext.MODE_PRIVATE).edit();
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
     * Parses contactor elements into contacts, skipping those whose filter_role lists the user's
     * role. Contacts starting with a letter go into one list and the rest into another; each is
     * sorted by name and the two are joined, letters first, to form emergencyContacts. A separate
     * list of all contacts is sorted by category into emergencyContactsSortByCatagory. Jump
     * indexes are rebuilt and the contact screens are notified.
     */
    public void readLocalEmergencyContactXml(FileInputStream xml)
            throws Exception {
        List<EmergencyContacts> emergencyContacts_tmp1 = new ArrayList<EmergencyContacts>();
        List<EmergencyContacts> emergencyContacts_tmp2 = new ArrayList<EmergencyContacts>();
        List<EmergencyContacts> emergencyContacts_tmp3 = new ArrayList<EmergencyContacts>();
        // The shared lists are emptied before parsing, so screens may briefly see them empty.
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
                        // "" + null gives "null", so the value is never null and a missing
                        // attribute splits into ["null"].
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
                        // A contact whose filter_role contains the user's role, case-insensitively
                        // and trimmed, is left out.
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
                            String upper = "";
                            boolean isNumber = false;
                            // The sort key is first+last name or last+first name according to
                            // extNameSortType; a leading digit marks it as non-letter. Example:
                            // "3M" + "Support" starts with '3', so the contact goes to the second
                            // list.
                            if (extNameSortType == 0) {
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
                            // The key is converted with CharacterParser.getSelling and its first
                            // character must be a-z or A-Z for the contact to count as a letter
                            // entry.
                            String utfname = CharacterParser.getSelling(upper);
                            boolean isMatch = true;
                            Pattern pat = Pattern.compile("[a-zA-Z]");
                            if (utfname != null && utfname.length() > 0) {
                                Matcher mat = pat.matcher(utfname.substring(0, 1));
                                isMatch = mat.matches();
                            }
                            Log.i("lujingang", "isMatch=" + isMatch + "utfName=" + utfname);
                            // 以字母开头的放前面，数字或其他字符开头的放后面
                            if (!isNumber && isMatch) {
                                // Letter entries go first in the final list; digits and other
                                // characters follow.
                                emergencyContacts_tmp1.add(ec);
                            } else {
                                emergencyContacts_tmp2.add(ec);
                            }
                            // Every accepted contact goes into the category list regardless of its
                            // first character.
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
        // Sort failures are ignored, leaving that part in parse order.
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
        // Example: letter entries sorted to [Al, bob] followed by other entries [#1] give [Al,
        // bob, #1].
        emergencyContacts_tmp1.addAll(emergencyContacts_tmp2);
        // 保存索引值
        if (extNameSortType == 0) {
            // Both sort orders store their positions in the FirstName maps.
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

        // Published after indexing; contacts with no letters are at the end.
        emergencyContacts.clear();
        emergencyContacts.addAll(emergencyContacts_tmp1);

        // 按分类进行排序源数据
        try {
            // The category list is sorted with the comparator matching the name order in use.
            if (extNameSortType == 0) {
                Collections.sort(emergencyContacts_tmp3, categoryComparator);
            } else {
                Collections.sort(emergencyContacts_tmp3, categoryLastNameComparator);
            }
        } catch (Exception ex) {

        }
        emergencyContactsSortByCatagory.clear();
        emergencyContactsSortByCatagory.addAll(emergencyContacts_tmp3);

        // Messages 2 and 3 tell the contact screens to redraw.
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
         * Compares converted first-plus-last names, lowercased but untrimmed; if a cast or
         * conversion fails the error is logged and the strings not yet set stay empty.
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
         * Same as the first-name comparator with last name first.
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
        // Fetches the update notice into update_emg_list1.xml, retries once when i is 1, renames a
        // non-empty result to update_emg_list.xml and parses it, which can start a master-list
        // download.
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

    public void readLocalUpdateEmglist(FileInputStream xml) throws Exception {
        // Each district tag starts downEmgListXml with attempt 1 using its url and timestamp, on a
        // new instance that empties disastersList and roleList.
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
        // Same download pattern for the absence update notice: update_absence_list1.xml renamed to
        // update_absence_list.xml, then parsed.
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
        // Each student start tag begins a Student with its id, period and absence date; its end
        // tag stores it under lowercased unit id plus student id plus period, e.g. "u1s9p2". At a
        // unit's end tag the collected map is stored for the unit and a feed entry with the same
        // id and version is marked readed.
        android.util.Log.i("lujingang", "readLocalAbsenceXml_V3_0");
        // One map is used for the whole file, so every unit in the file is stored with this same
        // map.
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
                    // The absence tag's timestamp is the version compared against the feed
                    // entries.
                    if (parser.getName().equals("absence")) {
                        String timestamp = parser.getAttributeValue(null, "timestamp");
                        if (timestamp != null) {
                            timestamp = timestamp.trim();
                        } else {
                            timestamp = "";
                        }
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
                        // Replaces any earlier students for the unit.
                        allAbsenceStudents.put(schoolCode, absenceStudents);
                        // The feed entry counts as read only when its version equals the file's
                        // timestamp; a newer feed version stays unread.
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

    /**
     * Each absence tag in the update notice starts downAbsenceListXml with attempt 1 on a new
     * instance.
     */
    public void readLocalUpdateAbsencelist(FileInputStream instream) throws Exception {
        XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
        parser.setInput(instream, "UTF-8"); // 设置输入流 并指明编码方式
        int eventType = parser.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;

                case XmlPullParser.START_TAG:
                    if (parser.getName().equals("absence")) {
                        String url = parser.getAttributeValue(null, "url");
                        String timestamp = parser.getAttributeValue(null, "timestamp");

                        new ReadXML().downAbsenceListXml(1, timestamp, url);
                    }
                    break;
            }

            eventType = parser.next();
        }
    }

    /**
     * Fetches the sponsor list to sponsor1.xml on a new thread, renames a non-empty result to
     * sponsor.xml, stores "sponsor_xml" and parses it to fetch sponsor images. On a copy failure
     * with flag 1 or 2 it waits two seconds and calls itself again with the same arguments.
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

                // Returns unless the file has content or its length equals xmlSize.
                if (ifa.length() <= 0 && ifa.length() != xmlSize) {
                    return;
                }

                File test = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/xml/" + "sponsor.xml");
                ifa.renameTo(test);


                try {
                    if (Constants.mContext != null) {
                        SharedPreferences myPrefs = Constants.mContext.getSharedPreferences("xml" + Constants.account, Context.MODE_PRIVATE);
                        Editor myPrefsEditor = myPrefs.edit();
                        // The version is stored before parsing, so a later parse failure does not
                        // trigger a re-download.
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
     * Collects sponsors whose stored "ad_<id>" version differs or whose image is missing, deletes
     * cached images of ids no longer listed, then starts readAdImage for the collected ones.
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

                        // An id that was never stored reads as "" and so always needs its image.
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

                        idList.add(id);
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
        // Prunes sponsor_image/ by file name: "12.jpg" is kept only while id "12" is listed.
        if (adFile.exists()) {
            File[] fs = adFile.listFiles();
            List<String> fl = new ArrayList<String>();
            for (int i = 0; i < fs.length; i++) {
                fl.add(fs[i].getName());
            }

            for (int i = 0; i < fl.size(); i++) {
                try {
                    // A name without ".jpg" throws here and the file is kept.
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
        // Images download on a separate thread; this method returns immediately.
        readAdImage(adList);
    }

    /**
     * Downloads the listed sponsor images one after another on a new thread, writing temp_<id>.jpg
     * and renaming it to <id>.jpg.
     */
    public void readAdImage(final List<MyXml> al) {

        new Thread() {

            public void run() {
                if (al != null && al.size() > 0) {
                    for (int i = 0; i < al.size(); i++) {
                        InputStream is = openConn(al.get(i).getUrl());

                        // A failed connection ends the whole loop, so later images are not
                        // attempted this time.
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

                            // An id that would place either file outside sponsor_image/ is skipped
                            // after closing its stream.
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
                            // The temp image is renamed over <id>.jpg once it exists.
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
     * Runs in the caller's thread: writes temp_group_<alertId>.xml, moves a non-empty result to
     * group_members/<alertId>.xml and records the alert id under "id_<alertId>" in the
     * special_notice preferences.
     */
    public void downNoticeXml(final String path, final int flag,
                              final int alertId, final long version) {
        MyLog.write("downNoticeMembersXml" + " downNoticeXml1", "url=" + path + "count=" + flag + "groupId=" + alertId);
        // No stream leaves any previous member file in place.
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
        // Copy errors are only printed above, so this length check decides whether the file is
        // promoted.
        if (ifa.length() > 0 || ifa.length() == xmlSize) {
            MyLog.write("downNoticeMembersXml" + " downNoticeXml5", "");
            File test = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/xml/group_members/" + alertId + ".xml");
            ifa.renameTo(test);

            SharedPreferences myPrefs = Constants.mContext.getSharedPreferences("special_notice" + Constants.account, Context.MODE_PRIVATE);
            Editor myPrefsEditor = myPrefs.edit();
            // The stored value is the alert id itself, marking the member list as downloaded.
            myPrefsEditor.putInt("id_" + alertId, alertId);

            myPrefsEditor.commit();
        }
    }

    /**
     * Fetches an alert group's member list on a new thread into alertgroup/<alertId>.xml and
     * stores the version as a long under the alert id in the alertGroupDetails preferences.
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

                    // Flag 1 or 2 retries after two seconds with the same flag.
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
                // A non-empty download replaces alertgroup/<alertId>.xml.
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
                            // The version is stored only after the rename.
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
     * Synchronous variant for callers already on a worker thread; it creates the xml/ and
     * alertgroup/ folders and hands retries to the threaded downAlertGroupXml.
     */
    public void downAlertGroupXmlNoInThread(String path, int flag, int alertId, long version) {
        InputStream is = openConn(path);

        if (is == null) {
            return;
        }

        int result = 0;
        byte data[] = new byte[1000];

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

                // The retry runs asynchronously, so this call returns before it completes.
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
     * Parses users from an alert-group file, marking those under admin as admins and the notice
     * creator as creator; the result is sorted by name and replaces the contents of memberslist.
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

                    // admin and general tags switch the section that following user tags belong
                    // to.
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

                        // The creator is matched by trimmed short number against the notice
                        // screen's creator.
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

        // Sorted before memberslist is replaced, so the caller's list changes in one step.
        Collections.sort(temp, SortUtils.memberNameComparator);

        memberslist.clear();
        memberslist.addAll(temp);
    }

    /**
     * Parses users from a notice group file: every short number goes into panicMembers, admins
     * also into managerMembers, and the admin and general groups, each sorted by name, are
     * appended to memberslist without clearing it.
     */
    public void readLocalNoticeXml(FileInputStream instream, List<Member> memberslist) throws Exception {

        // panicMembers is rebuilt from this file; managerMembers is only added to.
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
                        // Keyed by the untrimmed short number, while managerMembers uses the
                        // trimmed one.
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

        // Admins come first, then general members.
        if (admin.size() > 0) {
            Collections.sort(admin, new MemberComparator());
            memberslist.addAll(admin);
        }

        if (general.size() > 0) {
            Collections.sort(general, new MemberComparator());
            memberslist.addAll(general);
        }
    }

    class MemberComparator implements Comparator {

        /**
         * Lowercases each full name, converts it with CharacterParser.getSelling and compares the
         * results.
         */
        public int compare(Object o1, Object o2) {
            Member c1 = (Member) o1;
            Member c2 = (Member) o2;
            String s1 = CharacterParser.getSelling(c1.getName().toLowerCase());
            String s2 = CharacterParser.getSelling(c2.getName().toLowerCase());

            return s1.compareTo(s2);
        }
    }

    /**
     * True when the first character is an ASCII letter. A null or empty string also returns true
     * via the exception path: "abc" gives true, "1a" false, "" true.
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
}
