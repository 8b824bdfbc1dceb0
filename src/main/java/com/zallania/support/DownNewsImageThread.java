/*
 * Downloads one news image over HTTP or HTTPS on its own thread and reports start, progress,
 * success or failure through DownloadCallBack. The data goes to a temp file beside the
 * destination, which is renamed to the destination when the download completes. run() calls
 * openConn(), which first probes the URL for a 301/302 redirect and recurses to the Location
 * target, then opens the final stream with a 30 s read timeout. A watchdog task on LoginActivity's
 * shared executor shares processUpdateTime, isDowning and isTimeOut with run(). A
 * processUpdateTime of -1 marks the download as ended, and the lock on this instance lets only one
 * side report the outcome.
 */
package com.zallania.support;

import android.util.Log;

import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.entity.HttpConnectEntity;
import com.zallania.jalsatec.entity.SafetyNewsEntity;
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

public class DownNewsImageThread extends Thread {

	/**
	 * Callbacks run on the download thread, except that onDownloadFail may instead come from the
	 * watchdog task; each receives the entity passed to the constructor.
	 */
	public interface DownloadCallBack {
		public void onDownloadStart(SafetyNewsEntity safetyNewsEntity);

		public void onUpdateProgress(SafetyNewsEntity safetyNewsEntity, int percent);

		public void onDownloadSuccess(SafetyNewsEntity safetyNewsEntity, String filePath);

		public void onDownloadFail(SafetyNewsEntity safetyNewsEntity);
	}

	/**
	 * Time of the last progress refresh in milliseconds: 0 before the read loop is armed, -1 once
	 * the download has ended, which also stops the watchdog.
	 */
	volatile long processUpdateTime = 0;

	DownloadCallBack downloadCallBack;
	/**
	 * Shared by all instances; each URL is put with the value 0 in the constructor and removed
	 * when its download succeeds, fails or times out.
	 */
	public static Map<String, Integer> downLoadFileUrls = Collections.synchronizedMap(new HashMap<String, Integer>());
	String downUrl;
	String fileName;
	String destFilePath;
	/**
	 * Kept as a field so the catch block in run() can close it; the watchdog instead closes the
	 * local of the same name in run().
	 */
	FileOutputStream fileOutputStream;
	volatile boolean isDowning = false;
	/**
	 * Set only by the watchdog; once true, run() returns or skips its own failure report, because
	 * the watchdog has already called onDownloadFail.
	 */
	volatile boolean isTimeOut = false;
	SafetyNewsEntity safetyNewsEntity;
	InputStream inputStream;

	/**
	 * Registers downUrl in downLoadFileUrls at once, before start() is called; path is the full
	 * destination file path, not a folder.
	 */
	public DownNewsImageThread(String path, SafetyNewsEntity safetyNewsEntity, String downUrl,
			DownloadCallBack downloadCallBack) {
		super();
		this.downUrl = downUrl;
		this.downloadCallBack = downloadCallBack;
		downLoadFileUrls.put(downUrl, 0);
		this.safetyNewsEntity = safetyNewsEntity;
		destFilePath = path;
	}

