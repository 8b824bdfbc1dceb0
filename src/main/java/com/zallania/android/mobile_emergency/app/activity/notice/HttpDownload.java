/*
 * Downloads a URL on its own thread into a temporary file, reports progress to a DownListener, and
 * on success renames the file to its destination path. run calls down, which uses openConn to
 * follow 301/302 redirects and open the stream, then copies it in 500-byte chunks. Meanwhile a
 * watchdog task on the shared executor fails the download if no data arrives for 60 seconds. The
 * static downLoadThreads map, keyed by URL, records active downloads, and removing an entry makes
 * the copy loop stop and delete its partial file. For https URLs, openConn also installs a TLS
 * socket factory backed by the platform trust store as the process-wide default.
 */
package com.zallania.android.mobile_emergency.app.activity.notice;

import android.util.Log;

import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.entity.HttpConnectEntity;
import com.zallania.log.MyLog;
import com.zallania.jalsatec.utils.FileUtils;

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
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class HttpDownload extends Thread {
	/**
	 * Shared by all threads and keyed by server URL. Removing a key while the copy loop runs
	 * cancels that download, and a second download of the same URL replaces the earlier entry.
	 */
	public static Map<String, HttpDownload>downLoadThreads = Collections.synchronizedMap(new HashMap<String, HttpDownload>());
	File file = null;
	/**
	 * Content length returned by openConn. It is 0 when the path was blank or the length was never
	 * read, and -1 when the server sent no length.
	 */
	public int maxLength;
	String serverUrl;
	String groupId;
	String destPath = "";
	String tempDestPath = "";
	/**
	 * Holds the time of the last chunk read, or -1 once the copy has finished. It is volatile
	 * because the watchdog thread reads it. The value -1 makes the watchdog exit, and the > 0
	 * check means only a real timestamp can trigger a timeout.
	 */
	volatile long processUpdateTime = 0;
	volatile boolean isDowning = false;
	/**
	 * Set by the watchdog. Once it is true, the copy loop and the catch block return without
	 * deleting the file or calling the listener themselves.
	 */
	volatile boolean isTimeOut = false;
	/**
	 * Last percentage passed to onLoading. It is reset to 0 before each copy.
	 */
	public int nowProgress = 0;
	int fileType;
	DownListener listener;
	
	/**
	 * Registers the instance in downLoadThreads at construction, so the URL counts as in progress
	 * before the thread is even started.
	 */
	public HttpDownload(String serverUrl,String groupId, String tempDestPath,String destPath, int fileType,
			DownListener listener) {
		super();
		this.fileType = fileType;
		downLoadThreads.put(serverUrl, this);
		this.serverUrl = serverUrl;
		this.groupId=groupId;
		this.destPath = destPath;
		this.tempDestPath = tempDestPath;
		this.listener = listener;
	}

	/**
	 * Runs the whole download on the calling thread: it opens the connection, starts the watchdog,
	 * copies into tempDestPath, then renames the file to destPath. Finish, failure, cancel and
	 * timeout each end with the URL removed from downLoadThreads, either here or in the watchdog.
	 */
	public void down(int mode){
		InputStream inputStream = null;
		FileOutputStream outStream = null;
		try {
			isDowning = true;
			File f = new File(serverUrl);
    		if(!f.exists())
    			f.mkdirs();
			Log.i("lujingang", "down serverUrl="+serverUrl);
			// When openConn fails to open the URL it sets a null stream. The first read then
			// throws, and the catch below reports the failure.
			HttpConnectEntity httpConnectEntity = openConn(serverUrl);
			inputStream = httpConnectEntity.getInputStream();
			maxLength = httpConnectEntity.getLength();
			long nowTime = System.currentTimeMillis();
			file = new File(tempDestPath);
			// Declared final so the watchdog's anonymous Runnable can capture it and close it on
			// timeout.
			final FileOutputStream fileOutputStream = new FileOutputStream(file);
			outStream = fileOutputStream;
			int hasDownload = 0;
			byte[] buffer = new byte[500];
			int len;
			downLoadThreads.put(serverUrl, this);
			final InputStream temp_inputStream = inputStream;
					nowProgress = 0;
					processUpdateTime = System.currentTimeMillis();
					// Watchdog: fails the download when the progress has not moved for 60 seconds
					LoginActivity.cachedExecutorService.execute(new Runnable() {
                        @Override
                        public void run() {


                            // Polls once a second. It stops when isDowning turns false, when
                            // processUpdateTime is -1, or after it has fired once.
                            while (isDowning) {
                                if ((processUpdateTime == -1)){
                                    break;
                                }
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                // Example: with the last chunk at t=10,000 ms, a check at t=70,500
                                // ms gives 60,500 > 60,000, so the download is failed. A check at
                                // t=69,000 ms is not.
                                if (System.currentTimeMillis() - processUpdateTime > 60000) {
                                    if (processUpdateTime > 0) {
                                        MyLog.write("lujingang", "down timeout 30s");
                                        isTimeOut = true;
                                        if (file != null)
                                            file.delete();
                                        downLoadThreads.remove(serverUrl);
                                        // On timeout, onLoadFail runs on the executor thread, not
                                        // on the download thread.
                                        listener.onLoadFail();
                                        try {
                                            fileOutputStream.flush();
                                            fileOutputStream.close();
                                            temp_inputStream.close();
                                        } catch (Exception e) {
                                        }
                                        break;
                                    }
                                }
                            }

                        }
                    });
			// openConn sets a 30-second read timeout, so a read that gets no data for that long
			// throws into the catch.
			while ((len = inputStream.read(buffer)) != -1) {
				if(isTimeOut)
					return;
				hasDownload += len;
				Log.i("lujingang", "downedProgress--hasDownload"+hasDownload+";maxLength:"+maxLength+";inputstream:"+inputStream.available());
				
				// Example: 1,500 bytes of a 10,000-byte file gives 15. The 100L keeps the product
				// in long, so files above about 21 MB do not overflow int. A maxLength of 0 throws
				// ArithmeticException, which the catch treats as a failure.
				int progress = (int) (hasDownload * 100L / maxLength);
				// Every chunk read refreshes the watchdog timestamp, so only a download that receives
				// nothing for 60 seconds is timed out. Progress is reported in steps of at least 3
				// points, or while still at 0.
				processUpdateTime = System.currentTimeMillis();
				if(progress - nowProgress >= 3 || progress == 0){
					nowProgress = progress;
					Log.i("lujingang", "downedProgress:" + nowProgress);
					
					listener.onLoading(nowProgress);
				}
				
				fileOutputStream.write(buffer, 0, len);
				// Cancellation is checked after each chunk is written. If the entry is gone, both
				// streams are closed, the partial file is deleted, and the method returns without
				// calling the listener.
				if (downLoadThreads.get(serverUrl) == null) {
					// download was cancelled
					fileOutputStream.flush();
					fileOutputStream.close();
					inputStream.close();
					if (file != null && file.exists())
						file.delete();
					return;
				}
			}
			if (isTimeOut)
				return;
			// Setting -1 stops the watchdog before the rename and the success callback, so a slow
			// listener cannot trigger a timeout.
			processUpdateTime = -1;
			isDowning = false;
			File fileDest = new File(destPath);
			// The temp file becomes destPath, and onLoadFinish receives that path together with
			// the fileType given to the constructor.
			file.renameTo(fileDest);
			listener.onLoadFinish(fileType,destPath);

			fileOutputStream.flush();
			fileOutputStream.close();
			inputStream.close();
		} catch (Exception e) {
			// Both streams are closed before the outcome is decided, whether the exception came
			// from a read, a write or a closed stream.
			FileUtils.closeQuietly(outStream);
			FileUtils.closeQuietly(inputStream);
			// After a timeout the watchdog has already deleted the file and reported the failure.
			if (isTimeOut)
				return;
			if (file != null)
				file.delete();
			downLoadThreads.remove(serverUrl);
			listener.onLoadFail();
			e.printStackTrace();
		}

		// Reached after success or a non-timeout failure. Cancel and timeout return earlier, with
		// the entry already removed.
		downLoadThreads.remove(serverUrl);
		Log.i("lujingang", "down8");
	}

	@Override
	public void run() {
		// isDowning is cleared after down returns, which also ends a watchdog that is still
		// polling.
		isDowning = true;
		down(1);
		isDowning = false;
		super.run();
	}

	
	/**
	 * Callbacks run on the download thread, except onLoadFail after a timeout, which runs on the
	 * executor thread.
	 */
	public interface DownListener {
		void onLoadFinish(int fileType, String localPath);

		void onLoading(int progress);

		void onLoadFail();
	}
	
	/**
	 * An empty or blank path returns an entity with no stream. Each 301 or 302 response makes the
	 * method call itself with the Location header resolved against the current URL, so a relative
	 * /files/a.pdf becomes absolute on the same host. Probe errors are only logged, and the
	 * original path is then opened.
	 */
	public HttpConnectEntity openConn(String path){
        if(path == null || path.trim().equals(""))
            return new HttpConnectEntity();

        boolean isReDirect = false;
        InputStream inputStream = null;
        int totalLen = 0;

        // First probe the URL to detect a 301/302 redirect
        if(!path.startsWith("https:"))	
        {
            try {
                HttpURLConnection.setFollowRedirects(true);
                URL url = new URL(path);

                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setInstanceFollowRedirects(true);
                int responseCode = connection.getResponseCode();
                if ( responseCode == HttpURLConnection.HTTP_MOVED_PERM
                        || responseCode == HttpURLConnection.HTTP_MOVED_TEMP  ) {
                    String location = new URL(url, connection.getHeaderField("Location")).toString();
                    path = location + "";


                    isReDirect = true;
                }
                connection.disconnect();

            } catch (MalformedURLException e) {
            Log.i("lujingang","ChatMessageadapter openUrl error1="+e.toString());
                e.printStackTrace();
            } catch (Exception e) {

                e.printStackTrace();
            Log.i("lujingang","ChatMessageadapter openUrl error2="+e.toString());
            }
        } 
        else 
        {
            try {
                HttpsURLConnection.setFollowRedirects(true);
                URL url = new URL(path);

                HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
                connection.setInstanceFollowRedirects(true);
                int responseCode = connection.getResponseCode();
                
                if ( responseCode == HttpURLConnection.HTTP_MOVED_PERM
                        || responseCode == HttpURLConnection.HTTP_MOVED_TEMP  ) {
                    String location = new URL(url, connection.getHeaderField("Location")).toString();
                    path = location + "";

                    isReDirect = true;
                }
                connection.disconnect();

            } catch (MalformedURLException e) {
        Log.i("lujingang","ChatMessageadapter openUrl error3="+e.toString());
                e.printStackTrace();
            } catch (Exception e) {

                e.printStackTrace();
        Log.i("lujingang","ChatMessageadapter openUrl error4="+e.toString());
            }
        }

        Log.i("lujingang", "path="+path+"isReDirect="+isReDirect);
        if(isReDirect)
            return openConn(path);

        // Open the final URL once for the actual download
        if(!path.startsWith("https:"))	
        {
            try {
                HttpURLConnection.setFollowRedirects(true);
                URL url = new URL(path);
                HttpURLConnection conn = (HttpURLConnection) url
                        .openConnection();
                // Returns -1 when the response carries no length header.
                totalLen = conn.getContentLength();	//file size
                conn.setInstanceFollowRedirects(true);
                
                String rePath = conn.getURL().toString();
                rePath = (rePath+ "").trim();
                Log.i("lujingang", "rePath="+rePath);

                conn.setReadTimeout(30000); // 30 seconds
                
                rePath = conn.getURL().toString();
                rePath = (rePath+ "").trim();
                Log.i("lujingang", "rePath2="+rePath+"totalLen="+totalLen);
                inputStream = conn.getInputStream();
            } catch (Exception e) {
                e.printStackTrace();
                Log.i("lujingang","ChatMessageadapter openUrl error6="+e.toString());
            }
        } 
        else 
        {
            try {
                HttpsURLConnection.setFollowRedirects(true);
                URL url = new URL(path);
                HttpsURLConnection conn = (HttpsURLConnection) url
                        .openConnection();
                totalLen = conn.getContentLength();	//file size
                conn.setInstanceFollowRedirects(true);
                
                String rePath = conn.getURL().toString();
                rePath = (rePath+ "").trim();
                Log.i("lujingang", "rePath="+rePath);
                // Installs process-wide TLS defaults. Per the HttpsURLConnection API, these apply
                // to connections created afterward, such as those opened in the next openConn
                // call.
                HttpsURLConnectionTest(conn);
                conn.setReadTimeout(30000); // 30 seconds
                Log.i("lujingang", "totalLen="+totalLen);
                Log.i("lujingang","ChatMessageadapter openUrl 1");
                inputStream = conn.getInputStream();
                Log.i("lujingang","ChatMessageadapter openUrl 2");
            } catch (Exception e) {
                e.printStackTrace();
                Log.i("lujingang","ChatMessageadapter openUrl error7="+e.toString());
            }
        }

        // Returned even when opening failed, in which case it holds a null stream and whatever
        // length was read. down relies on the read of that null stream throwing.
        HttpConnectEntity httpConEnt = new HttpConnectEntity();
        httpConEnt.setInputStream(inputStream);

        httpConEnt.setLength(totalLen);

        return httpConEnt;
    }

    /**
     * Builds a TLS SSLContext around MyX509TrustManager and sets it, together with the strict
     * hostname verifier, as defaults for later HttpsURLConnection instances in the process. A
     * GeneralSecurityException is swallowed. Only a null context skips the socket-factory step,
     * and the verifier is set either way.
     */
    public void HttpsURLConnectionTest(HttpsURLConnection urlCon){

        MyX509TrustManager tm = new MyX509TrustManager();

        String httpsProtocol = "TLS";

        // Register the TrustManager with an SSLContext
        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance(httpsProtocol);
            sslContext.init(null, new X509TrustManager[] { tm }, new SecureRandom());
        } catch (GeneralSecurityException e) {
        }

        // Install the socket factory and hostname verifier as defaults
        if(sslContext != null) {
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
        }
        HttpsURLConnection.setDefaultHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);

        
    }

    // Validates certificates with the platform's default trust store
    private class MyX509TrustManager implements X509TrustManager {
        /**
         * Looks up a fresh default TrustManagerFactory on every call. Initialising it with a null
         * KeyStore selects the system trust store, and the first X509TrustManager found is
         * returned. Lookup errors are rethrown as CertificateException so the check methods can
         * propagate them.
         */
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
                throw new CertificateException(e);
            }
            throw new CertificateException("No default X509TrustManager");
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
            defaultTrustManager().checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
            // Throws CertificateException when the chain does not validate against the system
            // store, which makes the TLS handshake fail.
            defaultTrustManager().checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // Returns an empty array when the default manager cannot be loaded, because this
            // method cannot throw CertificateException.
            try {
                return defaultTrustManager().getAcceptedIssuers();
            } catch (CertificateException e) {
                return new X509Certificate[0];
            }
        }
    }
}
