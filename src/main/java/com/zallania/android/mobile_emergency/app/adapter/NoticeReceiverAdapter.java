/*
 * Shows notice receivers as a single-choice list of checkboxes. Labels come from the list passed
 * in, while checked state is read from and written to the static receiver list on
 * NoticeSendActivity. Both lists must therefore line up by position. Each tap updates that shared
 * state and redraws the list.
 */
package com.zallania.android.mobile_emergency.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.notice.NoticeSendActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.entity.NoticeReceiver;

import java.util.List;

public class NoticeReceiverAdapter extends BaseAdapter{
	private final class HolderView{
		private CheckBox checkBox;
		private TextView textView;
	}
	
	List<NoticeReceiver> receivers;
	Context mContext;
	
	
	public NoticeReceiverAdapter(Context context,List<NoticeReceiver> receivers){
		this.mContext=context;
		this.receivers=receivers;
	}
	
	@Override
	public int getCount() {
		if(receivers==null){
			return 0;
		}
		return receivers.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		// A new row is built on every call and convertView is ignored, so a fresh checkbox starts
		// unchecked and only needs setting when its receiver is chosen.
		HolderView holderView=new HolderView();
		LinearLayout linearLayout=new LinearLayout(mContext);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setGravity(Gravity.CENTER_VERTICAL);
		holderView.checkBox=new CheckBox(mContext);
		holderView.textView=new TextView(mContext);
         
		
		holderView.textView.setTextColor(Color.WHITE);
		holderView.textView.setBackgroundResource(R.drawable.roster_item_back);
		holderView.textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 80));
		
		holderView.textView.setGravity(Gravity.CENTER_VERTICAL);
		holderView.checkBox.setTextColor(Color.BLACK);
		holderView.textView.setVisibility(View.GONE);
		String checkBoxString="";
		// If the name cannot be read, the checkbox keeps an empty label.
		try{
			checkBoxString=receivers.get(position).getName().trim();
			holderView.checkBox.setText(checkBoxString);
		}catch (Exception e) {
		}
		
		if(NoticeSendActivity.receivers.get(position).isChoosed()){
			holderView.checkBox.setChecked(true);
		}
		
		// The listener is attached after the initial setChecked call, so restoring the saved state
		// does not fire it.
		holderView.checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				// Single choice: checking one receiver clears all others
				if(arg1){
					try {
						for(int i=0;i<NoticeSendActivity.receivers.size();i++){
							NoticeSendActivity.receivers.get(i).setChoosed(false);
						}
					} catch (Exception e) {
					}
				}
				// Example: with B chosen among A, B and C, checking C clears all three and then
				// marks C, while unchecking C only clears C. notifyDataSetChanged then rebuilds
				// the rows, so B appears unchecked.
				NoticeSendActivity.receivers.get(position).setChoosed(arg1);
				notifyDataSetChanged();
			}
		});
		
		linearLayout.addView(holderView.textView);
		linearLayout.addView(holderView.checkBox);
		
		return linearLayout;
	}

}
