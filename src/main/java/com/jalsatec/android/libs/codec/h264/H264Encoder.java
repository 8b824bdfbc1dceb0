/*
 * Wraps a native H.264 encoder whose state lives in the CodecH264 library: every native method is
 * static and takes no handle, so all instances share one encoder. Initialize is meant to run
 * before Encode and Destroy, and each of the three turns a nonzero native status into an
 * exception. Encode lets native code fill a reused output buffer and a four-byte length, then
 * copies exactly that many bytes into a fresh array for the caller.
 */
package com.jalsatec.android.libs.codec.h264;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class H264Encoder
{

  /**
   * Caps one encoded frame at 65535 bytes; a larger reported length is rejected after the native
   * call.
   */
  private static final int kMaxEncodedOutputInByte = 0xFFFF;
  private byte[] _encoded_output_buffer = new byte[kMaxEncodedOutputInByte];
  /**
   * Receives the encoded length as four raw bytes in platform byte order; sizeof_int is a
   * compile-time constant (32 / 8 = 4), so it is already set even though it is declared below.
   */
  private byte[] _output_len = new byte[sizeof_int];
  private static final int sizeof_int = Integer.SIZE / Byte.SIZE;
  
  public enum EncoderPresetSpeed
  {
    kUltrafast, kSuperfast, kVeryfast, kFaster, kFast,
        kMedium, kSlow, kSlower, kVeryslow, kPlacebo
  };

  public enum EncoderTunings
  {
    kFilm, kAnimation, kGrain, kStillimage, kPSNR, kSSIM, kFastDecode,
        kZeroLatency
  };

  public void Initialize( EncoderPresetSpeed speed, 
	  EncoderTunings tuning, int iInputWidth, int iInputHeight, int iFrameRate, int iDataRate, int iQpMax, int iQpMin) throws Exception
  {
	  // Enums travel as ordinals, so reordering either enum's constants changes what native code
	  // receives, e.g. kMedium is 5 and kZeroLatency is 7.
	  int ret_val = nativeInitialize(speed.ordinal(), tuning.ordinal(),
			  iInputWidth, iInputHeight, iFrameRate, iDataRate, iQpMax, iQpMin);
	  if (ret_val != 0){
		  throw new Exception("Native method error: " + ret_val); 
	  }
  }
  public byte[] Encode(byte[] nalu) throws Exception
  {
	  int ret_val = nativeEncode(nalu, _encoded_output_buffer, _output_len);
	  if (ret_val != 0)
	  {
		  throw new Exception("Native method error: " + ret_val);
	  }
	  
	  // Get 'length' from native-order bytes.
	  int encoded_output_length =
		  ByteBuffer.wrap(_output_len)
				.order(ByteOrder.nativeOrder())
				.getInt();
	  
	  // A length above 65535 would overrun the copy below, so it is caught here; a negative one
	  // would instead fail when the array is allocated.
	  if (encoded_output_length > _encoded_output_buffer.length){
		  throw new ArrayIndexOutOfBoundsException("Native method error: Encoded output length larger than preallocated buffer.");
	  }
	  
	  // The result is a new copy, so it stays valid after the next Encode overwrites the shared
	  // buffer.
	  byte[] result = new byte[encoded_output_length];
	  ByteBuffer.wrap(_encoded_output_buffer)
		  .order(ByteOrder.nativeOrder())
		  .get(result, 0, encoded_output_length);
	  
	  return result;
  }

  public void Destroy() throws Exception
  {
	  int ret_val = nativeDestroy();
	  if (ret_val != 0){
		  throw new Exception("Native method error: " + ret_val); 
	  }
  }
  
  static {
	  System.loadLibrary("CodecH264"); //加载lib库
  }
  
  private static native int nativeDestroy();
  private static native int nativeEncode(byte[] nalu, byte[] encoded_output_buffer, byte[] output_len);
  private static native int nativeInitialize(int speed, int tuning, int iInputWidth, int iInputHeight, int iFrameRate, int iDataRate, int iQpMax, int iQpMin);
}
