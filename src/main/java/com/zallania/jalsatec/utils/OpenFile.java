package com.zallania.jalsatec.utils;

import android.content.Intent;

import com.zallania.jalsatec.adapter.TipDetailsAdapter;

/**
 * Builds the Intent that opens a local file in a viewer chosen by its extension; null when the
 * file does not exist. The work is TipDetailsAdapter.openFile's.
 */
public class OpenFile {

	public Intent open(String filePath) {
		return TipDetailsAdapter.openFile(filePath);
	}
}
