/*
 * Lists unit directories for choosing a report scope, with a select-all row shown in bold. The
 * caller's selectUnits list holds the chosen units and is changed in place.
 * ReportEmergencyActivity.scopeType is set to "3" when select-all fills that list, to "1" while
 * single picks leave some units chosen, and to "0" when none remain. In mode "3" every row is
 * drawn checked; otherwise a row is checked when a unit in selectUnits has the same department id.
 * Each click posts message 4 to ReportActivity.handler when it exists, then redraws the list.
 */
package com.zallania.android.mobile_emergency.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.report_emergency.ReportActivity;
import com.zallania.android.mobile_emergency.app.activity.report_emergency.ReportEmergencyActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.TreeNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseUnitScopeAdapter extends BaseAdapter {
	Context mContext;
	/**
	 * Holds only the directory nodes given to the constructor, in their original order; a null
	 * input gives an empty list.
	 */
	List<TreeNode> list =new ArrayList<TreeNode>();
	List<TreeNode> selectUnits = new ArrayList<TreeNode>();
	Map<String, String> selectedAlert = new HashMap<String, String>();
	public ChooseUnitScopeAdapter(Context context,List<TreeNode> treeNodes,List<TreeNode> selectUnits){
		this.mContext = context;
		if(treeNodes==null)
			treeNodes = new ArrayList<TreeNode>();
		for(int i=0;i<treeNodes.size();i++){
			if(treeNodes.get(i).getIsDirectory())
				list.add(treeNodes.get(i));
		}
		this.selectUnits=selectUnits;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int posion, View view, ViewGroup arg2) {
		HolderView holderView;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.select_scope_item, null);
			holderView = new HolderView();
			holderView.tv_my_scope_item = (TextView) view.findViewById(R.id.tv_my_scope_item);
			holderView.item_lay=(LinearLayout) view.findViewById(R.id.item_lay);
			holderView.iv_check_icon=(ImageView) view.findViewById(R.id.iv_check_icon);
			view.setTag(holderView);
		} else {
			holderView = (HolderView) view.getTag();
		}
		final TreeNode node = list.get(posion);
		holderView.tv_my_scope_item.setText(node.getTitle());
		if(node.isSelectAllNode()){
			holderView.tv_my_scope_item.getPaint().setFakeBoldText(true);
		}else{
			holderView.tv_my_scope_item.getPaint().setFakeBoldText(false);
		}
		if(!ReportEmergencyActivity.scopeType.equals("3")){
			boolean hasChecked=false;
			for(int i=0;i<selectUnits.size();i++){
				// Department ids are compared as text, so the node's id is turned into a string
				// before matching.
				if(selectUnits.get(i).getDepartId().equals(node.getDepartId()+"")){
					hasChecked=true;
					break;
				}
			}
			if(hasChecked){
				holderView.iv_check_icon.setImageResource(R.mipmap.iv_checked);
			}else{
				holderView.iv_check_icon.setImageResource(R.mipmap.iv_no_checked);
			}
		}else{
			holderView.iv_check_icon.setImageResource(R.mipmap.iv_checked);
		}
		holderView.item_lay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean hasChecked=false;
				if(!ReportEmergencyActivity.scopeType.equals("3")){
					for(int j=0;j<selectUnits.size();j++){
						if(selectUnits.get(j).getDepartId().equals(node.getDepartId()+"")){
							hasChecked=true;
							break;
						}
					}
					
				}else{
					// In mode "3" every row counts as checked, so a click on any row removes
					// rather than adds.
					hasChecked=true;
				}
				// Example with rows All, B and C in mode "0": clicking All fills selectUnits with
				// B and C and sets "3". Clicking B then removes B, leaves C and sets "1". Clicking
				// C empties the list and sets "0".
				if(node.isSelectAllNode()){
					if(!hasChecked){
						ReportEmergencyActivity.scopeType="3";
						selectUnits.clear();
						for(int i=0;i<list.size();i++){
							// The select-all row itself is never added, so selectUnits holds only
							// real units.
							if(!list.get(i).isSelectAllNode())
							selectUnits.add(list.get(i));
						}
					}else{
						ReportEmergencyActivity.scopeType="0";
						selectUnits.clear();
					}
					if(ReportActivity.handler!=null){
						ReportActivity.handler.sendEmptyMessage(4);
					}
					notifyDataSetChanged();
				}else{
					if(!hasChecked){
						selectUnits.add(node);
						ReportEmergencyActivity.scopeType = "1";
					}else{
						selectUnits.remove(node);
						if(selectUnits.size()==0)
							ReportEmergencyActivity.scopeType = "0";
						else
							ReportEmergencyActivity.scopeType = "1";
					}
					
					if(ReportActivity.handler!=null){
						ReportActivity.handler.sendEmptyMessage(4);
					}
					notifyDataSetChanged();
				}

			}
		});
		return view;
	}
	private class HolderView{
		TextView tv_my_scope_item;
		LinearLayout item_lay;
		ImageView iv_check_icon;
	}
}
