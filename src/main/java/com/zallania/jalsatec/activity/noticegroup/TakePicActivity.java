/*
 * A portrait camera screen that captures one picture for a notice group with
 * android.hardware.Camera and hands the saved file back to the caller. onCreate frees the camera
 * held by BusinessMainActivity, then builds the views, a UI Handler and the click listeners. When
 * the surface is created, initCamera opens and configures the camera and starts a background
 * autofocus loop. The shutter fires jpegCallback, which downsamples the JPEG and releases the
 * camera, while an AsyncTask rotates the image and writes it under the account's
 * notice/<groupId>/image folder before the screen shows it with retake and confirm buttons.
 * Confirm returns the path as the "path" extra with RESULT_OK; back, onStop and camera errors
 * release the camera and bitmaps and finish, and the UI thread, the autofocus thread and the task
 * all share state through fields.
 */
package com.zallania.jalsatec.activity.noticegroup;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog.Builder;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.log.MyLog;
import com.zallania.support.Config;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TakePicActivity extends BaseActivity {
    private final String TAG = "TakePicActivity";
    SurfaceView surfaceView;
    /**
     * Read from the isTipFileRecord extra in onCreate before initView runs, where it picks the
     * confirm button label: ok when true, TackPicActivity_str4 otherwise.
     */
    boolean isTipFileRecord = false;
    private static final int OPTION_SNAPSHOT = 0;
    MyMessageDialog errorDialog;
    private ToneGenerator tone;
    ImageView iv;
    /**
     * Taken from the groupid extra in initVarilad, defaulting to 0, and used to build the
     * notice/<groupId>/image folder that captures are written to.
     */
    private long groupId;
    /**
     * Preview of the saved capture shown in iv, decoded from the saved file; each teardown path
     * recycles it and sets it to null before finishing.
     */
    Bitmap bitmap;
    TextView tv_btn1,tv_btn2;
    Camera mCamera;
    boolean isSpecialNotice = false;
    /**
     * Static, so it is shared by all instances; onCreate resets it to the back camera and
     * switchCamera flips it between the back and front ids. The capture task reads it to choose a
     * +90 or -90 rotation.
     */
    public static int cameraId = Config.BackCameraId;
    ImageView iv_switchCamera,iv_switch_flash;
    /**
     * Created in initVarilad and set to null by the closing paths, so senders check for null
     * before posting and later posts are dropped.
     */
    private Handler	handler;
    RelativeLayout take_pic_lay;
    boolean isSurfaceCareate = false;
    /**
     * Tracks whether the torch was switched on; the flash button toggles on this value, and
     * opening or switching the camera resets it to false.
     */
    boolean isFlashOn = false;
    /**
     * Run flag for the autofocus thread; clearing it makes the thread return within about a
     * second.
     */
    boolean isStartFocusedThread = false;
    /**
     * True when no autofocus request is pending: it is set false before each autoFocus call and
     * set true in that call's callback, so the thread never queues a second request.
     */
    boolean isFocusedResult = false;
    /**
     * Time of the last startPreview; the autofocus loop skips its turn while fewer than 2000 ms
     * have passed since then.
     */
    long startPreviewTime = 0;
    /**
     * True from onPictureTaken until onPostExecute shows the result; while set, initCamera and
     * surfaceDestroyed return at once, so surface changes during capture do not reopen or release
     * the camera.
     */
    boolean isPreview = false;
    /**
     * Time of the last accepted tap on the left button or on the camera switch. Both share it, so
     * a tap on either within 1000 ms of a tap on the other is ignored.
     */
    long clicktime = 0;
    ProgressDialog submitDialog;
    @Override
    protected void onResume() {
    	// ChromeBook builds hide the camera switch and flash controls on every resume, before
    	// super.onResume runs.
    	if(Constants.isChromeBook)
    	{
    		iv_switchCamera.setVisibility(View.GONE);
    		iv_switch_flash.setVisibility(View.GONE);
    	}
        Constants.mContext = TakePicActivity.this;
        Constants.isStop = false;
        super.onResume();
        // When Constants.isActive is false the screen is finished, but the rest of this method
        // still runs.
        if (!Constants.isActive) {
			Log.i(TAG, "a");
            finish();
        }
        // Clears the background unread counter and posts message 5 to the shared main handler,
        // which defines what that message means.
        if (MsgHandler.mainHandler != null) {
            Message msg = new Message();
            Constants.backgroundUnReadCount = 0;
            msg.what = 5;
            MsgHandler.mainHandler.sendMessage(msg);
        }
    }

    @Override
    public void onBackPressed() {
    	// doBack releases the camera and calls finish before the default back handling runs.
    	doBack();
    	
        super.onBackPressed();
    }
    public void doBack()
    {
    	isStartFocusedThread = false;
		isFocusedResult = false;
		if(mCamera!=null)
    	{
    		mCamera.cancelAutoFocus();
    		mCamera.stopPreview();
            mCamera.release();            
            mCamera = null;
    	}
		if(bitmap!=null&&!bitmap.isRecycled())
        {
        	bitmap.recycle();
        	bitmap = null;
        }
		handler = null;
		Log.i(TAG, "b");
		// Each exit path clears ChatActivity.isNeedFinished before calling finish.
		ChatActivity.isNeedFinished = false;
		finish();
    }
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while the preview is open.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_take_pic);
        // Must be read before initView, which uses it for the confirm button label.
        isTipFileRecord = getIntent().getBooleanExtra("isTipFileRecord",false);
        // Reset here because cameraId is static and may still hold the front id from an earlier
        // visit.
        cameraId = Config.BackCameraId;
        
        try
        {
        	// Only one client can hold a camera, so the one held by BusinessMainActivity is
        	// released before this screen opens its own. The finally block releases it even if
        	// turning its flash off throws, and the outer catch ignores any failure.
        	if (BusinessMainActivity.mCamera!=null) {
        		try {
    				Parameters parameters = BusinessMainActivity.mCamera.getParameters();
	    			parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
	    			BusinessMainActivity.mCamera.setParameters(parameters);
        		} finally {
	    			BusinessMainActivity.mCamera.release();
	    			BusinessMainActivity.mCamera = null;
	    			BusinessMainActivity.isFlashOn = false;
        		}
			}
		} catch (Exception e) {
		}


        // Order matters: initView looks up the views and registers the surface callbacks,
        // initVarilad creates the handler those callbacks post to, and initListener attaches click
        // handlers to the views that initView found.
        initView();
        initVarilad();
        initListener();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        // Restores the shared context so that dialogs built from Constants.mContext, such as the
        // camera error dialog, attach to this screen.
        Constants.mContext = TakePicActivity.this;
        super.onRestart();
    }
    /**
     * Reads the notice extras and builds the UI handler. Message 1 tears down and finishes, 2
     * re-enables the camera switch (posted 1000 ms after a switch) and 3 only logs. Message 4
     * enables the shutter and the switch once a preview is running, and 5 shows the camera error
     * dialog.
     */
    public void initVarilad(){
        isSpecialNotice = getIntent().getBooleanExtra("isSpecialNotice",false);
        groupId = getIntent().getLongExtra("groupid", 0);
        Log.i("jdoe", "groupId="+groupId);
        
        handler = new Handler(){

    		@Override
    		public void handleMessage(Message msg) {
    			
    			if(msg.what == 1)
    			{
    				isStartFocusedThread = false;
    				isFocusedResult = false;
    				if(mCamera!=null)
    		    	{
    		    		mCamera.cancelAutoFocus();
    		    		mCamera.stopPreview();
    		            mCamera.release();            
    		            mCamera = null;
    		    	}
    				handler = null;
    				Log.i(TAG, "c");
    				if(bitmap!=null&&!bitmap.isRecycled())
    		        {
    		        	bitmap.recycle();
    		        	bitmap = null;
    		        }
    				ChatActivity.isNeedFinished = false;
    				finish();
    			}
    			else if(msg.what == 2)
    			{
    				try
					{
	    				if(iv_switchCamera!=null)
	    				{
	    					iv_switchCamera.setEnabled(true);
	    				}
    				}
    				catch(Exception e)
    				{
    					
    				}
    			}
    			else if(msg.what == 3)
    			{  
    				Log.i("jdoe", "doInBackground5");
    			}
    			else if(msg.what == 4)
    			{
    				if(take_pic_lay!=null)
    				{
    					take_pic_lay.setEnabled(true);
    				}
    				if(iv_switchCamera!=null)
    				{
    					iv_switchCamera.setEnabled(true);
    				}
    			}
    			else if (msg.what == 5) {
    				// Only one error dialog is shown at a time: a new one is built only when none
    				// exists or the last one is no longer showing.
    				if (errorDialog == null||(errorDialog!=null&&!errorDialog.isShowing())) {
    					Builder builder = new MyMessageDialog.Builder(Constants.mContext);
    	                builder.setCommentStr(R.string.camera_error);
    	                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

    	                    @Override
    	                    public void onClick(DialogInterface dialog, int which) {
    	                        // The dialog cannot be cancelled, so OK is the only way out. It
    	                        // drops references and finishes without calling release, because
    	                        // in this code only initCamera's open failure posts 5, and it has
    	                        // already released the camera.
    	                        dialog.dismiss();
    	                        handler = null;
    		                    mCamera = null;
    		                    if(bitmap!=null&&!bitmap.isRecycled())
    					        {
    					        	bitmap.recycle();
    					        	bitmap = null;
    					        }
    		                    ChatActivity.isNeedFinished = false;
    		                    finish();
    	                    }
    	                });
    	                builder.setTitle(R.string.camera_error_title);
    	                builder.setNegtiveInVisiable(true);
    	                errorDialog = builder.create();
    	                errorDialog.setCancelable(false);
    	                errorDialog.show();
					}
    			}
    			super.handleMessage(msg);
    		}
    		
    	};
    }
    @SuppressWarnings("deprecation")
    @Override
    protected void onPause() {
        // Marks the app as stopped for code that reads Constants.isStop; onResume sets it back to
        // false.
        Constants.isStop = true;
        super.onPause();
      
    }

    @Override
    protected void onStop() {
    	// Leaving the foreground ends the screen: the handler is dropped first so pending posts
    	// are skipped, then the camera and bitmap are released and finish is called, so a capture
    	// never resumes after onStop.
    	handler = null;
        Log.i(TAG, "d");
    	isStartFocusedThread = false;
		isFocusedResult = false;
		if(mCamera!=null)
    	{
    		mCamera.cancelAutoFocus();
    		mCamera.stopPreview();
            mCamera.release();            
            mCamera = null;
    	}
		if(bitmap!=null&&!bitmap.isRecycled())
        {
        	bitmap.recycle();
        	bitmap = null;
        }
		ChatActivity.isNeedFinished = false;
		finish();
        super.onStop();
    }
    
    
    /**
     * Opens cameraId on the given surface and configures it. If opening or attaching fails, the
     * camera is released and message 5 is posted for the error dialog. If configuring fails, a
     * toast is shown, everything is torn down and the screen finishes. On success it posts message
     * 4 to enable the controls and starts the autofocus thread; it returns at once while a capture
     * is being processed.
     */
    public void initCamera(SurfaceHolder holder)
    {
    	if(isPreview == true)
    	{
    		return;
    	}
    	try
    	{
    		mCamera = Camera.open(cameraId);
    		isFlashOn = false;
    		// The preview is rotated 90 degrees for portrait display; the captured image is
    		// rotated separately in the capture task.
    		mCamera.setDisplayOrientation(90);
    		mCamera.setPreviewDisplay(holder);
    	}
    	catch(Exception e)
    	{
    		if(mCamera!=null)
    		{
    			mCamera.release();
    			mCamera = null;
    		}
    		if(handler!=null)
    		{	
    			handler.sendEmptyMessage(5);
    		}
    		return;
    	}
    	
    	try
    	{
    		Parameters parameters = mCamera.getParameters();         
    		List<Size> pictureSizes = parameters.getSupportedPictureSizes();
			// pick the last size of the leading run of increasing widths
			int size = 0;
			int tempW = 0;
			// Example with widths 640, 1280, 1920, 800: tempW rises through 640, 1280 and 1920,
			// then at the last entry 1920 >= 800 gives size 2, so 1920 is chosen. With 1920 then
			// 1280 the last entry gives size 0, and a single entry also gives size 0.
			for(int i=0;i<pictureSizes.size();i++)
			{
				Size toSmallSize = pictureSizes.get(i);
				Log.i("jdoe", "pictureSize="+toSmallSize.width+"h="+toSmallSize.height);
				if(i >= pictureSizes.size()-1)
				{
					if(tempW >= toSmallSize.width)
					{
						size = i-1;
					}
					else
					{
						size = i;
					}
					break;
				}
				else
				{
					if(tempW >= toSmallSize.width)
					{
						size = i-1;
						break;
					}
				}
				tempW = toSmallSize.width;
			}
			// If a size was picked its entry is used; otherwise the first supported size is the
			// fallback.
			if(size >= 0)
			{
				if(pictureSizes!=null&&pictureSizes.size()>0)
	    		{
					Size toSmallSize = pictureSizes.get(size);
	    			MyLog.write("jdoe", "take picturesize1 "+"w="+toSmallSize.width+"h="+toSmallSize.height);
	    			parameters.setPictureSize(toSmallSize.width, toSmallSize.height);
	    		}
				else
				{
					Size toSmallSize = pictureSizes.get(0);
	    			MyLog.write("jdoe", "take picturesize2 "+"w="+toSmallSize.width+"h="+toSmallSize.height);
	    			parameters.setPictureSize(toSmallSize.width, toSmallSize.height);
				}
			}
			else
			{
				if(pictureSizes!=null&&pictureSizes.size()>0)
	    		{
					Size toSmallSize = pictureSizes.get(0);
	    			MyLog.write("jdoe", "take picturesize2 "+"w="+toSmallSize.width+"h="+toSmallSize.height);
	    			parameters.setPictureSize(toSmallSize.width, toSmallSize.height);
	    		}
			}
			// Takes whichever of continuous-picture or auto focus comes first in the supported
			// list, and keeps the camera's default focus mode when neither is listed.
			List<String> focusModes = parameters.getSupportedFocusModes();
			if(focusModes!=null)
			{
				for (int i = 0; i < focusModes.size(); i++) {
					if(focusModes.get(i).equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
					{
						parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
						break;
					}
					else if(focusModes.get(i).equals(Parameters.FOCUS_MODE_AUTO))
					{
						Log.i("jdoe", "FOCUS_MODE_CONTINUOUS_PICTURE");
						parameters.setFocusMode(Parameters.FOCUS_MODE_AUTO);
						break;
					}
				}
			}
    		
			
			// Fixed 4:3 preview size. If the camera rejects it, setParameters throws and control
			// goes to the failure path below.
			parameters.setPreviewSize(640,480);
			List<String> flashModes = parameters.getSupportedFlashModes();
			boolean flashMode = false;
			// The flash button is shown only when torch mode is supported and not already the
			// current mode.
			if (flashModes != null && !Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode())) {
				if(flashModes.contains(Parameters.FLASH_MODE_TORCH))
				{
					flashMode = true;
				}
			}
			if(flashMode)
			{
				iv_switch_flash.setVisibility(View.VISIBLE);
			}
			else
			{
				iv_switch_flash.setVisibility(View.GONE);
			}
    		mCamera.setParameters(parameters);
    		// Recorded just before startPreview so the autofocus loop waits 2000 ms after the
    		// preview starts.
    		startPreviewTime = System.currentTimeMillis();
    		mCamera.startPreview();
    		if(handler!=null)
    		{
    			handler.sendEmptyMessage(4);
    		}
    	}
    	catch(Exception e)
    	{
    		Toast.makeText(TakePicActivity.this, R.string.camera_error, Toast.LENGTH_SHORT).show();
    		try
    		{
    			isStartFocusedThread = false;
    			isFocusedResult = false;
    			if(mCamera!=null)
    	    	{
    	    		mCamera.cancelAutoFocus();
    	    		mCamera.stopPreview();
    	            mCamera.release();            
    	            mCamera = null;
    	    	}
    		}
    		catch(Exception e1)
    		{
    			
    		}
    		handler = null;
    		if(bitmap!=null&&!bitmap.isRecycled())
            {
            	bitmap.recycle();
            	bitmap = null;
            }
    		ChatActivity.isNeedFinished = false;
    		finish();
    		return;
    	}
    	// Both flags start true, so the thread's first pass may send an autofocus without waiting
    	// for a callback.
    	if(mCamera!=null)
		{
			isStartFocusedThread = true;
    		isFocusedResult = true;
    		startAutoFocuseThread();
		}     
    }
    
    /**
     * Looks up the views and registers the surface callbacks. The preview image stays hidden and
     * the confirm button stays gone until a capture has been saved.
     */
    public void initView(){
    	iv_switch_flash = (ImageView)findViewById(R.id.iv_switch_flash);
    	
    	tv_btn1 = (TextView)findViewById(R.id.tv_left);
    	tv_btn2 = (TextView)findViewById(R.id.tv_right);
    	tv_btn2.setVisibility(View.GONE);
    	take_pic_lay = (RelativeLayout)findViewById(R.id.take_pic_lay);
    	
    	if(isTipFileRecord)
    	{
    		tv_btn2.setText(R.string.ok);
    	}
    	else
    	{
    		tv_btn2.setText(R.string.TackPicActivity_str4);
    	}
    	
    	iv_switchCamera = (ImageView)findViewById(R.id.iv_switch);
    	iv = (ImageView)findViewById(R.id.iv_preview);
        iv.setVisibility(View.GONE);
        surfaceView = (SurfaceView)findViewById(R.id.surface_view);        
        surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceView.getHolder().addCallback(new Callback() {
			
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				// During a capture onPictureTaken has already released the camera, so nothing is
				// done here. Otherwise the autofocus thread is stopped and the camera is released
				// when the surface goes away.
				if(isPreview)
				{
					return;
				}
				isStartFocusedThread = false;
				try
	            {
					isStartFocusedThread = false;
					isFocusedResult = false;
					if(mCamera!=null)
			    	{
			    		mCamera.cancelAutoFocus();
			    		mCamera.stopPreview();
			            mCamera.release();            
			            mCamera = null;
			    	}
	            }
	            catch(Exception e)
	            {
	            	
	            }
			}
			
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				// Runs each time the surface is created, on first display and when the surface is
				// shown again for a retake, and opens and configures the camera on it.
				isSurfaceCareate = true;
				int tempW = surfaceView.getWidth();
				int tempH = surfaceView.getHeight();
				
				tempW = tempW*640/480;
				tempH = tempH*480/640;
				
				initCamera(holder);
			}
			
			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width,
					int height) {
				
			}
		});
        surfaceView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				// Removed on its first call, so the listener runs only once.
				surfaceView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				
				int tempW = surfaceView.getWidth();
				int tempH = surfaceView.getHeight();
				
				tempW = tempW*640/480;
				tempH = tempH*480/640;
			}
        });
        
    }
    // Re-triggers autofocus every few seconds while the preview is running
    public void startAutoFocuseThread()
    {
    	// After a 1000 ms start delay it sends one autofocus, then loops. Each turn is three 1000
    	// ms sleeps, with the run flag checked after each one. The turn is skipped while the
    	// preview is under 2000 ms old, and a new autofocus is sent only once the previous
    	// callback has arrived.
    	Thread startThread = new Thread()
		{
			@Override
			public void run() 
			{
				try {
					sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				// The first request is sent only when the thread is still wanted, no request is
				// pending and a camera is open.
				if(isStartFocusedThread == false||isFocusedResult == false||mCamera==null){}
				else
				{
					if(isStartFocusedThread)
		    		{
		    			isFocusedResult = false;
		    			try
		    			{
			    			mCamera.autoFocus(new AutoFocusCallback() {
							
								@Override
								public void onAutoFocus(boolean success, Camera camera) {
									Log.i("jdoe", "FOCUS_MODE_CONTINUOUS_PICTURE"+" success="+success);
									isFocusedResult = true;
								}
							});
		    			}
		    			catch (Exception e) {
						}
		    		}
				}
				while(true)
				{
					if(isStartFocusedThread)
		    		{
						// Checks the stop flag once per second, so clearing isStartFocusedThread
						// ends the thread within about a second rather than three.
						for(int i=0;i<3;i++)
			    		{
			    			try {
								sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
			    			if(isStartFocusedThread==false)
			    			{
			    				return;
			    			}
			    		}
						// Right after a preview start, such as after switchCamera, this turn is
						// skipped and the loop sleeps another three seconds.
						if((System.currentTimeMillis()-startPreviewTime) < 2*1000)
						{
							continue;
						}
						try
						{
							// If the previous callback has not arrived yet, nothing is sent and
							// the next check comes three seconds later.
							if(isFocusedResult && isStartFocusedThread && mCamera != null)
							{
								isFocusedResult = false;
								mCamera.autoFocus(new AutoFocusCallback() {
									
									@Override
									public void onAutoFocus(boolean success, Camera camera) {
										Log.i("jdoe", "FOCUS_MODE_CONTINUOUS_PICTURE"+" success="+success);
										isFocusedResult = true;
									}
								});
							}
						}
						catch (Exception e) {
						}
		    		}
					else
					{
						break;
					}
				}
				super.run();
			}
		};
		startThread.start();
    
    }
    
    /**
     * Releases the current camera, opens the other one (back becomes front, front becomes back)
     * and attaches it to the existing surface. It then applies the same picture-size, focus,
     * flash-button and 640x480 preview choices as initCamera. Nothing happens when no camera is
     * open, and any failure only clears the autofocus run flag.
     */
    public void switchCamera()
    {
    	isFocusedResult = false;
    	try
    	{
    		if(mCamera!=null)
			{
    			mCamera.stopPreview();
				mCamera.release();
				mCamera = null;
				isFlashOn = false;
				if(cameraId==Config.BackCameraId)
		    	{
		    		cameraId = Config.FrontCameraId;
		    		mCamera = Camera.open(cameraId);
		    		
		    	}
		    	else
		    	{
		    		cameraId = Config.BackCameraId;
		    		mCamera = Camera.open(cameraId);
		    	}
		    	// The display orientation is 90 in every branch, whichever camera is open.
		    	if(Config.BackCameraId==Config.FrontCameraId)
				{
					mCamera.setDisplayOrientation(90);
				}
				else
				{
					if(cameraId==Config.BackCameraId)
			    	{
			    		mCamera.setDisplayOrientation(90);
			    	}
			    	else
			    	{
			    		mCamera.setDisplayOrientation(90);
			    	}
				}
		    	mCamera.setPreviewDisplay(surfaceView.getHolder());
		    	
		    	
		    	if(mCamera!=null)
		    	{
		    		Parameters parameters = mCamera.getParameters();         
		    		List<Size> pictureSizes = parameters.getSupportedPictureSizes();
					int size = 0;
					int tempW = 0;
					for(int i=0;i<pictureSizes.size();i++)
					{
						Size toSmallSize = pictureSizes.get(i);
						if(i >= pictureSizes.size()-1)
						{
							if(tempW >= toSmallSize.width)
							{
								size = i-1;
							}
							else
							{
								size = i;
							}
							break;
						}
						else
						{
							if(tempW >= toSmallSize.width)
							{
								size = i-1;
								break;
							}
						}
						tempW = toSmallSize.width;
					}
					if(size >= 0)
					{
						if(pictureSizes!=null&&pictureSizes.size()>0)
			    		{
							Size toSmallSize = pictureSizes.get(size);
			    			MyLog.write("jdoe", "take picturesize1 "+"w="+toSmallSize.width+"h="+toSmallSize.height);
			    			parameters.setPictureSize(toSmallSize.width, toSmallSize.height);
			    		}
						else
						{
							Size toSmallSize = pictureSizes.get(0);
			    			MyLog.write("jdoe", "take picturesize2 "+"w="+toSmallSize.width+"h="+toSmallSize.height);
			    			parameters.setPictureSize(toSmallSize.width, toSmallSize.height);
						}
					}
					else
					{
						if(pictureSizes!=null&&pictureSizes.size()>0)
			    		{
							Size toSmallSize = pictureSizes.get(0);
			    			MyLog.write("jdoe", "take picturesize2 "+"w="+toSmallSize.width+"h="+toSmallSize.height);
			    			parameters.setPictureSize(toSmallSize.width, toSmallSize.height);
			    		}
					}
					
					List<String> focusModes = parameters.getSupportedFocusModes();
					if(focusModes!=null)
					{
						for (int i = 0; i < focusModes.size(); i++) {
							if(focusModes.get(i).equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
							{
								parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
								break;
							}
							else if(focusModes.get(i).equals(Parameters.FOCUS_MODE_AUTO))
							{
								Log.i("jdoe", "FOCUS_MODE_CONTINUOUS_PICTURE");
								parameters.setFocusMode(Parameters.FOCUS_MODE_AUTO);
								break;
							}
						}
					}
					List<String> flashModes = parameters.getSupportedFlashModes();
					boolean flashMode = false;
					if (flashModes != null && !Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode())) {
						if(flashModes.contains(Parameters.FLASH_MODE_TORCH))
						{
							flashMode = true;
						}
					}
					if(flashMode)
					{
						iv_switch_flash.setVisibility(View.VISIBLE);
					}
					else
					{
						iv_switch_flash.setVisibility(View.GONE);
					}
					parameters.setPreviewSize(640,480);
					mCamera.setParameters(parameters);
		    	}
		    	startPreviewTime = System.currentTimeMillis();
    			mCamera.startPreview();
    			// Marks no focus request as pending, so the autofocus thread sends again once its
    			// 2000 ms wait has passed.
    			isFocusedResult = true;
			}
    	}
    	catch(Exception e)
    	{
    		isStartFocusedThread = false;
    		
    	}
    }
    
    /**
     * Synchronized on the activity so that button handling does not interleave. The shutter takes
     * a JPEG with no shutter or raw callback and hides the switch and flash buttons; if
     * takePicture throws a RuntimeException, a toast is shown. The right button releases the
     * camera and returns destSavePath as the path extra with RESULT_OK.
     */
    public synchronized void clickButton(int id) {
		if(id == R.id.take_pic_lay)
		{
    		try {
    			mCamera.takePicture(null, null, jpegCallback);
    			iv_switchCamera.setVisibility(View.GONE);
    			iv_switch_flash.setVisibility(View.GONE);
			} catch (RuntimeException e) {
				Toast.makeText(TakePicActivity.this, R.string.emergency_str398, Toast.LENGTH_SHORT).show();
			}
		}
		else if(id == R.id.tv_right)
    	{
			Log.i("TakePicActivity", "1");
    		if(mCamera!=null)
    		{
	    		mCamera.stopPreview();
	    		mCamera.release();            
	            mCamera = null;
    		}
    		Log.i("TakePicActivity", "2");
    		handler = null;
    		tv_btn2.setEnabled(false);
    		Intent intent = new Intent();
			intent.putExtra("path", destSavePath);
			setResult(RESULT_OK, intent);
			Log.i("TakePicActivity", "3");
			ChatActivity.isNeedFinished = false;
			finish();
			Log.i("TakePicActivity", "4");
    	}
    	else if(id == R.id.tv_left)
    	{
    		// Taps within 1000 ms of the last accepted tap are dropped.
    		if((System.currentTimeMillis()-clicktime)<1*1000)
    		{
    			return;
    		}
    		clicktime = System.currentTimeMillis();
    		// The label decides the action: cancel leaves the screen. After a capture the label is
    		// TackPicActivity_str5, and a tap starts a retake.
    		if(tv_btn1.getText().equals(getString(R.string.cancel)))
    		{
    			onBackPressed();
    		}
    		else
    		{
    			iv.setVisibility(View.GONE);
    			surfaceView.setVisibility(View.VISIBLE);
    			tv_btn2.setVisibility(View.GONE);
    			tv_btn1.setText(R.string.cancel);
    			take_pic_lay.setVisibility(View.VISIBLE);
    			// The shutter and the switch stay disabled until initCamera, run when the shown
    			// surface is recreated, posts message 4.
    			take_pic_lay.setEnabled(false);
    			iv_switchCamera.setVisibility(View.VISIBLE);
    			iv_switchCamera.setEnabled(false);
    		}
    	}
    	else if(id == R.id.iv_switch)
    	{
    		if((System.currentTimeMillis()-clicktime)<1*1000)
    		{
    			return;
    		}
    		clicktime = System.currentTimeMillis();
    		// Disabled during the switch; message 2 re-enables it after 1000 ms, or never if the
    		// handler has been dropped.
    		iv_switchCamera.setEnabled(false);
    		switchCamera();
    		if(handler!=null)
    		{
    			handler.sendEmptyMessageDelayed(2, 1000);
    		}
    	}
	}
    
    /**
     * Sets isFlashOn before checking the camera and clears it on each failure. If the parameters
     * cannot be read, no flash modes are listed or torch is unsupported, the camera itself is
     * released, which stops the preview. When torch is already the mode, nothing changes.
     */
    private void turnLightOn() {
    	isFlashOn = true;
        if (mCamera == null) {
        	isFlashOn = false;
        	return;
        }
        Parameters mParameters = null;
        try
        {
        	mParameters = mCamera.getParameters();
        }
        catch(Exception e)
        {
        	
        }
        if(mParameters == null)
        {	
        	try
            {
            	 if(mCamera!=null)
                 {
                 	mCamera.setPreviewCallback(null);
                 	mCamera.stopPreview();
                 	mCamera.release();            
                     mCamera = null;
                 }
            	isFlashOn = false;
            }
            catch(Exception e)
            {
            	
            }
            return;
        }
        List<String> flashModes = mParameters.getSupportedFlashModes();
        if(flashModes==null)
        {
        	try
            {
            	 if(mCamera!=null)
                 {
                 	mCamera.setPreviewCallback(null);
                 	mCamera.stopPreview();
                 	mCamera.release();            
                     mCamera = null;
                 }
            	isFlashOn = false;
            }
            catch(Exception e)
            {
            	
            }
        	return;
        }
        String flashMode = mParameters.getFlashMode();
        if (!Parameters.FLASH_MODE_TORCH.equals(flashMode)) {
            if (flashModes.contains(Parameters.FLASH_MODE_TORCH))
            {
            	mParameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
                mCamera.setParameters(mParameters);
            }
            else
            {
            	try
                {
                	if(mCamera!=null)
                    {
                    	mCamera.setPreviewCallback(null);
                    	mCamera.stopPreview();
                    	mCamera.release();            
                        mCamera = null;
                    }
                	isFlashOn = false;
                }
                catch(Exception e)
                {
                	
                }
            }
        }
    }

    /**
     * Clears isFlashOn first, so the flag reads off even when no camera is open. It switches to
     * OFF only when OFF is supported and not already set.
     */
    private void turnLightOff() {
    	isFlashOn = false;
        if (mCamera == null) {
            return;
        }
        Parameters mParameters = mCamera.getParameters();
        if(mParameters == null)
        {			
            return;
        }
        List<String> flashModes = mParameters.getSupportedFlashModes(); 
        String flashMode = mParameters.getFlashMode();
        if(flashModes==null)
        {
        	return;
        }
        if (!Parameters.FLASH_MODE_OFF.equals(flashMode)) {
            if (flashModes.contains(Parameters.FLASH_MODE_OFF))
            {
            	mParameters.setFlashMode(Parameters.FLASH_MODE_OFF);
                mCamera.setParameters(mParameters);
            }
        }
    }
    
    public void initListener(){
    	 // The flash button toggles on isFlashOn rather than reading the camera's current flash
    	 // mode.
    	 iv_switch_flash.setOnClickListener(new OnClickListener() {
			
    		 @Override
 			public void onClick(View v) {
 				if (!isFlashOn) {
 					turnLightOn();
 				} else {
 					turnLightOff();
 				}
 			}
		});
    	 
    	// The other buttons go through the synchronized clickButton, keyed by view id.
    	iv_switchCamera.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clickButton(R.id.iv_switch);
			}
		});
    	tv_btn1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clickButton(R.id.tv_left);
			}
		});
    	tv_btn2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clickButton(R.id.tv_right);
			}
		});
    	take_pic_lay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clickButton(R.id.take_pic_lay);
			}
		});
    }
    
    // Recompresses the file in place until it is no larger than 4 MB
    public void toSmallPicture(String path)
    {
		File file = new File(path);
		String fileName = file.getName();
		MyLog.write("jdoe", "take picture src size="+file.length());
    	// Each pass decodes with inSampleSize 6 and writes a quality-80 JPEG with the same name
    	// into the account temp folder. It then deletes the source and renames the copy over it,
    	// and the loop re-checks the new length. Example: a 5 MB file needs one more pass only if
    	// the result is still above 4194304 bytes. Any exception ends the method.
    	while(file.exists()&&file.length()>4*1024*1024)
    	{
			Log.i("jdoe", "srcPicfile.length="+file.length());
			FileOutputStream fos = null;
			try {
				if(file.exists())
				{
					BitmapFactory.Options options = new BitmapFactory.Options();
    				
    				options.inJustDecodeBounds = false;
    				options.inSampleSize = 6;
    				Bitmap srcBitmap = BitmapFactory.decodeFile(path, options);
    				
    				String destDirPath = Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/temp";
    				String destFilePath = destDirPath + "/" + fileName;
    				
    				File file2 = new File(destDirPath);
    				if (!file2.exists())
    					file2.mkdirs();
    				
    				fos = new FileOutputStream(destFilePath);
    				
    				Log.i("jdoe","srcBitmap==null"+(srcBitmap==null));
    				srcBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
    				
    				// The source is deleted before the rename so the recompressed copy takes its
    				// name and path.
    				file.delete();
    				
    				new File(destFilePath).renameTo(file);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			finally
			{
				if(fos!=null)
				{
					try {
						fos.flush();
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
    	}
    }
    
    /**
     * Decodes the file scaled toward the surface size and returns it rotated by its EXIF
     * orientation. The sample size comes from computeSampleSize, with the surface area as the
     * pixel limit and the shorter surface side as the minimum side, and is 9 if reading the bounds
     * fails. For 90 or 270 degrees the bitmap height is compared to the surface width because the
     * rotation swaps the sides. Any exception returns null.
     */
    private Bitmap rotaingImageView(String path) {
    	try {
    		int degree = 0;
    		int s_w = surfaceView.getWidth();
	    	int s_h = surfaceView.getHeight();
    		Matrix matrix = new Matrix();
    		try {
				degree = getExifOrientation(path);
				matrix.postRotate(degree);
				Log.i("jdoe", "degree="+degree);
			} catch (Exception e) {
    			degree = 0;
			}
    		BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;

				try {
					BitmapFactory.Options options2 = new BitmapFactory.Options();
					options2.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(path, options2);
					int realwidth = options2.outWidth;
					int realheight = options2.outHeight;
					// Example: a 4000x3000 file on a 1080x1920 surface gives a pixel limit of
					// 2073600 and a side of 1080, so computeSampleSize returns 4.
					int maxNumOfPixels = s_w * s_h;

					int minResultSideLength = Math.min(s_w, s_h);
					options.inSampleSize = computeSampleSize(realwidth,
							realheight, minResultSideLength,
							maxNumOfPixels);
					MyLog.write("jdoe", "options.inSampleSize="
							+ options.inSampleSize + "realwidth=" + realwidth
							+ "realheight=" + realheight);
					options.inJustDecodeBounds = false;
				} catch (Exception e) {
					options.inSampleSize = 9;
					options.inJustDecodeBounds = false;
				}
    		Bitmap bm = BitmapFactory.decodeFile(path, options);

            if(degree == 90||degree == 270)
            {
            	float scal = Math.min((float)(s_w/bm.getHeight()), (float)(s_h/bm.getWidth()));
                Log.i("jdoe", "scale="+scal+"degree="+degree);
                Matrix matrix2 = new Matrix();
                matrix2.postScale(scal, scal);
                matrix2.postRotate(degree);
                return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix2, true);
            }
            else
            {
            	float scal = Math.min((float)(s_w/bm.getWidth()), (float)(s_h/bm.getHeight()));
                Log.i("jdoe", "scale="+scal+"degree="+degree);
                Matrix matrix2 = new Matrix();
                matrix2.postScale(scal, scal);
                matrix2.postRotate(degree);
                return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix2, true);
            }
         } catch (Exception e) {
    		Log.i("jdoe", "error tackpic425="+e.toString()+e.getMessage());
    		return null;
    	}
    }
    
    /**
     * Maps the EXIF orientation tag to 90, 180 or 270 degrees. An unreadable file, a missing tag
     * or any other orientation value, mirrored ones included, gives 0.
     */
    public static int getExifOrientation(String filepath) {  
        int degree = 0;  
        ExifInterface exif = null;  
        try {
            try {
            	exif = new ExifInterface(filepath);
            } catch (IOException ex) {  
                Log.d("jdoe", "getExifOrientation" + ex.toString());  
            }  
            if (exif != null) {  
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);  
                if (orientation != -1) {  
                    switch (orientation) {  
                        case ExifInterface.ORIENTATION_ROTATE_90:  
                            degree = 90;  
                            break;  
                        case ExifInterface.ORIENTATION_ROTATE_180:  
                            degree = 180;  
                            break;  
                        case ExifInterface.ORIENTATION_ROTATE_270:  
                            degree = 270;  
                            break;  
                        default:
                        	break;
                    }
                }  
            }  
        } catch (Exception e) {
        }
        return degree;  
    }
    
    /**
     * Rounds the initial estimate up to a power of two when it is at most 8, and up to a multiple
     * of 8 above that. Examples: 3 becomes 4, 8 stays 8 and 10 becomes 16.
     */
    public static int computeSampleSize(int realwidth, int realheight,
			int minSideLength, int maxNumOfPixels) {
		int initialSize = computeInitialSampleSize(realwidth, realheight,
				minSideLength, maxNumOfPixels);

		int roundedSize;
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}

		return roundedSize;
	}

	/**
	 * lowerBound is the smallest factor that keeps w*h/factor^2 within maxNumOfPixels, and
	 * upperBound is the largest that keeps both sides at least minSideLength; -1 disables either
	 * limit. When they conflict, lowerBound wins; otherwise upperBound is returned when a side
	 * limit is given. Example: 4000x3000 with 2073600 pixels and side 1080 gives ceil(2.41)=3
	 * against min(3,2)=2, so 3.
	 */
	private static int computeInitialSampleSize(int realwidth, int realheight,
			int minSideLength, int maxNumOfPixels) {
		double w = realwidth;
		double h = realheight;

		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math
				.sqrt(w * h / maxNumOfPixels));
		int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math
				.floor(w / minSideLength), Math.floor(h / minSideLength));

		if (upperBound < lowerBound) {
			return lowerBound;
		}

		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}

    /**
     * Scales so that the longer side matches tw when wider, or th when taller or square, keeping
     * the aspect ratio. Example: 2000x1000 with tw 1000 gives scale 0.5 and a 1000x500 result.
     */
    public static Bitmap zoomBitmap(Bitmap bitmap, int tw, int th) {  
        int w = bitmap.getWidth();  
        int h = bitmap.getHeight();  
        float scale = 0;  
        if (w > h) {  
            scale = (float) tw / w;  
        } else {  
            scale = (float) th/ h;  
        }  
        Matrix matrix = new Matrix();  
        matrix.postScale(scale, scale);  
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);  
    }  
    
    /**
     * Takes the smaller of the rounded height and width ratios, or 1 when the image already fits.
     * Example: 4000x3000 against 1280x720 gives round(4.17)=4 and round(3.125)=3, so 3.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {  
        final int height = options.outHeight;  
        final int width = options.outWidth;  
        int inSampleSize = 1;  
        if (height > reqHeight || width > reqWidth) {  
            int heightRatio = Math.round((float) height / (float) reqHeight);
            int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }  
        return inSampleSize;  
    } 
    public static Bitmap getSmallBitmap(byte[] finaldata) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the bounds; the second decodes with a sample size aimed at
        // 1280x720.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(finaldata, 0, finaldata.length , options);
        options.inSampleSize = calculateInSampleSize(options, 1280, 720);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(finaldata, 0, finaldata.length, options);
    }  
    /**
     * Downsampled copy of the capture, set in onPictureTaken, read by the background task and
     * recycled in onPostExecute.
     */
    Bitmap cameraBitmap = null;
    /**
     * Runs when the JPEG arrives. It keeps the raw bytes, decodes a downsampled copy, starts a
     * background task that rotates and saves that copy, and releases the camera straight away. The
     * task's onPostExecute shows the saved file and switches the buttons to the review state.
     */
    private PictureCallback jpegCallback = new PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, Camera arg1) {
        	Log.i(TAG, "onPictureTaken");
        	picData = data;
        	try
        	{
        		// Set before decoding so that surface callbacks during capture leave the camera
        		// alone until onPostExecute clears it.
        		isPreview = true;	
        		cameraBitmap = getSmallBitmap(data);
        	}
        	catch(Exception e)
        	{
        		
        		e.printStackTrace();
        		Log.i(TAG, "onPictureTaken4");
        	}
            new AsyncTask<String, Integer, String>(){
            	
				@Override
				protected void onPostExecute(String result) {
					File destFile = new File(destSavePath);
					MyLog.write("jdoe", "doInBackground3 destFilePath="+destSavePath+"destFilePathFile="+destFile.exists());
					// The preview is decoded back from the saved file rather than reused from
					// memory.
					bitmap = getBitMap(destSavePath);
			        surfaceView.setVisibility(View.GONE);
			        if(bitmap!=null)
			        {
			        	MyLog.write("jdoe", "doInBackground3 (bitmap!=null)");
			        	iv.setImageBitmap(bitmap);
			        }
			        iv.setVisibility(View.VISIBLE);
			        
			        isPreview = false;		        
			        tv_btn1.setEnabled(true);
			        tv_btn1.setVisibility(View.VISIBLE);
			        // The confirm button appears only when the task returned a path; a null result
			        // shows the error toast instead.
			        if(result != null)
			        {
			        	tv_btn2.setEnabled(true);
			        	tv_btn2.setVisibility(View.VISIBLE);
			        }
			        else
			        {
			        	Toast.makeText(TakePicActivity.this, R.string.camera_error, Toast.LENGTH_SHORT).show();
			        }
			        take_pic_lay.setVisibility(View.GONE);
			        tv_btn1.setText(R.string.TackPicActivity_str5);
			        
			        // The downsampled capture is recycled here because the background task has
			        // finished with it.
			        if(cameraBitmap!=null&&!cameraBitmap.isRecycled())
			        {
			        	cameraBitmap.recycle();
			        	cameraBitmap = null;
			        }
					
					super.onPostExecute(result);
				}

				@Override
				protected String doInBackground(String... params) {
						Log.i("jdoe", "doInBackground1");
				        try {  
				        	if(cameraBitmap!=null)
				        	{
				        		Bitmap bitmap = null;
				            	// Rotates +90 for the back camera (or when both ids are equal) and
				            	// -90 for the front camera, to match the portrait display.
				            	if(Config.BackCameraId==Config.FrontCameraId)
				            	{
				                	bitmap = rotaingImageView(90, cameraBitmap);
				            	}
				            	else
				            	{
				                	if(cameraId==Config.BackCameraId)
				                	{
				                		bitmap = rotaingImageView(90, cameraBitmap);
				                	}
				                	else
				                	{
				                		bitmap = rotaingImageView(-90, cameraBitmap);
				                	}
				            	}
				                    Log.i("jdoe", "doInBackground1-2");
			                        File outputmkdirs = new File(FileUtils.getSDPath() + "/JalsaTec/"
			                                + Constants.account + "/notice/" + groupId + "/image");
			                        if (!outputmkdirs.exists()) {
			                            outputmkdirs.mkdirs();
			                        }
			                        Log.i("TakePicActivity", "6");
			                        // The file name is the current time in milliseconds, so each
			                        // capture gets a new file and destSavePath points at the
			                        // latest one.
			                        destSavePath = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account
			                                + "/notice/" + groupId + "/image/" + System.currentTimeMillis() + ".jpg";
			                        Log.i("jdoe", "doInBackground1-3");
			                        FileOutputStream destFileOutputStream = new FileOutputStream(destSavePath);
			                        try {
			                            Log.i("jdoe","srcBitmap==null"+(bitmap==null));
			                            // A false return from compress is turned into an
			                            // IOException, which the catch below turns into a null
			                            // result.
			                            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, destFileOutputStream)) {
			                                throw new IOException("JPEG compress failed");
			                            }
			                            destFileOutputStream.flush();
			                        } finally {
			                            destFileOutputStream.close();
			                        }
			                        Log.i("jdoe", "doInBackground1-4");
			                        // The rotated copy is recycled after writing; cameraBitmap is
			                        // recycled later, in onPostExecute.
			                        if (bitmap != null && !bitmap.isRecycled()) {
			                            bitmap.recycle();
			                        }
			                        return destSavePath;
				        	}
				        } catch (Exception e) {  
				        	
				        } 
				        Log.i("jdoe", "doInBackground2");
						return null;
					}
			}.execute();
            
            // The camera is released right after the task starts; a retake reopens it through
            // surfaceCreated.
            isFocusedResult = false;
            isStartFocusedThread = false;
            try
        	{
        		if(mCamera!=null)
		        {
        			mCamera.cancelAutoFocus();
		        	mCamera.stopPreview();
		        	mCamera.release();
		        	mCamera = null;
		        }
        	}
        	catch(Exception e)
        	{
        		
        	}
        }
    };
    
    /**
     * Plays a beep on the music stream, creating the ToneGenerator on first use.
     */
    private ShutterCallback shutterCallback = new ShutterCallback() {

        @Override
        public void onShutter() {
            if (tone == null) {
                tone = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
            }
            tone.startTone(ToneGenerator.TONE_PROP_BEEP2);
        }
    };
    
    /**
     * Path of the latest saved capture, written by the background task and returned as the path
     * extra on confirm.
     */
    String destSavePath = "";
    /**
     * Raw JPEG bytes of the latest capture, as delivered to onPictureTaken.
     */
    byte[] picData;
    
    // Decodes the image with a sample size chosen from its size relative to the content view
    public Bitmap getBitMap(String path) {
        // The ratios are integer quotients of image size over content size. A largest ratio of up
        // to 5, or both ratios 0, keeps sample size 1. Above 5 it steps to 2, 3 or 4 up to 6, 8
        // and 10, and beyond 10 it uses computeSampleSize with three times the content sides.
        // Example: 4000x3000 in 500x600 gives ratios 8 and 5, so 3.
        Rect rect = new Rect();
        getWindow().findViewById(android.R.id.content).getDrawingRect(rect);
        int s_w = rect.width();
        int s_h = rect.height();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        try {
            BitmapFactory.Options options2 = new BitmapFactory.Options();
            int sampleSize = 1;
            options2.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options2);
            int realwidth = options2.outWidth;
            int realheight = options2.outHeight;
            float scalW = realwidth / s_w;
            float scalH = realheight / s_h;
            float maxScal = Math.max(scalW, scalH);
            int maxW = s_w * 3;
            int maxH = s_h * 3;
            int minSideLength = Math.min(maxW, maxH);
            int computedSize = computeSampleSize(realwidth, realheight, minSideLength, s_w * s_h);
            if (scalW < 1 && scalH < 1) {
                MyLog.write("jdoe", "minSideLength1=" + minSideLength + "maxScal=" + maxScal);
            } else if (maxScal > 5) {
                if (maxScal <= 6) {
                    sampleSize = 2;
                } else if (maxScal <= 8) {
                    sampleSize = 3;
                } else if (maxScal <= 10) {
                    sampleSize = 4;
                } else {
                    sampleSize = computedSize;
                }
                MyLog.write("jdoe", "minSideLength2=" + Math.min(maxW, maxH) + "maxScal=" + maxScal);
            } else {
                MyLog.write("jdoe", "minSideLength3=" + Math.min((int) (s_w * maxScal), (int) (s_h * maxScal))
                        + "maxScal=" + maxScal);
            }
            options.inSampleSize = sampleSize;
            MyLog.write("jdoe", "options.inSampleSize=" + sampleSize + "realwidth=" + realwidth
                    + "realheight=" + realheight);
            options.inJustDecodeBounds = false;
        } catch (Exception e) {
            // If reading the bounds fails, a sample size of 9 is used.
            options.inSampleSize = 9;
            options.inJustDecodeBounds = false;
        }
        return BitmapFactory.decodeFile(path, options);
    }
    
    /**
     * Writes the raw JPEG bytes to a fixed temp.jpg in the notice image folder, overwriting any
     * earlier one. ChromeBook builds instead decode the bytes and save a copy rotated -90 degrees.
     * The file is then shrunk with toSmallPicture, and its path is returned.
     */
    private String save(byte[] data) throws Exception {
        Log.i("TakePicActivity", "5");
        File outputmkdirs = new File(
        		FileUtils.getSDPath() + "/JalsaTec/"
                + Constants.account + "/notice/"
                + groupId + "/image");
        if (!outputmkdirs.exists()) {
            outputmkdirs.mkdirs();
        }
        Log.i("TakePicActivity", "6");

        String path = FileUtils.getSDPath() + "/JalsaTec/"
                + Constants.account +"/notice/"
                + groupId
                + "/image" + "/temp.jpg";
        
        if(Constants.isChromeBook)
    	{
    		changePicture(BitmapFactory.decodeByteArray(data, 0, data.length), path);
    	}
        else
        {
            File file = new File(path);
            if(file.exists()==false)
            {
            	file.createNewFile();
            }
            FileOutputStream fout = new FileOutputStream(file);
            fout.write(data, 0, data.length);
            fout.flush();
            fout.close();
        }
        toSmallPicture(path);
    	return path;
    	
    }
    
    /**
     * Rotates the bitmap by -90 degrees and writes it as a quality-80 JPEG to path; the rotation
     * runs once for the null test and again for the result. Any failure is caught and ignored.
     */
    public void changePicture(Bitmap bitmaptx, String path) {
    	try
    	{
    		
    		Bitmap bitmap = bitmaptx;
    		
    			
    			MyLog.write("jdoe", "Config.BackCameraId="+Config.BackCameraId +"Config.FrontCameraId="+Config.FrontCameraId+"TakePicActivity.cameraId="+cameraId );
          				
      				try
      				{
      					if(rotaingImageView(-90, bitmap)!=null)
               		 	{
        					bitmap = rotaingImageView(-90, bitmap);
               		 	}
      				}
      				catch (Exception e) {
					}
    		 
    	    {
    	            FileOutputStream out = null;
    	            try {
    	                out = new FileOutputStream(path);
    	                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
    	            } catch (FileNotFoundException e) {
    	                e.printStackTrace();
    	            }
    	            finally
    	            {
    	            	if(out!=null)
    	            	{
    	            		out.flush();
    	            		out.close();
    	            	}
    	            }
    	    }
    	}
    	catch (Exception e) {
		}
    }
    /**
     * Rotates about the origin into a new filtered bitmap; for ±90 degrees width and height swap,
     * so 1280x720 becomes 720x1280.
     */
    private Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        matrix.postRotate(angle);
        System.out.println("angle2=" + angle);
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix,
                true);
        return resizedBitmap;
    }

    /**
     * Loads temp.jpg, rotates it the same way as the capture task (+90 back, -90 front) and writes
     * it as a quality-80 JPEG. The file is named by the current time to millisecond precision,
     * goes in the notice image folder, and its path is returned. Each branch runs the rotation
     * twice, once as a null test.
     */
    public String delPicData() {
        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat(
                "yyyyMMddHHmmssSSS");
        String time = format.format(date);
        String filePath = FileUtils.getSDPath() + "/JalsaTec/"
                + Constants.account + "/notice/"
                + groupId + "/image" + "/" + time + ".jpg";
        Bitmap bitmap = BitmapFactory.decodeFile(FileUtils.getSDPath() + "/JalsaTec/"
                + Constants.account +"/notice/"
                + groupId+"/image/temp.jpg");
        if(Config.BackCameraId==Config.FrontCameraId)
		{
        	 if(rotaingImageView(90, bitmap)!=null)
    		 {
    			 bitmap = rotaingImageView(90, bitmap);
    		 }
		}
		else
		{
			if(cameraId==Config.BackCameraId)
        	{
				if(rotaingImageView(90, bitmap)!=null)
    		 	{
    		     bitmap = rotaingImageView(90, bitmap);
    		 	}
        	}
        	else
        	{
        		if(rotaingImageView(-90, bitmap)!=null)
    		 	{
    		     bitmap = rotaingImageView(-90, bitmap);
    		 	}
        	}
		}

        // This creates a separate myImage folder; the notice image folder written below is the one
        // that save creates.
        File dir = new File(Constants.getSDPath() + "/JalsaTec/"+"myImage/");
        dir.mkdirs();
        FileOutputStream fout = null;
        try {
            fout = new FileOutputStream(filePath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fout);

        } catch (FileNotFoundException e) {
            e.printStackTrace();

        } finally {
           
                try {
                	 if (fout!=null) {
                         fout.flush();
					}
                	if (fout!=null) {
                         fout.close();
					}
                } catch (IOException e) {
                    e.printStackTrace();
                }

        }

        return filePath;
    }
}
