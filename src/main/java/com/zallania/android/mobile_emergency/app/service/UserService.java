/*
 * Holds a Context and builds a DBHelper from it lazily; getDBHelper creates the helper only when
 * none exists yet and returns nothing.
 */
package com.zallania.android.mobile_emergency.app.service;

import android.content.Context;

import com.zallania.android.mobile_emergency.app.db.DBHelper;

public class UserService {
	private Context mContext;
	private DBHelper mDbHelper = null;
	private String[] columns = {"userAccount","school","staff","client"};
	public UserService(Context context)
	{
		mContext = context;
	}
	
	public void getDBHelper(){
		if(mDbHelper == null)
			mDbHelper = new DBHelper(mContext);
	}
	
}
