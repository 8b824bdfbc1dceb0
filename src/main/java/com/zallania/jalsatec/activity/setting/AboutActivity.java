/*
 * Builds the settings "About" screen, which shows the installed version, an optional new-version
 * row, and entries that open the features, privacy and terms pages. onCreate inflates the layout
 * and then calls initView, initListener and initVarilad in that order, because the listener and
 * label setup use the views that initView looks up. Every tap except the one on the version label
 * goes through the activity's single onClick switch, which starts MyWebView with a type code and a
 * URL from Constants, or opens the Play Store. onResume and onPause read and write static state
 * shared through Constants and post to MsgHandler.mainHandler.
 */
package com.zallania.jalsatec.activity.setting;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.MyWebView;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.utils.Constants;

public class AboutActivity extends BaseActivity implements OnClickListener {
    RelativeLayout featureLay;
    LinearLayout lay_title;
    LinearLayout updateLay;
    TextView now_version_name;
    TextView newVersionTextView;
    TextView tv_newversion_name;
    ImageView backImageView;
    TextView tv_privacy;//Privacy Policy
    TextView tv_terms;//Terms and Conditions


    /**
     * Number of counted quick taps on the version label in the current run; reset to 0 after a
     * pause or once the toast shows.
     */
    int clickCount = 0;
    /**
     * Time in milliseconds of the previous tap on the version label; 0 until the first tap.
     */
    long clickTime = 0;

