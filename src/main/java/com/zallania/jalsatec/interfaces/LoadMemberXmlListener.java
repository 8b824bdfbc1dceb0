package com.zallania.jalsatec.interfaces;

/**
 * Progress of a member list download (HttpDownload.listenerList).
 */
public interface LoadMemberXmlListener {

	void onLoading(int progress);

	void onLoadFinish();

	void onLoadFail();
}
