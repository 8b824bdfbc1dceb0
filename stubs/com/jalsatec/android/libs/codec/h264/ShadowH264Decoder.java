/*
 * Stand-in for the native library "CodecH264" behind H264Decoder's natives (Robolectric shadow;
 * with the class instrumented its System.loadLibrary is skipped). This host has no H.264
 * decoder, so every call reports failure the way the class checks for it: no interface handle
 * (-1) and negative results. Nothing in the app calls H264Decoder.
 */
package com.jalsatec.android.libs.codec.h264;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
@Implements(value = H264Decoder.class, isInAndroidSdk = false)
public class ShadowH264Decoder {

	@Implementation
	protected static long nativeGetInterface() {
		return -1L;
	}

	@Implementation
	protected static int nativeInitilaize(long h) {
		return -1;
	}

	@Implementation
	protected static int nativeDecode(long h, byte[] src_data, int src_len, byte[] out_yuv_data, int out_yuv_len,
			int skip_frames, byte[] vinfo, byte[] uin) {
		return -1;
	}

	@Implementation
	protected static int nativeDestroy(long h) {
		return 0;
	}
}
