package com.zallania.android.mobile_emergency.app.handler.task;

public class MsgKey {
}
