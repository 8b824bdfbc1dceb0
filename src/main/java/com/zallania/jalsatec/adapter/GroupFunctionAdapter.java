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
import com.zallania.jalsatec.entity.GroupFunctionEntity;
import com.zallania.jalsatec.entity.Panic;
import com.zallania.jalsatec.utils.Constants;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Grid adapter for a group's function buttons, kept in type order. Icons and badges come from
 * static state in MainActivity and ChatActivity for the group currently open in chat.
 */
public class GroupFunctionAdapter extends BaseAdapter {
    GroupFunctionComparator comparator = new GroupFunctionComparator();
    List<GroupFunctionEntity> functionEntities;
    Context mContext;

    private class GroupFunctionComparator implements Comparator {
        private GroupFunctionComparator() {
        }

        public int compare(Object obj, Object obj2) {
            return ((GroupFunctionEntity) obj).getType() >= ((GroupFunctionEntity) obj2).getType() ? 1 : -1;
        }
    }

    private class HoldView {
        ImageView icon;
        TextView name;
        TextView tv_new;
    }

    /**
     * Sorts the caller's list in place before keeping it, so the caller sees the new order too.
     */
    public GroupFunctionAdapter(Context context, List<GroupFunctionEntity> list) {
        Collections.sort(list, this.comparator);
        this.functionEntities = list;
        this.mContext = context;
    }

    /**
     * Re-sorts on every refresh, so entities added to the shared list later still show in type
     * order.
     */
    public void notifyDataSetChanged() {
        if (!(this.functionEntities == null || this.comparator == null)) {
            Collections.sort(this.functionEntities, this.comparator);
        }
        super.notifyDataSetChanged();
    }

    public int getCount() {
        return this.functionEntities.size();
    }

    public Object getItem(int i) {
        return null;
    }

    public long getItemId(int i) {
        return 0;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        HoldView holdView = null;
        if (view == null) {
            view = LayoutInflater.from(this.mContext).inflate(R.layout.group_fuction_gride_view_item, null);
            holdView = new HoldView();
            holdView.icon = (ImageView) view.findViewById(R.id.iv_icon);
            holdView.name = (TextView) view.findViewById(R.id.tv_function_name);
            holdView.tv_new = (TextView) view.findViewById(R.id.tv_new);
            view.setTag(holdView);
        } else {
            holdView = (HoldView) view.getTag();
        }
        // The badge is hidden first on every bind, because a recycled view may still show a count
        // from a report row.
        holdView.tv_new.setVisibility(8);
        GroupFunctionEntity groupFunctionEntity = this.functionEntities.get(i);
        // Types 1 to 8 each map to a button. Any other type keeps the icon and label the recycled
        // view last held.
        if (groupFunctionEntity.getType() == 1) {
            holdView.icon.setImageResource(R.drawable.alert_message_selector);
            holdView.name.setText(R.string.GroupFunctionAdapter_str1);
            // The red icon replaces the one set just above while an alert sent by this user is
            // ongoing in the group.
            if (isSendingAlert()) {
                holdView.icon.setImageResource(R.mipmap.alert_chat_item_bottom_red);
            } else {
                holdView.icon.setImageResource(R.mipmap.chat_bottom_alert);
            }
        } else if (groupFunctionEntity.getType() == 2) {
            holdView.icon.setImageResource(R.drawable.panic_message_selector);
            holdView.name.setText(R.string.GroupFunctionAdapter_str2);
            if (isSendingPanic()) {
                holdView.icon.setImageResource(R.mipmap.panic_red);
            } else {
                holdView.icon.setImageResource(R.mipmap.chat_bottom_panic);
            }
        } else if (groupFunctionEntity.getType() == 3) {
            holdView.icon.setImageResource(R.mipmap.chat_bottom_report);
            holdView.name.setText(R.string.GroupFunctionAdapter_str3);

            // Any exception here, such as no group open in ChatActivity, is swallowed, and the row
            // shows without a badge.
            try {
                int i2;
                SharedPreferences sharedPreferences = Constants.mContext.getSharedPreferences("tip_" + Constants.account + "_" + ChatActivity.groupEntity.getGroupId(), 0);
                int i3 = sharedPreferences.getInt("newTipCount", 0);
                // For role type 0, a stored new-tip count is reset to 0 and no badge is shown. The
                // refresh re-binds the grid, and on that pass the stored count reads 0.
                if (ChatActivity.groupEntity.getGroupRoleType() == 0 && i3 > 0) {
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    edit.putInt("newTipCount", 0);
                    edit.commit();
                    notifyDataSetChanged();
                    i3 = 0;
                    i2 = i3;
                } else {
                    // Otherwise the badge is the unread tip count plus newTipCount, but only while
                    // the group's tip state is "1". Any other state, or none, gives 0. Example: 3
                    // unread and 2 new give a badge of 5.
                    i2 = Constants.mContext.getSharedPreferences(Constants.account + "unread_info", 0).getInt(ChatActivity.groupEntity.getGroupId() + "_tip", 0);
                    String str2 = MainActivity.groupTipState.get("" + ChatActivity.groupEntity.getGroupId());
                    if (str2 == null || !str2.equals("1")) {
                        i2 = 0;
                    } else {
                        i2 += i3 + 0;
                    }
                }
                // Counts from 1 to 99 show the number, 100 or more show "99+", and 0 or less leave
                // the badge hidden.
                if (i2 > 0 && i2 < 100) {
                    holdView.tv_new.setText("" + i2);
                    holdView.tv_new.setVisibility(0);
                } else if (i2 >= 100) {
                    holdView.tv_new.setText("99+");
                    holdView.tv_new.setVisibility(0);
                }
            } catch (Exception e) {
            }
        } else if (groupFunctionEntity.getType() == 4) {
            holdView.icon.setImageResource(R.mipmap.check_in_gray);
            holdView.name.setText(R.string.GroupFunctionAdapter_str7);
            // The icon stays grey unless the open group has an ongoing check-in entry. Maps are
            // keyed by the group id as a string.
            if (ChatActivity.groupEntity == null || MainActivity.ongoingCheckIn.get("" + ChatActivity.groupEntity.getGroupId()) == null) {
                holdView.icon.setImageResource(R.mipmap.check_in_gray);
            } else {
                holdView.icon.setImageResource(R.mipmap.check_in_red);
            }
        } else if (groupFunctionEntity.getType() == 5) {
            holdView.icon.setImageResource(R.mipmap.chat_bottom_reunifcation);
            holdView.name.setText(R.string.GroupFunctionAdapter_str4);
            if (ChatActivity.groupEntity == null || MainActivity.ongoingReunification.get("" + ChatActivity.groupEntity.getGroupId()) == null) {
                holdView.icon.setImageResource(R.mipmap.chat_bottom_reunifcation);
            } else {
                holdView.icon.setImageResource(R.mipmap.reunification_chat_bottom_red);
            }
        } else if (groupFunctionEntity.getType() == 6) {
            holdView.icon.setImageResource(R.drawable.nims_icon);
            holdView.name.setText(R.string.GroupFunctionAdapter_str5);
        } else if (groupFunctionEntity.getType() == 7) {
            holdView.icon.setImageResource(R.mipmap.chat_bottom_web);
            holdView.name.setText(R.string.GroupFunctionAdapter_str6);
        } else if (groupFunctionEntity.getType() == 8) {
            holdView.icon.setImageResource(R.mipmap.chat_bottom_invation);
            holdView.name.setText(R.string.InvityMembersActivity_str1);
        }
        return view;
    }

