/*
 * Writes each log line as plain text to logcat and, timestamped and encrypted with AESEncryptor,
 * through one log4j FileAppender to mylog.txt under the SD path. The static block attaches the
 * first appender when the class loads. Before each line, write either renames a full file to
 * old_mylog.txt or notices a missing one, and then re-attaches an appender at the fresh path. The
 * checks and the append all run under both the class lock and the logger's lock, so rotation never
 * interleaves with writing.
 */
package com.zallania.log;

import android.util.Log;

import com.zallania.jalsatec.encryptUtils.AESEncryptor;
import com.zallania.jalsatec.utils.Constants;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * Log lines go to logcat in plain text and, encrypted, to JalsaTec/log/mylog.txt, which rotates
 * into a single old_mylog.txt backup.
 */
public class MyLog {
    /**
     * A single shared log4j logger, named after log4j's own Logger class; write replaces its
     * appenders in place.
     */
    public static Logger logger = Logger.getLogger(Logger.class);
    static {
        PatternLayout logLayout = new PatternLayout();
        try {
            FileAppender application = null;
            // A failure anywhere here is only printed, leaving the logger without a file appender
            // until write finds mylog.txt missing and attaches one.
            File fileName = new File(Constants.getSDPath() + "/JalsaTec/log");
            if (!fileName.exists()) {
                fileName.mkdirs();
            }
            application = new FileAppender(logLayout, Constants.getSDPath()
                    + "/JalsaTec/log/mylog.txt");
            logger.addAppender(application);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // log file is rotated to old_mylog.txt once it reaches this size
    private static final int max_size = 1024 * 1024 * 5 / 2;

    public synchronized static void write(String tag, String text) {
        Log.i("applog", tag + " " + text);
        synchronized (logger) {
            File file = new File(Constants.getSDPath()
                    + "/JalsaTec/log/mylog.txt");
            // With max_size at 1024*1024*5/2 = 2,621,440 bytes, a 2,700,000-byte file takes this
            // branch. The old backup is deleted, mylog.txt is renamed onto it, and a fresh
            // appender recreates mylog.txt, so at most one older generation is kept.
            if (file.exists() && file.length() >= MyLog.max_size) {
                new File(Constants.getSDPath()
                        + "/JalsaTec/log/old_mylog.txt").delete();
                file.renameTo(new File(Constants.getSDPath()
                        + "/JalsaTec/log/old_mylog.txt"));
                try {
                    // All appenders are removed before the new one is added, so the logger ends
                    // with at most one appender, the one for the new mylog.txt, and no line is
                    // written twice.
                    logger.removeAllAppenders();
                    PatternLayout logLayout = new PatternLayout();
                    FileAppender application = null;
                    File fileName = new File(Constants.getSDPath()
                            + "/JalsaTec/log");
                    if (!fileName.exists()) {
                        fileName.mkdirs();
                    }
                    application = new FileAppender(logLayout,
                            Constants.getSDPath() + "/JalsaTec/log/mylog.txt");
                    logger.addAppender(application);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (!file.exists()) {
                try {
                    logger.removeAllAppenders();
                    PatternLayout logLayout = new PatternLayout();
                    FileAppender application = null;
                    File fileName = new File(Constants.getSDPath()
                            + "/JalsaTec/log");
                    if (!fileName.exists()) {
                        fileName.mkdirs();
                    }
                    application = new FileAppender(logLayout,
                            Constants.getSDPath() + "/JalsaTec/log/mylog.txt");
                    logger.addAppender(application);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            try{
            Date myDate = new Date();
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
            String date = fmt.format(myDate);
            text = date+" "+ tag + " " + text;
            // Only the file copy is encrypted; the logcat line above stays plain. Any exception
            // while formatting, encrypting or logging drops this file line without a trace.
            text= AESEncryptor.encrypt(text,"com.jalsatec");
            logger.debug(new String(text) + "\r\n");}catch (Exception ex)
            {

            }
        }
    }

}
