/*
 * Shows a check-in message in a themed dialog and refills it when a newer message arrives.
 * Builder.create inflates the layout, keeps its views and the new dialog in Builder fields, and
 * fills them from the message. updataView must be called on the same Builder afterwards to show
 * another message and record its check-in id. Building the dialog also touches state shared with
 * BusinessMainActivity and NoticeGroupsActivity: it releases the shared camera, and it publishes
 * the layout's surface and may restart the flashlight timer.
 */
package com.zallania.jalsatec.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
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
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.RecordVideoActivity;
import com.zallania.jalsatec.activity.noticegroup.TakePicActivity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.handler.task.MsgManager;
import com.zallania.jalsatec.handler.task.MsgUtil;
import com.zallania.jalsatec.service.VibrateService;
import com.zallania.jalsatec.utils.Constants;

import java.util.Calendar;
import java.util.Formatter;
import java.util.Locale;

/**
 * Instances come from Builder.create, which uses the themed constructor with MyDialogTheme.
 */
public class MyCheckInDialog extends Dialog {
	private Context context;
	public MyCheckInDialog(Context context) {
		super(context);
		this.context = context;
	}

	public MyCheckInDialog(Context context, int theme) {
		super(context, theme);
	}

	/** 返回lastsmart的格式化时间 */
	private static String LastSmart(long lastsmart) {
		Calendar c1 = Calendar.getInstance();
		// The send time is taken as seconds since the epoch and scaled to milliseconds. The
		// Calendar uses the device's default time zone.
		c1.setTimeInMillis(lastsmart * 1000);
		// The pattern gives month/day/four-digit year, then 24-hour hours:minutes:seconds. The
		// trailing space in the pattern is removed by trim.
		String fmtString = "%1$tm/%1$td/%1$tY %1$tT ";
		Formatter formatter = new Formatter(Locale.CHINA);
		return formatter.format(fmtString, c1).toString().trim();
	}

