/*
 * Shows the processing history of a tip, one step per row. The time and the processing user are
 * always set; a comment, an info line and an action text are each shown only when they apply.
 * Every optional view has its visibility set in both branches, because rows are recycled and a
 * view hidden for one step would otherwise stay hidden for the next.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.entity.TipDetailsEntity;
import com.zallania.support.ViewHolder;

import java.util.List;

public class TipProcessDetailsAdapter extends BaseAdapter {
	Context mContext;
	List<TipDetailsEntity> detailsEntities ; 
	public TipProcessDetailsAdapter(List<TipDetailsEntity> detailsEntities,
			Context mContext) {
		super();
		this.detailsEntities = detailsEntities;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return detailsEntities.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.tip_details_adapter_item, null);
		}
		
		TipDetailsEntity detailsEntity = detailsEntities.get(position);
		
		TextView tv_info = ViewHolder.get(convertView, R.id.tv_info);
		TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);//时间
		TextView tv_comment_info = ViewHolder.get(convertView, R.id.tv_comment_info);//评论
		TextView tv_action_info = ViewHolder.get(convertView, R.id.tv_action_info);
		TextView tv_sender = ViewHolder.get(convertView, R.id.tv_sender);//发送者
		
		tv_time.setText(detailsEntity.getTime());
		tv_sender.setText(detailsEntity.getProcessUserName());
		// A comment made only of spaces counts as empty, and a shown comment is trimmed.
		if (detailsEntity.getComment()==null||detailsEntity.getComment().trim().equals("")) {
			tv_comment_info.setVisibility(View.GONE);
		}else{
			tv_comment_info.setVisibility(View.VISIBLE);
			tv_comment_info.setText(detailsEntity.getComment().trim());
		}
		// Whether the info line shows is decided on the trimmed text, but the text is displayed as
		// given.
		if (detailsEntity.getInfo()!=null&&!detailsEntity.getInfo().trim().equals("")) {
			tv_info.setText(detailsEntity.getInfo());
			tv_info.setVisibility(View.VISIBLE);
		}else{
			tv_info.setVisibility(View.GONE);
		}	
		// 状态3和5时显示对应的操作说明
		if (detailsEntity.getState().equals("3")) {
			// Any state other than "3" or "5" hides the action line.
			tv_action_info.setVisibility(View.VISIBLE);
			tv_action_info.setText(mContext.getString(R.string.ShowTipAdapter_str4));
		}else if(detailsEntity.getState().equals("5")){
			tv_action_info.setVisibility(View.VISIBLE);
			tv_action_info.setText(mContext.getString(R.string.ShowTipAdapter_str5));
		}else{
			tv_action_info.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	
}
