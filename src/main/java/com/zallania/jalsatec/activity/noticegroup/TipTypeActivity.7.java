package com.zallania.jalsatec.activity.noticegroup;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.View;
import android.view.textservice.SentenceSuggestionsInfo;
import android.view.textservice.SpellCheckerSession;
import android.view.textservice.SuggestionsInfo;
import com.zallania.android.mobile_emergency.app.entity.HttpConnectEntity;
import com.zallania.jalsatec.activity.main.BaseFragmentActivity;
import com.zallania.jalsatec.entity.TipDetailsEntity;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.log.MyLog;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * Activity that hosts two background download threads for tip files. Spell-checker results are
 * accepted but ignored.
 */
@SuppressLint("NewApi")
public class TipTypeActivity extends BaseFragmentActivity implements View.OnClickListener, SpellCheckerSession.SpellCheckerSessionListener {
    List<TipDetailsEntity> infos = new ArrayList<TipDetailsEntity>();
    long tipId;
    /**
     * Shared across threads and instances. It holds the URL of every DownTipProcessFileThread that
     * has been constructed and has not yet finished, whether it succeeded or failed.
     */
    public static List<String> downLoadFileUrls = new ArrayList<String>();
    String filePath = "";
    File file;

    /**
     * Required by SpellCheckerSessionListener. Suggestions are dropped.
     */
    @Override
    public void onGetSentenceSuggestions(SentenceSuggestionsInfo[] results) {
    }
    @Override
    public void onGetSuggestions(SuggestionsInfo[] results) {
    }
    /**
     * All callbacks are invoked on the download thread, not the UI thread.
     */
    public interface TipProcessInfoDownloadCallBack{
        public abstract void onDownloadStart();
        public abstract void onDownloadSuccess(long groupId, String filePath, String timeStamp, String tipId);
        public abstract void onDownloadFail(String tipId);
        public abstract void onUpdateProgress();
    }
    /**
     * Downloads one file to a caller-chosen path. It streams into a timestamped temp file first
     * and then renames it.
     */
    class DownTipProcessFileThread extends Thread {
        String filePath;
        String downUrl;
        TipProcessInfoDownloadCallBack downloadCallBack;
        String timeStamp = "";
        String tipId = "";
        long groupId = 0;
        public DownTipProcessFileThread(long groupId, String down_url,String out_filePath, String timeStamp, String tipId, TipProcessInfoDownloadCallBack downloadCallBack){
            this.downUrl = down_url;
            this.filePath = out_filePath;
            this.downloadCallBack = downloadCallBack;
            this.timeStamp = timeStamp;
            // The URL is registered at construction, not when the thread starts. A thread that is
            // built but never started stays in the list.
            TipTypeActivity.downLoadFileUrls.add(down_url);
            this.tipId = tipId;
            this.groupId = groupId;
        }
        @Override
        public void run() {
            try {
                downloadCallBack.onDownloadStart();
                // openConn never throws. If the connection fails, the entity's stream is null, the
                // read below throws, and the catch block reports failure.
                HttpConnectEntity re = openConn(downUrl);
                InputStream inputStream = re.getInputStream();
                re.getLength();
                File fileFolder = new File(FileUtils.getSDPath() + "/JalsaTec/"+ Constants.account+"/notice");
                if(!fileFolder.exists()){
                    boolean flag = fileFolder.mkdirs();
                    Log.i("noticedebug", "flag:"+flag);
                }
                Log.i("noticedebug", "fileFolder.exists:"+fileFolder.exists());
                // The temp name is the current time in milliseconds, so two downloads started in
                // the same millisecond share one temp file.
                File tempFile = new File(FileUtils.getSDPath() + "/JalsaTec/"+ Constants.account+"/notice/"+System.currentTimeMillis()+".xml");
                FileOutputStream fileOutputStream = new FileOutputStream(
                        tempFile);

                byte[] buff = new byte[1024];
                int len = -1;
                while ((len = inputStream.read(buff)) != -1) {
                    fileOutputStream.write(buff, 0, len);
                }
                // The final path comes from the caller. The temp file only exists while bytes are
                // being written.
                tempFile.renameTo(new File(filePath));
                fileOutputStream.flush();
                fileOutputStream.close();
                inputStream.close();
                // The URL is removed after the success callback returns, so it is still listed
                // while onDownloadSuccess runs.
                downloadCallBack.onDownloadSuccess(groupId, filePath, timeStamp, tipId);
                TipTypeActivity.downLoadFileUrls.remove(downUrl);
            } catch (Exception e) {
                // On failure the URL is removed before onDownloadFail, the reverse of the success
                // order.
                TipTypeActivity.downLoadFileUrls.remove(downUrl);
                downloadCallBack.onDownloadFail(tipId);
                MyLog.write("DownTipProcessFileThread", "e="+e.toString());
                e.printStackTrace();
            }
            super.run();
        }

