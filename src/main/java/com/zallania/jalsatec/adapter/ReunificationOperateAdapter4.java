/*
 * Binds a list of TreeNode rows for a tree list. Directory rows show an open or closed icon and
 * their child count, while leaf rows show their grade, a pending-state label and an optional
 * missing comment. Before binding, getView sets each node's needShowBackIcon flag from the adapter
 * type by comparing staff ids with Constants.shortNum. Each row also gets a touch listener that
 * records whether a finger is down, which other code can read or clear through isOnTouch and
 * setOnTouch.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.TreeNode;
import com.zallania.jalsatec.activity.noticegroup.ReunificationOperateActivity;
import com.zallania.jalsatec.utils.Constants;

import java.util.List;

public class ReunificationOperateAdapter4 extends BaseAdapter {
    List<TreeNode> treeNodes;
    /**
     * Types -2, -3 and -4 select the back-icon rule in getView. Positive types other than 3 and 4,
     * plus -4, make leaf rows show their grade.
     */
    int type;
    Context mContext;
    /**
     * When true, any row whose node has a non-empty missing comment shows that comment.
     */
    boolean isMissState = false;
    boolean isOntouch = false;
    /**
     * True between a row's ACTION_DOWN/MOVE and its ACTION_UP/OUTSIDE/CANCEL; set by the touch listener
     * in getView.
     */
    public boolean isOnTouch(){
        return isOntouch;
    }
    public void setOnTouch(boolean b){
        isOntouch = b;
    }
    public ReunificationOperateAdapter4(Context context, List<TreeNode> treeNodes, int type, boolean isMissState){
        this.isMissState = isMissState;
        this.type =type;
        this.mContext = context;
        this.treeNodes = treeNodes;
    }
    @Override
    public int getCount() {
        return treeNodes.size();
    }

    @Override
    public Object getItem(int position) {
        if(treeNodes != null){
            return treeNodes.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        if(treeNodes != null){
            return position;
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TreeNode node = treeNodes.get(position);
        // For type -2 a node is flagged when the text form of Constants.shortNum matches its
        // greeter, checker or info-editor id; all three ids are trimmed, so none may be null. The
        // flag is written onto the node itself, so it stays in the shared list after the row is
        // bound.
        if(type == -2){//check
            if (node.getGreeter_id().trim().equals(Constants.shortNum + "") || node.getGuardian_checker_id().trim().equals(Constants.shortNum + "")
                    || node.getInfo_editor().trim().equals(Constants.shortNum + "")){
                node.setNeedShowBackIcon(true);
            }else{
                node.setNeedShowBackIcon(false);
            }
        }else if(type == -3){//released
            if (node.getRelease_staff_id().trim().equals(Constants.shortNum + "")){
                node.setNeedShowBackIcon(true);
            }else{
                node.setNeedShowBackIcon(false);
            }

        }else if(type == -4){//kidheld
            if (node.getKidherd_id().trim().equals(Constants.shortNum + "")){
                node.setNeedShowBackIcon(true);
            }else{
                node.setNeedShowBackIcon(false);
            }
        } else {
            // Any type other than -2, -3 and -4 flags every node.
            node.setNeedShowBackIcon(true);
        }

        HolderView holder = null;
        // Child views are looked up once per inflated row and kept in its tag, and recycled rows
        // reuse that holder.
        if (convertView == null) {
            holder = new HolderView();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.reunification_operate_adapter4_item, null);
            holder.lay_choose_student_dapter_item1 = (LinearLayout) convertView.findViewById(R.id.lay_choose_student_dapter_item1);
            holder.tv_node_title = (TextView) convertView.findViewById(R.id.tv_node_title);
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_dir_icon);
            holder.tv_miss_info = (TextView) convertView.findViewById(R.id.tv_miss_info);
            holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
            holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
            convertView.setTag(holder);
        } else {
            holder = (HolderView) convertView.getTag();
            convertView.setTag(holder);
        }



        holder.tv_node_title.setText(node.getTitle());

        // On directory rows the icon reflects the expansion state, tv_count shows the number of
        // child nodes, and the pending-state label is hidden.
        if(node.getIsDirectory()){
            holder.tv_state.setVisibility(View.GONE);
            holder.iv_icon.setVisibility(View.VISIBLE);
            if(node.isExpanded()){
                holder.iv_icon.setImageResource(R.mipmap.open_icon);
            }else{
                holder.iv_icon.setImageResource(R.mipmap.close_icon);
            }

            holder.lay_choose_student_dapter_item1.setPadding(0,0,0,0);
            holder.tv_count.setText(node.getChildNodes().size()+"");
            Log.i("tracelog", "size=" + node.getChildNodes().size() + "title=" + node.getTitle() + "treeNode.isExpanded()=" + node.isExpanded());
            holder.tv_count.setVisibility(View.VISIBLE);
            holder.tv_node_title.setTextColor(mContext.getResources().getColor(R.color.normal_black_color));
        }else{
            holder.iv_icon.setVisibility(View.INVISIBLE);
            holder.lay_choose_student_dapter_item1.setPadding(0,0,0,0);

            // Grade is shown in parentheses for any positive type except 3 and 4, and for -4. For
            // example, types 1 and 5 show it, while types 3, 0 and -2 hide the count view.
            if((type > 0 && (type != 4 && type != 3)) || type == -4){
                holder.tv_count.setText("("+ node.getGrade() +")");
                holder.tv_count.setVisibility(View.VISIBLE);
            }else{
                holder.tv_count.setText("");
                holder.tv_count.setVisibility(View.GONE);
            }


            // submittingIds is keyed by the node id in text form, and any non-null entry for this
            // node shows the state label.
            if(ReunificationOperateActivity.submittingIds.get(node.getId()+"") != null){
                holder.tv_state.setVisibility(View.VISIBLE);
            }else{
                holder.tv_state.setVisibility(View.GONE);
            }

            holder.tv_node_title.setTextColor(mContext.getResources().getColor(R.color.describe_info_color));
        }

        // Applies to directory and leaf rows alike, and only when the adapter was built with
        // isMissState true.
        if(node.getMissing_comment() != null && !node.getMissing_comment().equals("") && isMissState){
            holder.tv_miss_info.setText(node.getMissing_comment());
            holder.tv_miss_info.setVisibility(View.VISIBLE);
        }else{
            holder.tv_miss_info.setVisibility(View.GONE);
        }

        // A new listener replaces the previous one on each bind. Returning false leaves the event
        // unconsumed, so the list's own scrolling and item clicks keep working. ACTION_OUTSIDE and
        // ACTION_CANCEL also clear the flag, so it does not stay set when the list takes over a
        // gesture to scroll.
        convertView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction()==MotionEvent.ACTION_DOWN)
                {
                    isOntouch = true;
                } else if (event.getAction() == MotionEvent.ACTION_MOVE){
                    Log.i("tracelog","setOnTouchListener ACTION_MOVE");
                    isOntouch = true;
                } else if (event.getAction()==MotionEvent.ACTION_UP){

                    isOntouch = false;
                }
                else if(event.getAction()==MotionEvent.ACTION_OUTSIDE || event.getAction()==MotionEvent.ACTION_CANCEL){
                    isOntouch = false;
                }
                return false;
            }
        });
        return convertView;
    }

    /**
     * Holds the row's child views so that getView skips findViewById on recycled rows.
     */
    private class HolderView {

        LinearLayout lay_choose_student_dapter_item1;
        TextView tv_node_title, tv_miss_info, tv_count, tv_state;
        ImageView iv_icon;
    }
}
