/*
 * Downloads one channel image over HTTP or HTTPS on its own thread. It writes to a temp_ file
 * beside the destination and renames that file into place when the stream ends. run() calls
 * openConn to resolve 301/302 redirects and open the stream, then copies it in 1 KB chunks.
 * Meanwhile a watchdog task on the shared LoginActivity executor watches processUpdateTime. The
 * copy loop and the watchdog share that field, isDowning and isTimeOut, and the object's lock
 * decides which of them reports the end. Start, progress, failure and success go to
 * DownloadCallBack with the entity given at construction.
 */
package com.zallania.support;

import android.util.Log;

import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.entity.HttpConnectEntity;
import com.zallania.jalsatec.entity.SafetyChannelsEntity;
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

public class DownChannelImageThread extends Thread{


	String destFilePath;
	String downUrl;
	String fileName;

	/**
	 * Kept as fields so the catch block in run() can close whatever was opened before a failure.
	 */
	InputStream inputStream;
	FileOutputStream fileOutputStream;

	/**
	 * Time in milliseconds of the last counted progress. It is 0 before copying starts, so the
	 * watchdog waits, and -1 once run() has finished, which stops the watchdog.
	 */
	volatile long processUpdateTime = 0;
	volatile boolean isDowning = false;
	volatile boolean isTimeOut = false;

	/**
	 * Holds each download's URL from construction until success, failure or timeout. Because the
	 * value put is 0, a second thread for the same URL overwrites the entry, and the first thread
	 * to finish removes it.
	 */
	public static Map<String, Integer> downLoadFileUrls = Collections.synchronizedMap(new HashMap<String,Integer>());
	DownloadCallBack downloadCallBack;

	SafetyChannelsEntity safetyNewsEntity;


	public DownChannelImageThread(String destFilePath,SafetyChannelsEntity safetyNewsEntity, String downUrl,
			DownloadCallBack downloadCallBack) {
		this.downUrl = downUrl;
		this.downloadCallBack = downloadCallBack;
		downLoadFileUrls.put(downUrl, 0);
		this.destFilePath = destFilePath;
		this.safetyNewsEntity = safetyNewsEntity;
	}

