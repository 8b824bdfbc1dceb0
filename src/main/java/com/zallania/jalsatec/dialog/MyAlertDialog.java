/*
 * Builds and refreshes a custom alert dialog that shows one alert's type, sender, time and group,
 * and decides which of its positive, negative and checklist buttons appear and what they say.
 * Builder.create inflates the layout, keeps references to its views in Builder fields and returns
 * the dialog without showing it. updataView later rewrites those same views for another alert, so
 * it must follow create on the same Builder. Both paths read shared static state in Constants,
 * MainActivity, BusinessMainActivity and ReadXML to tell whether the user is already viewing the
 * alert's group and whether the alert type has a checklist, which isExitChecklist looks up in a
 * tree of TreeNode entries.
 */
package com.zallania.jalsatec.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.ReadXML;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.TreeNode;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.OngoingAlertActivity;
import com.zallania.jalsatec.activity.noticegroup.RecordVideoActivity;
import com.zallania.jalsatec.activity.noticegroup.TakePicActivity;
import com.zallania.jalsatec.entity.AlertEntity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.handler.task.MsgManager;
import com.zallania.jalsatec.handler.task.MsgUtil;
import com.zallania.jalsatec.service.VibrateService;
import com.zallania.jalsatec.utils.Constants;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

/**
 * Dialog shell whose content and buttons are all set up by the nested Builder; the constructors
 * only hand the context and theme to Dialog.
 */
public class MyAlertDialog extends Dialog {
	private Context context;
	public MyAlertDialog(Context context) {
		super(context);
		this.context = context;
	}

	public MyAlertDialog(Context context, int theme) {
		super(context, theme);
	}
	/**
	 * Returns true when alertType names a checklist entry in treeNodes, comparing titles
	 * case-insensitively. A type whose colon is not its last character is first tried as
	 * parent:child, and only then as one whole title. For example, "Fire:Evacuate" splits at index
	 * 4 into "Fire" and "Evacuate". It matches when a child of a level-0 node is titled Fire and
	 * one of that child's children is titled Evacuate. If that fails, the whole type is compared
	 * against children of level-0 nodes and against level-1 nodes themselves. An empty list gives
	 * false.
	 */
	public static boolean isExitChecklist(List<TreeNode> treeNodes,String alertType){
		boolean flag = false;
		// For "Fire:" the colon is the last character (index 4, length 5), so the split is skipped
		// and the whole-title match runs with "fire:".
		if (alertType.contains(":")&& alertType.indexOf(":")<alertType.length()-1) {
			String fatherType = alertType.substring(0, alertType.indexOf(":"));
			String childType = alertType.substring(alertType.indexOf(":")+1);
			// Each break here leaves only the innermost loop, so scanning goes on after a hit, but
			// flag is never set back to false once it is true.
			for (int i = 0; i < treeNodes.size(); i++) {
				// An exception for one node, such as a null title or child list, is swallowed and
				// that node just counts as no match.
				try {
					if (treeNodes.get(i).getLevel()==0) {
						List<TreeNode> tempTreeNodes = treeNodes.get(i).getChildNodes();
						for (int j = 0; j < tempTreeNodes.size(); j++) {
							// Parent and child titles are trimmed on both sides before comparing,
							// unlike the whole-title searches, which only lower-case.
							if (tempTreeNodes.get(j).getTitle().toLowerCase().trim().equals(fatherType.toLowerCase().trim())) {
								if (childType==null || childType.equals("")) {
									flag = true;
									break;
								}else{
									List<TreeNode> tempTreeNodes2 = tempTreeNodes.get(j).getChildNodes();
									for (int k = 0; k < tempTreeNodes2.size(); k++) {
										if (tempTreeNodes2.get(k).getTitle().toLowerCase().trim().equals(childType.toLowerCase().trim())) {
											flag = true;
											break;
										}
									}
								}
							}
						}
					}
				} catch (Exception e) {
				}
			}
			// fall back to matching the whole type as a single title
			if (!flag) {
				// The whole type, colon included, is compared untrimmed, so a node whose title is
				// literally "Fire:Evacuate" can still match.
				String title = alertType.toLowerCase();
				for (int i = 0; i < treeNodes.size(); i++) {
					try {
						if (treeNodes.get(i).getLevel()==0) {
							List<TreeNode> tempTreeNodes = treeNodes.get(i).getChildNodes();
							for (int j = 0; j < tempTreeNodes.size(); j++) {
								if (tempTreeNodes.get(j).getTitle().toLowerCase().equals(title)) {
									flag=true;
									break;
								}
							}
						}else{
							// A level-1 node is compared by its own title, and a hit here breaks
							// the outer loop and ends the scan.
							if (treeNodes.get(i).getLevel()==1) {
								if (treeNodes.get(i).getTitle().toLowerCase().equals(title)) {
									flag=true;
									break;
								}
							}
						}
					} catch (Exception e) {
					}
				}
			}
		}else {
			// Same whole-title search as the fallback above, used when there is no colon or the
			// colon ends the type.
			String title = alertType.toLowerCase();
			for (int i = 0; i < treeNodes.size(); i++) {
				try {
					if (treeNodes.get(i).getLevel()==0) {
						List<TreeNode> tempTreeNodes = treeNodes.get(i).getChildNodes();
						for (int j = 0; j < tempTreeNodes.size(); j++) {
							if (tempTreeNodes.get(j).getTitle().toLowerCase().equals(title)) {
								flag=true;
								break;
							}
						}
					}else{
						if (treeNodes.get(i).getLevel()==1) {
							if (treeNodes.get(i).getTitle().toLowerCase().equals(title)) {
								flag=true;
								break;
							}
						}
					}
				} catch (Exception e) {
				}
			}
		}
		return flag;
	}
	/**
	 * Collects button texts and listeners, then creates the dialog and keeps its views so
	 * updataView can redraw that same dialog. A second create call replaces the dialog and view
	 * fields, after which updataView reaches only the newer dialog.
	 */
	public static class Builder {
		private Context context;
		private String title;
		private String positiveButtonText;
		private String negativeButtonText;
		private String commentStr;
		private View contentView;

		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		private EditText et_comment;

