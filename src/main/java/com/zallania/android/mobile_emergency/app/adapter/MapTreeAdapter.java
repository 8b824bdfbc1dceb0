package com.zallania.android.mobile_emergency.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.evacution.EvacutionActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.TreeNode;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.ViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows a tree as a flat list. Expanding a directory inserts its children right after it, and
 * collapsing removes the deeper rows that follow it. A name turns red when a map file is missing
 * on local storage.
 */
public class MapTreeAdapter extends BaseAdapter {

	 private Context context;
	 private List<TreeNode> treeNodes;
	 
	 private List<String> changedUnits=new ArrayList<String>();
	 
	 /**
	  * Unless an update is already running, asks the activity's handler for message 4. Any failure
	  * here is ignored, so the adapter is still built.
	  */
	 public MapTreeAdapter(Context context, List<TreeNode> treeNodes) {
		 this.context = context;
		 changedUnits.clear();
		 try {
			if(!EvacutionActivity.isUpdateNow){
				if (EvacutionActivity.handler != null)
					EvacutionActivity.handler.sendEmptyMessage(4);
			}
		} catch (Exception e) {
				
		}
		
	    this.treeNodes = treeNodes;
	 }
	 
	 /**
	  * In-place Shell sort of the first N entries by lower-cased title. The gap halves each pass,
	  * e.g. N=10 gives gaps 5, 2 and 1. N must not exceed names.size(). N of 0 or 1 sorts nothing,
	  * and equal titles may change order.
	  */
	 public void shellsort(List<TreeNode> names, int N){
	        for(int d= N/2;d>0;d/=2)
	            for(int i=0;i<d;i++)
	                for(int j=i+d;j<N;j+=d)
	                    if(names.get(j).getTitle().toLowerCase().compareTo(names.get(j-d).getTitle().toLowerCase())<0){
	                        //如果names[j]比这一组中j前面的元素小，将names[j]赋值给临时变量tempValue
	                    	TreeNode tempValue = names.get(j);
	                        int k;
	                        // Shifts larger entries of the same gap group one gap to the right
	                        // until the slot for tempValue is found.
	                        for(k=j-d;(k>=0)&&(names.get(k).getTitle().toLowerCase().compareTo(tempValue.getTitle().toLowerCase())>0);k-=d)
	                            names.set(k+d, names.get(k));
	                        names.set(k+d, tempValue);
	                    }
	    }

	 
	 @Override
	 public int getCount() {
		 return treeNodes.size();
	 }
	 

	 @Override
	 public Object getItem(int position) {
		 // Returns the position, not the TreeNode.
		 return position;
	 }

	 @Override
	 public long getItemId(int position) {
		return position;
	 }
	 @Override
	 public View getView(final int position, View convertView, ViewGroup parent) {
		 // Any failure while binding yields an empty LinearLayout, so the row shows blank instead
		 // of throwing.
		 try { 
		final TreeNode node = treeNodes.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.report_organization_alert_adapter_item, null);
		}
		ImageView iv_dir_icon = ViewHolder.get(convertView, R.id.iv_dir_icon);
		LinearLayout lay1_report_parent = ViewHolder.get(convertView, R.id.lay1_report_parent);
		RelativeLayout lay_child = ViewHolder.get(convertView, R.id.lay_child);
		LinearLayout lay1_report = ViewHolder.get(convertView, R.id.lay1_report);
		TextView tv_disaster = ViewHolder.get(convertView, R.id.tv_disaster);
		TextView tv_action = ViewHolder.get(convertView, R.id.tv_action);
		
		// Recycled rows may still be red from an earlier node, so the default colour is reset
		// first.
		tv_disaster.setTextColor(context.getResources().getColor(R.color.normal_black_color));
		
		if(node.getIsDirectory()){
			
			tv_disaster.setText(node.getTitle());
			tv_disaster.setTextColor(context.getResources().getColor(R.color.normal_black_color));
			
			lay_child.setVisibility(View.GONE);
			
			iv_dir_icon.setVisibility(View.VISIBLE);
			lay1_report.setVisibility(View.VISIBLE);
	
			
			if(node.isExpanded()){
				iv_dir_icon.setImageResource(R.mipmap.open_icon);
			}else{
				iv_dir_icon.setImageResource(R.mipmap.close_icon);
			}
			
			// Mark the directory red if any child's map file is missing locally
			for(int k=node.getChildNodes().size()-1;k>=0;k--){
				final TreeNode node2 = node.getChildNodes().get(k);
				
				String map_name = node2.getMapName();
				// Stored map file names use "_" where the map name has "%20", e.g. "Floor%201.png"
				// becomes "Floor_1.png".
				map_name = map_name.replace("%20", "_");
				
				// Path is <sd>/JalsaTec/<account>/organization/<account>/map/<name>, with the
				// account in it twice.
				File mapPath=new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/map/"
						+ map_name);
				
				if(!mapPath.exists()){
					tv_disaster.setTextColor(context.getResources().getColor(R.color.red));
					node2.getMapUrl();
					
				}
			}
			
