/*
 * Downloads the images that belong to queued safety news entities and tells registered listeners
 * when each entity is done. Callers append entities to the shared static queue and call start().
 * The first call claims a single dispatch loop on the login activity's executor; later calls only
 * add their listener. Once a second the loop hands queue entries to up to three worker slots, each
 * on a pooled thread, and a worker fetches missing sponsor logos and the top, author and preview
 * images before notifying every listener. When the queue is empty and every slot is idle, the loop
 * releases its claim and drops the listeners.
 */
package com.zallania.support;

import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.jalsatec.entity.SafetyNewsEntity;
import com.zallania.jalsatec.entity.Sponsor;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

public class SafetyNewsLoadingThread {
	/**
	 * Callbacks arrive on executor threads, not on the thread that called start(). Workers here
	 * call loadingSuccess after an entity's downloads have been tried.
	 */
	public interface LoadingListener {
		public void loadingSuccess(SafetyNewsEntity entity);

		public void loadingFailed(SafetyNewsEntity entity);
	}

	/**
	 * FIFO work queue shared by every instance: callers append, and the dispatch loop reads index
	 * 0 and then removes it. Vector synchronizes each call on its own, so that get and remove pair
	 * is not one atomic step; within this class only the loop thread removes entries.
	 */
	static public Vector<SafetyNewsEntity> safetyNewsEntities = new Vector<SafetyNewsEntity>();

	/**
	 * Collects every listener passed to start() on any instance, each once; every one of them is
	 * told of each finished entity. It is emptied when the dispatch loop ends.
	 */
	static CopyOnWriteArrayList<LoadingListener> listListener = new CopyOnWriteArrayList<LoadingListener>();

	/**
	 * Set by claimLoop() and cleared by releaseIfIdle(). Both methods hold the class monitor while
	 * they change it, which keeps at most one dispatch loop claimed at a time.
	 */
	public static boolean isRunining = false;

	/**
	 * Test-and-set under the class monitor. If two start() calls race here, at most one gets true
	 * and launches the loop.
	 */
	private static synchronized boolean claimLoop() {
		if (isRunining) {
			return false;
		}
		isRunining = true;
		return true;
	}

	/**
	 * Re-checks the queue under the same lock claimLoop() uses. An entity added after the loop's
	 * unsynchronized size test therefore makes this return false, and the loop keeps running. On
	 * success it also drops every listener, so start() must be called again to hear about later
	 * work.
	 */
	private static synchronized boolean releaseIfIdle() {
		if (safetyNewsEntities.size() > 0) {
			return false;
		}
		isRunining = false;
		listListener.clear();
		return true;
	}

