/*
 * Shows a full-screen Google map with traffic, 3D buildings and the my-location layer, under a
 * title taken from main_str81 and with a back button that closes the screen. onCreate runs
 * initView, initListener and initVarilad in that order. initVarilad finds the framework
 * MapFragment and configures the map in its asynchronous callback; if the fragment or the map is
 * missing, it shows a toast and finishes. getViewBitmap can snapshot the fragment's view into a
 * file under an iJalsaTec folder at Constants.getSDPath().
 */
package com.zallania.jalsatec.activity.myservice;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.location.Location;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnMyLocationButtonClickListener;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.utils.Constants;

import java.io.File;
import java.io.FileOutputStream;

public class SubscribeMapActivity extends BaseActivity implements View.OnClickListener{
	
	LinearLayout lay_title;
	MapFragment mapFragment;
	GoogleMap googleMap;
	ImageView backImageView;
	
	/**
	 * Set to false in onStop.
	 */
	boolean isVisiable = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (Constants.isChromeBook) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		
		setContentView(R.layout.activity_subscribe_map);
		// initView must run before initListener, which attaches the listener to backImageView
		// found there.
		initView();
		initListener();
		initVarilad();
		setVolumeControlStream(AudioManager.STREAM_MUSIC); // 手机按键 控制音乐音量
	}
	
	/**
	 * Registers this screen as Constants.mContext and closes it when Constants.isActive is false;
	 * when the main handler exists, the background unread count is reset and message 5 is posted
	 * to it.
	 */
	protected void onResume() {
		Constants.mContext = this;
		super.onResume();
		if (!Constants.isActive) {
			finish();
		}
		if (MsgHandler.mainHandler != null) {
			Message msg = new Message();
			Constants.backgroundUnReadCount = 0;
			// 返回前台
			msg.what = 5;
			MsgHandler.mainHandler.sendMessage(msg);
		}
		
	}

	public void initView(){
		lay_title=(LinearLayout)findViewById(R.id.common_actionbar);
		TextView tv_common_title=(TextView)lay_title.findViewById(R.id.tv_common_title);
		tv_common_title.setText(R.string.main_str81);
	
		backImageView=(ImageView)lay_title.findViewById(R.id.back_btn);
		backImageView.setVisibility(View.VISIBLE);
		
	}
	
	public void initListener(){
		backImageView.setOnClickListener(this);
	}
	
	@SuppressLint("NewApi")
	public void initVarilad(){
		// Uses the framework fragment manager, so R.id.map must be a MapFragment rather than the
		// support variant; a null result ends the screen with a toast.
		mapFragment = (MapFragment) getFragmentManager().findFragmentById(
				R.id.map);
		if (mapFragment != null) {
			mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap map) {
                    googleMap = map;
                    Log.i("mapdev", "googleMap!=null");
                    if (googleMap != null) {
                        googleMap.setTrafficEnabled(true);
                        googleMap.setBuildingsEnabled(true);
                        // Turns on the location dot and its button; the listener below only logs
                        // the current fix when one exists.
                        googleMap.setMyLocationEnabled(true);
                        googleMap
                                .setOnMyLocationButtonClickListener(new OnMyLocationButtonClickListener() {

                                    @Override
                                    public boolean onMyLocationButtonClick() {
                                        Location location = googleMap.getMyLocation();
                                        if (location != null) {
                                            Log.i("mapdev",
                                                    "getLatitude="
                                                            + location.getLatitude()
                                                            + "getAltitude="
                                                            + location.getLongitude());
                                        }
                                        // Returning false lets the map run its default action of
                                        // moving the camera to the user's location.
                                        return false;
                                    }
                                });
                    } else {
                        Toast.makeText(SubscribeMapActivity.this,
                                "You drvice do not support google play service.", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            });


		} else {
			Toast.makeText(this,
					"You drvice do not support google play service.", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
	}
	
	@Override
	protected void onStop() {
		isVisiable = false;
		super.onStop();
	}
	
	/**
	 * Forces drawing caching on and sets the cache background to 0, destroying any cache built
	 * with a different background so it is rebuilt. A null cache writes nothing; otherwise the
	 * bitmap is written as PNG, where quality 90 has no effect, to a file named by the current
	 * millisecond time, e.g. time 123456 gives 123456.jpg. Any exception is swallowed.
	 */
	@SuppressLint("NewApi")
	private void getViewBitmap(MapFragment f) {
        // The fragment must already have a view; getView returns null before that.
        View v = f.getView();
        
        v.clearFocus();  
        v.setPressed(false);  
  
        boolean willNotCache = v.willNotCacheDrawing();  
        v.setWillNotCacheDrawing(false);
  
        int color = v.getDrawingCacheBackgroundColor();  
        v.setDrawingCacheBackgroundColor(0); 
        
        if (color != 0) {  
            v.destroyDrawingCache();
        }
        
        v.buildDrawingCache();  
        v.setDrawingCacheEnabled(true);
        
        Bitmap cacheBitmap = v.getDrawingCache(); 
        
        if (cacheBitmap != null) {
            
            try {
                // The folder is created first because FileOutputStream does not create missing
                // parent folders.
                File file = new File(Constants.getSDPath() + "/iJalsaTec");
                if(!file.exists()){
                    file.mkdirs();
                }
                long time = System.currentTimeMillis();
                
                FileOutputStream fos = new FileOutputStream(Constants.getSDPath() + "/iJalsaTec/" + time + ".jpg" );
                cacheBitmap.compress(CompressFormat.PNG, 90, fos);
                fos.flush();
                fos.close();
                
            } catch (Exception e) {
            }
        }

    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			// Routes the toolbar back button through onBackPressed, so both ways of leaving behave
			// the same.
			onBackPressed();
			break;
		default:
			break;
		}
	}
	
}
