/*
 * Tab-host activity that builds icon-over-label tab indicator views and can schedule a delayed
 * selection of the first tab. composeLayout creates each indicator and records its icon in
 * imageList. initCurSelectTab posts INIT_SELECT to initSelectTabHandle, which calls
 * moveTopSelect(0) once the delay has passed.
 */
package com.zallania.android.mobile_emergency.app.activity.emergency;

import android.app.TabActivity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class TestTabHost extends TabActivity implements TabHost.OnTabChangeListener {
    private TabHost mTabHost;
    @SuppressWarnings("unused")
    private int mCurSelectTabIndex = 0;
    /**
     * Message code checked in handleMessage. Any other what value falls to the default case and is
     * ignored.
     */
    private final int INIT_SELECT = 0x0;
    /**
     * Milliseconds that initCurSelectTab waits before the INIT_SELECT message is handled.
     */
    private final int DELAY_TIME = 500;
    /**
     * Grows by one ImageView per composeLayout call, in call order, so index i holds the icon of
     * the i-th indicator composed. Composing the same tab twice adds two entries.
     */
    public List<ImageView> imageList = new ArrayList<ImageView>();

    /**
     * Created while the activity object is constructed, so moveTopSelect runs on that thread's
     * looper.
     */
    private Handler initSelectTabHandle = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INIT_SELECT:
                    moveTopSelect(0);
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void moveTopSelect(int selectPos) {
    }

    public void onTabChanged(String tabId) {
    }

    /**
     * Each call queues a separate INIT_SELECT message, so calling this twice runs moveTopSelect(0)
     * twice, 500 ms after each call.
     */
    public void initCurSelectTab() {
        Message m = new Message();
        m.what = INIT_SELECT;
        initSelectTabHandle.sendMessageDelayed(m, DELAY_TIME);
    }

    /**
     * Builds one indicator: an icon with a 5 px top margin, then a centred single-line white label
     * at text size 10 (sp for setTextSize(float)). Adds the icon to imageList as it goes.
     */
    public View composeLayout(String item, int imageResId) {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        ImageView image = new ImageView(this);
        imageList.add(image);
        image.setImageResource(imageResId);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 5, 0, 0);
        layout.addView(image, params);

        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setSingleLine(true);
        text.setText(item);
        text.setTextColor(Color.WHITE);
        text.setTextSize(10);

        layout.addView(text, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return layout;
    }
}
