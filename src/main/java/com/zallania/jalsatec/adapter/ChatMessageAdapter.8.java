package com.zallania.jalsatec.adapter;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.activity.MyWebView;
import com.zallania.android.mobile_emergency.app.entity.HttpConnectEntity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.entity.UserEntity;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.log.MyLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class ChatMessageAdapter extends BaseAdapter {

    private GroupEntity mGroupEntity;

    private Handler handler;

    /**
     * Shared by all adapters and written from the download threads. The key is the download URL
     * and the value is the last reported percentage.
     */
    public static Map<String, Integer> downLoadFileUrls = new HashMap<String, Integer>();

    private Context currentContext;

    /**
     * True only when the user keyed by Constants.shortNum has an assigned role, a chat group is
     * open, and MainActivity.ongoingReunification holds an entry for that group's id.
     */
    public boolean hasReunification() {
        try {
            UserEntity userEntity = ChatActivity.selectAssignRoleMap.get(Constants.shortNum + "");
            Log.i("lujingang", "selectAssignRoleMap userEntity==null" + (userEntity == null));
            MyLog.write("lujingang", "selectAssignRoleMap userEntity==null" + (userEntity == null));
            if ((userEntity != null)
                    && (ChatActivity.groupEntity != null)
                    && (MainActivity.ongoingReunification.get(ChatActivity.groupEntity.getGroupId() + "") != null)) {
                return true;
            }else
                return false;
        }catch (Exception e){
            // Any exception while checking counts as an ongoing reunification.
            return true;
        }


    }

    public interface MutiDeleteListener {
        void onSelect(int position);
    }

    @Override
    public int getViewTypeCount() {
        // getItemViewType must return values from 0 to 32 for BaseAdapter to recycle views
        // correctly.
        return 33;
    }

    public void sort() {
    }


    public interface LOCATIONCallBack {
        void onLocation(double latItude,double lonItude,String geoInfo,String googleid,long timeStamp);
    }

    public interface DownloadCallBack {
        void onDownloadStart(MessageEntity messageEntity);

        void onUpdateProgress(MessageEntity messageEntity, int progress);

        void onDownloadFail(MessageEntity messageEntity);

        void onDownloadSuccess(MessageEntity messageEntity, String saveFilePath);
    }

    /**
     * inner class
     */
    class DownFileThread extends Thread {

        MessageEntity mMessageEntity;
        String downUrl;
        String fileName;
        DownloadCallBack downloadCallBack;

        int type = 0;

        String eventID = "";

        long processUpdateTime = 0;
        /**
         * Set when run starts. Cleared at the end so the watchdog stops.
         */
        boolean isDowning = false;
        boolean isTimeOut = false;

        FileOutputStream fileOutputStream;
        InputStream inputStream;

        public DownFileThread(MessageEntity mMessageEntity, String downUrl, String file, DownloadCallBack callBack) {
            this.downUrl = downUrl;
            this.fileName = file;
            this.downloadCallBack = callBack;
            this.mMessageEntity = mMessageEntity;
            type = 0;
            // Every constructor registers the URL at 0 % before the thread starts. A second
            // download of the same URL overwrites the entry, and success, failure or timeout
            // removes it.
            downLoadFileUrls.put(downUrl, 0);
        }

        public DownFileThread(MessageEntity mMessageEntity, String downUrl, DownloadCallBack callBack) {
            this.mMessageEntity = mMessageEntity;
            this.downUrl = downUrl;
            this.downloadCallBack = callBack;
            type = 1;
            downLoadFileUrls.put(downUrl, 0);
        }

        /**
         * This constructor leaves mMessageEntity null, so the callbacks of a type 2 download
         * receive null instead of a message.
         */
        public DownFileThread(String downUrl, String file, String eventID, DownloadCallBack callBack) {
            this.downUrl = downUrl;
            this.eventID = eventID;
            this.downloadCallBack = callBack;
            type = 2;
            downLoadFileUrls.put(downUrl, 0);
        }

        @Override
        public void run() {
            Integer processNum = 0;
            isDowning = true;
            if (type == 0) {
                try {
                    downloadCallBack.onDownloadStart(mMessageEntity);
                    processUpdateTime = System.currentTimeMillis();
                    LoginActivity.cachedExecutorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Watchdog shared by all three download types. It polls once a second
                            // and gives up when processUpdateTime has not moved for more than 60
                            // s. Setting processUpdateTime to -1 or clearing isDowning makes it
                            // exit on its next pass.
                            while (true) {
                                if (!isDowning || processUpdateTime == -1)
                                    return;
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                // processUpdateTime is refreshed only when progress is reported,
                                // so the 60 s limit is measured between 5 % steps, not between
                                // reads. In this branch the watchdog starts before openConn, so
                                // connecting also counts toward the limit.
                                if ((System.currentTimeMillis() - processUpdateTime > 60 * 1000) && processUpdateTime > 0) {
                                    // isTimeOut must be set before the streams are closed. Closing
                                    // them makes the blocked read throw, and the catch checks
                                    // isTimeOut so onDownloadFail is not called a second time.
                                    isTimeOut = true;
                                    downLoadFileUrls.remove(downUrl);
                                    downloadCallBack.onDownloadFail(mMessageEntity);
                                    MyLog.write("DownFile", "onDownloadFail timeout1");
                                    try {
                                        if (fileOutputStream != null) {
                                            fileOutputStream.flush();
                                            fileOutputStream.close();
                                        }

                                        if (inputStream != null)
                                            inputStream.close();

                                    } catch (Exception e) {

                                    }
                                    return;
                                }
                            }
                        }
                    });
                    HttpConnectEntity httpConnectEntity = openConn(downUrl + "&c=download");
                    inputStream = httpConnectEntity.getInputStream();
                    Integer totalLength = httpConnectEntity.getLength();
                    File fileFolder = new File(FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + "notice/" +
                            mGroupEntity.getGroupId() + "/download");

                    if (fileFolder.exists() == false) {
                        boolean flag = fileFolder.mkdirs();
                        Log.i("zhujian", "flag:" + flag);
                    }
                    Log.i("zhujian", "fileFolder.exists:" + fileFolder.exists());
                    File file = new File(FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + "notice/" +
                            mGroupEntity.getGroupId() + "/download/" + "temp_" + mMessageEntity.getMessageId() + "_" + fileName);

                    // Both the temp name and the final name are checked because fileName can carry
                    // path parts. Either one escaping the download folder aborts before any file
                    // is opened, and the catch reports a failure.
                    if (!isInsideFolder(fileFolder, file)
                            || !isInsideFolder(fileFolder, new File(fileFolder, mMessageEntity.getMessageId() + "_" + fileName))) {
                        throw new IOException("File name outside download folder: " + fileName);
                    }

                    fileOutputStream = new FileOutputStream(file);

                    byte[] buffer = new byte[1024];
                    int len = 0;
                    int process = 0;
                    while ((len = inputStream.read(buffer)) != -1) {

                        if (isTimeOut) {
                            return;
                        }

                        fileOutputStream.write(buffer, 0, len);
                        process += len;

                        // Integer percentage of totalLength. If the length reported is 0, this
                        // throws ArithmeticException, which ends in the catch and reports a
                        // failure.
                        int curPro = (process * 100) / totalLength;

                        // Progress is reported only when it has advanced by at least 5 points, or
                        // when the last byte arrives. For example, with totalLength 200000 and
                        // 1024-byte reads, 5 % is 10000 bytes, so roughly every tenth chunk is
                        // reported.
                        if ((curPro - processNum) >= 5 || process == totalLength) {
                            processNum = curPro;
                            Thread.sleep(30);
                            processUpdateTime = System.currentTimeMillis();
                            // The shared map keeps the last reported percentage for this URL, so
                            // other views can read it while the thread runs.
                            downLoadFileUrls.put(downUrl, processNum);
                            downloadCallBack.onUpdateProgress(mMessageEntity, processNum);
                        }
                    }

                    if (isTimeOut) {
                        return;
                    }

                    // Marking the download finished first stops the watchdog from timing out
                    // during the rename and the callbacks that follow.
                    processUpdateTime = -1;
                    isDowning = false;
                    String targetFile = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + "notice/" +
                            mGroupEntity.getGroupId() + "/download/" + mMessageEntity.getMessageId() + "_" + fileName;
                    // The data is written under a "temp_" name and gets its final name only after
                    // the whole body has been read. A partial download therefore never carries the
                    // final name.
                    file.renameTo(new File(targetFile));
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    inputStream.close();

                    // MainActivity receives the saved path under the key "filePath", but only when
                    // its handler exists.
                    if (MainActivity.handler != null) {
                        Message fileMessage = new Message();
                        fileMessage.getData().putString("filePath", targetFile);
                        fileMessage.what = 79;
                        MainActivity.handler.sendMessage(fileMessage);
                    }

                    downloadCallBack.onDownloadSuccess(mMessageEntity, targetFile);
                    downLoadFileUrls.remove(downUrl);
                } catch (Exception e) {
                    downLoadFileUrls.remove(downUrl);
                    processUpdateTime = -1;
                    if (!isTimeOut) {
                        downloadCallBack.onDownloadFail(mMessageEntity);
                    }
                    e.printStackTrace();
                }
            } else if (type == 1) {
                try {
                    downloadCallBack.onDownloadStart(mMessageEntity);
                    HttpConnectEntity httpConnectEntity = openConn(downUrl + "&c=download");
                    InputStream inputStream = httpConnectEntity.getInputStream();
                    Integer totalLength = httpConnectEntity.getLength();

                    Log.i("lujingang", "down totalLength=" + totalLength + "inputStream.isnull=" + (inputStream == null) + "downUrl=" + downUrl);

                    // Tip files are stored under the group of ChatActivity.groupEntity, not
                    // mGroupEntity, in <groupId>/tips/<tipId>.tip.
                    File fileFolder = new File(FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + ChatActivity.groupEntity.getGroupId() + "/tips");

                    if (fileFolder.exists() == false) {
                        fileFolder.mkdirs();
                    }

                    File file = new File(FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + ChatActivity.groupEntity.getGroupId() + "/tips/" + "temp_" + mMessageEntity.getTipId() + ".tip");

                    // Local stream that shadows the field. The watchdog below closes this one on
                    // timeout.
                    final FileOutputStream fileOutputStream = new FileOutputStream(file);
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    int process = 0;

                    processUpdateTime = System.currentTimeMillis();
                    LoginActivity.cachedExecutorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            while (true) {
                                if (!isDowning || processUpdateTime == -1)
                                    return;
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                if ((System.currentTimeMillis() - processUpdateTime > 60 * 1000) && processUpdateTime > 0) {
                                    isTimeOut = true;
                                    downLoadFileUrls.remove(downUrl);
                                    downloadCallBack.onDownloadFail(mMessageEntity);
                                    try {
                                        fileOutputStream.flush();
                                        fileOutputStream.close();
                                        inputStream.close();
                                    } catch (Exception e) {

                                    }
                                    return;
                                }
                            }
                        }
                    });


                    // Same read, report and timeout rules as the message-file branch, but the
                    // watchdog starts only after the output file is open.
                    while ((len = inputStream.read(buffer)) != -1) {
                        if (isTimeOut) {
                            return;
                        }
                        fileOutputStream.write(buffer, 0, len);
                        process += len;
                        int curPro = (process * 100) / totalLength;
                        if ((curPro - processNum) >= 5 || process == totalLength) {
                            processUpdateTime = System.currentTimeMillis();
                            processNum = curPro;

                            Thread.sleep(30);
                            downloadCallBack.onUpdateProgress(mMessageEntity, processNum);
                        }
                    }
                    if (isTimeOut) {
                        return;
                    }

                    processUpdateTime = -1;
                    isDowning = false;
                    String targetFile = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + ChatActivity.groupEntity.getGroupId() + "/tips/" + mMessageEntity.getTipId() + ".tip";
                    file.renameTo(new File(targetFile));
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    inputStream.close();

                    downloadCallBack.onDownloadSuccess(mMessageEntity, targetFile);
                    downLoadFileUrls.remove(downUrl);
                } catch (Exception e) {
                    MyLog.write("DownFileThread tipFile", "down error=" + e.toString());
                    downLoadFileUrls.remove(downUrl);
                    processUpdateTime = -1;
                    if (!isTimeOut) {
                        downloadCallBack.onDownloadFail(mMessageEntity);
                    }
                    e.printStackTrace();
                }
            } else if (type == 2) {
                try {
                    downloadCallBack.onDownloadStart(mMessageEntity);
                    HttpConnectEntity httpConnectEntity = openConn(downUrl);
                    InputStream inputStream = httpConnectEntity.getInputStream();
                    Integer totalLength = httpConnectEntity.getLength();

                    Log.i("lujingang", "down totalLength=" + totalLength + "inputStream.isnull=" + (inputStream == null) + "downUrl=" + downUrl);

                    // The name is the part after the last "/". If there is no "/", lastIndexOf
                    // gives -1 and the whole URL is used. If the URL ends in "/", the name is
                    // empty, the target is the folder itself, and the inside-folder check rejects
                    // it.
                    String fileName = "";
                    try {
                        int index = downUrl.lastIndexOf("/");
                        fileName = downUrl.substring(index + 1);
                    } catch (Exception e) {
                    }
                    String target = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + ChatActivity.groupEntity.getGroupId() + "/download/" + fileName;
                    File targetFile2 = new File(target);
                    File downloadFolder = new File(FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + ChatActivity.groupEntity.getGroupId() + "/download");
                    // The check runs before any folder is created, so a rejected name leaves
                    // nothing behind.
                    if (!isInsideFolder(downloadFolder, targetFile2)) {
                        throw new IOException("File name outside download folder: " + fileName);
                    }
                    String savePath = targetFile2.getParentFile().toString();
                    File fileFolder = new File(savePath);
                    if (fileFolder.exists() == false) {
                        fileFolder.mkdirs();
                    }

                    // The temp file sits in the same folder as the target, so the rename happens
                    // within a single folder.
                    File local = new File(savePath + "/temp_" + targetFile2.getName());

                    final FileOutputStream fileOutputStream = new FileOutputStream(local);
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    int process = 0;

                    processUpdateTime = System.currentTimeMillis();
                    LoginActivity.cachedExecutorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            while (true) {
                                if (!isDowning || processUpdateTime == -1)
                                    return;
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                if ((System.currentTimeMillis() - processUpdateTime > 60 * 1000) && processUpdateTime > 0) {
                                    isTimeOut = true;
                                    downLoadFileUrls.remove(downUrl);
                                    downloadCallBack.onDownloadFail(mMessageEntity);
                                    try {
                                        fileOutputStream.flush();
                                        fileOutputStream.close();
                                        inputStream.close();
                                    } catch (Exception e) {

                                    }
                                    return;
                                }
                            }
                        }
                    });


                    while ((len = inputStream.read(buffer)) != -1) {
                        if (isTimeOut) {
                            return;
                        }
                        fileOutputStream.write(buffer, 0, len);
                        process += len;
                        int curPro = (process * 100) / totalLength;
                        if ((curPro - processNum) >= 5 || process == totalLength) {
                            processUpdateTime = System.currentTimeMillis();
                            processNum = curPro;

                            Thread.sleep(30);
                            downloadCallBack.onUpdateProgress(mMessageEntity, processNum);
                        }
                    }
                    if (isTimeOut) {
                        return;
                    }

                    processUpdateTime = -1;
                    isDowning = false;
                    local.renameTo(new File(target));
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    inputStream.close();

                    downloadCallBack.onDownloadSuccess(mMessageEntity, target);
                    downLoadFileUrls.remove(downUrl);
                } catch (Exception e) {
                    MyLog.write("DownFileThread tipFile", "down error=" + e.toString());
                    downLoadFileUrls.remove(downUrl);
                    processUpdateTime = -1;
                    if (!isTimeOut) {
                        downloadCallBack.onDownloadFail(mMessageEntity);
                    }
                    e.printStackTrace();
                }
            }
            // Reached after every path except the early returns on timeout. In those cases the
            // watchdog has already exited.
            processUpdateTime = -1;
            isDowning = false;
            super.run();
        }



        /**
         * Always returns an entity. If the path is null or blank, or every connection attempt
         * throws, the stream stays null and the length stays 0, so the caller's first read throws
         * into its catch.
         */
        public HttpConnectEntity openConn(String path){
            HttpConnectEntity httpConnectEntity = new HttpConnectEntity();
            InputStream inputStream = null;
            int totalLen = 0;
            if (path != null && !path.trim().equals("")) {
                boolean isReDirect = false;
                // The branch is chosen by whether "https" occurs anywhere in the path.
                if (path.indexOf("https") >= 0) {
                    try {
                        HttpsURLConnection.setFollowRedirects(true);
                        HttpsURLConnection conn = (HttpsURLConnection) new URL(path).openConnection();
                        conn.setInstanceFollowRedirects(true);
                        int statusCode = conn.getResponseCode();
                        // First request is only a probe. If it still reports 301 or 302, the URL
                        // the connection ended at replaces path and openConn recurses on it. There
                        // is no limit on how many times this repeats.
                        if (statusCode == HttpURLConnection.HTTP_MOVED_PERM || statusCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                            path = "" + conn.getURL().toString();
                            isReDirect = true;
                        }

                        conn.disconnect();
                    } catch (MalformedURLException e) {
                        Log.i("lujingang", "ChatMessageadapter openUrl error3=" + e.toString());
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.i("lujingang", "ChatMessageadapter openUrl error4=" + e.toString());
                    }
                } else {
                    try {
                        HttpURLConnection.setFollowRedirects(true);
                        HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
                        conn.setInstanceFollowRedirects(true);
                        int statusCode = conn.getResponseCode();
                        if (statusCode == HttpURLConnection.HTTP_MOVED_PERM || statusCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                            path = "" + conn.getURL().toString();
                            isReDirect = true;
                        }
                        conn.disconnect();

                    } catch (MalformedURLException e) {
                        Log.i("lujingang", "ChatMessageadapter openUrl error1=" + e.toString());
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.i("lujingang", "ChatMessageadapter openUrl error2=" + e.toString());
                    }
                }

                Log.i("lujingang", "path=" + path + "isReDirect=" + isReDirect);
                if (isReDirect) {
                    return openConn(path);
                }

                try {
                    if (path.indexOf("https") >= 0) {
                        try {
                            HttpsURLConnection.setFollowRedirects(true);
                            HttpsURLConnection httpsConn = (HttpsURLConnection) new URL(path).openConnection();
                            // getContentLength returns -1 when the server sends no length, and
                            // this value becomes totalLength for the caller.
                            totalLen = httpsConn.getContentLength();
                            httpsConn.setInstanceFollowRedirects(true);
                            Log.i("lujingang", "rePath=" + (httpsConn.getURL().toString()).trim());
                            HttpsURLConnectionTest(httpsConn);
                            // A read that gets no byte for 30 s throws, and the download ends
                            // through its catch as a failure.
                            httpsConn.setReadTimeout(30000);
                            Log.i("lujingang", "totalLen=" + totalLen);
                            Log.i("lujingang", "ChatMessageadapter openUrl 1");
                            inputStream = httpsConn.getInputStream();
                            Log.i("lujingang", "ChatMessageadapter openUrl 2");
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.i("lujingang", "ChatMessageadapter openUrl error7=" + e.toString());
                        }
                    } else {
                        try {
                            HttpURLConnection.setFollowRedirects(true);
                            HttpURLConnection httpConn = (HttpURLConnection) new URL(path).openConnection();
                            totalLen = httpConn.getContentLength();
                            httpConn.setInstanceFollowRedirects(true);
                            Log.i("lujingang", "rePath=" + (httpConn.getURL().toString()).trim());
                            httpConn.setReadTimeout(30000);
                            Log.i("lujingang", "rePath2=" + (httpConn.getURL().toString()).trim() + "totalLen=" + totalLen);
                            inputStream = httpConn.getInputStream();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.i("lujingang", "ChatMessageadapter openUrl error6=" + e.toString());
                        }
                    }
                } catch (Exception e) {
                    Log.i("lujingang", "ChatMessageadapter openUrl error5=" + e.toString());
                }

                httpConnectEntity.setInputStream(inputStream);
                httpConnectEntity.setLength(totalLen);
                return httpConnectEntity;
            }

            return httpConnectEntity;
        }

        /**
         * Canonical paths resolve ".." and symbolic links before comparing, so a name such as
         * "../x" is judged by where it really lands. The separator is appended so a sibling folder
         * sharing a prefix does not match: with base /a/download, the file /a/download2/x does not
         * start with "/a/download/" and is rejected.
         */
        private boolean isInsideFolder(File folder, File file) throws IOException {
            String basePath = folder.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(basePath + File.separator);
        }

        /**
         * Sets process-wide defaults, so every HttpsURLConnection created afterwards uses this
         * socket factory and the strict hostname verifier, not only httpsConn. If the TLS context
         * cannot be set up, the previous default socket factory is kept.
         */
        public void HttpsURLConnectionTest(HttpsURLConnection httpsConn) {
            SSLContext sc = null;
            X509TrustManager xtm = new MyX509TrustManager();
            X509TrustManager mytm[] = {xtm};
            try {
                sc = SSLContext.getInstance("TLS");
                sc.init(null, mytm, new SecureRandom());
            } catch (GeneralSecurityException e) {
            }
            if (sc != null) {
                HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
            }
            HttpsURLConnection.setDefaultHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
        }

        /**
         * Delegates every check to the platform's default X509 trust manager. If none could be
         * obtained, each check throws CertificateException, so the handshake fails instead of
         * passing.
         */
        private class MyX509TrustManager implements X509TrustManager {
            // platform trust manager that does the actual certificate validation
            private X509TrustManager defaultTrustManager;

            MyX509TrustManager() {
                try {
                    TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                    // Passing a null KeyStore makes the factory load the platform's default trust
                    // store.
                    factory.init((KeyStore) null);
                    for (TrustManager trustManager : factory.getTrustManagers()) {
                        if (trustManager instanceof X509TrustManager) {
                            defaultTrustManager = (X509TrustManager) trustManager;
                            break;
                        }
                    }
                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                }
            }

            public void checkClientTrusted(X509Certificate[] cert, String s) throws CertificateException {
                if (defaultTrustManager == null) {
                    throw new CertificateException("No default trust manager");
                }
                defaultTrustManager.checkClientTrusted(cert, s);
            }

            public void checkServerTrusted(X509Certificate[] cert, String s) throws CertificateException {
                if (defaultTrustManager == null) {
                    throw new CertificateException("No default trust manager");
                }
                defaultTrustManager.checkServerTrusted(cert, s);
            }

            public X509Certificate[] getAcceptedIssuers() {
                // With no platform trust manager, an empty issuer list is returned.
                return defaultTrustManager != null ? defaultTrustManager.getAcceptedIssuers() : new X509Certificate[0];
            }
        }
    }

    private class MyURLSpan extends ClickableSpan {

        private String mUrl;

        MyURLSpan(String url) {
            mUrl = url;
        }

        @Override
        public void onClick(View widget) {
            Log.i("lujingang","url="+mUrl);
            Intent intent = new Intent();
            intent.setClass(currentContext, MyWebView.class);
            // MyWebView receives the link under "url", with the type extra set to 10.
            // currentContext must be set before any span is clicked.
            intent.putExtra("type", 10);
            intent.putExtra("url", mUrl);
            currentContext.startActivity(intent);

        }
    }

}
