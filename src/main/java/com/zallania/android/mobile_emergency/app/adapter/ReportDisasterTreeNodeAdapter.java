/*
 * Renders a tree of disaster types as list rows and keeps the user's choice in static fields of
 * ReportEmergencyActivity. Each getView call builds a new row and does not reuse convertView. Two
 * kinds of row show a checkbox: a node flagged as having children but with an empty child list,
 * and a non-directory node. Checking one replaces selectedDisasterList with a one-entry map and
 * redraws the list, so only one choice is held. A checked row shows a message box prefilled with a
 * colored scope prefix, and a scope bar whose button opens SelectScopeActivity. Directory rows
 * expand or collapse by changing the shared node list, while typed text, cursor offset and focused
 * row survive redraws through mapInfos, editTextSelection and selectedIndex.
 */
package com.zallania.android.mobile_emergency.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.jalsatec.MyView.MaxByteLengthEditText;
import com.zallania.android.mobile_emergency.app.activity.report_emergency.ReportEmergencyActivity;
import com.zallania.android.mobile_emergency.app.activity.report_emergency.SelectScopeActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.ReadContactXmlByPull;
import com.zallania.android.mobile_emergency.app.activity.school_contact.TreeNode;
import com.zallania.android.mobile_emergency.app.entity.AlertGroup;
import com.zallania.jalsatec.service.BackGroundService;
import com.zallania.support.JNIMsgProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReportDisasterTreeNodeAdapter extends BaseAdapter {
	/**
	 * Overwritten with the full text on every keystroke in any row's edit box.
	 */
	String newStr = "";
	/**
	 * Scope prefix shown in front of the message text. As an instance field it keeps the previous
	 * row's value whenever getView leaves it unassigned.
	 */
	String alertToInfo = "";
	/**
	 * Position of the row whose edit box was last touched. After a redraw, that row takes focus
	 * back; -1 means no row has been touched.
	 */
	int selectedIndex = -1;
	public static String oldAlertToInfo = "";
	private List<TreeNode> treeNodes;
	private Context context;
	/**
	 * Static cursor offset shared by all rows and adapter instances. A value of -1 asks the next
	 * checked row to put the cursor at the end of its text.
	 */
	public static int editTextSelection;
	public ReportDisasterTreeNodeAdapter(Context context, List<TreeNode> treeNodes) {
		super();
		this.context = context;
		// The caller's list is held by reference, so expanding and collapsing rows change that
		// same list.
		this.treeNodes = treeNodes;
		// Reset to 0 so a cursor offset left by an earlier adapter is not reused.
		editTextSelection = 0;
	}
	
	public int getCount() {
		return treeNodes.size();
	}
	
	public Object getItem(int position) {
		// Returns the boxed position, not the TreeNode, so callers must look the node up in
		// treeNodes themselves.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}
	
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder = new ViewHolder();
		final LinearLayout linearLayout = new LinearLayout(context);
		final LinearLayout linearLayout2 = new LinearLayout(context);
		linearLayout2.setOrientation(LinearLayout.VERTICAL);
		linearLayout2.setGravity(Gravity.CENTER_VERTICAL);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setGravity(Gravity.CENTER_VERTICAL);
		holder.text = new TextView(context);
		holder.icon = new ImageView(context);
		holder.checkBox = new CheckBox(context);
		holder.editText = new MaxByteLengthEditText(context);
		holder.text.setTextAppearance(context, R.style.content_normal_text);
		holder.editText.setTextAppearance(context, R.style.edit_text);
		// Caps the message input through the custom edit text's byte-length limit of 99.
		holder.editText.setMaxByteLength(99);
		holder.editText.setHint(R.string.emergency_str368);

		LayoutInflater inflater = LayoutInflater.from(context);
		View alertScopeLayout = inflater.inflate(R.layout.select_scope_lay,null);
		LinearLayout linearLayoutTemp = (LinearLayout) alertScopeLayout.findViewById(R.id.scope_parent_lay);

		holder.alertScopeLay = (RelativeLayout) alertScopeLayout.findViewById(R.id.select_scope_lay);
		holder.alertScopeTextView = (TextView) alertScopeLayout.findViewById(R.id.scope_tag);
		holder.changeScopeBtn = (Button) alertScopeLayout.findViewById(R.id.select_scope_btn);

		holder.changeScopeBtn.setTextAppearance(context, R.style.button_text);
		holder.alertScopeTextView.setTextAppearance(context, R.style.edit_text);

		holder.editText.setGravity(Gravity.TOP);
		// Fixed height of 170 pixels, so several lines of message stay visible.
		holder.editText.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,170));
		holder.text.setTextColor(Color.WHITE);
		holder.checkBox.setTextAppearance(context, R.style.edit_text);
		holder.checkBox.setTextColor(Color.BLACK);
		holder.checkBox.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));

		LayoutParams imgParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		holder.icon.setLayoutParams(imgParams);

		TreeNode node = treeNodes.get(position);
		linearLayout.setPadding(0, 5, 5, 5);
		holder.text.setPadding(10, 12, 5, 12);
		holder.text.setText(node.getTitle());
		holder.checkBox.setText(node.getTitle());

		holder.alertScopeLay.setVisibility(View.GONE);
		holder.alertScopeLay.setPadding(25, 5, 5, 5);
		holder.alertScopeLay.setGravity(Gravity.CENTER_VERTICAL);
		if(node.getHasChild()==false){
			// With no children the row lays out vertically, stacking checkbox, edit box and scope
			// bar.
			linearLayout.setOrientation(LinearLayout.VERTICAL);
		}
		// Builds the blue prefix from the scope type stored under the key fatherName+title, for
		// example "Fire"+"Smoke" gives "FireSmoke". A missing type or "0" uses the user's building
		// group, or failing that the school name for the current unitId. Type "3" uses a second
		// string resource. Types "1" and "2" join node titles or group names with commas.
		if(ReportEmergencyActivity.scopeSelectedType.get(node.getFatherName().trim()+node.getTitle().trim())==null || ReportEmergencyActivity.scopeSelectedType.get(node.getFatherName().trim()+node.getTitle().trim()).equals("0")){
			String tempStr = "";
			if(BackGroundService.user.getBuildingGroup()!=null && !BackGroundService.user.getBuildingGroup().equals("")){
				tempStr = BackGroundService.user.getBuildingGroup();
				alertToInfo = context.getString(R.string.emergency_str383)+" "+tempStr;
			}else {
				String schoolTemp=ReadContactXmlByPull.schoolNameMap.get(""+JNIMsgProxy.unitId);
				// An unknown unitId gives an empty name, so the prefix ends with just the trailing
				// space.
				if(schoolTemp==null){
					schoolTemp="";
				}
				tempStr = schoolTemp;
				alertToInfo = context.getString(R.string.emergency_str383)+" "+tempStr;
			}
		}else{
			if(ReportEmergencyActivity.scopeSelectedType.get(node.getFatherName().trim()+node.getTitle().trim()).equals("3")){
				alertToInfo = context.getString(R.string.emergency_str383)+" "+context.getString(R.string.emergency_str384);
			}else if(ReportEmergencyActivity.scopeSelectedType.get(node.getFatherName().trim()+node.getTitle().trim()).equals("1")){
				List<TreeNode> list = ReportEmergencyActivity.alertScopeSelected.get(node.getFatherName().trim()+node.getTitle().trim());

				// A null or empty list leaves alertToInfo unchanged from the previous getView
				// call.
				if(list!=null && list.size()>0){
					String tempStr = "";
					for(int j=0;j<list.size();j++){
						if(!(tempStr.equals(""))){
							tempStr = tempStr+","+list.get(j).getTitle();
						}else{
							tempStr = list.get(j).getTitle();
						}
					}
					alertToInfo = context.getString(R.string.emergency_str383)+" "+tempStr;
				}
			}else if(ReportEmergencyActivity.scopeSelectedType.get(node.getFatherName().trim()+node.getTitle().trim()).equals("2")){
				List<AlertGroup> list = ReportEmergencyActivity.alertGroupScopeSelected.get(node.getFatherName().trim()+node.getTitle().trim());

				if(list!=null && list.size()>0){
					String tempStr = "";
					for(int j=0;j<list.size();j++){
						if(!(tempStr.equals(""))){
							tempStr = tempStr+","+list.get(j).getAlertGroupName();
						}else{
							tempStr = list.get(j).getAlertGroupName();
						}
					}
					alertToInfo = context.getString(R.string.emergency_str383)+" "+tempStr;
				}
			}
		}

		boolean rowSelected = false;
		// Top-level checkable row: flagged as having children but holding none. Its selection key
		// in selectedDisasterList is the literal "null" followed by the title.
		if(node.getHasChild() && node.getChildNodes().size()<=0) {
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			holder.text.setVisibility(View.GONE);
			holder.icon.setVisibility(View.GONE);
			holder.checkBox.setVisibility(View.VISIBLE);
			holder.editText.setVisibility(View.GONE);
			holder.alertScopeLay.setVisibility(View.GONE);

			if(ReportEmergencyActivity.selectDisasterType.trim().equals(node.getTitle().trim()) && ReportEmergencyActivity.selectedDisasterList.get("null"+node.getTitle().trim())!=null ){

				// Checked before the listener is attached, so restoring the state does not run
				// onCheckedChanged and rewrite the shared fields.
				holder.checkBox.setChecked(true);
				rowSelected = true;
				holder.alertScopeLay.setVisibility(View.VISIBLE);
				holder.editText.setVisibility(View.VISIBLE);
				if(ReportEmergencyActivity.mapInfos.get(node.getFatherName().trim()+node.getTitle().trim())!=null){
					// mapInfos stores the whole edit text including the prefix. Removing the
					// prefix leaves only the user's part: with prefix "P" and stored "P hi",
					// tempInfo is " hi". The prefix is then shown in blue and the body in black.
					String tempInfo = ReportEmergencyActivity.mapInfos.get(node.getFatherName().trim()+node.getTitle().trim()).replace(alertToInfo, "");
					// htmlEncode escapes characters such as < and & so typed text is shown
					// literally and not parsed as markup.
					holder.editText.setText(Html.fromHtml("<font color=\"#0000ff\">"+TextUtils.htmlEncode(alertToInfo)+" </font><font color=\"#000000\">"+TextUtils.htmlEncode(tempInfo)+"</font>"));
					// Keeps the activity's message in step with what the box now shows.
					ReportEmergencyActivity.info = alertToInfo+" "+tempInfo;
				}else{
					holder.editText.setText(Html.fromHtml("<font color=\"#0000ff\">"+TextUtils.htmlEncode(alertToInfo)+" </font>"));
					ReportEmergencyActivity.info = alertToInfo;
				}

				if(editTextSelection==-1)
					editTextSelection = holder.editText.getText().toString().length();

			}

			holder.checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Both fields are cleared first on any change, then refilled only when the box
					// is checked.
					ReportEmergencyActivity.info = "";
					ReportEmergencyActivity.actionType = "";
					if(!isChecked){
						holder.editText.setVisibility(View.GONE);
						holder.alertScopeLay.setVisibility(View.GONE);
					}else{
						holder.editText.setVisibility(View.VISIBLE);
						holder.alertScopeLay.setVisibility(View.VISIBLE);
					}

					if(isChecked){
						// A fresh one-entry map drops any other row's selection.
						// notifyDataSetChanged then redraws those rows unchecked.
						ReportEmergencyActivity.selectedDisasterList = new HashMap<String, String>();
						ReportEmergencyActivity.selectedDisasterList.put("null"+node.getTitle().trim(), holder.checkBox.getText().toString());
						ReportEmergencyActivity.selectDisasterType = node.getTitle();
						ReportEmergencyActivity.actionType = "";
						ReportDisasterTreeNodeAdapter.this.notifyDataSetChanged();
						if(holder.editText.getText()!=null){
							// Reads this row's edit box before the redraw replaces it with a new
							// row.
							ReportEmergencyActivity.info = holder.editText.getText().toString();
						}else{
							ReportEmergencyActivity.info = "";
						}
					}else{
						ReportEmergencyActivity.selectedDisasterList = new HashMap<String, String>();
						ReportEmergencyActivity.selectDisasterType = "";
						ReportEmergencyActivity.actionType = "";
					}
				}
			});

			holder.editText.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// The edit text handles the tap first, so getSelectionEnd already reflects
					// where the user tapped.
					v.onTouchEvent(event);

					selectedIndex = position;
					// An end offset of 0 is treated as no placed cursor, so the cursor goes to the
					// end. For example, with 12 characters it becomes 12.
					if(holder.editText.getSelectionEnd()>0){
						editTextSelection = holder.editText.getSelectionEnd();
					}else{
						editTextSelection = holder.editText.getText().toString().length();
					}
					return false;
				}
			});

			// Each redraw creates new views, so focus and cursor are restored here on the row the
			// user last touched.
			if(selectedIndex!=-1 && selectedIndex==position){
				holder.editText.requestFocus();
				// setSelection throws when the stored offset is beyond the text, for example 40 on
				// a 30-character text. The exception is swallowed and the cursor keeps its default
				// place.
				try{
					holder.editText.setSelection(editTextSelection);
				}catch(Exception e2){}
			}


			// Attached after the initial setText, so filling the box during getView does not write
			// back into mapInfos.
			holder.editText.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
										  int count) {
					newStr = ""+s.toString();
					ReportEmergencyActivity.info = s.toString();
					ReportEmergencyActivity.mapInfos.put(node.getFatherName().trim()+node.getTitle().trim(), s.toString());


				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
											  int count, int after) {
					// Predicts the cursor after the edit. Inserting 3 characters at offset 5 gives
					// start 5 plus after 3, so the cursor goes to 8.
					editTextSelection = start+after;  
				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
		}else{
			// Exceptions while restoring the selection are swallowed so the row still renders.
			try{
				// For these rows the key is the parent name alone and the value is the chosen
				// title. This allows one choice per parent, and since the map is replaced on every
				// check, one choice overall.
				String tempStr = ReportEmergencyActivity.selectedDisasterList.get(node.getFatherName().trim());
				if(tempStr!=null){
					if(tempStr.equals(node.getTitle())){
						holder.checkBox.setChecked(true);
						rowSelected = true;
						holder.editText.setVisibility(View.VISIBLE);
						holder.alertScopeLay.setVisibility(View.VISIBLE);

						// Redrawing a checked child row sets the parent as disaster type and the
						// row title as action type.
						ReportEmergencyActivity.selectDisasterType = node.getFatherName();
						ReportEmergencyActivity.actionType = node.getTitle();
						String tempInfo = ReportEmergencyActivity.mapInfos.get(node.getFatherName().trim()+node.getTitle().trim());
						if(tempInfo!=null){
							// Unlike the top-level branch, the remainder is trimmed here before
							// the body is rebuilt.
							tempInfo = tempInfo.replace(alertToInfo, "").trim();
							holder.editText.setText(Html.fromHtml("<font color=\"#0000ff\">"+TextUtils.htmlEncode(alertToInfo)+" </font><font color=\"#000000\">"+TextUtils.htmlEncode(tempInfo)+"</font>"));
							ReportEmergencyActivity.info = alertToInfo+" "+tempInfo;
						}else{
							holder.editText.setText(Html.fromHtml("<font color=\"#0000ff\">"+TextUtils.htmlEncode(alertToInfo)+" </font>"));
							ReportEmergencyActivity.info = alertToInfo;
						}

						if(editTextSelection==-1)
							editTextSelection = holder.editText.getText().toString().length();
					}else{
						holder.editText.setVisibility(View.GONE);
						holder.alertScopeLay.setVisibility(View.GONE);
					}
				}else{
					holder.editText.setVisibility(View.GONE);
					holder.alertScopeLay.setVisibility(View.GONE);
				}

			}catch(Exception e2){}

			holder.editText.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					v.onTouchEvent(event);

					selectedIndex = position;
					if(holder.editText.getSelectionEnd()>0){
						editTextSelection = holder.editText.getSelectionEnd();
					}else{
						editTextSelection = holder.editText.getText().toString().length();
					}
					return false;
				}
			});

			if(selectedIndex!=-1 && selectedIndex==position){
				holder.editText.requestFocus();
				try{
					holder.editText.setSelection(editTextSelection);
				}catch(Exception e2){}
			}


			holder.editText.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
										  int count) {
					newStr = ""+s.toString();
					ReportEmergencyActivity.info = s.toString();
					ReportEmergencyActivity.mapInfos.put(node.getFatherName().trim()+node.getTitle().trim(), s.toString());
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
											  int count, int after) {
					editTextSelection = start+after;
				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});

			holder.checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					ReportEmergencyActivity.info = "";
					ReportEmergencyActivity.actionType = "";
					if(!isChecked){
						holder.editText.setVisibility(View.GONE);
						holder.alertScopeLay.setVisibility(View.GONE);
					}else{
						holder.editText.setVisibility(View.VISIBLE);
						holder.alertScopeLay.setVisibility(View.VISIBLE);
					}
					if(isChecked){
						// Checking the row that is already stored changes only visibility; the map
						// is rebuilt and the list redrawn only for a new choice.
						String tempStr = ReportEmergencyActivity.selectedDisasterList.get(node.getFatherName().trim());
						if(tempStr!=null){
							if(!tempStr.equals(node.getTitle())){
								ReportEmergencyActivity.selectedDisasterList = new HashMap<String, String>();
								ReportEmergencyActivity.selectedDisasterList.put(node.getFatherName().trim(), holder.checkBox.getText().toString());
								ReportEmergencyActivity.selectDisasterType = node.getFatherName();
								ReportEmergencyActivity.actionType = node.getTitle();
								ReportDisasterTreeNodeAdapter.this.notifyDataSetChanged();
							}
						}else{
							ReportEmergencyActivity.selectedDisasterList = new HashMap<String, String>();
							ReportEmergencyActivity.selectedDisasterList.put(node.getFatherName().trim(), holder.checkBox.getText().toString());
							ReportEmergencyActivity.selectDisasterType = node.getFatherName();
							ReportEmergencyActivity.actionType = node.getTitle();
							ReportDisasterTreeNodeAdapter.this.notifyDataSetChanged();
						}
					}else{
						ReportEmergencyActivity.selectedDisasterList = new HashMap<String, String>();
						ReportEmergencyActivity.selectDisasterType = "";
						ReportEmergencyActivity.actionType = "";
					}
				}
			});
			
		
			linearLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Rows that are not directories ignore clicks on the row itself.
					if (node.getIsDirectory()) {
						if (node.isExpanded()) {
							node.setExpanded(false);
							List<TreeNode> nodes = new ArrayList<TreeNode>();
							// Collapsing removes the contiguous rows deeper than this node. For
							// example, node at position 2 with level 1, rows 3 and 4 at level 2
							// and row 5 at level 1: rows 3 and 4 are removed.
							int i = position + 1;
							while (i < treeNodes.size()
									&& node.getLevel() < treeNodes.get(i).getLevel()) {
								treeNodes.get(i).setExpanded(false);
								nodes.add(treeNodes.get(i));
								i++;
							}
							treeNodes.removeAll(nodes);
							notifyDataSetChanged();
						} else {
							node.setExpanded(true);
							//逆序插入到当前位置之后，使子节点保持原有顺序
							for (int i = node.getChildNodes().size() - 1; i >= 0; i--) {
								TreeNode f = node.getChildNodes().get(i);
								f.setExpanded(false);//全部被收缩
								treeNodes.add(position + 1, f);
							}
							notifyDataSetChanged();
						}
					}
				}
			});

			if (node.getIsDirectory() && !node.isExpanded()){
				holder.icon.setBackgroundResource(R.drawable.up_arraw);
				holder.icon.setEnabled(false);
			}else if (node.getIsDirectory() && node.isExpanded()){
				holder.icon.setBackgroundResource(R.drawable.down_arraw);
				holder.icon.setEnabled(false);
			}else if (!node.getIsDirectory()){
				// INVISIBLE rather than GONE keeps the icon's space, so leaf labels line up with
				// directory labels.
				holder.icon.setVisibility(View.INVISIBLE);
			}

			// Directories show only the text label. Other rows swap the label for the checkbox,
			// which carries the same title.
			if (node.getIsDirectory()){
				holder.checkBox.setVisibility(View.GONE);
				holder.editText.setVisibility(View.GONE);
				holder.alertScopeLay.setVisibility(View.GONE);
			}else{
				holder.text.setVisibility(View.GONE);
				holder.checkBox.setVisibility(View.VISIBLE);
			}
		}
		
		// ReportEmergencyActivity.alertScope keeps the value of the selected row only; other rows
		// restore the previous value. The scope types follow the same rules as the prefix above.
		String prevAlertScope = ReportEmergencyActivity.alertScope;
		if(ReportEmergencyActivity.scopeSelectedType.get(node.getFatherName().trim()+node.getTitle().trim())==null || ReportEmergencyActivity.scopeSelectedType.get(node.getFatherName().trim()+node.getTitle().trim()).equals("0")){
			if(ReportEmergencyActivity.alertScopes.get(node.getFatherName().trim()+node.getTitle().trim())!=null){
				holder.alertScopeTextView.setText(ReportEmergencyActivity.alertScopes.get(node.getFatherName().trim()+node.getTitle().trim()));
				ReportEmergencyActivity.alertScope = ReportEmergencyActivity.alertScopes.get(node.getFatherName().trim()+node.getTitle().trim());
			}else{
				holder.alertScopeTextView.setText(R.string.emergency_str322);
				ReportEmergencyActivity.alertScope = "";
			}
		}else{
			// Type "3" shows a fixed string resource and sends an empty scope.
			if(ReportEmergencyActivity.scopeSelectedType.get(node.getFatherName().trim()+node.getTitle().trim()).equals("3")){
				holder.alertScopeTextView.setText(R.string.emergency_str329);
				ReportEmergencyActivity.alertScope ="";
			}else if(ReportEmergencyActivity.scopeSelectedType.get(node.getFatherName().trim()+node.getTitle().trim()).equals("1")){
				List<TreeNode> list = ReportEmergencyActivity.alertScopeSelected.get(node.getFatherName().trim()+node.getTitle().trim());
				if(list!=null && list.size()>0){
					String tempStr = "";
					for(int j=0;j<list.size();j++){
						if(!(tempStr.equals(""))){
							tempStr = tempStr+","+list.get(j).getTitle();
						}else{
							tempStr = list.get(j).getTitle();
						}
					}
					// Type "1" shows a fixed string resource in the bar, while alertScope receives
					// the joined titles.
					String localtion = context.getString(R.string.emergency_str414);
					holder.alertScopeTextView.setText(localtion);
					ReportEmergencyActivity.alertScope = tempStr;
				}
			}else if(ReportEmergencyActivity.scopeSelectedType.get(node.getFatherName().trim()+node.getTitle().trim()).equals("2")){
				List<AlertGroup> list = ReportEmergencyActivity.alertGroupScopeSelected.get(node.getFatherName().trim()+node.getTitle().trim());
				if(list!=null && list.size()>0){
					String tempStr = "";
					for(int j=0;j<list.size();j++){
						if(!(tempStr.equals(""))){
							tempStr = tempStr+","+list.get(j).getAlertGroupName();
						}else{
							tempStr = list.get(j).getAlertGroupName();
						}
					}
					holder.alertScopeTextView.setText(tempStr);
					ReportEmergencyActivity.alertScope = tempStr;
				}
			}
		}
		// A row that is not checked must not overwrite the scope chosen on the checked row.
		if(!rowSelected)
			ReportEmergencyActivity.alertScope = prevAlertScope;
		holder.changeScopeBtn.setText(R.string.emergency_str321);
		holder.changeScopeBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The node is passed to SelectScopeActivity through its static field, which is set
				// before the activity starts.
				SelectScopeActivity.node = node;

				Intent it = new Intent();
				it.setClass(context, SelectScopeActivity.class);
				context.startActivity(it);
			}
		});

		linearLayout.addView(holder.icon);
		linearLayout.addView(holder.text);
		linearLayout.addView(holder.checkBox);
		linearLayout.addView(holder.editText);

		// The scope bar still belongs to the inflated layout. A view may have only one parent, so
		// addView would throw without this removal.
		linearLayoutTemp.removeView(holder.alertScopeLay);
		linearLayout.addView(holder.alertScopeLay);

		// Overrides the white set earlier, so labels are drawn in black.
		holder.text.setTextColor(Color.BLACK);

		return linearLayout;
	}
	/**
	 * Holds one row's views; a new instance is built for each getView call and lives on only
	 * through the listeners that capture it.
	 */
	class ViewHolder {
		TextView text;
		ImageView icon;
		CheckBox checkBox;
		MaxByteLengthEditText editText;

		RelativeLayout alertScopeLay;
		TextView alertScopeTextView;
		Button changeScopeBtn;
	}
	
}
