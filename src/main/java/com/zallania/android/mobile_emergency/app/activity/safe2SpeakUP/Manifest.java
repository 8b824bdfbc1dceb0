/*
 * Defines permission name strings as constants: one platform permission and one permission named
 * under this app's package.
 */
package com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP;

public final class Manifest {

    public static final class permission {
        public static final String INTERACT_ACROSS_USERS_FULL =
                "android.permission.INTERACT_ACROSS_USERS_FULL";
        public static final String C2D_MESSAGE =
                "com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.permission.C2D_MESSAGE";
    }
}
