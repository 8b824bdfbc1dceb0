/*
 * Shows a file picker list in which each row is either a directory header or a file with size,
 * modified time, check mark and a thumbnail or icon. getView binds the rows, and a row click
 * either selects the file or expands and collapses a directory. In inline mode (fileType 0) an
 * opened directory shows its files in a nested grid. In any other mode the directory's files are
 * spliced into fileList directly below the directory row. Video and picture thumbnails are decoded
 * on background tasks into the shared iconMap, and each finished batch triggers a refresh.
 * Refreshes are held back while a row is being touched and are flushed when the touch ends.
 */
package com.zallania.jalsatec.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.sortlistview.CharacterParser;
import com.zallania.android.mobile_emergency.app.choosefile.GetFileImageView;
import com.zallania.jalsatec.MyView.MyGridView;
import com.zallania.jalsatec.activity.noticegroup.ChooseFileActivity;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.log.MyLog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import java.util.WeakHashMap;

public class ChooseFileAdapter2 extends BaseAdapter {

	private Context currentContext;
	DisplayImageOptions options;
	ImageSize imageSize;
	private List<String> fileList;
	/**
	 * Thumbnail cache keyed by trimmed path, shared with every nested grid adapter; as a
	 * WeakHashMap its entries can disappear once a key string is no longer strongly referenced
	 * elsewhere.
	 */
	WeakHashMap<String, Bitmap> iconMap = new WeakHashMap<String, Bitmap>();
	/**
	 * 0 means single selection through ChooseFileActivity.selectedPath; any other value means
	 * multiple selection through ChooseFileActivity.selectedPathMap.
	 */
	int chooseType;
	/**
	 * Child file paths per directory absolute path; its lists are sorted in place when a directory
	 * is opened.
	 */
	TreeMap<String, List<String>> mapFiles = new TreeMap<String, List<String>>();
	/**
	 * Static set of expanded directory paths, where only key presence matters; the constructor
	 * replaces it with the caller's map, so all instances share the latest one.
	 */
	public static Map<String, String> openedDirs = new HashMap<String, String>();
	/**
	 * 0 selects inline-grid expansion; any other value makes expansion insert child rows into
	 * fileList.
	 */
	int fileType = 0;
	/**
	 * Receives the grid adapter of each open directory, keyed by its path, and loses it when the
	 * directory closes.
	 */
	Map<String,ImageGridViewAdapter> imageAdapters;
	ChooseFileListener chooseFileListener;
	Handler handler;
	/**
	 * Set when a refresh was requested while isClickItem was true, so that the touch or click
	 * handler can run it once the touch ends.
	 */
	public static boolean isNeedUpdateList = false;

	public static boolean isClickItem = false;

	/**
	 * Callback for selection changes; ChooseFileListener fires on select and cancelFileListener on
	 * deselect in multi mode.
	 */
	public interface ChooseFileListener {
		public void ChooseFileListener(String path);
		public void cancelFileListener(String path);
	}

	/**
	 * Sorts newer files first. The timestamp strings are built crosswise, so for o1 at 1000 and o2
	 * at 2000 it compares "2000" with "1000", gets a positive result and returns 2, placing o1
	 * after o2. Equal times fall back to the lowercased, trimmed CharacterParser.getSelling form
	 * of the names. Any exception yields 0.
	 */
	private static final Comparator<String> comparator2 = new Comparator<String>() {

		@SuppressLint("DefaultLocale")
		@Override
		public int compare(String o1, String o2) {
			int proity = 0;
			try {
				File file1 = new File(o1);
				File file2 = new File(o2);
				long time1 = file1.lastModified();
				long time2 = file2.lastModified();
				String time1Str = "" + time2;
				String time2Str = "" + time1;
				int proity2 = time1Str.compareTo(time2Str);
				Log.i("lujingang", "proity2=" + proity2 + "time1=" + time1);
				if (proity2 != 0) {
					if (proity2 > 0) {
						proity = 2;
					} else {
						proity = -1;
					}
				} else {
					String fileName1 = "" + file1.getName();
					String fileName2 = "" + file2.getName();
					String tempStr1 = CharacterParser.getSelling(fileName1).trim().toLowerCase();
					String tempStr2 = CharacterParser.getSelling(fileName2).trim().toLowerCase();

					// 讓編號小的排在前面
					int compareNo = tempStr1.compareTo(tempStr2);
					if (compareNo != 0) {
						if (compareNo > 0) {
							proity = 1;
						} else {
							proity = -2;
						}
					}
				}
			} catch (Exception e) {
				Log.i("lujingang", "Comparator error=" + e.toString());
			}

			return proity;
		}
	};

