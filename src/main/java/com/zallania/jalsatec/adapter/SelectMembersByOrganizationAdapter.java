/*
 * Builds tree rows for choosing members by organization, creating every row's views in code on
 * each call. Tapping a directory row expands it by sorting its children by title and inserting
 * them after it, or collapses it by removing the deeper entries that follow. Member check boxes
 * and directory select-all boxes write into the shared selectMap, keyed by the trimmed user short
 * number. Rows read that map to set their checked state, so the caller's map holds the selection.
 * Each change ends with notifyDataSetChanged, which rebuilds the rows from the list and the map.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.TreeNode;
import com.zallania.jalsatec.entity.UserEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectMembersByOrganizationAdapter extends BaseAdapter {

	// 上下文对象
	private Context context;
	/**
	 * Selected users keyed by the trimmed short number; this is the caller's map, so its contents
	 * are the selection result.
	 */
	HashMap<String, UserEntity> selectMap;
	// 当前显示的节点集合
	private List<TreeNode> treeNodes;



	public SelectMembersByOrganizationAdapter(Context context,
											  List<TreeNode> treeNodes, HashMap<String, UserEntity> selectMap) {
		this.context = context;
		this.treeNodes = treeNodes;
		this.selectMap = selectMap;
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
	 * Only groups the views built in one getView call; it is never set as a tag, so nothing is
	 * reused between rows.
	 */
	class ViewHolder {
		ImageView icon;
		TextView text;
		CheckBox checkBox;
		CheckBox depCheckBox;//全选
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// convertView is ignored and all views are built anew, so no checked state or visibility
		// from an earlier row can carry over.
		ViewHolder holder = new ViewHolder();
		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		ll.setGravity(android.view.Gravity.CENTER_VERTICAL);
		ll.setBackgroundColor(Color.WHITE);
		holder.text = new TextView(context);
		holder.icon = new ImageView(context);
		holder.checkBox = new CheckBox(context);
		holder.depCheckBox = new CheckBox(context);
		holder.checkBox.setTextColor(Color.BLACK);
		holder.checkBox.setEnabled(true);
		holder.text.setTextColor(Color.BLACK);
		holder.text.setTextSize(17);
		ViewGroup.LayoutParams vg_params =new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		holder.icon.setLayoutParams(vg_params);
		final TreeNode node = treeNodes.get(position);
		// Indents by 40 pixels per level, e.g. level 2 gives a left padding of 80.
		ll.setPadding(node.getLevel() * 40, 5, 5, 5);//通过树状节点布局的缩进，实现了树状结构
		holder.text.setPadding(10, 12, 5, 12);

		holder.text.setText(node.getTitle());
		ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (node.getIsDirectory()) {
					if (node.isExpanded()) {
						node.setExpanded(false);
						ArrayList<TreeNode> tempTreeNodes = new ArrayList<TreeNode>();
						for (int i = position + 1; i < treeNodes.size()
								&& node.getLevel() < treeNodes.get(i).getLevel(); i++) {
							treeNodes.get(i).setExpanded(false);
							tempTreeNodes.add(treeNodes.get(i));
						}
						treeNodes.removeAll(tempTreeNodes);
						notifyDataSetChanged();
					} else {
						node.setExpanded(true);
						// The nested loops swap children i and j whenever i's title compares
						// greater than j's, across all pairs, which leaves the node's own child
						// list in descending title order. Example: B, A becomes B, A, and A, B
						// becomes B, A. compareTo is case-sensitive, so uppercase titles sort
						// before lowercase.
						for(int i = 0;i<node.getChildNodes().size();i++){
							for(int j = 0;j<node.getChildNodes().size();j++){
								if(node.getChildNodes().get(i).getTitle().compareTo(node.getChildNodes().get(j).getTitle())>0){
									TreeNode pp = node.getChildNodes().get(j);//按姓名排序
									node.getChildNodes().set(j,node.getChildNodes().get(i));
									node.getChildNodes().set(i,pp);
								}
							}
						}
						// Each child is inserted at position + 1, ahead of the ones inserted
						// before it, so the descending list shows in ascending order: children
						// sorted as C, B, A display as A, B, C.
						for (TreeNode treeNode : node.getChildNodes()) {
							treeNode.setExpanded(false);
							treeNodes.add(position + 1, treeNode);
						}
						notifyDataSetChanged();
					}
				}
			}
		});
		// The arrow shows the expansion state. Member rows make the icon INVISIBLE, so it still
		// takes space and keeps alignment, and they show the name on the check box in place of the
		// text view.
		if (node.getIsDirectory() && !node.isExpanded()) {// 目录不展开
			holder.checkBox.setVisibility(View.GONE);
			holder.icon.setBackgroundResource(R.drawable.up_arraw);
			holder.icon.setEnabled(false);
			holder.depCheckBox.setVisibility(View.VISIBLE);
		} else if (node.getIsDirectory() && node.isExpanded()) {// 目录展开
			holder.icon.setBackgroundResource(R.drawable.down_arraw);
			holder.icon.setEnabled(false);
			holder.checkBox.setVisibility(View.GONE);
			holder.depCheckBox.setVisibility(View.VISIBLE);

		} else if (!node.getIsDirectory()) {// 成员节点
			holder.icon.setVisibility(View.INVISIBLE);
			holder.text.setVisibility(View.GONE);
			holder.checkBox.setVisibility(View.VISIBLE);
			holder.checkBox.setText(node.getTitle());
			holder.depCheckBox.setVisibility(View.GONE);
		}
		// Unchecking removes the member's key. Checking stores a new UserEntity whose id is parsed
		// from the short number; if that number is missing or not numeric, the exception is
		// swallowed and the entry is stored without an id.
		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isOn = ((CheckBox) v).isChecked();
				if (!isOn) {
					selectMap.remove((""+node.getUserShortNum()).trim());
				} else {
					UserEntity userEntity = new UserEntity();
					try {
						userEntity.setUserId(Long.parseLong(node.getUserShortNum().trim()));
					}
					catch (Exception e){

					}
					userEntity.setUserName(node.getTitle());
					selectMap.put((""+node.getUserShortNum()).trim(), userEntity);
				}
				notifyDataSetChanged();
			}
		});
		// Selects or clears all members anywhere under this directory, then rebuilds the rows so
		// their boxes match the map.
		holder.depCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isOn = ((CheckBox) v).isChecked();
				if (!isOn)
					releaseAllNodes(node);
				else
					chooseAllNodes(node);

				notifyDataSetChanged();
			}
		});
		holder.checkBox.setTextColor(Color.BLACK);
		holder.text.setTextColor(Color.BLACK);
		holder.depCheckBox.setTextColor(Color.BLACK);

		holder.checkBox.setTextSize(14);
		holder.depCheckBox.setTextSize(15);
		// The directory box is set checked first, and isChoosedAllNodes then clears it if any
		// member below is not in the map. The box therefore stays checked only when every member
		// is selected, or when there are no members. The text takes weight 1 and the box weight 4
		// inside nll.
		if (node.getIsDirectory()) {
			holder.depCheckBox.setChecked(true);
			isChoosedAllNodes(node,holder.depCheckBox);
			LinearLayout nll = new LinearLayout(this.context);
			nll.setGravity(android.view.Gravity.CENTER_VERTICAL);
			nll.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams jh = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			nll.setLayoutParams(jh);
			holder.text.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			holder.depCheckBox.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 4));
			nll.addView(holder.text);
			nll.addView(holder.depCheckBox);

			ll.addView(holder.icon);
			ll.addView(nll);
		}else {
			// Member boxes start unchecked because the views are new, and they are checked only
			// when the member's key is in selectMap.
			if(selectMap.get((""+node.getUserShortNum()).trim())!=null){
				holder.checkBox.setChecked(true);
			}
			ll.addView(holder.icon);
			ll.addView(holder.text);
			ll.addView(holder.checkBox);
			ll.addView(holder.depCheckBox);
		}
		return ll;
	}

	/**
	 * Recurses through subdirectories and only ever clears the box, never checks it, so the caller
	 * must check it beforehand.
	 */
	public void isChoosedAllNodes(TreeNode node, CheckBox depcheck) {
		for (int i = 0 ; i < node.getChildNodes().size();i++) {
			TreeNode tempNode = node.getChildNodes().get(i);
			if (tempNode.getIsDirectory()) {
				isChoosedAllNodes(tempNode,depcheck);
			} else if (selectMap.get(("" + tempNode.getUserShortNum()).trim()) == null) {
				depcheck.setChecked(false);
			}
		}
	}

	/**
	 * Puts every member below into the map, replacing any existing entry with the same key, so a
	 * member listed under two directories ends up as one entry.
	 */
	public void chooseAllNodes(TreeNode node) {
		for (int i = 0 ; i < node.getChildNodes().size();i++) {
			TreeNode tempNode = node.getChildNodes().get(i);
			if (tempNode.getIsDirectory()) {
				chooseAllNodes(tempNode);
			} else {
				UserEntity userEntity = new UserEntity();
				try {
					userEntity.setUserId(Long.parseLong(tempNode.getUserShortNum().trim()));
				}catch (Exception e){

				}
				userEntity.setUserName(tempNode.getTitle());
				selectMap.put(("" + tempNode.getUserShortNum()).trim(), userEntity);
			}
		}
	}

	/**
	 * Removes every member below from the map; keys that are not present are simply ignored.
	 */
	public void releaseAllNodes(TreeNode node) {
		for (int i = 0; i < node.getChildNodes().size(); i++) {
			TreeNode tempNode = node.getChildNodes().get(i);
			if (tempNode.getIsDirectory()) {
				releaseAllNodes(tempNode);
			} else {
				selectMap.remove(("" + tempNode.getUserShortNum()).trim());
			}
		}
	}
}
