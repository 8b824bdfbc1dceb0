/*
 * Shows a list of groups as rows with a name and a check image, keeping at most one group
 * selected. getView fills a recycled row from the list by position and picks the check image by
 * comparing group ids with the stored selection. Tapping the check image toggles that selection,
 * redraws the list through notifyDataSetChanged and passes the new selection, or null after a
 * deselect, to the listener set with setForwardListener. The list passed to the constructor is
 * stored as given, so getCount follows that list's size.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.entity.GroupEntity;

import java.util.List;

public class ForwardGroupAdapter extends BaseAdapter {

    /**
     * Callback that receives the selected group after each tap, or null when the tap cleared the
     * selection.
     */
    public interface ForwardChooseListener{
        void onSelect(GroupEntity groupEntity);
    }

    Context mContext;

    List<GroupEntity> groupEntities;

    /**
     * Current selection or null; it is matched by group id rather than by identity, so an entity
     * with the same id from another list still shows as checked.
     */
    GroupEntity selectGroupEntity;

    private ForwardChooseListener listener;

    public ForwardGroupAdapter(Context mContext, List<GroupEntity> groupIds) {
        this.mContext = mContext;
        this.groupEntities = groupIds;
        selectGroupEntity = null;
    }

    public void setForwardListener(ForwardChooseListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return groupEntities.size();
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
        HolderView holderView;
        // A row is inflated and its views cached in its tag only when no recycled view is passed;
        // a recycled row reuses its cached views instead.
        if (convertView == null) {
            holderView = new HolderView();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_chat_at_adapter, null);

            holderView.tv_at_member_name = (TextView) convertView.findViewById(R.id.tv_group_name);
            holderView.cb_choose_at_member = (ImageView) convertView.findViewById(R.id.iv_check);

            convertView.setTag(holderView);
        } else {
            holderView = (HolderView) convertView.getTag();
        }
        try {
            final GroupEntity groupEntity = groupEntities.get(position);
            // Prefixing "" turns a null name into the text "null" instead of passing null to
            // setText.
            String showName = "" + groupEntity.getNoticeGroupName();
            holderView.tv_at_member_name.setText(showName);
            boolean isCheck = false;
            if (selectGroupEntity != null && selectGroupEntity.getGroupId() == groupEntity.getGroupId()) {
                isCheck = true;
            }
            if (isCheck) {
                holderView.cb_choose_at_member.setImageResource(R.mipmap.iv_checked);
            } else {
                holderView.cb_choose_at_member.setImageResource(R.mipmap.iv_no_checked);
            }

            // A new listener is set on every bind, so a recycled row always acts on the group now
            // at its position, captured as the final groupEntity.
            holderView.cb_choose_at_member.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Tapping the selected group clears the selection and tapping any other group
                    // replaces it. Example: with id 5 selected, tapping 5 gives null, and tapping
                    // 7 selects group 7.
                    if (selectGroupEntity != null && (selectGroupEntity.getGroupId() == groupEntity.getGroupId())) {
                        selectGroupEntity = null;
                    } else {
                        selectGroupEntity = groupEntity;
                    }
                    // Redraw so the row that was checked before loses its check image.
                    notifyDataSetChanged();
                    if(listener != null){
                        listener.onSelect(selectGroupEntity);
                    }
                }
            });

        } catch (Exception e) {
        }

        return convertView;
    }

    private class HolderView {
        TextView tv_at_member_name;
        ImageView cb_choose_at_member;
    }
}
