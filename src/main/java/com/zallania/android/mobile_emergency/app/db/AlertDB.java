/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.zallania.android.mobile_emergency.app.db;

public class AlertDB {}
