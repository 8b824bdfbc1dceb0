/*
 * Reduces the device's active connection to a code: 0 for none, 1 for Wi-Fi, 2 for mobile. Each
 * call also stores that code in a static field shared across instances.
 */
package com.zallania.android.mobile_emergency.app.handler;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetType {


    public int getNetType(Context context) {


        ConnectivityManager cm = (ConnectivityManager)context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        if (netInfo == null)
        {
            // With no active network the code is 0.
            netType = type_no;
            return  netType;
        }

        int nType = netInfo.getType();
        // Starting from 0 means connection types other than mobile and Wi-Fi also give 0.
        netType = type_no;
        if (nType == cm.TYPE_MOBILE)
        {
            netType = type_3g;
        }

        if (nType == cm.TYPE_WIFI)
        {
            netType = type_wifi;
        }

        return  netType;

    }


    /**
     * Holds the result of the latest getNetType call; reads before any call see 0.
     */
    public static int netType;


    private static final int type_no = 0;

    private static final int type_wifi = 1;

    private static final int type_3g = 2;

}
