package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.TipTypeActivity;
import com.zallania.jalsatec.activity.noticegroup.TipsManageActivity;
import com.zallania.jalsatec.entity.TipEntity;
import com.zallania.jalsatec.entity.TipTypeEntity;
import com.zallania.jalsatec.utils.Constants;

import java.util.Calendar;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

/**
 * One tab of TipsManageActivity (1 submitted, 2 processing, 3 closed). The list mixes category
 * headers (TipTypeEntity) with the tips (TipEntity) of the expanded categories. A header shows the
 * name, the number of tips and of unread ones, and expands or collapses on a tap (the screen
 * rebuilds its lists on what 7). A tip shows sender, time and title and opens TipTypeActivity; a
 * tip counts as unread while "&lt;tipId&gt;_&lt;state&gt;" is missing from "tip_&lt;account&gt;_&lt;groupId&gt;".
 * In the closed tab of the manage screen tips can be checked for deletion
 * (TipsManageActivity.selectedTipEntities, then what 8).
 */
public class TipsManageAdater extends BaseAdapter {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_TIP = 1;

    Context mContext;
    List<Object> list;
    /**
     * True on the manage screen: closed tips can be selected for deletion.
     */
    boolean isManage;
    /**
     * 1 submitted, 2 processing, 3 closed.
     */
    int tabType;
    int listType;
    /**
     * The screen's flags for this tab: some category may be started ("1"), and some may be
     * submitted or closed ("0"), per ChatActivity.tipLsitTypeMaps.
     */
    boolean isAllowStart;
    boolean isAllowSubmit;

    public TipsManageAdater(Context context, List<Object> list, boolean isManage, int tabType,
                            int listType, boolean isAllowStart, boolean isAllowSubmit) {
        this.mContext = context;
        this.list = list;
        this.isManage = isManage;
        this.tabType = tabType;
        this.listType = listType;
        this.isAllowStart = isAllowStart;
        this.isAllowSubmit = isAllowSubmit;
    }

    /**
     * Takes the recomputed flags and redraws.
     */
    public void notifyDataSetChanged(boolean isAllowStart, boolean isAllowSubmit) {
        this.isAllowStart = isAllowStart;
        this.isAllowSubmit = isAllowSubmit;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return list.get(position) instanceof TipTypeEntity ? TYPE_HEADER : TYPE_TIP;
    }

    private boolean isNewTip(TipEntity tipEntity) {
        if (tabType == 3 || ChatActivity.groupEntity == null) {
            return false;
        }
        SharedPreferences sp = mContext.getSharedPreferences("tip_" + Constants.account + "_"
                + ChatActivity.groupEntity.getGroupId(), Context.MODE_PRIVATE);
        return sp.getString(tipEntity.getTipId() + "_" + tipEntity.getState(), "").equals("");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = list.get(position);
        if (item instanceof TipTypeEntity) {
            return getHeaderView((TipTypeEntity) item, convertView);
        }
        return getTipView((TipEntity) item, convertView);
    }

    private View getHeaderView(final TipTypeEntity tipTypeEntity, View convertView) {
        HeaderHolder holder;
        if (convertView == null) {
            holder = new HeaderHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_tips_manage_type, null);
            holder.tv_tip_name = (TextView) convertView.findViewById(R.id.tv_tip_name);
            holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
            holder.tv_new = (TextView) convertView.findViewById(R.id.tv_new);
            holder.iv_expand = (ImageView) convertView.findViewById(R.id.iv_expand);
            convertView.setTag(holder);
        } else {
            holder = (HeaderHolder) convertView.getTag();
        }
        holder.tv_tip_name.setText(tipTypeEntity.getTipName());
        List<TipEntity> tips = tipTypeEntity.getTipEntities();
        int count = tips == null ? 0 : tips.size();
        holder.tv_count.setText("(" + count + ")");
        int newCount = 0;
        if (tips != null) {
            for (int i = 0; i < tips.size(); i++) {
                if (isNewTip(tips.get(i))) {
                    newCount++;
                }
            }
        }
        if (newCount > 0) {
            holder.tv_new.setVisibility(View.VISIBLE);
            holder.tv_new.setText("" + newCount);
        } else {
            holder.tv_new.setVisibility(View.GONE);
        }
        holder.iv_expand.setImageResource(tipTypeEntity.isExpand() ? R.mipmap.arroe_down : R.mipmap.right_arrow);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipTypeEntity.setExpand(!tipTypeEntity.isExpand());
                if (TipsManageActivity.handler != null) {
                    TipsManageActivity.handler.sendEmptyMessage(7);
                }
            }
        });
        return convertView;
    }

    private View getTipView(final TipEntity tipEntity, View convertView) {
        TipHolder holder;
        if (convertView == null) {
            holder = new TipHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_tips_manage_tip, null);
            holder.tv_sender = (TextView) convertView.findViewById(R.id.tv_sender);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.iv_new = (ImageView) convertView.findViewById(R.id.iv_new);
            holder.iv_check = (ImageView) convertView.findViewById(R.id.iv_check);
            convertView.setTag(holder);
        } else {
            holder = (TipHolder) convertView.getTag();
        }
        holder.tv_sender.setText(tipEntity.getSenderName());
        holder.tv_time.setText(formatTime(tipEntity.getSenderTime()));
        String title = tipEntity.getTitle();
        if (title == null || title.trim().equals("")) {
            holder.tv_title.setVisibility(View.GONE);
        } else {
            holder.tv_title.setVisibility(View.VISIBLE);
            holder.tv_title.setText(title);
        }
        holder.iv_new.setVisibility(isNewTip(tipEntity) ? View.VISIBLE : View.GONE);
        if (isManage && tabType == 3) {
            holder.iv_check.setVisibility(View.VISIBLE);
            if (TipsManageActivity.selectedTipEntities.get("" + tipEntity.getTipId()) != null) {
                holder.iv_check.setImageResource(R.mipmap.iv_checked);
            } else {
                holder.iv_check.setImageResource(R.mipmap.iv_no_checked);
            }
            holder.iv_check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String key = "" + tipEntity.getTipId();
                    if (TipsManageActivity.selectedTipEntities.get(key) != null) {
                        TipsManageActivity.selectedTipEntities.remove(key);
                    } else {
                        TipsManageActivity.selectedTipEntities.put(key, tipEntity);
                    }
                    notifyDataSetChanged();
                    if (TipsManageActivity.handler != null) {
                        TipsManageActivity.handler.sendEmptyMessage(8);
                    }
                }
            });
        } else {
            holder.iv_check.setVisibility(View.GONE);
            holder.iv_check.setOnClickListener(null);
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TipTypeActivity.class);
                intent.putExtra("tipEntity", tipEntity);
                intent.putExtra("tipId", tipEntity.getTipId());
                intent.putExtra("listType", listType);
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Tip times are in seconds.
     */
    private String formatTime(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time * 1000);
        return new Formatter(Locale.getDefault()).format("%1$tm/%1$td/%1$tY %1$tR", calendar).toString();
    }

    private class HeaderHolder {
        TextView tv_tip_name;
        TextView tv_count;
        TextView tv_new;
        ImageView iv_expand;
    }

    private class TipHolder {
        TextView tv_sender;
        TextView tv_time;
        TextView tv_title;
        ImageView iv_new;
        ImageView iv_check;
    }
}
