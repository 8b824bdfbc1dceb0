/*
 * Backs a list of bully rules with one row per BullyRuleEntity, showing each entry's report type
 * name and, when one is set, its report form name. The adapter works on the caller's list and
 * changes entities in place. The add button in a row sets a fixed form name, and the remove button
 * clears it. addReportTypeName appends an entity only when its type name is new. Each change calls
 * notifyDataSetChanged so the rows redraw from the updated entities.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.entity.BullyRuleEntity;
import com.zallania.support.ViewHolder;

import java.util.Iterator;
import java.util.List;

public class GroupBullyRulesAdapter extends BaseAdapter {
    /**
     * Shared with the caller, who sees every entity added or edited here; a null list counts as
     * empty in getCount.
     */
    private List<BullyRuleEntity> bullyRuleList;
    private Context currentContext;
    private LayoutInflater inflater;

    public GroupBullyRulesAdapter(Context context, List<BullyRuleEntity> list) {
        this.currentContext = context;
        this.bullyRuleList = list;
        this.inflater = LayoutInflater.from(this.currentContext);
    }

    public int getCount() {
        if (this.bullyRuleList != null) {
            return this.bullyRuleList.size();
        }
        return 0;
    }

    public Object getItem(int i) {
        if (this.bullyRuleList != null) {
            return this.bullyRuleList.get(i);
        }
        return null;
    }

    public long getItemId(int i) {
        if (this.bullyRuleList != null) {
            return (long) i;
        }
        return 0;
    }

    /**
     * Reuses the recycled row when given, else inflates a new one, then binds it to entity i. The
     * click listeners capture that entity, so a press edits the entity the row showed when it was
     * bound.
     */
    public View getView(int i, View view, ViewGroup viewGroup) {
        View view2;
        if (view == null) {
            view2 = this.inflater.inflate(R.layout.item_bully_report_rule, null);
        } else {
            view2 = view;
        }
        TextView textView = (TextView) ViewHolder.get(view2, R.id.tv_report_type_name);
        final ImageButton imageButton = (ImageButton) ViewHolder.get(view2, R.id.ib_add_report_form);
        final TextView textView2 = (TextView) ViewHolder.get(view2, R.id.tv_report_form_name);
        final ImageButton imageButton2 = (ImageButton) ViewHolder.get(view2, R.id.ib_remove_report_form);
        final LinearLayout linearLayout = (LinearLayout) ViewHolder.get(view2, R.id.lay_report_form);
        final BullyRuleEntity bullyRuleEntity = this.bullyRuleList.get(i);
        if (bullyRuleEntity != null) {
            textView.setText(bullyRuleEntity.getReportTypeName());
            // A null or empty form name takes the form section out of view; otherwise it is shown
            // with the name. Clearing the name with the remove button therefore hides the section
            // on the next redraw.
            if (bullyRuleEntity.getReportFormName() == null || "".equals(bullyRuleEntity.getReportFormName())) {
                linearLayout.setVisibility(8);
            } else {
                linearLayout.setVisibility(View.VISIBLE);
                textView2.setText(bullyRuleEntity.getReportFormName());
            }
        }
        imageButton.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View view) {
                // Attaches the fixed form name "checklist1" to this row's entity; the redraw then
                // shows the form section.
                bullyRuleEntity.setReportFormName("checklist1");
                GroupBullyRulesAdapter.this.notifyDataSetChanged();
            }
        });
        imageButton2.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View view) {
                bullyRuleEntity.setReportFormName("");
                GroupBullyRulesAdapter.this.notifyDataSetChanged();
            }
        });
        return view2;
    }

    /**
     * Scans for an entry whose type name equals str and stops at the first match. With "Verbal"
     * and "Online" present, adding "Verbal" returns false and changes nothing, while "Physical" is
     * appended as a new entity holding only that type name, and true is returned.
     */
    public boolean addReportTypeName(String str) {
        boolean z = true;
        Iterator it = this.bullyRuleList.iterator();
        while (true) {
            if (it.hasNext()) {
                if (str.equals(((BullyRuleEntity) it.next()).getReportTypeName())) {
                    z = false;
                    break;
                }
            } else {
                break;
            }
        }
        if (z) {
            BullyRuleEntity bullyRuleEntity = new BullyRuleEntity();
            bullyRuleEntity.setReportTypeName(str);
            this.bullyRuleList.add(bullyRuleEntity);
            notifyDataSetChanged();
        }
        return z;
    }

    public BullyRuleEntity getByPosition(int i) {
        return this.bullyRuleList.get(i);
    }
}
