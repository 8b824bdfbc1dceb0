/*
 * A see-through activity that shows an alert dialog with the text from the launching intent's
 * "msg" extra. Once that dialog is up, it exposes a static Handler so other code can post more
 * messages, and each message opens another dialog. Each button stops the alert sound and vibration
 * services, and stops the release sound service when its static isPlaying flag is set. When
 * Constants.mContext is null, a second button also opens LoginActivity. The lifecycle callbacks
 * keep Constants.isStop and Constants.isActivityOnStop in step with the activity's visibility.
 */
package com.zallania.jalsatec.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.service.AlertSoundService;
import com.zallania.jalsatec.service.PlayReleaseSoundService;
import com.zallania.jalsatec.service.VibrateService;
import com.zallania.jalsatec.utils.Constants;

public class MySystemDialog extends Activity {

	/**
	 * Set only once onCreate has shown the first dialog, and cleared when leaving by back, by a
	 * button on that dialog, or on destroy. Senders must check for null before posting. The message text is read
	 * from the "msg" key of the message data.
	 */
	public static Handler handler = null;
	/**
	 * Builder for the first dialog only; dialogs raised through the handler use their own local
	 * builders.
	 */
	AlertDialog.Builder alertBuilder;
	
	
	@Override
	public void onBackPressed() {
		// Clearing the handler here stops senders that check for null from posting into an
		// activity that is closing.
		handler = null;
		super.onBackPressed();
	}
	
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		Log.i("lujinagng", "rev offline6");
		// Cleared on create and on restart, and set again in onStop.
		Constants.isStop = false;
		Window window = this.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Alpha 0 makes the activity window itself invisible, so only the dialog drawn over it
		// shows.
		lp.alpha = 0;
		window.setAttributes(lp);
		setTheme(R.style.Transparent);
		this.setContentView(R.layout.activity_alpha);
		// The dialog is shown before the handler exists, and the no-arg Handler binds to the
		// looper of the thread running onCreate, which is the main thread.
		showDialog();
		initVarilad();
	}

	@Override
	protected void onDestroy() {
		if (handler != null) {
			// Passing null drops every pending message and callback, so no queued message can
			// build a dialog on a destroyed activity.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		// Both flags are raised together but cleared separately: isStop in onRestart and
		// isActivityOnStop in onResume.
		Constants.isStop = true;
		Constants.isActivityOnStop = true;
		super.onStop();
	}

	public void initVarilad() {
		// Each message builds and shows a new dialog, so several can stack. Unlike the first
		// dialog, these neither finish the activity nor clear the handler, and setCancelable is
		// not called on them.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Log.i("lujinagng", "rev offline8");
				String message = msg.getData().getString("msg");
				if (message==null) {
					message = "";
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(
						MySystemDialog.this);
				builder.setTitle(R.string.MySystemDialog_str1);
				builder.setMessage(message);
				// A null Constants.mContext gets a login button plus cancel; otherwise there is a
				// single OK button, placed in the negative slot.
				if (Constants.mContext == null) {
					builder.setPositiveButton(R.string.MySystemDialog_str2,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									MySystemDialog.this
											.stopService(new Intent(
													MySystemDialog.this,
													AlertSoundService.class));
									MySystemDialog.this
											.stopService(new Intent(
													MySystemDialog.this,
													VibrateService.class));
									// The flag is reset before stopService, so other readers see
									// false even before the service stops.
									if (PlayReleaseSoundService.isPlaying) {
										PlayReleaseSoundService.isPlaying = false;
										stopService(new Intent(
												MySystemDialog.this,
												PlayReleaseSoundService.class));
									}
									Intent intent = new Intent();
									intent.setClass(MySystemDialog.this,
											LoginActivity.class);
									startActivity(intent);
								}
							});
					builder.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									if (PlayReleaseSoundService.isPlaying) {
										PlayReleaseSoundService.isPlaying = false;
										stopService(new Intent(
												MySystemDialog.this,
												PlayReleaseSoundService.class));
									}
									MySystemDialog.this
											.stopService(new Intent(
													MySystemDialog.this,
													AlertSoundService.class));
									MySystemDialog.this
											.stopService(new Intent(
													MySystemDialog.this,
													VibrateService.class));
								}
							});
				} else {
					builder.setNegativeButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									MySystemDialog.this
											.stopService(new Intent(
													MySystemDialog.this,
													AlertSoundService.class));
									MySystemDialog.this
											.stopService(new Intent(
													MySystemDialog.this,
													VibrateService.class));
									if (PlayReleaseSoundService.isPlaying) {
										PlayReleaseSoundService.isPlaying = false;
										stopService(new Intent(
												MySystemDialog.this,
												PlayReleaseSoundService.class));
									}
								}
							});
				}
				builder.create().show();
				Log.i("lujinagng", "rev offline9");
				super.handleMessage(msg);
			}
		};
	}

	public void showDialog() {
		// A missing extra becomes empty text rather than a null message.
		String message = this.getIntent().getStringExtra("msg");
		if (message==null) {
			message = "";
		}
		alertBuilder = new AlertDialog.Builder(MySystemDialog.this);
		alertBuilder.setTitle(R.string.MySystemDialog_str1);
		alertBuilder.setMessage(message);
		// Of the two buttons on this first dialog, this one is always present; it finishes the
		// activity and clears the handler after stopping the services.
		alertBuilder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						MySystemDialog.this
								.stopService(new Intent(MySystemDialog.this,
										AlertSoundService.class));
						MySystemDialog.this
								.stopService(new Intent(MySystemDialog.this,
										VibrateService.class));
						if (PlayReleaseSoundService.isPlaying) {
							PlayReleaseSoundService.isPlaying = false;
							stopService(new Intent(MySystemDialog.this,
									PlayReleaseSoundService.class));
						}
						MySystemDialog.this.finish();
						handler = null;
					}
				});
		// The login button is offered only while Constants.mContext is null, the same condition
		// the handler dialogs use.
		if (Constants.mContext == null) {
			alertBuilder.setPositiveButton(R.string.MySystemDialog_str2,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							MySystemDialog.this
									.stopService(new Intent(MySystemDialog.this,
											AlertSoundService.class));
							MySystemDialog.this
									.stopService(new Intent(MySystemDialog.this,
											VibrateService.class));
							// LoginActivity is started before this activity finishes, so the login
							// screen is already requested when the transparent activity goes away.
							Intent intent = new Intent();
							intent.setClass(MySystemDialog.this,
									LoginActivity.class);
							startActivity(intent);
							if (PlayReleaseSoundService.isPlaying) {
								PlayReleaseSoundService.isPlaying = false;
								stopService(new Intent(MySystemDialog.this,
										PlayReleaseSoundService.class));
							}
							MySystemDialog.this.finish();
							handler = null;
						}
					});
		}
		// Back or an outside tap cannot dismiss the first dialog; only its buttons close it.
		alertBuilder.setCancelable(false);
		alertBuilder.create().show();
		Log.i("lujinagng", "rev offline7");
	}

	@Override
	protected void onRestart() {
		Constants.isStop = false;
		super.onRestart();
	}

	@Override
	protected void onResume() {
		Constants.isActivityOnStop = false;
		super.onResume();
	}

}
