/*
 * Stand-in for the native library "mp4creater" behind Mp4Creater's natives (Robolectric shadow;
 * with the class instrumented its System.loadLibrary is skipped, so Mp4CreateConfig can build
 * its instance). This host has no MP4 muxer: creating a file and writing samples report false,
 * closing does nothing. Nothing in the app calls these natives (RecordMp4File records through
 * MediaRecorder).
 */
package com.zallania.support;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
@Implements(value = Mp4Creater.class, isInAndroidSdk = false)
public class ShadowMp4Creater {

	@Implementation
	protected boolean mp4_fileCreate(String filepath) {
		return false;
	}

	@Implementation
	protected void mp4_fileClose() {
	}

	@Implementation
	protected boolean mp4_write264Data(byte[] data) {
		return false;
	}

	@Implementation
	protected boolean mp4_writeAacData(byte[] data) {
		return false;
	}
}
