/*
 * Declares a class with no fields or methods, so it holds no state and performs nothing.
 */
package com.zallania.android.mobile_emergency.app.handler;

public class CallMsgHandler {
}
