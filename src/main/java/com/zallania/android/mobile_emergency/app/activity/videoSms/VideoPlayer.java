/*
 * Plays a video named by the launching intent's "url" extra in a full-screen, landscape window
 * that keeps the screen on. onCreate wires the controller to the video view and parses the URI.
 * onStart loads that URI, installs error, completion and prepared listeners, and starts playback.
 * An error or the end of the video shows a toast and finishes the activity. onPause saves the
 * position and stops the player; onResume reloads and seeks back, with mPositionWhenPaused set to
 * -1 meaning no position is waiting to be restored.
 */
package com.zallania.android.mobile_emergency.app.activity.videoSms;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;

public class VideoPlayer extends Activity {

    public static final String TAG = "VideoPlayer";

    private MediaController mMediaController;

    private VideoView mVideoView;

    /**
     * Holds -1 when no position is pending, otherwise the millisecond offset saved by onPause;
     * onResume consumes it and sets it back to -1.
     */
    private int mPositionWhenPaused = -1;

    @Override

    public void onCreate(Bundle savedInstanceState) {

    	super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
        // 保持Activity处于唤醒状态

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
 WindowManager.LayoutParams.FLAG_FULLSCREEN);  
        // 全屏模式

		setContentView(R.layout.video_player);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			//横屏

		mVideoView = (VideoView) findViewById(R.id.video_view);

		// The intent must carry a "url" string extra, because Uri.parse fails on the null that
		// getStringExtra returns when it is absent.
		mUri = Uri.parse(getIntent().getStringExtra("url"));   //获取到要播放的视频的地址

        mMediaController = new MediaController(this);

		// Anchoring places the controller's overlay over the video view.
		mMediaController.setAnchorView(mVideoView);

		mMediaController.setVisibility(View.VISIBLE);

		mMediaController.setSelected(true);

		mVideoView.setMediaController(mMediaController);

		mVideoView.requestFocus();

		mMediaController.requestFocus();

		MediaFile mf = new MediaFile();

		// 描述一个应用程序显示的信息，例如，一个应用程序的分辨率，密度和大小。 

		DisplayMetrics dm = new DisplayMetrics();

		// 获取默认Display，表示原始尺寸，未应用合成过的Matrix和Transform变换过的 

		getWindowManager().getDefaultDisplay().getMetrics(dm);

		int screenWidth = dm.widthPixels;

		int screenHeight = dm.heightPixels;

		int screen = screenWidth / screenHeight;

    }

    /**
     * Parsed once in onCreate and reused by onStart and onResume so every reload plays the same
     * video.
     */
    private Uri mUri;

    @Override

    public void onStart() {

		// The URI is set on every start, not once in onCreate, because onPause calls stopPlayback,
		// which releases the player, so a restarted activity needs the source loaded again.
		mVideoView.setVideoURI(mUri);

		mVideoView.setPressed(true);

		mVideoView.setZOrderOnTop(true);

		mVideoView.requestFocus();

		mVideoView.setSelected(true);

		//视频播放异常监听；

		mVideoView.setOnErrorListener(new OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {

				Toast.makeText(VideoPlayer.this, "文件播放出错", Toast.LENGTH_SHORT).show();

				VideoPlayer.this.finish();//finish播放页面

				// Returning true marks the error as handled, so VideoView's own error handling
				// does not run after finish is requested.
				return true;
			}
		});

		//结束监听；

		mVideoView.setOnCompletionListener(new OnCompletionListener() {

			public void onCompletion(MediaPlayer arg0) {

				Toast.makeText(VideoPlayer.this, "文件播放结束", Toast.LENGTH_SHORT).show();

				VideoPlayer.this.finish();

			}

		});

		//开始监听

		mVideoView.setOnPreparedListener(new OnPreparedListener() {

			// Runs once the media is ready and repeats the focus and selection calls from onStart,
			// also keeping the screen on through the controller view.
			public void onPrepared(MediaPlayer mp) {

				mMediaController.setVisibility(android.view.View.VISIBLE);

				mMediaController.requestFocusFromTouch();

				mMediaController.setKeepScreenOn(true);

				mVideoView.setPressed(true);

				mVideoView.setZOrderOnTop(true);

				mVideoView.requestFocus();

				mVideoView.setSelected(true);

			}

		});

		mVideoView.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override

			public void onFocusChange(View v, boolean hasFocus) {

			}

		});

		// VideoView defers actual playback until preparation finishes, so start can be requested
		// right after setting the URI.
		mVideoView.start();

		super.onStart();

    }

    

    @Override

    public void onPause() {

		// Read before stopPlayback, because stopping releases the player and its position with it.
		mPositionWhenPaused = mVideoView.getCurrentPosition();

		mVideoView.stopPlayback();

		super.onPause();

    }

    

    @Override
    public void onResume() {

		// True only after onPause has saved a position; on the first resume after onCreate the
		// value is -1 and the playback begun in onStart is left alone.
		if (mPositionWhenPaused >= 0) {

			mVideoView.setVideoURI(mUri);

			mVideoView.seekTo(mPositionWhenPaused);

			mVideoView.start();

			// Cleared so a later resume without another pause does not seek back again.
			mPositionWhenPaused = -1;

		}

		super.onResume();

    }

}