		/**
		 * View references filled in by create; they stay null until then, and updataView relies on
		 * them.
		 */
		Button btn_positive;
		Button btn_negative;
		Button btn_checklist;
		TextView tv_title;
		ImageView iv_title_icon;
		TextView tv_alertType;
		TextView tv_alertSender;
		TextView tv_alertTime;
		TextView tv_sender_tag;
		TextView tv_group;
		View split_botton_line;
		View split_botton_line2;
		MyAlertDialog dialog;

		/**
		 * Once true, create and updataView hide the negative button and its divider after every
		 * other visibility rule, so this flag wins over them.
		 */
		boolean isNegativeBtnGone = false;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		/**
		 * Returns false only when the screen stored in Constants.mContext has the same class name
		 * as this builder's context, so a different instance of the same activity also counts. A
		 * null on either side or any exception gives true.
		 */
		public boolean isOnStop() {
			boolean flag = true;
			try {
				if (context!=null && Constants.mContext!=null) {
					if (Constants.mContext.getClass().getName().equals(context.getClass().getName())) {
						flag = false;
					}
				}
			} catch (Exception e) {
			}
			return flag;
		}

		/**
		 * Set the positive button resource and it's listener
		 * 
		 * @param positiveButtonText
		 * @param listener
		 * @return
		 */
		public Builder setPositiveButton(int positiveButtonText,
				DialogInterface.OnClickListener listener) {
			// getText yields a CharSequence; the cast means the resource must resolve to a plain
			// String.
			this.positiveButtonText = (String) context
					.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = (String) context
					.getText(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public String getCommentStr() {
			return commentStr;
		}

		public void setCommentStr(String commentStr) {
			this.commentStr = commentStr;
		}

		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * Can be called before or after create. Before, the flag alone takes effect when the
		 * buttons are set up. After, the existing button is hidden at once, but its divider stays
		 * visible until the next updataView.
		 */
		public void setNegativeGone() {
			isNegativeBtnGone = true;
			if (btn_negative != null) {
				btn_negative.setVisibility(View.GONE);
			}
		}

		@SuppressLint("InflateParams")
		public MyAlertDialog create(AlertEntity ae, final View.OnClickListener clickListener) {
			boolean isChecklist = false;
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			dialog = new MyAlertDialog(context,R.style.MyDialogTheme);
			View layout = inflater.inflate(R.layout.my_alert_dialog, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			
			// When sound_flash_type is 1 and the shared camera is open, the flash is switched off
			// and the camera is released. The static field is then cleared so nothing keeps using
			// the released camera. Any failure along the way is ignored.
			try{
				if(BusinessMainActivity.mCamera!=null && Constants.sound_flash_type==1) {
					Camera.Parameters params = BusinessMainActivity.mCamera.getParameters();
					params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					BusinessMainActivity.mCamera.setParameters(params);
					BusinessMainActivity.mCamera.release();
					BusinessMainActivity.mCamera = null;
					BusinessMainActivity.isFlashOn = false;
				}
			}catch(Exception e){
			}
			
			SurfaceView mSurfaceView = (SurfaceView)layout.findViewById(R.id.surfaceview);
			
			SurfaceHolder holder = mSurfaceView.getHolder();
			// The layout's surface is handed to NoticeGroupsActivity through static fields, and
			// isSurfaceHolderCreate tracks whether that holder is still usable.
			holder.addCallback(new SurfaceHolder.Callback() {
				
				@Override
				public void surfaceDestroyed(SurfaceHolder holder) {
					NoticeGroupsActivity.isSurfaceHolderCreate = false;
				}
				
				@Override
				public void surfaceCreated(SurfaceHolder holder) {
					NoticeGroupsActivity.surfaceHolder = holder;
					NoticeGroupsActivity.isSurfaceHolderCreate = true;
					// With the vibrate service running and sound_flash_type 1, the
					// start_flashlight timer task is stopped and started again, and the handler
					// gets message 13. This is skipped while a TakePicActivity or
					// RecordVideoActivity is the current screen.
					if (VibrateService.isVibrateServiceRunning && Constants.sound_flash_type==1) {
						if (Constants.mContext==null || (!(Constants.mContext instanceof TakePicActivity) && !(Constants.mContext instanceof RecordVideoActivity))) {
							MsgManager.stopTimerTaskMsg(MsgUtil.start_flashlight);
							MsgManager.startTimerTaskMsg(MsgUtil.start_flashlight);
							if (NoticeGroupsActivity.handler!=null) {
								NoticeGroupsActivity.handler.sendEmptyMessage(13);
							}
						}
					}
				}
				
				@Override
				public void surfaceChanged(SurfaceHolder holder, int format, int width,
						int height) {
				}
			});
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS); 

			btn_positive = (Button) layout.findViewById(R.id.positive_btn);
			btn_negative = (Button) layout.findViewById(R.id.negitive_btn);
			tv_alertType = (TextView) layout.findViewById(R.id.tv_alerttype);
			iv_title_icon = (ImageView) layout.findViewById(R.id.iv_title_icon);
			tv_alertSender = (TextView) layout.findViewById(R.id.tv_sender);
			tv_alertTime = (TextView) layout.findViewById(R.id.tv_time);
			tv_title = (TextView) layout.findViewById(R.id.tv_title);
			tv_group = (TextView) layout.findViewById(R.id.tv_group);
			split_botton_line = layout.findViewById(R.id.split_botton_line);
			split_botton_line2 = layout.findViewById(R.id.split_botton_line2);
			btn_checklist = (Button) layout.findViewById(R.id.btn_checklist);
			tv_sender_tag = (TextView) layout.findViewById(R.id.tv_sender_tag);
			// ae is read here before any null check, so create needs a non-null alert. The groups
			// map is keyed by the group id as text, and an unknown id leaves the group name empty.
			GroupEntity ge = MainActivity.groups.get(""+ae.getAlertGroupId());
			String groupName = "";
			if (ge!=null) {
				groupName = ge.getNoticeGroupName();
			}
			if (ae!=null) {
				// States 3 and 0 get the red look and 4 the gray one; any other state leaves the
				// layout's own title, icon and tag.
				if(ae.getState() == 3 || ae.getState()==0) {
					tv_title.setText(R.string.MyAlertDialog_str5);
					iv_title_icon.setImageResource(R.drawable.alert_red);
					tv_sender_tag.setText(R.string.OngoingAlertAdapter_str2);
				}else if(ae.getState()==4){
					tv_title.setText(R.string.MyAlertDialog_str6);
					iv_title_icon.setImageResource(R.mipmap.alert_gray_white);
					tv_sender_tag.setText(R.string.MyAlertDialog_str7);
				}
				tv_alertType.setVisibility(View.VISIBLE);
				tv_alertType.setText(ae.getAlertType());
				
				// A null or blank sender name falls back to the sender id as text.
				if (ae.getSenderName()!=null && !ae.getSenderName().trim().equals("")) {
					tv_alertSender.setText(ae.getSenderName());
				}else {
					tv_alertSender.setText(ae.getSenderId()+"");
				}
				// getAlertTime is in seconds; LastSmart turns it into date and time text, and a
				// leading space is added for display.
				String displayTime = LastSmart(ae.getAlertTime());
				tv_alertTime.setText(" "+displayTime);
				tv_group.setText(groupName);
			}
			/*************************Checklist alert*********************************/
			btn_checklist.setVisibility(View.GONE);
			split_botton_line2.setVisibility(View.GONE);
			// The checklist button shows only when all four tests pass. Business mode must be on
			// and a listener must be given. The concatenated business group and domain ids must be
			// non-empty and equal the alert's vip code id as text. Finally, isExitChecklist must
			// find the alert type.
			if (BusinessMainActivity.hasBusiness) {
				if (clickListener!=null) {
					if (!(Constants.bizGroupId+Constants.bizDomainId).equals("")) {
						if ((Constants.bizGroupId+Constants.bizDomainId).equals(""+ae.getVip_code_id())) {
							// The search runs on a local copy of the shared checklist tree, which
							// is cleared afterwards while the shared list is left as it was.
							List<TreeNode> temp = new ArrayList<TreeNode>();
							temp.addAll(ReadXML.checklistRoleTreeNodes);
							boolean flag = isExitChecklist(temp, ae.getAlertType());
							temp.clear();
							if (flag) {
								isChecklist = true;
								btn_checklist.setVisibility(View.VISIBLE);
								split_botton_line2.setVisibility(View.VISIBLE);
								//ChatActivity or OngoingAlertActivity may hidden the "ok" button when the alertgroup is alerting in current group
								if (Constants.isInGroup && (""+Constants.inGroupId).equals(ae.getAlertGroupId())) {
									if (Constants.mContext instanceof ChatActivity || Constants.mContext instanceof OngoingAlertActivity) {
										split_botton_line.setVisibility(View.GONE);
										btn_positive.setVisibility(View.GONE);
									}
								}
							}
						}
					}
				}
			}
			// Without a checklist, the negative button and divider are hidden only on the alert
			// group's chat or ongoing-alert screen. With a checklist, they are shown everywhere
			// else and left as the layout had them on that screen.
			if (!isChecklist) {
				if (Constants.isInGroup && (""+Constants.inGroupId).equals(""+ae.getAlertGroupId())) {
					if (Constants.mContext instanceof ChatActivity || Constants.mContext instanceof OngoingAlertActivity) {
						split_botton_line.setVisibility(View.GONE);
						btn_negative.setVisibility(View.GONE);
					}else {
						split_botton_line.setVisibility(View.VISIBLE);
						btn_negative.setVisibility(View.VISIBLE);
					}
				}else{
					split_botton_line.setVisibility(View.VISIBLE);
					btn_negative.setVisibility(View.VISIBLE);
				}
			}else {
				if (!Constants.isInGroup || !(""+Constants.inGroupId).equals(""+ae.getAlertGroupId())) {
					split_botton_line.setVisibility(View.VISIBLE);
					btn_negative.setVisibility(View.VISIBLE);
				}else {
					if (!(Constants.mContext instanceof ChatActivity) && !(Constants.mContext instanceof OngoingAlertActivity)) {
						split_botton_line.setVisibility(View.VISIBLE);
						btn_negative.setVisibility(View.VISIBLE);
					}
				}
			}
			if (isNegativeBtnGone) {
				btn_negative.setVisibility(View.GONE);
				split_botton_line.setVisibility(View.GONE);
			}
			// The checklist button gets clickListener whether or not it ended up visible.
			btn_checklist.setOnClickListener(clickListener);
			
			// Alerts not in state 3 or 0 show the configured positive text; alerts in those states
			// show check, or ok on the group's own chat or ongoing-alert screen.
			if(ae == null || (ae.getState() != 3 && ae.getState()!=0)) {
				btn_positive.setText(positiveButtonText);
			}else {
				//ChatActivity or OngoingAlertActivity show "ok" instead of "check" when the alertgroup is alerting in current group
				if (Constants.isInGroup && (""+Constants.inGroupId).equals(""+ae.getAlertGroupId())) {
					if (Constants.mContext instanceof ChatActivity || Constants.mContext instanceof OngoingAlertActivity) {
						btn_positive.setText(R.string.ok);
					}else {
						btn_positive.setText(R.string.check);
					}
				}else {
					btn_positive.setText(R.string.check);
				}
			}
			btn_positive.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Clicking does not dismiss the dialog; the listener must do so. With
							// no listener set, the NullPointerException is logged and the tap
							// does nothing.
							try{
								positiveButtonClickListener.onClick(dialog,DialogInterface.BUTTON_POSITIVE);
							}catch(Exception e){
								Log.e("MyAlertDialog", "button listener failed", e);
								
							}
						}
			});

