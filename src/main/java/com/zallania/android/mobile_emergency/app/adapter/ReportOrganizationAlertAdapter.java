/*
 * Renders a flat list of TreeNode rows as an expandable tree and opens ReportActivity for entries
 * that can be chosen. Directory rows show their title with an open or closed icon, and leaf rows
 * show their title in a separate child layout. Expanding and collapsing edit the list given to the
 * constructor in place, inserting or removing rows right after the tapped position, then call
 * notifyDataSetChanged so the list redraws. Each node's level decides which following rows belong
 * to it.
 */
package com.zallania.android.mobile_emergency.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.report_emergency.ReportActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.TreeNode;
import com.zallania.support.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ReportOrganizationAlertAdapter extends BaseAdapter {
	Context mContext;
	/**
	 * Visible rows in display order. The adapter inserts into and removes from this same list
	 * object, so whoever passed it in sees those changes.
	 */
	List<TreeNode> treeNodes;

	public ReportOrganizationAlertAdapter(Context context, List<TreeNode> treeNodes) {
		this.mContext = context;
		this.treeNodes = treeNodes;
	}

	@Override
	public int getCount() {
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
		final View view;
		if(convertView==null)
			view = LayoutInflater.from(mContext).inflate(R.layout.report_organization_alert_adapter_item, null);
		else
			view = convertView;
		final ImageView iv_dir_icon = ViewHolder.get(view, R.id.iv_dir_icon);
		LinearLayout lay1_report_parent = ViewHolder.get(view, R.id.lay1_report_parent);
		final RelativeLayout lay_child = ViewHolder.get(view, R.id.lay_child);
		final LinearLayout lay1=ViewHolder.get(view, R.id.lay1_report);

		TextView tv_disaster= ViewHolder.get(view, R.id.tv_disaster);
		TextView tv_action= ViewHolder.get(view, R.id.tv_action);
		final View right_lay = ViewHolder.get(view, R.id.right_lay1);

		final TreeNode node=treeNodes.get(position);
		// Each branch sets the visibility of the row's shared layouts, because a recycled view may
		// come from the other kind of row.
		if (node.getIsDirectory()) {
			tv_disaster.setText(node.getTitle());
			lay_child.setVisibility(View.GONE);
			iv_dir_icon.setVisibility(View.VISIBLE);
			lay1.setVisibility(View.VISIBLE);
			right_lay.setVisibility(View.GONE);
			if(node.isExpanded()){
				iv_dir_icon.setImageResource(R.mipmap.open_icon);
			}else{
				iv_dir_icon.setImageResource(R.mipmap.close_icon);
			}
			// A directory whose child list is null or empty loses the open/close icon and shows
			// right_lay instead, since it has nothing to expand.
			if(node.getChildNodes()==null||node.getChildNodes().size()==0){
				iv_dir_icon.setVisibility(View.GONE);
				right_lay.setVisibility(View.VISIBLE);
			}
		} else {
			lay_child.setVisibility(View.VISIBLE);
			lay1.setVisibility(View.GONE);
			iv_dir_icon.setVisibility(View.GONE);
			tv_action.setText(node.getTitle());
		}

		// Listeners are attached on every bind so they capture this call's node and position, not
		// those of the row the view was recycled from.
		lay_child.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Only a leaf or a childless directory starts ReportActivity, and the node travels
				// in the extra "node", so TreeNode must be Serializable or Parcelable for putExtra
				// to compile.
				if(node.getIsDirectory()&&(node.getChildNodes()==null||node.getChildNodes().size()==0)){
					Intent i=new Intent(mContext,ReportActivity.class);
					i.putExtra("node",node);
					mContext.startActivity(i);
				}
				else if(node.getIsDirectory()==false){
					Intent i=new Intent(mContext,ReportActivity.class);
					i.putExtra("node",node);
					mContext.startActivity(i);
				}
			}
		});

		lay1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(node.getIsDirectory()&&(node.getChildNodes()==null||node.getChildNodes().size()==0)){
					Intent i=new Intent(mContext,ReportActivity.class);
					i.putExtra("node",node);
					mContext.startActivity(i);
				}
				else if(node.getIsDirectory()==false){
					Intent i=new Intent(mContext,ReportActivity.class);
					i.putExtra("node",node);
					mContext.startActivity(i);
				}
				if (node.getIsDirectory()) {
					if(node.isExpanded()){
						node.setExpanded(false);
						iv_dir_icon.setImageResource(R.mipmap.close_icon);
						// Rows after the directory belong to it while their level is greater. For
						// example, a directory at position 2 with level 1, followed by levels 2,
						// 3, 1, collects positions 3 and 4 and stops at 5. Descendants are also
						// marked collapsed, so a later expand shows only direct children.
						List<TreeNode> rm=new ArrayList<>();
						/*遍历这个大的List,根据level来去掉子节点*/
						for(int i=position+1;i<treeNodes.size()&&node.getLevel()<treeNodes.get(i).getLevel();i++){
							treeNodes.get(i).setExpanded(false);
							rm.add(treeNodes.get(i));
						}
						// Removal happens after the scan so the indices stay valid while
						// iterating.
						treeNodes.removeAll(rm);
						notifyDataSetChanged();
					}else{
						node.setExpanded(true);
						iv_dir_icon.setImageResource(R.mipmap.open_icon);
						// insert in reverse so the children keep their order after position
						if (node.getChildNodes() != null) {
							for (int k=node.getChildNodes().size()-1;k>=0;k--) {
								TreeNode treeNode=node.getChildNodes().get(k);
								// Inserted children start collapsed, which matches the closed icon
								// they get on the next bind, since none of their own children are
								// in the list yet.
								treeNode.setExpanded(false);
								treeNodes.add(position+1,treeNode);
							}
						}
						notifyDataSetChanged();
					}
				}
			}
		});
		return view;
	}


}
