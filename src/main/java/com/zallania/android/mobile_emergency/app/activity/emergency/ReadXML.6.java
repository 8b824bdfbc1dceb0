package com.zallania.android.mobile_emergency.app.activity.emergency;
import android.content.Context;
import android.content.SharedPreferences;
import com.zallania.android.mobile_emergency.app.entity.MyXml;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.log.MyLog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.concurrent.ConcurrentHashMap;
import org.xmlpull.v1.XmlPullParserException;

public class ReadXML {
	private FileOutputStream fo;
	int xmlSize;

	public static boolean localMap = false;
	public static boolean isReadLocalMapXmlError = false;

	/**
	 * Scans the map folder on a new thread and keeps localMap false until the scan ends.
	 */
	public void readMapXmlByPull() {

		new Thread() {
			public void run() {
				localMap = false;

				File file = new File(Constants.getSDPath() + "/JalsaTec/"
						+ Constants.account + "/organization/"
						+ Constants.account + "/xml/map");
				if (file.exists()) {
					File[] files = file.listFiles();
					if (files == null) {
						return;
					}
					for (File file3 : files) {
						if (file3.exists() && file3.isFile()) {
							try {
								String dirName = file3.getName();
								// The id is the file name up to ".xml", so "12.xml" gives "12". A
								// name without ".xml" makes substring throw, and the outer catch
								// skips that file.
								String id = dirName.substring(0,
										dirName.indexOf(".xml")).trim();

								FileInputStream fin = new FileInputStream(
										file3);
								try {
									readMapData(fin);
								} catch (Exception e) {
									// On a parse failure, stores map version -1 under "map_" + id
									// and marks the matching mapUrls entry unread. Other files are
									// still read.
									isReadLocalMapXmlError = true;
									try {
										if (Constants.mContext != null) {
											SharedPreferences sp = Constants.mContext
													.getSharedPreferences("xml"
															+ Constants.account,
															Context.MODE_PRIVATE);
											SharedPreferences.Editor editor = sp.edit();
											int map_versionValue = -1;
											editor.putInt("map_" + id,
													map_versionValue);
											editor.commit();

											MyXml tempMyXml = mapUrls.get(id
													+ "");
											if (tempMyXml != null) {
												tempMyXml.setReaded(false);
												mapUrls.put(id + "", tempMyXml);
											}
										}
									} catch (Exception e1) {
									}
									e.printStackTrace();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

					}
				}
				// Set whether or not the map folder exists, but not when listFiles returns null.
				localMap = true;

				super.run();

			}

		}.start();

	}

	public Object byteArrayToObject(byte[] bytes) throws Exception {
		ObjectInputStream oin = new ObjectInputStream(new ByteArrayInputStream(
				bytes));
		Object object = oin.readObject();
		oin.close();
		return object;
	}

	public static boolean isReadingEmglist = false;
	public static ConcurrentHashMap<String, MyXml> mapUrls = new ConcurrentHashMap<String, MyXml>();

	private void deleteFileDirSafely(File file) {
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

			// Children are removed first, because a directory is deleted only after its contents
			// are gone.
			for (int i = 0; i < childFiles.length; i++) {
				deleteFileDirSafely(childFiles[i]);
			}
			deleteFileSafely(file);
		}
	}

	public static boolean deleteFileSafely(File file) {
		if (file != null) {
			// The temporary name is the current time in milliseconds, in the same folder as the
			// file.
			String tmpPath = file.getParent() + File.separator
					+ System.currentTimeMillis();
			File tmp = new File(tmpPath);
			// If the rename fails, tmp does not exist, so nothing is deleted and false is
			// returned.
			file.renameTo(tmp);
			return tmp.delete();
		}
		return false;
	}

	/**
	 * count is the attempt number. Starting at 1 allows up to three attempts, each on its own
	 * thread after a 2 second pause.
	 */
	public void downEmgListXml(final int count, final String emg_list_version,
			final String downloadurl) {

		new Thread() {
			public void run() {

				File f = new File(Constants.getSDPath() + "/JalsaTec/"
						+ Constants.account + "/organization/"
						+ Constants.account + "/xml");
				if (!f.exists()) {
					f.mkdirs();
				}

				SharedPreferences sp = Constants.mContext
						.getSharedPreferences("xml" + Constants.account,
								Context.MODE_PRIVATE);

				String oldversion = sp.getString("emg_list", "");

				File file_local = new File(Constants.getSDPath() + "/JalsaTec/"
						+ Constants.account + "/organization/"
						+ Constants.account + "/xml/emg_list.xml");

				MyLog.write("devlog", "downEmgListXml oldversion="
						+ oldversion + "emg_list_version=" + emg_list_version
						+ file_local.exists());

				// same version already stored: read the local copy, download again only if that fails
				if (emg_list_version.equals("" + oldversion)
						&& file_local.exists()) {

					// Waits in 1 second steps while another read of the list is running, and stops
					// waiting once the app is no longer active.
					while (isReadingEmglist && Constants.isActive) {
						try {
							sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					try {
						FileInputStream finemg = new FileInputStream(new File(
								Constants.getSDPath()
										+ "/JalsaTec/"
										+ Constants.account
										+ "/organization/" + Constants.account
										+ "/xml/emg_list.xml"));
						readLocalEmgListXml(finemg);
						return;
					} catch (XmlPullParserException e) {
						// Clearing the stored version keeps the next call off this local path.
						// This call goes on to download.
						SharedPreferences.Editor editor = sp.edit();
						String current_version = "";
						editor.putString("emg_list", current_version);
						editor.commit();
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				InputStream in = openConn(downloadurl);
				// No connection means giving up without a retry.
				if (in == null) {
					MyLog.write("devlog", "downEmgListXml (in == null)");
					return;
				}

				byte[] buf = new byte[200];
				int len = 0;

				// The download goes to a time-stamped file first. emg_list.xml is replaced only
				// after the whole body has been written and closed.
				String tempFile = Constants.getSDPath() + "/JalsaTec/"
						+ Constants.account + "/organization/"
						+ Constants.account + "/xml/"
						+ System.currentTimeMillis() + ".xml";
				File file = new File(tempFile);
				try {
					fo = new FileOutputStream(file);
					while ((len = in.read(buf)) != -1) {
						fo.write(buf, 0, len);
					}
				} catch (Exception e) {
					MyLog.write("devlog",
							"downEmgListXml error=" + e.toString());

					try {
						if (file.exists()) {
							deleteFileSafely(file);
						}
					} catch (Exception ex) {
					}
					try {
						if (fo != null) {
							fo.close();
						}
						if (in != null) {
							in.close();
						}
					} catch (Exception ifw) {
						ifw.printStackTrace();
					}

					// retry on the first and second attempt
					if (count == 1 || count == 2) {
						try {
							sleep(2000);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						downEmgListXml(count + 1, emg_list_version,
								downloadurl);
						return;
					}
					e.printStackTrace();
					return;
				}
				try {
					fo.flush();
					in.close();
					fo.close();
				} catch (Exception e) {
					e.printStackTrace();
					MyLog.write("devlog",
							"downEmgListXml error2=" + e.toString());
					return;
				}

				MyLog.write("devlog", "downEmgListXml3 isReadingEmglist="
						+ isReadingEmglist);

				file = new File(tempFile);
				if (file.length() > 0 || file.length() == xmlSize) {// 下载成功
					File f_tem = new File(Constants.getSDPath()
							+ "/JalsaTec/" + Constants.account
							+ "/organization/" + Constants.account
							+ "/xml/emg_list.xml");
					file.renameTo(f_tem);
					if (Constants.mContext != null) {
						SharedPreferences sp_s = Constants.mContext
								.getSharedPreferences("xml"
										+ Constants.account, Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sp_s.edit();
						// The new version is saved only after the file is in place, so a failed
						// download leaves the old version recorded.
						String current_version = emg_list_version;
						editor.putString("emg_list", current_version);
						editor.commit();
					}

					while (isReadingEmglist && Constants.isActive) {
						try {
							sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					MyLog.write("devlog", "downEmgListXml3");
					try {
						FileInputStream finemg = new FileInputStream(new File(
								Constants.getSDPath()
										+ "/JalsaTec/"
										+ Constants.account
										+ "/organization/" + Constants.account
										+ "/xml/emg_list.xml"));
						readLocalEmgListXml(finemg);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				super.run();
			}

		}.start();

	}

}
