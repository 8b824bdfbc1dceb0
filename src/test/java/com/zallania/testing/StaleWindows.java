package com.zallania.testing;

import android.view.View;
import android.view.ViewRootImpl;
import android.view.WindowManagerGlobal;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Host fix: the tests share one process, where a device would start the app afresh. Windows a previous test left open
 * (and the layout passes the app's threads asked of them after it ended) are closed before the next test's application
 * starts, as they would be with the old process gone.
 */
public class StaleWindows implements TestEnvironmentLifecyclePlugin {

	/** Earlier tests' window managers: Robolectric's reset hands each test a new one; the old windows stay in theirs. */
	private static final Set<WindowManagerGlobal> EARLIER = Collections.newSetFromMap(new WeakHashMap<>());

	@Override
	public void onSetupApplicationState() {
		// an earlier test's window still counting a layout pass whose barrier the looper reset dropped threw on a stray dismiss;
		// one that a stray message relaid out ran its screen's layout listeners before this test's application existed: it is stopped
		try {
			Field roots = WindowManagerGlobal.class.getDeclaredField("mRoots");
			Field scheduled = ViewRootImpl.class.getDeclaredField("mTraversalScheduled");
			Field stopped = ViewRootImpl.class.getDeclaredField("mStopped");
			roots.setAccessible(true);
			scheduled.setAccessible(true);
			stopped.setAccessible(true);
			for (WindowManagerGlobal earlier : EARLIER) {
				for (Object root : new ArrayList<Object>((List<?>) roots.get(earlier))) {
					scheduled.setBoolean(root, false);
					stopped.setBoolean(root, true);
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		EARLIER.add(windows);
		for (String name : windows.getViewRootNames()) {
			View root = windows.getRootView(name);
			if (root != null) {
				try {
					windows.removeView(root, true);
				} catch (RuntimeException e) {
					// a window of a finished test that can't be closed any more is gone already
				}
			}
		}
	}
}
