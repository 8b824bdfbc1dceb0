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
import com.zallania.jalsatec.MyView.CircleImageView;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.entity.AlertEntity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.entity.Panic;
import com.zallania.jalsatec.utils.Constants;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Rows of the main group list (NoticeGroupsActivity): icon by group type, name, the last message
 * with its sender and time, the unread count from "&lt;account&gt;unread_info" (key "&lt;groupId&gt;",
 * or "channel_&lt;id&gt;" for channels) and a mark for an open panic or ongoing alert. Taps are
 * handled by the activity. The list is held by reference.
 */
public class NoticeGroupsAdapter extends BaseAdapter {
    Context mContext;
    List<GroupEntity> groupEntities;
    /**
     * Flag passed by the list screen (false there); the rows do not depend on it.
     */
    boolean flag;

    public NoticeGroupsAdapter(Context context, List<GroupEntity> groupEntities, boolean flag) {
        this.mContext = context;
        this.groupEntities = groupEntities;
        this.flag = flag;
    }

    @Override
    public int getCount() {
        if (groupEntities == null) {
            return 0;
        }
        return groupEntities.size();
    }

    @Override
    public Object getItem(int position) {
        return groupEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Makes a new message the last message of its group, when it is newer than the one shown, and
     * redraws the rows.
     */
    public void updateNewNums(MessageEntity messageEntity) {
        if (messageEntity == null || groupEntities == null) {
            return;
        }
        for (int i = 0; i < groupEntities.size(); i++) {
            GroupEntity groupEntity = groupEntities.get(i);
            if (!groupEntity.isChannel() && groupEntity.getGroupId() == messageEntity.getGroupId()) {
                MessageEntity last = groupEntity.getLastMessageEntity();
                if (last == null || last.getSendTime() <= messageEntity.getSendTime()) {
                    groupEntity.setLastMessageEntity(messageEntity);
                }
                break;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HolderView holder;
        if (convertView == null) {
            holder = new HolderView();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_notice_groups, null);
            holder.img_group_icon = (CircleImageView) convertView.findViewById(R.id.img_group_icon);
            holder.tv_group_name = (TextView) convertView.findViewById(R.id.tv_group_name);
            holder.tv_last_message = (TextView) convertView.findViewById(R.id.tv_last_message);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_new = (TextView) convertView.findViewById(R.id.tv_new);
            holder.iv_emergency = (ImageView) convertView.findViewById(R.id.iv_emergency);
            convertView.setTag(holder);
        } else {
            holder = (HolderView) convertView.getTag();
        }
        holder.tv_last_message.setText("");
        holder.tv_time.setText("");
        holder.tv_new.setVisibility(View.GONE);
        holder.iv_emergency.setVisibility(View.GONE);
        try {
            GroupEntity groupEntity = groupEntities.get(position);
            holder.tv_group_name.setText(groupEntity.getNoticeGroupName() + "");

            // Same icons by type as the search rows.
            if (groupEntity.getGroupType() == 8) {
                holder.img_group_icon.setImageResource(R.drawable.my_circle);
            } else if (groupEntity.getGroupType() == -1) {
                holder.img_group_icon.setImageResource(R.drawable.jalsatec_news);
            } else if (groupEntity.getGroupType() == -2) {
                holder.img_group_icon.setImageResource(R.drawable.jalsatec_team);
            } else if (groupEntity.getGroupType() == -3) {
                holder.img_group_icon.setImageResource(R.drawable.jalsatec_notification);
            } else if (groupEntity.isChannel() || groupEntity.getGroupId() == 0) {
                holder.img_group_icon.setImageResource(R.drawable.jalsatec_team);
            } else {
                holder.img_group_icon.setImageResource(R.drawable.base_group);
            }

            SharedPreferences sp = mContext.getSharedPreferences(Constants.account + "unread_info", Context.MODE_PRIVATE);
            int unread;
            long time;
            if (groupEntity.isChannel()) {
                unread = sp.getInt("channel_" + groupEntity.getGroupId(), 0);
                time = groupEntity.getLastMessageTime();
            } else {
                unread = sp.getInt("" + groupEntity.getGroupId(), 0);
                time = 0;
                MessageEntity last = groupEntity.getLastMessageEntity();
                if (last != null) {
                    String content = last.getMessageContent() == null ? "" : last.getMessageContent();
                    if (last.getSenderName() != null && !last.getSenderName().equals("")) {
                        content = last.getSenderName() + ": " + content;
                    }
                    holder.tv_last_message.setText(content);
                    // Group message times are in seconds.
                    time = (last.getSendTime() != 0 ? last.getSendTime() : last.getMessageTime()) * 1000;
                }
            }
            if (time > 0) {
                holder.tv_time.setText(formatTime(time));
            }
            if (unread > 0) {
                holder.tv_new.setVisibility(View.VISIBLE);
                holder.tv_new.setText(unread > 99 ? "99+" : "" + unread);
            }

            ConcurrentHashMap<String, Panic> panics = MainActivity.panicMaps.get("" + groupEntity.getGroupId());
            ConcurrentHashMap<String, AlertEntity> alerts = MainActivity.ongoingAlertMaps.get("" + groupEntity.getGroupId());
            if (panics != null && panics.size() > 0) {
                holder.iv_emergency.setVisibility(View.VISIBLE);
                holder.iv_emergency.setImageResource(R.mipmap.panic_red);
            } else if (alerts != null && alerts.size() > 0) {
                holder.iv_emergency.setVisibility(View.VISIBLE);
                holder.iv_emergency.setImageResource(R.mipmap.group_item_alert_icon);
            }
        } catch (Exception e) {
        }
        return convertView;
    }

    /**
     * Today's times as hours and minutes, older ones as month/day/year.
     */
    private String formatTime(long timeMillis) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(timeMillis);
        if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
            return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(timeMillis));
        }
        return new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault()).format(new Date(timeMillis));
    }

    private class HolderView {
        CircleImageView img_group_icon;
        TextView tv_group_name;
        TextView tv_last_message;
        TextView tv_time;
        TextView tv_new;
        ImageView iv_emergency;
    }
}
