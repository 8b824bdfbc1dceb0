/*
 * Lists NMIS role types and users in one list: a type-0 entry shows as a user-name row, and any
 * other type shows as a header with its name and an add button. Tapping add starts
 * ChooseNMISMembersActivity with that entry's type in the "type" extra, so members are picked per
 * role type.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.creategroup.ChooseNMISMembersActivity;
import com.zallania.jalsatec.entity.NMISUserEntity;

import java.util.List;

/**
 * 配置重聚类型设置用户面板adapter
 */
public class ChooseNMISEntityAdapter extends BaseAdapter {

    /**
     * Rows in display order, read by position on every bind.
     */
    List<NMISUserEntity> entities;
    Context mContext;

    public ChooseNMISEntityAdapter(Context mCotext, List<NMISUserEntity> entities) {
        this.entities = entities;
        this.mContext = mCotext;
    }

    @Override
    public int getCount() {
        return entities.size();
    }

    /**
     * getItem returns null and getItemId returns 0 for every row, so list callbacks carry no item
     * data; code needing an entry must index entities.
     */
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
        final NMISUserEntity entity = entities.get(position);
        if (convertView == null) {
            holderView = new HolderView();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.reunification_setting_adapter_item, null);
            holderView.relativeLayout1 = (RelativeLayout) convertView.findViewById(R.id.item_lay1);
            holderView.relativeLayout2 = (RelativeLayout) convertView.findViewById(R.id.item_lay2);
            holderView.iv_add = (ImageView) convertView.findViewById(R.id.iv_add);
            holderView.tv_tag = (TextView) convertView.findViewById(R.id.tv_reunification_set_type);
            holderView.tv_username = (TextView) convertView.findViewById(R.id.tv_reunification_set_username);
            convertView.setTag(holderView);
        } else {
            holderView = (HolderView) convertView.getTag();
        }

        // A recycled view may come from either row kind, so both layouts get their visibility set
        // on every bind. The add listener is set only on header rows, and a user row keeps that
        // layout gone so any old listener on it cannot be tapped.
        if (entity.getType() == 0) {
            holderView.relativeLayout1.setVisibility(View.GONE);
            holderView.relativeLayout2.setVisibility(View.VISIBLE);
            String memberName = entity.getName();
            holderView.tv_username.setText(memberName);
        } else {
            holderView.relativeLayout1.setVisibility(View.VISIBLE);
            holderView.relativeLayout2.setVisibility(View.GONE);
            holderView.tv_tag.setText(entity.getName());
            holderView.iv_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext,ChooseNMISMembersActivity.class);
                    // The entry's own type is passed on unchanged.
                    intent.putExtra("type",entity.getType());
                    mContext.startActivity(intent);
                }
            });
        }
        return convertView;
    }

    /**
     * Holds the row's child views in the view tag for reuse.
     */
    private class HolderView {
        private RelativeLayout relativeLayout1, relativeLayout2;
        private ImageView iv_add;
        private TextView tv_tag, tv_username;
    }
}
