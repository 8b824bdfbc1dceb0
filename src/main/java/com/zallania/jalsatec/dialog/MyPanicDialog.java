/*
 * Shows an alert dialog for a single Panic record: who raised it, when, in which group and in what
 * state. Its positive and negative buttons take labels and visibility from the panic state and
 * from which screen is in front. The nested Builder stores texts and listeners; create builds the
 * dialog and keeps its views in fields, and updataView later rewrites those same views for another
 * Panic, so create must run first. The dialog also hosts a SurfaceView whose holder is published
 * into static fields of NoticeGroupsActivity and may restart the flashlight timer task. LastSmart
 * formats the displayed time.
 */
package com.zallania.jalsatec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.OngoingAlertActivity;
import com.zallania.jalsatec.activity.noticegroup.RecordVideoActivity;
import com.zallania.jalsatec.activity.noticegroup.TakePicActivity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.Panic;
import com.zallania.jalsatec.handler.task.MsgManager;
import com.zallania.jalsatec.handler.task.MsgUtil;
import com.zallania.jalsatec.service.VibrateService;
import com.zallania.jalsatec.utils.Constants;

import java.util.Calendar;
import java.util.Formatter;
import java.util.Locale;

public class MyPanicDialog extends Dialog{
	public MyPanicDialog(Context context) {
		super(context);
		this.context = context;
	}

	public MyPanicDialog(Context context, int theme) {
		super(context, theme);
	}

	private Context context;
	/**
	 * Keeps the last created dialog and its views in fields, so updataView and setNegativeGone can
	 * change the dialog after it is shown. Calling create again repoints every field at the new
	 * dialog.
	 */
	public static class Builder {
		private Context context;
		private String title;
		RelativeLayout panic_release_by_lay;
		TextView tv_release_by_sender;
		
		TextView tv_panic_release_info;
		View split_botton_line;
		View split_botton_line2;
		boolean isNegativeBtnGone=false;
		public Builder(Context context) {
			this.context = context;
		}




		private View contentView;
		private String positiveButtonText;
		private String negativeButtonText;

		public Builder setContentView(View v){
			this.contentView = v;
			return this;
		}

		private OnClickListener positiveButtonClickListener;
		private OnClickListener negativeButtonClickListener;

