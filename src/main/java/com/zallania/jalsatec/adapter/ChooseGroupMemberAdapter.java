/*
 * Shows a tree of departments and people as a flat, indented list in which directory rows expand
 * and collapse and person rows can be picked. The row list holds only visible nodes: expanding
 * splices a directory's children in right after it, and collapsing removes the following rows of
 * deeper level. Picks live in selectMap, keyed by "" + personalId, which row taps and
 * department-checkbox taps change in place; ids in extUserIdMap are drawn greyed and never added.
 * Each bind recomputes a department's checkbox and count from selectMap through the recursive
 * helpers, and the row whose id equals Constants.shortNum is drawn according to type.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.TreeNode;
import com.zallania.jalsatec.utils.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChooseGroupMemberAdapter extends BaseAdapter {
    /**
     * Visible rows in display order. With a non-empty input this is a new list headed by a
     * synthetic select-all node; with an empty input it is the caller's own list, so expand and
     * collapse would then edit that list.
     */
    private List<TreeNode> treeNodes;
    private Context context;
    /**
     * Selected person nodes keyed by "" + personalId. The map passed in is stored and mutated
     * directly, so the caller sees every pick and removal.
     */
    Map<String, TreeNode> selectMap;
    /**
     * Ids present here get a description instead of a checkbox and are skipped by every add into
     * selectMap; only the presence of the key is tested.
     */
    Map<String, String> extUserIdMap;
    /**
     * Decides how the Constants.shortNum row is drawn: 1 shows it unchecked, 2 shows it checked
     * and makes getCheckCount include it. It also picks the description text for rows found in
     * extUserIdMap.
     */
    int type;
    ViewHolder holder = null;

    String createUserId = "";

    /**
     * When false, SlectNode never adds the Constants.shortNum entry, and getCheckCount skips it
     * even if it is selected.
     */
    boolean isNeedSelectMyself;

    public ChooseGroupMemberAdapter(Context context, List<TreeNode> treeNodes, Map<String, TreeNode> selectMap, int type, boolean isNeedSelectMyself, Map<String, String> extUserIdMap, String createUserId) {

        // With any rows, a level -1 root titled from emergency_str299 is built, already expanded,
        // whose children are all the given nodes. It goes first and the given nodes follow it, so
        // the tree opens one level deep. Its directory and has-child flags make getView, SlectNode
        // and RemoveNode treat it as a department, so its checkbox selects or clears everyone.
        if (treeNodes.size() > 0) {
            String title_1 = context.getString(R.string.emergency_str299);
            TreeNode TreeNodeItem = new TreeNode(title_1);
            TreeNodeItem.setLevel(-1);
            TreeNodeItem.setSelectAllNode(true);
            TreeNodeItem.setExpanded(true);
            TreeNodeItem.setIsDirectory(true);
            TreeNodeItem.setHasChild(true);

            TreeNodeItem.getChildNodes().addAll(treeNodes);
            this.treeNodes = new ArrayList<>();
            this.treeNodes.add(TreeNodeItem);
            this.treeNodes.addAll(treeNodes);
        } else {
            this.treeNodes = treeNodes;
        }

        this.createUserId = createUserId;
        this.extUserIdMap = extUserIdMap;
        this.context = context;
        this.selectMap = selectMap;
        this.type = type;
        this.isNeedSelectMyself = isNeedSelectMyself;
    }

    @Override
    public int getCount() {
        return treeNodes.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns true when a subtree holds no person node at all. Directories with children are
     * searched recursively, and the first non-directory ends the search with false. An empty list,
     * or one holding only empty directories, gives true. An exception stops the walk and returns
     * the result reached so far.
     */
    public boolean isNullDepart(List<TreeNode> iTreeNodes){
        boolean result = true;
        try {
            for (int i=0;i<iTreeNodes.size();i++){
                if (iTreeNodes.get(i).getIsDirectory()){
                    if (iTreeNodes.get(i).getChildNodes().size() != 0){
                        result = isNullDepart(iTreeNodes.get(i).getChildNodes());
                        if (!result){
                            return result;
                        }
                    }

                }else{
                    result = false;
                    return result;
                }
            }
        }catch (Exception e){

        }
        return  result;

    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.add_by_contact_adapter_item, null);
            holder = new ViewHolder();
            holder.text = (TextView) view.findViewById(R.id.tv_name);
            holder.iv_child_checkbox = (ImageView) view.findViewById(R.id.iv_child_checkbox);
            holder.depCheckBox = (ImageView) view.findViewById(R.id.depart_checkbox);
            holder.icon = (ImageView) view.findViewById(R.id.iv_icon);
            holder.lay_item = (RelativeLayout) view.findViewById(R.id.lay_item);
            holder.tv_count = (TextView) view.findViewById(R.id.tv_count);
            holder.tv_descript = (TextView) view.findViewById(R.id.tv_descript);
            holder.child_lay = (RelativeLayout) view.findViewById(R.id.child_lay);
            holder.tv_child = (TextView) view.findViewById(R.id.tv_child);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final TreeNode node = treeNodes.get(position);
        //加载布局
        if (node.getIsDirectory()) {
            // Directory rows hide the person layout and start from an unchecked box, which is
            // enabled only when the node has children; the state is settled further down.
            holder.child_lay.setVisibility(View.GONE);
            holder.text.setVisibility(View.VISIBLE);
            holder.depCheckBox.setVisibility(View.VISIBLE);
            holder.depCheckBox.setImageResource(R.mipmap.iv_no_checked);
            holder.depCheckBox.setTag(R.mipmap.iv_no_checked);
            if (node.getChildNodes().size() > 0) {
                holder.depCheckBox.setEnabled(true);
            } else {
                holder.depCheckBox.setEnabled(false);
            }

            holder.icon.setVisibility(View.VISIBLE);
            holder.tv_count.setVisibility(View.VISIBLE);
            holder.tv_count.setText("");

        } else {
            // Person rows draw the name in tv_child inside child_lay. Visibility, enabled state,
            // text colour and the checkbox image are reset because the view may last have shown a
            // greyed or directory row.
            holder.tv_descript.setVisibility(View.GONE);
            holder.iv_child_checkbox.setVisibility(View.GONE);
            holder.child_lay.setVisibility(View.VISIBLE);
            holder.child_lay.setEnabled(true);
            holder.text.setVisibility(View.GONE);
            holder.depCheckBox.setVisibility(View.GONE);
            holder.depCheckBox.setEnabled(true);
            holder.icon.setVisibility(View.INVISIBLE);
            holder.tv_count.setVisibility(View.GONE);
            holder.iv_child_checkbox.setImageResource(R.mipmap.iv_no_checked);
            holder.iv_child_checkbox.setTag(R.mipmap.iv_no_checked);
            // Drops a listener left over from a directory row; a new one is attached below for
            // every row.
            holder.depCheckBox.setOnClickListener(null);
            Log.i("memberdebug", "createUserId="+createUserId+"getPersonalId="+node.getPersonalId());
            holder.tv_child.setTextColor(context.getResources().getColor(R.color.black));
        }

        //设置左边距离
        final int ItemLeftBlank = (int) context.getResources().getDimension(R.dimen.item_left_padding);
        final int ItemRightBlank = (int) context.getResources().getDimension(R.dimen.item_right_padding);
        final int ItemTopBlank = (int) context.getResources().getDimension(R.dimen.item_left_padding);
        final int ItemBottomBlank = (int) context.getResources().getDimension(R.dimen.item_right_padding);
        final int TreeNodeIconWidth = (int) context.getResources().getDimension(R.dimen.check_icon_width);
        // Indent grows by one check-icon width per level, and root or level-0 rows get only the
        // base padding. Both later branches give the same value: with base 20 and icon width 40, a
        // level-2 directory gets 20 + 40*2 = 100, and a level-2 person gets 20 + 40 + 40*1 = 100.
        if (node.getLevel() <= 0) {
            holder.lay_item.setPadding(ItemLeftBlank, ItemTopBlank, ItemRightBlank, ItemBottomBlank);
        } else if (node.getIsDirectory()) {
            holder.lay_item.setPadding(ItemLeftBlank + TreeNodeIconWidth * node.getLevel(), ItemTopBlank, ItemRightBlank, ItemBottomBlank);
        } else if (node.getLevel() >= 1) {
            holder.lay_item.setPadding(ItemLeftBlank + TreeNodeIconWidth + (TreeNodeIconWidth * (node.getLevel() - 1)), ItemTopBlank, ItemRightBlank, ItemBottomBlank);
        } else {
            holder.lay_item.setPadding(ItemLeftBlank + TreeNodeIconWidth + (TreeNodeIconWidth * node.getLevel()), ItemTopBlank, ItemRightBlank, ItemBottomBlank);
        }
        //赋值
        holder.text.setText(node.getTitle());
        holder.tv_child.setText(node.getTitle());


        //添加二级展开合并事件
        holder.lay_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only directory rows react here; taps on person rows are handled by child_lay.
                if (node.getIsDirectory()) {
                    if (node.isExpanded()) {
                        node.setExpanded(false);

                        // Collapse: the loop takes the run of rows after this one with a deeper
                        // level and stops at the first row of the same or a shallower level. It
                        // marks them collapsed so they reopen closed. Example: at position 1 with
                        // level 0, followed by levels 1, 2, 1, 0, rows 2 to 4 are removed.
                        List<TreeNode> treeNodeList = new ArrayList<TreeNode>();

                        //折叠全部子节点
                        for (int i = position + 1; i < treeNodes.size() && node.getLevel() < treeNodes.get(i).getLevel(); i++) {
                            treeNodes.get(i).setExpanded(false);
                            treeNodeList.add(treeNodes.get(i));
                        }
                        // Removal happens after the scan so indices stay valid while the loop
                        // walks the list.
                        treeNodes.removeAll(treeNodeList);
                        notifyDataSetChanged();
                    } else {
                        node.setExpanded(true);

                        //展开次级
                        Log.i("memberdebug", "onclick1");
                        // Expand: child directories are first marked collapsed so that only direct
                        // children are inserted and each of them shows the closed icon.
                        try {
                            for (int i = 0; i < node.getChildNodes().size(); i++) {
                                if (node.getChildNodes().get(i).getIsDirectory()) {
                                    node.getChildNodes().get(i).setExpanded(false);
                                }
                            }
                        } catch (Exception e) {

                        }

                        Log.i("memberdebug", "onclick2");
                        // Children go in as one block right after this row, in their own order;
                        // deeper levels stay hidden until their directory is tapped.
                        treeNodes.addAll(position + 1, node.getChildNodes());
                        Log.i("memberdebug", "onclick3");
                        notifyDataSetChanged();
                        Log.i("memberdebug", "onclick4");
                    }
                }
            }
        });

        // Only directory rows get an open or closed image; person rows keep the icon invisible.
        if (node.getIsDirectory() && node.isExpanded() == false) {
            holder.icon.setImageResource(R.mipmap.close_icon);
            holder.icon.setEnabled(false);
        } else if (node.getIsDirectory() && node.isExpanded()) {
            holder.icon.setImageResource(R.mipmap.open_icon);
            holder.icon.setEnabled(false);
        }

        // Toggles this person in selectMap, leaving out ids in extUserIdMap when adding.
        // notifyDataSetChanged then redraws from the map, so the bound state replaces the image
        // set here.
        holder.child_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectMap.get("" + node.getPersonalId()) != null) {
                    holder.iv_child_checkbox.setImageResource(R.mipmap.iv_no_checked);
                    selectMap.remove("" + node.getPersonalId());

                } else {
                    holder.iv_child_checkbox.setImageResource(R.mipmap.iv_checked);
                    if (extUserIdMap.get("" + node.getPersonalId()) == null)
                        selectMap.put("" + node.getPersonalId(), node);
                }
                notifyDataSetChanged();
            }
        });

        //添加checkbox的状态
        if (!node.getIsDirectory()) {
            if (selectMap.get("" + node.getPersonalId().trim()) != null) {
                holder.iv_child_checkbox.setVisibility(View.VISIBLE);
                holder.iv_child_checkbox.setImageResource(R.mipmap.iv_checked);
                holder.iv_child_checkbox.setTag(R.mipmap.iv_checked);
            } else {

                // Selectable but unpicked people show an empty box. Ids in extUserIdMap instead
                // lose the checkbox and get the grey colour and a type-dependent description, and
                // the row is disabled so child_lay takes no taps.
                if (extUserIdMap.get("" + node.getPersonalId()) == null) {
                    holder.iv_child_checkbox.setVisibility(View.VISIBLE);
                    holder.iv_child_checkbox.setImageResource(R.mipmap.iv_no_checked);
                    holder.iv_child_checkbox.setTag(R.mipmap.iv_no_checked);
                } else {
                    holder.iv_child_checkbox.setVisibility(View.GONE);
                    holder.tv_descript.setVisibility(View.VISIBLE);
                    holder.tv_child.setTextColor(context.getResources().getColor(R.color.unable_edit_member_color));
                    if (type == 1) {
                        holder.tv_descript.setText(R.string.ChooseGroupembersActivity_str3);
                    } else {
                        holder.tv_descript.setText(R.string.ChooseGroupembersActivity_str4);
                    }

                    holder.child_lay.setEnabled(false);
                }
            }
        } else {
            // Department state: unchecked when it holds no person at all, and unchecked and
            // disabled when every person under it is in extUserIdMap. Otherwise it starts checked,
            // and checkDepartCheckBox switches it to unchecked if a selectable person is not yet
            // picked.
            boolean result = isNullDepart(node.getChildNodes());
            if (result) {  //子部门为空
                holder.depCheckBox.setImageResource(R.mipmap.iv_no_checked);
                holder.depCheckBox.setTag(R.mipmap.iv_no_checked);
            } else {
                if (isOtherRoleChoosedAll(holder.depCheckBox, node)) {
                    holder.depCheckBox.setImageResource(R.mipmap.iv_no_checked);
                    holder.depCheckBox.setTag(R.mipmap.iv_no_checked);

                    holder.depCheckBox.setEnabled(false);
                } else {
                    holder.depCheckBox.setImageResource(R.mipmap.iv_checked);
                    holder.depCheckBox.setTag(R.mipmap.iv_checked);
                    checkDepartCheckBox(holder.depCheckBox, node);   //判断部门状态
                }
            }
            // Shows the number of selected people anywhere under this department, or leaves it
            // blank at zero.
            int count = getCheckCount(node);
            if (count > 0) {
                holder.tv_count.setText("" + count);
            } else {
                holder.tv_count.setText("");
            }
        }

        holder.depCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击checkbox，改变状态
                int tag = 0;
                // The tag holds the drawable id stored during binding. A missing tag leaves 0,
                // which the test below treats as unchecked.
                try {
                    tag = (int) v.getTag();
                } catch (Exception e) {

                }
                // A checked department clears every person under it. Otherwise each child goes to
                // SlectNode, which adds every selectable person below it, and the list is then
                // redrawn.
                if (tag == R.mipmap.iv_checked) {
                    RemoveNode(node);
                } else {
                    for (TreeNode childnode : node.getChildNodes()) {
                        SlectNode(childnode);
                    }

                }
                notifyDataSetChanged();
            }
        });

        //判断自己为checkbox如何显示
        if (!node.getIsDirectory()) {
            // Rows without an id stop here and skip the Constants.shortNum handling.
            if (node.getPersonalId() == null) {
                return view;
            }
            // The Constants.shortNum row is disabled whatever selectMap holds: type 1 shows it
            // unchecked and type 2 shows it checked.
            if (node.getPersonalId().trim().equals("" + Constants.shortNum) && type == 1) {
                holder.iv_child_checkbox.setImageResource(R.mipmap.iv_no_checked);
                holder.iv_child_checkbox.setTag(R.mipmap.iv_no_checked);
                holder.child_lay.setEnabled(false);

            } else if (node.getPersonalId().trim().equals("" + Constants.shortNum) && type == 2){
                holder.iv_child_checkbox.setImageResource(R.mipmap.iv_checked);
                holder.iv_child_checkbox.setTag(R.mipmap.iv_checked);
                holder.child_lay.setEnabled(false);
            }
        }

        return view;
    }

    /**
     * Caches a row's child views in the view tag so recycled rows skip findViewById.
     */
    class ViewHolder {
        ImageView icon;
        TextView text, tv_count, tv_child;
        ImageView iv_child_checkbox;
        ImageView depCheckBox;
        RelativeLayout lay_item, child_lay;
        TextView tv_descript;


    }


    //判断状态
    public int checkDepartCheckBox(ImageView chebox, TreeNode treeNode) {
        // Walks a department's subtree and counts people who are selected or equal
        // Constants.shortNum. Unselected ids in extUserIdMap are passed over. Any other person
        // sets chebox to unchecked and ends the loop at that level only, while nested directories
        // add their own counts. Because nothing sets chebox back to checked, one unpicked
        // selectable person anywhere leaves it unchecked; getView ignores the returned count.
        int count = 0;
        for (TreeNode node : treeNode.getChildNodes()) {
            if (!node.getIsDirectory()) {
                if (selectMap.get("" + node.getPersonalId()) != null || node.getPersonalId().equals("" + Constants.shortNum)) {
                    count++;
                } else if (extUserIdMap.get("" + node.getPersonalId()) == null) {
                    //发现有一个未选择的，修改状态并返回
                    chebox.setImageResource(R.mipmap.iv_no_checked);
                    chebox.setTag(R.mipmap.iv_no_checked);
                    break;
                }
            } else {
                if (node.getChildNodes() != null && node.getChildNodes().size() > 0) {
                    count = count + checkDepartCheckBox(chebox, node);
                }
            }
        }

        return count;
    }


    /**
     * Counts people under a node recursively. A selected person counts unless it is the
     * Constants.shortNum entry and isNeedSelectMyself is false, and with type 2 that entry counts
     * even when not selected. Example: people A (selected), B (not) and the shortNum entry (not),
     * with type 2, give 2.
     */
    public int getCheckCount(TreeNode treeNodes) {
        int count = 0;
        for (TreeNode treeNode : treeNodes.getChildNodes()) {
            if (!treeNode.getIsDirectory()) {
                if (selectMap.get("" + treeNode.getPersonalId()) != null) {
                    if (!isNeedSelectMyself && treeNode.getPersonalId().equals("" + Constants.shortNum)) {
                        // own entry is not counted when selecting oneself isn't needed
                    } else {
                        count++;
                    }
                } else {
                    //deleteonly类型内没有自己
                    if (type == 2 && treeNode.getPersonalId().equals("" + Constants.shortNum)) {
                        count++;
                    }

                }
            } else {
                if (treeNode.getChildNodes() != null && treeNode.getChildNodes().size() > 0) {
                    count = count + getCheckCount(treeNode);
                }
            }
        }
        return count;
    }

    /**
     * Adds every selectable person under a node to selectMap, splitting nodes by getHasChild and
     * recursing into those with children. It skips ids already present, the Constants.shortNum
     * entry unless isNeedSelectMyself is true, and ids in extUserIdMap. Called on a node without
     * children, it applies the same checks to that node alone.
     */
    public void SlectNode(TreeNode treeNode) {
        if (treeNode.getHasChild()) {
            for (TreeNode child : treeNode.getChildNodes()) {
                if (!child.getHasChild()) {
                    boolean flag = selectMap.get("" + child.getPersonalId()) != null;
                    if (!flag) {
                        //防止把自己选在里面add only内不能出现自己
                        if (isNeedSelectMyself || !child.getPersonalId().equals("" + Constants.shortNum)) {
                            if (extUserIdMap.get("" + child.getPersonalId()) == null)
                                selectMap.put("" + child.getPersonalId(), child);
                        }
                    }
                } else {
                    SlectNode(child);
                }
            }
        } else {
            boolean flag = selectMap.get("" + treeNode.getPersonalId()) != null;
            if (!flag) {
                //防止把自己选在里面add only内不能出现自己
                if (isNeedSelectMyself || !treeNode.getPersonalId().equals("" + Constants.shortNum)) {
                    if (extUserIdMap.get("" + treeNode.getPersonalId()) == null)
                        selectMap.put("" + treeNode.getPersonalId(), treeNode);
                }
            }
        }
    }

    /**
     * Removes every person under a node from selectMap, including the Constants.shortNum entry if
     * present; removing an absent id changes nothing.
     */
    public void RemoveNode(TreeNode treeNode) {
        if (treeNode.getHasChild()) {
            for (TreeNode child : treeNode.getChildNodes()) {
                if (!child.getHasChild()) {
                    selectMap.remove("" + child.getPersonalId());
                } else {
                    RemoveNode(child);
                }
            }
        } else {
            selectMap.remove("" + treeNode.getPersonalId());
        }
    }

    /**
     * True when every person in the subtree is in extUserIdMap, so none can be picked; it returns
     * false at the first person outside that map. An empty subtree gives true, but getView calls
     * this only after isNullDepart has found at least one person.
     */
    public boolean isOtherRoleChoosedAll(ImageView chebox, TreeNode treeNode) {
        boolean result = true;
        for (TreeNode node : treeNode.getChildNodes()) {
            if (!node.getIsDirectory()) {
                if (extUserIdMap.get("" + node.getPersonalId()) == null) {
                    result = false;
                    return result;
                }
            } else {
                if (node.getChildNodes() != null && node.getChildNodes().size() > 0) {
                    result = isOtherRoleChoosedAll(chebox, node);
                    if (!result) {
                        return result;
                    }
                }
            }
        }

        return result;
    }
}
