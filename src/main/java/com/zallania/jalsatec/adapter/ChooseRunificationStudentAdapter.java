/*
 * Shows a tree of nodes flattened into a list. Directory rows expand and collapse in place, and
 * leaf rows are selected into a shared map keyed by the text form of the node id. Expanding
 * inserts a directory's direct children right after its row, and collapsing removes the run of
 * deeper rows below it, so the click handlers rewrite treeNodes and then redraw with
 * notifyDataSetChanged. A directory's check icon reflects whether every leaf beneath it is in
 * selectMap, and clicking that icon adds or removes all those leaves through the recursive
 * helpers. Count badges on levels 0 and 1 show how many entries are selected.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.TreeNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChooseRunificationStudentAdapter extends BaseAdapter {
    Context mContext;
    /**
     * Visible rows in display order. This is the caller's list, and the click handlers insert and
     * remove nodes in it.
     */
    List<TreeNode> treeNodes;
    /**
     * Selected leaves keyed by "" + id. The adapter writes into the map the caller passed in, so
     * the caller sees selections directly.
     */
    HashMap<String, TreeNode> selectMap;

    public ChooseRunificationStudentAdapter(Context context, List<TreeNode> nodes, HashMap<String, TreeNode> selectMap) {
        mContext = context;
        treeNodes = nodes;
        this.selectMap = selectMap;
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        HolderView holderView;
        final TreeNode treeNode = treeNodes.get(position);
        if (convertView == null) {
            holderView = new HolderView();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.choose_reunification_student_adapter_item1, null);
            holderView.lay_choose_student_dapter_item1 = (LinearLayout) convertView.findViewById(R.id.lay_choose_student_dapter_item1);
            holderView.tv_node_title = (TextView) convertView.findViewById(R.id.tv_node_title);
            holderView.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holderView.check_box = (ImageView) convertView.findViewById(R.id.check_box);
            holderView.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
            convertView.setTag(holderView);
        } else {
            holderView = (HolderView) convertView.getTag();
        }

        holderView.tv_node_title.setText(treeNode.getTitle());
        // Directories show an open or closed icon and are indented 30 pixels per level, so a
        // level-2 directory starts 60 pixels in. Leaves use 25 pixels per level.
        if (treeNode.getIsDirectory()) {
            holderView.iv_icon.setVisibility(View.VISIBLE);
            if (treeNode.isExpanded()) {
                holderView.iv_icon.setImageResource(R.mipmap.open_icon);
            } else {
                holderView.iv_icon.setImageResource(R.mipmap.close_icon);
            }
            holderView.lay_choose_student_dapter_item1.setPadding(treeNode.getLevel() * 30, 15, 0, 15);
            // Level 0 shows the total size of selectMap, which counts every selected leaf, not
            // only those under this node.
            if (treeNode.getLevel() == 0) {
                holderView.tv_count.setVisibility(View.VISIBLE);
                if (selectMap != null && selectMap.size() > 0) {
                    holderView.tv_count.setText("" + selectMap.size());
                } else {
                    holderView.tv_count.setVisibility(View.GONE);
                }

            } else if (treeNode.getLevel() == 1) {
                // Level 1 counts only its direct children present in selectMap, and the badge is
                // hidden when that count is 0.
                holderView.tv_count.setVisibility(View.VISIBLE);
                int count1 = 0;
                try {
                    if (treeNode.getChildNodes() != null && treeNode.getChildNodes().size() > 0) {

                        for (int i = 0; i < treeNode.getChildNodes().size(); i++) {
                            if (selectMap.get(treeNode.getChildNodes().get(i).getId()) != null) {
                                count1++;
                            }
                        }
                    }
                } catch (Exception e) {
                }

                if (count1 > 0) {
                    holderView.tv_count.setText("" + count1);
                } else {
                    holderView.tv_count.setVisibility(View.GONE);
                }
            } else {
                // Deeper directories never show a count.
                holderView.tv_count.setVisibility(View.GONE);
            }

        } else {
            holderView.tv_count.setVisibility(View.GONE);
            holderView.iv_icon.setVisibility(View.INVISIBLE);
            holderView.lay_choose_student_dapter_item1.setPadding(treeNode.getLevel() * 25, 15, 0, 15);
        }
        holderView.lay_choose_student_dapter_item1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any exception in this handler is swallowed, leaving the list and map as changed
                // up to that point.
                try {
                    // A row click on a directory expands or collapses it. On a leaf it toggles
                    // selection.
                    if (treeNodes.get(position).getIsDirectory()) {
                        if (treeNodes.get(position).isExpanded()) {
                            treeNodes.get(position).setExpanded(false);
                            List<TreeNode> list = new ArrayList<TreeNode>();
                            // Collapse removes the contiguous run of following rows with a deeper
                            // level and marks them collapsed, so a later expand shows only direct
                            // children. For example, a level-0 row at 2 with level-1 rows at 3 and
                            // 4 and a level-0 row at 5 removes rows 3 and 4.
                            int i = position + 1;
                            while (i < treeNodes.size()) {
                                if (treeNode.getLevel() < treeNodes.get(i).getLevel()) {
                                    treeNodes.get(i).setExpanded(false);
                                    list.add(treeNodes.get(i));
                                    i++;
                                } else {
                                    break;
                                }
                            }
                            treeNodes.removeAll(list);
                        } else {
                            treeNodes.get(position).setExpanded(true);
                            // Expands only when the next row is not deeper (children not yet
                            // shown) or this is the last row. The children are first removed
                            // wherever they appear so they are not listed twice, then inserted
                            // right after this row.
                            if (position < treeNodes.size() - 1 && treeNodes.get(position + 1).getLevel() >= treeNodes.get(position).getLevel()) {
                                Log.i("ReunifyDebug", "addAll size1=" + treeNodes.get(position).getChildNodes().size());
                                treeNodes.removeAll(treeNodes.get(position).getChildNodes());
                                treeNodes.addAll(position + 1, treeNodes.get(position).getChildNodes());

                            } else if (position == treeNodes.size() - 1) {
                                Log.i("ReunifyDebug", "addAll size2=" + treeNodes.get(position).getChildNodes().size());
                                treeNodes.removeAll(treeNodes.get(position).getChildNodes());
                                treeNodes.addAll(position + 1, treeNodes.get(position).getChildNodes());
                            }
                        }
                        notifyDataSetChanged();
                    } else {
                        // For a leaf, adds or removes the node in selectMap and sets the icon at
                        // once, before the redraw.
                        if (selectMap.get("" + treeNode.getId()) == null) {
                            holderView.check_box.setImageResource(R.mipmap.iv_checked);
                            if (treeNode.getIsDirectory()) {
                                chooseAllNodes(treeNode);
                            } else {
                                selectMap.put("" + treeNode.getId(), treeNode);
                            }
                        } else {
                            holderView.check_box.setImageResource(R.mipmap.iv_no_checked);
                            if (treeNode.getIsDirectory()) {
                                releaseAllNodes(treeNode);
                            } else {
                                selectMap.remove("" + treeNode.getId());
                            }
                        }
                        notifyDataSetChanged();
                    }
                } catch (Exception e) {
                }
            }
        });

        // A leaf's icon follows its membership in selectMap.
        if (!treeNode.getIsDirectory()) {
            Log.i("ReunifyDebug", "nodeId1=" + treeNode.getId());
            if (selectMap.get(treeNode.getId()) != null) {
                holderView.check_box.setImageResource(R.mipmap.iv_checked);
            } else {
                holderView.check_box.setImageResource(R.mipmap.iv_no_checked);
            }
        } else {
            // A directory's icon starts checked, and the helper switches it to unchecked when any
            // leaf below it, at any depth, is missing from selectMap. A directory with no leaves
            // stays checked. Errors from the check are ignored and leave the icon as already set.
            holderView.check_box.setImageResource(R.mipmap.iv_checked);
            try {
                isChoosedAllNodes(treeNode, holderView.check_box);
            } catch (Exception e) {
            }

        }


        holderView.check_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicking a directory's icon selects all its leaves, unless all are already
                // selected, in which case it clears them all.
                if (treeNodes.get(position).getIsDirectory()) {
                    boolean ischeckedAll = isChoosedAllNodes(treeNode);
                    if (!ischeckedAll) {
                        chooseAllNodes(treeNode);
                    } else {
                        releaseAllNodes(treeNode);
                    }
                } else {
                    if (selectMap.get("" + treeNode.getId()) == null) {
                        if (treeNode.getIsDirectory()) {
                            chooseAllNodes(treeNode);
                        } else {
                            selectMap.put("" + treeNode.getId(), treeNode);
                        }
                    } else {
                        if (treeNode.getIsDirectory()) {
                            releaseAllNodes(treeNode);
                        } else {
                            selectMap.remove("" + treeNode.getId());
                        }
                    }
                }
                notifyDataSetChanged();

            }
        });

        return convertView;
    }

    /**
     * Sets view to unchecked for each leaf missing from selectMap, recursing into subdirectories
     * with the same view.
     */
    public boolean isChoosedAllNodes(TreeNode node, ImageView view) {
        boolean isAllChecked = true;
        for (int i = 0; i < node.getChildNodes().size(); i++) {
            TreeNode childNode = node.getChildNodes().get(i);
            if (childNode.getIsDirectory()) {
                isAllChecked = isChoosedAllNodes(childNode, view);
            } else {
                if (selectMap.get("" + childNode.getId()) == null) {
                    view.setImageResource(R.mipmap.iv_no_checked);
                    isAllChecked = false;
                }
            }
        }
        return isAllChecked;
    }

    /**
     * Returns true only when every leaf at any depth under node is in selectMap; the && keeps a
     * false from an earlier child. A node with no children returns true.
     */
    public boolean isChoosedAllNodes(TreeNode node) {
        boolean isAllChecked = true;
        for (int i = 0; i < node.getChildNodes().size(); i++) {
            TreeNode childNode = node.getChildNodes().get(i);
            if (childNode.getIsDirectory()) {
                isAllChecked = isChoosedAllNodes(childNode) && isAllChecked;
            } else {
                if (selectMap.get("" + childNode.getId()) == null) {
                    isAllChecked = false;
                }
            }
        }
        return isAllChecked;
    }

    /**
     * Adds every leaf beneath node to selectMap; directory nodes themselves are never stored.
     */
    public void chooseAllNodes(TreeNode node) {
        for (int i = 0; i < node.getChildNodes().size(); i++) {
            TreeNode childNode = node.getChildNodes().get(i);
            if (childNode.getIsDirectory()) {
                chooseAllNodes(childNode);
            } else {
                selectMap.put("" + childNode.getId(), childNode);
            }
        }
    }

    /**
     * Removes every leaf beneath node from selectMap. HashMap.remove ignores keys that are not
     * present.
     */
    public void releaseAllNodes(TreeNode node) {
        for (int i = 0; i < node.getChildNodes().size(); i++) {
            TreeNode childNode = node.getChildNodes().get(i);
            if (childNode.getIsDirectory()) {
                releaseAllNodes(childNode);
            } else {
                selectMap.remove("" + childNode.getId());
            }
        }
    }


    /**
     * Caches a row's views in the view tag so recycled rows skip findViewById.
     */
    private class HolderView {
        ImageView iv_icon, check_box;
        TextView tv_node_title, tv_count;
        LinearLayout lay_choose_student_dapter_item1;
    }

}
