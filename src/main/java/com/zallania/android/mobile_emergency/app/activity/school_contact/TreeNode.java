package com.zallania.android.mobile_emergency.app.activity.school_contact;

public class TreeNode {
}
