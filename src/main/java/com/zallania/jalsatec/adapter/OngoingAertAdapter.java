/*
 * Renders a mixed list of alert and panic records as selectable rows. Each row shows a type,
 * sender, send time, a radio-style mark and, when allowed, a checklist or chat icon. getView first
 * casts an item to AlertEntity and, if that throws, handles it as a Panic in the catch block. The
 * chosen item lives in the static OngoingAlertActivity.selectAlert and selectPanic fields; each
 * click sets one of them, nulls the other, reports through ClickListener and redraws the whole
 * list. isExitChecklist finds whether an alert type has a checklist by searching the role tree,
 * and the result is cached per lowercase type.
 */
package com.zallania.jalsatec.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.DisastersActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.ReadXML;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.TreeNode;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.OngoingAlertActivity;
import com.zallania.jalsatec.entity.AlertEntity;
import com.zallania.jalsatec.entity.Panic;
import com.zallania.jalsatec.utils.Constants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

//组内爆料 告警选择
public class OngoingAertAdapter extends BaseAdapter {

	/**
	 * Holds AlertEntity and Panic objects together; getView tells them apart only by casting, so
	 * the alert branch must stay first and the panic branch in its catch.
	 */
	List<Serializable> serializables;
	
	Context mContext;
	boolean isManage=false;//是否是管理员 爆料 选中按钮才能显示
	boolean isCircle=false;//是否是大圈组 大圈组不显示聊天
	boolean isNeedPrivateChat=true;//是否需要显示单聊

	/**
	 * Values are "1" when the lowercase alert type has a checklist and "0" when not; entries are
	 * only cleared in the constructor, so once a type's result is computed it is kept for the
	 * adapter's life.
	 */
	Map<String,String> checklistAlert=new HashMap<String,String>();//临时存储，因为getView经常重画，如果一直去查checklist影响很大
	/**
	 * Callbacks fired from row clicks after the shared selection has been updated: selectAlertItem
	 * or selectPanicItem on a new choice, clearSelectItem when the chosen row is tapped again.
	 */
	public  interface  ClickListener{
		  public  void  selectAlertItem(AlertEntity alertEntity);
		public  void  selectPanicItem(Panic panic);

		public  void  clearSelectItem();

	}
	ClickListener  clickListener;
	/**
	 * The list is kept by reference, so the caller's later changes appear after
	 * notifyDataSetChanged; the listener may be null, and every callback site checks for that.
	 */
	public OngoingAertAdapter(Context mContext, List<Serializable> serializables,boolean isManage,boolean isCircle,boolean isNeedPrivateChat,ClickListener  clickListener) {
		this.mContext = mContext;
		this.serializables = serializables;
		this.isManage=isManage;
		this.isCircle=isCircle;
		this.isNeedPrivateChat=isNeedPrivateChat;
		this.clickListener=clickListener;
		checklistAlert.clear();
	}
	
