/*
 * Transparent activity that shows a non-cancelable dialog listing the pending emergencies in
 * BusinessLoginActivity.emergencies. onCreate calls initVarilad, which installs a static handler
 * for other components and builds the first dialog. Message 1 refreshes, rebuilds or dismisses the
 * dialog, message 2 relaunches the activity, and message 3 stops vibration. Both dialog buttons
 * stop the alert-sound task and VibrateService, send message 19 to ReportEmergencyActivity, and on
 * a background thread record every emergency id in per-account preferences. A SurfaceView holder
 * is published to NoticeGroupsActivity and may restart the flashlight task. The back press and
 * onDestroy clear the static handler and BackGroundService.isStartAlertDialog.
 */
package com.zallania.android.mobile_emergency.app.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.report_emergency.ReportEmergencyActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.entity.Emergency;
import com.zallania.android.mobile_emergency.app.service.ReceiverEmergencyService;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.noticegroup.RecordVideoActivity;
import com.zallania.jalsatec.activity.noticegroup.TakePicActivity;
import com.zallania.jalsatec.dialog.MyOrganizationAlertDialog;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.handler.task.MsgManager;
import com.zallania.jalsatec.handler.task.MsgUtil;
import com.zallania.jalsatec.service.BackGroundService;
import com.zallania.jalsatec.service.VibrateService;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.log.MyLog;

public class AlertDialogActivity extends BaseActivity {
	/**
	 * Other code posts messages to this activity through this static handler. It is cleared on a
	 * back press and by the negative button. onDestroy clears it only while it still equals this
	 * instance's own handler.
	 */
	public static Handler handler;
	SurfaceView surfaceview;
	public SurfaceHolder surfaceHolder;
	MyOrganizationAlertDialog.Builder builder;
	MyOrganizationAlertDialog alertDialog;
	LinearLayout lay_alpha;
    ListView listView;
	/**
	 * Remembers the handler this instance created, so onDestroy does not clear a handler that a
	 * newer instance installed.
	 */
	private Handler ownHandler;

