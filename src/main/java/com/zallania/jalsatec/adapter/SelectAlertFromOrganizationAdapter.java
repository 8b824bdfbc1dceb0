/*
 * Shows an alert-type tree as indented, check-box rows in a list, and records which alert types
 * are picked. The caller's tree is flattened into treeNodes under a "select all" row, and rows are
 * expanded or collapsed by inserting or removing their descendants. Ticking boxes writes lowercase
 * keys into the shared selectMap and adds or removes matching AlertEntity objects in the static
 * CreateGroupMainActivity.alertEntities list. Sound and send types for directory rows come from
 * two per-adapter cache maps, which this class and MySelectAlertTypeDialog both receive. After
 * every change the adapter calls notifyDataSetChanged so that counts and parent check boxes are
 * redrawn from these maps.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.AlertPlayClickListener;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.TreeNode;
import com.zallania.jalsatec.activity.creategroup.CreateGroupMainActivity;
import com.zallania.jalsatec.dialog.MySelectAlertTypeDialog;
import com.zallania.jalsatec.dialog.MySelectAlertTypeDialog.Builder;
import com.zallania.jalsatec.entity.AlertEntity;
import com.zallania.log.MyLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectAlertFromOrganizationAdapter extends BaseAdapter {
	/**
	 * Flat list in display order: the rows that follow a directory row and have a greater level
	 * are its visible descendants, and they end at the first row whose level is the same or lower.
	 * Expanding and collapsing rely on this order.
	 */
	List<TreeNode> treeNodes;
	Context context;
	/**
	 * Shared with the caller and changed in place. Keys are the lowercased, trimmed "father:title"
	 * of a leaf, or the bare title of a directory with no children. Values are always "", so only
	 * the presence of a key counts as selected.
	 */
	HashMap<String, String> selectMap;
	/**
	 * Read only here, to seed a directory's sound type from the key of its first child that is
	 * found in this map.
	 */
	HashMap<String, Byte> selectAudioTypeMap;
	View shouPopView;
	
	/**
	 * Per-adapter cache of sound types, keyed by a directory's lowercased, trimmed title. getView
	 * fills it on first draw, and the same map is handed to the dialog.
	 */
	HashMap<String,Byte>crisisAudioTypeMap=new HashMap<String,Byte>();
	/**
	 * Send types keyed like the sound cache; getAlertSendType reads it and the dialog receives it.
	 */
	HashMap<String, Byte>crisisAlertSendTypeMap=new HashMap<>();
	String[] alertSoundStrings;//alert声音的原字符串
	/**
	 * Indexed directly by the sound-type byte when a directory row is drawn.
	 */
	String[] alertSoundTypeStrArray;//alert声音的分类名称

	/**
	 * Vertical padding taken from the first inflated row, so the padding stays the same while
	 * indentation changes.
	 */
	int paddingtop = 0;

	public SelectAlertFromOrganizationAdapter(Context context, List<TreeNode> treeNodes, HashMap<String, String> selectedMap,HashMap<String, Byte> selectAudioTypeMap, View shouPopView) {
		this.context = context;
		this.selectMap = selectedMap;
		this.shouPopView = shouPopView;
		alertSoundStrings=context.getResources().getStringArray(R.array.alert_sound);
		alertSoundTypeStrArray=context.getResources().getStringArray(R.array.alert_sound_types);
		this.selectAudioTypeMap=selectAudioTypeMap;
		
		
		// Wraps a non-empty tree in a synthetic "select all" directory whose children are the
		// top-level nodes. Those nodes also follow it in the list, because it starts out expanded.
		if(treeNodes.size() > 0){
			String selectAllString = context.getString(R.string.emergency_str299);
			TreeNode parentNode = new TreeNode(selectAllString);
			// Level -1 makes the indentation -1*40+40 = 0 for this row.
			parentNode.setLevel(-1);
			parentNode.setSelectAllNode(true);
			parentNode.setExpanded(true);
			parentNode.setIsDirectory(true);
			parentNode.setHasChild(true);
			parentNode.getChildNodes().addAll(treeNodes);
			this.treeNodes = new ArrayList<TreeNode>();
			this.treeNodes.add(parentNode);
			this.treeNodes.addAll(treeNodes);
		}else{
			// An empty list is used as it is, so no "select all" row appears.
			this.treeNodes = treeNodes;
		}
	}

	@Override
	public int getCount() {
		// Returns 0 for a null list instead of throwing.
		if (treeNodes == null) {
			return 0;
		} else {
			return treeNodes.size();
		}
	}

	@Override
	public Object getItem(int position) {
		// Rows are looked up by position in treeNodes inside getView, so these two lookups return
		// fixed values.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Standard holder reuse: views are found once per inflated row, and recycled rows get them
		// back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.select_alert_from_org_adapter_item,null);
			holder = new ViewHolder();
			holder.tv_alert_Type = (TextView) convertView.findViewById(R.id.tv_alert_type);
			holder.tv_audio_type=(TextView) convertView.findViewById(R.id.tv_audio_type);
			holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.lay_adapter_item = (RelativeLayout) convertView.findViewById(R.id.lay_adapter_item);
			holder.lay_select_sound=(LinearLayout) convertView.findViewById(R.id.lay_select_sound);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.iv_edit_sound=(ImageView) convertView.findViewById(R.id.iv_edit_sound);
			holder.tv_alert_send_type=(TextView) convertView.findViewById(R.id.tv_alert_send_type);
			convertView.setTag(holder);
			paddingtop = holder.lay_adapter_item.getPaddingTop();
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A recycled row may still show the edit icon from a directory row, so it is hidden first
		// and shown again only for directory rows that are not "select all".
		holder.iv_edit_sound.setVisibility(View.GONE);
		
		final TreeNode node = treeNodes.get(position);
		// Indent is level*40+40 pixels; a level 1 row gets 80.
		holder.lay_adapter_item.setPadding(node.getLevel() * 40 + 40,paddingtop, 0, paddingtop);
		holder.tv_alert_Type.setText(node.getTitle());
		if (node.getIsDirectory()) {
			if(node.isSelectAllNode()){
				holder.tv_count.setVisibility(View.GONE);
				holder.tv_alert_send_type.setVisibility(View.GONE);
			}else{
				holder.tv_count.setText("");
				holder.tv_count.setVisibility(View.VISIBLE);
				holder.tv_alert_send_type.setVisibility(View.VISIBLE);
			}
			
			// The box is set checked first, and isChoosedAllNodes clears it if any leaf it visits
			// is not in selectMap.
			if(node.getChildNodes() != null && node.getChildNodes().size() > 0){
				holder.checkBox.setChecked(true);
				// Counts only the selected leaves directly under this node: results from nested
				// directories are not added, but their unselected leaves can still clear the box.
				int totalCount = isChoosedAllNodes(node, holder.checkBox);
				if(totalCount > 0){
					holder.tv_count.setText(totalCount + "");
				}else{
					holder.tv_count.setText("");
				}
			}else{
				// A childless directory uses its bare title as the key, the same key that
				// chooseAllNodes stores for it.
				String mapKey = node.getTitle().trim().toLowerCase().trim();
				if (selectMap.get(mapKey) != null) {
					holder.checkBox.setChecked(true);
				} else {
					holder.checkBox.setChecked(false);
				}
			}

			if(node.isSelectAllNode()){
				holder.lay_select_sound.setVisibility(View.GONE);
			}else{
				holder.iv_edit_sound.setVisibility(View.VISIBLE);
				
				holder.lay_select_sound.setVisibility(View.VISIBLE);
				byte soundType=0;
				try {
					// Uses the cached sound type if there is one. Otherwise it is resolved once
					// and stored, so later redraws and the dialog see the same value.
					if(crisisAudioTypeMap.get(""+node.getTitle().trim().toLowerCase())!=null)
						soundType=crisisAudioTypeMap.get(""+node.getTitle().trim().toLowerCase());
					else {
						// For example, for a directory "Fire" with children "Drill" and "Real",
						// the type stored under "fire:drill" is taken if present, then the one
						// under "fire:real". If neither is stored, the type is 1.
						if(node.getChildNodes().size()>0){
							boolean ifhasvalue=false;//是否从map中找到了数据
							//首先获取子标题的声音类型
							for(int i=0;i<node.getChildNodes().size();i++){
								TreeNode child=node.getChildNodes().get(i);
								String title=child.getFatherName()+":"+child.getTitle();
								if(selectAudioTypeMap.get(title.trim().toLowerCase().trim()) !=null){
									ifhasvalue=true;
									soundType=selectAudioTypeMap.get(title.trim().toLowerCase().trim());
									break;
								}
							}
							//如果没找到，则给当前类型设置默认值
							if(ifhasvalue){
								crisisAudioTypeMap.put(""+node.getTitle().trim().toLowerCase(), soundType);
							}else{
								crisisAudioTypeMap.put(""+node.getTitle().trim().toLowerCase(), (byte)1);
								soundType=1;
							}
						}else {
							// A directory with no children looks up its own title in
							// selectAudioTypeMap and falls back to 1 in the same way.
							String title=node.getTitle();
							if(selectAudioTypeMap.get(title.trim().toLowerCase().trim()) !=null){
								soundType=selectAudioTypeMap.get(title.trim().toLowerCase().trim());
								crisisAudioTypeMap.put(""+node.getTitle().trim().toLowerCase(), soundType);
							}else {
								crisisAudioTypeMap.put(""+node.getTitle().trim().toLowerCase(), (byte)1);
								soundType=1;
							}
						}
					}
				} catch (Exception e) {
				}
				
				byte sendType = 0;
				try {
					// Any exception from the lookup gives send type 0.
					sendType=getAlertSendType(node, crisisAlertSendTypeMap);
				} catch (Exception e) {
					sendType =0;
				}
				// Only send type 1 picks the second label; 0 and every other value show the first.
				if(sendType==0){
					holder.tv_alert_send_type.setText(R.string.selectAlertSoundTypeDialog_str2);
				}else if (sendType==1) {
					holder.tv_alert_send_type.setText(R.string.selectAlertSoundTypeDialog_str3);
				}else {
					holder.tv_alert_send_type.setText(R.string.selectAlertSoundTypeDialog_str2);
				}
				// Types past the end of the array show a generic fallback text instead of a type
				// name.
				if(alertSoundTypeStrArray!=null && soundType<=alertSoundTypeStrArray.length-1){
					holder.tv_audio_type.setText(""+alertSoundTypeStrArray[soundType]);
				}else {
					holder.tv_audio_type.setText(R.string.notice_str177);
				}
			}
		} else {
			// Leaf rows hide the sound, count and send-type views and show only the check state
			// for their "father:title" key.
			holder.lay_select_sound.setVisibility(View.GONE);
			holder.tv_count.setVisibility(View.GONE);
			holder.tv_alert_send_type.setVisibility(View.GONE);
			String title = node.getFatherName()+":"+node.getTitle();
			if (selectMap.get(title.toLowerCase().trim()) != null) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}
		}

		if (node.getIsDirectory() && !node.isExpanded()) {
			holder.icon.setImageResource(R.drawable.up_arraw);
			if(node.getChildNodes().size() > 0){
				holder.icon.setVisibility(View.VISIBLE);
			}else{
				holder.icon.setVisibility(View.GONE);
			}
			
		} else if (node.getIsDirectory() && node.isExpanded()) {
			holder.icon.setImageResource(R.drawable.down_arraw);
			if(node.getChildNodes().size() > 0){
				holder.icon.setVisibility(View.VISIBLE);
			}else{
				holder.icon.setVisibility(View.GONE);
			}
		} else if (!node.getIsDirectory()) {
			// INVISIBLE rather than GONE keeps the icon's space, so leaf titles line up with
			// directory titles.
			holder.icon.setVisibility(View.INVISIBLE);
		}
		

		holder.lay_adapter_item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks on a leaf row do nothing; only directory rows toggle.
				if (node.getIsDirectory()) {
					if (node.isExpanded()) {
						node.setExpanded(false);
						List<TreeNode> removeTreeNodes = new ArrayList<TreeNode>();
						// For example, collapsing a level 0 row at position 2 removes rows 3, 4,
						// ... while their level is above 0. Each removed row is marked collapsed,
						// so expanding it again shows only its direct children.
						for (int i = position + 1; i < treeNodes.size(); i++) {
							if (node.getLevel() < treeNodes.get(i).getLevel()) {
								treeNodes.get(i).setExpanded(false);
								removeTreeNodes.add(treeNodes.get(i));
							} else {
								break;
							}
						}
						treeNodes.removeAll(removeTreeNodes);
						SelectAlertFromOrganizationAdapter.this.notifyDataSetChanged();
					} else {
						node.setExpanded(true);
						// This pairwise swap loop leaves the children in descending title order,
						// and the child list itself is reordered. Titles that compare equal are
						// not swapped.
						for(int i = 0; i < node.getChildNodes().size(); i++){
							for(int j = 0; j < node.getChildNodes().size(); j++){
								if(node.getChildNodes().get(i).getTitle().compareTo(node.getChildNodes().get(j).getTitle()) > 0){
									TreeNode treeNode = node.getChildNodes().get(j);
									node.getChildNodes().set(j, node.getChildNodes().get(i));
									node.getChildNodes().set(i, treeNode);
								}
							}
						}
						// Inserting each child at position+1 puts every later child above the
						// earlier ones, so [c, b, a] is shown as a, b, c.
						for (TreeNode trNode : node.getChildNodes()) {
							trNode.setExpanded(false);
							treeNodes.add(position + 1, trNode);
						}
						SelectAlertFromOrganizationAdapter.this.notifyDataSetChanged();
					}
				} 
			}
		});
		
		
		//点击编辑声音
		holder.iv_edit_sound.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog gets the node, both cache maps and this adapter.
				MySelectAlertTypeDialog.Builder builder = new Builder(context);
				builder.setTitle(R.string.SelectAlertFromOrganizationActivity_str2);
				MySelectAlertTypeDialog dialog = builder.create(node, crisisAudioTypeMap,SelectAlertFromOrganizationAdapter.this,crisisAlertSendTypeMap);
				dialog.setOnDismissListener(new OnDismissListener() {
	    			@Override
	    			public void onDismiss(DialogInterface dialog) {
	    				
	    				// When the dialog closes, any clip still playing is stopped and the shared
	    				// current position is set to -1.
	    				if(AlertPlayClickListener.isPlaying && AlertPlayClickListener.isPlaying){
	    					if (AlertPlayClickListener.currentPlayListener != null) {  
	    			            AlertPlayClickListener.currentPlayListener.stopPlayRecord();  
	    			            // 将现在播放的Id置为-1
	    			            AlertPlayClickListener.currentPosition = -1; 
	    			        } 
	    				}
	    				
	    			}
	    		});
				dialog.show();
			}
		});
		
		// The audio-type label opens the same dialog as the edit icon.
		holder.tv_audio_type.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MySelectAlertTypeDialog.Builder builder = new Builder(context);
				builder.setTitle(R.string.SelectAlertFromOrganizationActivity_str2);
				MySelectAlertTypeDialog dialog = builder.create(node, crisisAudioTypeMap,SelectAlertFromOrganizationAdapter.this,
						crisisAlertSendTypeMap);
				dialog.setOnDismissListener(new OnDismissListener() {
	    			@Override
	    			public void onDismiss(DialogInterface dialog) {
	    				
	    				if(AlertPlayClickListener.isPlaying && AlertPlayClickListener.isPlaying){
	    					if (AlertPlayClickListener.currentPlayListener != null) {  
	    			            AlertPlayClickListener.currentPlayListener.stopPlayRecord();  
	    			            // 将现在播放的Id置为-1
	    			            AlertPlayClickListener.currentPosition = -1; 
	    			        } 
	    				}
	    				
	    			}
	    		});
				dialog.show();
				
			}
		});
		

		// The CheckBox has already toggled before onClick runs, so isChecked() gives the new
		// state.
		holder.checkBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (node.getIsDirectory()) {
					// "Select all" applies the choose or release pass to each top-level node. An
					// exception stops the loop partway and is swallowed.
					if(node.isSelectAllNode()){
						try{
							for(int i= 0; i < node.getChildNodes().size(); i++){
								if (holder.checkBox.isChecked()) {
									chooseAllNodes(node.getChildNodes().get(i));
								} else {
									releaseAllNodes(node.getChildNodes().get(i));
								}
							}
						}catch(Exception e){
							
						}
					}else{
						if (holder.checkBox.isChecked()) {
							chooseAllNodes(node);
						} else {
							releaseAllNodes(node);
						}
					}
				} else {
					// Leaf keys join the father name and title with ":", lowercased and trimmed
					// when stored.
					String alertTypeString = node.getFatherName()+":"+node.getTitle();
					if (!holder.checkBox.isChecked()) {
						selectMap.remove(alertTypeString.trim().toLowerCase());
						try {
							// Only the first entity whose alert type matches, ignoring case and
							// spaces, is removed.
							for (int i = 0; i < CreateGroupMainActivity.alertEntities.size(); i++) {
								AlertEntity entity = CreateGroupMainActivity.alertEntities.get(i);
								if(entity.getAlertType().trim().toLowerCase().equals(alertTypeString.trim().toLowerCase())){
									CreateGroupMainActivity.alertEntities.remove(i);
									break;
								}
							}
						} catch (Exception e) {
						}
						
					} else {
						// An entity is added only if none with this alert type exists yet. Its
						// sound type falls back to "1" and its send type to 0 when the caches have
						// no entry under the leaf's key.
						selectMap.put(alertTypeString.trim().toLowerCase(), "");
						try {
							boolean isContainAlert=false;//是否包含当前的alert类型
							for (int i = 0; i < CreateGroupMainActivity.alertEntities.size(); i++) {
								AlertEntity entity = CreateGroupMainActivity.alertEntities.get(i);
								if(entity.getAlertType().trim().toLowerCase().equals(alertTypeString.trim().toLowerCase())){
									isContainAlert=true;
									break;
								}
							}
							if(!isContainAlert){
								AlertEntity entity=new AlertEntity();
								entity.setAlertType(alertTypeString);
								Byte soundType=crisisAudioTypeMap.get(alertTypeString.trim().toLowerCase());
								Byte sendType=crisisAlertSendTypeMap.get(alertTypeString.trim().toLowerCase());
								if(soundType!=null){
									entity.setAlertSoundType(soundType+"");
								}else{
									entity.setAlertSoundType(1+"");
								}
								if (sendType!=null) {
									entity.setAlertSendType(sendType);
								}else {
									entity.setAlertSendType((byte)0);
								}
								CreateGroupMainActivity.alertEntities.add(entity);
								
							}
						} catch (Exception e) {
						}
					}
				}

				// A full redraw is needed so parent counts and parent check boxes follow the new
				// selection.
				SelectAlertFromOrganizationAdapter.this.notifyDataSetChanged();
			}
		});

		return convertView;
	}
	
	/**
	 * @return <p>获取当前节点包含的选择节点的个数</p>
	 * */
	public int isChoosedAllNodes(TreeNode node, CheckBox checkBox) {
		// Needs the caller to set checkBox checked first; the box can only be cleared here.
		int count = 0;
		for (int i = 0; i < node.getChildNodes().size(); i++) {
			
			TreeNode subtreenode = node.getChildNodes().get(i);
			if (subtreenode.getIsDirectory()) {
				isChoosedAllNodes(subtreenode, checkBox);
			} else {
				String alertTypeString = subtreenode.getFatherName()+":"+subtreenode.getTitle();
				if (selectMap.get(alertTypeString.trim().toLowerCase()) == null) {
					checkBox.setChecked(false);
				} else {
					count = count + 1;
				}
			}
		}
		
		return count;
	}
	

	/**
	 * Selects every leaf under a directory with children, or a childless directory by its bare
	 * title. A node that is not a directory is left unchanged.
	 */
	public void chooseAllNodes(TreeNode node) {
		if (node.getIsDirectory() && node.getChildNodes() != null && node.getChildNodes().size() > 0) {
			for (int i = 0; i < node.getChildNodes().size(); i++) {
				TreeNode subtreenode = node.getChildNodes().get(i);
				if (subtreenode.getIsDirectory()) {
					chooseAllNodes(subtreenode);
				} else {
					String alertTypeString = subtreenode.getFatherName()+":"+subtreenode.getTitle();
					selectMap.put(alertTypeString.trim().toLowerCase(), "");
					try {
						boolean isContainAlert=false;//是否包含当前的alert类型
						for (int h = 0; h < CreateGroupMainActivity.alertEntities.size(); h++) {
							AlertEntity entity = CreateGroupMainActivity.alertEntities.get(h);
							if(entity.getAlertType().trim().toLowerCase().equals(alertTypeString.trim().toLowerCase())){
								isContainAlert=true;
								break;
							}
						}
						if(!isContainAlert){
							AlertEntity entity=new AlertEntity();
							entity.setAlertType(alertTypeString);
							Byte soundType=crisisAudioTypeMap.get(alertTypeString.trim().toLowerCase());
							if(soundType!=null){
								entity.setAlertSoundType(soundType+"");
							}else{
								entity.setAlertSoundType(1+"");
							}
							Byte alertSendType=crisisAlertSendTypeMap.get(alertTypeString.trim().toLowerCase());
							if (alertSendType!=null) {
								entity.setAlertSendType(alertSendType);
							}else {
								entity.setAlertSendType((byte)0);
							}
							CreateGroupMainActivity.alertEntities.add(entity);
							
						}
					} catch (Exception e) {
					}
				}
			}
		} else if (node.getIsDirectory()) {
			// A childless directory is stored under its bare title, with no ":" part.
			String alertTypeString = node.getTitle();
			selectMap.put(alertTypeString.trim().toLowerCase(), "");
			try {
				boolean isContainAlert=false;//是否包含当前的alert类型
				for (int i = 0; i < CreateGroupMainActivity.alertEntities.size(); i++) {
					AlertEntity entity = CreateGroupMainActivity.alertEntities.get(i);
					if(entity.getAlertType().trim().toLowerCase().equals(alertTypeString.trim().toLowerCase())){
						isContainAlert=true;
						break;
					}
				}
				if(!isContainAlert){
					AlertEntity entity=new AlertEntity();
					entity.setAlertType(alertTypeString);
					Byte soundType=crisisAudioTypeMap.get(alertTypeString.trim().toLowerCase());
					Byte alertSendType=crisisAlertSendTypeMap.get(alertTypeString.trim().toLowerCase());
					if(soundType!=null){
						entity.setAlertSoundType(soundType+"");
					}else{
						entity.setAlertSoundType(1+"");
					}
					if (alertSendType!=null) {
						entity.setAlertSendType(alertSendType);
					}else {
						entity.setAlertSendType((byte)0);
					}
					CreateGroupMainActivity.alertEntities.add(entity);
					
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Undoes chooseAllNodes using the same keys: entries are removed from selectMap, and for each
	 * key the first matching entity is removed.
	 */
	public void releaseAllNodes(TreeNode node) {
		if (node.getIsDirectory() && node.getChildNodes() != null && node.getChildNodes().size() > 0) {
			for (int i = 0; i < node.getChildNodes().size(); i++) {
				TreeNode subtreenode = node.getChildNodes().get(i);
				if (subtreenode.getIsDirectory()) {
					releaseAllNodes(subtreenode);
				} else {
					String alertTypeString = subtreenode.getFatherName()+":"+subtreenode.getTitle();
					selectMap.remove(alertTypeString.trim().toLowerCase());
					try {
						for (int z = 0; z < CreateGroupMainActivity.alertEntities.size(); z++) {
							AlertEntity entity = CreateGroupMainActivity.alertEntities.get(z);
							if(entity.getAlertType().trim().toLowerCase().equals(alertTypeString.trim().toLowerCase())){
								// Breaking right after remove(z) keeps the loop from skipping the
								// element that shifted into slot z.
								CreateGroupMainActivity.alertEntities.remove(z);
								break;
							}
						}
					} catch (Exception e) {
					}
					
				}
			}
		} else if (node.getIsDirectory()) {
			String alertTypeString = node.getTitle();
			selectMap.remove(alertTypeString.trim().toLowerCase());
			try {
				for (int i = 0; i < CreateGroupMainActivity.alertEntities.size(); i++) {
					AlertEntity entity = CreateGroupMainActivity.alertEntities.get(i);
					if(entity.getAlertType().trim().toLowerCase().equals(alertTypeString.trim().toLowerCase())){
						CreateGroupMainActivity.alertEntities.remove(i);
						break;
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Holds the row's child views once per inflated row so getView does not look them up again.
	 */
	class ViewHolder {
		TextView tv_alert_Type;
		TextView tv_audio_type;//alert声音的类型
		TextView tv_alert_send_type;//alert发送声音的方式
		
		TextView tv_count;
		CheckBox checkBox;
		ImageView icon;
		RelativeLayout lay_adapter_item;
		LinearLayout lay_select_sound;
		ImageView iv_edit_sound;//声音编辑按钮
	}
	
	/**获取Alert的发送类型**/
	public byte getAlertSendType(TreeNode node,HashMap<String,Byte> soundType){
		// Tries the entity list first, then the send-type map passed in, and falls back to 0. Any
		// exception at a stage skips to the next stage.
		byte alertSendType=0; //定义存储的变量
		// For a directory with children, the first entity whose type has text after its first ":"
		// and whose part before it matches the node title wins. For example, "Fire:Drill" matches
		// node "fire", while "Fire:" is skipped.
		if (node.getChildNodes()!=null & node.getChildNodes().size()>0) {
			try {
				for(int i=0;i<CreateGroupMainActivity.alertEntities.size();i++){
					AlertEntity entitya=CreateGroupMainActivity.alertEntities.get(i);
					String alertTypea=entitya.getAlertType();
					if(alertTypea.contains(":") && alertTypea.indexOf(":")<alertTypea.length()-1){
						String parentTitlea=alertTypea.substring(0,alertTypea.indexOf(":"));
						String childTitle=alertTypea.substring(alertTypea.indexOf(":")+1);
						if(parentTitlea.trim().toLowerCase().equals(node.getTitle().trim().toLowerCase())){
							alertSendType=entitya.getAlertSendType();
							MyLog.write("devuser", "alertSendType-1="+alertSendType);
							return alertSendType;
						}
					}
				}
			} catch (Exception e) {
			}
		}
		else {
			// Without children, the entity's whole alert type must equal the node title.
			try {
				for (int i = 0; i < CreateGroupMainActivity.alertEntities.size(); i++) {
					AlertEntity entity = CreateGroupMainActivity.alertEntities.get(i);
					if(entity.getAlertType().trim().toLowerCase().equals(node.getTitle().trim().toLowerCase()+"")){
						alertSendType=entity.getAlertSendType();
						MyLog.write("devuser", "alertSendType0="+alertSendType);
						return alertSendType;
					}
				}
			} catch (Exception e) {
			}
		}
		// Next it checks each "title:child" key in the map in child order and returns the first
		// value found, then the node's bare title.
		try {
			if (node.getChildNodes() != null & node.getChildNodes().size()>0) {
				for(int j=0;j<node.getChildNodes().size();j++){
					TreeNode subTreeNode=node.getChildNodes().get(j);
					String title=node.getTitle()+":"+subTreeNode.getTitle();
					Byte soundType2=soundType.get(title.trim().toLowerCase());
					MyLog.write("devuser", "alertSendType1="+soundType2);
					if(soundType2!=null){
						return soundType2;
					}
					
				}
			}
			Byte soundType1=soundType.get(node.getTitle().trim().toLowerCase());
			MyLog.write("devuser", "alertSendType2="+soundType1);
			if(soundType1!=null){
				return soundType1;
			}
		} catch (Exception e) {
		}
		MyLog.write("devuser", "alertSendType3="+alertSendType);
		// Reached only when every stage found nothing or threw.
		return alertSendType;
	}
}