    /**
     * True if any ongoing alert in the open group was sent by this user, matching the sender id to
     * shortNum as text. A missing map or any error gives false. The group lookup runs outside the
     * try, so ChatActivity.groupEntity must be set.
     */
    public boolean isSendingAlert() {
        boolean z = false;
        ConcurrentHashMap concurrentHashMap = (ConcurrentHashMap) MainActivity.ongoingAlertMaps.get("" + ChatActivity.groupEntity.getGroupId());
        if (concurrentHashMap != null) {
            try {
                AlertEntity alertEntity = null;
                for (Object key : concurrentHashMap.keySet()) {
                    String str = (String) key;
                    if (concurrentHashMap == null) {
                        break;
                    }
                    if (alertEntity == null) {
                        alertEntity = (AlertEntity) concurrentHashMap.get(str);
                    } else if (((AlertEntity) concurrentHashMap.get(str)).getAlertTime() > alertEntity.getAlertTime()) {
                        alertEntity = (AlertEntity) concurrentHashMap.get(str);
                    }
                    if (((AlertEntity) concurrentHashMap.get(str)).getSenderId().equals("" + Constants.shortNum)) {
                        z = true;
                    }
                }
            } catch (Exception e) {
            }
        }
        return z;
    }

    /**
     * Same check for panics, but the user id is compared to shortNum as a number. It stops at the
     * first match.
     */
    public boolean isSendingPanic() {
        boolean z = false;
        ConcurrentHashMap<String, Panic> concurrentHashMap = MainActivity.panicMaps.get("" + ChatActivity.groupEntity.getGroupId());
        if (concurrentHashMap != null) {
            try {
                if (concurrentHashMap.size() > 0) {
                    for (String str : concurrentHashMap.keySet()) {
                        if (concurrentHashMap.get(str).getUserId() == Constants.shortNum) {
                            z = true;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        return z;
    }
}
