/*
 * Downloads a map image into the account's map folder under the SD path, where MapActivity reads
 * it. Both public methods connect with 10-second timeouts, stream the body into temp_<name>
 * through saveStream, then rename that file to the final name. Each returns false on failure, and
 * true on success or when no URL is given. The https variant first rewrites the scheme and sets
 * process-wide TLS defaults. The fields url, is and the two connections hold the latest call's
 * state, so two calls running at once on one instance overwrite each other's.
 */
package com.zallania.android.mobile_emergency.app.activity.evacution;

import com.zallania.jalsatec.utils.Constants;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class ReadMapImage {

    URL url;
    InputStream is;
    HttpURLConnection httpURLConnection;
    HttpsURLConnection httpsURLConnection;

    /**
     * It sets static defaults on HttpsURLConnection, which apply to connections created later in
     * the process; the passed connection is not read. If the TLS context cannot be built, the
     * default socket factory stays unchanged.
     */
    public void HttpsURLConnectionTest(HttpsURLConnection httpsURLConnection) {
        SSLContext ctx = null;
        try {
            ctx = SSLContext.getInstance("TLS");
            // null trust managers select the platform's default certificate validation
            ctx.init(null, null, new SecureRandom());
        } catch (GeneralSecurityException e) {
        }
        if (ctx != null)
            HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
        HttpsURLConnection.setDefaultHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
    }

    /**
     * The separator is appended before the prefix test. Example: /sd/map/../x resolves to /sd/x
     * and is rejected, and /sd/mapX is not taken as lying inside /sd/map.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String path = file.getCanonicalPath();
        return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /** Copies the stream into the file, then closes both, the stream first. */
    private static void saveStream(InputStream is, File to) throws IOException {
        FileOutputStream fos = new FileOutputStream(to);
        try {
            // Copies in 1000-byte chunks until read returns -1.
            byte data[] = new byte[1000];
            int lenDown = 0;
            while ((lenDown = is.read(data)) != -1) {
                fos.write(data, 0, lenDown);
            }
            fos.flush();
        } finally {
            try {
                is.close();
            } finally {
                fos.close();
            }
        }
    }

    public boolean initImageViewHttps(String urlString, String imgName) {
        try {
            // A null or blank URL returns true without downloading anything.
            if (urlString != null && !urlString.trim().equals("")) {
                try {
                    if (urlString.indexOf("https") < 0) {
                        urlString = urlString.replace("http:", "https:");
                    }
                    url = new URL(urlString);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    return false;
                }
                try {
                    // If the URL is not https the cast throws, and the outer catch returns false.
                    httpsURLConnection = (HttpsURLConnection) url.openConnection();
                    HttpsURLConnectionTest(httpsURLConnection);
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
                try {
                    httpsURLConnection.setConnectTimeout(10000);

                    httpsURLConnection.setReadTimeout(10000);

                    httpsURLConnection.setRequestProperty("Connection", "close");

                    httpsURLConnection.connect();

                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
                try {
                    is = httpsURLConnection.getInputStream();
                } catch (IOException e) {

                    e.printStackTrace();
                    return false;
                }
                if (is == null)
                    return false;
                try {
                    File dirFile = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account
                            + "/map");
                    if (!dirFile.exists()) {
                        dirFile.mkdirs();
                    }
                    // The same %20-to-underscore renaming as in MapActivity, so both sides agree
                    // on the file name.
                    imgName = imgName.replace("%20", "_");
                    File file = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/map/"
                            + imgName);
                    File Tempfile = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/map/"
                            + "temp_" + imgName);
                    // Names such as "../x" that would resolve outside the map folder are refused
                    // before anything is written.
                    if (!isInsideDir(dirFile, file) || !isInsideDir(dirFile, Tempfile)) {
                        is.close();
                        return false;
                    }
                    saveStream(is, Tempfile);
                    // Writing to the temp file first means the final name appears only after the
                    // full body has been saved.
                    Tempfile.renameTo(file);
                } catch (FileNotFoundException e) {
                    // On FileNotFoundException any file under the final name is deleted before
                    // returning false.
                    File file = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/map/"
                            + imgName);
                    if (file.exists())
                        file.delete();
                    e.printStackTrace();
                    return false;
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
                return true;

            } else {
                return true;
            }
        } catch (Exception ex) {

            return false;
        }
    }

    public boolean initImageViewHttp(String urlString, String imgName) {
        try {
            if (urlString != null && !urlString.trim().equals("")) {
                try {
                    url = new URL(urlString);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    return false;
                }
                try {
                    httpURLConnection = (HttpURLConnection) url.openConnection();
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
                try {
                    httpURLConnection.setConnectTimeout(10000);

                    httpURLConnection.setReadTimeout(10000);

                    httpURLConnection.setRequestProperty("Connection", "close");

                    httpURLConnection.connect();

                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
                try {
                    is = httpURLConnection.getInputStream();
                } catch (IOException e) {

                    e.printStackTrace();
                    return false;
                }
                if (is == null)
                    return false;
                try {
                    File dirFile = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account
                            + "/map");
                    if (!dirFile.exists()) {
                        dirFile.mkdirs();
                    }
                    imgName = imgName.replace("%20", "_");
                    // Here file holds the temp_ path and Tempfile the final path, so the download
                    // again goes to the temp file first and is then renamed to the final name.
                    File file = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/map/"
                            + "temp_" + imgName);
                    File Tempfile = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/map/"
                            + imgName);
                    if (!isInsideDir(dirFile, file) || !isInsideDir(dirFile, Tempfile)) {
                        is.close();
                        return false;
                    }
                    saveStream(is, file);
                    file.renameTo(Tempfile);
                } catch (FileNotFoundException e) {
                    File file = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/map/"
                            + imgName);
                    if (file.exists())
                        file.delete();
                    e.printStackTrace();
                    return false;
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
                return true;

            } else {
                // As in the https variant, a missing URL counts as success.
                return true;
            }
        } catch (Exception ex) {

            return false;
        }
    }
}
