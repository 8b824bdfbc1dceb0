package com.zallania.android.mobile_emergency.app.activity.emergency;

import android.util.Log;
import com.zallania.android.mobile_emergency.app.activity.roster.PeriodActivity;
import com.zallania.android.mobile_emergency.app.activity.roster.ReadRosterByPull;
import com.zallania.android.mobile_emergency.app.activity.school_contact.TreeNode;
import com.zallania.android.mobile_emergency.app.db.RosterDB;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.service.BackGroundService;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.log.MyLog;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReadXML {

	/**
	 * Cleared at the start of a run and set once both passes have ended.
	 */
	public static boolean readRosterFinished = false;

	/**
	 * Schools with a download in progress. Key and value are both the school id.
	 */
	public static Map<String, String> readingSchoolIds = new HashMap<String, String>();
	/**
	 * Time of the last throttled message 19. It starts at 0, so the first check passes the 5000 ms
	 * test.
	 */
	long lastUpdateTime = 0;

	/**
	 * Downloads the school roster XML files in background threads and
	 * refreshes the roster tree when they change.
	 */
	public void readRosterXml() {
		new Thread() {
			int finishedCount = 0;
			int readingCount = 0;
			boolean isReRead = false;

			@Override
			public void run() {
				readRosterFinished = false;

				List<TreeNode> schooltreeNodes = new RosterDB(Constants.mContext)
						.getSchoolNodesNoChild(ReadRosterByPull.rosterTreeDay,
								Constants.account);

				MyLog.write("lujingang", "readRosterXml schooltreeNodes.size="
						+ schooltreeNodes.size());

				for (int i = 0; i < schooltreeNodes.size(); i++) {
					final TreeNode node = schooltreeNodes.get(i);
					final String newVersion = schooltreeNodes.get(i).getVersion();
					final String oldVersion = schooltreeNodes.get(i)
							.getReadedVersion();
					final String fileVersion = schooltreeNodes.get(i).getFileVersion();
					final String schoolId = node.getSchoolId();
					final String rosterUrl = node.getRosterUrl();

					Log.i("lujingang", "newVersion=" + newVersion + "oldVersion="
							+ oldVersion + "fileVersion=" + fileVersion);

					String lastSchoolKey = readingSchoolIds.get(schoolId);

					// A school is downloaded when the server version differs from the version last
					// read, or the stored file version lags the server version, and no thread
					// already holds its key in readingSchoolIds.
					if ((!newVersion.equals(oldVersion) || !fileVersion
							.equals(newVersion)) && lastSchoolKey == null) {

						MyLog.write("lujingang", "readRosterXml11111111 node.tiltle="
								+ node.getTitle() + " rosterUrl=" + rosterUrl);

						// Wait while too many download threads are running
						while (readingCount > 6) {
							try {
								sleep(50);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

							if (finishedCount > 3) {
								if ((System.currentTimeMillis() - lastUpdateTime) > 5000) {
									finishedCount = 0;
									lastUpdateTime = System.currentTimeMillis();
									if (BackGroundService.handler != null) {
										BackGroundService.handler
												.sendEmptyMessage(19);
									}
								}
							}
						}

						// The list index goes into the temp file name.
						final String postionStr = i + "";
						// The key is stored before the thread starts, so a repeated school id in
						// this list is skipped and the wait loop further down sees the download as
						// pending.
						readingSchoolIds.put(schoolId, schoolId);
						new Thread() {
							@Override
							public void run() {

								readingCount++;

								try {
									MyLog.write("lujingang",
											"readRosterXml2222222 node.tiltle="
													+ node.getTitle() + " rosterUrl="
													+ rosterUrl);

									try {
										// This creates the roster folder that the downloaded file
										// is renamed into. Failures here are ignored.
										File file = new File(Constants.getSDPath()
												+ "/JalsaTec/"
												+ Constants.account
												+ "/organization/"
												+ Constants.account + "/xml/roster");
										if (!file.exists()) {
											file.mkdirs();
										}
									} catch (Exception e) {

									}

									File file = new File(Constants.getSDPath()
											+ "/JalsaTec/" + Constants.account
											+ "/organization/" + Constants.account
											+ "/xml");
									if (!file.exists()) { // 判断文件是否存在，如果不存在就创建一个
										file.mkdirs();
									}

									InputStream inputStream = openConn(rosterUrl);

									// The position and the current millis keep temp names apart
									// across concurrent threads. The roster file is replaced by a
									// rename only after a non-empty download.
									File tempFile = new File(Constants.getSDPath()
											+ "/JalsaTec/" + Constants.account
											+ "/organization/" + Constants.account
											+ "/xml" + "/temp_" + postionStr + "_"
											+ System.currentTimeMillis()
											+ "_roster.xml");
									FileOutputStream fos = new FileOutputStream(
											tempFile);
									byte[] buf = new byte[2000];
									int ch = -1;
									try {
										while ((ch = inputStream.read(buf)) != -1) {
											fos.write(buf, 0, ch);
										}
										fos.flush();
										fos.close();
										inputStream.close();
									} catch (Exception e) {
										MyLog.write("lujingang",
												"doenerror1=" + e.toString());

										// Retry the download once
										inputStream = openConn(rosterUrl);
										fos = new FileOutputStream(tempFile);
										buf = new byte[2000];
										ch = -1;
										try {
											while ((ch = inputStream.read(buf)) != -1) {
												fos.write(buf, 0, ch);
											}
											fos.flush();
											fos.close();
											inputStream.close();

										} catch (Exception e1) {
											MyLog.write("lujingang",
													"doenerror2=" + e1.toString());

											// This return skips the cleanup at the end of run(),
											// so the key and counter are released here instead.
											readingSchoolIds.remove(schoolId);
											readingCount--;

											return;
										}
									}

									MyLog.write("lujingang",
											"readRosterXml222222 node.tiltle="
													+ node.getTitle() + " rosterUrl="
													+ rosterUrl
													+ "tempFile.length()="
													+ tempFile.length()
													+ "node.isPermission()="
													+ node.isPermission());

									File oldFile = new File(Constants.getSDPath()
											+ "/JalsaTec/" + Constants.account
											+ "/organization/" + Constants.account
											+ "/xml/roster" + "/" + schoolId
											+ ".xml");
									// An empty download is not installed. It sets isReRead so the
									// schools are checked again once every thread has finished.
									if (tempFile.length() > 0) {
										try {
											// Each list gets its matching school node collapsed
											// and its children removed, so the tree does not keep
											// rows from the replaced file.
											if (ReadRosterByPull.schooltreeNodes1 != null) {
												for (int j = 0; j < ReadRosterByPull.schooltreeNodes1
														.size(); j++) {
													if (node.getSchoolId()
															.equals(ReadRosterByPull.schooltreeNodes1
																	.get(j)
																	.getSchoolId())) {
														ReadRosterByPull.schooltreeNodes1
																.get(j)
																.setExpanded(false);
														ReadRosterByPull.schooltreeNodes1
																.removeAll(ReadRosterByPull.schooltreeNodes1
																		.get(j)
																		.getChildNodes());
														ReadRosterByPull.schooltreeNodes1
																.get(j)
																.getChildNodes()
																.clear();
														break;
													}
												}
											}

											if (ReadRosterByPull.schooltreeNodes2 != null) {
												for (int j = 0; j < ReadRosterByPull.schooltreeNodes2
														.size(); j++) {
													if (node.getSchoolId()
															.equals(ReadRosterByPull.schooltreeNodes2
																	.get(j)
																	.getSchoolId())) {
														ReadRosterByPull.schooltreeNodes2
																.get(j)
																.setExpanded(false);
														ReadRosterByPull.schooltreeNodes2
																.removeAll(ReadRosterByPull.schooltreeNodes2
																		.get(j)
																		.getGradeNodes());
														ReadRosterByPull.schooltreeNodes2
																.get(j)
																.getGradeNodes()
																.clear();
														break;
													}
												}
											}

											// The refresh message is sent only when the current
											// context is a PeriodActivity.
											if (Constants.mContext != null
													&& Constants.mContext instanceof PeriodActivity) {
												if (PeriodActivity.handler != null) {
													PeriodActivity.handler
															.sendEmptyMessage(23);
												}
											}
										} catch (Exception e) {
											MyLog.write("lujingang",
													"ReadXml 968 error="
															+ e.toString());
										}

										// The stored file version is set to newVersion only after
										// the rename, so the next run's check passes for this
										// school.
										tempFile.renameTo(oldFile);
										new ReadRosterByPull()
												.updateRosterSchoolDBFileVersion(schoolId,
														newVersion, node.isPermission(), false);
									} else {
										isReRead = true;
									}
									finishedCount++;

								} catch (Exception e) {
									e.printStackTrace();
									MyLog.write("lujingang", "xxxx error=" + e.toString());
								}
								// Runs after success and after any caught exception, so the school
								// can be picked up again on a later call.
								readingSchoolIds.remove(schoolId);
								readingCount--;
								finishedCount++;

								super.run();
							}

						}.start();

					}

				}

				// Polls every 500 ms until every download thread has removed its key.
				while (readingSchoolIds.size() > 0) {
					try {
						sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Log.i("lujingang",
							"readingSchoolIds.size1=" + readingSchoolIds.size());
				}

				// The retry pass runs at most once and compares only the server version with the
				// version last read. An empty file here sets isReRead again but starts no third
				// pass.
				if (isReRead) {
					schooltreeNodes = new RosterDB(Constants.mContext)
							.getSchoolNodesNoChild(ReadRosterByPull.rosterTreeDay,
									Constants.account);

					MyLog.write("lujingang", "readRosterXml schooltreeNodes.size="
							+ schooltreeNodes.size());
					for (int i = 0; i < schooltreeNodes.size(); i++) {
						final TreeNode node = schooltreeNodes.get(i);
						final String newVersion = schooltreeNodes.get(i)
								.getVersion();
						final String oldVersion = schooltreeNodes.get(i)
								.getReadedVersion();
						final String schoolId = node.getSchoolId();
						final String rosterUrl = node.getRosterUrl();

						if (!newVersion.equals(oldVersion)) {

							String lastSchoolKey = readingSchoolIds.get(schoolId);
							if (lastSchoolKey == null) {

								MyLog.write("lujingang",
										"readRosterXml11111111 node.tiltle="
												+ node.getTitle() + " rosterUrl="
												+ rosterUrl);

								while (readingCount > 6) {

									try {
										sleep(50);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}

									if (finishedCount > 3) {
										if ((System.currentTimeMillis() - lastUpdateTime) > 5000) {
											finishedCount = 0;
											lastUpdateTime = System
													.currentTimeMillis();
											if (BackGroundService.handler != null) {
												BackGroundService.handler
														.sendEmptyMessage(19);
											}
										}
									}
								}

								final String postionStr = i + "";
								new Thread() {
									@Override
									public void run() {

										readingCount++;

										try {
											MyLog.write("lujingang",
													"readRosterXml2222222 node.tiltle="
															+ node.getTitle()
															+ " rosterUrl="
															+ rosterUrl);

											// In this pass the key is stored inside the new thread
											// rather than before it starts.
											readingSchoolIds.put(schoolId,
													schoolId);

											File file = new File(
													Constants.getSDPath()
															+ "/JalsaTec/"
															+ Constants.account
															+ "/organization/"
															+ Constants.account
															+ "/xml");
											if (!file.exists()) { // 判断文件是否存在，如果不存在就创建一个
												file.mkdirs();
											}

											InputStream inputStream = openConn(rosterUrl);

											File tempFile = new File(
													Constants.getSDPath()
															+ "/JalsaTec/"
															+ Constants.account
															+ "/organization/"
															+ Constants.account
															+ "/xml" + "/temp_"
															+ postionStr + "_"
															+ System
																	.currentTimeMillis()
															+ "_roster.xml");
											FileOutputStream fos = new FileOutputStream(
													tempFile);
											byte[] buf = new byte[2000];
											int ch = -1;
											try {
												while ((ch = inputStream
														.read(buf)) != -1) {
													fos.write(buf, 0, ch);
												}
												fos.flush();
												fos.close();
												inputStream.close();
											} catch (Exception e) {
												MyLog.write("lujingang",
														"doenerror1="
																+ e.toString());

												inputStream = openConn(rosterUrl);
												fos = new FileOutputStream(tempFile);
												buf = new byte[2000];
												ch = -1;
												try {
													while ((ch = inputStream
															.read(buf)) != -1) {
														fos.write(buf, 0, ch);
													}
													fos.flush();
													fos.close();
													inputStream.close();

												} catch (Exception e1) {
													MyLog.write("lujingang",
															"doenerror2="
																	+ e1.toString());

													readingSchoolIds
															.remove(schoolId);
													readingCount--;

													return;
												}
											}

											MyLog.write("lujingang",
													"readRosterXml222222 node.tiltle="
															+ node.getTitle()
															+ " rosterUrl="
															+ rosterUrl
															+ "tempFile.length()="
															+ tempFile.length());

											File oldFile = new File(
													Constants.getSDPath()
															+ "/JalsaTec/"
															+ Constants.account
															+ "/organization/"
															+ Constants.account
															+ "/xml/roster" + "/"
															+ schoolId + ".xml");
											// Unlike the first pass, this pass installs the file
											// without clearing the cached tree nodes or messaging
											// PeriodActivity.
											if (tempFile.length() > 0) {
												tempFile.renameTo(oldFile);
												new ReadRosterByPull()
														.updateRosterSchoolDBFileVersion(schoolId,
																newVersion, node.isPermission(), false);
											} else {
												isReRead = true;
											}
											finishedCount++;

										} catch (Exception e) {
											e.printStackTrace();
											MyLog.write("lujingang", "xxxx error="
													+ e.toString());
										}
										readingSchoolIds.remove(schoolId);
										readingCount--;
										finishedCount++;

										super.run();
									}
								}.start();
							}
						}
					}
				}

				Log.i("lujingang",
						"readingSchoolIds.size2=" + readingSchoolIds.size());
				// These flags and the messages below are set and sent only after both passes,
				// including the wait for the first pass's threads.
				readRosterFinished = true;
				PeriodActivity.isUpdateNow = false;

				if (BackGroundService.handler != null) {
					BackGroundService.handler.sendEmptyMessage(19);
				}

				if (MainActivity.handler != null) {
					MainActivity.handler.sendEmptyMessage(91);
				}

				if (PeriodActivity.handler != null) {
					PeriodActivity.handler.sendEmptyMessage(32);
				}

				super.run();
			}
		}.start();
	}
}