	@Override
	public void run() {

		Integer percent = 0;
		isDowning = true;
		File tempFile = null;
		try {
			downloadCallBack.onDownloadStart(safetyNewsEntity);
			HttpConnectEntity conn = openConn(downUrl);
			InputStream inputStream = conn.getInputStream();
			this.inputStream = inputStream;
			Integer totalLength = conn.getLength();
			File targetFile = null;
			targetFile = new File(destFilePath);
			// destFilePath must include a parent directory; otherwise getParentFile() returns null
			// and the resulting exception ends in onDownloadFail.
			String fileFolderPath = targetFile.getParentFile().toString();
			File fileFolder = new File(fileFolderPath);
			Log.i("lujingang", "down totalLength=" + totalLength + "inputStream.isnull=" + (inputStream == null)
					+ "downUrl=" + downUrl + "dir=" + fileFolderPath);

			if (!fileFolder.exists()) {
				fileFolder.mkdirs();
			}
			// The temp file sits in the same folder with temp_ prefixed, e.g. /a/b/pic.jpg is
			// written as /a/b/temp_pic.jpg, so the final renameTo stays within one directory.
			tempFile = new File(fileFolderPath + "/" + "temp_" + targetFile.getName());
			FileOutputStream fileOutputStream = new FileOutputStream(tempFile);
			this.fileOutputStream = fileOutputStream;

			byte[] buffer = new byte[1024];
			int count = 0;
			int len;
			int tempPercent = 0;
			// Seeding the timestamp before the watchdog starts gives the first read a full 60 s,
			// because the watchdog ignores a value of 0 or below.
			processUpdateTime = System.currentTimeMillis();
			// Watchdog: fails the download when no progress was reported for 60 seconds
			LoginActivity.cachedExecutorService.execute(new Runnable() {

				@Override
				public void run() {
					// Checks once per second and quits when run() clears isDowning or sets
					// processUpdateTime to -1.
					while (isDowning) {
						if (processUpdateTime == -1) {
							break;
						}
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						if (System.currentTimeMillis() - processUpdateTime > 60000
								&& processUpdateTime > 0) {
							// This flag is set before onDownloadFail so the read loop and the
							// catch block do not report the failure a second time. The finish sets
							// -1 under the same lock, so only one of the two reports.
							synchronized (DownNewsImageThread.this) {
								if (processUpdateTime == -1)
									break;
								isTimeOut = true;
							}
							downLoadFileUrls.remove(downUrl);
							downloadCallBack.onDownloadFail(safetyNewsEntity);
							// Closing the streams makes a blocked read in run() end or throw; the
							// loop then returns on isTimeOut, or the catch block skips
							// onDownloadFail for the same reason.
							try {
								fileOutputStream.flush();
								fileOutputStream.close();
								inputStream.close();
							} catch (Exception e) {
							}
							break;
						}
					}
				}
			});
			// isTimeOut is checked after every read so that no more data is written once the
			// watchdog has reported the failure.
			while ((len = inputStream.read(buffer)) != -1) {
				if (isTimeOut)
					return;
				fileOutputStream.write(buffer, 0, len);
				count = count + len;
				// Without a Content-Length there is no percent; each read still refreshes the
				// watchdog timestamp.
				if (totalLength <= 0) {
					processUpdateTime = System.currentTimeMillis();
					continue;
				}
				// This is integer percent, e.g. 51,200 of 204,800 bytes gives 25.
				int currentProcess = count * 100 / totalLength;
				// Progress is reported only in steps of at least 5 points or at the last byte,
				// which means at most about 21 callbacks. With a known length the watchdog timestamp
				// refreshes only here, so the 60 s limit applies between 5 % steps and not between
				// reads.
				if (currentProcess - tempPercent >= 5 || count == totalLength) {
					processUpdateTime = System.currentTimeMillis();
					tempPercent = currentProcess;
					percent = currentProcess;
					// The 30 ms pause runs at most about 21 times, adding roughly 0.6 s to a
					// download with a known length.
					Thread.sleep(30);
					downloadCallBack.onUpdateProgress(safetyNewsEntity, percent);
				}

			}
			// Setting -1 under the lock settles the race with the watchdog: if the watchdog set
			// isTimeOut first, the check below returns; otherwise the watchdog sees -1 and exits
			// without reporting.
			synchronized (this) {
				processUpdateTime = -1;
			}
			if (isTimeOut)
				return;
			isDowning = false;
			tempFile.renameTo(new File(destFilePath));
			fileOutputStream.flush();
			fileOutputStream.close();
			inputStream.close();
			downloadCallBack.onDownloadSuccess(safetyNewsEntity, destFilePath);
			downLoadFileUrls.remove(downUrl);

		} catch (Exception e) {
			// Any exception lands here, including the one thrown when openConn gives back a null
			// stream: the streams are closed, the partial temp file is deleted and the URL is
			// released.
			MyLog.write("DownFileThread tipFile", "down error=" + e.toString());
			try {
				if (fileOutputStream != null)
					fileOutputStream.close();
			} catch (Exception e2) {
			}
			try {
				if (inputStream != null)
					inputStream.close();
			} catch (Exception e2) {
			}
			if (tempFile != null)
				tempFile.delete();
			downLoadFileUrls.remove(downUrl);
			synchronized (this) {
				processUpdateTime = -1;
			}
			if (!isTimeOut)
				downloadCallBack.onDownloadFail(safetyNewsEntity);
			e.printStackTrace();
		}

		// Runs after success or a caught exception, but not after either early return on timeout.
		processUpdateTime = -1;
		isDowning = false;

		super.run();
	}

