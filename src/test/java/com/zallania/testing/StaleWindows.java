package com.zallania.testing;

import android.view.View;
import android.view.WindowManagerGlobal;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Host fix: the tests share one process, where a device would start the app afresh. Windows a previous test left open
 * (and the layout passes the app's threads asked of them after it ended) are closed before the next test's application
 * starts, as they would be with the old process gone.
 */
public class StaleWindows implements TestEnvironmentLifecyclePlugin {

	@Override
	public void onSetupApplicationState() {
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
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
