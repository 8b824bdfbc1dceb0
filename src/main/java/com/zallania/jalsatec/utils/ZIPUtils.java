/*
 * Unpacks a zip archive into a folder, and walks a file or directory tree to write each file's
 * bytes into a caller-supplied ZipOutputStream. Both copy data through a 1 MiB buffer. upZipFile
 * opens the archive and each entry stream itself and closes them in finally blocks, so a failing
 * entry still releases them. zipFile recurses through subdirectories and extends rootpath with
 * each file name as it goes.
 */
package com.zallania.jalsatec.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZIPUtils {
	/**
	 * One array of this size is allocated for each extracted entry and for each zipped file.
	 */
	private static final int BUFF_SIZE = 1024 * 1024; // 1M Byte

    /**
     * 批量解压缩文件
     * @param zipFile zip file
     * @param folderPath file to path
     * @return void
     * @throws ZipException
     * @throws IOException
     */
    public static void upZipFile(File zipFile, String folderPath) throws ZipException, IOException {
        // The mkdirs result is not checked; if the folder cannot be made, the failure shows up
        // later when an entry file is created or opened.
        File desDir = new File(folderPath);
        if (!desDir.exists()) {
            desDir.mkdirs();
        }
        ZipFile zf = new ZipFile(zipFile);
        try {
            for (Enumeration<?> entries = zf.entries(); entries.hasMoreElements();) {
                ZipEntry entry = ((ZipEntry)entries.nextElement());
                // The entry stream is opened before the inner try, so its finally closes it even
                // when the entry is skipped by a continue below.
                InputStream in = zf.getInputStream(entry);
                OutputStream out = null;
                try {
                    String str = folderPath + File.separator + entry.getName();
                    File desFile = new File(str);
                    // skip entries that would resolve outside the target folder
                    if (!desFile.getCanonicalPath().startsWith(desDir.getCanonicalPath() + File.separator)) {
                        // The trailing separator in the prefix matters: with target /out/data, an
                        // entry resolving to /out/dataX/f is rejected, while /out/data/f passes.
                        continue;
                    }
                    if (entry.isDirectory()) {
                        desFile.mkdirs();
                        continue;
                    }
                    // Parent folders are made here too, because a file entry can appear without
                    // its directory entry or before it.
                    if (!desFile.exists()) {
                        File fileParentDir = desFile.getParentFile();
                        if (!fileParentDir.exists()) {
                            fileParentDir.mkdirs();
                        }
                        desFile.createNewFile();
                    }
                    // FileOutputStream truncates a file that already exists, so a repeated entry
                    // name leaves the last copy's bytes.
                    out = new FileOutputStream(desFile);
                    byte buffer[] = new byte[BUFF_SIZE];
                    int realLength;
                    while ((realLength = in.read(buffer)) > 0) {
                        out.write(buffer, 0, realLength);
                    }
                } finally {
                    in.close();
                    if (out != null) {
                        out.close();
                    }
                }
            }
        } finally {
            // Closing the archive in the outer finally releases it even when an entry throws
            // part-way through.
            zf.close();
        }
    }

    public static void zipFile(File resFile, ZipOutputStream zipout, String rootpath) throws FileNotFoundException, IOException {
        // The separator is added only after a non-blank prefix. For example, "" plus file a gives
        // "a", and "a" plus child b.txt gives "a/b.txt".
        rootpath = rootpath + (rootpath.trim().length() == 0 ? "" : File.separator) + resFile.getName();
        if (resFile.isDirectory()) {
            File fileList[] = resFile.listFiles();
            for (File file : fileList) {
                zipFile(file, zipout, rootpath);
            }
        } else {
            byte buffer[] = new byte[BUFF_SIZE];
            FileInputStream in = new FileInputStream(resFile);
            int realLength;
            // read returns -1 only at end of stream, so every chunk, including a short final one,
            // is written with its real length.
            while ((realLength = in.read(buffer)) != -1) {
                zipout.write(buffer, 0, realLength);
                Log.i("lujingang","realLength="+realLength);
            }
            in.close();
            zipout.flush();
            zipout.close();
        }
    }
}
