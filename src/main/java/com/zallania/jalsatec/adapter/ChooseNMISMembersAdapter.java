/*
 * Lists users with a checkbox that marks each one as a member for the NMIS role type given to the
 * constructor. State lives on each UserEntity rather than in the adapter: checkedAsNMIS plus
 * nmisRoleType, which is set to this type when checked and to 0 when cleared, so the caller reads
 * picks back from the same objects. Name taps repaint the box directly, and checkbox taps change
 * the entity and call notifyDataSetChanged.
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
import com.zallania.jalsatec.entity.UserEntity;

import java.util.ArrayList;
import java.util.List;

public class ChooseNMISMembersAdapter extends BaseAdapter {
    Context mContext;
    /**
     * Replaced by the constructor argument; the caller's list and its entities are stored by
     * reference, so toggles change them in place.
     */
    List<UserEntity> managers = new ArrayList<>();
    int type;

    public ChooseNMISMembersAdapter(Context mContext, List<UserEntity> managers,int type) {
        this.mContext = mContext;
        this.managers = managers;
        this.type=type;
    }

    @Override
    public int getCount() {
        return managers.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final HolderView holderView;
        final UserEntity userEntity = managers.get(position);
        if (convertView == null) {
            holderView = new HolderView();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.choose_reunification_members_adapter_item, null);
            holderView.tv_userName = (TextView) convertView.findViewById(R.id.tv_managername);
            holderView.checkBox = (ImageView) convertView.findViewById(R.id.check_members);
            convertView.setTag(holderView);
        } else {
            holderView = (HolderView) convertView.getTag();
        }
        // A null or empty name falls back to the id; for example, id 42 shows as "42".
        String managerName = userEntity.getUserName();
        if (managerName==null||managerName.equals("")){
            managerName=userEntity.getUserId()+"";
        }
        holderView.tv_userName.setText(managerName);
        // A user checked for another role type shows unchecked here. Tapping it still takes the
        // checked branch below and clears it to role 0, so one tap does not move it to this type.
        if (userEntity.isCheckedAsNMIS() && userEntity.getNmisRoleType()==type) {
            holderView.checkBox.setImageResource(R.mipmap.iv_checked);
        } else {
            holderView.checkBox.setImageResource(R.mipmap.iv_no_checked);
        }
        // Sets the image at once without notifyDataSetChanged; the entity change also shows on the
        // next bind.
        holderView.tv_userName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userEntity.isCheckedAsNMIS()) {
                    holderView.checkBox.setImageResource(R.mipmap.iv_no_checked);
                    userEntity.setNmisRoleType(0);
                    userEntity.setCheckedAsNMIS(false);
                } else {
                    holderView.checkBox.setImageResource(R.mipmap.iv_checked);
                    userEntity.setNmisRoleType(type);
                    userEntity.setCheckedAsNMIS(true);
                }
            }
        });
        // Toggles the entity the same way and redraws through notifyDataSetChanged.
        holderView.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!userEntity.isCheckedAsNMIS()) {
                    userEntity.setNmisRoleType(type);
                    userEntity.setCheckedAsNMIS(true);
                }else {
                    userEntity.setNmisRoleType(0);
                    userEntity.setCheckedAsNMIS(false);
                }
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    private class HolderView {
        TextView tv_userName;
        ImageView checkBox;
    }
}
