/*
 * Lists student TreeNodes, one row each, showing name, id and grade, with each label in bold
 * followed by the node's value. With more than one node, every row shows a checkbox backed by the
 * static ReunificationStudentDetailsActivity.selectedNode. Clicking a checkbox sets or clears that
 * node and refreshes the list. Because each row's checked state is recomputed from that single
 * field, at most one row appears checked. With zero or one node the checkboxes stay hidden.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Parcel;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.TreeNode;
import com.zallania.jalsatec.activity.noticegroup.ReunificationStudentDetailsActivity;

import java.util.List;

public class ReunificationStudentDetailsAdapter extends BaseAdapter {

    List<TreeNode> treeNodes;
    Context mContext;
    /**
     * Selection mode, fixed once in the constructor from the list size. It is not recomputed if
     * the list changes later.
     */
    int type=0;

    public ReunificationStudentDetailsAdapter(List<TreeNode> nodes,Context Mcontext) {
        this.treeNodes = nodes;
        this.mContext=Mcontext;

        // For example, 3 nodes give type 1 (checkboxes shown), while 1 node gives type 0
        // (checkboxes hidden).
        if(treeNodes.size()>1){
            type=1;
        }else {
            type=0;
        }
    }

    @Override
    public int getCount() {
        return treeNodes.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        final HoldView holdView;
        if(view==null){
            holdView=new HoldView();
            view= LayoutInflater.from(mContext).inflate(R.layout.reunification_student_details_adapter_item,null);
            holdView.student_check=(CheckBox) view.findViewById(R.id.student_check);
            holdView.tv_student_garde=(TextView)view.findViewById(R.id.tv_student_garde);
            holdView.tv_student_name=(TextView)view.findViewById(R.id.tv_student_name);
            holdView.tv_student_id=(TextView)view.findViewById(R.id.tv_student_id);
            view.setTag(holdView);
        }else {
            holdView=(HoldView)view.getTag();
        }

        final TreeNode node=treeNodes.get(position);

        if(type==0){
            holdView.student_check.setVisibility(View.GONE);
        }else {
            holdView.student_check.setVisibility(View.VISIBLE);

            // The checked state comes from comparing ids with the shared selection, not from the
            // recycled checkbox's previous state, so reused rows never carry a stale tick.
            if(ReunificationStudentDetailsActivity.selectedNode!=null&&ReunificationStudentDetailsActivity.selectedNode.getId().equals(node.getId())){
                holdView.student_check.setChecked(true);
            }else {
                holdView.student_check.setChecked(false);
            }
        }

        // The bold span runs from 0 to the label's length, so only the label is bold. For example,
        // a 5-character label bolds characters 0–4 and leaves the space and title regular.
        String text1=mContext.getString(R.string.ReunificationStudentDetailsActivity_str3)+" "+node.getTitle();
        SpannableStringBuilder builder1=new SpannableStringBuilder(text1);
        builder1.setSpan(new MyStyleSpan(Typeface.BOLD),0,mContext.getString(R.string.ReunificationStudentDetailsActivity_str3).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holdView.tv_student_name.setText(builder1);


        String text2=mContext.getString(R.string.ReunificationStudentDetailsActivity_str4)+" "+node.getId();
        SpannableStringBuilder builder2=new SpannableStringBuilder(text2);
        builder2.setSpan(new MyStyleSpan(Typeface.BOLD),0,mContext.getString(R.string.ReunificationStudentDetailsActivity_str4).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holdView.tv_student_id.setText(builder2);


        String text3=mContext.getString(R.string.ReunificationStudentDetailsActivity_str5)+" "+node.getGrade();
        SpannableStringBuilder builder3=new SpannableStringBuilder(text3);
        builder3.setSpan(new MyStyleSpan(Typeface.BOLD),0,mContext.getString(R.string.ReunificationStudentDetailsActivity_str5).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holdView.tv_student_garde.setText(builder3);

        // By the time onClick runs the checkbox has already toggled, so isChecked reports the new
        // state. Checking replaces any earlier selection, and the refresh redraws the previously
        // chosen row as unchecked.
        holdView.student_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(holdView.student_check.isChecked()){
                    ReunificationStudentDetailsActivity.selectedNode=node;
                }else {
                    ReunificationStudentDetailsActivity.selectedNode=null;
                }
                notifyDataSetChanged();
            }
        });

        return view;
    }

    /**
     * A StyleSpan that also turns on the paint's fake-bold flag for both drawing and measuring, so
     * the label is thickened even when the typeface has no bold variant. Its other overrides only
     * delegate to StyleSpan.
     */
    private class MyStyleSpan extends StyleSpan{

        public MyStyleSpan(int style) {
            super(style);
        }

        @Override
        public int describeContents() {
            return super.describeContents();
        }

        @Override
        public int getSpanTypeId() {
            return super.getSpanTypeId();
        }

        @Override
        public int getStyle() {
            return super.getStyle();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Fake bold is set before StyleSpan applies its style, and both draw and measure set
            // it, so measured widths match the drawn text.
            ds.setFakeBoldText(true);
            super.updateDrawState(ds);
        }

        @Override
        public void updateMeasureState(TextPaint p) {
            p.setFakeBoldText(true);
            super.updateMeasureState(p);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
        }
    }

    /**
     * Views cached per row through the view's tag.
     */
    private class HoldView{
        //选择
        CheckBox student_check;
        //姓名
        TextView tv_student_name;
        //学号
        TextView tv_student_id;
        //年级
        TextView tv_student_garde;
    }
}
