/*
 * Declares native methods bound to the mp4creater library, which the static block loads once when
 * the class is initialized, so no native call can run before loading succeeds.
 */
package com.zallania.support;

import android.util.Log;

public class Mp4Creater {
    static{
        Log.i("lujingang","loadLibrarymp4create1");
        // loadLibrary throws UnsatisfiedLinkError if the library is missing, which makes class
        // initialization fail.
        System.loadLibrary("mp4creater");
        Log.i("lujingang","loadLibrarymp4create2");
    }

    // 创建文件
    // 输入参数：文件路径
    // 返回值：是否成功
    public native boolean mp4_fileCreate(String filepath);

    // 关闭文件
    public native void mp4_fileClose();


    // 写H264数据
    // 输入参数：H264数据
    // 返回值：是否成功
    public native boolean mp4_write264Data(byte[] data);

    // 写AAC数据
    // 输入参数：AAC数据
    // 返回值：是否成功
    public native boolean mp4_writeAacData(byte[] data);
}
