/*
 * Backs an expandable list in which each group row is a subgroup (name, expand arrow and
 * add-member button) and each child row shows one integer member of that subgroup. The list given
 * to the constructor is kept by reference, so addSubgroup and updateSubgroup change the caller's
 * list in place and then call notifyDataSetChanged to redraw. Tapping a group's add-member button
 * sends a message carrying the subgroup name to the static handler of one of two setup activities,
 * chosen by the type passed at construction.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.creategroup.GroupReunificationDivideSetActivity;
import com.zallania.jalsatec.activity.creategroup.GroupStandardDivideSetActivity;
import com.zallania.jalsatec.entity.SubGroupEntity;
import com.zallania.support.ViewHolder;

import java.util.Iterator;
import java.util.List;

public class GroupSubDivideEpAdapter extends BaseExpandableListAdapter
{
    private Context mContext;
    private List<SubGroupEntity> subgroupList;
    private LayoutInflater      inflater;
    /**
     * Chooses where add-member taps go: 2 goes to the standard divide activity and 6 to the
     * reunification one. Any other value makes the button do nothing.
     */
    private int                 groupType;

    public GroupSubDivideEpAdapter(Context context, List<SubGroupEntity> subgroupList, int type)
    {
        super();
        this.mContext          = context;
        this.subgroupList      = subgroupList;
        this.inflater          = LayoutInflater.from(mContext);
        this.groupType         = type;
    }


    @Override
    public int getGroupCount()
    {
        if(subgroupList != null)
        {
            return subgroupList.size();
        }
        else
        {
            return 0;
        }
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        // Each missing level (list, entity or member list) counts as zero children, so a subgroup
        // with no member list expands to nothing.
        if(subgroupList != null)
        {
            SubGroupEntity entity = subgroupList.get(groupPosition);
            if(entity != null)
            {
                List<Integer> memberlist = entity.getGroupMembers();
                if(memberlist != null)
                {
                    return memberlist.size();
                }
                else
                {
                    return 0;
                }
            }
            else
            {
                return 0;
            }
        }
        else
        {
            return 0;
        }
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        if(subgroupList != null)
        {
            return subgroupList.get(groupPosition);
        }
        else
        {
            return null;
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        // Returns the member as a boxed Integer, or null where getChildrenCount would have
        // reported zero children.
        if(subgroupList != null)
        {
            SubGroupEntity entity = subgroupList.get(groupPosition);
            if(entity != null)
            {
                List<Integer> memberlist = entity.getGroupMembers();
                if(memberlist != null)
                {
                    return memberlist.get(childPosition);
                }
                else
                {
                    return null;
                }
            }
            else
            {
                return null;
            }
        }
        else
        {
            return null;
        }
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        // Positions serve as ids, so child ids repeat across groups; for example, the first member
        // of every subgroup has id 0.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        return childPosition;
    }

    @Override
    public boolean hasStableIds()
    {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition,
                             boolean isExpanded,
                             View convertView,
                             ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.item_group_divide_group,null);
        }

        TextView textView        = ViewHolder.get(convertView, R.id.tv_group_divide_group_name);

        ImageView imageView      = ViewHolder.get(convertView, R.id.iv_group_divide_group);

        Button btnAddMember      = ViewHolder.get(convertView, R.id.btn_group_divide_add_member);


        // Unlike the count methods, this reads the list and entity without null checks. It is only
        // reached for positions below getGroupCount, which is 0 when the list is null.
        final SubGroupEntity subGroupEntity = subgroupList.get(groupPosition);

        textView.setText(subGroupEntity.getSubgroupName());

        if(isExpanded)
        {
            imageView.setBackgroundResource(R.drawable.arrow_down);
        }
        else
        {
            imageView.setBackgroundResource(R.drawable.arrow_right);
        }

        // A new listener is set on every bind, so a recycled row's button refers to the subgroup
        // the row now shows rather than an earlier one.
        btnAddMember.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {

               // If the selected activity's static handler is null, the tap is dropped without any
               // message.
               if(groupType == 2)
               {
                   if(GroupStandardDivideSetActivity.handler != null)
                   {
                       Message msg = Message.obtain();
                       // Both handlers receive the same shape: what 2 and the name under the key
                       // "subgroupname".
                       msg.what    = 2;
                       Bundle bundle = new Bundle();
                       bundle.putString("subgroupname", subGroupEntity.getSubgroupName());
                       msg.setData(bundle);
                       GroupStandardDivideSetActivity.handler.sendMessage(msg);
                   }
               }
               else if(groupType == 6)
               {
                   if(GroupReunificationDivideSetActivity.handler != null)
                   {
                       Message msg = Message.obtain();
                       msg.what    = 2;
                       Bundle bundle = new Bundle();
                       bundle.putString("subgroupname", subGroupEntity.getSubgroupName());
                       msg.setData(bundle);
                       GroupReunificationDivideSetActivity.handler.sendMessage(msg);
                   }
               }

            }
        });

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition,
                             int childPosition,
                             boolean isLastChild,
                             View convertView,
                             ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.item_reunification_student_status_child,null);
        }

        TextView textView = ViewHolder.get(convertView, R.id.tv_reunification_student_status_child);

        // Reads the member list without checks. A child is only requested when getChildrenCount
        // returned a positive count, which requires both the entity and its list to be non-null.
        SubGroupEntity subGroupEntity = subgroupList.get(groupPosition);
        List<Integer> memberlist      = subGroupEntity.getGroupMembers();

        // Appending "" turns the Integer into its decimal text, so 12 shows as "12".
        textView.setText(memberlist.get(childPosition)+"");

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        return true;
    }

    @Override
    public void onGroupExpanded(int groupPosition)
    {
    }

    @Override
    public void onGroupCollapsed(int groupPosition)
    {
    }

    public boolean addSubgroup(String subgroupname) 
    {
    	// Names must be unique, matched exactly and case-sensitively. Adding "A" twice returns
    	// true and then false. A new subgroup is appended at the end with only its name set. A
    	// null argument throws on equals.
    	Iterator<SubGroupEntity> subIt  = subgroupList.iterator();
		boolean                  canadd = true;

		while(subIt.hasNext())
		{
			SubGroupEntity entity = subIt.next();
			if(subgroupname.equals(entity.getSubgroupName()))
			{
				canadd = false;
				break;
			}
		}
		if(canadd)
		{
			SubGroupEntity newgroup = new SubGroupEntity();
			newgroup.setSubgroupName(subgroupname);
			subgroupList.add(newgroup);
			this.notifyDataSetChanged();
		}
		return canadd;
	}

    public void updateSubgroup(String subgroupname, List<Integer> memberlist) 
    {
    	// Replaces the members of the first subgroup whose name matches. If no name matches,
    	// nothing changes, but the views are still refreshed.
    	Iterator<SubGroupEntity> subIt  = subgroupList.iterator();

		while(subIt.hasNext())
		{
			SubGroupEntity entity = subIt.next();
			if(subgroupname.equals(entity.getSubgroupName()))
			{
				// Clearing and refilling keeps the same list object that getChildrenCount and
				// getChild read, rather than swapping in the caller's list.
				entity.getGroupMembers().clear();
				entity.getGroupMembers().addAll(memberlist);
				break;
			}
		}

		this.notifyDataSetChanged();
	}
}
