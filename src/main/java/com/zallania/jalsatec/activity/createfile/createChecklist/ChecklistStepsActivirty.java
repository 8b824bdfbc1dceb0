/*
 * Adds a new step to the checklist. The user picks a type from the spinner, which starts on its
 * first entry, and types a name; the max-length row is shown only while the selected entry reads
 * "TextBox". Saving builds a new CheckItem from these fields, appends it to the shared
 * CreateFileMainActivity.checkItems list and closes the screen, so the caller sees the list one
 * item longer.
 */
package com.zallania.jalsatec.activity.createfile.createChecklist;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.createfile.CreateFileMainActivity;
import com.zallania.jalsatec.entity.CheckItem;
import com.zallania.jalsatec.utils.Constants;

public class ChecklistStepsActivirty extends BaseActivity implements View.OnClickListener
{
    LinearLayout lay_title;
    TextView tv_title,tv_save;
    ImageView back_btn;
    Spinner spinner_steptype;
    EditText et_stepname,et_max;
    LinearLayout max_lay;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checklist_steps);
        initView();
        initListener();
        initVarilad();
    }

    @Override
    protected void onResume() {
        // Records this screen as the current context in the shared Constants field whenever it
        // comes to the front.
        Constants.mContext=this;
        super.onResume();
    }

    public void initView()
    {
        spinner_steptype= (Spinner) findViewById(R.id.spinner_steptype);
        et_stepname = (EditText) findViewById(R.id.et_stepname);
        et_max = (EditText) findViewById(R.id.et_max);
        max_lay = (LinearLayout) findViewById(R.id.max_lay);
        lay_title = (LinearLayout) findViewById(R.id.common_actionbar);
        tv_title = (TextView) lay_title.findViewById(R.id.tv_common_title);
        tv_title.setText(R.string.notice_str100);
        back_btn = (ImageView) lay_title.findViewById(R.id.back_btn);
        back_btn.setVisibility(View.VISIBLE);
        tv_save = (TextView) lay_title.findViewById(R.id.tv_send);
        tv_save.setText(R.string.notice_str105);
        tv_save.setVisibility(View.VISIBLE);
    }

    public void initListener()
    {
        tv_save.setOnClickListener(this);
        back_btn.setOnClickListener(this);
        spinner_steptype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Runs on each selection, including the initial one, so the max-length row matches
                // the type from the start; the text match is exact and case-sensitive.
                if (spinner_steptype.getSelectedItem().toString().equals("TextBox")) {
                    max_lay.setVisibility(View.VISIBLE);
                } else {
                    max_lay.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    public void initVarilad()
    {
        // Index 0 is the first spinner entry, so a new step defaults to that type.
        spinner_steptype.setSelection(0);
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
                onBackPressed();
                break;
            case R.id.tv_send:
                CheckItem checkItem=new CheckItem();
                String et_stepnameStr=""+et_stepname.getText().toString();
                String et_maxStr=""+et_max.getText().toString();
                // Stores the spinner's display text as the type; the edit screen later matches it
                // lower-cased.
                String spinner_steptypeStr=(String) spinner_steptype.getSelectedItem();
                try {
                    // Empty or non-numeric max text throws and is ignored, leaving whatever max a
                    // new CheckItem starts with; the hidden field is still read for types other
                    // than TextBox.
                    int step_max = Integer.parseInt(et_maxStr);
                    checkItem.setMaxCharacter(step_max);
                } catch (Exception ex) {}
                checkItem.setName(et_stepnameStr);
                checkItem.setType(spinner_steptypeStr);
                // The id is the list size before adding, so with three items the new one gets "3";
                // ids match list positions only as long as items are only appended.
                checkItem.setId(""+CreateFileMainActivity.checkItems.size());
                checkItem.setValue("");
                // Appends to the end, so the new step shows last in the preview.
                CreateFileMainActivity.checkItems.add(checkItem);
                // Closing returns to the screen that opened this one.
                finish();
                break;
        }
    }
}
