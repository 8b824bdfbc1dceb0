/*
 * Lists notice groups for a single choice and marks the chosen one with a radio image. Group names
 * containing the search text, compared case-insensitively, get that substring highlighted.
 * selectedGroup holds the choice and is matched by group id. A tap on a row, or on its highlighted
 * text, toggles the choice, reports it to the listener and redraws every row so that only one
 * check mark is shown.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.utils.SpannableUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FastReportToAdapter extends BaseAdapter {
    public interface OnClickListener{
        /**
         * Gets the new choice, or null when a tap on the chosen group cleared it.
         */
        void selectedChanged(GroupEntity entity);
    }
    Map<String, Bitmap> vipIconMap = new HashMap<>();


    private Context mContext;
    private List<GroupEntity> groupEntities;
    OnClickListener listener;

    /**
     * The search text to highlight. updateMatchedInfo only stores it, so the caller must call
     * notifyDataSetChanged for rows to show the change.
     */
    private String matchedInfo = "";
    /**
     * The one chosen group, or null. Both click handlers replace or clear it and then redraw.
     */
    GroupEntity selectedGroup = null;


    public FastReportToAdapter(Context context, List<GroupEntity> groupEntities, String matchedInfo,OnClickListener listener) {
        super();
        mContext = context;
        this.groupEntities = groupEntities;
        this.matchedInfo = matchedInfo;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return groupEntities.size();
    }

    public void updateMatchedInfo(String matchedInfo_) {
        this.matchedInfo = matchedInfo_;
    }

    @Override
    public Object getItem(int position) {
        // Rows are not exposed through getItem or getItemId; both return constants.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.fast_report_to_adapter_item, null);
        }

        TextView tv_group_name = (TextView) convertView.findViewById(R.id.tv_group_name);
        ImageView iv_check = (ImageView) convertView.findViewById(R.id.iv_check);
        // Any exception while binding is swallowed, and the view is returned as far as it was
        // bound.
        try {
            final GroupEntity groupEntity = groupEntities.get(position);

            // Concatenation turns a null name into the text "null" instead of a null string.
            final String groupName = groupEntity.getNoticeGroupName() + "";

            if (matchedInfo == null || matchedInfo.equals("")
                    || groupName == null || (!groupName.toLowerCase().contains(matchedInfo.toLowerCase()))) {
                tv_group_name.setText(groupName);
            } else {
                // Offsets come from the lower-cased name. For example, "North Campus" searched
                // with "camp" gives start 6 and end 10, so "Camp" is highlighted.
                int startidx = groupName.toLowerCase().indexOf(matchedInfo.toLowerCase());
                int endidx = startidx + matchedInfo.length();

                // The clickable highlight gets the same toggle logic as the row's listener below.
                SpannableUtil.initTextViewColor(groupName, tv_group_name, mContext, startidx, endidx,
                        R.style.blue_search_text_style, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Tapping the chosen group clears the choice, and tapping any
                                // other group replaces it.
                                if(selectedGroup != null && selectedGroup.getGroupId() == groupEntity.getGroupId()){
                                    selectedGroup = null;
                                }else{
                                    selectedGroup = groupEntity;
                                }
                                listener.selectedChanged(selectedGroup);
                                notifyDataSetChanged();
                            }
                        });
            }

            // The check image is set on every bind because recycled views keep the previous row's
            // image.
            if(selectedGroup != null && selectedGroup.getGroupId() == groupEntity.getGroupId()){
                iv_check.setImageResource(R.mipmap.radio_btn_check);
            }else{
                iv_check.setImageResource(R.mipmap.radio_btn_no_check);
            }


            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(selectedGroup != null && selectedGroup.getGroupId() == groupEntity.getGroupId()){
                        selectedGroup = null;
                    }else{
                        selectedGroup = groupEntity;
                    }
                    listener.selectedChanged(selectedGroup);
                    notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
        }

        return convertView;
    }
}
