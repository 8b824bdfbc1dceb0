/*
 * Downloads the images attached to calendar event messages in the background. Other code queues
 * message bundles in the static listBundles. start registers a listener and, if no dispatcher is
 * active, submits a polling dispatcher to LoginActivity.cachedExecutorService. The dispatcher
 * moves bundles from the head of the queue into three slots and parses each into a MessageEntity.
 * A worker then reads the event JSON, checks the event id with isInCalendarDir, and fetches
 * sponsor logos, the media image and the top image into the event's folder when they are not
 * already on disk. Each worker calls loadingSuccess on the listener given to the start call that
 * launched the dispatcher, then frees its slot.
 */
package com.zallania.support;

import android.os.Bundle;

import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.entity.Sponsor;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.support.DownImageNotInThread.DownloadImageCallBack;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarLoadingThread {

	/**
	 * Set under the class lock by start and cleared only by the dispatcher as it stops; while it
	 * is true, further start calls only add their listener. Being static, it is shared by all
	 * instances, so at most one dispatcher loop is active at a time.
	 */
	public static boolean isRunining = false;
	/**
	 * Work queue of received message bundles, each read for a byte array under "data" and a short
	 * under "len". Filled outside this class and consumed head-first by the dispatcher; as a
	 * Vector, each single get or remove call is synchronized.
	 */
	public static Vector<Bundle> listBundles = new Vector<Bundle>();
	/**
	 * Listeners registered through start on this instance, cleared when the dispatcher stops.
	 * Workers report to the listener captured by the start call that launched the dispatcher, not
	 * to this list.
	 */
	List<LoadingListener> listListener = new ArrayList<>();

	/**
	 * Checking and setting isRunining in one synchronized block means two concurrent calls cannot
	 * both see it false, so only one of them submits a dispatcher.
	 */
	public void start(final LoadingListener listener) {
		boolean startDispatcher;
		synchronized (CalendarLoadingThread.class) {
			listListener.add(listener);
			startDispatcher = !isRunining;
			isRunining = true;
		}
		if (startDispatcher) {
			// The dispatcher polls rather than blocks: each pass fills any idle slot from the
			// queue, then sleeps before checking again.
			LoginActivity.cachedExecutorService.execute(new Runnable() {
				// One flag per slot. The dispatcher sets it when it hands a bundle to a worker,
				// and that worker clears it as its last step. Volatile, so the dispatcher's loop
				// sees the workers' writes.
				volatile boolean isRunning1 = false;
				volatile boolean isRunning2 = false;
				volatile boolean isRunning3 = false;

				@Override
				public void run() {

					// up to three bundles are processed in parallel, one per worker slot
					while (listBundles.size() > 0 || isRunning1 || isRunning2 || isRunning3) {
						// Slot one takes the head bundle only while idle. Parsing happens here on
						// the dispatcher thread; only the download work moves to the worker.
						if (!isRunning1 && listBundles.size() > 0) {
							final Bundle bundle = listBundles.get(0);
							listBundles.remove(0);
							isRunning1 = true;
							byte[] devInfo = bundle.getByteArray("data");

							// The parsed entity supplies the event JSON and the group id that
							// every download path below is built from.
							final MessageEntity calendarEntity = MsgHandler
									.parseRevMessage(bundle.getShort("len"), devInfo);
							// isRunning1 is cleared only on this worker's last line, so the slot
							// stays busy until every download step and the listener call have
							// finished.
							LoginActivity.cachedExecutorService.execute(new Runnable() {

								@Override
								public void run() {
									/**
									 * down calendar resources
									 */
									JSONObject object = null;
									// A JSON error leaves object null. The event_id read below
									// then throws and is swallowed, calendarId keeps its initial
									// value, and every later section that tests object is skipped.
									try {
										object = new JSONObject(calendarEntity.getCalendarInfoJson());
									} catch (JSONException e) {
										e.printStackTrace();
									}
									String calendarId = "";
									// On this JSONObject, get throws for a missing key instead of
									// returning null, so the catch is what leaves calendarId
									// unset. A numeric id comes back through toString, e.g. 42
									// becomes "42".
									try {
										if (object.get("event_id") != null)
											calendarId = object.get("event_id").toString();
									} catch (Exception e) {
									}
									// calendarId becomes a directory name in every download path.
									// An id that resolves outside download/calendar, such as
									// "../x", drops the parsed object and so disables all
									// downloads for this bundle, yet the listener is still told
									// loadingSuccess.
									if (!isInCalendarDir(calendarEntity, calendarId)) {
										object = null;
									}
									/** sponsors resources download */
									String sponsors = "";
									// getString returns the sponsors value as text even when it
									// holds a JSON array; that text is parsed again just below.
									if (object != null) {
										try {
											sponsors = object.getString("sponsors");
										} catch (Exception e) {
										}
									}
									List<Sponsor> listSponsor = new ArrayList<Sponsor>();
									if (sponsors != null && !sponsors.equals("")) {
										try {
											// A malformed element ends the loop there, and the
											// sponsors already added are kept.
											JSONArray array = new JSONArray(sponsors);
											for (int i = 0; i < array.length(); i++) {
												JSONObject element = array.getJSONObject(i);
												Sponsor sponsor = new Sponsor();
												// Each field is read on its own, so a sponsor
												// missing a key is still added with that field left
												// unset.
												try {
													sponsor.setName(element.getString("sponsor_name"));
												} catch (Exception e) {

												}
												try {
													sponsor.setLogoUrl(element.getString("sponsor_logo_url"));
												} catch (Exception e) {

												}
												try {
													sponsor.setDetailsUrl(element.getString("sponsor_details_url"));
												} catch (Exception e) {

												}
												listSponsor.add(sponsor);
											}
										} catch (Exception e) {
										}

									}

									for (int i = 0; i < listSponsor.size(); i++) {
										final Sponsor sponsor = listSponsor.get(i);
										String sponsorImage = "";
										try {
											// The file name is the last path segment of the logo
											// URL plus ".data". A logo URL ending in
											// "/img/logo.png" gives "logo.png.data", stored as
											// "sponsor_logo.png.data". If the sponsor has no logo
											// URL, the catch leaves the name at its initial value.
											sponsorImage = sponsor.getLogoUrl()
													.substring(sponsor.getLogoUrl().lastIndexOf("/") + 1) + ".data";
										} catch (Exception e) {
										}

										// Files for one event live under
										// SD/JalsaTec/<account>/<groupId>/download/calendar/<calendarId>/,
										// the same base that isInCalendarDir checks.
										String path = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/"
												+ calendarEntity.getGroupId() + "/download/calendar/" + calendarId
												+ "/sponsor_" + sponsorImage;
										File file = new File(path);
										// A file already on disk is not fetched again, so a file
										// left from an earlier run is reused as it is.
										if (!file.exists()) {
											try {
												// Every callback is empty, so the outcome is not
												// reported here; whether the file now exists is the
												// only trace.
												DownImageNotInThread task = new DownImageNotInThread(path,
														sponsor.getLogoUrl(), new DownloadImageCallBack() {

													@Override
													public void onUpdateProgress(int progress) {
													}

													@Override
													public void onDownloadSuccess(String filePath) {
													}

													@Override
													public void onDownloadStart() {
													}

													@Override
													public void onDownloadFail() {
													}
												});
												// run() is invoked directly on this worker's thread,
												// not submitted to an executor, so each sponsor's
												// call returns before the next sponsor is handled.
												task.run();
											} catch (Exception e) {
											}

										}
									}

									/** event detail image download */
									try {
										String eventDetailImage = "";
										// As with event_id, get throws when media_image_url is
										// missing, and the outer catch then skips this whole
										// section.
										if (object != null && object.get("media_image_url") != null)
											eventDetailImage = object.get("media_image_url").toString();
										if (eventDetailImage != null && !eventDetailImage.equals("")) {
											String eventDetailImage2 = "";
											try {
												// Named like the sponsor files but with the prefix
												// mediaimage_, e.g. a URL ending in "/a/banner.jpg"
												// gives "mediaimage_banner.jpg.data".
												eventDetailImage2 = eventDetailImage
														.substring(eventDetailImage.lastIndexOf("/") + 1) + ".data";
											} catch (Exception e) {
											}
											String path = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account
													+ "/" + calendarEntity.getGroupId() + "/download/calendar/"
													+ calendarId + "/mediaimage_" + eventDetailImage2;
											File file2 = new File(path);

											// Skipped when the image is already on disk, as with
											// the sponsor logos.
											if (!file2.exists()) {
												DownImageNotInThread task = new DownImageNotInThread(path,
														eventDetailImage, new DownloadImageCallBack() {

													@Override
													public void onUpdateProgress(int progress) {
													}

													@Override
													public void onDownloadSuccess(String filePath) {
													}

													@Override
													public void onDownloadStart() {
													}

													@Override
													public void onDownloadFail() {
													}
												});
												task.run();
											}
										}
									} catch (Exception e) {
									}

									/** top image download */
									try {
										String topImage = "";
										// A missing top_image_url throws from get and leaves this
										// section through the outer catch.
										if (object != null && object.get("top_image_url") != null)
											topImage = object.get("top_image_url").toString();
										if (topImage != null && !topImage.equals("")) {
											String topImage2 = "";
											try {
												// A URL ending in "/t/head.png" becomes
												// "head.png.data", saved as "topimage_head.png.data"
												// in the event folder.
												topImage2 = topImage.substring(topImage.lastIndexOf("/") + 1) + ".data";
											} catch (Exception e) {
											}
											String path = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account
													+ "/" + calendarEntity.getGroupId() + "/download/calendar/"
													+ calendarId + "/topimage_" + topImage2;
											File file3 = new File(path);

											if (!file3.exists()) {
												DownImageNotInThread task2 = new DownImageNotInThread(path, topImage,
														new DownloadImageCallBack() {

													@Override
													public void onUpdateProgress(int progress) {
													}

													@Override
													public void onDownloadSuccess(String filePath) {
													}

													@Override
													public void onDownloadStart() {
													}

													@Override
													public void onDownloadFail() {
													}
												});
												task2.run();
											}
										}
									} catch (Exception e) {
									}

									// Reached whether or not any download worked, because every
									// failure above is caught. The listener receives the original
									// bundle, not the parsed entity.
									listener.loadingSuccess(bundle);
									// Freeing the slot after the callback lets the dispatcher
									// refill it on its next pass.
									isRunning1 = false;
								}
							});

						}

						// Slot two repeats slot one's steps on the next queued bundle and clears
						// isRunning2 when done.
						if (!isRunning2 && listBundles.size() > 0) {
							final Bundle bundle = listBundles.get(0);
							listBundles.remove(0);
							isRunning2 = true;
							byte[] devInfo = bundle.getByteArray("data");

							final MessageEntity calendarEntity = MsgHandler
									.parseRevMessage(bundle.getShort("len"), devInfo);
							LoginActivity.cachedExecutorService.execute(new Runnable() {

								@Override
								public void run() {
									/**
									 * down calendar resources
									 */
									JSONObject object = null;
									try {
										object = new JSONObject(calendarEntity.getCalendarInfoJson());
									} catch (JSONException e) {
										e.printStackTrace();
									}
									String calendarId = "";
									try {
										if (object.get("event_id") != null)
											calendarId = object.get("event_id").toString();
									} catch (Exception e) {
									}
									// Same containment check as slot one: an escaping event id
									// drops the parsed JSON, so this slot writes no file for the
									// bundle.
									if (!isInCalendarDir(calendarEntity, calendarId)) {
										object = null;
									}
									/** sponsors resources download */
									String sponsors = "";
									if (object != null) {
										try {
											sponsors = object.getString("sponsors");
										} catch (Exception e) {
										}
									}
									List<Sponsor> listSponsor = new ArrayList<Sponsor>();
									if (sponsors != null && !sponsors.equals("")) {
										try {
											JSONArray array = new JSONArray(sponsors);
											for (int i = 0; i < array.length(); i++) {
												JSONObject element = array.getJSONObject(i);
												Sponsor sponsor = new Sponsor();
												try {
													sponsor.setName(element.getString("sponsor_name"));
												} catch (Exception e) {

												}
												try {
													sponsor.setLogoUrl(element.getString("sponsor_logo_url"));
												} catch (Exception e) {

												}
												try {
													sponsor.setDetailsUrl(element.getString("sponsor_details_url"));
												} catch (Exception e) {

												}
												listSponsor.add(sponsor);
											}
										} catch (Exception e) {
										}

									}

									for (int i = 0; i < listSponsor.size(); i++) {
										final Sponsor sponsor = listSponsor.get(i);
										String sponsorImage = "";
										try {
											sponsorImage = sponsor.getLogoUrl()
													.substring(sponsor.getLogoUrl().lastIndexOf("/") + 1) + ".data";
										} catch (Exception e) {
										}

										// Paths follow slot one's layout, so a file fetched by any
										// slot satisfies the exists checks of the others.
										String path = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/"
												+ calendarEntity.getGroupId() + "/download/calendar/" + calendarId
												+ "/sponsor_" + sponsorImage;
										File file = new File(path);
										if (!file.exists()) {
											try {
												DownImageNotInThread task = new DownImageNotInThread(path,
														sponsor.getLogoUrl(), new DownloadImageCallBack() {

													@Override
													public void onUpdateProgress(int progress) {
													}

													@Override
													public void onDownloadSuccess(String filePath) {
													}

													@Override
													public void onDownloadStart() {
													}

													@Override
													public void onDownloadFail() {
													}
												});
												task.run();
											} catch (Exception e) {
											}

										}
									}

									/** event detail image download */
									try {
										String eventDetailImage = "";
										if (object != null && object.get("media_image_url") != null)
											eventDetailImage = object.get("media_image_url").toString();
										if (eventDetailImage != null && !eventDetailImage.equals("")) {
											String eventDetailImage2 = "";
											try {
												eventDetailImage2 = eventDetailImage
														.substring(eventDetailImage.lastIndexOf("/") + 1) + ".data";
											} catch (Exception e) {
											}
											String path = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account
													+ "/" + calendarEntity.getGroupId() + "/download/calendar/"
													+ calendarId + "/mediaimage_" + eventDetailImage2;
											File file2 = new File(path);

											if (!file2.exists()) {
												DownImageNotInThread task = new DownImageNotInThread(path,
														eventDetailImage, new DownloadImageCallBack() {

													@Override
													public void onUpdateProgress(int progress) {
													}

													@Override
													public void onDownloadSuccess(String filePath) {
													}

													@Override
													public void onDownloadStart() {
													}

													@Override
													public void onDownloadFail() {
													}
												});
												task.run();
											}
										}
									} catch (Exception e) {
									}

									/** top image download */
									try {
										String topImage = "";
										if (object != null && object.get("top_image_url") != null)
											topImage = object.get("top_image_url").toString();
										if (topImage != null && !topImage.equals("")) {
											String topImage2 = "";
											try {
												topImage2 = topImage.substring(topImage.lastIndexOf("/") + 1) + ".data";
											} catch (Exception e) {
											}
											String path = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account
													+ "/" + calendarEntity.getGroupId() + "/download/calendar/"
													+ calendarId + "/topimage_" + topImage2;
											File file3 = new File(path);

											if (!file3.exists()) {
												DownImageNotInThread task2 = new DownImageNotInThread(path, topImage,
														new DownloadImageCallBack() {

													@Override
													public void onUpdateProgress(int progress) {
													}

													@Override
													public void onDownloadSuccess(String filePath) {
													}

													@Override
													public void onDownloadStart() {
													}

													@Override
													public void onDownloadFail() {
													}
												});
												task2.run();
											}
										}
									} catch (Exception e) {
									}
									// Slot two reports to the same captured listener as the other
									// slots.
									listener.loadingSuccess(bundle);
									isRunning2 = false;
								}
							});

						}

						// Slot three is the last slot. A fourth queued bundle waits until a slot
						// frees on a later pass; e.g. with five queued, two stay in the queue
						// after the first pass.
						if (!isRunning3 && listBundles.size() > 0) {
							final Bundle bundle = listBundles.get(0);
							listBundles.remove(0);
							isRunning3 = true;
							byte[] devInfo = bundle.getByteArray("data");

							final MessageEntity calendarEntity = MsgHandler
									.parseRevMessage(bundle.getShort("len"), devInfo);
							LoginActivity.cachedExecutorService.execute(new Runnable() {

								@Override
								public void run() {
									/**
									 * down calendar resources
									 */
									JSONObject object = null;
									try {
										object = new JSONObject(calendarEntity.getCalendarInfoJson());
									} catch (JSONException e) {
										e.printStackTrace();
									}
									String calendarId = "";
									try {
										if (object.get("event_id") != null)
											calendarId = object.get("event_id").toString();
									} catch (Exception e) {
									}
									// Same check as the other slots; the bundle is still reported
									// below even when nothing is fetched.
									if (!isInCalendarDir(calendarEntity, calendarId)) {
										object = null;
									}
									/** sponsors resources download */
									String sponsors = "";
									if (object != null) {
										try {
											sponsors = object.getString("sponsors");
										} catch (Exception e) {
										}
									}
									List<Sponsor> listSponsor = new ArrayList<Sponsor>();
									if (sponsors != null && !sponsors.equals("")) {
										try {
											JSONArray array = new JSONArray(sponsors);
											for (int i = 0; i < array.length(); i++) {
												JSONObject element = array.getJSONObject(i);
												Sponsor sponsor = new Sponsor();
												try {
													sponsor.setName(element.getString("sponsor_name"));
												} catch (Exception e) {

												}
												try {
													sponsor.setLogoUrl(element.getString("sponsor_logo_url"));
												} catch (Exception e) {

												}
												try {
													sponsor.setDetailsUrl(element.getString("sponsor_details_url"));
												} catch (Exception e) {

												}
												listSponsor.add(sponsor);
											}
										} catch (Exception e) {
										}

									}

									for (int i = 0; i < listSponsor.size(); i++) {
										final Sponsor sponsor = listSponsor.get(i);
										String sponsorImage = "";
										try {
											sponsorImage = sponsor.getLogoUrl()
													.substring(sponsor.getLogoUrl().lastIndexOf("/") + 1) + ".data";
										} catch (Exception e) {
										}

										String path = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/"
												+ calendarEntity.getGroupId() + "/download/calendar/" + calendarId
												+ "/sponsor_" + sponsorImage;
										File file = new File(path);
										// Shared with the other slots through the file system, as
										// with slot one.
										if (!file.exists()) {
											try {
												DownImageNotInThread task = new DownImageNotInThread(path,
														sponsor.getLogoUrl(), new DownloadImageCallBack() {

													@Override
													public void onUpdateProgress(int progress) {
													}

													@Override
													public void onDownloadSuccess(String filePath) {
													}

													@Override
													public void onDownloadStart() {
													}

													@Override
													public void onDownloadFail() {
													}
												});
												task.run();
											} catch (Exception e) {
											}

										}
									}

									/** event detail image download */
									try {
										String eventDetailImage = "";
										if (object != null && object.get("media_image_url") != null)
											eventDetailImage = object.get("media_image_url").toString();
										if (eventDetailImage != null && !eventDetailImage.equals("")) {
											String eventDetailImage2 = "";
											try {
												eventDetailImage2 = eventDetailImage
														.substring(eventDetailImage.lastIndexOf("/") + 1) + ".data";
											} catch (Exception e) {
											}
											String path = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account
													+ "/" + calendarEntity.getGroupId() + "/download/calendar/"
													+ calendarId + "/mediaimage_" + eventDetailImage2;
											File file2 = new File(path);

											if (!file2.exists()) {
												DownImageNotInThread task = new DownImageNotInThread(path,
														eventDetailImage, new DownloadImageCallBack() {

													@Override
													public void onUpdateProgress(int progress) {
													}

													@Override
													public void onDownloadSuccess(String filePath) {
													}

													@Override
													public void onDownloadStart() {
													}

													@Override
													public void onDownloadFail() {
													}
												});
												task.run();
											}
										}
									} catch (Exception e) {
									}

									/** top image download */
									try {
										String topImage = "";
										if (object != null && object.get("top_image_url") != null)
											topImage = object.get("top_image_url").toString();
										if (topImage != null && !topImage.equals("")) {
											String topImage2 = "";
											try {
												topImage2 = topImage.substring(topImage.lastIndexOf("/") + 1) + ".data";
											} catch (Exception e) {
											}
											String path = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account
													+ "/" + calendarEntity.getGroupId() + "/download/calendar/"
													+ calendarId + "/topimage_" + topImage2;
											File file3 = new File(path);

											if (!file3.exists()) {
												DownImageNotInThread task2 = new DownImageNotInThread(path, topImage,
														new DownloadImageCallBack() {

													@Override
													public void onUpdateProgress(int progress) {
													}

													@Override
													public void onDownloadSuccess(String filePath) {
													}

													@Override
													public void onDownloadStart() {
													}

													@Override
													public void onDownloadFail() {
													}
												});
												task2.run();
											}
										}
									} catch (Exception e) {
									}

									// Once isRunning3 goes false and the queue is empty with the
									// other slots idle, the loop condition fails on the next
									// check.
									listener.loadingSuccess(bundle);
									isRunning3 = false;
								}
							});

						}
						// The pause sets how soon a freed slot is refilled and a newly queued
						// bundle is noticed; a bundle queued just after a pass waits about one
						// second.
						try {
							Thread.sleep(1 * 1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					// Taken under the same lock as start. A bundle queued since the loop's last
					// check is found here, and the dispatcher resubmits itself with all slots idle
					// instead of stopping. isRunining stays true, so start does not launch a
					// second dispatcher.
					synchronized (CalendarLoadingThread.class) {
						if (listBundles.size() > 0) {
							LoginActivity.cachedExecutorService.execute(this);
							return;
						}
						// Clearing the listeners and the flag together means the next start call
						// launches a fresh dispatcher that carries its own listener.
						listListener.clear();
						isRunining = false;
					}
				}
			});
		}
	}

	/**
	 * Returns true when calendarId resolves to base or a directory beneath it, after
	 * getCanonicalPath has resolved ".." and similar path parts. For example, "42" resolves to
	 * .../calendar/42, which starts with base plus the separator, so true; "../x" resolves to
	 * .../download/x, so false.
	 */
	private static boolean isInCalendarDir(MessageEntity calendarEntity, String calendarId) {
		try {
			File base = new File(FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/"
					+ calendarEntity.getGroupId() + "/download/calendar");
			String basePath = base.getCanonicalPath();
			String dirPath = new File(base, calendarId).getCanonicalPath();
			// Adding the separator keeps a sibling such as .../calendarX from passing the prefix
			// test against .../calendar.
			return dirPath.equals(basePath) || dirPath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			// If canonical paths cannot be resolved, the id is treated as outside, so nothing is
			// downloaded for that bundle.
			return false;
		}
	}

	/**
	 * loadingSuccess is called from the worker runnables run by
	 * LoginActivity.cachedExecutorService, once per dequeued bundle, after its downloads have been
	 * attempted.
	 */
	public interface LoadingListener {
		void loadingSuccess(Bundle bundle);

		void loadingFailed(Bundle bundle);
	}
}
