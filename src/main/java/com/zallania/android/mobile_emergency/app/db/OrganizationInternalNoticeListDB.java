/*
 * Declares a class holding only a DBHelper field, with nothing that sets or reads it.
 */
package com.zallania.android.mobile_emergency.app.db;

public class OrganizationInternalNoticeListDB {
    private DBHelper helper;
}
