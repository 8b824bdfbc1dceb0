/*
 * Shows school nodes as radio-style rows and keeps the chosen school in static fields of
 * CreateGroupMainActivity. With type 0 the choice is the trimmed title in reunificationSchoolName.
 * With any other type it is the node's depart id in nimsJsonInfo plus its title in nimsSchoolName.
 * Each click toggles that choice and calls notifyDataSetChanged, so every row redraws its radio
 * icon from the updated static fields.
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
import com.zallania.android.mobile_emergency.app.activity.school_contact.TreeNode;
import com.zallania.jalsatec.activity.creategroup.CreateGroupMainActivity;

import java.util.List;

public class ChooseReunificationSchoolAdapter extends BaseAdapter {
    Context mContext;
    List<TreeNode> rosterSchoolNodes;
    /**
     * 0 selects the reunification school; the code treats every other value as the NIMS selection.
     */
    int type;

    /***
     * @param context   上下文对象
     * @param listRoles 学校节点列表
     * @param type      0 reunificaion 1 NIMS
     */
    public ChooseReunificationSchoolAdapter(Context context, List<TreeNode> listRoles, int type) {
        mContext = context;
        rosterSchoolNodes = listRoles;
        this.type = type;
    }


    @Override
    public int getCount() {
        return rosterSchoolNodes.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        HolderView holderView;
        final TreeNode node = rosterSchoolNodes.get(position);
        if (convertView == null) {
            holderView = new HolderView();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.choose_reunification_school_adapter_item, null);
            holderView.tv_schoolname = (TextView) convertView.findViewById(R.id.tv_schoolname);
            holderView.check_school = (ImageView) convertView.findViewById(R.id.check_school);
            convertView.setTag(holderView);
        } else {
            holderView = (HolderView) convertView.getTag();
        }

        holderView.tv_schoolname.setText(node.getTitle().trim());
        // For reunification, a row is checked when its trimmed title equals the stored school
        // name.
        if (type == 0) {
            if (node.getTitle().trim().equals(CreateGroupMainActivity.reunificationSchoolName)) {
                holderView.check_school.setImageResource(R.mipmap.radio_btn_check);
            } else {
                holderView.check_school.setImageResource(R.mipmap.radio_btn_no_check);
            }
        } else {
            String nimsid = CreateGroupMainActivity.nimsJsonInfo;
            // For NIMS, a row matches by depart id, or by its title against nimsSchoolName when
            // nimsJsonInfo is empty.
            if (node.getDepartId().trim().equals(nimsid.trim()) || (nimsid.equals("") && node.getTitle().equals(CreateGroupMainActivity.nimsSchoolName))) {
                CreateGroupMainActivity.nimsJsonInfo = nimsid;
                holderView.check_school.setImageResource(R.mipmap.radio_btn_check);
            } else {
                holderView.check_school.setImageResource(R.mipmap.radio_btn_no_check);
            }
        }

        holderView.check_school.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicking the matching row clears the choice, and clicking any other row replaces
                // it. For example, with type 1, nimsJsonInfo empty and nimsSchoolName "A", the row
                // titled "A" is drawn checked, and a click on it sets both fields to empty.
                if (type == 0) {
                    if (!node.getTitle().trim().equals(CreateGroupMainActivity.reunificationSchoolName)) {
                        CreateGroupMainActivity.reunificationSchoolName = node.getTitle().trim();
                    } else {
                        CreateGroupMainActivity.reunificationSchoolName = "";
                    }
                } else {
                    String nimsid = CreateGroupMainActivity.nimsJsonInfo;
                    // This condition is the negation of the match used when drawing, so a click
                    // flips what the row currently shows.
                    if (!node.getDepartId().trim().equals(nimsid.trim()) && !(nimsid.equals("") && node.getTitle().equals(CreateGroupMainActivity.nimsSchoolName))) {
                        CreateGroupMainActivity.nimsSchoolName = node.getTitle().trim();
                        CreateGroupMainActivity.nimsJsonInfo = "" + node.getDepartId();
                    } else {
                        CreateGroupMainActivity.nimsJsonInfo = "";
                        CreateGroupMainActivity.nimsSchoolName = "";
                    }
                }
                // Redraws every row, because changing the stored school also changes the icon of
                // the row that was checked before.
                notifyDataSetChanged();
            }
        });


        return convertView;
    }


    /**
     * Caches a row's views in the view tag so recycled rows skip findViewById.
     */
    private class HolderView {

        ImageView check_school;
        TextView tv_schoolname;

    }

}
