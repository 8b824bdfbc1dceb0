/*
 * Fills a dialog list with received alerts, one row each showing sender, unit, type, action,
 * message and time, with optional release and checklist buttons. The constructor sorts the shared
 * alert list in BusinessLoginActivity and copies the given list into its own. While a row is
 * bound, initChecklist uses isExitChecklist to match the alert's type and action against the
 * checklist tree held by ReadXML. On a match it shows a button that silences the alert, records
 * every alert id as seen and opens the checklist screen. The release button hands the row's alert
 * to ReportEmergencyActivity's handler.
 */
package com.zallania.android.mobile_emergency.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.DisastersActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.ReadXML;
import com.zallania.android.mobile_emergency.app.activity.report_emergency.ReportEmergencyActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.ReadContactXmlByPull;
import com.zallania.android.mobile_emergency.app.activity.school_contact.TreeNode;
import com.zallania.android.mobile_emergency.app.entity.Emergency;
import com.zallania.android.mobile_emergency.app.handler.task.MsgManager;
import com.zallania.android.mobile_emergency.app.handler.task.MsgUtil;
import com.zallania.android.mobile_emergency.app.service.ReceiverEmergencyService;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.service.BackGroundService;
import com.zallania.jalsatec.service.VibrateService;
import com.zallania.jalsatec.utils.Constants;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

public class AlertDialogAdapter extends BaseAdapter {
	List<Emergency> emergencies;
	Context mContext;
	/**
	 * When false, the release button stays hidden even for users allowed to release alerts.
	 */
	boolean isNeedShowButton = false;

	public AlertDialogAdapter(Context context, List<Emergency> alertList,
			boolean isNeedShowButton) {
		this.mContext = context;
		this.emergencies = new ArrayList<Emergency>();
		this.isNeedShowButton = isNeedShowButton;
		// orders the shared alert list by time, newest first
		for (int i = 0; i < BusinessLoginActivity.emergencies.size(); i++) {
			for (int j = 0; j < BusinessLoginActivity.emergencies.size(); j++) {
				Emergency alert = BusinessLoginActivity.emergencies.get(j);
				// Traced on times 5, 9, 7: pass i=1 swaps them to 9, 5, 7 and pass i=2 swaps them
				// to 9, 7, 5.
				if (BusinessLoginActivity.emergencies.get(j).getTime() < BusinessLoginActivity.emergencies.get(i)
						.getTime()) {
					BusinessLoginActivity.emergencies.set(j,
							BusinessLoginActivity.emergencies.get(i));
					BusinessLoginActivity.emergencies.set(i, alert);
				}
			}
		}
		// Rows follow alertList in the order it was given; the sort above works in place on the
		// static list and only shows here if alertList is that same list.
		this.emergencies.addAll(alertList);
	}

	/**
	 * Turns an alert time in seconds into month/day/four-digit-year followed by 24-hour
	 * hours:minutes:seconds; the seconds are scaled by 1000 for Calendar, and getView trims the
	 * trailing space that the pattern leaves.
	 */
	private String LastSmart(long alerttime) {
		Calendar target = Calendar.getInstance();
		target.setTimeInMillis(alerttime * 1000);
		Formatter formatter = new Formatter(Locale.CHINA);
		String dateStr;
		String strformat = "%1$tm/%1$td/%1$tY %1$tT ";
		dateStr = formatter.format(strformat, target).toString();
		return dateStr;
	}

