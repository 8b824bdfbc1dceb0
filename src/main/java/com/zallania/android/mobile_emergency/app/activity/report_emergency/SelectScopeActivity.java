/*
 * Lets the user choose who one report node's emergency message goes to: the default, hand-picked
 * top-level units, all units, or alert groups. All state is kept in static maps of
 * ReportEmergencyActivity, keyed by the node's trimmed father name plus its trimmed title. The
 * shared scopeType holds the current mode as "0" to "4". onCreate trims the shared department
 * tree, then initVarilad restores the node's saved mode and picks. The checkbox listeners switch
 * modes, and the title-bar button checks the pick, removes the old scope text from mapInfos and
 * saves the new mode before finishing.
 */
package com.zallania.android.mobile_emergency.app.activity.report_emergency;

import static com.zallania.android.mobile_emergency.app.activity.report_emergency.ReportEmergencyActivity.alertGroupScopeSelected;
import static com.zallania.android.mobile_emergency.app.activity.report_emergency.ReportEmergencyActivity.alertScopeSelected;
import static com.zallania.android.mobile_emergency.app.activity.report_emergency.ReportEmergencyActivity.alertScopes;
import static com.zallania.android.mobile_emergency.app.activity.report_emergency.ReportEmergencyActivity.mapInfos;
import static com.zallania.android.mobile_emergency.app.activity.report_emergency.ReportEmergencyActivity.scopeSelectedType;
import static com.zallania.android.mobile_emergency.app.activity.report_emergency.ReportEmergencyActivity.scopeType;
import static com.zallania.android.mobile_emergency.app.activity.school_contact.ReadContactXmlByPull.departMentTreeNodes;
import static com.zallania.android.mobile_emergency.app.adapter.ReportDisasterTreeNodeAdapter.editTextSelection;
import static com.zallania.android.mobile_emergency.app.adapter.ReportDisasterTreeNodeAdapter.oldAlertToInfo;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.ReadContactXmlByPull;
import com.zallania.android.mobile_emergency.app.activity.school_contact.TreeNode;
import com.zallania.android.mobile_emergency.app.adapter.ChooseAlertGroupScopeAdapter;
import com.zallania.android.mobile_emergency.app.adapter.ChooseUnitScopeAdapter;
import com.zallania.android.mobile_emergency.app.adapter.ReportDisasterTreeNodeAdapter;
import com.zallania.android.mobile_emergency.app.entity.AlertGroup;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.service.BackGroundService;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.JNIMsgProxy;

import java.util.ArrayList;
import java.util.List;