        /**
         * Probes the URL once to detect a 301 or 302, then opens a second, fresh connection and
         * returns its stream and content length. A null or blank path returns an entity with
         * nothing set.
         */
        public HttpConnectEntity openConn(String path) {
            String rePath = "";
            HttpConnectEntity re = new HttpConnectEntity();
            if (null != path && !path.trim().equals("")) {
                int totalLen = 0;
                InputStream inputStream = null;
                boolean isReDirect = false;
                // The scheme branch is chosen by whether "https" occurs anywhere in the path, not
                // only at its start.
                if (path.indexOf("https") < 0) {
                    try {
                        HttpURLConnection.setFollowRedirects(true);
                        URL url = new URL(path);
                        HttpURLConnection http = (HttpURLConnection) url
                                .openConnection();
                        http.setInstanceFollowRedirects(true);
                        int state = http.getResponseCode();
                        // Only 301 and 302 count as redirects here. Any other code, including
                        // errors, falls through to the real request with the path unchanged.
                        if (state == 301 || state == 302) {
                            String location = http.getURL().toString();
                            path = "" + location;
                            isReDirect = true;
                        }
                        // The probe connection is closed, and its body is never read. The real
                        // request below is a separate GET.
                        http.disconnect();
                    } catch (MalformedURLException e) {
                        Log.i("tipdebug", "ChatMessageadapter openUrl error1="
                                + e.toString());
                        e.printStackTrace();
                    } catch (Exception e) {
                        // A failed probe is only logged. The second request is still attempted
                        // with the original path.
                        e.printStackTrace();
                        Log.i("tipdebug", "ChatMessageadapter openUrl error2="
                                + e.toString());
                    }
                } else {
                    try {
                        HttpsURLConnection.setFollowRedirects(true);
                        URL url = new URL(path);
                        HttpsURLConnection https = (HttpsURLConnection) url
                                .openConnection();
                        https.setInstanceFollowRedirects(true);
                        int state = https.getResponseCode();
                        if (state == 301 || state == 302) {
                            String location = https.getURL().toString();
                            path = "" + location;
                            isReDirect = true;
                        }
                        https.disconnect();
                    } catch (MalformedURLException e) {
                        Log.i("tipdebug", "ChatMessageadapter openUrl error3="
                                + e.toString());
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.i("tipdebug", "ChatMessageadapter openUrl error4="
                                + e.toString());
                    }
                }
                Log.i("tipdebug", "path="+path+"isReDirect="+isReDirect);
                // Each 301 or 302 hop adds one level of recursion with the new path.
                if (isReDirect) {
                    return openConn(path);
                }
                try {
                    if (path.indexOf("https") < 0) {
                        try {
                            HttpURLConnection.setFollowRedirects(true);
                            URL url = new URL(path);
                            HttpURLConnection connection = (HttpURLConnection) url
                                    .openConnection();
                            // getContentLength returns -1 when the server sends no length. That
                            // value is stored in the entity unchanged.
                            totalLen = connection.getContentLength();
                            connection.setInstanceFollowRedirects(true);
                            String location = connection.getURL().toString();
                            rePath = ("" + location).trim();
                            Log.i("tipdebug", "rePath=" + rePath);
                            // The read timeout is 30 seconds and is set before getInputStream, so
                            // it covers reads of the body.
                            connection.setReadTimeout(30000);
                            Log.i("tipdebug", "rePath2=" + rePath + "totalLen="
                                    + totalLen);
                            inputStream = connection.getInputStream();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.i("tipdebug", "ChatMessageadapter openUrl error6="
                                    + e.toString());
                        }
                    } else {
                        try {
                            HttpsURLConnection.setFollowRedirects(true);
                            URL url = new URL(path);
                            HttpsURLConnection https = (HttpsURLConnection) url
                                    .openConnection();
                            totalLen = https.getContentLength();
                            https.setInstanceFollowRedirects(true);
                            String location = https.getURL().toString();
                            rePath = ("" + location).trim();
                            Log.i("tipdebug", "rePath=" + rePath);
                            // Installs the TLS socket factory and hostname verifier before the
                            // stream is requested.
                            HttpsURLConnectionTest(https);
                            https.setReadTimeout(30000);
                            Log.i("tipdebug", "totalLen=" + totalLen);
                            Log.i("tipdebug", "ChatMessageadapter openUrl 1");
                            inputStream = https.getInputStream();
                            Log.i("tipdebug", "ChatMessageadapter openUrl 2");
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.i("tipdebug", "ChatMessageadapter openUrl error7="
                                    + e.toString());
                        }
                    }
                } catch (Exception e) {
                    Log.i("tipdebug", "ChatMessageadapter openUrl error5="
                            + e.toString());
                }
                // inputStream stays null if either inner try failed. Callers must handle that.
                re.setInputStream(inputStream);
                re.setLength(totalLen);
                return re;
            } else {
                return re;
            }
        }