		public Builder setPositiveButton(int positiveButtonText,
				OnClickListener listener) {
			this.positiveButtonText = (String) context
					.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int negativeButtonText,
				OnClickListener listener) {
			this.negativeButtonText = (String) context
					.getText(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				OnClickListener listener) {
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

		Button btn_checklist;
		Button btn_positive;
		Button btn_negative;
		MyPanicDialog dialog;

		ImageView iv_title_icon;
		TextView tv_alertSender;
		/**
		 * Works before or after create. The flag is applied at the end of create and of
		 * updataView, and if the button already exists it is hidden at once; its divider is hidden
		 * only on the next create or updataView.
		 */
		public void setNegativeGone() {
			isNegativeBtnGone=true;
			if (btn_negative!=null) {
				btn_negative.setVisibility(View.GONE);
			}
		}
		TextView tv_alertTime;
		TextView tv_groupname_tag;
		TextView tv_title2;
		TextView tv_group;
		private EditText et_comment;
		private String commentStr;
		TextView tv_sender_tag;
		/**
		 * The Panic's group id, turned into a string, is the key into MainActivity.groups. A
		 * missing group leaves the group name empty and the group tag at its layout default.
		 */
		public MyPanicDialog create(final Panic panic) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			dialog = new MyPanicDialog(context,R.style.MyDialogTheme);
			View layout = inflater.inflate(R.layout.my_alert_dialog, null);

			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			
			tv_release_by_sender=(TextView) layout.findViewById(R.id.tv_release_by_sender);
			panic_release_by_lay=(RelativeLayout) layout.findViewById(R.id.panic_release_by_lay);
			// The release row and the release info line start hidden; below, only state 5 makes
			// the release row visible.
			panic_release_by_lay.setVisibility(View.GONE);
			btn_checklist =((Button)layout.findViewById(R.id.btn_checklist));
			
			btn_positive = ((Button) layout.findViewById(R.id.positive_btn));
			btn_negative =  ((Button) layout.findViewById(R.id.negitive_btn));
			tv_alertSender=(TextView) layout.findViewById(R.id.tv_sender);
			tv_alertTime=(TextView) layout.findViewById(R.id.tv_time);
			tv_title2=(TextView) layout.findViewById(R.id.tv_title);
			tv_group=(TextView) layout.findViewById(R.id.tv_group);
			tv_sender_tag=(TextView) layout.findViewById(R.id.tv_sender_tag);
			iv_title_icon=(ImageView) layout.findViewById(R.id.iv_title_icon);
			tv_groupname_tag= (TextView) layout.findViewById(R.id.tv_groupname_tag);
			split_botton_line=layout.findViewById(R.id.split_botton_line);
			split_botton_line2=layout.findViewById(R.id.split_botton_line2);

			tv_panic_release_info=(TextView) layout.findViewById(R.id.tv_panic_release_info);
			tv_panic_release_info.setVisibility(View.GONE);
			GroupEntity ne = MainActivity.groups.get(panic.getGroupId()+"");
			SurfaceView sfv_surfaceview = (SurfaceView) layout.findViewById(R.id.surfaceview);
			SurfaceHolder holder = sfv_surfaceview.getHolder();
			// Stores the holder in static fields of NoticeGroupsActivity when the surface is
			// created and clears the ready flag when it is destroyed, so that flag follows whether
			// this dialog's surface currently exists.
			holder.addCallback(new SurfaceHolder.Callback() {

				@Override
				public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2,
                                           int arg3) {

				}


				@Override
				public void surfaceDestroyed(SurfaceHolder holder) {

					NoticeGroupsActivity.isSurfaceHolderCreate = false;
				}

				@Override
				public void surfaceCreated(SurfaceHolder holder) {

					NoticeGroupsActivity.surfaceHolder = holder;
					NoticeGroupsActivity.isSurfaceHolderCreate = true;
					// The flashlight task is stopped and started again only when the vibrate
					// service is running and sound_flash_type is 1. The front screen must also not
					// be TakePicActivity or RecordVideoActivity, and a null mContext counts as
					// allowed. Message 13 is sent only if NoticeGroupsActivity.handler exists.
					if (VibrateService.isVibrateServiceRunning) {
						if (Constants.sound_flash_type == 1) {
							if (Constants.mContext != null) {
								if (Constants.mContext instanceof TakePicActivity
										|| Constants.mContext instanceof RecordVideoActivity) {
								} else {

									MsgManager.stopTimerTaskMsg(MsgUtil.start_flashlight);
									MsgManager.startTimerTaskMsg(MsgUtil.start_flashlight);
									if (NoticeGroupsActivity.handler != null) {
										NoticeGroupsActivity.handler.sendEmptyMessage(13);
									}
								}
							} else {
								MsgManager.stopTimerTaskMsg(MsgUtil.start_flashlight);
								MsgManager.startTimerTaskMsg(MsgUtil.start_flashlight);
								if (NoticeGroupsActivity.handler != null) {
									NoticeGroupsActivity.handler.sendEmptyMessage(13);
								}
							}
						}
					}




				}
			});
			// Sets the push-buffers surface type; current Android versions ignore this call and
			// choose the type automatically.
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			String groupName="";
			if (ne!=null) {
				groupName=ne.getNoticeGroupName();
				// Group type 8 gets the MyPanicDialog_str5 tag, and every other type gets
				// MyPanicDialog_str4.
				if (ne.getGroupType()==8) {
					tv_groupname_tag.setText(R.string.MyPanicDialog_str5);
				}else{
					tv_groupname_tag.setText(R.string.MyPanicDialog_str4);
				}
			}
			if (panic!=null) {
				tv_alertSender.setText(panic.getUserName());
				String LastSmart = LastSmart(panic.getTime());

				tv_alertTime.setText(" "+LastSmart);
				tv_group.setText(groupName);
				// The state picks the title, icon and sender tag: state 1 uses the red panic icon,
				// states 2 and 5 the chat panic icon. For state 5, the release row shows
				// getUserName while the sender row is overwritten with getPanicSenderName. Other
				// states keep the layout defaults here.
				if (panic.getState()==1) {
					tv_title2.setText(R.string.MyPanicDialog_str1);
					iv_title_icon.setImageResource(R.mipmap.panic_red);
					tv_sender_tag.setText(R.string.OngoingAlertAdapter_str2);
				}else if(panic.getState()==2){
					tv_title2.setText(R.string.MyPanicDialog_str2);
					iv_title_icon.setImageResource(R.mipmap.chat_bottom_panic);
					tv_sender_tag.setText(R.string.MyPanicDialog_str6);
					
				}else if(panic.getState()==5){
					panic_release_by_lay.setVisibility(View.VISIBLE);
					tv_release_by_sender.setText(panic.getUserName());
					tv_title2.setText(R.string.MyPanicDialog_str3);
					iv_title_icon.setImageResource(R.mipmap.chat_bottom_panic);
					tv_sender_tag.setText(R.string.OngoingAlertAdapter_str6);
					tv_alertSender.setText(""+panic.getPanicSenderName());
				}
			}
			// The checklist button and its divider are hidden in both create and updataView, and
			// nothing here shows them.
			btn_checklist.setVisibility(View.GONE);
			split_botton_line2.setVisibility(View.GONE);

			// By Java precedence this reads as (in a group AND same group id AND ChatActivity in
			// front) OR OngoingAlertActivity in front, and either case hides the negative button.
			// Ids are compared as strings; for example, inGroupId 42 and groupId 42 give
			// "42".equals("42").
			if (Constants.isInGroup&&(""+Constants.inGroupId).equals(""+panic.getGroupId())&&(Constants.mContext instanceof ChatActivity)||(Constants.mContext instanceof OngoingAlertActivity)) {
				split_botton_line.setVisibility(View.GONE);
				btn_negative.setVisibility(View.GONE);
			}else{
				split_botton_line.setVisibility(View.VISIBLE);
				btn_negative.setVisibility(View.VISIBLE);
			}
			// Applied last, so setNegativeGone overrides the screen rule above.
			if (isNegativeBtnGone) {
				split_botton_line.setVisibility(View.GONE);
				btn_negative.setVisibility(View.GONE);
			}

			// States 1 and 0 get a fixed label: ok when the same screen rule as above holds,
			// otherwise check. Any other state, or a null panic, uses the text given to
			// setPositiveButton.
			if (panic!=null&&(panic.getState()==1||panic.getState()==0)) {
				if (Constants.isInGroup&&(""+Constants.inGroupId).equals(""+panic.getGroupId())&&Constants.mContext instanceof ChatActivity||(Constants.mContext instanceof OngoingAlertActivity)) {
					btn_positive.setText(R.string.ok);
				}else{
					btn_positive.setText(R.string.check);
				}
			}else{
				btn_positive.setText(positiveButtonText);
			}
			// The listener is checked for null first, so a click with no listener does nothing.
			// Exceptions thrown by the listener are logged and swallowed, and nothing here
			// dismisses the dialog.
			btn_positive.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						if (positiveButtonClickListener != null) {
							positiveButtonClickListener.onClick(dialog,
									DialogInterface.BUTTON_POSITIVE);
						}
					} catch (Exception e) {
						Log.e("MyPanicDialog", "positive button listener failed", e);
					}
				}
			});
			btn_negative.setText(negativeButtonText);
			btn_negative.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						if (negativeButtonClickListener != null) {
							negativeButtonClickListener.onClick(dialog,
									DialogInterface.BUTTON_NEGATIVE);
						}
					} catch (Exception e) {
						Log.e("MyPanicDialog", "negative button listener failed", e);
					}
				}
			});
			dialog.setContentView(layout);

			return dialog;
		}
		/**
		 * Returns false only when the builder's context and Constants.mContext have the same class
		 * name, so two different instances of one activity class also give false. A null on either
		 * side, or any exception, gives true.
		 */
		public boolean isOnStop(){
			boolean b=true;
			try {
				if (context!=null&&Constants.mContext!=null) {
					String classNameTemp1=Constants.mContext.getClass().getName();
					String classNameTemp2=context.getClass().getName();
					if (classNameTemp1.equals(classNameTemp2)) {
						b=false;
					}
				}
			} catch (Exception e) {
			}
			return b;
		}
		/**
		 * Rewrites the views kept by create for a new Panic, resetting checklist, release row and
		 * button visibility first so nothing from the previous state lingers. It needs create to
		 * have run; otherwise the null views throw and the catch skips the whole update silently,
		 * as it does for any other error.
		 */
		public void updataView(Panic panic) {
			if (panic!=null) {
				try {
					tv_alertSender.setText(panic.getUserName());
					String LastSmart = LastSmart(panic.getTime());
					tv_alertTime.setText(" "+LastSmart);
					GroupEntity ne = MainActivity.groups.get(panic.getGroupId()+"");
					String groupName="";
					if (ne!=null) {
						groupName=ne.getNoticeGroupName();
					}
					tv_group.setText(groupName);
					btn_checklist.setVisibility(View.GONE);
					split_botton_line2.setVisibility(View.GONE);
					split_botton_line.setVisibility(View.VISIBLE);
					btn_positive.setVisibility(View.VISIBLE);
					panic_release_by_lay.setVisibility(View.GONE);
					if (Constants.isInGroup&&(""+Constants.inGroupId).equals(""+panic.getGroupId())&&(Constants.mContext instanceof ChatActivity)||(Constants.mContext instanceof OngoingAlertActivity)) {
						split_botton_line.setVisibility(View.GONE);
						btn_negative.setVisibility(View.GONE);
					}else{
						split_botton_line.setVisibility(View.VISIBLE);
						btn_negative.setVisibility(View.VISIBLE);
					}
					if (ne!=null) {
						if (ne.getGroupType()==8) {
							tv_groupname_tag.setText(R.string.MyPanicDialog_str5);
						}else{
							tv_groupname_tag.setText(R.string.MyPanicDialog_str4);
						}
					}
					// States 0 and 1 share the active title and the red icon. The release info
					// line is hidden again for states 0, 1 and 2.
					if (panic.getState()==1||panic.getState()==0) {
						tv_title2.setText(R.string.MyPanicDialog_str1);
						iv_title_icon.setImageResource(R.mipmap.panic_red);
						tv_sender_tag.setText(R.string.OngoingAlertAdapter_str2);
						tv_panic_release_info.setVisibility(View.GONE);
					}else if(panic.getState()==2){
						tv_title2.setText(R.string.MyPanicDialog_str2);
						iv_title_icon.setImageResource(R.mipmap.chat_bottom_panic);
						tv_panic_release_info.setVisibility(View.GONE);
						tv_sender_tag.setText(R.string.MyPanicDialog_str6);
					}else if(panic.getState()==5){
						panic_release_by_lay.setVisibility(View.VISIBLE);
						tv_release_by_sender.setText(panic.getUserName());
						tv_title2.setText(R.string.MyPanicDialog_str3);
						iv_title_icon.setImageResource(R.mipmap.chat_bottom_panic);
						tv_sender_tag.setText(R.string.OngoingAlertAdapter_str6);
						tv_alertSender.setText(""+panic.getPanicSenderName());
					}
					if (panic!=null&&(panic.getState()==1||panic.getState()==0)) {
						if (Constants.isInGroup&&(""+Constants.inGroupId).equals(""+panic.getGroupId())&&Constants.mContext instanceof ChatActivity||(Constants.mContext instanceof OngoingAlertActivity)) {
							btn_positive.setText(R.string.ok);
						}else{
							btn_positive.setText(R.string.check);
						}
					}else{
						btn_positive.setText(positiveButtonText);
					}

					if (isNegativeBtnGone) {
						split_botton_line.setVisibility(View.GONE);
						btn_negative.setVisibility(View.GONE);
					}
				} catch (Exception e) {
				}

			}
		}
	}

	/**
	 * 获取格式化显示的时间(MM/dd/yyyy HH:mm:ss)
	 * 
	 * @param stampMillis
	 *            Unix时间戳
	 */
	private static String LastSmart(long stampMillis) {
		// The argument is taken as seconds and multiplied by 1000. With a UTC default zone, 60
		// becomes 60000 ms and formats as "01/01/1970 00:01:00". Calendar.getInstance uses the
		// device's default time zone, and trim removes the pattern's trailing space.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(stampMillis*1000);
		String tempStr = new Formatter(Locale.CHINA)
				.format("%1$tm/%1$td/%1$tY %1$tT ", cal).toString().trim();
		return tempStr;
	}
}
