package com.zallania.android.mobile_emergency.app.handler;

import android.content.Context;

/**
 * Network checks made before signing in.
 */
public class LoginSIP {

	/**
	 * Current access network: 0 none, 1 Wi-Fi, 2 mobile (NetType codes). The value is also kept in
	 * NetType.netType.
	 */
	public static int getAPNType(Context context) {
		return new NetType().getNetType(context);
	}
}
