package com.zallania.jalsatec.headsup;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows HeadsUp banners in a window over the top of the screen (one per id; a new one with the
 * same id replaces the old) and posts their status-bar notifications. Touching a banner sends its
 * content intent and closes it; a non-sticky banner closes after a few seconds.
 */
public class HeadsUpManager {
	private static final long SHOW_TIME = 5000;
	private static HeadsUpManager manager;

	private final Context context;
	private final WindowManager windowManager;
	private final NotificationManager notificationManager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final SparseArray<View> banners = new SparseArray<View>();

	private HeadsUpManager(Context context) {
		this.context = context.getApplicationContext();
		windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
		notificationManager = (NotificationManager) this.context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public static synchronized HeadsUpManager getInstant(Context context) {
		if (manager == null) {
			manager = new HeadsUpManager(context);
		}
		return manager;
	}

	public void notify(final int code, final HeadsUp headsUp) {
		headsUp.setCode(code);
		if (headsUp.isActivateStatusBar() && headsUp.getNotification() != null) {
			notificationManager.notify(code, headsUp.getNotification());
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				removeBanner(code);
				showBanner(headsUp);
			}
		});
	}

	public void cancel(final int code) {
		notificationManager.cancel(code);
		handler.post(new Runnable() {
			@Override
			public void run() {
				removeBanner(code);
			}
		});
	}

	public void cancelAll() {
		notificationManager.cancelAll();
		handler.post(new Runnable() {
			@Override
			public void run() {
				while (banners.size() > 0) {
					removeBanner(banners.keyAt(0));
				}
			}
		});
	}

	private void showBanner(final HeadsUp headsUp) {
		LinearLayout banner = new LinearLayout(context);
		banner.setOrientation(LinearLayout.HORIZONTAL);
		banner.setGravity(Gravity.CENTER_VERTICAL);
		banner.setBackgroundColor(Color.argb(240, 40, 40, 40));
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		banner.setPadding(pad, pad, pad, pad);
		if (headsUp.getIcon() != 0) {
			ImageView icon = new ImageView(context);
			icon.setImageResource(headsUp.getIcon());
			banner.addView(icon);
		}
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setPadding(pad, 0, 0, 0);
		TextView title = new TextView(context);
		title.setTextColor(Color.WHITE);
		title.setText(headsUp.getTitleStr());
		TextView msg = new TextView(context);
		msg.setTextColor(Color.LTGRAY);
		msg.setText(headsUp.getMsgStr());
		texts.addView(title);
		texts.addView(msg);
		banner.addView(texts);
		final int code = headsUp.getCode();
		banner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PendingIntent intent = headsUp.getContentIntent();
				if (intent != null) {
					try {
						intent.send();
					} catch (PendingIntent.CanceledException e) {
					}
				}
				cancel(code);
			}
		});

		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_PHONE;
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		params.format = PixelFormat.TRANSLUCENT;
		params.gravity = Gravity.TOP;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		try {
			windowManager.addView(banner, params);
		} catch (RuntimeException e) {
			// no overlay permission: the status-bar notification is all that shows
			return;
		}
		banners.put(code, banner);
		if (!headsUp.isSticky()) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (banners.get(code) == banner) {
						removeBanner(code);
					}
				}
			}, SHOW_TIME);
		}
	}

	private void removeBanner(int code) {
		View banner = banners.get(code);
		if (banner != null) {
			banners.remove(code);
			try {
				windowManager.removeView(banner);
			} catch (RuntimeException e) {
			}
		}
	}
}
