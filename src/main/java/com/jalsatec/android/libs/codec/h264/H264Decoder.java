/*
 * Drives a native H.264 decoder through an opaque handle from the CodecH264 library: the
 * constructor obtains the handle, and Initilaize, Decode and Destroy each pass it to their native
 * counterpart and return its status code unchanged.
 */
package com.jalsatec.android.libs.codec.h264;

public class H264Decoder{

  private long handle;

  public H264Decoder()
  {
	  handle = 0;
	  handle = nativeGetInterface(); 
	  // A -1 handle is only reported here; the object stays usable and later calls still pass that
	  // handle to native code.
	  if(handle == -1L)
	  {
		  System.out.println("GetInterface failed !");			  
	  }
  }
  public int Initilaize()
  {
	  return nativeInitilaize(handle);
  }
  public int Decode(byte[] src_data,int src_len, byte[] out_yuv_data,int out_yuv_len,int skip_frames, byte[] vinfo, byte[] uin)
  {
	  return nativeDecode(handle,src_data,src_len,out_yuv_data,out_yuv_len,skip_frames,vinfo,uin);
  }
  public int Destroy()
  {
	  return nativeDestroy(handle);
	  
  }
    static {
        System.loadLibrary("CodecH264"); //加载lib库
    }
    private static native long nativeGetInterface();
    private static native int nativeInitilaize(long h);
    private static native int nativeDecode(long h,byte[] src_data,int src_len, byte[] out_yuv_data,int out_yuv_len,int skip_frames, byte[] vinfo, byte[] uin);    
    private static native int nativeDestroy(long h); 


}
