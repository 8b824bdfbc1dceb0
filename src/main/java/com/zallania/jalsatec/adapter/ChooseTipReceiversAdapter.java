/*
 * Backs a receiver-picking list in which each row shows a name, or the user id when the name is
 * null or empty, and a checked or unchecked icon. The constructor builds the rows from the given
 * members in one of two modes. The second list passed in becomes the selection, and row clicks add
 * to it or remove from it in place, so the caller's list and getSelectedList are the same object.
 * Both binding and clicks test membership by user id.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.entity.UserEntity;
import com.zallania.jalsatec.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class ChooseTipReceiversAdapter extends BaseAdapter{
	Context mContext;
	
	private class HolderView{
		TextView tv_at_member_name;
		ImageView cb_choose_at_member;
	}
	/**
	 * Set only in the isSelect branch of the constructor; while it is false, getView and the click
	 * handler apply the Constants.shortNum special case.
	 */
	boolean isSelectTipReceiver=false;//判断是否是发送提示信息
	List<UserEntity> userEntities=new ArrayList<UserEntity>();
	
	List<UserEntity> selectedList;
	
	/**
	 * With isSelect false, members whose id is Constants.shortNum or whose role type is 1 or 2 are
	 * dropped. With isSelect true every member is kept, and if none has id Constants.shortNum, an
	 * entry with that id and the logged-in user's name is appended. Example: ids 7 and 9 with
	 * shortNum 5 give rows 7, 9, 5.
	 */
	public ChooseTipReceiversAdapter(Context context,List<UserEntity> parentList,List<UserEntity> parentList1,boolean isSelect){
		mContext=context;
		if(!isSelect){
			for (int i = 0; i < parentList.size(); i++) {
				if (parentList.get(i).getUserId() == Constants.shortNum || parentList.get(i).getRoleType()==1 || parentList.get(i).getRoleType()==2) {
					continue;
				} else {
					userEntities.add(parentList.get(i));
				}
			}
		}else {
			boolean isIn=false;
			for (int i = 0; i < parentList.size(); i++) {
				if (parentList.get(i).getUserId() == Constants.shortNum) {
					isIn=true;
				}
				userEntities.add(parentList.get(i));
			}
			if (!isIn) {
				UserEntity ue=new UserEntity();
				ue.setUserId(Constants.shortNum);
				ue.setUserName(Constants.loginUser.getName());
				userEntities.add(ue);
			}
			isSelectTipReceiver=isSelect;
		}
		// Kept by reference, so click edits land directly in the caller's list.
		selectedList=parentList1;
	}
	@Override
	public int getCount() {
		return userEntities.size();
	}

	@Override
	public Object getItem(int position) {
		if(userEntities!=null){
			return userEntities.get(position);
		}
		else{
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		if(userEntities!=null){
			return position;
		}
		else{
			return 0;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView hv;
		if(convertView==null){
			hv=new HolderView();
			convertView=LayoutInflater.from(mContext).inflate(R.layout.choose_tip_receivers_adapter_item, null);
			hv.tv_at_member_name=(TextView) convertView.findViewById(R.id.tv_at_member_name);
			hv.cb_choose_at_member=(ImageView) convertView.findViewById(R.id.cb_choose_at_member);
			convertView.setTag(hv);
		}
		else{
			hv=(HolderView) convertView.getTag();
		}
		
		final UserEntity userEntity=userEntities.get(position);
		boolean isContain=false;
		Log.i("jdoe", "");
		hv.tv_at_member_name.setText(userEntity.getUserName() + "");
		// Falls back to the user id because the text set just above shows "null" for a null name.
		if(userEntity.getUserName() == null || userEntity.getUserName().equals("")){
			hv.tv_at_member_name.setText(userEntity.getUserId() + "");
		}
		// The checked state is derived from selectedList on every bind, so a recycled row never
		// keeps the previous user's icon.
		for (UserEntity ue : selectedList) {
				if (ue.getUserId()==userEntity.getUserId()) {
					isContain=true;
				break;
			}
		}
		// Outside select mode the Constants.shortNum row is disabled and drawn unchecked even when
		// its id is selected. Other rows are re-enabled because a recycled view may still be
		// disabled.
		if (!isSelectTipReceiver) {
			if (userEntity.getUserId()==Constants.shortNum) {
				hv.cb_choose_at_member.setEnabled(false);
				isContain=false;
			}else {
				hv.cb_choose_at_member.setEnabled(true);
			}
		}
		boolean isFinalContain = isContain;
		if(isFinalContain){
			hv.cb_choose_at_member.setImageResource(R.mipmap.iv_checked);
		}
		else{
			hv.cb_choose_at_member.setImageResource(R.mipmap.iv_no_checked);
		}
		
		final HolderView holderView=hv;
		hv.cb_choose_at_member.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Membership is recomputed at click time rather than taken from the bind, since
				// selectedList may have changed after this row was drawn.
				boolean isContain=false;
				for (UserEntity ue : selectedList) {
					if (ue.getUserId()==userEntity.getUserId()) {
						isContain=true;
						break;
					}
				}
				if (!isSelectTipReceiver) {
					if (userEntity.getUserId()==Constants.shortNum) {
						isContain=false;
					}
				}
				
				if(!isContain){
					Log.i("jdoe", "setOnClickListener0 selectedList.size="+selectedList.size());
					// A matching id can exist here only for the Constants.shortNum row outside
					// select mode, where the test above forced false. In that case the entry is
					// replaced in place and the icon is left alone; otherwise the user is appended
					// and the row shows checked.
					boolean isEdit=false;
					for (int i=0;i<selectedList.size();i++) {
						if (selectedList.get(i).getUserId()==userEntity.getUserId()) {
							selectedList.set(i, userEntity);
							isEdit=true;
							break;
						}
					}
					if (!isEdit) {
						holderView.cb_choose_at_member.setImageResource(R.mipmap.iv_checked);
						selectedList.add(userEntity);
						Log.i("jdoe", "setOnClickListener1 selectedList.size="+selectedList.size());
					}
					
				}else{
					Log.i("jdoe", "setOnClickListener2");
					holderView.cb_choose_at_member.setImageResource(R.mipmap.iv_no_checked);
					for (int i=0;i<selectedList.size();i++) {
						if (selectedList.get(i).getUserId()==userEntity.getUserId()) {
							selectedList.remove(i);
							break;
						}
					}
				}
			}
		});
		return convertView;
	}

	public List<UserEntity> getSelectedList(){
		return selectedList;
	}
}
