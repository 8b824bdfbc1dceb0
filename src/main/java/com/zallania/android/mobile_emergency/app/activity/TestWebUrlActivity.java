/*
 * Test screen for a text view whose web addresses, emails, phone numbers and map addresses are
 * turned into tappable links. onClick and initListeners are empty, so link taps are the only
 * interaction.
 */
package com.zallania.android.mobile_emergency.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;

public class TestWebUrlActivity extends Activity implements View.OnClickListener {
    private TextView tv_weburl;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_weburl);

        initView();
        initVariable();
        initListeners();
    }

    private void initView() {
        tv_weburl = (TextView) findViewById(R.id.tv_weburl);
    }

    private void initVariable() {
        // Link detection with this mask runs when text is set on the view. LinkMovementMethod is
        // what lets a tap on a link open it.
        tv_weburl.setAutoLinkMask(Linkify.ALL);
        tv_weburl.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void initListeners() {
    }

    @Override
    public void onClick(View v) {
    }
}
