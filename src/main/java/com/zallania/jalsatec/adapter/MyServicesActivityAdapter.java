/*
 * Shows subscribed service groups as rows with a name, a state label and apply and cancel buttons,
 * and forwards button taps to a ServiceListener set by the owner. getView picks which controls to
 * show from the global Constants.softClientType and from each entry's state. Every click handler
 * first checks the global Constants.isOffline flag; when it is set, the handler shows a network
 * error dialog and does not call the listener. The listener receives only the row position, so it
 * has to look the entry up in the same list this adapter holds.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.MySubscribService;
import com.zallania.jalsatec.utils.Constants;

import java.util.List;

public class MyServicesActivityAdapter extends BaseAdapter {
	/**
	 * Callbacks for the row buttons; the int is the adapter position of the tapped row.
	 */
	public interface ServiceListener {
		void onCancel(int position);
		void onApply(int position);
	}
	Context mContext;
	List<MySubscribService> mySubscribServices;
	private ServiceListener mListener;
	public MyServicesActivityAdapter(Context context,List<MySubscribService> myServiceList) {
		this.mContext = context;
		this.mySubscribServices = myServiceList;
	}
	
	/**
	 * May stay unset or be set after the list is shown; each handler tests for null, so until a
	 * listener is set a tap only runs the offline check.
	 */
	public void setmListener(ServiceListener listener){
		mListener = listener;
	}

	@Override
	public int getCount() {
		return mySubscribServices.size();
	}

	@Override
	public Object getItem(int i) {
		return mySubscribServices.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The position doubles as the id, so ids shift whenever entries are inserted or removed.
		return i;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		 
		final HolderVIew holder;
		if(convertView ==null){
			holder =  new HolderVIew();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.my_service_adapter, null);
			 holder.tv_serviceName = (TextView) convertView.findViewById(R.id.tv_service_name);
			 holder.btn_cancel = (Button) convertView.findViewById(R.id.btn_cancel);
			 holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
			 holder.img_apply = (Button) convertView.findViewById(R.id.img_apply);
			 convertView.setTag(holder);
		}else{
			holder = (HolderVIew) convertView.getTag();
		}
		 MySubscribService serviceInfo = mySubscribServices.get(position);
		 final String groupName = serviceInfo.getGroupName();
		 final int state = serviceInfo.getState();
		
		// Client type 1 shows the name and a cancel button only; tv_state and img_apply are not
		// touched in this branch.
		if(Constants.softClientType ==1){
			holder.tv_serviceName.setText(groupName);
			holder.btn_cancel.setVisibility(View.VISIBLE);
			holder.btn_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(Constants.isOffline){
						MyMessageDialog.Builder builder =new  MyMessageDialog.Builder(mContext);
						builder.setCommentStr(R.string.network_error);
						builder.setTitle(R.string.dialog_title);
						builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								
							}
						});
						builder.setNegtiveInVisiable(true);
						builder.create().show();
						return;
					}
					
					// Both client types route cancel through onCancel; only the other branch
					// offers onApply.
					if (mListener != null) {
						mListener.onCancel(position);
					}
					
				}
			});
		}else{
			holder.tv_serviceName.setText(groupName);
			// State 0 shows the apply button, while any other state shows the state label and the
			// cancel button, so in this branch apply and cancel never appear together.
			if (state ==0) {
				holder.tv_state.setVisibility(View.GONE);
				holder.img_apply.setVisibility(View.VISIBLE);
				holder.btn_cancel.setVisibility(View.GONE);
			}else{
				holder.tv_state.setVisibility(View.VISIBLE);
				holder.img_apply.setVisibility(View.GONE);
				holder.btn_cancel.setVisibility(View.VISIBLE);
			}
			// Listeners are attached again on every bind, so a recycled row reports the position
			// it is bound to now, captured in the final parameter.
			holder.img_apply.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(Constants.isOffline){
						MyMessageDialog.Builder builder =new  MyMessageDialog.Builder(mContext);
						builder.setCommentStr(R.string.network_error);
						builder.setTitle(R.string.dialog_title);
						builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								
							}
						});
						builder.setNegtiveInVisiable(true);
						builder.create().show();
						return;
					}
					if (mListener != null) {
						mListener.onApply(position);
					}
				}
			});
			holder.btn_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(Constants.isOffline){
						MyMessageDialog.Builder builder =new  MyMessageDialog.Builder(mContext);
						builder.setCommentStr(R.string.network_error);
						builder.setTitle(R.string.dialog_title);
						builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								
							}
						});
						builder.setNegtiveInVisiable(true);
						builder.create().show();
						return;
					}
					
					if (mListener != null) {
						mListener.onCancel(position);
					}
				}
			});
		}
		return convertView;
	}
	
	private class HolderVIew{
		TextView tv_serviceName;
		TextView btn_cancel;
		TextView tv_state;//state 1 apply
		Button img_apply;
	}
	
	

}
