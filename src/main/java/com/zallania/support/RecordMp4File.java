/*
 * Wraps an Android Camera and a MediaRecorder to show a camera preview, keep a preview frame,
 * switch the torch, and record either microphone-only audio or camera video with audio into an MP4
 * file. The two constructors choose the mode: the holder-based one prepares an empty temp file for
 * video, while the path-only one builds an audio recorder at once. Both modes write to
 * recordTempFilePath, and the stop methods rename that file to savePath after the recorder is
 * released. Camera opening branches on Config.SDK_TYPE and curCameraId, and failures are sent as
 * numbered messages to static activity handlers rather than thrown. For video, initCamera or
 * initRecordCamera must run before startMediaRecordVideo, which unlocks and takes over mCamera.
 */
package com.zallania.support;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;

import com.zallania.android.mobile_emergency.app.activity.notice.InternalNoticeSendActivity;
import com.zallania.jalsatec.activity.noticegroup.RecordVideoActivity;
import com.zallania.jalsatec.interf.RecordListener;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.log.MyLog;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class RecordMp4File {
	/**当前摄像头ID，默认后置 */
	public static int curCameraId = Config.BackCameraId;
	/**
	 * Set by camera setup when opening or configuring fails; switchCamra sends its message only
	 * while this is false.
	 */
	boolean isError = false;
	/**
	 * Static; true only from a successful recorder start until a stop method is called.
	 */
	public static boolean isRuning = false;
	/**
	 * Built once per instance from the SD path and the account current at construction; both
	 * recorders write here before the file is renamed to savePath.
	 */
	String recordTempFilePath = Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/.temp_record";
	/**
	 * turnLightOn sets this first and clears it again on each path where the torch could not be
	 * enabled.
	 */
	boolean isFlashOn = false;
	
	
	
	SurfaceHolder holder;
	/**
	 * 320*240*4 = 307200, so each buffer below holds 307200*3/2 = 460800 bytes.
	 */
	int size;
	
	
	/**
	 * Latest kept preview frame; the preview callbacks replace it only while bufferCount is 0.
	 */
	byte [] videoData;
	byte [] encodeData;
	/**
	 * Preview callbacks store a frame only while this is 0 and then set it to 1, so videoData
	 * keeps the first frame seen after it was last 0.
	 */
	int bufferCount;
	
	Camera mCamera;
	MediaRecorder mediarecorder;
	RecordListener listener;
	private String savePath;
	/**
	 * Surface the MediaRecorder previews into; set by initMediaRecordVideo, separately from
	 * holder, which camera setup uses.
	 */
	SurfaceHolder surfaceHolder;
	
    /**
     * Shared between the camera-opening branches and the later flash check and preview-size step,
     * which read it after any branch has filled it.
     */
    private Camera.Parameters parameters;
	
	
	/**
	 * Video mode: allocates frame buffers and prepares the temp file, but opens no camera;
	 * initCamera or initRecordCamera must be called next.
	 */
	public RecordMp4File(SurfaceHolder holder,
			String savePath, 
			RecordListener listener){
		this.holder = holder;
		this.size = 320*240*4;
		videoData = new byte [size*3/2];
		encodeData = new byte[size*3/2];
		this.listener = listener;
		this.savePath = savePath;
		this.initMediaRecordVideo(this.holder, this.savePath);
	}
	
	/**
	 * Audio mode: no frame buffers are allocated, so videoData stays null, and the recorder is
	 * configured immediately; startMediaRecorderAudio starts it.
	 */
	public RecordMp4File(String savePath,
			RecordListener listener){
		
		this.listener = listener;
		this.savePath = savePath;
		
		this.initMediaRecordAudio(this.savePath);
		
	}
	
	
	/**
	 * Releases the open camera and reopens it through initCamera with whatever curCameraId now
	 * holds, returning initCamera's torch-support result.
	 */
	public boolean switchCamra(){
		
		if (mCamera != null){
			try
			{
				mCamera.stopPreview();
				// Clearing the callback before release stops frames from arriving for a camera
				// that is being released.
				mCamera.setPreviewCallback(null);
				mCamera.release();
				mCamera = null;
			}
			catch (Exception e){}
		}
		
		boolean isFlashOnSup = false;
		// Any exception here is swallowed and the result stays false; initCamera's own failures
		// are signalled through isError and message 4.
		try {
			isFlashOnSup = initCamera();
		} catch (Exception e) {
		}
		
		// Message 1 is sent only when setup did not flag an error and the activity handler exists.
		if(RecordVideoActivity.handler != null && !isError){
		    RecordVideoActivity.handler.sendEmptyMessage(1);
		}
		
		return isFlashOnSup;
	}
	
	/**
	 * Same release-and-reopen sequence as switchCamra, but the torch result is discarded and no
	 * message is sent.
	 */
	public void restartCamera(){
		if (mCamera != null){
			try
			{
				mCamera.stopPreview();
				mCamera.setPreviewCallback(null);
				mCamera.release();
				mCamera = null;
			}
			catch (Exception e){}
		}
		
		try {
			initCamera();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Opens the camera chosen by curCameraId, configures focus, flash check and a 640x480 preview,
	 * starts the preview and registers a callback that keeps frames in videoData. Returns true
	 * only when torch mode is supported and not already active. On failure sets isError, sends
	 * message 4 and returns false, or whatever the torch flag held when a later step failed.
	 */
	public boolean initCamera(){   
		 boolean isFlashOnSup = false;
		 try {
	          // Cleared first so an earlier failure does not hide a successful reopen from
	          // switchCamra.
	          isError = false;
	        	// This branch has no inner catch, so an open failure falls to the outer catch,
	        	// which also calls releaseCamera.
	        	if(Config.SDK_TYPE == 3){
	            	if(curCameraId == Config.FrontCameraId){
	            		mCamera = Camera.open(Config.FrontCameraId);
	            		
						parameters = mCamera.getParameters();
						List<String> focuses = parameters.getSupportedFocusModes();
						if (focuses != null)
						{
							// Only changes the local parameters object; nothing reaches the camera
							// until setParameters further down.
							for (int i = 0; i < focuses.size(); ++i)
							{
								String focusMode = focuses.get(i);
								if (focusMode.equals("continuous-video"))
									parameters.setFocusMode("continuous-video");
							}
						}
	            	}else{
	                	mCamera = Camera.open(Config.BackCameraId);
	                	parameters = mCamera.getParameters();
	        			List<String> focuses = parameters.getSupportedFocusModes();
	        			if (focuses != null)
	        			{
	        				for (int i = 0; i < focuses.size(); ++i)
	        				{
	        					String focusMode = focuses.get(i);
	        					if (focusMode.equals("continuous-video"))
	        						parameters.setFocusMode("continuous-video");
	        				}
	        			}
	            	}
	            	
	            	// Rotates the preview by 90 degrees, matching the orientation hint of 90 that
	            	// startMediaRecordVideo gives the recorder.
	            	mCamera.setDisplayOrientation(90);
	        		try {
	        			// An IOException is ignored because the preview display is set once more
	        			// after the parameters are applied.
	        			mCamera.setPreviewDisplay(holder);
	        		} catch (IOException e) {
	        		}        
	        	}else if(Config.SDK_TYPE == 2){
	            	// Open failures are handled here instead of in the outer catch: message 4 is
	            	// sent and the method returns before touching the null camera. The front
	            	// camera gets no focus mode in this branch.
	            	if(curCameraId == Config.FrontCameraId){
	            		try{
	            			mCamera = Camera.open(Config.FrontCameraId);
	            		}catch(Exception ex){
	            			mCamera = null;
	            			Message msg = new Message();
	            			msg.what = 4;
	            			if(RecordVideoActivity.handler != null)
	            			    RecordVideoActivity.handler.sendMessage(msg);
	            			isError = true;
	            		}
	            		if(isError)
	            			return false;
						mCamera.setDisplayOrientation(90);
						try {
		        			mCamera.setPreviewDisplay(holder);
		        		} catch (IOException e) {
		        		}
                        parameters = mCamera.getParameters();
	            	}else{
	            		try{
	            			mCamera = Camera.open(Config.BackCameraId);
	            		}catch(Exception ex){
	            			mCamera = null;
	            			Message msg = new Message();
	            			msg.what = 4;
	            			if(RecordVideoActivity.handler != null)
	            			    RecordVideoActivity.handler.sendMessage(msg);
	            			isError = true;
	            		}
	            		
	            		if(isError)
	            			return false;
	            		parameters = mCamera.getParameters();
						mCamera.setDisplayOrientation(90);
						try {
		        			mCamera.setPreviewDisplay(holder);
		        		} catch (IOException e) {
		        		}
						List<String> focuses = parameters.getSupportedFocusModes();
	        			if (focuses != null)
	        			{
	        				for (int i = 0; i < focuses.size(); ++i)
	        				{
	        					String focusMode = focuses.get(i);
	        					if (focusMode.equals("continuous-video"))
	        						parameters.setFocusMode("continuous-video");
	        				}
	        			}
	            	}
	        	}else if(Config.SDK_TYPE == 4){
		            	// The front branch also covers getParameters in its catch, and sets no
		            	// focus mode.
		            	if(curCameraId == Config.FrontCameraId){
		            		try{
		            			mCamera = Camera.open(Config.FrontCameraId);
		            			
								parameters = mCamera.getParameters();
		            		}catch(Exception ex){
		            			mCamera = null;
		            			Message msg = new Message();
		            			msg.what = 4;
		            			if(RecordVideoActivity.handler != null)
		            			    RecordVideoActivity.handler.sendMessage(msg);
		            			isError = true;
		            		}
		            		if(isError)
		            			return false;
							mCamera.setDisplayOrientation(90);
							try {
			        			mCamera.setPreviewDisplay(holder);
			        		} catch (IOException e) {
			        		}
							
		            	}else{
		            		// Any exception while opening, reading parameters or scanning focus
		            		// modes sends message 4 and returns false at once.
		            		try{
		            			mCamera = Camera.open(Config.BackCameraId);
		            			parameters = mCamera.getParameters();
		            			List<String> focuses = parameters.getSupportedFocusModes();
		            			if (focuses != null)
		            			{
		            				for(int i = 0; i < focuses.size(); ++i)
		            				{
		            					String focusMode = focuses.get(i);
		            					if (focusMode.equals("continuous-video"))
		            						parameters.setFocusMode("continuous-video");
		            				}
		            			}
		            		}catch(Exception ex){
		            			mCamera = null;
		            			Message msg = new Message();
		            			msg.what = 4;
		            			if(RecordVideoActivity.handler != null)
		            			    RecordVideoActivity.handler.sendMessage(msg);
		            			isError = true;
		            			
		            			return false;
		            		}
		            		
		            		
		                	mCamera.setDisplayOrientation(90);
		                	try {
			        			mCamera.setPreviewDisplay(holder);
			        		} catch (IOException e) {
			        		}
		            		
		            	}
		        	}else{
		        		// Camera.open() without an id opens the default camera; the requested id
		        		// is then passed only as the "camera-id" parameter, and no display
		        		// orientation is set in this branch.
		        		try{
		        			mCamera = Camera.open();
		        		}catch(Exception ex){
		        			mCamera = null;
		        			Message msg = new Message();
		        			msg.what = 4;
		        			if(RecordVideoActivity.handler != null)
		        			    RecordVideoActivity.handler.sendMessage(msg);
		        			isError = true;
		        			return false;
		        		}
		        		parameters = mCamera.getParameters();
		        		parameters.set("camera-id", curCameraId);
		        		try {
		        			mCamera.setPreviewDisplay(holder);
		        		} catch (IOException e) {
		        		}
		        	}
			 

		        	// report whether the torch can be switched on
		        	{
		        		// Example: modes [off, torch] with current mode off gives true; the same
		        		// list with current mode torch gives false; a null list gives false.
		        		List<String> flashes = parameters.getSupportedFlashModes();
		        		if (flashes != null && !"torch".equals(parameters.getFlashMode()) && flashes.contains("torch")) {
		        			isFlashOnSup = true;
		        		}
		        	}
		        	// If the device does not support 640x480 preview, setParameters throws. The
		        	// outer catch then sets isError, releases the camera and sends message 4.
		        	parameters.setPreviewSize(640, 480);  
		        	mCamera.setParameters(parameters);
		          	
		           
		        	try {
		    			// Third call for this holder, after the parameters are applied; a failure
		    			// is printed, not rethrown.
		    			mCamera.setPreviewDisplay(holder);
		    		} catch (IOException e) {
		    			e.printStackTrace();		
		                
		    		}

		            // The callback is registered after the preview starts, so frames delivered
		            // before registration are not kept.
		            mCamera.startPreview();  
		            
		            mCamera.setPreviewCallback(new Camera.PreviewCallback() {


		                // On SDK type 1 with the front camera, frames whose first two bytes are
		                // 101 and 108 are skipped; the SDK check runs first, so other types never
		                // index the array.
		                public void onPreviewFrame(byte[] data, Camera camera) {
		                	if(Config.SDK_TYPE==1 && curCameraId== Config.FrontCameraId && data[0] == 101 && data[1] == 108){ //e l
		                		return;
		                	}
		                	
		                	if(bufferCount==0){   	         	
			                    // Assigns the callback's array itself, so the buffer allocated in
			                    // the constructor is dropped once a frame arrives.
			                    videoData = data;
			                    bufferCount = 1;
		                	}
		                		                		
		                }
		            });  

	        }catch(Exception ex){
	        	
			   
	        	// Reached by failures in branches without their own catch and by setParameters or
	        	// startPreview failing.
	        	isError = true;
	        	releaseCamera();
	        	mCamera = null;
	            Message msg = new Message();
	            msg.what = 4;
				if(RecordVideoActivity.handler != null)
				    RecordVideoActivity.handler.sendMessage(msg);
	        }        
		 
		 // isFlashOnSup is computed before setParameters, so a later failure can still return true
		 // alongside isError.
		 return isFlashOnSup;
	}
	
	/**
	 * Returns the stored reference: the constructor's zero-filled buffer until a frame arrives in
	 * video mode, and null in audio mode until a camera runs.
	 */
	public byte [] getLastFrameData(){
		return videoData;
	}
	
	/**
	 * Restarts preview on the camera already open, without reconfiguring it; does nothing when
	 * mCamera is null, and any exception is swallowed.
	 */
	public void startCamera(){
		try {
			if(mCamera != null){
	            
				mCamera.setPreviewCallback(new Camera.PreviewCallback() {


	                public void onPreviewFrame(byte[] data, Camera camera) {
	                	if(Config.SDK_TYPE==1 && curCameraId== Config.FrontCameraId && data[0] == 101 && data[1] == 108){ //e l
		                		return;
		                }
	                	
	                	if(bufferCount==0){
		                    videoData = data;
		                    bufferCount = 1;
	                	}
	                		                		
	                }
	            });  

	           mCamera.startPreview();
			}
			
			
		} catch (Exception e) {
		}
	}
	
	
	

	
	
	//turn light on
	public void turnLightOn() {
		// If parameters can't be read, no flash modes are listed, or torch isn't supported, the
		// camera is stopped and released and mCamera becomes null, so preview must be set up
		// again. If torch is already active nothing changes.
		isFlashOn = true;
		Camera.Parameters parameters = null;
		if (mCamera == null) {
			isFlashOn = false;
			return;
		}
		else {
			try{
				parameters = mCamera.getParameters();
			}catch(Exception ex){
				parameters = null;
			}
		}
		
		if (parameters == null) {
			try{
				if (this.mCamera != null)
				{
					mCamera.setPreviewCallback(null);
					mCamera.stopPreview();
					mCamera.release();
		    		mCamera = null;
				}
				isFlashOn = false;
			}catch(Exception ex){
				
			}
			
			return;
		}
		List<String> flashes = parameters.getSupportedFlashModes();
		if (flashes == null) {
			try{
				if (this.mCamera != null)
				{
					mCamera.setPreviewCallback(null);
					mCamera.stopPreview();
					mCamera.release();
		    		mCamera = null;
				}
				isFlashOn = false;
			}catch(Exception ex){
				
			}
			return;
		}
		String flashMode = parameters.getFlashMode();
		if (!"torch".equals(flashMode)) {
			
			if (flashes.contains("torch")) {
				parameters.setFlashMode("torch");
				// Not wrapped, so a setParameters failure reaches the caller.
				mCamera.setParameters(parameters);
				
				
			}
			else {
				
				try{
					if (this.mCamera != null)
					{
						mCamera.setPreviewCallback(null);
						mCamera.stopPreview();
						mCamera.release();
			    		mCamera = null;
					}
					
					isFlashOn = false;
				}catch(Exception ex){
					
				}
				
			}
		}
	}
	
	
	//turn light off
	public void turnLightOff() {
		// Cleared even when no camera is open. Unlike turnLightOn, no path here releases the
		// camera.
		isFlashOn = false;
		if (mCamera == null) {
			return;	
		}
		// Not wrapped, so a getParameters failure reaches the caller.
		Camera.Parameters parameters = mCamera.getParameters();
		if (parameters == null) {
			return;
		}
		List<String> flashes = parameters.getSupportedFlashModes();
		String flashMode = parameters.getFlashMode();
		// Check if camera flash exists
		if (flashes == null) {
			return;
		}
		// Off is applied only when it isn't current and the device lists it; otherwise the
		// parameters are left as they are.
		if (!Camera.Parameters.FLASH_MODE_OFF.equals(flashMode)) {
			// Turn off the flash
			if (flashes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				mCamera.setParameters(parameters);
			}
		}
	}
	
	/**
	 * If any call throws, the exception is swallowed and mCamera keeps its old value.
	 */
	public void releaseCamera(){
		try
		{
			if (this.mCamera != null)
			{
				mCamera.setPreviewCallback(null);
				mCamera.stopPreview();
				mCamera.release();
	    		mCamera = null;
			}
			
		}
		catch (Exception e){}
		
	}
	
	
	public String getSavePath(){
		return savePath;
	}
	
	
	/**
	 * Returns early when a recorder already exists, leaving savePath unchanged. MediaRecorder
	 * needs the source set before the output format, and the format before the encoder and output
	 * file, so these calls keep that order.
	 */
	private void initMediaRecordAudio(String savePath) {
		if (this.mediarecorder != null)
			return;
		
		this.savePath = savePath; 
		/**create temp file directory**/
		File recordTempFile = new File(recordTempFilePath);
		// The parent of the temp path; mkdirs also creates any missing intermediate directories.
		File f = new File(recordTempFile.getParentFile().getAbsolutePath());
		if(!f.exists())
			f.mkdirs();
		
		mediarecorder = new MediaRecorder();

		// temperarily use AAC
		 mediarecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		 
		 
		 mediarecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		 mediarecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		 
		
		 mediarecorder.setOutputFile(recordTempFile.getAbsolutePath());
 
	}

	
	/**
	 * isRuning is set only after start succeeds. On failure, including a null recorder after a
	 * stop, the listener is told and a message goes to whichever activity is the current context.
	 */
	public void startMediaRecorderAudio(){
		 try {
			 
			 mediarecorder.prepare();
			
			 mediarecorder.start();
			 isRuning = true;
		} catch (Exception e) {
			if(listener != null)
				listener.onRecordAudioError();
			/**Record error**/
			if( RecordVideoActivity.handler != null)    
				if(Constants.mContext instanceof RecordVideoActivity) 
					RecordVideoActivity.handler.sendEmptyMessage(5);
			
			if( Constants.mContext instanceof InternalNoticeSendActivity && InternalNoticeSendActivity.handler != null)
				InternalNoticeSendActivity.handler.sendEmptyMessage(24);
			
			e.printStackTrace();
		}
	}

	public void stopMediaRecorderAudio(){
		 
		// Cleared first, so the flag is off even if stopping fails.
		isRuning = false;
		try { 	
			if(mediarecorder != null){
				try {
					// stop can throw, for example when nothing was recorded; the error is printed
					// and release still runs.
					mediarecorder.stop();
				} catch (Exception e) {
					e.printStackTrace();
				}
				mediarecorder.release();
				mediarecorder = null;
			} 	
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The rename runs even when stop threw, so whatever the temp file holds ends up at
		// savePath.
		File srcFile = new File(recordTempFilePath);
		srcFile.renameTo( new File(savePath));

	}
	
	
  /**
   * Deletes any leftover temp file and creates an empty one so a previous recording can't carry
   * over, then stores the surface for the recorder preview.
   */
  public void initMediaRecordVideo(SurfaceHolder surfaceHolder, 
		                            String savePath){
		this.savePath = savePath; 
		/**create temp file**/
		File recordTempFile = new File(recordTempFilePath);
		File f = new File(recordTempFile.getParentFile().getAbsolutePath());
		if(!f.exists())
			f.mkdirs();
		if(recordTempFile.exists())
			recordTempFile.delete();
		try {
			recordTempFile.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		this.surfaceHolder = surfaceHolder;
		
	}
	
	/**
	 * Unlocks mCamera so the recorder can use it, then configures source, format, encoders,
	 * orientation, size, bitrate, preview and output in that order before prepare and start. Needs
	 * an open camera; with mCamera null the call fails into the catch.
	 */
	public void startMediaRecordVideo(){
		
		try {
			mCamera.unlock();
			mediarecorder = new MediaRecorder();
			mCamera.stopPreview();
			mediarecorder.setCamera(mCamera); 
        	
        	mediarecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
  		    mediarecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
    	    
        	mediarecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);                       // 设置MP4格式
            mediarecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);                         // 设置H.264编码
            mediarecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediarecorder.setOrientationHint(90);
            mediarecorder.setVideoSize(640, 480);
            // Takes the bitrate of the first profile present in the order CIF, QVGA, QCIF, LOW,
            // 480P, 720P; a device with both CIF and 720P uses CIF's. If none is present it stays
            // 0.
            int bitRate = 0;
            if(CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_CIF) == true){
    	    	bitRate = CamcorderProfile.get(CamcorderProfile.QUALITY_CIF).videoBitRate;	
    	    	MyLog.write("lujingang", "bitRate1="+bitRate);
    	    }else if(CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_QVGA) == true){
    	    	bitRate = CamcorderProfile.get(CamcorderProfile.QUALITY_QVGA).videoBitRate;	
    	    	MyLog.write("lujingang", "bitRate2="+bitRate);
    	    }else if(CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_QCIF) == true){
    	    	bitRate = CamcorderProfile.get(CamcorderProfile.QUALITY_QCIF).videoBitRate;	
    	    	MyLog.write("lujingang", "bitRate3="+bitRate);
    	    }else if(CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_LOW) == true){
    	    	bitRate = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW).videoBitRate;	    
    	    	MyLog.write("lujingang", "bitRate4="+bitRate);
    	    }else if(CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P) == true){
    	    	bitRate = CamcorderProfile.get(CamcorderProfile.QUALITY_480P).videoBitRate;	  
    	    	MyLog.write("lujingang", "bitRate5="+bitRate);
    	    }else if(CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P) == true){
    	    	bitRate = CamcorderProfile.get(CamcorderProfile.QUALITY_720P).videoBitRate;	    
    	    	MyLog.write("lujingang", "bitRate6="+bitRate);
    	    }
			
			mediarecorder.setVideoEncodingBitRate(bitRate);
  
            mediarecorder.setPreviewDisplay(surfaceHolder.getSurface());                   // 设置预览画面
            mediarecorder.setOutputFile(recordTempFilePath);                               // 设置视频文件输出的路径
        	mediarecorder.prepare();
			
			
        	mediarecorder.start();
			 isRuning = true;
		} catch (Exception e) {
			Log.i("lujingang","error="+e.toString());
			if(listener != null)
				listener.onRecordAudioError();
			
			/**Record error**/
			if( RecordVideoActivity.handler != null)    
				if(Constants.mContext instanceof RecordVideoActivity) 
					RecordVideoActivity.handler.sendEmptyMessage(5);
			
			e.printStackTrace();
			
		}
		
		
		
	}

	/**
	 * The recorder is stopped and released before the camera it was given, and only then is the
	 * temp file renamed to savePath.
	 */
	public void stopMediaRecorderVideo(){
		 
		isRuning = false;
		try { 	
			if(mediarecorder != null){
				try {
					mediarecorder.stop();
				} catch (Exception e) {
					e.printStackTrace();
				}
				mediarecorder.release();
				mediarecorder = null;
			} 	
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (this.mCamera != null)
		{
			try
			{
				mCamera.setPreviewCallback(null);
				mCamera.stopPreview();
				mCamera.release();
				mCamera = null;
			}
			catch (Exception e){}
		}
		
		File srcFile = new File(recordTempFilePath);
		srcFile.renameTo( new File(savePath));
	}	
	
	
	/**
	 * Same opening, focus, torch check and 640x480 preview size as initCamera, but it neither
	 * starts the preview nor registers a frame callback; startCamera or startMediaRecordVideo uses
	 * the camera afterwards.
	 */
	public boolean initRecordCamera(){   
		 boolean isFlashOnSup = false;
		 try {
	          isError = false;
	        	if(Config.SDK_TYPE == 3){
	            	if(curCameraId == Config.FrontCameraId){
	            		mCamera = Camera.open(Config.FrontCameraId);
						parameters = mCamera.getParameters();
						List<String> focuses = parameters.getSupportedFocusModes();
						if (focuses != null)
						{
							for (int i = 0; i < focuses.size(); ++i)
							{
								String focusMode = focuses.get(i);
								if (focusMode.equals("continuous-video"))
									parameters.setFocusMode("continuous-video");
							}
						}
	            	}else{
	                	mCamera = Camera.open(Config.BackCameraId);
	                	parameters = mCamera.getParameters();
	        			List<String> focuses = parameters.getSupportedFocusModes();
	        			if (focuses != null)
	        			{
	        				for (int i = 0; i < focuses.size(); ++i)
	        				{
	        					String focusMode = focuses.get(i);
	        					if (focusMode.equals("continuous-video"))
	        						parameters.setFocusMode("continuous-video");
	        				}
	        			}
	            	}
	            	
	            	mCamera.setDisplayOrientation(90);
	        		try {
	        			mCamera.setPreviewDisplay(holder);
	        		} catch (IOException e) {
	        		}
	        	}else if(Config.SDK_TYPE == 2){
	            	if(curCameraId == Config.FrontCameraId){
	            		try{
	            			mCamera = Camera.open(Config.FrontCameraId);
	            		}catch(Exception ex){
	            			mCamera = null;
	            			Message msg = new Message();
	            			msg.what = 4;
	            			if(RecordVideoActivity.handler != null)
	            			    RecordVideoActivity.handler.sendMessage(msg);
	            			isError = true;
	            		}
	            		if(isError)
	            			return false;
						mCamera.setDisplayOrientation(90);
						try {
		        			mCamera.setPreviewDisplay(holder);
		        		} catch (IOException e) {
		        		}
                        parameters = mCamera.getParameters();
	            	}else{
	            		try{
	            			mCamera = Camera.open(Config.BackCameraId);
	            		}catch(Exception ex){
	            			mCamera = null;
	            			Message msg = new Message();
	            			msg.what = 4;
	            			if(RecordVideoActivity.handler != null)
	            			    RecordVideoActivity.handler.sendMessage(msg);
	            			isError = true;
	            		}
	            		
	            		if(isError)
	            			return false;
	            		parameters = mCamera.getParameters();
						mCamera.setDisplayOrientation(90);
						try {
		        			mCamera.setPreviewDisplay(holder);
		        		} catch (IOException e) {
		        		}
						List<String> focuses = parameters.getSupportedFocusModes();
	        			if (focuses != null)
	        			{
	        				for (int i = 0; i < focuses.size(); ++i)
	        				{
	        					String focusMode = focuses.get(i);
	        					if (focusMode.equals("continuous-video"))
	        						parameters.setFocusMode("continuous-video");
	        				}
	        			}
	            	}
	        	}else if(Config.SDK_TYPE == 4){
		            	if(curCameraId == Config.FrontCameraId){
		            		try{
		            			mCamera = Camera.open(Config.FrontCameraId);
								parameters = mCamera.getParameters();
		            		}catch(Exception ex){
		            			mCamera = null;
		            			Message msg = new Message();
		            			msg.what = 4;
		            			if(RecordVideoActivity.handler != null)
		            			    RecordVideoActivity.handler.sendMessage(msg);
		            			isError = true;
		            		}
		            		if(isError)
		            			return false;
							mCamera.setDisplayOrientation(90);
							try {
			        			mCamera.setPreviewDisplay(holder);
			        		} catch (IOException e) {
			        		}
							
		            	}else{
		            		try{
		            			mCamera = Camera.open(Config.BackCameraId);
		            			parameters = mCamera.getParameters();
		            			List<String> focuses = parameters.getSupportedFocusModes();
		            			if (focuses != null)
		            			{
		            				for(int i = 0; i < focuses.size(); ++i)
		            				{
		            					String focusMode = focuses.get(i);
		            					if (focusMode.equals("continuous-video"))
		            						parameters.setFocusMode("continuous-video");
		            				}
		            			}
		            		}catch(Exception ex){
		            			mCamera = null;
		            			Message msg = new Message();
		            			msg.what = 4;
		            			if(RecordVideoActivity.handler != null)
		            			    RecordVideoActivity.handler.sendMessage(msg);
		            			isError = true;
		            			
		            			return false;
		            		}
		            		
		            		
		            		mCamera.setDisplayOrientation(90);
		            		try {
			        			mCamera.setPreviewDisplay(holder);
			        		} catch (IOException e) {
			        		}
		            		
		            	}
		        	}else{
		        		try{
		        			mCamera = Camera.open();
		        		}catch(Exception ex){
		        			mCamera = null;
		        			Message msg = new Message();
		        			msg.what = 4;
		        			if(RecordVideoActivity.handler != null)
		        			    RecordVideoActivity.handler.sendMessage(msg);
		        			isError = true;
		        			return false;
		        		}
		        		parameters = mCamera.getParameters();
		        		parameters.set("camera-id", curCameraId);
		        		try {
		        			mCamera.setPreviewDisplay(holder);
		        		} catch (IOException e) {
		        		}
		        	}
			 

		        	// report whether the torch can be switched on
		        	{
		        		List<String> flashes = parameters.getSupportedFlashModes();
		        		if (flashes != null && !"torch".equals(parameters.getFlashMode()) && flashes.contains("torch")) {
		        			isFlashOnSup = true;
		        		}
		        	}
		        	parameters.setPreviewSize(640, 480);  
		        	mCamera.setParameters(parameters);
		          	
		        	
		    

	        }catch(Exception ex){
	        	isError = true;
	        	releaseCamera();
	        	mCamera = null;
	            Message msg = new Message();
	            msg.what = 4;
				if(RecordVideoActivity.handler != null)
				    RecordVideoActivity.handler.sendMessage(msg);
	        }        
		 
		 return isFlashOnSup;
	}
	
}
