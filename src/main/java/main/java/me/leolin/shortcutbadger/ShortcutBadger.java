package main.java.me.leolin.shortcutbadger;

import android.content.Context;

import me.leolin.shortcutbadger.ShortcutBadgeException;

/**
 * The app's badge entry point: shows count on the launcher icon (0 clears it) through the
 * me.leolin ShortcutBadger library, which picks the launcher-specific way. Throws
 * ShortcutBadgeException when the launcher has no badge support or the update fails.
 */
public final class ShortcutBadger {

	private ShortcutBadger() {
	}

	public static void setBadge(Context context, int count) throws ShortcutBadgeException {
		me.leolin.shortcutbadger.ShortcutBadger.applyCountOrThrow(context, count);
	}
}