public class SelectScopeActivity extends BaseActivity{
	TextView tv_title,tv_title_right;
	ListView listView;
	CheckBox defaultCheckBox,unitsCheckBox,groupCheckBox,allUnitsCheckBox;
	ChooseUnitScopeAdapter chooseUnitScopeAdapter;
	ChooseAlertGroupScopeAdapter chooseAlertGroupScopeAdapter;
	List<AlertGroup> alertGroups=new ArrayList<AlertGroup>();
	/**
	 * Created in initListener and set to null in onDestroy. Any message sent to it re-derives the
	 * unit mode from selectUnits.
	 */
	public static Handler handler;
	/**
	 * Units ticked in unit modes. The same list is passed to every ChooseUnitScopeAdapter made
	 * here, and on confirm it is stored as the node's saved selection.
	 */
	List<TreeNode> selectUnits=new ArrayList<TreeNode>();
	/**
	 * Alert groups ticked in group mode, shared with ChooseAlertGroupScopeAdapter in the same way.
	 * On confirm only its first entry is published as scopeAlertGroupId.
	 */
	List<AlertGroup> alertGroupId=new ArrayList<AlertGroup>();
	/**
	 * Node whose scope is being edited. initVarilad and the confirm button dereference it, so it
	 * must be set before this activity is created.
	 */
	public static TreeNode node;
	@Override
	public void onBackPressed() {
		final MyMessageDialog.Builder messageDialog=new MyMessageDialog.Builder(this);
		messageDialog.setTitle("");
		messageDialog.setCommentStr(R.string.emergency_str342);
		messageDialog.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Leaving without confirming turns an empty pick back into "0": mode "4", a unit
				// mode with no units, or a group mode with no groups. This means the shared
				// scopeType is not left holding an empty choice. The per-node maps are not changed
				// here.
				if(scopeType!=null){
					if(scopeType.equals("1")){
						if(selectUnits.size()==0){//说明没有选择组织通报范围
							scopeType="0";
						}
					}else if(scopeType.equals("2")){
						if(alertGroupId.size()==0){
							scopeType="0";
						}
					}else if(scopeType.equals("4")){
						scopeType="0";
					}
				}
				dialog.dismiss();
				finish();
			}
		});
		// Cancel only closes the dialog, so the user stays on this screen with their picks intact.
		messageDialog.setNegativeButton(R.string.cancle, new android.content.DialogInterface.OnClickListener()  {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		messageDialog.create().show();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_scope_activity);
		initView();
		// The shared department list is edited in place: every node with a level above 0 is
		// removed and top-level nodes are collapsed. The i-- re-checks the index that the next
		// node slid into. For example, levels [0,1,1,0] become two collapsed level-0 nodes. Any
		// exception is swallowed, which can leave the list only partly trimmed.
		try {
			//选择过滤组通报对象时，过滤掉所有的子节点
			for(int i=0;i<ReadContactXmlByPull.departMentTreeNodes.size();i++){
				if(ReadContactXmlByPull.departMentTreeNodes.get(i).getLevel()>0){
					ReadContactXmlByPull.departMentTreeNodes.remove(i);
					i--;
				}else{
					ReadContactXmlByPull.departMentTreeNodes.get(i).setExpanded(false);
				}
			}
		} catch (Exception e) {
		}
		
		// initVarilad uses the checkboxes found in initView, so it must run after it. The handlers
		// set up in initListener rely on scopeType already being set by initVarilad.
		initVarilad();
		initListener();
	}
	public void initView(){
		tv_title=(TextView) findViewById(R.id.tv_common_title);
		tv_title_right=(TextView) findViewById(R.id.tv_title_right);
		tv_title.setText(R.string.emergency_str369);
		tv_title_right.setText(R.string.change);
		tv_title_right.setVisibility(View.VISIBLE);

		listView=(ListView) findViewById(R.id.scope_listview);
		defaultCheckBox=(CheckBox) findViewById(R.id.default_checkbox);
		unitsCheckBox=(CheckBox) findViewById(R.id.units_checkbox);
		groupCheckBox=(CheckBox) findViewById(R.id.group_checkbox);
		allUnitsCheckBox=(CheckBox) findViewById(R.id.select_all_checkbox);
	}
	public void initVarilad(){
		// scopeSelectedType has no entry for nodes left at the default, so a null lookup is read
		// as "0".
		scopeType=scopeSelectedType.get(node.getFatherName().trim()+node.getTitle().trim());
		if(scopeType==null){
			scopeType="0";
		}
		if(scopeType.equals("0")){
			defaultCheckBox.setChecked(true);
			unitsCheckBox.setChecked(false);
			groupCheckBox.setChecked(false);
			allUnitsCheckBox.setVisibility(View.GONE);
		}else if(scopeType.equals("1")){
			defaultCheckBox.setChecked(false);
			unitsCheckBox.setChecked(true);
			groupCheckBox.setChecked(false);
			allUnitsCheckBox.setVisibility(View.VISIBLE);
			//该节点之前选中的单位通报范围，告诉选择单位的列表哪些单位已经被选中
			List<TreeNode> list=alertScopeSelected.get(node.getFatherName().trim()+node.getTitle().trim());
			if(list!=null){
				selectUnits.addAll(list);
			}
			// The adapter receives departMentTreeNodes after onCreate has reduced it to top-level
			// nodes.
			chooseUnitScopeAdapter=new ChooseUnitScopeAdapter(this,departMentTreeNodes,selectUnits);
			listView.setAdapter(chooseUnitScopeAdapter);
		}else if(scopeType.equals("2")){
			defaultCheckBox.setChecked(false);
			unitsCheckBox.setChecked(false);
			groupCheckBox.setChecked(true);
			allUnitsCheckBox.setVisibility(View.GONE);
			allUnitsCheckBox.setChecked(false);
			// A fresh list is filled from the saved groups, so edits stay local until confirm
			// stores alertGroupId in the map.
			alertGroupId=new ArrayList<AlertGroup>();
			List<AlertGroup> list=alertGroupScopeSelected.get(node.getFatherName().trim()+node.getTitle().trim());
			if(list!=null){
				alertGroupId.addAll(list);
			}
			// The group choices are reloaded from JNIMsgProxy.alertGroups each time group mode
			// opens.
			if(alertGroups!=null){
				alertGroups.clear();
				alertGroups.addAll(JNIMsgProxy.alertGroups);
			}
			//指定的组织通报组名称，取得自己所拥有的组织通报组
			chooseAlertGroupScopeAdapter=new ChooseAlertGroupScopeAdapter(this, alertGroups, alertGroupId);
			listView.setAdapter(chooseAlertGroupScopeAdapter);
		}else if(scopeType.equals("3")){
			defaultCheckBox.setChecked(false);
			unitsCheckBox.setChecked(true);
			groupCheckBox.setChecked(false);
			allUnitsCheckBox.setVisibility(View.VISIBLE);
			allUnitsCheckBox.setChecked(true);
			selectUnits.addAll(departMentTreeNodes);
			chooseUnitScopeAdapter=new ChooseUnitScopeAdapter(this,departMentTreeNodes,selectUnits);
			listView.setAdapter(chooseUnitScopeAdapter);
		}
	}
	public void initListener(){
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// The all-units box is cleared, and scopeType becomes "1", or "4" if selectUnits
				// is now empty. For example, in mode "3" with five units, a message sent after one
				// unit is removed leaves four units and gives "1".
				if(allUnitsCheckBox!=null){
					allUnitsCheckBox.setChecked(false);
					if(selectUnits.size()==0){
						//说明选中的组织通报联系人都被反选了
						scopeType="4";
					}else{
						scopeType="1";
					}
				}
				super.handleMessage(msg);
			}
		};
		tv_title_right.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.i("devtag", "test alert0 scopeType="+scopeType+" "+scopeSelectedType.get(node.getFatherName().trim()+node.getTitle().trim()));
				// A mode with nothing chosen is refused here, before any shared map is touched.
				if(scopeType.equals("4")||(scopeType.equals("1")&&selectUnits.size()==0)||(scopeType.equals("2")&&alertGroupId.size()==0)){
					Toast.makeText(SelectScopeActivity.this, R.string.emergency_str335, Toast.LENGTH_SHORT).show();
					return;
				}
				// oldAlertToInfo is rebuilt from the mode saved before this edit, not from the new
				// one, so it matches the text that was earlier placed in this node's mapInfos
				// entry.
				if(scopeSelectedType.get(node.getFatherName().trim()+node.getTitle().trim())==null||scopeSelectedType.get(node.getFatherName().trim()+node.getTitle().trim()).equals("0")){
					Log.i("devtag", "test alert1");
					// For the default mode the text is chosen in this order: a scope entry in
					// alertScopes, then the user's building group, then the school name.
					if(alertScopes.get(node.getFatherName().trim()+node.getTitle().trim())!=null){
						oldAlertToInfo=getString(R.string.emergency_str383)+" "+ getString(R.string.emergency_str322);
						Log.i("devtag", "test alert2");
					}else if(BackGroundService.user.getBuildingGroup()!=null && !BackGroundService.user.getBuildingGroup().equals("")){
						oldAlertToInfo=getString(R.string.emergency_str383)+" "+BackGroundService.user.getBuildingGroup();
					}else{
						// As the list row builds it: without a building group the school name is used.
						String schoolTemp=ReadContactXmlByPull.schoolNameMap.get(""+JNIMsgProxy.unitId);
						oldAlertToInfo=getString(R.string.emergency_str383)+" "+(schoolTemp==null?"":schoolTemp);
						Log.i("devtag", "test alert3");
					}
				}else if(scopeSelectedType.get(node.getFatherName().trim()+node.getTitle().trim()).equals("3")){
					Log.i("devtag", "test alert4");
					oldAlertToInfo=getString(R.string.emergency_str383)+" "+ getString(R.string.emergency_str384);
				}else if(scopeSelectedType.get(node.getFatherName().trim()+node.getTitle().trim()).equals("1")){
					List<TreeNode> list=alertScopeSelected.get(node.getFatherName().trim()+node.getTitle().trim());
					String info="";
					// Titles are joined with commas and no spaces, so units titled "A" and "B"
					// give "A,B". If the saved list is missing or empty, oldAlertToInfo keeps the
					// value it already held.
					if(list!=null&&list.size()>0){
						for(int i=0;i<list.size();i++){
							if(!info.equals("")){
								info+=","+list.get(i).getTitle();
							}else{
								info=list.get(i).getTitle();
							}
						}
						oldAlertToInfo=getString(R.string.emergency_str383)+" "+info;
					}
				}else if(scopeSelectedType.get(node.getFatherName().trim()+node.getTitle().trim()).equals("2")){
					List<AlertGroup> list=alertGroupScopeSelected.get(node.getFatherName().trim()+node.getTitle().trim());
					String info="";
					// Group names are joined by the same comma rule, with the same fallback when
					// the saved list is missing or empty.
					if(list!=null&&list.size()>0){
						for(int i=0;i<list.size();i++){
							if(!info.equals("")){
								info+=","+list.get(i).getAlertGroupName();
							}else{
								info=list.get(i).getAlertGroupName();
							}
						}
						oldAlertToInfo=getString(R.string.emergency_str383)+" "+info;
					}
				}
				try {
					Log.i("devtag", "ReportDisasterTreeNodeAdapter.oldAlertToInfo="+ReportDisasterTreeNodeAdapter.oldAlertToInfo+"ss="+scopeSelectedType.get(node.getFatherName().trim()+node.getTitle().trim()));
					// Every occurrence of the old scope text is cut out of this node's info
					// string. If the node has no mapInfos entry, the lookup throws and the catch
					// leaves mapInfos unchanged.
					String info=mapInfos.get(node.getFatherName().trim()+node.getTitle().trim()).replace(oldAlertToInfo, "");
					Log.i("devtag", "test alert1 info="+info);
					mapInfos.put(node.getFatherName().trim()+node.getTitle().trim(), info);
				} catch (Exception e) {
				}
				// These removals, and the mapInfos edit above, only run once the empty-selection
				// check at the top of this method has passed.
				if(!scopeType.equals("1")){
					//不是按单位通报时，清除该节点已选的单位
					alertScopeSelected.remove(node.getFatherName().trim()+node.getTitle().trim());
				}
				if(!scopeType.equals("2")){
					//不是按通报组通报时，清除该节点已选的通报组
					alertGroupScopeSelected.remove(node.getFatherName().trim()+node.getTitle().trim());
				}
				if(scopeType.equals("1")){
					if(selectUnits.size()==0){
						Toast.makeText(SelectScopeActivity.this, R.string.emergency_str335, Toast.LENGTH_SHORT).show();
						return;
					}
				}else if(scopeType.equals("2")){
					if(alertGroupId.size()==0){
						Toast.makeText(SelectScopeActivity.this, R.string.emergency_str335, Toast.LENGTH_SHORT).show();
						return;
					}
				}
				if(scopeType.equals("4")){
					//没有有效的通报范围，提示用户设置一个警报范围
					Toast.makeText(SelectScopeActivity.this, R.string.emergency_str335, Toast.LENGTH_SHORT).show();
					return;
				}else if(scopeType.equals("0")){
					// The default is stored by removing the key, which matches the null-to-"0"
					// reading in initVarilad.
					scopeSelectedType.remove(node.getFatherName().trim()+node.getTitle().trim());
					scopeType="0";
				}else if(scopeType.equals("1")){
					// The map and scopeAlertUnits both receive this activity's selectUnits list
					// object itself, so they share one list.
					alertScopeSelected.put(node.getFatherName().trim()+node.getTitle().trim(),selectUnits);
					scopeSelectedType.put(node.getFatherName().trim()+node.getTitle().trim(),"1");
					scopeType="1";
					ReportEmergencyActivity.scopeAlertUnits=selectUnits;
				}else if(scopeType.equals("2")){
					alertGroupScopeSelected.put(node.getFatherName().trim()+node.getTitle().trim(),alertGroupId);
					scopeSelectedType.put(node.getFatherName().trim()+node.getTitle().trim(),"2");
					scopeType="2";
					// Only the first chosen group is published. The size check at the top of this
					// method makes get(0) valid here.
					ReportEmergencyActivity.scopeAlertGroupId=alertGroupId.get(0);
				}else if(scopeType.equals("3")){
					scopeType="3";
					// Mode "3" keeps no unit list, because its alertScopeSelected entry was
					// removed above when the mode was not "1".
					scopeSelectedType.put(node.getFatherName().trim()+node.getTitle().trim(),"3");
				}
				// editTextSelection is reset to -1 before the screen closes.
				editTextSelection=-1;
				finish();
			}
		});
		defaultCheckBox.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clicking the box of the active mode cannot untick it: the box is ticked again
				// and nothing else changes.
				if(scopeType.equals("0")){
					defaultCheckBox.setChecked(true);
					return;
				}
				// Ticking the default box selects "0". Unticking it gives "4", which the confirm
				// button refuses.
				if(defaultCheckBox.isChecked()){
					scopeType="0";
				}else{
					scopeType="4";
				}
				if(scopeType.equals("0")){
					defaultCheckBox.setChecked(true);
					unitsCheckBox.setChecked(false);
					groupCheckBox.setChecked(false);
					allUnitsCheckBox.setVisibility(View.GONE);
					// Default mode hides the list, but selectUnits and alertGroupId are left as
					// they are.
					listView.setVisibility(View.GONE);
				}else if(scopeType.equals("1")){
					defaultCheckBox.setChecked(false);
					unitsCheckBox.setChecked(true);
					groupCheckBox.setChecked(false);
					allUnitsCheckBox.setVisibility(View.GONE);
				}else if(scopeType.equals("2")){
					defaultCheckBox.setChecked(false);
					unitsCheckBox.setChecked(false);
					groupCheckBox.setChecked(true);
					allUnitsCheckBox.setVisibility(View.VISIBLE);
					allUnitsCheckBox.setChecked(false);
				}else if(scopeType.equals("3")){
					defaultCheckBox.setChecked(false);
					unitsCheckBox.setChecked(true);
					groupCheckBox.setChecked(false);
					allUnitsCheckBox.setVisibility(View.VISIBLE);
					allUnitsCheckBox.setChecked(true);
				}
			}
		});
		unitsCheckBox.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Modes "1" and "3" both show the units box ticked, so clicking it in either mode
				// just keeps it ticked.
				if(scopeType.equals("1")||scopeType.equals("3")){
					unitsCheckBox.setChecked(true);
					return;
				}
				// Entering unit mode starts from an empty pick and a new adapter, which drops any
				// units chosen earlier on this screen.
				if(unitsCheckBox.isChecked()){
					scopeType="1";
					selectUnits.clear();
					chooseUnitScopeAdapter=new ChooseUnitScopeAdapter(SelectScopeActivity.this,departMentTreeNodes,selectUnits);
					listView.setAdapter(chooseUnitScopeAdapter);
				}else{
					scopeType="4";
				}
				if(scopeType.equals("0")){
					defaultCheckBox.setChecked(true);
					unitsCheckBox.setChecked(false);
					groupCheckBox.setChecked(false);
					allUnitsCheckBox.setVisibility(View.GONE);
				}else if(scopeType.equals("1")){
					defaultCheckBox.setChecked(false);
					unitsCheckBox.setChecked(true);
					groupCheckBox.setChecked(false);
					allUnitsCheckBox.setChecked(false);
					allUnitsCheckBox.setVisibility(View.VISIBLE);
					// The list is shown again here because default mode may have hidden it.
					listView.setVisibility(View.VISIBLE);
				}else if(scopeType.equals("2")){
					defaultCheckBox.setChecked(false);
					unitsCheckBox.setChecked(false);
					groupCheckBox.setChecked(true);
					allUnitsCheckBox.setVisibility(View.GONE);
					allUnitsCheckBox.setChecked(false);
				}else if(scopeType.equals("3")){
					defaultCheckBox.setChecked(false);
					unitsCheckBox.setChecked(true);
					groupCheckBox.setChecked(false);
					allUnitsCheckBox.setVisibility(View.VISIBLE);
					allUnitsCheckBox.setChecked(true);
				}
			}
		});
		groupCheckBox.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(scopeType.equals("2")){
					groupCheckBox.setChecked(true);
					return;
				}
				// Entering group mode clears earlier group picks, reloads the group choices and
				// gives the list a new adapter.
				if(groupCheckBox.isChecked()){
					scopeType="2";
					alertGroupId.clear();
					if(alertGroups!=null){
						alertGroups.clear();
						alertGroups.addAll(JNIMsgProxy.alertGroups);
					}
					chooseAlertGroupScopeAdapter=new ChooseAlertGroupScopeAdapter(SelectScopeActivity.this, alertGroups, alertGroupId);
					listView.setAdapter(chooseAlertGroupScopeAdapter);
				}else{
					scopeType="4";
				}
				if(scopeType.equals("0")){
					defaultCheckBox.setChecked(true);
					unitsCheckBox.setChecked(false);
					groupCheckBox.setChecked(false);
					allUnitsCheckBox.setVisibility(View.GONE);
				}else if(scopeType.equals("1")){
					defaultCheckBox.setChecked(false);
					unitsCheckBox.setChecked(true);
					groupCheckBox.setChecked(false);
					allUnitsCheckBox.setVisibility(View.VISIBLE);
				}else if(scopeType.equals("2")){
					defaultCheckBox.setChecked(false);
					unitsCheckBox.setChecked(false);
					groupCheckBox.setChecked(true);
					allUnitsCheckBox.setVisibility(View.GONE);
					allUnitsCheckBox.setChecked(false);
					// The list is made visible again in case default mode hid it.
					listView.setVisibility(View.VISIBLE);
				}else if(scopeType.equals("3")){
					defaultCheckBox.setChecked(false);
					unitsCheckBox.setChecked(true);
					groupCheckBox.setChecked(false);
					allUnitsCheckBox.setVisibility(View.VISIBLE);
					allUnitsCheckBox.setChecked(true);
				}
			}
		});
		allUnitsCheckBox.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Ticking the box selects every current top-level node as mode "3". Unticking it
				// empties the pick and gives "4", so the user must tick units or re-tick this box
				// before confirming.
				if(allUnitsCheckBox.isChecked()){
					//把所有的通报范围都选中
					scopeType="3";
					// selectUnits is cleared first, so units picked earlier are not added a second
					// time alongside all nodes.
					selectUnits.clear();
					selectUnits.addAll(departMentTreeNodes);
					chooseUnitScopeAdapter=new ChooseUnitScopeAdapter(SelectScopeActivity.this,departMentTreeNodes,selectUnits);
					listView.setAdapter(chooseUnitScopeAdapter);
					scopeType="3";
				}else{
					selectUnits.clear();
					chooseUnitScopeAdapter=new ChooseUnitScopeAdapter(SelectScopeActivity.this,departMentTreeNodes,selectUnits);
					listView.setAdapter(chooseUnitScopeAdapter);
					scopeType="4";
				}
				if(scopeType.equals("0")){
					defaultCheckBox.setChecked(true);
					unitsCheckBox.setChecked(false);
					groupCheckBox.setChecked(false);
					allUnitsCheckBox.setVisibility(View.GONE);
				}else if(scopeType.equals("1")){
					defaultCheckBox.setChecked(false);
					unitsCheckBox.setChecked(true);
					groupCheckBox.setChecked(false);
					allUnitsCheckBox.setVisibility(View.GONE);
				}else if(scopeType.equals("2")){
					defaultCheckBox.setChecked(false);
					unitsCheckBox.setChecked(false);
					groupCheckBox.setChecked(true);
					allUnitsCheckBox.setVisibility(View.VISIBLE);
					allUnitsCheckBox.setChecked(false);
				}else if(scopeType.equals("3")){
					defaultCheckBox.setChecked(false);
					unitsCheckBox.setChecked(true);
					groupCheckBox.setChecked(false);
					allUnitsCheckBox.setVisibility(View.VISIBLE);
					allUnitsCheckBox.setChecked(true);
				}
			}
		});
	}
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	@Override
	protected void onResume() {
		// Registers this screen as Constants.mContext and closes it if Constants.isActive is
		// false. When a main handler exists, it also resets the background unread count and sends
		// that handler a message with what set to 5.
		Constants.mContext=this;
		super.onResume();
		if(!Constants.isActive){
			finish();
		}
		if (MsgHandler.mainHandler != null) {
			Message message = new Message();

			Constants.backgroundUnReadCount = 0;
			message.what = 5;
			MsgHandler.mainHandler.sendMessage(message);
		}
	}
	@Override
	protected void onStop() {
		super.onStop();

	}
	@Override
	protected void onDestroy() {
		// Pending messages are dropped and the static field is cleared. The anonymous handler
		// refers to this activity, so otherwise later messages would act on this destroyed
		// screen's checkbox and list, and the activity would stay reachable.
		if(handler!=null){
			handler.removeCallbacksAndMessages(null);
		}
		handler=null;
		super.onDestroy();
	}
}