	@Override
	public int getCount() {
		Log.i("devtag", "adapter12 size"+serializables.size());
		
		// An empty list wipes the shared selection, so the activity is not left holding an item
		// that is no longer shown; this runs each time the framework asks for the count.
		if(serializables.size()==0){
			OngoingAlertActivity.selectAlert=null;
			OngoingAlertActivity.selectPanic=null;
		}
		return serializables.size();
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
		HolderView holder;
		Log.i("devtag", "adapter1");
		// Rows are recycled: a new view is inflated and its children cached in a HolderView tag,
		// otherwise the cached holder is reused, so every bind below must reset any state it
		// changes.
		if(convertView == null){
			holder = new HolderView();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.ongoing_alert_adapter_item,null);
			holder.tv_alertType = (TextView) convertView.findViewById(R.id.tv_alerttype);
			holder.tv_sender = (TextView) convertView.findViewById(R.id.tv_sender);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.check_alert = (ImageView) convertView.findViewById(R.id.check_alert);
			holder.tv_alerttype_tag = (TextView) convertView.findViewById(R.id.tv_alerttype_tag);
			holder.tv_sender_tag = (TextView) convertView.findViewById(R.id.tv_sender_tag);
			holder.left_lay = (LinearLayout) convertView.findViewById(R.id.left_lay);
			holder.img_chat = (ImageView) convertView.findViewById(R.id.img_chat);
			holder.tv_new = (TextView) convertView.findViewById(R.id.tv_new);
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.alert_type_lay = (RelativeLayout) convertView.findViewById(R.id.alert_type_lay);

			Log.i("devtag", "adapter2");
			convertView.setTag(holder);
			Log.i("devtag", "adapter3");
		}else{
			Log.i("devtag", "adapter4");
			holder = (HolderView) convertView.getTag();
		}
		try{
			Log.i("devtag", "adapter5");
			// A Panic item throws ClassCastException here, which sends control to the catch block
			// that renders panic rows; any other failure in this block, such as a null alert type
			// at trim, also lands there.
			final   AlertEntity alertEntity = (AlertEntity) serializables.get(position);
			holder.tv_alertType.setText(alertEntity.getAlertType().trim());

			// Restores what a recycled panic row may have hidden: the type text and layout, and
			// the unread badge, which alert rows never show.
			holder.tv_alertType.setVisibility(View.VISIBLE);
			holder.tv_new.setVisibility(View.GONE);
			holder.iv_icon.setImageResource(R.mipmap.alert_red);
			holder.alert_type_lay.setVisibility(View.VISIBLE);

			// Falls back to the sender id when the name is null or empty.
			String  senderName=alertEntity.getSenderName();
			if(senderName==null||senderName.equals("")){
				senderName=alertEntity.getSenderId();
			}
			Log.i("devtag", "adapter6");
			Log.i("devtag", "adapter7");
			// The resource label is wrapped in a fixed dark font colour, followed by the trimmed
			// name, and parsed with Html.fromHtml.
			String str5 = "<font color='"+"#343639"+"'>"+mContext.getString(R.string.OngoingAlertAdapter_str2)+"</font>"+" "+senderName.trim();
			holder.tv_sender.setText(Html.fromHtml(str5));
			holder.tv_time.setText(LastSmart(alertEntity.getAlertTime()));

			// The mark follows the shared selection, matched by alert id.
			if(OngoingAlertActivity.selectAlert!=null&&OngoingAlertActivity.selectAlert.getAlertId()==alertEntity.getAlertId()){//选择了当前alert
				holder.check_alert.setImageResource(R.mipmap.radio_btn_check);
			}else{
				holder.check_alert.setImageResource(R.mipmap.radio_btn_no_check);
			}
			Log.i("devtag", "adapter8");
			holder.tv_alerttype_tag.setVisibility(View.VISIBLE);
			holder.tv_sender_tag.setVisibility(View.GONE);
			holder.check_alert.setVisibility(View.VISIBLE);
			// The chat icon starts hidden, holding the checklist image; it is shown further down
			// only when the alert type has a checklist.
			holder.img_chat.setVisibility(View.GONE);
			holder.img_chat.setImageResource(R.mipmap.checklist_icon);
			// When Constants.softClientType is 2, alert rows get no selection mark, whatever
			// isManage says.
			if(Constants.softClientType==2){
				holder.check_alert.setVisibility(View.GONE);
			}
			boolean exitChecklist=false;
			//加入biz权限控制
			try{
				// The checklist is looked up only in business mode, when the joined
				// bizGroupId+bizDomainId string is non-empty and equals the current group's vip
				// code id as text, e.g. "12"+"3" matches a vip code id of 123; any exception here,
				// such as a null ChatActivity.groupEntity, leaves exitChecklist false.
				if(BusinessMainActivity.hasBusiness){
					if(!(Constants.bizGroupId+Constants.bizDomainId).equals("")){
						if((Constants.bizGroupId+Constants.bizDomainId).equals(""+ ChatActivity.groupEntity.getVip_code_id())){
							List<TreeNode> list = new ArrayList<TreeNode>();

							// Copies the shared role tree into a local list before searching it.
							list.addAll(ReadXML.checklistRoleTreeNodes);//roletree的

							// A cached "1" or "0" skips the tree search; a miss runs
							// isExitChecklist once and records the result under the lowercase
							// type.
							String  exist=checklistAlert.get(alertEntity.getAlertType().toLowerCase());

							if(exist!=null){
								exitChecklist=exist.equals("1");//1表示有checlist
							}else{
								exitChecklist=isExitChecklist(list,alertEntity.getAlertType());
								if(exitChecklist){
									checklistAlert.put(alertEntity.getAlertType().toLowerCase(),"1");
								}else{
									checklistAlert.put(alertEntity.getAlertType().toLowerCase(),"0");
								}
							}
						}
					}
				}
				Log.i("devtag", "isExitChecklist="+exitChecklist);
			}catch (Exception  e){
				Log.i("devtag", "isExitChecklist error");
			}


			// Tapping the checklist icon opens DisastersActivity with this alert's type as the
			// "alertType" extra.
			if(exitChecklist){

				holder.img_chat.setImageResource(R.mipmap.checklist_icon);
				holder.img_chat.setVisibility(View.VISIBLE);
		    //checklist click
		    holder.img_chat.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(alertEntity!=null) {
						Intent intent = new Intent(Constants.mContext, DisastersActivity.class);
						intent.putExtra("alertType", alertEntity.getAlertType());
						mContext.startActivity(intent);
					}
				}
			});

			}
			
		    
		    // A final copy of the holder is captured by the listener; the listener is replaced on
		    // every bind, so a recycled row always acts on the item it now shows.
		    final HolderView holderView=holder;
		    holder.check_alert.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the already selected alert clears both shared fields and reports
					// clearSelectItem; tapping any other alert selects it, drops any selected
					// panic and reports selectAlertItem.
					if(OngoingAlertActivity.selectAlert!=null && OngoingAlertActivity.selectAlert.getAlertId()==alertEntity.getAlertId()){
						OngoingAlertActivity.selectAlert=null;
						OngoingAlertActivity.selectPanic=null;
						if(clickListener!=null){
							clickListener.clearSelectItem();
						}
						holderView.check_alert.setImageResource(R.mipmap.radio_btn_no_check);
					}else{
						OngoingAlertActivity.selectAlert=alertEntity;
						OngoingAlertActivity.selectPanic=null;
						holderView.check_alert.setImageResource(R.mipmap.radio_btn_check);
						if(clickListener!=null){
							clickListener.selectAlertItem(alertEntity);
						}
					}
					// Redrawing is what unchecks the previously selected row elsewhere in the
					// list, since only this row's image is set directly.
					notifyDataSetChanged();
				}
			});
			Log.i("devtag", "adapter9");
			
		}catch(Exception e){
			Log.i("devtag", "adapter error="+e.toString());
			try{
				// Reached for Panic items; if this cast or anything after it fails, the empty
				// catch below leaves the row as set so far.
				final   Panic   panic = (Panic) serializables.get(position);
				// Panic rows hide the type text and layout and use the panic icon; the badge is
				// made INVISIBLE, keeping its space, until the unread count is read below.
				holder.tv_alertType.setVisibility(View.GONE);
				holder.tv_new.setVisibility(View.INVISIBLE);
				holder.iv_icon.setImageResource(R.mipmap.panic_red);
				holder.alert_type_lay.setVisibility(View.GONE);
				
				// With no user name, the user id is shown in its place.
				String  panciName=panic.getUserName();
				if(panciName==null||panciName.equals("")){
					String str5 = "<font color='"+"#343639"+"'>"+mContext.getString(R.string.OngoingAlertAdapter_str2)+"</font>"+" "+panic.getUserId()+"";
					holder.tv_sender.setText(Html.fromHtml(str5));
				}else{
					String str5 = "<font color='"+"#343639"+"'>"+mContext.getString(R.string.OngoingAlertAdapter_str2)+"</font>"+" "+panciName.trim();
					holder.tv_sender.setText(Html.fromHtml(str5));
				}
				holder.tv_time.setText(LastSmart(panic.getTime()));
				
				holder.tv_alerttype_tag.setVisibility(View.GONE);
				holder.tv_sender_tag.setVisibility(View.GONE);
				
				holder.img_chat.setImageResource(R.mipmap.ongoing_activity_chat_icon);
				// No chat icon in circle groups or on the user's own panic, where the panic's user
				// id equals Constants.shortNum.
				if(isCircle){
					holder.img_chat.setVisibility(View.GONE);
				}else{
					if(panic.getUserId()==Constants.shortNum){
						holder.img_chat.setVisibility(View.GONE);
					}else{
						holder.img_chat.setVisibility(View.VISIBLE);
					}
				}
				
				if(OngoingAlertActivity.selectPanic!=null&&OngoingAlertActivity.selectPanic.getPanicId()==panic.getPanicId()){//选择了当前alert
					holder.check_alert.setImageResource(R.mipmap.radio_btn_check);
				}else{
					holder.check_alert.setImageResource(R.mipmap.radio_btn_no_check);
				}
				// Shown here, but the isManage check after both branches can hide it again.
				holder.check_alert.setVisibility(View.VISIBLE);
			    final HolderView holderView=holder;
				holder.check_alert.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Same toggle as for alerts, keyed by panic id, reporting selectPanicItem
						// on a new choice.
						if(OngoingAlertActivity.selectPanic!=null && OngoingAlertActivity.selectPanic.getPanicId()==panic.getPanicId()){
							OngoingAlertActivity.selectPanic=null;
							OngoingAlertActivity.selectAlert=null;
							holderView.check_alert.setImageResource(R.mipmap.radio_btn_no_check);
							if(clickListener!=null){
								clickListener.clearSelectItem();
							}
						}else{
							OngoingAlertActivity.selectPanic=panic;
							OngoingAlertActivity.selectAlert=null;
							holderView.check_alert.setImageResource(R.mipmap.radio_btn_check);
							if(clickListener!=null){
								clickListener.selectPanicItem(panic);
							}
						}
						notifyDataSetChanged();
					}
				});
				
				holder.img_chat.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// mContext must be an Activity, since it is cast on every tap; when
						// ChatActivity's handler exists, the panic is sent to it and this screen
						// is closed, otherwise the tap does nothing.
						Activity   act=(Activity) mContext;
						if(ChatActivity.handler!=null){
							// hand the panic over to ChatActivity's handler
							Message message = new Message();
							message.what = 21;
							message.getData().putSerializable("panic",  panic);

							ChatActivity.handler.sendMessage(message);
							act.finish();
						}
					}
				});
				
				 // Unread counts are kept per group in a private preferences file (mode 0) under
				 // "sender_" plus the user id; e.g. 5 shows "5", 150 shows "99+", and 0 or a
				 // negative value hides the badge.
				 SharedPreferences sp = mContext.getSharedPreferences("members_unread_count"+ChatActivity.groupEntity.getGroupId(), 0);
					String senderId=panic.getUserId()+"";
					int  nowCount=sp.getInt("sender_"+senderId, 0);
					Log.i("devtag", "choosechatadapter sender_"+senderId);
					if(nowCount>0&&nowCount<=99){//显示
						holder.tv_new.setText(nowCount+"");
						holder.tv_new.setVisibility(View.VISIBLE);
					}else if(nowCount>99){
						holder.tv_new.setText("99+");
						holder.tv_new.setVisibility(View.VISIBLE);
					}else{
						holder.tv_new.setText("");
						holder.tv_new.setVisibility(View.INVISIBLE);
					}
				
			}catch(Exception ex){
				
			}
			// Applies only on the catch path, so alert rows that rendered without error keep their
			// icon.
			if(isNeedPrivateChat==false){
				holder.img_chat.setVisibility(View.GONE);
			}
			
		}
		

		Log.i("devtag", "adapter10");
		
		// Runs after both branches so that, for non-managers, the selection mark is hidden on
		// every row despite any VISIBLE set above.
		if(isManage==false){
			holder.check_alert.setVisibility(View.GONE);
		}
		
		Log.i("devtag", "adapter11");
		return convertView ;
	}



	/**
	 * Caches the row's child views in its tag so a recycled row skips findViewById.
	 */
	private class HolderView{
		TextView  tv_alertType;
		TextView  tv_sender;
		TextView  tv_time;
		ImageView check_alert;
		TextView  tv_alerttype_tag;
		TextView  tv_sender_tag;
		LinearLayout left_lay;
		ImageView img_chat;
		TextView tv_new;
		ImageView iv_icon;
		RelativeLayout  alert_type_lay;
	}
	
	/**
	 * Treats lastTime as seconds since the epoch, multiplies by 1000 for Calendar, and formats it
	 * in the device's default time zone as month/day/four-digit year and 24-hour time with
	 * seconds, followed by a trailing space.
	 */
	private   String LastSmart(long lastTime)
	  {
	    Calendar localCalendar = Calendar.getInstance();
	    localCalendar.setTimeInMillis(lastTime * 1000L);
	    return new Formatter(Locale.CHINA).format("%1$tm/%1$td/%1$tY %1$tT ", new Object[] { localCalendar }).toString();
    }
	
	/**
	 * 查checklist
	 * @param list
	 * @param alertType
	 * @return
	 */
	public static boolean isExitChecklist(List<TreeNode> list,String alertType){
    	// Searches the role tree for a node title matching the alert type, ignoring case, and
    	// returns true on the first match.
    	boolean  isExitChecklist=false;

		// A type with a colon before its last character, e.g. "Fire:Kitchen", is split at the
		// first colon into parent "Fire" and child "Kitchen"; it matches when a level-0 node has a
		// child titled "fire" that itself has a child titled "kitchen", both compared trimmed.
		if(alertType.contains(":")&&alertType.indexOf(":")<alertType.length()-1){
			String  parent=alertType.substring(0,alertType.indexOf(":"));
			String  child=alertType.substring(alertType.indexOf(":")+1);
			for (int i = 0; i < list.size(); i++) {
				// Exceptions per node, such as a null title or child list, are swallowed, so that
				// node is skipped and the search goes on.
				try{
					if(list.get(i).getLevel()==0){
						TreeNode  treenode=list.get(i);
						List<TreeNode> treenodes=treenode.getChildNodes();
						for(int m=0;m<treenodes.size();m++){
							TreeNode  treenode_child=treenodes.get(m);
							if(treenode_child.getTitle().toLowerCase().trim().equals(parent.toLowerCase().trim())){//父一致
								if(child==null||child.equals("")){
									return   true;
								}
								List<TreeNode> treenodes1=treenode_child.getChildNodes();
								for(int n=0;n<treenodes1.size();n++){
									TreeNode  treenode_child1=treenodes1.get(n);
									if(treenode_child1.getTitle().toLowerCase().trim().equals(child.toLowerCase().trim())){//判断子名称是否一样
										return   true;
									}
								}

							}
						}
					}
				}catch (Exception e){}
			}
			//按完整名称再查一次
			String   parent_child=alertType.toLowerCase();//变小写
			// If no parent/child pair matches, the whole lowercase type, untrimmed, is compared
			// with the titles of level-0 nodes' direct children and of level-1 nodes in the list
			// itself.
			for (int i = 0; i < list.size(); i++) {
				try{
					if(list.get(i).getLevel()==0){

						TreeNode  treenodcheck=list.get(i);//根
						List<TreeNode> treonodesub= treenodcheck.getChildNodes();
						for(int m=0;m<treonodesub.size();m++){
							TreeNode  treonode_sub=treonodesub.get(m);
							if(treonode_sub.getTitle().toLowerCase().equals(parent_child)){
								return   true;
							}
						}

					}else  if(list.get(i).getLevel()==1){
						TreeNode  treno_sub_firstLeve_check=list.get(i);
						if(treno_sub_firstLeve_check.getTitle().toLowerCase().equals(parent_child)){//有checklist
							return   true;
						}

					}

				}catch (Exception e){}
			}

			return   false;

		}else{
			// Types without a colon, or ending in one such as "Fire:", get only that whole-type
			// comparison, so "Fire:" must equal a title like "fire:" to match.
			String  lowerType=alertType.toLowerCase();
			for (int i = 0; i < list.size(); i++) {
				try{
					if(list.get(i).getLevel()==0){//根
						TreeNode  treenodcheck=list.get(i);//根
						List<TreeNode> treonodesub= treenodcheck.getChildNodes();
						for(int m=0;m<treonodesub.size();m++){
							TreeNode  treonode_sub=treonodesub.get(m);
							if(treonode_sub.getTitle().toLowerCase().equals(lowerType)){//有checklist
								return   true;
							}
						}

					}else  if(list.get(i).getLevel()==1){
						TreeNode  treno_sub_firstLeve_check=list.get(i);
						if(treno_sub_firstLeve_check.getTitle().toLowerCase().equals(lowerType)){//有checklist
							return   true;
						}

					}
				}catch (Exception e){}
			}

		}

		// Reached only from the no-colon branch when nothing matched, so the result is false.
		return   isExitChecklist;
	}

}
