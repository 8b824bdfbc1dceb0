/*
 * Shows one text row per string of the given array, treating a null array as empty. The array is
 * held by reference and positions serve as item ids. updateSelection stores a new selection index
 * and asks attached views to redraw.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.support.ViewHolder;

public class GroupTypeAdapter extends BaseAdapter
{
    private Context         currentContext;
    private String[]        groupTyps;
    private LayoutInflater  inflater;
    private int             selectionNum = 0;

    public GroupTypeAdapter(Context mContext, String[] groupTyps, int selectionNum)
    {
        currentContext     = mContext;
        this.groupTyps     = groupTyps;
        inflater           = LayoutInflater.from(currentContext);
        this.selectionNum  = selectionNum;
    }

    @Override
    public int getCount()
    {
        if(groupTyps != null)
        {
            return groupTyps.length;
        }
        else
        {
            return 0;
        }
    }

    @Override
    public Object getItem(int position)
    {
        Object obj = null;
        // A position past the end returns null instead of throwing; a negative position still
        // throws.
        if(groupTyps != null && position < groupTyps.length )
        {
            obj = groupTyps[position];
        }
        return obj;
    }

    @Override
    public long getItemId(int position)
    {
        // The id is the position, or 0 when there is no array.
        long itemId = 0l;
        if(groupTyps != null )
        {
            itemId = position;
        }
        return itemId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.item_group_type, null);
        }

        TextView tvGroupType     = ViewHolder.get(convertView, R.id.tv_set_group_type);

        // Indexes the array directly, since the list only asks for positions below getCount.
        tvGroupType.setText(groupTyps[position]);

        return convertView;
    }

    public void updateSelection(int selectionNum)
    {
        this.selectionNum = selectionNum;
        this.notifyDataSetChanged();
    }
}
