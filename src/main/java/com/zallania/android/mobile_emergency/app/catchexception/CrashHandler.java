package com.zallania.android.mobile_emergency.app.catchexception;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import com.zallania.jalsatec.utils.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's handler for uncaught exceptions. A crash is written as a report file
 * (&lt;sd&gt;/JalsaTec/log/crash-&lt;time&gt;.txt) and then passed on to the system handler. On the
 * next start, sendPreviousReportsToServer moves the saved reports into
 * &lt;sd&gt;/JalsaTec/log/error2_log.txt, the error log that the feedback upload (FeadBackActivity)
 * sends to the server.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static CrashHandler instance;
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context mContext;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		mContext = context;
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			saveReport(thread, ex);
		} catch (Exception e) {
			Log.i("CrashHandler", "saveReport error=" + e.toString());
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	private File getLogDir() {
		return new File(Constants.getSDPath() + "/JalsaTec/log");
	}

	private void saveReport(Thread thread, Throwable ex) throws Exception {
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		printWriter.println("time=" + time);
		try {
			PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			printWriter.println("version=" + info.versionName + " (" + info.versionCode + ")");
		} catch (Exception e) {
		}
		printWriter.println("device=" + Build.MANUFACTURER + " " + Build.MODEL + " android=" + Build.VERSION.RELEASE);
		printWriter.println("thread=" + thread.getName());
		ex.printStackTrace(printWriter);
		printWriter.flush();
		File dir = getLogDir();
		if (!dir.exists()) {
			dir.mkdirs();
		}
		FileOutputStream out = new FileOutputStream(new File(dir, "crash-" + System.currentTimeMillis() + ".txt"));
		out.write(writer.toString().getBytes("UTF-8"));
		out.close();
	}

	/**
	 * Appends each saved report to error2_log.txt, with a separator line, and deletes it. Runs on
	 * its own thread.
	 */
	public void sendPreviousReportsToServer() {
		new Thread() {
			@Override
			public void run() {
				try {
					File dir = getLogDir();
					File[] reports = dir.listFiles();
					if (reports == null) {
						return;
					}
					for (File report : reports) {
						if (!report.getName().startsWith("crash-") || !report.getName().endsWith(".txt")) {
							continue;
						}
						File log = new File(dir, "error2_log.txt");
						long size = log.length();
						FileInputStream in = new FileInputStream(report);
						FileOutputStream out = null;
						try {
							out = new FileOutputStream(log, true);
							byte[] buffer = new byte[4096];
							int len;
							while ((len = in.read(buffer)) != -1) {
								out.write(buffer, 0, len);
							}
							out.write("\r\n---------crash report end---------\r\n".getBytes());
							out.close();
							out = null;
						} catch (Exception e) {
							if (out != null) {
								try {
									out.close();
								} catch (Exception ignored) {
								}
							}
							if (log.length() > size) {
								RandomAccessFile raf = new RandomAccessFile(log, "rw");
								try {
									raf.setLength(size);
								} finally {
									raf.close();
								}
							}
							throw e;
						} finally {
							try {
								in.close();
							} catch (Exception ignored) {
							}
						}
						report.delete();
					}
				} catch (Exception e) {
					Log.i("CrashHandler", "sendPreviousReportsToServer error=" + e.toString());
				}
			}
		}.start();
	}
}
