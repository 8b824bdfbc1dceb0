/*
 * Renders each conference message as a chat row whose layout holds two bubbles, fills both from
 * the same message, then shows only one. Messages whose short number matches the short number
 * stored on BusinessLoginActivity use the first bubble with the outgoing background. All others
 * use the second bubble with the incoming background. Rows are recycled through a holder kept as
 * the view tag.
 */
package com.zallania.android.mobile_emergency.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.entity.ConferenceMsg;

import java.util.Vector;

public class MessageAdapter extends BaseAdapter{
	/**
	 * Fields ending in 1 belong to the outgoing bubble, and those ending in 2 belong to the
	 * incoming one.
	 */
	public final class ViewHolder{
		private TextView messageContent1;
		private TextView messageData1;
		private TextView messageSrc1;
		private LinearLayout messageLayout1;
		
		private TextView messageContent2;
		private TextView messageData2;
		private TextView messageSrc2;
		private LinearLayout messageLayout2;
	}
	
	
	Context context;
	Vector<ConferenceMsg> messageList;
	
	
	public MessageAdapter(Context context,Vector<ConferenceMsg> messageList){
		this.context=context;
		this.messageList=messageList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are requested.
		if(messageList!=null){
			return messageList.size();
		}
		return 0;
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
		ViewHolder holder=null;
		// Children are looked up only for a freshly inflated row; a recycled row already carries
		// its holder in the tag set below.
		if(convertView==null){
			LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView=inflater.inflate(R.xml.message_adapter, null);
			holder=new ViewHolder();
			
			holder.messageContent1=(TextView)convertView.findViewById(R.id.message_content1);
			holder.messageData1=(TextView)convertView.findViewById(R.id.message_data1);
			holder.messageSrc1=(TextView)convertView.findViewById(R.id.message_src1);
			
			holder.messageContent2=(TextView)convertView.findViewById(R.id.message_content2);
			holder.messageData2=(TextView)convertView.findViewById(R.id.message_data2);
			holder.messageSrc2 = (TextView) convertView.findViewById(R.id.message_src2);
			
			holder.messageLayout1=(LinearLayout)convertView.findViewById(R.id.message_layout1);
			holder.messageLayout2=(LinearLayout)convertView.findViewById(R.id.message_layout2);
			
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		
			holder.messageContent1.setText(messageList.get(position).getText());
			holder.messageData1.setText(messageList.get(position).getDate());
			holder.messageSrc1.setText(messageList.get(position).getShortNum());
			
			holder.messageContent2.setText(messageList.get(position).getText());
			holder.messageData2.setText(messageList.get(position).getDate());
			holder.messageSrc2.setText(messageList.get(position).getShortNum());

        // The stored number is turned into text by concatenation and compared as a string. With
        // both equal to 1234, the first bubble shows and its sender label becomes a fixed string
        // resource.
        if(messageList.get(position).getShortNum().equals(""+BusinessLoginActivity.shorNum)){
            holder.messageSrc1.setText(context.getString(R.string.MessageAdapter_str1));
            holder.messageLayout1.setBackgroundResource(R.drawable.outgoing);
            // Each branch sets the visibility of both bubbles because a recycled row may have been
            // showing the other one.
            holder.messageLayout1.setVisibility(View.VISIBLE);
            holder.messageLayout2.setVisibility(View.GONE);

        }else{
            holder.messageSrc2.setText(messageList.get(position).getShortNum());
            holder.messageLayout2.setBackgroundResource(R.drawable.incoming);
            holder.messageLayout2.setVisibility(View.VISIBLE);
            holder.messageLayout1.setVisibility(View.GONE);

        }



		return convertView;
	}

}
