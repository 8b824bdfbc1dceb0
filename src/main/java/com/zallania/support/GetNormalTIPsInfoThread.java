/*
 * Fetches the general tips list into tips/0/tips.xml under the account folder on the shared
 * executor. It skips the download when a non-empty copy exists and the timestamp in the account's
 * normalTip preferences equals the requested one. isRunnng, checked and set under the class lock,
 * allows one download at a time, and both callbacks clear it. On success the timestamp is
 * committed, so a later call with the same value is skipped. Either outcome sends what = 1 with an
 * empty VIPID to SelectTipFilesActivity's handler when that activity is the current context.
 */
package com.zallania.support;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Message;

import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.jalsatec.activity.creategroup.SelectTipFilesActivity;
import com.zallania.jalsatec.utils.Constants;

import java.io.File;

public class GetNormalTIPsInfoThread {
	public static volatile boolean isRunnng = false;

	public void start(final String url, final long timeStamp) {
		LoginActivity.cachedExecutorService.execute(new Runnable() {

			@Override
			public void run() {
				String VIPID = "0";
				File fileFolder = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/tips/" + VIPID);

				if (!fileFolder.exists()) {
					fileFolder.mkdirs();
				}
				String saveFilePath = Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/tips/" + VIPID + "/" + "tips.xml";
				File targetFile = new File(saveFilePath);
				if (targetFile.exists() && targetFile.length() > 0) {
					if (Constants.mContext != null && Constants.mContext.getSharedPreferences(Constants.account + "normalTip", Activity.MODE_PRIVATE)
							.getString("tipListFiletimeStamp", "0").equals("" + timeStamp)) {
						return;
					}
				}
				synchronized (GetNormalTIPsInfoThread.class) {
					// A concurrent call returns here without downloading and without notifying the
					// handler.
					if (isRunnng) {
						return;
					}
					isRunnng = true;
				}

				DownFileThread downFileThread = new DownFileThread(url, saveFilePath, "" + timeStamp, "",
						new DownFileThread.DownloadCallBack() {

							@Override
							public void onDownloadSuccess(String dstPath, String timeStamp, String fileName2) {
								isRunnng = false;

								try {
									if (Constants.mContext != null) {
										SharedPreferences preferences = Constants.mContext.getSharedPreferences(
												Constants.account + "normalTip", Activity.MODE_PRIVATE);
										SharedPreferences.Editor editor = preferences.edit();
										editor.putString("tipListFiletimeStamp", timeStamp);
										editor.commit();
									}
								} catch (Exception e) {
								}
								if (Constants.mContext != null && Constants.mContext instanceof SelectTipFilesActivity
										&& SelectTipFilesActivity.handler != null) {
									Message message = new Message();
									message.what = 1;
									message.getData().putString("VIPID", "");
									SelectTipFilesActivity.handler.sendMessage(message);
								}

							}

							@Override
							public void onDownloadStart() {

							}

							@Override
							public void onDownloadFail() {
								isRunnng = false;
								if (Constants.mContext != null && Constants.mContext instanceof SelectTipFilesActivity
										&& SelectTipFilesActivity.handler != null) {
									Message message = new Message();
									message.what = 1;
									message.getData().putString("VIPID", "");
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
