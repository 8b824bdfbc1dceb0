/*
 * Shows tip types as a list grouped by bully type, sorting the caller's list in place with
 * SortUtils.tipListcomparator when it holds more than one entry. Each row shows a section header
 * when its bully type differs from the row before it, or when it is the first row. A divider line
 * appears when the next row shares its type or when it is the last row. A tap on a row hands its
 * entity to the ItemClickListener given at construction. The constructor reads
 * ChatActivity.groupEntity, so that must be set before an adapter is built.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.entity.TipTypeEntity;
import com.zallania.jalsatec.utils.SortUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TipTypesListAdapter extends BaseAdapter {
    Context mContext;
    List<TipTypeEntity> tipTypes =  new ArrayList<>();
    Map<String,String> tipTypeListMap = new HashMap<>();
    ItemClickListener listener;
    SharedPreferences sharedPreferences;

    public TipTypesListAdapter(Context mContext,List<TipTypeEntity> tipTypes,Map<String,String> tipTypeListMap, ItemClickListener listener){

        this.mContext = mContext;
        this.tipTypes = tipTypes;
        this.listener = listener;
        // Preferences are scoped per group through the group id in the file name.
        sharedPreferences = mContext.getSharedPreferences("tip_" + ChatActivity.groupEntity.getGroupId(), Context.MODE_PRIVATE);

        this.tipTypeListMap= tipTypeListMap;
        // Collections.sort reorders the passed list itself, so the caller's list changes order
        // too.
        if (tipTypes.size()>1)
            Collections.sort(tipTypes, SortUtils.tipListcomparator);

    }

    @Override
    public int getCount() {
        return tipTypes.size();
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
        if (null == convertView) {
            convertView = View.inflate(mContext, R.layout.tip_types_list_adapter_item, null);
            holderView = new HolderView();
            holderView.tv_name = convertView.findViewById(R.id.tv_type_name);
            holderView.split_view = convertView.findViewById(R.id.split_view);
            holderView.split_line_view = convertView.findViewById(R.id.split_line_view);
            holderView.tv_top_catagory = convertView.findViewById(R.id.tv_top_catagory);
            holderView.relay_tip_item = convertView.findViewById(R.id.relay_tip_item);
            convertView.setTag(holderView);
        } else {
            holderView = (HolderView) convertView.getTag();
        }

        TipTypeEntity tipTypeEntity = tipTypes.get(position);
        holderView.tv_name.setText(tipTypeEntity.getTipName().trim());
        // Reset on every bind because a recycled row may still show the line from an earlier
        // position.
        holderView.split_line_view.setVisibility(View.GONE);
        boolean isTop = false;
        boolean isBottom = false;

        // For types [A, A, B], row 0 gets a header and a line because the next row is also A, row
        // 1 gets neither, and row 2 gets a header and a line because it is last.
        if (position == 0){
            holderView.split_view.setVisibility(View.VISIBLE);
            isTop = true;
            // The first header's text depends on a lookup keyed by the lowercased, trimmed name; a
            // missing entry or "0" chooses the second string.
            String sortStrForAndroid = tipTypeListMap.get(tipTypeEntity.getTipName().toLowerCase().trim());
            if (sortStrForAndroid!=null&&!sortStrForAndroid.equals("0"))
                holderView.tv_top_catagory.setText(R.string.ChooseBullyTypeActivity_str1);
            else
                holderView.tv_top_catagory.setText(R.string.ChooseBullyTypeActivity_str2);
        }
        else if(position>=1) {

            // If this comparison throws, the exception is swallowed and isTop stays false, so the
            // row is drawn without a header.
            try {
                if (tipTypes.get(position - 1).getBullyType() != tipTypeEntity.getBullyType()) {
                    isTop = true;

                }
            } catch (Exception e) {
            }

            if (isTop) {

                holderView.split_view.setVisibility(View.VISIBLE);

                holderView.tv_top_catagory.setText(R.string.ChooseBullyTypeActivity_str2);
            } else {
                // Hidden explicitly so a recycled header row does not keep its header here.
                holderView.split_view.setVisibility(View.GONE);
            }
        }

        // line shown after the last item and between items of the same type
        if(position+1>tipTypes.size()-1 ||
                tipTypes.get(position+1).getBullyType()==tipTypeEntity.getBullyType())
            isBottom = true;

        if(isBottom){

            Log.i("lujingang","split_line_view VISIBLE position="+position);
            holderView.split_line_view.setVisibility(View.VISIBLE);
        }

        holderView.relay_tip_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.click(tipTypeEntity);
            }
        });
        return convertView;
    }

    /**
     * Caches the row's child views in the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    private class HolderView {
        TextView tv_name;
        View split_view;
        View split_line_view;
        TextView tv_top_catagory;
        RelativeLayout relay_tip_item;
    }

    /**
     * Receives the entity of the tapped row.
     */
    public interface ItemClickListener {
        void click(TipTypeEntity tipTypeEntity);
    }
}
