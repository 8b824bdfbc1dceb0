/*
 * Drains a shared static queue of Bundles in one background task at a time: for the head entry it
 * downloads a reunification status XML file, stores its timestamp per group in SharedPreferences,
 * parses the file and signals ReunificationOperateActivity's handler. claimRunning and
 * finishRunning guard the isRunining flag so only one drain loop runs, and the loop restarts
 * itself if bundles arrived while it was finishing. After each entry the queue is cut down to its
 * last element, or emptied if it held one, so queued requests in between are skipped and only the
 * newest is handled next. DownFileThread downloads synchronously on the calling thread and
 * resolves 301/302 redirects itself before reading.
 */
package com.zallania.support;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.jalsatec.activity.noticegroup.ReunificationOperateActivity;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.xmlpull.v1.XmlPullParserException;

public class ReunificationStatueFileUpdateThread{
	/**
	 * True while a drain task runs; it is written only inside the two synchronized methods below.
	 */
	public static boolean isRunining = false;
	/**
	 * Producers add Bundles with the keys reunificationUrl, filePath, reunificationtimeStamp,
	 * groupId and seq; the drain loop reads index 0.
	 */
	public static Vector<Bundle> listBundles = new Vector<Bundle>();
	/**
	 * Holds the URLs of downloads in progress: added in the DownFileThread constructor and removed
	 * after success or failure.
	 */
	public static List<String> downLoadFileUrls = new ArrayList<String>();

	/**
	 * If a drain is already running, returns without doing anything; a newly queued bundle is then
	 * handled by that loop or by its restart at the end.
	 */
	public void start(){
		if (claimRunning()) {
			LoginActivity.cachedExecutorService.execute(new Runnable() {

				@Override
				public void run() {
					Log.i("alexdoe", "reunificationOperate5");
					while (listBundles.size()>0){
						try{
							Log.i("alexdoe", "reunificationOperate6");
							Bundle bundleGo = listBundles.get(0);
							// Appending "" turns a missing key into the string "null" instead of
							// null.
							String reunificationUrl = bundleGo.getString("reunificationUrl") + "";
							String filePath = bundleGo.getString("filePath") + "";
							String reunificationTimeStamp = bundleGo.getString("reunificationtimeStamp") + "";
							String groupId = bundleGo.getString("groupId") + "";
							String seq = bundleGo.getString("seq") + "";
							Log.i("alexdoe", "reunificationOperate6 filePath="+filePath
									+"reunificationUrl="+reunificationUrl);
							try{
								// run() is called directly, so the download and its callbacks
								// finish inside this executor task before the queue is trimmed.
								new DownFileThread(reunificationUrl,
										filePath,reunificationTimeStamp, groupId, new DownloadCallBack() {

											@Override
											public void onDownloadSuccess(String filePath,String timeStamp, String groupId) {
												Log.i("alexdoe", "reunificationOperate7");
												if (Constants.mContext!=null) {
													// Timestamps are kept in one preference file per
													// account, keyed by groupId, and committed
													// synchronously.
													SharedPreferences.Editor editor = Constants.mContext.getSharedPreferences("group_reunification_statue_timestamp_"+Constants.account, Activity.MODE_PRIVATE).edit();
													editor.putString(""+groupId, timeStamp);
													editor.commit();
												}
												try {
													Log.i("alexdoe", "onDownloadSuccess");
													FileInputStream tempFile = new FileInputStream(new File(filePath));
													new ReadXmlFile();
													// The flag is raised around the parse and cleared
													// after success and after both caught exceptions.
													ReunificationOperateActivity.isReadingReuificationXMLStatue = true;
													ReadXmlFile.readReunificationStatueFile(tempFile);
													if (ReunificationOperateActivity.handler!=null) {
														//重聚操作中获取了重聚状态
														ReunificationOperateActivity.handler.sendEmptyMessage(2);
													}
													ReunificationOperateActivity.isReadingReuificationXMLStatue = false;
												} catch (FileNotFoundException e) {
													ReunificationOperateActivity.isReadingReuificationXMLStatue = false;
													e.printStackTrace();
												} catch (XmlPullParserException e) {
													ReunificationOperateActivity.isReadingReuificationXMLStatue = false;
													e.printStackTrace();
												}

											}

											@Override
											public void onDownloadStart() {
												Log.i("alexdoe", "reunificationOperate8");
											}

											@Override
											public void onDownloadFail() {
												Log.i("alexdoe", "reunificationOperate9");
											}

											@Override
											public void onUpdateProgress() {

											}
										}).run();
							}catch (Exception e) {
								Log.i("alexdoe", "reunificationOperate9 errror="+e.toString());
							}
						}catch (Exception e) {
						}
						try{
							// Trimming, for example: a queue of [A, B, C] after handling A becomes
							// [C], and a queue of [A] becomes empty, which ends the loop.
							if (listBundles.size()==1) {
								listBundles.remove(0);
							}else if (listBundles.size()>1) {
								while((listBundles.size()-1)>0){
									listBundles.remove(0);
								}
							}
						}catch (Exception e) {
						}
					}
					Log.i("alexdoe", "isRunining reunificationOperate2363=" + isRunining);
					// Clearing the flag and checking the queue happen in one synchronized step, so
					// a bundle added after the loop exited but before the flag was cleared
					// triggers a new start.
					if (finishRunning()) {
						start();
					}
				}
			});
		}
	}
	/**
	 * Atomic test-and-set: only the first caller sees true until finishRunning clears the flag.
	 */
	private static synchronized boolean claimRunning() {
		if (isRunining) {
			return false;
		}
		isRunining = true;
		return true;
	}

