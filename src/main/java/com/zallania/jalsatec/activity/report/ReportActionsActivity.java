/*
 * Shows the report actions screen opened from the roster's More label, with back, scan,
 * clear-roster and submit rows under a shared action bar. onCreate inflates the layout, initView
 * fills the view fields, initVariable sets up the header, and initListeners routes the four
 * tappable views to this activity's onClick. Back finishes the activity, and scan opens the QR
 * capture screen with an integer extra "type" of 1.
 */
package com.zallania.jalsatec.activity.report;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.widget.qr.CaptureActivity;

/**
 *
 * 类描述 : report页面 actions界面
 */

public class ReportActionsActivity extends BaseActivity implements View.OnClickListener{

    ImageView img_back;
    private RelativeLayout lay_actionbar;
    private LinearLayout lay_common_right;
    private TextView tv_common_title;

    private RelativeLayout lay_scan;
    private RelativeLayout lay_clear_roster;
    private RelativeLayout lay_submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before initView, because findViewById returns null for views that have not
        // been inflated yet.
        setContentView(R.layout.activity_report_actions);

        // Order matters. initVariable and initListeners use fields that initView assigns, so
        // calling either one first would throw a NullPointerException.
        initView();
        initVariable();
        initListeners();
    }

    /**
     * 功能描述: 初始化界面控件. <br/>     *
     */
    private void initView() {
        initHeadView();
        lay_scan = (RelativeLayout) findViewById(R.id.lay_scan);
        lay_clear_roster = (RelativeLayout) findViewById(R.id.lay_clear_roster);
        lay_submit = (RelativeLayout) findViewById(R.id.lay_submit);
    }

    /**
     * 功能描述: 初始化头部. <br/>     *
     */
    private void initHeadView() {
        lay_actionbar = (RelativeLayout) findViewById(R.id.common_actionbar);
        // Header children are looked up inside the action bar container, so their ids resolve
        // within that shared header.
        img_back = (ImageView) lay_actionbar.findViewById(R.id.img_back);
        lay_common_right = (LinearLayout) lay_actionbar.findViewById(R.id.lay_common_right);
        tv_common_title = (TextView) lay_actionbar.findViewById(R.id.tv_common_title);
    }

    /**
     * 功能描述: 初始化参数. <br/>     *
     */
    private void initVariable() {
        tv_common_title.setText("ReportGroup - Report");
        img_back.setVisibility(View.VISIBLE);
        // The right-hand header area is hidden, which leaves back as the only header control.
        lay_common_right.setVisibility(View.GONE);
    }

    /**
     * 功能描述: 初始化监听器. <br/>     *
     */
    private void initListeners() {
        img_back.setOnClickListener(this);
        lay_scan.setOnClickListener(this);
        lay_clear_roster.setOnClickListener(this);
        lay_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id. Ids without a case, such as the clear-roster and submit rows,
        // reach default and return with no action.
        switch (v.getId()){
            case R.id.img_back:
                finish();
                break;
            case R.id.lay_scan:
                Intent intent = new Intent();
                intent.setClass(this, CaptureActivity.class);
                intent.putExtra("type", 1);
                // The capture screen is pushed on top of this one, so finishing it returns here.
                startActivity(intent);
                break;
            default:
                break;
        }

    }


}
