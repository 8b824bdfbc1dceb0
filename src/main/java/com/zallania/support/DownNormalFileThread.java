/*
 * Downloads one file over plain HTTP on its own thread by requesting downUrl with &c=download
 * appended. It streams the response into a timestamped .xml temp file under the account's notice
 * folder, then renames that file to the target path. The static downLoadFileUrls list holds the
 * URL from construction until the download succeeds or fails, and DownloadCallBack reports start,
 * success with the final path, or failure. The finally block closes the streams, disconnects and
 * deletes the temp file on every path; after a successful rename the temp path no longer exists.
 */
package com.zallania.support;

import android.util.Log;

import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DownNormalFileThread extends Thread {

	public interface DownloadCallBack {
		public void onDownloadStart();

		public void onUpdateProgress();

		public void onDownloadSuccess(String filePath);

		public void onDownloadFail();
	}

	DownloadCallBack downloadCallBack;
	/**
	 * Shared by all instances; because it is a list, constructing two threads for the same URL
	 * adds it twice and each remove() drops only one copy.
	 */
	public static List<String> downLoadFileUrls = Collections.synchronizedList(new ArrayList<String>());
	String downUrl;
	String filePath;

	public DownNormalFileThread(String downLoadPath, String fileName, DownloadCallBack downloadCallBack) {
		super();
	}

	/**
	 * path is the full target file path; fileName is not stored.
	 */
	public DownNormalFileThread(String downUrl, String path, String fileName, DownloadCallBack downloadCallBack) {
		super();
		this.downUrl = downUrl;
		this.filePath = path;
		this.downloadCallBack = downloadCallBack;
		downLoadFileUrls.add(downUrl);
	}

	@Override
	public void run() {

		URL url = null;
		try {
			url = new URL(downUrl + "&c=download");
		} catch (MalformedURLException e1) {
			downLoadFileUrls.remove(downUrl);
			downloadCallBack.onDownloadFail();
			e1.printStackTrace();
		}
		if (url != null) {
			HttpURLConnection conn = null;
			InputStream inputStream = null;
			FileOutputStream fileOutputStream = null;
			File tempFile = null;
			try {
				downloadCallBack.onDownloadStart();

				conn = (HttpURLConnection) url.openConnection();
				// This sets a 5 s connect timeout and a 30 s read timeout.
				conn.setConnectTimeout(5 * 1000);
				conn.setReadTimeout(30 * 1000);
				conn.setRequestMethod("GET");
				inputStream = conn.getInputStream();

				File fileFolder = new File(FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/notice/");

				if (!fileFolder.exists()) {
					boolean flag=fileFolder.mkdirs();
					Log.i("zhujian", "flag:"+flag);
				}
				Log.i("zhujian", "fileFolder.exists:"+fileFolder.exists());
				tempFile = new File(FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/notice/" + System.currentTimeMillis() + ".xml");
				fileOutputStream = new FileOutputStream(tempFile);
				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = inputStream.read(buffer)) != -1) {
					fileOutputStream.write(buffer, 0, len);
				}
				fileOutputStream.flush();
				fileOutputStream.close();
				inputStream.close();
				conn.disconnect();
				// renameTo can fail, for example when filePath is on another volume, and raising
				// IOException routes that case to onDownloadFail.
				if (!tempFile.renameTo(new File(filePath))) {
					throw new IOException("rename failed: " + filePath);
				}
				downloadCallBack.onDownloadSuccess(filePath);
				downLoadFileUrls.remove(downUrl);
			} catch (Exception e) {
				downLoadFileUrls.remove(downUrl);
				downloadCallBack.onDownloadFail();
				e.printStackTrace();
			} finally {
				FileUtils.closeQuietly(fileOutputStream);
				FileUtils.closeQuietly(inputStream);
				if (conn != null) {
					conn.disconnect();
				}
				if (tempFile != null) {
					tempFile.delete();
				}
			}
		}

		super.run();
	}


}
