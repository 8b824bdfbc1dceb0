/*
 * Screen where the user picks an alert type from six fixed labels, views two sample subgroups in
 * an expandable list, and types a comment. onCreate looks up the views, fills the lists and
 * attaches adapters, then registers listeners. Tapping a type stores the selection inside
 * AlertTypeAdapter, and the header's right text reads it back to build the result. The back image
 * finishes with no data, while the right text returns RESULT_OK with a comment, a type index and
 * an empty persons list.
 */
package com.zallania.android.mobile_emergency.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.adapter.AlertSubgroupEpAdapter;
import com.zallania.jalsatec.adapter.AlertTypeAdapter;
import com.zallania.jalsatec.entity.AlertSubgroupEntity;
import com.zallania.jalsatec.utils.Constants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AlertActivity extends BaseActivity implements View.OnClickListener{

    private RelativeLayout lay_actionbar;
    private ImageView  img_back;
    private LinearLayout lay_common_right;
    private TextView tv_common_title, tv_common_right;
    private ListView lv_select_alert_type;
    private ExpandableListView eplv_select_subgroup;
    private EditText et_alert_comments;

    private List<String> alertList;
    private List<AlertSubgroupEntity> alertSubgroupList;

    AlertTypeAdapter alertTypeAdapter;

    AlertSubgroupEpAdapter alertSubgroupEpAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert);
        Constants.mContext = this;
        // The order matters: initVariable and initListeners dereference the views that initView
        // looks up, so calling them first would throw a NullPointerException.
        initView();
        initVariable();
        initListeners();
    }

    /**
     * 组件初始化
     */
    private void initView(){
        initHeadView();
        lv_select_alert_type = (ListView) findViewById(R.id.lv_select_alert_type);
        eplv_select_subgroup = (ExpandableListView) findViewById(R.id.lv_select_subgroup);
        et_alert_comments = (EditText) findViewById(R.id.et_alert_comments);
    }

    /**
     * 头部View的初始化
     */
    private void initHeadView(){
        // The header children are searched only inside the action bar layout, so their ids need to
        // be unique only within that bar.
        lay_actionbar = (RelativeLayout) findViewById(R.id.common_actionbar);
        img_back = (ImageView) lay_actionbar.findViewById(R.id.img_back);
        lay_common_right = (LinearLayout) lay_actionbar.findViewById(R.id.lay_common_right);
        tv_common_title = (TextView) lay_actionbar.findViewById(R.id.tv_common_title);
        tv_common_right = (TextView) lay_actionbar.findViewById(R.id.tv_common_right);
    }

    private void initVariable(){
        tv_common_title.setText(R.string.notice_str107);
        tv_common_right.setText(R.string.notice_str108);
        img_back.setVisibility(View.VISIBLE);
        lay_common_right.setVisibility(View.VISIBLE);
        tv_common_right.setVisibility(View.VISIBLE);
        // The lists must exist before the adapters are built, or both adapters would receive null.
        initList();
        alertTypeAdapter = new AlertTypeAdapter(this, alertList);
        lv_select_alert_type.setAdapter(alertTypeAdapter);

        alertSubgroupEpAdapter = new AlertSubgroupEpAdapter(this, alertSubgroupList);
        eplv_select_subgroup.setAdapter(alertSubgroupEpAdapter);


    }

    /**
     * Each call creates new lists, so any adapter built before a second call would keep the old
     * ones.
     */
    private void initList(){
        alertList = new ArrayList<String>();
        alertList.add("alert type 1");
        alertList.add("alert type 2");
        alertList.add("alert type 3");
        alertList.add("alert type 4");
        alertList.add("alert type 5");
        alertList.add("alert type 6");
        alertSubgroupList = new ArrayList<AlertSubgroupEntity>();
        // Each subgroup gets a label followed by four further strings.
        alertSubgroupList.add(new AlertSubgroupEntity("sub one", "teacher", "student","gardener", "cleaner"));
        alertSubgroupList.add(new AlertSubgroupEntity("sub two", "carry", "ganker","supporter", "dps"));
    }

    private void initListeners(){
        img_back.setOnClickListener(this);
        tv_common_right.setOnClickListener(this);
        lv_select_alert_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selected position is kept by the adapter, and onClick later reads it back
                // through getAlertTypeIndex.
                alertTypeAdapter.updateSelection(position);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_back:
                // Finishing without setResult hands the caller RESULT_CANCELED and no data.
                finish();
                break;
            case R.id.tv_common_right:
                // trim removes surrounding whitespace, so a comment of only spaces is returned as
                // an empty string.
                String alertComment = et_alert_comments.getText().toString().trim();
                int alertType = alertTypeAdapter.getAlertTypeIndex();
                // This list is always empty here; the cast to Serializable works because ArrayList
                // implements it.
                List<Object> alertPersonList = new ArrayList<>();

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The caller must read the result with these exact keys: "comment", "alerttype"
                // and "alertpersons".
                bundle.putString("comment",alertComment);
                bundle.putInt("alerttype", alertType);
                bundle.putSerializable("alertpersons", (Serializable)alertPersonList);

                intent.putExtras(bundle);
                // setResult has to come before finish so that the result reaches the activity that
                // started this one for a result.
                setResult(RESULT_OK, intent);

                finish();
                break;
        }
    }
}