	/**
	 * Resets the static touch flags, so a new adapter never inherits a pending deferred refresh.
	 */
	public ChooseFileAdapter2(Map<String,ImageGridViewAdapter> imageAdapters,int fileType, Context cntext, List<String> fileLists, int chooseType, TreeMap<String, List<String>> mapFiles, Map<String, String> openedDirs, ChooseFileListener chooseFileListener) {
		currentContext = cntext;
		fileList = fileLists;
		this.chooseType = chooseType;
		this.mapFiles = mapFiles;
		this.fileType = fileType;
		this.imageAdapters = imageAdapters;
		this.chooseFileListener = chooseFileListener;
		ChooseFileAdapter2.openedDirs = openedDirs;
		isClickItem = false;
		isNeedUpdateList = false;
		// Image options with iv_group for both empty and failed loads, disk caching, exact
		// scaling, RGB_565 bitmaps, EXIF orientation and a 300 ms fade.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.iv_group).showImageOnFail(R.drawable.iv_group).resetViewBeforeLoading(true).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).displayer(new FadeInBitmapDisplayer(300)).build();

		// Any message delivered to this handler clears the touch flag and forces a real refresh.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					isClickItem = false;
					ChooseFileAdapter2.this.notifyDataSetChanged();
				} catch (Exception e) {
				}
				super.handleMessage(msg);
			}
		};
	}

	@Override
	public int getCount() {
		if (fileList != null)
			return fileList.size();
		else
			return 0;
	}

	@Override
	public Object getItem(int arg0) {
		if (fileList != null) {
			return fileList.get(arg0);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Overrides the adapter refresh so it is deferred while a row is pressed, which keeps rows
	 * from being rebuilt under the finger; the deferral is recorded in isNeedUpdateList.
	 */
	public void notifyDataSetChanged() {
		if (isClickItem) {
			isNeedUpdateList = true;
		} else {
			isNeedUpdateList = false;
			super.notifyDataSetChanged();
		}
	}

	/**
	 * Guards against a second video worker; it is cleared by the worker itself before it returns.
	 */
	boolean isReadingVideoImage = false;
	/**
	 * FIFO queue of video paths waiting for a thumbnail; it is consumed from index 0.
	 */
	Vector<String> listBundles2 = new Vector<String>();

	/**
	 * A null imageUri means "continue draining the queue", which is what onPostExecute calls after
	 * a batch. Otherwise a cached thumbnail is applied at once, or the path is queued and a worker
	 * is started if none is running.
	 */
	@SuppressWarnings("unused")
	public void loadVideoImage(String imageUri, ImageView sampleImage, int index) {
		if (imageUri == null) {
			// 自动读取
			if (isReadingVideoImage) {
				return;
			}
			isReadingVideoImage = true;
			AsyncTask<String, Void, WeakHashMap<String, Bitmap>> task = new AsyncTask<String, Void, WeakHashMap<String, Bitmap>>() {
				@Override
				protected WeakHashMap<String, Bitmap> doInBackground(String... params) {
					WeakHashMap<String, Bitmap> iconMap2 = new WeakHashMap<String, Bitmap>();
					int count = 0;
					// Exits when the queue is empty, when five thumbnails are decoded, or when the
					// context is no longer a ChooseFileActivity.
					while (true && currentContext != null && currentContext instanceof ChooseFileActivity) {
						try {
							if (listBundles2.size() <= 0) {
								break;
							}

							try {
								String currentPath = listBundles2.get(0);
								// A path queued twice within one batch is decoded only once and
								// its extra entry is dropped.
								Bitmap bitmap = iconMap2.get(currentPath);

								if (bitmap != null) {
									listBundles2.remove(0);
									continue;
								}

								if (getFileImageView == null) {
									getFileImageView = new GetFileImageView();
								}
								// Requests a 120 by 120 thumbnail of kind 3; a null result is
								// dropped, so that path is not retried in this batch.
								bitmap = getFileImageView.getVideoThumbnail(currentPath, 120, 120, 3);

								if (bitmap != null) {
									iconMap2.put(currentPath, bitmap);
								}
								listBundles2.remove(0);
							} catch (Exception ee3) {
								// Any failure still removes the head entry, so one bad file cannot
								// stall the queue.
								listBundles2.remove(0);
							}
							count = iconMap2.size();
							// hand thumbnails over in batches of five; the rest load in the next round
							if (count >= 5) {
								break;
							}
						} catch (Exception e) {
							break;
						}
					}
					isReadingVideoImage = false;
					return iconMap2;
				}

				// Runs on the UI thread: it merges the batch into iconMap and refreshes so rows
				// rebind and hit the cache, then starts another round while paths remain.
				protected void onPostExecute(WeakHashMap<String, Bitmap> result) {
					try {
						if (result != null && iconMap != null && currentContext != null && currentContext instanceof ChooseFileActivity) {
							iconMap.putAll(result);
							notifyDataSetChanged();
						}
					} catch (Exception ee) {
					}
					if (listBundles2.size() > 0) {
						loadVideoImage(null, null, 0);
					}
					super.onPostExecute(result);
				}
			};
			task.execute();
			return;
		}
		// On a cache miss the ImageView keeps the placeholder set by getView until a later refresh
		// finds the bitmap.
		Bitmap bitmap = iconMap.get(imageUri.trim());
		if (bitmap != null) {
			sampleImage.setImageBitmap(bitmap);
		} else {
			listBundles2.add(imageUri.trim());
			if (isReadingVideoImage) {
				return;
			}
			isReadingVideoImage = true;
			// Starts the same five-per-batch worker as the null-uri branch above.
			AsyncTask<String, Void, WeakHashMap<String, Bitmap>> task = new AsyncTask<String, Void, WeakHashMap<String, Bitmap>>() {
				@Override
				protected WeakHashMap<String, Bitmap> doInBackground(String... params) {
					WeakHashMap<String, Bitmap> iconMap2 = new WeakHashMap<String, Bitmap>();
					int count = 0;
					while (true && currentContext != null && currentContext instanceof ChooseFileActivity) {
						try {
							if (listBundles2.size() <= 0) {
								break;
							}

							try {
								String currentPath = listBundles2.get(0);
								Bitmap bitmap = iconMap2.get(currentPath);

								if (bitmap != null) {
									listBundles2.remove(0);
									continue;
								}

								if (getFileImageView == null) {
									getFileImageView = new GetFileImageView();
								}
								bitmap = getFileImageView.getVideoThumbnail(currentPath, 120, 120, 3);

								if (bitmap != null) {
									iconMap2.put(currentPath, bitmap);
								}
								listBundles2.remove(0);
							} catch (Exception ee3) {
								listBundles2.remove(0);
							}
							count = iconMap2.size();
							// hand thumbnails over in batches of five; the rest load in the next round
							if (count >= 5) {
								break;
							}
						} catch (Exception e) {
							break;
						}
					}
					isReadingVideoImage = false;
					return iconMap2;
				}

				protected void onPostExecute(WeakHashMap<String, Bitmap> result) {
					try {
						if (result != null && iconMap != null && currentContext != null && currentContext instanceof ChooseFileActivity) {
							iconMap.putAll(result);
							notifyDataSetChanged();
						}
					} catch (Exception ee) {
					}
					if (listBundles2.size() > 0) {
						loadVideoImage(null, null, 0);
					}

					super.onPostExecute(result);
				}

			};
			task.execute();
		}
	}

	/**
	 * Queue of picture paths; unlike the video queue it is drained in one task with no batch
	 * limit.
	 */
	Vector<String> listBundles = new Vector<String>();
	boolean isReadingPicImage = false;

	/**
	 * Empties the picture queue and the thumbnail cache; the video queue is left as is.
	 */
	public void clear() {
		if (listBundles != null) {
			listBundles.clear();
		}
		if (iconMap != null) {
			iconMap.clear();
		}
	}

	
	GetFileImageView getFileImageView;
	@SuppressWarnings("unused")
	public void loadImage(String imageUri, ImageView sampleImage, int index) {
		Bitmap bitmap = iconMap.get(imageUri.trim());
		if (bitmap != null) {
			sampleImage.setImageBitmap(bitmap);
		} else {
			listBundles.add(imageUri.trim());
			if (isReadingPicImage) {
				return;
			}
			isReadingPicImage = true;
			AsyncTask<String, Void, WeakHashMap<String, Bitmap>> task = new AsyncTask<String, Void, WeakHashMap<String, Bitmap>>() {
				@Override
				protected WeakHashMap<String, Bitmap> doInBackground(String... params) {
					WeakHashMap<String, Bitmap> iconMap2 = new WeakHashMap<String, Bitmap>();

					try {
						// Re-checks the queue size on each pass, so paths added while this runs
						// are decoded in the same task.
						while (listBundles.size() > 0 && currentContext != null && currentContext instanceof ChooseFileActivity) {
							String currentPath = listBundles.get(0);
							Bitmap bitmap = iconMap2.get(currentPath);

							if (bitmap != null) {
								listBundles.remove(0);
								continue;
							}

							if(getFileImageView == null) {
								getFileImageView = new GetFileImageView();
							}
							// Decodes at the size of the row's image view as recorded in
							// imageSize.
							bitmap = getFileImageView.getImageThumbnail(currentPath, imageSize.getWidth(), imageSize.getHeight());
							if (bitmap != null) {
								iconMap2.put(currentPath, bitmap);
							}
							listBundles.remove(0);
						}
					} catch (Exception e) {
					}
					isReadingPicImage = false;
					return iconMap2;
				}

				// Merges the results and refreshes once; no follow-up round is started from here.
				protected void onPostExecute(WeakHashMap<String, Bitmap> result) {
					try {
						if (result != null && iconMap != null && currentContext != null && currentContext instanceof ChooseFileActivity) {
							iconMap.putAll(result);
							notifyDataSetChanged();
						}
					} catch (Exception ee) {
					}
					super.onPostExecute(result);
				}

			};
			task.execute();
		}
	}

	/**
	 * Holds the inflated child views of one row, stored as the row's tag so recycled rows skip
	 * findViewById.
	 */
	public final class HolderView {
		private TextView fileNameTextView;
		TextView tv_file_info1, tv_file_info2;
		TextView tv_dir_file_name;
		private ImageView fileImageView;
		private ImageView iv_arraw_right;
		private ImageView iv_check;
		View split_view;
		MyGridView gride_view;
		LinearLayout lay_dir;
		RelativeLayout file_lay;
		private ImageView iv_video;
	}

	/**
	 * Formats as month/day/four-digit year, then 24-hour hours:minutes:seconds, followed by a
	 * trailing space.
	 */
	private String LastSmart(long timestamp) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timestamp);
		return new Formatter(Locale.CHINA).format("%1$tm/%1$td/%1$tY %1$tT ", calendar).toString();
	}

	@SuppressWarnings("unused")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holderView = null;
		// Requires currentContext to be an Activity, because it is cast to read the window width.
		if (convertView == null) {
			holderView = new HolderView();
			convertView = ((LayoutInflater) currentContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.choose_file_adapter_item2, null);
			holderView.fileImageView = (ImageView) convertView.findViewById(R.id.file_img);
			holderView.fileNameTextView = (TextView) convertView.findViewById(R.id.file_name);
			holderView.tv_file_info1 = (TextView) convertView.findViewById(R.id.tv_file_info1);
			holderView.tv_file_info2 = (TextView) convertView.findViewById(R.id.tv_file_info2);
			holderView.file_lay = (RelativeLayout) convertView.findViewById(R.id.file_lay);
			holderView.tv_dir_file_name = (TextView) convertView.findViewById(R.id.tv_dir_file_name);
			holderView.lay_dir = (LinearLayout) convertView.findViewById(R.id.lay_dir);
			holderView.iv_arraw_right = (ImageView) convertView.findViewById(R.id.iv_arraw_right);
			holderView.iv_check = (ImageView) convertView.findViewById(R.id.iv_check);
			holderView.iv_video = (ImageView) convertView.findViewById(R.id.iv_video);
			holderView.gride_view = (MyGridView) convertView.findViewById(R.id.gride_view);

			DisplayMetrics dm = new DisplayMetrics();
			((Activity) currentContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
			int winWidth = dm.widthPixels;
			int imagewidth = currentContext.getResources().getDimensionPixelSize(R.dimen.grid_item_icon_width_with_padding);
			// Integer division, so for example 1080 px across with 270 px items gives 4 columns,
			// and any leftover width is unused.
			int columns = winWidth / imagewidth;
			Log.i("lujingang", "setNumColumns" + columns + "imagewidth=" + imagewidth + "imagewidth=" + imagewidth);
			holderView.gride_view.setNumColumns(columns);
			holderView.split_view = convertView.findViewById(R.id.split_view);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}

		// The whole row is rebound on every call, because recycled views keep the visibility,
		// image and listeners of their previous row.
		final File file = new File(fileList.get(position));
		final HolderView holderView2 = holderView;

		final String filePath = file.getAbsolutePath();
		Log.i("ChooseFile", file.getName());
		if (file.isDirectory()) {
			holderView.tv_file_info1.setVisibility(View.GONE);
			holderView.tv_file_info2.setVisibility(View.GONE);
			holderView.file_lay.setVisibility(View.GONE);
			holderView.lay_dir.setVisibility(View.VISIBLE);
			holderView.tv_dir_file_name.setText(file.getName());
			// The arrow points down only when the path is present in openedDirs.
			if (openedDirs.get(file.getAbsolutePath()) == null) {
				holderView.iv_arraw_right.setImageResource(R.mipmap.right_arrow);
			} else {
				holderView.iv_arraw_right.setImageResource(R.mipmap.arroe_down);
			}
		} else if (file.isFile()) {
			holderView.fileNameTextView.setText(file.getName());
			holderView.file_lay.setVisibility(View.VISIBLE);
			holderView.lay_dir.setVisibility(View.GONE);
			holderView.iv_video.setVisibility(View.GONE);
			// Resets the image first so a recycled row never shows another file's thumbnail while
			// its own loads.
			holderView.fileImageView.setImageResource(R.mipmap.black);
			if (chooseType == 0) {
				if (ChooseFileActivity.selectedPath.equals(file.getAbsolutePath())) {
					holderView.iv_check.setImageResource(R.mipmap.radio_btn_check);
				} else {
					holderView.iv_check.setImageResource(R.mipmap.radio_btn_no_check);
				}
			} else {
				if (ChooseFileActivity.selectedPathMap.get(file.getAbsolutePath()) != null) {
					holderView.iv_check.setImageResource(R.mipmap.iv_checked);
				} else {
					holderView.iv_check.setImageResource(R.mipmap.iv_no_checked);
				}
			}

			long last_modify = file.lastModified();
			long len = file.length();
			holderView.tv_file_info1.setText(FileUtils.getFileSize(len));
			holderView.tv_file_info2.setText(" " + LastSmart(last_modify));
			holderView.tv_file_info1.setVisibility(View.VISIBLE);
			holderView.tv_file_info2.setVisibility(View.VISIBLE);
			String temp = file.getName();
			// Takes the text after the last dot, lowercased, so "clip.MP4" gives "mp4"; a name
			// with no dot yields the whole name.
			final String fileEnds = temp.substring(temp.lastIndexOf(".") + 1).toLowerCase();
			if (fileEnds.equals("mp4") || fileEnds.equals("3gp") || fileEnds.equals("mpg") || fileEnds.equals("3gp")) {
				holderView.iv_video.setVisibility(View.VISIBLE);
				loadVideoImage(filePath, holderView.fileImageView, position);
			} else if (fileEnds.equals("jpg") || fileEnds.equals("gif") || fileEnds.equals("png") || fileEnds.equals("jpeg") || fileEnds.equals("bmp")) {
				int width = holderView.fileImageView.getLayoutParams().width;
				int height = holderView.fileImageView.getLayoutParams().height;
				Log.i("lujingang", "adapter w=" + width + "h=" + height);
				// The first picture row fixes the decode size for every later picture.
				if (imageSize == null) {
					imageSize = new ImageSize(width, height);
				}
				loadImage(filePath, holderView.fileImageView, position);
			} else {
				// Picks a MIME type and shows the icon of the first activity able to view it,
				// falling back to unknown_file_icon when none exists.
				String type = "";
				if (fileEnds.equals("m4a") || fileEnds.equals("mp3") || fileEnds.equals("mid") || fileEnds.equals("xmf") || fileEnds.equals("ogg") || fileEnds.equals("wav") || fileEnds.equals("aac")) {
					type = "audio/*";
				} else if (fileEnds.equals("3gp") || fileEnds.equals("mp4") || fileEnds.equals("mpg")) {
					type = "video/*";
				} else if (fileEnds.equals("jpg") || fileEnds.equals("gif") || fileEnds.equals("png") || fileEnds.equals("jpeg") || fileEnds.equals("bmp")) {
					type = "image/*";
				} else if (fileEnds.equals("apk")) {
					type = "application/vnd.android.package-archive";
				} else if (fileEnds.equals("ppt")) {
					type = "application/vnd.ms-powerpoint";
				} else if (fileEnds.equals("xls")) {
					type = "application/vnd.ms-excel";
				} else if (fileEnds.equals("doc")) {
					type = "application/msword";
				} else if (fileEnds.equals("pdf")) {
					type = "application/pdf";
				} else if (fileEnds.equals("chm")) {
					type = "application/x-chm";
				} else if (fileEnds.equals("txt")) {
					type = "text/plain";
				} else {
					type = "application/x-maker";
				}

				PackageManager packageManager = currentContext.getPackageManager();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The URI has an empty path, so only the type influences which activities match.
				intent.setDataAndType(Uri.fromParts("file", "", null), type);
				List<ResolveInfo> dataInfo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
				if (dataInfo != null && dataInfo.size() > 0) {
					Drawable drawAblewa = dataInfo.get(0).activityInfo.loadIcon(packageManager);
					holderView.fileImageView.setImageDrawable(drawAblewa);
				} else {
					holderView.fileImageView.setImageResource(R.drawable.unknown_file_icon);
				}
			}
		}

		// In inline mode every directory row rebuilds its grid adapter, which keeps imageAdapters
		// consistent with openedDirs after recycling.
		if (fileType == 0) {
			if (file.isDirectory()) {
				if (openedDirs.get(file.getAbsolutePath()) != null) {
					holderView.gride_view.setVisibility(View.VISIBLE);
					List<String> list = mapFiles.get(file.getAbsolutePath());
					List<String> temp = new ArrayList<String>();
					if (list != null) {
						try {
							// Sorts the shared mapFiles list in place; a comparator failure leaves
							// it unsorted.
							Collections.sort(list, comparator2);
						} catch (Exception e) {
						}
						for (int j = 0; j < list.size(); j++) {
							File file2 = new File(list.get(j));
							// Only readable, non-hidden, non-empty regular files are shown.
							if (file2.isFile() && !file2.isHidden() && file2.length() > 0 && file2.canRead()) {
								temp.add(list.get(j));
							}
						}
					}
					ImageGridViewAdapter adapter = new ImageGridViewAdapter(iconMap, currentContext, temp, chooseType, chooseFileListener);
					holderView.gride_view.setAdapter(adapter);
					holderView.gride_view.setOnItemClickListener(null);
					imageAdapters.put(file.getAbsolutePath(), adapter);
				} else {
					// Gives a closed directory an empty adapter with no listener, so a recycled
					// grid does not keep the previous row's items.
					holderView.gride_view.setVisibility(View.GONE);
					holderView.gride_view.setAdapter(new ImageGridViewAdapter(iconMap, currentContext, new ArrayList<String>(), chooseType, null));
					imageAdapters.remove(file.getAbsolutePath());
				}
			}
		}

		// The listeners capture this row's file, position and holder; they are replaced each time
		// the view is rebound.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				try {

					if (file.isDirectory()) {
						if (fileType == 0) {
							// Toggles the directory: closing clears and hides the grid and drops
							// its adapter, while opening marks it in openedDirs before building
							// the filtered grid.
							if (openedDirs.get(file.getAbsolutePath()) != null) {
								openedDirs.remove(file.getAbsolutePath());
								holderView2.gride_view.setAdapter(new ImageGridViewAdapter(iconMap, currentContext, new ArrayList<String>(), chooseType, null));
								holderView2.gride_view.setVisibility(View.GONE);
								imageAdapters.remove(file.getAbsolutePath());
							} else {
								List<String> list = mapFiles.get(file.getAbsolutePath());
								List<String> temp = new ArrayList<String>();
								openedDirs.put(file.getAbsolutePath(), "");
								if (list != null) {
									try {
										Collections.sort(list, comparator2);
									} catch (Exception e) {
									}
									for (int j = 0; j < list.size(); j++) {
										File file2 = new File(list.get(j));
										if (file2.isFile() && !file2.isHidden() && file2.length() > 0 && file2.canRead()) {
											temp.add(list.get(j));
										}
									}
								}
								holderView2.gride_view.setVisibility(View.VISIBLE);

								ImageGridViewAdapter adapter = new ImageGridViewAdapter(iconMap, currentContext, temp, chooseType, chooseFileListener);
								imageAdapters.put(file.getAbsolutePath(), adapter);
								holderView2.gride_view.setOnItemClickListener(null);
								holderView2.gride_view.setAdapter(adapter);
							}
							if (openedDirs.get(file.getAbsolutePath()) == null) {
								holderView2.iv_arraw_right.setImageResource(R.mipmap.right_arrow);
							} else {
								holderView2.iv_arraw_right.setImageResource(R.mipmap.arroe_down);
							}
						} else {
							// Collapsing in list mode removes, from the rows after this one, each
							// file whose path is one of the directory's children. If mapFiles has
							// no list for it, the exception is caught below, logged and a refresh
							// is run.
							if (openedDirs.get(file.getAbsolutePath()) != null) {
								List<String> list = mapFiles.get(file.getAbsolutePath());
								openedDirs.remove(file.getAbsolutePath());
								Map<String, String> containMap = new HashMap<String, String>();
								for (int j = 0; j < list.size(); j++) {
									containMap.put(list.get(j), "");
								}
								for (int i = position + 1; i < fileList.size(); i++) {
									File file2 = new File(fileList.get(i));
									if (file2.isFile() && !file2.isHidden() && file2.length() > 0 && file2.canRead()) {
										if (containMap.get(file2.getAbsolutePath()) != null) {
											// Steps the index back after a removal, so the row
											// that moved into slot i is checked too.
											fileList.remove(i);
											i--;
										}
									}
								}
								isClickItem = false;
								ChooseFileAdapter2.this.notifyDataSetChanged();
							} else {
								List<String> list = mapFiles.get(file.getAbsolutePath());
								openedDirs.put(file.getAbsolutePath(), "");
								if (list != null) {
									try {
										Collections.sort(list, comparator2);
									} catch (Exception e) {
									}
									// Expanding inserts the filtered children in sorted order
									// directly below the directory row.
									int insertIndex = position + 1;
									for (int j = 0; j < list.size(); j++) {
										File file2 = new File(list.get(j));
										if (file2.isFile() && !file2.isHidden() && file2.length() > 0 && file2.canRead()) {
											fileList.add(insertIndex++, list.get(j));
										}
									}
								}
								isClickItem = false;
								ChooseFileAdapter2.this.notifyDataSetChanged();
							}
						}

					} else {
						// Single mode replaces the selection. Multi mode toggles the path in
						// selectedPathMap and reports select or cancel to the listener.
						if (chooseType == 0) {
							ChooseFileActivity.selectedPath = fileList.get(position);
							chooseFileListener.ChooseFileListener(fileList.get(position));
						} else {
							if (ChooseFileActivity.selectedPathMap.get(fileList.get(position)) == null) {
								ChooseFileActivity.selectedPathMap.put(fileList.get(position), "");
								chooseFileListener.ChooseFileListener(fileList.get(position));
							} else {
								ChooseFileActivity.selectedPathMap.remove(fileList.get(position));
								chooseFileListener.cancelFileListener(fileList.get(position));
							}
						}

						isClickItem = false;
						ChooseFileAdapter2.this.notifyDataSetChanged();
					}
				} catch (Exception e) {
					// Logs the failure and refreshes, which may be deferred if the touch flag is
					// still set.
					MyLog.write("lujingang", "choosefileadapter2 error=" + e.toString());
					notifyDataSetChanged();
				}

				// Flushes any refresh that was deferred while this row was pressed.
				isClickItem = false;
				if (isNeedUpdateList) {
					ChooseFileAdapter2.this.notifyDataSetChanged();
				}
			}

		});

		// ACTION_DOWN holds refreshes back; ACTION_UP or ACTION_CANCEL releases them and runs a
		// pending one.
		convertView.setOnTouchListener(new android.view.View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("lujingang", "setOnTouchListener getAction=" + event.getAction());
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					isClickItem = true;
				} else {
					if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
						isClickItem = false;
						if (isNeedUpdateList) {
							ChooseFileAdapter2.this.notifyDataSetChanged();
						}
					}
				}
				// Returns false so the event still reaches the click listener.
				return false;
			}
		});

		return convertView;
	}

}
