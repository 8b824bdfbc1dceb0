/*
 * Shows a list of users as checkable rows and lets the user mark or unmark each one for the
 * reunification category given by the adapter's type. The constructor sorts the supplied list in
 * place with shellsort, by lowercased user name followed by user id, so the caller's list is
 * reordered as well. getView recycles rows through HolderView. It reads and writes the checked
 * state directly on each UserEntity, so selections live in the entities rather than in the
 * adapter.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.entity.UserEntity;
import com.zallania.jalsatec.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class ChooseReunificationMembersAdapter extends BaseAdapter {
    Context mContext;
    /**
     * Replaced by the caller's list in the constructor. getView reads this list by position.
     */
    List<UserEntity> managers = new ArrayList<>();
    /**
     * Category this adapter selects for. A user counts as checked here only when flagged and their
     * reunification type equals this value.
     */
    int type;

    public ChooseReunificationMembersAdapter(Context context, List<UserEntity> list, int type) {
        mContext = context;
        managers = list;
        // Lists of zero or one user need no sorting. Any exception from sorting is swallowed, and
        // the list keeps whatever order the sort had reached.
        try {
            if (managers.size() > 1) {
                shellsort(managers, managers.size());
            }
        } catch (Exception e) {

        }
        this.type = type;
    }


    @Override
    public int getCount() {
        return managers.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        HolderView holderView;
        UserEntity userEntity = managers.get(position);
        if (convertView == null) {
            holderView = new HolderView();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.choose_reunification_members_adapter_item, null);
            holderView.tv_userName = (TextView) convertView.findViewById(R.id.tv_managername);
            holderView.checkBox = (ImageView) convertView.findViewById(R.id.check_members);
            holderView.relay_item = (RelativeLayout) convertView.findViewById(R.id.relay_item);
            convertView.setTag(holderView);
        } else {
            holderView = (HolderView) convertView.getTag();
        }

        // Falls back to the user id as text when the name is null or empty, so no row shows a
        // blank name.
        String name1 = userEntity.getUserName();
        if (name1 == null || name1.equals("")) {
            name1 = "" + userEntity.getUserId();
        }

        holderView.tv_userName.setText(name1);

        // A user checked under a different type shows as unchecked here. For example, with type 2,
        // a user flagged with type 1 shows the empty box, and a click moves them to type 2.
        if (userEntity.isCheckedAsReunification() && userEntity.getReunificationType() == type) {
            holderView.checkBox.setImageResource(R.mipmap.iv_checked);
        } else {
            holderView.checkBox.setImageResource(R.mipmap.iv_no_checked);
        }
        boolean isOpenedReunification = false;
        if (Constants.isInGroup && ChatActivity.groupEntity != null && MainActivity.ongoingReunification.get("" + ChatActivity.groupEntity.getGroupId()) != null) {
            isOpenedReunification = true;
        }
        Log.i("ReunifyDebug", "Constants.isInGroup=" + Constants.isInGroup + "isOpenedReunification=" + isOpenedReunification);

        if (isOpenedReunification) {
            holderView.checkBox.setEnabled(true);
            holderView.relay_item.setEnabled(true);
        } else {
            holderView.checkBox.setEnabled(true);
            holderView.relay_item.setEnabled(true);
        }

        // The row and the check icon share the same toggle: unchecking resets the type to 0, and
        // checking sets it to this adapter's type. The icon is changed in place without
        // notifyDataSetChanged, since only this row's state changes.
        holderView.relay_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (userEntity.isCheckedAsReunification() && userEntity.getReunificationType() == type) {
                    holderView.checkBox.setImageResource(R.mipmap.iv_no_checked);
                    userEntity.setReunificationType(0);
                    userEntity.setCheckedAsReunification(false);
                } else {
                    holderView.checkBox.setImageResource(R.mipmap.iv_checked);
                    userEntity.setReunificationType(type);
                    userEntity.setCheckedAsReunification(true);
                }
            }
        });
        holderView.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (userEntity.isCheckedAsReunification() && userEntity.getReunificationType() == type) {
                    holderView.checkBox.setImageResource(R.mipmap.iv_no_checked);
                    userEntity.setReunificationType(0);
                    userEntity.setCheckedAsReunification(false);
                } else {
                    holderView.checkBox.setImageResource(R.mipmap.iv_checked);
                    userEntity.setReunificationType(type);
                    userEntity.setCheckedAsReunification(true);
                }

            }
        });

        return convertView;
    }

    /**
     * Gap-based insertion sort on the key userName + userId, lowercased; a null name becomes the
     * text "null" in the key through string concatenation. Gaps halve from nElem/2 down to 1, so
     * 10 elements use gaps 5, 2 and 1. For each gap, every chain of elements spaced gap apart and
     * starting at offset outer is insertion-sorted. The final gap of 1 is a plain insertion sort,
     * which leaves the whole list ordered.
     */
    public void shellsort(List<UserEntity> values, int nElem) {
        try {
            int j;
            for (int gap = nElem / 2; gap > 0; gap /= 2)
                for (int outer = 0; outer < gap; outer++) {
                    for (int i = gap + outer; i < nElem; i += gap) {
                        String mv = (values.get(i).getUserName() + values.get(i).getUserId()).toLowerCase();
                        String mv1 = (values.get(i - gap).getUserName() + values.get(i - gap).getUserId()).toLowerCase();
                        j = i;
                        // 如果需要交换位置
                        if (mv.compareTo(mv1) < 0) {
                            UserEntity temp = values.get(i);
                            // 向右 移动数据
                            while (j - gap >= 0) {
                                String currentValue = (values.get(j - gap).getUserName() + values.get(j - gap).getUserId()).toLowerCase();
                                String tempValue = (temp.getUserName() + temp.getUserId()).toLowerCase();
                                if (currentValue.compareTo(tempValue) > 0)
                                    values.set(j, values.get(j - gap));
                                else
                                    break;
                                j -= gap;
                            }
                            // 向当前位置插入数据
                            values.set(j, temp);
                        }
                    }
                }
        } catch (Exception e) {
        }
    }

    /**
     * Caches a row's views in the view tag so recycled rows skip findViewById.
     */
    private class HolderView {
        TextView tv_userName;
        ImageView checkBox;
        RelativeLayout relay_item;
    }

}
