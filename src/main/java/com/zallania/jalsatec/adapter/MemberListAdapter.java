/*
 * Adapts a list of UserEntity objects to list rows, each showing a user's name and a role label
 * that is visible only for role type 2. Each row keeps its looked-up text views in a holder stored
 * as the view's tag, so recycled rows skip repeated lookups.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.entity.UserEntity;

import java.util.List;

public class MemberListAdapter extends BaseAdapter {
    Context mContext;
    List<UserEntity> userEntities;

    public MemberListAdapter(Context context,List<UserEntity> userEntities) {
        this.mContext = context;
        this.userEntities = userEntities;
    }

    @Override
    public int getCount() {
        // The row count is read from the held list on each call, so items added to that list after
        // construction are counted.
        return userEntities.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        HolderView holder = null;
        View view = convertView;
        // A null convertView means there is no recycled row, so the layout is inflated and its two
        // text views are found once and stored in the tag.
        if (null == view) {
            holder = new HolderView();
            view = LayoutInflater.from(mContext)
                    .inflate(R.layout.member_list_adapter_item,null);
            holder.tv_name = (TextView) view.findViewById(R.id.tv_member_name);
            holder.tv_role_flag = (TextView) view.findViewById(R.id.tv_role_flag);
            view.setTag(holder);
        } else {
            holder = (HolderView) view.getTag();
        }
        try {
            UserEntity user = userEntities.get(position);
            holder.tv_name.setText(user.getUserName());
            // Role types 0, 1 and 3 hide the label, while 2 shows it with its string. Any other
            // value leaves whatever visibility and text the recycled view already had.
            switch (user.getRoleType()){
                case 0:
                    holder.tv_role_flag.setVisibility(View.GONE);
                    break;
                case 1:
                    holder.tv_role_flag.setVisibility(View.GONE);
                    break;
                case 2:
                    holder.tv_role_flag.setVisibility(View.VISIBLE);
                    holder.tv_role_flag.setText(R.string.MemberListActivity_str2);
                    break;
                case 3:
                    holder.tv_role_flag.setVisibility(View.GONE);
                    break;
            }
        } catch (Exception e) {}
        return view;
    }

    private class HolderView{
        TextView tv_name;
        TextView tv_role_flag;
    }
}