	@Override
	public int getCount() {
		if (emergencies == null) {
			return 0;
		}
		return emergencies.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Returns true when some top-level node has a child whose title matches typeStr, ignoring case
	 * and surrounding spaces, and, when action is non-empty, that child also has a child titled
	 * like action. A null or empty action matches on type alone. An exception while scanning one
	 * top-level node skips the rest of that node and the scan moves on. typeStr must be non-null
	 * because it is lowercased before any try.
	 */
	public static boolean isExitChecklist(List<TreeNode> checklistTreeNodes,
			String typeStr, String action) {
		typeStr = typeStr.toLowerCase();

		String actionStr = action;
		for (int i = 0; i < checklistTreeNodes.size(); i++) {
			try {
				if (checklistTreeNodes.get(i).getLevel() == 0) {
					List<TreeNode> childTreeNodes = checklistTreeNodes
							.get(i).getChildNodes();
					for (int j = 0; j < childTreeNodes.size(); j++) {
						if (childTreeNodes.get(j).getTitle().toLowerCase()
								.trim()
								.equals(typeStr.toLowerCase().trim())) {
							if (actionStr == null || actionStr.equals("")) {
								return true;
							}
							List<TreeNode> actionTreeNodes = childTreeNodes
									.get(j).getChildNodes();
							for (int k = 0; k < actionTreeNodes.size(); k++) {
								if (actionTreeNodes.get(k).getTitle()
										.toLowerCase().trim()
										.equals(actionStr
												.toLowerCase().trim())) {
									return true;
								}
							}
						}
					}

				}
			} catch (Exception e) {
			}

		}

		return false;

	}

	/**
	 * Scans a copy of ReadXML.checklistRoleTreeNodes, so the clear afterwards leaves the shared
	 * tree intact. The button is only made visible here on a match and is never hidden here, so
	 * callers must hide it first.
	 */
	public void initChecklist(final Emergency emergency, TextView checklist_btn) {
		try {
			List<TreeNode> checkLists = new ArrayList<TreeNode>();
			checkLists.addAll(ReadXML.checklistRoleTreeNodes);

			boolean result = isExitChecklist(checkLists, emergency.getType()
					.trim().toLowerCase(), emergency.getActionString());
			checkLists.clear();
			if (result) {
				checklist_btn.setVisibility(View.VISIBLE);
				checklist_btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Before leaving for the checklist, stops the alert sound timer and the
						// vibration service, clears the receiver's running flag, and notifies the
						// main and report screens through their static handlers when they exist.
						if (MainActivity.handler != null) {
							MainActivity.handler.sendEmptyMessage(0x54);
						}

						MsgManager.stopTimerTaskMsg(MsgUtil.START_ALERT_SOUND_TIME_TASK);
						ReceiverEmergencyService.isRunnig = false;
						mContext.stopService(new Intent(Constants.mContext,
								VibrateService.class));
						VibrateService.isVibrateServiceRunning = false;
						if (ReportEmergencyActivity.handler != null) {
							ReportEmergencyActivity.handler.sendEmptyMessage(19);
						}

						// marks every current alert as seen
						new Thread() {
							@Override
							public void run() {
								try {
									SharedPreferences alertSharePre = null;

									alertSharePre = mContext
											.getSharedPreferences(
													"alertSharePreference"
															+ Constants.account,
													Context.MODE_PRIVATE);

									for (int i = 0; i < BusinessLoginActivity.emergencies
											.size(); i++) {
										// An id is written only when no value is stored for it
										// yet, with the id as both key and value, in a preference
										// file named per account; repeat taps therefore add
										// nothing.
										String removeStr = alertSharePre
												.getString(
														""
																+ BusinessLoginActivity.emergencies
																		.get(i)
																		.getId(),
														"");
										if (removeStr == null
												|| removeStr.equals("")) {
											try {
												Emergency emergency_temp = BusinessLoginActivity.emergencies
														.get(i);
												SharedPreferences.Editor editor = alertSharePre
														.edit();
												editor.putString(
														""
																+ emergency_temp
																		.getId(),
														""
																+ emergency_temp
																		.getId());
												editor.commit();
											} catch (Exception e) {
											}
										}
									}

								} catch (Exception e) {
								}

								super.run();
							}
						}.start();

						Intent intent = new Intent(Constants.mContext,
								DisastersActivity.class);
						intent.putExtra("alertType", emergency.getType());
						intent.putExtra("isOrganizationChecklist", true);
						intent.putExtra("action", emergency.getActionString());
						// The new-task flag is set because the activity is started from the
						// adapter's context, which need not be an activity.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(intent);

					}
				});
			}
		} catch (Exception e) {
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderView holderView = new HolderView();
		if (convertView == null) {

			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.alert_dialog_item, null);
			holderView = new HolderView();
			holderView.srcTextView = (TextView) convertView
					.findViewById(R.id.emergency_item_src);
			holderView.typeTextView = (TextView) convertView
					.findViewById(R.id.emergency_item_type);
			holderView.timeTextView = (TextView) convertView
					.findViewById(R.id.emergency_item_time);
			holderView.releaseBtn = (TextView) convertView
					.findViewById(R.id.release_btn);
			holderView.alertInfoTextView = (TextView) convertView
					.findViewById(R.id.alert_info);
			holderView.actionTextView = (TextView) convertView
					.findViewById(R.id.emergency_item_action);
			holderView.unitTextView = (TextView) convertView
					.findViewById(R.id.emergency_item_unit);
			holderView.unitLay = (LinearLayout) convertView
					.findViewById(R.id.unit_lay);
			holderView.checklist_btn = (TextView) convertView
					.findViewById(R.id.checklist_btn);

			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		try
		{
			holderView.unitLay.setVisibility(View.VISIBLE);
			// Hidden before each bind so a reused row whose new alert has no checklist does not
			// keep the previous alert's button and listener.
			holderView.checklist_btn.setVisibility(View.GONE);
			initChecklist(emergencies.get(position), holderView.checklist_btn);

			// Senders are looked up by trimmed account. A known sender's map value becomes the
			// source text, and the unit name comes from ReadContactXmlByPull.allMembers under the
			// same key. An unknown account is shown raw with an empty unit.
			if (ReadContactXmlByPull.allMembersMapKetAccount
					.get(emergencies.get(position).getAccount().trim()) != null)
			{
				holderView.unitTextView
						.setText(
								ReadContactXmlByPull.allMembers
										.get(emergencies.get(position).getAccount().trim())
										.getUnitName());
				holderView.srcTextView
						.setText(
								ReadContactXmlByPull.allMembersMapKetAccount
										.get(emergencies.get(position).getAccount().trim()));
			}
			else
			{
				holderView.unitTextView.setText("");
				holderView.srcTextView.setText(emergencies.get(position).getAccount().trim());
			}
			if (emergencies.get(position).getMsg() != null) {
				holderView.alertInfoTextView.setText(emergencies.get(position)
						.getMsg());
			} else {
				holderView.alertInfoTextView.setText("");
			}

			holderView.actionTextView.setText(emergencies.get(position)
					.getActionString());

			holderView.typeTextView.setText(emergencies.get(position).getType()
					.trim());

			holderView.timeTextView.setText(LastSmart(
					(emergencies.get(position).getTime())).trim());
		}
		catch (Exception e)
		{

		}
		// The release button is shown only when the logged-in user's alertRelease value is 1 and
		// isNeedShowButton is true; both checks run on every bind because rows are reused.
		try {
			if (BackGroundService.user.getAlertRelease() == 1) {
				holderView.releaseBtn.setVisibility(View.VISIBLE);
			} else {
				holderView.releaseBtn.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!isNeedShowButton) {
			holderView.releaseBtn.setVisibility(View.GONE);
		}
		// The tap sends message 0x06 with the row position in arg1 and the alert as a serializable
		// extra under "emergency"; nothing happens when the report screen's handler is null.
		holderView.releaseBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ReportEmergencyActivity.handler != null) {
					Message msg = new Message();
					msg.what = 0x06;
					msg.arg1 = position;
					Bundle b = new Bundle();
					b.putSerializable("emergency", emergencies.get(position));
					msg.setData(b);
					ReportEmergencyActivity.handler.sendMessage(msg);
				}
			}
		});
		return convertView;
	}

	public final class HolderView {
		private TextView srcTextView;
		private TextView typeTextView;
		private TextView timeTextView;
		private TextView releaseBtn;
		private TextView alertInfoTextView;
		private TextView actionTextView;
		private TextView unitTextView;
		private LinearLayout unitLay;
		private TextView checklist_btn;
	}
}
