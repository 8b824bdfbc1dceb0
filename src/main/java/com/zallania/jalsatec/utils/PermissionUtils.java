package com.zallania.jalsatec.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/** Runtime permission helpers. */
public class PermissionUtils {

	/**
	 * True when every permission is granted. Otherwise asks for the missing ones with
	 * requestCode (the answer arrives in onRequestPermissionsResult) and returns false.
	 */
	public static boolean checkAndApplyfPermissionActivity(Activity activity, String[] permissions,
			int requestCode) {
		String[] denied = checkPermissions(activity, permissions);
		if (denied.length == 0) {
			return true;
		}
		activity.requestPermissions(denied, requestCode);
		return false;
	}

	/** The permissions of the list that are not granted. */
	public static String[] checkPermissions(Activity activity, String[] permissions) {
		List<String> denied = new ArrayList<String>();
		for (String permission : permissions) {
			if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				denied.add(permission);
			}
		}
		return denied.toArray(new String[denied.size()]);
	}

	/** True when every result of onRequestPermissionsResult is a grant. */
	public static boolean checkPermission(int[] grantResults) {
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}
}
