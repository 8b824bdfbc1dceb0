/*
 * Shows the group types from the group_type string array, lets the user pick one, and returns the
 * pick to the caller when back is tapped. Types are 1-based while list positions are 0-based. The
 * incoming 'groupType' byte extra minus one marks the selected row, and a tapped row's position
 * plus one becomes the new type.
 */
package com.zallania.jalsatec.activity.creategroup;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.adapter.GroupTypeAdapter;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.utils.Constants;

public class GroupTypeActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout lay_actionbar;

    private ImageView img_back;//返回
    private LinearLayout lay_common_right;//拿来隐藏
    private TextView tv_common_title;

    private ListView lv_group_type;

    //当前的组型
    byte currentGroupType;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Constants.isChromeBook) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            );
        }
        setContentView(R.layout.activity_group_type);
        initView();
        initVariable();
        initListeners();
    }

    private void initView() {
        initHeadView();
        lv_group_type = (ListView) findViewById(R.id.lv_group_type);
    }

    @Override
    protected void onResume() {
        // Becomes the shared current context and marks the app running, finishes if the shared
        // isActive flag is off, and when the main handler exists zeroes the background unread
        // count and sends that handler code 5.
        Constants.mContext = this;
        Constants.isStop = false;
        super.onResume();
        if (!Constants.isActive){
            finish();
        }
        Message msg;
        if (MsgHandler.mainHandler != null){
            msg = new Message();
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

    private void initHeadView() {
        lay_actionbar = (RelativeLayout) findViewById(R.id.common_actionbar);
        img_back = (ImageView) lay_actionbar.findViewById(R.id.img_back);
        //用拿来隐藏
        lay_common_right = (LinearLayout) lay_actionbar.findViewById(R.id.lay_common_right);
        tv_common_title = (TextView) lay_actionbar.findViewById(R.id.tv_common_title);
    }

    private void initVariable() {
        tv_common_title.setText(R.string.notice_str61);

        img_back.setVisibility(View.VISIBLE);
        lay_common_right.setVisibility(View.GONE);

        final String[] group_types = getResources().getStringArray(R.array.group_type);
        // The default is 1 when the extra is absent: an extra of 3 highlights row 2, and no extra
        // highlights row 0.
        currentGroupType = getIntent().getByteExtra("groupType", (byte) 1);
        final GroupTypeAdapter adapter = new GroupTypeAdapter(this,group_types,currentGroupType-1);
        lv_group_type.setAdapter(adapter);
        lv_group_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.updateSelection(position);
                // Tapping row 0 sets type 1 and row 4 sets type 5; the cast keeps the value a byte
                // for the result.
                currentGroupType = (byte) (position+1);
            }
        });

    }

    private void initListeners() {
        img_back.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_back:
                Intent intent = new Intent();
                // Back always returns RESULT_OK with the current type; if no row was tapped, the
                // incoming type is sent back unchanged.
                intent.putExtra("groupType",currentGroupType);
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                break;

        }

    }
}
