/*
 * Shows student status as an expandable list of schools, each of which expands to its students,
 * under an action bar whose title comes from a string resource. onCreate inflates the layout, then
 * runs initView, initVariable and initListeners in order. The list field built by initList backs
 * both the adapter and the child-click toast. Tapping a student shows that student's name in a
 * toast, and expanding one school collapses the others.
 */
package com.zallania.jalsatec.activity.reunification;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.adapter.ReunificationStudentStatusEpAdapter;
import com.zallania.jalsatec.entity.StudentStatusEntity;

import java.util.ArrayList;
import java.util.List;

public class OperationOfficerStudentStatusActivity extends BaseActivity {

    private ImageView img_back;
    private RelativeLayout lay_actionbar;
    private LinearLayout lay_common_right;
    private TextView tv_common_title;
    private LinearLayout lay_not_release,lay_released;
    private ExpandableListView expandableListView;
    List<StudentStatusEntity> list;
    ReunificationStudentStatusEpAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // findViewById in initView depends on this layout being inflated first.
        setContentView(R.layout.activity_reunification_operation_officer_student_status);

        // initVariable binds the adapter to expandableListView, and initListeners attaches
        // listeners to it, so both need the fields set in initView.
        initView();
        initVariable();
        initListeners();
    }

    /**
     * 功能描述: 初始化界面控件. <br/>     *
     */
    private void initView() {
        // Header and body views are found together here. Header children are looked up inside the
        // action bar container.
        lay_actionbar = (RelativeLayout) findViewById(R.id.common_actionbar);
        img_back = (ImageView) lay_actionbar.findViewById(R.id.img_back);
        lay_common_right = (LinearLayout) lay_actionbar.findViewById(R.id.lay_common_right);
        tv_common_title = (TextView) lay_actionbar.findViewById(R.id.tv_common_title);
        expandableListView= (ExpandableListView) findViewById(R.id.lv_expand);
        lay_not_release = (LinearLayout) findViewById(R.id.lay_not_release);
        lay_released = (LinearLayout) findViewById(R.id.lay_released);
    }
    /**
     * 功能描述: 初始化参数. <br/>     *
     */
    private void initVariable() {
        tv_common_title.setText(R.string.notice_str59);
        img_back.setVisibility(View.VISIBLE);
        lay_common_right.setVisibility(View.GONE);

        // Clickable views consume their touch events, so taps on these two panels do not pass to
        // the views beneath them.
        lay_not_release.setClickable(true);
        lay_released.setClickable(true);

        // Must run before the adapter is created, since the adapter is built from list and list is
        // null until now.
        initList();

        adapter = new ReunificationStudentStatusEpAdapter(OperationOfficerStudentStatusActivity.this,list);
        expandableListView.setAdapter(adapter);
    }

    /**
     * 功能描述: 填充示例学生状态数据. <br/>     *
     */
    private void initList() {
        list = new ArrayList<>();

        // Builds three hard-coded schools with three names each, for example Wilson Elementary
        // School with 3Child1 to 3Child3.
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

        // Appending order fixes list indexes: 0 is Westfield Middle School, 1 is White Water High
        // School and 2 is Wilson Elementary School.
        list.add(entity);
        list.add(entity1);
        list.add(entity2);
    }

    /**
     * 功能描述: 初始化监听器. <br/>     *
     */
    private void initListeners() {
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Reads the name from list rather than from the adapter. This assumes the adapter
                // presents groups and children in the same order as list and each entity's student
                // list. For example, group 1, child 1 shows "2Child2".
                Toast.makeText(OperationOfficerStudentStatusActivity.this, list.get(groupPosition).getStudentList().get(childPosition), Toast.LENGTH_SHORT).show();
                // Returning false reports the click as not handled, so the list's default
                // child-click handling still applies.
                return false;
            }
        });

        // 展开一个分组时收起其他分组
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Walks every group index and skips the one just opened. With three groups,
                // expanding group 1 calls collapseGroup on 0 and 2, and collapsing a group that is
                // already closed has no effect.
                for (int i = 0; i < adapter.getGroupCount(); i++) {
                    if (i != groupPosition) {
                        expandableListView.collapseGroup(i);
                    }
                }
            }
        });

    }


}