	@Override
	public void run() {
		Integer totalLength = 0;
		isDowning = true;
		File tempFile = null;
		try {
			downloadCallBack.onDownloadStart(safetyNewsEntity);
			HttpConnectEntity httpConnectEntity = openConn(downUrl);
			// openConn swallows its errors, so this stream may be null; the first read then throws
			// and the catch block reports failure. A length of 0 or less means no Content-Length
			// was known.
			inputStream = httpConnectEntity.getInputStream();
			totalLength = httpConnectEntity.getLength();
			Log.i("lujingang", "down totalLength="+totalLength+"inputStream.isnull="+(inputStream==null)+"downUrl="+downUrl);
			File destfile = new File(destFilePath);
			String folderSavePath = destfile.getParentFile().getAbsolutePath();
			File fileFolder = destfile.getParentFile();
			if(!fileFolder.exists()){
				fileFolder.mkdirs();
			}

			// The temp name follows the destination, so downloads into the same folder do not
			// share it.
			tempFile = new File(folderSavePath+"/temp_"+destfile.getName());
			// The watchdog closes this final local; the field assignment below lets the catch
			// block close it too.
			final FileOutputStream fileOutputStream = new FileOutputStream(tempFile);
			this.fileOutputStream = fileOutputStream;
			int len = -1;
			byte[] buf = new byte[1024];
			int totalRead = 0;
			processUpdateTime = System.currentTimeMillis();
			final InputStream inputStream2 = inputStream;
			// Watchdog: fails the download when no progress was reported for a minute
			LoginActivity.cachedExecutorService.execute(new Runnable() {
				@Override
				public void run() {
					// Polls once a second and stops as soon as run() ends, whether normally or by
					// exception, since both paths set processUpdateTime to -1.
					while(isDowning && (processUpdateTime != -1)){
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						// Example: a last update at t and a check at t+61000 ms give 61000 >
						// 60000, so the download counts as stalled.
						if(System.currentTimeMillis() - processUpdateTime > 60 * 1000  && processUpdateTime>0){
							// The finish sets -1 under the same lock, so only one of the two reports.
							synchronized (DownChannelImageThread.this) {
								if(processUpdateTime == -1){
									return;
								}
								isTimeOut = true;
							}
							downLoadFileUrls.remove(downUrl);
							downloadCallBack.onDownloadFail(safetyNewsEntity);
							// Closing the streams makes the copy loop's next read or write fail,
							// so the loop ends in the catch block or at the isTimeOut check.
							try{
								fileOutputStream.flush();
								fileOutputStream.close();
								inputStream2.close();
							}catch(Exception e){
							}

							return;
						}
					}
				}
			});
			int lastProgress = 0;
			while ((len = inputStream.read(buf)) != -1) {

				if(isTimeOut){
					break;
				}
				fileOutputStream.write(buf, 0, len);
				totalRead = totalRead + len;
				// Without a Content-Length there is no percent; each chunk still counts as progress.
				if(totalLength <= 0){
					processUpdateTime = System.currentTimeMillis();
					continue;
				}
				// Example: totalLength 200000 and totalRead 10240 give 1024000 / 200000 = 5 by
				// integer division. That is 5 points past lastProgress 0, so progress is reported.
				// The chunk that reaches totalLength is reported even below a 5-point step.
				int nowProgress = totalRead * 100 / totalLength;
				if(nowProgress - lastProgress < 5 && totalRead!=totalLength){
					continue;
				}
				lastProgress = nowProgress;
				// Only reported steps refresh the watchdog timer, so a download that gains under 5
				// percent in a minute counts as stalled.
				processUpdateTime = System.currentTimeMillis();
				Thread.sleep(30);
				downloadCallBack.onUpdateProgress(safetyNewsEntity,nowProgress);
			}
			// Setting -1 under the lock means the watchdog has either already set isTimeOut, which
			// is checked next, or will see -1 and return without reporting.
			synchronized (this) {
				processUpdateTime = -1;
			}
			if(isTimeOut){
				// The watchdog has already removed the URL, closed the streams and called
				// onDownloadFail.
				return;
			}
			isDowning = false;
			// The temp file sits in the destination's folder, so the rename stays within one
			// directory.
			tempFile.renameTo(new File(destFilePath));
			fileOutputStream.flush();
			fileOutputStream.close();
			inputStream.close();
			downloadCallBack.onDownloadSuccess(safetyNewsEntity,destFilePath);
			downLoadFileUrls.remove(downUrl);
		} catch (Exception e) {
			MyLog.write("DownFileThread tipFile","down error="+e.toString());
			downLoadFileUrls.remove(downUrl);
			synchronized (this) {
				processUpdateTime = -1;
			}
			try{
				if(fileOutputStream != null) fileOutputStream.close();
			}catch(Exception e2){}
			try{
				if(inputStream != null) inputStream.close();
			}catch(Exception e2){}
			if(tempFile != null){
				tempFile.delete();
			}
			if(isTimeOut){
			}else{
				downloadCallBack.onDownloadFail(safetyNewsEntity);
			}
			e.printStackTrace();
		}
		// Runs after normal completion and after the catch block, but not after the timeout
		// return. The thread was built without a Runnable target, so super.run() has nothing to
		// invoke.
		processUpdateTime = -1;
		isDowning = false;
		super.run();
	}



	/**
	 * Delegates every certificate check to the first X509TrustManager from the platform's default
	 * TrustManagerFactory, initialised with the default key store. Construction throws
	 * GeneralSecurityException if the factory yields none.
	 */
	private class MyX509TrustManager implements X509TrustManager {
		private final X509TrustManager defaultTrustManager;

