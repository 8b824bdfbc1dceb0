/*
 * Stand-in for Google Play services' availability check. The stand-ins of maps and location in
 * this folder take the place of the Play services host program, so they are always available.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

	/** Status of a usable Play services. */
	private static final int SUCCESS = 0;

	public static int isGooglePlayServicesAvailable(Context context) {
		return SUCCESS;
	}

	/** Any status other than success is one the user could fix (install, update, enable). */
	public static boolean isUserRecoverableError(int errorCode) {
		return errorCode != SUCCESS;
	}
}
