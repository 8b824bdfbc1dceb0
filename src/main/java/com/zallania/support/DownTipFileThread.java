/*
 * Drains the static listBundles queue on one background thread, passing each Bundle's url,
 * fileName, dstPath, memberTimestamp and groupId to HttpDownload.downTipFile(1). start() and the
 * worker share isRunining under the class lock, so a start() call while the worker runs does
 * nothing. The worker clears the flag under the same lock only when it finds the queue empty, so a
 * Bundle added before start() is still picked up.
 */
package com.zallania.support;

import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DownTipFileThread {

	public static List<Bundle> listBundles = Collections.synchronizedList(new ArrayList<Bundle>());
	public static volatile boolean isRunining = false;

	public void start() {
		synchronized (DownTipFileThread.class) {
		if (!isRunining) {
			isRunining = true;
			new Thread() {

				@Override
				public void run() {
					while (true) {
						synchronized (DownTipFileThread.class) {
							if (listBundles.size() == 0) {
								isRunining = false;
								break;
							}
						}
						try {
							String url = listBundles.get(0).getString("url");
							String fileName = listBundles.get(0).getString("fileName");
							String dstPath = listBundles.get(0).getString("dstPath");
							String memberTimestamp = listBundles.get(0).getString("memberTimestamp");
							long groupId = listBundles.get(0).getLong("groupId");
							Log.i("lujingang", "DownGroupMemberThread 1 groupId=" + groupId);
							HttpDownload httpDownload = new HttpDownload(url, fileName, dstPath, memberTimestamp, ""
									+ groupId);
							httpDownload.downTipFile(1);
							Log.i("lujingang", "DownGroupMemberThread 2");
						} catch (Exception e) {
							Log.e("lujingang", "DownTipFileThread download failed", e);
						}
						// The head is removed only after its attempt, so an item that threw is
						// dropped rather than retried.
						listBundles.remove(0);
					}
					super.run();
				}

			}.start();
		}
		}

	}
}