	private static synchronized boolean finishRunning() {
		isRunining = false;
		return listBundles.size() > 0;
	}

	/**
	 * Not a Thread subclass; run() executes on whichever thread calls it.
	 */
	class DownFileThread {
		String downUrl;
		DownloadCallBack downloadCallBack;
		String filePath;
		String timeStamp = "";
		String groupId = "";

		public DownFileThread(String downUrl,String filePath,String timeStamp,String groupId,DownloadCallBack downloadCallBack){
			this.downUrl = downUrl;
			this.filePath = filePath;
			this.downloadCallBack = downloadCallBack;
			this.timeStamp = timeStamp;
			downLoadFileUrls.add(downUrl);
			this.groupId = groupId;
		}

		public void run(){
			try{
				downloadCallBack.onDownloadStart();
				InputStream is = openConn(downUrl + "&c=download", 0);
				File fileFolder = new File(FileUtils.getSDPath() + "/JalsaTec" + "/" + Constants.account+"/"+  "notice");
				if (!fileFolder.exists()) {
					boolean flag = fileFolder.mkdirs();
					Log.i("samroe", "flag:" + flag);
				}
				Log.i("samroe", "fileFolder.exists:" + fileFolder.exists());
				// The data goes to a temporary file named by the current time in milliseconds and
				// is then renamed to filePath; if the rename fails, the temporary file is deleted
				// and the thrown IOException reports onDownloadFail.
				File file = new File(FileUtils.getSDPath() + "/JalsaTec" + "/" + Constants.account+"/"+  "notice" + "/" + System.currentTimeMillis() + ".xml");
				FileOutputStream fos = new FileOutputStream(file);
				byte[] buffer = new byte[1024];
				int byteCount = 0;
				try {
					while ((byteCount = is.read(buffer)) != -1) {
						fos.write(buffer, 0, byteCount);
					}
				} finally {
					if (byteCount != -1) {
						fos.close();
						file.delete();
						if (is != null) {
							is.close();
						}
					}
				}
				fos.flush();
				fos.close();
				is.close();
				if (!file.renameTo(new File(filePath))) {
					file.delete();
					throw new IOException("rename failed");
				}
				// onDownloadSuccess runs before the URL is removed; if it throws an exception it
				// does not catch itself, the catch below removes the URL and also calls
				// onDownloadFail.
				downloadCallBack.onDownloadSuccess(filePath,timeStamp , groupId);
				downLoadFileUrls.remove(downUrl);
			}catch (Exception e){
				downLoadFileUrls.remove(downUrl);
				downloadCallBack.onDownloadFail();
				e.printStackTrace();
			}
		}
		/**
		 * Probes the URL with getResponseCode; on a 301 or 302 it recurses with the Location
		 * target, otherwise it opens the URL again and returns its input stream. It returns null
		 * for an empty path or after a caught IO error, and run then reports that as
		 * onDownloadFail.
		 */
		public InputStream openConn(String path, long zhujian) {
			boolean isReDirect = false;
			InputStream is = null;

			if (path == null || path.trim().equals("")) {
				return null;
			}

			// The scheme is chosen by the path's scheme, in any case.
			if (!path.trim().toLowerCase().startsWith("https:")) {
				try {
					HttpURLConnection.setFollowRedirects(true);
					URL url = new URL(path);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.setInstanceFollowRedirects(true);
					int responseCode = conn.getResponseCode();
					if (responseCode == 301 || responseCode == 302) {
						isReDirect = true;
						path = "" + new URL(url, conn.getHeaderField("Location")).toString();
					}
					conn.disconnect();
				} catch (MalformedURLException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			} else {
				try {
					HttpsURLConnection.setFollowRedirects(true);
					URL url = new URL(path);
					HttpsURLConnection conn = (HttpsURLConnection) url
							.openConnection();
					conn.setInstanceFollowRedirects(true);
					int responseCode = conn.getResponseCode();
					if (responseCode == 301 || responseCode == 302) {
						isReDirect = true;
						path = "" + new URL(url, conn.getHeaderField("Location")).toString();
					}
					conn.disconnect();
				} catch (MalformedURLException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}

			Log.i("alexdoe", "path=" + path + "isReDirect=" + isReDirect);

			// On a 301 or 302, the whole probe is repeated with the Location target.
			if (isReDirect) {
				return openConn(path, zhujian);
			}
			if (!path.trim().toLowerCase().startsWith("https:")) {
				try {
					HttpURLConnection.setFollowRedirects(true);
					URL url = new URL(path);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.setInstanceFollowRedirects(true);
					String rePath = "" + conn.getURL().toString();
					Log.i("alexdoe", "rePath=" + rePath.trim());
					// 30 s read timeout with no connect timeout, and "Connection: close" so the
					// socket is not kept for reuse.
					conn.setReadTimeout(30000);
					conn.setRequestProperty("Connection", "close");
					conn.setDoInput(true);
					conn.connect();
					conn.getContentLength();
					rePath = "" + conn.getURL().toString();
					Log.i("alexdoe", "rePath2=" + rePath.trim());
					is = conn.getInputStream();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				try {
					HttpsURLConnection.setFollowRedirects(true);
					URL url = new URL(path);
					HttpsURLConnection conn = (HttpsURLConnection) url
							.openConnection();
					conn.setInstanceFollowRedirects(true);
					String rePath = "" + conn.getURL().toString();
					Log.i("alexdoe", "rePath=" + rePath.trim());
					// Sets the process-wide TLS defaults before this connection connects.
					HttpsURLConnectionTest(conn);
					conn.setReadTimeout(30000);
					conn.setRequestProperty("Connection", "close");
					conn.setDoInput(true);
					conn.connect();
					conn.getContentLength();
					is = conn.getInputStream();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			return is;

		}

		/**
		 * Same as RegisterReq.HttpsURLConnectionTest: sets the default TLS socket factory and the
		 * strict hostname verifier for all HttpsURLConnections, and leaves the passed connection
		 * as it is.
		 */
		public void HttpsURLConnectionTest(HttpsURLConnection httpsURLConnection) {

			SSLContext ctx = null;
			try {

				// null trust managers select the platform's default certificate checks
				ctx = SSLContext.getInstance("TLS");

				ctx.init(null, null, new SecureRandom());

			} catch (GeneralSecurityException e) {
			}

			if (ctx != null) {
				HttpsURLConnection
						.setDefaultSSLSocketFactory(ctx.getSocketFactory());
			}

			HttpsURLConnection
					.setDefaultHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);

		}

	}


	/**
	 * DownFileThread calls onDownloadStart, then either onDownloadSuccess with the target path,
	 * timestamp and group id, or onDownloadFail.
	 */
	public interface DownloadCallBack{
		void onDownloadSuccess(String filePath,String timeStamp,String groupId);
		void onDownloadStart();
		void onDownloadFail();
		void onUpdateProgress();
	}
}
