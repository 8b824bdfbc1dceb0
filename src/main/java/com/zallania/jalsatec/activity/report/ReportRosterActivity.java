/*
 * Shows a roster as an expandable list grouped by school, with student names as children, plus a
 * More label in the header that opens the report actions screen. onCreate inflates the layout.
 * Then initView finds the list, initVariable builds the data and binds it through
 * ReunificationStudentStatusEpAdapter, and initListeners hooks up back and More. The list and
 * adapter fields are shared, so initList must fill list before the adapter is built from it.
 */
package com.zallania.jalsatec.activity.report;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.adapter.ReunificationStudentStatusEpAdapter;
import com.zallania.jalsatec.entity.StudentStatusEntity;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 类描述 : report页面 roster界面
 */

public class ReportRosterActivity extends BaseActivity implements View.OnClickListener{

    ImageView img_back;
    private RelativeLayout lay_actionbar;
    private LinearLayout lay_common_right;
    private TextView tv_common_title;
    private ExpandableListView elv_report_roster;
    List<StudentStatusEntity> list;
    ReunificationStudentStatusEpAdapter adapter;
    private ImageButton ib_common_right;
    private TextView tv_common_right;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the lookups, because findViewById returns null for views that have not
        // been inflated.
        setContentView(R.layout.activity_report_roster);

        // Order matters. initVariable uses elv_report_roster and the header views, and
        // initListeners uses img_back and tv_common_right, all set in initView.
        initView();
        initVariable();
        initListeners();
    }

    /**
     * 功能描述: 初始化界面控件. <br/>     *
     */
    private void initView() {
        initHeadView();
        elv_report_roster = (ExpandableListView) findViewById(R.id.elv_report_roster);
    }

    /**
     * 功能描述: 初始化头部. <br/>     *
     */
    private void initHeadView() {
        lay_actionbar = (RelativeLayout) findViewById(R.id.common_actionbar);
        // The back button, right area and title are found inside the action bar container.
        img_back = (ImageView) lay_actionbar.findViewById(R.id.img_back);
        lay_common_right = (LinearLayout) lay_actionbar.findViewById(R.id.lay_common_right);
        tv_common_title = (TextView) lay_actionbar.findViewById(R.id.tv_common_title);
        // These two are searched in the whole window rather than in lay_actionbar, so the first
        // view with each id in the layout is used.
        tv_common_right = (TextView) findViewById(R.id.tv_common_right);
        ib_common_right = (ImageButton) findViewById(R.id.ib_common_right);
    }

    /**
     * 功能描述: 初始化参数. <br/>     *
     */
    private void initVariable() {
        tv_common_title.setText("ReportGroup - Report");
        img_back.setVisibility(View.VISIBLE);
        // The right header area stays visible with its image button hidden and its text set to
        // More. onClick uses that label to open the actions screen.
        lay_common_right.setVisibility(View.VISIBLE);
        ib_common_right.setVisibility(View.GONE);
        tv_common_right.setVisibility(View.VISIBLE);
        tv_common_right.setText("More");

        // This has to run before the adapter is constructed, otherwise list would still be null
        // when it is handed over.
        initList();

        adapter = new ReunificationStudentStatusEpAdapter(ReportRosterActivity.this,list);
        elv_report_roster.setAdapter(adapter);
    }

    /**
     * 功能描述: 填充示例名单数据. <br/>     *
     */
    private void initList() {
        // Builds three hard-coded schools, each with three names. For example, the second one is
        // White Water High School with 2Child1, 2Child2 and 2Child3.
        list = new ArrayList<>();

        StudentStatusEntity entity = new StudentStatusEntity();
        entity.setSchoolName("Westfield Middle School");
        List<String> studentlist1 = new ArrayList<>();
        studentlist1.add("1Child1");
        studentlist1.add("1Child2");
        studentlist1.add("1Child3");
        entity.setStudentList(studentlist1);

        StudentStatusEntity entity1 = new StudentStatusEntity();
        entity1.setSchoolName("White Water High School");
        List<String> studentlist2 = new ArrayList<>();
        studentlist2.add("2Child1");
        studentlist2.add("2Child2");
        studentlist2.add("2Child3");
        entity1.setStudentList(studentlist2);

        StudentStatusEntity entity2 = new StudentStatusEntity();
        entity2.setSchoolName("Wilson Elementary School");
        List<String> studentlist3 = new ArrayList<>();
        studentlist3.add("3Child1");
        studentlist3.add("3Child2");
        studentlist3.add("3Child3");
        entity2.setStudentList(studentlist3);

        // Entries are appended in this order, so list index 0 is Westfield Middle School, 1 is
        // White Water High School and 2 is Wilson Elementary School.
        list.add(entity);
        list.add(entity1);
        list.add(entity2);
    }

    /**
     * 功能描述: 初始化监听器. <br/>     *
     */
    private void initListeners() {
        img_back.setOnClickListener(this);
        // Both the back button and the More label report to this activity's onClick.
        tv_common_right.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_back:
                finish();
                break;
            case R.id.tv_common_right:
                // Opens ReportActionsActivity, whose scan row leads on to the QR capture screen.
                Intent intent = new Intent();
                intent.setClass(this, ReportActionsActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }

    }


}
