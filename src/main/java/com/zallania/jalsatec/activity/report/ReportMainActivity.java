/*
 * Acts as the report entry screen, offering checklist, report form and roster choices under a
 * shared action bar titled "ReportGroup - Report". onCreate inflates the layout, then runs
 * initView, initVariable and initListeners in that order, since each later step uses fields set
 * earlier. onClick finishes the activity on back and opens the roster screen for the roster
 * choice. The checklist and report form choices fall through to the default branch.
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

/**
 *
 * 类描述 : Report主页面
 */

public class ReportMainActivity extends BaseActivity implements View.OnClickListener{

    ImageView img_back;
    private RelativeLayout lay_actionbar;
    private LinearLayout lay_common_right;
    private TextView tv_common_title,tv_report_type_checklist,tv_report_type_reportform,tv_report_type_roster;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // findViewById in initView only finds views after this inflation.
        setContentView(R.layout.activity_report_main);

        // initListeners would throw a NullPointerException if run before initView, because the
        // text view fields would still be null.
        initView();
        initVariable();
        initListeners();
    }

    /**
     * 功能描述: 初始化界面控件. <br/>     *
     */
    private void initView() {
        initHeadView();
        tv_report_type_checklist = (TextView) findViewById(R.id.tv_report_type_checklist);
        tv_report_type_reportform = (TextView) findViewById(R.id.tv_report_type_reportform);
        tv_report_type_roster = (TextView) findViewById(R.id.tv_report_type_roster);
    }

    /**
     * 功能描述: 初始化头部. <br/>     *
     */
    private void initHeadView() {
        lay_actionbar = (RelativeLayout) findViewById(R.id.common_actionbar);
        // These lookups search only inside the action bar container, so the ids resolve within the
        // shared header.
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
        // Hiding the right header area leaves back as the only header control.
        lay_common_right.setVisibility(View.GONE);
    }

    /**
     * 功能描述: 初始化监听器. <br/>     *
     */
    private void initListeners() {
        img_back.setOnClickListener(this);
        tv_report_type_checklist.setOnClickListener(this);
        tv_report_type_reportform.setOnClickListener(this);
        tv_report_type_roster.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each registered view is matched by id. tv_report_type_checklist and
        // tv_report_type_reportform have no case and end at default.
        switch (v.getId()){
            case R.id.img_back:
                finish();
                break;
            case R.id.tv_report_type_roster:
                Intent intent = new Intent();
                // An explicit intent targets ReportRosterActivity, which must be declared in the
                // manifest for startActivity to succeed.
                intent.setClass(this, ReportRosterActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

}