	/**
	 * Returns an HttpConnectEntity with the response stream and the length from
	 * getContentLength(); for a null or blank URL the entity comes back untouched. When opening
	 * fails, the exceptions are only logged and a null stream is stored.
	 */
	public HttpConnectEntity openConn(String _url) {
		HttpConnectEntity conn = new HttpConnectEntity();
		InputStream inputStream = null;
		int totalLen = 0;
		if (_url == null || _url.trim().equals("")) {
			return conn;
		}
		String path = _url;
		boolean isReDirect = false;
		// Resolve a 301/302 redirect first, then reopen the final location
		if (path.trim().toLowerCase().startsWith("https:")) {
			try {
				// The probe sends a full request just to read the status; with follow-redirects
				// on, HttpURLConnection follows same-protocol redirects itself, so a 301/302
				// mainly surfaces when the protocol changes, e.g. from http to https.
				HttpsURLConnection
						.setFollowRedirects(true);
				HttpsURLConnection connection = (HttpsURLConnection) new URL(
						path).openConnection();
				connection.setInstanceFollowRedirects(true);
				int code = connection.getResponseCode();
				// A 301 or 302 that comes back here is treated as a redirect, and openConn starts
				// over with the Location target.
				if (code == 301 || code == 302) {
					path = "" + new URL(connection.getURL(), connection.getHeaderField("Location")).toString();
					isReDirect = true;
				}
				connection.disconnect();
			} catch (MalformedURLException e1) {
				Log.i("lujingang", "ChatMessageadapter openUrl error3=" + e1.toString());
				e1.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
				Log.i("lujingang", "ChatMessageadapter openUrl error4=" + e.toString());
			}
		} else {
			try {
				HttpURLConnection
						.setFollowRedirects(true);
				HttpURLConnection connection = (HttpURLConnection) new URL(path)
						.openConnection();
				connection.setInstanceFollowRedirects(true);
				int code = connection.getResponseCode();
				if (code == 301 || code == 302) {
					path = "" + new URL(connection.getURL(), connection.getHeaderField("Location")).toString();
					isReDirect = true;
				}
				connection.disconnect();
			} catch (MalformedURLException e1) {
				Log.i("lujingang", "ChatMessageadapter openUrl error1=" + e1.toString());
				e1.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
				Log.i("lujingang", "ChatMessageadapter openUrl error2=" + e.toString());
			}
		}
		Log.i("lujingang", "path=" + path + "isReDirect=" + isReDirect);
		if (isReDirect) {
			// Each redirect hop adds one nested call that probes the new target again.
			return openConn(path);
		}
		try {
			if (path.trim().toLowerCase().startsWith("https:")) {
				try {
					HttpsURLConnection.setFollowRedirects(true);
					HttpsURLConnection connection = (HttpsURLConnection) new URL(path).openConnection();
					// getContentLength() returns -1 when the response has no Content-Length, which
					// run() treats as unknown size and reports no percent.
					totalLen = connection.getContentLength();
					connection.setInstanceFollowRedirects(true);
					Log.i("lujingang", "rePath=" + (connection.getURL().toString() + "").trim());
					// Replaces the process-wide HTTPS defaults, so the socket factory and hostname
					// verifier apply to every later HttpsURLConnection in the app.
					HttpsURLConnectionTest(connection);
					connection.setReadTimeout(30 * 1000);
					Log.i("lujingang", "totalLen=" + totalLen);
					Log.i("lujingang", "ChatMessageadapter openUrl 1");
					inputStream = connection.getInputStream();
					Log.i("lujingang", "ChatMessageadapter openUrl 2");
				} catch (Exception e) {
					e.printStackTrace();
					Log.i("lujingang", "ChatMessageadapter openUrl error7=" + e.toString());
				}
			} else {
				try {
					HttpURLConnection.setFollowRedirects(true);
					HttpURLConnection connection = (HttpURLConnection) new URL(path).openConnection();
					totalLen = connection.getContentLength();
					connection.setInstanceFollowRedirects(true);
					Log.i("lujingang", "rePath=" + (connection.getURL().toString() + "").trim());
					connection.setReadTimeout(30 * 1000);
					Log.i("lujingang", "rePath2=" + (connection.getURL().toString() + "").trim() + "totalLen=" + totalLen);
					inputStream = connection.getInputStream();
				} catch (Exception e) {
					e.printStackTrace();
					Log.i("lujingang", "ChatMessageadapter openUrl error6=" + e.toString());
				}
			}
		} catch (Exception e) {
			Log.i("lujingang", "ChatMessageadapter openUrl error5=" + e.toString());
		}

		conn.setInputStream(inputStream);
		conn.setLength(totalLen);
		return conn;
	}

	/**
	 * Wraps the first X509TrustManager from the platform's default factory; if none is found,
	 * every client and server check throws CertificateException and the accepted-issuers list is
	 * empty.
	 */
	private class MyX509TrustManager implements X509TrustManager {

		private X509TrustManager defaultTrustManager;

		MyX509TrustManager() {
			// Delegates to the platform's default certificate validation
			try {
				TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				// A null KeyStore makes the factory use the system's default trusted CAs.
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
		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			if (defaultTrustManager == null) {
				throw new CertificateException("No default trust manager");
			}
			defaultTrustManager.checkClientTrusted(chain, authType);
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			if (defaultTrustManager == null) {
				throw new CertificateException("No default trust manager");
			}
			defaultTrustManager.checkServerTrusted(chain, authType);
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return defaultTrustManager != null ? defaultTrustManager.getAcceptedIssuers() : new X509Certificate[0];
		}

	}

	/**
	 * Builds a TLS SSLContext on MyX509TrustManager and installs it, together with the strict
	 * hostname verifier from the Apache SSLSocketFactory, as the static HttpsURLConnection
	 * default; urlCon itself is not changed. If the context cannot be built, only the hostname
	 * verifier is installed.
	 */
	public void HttpsURLConnectionTest(HttpsURLConnection urlCon) {
		SSLContext context = null;
		try {
			context = SSLContext.getInstance("TLS");
			context.init(null, new TrustManager[] { new MyX509TrustManager() }, new SecureRandom());

		} catch (GeneralSecurityException e) {
		}

		if (context != null) {
			HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
		}
		HttpsURLConnection.setDefaultHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
	}

}