        /**
         * Builds a TLS context whose trust manager defers server checks to the platform default.
         * Both setters are static on HttpsURLConnection, so they replace the process-wide defaults
         * for HttpsURLConnection instances created afterwards.
         */
        public void HttpsURLConnectionTest(HttpsURLConnection urlConnection) {
            MyX509TrustManager xtm = new MyX509TrustManager();
            SSLContext ctx = null;
            try {
                ctx = SSLContext.getInstance("TLS");
                // A null KeyManager array means no client certificate is presented.
                ctx.init(null, new X509TrustManager[]{xtm}, new SecureRandom());
            } catch (GeneralSecurityException e) {
            }
            // If the context cannot be created or initialised, the previous default socket factory
            // is kept. The hostname verifier below is still replaced.
            if (ctx != null) {
                urlConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
            }
            // Strict verification requires the certificate's names to match the host.
            urlConnection.setDefaultHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
        }
        private class MyX509TrustManager implements X509TrustManager {
            public void checkClientTrusted(X509Certificate[] chain,
                                           String authType) throws CertificateException {
            }

            /**
             * A server chain is accepted only if the platform's default X509 trust manager accepts
             * it. A new factory is built on every call.
             */
            public void checkServerTrusted(X509Certificate[] chain,
                                           String authType) throws CertificateException {
                defaultTrustManager().checkServerTrusted(chain, authType);
            }
            public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                return null;
            }

