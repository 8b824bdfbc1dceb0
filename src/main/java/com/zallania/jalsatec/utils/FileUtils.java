/*
 * File helpers: recursive deletion built on deleteFileSafely, streaming MD5 hashing with hex
 * output, and human-readable size strings. checkIconIsSafety combines them: it records URLs in the
 * shared safetyIconsMap, compares an MD5 reported on an HttpDownload connection with the local
 * file's digest on an executor thread, and reports the outcome through CheckIconIsSafetyListener.
 */
package com.zallania.jalsatec.utils;

import android.util.Log;

import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.catchexception.CrashApplication;
import com.zallania.android.mobile_emergency.app.entity.HttpConnectEntity;
import com.zallania.support.HttpDownload;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.concurrent.ConcurrentHashMap;

public class FileUtils
{
    /**
     * Uses the same lazy cache as Constants.getSDPath and returns the same Constants.jalsatecDir
     * field, so the two methods give the same path once either has resolved it.
     */
    public static String getSDPath()
    {
        if(Constants.jalsatecDir.equals(""))
        {
            if(CrashApplication.getInstance() != null){
                Constants.jalsatecDir = CrashApplication.getInstance().getExternalFilesDir(null).getAbsolutePath();
            }
        }
        Log.i("appdebug", "jalsatecDir=" + Constants.jalsatecDir);
        return Constants.jalsatecDir;
    }

    /**
     * Recurses into every subdirectory but deletes only files, so the directory tree, including
     * file itself, is kept but emptied of files; individual delete failures are ignored.
     */
    public static void deleteFileDirSafelyNotDeleteDir(File file) {

        if (file.isFile()) {
            deleteFileSafely(file);
            return;
        }

        if (file.isDirectory()) {
            File[] childFiles = file.listFiles();
            if (childFiles == null || childFiles.length == 0) {
                return;
            }

            for (int i = 0; i < childFiles.length; i++) {
                deleteFileDirSafelyNotDeleteDir(childFiles[i]);
            }
        }
    }

    /**
     * Deletes children before their directory, because File.delete fails on a non-empty directory;
     * an empty or unlistable directory is deleted at once.
     */
    public static void deleteFileDirSafelyDeleteDir(File file) {

        if (file.isFile()) {
            deleteFileSafely(file);
            return;
        }

        if (file.isDirectory()) {
            File[] childFiles = file.listFiles();
            if (childFiles == null || childFiles.length == 0) {
                deleteFileSafely(file);
                return;
            }

            for (int i = 0; i < childFiles.length; i++) {
                deleteFileDirSafelyDeleteDir(childFiles[i]);
            }
            deleteFileSafely(file);
        }
    }

    /**
     * 获取一个文件的 md5 值(可处理大文件)
     * @return md5 value
     */
    public static String getFileMD5(File file) throws NoSuchAlgorithmException, IOException {
        // Returns null rather than throwing when the file is missing or is a directory; the digest
        // is obtained before the stream is opened, so NoSuchAlgorithmException leaves nothing
        // open.
        if (!file.isFile()) {
            return null;
        }
        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len = 0;
        digest = MessageDigest.getInstance("MD5");
        in = new FileInputStream(file);
        // The finally closes the stream even when a read throws; the IOException still reaches the
        // caller.
        try {
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
        } finally {
            in.close();
        }
        return bytesToHexString(digest.digest());
    }

    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            // Masking with 0xFF turns the signed byte into 0 to 255: byte -1 becomes 255, "ff",
            // and byte 10 becomes "a", padded to "0a", so each byte yields two lowercase hex
            // digits; null or empty input returns null.
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }


    /**
     * Renames the file to a millisecond timestamp name in the same directory, then deletes that
     * path; the rename result is not checked, so if the rename fails the delete targets a path
     * that does not exist, false is returned and the original stays.
     */
    public static boolean deleteFileSafely(File file) {
        if (file != null) {
            String tmpPath = file.getParent() + File.separator
                    + System.currentTimeMillis();
            File tmp = new File(tmpPath);
            file.renameTo(tmp);
            return tmp.delete();
        }
        return false;
    }

    /**
     * 获取文件的大小
     */
    public static String getFileSize(long size) {
        // The KB step uses integer division and truncates before any decimals: 1536 bytes gives 1
        // and "1KB"; 5,242,880 bytes gives 5120 KB, then 5.0 and "5.0MB" through the "###.0"
        // pattern.
        if (size < 1024) {
            return size + "B";
        } else {
            size = size / 1024;

        }
        if (size < 1024) {
            return size + "KB";
        } else {
            DecimalFormat decimalFormat = new DecimalFormat("###.0");
            double i = (size / 1024.0);
            if (i < 1024) {
                return decimalFormat.format(i) + "MB";
            } else {
                i = i / 1024.0;
                return decimalFormat.format(i) + "GB";
            }
        }
    }

    /**
     * Holds URLs that have passed or are being checked; only true is ever stored, so presence
     * alone is what counts.
     */
    public static ConcurrentHashMap<String, Boolean> safetyIconsMap = new ConcurrentHashMap<>();
    public static void checkIconIsSafety(final String filePath, final String url, CheckIconIsSafetyListener listener){
        Log.i("appdebug", "checkIconIsSafety1");
        // The URL is put before the background check starts, so repeat calls during a check get
        // true at once on the caller's thread; the real result arrives later on an executor
        // thread, and a failed check removes the URL so the next call checks again.
        if(safetyIconsMap.get(url) != null){
            listener.checkIconResult(true, url);
            return;
        }
        safetyIconsMap.put(url, true);
        LoginActivity.cachedExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(filePath);
                HttpDownload httpDownloadUtil = new HttpDownload();
                HttpConnectEntity entity = httpDownloadUtil.openConn(url);
                Log.i("appdebug", "checkIconIsSafety getFileMD5=" + entity.getFileMD5());
                try {
                    if(entity.getInputStream() != null){
                        entity.getInputStream().close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                try {
                    if(entity.getOutputStream() != null){
                        entity.getOutputStream().close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // An absent or empty reported MD5 counts as a pass. A missing local file gives a
                // null digest that cannot match, so it is reported false; a mismatch also deletes
                // the local file, while an exception skips the delete but still reports false.
                if(entity.getFileMD5() == null
                        || entity.getFileMD5().equals("")){
                    safetyIconsMap.put(url, true);
                    listener.checkIconResult(true, url);
                }else{
                    try {
                        String srcMd5 = FileUtils.getFileMD5(file);
                        Log.i("appdebug","checkIconIsSafety="+srcMd5 + " srcMD5=" + entity.getFileMD5());

                        if(entity.getFileMD5().equals(srcMd5)){
                            safetyIconsMap.put(url, true);
                            listener.checkIconResult(true, url);
                            return;
                        }
                        file.delete();
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    // mismatch or failure: forget the url and report it unsafe
                    safetyIconsMap.remove(url);
                    listener.checkIconResult(false, url);
                }
            }
        });

    }

    /**
     * Callback for checkIconIsSafety; urlString echoes the checked URL, because checks for several
     * icons can be outstanding at once.
     */
    public interface CheckIconIsSafetyListener{
        void checkIconResult(boolean result, String urlString);
    }



	/** Closes c when it is not null, ignoring a failure to close. */
	public static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
			}
		}
	}
}