	/**
	 * Keeps downloads inside the news download folder even when a sponsor name or news id contains
	 * "..". Both paths are canonicalized, so ".." segments and symbolic links are resolved before
	 * the comparison. Appending the separator rejects the folder itself and siblings such as
	 * download2. An IOException counts as outside, which skips the download.
	 */
	private static boolean isInDownloadDir(String path) {
		try {
			String base = new File(FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/News/download").getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Registers the listener first, then tries to claim the loop. If a loop is already running,
	 * the call returns at once and that loop serves the listener. With an empty queue, the new
	 * loop finds nothing, releases itself on its first check and clears the listeners without
	 * calling any of them.
	 */
	public void start(final LoadingListener listener) {
		// addIfAbsent keeps a listener passed twice from being notified twice for the same entity.
		listListener.addIfAbsent(listener);
		if (claimLoop()) {
			LoginActivity.cachedExecutorService.execute(new Runnable() {
				// One busy flag per slot. They are volatile because workers clear them on pooled
				// threads while the loop thread reads them. A slot's flag is set before its worker
				// is submitted, so the loop never starts a second entity in a busy slot.
				volatile boolean isRunning1 = false;
				volatile boolean isRunning2 = false;
				volatile boolean isRunning3 = false;

				@Override
				public void run() {
					// Loops while work is queued or any slot is busy. Short-circuit evaluation
					// reaches releaseIfIdle() only once the queue is empty and all three flags are
					// false. If it then finds a late entry, it returns false and the loop goes on.
					while (safetyNewsEntities.size() > 0 || isRunning1 || isRunning2 || isRunning3 || !releaseIfIdle()) {
						// Slot one takes the queue head only when it is idle. In one pass each
						// idle slot can start an entity, so up to three entities are handled at
						// once.
						if (!isRunning1 && safetyNewsEntities.size() > 0) {
							// The entity is captured in a final local before removal so the worker
							// keeps it after it leaves the queue.
							final SafetyNewsEntity safetyNewsEntity = safetyNewsEntities.get(0);
							safetyNewsEntities.remove(0);
							isRunning1 = true;
							// Each slot handles one entity on a pooled thread. Results go to every
							// listener registered through start().
							LoginActivity.cachedExecutorService.execute(new Runnable() {
								@Override
								public void run() {
									// Sponsor logos are filed under each sponsor's own news id,
									// not the entity's.
									List<Sponsor> list = safetyNewsEntity.getSponsors();
									for (int i = 0; i < list.size(); i++) {
										Sponsor s = list.get(i);
										String fileName = "";
										try {
											// Keeps the text after the last '/' and adds .data: a
											// URL ending in /img/logo.png gives logo.png.data.
											// With no '/', lastIndexOf returns -1, so the whole
											// URL is kept. A null URL throws, the catch leaves
											// fileName empty, and the path then ends in the
											// sponsor name plus '_'.
											fileName = s.getLogoUrl().substring(s.getLogoUrl().lastIndexOf("/") + 1) + ".data";
										} catch (Exception e) {
										}
										// Example:
										// <sd>/JalsaTec/<account>/News/download/<newsId>/<name>_logo.png.data.
										String path = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/News/download/" + s.getNewsId() + "/" + s.getName() + "_" + fileName;
										File file = new File(path);
										// Skips the download when the file already exists or the
										// path falls outside the download folder.
										if (!file.exists() && isInDownloadDir(path)) {
											try {
												// run() is called directly, so whatever it does
												// completes on this worker thread before the next
												// image is tried. The callbacks are empty, so no
												// outcome is recorded here.
												new DownImageNotInThread(path, s.getLogoUrl(), new DownImageNotInThread.DownloadImageCallBack() {
													@Override
													public void onDownloadStart() {
													}

													@Override
													public void onDownloadSuccess(String imgPath) {
													}

													@Override
													public void onDownloadFail() {
													}

													@Override
													public void onUpdateProgress(int percent) {
													}
												}).run();
											} catch (Exception e2) {
											}
										}
									}
									// Each of the three entity images sits in its own try, so an
									// exception on one skips only that image. A null URL skips the
									// image without error.
									try {
										if (safetyNewsEntity.getMedia_image_url() != null) {
											String fileName = "";
											try {
												fileName = safetyNewsEntity.getMedia_image_url().substring(safetyNewsEntity.getMedia_image_url().lastIndexOf("/") + 1) + ".data";
											} catch (Exception e) {
											}
											// Example: news id 42 and a URL ending in /a.jpg give
											// <sd>/JalsaTec/<account>/News/download/42/top_image_a.jpg.data.
											// The author and preview paths below differ only in
											// their prefix.
											String path = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/News/download/" + safetyNewsEntity.getNews_id() + "/top_image_" + fileName;
											File imgfile = new File(path);
											if (!imgfile.exists() && isInDownloadDir(path)) {
												new DownImageNotInThread(path, safetyNewsEntity.getMedia_image_url(), new DownImageNotInThread.DownloadImageCallBack() {
													@Override
													public void onDownloadStart() {
													}

													@Override
													public void onDownloadSuccess(String imgPath) {

													}

													@Override
													public void onDownloadFail() {
													}

													@Override
													public void onUpdateProgress(int percent) {
													}
												}).run();
											}
										}

									} catch (Exception e) {
									}
									try {
										// Author image, stored with the author_ prefix under the
										// entity's news id.
										if (safetyNewsEntity.getCp_creator_image_url() != null) {
											String fileName = "";
											try {
												fileName = safetyNewsEntity.getCp_creator_image_url().substring(safetyNewsEntity.getCp_creator_image_url().lastIndexOf("/") + 1) + ".data";
											} catch (Exception e) {
											}
											String path = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/News/download/" + safetyNewsEntity.getNews_id() + "/author_" + fileName;
											File authorFile = new File(path);
											if (!authorFile.exists() && isInDownloadDir(path)) {
												new DownImageNotInThread(path, safetyNewsEntity.getCp_creator_image_url(), new DownImageNotInThread.DownloadImageCallBack() {
													@Override
													public void onDownloadStart() {
													}

													@Override
													public void onDownloadSuccess(String imgPath) {
													}

													@Override
													public void onDownloadFail() {
													}

													@Override
													public void onUpdateProgress(int percent) {
													}
												}).run();
											}
										}

									} catch (Exception e) {
									}
									try {
										// Preview image, stored with the preview_image_ prefix.
										if (safetyNewsEntity.getPreview_image_url() != null) {
											String fileName = "";
											try {
												fileName = safetyNewsEntity.getPreview_image_url().substring(safetyNewsEntity.getPreview_image_url().lastIndexOf("/") + 1) + ".data";
											} catch (Exception e) {
											}
											String path = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/News/download/" + safetyNewsEntity.getNews_id() + "/preview_image_" + fileName;
											File newsFile = new File(path);
											if (!newsFile.exists() && isInDownloadDir(path)) {
												new DownImageNotInThread(path, safetyNewsEntity.getPreview_image_url(), new DownImageNotInThread.DownloadImageCallBack() {
													@Override
													public void onDownloadStart() {
													}

													@Override
													public void onDownloadSuccess(String imgPath) {
													}

													@Override
													public void onDownloadFail() {
													}

													@Override
													public void onUpdateProgress(int percent) {
													}

												}).run();
											}
										}
									} catch (Exception e) {

									}
									// Iterates a snapshot of the copy-on-write list, so a listener
									// added during the loop is not told about this entity.
									// Listeners are called on the pooled worker thread, whether or
									// not any download succeeded.
									for (LoadingListener l : listListener) {
										l.loadingSuccess(safetyNewsEntity);
									}
									// Cleared only after every listener returns, so a slow
									// listener keeps this slot busy.
									isRunning1 = false;
								}
							});
						}

						// Slot two does the same work as slot one, on the next queue head.
						if (!isRunning2 && safetyNewsEntities.size() > 0) {
							final SafetyNewsEntity safetyNewsEntity = safetyNewsEntities.get(0);
							safetyNewsEntities.remove(0);
							isRunning2 = true;
							LoginActivity.cachedExecutorService.execute(new Runnable() {

								public void run() {
									List<Sponsor> list = safetyNewsEntity.getSponsors();
									for (int i = 0; i < list.size(); i++) {
										Sponsor s = list.get(i);
										String fileName = "";
										try {
											fileName = s.getLogoUrl().substring(s.getLogoUrl().lastIndexOf("/") + 1) + ".data";
										} catch (Exception e) {
										}
										String path = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/News/download/" + s.getNewsId() + "/" + s.getName() + "_" + fileName;
										File file = new File(path);
										if (!file.exists() && isInDownloadDir(path)) {
											try {
												new DownImageNotInThread(path, s.getLogoUrl(), new DownImageNotInThread.DownloadImageCallBack() {
													@Override
													public void onDownloadStart() {
													}

													@Override
													public void onDownloadSuccess(String imgPath) {
													}

													@Override
													public void onDownloadFail() {
													}

													@Override
													public void onUpdateProgress(int percent) {
													}
												}).run();
											} catch (Exception e2) {
											}
										}
									}
									try {
										if (safetyNewsEntity.getMedia_image_url() != null) {
											String fileName = "";
											try {
												fileName = safetyNewsEntity.getMedia_image_url().substring(safetyNewsEntity.getMedia_image_url().lastIndexOf("/") + 1) + ".data";
											} catch (Exception e) {
											}
											String path = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/News/download/" + safetyNewsEntity.getNews_id() + "/top_image_" + fileName;
											File imgfile = new File(path);
											if (!imgfile.exists() && isInDownloadDir(path)) {
												new DownImageNotInThread(path, safetyNewsEntity.getMedia_image_url(), new DownImageNotInThread.DownloadImageCallBack() {
													@Override
													public void onDownloadStart() {
													}

													@Override
													public void onDownloadSuccess(String imgPath) {
													}

													@Override
													public void onDownloadFail() {
													}

													@Override
													public void onUpdateProgress(int percent) {
													}
												}).run();
											}
										}

									} catch (Exception e) {
									}
									try {
										if (safetyNewsEntity.getCp_creator_image_url() != null) {
											String fileName = "";
											try {
												fileName = safetyNewsEntity.getCp_creator_image_url().substring(safetyNewsEntity.getCp_creator_image_url().lastIndexOf("/") + 1) + ".data";
											} catch (Exception e) {
											}
											String path = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/News/download/" + safetyNewsEntity.getNews_id() + "/author_" + fileName;
											File authorFile = new File(path);
											if (!authorFile.exists() && isInDownloadDir(path)) {
												new DownImageNotInThread(path, safetyNewsEntity.getCp_creator_image_url(), new DownImageNotInThread.DownloadImageCallBack() {
													@Override
													public void onDownloadStart() {
													}

													@Override
													public void onDownloadSuccess(String imgPath) {
													}

													@Override
													public void onDownloadFail() {
													}

													@Override
													public void onUpdateProgress(int percent) {
													}
												}).run();
											}
										}

									} catch (Exception e) {
									}
									try {
										if (safetyNewsEntity.getPreview_image_url() != null) {
											String fileName = "";
											try {
												fileName = safetyNewsEntity.getPreview_image_url().substring(safetyNewsEntity.getPreview_image_url().lastIndexOf("/") + 1) + ".data";
											} catch (Exception e) {
											}
											String path = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/News/download/" + safetyNewsEntity.getNews_id() + "/preview_image_" + fileName;
											File newsFile = new File(path);
											if (!newsFile.exists() && isInDownloadDir(path)) {
												new DownImageNotInThread(path, safetyNewsEntity.getPreview_image_url(), new DownImageNotInThread.DownloadImageCallBack() {
													@Override
													public void onDownloadStart() {
													}

													@Override
													public void onDownloadSuccess(String imgPath) {
													}

													@Override
													public void onDownloadFail() {
													}

													@Override
													public void onUpdateProgress(int percent) {
													}

												}).run();
											}
										}
									} catch (Exception e) {

									}
									// Same notification as slot one, on this worker's thread.
									for (LoadingListener l : listListener) {
										l.loadingSuccess(safetyNewsEntity);
									}
									isRunning2 = false;
								}
							});
						}

						// Slot three is the last one; a fourth queued entity waits until a slot
						// frees up.
						if (!isRunning3 && safetyNewsEntities.size() > 0) {
							final SafetyNewsEntity safetyNewsEntity = safetyNewsEntities.get(0);
							safetyNewsEntities.remove(0);
							isRunning3 = true;
							LoginActivity.cachedExecutorService.execute(new Runnable() {

								public void run() {
									List<Sponsor> list = safetyNewsEntity.getSponsors();
									for (int i = 0; i < list.size(); i++) {
										Sponsor s = list.get(i);
										String fileName = "";
										try {
											fileName = s.getLogoUrl().substring(s.getLogoUrl().lastIndexOf("/") + 1) + ".data";
										} catch (Exception e) {
										}
										String path = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/News/download/" + s.getNewsId() + "/" + s.getName() + "_" + fileName;
										File file = new File(path);
										if (!file.exists() && isInDownloadDir(path)) {
											try {
												new DownImageNotInThread(path, s.getLogoUrl(), new DownImageNotInThread.DownloadImageCallBack() {
													@Override
													public void onDownloadStart() {
													}

													@Override
													public void onDownloadSuccess(String imgPath) {
													}

													@Override
													public void onDownloadFail() {
													}

													@Override
													public void onUpdateProgress(int percent) {
													}
												}).run();
											} catch (Exception e2) {
											}
										}
									}
									try {
										if (safetyNewsEntity.getMedia_image_url() != null) {
											String fileName = "";
											try {
												fileName = safetyNewsEntity.getMedia_image_url().substring(safetyNewsEntity.getMedia_image_url().lastIndexOf("/") + 1) + ".data";
											} catch (Exception e) {
											}
											String path = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/News/download/" + safetyNewsEntity.getNews_id() + "/top_image_" + fileName;
											File imgfile = new File(path);
											if (!imgfile.exists() && isInDownloadDir(path)) {
												new DownImageNotInThread(path, safetyNewsEntity.getMedia_image_url(), new DownImageNotInThread.DownloadImageCallBack() {
													@Override
													public void onDownloadStart() {
													}

													@Override
													public void onDownloadSuccess(String imgPath) {
													}

													@Override
													public void onDownloadFail() {
													}

													@Override
													public void onUpdateProgress(int percent) {
													}
												}).run();
											}
										}

									} catch (Exception e) {
									}
									try {
										if (safetyNewsEntity.getCp_creator_image_url() != null) {
											String fileName = "";
											try {
												fileName = safetyNewsEntity.getCp_creator_image_url().substring(safetyNewsEntity.getCp_creator_image_url().lastIndexOf("/") + 1) + ".data";
											} catch (Exception e) {
											}
											String path = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/News/download/" + safetyNewsEntity.getNews_id() + "/author_" + fileName;
											File authorFile = new File(path);
											if (!authorFile.exists() && isInDownloadDir(path)) {
												new DownImageNotInThread(path, safetyNewsEntity.getCp_creator_image_url(), new DownImageNotInThread.DownloadImageCallBack() {
													@Override
													public void onDownloadStart() {
													}

													@Override
													public void onDownloadSuccess(String imgPath) {
													}

													@Override
													public void onDownloadFail() {
													}

													@Override
													public void onUpdateProgress(int percent) {
													}
												}).run();
											}
										}

									} catch (Exception e) {
									}
									try {
										if (safetyNewsEntity.getPreview_image_url() != null) {
											String fileName = "";
											try {
												fileName = safetyNewsEntity.getPreview_image_url().substring(safetyNewsEntity.getPreview_image_url().lastIndexOf("/") + 1) + ".data";
											} catch (Exception e) {
											}
											String path = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/News/download/" + safetyNewsEntity.getNews_id() + "/preview_image_" + fileName;
											File newsFile = new File(path);
											if (!newsFile.exists() && isInDownloadDir(path)) {
												new DownImageNotInThread(path, safetyNewsEntity.getPreview_image_url(), new DownImageNotInThread.DownloadImageCallBack() {
													@Override
													public void onDownloadStart() {
													}

													@Override
													public void onDownloadSuccess(String imgPath) {
													}

													@Override
													public void onDownloadFail() {
													}

													@Override
													public void onUpdateProgress(int percent) {
													}

												}).run();
											}
										}
									} catch (Exception e) {

									}
									for (LoadingListener l : listListener) {
										l.loadingSuccess(safetyNewsEntity);
									}
									// Frees slot three for the loop's next pass.
									isRunning3 = false;
								}
							});
						}
						// Polls once a second, so a newly queued entity can wait about a second
						// before a slot takes it. An interrupt is only printed, and the loop
						// continues.
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// The flag was reset and the listeners cleared in releaseIfIdle() while the queue
					// was empty, which lets the next start() launch a fresh loop.
				}
			});
		}
	}
}
