/*
 * Activity that sets itself as the shared Constants.mContext when a context menu is built, cancels
 * every notification from BusinessLoginActivity's static manager on restart, and sets
 * pushNotification to false on a back press and to true in onStop.
 */
package com.zallania.android.mobile_emergency.app.activity;

import android.view.ContextMenu;
import android.view.View;

import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.jalsatec.utils.Constants;

public class AccessMeetContact extends BaseActivity {

    private boolean pushNotification = true;
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);
        Constants.mContext = this;
    }

    @Override
    protected void onRestart() {
        // The static manager may be null, and then nothing is cancelled.
        if (BusinessLoginActivity.notificationManager!= null) {
            BusinessLoginActivity.notificationManager.cancelAll();
        }
        super.onRestart();
    }
    @Override
    public void onBackPressed(){
        pushNotification = false;
        super.onBackPressed();
    }
    @Override
    protected void onStop() {
        pushNotification = true;
        super.onStop();
    }
}
