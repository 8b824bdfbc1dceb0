/*
 * Sets up app-wide state at process start: the storage directory stored in Constants, push
 * messaging, the crash handler (which also uploads earlier reports), a shared image loader with
 * default display options, and broadcast receivers on Android N and later. It keeps a static
 * instance and a static count of started activities. Lifecycle callbacks update that count, and
 * whenever it crosses zero they flip BackGroundService.isBackGround and post a message to that
 * service's handler if one exists. Receivers registered here are released in onTerminate.
 */
package com.zallania.android.mobile_emergency.app.catchexception;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.broadcastreceiver.ConnectionChangeReceiver;
import com.zallania.jalsatec.broadcastreceiver.KickOffReceiver;
import com.zallania.jalsatec.broadcastreceiver.MyVolumeReceiver;
import com.zallania.jalsatec.safe2speakup_fcm.FcmPush;
import com.zallania.jalsatec.service.BackGroundService;
import com.zallania.jalsatec.utils.Constants;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;

public class CrashApplication extends MultiDexApplication {
	/**
	 * Assigned partway through onCreate, so getInstance returns null until then.
	 */
	public static CrashApplication mInstance;

	public static CrashApplication getInstance() {
		return mInstance;
	}
	
	/**
	 * AsyncLoadImage reads both, so they must be set in onCreate before it is called.
	 */
	ImageSize imageSize;
	DisplayImageOptions options;
	
	@Override
	public void onCreate() {
		super.onCreate();
		Constants.jalsatecDir = getExternalFilesDir(null).getAbsolutePath();
		FcmPush.init(this);
		// Install the crash handler and upload earlier reports
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
		crashHandler.sendPreviousReportsToServer();
		mInstance = this;
		// The shared ImageLoader must be initialised before AsyncLoadImage uses
		// ImageLoader.getInstance().
		initImageLoader(getApplicationContext());
		imageSize = new ImageSize(200, 100);
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.image_empty)
				.showImageOnFail(R.drawable.image_error)
				.resetViewBeforeLoading(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300))
				.build();
		
		initRegistMyBroadcast();
		MultiDex.install(this);

		// Only the started and stopped callbacks change activityCount. The resumed callback just
		// logs, and the rest do nothing.
		registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

			@Override
			public void onActivityStopped(Activity activity) {
				// The count is decremented before the check, so the last started activity stopping
				// takes it from 1 to 0 and posts message 8.
				activityCount--;
				Log.i("lujingang", "ActivityLifecycleCallbacks onStopped="
						+ activityCount);
				if (activityCount == 0) {

					// is background.
					BackGroundService.isBackGround = true;
					if (BackGroundService.backgroundHandler != null) {
						BackGroundService.backgroundHandler
								.sendEmptyMessage(8);
					}
				}
			}

			@Override
			public void onActivityStarted(Activity activity) {
				// The count is checked before the increment, so only the first activity to start
				// from a zero count posts message 9. Example: A starts (0 to 1, message 9), B
				// starts (1 to 2), A stops (2 to 1, no message).
				if (activityCount == 0) {
					// is foreground
					BackGroundService.isBackGround = false;
					if (BackGroundService.backgroundHandler != null) {
						BackGroundService.backgroundHandler
								.sendEmptyMessage(9);
					}
				}
				activityCount++;
				Log.i("lujingang", "ActivityLifecycleCallbacks onStarted="
						+ activityCount);
			}

			@Override
			public void onActivityResumed(Activity activity) {
				Log.i("lujingang", "ActivityLifecycleCallbacks onResumed");
			}

			@Override
			public void onActivityPaused(Activity activity) {

			}

			@Override
			public void onActivitySaveInstanceState(Activity activity,
					Bundle outState) {

			}

			@Override
			public void onActivityDestroyed(Activity activity) {

			}

			@Override
			public void onActivityCreated(Activity activity,
					Bundle savedInstanceState) {

			}

		});
	}

	/**
	 * Shared by the lifecycle callbacks and isApplicationRunningBackground. Those callbacks run on
	 * the main thread.
	 */
	public static int activityCount = 0;

	/**
	 * The application counts as running in the background while no activity is started.
	 */
	public static boolean isApplicationRunningBackground() {
		// A count of zero or less counts as background, so this returns true before the first
		// activity starts.
		if (activityCount <= 0) {

			return true;
		}
		return false;
	}

	ConnectionChangeReceiver connectionChangeReceiver;
	MyVolumeReceiver mVolumeReceiver;
	KickOffReceiver kickOffReceiver;

	public void initRegistMyBroadcast() {
		// Below Android N nothing is registered here. Each receiver is created once. A failed
		// registration is ignored, and because its field is already set, a later call does not try
		// that receiver again.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			try {
				if (connectionChangeReceiver == null) {
					IntentFilter intentFilter = new IntentFilter();
					intentFilter
							.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
					connectionChangeReceiver = new ConnectionChangeReceiver();
					registerReceiver(connectionChangeReceiver, intentFilter);
				}
			} catch (Exception e) {
			}

			try {
				if (mVolumeReceiver == null) {
					mVolumeReceiver = new MyVolumeReceiver();
					IntentFilter volumeFilter = new IntentFilter();
					volumeFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
					registerReceiver(mVolumeReceiver, volumeFilter);
				}
			} catch (Exception e) {
			}
			try {
				if (kickOffReceiver == null) {
					kickOffReceiver = new KickOffReceiver();
					IntentFilter kickOffBoradcastFilter = new IntentFilter();
					kickOffBoradcastFilter
							.addAction("com.zallania.jalsatec.broadcastreceiver.safe2SpeakUP_exit");
					registerReceiver(kickOffReceiver, kickOffBoradcastFilter);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Each unregister has its own try, so a receiver that unregisterReceiver rejects as not
	 * registered does not stop the others from being released.
	 */
	public void unRegisterBroadcast() {
		try {
			if (connectionChangeReceiver != null) {
				unregisterReceiver(connectionChangeReceiver);
			}
		} catch (Exception e) {
		}
		try {
			if (mVolumeReceiver != null) {
				unregisterReceiver(mVolumeReceiver);
			}
		} catch (Exception e) {
		}
		try {
			if (kickOffReceiver != null) {
				unregisterReceiver(kickOffReceiver);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onTerminate() {
		Log.i("lujingang", "onTerminate");
		unRegisterBroadcast();
		super.onTerminate();
	}

	/**
	 * The disk cache lives under JalsaTec/cache on external storage and is created if missing. It
	 * has no size limit. WeakMemoryCache lets the GC drop bitmaps. LIFO order loads the most
	 * recently requested images first.
	 */
	public static void initImageLoader(Context context) {
		File cacheDir = null;

		cacheDir = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + File.separator + "JalsaTec/cache");
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		// This gives three worker threads at priority 3 (NORM_PRIORITY 5 minus 2). Only one
		// decoded size per URI is kept in memory, and disk cache files are named by the MD5 of the
		// URI.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.memoryCache(new WeakMemoryCache())
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.discCache(new UnlimitedDiscCache(cacheDir))
				.writeDebugLogs()
				.build();
		ImageLoader.getInstance().init(config);
	
	}
	/**
	 * Preloads the image into the loader's caches at 200 by 100 using the onCreate options, with
	 * no listener. It is synchronized on the application instance.
	 */
	public synchronized void AsyncLoadImage(String iconUrl) {

			ImageLoader.getInstance().loadImage(iconUrl, imageSize, options,
					null);

	}
}
