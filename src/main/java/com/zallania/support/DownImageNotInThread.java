/*
 * Downloads a URL to a file path on whichever thread calls run, which blocks until the copy ends,
 * and reports through a callback. run gets a stream and a length from openConn, writes the body to
 * a temp_ file beside the destination, and renames it into place on success. openConn follows
 * redirects by recursing, and for https it sets process-wide TLS defaults built on
 * MyX509TrustManager. A watchdog task on a shared executor shares processUpdateTime, isDowning and
 * isTimeOut with the copy loop and can end the download from its own thread.
 */
package com.zallania.support;

import android.util.Log;

import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.entity.HttpConnectEntity;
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
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class DownImageNotInThread{
	String destFilePath;
	String fileName;
	InputStream inputStream;
	FileOutputStream fileOutputStream;
	/**
	 * This static map is shared by all instances. The constructor adds the URL with value 0, and
	 * success, failure and timeout each remove it again.
	 */
	public static Map<String, Integer> downLoadFileUrls = Collections.synchronizedMap(new HashMap<String,Integer>());
	DownloadImageCallBack downloadCallBack;
	String downUrl;
	/**
	 * onDownloadFail can come from the executor thread of the watchdog; the other callbacks come
	 * from the thread running run.
	 */
	public interface DownloadImageCallBack{
		void onDownloadSuccess(String file);
		void onDownloadStart();
		void onDownloadFail();
		void onUpdateProgress(int pro);
	}
	
	/**
	 * Registering happens at construction, before run is called; no network work starts here.
	 */
	public DownImageNotInThread(String destFilePath,String downUrl,DownloadImageCallBack downloadCallBack){
		this.downUrl = downUrl;
		this.downloadCallBack = downloadCallBack;
		downLoadFileUrls.put(downUrl, 0);
		this.destFilePath = destFilePath;
	}
	/**
	 * Holds the last progress time in milliseconds. The value -1 means the copy is over, and the
	 * watchdog stops on it.
	 */
	volatile long processUpdateTime = 0;
	volatile boolean isDowning = false;
	/**
	 * Only the watchdog sets this, after it has itself reported failure, so the copy path then
	 * returns without a second report.
	 */
	volatile boolean isTimeOut = false;
	/**
	 * The caller blocks here through connection, copy and rename; all callbacks except a timeout
	 * failure fire before it returns.
	 */
	public void run() {
		isDowning = true;
		File tempFile = null;
		try{
			downloadCallBack.onDownloadStart();
			HttpConnectEntity entity = openConn(downUrl);
			InputStream inputStream = entity.getInputStream();
			// A field copy lets the catch block close this stream after the local has gone out of
			// scope.
			this.inputStream = inputStream;
			
			// The length is -1 without a Content-Length header and 0 when the body connection
			// failed; either one takes the loop's no-percent branch.
			Integer totalLength = entity.getLength();
			File file = new File(destFilePath);
			// A destFilePath without a parent directory gives null here, and the exception goes to
			// the catch block.
			String dir = file.getParentFile().toString();
			File file2 = new File(dir);
			Log.i("jdoe", "down totalLength="+totalLength+"inputStream.isnull="+(inputStream == null)+"downUrl="+downUrl+"dir="+dir);
			if(!file2.exists()){
				file2.mkdirs();
			}
			// Because of the temp name, destFilePath only ever holds a fully copied body.
			tempFile = new File(dir+"/temp_"+file.getName());
			FileOutputStream fileOutputStream = new FileOutputStream(tempFile);
			this.fileOutputStream = fileOutputStream;
			
		    byte[] buf = new byte[1024];
		    int totalRead = 0;
		    int progress = 0;
		    int len;
		    processUpdateTime = System.currentTimeMillis();
		    // Watchdog: fails the download when no progress was reported for 60 seconds
		    LoginActivity.cachedExecutorService.execute(new Runnable(){
				@Override
				public void run() {
					while(isDowning && processUpdateTime!=-1){
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						long now = System.currentTimeMillis();
						if((now - processUpdateTime)>60000&& processUpdateTime > 0){
							// The finish sets -1 under the same lock, so only one of the two reports.
							synchronized (DownImageNotInThread.this) {
								if(processUpdateTime == -1){
									break;
								}
								isTimeOut = true;
							}
							downLoadFileUrls.remove(downUrl);
							downloadCallBack.onDownloadFail();
							try{
								fileOutputStream.flush();
								fileOutputStream.close();
								inputStream.close();
							}catch(Exception e){}
							break;
						}
					}
				}});
		    // A null stream from openConn fails on this first read, and the download is reported
		    // as failed.
		    while (((len = inputStream.read(buf)) != -1)) {
		    	if(isTimeOut){
		    		return;
		    	}
		      fileOutputStream.write(buf, 0, len);
		      totalRead += len;
		      // Without a Content-Length there is no percent; each read still resets the
		      // watchdog clock.
		      if(totalLength <= 0){
		    	  processUpdateTime = System.currentTimeMillis();
		    	  continue;
		      }
		      // This is an integer percent: 5 120 bytes read of 20 480 gives 25.
		      int pro = 100*totalRead / totalLength;
		      // Fires on 5-point steps or the last byte, and with a known length is the only place
		      // the watchdog clock is reset; a 1 024-byte buffer on a 102 400-byte body fires every
		      // fifth read.
		      if((pro -progress>=5) || totalRead==totalLength){
		    	  processUpdateTime = System.currentTimeMillis();
		    	  progress = pro;
		    	  Thread.sleep(30);
		    	  downloadCallBack.onUpdateProgress(progress);
		      }
		    }
		    synchronized (this) {
		    	processUpdateTime = -1;
		    }
		    // A watchdog that won the lock has already reported failure and closed both streams,
		    // so nothing is renamed.
		    if(isTimeOut){
	    		return;
	    	}
		    isDowning = false;
		    tempFile.renameTo(new File(destFilePath));
		    fileOutputStream.flush();
		    fileOutputStream.close();
		    inputStream.close();
		    // Success reports destFilePath, the renamed file.
		    downloadCallBack.onDownloadSuccess(destFilePath);
			downLoadFileUrls.remove(downUrl);
		}catch(Exception e){
			// Network, file and copy errors all land here. Closing the fields and deleting the
			// temp file leaves no partial body behind.
			MyLog.write("DownFileThread tipFile", "down error="+e.toString());
			try{
				if(fileOutputStream != null) fileOutputStream.close();
			}catch(Exception e2){}
			try{
				if(inputStream != null) inputStream.close();
			}catch(Exception e2){}
			if(tempFile != null){
				tempFile.delete();
			}
			downLoadFileUrls.remove(downUrl);
			// The lock makes this -1 and the watchdog's isTimeOut mutually ordered, so
			// onDownloadFail fires once.
			synchronized (this) {
				processUpdateTime = -1;
			}
			if (!isTimeOut) {
				downloadCallBack.onDownloadFail();
			}
			e.printStackTrace();
		}
		// Skipped by the early returns taken after a timeout.
		processUpdateTime = -1;
		isDowning = false;
	}
	
	/**
	 * Probes once for a 301 or 302 and recurses with the Location target; otherwise opens a new
	 * connection for the body. Errors are logged, not thrown, and leave a null stream.
	 */
	public HttpConnectEntity openConn(String path){
		HttpConnectEntity entity = new HttpConnectEntity();
		// A null or blank path returns the entity untouched, and no connection is made.
		if (path == null || path.trim().equals("")) {
			return entity;
		}
		InputStream inputStream = null;
		InputStream is = null;
		boolean isReDirect = false;
		int totalLen = 0;
		// Only a path starting with https: after trimming and lower-casing uses
		// HttpsURLConnection.
		if(!path.trim().toLowerCase().startsWith("https:")){
			try {
				HttpURLConnection.setFollowRedirects(true);
				HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
				// 设置是否跟踪HTTP 301和302的重定向
				conn.setInstanceFollowRedirects(true);
				// A 301 or 302 seen despite instance redirects is one the platform left
				// unfollowed, such as a change of scheme.
				int responseCode = conn.getResponseCode();
				if (responseCode == HttpURLConnection.HTTP_MOVED_PERM
						|| responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
					isReDirect = true;
					// Location is resolved against the probed URL, so relative values such as
					// /img/a.png work.
					path = "" + new URL(conn.getURL(), conn.getHeaderField("Location")).toString();
				}
				conn.disconnect();
			} catch (MalformedURLException e) {
				Log.i("jdoe", "ChatMessageadapter openUrl error1="+e.toString());
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
				Log.i("jdoe", "ChatMessageadapter openUrl error2="+e.toString());
			}
		}else{
			try {
				HttpsURLConnection.setFollowRedirects(true);
				HttpsURLConnection conn = (HttpsURLConnection) new URL(path).openConnection();
				// 设置是否跟踪HTTP 301和302的重定向
				conn.setInstanceFollowRedirects(true);
				int responseCode = conn.getResponseCode();
				if (responseCode == HttpsURLConnection.HTTP_MOVED_PERM
						|| responseCode == HttpsURLConnection.HTTP_MOVED_TEMP) {
					isReDirect = true;
					path = "" + new URL(conn.getURL(), conn.getHeaderField("Location")).toString();
				}
				conn.disconnect();
			} catch (MalformedURLException e) {
				Log.i("jdoe", "ChatMessageadapter openUrl error3="+e.toString());
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
				Log.i("jdoe", "ChatMessageadapter openUrl error4="+e.toString());
			}
		}
		Log.i("jdoe", "path="+path+"isReDirect="+isReDirect);
		if (isReDirect) {
			// Each recursive call probes again, following one redirect level at a time.
			return openConn(path);
		} else {
			try{
				if(!path.trim().toLowerCase().startsWith("https:")){
					try{
						HttpURLConnection.setFollowRedirects(true);
						HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
						// getContentLength opens the connection and returns -1 if the length is
						// unknown.
						totalLen = conn.getContentLength(); // 文件的总长度
						// 设置是否跟踪HTTP 301和302的重定向
						conn.setInstanceFollowRedirects(true);
						Log.i("jdoe", "rePath="+(""+ conn.getURL().toString()).trim());
						conn.setReadTimeout(30000);// 设置超时间为30秒
						Log.i("jdoe", "rePath2="+(""+ conn.getURL().toString()).trim()+"totalLen="+totalLen);
						inputStream = conn.getInputStream();
					}catch(Exception e){
						e.printStackTrace();
						Log.i("jdoe", "ChatMessageadapter openUrl error6="+e.toString());
					}
				}else{
					try{
						HttpsURLConnection.setFollowRedirects(true);
						HttpsURLConnection conn = (HttpsURLConnection) new URL(path).openConnection();
						totalLen = conn.getContentLength(); // 文件的总长度
						// 设置是否跟踪HTTP 301和302的重定向
						conn.setInstanceFollowRedirects(true);
						Log.i("jdoe", "rePath="+(""+ conn.getURL().toString()).trim());
						// Replaces the default TLS socket factory and hostname verifier for the
						// whole process before the body is requested.
						HttpsURLConnectionTest(conn);
						conn.setReadTimeout(30000);// 设置超时间为30秒
						Log.i("jdoe", "totalLen="+totalLen);
						Log.i("jdoe", "ChatMessageadapter openUrl 1");
						inputStream = conn.getInputStream();
						Log.i("jdoe", "ChatMessageadapter openUrl 2");
					}catch(Exception e){
						e.printStackTrace();
						Log.i("jdoe", "ChatMessageadapter openUrl error7="+e.toString());
					}
				}
			}catch(Exception e){
				Log.i("jdoe", "ChatMessageadapter openUrl error5="+e.toString());
			}
			is = inputStream;
			// After a caught error, the stream may be null while totalLen already holds a length.
			entity.setInputStream(is);
			entity.setLength(totalLen);
			return entity;
		}
	}
	
	/**
	 * Installs a TLS context trusting only through MyX509TrustManager as the process default,
	 * along with the Apache strict hostname verifier. A failed context build still changes the
	 * verifier.
	 */
	public void HttpsURLConnectionTest(HttpsURLConnection connection){
			SSLContext sslContext = null;
			X509TrustManager[] tm = { new MyX509TrustManager() };
			try {
				sslContext = SSLContext.getInstance("TLS");
				sslContext.init(null, tm, new SecureRandom());
			} catch (GeneralSecurityException e) {
			}
			if(sslContext != null){
				HttpsURLConnection.setDefaultSSLSocketFactory(sslContext
					.getSocketFactory());
			}
			HttpsURLConnection.setDefaultHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
	}
	
	/**
	 * Passes each check to the platform's first X509TrustManager.
	 */
	private class MyX509TrustManager implements X509TrustManager {
		// Platform default trust manager that the certificate checks are delegated to
		private X509TrustManager defaultTrustManager;

		MyX509TrustManager() {
			try {
				TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				// A null KeyStore loads the platform's default trusted certificates.
				factory.init((KeyStore) null);
				for (TrustManager trustManager : factory.getTrustManagers()) {
					if (trustManager instanceof X509TrustManager) {
						defaultTrustManager = (X509TrustManager) trustManager;
						break;
					}
				}
			} catch (GeneralSecurityException e) {
			}
		}

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {
			// With no delegate found, client chains are always rejected.
			if (defaultTrustManager == null) {
				throw new CertificateException("No default trust manager available");
			}
			defaultTrustManager.checkClientTrusted(chain, authType);
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {
			// With no delegate found, server chains are always rejected and the handshake fails.
			if (defaultTrustManager == null) {
				throw new CertificateException("No default trust manager available");
			}
			defaultTrustManager.checkServerTrusted(chain, authType);
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			// No delegate yields an empty issuer list.
			return defaultTrustManager != null ? defaultTrustManager.getAcceptedIssuers() : new X509Certificate[0];
		}
	}
}
