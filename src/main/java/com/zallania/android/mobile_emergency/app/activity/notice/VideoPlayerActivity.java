/*
 * Plays the video named by the "path" intent extra on a SurfaceView, and closes itself when
 * playback ends, fails or the screen is left. Creating the surface triggers initVarilad, which
 * builds the MediaPlayer and calls play. play prepares synchronously, starts playback, then
 * resizes the surface to the video's aspect ratio, and does so again whenever the video size
 * changes. Each way out (back press, close message, completion, failure or stop) stops a playing
 * player, clears the static handler and finishes the activity.
 */
package com.zallania.android.mobile_emergency.app.activity.notice;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.service.BackGroundService;
import com.zallania.jalsatec.utils.Constants;

public class VideoPlayerActivity extends BaseActivity implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
MediaPlayer.OnErrorListener {
	private MediaPlayer mediaPlayer;
	SurfaceView surfaceView;
	boolean isRunnig = true;
	String path = "";
	int i = 0;
	/**
	 * Static so other components can close the player by sending what 1. It is set in initVarilad
	 * and reset to null on every exit path, so senders must check it for null first.
	 */
	public static Handler handler ;
	
	@Override
	protected void onResume() {
		// Registers this activity as the app-wide current context first. Then, if the background
		// service's handler exists, it queues message 16 to that handler one second later.
		Constants.mContext = this;
		if (BackGroundService.handler != null) {
			BackGroundService.handler.sendEmptyMessageDelayed(16, 1000);
		}
		super.onResume();
		// If the app-level active flag is off, the activity closes right after resuming.
		if (!Constants.isActive) {
			finish();
		}
		if (MsgHandler.mainHandler != null) {
			Message message = new Message();
			
		    // The unread counter is reset before message 5 reaches the main handler, so whatever
		    // handles that message already sees zero.
		    Constants.backgroundUnReadCount = 0;
			message.what = 5;
			MsgHandler.mainHandler.sendMessage(message);
		}
	}

	@Override
	public void onBackPressed() {
		// Stops and releases only while playing. The null field afterwards tells the other exit
		// paths that the player is gone.
		if(mediaPlayer!=null && mediaPlayer.isPlaying()){
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		isRunnig = false;
		// Clearing the static handler keeps outside senders from posting to an activity that is
		// finishing.
		handler = null;
		finish();
		super.onBackPressed();		
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Constants.isStop = false;
		Constants.mContext =this;
       	// Keeps the display on for the whole window while the video plays; initVarilad also sets
       	// this on the surface holder.
       	getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
           WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.video_player_activity);
		initView();
	}
	
    public void initView(){
    		surfaceView = findViewById(R.id.video_play_surface);    		
    	    surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    	    // Playback setup waits for surfaceCreated because setDisplay needs a live surface.
    	    // Nothing happens when the surface changes or is destroyed, so teardown relies on the
    	    // exit paths instead.
    	    surfaceView.getHolder().addCallback(new SurfaceHolder.Callback(){
    	    	/**
    	    	 * Called immediately after the surface is created
    	    	 */
				public void surfaceCreated(SurfaceHolder holder) {
					initVarilad();	
				}
                
				/**
				 * Called immediately before the surface is destroyed
				 */
				public void surfaceDestroyed(SurfaceHolder holder) {
					
					
				}
				
                /**
                 * Called after the surface format or size has changed
                 */
				public void surfaceChanged(SurfaceHolder holder, int arg1,
						int arg2, int arg3) {
					
				}
    	    });	
    }
    
    /**
     * Runs on each surface creation. It reads the path extra, creates a fresh player bound to the
     * music stream and starts playback, and only then installs the static close handler.
     */
    public void initVarilad(){
    	//Keep the screen lit
    	surfaceView.getHolder().setKeepScreenOn(true); 
    	path = this.getIntent().getStringExtra("path");
    	mediaPlayer = new MediaPlayer();
    	mediaPlayer.reset();
    	// Play through the music stream
    	mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);	    	
    	// play catches its own failures, and this catch shows the same error toast for anything
    	// thrown past them.
    	try {
			play();
		} catch (Exception e) {			
			Toast.makeText(this,R.string.emergency_str263, Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
    
    	handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				// Message 1 is the close request: stop and release the player if it is playing,
				// clear the state, and finish.
				if(msg.what == 1){					
					if(mediaPlayer!=null && mediaPlayer.isPlaying()){
						mediaPlayer.stop();
						mediaPlayer.release();
						mediaPlayer = null;
					}
					isRunnig = false;
					handler = null;
					finish();
				}
				super.handleMessage(msg);
			}    		
    	};
    }
	
	 /**
     * Start playback and fit the video to the screen keeping its aspect ratio
     */
    public void play(){
	   	  // Setting the source, attaching the display and the blocking prepare must all precede
	   	  // start and the size reads, because the video size is known only after prepare. Any
	   	  // exception in this block lands in the outer catch, which tears everything down.
	   	  try {
	    		mediaPlayer.setDataSource(path);
	    		try
	    		{
	    			// A failure to attach the display here is ignored, since the display is
	    			// attached again after resizing.
	    			mediaPlayer.setDisplay(surfaceView.getHolder());
	    		}
	    		catch (Exception e)
	    		{
	    			
	    		}
	    		mediaPlayer.prepare();

	    		// Completion is handled by this anonymous listener, not the activity's own
	    		// onCompletion. It releases the player and finishes, so the screen closes as soon
	    		// as the video ends.
	    		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
					@Override
					public void onCompletion(
							MediaPlayer arg0) {
						try
						{
							mediaPlayer.stop();
				    		mediaPlayer.release();
				    		mediaPlayer = null;		    		
							
						}
						
						catch (Exception e)
						{
							
						}
						isRunnig = false;	
						handler = null;
	    				finish();						
					}     		
	    		});				
			mediaPlayer.start();
			try {
				AudioManager mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
				int current = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				// Warns only when the music stream volume is exactly zero. Any failure in this
				// check is swallowed, so playback goes on.
				if (current == 0) {
					Context mContext = Constants.mContext;
					if (mContext != null) {
						Toast.makeText(mContext,
								R.string.volumn_lower_info,
								Toast.LENGTH_LONG).show();
					}
				}	
			} catch (Exception e) {
			}
			int videoWidth = mediaPlayer.getVideoWidth();
			int videoHeight = mediaPlayer.getVideoHeight();

			int surfaceWidth = surfaceView.getWidth();
			int surfaceHeight = surfaceView.getHeight();

			int width = getWindowManager().getDefaultDisplay().getWidth();
			int height = getWindowManager().getDefaultDisplay().getHeight();
			// Fits the video inside the screen. If the screen's ratio is wider than the video's,
			// height is kept and width is cut; otherwise width is kept and height follows.
			// Example: a 1080x1920 screen gives 0.5625 and a 1280x720 video about 1.78, so width
			// stays 1080 and height becomes 720/1280*1080 = 607.5, truncated to 607.
			float srFloat = (float)width/height;
			float reFloat = (float)videoWidth/videoHeight;
			if(srFloat>reFloat){
				width = (int)(height*reFloat);
			} else {
				height = (int)((float)videoHeight/videoWidth*width);
			}
			RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(width, height);
			lParams.width = width;
			lParams.height = height;
			// Rule 13 is RelativeLayout.CENTER_IN_PARENT, so the fitted surface sits centered in
			// its parent.
			lParams.addRule(13);
			surfaceView.setLayoutParams(lParams);
			SurfaceHolder lHolder = surfaceView.getHolder();
			// Fixing the buffer to the same size keeps the rendered frame matched to the resized
			// view.
			lHolder.setFixedSize(width, height);
			try
			{
				mediaPlayer.setDisplay(lHolder);
			}
			catch (Exception e)
			{
				
			}
			// Repeats the same fitting with the player's current dimensions whenever a new video
			// size is reported. The callback's own width and height arguments are not used.
			mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
				
				@Override
				public void onVideoSizeChanged(MediaPlayer mp,int width,int height) {
					int videoWidth = mediaPlayer.getVideoWidth();
					int videoHeight = mediaPlayer.getVideoHeight();

					int surfaceWidth = surfaceView.getWidth();
					int surfaceHeight = surfaceView.getHeight();

					int width1 = getWindowManager().getDefaultDisplay().getWidth();
					int height1 = getWindowManager().getDefaultDisplay().getHeight();
						float srFloat = (float)width1/height1;
						float reFloat = (float)videoWidth/videoHeight;
						if(srFloat>reFloat){
							width1 = (int)(height1*reFloat);
						} else {
							height1 = (int)((float)videoHeight/videoWidth*width1);
						}
						RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(width1, height1);
						lParams.width = width1;
						lParams.height = height1;
						lParams.addRule(13);
						surfaceView.setLayoutParams(lParams);
						SurfaceHolder lHolder = surfaceView.getHolder();
						lHolder.setFixedSize(width1, height1);
						try
						{
							mediaPlayer.setDisplay(lHolder);
						}
						catch (Exception e)
						{
							
						}
				}
			});

		} catch (Exception e) {			
			// On failure it shows the error toast, releases the player whether or not it started,
			// and closes the screen.
			Toast.makeText(this,R.string.emergency_str263, Toast.LENGTH_SHORT).show();
			if(mediaPlayer!=null){
				if(mediaPlayer.isPlaying()){
					mediaPlayer.stop();
				}
				mediaPlayer.release();
				mediaPlayer = null;
			}
			isRunnig = false;
			handler = null;
			finish();
			e.printStackTrace();
		}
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
    
    @Override
	protected void onRestart() {
		// Coming back after a stop clears the stop flag and registers this activity as the current
		// context again.
		Constants.isStop = false;
		Constants.mContext =this;
		super.onRestart();
	}
	
	
	@Override
	protected void onStop() {
		// Leaving the screen ends playback for good: the stop flag is raised, the handler is
		// cleared and the activity is finished before the player is released.
		Constants.isStop = true;
		handler = null;
		finish();
		if(mediaPlayer!=null && mediaPlayer.isPlaying()){
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		isRunnig = false;
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		// Cleared again here in case the activity is destroyed without passing through the other
		// exit paths.
		handler = null;
		super.onDestroy();
	}
    
}