	public void onBackPressed() {
		MyLog.write("alertlog", "AlertDialogActivity onBackPressed");
		BackGroundService.isStartAlertDialog = false;
		handler = null;
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyLog.write("alertlog", "AlertDialogActivity onCreate");
        Constants.mContext = this;
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // Alpha 0 makes the activity's own window fully transparent; the dialog built later shows
        // in its own window.
        wl.alpha = 0.0f;//alpha 为0~1.0之间，代表透明程度
        window.setAttributes(wl);
        setTheme(R.style.half_transparent);
        setContentView(R.layout.my_system_dialog);

		// The static handler and the first dialog are created before the SurfaceView is set up.
		initVarilad();
		surfaceview = (SurfaceView) findViewById(R.id.surfaceview);
		surfaceHolder = surfaceview.getHolder();// SurfaceHolder是SurfaceView的控制接口
		surfaceHolder.addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				Log.i("alertlog", "surfaceCreated");
                // The holder and a created flag are shared through NoticeGroupsActivity's static
                // fields; surfaceDestroyed resets the flag.
                NoticeGroupsActivity.surfaceHolder = holder;
                NoticeGroupsActivity.isSurfaceHolderCreate = true;
				// The flashlight task is restarted only while the vibrate service runs and
				// sound_flash_type is 1.
				if (VibrateService.isVibrateServiceRunning
						&& Constants.sound_flash_type == 1) {
					if( Constants.mContext!=null&&(Constants.mContext instanceof TakePicActivity || Constants.mContext instanceof RecordVideoActivity)){
						if (Constants.mContext == null) {
							MsgManager.stopTimerTaskMsg(MsgUtil.start_flashlight);
							MsgManager.startTimerTaskMsg(MsgUtil.start_flashlight);
							if (NoticeGroupsActivity.handler != null) {
								NoticeGroupsActivity.handler.sendEmptyMessage(13);
							}
						}
					}else {
						// The task is stopped before it is started again, and then
						// NoticeGroupsActivity's handler, if set, receives message 13.
						MsgManager.stopTimerTaskMsg(MsgUtil.start_flashlight);
						MsgManager.startTimerTaskMsg(MsgUtil.start_flashlight);
						if (NoticeGroupsActivity.handler != null) {
							NoticeGroupsActivity.handler.sendEmptyMessage(13);
						}
					}
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
				Log.i("alertlog", "surfaceChanged");
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
                NoticeGroupsActivity.isSurfaceHolderCreate = false;
				Log.i("alertlog", "surfaceDestroyed");
			}
		});
		// On older platforms the push-buffers type was required for a camera preview surface;
		// newer platforms ignore it.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		lay_alpha = (LinearLayout) findViewById(R.id.lay_alpha);
		// Any touch on this layer finishes the activity; returning false leaves the event
		// unconsumed.
		lay_alpha.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				finish();
				return false;
			}
		});
	}

	@Override
	protected void onDestroy() {

		MyLog.write("alertlog", "AlertDialogActivity onDestroy");
		BackGroundService.isStartAlertDialog = false;
		// Pending messages are dropped so they cannot run against a destroyed activity, and the
		// static handler is cleared only if no newer instance has replaced it.
		if (ownHandler != null) {
			ownHandler.removeCallbacksAndMessages(null);
			if (handler == ownHandler) {
				handler = null;
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onStop() {

		MyLog.write("alertlog", "AlertDialogActivity onStop");
		super.onStop();
	}

	@Override
	protected void onResume() {
		MyLog.write("alertlog", "AlertDialogActivity onResume");
		Constants.mContext=this;
		super.onResume();
		// finish() does not return early, so the unread reset and message 5 below still run.
		if (!Constants.isActive) {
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
	protected void onRestart() {
		Constants.isStop = false;
		super.onRestart();
	}

	public void initVarilad() {
		Log.i("alertlog", "rev emergecny4");
		// A Handler built with no arguments binds to the current thread's Looper; onCreate runs on
		// the main thread, so handleMessage can touch the dialog.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// Message 1 has three cases. If the dialog is showing and emergencies exist, the
				// list is updated in place. If the dialog is hidden and emergencies exist, a new
				// dialog is built and shown. If the dialog is showing and the list is empty,
				// vibration stops and the dialog is dismissed. A hidden dialog with an empty list
				// does nothing.
				if (msg.what == 1) {
					MyLog.write("alertlog", "showAlertDialog2");
					if (alertDialog != null
							&& alertDialog.isShowing()
							&& BusinessLoginActivity.emergencies.size() > 0) {
                        MyLog.write("AlertDialogActivity2", "size=" + BusinessLoginActivity.emergencies.size());
						if (builder != null) {
							builder.updateList();
						}
					} else if (alertDialog != null
							&& !alertDialog.isShowing()
							&& BusinessLoginActivity.emergencies.size() > 0) {
                        MyLog.write("AlertDialogActivity3", "size=" + BusinessLoginActivity.emergencies.size());

						// Replacing the builder field makes later updateList calls reach this new
						// dialog.
						builder = new MyOrganizationAlertDialog.Builder(
								AlertDialogActivity.this);
						builder.setTitle(R.string.emergency_str363);
						builder.setPositiveButton(R.string.emergency_str364, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The name is fully qualified to pick this app's MsgManager
								// instead of the imported jalsatec one.
								com.zallania.android.mobile_emergency.app.handler.task.MsgManager.stopTimerTaskMsg(com.zallania.android.mobile_emergency.app.handler.task.MsgUtil.START_ALERT_SOUND_TIME_TASK);
								ReceiverEmergencyService.isRunnig = false;
								stopService(new Intent(AlertDialogActivity.this,
										VibrateService.class));
								VibrateService.isVibrateServiceRunning = false;
								if (ReportEmergencyActivity.handler != null) {
									ReportEmergencyActivity.handler
											.sendEmptyMessage(19);
								}
								// The preference writes run on a separate thread, so each
								// synchronous commit stays off the main thread.
								new Thread() {
									public void run() {
										SharedPreferences sharedPreferences = getSharedPreferences(
												"alertSharePreference"
														+ Constants.account, 0);
										// An id is stored only when its key is missing, because
										// the "" default marks an id not yet seen. For example,
										// with ids 7 and 9 where 7 is already stored, only "9"→"9"
										// is written.
										for (int i = 0; i < BusinessLoginActivity.emergencies.size(); i++) {
											String emergency = sharedPreferences.getString(""
													+ BusinessLoginActivity.emergencies.get(i).getId(), "");

											if (emergency == null || emergency.equals("")) {
												// Failures are swallowed per entry, so one bad entry
												// does not stop the remaining ids from being
												// recorded.
												try {
													Emergency emergencyTMP = BusinessLoginActivity.emergencies
															.get(i);
													SharedPreferences.Editor editor = sharedPreferences
															.edit();
													editor.putString(""
																	+ emergencyTMP.getId(),
															"" + emergencyTMP.getId());
													editor.commit();
												} catch (Exception e) {

												}
											}
										}
										super.run();
									}
								}.start();
							}
						});
						builder.setNegativeButton(R.string.emergency_str365, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Clearing the static handler first keeps further messages from
								// reaching this instance before it finishes.
								AlertDialogActivity.handler = null;
								com.zallania.android.mobile_emergency.app.handler.task.MsgManager.stopTimerTaskMsg(com.zallania.android.mobile_emergency.app.handler.task.MsgUtil.START_ALERT_SOUND_TIME_TASK);
								ReceiverEmergencyService.isRunnig = false;
								stopService(new Intent(AlertDialogActivity.this,
										VibrateService.class));
								VibrateService.isVibrateServiceRunning = false;
								if (ReportEmergencyActivity.handler != null) {
									ReportEmergencyActivity.handler
											.sendEmptyMessage(19);
								}
								new Thread() {
									public void run() {
										SharedPreferences sharedPreferences = getSharedPreferences(
												"alertSharePreference"
														+ Constants.account, 0);
										for (int i = 0; i < BusinessLoginActivity.emergencies.size(); i++) {
											String emergency = sharedPreferences.getString(""
													+ BusinessLoginActivity.emergencies.get(i).getId(), "");

											if (emergency == null || emergency.equals("")) {
												try {
													Emergency emergencyTMP = BusinessLoginActivity.emergencies
															.get(i);
													SharedPreferences.Editor editor = sharedPreferences
															.edit();
													editor.putString(""
																	+ emergencyTMP.getId(),
															"" + emergencyTMP.getId());
													editor.commit();
												} catch (Exception e) {

												}
											}
										}
										super.run();
									}
								}.start();
								if (alertDialog != null) {
									alertDialog.dismiss();
								}
								BackGroundService.isStartAlertDialog = false;
								finish();
							}
						});
                        alertDialog = builder.create();

                        // A non-cancelable dialog ignores the back key and outside touches, so
                        // only the buttons or message 1 close it.
                        alertDialog.setCancelable(false);
                        MyLog.write("AlertDialogActivity1", "size=" + BusinessLoginActivity.emergencies.size());
                        alertDialog.show();
					} else if (alertDialog != null
							&& alertDialog.isShowing()
							&& BusinessLoginActivity.emergencies.size() == 0) {
						ReceiverEmergencyService.isRunnig = false;
						stopService(new Intent(AlertDialogActivity.this,
								VibrateService.class));
						VibrateService.isVibrateServiceRunning = false;
						if (ReportEmergencyActivity.handler != null) {
							ReportEmergencyActivity.handler.sendEmptyMessage(19);
						}
						alertDialog.dismiss();
					}
				} else if (msg.what == 2) {
					// A fresh instance is started from Constants.mContext and this one finishes;
					// the new instance's onCreate installs its own static handler.
					MyLog.write("alertlog", "restart alertActivity1");
					Intent intent = new Intent(Constants.mContext,
							AlertDialogActivity.class);
					startActivity(intent);
					MyLog.write("alertlog", "restart alertActivity2");
					finish();
				} else if (msg.what == 3) {
					// Message 3 stops sound and vibration but leaves the dialog as it is.
					ReceiverEmergencyService.isRunnig = false;
					stopService(new Intent(AlertDialogActivity.this,
							VibrateService.class));
					VibrateService.isVibrateServiceRunning = false;
					if (ReportEmergencyActivity.handler != null) {
						ReportEmergencyActivity.handler.sendEmptyMessage(19);
					}
				}
				super.handleMessage(msg);
			}
		};
		// Recorded right after creation so onDestroy can compare it with the static field.
		ownHandler = handler;
		Log.i("alertlog", "rev emergecny5");
		Log.i("alertlog", "showAlertDialog4");
		// The initial dialog has the same two buttons as the one rebuilt under message 1. Unlike
		// the negative button, the positive button does not finish the activity or clear the
		// static handler.
		builder = new MyOrganizationAlertDialog.Builder(AlertDialogActivity.this);
		builder.setTitle(R.string.emergency_str363);
		builder.setPositiveButton(R.string.emergency_str364,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						com.zallania.android.mobile_emergency.app.handler.task.MsgManager.stopTimerTaskMsg(com.zallania.android.mobile_emergency.app.handler.task.MsgUtil.START_ALERT_SOUND_TIME_TASK);
						ReceiverEmergencyService.isRunnig = false;
						stopService(new Intent(AlertDialogActivity.this,
								VibrateService.class));
						VibrateService.isVibrateServiceRunning = false;
						if (ReportEmergencyActivity.handler != null) {
							ReportEmergencyActivity.handler.sendEmptyMessage(19);
						}
						new Thread() {
							public void run() {
								SharedPreferences sharedPreferences = getSharedPreferences(
										"alertSharePreference"
												+ Constants.account, 0);
								for (int i = 0; i < BusinessLoginActivity.emergencies.size(); i++) {
                                    String emergency = sharedPreferences.getString(""
                                            + BusinessLoginActivity.emergencies.get(i).getId(), "");

									if (emergency == null || emergency.equals("")) {
										try {
                                            Emergency emergencyTMP = BusinessLoginActivity.emergencies
													.get(i);
											SharedPreferences.Editor editor = sharedPreferences
													.edit();
											editor.putString(""
															+ emergencyTMP.getId(),
													"" + emergencyTMP.getId());
											editor.commit();
										} catch (Exception e) {

										}
									}
								}
								super.run();
							}
						}.start();
					}
				});
		// The negative button also dismisses the dialog, clears isStartAlertDialog and finishes,
		// after starting the same background id recording.
		builder.setNegativeButton(R.string.emergency_str365, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				AlertDialogActivity.handler = null;
				com.zallania.android.mobile_emergency.app.handler.task.MsgManager.stopTimerTaskMsg(com.zallania.android.mobile_emergency.app.handler.task.MsgUtil.START_ALERT_SOUND_TIME_TASK);
				ReceiverEmergencyService.isRunnig = false;
				stopService(new Intent(AlertDialogActivity.this,
						VibrateService.class));
				VibrateService.isVibrateServiceRunning = false;
				if (ReportEmergencyActivity.handler != null) {
					ReportEmergencyActivity.handler.sendEmptyMessage(19);
				}
				new Thread() {
					public void run() {
						SharedPreferences sharedPreferences = getSharedPreferences(
								"alertSharePreference"
										+ Constants.account, 0);
						for (int i = 0; i < BusinessLoginActivity.emergencies.size(); i++) {
                            String emergency = sharedPreferences.getString(""
                                    + BusinessLoginActivity.emergencies.get(i).getId(), "");

							if (emergency == null || emergency.equals("")) {
								try {
                                    Emergency emergencyTMP = BusinessLoginActivity.emergencies
											.get(i);
									SharedPreferences.Editor editor = sharedPreferences
											.edit();
									editor.putString(""
													+ emergencyTMP.getId(),
											"" + emergencyTMP.getId());
									editor.commit();
								} catch (Exception e) {

								}
							}
						}
						super.run();
					}
				}.start();
				if (alertDialog != null) {
					alertDialog.dismiss();
				}
				BackGroundService.isStartAlertDialog = false;
				finish();
			}
		});
        alertDialog = builder.create();
        alertDialog.setCancelable(false);
        MyLog.write("AlertDialogActivity1", "size=" + BusinessLoginActivity.emergencies.size());
        // With no emergencies, the dialog is built but not shown; vibration is stopped and the
        // activity is not finished, so a later message 1 can still show it.
        if (BusinessLoginActivity.emergencies.size() > 0) {
            alertDialog.show();
        } else {
			ReceiverEmergencyService.isRunnig = false;
			stopService(new Intent(AlertDialogActivity.this,
					VibrateService.class));
			VibrateService.isVibrateServiceRunning = false;
			if (ReportEmergencyActivity.handler != null) {
				ReportEmergencyActivity.handler.sendEmptyMessage(19);
			}
		}
		Log.i("alertlog", "rev emergecny6");
	}
}
