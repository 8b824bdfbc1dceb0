/*
 * Lets the user pick one of three in-app message sounds, each shown as a row with a radio check
 * image. onCreate opens the private "sound_set" preferences, then binds the views, shows the
 * stored choice and wires the rows, in that order. A tap writes the chosen index, 0, 1 or 2, to
 * three places: "inAppMsgSound" in "sound_set", the static MySettingActivity.inAppMsgSoundType,
 * and "inAppMsgSoundType" in the default preferences. On load, only the "sound_set" value is read.
 * onResume and onPause update the same shared Constants flags as the other setting screens.
 */
package com.zallania.jalsatec.activity.setting;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.MySettingActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.utils.Constants;

public class SoundSetActivity extends BaseActivity implements OnClickListener {

    LinearLayout radioButton1, radioButton2, radioButton3;

    ImageView iv_check1, iv_check2, iv_check3, backImageView;

    SharedPreferences sharedPreferences;

    /**
     * Index of the checked row: 0 is the first and 1 the second; any other value, including 2,
     * checks the third.
     */
    int soundType = 0;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Constants.isChromeBook) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        setContentView(R.layout.activity_in_app_message_sound);
        // Separate from the default preferences that the click handlers also write to.
        sharedPreferences = getSharedPreferences("sound_set", MODE_PRIVATE);
        initView();
        initVarilad();
        initListener();
    }

    public void initView() {
        iv_check3 = (ImageView) findViewById(R.id.iv_check3);
        iv_check2 = (ImageView) findViewById(R.id.iv_check2);
        iv_check1 = (ImageView) findViewById(R.id.iv_check1);
        TextView tv_title = (TextView) findViewById(R.id.tv_common_title);
        tv_title.setText(R.string.main_str19);
        radioButton1 = (LinearLayout) findViewById(R.id.sound_set1);
        radioButton2 = (LinearLayout) findViewById(R.id.sound_set2);
        radioButton3 = (LinearLayout) findViewById(R.id.sound_set3);
        backImageView = (ImageView) findViewById(R.id.back_btn);
        backImageView.setVisibility(View.VISIBLE);
    }

    public void initVarilad() {

        if (sharedPreferences != null) {
            // Default 1 means a first visit, with nothing saved, shows the second row checked
            // rather than the first.
            soundType = sharedPreferences.getInt("inAppMsgSound", 1);
        }

        if (soundType == 0) {
            iv_check1.setImageResource(R.mipmap.radio_btn_check);
            iv_check2.setImageResource(R.mipmap.radio_btn_no_check);
            iv_check3.setImageResource(R.mipmap.radio_btn_no_check);
        } else if (soundType == 1) {
            iv_check1.setImageResource(R.mipmap.radio_btn_no_check);
            iv_check2.setImageResource(R.mipmap.radio_btn_check);
            iv_check3.setImageResource(R.mipmap.radio_btn_no_check);
        } else {
            iv_check1.setImageResource(R.mipmap.radio_btn_no_check);
            iv_check2.setImageResource(R.mipmap.radio_btn_no_check);
            iv_check3.setImageResource(R.mipmap.radio_btn_check);
        }
    }

    public void initListener() {
        radioButton1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each of the three listeners writes the same index to all three stores and then
                // swaps the check images. They differ only in the index and in which image gets
                // the check. A change to one needs the same change in the other two.
                Editor ed = sharedPreferences.edit();
                ed.putInt("inAppMsgSound", 0);
                ed.commit();
                MySettingActivity.inAppMsgSoundType = 0;
                // The default preferences are fetched on every tap. The key written there,
                // "inAppMsgSoundType", differs from the "inAppMsgSound" key used in "sound_set".
                SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(SoundSetActivity.this);
                ed = defaultSharedPreferences.edit();
                ed.putInt("inAppMsgSoundType", MySettingActivity.inAppMsgSoundType);
                // commit writes synchronously, so both stores hold the new index before the images
                // change.
                ed.commit();

                iv_check1.setImageResource(R.mipmap.radio_btn_check);
                iv_check2.setImageResource(R.mipmap.radio_btn_no_check);
                iv_check3.setImageResource(R.mipmap.radio_btn_no_check);
            }
        });

        radioButton2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Editor ed = sharedPreferences.edit();
                ed.putInt("inAppMsgSound", 1);
                ed.commit();
                MySettingActivity.inAppMsgSoundType = 1;
                SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(SoundSetActivity.this);
                ed = defaultSharedPreferences.edit();
                ed.putInt("inAppMsgSoundType", MySettingActivity.inAppMsgSoundType);
                ed.commit();

                iv_check1.setImageResource(R.mipmap.radio_btn_no_check);
                iv_check2.setImageResource(R.mipmap.radio_btn_check);
                iv_check3.setImageResource(R.mipmap.radio_btn_no_check);
            }
        });

        radioButton3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Editor ed = sharedPreferences.edit();
                ed.putInt("inAppMsgSound", 2);
                ed.commit();
                MySettingActivity.inAppMsgSoundType = 2;
                SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(SoundSetActivity.this);
                ed = defaultSharedPreferences.edit();
                ed.putInt("inAppMsgSoundType", MySettingActivity.inAppMsgSoundType);
                ed.commit();

                iv_check1.setImageResource(R.mipmap.radio_btn_no_check);
                iv_check2.setImageResource(R.mipmap.radio_btn_no_check);
                iv_check3.setImageResource(R.mipmap.radio_btn_check);
            }
        });
        backImageView.setOnClickListener(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        // Registers this screen as the current context and clears isStop before the superclass
        // call; onPause sets isStop to true again.
        Constants.mContext = this;
        Constants.isStop = false;
        super.onResume();
        // finish() only requests closing; the handler step below still runs when isActive is
        // false.
        if (!Constants.isActive) {
            finish();
        }
        // With a main handler present, the background unread count is zeroed and a message with
        // what code 5 is posted to it; with no handler, neither happens.
        if (MsgHandler.mainHandler != null) {
            Message msg = new Message();
            Constants.backgroundUnReadCount = 0;
            msg.what = 5;
            MsgHandler.mainHandler.sendMessage(msg);

        }

    }

    @Override
    protected void onPause() {
        Constants.isStop = true;
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The back image, made visible in initView, goes through onBackPressed and so acts
            // like the system back key.
            case R.id.back_btn:
                onBackPressed();
                break;
            default:
                break;
        }
    }
}
