/*
 * Shows a contact tree as a flat list in which department rows expand and collapse in place and
 * person rows toggle membership in one of two selection maps keyed by short number. The type field
 * picks the active map: 1 means selectedMap1, any other value selectedMap2, and a direct click on
 * a person removes them from both maps before adding them to the active one. A non-empty list gets
 * an extra select-all row in front whose children are all the top-level nodes. getView draws each
 * row, deriving department checkmarks from isNullDepart and checkDepartCheckBox and counts from
 * getCheckCount, while department checkbox clicks fan out through SlectNode or RemoveNode. The
 * maps are the caller's own objects, so every change made here is visible to whoever passed them
 * in.
 */
package com.zallania.android.mobile_emergency.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.TreeNode;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.JNIMsgProxy;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AddByContactAdapter extends BaseAdapter{
	
	private Context context;
	private List<TreeNode> treeNodes;
	/**
	 * 1 works against selectedMap1; any other value works against selectedMap2.
	 */
	int type =0;
	Map<String, TreeNode> selectedMap1;   // 获取 被通报人群
	Map<String, TreeNode> selectedMap2;
	boolean  isNeedSelectMyself =false;   // 是否需要校验自己  false 表示不 check 自己
	boolean isCreateAlert =false;
	public AddByContactAdapter(Context context ,List<TreeNode> treeNodes ,int type,boolean createAlert,Map<String, TreeNode> selectedMap1 ,Map<String, TreeNode> selectedMap2,boolean isNeedSelectMysesf) {

		// The select-all row is built only when there is something under it; its children are the
		// same node objects as the rows that follow, so selecting or clearing it reaches every
		// top-level node.
		if(treeNodes.size()>0){
			String updateDepartmentStr =context.getString(R.string.emergency_str299);
			TreeNode treeNode = new TreeNode(updateDepartmentStr);
			// Level -1 keeps the select-all row at base indentation, because padding treats any
			// level of 0 or below alike.
			treeNode.setLevel(-1);
			treeNode.setSelectAllNode(true);
			treeNode.setExpanded(true);
			treeNode.setIsDirectory(true);
			treeNode.setHasChild(true);
			treeNode.getChildNodes().addAll(treeNodes);
			// A new list is built here, so expanding and collapsing edit only the adapter's copy;
			// in the empty case the caller's list itself is kept.
			this.treeNodes = new ArrayList<>();
			this.treeNodes.add(treeNode);
			this.treeNodes.addAll(treeNodes);
		}else {
			this.treeNodes = treeNodes;
		}

		this.isCreateAlert =createAlert;
		this.context = context;
		this.type = type;
		this.selectedMap1 = selectedMap1;
		this.selectedMap2 = selectedMap2;
		this.isNeedSelectMyself =isNeedSelectMysesf;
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view =null;
		ViewHolder holder;
		
		// Row views are recycled, so every widget property set below must be assigned for each
		// position, or a row would show state left over from another node.
		if (convertView == null) {
			view = LayoutInflater.from(context).inflate(R.layout.add_by_contact_adapter_item, null);			
			holder=new ViewHolder();
			holder.text= (TextView) view.findViewById(R.id.tv_name);	
			holder.depCheckBox =(ImageView) view.findViewById(R.id.depart_checkbox);
			holder.icon =(ImageView) view.findViewById(R.id.iv_icon);
			holder.lay_item = (RelativeLayout) view.findViewById(R.id.lay_item);
			holder.tv_count = (TextView) view.findViewById(R.id.tv_count);
			view.setTag(holder);			
		}else {
			view=convertView;
			holder= (ViewHolder) view.getTag();
		}
		final TreeNode node = treeNodes.get(position);

		// left2_padding and left_padding reuse the left and right dimensions and end up as the top
		// and bottom padding in setPadding.
		int item_left_padding = (int) context.getResources().getDimension(R.dimen.item_left_padding);
		int item_right_padding = (int) context.getResources().getDimension(R.dimen.item_right_padding);
		int left2_padding = (int)context.getResources().getDimension(R.dimen.item_left_padding);
		int left_padding = (int) context.getResources().getDimension(R.dimen.item_right_padding);
		int icon_padding = (int) context.getResources().getDimension(R.dimen.check_icon_width);
		if(node.isSelectAllNode()){
			holder.text.setVisibility(View.VISIBLE);
			holder.depCheckBox.setVisibility(View.VISIBLE);
			holder.depCheckBox.setImageResource(R.mipmap.iv_no_checked);
			holder.icon.setVisibility(View.VISIBLE);
			holder.tv_count.setVisibility(View.VISIBLE);
			holder.tv_count.setText("");
			holder.depCheckBox.setOnClickListener(null);
			// Re-enabled for every row because the current user's row is disabled further down and
			// its view may be reused for another node.
			holder.depCheckBox.setEnabled(true);
		}else if(node.getIsDirectory()){
			holder.text.setVisibility(View.VISIBLE);
			holder.depCheckBox.setVisibility(View.VISIBLE);
			holder.depCheckBox.setImageResource(R.mipmap.iv_no_checked);
			holder.depCheckBox.setEnabled(true);
			holder.icon.setVisibility(View.VISIBLE);
			holder.tv_count.setVisibility(View.VISIBLE);
			holder.tv_count.setText("");
			holder.depCheckBox.setOnClickListener(null);
		}else{
			holder.text.setVisibility(View.VISIBLE);
			holder.depCheckBox.setVisibility(View.VISIBLE);
			holder.depCheckBox.setImageResource(R.mipmap.iv_no_checked);
			holder.depCheckBox.setEnabled(true);
			holder.icon.setVisibility(View.INVISIBLE);
			holder.tv_count.setVisibility(View.GONE);
			holder.depCheckBox.setOnClickListener(null);

		}
		// Indent by depth: rows at level 0 or below get base padding, a department at level n is
		// shifted n icon widths, and a person at level n only n-1; for example at level 2 a
		// department moves 2 icon widths and a person 1.
		if( node.getLevel() <= 0 ){
			holder.lay_item.setPadding(item_left_padding, left2_padding, item_right_padding, left_padding);
		}else {
			if(node.getIsDirectory()){
				holder.lay_item.setPadding(item_left_padding+icon_padding * node.getLevel(), left2_padding, item_right_padding, left_padding);
			}else {
				if(node.getLevel() >= 1){
					holder.lay_item.setPadding(item_left_padding+icon_padding * (node.getLevel()-1), left2_padding, item_right_padding, left_padding);
				}else {
					holder.lay_item.setPadding(item_left_padding+icon_padding * node.getLevel(), left2_padding, item_right_padding, left_padding);
				}
			}
		}


		holder.text.setText(node.getTitle());
		holder.lay_item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Clicking a department row toggles its expansion, while clicking a person row
				// toggles their selection exactly as the checkbox does.
				if (node.getIsDirectory()) {
					if (node.isExpanded()) {
						//收缩
						node.setExpanded(false);
						
						// 2.把有关联的子目录都关闭  
			            // 用于记录需要删除的项  
			            List<TreeNode> temp = new ArrayList<TreeNode>();  
			            // Collapse removes the unbroken run of deeper rows right after this one
			            // and stops at the first row at the same or a shallower level; for rows
			            // A(1), B(2), c(3), D(1), collapsing A removes B and c and stops at D.
			            // Each removed row is also marked collapsed, so a later expand shows only
			            // direct children again.
			            for (int i = position + 1; i < treeNodes.size(); i++) {  
			                if (node.getLevel() < treeNodes.get(i).getLevel()) {  
			                	treeNodes.get(i).setExpanded(false);
			                    temp.add(treeNodes.get(i));  
			                }else { 
			                    break;
			                }  
			            }  
			            //把所有的子目录都关闭
			            treeNodes.removeAll(temp);
			            // 3.更新list列表  
			            notifyDataSetChanged();  
					}else if(!node.isExpanded()){
						//展开
						node.setExpanded(true);	// 把状态改成展开
						try {
							// Child departments are set collapsed because only direct children are
							// inserted below, so none of them may show an open icon over children
							// that are not in the list.
							for(int j =0; j< node.getChildNodes().size();j++){
								if(node.getChildNodes().get(j).getIsDirectory()){
									node.getChildNodes().get(j).setExpanded(false);
								}
							}
						}catch (Exception e){

						}

						// 2.添加子目录  
						treeNodes.addAll(position + 1, node.getChildNodes());

						notifyDataSetChanged();   // 更新 list
						
					}
				}else if (!node.getIsDirectory()) {

					// Absent from the active map means the person is removed from both maps and
					// then added to the active one, so they never stay in both; present means they
					// are removed from the active map only.
					if(type ==1){
						if(selectedMap1.get(node.getUserShortNum()+"") == null){
							selectedMap1.remove(node.getUserShortNum()+"");
							selectedMap2.remove(node.getUserShortNum()+"");

							selectedMap1.put(node.getUserShortNum()+"", node);
						}else {
							selectedMap1.remove(node.getUserShortNum()+"");
						}
					}else{
						if(selectedMap2.get(node.getUserShortNum()+"") == null){
							selectedMap1.remove(node.getUserShortNum()+"");
							selectedMap2.remove(node.getUserShortNum()+"");
							selectedMap2.put(node.getUserShortNum()+"", node);
						}else{
							selectedMap2.remove(node.getUserShortNum()+"");
						}

					}

					notifyDataSetChanged();
				}
			}
		});

		// The expand icon shows open or closed for departments and is hidden for people.
		if (node.getIsDirectory()&& !node.isExpanded()) { // 如果当前项是个目录
			holder.icon.setImageResource(R.mipmap.close_icon);// 改变图标的显示方式
			holder.icon.setEnabled(false);
			holder.icon.setVisibility(View.VISIBLE);
		} else if (node.getIsDirectory()&& node.isExpanded()) {
			// 「-」号
			holder.icon.setImageResource(R.mipmap.open_icon);
			holder.icon.setEnabled(false);
			holder.icon.setVisibility(View.VISIBLE);
		} else {
			holder.icon.setVisibility(View.INVISIBLE);// 将图标不显示
		}
		
		// A person's checkmark reflects only whether their trimmed short number is a key in the
		// active map.
		if(!node.getIsDirectory()){
			if(type ==1){
				if(selectedMap1.get(node.getUserShortNum().trim()+"") != null){
					holder.depCheckBox.setImageResource(R.mipmap.iv_checked);
				}else {
					holder.depCheckBox.setImageResource(R.mipmap.iv_no_checked);
				}
			}else {
				if(selectedMap2.get(node.getUserShortNum().trim()+"") != null){
					holder.depCheckBox.setImageResource(R.mipmap.iv_checked);
				}else {
					holder.depCheckBox.setImageResource(R.mipmap.iv_no_checked);
				}
			}
		}else {
			// 部门 check 框
            node.setSelectAll(true);
			// Departments start out checked with selectAll true (set on the line above);
			// checkDepartCheckBox unchecks both on the first unselected person below. A department
			// with no person at any depth is shown unchecked but keeps selectAll true, so its
			// checkbox click goes to RemoveNode.
			holder.depCheckBox.setImageResource(R.mipmap.iv_checked);

			if(isNullDepart(node.getChildNodes())){
				holder.depCheckBox.setImageResource(R.mipmap.iv_no_checked);
			}else {
				checkDepartCheckBox(holder.depCheckBox, node, node);
			}
			// The number beside a department or the select-all row is left blank when it is zero.
			int count = getCheckCount(node);
			if (count>0){
				holder.tv_count.setText(""+count);
			}else {
				holder.tv_count.setText("");
			}

		}
		
		// Relies on the selectAll flag worked out when this row was last drawn: true clears
		// everyone below through RemoveNode, false adds everyone below through SlectNode, and the
		// same call is made whatever the type.
		holder.depCheckBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(node.getIsDirectory()){
					if(node.isSelectAll()){
						if(type == 1){

							RemoveNode(node);
						}else {
							RemoveNode(node);
						}
					}else{

						if(type == 1){

							for(TreeNode treenode :node.getChildNodes()){
								SlectNode(treenode);
							}
						}else {

							for(TreeNode treenode :node.getChildNodes()){
								SlectNode(treenode);
							}
						}

					}
					notifyDataSetChanged();
				}else if(!node.getIsDirectory()){
					// Same toggle rule as the row click: an unselected person is cleared from both
					// maps and put into the active one.
					if(type ==1){
						if(selectedMap1.get(node.getUserShortNum()+"") == null){	
							selectedMap1.remove(node.getUserShortNum()+"");
							selectedMap2.remove(node.getUserShortNum()+"");
							selectedMap1.put(node.getUserShortNum()+"", node);
						}else {	
							selectedMap1.remove(node.getUserShortNum()+"");
						}
					}else {
						if(selectedMap2.get(node.getUserShortNum()+"") == null){		
							selectedMap1.remove(node.getUserShortNum()+"");
							selectedMap2.remove(node.getUserShortNum()+"");
							selectedMap2.put(node.getUserShortNum()+"", node);
						}else {			
							selectedMap2.remove(node.getUserShortNum()+"");
						}
					}
					notifyDataSetChanged();
				}

			}
		});
		//自己的部分显示（区别单点报警和群体报警，单点报警时点击自己，显示是对勾且点击无效）
		if(!node.getIsDirectory()&&node.getUserShortNum() != null && node.getUserShortNum().trim().equals(""+ BusinessLoginActivity.shorNum)){
			if(type == 1&&selectedMap1.get(node.getUserShortNum().trim()+"") != null&&isNeedSelectMyself){
				holder.depCheckBox.setImageResource(R.mipmap.iv_checked);
				holder.depCheckBox.setEnabled(false);
			}else if(type == 1){
				holder.depCheckBox.setImageResource(R.mipmap.iv_no_checked);
				holder.depCheckBox.setEnabled(false);
			}
			if(type==2){
				holder.depCheckBox.setImageResource(R.mipmap.iv_checked);
				holder.depCheckBox.setEnabled(false);
			}
		}
		
		
		return view;
	}
	
	class ViewHolder{
		TextView text;
		ImageView depCheckBox;
		ImageView icon;
		RelativeLayout lay_item;
		TextView tv_count;
	}

	/**
	 * 将list变成树后判断部门check子文件夹或人是否是全选状态
	 * @param icon 部门的check框
	 * @param node 当前遍历的节点
	 * @param node_p 要设置全选状态的部门节点
	 * @return 遇到未选中的人之前已被check的人数
	 */
	public int checkDepartCheckBox(ImageView icon, TreeNode node, TreeNode node_p) {
		
		int count = 0;
		// Counts selected people depth-first and returns early at the first unselected one, having
		// already unchecked the icon and cleared node_p's selectAll; for children p1 selected, p2
		// unselected, p3 selected it returns 1. An early return inside a nested department ends
		// only that inner call, so the outer loop keeps counting.
		for (TreeNode a : node.getChildNodes()) {
			
			if(type ==1){
				if (!a.getIsDirectory()) {
					if(selectedMap1.get(a.getUserShortNum()+"") == null){
						if (isCreateAlert) {
							icon.setImageResource(R.mipmap.iv_no_checked);
							node_p.setSelectAll(false);
							return count;
						} else {
							icon.setImageResource(R.mipmap.iv_no_checked);
							node_p.setSelectAll(false);
							return count;
						}
					}else {
						count ++;
					}
				}else{
					// Departments with no children add nothing and leave the selection state
					// untouched.
					if (a.getChildNodes() != null && a.getChildNodes().size() > 0) {
						count += checkDepartCheckBox(icon, a, node_p);
					}
				}
			}else {
				if(!a.getIsDirectory()){
					if(selectedMap2.get(a.getUserShortNum()+"")==null){
						if (isCreateAlert) {
							icon.setImageResource(R.mipmap.iv_no_checked);
							node_p.setSelectAll(false);
							return count;
						} else {
							icon.setImageResource(R.mipmap.iv_no_checked);
							node_p.setSelectAll(false);
							return count;
						}
					}else{
						count ++;
					}
				}else{
					if (a.getChildNodes() != null && a.getChildNodes().size() > 0) {
						count += checkDepartCheckBox(icon, a, node_p);
					}
				}
			}
			
		}
		
		return count;
		
	}

	/**
	 * Adds every person under tn, or tn itself when it has no children, to the active map and
	 * skips anyone already there. For a newcomer, when JNIMsgProxy.flag equals
	 * "CreateNoticeGroupActivity", they are first removed from the other map. Recursion follows
	 * getHasChild rather than getIsDirectory. Among children, with isCreateAlert false and type 1,
	 * the current user is put into selectedMap2 instead of selectedMap1.
	 */
	public void SlectNode(TreeNode tn) {

		boolean isSelect = false;
		if(tn.getHasChild()){
			for (TreeNode a : tn.getChildNodes()) {
				if (a.getHasChild()) { // 如果有子节点
					SlectNode(a);
				}else{
					isSelect = false;
					if(type ==1){

						if(selectedMap1.get(a.getUserShortNum()+"") != null){
							isSelect = true;
						}
					}else {
						if(selectedMap2.get(a.getUserShortNum()+"") != null){
							isSelect = true;
						}
					}
					if(!isSelect){
						if (JNIMsgProxy.flag.equals("CreateNoticeGroupActivity")) {
							if (type ==1){
								selectedMap2.remove(a.getUserShortNum()+"");
							}else{
								selectedMap1.remove(a.getUserShortNum()+"");
							}

						}
						if (!isCreateAlert) {
							if (type ==1&&!a.getUserShortNum().equals(BusinessLoginActivity.shorNum+"")) {
								selectedMap1.put(a.getUserShortNum()+"",a);
							}else {
								selectedMap2.put(a.getUserShortNum()+"",a);
							}
						}else {
							if (type ==1){
								selectedMap1.put(a.getUserShortNum()+"",a);
							}else{
								selectedMap2.put(a.getUserShortNum()+"",a);
							}
						}
					}
		
				}

			}
		}else{
			if(type ==1){
				if(selectedMap1.get(tn.getUserShortNum()+"") != null){
					isSelect = true;
				}
			}else{
				if(selectedMap2.get(tn.getUserShortNum()+"") != null){
					isSelect = true;
				}
			}

			if(!isSelect){
				if (JNIMsgProxy.flag.equals("CreateNoticeGroupActivity")) {
					if (type ==1){
						selectedMap2.remove(tn.getUserShortNum()+"");
					}else {
						selectedMap1.remove(tn.getUserShortNum()+"");
					}

				}
				if (!isCreateAlert) {
					if (type ==1){
						selectedMap1.put(tn.getUserShortNum()+"",tn);
					}else {
						selectedMap2.put(tn.getUserShortNum()+"",tn);
					}
				}else {
					if (type ==1){
						selectedMap1.put(tn.getUserShortNum()+"",tn);
					}else {
						selectedMap2.put(tn.getUserShortNum()+"",tn);
					}
				}
			}

		}

		
	}

	/**
	 * 移除节点
	 * @param tn
	 */
	public void RemoveNode(TreeNode tn) {

		// Clears every person under tn, or tn itself, from both maps whatever the type; when
		// isNeedSelectMyself is true the current user is skipped, so their own selection stays
		// through a department clear.
		if(tn.getHasChild()){
			for (TreeNode a : tn.getChildNodes()) {
				if (a.getHasChild()) { // 如果有子节点
					RemoveNode(a);
				}else{
					if (isNeedSelectMyself && a.getUserShortNum().equals("" + BusinessLoginActivity.shorNum)) {
						continue;
					}
					selectedMap1.remove(a.getUserShortNum()+"");
					selectedMap2.remove(a.getUserShortNum()+"");
				}
			}
		}else{
			if (isNeedSelectMyself && tn.getUserShortNum().equals("" + BusinessLoginActivity.shorNum)) {
			}else {
				selectedMap1.remove(tn.getUserShortNum()+"");
				selectedMap2.remove(tn.getUserShortNum()+"");
			}
		}
		
	}

	/**
	 * 获取报警/报平安有效通报人数
	 * @param node
	 * @return
	 */
	public int getCheckCount(TreeNode node) {
		TreeNode tn = node;
		// For the select-all row the count is the size of the active map, so it includes entries
		// that are not in the tree. In type 1 with isNeedSelectMyself false, one is subtracted if
		// the user's number, taken from BusinessLoginActivity.shorNum or else Constants.shortNum,
		// is a key; three entries including the user shows 2.
		if (tn.isSelectAllNode()) {
			int count = 0;
			if (type == 1) {
				count = selectedMap1.size();
				if (selectedMap1.get(BusinessLoginActivity.shorNum + "") != null && isNeedSelectMyself == false) {
					count--;
				} else if (selectedMap1.get(Constants.shortNum + "") != null && isNeedSelectMyself == false) {
					count--;
				}
			}else {
				count = selectedMap2.size();
			}
			return count;
		} else {
			int count = 0;
			// For other departments, selected people are counted recursively; in type 1 with
			// isNeedSelectMyself false the current user is not counted.
			for (TreeNode a : node.getChildNodes()) {
				if (type == 1) {
					if (!a.getIsDirectory()) {
						if (selectedMap1.get(a.getUserShortNum() + "") == null) {
							continue;
						} else {
							if (!isNeedSelectMyself && (a.getUserShortNum() + "").equals(BusinessLoginActivity.shorNum + "")) {
								continue;
							}
							count++;
						}
					} else {
						if (a.getChildNodes() != null && a.getChildNodes().size() > 0) {
							count += getCheckCount(a);
						}
					}
				}else {
					if (!a.getIsDirectory()) {
						if (selectedMap2.get(a.getUserShortNum()+"") == null) {
							continue;
						}else{
							count ++;
						}
					}else{
						if (a.getChildNodes() != null && a.getChildNodes().size() > 0) {
							count += getCheckCount(a);
						}
					}
				}
			}
			
			return count;
		}
		
	}
	
	public boolean isNullDepart(List<TreeNode> node_list){
        try {
			// Returns false as soon as a person appears at any depth and true when only
			// departments are found, including for an empty list; any exception thrown while
			// walking ends the walk with a result of true.
			for(int z= 0; z< node_list.size();z++ ){
				TreeNode node_p = node_list.get(z);
				if(!node_p.getIsDirectory()){
					return false;
				}else{
					if (node_p.getChildNodes().size()!= 0 ){
						boolean value = isNullDepart(node_p.getChildNodes());
						if (value){
							continue;
						}else {
							return false;
						}
					}
				}
			}
        }catch (Exception e)
		{

		}

		return true;
	}
	
}
