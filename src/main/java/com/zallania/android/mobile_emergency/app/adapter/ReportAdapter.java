/*
 * Declares an empty adapter class with no fields or methods.
 */
package com.zallania.android.mobile_emergency.app.adapter;

public class ReportAdapter {

}
