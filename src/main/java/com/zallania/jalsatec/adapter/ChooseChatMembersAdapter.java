package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.entity.AlertEntity;
import com.zallania.jalsatec.entity.Panic;
import com.zallania.jalsatec.entity.UserEntity;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Members of the current group (ChatActivity.groupEntity) to chat with. Each row shows the name,
 * a panic or ongoing-alert mark when the member has one in this group, and the count of unread
 * messages from that member ("sender_&lt;userId&gt;" in "members_unread_count&lt;groupId&gt;"). The
 * entry with userId -1 stands for everyone and has no count. The list is held by reference.
 */
public class ChooseChatMembersAdapter extends BaseAdapter {
    Context mContext;
    List<UserEntity> userEntities;

    public ChooseChatMembersAdapter(Context context, List<UserEntity> userEntities) {
        this.mContext = context;
        this.userEntities = userEntities;
    }

    @Override
    public int getCount() {
        if (userEntities == null) {
            return 0;
        }
        return userEntities.size();
    }

    @Override
    public Object getItem(int position) {
        return userEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HolderView holder;
        if (convertView == null) {
            holder = new HolderView();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_choose_chat_member, null);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_member_name);
            holder.tv_new = (TextView) convertView.findViewById(R.id.tv_new);
            holder.iv_state = (ImageView) convertView.findViewById(R.id.iv_state);
            convertView.setTag(holder);
        } else {
            holder = (HolderView) convertView.getTag();
        }
        holder.tv_new.setVisibility(View.GONE);
        holder.iv_state.setVisibility(View.GONE);
        try {
            UserEntity user = userEntities.get(position);
            holder.tv_name.setText(user.getUserName());
            if (user.getUserId() == -1) {
                return convertView;
            }
            String groupId = "" + ChatActivity.groupEntity.getGroupId();
            SharedPreferences share = mContext.getSharedPreferences("members_unread_count" + groupId, Context.MODE_PRIVATE);
            int unread = share.getInt("sender_" + user.getUserId(), 0);
            if (unread > 0) {
                holder.tv_new.setVisibility(View.VISIBLE);
                holder.tv_new.setText(unread > 99 ? "99+" : "" + unread);
            }
            if (hasPanic(groupId, user.getUserId())) {
                holder.iv_state.setVisibility(View.VISIBLE);
                holder.iv_state.setImageResource(R.mipmap.panic_red);
            } else if (hasOngoingAlert(groupId, user.getUserId())) {
                holder.iv_state.setVisibility(View.VISIBLE);
                holder.iv_state.setImageResource(R.mipmap.group_item_alert_icon);
            }
        } catch (Exception e) {
        }
        return convertView;
    }

    private boolean hasPanic(String groupId, long userId) {
        ConcurrentHashMap<String, Panic> panics = MainActivity.panicMaps.get(groupId);
        if (panics != null) {
            for (Panic panic : panics.values()) {
                if (panic.getUserId() == userId) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean hasOngoingAlert(String groupId, long userId) {
        ConcurrentHashMap<String, AlertEntity> alerts = MainActivity.ongoingAlertMaps.get(groupId);
        if (alerts != null) {
            for (AlertEntity alertEntity : alerts.values()) {
                if (("" + userId).equals(alertEntity.getSenderId())) {
                    return true;
                }
            }
        }
        return false;
    }

    private class HolderView {
        TextView tv_name;
        TextView tv_new;
        ImageView iv_state;
    }
}
