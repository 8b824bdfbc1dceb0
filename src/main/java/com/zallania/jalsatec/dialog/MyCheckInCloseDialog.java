/*
 * Builds a check-in notice dialog for a MessageEntity that shows its content, sender, group name
 * and formatted send time, with one visible positive button. When the flash setting is 1, create
 * first turns off and releases the camera shared through BusinessMainActivity. The dialog's
 * SurfaceView callback then publishes its holder to NoticeGroupsActivity statics and may restart
 * the flashlight timer task. The Builder keeps the built dialog and its views in fields, so
 * updataView can refill an open dialog with another message once create has run.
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
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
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

public class MyCheckInCloseDialog extends Dialog {

	private Context context;
	public MyCheckInCloseDialog(Context context) {
		super(context);
		this.context = context;
	}

	public MyCheckInCloseDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Formats a send time in seconds as month/day/year plus 24-hour time in the default time zone.
	 * The value is multiplied by 1000 first, so 90 seconds becomes 90000 ms. trim drops the
	 * pattern's trailing space.
	 */
	private static String LastSmart(long sendTime){
		Calendar calendar =Calendar.getInstance();
        calendar.setTimeInMillis(sendTime*1000);
		Formatter f = new Formatter(Locale.CHINA);
		return f.format("%1$tm/%1$td/%1$tY %1$tT ", calendar).toString().trim();
	}

	public static class Builder {
		private Context context;
		private String title;
		private String commentStr;
		private String positiveButtonText;
		private String negativeButtonText;
		private View contentView;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;
		private EditText et_comment;
		TextView tv_check_in_subject;
		TextView tv_check_in_group_sender_name;
		TextView tv_check_in_group_name;
		TextView tv_check_in_time;
		ImageView iv_title_icon;
		Button btn_positive;
		Button btn_negative;
		/**
		 * Assigned by create and passed to every button listener, including those wired again by
		 * updataView.
		 */
		MyCheckInCloseDialog dialog;
		View split_botton_line;
		/**
		 * Returns false only when this Builder's context has the same class name as
		 * Constants.mContext. A null context on either side, a different class or any exception
		 * gives true.
		 */
		public boolean isOnStop() {
			boolean is_on_stop = true;
			try {
				if (context != null && Constants.mContext!=null && Constants.mContext.getClass().getName().equals(context.getClass().getName())) {
					is_on_stop = false;
				}
			} catch (Exception e1) {
			}
			return is_on_stop;
		}

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		/**
		 * getText returns a CharSequence that is cast to String, so the resource must be plain
		 * unstyled text or the cast throws.
		 */
		public Builder setPositiveButton(int positiveButtonText,
				DialogInterface.OnClickListener listener) {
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
		 * Must follow create, because every view field and the stored dialog are null until then.
		 * It repeats create's filling for the new message, hides the negative button and separator
		 * again, and replaces both click listeners.
		 */
		public void updataView(MessageEntity messageEntity){
			tv_check_in_subject.setText(messageEntity.getMessageContent());
			tv_check_in_group_sender_name.setText(messageEntity.getSenderName());
			// Groups are keyed by the group id as a decimal string, so id 7 looks up "7". An id
			// with no entry shows an empty group name.
			GroupEntity groupEntity = MainActivity.groups.get(messageEntity.getGroupId()+"") ;
			String groupName = "";
			if(groupEntity != null){
				groupName = groupEntity.getNoticeGroupName();
			}
			tv_check_in_group_name.setText(groupName);
			tv_check_in_time.setText(LastSmart(messageEntity.getSendTime()));

			split_botton_line.setVisibility(View.GONE);
			btn_negative.setVisibility(View.GONE);
			btn_positive.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						positiveButtonClickListener.onClick(dialog,
								DialogInterface.BUTTON_POSITIVE);
					}catch (Exception e){
						Log.e("MyCheckInCloseDialog", "button listener failed", e);
					}

				}
			});

			btn_negative.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						negativeButtonClickListener.onClick(dialog,
								DialogInterface.BUTTON_NEGATIVE);
					}catch (Exception e){
						Log.e("MyCheckInCloseDialog", "button listener failed", e);
					}
				}
			});
		}

		/**
		 * Each call replaces the stored dialog and view fields, so updataView afterwards acts only
		 * on the newest dialog.
		 */
		@SuppressLint("InflateParams")
		public MyCheckInCloseDialog create(MessageEntity messageEntity) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			 dialog = new MyCheckInCloseDialog(context,
					R.style.MyDialogTheme);
			View layout = inflater.inflate(
					R.layout.my_check_in_close_dialog, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// Runs only when a camera is held and the flash setting is 1. It switches the flash
			// off, releases the camera and clears the shared reference and flash flag so other
			// code sees the camera as closed. Any failure is ignored and creation continues.
			try {
				if (BusinessMainActivity.mCamera != null && Constants.sound_flash_type == 1) {
					Camera.Parameters parameters = BusinessMainActivity.mCamera.getParameters();
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					BusinessMainActivity.mCamera.setParameters(parameters);
					BusinessMainActivity.mCamera.release();
					BusinessMainActivity.mCamera = null;
					BusinessMainActivity.isFlashOn = false;
				}
			}catch (Exception e){}

			SurfaceView surfaceview = (SurfaceView) layout
					.findViewById(R.id.surfaceview);
			SurfaceHolder surfaceHolder = surfaceview.getHolder();
			surfaceHolder.addCallback(new SurfaceHolder.Callback() {
				// 从SurfaceView第一次出现在屏幕上开始创建时要执行的代码写在这里面
				@Override
				public void surfaceCreated(SurfaceHolder holder) {
					// Shares this surface's holder through NoticeGroupsActivity statics; the
					// created flag is cleared again in surfaceDestroyed.
					NoticeGroupsActivity.surfaceHolder = holder;
					NoticeGroupsActivity.isSurfaceHolderCreate = true;

					// Flash work happens only while VibrateService is running and the flash
					// setting is 1. If the foreground context is a TakePicActivity or
					// RecordVideoActivity, this branch leaves the flashlight task untouched.
					if(VibrateService.isVibrateServiceRunning && Constants.sound_flash_type == 1){
						if (Constants.mContext != null
								&& (Constants.mContext instanceof TakePicActivity
								|| Constants.mContext instanceof RecordVideoActivity)) {
							if (Constants.mContext == null) {
								MsgManager.stopTimerTaskMsg(MsgUtil.start_flashlight);
								MsgManager.startTimerTaskMsg(MsgUtil.start_flashlight);
								if(NoticeGroupsActivity.handler!=null){
									NoticeGroupsActivity.handler.sendEmptyMessage(13);
								}
							}
						}else{
							// Stopping before starting keeps a single flashlight timer task
							// running. Message 13 is sent only when the handler exists.
							MsgManager.stopTimerTaskMsg(MsgUtil.start_flashlight);
							MsgManager.startTimerTaskMsg(MsgUtil.start_flashlight);
							if(NoticeGroupsActivity.handler!=null){
								NoticeGroupsActivity.handler.sendEmptyMessage(13);
							}
						}
					}
				}

				// 从SurfaceView在第一次创建后到销毁前执行的代码
				@Override
				public void surfaceChanged(SurfaceHolder holder, int format, int width,
										   int height) {
				}

				// 在SurfaceView销毁前执行的代码
				@Override
				public void surfaceDestroyed(SurfaceHolder holder) {
					NoticeGroupsActivity.isSurfaceHolderCreate = false;
				}
			});
			// The push-buffers type is deprecated and ignored on newer platform levels; the
			// SuppressWarnings on the local variable keeps the warning off this line.
			@SuppressWarnings("deprecation")
			int deprecation = SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS;
			surfaceHolder.setType(deprecation);

			// The views are looked up only after the camera and surface setup. Each id must exist
			// in the layout, since the results are used without null checks.
			btn_positive = (Button) layout
					.findViewById(R.id.positive_btn);
			 btn_negative = (Button) layout
					.findViewById(R.id.negitive_btn);
			tv_check_in_subject = (TextView) layout.findViewById(R.id.tv_check_in_subject);
			tv_check_in_group_sender_name = (TextView) layout.findViewById(R.id.tv_check_in_group_sender_name);
			tv_check_in_group_name = (TextView) layout.findViewById(R.id.tv_check_in_group_name);
			tv_check_in_time = (TextView) layout.findViewById(R.id.tv_check_in_time);

			tv_check_in_subject.setText(messageEntity.getMessageContent());
			tv_check_in_group_sender_name.setText(messageEntity.getSenderName());
			GroupEntity groupEntity = MainActivity.groups.get(messageEntity.getGroupId()+"") ;
			String groupName = "";
			if(groupEntity != null){
				groupName = groupEntity.getNoticeGroupName();
			}
			tv_check_in_group_name.setText(groupName);
			tv_check_in_time.setText(LastSmart(messageEntity.getSendTime()));
			iv_title_icon = (ImageView) layout.findViewById(R.id.iv_title_icon);

			split_botton_line = layout.findViewById(R.id.split_botton_line);
			// The negative button and its separator are always hidden, so only the positive button
			// is visible even though a negative listener is wired.
			split_botton_line.setVisibility(View.GONE);
			btn_negative.setVisibility(View.GONE);

			btn_positive.setText(positiveButtonText);
			// Listener exceptions, including a null positive listener, are logged, so a click
			// without a listener does nothing.
			btn_positive.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						positiveButtonClickListener.onClick(dialog,
								DialogInterface.BUTTON_POSITIVE);
					}catch (Exception e){
						Log.e("MyCheckInCloseDialog", "button listener failed", e);
					}

				}
			});

			btn_negative.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						negativeButtonClickListener.onClick(dialog,
								DialogInterface.BUTTON_NEGATIVE);
					}catch (Exception e){
						Log.e("MyCheckInCloseDialog", "button listener failed", e);
					}
				}
			});

			// Returns the dialog unshown; the surface callback fires only once the dialog is
			// displayed and its SurfaceView is created.
			dialog.setContentView(layout);
			return dialog;
		}

	}
}
