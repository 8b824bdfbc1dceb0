package com.zallania.android.mobile_emergency.app.activity.sortlistview;

public class SortModel {
}