    protected void onDestroy() {
        super.onDestroy();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keep-screen-on flag is set only on ChromeBook and before setContentView, so it
        // applies to the window from the start.
        if (Constants.isChromeBook) {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        setContentView(R.layout.activity_about);
        // initListener dereferences fields assigned here, so calling it first would throw
        // NullPointerException.
        initView();
        initListener();
        initVarilad();
    }

    protected void onResume() {
        // Records this activity as the shared current context before anything else in resume runs.
        Constants.mContext = this;
        super.onResume();
        // finish() does not return early, so the unread reset and handler message below still
        // happen.
        if (!Constants.isActive) {
            finish();
        }
        // Clears the shared background unread count and posts message code 5 to the main handler;
        // nothing is sent while that handler is null.
        if (MsgHandler.mainHandler != null) {
            Message msg = new Message();
            Constants.backgroundUnReadCount = 0;
            msg.what = 5;
            MsgHandler.mainHandler.sendMessage(msg);
        }
    }

    public void initView() {
        lay_title = (LinearLayout) findViewById(R.id.common_actionbar);
        TextView tv_common_title = (TextView) lay_title.findViewById(R.id.tv_common_title);
        tv_common_title.setText(R.string.main_str21);
        featureLay = (RelativeLayout) findViewById(R.id.feature_lay);
        updateLay = (LinearLayout) findViewById(R.id.update_lay);
        now_version_name = (TextView) findViewById(R.id.now_version_name);

        backImageView = (ImageView) lay_title.findViewById(R.id.back_btn);
        backImageView.setVisibility(View.VISIBLE);
        TextView tv_send = (TextView) findViewById(R.id.tv_send);
        tv_send.setVisibility(View.INVISIBLE);

        tv_newversion_name = (TextView) findViewById(R.id.new_version_name);
        Log.i("dev_user", "Constants.newVersionName=" + Constants.newVersionName + "url=" + Constants.newVersionInfoUrl);

        // equals is called on newVersionName, so it must be non-null here; an empty name hides the
        // update row.
        if (Constants.newVersionName.equals("")) {
            updateLay.setVisibility(View.GONE);
        } else {
            updateLay.setVisibility(View.VISIBLE);
            tv_newversion_name.setText(Constants.newVersionName);
        }
        tv_privacy = (TextView) findViewById(R.id.tv_privacy);
        tv_terms = (TextView) findViewById(R.id.tv_terms);
    }

    public void initVarilad() {
        String str = getVersionName();
        // getVersionName never returns null, so the label shows at least an empty string.
        now_version_name.setText("" + str);
    }

    public void initListener() {
        // Three quick taps on the version label show the developer toast
        now_version_name.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The gap is measured from the previous tap, so taps at 0, 0.5, 1.0 and 1.5 s give
                // counts 0, 1, 2 and 3, and the toast shows on the tap that reaches 3; any gap of
                // 1000 ms or more sets the count back to 0.
                if ((System.currentTimeMillis() - clickTime) < 1000) {
                    clickCount++;
                } else {
                    clickCount = 0;
                }
                if (clickCount == 3) {
                    Toast.makeText(AboutActivity.this, R.string.develop_version_vode, Toast.LENGTH_LONG).show();
                    // Resets so the next run of quick taps starts counting again from zero.
                    clickCount = 0;
                }
                // Updated on every tap, including resets, so each tap opens a new one-second
                // window.
                clickTime = System.currentTimeMillis();
            }
        });

        featureLay.setOnClickListener(this);
        updateLay.setOnClickListener(this);
        backImageView.setOnClickListener(this);
        tv_privacy.setOnClickListener(this);
        tv_terms.setOnClickListener(this);
    }

    /**
     * Returns the AboutVersion prefix followed by the package versionName, or an empty string with
     * no prefix if the package lookup fails.
     */
    private String getVersionName() {
        String version = "";
        PackageManager packageManager = getPackageManager();
        try {
            PackageInfo info = packageManager.getPackageInfo(getPackageName(), 0);
            version = getString(R.string.AboutVersion) + info.versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    public void onRestart() {
        super.onRestart();
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    protected void onPause() {
        // Marks the shared Constants state as stopped whenever this screen leaves the foreground.
        Constants.isStop = true;
        super.onPause();
    }


    @Override
    public void onClick(View v) {
        Intent intent;
        // Ids with no matching case are ignored.
        switch (v.getId()) {
            case R.id.back_btn:
                this.onBackPressed();
                break;
            case R.id.feature_lay:
                // When the URL is null or empty, the tap does nothing.
                if (Constants.URL_FEATURES != null && !"".equals(Constants.URL_FEATURES)) {
                    intent = new Intent();
                    intent.setClass(AboutActivity.this, MyWebView.class);
                    // The "type" extra, 0 here and 2, 4 and 3 in the other cases, tells MyWebView
                    // which page it was opened for.
                    intent.putExtra("type", 0);
                    intent.putExtra("url", Constants.URL_FEATURES);
                    AboutActivity.this.startActivity(intent);
                }
                break;
            case R.id.update_lay:
                // Targets the Play Store app only, through setPackage; if startActivity throws,
                // for example when no activity can handle the intent, the catch block shows
                // newVersionInfoUrl in MyWebView instead.
                try {
                    Uri uri = Uri.parse("market://details?id=com.zallania.android.mobile_emergency.app.activity" +
                            ".safe2SpeakUP");
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setPackage("com.android.vending");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    intent = new Intent();
                    intent.setClass(AboutActivity.this, MyWebView.class);
                    intent.putExtra("type", 2);
                    intent.putExtra("url", Constants.newVersionInfoUrl);
                    AboutActivity.this.startActivity(intent);

                    e.printStackTrace();
                }
                break;
            case R.id.tv_privacy://Privacy Policy
                if (Constants.URL_PRIVACY != null && !"".equals(Constants.URL_PRIVACY)) {
                    intent = new Intent();
                    intent.setClass(AboutActivity.this, MyWebView.class);
                    intent.putExtra("type", 4);
                    intent.putExtra("url", Constants.URL_PRIVACY);
                    AboutActivity.this.startActivity(intent);
                }
                break;
            case R.id.tv_terms://Terms and Conditions
                if (Constants.URL_TERMS != null && !"".equals(Constants.URL_TERMS)) {
                    intent = new Intent();
                    intent.setClass(AboutActivity.this, MyWebView.class);
                    intent.putExtra("type", 3);
                    intent.putExtra("url", Constants.URL_TERMS);
                    AboutActivity.this.startActivity(intent);
                }
                break;
        }
    }

}
