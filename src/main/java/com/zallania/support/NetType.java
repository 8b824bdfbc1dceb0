/*
 * Classifies the device's active connection into local codes: none 0, WiFi 1, 3G 2, unknown 4, 4G
 * 5, 2G 6. getNetType asks ConnectivityManager for the active NetworkInfo, checks its type, and
 * for mobile links maps the telephony subtype through a switch. Each classified branch stores the
 * code in the static netType before returning it, so other code can read the last result without a
 * Context.
 */
package com.zallania.support;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.zallania.log.MyLog;

public class NetType {

	/**
	 * Static, so it is shared by every instance and keeps the last computed code; it reads 0 (no
	 * network) before the first call.
	 */
	public static int netType;
	public static final int type_unknow = 4;//未知网络
	private static final int type_no = 0;//没有网络
	private static final int type_wifi = 1;//WiFi
	private static final int type_2g = 6;//2G GPRS,EDGE
	private static final int type_3g = 2;//3G WCDMA,HSDPA,HSUPA,HSPA,UMTS,EVDO_0,EVDO_A,EVDO_B,HSPAP
	private static final int type_4g = 5;//4G LTE

	//判断设备当前网络类型
	public int getNetType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null result means no active connection, reported as type_no (0).
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info == null) {
			netType = type_no;
			return netType;
		}
		// 判断网络类型
		int type = info.getType();
		// 如果是wifi
		if (type == ConnectivityManager.TYPE_WIFI) {
			netType = type_wifi;
			return netType;
		}
		// 如果是移动网络
		else if (type == ConnectivityManager.TYPE_MOBILE) {
			// 移动网络类型
			int subType =info.getSubtype();
			// Logs the numeric subtype and its name before the switch, so unmapped subtypes can be
			// seen in the log.
			MyLog.write("lujingang", "subType="+subType+"subTypeName="+info.getSubtypeName());
			switch (subType) {
				case TelephonyManager.NETWORK_TYPE_GPRS: //2G
					netType = type_2g;
					return netType;
				case TelephonyManager.NETWORK_TYPE_CDMA: //2G
					netType = type_2g;
					return netType;
				case TelephonyManager.NETWORK_TYPE_EDGE: //2G
					netType = type_2g;
					return netType;
				case TelephonyManager.NETWORK_TYPE_1xRTT: //2G
					netType = type_2g;
					return netType;
				case TelephonyManager.NETWORK_TYPE_IDEN: //2G
					netType = type_2g;
					return netType;
				case TelephonyManager.NETWORK_TYPE_UMTS: //3G
					netType = type_3g;
					return netType;
				case TelephonyManager.NETWORK_TYPE_EVDO_0: //3G
					netType = type_3g;
					return netType;
				case TelephonyManager.NETWORK_TYPE_EVDO_A: //3G
					netType = type_3g;
					return netType;
				case TelephonyManager.NETWORK_TYPE_HSDPA: //3G
					netType = type_3g;
					return netType;
				case TelephonyManager.NETWORK_TYPE_HSUPA: //3G
					netType = type_3g;
					return netType;
				case TelephonyManager.NETWORK_TYPE_HSPA: //3G
					netType = type_3g;
					return netType;
				case TelephonyManager.NETWORK_TYPE_EVDO_B: //3G
					netType = type_3g;
					return netType;
				case TelephonyManager.NETWORK_TYPE_EHRPD: //3G
					netType = type_3g;
					return netType;
				case TelephonyManager.NETWORK_TYPE_HSPAP: //3G
					netType = type_3g;
					return netType;
				case TelephonyManager.NETWORK_TYPE_LTE: //4G
					netType = type_4g;
					return netType;
				// UNKNOWN and every subtype not listed above map to type_unknow (4).
				case TelephonyManager.NETWORK_TYPE_UNKNOWN: //未知网络
				default: //未知
					netType = type_unknow;
					return netType;
			}
		}
		// Reached only for connection types other than WiFi and mobile; netType is not reassigned,
		// so the previous result is returned, or 0 if none was ever computed.
		return netType;
	}

}
