/*
 * Shows a confirmation screen with text views for a scanned student name, parent name and parent
 * id, a matching roster triple and a compare result, under an action bar that carries a Confirm
 * label. onCreate inflates the layout, then runs initView, initVariable and initListeners in that
 * order, each relying on fields set by the step before. initVariable reads a "qrcode" string from
 * the launching intent, keeps it in getQrcode and shows it in a short toast. Back finishes the
 * activity.
 */
package com.zallania.jalsatec.activity.report;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;

/**
 *
 * 类描述 : report页面 actions confirm界面
 */

public class ReportConfirmActivity extends BaseActivity implements View.OnClickListener{

    ImageView img_back;
    private RelativeLayout lay_actionbar;
    private LinearLayout lay_common_right;
    private TextView tv_common_title,tv_common_right;
    private ImageButton ib_common_right;

    private TextView tv_scan_student_name,tv_scan_parent_name,tv_scan_parent_id;
    private TextView tv_roster_student_name,tv_roster_parent_name,tv_roster_parent_id;
    private TextView tv_compare_result;
    private String getQrcode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the lookups in initView, since findViewById returns null until the
        // layout is inflated.
        setContentView(R.layout.activity_report_confirm);

        initView();
        initVariable();
        initListeners();
    }

    /**
     * 功能描述: 初始化界面控件. <br/>     *
     */
    private void initView() {
        initHeadView();

        // The scanned and roster values sit in parallel triples: student name, parent name, parent
        // id.
        tv_scan_student_name = (TextView) findViewById(R.id.tv_scan_student_name);
        tv_scan_parent_name = (TextView) findViewById(R.id.tv_scan_parent_name);
        tv_scan_parent_id = (TextView) findViewById(R.id.tv_scan_parent_id);

        tv_roster_student_name = (TextView) findViewById(R.id.tv_roster_student_name);
        tv_roster_parent_name = (TextView) findViewById(R.id.tv_roster_parent_name);
        tv_roster_parent_id = (TextView) findViewById(R.id.tv_roster_parent_id);

        tv_compare_result = (TextView) findViewById(R.id.tv_compare_result);
    }

    /**
     * 功能描述: 初始化头部. <br/>     *
     */
    private void initHeadView() {
        lay_actionbar = (RelativeLayout) findViewById(R.id.common_actionbar);
        // Header children are found inside the action bar container, so their ids resolve within
        // that shared header.
        img_back = (ImageView) lay_actionbar.findViewById(R.id.img_back);
        lay_common_right = (LinearLayout) lay_actionbar.findViewById(R.id.lay_common_right);
        tv_common_title = (TextView) lay_actionbar.findViewById(R.id.tv_common_title);
        // Unlike the header views above, these two are searched in the whole window rather than
        // within lay_actionbar, so the first view with each id is used.
        tv_common_right = (TextView) findViewById(R.id.tv_common_right);
        ib_common_right = (ImageButton) findViewById(R.id.ib_common_right);
    }

    /**
     * 功能描述: 初始化参数. <br/>     *
     */
    private void initVariable() {
        tv_common_title.setText("ReportGroup");
        img_back.setVisibility(View.VISIBLE);

        // The right header area is shown but its image button is hidden, so the text label is the
        // only right-hand control.
        lay_common_right.setVisibility(View.VISIBLE);
        ib_common_right.setVisibility(View.GONE);

        tv_common_right.setVisibility(View.VISIBLE);
        tv_common_right.setText("Confirm");

        // getStringExtra returns null when the launching intent has no "qrcode" extra.
        getQrcode = getIntent().getStringExtra("qrcode");
        Toast.makeText(ReportConfirmActivity.this,getQrcode,Toast.LENGTH_SHORT).show();
    }

    /**
     * 功能描述: 初始化监听器. <br/>     *
     */
    private void initListeners() {
        img_back.setOnClickListener(this);
        // Registering the Confirm label sends its taps to onClick as well.
        tv_common_right.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back button has a case, so a tap on Confirm matches nothing and returns.
        switch (v.getId()){
            case R.id.img_back:
                finish();
                break;
        }

    }


}
