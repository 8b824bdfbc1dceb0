package com.zallania.testing;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TabWidget;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Host fix: Robolectric's own shadows of TabActivity, TabHost and TabSpec replace Android's tabs with a record of the calls
 * (getTabHost() hands out a new, unset TabHost; addTab() hangs the indicator on the TabHost and starts no content). On a
 * device the real classes run; these shadows let them run here too, with the embedded screens started by Robolectric.
 */
public final class TabHostShadows {

	private TabHostShadows() {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {
		@RealObject
		private TabActivity real;

		@Implementation
		protected TabHost getTabHost() {
			return reflector(TabActivityReflector.class, real).getTabHost();
		}

		@Implementation
		protected TabWidget getTabWidget() {
			return reflector(TabActivityReflector.class, real).getTabWidget();
		}
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
		@RealObject
		private TabHost real;

		private TabHostReflector direct() {
			return reflector(TabHostReflector.class, real);
		}

		@Implementation
		protected TabHost.TabSpec newTabSpec(String tag) {
			return direct().newTabSpec(tag);
		}

		@Implementation
		protected void addTab(TabHost.TabSpec spec) {
			direct().addTab(spec);
		}

		@Implementation
		protected void setCurrentTab(int index) {
			direct().setCurrentTab(index);
		}

		@Implementation
		protected void setCurrentTabByTag(String tag) {
			direct().setCurrentTabByTag(tag);
		}

		@Implementation
		protected int getCurrentTab() {
			return direct().getCurrentTab();
		}

		@Implementation
		protected String getCurrentTabTag() {
			return direct().getCurrentTabTag();
		}

		@Implementation
		protected void setOnTabChangedListener(TabHost.OnTabChangeListener l) {
			direct().setOnTabChangedListener(l);
		}

		@Implementation
		protected View getCurrentView() {
			return direct().getCurrentView();
		}

		@Implementation
		protected TabWidget getTabWidget() {
			return direct().getTabWidget();
		}
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
		@RealObject
		private TabHost.TabSpec real;

		private TabSpecReflector direct() {
			return reflector(TabSpecReflector.class, real);
		}

		@Implementation
		protected String getTag() {
			return direct().getTag();
		}

		@Implementation
		protected TabHost.TabSpec setIndicator(View view) {
			return direct().setIndicator(view);
		}

		@Implementation
		protected TabHost.TabSpec setIndicator(CharSequence label) {
			return direct().setIndicator(label);
		}

		@Implementation
		protected TabHost.TabSpec setIndicator(CharSequence label, Drawable icon) {
			return direct().setIndicator(label, icon);
		}

		@Implementation
		protected TabHost.TabSpec setContent(Intent intent) {
			return direct().setContent(intent);
		}

		@Implementation
		protected TabHost.TabSpec setContent(TabHost.TabContentFactory factory) {
			return direct().setContent(factory);
		}

		@Implementation
		protected TabHost.TabSpec setContent(int viewId) {
			return direct().setContent(viewId);
		}
	}

	/** The screens an ActivityGroup embeds (a TabHost's intent content): Robolectric has no ActivityThread to start them. */
	@Implements(LocalActivityManager.class)
	public static class HostedLocalActivityManager {
		private final Map<String, ActivityController<? extends Activity>> started = new LinkedHashMap<>();
		private String current;

		@Implementation
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			ActivityController<? extends Activity> c = started.get(id);
			if (c == null) {
				Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				// created, started and resumed like an embedded screen: its window goes into the host's content, not to the window manager
				c = Robolectric.buildActivity(cls, intent).create().start().postCreate(null).resume();
				started.put(id, c);
			}
			current = id;
			return c.get().getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return current == null ? null : started.get(current).get();
		}

		@Implementation
		protected String getCurrentId() {
			return current;
		}

		@Implementation
		protected Activity getActivity(String id) {
			ActivityController<? extends Activity> c = started.get(id);
			return c == null ? null : c.get();
		}

		@Implementation
		protected Window destroyActivity(String id, boolean finish) {
			ActivityController<? extends Activity> c = started.remove(id);
			if (c == null) {
				return null;
			}
			if (id.equals(current)) {
				current = null;
			}
			c.pause().stop().destroy();
			return c.get().getWindow();
		}
	}

	@ForType(TabActivity.class)
	interface TabActivityReflector {
		@Direct
		TabHost getTabHost();

		@Direct
		TabWidget getTabWidget();
	}

	@ForType(TabHost.class)
	interface TabHostReflector {
		@Direct
		TabHost.TabSpec newTabSpec(String tag);

		@Direct
		void addTab(TabHost.TabSpec spec);

		@Direct
		void setCurrentTab(int index);

		@Direct
		void setCurrentTabByTag(String tag);

		@Direct
		int getCurrentTab();

		@Direct
		String getCurrentTabTag();

		@Direct
		void setOnTabChangedListener(TabHost.OnTabChangeListener l);

		@Direct
		View getCurrentView();

		@Direct
		TabWidget getTabWidget();
	}

	@ForType(TabHost.TabSpec.class)
	interface TabSpecReflector {
		@Direct
		String getTag();

		@Direct
		TabHost.TabSpec setIndicator(View view);

		@Direct
		TabHost.TabSpec setIndicator(CharSequence label);

		@Direct
		TabHost.TabSpec setIndicator(CharSequence label, Drawable icon);

		@Direct
		TabHost.TabSpec setContent(Intent intent);

		@Direct
		TabHost.TabSpec setContent(TabHost.TabContentFactory factory);

		@Direct
		TabHost.TabSpec setContent(int viewId);
	}
}
