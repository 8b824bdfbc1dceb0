/*
 * Manager screen that sends the user to tip or bully report lists, or to the create flow. onCreate
 * inflates the layout, looks up the views and only then attaches this activity as their shared
 * click listener. onClick routes each tap by view id. On every resume the screen closes itself
 * unless both static flags in Constants are set.
 */
package com.zallania.jalsatec.activity.noticegroup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.utils.Constants;

public class BullyOrTIPManagerActivity extends BaseActivity implements View.OnClickListener {
    ImageView backImageView;
    TextView tv_title, tv_create;
    RelativeLayout tip_lay, bully_lay;
    TextView tv_new_count1, tv_new_count2, tv_all_count1, tv_all_count2;

    public void initVarilad() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because initView looks its views up in it.
        setContentView(R.layout.activity_bully_tip_manage);
        initView();
        // Must run after initView, since it registers listeners on the fields initView fills; the
        // other order would throw a NullPointerException.
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on each resume, not just at creation, so coming back to this screen after either
        // flag is cleared closes it at once.
        if (!Constants.isActive || !Constants.isInGroup) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void initView() {
        tv_title = (TextView) findViewById(R.id.tv_common_title);
        // The shared header's send text view is reused here as the Create button.
        tv_create = (TextView) findViewById(R.id.tv_send);
        backImageView = (ImageView) findViewById(R.id.back_btn);
        backImageView.setVisibility(View.VISIBLE);
        tv_create.setVisibility(View.VISIBLE);
        tv_create.setText(R.string.Create);

        bully_lay = (RelativeLayout) findViewById(R.id.bully_lay);
        tip_lay = (RelativeLayout) findViewById(R.id.tip_lay);

        tv_new_count1 = (TextView) findViewById(R.id.tv_new_count1);
        tv_new_count2 = (TextView) findViewById(R.id.tv_new_count2);
        tv_all_count1 = (TextView) findViewById(R.id.tv_all_count1);
        tv_all_count2 = (TextView) findViewById(R.id.tv_all_count2);
    }

    public void initListener() {
        bully_lay.setOnClickListener(this);
        tip_lay.setOnClickListener(this);

        tv_create.setOnClickListener(this);
        backImageView.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Each case matches one of the four views registered in initListener.
        switch (v.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.tip_lay:
                Intent intent1 = new Intent(BullyOrTIPManagerActivity.this, TipsManageActivity.class);
                // Both rows open TipsManageActivity; the only difference is this extra, 0 here and
                // 1 in the bully case.
                intent1.putExtra("listType", 0);
                startActivity(intent1);
                break;
            case R.id.bully_lay:
                Intent intent2 = new Intent(BullyOrTIPManagerActivity.this, TipsManageActivity.class);
                intent2.putExtra("listType", 1);
                startActivity(intent2);
                break;
            case R.id.tv_send:
                // Opens the tip types list with no extras.
                startActivity(new Intent(BullyOrTIPManagerActivity.this, TipTypesListActivity.class));
                break;


        }
    }


}
