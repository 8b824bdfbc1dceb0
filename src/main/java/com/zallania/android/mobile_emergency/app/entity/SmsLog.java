package com.zallania.android.mobile_emergency.app.entity;

public class SmsLog {
}