		MyX509TrustManager() throws GeneralSecurityException {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);
			X509TrustManager found = null;
			for (TrustManager trustManager : factory.getTrustManagers()) {
				if (trustManager instanceof X509TrustManager) {
					found = (X509TrustManager) trustManager;
					break;
				}
			}
			if (found == null) {
				throw new GeneralSecurityException("No X509TrustManager available");
			}
			defaultTrustManager = found;
		}

		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			defaultTrustManager.checkClientTrusted(chain, authType);
		}

		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			defaultTrustManager.checkServerTrusted(chain, authType);
		}

		public X509Certificate[] getAcceptedIssuers() {
			return defaultTrustManager.getAcceptedIssuers();
		}
	}


	/**
	 * Sets process-wide HttpsURLConnection defaults, not settings on the given connection. A TLS
	 * context built on MyX509TrustManager is installed only if its construction succeeded; the
	 * strict hostname verifier is installed in every case.
	 */
	public void HttpsURLConnectionTest(HttpsURLConnection connection) {
		SSLContext sslContext = null;
		try {
			TrustManager tm = new MyX509TrustManager();
			sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, new TrustManager[] { tm }, new SecureRandom());
		} catch (GeneralSecurityException e) {

		}
		if (sslContext != null) {
			HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
		}
		HttpsURLConnection.setDefaultHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);

	}

	/**
	 * Returns an entity holding the response stream and its Content-Length, or an empty entity for
	 * a null or blank URL. Each call first sends a probe request. On 301 or 302 it resolves
	 * Location and calls itself with the result; otherwise it opens a second connection for the
	 * body. Every exception is logged and swallowed, so a failed open shows as a null stream.
	 */
	public HttpConnectEntity openConn(String url){
		HttpConnectEntity httpConnectEntity = new HttpConnectEntity();
		if(url!=null && !url.trim().equals("")){
			InputStream inputStream = null;
			int length = 0;
			boolean isReDirect = false;
			// Probe for a 301/302 redirect and retry with the resolved URL
			if(!url.trim().toLowerCase().startsWith("https:")){
				try {
					HttpURLConnection.setFollowRedirects(true);
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setInstanceFollowRedirects(true);
					int responseCode = conn.getResponseCode();
					if (responseCode == 301 || responseCode == 302) {
						url = "" + new URL(conn.getURL(), conn.getHeaderField("Location")).toString();
						isReDirect = true;
					}
					conn.disconnect();
				} catch (MalformedURLException e) {
					Log.i("lujingang", "ChatMessageadapter openUrl error1="+e.toString());
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
					Log.i("lujingang", "ChatMessageadapter openUrl error2="+e.toString());
				}
			}else{
				try {
					HttpsURLConnection.setFollowRedirects(true);
					HttpsURLConnection conn = (HttpsURLConnection) new URL(url).openConnection();
					conn.setInstanceFollowRedirects(true);
					int responseCode = conn.getResponseCode();
					if (responseCode == 301 || responseCode == 302) {
						url = "" + new URL(conn.getURL(), conn.getHeaderField("Location")).toString();
						isReDirect = true;
					}
					conn.disconnect();
				} catch (MalformedURLException e) {
					Log.i("lujingang", "ChatMessageadapter openUrl error3="+e.toString());
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
					Log.i("lujingang", "ChatMessageadapter openUrl error4="+e.toString());
				}
			}
			Log.i("lujingang", "path="+url+"isReDirect="+isReDirect);
			if(isReDirect){
				return openConn(url);
			}
			if(!url.trim().toLowerCase().startsWith("https:")){
				try {
					HttpURLConnection.setFollowRedirects(true);
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					// getContentLength connects first and returns -1 when the server sends no
					// length.
					length = conn.getContentLength();

					conn.setInstanceFollowRedirects(true);
					String rePath = "" + conn.getURL().toString();
					Log.i("lujingang", "rePath="+rePath.trim());

					conn.setReadTimeout(30000);
					String rePath2 = "" + conn.getURL().toString();
					Log.i("lujingang", "rePath2="+rePath2.trim()+"totalLen="+length);
					inputStream = conn.getInputStream();
				} catch (Exception e) {
					e.printStackTrace();
					Log.i("lujingang", "ChatMessageadapter openUrl error6="+e.toString());
				}
			}else{
				try {
					HttpsURLConnection.setFollowRedirects(true);
					HttpsURLConnection conn = (HttpsURLConnection) new URL(url).openConnection();
					length = conn.getContentLength();

					conn.setInstanceFollowRedirects(true);
					String rePath = "" + conn.getURL().toString();
					Log.i("lujingang", "rePath="+rePath.trim());
					HttpsURLConnectionTest(conn);

					conn.setReadTimeout(30000);
					Log.i("lujingang", "totalLen="+length);
					Log.i("lujingang", "ChatMessageadapter openUrl 1");
					inputStream = conn.getInputStream();
					Log.i("lujingang", "ChatMessageadapter openUrl 2");
				} catch (Exception e) {
					e.printStackTrace();
					Log.i("lujingang", "ChatMessageadapter openUrl error7="+e.toString());
				}
			}
			httpConnectEntity.setInputStream(inputStream);
			httpConnectEntity.setLength(length);
		}

		return httpConnectEntity;
	}

	/**
	 * These run on the download thread, except onDownloadFail after a timeout, which runs on the
	 * watchdog's executor thread.
	 */
	public static interface DownloadCallBack{
		public void onDownloadStart(SafetyChannelsEntity safetyNewsEntity);
		public void onUpdateProgress(SafetyChannelsEntity safetyNewsEntity,int nowProgress);
		public void onDownloadFail(SafetyChannelsEntity safetyNewsEntity);
		public void onDownloadSuccess(SafetyChannelsEntity safetyNewsEntity,String tempFilePath);
	}
}
