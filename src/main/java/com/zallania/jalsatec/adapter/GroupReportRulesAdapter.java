/*
 * Shows a list of GroupReportRulesEntity items as single text rows of their report names, working
 * on the caller's list in place. addReportName appends a new entity and redraws only when no
 * existing entry has that name. getByPosition returns the entity behind a row so the caller can
 * act on it.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.entity.GroupReportRulesEntity;
import com.zallania.support.ViewHolder;

import java.util.Iterator;
import java.util.List;

public class GroupReportRulesAdapter extends BaseAdapter {
    private Context currentContext;
    private LayoutInflater inflater;
    /**
     * Shared with the caller; a null list counts as empty in getCount, getItem and getItemId.
     */
    private List<GroupReportRulesEntity> reportRulesList;

    public GroupReportRulesAdapter(Context context, List<GroupReportRulesEntity> list) {
        this.currentContext = context;
        this.reportRulesList = list;
        this.inflater = LayoutInflater.from(this.currentContext);
    }

    public int getCount() {
        if (this.reportRulesList != null) {
            return this.reportRulesList.size();
        }
        return 0;
    }

    public Object getItem(int i) {
        if (this.reportRulesList != null) {
            return this.reportRulesList.get(i);
        }
        return null;
    }

    public long getItemId(int i) {
        if (this.reportRulesList != null) {
            return (long) i;
        }
        return 0;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        View view2;
        if (view == null) {
            view2 = this.inflater.inflate(R.layout.item_group_report_rules, null);
        } else {
            view2 = view;
        }
        TextView textView = (TextView) ViewHolder.get(view2, R.id.tv_group_report_name);
        // A null entry skips setText, so the row keeps whatever text it last held.
        GroupReportRulesEntity groupReportRulesEntity = this.reportRulesList.get(i);
        if (groupReportRulesEntity != null) {
            textView.setText(groupReportRulesEntity.getGroup_report_name());
        }
        return view2;
    }

    /**
     * Compares str with each report name until the first match. With "Weekly" present, adding
     * "Weekly" returns false and leaves the list alone. "Monthly" is appended as a new entity with
     * only its name set, triggers a redraw and returns true.
     */
    public boolean addReportName(String str) {
        boolean z = true;
        Iterator it = this.reportRulesList.iterator();
        while (true) {
            if (it.hasNext()) {
                if (str.equals(((GroupReportRulesEntity) it.next()).getGroup_report_name())) {
                    z = false;
                    break;
                }
            } else {
                break;
            }
        }
        if (z) {
            GroupReportRulesEntity groupReportRulesEntity = new GroupReportRulesEntity();
            groupReportRulesEntity.setGroup_report_name(str);
            this.reportRulesList.add(groupReportRulesEntity);
            notifyDataSetChanged();
        }
        return z;
    }

    public GroupReportRulesEntity getByPosition(int i) {
        return this.reportRulesList.get(i);
    }
}
