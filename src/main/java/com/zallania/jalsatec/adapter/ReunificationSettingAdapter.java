/*
 * Renders a flat list of ReunificationSetEntity rows in which type-0 entries are member rows and
 * every other type is a header row with an expand/collapse toggle and an add button. The adapter
 * holds the caller's list reference and edits it in place. Expanding a header inserts its child
 * entities directly after it. Collapsing removes the run of type-0 rows that follows it. Both
 * actions then call notifyDataSetChanged so the ListView redraws from the changed list. The add
 * button opens ChoseReunificationMembersActivity for the header's type.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.creategroup.ChoseReunificationMembersActivity;
import com.zallania.jalsatec.activity.noticegroup.StartReunificationActivity;
import com.zallania.jalsatec.entity.ReunificationSetEntity;
import com.zallania.jalsatec.utils.Constants;

import java.util.List;

public class ReunificationSettingAdapter extends BaseAdapter {

    /**
     * Shared with the caller and changed by the click handlers below, so positions shift after
     * every expand or collapse.
     */
    List<ReunificationSetEntity> list;
    Context mContext;

    public ReunificationSettingAdapter(Context Mcontext, List<ReunificationSetEntity> list) {
        this.list = list;
        this.mContext=Mcontext;
    }

    @Override
    public int getCount() {
        return list.size();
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
    public View getView(final int position, View view, ViewGroup parent) {

        final ReunificationSetEntity entity=list.get(position);

        HolderView holder;
        // View-holder pattern: a row is inflated and its child views looked up only once, then
        // found again through the view's tag when the ListView recycles it.
        if (view==null){
            holder=new HolderView();
            view= LayoutInflater.from(mContext).inflate(R.layout.reunification_setting_adapter_item,null);
            holder.relativeLayout1=(RelativeLayout)view.findViewById(R.id.item_lay1);
            holder.relativeLayout2=(RelativeLayout)view.findViewById(R.id.item_lay2);
            holder.iv_add=(ImageView) view.findViewById(R.id.iv_add);
            //item样式1
            holder.tv_tag=(TextView) view.findViewById(R.id.tv_reunification_set_type);
            //item样式2
            holder.tv_username=(TextView) view.findViewById(R.id.tv_reunification_set_username);
            holder.iv_self_icon=(ImageView)view.findViewById(R.id.iv_self_icon);
            //展开收起
            holder.depart_lay=(LinearLayout)view.findViewById(R.id.depart_lay);
            holder.iv_deoart_icon=(ImageView) view.findViewById(R.id.iv_depart_icon);
            view.setTag(holder);
        }else {
            holder=(HolderView) view.getTag();
        }
        // The add button is hidden whenever the global Constants.mContext is a
        // StartReunificationActivity, whatever the row type.
        if(Constants.mContext!=null&&Constants.mContext instanceof StartReunificationActivity){
            holder.iv_add.setVisibility(View.GONE);
        }
        // Type 0 selects the member layout (relativeLayout2). Any other value selects the header
        // layout (relativeLayout1).
        if(entity.getType()==0){
            holder.relativeLayout1.setVisibility(View.GONE);
            holder.relativeLayout2.setVisibility(View.VISIBLE);
            holder.tv_username.setText(entity.getName());

           // The self icon marks the row whose userId matches Constants.shortNum. It is set in
           // both branches, so a recycled row never keeps the previous row's icon state.
           if(entity.getUserId()==Constants.shortNum){
               holder.iv_self_icon.setVisibility(View.VISIBLE);
           }else {
               holder.iv_self_icon.setVisibility(View.GONE);
           }
        } else {
            holder.relativeLayout1.setVisibility(View.VISIBLE);
            holder.relativeLayout2.setVisibility(View.GONE);
            holder.tv_tag.setText(entity.getName());

            if(entity.getUserId()==Constants.shortNum){
                holder.iv_self_icon.setVisibility(View.VISIBLE);
            }else {
                holder.iv_self_icon.setVisibility(View.GONE);
            }

            holder.iv_deoart_icon.setVisibility(View.VISIBLE);
            // The arrow image follows the entity's own expanded flag, not the view, so it stays
            // correct after recycling.
            if(entity.isExpend()){
                //展开状态
                holder.iv_deoart_icon.setImageResource(R.mipmap.open_icon);
            }else {
                //收起状态
                holder.iv_deoart_icon.setImageResource(R.mipmap.close_icon);
            }
            //展开
            holder.depart_lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Collapse scans forward from position+1 and removes type-0 rows until it
                    // reaches the next non-zero-type row or the end of the list. After each
                    // removal, i-- keeps the index on the same slot. Example: [H(1), A(0), B(0),
                    // H2(1)] with H at 0. At i=1, A is removed. At i=1 again, B is removed. At
                    // i=1, H2 stops the loop, leaving [H, H2].
                    if(entity.isExpend()){
                        //收起
                        int i=position+1;
                        for (;i<list.size();i++){
                            int type= list.get(i).getType();
                            if(type!=0){
                                break;
                            }else {
                                list.remove(i);
                                i--;
                            }
                        }
                        entity.setExpend(false);
                    }else {
                        //展开
                        entity.setExpend(true);

                        int i=position+1;
                        // Children are inserted right under the header. The collapse loop can
                        // remove them again only while their type is 0.
                        list.addAll(i,entity.getReunificationSetEntities());
                    }
                    // Needed so the ListView rebuilds its rows from the changed list and new
                    // count.
                    notifyDataSetChanged();
                }
            });
            //添加
            holder.iv_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The header's type is passed under the "type" extra so the picker knows which
                    // category it is adding to.
                    Intent intent=new Intent(mContext,ChoseReunificationMembersActivity.class);
                    intent.putExtra("type",entity.getType());
                    mContext.startActivity(intent);
                }
            });
        }

        return view;
    }

    /**
     * Caches both layouts' views per row so getView can switch between header and member
     * appearance without further lookups.
     */
    private class HolderView{
        //type样式选项一
        private RelativeLayout relativeLayout1;
        //添加
        private ImageView iv_add;
        //标签
        private TextView tv_tag;

        //type样式选项二
        private RelativeLayout relativeLayout2;
        //用户姓名
        private TextView tv_username;
        //展开收起
        LinearLayout depart_lay;


        ImageView iv_self_icon;
        ImageView iv_deoart_icon;
    }
}
