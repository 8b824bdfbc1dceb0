package com.zallania.jalsatec.headsup;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

/**
 * A heads-up notification: the banner HeadsUpManager floats over the top of the screen, plus the
 * status-bar notification it also posts when activateStatusBar is set. Sticky banners stay until
 * touched; the others close by themselves.
 */
public class HeadsUp {
	private Notification notification;
	private CharSequence titleStr;
	private CharSequence msgStr;
	private int icon;
	private PendingIntent contentIntent;
	private boolean sticky = false;
	private boolean activateStatusBar = true;
	private int code;

	private HeadsUp() {
	}

	public void setSticky(boolean sticky) {
		this.sticky = sticky;
	}

	public void setActivateStatusBar(boolean activateStatusBar) {
		this.activateStatusBar = activateStatusBar;
	}

	boolean isSticky() {
		return sticky;
	}

	boolean isActivateStatusBar() {
		return activateStatusBar;
	}

	Notification getNotification() {
		return notification;
	}

	CharSequence getTitleStr() {
		return titleStr;
	}

	CharSequence getMsgStr() {
		return msgStr;
	}

	int getIcon() {
		return icon;
	}

	PendingIntent getContentIntent() {
		return contentIntent;
	}

	int getCode() {
		return code;
	}

	void setCode(int code) {
		this.code = code;
	}

	/** Notification.Builder that also remembers what the banner shows. */
	public static class Builder extends Notification.Builder {
		private final HeadsUp headsUp;

		public Builder(Context context) {
			super(context);
			headsUp = new HeadsUp();
		}

		@Override
		public Builder setSmallIcon(int icon) {
			headsUp.icon = icon;
			super.setSmallIcon(icon);
			return this;
		}

		@Override
		public Builder setContentTitle(CharSequence title) {
			headsUp.titleStr = title;
			super.setContentTitle(title);
			return this;
		}

		@Override
		public Builder setContentText(CharSequence text) {
			headsUp.msgStr = text;
			super.setContentText(text);
			return this;
		}

		@Override
		public Builder setContentIntent(PendingIntent intent) {
			headsUp.contentIntent = intent;
			super.setContentIntent(intent);
			return this;
		}

		@Override
		public Builder setDefaults(int defaults) {
			super.setDefaults(defaults);
			return this;
		}

		@Override
		public Builder setLights(int argb, int onMs, int offMs) {
			super.setLights(argb, onMs, offMs);
			return this;
		}

		@Override
		public Builder setTicker(CharSequence tickerText) {
			super.setTicker(tickerText);
			return this;
		}

		@Override
		public Builder setWhen(long when) {
			super.setWhen(when);
			return this;
		}

		public HeadsUp buildHeadUp() {
			headsUp.notification = build();
			return headsUp;
		}
	}
}
