/*
 * Stand-in for the native library "CodecH264" behind H264Encoder's natives (Robolectric shadow;
 * with the class instrumented its System.loadLibrary is skipped). This host has no H.264
 * encoder: initialising and encoding return a non-zero error, which H264Encoder turns into its
 * "Native method error" exception. Nothing in the app calls H264Encoder.
 */
package com.jalsatec.android.libs.codec.h264;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
@Implements(value = H264Encoder.class, isInAndroidSdk = false)
public class ShadowH264Encoder {

	@Implementation
	protected static int nativeInitialize(int speed, int tuning, int iInputWidth, int iInputHeight, int iFrameRate,
			int iDataRate, int iQpMax, int iQpMin) {
		return -1;
	}

	@Implementation
	protected static int nativeEncode(byte[] nalu, byte[] encoded_output_buffer, byte[] output_len) {
		return -1;
	}

	@Implementation
	protected static int nativeDestroy() {
		return 0;
	}
}
