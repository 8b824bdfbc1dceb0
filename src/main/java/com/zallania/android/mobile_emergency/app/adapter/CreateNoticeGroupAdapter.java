/*
 * Shows a list of TreeNode people as rows for building a notice group and lets each row be removed
 * from the list or moved between a member selection and a manager selection. The constructor sorts
 * the caller's list in place by title, ignoring case, and keeps that same list, so the later
 * removals in getView also change the caller's list. getView styles each row by whether its short
 * number is the logged-in user's BusinessLoginActivity.shorNum and by the type mode. Its click
 * handlers edit the static maps on CreateNoticeGroupActivity, remove the row, message a static
 * handler and refresh.
 */
package com.zallania.android.mobile_emergency.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.notice.CreateNoticeGroupActivity;
import com.zallania.android.mobile_emergency.app.activity.notice.OrganizationGroupMemberCreateActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.TreeNode;
import com.zallania.support.ViewHolder;

import java.util.List;

public class CreateNoticeGroupAdapter extends BaseAdapter {
    /**
     * Mode that picks row behaviour: 1 and 2 pick which static selection map a row is moved from
     * or cleared from, 2 also shows the editable marker, and 3 hides the edit icon.
     */
    int type;
    /**
     * Same list object the caller passed in, not a copy, so sorting and row removal show up in the
     * caller's list too.
     */
    List<TreeNode> treeNodes;
    Context mContext;
    public CreateNoticeGroupAdapter(Context context, List<TreeNode> treeNodes,int type){
        this.mContext = context;
        // Any exception during sorting, for example a node with a null title, is swallowed, and
        // the list is kept in whatever order the sort reached.
        try {
            if(treeNodes!=null)
                if(treeNodes.size()>1)
                    shellsort(treeNodes, treeNodes.size());
        }catch (Exception e){

        }
        this.treeNodes = treeNodes;
        this.type = type;
    }
    /**
     * Shell sort that orders the first length entries by lower-cased title using String.compareTo,
     * with the gap halved each pass; for length 5 the gaps are 2, then 1.
     */
    public void shellsort(List<TreeNode> mList, int length){
        int gap = length / 2;
        while (gap > 0) {
            // step
            for (int i = 0; i < gap; i++) {
                // Gapped insertion sort on the chain i, i+gap, i+2*gap, and so on; it only does
                // work when an entry sorts before the one gap positions earlier.
                for (int j = i + gap; j < length; j += gap) {
                    String key1 = mList.get(j).getTitle().toLowerCase();
                    String key2 = mList.get(j - gap).getTitle().toLowerCase();
                    if (key1.compareTo(key2) < 0) {
                        int k = j - gap;
                        TreeNode temp = mList.get(j);
                        // Shifts larger entries one gap to the right until an entry no larger than
                        // temp or the start of the chain is reached; k then ends one gap before
                        // temp's slot.
                        while (k >= 0) {
                            String key4 = mList.get(k).getTitle().toLowerCase();
                            String key3 = temp.getTitle().toLowerCase();
                            if (key4.compareTo(key3) > 0) {
                                mList.set(k + gap, mList.get(k));
                                k -= gap;
                            } else {
                                break;
                            }

                        }
                        mList.set(k + gap, temp);
                    }

                }
            }
            gap = gap / 2;
        }
    }
    @Override
    public int getCount() {
        return treeNodes.size();
    }

