package badger;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Launcher badge helpers. The launcher-specific badge work is the me.leolin ShortcutBadger
 * library's.
 */
public class BadgeUtil {

	/** Package name of the default home launcher, or null when none resolves. */
	public static String getLauncherName(Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		if (resolveInfo == null || resolveInfo.activityInfo == null) {
			return null;
		}
		return resolveInfo.activityInfo.packageName;
	}

	/**
	 * Sets the launcher badge to count (0 clears it). With a notification, the count rides on it
	 * (launchers such as MIUI take the badge from the notification) and it is posted under
	 * notifyId; without one only the badge changes. thisNotifyCount is the part of count that this
	 * notification brings; the badge always shows the total.
	 */
	public static void sendBadgeNotification(Notification notification, int notifyId, Context context,
			int thisNotifyCount, int count) {
		if (count < 0) {
			count = 0;
		}
		if (notification != null) {
			ShortcutBadger.applyNotification(context, notification, count);
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(notifyId, notification);
		} else {
			ShortcutBadger.applyCount(context, count);
		}
	}
}
