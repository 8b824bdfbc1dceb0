/*
 * Keeps one shared MsgProxy and a flag string in static fields; init swaps in a fresh MsgProxy.
 */
package com.zallania.sipjni;

import com.jalsatec.android.libs.msgproxy.MsgProxy;

public class JniConfig {
    public static MsgProxy jniUtil = new MsgProxy();
    public static String flag = "";

    public static void init() {
        jniUtil = new MsgProxy();
    }
}
