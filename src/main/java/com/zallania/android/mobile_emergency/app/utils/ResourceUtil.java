/*
 * Resolves resource ids by name at runtime through `getIdentifier`, searching only the calling
 * context's own package; each method differs only in the resource type string, and each returns 0
 * when no resource of that name and type exists.
 */
package com.zallania.android.mobile_emergency.app.utils;

import android.content.Context;

public class ResourceUtil {

	public static int getLayoutId(Context context, String name) {
		return context.getResources().getIdentifier(name, "layout", context.getPackageName());
	}

	public static int getStringId(Context context, String name) {
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}
	public static int getDrawableId(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
	public static int getStyleId(Context context, String name) {
		return context.getResources().getIdentifier(name, "style", context.getPackageName());
	}

	public static int getAnimId(Context context, String name) {
		return context.getResources().getIdentifier(name, "anim", context.getPackageName());
	}

	/**
	 * The type "id" finds view ids declared in layouts, not resources of other types with the same
	 * name.
	 */
	public static int getId(Context context, String name) {
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}
	
	public static int getRawId(Context context, String name) {
		return context.getResources().getIdentifier(name, "raw", context.getPackageName());
	}
}
