/*
 * Edits one existing checklist item in place. initVarilad copies the entry at the static
 * checkItenPostion out of CreateFileMainActivity.checkItems into a local CheckItem, shows its name
 * and, for text boxes, its max length, and then locks the type spinner. Saving writes the changed
 * name and max back into the same list slot. Both save and back then open a fresh preview screen
 * and finish this one, so the preview shows the updated list.
 */
package com.zallania.jalsatec.activity.createfile.createChecklist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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

public class ChecklistItemEditActivity extends BaseActivity implements View.OnClickListener
{
    LinearLayout lay_title;
    TextView tv_title,tv_save;
    ImageView back_btn;
    Spinner spinner_steptype;
    EditText et_stepname,et_max;
    /**
     * This is a working copy: the shared list entry is replaced only on save, so backing out
     * leaves it untouched.
     */
    CheckItem checkItem = new CheckItem();
    LinearLayout max_lay;
    /**
     * Static, so the slot to edit must be set here before this screen starts; the default -1
     * matches no slot.
     */
    public static int checkItenPostion = -1;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Reuses the add-step layout, so both screens share the same spinner, name and max-length
        // fields.
        setContentView(R.layout.activity_checklist_steps);
        initView();
        initListener();
        initVarilad();
    }

    @Override
    protected void onResume() {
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
        tv_title.setText(R.string.main_str74);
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

    }

    public void initVarilad()
    {
        try {
            // An out-of-range position such as -1 makes get throw; the empty catch then leaves
            // checkItem as a newly built CheckItem.
            CheckItem checkItem_varilad = CreateFileMainActivity.checkItems.get(checkItenPostion);
            if (checkItem_varilad != null) {
                this.checkItem.setId(checkItem_varilad.getId());
                this.checkItem.setValue(checkItem_varilad.getValue());
                this.checkItem.setChoosed(checkItem_varilad.isChoosed());
                this.checkItem.setMaxCharacter(checkItem_varilad.getMaxCharacter());
                this.checkItem.setName(checkItem_varilad.getName());
                this.checkItem.setType(checkItem_varilad.getType());
            }
        }catch(Exception ex){}
        // Stored types are compared lower-cased, so "TextBox" saved by the add screen maps to
        // spinner index 0, "checkbox" to 1 and "header" to 2; any other type leaves the spinner
        // where it is.
        if (checkItem.getType().toLowerCase().equals("textbox")) {
            spinner_steptype.setSelection(0);
        } else if (checkItem.getType().toLowerCase().equals("checkbox")) {
            spinner_steptype.setSelection(1);
        } else if (checkItem.getType().toLowerCase().equals("header")) {
            spinner_steptype.setSelection(2);
        }
        et_stepname.setText(checkItem.getName());

        // Unlike the type match above, this check is case-sensitive on the spinner's own text;
        // only that entry shows the max-length row.
        if (spinner_steptype.getSelectedItem().toString().equals("TextBox")) {
            max_lay.setVisibility(View.VISIBLE);
            et_max.setText(checkItem.getMaxCharacter() + "");
        } else {
            max_lay.setVisibility(View.GONE);
        }
        // The type is fixed once an item exists; only the name and max length can change here.
        spinner_steptype.setEnabled(false);
    }

    @Override
    public void onBackPressed()
    {
        // Starts a new preview instead of returning to the earlier one, so the list is rebuilt
        // from the shared data.
        startActivity(new Intent(ChecklistItemEditActivity.this,ChecklistPreviewActivity.class));
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.tv_send:
                String et_stepnameStr=""+et_stepname.getText().toString();
                String et_maxStr=""+et_max.getText().toString();

                try {
                    // Empty or non-numeric text throws here and is ignored, keeping the earlier
                    // max; for example "abc" leaves a max of 50 at 50.
                    int step_max = Integer.parseInt(et_maxStr);
                    checkItem.setMaxCharacter(step_max);
                } catch (Exception ex) {}

                checkItem.setName(et_stepnameStr);
                // set replaces the entry at the same slot, so the item keeps its position and its
                // id.
                CreateFileMainActivity.checkItems.set(checkItenPostion, checkItem);
                startActivity(new Intent(ChecklistItemEditActivity.this, ChecklistPreviewActivity.class));
                finish();
                break;
        }
    }
}