			// A pending update marks the directory red even when every map file exists.
			if(node.isNeedUpdate()){
				tv_disaster.setTextColor(Color.RED);
			}
		}else{
			
			lay_child.setVisibility(View.VISIBLE);
			
			lay1_report.setVisibility(View.GONE);
			iv_dir_icon.setVisibility(View.GONE);

			tv_action.setText(node.getTitle());
			
			tv_action.setTextColor(context.getResources().getColor(R.color.describe_info_color));
			String map_name = node.getMapName();
			map_name = map_name.replace("%20", "_");
			
			File mapPath=new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/map/"
					+ map_name);
			
			if(!mapPath.exists()){
				tv_action.setTextColor(context.getResources().getColor(R.color.red));
			}
			
		}
		
		
		int lift = (int) context.getResources().getDimension(R.dimen.item_left_padding);
		int right = (int) context.getResources().getDimension(R.dimen.item_right_padding);
		context.getResources().getDimension(R.dimen.item_left_padding);
		context.getResources().getDimension(R.dimen.item_right_padding);
		int padLeft = (int) context.getResources().getDimension(R.dimen.check_icon_width);
		
		// Directories indent one step per level. Leaves indent one step less, e.g. lift 16, step
		// 40, level 2: directory 96, leaf 56. Level 0 gets lift only.
		if(node.getLevel() > 0){
			
			if(node.getIsDirectory()){
				lay1_report_parent.setPadding(lift+padLeft*node.getLevel(), 0, right, 0);
			}else{
				if(node.getLevel()>=1){
					lay1_report_parent.setPadding(lift+padLeft*(node.getLevel()-1), 0, right, 0);
				}else{
					lay1_report_parent.setPadding(lift+padLeft*node.getLevel(), 0, right, 0);
				}
			}
			
		}else{
			lay1_report_parent.setPadding(lift, 0, right, 0);
		}
		
		// An expanded directory whose children are not listed yet: insert them right after it
		if(node.getIsDirectory() && node.isExpanded()!=false)
		{
			int j = position+1;
			// Children count as not yet listed when the next row is a directory or this is the
			// last row. && binds tighter than ||.
			if(j<=treeNodes.size()-1 && treeNodes.get(j).getIsDirectory() && node.getChildNodes().size()>0 || (position == treeNodes.size()-1 && node.getChildNodes().size()>0))
			{
				
				try {
					
					// Inserting in reverse at the same index keeps the original order: C, then B,
					// then A at j gives A, B, C.
					for (int i = node.getChildNodes().size() - 1; i >= 0; i--) {
						TreeNode ch=node.getChildNodes().get(i);
						// Inserted children start collapsed, so only one level opens at a time.
						ch.setExpanded(false);
						treeNodes.add(j, ch);
					}
		
					// The list changed inside getView, so the view must redraw to pick up the new
					// rows.
					this.notifyDataSetChanged();
				} catch (Exception e) {
				}
			}
		}
		
		lay1_report_parent.setOnClickListener(new View.OnClickListener() {
	         
	         @Override
	         public void onClick(View v) {
	         
	         	if(node.getIsDirectory()){
	         		
					// Collapse removes every following row deeper than this node, up to the first
					// row at the same or a shallower level. Those rows form this node's subtree.
					// They are collapsed as well, so reopening shows one level.
					if (node.isExpanded() != false) {
	
						node.setExpanded(false);
						
						ArrayList<TreeNode> todeTemp = new ArrayList<TreeNode>();
						for (int i = position + 1; i < treeNodes.size(); i++) {
							if (node.getLevel() < treeNodes.get(i).getLevel()) {
								treeNodes.get(i).setExpanded(false);
								todeTemp.add(treeNodes.get(i));
							} else {
								break;
							}
						}
						treeNodes.removeAll(todeTemp);
						MapTreeAdapter.this.notifyDataSetChanged();
	
					} else {
	
						// Children go in reverse at position + 1 so they appear in their original
						// order.
						node.setExpanded(true);
						
						try {
							for (int i = node.getChildNodes().size() - 1; i >= 0; i--) {
								TreeNode child=node.getChildNodes().get(i);
								child.setExpanded(false);
								treeNodes.add(position + 1, child);
							}
						} catch (Exception e) {
						}
						 
						MapTreeAdapter.this.notifyDataSetChanged();
						
	
					}
				
	         	}else{
	         		
	         		// Leaf click sends what=1 with the map name, and the father name under "id".
	         		// Nothing happens while the handler is null.
	         		if(EvacutionActivity.handler!=null){
	    				Message msg=new Message();
	    				Bundle bundle=new Bundle();
	    				bundle.putString("mapName", node.getMapName());
	    				bundle.putString("id", node.getFatherName());
	    				msg.setData(bundle);
	    				msg.what=1;
	    				EvacutionActivity.handler.sendMessage(msg);
	    			}
	         		
	        		
	         	}
				 
				 
	         }
	     });
		
		
		// The icon is disabled; toggling is handled by the row listener.
		if(node.getIsDirectory() && node.isExpanded()==false){
			iv_dir_icon.setBackgroundResource(R.mipmap.close_icon);
			iv_dir_icon.setEnabled(false);
		}else if(node.getIsDirectory() && node.isExpanded()!=false){
			iv_dir_icon.setBackgroundResource(R.mipmap.open_icon);
			iv_dir_icon.setEnabled(false);
		}
		
		 return convertView;
	 }catch (Exception e) {
		return new LinearLayout(context);
	}
	}
	
	/**
	 * Recursively appends a view for each child of an expanded node into lay_children. A collapsed
	 * node adds nothing. A failure in one subtree is ignored, and its siblings are still added.
	 */
	public void showChild(final TreeNode node, LinearLayout lay_children)
	{
		@SuppressWarnings("unused")
		float dimension = context.getResources().getDimension(R.dimen.item_left_padding);
		
		int lift = (int) context.getResources().getDimension(R.dimen.item_left_padding);
		int right = (int) context.getResources().getDimension(R.dimen.item_right_padding);
		int roghtMost = (int) context.getResources().getDimension(R.dimen.item_right_padding);
		int padLeft = (int) context.getResources().getDimension(R.dimen.check_icon_width);
		
		if(node.isExpanded()==false)
		{	
		}else
		{
			for(int i=0;i<node.getChildNodes().size();i++)
		   	{
		   		final TreeNode ch=node.getChildNodes().get(i);
		   		
		   		View v = LayoutInflater.from(this.context).inflate(R.layout.roster_adapter_item_part1, null);
				LinearLayout lay_parent = (LinearLayout) v.findViewById(R.id.roster_adapter_item_parent_lay);
				LinearLayout lay_map = (LinearLayout) v.findViewById(R.id.roster_adapter_item_lay);
				ImageView img_icon = (ImageView) v.findViewById(R.id.img_icon);
				TextView tv_name = (TextView) v.findViewById(R.id.tv_name);
				
				lay_map.setPadding(padLeft, lift, right, roghtMost);
				
				// Clears the inflated parent so lay_map can be added to lay_children. A view that
				// still has a parent cannot be added elsewhere.
				lay_parent.removeAllViews();
				
				tv_name.setText(ch.getTitle());
				
				String map_name = ch.getMapName();
				map_name = map_name.replace("%20", "_");
				
				File mapPath=new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/map/"
						+ map_name);
				
				if(!mapPath.exists()){
					tv_name.setTextColor(Color.RED);
				}else{
					tv_name.setTextColor(Color.BLACK);
				}
		
				
				if (ch.isExpanded() != false) {
					img_icon.setImageResource(R.mipmap.open_icon);
				} else {
					img_icon.setImageResource(R.mipmap.close_icon);
				}
				
				if (!ch.getIsDirectory()) {
					img_icon.setVisibility(View.GONE);
				} else {
					img_icon.setVisibility(View.VISIBLE);
				}
				lay_map.setOnClickListener(new View.OnClickListener() {
		         
		         @Override
		         public void onClick(View v) {
		         
		         	if(ch.getIsDirectory()){
		         		
		         	
		         		// Only flips the flag and redraws; this method does not add or remove
		         		// child views itself.
		         		if (ch.isExpanded() != false) {
		
		         			ch.setExpanded(false);
		         			
		         			MapTreeAdapter.this.notifyDataSetChanged();
							
		         		} else {
		
		         			ch.setExpanded(true);
		         			
		         			MapTreeAdapter.this.notifyDataSetChanged();
						}
					
		         	}else{
		         		
		         		if(EvacutionActivity.handler!=null){
		    				Message msg=new Message();
		    				Bundle bundle=new Bundle();
		    				bundle.putString("mapName", ch.getMapName());
		    				bundle.putString("id", ch.getFatherName());
		    				msg.setData(bundle);
		    				msg.what=1;
		    				EvacutionActivity.handler.sendMessage(msg);
		    			}
		         		
		        		
		         	}
					 
					 
		         }
		     });
				
				
				lay_children.addView(lay_map);
		   		
				try 
				{
					showChild(ch, lay_map);
				} catch (Exception e) 
				{
				}
		   	}
		}
	}
	
	
}