			//ChatActivity or OngoingAlertActivity show "ok" button when the alertgroup is alerting in current group
			if (isChecklist) {
				if (Constants.isInGroup && (""+Constants.inGroupId).equals(""+ae.getAlertGroupId())) {
					if (Constants.mContext instanceof ChatActivity || Constants.mContext instanceof OngoingAlertActivity) {
						btn_negative.setText(R.string.ok);
					}else {
						btn_negative.setText(negativeButtonText);
					}
				}else {
					btn_negative.setText(negativeButtonText);
				}
			}else {
				btn_negative.setText(negativeButtonText);
			}
			
			// As with the positive button, the dialog stays open unless the listener dismisses it,
			// and a missing listener only logs an error.
			btn_negative.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try{
						negativeButtonClickListener.onClick(dialog,DialogInterface.BUTTON_NEGATIVE);
					}catch(Exception e){
						Log.e("MyAlertDialog", "button listener failed", e);

					}
				}
			});

			// set the content view
			dialog.setContentView(layout);
			return dialog;
		}
		/**
		 * Rewrites the views of the dialog made by create so they show another alert ae, using the
		 * same display and button rules. A null ae does nothing. Any exception, including those
		 * raised when create has not run and the view fields are still null, ends the update
		 * silently with the views partly changed.
		 */
		public void updataView(AlertEntity ae, final View.OnClickListener clickListener){
			if (ae!=null) {
				try {
					boolean isChecklist = false;
					tv_alertType.setText(ae.getAlertType());
					if (ae.getSenderName()!=null && !ae.getSenderName().trim().equals("")) {
						tv_alertSender.setText(ae.getSenderName());
					}else {
						tv_alertSender.setText(ae.getSenderId()+"");
					}
					String displayTime = LastSmart(ae.getAlertTime());
					tv_alertTime.setText(" "+displayTime);
					GroupEntity ge = MainActivity.groups.get(""+ae.getAlertGroupId());
					String groupName = "";
					if (ge!=null) {
						groupName = ge.getNoticeGroupName();
					}
					if(ae.getState() == 3 || ae.getState()==0) {
						tv_title.setText(R.string.MyAlertDialog_str5);
						iv_title_icon.setImageResource(R.drawable.alert_red);
						tv_sender_tag.setText(R.string.OngoingAlertAdapter_str2);
					}else if(ae.getState()==4){
						tv_title.setText(R.string.MyAlertDialog_str6);
						iv_title_icon.setImageResource(R.mipmap.alert_gray_white);
						tv_sender_tag.setText(R.string.MyAlertDialog_str7);
					}
					tv_group.setText(groupName);
					/*************************Checklist alert*********************************/
					btn_checklist.setVisibility(View.GONE);
					split_botton_line2.setVisibility(View.GONE);
					split_botton_line.setVisibility(View.VISIBLE);
					btn_positive.setVisibility(View.VISIBLE);
					btn_negative.setVisibility(View.VISIBLE);
					
					// A failure in the checklist lookup is caught here so the rest of the text and
					// visibility updates still run.
					try {
						if (BusinessMainActivity.hasBusiness) {
							if (clickListener!=null) {
								if (!(Constants.bizGroupId+Constants.bizDomainId).equals("")) {
									if ((Constants.bizGroupId+Constants.bizDomainId).equals(""+ae.getVip_code_id())) {
										List<TreeNode> temp = new ArrayList<TreeNode>();
										temp.addAll(ReadXML.checklistRoleTreeNodes);
										boolean flag = isExitChecklist(temp, ae.getAlertType());
										temp.clear();
										if (flag) {
											btn_checklist.setVisibility(View.VISIBLE);
											split_botton_line2.setVisibility(View.VISIBLE);
											isChecklist = true;
											//ChatActivity or OngoingAlertActivity may hidden the "ok" button when the alertgroup is alerting in current group
											if (Constants.isInGroup && (""+Constants.inGroupId).equals(ae.getAlertGroupId())) {
												if (Constants.mContext instanceof ChatActivity || Constants.mContext instanceof OngoingAlertActivity) {
													split_botton_line.setVisibility(View.GONE);
													btn_positive.setVisibility(View.GONE);
												}
											}
										}
									}
								}
							}
						}
					} catch (Exception e) {
					}
					if (!isChecklist) {
						if (Constants.isInGroup && (""+Constants.inGroupId).equals(""+ae.getAlertGroupId())) {
							if (Constants.mContext instanceof ChatActivity || Constants.mContext instanceof OngoingAlertActivity) {
								split_botton_line.setVisibility(View.GONE);
								btn_negative.setVisibility(View.GONE);
							}else {
								split_botton_line.setVisibility(View.VISIBLE);
								btn_negative.setVisibility(View.VISIBLE);
							}
						}else{
							split_botton_line.setVisibility(View.VISIBLE);
							btn_negative.setVisibility(View.VISIBLE);
						}
					}else {
						if (!Constants.isInGroup || !(""+Constants.inGroupId).equals(""+ae.getAlertGroupId())) {
							split_botton_line.setVisibility(View.VISIBLE);
							btn_negative.setVisibility(View.VISIBLE);
						}else {
							if (!(Constants.mContext instanceof ChatActivity) && !(Constants.mContext instanceof OngoingAlertActivity)) {
								split_botton_line.setVisibility(View.VISIBLE);
								btn_negative.setVisibility(View.VISIBLE);
							}
						}
					}
					btn_checklist.setOnClickListener(clickListener);
					if(ae == null || (ae.getState() != 3 && ae.getState()!=0)) {
						btn_positive.setText(positiveButtonText);
					}else {
						//ChatActivity or OngoingAlertActivity show "ok" instead of "check" when the alertgroup is alerting in current group
						if (Constants.isInGroup && (""+Constants.inGroupId).equals(""+ae.getAlertGroupId())) {
							if (Constants.mContext instanceof ChatActivity || Constants.mContext instanceof OngoingAlertActivity) {
								btn_positive.setText(R.string.ok);
							}else {
								btn_positive.setText(R.string.check);
							}
						}else {
							btn_positive.setText(R.string.check);
						}
					}
					// Here the gone flag is applied before the negative text is set, which gives
					// the same result as in create because setText leaves visibility alone.
					if (isNegativeBtnGone) {
						btn_negative.setVisibility(View.GONE);
						split_botton_line.setVisibility(View.GONE);
					}
					
					//ChatActivity or OngoingAlertActivity show "ok" button when the alertgroup is alerting in current group
					if (isChecklist) {
						if (Constants.isInGroup && (""+Constants.inGroupId).equals(""+ae.getAlertGroupId())) {
							if (Constants.mContext instanceof ChatActivity || Constants.mContext instanceof OngoingAlertActivity) {
								btn_negative.setText(R.string.ok);
							}else {
								btn_negative.setText(negativeButtonText);
							}
						}else {
							btn_negative.setText(negativeButtonText);
						}
					}else {
						btn_negative.setText(negativeButtonText);
					}
				} catch (Exception e) {}
			}
		}
	}
	/**
	 * Converts seconds since the epoch to text in the device's default time zone. The form is
	 * two-digit month/day, a four-digit year, then 24-hour hour:minute:second. The multiplication
	 * by 1000 gives milliseconds, so 90 seconds becomes 90000 milliseconds. A value that is
	 * already in milliseconds would therefore land far in the future.
	 */
	private static String LastSmart(long previous) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(previous * 1000);
        String ress = "";
        // The pattern ends with a space that trim removes; callers add their own leading space.
        ress = new Formatter(Locale.CHINA).format(
                "%1$tm/%1$td/%1$tY %1$tT ",
                calendar).toString()
                .trim();
        
        return ress;
    }
}
