/*
 * Feeds an expandable list in which each group is a GroupReportFileEntity, shown by its file name
 * with an arrow for its expanded state. Each child is one of that entity's group members, shown as
 * text. The adapter works on the caller's list: addFileName appends a named entity when the name
 * is new, and updateSubgroup replaces the member list of the entity with a given name, each
 * followed by a redraw. A button on every group row posts a message carrying that group's name to
 * GroupReportSetActivity's static handler.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.creategroup.GroupReportSetActivity;
import com.zallania.jalsatec.entity.GroupReportFileEntity;
import com.zallania.support.ViewHolder;

import java.util.Iterator;
import java.util.List;

public class GroupReportFileEpAdapter extends BaseExpandableListAdapter {
    private LayoutInflater inflater;
    private Context mContext;
    private List<GroupReportFileEntity> reportFileList;

    public GroupReportFileEpAdapter(Context context, List<GroupReportFileEntity> list) {
        this.mContext = context;
        this.reportFileList = list;
        this.inflater = LayoutInflater.from(context);
    }

    public int getGroupCount() {
        if (this.reportFileList != null) {
            return this.reportFileList.size();
        }
        return 0;
    }

    /**
     * Counts a null list, a null entity or a null member list as zero children, so such a group
     * still draws with nothing under it.
     */
    public int getChildrenCount(int i) {
        if (this.reportFileList == null) {
            return 0;
        }
        GroupReportFileEntity groupReportFileEntity = this.reportFileList.get(i);
        if (groupReportFileEntity == null) {
            return 0;
        }
        List group_members = groupReportFileEntity.getGroup_members();
        if (group_members != null) {
            return group_members.size();
        }
        return 0;
    }

    public Object getGroup(int i) {
        if (this.reportFileList != null) {
            return this.reportFileList.get(i);
        }
        return null;
    }

    /**
     * Follows the same null chain as getChildrenCount and returns null at the first missing link;
     * i2 indexes the member list of group i.
     */
    public Object getChild(int i, int i2) {
        if (this.reportFileList == null) {
            return null;
        }
        GroupReportFileEntity groupReportFileEntity = this.reportFileList.get(i);
        if (groupReportFileEntity == null) {
            return null;
        }
        List group_members = groupReportFileEntity.getGroup_members();
        if (group_members != null) {
            return group_members.get(i2);
        }
        return null;
    }

    public long getGroupId(int i) {
        return (long) i;
    }

    public long getChildId(int i, int i2) {
        return (long) i2;
    }

    public boolean hasStableIds() {
        return true;
    }

    /**
     * Binds group i into a recycled or newly inflated row. The arrow shows arrow_down when the
     * expanded flag z is true and arrow_right otherwise.
     */
    public View getGroupView(int i, boolean z, View view, ViewGroup viewGroup) {
        View view2;
        if (view == null) {
            view2 = this.inflater.inflate(R.layout.item_group_report_file, null);
        } else {
            view2 = view;
        }
        TextView textView = (TextView) ViewHolder.get(view2, R.id.tv_group_file_name);
        ImageView imageView = (ImageView) ViewHolder.get(view2, R.id.iv_group_file_arrow);
        Button button = (Button) ViewHolder.get(view2, R.id.btn_group_reportfile_add_member);
        final GroupReportFileEntity groupReportFileEntity = this.reportFileList.get(i);
        textView.setText(groupReportFileEntity.getGroup_report_file_name());
        if (z) {
            imageView.setBackgroundResource(R.drawable.arrow_down);
        } else {
            imageView.setBackgroundResource(R.drawable.arrow_right);
        }
        button.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View view) {
                // Sends nothing while the activity's handler is null. Otherwise the message
                // carries what = 2 and the group's name under the key "subgroupname", taken from
                // the entity captured when the row was bound.
                if (GroupReportSetActivity.handler != null) {
                    Message obtain = Message.obtain();
                    obtain.what = 2;
                    Bundle bundle = new Bundle();
                    bundle.putString("subgroupname", groupReportFileEntity.getGroup_report_file_name());
                    obtain.setData(bundle);
                    GroupReportSetActivity.handler.sendMessage(obtain);
                }
            }
        });
        return view2;
    }

    /**
     * Writes member i2 of group i into the child row through String.valueOf, so a member value 12
     * shows as "12".
     */
    public View getChildView(int i, int i2, boolean z, View view, ViewGroup viewGroup) {
        View view2;
        if (view == null) {
            view2 = this.inflater.inflate(R.layout.item_reunification_student_status_child, null);
        } else {
            view2 = view;
        }
        ((TextView) ViewHolder.get(view2, R.id.tv_reunification_student_status_child)).setText("" + String.valueOf(this.reportFileList.get(i).getGroup_members().get(i2)));
        return view2;
    }

    public boolean isChildSelectable(int i, int i2) {
        return true;
    }

    public void onGroupExpanded(int i) {
    }

    public void onGroupCollapsed(int i) {
    }

    /**
     * Matches on the exact file name, and the first hit ends the scan. A new name yields a fresh
     * entity with only its name set, appended as the last group, and the method returns true. A
     * repeated name returns false with no redraw.
     */
    public boolean addFileName(String str) {
        boolean z = true;
        Iterator it = this.reportFileList.iterator();
        while (true) {
            if (it.hasNext()) {
                if (str.equals(((GroupReportFileEntity) it.next()).getGroup_report_file_name())) {
                    z = false;
                    break;
                }
            } else {
                break;
            }
        }
        if (z) {
            GroupReportFileEntity groupReportFileEntity = new GroupReportFileEntity();
            groupReportFileEntity.setGroup_report_file_name(str);
            this.reportFileList.add(groupReportFileEntity);
            notifyDataSetChanged();
        }
        return z;
    }

    /**
     * Changes only the first entity whose name equals str: its member list is emptied and refilled
     * from list, so passing [3, 5] leaves exactly [3, 5]. When no name matches, nothing changes,
     * but the redraw still runs.
     */
    public void updateSubgroup(String str, List<Integer> list) {
        for (GroupReportFileEntity groupReportFileEntity : this.reportFileList) {
            if (str.equals(groupReportFileEntity.getGroup_report_file_name())) {
                groupReportFileEntity.getGroup_members().clear();
                groupReportFileEntity.getGroup_members().addAll(list);
                break;
            }
        }
        notifyDataSetChanged();
    }
}
