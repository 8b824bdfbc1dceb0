/*
 * Handles connectivity change broadcasts by sorting the active network into Wi-Fi, mobile or none.
 * With no network it sets Constants.isOffline to true. In both cases it sends code 20 to
 * BusinessMainActivity's handler when Constants.mContext is that activity. It then calls
 * setPreferredNetwork with 0, which, when both Wi-Fi and mobile are connected, prefers mobile and
 * disconnects Wi-Fi.
 */
package com.zallania.android.mobile_emergency.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.jalsatec.utils.Constants;

/**
 * 监听网络情况的广播接收者
 * 包括WIFI,数据流量以及切到至飞行模式
 * 
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {
    private static int net = -2;
    public static boolean isNetConnected = false;
    public static boolean reLogin = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        int currentNet = 0; // 1:wifi,2:mobile, 0:no net or other;
        if (activeNetInfo != null) {
            int type = activeNetInfo.getType();
            if (type == ConnectivityManager.TYPE_MOBILE) {
                currentNet = 2;
            } else if (type == ConnectivityManager.TYPE_WIFI) {
                currentNet = 1;
            } else {
                currentNet = 0;
            }
        } else {
            currentNet = 0;
        }
        if (currentNet <= 0) { // no net
            Constants.isOffline = true;

            // The offline path and the changed path send the same code 20; only the offline path
            // also sets Constants.isOffline.
            if (Constants.mContext != null
                    && Constants.mContext instanceof BusinessMainActivity) {
                if (BusinessMainActivity.handler != null) {
                    BusinessMainActivity.handler
                            .sendEmptyMessage(20);
                }
            }
        } else {
            // net changed
            if (Constants.mContext != null
                    && Constants.mContext instanceof BusinessMainActivity
                    && BusinessMainActivity.handler != null) {
                BusinessMainActivity.handler
                        .sendEmptyMessage(20);
            }
        }

        // Always called with 0, so each connectivity change asks for mobile to be preferred.
        setPreferredNetwork(0, context);
    }

    /**
     * type 0 prefers mobile and type 1 prefers Wi-Fi; any other value sets no preference.
     */
    public void setPreferredNetwork(int type, Context context) {
        ConnectivityManager conMan = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // 没有移动网络或WIFI的设备上为null
        if (mobileInfo == null || wifiInfo == null) {
            return;
        }
        NetworkInfo.State mobile = mobileInfo.getState();
        NetworkInfo.State wifi = wifiInfo.getState();
        conMan.getAllNetworkInfo();
        Log.i("appdebug", "networkInfos1 mobileState=" + mobile.toString()
                + "wifiState=" + wifi);
        // Acts only when both networks report CONNECTED; with only one connected, nothing changes.
        if (wifi == NetworkInfo.State.CONNECTED
                && mobile == NetworkInfo.State.CONNECTED) {
            if (type == 0) {
                conMan.setNetworkPreference(ConnectivityManager.TYPE_MOBILE);
            } else if (type == 1) {
                conMan.setNetworkPreference(ConnectivityManager.TYPE_WIFI);
            }
            WifiManager manager = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            // Disconnecting Wi-Fi leaves mobile as the active link; this step runs whatever type
            // value was passed.
            manager.disconnect();
        }
    }
}