            // The platform's trust manager backed by the system key store
            private X509TrustManager defaultTrustManager() throws CertificateException {
                try {
                    TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                    factory.init((KeyStore) null);
                    for (TrustManager trustManager : factory.getTrustManagers()) {
                        if (trustManager instanceof X509TrustManager) {
                            return (X509TrustManager) trustManager;
                        }
                    }
                } catch (GeneralSecurityException e) {
                    // Wrapping in CertificateException makes a trust-store failure reject the
                    // handshake instead of escaping as another exception type.
                    throw new CertificateException(e);
                }
                // Reached when the factory yields no X509TrustManager. That is also treated as an
                // untrusted chain.
                throw new CertificateException("No default X509TrustManager");
            }
        }
    }

    /**
     * Callbacks keyed by message id, invoked on the download thread. Progress is an integer
     * percentage.
     */
    public interface DownloadCallBack{
        public abstract void onDownloadStart(long msgId);
        public abstract void onDownloadSuccess(long msgId,String filePath);
        public abstract void onDownloadFail(long msgId);

        public abstract void onUpdateProgress(long msgId,int progress);
    }
    /**
     * Downloads a tip file for a message into the current group's tips folder and reports progress
     * along the way.
     */
    class DownFileThread extends Thread{
        long messageID;
        String downUrl;
        String fileName;
        DownloadCallBack downloadCallBack;
        public DownFileThread(long msgId,String down_url,DownloadCallBack downloadCallBack){
            this.messageID = msgId;
            this.downUrl = down_url;
            this.downloadCallBack = downloadCallBack;
        }
        @Override
        public void run() {
            Integer totalLen = 0;
            try {
                downloadCallBack.onDownloadStart(messageID);
                // The suffix begins with "&", so downUrl is expected to already contain a query
                // string.
                HttpConnectEntity re = openConn(downUrl + "&c=download");
                InputStream inputStream = re.getInputStream();
                totalLen = re.getLength();
                Log.i("tipdebug", "down totalLength=" + totalLen + "inputStream.isnull="
                        + (null == inputStream) + "downUrl=" + downUrl + "messageID="
                        + messageID);
                // The folder depends on ChatActivity.groupEntity at the moment the thread runs,
                // not when it was constructed.
                File fileFolder = new File(FileUtils.getSDPath() + "/JalsaTec/"+ Constants.account+"/"+ ChatActivity.groupEntity.getGroupId()+"/tips");
                if(!fileFolder.exists()){
                    fileFolder.mkdirs();
                }
                // The temp name is derived from the message id, so a repeated download of the same
                // message reuses and overwrites it.
                File tempFile = new File(FileUtils.getSDPath() + "/JalsaTec/"+ Constants.account+"/"+ ChatActivity.groupEntity.getGroupId()+"/tips/temp_"+messageID+".tip");
                FileOutputStream fileOutputStream = new FileOutputStream(
                        tempFile);

                byte[] buff = new byte[1024];
                int len = -1;
                int hasCount = 0;
                int progress = 0;
                while ((len = inputStream.read(buff)) != -1) {
                    fileOutputStream.write(buff, 0, len);
                    hasCount += len;
                    // report progress in steps of at least 8 percent, and once when complete
                    if (hasCount * 100 / totalLen - progress >= 8 || hasCount == totalLen) {
                        // For a total of 100000 bytes read in 1024-byte chunks, the first report
                        // comes at 8192 bytes (8%), the next at 16384 bytes (16%), and so on.
                        progress = (hasCount * 100) / totalLen;
                        // The 30 ms pause slows progress updates. An interrupt here ends the
                        // download through the catch block.
                        Thread.sleep(30);
                        downloadCallBack.onUpdateProgress(messageID, progress);
                    }
                }
                String filePath = FileUtils.getSDPath() + "/JalsaTec/"+ Constants.account+"/"+ ChatActivity.groupEntity.getGroupId()+"/tips/"+messageID+".tip";
                // The final name drops the "temp_" prefix: <messageID>.tip in the same folder.
                tempFile.renameTo(new File(filePath));
                fileOutputStream.flush();
                fileOutputStream.close();
                inputStream.close();
                downloadCallBack.onDownloadSuccess(messageID,filePath);
            } catch (Exception e) {
                Log.i("tipdebug", "down error=" + e.toString());
                downloadCallBack.onDownloadFail(messageID);
                e.printStackTrace();
            }
            super.run();
        }

        /**
         * Same probe-then-connect sequence as DownTipProcessFileThread.openConn: redirects are
         * detected by a first request, and the stream comes from a second.
         */
        public HttpConnectEntity openConn(String path) {
            String rePath = "";
            HttpConnectEntity re = new HttpConnectEntity();
            if (null != path && !path.trim().equals("")) {
                int totalLen = 0;
                InputStream inputStream = null;
                boolean isReDirect = false;
                if (path.indexOf("https") < 0) {
                    try {
                        HttpURLConnection.setFollowRedirects(true);
                        URL url = new URL(path);
                        HttpURLConnection http = (HttpURLConnection) url
                                .openConnection();
                        http.setInstanceFollowRedirects(true);
                        int state = http.getResponseCode();
                        if (state == 301 || state == 302) {
                            String location = http.getURL().toString();
                            path = "" + location;
                            isReDirect = true;
                        }
                        http.disconnect();
                    } catch (MalformedURLException e) {
                        Log.i("tipdebug", "ChatMessageadapter openUrl error1="
                                + e.toString());
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.i("tipdebug", "ChatMessageadapter openUrl error2="
                                + e.toString());
                    }
                } else {
                    try {
                        HttpsURLConnection.setFollowRedirects(true);
                        URL url = new URL(path);
                        HttpsURLConnection https = (HttpsURLConnection) url
                                .openConnection();
                        https.setInstanceFollowRedirects(true);
                        int state = https.getResponseCode();
                        if (state == 301 || state == 302) {
                            String location = https.getURL().toString();
                            path = "" + location;
                            isReDirect = true;
                        }
                        https.disconnect();
                    } catch (MalformedURLException e) {
                        Log.i("tipdebug", "ChatMessageadapter openUrl error3="
                                + e.toString());
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.i("tipdebug", "ChatMessageadapter openUrl error4="
                                + e.toString());
                    }
                }
                Log.i("tipdebug", "path="+path+"isReDirect="+isReDirect);
                if (isReDirect) {
                    return openConn(path);
                }
                try {
                    if (path.indexOf("https") < 0) {
                        try {
                            HttpURLConnection.setFollowRedirects(true);
                            URL url = new URL(path);
                            HttpURLConnection connection = (HttpURLConnection) url
                                    .openConnection();
                            totalLen = connection.getContentLength();
                            connection.setInstanceFollowRedirects(true);
                            String location = connection.getURL().toString();
                            rePath = ("" + location).trim();
                            Log.i("tipdebug", "rePath=" + rePath);
                            connection.setReadTimeout(30000);
                            Log.i("tipdebug", "rePath2=" + rePath + "totalLen="
                                    + totalLen);
                            inputStream = connection.getInputStream();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.i("tipdebug", "ChatMessageadapter openUrl error6="
                                    + e.toString());
                        }
                    } else {
                        try {
                            HttpsURLConnection.setFollowRedirects(true);
                            URL url = new URL(path);
                            HttpsURLConnection https = (HttpsURLConnection) url
                                    .openConnection();
                            totalLen = https.getContentLength();
                            https.setInstanceFollowRedirects(true);
                            String location = https.getURL().toString();
                            rePath = ("" + location).trim();
                            Log.i("tipdebug", "rePath=" + rePath);
                            HttpsURLConnectionTest(https);
                            https.setReadTimeout(30000);
                            Log.i("tipdebug", "totalLen=" + totalLen);
                            Log.i("tipdebug", "ChatMessageadapter openUrl 1");
                            inputStream = https.getInputStream();
                            Log.i("tipdebug", "ChatMessageadapter openUrl 2");
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.i("tipdebug", "ChatMessageadapter openUrl error7="
                                    + e.toString());
                        }
                    }
                } catch (Exception e) {
                    Log.i("tipdebug", "ChatMessageadapter openUrl error5="
                            + e.toString());
                }
                re.setInputStream(inputStream);
                re.setLength(totalLen);
                return re;
            } else {
                return re;
            }
        }

        /**
         * Same TLS setup as in DownTipProcessFileThread. It also replaces the static
         * HttpsURLConnection defaults.
         */
        public void HttpsURLConnectionTest(HttpsURLConnection urlConnection) {
            MyX509TrustManager xtm = new MyX509TrustManager();
            SSLContext ctx = null;
            try {
                ctx = SSLContext.getInstance("TLS");
                ctx.init(null, new X509TrustManager[]{xtm}, new SecureRandom());
            } catch (GeneralSecurityException e) {
            }
            if (ctx != null) {
                urlConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
            }
            urlConnection.setDefaultHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
        }
        private class MyX509TrustManager implements X509TrustManager {
            public void checkClientTrusted(X509Certificate[] chain,
                                           String authType) throws CertificateException {
            }

            /**
             * A server chain is accepted only when the platform default trust manager accepts it.
             */
            public void checkServerTrusted(X509Certificate[] chain,
                                           String authType) throws CertificateException {
                defaultTrustManager().checkServerTrusted(chain, authType);
            }
            public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                return null;
            }

            // The platform's trust manager backed by the system key store
            private X509TrustManager defaultTrustManager() throws CertificateException {
                try {
                    TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                    factory.init((KeyStore) null);
                    for (TrustManager trustManager : factory.getTrustManagers()) {
                        if (trustManager instanceof X509TrustManager) {
                            return (X509TrustManager) trustManager;
                        }
                    }
                } catch (GeneralSecurityException e) {
                    // Any security failure while loading the default trust manager becomes a
                    // rejected certificate.
                    throw new CertificateException(e);
                }
                throw new CertificateException("No default X509TrustManager");
            }
        }
    }
}
