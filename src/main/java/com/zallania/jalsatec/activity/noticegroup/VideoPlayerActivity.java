/*
 * Plays the video file named by the intent's "path" extra on a full-screen SurfaceView and keeps
 * the screen on. Playback starts once the surface is first created: a MediaPlayer is built and
 * prepared asynchronously, then started in the prepared callback, and the surface is resized to
 * fit the video's aspect ratio inside the display. An orientation listener follows the device
 * sensor, requests the matching screen orientation and posts a delayed message to the public
 * static handler, which re-fits the surface. Back, completion, playback failure, handler message 1
 * and onStop all release the player, clear the handler and finish.
 */
package com.zallania.jalsatec.activity.noticegroup;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.utils.Constants;

public class VideoPlayerActivity extends BaseActivity implements
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener {

	SurfaceView surfaceView;
	/**
	 * Created in initVarilad. Each place that releases it also sets it to null, so every later use
	 * checks for null first.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * Static so other classes can post to the running player: what 1 closes it, 2 re-fits the
	 * surface to the video, 3 forces portrait. It is null before playback setup and after
	 * teardown, so senders must check it.
	 */
	public static Handler handler;
	String path = "";
	/**
	 * Guards initVarilad so that a surface recreated later does not build a second MediaPlayer.
	 */
	boolean isStarted = false;

	@Override
	protected void onResume() {
		// play()'s low-volume toast is shown through Constants.mContext, so this activity
		// registers itself here on every resume.
		Constants.mContext = this;
		Constants.isStop = false;
		super.onResume();
		// finish() only schedules closing, so the unread-count reset and message 5 below still run
		// when the app is not active.
		if (!Constants.isActive) {
			finish();
		}
		if (MsgHandler.mainHandler != null) {
			Message msg = new Message();
			Constants.backgroundUnReadCount = 0;
			msg.what = 5;
			MsgHandler.mainHandler.sendMessage(msg);
		}

	}

	@Override
	public void onBackPressed() {
		// Only a playing player is stopped and released here; one that exists but is not playing
		// is released by onStop, which releases in any state.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		isRunnig = false;
		handler = null;
		ChatActivity.isNeedFinished = false;
		finish();
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_video_player);
		Constants.mContext = this;
		initView();
		
		// The listener is created and enabled whatever the system auto-rotate setting reads;
		// onDestroy disables it.
		myOrientoinListener = new MyOrientoinListener(this);
		boolean autoRotateOn = (Settings.System.getInt(getContentResolver(),
				Settings.System.ACCELEROMETER_ROTATION, 0) == 1);

		// 为1则说明设备的自动旋转是打开的，否则是关闭的
		Log.i("devtag", "autoRotateOn=" + autoRotateOn);

		if (myOrientoinListener != null) {
			myOrientoinListener.enable();
		}
	}

	public void initView() {
		surfaceView = (SurfaceView) findViewById(R.id.video_play_surface);
		// 设置surfaceHolder对象的类型
		surfaceView.getHolder().setType(
				SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				// surfaceCreated can fire again when the surface is recreated, and the flag limits
				// playback setup to the first creation.
				if (!isStarted) {
					isStarted = true;
					initVarilad();
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {

			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {

			}
		});

	}

	public void initVarilad() {
		// 播放时保持屏幕常亮
		surfaceView.getHolder().setKeepScreenOn(true);
		path = getIntent().getStringExtra("path");
		mediaPlayer = new MediaPlayer();
		mediaPlayer.reset();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		try {
			play();
		} catch (Exception e) {
			Toast.makeText(VideoPlayerActivity.this, R.string.notice_str40,
					Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}

		// Created on the UI thread from surfaceCreated, so its messages run on the main looper and
		// may change layout and orientation directly.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					// Message 1 repeats onBackPressed's teardown without calling
					// super.onBackPressed.
					if (mediaPlayer != null && mediaPlayer.isPlaying()) {
						mediaPlayer.stop();
						mediaPlayer.release();
						mediaPlayer = null;
					}
					isRunnig = false;
					handler = null;
					ChatActivity.isNeedFinished = false;
					finish();
				} else if (msg.what == 2) {
					try {
						// Message 2 re-fits the surface after a rotation by reading the display
						// size again, which by then reflects the new orientation, and then
						// re-attaches the display.
						if (surfaceView != null && mediaPlayer != null) {
							int mVideoWidth = mediaPlayer.getVideoWidth();
							int mVideoHeight = mediaPlayer.getVideoHeight();
							surfaceView.getWidth();
							surfaceView.getHeight();
							int width1 = getWindowManager().getDefaultDisplay()
									.getWidth();
							int height1 = getWindowManager()
									.getDefaultDisplay().getHeight();
							// Aspect fit: the side that would overflow is shrunk. On a 1080x1920
							// display with a 1280x720 video, 0.5625 is not greater than 1.78, so
							// the height becomes 720/1280*1080 = 607 and the surface is 1080x607.
							// On a 1920x1080 display with a 720x1280 video, 1.78 > 0.5625, so the
							// width becomes 607.
							if ((float) width1 / (float) height1 > (float) mVideoWidth
									/ (float) mVideoHeight) {
								width1 = (int) ((float) mVideoWidth
										/ (float) mVideoHeight * (float) height1);
							} else {
								height1 = (int) ((float) mVideoHeight
										/ (float) mVideoWidth * (float) width1);
							}
							// CENTER_IN_PARENT keeps the letterboxed surface centred, and
							// setFixedSize makes the surface buffer match the new layout size.
							RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
									width1, height1);
							lp.width = width1;
							lp.height = height1;
							lp.addRule(RelativeLayout.CENTER_IN_PARENT);
							Log.i("devtag", "setOnVideoSizeChangedListener width1=" + width1 + "height1=" + height1 + "mVideoWidth=" + mVideoWidth + "mVideoHeight=" + mVideoHeight);
							surfaceView.setLayoutParams(lp);
							SurfaceHolder surfaceHolder = surfaceView.getHolder();
							surfaceHolder.setFixedSize(width1, height1);
							mediaPlayer.setDisplay(surfaceHolder);
						}
					} catch (Exception e) {
					}
				}else if(msg.what == 3){
					// Message 3 requests portrait unless the configuration already reads as a
					// portrait value, and it schedules a re-fit only when the tracked code changes
					// to 0.
					int screenOrientation = getResources().getConfiguration().orientation;
					if (screenOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && screenOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {// 判断是否为竖屏
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						// 0: 竖屏, 1: 横屏, 2: 反向横屏, 3: 反向竖屏
						if (SCREEN_ORIENTATION != 0) {
							Log.i("devtag2", "SCREEN_ORIENTATION 竖屏");
							if (surfaceView != null && handler != null) {
								handler.sendEmptyMessageDelayed(2, 500);
							}
						}
						SCREEN_ORIENTATION = 0;
					}
				}
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * Only configures the player and starts asynchronous preparation; playback begins in
	 * onPrepared. Any exception from setDataSource, listener setup or prepareAsync goes to
	 * failToPlay, which closes the activity.
	 */
	public void play() {
		try {
			mediaPlayer.setDataSource(path);
			try {
				// The display is attached before preparing so that frames have a target. It is
				// attached again after each resize.
				mediaPlayer.setDisplay(surfaceView.getHolder());
			} catch (Exception e) {

			}
			// Preparation runs off the UI thread. The video size read below is only valid once it
			// has finished, so sizing stays inside the prepared callback.

			// 设置mediaPlayer播放完后监听处理事件
			mediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							// When the video ends, the player is released, the static handler is
							// cleared so that senders checking it stop posting, and the activity
							// finishes.
							try {
								mediaPlayer.stop();
								mediaPlayer.release();
								mediaPlayer = null;
							} catch (Exception e) {
							}
							isRunnig = false;
							handler = null;
							ChatActivity.isNeedFinished = false;

							finish();
						}
					});
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
			try {
			// start() runs first. An exception here or in the sizing below goes to failToPlay.
			mediaPlayer.start();
			try {			
				AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				int mMusicVol = audioManager
						.getStreamVolume(AudioManager.STREAM_MUSIC);
				// The player uses STREAM_MUSIC, so a zero volume on that stream triggers a long
				// warning toast. Errors in this check are ignored and playback continues.
				if (mMusicVol == 0) {
					if (Constants.mContext != null) {
						Toast.makeText(Constants.mContext,
								R.string.volumn_lower_info,
								Toast.LENGTH_LONG).show();
					}
				}
			} catch (Exception e) {
			}
			// Same aspect fit as message 2, done here because the video size is only known once
			// preparation has finished.
			int mVideoWidth = mediaPlayer.getVideoWidth();
			int mVideoHeight = mediaPlayer.getVideoHeight();
			surfaceView.getWidth();
			surfaceView.getHeight();
			int width1 = getWindowManager().getDefaultDisplay().getWidth();
			int height1 = getWindowManager().getDefaultDisplay().getHeight();
			if ((float) width1 / (float) height1 > (float) mVideoWidth
					/ (float) mVideoHeight) {
				width1 = (int) ((float) mVideoWidth / (float) mVideoHeight * (float) height1);
			} else {
				height1 = (int) ((float) mVideoHeight / (float) mVideoWidth * (float) width1);
			}
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					width1, height1);
			lp.width = width1;
			lp.height = height1;
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			surfaceView.setLayoutParams(lp);
			SurfaceHolder surfaceHolder = surfaceView.getHolder();
			surfaceHolder.setFixedSize(width1, height1);
			try {
				mediaPlayer.setDisplay(surfaceHolder);
			} catch (Exception e) {

			}
			// Registered after the first fit, so later size changes from the stream re-run the
			// same fit. It reads the size from the player rather than from the callback arguments.
			mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
				
				@Override
				public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
					int mVideoWidth = mediaPlayer.getVideoWidth();
					int mVideoHeight = mediaPlayer.getVideoHeight();
					surfaceView.getWidth();
					surfaceView.getHeight();
					int width1 = getWindowManager().getDefaultDisplay()
							.getWidth();
					int height1 = getWindowManager()
							.getDefaultDisplay().getHeight();
					if ((float) width1 / (float) height1 > (float) mVideoWidth
							/ (float) mVideoHeight) {
						width1 = (int) ((float) mVideoWidth
								/ (float) mVideoHeight * (float) height1);
					} else {
						height1 = (int) ((float) mVideoHeight
								/ (float) mVideoWidth * (float) width1);
					}
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
							width1, height1);
					lp.width = width1;
					lp.height = height1;
					lp.addRule(RelativeLayout.CENTER_IN_PARENT);
					Log.i("devtag", "setOnVideoSizeChangedListener width1=" + width1 + "height1=" + height1 + "mVideoWidth=" + mVideoWidth + "mVideoHeight=" + mVideoHeight);
					surfaceView.setLayoutParams(lp);
					SurfaceHolder surfaceHolder = surfaceView.getHolder();
					surfaceHolder.setFixedSize(width1, height1);
					try {
						mediaPlayer.setDisplay(surfaceHolder);
					} catch (Exception e) {

					}
				}
			});
			} catch (Exception e) {
				failToPlay(e);
			}
				}
			});
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			failToPlay(e);
		}

	}

	/**
	 * Shared failure exit: it shows a toast, releases the player whether or not it is playing,
	 * clears the static handler and finishes, then prints the stack trace.
	 */
	private void failToPlay(Exception e) {
		Toast.makeText(VideoPlayerActivity.this, R.string.notice_str40,
				Toast.LENGTH_SHORT).show();
		if (mediaPlayer != null) {

			if (mediaPlayer.isPlaying()) mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		isRunnig = false;
		handler = null;
		ChatActivity.isNeedFinished = false;
		finish();
		e.printStackTrace();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}
	@Override
	protected void onPause() {
		// Set here and cleared in onResume, so Constants.isStop reads true while this screen is
		// paused or stopped.
		Constants.isStop = true;
		super.onPause();
	}

	@Override
	protected void onStop() {
		// Leaving the screen ends playback for good: the activity finishes and the player is
		// released, so returning never resumes the video.
		handler = null;
		ChatActivity.isNeedFinished = false;
		finish();
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		isRunnig = false;
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Stops sensor callbacks, which would otherwise keep requesting orientations for a
		// destroyed activity.
		if (myOrientoinListener != null) {
			myOrientoinListener.disable();
		}
		handler = null;
		super.onDestroy();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {

	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		return false;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {

	}

	/**
	 * Turns sensor angles into requested screen orientations unless one of MainActivity's alert or
	 * panic dialogs is showing.
	 */
	class MyOrientoinListener extends OrientationEventListener {

		public MyOrientoinListener(Context context) {
			super(context);
		}

		public MyOrientoinListener(Context context, int rate) {
			super(context, rate);
		}

		@Override
		public void onOrientationChanged(int orientation) {


			try {
				// Each of the four checks returns early and leaves rotation alone while its dialog
				// is showing with queued entries and MainActivity.handler is set. Exceptions from
				// these checks are ignored.
				if (MainActivity.alertReleasedDialogEntities != null
						&& MainActivity.alertReleasedDialogEntities.size() > 0
						&& MainActivity.handler != null
						&& MainActivity.releasedAlertDialog != null
						&& MainActivity.releasedAlertDialog.isShowing()) {
					return;
				}
			} catch (Exception e) {
			}
			try {
				if (MainActivity.alertDialogEntities != null
						&& MainActivity.alertDialogEntities.size() > 0
						&& MainActivity.handler != null
						&& MainActivity.alertDialog != null
						&& MainActivity.alertDialog.isShowing()) {
					return;
				}
			} catch (Exception e) {
			}
			try {
				if (MainActivity.panicReleasedDialogEntities != null
						&& MainActivity.panicReleasedDialogEntities.size() > 0
						&& MainActivity.handler != null
						&& MainActivity.releasedPanicDialog != null
						&& MainActivity.releasedPanicDialog.isShowing()) {
					return;
				}
			} catch (Exception e) {
			}
			try {
				if (MainActivity.panicDialogEntities != null
						&& MainActivity.panicDialogEntities.size() > 0
						&& MainActivity.handler != null
						&& MainActivity.panicDialog != null
						&& MainActivity.panicDialog.isShowing()) {
					return;
				}
			} catch (Exception e) {
			}


			int screenOrientation = getResources().getConfiguration().orientation;
			Log.i("devtag2", "SCREEN_ORIENTATION screenOrientation=" + screenOrientation);
			// Angle bands: 0 to 44 and above 315 give portrait, 226 to 314 landscape, 46 to 134
			// reverse landscape, and 136 to 224 reverse portrait. The exact values 45, 135, 225
			// and 315, and ORIENTATION_UNKNOWN (-1, device lying flat), match no band and change
			// nothing.
			if (((orientation >= 0) && (orientation < 45))
					|| (orientation > 315)) {// 设置竖屏
				if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					// The re-fit is posted only when the tracked code changes, so repeated
					// readings in one band do not queue repeated resizes. The 500 ms delay lets
					// the rotation apply before message 2 reads the display size.
					if (SCREEN_ORIENTATION != 0) {
						Log.i("devtag2", "SCREEN_ORIENTATION 竖屏");
						if (surfaceView != null && handler != null) {
							handler.sendEmptyMessageDelayed(2, 500);
						}
					}
					SCREEN_ORIENTATION = 0;
					
				}
			} else if (((orientation > 225) && (orientation < 315))) { // 设置横屏
				if (screenOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					if (SCREEN_ORIENTATION != 1) {
						Log.i("devtag2", "SCREEN_ORIENTATION 横屏");
						if (surfaceView != null && handler != null) {
							handler.sendEmptyMessageDelayed(2, 500);
						}
					}
					SCREEN_ORIENTATION = 1;
					
				}
			} else if (((orientation > 45) && (orientation < 135))) {// 设置反向横屏
				if (screenOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
					if (SCREEN_ORIENTATION != 2) {
						Log.i("devtag2", "SCREEN_ORIENTATION 反向横屏");
						if (surfaceView != null && handler != null) {
							handler.sendEmptyMessageDelayed(2, 500);
						}
					}
					SCREEN_ORIENTATION = 2;
					
				}
			} else if ((orientation > 135) && (orientation < 225)) {// 设置反向竖屏
				if (screenOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
					if (SCREEN_ORIENTATION != 3) {
						Log.i("devtag2", "SCREEN_ORIENTATION 反向竖屏");
						if (surfaceView != null && handler != null) {
							handler.sendEmptyMessageDelayed(2, 500);
						}
					}
					SCREEN_ORIENTATION = 3;
					
				}
			}
		}

	}

	MyOrientoinListener myOrientoinListener;
	boolean isRunnig = true;
	int i = 0;
	/**
	 * Last orientation code set by the listener or by message 3. Its starting value, -1, differs
	 * from every code, so the first orientation the listener applies posts a re-fit if the handler
	 * exists.
	 */
	int SCREEN_ORIENTATION = OrientationEventListener.ORIENTATION_UNKNOWN;
}
