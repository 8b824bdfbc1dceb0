/*
 * Feeds an expandable list in which each group is an AlertSubgroupEntity showing its category
 * name, and its children are that entity's subgroup name strings. The count and item lookups treat
 * a null list, a null entity or a null name list as empty and return 0 or null. The view builders
 * do not check for null, and rely on those counts so they are never asked for a row that does not
 * exist. Group and child rows are recycled through holder objects stored in each view's tag.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.entity.AlertSubgroupEntity;

import java.util.List;

public class AlertSubgroupEpAdapter extends BaseExpandableListAdapter {
	private Context mContext;
	private LayoutInflater inflater;
	private List<AlertSubgroupEntity> alertSubgroupList;

	/**
	 * Constructor function;
	 */
	public AlertSubgroupEpAdapter(Context context, List<AlertSubgroupEntity> list) {
		this.mContext = context;
		this.alertSubgroupList = list;
		inflater = LayoutInflater.from(mContext);
	}

    @Override
    public int getGroupCount() {
    	if (alertSubgroupList != null) {
			return alertSubgroupList.size();
		}
        return 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
		// A null list, a null entity or a null name list all count as no children, so getChildView
		// is never called for such a group.
		if (alertSubgroupList != null) {
			AlertSubgroupEntity alertSubgroupEntity = alertSubgroupList.get(groupPosition);
			if (alertSubgroupEntity != null) {
				List<String> subgroupNameList = alertSubgroupEntity.getSubgroupNames();
				if (subgroupNameList != null) {
					return subgroupNameList.size();
				}
			}
		}

        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
    	if (alertSubgroupList != null) {
			return alertSubgroupList.get(groupPosition);
		}
		return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
    	if (alertSubgroupList != null) {
			AlertSubgroupEntity alertSubgroupEntity = alertSubgroupList.get(groupPosition);
			if (alertSubgroupEntity != null) {
				List<String> subgroupNameList = alertSubgroupEntity.getSubgroupNames();
				if (subgroupNameList != null) {
					return subgroupNameList.get(childPosition);
				}
			}
		}
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are plain positions, so an id names the same group only while the list order
        // stays unchanged.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child id is the child position alone, so the first child of every group gets id 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Reports stable ids, meaning the list may treat the position-based ids above as fixed
        // identities.
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolderView groupHolderView;
        
        // Finds the views once per inflated row and caches them in the tag, so recycled rows skip
        // findViewById.
        if (convertView == null) {
        	groupHolderView = new GroupHolderView();
        	convertView = inflater.inflate(R.layout.item_alert_subgroup, null);
        	groupHolderView.tv_alert_subgroup = (TextView) convertView.findViewById(R.id.tv_alert_subgroup);
        	groupHolderView.iv_arrow = (ImageView) convertView.findViewById(R.id.iv_alert_subgroup);
        	convertView.setTag(groupHolderView);
        } else {
        	groupHolderView = (GroupHolderView) convertView.getTag();
        }
        
        groupHolderView.tv_alert_subgroup.setText(alertSubgroupList.get(groupPosition).getCategoryName());
        // The arrow is set on every call because a recycled view may still show the state of
        // another group.
        if (isExpanded) {
        	groupHolderView.iv_arrow.setBackgroundResource(R.drawable.arrow_down);
        } else {
        	groupHolderView.iv_arrow.setBackgroundResource(R.drawable.arrow_right);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolderView childHolderView;
        if (convertView == null) {
        	childHolderView = new ChildHolderView();
        	convertView = inflater.inflate(R.layout.item_alert_subgroup_category, null);
        	childHolderView.tv_subgroup_name = (TextView) convertView.findViewById(R.id.tv_alert_subgroup_category);
        	convertView.setTag(childHolderView);
        } else {
        	childHolderView = (ChildHolderView) convertView.getTag();
        }
        
        // Safe only because getChildrenCount returns 0 when the entity or its names are null.
        childHolderView.tv_subgroup_name.setText(alertSubgroupList.get(groupPosition).getSubgroupNames().get(childPosition));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child is selectable, so the list delivers child click events for all rows.
        return true;
    }
    
    class GroupHolderView {
    	TextView tv_alert_subgroup;
    	ImageView iv_arrow;
    }
    
    class ChildHolderView {
    	TextView tv_subgroup_name;
    }

	/**
	 * Left empty: expanding or collapsing a group changes no state kept by this adapter.
	 */
	@Override
	public void onGroupCollapsed(int groupPosition) {
		
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		
	}
}
