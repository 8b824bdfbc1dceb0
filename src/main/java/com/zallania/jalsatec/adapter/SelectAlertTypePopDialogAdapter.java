/*
 * Binds a flat list of tree nodes to rows in a pop-up list. Directory rows expand or collapse in
 * place, and leaf or childless directory rows pass the chosen node to the listener. Expanding
 * inserts a node's children right after it in the shared list. Collapsing removes the following
 * entries with a greater level, so the list must be kept in depth-first order with levels rising
 * by depth. Because the list passed in is changed directly, the caller's list object changes too,
 * and each change is followed by notifyDataSetChanged so the rows are bound again.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.TreeNode;
import com.zallania.jalsatec.interfaces.SelectAlertTypeListener;
import com.zallania.support.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SelectAlertTypePopDialogAdapter extends BaseAdapter {
    Context mContext;
    List<TreeNode> treeNodes;
    SelectAlertTypeListener listener;
    int paddingtop = 0;

    public SelectAlertTypePopDialogAdapter(Context context, List<TreeNode> treeNodes, SelectAlertTypeListener listener) {
        this.listener = listener;
        mContext = context;
        this.treeNodes = treeNodes;
    }

    @Override
    public int getCount() {
        // A null list shows as empty instead of failing.
        if (treeNodes == null) {
            return 0;
        } else
            return treeNodes.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Views are recycled: the layout is inflated only when no old row is given, and the child
        // views are looked up through ViewHolder.get on every bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.report_organization_alert_adapter_item, null);
        }
        final ImageView iv_dir_icon = ViewHolder.get(convertView, R.id.iv_dir_icon);
        LinearLayout lay1_report_parent = ViewHolder.get(convertView, R.id.lay1_report_parent);
        final RelativeLayout lay_child = ViewHolder.get(convertView, R.id.lay_child);
        final LinearLayout lay1_report = ViewHolder.get(convertView, R.id.lay1_report);
        View right_lay = ViewHolder.get(convertView, R.id.right_lay);
        TextView tv_disaster = ViewHolder.get(convertView, R.id.tv_disaster);
        TextView tv_action = ViewHolder.get(convertView, R.id.tv_action);
        final TreeNode node = treeNodes.get(position);
        // Directory rows show the title in the upper layout and hide the child layout; leaf rows
        // do the reverse.
        if (node.getIsDirectory() == true) {//目录
            tv_disaster.setText(node.getTitle());
            lay_child.setVisibility(View.GONE);
            iv_dir_icon.setVisibility(View.VISIBLE);
            lay1_report.setVisibility(View.VISIBLE);
            if (node.isExpanded()) {//展开状态
                iv_dir_icon.setImageResource(R.mipmap.open_icon);
            } else {//折叠状态
                iv_dir_icon.setImageResource(R.mipmap.close_icon);
            }
            // A directory with no children gets no arrow, since there is nothing to expand.
            if (node.getChildNodes()==null || node.getChildNodes().size() == 0)
                iv_dir_icon.setVisibility(View.GONE);
        } else {
            lay_child.setVisibility(View.VISIBLE);
            lay1_report.setVisibility(View.GONE);
            iv_dir_icon.setVisibility(View.GONE);
            right_lay.setVisibility(View.GONE);
            tv_action.setText(node.getTitle());
        }
        // For a leaf this always reports the node; a directory is reported only when its child
        // list is empty.
        lay_child.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (node.getIsDirectory() && node.getChildNodes().size() == 0) {
                    listener.onSelected(node);
                } else if (!node.getIsDirectory())
                    listener.onSelected(node);
            }
        });
        // A leaf or a childless directory is reported first; after that, a directory's expansion
        // is toggled.
        lay1_report.setOnClickListener(new View.OnClickListener() {//父部门收缩或展开
            @Override
            public void onClick(View v) {
                if (node.getIsDirectory() && (node.getChildNodes() == null || node.getChildNodes().size() == 0)) {
                    listener.onSelected(node);
                } else if (!node.getIsDirectory())
                    listener.onSelected(node);
                if (node.getIsDirectory()) {
                    if (node.isExpanded()) {//展开状态
                        node.setExpanded(false);
                        iv_dir_icon.setImageResource(R.mipmap.close_icon);
                        ArrayList<TreeNode> tempTreeNodes = new ArrayList<TreeNode>();
                        // Scans forward while entries are deeper than this node. Example: a
                        // directory at position 2 with level 1, followed by level-2 entries at
                        // positions 3 and 4 and a level-1 entry at 5: positions 3 and 4 are
                        // collected, and the scan stops at 5. Descendants are marked collapsed so
                        // they reopen closed.
                        for (int i = position + 1; i < treeNodes.size() && node.getLevel() < treeNodes.get(i).getLevel(); i++) {
                            treeNodes.get(i).setExpanded(false);
                            tempTreeNodes.add(treeNodes.get(i));
                        }
                        // Entries are collected first and removed afterwards, so the loop's
                        // indices stay valid while it runs.
                        treeNodes.removeAll(tempTreeNodes);
                        notifyDataSetChanged();
                    } else {//不展开，收缩状态
                        node.setExpanded(true);
                        iv_dir_icon.setImageResource(R.mipmap.open_icon);
                        // A null child list starts the loop at -1, so it is skipped. Otherwise
                        // children are inserted from last to first at position + 1, which keeps
                        // their order: for children A, B, C, C goes in first, then B before it,
                        // then A, giving A, B, C.
                        for (int i = node.getChildNodes() == null ? -1 : node.getChildNodes().size() - 1; i >= 0; i--) {
                            TreeNode treeNode = node.getChildNodes().get(i);
                            treeNode.setExpanded(false);
                            treeNodes.add(position + 1, treeNode);
                        }
                        notifyDataSetChanged();
                    }
                }
            }
        });
        return convertView;
    }
}
