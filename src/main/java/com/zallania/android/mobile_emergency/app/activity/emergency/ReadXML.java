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

/**
 * Holds download and list state shared through static fields, plus helpers that open XML streams
 * over HTTP or HTTPS and build letter-to-index tables for sorted contact lists.
 */
public class ReadXML {
	public static String workSpace;
    public static ArrayList<TreeNode> checklistRoleTreeNodes = new ArrayList<TreeNode>();
    public static List<String> permissionRosterUnits = new ArrayList<String>();
    public static boolean isReadLocalEmergencyError = false;
    public static boolean localMap = false;
    public static boolean localEmergency = false;
    public static boolean localRoster = false;
    public static boolean localContact = false;
	private FileOutputStream fo;
	FileOutputStream mapFileOutputStream;
	FileOutputStream roasterOutputStream;
    public static List<EmergencyContacts> emergencyContactsSortByCatagory = new ArrayList<EmergencyContacts>();
    public static List<EmergencyContacts> emergencyContacts = new ArrayList<EmergencyContacts>();
    public static List<Disaster> disastersList = new ArrayList<Disaster>();
    public static List<String> roleList = new ArrayList<String>();
    public static ConcurrentHashMap<String, List<Disaster>> savedDisasterMaps = new ConcurrentHashMap<String, List<Disaster>>();
	public static List<Disaster> disastersList1 = new ArrayList<Disaster>();
    public static boolean isStopRead = false;
	public static ConcurrentHashMap<String, School> schools = new ConcurrentHashMap<String, School>();
	public static ConcurrentHashMap<String, School> srcSchools = new ConcurrentHashMap<String, School>();
	public static List<School> srcTeacherSchools = new ArrayList<School>();
    List<EnvacutionMap> listMaps = new ArrayList<EnvacutionMap>();
    public static boolean isReadNetWorkEmergencyError = false;
    public static int readOtherChecklistState = 0;
	public static List<TreeNode> teacherNodes = new ArrayList<TreeNode>();
	public static List<TreeNode> rosterSchoolNodes = new ArrayList<TreeNode>();
	public static Map<String, String> readingSchoolIds = new HashMap<String, String>();
    public static boolean isReadNetWorkMapXmlError = false;
    public static ConcurrentHashMap<String, TreeNode> mapTreeNodes = new ConcurrentHashMap<String, TreeNode>();
	public static boolean isReadLocalMapXmlError = false;
	public static boolean readDataBaseEmergencyFinished = false;
    public static ConcurrentHashMap<String, List<Disaster>> disasterMaps = new ConcurrentHashMap<String, List<Disaster>>();
    public static boolean readEmergencyFinished;
    public static boolean readMapFinished;
    public static boolean readRosterFinished;
    public static List<TreeNode> reportDisasterNodes = new ArrayList<TreeNode>();
    public static ConcurrentHashMap<String, MyXml> mapUrls = new ConcurrentHashMap<String, MyXml>();
    public static ConcurrentHashMap<String, MyXml> exitsMapUrls = new ConcurrentHashMap<String, MyXml>();
    public static ConcurrentHashMap<String, MyXml> newEmergencyMyXml = new ConcurrentHashMap<String, MyXml>();
    public static MyXml newEmergencyContactXml = new MyXml();
    public static String emg_list_version = "";
    public static boolean isEmergencyContactChanged = false;
    public static ConcurrentHashMap<String, List<MyXml>> permissionCheckList = new ConcurrentHashMap<String, List<MyXml>>();
    public static boolean isNeedShowExternal = true;
    public static String allOtherRoleTimestamp = "";
    public static boolean isRosterNeedUpdate = false;
    public static boolean isReadingEmglist = false;
    public static ConcurrentHashMap<String, Map<String, Student>> allAbsenceStudents = new ConcurrentHashMap<String, Map<String, Student>>();
    public static List<MyXml> absenceListUrls = new ArrayList<MyXml>();
    public static List<String> allAbsenceUnitsListUrls = new ArrayList<String>();
    public static String checklistUrl;
    public static boolean isReadEmergencyContactFinished = false;
    public static boolean isExtNameSorting = false;
    public static int extNameSortType = 0;
    public static ConcurrentHashMap<String, Integer> extFirstNameAlphaPostions = new ConcurrentHashMap<String, Integer>();
    public static ConcurrentHashMap<String, Integer> extFirstNameCatagoryPostions = new ConcurrentHashMap<String, Integer>();
    public static ConcurrentHashMap<String, Integer> extLastNameAlphaPostions = new ConcurrentHashMap<String, Integer>();
    public static ConcurrentHashMap<String, Integer> extLastNameCatagoryPostions = new ConcurrentHashMap<String, Integer>();
    /**
     * Orders contacts by category spelling, then by first name plus last name, ignoring case and
     * surrounding spaces. Only the sign of the result is meaningful, so callers must not rely on
     * the exact values 2, -1, 1 or -2.
     */
    private static final Comparator<EmergencyContacts> categoryComparator = new Comparator<EmergencyContacts>() {
        @Override
        @SuppressLint("DefaultLocale")
        public int compare(EmergencyContacts o1, EmergencyContacts o2) {

            String str1 = "";
            String str2 = "";
            // If CharacterParser throws, both strings stay empty. A contact with such a category
            // then sorts as an empty category rather than aborting the sort.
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
     * Same category-first ordering as categoryComparator, but ties are broken by last name plus
     * first name. A list sorted this way is the input that getAlphasPostionsByLastName expects.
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
     * Orders tree nodes by title using a case-sensitive comparison, so "b" sorts after "Z". A node
     * with a null title throws.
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
    String action;
    TreeNode actionNode;
    List<CheckItem> checkItems;
    Map<String, List<CheckItem>> checkItemsMap;
    TreeNode checklistDisasterNode;
    Map<String, List<Communication>> communicationMap;
    List<Communication> communications;
    Disaster disaster;
    TreeNode disasterNode;
    int xmlSize;
    long lastUpdateTime = 0L;
    int readMapcount = 0;

    /**
     * Returns an open stream for the URL, or null if the path is null, blank, lacks "http", or any
     * request fails. The caller owns the stream and must close it.
     */
    public InputStream openConn(String path) {

        Log.i("lujingang", "ReadXml openConn path=" + path);
        if (path == null || path.trim().equals("")
                || !path.trim().toLowerCase().contains("http")) {
            MyLog.write("ReadXml openConn return", "path=" + path);
            return null;
        }
        boolean isReDirect = false;

        // The scheme is picked by whether "https" appears anywhere in the path, matching case
        // exactly.
        if (path.indexOf("https") < 0) {

            try {
                HttpURLConnection.setFollowRedirects(true);
                URL checkurl = new URL(path);
                HttpURLConnection conn = (HttpURLConnection) checkurl
                        .openConnection();
                conn.setConnectTimeout(10 * 1000);
                conn.setInstanceFollowRedirects(true);
                // This first request only probes for a 301 or 302. On one, the URL the connection
                // reports becomes the new path and the whole method runs again on it.
                switch (conn.getResponseCode()) {
                    case 301: // 重定向
                        isReDirect = true;
                        path = "" + conn.getURL().toString();
                        break;
                    case 302: // 重定向
                        isReDirect = true;
                        path = "" + conn.getURL().toString();
                        break;
                }
                // The probe connection is dropped because the real read below opens a fresh one.
                conn.disconnect();

            } catch (Exception e) {
                e.printStackTrace();
                MyLog.write("ReadXml openConn", "error1=" + e.toString()
                        + "path=" + path);

            }
        } else {
            try {
                HttpsURLConnection.setFollowRedirects(true);
                URL checkurl = new URL(path);
                HttpsURLConnection conn = (HttpsURLConnection) checkurl
                        .openConnection();
                conn.setInstanceFollowRedirects(true);
                conn.setConnectTimeout(10 * 1000);

                switch (conn.getResponseCode()) {
                    case 301: // 重定向
                        isReDirect = true;
                        path = "" + conn.getURL().toString();
                        break;
                    case 302: // 重定向
                        isReDirect = true;
                        path = "" + conn.getURL().toString();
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
        // A redirect restarts the method from the top, so the new path goes through the same
        // checks and probe.
        if (isReDirect) {
            return openConn(path);
        }
        InputStream inputStream = null;
        if (path.indexOf("https") < 0) {

            try {
                HttpURLConnection.setFollowRedirects(true);
                URL checkurl = new URL(path);
                HttpURLConnection conn = (HttpURLConnection) checkurl
                        .openConnection();
                conn.setInstanceFollowRedirects(true);

                String rePath = "";
                rePath = rePath + conn.getURL().toString();
                Log.i("lujingang", "rePath=" + rePath.trim());

                // Both reading and connecting give up after 10 seconds (10 * 1000 ms). A stalled
                // server then yields null instead of blocking the caller.
                conn.setReadTimeout(10 * 1000);
                conn.setConnectTimeout(10 * 1000);
                // Asks the server to close the socket after this response rather than keep it
                // alive.
                conn.setRequestProperty("Connection", "close");
                conn.setDoInput(true);
                conn.connect();
                String rePath2 = "";
                rePath2 = rePath2 + conn.getURL().toString();
                Log.i("lujingang", "rePath2=" + rePath2.trim());

                // The connection is not disconnected here because the returned stream still reads
                // from it.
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

                // Changes the process-wide HTTPS defaults. They apply to every HttpsURLConnection
                // created afterward, not just this request.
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
        return inputStream;
    }

    /**
     * Replaces the shared disastersList and roleList with new empty lists. Any code still holding
     * the old list objects keeps the old contents.
     */
    public ReadXML() {

        disastersList = new ArrayList<Disaster>();
        roleList = new ArrayList<String>();

    }

    /**
     * Leaves all static state untouched, unlike the no-argument constructor.
     */
    public ReadXML(int i) {
    }

    /**
     * Returns the uppercased first letter after trimming, or "#" for null, blank, or a non-letter
     * start. For example, " smith" gives "S" and "3M" gives "#".
     */
    private String getAlpha(String str) {
        if (str == null) {
            return "#";
        }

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
     * Maps each category's first letter (lowercased, or "#") to the index where a run of that
     * letter begins. The list must already be sorted by category, or a later run of the same
     * letter overwrites the earlier index. For example, categories [Fire, Fire, Police] give {f=0,
     * p=2}. An empty list gives an empty map.
     */
    public ConcurrentHashMap<String, Integer> getCatagoryPostions(
            List<EmergencyContacts> emergencyContactsSortByCatagory) {
        ConcurrentHashMap<String, Integer> alphaPostions = new ConcurrentHashMap<String, Integer>();
        for (int i = 0; i < emergencyContactsSortByCatagory.size(); i++) {
            String currentStr = getAlpha(CharacterParser
                    .getSelling(emergencyContactsSortByCatagory.get(i)
                            .getCategoryString()));

            // Index 0 is compared against " ", which getAlpha never returns, so the first entry is
            // always recorded.
            if (i - 1 >= 0) {
                String previouStr = getAlpha(CharacterParser
                        .getSelling(emergencyContactsSortByCatagory.get(i - 1)
                                .getCategoryString()));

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
     * Same run-start table keyed on the first letter of last name plus first name. The list is
     * expected to be sorted that way, as categoryLastNameComparator orders it within each
     * category.
     */
    public ConcurrentHashMap<String, Integer> getAlphasPostionsByLastName(
            List<EmergencyContacts> emergencyContacts2) {
        ConcurrentHashMap<String, Integer> alphaPostions = new ConcurrentHashMap<String, Integer>();

        for (int i = 0; i < emergencyContacts2.size(); i++) {
            EmergencyContacts emergencyContacts3 = emergencyContacts2.get(i);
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
     * Same run-start table keyed on the first letter of the first name alone. The list should be
     * sorted by first name for each letter to appear once.
     */
    public ConcurrentHashMap<String, Integer> getAlphasPostions(
            List<EmergencyContacts> emergencyContactsSortByCatagory) {
        ConcurrentHashMap<String, Integer> alphaPostions = new ConcurrentHashMap<String, Integer>();

        for (int i = 0; i < emergencyContactsSortByCatagory.size(); i++) {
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
     * Installs a TLS socket factory whose trust checks defer to the platform defaults, and
     * requires strict hostname matching. If building the TLS context fails, the existing default
     * socket factory stays in place.
     */
    public void HttpsURLConnectionTest(HttpsURLConnection httpsConn) {

        MyX509TrustManager xtm = new MyX509TrustManager();
        SSLContext ctx = null;
        try {
            ctx = SSLContext.getInstance("TLS");

            ctx.init(null, new X509TrustManager[]{xtm}, new SecureRandom());
        } catch (GeneralSecurityException e) {
            // the default socket factory stays in place
        }

        if (ctx != null) {
            javax.net.ssl.SSLSocketFactory socketFactory = ctx.getSocketFactory();
            HttpsURLConnection
                    .setDefaultSSLSocketFactory(socketFactory);
        }

        // The hostname verifier is set process-wide, so every later HTTPS connection uses strict
        // matching.
        HttpsURLConnection.setDefaultHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
    }

    /**
     * Trust manager that hands each check to the platform's default X509 trust manager. If no
     * default can be found, every check throws, so the handshake fails rather than passing
     * unchecked.
     */
    private class MyX509TrustManager implements X509TrustManager {

        // Checks are handed to the platform's default trust manager
        private X509TrustManager platformTrustManager() throws CertificateException {
            try {
                TrustManagerFactory factory = TrustManagerFactory
                        .getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory load the platform's installed trust anchors.
                factory.init((KeyStore) null);
                for (TrustManager manager : factory.getTrustManagers()) {
                    if (manager instanceof X509TrustManager) {
                        return (X509TrustManager) manager;
                    }
                }
            } catch (GeneralSecurityException e) {
                throw new CertificateException(e);
            }
            throw new CertificateException("No default X509TrustManager");
        }

        @Override
        public void checkClientTrusted(X509Certificate[] arg0, String arg1)
                throws CertificateException {
            platformTrustManager().checkClientTrusted(arg0, arg1);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] arg0, String arg1)
                throws CertificateException {
            platformTrustManager().checkServerTrusted(arg0, arg1);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // If no default trust manager is available, an empty issuer list is returned instead
            // of throwing.
            try {
                return platformTrustManager().getAcceptedIssuers();
            } catch (CertificateException e) {
                return new X509Certificate[0];
            }
        }

    }
}
