/*
 * Fetches the tips list for one VIPID into tips/<VIPID>/tips.xml under the account folder on the
 * shared executor. It skips the download when a non-empty file exists and the timestamp stored per
 * VIPID in the account's vipTip preferences equals the requested one. downingVIPs, checked and
 * filled under its own lock in start(), allows one download per VIPID at once. The skip path and
 * both callbacks remove the entry. Success commits the timestamp, and either outcome sends what =
 * 1 with the VIPID to SelectTipFilesActivity's handler when that activity is the current context.
 */
package com.zallania.support;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Message;

import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.jalsatec.activity.creategroup.SelectTipFilesActivity;
import com.zallania.jalsatec.utils.Constants;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class GetVIP_TIPs_InfoThread {

	/**
	 * Only the presence of a key is checked; key and value are both the VIPID as a string.
	 */
	public static Map<String, String> downingVIPs = Collections.synchronizedMap(new HashMap<String, String>());

	public void start(final String url, final long timeStamp, final String VIPID) {
		synchronized (downingVIPs) {
			// The check and put share one lock, so two calls for the same VIPID cannot both pass;
			// a repeated call returns without any callback or message.
			if(downingVIPs.get(VIPID)!=null)
			{
				return;
			}
			downingVIPs.put(""+VIPID,""+VIPID);
		}
		LoginActivity.cachedExecutorService.execute(new Runnable() {

			@Override
			public void run() {
				File fileFolder = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/tips/" + VIPID);

				if (!fileFolder.exists()) {
					fileFolder.mkdirs();
				}
				String saveFilePath = Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/tips/" + VIPID + "/" + "tips.xml";
				File targetFile = new File(saveFilePath);
				if (targetFile.exists() && targetFile.length() > 0) {
					if (Constants.mContext != null && Constants.mContext.getSharedPreferences(Constants.account + "vipTip", Activity.MODE_PRIVATE)
							.getString("tipListFiletimeStamp" + VIPID, "0").equals("" + timeStamp)) {
						// Releasing the entry on the skip path lets a later call with a newer
						// timestamp start a download.
						downingVIPs.remove(""+VIPID);
						return;
					}
				}
				downingVIPs.put(""+VIPID,""+VIPID);
				DownFileThread downFileThread = new DownFileThread(url, saveFilePath, "" + timeStamp, "",
						new DownFileThread.DownloadCallBack() {

							@Override
							public void onDownloadSuccess(String dstPath, String timeStamp, String fileName2) {

								downingVIPs.remove(""+VIPID);

								try {
									if (Constants.mContext != null) {
										SharedPreferences preferences = Constants.mContext.getSharedPreferences(
												Constants.account + "vipTip", Activity.MODE_PRIVATE);
										SharedPreferences.Editor editor = preferences.edit();
										editor.putString("tipListFiletimeStamp" + VIPID, timeStamp);
										editor.commit();
									}
								} catch (Exception e) {
								}
								if (Constants.mContext != null && Constants.mContext instanceof SelectTipFilesActivity
										&& SelectTipFilesActivity.handler != null) {
									Message message = new Message();
									message.what = 1;
									message.getData().putString("VIPID", VIPID);
									SelectTipFilesActivity.handler.sendMessage(message);
								}

							}

							@Override
							public void onDownloadStart() {

							}

							@Override
							public void onDownloadFail() {
								downingVIPs.remove(""+VIPID);
								if (Constants.mContext != null && Constants.mContext instanceof SelectTipFilesActivity
										&& SelectTipFilesActivity.handler != null) {
									Message message = new Message();
									message.what = 1;
									message.getData().putString("VIPID", VIPID);
									SelectTipFilesActivity.handler.sendMessage(message);
								}
							}

							@Override
							public void onUpdateProgress() {

							}
						});
				downFileThread.start();
			}
		});
	}
}
