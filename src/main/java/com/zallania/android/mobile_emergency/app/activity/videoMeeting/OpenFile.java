package com.zallania.android.mobile_emergency.app.activity.videoMeeting;

import android.content.Intent;

import com.zallania.jalsatec.adapter.TipDetailsAdapter;

/**
 * Builds the intent that opens a downloaded meeting file in another app.
 */
public class OpenFile {

	/**
	 * The view intent for the file's type, or null when the file does not exist.
	 */
	public Intent open(String path) {
		return TipDetailsAdapter.openFile(path);
	}
}
