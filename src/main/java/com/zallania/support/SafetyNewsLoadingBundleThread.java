/*
 * Bundles queued in the shared static listBundles carry received news messages; each is parsed
 * into a SafetyNewsEntity, and its sponsor logos, media image, author image and preview image are
 * downloaded into a per-account, per-group news folder before the listener is told the bundle is
 * done. Callers append to listBundles and call start, which registers the listener and, under the
 * class lock guarded by isRunining, launches at most one dispatcher task on
 * LoginActivity.cachedExecutorService. The dispatcher polls the queue once a second and hands up
 * to three bundles at a time to worker tasks, each slot tracked by its own volatile flag. When the
 * queue is empty and all slots are idle, the dispatcher either reschedules itself or clears the
 * listeners and resets isRunining.
 */
package com.zallania.support;

import android.os.Bundle;
import android.util.Log;

import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.entity.SafetyNewsEntity;
import com.zallania.jalsatec.entity.Sponsor;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SafetyNewsLoadingBundleThread {

	/**
	 * True while a dispatcher task exists; start and the end of the dispatcher read and write it
	 * only while holding the SafetyNewsLoadingBundleThread.class lock, so a check and the set that
	 * follows it cannot interleave with another thread.
	 */
	public static boolean isRunining;

	/**
	 * Builds the group's news folder and the newsId subfolder beneath it, resolves both to
	 * canonical paths and returns true only when the subfolder resolves to the base itself or
	 * somewhere below it. For example, a newsId of "../x" resolves to .../download/x, which is
	 * outside .../download/news, so the result is false and the worker skips every download for
	 * that bundle.
	 */
	private static boolean isNewsFolderInside(String groupId, String newsId) {
		try {
			File base = new File(FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + groupId + "/" + "download/news");
			File dir = new File(base.getPath() + "/" + newsId);
			String basePath = base.getCanonicalPath();
			String dirPath = dir.getCanonicalPath();
			// The separator is appended before the prefix test so that a sibling such as
			// .../download/newsX, whose path also starts with .../download/news, is not counted as
			// inside.
			return dirPath.equals(basePath) || dirPath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			// A path that cannot be canonicalized is treated as outside the folder, so the caller
			// downloads nothing for it.
			return false;
		}
	}

	/**
	 * Shared queue of pending bundles; producers append and the dispatcher takes from index 0, so
	 * bundles are started in arrival order. Vector synchronizes each single call, but not the
	 * get/remove pair the dispatcher uses.
	 */
	public static Vector<Bundle> listBundles = new Vector<Bundle>();
	/**
	 * Listeners registered by start on this instance; they are cleared when the dispatcher
	 * finishes. Workers report to the listener captured by the start call that launched the
	 * dispatcher.
	 */
	List<LoadingListener> listListener = new ArrayList<LoadingListener>();

	/**
	 * Fills safetyNews from the JSON text msg. The ten required keys are read first with get,
	 * which throws JSONException when a key is absent; the outer catch then prints the trace and
	 * none of the setters at the end run, so the entity keeps only whatever optional fields were
	 * set before. group_id, when non-empty, is stamped on every sponsor.
	 */
	public static void initSafetyNews(SafetyNewsEntity safetyNews,String msg,String group_id)
    {
        try {
            // Malformed JSON throws here and is handled by the outer catch, leaving the entity
            // untouched.
            JSONObject news=new JSONObject(msg);
            String channel_id=news.get("channel_id").toString();
            String news_id=news.get("news_id").toString();
            String push_timestamp=news.get("push_timestamp").toString();
            String author_image_url=news.get("cp_creator_image_url").toString();
            String author_org_name=news.get("cp_org_name").toString();
            String author_name=news.get("cp_creator").toString();
            String author_url=news.get("cp_creator_url").toString();
            String subject=news.get("subject").toString();
            String type= news.get("news_type").toString();
            String preview_image_url=news.get("preview_image_url").toString();
			// Each optional key has its own try so a missing key only skips that one setter. A
			// JSON null value would come through toString as the text "null".
			try {
				String image_url= news.get("media_image_url").toString();
				safetyNews.setMedia_image_url(image_url);
			}catch (Exception e){}
			try {
				String video_url= news.get("media_video_url").toString();
				safetyNews.setMedia_video_url(video_url);
			}catch (Exception e){}
			try {
				String text_url= news.get("media_text_url").toString();
				safetyNews.setMedia_text_url(text_url);
			}catch (Exception e){}
			try {
				String group_id2= news.get("group_id").toString();
				safetyNews.setGroup_id(group_id2);
			}catch (Exception e){}
			try {
				String forward_info= news.get("forward_info").toString();
				safetyNews.setForward_info(forward_info);
			}catch (Exception e){}
			try {
				// This get throws when "sponsors" is absent, so the catch below logs it and
				// setSponsors is never called for this entity.
				news.get("sponsors").toString();
				JSONArray sponsorArray = news.getJSONArray("sponsors");
				List<Sponsor> sponsors = new ArrayList<Sponsor>();
				for (int i = 0; i <sponsorArray.length() ; i++) {
					JSONObject sponsorObj = sponsorArray.getJSONObject(i);
					Sponsor sp = new Sponsor();
					// Each sponsor field is optional on its own; a missing one leaves that Sponsor
					// property at its default.
					try {
						sp.setName(sponsorObj.getString("sponsor_name"));
					}catch (Exception e){}
					try {
						sp.setLogoUrl(sponsorObj.getString("sponsor_logo_url"));
					}catch (Exception e){}
					try {
						sp.setDetailsUrl(sponsorObj.getString("sponsor_details_url"));
					}catch (Exception e){}
					// The news id and group id are stored on each sponsor because the worker
					// builds the logo path from the sponsor's own getGroupID and getNewsId, not
					// from the message.
					sp.setNewsId(news_id);
					// Type 2 and the group id are set only for a non-empty group_id; callers in
					// this file pass msg.getGroupId()+"", which is never null.
					if(group_id!=null&&!group_id.equals("")){
						sp.setType(2);
						sp.setGroupID(group_id);
					}
					sponsors.add(sp);
				}
				Log.i("lujingang","sponsors="+sponsors.size());
				safetyNews.setSponsors(sponsors);
			}catch (Exception e){
				Log.i("lujingang","sponsors e="+e.toString());
			}
            // The raw JSON text is kept alongside the parsed fields.
            safetyNews.setJsonData(msg);
            safetyNews.setChannel_id(channel_id);
            safetyNews.setNews_id(news_id);
            safetyNews.setPush_timestamp(push_timestamp);
            safetyNews.setCp_creator_url(author_url);
            safetyNews.setCp_org_name(author_org_name);
            safetyNews.setCp_creator_image_url(author_image_url);
            safetyNews.setCp_creator(author_name);
            safetyNews.setSubject(subject);
            safetyNews.setNews_type(type);
            safetyNews.setPreview_image_url(preview_image_url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

	/**
	 * Adds the listener and, under the class lock, checks and sets isRunining in one step; only
	 * the caller that flips it from false to true launches a dispatcher, so concurrent calls
	 * produce at most one.
	 */
	public void start(final LoadingListener listener) {
		boolean startDispatcher;
		synchronized (SafetyNewsLoadingBundleThread.class) {
			listListener.add(listener);
			startDispatcher = !isRunining;
			isRunining = true;
		}
		if (startDispatcher) {
			// Dispatcher task; it runs on a pooled thread and keeps running while work remains.
			LoginActivity.cachedExecutorService.execute(new Runnable() {
				// up to three bundles are processed at the same time
				volatile boolean isRunning1 = false;
				// Each slot flag is set true by the dispatcher before it submits that slot's
				// worker and set false by the worker on both of its exit paths; volatile makes the
				// worker's reset visible to the dispatcher loop.
				volatile boolean isRunning2 = false;
				volatile boolean isRunning3 = false;
				@Override
				public void run() {
					// The loop also runs while any slot is busy, so the dispatcher outlives its
					// last worker and can pick up bundles queued meanwhile.
					while (listBundles.size() > 0 || isRunning1 || isRunning2 || isRunning3) {
						// Slot 1 takes the head of the queue only when it is idle and the queue is
						// non-empty.
						if (!isRunning1 &&
								listBundles.size() > 0) {
							final Bundle bundle = listBundles.get(0);
							listBundles.remove(0);
							byte[] data = bundle.getByteArray("data");
							// Parsing and initSafetyNews run on the dispatcher thread, so bundles
							// are parsed one after another while their downloads run in parallel.
							final MessageEntity msg = MsgHandler.parseRevMessage(bundle.getShort("len"), data);
							final SafetyNewsEntity safetyNews = new SafetyNewsEntity();
							initSafetyNews(safetyNews,msg.getCalendarInfoJson(),msg.getGroupId()+"");
							// The flag is set before the worker is submitted so the next loop pass
							// cannot hand this slot a second bundle.
							isRunning1 = true;
							LoginActivity.cachedExecutorService.execute(new Runnable() {

								@Override
								public void run() {
									// When the news folder check fails, the bundle is still
									// reported through loadingSuccess with nothing downloaded, and
									// the flag is cleared before returning so the slot does not
									// stay busy forever.
									if (!isNewsFolderInside(msg.getGroupId() + "", safetyNews.getNews_id())) {
										listener.loadingSuccess(bundle);
										isRunning1 = false;
										return;
									}
									List<Sponsor> sponsors = safetyNews.getSponsors();
									for (int i = 0; i < sponsors.size(); i++) {
										Sponsor sponsor = sponsors.get(i);
										String sponsor_logo_url = "";
										try {
											sponsor_logo_url = sponsor.getLogoUrl().substring(sponsor.getLogoUrl().lastIndexOf("/") + 1);
										} catch (Exception e) {

										}
										// Files live under
										// <sd>/JalsaTec/<account>/<group>/download/news/<newsId>/
										// with a prefix per kind (sponsor_, image_, author_,
										// preview_), so different kinds with the same file name do
										// not overwrite each other.
										String uriSponsorLogo = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + sponsor.getGroupID() + "/"+"download/news/" + sponsor.getNewsId() + "/sponsor_" + sponsor_logo_url;
										File fileSponsorLogo = new File(uriSponsorLogo);
										// An existing file is reused, so a bundle for news already
										// downloaded costs only an existence check per image.
										if (!fileSponsorLogo.exists()) {//不存在就去下载
											try {
												// run() is called directly rather than start-style,
												// so each download runs to completion on this worker
												// thread before the next one begins. The callbacks
												// are empty, so a failed download leaves no file and
												// is attempted again the next time the same news is
												// processed.
												new DownImageNotInThread(uriSponsorLogo, sponsor.getLogoUrl(), new DownImageNotInThread.DownloadImageCallBack() {
													@Override
													public void onUpdateProgress(int progress) {

													}

													@Override
													public void onDownloadStart() {

													}

													@Override
													public void onDownloadFail() {

													}

													@Override
													public void onDownloadSuccess(String uri) {

													}
												}).run();
											} catch (Exception e) {

											}
										}
									}
									// Media image, saved with the image_ prefix; skipped when the
									// entity has no media image URL. Any exception in this block
									// is swallowed so the remaining kinds are still tried.
									try {
										if (safetyNews.getMedia_image_url() != null) {
											String image_image_url = "";
											try {
												image_image_url = safetyNews.getMedia_image_url().substring(safetyNews.getMedia_image_url().lastIndexOf("/") + 1);
											} catch (Exception e) {

											}
											String uriImageImage = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + msg.getGroupId() + "/"+"download/news/" + safetyNews.getNews_id() + "/image_" + image_image_url;
											File fileImageImage = new File(uriImageImage);
											if (!fileImageImage.exists()) {//不存在就去下载
												new DownImageNotInThread(uriImageImage, safetyNews.getMedia_image_url(), new DownImageNotInThread.DownloadImageCallBack() {
													@Override
													public void onUpdateProgress(int progress) {

													}

													@Override
													public void onDownloadStart() {

													}

													@Override
													public void onDownloadFail() {

													}

													@Override
													public void onDownloadSuccess(String uri) {

													}
												}).run();
											}
										}
									} catch (Exception e) {

									}
									try {
										// Author image, saved with the author_ prefix, handled the
										// same way.
										if (safetyNews.getCp_creator_image_url() != null) {
											String author_image_url = "";
											try {
												author_image_url = safetyNews.getCp_creator_image_url().substring(safetyNews.getCp_creator_image_url().lastIndexOf("/") + 1);
											} catch (Exception e) {

											}
											String uriAuthorImage = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + msg.getGroupId() + "/"+"download/news/" + safetyNews.getNews_id() + "/author_" + author_image_url;
											File fileAuthorImage = new File(uriAuthorImage);
											if (!fileAuthorImage.exists()) {//不存在就去下载
												new DownImageNotInThread(uriAuthorImage, safetyNews.getCp_creator_image_url(), new DownImageNotInThread.DownloadImageCallBack() {
													@Override
													public void onUpdateProgress(int progress) {

													}

													@Override
													public void onDownloadStart() {

													}

													@Override
													public void onDownloadFail() {

													}

													@Override
													public void onDownloadSuccess(String uri) {

													}
												}).run();
											}
										}
									} catch (Exception e) {

									}
									try {
										// Preview image, saved with the preview_ prefix, handled
										// the same way.
										if (safetyNews.getPreview_image_url() != null) {
											String preview_image_url = "";
											try {
												preview_image_url = safetyNews.getPreview_image_url().substring(safetyNews.getPreview_image_url().lastIndexOf("/") + 1);
											} catch (Exception e) {

											}
											String uriPreviewImage = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + msg.getGroupId() + "/"+"download/news/" + safetyNews.getNews_id() + "/preview_" + preview_image_url;
											File filePreviewImage = new File(uriPreviewImage);
											if (!filePreviewImage.exists()) {//不存在就去下载
												new DownImageNotInThread(uriPreviewImage, safetyNews.getPreview_image_url(), new DownImageNotInThread.DownloadImageCallBack() {
													@Override
													public void onUpdateProgress(int progress) {

													}

													@Override
													public void onDownloadStart() {

													}

													@Override
													public void onDownloadFail() {

													}

													@Override
													public void onDownloadSuccess(String uri) {

													}
												}).run();
											}
										}
									} catch (Exception e) {

									}
									// Success is reported once every kind has been attempted,
									// whether or not each individual download worked.
									listener.loadingSuccess(bundle);
									// The flag is cleared only after the listener returns, so the
									// slot is not refilled while the listener is still handling
									// this bundle.
									isRunning1 = false;
								}
							});

						}
						// Slot 2 repeats slot 1's steps with its own flag, letting a second bundle
						// download in parallel.
						if (!isRunning2 &&
								listBundles.size() > 0) {
							final Bundle bundle = listBundles.get(0);
							listBundles.remove(0);
							byte[] data = bundle.getByteArray("data");
							final MessageEntity msg = MsgHandler.parseRevMessage(bundle.getShort("len"), data);
							final SafetyNewsEntity safetyNews = new SafetyNewsEntity();
							initSafetyNews(safetyNews,msg.getCalendarInfoJson(),msg.getGroupId()+"");
							isRunning2 = true;
							LoginActivity.cachedExecutorService.execute(new Runnable() {

								@Override
								public void run() {
									// Same skip path as slot 1: report the bundle and free slot 2.
									if (!isNewsFolderInside(msg.getGroupId() + "", safetyNews.getNews_id())) {
										listener.loadingSuccess(bundle);
										isRunning2 = false;
										return;
									}
									List<Sponsor> sponsors = safetyNews.getSponsors();
									for (int i = 0; i < sponsors.size(); i++) {
										Sponsor sponsor = sponsors.get(i);
										String sponsor_logo_url = "";
										try {
											sponsor_logo_url = sponsor.getLogoUrl().substring(sponsor.getLogoUrl().lastIndexOf("/") + 1);
										} catch (Exception e) {

										}
										String uriSponsorLogo = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + sponsor.getGroupID() + "/"+"download/news/" + sponsor.getNewsId() + "/sponsor_" + sponsor_logo_url;
										File fileSponsorLogo = new File(uriSponsorLogo);
										if (!fileSponsorLogo.exists()) {//不存在就去下载
											try {
												new DownImageNotInThread(uriSponsorLogo, sponsor.getLogoUrl(), new DownImageNotInThread.DownloadImageCallBack() {
													@Override
													public void onUpdateProgress(int progress) {

													}

													@Override
													public void onDownloadStart() {

													}

													@Override
													public void onDownloadFail() {

													}

													@Override
													public void onDownloadSuccess(String uri) {

													}
												}).run();
											} catch (Exception e) {

											}
										}
									}
									try {
										if (safetyNews.getMedia_image_url() != null) {
											String image_image_url = "";
											try {
												image_image_url = safetyNews.getMedia_image_url().substring(safetyNews.getMedia_image_url().lastIndexOf("/") + 1);
											} catch (Exception e) {

											}
											String uriImageImage = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + msg.getGroupId() + "/"+"download/news/" + safetyNews.getNews_id() + "/image_" + image_image_url;
											File fileImageImage = new File(uriImageImage);
											if (!fileImageImage.exists()) {//不存在就去下载
												new DownImageNotInThread(uriImageImage, safetyNews.getMedia_image_url(), new DownImageNotInThread.DownloadImageCallBack() {
													@Override
													public void onUpdateProgress(int progress) {

													}

													@Override
													public void onDownloadStart() {

													}

													@Override
													public void onDownloadFail() {

													}

													@Override
													public void onDownloadSuccess(String uri) {

													}
												}).run();
											}
										}
									} catch (Exception e) {

									}
									try {
										if (safetyNews.getCp_creator_image_url() != null) {
											String author_image_url = "";
											try {
												author_image_url = safetyNews.getCp_creator_image_url().substring(safetyNews.getCp_creator_image_url().lastIndexOf("/") + 1);
											} catch (Exception e) {

											}
											String uriAuthorImage = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + msg.getGroupId() + "/"+"download/news/" + safetyNews.getNews_id() + "/author_" + author_image_url;
											File fileAuthorImage = new File(uriAuthorImage);
											if (!fileAuthorImage.exists()) {//不存在就去下载
												new DownImageNotInThread(uriAuthorImage, safetyNews.getCp_creator_image_url(), new DownImageNotInThread.DownloadImageCallBack() {
													@Override
													public void onUpdateProgress(int progress) {

													}

													@Override
													public void onDownloadStart() {

													}

													@Override
													public void onDownloadFail() {

													}

													@Override
													public void onDownloadSuccess(String uri) {

													}
												}).run();
											}
										}
									} catch (Exception e) {

									}
									try {
										if (safetyNews.getPreview_image_url() != null) {
											String preview_image_url = "";
											try {
												preview_image_url = safetyNews.getPreview_image_url().substring(safetyNews.getPreview_image_url().lastIndexOf("/") + 1);
											} catch (Exception e) {

											}
											String uriPreviewImage = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + msg.getGroupId() + "/"+"download/news/" + safetyNews.getNews_id() + "/preview_" + preview_image_url;
											File filePreviewImage = new File(uriPreviewImage);
											if (!filePreviewImage.exists()) {//不存在就去下载
												new DownImageNotInThread(uriPreviewImage, safetyNews.getPreview_image_url(), new DownImageNotInThread.DownloadImageCallBack() {
													@Override
													public void onUpdateProgress(int progress) {

													}

													@Override
													public void onDownloadStart() {

													}

													@Override
													public void onDownloadFail() {

													}

													@Override
													public void onDownloadSuccess(String uri) {

													}
												}).run();
											}
										}
									} catch (Exception e) {

									}
									listener.loadingSuccess(bundle);
									// Frees slot 2 for the dispatcher's next pass.
									isRunning2 = false;
								}
							});

						}
						// Slot 3 repeats the same steps with its own flag; it is the last of the
						// three parallel slots.
						if (!isRunning3 &&
								listBundles.size() > 0) {
							final Bundle bundle = listBundles.get(0);
							listBundles.remove(0);
							byte[] data = bundle.getByteArray("data");
							final MessageEntity msg = MsgHandler.parseRevMessage(bundle.getShort("len"), data);
							final SafetyNewsEntity safetyNews = new SafetyNewsEntity();
							initSafetyNews(safetyNews,msg.getCalendarInfoJson(),msg.getGroupId()+"");
							isRunning3 = true;
							LoginActivity.cachedExecutorService.execute(new Runnable() {

								@Override
								public void run() {
									// Same skip path as slot 1: report the bundle and free slot 3.
									if (!isNewsFolderInside(msg.getGroupId() + "", safetyNews.getNews_id())) {
										listener.loadingSuccess(bundle);
										isRunning3 = false;
										return;
									}
									List<Sponsor> sponsors = safetyNews.getSponsors();
									for (int i = 0; i < sponsors.size(); i++) {
										Sponsor sponsor = sponsors.get(i);
										String sponsor_logo_url = "";
										try {
											sponsor_logo_url = sponsor.getLogoUrl().substring(sponsor.getLogoUrl().lastIndexOf("/") + 1);
										} catch (Exception e) {

										}
										String uriSponsorLogo = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + sponsor.getGroupID() + "/"+"download/news/" + sponsor.getNewsId() + "/sponsor_" + sponsor_logo_url;
										File fileSponsorLogo = new File(uriSponsorLogo);
										if (!fileSponsorLogo.exists()) {//不存在就去下载
											try {
												new DownImageNotInThread(uriSponsorLogo, sponsor.getLogoUrl(), new DownImageNotInThread.DownloadImageCallBack() {
													@Override
													public void onUpdateProgress(int progress) {

													}

													@Override
													public void onDownloadStart() {

													}

													@Override
													public void onDownloadFail() {

													}

													@Override
													public void onDownloadSuccess(String uri) {

													}
												}).run();
											} catch (Exception e) {

											}
										}
									}
									try {
										if (safetyNews.getMedia_image_url() != null) {
											String image_image_url = "";
											try {
												image_image_url = safetyNews.getMedia_image_url().substring(safetyNews.getMedia_image_url().lastIndexOf("/") + 1);
											} catch (Exception e) {

											}
											String uriImageImage = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + msg.getGroupId() + "/"+"download/news/" + safetyNews.getNews_id() + "/image_" + image_image_url;
											File fileImageImage = new File(uriImageImage);
											if (!fileImageImage.exists()) {//不存在就去下载
												new DownImageNotInThread(uriImageImage, safetyNews.getMedia_image_url(), new DownImageNotInThread.DownloadImageCallBack() {
													@Override
													public void onUpdateProgress(int progress) {

													}

													@Override
													public void onDownloadStart() {

													}

													@Override
													public void onDownloadFail() {

													}

													@Override
													public void onDownloadSuccess(String uri) {

													}
												}).run();
											}
										}
									} catch (Exception e) {

									}
									try {
										if (safetyNews.getCp_creator_image_url() != null) {
											String author_image_url = "";
											try {
												author_image_url = safetyNews.getCp_creator_image_url().substring(safetyNews.getCp_creator_image_url().lastIndexOf("/") + 1);
											} catch (Exception e) {

											}
											String uriAuthorImage = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + msg.getGroupId() + "/"+"download/news/" + safetyNews.getNews_id() + "/author_" + author_image_url;
											File fileAuthorImage = new File(uriAuthorImage);
											if (!fileAuthorImage.exists()) {//不存在就去下载
												new DownImageNotInThread(uriAuthorImage, safetyNews.getCp_creator_image_url(), new DownImageNotInThread.DownloadImageCallBack() {
													@Override
													public void onUpdateProgress(int progress) {

													}

													@Override
													public void onDownloadStart() {

													}

													@Override
													public void onDownloadFail() {

													}

													@Override
													public void onDownloadSuccess(String uri) {

													}
												}).run();
											}
										}
									} catch (Exception e) {

									}
									try {
										if (safetyNews.getPreview_image_url() != null) {
											String preview_image_url = "";
											try {
												preview_image_url = safetyNews.getPreview_image_url().substring(safetyNews.getPreview_image_url().lastIndexOf("/") + 1);
											} catch (Exception e) {

											}
											String uriPreviewImage = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + msg.getGroupId() + "/"+"download/news/" + safetyNews.getNews_id() + "/preview_" + preview_image_url;
											File filePreviewImage = new File(uriPreviewImage);
											if (!filePreviewImage.exists()) {//不存在就去下载
												new DownImageNotInThread(uriPreviewImage, safetyNews.getPreview_image_url(), new DownImageNotInThread.DownloadImageCallBack() {
													@Override
													public void onUpdateProgress(int progress) {

													}

													@Override
													public void onDownloadStart() {

													}

													@Override
													public void onDownloadFail() {

													}

													@Override
													public void onDownloadSuccess(String uri) {

													}
												}).run();
											}
										}
									} catch (Exception e) {

									}
									listener.loadingSuccess(bundle);
									// Frees slot 3 for the dispatcher's next pass.
									isRunning3 = false;
								}
							});

						}
						try {
							// The dispatcher polls once a second, so a newly queued bundle, or one
							// waiting while all three slots are busy, can wait up to about a
							// second before it is taken.
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// isRunining is reset last, so a start() call made before this point does not
					// launch a second dispatcher. Bundles queued after the loop condition last saw
					// an empty queue are drained by this dispatcher run again.
					synchronized (SafetyNewsLoadingBundleThread.class) {
						// All three slot flags are false here because the loop only exits when
						// they are, so resubmitting this same runnable starts it with every slot
						// free while isRunining stays true.
						if (listBundles.size() > 0) {
							LoginActivity.cachedExecutorService.execute(this);
							return;
						}
						// Listeners are dropped as the dispatcher ends, so the next start begins
						// with only its own listener.
						listListener.clear();
						isRunining = false;
					}
				}
			});
		}
	}

	/**
	 * Callback for finished bundles. In this file only loadingSuccess is called, on both the
	 * download path and the skip path, and always from a worker thread.
	 */
	public interface LoadingListener {
		void loadingSuccess(Bundle bundle);
		void loadingFailed(Bundle bundle);
	}
}
