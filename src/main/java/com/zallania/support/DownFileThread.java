/*
 * Downloads one notice file on its own thread. The body is copied into a millisecond-named .xml
 * file under FileUtils.getSDPath()/JalsaTec/<account>/notice and then renamed to the caller's
 * filePath. run() calls openConn, which trims the URL, encodes spaces, follows 301/302 redirects
 * by recursion and opens the stream. The copy closes both streams in a finally block and deletes a
 * partial temp file. Success is reported with the timeStamp and groupId given at construction; any
 * exception ends in onDownloadFail.
 */
package com.zallania.support;

import android.util.Log;

import com.zallania.android.mobile_emergency.app.entity.HttpConnectEntity;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;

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
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class DownFileThread extends Thread{


	String filePath;
	String downUrl;
	String timeStamp = "";
	String groupId = "";
	/**
	 * Gets each URL added by the constructor and removed once after success or failure. A URL
	 * being downloaded by two threads appears twice, and each finishing thread removes one copy.
	 */
	public static List<String> downLoadFileUrls = Collections.synchronizedList(new ArrayList<String>());
	DownloadCallBack downloadCallBack;

	public DownFileThread(String downUrl, String filePath,String timeStamp, String groupId,  DownloadCallBack downloadCallBack) {
		this.downUrl = downUrl;
		this.filePath = filePath;
		this.downloadCallBack = downloadCallBack;
		this.timeStamp = timeStamp;
		downLoadFileUrls.add(downUrl);
		this.groupId = groupId;
	}
	@Override
	public void run() {
		try {
			downloadCallBack.onDownloadStart();
			HttpConnectEntity httpConnectEntity = openConn(downUrl);

			// Null when openConn could not open the body. The first read then throws
			// NullPointerException, the finally block deletes the empty temp file, and the catch
			// block reports failure.
			InputStream inputStream = httpConnectEntity.getInputStream();

			File fileFolder = null;
			fileFolder = new File(FileUtils.getSDPath()
					+ "/JalsaTec/" + Constants.account+"/notice");
			if (!fileFolder.exists()) {
				boolean flag = fileFolder.mkdirs();
				Log.i("zhujian", "flag:" + flag);
			}

			Log.i("zhujian", "fileFolder.exists:" + fileFolder.exists());
			// The temp folder is fixed and does not depend on filePath. renameTo returns false
			// when the move cannot be done, for example across file systems, and that case becomes
			// an IOException below.
			File tempFile = new File(FileUtils.getSDPath()
					+ "/JalsaTec/" + Constants.account+"/notice/"+System.currentTimeMillis()+".xml");
			FileOutputStream tempFileOutputStream = null;
			// Becomes true only after the whole body is written and flushed. The finally block
			// then still closes both streams but deletes the temp file only on a failure mid-copy.
			boolean copied = false;
			try {
				tempFileOutputStream = new FileOutputStream(tempFile);
				int len = -1;
				byte[] buf = new byte[1024];
				while ((len = inputStream.read(buf)) != -1) {
					tempFileOutputStream.write(buf, 0, len);
				}
				tempFileOutputStream.flush();
				copied = true;
			} finally {
				if (tempFileOutputStream != null) {
					tempFileOutputStream.close();
				}
				if (inputStream != null) {
					inputStream.close();
				}
				if (!copied) {
					tempFile.delete();
				}
			}
			File destfile = new File(filePath);
			Log.i("lujingang", "tempFile.len="+tempFile.length());
			// A failed rename deletes the temp file and takes the same failure path as a network
			// error.
			if (!tempFile.renameTo(destfile)) {
				tempFile.delete();
				throw new IOException("rename failed");
			}
			downloadCallBack.onDownloadSuccess(filePath,timeStamp,groupId);
			downLoadFileUrls.remove(downUrl);
		} catch (Exception e) {
			// onDownloadFail receives no detail; the exception is only logged.
			Log.i("lujingang", "error="+e.toString());
			downLoadFileUrls.remove(downUrl);
			downloadCallBack.onDownloadFail();
			e.printStackTrace();
		}
		super.run();
	}

	/**
	 * Delegates every certificate check to the first X509TrustManager from the platform's default
	 * TrustManagerFactory, initialised with the default key store. Construction throws
	 * GeneralSecurityException if there is none.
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
	 * Sets process-wide HttpsURLConnection defaults rather than anything on the given connection.
	 * A TLS context on MyX509TrustManager is installed only if built without error; the strict
	 * hostname verifier is installed always.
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


	public HttpConnectEntity openConn(String url){
		HttpConnectEntity httpConnectEntity = new HttpConnectEntity();
		if(url!=null && !url.trim().equals("")){
			url = url.trim();
			url = url.replace(" ", "%20");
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
					// getContentLength connects first and returns -1 when no length is sent.
					length = conn.getContentLength();

					conn.setInstanceFollowRedirects(true);
					String rePath = "" + conn.getURL().toString();
					Log.i("lujingang", "rePath="+rePath.trim());

					conn.setReadTimeout(30000);
					String rePath2 = "" + conn.getURL().toString();
					Log.i("lujingang", "rePath2="+rePath2.trim()+"totalLen="+length);
					inputStream = conn.getInputStream();
				} catch (Exception e) {
					Log.i("lujingang", "ChatMessageadapter openUrl error6="+e.toString());
					e.printStackTrace();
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
					Log.i("lujingang", "ChatMessageadapter openUrl error7="+e.toString());
					e.printStackTrace();
				}
			}
			httpConnectEntity.setInputStream(inputStream);
			httpConnectEntity.setLength(length);
		}

		return httpConnectEntity;
	}
	public static interface DownloadCallBack{
		public void onDownloadStart();
		public void onUpdateProgress();
		public void onDownloadFail();
		public void onDownloadSuccess(String tempFilePath,String TimeStamp,String groupId);
	}
}