	/**
	 * Besides the options, the Builder keeps the bound views and the last created dialog, so
	 * updataView can refill that same dialog for another message.
	 */
	public static class Builder {
		private Context context;
		private String positiveButtonText;
		private View contentView;
		private String commentStr;
		View split_botton_line;
		TextView tv_check_in_subject,tv_check_in_group_sender_name,tv_check_in_group_name,tv_check_in_time;
		Button btn_positive, btn_negative;
		ImageView iv_title_icon;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;
		private String title,negativeButtonText;
		private EditText et_comment;
		/**
		 * This is the dialog from the most recent create. The button handlers pass this field to
		 * the listeners.
		 */
		MyCheckInDialog dialog;
		public Builder(Context context) {
			this.context = context;
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		/**
		 * Returns false only when both contexts are non-null and have the same class name. A null
		 * on either side, or any exception, gives true. Classes are compared by name, so a
		 * different instance of the same activity also counts as a match.
		 */
		public boolean isOnStop() {
			boolean isOnStop = true;
			try {
				if ((context != null && Constants.mContext != null) && (Constants.mContext.getClass().getName()
								.equals(context.getClass().getName()))) {
					isOnStop = false;
				}else {
					isOnStop = true;
				}
			} catch (Exception e) {
				isOnStop = true;
			}
			return isOnStop;
		}
		public Builder setPositiveButton(int positiveButtonText,
										 DialogInterface.OnClickListener listener) {
			// getText returns a CharSequence, so the String cast needs a plain-text resource.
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
		 * Refills the views bound by create, so create must have run on this Builder first. It
		 * also stores the check-in id and applies the same group-name, button and label rules as
		 * create.
		 */
		public void updataView(MessageEntity messageEntity){
			try {
				// There is one preference file per account. The key is the id as text and the
				// value is the id itself, e.g. 42 is stored as "42" -> 42. Any failure here, such
				// as a null Constants.mContext, is ignored and the views are still updated.
				SharedPreferences sharedPreferences = Constants.mContext.getSharedPreferences(Constants.account + "received_check_in_message",
						android.content.Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putLong(messageEntity.getCheck_in_id() + "",
						messageEntity.getCheck_in_id());
				// commit writes to disk synchronously on the calling thread before returning.
				editor.commit();
			} catch (Exception e) {
			}
			tv_check_in_subject.setText(messageEntity.getMessageContent());
			tv_check_in_group_sender_name.setText(messageEntity.getSenderName());
			// groups is keyed by the group id as a string. An id with no entry leaves the group
			// name empty.
			GroupEntity groupEntity = MainActivity.groups.get("" + messageEntity.getGroupId());
			String groupName = "";
			if (groupEntity != null) {
				groupName = groupEntity.getNoticeGroupName();
			}
			tv_check_in_group_name.setText(groupName);
			tv_check_in_time.setText(LastSmart(messageEntity.getSendTime()));
			// If the message's group is the one currently open in ChatActivity, the separator and
			// negative button are hidden and the positive button reads ok. Otherwise both are
			// shown and the positive button reads check. Ids are compared as strings.
			if (Constants.isInGroup && ("" + Constants.inGroupId).equals("" + messageEntity.getGroupId())
					&& (Constants.mContext instanceof ChatActivity)) {
				split_botton_line.setVisibility(View.GONE);
				btn_negative.setVisibility(View.GONE);
			}else {
				split_botton_line.setVisibility(View.VISIBLE);
				btn_negative.setVisibility(View.VISIBLE);
			}
			if (Constants.isInGroup && ("" + Constants.inGroupId).equals("" + messageEntity.getGroupId()) && (Constants.mContext instanceof ChatActivity) ){
				btn_positive.setText(R.string.ok);
			} else {
				btn_positive.setText(R.string.check);
			}
			// Listeners are set again on every update. An exception from the listener, including a
			// listener that was never set, is logged and the click does nothing.
			btn_positive.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						positiveButtonClickListener.onClick(dialog,
								DialogInterface.BUTTON_POSITIVE);
					} catch (Exception e) {
						Log.e("MyCheckInDialog", "button listener failed", e);
					}
				}
			});
			btn_negative.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
					} catch (Exception e) {
						Log.e("MyCheckInDialog", "button listener failed", e);
					}
				}
			});
		}
		/**
		 * Creates a new dialog and stores it in dialog. It binds the views into the Builder fields
		 * and fills them from messageEntity. The dialog is returned without being shown.
		 */
		@SuppressLint("InflateParams")
		public MyCheckInDialog create(final MessageEntity messageEntity) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			dialog = new MyCheckInDialog(context, R.style.MyDialogTheme);
			View layout = inflater.inflate(R.layout.my_check_in_dialog, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			try {
				// With sound_flash_type 1 and an open shared camera, the flash is set off and the
				// camera released, leaving mCamera null and isFlashOn false. Any error here is
				// ignored, so the dialog is still built.
				if ((BusinessMainActivity.mCamera != null) && (Constants.sound_flash_type == 1)) {
						Camera.Parameters localParameters = BusinessMainActivity.mCamera.getParameters();
						localParameters.setFlashMode("off");
						BusinessMainActivity.mCamera.setParameters(localParameters);

						BusinessMainActivity.mCamera.release();
						BusinessMainActivity.mCamera = null;
						BusinessMainActivity.isFlashOn = false;
				}
			} catch (Exception e) {
			}
			// The surface's lifecycle is written into NoticeGroupsActivity's static holder and
			// flag.
			SurfaceView mSurfaceView = (SurfaceView) layout.findViewById(R.id.surfaceview);
			SurfaceHolder mSurfaceHolder = mSurfaceView.getHolder();
			mSurfaceHolder.addCallback(new SurfaceHolder.Callback() {

				@Override
				public void surfaceCreated(SurfaceHolder arg0) {
					NoticeGroupsActivity.surfaceHolder = arg0;
					NoticeGroupsActivity.isSurfaceHolderCreate = true;
					// This runs when the vibrate service is running and sound_flash_type is 1. If
					// the foreground is not TakePicActivity or RecordVideoActivity, the
					// start_flashlight timer task is stopped and started again. Message 13 is then
					// sent to NoticeGroupsActivity's handler if one exists.
					if ((VibrateService.isVibrateServiceRunning)
							&& (Constants.sound_flash_type == 1)) {
						if ((Constants.mContext != null)
								&& ((Constants.mContext instanceof TakePicActivity)
										|| (Constants.mContext instanceof RecordVideoActivity))) {
							if (Constants.mContext == null) {

								MsgManager.stopTimerTaskMsg(MsgUtil.start_flashlight);
								MsgManager.startTimerTaskMsg(MsgUtil.start_flashlight);

								if (NoticeGroupsActivity.handler != null) {
									NoticeGroupsActivity.handler
											.sendEmptyMessage(
													13);
								}
							}
						} else {

							MsgManager.stopTimerTaskMsg(MsgUtil.start_flashlight);
							MsgManager.startTimerTaskMsg(MsgUtil.start_flashlight);

							if (NoticeGroupsActivity.handler != null) {
								NoticeGroupsActivity.handler
										.sendEmptyMessage(
												13);
							}
						}
					}
				}

				@Override
				public void surfaceChanged(SurfaceHolder arg0, int arg1,
										   int arg2, int arg3) {
				}

				@Override
				public void surfaceDestroyed(SurfaceHolder arg0) {
					// Only the flag is cleared and the stored holder reference stays, so readers
					// must check isSurfaceHolderCreate before using it.
					NoticeGroupsActivity.isSurfaceHolderCreate = false;
				}

			});
			// Newer platform versions ignore this type and set it automatically.
			mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);


			// The views are kept in Builder fields so that updataView can reach them later.
			btn_positive = (Button) layout.findViewById(R.id.positive_btn);
			btn_negative = (Button) layout.findViewById(R.id.negitive_btn);

			tv_check_in_subject = (TextView)layout.findViewById(R.id.tv_check_in_subject);
			tv_check_in_group_sender_name = (TextView)layout.findViewById(R.id.tv_check_in_group_sender_name);
			tv_check_in_group_name = (TextView)layout.findViewById(R.id.tv_check_in_group_name);
			tv_check_in_time = (TextView)layout.findViewById(R.id.tv_check_in_time);

			tv_check_in_subject.setText(messageEntity.getMessageContent());
			tv_check_in_group_sender_name.setText(messageEntity.getSenderName());
			// The group name, visibility and labels follow the same rules as in updataView.
			GroupEntity groupEntity = MainActivity.groups.get("" + messageEntity.getGroupId());
			String groupName = "";
			if (groupEntity != null) {
				groupName = groupEntity.getNoticeGroupName();
			}
			tv_check_in_group_name.setText(groupName);
			tv_check_in_time.setText(LastSmart(messageEntity.getSendTime()));
			iv_title_icon = (ImageView) layout.findViewById(R.id.iv_title_icon);
			split_botton_line = layout.findViewById(R.id.split_botton_line);
			if (Constants.isInGroup && ("" + Constants.inGroupId).equals("" + messageEntity.getGroupId())
					&& (Constants.mContext instanceof ChatActivity)) {
				split_botton_line.setVisibility(View.GONE);
				btn_negative.setVisibility(View.GONE);
			}else {
				split_botton_line.setVisibility(View.VISIBLE);
				btn_negative.setVisibility(View.VISIBLE);
			}
			if (Constants.isInGroup && ("" + Constants.inGroupId).equals("" + messageEntity.getGroupId())&& (Constants.mContext instanceof ChatActivity) ){
				btn_positive.setText(R.string.ok);
			} else {
				btn_positive.setText(R.string.check);
			}
			// The handlers read the dialog field when clicked. After a second create, the first
			// dialog's buttons would pass the newer dialog to the listeners.
			btn_positive.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						positiveButtonClickListener.onClick(dialog,
								DialogInterface.BUTTON_POSITIVE);
					} catch (Exception e) {
						Log.e("MyCheckInDialog", "button listener failed", e);
					}
				}
			});
			btn_negative.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
					} catch (Exception e) {
						Log.e("MyCheckInDialog", "button listener failed", e);
					}
				}
			});
			// addContentView above already attached the layout. setContentView clears the content
			// area and adds the layout again as the only content.
			dialog.setContentView(layout);

			return dialog;
		}
	}
}
