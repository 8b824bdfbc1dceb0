/*
 * Entry screen of the checklist editor: it sets up a title bar with a back arrow and two tappable
 * rows, and onClick routes each tap by view id. The steps row opens ChecklistStepsActivirty to add
 * a new item, and the preview row opens ChecklistPreviewActivity to list the items. Both of those
 * screens work on the shared CreateFileMainActivity.checkItems list, so this screen holds no
 * checklist state of its own.
 */
package com.zallania.jalsatec.activity.createfile.createChecklist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.utils.Constants;

public class ChecklistEditActivity extends BaseActivity implements View.OnClickListener
{
    LinearLayout lay_title;
    TextView tv_title;
    ImageView back_btn;
    RelativeLayout lay_checkliststeps;
    RelativeLayout lay_previewchecklist;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checklist_edit);
        initView();
        initListener();

    }

    @Override
    protected void onResume() {
        // Records this screen as the current context in the shared Constants field each time it
        // comes to the front, before the base class resumes.
        Constants.mContext=this;
        super.onResume();
    }

    public void initView()
    {
        lay_checkliststeps=(RelativeLayout)findViewById(R.id.lay_checkliststeps);
        lay_previewchecklist=(RelativeLayout)findViewById(R.id.lay_previewchecklist);
        lay_title = (LinearLayout) findViewById(R.id.common_actionbar);
        // The title and back button are looked up inside the included action bar layout rather
        // than the whole screen, since those ids belong to that bar.
        tv_title = (TextView) lay_title.findViewById(R.id.tv_common_title);
        tv_title.setText(R.string.notice_str100);
        back_btn = (ImageView) lay_title.findViewById(R.id.back_btn);
        back_btn.setVisibility(View.VISIBLE);
    }

    public void initListener()
    {
        lay_checkliststeps.setOnClickListener(this);
        lay_previewchecklist.setOnClickListener(this);
        back_btn.setOnClickListener(this);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.back_btn:
                // The back arrow behaves like the system back key, which simply closes this
                // screen.
                onBackPressed();
                break;
            case R.id.lay_checkliststeps:
                startActivity(new Intent(ChecklistEditActivity.this, ChecklistStepsActivirty.class));
                break;
            case R.id.lay_previewchecklist:
                startActivity(new Intent(ChecklistEditActivity.this, ChecklistPreviewActivity.class));
                break;
        }
    }
}