    private class HolderView {
        TextView memberTextView;
        TextView editTag;
        CheckBox editAbleCheckBox;
    }
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public int dp2px(final Context context, final float dp) {
        // Rounds to the nearest pixel by adding 0.5 before truncating; for 212 dp at density 1.5
        // this gives 318.5, which becomes 318.
        return (int) (dp * (context.getResources().getDisplayMetrics().density) + 0.5f);
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {
        // Rows are recycled, so every visibility and colour below is set again on each call
        // instead of trusting the inflated defaults.
        if(convertView==null)convertView = LayoutInflater.from(mContext).inflate(R.layout.create_notice_activity_adapter,null);
        LinearLayout layParent = (LinearLayout) ViewHolder.get(convertView,R.id.lay_parent);
        RelativeLayout laySlide1 = (RelativeLayout) ViewHolder.get(convertView,R.id.lay_slide1);
        TextView tvSlide1 = (TextView) ViewHolder.get(convertView,R.id.tv_slide1);
        final ImageView ivClear = (ImageView) ViewHolder.get(convertView,R.id.iv_clear);
        TextView tvSetGroupType = (TextView) ViewHolder.get(convertView,R.id.tv_set_group_type);
        TextView tvEditableDes = (TextView) ViewHolder.get(convertView,R.id.tv_editable_des);
        TextView tvCreater = (TextView) ViewHolder.get(convertView,R.id.tv_creater);
        ImageView ivEdit = (ImageView) ViewHolder.get(convertView,R.id.iv_edit);
        CheckBox checkItem = (CheckBox) ViewHolder.get(convertView,R.id.check_item);
        tvEditableDes.setTextColor(mContext.getResources().getColor(R.color.gray_1));
        ivClear.setVisibility(View.GONE);
        laySlide1.setVisibility(View.GONE);

        final TreeNode node = treeNodes.get(position);


        tvSetGroupType.setText(node.getUserName());
        tvCreater.setVisibility(View.GONE);
        // Rows other than the logged-in user get a black name, the slide label and the clear icon;
        // the user's own row is red and has neither.
        if(!node.getUserShortNum().equals(""+ BusinessLoginActivity.shorNum)) {

            tvSetGroupType.setTextColor(mContext.getResources().getColor(R.color.black));
            switch (type){
                case 1:
                    tvSlide1.setText(R.string.notice_str201);
                    break;
                case 2:
                    tvSlide1.setText(R.string.notice_str200);

                    break;
            }

            laySlide1.setVisibility(View.VISIBLE);
            ivClear.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the slide area's space in the layout while hiding
            // it in these two screens.
            if (mContext instanceof OrganizationGroupMemberCreateActivity
                    && OrganizationGroupMemberCreateActivity.type==1){
                laySlide1.setVisibility(View.INVISIBLE);
            }else if (mContext instanceof CreateNoticeGroupActivity) {
                laySlide1.setVisibility(View.INVISIBLE);
            }
            // Negative right padding of 60 + 80 + 72 = 212 dp lets the row's content reach past
            // its right edge by that width.
            int widthException = dp2px(mContext, 60.0f + 80 + 72);
            layParent.setPadding(0, 0, -widthException, 0);
        }else{
            tvSetGroupType.setTextColor(mContext.getResources().getColor(R.color.red));
            layParent.setPadding(0, 0, 0, 0);
        }
        // In mode 2 the edit icon is hidden on the user's own row, and every row shows whether it
        // may be edited.
        if(type==2) {
            if(!node.getUserShortNum().equals(""+ BusinessLoginActivity.shorNum)) {
                ivEdit.setVisibility(View.VISIBLE);
            }else{
                ivEdit.setVisibility(View.GONE);
            }
            tvEditableDes.setVisibility(View.VISIBLE);
            //If not present, is editable
            String s = CreateNoticeGroupActivity.notAllowedEdit.get(""+treeNodes.get(position).getUserShortNum());
            // A short number missing from notAllowedEdit, or mapped to a blank value, counts as
            // editable.
            if(s==null||s.trim().equals("")){
                ivEdit.setImageResource(R.drawable.iv_editable);
                tvEditableDes.setText(R.string.notice_str144);
            }else{
                ivEdit.setImageResource(R.drawable.iv_uneditable);
                tvEditableDes.setText(R.string.notice_str145);
            }
        }else{
            ivEdit.setVisibility(View.GONE);
            ivEdit.setVisibility(View.GONE);
            tvEditableDes.setVisibility(View.GONE);
        }
        laySlide1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The node is read from one map before its key is removed, so the same entry ends
                // up under the other map. Mode 1 moves it to the managers, and mode 2 moves it
                // back to the members.
                if(type==1){
                    TreeNode re = CreateNoticeGroupActivity.selectedMapNodes.get(""+node.getUserShortNum());
                    //change manager
                    CreateNoticeGroupActivity.selectedManagerMapNodes.put(""+node.getUserShortNum(),re);
                    CreateNoticeGroupActivity.selectedMapNodes.remove(""+node.getUserShortNum());
                }else if(type==2){
                    //re-add
                    TreeNode re = CreateNoticeGroupActivity.selectedManagerMapNodes.get(""+node.getUserShortNum());
                    //change person
                    CreateNoticeGroupActivity.selectedMapNodes.put(""+node.getUserShortNum(),re);
                    CreateNoticeGroupActivity.selectedManagerMapNodes.remove(""+node.getUserShortNum());
                }
                // Removes the row from the shared list, tells the organization screen's handler
                // with message 1, then redraws.
                treeNodes.remove(node);
                if(OrganizationGroupMemberCreateActivity.handler!=null){
                    OrganizationGroupMemberCreateActivity.handler.sendEmptyMessage(1);
                }
                notifyDataSetChanged();
            }
        });
        ivClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing drops the person's edit restriction and their entry in the map for this
                // mode; in mode 3 nothing is removed, but the handler is still messaged and the
                // list refreshed.
                if(type==1){
                    if(CreateNoticeGroupActivity.notAllowedEdit!=null)
                        CreateNoticeGroupActivity.notAllowedEdit.remove(""+node.getUserShortNum());
                    CreateNoticeGroupActivity.selectedMapNodes.remove(""+node.getUserShortNum());

                    treeNodes.remove(node);
                }else if(type==2){
                    if(CreateNoticeGroupActivity.notAllowedEdit!=null)
                        CreateNoticeGroupActivity.notAllowedEdit.remove(""+node.getUserShortNum());
                    CreateNoticeGroupActivity.selectedManagerMapNodes.remove(""+node.getUserShortNum());

                    treeNodes.remove(node);
                }
                // The message sent depends on the hosting screen: 1 for the organization member
                // screen, 8 for the notice group screen.
                if(OrganizationGroupMemberCreateActivity.handler!=null&&mContext instanceof OrganizationGroupMemberCreateActivity)
                    OrganizationGroupMemberCreateActivity.handler.sendEmptyMessage(1);
                else if(CreateNoticeGroupActivity.handler!=null&&mContext instanceof CreateNoticeGroupActivity)
                    CreateNoticeGroupActivity.handler.sendEmptyMessage(8);
                notifyDataSetChanged();
            }
        });
        // Mode 3 hides the edit icon after all the other mode checks have run.
        if(type==3){
            ivEdit.setVisibility(View.GONE);
            ivEdit.setVisibility(View.GONE);
        }
        return convertView;
    }
}
