/*
 * Backs an ExpandableListView in which each group is a StudentStatusEntity shown by its school
 * name and each child is one string from that entity's student list. The count and getter methods
 * return 0 or null when the outer list, an entity or a student list is null. The two view methods
 * index the lists directly, relying on being called only for the positions the counts reported.
 * Group and child ids are their indexes.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.entity.StudentStatusEntity;

import java.util.List;

public class ReunificationStudentStatusEpAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private LayoutInflater inflater;
    private List<StudentStatusEntity> studentStatusList;

    public ReunificationStudentStatusEpAdapter(Context mContext,List<StudentStatusEntity> studentStatusList){
        this.mContext=mContext;
        this.studentStatusList=studentStatusList;
        this.inflater=LayoutInflater.from(mContext);
    }

    @Override
    public int getGroupCount() {
        // A null list yields no groups, so the view methods below are never asked for one.
        if(studentStatusList!=null){
            return studentStatusList.size();
        }else {
            return 0;
        }
    }

    @Override
    public int getChildrenCount(int i) {

        // Each of the three null levels (outer list, entity, student list) counts as zero
        // children, so an entity without students shows as an empty group.
        if(studentStatusList!=null){
            StudentStatusEntity entity=studentStatusList.get(i);
            if(entity!=null){
                List<String> list=entity.getStudentList();
                if(list!=null){
                    return list.size();
                }else {
                    return 0;
                }
            }else {
                return 0;
            }
        }else {
            return 0;
        }
    }

    @Override
    public Object getGroup(int i) {
        if(studentStatusList!=null){
            return studentStatusList.get(i);
        }else {
            return null;
        }
    }

    @Override
    public Object getChild(int i, int i1) {
        if(studentStatusList!=null){
            StudentStatusEntity entity=studentStatusList.get(i);
            if(entity!=null){
                List<String> list=entity.getStudentList();
                if(list!=null){
                    // Returns the student string itself, the same value getChildView displays.
                    return list.get(i1);
                }else {
                    return null;
                }
            }else {
                return null;
            }
        }else {
            return null;
        }
    }

    /**
     * The id is the group index. getChildId likewise uses the child index within its group.
     */
    @Override
    public long getGroupId(int i) {
        return i;
    }

    @Override
    public long getChildId(int i, int i1) {
        return i1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup) {

        GroupHolderView holderView;
        if(view==null){
            holderView = new GroupHolderView();
            // Inflated only when the ListView has no recycled group view to hand back. Otherwise
            // the cached holder is reused from the tag.
            view = inflater.inflate(R.layout.item_reunification_student_status_group,null);
            holderView.tv_schoolname = (TextView)view.findViewById(R.id.tv_reunification_student_status_group);
            holderView.iv_arrow = (ImageView) view.findViewById(R.id.iv_reunification_student_status_group);
            view.setTag(holderView);
        }else {
            holderView = (GroupHolderView) view.getTag();
        }

        holderView.tv_schoolname.setText(studentStatusList.get(i).getSchoolName());

        // b is the group's expanded state. A down arrow means expanded and a right arrow means
        // collapsed. It is set as the background resource rather than the image source.
        if (b) {
            holderView.iv_arrow.setBackgroundResource(R.drawable.arrow_down);
        } else {
            holderView.iv_arrow.setBackgroundResource(R.drawable.arrow_right);
        }

        return view;
    }

    @Override
    public View getChildView(int i, int i1, boolean b, View view, ViewGroup viewGroup) {
        ChildHolderView holderView;
        if (view == null) {
            holderView = new ChildHolderView();
            view = inflater.inflate(R.layout.item_reunification_student_status_child,null);
            holderView.tv_childname = (TextView) view.findViewById(R.id.tv_reunification_student_status_child);
            view.setTag(holderView);
        } else {
            holderView = (ChildHolderView) view.getTag();
        }

        // The row text is the i1-th string in group i's student list.
        holderView.tv_childname.setText((studentStatusList.get(i).getStudentList().get(i1)));
        return view;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        return true;
    }

    /**
     * Left empty; the arrow is updated instead when getGroupView is called again with the new
     * expanded flag.
     */
    @Override
    public void onGroupExpanded(int i) {

    }

    @Override
    public void onGroupCollapsed(int i) {

    }

    /**
     * Holder for the group header's name text and arrow image.
     */
    class GroupHolderView {
        TextView tv_schoolname;
        ImageView iv_arrow;
    }

    class ChildHolderView {
        TextView tv_childname;
    }
}
