/*
 * Shows a list of 40 generated sample users, lets a tap on a row change the adapter's selection,
 * and returns the selected ids with the caller's subgroup name when the back icon is pressed.
 * onCreate finds the views first, then fills them from the intent and the sample list, then
 * attaches listeners, because each step uses fields set by the one before.
 */
package com.zallania.android.mobile_emergency.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.adapter.CommonAddPersonAdapter;
import com.zallania.jalsatec.entity.UserEntity;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class SelectPersonActivity extends BaseActivity implements View.OnClickListener{
    private ListView lv_persons;
    private List<UserEntity> list;
    private CommonAddPersonAdapter adapter;
    /**
     * Read from the launching intent's extras and handed back unchanged in the result, so the
     * caller can tell which subgroup the selection belongs to.
     */
    String subgroupname;
    int currentGroupType;
    /**
     * 自定义标题栏控件
     */
    private RelativeLayout lay_actionbar;
    private ImageView img_back;
    private LinearLayout lay_common_right;
    private TextView tv_common_title;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_person);

        initView();
        initVariable();
        initListeners();
    }

    @Override
    protected void onResume() {
        // On each resume the activity registers itself as the shared context. It clears the
        // background unread count and posts message 5 to the main handler when one exists, then
        // finishes itself if Constants.isActive is false.
        Constants.mContext = this;
        if (MsgHandler.mainHandler != null )
        {
            Message msg = new Message();
            Constants.backgroundUnReadCount = 0;
            msg.what = 5;
            MsgHandler.mainHandler.sendMessage(msg);
        }
        super.onResume();

        if(!Constants.isActive)
        {
            finish();
        }
    }

    private void initView() {
        initHeadView();
        lv_persons = (ListView) findViewById(R.id.lv_persons);
    }
    private void initHeadView() {
        lay_actionbar = (RelativeLayout)findViewById(R.id.common_actionbar);
        img_back = (ImageView)lay_actionbar.findViewById(R.id.img_back);
        lay_common_right = (LinearLayout)lay_actionbar.findViewById(R.id.lay_common_right);
        tv_common_title = (TextView)lay_actionbar.findViewById(R.id.tv_common_title);
    }
    private void initVariable() {
        tv_common_title.setText("Select Person");
        img_back.setVisibility(View.VISIBLE);
        lay_common_right.setVisibility(View.GONE);

        Intent intent = getIntent();
        // getExtras() returns null when the intent carries no extras, so callers must always
        // supply a bundle. A missing "subgroupname" key just yields null.
        subgroupname = intent.getExtras().getString("subgroupname");
        initList();
    }

    private void initList() {
        list = new ArrayList<UserEntity>();
        // Example: i = 5 gives name Student_5 and id 2007135, and i = 12 gives id 20071312. The
        // role type from i % 2 + 1 alternates 1, 2, 1, 2.
        for (int i = 0; i < 40; i++) {
            UserEntity userEntity = new UserEntity();
            userEntity.setUserName("Student_" + i);
            userEntity.setUserId(Long.parseLong("200713" + i));
            userEntity.setRoleType((byte) (i % 2 + 1));
            list.add(userEntity);
        }
        adapter = new CommonAddPersonAdapter(this, list);
        lv_persons.setAdapter(adapter);
    }

    private void initListeners() {
        img_back.setOnClickListener(this);
        lv_persons.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the tapped row index to the adapter, which holds the selection state that
                // getPersonIds() reads later.
                adapter.updateView(position);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                Intent intent = new Intent();
                // The result carries the adapter's selected ids under "select" and the subgroup
                // name, with RESULT_OK, before the activity closes.
                intent.putExtra("select",adapter.getPersonIds());
                intent.putExtra("subgroupname",subgroupname);
                setResult(RESULT_OK,intent);
                finish();
                break;
        }
    }
}
