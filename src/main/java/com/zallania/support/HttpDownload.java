/*
 * Downloads a URL into a directory by writing to a temp file named with the current milliseconds,
 * then renaming it to the final name once the stream ends. openConn follows 301 or 302 replies by
 * calling itself with the new target, then opens the data stream and reports the content length.
 * down and downTipFile copy that stream in 500-byte chunks, pass percent progress to the listeners
 * in the static listenerList, and on success store the timestamp in SharedPreferences. The static
 * downLoadThreads map, keyed by URL, holds each running download; removing an entry makes its copy
 * loop stop and delete the temp file. For https URLs the process-wide default socket factory is
 * set to a TLS context whose trust manager delegates to the platform default one.
 */
package com.zallania.support;

import android.content.SharedPreferences;
import android.util.Log;

import com.zallania.android.mobile_emergency.app.entity.HttpConnectEntity;
import com.zallania.jalsatec.interfaces.LoadMemberXmlListener;
import com.zallania.jalsatec.utils.Constants;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class HttpDownload {
	String serverUrl;
	String dstPath = "";
	String fileName, timeStamp = "", groupId = "";
	File file;
	/**
	 * Shared by all instances and threads. The constructors and each download put this object
	 * under its URL, so a later download of the same URL replaces the entry. Removing the key is
	 * the cancel signal that the copy loops check after each chunk.
	 */
	public static Map<String, HttpDownload> downLoadThreads = new HashMap<String, HttpDownload>();
	/**
	 * Static, so every listener here receives the progress, finish and fail callbacks of every
	 * download in the process, not only one.
	 */
	public static List<LoadMemberXmlListener> listenerList = new ArrayList<LoadMemberXmlListener>();
	/**
	 * Set from the length that openConn reports. It stays 0 when the stream could not be opened.
	 */
	public int maxLength;

	/**
	 * Registers nothing in downLoadThreads and leaves serverUrl and fileName null.
	 */
	public HttpDownload() {

	}

	/**
	 * Registers the instance under serverUrl before any transfer starts and creates dstPath along
	 * with any missing parents. timeStamp and groupId stay empty, so down skips its
	 * SharedPreferences write.
	 */
	public HttpDownload(String serverUrl, String fileName, String dstPath) {
		downLoadThreads.put(serverUrl, HttpDownload.this);
		this.serverUrl = serverUrl;
		this.dstPath = dstPath;
		this.fileName = fileName;
		File file = new File(dstPath);
		if (!file.exists())
			file.mkdirs();
	}

	/**
	 * Same as the three-argument constructor, but also keeps timeStamp and groupId, which a
	 * successful down or downTipFile writes to SharedPreferences.
	 */
	public HttpDownload(String serverUrl, String fileName, String dstPath, String timeStamp, String groupId) {
		downLoadThreads.put(serverUrl, HttpDownload.this);
		this.serverUrl = serverUrl;
		this.dstPath = dstPath;
		this.fileName = fileName;
		this.timeStamp = timeStamp;
		this.groupId = groupId;
		File file = new File(dstPath);
		if (!file.exists())
			file.mkdirs();
	}

	/**
	 * Blocks the calling thread for the whole transfer. Any exception, including a null stream
	 * from openConn, lands in the catch below: it deletes the temp file, removes the entry and
	 * tells every listener onLoadFail.
	 */
	public void down(int isReDown) {
		try {
			MyLog.write("DownGroupMembersDetalis", "down1");
			File file = new File(dstPath);
			if (!file.exists())
				file.mkdirs();
			MyLog.write("DownGroupMembersDetalis", "down2 serverUrl=" + serverUrl);
			Log.i("lujingang", "down serverUrl=" + serverUrl);

			HttpConnectEntity connEntity = openConn(serverUrl);
			InputStream inputStream = connEntity.getInputStream();
			maxLength = connEntity.getLength();
			MyLog.write("DownGroupMembersDetalis", "down3 maxLength=" + maxLength);

			long time = System.currentTimeMillis();
			// The millisecond stamp lets two downloads of the same fileName into one directory use
			// separate temp files. The final name is taken only by the rename after the loop.
			this.file = new File(dstPath + "/temp_" + time + "_" + fileName);
			FileOutputStream outputStream = new FileOutputStream(this.file);
			byte filebuff[] = new byte[500];
			int readtemp = -1;
			int downloadedPercent = 0, downedProgress = 0, hasDownload = 0;
			// Registers again right before the loop. Removing the entry before this point
			// therefore does not cancel the transfer; only a removal during the loop does.
			downLoadThreads.put(serverUrl, HttpDownload.this);
			Log.i("lujingang", "down3");
			MyLog.write("DownGroupMembersDetalis", "down4");
			while ((readtemp = inputStream.read(filebuff)) != -1) {
				hasDownload += readtemp;
				Log.i("lujingang", "downedProgress--hasDownload" + hasDownload + ";maxLength:" + maxLength + ";inputstream:" + inputStream.available());
				// Integer percent of bytes read over the reported length. For example, 1500 of
				// 10000 bytes gives 15.
				downedProgress = hasDownload * 100 / maxLength;
				// Listeners hear about steps of at least 3 points since the last report, plus
				// every chunk while still at 0 percent. For example, after 15 is reported, 16 and
				// 17 are skipped and 18 is sent.
				if ((downedProgress - downloadedPercent >= 3) || downedProgress == 0) {
					downloadedPercent = downedProgress;
					Log.i("lujingang", "downedProgress:" + downedProgress);
					for (LoadMemberXmlListener obj : listenerList) {
						obj.onLoading(downedProgress);
					}
				}
				// The chunk is written before the cancel check, so a cancel still writes the last
				// chunk before the temp file is deleted.
				outputStream.write(filebuff, 0, readtemp);
				// the download was cancelled by removing it from downLoadThreads
				if (downLoadThreads.get(serverUrl) == null) {
					outputStream.flush();
					outputStream.close();
					inputStream.close();
					if (this.file != null) {
						if (this.file.exists())
							this.file.delete();
					}
					return;
				}
			}
			Log.i("lujingang", "down4");
			MyLog.write("DownGroupMembersDetalis", "down5");
			File f = new File(dstPath + "/" + fileName);
			Log.i("lujingang", "down5");
			// The temp file moves to dstPath/fileName before the streams are closed below.
			this.file.renameTo(f);

			for (LoadMemberXmlListener obj : listenerList) {
				obj.onLoadFinish();
			}

			// Only instances built with a non-empty timeStamp record it. The preferences file is
			// per Constants.account and maps groupId to this timeStamp. Exceptions here are
			// swallowed, so a completed download is never turned into onLoadFail.
			if (timeStamp != null && !timeStamp.equals("")) {
				try {
					if (Constants.mContext != null) {
						SharedPreferences sp = Constants.mContext.getSharedPreferences("group_members_timestamp_" + Constants.account, Constants.mContext.MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString(groupId, timeStamp);
						editor.commit();
					}
				} catch (Exception e) {
				}
			}

			MyLog.write("DownGroupMembersDetalis", "down6");

			Log.i("lujingang", "down6");
			outputStream.flush();
			outputStream.close();
			inputStream.close();
		} catch (Exception e) {
			MyLog.write("DownGroupMembersDetalis", "down7 error=" + e.toString());
			// file is null here if the failure came before the temp file was named.
			if (file != null)
				file.delete();
			downLoadThreads.remove(serverUrl);
			Log.i("lujingang", "down7 e=" + e.toString() + e.getMessage());

			for (LoadMemberXmlListener obj : listenerList) {
				obj.onLoadFail();
			}

			e.printStackTrace();
		}
		// Runs after both success and failure, but not after a cancel, which returns from inside
		// the loop.
		downLoadThreads.remove(serverUrl);
		Log.i("lujingang", "down8");
	}

	/**
	 * Same transfer as down, with three differences: nothing goes to MyLog, listeners never get
	 * onLoadFail, and the timestamp is always written, to a preferences file per groupId with
	 * serverUrl as the key. Passing isReDown 1 allows one retry on failure.
	 */
	public void downTipFile(int isReDown) {
		try {
			File file = new File(dstPath);
			if (!file.exists())
				file.mkdirs();
			Log.i("lujingang", "down serverUrl=" + serverUrl);

			HttpConnectEntity connEntity = openConn(serverUrl);
			InputStream inputStream = connEntity.getInputStream();
			maxLength = connEntity.getLength();
			long time = System.currentTimeMillis();
			this.file = new File(dstPath + "/temp_" + time + "_" + fileName);
			FileOutputStream outputStream = new FileOutputStream(this.file);
			byte filebuff[] = new byte[500];
			int readtemp = -1;
			int downloadedPercent = 0, downedProgress = 0, hasDownload = 0;
			downLoadThreads.put(serverUrl, HttpDownload.this);
			Log.i("lujingang", "down3");

			while ((readtemp = inputStream.read(filebuff)) != -1) {
				hasDownload += readtemp;
				Log.i("lujingang", "downedProgress--hasDownload" + hasDownload + ";maxLength:" + maxLength);
				downedProgress = hasDownload * 100 / maxLength;
				if ((downedProgress - downloadedPercent >= 3) || downedProgress == 0) {
					downloadedPercent = downedProgress;
					Log.i("lujingang", "downedProgress:" + downedProgress);
					for (LoadMemberXmlListener obj : listenerList) {
						obj.onLoading(downedProgress);
					}
				}
				outputStream.write(filebuff, 0, readtemp);
				// the download was cancelled by removing it from downLoadThreads
				if (downLoadThreads.get(serverUrl) == null) {
					outputStream.flush();
					outputStream.close();
					inputStream.close();
					if (this.file != null) {
						if (this.file.exists())
							this.file.delete();
					}
					return;
				}
			}
			Log.i("lujingang", "down4");
			File f = new File(dstPath + "/" + fileName);
			Log.i("lujingang", "down5");
			this.file.renameTo(f);

			for (LoadMemberXmlListener obj : listenerList) {
				obj.onLoadFinish();
			}

			// Runs even when timeStamp is empty, unlike the write in down. Exceptions are
			// swallowed here too.
			try {
				if (Constants.mContext != null) {
					SharedPreferences sp = Constants.mContext.getSharedPreferences("group_tip_timestamp_" + groupId, Constants.mContext.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString(serverUrl, timeStamp);
					editor.commit();
				}
			} catch (Exception e) {
			}

			Log.i("lujingang", "down6");
			outputStream.flush();
			outputStream.close();
			inputStream.close();
		} catch (Exception e) {
			// The first call passes 1 and the retry passes 2, so a second failure falls through to
			// the normal cleanup. The early return skips the remove below, but the retry clears
			// the entry itself on success or failure.
			if (isReDown == 1) {
				if (file != null)
					file.delete();
				downTipFile(2);
				return;
			}
			if (file != null)
				file.delete();
			downLoadThreads.remove(serverUrl);
			Log.i("lujingang", "down7 e=" + e.toString() + e.getMessage());
			e.printStackTrace();
		}
		downLoadThreads.remove(serverUrl);
		Log.i("lujingang", "down8");
	}

	
	
	/**
	 * Every check goes to the first X509TrustManager of the platform default factory. If none was
	 * found, both checks throw CertificateException and no issuers are accepted.
	 */
	private class MyX509TrustManager implements X509TrustManager{

		// platform trust manager that performs the actual certificate validation
		private X509TrustManager defaultTrustManager;

		MyX509TrustManager() {
			try {
				TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				// A null KeyStore makes the factory use the system default trust store.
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
		public void checkClientTrusted(
				java.security.cert.X509Certificate[] arg0, String arg1)
				throws CertificateException {
			if (defaultTrustManager == null)
				throw new CertificateException("No default trust manager");
			defaultTrustManager.checkClientTrusted(arg0, arg1);
		}
		@Override
		public void checkServerTrusted(
				java.security.cert.X509Certificate[] arg0, String arg1)
				throws CertificateException {
			if (defaultTrustManager == null)
				throw new CertificateException("No default trust manager");
			defaultTrustManager.checkServerTrusted(arg0, arg1);
		}
		@Override
		public X509Certificate[] getAcceptedIssuers() {
			if (defaultTrustManager == null)
				return new X509Certificate[0];
			return defaultTrustManager.getAcceptedIssuers();
		}

		
	}
	
	/**
	 * Does not touch urlConn. It sets the process-wide default socket factory and host name
	 * verifier for HttpsURLConnection. If the TLS context cannot be built, the socket factory
	 * stays as it was, but the strict verifier is still set.
	 */
	public void HttpsURLConnectionTest(HttpsURLConnection urlConn) {
		X509TrustManager[] trustManagers = new X509TrustManager[] { new MyX509TrustManager() };

		SSLContext sslContext = null;
		try {
			sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, trustManagers, new SecureRandom());

		} catch (GeneralSecurityException e) {
		}
		if (sslContext != null)
			HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
		HttpsURLConnection.setDefaultHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
	}

	/**
	 * Returns an entity with a null stream and length 0 when the path is blank or opening fails,
	 * because every exception is caught and only logged. Callers see the failure only when they
	 * read. It works in two phases: first a probe for a redirect, then a fresh connection for the
	 * data.
	 */
	public HttpConnectEntity openConn(String path) {
		InputStream inputStream = null;
		int totalLen = 0;
		HttpConnectEntity connectEntity = new HttpConnectEntity();

		// URL encoding last check (convert whitespace to "%20")
		if (path == null || path.trim().equals(""))
			return connectEntity;
		// Only spaces are escaped; other characters reach new URL unchanged.
		path = path.replace(" ", "%20");

		boolean isReDirect = false;
		// Only an https scheme, in any case, selects the HTTPS branch.
		int position = path.trim().toLowerCase().startsWith("https:") ? 0 : -1;
		if (position < 0) {
			try {
				// The connection is asked to follow redirects itself. The manual check below still
				// catches a 301 or 302 it hands back, such as one that switches between http and
				// https, which HttpURLConnection does not follow.
				HttpURLConnection.setFollowRedirects(true);

				URL url = new URL(path);
				HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
				urlConn.setInstanceFollowRedirects(true);
				// This probe request only reads the status code. It is disconnected, and a new
				// connection fetches the data below.
				int responseCode = urlConn.getResponseCode();
				// On a 301 or 302 the whole method runs again with the Location target.
				if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP || responseCode == HttpURLConnection.HTTP_MOVED_PERM) {
					isReDirect = true;
					path = "" + new URL(url, urlConn.getHeaderField("Location")).toString();
				}
				urlConn.disconnect();
			} catch (MalformedURLException ex) {
				Log.i("lujingang", "ChatMessageadapter openUrl error1=" + ex.toString());
				ex.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
				Log.i("lujingang", "ChatMessageadapter openUrl error2=" + e.toString());
			}

		} else {

			try {
				HttpsURLConnection.setFollowRedirects(true);
				URL url = new URL(path);
				HttpsURLConnection urlConn = (HttpsURLConnection) url.openConnection();
				urlConn.setInstanceFollowRedirects(true);
				int responseCode = urlConn.getResponseCode();
				if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP || responseCode == HttpURLConnection.HTTP_MOVED_PERM) {
					isReDirect = true;
					path = "" + new URL(url, urlConn.getHeaderField("Location")).toString();
				}
				urlConn.disconnect();
			} catch (MalformedURLException ex) {
				Log.i("lujingang", "ChatMessageadapter openUrl error3=" + ex.toString());
				ex.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
				Log.i("lujingang", "ChatMessageadapter openUrl error4=" + e.toString());
			}
		}
		Log.i("lujingang", "path=" + path + "isReDirect=" + isReDirect);
		if (isReDirect) {
			// Each redirect hop recurses, so the entity returned comes from the first URL that did
			// not answer 301 or 302.
			return openConn(path);
		}

		try {
			position = path.trim().toLowerCase().startsWith("https:") ? 0 : -1;
			if (position < 0) {
				// http
				try {
					HttpURLConnection.setFollowRedirects(true);
					URL url = new URL(path);
					HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
					// Taken from the Content-Length header; it is -1 when the server sends none.
					totalLen = urlConn.getContentLength();
					urlConn.setInstanceFollowRedirects(true);
					String rePath = "" + urlConn.getURL().toString();
					rePath = rePath.trim();
					Log.i("lujingang", "rePath=" + rePath);
					// 30-second read timeout on the data stream.
					urlConn.setReadTimeout(30000);
					Log.i("lujingang", "rePath2=" + rePath + "totalLen=" + totalLen);
					inputStream = urlConn.getInputStream();
				} catch (Exception e) {
					e.printStackTrace();
					Log.i("lujingang", "ChatMessageadapter openUrl error6=" + e.toString());
				}
			} else {
				// https
				try {
					HttpsURLConnection.setFollowRedirects(true);
					URL url = new URL(path);
					HttpsURLConnection urlConn = (HttpsURLConnection) url.openConnection();
					totalLen = urlConn.getContentLength();
					urlConn.setInstanceFollowRedirects(true);
					String rePath = "" + urlConn.getURL().toString();
					rePath = rePath.trim();
					Log.i("lujingang", "rePath=" + rePath);
					// Sets the process-wide TLS defaults again on every https open.
					HttpsURLConnectionTest(urlConn);
					urlConn.setReadTimeout(30000);
					Log.i("lujingang", "totalLen=" + totalLen);
					Log.i("lujingang", "ChatMessageadapter openUrl 1");
					inputStream = urlConn.getInputStream();
					Log.i("lujingang", "ChatMessageadapter openUrl 2");
				} catch (Exception e) {
					e.printStackTrace();
					Log.i("lujingang", "ChatMessageadapter openUrl error7=" + e.toString());
				}
			}
		} catch (Exception e) {
			Log.i("lujingang", "ChatMessageadapter openUrl error5=" + e.toString());
		}
		// Both fields are set even on failure, leaving a null stream and length 0.
		connectEntity.setInputStream(inputStream);
		connectEntity.setLength(totalLen);
		return connectEntity;
	}

}
