package com.zallania.jalsatec.interfaces;

import com.zallania.android.mobile_emergency.app.activity.school_contact.TreeNode;

public interface SelectAlertTypeListener {

	void onSelected(TreeNode treeNode);
}
