/*
 * Shows a list of period strings with one text view per row, recycling rows through a holder kept
 * in the view tag. When the shared JNIMsgProxy flag equals "StudentsActivity", rows are numbered
 * from one.
 */
package com.zallania.android.mobile_emergency.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.support.JNIMsgProxy;

import java.util.List;

public class PeriodAdapter extends BaseAdapter{
	Context mContext;
	List<String> periodList;
	
	
	public PeriodAdapter(Context context,List<String> periodList){
		this.mContext=context;
		this.periodList=periodList;
		
	}
	
	private final class HolderView{
		private TextView periodTextView;
		
	}

	@Override
	public int getCount() {
		if(periodList==null){
			return 0;
		}
		return periodList.size();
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
	public View getView(int position, View convertView, ViewGroup arg2) {
		HolderView holderView;
		if(convertView==null){
			holderView=new HolderView();
			LayoutInflater inflater=(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView=inflater.inflate(R.layout.peroid_item, null);
			holderView.periodTextView=(TextView)convertView.findViewById(R.id.period_item);
			
			convertView.setTag(holderView);
		}else{
			holderView=(HolderView)convertView.getTag();
		}
		// The flag is read for every row, so its value when the list draws decides the format. For
		// position 0 holding "Math", the text becomes "1. Math"; otherwise it is just "Math".
		boolean flag=JNIMsgProxy.flag.equals("StudentsActivity");
		// Any exception while setting the text leaves the row's text unchanged.
		try {
			if(flag){
				holderView.periodTextView.setText((position+1)+". "+periodList.get(position));
			}else{
				holderView.periodTextView.setText(periodList.get(position));
				
			}
		} catch (Exception e) {
		}
		return convertView;
	}

}
