/*
 * Lets the user send an emergency alert for the disaster type passed in the "node" intent extra,
 * to recipients picked either as units from the department tree or as an alert group. onCreate
 * runs initView, initVarilad and initListener in that order, because the later steps use the views
 * found first. selectUnits and alertGroupId are handed to the list adapters, and the shared
 * ReportEmergencyActivity.scopeType string tells which scope is chosen, with "0" meaning none.
 * When the user confirms Send, the fields are packed into a fixed-layout byte buffer for
 * JniConfig.jniUtil.enhanced_alert_req, and the Emergency is stored in alertEmergencyqMap under
 * the returned sequence. The static handler later gets the result and either adds the emergency to
 * the shared list or shows an error.
 */
package com.zallania.android.mobile_emergency.app.activity.report_emergency;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.view.textservice.SentenceSuggestionsInfo;
import android.view.textservice.SpellCheckerSession;
import android.view.textservice.SuggestionsInfo;
import android.view.textservice.TextServicesManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.ReadContactXmlByPull;
import com.zallania.android.mobile_emergency.app.activity.school_contact.TreeNode;
import com.zallania.android.mobile_emergency.app.adapter.ChooseAlertGroupScopeAdapter;
import com.zallania.android.mobile_emergency.app.adapter.ChooseUnitScopeAdapter;
import com.zallania.android.mobile_emergency.app.entity.AlertGroup;
import com.zallania.android.mobile_emergency.app.entity.Emergency;
import com.zallania.jalsatec.MyView.EmojiFilter;
import com.zallania.jalsatec.MyView.MaxByteLengthEditText;
import com.zallania.jalsatec.dialog.LoadingDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.service.BackGroundService;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.SpannableUtil;
import com.zallania.log.MyLog;
import com.zallania.sipjni.JniConfig;
import com.zallania.support.JNIMsgProxy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class ReportActivity extends BaseActivity implements
		SpellCheckerSession.SpellCheckerSessionListener {
	TextView tv_title, tv_title_right, tv_by_units, tv_by_alert_group,
			tv_alert_to_info;
	ImageView back_btn;
	MaxByteLengthEditText et_alert_info;

	ListView lv_list;
	TreeNode node;
	/**
	 * Local copy of JNIMsgProxy.alertGroups, refilled each time the alert group list is shown.
	 */
	List<AlertGroup> alertGroups = new ArrayList<AlertGroup>();

	// Reported emergencies keyed by request sequence
	public static Map<String, Emergency> alertEmergencyqMap = new HashMap<String, Emergency>();
	/**
	 * Shown while an alert request is in flight; dismissed when the result message (what 1)
	 * arrives or before a new one is shown.
	 */
	LoadingDialog progressDialog;
	private SpellCheckerSession mScs;
	/**
	 * Taken from the intent node; an empty value keeps Send gray and stops sending, and it is
	 * packed into the 100-byte type field.
	 */
	String selectDisasterType = "";
	/**
	 * Packed into the 100-byte action field; empty when the intent node is a directory.
	 */
	String actionType = "";

	/**
	 * Units picked in unit mode; their count and depart ids go into the buffer when scopeType is
	 * "1".
	 */
	List<TreeNode> selectUnits = new ArrayList<TreeNode>();

	/**
	 * Groups picked in group mode; only the first entry is used, both for the label and for the
	 * buffer.
	 */
	List<AlertGroup> alertGroupId = new ArrayList<AlertGroup>();
	/**
	 * Public and static so other classes can post to it; it is replaced each time initVarilad
	 * runs. Codes: 1 report result, 2 refresh list, 3 go back, 4 refresh label and Send state.
	 */
	public static Handler handler;
	/**
	 * Confirmation dialog shown before the alert is built and sent.
	 */
	Dialog sendDialog;
	int alertToType = 1;// 1---by units 2---by alert group
	
	LinearLayout bottom_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_organization_alert);
		initView();
		initVarilad();
		initListener();
	}

	public void initView() {
		bottom_view = (LinearLayout) findViewById(R.id.bottom_view);
		tv_title = (TextView) findViewById(R.id.tv_common_title);
		tv_title_right = (TextView) findViewById(R.id.tv_send);
		tv_title_right.setText(R.string.Send);
		tv_title_right.setVisibility(View.VISIBLE);
		// Gray marks Send as not ready; the what 4 message turns it blue once a type and a
		// non-zero scope are set.
		tv_title_right.setTextColor(getResources().getColor(R.color.gray));
		back_btn = (ImageView) findViewById(R.id.back_btn);
		tv_by_units = (TextView) findViewById(R.id.tv_by_units);
		tv_by_alert_group = (TextView) findViewById(R.id.tv_by_alert_group);

		tv_alert_to_info = (TextView) findViewById(R.id.tv_alert_to_info);
		
		// Any exception here is ignored and the label stays without the coloured span.
		try {
			SpannableUtil.initTextViewColor(
					getString(R.string.emergency_str426), tv_alert_to_info,
					ReportActivity.this, 0,
					getString(R.string.emergency_str426).length());
		} catch (Exception ex) {

		}

		tv_by_units = (TextView) findViewById(R.id.tv_by_units);

		lv_list = (ListView) findViewById(R.id.lv_list);
		et_alert_info = (MaxByteLengthEditText) findViewById(R.id.et_alert_info);
		
		// Both the field and the emoji filter get the 99-byte limit, because setFilters replaces
		// the field's filter array with just this filter.
		et_alert_info.setMaxByteLength(99);
		EmojiFilter emojiFilter = new EmojiFilter();
		emojiFilter.setMaxByteLength(99);
		et_alert_info.setFilters(new InputFilter[]{emojiFilter});
	}

	/**
	 * Fills the title, disaster type and action from the intent node, resets the scope to unit
	 * mode, builds the unit list and creates the result handler.
	 */
	public void initVarilad() {
		ReportEmergencyActivity.scopeType = "0";
		// The intent must carry a "node" extra; its father name and title are read without a null
		// check on the node.
		node = (TreeNode) getIntent().getSerializableExtra("node");
		if (node.getFatherName() != null && !node.getFatherName().equals("")) {
			tv_title.setText(node.getFatherName() + "-" + node.getTitle());
		} else {
			tv_title.setText(node.getTitle());
		}
		// A directory node is itself the disaster type with no action; a leaf node gives its
		// parent as the type and its own title as the action.
		if (node.getIsDirectory()) {
			selectDisasterType = node.getTitle();
			actionType = "";
		} else {
			selectDisasterType = node.getFatherName();
			actionType = node.getTitle();
		}
		alertGroupId.clear();
		
		alertToType=1;// 1---by units 2---by alert group
		
		tv_by_units.setBackgroundResource(R.drawable.ongoing_activity_top_btn_bg);
		tv_by_units.setTextColor(getResources().getColor(R.color.white));

		tv_by_alert_group
				.setBackgroundResource(R.drawable.ongoing_activity_top_bg3);
		tv_by_alert_group.setTextColor(getResources().getColor(
				R.color.ongoing_top_color));

		// Synthetic first row that stands for "all units"; the comparator puts it at the top.
		List<TreeNode> treeNodes = new ArrayList<TreeNode>();
		TreeNode node = new TreeNode(getString(R.string.emergency_str299));
		node.setSelectAllNode(true);
		node.setIsDirectory(true);
		treeNodes.add(node);

		try {

			// Prunes the shared static tree in place, so only top-level units remain. m-- rechecks
			// the same index after a removal, since the next element shifts into it; levels
			// [0,1,1,0] end as [0,0]. Kept nodes are collapsed.
			for (int m = 0; m < ReadContactXmlByPull.departMentTreeNodes.size(); m++) {
				if (ReadContactXmlByPull.departMentTreeNodes.get(m).getLevel() > 0) {
					ReadContactXmlByPull.departMentTreeNodes.remove(m);
					m--;
				} else {
					ReadContactXmlByPull.departMentTreeNodes.get(m).setExpanded(
							false);
				}
			}

		} catch (Exception ex) {

		}

		treeNodes.addAll(ReadContactXmlByPull.departMentTreeNodes);

		// Sorts with unitsComparator: the "all" row, then the current unit, then management units,
		// then the rest by title.
		Collections.sort(treeNodes, unitsComparator);
		ChooseUnitScopeAdapter adapter = new ChooseUnitScopeAdapter(
				ReportActivity.this, treeNodes, selectUnits);

		lv_list.setAdapter(adapter);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				// Result of an alert request; the bundle carries the result byte, the server id
				// and the request sequence.
				if (msg.what == 1) {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					
					byte result = msg.getData().getByte("result");

					int id = msg.getData().getInt("id");
					Log.i("lujingang", "alert_report_res2 result=" + result);
					int msgSeq = msg.getData().getInt("msgSeq");
					// 1 means success: the scope, selections, type, action and message are reset
					// before the screen closes.
					if (result == 1) {
						ReportEmergencyActivity.scopeType = "0";
						ReportEmergencyActivity.alertScope = "";
						selectUnits.clear();
						alertGroupId.clear();
						selectDisasterType = "";
						info = "";
						actionType = "";
						Toast.makeText(ReportActivity.this, R.string.emergency_str22, Toast.LENGTH_SHORT)
								.show();
						// The key is built the same way as at the put after enhanced_alert_req, so
						// the sequence finds the Emergency that was sent.
						Emergency emergency = alertEmergencyqMap.get(""
								+ msgSeq);
						MyLog.write("lujingang", "send Alert success1 "
								+ (emergency != null));
						if (emergency != null) {

							// If an emergency with this id is already listed, it is not added or
							// broadcast again.
							boolean listed = false;
							for (int i = 0; i < BusinessLoginActivity.emergencies
									.size(); i++) {
								if (BusinessLoginActivity.emergencies.get(i).getId() == id) {
									listed = true;
									break;
								}
							}

							if (!listed) {
							// The server id replaces any id on the stored Emergency before it is
							// shared.
							emergency.setId(id);
							BusinessLoginActivity.emergencies.add(emergency);

							// Passes the new emergency to the background service as what 1, arg1
							// 1; skipped if that handler is not set.
							Message alert_msg = new Message();
							Bundle alert_bundle = new Bundle();
							alert_bundle.putSerializable("emergency", emergency);
							alert_msg.setData(alert_bundle);
							alert_msg.what = 1;
							alert_msg.arg1 = 1;
							if (BackGroundService.receiverEmergencyHandler != null) {
								BackGroundService.receiverEmergencyHandler
										.sendMessage(alert_msg);
							}
							}
						}

						// Tells the caller screen with code 23 that the report went through, then
						// this screen closes.
						if (ReportEmergencyActivity.handler != null) {
							ReportEmergencyActivity.handler.sendEmptyMessage(23);
						}
						finish();
					} else {
						// Any result other than 1 shows an error dialog and keeps the screen open
						// so the user can retry.
						String comment = getString(R.string.ChatActivity_str40);

						if (comment != null && !comment.equals("")) {
							try {
								// Built on Constants.mContext, the activity set in the latest
								// onResume, not necessarily this one.
								MyMessageDialog.Builder builder = new MyMessageDialog.Builder(Constants.mContext);
								builder.setCommentStr(comment);
								builder.setTitle(R.string.dialog_title);
								builder.setPositiveButton(R.string.ok,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												try {
													dialog.dismiss();
												} catch (Exception ex) {

												}
											}
										});
								builder.setNegtiveInVisiable(true);
								builder.create().show();
							} catch (Exception ex2) {

							}
						}
					}
				} else if (msg.what == 2) {
					try {
						// Rebuilds the list for the current mode: the unit tree with the "all" row
						// in mode 1, or a fresh copy of the alert groups in mode 2.
						if(alertToType==1){
							List<TreeNode> treeNodes = new ArrayList<TreeNode>();
							TreeNode node = new TreeNode(
									getString(R.string.emergency_str299));
							node.setSelectAllNode(true);
							node.setIsDirectory(true);
							treeNodes.add(node);
							treeNodes.addAll(ReadContactXmlByPull.departMentTreeNodes);
							Collections.sort(treeNodes, unitsComparator);
							ChooseUnitScopeAdapter adapter = new ChooseUnitScopeAdapter(
									ReportActivity.this, treeNodes, selectUnits);
							lv_list.setAdapter(adapter);
						}else if(alertToType==2){
							if (alertGroups != null) {
								alertGroups.clear();
								alertGroups.addAll(JNIMsgProxy.alertGroups);
							}

							ChooseAlertGroupScopeAdapter adapter = new ChooseAlertGroupScopeAdapter(
									ReportActivity.this, alertGroups, alertGroupId);
							lv_list.setAdapter(adapter);
						}
						
						
					} catch (Exception ex) {

					}
				} else if (msg.what == 3) {
					// Only goes back when the latest resumed activity is a ReportActivity.
					if(Constants.mContext != null && Constants.mContext instanceof ReportActivity){
						onBackPressed();
					}
				} else if (msg.what == 4) {
					// Mode 1 shows the chosen units in the label; mode 2 shows the first chosen
					// group.
					if(alertToType==1){
						if (ReportEmergencyActivity.scopeType.equals("1")) {
							// One unit shows its title and more show a count, so 3 units give
							// str426 + " 3 " + str428. With no units the label is left as it is.
							if (selectUnits.size() == 1) {
								SpannableUtil.initTextViewColor(
										getString(R.string.emergency_str426)
												+ " "
												+ selectUnits.get(0).getTitle(),
										tv_alert_to_info, ReportActivity.this, 0,
										getString(R.string.emergency_str426).length());	
							} else if (selectUnits.size() > 1) {
								int size = selectUnits.size();
								SpannableUtil.initTextViewColor(
										getString(R.string.emergency_str426) + " "
												+ size + " "
												+ getString(R.string.emergency_str428),
										tv_alert_to_info, ReportActivity.this, 0,
										getString(R.string.emergency_str426).length());
							}

						} else if (ReportEmergencyActivity.scopeType.equals("3")) {
							SpannableUtil.initTextViewColor(
									getString(R.string.emergency_str427),
									tv_alert_to_info, ReportActivity.this, 0,
									getString(R.string.emergency_str426).length());
						} else {
							SpannableUtil.initTextViewColor(
									getString(R.string.emergency_str426),
									tv_alert_to_info, ReportActivity.this, 0,
									getString(R.string.emergency_str426).length());
						}
					}else{
						if (ReportEmergencyActivity.scopeType.equals("2")) {
							if(alertGroupId.size()>0){
								SpannableUtil.initTextViewColor(
										getString(R.string.emergency_str426) + " "
												+ alertGroupId.get(0).getAlertGroupName(),
										tv_alert_to_info, ReportActivity.this, 0,
										getString(R.string.emergency_str426).length());
							}else{
								SpannableUtil.initTextViewColor(
										getString(R.string.emergency_str426),
										tv_alert_to_info, ReportActivity.this, 0,
										getString(R.string.emergency_str426).length());
							}
						}else{
							SpannableUtil.initTextViewColor(
									getString(R.string.emergency_str426),
									tv_alert_to_info, ReportActivity.this, 0,
									getString(R.string.emergency_str426).length());
						}
						
					}
					
					// Send turns blue and the bottom view appears only when a disaster type is set
					// and the scope is not "0".
					if (selectDisasterType == null
							|| selectDisasterType.equals("")
							|| ReportEmergencyActivity.scopeType.equals("0")) {
						tv_title_right.setTextColor(getResources().getColor(
								R.color.gray));
						bottom_view.setVisibility(View.GONE);
					} else {
						tv_title_right.setTextColor(getResources().getColor(
								R.color.blue));
						bottom_view.setVisibility(View.VISIBLE);
					}
				}
				super.handleMessage(msg);
			}
		};

	}

	/**
	 * Wires the back button, the Send button and the two mode tabs.
	 */
	public void initListener() {
		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		tv_title_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Offline: shows a network error dialog and stops before any checks or sending.
				if (Constants.isOffline) {
					MyMessageDialog.Builder	builder = new MyMessageDialog.Builder(ReportActivity.this);
					builder.setCommentStr(R.string.network_error);
					builder.setTitle(R.string.dialog_title);
					builder.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.setNegtiveInVisiable(true);
					builder.create().show();
					return;
				}
				// Send does nothing until a scope is chosen and a disaster type is set.
				if (!ReportEmergencyActivity.scopeType.equals("0")) {
					if (selectDisasterType != null
							&& !selectDisasterType.equals("")) {

						MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
								ReportActivity.this);
						builder.setTitle("");
						builder.isPostiveRed(true);
						builder.setCommentStr(getString(R.string.emergency_str362));
						builder.setPositiveButton(R.string.emergency_str361,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
										// Kept in the info field, which a successful result
										// clears.
										info = et_alert_info.getText()
												.toString().trim();

										// The default-charset byte length is checked because the
										// message field in the buffer is 100 bytes wide.
										if (info.getBytes().length > 100) {
											Toast.makeText(ReportActivity.this,
													R.string.emergency_str160,
													Toast.LENGTH_SHORT).show();
											return;
										}

										// Fixed-width, zero-filled fields; shorter values leave
										// trailing zeros.
										byte[] type_b = new byte[100];
										byte[] info_b = new byte[100];
										byte[] action_b = new byte[100];

										byte[] account_user = new byte[32];
										String accountString = Constants.account
												+ "";

										if (selectDisasterType == null
												|| selectDisasterType.equals("")) {
											Toast.makeText(ReportActivity.this,
													R.string.emergency_str30,
													Toast.LENGTH_SHORT).show();
											return;
										}

										// Values longer than their field are cut at the field
										// width, which may split a multi-byte character.
										if (selectDisasterType.getBytes().length <= 100) {
											System.arraycopy(selectDisasterType
													.getBytes(), 0, type_b, 0,
													selectDisasterType
															.getBytes().length);
										} else {
											System.arraycopy(selectDisasterType
													.getBytes(), 0, type_b, 0,
													100);
										}

										// Account field is 32 bytes; longer accounts are cut at
										// 32.
										if (accountString.getBytes().length <= 32) {
											System.arraycopy(accountString
													.getBytes(), 0,
													account_user, 0,
													accountString.getBytes().length);
										} else {
											System.arraycopy(accountString
													.getBytes(), 0,
													account_user, 0, 32);
										}

										if (info.getBytes().length <= 100) {
											System.arraycopy(info.getBytes(), 0,
													info_b, 0,
													info.getBytes().length);
										} else {
											System.arraycopy(info.getBytes(), 0,
													info_b, 0, 100);
										}

										if (actionType.getBytes().length <= 100) {
											System.arraycopy(actionType
													.getBytes(), 0, action_b, 0,
													actionType.getBytes().length);
										} else {
											System.arraycopy(actionType
													.getBytes(), 0, action_b, 0,
													100);
										}

										// Expects Constants.account to contain '@'; the part
										// before the last '@' becomes the Emergency's account.
										String accountShort = Constants.account
												.substring(
														0,
														Constants.account
																.lastIndexOf("@"));

										String account = accountShort;

										// Seconds since the epoch, not milliseconds.
										long currentTime = System
												.currentTimeMillis() / 1000;
										Emergency emergency = new Emergency();
										emergency
												.setType(selectDisasterType);
										emergency.setAccount(account);
										emergency.setTime(currentTime);
										emergency.setMsg(info);
										emergency.setActionString(actionType);

										byte[] data1;
										if (progressDialog != null
												&& progressDialog.isShowing()) {
											progressDialog.dismiss();
										}
										// Cancelable, so the user can close it even if no result
										// message arrives.
										progressDialog = new LoadingDialog(
												ReportActivity.this, R.layout.view_tips_loading2);
										progressDialog.setCancelable(true);
										progressDialog
												.setCanceledOnTouchOutside(true);
										progressDialog.show();
										// Reset before the request is sent, presumably so the
										// result can be tracked; the flag is not read in this
										// code.
										ReportEmergencyActivity.is_alert_report_res = false;

										data1 = new byte[1];
										Log.i("lujingang", "scopeType="
												+ ReportEmergencyActivity.scopeType);
										// Layout shared by every scope: type 0-99, account
										// 100-131, action 132-231, info 232-331, scope byte at
										// 332. Here 4 zero bytes follow at 333-336, 337 bytes in
										// all.
										if (ReportEmergencyActivity.scopeType
												.equals("0")) {
											data1 = new byte[100 + 32 + 100
													+ 100 + 1 + 4];
											byte[] scopeType_b = { 1 };// 0:
																		// disable
																		// 1:
																		// my scope
																		// 2:my
																		// MU 3:
																		// select
																		// instance
											byte[] scopeInstanceCount_b = ByteUtil
													.int2byte(0);

											System.arraycopy(type_b, 0, data1,
													0, 100);
											System.arraycopy(account_user, 0,
													data1, 100, 32);
											System.arraycopy(action_b, 0, data1,
													132, 100);
											System.arraycopy(info_b, 0, data1,
													232, 100);
											System.arraycopy(scopeType_b, 0,
													data1, 332, 1);
											System.arraycopy(
													scopeInstanceCount_b, 0,
													data1, 333, 4);
										} else if (ReportEmergencyActivity.scopeType
												.equals("1")) {

											// Length is 339 + 24 per unit; with 2 units that is
											// 387 bytes, ids at 335 and 359, and the trailing int
											// at 383-386.
											short scopeInstanceCount = (short) selectUnits
													.size();

											data1 = new byte[100
													+ 32
													+ 100
													+ 100
													+ 1
													+ 4
													+ scopeInstanceCount
													* (24) + 2];

											byte[] scopeType_b = { 3 };// 0:
																		// disable
																		// 1:
																		// my scope
																		// 2:my
																		// MU 3:
																		// select
																		// instance
											byte[] scopeInstanceCount_b = ByteUtil
													.int2byte(0);

											System.arraycopy(type_b, 0, data1,
													0, 100);
											System.arraycopy(account_user, 0,
													data1, 100, 32);
											System.arraycopy(action_b, 0, data1,
													132, 100);
											System.arraycopy(info_b, 0, data1,
													232, 100);
											System.arraycopy(scopeType_b, 0,
													data1, 332, 1);

											Log.i("lujingang", "alert_report num="
													+ scopeInstanceCount);

											// Two-byte unit count at 333-334, right after the
											// scope byte.
											System.arraycopy(
													ByteUtil.shortToByte(scopeInstanceCount),
													0, data1, 333, 2);

											// Each depart id is written as a 24-byte zero-padded
											// field, cut at 24 bytes if longer.
											for (int i = 0; i < selectUnits
													.size(); i++) {
												String unitId = selectUnits
														.get(i).getDepartId()
														+ "";
												Log.i("lujingang",
														"alert_report unitId="
																+ unitId);
												byte[] unitId_b = new byte[24];
												if (unitId.getBytes().length <= 24) {
													System.arraycopy(unitId
															.getBytes(), 0,
															unitId_b, 0,
															unitId.getBytes().length);
												} else {
													System.arraycopy(unitId
															.getBytes(), 0,
															unitId_b, 0, 24);
												}
												System.arraycopy(unitId_b, 0,
														data1,
														(333 + 2 + i * 24),
														24);
											}

											// Trailing 4-byte zero goes after the last id, at 335
											// + 24 * count.
											System.arraycopy(
													scopeInstanceCount_b, 0,
													data1,
													(335 + scopeInstanceCount
															* (24)), 4);
										} else if (ReportEmergencyActivity.scopeType.equals("2")) {// all
																									// group
																									// members
																									// by
																									// alert
																									// group
											data1 = new byte[100 + 32
													+ 100 + 100 + 1 + 4 + 4];
											byte[] scopeType_b = { 4 };// 0:
																		// disable
																		// 1:
																		// my scope
																		// 2:my
																		// MU 3:
																		// select
																		// instance
											byte[] scopeInstanceCount_b = ByteUtil
													.int2byte(0);

											// Requires at least one selected group; only the first
											// one's id is sent.
											int alertId = alertGroupId.get(0).getAlertId();
											byte[] atlertGroupId_b = ByteUtil
													.int2byte(alertId);

											Log.i("lujingang", "getAlertId id="
													+ alertId);

											System.arraycopy(type_b, 0, data1,
													0, 100);
											System.arraycopy(account_user, 0,
													data1, 100, 32);
											System.arraycopy(action_b, 0, data1,
													132, 100);
											System.arraycopy(info_b, 0, data1,
													232, 100);
											System.arraycopy(scopeType_b, 0,
													data1, 332, 1);
											System.arraycopy(atlertGroupId_b, 0,
													data1, 333, 4);
											System.arraycopy(
													scopeInstanceCount_b, 0,
													data1, 337, 4);
										} else if (ReportEmergencyActivity.scopeType.equals("3")) {

											// Scope "3": same 337-byte layout as scope "0", with
											// scope byte 2.
											data1 = new byte[100 + 32
													+ 100 + 100 + 1 + 4];
											byte[] scopeType_b = { 2 };// 0:
																		// disable
																		// 1:
																		// my scope
																		// 2:my
																		// MU 3:
																		// select
																		// instance
											byte[] scopeInstanceCount_b = ByteUtil
													.int2byte(0);
											System.arraycopy(type_b, 0, data1,
													0, 100);
											System.arraycopy(account_user, 0,
													data1, 100, 32);
											System.arraycopy(action_b, 0, data1,
													132, 100);
											System.arraycopy(info_b, 0, data1,
													232, 100);
											System.arraycopy(scopeType_b, 0,
													data1, 332, 1);
											System.arraycopy(
													scopeInstanceCount_b, 0,
													data1, 333, 4);
										}
										int report_alert_key = 0;

										// The returned key is the sequence that comes back as
										// msgSeq in the what 1 result.
										report_alert_key = JniConfig.jniUtil
												.enhanced_alert_req(data1.length,
														data1);

										emergency.setSeq(report_alert_key);
										MyLog.write("lujingang",
												"enhanced_alert_req data.len="
														+ data1.length + "seq="
														+ report_alert_key);
										// Stored so the result handler can find this Emergency by
										// its sequence.
										alertEmergencyqMap.put(""
												+ report_alert_key, emergency);

									}
								});
						builder.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
						sendDialog = builder.create();
						sendDialog.show();
					}
				}
			}
		});

		// Switches to unit mode; clicks do nothing when already in unit mode.
		tv_by_units.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Leaving group mode clears the message text, the group picks and the scope, so
				// Send starts gray again.
				if(alertToType==2){
					et_alert_info.setText("");
					alertGroupId.clear();
					alertToType=1;
					ReportEmergencyActivity.scopeType = "0";
					SpannableUtil.initTextViewColor(
							getString(R.string.emergency_str426),
							tv_alert_to_info, ReportActivity.this, 0,
							getString(R.string.emergency_str426).length());

					tv_by_units
							.setBackgroundResource(R.drawable.ongoing_activity_top_btn_bg);
					tv_by_units.setTextColor(getResources().getColor(
							R.color.white));
					tv_by_alert_group
							.setBackgroundResource(R.drawable.ongoing_activity_top_bg3);
					tv_by_alert_group.setTextColor(getResources().getColor(
							R.color.ongoing_top_color));

					// Rebuilds the unit list with the "all" row, sorted the same way as in
					// initVarilad.
					List<TreeNode> treeNodes = new ArrayList<TreeNode>();
					TreeNode node = new TreeNode(
							getString(R.string.emergency_str299));
					node.setSelectAllNode(true);
					node.setIsDirectory(true);
					treeNodes.add(node);
					treeNodes.addAll(ReadContactXmlByPull.departMentTreeNodes);
					Collections.sort(treeNodes, unitsComparator);
					ChooseUnitScopeAdapter adapter = new ChooseUnitScopeAdapter(
							ReportActivity.this, treeNodes, selectUnits);
					lv_list.setAdapter(adapter);
					tv_title_right.setTextColor(getResources().getColor(
							R.color.gray));
					bottom_view.setVisibility(View.GONE);
				}
			}
		});

		// Switches to alert group mode; clicks do nothing when already in group mode.
		tv_by_alert_group.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Leaving unit mode clears the message text, the unit picks and the scope.
				if(alertToType==1){
					et_alert_info.setText("");
					alertToType=2;
					selectUnits.clear();
					ReportEmergencyActivity.scopeType = "0";
					tv_by_alert_group.setTextColor(getResources().getColor(
							R.color.white));
					SpannableUtil.initTextViewColor(
							getString(R.string.emergency_str426),
							tv_alert_to_info, ReportActivity.this, 0,
							getString(R.string.emergency_str426).length());

					tv_by_units.setTextColor(getResources().getColor(
							R.color.ongoing_top_color));
					tv_by_units
							.setBackgroundResource(R.drawable.ongoing_activity_top_bg);
					tv_by_alert_group
							.setBackgroundResource(R.drawable.ongoing_activity_top_btn_bg3);
					
					// Refills the local list from JNIMsgProxy.alertGroups each time group mode is
					// entered.
					if (alertGroups != null) {
						alertGroups.clear();
						alertGroups.addAll(JNIMsgProxy.alertGroups);
					}

					ChooseAlertGroupScopeAdapter adapter = new ChooseAlertGroupScopeAdapter(
							ReportActivity.this, alertGroups, alertGroupId);
					lv_list.setAdapter(adapter);
					
					// Send stays gray until a group is picked and a what 4 message updates the
					// state.
					tv_title_right.setTextColor(getResources().getColor(R.color.gray));
					bottom_view.setVisibility(View.GONE);
				}
			}
		});

	}

	@SuppressLint("NewApi")
	@Override
	protected void onPause() {
		// Closes the spell checker session opened in onResume.
		if (mScs != null) {
			mScs.close();
		}
		super.onPause();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		// Opens a spell checker session that follows the system language settings; its callbacks
		// below do nothing.
		final TextServicesManager tsm = (TextServicesManager) getSystemService(Context.TEXT_SERVICES_MANAGER_SERVICE);
		mScs = tsm.newSpellCheckerSession(null, null, this, true);
		// Lets the handler's what 3 and error dialog know this is the current screen.
		Constants.mContext = this;
		super.onResume();
		// finish does not return early, so the unread reset below still runs.
		if (!Constants.isActive) {
			finish();
		}

		if (MsgHandler.mainHandler != null) {
			Message msg1 = new Message();
			// Clears the background unread count and asks the main handler to refresh with code 5.
			Constants.backgroundUnReadCount = 0;
			msg1.what = 5;
			MsgHandler.mainHandler.sendMessage(msg1);
		}

	}

	/**
	 * Required by SpellCheckerSessionListener; suggestions are ignored.
	 */
	@Override
	public void onGetSuggestions(SuggestionsInfo[] results) {

	}

	/**
	 * Required by SpellCheckerSessionListener; sentence suggestions are ignored.
	 */
	@Override
	public void onGetSentenceSuggestions(SentenceSuggestionsInfo[] results) {

	}

	/**
	 * Orders the unit list: the "all" row first, then the current unit, then management units,
	 * then the rest by title. Only the sign of each return value matters to Collections.sort.
	 */
	private static final Comparator<TreeNode> unitsComparator = new Comparator<TreeNode>() {

		@SuppressLint("DefaultLocale")
		public int compare(TreeNode object1, TreeNode object2) {

			// Current unit ranks 1, the "all" node 2, others 0; higher rank first
			int rank1 = object1.getDepartId().equals("" + JNIMsgProxy.unitId) ? 1
					: object1.isSelectAllNode() ? 2 : 0;
			int rank2 = object2.getDepartId().equals("" + JNIMsgProxy.unitId) ? 1
					: object2.isSelectAllNode() ? 2 : 0;
			// A positive diff means object2 ranks higher, so object1 sorts after it. The "all" row
			// (2) against the current unit (1) gives -1, keeping the "all" row first.
			int rankDiff = rank2 - rank1;
			if (rankDiff != 0) {
				return rankDiff > 0 ? 3 : -1;
			}

			// Management units before the others
			int managementDiff = (JNIMsgProxy.MyManagenmentUnits.get(""
					+ object2.getDepartId()) != null ? 1 : 0)
					- (JNIMsgProxy.MyManagenmentUnits.get(""
							+ object1.getDepartId()) != null ? 1 : 0);
			// If only object2 is a management unit the diff is 1, returning 2, so object1 sorts
			// after it.
			if (managementDiff != 0) {
				return managementDiff > 0 ? 2 : -2;
			}

			// "" + guards against a null title, which compares as "null"; trimming and lowercasing
			// make the title order case-insensitive.
			String title1 = ("" + object1.getTitle()).trim().toLowerCase();
			String title2 = ("" + object2.getTitle()).trim().toLowerCase();

			int titleDiff = title1.compareTo(title2);
			if (titleDiff != 0) {
				return titleDiff > 0 ? 1 : -3;
			}
			return 0;
		}
	};

	/**
	 * Trimmed message text read when the user confirms Send; reset on a successful result.
	 */
	String info = "";

	/**
	 * Resets the scope to "0" so the caller screen and the next opening start with no scope
	 * chosen.
	 */
	@Override
	public void onBackPressed() {
		ReportEmergencyActivity.scopeType = "0";
		super.onBackPressed();
	}

}
